// Stand-in for the app's own server, which can't be had here. Plain Java on the JDK's HTTP server:
// every answer is computed from the JSON files and images of a data folder. Run it alone with
//   mvn -q compile exec:java -Dexec.mainClass=server.StoreServer -Dexec.args="8080 stubs/sample"
// and start the app with -Dshop.server=http://127.0.0.1:8080.
//
// The data folder:
//   news.json, recipes.json, shops.json, products.json (the catalogue), sevendays.json,
//   sevendays-1.json to sevendays-5.json (the categories), economy.json: each a list as the app
//   reads it, with its "lastId"; api/<name>/ answers the file, api/<name>/count/ its lastId;
//   recipe-<id>.json: a recipe's detail; announcement-economy.json, announcement-sevendays.json;
//   settings.json: {"maxDistance", "maxMinutes", "message"} for the price check, and "notFound",
//   the message for a barcode that a shop doesn't have;
//   prices.json: {"products": [{"barcode", "code", "name", "unit", "priceUnit", "priceDate",
//   "prices": {"<shop number>": price}}]};
//   any other file, such as an image, under its own path.
// The server writes devices.json (the registered devices), tokens.json (the push tokens by device)
// and wrong-prices.json (the reported scans) there.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StoreServer {
    private static final Pattern LIST = Pattern.compile("/api/([a-z]+)/(count/)?");
    private static final Pattern CATEGORY = Pattern.compile("/api/sevendays/category/(\\d+)");

    private final File data;
    private final HttpServer http;
    // The JDK's server handles one request at a time, on its own thread.
    private long nextScan = 1;
    // A scan's id gives its barcode and shop.
    private final Map<Long, String> scans = new HashMap<>();

    public StoreServer(int port, File data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        StoreServer server = new StoreServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Serving " + args[1] + " on http://127.0.0.1:" + server.getPort());
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            Matcher list = LIST.matcher(path);
            Matcher category = CATEGORY.matcher(path);
            if (path.equals("/api/actions/ids/")) {
                sendJson(exchange, 200, actionIds());
            } else if (path.equals("/api/sevendays/category/count/")) {
                sendJson(exchange, 200, lastId("sevendays-" + query.get("category")));
            } else if (category.matches()) {
                sendJson(exchange, 200, read("sevendays-" + category.group(1) + ".json"));
            } else if (path.startsWith("/api/recipes/detail/")) {
                sendJson(exchange, 200, read("recipe-" + path.substring("/api/recipes/detail/".length()) + ".json"));
            } else if (path.startsWith("/api/announcements/")) {
                sendJson(exchange, 200, read("announcement-" + path.substring("/api/announcements/".length()) + ".json"));
            } else if (list.matches()) {
                sendJson(exchange, 200, list.group(2) != null ? lastId(list.group(1)) : read(list.group(1) + ".json"));
            } else if (path.equals("/customerapi/6/api/devices")) {
                JSONObject device = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                record("devices.json", device.optString("id"), device);
                JSONObject settings = read("settings.json");
                settings.remove("notFound");
                sendJson(exchange, 200, settings);
            } else if (path.equals("/customerapi/6/api/products")) {
                price(exchange, query.get("barcode"), query.get("shop"));
            } else if (path.equals("/customerapi/6/api/wrong-prices")) {
                String scan = scans.get(Long.valueOf(query.get("scan")));
                record("wrong-prices.json", scan, query.get("device"));
                send(exchange, 200, "text/plain", new byte[0]);
            } else if (path.equals("/api/gcm/register/")) {
                record("tokens.json", query.get("uid"), query.get("token"));
                send(exchange, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
            } else {
                File file = new File(data, path.substring(1));
                if (!file.isFile()) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    send(exchange, 200, Files.probeContentType(file.toPath()), Files.readAllBytes(file.toPath()));
                }
            }
        } catch (IOException | JSONException | RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The price of the barcode in the shop, or 404 with the message when the shop hasn't it. A
     * scan whose wrong price was reported says so.
     */
    private void price(HttpExchange exchange, String barcode, String shop) throws IOException, JSONException {
        JSONArray products = read("prices.json").getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.getJSONObject(i);
            JSONObject prices = product.getJSONObject("prices");
            if (product.getString("barcode").equals(barcode) && prices.has(shop)) {
                long scanId = nextScan++;
                String scan = barcode + " " + shop;
                scans.put(scanId, scan);
                JSONObject answer = new JSONObject()
                        .put("code", product.optInt("code"))
                        .put("barcodes", new JSONArray().put(barcode))
                        .put("name", product.getString("name"))
                        .put("unit", product.optString("unit"))
                        .put("priceUnit", product.optString("priceUnit"))
                        .put("price", prices.getDouble(shop))
                        .put("isWrongPriceRegistered", recorded("wrong-prices.json").has(scan))
                        .put("scanId", scanId)
                        .put("priceDate", product.getString("priceDate"));
                sendJson(exchange, 200, answer);
                return;
            }
        }
        sendJson(exchange, 404, new JSONObject().put("message", read("settings.json").getString("notFound")));
    }

    /**
     * The ids of the products of every promotion list.
     */
    private JSONObject actionIds() throws IOException, JSONException {
        JSONArray ids = new JSONArray();
        for (File file : data.listFiles((dir, name) -> name.matches("(sevendays(-\\d)?|economy)\\.json"))) {
            JSONArray products = read(file.getName()).getJSONArray("products");
            for (int i = 0; i < products.length(); i++) {
                ids.put(products.getJSONObject(i).getLong("id"));
            }
        }
        return new JSONObject().put("products", ids);
    }

    private JSONObject lastId(String list) throws IOException, JSONException {
        return new JSONObject().put("lastId", read(list + ".json").get("lastId"));
    }

    private JSONObject read(String name) throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8));
    }

    private JSONObject recorded(String name) throws IOException, JSONException {
        return new File(data, name).exists() ? read(name) : new JSONObject();
    }

    private void record(String name, String key, Object value) throws IOException, JSONException {
        JSONObject records = recorded(name).put(key, value);
        Files.write(new File(data, name).toPath(), records.toString(2).getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static void sendJson(HttpExchange exchange, int status, JSONObject json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
