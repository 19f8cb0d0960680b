/*
 * Shows a splash layout and opens GameList after two seconds. The delayed start is posted in
 * onResume and cancelled in onPause. onPause also finishes the activity, so leaving early or
 * reaching GameList both end the splash for good.
 */
package com.seltarex.lettersforfriends.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.seltarex.lettersforfriends.R;

public class Splash extends Activity {

	private static final long DURATION_MILLIS = 2000;

	private Runnable openGameList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		openGameList = new Runnable() {
			
			@Override
			public void run() {
				Intent intent = new Intent(Splash.this, GameList.class);
				startActivity(intent);
			}
		};
		findViewById(R.id.viewSplash).postDelayed(openGameList, DURATION_MILLIS);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Removing the callback keeps GameList from opening after the user has left.
		findViewById(R.id.viewSplash).removeCallbacks(openGameList);
		finish();
	}
}
