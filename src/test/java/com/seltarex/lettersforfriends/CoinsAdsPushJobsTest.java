/*
 * Robolectric tests for free coins, the MoPub banner and interstitial, the XaxisAdapter and GCM
 * pushes, each entered through the screen or receiver that a user or the system uses. gameList
 * opens the list and waits for the own user, so the screens opened afterwards find coins and games
 * already loaded. timesUp fills the game singletons that TimesUpActivity reads. The main looper is
 * idled by hand wherever a click or callback posts its work, and the accounts come fresh from the
 * stub server, which grants free coins only once per account.
 */
package com.seltarex.lettersforfriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.seltarex.cps.CpsController;
import com.seltarex.lettersforfriends.activity.FreeCoinsActivity;
import com.seltarex.lettersforfriends.activity.GameList;
import com.seltarex.lettersforfriends.activity.GameResultActivity;
import com.seltarex.lettersforfriends.activity.ServerMessage;
import com.seltarex.lettersforfriends.activity.ShopActivity;
import com.seltarex.lettersforfriends.activity.TimesUpActivity;
import com.seltarex.lettersforfriends.ads.XaxisAdapter;
import com.seltarex.lettersforfriends.api.entity.Game;
import com.seltarex.lettersforfriends.application.GcmController;
import com.seltarex.lettersforfriends.application.GcmIntentService;
import com.seltarex.lettersforfriends.application.LettersForFriends;
import com.seltarex.lettersforfriends.model.BoardManagerSingleton;
import com.seltarex.lettersforfriends.model.CurrentGameSingleton;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/** Free coins, MoPub ads and pushes, run from the screens a user reaches them by. */
@RunWith(RobolectricTestRunner.class)
public class CoinsAdsPushJobsTest {
    @BeforeClass
    public static void server() {
        TestSupport.server();
    }

    private final LettersForFriends app = (LettersForFriends) RuntimeEnvironment.getApplication();

    /** Opens GameList for the signed-in user, tutorial seen, and waits for the first load. */
    private GameList gameList() {
        // Without this flag GameList would start the tutorial instead of the screens these tests
        // expect.
        app.getPreferences().setTutorialSeen(true);
        GameList list = Robolectric.buildActivity(GameList.class).setup().get();
        // The own user is set once the first load returns, so coins and games are known from here
        // on.
        TestSupport.await(() -> app.getOwnUser() != null);
        return list;
    }

    private static void idle() {
        // Runs every task already posted to the main looper without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The rating dialog FreeCoins shows, or null while none shows. */
    private AlertDialog ratingDialog() {
        // The latest dialog may already be dismissed or may be some other dialog, so only one that
        // is showing and titled with the free coins headline counts.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() && app.getString(R.string.freeCoinsDialogHeadline)
                .equals(shadowOf(d).getTitle().toString()) ? d : null;
    }

    private static String coins(Activity a) {
        // The coin count shown in the action bar, as text.
        return ((TextView) a.findViewById(R.id.actionBarCoinsView)).getText().toString();
    }

    @Test
    public void freeCoinsFromShopThenRating() {
        TestSupport.signIn(app);
        GameList list = gameList();
        // The coin view in the action bar opens the shop.
        list.findViewById(R.id.actionBarCoinsView).performClick();
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, shadowOf(list).getNextStartedActivity())
                .setup().get();
        ListView items = shop.findViewById(R.id.listView);
        // Shop products arrive asynchronously.
        TestSupport.await(() -> items.getAdapter().getCount() > 0);
        // For an account that has not yet claimed, the first product is the free coins offer;
        // freeCoinsCancelAndOnlyOnce shows it is gone once claimed.
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        Intent next = shadowOf(shop).getNextStartedActivity();
        assertEquals(FreeCoinsActivity.class.getName(), next.getComponent().getClassName());

        FreeCoinsActivity free = Robolectric.buildActivity(FreeCoinsActivity.class, next).setup().get();
        // A fresh account starts with 50 coins, and the claim raises this to 70 both on screen and
        // in the own user, a grant of 20.
        assertEquals("50", coins(free));
        free.findViewById(R.id.btnGo).performClick();
        TestSupport.await(() -> ratingDialog() != null);
        AlertDialog rating = ratingDialog();
        assertEquals("70", coins(free));
        assertEquals(70, app.getOwnUser().getCoins());
        // The positive button opens the app's store page and finishes the screen; the click's work
        // is posted, so the looper is idled before checking.
        rating.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        next = shadowOf(free).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("market://details?id=com.seltarex.lettersforfriends", next.getDataString());
        assertTrue(free.isFinishing());
    }

    @Test
    public void freeCoinsCancelAndOnlyOnce() {
        TestSupport.signIn(app);
        // The list is opened only so that the own user and its coins are loaded.
        gameList();
        FreeCoinsActivity free = Robolectric.buildActivity(FreeCoinsActivity.class).setup().get();
        free.findViewById(R.id.btnGo).performClick();
        TestSupport.await(() -> ratingDialog() != null);
        // Cancelling the rating dialog also finishes the screen, but opens no store page.
        ratingDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(shadowOf(free).getNextStartedActivity());
        assertTrue(free.isFinishing());

        // The server gives free coins once: the shop no longer offers them, a second claim shows its message.
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        ListView items = shop.findViewById(R.id.listView);
        TestSupport.await(() -> items.getAdapter().getCount() > 0);
        // Only the first item is checked, because that is where the offer sat before the claim.
        assertFalse(items.getAdapter().getItem(0) instanceof ShopActivity.FreeCoinsProduct);
        FreeCoinsActivity again = Robolectric.buildActivity(FreeCoinsActivity.class).setup().get();
        again.findViewById(R.id.btnGo).performClick();
        // The refusal comes back asynchronously as a started ServerMessage, the coins stay at 70
        // and no rating dialog appears.
        TestSupport.await(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(ServerMessage.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertNull(ratingDialog());
        assertEquals("70", coins(again));
    }

    /** Opens TimesUp for round 1 of the listed game, as GameBoardActivity does when time is up. */
    private TimesUpActivity timesUp() {
        Game game = app.getGameRepository().getOpenGames().get(0);
        // TimesUpActivity reads the game and the board from these singletons, so both are set
        // before the screen is built.
        CurrentGameSingleton.createInstance(game);
        BoardManagerSingleton.createSharedInstance(game.getRounds()[0].getBoard());
        TimesUpActivity timesUp = Robolectric.buildActivity(TimesUpActivity.class).setup().get();
        ViewSwitcher next = timesUp.findViewById(R.id.viewNextSwitcher);
        // Waits until the switcher shows its second child before the clock is advanced.
        TestSupport.await(() -> next.getDisplayedChild() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // Next appears after 2 s
        return timesUp;
    }

    private static String startedClass(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        // Returns null when nothing was started, so a test can assert that no screen came up yet.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void adsBannerAndInterstitialBeforeResult() {
        // With every promoted app installed, CPS has no interstitial, so the MoPub one shows.
        for (String p : new String[] {"zahlenturm", "wortkette", "farbfluss", "kreuzundquer"}) {
            // Installs the four promoted packages in the shadow package manager, which is where
            // CPS looks for installed apps.
            PackageInfo info = new PackageInfo();
            info.packageName = "com.example." + p;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        String[] me = TestSupport.signIn(app);
        // An email game with a fresh partner gives the list the one open game that timesUp uses.
        TestSupport.call("/game/createemailgame", "sid", me[2], "email", TestSupport.register()[0]);
        GameList list = gameList();
        // The list of a non-premium user no longer holds the stubAd view; the banner is the last
        // child of the list's parent and is visible.
        assertNull(list.findViewById(R.id.stubAd));
        ViewGroup screen = (ViewGroup) list.findViewById(R.id.listView).getParent();
        View banner = screen.getChildAt(screen.getChildCount() - 1);
        assertTrue(banner instanceof MoPubView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Waits until CPS has seen all four installed apps, so that it has no interstitial of its
        // own when the round ends.
        TestSupport.await(() -> CpsController.getInstance().getInstalledAppIds().size() == 4);

        TimesUpActivity timesUp = timesUp();
        timesUp.findViewById(R.id.btnNext).performClick();
        // The click alone starts nothing; GameResultActivity starts only after the looper runs the
        // interstitial's posted work.
        assertNull(startedClass(timesUp));
        idle();
        assertEquals(GameResultActivity.class.getName(), startedClass(timesUp));
    }

    @Test
    public void noAdsForPremiumUser() {
        String[] me = TestSupport.signIn(app);
        // Buys premium on the server for this account before the list loads it.
        TestSupport.call("/account/purchase", "sid", me[2], "data[0]", "{\"productId\":\"premium\"}", "signature[0]", "");
        TestSupport.call("/game/createemailgame", "sid", me[2], "email", TestSupport.register()[0]);
        GameList list = gameList();
        // A premium user's list keeps the stubAd view, because no banner is added.
        assertNotNull(list.findViewById(R.id.stubAd));

        TimesUpActivity timesUp = timesUp();
        timesUp.findViewById(R.id.btnNext).performClick();
        // Without an ad the result screen starts straight from the click, and no idle is needed.
        assertEquals(GameResultActivity.class.getName(), startedClass(timesUp));
    }

    @Test
    public void xaxisAdapterAsMoPubCallsIt() {
        List<Object> calls = new ArrayList<>();
        // Records each callback, with failures recorded as their error code, so that the order can
        // be compared as a list.
        CustomEventInterstitial.CustomEventInterstitialListener listener =
                new CustomEventInterstitial.CustomEventInterstitialListener() {
                    public void onInterstitialLoaded() { calls.add("loaded"); }
                    public void onInterstitialFailed(MoPubErrorCode errorCode) { calls.add(errorCode); }
                    public void onInterstitialShown() { calls.add("shown"); }
                    public void onInterstitialDismissed() { calls.add("dismissed"); }
                    public void onLeaveApplication() { calls.add("left"); }
                };
        XaxisAdapter adapter = new XaxisAdapter();
        // Both calls with unusable server extras fail at once with ADAPTER_CONFIGURATION_ERROR and
        // trigger no other callback.
        adapter.loadInterstitial(app, listener, new HashMap<>(), new HashMap<>());
        adapter.loadInterstitial(app, listener, new HashMap<>(), Collections.singletonMap("publisherId", ""));
        assertEquals(Arrays.asList(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR, MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR), calls);
        calls.clear();
        // With a publisherId the load reports only "loaded", and only after the looper has run.
        adapter.loadInterstitial(app, listener, new HashMap<>(), Collections.singletonMap("publisherId", "pub-1"));
        idle();
        assertEquals(Arrays.asList("loaded"), calls);
        // Showing reports "shown" and then "dismissed", in that order.
        adapter.showInterstitial();
        idle();
        assertEquals(Arrays.asList("loaded", "shown", "dismissed"), calls);
    }

    /** Hands a GCM message to the manifest's receiver as the system does and runs the service it starts. */
    private void push(String payload) {
        // A RECEIVE action with the gcm message_type is what the manifest's receiver handles, and
        // the JSON goes in the payload extra.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message_type", "gcm")
                .putExtra("payload", payload));
        idle();
        // The receiver only starts GcmIntentService, so the test takes the started intent and runs
        // the service itself.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
        // handleIntent runs the service's work directly in the test, and the idle after it
        // delivers whatever the service posted.
        Robolectric.buildIntentService(GcmIntentService.class, service).create().handleIntent();
        idle();
    }

    @Test
    public void pushNotifiesAndReloadsGameList() {
        String[] me = TestSupport.signIn(app);
        gameList();
        GcmController gcm = new GcmController(app);
        // GCM registration runs asynchronously, so the test waits for a non-empty id.
        TestSupport.await(() -> !gcm.getGcmRegistrationId().isEmpty());
        String[] partner = TestSupport.register();
        TestSupport.call("/game/createemailgame", "sid", partner[2], "email", me[0]);
        // The list loaded before the game existed, so it shows none; after the push it shows one.
        assertEquals(0, app.getGameRepository().getOpenGames().size() + app.getGameRepository().getWaitingGames().size());

        push("{\"header\":\"Neues Spiel\",\"message\":\"Du wurdest herausgefordert.\"}");
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("Neues Spiel", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Du wurdest herausgefordert.", n.extras.getString(Notification.EXTRA_TEXT));
        // With sound on, the notification plays the bubble raw resource.
        assertEquals(Uri.parse("android.resource://com.seltarex.lettersforfriends/" + R.raw.bubble), n.sound);
        // The push also reloads the game list, which now shows the new game.
        TestSupport.await(() -> app.getGameRepository().getOpenGames().size() == 1);
        // The registration id reached the server as this account's push token.
        assertEquals(gcm.getGcmRegistrationId(), TestSupport.server().pushToken(me[0]));
    }

    @Test
    public void pushWithoutSoundOrText() {
        // With sound off, the notification carries no sound.
        app.getPreferences().setSoundEnabled(false);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        push("{\"header\":\"Neues Spiel\",\"message\":\"Du bist dran.\"}");
        assertNull(shadowOf(nm).getAllNotifications().get(0).sound);

        push("{\"header\":\"Nur Kopf\"}");
        // A payload without a message adds no second notification.
        assertEquals(1, shadowOf(nm).size());
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // Instead, the payload is passed on unchanged as a push broadcast limited to this app's
        // own package.
        assertEquals("com.seltarex.lettersforfriends.push", broadcasts.get(broadcasts.size() - 1).getAction());
        assertEquals(app.getPackageName(), broadcasts.get(broadcasts.size() - 1).getPackage());
        assertEquals("{\"header\":\"Nur Kopf\"}", broadcasts.get(broadcasts.size() - 1).getStringExtra("payload"));
    }
}
