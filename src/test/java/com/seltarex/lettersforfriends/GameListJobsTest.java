package com.seltarex.lettersforfriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.seltarex.lettersforfriends.activity.ChatActivity;
import com.seltarex.lettersforfriends.activity.ChooseGameType;
import com.seltarex.lettersforfriends.activity.GameList;
import com.seltarex.lettersforfriends.activity.MatchActivity;
import com.seltarex.lettersforfriends.activity.RankingActivity;
import com.seltarex.lettersforfriends.activity.Settings;
import com.seltarex.lettersforfriends.activity.ShopActivity;
import com.seltarex.lettersforfriends.activity.TutorialActivity;
import com.seltarex.lettersforfriends.api.entity.Game;
import com.seltarex.lettersforfriends.application.LettersForFriends;
import com.seltarex.lettersforfriends.model.CurrentGameSingleton;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDrawable;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameListJobsTest {

    private final LettersForFriends app = (LettersForFriends) RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        TestSupport.server();
    }

    /** A game the partner starts with the given player by email; returns its id. */
    static String emailGame(String partnerSid, String email) {
        return TestSupport.call("/game/createemailgame", "sid", partnerSid, "email", email)
                .getAsJsonObject("game").get("id").getAsString();
    }

    /** Plays the round with no words found. */
    static void play(String sid, String gameId, int round) {
        TestSupport.call("/game/startround", "sid", sid, "gameId", gameId, "roundIndex", "" + round);
        TestSupport.call("/game/saveround", "sid", sid, "gameId", gameId, "roundIndex", "" + round);
    }

    static String userId(String sid) {
        return TestSupport.call("/game/list", "sid", sid).getAsJsonObject("user").get("id").getAsString();
    }

    /** Starts GameList for the signed-in user and waits for the first load. */
    static GameList gameList(LettersForFriends app) {
        app.getPreferences().setTutorialSeen(true);
        GameList list = Robolectric.buildActivity(GameList.class).setup().get();
        TestSupport.await(() -> app.getOwnUser() != null);
        shadowOf(list).clearNextStartedActivities();
        return list;
    }

    /** The rows of the game list: Game objects, or the class name of a view row. */
    static List<Object> rows(Activity list) {
        ListAdapter adapter = ((ListView) list.findViewById(R.id.listView)).getAdapter();
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            rows.add(item instanceof Game ? ((Game) item).getId() : item.getClass().getSimpleName());
        }
        return rows;
    }

    /** The view of a row: a position (Integer) or a game id (Long). */
    static View row(Activity list, Object row) {
        ListView listView = list.findViewById(R.id.listView);
        return listView.getAdapter().getView(row instanceof Integer ? (Integer) row : rows(list).indexOf(row), null,
                listView);
    }

    static void clickRow(Activity list, Object row) {
        ((ListView) list.findViewById(R.id.listView)).performItemClick(null, rows(list).indexOf(row), 0);
    }

    static String status(Activity list, long id) {
        return ((TextView) row(list, id).findViewById(R.id.tvStatus)).getText().toString();
    }

    static Class<?> next(Activity activity) throws ClassNotFoundException {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : Class.forName(intent.getComponent().getClassName());
    }

    @Test
    public void gameListShowsSectionsAndNavigates() throws Exception {
        String[] me = TestSupport.signIn(app);
        String[] partner = TestSupport.register();
        long open = Long.parseLong(emailGame(partner[2], me[0]));
        long waiting = Long.parseLong(emailGame(partner[2], me[0]));
        play(me[2], "" + waiting, 0);
        long canceled = Long.parseLong(emailGame(partner[2], me[0]));
        TestSupport.call("/game/abortgame", "sid", partner[2], "gameId", "" + canceled);
        TestSupport.call("/chat/addmessage", "sid", partner[2], "partnerId", userId(me[2]), "text", "Hallo");

        GameList list = gameList(app);
        assertEquals(me[0].replaceAll("@.*", ""), ((TextView) list.findViewById(R.id.tvName)).getText().toString());
        View stars = list.findViewById(R.id.smallStarsBarView);
        assertEquals(R.drawable.star_small_full, shadowOf(((android.widget.ImageView) ((android.view.ViewGroup) stars)
                .getChildAt(1)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.star_small_empty, shadowOf(((android.widget.ImageView) ((android.view.ViewGroup) stars)
                .getChildAt(2)).getDrawable()).getCreatedFromResId());
        assertEquals(List.of("Button", "ListLabelButtonView", open, "CpsBarView", "ListLabelButtonView", waiting,
                "ListLabelButtonView", canceled, "Button"), rows(list));
        assertEquals(app.getString(R.string.readyForRoundX, 1), status(list, open));
        assertEquals(app.getString(R.string.waitingForRoundX, 1), status(list, waiting));
        assertEquals(app.getString(R.string.gameListGiveUpCanceled), status(list, canceled));
        assertEquals(View.VISIBLE, row(list, open).findViewById(R.id.viewFlipClock).getVisibility());
        assertEquals(View.GONE, row(list, canceled).findViewById(R.id.viewFlipClock).getVisibility());
        assertEquals("1", ((TextView) row(list, open).findViewById(R.id.chatBadge)).getText().toString());

        clickRow(list, canceled);
        assertNull(next(list));
        clickRow(list, open);
        assertEquals(MatchActivity.class, next(list));
        assertEquals(open, CurrentGameSingleton.getInstance().getGame().getId());
        row(list, open).findViewById(R.id.flImage).performClick();
        assertEquals(ChatActivity.class, next(list));
        for (int id : new int[] {R.id.tvName, R.id.rivImage}) {
            list.findViewById(id).performClick();
            assertEquals(Settings.class, next(list));
        }
        row(list, rows(list).size() - 1).performClick();
        assertEquals(Settings.class, next(list));
        list.findViewById(R.id.tvRanking).performClick();
        assertEquals(RankingActivity.class, next(list));
        list.findViewById(R.id.actionBarCoinsView).performClick();
        assertEquals(ShopActivity.class, next(list));
        row(list, 0).performClick();
        assertEquals(ChooseGameType.class, next(list));

        // delete closed games, reload by the refresh icon
        row(list, rows(list).indexOf(canceled) - 1).findViewById(R.id.ivButtonIcon).performClick();
        TestSupport.await(() -> !rows(list).contains(canceled));
        play(partner[2], "" + waiting, 0);
        row(list, 1).findViewById(R.id.ivButtonIcon).performClick();
        TestSupport.await(() -> rows(list).indexOf(waiting) < rows(list).indexOf("CpsBarView"));
        assertEquals(app.getString(R.string.readyForRoundX, 2), status(list, waiting));
        assertFalse(rows(list).contains(canceled));

        // the 30 s poll takes a new message in from the game stub
        TestSupport.call("/chat/addmessage", "sid", partner[2], "partnerId", userId(me[2]), "text", "Hallo?");
        Thread.sleep(25000);
        TestSupport.await(() -> "2".equals(((TextView) row(list, open).findViewById(R.id.chatBadge)).getText()
                .toString()));
    }

    @Test
    public void tutorialOpensOnceAndPages() throws Exception {
        TestSupport.signIn(app);
        GameList list = Robolectric.buildActivity(GameList.class).setup().get();
        TestSupport.await(() -> app.getOwnUser() != null);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), intent.getComponent().getClassName());
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, intent).setup().get();
        assertTrue(app.getPreferences().isTutorialSeen());
        android.support.v4.view.ViewPager pager = tutorial.findViewById(R.id.pager);
        Button prev = tutorial.findViewById(R.id.btnPrev);
        Button nextButton = tutorial.findViewById(R.id.btnNext);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(View.GONE, prev.getVisibility());
        nextButton.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, prev.getVisibility());
        prev.performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.GONE, prev.getVisibility());
        for (int page = 1; page < 4; page++) {
            nextButton.performClick();
        }
        assertEquals(3, pager.getCurrentItem());
        assertEquals(app.getString(R.string.tutorialStep4),
                ((TextView) pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.tvText)).getText().toString());
        nextButton.performClick();
        assertEquals(GameList.class, next(tutorial));
        assertTrue(tutorial.isFinishing());

        View refresh = row(list, 1).findViewById(R.id.ivButtonIcon);
        refresh.performClick();
        assertTrue(refresh.getAnimation() != null);
        TestSupport.await(() -> refresh.getAnimation() == null);
        for (Intent started; (started = shadowOf(list).getNextStartedActivity()) != null; ) {
            assertFalse(started.getComponent().getClassName().endsWith("TutorialActivity"));
        }
    }

    /** Pairs off anybody waiting for a random game, so that the next request waits. */
    static void drainRandomQueue() {
        while (TestSupport.call("/game/createrandomgame", "sid", TestSupport.register()[2]).has("game")) {
        }
        TestSupport.call("/game/createrandomgame", "sid", TestSupport.register()[2]);
    }

    static void chooseType(ChooseGameType choose, int position) {
        ((ListView) choose.findViewById(R.id.lvGameTypes)).performItemClick(null, position, position);
    }

    static void clickDialog(android.app.AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static android.app.AlertDialog dialog() {
        return (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    @Test
    public void randomChallengeWaitsThenPairs() throws Exception {
        String[] me = TestSupport.signIn(app);
        drainRandomQueue();
        org.robolectric.android.controller.ActivityController<GameList> controller =
                Robolectric.buildActivity(GameList.class).setup();
        GameList list = controller.get();
        app.getPreferences().setTutorialSeen(true);
        TestSupport.await(() -> app.getOwnUser() != null);
        shadowOf(list).clearNextStartedActivities();
        row(list, 0).performClick();
        ChooseGameType choose = Robolectric.buildActivity(ChooseGameType.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        chooseType(choose, 1);
        TestSupport.await(() -> shadowOf(choose).peekNextStartedActivity() != null);
        assertEquals(GameList.class, next(choose));
        controller.pause().resume();
        TestSupport.await(() -> rows(list).indexOf(0L) == 4);
        assertTrue(((Game) ((ListView) list.findViewById(R.id.listView)).getAdapter().getItem(4))
                .isWaitingPlacerholderGame());
        shadowOf(list).clearNextStartedActivities();
        clickRow(list, 0L);
        assertNull(next(list));

        String[] partner = TestSupport.register();
        String id = TestSupport.call("/game/createrandomgame", "sid", partner[2]).getAsJsonObject("game").get("id")
                .getAsString();
        row(list, 1).findViewById(R.id.ivButtonIcon).performClick();
        TestSupport.await(() -> !rows(list).contains(0L));
        assertEquals(2, rows(list).indexOf(Long.parseLong(id)));
        assertEquals(app.getString(R.string.readyForRoundX, 1), status(list, Long.parseLong(id)));
    }

    /** The contacts provider: one email row. */
    public static class Contacts extends android.content.ContentProvider {
        static String email;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection,
                String[] args, String order) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[] {"data1"});
            cursor.addRow(new Object[] {email});
            return cursor;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Waits for the match of a new game against the partner. */
    static void awaitMatchWith(Activity activity, String[] partner) throws Exception {
        TestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MatchActivity.class, next(activity));
        assertEquals(partner[0].replaceAll("@.*", ""),
                CurrentGameSingleton.getInstance().getGame().getPartner().getUser().getName());
    }

    static android.widget.EditText emailField() {
        return (android.widget.EditText) shadowOf(dialog()).getView();
    }

    @Test
    public void newGameByEmailContactsFriendRematchAndSingleplayer() throws Exception {
        String[] me = TestSupport.signIn(app);
        String[] partner = TestSupport.register();
        TestSupport.call("/account/fbconnect", "sid", me[2], "accessToken", "fb-" + java.util.UUID.randomUUID());
        TestSupport.call("/account/fbconnect", "sid", partner[2], "accessToken", "fb-" + java.util.UUID.randomUUID());
        gameList(app);
        ChooseGameType choose = Robolectric.buildActivity(ChooseGameType.class).setup().get();

        chooseType(choose, 2);
        emailField().setText("kein.name");
        clickDialog(dialog(), android.app.AlertDialog.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.invalidEmail), shadowOf(dialog()).getMessage());
        clickDialog(dialog(), android.app.AlertDialog.BUTTON_POSITIVE);
        assertEquals("kein.name", emailField().getText().toString());
        emailField().setText("niemand@example.com");
        clickDialog(dialog(), android.app.AlertDialog.BUTTON_POSITIVE);
        TestSupport.await(() -> String.valueOf(shadowOf(dialog()).getMessage()).contains("niemand@example.com"));
        assertNull(shadowOf(choose).getNextStartedActivity());

        chooseType(choose, 2);
        emailField().setText(partner[0]);
        clickDialog(dialog(), android.app.AlertDialog.BUTTON_POSITIVE);
        awaitMatchWith(choose, partner);

        chooseType(choose, 2);
        clickDialog(dialog(), android.app.AlertDialog.BUTTON_NEGATIVE);
        Intent pick = shadowOf(choose).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Contacts.email = partner[0];
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        shadowOf(choose).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.parse("content://com.android.contacts/data/1")));
        assertEquals(partner[0], emailField().getText().toString());
        clickDialog(dialog(), android.app.AlertDialog.BUTTON_POSITIVE);
        awaitMatchWith(choose, partner);

        chooseType(choose, 0);
        Intent friends = shadowOf(choose).getNextStartedActivity();
        com.seltarex.lettersforfriends.activity.FriendsActivity friendList =
                Robolectric.buildActivity(com.seltarex.lettersforfriends.activity.FriendsActivity.class, friends)
                        .setup().get();
        pickUser(friendList, partner);
        shadowOf(choose).receiveResult(friends, Activity.RESULT_OK, shadowOf(friendList).getResultIntent());
        awaitMatchWith(choose, partner);

        chooseType(choose, 3);
        Intent rematch = shadowOf(choose).getNextStartedActivity();
        com.seltarex.lettersforfriends.activity.RematchListActivity rematchList = Robolectric.buildActivity(
                com.seltarex.lettersforfriends.activity.RematchListActivity.class, rematch).setup().get();
        pickUser(rematchList, partner);
        shadowOf(choose).receiveResult(rematch, Activity.RESULT_OK, shadowOf(rematchList).getResultIntent());
        awaitMatchWith(choose, partner);

        chooseType(choose, 4);
        assertEquals(com.seltarex.lettersforfriends.activity.GameBoardActivity.class, next(choose));
        assertTrue(CurrentGameSingleton.getInstance().isSingleplayer());
    }

    /** Waits for the partner in a picker's list and taps him; the picker returns him. */
    static void pickUser(Activity picker, String[] partner) {
        ListView listView = picker.findViewById(R.id.listView);
        String name = partner[0].replaceAll("@.*", "");
        int[] position = {-1};
        TestSupport.await(() -> {
            for (int i = 0; i < listView.getAdapter().getCount(); i++) {
                Object item = listView.getAdapter().getItem(i);
                if (item instanceof com.seltarex.lettersforfriends.api.entity.User
                        && name.equals(((com.seltarex.lettersforfriends.api.entity.User) item).getName())) {
                    position[0] = i;
                }
            }
            return position[0] >= 0;
        });
        listView.performItemClick(null, position[0], 0);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void gameLimitOffersPremiumAndNoPartnersSaySo() throws Exception {
        String[] me = TestSupport.signIn(app);
        ChooseGameType choose = Robolectric.buildActivity(ChooseGameType.class).setup().get();
        chooseType(choose, 3);
        com.seltarex.lettersforfriends.activity.RematchListActivity rematchList = Robolectric.buildActivity(
                com.seltarex.lettersforfriends.activity.RematchListActivity.class,
                shadowOf(choose).getNextStartedActivity()).setup().get();
        TestSupport.await(() -> app.getString(R.string.rematchMessageNoOneFound)
                .equals(String.valueOf(shadowOf(dialog()).getMessage())));

        String partner = TestSupport.register()[2];
        for (int i = 0; i < 10; i++) {
            emailGame(partner, me[0]);
        }
        chooseType(choose, 1);
        TestSupport.await(() -> String.valueOf(shadowOf(dialog()).getMessage()).contains("Premium"));
        clickDialog(dialog(), android.app.AlertDialog.BUTTON_POSITIVE);
        assertEquals(com.seltarex.lettersforfriends.activity.PremiumActivity.class, next(choose));
    }
}
