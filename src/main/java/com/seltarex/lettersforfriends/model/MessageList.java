/*
 * Keeps the chat messages an adapter shows, merging full loads, polled updates and locally typed
 * messages, and notifies the adapter after each change. Local messages carry id 0 and are dropped
 * when a poll brings messages, so the polled copies take their place. setNotifyAdapter has to be
 * called before any update, because notifyAdapter reads the weak reference field without checking
 * it for null.
 */
package com.seltarex.lettersforfriends.model;

import android.widget.BaseAdapter;

import com.seltarex.lettersforfriends.api.domain.chat.GetChatMessagesResult;
import com.seltarex.lettersforfriends.api.domain.chat.PollChatMessagesResult;
import com.seltarex.lettersforfriends.api.entity.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MessageList {
  /**
   * Weak so this list does not keep the adapter alive; once it is cleared, notification is simply
   * skipped.
   */
  private WeakReference<BaseAdapter> notifyAdapter;
  private List<Message> messages = new ArrayList<Message>(30);

  public void addPollResult(PollChatMessagesResult cmr) {
    if (cmr.hasMessages()) {
      // remove manually added messages
      removeMyManualMessages();
      // add polled messages
      messages.addAll(cmr.getMessages());
      // notify
      notifyAdapter();
    }
  }

  private void removeMyManualMessages() {
    // locally added messages have no id yet
    Iterator<Message> i = messages.iterator();

    while (i.hasNext()) {
      Message m = i.next();
      if (m.getId() == 0) {
        i.remove();
      }
    }
  }

  public void addGetResult(GetChatMessagesResult cmr) {
    // Swaps in the result's list object itself, discarding any local messages.
    messages = cmr.getMessages();
    notifyAdapter();
  }

  public void addMessage(String text) {
    // fake
    Message fake = new Message();
    fake.setFromMe(true);
    fake.setRead(true);
    fake.setText(text);
    fake.setTime((int) (System.currentTimeMillis() / 1000));

    messages.add(fake);
    notifyAdapter();
  }

  public int getCount() {
    return messages.size();
  }

  public Message getMessage(int pos) {
    return messages.get(pos);
  }

  /**
   * Scans from the end for the latest message not sent by me and returns its id, or 0 if none
   * exists; for example, ids 4, 7, then one of mine, gives 7.
   */
  public long getHighestSeenId() {
    for (int i = messages.size() - 1; i >= 0; --i) {
      if (!messages.get(i).isFromMe()) {
        return messages.get(i).getId();
      }
    }
    return 0;
  }

  public void setNotifyAdapter(BaseAdapter adapter) {
    notifyAdapter = new WeakReference<BaseAdapter>(adapter);
  }

  private void notifyAdapter() {
    BaseAdapter a = notifyAdapter.get();
    if (a != null) {
      a.notifyDataSetChanged();
    }
  }
}
