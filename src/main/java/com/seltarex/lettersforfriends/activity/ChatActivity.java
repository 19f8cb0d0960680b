/*
 * Shows a chat with the current game's partner. onCreate wires the views, resets the game's unread
 * count, binds one MessageList to the list adapter and loads the full history once. After that
 * load succeeds, and while the activity is resumed, a Timer ticks every 10 seconds. Each tick goes
 * through a main-thread Handler, which asks the server only for messages newer than the list's
 * highest seen id. onResume and onPause start and cancel the timer, and the paused flag keeps a
 * late history response from restarting it. Sending disables the input until the request ends,
 * then appends the text locally on success.
 */
package com.seltarex.lettersforfriends.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.seltarex.lettersforfriends.R;
import com.seltarex.lettersforfriends.api.RequestResultListener;
import com.seltarex.lettersforfriends.api.RequestSuccessListener;
import com.seltarex.lettersforfriends.api.RequestSuccessListenerAdapter;
import com.seltarex.lettersforfriends.api.domain.chat.AddChatMessageResult;
import com.seltarex.lettersforfriends.api.domain.chat.GetChatMessagesResult;
import com.seltarex.lettersforfriends.api.domain.chat.PollChatMessagesResult;
import com.seltarex.lettersforfriends.api.entity.Game;
import com.seltarex.lettersforfriends.api.entity.Player;
import com.seltarex.lettersforfriends.api.entity.User;
import com.seltarex.lettersforfriends.model.CurrentGameSingleton;
import com.seltarex.lettersforfriends.model.MessageList;
import com.seltarex.lettersforfriends.view.adapter.ChatListAdapter;
import com.seltarex.lettersforfriends.widget.UserRemoteImageView;
import com.seltarex.remote.Request;
import com.seltarex.remote.exception.RemoteException;

import java.util.Timer;
import java.util.TimerTask;

public class ChatActivity extends AbstractActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Used as both the initial delay and the period of the poll schedule, so the first poll comes
     * 10 s after the timer starts and then every 10 s.
     */
    private static final long POLL_INTERVALL_MS = 10000L;

    private EditText edtMessage;
    private ListView listView;

    private Button btnSend;

    private User partnerUser;
    /**
     * The single list the adapter shows; the history load, each poll result and each sent message
     * are all added to this same instance.
     */
    private MessageList messages;
    /**
     * Created in onCreate on the main thread, so runnables posted from the Timer's background
     * thread run poll() on the main thread.
     */
    private Handler pollHandler;
    /**
     * null means no timer is running: startPollTimer only creates one when it is null, and onPause
     * sets it back to null after cancelling.
     */
    private Timer pollTimer;

    /**
     * Set by onResume and onPause so the history-load callback can tell whether it may start the
     * timer.
     */
    private boolean paused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        edtMessage = (EditText) findViewById(R.id.edtMessage);
        listView = (ListView) findViewById(R.id.listView);
        btnSend = (Button) findViewById(R.id.btnSend);

        // set listeners
        edtMessage.setOnEditorActionListener(this);
        btnSend.setOnClickListener(this);

        CurrentGameSingleton currentGame = CurrentGameSingleton.getInstance();
        // Everything below needs the current game; when assureNotNull rejects it, no list, handler
        // or load is set up.
        if (assureNotNull(currentGame)) {
            Game game = currentGame.getGame();
            // Opening the chat counts as reading it, so the game's unread count drops to 0.
            game.setUnreadMessagesCount(0);

            Player partner = game.getPartner();
            partnerUser = partner.getUser();

            // initialize messages
            messages = new MessageList();
            listView.setAdapter(new ChatListAdapter(this, messages));

            pollHandler = new Handler();

            configureLayout();
            loadMessages();
        }
    }

    /**
     * The null check lets both onResume and the history-load callback call this, while at most one
     * timer exists at a time.
     */
    private void startPollTimer() {
        if (pollTimer == null) {
            pollTimer = new Timer();

            pollTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // A TimerTask runs on the Timer's own thread; posting to pollHandler moves the
                    // poll onto the main thread, where the views and the list are used.
                    pollHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            poll();
                        }
                    });
                }
            }, POLL_INTERVALL_MS, POLL_INTERVALL_MS);
        }
    }

    private void poll() {
        // Only messages after this id are requested, so each poll returns just what arrived since
        // the last load or poll.
        long highestSeenId = messages.getHighestSeenId();
        int partnerId = partnerUser.getId();

        Request<PollChatMessagesResult> request = getRequestFactory().createPollChatMessagesRequest(partnerId, highestSeenId);
        // Poll failures are dropped without notice; the next tick, 10 s later, retries with the
        // same highest seen id.
        request.addRequestListener(new RequestResultListener<PollChatMessagesResult>() {
            @Override
            public void onSuccess(PollChatMessagesResult result) {
                messages.addPollResult(result);
            }

            @Override
            public void onException(Request<PollChatMessagesResult> request, Exception exception) {
            }

            @Override
            public void onRemoteException(RemoteException exception) {
            }
        });
        request.execute();
    }

    private void configureLayout() {
        setTitle(partnerUser.getName());
        ((TextView) findViewById(R.id.tvPartnerName)).setText(partnerUser.getName());
        ((TextView) findViewById(R.id.tvMyName)).setText(getOwnUser().getName());
        ((UserRemoteImageView) findViewById(R.id.rivPartnerImage)).loadUserImage(partnerUser);
        ((UserRemoteImageView) findViewById(R.id.rivMyImage)).loadUserImage(getOwnUser());
    }

    @Override
    protected boolean isBackButtonEnabled() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        startPollTimer();
    }

    private void loadMessages() {
        // Loads the full history with the loading indicator shown; failures go to the error
        // handler, and on success the list is filled, scrolled down and polling may start.
        final Request<GetChatMessagesResult> request = getRequestFactory().createGetChatMessagesRequest(partnerUser.getId());
        request.setIndicator(getLoadingIndicator());
        request.addRequestListener(new RequestSuccessListenerAdapter<GetChatMessagesResult>(getErrorHandler(), new RequestSuccessListener<GetChatMessagesResult>() {
            @Override
            public void onSuccess(GetChatMessagesResult result) {
                messages.addGetResult(result);
                scrollDown();
                // onResume may already have started the timer; in that case this call does
                // nothing. After onPause no timer is started, and the next onResume starts one.
                if (!paused) {
                    startPollTimer();
                }
            }
        }));
        request.execute();
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        // cancel stops further ticks and purge drops the cancelled task. Clearing the field lets
        // the next onResume build a new Timer, because a cancelled java.util.Timer cannot take new
        // tasks.
        pollTimer.cancel();
        pollTimer.purge();
        pollTimer = null;
    }

    private void scrollDown() {
        // Posted to the list view so the scroll runs after the list has taken in the new rows; the
        // target position equals the adapter count, which lies just past the last row, so the list
        // ends at the bottom.
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.smoothScrollToPosition(listView.getAdapter().getCount());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSend:
                send();
                break;
            default:
                break;
        }
    }

    private void send() {
        final String messageText = edtMessage.getText().toString();
        // An empty field sends nothing; text of spaces only is not empty and is sent.
        if (!"".equals(messageText)) {
            getSoundEffects().click();

            // Both controls stay disabled while the request runs, which blocks a second send of
            // the same text; onEditorAction checks isEnabled for the same reason.
            edtMessage.setEnabled(false);
            btnSend.setEnabled(false);

            final Request<AddChatMessageResult> request = getRequestFactory().createAddChatMessageRequest(partnerUser.getId(), messageText);
            request.addRequestListener(new RequestResultListener<AddChatMessageResult>() {
                @Override
                public void onSuccess(AddChatMessageResult result) {
                    edtMessage.setText("");
                    edtMessage.setEnabled(true);
                    btnSend.setEnabled(true);
                    // The shown message is built from the local messageText, not from the result.
                    messages.addMessage(messageText);
                }

                @Override
                public void onException(Request<AddChatMessageResult> request, Exception exception) {
                    onFail();
                }

                @Override
                public void onRemoteException(RemoteException exception) {
                    onFail();
                }

                // On failure the typed text stays in the field, so the user can retry after the
                // toast.
                private void onFail() {
                    toast(R.string.chatErrorTryAgain);
                    edtMessage.setEnabled(true);
                    btnSend.setEnabled(true);
                }
            });
            request.execute();
        }
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        boolean handled = false;
        // Only the keyboard's send action is handled; returning false for any other action lets
        // the editor's default handling run.
        if (actionId == EditorInfo.IME_ACTION_SEND && view.isEnabled()) {
            send();
            handled = true;
        }
        return handled;
    }
}
