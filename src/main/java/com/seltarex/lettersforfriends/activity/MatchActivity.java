/*
 * Shows the three-round match screen for the game held by CurrentGameSingleton. onStart reads that
 * game, fills the user views, score bars and insurance and surrender buttons, and picks what the
 * single next button does. If the game is finished but not yet evaluated, it sends a close request
 * and locks the next and back buttons until that request succeeds. onClick dispatches clicks by
 * view id: score bars open a board or a round result, the next button acts on nextButtonState, and
 * surrender and insure send server requests. game, currentGame and nextButtonState are shared by
 * every handler and are set in onStart.
 */
package com.seltarex.lettersforfriends.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.seltarex.lettersforfriends.R;
import com.seltarex.lettersforfriends.api.RequestSuccessListener;
import com.seltarex.lettersforfriends.api.RequestSuccessListenerAdapter;
import com.seltarex.lettersforfriends.api.domain.game.AbortGameResult;
import com.seltarex.lettersforfriends.api.domain.game.CloseGameResult;
import com.seltarex.lettersforfriends.api.domain.game.CreateRandomGameResult;
import com.seltarex.lettersforfriends.api.domain.game.CreateRematchGameResult;
import com.seltarex.lettersforfriends.api.domain.game.InsureGameResult;
import com.seltarex.lettersforfriends.api.entity.Game;
import com.seltarex.lettersforfriends.api.entity.Round;
import com.seltarex.lettersforfriends.model.BoardManagerSingleton;
import com.seltarex.lettersforfriends.model.CurrentGameSingleton;
import com.seltarex.lettersforfriends.widget.ChatBadgeView;
import com.seltarex.lettersforfriends.widget.InsuranceButton;
import com.seltarex.lettersforfriends.widget.MatchUserView;
import com.seltarex.lettersforfriends.widget.ScoreBarView;
import com.seltarex.remote.Request;

public class MatchActivity extends AbstractActivity implements View.OnClickListener {

    /**
     * Number of rounds in a match; it sizes scoreBars and bounds the loop in initScoreBars, and
     * indexes 0 to 2 map to the scoreBar1 to scoreBar3 ids.
     */
    private static final int ROUND_COUNT = 3;

    /**
     * What a click on btnNext does; setNextButtonState sets the matching label and nextClicked
     * dispatches on the stored value.
     */
    private enum NextButtonState {
        NEW_GAME, PLAY, NEXT, VIEW_RESULT, REMATCH, NEW_CHALLENGE
    }

    private Game game;
    /**
     * Gates both the hardware back press and the action bar back button; it is false while a close
     * request for a finished game is pending.
     */
    private boolean backButtonAllowed;
    private InsuranceButton btnInsure;
    /**
     * Set in onStart from the own user's cost table for the current playable round, and checked
     * against the user's coins before an insure request is sent.
     */
    private int insuranceCost;
    private Button btnNext;
    private ImageButton ibtnSurrender;
    private ScoreBarView scoreBarSum;
    private ScoreBarView[] scoreBars = new ScoreBarView[ROUND_COUNT];
    private MatchUserView viewUser1;
    private MatchUserView viewUser2;
    private View viewFriendlyGame;
    /**
     * Besides choosing the next action, the value VIEW_RESULT also blocks every score bar click in
     * scoreBarClicked.
     */
    private NextButtonState nextButtonState;
    private CurrentGameSingleton currentGame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match);
        // The view fields are null until findViews runs, so the listeners can only be attached
        // after it.
        findViews();
        btnNext.setOnClickListener(this);
        ibtnSurrender.setOnClickListener(this);
        btnInsure.setOnClickListener(this);
        // The chat button gets no field; it only needs the listener, and onClick recognises it by
        // id.
        findViewById(R.id.ibtnChat).setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-read on every start, so coming back from the board or result screens shows the
        // updated game.
        currentGame = CurrentGameSingleton.getInstance();
        if (assureNotNull(currentGame)) {
            game = currentGame.getGame();
            ((ChatBadgeView) findViewById(R.id.chatBadge)).setCount(game.getUnreadMessagesCount());
            // The cost depends on the playable round index, so it can change as the game moves to
            // later rounds.
            insuranceCost = getOwnUser().getCost().getInsuranceCost(game.getPlayableRoundIndex());
            viewFriendlyGame.setVisibility(game.isRankingGame() ? View.GONE : View.VISIBLE);
            // Insurance is offered only for ranking games that are not finished and only when the
            // own user's level is insurable; otherwise the button is hidden.
            if ((game.isRankingGame()) && (!game.isFinished()) && (getOwnUser().isInsurableLevel())) {
                btnInsure.setVisibility(View.VISIBLE);
                btnInsure.setCost(insuranceCost);
                btnInsure.setInsured(game.isInsured());
            } else {
                btnInsure.setVisibility(View.GONE);
            }
            viewUser1.setOwnUser(getOwnUser());
            viewUser2.setPlayer(game.getPartner());
            initScoreBars();
            getActionBarHelper().enableBackButton();
            // Both are reset to enabled on every start; the finished-but-unevaluated branch below
            // turns them off again.
            btnNext.setEnabled(true);
            backButtonAllowed = true;
            // The same isCancelable flag later picks the cancel or abort wording in
            // askToSurrender.
            if (game.isCancelable()) {
                ibtnSurrender.setImageResource(R.drawable.ic_cancel);
            } else {
                ibtnSurrender.setImageResource(R.drawable.ic_surrender);
            }
            if (!game.isFinished()) {
                ibtnSurrender.setVisibility(View.VISIBLE);
            } else {
                ibtnSurrender.setVisibility(View.GONE);
            }
            // initScoreBars has already set a next state; this branch overrides it with
            // VIEW_RESULT, so the button opens the evaluation once the close request is done.
            if ((game.isFinished()) && (!game.isEvaluated())) {
                btnNext.setEnabled(false);
                backButtonAllowed = false;
                getActionBarHelper().hideBackButton();
                // The request is asynchronous; the next button and back navigation stay disabled
                // until its success callback re-enables them.
                closeGameRequest(game.getId());
                setNextButtonState(NextButtonState.VIEW_RESULT);
            }
        }
    }

    private void closeGameRequest(long gameId) {
        // Records the own user as it was before the close request is sent.
        currentGame.setUserBeforeCloseGame(getApplicationContext().getOwnUser());
        Request<CloseGameResult> request = getRequestFactory().createCloseGameRequest(getUserUpdateListener(), gameId);
        request.setIndicator(getLoadingIndicator());
        request.addRequestListener(new RequestSuccessListenerAdapter<CloseGameResult>(getErrorHandler(),
                new RequestSuccessListener<CloseGameResult>() {
                    @Override
                    public void onSuccess(CloseGameResult result) {
                        // Marks the game evaluated in the repository and then unlocks the next and
                        // back buttons, all inside the success callback.
                        getApplicationContext().getGameRepository().evaluate(game);
                        btnNext.setEnabled(true);
                        backButtonAllowed = true;
                        getActionBarHelper().enableBackButton();
                    }
                }));
        request.execute();
    }

    /**
     * Left side of each round bar is the own score, right side the partner's; the partner's score
     * is shown only once the own user has played that round too. Example: round 1 played by the
     * partner only, nobody gave up: the right branch sets the labels ready and not shown, and the
     * last check is skipped because the partner has played.
     */
    private void initScoreBars() {
        Round[] rounds = game.getRounds();
        int playableRoundIndex = game.getPlayableRoundIndex();
        boolean givenUpByMe = game.isGiveUpMe();
        boolean givenUpByPartner = game.isGiveUpPartner();
        for (int i = 0; i < ROUND_COUNT; i++) {
            ScoreBarView scoreBar = scoreBars[i];
            // onStart runs again when the activity returns, so each bar is cleared before being
            // filled.
            scoreBar.reset();
            Round round = rounds[i];
            // Listeners are set here rather than in onCreate, and onClick maps each bar's id to
            // its round index.
            scoreBar.setOnClickListener(this);
            scoreBar.setLabel(getString(R.string.roundX, i + 1));
            if (round.isPlayedByMe()) {
                scoreBar.setScoreLeft(round.getMyScore());
            } else if (givenUpByMe || givenUpByPartner) {
                scoreBar.setScoreLeft(0);
            }
            if (round.isPlayedByPartner()) {
                if (round.isPlayedByMe()) {
                    scoreBar.setScoreRight(round.getPartnerScore());
                } else if (givenUpByMe || givenUpByPartner) {
                    scoreBar.setEmptyLabels("", "");
                } else {
                    scoreBar.setEmptyLabels(getString(R.string.ready), getString(R.string.notShown));
                }
            } else if (givenUpByPartner || givenUpByMe) {
                scoreBar.setScoreRight(0);
            } else {
                // The waiting text appears only while the game is still running.
                scoreBar.setScoreRightNone(game.isFinished() ? "" : getString(R.string.waiting));
            }
            // When nobody has played the round, only the current playable round gets the ready
            // label; for example, with playable index 1, round 2 shows ready and round 3 shows
            // nothing.
            if ((!round.isPlayedByMe()) && (!round.isPlayedByPartner())) {
                String label = (playableRoundIndex == i) ? getString(R.string.ready) : "";
                scoreBar.setEmptyLabels(label, "");
            }
        }
        scoreBarSum.setLabel(getString(R.string.sum));
        if (game.isFinished()) {
            // Totals are set first; a give-up then replaces the side of whoever gave up with the
            // give-up text.
            scoreBarSum.setScoreLeft(game.getMyTotal());
            scoreBarSum.setScoreRight(game.getPartnerTotal());
            if (game.isGiveUpMe()) {
                scoreBarSum.setScoreLeftNone(getString(R.string.giveUp));
            }
            if (game.isGiveUpPartner()) {
                scoreBarSum.setScoreRightNone(getString(R.string.giveUp));
            }
        } else {
            scoreBarSum.setEmptyLabels("", "");
        }
        // A game the user can play now always gets PLAY; otherwise the repository decides.
        if (!game.isPlayable()) {
            setNextButtonState(findNextButtonState());
        } else {
            setNextButtonState(NextButtonState.PLAY);
        }
    }

    /**
     * Checks in order: a finished game offers a rematch; otherwise another playable game gives
     * NEXT; otherwise no waiting game gives NEW_CHALLENGE; otherwise NEW_GAME. Example: running
     * game, no other playable game, one waiting game, so NEW_GAME, which opens the game type
     * chooser.
     */
    private NextButtonState findNextButtonState() {
        final NextButtonState state;
        if (game.isFinished()) {
            state = NextButtonState.REMATCH;
        } else {
            Game next = getApplicationContext().getGameRepository().getNextPlayableGame(game.getId());
            if (next != null) {
                state = NextButtonState.NEXT;
            } else if (!getApplicationContext().getGameRepository().hasWaitingGame()) {
                state = NextButtonState.NEW_CHALLENGE;
            } else {
                state = NextButtonState.NEW_GAME;
            }
        }
        return state;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (game.isFinished()) {
            scoreBarSum.startAnim();
        } else {
            // Animates the latest round anyone played: with the own user on round index 0 and the
            // partner on index 1, bar 1 animates; -1 from both means no round was played and
            // nothing animates.
            int animIndex = Math.max(game.getPlayedRoundIndex(), game.getPartnerPlayedRoundIndex());
            if (animIndex != -1) {
                scoreBars[animIndex].startAnim();
            }
        }
    }

    /**
     * The order of these ids ties each scoreBars slot to its round index.
     */
    private void findViews() {
        scoreBars[0] = (ScoreBarView) findViewById(R.id.scoreBar1);
        scoreBars[1] = (ScoreBarView) findViewById(R.id.scoreBar2);
        scoreBars[2] = (ScoreBarView) findViewById(R.id.scoreBar3);
        viewUser1 = (MatchUserView) findViewById(R.id.viewUser1);
        viewUser2 = (MatchUserView) findViewById(R.id.viewUser2);
        viewFriendlyGame = findViewById(R.id.rlFriendlyGame);
        scoreBarSum = (ScoreBarView) findViewById(R.id.scoreBarSum);
        btnNext = (Button) findViewById(R.id.btnNext);
        ibtnSurrender = (ImageButton) findViewById(R.id.btnSurrender);
        btnInsure = (InsuranceButton) findViewById(R.id.btnInsure);
    }

    @Override
    public void onBackPressed() {
        // When not allowed the press is swallowed; when allowed it goes to the main activity
        // rather than just finishing this one.
        if (backButtonAllowed) {
            gotoMainActivity();
        }
    }

    @Override
    protected boolean isBackButtonEnabled() {
        return backButtonAllowed;
    }

    @Override
    public void onClick(View v) {
        // Score bar clicks play their click sound inside scoreBarClicked, and only when the click
        // leads somewhere.
        if (v.getId() == R.id.scoreBar1) {
            scoreBarClicked(0);
        } else if (v.getId() == R.id.scoreBar2) {
            scoreBarClicked(1);
        } else if (v.getId() == R.id.scoreBar3) {
            scoreBarClicked(2);
        } else if (v.getId() == R.id.btnNext) {
            getSoundEffects().click();
            nextClicked();
        } else if (v.getId() == R.id.btnSurrender) {
            getSoundEffects().click();
            askToSurrender();
        } else if (v.getId() == R.id.btnInsure) {
            // No sound here; insureClicked plays it only when the game is not yet insured.
            insureClicked();
        } else if (v.getId() == R.id.ibtnChat) {
            getSoundEffects().click();
            gotoChatActivity();
        }
    }

    /**
     * A click on an already insured game is ignored; without enough coins the shop opens instead
     * of sending the request.
     */
    private void insureClicked() {
        if (!game.isInsured()) {
            getSoundEffects().click();
            if (getOwnUser().hasCoins(insuranceCost)) {
                long gameId = game.getId();
                Request<InsureGameResult> request = getRequestFactory().createInsureGameRequest(getUserUpdateListener(),
                        gameId);
                request.setIndicator(getLoadingIndicator());
                request.addRequestListener(new RequestSuccessListenerAdapter<>(getErrorHandler(),
                        new RequestSuccessListener<InsureGameResult>() {
                            @Override
                            public void onSuccess(InsureGameResult result) {
                                // Setting the local flag makes later clicks return early without
                                // reloading the game.
                                game.setInsured(true);
                                btnInsure.setInsured(true);
                                showInsureConfirmation();
                            }
                        }));
                request.execute();
            } else {
                gotoShopActivity();
            }
        }
    }

    private void showInsureConfirmation() {
        new AlertDialog.Builder(this).setMessage(R.string.insureGameConfirmation)
                .setTitle(R.string.insureGameConfirmationHeadline)
                .setPositiveButton(R.string.btnOk, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * The cancelable flag picks between cancel and abort wording; only the yes button goes on to
     * send the request.
     */
    private void askToSurrender() {
        boolean isCancel = game.isCancelable();
        int titleStringId = (isCancel) ? R.string.cancelGameConfirmationHeader : R.string.abortGameConfirmationHeader;
        int messageStringId = isCancel ? R.string.cancelGameConfirmation : R.string.abortGameConfirmation;
        new AlertDialog.Builder(this).setTitle(titleStringId).setMessage(messageStringId).setCancelable(true)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        surrenderClicked();
                    }
                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    private void surrenderClicked() {
        // Read when the request is sent, so the callback acts on the state the user confirmed even
        // though the game field is replaced later.
        final boolean isCancel = game.isCancelable();
        currentGame.setUserBeforeCloseGame(getOwnUser());
        long gameId = game.getId();
        Request<AbortGameResult> request = getRequestFactory().createAbortGameRequest(getUserUpdateListener(), gameId);
        request.setIndicator(getLoadingIndicator());
        request.addRequestListener(new RequestSuccessListenerAdapter<>(getErrorHandler(),
                new RequestSuccessListener<AbortGameResult>() {
                    @Override
                    public void onSuccess(AbortGameResult result) {
                        // A cancelled game just returns to the main activity; an aborted one
                        // updates the shared game, marks the old game evaluated, swaps in the
                        // returned game and opens the result screen.
                        if (isCancel) {
                            gotoMainActivity();
                        } else {
                            currentGame.updateWithGame(result.getGame());
                            // Called with the old game object, before the field is replaced by the
                            // returned game.
                            getApplicationContext().getGameRepository().evaluate(game);
                            game = result.getGame();
                            gotoMatchResultActivity();
                        }
                    }
                }));
        request.execute();
    }

    private void nextClicked() {
        switch (nextButtonState) {
            case NEW_GAME:
                gotoChooseGameTypeActivity();
                break;
            case PLAY:
                // PLAY reuses the score bar path with the playable round, which opens the board.
                int roundIndex = game.getPlayableRoundIndex();
                scoreBarClicked(roundIndex);
                break;
            case VIEW_RESULT:
                gotoMatchResultActivity();
                break;
            case REMATCH:
                rematchSameUser();
                break;
            case NEW_CHALLENGE:
                newChallengeClicked();
                break;
            case NEXT:
                nextGameClicked();
                break;
        }
    }

    private void gotoChooseGameTypeActivity() {
        Intent intent = new Intent(this, ChooseGameType.class);
        startActivity(intent);
    }

    protected void gotoMatchResultActivity() {
        Intent intent = new Intent(this, MatchResultActivity.class);
        startActivity(intent);
    }

    private void rematchSameUser() {
        // Rematch targets the partner's user id; on success the new game opens in a match screen.
        int userId = currentGame.getGame().getPartner().getUser().getId();
        Request<CreateRematchGameResult> request = getRequestFactory().createRematchGameRequest(userId);
        request.setIndicator(getLoadingIndicator());
        request.addRequestListener(new RequestSuccessListenerAdapter<>(getErrorHandler(),
                new RequestSuccessListener<CreateRematchGameResult>() {
                    @Override
                    public void onSuccess(CreateRematchGameResult result) {
                        gotoMatchActivity(result.getGame());
                    }
                }));
        request.execute();
    }

    /**
     * While the state is VIEW_RESULT no bar reacts. The playable round opens the board with a new
     * shared board manager; a round the own user already played opens its result with both results
     * restored and the round index passed on; any other round is ignored without a sound.
     */
    private void scoreBarClicked(int index) {
        if (nextButtonState != NextButtonState.VIEW_RESULT) {
            Round round = game.getRounds()[index];
            if (index == game.getPlayableRoundIndex()) {
                getSoundEffects().click();
                BoardManagerSingleton.createSharedInstance(round.getBoard());
                Intent intent = new Intent(this, GameBoardActivity.class);
                startActivity(intent);
            } else if (round.isPlayedByMe()) {
                getSoundEffects().click();
                BoardManagerSingleton boardManager = BoardManagerSingleton.createSharedInstance(round.getBoard());
                boardManager.restoreStateFromRoundResult(round.getMyResult(), round.getPartnerResult());
                Intent intent = new Intent(this, GameResultActivity.class);
                intent.putExtra(GameResultActivity.EXTRA_ROUND_INDEX, index);
                startActivity(intent);
            }
        }
    }

    /**
     * The only writer of nextButtonState, so the label and the action in nextClicked always match.
     */
    private void setNextButtonState(NextButtonState state) {
        this.nextButtonState = state;
        switch (state) {
            case NEW_GAME:
                btnNext.setText(R.string.btnNewGameAfterMatch);
                break;
            case PLAY:
                btnNext.setText(R.string.btnPlay);
                break;
            case VIEW_RESULT:
                btnNext.setText(R.string.watchEvaluation);
                break;
            case REMATCH:
                btnNext.setText(R.string.btnRematch);
                break;
            case NEW_CHALLENGE:
                btnNext.setText(R.string.btnChallenge);
                break;
            case NEXT:
                btnNext.setText(R.string.next);
                break;
        }
    }

    private void newChallengeClicked() {
        // Asks the server for a game against a random opponent.
        Request<CreateRandomGameResult> request = getRequestFactory().createRandomGameRequest();
        request.setIndicator(getLoadingIndicator());
        request.addRequestListener(new RequestSuccessListenerAdapter<>(getErrorHandler(),
                new RequestSuccessListener<CreateRandomGameResult>() {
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

    private void nextGameClicked() {
        // The repository is queried again at click time; if no playable game is found any more,
        // the click does nothing.
        Game nextGame = getApplicationContext().getGameRepository().getNextPlayableGame(game.getId());
        if (nextGame != null) {
            gotoMatchActivity(nextGame);
        }
    }

}
