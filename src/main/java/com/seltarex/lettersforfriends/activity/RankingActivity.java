/*
 * Shows the player's connected friends in ranked order, loaded from the server only for Facebook
 * users. onResume either loads the list or, the first time a non-Facebook user arrives, starts a
 * Facebook connect. A successful connect then loads the list as well. The request's success
 * handler drops friends whose isConnected is false and hands the rest to RankListAdapter, which
 * the ListView reaches through a MergeAdapter. Loading is skipped while the adapter already holds
 * rows, so a later resume sends the request again only while the list is still empty.
 */
package com.seltarex.lettersforfriends.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.seltarex.lettersforfriends.R;
import com.seltarex.lettersforfriends.api.RequestSuccessListener;
import com.seltarex.lettersforfriends.api.RequestSuccessListenerAdapter;
import com.seltarex.lettersforfriends.api.domain.account.FbConnectResult;
import com.seltarex.lettersforfriends.api.domain.friend.FriendRankListResult;
import com.seltarex.lettersforfriends.api.entity.RanklistUser;
import com.seltarex.lettersforfriends.facebook.AbstractFacebookConnectActivity;
import com.seltarex.lettersforfriends.view.adapter.AbstractListAdapter;
import com.seltarex.lettersforfriends.widget.RankView;
import com.seltarex.lettersforfriends.widget.UserRemoteImageView;
import com.seltarex.remote.Request;

import java.util.ArrayList;
import java.util.List;

public class RankingActivity extends AbstractFacebookConnectActivity {

	/**
	 * Set once the connect prompt has been shown, so coming back to this screen without connecting
	 * does not prompt again for the life of this activity instance.
	 */
	private boolean askedForFacebook;
	private RankListAdapter rankAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ranking);
		setTitle(R.string.rankScreenHeadline);

		rankAdapter = new RankListAdapter(this);

		MergeAdapter mergeAdapter = new MergeAdapter();
		mergeAdapter.addAdapter(rankAdapter);

		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(mergeAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (getOwnUser().isFacebookUser()) {
			loadRankList();

		} else if (!askedForFacebook) {
			askedForFacebook = true;
			askForFacebookConnect();
		}
	}

	@Override
	protected void onConnectSuccess(FbConnectResult result) {
		loadRankList();
	}

	private void loadRankList() {
		// Prevents a new request on every resume. If the server returned no connected friends, the
		// adapter stays empty and the next resume asks again.
		if (rankAdapter.isEmpty()) {
			Request<FriendRankListResult> request = getRequestFactory().createFriendRankListRequest();
			request.setIndicator(getLoadingIndicator());
			request.addRequestListener(new RequestSuccessListenerAdapter<FriendRankListResult>(
					getErrorHandler(), new RequestSuccessListener<FriendRankListResult>() {
				@Override
				public void onSuccess(FriendRankListResult result) {
					List<RanklistUser> friends = new ArrayList<RanklistUser>();

					for (RanklistUser user : result.getFriends()) {
						// Only connected friends become rows; for example, three friends with one
						// unconnected give two rows.
						if (user.isConnected()) {
							friends.add(user);
						}
					}

					rankAdapter.setData(friends);
				}
			}));

			request.execute();
		}
	}

	@Override
	protected boolean isBackButtonEnabled() {
		return true;
	}


	public class RankListAdapter extends AbstractListAdapter<RanklistUser> {

		public RankListAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row when the list offers one, so a layout is inflated only for
			// rows that have no view yet.
			View v = convertView != null ? convertView : getInflater().inflate(R.layout.activity_ranking_entry, null);

			RanklistUser user = getItem(position);
			((UserRemoteImageView) v.findViewById(R.id.rivImage)).loadUserImage(user);
			((TextView) v.findViewById(R.id.tvName)).setText(user.getName());

			((RankView) v.findViewById(R.id.rankView)).setRank(user.getLevel());

			((TextView) v.findViewById(R.id.tvTop)).setText(user.getTop());
			return v;
		}

	}
}
