/*
 * Shows the end-of-round result screen: a board with the path of the word in focus, a scrollable
 * word list and a per-word score breakdown. The data comes from the board and current-game
 * singletons, which onCreate reads before any list is built. Scrolling the list calls
 * onSrolledToItemPosition, which updates the board and breakdown. Two tabs switch between the
 * words found in play and all words, and the all-words tab needs a user feature or a premium
 * purchase. Done clears the board singleton and leaves the screen.
 */
package com.seltarex.lettersforfriends.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.seltarex.lettersforfriends.R;
import com.seltarex.lettersforfriends.api.entity.Game;
import com.seltarex.lettersforfriends.model.BoardManagerSingleton;
import com.seltarex.lettersforfriends.model.CurrentGameSingleton;
import com.seltarex.lettersforfriends.model.WordResult;
import com.seltarex.lettersforfriends.widget.GameResultBoardView;
import com.seltarex.lettersforfriends.widget.GameResultScrollView;
import com.seltarex.lettersforfriends.widget.RankView;
import com.seltarex.lettersforfriends.widget.UserRemoteImageView;

import java.util.List;

public class GameResultActivity extends PrePremiumActivity implements GameResultScrollView.OnScrolledListener,
		View.OnClickListener {

	public static final String EXTRA_ROUND_INDEX = "extraRoundIndex";

	private BoardManagerSingleton boardManager;
	private boolean isSinglePlayer;
	private GameResultBoardView resultBoardView;
	private GameResultScrollView resultScrollView;
	private TextView tvWord;
	private TextView tvWordPoints;
	private TextView tvLengthPoints;
	private TextView tvBonusPoints;
	private TextView tvTotalPoints;
	private TextView tvToggleMy;
	private TextView tvToggleAll;
	/**
	 * Starts on the found-words tab. It also picks which list getResults returns, so list
	 * positions and result indexes stay aligned.
	 */
	private boolean modeShowMyResults = true;
	/**
	 * Cached entry views, built once per tab on first use and reused on every later toggle.
	 */
	private View[] myResultViews;
	private View[] allResultViews;
	private boolean partnerPlayed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gameresult);
		findViews();
		this.boardManager = BoardManagerSingleton.getSharedInstance();
		// Stops setup early when the singleton is missing, so no view below is wired.
		if (!assureNotNull(boardManager)) return;

		final CurrentGameSingleton currentGame = CurrentGameSingleton.getInstance();
		if (!assureNotNull(currentGame)) return;

		isSinglePlayer = currentGame.isSingleplayer();
		if (isSinglePlayer) {
			setTitle("");
		} else {
			Game game = currentGame.getGame();
			// -1 means no round was passed. In that case the latest played round is shown, and its
			// partner result is pushed into the board manager before any counts are read.
			int roundIndex = getIntent().getIntExtra(EXTRA_ROUND_INDEX, -1);
			if (roundIndex == -1) {
				roundIndex = game.getPlayedRoundIndex();
				boardManager.setPartnerResult(game.getPlayedRound().getPartnerResult());
			}
			// The partner has played this round when their played index has reached it. For
			// example, partner index 2 against round 3 gives false.
			partnerPlayed = game.getPartnerPlayedRoundIndex() >= roundIndex;
			// Round indexes are zero-based, so index 2 is titled as round 3.
			setTitle(getString(R.string.roundX, roundIndex + 1));
		}
		int allCount = boardManager.getTotalCount();
		tvToggleAll.setText(getString(R.string.allWords, allCount));
		resultBoardView.loadBoard(boardManager.getBoard());
		resultScrollView.setOnScrolledListener(this);
		findViewById(R.id.btnDone).setOnClickListener(this);
		tvToggleMy.setOnClickListener(this);
		tvToggleAll.setOnClickListener(this);

		configureUserBar();
		// Starts on the found-words list, which matches the initial modeShowMyResults value of
		// true.
		addResultToLayout(true);
	}

	private void configureUserBar() {
		if (isSinglePlayer) {
			// INVISIBLE rather than GONE keeps the partner area's space, so the bar layout does
			// not shift.
			findViewById(R.id.rlPartnerView).setVisibility(View.INVISIBLE);
			((TextView)findViewById(R.id.tvMyScore)).setText(
					getString(R.string.foundScore, boardManager.getTotalScore()));
		} else {
			final Game game = CurrentGameSingleton.getInstance().getGame();
			((UserRemoteImageView)findViewById(R.id.rivPartnerImage)).loadUserImage(game.getPartner().getUser());
			((RankView)findViewById(R.id.partnerRankView)).setRank(game.getPartner().getLevel());
			((TextView)findViewById(R.id.tvPartnerName)).setText(game.getPartner().getUser().getName());
			final int partnerFoundCount = boardManager.getPartnerFoundCount();
			// A count of 1 picks the singular string, and any other count, including 0, picks the
			// plural one.
			final int stringId = partnerFoundCount == 1 ? R.string.foundWordsSingular : R.string.foundWordsPlural;
			if(!partnerPlayed){
				// Hides the partner's word count when the partner has not reached this round yet.
				findViewById(R.id.tvPartnerWords).setVisibility(View.GONE);
			}else{
				((TextView)findViewById(R.id.tvPartnerWords)).setText(getString(stringId, partnerFoundCount));
			}
			findViewById(R.id.tvMyScore).setVisibility(View.INVISIBLE);
		}
		((UserRemoteImageView)findViewById(R.id.rivMyImage)).loadUserImage(getOwnUser());
		((RankView)findViewById(R.id.myRankView)).setRank(getOwnUser().getLevel());
		((TextView)findViewById(R.id.tvMyName)).setText(getOwnUser().getName());
		final int myFoundCount = boardManager.getFoundCount();
		final int myStringId = myFoundCount == 1 ? R.string.foundWordsSingular : R.string.foundWordsPlural;
		((TextView)findViewById(R.id.tvMyWords)).setText(getString(myStringId, myFoundCount));
	}

	private void findViews() {
		resultBoardView = (GameResultBoardView) findViewById(R.id.resultBoardView);
		resultScrollView = (GameResultScrollView) findViewById(R.id.resultScrollView);
		tvWord = (TextView) findViewById(R.id.tvWord);
		tvWordPoints = (TextView) findViewById(R.id.tvWordPoints);
		tvLengthPoints = (TextView) findViewById(R.id.tvLengthPoints);
		tvBonusPoints = (TextView) findViewById(R.id.tvBonusPoints);
		tvTotalPoints = (TextView) findViewById(R.id.tvTotalPoints);
		tvToggleMy = (TextView) findViewById(R.id.tvToggleMyResult);
		tvToggleAll = (TextView) findViewById(R.id.tvToggleAllResult);
	}

	/**
	 * Rebuilds the scroll list for one tab and shows the first entry's details, or zeros when the
	 * list is empty.
	 */
	private void addResultToLayout(boolean onlyFound) {
		resultScrollView.clear();
		View[] views = getViewsForResult(onlyFound);
		for (int i = 0; i < views.length; i++) {
			resultScrollView.addView(views[i]);
		}
		if (!resultScrollView.isEmpty()) {
			onSrolledToItemPosition(0);
		} else {
			tvWord.setText("");
			tvBonusPoints.setText("0");
			tvLengthPoints.setText("0");
			tvWordPoints.setText("0");
			tvTotalPoints.setText("0");
		}
		// Posted so the reset to the top runs from the message queue after the views added above,
		// not before.
		resultScrollView.post(new Runnable() {
			@Override
			public void run() {
				resultScrollView.scrollTo(0, 0);
			}
		});
	}

	/**
	 * Builds the entry views for a tab on the first call only, indexed like getResults(). In found
	 * mode, words found by neither player get no view.
	 */
	private View[] getViewsForResult(boolean onlyFound) {
		if ((onlyFound && myResultViews == null) || (!onlyFound && allResultViews == null)) {
			final View[] views = new View[getResults().size()];
			final LayoutInflater inflater = LayoutInflater.from(this);
			for (int i = 0; i < getResults().size(); i++) {
				final WordResult result = getResults().get(i);
				if (!onlyFound || result.isFoundByMe() || result.isFoundByPartner()) {
					final View entryView = inflater.inflate(R.layout.activity_gameresult_entry, null);
					layoutEntry(entryView, result);
					views[i] = entryView;
				}
			}
			if (onlyFound) {
				myResultViews = views;
			} else {
				allResultViews = views;
			}
		}
		return onlyFound ? myResultViews : allResultViews;
	}

	private List<WordResult> getResults() {
		// The chosen list follows the current tab, so it must be called after modeShowMyResults is
		// updated.
		return modeShowMyResults ? boardManager.getFoundWords() : boardManager.getAllWords();
	}
	
	@Override
	protected boolean isBackButtonEnabled() {
		return false;
	}

	/**
	 * Fills one list row. The partner column stays blank in single-player or when the partner
	 * scored 0. The own column stays blank for words the user did not find.
	 */
	private void layoutEntry(View entry, WordResult result) {
		final TextView tvMyPoints = (TextView) entry.findViewById(R.id.tvMyPoints);
		final TextView tvHisPoints = (TextView) entry.findViewById(R.id.tvHisPoints);
		final TextView tvWord = (TextView) entry.findViewById(R.id.tvWord);
		if (!isSinglePlayer && result.getPartnerTotalScore() > 0) {
			tvHisPoints.setText(String.valueOf(result.getPartnerTotalScore()));
		} else {
			tvHisPoints.setText(""); 
		}
		if (result.isFoundByMe()) {
			tvMyPoints.setText(String.valueOf(result.getFoundScore().getTotal()));
		} else {
			tvMyPoints.setText(""); 
		}
		tvWord.setText(result.getWord());
	}

	@Override
	public void onSrolledToItemPosition(int itemPosition) {
		// The scroll position is used directly as an index into the current tab's list.
		WordResult wordResult = getResults().get(itemPosition);
		resultBoardView.showPath(wordResult.getPath());
		tvWord.setText(wordResult.getWord());
		int letterPoints, lengthPoints, bonusPoints, totalPoints;
		// Found words show the points actually scored. Other words show their best possible score.
		if (wordResult.isFoundByMe()) {
			letterPoints = wordResult.getFoundScore().getLetterPoints();
			lengthPoints = wordResult.getFoundScore().getLengthPoints();
			bonusPoints = wordResult.getFoundScore().getBonusPoints();
			totalPoints = wordResult.getFoundScore().getTotal();
		} else {
			letterPoints = wordResult.getBestScore().getLetterPoints();
			lengthPoints = wordResult.getBestScore().getLengthPoints();
			bonusPoints = wordResult.getBestScore().getBonusPoints();
			totalPoints = wordResult.getBestScore().getTotal();
		}
		tvWordPoints.setText(String.valueOf(letterPoints));
		tvLengthPoints.setText(String.valueOf(lengthPoints));
		tvBonusPoints.setText(String.valueOf(bonusPoints));
		tvTotalPoints.setText(String.valueOf(totalPoints));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tvToggleAllResult) {
			// The all-words tab needs the showallwords feature. Without it, the user is asked to
			// buy premium instead of switching.
			if (getOwnUser().getFeature().isShowallwords()) {
				if (modeShowMyResults) {
					getSoundEffects().click();
					toggleTabs();
				}
			} else {
				askForPremium();
			}
		} else if (v.getId() == R.id.tvToggleMyResult) { 
			if (!modeShowMyResults) {
				getSoundEffects().click();
				toggleTabs();
			}
		} else if (v.getId() == R.id.btnDone) {
			getSoundEffects().click();
			doneClicked();
		}
	}

	@Override
	protected int getAskForPremiumMessageStringId() {
		return R.string.premiumRequiredForAllWords;
	}

	@Override
	protected void onPremiumCanceled() {
		// nothing
	}

	/**
	 * toggleTabs flips the mode. Because the found-words tab is the only one reachable without the
	 * feature, this switches to all words.
	 */
	@Override
	protected void onPremiumBought() {
		toggleTabs();
	}

	private void doneClicked() {
		// Cleared before leaving, so the finished board is not reused by the next screen.
		BoardManagerSingleton.clear();
		if (isSinglePlayer) {
			gotoMainActivity();
		} else {
			gotoMatchActivity();
		}
	}

	/**
	 * Flips the tab, swaps the active and inactive styles of both tab labels, and rebuilds the
	 * list for the new mode.
	 */
	private void toggleTabs() {
		modeShowMyResults = !modeShowMyResults;
		tvToggleMy.setBackgroundResource(
				modeShowMyResults ? R.drawable.bg_gameresult_tab : R.drawable.bg_gameresult_tab_inactive);
		tvToggleMy.setTextColor(getResources().getColor(
				modeShowMyResults ? R.color.creamWhite : R.color.lightGrey));
		tvToggleAll.setBackgroundResource(
				modeShowMyResults ? R.drawable.bg_gameresult_tab_inactive : R.drawable.bg_gameresult_tab);
		tvToggleAll.setTextColor(getResources().getColor(
				modeShowMyResults ? R.color.lightGrey : R.color.creamWhite));
		addResultToLayout(modeShowMyResults);
	}

}
