// Stand-in for the game's server: HTTP on 127.0.0.1, the game API under /service (Store), CPS under /cps.
package stubserver;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public final class StubServer {
	private static final Gson GSON = new Gson();
	private final HttpServer http;
	private final Store store = new Store();

	private StubServer(HttpServer http) {
		this.http = http;
	}

	/** Starts the server on 127.0.0.1; port 0 takes a free port. */
	public static StubServer start(int port) {
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			StubServer server = new StubServer(http);
			server.store.picture = server.getUrl() + "/cps/icon.png";
			http.createContext("/service", server::service);
			CpsService.register(http);
			http.start();
			return server;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public String getUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public String pushToken(String email) {
		synchronized (store) {
			return store.pushToken(email);
		}
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) {
		System.out.println("Stand-in server at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).getUrl());
	}

	/** A form-encoded POST in, a JSON object out: the result, or a failure as {"error":{..}}. */
	private void service(HttpExchange exchange) throws IOException {
		List<String[]> pairs = new ArrayList<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
			int i = pair.indexOf('=');
			if (!pair.isEmpty()) {
				pairs.add(new String[] {URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), UTF_8),
					i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), UTF_8)});
			}
		}
		String path = exchange.getRequestURI().getPath().substring("/service".length());
		int status = 500;
		Object result = null;
		try {
			synchronized (store) {
				result = store.handle(path, new Store.Params(pairs));
			}
			status = result == null ? 404 : 200;
		} catch (Store.Fail f) {
			result = Store.m("error", Store.m("code", f.code, "message", f.getMessage()));
			status = 200;
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		byte[] body = result == null ? new byte[0] : GSON.toJson(result).getBytes(UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
