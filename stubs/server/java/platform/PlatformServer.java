package platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the platform server (sign-in, sessions, announcements, coins and the store's
 * payment), which is not part of this repository. Plain JSON over HTTP on 127.0.0.1, at the port of
 * serverUrl in src/main/res/raw/appinfo.json; the API is PLAN section 5. Its state is in public
 * fields that a test or run sets. The store payment answers unpaid unless test code sets
 * {@link #storePays}.
 */
public class PlatformServer {

    // ---- state a test or run sets
    public List<String> loginTypes = new ArrayList<>(List.of("account", "mobile"));
    /** {version, url, force} or null. */
    public JSONObject update;
    /** {title, content, beforeLogin} or null. */
    public JSONObject announcement;
    /** When set, a new session needs this activation code. */
    public String activationCode;
    /** userId to "freeze_temporary" or "freeze_permanent". */
    public Map<Long, String> frozen = new HashMap<>();
    /** Users whose session another device holds. */
    public Set<Long> occupied = new HashSet<>();
    public boolean realNameRequired;
    public int paid;
    public int free;
    public boolean showBalance = true;
    public List<JSONObject> bundles = new ArrayList<>();
    /** Only test code sets this: the store then answers paid. */
    public boolean storePays;
    public Map<Integer, String> agreements = new HashMap<>();
    /** path to the HTTP status answered instead (0: the connection is dropped unanswered). */
    public Map<String, Integer> refuse = new HashMap<>();

    // ---- what the server saw
    public final List<String> requests = new ArrayList<>();
    public final Map<String, String> mobileCodes = new HashMap<>();
    public final Map<String, String> extras = new HashMap<>();
    /** The query parameters of the last request. */
    public Map<String, String> lastQuery;
    public String deviceToken;
    public JSONObject realName;

    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, Long> userIds = new LinkedHashMap<>();
    private final Map<String, String> storeTokens = new HashMap<>();
    private final Map<String, Long> sessions = new HashMap<>();
    private final Set<Long> activated = new HashSet<>();
    private final Map<String, JSONObject> orders = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;

    public PlatformServer() throws Exception {
        bundles.add(bundle("coins_100", "100 Coins", "30", 100));
        bundles.add(bundle("coins_500", "500 Coins", "150", 500));
        agreements.put(3, "Terms of service, version 3.");
    }

    public static JSONObject bundle(String sku, String name, String price, int coins) throws Exception {
        return new JSONObject().put("sku", sku).put("name", name).put("price", price).put("currency", "TWD")
                .put("coins", coins);
    }

    /** The port of serverUrl in appinfo.json. */
    public static int port() throws Exception {
        String appInfo = new String(Files.readAllBytes(Paths.get("src/main/res/raw/appinfo.json")), StandardCharsets.UTF_8);
        return URI.create(new JSONObject(appInfo).getString("serverUrl")).getPort();
    }

    public PlatformServer start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port()), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String userIdOf(String account) {
        return String.valueOf(userIds.get("account:" + account));
    }

    private void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject in = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            synchronized (this) {
                requests.add(exchange.getRequestMethod() + " " + path + " " + in);
            }
            Object[] answer;
            synchronized (this) {
                lastQuery = query(exchange.getRequestURI().getRawQuery());
                answer = answer(path, lastQuery, in, userOf(exchange));
            }
            byte[] out = answer[1].toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders((Integer) answer[0], out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            exchange.close();
        }
    }

    private Long userOf(HttpExchange exchange) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        return auth == null || !auth.startsWith("Bearer ") ? null : sessions.get(auth.substring(7));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                map.put(kv[0], kv.length > 1 ? java.net.URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return map;
    }

    private static Object[] ok(JSONObject json) {
        return new Object[] {200, json};
    }

    private static Object[] error(int status, String message) throws Exception {
        return new Object[] {status, new JSONObject().put("error", message)};
    }

    private Object[] answer(String path, Map<String, String> query, JSONObject in, Long user) throws Exception {
        Integer refused = refuse.get(path);
        if (refused != null) {
            if (refused == 0) throw new java.io.IOException("Dropped " + path);
            return error(refused, "Refused " + path);
        }
        switch (path) {
            case "init": {
                JSONArray types = new JSONArray();
                for (int i = 0; i < loginTypes.size(); i++) {
                    types.put(new JSONObject().put("loginName", loginTypes.get(i)).put("priority", i + 1));
                }
                return ok(new JSONObject().put("loginTypes", types).put("update", update == null ? JSONObject.NULL : update));
            }
            case "store/account/login": {
                String account = in.optString("account");
                String password = in.optString("password");
                if (account.isEmpty() || password.isEmpty()) return error(400, "Account and password are required");
                String known = passwords.putIfAbsent(account, password);
                if (known != null && !known.equals(password)) return error(401, "Wrong password");
                return ok(storeToken("account", "account:" + account));
            }
            case "store/mobile/code": {
                String code = String.format("%06d", random.nextInt(1000000));
                mobileCodes.put(in.optString("mobile"), code);
                System.out.println("[platform] code for " + in.optString("mobile") + ": " + code);
                return ok(new JSONObject());
            }
            case "store/mobile/login": {
                String mobile = in.optString("mobile");
                if (!in.optString("code").equals(mobileCodes.get(mobile)) || mobile.isEmpty()) return error(401, "Wrong code");
                return ok(storeToken("mobile", "mobile:" + mobile));
            }
            case "session": {
                String identity = storeTokens.get(in.optString("access_token"));
                if (identity == null) return error(401, "Unknown store token");
                Long id = userIds.computeIfAbsent(identity, k -> 1000L + userIds.size() + 1);
                JSONObject out = session(id);
                return ok(out.put("status", frozen.getOrDefault(id, "normal"))
                        .put("realNameRequired", realNameRequired && realName == null)
                        .put("activationRequired", activationCode != null && !activated.contains(id)));
            }
            case "announcement":
                return ok(new JSONObject().put("announcement", announcement == null ? JSONObject.NULL : announcement));
            case "agreement": {
                String content = agreements.get(Integer.valueOf(query.getOrDefault("agreementVersion", "0")));
                if (content == null) return error(404, "No agreement of version " + query.get("agreementVersion"));
                return ok(new JSONObject().put("version", Integer.valueOf(query.get("agreementVersion"))).put("content", content));
            }
            case "push/token":
                deviceToken = in.optString("deviceToken");
                return ok(new JSONObject());
            default:
                break;
        }
        if (user == null) return error(401, "Not signed in");
        switch (path) {
            case "session/refresh":
                if (occupied.contains(user)) return error(409, "Session occupied by another device");
                if (frozen.containsKey(user)) return new Object[] {403, new JSONObject().put("status", frozen.get(user)).put("error", frozen.get(user))};
                return ok(session(user));
            case "activation":
                if (activationCode == null || !activationCode.equals(in.optString("code"))) return error(400, "Wrong activation code");
                activated.add(user);
                return ok(new JSONObject());
            case "user/ids": {
                JSONArray ids = new JSONArray().put(new JSONObject().put("type", "user").put("id", String.valueOf(user)));
                for (Map.Entry<String, Long> e : userIds.entrySet()) {
                    if (e.getValue().equals(user)) {
                        String[] identity = e.getKey().split(":", 2);
                        ids.put(new JSONObject().put("type", identity[0]).put("id", identity[1]));
                    }
                }
                return ok(new JSONObject().put("ids", ids));
            }
            case "user/extra":
                extras.put(in.optString("id"), in.optString("extra"));
                return ok(new JSONObject());
            case "user/realname":
                realName = in;
                return ok(new JSONObject().put("message", "Real name registered"));
            case "bank/bundles":
                return ok(new JSONObject().put("bundles", new JSONArray(bundles)));
            case "bank/balance":
                return ok(new JSONObject().put("paid", paid).put("free", free).put("show", showBalance));
            case "bank/order": {
                String orderId = "order-" + (orders.size() + 1);
                orders.put(orderId, new JSONObject().put("sku", in.optString("sku")).put("memo", in.optString("memo"))
                        .put("paid", false).put("credited", false));
                return ok(new JSONObject().put("orderId", orderId));
            }
            case "store/pay": {
                JSONObject order = orders.get(in.optString("orderId"));
                if (order == null) return error(404, "Unknown order");
                order.put("paid", storePays);
                return ok(new JSONObject().put("status", storePays ? "paid" : "unpaid"));
            }
            case "bank/notify": {
                JSONObject order = orders.get(in.optString("orderId"));
                if (order == null || !order.getBoolean("paid")) return error(400, "Order not paid");
                credit(order);
                return ok(new JSONObject().put("orderId", in.optString("orderId")).put("payType", "store")
                        .put("paid", paid).put("free", free));
            }
            case "bank/recover": {
                int recovered = 0;
                for (JSONObject order : orders.values()) {
                    if (order.getBoolean("paid") && !order.getBoolean("credited")) {
                        credit(order);
                        recovered++;
                    }
                }
                return ok(new JSONObject().put("message", recovered + " orders recovered").put("customData", new JSONObject()));
            }
            default:
                return error(404, "Not found: " + path);
        }
    }

    private void credit(JSONObject order) throws Exception {
        if (!order.getBoolean("credited")) {
            for (JSONObject bundle : bundles) {
                if (bundle.getString("sku").equals(order.getString("sku"))) {
                    paid += bundle.getInt("coins");
                }
            }
            order.put("credited", true);
        }
    }

    private JSONObject storeToken(String type, String identity) throws Exception {
        String token = randomText(16);
        storeTokens.put(token, identity);
        return new JSONObject().put("token_type", type).put("access_token", token);
    }

    /** A new session token: a JWT whose payload holds "lid" = the user id. */
    private JSONObject session(long user) throws Exception {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String header = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        String payload = b64.encodeToString(new JSONObject().put("lid", user).put("iat", System.currentTimeMillis())
                .toString().getBytes(StandardCharsets.UTF_8));
        String token = header + "." + payload + "." + randomText(24);
        sessions.put(token, user);
        for (Map.Entry<String, Long> e : userIds.entrySet()) {
            if (e.getValue() == user) {
                return new JSONObject().put("accessToken", token)
                        .put("user", new JSONObject().put("userId", user).put("nickname", e.getKey().split(":", 2)[1]));
            }
        }
        return new JSONObject().put("accessToken", token).put("user", new JSONObject().put("userId", user));
    }

    private String randomText(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }
}
