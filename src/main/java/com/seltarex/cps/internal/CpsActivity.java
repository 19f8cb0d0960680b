/*
 * One screen for all CPS views, chosen by an int mode in the intent. List mode shows the
 * repository's apps as rows that open details. The other modes show one app, passed as a
 * serialized extra, with a more-info button. Static start methods build the intents, and
 * interstitial mode is started for a result. Interstitial and app-of-the-day views are counted in
 * Preferences and get a close button instead of back.
 */
package com.seltarex.cps.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.seltarex.cps.CpsController;

/**
 * Shows one promoted app (details, interstitial, app of the day) or the list of the last bar
 * request. Its views are built in code.
 */
public class CpsActivity extends Activity {

	private static final String EXTRA_MODE = "mode";

	private static final String EXTRA_APP = "app";

	/**
	 * Mode values only need to differ; they travel as int extras, and a missing mode falls back to
	 * details.
	 */
	private static final int MODE_DETAILS = 0;

	private static final int MODE_LIST = 1;

	private static final int MODE_INTERSTITIAL = 2;

	private static final int MODE_APP_OF_THE_DAY = 3;

	private CpsController controller;

	private int padding;

	public static void startAppDetails(Context context, AppDto app) {
		context.startActivity(createIntent(context, MODE_DETAILS, app));
	}

	public static void startList(Context context) {
		context.startActivity(createIntent(context, MODE_LIST, null));
	}

	public static void startInterstitial(Activity activity, AppDto app, int requestCode) {
		activity.startActivityForResult(createIntent(activity, MODE_INTERSTITIAL, app), requestCode);
	}

	public static void startAppOfTheDay(Activity activity, AppDto app) {
		activity.startActivity(createIntent(activity, MODE_APP_OF_THE_DAY, app));
	}

	private static Intent createIntent(Context context, int mode, AppDto app) {
		// In list mode the app extra is null, because list content comes from the repository.
		return new Intent(context, CpsActivity.class).putExtra(EXTRA_MODE, mode).putExtra(EXTRA_APP, app);
	}

	/**
	 * An interstitial or app of the day counts as a view of its app when first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		controller = CpsController.getInstance();
		// Base unit of 8dp; at density 1.5 it is 12 px, which gives 96 px icons in addApp.
		padding = (int) (8 * getResources().getDisplayMetrics().density);
		int mode = getIntent().getIntExtra(EXTRA_MODE, MODE_DETAILS);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		if (mode == MODE_LIST) {
			addText(layout, controller.getString(CpsController.STRING_TIPPS)).setTypeface(Typeface.DEFAULT_BOLD);
			// Shows the apps last stored in the controller's repository; an empty list gives only
			// the heading and the back button.
			for (final AppDto app : controller.getRepository().getApps()) {
				addApp(layout, app).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startAppDetails(CpsActivity.this, app);
					}
				});
			}
		} else {
			// Single-app modes read the app back from the serialized extra.
			final AppDto app = (AppDto) getIntent().getSerializableExtra(EXTRA_APP);
			if (mode == MODE_APP_OF_THE_DAY) {
				addText(layout, controller.getString(CpsController.STRING_APP_OF_THE_DAY)).setTypeface(Typeface.DEFAULT_BOLD);
			}
			addApp(layout, app);
			addButton(layout, controller.getString(CpsController.STRING_MORE_INFO)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					controller.startCpsIntent(CpsActivity.this, app.getAndroidLink(), app.getId());
				}
			});
			// Counting only when savedInstanceState is null keeps a recreated activity, for
			// example after rotation, from counting the same view twice.
			if (savedInstanceState == null && mode == MODE_INTERSTITIAL) {
				new Preferences(this).countInterstitialView(app.getId());
			} else if (savedInstanceState == null && mode == MODE_APP_OF_THE_DAY) {
				new Preferences(this).countAppOfTheDayView(app.getId());
			}
		}
		// Popup modes say close and the others say back, but in every mode the button just
		// finishes.
		boolean popup = mode == MODE_INTERSTITIAL || mode == MODE_APP_OF_THE_DAY;
		addButton(layout, controller.getString(popup ? CpsController.STRING_CLOSE : CpsController.STRING_BACK))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// The scroll view wraps the layout so that long lists and descriptions stay reachable.
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(layout);
		setContentView(scrollView);
	}

	/**
	 * Adds a row with the app's icon, name and description.
	 */
	private View addApp(LinearLayout layout, AppDto app) {
		// The returned row lets list mode attach its click handler; the icon is 8 units square,
		// which is 64dp.
		LinearLayout row = new LinearLayout(this);
		row.setPadding(0, padding, 0, padding);
		ImageView icon = new ImageView(this);
		controller.getCpsImageLoader().load(app.getIconUrl(), icon);
		row.addView(icon, new LinearLayout.LayoutParams(padding * 8, padding * 8));
		LinearLayout texts = new LinearLayout(this);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setPadding(padding, 0, 0, 0);
		addText(texts, app.getName()).setTypeface(Typeface.DEFAULT_BOLD);
		addText(texts, app.getDescription());
		row.addView(texts);
		layout.addView(row);
		return row;
	}

	private TextView addText(LinearLayout layout, String text) {
		TextView textView = new TextView(this);
		textView.setText(text);
		layout.addView(textView);
		return textView;
	}

	private Button addButton(LinearLayout layout, String text) {
		Button button = new Button(this);
		button.setText(text);
		layout.addView(button);
		return button;
	}
}
