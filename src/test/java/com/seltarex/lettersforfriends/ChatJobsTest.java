/*
 * Robolectric tests that run the chat screen against the stub server: a second account writes to
 * the player, who opens the chat from the game list, sends messages and receives the partner's by
 * polling. openChat sets the shared fields me, partner and myId, and partnerSays and
 * serverMessages depend on them, so every test calls openChat first. Each test registers fresh
 * accounts, so the tests share only the stub server that is started once for the class.
 */
package com.seltarex.lettersforfriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.seltarex.lettersforfriends.activity.ChatActivity;
import com.seltarex.lettersforfriends.activity.GameList;
import com.seltarex.lettersforfriends.api.entity.Game;
import com.seltarex.lettersforfriends.api.entity.Message;
import com.seltarex.lettersforfriends.application.LettersForFriends;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    @BeforeClass
    public static void server() {
        // Every test talks to this server, so it has to be up before the first test runs.
        TestSupport.server();
    }

    private final LettersForFriends app = (LettersForFriends) RuntimeEnvironment.getApplication();
    /**
     * Account arrays as TestSupport returns them: index 0 is the email that games are created
     * with, and index 2 is the session id sent as sid.
     */
    private String[] me;
    private String[] partner;
    /**
     * The player's user id, taken from /game/list, which the partner's chat calls send as
     * partnerId.
     */
    private String myId;
    /** A game with a new partner who wrote "Hallo"; opens the chat from the game row's image. */
    private ChatActivity openChat() {
        // Without this flag GameList would start the tutorial, and getNextStartedActivity below
        // would return that screen instead of the chat.
        app.getPreferences().setTutorialSeen(true);
        me = TestSupport.signIn(app);
        partner = TestSupport.register();
        TestSupport.call("/game/createemailgame", "sid", partner[2], "email", me[0]);
        // This must be read before partnerSays, which sends it as partnerId.
        myId = TestSupport.call("/game/list", "sid", me[2]).getAsJsonObject("user").get("id").getAsString();
        partnerSays("Hallo");

        ActivityController<GameList> gameList = Robolectric.buildActivity(GameList.class).setup();
        ListView games = gameList.get().findViewById(R.id.listView);
        // The list loads asynchronously, and a fresh account has exactly this one open game.
        TestSupport.await(() -> app.getGameRepository().getOpenGames().size() == 1);
        Game game = app.getGameRepository().getOpenGames().get(0);
        assertEquals(1, game.getUnreadMessagesCount());
        int position = 0;
        // The list also holds buttons, labels and the CPS bar, so the game's position is found by
        // identity rather than assumed to be 0.
        while (games.getItemAtPosition(position) != game) {
            position++;
        }
        // Clicking the row's image opens the chat, while clicking the row itself opens the match;
        // the row view is built fresh from the adapter to get that image.
        games.getAdapter().getView(position, null, games).findViewById(R.id.flImage).performClick();
        Intent intent = shadowOf(gameList.get()).getNextStartedActivity();
        // Pauses the list the way the system does when the next screen starts on top of it.
        gameList.pause();
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        // Opening the chat clears the local unread count at once, before the history arrives.
        assertEquals(0, game.getUnreadMessagesCount());
        ListView list = controller.get().findViewById(R.id.listView);
        // The history loads asynchronously and holds only the partner's "Hallo".
        TestSupport.await(() -> list.getCount() == 1);
        assertEquals("Hallo", ((Message) list.getItemAtPosition(0)).getText());
        return controller.get();
    }

    private void partnerSays(String text) {
        TestSupport.call("/chat/addmessage", "sid", partner[2], "partnerId", myId, "text", text);
    }

    private int serverMessages() {
        return TestSupport.call("/chat/getmessages", "sid", partner[2], "partnerId", myId).getAsJsonArray("messages").size();
    }

    /** History, own message at once and once only, the partner's by the 10 s poll. */
    @Test
    public void chatWithPartner() throws Exception {
        ChatActivity chat = openChat();
        ListView list = chat.findViewById(R.id.listView);
        // The server's unread count is reset as well, not only the local copy.
        assertEquals(0, TestSupport.call("/game/list", "sid", me[2]).getAsJsonArray("openGames").get(0)
                .getAsJsonObject().get("unreadMessagesCount").getAsInt());
        EditText field = chat.findViewById(R.id.edtMessage);
        field.setText("Hi du");
        chat.findViewById(R.id.btnSend).performClick();
        // The field is disabled while the send is in flight, so a second tap cannot send the text
        // twice.
        assertFalse(field.isEnabled());
        // The own message is shown once the send returns, and the field is enabled again at that
        // point.
        TestSupport.await(() -> list.getCount() == 2 && field.isEnabled());
        assertEquals("", field.getText().toString());
        assertTrue(((Message) list.getItemAtPosition(1)).isFromMe());

        partnerSays("Wie geht's?");
        // Sleeps through most of the 10 s poll interval, so the await only has to cover the
        // remainder.
        Thread.sleep(9000);
        TestSupport.await(() -> list.getCount() == 3);
        // After the poll has merged in the new messages, "Hi du" is still at position 1 and
        // appears only once.
        assertEquals("Hi du", ((Message) list.getItemAtPosition(1)).getText());
        assertEquals("Wie geht's?", ((Message) list.getItemAtPosition(2)).getText());

        // The server's private store is read by reflection so that the test can hold its monitor
        // and delay the server's answers.
        Field store = StubServer.class.getDeclaredField("store");
        store.setAccessible(true);
        ChatActivity left;
        synchronized (store.get(TestSupport.server())) { // the server answers the history only after the screen is left
            // setup sends the history request, which is blocked until the block exits; pause runs
            // before that answer can arrive.
            left = Robolectric.buildActivity(ChatActivity.class, chat.getIntent()).setup().pause().get();
        }
        ListView leftList = left.findViewById(R.id.listView);
        // The late answer still fills the list of the paused screen.
        TestSupport.await(() -> leftList.getCount() == 3);
        Field timer = ChatActivity.class.getDeclaredField("pollTimer");
        timer.setAccessible(true);
        // The pollTimer field is read by reflection.
        assertNull(timer.get(left)); // no poll once the screen is left
    }

    @Test
    public void emptyOrFailedMessageIsNotSent() {
        ChatActivity chat = openChat();
        ListView list = chat.findViewById(R.id.listView);
        EditText field = chat.findViewById(R.id.edtMessage);
        // Sending with an empty field does nothing: the field stays enabled and the server still
        // holds only "Hallo".
        chat.findViewById(R.id.btnSend).performClick();
        assertTrue(field.isEnabled());
        assertEquals(1, serverMessages());

        // Ending the session makes the next send fail on the server.
        TestSupport.call("/auth/logout", "sid", me[2]);
        field.setText("Noch da?");
        chat.findViewById(R.id.btnSend).performClick();
        assertFalse(field.isEnabled());
        // After the failure, both the field and the button are enabled again.
        TestSupport.await(() -> field.isEnabled() && chat.findViewById(R.id.btnSend).isEnabled());
        assertEquals(chat.getString(R.string.chatErrorTryAgain), ShadowToast.getTextOfLatestToast());
        // The typed text is kept for another try, and the message is added neither to the list nor
        // to the server.
        assertEquals("Noch da?", field.getText().toString());
        assertEquals(1, list.getCount());
        assertEquals(1, serverMessages());
    }
}
