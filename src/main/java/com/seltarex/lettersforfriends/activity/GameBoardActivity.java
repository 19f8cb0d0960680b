/*
 * Runs one timed word-finding round: it obtains a board, starts a countdown, scores swiped words
 * through the shared board manager, and opens a results screen once the board is destroyed after
 * time runs out. Multiplayer asks the server to start the round and then takes the board from
 * BoardManagerSingleton's shared instance. Single-player uses a random board from the server when
 * the user has the feature, and otherwise a fake board with a stopped countdown and a premium
 * prompt. start() must run before swipes or inspiration clicks are handled, since it creates the
 * boardManager they use. Countdown ticks drive the end-of-round sounds and an idle timer that
 * wobbles the inspiration button, which spends coins to reveal a word path.
 */
package com.seltarex.lettersforfriends.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.seltarex.lettersforfriends.R;
import com.seltarex.lettersforfriends.api.RequestSuccessListener;
import com.seltarex.lettersforfriends.api.RequestSuccessListenerAdapter;
import com.seltarex.lettersforfriends.api.domain.game.GetRandomBoardResult;
import com.seltarex.lettersforfriends.api.domain.game.StartRoundResult;
import com.seltarex.lettersforfriends.api.entity.Board;
import com.seltarex.lettersforfriends.api.entity.OwnUser;
import com.seltarex.lettersforfriends.model.BoardFactory;
import com.seltarex.lettersforfriends.model.BoardManagerSingleton;
import com.seltarex.lettersforfriends.model.BoardPath;
import com.seltarex.lettersforfriends.model.CurrentGameSingleton;
import com.seltarex.lettersforfriends.multimedia.SoundEffects;
import com.seltarex.lettersforfriends.widget.BoardView;
import com.seltarex.lettersforfriends.widget.CoinsView;
import com.seltarex.lettersforfriends.widget.CountDownView;
import com.seltarex.lettersforfriends.widget.InspirationButton;
import com.seltarex.lettersforfriends.widget.WowTextView;
import com.seltarex.remote.Request;

public class GameBoardActivity extends PrePremiumActivity implements CountDownView.CountDownListener, BoardView.BoardListener, View.OnClickListener {

    /**
     * Sizes in dp for the celebration text that fireWow shows after a found word.
     */
    private static final int WOW_TEXT_SIZE_DP = 28;
    private static final int WOW_OUTLINE_WIDTH_DP = 12;
    /**
     * Null until start() runs; onSwipeEnd, onFound and inspirationClicked all dereference it.
     */
    private BoardManagerSingleton boardManager;
    
    private CountDownView countDownView;
    private BoardView boardView;
    
    private TextView tvWord;
    private TextView tvScore;
    private WowTextView wowView;
    
    private TextView tvTotalScore;
    private Button btnDone;

    private Animation animScoreUp;
    private Animation animWow;
    private Animation animShakeWrong;
    private Animation animInspire;
	private Animation animCoinUp;

    /**
     * Seconds since the last swipe or inspiration click, raised by one per onTick; once it reaches
     * inspirationHintTime the hint wobble plays, and inactiveAnimPlayed keeps it to once per idle
     * stretch.
     */
    private int inactiveSeconds;
    private boolean inactiveAnimPlayed;

    private int inspirationHintTime;
	/**
	 * True only for multiplayer games flagged as ranking games; it controls the coin animation on
	 * each found word.
	 */
	private boolean isRankingGame;

    private SoundEffects sound;

	private CoinsView coinsView;
	private View viewSingleCoin;
	private OwnUser user;
	private int inspirationCost;
	private InspirationButton btnInspiration;

	private int colorWrong;

	private int colorAlreadyFound;

	private int colorFound;

	private boolean isSinglePlayer = false;

	/**
	 * Set by onZero; it silences the wrong-word sound for swipes that end after time is up.
	 */
	private boolean isEnded = false;

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gameboard);
        findViews();
        wireEvents();
        sound = getSoundEffects();

        user = getApplicationContext().getOwnUser();
        
        // If assureNotNull rejects the user, setup stops here and no board is requested.
        if (assureNotNull(user)) {
        	inspirationCost = getOwnUser().getCost().getInspirationCost();
        	btnInspiration.setCost(inspirationCost);
        	
            // Board and countdown stay hidden until start() shows them, so nothing can be played
            // while a round or board request is pending.
            countDownView.setVisibility(View.GONE);
            boardView.setVisibility(View.GONE);
            boardView.setBoardListener(this);
            wowView.setVisibility(View.INVISIBLE);
            wowView.setTextSizeDp(WOW_TEXT_SIZE_DP);
            wowView.setOutlineWidthDp(WOW_OUTLINE_WIDTH_DP);
            
            tvWord.setText("");
            tvScore.setText("");
            tvTotalScore.setText(getString(R.string.boardPointsHeadline, 0));
            loadAnimations();
            loadColors();
            
            CurrentGameSingleton currentGame = CurrentGameSingleton.getInstance();
            if (assureNotNull(currentGame)) {
            	isSinglePlayer = currentGame.isSingleplayer();
            	// The && short-circuits, so single-player games never read the ranking flag from
            	// getGame().
            	isRankingGame = !isSinglePlayer && currentGame.getGame().isRankingGame();
            	inspirationHintTime = getRules().getInspirationHintTime();
            	if (isSinglePlayer) {
            		btnDone.setVisibility(View.VISIBLE);
            		coinsView.setVisibility(View.GONE);
            		btnInspiration.setVisibility(View.GONE);
            		// singleplayer
            		if (getOwnUser().getFeature().isSingleplayer()) {
            			// user has premium - cool! 
            			fetchSinglePlayerBoard();
            		} else {
            			// show ask-for-premium fake
            			setupSinglePlayerFake();
            		}
            	} else {
            		// In multiplayer, the button is hidden from the start when the balance cannot
            		// pay for one hint.
            		if (!user.hasCoins(inspirationCost)) {
            			btnInspiration.setVisibility(View.GONE);
            		}
            		btnDone.setVisibility(View.GONE);
            		sendStartRound();
            	}
            	// Removes the window's background drawable once setup is done, so only the layout
            	// draws behind the board.
            	getWindow().setBackgroundDrawable(null);
            }
        }
    }

    private void loadColors() {
    	this.colorWrong = getResources().getColor(R.color.red);
    	this.colorAlreadyFound = getResources().getColor(R.color.creamWhite);
    	this.colorFound = getResources().getColor(R.color.orange);
	}

	private void sendStartRound() {
        CurrentGameSingleton currentGame = CurrentGameSingleton.getInstance();
        long gameId = currentGame.getGame().getId();
        int roundIndex = currentGame.getGame().getPlayableRoundIndex();

        Request<StartRoundResult> startRoundRequest = getRequestFactory().createStartRoundRequest(gameId, roundIndex);
        startRoundRequest.setIndicator(getLoadingIndicator());
        startRoundRequest.addRequestListener(new RequestSuccessListenerAdapter<StartRoundResult>(getErrorHandler(), new RequestSuccessListener<StartRoundResult>() {
            @Override
            public void onSuccess(StartRoundResult result) {
                // The result object is not read; the board comes from BoardManagerSingleton's
                // shared instance.
                Board board = BoardManagerSingleton.getSharedInstance().getBoard();
                start(board);
            }
        }));
        startRoundRequest.execute();
	}
	

	private void start(Board board) {
    	// Replaces the shared manager with one built for this board, so getSharedInstance and this
    	// activity's scoring both refer to the current board.
    	boardManager = BoardManagerSingleton.createSharedInstance(board);
        boardView.loadBoard(board, getRules().getLetterScores());
        
        // starting countdown
        long endTimestamp = System.currentTimeMillis() + getRules().getBoardDuration() * 1000;
        countDownView.setEndTimestamp(endTimestamp);
        countDownView.setListener(this);

        // tell the user: GO GO GO!
        countDownView.setVisibility(View.VISIBLE);
        boardView.setVisibility(View.VISIBLE);
        sound.startgame();
	}


	private void findViews() {
        boardView = ((BoardView)findViewById(R.id.boardView));
        wowView = (WowTextView)findViewById(R.id.wowView);

        tvScore = (TextView)findViewById(R.id.tvScore);
        tvWord = (TextView)findViewById(R.id.tvWord);
        countDownView = (CountDownView)findViewById(R.id.countDownView);
        tvTotalScore = (TextView)findViewById(R.id.tvTotalScore);
        btnDone = (Button)findViewById(R.id.btnDone);
        coinsView = (CoinsView)findViewById(R.id.actionBarCoinsView);
        viewSingleCoin = findViewById(R.id.viewSingleCoin);
        btnInspiration = (InspirationButton)findViewById(R.id.btnInspiration);
	}

	private void wireEvents() {
        // Looks the Done button up again by id; it is the same view that findViews stored in
        // btnDone.
        findViewById(R.id.btnDone).setOnClickListener(this);
        btnInspiration.setOnClickListener(this);
	}

    private void loadAnimations() {
        // animScoreUp and animCoinUp load the same resource into separate Animation objects, so
        // the score and coin views animate independently; each listener shows its view on start
        // and hides it on end.
        animScoreUp = AnimationUtils.loadAnimation(this, R.anim.scoreup);
        animScoreUp.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {
                tvScore.setVisibility(View.VISIBLE);
            }
            @Override public void onAnimationRepeat(Animation animation) {}
            @Override public void onAnimationEnd(Animation animation) {
                tvScore.setVisibility(View.INVISIBLE);
            }
        });

        animWow = AnimationUtils.loadAnimation(this, R.anim.wowup);
        animWow.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {
                wowView.setVisibility(View.VISIBLE);
            }
            @Override public void onAnimationRepeat(Animation animation) {}
            @Override public void onAnimationEnd(Animation animation) {
                wowView.setVisibility(View.INVISIBLE);
            }
        });

        animShakeWrong = AnimationUtils.loadAnimation(this, R.anim.shakewrong);
        
        animCoinUp = AnimationUtils.loadAnimation(this, R.anim.scoreup);
        animCoinUp.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {
                viewSingleCoin.setVisibility(View.VISIBLE);
            }
            @Override public void onAnimationRepeat(Animation animation) {}
            @Override public void onAnimationEnd(Animation animation) {
                viewSingleCoin.setVisibility(View.INVISIBLE);
            }
        });
        
        animInspire = AnimationUtils.loadAnimation(this, R.anim.inspirewobble);
    }

    // -----------
    // SINGLEPLAYER
    // -----------
    private void fetchSinglePlayerBoard() {
    	Request<GetRandomBoardResult> getRandomBoardRequest = getRequestFactory().createGetRandomBoardRequest();
        getRandomBoardRequest.setIndicator((getLoadingIndicator()));
        getRandomBoardRequest.addRequestListener(new RequestSuccessListenerAdapter<GetRandomBoardResult>(getErrorHandler(), new RequestSuccessListener<GetRandomBoardResult>() {
            @Override
            public void onSuccess(GetRandomBoardResult result) {
                Board board = result.getBoard();
                start(board);
            }
        }));
        getRandomBoardRequest.execute();
	}

	private void setupSinglePlayerFake() {
		// The fake board is built from a string resource and goes through start() so it is laid
		// out as usual, then the countdown is stopped at once so no play time passes.
		Board board = BoardFactory.createFakeBoard(getString(R.string.premiumSinglePlayerBoard));
		start(board);
        countDownView.stop();
        // wait until the board is drawn -> then show the dialog
        ViewTreeObserver vto = boardView.getViewTreeObserver();
        
        // The listener removes itself on its first call, so askForPremium runs once, just before
        // the board is first drawn.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			
			@Override
			public boolean onPreDraw() {
				boardView.getViewTreeObserver().removeOnPreDrawListener(this);
				askForPremium();
				return true;
			}
		});
	}
 	@Override
	protected void onPremiumCanceled() {
		// Both outcomes of the premium prompt close this screen; buying premium does not start a
		// round here.
		finish();
	}
    @Override
	protected int getAskForPremiumMessageStringId() {
    	return R.string.premiumRequiredForSingleplayer;
	}


	@Override
    protected void onPremiumBought() {
        finish();
    }


	@Override
    protected void onStart() {
        super.onStart();
        // Starting and pausing the countdown in onStart and onStop ties the round clock to whether
        // the activity is visible.
        countDownView.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        countDownView.pause();
    }
    
    @Override
    protected boolean isBackButtonEnabled() {
        // Back is disabled so a running round cannot be left with the back key.
        return false;
    }    
    
    // -----------
    // BoardListener
    // -----------
	/* (non-Javadoc)
	 * @see com.seltarex.lettersforfriends.widget.BoardView.BoardListener#onSwipeStart()
	 */
	@Override
	public void onSwipeStart() {
		// no animation/feedback when starting to swipe
	}

    @Override
    public void onSwipe(StringBuilder word) {
        // Any swipe resets the idle timer and lets the hint wobble play again after another idle
        // stretch.
        inactiveSeconds = 0;
        inactiveAnimPlayed = false;
        btnInspiration.clearAnimation();
        // The letter sound takes the current word length; the third letter of a swipe plays
        // letter(3).
        sound.letter(word.length());
        tvWord.setText(word);
    }


    @Override
    public void onSwipeEnd(StringBuilder word, BoardPath path) {
        String wordString = word.toString();
        tvWord.setText(word);
        // The already-found check comes first, so a repeated word never reaches find() and is
        // shown as neither wrong nor newly scored.
        if (boardManager.isAlreadyFound(wordString)) {
            // word was already found
            sound.wordalreadyright();
            // Cancel and reset stop any shake still running from an earlier wrong word.
            animShakeWrong.cancel();
            animShakeWrong.reset();
            tvWord.setTextColor(this.colorAlreadyFound);
        } else if (boardManager.find(path, wordString)) {
            // word was right
        	onFound(wordString);
        	tvWord.setTextColor(this.colorFound);
        } else {
        	if (!isEnded) { sound.wordwrong(); }
            tvWord.startAnimation(animShakeWrong);
            tvWord.setTextColor(this.colorWrong);
        }
    }


	private void onFound(String wordString) {
		animShakeWrong.cancel();
		animShakeWrong.reset();
		// Shows the score that boardManager recorded for this word; a last score of 12 appears as
		// "+12".
		tvScore.setText("+" + boardManager.getLastScore());
		tvScore.startAnimation(animScoreUp);
		tvTotalScore.setText(getString(R.string.boardPointsHeadline, boardManager.getTotalScore()));
		if (isRankingGame) {
			viewSingleCoin.startAnimation(animCoinUp);
		}
		// In multiplayer a found word clears the current hint on both the button and the board,
		// and hides the button if the balance can no longer pay for a hint.
		if (!isSinglePlayer) {
			btnInspiration.reset();
			if (!user.hasCoins(inspirationCost)) {
				btnInspiration.setVisibility(View.INVISIBLE);
			}
			boardView.resetInspiration();
		}
		int length = wordString.length();
		sound.right(length);
		fireWow(length);
	}


	/**
	 * Lengths below 3 or above 16 get no string, so nothing is shown for them.
	 */
	private void fireWow(int length) {
        String wowString = getWowString(length);
        if (wowString != null) {
            wowView.setText(wowString);
            wowView.setOutlineColor(getWowColor(length));
            wowView.startAnimation(animWow);
        }
	}

	 /**
	  * Buckets: 3 and 4 share wow4, 5 to 8 each have their own string, and 9 to 16 share wow9; any
	  * other length gives null.
	  */
	 private String getWowString(int length) {
        final String wow;
	    switch (length) {
        case 9:
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
        case 16:
            wow = getString(R.string.wow9);
            break;
        case 8:
            wow = getString(R.string.wow8);
            break;
        case 7:
            wow = getString(R.string.wow7);
            break;
        case 6:
            wow = getString(R.string.wow6);
            break;
        case 5:
            wow = getString(R.string.wow5);
            break;
        case 4:
        case 3:
            wow = getString(R.string.wow4);
            break;
        default:
            wow = null;
            break;
        }
        return wow;
	}
	
	/**
	 * The color buckets differ from the text buckets: a 9-letter word gets the wow9 text with the
	 * 8/9 color. Every length that has a string also has a color, so the 0 default is never
	 * reached from fireWow.
	 */
	private int getWowColor(int length) {
        final int color;
        switch (length) {
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
        case 16:
            color = 0xff109CAD;
            break;
        case 9:
        case 8:
            color = 0xff37A284;
            break;
        case 7:
        case 6:
            color = 0xffA4C47B;
            break;
        case 5:
        case 4:
        case 3:
        	color = 0xff908F90;
            break;
        default:
            color = 0;
            break;
        }
        return color;
	}
	
	
	// -----------
    // CountDownListener
    // -----------
	@Override
	public void onTick(int secondsRemaining) {
		// Each tick adds one idle second; swipes and inspiration clicks set it back to zero.
		inactiveSeconds ++;
		// The wobble plays only once per idle stretch, never while the button is showing a hint,
		// and only if the user can pay for one.
		if ((inactiveSeconds >= inspirationHintTime) && !inactiveAnimPlayed && !btnInspiration.isCurrentlyClicked() && user.hasCoins(inspirationCost)) {
			inactiveAnimPlayed = true;
			btnInspiration.startAnimation(animInspire);
		}
        // Warning sounds play when 14, 9 and 4 seconds remain.
        switch (secondsRemaining) {
        case 14: sound.roundending15(); break;
        case 9: sound.roundending10(); break;
        case 4: sound.roundending5(); break;
        }
    }

    @Override
    public void onZero() {
        sound.roundending0();
        isEnded = true;
        // Going to the results happens in onBoardDestroyed, not here; removing the click listener
        // stops inspiration from spending coins after time is up.
        boardView.stopAndDestroy();
        btnInspiration.setOnClickListener(null);
    }

    @Override
    public void onBoardDestroyed() {
    	// Single-player goes straight to GameResultActivity and multiplayer to TimesUpActivity;
    	// this activity is not finished here.
    	if (isSinglePlayer) {
    		Intent intentGoToResults = new Intent(this, GameResultActivity.class);
            startActivity(intentGoToResults);
    	} else {
            Intent intentGoToTimesup = new Intent(this, TimesUpActivity.class);
            startActivity(intentGoToTimesup);
    	}
    }


	// -----------
    // OnClickListener
    // -----------
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnDone) {
			sound.click();
			onDoneClicked();
		} else if (v.getId() == R.id.btnInspiration) {
			inspirationClicked();
		}
	}


	private void inspirationClicked() {
		// reset time
		inactiveAnimPlayed = false;
		inactiveSeconds = 0;

		btnInspiration.clearAnimation();
			// A click while a hint is already shown, or without enough coins, only resets the idle
			// timer.
			if (!btnInspiration.isCurrentlyClicked() && user.hasCoins(inspirationCost)) {
			// and then update the UI
			sound.click();

			BoardPath path = boardManager.getInspiration();
			// A null path means no inspiration is left: the button is hidden and no coins are
			// spent.
			if (path != null) {
				sound.inspiration();
				// Coins are charged only after a path has been found.
				removeCoins(inspirationCost);
				btnInspiration.setInspiration(boardManager.getWordByPath(path));
				boardView.showInspiration(path);
			} else {
				btnInspiration.setVisibility(View.INVISIBLE);
			}
		}
	}


	private void onDoneClicked() {
        findViewById(R.id.btnDone).setVisibility(View.GONE);
        // Moving the end timestamp to the current time lets the countdown reach zero, so the round
        // ends the same way as when time runs out.
        countDownView.setEndTimestamp(System.currentTimeMillis());
	}

}
