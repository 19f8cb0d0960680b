/*
 * Drives the app's game screens under Robolectric against a server started once for the class,
 * following each flow from GameList or the Match screen through the board, times-up, result,
 * match-result and rank-change screens. Helpers first build state on the server: rankingGame pairs
 * the signed-in user with a partner and records gameId, words reads a round's board paths from the
 * partner's game list, and save and finish post round solutions. The tests then open activities
 * the way the app does, by taking each started intent and building its target, and wait on the
 * main looper or TestSupport.await until asynchronous server answers arrive. The fields me,
 * partner and gameId carry this state from one helper to the next within a test.
 */
package com.seltarex.lettersforfriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.SoundPool;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.facebook.Session;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.seltarex.cps.internal.CpsActivity;
import com.seltarex.lettersforfriends.activity.GameBoardActivity;
import com.seltarex.lettersforfriends.activity.GameList;
import com.seltarex.lettersforfriends.activity.GameResultActivity;
import com.seltarex.lettersforfriends.activity.MatchActivity;
import com.seltarex.lettersforfriends.activity.MatchResultActivity;
import com.seltarex.lettersforfriends.activity.PremiumActivity;
import com.seltarex.lettersforfriends.activity.RankChangeActivity;
import com.seltarex.lettersforfriends.activity.TimesUpActivity;
import com.seltarex.lettersforfriends.api.entity.Board;
import com.seltarex.lettersforfriends.api.entity.Game;
import com.seltarex.lettersforfriends.api.entity.OwnUser;
import com.seltarex.lettersforfriends.application.LettersForFriends;
import com.seltarex.lettersforfriends.dialog.PremiumDialog;
import com.seltarex.lettersforfriends.model.BoardManagerSingleton;
import com.seltarex.lettersforfriends.model.BoardPath;
import com.seltarex.lettersforfriends.model.CurrentGameSingleton;
import com.seltarex.lettersforfriends.model.WordResult;
import com.seltarex.lettersforfriends.model.WordScore;
import com.seltarex.lettersforfriends.multimedia.SoundEffects;
import com.seltarex.lettersforfriends.widget.CountDownView;
import com.seltarex.lettersforfriends.widget.InspirationButton;
import com.seltarex.lettersforfriends.widget.TileView;
import com.seltarex.lettersforfriends.widget.WowTextView;
import com.seltarex.multimedia.SoundPlayer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A round played from the Match screen against the stand-in server, its results, singleplayer, the end of a game. */
@RunWith(RobolectricTestRunner.class)
public class PlayJobsTest {

    /**
     * Runs once before any test, so that every TestSupport.call in the class reaches a running
     * server.
     */
    @BeforeClass
    public static void server() {
        TestSupport.server();
    }

    /**
     * The Robolectric application; the tests read and set its own user, its preferences and its
     * sound effects.
     */
    private final LettersForFriends app = (LettersForFriends) RuntimeEnvironment.getApplication();
    /**
     * The result of TestSupport.signIn; only its third element is used, as the sid of the
     * signed-in user in server calls. It stays null until rankingGame or singleplayer signs in.
     */
    private String[] me;
    /**
     * The sid of the registered opponent, reused for every game rankingGame creates in the same
     * test.
     */
    private String partner;
    /**
     * The game that words, save, finish and openMatch all look up; finishedGame reassigns it to
     * switch between the won and the lost game.
     */
    private long gameId;

    /** Pairs the signed-in user (a fresh one at first) with a fresh partner in a random, ranking game. */
    private void rankingGame() {
        // Signing in and registering only on the first call keeps one user pair across the four
        // games of finishedGame, so that level, stars and coins build up over them.
        if (me == null) {
            me = TestSupport.signIn(app);
            app.getPreferences().setTutorialSeen(true);
            partner = TestSupport.register()[2];
        }
        // A response containing a game means the partner was matched at once; only a response
        // without one leaves the partner queued, and only then is the user's own request paired
        // with the partner.
        while (TestSupport.call("/game/createrandomgame", "sid", partner).has("game")) {
            // paired with a player another test left waiting: ask again until the partner waits
        }
        // The user's request is expected to meet the waiting partner, so its response must contain
        // a game, whose id becomes gameId.
        gameId = TestSupport.call("/game/createrandomgame", "sid", me[2]).getAsJsonObject("game").get("id").getAsLong();
    }

    /** One path for each word of the round's board on the server. */
    private List<String> words(int round) {
        // The game is found through the partner's list of open games; if none has gameId, the
        // method throws an AssertionError.
        for (JsonElement g : TestSupport.call("/game/list", "sid", partner).getAsJsonArray("openGames")) {
            if (g.getAsJsonObject().get("id").getAsLong() == gameId) {
                // The round argument indexes the game's rounds array, so it must lie within it;
                // finish uses 0 to 2.
                JsonObject board = g.getAsJsonObject().getAsJsonArray("rounds").get(round).getAsJsonObject()
                        .getAsJsonObject("board");
                Map<String, String> words = new LinkedHashMap<>();
                // Each wordlist key is a comma-separated list of tile indices, and the word is
                // rebuilt by taking the letter at each index. For example, with letters beginning
                // "ABCD", the path "0,2,1" gives "ACB".
                for (String path : board.getAsJsonObject("wordlist").keySet()) {
                    StringBuilder word = new StringBuilder();
                    for (String tile : path.split(",")) {
                        word.append(board.get("letters").getAsString().charAt(Integer.parseInt(tile)));
                    }
                    // putIfAbsent keeps only the first path found for a word, so two paths
                    // spelling the same word yield one entry; the LinkedHashMap keeps the
                    // wordlist's key order in the returned list.
                    words.putIfAbsent(word.toString(), path);
                }
                return new ArrayList<>(words.values());
            }
        }
        throw new AssertionError("no game " + gameId);
    }

    /**
     * Submits one round for a sid, sending each path as a repeated solutionPaths[] parameter; an
     * empty list submits the round with no words, and the answer must contain the game.
     */
    private void save(String sid, int round, List<String> paths) {
        List<String> args = new ArrayList<>(List.of("sid", sid, "gameId", "" + gameId, "roundIndex", "" + round));
        paths.forEach(p -> args.addAll(List.of("solutionPaths[]", p)));
        assertTrue(TestSupport.call("/game/saveround", args.toArray(new String[0])).has("game"));
    }

    /** Plays the three rounds on the server, the partner first; the one who finds a word a round wins. */
    private void finish(boolean win) {
        // A win has the partner submit nothing and the user the first word in every round; a loss
        // swaps the two lists.
        for (int round = 0; round < 3; round++) {
            List<String> words = words(round);
            save(partner, round, win ? List.of() : words.subList(0, 1));
            save(me[2], round, win ? words.subList(0, 1) : List.of());
        }
    }

    /**
     * Consumes the intent most recently started by from, loads its target class by name and
     * builds, creates and resumes that activity with the same intent, so its extras reach it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
                .setup().get();
    }

    /**
     * Only compares the class name of the started intent, without creating the activity; like
     * next, it consumes that intent.
     */
    private static void assertNext(Class<?> expected, Activity from) {
        assertEquals(expected.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Advances the paused main looper's clock by millis, running the tasks and animation frames
     * due within that time.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** GameList as after login: taps the game's row. */
    private MatchActivity openMatch() throws Exception {
        // The user object held before the list opens; the wait below ends only once the app holds
        // a different object, that is, once the list's own load has replaced it.
        OwnUser before = app.getOwnUser();
        GameList list = Robolectric.buildActivity(GameList.class).setup().get();
        ListView games = list.findViewById(R.id.listView);
        // A one-element array, so the lambda can write the row it finds back for the click below.
        int[] row = {0};
        // The list shows its cached games at once; a match opened before the list's own load has
        // answered would have its user overwritten by that older answer.
        TestSupport.await(() -> {
            if (app.getOwnUser() == before) {
                return false;
            }
            // Scans from the bottom up and returns false until a Game row with gameId is present,
            // so the wait keeps polling while the list refreshes.
            for (row[0] = games.getCount() - 1; row[0] >= 0; row[0]--) {
                if (games.getItemAtPosition(row[0]) instanceof Game g && g.getId() == gameId) {
                    return true;
                }
            }
            return false;
        });
        games.performItemClick(null, row[0], row[0]);
        return next(list);
    }

    /** Match → Play: the board, once the server started the round. */
    private GameBoardActivity startBoard() throws Exception {
        MatchActivity match = openMatch();
        // Play on the Match screen starts the board activity that next then builds.
        match.findViewById(R.id.btnNext).performClick();
        GameBoardActivity board = next(match);
        TestSupport.await(() -> board.findViewById(R.id.boardView).getVisibility() == View.VISIBLE);
        // Runs the tasks posted during the 100 ms after the board shows, before any touch is sent
        // to it.
        idle(100);
        return board;
    }

    /** Moves a finger from tile centre to tile centre along the path and lifts it. */
    private static void swipe(Activity board, String path) {
        ViewGroup view = board.findViewById(R.id.boardView);
        String[] tiles = path.split(",");
        // The loop runs one step past the last tile: step 0 sends ACTION_DOWN, the middle steps
        // send ACTION_MOVE, and the step equal to the length sends ACTION_UP on the last tile
        // again. For "0,1" this gives DOWN on tile 0, MOVE on tile 1 and UP on tile 1.
        for (int i = 0; i <= tiles.length; i++) {
            // Math.min clamps the index for the extra step; the centre comes from the child's
            // bounds inside the board view, which are the coordinates that view receives.
            View tile = view.getChildAt(Integer.parseInt(tiles[Math.min(i, tiles.length - 1)]));
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : i == tiles.length
                    ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, tile.getLeft() + tile.getWidth() / 2f,
                    tile.getTop() + tile.getHeight() / 2f, 0));
        }
    }

    /** Waits for the board to slide out (ended by time or Done) and opens the screen that follows. */
    private static <T extends Activity> T slideOut(Activity board) throws Exception {
        // Child 15 is the last of the 16 tiles; once its animation is set, the slide-out has
        // begun.
        View lastTile = ((ViewGroup) board.findViewById(R.id.boardView)).getChildAt(15);
        TestSupport.await(() -> lastTile.getAnimation() != null);
        // 2000 ms lets the slide-out run to its end and the following activity start before next
        // reads the intent.
        idle(2000);
        return next(board);
    }

    /**
     * Moves the countdown's end to now plus inMillis; with 0, the round ends at the next tick.
     */
    private static void endTime(Activity board, long inMillis) {
        ((CountDownView) board.findViewById(R.id.countDownView)).setEndTimestamp(System.currentTimeMillis() + inMillis);
    }

    /**
     * Reads the private player field of SoundEffects and that player's private soundPool by
     * reflection, then asks Robolectric's SoundPool shadow whether the raw resource was played; a
     * missing field surfaces as an AssertionError.
     */
    private boolean soundPlayed(int raw) {
        try {
            Field player = SoundEffects.class.getDeclaredField("player"), pool = SoundPlayer.class.getDeclaredField("soundPool");
            player.setAccessible(true);
            pool.setAccessible(true);
            return shadowOf((SoundPool) pool.get(player.get(app.getSoundEffects()))).wasResourcePlayed(raw);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The colour of the current-word label, which the board sets from the outcome of each swipe.
     */
    private static int wordColor(Activity board) {
        return ((TextView) board.findViewById(R.id.tvWord)).getCurrentTextColor();
    }

    /** The round's board; a word found, repeated, wrong; hints while coins last; countdown and its warning; time up. */
    @Test
    public void playRound() throws Exception {
        rankingGame();
        GameBoardActivity board = startBoard();
        ViewGroup view = board.findViewById(R.id.boardView);
        BoardManagerSingleton manager = BoardManagerSingleton.getSharedInstance();
        Board b = manager.getBoard();
        List<String> words = words(0);
        // Every path the server lists must also be in the board the app loaded.
        assertTrue(b.getWordlist().keySet().containsAll(words));
        // Each of the 16 tiles shows the letter at its own index, and a tile with a bonus has
        // three child views where the others have two.
        for (int i = 0; i < 16; i++) {
            assertEquals(b.getLetters().charAt(i), ((TileView) view.getChildAt(i)).getCharacter());
            assertEquals(b.getBoni().containsKey((byte) i) ? 3 : 2, ((ViewGroup) view.getChildAt(i)).getChildCount());
        }

        int score = b.getScoreByPath(words.get(0)).getTotal();
        // Uses tile 15 when the word starts at tile 0 and tile 0 otherwise, so the cancelled touch
        // is on a tile other than the word's first; the word swiped next must still score on its
        // own.
        View other = view.getChildAt(words.get(0).startsWith("0,") ? 15 : 0); // a swipe the system cancels
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_CANCEL}) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, other.getLeft() + other.getWidth() / 2f,
                    other.getTop() + other.getHeight() / 2f, 0));
        }
        swipe(board, words.get(0));
        // A first find shows the score with a plus sign, adds it to the headline, turns the word
        // orange and starts the wow and coin animations.
        assertEquals("+" + score, text(board, R.id.tvScore));
        assertEquals(board.getString(R.string.boardPointsHeadline, score), text(board, R.id.tvTotalScore));
        assertEquals(board.getColor(R.color.orange), wordColor(board));
        assertNotNull(board.findViewById(R.id.wowView).getAnimation());
        assertNotNull(board.findViewById(R.id.viewSingleCoin).getAnimation());
        // The same path again turns the word creamWhite; the totals checked below show it added
        // nothing.
        swipe(board, words.get(0));
        assertEquals(board.getColor(R.color.creamWhite), wordColor(board));
        // The test relies on tiles 0 and 1 not spelling a listed word, so this swipe turns the
        // word red and animates it.
        swipe(board, "0,1");
        assertEquals(board.getColor(R.color.red), wordColor(board));
        assertNotNull(board.findViewById(R.id.tvWord).getAnimation());
        assertEquals(score, manager.getTotalScore());
        assertEquals(1, manager.getFoundCount());

        InspirationButton inspiration = board.findViewById(R.id.btnInspiration);
        List<BoardPath> hints = manager.getUsedInspirations();
        // A click that adds an inspiration must show that word on the button, and it is then
        // swiped so it counts as found; the loop ends once the button hides.
        while (inspiration.getVisibility() == View.VISIBLE) {
            int count = hints.size();
            inspiration.performClick();
            if (hints.size() > count) {
                assertEquals(" " + manager.getWordByPath(hints.get(count)), ((TextView) inspiration.getChildAt(0)).getText().toString());
                swipe(board, hints.get(count).getString());
            }
        }
        // The assertion expects the user to start with 50 coins and pay 10 for each hint taken.
        assertEquals(50 - 10 * hints.size(), app.getOwnUser().getCoins());
        // The button hides either because the coins fell below the price of one hint or because no
        // hint is left to give.
        assertTrue(app.getOwnUser().getCoins() < 10 || manager.getInspiration() == null);

        TextView countDown = board.findViewById(R.id.countDownView);
        // Waits for a starting time of one or two minutes, then for the text to change, which
        // shows the countdown ticks.
        TestSupport.await(() -> countDown.getText().toString().matches(" 0[12]:\\d\\d"));
        String shown = countDown.getText().toString();
        TestSupport.await(() -> !countDown.getText().toString().equals(shown));
        // Thirty days is 720 hours, so the display switches to hours, minutes and seconds, and the
        // pattern allows a few hours either side.
        endTime(board, 30L * 24 * 3600 * 1000);
        TestSupport.await(() -> countDown.getText().toString().matches(" 7[12]\\d:\\d\\d:\\d\\d"));
        endTime(board, 15500); // the next tick shows 14 seconds left
        // The warning sound is played by the tick that reaches the last seconds.
        TestSupport.await(() -> soundPlayed(R.raw.countdown1));
        // Ending the time now leads to TimesUpActivity and the final countdown sound.
        endTime(board, 0);
        assertEquals(TimesUpActivity.class, slideOut(board).getClass());
        assertTrue(soundPlayed(R.raw.countdown4));
    }

    /** The round saved with its found and hint paths; the server's game, score and coins; Next via the CPS interstitial. */
    @Test
    public void timesUp() throws Exception {
        rankingGame();
        GameBoardActivity board = startBoard();
        BoardManagerSingleton manager = BoardManagerSingleton.getSharedInstance();
        // Takes one hint and swipes it, so the only word the round saves is the hint's path.
        board.findViewById(R.id.btnInspiration).performClick();
        String hint = manager.getUsedInspirations().get(0).getString();
        swipe(board, hint);
        endTime(board, 0);
        Activity timesUp = slideOut(board);
        // The results are read only after the switcher shows its second child.
        TestSupport.await(() -> ((ViewSwitcher) timesUp.findViewById(R.id.viewNextSwitcher)).getDisplayedChild() == 1);
        // One word found out of the board's total count.
        assertEquals(timesUp.getString(R.string.wordsFoundNew, 1, manager.getTotalCount()), text(timesUp, R.id.tvWordsFound));
        assertEquals("" + manager.getTotalScore(), text(timesUp, R.id.tvPointsEarned));
        // One coin earned for the one word found.
        assertEquals(timesUp.getString(R.string.coinsEarned, 1), text(timesUp, R.id.tvCoinsEarned));
        Game game = CurrentGameSingleton.getInstance().getGame();
        // The saved round holds the hint's path as the user's words, and the game's score matches
        // the board's total.
        assertEquals(List.of(hint), game.getRounds()[0].getMyResult().getWords());
        assertEquals(manager.getTotalScore(), game.getScore());
        // The starting 50 coins, plus the 1 earned, minus the 10 paid for the hint.
        assertEquals(50 + 1 - 10, app.getOwnUser().getCoins());

        // Next first starts CpsActivity; even a cancelled result from it still leads on to
        // GameResultActivity.
        timesUp.findViewById(R.id.btnNext).performClick();
        Intent cps = shadowOf(timesUp).getNextStartedActivity();
        assertEquals(CpsActivity.class.getName(), cps.getComponent().getClassName());
        shadowOf(timesUp).receiveResult(cps, Activity.RESULT_CANCELED, null);
        GameResultActivity result = next(timesUp);
        assertEquals(result.getString(R.string.foundWordsSingular, 1), text(result, R.id.tvMyWords));
        // The partner's word count is hidden because the partner has not played this round.
        assertEquals(View.GONE, result.findViewById(R.id.tvPartnerWords).getVisibility());
    }

    /** A played round from Match: path and breakdown while scrolling, partner's count, all words after premium. */
    @Test
    public void roundResult() throws Exception {
        rankingGame();
        List<String> words = words(0);
        // Partner paths 0 and 1 and user paths 1 and 2: each player has two words, path 1 is
        // shared, and three distinct words are found between them.
        save(partner, 0, words.subList(0, 2));
        save(me[2], 0, words.subList(1, 3));
        MatchActivity match = openMatch();
        // Tapping the first round's score bar opens that round's result.
        match.findViewById(R.id.scoreBar1).performClick();
        GameResultActivity result = next(match);
        idle(100);
        BoardManagerSingleton manager = BoardManagerSingleton.getSharedInstance();
        assertEquals(result.getString(R.string.foundWordsPlural, 2), text(result, R.id.tvMyWords));
        assertEquals(result.getString(R.string.foundWordsPlural, 2), text(result, R.id.tvPartnerWords));
        List<WordResult> found = manager.getFoundWords();
        ViewGroup board = result.findViewById(R.id.resultBoardView);
        ViewGroup list = result.findViewById(R.id.resultScrollView);
        ViewGroup entries = (ViewGroup) list.getChildAt(0);
        // The assertion expects six children besides one entry for each word found by either
        // player, three here.
        assertEquals(6 + 3, entries.getChildCount());
        for (int item = 0; item < 2; item++) {
            WordResult word = found.get(item);
            // The breakdown shows the user's own score for a word the user found, and the best
            // score otherwise.
            WordScore score = word.isFoundByMe() ? word.getFoundScore() : word.getBestScore();
            assertEquals(word.getWord(), text(result, R.id.tvWord));
            assertEquals("" + score.getTotal(), text(result, R.id.tvTotalPoints));
            assertEquals("" + score.getBonusPoints(), text(result, R.id.tvBonusPoints));
            List<Byte> path = List.of(word.getPath().asArray());
            for (byte i = 0; i < 16; i++) {
                // A tile is drawn black exactly when it lies on the path after its first position;
                // indexOf gives 0 for the first tile and -1 for tiles off the path.
                assertEquals(path.indexOf(i) > 0, ((TextView) board.getChildAt(i)).getCurrentTextColor() == Color.BLACK);
            }
            int height = entries.getChildAt(0).getHeight();
            // Scrolls down by one entry's height; the idle lets the snap finish, so the next loop
            // pass sees the next word as current.
            list.scrollTo(0, height);
            list.scrollTo(0, height + 1); // a step of one pixel ends the scroll: it snaps to the next word
            idle(100);
        }

        // Showing all words first opens PremiumDialog; OK starts PremiumActivity, and its
        // RESULT_OK makes the list show every word of the board.
        result.findViewById(R.id.tvToggleAllResult).performClick();
        Dialog premium = ShadowDialog.getLatestDialog();
        assertTrue(premium instanceof PremiumDialog && premium.isShowing());
        premium.findViewById(R.id.btnOk).performClick();
        Intent buy = shadowOf(result).getNextStartedActivity();
        assertEquals(PremiumActivity.class.getName(), buy.getComponent().getClassName());
        shadowOf(result).receiveResult(buy, Activity.RESULT_OK, null);
        assertEquals(6 + manager.getTotalCount(), entries.getChildCount());
        result.findViewById(R.id.btnDone).performClick();
        // Done on the round result returns to the Match screen.
        assertNext(MatchActivity.class, result);
    }

    /** Singleplayer from ChooseGameType: locked without the feature (cancel closes it); with it played and ended by Done. */
    @Test
    public void singleplayer() throws Exception {
        me = TestSupport.signIn(app);
        app.getPreferences().setTutorialSeen(true);
        // Runs without premium first, then buys it on the server; each pass waits until the app's
        // user shows the expected premium state.
        for (boolean premium : new boolean[] {false, true}) {
            if (premium) {
                TestSupport.call("/account/purchase", "sid", me[2], "data[0]", "{\"productId\":\"premium\"}", "signature[0]", "");
            }
            GameList list = Robolectric.buildActivity(GameList.class).setup().get();
            TestSupport.await(() -> app.getOwnUser() != null && app.getOwnUser().isHasPremium() == premium);
            list.findViewById(R.id.btnNewGame).performClick();
            ListView types = next(list).findViewById(R.id.lvGameTypes);
            int row = 0;
            // Finds the row whose item's string value is SINGLEPLAYER.
            while (!"SINGLEPLAYER".equals(String.valueOf(types.getItemAtPosition(row)))) {
                row++;
            }
            types.performItemClick(null, row, row);
            // The type list's context is the activity that shows it, which started the board.
            GameBoardActivity board = next((Activity) types.getContext());
            if (!premium) {
                idle(100);
                Dialog dialog = ShadowDialog.getLatestDialog();
                assertTrue(dialog instanceof PremiumDialog && dialog.isShowing());
                // Without the feature, the board loads a fixed letter string from resources behind
                // PremiumDialog, and Cancel finishes the board.
                assertEquals(board.getString(R.string.premiumSinglePlayerBoard), BoardManagerSingleton.getSharedInstance().getBoard().getLetters());
                dialog.findViewById(R.id.btnCancel).performClick();
                assertTrue(board.isFinishing());
                continue;
            }
            TestSupport.await(() -> board.findViewById(R.id.boardView).getVisibility() == View.VISIBLE);
            idle(100);
            // Singleplayer offers no hints, and a find earns no coin, so the coin view stays
            // invisible.
            assertEquals(View.GONE, board.findViewById(R.id.btnInspiration).getVisibility());
            BoardManagerSingleton manager = BoardManagerSingleton.getSharedInstance();
            swipe(board, manager.getBoard().getWordlist().keySet().iterator().next());
            assertEquals(View.INVISIBLE, board.findViewById(R.id.viewSingleCoin).getVisibility());
            // Done ends the round early; the board still slides out into the result screen.
            board.findViewById(R.id.btnDone).performClick();
            GameResultActivity result = slideOut(board);
            assertEquals(result.getString(R.string.foundScore, manager.getTotalScore()), text(result, R.id.tvMyScore));
            assertEquals(result.getString(R.string.foundWordsSingular, 1), text(result, R.id.tvMyWords));
            result.findViewById(R.id.btnDone).performClick();
            assertNext(GameList.class, result);
        }
    }

    /** Closed from Match; a win at four stars (star, share, rank up, rematch); then a loss insured afterwards. */
    @Test
    public void finishedGame() throws Exception {
        long won = 0;
        // Four games with the same partner: the first three are won and the last lost; the first
        // two are closed on the server, while the third (won) and fourth (lost) stay open for the
        // Match screen to evaluate.
        for (int game = 0; game < 4; game++) {
            rankingGame();
            finish(game != 3);
            if (game < 2) {
                TestSupport.call("/game/closegame", "sid", me[2], "gameId", "" + gameId);
            }
            // won keeps the id of the third game.
            won = game == 2 ? gameId : won;
        }
        long lost = gameId;
        gameId = won;
        MatchActivity match = openMatch();
        // An open, fully played game offers the evaluation, whose button enables once the match
        // has loaded.
        assertEquals(match.getString(R.string.watchEvaluation), text(match, R.id.btnNext));
        TestSupport.await(() -> match.findViewById(R.id.btnNext).isEnabled());
        assertEquals(2, app.getOwnUser().getLevel());
        // An open Facebook session is what lets the result screen offer sharing.
        Session.openActiveSession(match, true, null, (session, state, e) -> { }); // connected to Facebook
        match.findViewById(R.id.btnNext).performClick();
        MatchResultActivity result = next(match);
        assertEquals(result.getString(R.string.win), text(result, R.id.tvHeadline));
        assertEquals(View.GONE, result.findViewById(R.id.btnInsure).getVisibility());
        // After 1100 ms of idling, the star bar's fifth star shows the full drawable.
        idle(1100);
        ImageView fifthStar = result.findViewById(R.id.starsBarView).findViewById(5);
        assertEquals(R.drawable.star_full, shadowOf(fifthStar.getDrawable()).getCreatedFromResId());
        // Clearing the log leaves only the share's own Flurry messages to search.
        ShadowLog.clear();
        result.findViewById(R.id.btnShare).performClick();
        assertTrue(ShadowLog.getLogsForTag("FlurryAgent").stream().anyMatch(l -> l.msg.startsWith("didFacebookShare")));
        result.findViewById(R.id.btnNext).performClick();
        RankChangeActivity rank = next(result);
        idle(1000);
        // The rank screen ends on its second child after the rank change animates.
        assertEquals(1, ((ViewSwitcher) rank.findViewById(R.id.viewSwitcher)).getDisplayedChild());
        rank.findViewById(R.id.btnNext).performClick();
        MatchActivity again = next(rank);
        assertEquals(again.getString(R.string.btnRematch), text(again, R.id.btnNext));
        again.findViewById(R.id.btnNext).performClick();
        // Rematch creates a new game on the server and then starts Match; the current game's id
        // must differ from the won one.
        TestSupport.await(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertNotEquals(gameId, CurrentGameSingleton.getInstance().getGame().getId());
        assertNext(MatchActivity.class, again);

        gameId = lost;
        MatchActivity lostMatch = openMatch();
        TestSupport.await(() -> lostMatch.findViewById(R.id.btnNext).isEnabled());
        // The lost game is opened with one star, and insuring it takes the stars back to two.
        assertEquals(1, app.getOwnUser().getStars());
        lostMatch.findViewById(R.id.btnNext).performClick();
        result = next(lostMatch);
        assertEquals(result.getString(R.string.loose), text(result, R.id.tvHeadline));
        assertEquals(View.GONE, result.findViewById(R.id.btnShare).getVisibility());
        result.findViewById(R.id.btnInsure).performClick();
        TestSupport.await(() -> app.getOwnUser().getStars() == 2);
        // The assertion expects 50 + 9 coins before insuring and 50 taken by the insurance.
        assertEquals(50 + 9 - 50, app.getOwnUser().getCoins());
        result.findViewById(R.id.btnNext).performClick();
        assertNext(MatchActivity.class, result);
    }

    /** Board widgets at density 2: the hint label sized in pixels; the wow text inside its outline, measured again for new text. */
    @Test
    public void boardWidgetsSizeTheirText() {
        // xhdpi gives a display density of 2.
        RuntimeEnvironment.setQualifiers("xhdpi");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView label = (TextView) new InspirationButton(activity).getChildAt(0);
        // The hint label's size must equal the dimension resource in pixels.
        assertEquals(activity.getResources().getDimension(R.dimen.inspirationTextSize), label.getTextSize(), 0f);
        WowTextView wow = new WowTextView(activity);
        wow.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        wow.layout(0, 0, wow.getMeasuredWidth(), wow.getMeasuredHeight());
        Canvas canvas = new Canvas();
        wow.draw(canvas);
        // The first text is drawn at an x offset of 7 scaled by the density of 2.
        assertEquals(2 * 7, shadowOf(canvas).getDrawnTextEvent(0).x, 1f);
        wow.setText("Wunderbar");
        // New text has to request a new layout, so that the view is measured again for it.
        assertTrue(wow.isLayoutRequested());
    }

    /** MatchResult's rules: headline, post-loss insurance offer, no share without Facebook, and RankChange only for a level change. */
    @Test
    public void rankChangeRule() {
        // With no Facebook session, sharing is never offered, whatever the case.
        Session.setActiveSession(null);
        // Only two cases change rank: a ranking win at four stars on level 1 and an uninsured
        // ranking loss at one star on level 2; fewer stars, a tie, a non-ranking game, insurance
        // or level 1 leave the rank as it is.
        Object[][] cases = { // stars, level, ranking, my score, partner score, insured, rank changes, headline
            {4, 1, true, 5, 3, false, true, R.string.win}, {3, 1, true, 5, 3, false, false, R.string.win},
            {4, 1, false, 5, 3, false, false, R.string.win}, {4, 1, true, 5, 5, false, false, R.string.tie},
            {1, 2, true, 3, 5, false, true, R.string.loose}, {1, 2, true, 3, 5, true, false, R.string.loose},
            {1, 2, true, 5, 5, false, false, R.string.tie}, {1, 1, true, 3, 5, false, false, R.string.loose},
            {2, 2, true, 3, 5, false, false, R.string.loose}};
        for (Object[] c : cases) {
            // Names without quotes parse because Gson reads a string leniently; insure3 gives the
            // insurance cost.
            OwnUser user = new Gson().fromJson("{stars:" + c[0] + ",level:" + c[1] + ",cost:{insure3:50}}", OwnUser.class);
            app.setOwnUser(user);
            // The same user object serves as the user before closing, so the screen compares the
            // case's stars and level with themselves.
            CurrentGameSingleton.createInstance(new Gson().fromJson("{isRankingGame:" + c[2] + ",score:" + c[3]
                    + ",isInsured:" + c[5] + ",partner:{user:{},score:" + c[4] + "}}", Game.class)).setUserBeforeCloseGame(user);
            MatchResultActivity result = Robolectric.buildActivity(MatchResultActivity.class).setup().get();
            assertEquals(result.getString((Integer) c[7]), text(result, R.id.tvHeadline));
            // Insurance is offered only for a ranking loss above level 1, and the table expects
            // this even when the game is already insured.
            boolean insurable = (Integer) c[1] > 1 && (Boolean) c[2] && c[7].equals(R.string.loose);
            assertEquals(insurable ? View.VISIBLE : View.GONE, result.findViewById(R.id.btnInsure).getVisibility());
            assertEquals(View.GONE, result.findViewById(R.id.btnShare).getVisibility());
            result.findViewById(R.id.btnNext).performClick();
            // Next leads to RankChange when the case's rank-change column is true, and to Match
            // otherwise.
            assertNext((Boolean) c[6] ? RankChangeActivity.class : MatchActivity.class, result);
        }
    }
}
