// Stands in for the cross-promotion (CPS) server: answers the GET paths of the client's
// CpsRequestFactory from a small in-memory list of promoted apps, and their icon.
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

public class CpsService {

    /** id, package name, name, description */
    private static final String[][] APPS = {
            { "1", "com.example.zahlenturm", "Zahlenturm", "Staple Zahlen, bis der Turm zehn ergibt." },
            { "2", "com.example.wortkette", "Wortkette", "Jedes Wort beginnt mit dem letzten Buchstaben des vorigen." },
            { "3", "com.example.farbfluss", "Farbfluss", "Verbinde gleiche Farben, ohne dass Linien sich kreuzen." },
            { "4", "com.example.kreuzundquer", "Kreuz und Quer", "Ein kleines Kreuzworträtsel für jeden Tag." } };

    private static final Map<String, String> STRINGS = Map.of("close", "Schließen", "back", "Zurück",
            "more_info", "Zum Store", "tipps", "Unsere Tipps", "app_ot_day", "App des Tages", "more_bar", "Mehr");

    public static void register(HttpServer server) {
        server.createContext("/cps", CpsService::handle);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/cps".length());
        if (path.equals("/icon.png")) {
            BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            int[] pixels = new int[48 * 48];
            Arrays.fill(pixels, 0x3399ff);
            image.setRGB(0, 0, 48, 48, pixels, 0, 48);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            send(exchange, 200, "image/png", png.toByteArray());
            return;
        }
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/cps";
        List<Map<String, Object>> all = new ArrayList<>();
        List<Map<String, Object>> offered = new ArrayList<>();
        for (String[] app : APPS) {
            Map<String, Object> dto = new LinkedHashMap<>();
            dto.put("id", Integer.valueOf(app[0]));
            dto.put("packageName", app[1]);
            dto.put("name", app[2]);
            dto.put("description", app[3]);
            dto.put("iconUrl", base + "/icon.png");
            dto.put("androidLink", "market://details?id=" + app[1] + "&referrer=cps");
            all.add(dto);
            // Premium users see no promotion; installed apps are not offered.
            if (!"1".equals(query.get("isPremium")) && !query.entrySet().stream().anyMatch(
                    e -> e.getKey().startsWith("installedApps[") && e.getValue().equals(app[0]))) {
                offered.add(dto);
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("ok", true);
        answer.put("strings", STRINGS);
        switch (path) {
            case "/allapps":
                answer.put("apps", all);
                break;
            case "/listapps":
                answer.put("apps", offered);
                break;
            case "/interstitial":
                if (!offered.isEmpty()) {
                    answer.put("app", offered.get(0));
                }
                break;
            case "/appoftheday":
                if (!offered.isEmpty()) {
                    answer.put("app", offered.get(LocalDate.now().getDayOfYear() % offered.size()));
                }
                break;
            default:
                send(exchange, 404, "text/plain", new byte[0]);
                return;
        }
        send(exchange, 200, "application/json; charset=UTF-8", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
