/*
 * Tests the app's shared handling of failed requests: a request to a port nobody listens on shows
 * the no-internet dialog, whose confirm finishes the screen and returns to GameList, and a server
 * answer with code 300 opens ServerMessage with the server's text. The dialog and next-screen
 * helpers come from AuthJobsTest.
 */
package com.seltarex.lettersforfriends;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.seltarex.lettersforfriends.activity.FreeCoinsActivity;
import com.seltarex.lettersforfriends.activity.GameList;
import com.seltarex.lettersforfriends.activity.RematchListActivity;
import com.seltarex.lettersforfriends.activity.ServerMessage;
import com.seltarex.lettersforfriends.api.RequestFactory;
import com.seltarex.lettersforfriends.application.LettersForFriends;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.net.ServerSocket;

/** An unreachable server, a server message (300) and the default handler's way back. */
@RunWith(RobolectricTestRunner.class)
public class ErrorJobsTest {
    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    private final LettersForFriends app = (LettersForFriends) RuntimeEnvironment.getApplication();

    @Test
    public void unreachableServerShowsNoInternetAndConfirmGoesBackToGameList() throws Exception {
        TestSupport.signIn(app);
        int closedPort;
        // Binding to port 0 gets a free port that is closed again when the block ends, so
        // connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Swaps the app's private requestFactory by reflection, so every later request in this
        // test goes to that port while the stub server stays unchanged.
        Field factory = LettersForFriends.class.getDeclaredField("requestFactory");
        factory.setAccessible(true);
        factory.set(app, new RequestFactory(app, app.getAuthManager(), "http://127.0.0.1:" + closedPort + "/service"));

        // The screen's first request fails and brings up the dialog.
        RematchListActivity rematch = Robolectric.buildActivity(RematchListActivity.class).setup().get();
        assertEquals(app.getString(R.string.noInternet), AuthJobsTest.dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.await(rematch::isFinishing);
        Intent back = shadowOf(rematch).getNextStartedActivity();
        assertEquals(GameList.class.getName(), back.getComponent().getClassName());
        // The return to GameList uses exactly CLEAR_TOP and SINGLE_TOP, so the list screen already
        // in the stack is reused.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
    }

    @Test
    public void code300OpensServerMessageWithText() {
        String sid = TestSupport.signIn(app)[2];
        // Claiming the coins directly through the API makes the screen's claim the second one,
        // which the server refuses with code 300.
        TestSupport.call("/account/freecoins", "sid", sid);
        FreeCoinsActivity freeCoins = Robolectric.buildActivity(FreeCoinsActivity.class).setup().get();
        freeCoins.findViewById(R.id.btnGo).performClick();
        ServerMessage message = AuthJobsTest.next(freeCoins, ServerMessage.class);
        assertEquals("Die Gratis-M\u00fcnzen hast du schon bekommen.",
                ((TextView) message.findViewById(R.id.tvServerMessage)).getText().toString());
    }
}
