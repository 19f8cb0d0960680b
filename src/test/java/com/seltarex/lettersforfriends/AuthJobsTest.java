/*
 * Drives the login-related activities end to end under Robolectric against a server prepared once
 * for the class. Each flow checks which activity is started, what AuthManager stores, and what
 * toasts and dialogs show. Helpers follow started intents into newly built activities, fill in
 * text fields, and wait for the first dialog that is not a progress dialog. Addresses made in the
 * tests carry random parts, so they are new to the server. Facebook's active session is cleared
 * after every test, so one login cannot carry into the next.
 */
package com.seltarex.lettersforfriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;

import com.facebook.Session;
import com.seltarex.lettersforfriends.activity.GameList;
import com.seltarex.lettersforfriends.activity.Login;
import com.seltarex.lettersforfriends.activity.PasswordReset;
import com.seltarex.lettersforfriends.activity.PreLogin;
import com.seltarex.lettersforfriends.activity.Register;
import com.seltarex.lettersforfriends.activity.Splash;
import com.seltarex.lettersforfriends.application.LettersForFriends;
import com.seltarex.lettersforfriends.auth.AuthManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

/** Launch, register, log in, reset password, Facebook login, session lost. */
@RunWith(RobolectricTestRunner.class)
public class AuthJobsTest {
    @BeforeClass
    public static void startServer() {
        // Runs once, before any test builds an activity that talks to the server.
        TestSupport.server();
    }

    private final LettersForFriends app = (LettersForFriends) RuntimeEnvironment.getApplication();
    private final AuthManager auth = app.getAuthManager();

    @After
    public void closeFacebook() {
        Session.setActiveSession(null);
    }

    /** Waits until the activity starts another one, checks its class and builds it. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Polls instead of reading at once, because a start can come only after asynchronous work.
        TestSupport.await(() -> shadowOf(from).peekNextStartedActivity() != null);
        // Takes the intent off the queue, so a later call sees only newer starts.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Builds the target with that intent, so its extras, such as a prefilled email, arrive.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String dialogMessage() {
        // ProgressDialog is also an AlertDialog, so a spinner shown while a request runs is
        // skipped until the message dialog replaces it.
        TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private PreLogin preLogin() {
        return Robolectric.buildActivity(PreLogin.class).setup().get();
    }

    @Test
    public void launchWithoutSessionOpensPreLogin() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Splash waits two seconds before moving on: nothing starts after 1900 ms, and something
        // starts after the next 100.
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Without a session, GameList sends the user straight on to PreLogin.
        next(next(splash, GameList.class), PreLogin.class);
        assertNull(auth.getSessionId());

        // A Splash paused before its delay ends starts nothing once the time passes.
        ActivityController<Splash> left = Robolectric.buildActivity(Splash.class).setup().pause();
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(left.get()).peekNextStartedActivity());
    }

    @Test
    public void registerStoresLoginAndOpensGameList() {
        PreLogin preLogin = preLogin();
        preLogin.findViewById(R.id.btnRegister).performClick();
        Register register = next(preLogin, Register.class);
        // A random eight-character part keeps the address new to the server.
        String email = "r" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        type(register, R.id.edtEmail, email);
        // Only the email is typed. The password checked below is the one AuthManager stored.
        register.findViewById(R.id.btnGo).performClick();
        next(register, GameList.class);
        assertEquals(email, auth.receiveEmail());
        assertNotNull(auth.getSessionId());
        // Logging in to the server with the stored password returns this same user, so the stored
        // pair is valid there.
        assertEquals(email, TestSupport.call("/auth/login", "email", email, "password", auth.receivePassword())
                .get("user").getAsJsonObject().get("email").getAsString());
    }

    @Test
    public void registerRejectsInvalidAndKnownEmail() {
        Register register = Robolectric.buildActivity(Register.class).setup().get();
        type(register, R.id.edtEmail, "no-email");
        register.findViewById(R.id.btnGo).performClick();
        // A malformed address is rejected locally with a toast and starts nothing.
        assertEquals(app.getString(R.string.invalidEmail), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(register).getNextStartedActivity());

        // An address the server already knows leads to Login with that address filled in.
        String known = TestSupport.register()[0];
        type(register, R.id.edtEmail, known);
        register.findViewById(R.id.btnGo).performClick();
        Login login = next(register, Login.class);
        assertEquals(known, ((EditText) login.findViewById(R.id.edtEmail)).getText().toString());
    }

    @Test
    public void loginOpensGameList() {
        // Holds the email first, then the password.
        String[] user = TestSupport.register();
        PreLogin preLogin = preLogin();
        preLogin.findViewById(R.id.btnLogin).performClick();
        Login login = next(preLogin, Login.class);
        type(login, R.id.edtEmail, user[0]);
        type(login, R.id.edtPassword, user[1]);
        login.findViewById(R.id.btnGo).performClick();
        next(login, GameList.class);
        assertTrue(login.isFinishing());
        // The typed password is the one AuthManager keeps.
        assertEquals(user[1], auth.receivePassword());
        assertNotNull(auth.getSessionId());
    }

    @Test
    public void loginChecksFieldsAndShowsServerText() {
        String[] user = TestSupport.register();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.edtEmail, "no-email");
        login.findViewById(R.id.btnGo).performClick();
        assertEquals(app.getString(R.string.invalidEmail), ShadowToast.getTextOfLatestToast());
        type(login, R.id.edtEmail, user[0]);
        login.findViewById(R.id.btnGo).performClick();
        // Fields are checked in order, first the email pattern and then an empty password, each
        // with its own toast.
        assertEquals(app.getString(R.string.invalidPassword), ShadowToast.getTextOfLatestToast());
        // No dialog appeared, so no request went out for either case.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Valid credentials are stored first, so the failed login below can be seen to drop them.
        auth.setLoginCredentials(user[0], user[1]);
        type(login, R.id.edtPassword, "wrong");
        login.findViewById(R.id.btnGo).performClick();
        // The dialog shows the server's own failure text.
        assertEquals("E-Mail-Adresse oder Passwort ist falsch.", dialogMessage());
        // A failed login clears the stored email login.
        assertFalse(auth.hasEmailLogin());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void resetPasswordDropsStoredLogin() {
        // signIn leaves a stored login and an open session, which the reset must remove.
        String[] user = TestSupport.signIn(app);
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.btnResetPassword).performClick();
        PasswordReset reset = next(login, PasswordReset.class);
        type(reset, R.id.edtEmail, user[0]);
        reset.findViewById(R.id.btnGo).performClick();
        // A successful reset drops both the stored login and the session before the done message
        // shows.
        assertFalse(auth.hasEmailLogin());
        assertFalse(auth.hasSession());
        assertEquals(app.getString(R.string.resetPasswordDone), dialogMessage());
    }

    @Test
    public void resetPasswordChecksEmail() {
        PasswordReset reset = Robolectric.buildActivity(PasswordReset.class).setup().get();
        type(reset, R.id.edtEmail, "no-email");
        reset.findViewById(R.id.btnGo).performClick();
        assertEquals(app.getString(R.string.invalidEmail), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        type(reset, R.id.edtEmail, "nobody" + UUID.randomUUID() + "@example.com");
        reset.findViewById(R.id.btnGo).performClick();
        // An address the server does not know gets the server's text in a dialog.
        assertEquals("Diese E-Mail-Adresse ist uns nicht bekannt.", dialogMessage());
    }

    @Test
    public void facebookLoginOpensGameList() {
        PreLogin preLogin = preLogin();
        preLogin.findViewById(R.id.btnFacebook).performClick();
        // The Facebook button leads through an opened Facebook session to GameList.
        next(preLogin, GameList.class);
        assertTrue(Session.getActiveSession().isOpened());
        assertNotNull(auth.getSessionId());
        // Kept to compare with the second login.
        String fbUid = app.getOwnUser().getFbUid();
        assertNotNull(fbUid);

        app.setOwnUser(null);
        auth.logout();
        // logout also closes the active Facebook session.
        assertNull(Session.getActiveSession());
        PreLogin again = preLogin();
        again.findViewById(R.id.btnFacebook).performClick();
        TestSupport.await(() -> app.getOwnUser() != null);
        // Logging in again reaches the same account, shown by an equal fb uid.
        assertEquals(fbUid, app.getOwnUser().getFbUid());
    }

    @Test
    public void sessionLostOpensPreLoginWhichLogsInAgain() {
        // user[2] is the session id of the signed-in user.
        String[] user = TestSupport.signIn(app);
        // A random game on the server gives GameList something to load.
        TestSupport.call("/game/createrandomgame", "sid", user[2]);
        ActivityController<GameList> list = Robolectric.buildActivity(GameList.class).setup();
        TestSupport.await(() -> !app.getGameRepository().getWaitingGames().isEmpty()
                || !app.getGameRepository().getOpenGames().isEmpty());
        // Clears the starts so far, so next() below sees only what follows the lost session.
        shadowOf(app).clearNextStartedActivities();
        // Ending the session on the server makes the stored session id invalid without the app
        // knowing.
        TestSupport.call("/auth/logout", "sid", user[2]);
        // Pause and resume make GameList load again and run into the invalid session.
        list.pause().resume();
        TestSupport.await(() -> list.get().isFinishing());
        // The lost session wipes the games, the own user and the stored session before PreLogin
        // opens.
        assertTrue(app.getGameRepository().getOpenGames().isEmpty());
        assertTrue(app.getGameRepository().getWaitingGames().isEmpty());
        assertNull(app.getOwnUser());
        assertFalse(auth.hasSession());
        // PreLogin logs in again with the stored login and opens GameList.
        next(next(list.get(), PreLogin.class), GameList.class);
        // That login receives a new session id.
        assertNotEquals(user[2], auth.getSessionId());
    }
}
