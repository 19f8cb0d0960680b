/*
 * Lists five ways to start a new game and routes a tap on each to its flow. Challenge and
 * singleplayer start at once, the friend and rematch options open picker activities for a result,
 * and email asks for an address in a dialog that can also hand off to the system contact picker.
 * onActivityResult matches the request code, reads the chosen user or contact, and sends the
 * matching create-game request; on success that opens the match screen. A private ErrorHandler
 * subclass turns the max-games error into a dialog leading to premium and passes other errors to
 * its back-off base class.
 */
package com.seltarex.lettersforfriends.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.seltarex.lettersforfriends.R;
import com.seltarex.lettersforfriends.api.RequestResultCodes;
import com.seltarex.lettersforfriends.api.RequestResultListener;
import com.seltarex.lettersforfriends.api.RequestSuccessListener;
import com.seltarex.lettersforfriends.api.RequestSuccessListenerAdapter;
import com.seltarex.lettersforfriends.api.domain.game.CreateEmailGameResult;
import com.seltarex.lettersforfriends.api.domain.game.CreateFacebookGameResult;
import com.seltarex.lettersforfriends.api.domain.game.CreateRandomGameResult;
import com.seltarex.lettersforfriends.api.domain.game.CreateRematchGameResult;
import com.seltarex.lettersforfriends.api.entity.User;
import com.seltarex.lettersforfriends.controller.BackOffErrorHandler;
import com.seltarex.lettersforfriends.dialog.Dialogs;
import com.seltarex.lettersforfriends.model.BoardManagerSingleton;
import com.seltarex.lettersforfriends.model.CurrentGameSingleton;
import com.seltarex.remote.Request;
import com.seltarex.remote.exception.RemoteException;
import com.seltarex.widget.EmailEditText;

public class ChooseGameType extends AbstractActivity implements AdapterView.OnItemClickListener {

    /**
     * This subclass instance is what getErrorHandler returns, so every
     * RequestSuccessListenerAdapter and every direct handleException call in this activity gets
     * the max-games handling.
     */
    private ErrorHandler errorHandler;

    /**
     * Declaration order is the row order on screen: the adapter indexes values() by position, so
     * reordering the constants reorders the list.
     */
    private enum GameType {

        FACEBOOK {
            @Override
            public int getDrawableId() {
                return R.drawable.ic_facebook;
            }

            @Override
            public int getStringId() {
                return R.string.newFacebookGame;
            }

            @Override
            public int getSubStringId() {
                return R.string.newFacebookGameSub;
            }
        },
        CHALLENGE {
            @Override
            public int getStringId() {
                return R.string.newChallengeGame;
            }

            @Override
            public int getDrawableId() {
                return R.drawable.ic_challenge;
            }

            @Override
            public int getSubStringId() {
                return R.string.newChallengeGameSub;
            }
        },
        EMAIL() {
            @Override
            public int getStringId() {
                return R.string.newEmailGame;
            }

            @Override
            public int getDrawableId() {
                return R.drawable.ic_email;
            }

            @Override
            public int getSubStringId() {
                return R.string.newEmailGameSub;
            }
        },
        REMATCH {
            @Override
            public int getStringId() {
                return R.string.newRueckrundeGame;
            }

            @Override
            public int getDrawableId() {
                return R.drawable.ic_rematch;
            }

            @Override
            public int getSubStringId() {
                return R.string.newRueckrundeGameSub;
            }
        },
        SINGLEPLAYER {
            @Override
            public int getStringId() {
                return R.string.newSingleplayerGame;
            }

            @Override
            public int getDrawableId() {
                return R.drawable.ic_singleplayer;
            }

            @Override
            public int getSubStringId() {
                return R.string.newSingleplayerGameSub;
            }
        };

        /**
         * Each constant supplies the title, subtitle and icon resources for its own row; adding a
         * constant adds a row, but it also needs a case in onItemClick to do anything.
         */
        public abstract int getStringId();

        public abstract int getSubStringId();

        public abstract int getDrawableId();
    }

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; they only
     * need to differ from each other within this activity.
     */
    private static final int REQEUST_FACEBOOK_FRIEND = 100;
    private static final int REQEUST_REMATCH_FRIEND = 101;
    private static final int REQUEST_EMAIL = 102;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choosegametype);
        setTitle(R.string.newGameScreenHeadline);

        // GameList is handed to the back-off handler as its target activity, and verbose output is
        // turned off.
        errorHandler = new ErrorHandler(this, GameList.class);
        errorHandler.setVerbose(false);

        ListView listView = (ListView) findViewById(R.id.lvGameTypes);
        listView.setAdapter(new ChooseGameTypeAdapter(this));
        listView.setOnItemClickListener(this);
    }

    /**
     * The return type is fully qualified because the nested ErrorHandler class hides the
     * controller type of the same simple name.
     */
    @Override
    public com.seltarex.lettersforfriends.controller.ErrorHandler getErrorHandler() {
        return errorHandler;
    }

    @Override
    protected boolean isBackButtonEnabled() {
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Object item = adapterView.getItemAtPosition(position);
        // The adapter returns a GameType for each position, so any row tap reaches the switch.
        if (item instanceof GameType) {
            final GameType gameType = (GameType) item;
            getSoundEffects().click();
            switch (gameType) {
                case CHALLENGE:
                    startChallengeGame();
                    break;
                case EMAIL:
                    // null starts the email dialog empty; readEmailFromResult and the
                    // invalid-email retry pass an address instead.
                    askForEmail(null);
                    break;
                case FACEBOOK:
                    askForFacebookFriend();
                    break;
                case REMATCH:
                    askForRematchFriend();
                    break;
                case SINGLEPLAYER:
                    startSinglePlayer();
                    break;
                default:
                    break;
            }
        }

    }

    private void startChallengeGame() {
        Request<CreateRandomGameResult> request = getRequestFactory().createRandomGameRequest();
        request.setIndicator(getLoadingIndicator());
        request.addRequestListener(new RequestSuccessListenerAdapter<CreateRandomGameResult>(getErrorHandler(), new RequestSuccessListener<CreateRandomGameResult>() {
            @Override
            public void onSuccess(CreateRandomGameResult result) {
                // No game when only recorded as waiting; the list then shows it.
                if (result.getGame() == null) {
                    gotoMainActivity();
                } else {
                    gotoMatchActivity(result.getGame());
                }
            }
        }));
        request.execute();
    }

    private void askForRematchFriend() {
        Intent intent = new Intent(this, RematchListActivity.class);
        startActivityForResult(intent, REQEUST_REMATCH_FRIEND);
    }

    private void askForFacebookFriend() {
        Intent intent = new Intent(this, FriendsActivity.class);
        startActivityForResult(intent, REQEUST_FACEBOOK_FRIEND);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers are ignored. Both friend pickers return the chosen User under
        // EXTRA_USER.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQEUST_REMATCH_FRIEND:
                    User rematchFriend = data.getParcelableExtra(RematchListActivity.EXTRA_USER);
                    startRematchGame(rematchFriend);
                    break;
                case REQEUST_FACEBOOK_FRIEND:
                    User fbFriend = data.getParcelableExtra(FriendsActivity.EXTRA_USER);
                    startFacebookGame(fbFriend);
                    break;
                // The contact picker returns a data URI instead of an extra; it is resolved in
                // readEmailFromResult.
                case REQUEST_EMAIL:
                    readEmailFromResult(data);
                    break;
                default:
                    break;
            }
        }
    }

    private void readEmailFromResult(Intent data) {
        // The URI points at the email row picked in pickEmail; the DATA column of the first row
        // holds the address.
        Uri contactUri = data.getData();
        Cursor cursor = null;

        try {
            cursor = getContentResolver().query(contactUri, null, null, null, null);
        } catch (SecurityException e) {
            Dialogs.alert(this, R.string.chooseEmailFromContactsNotPossible);
            return;
        }

        cursor.moveToFirst();
        String email = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
        cursor.close();

        // Reopens the email dialog prefilled with the picked address, so the user still confirms
        // it and it is still validated.
        askForEmail(email);
    }

    private void startRematchGame(User rematchFriend) {
        Request<CreateRematchGameResult> request = getRequestFactory().createRematchGameRequest(rematchFriend.getId());
        request.setIndicator(getLoadingIndicator());
        // Failures go to getErrorHandler, so ERR_MAX_GAMES_REACHED shows the limit dialog here as
        // well.
        request.addRequestListener(new RequestResultListener<CreateRematchGameResult>() {
            @Override
            public void onSuccess(CreateRematchGameResult result) {
                gotoMatchActivity(result.getGame());
            }

            @Override
            public void onException(Request<CreateRematchGameResult> request, Exception exception) {
                getErrorHandler().handleException(exception);
            }

            @Override
            public void onRemoteException(RemoteException exception) {
                getErrorHandler().handleException(exception);
            }
        });
        request.execute();
    }

    private void startFacebookGame(User fbFriend) {
        // The friend is identified to the server by getFbUid, while the rematch path uses the
        // internal getId.
        Request<CreateFacebookGameResult> request = getRequestFactory().createFacebookGameRequest(fbFriend.getFbUid());
        request.setIndicator(getLoadingIndicator());
        request.addRequestListener(new RequestResultListener<CreateFacebookGameResult>() {
            @Override
            public void onSuccess(CreateFacebookGameResult result) {
                gotoMatchActivity(result.getGame());
            }

            @Override
            public void onException(Request<CreateFacebookGameResult> request, Exception exception) {
                getErrorHandler().handleException(exception);
            }

            @Override
            public void onRemoteException(RemoteException exception) {
                getErrorHandler().handleException(exception);
            }
        });
        request.execute();
    }

    /**
     * The address is checked only when the positive button is pressed. An invalid one shows an
     * alert whose OK reopens this dialog with the typed text, so nothing typed is lost. The
     * negative button opens the contact picker instead of cancelling.
     */
    private void askForEmail(String defaultEmail) {
        final EmailEditText edtEmail = new EmailEditText(this);
        if (defaultEmail != null) {
            edtEmail.setText(defaultEmail);
        }
        new AlertDialog.Builder(this)
                .setMessage(R.string.newEmailGameInfoText)
                .setView(edtEmail)
                .setCancelable(true)
                .setPositiveButton(R.string.btnStartEmailGame, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (edtEmail.isValid()) {
                            startEmailGame(edtEmail.getText().toString());
                        } else {
                            new AlertDialog.Builder(ChooseGameType.this)
                                    .setMessage(R.string.invalidEmail)
                                    .setPositiveButton(R.string.btnOk, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            askForEmail(edtEmail.getText().toString());
                                        }
                                    })
                                    .show();
                        }
                    }
                })
                .setNegativeButton(R.string.chooseEmailFromContacts, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pickEmail();
                    }
                })
                .show();
    }

    private void pickEmail() {
        try {
            // Picks from email entries rather than whole contacts, so the returned URI names one
            // email row whose DATA column is the address.
            Intent pickContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Email.CONTENT_URI);
            startActivityForResult(pickContactIntent, REQUEST_EMAIL);
        } catch (ActivityNotFoundException e) {
            Dialogs.alert(this, R.string.chooseEmailFromContactsNotPossible);
        }
    }

    private void startEmailGame(String email) {
        Request<CreateEmailGameResult> request = getRequestFactory().createEmailGameRequest(email);
        request.setIndicator(getLoadingIndicator());
        request.addRequestListener(new RequestResultListener<CreateEmailGameResult>() {
            @Override
            public void onSuccess(CreateEmailGameResult result) {
                gotoMatchActivity(result.getGame());
            }

            @Override
            public void onException(Request<CreateEmailGameResult> request, Exception exception) {
                getErrorHandler().handleException(exception);
            }

            @Override
            public void onRemoteException(RemoteException exception) {
                // If the server reports that this address was already invited, its response string
                // is shown as an info dialog; every other remote error goes to the error handler.
                if (exception.getResponseCode() == RequestResultCodes.ERR_USER_INVITED_FOR_GAME) {
                    showUserInvitedInfo(exception.getResponseString());
                } else {
                    getErrorHandler().handleException(exception);
                }
            }
        });
        request.execute();
    }

    /**
     * Only dismisses on OK; the user stays on this screen and can pick another game type.
     */
    private void showUserInvitedInfo(String message) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.btnOk, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Singleplayer needs no server call: the current game singleton is replaced by a singleplayer
     * instance and the board state cleared before the board screen opens.
     */
    private void startSinglePlayer() {
        Intent intent = new Intent(this, GameBoardActivity.class);
        CurrentGameSingleton.createSingleplayerInstance();
        BoardManagerSingleton.clear();
        startActivity(intent);
    }

    /**
     * Static, so it keeps no reference to the activity; its rows come straight from
     * GameType.values(), with the position used as the item id.
     */
    private static class ChooseGameTypeAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public ChooseGameTypeAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return GameType.values().length;
        }

        @Override
        public GameType getItem(int position) {
            return GameType.values()[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;

            if (rowView == null) {
                // convertView is reused when given; all three views are set on every call, so a
                // recycled row always shows the content of its new position.
                rowView = inflater.inflate(R.layout.activity_choosegametype_entry, null);
            }
            ((TextView) rowView.findViewById(R.id.tvNewGame)).setText(getItem(position).getStringId());
            ((TextView) rowView.findViewById(R.id.tvNewGameSub)).setText(getItem(position).getSubStringId());
            ((ImageView) rowView.findViewById(R.id.ivNewGame)).setImageResource(getItem(position).getDrawableId());
            return rowView;
        }
    }

    /**
     * Inner class, not static, so the limit dialog can call gotoPremiumActivity on this activity.
     */
    private class ErrorHandler extends BackOffErrorHandler {

        public ErrorHandler(AbstractActivity context, Class<? extends Activity> backOffActivity) {
            super(context, backOffActivity);
        }

        @Override
        protected void handleRemoteException(RemoteException exception) {
            // For the max-games error the server's message is shown, and OK leads to the premium
            // screen; every other code keeps the base back-off behaviour.
            if (exception.getResponseCode() == RequestResultCodes.ERR_MAX_GAMES_REACHED) {
                showLimitReached(exception.getResponseString());
            } else {
                super.handleRemoteException(exception);
            }
        }

        private void showLimitReached(String msg) {
            new AlertDialog.Builder(getActivity())
                    .setMessage(msg)
                    .setPositiveButton(R.string.btnOk, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ChooseGameType.this.gotoPremiumActivity();
                        }
                    })
                    .show();
        }
    }
}
