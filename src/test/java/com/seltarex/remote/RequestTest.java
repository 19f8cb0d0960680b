/*
 * Runs Requests from RequestFactory against a local JDK HttpServer and checks what is sent and the
 * order of indicator and listener events. The handler stores the method, URI, content type and
 * body in received, then answers with the status and answer the test set beforehand. run builds
 * one request with fixed parameters, a logging indicator and two listeners, executes it and idles
 * the main looper until the last event arrives. log marks events raised off the main thread, so
 * the exact lists also prove every callback arrives on the main thread.
 */
package com.seltarex.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.seltarex.lettersforfriends.TestSupport;
import com.seltarex.remote.exception.HttpNotAvailableException;
import com.seltarex.remote.exception.RemoteException;
import com.seltarex.remote.parameters.ApiParameters;
import com.seltarex.remote.parameters.Parameters;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {

    /**
     * Result type whose name is filled from the JSON answer, as {"name":"Anna"} gives Anna.
     */
    static class TestResult extends Result {
        String name;
    }

    private HttpServer server;
    private String host;
    /**
     * Written on the server's dispatch thread and read by the test thread, so these fields are
     * volatile.
     */
    private volatile String received;
    private volatile int status;
    private volatile String answer;
    private final List<String> events = new ArrayList<>();
    /**
     * Holds the last exception given to onException; it is not cleared between runs within one
     * test.
     */
    private Exception failure;

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            received = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestHeaders().getFirst("Content-Type") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The answer and status are read for each request, so a test sets them before calling
            // run.
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // The path /game/list is appended to this host, so it arrives as /service/game/list.
        host = "http://127.0.0.1:" + server.getAddress().getPort() + "/service";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void sendsParametersInOrderWithOrWithoutDefaults() {
        status = 200;
        answer = "{\"name\":\"Anna\"}";
        run(host, true);
        // "ä b" is form-encoded in UTF-8 as %C3%A4+b, p[] becomes p%5B%5D and repeats in the order
        // added, a null value gives n=, and the default sid comes last.
        assertEquals("POST /service/game/list application/x-www-form-urlencoded; charset=UTF-8 "
                + "a=%C3%A4+b&p%5B%5D=1&p%5B%5D=2&n=&sid=s1", received);
        // The indicator shows before any listener starts and hides before any result, and each
        // phase reaches A before B, in the order they were added.
        assertEquals(Arrays.asList("show", "A started", "B started", "hide", "A success Anna",
                "B success Anna", "A completed", "B completed"), events);

        events.clear();
        run(host, false);
        // Without defaults, the body ends at n= with no sid.
        assertTrue(received, received.endsWith(" a=%C3%A4+b&p%5B%5D=1&p%5B%5D=2&n="));
        // Index 4 is the first result event, as in the list above.
        assertEquals("A success Anna", events.get(4));
    }

    @Test
    public void failuresReachTheirListenerAndHideTheIndicator() throws IOException {
        status = 200;
        // An error object inside a 200 answer goes to onRemoteException with its code and message,
        // not to onSuccess.
        answer = "{\"error\":{\"code\":403,\"message\":\"Sitzung abgelaufen\"}}";
        run(host, true);
        assertEquals(Arrays.asList("show", "A started", "B started", "hide",
                "A remote 403 Sitzung abgelaufen", "B remote 403 Sitzung abgelaufen", "A completed",
                "B completed"), events);

        events.clear();
        // A 500 status with a non-JSON body goes to onException as an HttpNotAvailableException.
        status = 500;
        answer = "<html>";
        run(host, true);
        assertTrue(failure instanceof HttpNotAvailableException);
        assertEquals(Arrays.asList("show", "A started", "B started", "hide", "A exception",
                "B exception", "A completed", "B completed"), events);

        events.clear();
        int freePort;
        // Opening and then closing a socket on port 0 yields a port that is very likely unused, so
        // connecting to it fails with an IOException.
        try (ServerSocket socket = new ServerSocket(0)) {
            freePort = socket.getLocalPort();
        }
        run("http://127.0.0.1:" + freePort + "/service", true);
        assertTrue(String.valueOf(failure), failure instanceof IOException);
        // Even when the connection fails, the indicator hides before the first failure callback.
        assertEquals("hide", events.get(3));
        assertEquals("A exception", events.get(4));
    }

    private void run(String host, boolean withDefaults) {
        // The anonymous subclass replaces the default parameters with a single sid=s1.
        RequestFactory factory = new RequestFactory(null, host) {
            @Override
            protected Parameters.DefaultParameterCreator getDefaultParameterCreator() {
                return () -> Collections.singletonList(new BasicNameValuePair("sid", "s1"));
            }
        };
        Request<TestResult> request = factory.createRequest(TestResult.class, "/game/list",
                new ApiParameters().add("a", "ä b").add("p[]", 1).add("p[]", 2L)
                        .add("n", (String) null), withDefaults);
        request.setIndicator(new Indicator() {
            @Override
            public void show() {
                log("show");
            }

            @Override
            public void hide() {
                log("hide");
            }

            @Override
            public boolean isShown() {
                return false;
            }
        });
        request.addRequestListener(listener("A"));
        request.addRequestListener(listener("B"));
        request.execute();
        // B was added last and its completed event ends every asserted list, so once it appears
        // all events are in.
        TestSupport.await(() -> events.contains("B completed"));
    }

    private RequestListener<TestResult> listener(final String name) {
        return new RequestListener<TestResult>() {
            @Override
            public void onStarted() {
                log(name + " started");
            }

            @Override
            public void onSuccess(TestResult result) {
                log(name + " success " + result.name);
            }

            @Override
            public void onRemoteException(RemoteException e) {
                log(name + " remote " + e.getResponseCode() + " " + e.getResponseString());
            }

            @Override
            public void onException(Request<TestResult> request, Exception e) {
                failure = e;
                log(name + " exception");
            }

            @Override
            public void onCompleted() {
                log(name + " completed");
            }
        };
    }

    private void log(String event) {
        // Events not raised on the main looper are tagged, so the exact-list assertions fail if a
        // callback arrives on another thread.
        events.add(Looper.myLooper() == Looper.getMainLooper() ? event : "off main: " + event);
    }
}
