/*
 * Serves two contexts on a loopback HttpServer. Any request to /Offline/ping is counted and
 * answered 200 with no body. /Offline/VisitSchedule takes POST only, needs the four device headers
 * and a JSON array whose records each carry action 2 or 3 and five non-blank fields, and answers
 * 601 with the first problem found. Accepted headers and records are appended under the instance
 * lock, and the getters return copies taken under that lock. Port 0 picks a free port, which url()
 * reports.
 */
package offlineapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the site's offline API, which is not to be had here. It serves the two calls that
 * the app makes (RetrofitManager.IAPIConnnector) on a loopback port:
 * POST /Offline/ping answers 200;
 * POST /Offline/VisitSchedule takes the device headers and a JSON list of offline records, checks
 * them, keeps an accepted list and answers 200, or answers 601 with the reason as text.
 * Run it alone with: java offlineapi.OfflineApiServer [port]; point the app at it by setting
 * Constants.WEBSITE_URL to the URL it prints.
 */
public class OfflineApiServer {

    private static final String[] REQUIRED_FIELDS = {"agencyId", "email", "caregiverTelephonyId",
            "clientTelephonyId", "dateTime"};
    private static final String[] DEVICE_HEADERS = {"Model", "OSVersion", "Device", "AppVersion"};
    private static final int CLOCK_IN = 2;
    private static final int CLOCK_OUT = 3;

    private final HttpServer server;
    private final List<JsonObject> records = new ArrayList<>();
    private final List<Map<String, String>> deviceHeaders = new ArrayList<>();
    private int pings;

    public OfflineApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/Offline/ping", exchange -> {
            synchronized (this) {
                pings++;
            }
            answer(exchange, 200, "");
        });
        server.createContext("/Offline/VisitSchedule", this::visitSchedule);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<JsonObject> records() {
        return new ArrayList<>(records);
    }

    public synchronized List<Map<String, String>> deviceHeaders() {
        return new ArrayList<>(deviceHeaders);
    }

    public synchronized int pings() {
        return pings;
    }

    private void visitSchedule(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, "POST only");
            return;
        }
        Map<String, String> headers = new TreeMap<>();
        for (String name : DEVICE_HEADERS) {
            String value = exchange.getRequestHeaders().getFirst(name);
            if (value == null) {
                answer(exchange, 601, "The device header " + name + " is missing.");
                return;
            }
            headers.put(name, value);
        }
        JsonArray list;
        try (InputStreamReader body = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            list = new JsonParser().parse(body).getAsJsonArray();
        } catch (RuntimeException e) {
            answer(exchange, 601, "The offline data is not a list of records.");
            return;
        }
        String problem = check(list);
        if (problem != null) {
            answer(exchange, 601, problem);
            return;
        }
        synchronized (this) {
            deviceHeaders.add(headers);
            for (JsonElement record : list) {
                records.add(record.getAsJsonObject());
            }
        }
        answer(exchange, 200, "");
    }

    /**
     * The reason the list is refused, or null when every record holds what a visit needs.
     */
    private static String check(JsonArray list) {
        for (int i = 0; i < list.size(); i++) {
            if (!list.get(i).isJsonObject()) {
                return "Record " + (i + 1) + " is not a record.";
            }
            JsonObject record = list.get(i).getAsJsonObject();
            JsonElement action = record.get("action");
            if (action == null || (action.getAsInt() != CLOCK_IN && action.getAsInt() != CLOCK_OUT)) {
                return "Record " + (i + 1) + " is neither a clock in nor a clock out.";
            }
            for (String field : REQUIRED_FIELDS) {
                JsonElement value = record.get(field);
                if (value == null || value.getAsString().trim().isEmpty()) {
                    return "Record " + (i + 1) + " has no " + field + ".";
                }
            }
        }
        return null;
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        OfflineApiServer server = new OfflineApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Offline API stand-in at " + server.url());
    }
}
