/*
 * Keeps one StubServer for all tests in the JVM and points the app's hosts at it through system
 * properties. It lets tests act on that server as a second client over plain HTTP. It also waits
 * for app work that finishes on other threads. call, register and signIn all go through server(),
 * so their first use starts the server too.
 */
package com.seltarex.lettersforfriends;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.seltarex.lettersforfriends.application.LettersForFriends;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Starts the stand-in server once and points the app's API host and the CPS host at it; waits for
 * requests that run off the main thread.
 */
public final class TestSupport {

    /**
     * Created on the first server() call and never stopped, so every test in one JVM shares it and
     * whatever data it holds.
     */
    private static StubServer server;

    private TestSupport() {
    }

    /** Call before the Application is created: from @BeforeClass (a static block runs too late). */
    public static synchronized StubServer server() {
        // Together with synchronized, this check makes sure only one server is started and the
        // properties are set only once; later calls just return it.
        if (server == null) {
            server = StubServer.start(0);
            // App API requests go under /service and CPS requests under /cps on the same server;
            // call() below also posts under /service.
            System.setProperty("lettersforfriends.apiHost", server.getUrl() + "/service");
            System.setProperty("cps.serviceHost", server.getUrl() + "/cps");
        }
        return server;
    }

    /** Idles the main looper until the condition holds; fails after ten seconds. */
    public static void await(BooleanSupplier condition) {
        // The deadline uses wall-clock time, not looper time, because the awaited work runs on
        // real threads.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling comes before the check so results that threads have already posted are
            // handled; a condition that already holds returns without sleeping.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                // A short pause between idles lets background threads make progress.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Posts to the stand-in server as another client would (e.g. the partner); returns its answer. */
    public static JsonObject call(String path, String... keysAndValues) {
        try {
            StringBuilder body = new StringBuilder();
            // Arguments come as key, value pairs, so their count must be even, since
            // keysAndValues[i + 1] is read. Only the values are URL-encoded; for example ("email",
            // "a b") gives email=a+b.
            for (int i = 0; i < keysAndValues.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                        .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(server().getUrl() + "/service" + path)
                    .openConnection();
            // With output enabled and no method set, HttpURLConnection sends the written body as a
            // POST.
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // For an HTTP error status, getInputStream throws an IOException, which becomes an
            // AssertionError below; a successful body must be a JSON object.
            try (InputStream in = c.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                        .getAsJsonObject();
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Registers a new user on the server; returns {email, password, sid}. */
    public static String[] register() {
        // The first eight hex characters of a random UUID keep addresses distinct among tests that
        // share the one server.
        String email = "u" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        // Only the email is sent; the server's answer supplies the password and the session id.
        JsonObject result = call("/auth/register", "email", email);
        return new String[] {email, result.get("password").getAsString(), result.get("sid").getAsString()};
    }

    /** Registers a new user and stores its login in the app, as a finished registration does. */
    public static String[] signIn(LettersForFriends app) {
        String[] user = register();
        // Sets the login and then the session id directly on the app's auth manager; the app
        // itself makes no request here.
        app.getAuthManager().setLoginCredentials(user[0], user[1]);
        app.getAuthManager().setSessionId(user[2]);
        return user;
    }
}
