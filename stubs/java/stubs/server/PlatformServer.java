// A replacement of the account / payment platform server and of the game's config endpoint, for
// runs and tests (not the real server): keeps everything in memory on 127.0.0.1.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlatformServer implements HttpHandler {
    /** a 1x1 PNG, the pay types' icon */
    private static final byte[] ICON = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=");

    private static class Fail extends Exception {
        final int code;

        Fail(int code, String reason) {
            super(reason);
            this.code = code;
        }
    }

    private static class User {
        String uid, shortUid, token, email;
        int logins;
        /** bound login methods: type ("0" account, "2" Facebook, "4" Google) to name and id */
        final Map<String, String> names = new LinkedHashMap<>(), ids = new HashMap<>();
    }

    private final HttpServer server;
    /** "type:id" (0 account name, 1 guest device id, 2 Facebook id, 4 Google id, email) to uid */
    private final Map<String, String> owners = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, User> users = new HashMap<>();
    /** order id to {uid, goods id, price, purchase that paid it or null} */
    private final Map<String, String[]> orders = new HashMap<>();
    /** verified purchase (token or Google order id) to order id */
    private final Map<String, String> purchases = new HashMap<>();
    private final Map<String, String> config = new LinkedHashMap<>();
    /** goods id to {name, price} */
    private final Map<String, String[]> goods = new HashMap<>();
    private final List<JSONObject> payTypes = new ArrayList<>();
    /** event names received by /sdk/eventInsert, in order */
    public final List<String> events = new CopyOnWriteArrayList<>();
    private long lastUid = 100000;

    private PlatformServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public static PlatformServer start(int port) {
        try {
            return new PlatformServer(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** a server config pair, sent by /sdk/confirmParam ("googleKey", "shenhe", "maintain", "maintainstr" are read too) */
    public synchronized void putConfig(String key, String value) {
        config.put(key, value);
    }

    /** a goods the orders and pay types can be asked for */
    public synchronized void putGoods(String goodsId, String name, String price) {
        goods.put(goodsId, new String[]{name, price});
    }

    /** a pay type offered by /sdk/prePay (1 is Google Play) */
    public synchronized void addPayType(int id, String name, int priority, double sale) {
        payTypes.add(new JSONObject(Map.of("paytype_id", id, "name", name, "priority", priority, "sale", sale)));
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            Map<String, String> p = params(ex.getRequestURI().getRawQuery());
            p.putAll(params(new String(readAll(ex.getRequestBody()), "UTF-8")));
            if (path.startsWith("/sdk/") || path.equals("/account/resurl")) {
                String reply;
                try {
                    reply = answer(path, p).toString();
                } catch (Fail f) {
                    reply = new JSONObject().put("code", String.valueOf(f.code)).put("reason", f.getMessage()).toString();
                }
                body = reply.getBytes("UTF-8");
            } else if (path.equals("/web/icon.png")) {
                type = "image/png";
                body = ICON;
            } else if (path.startsWith("/game/") && path.endsWith(".mp4")) {
                type = "video/mp4";
                body = new byte[4096];
            } else if (path.startsWith("/web/") || path.startsWith("/game/")) {
                type = "text/html; charset=utf-8";
                body = ("<html><body><p>" + path + "</p></body></html>").getBytes("UTF-8");
            } else {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
        } catch (Exception e) {
            ex.sendResponseHeaders(500, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private synchronized JSONObject answer(String path, Map<String, String> p) throws Exception {
        String base = "http://127.0.0.1:" + getPort();
        JSONObject res = new JSONObject();
        User u;
        switch (path) {
            case "/account/resurl":
                res.put("res_url", base + "/game/1/index.html")
                        .put("shenhe", config.getOrDefault("shenhe", "0"))
                        .put("maintain", config.getOrDefault("maintain", "0"))
                        .put("maintainstr", config.getOrDefault("maintainstr", ""));
                return new JSONObject().put("code", 0).put("data", res);
            case "/sdk/geneId":
                return ok(res.put("android_id", UUID.randomUUID().toString()));
            case "/sdk/deviceLogin": {
                String oldId = p.get("old_device_id"), newId = p.get("new_device_id");
                if (oldId == null && newId == null) throw new Fail(2001, "no device id");
                String uid = oldId == null ? null : owners.get("1:" + oldId);
                if (uid == null && newId != null) uid = owners.get("1:" + newId);
                u = uid == null ? newUser() : users.get(uid);
                if (oldId != null) owners.putIfAbsent("1:" + oldId, u.uid);
                if (newId != null) owners.putIfAbsent("1:" + newId, u.uid);
                return login(u);
            }
            case "/sdk/egLogin": {
                String name = need(p, "login_name"), pwd = need(p, "password");
                if (!owners.containsKey("0:" + name)) throw new Fail(2002, "no user");
                if (!pwd.equals(passwords.get(name))) throw new Fail(2007, "wrong password");
                return login(users.get(owners.get("0:" + name)));
            }
            case "/sdk/regist": {
                String name = need(p, "username"), pwd = need(p, "password");
                if (owners.containsKey("0:" + name)) throw new Fail(2003, "user exists");
                u = newUser();
                bind(u, "0", name, name);
                passwords.put(name, pwd);
                return ok(res);
            }
            case "/sdk/registBind": {
                u = user(p, true);
                String name = need(p, "username"), pwd = need(p, "password");
                if (u.names.containsKey("0")) throw new Fail(2026, "account already bound");
                if (owners.containsKey("0:" + name)) throw new Fail(2003, "user exists");
                bind(u, "0", name, name);
                passwords.put(name, pwd);
                return ok(res);
            }
            case "/sdk/fbLogin":
                p.put("third_type", "2");
            case "/sdk/thirdLogin": {
                String kind = thirdType(p), id = need(p, "third_id");
                String uid = owners.get(kind + ":" + id);
                u = uid == null ? newUser() : users.get(uid);
                if (uid == null) bind(u, kind, id, p.getOrDefault("third_name", ""));
                return login(u);
            }
            case "/sdk/bindThird": {
                u = user(p, false);
                String kind = thirdType(p), id = need(p, "third_id");
                if (owners.containsKey(kind + ":" + id)) throw new Fail(2027, "third account already bound");
                if (u.names.containsKey(kind)) throw new Fail(2028, "already bound to this type");
                bind(u, kind, id, p.getOrDefault("third_name", ""));
                return ok(res);
            }
            case "/sdk/bindRemove": {
                u = user(p, false);
                String kind = need(p, "third_type");
                if (!u.names.containsKey(kind)) throw new Fail(2010, "not bound");
                if (u.names.size() == 1) throw new Fail(2029, "last login method");
                owners.remove(kind + ":" + u.ids.remove(kind));
                u.names.remove(kind);
                return ok(res);
            }
            case "/sdk/bindInfo":
                return ok(res.put("bind_info", new JSONObject(user(p, false).names)));
            case "/sdk/emailGet":
                u = user(p, false);
                if (u.email == null) throw new Fail(2016, "no email bound");
                return ok(res.put("email", u.email));
            case "/sdk/emailBind": {
                u = user(p, false);
                String email = need(p, "email");
                if (!u.names.containsKey("0")) throw new Fail(2010, "no account bound");
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(2017, "email error");
                if (u.email != null) throw new Fail(2009, "email already bound");
                if (owners.containsKey("email:" + email)) throw new Fail(2006, "email exists");
                owners.put("email:" + email, u.uid);
                u.email = email;
                return ok(res);
            }
            case "/sdk/confirmParam": {
                JSONArray list = new JSONArray();
                for (Map.Entry<String, String> e : config.entrySet()) {
                    list.put(new JSONObject().put("paramKey", e.getKey())
                            .put("paramValue", URLEncoder.encode(e.getValue(), "UTF-8")));
                }
                return ok(res.put("paramInfoList", list));
            }
            case "/sdk/googleKey":
                if (!config.containsKey("googleKey")) throw new Fail(4008, "no app info");
                return ok(res.put("key", config.get("googleKey")));
            case "/sdk/eventInsert":
                events.add(need(p, "event_name"));
                return ok(res);
            case "/sdk/prePay": {
                user(p, false);
                String[] g = goods(p.get("goods_id"));
                JSONArray list = new JSONArray();
                for (JSONObject t : payTypes) {
                    list.put(new JSONObject(t.toString()).put("icon", base + "/web/icon.png")
                            .put("app_id", Integer.parseInt(p.getOrDefault("app_id", "0"))));
                }
                return ok(res.put("price", g[1]).put("pre_goods_price", g[1]).put("pre_goods_name", g[0])
                        .put("paylist", list.length() == 0 ? "not" : list.toString()));
            }
            case "/sdk/createOrder":
            case "/sdk/googlePurchase": {
                u = user(p, true);
                String goodsId = need(p, "goods_id"), price = goods(goodsId)[1];
                String orderId = "EG" + System.currentTimeMillis() + orders.size();
                orders.put(orderId, new String[]{u.uid, goodsId, price, null});
                return ok(res.put("orderId", orderId).put("price", price));
            }
            case "/sdk/googlePay": {
                u = user(p, p.containsKey("access_token"));
                String orderId = need(p, "eg_order_id");
                JSONObject data;
                try {
                    data = new JSONObject(need(p, "signed_data"));
                } catch (Exception e) {
                    throw new Fail(4010, "google verify not passed");
                }
                String purchase = data.optString("purchaseToken", data.optString("orderId"));
                if (purchase.isEmpty()) throw new Fail(4010, "google verify not passed");
                String paid = purchases.get(purchase);
                if (paid != null && (orderId.equals("0") || paid.equals(orderId))) return ok(res);
                if (orderId.equals("0")) {
                    orderId = "EG" + System.currentTimeMillis() + orders.size();
                    orders.put(orderId, new String[]{u.uid, data.optString("productId"), null, null});
                }
                String[] order = orders.get(orderId);
                if (paid != null || order == null || order[3] != null || !order[0].equals(u.uid)) {
                    throw new Fail(4012, "google pay failed");
                }
                order[3] = purchase;
                purchases.put(purchase, orderId);
                return ok(res);
            }
            default:
                throw new Fail(2001, "unknown request " + path);
        }
    }

    private static JSONObject ok(JSONObject result) throws Exception {
        return new JSONObject().put("code", "0").put("result", result);
    }

    private static String need(Map<String, String> p, String key) throws Fail {
        String v = p.get(key);
        if (v == null || v.isEmpty()) throw new Fail(2001, "missing " + key);
        return v;
    }

    private static String thirdType(Map<String, String> p) throws Fail {
        String kind = need(p, "third_type");
        if (!kind.equals("2") && !kind.equals("4")) throw new Fail(2008, "user type error");
        return kind;
    }

    private String[] goods(String goodsId) throws Fail {
        String[] g = goods.get(goodsId);
        if (g == null) throw new Fail(4017, "goods price not set");
        return g;
    }

    private User user(Map<String, String> p, boolean checkToken) throws Fail {
        User u = users.get(need(p, "uid"));
        if (u == null) throw new Fail(2002, "no user");
        if (checkToken && !need(p, "access_token").equals(u.token)) throw new Fail(3000, "token error");
        return u;
    }

    private User newUser() {
        User u = new User();
        u.uid = String.valueOf(1000000000000L + ++lastUid);
        u.shortUid = String.valueOf(lastUid);
        users.put(u.uid, u);
        return u;
    }

    private void bind(User u, String kind, String id, String name) {
        owners.put(kind + ":" + id, u.uid);
        u.ids.put(kind, id);
        u.names.put(kind, name);
    }

    /** the user as parseUserInfo reads it (isRegistEvent and a new access token on its first login) */
    private static JSONObject login(User u) throws Exception {
        if (u.token == null) u.token = UUID.randomUUID().toString().replace("-", "");
        JSONObject info = new JSONObject()
                .put("isBindEmail", u.email != null ? "1" : "0")
                .put("isBindEgAccount", u.names.containsKey("0") ? "1" : "0")
                .put("isRegistEvent", u.logins++ == 0 ? "1" : "0")
                .put("isVisitor", u.names.isEmpty() ? "1" : "0")
                .put("shortUid", u.shortUid)
                .put("uid", u.uid)
                .put("accessToken", u.token);
        if (u.names.containsKey("0")) info.put("username", u.names.get("0"));
        return ok(new JSONObject().put("userinfo", info));
    }

    private static Map<String, String> params(String s) throws IOException {
        Map<String, String> p = new HashMap<>();
        if (s == null || s.isEmpty()) return p;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return p;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
