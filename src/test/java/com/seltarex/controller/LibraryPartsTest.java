/*
 * Exercises app-independent library parts under Robolectric: encrypted preference storage, share
 * intents, widgets that take a font from an attribute, and a countdown button. It also covers an
 * image view that draws text and dims on touch, and Volley requests against a real local HTTP
 * server. Each test builds its parts directly, mostly from attribute sets made in code, and checks
 * the results through Robolectric shadows. The HTTP test starts and stops its own server on
 * loopback, so it needs no outside network.
 */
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
import android.graphics.Typeface;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.seltarex.R;
import com.seltarex.graphic.diming.RatioImageTextViewDimingTouchAdapter;
import com.seltarex.lettersforfriends.TestSupport;
import com.seltarex.remotevolley.ApiRequestFactory;
import com.seltarex.remotevolley.Parameters;
import com.seltarex.remotevolley.RequestListener;
import com.seltarex.util.Sharer;
import com.seltarex.widget.DisabledCountdownButton;
import com.seltarex.widget.FontButton;
import com.seltarex.widget.FontTextView;
import com.seltarex.widget.RatioImageTextView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The maker's library parts the app offers its callers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LibraryPartsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void secureStorageStoresEncrypted() {
        // The name "secure" selects the SharedPreferences file that the raw check below reads. The
        // third argument is what the other instance later differs in.
        SecureStorage storage = new SecureStorage(app, "secure", "geheim");
        storage.storeBoolean("b", true);
        storage.storeInt("i", 42);
        // 1L << 40 is 1099511627776, beyond int range, so this checks that a full long comes back.
        storage.storeLong("l", 1L << 40);
        storage.storeString("s", "Wort");
        storage.storeList("list", new ArrayList<>(Arrays.asList("eins", "zwei")));

        // A second instance with the same arguments must read what the first one wrote, so reads
        // cannot rest on in-memory state.
        SecureStorage again = new SecureStorage(app, "secure", "geheim");
        assertTrue(again.receiveBoolean("b", false));
        assertEquals(42, again.receiveInt("i"));
        assertEquals(1L << 40, again.receiveLong("l"));
        assertEquals("Wort", again.receiveString("s"));
        assertEquals(Arrays.asList("eins", "zwei"), again.receiveList("list"));
        assertTrue(again.hasEncryptedEntry("s"));
        // Reads the backing preferences directly, bypassing SecureStorage.
        Map<String, ?> raw = app.getSharedPreferences("secure", Context.MODE_PRIVATE).getAll();
        // Five stores give five raw entries, one per key, with the list held as a single entry.
        assertEquals(5, raw.size());
        // Neither the plain key "s" nor the plain values appear, so both keys and values are
        // stored transformed.
        assertFalse(raw.containsKey("s") || raw.containsValue("Wort") || raw.containsValue("42"));

        // Same file with a different third argument: every read then acts as if nothing were
        // stored.
        SecureStorage other = new SecureStorage(app, "secure", "anders");
        assertFalse(other.hasEncryptedEntry("s"));
        assertNull(other.receiveString("s"));
        // Unreadable entries come back as -1 for ints, the given default for booleans, null for
        // strings and an empty list for lists.
        assertEquals(-1, other.receiveInt("i"));
        assertFalse(other.receiveBoolean("b", false));
        assertTrue(other.receiveList("list").isEmpty());
    }

    @Test
    public void sharerBuildsShareIntents() {
        // Robolectric records started activities instead of launching them, and the shadow hands
        // them out in order.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new Sharer(activity).setSubject("Betreff").setText("Komm spielen").addExtra("k", "v")
                .setApp(Sharer.TWITTER).startActivity();
        // Without a chooser, the result is a plain-text ACTION_SEND carrying the subject, the text
        // and the custom extra, with the chosen app set as the intent's package.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Betreff", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Komm spielen", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("v", share.getStringExtra("k"));
        assertEquals(Sharer.TWITTER, share.getPackage());

        // setRawStream(7) turns a raw resource id into an android.resource URI ending in /7. The
        // chooser wraps the real intent under EXTRA_INTENT and carries the title.
        new Sharer(activity).setRawStream(7).setType("audio/wav").startActivityWithChooser("Teilen");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Teilen", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/wav", inner.getType());
        assertEquals(Uri.parse("android.resource://" + app.getPackageName() + "/7"),
                inner.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void fontWidgetsTakeTheFontOfTheirAttribute() {
        // Without the fontAsset attribute, FontTextView keeps the standard TextView typeface and
        // FontButton reports null.
        assertEquals(new TextView(app).getTypeface(),
                new FontTextView(app, Robolectric.buildAttributeSet().build()).getTypeface());
        assertNull(new FontButton(app, Robolectric.buildAttributeSet().build()).getTypeface());
        // Loaded directly for comparison; both widgets must yield an equal typeface from the same
        // asset path.
        Typeface font = Typeface.createFromAsset(app.getAssets(), "fonts/plain.ttf");
        assertEquals(font, new FontTextView(app, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.fontAsset, "fonts/plain.ttf").build()).getTypeface());
        assertEquals(font, new FontButton(app, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.fontAsset, "fonts/plain.ttf").build()).getTypeface());
    }

    @Test
    public void countdownButtonEnablesAfterItsSeconds() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // countdownAutoload starts the countdown without a call and countdownSeconds sets its
        // length to one second. The button is disabled from construction on.
        DisabledCountdownButton button = new DisabledCountdownButton(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.text, "Weiter").addAttribute(R.attr.countdownAutoload, "true")
                .addAttribute(R.attr.countdownSeconds, "1").build());
        assertFalse(button.isEnabled());
        activity.setContentView(button);
        // While counting, the button shows the seconds left instead of its text and stays
        // disabled.
        TestSupport.await(() -> "1".equals(button.getText().toString()));
        assertFalse(button.isEnabled());
        // At zero the button enables itself and restores its own text.
        TestSupport.await(button::isEnabled);
        assertEquals("Weiter", button.getText().toString());

        // start(1) runs a second one-second countdown by hand.
        button.start(1);
        TestSupport.await(() -> "1".equals(button.getText().toString()));
        activity.setContentView(new View(activity));
        // Sleeps past that second and drains the main looper, so any pending end-of-countdown work
        // would have run.
        Thread.sleep(1500);
        shadowOf(activity.getMainLooper()).idle();
        assertFalse(button.isEnabled()); // the countdown ends when the button leaves its screen
    }

    @Test
    public void ratioImageTextViewDrawsTextOverImageAndDimsWhileTouched() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Margin 1 leaves no room, so the text size stops after its first step (the legacy
        // graphics measure no text bounds).
        RatioImageTextView view = new RatioImageTextView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.ratioFontColor, "#ff0000").addAttribute(R.attr.ratioTextMargin, "1").build());
        view.setImageResource(com.seltarex.lettersforfriends.R.drawable.shopitem_free);
        // Exact width 200 and unspecified height, then layout at the measured size, as a parent
        // would do.
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.setText("Los"); // sized again for text set after layout
        // A bare Canvas; its shadow records each drawn text with its position and paint.
        Canvas canvas = new Canvas();
        view.draw(canvas);
        ShadowCanvas.TextHistoryEvent text = shadowOf(canvas).getDrawnTextEvent(0);
        assertEquals("Los", text.text);
        // An x of 100 is the middle of the 200-pixel width.
        assertEquals(100f, text.x, 0f);
        // The "#ff0000" given as ratioFontColor arrives as Color.RED.
        assertEquals(Color.RED, text.paint.getColor());
        assertEquals(6f, text.paint.getTextSize(), 0f);

        // The adapter tints the ratio drawable through a colour filter while a finger is down.
        view.setOnTouchListener(new RatioImageTextViewDimingTouchAdapter());
        assertNull(view.getRatioDrawable().getColorFilter());
        long t = SystemClock.uptimeMillis();
        // Down sets a filter and up removes it again, leaving the drawable as it was.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertNotNull(view.getRatioDrawable().getColorFilter());
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        assertNull(view.getRatioDrawable().getColorFilter());
    }

    /** A JSON answer, parsed by its field names. */
    static class Answer {
        String path;
        String query;
        int count;
    }

    @Test
    public void remoteVolleyRequestReachesServerAndParses() throws Exception {
        // Port 0 lets the system pick a free port, read back below through getAddress. A backlog
        // of 0 takes the system default.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/api", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The answer depends on the path suffix: a body that is not JSON, an empty body, or a
            // JSON object echoing the path and raw query with count 3.
            byte[] body = (path.endsWith("/broken") ? "kein json"
                    : path.endsWith("/empty") ? "" : "{\"path\":\"" + path + "\",\"query\":\""
                    + exchange.getRequestURI().getRawQuery() + "\",\"count\":3}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            // A length of -1 tells HttpServer there is no body at all; 0 would instead mean a
            // chunked body.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        try {
            String base = "http://127.0.0.1:" + http.getAddress().getPort() + "/api";
            // Collects responses and errors alike; the test waits on the list's size.
            List<Object> answers = new ArrayList<>();
            RequestListener<Answer> listener = new RequestListener<Answer>() {
                public void onResponse(Answer response) { answers.add(response); }
                public void onErrorResponse(VolleyError error) { answers.add(error); }
            };
            // An anonymous subclass, so that run can call createGetRequest from inside the
            // factory.
            new ApiRequestFactory(app, base) {
                void run() {
                    // q="a b" and n=2 must reach the server as a query string on the GET request.
                    createGetRequest(Answer.class, "/apps", listener, new Parameters().add("q", "a b").add("n", 2)).execute();
                    createGetRequest(Answer.class, "/broken", listener).execute();
                    createGetRequest(Answer.class, "/empty", listener).execute();
                }
            }.run();
            TestSupport.await(() -> answers.size() == 3);
            Answer answer = (Answer) answers.stream().filter(a -> a instanceof Answer).findFirst().get();
            assertEquals("/api/apps", answer.path);
            // The query is form-encoded with a space as "+", and every pair is followed by "&",
            // including the last.
            assertEquals("q=a+b&n=2&", answer.query);
            assertEquals(3, answer.count);
            // The broken and empty bodies both fail, and at least the non-JSON one fails as a
            // ParseError.
            assertEquals(2, answers.stream().filter(a -> a instanceof VolleyError).count());
            assertTrue(answers.stream().anyMatch(a -> a instanceof ParseError));
        } finally {
            // Stops the server at once, whether the asserts passed or not.
            http.stop(0);
        }
    }
}
