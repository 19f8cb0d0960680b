/*
 * Tests the game list and the screens it starts, namely the tutorial, ChooseGameType with its
 * pickers and MatchActivity, against the stub server. Static helpers arrange server state directly
 * through API calls (email and ranking games, played rounds, chat messages, aborts) and read the
 * list's adapter back as plain values, so that a test can compare whole row orders. The list only
 * sees server changes when it loads, reloads or polls, so each test sets up the server before
 * opening or reloading the list. The helpers are static, so other tests in the package can use
 * them too.
 */
package com.seltarex.lettersforfriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.seltarex.lettersforfriends.activity.ChatActivity;
import com.seltarex.lettersforfriends.activity.ChooseGameType;
import com.seltarex.lettersforfriends.activity.FriendsActivity;
import com.seltarex.lettersforfriends.activity.GameBoardActivity;
import com.seltarex.lettersforfriends.activity.GameList;
import com.seltarex.lettersforfriends.activity.GameResultActivity;
import com.seltarex.lettersforfriends.activity.MatchActivity;
import com.seltarex.lettersforfriends.activity.MatchResultActivity;
import com.seltarex.lettersforfriends.activity.PremiumActivity;
import com.seltarex.lettersforfriends.activity.RankingActivity;
import com.seltarex.lettersforfriends.activity.RematchListActivity;
import com.seltarex.lettersforfriends.activity.Settings;
import com.seltarex.lettersforfriends.activity.ShopActivity;
import com.seltarex.lettersforfriends.activity.TutorialActivity;
import com.seltarex.lettersforfriends.api.entity.Game;
import com.seltarex.lettersforfriends.api.entity.User;
import com.seltarex.lettersforfriends.application.LettersForFriends;
import com.seltarex.lettersforfriends.model.BoardManagerSingleton;
import com.seltarex.lettersforfriends.model.CurrentGameSingleton;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Game list, tutorial, new games, match screen, insure, give up and cancel. */
@RunWith(RobolectricTestRunner.class)
public class GameListJobsTest {

    private final LettersForFriends app = (LettersForFriends) RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        TestSupport.server();
    }

    /**
     * Formats a string resource with the given arguments, in the same form the screens use.
     */
    String s(int id, Object... args) {
        return app.getString(id, args);
    }

    static String name(String[] user) {
        return user[0].replaceAll("@.*", "");
    }

    /** A game the partner starts with the player by email. */
    static long emailGame(String partnerSid, String email) {
        // Returns the id of the game the server created.
        return TestSupport.call("/game/createemailgame", "sid", partnerSid, "email", email).getAsJsonObject("game")
                .get("id").getAsLong();
    }

    /** A ranking game of the two: the first waits alone, the second is paired with him. */
    static long rankingGame(String firstSid, String secondSid) {
        // The queue is drained first so that the first account waits alone and the second is
        // paired with it rather than with a leftover account.
        drainRandomQueue();
        TestSupport.call("/game/createrandomgame", "sid", firstSid);
        return TestSupport.call("/game/createrandomgame", "sid", secondSid).getAsJsonObject("game").get("id")
                .getAsLong();
    }

    /** Pairs off anybody waiting for a random game, so that the next request waits. */
    static void drainRandomQueue() {
        // Each fresh account either pairs with a waiting one, and the answer then holds a game, or
        // waits itself, which ends the loop. The extra account after the loop pairs with that last
        // waiter. Example: with X waiting, A pairs with X, B then waits, and C pairs with B, which
        // leaves the queue empty.
        while (TestSupport.call("/game/createrandomgame", "sid", TestSupport.register()[2]).has("game")) {
        }
        TestSupport.call("/game/createrandomgame", "sid", TestSupport.register()[2]);
    }

    /** Plays the round with these keys and values added to the save (found or inspiration paths). */
    static void play(String sid, long game, int round, String... more) {
        // startround must come before saveround; the extra keys go only into the save.
        List<String> args = new ArrayList<>(List.of("sid", sid, "gameId", "" + game, "roundIndex", "" + round));
        TestSupport.call("/game/startround", args.toArray(new String[0]));
        args.addAll(List.of(more));
        TestSupport.call("/game/saveround", args.toArray(new String[0]));
    }

    static void message(String fromSid, String toSid) {
        // The recipient's user id is read from that user's own game list.
        String to = TestSupport.call("/game/list", "sid", toSid).getAsJsonObject("user").get("id").getAsString();
        TestSupport.call("/chat/addmessage", "sid", fromSid, "partnerId", to, "text", "Hallo");
    }

    /** The player's view of a game on the server. */
    static JsonObject game(String sid, long id) {
        JsonObject list = TestSupport.call("/game/list", "sid", sid);
        // Closed games are appended to the parsed open games, so one loop searches both; the
        // server's data is not changed.
        list.getAsJsonArray("openGames").addAll(list.getAsJsonArray("closedGames"));
        for (JsonElement game : list.getAsJsonArray("openGames")) {
            if (game.getAsJsonObject().get("id").getAsLong() == id) {
                return game.getAsJsonObject();
            }
        }
        // Null when the id is in neither section.
        return null;
    }

    ActivityController<GameList> gameList() {
        // The tutorial flag is set so that the first load does not start the tutorial.
        app.getPreferences().setTutorialSeen(true);
        ActivityController<GameList> list = Robolectric.buildActivity(GameList.class).setup();
        TestSupport.await(() -> app.getOwnUser() != null);
        // Clears the starts made while loading, so tests see only the screens they trigger
        // themselves.
        shadowOf(list.get()).clearNextStartedActivities();
        return list;
    }

    /** The rows of a list: game ids, user names, else the class name of the row's view. */
    static List<Object> rows(Activity activity) {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.listView)).getAdapter();
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // A game row becomes its id as a Long, a user row its name, and any other row the
            // simple class name of the item, such as "Button" or "CpsBarView".
            rows.add(item instanceof Game ? (Object) ((Game) item).getId()
                    : item instanceof User ? ((User) item).getName() : item.getClass().getSimpleName());
        }
        return rows;
    }

    /** The view of a row given by position (Integer) or game id (Long). */
    static View row(Activity list, Object row) {
        ListView view = list.findViewById(R.id.listView);
        // An Integer is used as a position, while a Long is looked up as a game id in rows; the
        // view is built fresh from the adapter, not taken from the screen.
        return view.getAdapter().getView(row instanceof Integer ? (Integer) row : rows(list).indexOf(row), null, view);
    }

    static void clickRow(Activity activity, Object row) {
        ((ListView) activity.findViewById(R.id.listView)).performItemClick(null, rows(activity).indexOf(row), 0);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String status(Activity list, long id) {
        return text(row(list, id), R.id.tvStatus);
    }

    /** Taps the refresh icon of the open games and waits for the load. */
    static void reload(Activity list) {
        // Row 1 is the label above the open games, and its icon reloads the list; the icon's
        // animation is cleared when the load is done.
        View refresh = row(list, 1).findViewById(R.id.ivButtonIcon);
        refresh.performClick();
        TestSupport.await(() -> refresh.getAnimation() == null);
    }

    static Class<?> next(Activity activity) throws ClassNotFoundException {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Consumes the next started intent and resolves its class, or returns null when nothing
        // was started.
        return intent == null ? null : Class.forName(intent.getComponent().getClassName());
    }

    static Class<?> awaitNext(Activity activity) throws ClassNotFoundException {
        // Peeking does not consume the intent, so next still returns it.
        TestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return next(activity);
    }

    static Class<?> tap(Activity activity, int id) throws ClassNotFoundException {
        activity.findViewById(id).performClick();
        return next(activity);
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String dialogText() {
        // The message of the latest dialog, or "null" as a string while it has none.
        return String.valueOf(shadowOf(dialog()).getMessage());
    }

    static void clickDialog(int button) {
        dialog().getButton(button).performClick();
        // Idles after the click so that whatever the button posts has run before the test reads
        // the next dialog or screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void choose(ChooseGameType choose, int type) {
        ((ListView) choose.findViewById(R.id.lvGameTypes)).performItemClick(null, type, type);
    }

    static void awaitMatchWith(Activity activity, String[] partner) throws Exception {
        assertEquals(MatchActivity.class, awaitNext(activity));
        // The started match reads its game from CurrentGameSingleton, so that is where the
        // partner's name is checked.
        assertEquals(name(partner), CurrentGameSingleton.getInstance().getGame().getPartner().getUser().getName());
    }

    /** Opens the match of a game as a tap on its row in the loaded list does. */
    static MatchActivity match(GameList list, long id) {
        // Clears earlier starts, so the intent taken below is the match this click starts.
        shadowOf(list).clearNextStartedActivities();
        clickRow(list, id);
        MatchActivity match = Robolectric.buildActivity(MatchActivity.class, shadowOf(list).getNextStartedActivity())
                .setup().get();
        // Lets the match's posted work run before the test reads its views.
        shadowOf(Looper.getMainLooper()).idle();
        return match;
    }

    @Test
    public void gameListShowsSectionsAndNavigates() throws Exception {
        String[] me = TestSupport.signIn(app);
        String[] partner = TestSupport.register();
        long open = emailGame(partner[2], me[0]);
        long waiting = emailGame(partner[2], me[0]);
        // The player plays round 0, so this game now waits for the partner.
        play(me[2], waiting, 0);
        long canceled = emailGame(partner[2], me[0]);
        TestSupport.call("/game/abortgame", "sid", partner[2], "gameId", "" + canceled);
        // A message from the partner gives the open game a chat badge of 1.
        message(partner[2], me[2]);

        GameList list = gameList().get();
        assertEquals(name(me), text(list, R.id.tvName));
        ViewGroup stars = list.findViewById(R.id.smallStarsBarView);
        for (int i = 0; i < 3; i++) {
            // A fresh account shows two full small stars and one empty one.
            assertEquals(i < 2 ? R.drawable.star_small_full : R.drawable.star_small_empty,
                    shadowOf(((ImageView) stars.getChildAt(i)).getDrawable()).getCreatedFromResId());
        }
        // The rows are: the new game button, the open label, the open game, the CPS bar, the
        // waiting label, the waiting game, the last label, the canceled game, and a closing button
        // that opens Settings.
        assertEquals(List.of("Button", "ListLabelButtonView", open, "CpsBarView", "ListLabelButtonView", waiting,
                "ListLabelButtonView", canceled, "Button"), rows(list));
        assertEquals(s(R.string.readyForRoundX, 1), status(list, open));
        assertEquals(s(R.string.waitingForRoundX, 1), status(list, waiting));
        assertEquals(s(R.string.gameListGiveUpCanceled), status(list, canceled));
        assertEquals(View.VISIBLE, row(list, open).findViewById(R.id.viewFlipClock).getVisibility());
        assertEquals(View.GONE, row(list, canceled).findViewById(R.id.viewFlipClock).getVisibility());
        assertEquals("1", text(row(list, open), R.id.chatBadge));

        clickRow(list, canceled);
        // A canceled game's row opens nothing.
        assertNull(next(list));
        clickRow(list, open);
        assertEquals(MatchActivity.class, next(list));
        assertEquals(open, CurrentGameSingleton.getInstance().getGame().getId());
        // The row's image opens the chat instead of the match.
        row(list, open).findViewById(R.id.flImage).performClick();
        assertEquals(ChatActivity.class, next(list));
        assertEquals(Settings.class, tap(list, R.id.tvName));
        assertEquals(Settings.class, tap(list, R.id.rivImage));
        row(list, rows(list).size() - 1).performClick();
        assertEquals(Settings.class, next(list));
        assertEquals(RankingActivity.class, tap(list, R.id.tvRanking));
        assertEquals(ShopActivity.class, tap(list, R.id.actionBarCoinsView));
        row(list, 0).performClick();
        assertEquals(ChooseGameType.class, next(list));

        // The icon on the label just above the canceled game removes that game from the list.
        row(list, rows(list).indexOf(canceled) - 1).findViewById(R.id.ivButtonIcon).performClick();
        TestSupport.await(() -> !rows(list).contains(canceled));
        play(partner[2], waiting, 0);
        reload(list);
        // Once the partner has played, the waiting game moves up into the open section above the
        // CPS bar, ready for round 2.
        assertTrue(rows(list).indexOf(waiting) < rows(list).indexOf("CpsBarView"));
        assertEquals(s(R.string.readyForRoundX, 2), status(list, waiting));
        assertFalse(rows(list).contains(canceled));

        // the 30 s poll: the unchanged game comes as a stub with the new unread count
        message(partner[2], me[2]);
        // Sleeps through most of the 30 s poll interval, so the await only has to cover the
        // remainder; the badge then goes from 1 to 2.
        Thread.sleep(25000);
        TestSupport.await(() -> "2".equals(text(row(list, open), R.id.chatBadge)));
    }

    @Test
    public void tutorialOpensOnceAndPages() throws Exception {
        TestSupport.signIn(app);
        // Here the tutorial flag is not set, so the first load starts the tutorial.
        GameList list = Robolectric.buildActivity(GameList.class).setup().get();
        TestSupport.await(() -> app.getOwnUser() != null);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), intent.getComponent().getClassName());
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, intent).setup().get();
        // The flag is set as soon as the tutorial opens, not when it is finished.
        assertTrue(app.getPreferences().isTutorialSeen());
        ViewPager pager = tutorial.findViewById(R.id.pager);
        View prev = tutorial.findViewById(R.id.btnPrev);
        assertEquals(View.GONE, prev.getVisibility());
        // Next between pages changes only the page and starts no screen.
        assertNull(tap(tutorial, R.id.btnNext));
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, prev.getVisibility());
        prev.performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.GONE, prev.getVisibility());
        // Three more taps move from page 0 to page 3, the last of four.
        for (int page = 1; page < 4; page++) {
            tap(tutorial, R.id.btnNext);
        }
        assertEquals(3, pager.getCurrentItem());
        assertEquals(s(R.string.tutorialStep4), text(pager.getChildAt(pager.getChildCount() - 1), R.id.tvText));
        // Next on the last page returns to GameList and finishes the tutorial.
        assertEquals(GameList.class, tap(tutorial, R.id.btnNext));
        assertTrue(tutorial.isFinishing());

        reload(list);
        // After a reload, none of the started screens is the tutorial.
        for (Intent started; (started = shadowOf(list).getNextStartedActivity()) != null; ) {
            assertFalse(started.getComponent().getClassName().endsWith("TutorialActivity"));
        }
    }

    @Test
    public void randomChallengeWaitsThenPairsUpToTheLimit() throws Exception {
        String[] me = TestSupport.signIn(app);
        // Empties the random queue, so the player's own request waits instead of pairing.
        drainRandomQueue();
        ActivityController<GameList> controller = gameList();
        GameList list = controller.get();
        row(list, 0).performClick();
        ChooseGameType choose = Robolectric.buildActivity(ChooseGameType.class, shadowOf(list).getNextStartedActivity())
                .setup().get();
        choose(choose, 3);
        Robolectric.buildActivity(RematchListActivity.class, shadowOf(choose).getNextStartedActivity()).setup();
        // The rematch list of a fresh account finds nobody and says so in a dialog.
        TestSupport.await(() -> s(R.string.rematchMessageNoOneFound).equals(dialogText()));
        choose(choose, 1);
        // A random request that has to wait goes back to the list.
        assertEquals(GameList.class, awaitNext(choose));
        controller.pause().resume();
        // The resume reloads the list. The waiting request is a placeholder game with id 0 at
        // index 4: button, open label, CPS bar, waiting label, placeholder.
        TestSupport.await(() -> rows(list).indexOf(0L) == 4);
        assertTrue(((Game) ((ListView) list.findViewById(R.id.listView)).getAdapter().getItem(4))
                .isWaitingPlacerholderGame());
        shadowOf(list).clearNextStartedActivities();
        // Tapping the placeholder opens nothing.
        clickRow(list, 0L);
        assertNull(next(list));

        String partner = TestSupport.register()[2];
        // The partner's random request pairs with the player's waiting one, and the game it
        // creates becomes the player's open game.
        long id = TestSupport.call("/game/createrandomgame", "sid", partner).getAsJsonObject("game").get("id")
                .getAsLong();
        reload(list);
        assertFalse(rows(list).contains(0L));
        // Index 2 is the first open game, after the button and the open label.
        assertEquals(2, rows(list).indexOf(id));
        assertEquals(s(R.string.readyForRoundX, 1), status(list, id));

        // ten open games are the limit of a player without premium
        for (int i = 0; i < 9; i++) {
            // Nine email games plus the random game make ten open games.
            emailGame(partner, me[0]);
        }
        choose(choose, 1);
        TestSupport.await(() -> dialogText().contains("Premium"));
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        // Confirming the premium dialog opens PremiumActivity.
        assertEquals(PremiumActivity.class, next(choose));
    }

    /** The contacts provider that the picked email's uri is read from. */
    public static class Contacts extends ContentProvider {
        /**
         * Set by the test before the picked contact's uri is read.
         */
        static String email;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query returns one row whose data1 column holds the email; the uri, projection
            // and selection are ignored.
            MatrixCursor cursor = new MatrixCursor(new String[] {"data1"});
            cursor.addRow(new Object[] {email});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    static EditText emailField() {
        // The email dialog's custom view is the input field itself.
        return (EditText) shadowOf(dialog()).getView();
    }

    /** Opens a picker from ChooseGameType, taps the partner in it and hands its result back. */
    static void pick(ChooseGameType choose, int type, Class<? extends Activity> picker, String[] partner)
            throws Exception {
        choose(choose, type);
        Intent intent = shadowOf(choose).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(picker, intent).setup().get();
        // The picker's list loads asynchronously.
        TestSupport.await(() -> rows(activity).contains(name(partner)));
        clickRow(activity, name(partner));
        assertTrue(activity.isFinishing());
        // Hands the picker's result back to ChooseGameType as the system would, and the match with
        // the partner then starts.
        shadowOf(choose).receiveResult(intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        awaitMatchWith(choose, partner);
    }

    @Test
    public void newGameByEmailContactsFriendRematchAndSingleplayer() throws Exception {
        String[] me = TestSupport.signIn(app);
        String[] partner = TestSupport.register();
        // Both accounts are connected with a unique token each before the friends picker below
        // looks for the partner.
        TestSupport.call("/account/fbconnect", "sid", me[2], "accessToken", "fb-" + UUID.randomUUID());
        TestSupport.call("/account/fbconnect", "sid", partner[2], "accessToken", "fb-" + UUID.randomUUID());
        gameList();
        ChooseGameType choose = Robolectric.buildActivity(ChooseGameType.class).setup().get();

        choose(choose, 2);
        emailField().setText("kein.name");
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        // An address without an @ is rejected locally with a dialog.
        assertEquals(s(R.string.invalidEmail), dialogText());
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        // Confirming the error dialog goes back to the input with the typed text kept.
        assertEquals("kein.name", emailField().getText().toString());
        emailField().setText("niemand@example.com");
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        // For an address no account has, the server's answer shows a dialog naming it, and no
        // match starts.
        TestSupport.await(() -> dialogText().contains("niemand@example.com"));
        assertNull(next(choose));

        choose(choose, 2);
        emailField().setText(partner[0]);
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        awaitMatchWith(choose, partner);

        choose(choose, 2);
        // The negative button of the email dialog opens the contact picker.
        clickDialog(AlertDialog.BUTTON_NEGATIVE);
        Intent contacts = shadowOf(choose).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, contacts.getAction());
        Contacts.email = partner[0];
        // Registers Contacts under the com.android.contacts authority, so reading the returned
        // data uri reaches it.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        shadowOf(choose).receiveResult(contacts, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/data/1")));
        // The picked contact's email fills the field.
        assertEquals(partner[0], emailField().getText().toString());
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        awaitMatchWith(choose, partner);

        pick(choose, 0, FriendsActivity.class, partner);
        pick(choose, 3, RematchListActivity.class, partner);
        choose(choose, 4);
        // Singleplayer goes straight to the board, without a match screen.
        assertEquals(GameBoardActivity.class, next(choose));
        assertTrue(CurrentGameSingleton.getInstance().isSingleplayer());
    }

    @Test
    public void matchShowsPlayersRoundsAndOpensThem() throws Exception {
        String[] me = TestSupport.signIn(app);
        String[] partner = TestSupport.register();
        long id = emailGame(partner[2], me[0]);
        // The board's wordlist maps paths to arrays whose sum is the path's score; for example, an
        // array of 3 and 2 would score 5.
        JsonObject words = game(me[2], id).getAsJsonArray("rounds").get(0).getAsJsonObject()
                .getAsJsonObject("board").getAsJsonObject("wordlist");
        String path = words.keySet().iterator().next();
        int score = 0;
        for (JsonElement part : words.getAsJsonArray(path)) {
            score += part.getAsInt();
        }
        // Only the player finds that path and the partner finds nothing, so round 1 reads score on
        // the left and 0 on the right.
        play(me[2], id, 0, "solutionPaths[]", path);
        play(partner[2], id, 0);
        message(partner[2], me[2]);
        MatchActivity match = match(gameList().get(), id);

        assertEquals(name(me), text(match.findViewById(R.id.viewUser1), R.id.tvMatchUserView_Name));
        assertEquals(name(partner), text(match.findViewById(R.id.viewUser2), R.id.tvMatchUserView_Name));
        // An email game is a friendly game, and it has no insurance button.
        assertEquals(View.VISIBLE, match.findViewById(R.id.rlFriendlyGame).getVisibility());
        assertEquals(View.GONE, match.findViewById(R.id.btnInsure).getVisibility());
        View[] bars = {match.findViewById(R.id.scoreBar1), match.findViewById(R.id.scoreBar2),
                match.findViewById(R.id.scoreBar3), match.findViewById(R.id.scoreBarSum)};
        assertEquals(s(R.string.roundX, 1), text(bars[0], R.id.tvLabel));
        assertEquals("" + score, text(bars[0], R.id.tvScoreLeft));
        assertEquals("0", text(bars[0], R.id.tvScoreRight));
        assertEquals(s(R.string.ready), text(bars[1], R.id.tvLabelLeft));
        // Round 2 is ready, while round 3 shows no label yet.
        assertEquals("", text(bars[2], R.id.tvLabelLeft));
        assertEquals(s(R.string.sum), text(bars[3], R.id.tvLabel));
        assertEquals("1", text(match, R.id.chatBadge));
        assertEquals(s(R.string.btnPlay), text(match, R.id.btnNext));

        assertEquals(GameBoardActivity.class, tap(match, R.id.btnNext));
        // Play sets the board of round index 1, the next round, as the shared board.
        assertSame(CurrentGameSingleton.getInstance().getGame().getRounds()[1].getBoard(),
                BoardManagerSingleton.getSharedInstance().getBoard());
        bars[0].performClick();
        Intent result = shadowOf(match).getNextStartedActivity();
        assertEquals(GameResultActivity.class.getName(), result.getComponent().getClassName());
        // The first score bar opens the result of round index 0.
        assertEquals(0, result.getIntExtra("extraRoundIndex", -1));
        // An unplayed round opens nothing.
        assertNull(tap(match, R.id.scoreBar3));
        assertEquals(ChatActivity.class, tap(match, R.id.ibtnChat));
    }

    @Test
    public void nextButtonFollowsTheGameState() throws Exception {
        String[] me = TestSupport.signIn(app);
        String[] partner = TestSupport.register();
        long a = emailGame(partner[2], me[0]);
        long b = emailGame(partner[2], me[0]);
        play(me[2], a, 0);
        GameList list = gameList().get();

        MatchActivity match = match(list, a);
        // While a waits for the partner, Next offers the other game that is ready, b.
        assertEquals(s(R.string.next), text(match, R.id.btnNext));
        assertEquals(MatchActivity.class, tap(match, R.id.btnNext));
        assertEquals(b, CurrentGameSingleton.getInstance().getGame().getId());

        play(me[2], b, 0);
        // The queue is emptied, so the challenge below has to wait.
        drainRandomQueue();
        reload(list);
        match = match(list, a);
        assertEquals(s(R.string.btnChallenge), text(match, R.id.btnNext));
        match.findViewById(R.id.btnNext).performClick();
        // Challenge starts a random game and goes back to the list.
        assertEquals(GameList.class, awaitNext(match));

        reload(list);
        match = match(list, a);
        assertEquals(s(R.string.btnNewGameAfterMatch), text(match, R.id.btnNext));
        assertEquals(ChooseGameType.class, tap(match, R.id.btnNext));
        // A fresh account pairs with the player's waiting random game, so it is not left in the
        // queue.
        TestSupport.call("/game/createrandomgame", "sid", TestSupport.register()[2]);

        // the partner gives up: the evaluation closes the game first, then a rematch is offered
        TestSupport.call("/game/abortgame", "sid", partner[2], "gameId", "" + a);
        reload(list);
        assertEquals(s(R.string.watchEvaluation), status(list, a));
        match = match(list, a);
        assertEquals(s(R.string.watchEvaluation), text(match, R.id.btnNext));
        // While the evaluation is pending, surrender is hidden and the sum bar shows the give-up.
        assertEquals(View.GONE, match.findViewById(R.id.btnSurrender).getVisibility());
        assertEquals(s(R.string.giveUp), text(match.findViewById(R.id.scoreBarSum), R.id.tvLabelRight));
        View nextButton = match.findViewById(R.id.btnNext);
        // Next is enabled only once the game has been closed asynchronously.
        TestSupport.await(nextButton::isEnabled);
        assertEquals(MatchResultActivity.class, tap(match, R.id.btnNext));
        reload(list);
        // After the evaluation the game sits in the last section.
        assertTrue(rows(list).indexOf(a) > rows(list).lastIndexOf("ListLabelButtonView"));
        assertEquals(s(R.string.gameListGiveUpPartner), status(list, a));

        match = match(list, a);
        assertEquals(s(R.string.btnRematch), text(match, R.id.btnNext));
        match.findViewById(R.id.btnNext).performClick();
        awaitMatchWith(match, partner);
        // The rematch is a new game with the same partner.
        assertNotEquals(a, CurrentGameSingleton.getInstance().getGame().getId());
    }

    @Test
    public void insureGiveUpAndCancel() throws Exception {
        String[] me = TestSupport.signIn(app);
        String[] partner = TestSupport.register();
        long insured = rankingGame(me[2], partner[2]);
        GameList list = gameList().get();
        // At a fresh account's level the insure button is hidden.
        assertEquals(View.GONE, match(list, insured).findViewById(R.id.btnInsure).getVisibility());

        // three won ranking games: level 2, where a star can be insured
        for (int i = 0; i < 3; i++) {
            // The player plays, the partner aborts and the player closes the game, so it counts as
            // won.
            long won = rankingGame(me[2], partner[2]);
            play(me[2], won, 0);
            TestSupport.call("/game/abortgame", "sid", partner[2], "gameId", "" + won);
            TestSupport.call("/game/closegame", "sid", me[2], "gameId", "" + won);
        }
        long poor = rankingGame(me[2], partner[2]);
        long canceled = rankingGame(me[2], partner[2]);
        reload(list);
        assertEquals(2, app.getOwnUser().getLevel());
        MatchActivity match = match(list, insured);
        assertEquals(View.GONE, match.findViewById(R.id.rlFriendlyGame).getVisibility());
        ViewGroup insure = match.findViewById(R.id.btnInsure);
        assertEquals(View.VISIBLE, insure.getVisibility());
        insure.performClick();
        // Insuring costs 15 coins: 50 before, 35 after.
        TestSupport.await(() -> app.getOwnUser().getCoins() == 50 - 15);
        assertEquals(s(R.string.insureGameConfirmation), dialogText());
        // The button's label changes to the insured text, with a leading space.
        assertEquals(" " + s(R.string.starInsured), ((TextView) insure.getChildAt(0)).getText().toString());
        assertTrue(game(me[2], insured).get("isInsured").getAsBoolean());
        // An insured game starts nothing when tapped again.
        assertNull(tap(match, R.id.btnInsure));

        // four inspirations spend the coins: the next insurance opens the shop
        play(me[2], poor, 0, "inspirationPaths[]", "0,1", "inspirationPaths[]", "1,2", "inspirationPaths[]", "2,3",
                "inspirationPaths[]", "3,7");
        play(partner[2], poor, 0);
        reload(list);
        match = match(list, poor);
        // With too few coins left, the button opens the shop and the game stays uninsured.
        assertEquals(ShopActivity.class, tap(match, R.id.btnInsure));
        assertFalse(game(me[2], poor).get("isInsured").getAsBoolean());

        match.findViewById(R.id.btnSurrender).performClick();
        assertEquals(s(R.string.abortGameConfirmation), dialogText());
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        // Once the partner has played, surrendering after the confirmation leads to the match
        // result as a give-up by the player.
        assertEquals(MatchResultActivity.class, awaitNext(match));
        assertTrue(CurrentGameSingleton.getInstance().getGame().isGiveUpMe());

        // cancel before the partner played: asked first, then back to the list; ended for both
        match = match(list, canceled);
        match.findViewById(R.id.btnSurrender).performClick();
        assertEquals(s(R.string.cancelGameConfirmation), dialogText());
        clickDialog(AlertDialog.BUTTON_NEGATIVE);
        // Declining the confirmation keeps the match open.
        assertNull(next(match));
        match.findViewById(R.id.btnSurrender).performClick();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(GameList.class, awaitNext(match));
        // The partner's view of the game is canceled too.
        assertTrue(game(partner[2], canceled).get("isCanceled").getAsBoolean());
    }
}
