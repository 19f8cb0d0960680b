/*
 * Shows the signed-in user's Facebook friends who are connected to the game, under one labelled
 * list section, and returns the tapped friend to the calling activity. onResume picks a route by
 * account state. With no own user it goes to the main activity. A Facebook user has friends
 * loaded, and any other user is asked once to connect, after which onConnectSuccess loads the
 * friends. loadFriends fetches only while the adapter is empty, and addToList keeps only connected
 * users before giving them to the adapter. Back finishes with RESULT_CANCELED, and a click on a
 * friend finishes with RESULT_OK and that friend under EXTRA_USER.
 */
package com.seltarex.lettersforfriends.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.seltarex.adapter.SectionedMergeAdapter;
import com.seltarex.lettersforfriends.R;
import com.seltarex.lettersforfriends.api.RequestSuccessListener;
import com.seltarex.lettersforfriends.api.RequestSuccessListenerAdapter;
import com.seltarex.lettersforfriends.api.domain.account.FbConnectResult;
import com.seltarex.lettersforfriends.api.domain.friend.FriendListResult;
import com.seltarex.lettersforfriends.api.entity.OwnUser;
import com.seltarex.lettersforfriends.api.entity.User;
import com.seltarex.lettersforfriends.facebook.AbstractFacebookConnectActivity;
import com.seltarex.lettersforfriends.view.adapter.AbstractListAdapter;
import com.seltarex.lettersforfriends.widget.RankView;
import com.seltarex.lettersforfriends.widget.UserRemoteImageView;
import com.seltarex.remote.Request;

import java.util.ArrayList;
import java.util.List;

public class FriendsActivity extends AbstractFacebookConnectActivity implements AdapterView.OnItemClickListener {

    /**
     * Intent extra key that onItemClick uses to put the chosen friend into the result intent.
     */
    public static final String EXTRA_USER = "extraUser";

    private ConnectedFriendListAdapter connectedFriendsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends);

        ListView listView = (ListView) findViewById(R.id.listView);
        
        View viewConnectedFriendsLabel = LayoutInflater.from(this).inflate(R.layout.view_listlabel, null);
        ((TextView)viewConnectedFriendsLabel.findViewById(R.id.tvListLabel)).setText(R.string.friendsConnectedHeadline);
        
        // The merge adapter places the label view ahead of the friend rows, so list positions
        // include a non-friend row; onItemClick therefore checks the item's type instead of
        // trusting the position.
        SectionedMergeAdapter mergeAdapter = new SectionedMergeAdapter();
        connectedFriendsAdapter = new ConnectedFriendListAdapter(this);
        mergeAdapter.addSection(viewConnectedFriendsLabel, connectedFriendsAdapter);
        
        listView.setAdapter(mergeAdapter);
        listView.setOnItemClickListener(this);
        
	    setTitle(R.string.facebookFriendsScreenHeadline);
    }

	/**
	 * Set on the first resume of a non-Facebook user so later resumes of this instance do not
	 * prompt again; a newly created activity starts with it false.
	 */
	private boolean askedForConnect;

    
    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        OwnUser user = getOwnUser();
        if (user == null) {
            gotoMainActivity();
        } else if (user.isFacebookUser()){
        	loadFriends();
        } else if (!askedForConnect) {
        	askedForConnect =  true;
        	askForFacebookConnect();
        } 
        
    }


	protected void loadFriends() {
		// An empty adapter serves as "not yet loaded", so repeated onResume calls and
		// onConnectSuccess do not refetch; if a result held no connected friends, the next resume
		// requests again.
		if (connectedFriendsAdapter.isEmpty()) {
            Request<FriendListResult> loadFriendsRequest = getRequestFactory().createFriendListRequest();
            loadFriendsRequest.setIndicator(getLoadingIndicator());
            // The wrapper sends failures to the activity's error handler and passes only
            // successful results to onSuccess.
            loadFriendsRequest.addRequestListener(new RequestSuccessListenerAdapter<FriendListResult>(getErrorHandler(), new RequestSuccessListener<FriendListResult>() {
                @Override
                public void onSuccess(FriendListResult result) {
                    addToList(result);
                }
            }));
            loadFriendsRequest.execute();
        }
		
	}


    @Override
	protected void onConnectSuccess(FbConnectResult result) {
    	loadFriends();
		
	}


	private void addToList(FriendListResult result) {
        List<User> friends = result.getFriends(); 
        // Sized for the full list as an upper bound; with 10 friends of whom 3 are connected, the
        // adapter receives a list of 3.
        List<User> connectedFriends = new ArrayList<User>(friends.size());
        for (User friend: friends) {
            if (friend.isConnected()) {
                connectedFriends.add(friend);
            }
        }
        connectedFriendsAdapter.setData(connectedFriends);
    }

    
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }
    
    @Override
    protected boolean isBackButtonEnabled() {
        return true;
    }
    

    private static class ConnectedFriendListAdapter extends AbstractListAdapter<User> {
        
        public ConnectedFriendListAdapter(Context context) {
            super(context);
        }

        /* (non-Javadoc)
         * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused when given, and every field is rewritten for this position,
            // so no name, image or rank from an earlier friend remains.
            if (convertView== null) {
                convertView = getInflater().inflate(R.layout.activity_friends_connectedentry, null);
            }
            User friend = getItem(position);
            
            TextView tvName= (TextView)convertView.findViewById(R.id.tvName);
            tvName.setText(friend.getName());

            UserRemoteImageView rivImage= (UserRemoteImageView)convertView.findViewById(R.id.rivImage);
            rivImage.loadUserImage(friend);
            
            RankView rankView = (RankView)convertView.findViewById(R.id.rankView);
            rankView.setRank(friend.getLevel());
            
            return convertView;
        }

    }


	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		// The section label and any other non-User rows are ignored; the isConnected test repeats
		// the filter already applied in addToList.
		if (item instanceof User) {
		    User friend = (User)item;
		    if (friend.isConnected()) {
		        getSoundEffects().click();
    	        // return clicked friend
    	        Intent result = new Intent();
    	        result.putExtra(EXTRA_USER, friend);
    	        setResult(RESULT_OK, result);
    	        finish();
    	    }
		}
	}

}
