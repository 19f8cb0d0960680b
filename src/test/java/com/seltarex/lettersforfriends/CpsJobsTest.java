/*
 * Tests the cross promotion library inside the app: the CPS bar as a row of the game list, the app
 * of the day shown on resume, the CPS interstitial before a round result, and the CPS screen with
 * its store link. The helpers find the bar among the list's adapter items, find views by the text
 * they show, open a CpsActivity from a started intent and click its store link. ShopJobsTest
 * supplies the game list, TimesUp and the step to the next screen. The referrer, interstitialViews
 * and appOfTheDayViews parameters of the store link show which path opened the screen.
 */
package com.seltarex.lettersforfriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import com.seltarex.cps.CpsBarView;
import com.seltarex.cps.CpsController;
import com.seltarex.cps.internal.CpsActivity;
import com.seltarex.cps.internal.CpsCache;
import com.seltarex.cps.internal.request.CpsRequestListener;
import com.seltarex.cps.internal.request.CpsResult;
import com.seltarex.lettersforfriends.activity.GameList;
import com.seltarex.lettersforfriends.activity.GameResultActivity;
import com.seltarex.lettersforfriends.activity.TimesUpActivity;
import com.seltarex.lettersforfriends.api.entity.OwnUser;
import com.seltarex.lettersforfriends.application.LettersForFriends;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Cross promotion: CPS bar, app of the day, CPS interstitial, CPS screen and its link. */
@RunWith(RobolectricTestRunner.class)
public class CpsJobsTest {

    @BeforeClass
    public static void server() {
        TestSupport.server();
    }

    private final LettersForFriends app = (LettersForFriends) RuntimeEnvironment.getApplication();

    private static CpsBarView bar(GameList list) {
        // The bar is an item of the adapter, not a child view, so it is looked up among the
        // adapter's items.
        Adapter rows = ((ListView) list.findViewById(R.id.listView)).getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof CpsBarView) {
                return (CpsBarView) rows.getItem(i);
            }
        }
        // Failing here names the missing bar, where returning null would only surface later in the
        // caller.
        throw new AssertionError("no CPS bar");
    }

    /** The view showing exactly this text, searched depth first. */
    private static TextView find(View view, String text) {
        // Returns the first match in depth-first child order, or null when no view in the tree
        // shows this text.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        // The condition also checks for ViewGroup, so the loop ends at once on a leaf view.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Activity open(Intent intent) {
        // Checks that the intent targets CpsActivity before building it.
        assertEquals(CpsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CpsActivity.class, intent).setup().get();
    }

    /** Clicks the store link of a CPS screen and returns the link it opens. */
    private static String storeLink(Activity cps) {
        // The store button is found by its label, "Zum Store".
        find(cps.getWindow().getDecorView(), "Zum Store").performClick();
        Intent view = shadowOf(cps).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view.getDataString();
    }

    @Test
    public void adsUserSeesBarAndAppOfTheDayOnce() {
        ActivityController<GameList> controller = ShopJobsTest.gameList(app);
        GameList list = controller.get();
        CpsBarView bar = bar(list);
        // The bar fills asynchronously with four apps, and the app of the day arrives in CpsCache
        // from the same load.
        TestSupport.await(() -> bar.getChildCount() == 4 && CpsCache.getInstance().getAppOfTheDay() != null);
        assertNotNull(find(bar, "Zahlenturm"));
        ((View) find(bar, "Wortkette").getParent()).performClick();
        Activity details = open(shadowOf(list).getNextStartedActivity());
        // Opened from the bar, the link counts no interstitial and no app of the day views.
        assertEquals("market://details?id=com.example.wortkette&referrer=cps&interstitialViews=0&appOfTheDayViews=0",
                storeLink(details));
        find(bar, "Mehr").performClick();
        assertNotNull(find(open(shadowOf(list).getNextStartedActivity()).getWindow().getDecorView(), "Kreuz und Quer"));

        String name = CpsCache.getInstance().getAppOfTheDay().getName();
        // Pausing and resuming, as returning to the list does, shows the app of the day now that
        // it is cached.
        controller.pause().resume();
        TestSupport.await(() -> shadowOf(list).peekNextStartedActivity() != null);
        Activity appOfTheDay = open(shadowOf(list).getNextStartedActivity());
        View screen = appOfTheDay.getWindow().getDecorView();
        assertNotNull(find(screen, "App des Tages"));
        assertNotNull(find(screen, name));
        // Opened as the app of the day, appOfTheDayViews is 1.
        assertTrue(storeLink(appOfTheDay).endsWith("&referrer=cps&interstitialViews=0&appOfTheDayViews=1"));

        // once a day
        OwnUser before = app.getOwnUser();
        controller.pause().resume();
        TestSupport.await(() -> app.getOwnUser() != before);
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void adsUserSeesCpsInterstitialBeforeRoundResult() {
        ShopJobsTest.gameList(app);
        TimesUpActivity timesUp = ShopJobsTest.timesUp(app);
        timesUp.findViewById(R.id.btnNext).performClick();
        Intent shown = shadowOf(timesUp).getNextStartedActivity();
        Activity interstitial = open(shown);
        // Opened as an interstitial, interstitialViews is 1.
        assertEquals("market://details?id=com.example.zahlenturm&referrer=cps&interstitialViews=1&appOfTheDayViews=0",
                storeLink(interstitial));
        find(interstitial.getWindow().getDecorView(), "Schließen").performClick();
        // Closing sets the CPS screen's result, which the test hands back to TimesUp as the system
        // would; only then does TimesUp go on to the result.
        shadowOf(timesUp).receiveResult(shown, shadowOf(interstitial).getResultCode(), null);
        ShopJobsTest.next(timesUp, GameResultActivity.class);
    }

    @Test
    public void answerThatIsNotOkFails() {
        List<String> calls = new ArrayList<>();
        new CpsRequestListener<CpsResult>() {
            public void onSuccess(CpsResult result) { calls.add("success"); }
            public void onFail() { calls.add("fail"); }
        }.onResponse(new Gson().fromJson("{ok:false}", CpsResult.class));
        assertEquals(List.of("fail"), calls);
    }

    @Test
    public void premiumUserSeesNoBarAndNoAppOfTheDay() {
        String sid = TestSupport.signIn(app)[2];
        TestSupport.call("/account/purchase", "sid", sid, "data[0]", "{\"productId\":\"premium\"}");
        app.getPreferences().setTutorialSeen(true);
        GameList list = Robolectric.buildActivity(GameList.class).setup().get();
        // Waits until looking up STRING_MORE_BAR yields something other than the key itself, which
        // shows that CPS has loaded, so the empty bar checked below is not just an early state.
        TestSupport.await(() -> !CpsController.STRING_MORE_BAR.equals(
                CpsController.getInstance().getString(CpsController.STRING_MORE_BAR)));
        assertEquals(0, bar(list).getChildCount());
        assertNull(CpsCache.getInstance().getAppOfTheDay());
    }
}
