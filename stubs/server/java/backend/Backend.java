/*
 * Stand-in for the app's backend (api.php?c=..&a=.. on the *.example hosts), which can't be had.
 * A small working server on 127.0.0.1 ports 80 (http) and 443 (https), run inside the test JVM,
 * doing the real work on the seed data in stubs/server/data.
 * Tests call start() (once per JVM, any class loader), reset() (back to the seed) and state().
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {
    /** Items per page of every paged list. */
    public static final int PAGE = 5;

    private static final Object lock = new Object();
    private static JSONObject db;
    private static byte[] png;
    /** sid cookie -> user id; kept over reset(). */
    private static final Map<String, String> sessions = new HashMap<>();

    /**
     * Starts the server once per JVM. Robolectric loads this class in its own class loader, so
     * a JVM-wide property, and a port already bound, mean "already running".
     */
    public static synchronized void start() {
        if (System.getProperty("backend.running") != null) return;
        HttpServer http = null;
        try {
            png = Files.readAllBytes(Paths.get(System.getProperty("backend.data"), "placeholder.png"));
            load();
            InetAddress lo = InetAddress.getLoopbackAddress();
            http = HttpServer.create(new InetSocketAddress(lo, 80), 0);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, 443), 0);
            char[] pw = "changeit".toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("backend.keystore"))) {
                ks.load(in, pw);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pw);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            http.createContext("/", Backend::handle);
            https.createContext("/", Backend::handle);
            http.start();
            https.start();
        } catch (BindException e) {
            if (http != null) http.stop(0);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        System.setProperty("backend.running", "1");
    }

    /** Reloads the seed data (sessions stay valid). Works from any class loader. */
    public static void reset() {
        control("reset");
    }

    /** The data the server holds now: the seed's tables (suppliers, events, follows, favs, coupons, orders, messages, ...). */
    public static JSONObject state() {
        try {
            return new JSONObject(control("state"));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Test hook: serves data instead of the seed until the next reset(); actions ("c/a") in its "down" array answer HTTP 503. */
    public static void load(JSONObject data) {
        start();
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://localhost/backend/load").openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(data.toString().getBytes(StandardCharsets.UTF_8));
            c.getInputStream().close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String control(String what) {
        start();
        try (InputStream in = new URL("http://localhost/backend/" + what).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void load() throws Exception {
        db = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("backend.data"), "seed.json")), StandardCharsets.UTF_8));
    }

    private static void handle(HttpExchange ex) {
        try {
            synchronized (lock) {
                String path = ex.getRequestURI().getPath();
                String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
                if (path.equals("/api.php")) {
                    Map<String, String> q = new HashMap<>();
                    form(ex.getRequestURI().getRawQuery(), q);
                    byte[] body = ex.getRequestBody().readAllBytes();
                    String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
                    if (type.startsWith("multipart/")) {
                        Matcher m = Pattern.compile("name=\"([^\"]*)\"[^\\r\\n]*\\r\\n(?:[^\\r\\n]+\\r\\n)*\\r\\n(.*?)\\r\\n--", Pattern.DOTALL)
                                .matcher(new String(body, StandardCharsets.UTF_8));
                        while (m.find()) q.put(m.group(1), m.group(2));
                    } else {
                        form(new String(body, StandardCharsets.UTF_8), q);
                    }
                    JSONArray down = db.optJSONArray("down");
                    for (int i = 0; down != null && i < down.length(); i++)
                        if (down.getString(i).equals(q.get("c") + "/" + q.get("a"))) {
                            ex.sendResponseHeaders(503, -1);
                            return;
                        }
                    JSONObject out;
                    try {
                        out = api(q, ex);
                    } catch (Exception e) {
                        out = fail(String.valueOf(e));
                    }
                    send(ex, "application/json; charset=utf-8", out == null ? gallery(q) : out.toString());
                } else if (host.equals("localhost") && path.equals("/backend/reset")) {
                    load();
                    send(ex, "application/json; charset=utf-8", db.toString());
                } else if (host.equals("localhost") && path.equals("/backend/load")) {
                    db = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                    send(ex, "application/json; charset=utf-8", "{}");
                } else if (host.equals("localhost") && path.equals("/backend/state")) {
                    send(ex, "application/json; charset=utf-8", db.toString());
                } else if (path.startsWith("/download/")) {
                    send(ex, "application/vnd.android.package-archive", "app update placeholder".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, "image/png", png);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, String type, String body) throws Exception {
        send(ex, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
    }

    private static void form(String s, Map<String, String> q) throws Exception {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    // ---------------------------------------------------------------- actions

    /** Answers one action; null means galleryIndex, whose reply is an array. */
    private static JSONObject api(Map<String, String> q, HttpExchange ex) throws Exception {
        String action = q.get("c") + "/" + q.get("a");
        String id = q.get("id");
        JSONObject user = user(ex);
        switch (action) {
            case "supplier/cityList":
                return ok("", pick(db.getJSONArray("cities"), "id", "name"));
            case "supplier/cateList":
                return ok("", pick(db.getJSONArray("cates"), "id", "name"));
            case "supplier/areaList": {
                JSONArray out = new JSONArray();
                for (JSONObject a : rows("areas", "city_id", q.get("city_id")))
                    out.put(new JSONObject().put("id", a.get("id")).put("name", a.get("name")).put("sub", a.get("sub")));
                return ok("", out);
            }
            case "user/checkUpdate": {
                JSONObject v = db.getJSONObject("version");
                if (newer(v.getString("version"), String.valueOf(q.get("version"))))
                    return ok("发现新版本" + v.getString("version"), v);
                return fail("已是最新版本");
            }
            case "user/supplierList":
                return page(shops(q), q, s -> shop(s, at(q)));
            case "user/eventList":
                return page(events(q), q, e -> event(e, at(q)));
            case "user/supplierNoticeList": {
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject n : rows("notices", null, null))
                    if (q.get("city_id") == null || q.get("city_id").equals(row("suppliers", n.getString("supplier_id")).getString("city_id"))) list.add(n);
                double[] at = at(q);
                list.sort(at != null ? Comparator.comparingDouble(n -> dist(row("suppliers", n.optString("supplier_id")), at))
                        : Comparator.comparing((JSONObject n) -> n.optString("create_time")).reversed());
                return page(list, q, n -> {
                    JSONObject s = row("suppliers", n.getString("supplier_id"));
                    return copy(n).put("supplier_name", s.getString("name"))
                            .put("distance", at == null ? JSONObject.NULL : metres(s, at));
                });
            }
            case "user/supplierDetail": {
                JSONObject s = row("suppliers", id);
                return s == null ? fail("商家不存在") : ok("", detail(s));
            }
            case "user/eventDetail": {
                JSONObject e = row("events", id);
                if (e == null) return fail("活动不存在");
                return ok("", new JSONObject().put("event", event(e, null)).put("supplier", detail(row("suppliers", e.getString("supplier_id")))));
            }
            case "user/login": {
                for (JSONObject u : rows("users", "account", String.valueOf(q.get("code")))) {
                    String sid = UUID.randomUUID().toString().replace("-", "");
                    sessions.put(sid, u.getString("id"));
                    ex.getResponseHeaders().add("Set-Cookie", "sid=" + sid + "; Domain=.example; Path=/");
                    return ok("登录成功", pick(u, "id", "nick", "face_url", "sex"));
                }
                return fail("账号不存在");
            }
        }
        if (!MEMBER.contains("," + action + ",")) return fail("未知接口");
        if (user == null)
            return PAGED.contains("," + action + ",") ? new JSONObject().put("status", 0).put("info", "请先登录")
                    .put("data", new JSONObject().put("total_page", 0).put("list", new JSONArray())) : fail("请先登录");
        String uid = user.getString("id");
        switch (action) {
            case "user/followAdd": {
                JSONObject s = row("suppliers", id);
                if (s == null) return fail("商家不存在");
                if (link("follows", uid, "supplier_id", id) != null) return fail("已关注");
                db.getJSONArray("follows").put(new JSONObject().put("user_id", uid).put("supplier_id", id));
                s.put("follow_count", String.valueOf(s.getInt("follow_count") + 1));
                return ok("关注成功", null);
            }
            case "user/followDelete": {
                if (!remove("follows", link("follows", uid, "supplier_id", id))) return fail("未关注");
                JSONObject s = row("suppliers", id);
                s.put("follow_count", String.valueOf(Math.max(0, s.getInt("follow_count") - 1)));
                return ok("已取消关注", null);
            }
            case "user/followList": {
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject f : rows("follows", "user_id", uid)) l.add(row("suppliers", f.getString("supplier_id")));
                return page(l, q, s -> {
                    JSONObject o = shop(s, null);
                    return pick(o, "name", "img", "cate_text", "view_count", "member_follow_count")
                            .put("id", s.get("id")).put("supplier_id", s.get("id")).put("area_text", o.get("area_text"));
                });
            }
            case "user/eventFavAdd":
                if (row("events", id) == null) return fail("活动不存在");
                if (link("favs", uid, "event_id", id) != null) return fail("已收藏");
                db.getJSONArray("favs").put(new JSONObject().put("user_id", uid).put("event_id", id));
                return ok("收藏成功", null);
            case "user/eventFavDelete":
                return remove("favs", link("favs", uid, "event_id", id)) ? ok("已取消收藏", null) : fail("未收藏");
            case "user/eventFavList": {
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject f : rows("favs", "user_id", uid)) l.add(row("events", f.getString("event_id")));
                return page(l, q, e -> {
                    JSONObject o = event(e, null);
                    return pick(o, "id", "supplier_id", "name", "img", "event_type", "discount", "area_text", "cate_text")
                            .put("event_id", e.get("id")).put("event_count", String.valueOf(rows("events", "supplier_id", e.getString("supplier_id")).size()));
                });
            }
            case "user/couponAdd": {
                JSONObject e = row("events", id);
                if (e == null || !e.getString("event_type").equals("4")) return fail("不是代金券活动");
                for (JSONObject c : rows("coupons", "user_id", uid))
                    if (c.getString("event_id").equals(id) && c.getString("used").equals("0")) return fail("您已领取过该代金券");
                int max = e.optInt("max_count");
                if (max > 0 && rows("coupons", "event_id", id).size() >= max) return fail("代金券已领完");
                db.getJSONArray("coupons").put(new JSONObject().put("id", next("coupons")).put("user_id", uid).put("event_id", id).put("used", "0").put("use_time", ""));
                return ok("领取成功", null);
            }
            case "user/couponList": {
                List<JSONObject> l = rows("coupons", "user_id", uid);
                l.sort(Comparator.comparingInt((JSONObject c) -> c.optInt("id")).reversed());
                return page(l, q, Backend::coupon);
            }
            case "user/myMessage": {
                List<JSONObject> l = rows("messages", "user_id", uid);
                l.sort(Comparator.comparingInt((JSONObject m) -> m.optInt("id")).reversed());
                return page(l, q, m -> pick(m, "id", "title", "is_readed", "create_time", "msg_rec_id", "msg_rec_module", "is_new"));
            }
            case "user/messageReaded": {
                JSONObject m = mine("messages", id, uid);
                if (m == null) return fail("消息不存在");
                m.put("is_readed", "1").put("is_new", "0");
                return ok("", null);
            }
            case "user/messageDelete":
                return remove("messages", mine("messages", id, uid)) ? ok("删除成功", null) : fail("消息不存在");
            case "user/orderList": {
                List<JSONObject> l = rows("orders", "user_id", uid);
                l.sort(Comparator.comparingInt((JSONObject o) -> o.optInt("id")).reversed());
                return page(l, q, o -> order(o, user));
            }
            case "user/cartTotal":
            case "user/cartDone": {
                JSONObject t = new JSONObject();
                String err = total(q, uid, t);
                if (err != null) return new JSONObject().put("status", -2).put("info", err);
                if (action.equals("user/cartTotal")) return ok("", pick(t, "avl_money", "discount_money", "un_discount_money", "coupon_id", "coupon_name", "coupon_money", "total_money"));
                if (t.getDouble("avl_money") <= 0 && !t.getString("event_type").equals("3")) return fail("请输入消费金额");
                String oid = next("orders"), now = now();
                t.put("id", oid).put("sn", now.replaceAll("\\D", "") + oid).put("user_id", uid).put("ori_money", t.get("avl_money"))
                        .put("status", "0").put("supplier_status", "0").put("create_time", now).put("update_time", now);
                t.remove("avl_money");
                t.remove("coupon_name");
                db.getJSONArray("orders").put(t);
                return ok("下单成功", new JSONObject().put("order_id", oid));
            }
            case "user/orderSupplierStatus": {
                JSONObject o = mine("orders", id, uid);
                if (o == null) return fail("订单不存在");
                o.put("supplier_status", "1"); // nothing in the app accepts orders: accepted on the first poll
                return ok("商家已确认", new JSONObject().put("order_id", id).put("supplier_status", "1"));
            }
            case "user/orderPay": {
                JSONObject o = mine("orders", id, uid);
                if (o == null) return fail("订单不存在");
                if (!o.getString("status").equals("0")) return fail("订单已支付");
                if (o.getString("supplier_status").equals("0")) return fail("等待商家确认");
                if (o.getDouble("total_money") == 0) {
                    paid(o);
                    return new JSONObject().put("status", 2).put("info", "支付成功").put("data", order(o, user));
                }
                return ok("", new JSONObject().put("pay_str", "out_trade_no=\"" + o.getString("sn") + "\"&subject=\"" + o.getString("event_name")
                        + "\"&total_fee=\"" + o.getString("total_money") + "\""));
            }
            case "user/orderPaySuccess": {
                JSONObject o = mine("orders", id, uid);
                if (o == null) return fail("订单不存在");
                if (o.getString("status").equals("0")) paid(o);
                return ok("支付成功", order(o, user));
            }
            case "user/cartCouponList": {
                JSONObject e = row("events", q.get("event_id"));
                String sid = e != null ? e.getString("supplier_id") : q.get("supplier_id");
                JSONArray out = new JSONArray();
                for (JSONObject c : rows("coupons", "user_id", uid)) {
                    JSONObject o = coupon(c);
                    if (o.getString("available").equals("1") && o.getString("supplier_id").equals(sid)
                            && (e == null || o.getString("is_mixed_use").equals("1"))) out.put(o);
                }
                return out.length() == 0 ? fail("没有可用的代金券") : ok("", out);
            }
            case "supplier/galleryIndex": {
                JSONObject s = row("suppliers", id);
                return s == null || !s.optString("owner_id").equals(uid) ? fail("不是您的商家") : null;
            }
            case "supplier/galleryDelete":
                for (JSONObject s : rows("suppliers", "owner_id", uid)) {
                    JSONArray g = s.getJSONArray("gallery");
                    for (int i = 0; i < g.length(); i++)
                        if (g.getJSONObject(i).getString("id").equals(id)) {
                            g.remove(i);
                            return ok("删除成功", null);
                        }
                }
                return fail("图片不存在");
            case "supplier/supplierClaim": {
                JSONObject s = row("suppliers", id);
                if (s == null || !s.getString("is_claim").equals("1")) return fail("该商家不可认领");
                s.put("is_claim", "0").put("owner_id", uid);
                return ok("认领成功", null);
            }
            case "supplier/supplierMemberList": {
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject s : rows("suppliers", "owner_id", uid))
                    for (JSONObject f : rows("follows", "supplier_id", s.getString("id"))) l.add(row("users", f.getString("user_id")));
                return page(l, q, u -> new JSONObject().put("id", u.get("id")).put("name", u.get("nick")).put("img", u.get("face_url")));
            }
            case "supplier/employeeList": {
                JSONArray out = new JSONArray();
                for (JSONObject s : rows("suppliers", "owner_id", uid))
                    for (JSONObject m : rows("employees", "supplier_id", s.getString("id"))) out.put(m);
                return new JSONObject().put("status", 1).put("info", "").put("list", out);
            }
        }
        return fail("未知接口");
    }

    /** Actions that need a signed-in user. */
    private static final String MEMBER = ",user/followAdd,user/followList,user/followDelete,user/eventFavAdd,user/eventFavList,user/eventFavDelete"
            + ",user/couponAdd,user/couponList,user/myMessage,user/messageReaded,user/messageDelete,user/orderList,user/cartTotal,user/cartCouponList"
            + ",user/cartDone,user/orderSupplierStatus,user/orderPay,user/orderPaySuccess,supplier/galleryIndex,supplier/galleryDelete"
            + ",supplier/supplierClaim,supplier/supplierMemberList,supplier/employeeList,";

    /** Paged member lists: without a session they answer an empty page. */
    private static final String PAGED = ",user/followList,user/eventFavList,user/couponList,user/myMessage,user/orderList,supplier/supplierMemberList,";

    /** galleryIndex (the user's own shop): a JSON array of strings, each the JSON text of {id, img}. */
    private static String gallery(Map<String, String> q) throws Exception {
        JSONObject s = row("suppliers", q.get("id"));
        JSONArray out = new JSONArray();
        if (s != null) {
            JSONArray g = s.getJSONArray("gallery");
            for (int i = 0; i < g.length(); i++) out.put(g.getJSONObject(i).toString());
        }
        return out.toString();
    }

    /**
     * Fills t with the figures of a cart and returns null, or returns why the
     * event or coupon can't be used.
     */
    private static String total(Map<String, String> q, String uid, JSONObject t) throws Exception {
        double a = num(q.get("avl_money")), u = num(q.get("un_discount_money"));
        JSONObject e = row("events", q.get("event_id")), c = null, ce = null;
        if (q.get("event_id") != null && (e == null || e.getString("end_date").compareTo(now()) < 0)) return "活动已结束";
        if (q.get("coupon_id") != null) {
            c = mine("coupons", q.get("coupon_id"), uid);
            if (c == null || !coupon(c).getString("available").equals("1")) return "代金券不可用";
            ce = row("events", c.getString("event_id"));
            if (e != null && (!ce.getString("coupon_mixed_use").equals("1") || !ce.getString("supplier_id").equals(e.getString("supplier_id"))))
                return "代金券不能与该活动同时使用";
        }
        JSONObject s = row("suppliers", e != null ? e.getString("supplier_id") : ce != null ? ce.getString("supplier_id") : q.get("supplier_id"));
        if (s == null) return "商家不存在";
        double d = 0, cm = 0;
        if (e != null && a >= num(e.optString("min_price"))) {
            String type = e.getString("event_type");
            double z = num(e.optString("discount"));
            if (type.equals("1")) d = (a - (e.getString("is_part_discount").equals("1") ? u : 0)) * (1 - z / 10);
            else if (type.equals("3")) d = a;
            else d = Math.min(z, a);
        }
        if (ce != null && a >= num(ce.optString("min_price"))) cm = Math.min(num(ce.optString("discount")), a - d);
        t.put("avl_money", money(a)).put("un_discount_money", money(u)).put("discount_money", money(d + cm))
                .put("coupon_id", c == null ? "" : c.getString("id")).put("coupon_name", ce == null ? "" : ce.getString("name"))
                .put("coupon_money", money(cm)).put("total_money", money(Math.max(a - d - cm, 0)))
                .put("event_id", e == null ? "" : e.getString("id")).put("supplier_id", s.getString("id"))
                .put("event_type", e != null ? e.getString("event_type") : ce != null ? "4" : "0")
                .put("event_name", e != null ? e.getString("name") : ce != null ? ce.getString("name") : s.getString("name"));
        return null;
    }

    private static boolean has(Map<String, String> q, String k) {
        return q.get(k) != null;
    }

    private static void paid(JSONObject o) throws Exception {
        String now = now();
        o.put("status", "1").put("update_time", now);
        JSONObject c = row("coupons", o.optString("coupon_id"));
        if (c != null) c.put("used", "1").put("use_time", now);
    }

    // ---------------------------------------------------------------- views of the data

    private static JSONObject shop(JSONObject s, double[] at) throws Exception {
        JSONObject o = copy(s);
        o.remove("gallery");
        int[] has = new int[6];
        for (JSONObject e : rows("events", "supplier_id", s.getString("id"))) has[e.getInt("event_type")] = 1;
        String r1 = name(rows("areas", null, null), s.getString("region_id")), r2 = "";
        for (JSONObject a : rows("areas", "id", s.getString("region_id")))
            r2 = name(list(a.optJSONArray("sub")), s.getString("region_id2"));
        return o.put("cate_text", name(rows("cates", null, null), s.getString("supplier_cate_id")))
                .put("region_text", r1).put("region2_text", r2).put("area_text", r2.isEmpty() ? r1 : r2)
                .put("discount_event", has[1]).put("free_event", has[3]).put("coupon_event", has[4]).put("reduce_event", has[5])
                .put("member_follow_count", s.get("follow_count"))
                .put("distance", at == null ? JSONObject.NULL : metres(s, at));
    }

    private static JSONObject detail(JSONObject s) throws Exception {
        JSONArray events = new JSONArray();
        for (JSONObject e : rows("events", "supplier_id", s.getString("id"))) events.put(event(e, null));
        String notice = "", latest = "";
        for (JSONObject n : rows("notices", "supplier_id", s.getString("id")))
            if (n.getString("create_time").compareTo(latest) > 0) {
                latest = n.getString("create_time");
                notice = n.getString("content");
            }
        return shop(s, null).put("gallery", s.getJSONArray("gallery")).put("event_list", events).put("notice", notice);
    }

    private static JSONObject event(JSONObject e, double[] at) throws Exception {
        JSONObject s = row("suppliers", e.getString("supplier_id")), sh = shop(s, at);
        String d = e.getString("discount"), type = e.getString("event_type");
        return copy(e).put("supplier_name", s.getString("name")).put("area_text", sh.get("area_text")).put("cate_text", sh.get("cate_text"))
                .put("discount_text", type.equals("1") ? d + "折" : type.equals("3") ? "免费" : type.equals("4") ? d + "元代金券" : "立减" + d + "元")
                .put("pre_user_count", String.valueOf(rows("coupons", "event_id", e.getString("id")).size()))
                .put("distance", sh.get("distance"));
    }

    private static JSONObject coupon(JSONObject c) throws Exception {
        JSONObject e = row("events", c.getString("event_id")), s = row("suppliers", e.getString("supplier_id"));
        String avl = c.getString("used").equals("1") ? "0" : e.getString("coupon_begin_time").compareTo(now()) > 0 ? "2" : "1";
        return new JSONObject().put("id", c.get("id")).put("money", e.get("discount")).put("event_name", e.get("name"))
                .put("supplier_id", s.get("id")).put("supplier_name", s.get("name")).put("img", e.get("img"))
                .put("use_time", c.get("use_time")).put("begin_time", e.get("coupon_begin_time")).put("end_time", e.get("coupon_end_time"))
                .put("is_mixed_use", e.get("coupon_mixed_use")).put("available", avl)
                .put("status_text", avl.equals("1") ? "可使用" : avl.equals("2") ? "未开始" : "已使用");
    }

    private static JSONObject order(JSONObject o, JSONObject user) throws Exception {
        return copy(o).put("supplier_name", row("suppliers", o.getString("supplier_id")).getString("name"))
                .put("status_text", o.getString("status").equals("0") ? "未支付" : "已支付").put("user_img", user.get("face_url"));
    }

    // ---------------------------------------------------------------- lists

    private static List<JSONObject> shops(Map<String, String> q) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject s : rows("suppliers", null, null))
            if (where(s, q) && (!has(q, "keyword") || s.getString("name").contains(q.get("keyword")))) out.add(s);
        sort(out, q, s -> s);
        return out;
    }

    private static List<JSONObject> events(Map<String, String> q) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        String type = q.get("event_type");
        for (JSONObject e : rows("events", null, null)) {
            JSONObject s = row("suppliers", e.getString("supplier_id"));
            if (where(s, q) && (type == null || type.equals("0") || type.equals(e.getString("event_type")))
                    && (!has(q, "keyword") || (e.getString("name") + s.getString("name")).contains(q.get("keyword")))) out.add(e);
        }
        sort(out, q, e -> row("suppliers", e.getString("supplier_id")));
        return out;
    }

    /** city_id, cate, area and area2 ("0" or absent = all; area2 may carry its parent's id). */
    private static boolean where(JSONObject s, Map<String, String> q) throws Exception {
        return is(q.get("city_id"), s.getString("city_id")) && is(q.get("cate"), s.getString("supplier_cate_id"))
                && is(q.get("area"), s.getString("region_id"))
                && (is(q.get("area2"), s.getString("region_id2")) || is(q.get("area2"), s.getString("region_id")));
    }

    private static boolean is(String want, String have) {
        return want == null || want.isEmpty() || want.equals("0") || want.equals(have);
    }

    interface Fn {
        JSONObject apply(JSONObject o) throws Exception;
    }

    /**
     * Sorts shops or events: by distance from xpoint/ypoint, else by sort = member (views), follow
     * (the shop's fans) or event (newest event first); with none, shops by id and events newest first.
     */
    private static void sort(List<JSONObject> l, Map<String, String> q, Fn shopOf) throws Exception {
        double[] at = at(q);
        String sort = String.valueOf(q.get("sort"));
        Map<JSONObject, Double> key = new IdentityHashMap<>();
        for (JSONObject o : l) {
            JSONObject s = shopOf.apply(o);
            double k = 0;
            if (at != null) k = dist(s, at);
            else if (sort.equals("member")) k = -o.getDouble("view_count");
            else if (sort.equals("follow")) k = -s.getDouble("follow_count");
            else if (o != s) k = -stamp(o);
            else if (sort.equals("event")) for (JSONObject e : rows("events", "supplier_id", s.getString("id"))) k = Math.min(k, -stamp(e));
            key.put(o, k);
        }
        l.sort(Comparator.comparingDouble(key::get));
    }

    private static double stamp(JSONObject e) {
        return Double.parseDouble(e.optString("create_time").replaceAll("\\D", ""));
    }

    private static JSONObject page(List<JSONObject> l, Map<String, String> q, Fn item) throws Exception {
        int p = Math.max(1, (int) num(q.get("p"))), pages = (l.size() + PAGE - 1) / PAGE;
        JSONArray out = new JSONArray();
        for (int i = (p - 1) * PAGE; i < Math.min(l.size(), p * PAGE); i++) out.put(item.apply(l.get(i)));
        return ok("", new JSONObject().put("total_page", pages).put("list", out));
    }

    // ---------------------------------------------------------------- helpers

    private static JSONObject user(HttpExchange ex) throws Exception {
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        if (cookies != null)
            for (String h : cookies)
                for (String c : h.split(";")) {
                    String[] kv = c.trim().split("=", 2);
                    if (kv[0].equals("sid") && kv.length == 2 && sessions.containsKey(kv[1])) return row("users", sessions.get(kv[1]));
                }
        return null;
    }

    private static double[] at(Map<String, String> q) {
        try {
            return new double[]{Double.parseDouble(q.get("xpoint")), Double.parseDouble(q.get("ypoint"))};
        } catch (Exception e) {
            return null;
        }
    }

    /** Great-circle distance in metres from at = {lon, lat} to the shop's xpoint (lon) / ypoint (lat). */
    private static double dist(JSONObject s, double[] at) {
        double la1 = Math.toRadians(at[1]), la2 = Math.toRadians(s.optDouble("ypoint"));
        double dla = la2 - la1, dlo = Math.toRadians(s.optDouble("xpoint") - at[0]);
        double h = Math.sin(dla / 2) * Math.sin(dla / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dlo / 2) * Math.sin(dlo / 2);
        return 6371000 * 2 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static String metres(JSONObject s, double[] at) {
        return String.valueOf(Math.round(dist(s, at)));
    }

    private static List<JSONObject> list(JSONArray a) {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) l.add(a.optJSONObject(i));
        return l;
    }

    /** Rows of a table, all or those whose key equals value. */
    private static List<JSONObject> rows(String table, String key, String value) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject o : list(db.optJSONArray(table)))
            if (key == null || o.optString(key).equals(value)) l.add(o);
        return l;
    }

    private static JSONObject row(String table, String id) {
        for (JSONObject o : rows(table, "id", id)) return o;
        return null;
    }

    private static JSONObject mine(String table, String id, String uid) {
        JSONObject o = row(table, id);
        return o != null && o.optString("user_id").equals(uid) ? o : null;
    }

    private static JSONObject link(String table, String uid, String key, String value) {
        for (JSONObject o : rows(table, "user_id", uid))
            if (o.optString(key).equals(value)) return o;
        return null;
    }

    private static boolean remove(String table, JSONObject o) throws Exception {
        JSONArray a = db.getJSONArray(table);
        for (int i = 0; i < a.length(); i++)
            if (a.get(i) == o) {
                a.remove(i);
                return true;
            }
        return false;
    }

    private static String next(String table) {
        int max = 0;
        for (JSONObject o : rows(table, null, null)) max = Math.max(max, o.optInt("id"));
        return String.valueOf(max + 1);
    }

    private static String name(List<JSONObject> l, String id) {
        for (JSONObject o : l)
            if (o.optString("id").equals(id)) return o.optString("name");
        return "";
    }

    private static JSONObject copy(JSONObject o) throws Exception {
        return new JSONObject(o.toString());
    }

    private static JSONArray pick(JSONArray a, String... keys) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject o : list(a)) out.put(pick(o, keys));
        return out;
    }

    private static JSONObject pick(JSONObject o, String... keys) throws Exception {
        JSONObject out = new JSONObject();
        for (String k : keys) out.put(k, o.opt(k));
        return out;
    }

    private static boolean newer(String latest, String have) {
        String[] a = latest.split("\\."), b = have.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? (int) num(a[i]) : 0, y = i < b.length ? (int) num(b[i]) : 0;
            if (x != y) return x > y;
        }
        return false;
    }

    private static double num(String s) {
        try {
            return Double.parseDouble(s);
        } catch (Exception e) {
            return 0;
        }
    }

    private static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    private static JSONObject ok(String info, Object data) throws Exception {
        JSONObject o = new JSONObject().put("status", 1).put("info", info);
        return data == null ? o : o.put("data", data);
    }

    private static JSONObject fail(String info) throws Exception {
        return new JSONObject().put("status", 0).put("info", info);
    }
}
