/*
 * Lists games that are still open, where some entries are placeholders for a pending game rather
 * than real games. Placeholders use their own layout, are not bound to game data and get the
 * disabled background, while real games are bound through the base adapter.
 */
package com.seltarex.lettersforfriends.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.seltarex.lettersforfriends.R;
import com.seltarex.lettersforfriends.api.entity.Game;

public class PlayableGameListAdapter extends AbstractGameListAdapter {

    public PlayableGameListAdapter(Context context) {
        super(context);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks a placeholder and type 0 a normal game, so recycled rows always match the
        // layout chosen in getView.
        return getItem(position).isWaitingPlacerholderGame() ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        Game game = getItem(position);
        if (rowView == null) {
            int layoutId = game.isWaitingPlacerholderGame() ? R.layout.activity_gamelist_waitingentry : R.layout.activity_gamelist_gameentry;
            rowView = getInflater().inflate(layoutId, null);
        }
        // A placeholder row has none of the game-row children, so binding it would fail on the
        // missing views.
        if (!game.isWaitingPlacerholderGame()) {
            configureView(game, rowView);
        }
        configureBackground(rowView, position == 0, position == getCount() - 1, !game.isWaitingPlacerholderGame());
        return rowView;
    }

}
