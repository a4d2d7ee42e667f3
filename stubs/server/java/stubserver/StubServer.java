// Stub API server: a stand-in for the app's own server, which can't be had.
// HTTP plumbing, request parsing (form, query, multipart), dispatch, images and the in-memory state
// (seeded from /stub-data.json). The operations themselves are in ShopApi and UserApi.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StubServer {
    static final String HOST = "http://www.decor-app.example";
    static final String DOWNLOAD_HOST = "download.app.example";

    /** The whole state: one JSON array per table, plus "config". Tests may read and change it. */
    public final JsonObject data;
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Op> ops = new HashMap<>();
    private final Set<String> listOps = new HashSet<>();
    private final Random random = new Random();
    private HttpServer http;

    /**
     * Operations ("Handler/oper", e.g. "UserHandler/Login") or other files by name (e.g.
     * "version.html") made to fail, for tests: each answers with the given HTTP status and a body
     * that is not JSON. 500 is a server error; 200 is a reply the app can't read, which reaches
     * its callbacks as a failed call.
     */
    public final Map<String, Integer> failing = new ConcurrentHashMap<>();

    interface Op {
        JsonElement run(Req r);
    }

    /** Thrown by an operation to answer with a failure envelope carrying the message. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Fail(String msg) {
            super(msg);
        }
    }

    /** A multipart file part (one with a filename). */
    static final class Part {
        final String name;
        final byte[] bytes;

        Part(String name, byte[] bytes) {
            this.name = name;
            this.bytes = bytes;
        }
    }

    /** One request: query and form fields merged, and the multipart file parts. */
    static final class Req {
        final Map<String, String> p = new HashMap<>();
        final List<Part> files = new ArrayList<>();

        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        long l(String k) {
            try {
                return Long.parseLong(s(k));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        int i(String k) {
            return (int) l(k);
        }
    }

    private StubServer() {
        InputStream in = StubServer.class.getResourceAsStream("/stub-data.json");
        if (in == null) throw new IllegalStateException("stub-data.json not on the class path");
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        new ShopApi(this).register();
        new UserApi(this).register();
    }

    /** Loads the seed data, listens on 127.0.0.1 (free port) and makes it the JVM's HTTP proxy. */
    public static StubServer start() {
        StubServer s = new StubServer();
        try {
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        s.http.createContext("/", s::handle);
        s.http.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(s.port()));
        return s;
    }

    public void stop() {
        String port = String.valueOf(port());
        http.stop(0);
        if (port.equals(System.getProperty("http.proxyPort"))) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The last SMS code made for that phone, or null. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** A table of the state, e.g. "users", "orders", "cart", "messages" (created empty if absent). */
    public synchronized JsonArray table(String name) {
        JsonElement t = data.get(name);
        if (t == null || !t.isJsonArray()) {
            t = new JsonArray();
            data.add(name, t);
        }
        return t.getAsJsonArray();
    }

    /** The row of a table whose numeric key equals id, e.g. row("orders", "order_id", 4); null if none. */
    public synchronized JsonObject row(String table, String key, long id) {
        for (JsonObject o : rows(table)) {
            if (l(o, key) == id) return o;
        }
        return null;
    }

    /** The user whose account (phone) is given, or null. */
    public synchronized JsonObject user(String phone) {
        for (JsonObject u : rows("users")) {
            if (s(u, "user_name").equals(phone)) return u;
        }
        return null;
    }

    /** The seed/config values (version, cert_price, sign_point, apk). */
    public synchronized JsonObject config() {
        return data.getAsJsonObject("config");
    }

    /** Bytes of a file uploaded earlier, by its absolute URL or its path; null if none. */
    public synchronized byte[] uploaded(String urlOrPath) {
        return files.get(urlOrPath.startsWith(HOST) ? urlOrPath.substring(HOST.length()) : urlOrPath);
    }

    // --- dispatch

    void op(String handler, String oper, Op op) {
        ops.put(handler + "/" + oper, op);
    }

    void listOp(String handler, String oper, Op op) {
        op(handler, oper, op);
        listOps.add(handler + "/" + oper);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getPath() == null ? "/" : uri.getPath().replaceAll("/{2,}", "/");
            String host = uri.getHost();
            if (host == null) {
                host = ex.getRequestHeaders().getFirst("Host");
                host = host == null ? "" : host.replaceAll(":\\d+$", "");
            }
            byte[] body = readAll(ex.getRequestBody());
            Req r = new Req();
            parseForm(uri.getRawQuery(), r.p);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
                parseMultipart(body, type, r);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), r.p);
            }
            String lower = path.toLowerCase(Locale.ROOT);
            int slash = path.lastIndexOf('/');
            String name = path.substring(slash + 1);
            String op = path.contains("/AppApi/") && name.endsWith(".ashx")
                    ? name.substring(0, name.length() - 5) + "/" + r.s("oper") : null;
            Integer status = failing.get(op == null ? name : op);
            if (status != null) {
                send(ex, status, "text/plain; charset=utf-8", "server error".getBytes(StandardCharsets.UTF_8));
            } else if (DOWNLOAD_HOST.equalsIgnoreCase(host) && path.equals("/app/sf/version.html")) {
                JsonObject v = new JsonObject();
                synchronized (this) {
                    v.addProperty("url", "http://" + DOWNLOAD_HOST + s(config(), "apk"));
                    v.add("version", config().get("version"));
                }
                send(ex, 200, "application/json; charset=utf-8", v.toString().getBytes(StandardCharsets.UTF_8));
            } else if (lower.endsWith(".apk")) {
                send(ex, 200, "application/octet-stream", apk());
            } else if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg")
                    || (name.equals("MerchantHandler.ashx") && r.s("oper").equals("GetMerchanImg"))) {
                byte[] img;
                synchronized (this) {
                    img = files.get(path);
                }
                if (img == null) img = png(path);
                boolean isPng = img.length > 3 && img[1] == 'P' && img[2] == 'N' && img[3] == 'G';
                send(ex, 200, isPng ? "image/png" : "image/jpeg", img);
            } else if (op != null) {
                send(ex, 200, "application/json; charset=utf-8", run(op, r).toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private synchronized JsonElement run(String key, Req r) {
        boolean list = listOps.contains(key);
        Op op = ops.get(key);
        try {
            if (op == null) throw new Fail("未知的操作: " + key);
            return op.run(r);
        } catch (Fail f) {
            if (list) return listFail(f.getMessage());
            return fail(f.getMessage());
        } catch (RuntimeException e) {
            String msg = "服务器错误: " + e;
            return list ? listFail(msg) : fail(msg);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IOException | IllegalArgumentException e) {
                into.put(k, v);
            }
        }
    }

    private static final Pattern NAME = Pattern.compile(";\\s*name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile(";\\s*filename=\"([^\"]*)\"");

    /** Parts with a filename are files; the others are text fields, added to the request's fields. */
    private static void parseMultipart(byte[] body, String contentType, Req r) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!b.find()) return;
        byte[] delim = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            Matcher n = NAME.matcher(head);
            String name = n.find() ? n.group(1) : "";
            if (FILENAME.matcher(head).find()) {
                r.files.add(new Part(name, content));
            } else {
                r.p.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] a, byte[] k, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - k.length; i++) {
            for (int j = 0; j < k.length; j++) {
                if (a[i + j] != k[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    // --- images and files

    /** A small PNG of one colour, picked from the path. */
    static byte[] png(String path) throws IOException {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = path.hashCode() & 0x7f7f7f | 0x404040;
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 48; x++) img.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static byte[] apk() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("README"));
            zip.write("stub update package".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    /** Keeps uploaded bytes under a path and returns the absolute URL they are served at. */
    String store(String path, byte[] bytes) {
        files.put(path, bytes);
        return HOST + path;
    }

    /** Makes, keeps and prints (no SMS can go out) a 6-digit code for the phone. */
    String newSmsCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("[stub server] SMS code for " + phone + ": " + code);
        return code;
    }

    String randomHex(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(Integer.toHexString(random.nextInt(16)));
        return sb.toString();
    }

    // --- state helpers

    List<JsonObject> rows(String table) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : table(table)) list.add(e.getAsJsonObject());
        return list;
    }

    /** The rows of a table that match, in table order. */
    List<JsonObject> where(String table, Predicate<JsonObject> p) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : rows(table)) {
            if (p.test(o)) list.add(o);
        }
        return list;
    }

    static List<JsonObject> newestFirst(List<JsonObject> rows, String key) {
        rows.sort(Comparator.comparingLong((JsonObject o) -> l(o, key)).reversed());
        return rows;
    }

    static JsonArray map(List<JsonObject> rows, Function<JsonObject, JsonElement> f) {
        JsonArray a = new JsonArray();
        for (JsonObject o : rows) a.add(f.apply(o));
        return a;
    }

    JsonObject need(String table, String key, long id, String msg) {
        JsonObject o = row(table, key, id);
        if (o == null) throw new Fail(msg);
        return o;
    }

    long nextId(String table, String key) {
        long max = 0;
        for (JsonObject o : rows(table)) max = Math.max(max, l(o, key));
        return max + 1;
    }

    void remove(String table, JsonObject row) {
        JsonArray t = table(table);
        for (int i = 0; i < t.size(); i++) {
            if (t.get(i) == row) {
                t.remove(i);
                return;
            }
        }
    }

    /** A field of the user with that id, "" if there is no such user. */
    String userField(long userid, String key) {
        JsonObject u = row("users", "userid", userid);
        return u == null ? "" : s(u, key);
    }

    JsonObject needUser(long userid) {
        return need("users", "userid", userid, "用户不存在");
    }

    /** One page of the rows, by pageIndex (from 1) and pageSize (default 10). */
    static JsonArray page(Req r, List<JsonObject> rows, Function<JsonObject, JsonElement> map) {
        int index = Math.max(1, r.i("pageIndex"));
        int size = r.i("pageSize") > 0 ? r.i("pageSize") : 10;
        JsonArray out = new JsonArray();
        for (int i = (index - 1) * size; i < rows.size() && i < index * size; i++) out.add(map.apply(rows.get(i)));
        return out;
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static long l(JsonObject o, String k) {
        JsonElement e = o.get(k);
        if (e == null || e.isJsonNull()) return 0;
        try {
            return e.getAsLong();
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    static double d(JsonObject o, String k) {
        JsonElement e = o.get(k);
        if (e == null || e.isJsonNull()) return 0;
        try {
            return e.getAsDouble();
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    /** A JSON object from key/value pairs (values: String, Number, Boolean, JsonElement or null). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            Object v = kv[i + 1];
            JsonElement e;
            if (v == null) e = JsonNull.INSTANCE;
            else if (v instanceof JsonElement) e = (JsonElement) v;
            else if (v instanceof Number) e = new JsonPrimitive((Number) v);
            else if (v instanceof Boolean) e = new JsonPrimitive((Boolean) v);
            else e = new JsonPrimitive(v.toString());
            o.add((String) kv[i], e);
        }
        return o;
    }

    static JsonObject ok(String msg) {
        return obj("id", 1, "msg", msg);
    }

    static JsonObject fail(String msg) {
        return obj("id", 0, "msg", msg);
    }

    static JsonObject list(JsonArray items) {
        return obj("code", "1", "msg", items.size() == 0 ? "暂无数据" : "获取成功", "list", items);
    }

    static JsonObject listFail(String msg) {
        return obj("code", "0", "msg", msg, "list", new JsonArray());
    }

    /** The path of an image URL on our host, for the fields the app passes through Utils.getRelUrl. */
    static String rel(String url) {
        return url.startsWith(HOST) ? url.substring(HOST.length()) : url;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static boolean isPhone(String s) {
        return s.matches("^1\\d{10}$");
    }

    /** A user as the Master bean of the master lists. */
    JsonObject master(JsonObject u) {
        return obj("userid", l(u, "userid"), "real_name", s(u, "real_name"), "nick_name", s(u, "nick_name"),
                "user_logo", s(u, "user_log"), "starlevel", d(u, "starleve"), "telphone", s(u, "telephone"),
                "word_type", specialNames(s(u, "wordtypeid")), "address", (placeName("cities", l(u, "cityid")) + " "
                        + placeName("areas", l(u, "countryid"))).trim(), "is_tui", l(u, "is_tui"),
                "identity_type", l(u, "identity_type"));
    }

    /** Specialty names ("木工 水电维修") of an id list ("1,3"). */
    String specialNames(String ids) {
        StringBuilder sb = new StringBuilder();
        for (String id : ids.split(",")) {
            JsonObject sp = id.trim().matches("\\d+") ? row("specials", "id", Long.parseLong(id.trim())) : null;
            if (sp != null) sb.append(sb.length() > 0 ? " " : "").append(s(sp, "type_name"));
        }
        return sb.toString();
    }

    /** The name of a city ("cities") or area ("areas") by area_id, "" if none. */
    String placeName(String table, long id) {
        JsonObject o = row(table, "area_id", id);
        return o == null ? "" : s(o, "area_name");
    }

    /** Changes a user's balance and writes the balance log. */
    void balance(JsonObject user, double delta, String remark) {
        double now = round2(d(user, "amount") + delta);
        user.addProperty("amount", now);
        table("balance_logs").add(obj("user_id", l(user, "userid"), "remark", remark, "add_time", now(),
                "value", (delta < 0 ? "-" : "") + money(Math.abs(delta)), "last_value", money(now)));
    }

    /** Changes a user's points and writes the points log. */
    void points(JsonObject user, long delta, String remark) {
        long now = l(user, "point") + delta;
        user.addProperty("point", now);
        table("point_logs").add(obj("user_id", l(user, "userid"), "remark", remark, "add_time", now(),
                "value", (delta < 0 ? "-" : "") + Math.abs(delta), "lastpoint", String.valueOf(now)));
    }
}
