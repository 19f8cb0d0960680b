/*
 * Runs one HTTP POST per execute. On the main thread it shows the indicator and calls onStarted.
 * Then, on a shared daemon pool, it form-encodes the params, posts them, checks the status, parses
 * the JSON and turns the outcome into a result, a server error or another exception. Back on the
 * main thread it hides the indicator and calls the listeners. Listeners and indicator are read
 * only when those posted steps run.
 */
package com.seltarex.remote;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.seltarex.remote.exception.HttpNotAvailableException;
import com.seltarex.remote.exception.RemoteException;

import org.apache.http.message.BasicNameValuePair;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Posts its parameters form-encoded and parses the JSON answer into the result class. A JSON
 * object with an "error" object {"code", "message"} is a failure reported by the server.
 */
public class Request<T extends Result> {

    private static final Gson GSON = new Gson();
    private static final int TIMEOUT_MILLIS = 20000;
    /**
     * The cached pool reuses idle threads and adds one per concurrent request; daemon threads do
     * not keep the process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "request");
                    thread.setDaemon(true);
                    return thread;
                }
            });

    /**
     * Bound to the main looper, so posted steps run on the UI thread whichever thread calls
     * execute.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<RequestListener<T>> listeners = new ArrayList<RequestListener<T>>();
    private final Class<T> resultClass;
    private final String url;
    private final List<BasicNameValuePair> params;
    private Indicator indicator;

    /**
     * Package-private, so only code in this package can create requests.
     */
    Request(Class<T> resultClass, String url, List<BasicNameValuePair> params) {
        this.resultClass = resultClass;
        this.url = url;
        this.params = params;
    }

    public void addRequestListener(RequestListener<T> listener) {
        listeners.add(listener);
    }

    public void setIndicator(Indicator indicator) {
        this.indicator = indicator;
    }

    /**
     * Returns at once; the request runs on a background thread and the listeners are called on
     * the main thread.
     */
    public void execute() {
        // Posting puts show and onStarted on the main thread even when execute is called
        // elsewhere.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (indicator != null) {
                    indicator.show();
                }
                for (RequestListener<T> listener : listeners) {
                    listener.onStarted();
                }
                EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        // send returns every Exception instead of throwing it, so deliver runs for
                        // each request.
                        deliver(send());
                    }
                });
            }
        });
    }

    /**
     * @return the result, or the exception to report
     */
    private Object send() {
        try {
            StringBuilder body = new StringBuilder();
            for (BasicNameValuePair pair : params) {
                // Null values are sent as empty; a null name value becomes "name=".
                String value = pair.getValue() == null ? "" : pair.getValue();
                // For example, params a=1 and b="x y" give "a=1&b=x+y", since URLEncoder turns a
                // space into a plus sign.
                body.append(body.length() == 0 ? "" : "&")
                        .append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value, "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // Both limits are 20 s; a timeout throws, is caught below and reaches listeners
                // through onException.
                connection.setConnectTimeout(TIMEOUT_MILLIS);
                connection.setReadTimeout(TIMEOUT_MILLIS);
                // Enabling output makes HttpURLConnection send the request as a POST.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.toString().getBytes("UTF-8"));
                out.close();
                // Any code other than 200, even another 2xx code, is reported as
                // HttpNotAvailableException.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return new HttpNotAvailableException(
                            "HTTP " + connection.getResponseCode() + " for " + url);
                }
                JsonElement json;
                try {
                    json = JsonParser.parseReader(
                            new InputStreamReader(connection.getInputStream(), "UTF-8"));
                } catch (RuntimeException e) {
                    json = null;
                }
                // A top-level array or primitive is rejected the same way as unparsable JSON.
                if (json == null || !json.isJsonObject()) {
                    return new HttpNotAvailableException("no JSON object from " + url);
                }
                // A non-object "error" member throws ClassCastException, which the outer catch
                // returns.
                JsonObject error = json.getAsJsonObject().getAsJsonObject("error");
                if (error != null) {
                    // For example, {"error":{"code":3,"message":"x"}} gives a RemoteException with
                    // code 3 and message "x".
                    return new RemoteException(error.get("code").getAsInt(),
                            error.get("message").getAsString());
                }
                // Gson maps members onto resultClass fields by name; missing members leave fields
                // at their defaults.
                return GSON.fromJson(json, resultClass);
            } finally {
                // Runs on every path, including the early returns.
                connection.disconnect();
            }
        } catch (Exception e) {
            return e;
        }
    }

    private void deliver(final Object outcome) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (indicator != null) {
                    indicator.hide();
                }
                for (RequestListener<T> listener : listeners) {
                    // Tested first, so a server-reported error reaches onRemoteException rather
                    // than the generic branch.
                    if (outcome instanceof RemoteException) {
                        listener.onRemoteException((RemoteException) outcome);
                    } else if (outcome instanceof Exception) {
                        listener.onException(Request.this, (Exception) outcome);
                    } else {
                        listener.onSuccess(resultClass.cast(outcome));
                    }
                }
                // onCompleted follows for every listener after all outcome callbacks, whatever the
                // outcome.
                for (RequestListener<T> listener : listeners) {
                    listener.onCompleted();
                }
            }
        });
    }
}
