/*
 * Answers the app's HTTP calls from a local HttpServer. GET /img/ and /upload/ return stored
 * bytes. Each POST body is parsed into a form and dispatched by path in route while holding the
 * server's lock. Replies are JSON, with keys starting with "_" dropped and relative image paths
 * made absolute. Users, cars, addresses, orders and pending payments are kept only in memory.
 */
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
    static class Record extends LinkedHashMap<String, Object> {
        Record set(Object... kv) {
            for (int i = 0; i < kv.length; i += 2) put((String) kv[i], kv[i + 1]);
            return this;
        }

        String str(String k) {
            Object v = get(k);
            return v == null ? "" : v.toString();
        }

        @SuppressWarnings("unchecked")
        List<Record> list(String k) {
            Object v = get(k);
            if (v == null) put(k, v = new ArrayList<Record>());
            return (List<Record>) v;
        }

        long number(String k) {
            return num(str(k));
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
    private final Record catalogue;
    private final Random rnd = new Random();
    private long seq = 100;
    private final Map<String, Record> users = new HashMap<>();
    private final Map<String, String> phones = new HashMap<>(), openids = new HashMap<>(), sms = new HashMap<>(),
            lastSms = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, Record> pending = new HashMap<>();
    private final List<Record> cars = new ArrayList<>(), addrs = new ArrayList<>(), orders = new ArrayList<>(),
            combos = new ArrayList<>(), notes = new ArrayList<>();
    private Map<String, String> form;
    private Map<String, byte[]> files;

    private BackendServer(int port) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("catalogue.json")) {
            catalogue = (Record) conv(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)));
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
            Record m = new Record();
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
                form = params;
                files = parts;
                try {
                    r = route(path);
                } catch (Refused e) {
                    r = new Record().set("code", "400", "message", e.getMessage());
                }
            }
            if (r == null) r = new Record().set("code", "404", "message", "没有这个接口: " + path);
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

    private String param(String k) {
        String v = form.get(k);
        return v == null || v.equals("null") ? "" : v.trim();
    }

    private String need(String k) {
        String v = param(k);
        if (v.isEmpty()) throw new Refused("缺少参数 " + k);
        return v;
    }

    private static Record ok(Object... kv) {
        return new Record().set("code", "200", "message", "成功").set(kv);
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

    private Record user() {
        Record u = users.get(need("user_id"));
        if (u == null) throw new Refused("用户不存在");
        return u;
    }

    private static Record find(List<Record> l, String k, String v, String what) {
        for (Record m : l) if (m.str(k).equals(v)) return m;
        throw new Refused(what + "不存在");
    }

    private static Record owned(List<Record> l, String id, Record u, String what) {
        Record m = find(l, "id", id, what);
        if (!m.str("_uid").equals(u.str("id"))) throw new Refused(what + "不存在");
        return m;
    }

    private static List<Record> mine(List<Record> l, Record u) {
        List<Record> r = new ArrayList<>();
        for (Record m : l) if (m.str("_uid").equals(u.str("id"))) r.add(m);
        return r;
    }

    private static Record pick(Record src, String... keys) {
        Record m = new Record();
        for (String k : keys) m.put(k, src.str(k));
        return m;
    }

    private List<Record> page(List<Record> l) {
        int page = (int) Math.max(1, num(param("page"))), size = (int) num(param("pagesize"));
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

    private Record item(String id) {
        for (Record t : catalogue.list("item_types")) for (Record i : t.list("items")) if (i.str("item_id").equals(id)) return i;
        throw new Refused("服务项目不存在");
    }

    private Record city(String id) {
        for (Record c : catalogue.list("cities")) if (c.str("city_id").equals(id)) return c;
        throw new Refused("城市未开通");
    }

    private Record region(String id) {
        for (Record c : catalogue.list("cities")) for (Record r : c.list("regions")) if (r.str("region_id").equals(id)) return r;
        throw new Refused("小区不存在");
    }

    private void checkCode(String tel) {
        String c = sms.get(tel);
        if (c == null || !c.equals(need("code"))) throw new Refused("验证码错误");
        sms.remove(tel);
    }

    private Record newUser(String key, String value) {
        Record u = new Record().set("id", id(), "user_phone", "", "openid", "", "nickname", "", "sex", "", "city", "", "headimg", "",
                "user_money", "0", "user_integral", "0");
        u.put(key, value);
        users.put(u.str("id"), u);
        return u;
    }

    private void money(Record u, long delta, String item) {
        long left = u.number("user_money") + delta;
        if (left < 0) throw new Refused("余额不足");
        u.put("user_money", String.valueOf(left));
        u.list("_money").add(0, new Record().set("item", item, "type", delta > 0 ? "1" : "2", "money", String.valueOf(Math.abs(delta)),
                "pay_time", now(), "num_money", String.valueOf(left)));
    }

    private void points(Record u, long n, String item) {
        long total = u.number("user_integral") + n;
        u.put("user_integral", String.valueOf(total));
        u.list("_points").add(0, new Record().set("item", item, "integral", String.valueOf(n), "time", now(), "num_integral", String.valueOf(total)));
    }

    private static String day(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        f.setTimeZone(TZ);
        return f.format(new Date(millis));
    }

    private Record newOrder(Record u, String state, long fen, String pay, String subject, List<Record> items, Record detail, Record combo) {
        if (pay.equals("3") && u.number("user_money") < fen) throw new Refused("余额不足");
        if (!pay.matches("[1-4]")) throw new Refused("支付方式错误");
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
        f.setTimeZone(TZ);
        Record o = new Record().set("id", id(), "order_id", "YT" + f.format(new Date()) + seq, "status", "0", "state", state, "created", now(),
                "total_price", String.valueOf(fen), "coupon_money", "0", "item", items, "_uid", u.str("id"), "_detail", detail, "_combo", combo);
        orders.add(0, o);
        String sn = o.str("order_id");
        if (pay.equals("3")) money(u, -fen, "余额支付-" + subject);
        if (pay.equals("3") || pay.equals("4")) paid(o);
        else pending.put(sn, o.set("_sn", payString(pay, sn, fen, subject)));
        return ok("order_sn", o.str("_sn"), "order_id", sn, "id", o.str("id"));
    }

    private String payString(String pay, String sn, long fen, String subject) {
        if (pay.equals("1")) return "out_trade_no=" + sn + "&subject=" + subject + "&total_amount=" + yuan(fen);
        // WeChat Pay signs these request fields with the merchant's API key, using MD5 or
        // HMAC-SHA256 over the sorted parameters. Here sign is just the hex String.hashCode of the
        // order number and amount, and appid and partnerid are fixed.
        return GSON.toJson(new Record().set("appid", "wx_stand_in", "partnerid", "1900000109", "prepayid", "wx" + sn, "package", "Sign=WXPay",
                "noncestr", Long.toHexString(rnd.nextLong()), "timestamp", now(), "sign", Integer.toHexString((sn + fen).hashCode())));
    }

    private void paid(Record o) {
        o.put("status", "1");
        Record c = (Record) o.get("_combo");
        if (c == null) return;
        long until = System.currentTimeMillis() + Math.max(1, c.number("valid_days")) * 86400000;
        combos.add(0, new Record().set("id", id(), "order_id", o.str("id"), "item_name", c.str("item_name"), "item_photo", c.str("item_photo"),
                "expired", day(until), "_expires", String.valueOf(until / 1000), "comboDetail", c.list("detail"), "_uid", o.str("_uid")));
    }

    /** The technician's side of a paid service order: out on its booked slot (3), done once the slot is over (4). */
    private static Record progress(Record o) {
        if (!o.str("state").equals("1") || !o.str("status").matches("[123]") || o.list("item").isEmpty()) return o;
        Record row = o.list("item").get(0);
        Matcher t = Pattern.compile("(\\d{1,2}):(\\d{2})\\D+(\\d{1,2}):(\\d{2})").matcher(row.str("s_time"));
        boolean slot = t.find();
        long day = row.number("f_time"), now = System.currentTimeMillis() / 1000;
        long from = slot ? day + num(t.group(1)) * 3600 + num(t.group(2)) * 60 : day, to = slot ? day + num(t.group(3)) * 3600 + num(t.group(4)) * 60 : day + 86400;
        if (now >= to) o.put("status", "4");
        else if (now >= from) o.put("status", "3");
        return o;
    }

    private Record comboOrder(Record u, String name, String photo, long fen, String days, List<Record> detail) {
        List<Record> rows = new ArrayList<>();
        rows.add(new Record().set("item_photo", photo, "state", "2", "item_name", name, "item_price", yuan(fen), "f_time", now(), "s_time", "",
                "city", "", "zonearea", "", "position", ""));
        if (!need("pay_type").matches("[123]")) throw new Refused("支付方式错误");
        Record a = param("address_id").isEmpty() ? null : owned(addrs, param("address_id"), u, "地址");
        return newOrder(u, "2", fen, param("pay_type"), name, rows, a == null ? new Record().set("user_name", u.str("nickname"), "user_phone", u.str("user_phone"))
                : new Record().set("user_name", a.str("contact_name"), "user_phone", a.str("phone"), "address", a.str("city_name") + a.str("region_name") + a.str("address")),
                new Record().set("item_name", name, "item_photo", photo, "valid_days", days, "detail", detail));
    }

    private static Record comboItem(Record it, String uses) {
        return new Record().set("project_id", it.str("item_id"), "project_name", it.str("item_name"), "use_num", uses, "have_use_num", "0",
                "item_price", it.str("item_price"), "item_photo", it.str("item_photo"), "star", it.str("star"));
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
                phones.put(tel, id = newUser("user_phone", tel).str("id"));
                return ok("id", id).set("code", "300");
            }
            case "/user/wechatLogin": {
                String openid = need("openid"), id = openids.get(openid);
                if (id == null) openids.put(openid, id = newUser("openid", openid).str("id"));
                return ok("user_id", id);
            }
            case "/index/carousel":
                return ok("data", catalogue.get("carousel"));
            case "/index/getImage":
                return ok("data", ((Record) catalogue.get("banners")).list(need("type")));
            case "/index/recruit":
                notes.add(new Record().set("_kind", "recruit", "_uid", user().str("id"), "user_name", need("user_name"), "sex", param("sex"), "job_name", need("job_name")));
                return ok();
            case "/user/index":
                return ok("data", pick(user(), "headimg", "nickname", "user_integral", "user_money"));
            case "/user/sign": {
                Record u = user();
                String today = day(System.currentTimeMillis());
                if (today.equals(u.str("_signed"))) throw new Refused("今天已签到");
                u.put("_signed", today);
                points(u, catalogue.number("sign_points"), "每日签到");
                return ok();
            }
            case "/user/personalData":
                return ok("data", pick(user(), "headimg", "nickname", "user_phone", "city", "sex"));
            case "/user/addInformation": {
                Record u = user();
                for (String k : new String[]{"nickname", "sex", "city"}) if (!param(k).isEmpty()) u.put(k, param(k));
                String img = store("headimg");
                if (img != null) u.put("headimg", img);
                return ok();
            }
            case "/user/changeMobile": {
                Record u = user();
                String tel = need("tel");
                checkCode(tel);
                if (phones.containsKey(tel) && !phones.get(tel).equals(u.str("id"))) throw new Refused("该手机号已被使用");
                phones.remove(u.str("user_phone"));
                phones.put(tel, u.str("id"));
                u.put("user_phone", tel);
                return ok();
            }
            case "/user/addComplain":
                notes.add(new Record().set("_kind", "complain", "_uid", user().str("id"), "content", need("content"), "time", now()));
                return ok();
            case "/car/carList":
                return ok("data", mine(cars, user()));
            case "/car/carAdd":
            case "/car/carSave": {
                boolean add = path.endsWith("Add");
                Record u = user(), c = add ? new Record().set("id", id(), "_uid", u.str("id"), "car_brand", "", "car_identity", "",
                        "engine_number", "", "xc_img", "", "username", "", "phone", "") : owned(cars, need("id"), u, "车辆");
                for (String k : new String[]{"province_code", "city_code", "car_number"}) c.put(k, add ? need(k) : param(k).isEmpty() ? c.str(k) : param(k));
                for (String k : new String[]{"car_brand", "car_identity", "engine_number", "username", "phone"}) if (!param(k).isEmpty()) c.put(k, param(k));
                String img = store("xc_img");
                if (img != null) c.put("xc_img", img);
                if (add) cars.add(c);
                return ok("id", c.str("id"));
            }
            case "/car/carDelete":
                cars.remove(find(cars, "id", need("car_id"), "车辆"));
                return ok();
            case "/user/serviceAddress":
                return ok("data", mine(addrs, user()));
            case "/user/addAddress":
            case "/user/saveAddress": {
                boolean add = path.endsWith("addAddress");
                Record u = user(), a = add ? new Record().set("id", id(), "_uid", u.str("id"), "is_default", mine(addrs, u).isEmpty() ? "1" : "0",
                        "type", "0", "sex", "0", "region_name", "", "xiaoqu_id", "") : owned(addrs, need("id"), u, "地址");
                for (String k : new String[]{"contact_name", "phone", "address", "city_id"}) a.put(k, add ? need(k) : param(k).isEmpty() ? a.str(k) : param(k));
                a.put("city_name", city(a.str("city_id")).str("city_name"));
                if (!param("xiaoqu_id").isEmpty()) a.set("xiaoqu_id", param("xiaoqu_id"), "region_name", region(param("xiaoqu_id")).str("region_name"));
                for (String k : new String[]{"sex", "type"}) if (!param(k).isEmpty()) a.put(k, param(k));
                if (add) addrs.add(a);
                return ok("id", a.str("id"));
            }
            case "/user/setDefaultAddress": {
                Record u = user(), a = owned(addrs, need("id"), u, "地址");
                for (Record x : mine(addrs, u)) x.put("is_default", x == a ? "1" : "0");
                return ok();
            }
            case "/user/deleteAddress": {
                Record a = find(addrs, "id", need("address_id"), "地址");
                addrs.remove(a);
                List<Record> rest = mine(addrs, new Record().set("id", a.str("_uid")));
                if (a.str("is_default").equals("1") && !rest.isEmpty()) rest.get(0).put("is_default", "1");
                return ok();
            }
            case "/index/getXiaoqu": {
                List<Record> r = new ArrayList<>();
                String name = need("city_name");
                for (Record c : catalogue.list("cities")) if (name.contains(c.str("city_name"))) for (Record x : c.list("regions")) r.add(pick(x, "region_name", "region_id"));
                return ok("data", r);
            }
            case "/city/city_open":
                notes.add(new Record().set("_kind", "city_open", "city_name", need("city_name"), "xiaoqu_name", need("xiaoqu_name"), "item_name", need("item_name")));
                return ok();
            case "/region/serviceIsAvailable": {
                region(need("region_id"));
                for (String i : jsonList("item_id")) item(i);
                return ok();
            }
            case "/service/itemList": {
                List<Record> r = new ArrayList<>();
                String type = param("type").isEmpty() ? "1" : param("type");
                for (Record t : catalogue.list("item_types")) if (t.str("type").equals(type)) r.add(new Record().set("type_name", t.str("type_name"), "items", t.list("items")));
                return ok("data", r);
            }
            case "/service/details":
                return ok("data", pick(item(need("item_id")), "item_photo", "item_name", "item_price", "imagedetails", "comments_num", "star"));
            case "/order/orderConfirm":
            case "/order/combo_payment": {
                Record u = user(), car = owned(cars, need("car_id"), u, "车辆"), a = owned(addrs, need("address_id"), u, "地址");
                List<String> ids = jsonList("project_id");
                Matcher d = Pattern.compile("(\\d{4})\\D(\\d{1,2})\\D(\\d{1,2})").matcher(need("f_time"));
                if (!d.find()) throw new Refused("服务日期格式错误");
                Calendar cal = Calendar.getInstance(TZ);
                cal.clear();
                cal.set(Integer.parseInt(d.group(1)), Integer.parseInt(d.group(2)) - 1, Integer.parseInt(d.group(3)));
                String pay = path.endsWith("payment") ? "4" : need("pay_type");
                if (!path.endsWith("payment") && !pay.matches("[123]")) throw new Refused("支付方式错误");
                long sum = 0, fen = fen(param("total_price"));
                List<Record> rows = new ArrayList<>();
                for (String i : ids) {
                    Record it = item(i);
                    sum += it.number("item_price");
                    rows.add(new Record().set("item_photo", it.str("item_photo"), "state", pay.equals("4") ? "2" : "1", "item_name", it.str("item_name"),
                            "item_price", yuan(it.number("item_price")), "f_time", String.valueOf(cal.getTimeInMillis() / 1000), "s_time", param("s_time"),
                            "city", a.str("city_name"), "zonearea", a.str("region_name"), "position", a.str("address"), "_id", i));
                }
                if (pay.equals("4")) {
                    Record uc = owned(combos, find(combos, "order_id", need("order_id"), "套餐").str("id"), u, "套餐");
                    if (uc.number("_expires") * 1000 < System.currentTimeMillis()) throw new Refused("套餐已过期");
                    List<Record> use = new ArrayList<>();
                    for (String i : ids) {
                        Record cd = find(uc.list("comboDetail"), "project_id", i, "套餐项目");
                        if (cd.number("have_use_num") + 1 + Collections.frequency(use, cd) > cd.number("use_num")) throw new Refused("该项目次数已用完");
                        use.add(cd);
                    }
                    for (Record cd : use) cd.put("have_use_num", String.valueOf(cd.number("have_use_num") + 1));
                    fen = 0;
                } else if (fen <= 0) {
                    fen = sum;
                }
                Record detail = new Record().set("user_name", a.str("contact_name"), "user_phone", a.str("phone"),
                        "car_number", car.str("province_code") + car.str("city_code") + car.str("car_number"),
                        "address", a.str("city_name") + a.str("region_name") + a.str("address"), "service_before", "", "service_after", "", "photo", "");
                return newOrder(u, "1", fen, pay, rows.get(0).str("item_name") + (rows.size() > 1 ? "等" : ""), rows, detail, null);
            }
            case "/order/comboOrderConfirm": {
                Record u = user(), c = find(catalogue.list("combos"), "combo_id", need("combo_id"), "套餐");
                List<Record> detail = new ArrayList<>();
                for (Record ci : c.list("items")) detail.add(comboItem(item(ci.str("item_id")), ci.str("time")));
                return comboOrder(u, c.str("item_name"), c.str("item_photo"), c.number("item_price"), c.str("valid_days"), detail);
            }
            case "/order/customizedOrder": {
                Record u = user();
                List<String> ids = jsonList("item_id"), nums = jsonList("use_num");
                if (ids.size() != nums.size()) throw new Refused("项目与次数不符");
                List<Record> detail = new ArrayList<>();
                long sum = 0;
                for (int i = 0; i < ids.size(); i++) {
                    Record it = item(ids.get(i)), cd = comboItem(it, nums.get(i));
                    if (cd.number("use_num") <= 0) throw new Refused("次数错误");
                    sum += it.number("item_price") * cd.number("use_num");
                    detail.add(cd);
                }
                long fen = fen(param("price"));
                return comboOrder(u, "定制套餐", detail.get(0).str("item_photo"), fen > 0 ? fen : sum, "365", detail);
            }
            case "/user/coupon":
                return ok("data", user().list("_coupons"));
            case "/user/orderList":
            case "/user/service_item":
            case "/user/combolist":
            case "/user/statelist":
            case "/user/item_state": {
                Record u = user();
                String k = path.endsWith("service_item") || path.endsWith("combolist") ? "state" : path.endsWith("orderList") ? "" : "status";
                String v = path.endsWith("service_item") ? "1" : path.endsWith("combolist") ? "2" : path.endsWith("statelist") ? "0" : k.isEmpty() ? "" : need("status");
                List<Record> r = new ArrayList<>();
                for (Record o : mine(orders, u)) if (k.isEmpty() || progress(o).str(k).equals(v)) r.add(progress(o));
                return ok("data", page(r));
            }
            case "/user/project_details": {
                Record o = progress(find(orders, "id", need("order_id"), "订单")), d = new Record(), row = o.list("item").isEmpty() ? new Record() : o.list("item").get(0);
                d.putAll((Record) o.get("_detail"));
                String when = day(row.number("f_time") * 1000) + " " + row.str("s_time"), st = o.str("status");
                if (o.str("state").equals("1") && st.matches("[1-5]")) d.put("question", Collections.singletonList(new Record().set("content",
                        st.matches("[12]") ? "技师将于" + when + "上门服务" : st.equals("3") ? "技师已出勤，正前往" + d.str("address") : "服务已于" + when + "完成")));
                return ok("data", d, "status", st, "state", o.str("state"));
            }
            case "/user/deleorder": {
                Record o = find(orders, "id", need("id"), "订单");
                orders.remove(o);
                pending.remove(o.str("order_id"));
                return ok();
            }
            case "/car/UserComment": {
                Record u = user(), o = progress(owned(orders, need("order_id"), u, "订单"));
                String lvl = need("feedlvl");
                if (!lvl.matches("[0-5]")) throw new Refused("评分错误");
                if (o.str("status").equals("0")) throw new Refused("订单未支付");
                if (o.str("status").equals("5")) throw new Refused("订单已评价");
                String pic = store("user_pic");
                o.set("status", "5", "_comment", new Record().set("feedback", need("feedback"), "feedlvl", lvl, "user_pic", pic == null ? "" : pic, "time", now()));
                for (Record row : o.list("item")) if (!row.str("_id").isEmpty()) {
                    Record it = item(row.str("_id"));
                    it.put("comments_num", String.valueOf(it.number("comments_num") + 1));
                }
                return ok();
            }
            case "/combo/comboList": {
                Record d = new Record().set("comboes", new ArrayList<Record>(), "recommends", new ArrayList<Record>());
                for (Record c : catalogue.list("combos")) {
                    Record row = pick(c, "combo_id", "item_name", "item_photo");
                    if (c.str("recommend").equals("1")) {
                        List<Record> items = new ArrayList<>();
                        for (Record ci : c.list("items")) items.add(new Record().set("item_name", item(ci.str("item_id")).str("item_name"), "time", ci.str("time")));
                        d.list("recommends").add(row.set("items", items));
                    } else {
                        d.list("comboes").add(row);
                    }
                }
                return ok("data", d);
            }
            case "/combo/comboDetail": {
                Record c = find(catalogue.list("combos"), "combo_id", need("id"), "套餐");
                List<Record> items = new ArrayList<>();
                for (Record ci : c.list("items")) items.add(new Record().set("item_name", item(ci.str("item_id")).str("item_name"), "time", ci.str("time")));
                return ok("data", new Record().set("combo", pick(c, "combo_id", "item_name", "item_price", "item_photo", "imagedetails", "star", "star_people").set("items", items)));
            }
            case "/user/userCombo": {
                List<Record> cur = new ArrayList<>(), old = new ArrayList<>();
                for (Record c : mine(combos, user())) (c.number("_expires") * 1000 > System.currentTimeMillis() ? cur : old).add(c);
                return ok("data", page(cur), "expiredCombo", old);
            }
            case "/compan/companList": {
                List<Record> r = new ArrayList<>();
                for (Record x : catalogue.list("posts")) r.add(pick(x, "id", "name", "type_genus", "image", "create_time", "like_number"));
                return ok("data", page(r));
            }
            case "/compan/dianzan": {
                Record u = user(), x = find(catalogue.list("posts"), "id", need("compan_id"), "社圈");
                List<Record> likes = x.list("_likes");
                for (Record l : likes) if (l.str("id").equals(u.str("id"))) throw new Refused("已点赞");
                likes.add(new Record().set("id", u.str("id")));
                x.put("like_number", String.valueOf(x.number("like_number") + 1));
                return ok();
            }
            case "/compan/companDetail": {
                Record x = find(catalogue.list("posts"), "id", need("id"), "社圈");
                return ok("data", pick(x, "details", "image", "type_genus", "create_time", "name").set("comment_num", String.valueOf(x.list("comments").size())));
            }
            case "/compan/commentAdd": {
                Record u = user(), x = find(catalogue.list("posts"), "id", need("id"), "社圈");
                String name = !u.str("nickname").isEmpty() ? u.str("nickname") : u.str("user_phone").length() == 11 ? u.str("user_phone").substring(0, 3) + "****" + u.str("user_phone").substring(7) : "用户" + u.str("id");
                x.list("comments").add(0, new Record().set("user_image", u.str("headimg"), "user_name", name, "add_time", now(), "comment", need("comment"), "heat", "0"));
                return ok();
            }
            case "/compan/commentList": {
                List<Record> r = new ArrayList<>(find(catalogue.list("posts"), "id", need("id"), "社圈").list("comments"));
                final boolean heat = param("type").equals("2");
                r.sort((a, b) -> Long.compare(b.number(heat ? "heat" : "add_time"), a.number(heat ? "heat" : "add_time")));
                List<Record> out = new ArrayList<>();
                for (Record c : page(r)) out.add(pick(c, "user_image", "user_name", "add_time", "comment"));
                return ok("data", new Record().set("comments", out));
            }
            case "/user/balance":
                return ok("balance", user().str("user_money"));
            case "/order/recharge": {
                Record u = user();
                String pay = need("pay_type"), money = need("money");
                if (!money.matches("\\d{1,7}") || Long.parseLong(money) <= 0) throw new Refused("充值金额错误");
                if (!pay.matches("[12]")) throw new Refused("支付方式错误");
                SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
                f.setTimeZone(TZ);
                String sn = "CZ" + f.format(new Date()) + id();
                long fen = Long.parseLong(money) * 100;
                Record r = new Record().set("_uid", u.str("id"), "_fen", String.valueOf(fen), "_sn", payString(pay, sn, fen, "余额充值"));
                pending.put(sn, r);
                return ok("order_sn", r.str("_sn"));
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
                Record x = sn.find() ? pending.get(sn.group(1)) : null;
                if (x == null || !x.str("_sn").equals(info)) throw new Refused("订单不存在或已支付");
                pending.remove(sn.group(1));
                if (x.containsKey("_fen")) money(users.get(x.str("_uid")), x.number("_fen"), "支付宝充值");
                else paid(x);
                return ok("order_id", sn.group(1));
            }
            case "/user/recharge_record": {
                Record u = user();
                return ok("user_money", u.str("user_money"), "data", page(u.list("_money")));
            }
            case "/user/integral_record": {
                Record u = user();
                return ok("user_integral", u.str("user_integral"), "data", page(u.list("_points")));
            }
            case "/service/redeem_code": {
                Record u = user();
                String code = need("code");
                Record rc = null;
                for (Record x : catalogue.list("redeem_codes")) if (x.str("code").equalsIgnoreCase(code)) rc = x;
                if (rc == null) throw new Refused("兑换码无效");
                for (Record x : u.list("_exchange")) if (x.str("_code").equals(rc.str("code"))) throw new Refused("该兑换码已使用");
                u.list("_exchange").add(0, new Record().set("text_type", rc.str("text_type"), "category", rc.str("category"), "time", now(), "_code", rc.str("code")));
                String[] kinds = {"", "通用券", "随机券", "满额立减劵", "", "", "折扣券"};
                int k = (int) rc.number("category");
                u.list("_coupons").add(0, new Record().set("coupon_name", rc.str("text_type"), "ctype", k > 0 && k < kinds.length ? kinds[k] : ""));
                return ok();
            }
            case "/service/rechange_list":
                return ok("data", user().list("_exchange"));
            default:
                return null;
        }
    }

    /** Alipay's signature of a paid order string: HMAC-SHA256 with the key Alipay shares with this merchant (PayTask's stand-in signs with it). */
    private static String alipaySign(String orderInfo) {
        try {
            // Alipay signs its payment results with RSA or RSA2 under public-key pairs. This stub
            // instead checks an HMAC-SHA256 under one fixed shared key.
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(ALIPAY_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return String.format("%064x", new BigInteger(1, mac.doFinal(orderInfo.getBytes(StandardCharsets.UTF_8))));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
