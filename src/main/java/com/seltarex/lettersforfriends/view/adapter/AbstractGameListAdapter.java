/*
 * Binds a game to one row of a game list and picks the row's background, as the shared base of the
 * playable and closed game list adapters. configureView caches the row's child views in a holder
 * stored on the row's tag, so recycled rows skip the lookups. It then fills in the partner's name,
 * image and rank, the unread-message badge, a flip clock and one status line. Tapping the image
 * frame passes that row's game to the chat listener. maxRoundHours and the listener must be set
 * before rows are bound, since configureView reads them on each bind.
 */
package com.seltarex.lettersforfriends.view.adapter;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.seltarex.lettersforfriends.R;
import com.seltarex.lettersforfriends.api.entity.Game;
import com.seltarex.lettersforfriends.api.entity.Player;
import com.seltarex.lettersforfriends.api.entity.User;
import com.seltarex.lettersforfriends.widget.ChatBadgeView;
import com.seltarex.lettersforfriends.widget.ElapsedHoursView;
import com.seltarex.lettersforfriends.widget.RankView;
import com.seltarex.lettersforfriends.widget.UserRemoteImageView;

public abstract class AbstractGameListAdapter extends AbstractListAdapter<Game>{

    /**
     * Receives the game of a tapped image frame; when null, taps on the frame do nothing.
     */
    private OnChatClickListener chatClickListener;
    /**
     * Passed to every row's flip clock on each bind, so a change only shows on rows bound after
     * it.
     */
    private int maxRoundHours;

    public AbstractGameListAdapter(Context context) {
        super(context);
    }

    public void setMaxRoundHours(int maxRoundHours) {
        this.maxRoundHours = maxRoundHours;
    }

    public void setChatClickListener(OnChatClickListener chatClickListener) {
        this.chatClickListener = chatClickListener;
    }

    public interface OnChatClickListener {
        public void onChatClick(Game game);
    }

    /**
     * One listener shared by all rows; it finds its game through the frame's tag, which
     * configureView sets on each bind.
     */
    private View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (chatClickListener != null) {
                Game game = (Game) v.getTag();
                chatClickListener.onChatClick(game);
            }
        }
    };

    /**
     * The status checks run in priority order, so a canceled game shows the canceled text even if
     * it is also finished or given up, and a finished game that is not yet evaluated shows the
     * evaluation prompt before any win or loss text. The flip clock is hidden first and shown
     * again only in the last branch, because rows are recycled and would otherwise keep a clock
     * from an earlier in-progress game.
     */
    protected void configureView(Game game, View rowView) {
        // A null tag means the row was just inflated; later binds of the same row reuse its
        // holder.
        ViewHolder holder = (ViewHolder) rowView.getTag();
        if (null == holder) {
            holder = createHolder(rowView);
            rowView.setTag(holder);
        }
        Player partner = game.getPartner();
        User partnerUser = partner.getUser();
        holder.tvName.setText(partnerUser.getName());
        holder.rivImage.loadUserImage(partnerUser);
        holder.rankView.setRank(partner.getLevel());
        holder.flImage.setOnClickListener(imageClickListener);
        // The tag is refreshed on every bind so a recycled row reports its current game, not the
        // one it showed before.
        holder.flImage.setTag(game);
        holder.flipClock.setVisibility(View.GONE);
        holder.flipClock.setMaxHours(maxRoundHours);
        holder.flipClock.setStartTimestamp(game.getUpdateTime());
        holder.chatBadgeView.setCount(game.getUnreadMessagesCount());
        if (game.isCanceled()) {
            holder.tvStatus.setText(R.string.gameListGiveUpCanceled);
        } else if (game.isFinished() && !game.isEvaluated()) {
            holder.tvStatus.setText(R.string.watchEvaluation);
        } else if (game.isGiveUpMe()) {
            holder.tvStatus.setText(R.string.gameListGiveUpMe);
        } else if (game.isGiveUpPartner()) {
            holder.tvStatus.setText(R.string.gameListGiveUpPartner);
        } else if (game.isFinished()) {
            if (game.isWon()) {
                holder.tvStatus.setText(getContext().getString(R.string.youWinText, game.getMyTotal(), game.getPartnerTotal()));
            } else if (game.isTied()) {
                holder.tvStatus.setText(R.string.noOneWinsText);
            } else {
                holder.tvStatus.setText(getContext().getString(R.string.youLooseText, game.getMyTotal(), game.getPartnerTotal()));
            }
        } else {
            // show countdown for inprogress games
            holder.flipClock.setVisibility(View.VISIBLE);
            if (game.isPlayable()) {
                // Round indexes start at zero, so the shown round is one higher: index 2 shows
                // round 3.
                holder.tvStatus.setText(getContext().getString(R.string.readyForRoundX, game.getPlayableRoundIndex()+1));
            } else {
                holder.tvStatus.setText(getContext().getString(R.string.waitingForRoundX, game.getPlayedRoundIndex() + 1));
            }
        }
    }

    /**
     * Looks up each child once per row; the row layout must contain all seven ids.
     */
    private ViewHolder createHolder(View rowView) {
        ViewHolder holder = new ViewHolder();
        holder.tvName = (TextView)rowView.findViewById(R.id.tvName);
        holder.rivImage = (UserRemoteImageView) rowView.findViewById(R.id.rivImage);
        holder.rankView = (RankView) rowView.findViewById(R.id.rankView);
        holder.flipClock = (ElapsedHoursView)rowView.findViewById(R.id.viewFlipClock);
        holder.chatBadgeView = (ChatBadgeView)rowView.findViewById(R.id.chatBadge);
        holder.tvStatus = (TextView)rowView.findViewById(R.id.tvStatus);
        holder.flImage = (FrameLayout)rowView.findViewById(R.id.flImage);
        return holder;
    }

    /**
     * Picks one of four background shapes from the row's place in the list: a list with one row
     * gives first and last together and gets the single shape. Disabled rows get the matching
     * disabled drawable.
     */
    protected void configureBackground(View rowView, boolean first, boolean last, boolean enabled) {
        if (first && last) {
            rowView.setBackgroundResource(enabled ? R.drawable.bg_listbutton_single : R.drawable.bg_listbutton_disable_single);
        } else if (first) {
            rowView.setBackgroundResource(enabled ? R.drawable.bg_listbutton_first : R.drawable.bg_listbutton_disabled_first);
        } else if (last) {
            rowView.setBackgroundResource(enabled ? R.drawable.bg_listbutton_last : R.drawable.bg_listbutton_disabled_last);
        } else {
            rowView.setBackgroundResource(enabled ? R.drawable.bg_listbutton : R.drawable.bg_listbutton_disabled);
        }
    }

    private static class ViewHolder {
        public TextView tvName;
        public UserRemoteImageView rivImage;
        public RankView rankView;
        public ElapsedHoursView flipClock;
        public ChatBadgeView chatBadgeView;
        public TextView tvStatus;
        public FrameLayout flImage;
    }

}
