/*
 * Drives the ranking and settings screens end to end against the test server that TestSupport
 * starts once per class. Each test reaches its screen the way a user would: it marks the tutorial
 * seen, sets up GameList, waits for the own user to load, then clicks a view. Accounts come from
 * TestSupport.signIn or from fbLogin, whose random access token creates a fresh Facebook-backed
 * user on every call. Results are checked in the app's state and also by calling the server
 * directly with the session id. Dialogs and toasts are read through Robolectric shadows, so
 * confirm and awaitToast always act on the latest one shown.
 */
package com.seltarex.lettersforfriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;
import com.seltarex.lettersforfriends.activity.GameList;
import com.seltarex.lettersforfriends.activity.PreLogin;
import com.seltarex.lettersforfriends.activity.PremiumActivity;
import com.seltarex.lettersforfriends.activity.RankingActivity;
import com.seltarex.lettersforfriends.activity.Settings;
import com.seltarex.lettersforfriends.activity.TutorialActivity;
import com.seltarex.lettersforfriends.application.LettersForFriends;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

/** Ranking and settings, reached from the game list. */
@RunWith(RobolectricTestRunner.class)
public class RankingSettingsJobsTest {

    /**
     * JUnit builds a new test instance for each test method, so this field is read again for every
     * test. The cast gives access to the app's preferences, auth manager, own user and sound
     * effects.
     */
    private final LettersForFriends app = (LettersForFriends) RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        // Runs once before any test; every helper below that calls the server assumes it is
        // already up.
        TestSupport.server();
    }

    @After
    public void closeFacebook() {
        // Clears any Facebook session a test opened, so the next test starts without one.
        Session.setActiveSession(null);
    }

    private static String fbLogin() {
        // Each call sends a new random token, so each call yields a new account. Only the session
        // id is kept; a response without "sid" throws here.
        return TestSupport.call("/auth/fblogin", "accessToken", "fb-" + UUID.randomUUID()).get("sid").getAsString();
    }

    private static String name(String sid) {
        // fbLogin returns only the session id, so the name the server assigned is read from the
        // game list response.
        return TestSupport.call("/game/list", "sid", sid).getAsJsonObject("user").get("name").getAsString();
    }

    /** Opens GameList for the stored session, waits for its load and clicks the view. */
    private <T extends Activity> T open(int viewId, Class<T> type) {
        // Stored before the activity is built, because setup runs GameList's whole start-up in one
        // step.
        app.getPreferences().setTutorialSeen(true);
        ActivityController<GameList> list = Robolectric.buildActivity(GameList.class).setup();
        // The click below assumes the list has finished loading, and a loaded own user is what
        // this waits for.
        TestSupport.await(() -> app.getOwnUser() != null);
        list.get().findViewById(viewId).performClick();
        // Asserts that the started intent targets the expected class, so a click that opens any
        // other screen fails here.
        Intent intent = next(list.get(), type);
        // Pauses GameList as the new screen would cover it. The new screen is then built from the
        // captured intent, so the intent's extras reach it.
        list.pause();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent next(Activity from, Class<?> type) {
        // A screen may be started after background work, so this polls first.
        // getNextStartedActivity then removes the intent, so each call consumes exactly one start.
        TestSupport.await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static View rankRow(RankingActivity ranking, String name) {
        ListView list = ranking.findViewById(R.id.listView);
        // Waits for at least two rows before searching, so the search never runs over a list that
        // is still empty.
        TestSupport.await(() -> list.getCount() > 1);
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are built fresh from the adapter rather than taken from visible children, so
            // rows that are off screen are matched too.
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.tvName)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError(name + " not ranked");
    }

    /** Fills the dialog's text fields and clicks OK. */
    private static void confirm(String... texts) {
        // Always the most recent dialog, so confirm must come right after the click that opens its
        // dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View view = shadowOf(dialog).getView();
        // If the dialog's view is a single EditText, it takes texts[0]. Otherwise the i-th child
        // of its view group gets texts[i]; for example, ("abc", "abd") fills the first two
        // children.
        for (int i = 0; i < texts.length; i++) {
            ((EditText) (view instanceof EditText ? view : ((ViewGroup) view).getChildAt(i))).setText(texts[i]);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static void awaitToast(Activity activity, int text) {
        // Polls until the latest toast matches the resource text. It then resets the toasts so a
        // later wait cannot match this same toast.
        TestSupport.await(() -> activity.getString(text).equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    @Test
    public void facebookUserSeesFriendsRanking() {
        // Two Facebook logins create two users, and the test expects the first user to appear in
        // the second user's ranking.
        String friendSid = fbLogin();
        String friend = name(friendSid);
        // Stores the second session, so GameList opens as that user.
        app.getAuthManager().setSessionId(fbLogin());
        RankingActivity ranking = open(R.id.tvRanking, RankingActivity.class);
        View row = rankRow(ranking, friend);
        assertTrue(((TextView) row.findViewById(R.id.tvTop)).getText().toString().startsWith("Platz "));
        ImageView image = row.findViewById(R.id.rivImage);
        // The profile image loads asynchronously. The test waits until a bitmap is set whose
        // top-left pixel equals the expected value.
        TestSupport.await(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0) == 0xff3399ff);
    }

    @Test
    public void rankingAsksToConnectWithFacebookFirst() {
        // An email account rather than a Facebook one, so the ranking first asks the user to
        // connect.
        TestSupport.signIn(app);
        String friend = name(fbLogin());
        RankingActivity ranking = open(R.id.tvRanking, RankingActivity.class);
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ranking.getString(R.string.facebookConnectQuestion), shadowOf(question).getMessage().toString());
        // While the question is open, the list stays empty.
        assertEquals(0, ((ListView) ranking.findViewById(R.id.listView)).getCount());
        // Accepting connects the account. After that the fbLogin user shows up in the ranking and
        // the own user counts as a Facebook user.
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        rankRow(ranking, friend);
        assertTrue(app.getOwnUser().isFacebookUser());
    }

    @Test
    public void changeNameAndLogOut() {
        // The returned array holds email, password and session id at indexes 0, 1 and 2.
        String[] me = TestSupport.signIn(app);
        Settings settings = open(R.id.rivImage, Settings.class);
        settings.findViewById(R.id.btnChangeName).performClick();
        confirm("Wortkünstler");
        awaitToast(settings, R.string.changedName);
        assertEquals("Wortkünstler", app.getOwnUser().getName());
        // The new name is checked on the server as well as in the local own user.
        assertEquals("Wortkünstler", name(me[2]));

        settings.findViewById(R.id.btnLogout).performClick();
        next(settings, PreLogin.class);
        assertTrue(settings.isFinishing());
        assertNull(app.getAuthManager().getSessionId());
        assertNull(app.getAuthManager().receivePassword());
        assertNull(app.getOwnUser());
        // After logout the server rejects the old session id with error code 403.
        assertEquals(403, TestSupport.call("/game/list", "sid", me[2]).getAsJsonObject("error").get("code").getAsInt());
    }

    @Test
    public void passwordSoundAndLinks() {
        String[] me = TestSupport.signIn(app);
        Settings settings = open(R.id.tvName, Settings.class);
        // Mismatched fields and empty fields both produce the invalidPassword toast. The assertion
        // after the loop shows the stored password is unchanged.
        for (String[] wrong : new String[][] {{"abc", "abd"}, {"", ""}}) {
            settings.findViewById(R.id.btnChangePassword).performClick();
            confirm(wrong);
            awaitToast(settings, R.string.invalidPassword);
        }
        assertEquals(me[1], app.getAuthManager().receivePassword());
        settings.findViewById(R.id.btnChangePassword).performClick();
        confirm("geheim7", "geheim7");
        awaitToast(settings, R.string.changedPassword);
        assertEquals("geheim7", app.getAuthManager().receivePassword());
        // The new password must also work for a direct server login.
        assertTrue(TestSupport.call("/auth/login", "email", me[0], "password", "geheim7").has("sid"));

        // Waits until a sound is loaded, so the 0 after the toggle comes from the switch itself
        // and not from sounds that never loaded.
        TestSupport.await(() -> app.getSoundEffects().right(3) != 0);
        settings.findViewById(R.id.chkEnableSound).performClick();
        assertFalse(app.getPreferences().isSoundEnabled());
        assertEquals(0, app.getSoundEffects().right(3));
        // A second Settings instance checks that the disabled state is read back from preferences
        // when the screen is created.
        Settings again = Robolectric.buildActivity(Settings.class).setup().get();
        assertFalse(((android.widget.CheckBox) again.findViewById(R.id.chkEnableSound)).isChecked());
        again.findViewById(R.id.chkEnableSound).performClick();
        assertTrue(app.getPreferences().isSoundEnabled());
        assertNotEquals(0, app.getSoundEffects().right(3));

        settings.findViewById(R.id.tvShowIntroduction).performClick();
        next(settings, TutorialActivity.class);
        settings.findViewById(R.id.btnGetPremium).performClick();
        // The default of true means a missing extra fails this check; opened from settings, the
        // screen must be non-interstitial.
        assertFalse(next(settings, PremiumActivity.class).getBooleanExtra("extraInterstitial", true));
        settings.findViewById(R.id.btnActionBarImprint).performClick();
        // Taken without polling, because this click starts the view intent immediately.
        Intent imprint = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, imprint.getAction());
        assertEquals(settings.getString(R.string.wwwSeltaRexImprintUrl), imprint.getDataString());
        assertEquals("Version 1.6.2", ((TextView) settings.findViewById(R.id.tvVersion)).getText().toString());
    }

    @Test
    public void facebookConnectPremiumAndLogoutWhenServerFails() {
        String[] me = TestSupport.signIn(app);
        // The purchase is registered on the server before Settings opens, so the premium button is
        // already hidden.
        TestSupport.call("/account/purchase", "sid", me[2], "data[0]", "{\"productId\":\"premium\"}");
        Settings settings = open(R.id.rivImage, Settings.class);
        assertEquals(View.GONE, settings.findViewById(R.id.btnGetPremium).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.btnChangePassword).getVisibility());
        settings.findViewById(R.id.btnFacebookConnect).performClick();
        // The connect completes asynchronously, and it hides both the connect button and the
        // change-password button.
        TestSupport.await(() -> settings.findViewById(R.id.btnFacebookConnect).getVisibility() == View.GONE);
        assertEquals(View.GONE, settings.findViewById(R.id.btnChangePassword).getVisibility());
        assertTrue(app.getOwnUser().isFacebookUser());
        // A fresh instance confirms that the Facebook state persists beyond the screen that
        // performed the connect.
        Settings again = Robolectric.buildActivity(Settings.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.btnChangePassword).getVisibility());

        // The session is ended on the server first, so the app's own logout call fails; local
        // credentials and the Facebook session must still be cleared.
        TestSupport.call("/auth/logout", "sid", me[2]);
        settings.findViewById(R.id.btnLogout).performClick();
        next(settings, PreLogin.class);
        assertNull(app.getAuthManager().getSessionId());
        assertNull(app.getAuthManager().receiveEmail());
        assertNull(Session.getActiveSession());
        assertNull(app.getOwnUser());
    }
}
