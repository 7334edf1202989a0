/*
 * StubServer: a local replacement for the VK API (api.vk.com / vk.com) and for the
 * app's own backend (coins accounts, orders, rating, trap link), for runs and tests of
 * com.dev.puer.guestsvk on this machine only. It is not the real service and not derived from it.
 *
 * It serves the data file (system property "stubserver.data", default stubs/data.json) and keeps
 * what clients change in memory until reset(). HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443
 * (properties stubserver.http.port / stubserver.https.port); both route by path only. The TLS key
 * is a self-signed certificate that the JDK's keytool makes into target/stub-tls.p12, with its
 * certificate in the trust store target/stub-trust.p12 (both PKCS12, password "changeit").
 */
package stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import java.io.*;
import java.lang.management.ManagementFactory;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.*;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import javax.management.*;
import javax.net.ssl.*;

@SuppressWarnings("unchecked")
public final class StubServer {

    private static final String PASS = "changeit";
    private static final String JSON = "application/json; charset=utf-8";
    private static final String HTML = "text/html; charset=utf-8";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Object LOCK = new Object();
    /** A 1x1 PNG, served for every profile and photo picture. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
    private static final DateTimeFormatter RAILS_TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter MOSCOW_TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx").withZone(ZoneId.of("Europe/Moscow"));
    /** Profile keys that are data of the stub, never sent as user fields. */
    private static final Set<String> HIDDEN = new HashSet<>(Arrays.asList(
            "friends", "suggestions", "notifications", "messages", "photos", "created"));
    private static final List<String> PHOTO_FIELDS =
            Arrays.asList("photo_100", "photo_200", "photo_max");

    private static final String JMX_NAME = "stubserver:type=Api";

    // Loaded from the data file.
    private static Map<String, Integer> tokens;
    private static Map<Integer, JsonObject> users;
    private static Map<Integer, Set<Integer>> friendsOf;   // symmetric, own list order first
    private static JsonObject coinsDefaults;
    // In-memory state, dropped by reset().
    private static Map<Integer, JsonObject> coinAccounts;
    private static Set<String> creditedPurchases;
    private static TreeMap<Integer, JsonObject> orders;
    private static Map<Integer, int[]> ratings;                 // vk id -> {rating, device}
    private static Map<Integer, Map<Integer, Long>> trapVisits; // owner -> visitor -> unix time (latest)
    private static Map<String, long[]> uploads;                 // upload key -> {bytes, used}
    private static Map<Integer, List<JsonObject>> wall;         // owner -> posts
    private static Map<Integer, List<JsonObject>> wallPhotos;   // owner -> saved wall photos
    private static Map<String, Integer> failNext;               // path end -> error status of its next answer
    private static int nextAccountId, nextOrderId, nextPhotoId, nextPostId, nextUploadId;
    private static String hashAccess;
    private static final java.util.concurrent.atomic.AtomicInteger inFlight = new java.util.concurrent.atomic.AtomicInteger();
    private static volatile long lastDone;

    private StubServer() { }

    // ------------------------------------------------------------------ public API

    /** The API of the copy that runs the server, registered in the JVM-wide platform MBean server. */
    public interface ApiMBean {
        Object call(String op, int arg);
    }

    /**
     * Loads the data file and starts both listeners, once per JVM: Robolectric may load this class
     * in several class loaders, so the running copy registers its API with JMX and the public
     * methods of every copy go there.
     */
    public static synchronized void start() {
        MBeanServer jmx = ManagementFactory.getPlatformMBeanServer();
        synchronized (jmx) {
            try {
                if (jmx.isRegistered(new ObjectName(JMX_NAME))) return;
                startHere();
                ApiMBean api = StubServer::api;
                jmx.registerMBean(new StandardMBean(api, ApiMBean.class), new ObjectName(JMX_NAME));
            } catch (JMException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static void startHere() {
        load();
        int httpPort = Integer.getInteger("stubserver.http.port", 80);
        int httpsPort = Integer.getInteger("stubserver.https.port", 443);
        HttpServer h = null;
        HttpsServer s = null;
        try {
            SSLContext ssl = sslContext();
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stubserver");
                t.setDaemon(true);
                return t;
            });
            HttpHandler handler = StubServer::serve;
            InetAddress local = InetAddress.getByName("127.0.0.1");
            h = HttpServer.create(new InetSocketAddress(local, httpPort), 64);
            s = HttpsServer.create(new InetSocketAddress(local, httpsPort), 64);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            for (HttpServer server : new HttpServer[]{h, s}) {
                server.createContext("/", handler);
                server.setExecutor(pool);
                server.start();
            }
        } catch (Exception e) {
            if (h != null) h.stop(0);
            if (s != null) s.stop(0);
            throw new IllegalStateException("stubserver could not start: " + e, e);
        }
        System.err.println("stubserver: listening on 127.0.0.1:" + httpPort + " (http) and :" + httpsPort + " (https)");
    }

    /** Reloads the data file and the access hash, dropping all in-memory state. */
    public static synchronized void reset() { call("reset", 0); }

    /** Messages of the posts made on userId's wall, oldest first. */
    public static List<String> wallPosts(int userId) { return (List<String>) call("wallPosts", userId); }

    /** Attachment strings ("photo1001_456239001,https://...") of the posts on userId's wall, oldest first. */
    public static List<String> wallAttachments(int userId) { return (List<String>) call("wallAttachments", userId); }

    /** The coins balance of vkId's account, or null when it has none. */
    public static Integer balance(int vkId) { return (Integer) call("balance", vkId); }

    /** For a test: the next request whose path ends with pathEnd gets an error answer with this status. */
    public static void failNext(String pathEnd, int status) { call("failNext " + pathEnd, status); }

    /** Milliseconds since the last request was answered; 0 while one is being served. */
    public static long quietMillis() { return (Long) call("quietMillis", 0); }

    public static void main(String[] args) throws InterruptedException {
        start();
        new CountDownLatch(1).await();
    }

    private static Object call(String op, int arg) {
        try {
            ObjectName name = new ObjectName(JMX_NAME);
            MBeanServer jmx = ManagementFactory.getPlatformMBeanServer();
            return !jmx.isRegistered(name) ? api(op, arg)
                    : jmx.invoke(name, "call", new Object[]{op, arg}, new String[]{String.class.getName(), "int"});
        } catch (JMException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The public API of this copy of the class. */
    private static Object api(String op, int arg) {
        synchronized (LOCK) {
            if (op.equals("reset")) {
                load();
                return null;
            }
            if (op.startsWith("failNext ")) return failNext.put(op.substring(9), arg);
            if (op.equals("quietMillis")) return inFlight.get() > 0 ? 0L : System.currentTimeMillis() - lastDone;
            if (op.equals("balance")) return coinAccounts.containsKey(arg) ? coinAccounts.get(arg).get("balans").getAsInt() : null;
            List<Object> out = new ArrayList<>();
            for (JsonObject p : listOf(wall, arg)) {
                out.add(p.get(op.equals("wallPosts") ? "message" : "attachments").getAsString());
            }
            return out;
        }
    }

    private static void load() {
        File file = new File(System.getProperty("stubserver.data", "stubs/data.json"));
        JsonObject data;
        try {
            data = new JsonParser().parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("stubserver: cannot read data file " + file.getAbsolutePath(), e);
        }
        synchronized (LOCK) {
            tokens = new HashMap<>();
            for (Map.Entry<String, JsonElement> e : obj(data, "accounts").entrySet()) {
                tokens.put(e.getKey(), e.getValue().getAsJsonObject().get("user_id").getAsInt());
            }
            users = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : obj(data, "users").entrySet()) {
                users.put(Integer.valueOf(e.getKey()), e.getValue().getAsJsonObject());
            }
            friendsOf = new HashMap<>();
            for (int pass = 0; pass < 2; pass++) { // own lists first (keeps their order), then the reverse edges
                for (Map.Entry<Integer, JsonObject> e : users.entrySet()) {
                    for (JsonElement f : arr(e.getValue(), "friends")) {
                        int a = pass == 0 ? e.getKey() : f.getAsInt(), b = pass == 0 ? f.getAsInt() : e.getKey();
                        if (!friendsOf.containsKey(a)) friendsOf.put(a, new LinkedHashSet<>());
                        friendsOf.get(a).add(b);
                    }
                }
            }
            coinsDefaults = obj(data, "coins_defaults");
            coinAccounts = new HashMap<>();
            creditedPurchases = new HashSet<>();
            orders = new TreeMap<>();
            ratings = new LinkedHashMap<>();
            trapVisits = new HashMap<>();
            failNext = new HashMap<>();
            uploads = new HashMap<>();
            wall = new HashMap<>();
            wallPhotos = new HashMap<>();
            nextAccountId = nextPostId = nextUploadId = 1;
            nextOrderId = 101;
            nextPhotoId = 456239001;
            for (JsonElement c : arr(data, "coins")) { // preset accounts: defaults overridden by the file's fields
                JsonObject acc = newAccount(c.getAsJsonObject().get("vk_id").getAsInt());
                for (Map.Entry<String, JsonElement> e : c.getAsJsonObject().entrySet()) acc.add(e.getKey(), e.getValue());
            }
            for (JsonElement e : arr(data, "ratings")) {
                JsonObject o = e.getAsJsonObject();
                ratings.put(o.get("user_vk_id").getAsInt(),
                        new int[]{o.get("rating").getAsInt(), o.has("device") ? o.get("device").getAsInt() : 2});
            }
            hashAccess = readHash();
        }
    }

    // ------------------------------------------------------------------ HTTP plumbing

    private static final class Req {
        String method, path, contentType = "", rawContentType = "";
        byte[] body = new byte[0];
        Map<String, String> p = new LinkedHashMap<>(); // query + form fields + top-level JSON values
        JsonObject json;

        String get(String k) { // a parameter, trimmed; "" when absent
            return p.containsKey(k) ? p.get(k).trim() : "";
        }
    }

    private static final class Res {
        final int status;
        final String type;
        final byte[] body;

        Res(int s, String t, byte[] b) {
            status = s; type = t; body = b;
        }
    }

    private static void serve(HttpExchange ex) {
        inFlight.incrementAndGet();
        try {
            serveRequest(ex);
        } finally {
            lastDone = System.currentTimeMillis();
            inFlight.decrementAndGet();
        }
    }

    private static void serveRequest(HttpExchange ex) {
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod().toUpperCase();
            r.path = ex.getRequestURI().getRawPath();
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            r.rawContentType = ct == null ? "" : ct;
            r.contentType = r.rawContentType.toLowerCase();
            parseForm(ex.getRequestURI().getRawQuery(), r.p);
            r.body = ex.getRequestBody().readAllBytes();
            if (r.body.length > 0 && !r.contentType.startsWith("multipart/")) {
                String text = new String(r.body, StandardCharsets.UTF_8);
                if (r.contentType.contains("json") || text.trim().startsWith("{")) {
                    try {
                        r.json = new JsonParser().parse(text).getAsJsonObject();
                        for (Map.Entry<String, JsonElement> e : r.json.entrySet()) {
                            if (e.getValue().isJsonPrimitive()) r.p.put(e.getKey(), text(e.getValue()));
                        }
                    } catch (RuntimeException bad) {
                        r.json = null;
                    }
                } else {
                    parseForm(text, r.p);
                }
            }
            Res res;
            synchronized (LOCK) {
                res = route(r);
            }
            if (Boolean.getBoolean("stubserver.verbose")) {
                System.err.println("stubserver: " + r.method + " " + r.path + " " + r.p + " -> " + res.status);
            }
            send(ex, res);
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                send(ex, json(500, jo("error", "internal error: " + t)));
            } catch (IOException ignored) { /* the client is gone */ }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, Res res) throws IOException {
        ex.getResponseHeaders().set("Content-Type", res.type);
        ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
        if (res.body.length > 0) ex.getResponseBody().write(res.body);
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static Res json(int status, JsonElement body) {
        return new Res(status, JSON, GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Res ok(JsonElement body) { return json(200, body); }

    private static Res plain(String type, String body) { return new Res(200, type, body.getBytes(StandardCharsets.UTF_8)); }

    private static Res notFound(Req r) { return json(404, jo("error", "not found: " + r.method + " " + r.path)); }

    private static Res denied() { return json(403, jo("error", "access denied")); }

    /** A JSON object from key, value pairs (values: String, Number, Boolean, JsonElement). */
    private static JsonObject jo(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    // ------------------------------------------------------------------ routing

    private static Res route(Req r) {
        String path = r.path;
        String[] seg = segments(path);
        for (String end : failNext.keySet()) {
            if (path.endsWith(end)) return json(failNext.remove(end), jo("error", "server error"));
        }
        if (path.startsWith("/method/") && seg.length == 2) return vk(seg[1], r);
        if (path.equals("/upload/wall")) return upload(r);
        if (path.equals("/foaf.php")) return foaf(toInt(r.get("id")));
        if (path.startsWith("/photo/") && path.endsWith(".png")) return new Res(200, "image/png", PNG);
        if (path.startsWith("/ios_api/")) return accountRoutes(r, seg);
        if (seg.length > 0 && seg[0].equals("api")) seg = Arrays.copyOfRange(seg, 1, seg.length);
        String s = seg.length > 0 ? seg[0] : "";
        if (s.equals("create_order") || s.equals("destroy_order") || s.equals("get_user_orders")) return orderRoutes(r, seg);
        if (s.equals("rating_guest_vk") || s.equals("all_rating_user_vk") || s.equals("show_rating_user_vk")
                || s.equals("rating_count")) return ratingRoutes(r, s);
        if (s.equals("get_refer") || s.equals("get_guest") || s.equals("catch")) return trap(r, seg);
        return notFound(r);
    }

    private static String[] segments(String rawPath) {
        List<String> out = new ArrayList<>();
        for (String s : rawPath.split("/")) if (!s.isEmpty()) out.add(URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8));
        return out.toArray(new String[0]);
    }

    // ------------------------------------------------------------------ VK API

    private static Res vk(String name, Req r) {
        // Any token listed under accounts in the data file stands for its user in every method,
        // with no expiry and no permission check. VK differs: a token carries only the scopes it
        // was granted, and methods outside those scopes fail.
        Integer me = tokens.get(r.get("access_token"));
        if (me == null) return vkError(5, "User authorization failed: invalid access_token.", name);
        long now = System.currentTimeMillis() / 1000L;
        Set<String> fields = list(r.get("fields"));
        if (name.equals("users.get")) {
            List<Integer> ids = ids(r.get("user_ids"));
            if (ids.isEmpty()) ids.add(me);
            JsonArray out = new JsonArray();
            for (int id : ids) if (users.containsKey(id)) out.add(profile(id, fields, me, now)); // unknown ids are skipped
            return vkOk(out);
        }
        if (name.equals("friends.get")) {
            List<Integer> ids = new ArrayList<>(friends(me)); // order=hints: the data file's order
            JsonArray items = new JsonArray();
            for (int id : page(ids, r, 5000, 5000)) items.add(profile(id, fields, me, now));
            return vkOk(jo("count", ids.size(), "items", items));
        }
        if (name.equals("friends.getSuggestions")) {
            List<Integer> ids = new ArrayList<>();
            for (JsonElement e : arr(users.get(me), "suggestions")) {
                if (users.containsKey(e.getAsInt())) ids.add(e.getAsInt());
            }
            JsonArray items = new JsonArray();
            for (int id : page(ids, r, 500, 500)) items.add(profile(id, fields, me, now));
            return vkOk(jo("count", ids.size(), "items", items));
        }
        if (name.equals("notifications.get")) return vkOk(notifications(me, r, now));
        if (name.equals("messages.get")) {
            int offset = toInt(r.get("time_offset"), 0);
            List<JsonObject> all = new ArrayList<>();
            for (JsonElement e : arr(users.get(me), "messages")) {
                JsonObject m = materialize(e, now, "date");
                if (m.get("date").getAsLong() >= now - offset) all.add(m);
            }
            return vkOk(jo("count", all.size(), "items", toArray(page(newestFirst(all), r, 20, 200))));
        }
        if (name.equals("photos.getAll")) {
            List<JsonObject> all = newestFirst(photos(me, now));
            JsonArray items = new JsonArray();
            for (JsonObject p : page(all, r, 20, 200)) { // extended=1: with likes
                JsonObject o = photoJson(me, p);
                o.add("likes", jo("user_likes", 0, "count", p.has("likes") ? p.get("likes").getAsInt() : 0));
                items.add(o);
            }
            return vkOk(jo("count", all.size(), "items", items));
        }
        // Nothing is recorded for the visit; the stub only answers 1, the value VK gives on
        // success.
        if (name.equals("stats.trackVisitor")) return vkOk(new JsonPrimitive(1));
        if (name.equals("photos.getWallUploadServer")) {
            // The upload address is fixed and points back to this stub's /upload/wall. VK differs:
            // each call hands out the address of a separate upload server.
            return vkOk(jo("upload_url", "https://api.vk.com/upload/wall", "album_id", -14, "user_id", me));
        }
        if (name.equals("photos.saveWallPhoto")) {
            String key = null;
            try {
                key = new JsonParser().parse(r.get("photo")).getAsJsonArray().get(0).getAsJsonObject().get("photo").getAsString();
            } catch (RuntimeException bad) { /* stays null */ }
            long[] up = key == null ? null : uploads.get(key);
            if (up == null || up[1] != 0 || !r.get("hash").equals(uploadHash(key, up[0]))) {
                return vkError(100, "One of the parameters specified was missing or invalid: photo is undefined", name);
            }
            up[1] = 1;
            JsonObject p = jo("id", nextPhotoId++, "likes", 0, "date", now, "album_id", -14);
            listOf(wallPhotos, me).add(p);
            return vkOk(GSON.toJsonTree(Collections.singletonList(photoJson(me, p))));
        }
        if (name.equals("wall.post")) {
            int owner = toInt(r.get("owner_id"), me);
            String message = r.get("message"), attachments = r.get("attachments");
            if (message.isEmpty() && attachments.isEmpty()) {
                return vkError(100, "One of the parameters specified was missing or invalid: message is empty", name);
            }
            for (String a : attachments.split(",")) {
                Matcher m = Pattern.compile("photo(-?\\d+)_(\\d+)").matcher(a.trim());
                if (m.matches() && !hasPhoto(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), now)) {
                    return vkError(100, "One of the parameters specified was missing or invalid: attachments is invalid", name);
                }
            }
            int id = nextPostId++;
            listOf(wall, owner).add(jo("id", id, "owner_id", owner, "from_id", me, "date", now,
                    "message", message, "attachments", attachments));
            return vkOk(jo("post_id", id));
        }
        // Only the ten methods above are known here, so any other VK method, even one that is
        // valid on VK, gets error 3.
        return vkError(3, "Unknown method passed.", name);
    }

    private static Res vkOk(JsonElement response) { return ok(jo("response", response)); }

    /** VK's error object; the SDK only takes an error that carries request_params. */
    private static Res vkError(int code, String msg, String method) {
        List<JsonObject> params = Arrays.asList(jo("key", "oauth", "value", "1"), jo("key", "method", "value", method));
        return ok(jo("error", jo("error_code", code, "error_msg", msg, "request_params", params)));
    }

    /** A user object with the base fields plus the requested ones, as users.get returns it. */
    private static JsonObject profile(int id, Set<String> fields, int me, long now) {
        JsonObject u = users.get(id);
        JsonObject o = jo("id", id, "first_name", u.get("first_name"), "last_name", u.get("last_name"));
        for (String f : fields) {
            if (HIDDEN.contains(f) || o.has(f)) continue;
            if (f.equals("last_seen")) {
                if (u.has(f)) o.add(f, materialize(u.get(f), now, "time"));
            } else if (f.equals("common_count")) {
                int n = 0;
                for (int x : friends(id)) n += id != me && friends(me).contains(x) ? 1 : 0;
                o.addProperty(f, n);
            } else if (f.equals("counters")) {
                if (!u.has(f)) continue;
                JsonObject c = copy(u.get(f)).getAsJsonObject();
                if (u.has("friends")) c.addProperty("friends", friends(id).size());
                if (u.has("photos")) c.addProperty("photos", photos(id, now).size());
                o.add(f, c);
            } else if (PHOTO_FIELDS.contains(f)) {
                o.addProperty(f, u.has(f) ? u.get(f).getAsString() : "http://vk.com/photo/" + id + ".png");
            } else if (u.has(f)) {
                o.add(f, copy(u.get(f)));
            } else if (f.equals("sex") || f.equals("online") || f.equals("blacklisted_by_me")) {
                o.addProperty(f, 0);
            }
        }
        return o;
    }

    private static Set<Integer> friends(int id) {
        Set<Integer> s = friendsOf.get(id);
        return s == null ? Collections.emptySet() : s;
    }

    private static JsonObject notifications(int me, Req r, long now) {
        long start = toLong(r.get("start_time"), 0);
        Set<String> filters = list(r.get("filters"));
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : arr(users.get(me), "notifications")) {
            JsonObject n = materialize(e, now, "date");
            long date = n.get("date").getAsLong();
            if (date >= start && filters.contains(category(n.get("type").getAsString()))) all.add(n);
        }
        return jo("count", all.size(), "items", toArray(page(newestFirst(all), r, 30, 100)));
    }

    /** The notifications.get filter a notification type belongs to. */
    private static String category(String type) {
        if (type.startsWith("like_")) return "likes";
        if (type.startsWith("mention") || type.startsWith("reply_")) return "mentions";
        if (type.startsWith("comment_")) return "comments";
        if (type.equals("wall") || type.equals("wall_publish")) return "wall";
        if (type.startsWith("copy_")) return "reposts";
        if (type.equals("follow")) return "followers";
        return type.equals("friend_accepted") ? "friends" : type;
    }

    /** The data-file photos of owner plus the wall photos saved in this run, each with a date. */
    private static List<JsonObject> photos(int owner, long now) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr(users.get(owner), "photos")) out.add(materialize(e, now, "date"));
        out.addAll(listOf(wallPhotos, owner));
        return out;
    }

    private static boolean hasPhoto(int owner, int id, long now) {
        for (JsonObject p : photos(owner, now)) if (p.get("id").getAsInt() == id) return true;
        return false;
    }

    private static JsonObject photoJson(int owner, JsonObject p) {
        String url = "http://vk.com/photo/" + owner + "_" + p.get("id").getAsInt() + ".png";
        // Every size URL points to the same picture and width and height are always 1. VK differs:
        // each size has its own image and the photo's real dimensions.
        return jo("id", p.get("id"), "album_id", p.has("album_id") ? p.get("album_id").getAsInt() : -6, "owner_id", owner,
                "photo_75", url, "photo_130", url, "photo_604", url, "width", 1, "height", 1, "text", "", "date", p.get("date"));
    }

    /** POST /upload/wall: the multipart upload the SDK sends to the upload_url. */
    private static Res upload(Req r) {
        long bytes = -1;
        Matcher bm = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?").matcher(r.rawContentType);
        if (r.contentType.startsWith("multipart/") && bm.find()) bytes = multipartFileSize(r.body, bm.group(1));
        if (bytes < 0) return ok(jo("server", 1, "photo", "[]", "hash", ""));
        String key = "upload" + nextUploadId++;
        uploads.put(key, new long[]{bytes, 0});
        String photo = GSON.toJson(Collections.singletonList(jo("photo", key)));
        return ok(jo("server", 1, "photo", photo, "hash", uploadHash(key, bytes)));
    }

    /** Size of the "photo" part (or else of the first part with a file name), or -1. */
    private static long multipartFileSize(byte[] body, String boundary) {
        String s = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
        int head = s.indexOf("name=\"photo\"") >= 0 ? s.indexOf("name=\"photo\"") : s.indexOf("filename=");
        int start = head < 0 ? -1 : s.indexOf("\r\n\r\n", head);
        int end = start < 0 ? -1 : s.indexOf("\r\n--" + boundary, start);
        return end < 0 ? -1 : end - start - 4;
    }

    private static String uploadHash(String key, long bytes) { return md5("upload:" + key + ":" + bytes); }

    /** https://vk.com/foaf.php?id=N: the page's creation date, read by the app with jsoup. */
    private static Res foaf(Integer id) {
        JsonObject u = id == null ? null : users.get(id);
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<rdf:RDF"
                + " xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" xmlns:foaf=\"http://xmlns.com/foaf/0.1/\""
                + " xmlns:ya=\"http://blogs.yandex.ru/schema/foaf/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\">\n"
                + "<foaf:Person>\n");
        if (u != null && u.has("created")) {
            b.append("<ya:created dc:date=\"").append(xml(u.get("created").getAsString())).append("\"/>\n");
        }
        return plain("text/xml; charset=utf-8", b.append("</foaf:Person>\n</rdf:RDF>\n").toString());
    }

    // ------------------------------------------------------------------ backend: coins accounts

    private static Res accountRoutes(Req r, String[] seg) {
        // POST /ios_api/i_users.json {hesh_access, i_user: {vk_id, balance}}: register
        if (seg.length == 2 && seg[1].equals("i_users.json") && r.method.equals("POST")) {
            if (!hashOk(r.get("hesh_access"))) return denied();
            JsonObject iu = r.json != null && r.json.has("i_user") && r.json.get("i_user").isJsonObject()
                    ? r.json.getAsJsonObject("i_user") : new JsonObject();
            Integer vk = iu.has("vk_id") ? toInt(text(iu.get("vk_id"))) : null;
            if (vk == null || vk <= 0) return json(422, jo("error", "vk_id is missing"));
            JsonObject acc = coinAccounts.get(vk);
            return ok(acc != null ? acc : newAccount(vk)); // the client's "balance" is ignored: coins come from purchases
        }
        // GET /ios_api/i_users/{vk_id}/{hash}.json
        if (seg.length == 4 && seg[1].equals("i_users") && seg[3].endsWith(".json") && r.method.equals("GET")) {
            if (!hashOk(seg[3].substring(0, seg[3].length() - 5))) return denied();
            Integer vk = toInt(seg[2]);
            JsonObject acc = vk == null ? null : coinAccounts.get(vk);
            return ok(acc != null ? acc : jo("vk_id", 0));
        }
        if (seg.length != 3 || !seg[1].equals("i_users") || !r.method.equals("POST")) return notFound(r);
        if (!seg[2].endsWith(".json")) return notFound(r);
        String action = seg[2].substring(0, seg[2].length() - 5);
        if (!hashOk(r.get("hesh_access"))) return denied();
        Integer vk = toInt(r.get("vk_id"));
        JsonObject acc = vk == null ? null : coinAccounts.get(vk);
        if (action.equals("spend_coins_1")) { // one day of access for castom_price_1 coins
            if (vk == null || !r.get("key").equalsIgnoreCase(md5("liker" + r.get("vk_id")))) return denied();
            int price = acc == null ? 0 : acc.get("castom_price_1").getAsInt();
            if (acc == null || acc.get("balans").getAsInt() < price) return json(500, jo("error", "not enough coins"));
            addBalance(acc, -price);
            return ok(jo("status", true));
        }
        if (action.equals("set_preview_used")) {
            if (acc == null) return json(404, jo("status", "error"));
            acc.addProperty("preview_used", r.get("preview_used").equalsIgnoreCase("true"));
            addBalance(acc, 0);
            return ok(jo("status", true));
        }
        if (action.equals("activate_order")) { // pays for an order made by create_order
            if (vk == null || !r.get("key").equalsIgnoreCase(md5("liker" + r.get("order_id") + r.get("vk_id")))) return denied();
            Integer id = toInt(r.get("order_id"));
            JsonObject order = id == null ? null : orders.get(id);
            if (order == null || order.get("external_user_id").getAsInt() != vk || order.get("active").getAsBoolean()) {
                return ok(jo("status", "error"));
            }
            int price = order.get("price").getAsInt();
            if (acc == null || acc.get("balans").getAsInt() < price) return json(500, jo("error", "not enough coins"));
            addBalance(acc, -price);
            order.addProperty("active", true);
            return ok(jo("status", 1));
        }
        if (action.equals("add_balans_android")) { // a Play purchase: credit its coins once per order_id
            Integer coins = toInt(r.get("coins"));
            if (acc == null) return json(404, jo("status", "error", "error", "no account"));
            if (coins == null || coins <= 0 || r.get("order_id").isEmpty()) return json(400, jo("status", "error"));
            if (creditedPurchases.add(r.get("order_id"))) addBalance(acc, coins);
            return ok(jo("status", true, "balans", acc.get("balans").getAsInt()));
        }
        return notFound(r);
    }

    private static JsonObject newAccount(int vk) {
        String now = RAILS_TIME.format(Instant.now());
        JsonObject a = jo("id", nextAccountId++, "vk_id", vk, "balans", 0,
                "castom_price_1", intOr(coinsDefaults, "castom_price_1", 10),
                "all_guest_cost", intOr(coinsDefaults, "all_guest_cost", 150),
                "logout_cost", intOr(coinsDefaults, "logout_cost", 0),
                "preview_used", false, "open_all_guest", false, "is_user_v2", true, "used_promo", false,
                "promo_coins_count", 0, "promocod", 0, "liker_user_id", 0, "user_id", 0,
                "device_id", "", "registerid_gcm", "", "created_at", now, "updated_at", now);
        coinAccounts.put(vk, a);
        return a;
    }

    private static void addBalance(JsonObject acc, int delta) {
        acc.addProperty("balans", acc.get("balans").getAsInt() + delta);
        acc.addProperty("updated_at", RAILS_TIME.format(Instant.now()));
    }

    /** Refuses every request while the hash is unknown, as the backend does with a wrong one. */
    private static boolean hashOk(String given) {
        if (hashAccess == null) hashAccess = readHash();
        return hashAccess != null && hashAccess.equals(given);
    }

    /** R.string.hash_access from src/main/res/values/strings.xml, else -Dstubserver.hash. */
    private static String readHash() {
        File f = new File("src/main/res/values/strings.xml");
        try {
            String xml = f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
            Matcher m = Pattern.compile("<string\\s+name=\"hash_access\"[^>]*>(.*?)</string>", Pattern.DOTALL).matcher(xml);
            if (m.find()) {
                String v = m.group(1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
                return v.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
            }
        } catch (IOException e) { /* fall back to the property */ }
        return System.getProperty("stubserver.hash");
    }

    // ------------------------------------------------------------------ backend: orders

    private static Res orderRoutes(Req r, String[] seg) {
        if (seg[0].equals("get_user_orders")) { // get_user_orders/page/{page}/{vk_id}/{hash}: 10 a page, newest first
            if (seg.length != 5 || !seg[1].equals("page")) return notFound(r);
            if (!hashOk(seg[4])) return denied();
            int page = toInt(seg[2], 0);
            Integer vk = toInt(seg[3]);
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject o : orders.descendingMap().values()) {
                if (vk != null && o.get("external_user_id").getAsInt() == vk) mine.add(o);
            }
            JsonArray out = new JsonArray();
            // each: id, url_type, url, created_at, like_count, like_ready, is_ready (and the order's other fields)
            for (int i = (page - 1) * 10; page > 0 && i < mine.size() && i < page * 10; i++) out.add(mine.get(i));
            return ok(out);
        }
        if (!r.method.equals("POST")) return notFound(r);
        if (!hashOk(r.get("hesh_access"))) return denied();
        if (seg[0].equals("destroy_order")) {
            Integer id = toInt(r.get("order_id"));
            JsonObject o = id == null ? null : orders.get(id);
            if (o == null || o.get("active").getAsBoolean()) return ok(jo("status", "error"));
            orders.remove(id);
            return ok(jo("status", true));
        }
        // create_order
        String url = r.get("url"), type = r.get("type"), male = r.get("male");
        String country = r.get("country_name");
        Integer count = toInt(r.get("like_count")), user = toInt(r.get("external_user_id"));
        Integer rate = r.get("order_rate").isEmpty() ? Integer.valueOf(0) : toInt(r.get("order_rate"));
        String problem = url.isEmpty() ? "Не указана ссылка для заказа"
                : count == null || count <= 0 ? "Неверное количество: укажите число больше нуля"
                : !type.equals("fun") && !type.equals("like") ? "Неизвестный тип заказа"
                : rate == null ? "Неверная скорость заказа"
                : user == null || user <= 0 ? "Не указан пользователь" : null;
        if (problem != null) return ok(jo("err", problem));
        int id = nextOrderId++;
        orders.put(id, jo("id", id, "url_type", type, "url", url, "like_count", count, "like_ready", 0, "is_ready", false,
                "country_name", country, "male", male, "order_rate", rate, "description", r.get("description"),
                "social", r.get("social"), "external_user_id", user, "price", price(type, count, country, male, rate),
                "active", false, "created_at", RAILS_TIME.format(Instant.now())));
        return ok(jo("id", id));
    }

    /** The price the app shows for an order: PayModel.getSumFuns (fun) and getSumLikes (like). */
    static int price(String type, int n, String country, String male, int rate) {
        boolean byCountry = !(country.isEmpty() || country.equals("all")), byMale = !male.isEmpty();
        if (type.equals("fun")) {
            int sum = n + (byCountry ? n / 2 : 0) + (byMale ? n / 2 : 0);
            if (rate >= 0 && rate <= 2) sum += n / 2;
            else if (rate == 3) sum += n;
            else if (rate == 4) sum += n + n / 2;
            return sum;
        }
        double sum = n + (byCountry ? n / 2 : 0) + (byMale ? n / 2 : 0);
        if (rate == 1) sum += n / 2;
        else if (rate == 2) sum += n / 4 * 3;
        else if (rate == 3) sum += n;
        else if (rate == 4) sum += n + n / 2;
        return (int) sum;
    }

    // ------------------------------------------------------------------ backend: rating

    private static Res ratingRoutes(Req r, String what) {
        if (what.equals("all_rating_user_vk")) {
            List<Map.Entry<Integer, int[]>> all = new ArrayList<>(ratings.entrySet());
            Collections.sort(all, (a, b) -> a.getValue()[0] != b.getValue()[0]
                    ? Integer.compare(b.getValue()[0], a.getValue()[0]) : Integer.compare(a.getKey(), b.getKey()));
            JsonArray top = new JsonArray();
            for (Map.Entry<Integer, int[]> e : all.subList(0, Math.min(100, all.size()))) {
                top.add(jo("user_vk_id", e.getKey(), "rating", e.getValue()[0], "device", e.getValue()[1]));
            }
            return ok(jo("top_100", top));
        }
        if (!r.method.equals("POST")) return notFound(r);
        Integer vk = toInt(r.get("user_vk_id")), value = toInt(r.get("rating"));
        if (what.equals("rating_guest_vk")) { // the app (android, device 2) saves its user's rating
            if (vk == null || vk <= 0 || value == null) return ok(jo("error", "Неверные данные рейтинга"));
            ratings.put(vk, new int[]{value, 2});
            return ok(jo("status", true));
        }
        if (what.equals("show_rating_user_vk")) {
            int[] have = vk == null ? null : ratings.get(vk);
            return ok(have == null ? jo("error", "Рейтинг пользователя не найден") : jo("rating", have[0]));
        }
        if (value == null) return ok(jo("error", "Не указан рейтинг")); // rating_count: the place of a rating
        int higher = 0;
        for (int[] v : ratings.values()) higher += v[0] > value ? 1 : 0;
        return ok(jo("rating", higher + 1, "all", ratings.size()));
    }

    // ------------------------------------------------------------------ backend: trap link

    private static Res trap(Req r, String[] seg) {
        if (seg[0].equals("catch")) { // GET /catch/{owner}?vk_id={visitor}: a visit through the trap link
            Integer owner = seg.length == 2 ? toInt(seg[1]) : null, visitor = toInt(r.get("vk_id"));
            if (owner != null && visitor != null && visitor > 0 && !visitor.equals(owner)) {
                if (!trapVisits.containsKey(owner)) trapVisits.put(owner, new LinkedHashMap<>());
                trapVisits.get(owner).remove(visitor); // keep only the latest visit of each visitor, in time order
                trapVisits.get(owner).put(visitor, System.currentTimeMillis() / 1000L);
            }
            return plain(HTML, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Страница</title></head>"
                    + "<body><p>Страница загружается…</p></body></html>");
        }
        if (!r.method.equals("POST")) return notFound(r);
        Integer id = toInt(r.get("id_vk"));
        if (id == null || id <= 0) return ok(jo("error", "Не указан id_vk"));
        if (seg[0].equals("get_refer")) return ok(jo("refer", "http://api.example/catch/" + id));
        List<Map.Entry<Integer, Long>> visits = new ArrayList<>();
        if (trapVisits.containsKey(id)) visits.addAll(trapVisits.get(id).entrySet());
        Collections.reverse(visits); // newest first
        JsonArray guests = new JsonArray();
        for (Map.Entry<Integer, Long> v : visits) {
            guests.add(jo("id_vk", v.getKey(), "r_date_add", MOSCOW_TIME.format(Instant.ofEpochSecond(v.getValue()))));
        }
        return ok(jo("guests", guests));
    }

    // ------------------------------------------------------------------ TLS

    private static SSLContext sslContext() throws Exception {
        File key = new File("target/stub-tls.p12");
        ensureKeys(key, new File("target/stub-trust.p12"));
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(key)) {
            store.load(in, PASS.toCharArray());
        }
        KeyManager[] managers = null;
        Exception last = null;
        for (String alg : new String[]{KeyManagerFactory.getDefaultAlgorithm(), "PKIX", "SunX509"}) {
            try {
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(alg);
                kmf.init(store, PASS.toCharArray());
                managers = kmf.getKeyManagers();
                break;
            } catch (Exception e) {
                last = e;
            }
        }
        if (managers == null) throw last;
        // Under Robolectric, Conscrypt is the first provider and the JDK's own TLS fails there.
        SSLContext ctx = Security.getProvider("Conscrypt") != null
                ? SSLContext.getInstance("TLS", "Conscrypt") : SSLContext.getInstance("TLS");
        ctx.init(managers, null, null);
        return ctx;
    }

    /** Makes the key store and the trust store with keytool unless both exist (under a file lock). */
    private static void ensureKeys(File key, File trust) throws Exception {
        File dir = key.getAbsoluteFile().getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
        try (RandomAccessFile lockFile = new RandomAccessFile(new File(dir, "stub-tls.lock"), "rw");
             FileLock held = lockFile.getChannel().lock()) { // one JVM at a time makes the keys
            if (key.isFile() && trust.isFile()) return;
            File tmpKey = new File(dir, "stub-tls.p12.tmp"), tmpTrust = new File(dir, "stub-trust.p12.tmp");
            File cert = new File(dir, "stub-tls.crt");
            tmpKey.delete();
            tmpTrust.delete();
            keytool("-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-storetype", "PKCS12", "-keystore", tmpKey.getPath(), "-storepass", PASS, "-keypass", PASS,
                    "-dname", "CN=api.vk.com, OU=stub, O=stubserver, C=RU",
                    "-ext", "SAN=dns:api.vk.com,dns:vk.com,dns:api.example,dns:api.rating.example,dns:localhost,ip:127.0.0.1");
            keytool("-exportcert", "-alias", "stub", "-storetype", "PKCS12", "-keystore", tmpKey.getPath(),
                    "-storepass", PASS, "-rfc", "-file", cert.getPath());
            keytool("-importcert", "-noprompt", "-alias", "stub", "-file", cert.getPath(),
                    "-storetype", "PKCS12", "-keystore", tmpTrust.getPath(), "-storepass", PASS);
            Files.move(tmpTrust.toPath(), trust.toPath(), StandardCopyOption.REPLACE_EXISTING);
            Files.move(tmpKey.toPath(), key.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static void keytool(String... args) throws Exception {
        List<String> cmd = new ArrayList<>();
        cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool");
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IOException("keytool " + args[0] + " failed: " + out);
    }

    // ------------------------------------------------------------------ small helpers

    private static JsonObject obj(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : new JsonObject();
    }

    private static JsonArray arr(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static int intOr(JsonObject o, String key, int dflt) { return o.has(key) ? o.get(key).getAsInt() : dflt; }

    private static JsonElement copy(JsonElement e) { return new JsonParser().parse(e.toString()); }

    /** A copy of an object where every "seconds_ago" becomes a unix time: dateKey at the top, "date" inside. */
    private static JsonObject materialize(JsonElement e, long now, String dateKey) {
        JsonObject c = copy(e).getAsJsonObject();
        fixTimes(c, now, dateKey);
        return c;
    }

    private static void fixTimes(JsonElement e, long now, String dateKey) {
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) fixTimes(x, now, "date");
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("seconds_ago")) o.addProperty(dateKey, now - o.remove("seconds_ago").getAsLong());
            for (Map.Entry<String, JsonElement> x : o.entrySet()) fixTimes(x.getValue(), now, "date");
        }
    }

    private static List<JsonObject> newestFirst(List<JsonObject> list) {
        Collections.sort(list, (a, b) -> Long.compare(b.get("date").getAsLong(), a.get("date").getAsLong()));
        return list;
    }

    /** The window of a list that VK's offset and count parameters select. */
    private static <T> List<T> page(List<T> all, Req r, int dfltCount, int maxCount) {
        int from = Math.min(Math.max(0, toInt(r.get("offset"), 0)), all.size());
        int count = Math.min(maxCount, Math.max(0, toInt(r.get("count"), dfltCount)));
        return all.subList(from, Math.min(from + count, all.size()));
    }

    private static JsonArray toArray(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) a.add(o);
        return a;
    }

    private static <K> List<JsonObject> listOf(Map<K, List<JsonObject>> map, K key) {
        if (!map.containsKey(key)) map.put(key, new ArrayList<>());
        return map.get(key);
    }

    /** A comma list ("sex, photo_200") as a set of trimmed, non-empty names. */
    private static Set<String> list(String s) {
        Set<String> out = new LinkedHashSet<>();
        for (String x : s.split(",")) if (!x.trim().isEmpty()) out.add(x.trim());
        return out;
    }

    /** User ids from a comma list; anything unparsable is skipped. */
    private static List<Integer> ids(String s) {
        List<Integer> out = new ArrayList<>();
        for (String x : list(s)) {
            Integer id = toInt(x);
            if (id != null && id > 0) out.add(id);
        }
        return out;
    }

    /** The text of a JSON value; numbers without a trailing ".0" (Gson sends 1001 back as 1001.0). */
    private static String text(JsonElement e) {
        if (e == null || e.isJsonNull()) return "";
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()) return e.getAsBigDecimal().stripTrailingZeros().toPlainString();
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A whole number from text such as "1001" or "1001.0", else dflt. */
    private static long toLong(String s, long dflt) {
        try {
            return new BigDecimal(s.trim()).longValueExact();
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    private static Integer toInt(String s) {
        long v = toLong(s, Long.MIN_VALUE);
        return v == (int) v ? Integer.valueOf((int) v) : null;
    }

    private static int toInt(String s, int dflt) {
        Integer v = toInt(s);
        return v == null ? dflt : v;
    }

    /** Lower-case hex MD5 of the UTF-8 bytes, like the app's md5Apache. */
    private static String md5(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
