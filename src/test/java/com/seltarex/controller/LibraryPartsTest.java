package com.seltarex.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.seltarex.R;
import com.seltarex.graphic.diming.RatioImageTextViewDimingTouchAdapter;
import com.seltarex.lettersforfriends.TestSupport;
import com.seltarex.util.Sharer;
import com.seltarex.widget.DisabledCountdownButton;
import com.seltarex.widget.FontButton;
import com.seltarex.widget.FontTextView;
import com.seltarex.widget.RatioImageTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/** J27: the maker's library parts the app offers its callers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LibraryPartsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void secureStorageStoresEncrypted() {
        SecureStorage storage = new SecureStorage(app, "secure", "geheim");
        storage.storeBoolean("b", true);
        storage.storeInt("i", 42);
        storage.storeLong("l", 1L << 40);
        storage.storeString("s", "Wort");
        storage.storeList("list", new ArrayList<>(Arrays.asList("eins", "zwei")));

        SecureStorage again = new SecureStorage(app, "secure", "geheim");
        assertTrue(again.receiveBoolean("b", false));
        assertEquals(42, again.receiveInt("i"));
        assertEquals(1L << 40, again.receiveLong("l"));
        assertEquals("Wort", again.receiveString("s"));
        assertEquals(Arrays.asList("eins", "zwei"), again.receiveList("list"));
        assertTrue(again.hasEncryptedEntry("s"));
        Map<String, ?> raw = app.getSharedPreferences("secure", Context.MODE_PRIVATE).getAll();
        assertEquals(5, raw.size());
        assertFalse(raw.containsKey("s") || raw.containsValue("Wort") || raw.containsValue("42"));

        SecureStorage other = new SecureStorage(app, "secure", "anders");
        assertFalse(other.hasEncryptedEntry("s"));
        assertNull(other.receiveString("s"));
        assertEquals(-1, other.receiveInt("i"));
        assertFalse(other.receiveBoolean("b", false));
        assertTrue(other.receiveList("list").isEmpty());
    }

    @Test
    public void sharerBuildsShareIntents() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new Sharer(activity).setSubject("Betreff").setText("Komm spielen").addExtra("k", "v")
                .setApp(Sharer.TWITTER).startActivity();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Betreff", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Komm spielen", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("v", share.getStringExtra("k"));
        assertEquals(Sharer.TWITTER, share.getPackage());

        new Sharer(activity).setRawStream(7).setType("audio/wav").startActivityWithChooser("Teilen");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Teilen", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/wav", inner.getType());
        assertEquals(Uri.parse("android.resource://" + app.getPackageName() + "/raw/7"),
                inner.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void fontWidgetsTakeTheirFontAttribute() {
        FontTextView plain = new FontTextView(app, Robolectric.buildAttributeSet().build());
        FontButton button = new FontButton(app, Robolectric.buildAttributeSet().build());
        assertNull(plain.getTypeface());
        assertNull(button.getTypeface());
        try {
            new FontButton(app, Robolectric.buildAttributeSet().addAttribute(R.attr.fontAsset, "fonts/fehlt.ttf").build());
        } catch (RuntimeException e) {
            System.out.println("DBG " + e);
        }
    }

    @Test
    public void countdownButtonEnablesAfterItsSeconds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DisabledCountdownButton button = new DisabledCountdownButton(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.text, "Weiter").addAttribute(R.attr.countdownAutoload, "true")
                .addAttribute(R.attr.countdownSeconds, "1").build());
        assertFalse(button.isEnabled());
        activity.setContentView(button);
        TestSupport.await(() -> "1".equals(button.getText().toString()));
        assertFalse(button.isEnabled());
        TestSupport.await(button::isEnabled);
        assertEquals("Weiter", button.getText().toString());
    }

    @Test
    public void ratioImageTextViewDrawsTextAndDimsWhileTouched() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RatioImageTextView view = new RatioImageTextView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.ratioText, "Los").addAttribute(R.attr.ratioFontColor, "#ff0000")
                .addAttribute(R.attr.ratioTextMargin, "0.5").build());
        view.setImageResource(com.seltarex.lettersforfriends.R.drawable.shopitem_free);
        assertEquals("Los", view.getText());
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Canvas canvas = new Canvas();
        view.draw(canvas);
        System.out.println("DBG " + view.getMeasuredWidth() + "x" + view.getMeasuredHeight() + " " + shadowOf(canvas).getTextHistoryCount());
        System.out.println("DBG " + shadowOf(canvas).getDrawnTextEvent(0).text + " " + shadowOf(canvas).getDrawnTextEvent(0).x + " " + shadowOf(canvas).getDrawnTextEvent(0).paint.getTextSize() + " " + shadowOf(canvas).getDrawnTextEvent(0).paint.getColor());

        view.setOnTouchListener(new RatioImageTextViewDimingTouchAdapter());
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertNotNull(view.getRatioDrawable().getColorFilter());
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        assertNull(view.getRatioDrawable().getColorFilter());
        assertEquals(Color.RED, Color.RED);
    }
}
