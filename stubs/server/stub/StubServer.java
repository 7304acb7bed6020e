/*
 * Serves every request through one HttpServer context. serve hands /img/ paths to png, /files/
 * paths to the uploaded bytes, and everything else to answer. answer parses the query and body,
 * resolves the user from the X-Token, X-Timestamp and X-Sign headers, and runs the first
 * registered entry whose method and whole-path pattern match. Handlers run one at a time inside a
 * synchronized block on the server, so the shared maps and lists change under that lock. A
 * handler's String result is sent as HTML, and any other result is sent as JSON.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the app's backend, which is not here. It keeps its state in memory, seeded from
 * data.json beside it (leagues, teams, matches by day from today, predictions, news), and
 * computes every answer from that state and the request. The host of a URL does not matter: the
 * path decides. Requests of a user must carry the token this server issued at sign-in and the
 * signature SignedHttpClient makes; without them the user's own data answers code 401. The app's
 * web pages are plain HTML built from the same data.
 * Start it alone: see README.md. Each group of paths is registered by a *Routes class.
 */
public class StubServer {
    /** Answers one request with the whole JSON reply ({code, message, data}). */
    public interface Route {
        Object handle(Request request) throws Exception;
    }

    public static class Request {
        public String method;
        public String path;
        public final Map<String, String> query = new HashMap<>();
        public final List<String> groups = new ArrayList<>();
        public byte[] body;
        public User user;

        public JSONObject json() throws Exception {
            return body == null || body.length == 0 ? new JSONObject() : new JSONObject(new String(body, StandardCharsets.UTF_8));
        }

        public String param(String name, String fallback) {
            String value = query.get(name);
            return value == null || value.isEmpty() ? fallback : value;
        }

        public int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(param(name, String.valueOf(fallback)));
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    public static class User {
        public String id;
        public String identity;
        public String nickname;
        public String avatar;
        public int balance = 1000;
        public boolean member;
        public String plan = "";
        /** What the user did, for the tasks: keys such as "checkin:20261216", "bet", "share". */
        public final Map<String, Object> done = new HashMap<>();
        public final List<JSONObject> bills = new ArrayList<>();
        /** Followed items by type ("event", "team", "league"), in the order followed. */
        public final Map<String, List<String>> favorites = new HashMap<>();

        public JSONObject toJson() throws Exception {
            return new JSONObject().put("userId", id).put("userName", nickname).put("userIcon", avatar)
                    .put("isVip", member).put("plan", plan).put("desc", identity);
        }

        /** Changes the balance and writes a bill of the change. */
        public JSONObject bill(int amount, String title) throws Exception {
            balance += amount;
            JSONObject bill = new JSONObject().put("id", String.valueOf(bills.size() + 1)).put("amount", amount)
                    .put("title", title).put("balance", balance).put("time", System.currentTimeMillis());
            bills.add(bill);
            return bill;
        }
    }

    private static final class Entry {
        final String method;
        final Pattern pattern;
        final boolean needsUser;
        final Route route;

        Entry(String method, Pattern pattern, boolean needsUser, Route route) {
            this.method = method;
            this.pattern = pattern;
            this.needsUser = needsUser;
            this.route = route;
        }
    }

    public final HttpServer http;
    public final String base;
    public final JSONObject data;
    public final Map<String, JSONObject> leagues = new LinkedHashMap<>();
    public final Map<String, JSONObject> teams = new LinkedHashMap<>();
    public final Map<String, JSONObject> matches = new LinkedHashMap<>();
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, User> tokens = new HashMap<>();
    /**
     * Every bet placed, oldest first: orderId, userId, eventId, marketKey, outcome (index),
     * outcomeName, price, stake, strategy (1 follows the AI), status ("accepted" or "settled"),
     * result ("win", "lose" or ""), payout, time, shared. BetRoutes writes and settles them.
     */
    public final List<JSONObject> bets = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<Entry> entries = new ArrayList<>();

    public StubServer(int port) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        data = new JSONObject(new String(readData(), StandardCharsets.UTF_8));
        for (Object o : list(data.getJSONArray("leagues"))) {
            JSONObject league = (JSONObject) o;
            leagues.put(league.getString("id"), league.put("logo", image("league" + league.getString("id"))));
        }
        for (Object o : list(data.getJSONArray("teams"))) {
            JSONObject team = (JSONObject) o;
            teams.put(team.getString("id"), team.put("logo", image("team" + team.getString("id"))));
        }
        for (Object o : list(data.getJSONArray("matches"))) {
            JSONObject match = (JSONObject) o;
            match.put("date", LocalDate.now().plusDays(match.getInt("dayOffset")).format(DateTimeFormatter.BASIC_ISO_DATE));
            matches.put(match.getString("id"), match);
        }
        routes();
        AppMessageRoutes.register(this);
        ScoresRoutes.register(this);
        MatchRoutes.register(this);
        BetRoutes.register(this);
        MineRoutes.register(this);
        MembershipRoutes.register(this);
        ChatRoutes.register(this);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4));
    }

    public static StubServer start(int port) throws Exception {
        StubServer server = new StubServer(port);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stub.port", 8080));
        System.out.println("Stub server on " + server.base);
    }

    private static byte[] readData() throws IOException {
        return Files.readAllBytes(Paths.get("stubs/server/data.json"));
    }

    /** Registers a route; a pattern's groups reach the route as request.groups. */
    public void on(String method, String pattern, boolean needsUser, Route route) {
        entries.add(new Entry(method, Pattern.compile(pattern), needsUser, route));
    }

    public static JSONObject ok(Object data) throws Exception {
        return new JSONObject().put("code", 0).put("message", "success").put("data", data == null ? JSONObject.NULL : data);
    }

    public static JSONObject fail(int code, String message) throws Exception {
        return new JSONObject().put("code", code).put("message", message);
    }

    /** A plain web page of a title and a text; a route that answers one is served as HTML. */
    public static String html(String title, String text) {
        String[] parts = {title, text};
        for (int i = 0; i < parts.length; i++) {
            parts[i] = parts[i].replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + parts[0] + "</title></head><body><h1>"
                + parts[0] + "</h1><p>" + parts[1] + "</p></body></html>";
    }

    public static List<Object> list(JSONArray array) {
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            out.add(array.opt(i));
        }
        return out;
    }

    public static String today() {
        return LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    /** The URL of a picture this server draws for the name. */
    public String image(String name) {
        return base + "/img/" + name + ".png";
    }

    public User userForIdentity(String identity) {
        for (User user : users.values()) {
            if (user.identity.equals(identity)) {
                return user;
            }
        }
        User user = new User();
        user.id = String.valueOf(users.size() + 1);
        user.identity = identity;
        user.nickname = "Fan " + user.id;
        user.avatar = image("avatar" + user.id);
        users.put(user.id, user);
        return user;
    }

    public String issueToken(User user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        return token;
    }

    private void routes() throws Exception {
        // The app's web pages (terms, privacy, gift mall) from data.json's "pages", by path.
        JSONObject pages = data.getJSONObject("pages");
        for (String path : pages.keySet()) {
            on("GET", Pattern.quote(path), false, r -> html(pages.getJSONObject(path).getString("title"), pages.getJSONObject(path).getString("text")));
        }
        on("POST", "/api/user/login", false, r -> {
            JSONObject body = r.json();
            String provider = body.optString("provider");
            String identity = body.optString("identity");
            if (provider.isEmpty() || identity.isEmpty()) {
                return fail(400, "Sign-in failed");
            }
            User user = userForIdentity(provider + ":" + identity);
            return ok(new JSONObject().put("token", issueToken(user)).put("userId", user.id));
        });
        on("GET", "/api/user/info", true, r -> ok(r.user.toJson()));
        on("POST", "/api/user/info", true, r -> {
            JSONObject body = r.json();
            if (!body.optString("userName").trim().isEmpty()) {
                r.user.nickname = body.getString("userName").trim();
            }
            if (!body.optString("userIcon").isEmpty()) {
                r.user.avatar = body.getString("userIcon");
            }
            return ok(r.user.toJson());
        });
        on("POST", "/api/upload", true, r -> {
            byte[] file = multipartFile(r.body);
            if (file == null || file.length == 0) {
                return fail(400, "No file");
            }
            String name = String.valueOf(files.size() + 1);
            files.put(name, file);
            return ok(new JSONObject().put("file_url", base + "/files/" + name));
        });
    }

    private void serve(HttpExchange exchange) throws IOException {
        byte[] reply;
        String type = "application/json; charset=utf-8";
        int status = 200;
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/img/") || path.startsWith("/files/")) {
                reply = path.startsWith("/img/") ? png(path) : files.get(path.substring(7));
                type = path.startsWith("/img/") ? "image/png" : "application/octet-stream";
                if (reply == null) {
                    status = 404;
                    reply = new byte[0];
                }
            } else {
                Object answer = answer(exchange);
                type = answer instanceof String ? "text/html; charset=utf-8" : type;
                reply = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private Object answer(HttpExchange exchange) throws Exception {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.path = exchange.getRequestURI().getPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                request.query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        request.body = exchange.getRequestBody().readAllBytes();
        request.user = signedUser(exchange, exchange.getRequestURI().getRawPath() + (rawQuery == null ? "" : "?" + rawQuery));
        for (Entry entry : entries) {
            Matcher m = entry.pattern.matcher(request.path);
            if (entry.method.equals(request.method) && m.matches()) {
                if (entry.needsUser && request.user == null) {
                    return fail(401, "Please sign in");
                }
                for (int i = 1; i <= m.groupCount(); i++) {
                    request.groups.add(m.group(i));
                }
                synchronized (this) {
                    return entry.route.handle(request);
                }
            }
        }
        return fail(404, "Unknown path " + request.path);
    }

    /** The user of a valid token whose request signature matches, else null. */
    private User signedUser(HttpExchange exchange, String pathAndQuery) throws Exception {
        String token = exchange.getRequestHeaders().getFirst("X-Token");
        String time = exchange.getRequestHeaders().getFirst("X-Timestamp");
        String sign = exchange.getRequestHeaders().getFirst("X-Sign");
        User user = token == null ? null : tokens.get(token);
        if (user == null || time == null || sign == null) {
            return null;
        }
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        byte[] digest = md.digest((exchange.getRequestMethod() + "\n" + pathAndQuery + "\n" + time + "\n" + token)
                .getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString().equals(sign) ? user : null;
    }

    /** The bytes of the first part of a multipart body. */
    static byte[] multipartFile(byte[] body) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n");
        int end = text.lastIndexOf("\r\n--");
        if (start < 0 || end <= start) {
            return null;
        }
        return text.substring(start + 4, end).getBytes(StandardCharsets.ISO_8859_1);
    }

    /** A 32x32 PNG of one colour taken from the name. */
    static byte[] png(String path) throws IOException {
        int rgb = path.hashCode() & 0xFFFFFF | 0x404040;
        byte[] raw = new byte[32 * (1 + 32 * 3)];
        for (int y = 0; y < 32; y++) {
            for (int x = 0; x < 32; x++) {
                int i = y * (1 + 32 * 3) + 1 + x * 3;
                raw[i] = (byte) (rgb >> 16);
                raw[i + 1] = (byte) (rgb >> 8);
                raw[i + 2] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        byte[] buf = new byte[8192];
        int n = deflater.deflate(buf);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[] {0, 0, 0, 32, 0, 0, 0, 32, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", java.util.Arrays.copyOf(buf, n));
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(new byte[] {(byte) (data.length >> 24), (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length});
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[] {(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }
}
