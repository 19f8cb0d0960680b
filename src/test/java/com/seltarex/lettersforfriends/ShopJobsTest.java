/*
 * Exercises the shop, the premium screen, purchase registration, restoring owned purchases and the
 * coin doubler on the times-up screen, all against the shared test server. IabHelper.setTestStore
 * switches between two modes. With no store, screens toast buyCurrentlyNotAvailable and buying
 * starts nothing. With a fake store given prices and optional owned SKUs, a buy starts an
 * ACTION_BUY intent that the test answers through receiveResult. Each test begins from gameList,
 * which signs in a fresh user and waits for the list and its inventory update; resetStore removes
 * the fake store after every test.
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
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import com.seltarex.billingv3.util.IabHelper;
import com.seltarex.lettersforfriends.activity.FreeCoinsActivity;
import com.seltarex.lettersforfriends.activity.GameList;
import com.seltarex.lettersforfriends.activity.GameResultActivity;
import com.seltarex.lettersforfriends.activity.PremiumActivity;
import com.seltarex.lettersforfriends.activity.ShopActivity;
import com.seltarex.lettersforfriends.activity.TimesUpActivity;
import com.seltarex.lettersforfriends.api.entity.Game;
import com.seltarex.lettersforfriends.api.entity.OwnUser;
import com.seltarex.lettersforfriends.application.LettersForFriends;
import com.seltarex.lettersforfriends.model.BoardManagerSingleton;
import com.seltarex.lettersforfriends.model.CurrentGameSingleton;
import com.seltarex.lettersforfriends.purchase.Product;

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

import java.time.Duration;
import java.util.Map;

/** Shop, premium, purchases and restore. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {

    @BeforeClass
    public static void server() {
        TestSupport.server();
    }

    private final LettersForFriends app = (LettersForFriends) RuntimeEnvironment.getApplication();

    /**
     * Prices the fake store reports for each SKU. With the store present, coins_tier2 shows 1,49 €
     * instead of the 1,79 € the shop lists without it, and the premium button shows 2,49 €.
     */
    private static final Map<String, String> PRICES = Map.of("premium", "2,49 €", "coins_tier2", "1,49 €",
            "coins_doubler", "0,99 €");

    @After
    public void resetStore() {
        // Clears the fake store, so the next test starts with no store unless it sets one itself.
        IabHelper.setTestStore(null);
    }

    /** Signs in a fresh user and opens the game list as after login; waits for its load. */
    static ActivityController<GameList> gameList(LettersForFriends app) {
        TestSupport.signIn(app);
        app.getPreferences().setTutorialSeen(true);
        ActivityController<GameList> list = Robolectric.buildActivity(GameList.class).setup();
        // Also waits for any pending inventory update, so purchases restored at load are already
        // applied before tests check coins or premium.
        TestSupport.await(() -> app.getOwnUser() != null && !app.isUpdateInventoryPending());
        return list;
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        // No polling here: the start must already have happened. The helper builds and returns the
        // started activity, not just its intent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Reaches TimesUp as GameBoardActivity does after the first round of a new game. */
    static TimesUpActivity timesUp(LettersForFriends app) {
        String sid = app.getAuthManager().getSessionId();
        // Creates an email game against a newly registered second player; the returned JSON holds
        // the game.
        JsonObject created = TestSupport.call("/game/createemailgame", "sid", sid, "email", TestSupport.register()[0]);
        Game game = new Gson().fromJson(created.get("game"), Game.class);
        int round = game.getPlayableRoundIndex();
        // Starts the playable round on the server. The two singletons are then seeded with that
        // game and that round's board before TimesUpActivity is built.
        TestSupport.call("/game/startround", "sid", sid, "gameId", String.valueOf(game.getId()), "roundIndex",
                String.valueOf(round));
        CurrentGameSingleton.createInstance(game);
        BoardManagerSingleton.createSharedInstance(game.getRounds()[round].getBoard());
        TimesUpActivity timesUp = Robolectric.buildActivity(TimesUpActivity.class).setup().get();
        ViewSwitcher next = timesUp.findViewById(R.id.viewNextSwitcher);
        // Waits until the switcher shows its second child; the doubler tests start from that
        // state.
        TestSupport.await(() -> next.getDisplayedChild() == 1);
        return timesUp;
    }

    private static Intent buyIntent(Activity activity, String sku) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Every purchase passes through an intent carrying ACTION_BUY and the SKU as the "sku"
        // extra.
        assertEquals(IabHelper.ACTION_BUY, intent.getAction());
        assertEquals(sku, intent.getStringExtra("sku"));
        return intent;
    }

    private ShopActivity shop() {
        GameList list = gameList(app).get();
        list.findViewById(R.id.actionBarCoinsView).performClick();
        ShopActivity shop = next(list, ShopActivity.class);
        ListView rows = shop.findViewById(R.id.listView);
        // Nine rows in all. The assertions show row 0 is free coins, row 1 premium, row 2 the
        // doubler, and row 4 a coin pack.
        TestSupport.await(() -> rows.getAdapter().getCount() == 9);
        return shop;
    }

    private static void clickRow(ShopActivity shop, int position) {
        ListView rows = shop.findViewById(R.id.listView);
        // Clicks by position without a view; the item id passed equals the position.
        rows.performItemClick(null, position, position);
    }

    private static Product row(ShopActivity shop, int position) {
        return (Product) ((ListView) shop.findViewById(R.id.listView)).getAdapter().getItem(position);
    }

    private String text(int id) {
        return app.getString(id);
    }

    @Test
    public void shopUnpaidShowsServerItemsAndBuysNothing() {
        ShopActivity shop = shop();
        // Without a store, opening the shop shows this toast.
        assertEquals(text(R.string.buyCurrentlyNotAvailable), ShadowToast.getTextOfLatestToast());
        ListView rows = shop.findViewById(R.id.listView);
        assertTrue(rows.getAdapter().getItem(0) instanceof ShopActivity.FreeCoinsProduct);
        assertTrue(row(shop, 1).isPremium());
        assertTrue(row(shop, 2).isCoinsDoubler());
        assertEquals("coins_tier2", row(shop, 4).getSku());
        assertEquals(300, row(shop, 4).getAmount());
        // The server's coins_tier2 entry gives 300 coins, marked as sparing 30.
        assertEquals(30, row(shop, 4).getSparedAmount());
        assertEquals("1,79 €", row(shop, 4).getPrice());

        clickRow(shop, 4);
        assertNull(shadowOf(shop).getNextStartedActivity());
        // Without a store, clicking a pack starts nothing, and coins stay at the starting 50.
        assertEquals(50, app.getOwnUser().getCoins());

        clickRow(shop, 1);
        Intent premium = shadowOf(shop).getNextStartedActivity();
        assertEquals(PremiumActivity.class.getName(), premium.getComponent().getClassName());
        // Opened from the shop, premium is non-interstitial.
        assertFalse(premium.getBooleanExtra(PremiumActivity.EXTRA_INTERSTITIAL, true));
        clickRow(shop, 0);
        assertEquals(FreeCoinsActivity.class.getName(),
                shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shopPaidBuysAndConsumesPackAndRetriesFailedRegistration() {
        IabHelper.setTestStore(PRICES);
        ShopActivity shop = shop();
        assertEquals("1,49 €", row(shop, 4).getPrice());
        assertEquals("3,59 €", row(shop, 5).getPrice());

        clickRow(shop, 4);
        shadowOf(shop).receiveResult(buyIntent(shop, "coins_tier2"), Activity.RESULT_OK, null);
        // 50 starting coins plus the 300-coin pack gives 350, and the action bar shows the same
        // value.
        TestSupport.await(() -> app.getOwnUser().getCoins() == 350);
        assertEquals(text(R.string.coinsPurchaseConfirmation), ShadowToast.getTextOfLatestToast());
        assertEquals("350", ((TextView) shop.findViewById(R.id.actionBarCoinsView)).getText().toString());

        // consumed, so it sells again; a cancelled flow grants nothing
        clickRow(shop, 4);
        // The cancelled result grants nothing; the totals checked later prove it.
        shadowOf(shop).receiveResult(buyIntent(shop, "coins_tier2"), Activity.RESULT_CANCELED, null);

        // a registration the server refuses leaves the pack unconsumed; the next attempt registers it
        clickRow(shop, 4);
        Intent buy = buyIntent(shop, "coins_tier2");
        // Ends the session on the server, so registering the purchase fails and coins stay at 350.
        TestSupport.call("/auth/logout", "sid", app.getAuthManager().getSessionId());
        shadowOf(shop).receiveResult(buy, Activity.RESULT_OK, null);
        TestSupport.await(() -> !shop.getLoadingIndicator().isShown());
        assertEquals(350, app.getOwnUser().getCoins());
        // Logs in again with the stored email and password and stores the new session id.
        app.getAuthManager().setSessionId(
                TestSupport.call("/auth/login", "email", app.getAuthManager().receiveEmail(),
                        "password", app.getAuthManager().receivePassword()).get("sid").getAsString());
        // The unconsumed pack is registered without a new buy intent: 350 plus 300 gives 650.
        clickRow(shop, 4);
        assertNull(shadowOf(shop).getNextStartedActivity());
        TestSupport.await(() -> app.getOwnUser().getCoins() == 650);
    }

    @Test
    public void premiumUnpaidAndItsNextButton() {
        gameList(app);
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        assertEquals(text(R.string.buyCurrentlyNotAvailable), ShadowToast.getTextOfLatestToast());
        premium.findViewById(R.id.btnBuy).performClick();
        assertNull(shadowOf(premium).getNextStartedActivity());
        assertFalse(app.getOwnUser().isHasPremium());

        View next = premium.findViewById(R.id.btnNext);
        // In interstitial mode the next button starts disabled and becomes enabled once five
        // seconds of main-looper time pass.
        assertFalse(next.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(next.isEnabled());
        next.performClick();
        next(premium, GameResultActivity.class);

        // With the extra set to false, the button is enabled at once and finishes with
        // RESULT_CANCELED instead of opening GameResult.
        PremiumActivity fromShop = Robolectric.buildActivity(PremiumActivity.class,
                new Intent().putExtra(PremiumActivity.EXTRA_INTERSTITIAL, false)).setup().get();
        assertTrue(fromShop.findViewById(R.id.btnNext).isEnabled());
        fromShop.findViewById(R.id.btnNext).performClick();
        assertTrue(fromShop.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(fromShop).getResultCode());
    }

    @Test
    public void premiumPaidIsRegisteredAndGranted() {
        IabHelper.setTestStore(PRICES);
        ShopActivity shop = shop();
        clickRow(shop, 1);
        PremiumActivity premium = next(shop, PremiumActivity.class);
        Button buy = premium.findViewById(R.id.btnBuy);
        // The button text adds the store price in parentheses after the premium label.
        assertEquals(text(R.string.premiumBuyBtn) + " (2,49 €)", buy.getText().toString());
        buy.performClick();
        shadowOf(premium).receiveResult(buyIntent(premium, "premium"), Activity.RESULT_OK, null);
        TestSupport.await(() -> app.getOwnUser().isHasPremium());
        // Premium also switches off the ads feature.
        assertFalse(app.getOwnUser().getFeature().hasAds());
        assertEquals(text(R.string.registerPremiumConfirmed), ShadowToast.getTextOfLatestToast());
        next(premium, GameList.class);
    }

    @Test
    public void ownedPurchasesAreRestoredOnceAfterFirstListLoad() {
        // The store reports premium and coins_tier2 as owned, so the first load restores both: 50
        // plus 300 gives 350 coins, plus premium.
        IabHelper.setTestStore(PRICES, "premium", "coins_tier2");
        ActivityController<GameList> list = gameList(app);
        TestSupport.await(() -> app.getOwnUser().getCoins() == 350 && app.getOwnUser().isHasPremium());

        // Only coins_tier2 is still owned. Resuming reloads the user, but the coins stay at 350,
        // so the pack is not restored twice.
        IabHelper.setTestStore(PRICES, "coins_tier2");
        OwnUser before = app.getOwnUser();
        list.pause().resume();
        TestSupport.await(() -> app.getOwnUser() != before && !list.get().getLoadingIndicator().isShown());
        assertEquals(350, app.getOwnUser().getCoins());
    }

    @Test
    public void doublerOnTimesUpUnpaid() {
        gameList(app);
        TimesUpActivity timesUp = timesUp(app);
        assertEquals(text(R.string.buyCurrentlyNotAvailable), ShadowToast.getTextOfLatestToast());
        timesUp.findViewById(R.id.btnBuyDoubler).performClick();
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text(R.string.coinsDoublerInfoMessage), shadowOf(info).getMessage().toString());
        info.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main looper so anything posted by the dialog's OK button has run before
        // checking that nothing started.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(timesUp).getNextStartedActivity());
    }

    @Test
    public void doublerOnTimesUpPaidIsGrantedAndGoesOn() {
        IabHelper.setTestStore(PRICES);
        gameList(app);
        TimesUpActivity timesUp = timesUp(app);
        View doubler = timesUp.findViewById(R.id.btnBuyDoubler);
        doubler.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The OK on the info dialog leads to the buy intent, and the test answers that intent as
        // successful.
        shadowOf(timesUp).receiveResult(buyIntent(timesUp, "coins_doubler"), Activity.RESULT_OK, null);
        TestSupport.await(() -> app.getOwnUser().hasCoinsDoubler());
        // Once the doubler is granted, its button is hidden and the screen moves on to another
        // activity.
        assertEquals(View.GONE, doubler.getVisibility());
        assertNotNull(shadowOf(timesUp).getNextStartedActivity());
    }
}
