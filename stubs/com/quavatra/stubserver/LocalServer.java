/*
 * Stand-in for the servers the app's code names, served on this machine's loopback:
 *  - the app's own cloud (http://data.app.example and http://social.app.example,
 *    POST /QuavatraCloud/<name>.action, the protocol of com.quavatra.cloud.net.ServerUtil;
 *    GET /getOnlineConfig.action, the online settings kept in online_config.json beside this file);
 *  - the verify-code service (https://api.example/, GET /sendVerifyCodeForGirlApp.action);
 *  - the shop's pay host (http://pay.shop.example/, POST /nspayment.action, GET /checkTradeNo.action):
 *    a billing stand-in, no trade is ever paid;
 *  - the server-time service (http://sync.timehost.example/, GET /getServerTime.action);
 *  - the backend's file storage (http://files.app.example/, PUT and GET /files/<name>);
 *  - the horoscope service used by starts' StarsApi (GET /stars, data made by Horoscope).
 * Written from the callers in this project; the store lives in memory for the server's lifetime.
 */
package com.quavatra.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Serves every route from one loopback HttpServer whose single root handler sends each request to
 * dispatch by path; an exception escaping dispatch is answered with status 500 and the exception's
 * text, and the exchange is closed either way. Cloud calls must carry sign = md5(uid + time), are
 * gunzipped when z=1, and run one at a time under the lock on tables, where each table keeps its
 * rows by objectid in insertion order. Queries filter those rows by column, range and isdel, then
 * sort and page them. The outcome or error of a cloud call goes back as a gzipped JSON object with
 * code and message. Verify codes are four random digits, kept per phone so lastVerifyCode can
 * return them.
 */
public class LocalServer {

    /** Port used by the code's default setting (ServerConfig: http://127.0.0.1:8765). */
    public static final int DEFAULT_PORT = 8765;

    /** DES key of ServerUtil.getVCode. */
    private static final String VCODE_KEY = "YOUR_16_CHAR_KEY";

    /** Keys of a query object that are no column conditions. */
    private static final String[] QUERY_KEYS = {"greaterthan", "lessthan", "orderbyascending", "orderbydescending"};

    private final HttpServer server;
    private final ExecutorService executor;
    private final SecureRandom random = new SecureRandom();
    /** table name → objectid → row (lowercase column names); users are in table "_user". */
    private final Map<String, LinkedHashMap<String, JSONObject>> tables = new HashMap<String, LinkedHashMap<String, JSONObject>>();
    /** phone → last verify code sent to it. */
    private final Map<String, String> verifyCodes = new ConcurrentHashMap<String, String>();

    private LocalServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "local-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    dispatch(exchange);
                } catch (Exception e) {
                    e.printStackTrace();
                    reply(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                } finally {
                    exchange.close();
                }
            }
        });
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port). */
    public static LocalServer start(int port) throws IOException {
        LocalServer s = new LocalServer(port);
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT", the value for ServerConfig.host / -Dquavatra.server. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    /** The last verify code sent to this phone (what its SMS would show; the tests read it), or null. */
    public String lastVerifyCode(String phone) {
        return verifyCodes.get(phone);
    }

    /** Runs the server until the process is stopped: java ... com.quavatra.stubserver.LocalServer [port] */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        LocalServer s = start(port);
        System.out.println("LocalServer listening on " + s.url());
    }

    // ------------------------------------------------------------------ routing

    private void dispatch(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
        if (path.equals("/nspayment.action")) {
            payPage(ex, query);
        } else if (path.equals("/checkTradeNo.action")) {
            // PaymentHelper's "not paid" answer: every trade stays unpaid
            reply(ex, 200, "text/plain; charset=utf-8", "error".getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/QuavatraCloud/") && path.endsWith(".action")) {
            String action = path.substring("/QuavatraCloud/".length(), path.length() - ".action".length());
            cloud(ex, action, query);
        } else if (path.equals("/getOnlineConfig.action")) {
            onlineConfig(ex);
        } else if (path.equals("/sendVerifyCodeForGirlApp.action")) {
            verifyCode(ex, query);
        } else if (path.equals("/getServerTime.action")) {
            reply(ex, 200, "text/plain; charset=utf-8",
                    String.valueOf(System.currentTimeMillis()).getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/stars")) {
            stars(ex, query);
        } else if (path.startsWith("/files/")) {
            file(ex, path.substring("/files/".length()));
        } else {
            reply(ex, 404, "text/plain; charset=utf-8", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The operator's online settings, as the data file online_config.json holds them. */
    private void onlineConfig(HttpExchange ex) throws IOException {
        try (InputStream in = LocalServer.class.getResourceAsStream("online_config.json")) {
            reply(ex, 200, "application/json; charset=utf-8", readAll(in));
        }
    }

    // ------------------------------------------------------------------ shop pay host

    /**
     * POST ?uuid=U, body "params=" + Base64 ('$' for '+') of PayCipher(key U) of
     * {"tradeNo","price","payMethod":"w"|"z","orderId","des"} → a page handing the trade over to
     * WeChat (weixin://wap/pay) or Alipay, the links that PaymentWebClient takes over.
     */
    private void payPage(HttpExchange ex, Map<String, String> q) throws IOException {
        String params = parseQuery(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)).get("params");
        JSONObject pay;
        try {
            pay = obj(new String(new crypto.codec.PayCipher().crypt(q.get("uuid").getBytes(StandardCharsets.UTF_8),
                    java.util.Base64.getDecoder().decode(params.replace('$', '+')), 2), StandardCharsets.UTF_8));
        } catch (Exception e) {
            reply(ex, 400, "text/plain; charset=utf-8", "params invalid".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String trade = java.net.URLEncoder.encode(pay.getString("tradeNo"), "UTF-8");
        String link = "z".equals(pay.getString("payMethod"))
                ? "https://mclient.alipay.com/cashier/mobilepay.htm?out_trade_no=" + trade
                : "weixin://wap/pay?prepayid=" + trade;
        String des = pay.getString("des").replace("&", "&amp;").replace("<", "&lt;");
        String html = "<html><head><meta charset=\"utf-8\"></head><body><p>" + des + " ¥" + pay.getString("price")
                + "</p><a href=\"" + link + "\">去支付</a><script>location.href=document.links[0].href</script></body></html>";
        reply(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------ verify code and horoscope

    /** ?message=<url-encoded {"mobile":...}>&sign=md5(message+time)&time=..&platform=..&mac=.. */
    private void verifyCode(HttpExchange ex, Map<String, String> q) throws IOException {
        String message = q.get("message");
        String time = q.get("time");
        if (message == null || time == null || !md5(message + time).equals(q.get("sign"))) {
            reply(ex, 403, "text/plain; charset=utf-8", "sign invalid!".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JSONObject res = new JSONObject(true);
        String mobile = null;
        try {
            mobile = JSON.parseObject(message).getString("mobile");
        } catch (Exception e) {
            // not JSON: answered below as a bad request
        }
        if (mobile == null || !mobile.matches("\\d{5,20}")) {
            res.put("code", 1);
            res.put("message", "mobile invalid");
        } else {
            String code = newCode(mobile);
            res.put("code", 0);
            res.put("mobile", mobile);
            res.put("rCode", code);
        }
        reply(ex, 200, "application/json; charset=utf-8", res.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private String newCode(String mobile) {
        String code = String.format(Locale.US, "%04d", random.nextInt(10000));
        verifyCodes.put(mobile, code);
        return code;
    }

    /** ?consName=<sign>&type=today|tomorrow|week|nextweek|month|year[&date=yyyy-MM-dd] */
    private void stars(HttpExchange ex, Map<String, String> q) throws IOException {
        JSONObject res;
        int status = 200;
        try {
            res = Horoscope.generate(q.get("consName"), q.get("type"), q.get("date"));
        } catch (IllegalArgumentException e) {
            status = 400;
            res = new JSONObject(true);
            res.put("resultcode", "400");
            res.put("error_code", 1);
            res.put("reason", e.getMessage());
        }
        reply(ex, status, "application/json; charset=utf-8", res.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------ file storage

    /** name → content of the files uploaded with PUT /files/<name>. */
    private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();

    /** PUT stores the body under the name; GET serves it. */
    private void file(HttpExchange ex, String name) throws IOException {
        if (ex.getRequestMethod().equals("PUT")) {
            files.put(name, readAll(ex.getRequestBody()));
            reply(ex, 200, "text/plain; charset=utf-8", "success".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] body = files.get(name);
        if (body == null) {
            reply(ex, 404, "text/plain; charset=utf-8", ("no such file: " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = URLConnection.guessContentTypeFromName(name);
        reply(ex, 200, type == null ? "application/octet-stream" : type, body);
    }

    // ------------------------------------------------------------------ cloud

    /**
     * ServerUtil's protocol: POST action?time=T&sign=md5(uid+T)&uid=U&z=0|1, body the JSON text
     * (gzip when z=1); answer gzip of {"code":0,"message":"<text>"} or {"code":N,"message":"<error>"}.
     */
    private void cloud(HttpExchange ex, String action, Map<String, String> q) throws IOException {
        JSONObject res = new JSONObject(true);
        String uid = q.get("uid");
        String time = q.get("time");
        if (uid == null || time == null || !md5(uid + time).equals(q.get("sign"))) {
            res.put("code", 1);
            res.put("message", "sign invalid");
        } else {
            byte[] body = readAll(ex.getRequestBody());
            if ("1".equals(q.get("z"))) {
                body = readAll(new GZIPInputStream(new ByteArrayInputStream(body)));
            }
            String text = new String(body, StandardCharsets.UTF_8);
            try {
                String message;
                synchronized (tables) {
                    message = cloudAction(action, text);
                }
                res.put("code", 0);
                res.put("message", message);
            } catch (CloudError e) {
                res.put("code", e.code);
                res.put("message", e.getMessage());
            } catch (RuntimeException e) {
                res.put("code", 2);
                res.put("message", "bad request: " + e);
            }
        }
        // Non-ASCII is escaped, so the client's line reader gets the same text whatever its charset.
        byte[] json = JSON.toJSONString(res, SerializerFeature.BrowserCompatible).getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gz = new GZIPOutputStream(bos);
        gz.write(json);
        gz.close();
        reply(ex, 200, "application/json; charset=utf-8", bos.toByteArray());
    }

    private static class CloudError extends Exception {
        final int code;

        CloudError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private String cloudAction(String action, String text) throws CloudError {
        switch (action) {
            case "login":
                return login(obj(text));
            case "queryUsers":
                return queryUsers(JSON.parseArray(text));
            case "updateUser":
                return updateUser(obj(text));
            case "cancelUser": {
                String id = obj(text).getString("objectid");
                if (table("_user").remove(id) == null) throw new CloudError(1, "user not found");
                return "success";
            }
            case "save":
                return save((JSONArray) JSON.parse(text, Feature.OrderedField));
            case "query":
                return query(obj(text), false);
            case "count":
                return query(obj(text), true);
            case "del":
                return setDel(obj(text), 1);
            case "recover":
                return setDel(obj(text), 0);
            case "deleteEventually": {
                JSONObject o = obj(text);
                table(o.getString("tablename")).remove(o.getString("objectid"));
                return "success";
            }
            case "deleteDataEventuallyByKey":
                return deleteByKeys(obj(text));
            case "increment":
                return addTo(obj(text), 1);
            case "decrement":
                return addTo(obj(text), -1);
            case "vCodeForGirlAppV2":
                return vCode(text);
            default:
                throw new CloudError(1, "unknown action " + action);
        }
    }

    private static JSONObject obj(String text) {
        return (JSONObject) JSON.parse(text, Feature.OrderedField);
    }

    private LinkedHashMap<String, JSONObject> table(String name) {
        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException("tablename missing");
        }
        LinkedHashMap<String, JSONObject> t = tables.get(name);
        if (t == null) {
            t = new LinkedHashMap<String, JSONObject>();
            tables.put(name, t);
        }
        return t;
    }

    private static String now() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String array(JSONObject row) {
        JSONArray a = new JSONArray();
        a.add(row);
        return a.toJSONString();
    }

    /** login by objectid (read a user), or register/log in by authdata_openid or mpNumber. */
    private String login(JSONObject req) throws CloudError {
        LinkedHashMap<String, JSONObject> users = table("_user");
        String openid = req.getString("authdata_openid");
        String mp = req.getString("mpNumber");
        if (isEmpty(openid) && isEmpty(mp)) {
            String id = req.getString("objectid");
            JSONObject user = id == null ? null : users.get(id);
            if (user == null) throw new CloudError(1, "user not found");
            return array(user);
        }
        JSONObject user = null;
        for (JSONObject u : users.values()) {
            if (!isEmpty(openid) ? openid.equals(u.getString("authdata_openid")) : mp.equals(u.getString("mpnumber"))) {
                user = u;
                break;
            }
        }
        String t = now();
        if (user == null) {
            user = new JSONObject(true);
            user.put("objectid", newId());
            user.put("username", !isEmpty(openid) ? openid : mp);
            user.put("nickname", "");
            user.put("email", "");
            user.put("birthday", "");
            user.put("photo", "");
            user.put("userinfo", "");
            user.put("creatat", t);
            users.put(user.getString("objectid"), user);
        }
        if (!isEmpty(openid)) {
            user.put("authdata_openid", openid);
            user.put("authdata_accesstoken", req.getString("authdata_accesstoken"));
            user.put("authdata_expires", req.getString("authdata_expires"));
        }
        if (!isEmpty(mp)) {
            user.put("mpnumber", mp);
        }
        user.put("updateat", t);
        return array(user);
    }

    /** [{"objectid":..},..] → [{"objectid":..,"value":"[{user}]" or "[{}]"},..] */
    private String queryUsers(JSONArray req) {
        LinkedHashMap<String, JSONObject> users = table("_user");
        JSONArray out = new JSONArray();
        for (int i = 0; i < req.size(); i++) {
            String id = req.getJSONObject(i).getString("objectid");
            JSONObject user = id == null ? null : users.get(id);
            JSONObject item = new JSONObject(true);
            item.put("objectid", id);
            item.put("value", user == null ? "[{}]" : array(user));
            out.add(item);
        }
        return out.toJSONString();
    }

    private String updateUser(JSONObject req) throws CloudError {
        JSONObject user = table("_user").get(req.getString("objectid"));
        if (user == null) throw new CloudError(1, "user not found");
        for (Map.Entry<String, Object> e : req.entrySet()) {
            String k = e.getKey().toLowerCase(Locale.ROOT);
            if (k.equals("objectid") || k.equals("creatat") || k.equals("updateat")) continue;
            user.put(k, e.getValue());
        }
        user.put("updateat", now());
        return array(user);
    }

    /** [{"tablename":..,"tablemap":"<row json>"},..]: insert, or merge into the row of the same objectid. */
    private String save(JSONArray req) {
        String t = now();
        for (int i = 0; i < req.size(); i++) {
            JSONObject item = req.getJSONObject(i);
            LinkedHashMap<String, JSONObject> table = table(item.getString("tablename"));
            JSONObject fields = obj(item.getString("tablemap"));
            String id = fields.getString("objectid");
            if (isEmpty(id)) id = newId();
            JSONObject row = table.get(id);
            if (row == null) {
                row = new JSONObject(true);
                row.put("objectid", id);
                row.put("isdel", 0);
                row.put("creatat", t);
                table.put(id, row);
            }
            for (Map.Entry<String, Object> e : fields.entrySet()) {
                String k = e.getKey().toLowerCase(Locale.ROOT);
                if (k.equals("objectid") || k.equals("creatat") || k.equals("updateat") || isQueryKey(k)) continue;
                row.put(k, e.getValue());
            }
            row.put("updateat", t);
        }
        return "success";
    }

    private static boolean isQueryKey(String k) {
        for (String q : QUERY_KEYS) {
            if (q.equals(k)) return true;
        }
        return false;
    }

    /**
     * {"tablename","tablemap":"<conditions>","recordpage","pagesize"}: the conditions are the
     * columns to equal, plus greaterthan/lessthan {col: value} and orderbyascending/descending col.
     * "objectid" is a condition only when it names a stored row (a new query object carries a
     * random one). Rows deleted with del.action are left out unless isdel is asked for.
     */
    private String query(JSONObject req, boolean count) {
        LinkedHashMap<String, JSONObject> table = table(req.getString("tablename"));
        JSONObject cond = obj(req.getString("tablemap"));
        List<JSONObject> rows = new ArrayList<JSONObject>();
        String id = cond.getString("objectid");
        boolean byId = id != null && table.containsKey(id);
        boolean askDel = cond.containsKey("isdel");
        for (JSONObject row : table.values()) {
            if (byId && !id.equals(row.getString("objectid"))) continue;
            if (!askDel && truthy(row.get("isdel"))) continue;
            if (matches(row, cond)) rows.add(row);
        }
        String asc = cond.getString("orderbyascending");
        String desc = cond.getString("orderbydescending");
        if (!isEmpty(asc) || !isEmpty(desc)) {
            final String key = (isEmpty(asc) ? desc : asc).toLowerCase(Locale.ROOT);
            final int sign = isEmpty(asc) ? -1 : 1;
            Collections.sort(rows, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return sign * compareValues(a.get(key), b.get(key));
                }
            });
        }
        if (count) {
            JSONObject c = new JSONObject(true);
            c.put("count", rows.size());
            return c.toJSONString();
        }
        int page = Math.max(1, req.getIntValue("recordpage"));
        int size = req.getIntValue("pagesize");
        JSONArray out = new JSONArray();
        int from = size > 0 ? (page - 1) * size : 0;
        int to = size > 0 ? Math.min(rows.size(), from + size) : rows.size();
        for (int i = from; i < to; i++) out.add(rows.get(i));
        return out.toJSONString();
    }

    private static boolean matches(JSONObject row, JSONObject cond) {
        for (Map.Entry<String, Object> e : cond.entrySet()) {
            String k = e.getKey().toLowerCase(Locale.ROOT);
            if (k.equals("objectid") || k.equals("orderbyascending") || k.equals("orderbydescending")) continue;
            if (k.equals("greaterthan") || k.equals("lessthan")) {
                JSONObject range = e.getValue() instanceof JSONObject ? (JSONObject) e.getValue() : obj(String.valueOf(e.getValue()));
                for (Map.Entry<String, Object> r : range.entrySet()) {
                    Object v = row.get(r.getKey().toLowerCase(Locale.ROOT));
                    if (v == null) return false;
                    int c = compareValues(v, r.getValue());
                    if (k.equals("greaterthan") ? c <= 0 : c >= 0) return false;
                }
                continue;
            }
            if (k.equals("isdel")) {
                if (truthy(row.get("isdel")) != truthy(e.getValue())) return false;
                continue;
            }
            if (compareValues(row.get(k), e.getValue()) != 0) return false;
        }
        return true;
    }

    /** Numbers by value, dates (stored "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" or Date.toString()) by time, else text. */
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) return a == b ? 0 : (a == null ? -1 : 1);
        BigDecimal na = number(a), nb = number(b);
        if (na != null && nb != null) return na.compareTo(nb);
        if (a instanceof Boolean || b instanceof Boolean) return truthy(a) == truthy(b) ? 0 : (truthy(a) ? 1 : -1);
        Long da = date(String.valueOf(a)), db = date(String.valueOf(b));
        if (da != null && db != null) return da.compareTo(db);
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    private static BigDecimal number(Object o) {
        if (o instanceof Number) return new BigDecimal(o.toString());
        if (o instanceof String) {
            try {
                return new BigDecimal((String) o);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    private static Long date(String s) {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat java = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
        for (SimpleDateFormat f : new SimpleDateFormat[]{iso, java}) {
            try {
                return f.parse(s).getTime();
            } catch (ParseException e) {
                // try the next form
            }
        }
        return null;
    }

    private static boolean truthy(Object o) {
        if (o == null) return false;
        if (o instanceof Boolean) return (Boolean) o;
        String s = String.valueOf(o);
        return !(s.equals("0") || s.equals("false") || s.isEmpty());
    }

    private String setDel(JSONObject req, int isdel) throws CloudError {
        JSONObject row = table(req.getString("tablename")).get(req.getString("objectid"));
        if (row == null) throw new CloudError(1, "object not found");
        row.put("isdel", isdel);
        row.put("updateat", now());
        return "success";
    }

    /** {"tablename","keys":[{"keyname","value"},..]}: removes every row whose columns equal all values. */
    private String deleteByKeys(JSONObject req) {
        LinkedHashMap<String, JSONObject> table = table(req.getString("tablename"));
        JSONArray keys = req.getJSONArray("keys");
        Iterator<JSONObject> it = table.values().iterator();
        while (it.hasNext()) {
            JSONObject row = it.next();
            boolean all = keys != null && keys.size() > 0;
            for (int i = 0; all && i < keys.size(); i++) {
                JSONObject k = keys.getJSONObject(i);
                Object v = row.get(k.getString("keyname").toLowerCase(Locale.ROOT));
                all = v != null && compareValues(v, k.get("value")) == 0;
            }
            if (all) it.remove();
        }
        return "success";
    }

    /** {"tablename","objectid","incrementkey","incrementvalue"}; a missing row or column counts as 0. */
    private String addTo(JSONObject req, int sign) {
        LinkedHashMap<String, JSONObject> table = table(req.getString("tablename"));
        String id = req.getString("objectid");
        String key = req.getString("incrementkey").toLowerCase(Locale.ROOT);
        String t = now();
        JSONObject row = table.get(id);
        if (row == null) {
            row = new JSONObject(true);
            row.put("objectid", id);
            row.put("isdel", 0);
            row.put("creatat", t);
            table.put(id, row);
        }
        BigDecimal old = number(row.get(key));
        BigDecimal v = (old == null ? BigDecimal.ZERO : old)
                .add(new BigDecimal(req.getString("incrementvalue")).multiply(BigDecimal.valueOf(sign)));
        BigDecimal whole = v.stripTrailingZeros();
        if (whole.scale() <= 0 && whole.toBigInteger().bitLength() < 32) {
            row.put(key, whole.intValueExact());
        } else if (whole.scale() <= 0 && whole.toBigInteger().bitLength() < 64) {
            row.put(key, whole.longValueExact());
        } else {
            row.put(key, v);
        }
        row.put("updateat", t);
        return "success";
    }

    /** Body: Base64 of DES(ECB/PKCS5, key VCODE_KEY) of {"mobile":..} → {"rCode":..}. */
    private String vCode(String text) throws CloudError {
        String json;
        try {
            Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec(VCODE_KEY.getBytes(StandardCharsets.UTF_8))));
            json = new String(c.doFinal(java.util.Base64.getDecoder().decode(text.trim())), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new CloudError(1, "decrypt failed");
        }
        String mobile = obj(json).getString("mobile");
        if (isEmpty(mobile)) throw new CloudError(1, "mobile missing");
        JSONObject res = new JSONObject(true);
        res.put("rCode", newCode(mobile));
        return res.toJSONString();
    }

    // ------------------------------------------------------------------ helpers

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b & 0xFF));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> m = new HashMap<String, String>();
        if (raw == null) return m;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            try {
                m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception e) {
                m.put(k, v);
            }
        }
        return m;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) bos.write(buf, 0, n);
        return bos.toByteArray();
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
