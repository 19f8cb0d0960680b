/*
 * Lists finished games with one row layout, binding each row through the base adapter and drawing
 * every row enabled, rounded at the first and last positions.
 */
package com.seltarex.lettersforfriends.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.seltarex.lettersforfriends.R;
import com.seltarex.lettersforfriends.api.entity.Game;

public class ClosedGameListAdapter extends AbstractGameListAdapter {

    public ClosedGameListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            rowView = getInflater().inflate(R.layout.activity_gamelist_gameentry, null);
        }
        Game game = getItem(position);
        configureView(game, rowView);
        // A list of one game gives first and last together, so its only row gets the single
        // background.
        configureBackground(rowView, position == 0, position == getCount() - 1, true);
        return rowView;
    }
}
