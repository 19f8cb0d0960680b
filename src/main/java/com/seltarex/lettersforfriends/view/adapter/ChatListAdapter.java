/*
 * Shows chat messages in a list, with each message's text and formatted time, using a left or
 * right row layout for the partner's messages or the user's own. The adapter registers itself with
 * the message list in its constructor, and every count and item query reads straight from that
 * list. Reporting two view types makes the list hand getView only recycled rows of the same side,
 * so a row inflated for one side is never reused for the other.
 */
package com.seltarex.lettersforfriends.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seltarex.lettersforfriends.R;
import com.seltarex.lettersforfriends.api.entity.Message;
import com.seltarex.lettersforfriends.model.MessageList;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ChatListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Built once from a pattern string in the app's resources and reused for every row.
     */
    private SimpleDateFormat dateFormatter;
    private MessageList messages;

    @SuppressLint("SimpleDateFormat")
    public ChatListAdapter(Context context, MessageList messages) {
        this.messages = messages;
        this.messages.setNotifyAdapter(this);
        inflater = LayoutInflater.from(context);
        String dateFormat = context.getString(R.string.messengerDateFormat);
        dateFormatter = new SimpleDateFormat(dateFormat);
    }

    @Override
    public int getCount() {
        return messages.getCount();
    }

    @Override
    public Message getItem(int position) {
        return messages.getMessage(position);
    }

    @Override
    public long getItemId(int position) {
        return messages.getMessage(position).getId();
    }

    @Override
	public int getItemViewType(int position) {
        // Type 0 is the user's own message and type 1 the partner's, matching the right and left
        // layouts picked in getView.
        return getItem(position).isFromMe() ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        Message message = getItem(position);
        View rowView = convertView;
        if (rowView == null) {
        	// The layout is chosen only on inflation; a recycled row already has the right layout
        	// because its view type matched.
        	int layoutId = message.isFromMe() ? R.layout.activity_chat_entry_right : R.layout.activity_chat_entry_left;
            rowView = inflater.inflate(layoutId, null);
        }
        configureView(rowView, message);
        return rowView;
    }

    private void configureView(View rowView, Message message) {
        TextView tvMessage = (TextView)rowView.findViewById(R.id.tvMessage);
        tvMessage.setText(message.getText());

        TextView tvDate = (TextView)rowView.findViewById(R.id.tvDate);
        tvDate.setText(formatDate(message.getTime()));
    }

    /**
     * The timestamp is in seconds; multiplying by 1000L keeps the product a long, so 1700000000
     * becomes 1700000000000 ms without int overflow.
     */
    private String formatDate(int timestamp) {
        long msTime = timestamp * 1000L;
        Date date = new Date(msTime);
        return dateFormatter.format(date);
    }

}
