/*
 * Inflates a layout that holds a rank, a name, a small stars bar and a user image, then fills
 * those children from either a Player or an OwnUser. Both setters use the child references that
 * init looks up, so they only work on views created through a constructor.
 */
package com.seltarex.lettersforfriends.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltarex.lettersforfriends.R;
import com.seltarex.lettersforfriends.api.entity.OwnUser;
import com.seltarex.lettersforfriends.api.entity.Player;

/**
 * This view is used to display a user with image rank and stars.
 *
 */
public class MatchUserView extends RelativeLayout {

	private RankView rankView;
	private SmallStarsBarView smallStarsBarView;
	private TextView tvName;
	private UserRemoteImageView rivImage;

	public MatchUserView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public MatchUserView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MatchUserView(Context context) {
		super(context);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_matchuser, this);

		rankView = (RankView) findViewById(R.id.rankMatchUserView_Rank);
		tvName = (TextView) findViewById(R.id.tvMatchUserView_Name);
		smallStarsBarView = (SmallStarsBarView) findViewById(R.id.rankMatchUserView_smallStarsBarView);
		// In edit mode the image view is not looked up, so rivImage stays null there.
		if (!isInEditMode()) {
			rivImage = (UserRemoteImageView) findViewById(R.id.rivMatchUserView_Image);
		}
	}

	/**
	 * Sets the player data of this view.
	 *
	 * @param player player object
	 */
	public void setPlayer(final Player player) {
		tvName.setText(player.getUser().getName());
		rivImage.loadUserImage(player.getUser());
		rankView.setRank(player.getLevel());
		// A Player shows no stars; INVISIBLE hides the bar but keeps its space in the layout.
		smallStarsBarView.setVisibility(INVISIBLE);
	}

	public void setOwnUser(final OwnUser ownUser) {
		tvName.setText(ownUser.getName());
		rivImage.loadUserImage(ownUser);
		rankView.setRank(ownUser.getLevel());
		// This never changes the bar's visibility, so after an earlier setPlayer call the bar
		// stays hidden.
		smallStarsBarView.setStars(ownUser.getStars());
	}
}
