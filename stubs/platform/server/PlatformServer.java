// Stand-in for the SDK's platform server (not part of the SDK; the example and the tests start it on 127.0.0.1).
package platform.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Answers every path the SDK posts to, in the envelope {"code":..,"msg":..,"data":..}, keeping its
 * state in memory. A request's fields are the top-level keys of its JSON body. The paths in
 * USER_PATHS act for the user of the body's login_token (an unknown token answers code 10008).
 * A receipt check passes (200) for an order it created for that user, with that order's product and
 * a receipt id no other order used; Google and ONE store receipts must also carry mOriginalJson
 * signed (SHA1withRSA, base64) by the store key whose public half init/init gives as public_key.
 * Anything else answers 40008. GET img/* answers a small PNG, GET page/* a small HTML page.
 */
public class PlatformServer {
    public static final int PAGE_SIZE = 20;
    /** The Kakao share template the share reply names (numeric, as the SDK parses it). */
    public static final String SHARE_TEMPLATE = "90001";
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGO4GewBAAN9AXVp23q5AAAAAElFTkSuQmCC");
    private static final Set<String> USER_PATHS = new HashSet<>(Arrays.asList("init/set-token", "pnotify/get-state",
            "user/double-login", "user/kakao-share", "commission/bind-code", "user/report-role", "user/change-password",
            "user/delete", "points/score-list", "points/shop-list", "points/exchange", "pay/create-order",
            "pnotify/check-google-play-receipt-v3", "pnotify/check-one-store", "pnotify/check-one-store-sub",
            "pnotify/check-samsung", "pnotify/check-google-activity", "pnotify/check-google-pre-register"));
    private static final JsonObject NOT_FOUND = new JsonObject();

    private static final class Account {
        String uuid, username, email = "", password = "", inviter = "";
        int type, points; // type: 1 email, 2 guest, 3 Facebook, 4 Kakao, 5 Google
        boolean deleted;
        final List<Map<String, Object>> scores = new ArrayList<>(); // newest first
    }

    private static final class Order {
        String sdkId, productId, uuid, receipt;
        boolean paid;
    }

    private static final class Goods {
        final String id, title;
        final int price;
        int stock;

        Goods(String id, String title, int price, int stock) {
            this.id = id; this.title = title; this.price = price; this.stock = stock;
        }
    }

    private final Gson gson = new Gson();
    private final Random random = new SecureRandom();
    private final KeyPair storeKey;
    private final Map<String, Account> accounts = new LinkedHashMap<>(); // uuid -> account
    private final Map<String, String> socialIds = new HashMap<>();       // "kakao:123" -> uuid
    private final Map<String, String> devices = new HashMap<>();         // access_token -> device uid
    private final Map<String, String> deviceGuests = new HashMap<>();    // device uid -> guest uuid
    private final Map<String, String> tokens = new HashMap<>();          // login_token -> uuid
    private final Map<String, String> codes = new HashMap<>();           // email -> mailed code
    private final Map<String, Order> orders = new LinkedHashMap<>();     // sdk_order_id -> order
    private final Map<String, String> receipts = new HashMap<>();        // receipt id -> sdk_order_id
    private final Set<String> rewards = new HashSet<>();
    private final List<Goods> goods = new ArrayList<>(Arrays.asList(
            new Goods("g1", "Gold x100", 50, 10), new Goods("g2", "Gem pack", 300, 3),
            new Goods("g3", "Rare mount", 1000, 1)));
    private final List<JsonObject> events = new ArrayList<>(), roles = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private final Map<String, Object> initOverrides = new LinkedHashMap<>();
    private int failNext, payState = 2, smState = 1, sequence;
    private HttpServer http;

    public PlatformServer() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            storeKey = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts on 127.0.0.1:port (0 = any free port). */
    public synchronized PlatformServer start(int port) {
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public synchronized String url() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    /** Not synchronized: stopping waits for a request in flight, which needs the lock. */
    public void stop() {
        if (http != null) http.stop(0);
        http = null;
    }

    // ---- test API ----

    /** The last code mailed to email by user/send-code, or null. */
    public synchronized String mailedCode(String email) { return codes.get(lower(email)); }

    /** Merged into every init/init reply's data, e.g. status 2, or force_update 1 with download_link. */
    public synchronized void setInitOverrides(Map<String, Object> overrides) {
        initOverrides.clear();
        if (overrides != null) initOverrides.putAll(overrides);
    }

    /** The next n requests answer HTTP 500. */
    public synchronized void failNext(int n) { failNext = n; }

    /**
     * pnotify/get-state's data: state (default 2 = the store init's default_pay names; 8 ONE store; 10 the
     * dialog; others the other-stores screen) and sm_state (0 = Samsung test mode; default 1).
     */
    public synchronized void setPayState(int state, int samsungState) {
        payState = state;
        smState = samsungState;
    }

    /** The bodies of user/event-report, oldest first. */
    public synchronized List<JsonObject> events() { return new ArrayList<>(events); }

    /** The bodies of user/report-role, oldest first. */
    public synchronized List<JsonObject> roles() { return new ArrayList<>(roles); }

    /** The paths posted so far (no leading "/"), oldest first. */
    public synchronized List<String> requests() { return new ArrayList<>(requests); }

    /** The store key's public half, base64 X.509: init/init's public_key. */
    public String publicKey() { return Base64.getEncoder().encodeToString(storeKey.getPublic().getEncoded()); }

    /** Signs a receipt with the store key (SHA1withRSA, base64), as the stores sign theirs. */
    public String sign(String data) {
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(storeKey.getPrivate());
            signature.update(data.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Registers an email account (as user/register does; password in plain text) and returns its uuid. */
    public synchronized String addEmailAccount(String email, String password) {
        Account a = newAccount(1, email);
        a.email = email;
        a.password = md5(password);
        return a.uuid;
    }

    /** Adds a points record to the account (uuid or username): a positive score earns, a negative one spends. */
    public synchronized void addScore(String user, String eventName, int score) { score(find(user), eventName, score); }

    public synchronized int points(String user) { return find(user).points; }

    /** Empties the account's points history (its points stay). */
    public synchronized void clearScores(String user) { find(user).scores.clear(); }

    public synchronized boolean isDeleted(String user) { return find(user).deleted; }

    /** The uuid of the inviter whose code the account bound (commission/bind-code); empty when none. */
    public synchronized String inviter(String user) { return find(user).inviter; }

    /** Test hook: the account is deleted (as its own user/delete would do). */
    public synchronized void markDeleted(String user) { find(user).deleted = true; }

    /** The sdk_order_ids of pay/create-order, oldest first. */
    public synchronized List<String> orderIds() { return new ArrayList<>(orders.keySet()); }

    /** Whether a receipt check accepted a payment for the order. */
    public synchronized boolean isPaid(String sdkOrderId) {
        Order o = orders.get(sdkOrderId);
        return o != null && o.paid;
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("^/+", "");
        boolean get = "GET".equals(exchange.getRequestMethod());
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            for (int n; (n = exchange.getRequestBody().read(chunk)) > 0; ) in.write(chunk, 0, n);
            String text = new String(in.toByteArray(), StandardCharsets.UTF_8).trim();
            if (get && path.startsWith("img/")) {
                type = "image/png";
                out = PNG;
            } else if (get && path.startsWith("page/")) {
                type = "text/html; charset=utf-8";
                out = ("<html><body><h1>" + path.substring(5) + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
            } else {
                JsonElement body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text);
                JsonObject reply = null;
                synchronized (this) {
                    requests.add(path);
                    if (failNext > 0) failNext--;
                    else reply = route(path, body.isJsonObject() ? body.getAsJsonObject() : new JsonObject());
                }
                status = reply == null ? 500 : reply == NOT_FOUND ? 404 : 200;
                String message = status == 500 ? "unavailable" : "not found";
                out = (status == 200 ? gson.toJson(reply) : "{\"message\":\"" + message + "\"}").getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            status = 500;
            out = ("{\"message\":" + gson.toJson(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonObject route(String path, JsonObject b) {
        switch (path) {
            case "init/init": return init(b);
            case "user/login": return login(b);
            case "user/register": return register(b);
            case "user/send-code": return sendCode(b);
            case "user/reset-password": return resetPassword(b);
            case "user/bind-email": return bindEmail(b);
            case "user/event-report":
                events.add(b.deepCopy());
                return reply(200, new JsonObject());
            case "user/logout":
                tokens.remove(s(b, "login_token"));
                return reply(200, new JsonObject());
            default:
                if (!USER_PATHS.contains(path)) return NOT_FOUND;
        }
        Account a = accounts.get(tokens.get(s(b, "login_token")));
        if (a == null) return reply(10008, null);
        switch (path) {
            case "init/set-token":
            case "user/double-login": return reply(200, new JsonObject());
            case "pnotify/get-state": return reply(200, obj("state", payState, "sm_state", smState));
            case "user/kakao-share": return reply(200, obj("message_id", SHARE_TEMPLATE));
            case "commission/bind-code": {
                // the code is the inviter's uuid; an account binds one inviter, once
                Account inviter = accounts.get(s(b, "code"));
                if (!a.inviter.isEmpty() || inviter == null || inviter == a || inviter.deleted) return reply(30036, null);
                a.inviter = inviter.uuid;
                return reply(200, new JsonObject());
            }
            case "user/report-role":
                if (s(b, "role_id").isEmpty() || s(b, "server_id").isEmpty()) return reply(10001, null);
                roles.add(b.deepCopy());
                return reply(200, new JsonObject());
            case "user/change-password":
                if (!a.password.equalsIgnoreCase(s(b, "old_password"))) return reply(30032, null);
                a.password = s(b, "password");
                return reply(200, new JsonObject());
            case "user/delete":
                a.deleted = true;
                tokens.values().removeIf(a.uuid::equals);
                return reply(200, new JsonObject());
            case "points/score-list": {
                int from = Math.min((Math.max(1, number(s(b, "page"))) - 1) * PAGE_SIZE, a.scores.size());
                List<Map<String, Object>> page = a.scores.subList(from, Math.min(from + PAGE_SIZE, a.scores.size()));
                return reply(200, obj("score_list", page));
            }
            case "points/shop-list": {
                List<JsonObject> list = new ArrayList<>();
                for (Goods g : goods) {
                    list.add(obj("gift_id", g.id, "title", g.title, "picture_link", url() + "img/" + g.id + ".png",
                            "need_score", g.price, "gift_num", g.stock, "show_num", 1));
                }
                return reply(200, obj("score", a.points, "goods_list", list));
            }
            case "points/exchange": return exchange(a, s(b, "goods_id").isEmpty() ? s(b, "gift_id") : s(b, "goods_id"));
            case "pay/create-order": return createOrder(a, s(b, "product_id"));
            case "pnotify/check-google-play-receipt-v3": return check(a, b, s(b, "token"), true);
            case "pnotify/check-one-store":
            case "pnotify/check-one-store-sub": return check(a, b, s(b, "purchase_id"), true);
            case "pnotify/check-samsung": return check(a, b, s(b, "purchase_id"), false);
            default: // check-google-activity, check-google-pre-register: one reward per user and product
                if (s(b, "product_id").isEmpty() || s(b, "token").isEmpty()) return reply(40008, null);
                return reply(rewards.add(path + "|" + a.uuid + "|" + s(b, "product_id")) ? 200 : 40019, new JsonObject());
        }
    }

    private JsonObject init(JsonObject b) {
        String uid = s(b, "uid").isEmpty() ? "D" + hex(12) : s(b, "uid");
        String access = hex(16);
        devices.put(access, uid);
        JsonObject data = obj("access_token", access, "uid", uid, "status", 1, "force_update", 0,
                "download_link", "", "notice_url", "", "notice_content", "", "notice_status", 0, "notice_limit", 1,
                "default_pay", 1, "event_status", 1, "user_level_status", 0, "fb_open", 1,
                "services_account", "support@zaldenia.test", "service_url", url() + "page/service",
                "register_limit", 5, "facebook_login", 1,
                "guest_login", 1, "google_login", 1, "kakao_login", 1, "cancel_auto_login", 0,
                "kakao_key", "kakao-app-key", "share_content", url() + "page/share", "public_key", publicKey());
        for (Map.Entry<String, Object> e : initOverrides.entrySet()) data.add(e.getKey(), gson.toJsonTree(e.getValue()));
        return reply(200, data);
    }

    /** login_type login (username + md5 password), tourist, facebook, kakao or google. */
    private JsonObject login(JsonObject b) {
        Account a;
        switch (s(b, "login_type")) {
            case "login":
                a = byEmail(s(b, "username"));
                if (a == null) return reply(300050, null);
                if (!a.deleted && !a.password.equalsIgnoreCase(s(b, "password"))) return reply(30032, null);
                break;
            case "tourist": {
                // the guest named by uuid, else the guest of this device (the access_token's init), else a new one
                String uuid = s(b, "uuid"), device = devices.get(s(b, "access_token"));
                a = accounts.get(uuid.isEmpty() ? deviceGuests.get(device) : uuid);
                if (!uuid.isEmpty() && (a == null || a.type != 2)) return reply(300050, null);
                if (a == null || (a.deleted && uuid.isEmpty())) {
                    a = newAccount(2, "guest_" + hex(6));
                    if (device != null) deviceGuests.put(device, a.uuid);
                }
                break;
            }
            case "facebook": a = social(3, "facebook", s(b, "facebook_id"), s(b, "facebook_token")); break;
            case "kakao": a = social(4, "kakao", s(b, "kakao_id"), s(b, "auth_token")); break;
            case "google": a = social(5, "google", s(b, "google_id"), s(b, "auth_token")); break;
            default: return reply(10001, null);
        }
        if (a == null) return reply(30004, null);
        if (a.deleted) return reply(300041, null);
        String token = hex(16);
        tokens.put(token, a.uuid);
        return reply(200, obj("uuid", a.uuid, "username", a.username, "login_token", token, "login_code", hex(8),
                "account_type", a.type, "email", a.email, "bind_state", a.inviter.isEmpty() ? 1 : 0));
    }

    /** The account of a social id, made on first use; null without an id or token. */
    private Account social(int type, String network, String id, String token) {
        if (id.isEmpty() || token.isEmpty()) return null;
        Account a = accounts.get(socialIds.get(network + ":" + id));
        if (a == null) {
            a = newAccount(type, network + "_" + id);
            socialIds.put(network + ":" + id, a.uuid);
        }
        return a;
    }

    private JsonObject register(JsonObject b) {
        String email = s(b, "username");
        if (email.isEmpty() || s(b, "password").isEmpty()) return reply(10001, null);
        Account existing = byEmail(email);
        if (existing != null && !existing.deleted) return reply(30033, null);
        Account a = newAccount(1, email);
        a.email = email;
        a.password = s(b, "password");
        return reply(200, obj("uuid", a.uuid, "username", a.username));
    }

    /** type "1": a code to reset an account's password; "2": a code to bind an email no account holds. */
    private JsonObject sendCode(JsonObject b) {
        String email = s(b, "email");
        if (email.isEmpty()) return reply(10001, null);
        Account a = byEmail(email);
        if ("2".equals(s(b, "type"))) {
            if (a != null && !a.deleted) return reply(30024, null);
        } else if (a == null || a.deleted) {
            return reply(a == null ? 30031 : 300041, null);
        }
        codes.put(lower(email), String.format(Locale.US, "%06d", random.nextInt(1_000_000)));
        return reply(200, new JsonObject());
    }

    private JsonObject resetPassword(JsonObject b) {
        Account a = byEmail(s(b, "email"));
        if (a == null || a.deleted) return reply(a == null ? 30031 : 300041, null);
        if (!codeMatches(b)) return reply(30021, null);
        a.password = s(b, "password");
        codes.remove(lower(s(b, "email")));
        return reply(200, new JsonObject());
    }

    /** Binds email and password to the login_token's account, or else to the account named by uuid. */
    private JsonObject bindEmail(JsonObject b) {
        Account a = accounts.get(tokens.get(s(b, "login_token")));
        if (a == null) a = accounts.get(s(b, "uuid"));
        if (a == null || a.deleted) return reply(10008, null);
        String email = s(b, "email");
        Account owner = byEmail(email);
        if (!a.email.isEmpty() || (owner != null && !owner.deleted)) return reply(30024, null);
        if (email.isEmpty() || !codeMatches(b)) return reply(30021, null);
        a.email = email;
        a.password = s(b, "password");
        codes.remove(lower(email));
        return reply(200, obj("uuid", a.uuid, "email", email));
    }

    private boolean codeMatches(JsonObject b) {
        String code = codes.get(lower(s(b, "email")));
        return code != null && code.equals(s(b, "code"));
    }

    private JsonObject exchange(Account a, String id) {
        for (Goods g : goods) {
            if (!g.id.equals(id)) continue;
            if (g.stock <= 0) return reply(70012, null);
            if (a.points < g.price) return reply(70013, null);
            g.stock--;
            score(a, "Exchange " + g.title, -g.price);
            return reply(200, obj("gift_id", g.id, "gift_num", g.stock, "score", a.points));
        }
        return reply(40016, null);
    }

    /** Product ids starting with "sub" are subscriptions. */
    private JsonObject createOrder(Account a, String productId) {
        if (productId.isEmpty()) return reply(40016, null);
        Order o = new Order();
        o.sdkId = "SDK" + System.currentTimeMillis() + (++sequence);
        o.productId = productId;
        o.uuid = a.uuid;
        orders.put(o.sdkId, o);
        return reply(200, obj("sdk_order_id", o.sdkId, "product_id", productId,
                "goods_list", obj(productId, obj("subscribe", productId.startsWith("sub") ? "1" : "0"))));
    }

    /** The data names the flow_order_id sent, so the SDK drops that order from its cache either way. */
    private JsonObject check(Account a, JsonObject b, String receiptId, boolean signed) {
        String sdkId = s(b, "sdk_order_id"), usedBy = receipts.get(receiptId);
        Order o = orders.get(sdkId);
        boolean ok = o != null && o.uuid.equals(a.uuid) && o.productId.equals(s(b, "product_id"))
                && !receiptId.isEmpty() && (usedBy == null || usedBy.equals(sdkId))
                && (o.receipt == null || o.receipt.equals(receiptId))
                && (!signed || signedReceipt(s(b, "mOriginalJson"), s(b, "mSignature"), o.productId));
        if (ok && !o.paid) {
            o.paid = true;
            o.receipt = receiptId;
            receipts.put(receiptId, sdkId);
            score(a, "Purchase " + o.productId, 10);
        }
        return reply(ok ? 200 : 40008, obj("flow_order_id", s(b, "flow_order_id"), "sdk_order_id", sdkId));
    }

    /** Signed by the store key, and naming the product when the receipt has a productId. */
    private boolean signedReceipt(String json, String signature, String productId) {
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(storeKey.getPublic());
            verifier.update(json.getBytes(StandardCharsets.UTF_8));
            if (!verifier.verify(Base64.getMimeDecoder().decode(signature))) return false;
            JsonElement product = JsonParser.parseString(json).getAsJsonObject().get("productId");
            return product == null || productId.equals(product.getAsString());
        } catch (GeneralSecurityException | RuntimeException e) {
            return false;
        }
    }

    // ---- state ----

    /** A new account gets a 100-point welcome bonus. */
    private Account newAccount(int type, String username) {
        Account a = new Account();
        a.uuid = "U" + (100000 + accounts.size()) + hex(4);
        a.type = type;
        a.username = username;
        accounts.put(a.uuid, a);
        score(a, "Welcome bonus", 100);
        return a;
    }

    private void score(Account a, String eventName, int score) {
        a.points += score;
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("event_name", eventName);
        row.put("score", Math.abs(score));
        row.put("status", score >= 0 ? 2 : 1); // 2 earned, 1 spent
        row.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
        a.scores.add(0, row);
    }

    /** The account holding this email (as its email or username), a live one before a deleted one. */
    private Account byEmail(String email) {
        Account found = null;
        for (Account a : accounts.values()) {
            boolean match = !email.isEmpty() && (email.equalsIgnoreCase(a.email) || email.equalsIgnoreCase(a.username));
            if (match && (found == null || found.deleted)) found = a;
        }
        return found;
    }

    private Account find(String user) {
        Account a = accounts.containsKey(user) ? accounts.get(user) : byEmail(user == null ? "" : user);
        if (a == null) throw new IllegalArgumentException("no account " + user);
        return a;
    }

    // ---- JSON and text ----

    private JsonObject reply(int code, JsonObject data) {
        JsonObject reply = obj("code", code, "msg", message(code));
        if (data != null) reply.add("data", data);
        return reply;
    }

    private static String message(int code) {
        switch (code) {
            case 200: return "success";
            case 10008: return "login expired";
            case 30004: return "login failed";
            case 30021: return "wrong code";
            case 30024: return "email already bound";
            case 30031: return "no such email";
            case 30032: return "wrong password";
            case 30033: return "user exists";
            case 300041: return "account deleted";
            case 300050: return "account does not exist";
            case 30036: return "invalid code";
            case 40016: return "illegal goods";
            case 40008: return "illegal order";
            case 70012: return "sold out";
            case 70013: return "not enough points";
            default: return "error " + code;
        }
    }

    private JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) o.add((String) keyValues[i], gson.toJsonTree(keyValues[i + 1]));
        return o;
    }

    /** A body field as text ("" when absent or null). */
    private static String s(JsonObject b, String key) {
        JsonElement e = b.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int number(String text) {
        try {
            return (int) Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private String hex(int chars) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < chars) sb.append(Integer.toHexString(random.nextInt(16)));
        return sb.toString();
    }

    private static String lower(String s) {
        return s == null ? "" : s.trim().toLowerCase(Locale.ROOT);
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
