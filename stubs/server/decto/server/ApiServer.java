// Stand-in of the vendor's API server (stubs/): HTTPS on 127.0.0.1, routes each call to the store or to the content files in data/.
package decto.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON calls are POSTs to "/" named by the body's messageType; "/?sn=" names a service; photos are
 * under "/files/", firmware images and theme backgrounds under "/firmware/". Every answer is
 * "200 OK" except a call it does not know (400) or a missing file (404).
 */
public class ApiServer {

    public static final String KEYSTORE_PASSWORD = "decto-stub";
    /** Relative to the working directory, which is the project root under Maven. */
    public static final Path HOME = Paths.get("stubs", "server");

    public final ServerStore store = new ServerStore();

    private final int port;
    private final Path data = HOME.resolve("data");
    private HttpsServer server;
    private ExecutorService executor;
    private String baseUrl;

    /** Port 0 takes any free port. */
    public ApiServer(int port) {
        this.port = port;
    }

    /** Returns the base URL, https://127.0.0.1:PORT/, to put in the system property decto.api.url. */
    public String start() throws Exception {
        char[] password = KEYSTORE_PASSWORD.toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(HOME.resolve("server.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "decto-api-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
        baseUrl = "https://127.0.0.1:" + server.getAddress().getPort() + "/";
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.equals("/")) {
                Map<String, String> query = query(ex.getRequestURI().getRawQuery());
                Object reply = query.containsKey("sn") ? service(query) : message(new JSONObject(new String(body, StandardCharsets.UTF_8)));
                if (reply == null) send(ex, 400, "application/json", ServerStore.error("Unknown call").toString().getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/files/")) {
                byte[] photo = store.photo(path.substring("/files/".length()));
                if (photo == null) send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "image/jpeg", photo);
            } else if (path.startsWith("/firmware/") && !path.contains("..")) {
                file(ex, data.resolve(path.substring(1)));
            } else {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException e) {
            send(ex, 400, "application/json", ("{\"error\":\"Bad request\"}").getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json", ("{\"error\":\"Technical error\"}").getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The JSON calls; null for an unknown messageType. */
    private Object message(JSONObject b) throws Exception {
        long uid = b.optLong("userserverId", b.optLong("userServerId", b.optLong("userId", b.optLong("uId"))));
        switch (b.optString("messageType")) {
            case "app_register_user": return store.register(b.optString("email"), b.optString("pwd"));
            case "app_login_user": return store.login(b.optString("email"), b.optString("pwd"));
            case "app_login_user_firebase": return store.loginByEmail(b.optString("email"));
            case "app_refresh_user": return store.refresh(uid);
            case "app_update_user": return store.update(uid, b);
            case "app_set_user_status": return store.setStatus(uid, b);
            case "app_logout_user": return store.setStatus(uid, new JSONObject().put("isLoggedIn", false));
            case "app_add_user_score": return store.addScore(uid, b.optLong("points"));
            case "app_add_credit_card": return store.addCard(uid, b.optString("cardnr"));
            case "app_activate_code": return ServerStore.error("This code is not valid");
            case "app_braintree_getclienttoken":
            case "app_buy_with_braintree":
            case "app_buy_with_card":
            case "app_buy_with_points": return ServerStore.error("Payment was not accepted");
            case "app_get_conf_json": return json("conf.json");
            case "app_get_known_devices": return store.knownDevices(uid);
            case "app_sync_known_devices": return store.syncKnownDevices(uid, b.optJSONArray("devices"));
            case "app_get_tasks": return tasks(uid, b.optString("lang"));
            case "app_complete_task": return store.completeTask(uid, b.optLong("task_server_id"));
            case "get_truth_or_dares": return new JSONObject().put("truth_or_dares", guidesAsText(jsonArray("truth_or_dares.json"), "Guide_Json"));
            case "app_get_themes": return themes();
            case "app_buy_user_theme": return buyTheme(uid, b.optString("themeName"));
            case "app_get_user_alco_goals": return store.goals(uid);
            case "app_set_user_alco_goal": return store.setGoal(uid, b.optInt("soberdays"));
            case "app_remove_user_active_alco_goal": return store.removeGoal(uid);
            case "app_set_user_goal_done": return store.goalDone(uid);
            case "app_get_tutorial": return tutorial(b.optString("lang"));
            case "app_get_readings": return store.readings(uid, date(b.optString("dateFrom"), Long.MIN_VALUE), date(b.optString("dateTo"), Long.MAX_VALUE),
                    b.optString("sensor_type"), b.optInt("pageSize"), b.optInt("pageNr", 1));
            case "sensorreading": return store.addReading(b);
            case "app_statistics": return store.addStatistic(b);
            default: return null;
        }
    }

    /** The "?sn=" services; null for an unknown one. */
    private Object service(Map<String, String> query) throws Exception {
        switch (query.get("sn")) {
            case "gettwisters": return json("twisters.json");
            case "getsubscriptions": return json("subscriptions.json");
            case "getdrunktexts": {
                JSONArray all = jsonArray("drunktexts.json"), texts = new JSONArray();
                for (int i = 0; i < all.length(); i++) {
                    if (sameLanguage(all.getJSONObject(i).optString("lang"), query.get("lang"))) texts.put(all.getJSONObject(i));
                }
                return new JSONObject().put("drunklevels", texts);
            }
            case "getusersubscriptions": return store.subscriptions(Long.parseLong(query.getOrDefault("uId", "0")));
            default: return null;
        }
    }

    /** Tasks in the asked language that the user may still do: ONCE tasks once, DAILY tasks once a day. */
    private JSONObject tasks(long uid, String lang) throws Exception {
        if (!store.exists(uid)) return ServerStore.error("Unknown user");
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        JSONArray all = guidesAsText(jsonArray("tasks.json"), "guide_json"), tasks = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject t = all.getJSONObject(i);
            long id = t.getLong("server_id");
            String repeat = t.optString("repeat");
            boolean done = repeat.equals("ONCE") ? store.taskDoneSince(uid, id, 0)
                    : repeat.equals("DAILY") && store.taskDoneSince(uid, id, today.getTimeInMillis());
            if (!done && sameLanguage(t.optString("lang"), lang)) tasks.put(t);
        }
        return new JSONObject().put("tasks", tasks);
    }

    private JSONArray themes() throws Exception {
        JSONArray themes = jsonArray("themes.json");
        for (int i = 0; i < themes.length(); i++) {
            JSONObject t = themes.getJSONObject(i);
            t.put("Theme_Url_Port", baseUrl + t.getString("Theme_Url_Port")).put("Theme_Url_Land", baseUrl + t.getString("Theme_Url_Land"));
        }
        return themes;
    }

    private JSONObject buyTheme(long uid, String name) throws Exception {
        JSONArray themes = jsonArray("themes.json");
        for (int i = 0; i < themes.length(); i++) {
            if (themes.getJSONObject(i).getString("Theme_Name").equals(name)) {
                return store.buyTheme(uid, name, themes.getJSONObject(i).getInt("Price_In_Points"));
            }
        }
        return ServerStore.error("Unknown theme");
    }

    private JSONObject tutorial(String lang) throws Exception {
        JSONObject urls = json("tutorial.json");
        String key = lang.length() >= 2 ? lang.substring(0, 2) : "";
        return urls.has(key) ? new JSONObject().put("url", urls.getString(key)) : ServerStore.error("No tutorial in this language");
    }

    /** A file, or for a folder its listing as links; a missing .bin falls back to the folder's own image. */
    private void file(HttpExchange ex, Path f) throws IOException {
        if (Files.isDirectory(f)) {
            StringBuilder html = new StringBuilder("<html><body>\n");
            try (DirectoryStream<Path> list = Files.newDirectoryStream(f)) {
                for (Path p : list) html.append("<a href=\"").append(p.getFileName()).append("\">").append(p.getFileName()).append("</a><br>\n");
            }
            send(ex, 200, "text/html", html.append("</body></html>\n").toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (!Files.exists(f) && f.toString().endsWith(".bin") && Files.isDirectory(f.getParent())) {
            try (DirectoryStream<Path> list = Files.newDirectoryStream(f.getParent(), "*.bin")) {
                for (Path p : list) f = p;
            }
        }
        if (!Files.isRegularFile(f)) {
            send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, f.toString().endsWith(".png") ? "image/png" : "application/octet-stream", Files.readAllBytes(f));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject json(String name) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(data.resolve(name)), StandardCharsets.UTF_8));
    }

    private JSONArray jsonArray(String name) throws Exception {
        return new JSONArray(new String(Files.readAllBytes(data.resolve(name)), StandardCharsets.UTF_8));
    }

    /** The data files hold the guides as objects; the app reads them as JSON text. */
    private static JSONArray guidesAsText(JSONArray items, String key) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            item.put(key, item.get(key).toString());
        }
        return items;
    }

    /** Both as the app sends them ("en_US", "en-US"): the first two letters; no wish matches all. */
    private static boolean sameLanguage(String itemLang, String wanted) {
        return wanted == null || wanted.length() < 2 || itemLang.regionMatches(true, 0, wanted, 0, 2);
    }

    /** ddMMyyyyHHmmss in this machine's time zone, as the app sends it. */
    private static long date(String s, long fallback) {
        try {
            return new SimpleDateFormat("ddMMyyyyHHmmss").parse(s).getTime();
        } catch (Exception e) {
            return fallback;
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String p : raw.split("&")) {
            int i = p.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(p.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }
}
