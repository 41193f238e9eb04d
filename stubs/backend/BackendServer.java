package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app's backend server (the real one can't be had here): serves the 54 POST paths
 * the app calls at YcjUrl.URL from in-memory state, its catalogue from catalogue.json, catalogue
 * images under /img/ and uploaded images under /upload/; WeChat's web API stand-in (WeChatWebApi) under /sns/.
 */
public class BackendServer {

    /** A record: string values, nested records and lists; keys starting with "_" stay on the server. */
    static class M extends LinkedHashMap<String, Object> {
        M set(Object... kv) {
            for (int i = 0; i < kv.length; i += 2) put((String) kv[i], kv[i + 1]);
            return this;
        }

        String s(String k) {
            Object v = get(k);
            return v == null ? "" : v.toString();
        }

        @SuppressWarnings("unchecked")
        List<M> l(String k) {
            Object v = get(k);
            if (v == null) put(k, v = new ArrayList<M>());
            return (List<M>) v;
        }

        long n(String k) {
            return num(s(k));
        }
    }

    static class Refused extends RuntimeException {
        Refused(String m) {
            super(m);
        }
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final TimeZone TZ = TimeZone.getDefault();
    /** The key the Alipay stand-in (PayTask) signs its paid answers with. */
    private static final String ALIPAY_KEY = "alipay-stand-in-merchant-key";
    private final HttpServer http;
    private final M cat;
    private final Random rnd = new Random();
    private long seq = 100;
    private final Map<String, M> users = new HashMap<>();
    private final Map<String, String> phones = new HashMap<>(), openids = new HashMap<>(), sms = new HashMap<>(),
            lastSms = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, M> pending = new HashMap<>();
    private final List<M> cars = new ArrayList<>(), addrs = new ArrayList<>(), orders = new ArrayList<>(),
            combos = new ArrayList<>(), notes = new ArrayList<>();
    private Map<String, String> p;
    private Map<String, byte[]> files;

    private BackendServer(int port) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("catalogue.json")) {
            cat = (M) conv(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)));
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.createContext("/sns/", new WeChatWebApi());
        http.start();
    }

    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in on " + s.url());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized String lastSmsCode(String phone) {
        return lastSms.get(phone);
    }

    private static Object conv(JsonElement e) {
        if (e.isJsonObject()) {
            M m = new M();
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) m.put(en.getKey(), conv(en.getValue()));
            return m;
        }
        if (e.isJsonArray()) {
            List<Object> l = new ArrayList<>();
            for (JsonElement x : e.getAsJsonArray()) l.add(conv(x));
            return l;
        }
        return e.isJsonNull() ? "" : e.getAsString();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if ("GET".equals(ex.getRequestMethod())) {
                Matcher f = Pattern.compile("/(img|upload)/([\\w.-]+)").matcher(path);
                byte[] b = null;
                if (f.matches() && f.group(1).equals("img")) {
                    try (InputStream in = BackendServer.class.getResourceAsStream("img/" + f.group(2))) {
                        if (in != null) b = readAll(in);
                    }
                } else if (f.matches()) {
                    synchronized (this) {
                        b = uploads.get(f.group(2));
                    }
                }
                ex.getResponseHeaders().set("Content-Type", b == null ? "text/plain" : path.endsWith(".png") ? "image/png" : "image/jpeg");
                send(ex, b == null ? 404 : 200, b == null ? "not found".getBytes() : b);
                return;
            }
            Map<String, String> params = new HashMap<>();
            Map<String, byte[]> parts = new HashMap<>();
            parse(ex.getRequestHeaders().getFirst("Content-Type"), readAll(ex.getRequestBody()), params, parts);
            Object r;
            synchronized (this) {
                p = params;
                files = parts;
                try {
                    r = route(path);
                } catch (Refused e) {
                    r = new M().set("code", "400", "message", e.getMessage());
                }
            }
            if (r == null) r = new M().set("code", "404", "message", "没有这个接口: " + path);
            String host = ex.getRequestHeaders().getFirst("Host");
            byte[] out = GSON.toJson(fix(GSON.toJsonTree(r), host == null ? url() : "http://" + host)).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            send(ex, 200, out);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    static void send(HttpExchange ex, int status, byte[] b) throws IOException {
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) o.write(b, 0, n);
        return o.toByteArray();
    }

    static void parse(String type, byte[] body, Map<String, String> p, Map<String, byte[]> files) throws IOException {
        if (type != null && type.startsWith("multipart/")) {
            String all = new String(body, StandardCharsets.ISO_8859_1);
            String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
            for (String part : all.split(Pattern.quote(boundary))) {
                int h = part.indexOf("\r\n\r\n");
                if (h < 0) continue;
                String head = part.substring(0, h), val = part.substring(h + 4);
                if (val.endsWith("\r\n")) val = val.substring(0, val.length() - 2);
                Matcher n = Pattern.compile("[;\\s]name=\"([^\"]*)\"").matcher(head);
                if (!n.find()) continue;
                byte[] b = val.getBytes(StandardCharsets.ISO_8859_1);
                if (head.contains("filename=")) {
                    if (b.length > 0) files.put(n.group(1), b);
                } else {
                    p.put(n.group(1), new String(b, StandardCharsets.UTF_8));
                }
            }
            return;
        }
        for (String kv : new String(body, StandardCharsets.UTF_8).split("&")) {
            int i = kv.indexOf('=');
            if (kv.isEmpty()) continue;
            p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    private static JsonElement fix(JsonElement e, String base) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet())
                if (!en.getKey().startsWith("_")) o.add(en.getKey(), fix(en.getValue(), base));
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(fix(x, base));
            return a;
        }
        String s = e.isJsonPrimitive() ? e.getAsString() : "";
        return s.startsWith("/img/") || s.startsWith("/upload/") ? new JsonPrimitive(base + s) : e;
    }

    private String p(String k) {
        String v = p.get(k);
        return v == null || v.equals("null") ? "" : v.trim();
    }

    private String need(String k) {
        String v = p(k);
        if (v.isEmpty()) throw new Refused("缺少参数 " + k);
        return v;
    }

    private static M ok(Object... kv) {
        return new M().set("code", "200", "message", "成功").set(kv);
    }

    private String id() {
        return String.valueOf(++seq);
    }

    private static long num(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    private static String yuan(long fen) {
        return fen % 100 == 0 ? String.valueOf(fen / 100) : String.format("%d.%02d", fen / 100, fen % 100);
    }

    private static long fen(String yuan) {
        try {
            return Math.round(Double.parseDouble(yuan) * 100);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private M user() {
        M u = users.get(need("user_id"));
        if (u == null) throw new Refused("用户不存在");
        return u;
    }

    private static M find(List<M> l, String k, String v, String what) {
        for (M m : l) if (m.s(k).equals(v)) return m;
        throw new Refused(what + "不存在");
    }

    private static M owned(List<M> l, String id, M u, String what) {
        M m = find(l, "id", id, what);
        if (!m.s("_uid").equals(u.s("id"))) throw new Refused(what + "不存在");
        return m;
    }

    private static List<M> mine(List<M> l, M u) {
        List<M> r = new ArrayList<>();
        for (M m : l) if (m.s("_uid").equals(u.s("id"))) r.add(m);
        return r;
    }

    private static M pick(M src, String... keys) {
        M m = new M();
        for (String k : keys) m.put(k, src.s(k));
        return m;
    }

    private List<M> page(List<M> l) {
        int page = (int) Math.max(1, num(p("page"))), size = (int) num(p("pagesize"));
        if (size <= 0) return l;
        return new ArrayList<>(l.subList(Math.min(l.size(), (page - 1) * size), Math.min(l.size(), page * size)));
    }

    private List<String> jsonList(String k) {
        List<String> r = new ArrayList<>();
        try {
            for (JsonElement e : JsonParser.parseString(need(k)).getAsJsonArray()) r.add(e.getAsString());
        } catch (RuntimeException e) {
            if (e instanceof Refused) throw e;
            throw new Refused("参数格式错误 " + k);
        }
        if (r.isEmpty()) throw new Refused("缺少参数 " + k);
        return r;
    }

    private String store(String part) {
        byte[] b = files.get(part);
        if (b == null) return null;
        String name = "u" + id() + (b.length > 3 && b[1] == 'P' && b[2] == 'N' ? ".png" : ".jpg");
        uploads.put(name, b);
        return "/upload/" + name;
    }

    private M item(String id) {
        for (M t : cat.l("item_types")) for (M i : t.l("items")) if (i.s("item_id").equals(id)) return i;
        throw new Refused("服务项目不存在");
    }

    private M city(String id) {
        for (M c : cat.l("cities")) if (c.s("city_id").equals(id)) return c;
        throw new Refused("城市未开通");
    }

    private M region(String id) {
        for (M c : cat.l("cities")) for (M r : c.l("regions")) if (r.s("region_id").equals(id)) return r;
        throw new Refused("小区不存在");
    }

    private void checkCode(String tel) {
        String c = sms.get(tel);
        if (c == null || !c.equals(need("code"))) throw new Refused("验证码错误");
        sms.remove(tel);
    }

    private M newUser(String key, String value) {
        M u = new M().set("id", id(), "user_phone", "", "openid", "", "nickname", "", "sex", "", "city", "", "headimg", "",
                "user_money", "0", "user_integral", "0");
        u.put(key, value);
        users.put(u.s("id"), u);
        return u;
    }

    private void money(M u, long delta, String item) {
        long left = u.n("user_money") + delta;
        if (left < 0) throw new Refused("余额不足");
        u.put("user_money", String.valueOf(left));
        u.l("_money").add(0, new M().set("item", item, "type", delta > 0 ? "1" : "2", "money", String.valueOf(Math.abs(delta)),
                "pay_time", now(), "num_money", String.valueOf(left)));
    }

    private void points(M u, long n, String item) {
        long total = u.n("user_integral") + n;
        u.put("user_integral", String.valueOf(total));
        u.l("_points").add(0, new M().set("item", item, "integral", String.valueOf(n), "time", now(), "num_integral", String.valueOf(total)));
    }

    private static String day(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        f.setTimeZone(TZ);
        return f.format(new Date(millis));
    }

    private M newOrder(M u, String state, long fen, String pay, String subject, List<M> items, M detail, M combo) {
        if (pay.equals("3") && u.n("user_money") < fen) throw new Refused("余额不足");
        if (!pay.matches("[1-4]")) throw new Refused("支付方式错误");
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
        f.setTimeZone(TZ);
        M o = new M().set("id", id(), "order_id", "YT" + f.format(new Date()) + seq, "status", "0", "state", state, "created", now(),
                "total_price", String.valueOf(fen), "coupon_money", "0", "item", items, "_uid", u.s("id"), "_detail", detail, "_combo", combo);
        orders.add(0, o);
        String sn = o.s("order_id");
        if (pay.equals("3")) money(u, -fen, "余额支付-" + subject);
        if (pay.equals("3") || pay.equals("4")) paid(o);
        else pending.put(sn, o.set("_sn", payString(pay, sn, fen, subject)));
        return ok("order_sn", o.s("_sn"), "order_id", sn, "id", o.s("id"));
    }

    private String payString(String pay, String sn, long fen, String subject) {
        if (pay.equals("1")) return "out_trade_no=" + sn + "&subject=" + subject + "&total_amount=" + yuan(fen);
        return GSON.toJson(new M().set("appid", "wx_stand_in", "partnerid", "1900000109", "prepayid", "wx" + sn, "package", "Sign=WXPay",
                "noncestr", Long.toHexString(rnd.nextLong()), "timestamp", now(), "sign", Integer.toHexString((sn + fen).hashCode())));
    }

    private void paid(M o) {
        o.put("status", "1");
        M c = (M) o.get("_combo");
        if (c == null) return;
        long until = System.currentTimeMillis() + Math.max(1, c.n("valid_days")) * 86400000;
        combos.add(0, new M().set("id", id(), "order_id", o.s("id"), "item_name", c.s("item_name"), "item_photo", c.s("item_photo"),
                "expired", day(until), "_expires", String.valueOf(until / 1000), "comboDetail", c.l("detail"), "_uid", o.s("_uid")));
    }

    /** The technician's side of a paid service order: out on its booked slot (3), done once the slot is over (4). */
    private static M progress(M o) {
        if (!o.s("state").equals("1") || !o.s("status").matches("[123]") || o.l("item").isEmpty()) return o;
        M row = o.l("item").get(0);
        Matcher t = Pattern.compile("(\\d{1,2}):(\\d{2})\\D+(\\d{1,2}):(\\d{2})").matcher(row.s("s_time"));
        boolean slot = t.find();
        long day = row.n("f_time"), now = System.currentTimeMillis() / 1000;
        long from = slot ? day + num(t.group(1)) * 3600 + num(t.group(2)) * 60 : day, to = slot ? day + num(t.group(3)) * 3600 + num(t.group(4)) * 60 : day + 86400;
        if (now >= to) o.put("status", "4");
        else if (now >= from) o.put("status", "3");
        return o;
    }

    private M comboOrder(M u, String name, String photo, long fen, String days, List<M> detail) {
        List<M> rows = new ArrayList<>();
        rows.add(new M().set("item_photo", photo, "state", "2", "item_name", name, "item_price", yuan(fen), "f_time", now(), "s_time", "",
                "city", "", "zonearea", "", "position", ""));
        if (!need("pay_type").matches("[123]")) throw new Refused("支付方式错误");
        M a = p("address_id").isEmpty() ? null : owned(addrs, p("address_id"), u, "地址");
        return newOrder(u, "2", fen, p("pay_type"), name, rows, a == null ? new M().set("user_name", u.s("nickname"), "user_phone", u.s("user_phone"))
                : new M().set("user_name", a.s("contact_name"), "user_phone", a.s("phone"), "address", a.s("city_name") + a.s("region_name") + a.s("address")),
                new M().set("item_name", name, "item_photo", photo, "valid_days", days, "detail", detail));
    }

    private static M comboItem(M it, String uses) {
        return new M().set("project_id", it.s("item_id"), "project_name", it.s("item_name"), "use_num", uses, "have_use_num", "0",
                "item_price", it.s("item_price"), "item_photo", it.s("item_photo"), "star", it.s("star"));
    }

    private Object route(String path) {
        switch (path) {
            case "/index/sendCode": {
                String tel = need("tel");
                if (!tel.matches("1\\d{10}")) throw new Refused("手机号格式不正确");
                String c = String.format("%06d", rnd.nextInt(1000000));
                sms.put(tel, c);
                lastSms.put(tel, c);
                System.out.println("SMS to " + tel + ": 【样例通】验证码 " + c);
                return ok();
            }
            case "/user/checkLogin": {
                String tel = need("tel");
                checkCode(tel);
                String id = phones.get(tel);
                if (id != null) return ok("id", id);
                phones.put(tel, id = newUser("user_phone", tel).s("id"));
                return ok("id", id).set("code", "300");
            }
            case "/user/wechatLogin": {
                String openid = need("openid"), id = openids.get(openid);
                if (id == null) openids.put(openid, id = newUser("openid", openid).s("id"));
                return ok("user_id", id);
            }
            case "/index/carousel":
                return ok("data", cat.get("carousel"));
            case "/index/getImage":
                return ok("data", ((M) cat.get("banners")).l(need("type")));
            case "/index/recruit":
                notes.add(new M().set("_kind", "recruit", "_uid", user().s("id"), "user_name", need("user_name"), "sex", p("sex"), "job_name", need("job_name")));
                return ok();
            case "/user/index":
                return ok("data", pick(user(), "headimg", "nickname", "user_integral", "user_money"));
            case "/user/sign": {
                M u = user();
                String today = day(System.currentTimeMillis());
                if (today.equals(u.s("_signed"))) throw new Refused("今天已签到");
                u.put("_signed", today);
                points(u, cat.n("sign_points"), "每日签到");
                return ok();
            }
            case "/user/personalData":
                return ok("data", pick(user(), "headimg", "nickname", "user_phone", "city", "sex"));
            case "/user/addInformation": {
                M u = user();
                for (String k : new String[]{"nickname", "sex", "city"}) if (!p(k).isEmpty()) u.put(k, p(k));
                String img = store("headimg");
                if (img != null) u.put("headimg", img);
                return ok();
            }
            case "/user/changeMobile": {
                M u = user();
                String tel = need("tel");
                checkCode(tel);
                if (phones.containsKey(tel) && !phones.get(tel).equals(u.s("id"))) throw new Refused("该手机号已被使用");
                phones.remove(u.s("user_phone"));
                phones.put(tel, u.s("id"));
                u.put("user_phone", tel);
                return ok();
            }
            case "/user/addComplain":
                notes.add(new M().set("_kind", "complain", "_uid", user().s("id"), "content", need("content"), "time", now()));
                return ok();
            case "/car/carList":
                return ok("data", mine(cars, user()));
            case "/car/carAdd":
            case "/car/carSave": {
                boolean add = path.endsWith("Add");
                M u = user(), c = add ? new M().set("id", id(), "_uid", u.s("id"), "car_brand", "", "car_identity", "",
                        "engine_number", "", "xc_img", "", "username", "", "phone", "") : owned(cars, need("id"), u, "车辆");
                for (String k : new String[]{"province_code", "city_code", "car_number"}) c.put(k, add ? need(k) : p(k).isEmpty() ? c.s(k) : p(k));
                for (String k : new String[]{"car_brand", "car_identity", "engine_number", "username", "phone"}) if (!p(k).isEmpty()) c.put(k, p(k));
                String img = store("xc_img");
                if (img != null) c.put("xc_img", img);
                if (add) cars.add(c);
                return ok("id", c.s("id"));
            }
            case "/car/carDelete":
                cars.remove(find(cars, "id", need("car_id"), "车辆"));
                return ok();
            case "/user/serviceAddress":
                return ok("data", mine(addrs, user()));
            case "/user/addAddress":
            case "/user/saveAddress": {
                boolean add = path.endsWith("addAddress");
                M u = user(), a = add ? new M().set("id", id(), "_uid", u.s("id"), "is_default", mine(addrs, u).isEmpty() ? "1" : "0",
                        "type", "0", "sex", "0", "region_name", "", "xiaoqu_id", "") : owned(addrs, need("id"), u, "地址");
                for (String k : new String[]{"contact_name", "phone", "address", "city_id"}) a.put(k, add ? need(k) : p(k).isEmpty() ? a.s(k) : p(k));
                a.put("city_name", city(a.s("city_id")).s("city_name"));
                if (!p("xiaoqu_id").isEmpty()) a.set("xiaoqu_id", p("xiaoqu_id"), "region_name", region(p("xiaoqu_id")).s("region_name"));
                for (String k : new String[]{"sex", "type"}) if (!p(k).isEmpty()) a.put(k, p(k));
                if (add) addrs.add(a);
                return ok("id", a.s("id"));
            }
            case "/user/setDefaultAddress": {
                M u = user(), a = owned(addrs, need("id"), u, "地址");
                for (M x : mine(addrs, u)) x.put("is_default", x == a ? "1" : "0");
                return ok();
            }
            case "/user/deleteAddress": {
                M a = find(addrs, "id", need("address_id"), "地址");
                addrs.remove(a);
                List<M> rest = mine(addrs, new M().set("id", a.s("_uid")));
                if (a.s("is_default").equals("1") && !rest.isEmpty()) rest.get(0).put("is_default", "1");
                return ok();
            }
            case "/index/getXiaoqu": {
                List<M> r = new ArrayList<>();
                String name = need("city_name");
                for (M c : cat.l("cities")) if (name.contains(c.s("city_name"))) for (M x : c.l("regions")) r.add(pick(x, "region_name", "region_id"));
                return ok("data", r);
            }
            case "/city/city_open":
                notes.add(new M().set("_kind", "city_open", "city_name", need("city_name"), "xiaoqu_name", need("xiaoqu_name"), "item_name", need("item_name")));
                return ok();
            case "/region/serviceIsAvailable": {
                region(need("region_id"));
                for (String i : jsonList("item_id")) item(i);
                return ok();
            }
            case "/service/itemList": {
                List<M> r = new ArrayList<>();
                String type = p("type").isEmpty() ? "1" : p("type");
                for (M t : cat.l("item_types")) if (t.s("type").equals(type)) r.add(new M().set("type_name", t.s("type_name"), "items", t.l("items")));
                return ok("data", r);
            }
            case "/service/details":
                return ok("data", pick(item(need("item_id")), "item_photo", "item_name", "item_price", "imagedetails", "comments_num", "star"));
            case "/order/orderConfirm":
            case "/order/combo_payment": {
                M u = user(), car = owned(cars, need("car_id"), u, "车辆"), a = owned(addrs, need("address_id"), u, "地址");
                List<String> ids = jsonList("project_id");
                Matcher d = Pattern.compile("(\\d{4})\\D(\\d{1,2})\\D(\\d{1,2})").matcher(need("f_time"));
                if (!d.find()) throw new Refused("服务日期格式错误");
                Calendar cal = Calendar.getInstance(TZ);
                cal.clear();
                cal.set(Integer.parseInt(d.group(1)), Integer.parseInt(d.group(2)) - 1, Integer.parseInt(d.group(3)));
                String pay = path.endsWith("payment") ? "4" : need("pay_type");
                if (!path.endsWith("payment") && !pay.matches("[123]")) throw new Refused("支付方式错误");
                long sum = 0, fen = fen(p("total_price"));
                List<M> rows = new ArrayList<>();
                for (String i : ids) {
                    M it = item(i);
                    sum += it.n("item_price");
                    rows.add(new M().set("item_photo", it.s("item_photo"), "state", pay.equals("4") ? "2" : "1", "item_name", it.s("item_name"),
                            "item_price", yuan(it.n("item_price")), "f_time", String.valueOf(cal.getTimeInMillis() / 1000), "s_time", p("s_time"),
                            "city", a.s("city_name"), "zonearea", a.s("region_name"), "position", a.s("address"), "_id", i));
                }
                if (pay.equals("4")) {
                    M uc = owned(combos, find(combos, "order_id", need("order_id"), "套餐").s("id"), u, "套餐");
                    if (uc.n("_expires") * 1000 < System.currentTimeMillis()) throw new Refused("套餐已过期");
                    List<M> use = new ArrayList<>();
                    for (String i : ids) {
                        M cd = find(uc.l("comboDetail"), "project_id", i, "套餐项目");
                        if (cd.n("have_use_num") + 1 + Collections.frequency(use, cd) > cd.n("use_num")) throw new Refused("该项目次数已用完");
                        use.add(cd);
                    }
                    for (M cd : use) cd.put("have_use_num", String.valueOf(cd.n("have_use_num") + 1));
                    fen = 0;
                } else if (fen <= 0) {
                    fen = sum;
                }
                M detail = new M().set("user_name", a.s("contact_name"), "user_phone", a.s("phone"),
                        "car_number", car.s("province_code") + car.s("city_code") + car.s("car_number"),
                        "address", a.s("city_name") + a.s("region_name") + a.s("address"), "service_before", "", "service_after", "", "photo", "");
                return newOrder(u, "1", fen, pay, rows.get(0).s("item_name") + (rows.size() > 1 ? "等" : ""), rows, detail, null);
            }
            case "/order/comboOrderConfirm": {
                M u = user(), c = find(cat.l("combos"), "combo_id", need("combo_id"), "套餐");
                List<M> detail = new ArrayList<>();
                for (M ci : c.l("items")) detail.add(comboItem(item(ci.s("item_id")), ci.s("time")));
                return comboOrder(u, c.s("item_name"), c.s("item_photo"), c.n("item_price"), c.s("valid_days"), detail);
            }
            case "/order/customizedOrder": {
                M u = user();
                List<String> ids = jsonList("item_id"), nums = jsonList("use_num");
                if (ids.size() != nums.size()) throw new Refused("项目与次数不符");
                List<M> detail = new ArrayList<>();
                long sum = 0;
                for (int i = 0; i < ids.size(); i++) {
                    M it = item(ids.get(i)), cd = comboItem(it, nums.get(i));
                    if (cd.n("use_num") <= 0) throw new Refused("次数错误");
                    sum += it.n("item_price") * cd.n("use_num");
                    detail.add(cd);
                }
                long fen = fen(p("price"));
                return comboOrder(u, "定制套餐", detail.get(0).s("item_photo"), fen > 0 ? fen : sum, "365", detail);
            }
            case "/user/coupon":
                return ok("data", user().l("_coupons"));
            case "/user/orderList":
            case "/user/service_item":
            case "/user/combolist":
            case "/user/statelist":
            case "/user/item_state": {
                M u = user();
                String k = path.endsWith("service_item") || path.endsWith("combolist") ? "state" : path.endsWith("orderList") ? "" : "status";
                String v = path.endsWith("service_item") ? "1" : path.endsWith("combolist") ? "2" : path.endsWith("statelist") ? "0" : k.isEmpty() ? "" : need("status");
                List<M> r = new ArrayList<>();
                for (M o : mine(orders, u)) if (k.isEmpty() || progress(o).s(k).equals(v)) r.add(progress(o));
                return ok("data", page(r));
            }
            case "/user/project_details": {
                M o = progress(find(orders, "id", need("order_id"), "订单")), d = new M(), row = o.l("item").isEmpty() ? new M() : o.l("item").get(0);
                d.putAll((M) o.get("_detail"));
                String when = day(row.n("f_time") * 1000) + " " + row.s("s_time"), st = o.s("status");
                if (o.s("state").equals("1") && st.matches("[1-5]")) d.put("question", Collections.singletonList(new M().set("content",
                        st.matches("[12]") ? "技师将于" + when + "上门服务" : st.equals("3") ? "技师已出勤，正前往" + d.s("address") : "服务已于" + when + "完成")));
                return ok("data", d, "status", st, "state", o.s("state"));
            }
            case "/user/deleorder": {
                M o = find(orders, "id", need("id"), "订单");
                orders.remove(o);
                pending.remove(o.s("order_id"));
                return ok();
            }
            case "/car/UserComment": {
                M u = user(), o = progress(owned(orders, need("order_id"), u, "订单"));
                String lvl = need("feedlvl");
                if (!lvl.matches("[0-5]")) throw new Refused("评分错误");
                if (o.s("status").equals("0")) throw new Refused("订单未支付");
                if (o.s("status").equals("5")) throw new Refused("订单已评价");
                String pic = store("user_pic");
                o.set("status", "5", "_comment", new M().set("feedback", need("feedback"), "feedlvl", lvl, "user_pic", pic == null ? "" : pic, "time", now()));
                for (M row : o.l("item")) if (!row.s("_id").isEmpty()) {
                    M it = item(row.s("_id"));
                    it.put("comments_num", String.valueOf(it.n("comments_num") + 1));
                }
                return ok();
            }
            case "/combo/comboList": {
                M d = new M().set("comboes", new ArrayList<M>(), "recommends", new ArrayList<M>());
                for (M c : cat.l("combos")) {
                    M row = pick(c, "combo_id", "item_name", "item_photo");
                    if (c.s("recommend").equals("1")) {
                        List<M> items = new ArrayList<>();
                        for (M ci : c.l("items")) items.add(new M().set("item_name", item(ci.s("item_id")).s("item_name"), "time", ci.s("time")));
                        d.l("recommends").add(row.set("items", items));
                    } else {
                        d.l("comboes").add(row);
                    }
                }
                return ok("data", d);
            }
            case "/combo/comboDetail": {
                M c = find(cat.l("combos"), "combo_id", need("id"), "套餐");
                List<M> items = new ArrayList<>();
                for (M ci : c.l("items")) items.add(new M().set("item_name", item(ci.s("item_id")).s("item_name"), "time", ci.s("time")));
                return ok("data", new M().set("combo", pick(c, "combo_id", "item_name", "item_price", "item_photo", "imagedetails", "star", "star_people").set("items", items)));
            }
            case "/user/userCombo": {
                List<M> cur = new ArrayList<>(), old = new ArrayList<>();
                for (M c : mine(combos, user())) (c.n("_expires") * 1000 > System.currentTimeMillis() ? cur : old).add(c);
                return ok("data", page(cur), "expiredCombo", old);
            }
            case "/compan/companList": {
                List<M> r = new ArrayList<>();
                for (M x : cat.l("posts")) r.add(pick(x, "id", "name", "type_genus", "image", "create_time", "like_number"));
                return ok("data", page(r));
            }
            case "/compan/dianzan": {
                M u = user(), x = find(cat.l("posts"), "id", need("compan_id"), "社圈");
                List<M> likes = x.l("_likes");
                for (M l : likes) if (l.s("id").equals(u.s("id"))) throw new Refused("已点赞");
                likes.add(new M().set("id", u.s("id")));
                x.put("like_number", String.valueOf(x.n("like_number") + 1));
                return ok();
            }
            case "/compan/companDetail": {
                M x = find(cat.l("posts"), "id", need("id"), "社圈");
                return ok("data", pick(x, "details", "image", "type_genus", "create_time", "name").set("comment_num", String.valueOf(x.l("comments").size())));
            }
            case "/compan/commentAdd": {
                M u = user(), x = find(cat.l("posts"), "id", need("id"), "社圈");
                String name = !u.s("nickname").isEmpty() ? u.s("nickname") : u.s("user_phone").length() == 11 ? u.s("user_phone").substring(0, 3) + "****" + u.s("user_phone").substring(7) : "用户" + u.s("id");
                x.l("comments").add(0, new M().set("user_image", u.s("headimg"), "user_name", name, "add_time", now(), "comment", need("comment"), "heat", "0"));
                return ok();
            }
            case "/compan/commentList": {
                List<M> r = new ArrayList<>(find(cat.l("posts"), "id", need("id"), "社圈").l("comments"));
                final boolean heat = p("type").equals("2");
                r.sort((a, b) -> Long.compare(b.n(heat ? "heat" : "add_time"), a.n(heat ? "heat" : "add_time")));
                List<M> out = new ArrayList<>();
                for (M c : page(r)) out.add(pick(c, "user_image", "user_name", "add_time", "comment"));
                return ok("data", new M().set("comments", out));
            }
            case "/user/balance":
                return ok("balance", user().s("user_money"));
            case "/order/recharge": {
                M u = user();
                String pay = need("pay_type"), money = need("money");
                if (!money.matches("\\d{1,7}") || Long.parseLong(money) <= 0) throw new Refused("充值金额错误");
                if (!pay.matches("[12]")) throw new Refused("支付方式错误");
                SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
                f.setTimeZone(TZ);
                String sn = "CZ" + f.format(new Date()) + id();
                long fen = Long.parseLong(money) * 100;
                M r = new M().set("_uid", u.s("id"), "_fen", String.valueOf(fen), "_sn", payString(pay, sn, fen, "余额充值"));
                pending.put(sn, r);
                return ok("order_sn", r.s("_sn"));
            }
            case "/alipay/checkSignatures": {
                JsonObject r;
                try {
                    r = JsonParser.parseString(need("alipay")).getAsJsonObject();
                } catch (RuntimeException e) {
                    throw new Refused("支付结果格式错误");
                }
                String info = r.has("order_info") ? r.get("order_info").getAsString() : "";
                if (!r.has("sign") || !r.get("sign").getAsString().equals(alipaySign(info))) throw new Refused("支付宝签名验证失败");
                Matcher sn = Pattern.compile("out_trade_no=([^&]+)").matcher(info);
                M x = sn.find() ? pending.get(sn.group(1)) : null;
                if (x == null || !x.s("_sn").equals(info)) throw new Refused("订单不存在或已支付");
                pending.remove(sn.group(1));
                if (x.containsKey("_fen")) money(users.get(x.s("_uid")), x.n("_fen"), "支付宝充值");
                else paid(x);
                return ok("order_id", sn.group(1));
            }
            case "/user/recharge_record": {
                M u = user();
                return ok("user_money", u.s("user_money"), "data", page(u.l("_money")));
            }
            case "/user/integral_record": {
                M u = user();
                return ok("user_integral", u.s("user_integral"), "data", page(u.l("_points")));
            }
            case "/service/redeem_code": {
                M u = user();
                String code = need("code");
                M rc = null;
                for (M x : cat.l("redeem_codes")) if (x.s("code").equalsIgnoreCase(code)) rc = x;
                if (rc == null) throw new Refused("兑换码无效");
                for (M x : u.l("_exchange")) if (x.s("_code").equals(rc.s("code"))) throw new Refused("该兑换码已使用");
                u.l("_exchange").add(0, new M().set("text_type", rc.s("text_type"), "category", rc.s("category"), "time", now(), "_code", rc.s("code")));
                String[] kinds = {"", "通用券", "随机券", "满额立减劵", "", "", "折扣券"};
                int k = (int) rc.n("category");
                u.l("_coupons").add(0, new M().set("coupon_name", rc.s("text_type"), "ctype", k > 0 && k < kinds.length ? kinds[k] : ""));
                return ok();
            }
            case "/service/rechange_list":
                return ok("data", user().l("_exchange"));
            default:
                return null;
        }
    }

    /** Alipay's signature of a paid order string: HMAC-SHA256 with the key Alipay shares with this merchant (PayTask's stand-in signs with it). */
    private static String alipaySign(String orderInfo) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(ALIPAY_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return String.format("%064x", new BigInteger(1, mac.doFinal(orderInfo.getBytes(StandardCharsets.UTF_8))));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
