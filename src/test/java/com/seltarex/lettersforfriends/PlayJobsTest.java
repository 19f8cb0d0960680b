package com.seltarex.lettersforfriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.seltarex.lettersforfriends.activity.GameBoardActivity;
import com.seltarex.lettersforfriends.activity.GameList;
import com.seltarex.lettersforfriends.activity.MatchActivity;
import com.seltarex.lettersforfriends.api.entity.Game;
import com.seltarex.lettersforfriends.application.LettersForFriends;
import com.seltarex.lettersforfriends.model.BoardManagerSingleton;
import com.seltarex.lettersforfriends.widget.BoardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayJobsTest {
    @org.junit.BeforeClass
    public static void server() {
        TestSupport.server();
    }

    private final LettersForFriends app = (LettersForFriends) RuntimeEnvironment.getApplication();

    /** A ranking game of the signed-in user against a fresh partner; returns {partner sid, game id}. */
    private String[] rankingGame(String[] me) {
        String[] partner = TestSupport.register();
        while (TestSupport.call("/game/createrandomgame", "sid", partner[2]).has("game")) {
            // paired with a player left waiting by another test: ask again until waiting
        }
        JsonObject game = TestSupport.call("/game/createrandomgame", "sid", me[2]).getAsJsonObject("game");
        return new String[] {partner[2], game.get("id").getAsString()};
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private MatchActivity openMatch(long gameId) {
        app.getPreferences().setTutorialSeen(true);
        GameList list = Robolectric.buildActivity(GameList.class).setup().get();
        ListView games = list.findViewById(R.id.listView);
        try { TestSupport.await(() -> position(games, gameId) >= 0); } catch (AssertionError e) {
            System.out.println("DBG " + app.getGameRepository().getOpenGames() + app.getGameRepository().getWaitingGames() + app.getOwnUser() + " toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " next " + shadowOf(list).peekNextStartedActivity() + " count " + games.getAdapter().getCount() + " dlg " + (org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() == null ? null : shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
            for (int i = 0; i < games.getAdapter().getCount(); i++) System.out.println("ROW " + games.getItemAtPosition(i));
            throw e; }
        int p = position(games, gameId);
        games.performItemClick(games.getAdapter().getView(p, null, games), p, p);
        return next(list);
    }

    private static int position(ListView games, long gameId) {
        for (int i = 0; i < games.getAdapter().getCount(); i++) {
            Object item = games.getItemAtPosition(i);
            if (item instanceof Game && ((Game) item).getId() == gameId) {
                return i;
            }
        }
        return -1;
    }

    private static void swipe(BoardView board, String path) {
        long t = SystemClock.uptimeMillis();
        String[] tiles = path.split(",");
        for (int i = 0; i <= tiles.length; i++) {
            View tile = board.getChildAt(Integer.parseInt(tiles[Math.min(i, tiles.length - 1)]));
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == tiles.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t, action, tile.getLeft() + tile.getWidth() / 2f,
                    tile.getTop() + tile.getHeight() / 2f, 0);
            board.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    @Test
    public void explore() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        String[] me = TestSupport.signIn(app);
        String[] game = rankingGame(me);
        MatchActivity match = openMatch(Long.parseLong(game[1]));
        match.findViewById(R.id.btnNext).performClick();
        GameBoardActivity board = next(match);
        BoardView boardView = board.findViewById(R.id.boardView);
        TestSupport.await(() -> boardView.getVisibility() == View.VISIBLE);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        BoardManagerSingleton bm = BoardManagerSingleton.getSharedInstance();
        System.out.println("LETTERS " + bm.getBoard().getLetters() + " " + bm.getBoard().getWordlist().size());
        System.out.println("TILE0 " + boardView.getChildAt(0).getLeft() + " " + boardView.getChildAt(0).getWidth());
        String path = bm.getBoard().getWordlist().keySet().iterator().next();
        swipe(boardView, path);
        System.out.println("WORD " + ((TextView) board.findViewById(R.id.tvWord)).getText() + " "
                + ((TextView) board.findViewById(R.id.tvTotalScore)).getText() + " " + bm.getTotalScore());
        System.out.println("COIN " + board.findViewById(R.id.viewSingleCoin).getAnimation() + " score " + ((TextView) board.findViewById(R.id.tvScore)).getText());
        swipe(boardView, path);
        System.out.println("REPEAT " + ((TextView) board.findViewById(R.id.tvWord)).getCurrentTextColor() + " " + bm.getTotalScore());
        board.findViewById(R.id.btnInspiration).performClick();
        System.out.println("INSP " + app.getOwnUser().getCoins() + " " + bm.getUsedInspirations());
        ((com.seltarex.lettersforfriends.widget.CountDownView) board.findViewById(R.id.countDownView)).setEndTimestamp(System.currentTimeMillis());
        TestSupport.await(() -> boardView.getChildAt(15).getAnimation() != null);
        System.out.println("ZERO " + ((TextView) board.findViewById(R.id.countDownView)).getText());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        System.out.println("NEXT " + shadowOf(board).peekNextStartedActivity());
        Activity timesUp = next(board);
        TestSupport.await(() -> ((android.widget.ViewSwitcher) timesUp.findViewById(R.id.viewNextSwitcher)).getDisplayedChild() == 1);
        System.out.println("TU " + ((TextView) timesUp.findViewById(R.id.tvWordsFound)).getText() + " " + ((TextView) timesUp.findViewById(R.id.tvPointsEarned)).getText() + " " + ((TextView) timesUp.findViewById(R.id.tvCoinsEarned)).getText() + " coins " + app.getOwnUser().getCoins());
        timesUp.findViewById(R.id.btnNext).performClick();
        System.out.println("NEXT " + shadowOf(timesUp).peekNextStartedActivity());
        Intent cps = shadowOf(timesUp).getNextStartedActivity();
        shadowOf(timesUp).receiveResult(cps, Activity.RESULT_CANCELED, null);
        Activity result = next(timesUp);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("RES " + ((TextView) result.findViewById(R.id.tvWord)).getText() + " " + ((TextView) result.findViewById(R.id.tvTotalPoints)).getText() + " " + ((TextView) result.findViewById(R.id.tvMyWords)).getText());
        result.findViewById(R.id.btnDone).performClick();
        System.out.println("NEXT " + shadowOf(result).peekNextStartedActivity());
        System.out.println("PARTNER " + TestSupport.call("/game/list", "sid", game[0]).getAsJsonArray("openGames").get(0).getAsJsonObject().getAsJsonArray("rounds").get(0).getAsJsonObject().get("partnerResult"));
    }
}
