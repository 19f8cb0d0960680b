/*
 * Lets the player pick a recent game partner and returns that choice to the calling activity as a
 * result. Every onResume fetches the last partners again and replaces the adapter's list. An empty
 * answer also shows a notice whose OK button only closes it. Tapping a row puts the User in the
 * result intent under EXTRA_USER with RESULT_OK and finishes. Back finishes with RESULT_CANCELED
 * and no data.
 */
package com.seltarex.lettersforfriends.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.seltarex.lettersforfriends.R;
import com.seltarex.lettersforfriends.api.RequestSuccessListener;
import com.seltarex.lettersforfriends.api.RequestSuccessListenerAdapter;
import com.seltarex.lettersforfriends.api.domain.game.GetLastPartnersResult;
import com.seltarex.lettersforfriends.api.entity.User;
import com.seltarex.lettersforfriends.widget.RankView;
import com.seltarex.lettersforfriends.widget.UserRemoteImageView;
import com.seltarex.remote.Request;

import java.util.Collections;
import java.util.List;

public class RematchListActivity extends AbstractActivity implements AdapterView.OnItemClickListener {

	/**
	 * Key under which the chosen User is returned in the result intent.
	 */
	public static final String EXTRA_USER = "extraUser";

	private ListView listView;
	private RematchListAdapter rematchListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rematchlist);

		listView = (ListView) findViewById(R.id.listView);
		rematchListAdapter = new RematchListAdapter(this);
		listView.setAdapter(rematchListAdapter);
		listView.setOnItemClickListener(this);

		setTitle(R.string.rematchScreenHeadline);
	}

	@Override
	protected void onResume() {
		super.onResume();

		Request<GetLastPartnersResult> request = getRequestFactory().createGetLastPartnersRequest();
		request.setIndicator(getLoadingIndicator());
		request.addRequestListener(new RequestSuccessListenerAdapter<GetLastPartnersResult>(getErrorHandler(),
				new RequestSuccessListener<GetLastPartnersResult>() {
			@Override
			public void onSuccess(GetLastPartnersResult result) {
				// The empty list is still passed to the adapter below, so rows from an earlier
				// load are cleared as well.
				if (result.getUsers().isEmpty()) {
					new AlertDialog.Builder(RematchListActivity.this)
							.setMessage(R.string.rematchMessageNoOneFound)
							.setPositiveButton(R.string.btnOk, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							})
							.show();
				}
				rematchListAdapter.setPartners(result.getUsers());
			}
		}));
		request.execute();
	}

	@Override
	protected boolean isBackButtonEnabled() {
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		// Guards the cast to User before it is stored in the intent, which putExtra accepts only
		// for Parcelable or Serializable values.
		if (item instanceof User) {
			getSoundEffects().click();

			Intent intent = new Intent();
			intent.putExtra(EXTRA_USER, (User) item);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// no user selected
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Plain adapter over the partner list. It starts with an immutable empty list, so getCount is
	 * 0 before the first load. setPartners swaps in the server list and redraws.
	 */
	private class RematchListAdapter extends BaseAdapter {

		protected LayoutInflater inflater;
		private List<User> partners;

		public RematchListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			partners = Collections.emptyList();
		}

		public void setPartners(List<User> partners) {
			this.partners = partners;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return partners.size();
		}

		@Override
		public User getItem(int index) {
			return partners.get(index);
		}

		@Override
		public long getItemId(int index) {
			// Uses the partner's own id as the row id.
			return getItem(index).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated only when no recycled view is passed in.
			View v = convertView == null ? inflater.inflate(R.layout.activity_rematchlist_entry, null) : convertView;

			User partner = getItem(position);
			((TextView) v.findViewById(R.id.tvName)).setText(partner.getName());

			UserRemoteImageView rivImage = (UserRemoteImageView) v.findViewById(R.id.rivImage);
			rivImage.loadUserImage(partner);

			RankView rankView = (RankView) v.findViewById(R.id.rankView);
			rankView.setRank(partner.getLevel());

			return v;
		}
	}
}
