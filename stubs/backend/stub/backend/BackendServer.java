/*
 * Stand-in for the app's REST backend, which can't be had: a small HTTP server on 127.0.0.1 that
 * answers the endpoints of repository/retrofit/API.kt from the in-memory Store, written from what
 * the app sends and reads. Every answer is HTTP 200 with the envelope
 * {ApiResponseTypeID, ApiResponseMessage, ApiResponseObject}; 0 is success, 6004 a session that
 * doesn't match, 6002 an app version older than the store's minimum, 6023 no job applies left,
 * 6001 any other refusal. Request keys are read without regard to case. Tests start it
 * in-process (start, reset, store); main starts it standalone.
 */
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quickblox.server.ChatServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.backend.Store.Bid;
import stub.backend.Store.Comment;
import stub.backend.Store.Contact;
import stub.backend.Store.Follow;
import stub.backend.Store.Job;
import stub.backend.Store.Post;
import stub.backend.Store.User;

public final class BackendServer {
    public static final int DEFAULT_PORT = 18473;
    /** System property slot holding the bound HttpServer, so a second class loader (another Robolectric sandbox) can free the port. */
    private static final String SLOT = "stub.backend.http";
    private static BackendServer running;

    public final int port;
    /** Everything the server holds; replaced by reset(). */
    public volatile Store store;
    private final HttpServer http;
    private final File mediaDir;
    private final String mediaUrl;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Handler> routes = new HashMap<>();

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    static final class ApiError extends Exception {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Starts the server on 127.0.0.1:port, or returns the one already running. */
    public static synchronized BackendServer start(int port) {
        if (running != null) return running;
        Object old = System.getProperties().get(SLOT);
        if (old instanceof HttpServer) ((HttpServer) old).stop(0);
        try {
            running = new BackendServer(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.getProperties().put(SLOT, running.http);
        return running;
    }

    public void stop() {
        synchronized (BackendServer.class) {
            http.stop(0);
            System.getProperties().remove(SLOT);
            if (running == this) running = null;
        }
    }

    /** Drops everything and reloads the data file. */
    public synchronized void reset() {
        store = load();
    }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("REST backend stand-in on http://127.0.0.1:" + s.port + "/");
    }

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.port = http.getAddress().getPort();
        mediaDir = Files.createTempDirectory("backend-media").toFile();
        mediaUrl = "http://127.0.0.1:" + this.port + "/media/";
        try {
            store = load();
        } catch (RuntimeException e) {
            http.stop(0);
            throw e;
        }
        routes();
        http.createContext("/", this::exchange);
        http.start();
    }

    private Store load() {
        try {
            Store.clear(mediaDir);
            return new Store(new File(System.getProperty("stub.backend.data", "stubs/backend/backend-data.json")), mediaDir, mediaUrl);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/media/")) {
                File f = new File(mediaDir, path.substring(7));
                if (!f.getParentFile().equals(mediaDir) || !f.isFile()) {
                    ex.sendResponseHeaders(404, -1);
                    return;
                }
                String type = URLConnection.guessContentTypeFromName(f.getName());
                ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
                send(ex, Files.readAllBytes(f.toPath()));
                return;
            }
            Object result = null;
            int code = 0;
            String message = "Success";
            try {
                Req r = parse(ex);
                if (r.i("appVersionID", Integer.MAX_VALUE) < store.minAppVersionID)
                    throw new ApiError(6002, "This version of the app is no longer supported. Please update it.");
                Handler h = routes.get(path.replaceFirst("^/api/", "").toLowerCase(Locale.ROOT));
                if (h == null) throw fail("Unknown endpoint " + path);
                synchronized (this) {
                    result = h.handle(r);
                }
            } catch (ApiError e) {
                code = e.code;
                message = e.getMessage();
            } catch (Exception e) {
                code = 6001;
                message = String.valueOf(e);
            }
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            send(ex, gson.toJson(m("ApiResponseTypeID", code, "ApiResponseMessage", message, "ApiResponseObject", result))
                    .getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, byte[] body) throws IOException {
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
    }

    static final class Part {
        final String filename;
        final byte[] bytes;

        Part(String filename, byte[] bytes) {
            this.filename = filename;
            this.bytes = bytes;
        }
    }

    /** Query, form, JSON and multipart parameters of one request, keys lower-cased. */
    static final class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, Part> files = new HashMap<>();

        String s(String k) {
            String v = p.get(k.toLowerCase(Locale.ROOT));
            return v == null ? "" : v;
        }

        Integer i(String k) {
            try {
                return (int) Double.parseDouble(s(k).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }

        int i(String k, int def) {
            Integer v = i(k);
            return v == null ? def : v;
        }

        boolean b(String k) {
            return "true".equalsIgnoreCase(s(k).trim()) || "1".equals(s(k).trim());
        }

        void form(String q) throws UnsupportedEncodingException {
            if (q == null) return;
            for (String kv : q.split("&")) {
                if (kv.isEmpty()) continue;
                int e = kv.indexOf('=');
                p.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), "UTF-8").toLowerCase(Locale.ROOT),
                        e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), "UTF-8"));
            }
        }
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.form(ex.getRequestURI().getRawQuery());
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
        byte[] body = buf.toByteArray();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String lower = type.toLowerCase(Locale.ROOT);
        if (lower.startsWith("application/json")) {
            JsonElement j = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
            if (j.isJsonObject()) for (Map.Entry<String, JsonElement> e : j.getAsJsonObject().entrySet())
                if (e.getValue().isJsonPrimitive()) r.p.put(e.getKey().toLowerCase(Locale.ROOT), e.getValue().getAsString());
        } else if (lower.startsWith("application/x-www-form-urlencoded")) {
            r.form(new String(body, StandardCharsets.UTF_8));
        } else if (lower.startsWith("multipart/")) {
            byte[] delim = ("--" + type.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
            for (int at = indexOf(body, delim, 0), next; at >= 0; at = next) {
                int start = at + delim.length + 2;
                next = indexOf(body, delim, start);
                if (next < 0) break;
                int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
                String name = attr(headers, "name"), filename = attr(headers, "filename");
                byte[] content = Arrays.copyOfRange(body, head + 4, next - 2);
                if (name == null) continue;
                if (filename != null) r.files.put(name.toLowerCase(Locale.ROOT), new Part(filename, content));
                else r.p.put(name.toLowerCase(Locale.ROOT), new String(content, StandardCharsets.UTF_8));
            }
        }
        return r;
    }

    private static String attr(String headers, String key) {
        Matcher m = Pattern.compile("(?i)(?<![a-z])" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int k = 0; k < b.length; k++) if (a[i + k] != b[k]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- helpers

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    static ApiError fail(String message) {
        return new ApiError(6001, message);
    }

    /** The caller named by userID whose userCredentials match its current session key. */
    private User auth(Req r) throws ApiError {
        Integer id = r.i("userID");
        User u = id == null ? null : store.users.get(id);
        if (u == null || u.authKey == null || !u.authKey.equals(r.s("userCredentials")))
            throw new ApiError(6004, "Your session has expired. Please sign in again.");
        return u;
    }

    private User user(Integer id) throws ApiError {
        User u = id == null ? null : store.users.get(id);
        if (u == null) throw fail("User not found");
        return u;
    }

    private User byLogin(String login) {
        if (login.isEmpty()) return null;
        for (User u : store.users.values())
            if (login.equalsIgnoreCase(u.username) || login.equalsIgnoreCase(u.email) || login.equals(u.mobileNumber)) return u;
        return null;
    }

    private Post post(Integer id, User v) throws ApiError {
        Post p = id == null ? null : store.posts.get(id);
        if (p == null || !visible(p, v)) throw fail("Post not found");
        return p;
    }

    private Job job(int id) throws ApiError {
        Job j = store.jobs.get(id);
        if (j == null) throw fail("Job not found");
        return j;
    }

    private boolean visible(Post p, User v) {
        return !p.deleted && !p.hiddenFor.contains(v.id) && find(store.blocks, v.id, p.userId) == null
                && find(store.blocks, p.userId, v.id) == null;
    }

    private static Follow find(List<Follow> l, int follower, int followee) {
        for (Follow f : l) if (f.followerId == follower && f.followeeId == followee) return f;
        return null;
    }

    private Follow link(int follower, int followee) {
        Follow f = new Follow();
        f.id = store.next("follow");
        f.followerId = follower;
        f.followeeId = followee;
        return f;
    }

    private static int count(List<Follow> l, int follower, int followee) {
        int n = 0;
        for (Follow f : l) if (follower == 0 ? f.followeeId == followee : f.followerId == follower) n++;
        return n;
    }

    /** The contact request or connection between a and b, either way. */
    private Contact contact(int a, int b) {
        for (Contact c : store.contacts) if (c.fromId == a && c.toId == b || c.fromId == b && c.toId == a) return c;
        return null;
    }

    private Bid bid(int userId, int jobId) {
        for (Bid b : store.bids.values()) if (b.userId == userId && b.jobId == jobId) return b;
        return null;
    }

    /** Items already loaded (null or -1 on the first page), pages of 20. */
    static <T> List<T> page(List<T> l, Integer loaded) {
        int from = loaded == null || loaded < 0 ? 0 : Math.min(loaded, l.size());
        return new ArrayList<>(l.subList(from, Math.min(l.size(), from + 20)));
    }

    /** The 20 items after the one whose key is cursor (from the start when cursor is null or -1). */
    static <T> List<T> after(List<T> l, ToIntFunction<T> key, Integer cursor) {
        int from = 0;
        if (cursor != null && cursor >= 0) {
            from = l.size();
            for (int k = 0; k < l.size(); k++) if (key.applyAsInt(l.get(k)) == cursor) from = k + 1;
        }
        return new ArrayList<>(l.subList(from, Math.min(l.size(), from + 20)));
    }

    static List<JsonElement> list(JsonArray a) {
        List<JsonElement> l = new ArrayList<>();
        for (JsonElement e : a) l.add(e);
        return l;
    }

    private static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    private String digits() {
        return String.format(Locale.US, "%04d", random.nextInt(10000));
    }

    private String save(Part f, String prefix) throws IOException {
        String ext = f.filename.lastIndexOf('.') < 0 ? "" : f.filename.substring(f.filename.lastIndexOf('.')).replaceAll("[^A-Za-z0-9.]", "");
        String name = prefix + store.next("file") + ext;
        Files.write(new File(mediaDir, name).toPath(), f.bytes);
        return mediaUrl + name;
    }

    /** Entries of "[a, b]" or "[HashTag(x=a), ...]" as the app's List.toString() writes them. */
    private static List<String> words(String s) {
        List<String> out = new ArrayList<>();
        for (String w : s.replace("[", "").replace("]", "").split(",")) {
            w = w.substring(w.lastIndexOf('=') + 1).replace(")", "").replace("#", "").trim();
            if (!w.isEmpty()) out.add(w);
        }
        return out;
    }

    private void tag(Post p, String t) {
        t = t.toLowerCase(Locale.ROOT);
        if (p.hashtags.contains(t)) return;
        p.hashtags.add(t);
        if (!store.hashtags.containsKey(t)) store.hashtags.put(t, store.hashtags.size() + 1);
    }

    private int amount(int earningTypeId) {
        return Store.find(store.earningTypes, "EarningTypeID", earningTypeId).get("EarningAmount").getAsInt();
    }

    private double wallet(String key) {
        return store.wallet.get(key).getAsDouble();
    }

    /** Credits what an action earns to its user (and to the post that earned it). */
    private static void earn(User u, int amount, Post p) {
        u.points += amount;
        u.crystals += amount;
        u.totalCrystals += amount;
        u.experience += amount;
        if (p != null) p.crystals += amount;
    }

    private static double money(double d) {
        return Math.round(d * 100) / 100.0;
    }

    private int level(User u) {
        return u.experience / (int) wallet("ExperiencePerLevel") + 1;
    }

    private static boolean vip(User u) {
        return u.membershipTypeID != 1;
    }

    private void notify(int section, int type, int receiver, int sender, int parent, int child, String action, String detail, String preview) {
        if (receiver == sender) return;
        Store.Notification n = new Store.Notification();
        n.id = store.next("notification");
        n.sectionId = section;
        n.typeId = type;
        n.receiverId = receiver;
        n.senderId = sender;
        n.parentId = parent;
        n.childId = child;
        n.actionText = action;
        n.detailText = detail;
        n.previewImage = preview;
        n.date = now();
        store.notifications.add(n);
    }

    private static String preview(Post p) {
        return p.items.isEmpty() ? "" : p.items.get(0).url;
    }

    private static boolean matches(User u, String term) {
        term = term.trim().toLowerCase(Locale.ROOT);
        return term.isEmpty() || u.username.toLowerCase(Locale.ROOT).contains(term) || u.displayName.toLowerCase(Locale.ROOT).contains(term);
    }

    private boolean matches(Post p, String term) {
        String t = term.trim().toLowerCase(Locale.ROOT).replace("#", "");
        return t.isEmpty() || p.text.toLowerCase(Locale.ROOT).contains(t) || p.description.toLowerCase(Locale.ROOT).contains(t)
                || p.hashtags.contains(t) || matches(store.users.get(p.userId), t);
    }

    // ---------------------------------------------------------------- what the app reads

    private Map<String, Object> session(User u) {
        if (u.quickBloxUserID == 0) u.quickBloxUserID = ChatServer.get().createUser(String.valueOf(u.id), u.displayName);
        u.authKey = UUID.randomUUID().toString();
        u.deviceId = store.next("device");
        return m("UserAuthenticationKey", u.authKey, "MembershipTypeID", u.membershipTypeID, "UserID", u.id,
                "UserDeviceID", u.deviceId, "Username", u.username, "DisplayName", u.displayName,
                "ProfilePhoto", u.profilePhoto, "BackgroundPhoto", "", "Status", u.status, "Location", u.location,
                "Link", u.link, "IsNotificationsEnabled", u.notificationsEnabled, "ChatAccessToken", "",
                "IsPrivate", false, "CountryCode", u.countryCode, "QuickBloxUserID", u.quickBloxUserID);
    }

    private Map<String, Object> profile(User u, User v) {
        int uploads = 0, views = 0, favorites = 0, stars = 0;
        for (Post p : store.posts.values()) {
            if (p.userId != u.id || p.deleted) continue;
            uploads++;
            views += p.viewers.size();
            favorites += p.favoritedBy.size();
            stars += p.starredBy.size();
        }
        Contact c = contact(u.id, v.id);
        return m("UserID", u.id, "Username", u.username, "DisplayName", u.displayName, "ProfilePhoto", u.profilePhoto,
                "BackgroundPhoto", "", "Status", u.status, "Location", u.location, "Link", u.link,
                "LastSeenTime", u.lastSeenTime, "MembershipTypeID", u.membershipTypeID, "Stars", stars,
                "Followers", count(store.follows, 0, u.id), "Uploads", uploads, "Views", views, "Favorites", favorites,
                "Points", (int) u.points, "Following", count(store.follows, u.id, 0),
                "FollowerTypeID", find(store.follows, v.id, u.id) == null ? 0 : 1,
                "ContactTypeID", c == null ? 0 : c.accepted ? 2 : 1, "ChannelID", c != null && c.accepted ? c.id : 0,
                "IsBlocked", find(store.blocks, v.id, u.id) != null, "IsVerified", u.isVerified, "IsVip", vip(u),
                "Level", level(u), "QuickBloxUserID", u.quickBloxUserID);
    }

    private Map<String, Object> userJson(User u, User v, int subscriptionId) {
        return m("UserID", u.id, "Username", u.username, "DisplayName", u.displayName, "ProfilePhoto", u.profilePhoto,
                "Status", u.status, "Location", u.location, "MembershipTypeID", u.membershipTypeID,
                "FollowerTypeID", find(store.follows, v.id, u.id) == null ? 0 : 1, "IsTagged", false, "IsVip", vip(u),
                "IsVerified", u.isVerified, "UserSubscriptionID", subscriptionId, "QuickBloxUserID", u.quickBloxUserID);
    }

    private List<Object> users(Iterable<Integer> ids, User v, Req r) {
        List<User> l = new ArrayList<>();
        for (Integer id : ids) if (matches(store.users.get(id), r.s("searchTerm"))) l.add(store.users.get(id));
        List<Object> out = new ArrayList<>();
        for (User u : page(l, r.i("lastUserID"))) out.add(userJson(u, v, u.id));
        return out;
    }

    private Map<String, Object> postJson(Post p, User v) {
        User o = store.users.get(p.userId);
        JsonObject sound = Store.find(store.sounds, "SoundID", p.soundId);
        List<Object> items = new ArrayList<>();
        for (Store.Item i : p.items)
            items.add(m("StoryItemID", i.id, "StoryItemContent", i.url, "StoryItemThumbnail", i.url, "StoryItemTypeID", i.typeId));
        int comments = 0;
        for (Comment c : store.comments) if (c.postId == p.id) comments++;
        return m("PostID", p.id, "UserID", o.id, "Username", o.username, "DisplayName", o.displayName,
                "ProfilePhoto", o.profilePhoto, "MembershipTypeID", o.membershipTypeID, "IsVip", vip(o),
                "IsVerified", o.isVerified, "PostTypeID", p.typeId, "StoryContents", items, "PostPreviewImage", preview(p),
                "PostText", p.text, "PostDescription", p.description, "PostLocation", p.location, "PostLink", p.link,
                "PostDate", p.date, "ChallengeID", p.challengeId, "SoundID", p.soundId,
                "SoundName", sound == null ? p.soundName : sound.get("SoundName").getAsString(),
                "SoundArt", sound == null ? "" : sound.get("SoundArt").getAsString(),
                "SoundURL", sound == null ? "" : sound.get("SoundURL").getAsString(),
                "IsCommentsOn", p.commentsOn, "IsStarsOn", p.starsOn, "IsPinned", p.pinned, "IsExpiring", p.expiring,
                "IsFavorited", p.favoritedBy.contains(v.id), "IsStarred", p.starredBy.contains(v.id),
                "Favorites", p.favoritedBy.size(), "Stars", p.starredBy.size(), "Comments", comments,
                "Views", p.viewers.size(), "Crystals", p.crystals, "TagCount", p.mentions.size(), "FeatureTypeID", 0);
    }

    /** The visible posts that pass f, newest first (most favourited first when popular), one page. */
    private List<Object> posts(Req r, User v, Predicate<Post> f, boolean popular) {
        List<Post> l = new ArrayList<>();
        for (Post p : store.posts.values()) if (visible(p, v) && f.test(p)) l.add(0, p);
        if (popular) l.sort((a, b) -> b.favoritedBy.size() - a.favoritedBy.size());
        List<Object> out = new ArrayList<>();
        for (Post p : page(l, r.i("lastPostID"))) out.add(postJson(p, v));
        return out;
    }

    private Map<String, Object> userPosts(Req r, User v, User owner, Predicate<Post> f) {
        int count = 0;
        for (Post p : store.posts.values()) if (p.userId == owner.id && !p.deleted) count++;
        return m("UserID", owner.id, "DisplayName", owner.displayName, "ProfilePhoto", owner.profilePhoto,
                "MembershipTypeID", owner.membershipTypeID, "PostCount", count,
                "Followers", count(store.follows, 0, owner.id), "Following", count(store.follows, owner.id, 0),
                "Posts", posts(r, v, p -> p.userId == owner.id && f.test(p), false));
    }

    private JsonObject challenge(JsonElement seed) {
        JsonObject c = seed.getAsJsonObject().deepCopy();
        int n = 0;
        for (Post p : store.posts.values()) if (!p.deleted && p.challengeId == c.get("ChallengeID").getAsInt()) n++;
        c.addProperty("EntryCount", n);
        return c;
    }

    private Map<String, Object> commentJson(Comment c) {
        User u = store.users.get(c.userId);
        int replies = 0;
        for (Comment o : store.comments) if (o.parentId == c.id) replies++;
        return m("CommentID", c.id, "CommentParentID", c.parentId, "PostID", c.postId, "SenderUserID", c.userId,
                "CommentText", c.text, "CommentDate", c.date, "DisplayName", u.displayName, "ProfilePhoto", u.profilePhoto,
                "Replies", replies, "Favorites", 0, "CommentFormattedDate", c.date);
    }

    private Map<String, Object> jobJson(Job j, User v) {
        User s = store.users.get(j.sponsorId);
        return m("JobID", j.id, "UserID", s.id, "DisplayName", s.displayName, "ProfilePhoto", s.profilePhoto,
                "MembershipTypeID", s.membershipTypeID, "Title", j.title, "Description", j.description, "Budget", j.budget,
                "Location", j.location, "Thumbnail", j.thumbnail, "IsBidded", bid(v.id, j.id) != null,
                "IsFavorited", j.favoritedBy.contains(v.id));
    }

    private Map<String, Object> bidJson(Bid b) {
        User u = store.users.get(b.userId);
        return m("JobTrackingID", b.id, "JobID", b.jobId, "UserID", u.id, "DisplayName", u.displayName,
                "ProfilePhoto", u.profilePhoto, "BidAmount", b.amount, "BidDays", b.days, "BidProposal", b.proposal,
                "IsHired", b.hired);
    }

    private List<User> invited(User v) {
        List<User> l = new ArrayList<>();
        for (User u : store.users.values()) if (u.invitedBy == v.id) l.add(u);
        return l;
    }

    private Store.Passcode passcode(Req r) throws ApiError {
        for (Store.Passcode pc : store.passcodes)
            if (!pc.used && pc.guid.equals(r.s("PasscodeTrackingGUID")) && pc.code.equals(r.s("Passcode").trim())) return pc;
        throw fail("The passcode is not valid");
    }

    // ---------------------------------------------------------------- endpoints

    private void routes() {
        // accounts
        routes.put("user/register", r -> {
            String name = r.s("username").trim(), email = r.s("email").trim(), mobile = r.s("mobileNumber").trim();
            if (name.isEmpty() || r.s("password").isEmpty()) throw fail("A username and a password are required");
            for (User o : store.users.values()) {
                if (o.username.equalsIgnoreCase(name)) throw fail("This username is taken");
                if (!email.isEmpty() && email.equalsIgnoreCase(o.email)) throw fail("This email is already registered");
                if (!mobile.isEmpty() && mobile.equals(o.mobileNumber)) throw fail("This mobile number is already registered");
            }
            User u = store.newUser(name, r.s("password"));
            u.email = email;
            u.mobileNumber = mobile;
            u.countryCode = r.i("countryCode", -1);
            u.gender = r.i("gender", 0);
            u.pushNotificationID = r.s("pushNotificationID");
            u.emailCode = digits();
            u.mobileCode = digits();
            User inviter = byLogin(r.s("inviteCode").replace("@", "").trim());
            if (inviter != null) {
                u.invitedBy = inviter.id;
                inviter.inviteCrystals += amount(6);
                earn(inviter, amount(6), null);
            }
            return u.id;
        });
        routes.put("user/verify", r -> {
            User u = store.users.get(r.i("userID", 0));
            if (u == null || !u.password.equals(r.s("password"))) throw fail("Invalid username or password");
            String e = r.s("emailCode").trim(), mo = r.s("mobileNumberCode").trim();
            if (!e.isEmpty() && !e.equals(u.emailCode) || !mo.isEmpty() && !mo.equals(u.mobileCode))
                throw fail("The verification code is not valid");
            u.verified = true;
            return session(u);
        });
        routes.put("user/login", r -> {
            User u = byLogin(r.s("username").trim());
            if (u == null || !u.password.equals(r.s("password"))) throw fail("Invalid username or password");
            u.pushNotificationID = r.s("pushNotificationID");
            return session(u);
        });
        routes.put("user/resendcodes", r -> {
            User u = store.users.get(r.i("userID", 0));
            if (u == null || !u.password.equals(r.s("password"))) throw fail("Invalid username or password");
            u.emailCode = digits();
            u.mobileCode = digits();
            return true;
        });
        routes.put("user/changepassword", r -> {
            User u = auth(r);
            if (!u.password.equals(r.s("CurrentPassword"))) throw fail("The current password is wrong");
            if (r.s("NewPassword").isEmpty()) throw fail("The new password is empty");
            u.password = r.s("NewPassword");
            return session(u);
        });
        routes.put("user/sendpasswordchangepasscode", r -> {
            User u = byLogin(r.s("Email").trim());
            if (u == null) throw fail("No account has this email");
            Store.Passcode pc = new Store.Passcode();
            pc.guid = UUID.randomUUID().toString();
            pc.code = digits();
            pc.userId = u.id;
            store.passcodes.add(pc);
            return pc.guid;
        });
        routes.put("user/validatepasswordchangepasscode", r -> passcode(r) != null);
        routes.put("user/updatepassword", r -> {
            Store.Passcode pc = passcode(r);
            if (r.s("Password").isEmpty()) throw fail("The new password is empty");
            User u = store.users.get(pc.userId);
            u.password = r.s("Password");
            pc.used = true;
            return session(u);
        });
        routes.put("user/updatecountrycode", r -> {
            User u = auth(r);
            u.countryCode = r.i("countryCode", -1);
            return u.countryCode;
        });
        routes.put("user/updateisnotificationsenabled", r -> {
            User u = auth(r);
            u.notificationsEnabled = r.b("isNotificationsEnabled");
            return u.notificationsEnabled ? 1 : 0;
        });
        routes.put("user/updatelastseentime", r -> {
            auth(r).lastSeenTime = r.s("lastSeenTime");
            return null;
        });
        routes.put("user/updatequickbloxuserid", r -> {
            User u = auth(r);
            if (u.quickBloxUserID == 0) u.quickBloxUserID = ChatServer.get().createUser(String.valueOf(u.id), u.displayName);
            return u.quickBloxUserID;
        });

        // profiles and people
        routes.put("user/updateuserprofile", r -> {
            User u = auth(r);
            u.displayName = r.s("displayName").trim().isEmpty() ? u.displayName : r.s("displayName").trim();
            u.location = r.s("location");
            u.status = r.s("status");
            u.link = r.s("link");
            if (r.files.containsKey("profilephoto")) u.profilePhoto = save(r.files.get("profilephoto"), "u" + u.id + "_");
            return profile(u, u);
        });
        routes.put("user/getuserprofile", r -> {
            User v = auth(r);
            return profile(user(r.i("UserProfileID")), v);
        });
        routes.put("user/getuserprofilebyusername", r -> {
            User v = auth(r);
            for (User u : store.users.values()) if (u.username.equalsIgnoreCase(r.s("Username").trim())) return profile(u, v);
            throw fail("User not found");
        });
        routes.put("user/getuserfollowing", r -> follows(r, false));
        routes.put("user/getuserfollowers", r -> follows(r, true));
        routes.put("user/getuserblocks", r -> {
            User v = auth(r);
            List<Follow> l = new ArrayList<>();
            for (Follow b : store.blocks) if (b.followerId == v.id) l.add(b);
            List<Object> out = new ArrayList<>();
            for (Follow b : after(l, b -> b.followeeId, r.i("lastUserID"))) out.add(userJson(store.users.get(b.followeeId), v, b.id));
            return m("Users", out);
        });
        routes.put("user/getexploreusers", r -> {
            User v = auth(r);
            List<User> l = new ArrayList<>();
            for (User u : store.users.values())
                if (u.id != v.id && matches(u, r.s("searchTerm")) && find(store.blocks, u.id, v.id) == null) l.add(u);
            List<Object> out = new ArrayList<>();
            for (User u : after(l, u -> u.id, r.i("LastUserID"))) out.add(userJson(u, v, u.id));
            return m("Users", out);
        });
        routes.put("user/searchhashtags", r -> {
            User v = auth(r);
            String term = r.s("searchTerm").replace("#", "").trim().toLowerCase(Locale.ROOT);
            List<Object> out = new ArrayList<>();
            for (Map.Entry<String, Integer> e : store.hashtags.entrySet()) {
                if (!e.getKey().contains(term)) continue;
                Post latest = null;
                int n = 0;
                for (Post p : store.posts.values()) if (visible(p, v) && p.hashtags.contains(e.getKey())) {
                    n++;
                    latest = p;
                }
                out.add(m("HashtagID", e.getValue(), "Hashtag", e.getKey(), "IsActive", n > 0,
                        "HashtagImage", latest == null ? "" : preview(latest), "PostCount", n));
            }
            return m("Hashtags", out);
        });
        routes.put("user/getnotifications", r -> {
            User v = auth(r);
            List<Store.Notification> l = new ArrayList<>();
            for (Store.Notification n : store.notifications)
                if (n.receiverId == v.id && n.sectionId == r.i("NotificationSectionTypeID", 0)) l.add(0, n);
            List<Object> out = new ArrayList<>();
            for (Store.Notification n : page(l, r.i("lastNotificationID"))) {
                User s = store.users.get(n.senderId);
                out.add(m("NotificationID", n.id, "NotificationActionText", n.actionText, "NotificationDetailText", n.detailText,
                        "NotificationDate", n.date, "DisplayName", s.displayName, "ProfilePhoto", s.profilePhoto,
                        "PostPreviewImage", n.previewImage, "NotificationTypeID", n.typeId, "ReceiverUserID", n.receiverId,
                        "SenderUserID", n.senderId, "NotificationUponParentID", n.parentId, "NotificationUponChildID", n.childId));
            }
            return out;
        });
        routes.put("user/getcontacts", r -> {
            User v = auth(r);
            List<Object> out = new ArrayList<>();
            for (Contact c : store.contacts) {
                if (!c.accepted && c.toId != v.id || c.fromId != v.id && c.toId != v.id) continue;
                User o = store.users.get(c.fromId == v.id ? c.toId : c.fromId);
                out.add(m("ChannelID", c.accepted ? c.id : 0, "ContactTypeID", c.accepted ? 2 : 1, "DisplayName", o.displayName,
                        "Location", o.location, "MembershipTypeID", o.membershipTypeID, "ProfilePhoto", o.profilePhoto,
                        "UserID", o.id, "QuickBloxUserID", o.quickBloxUserID));
            }
            return out;
        });
        routes.put("user/acceptcontactrequest", r -> {
            User v = auth(r);
            Contact c = contact(r.i("UserContactID", 0), v.id);
            if (c == null || c.accepted || c.toId != v.id) throw fail("There is no contact request from this user");
            c.accepted = true;
            return c.id;
        });
        routes.put("chat/getdirectchannels", r -> {
            User v = auth(r);
            List<Contact> l = new ArrayList<>();
            for (Contact c : store.contacts) if (c.accepted && (c.fromId == v.id || c.toId == v.id)) l.add(c);
            List<Object> out = new ArrayList<>();
            for (Contact c : page(l, r.i("LastChannelID"))) {
                User o = store.users.get(c.fromId == v.id ? c.toId : c.fromId);
                out.add(m("ChannelID", c.id, "DisplayName", o.displayName, "LastSeenTime", o.lastSeenTime, "MessageTypeID", 0,
                        "ProfilePhoto", o.profilePhoto, "UserID", o.id, "UnreadMessageCount", 0, "MessageStartDate", c.date));
            }
            return out;
        });

        // wallet
        routes.put("user/getleaderboard", r -> {
            auth(r);
            List<User> l = new ArrayList<>(store.users.values());
            l.sort((a, b) -> Double.compare(b.points, a.points));
            List<Object> out = new ArrayList<>();
            for (User u : page(l, r.i("UserCount")))
                out.add(m("UserID", u.id, "ProfilePhoto", u.profilePhoto, "DisplayName", u.displayName, "Points", u.points,
                        "Level", level(u), "Location", u.location));
            return out;
        });
        routes.put("user/getcrystals", r -> {
            User v = auth(r);
            double cv = wallet("CrystalValue");
            return m("ThisMonthsCrystals", v.crystals, "TotalCrystals", v.totalCrystals, "Balance", money(v.crystals * cv),
                    "Level", level(v), "Gold", v.gold, "InviteEarnings", money(v.inviteCrystals * cv),
                    "MinimumWithdrawAmount", wallet("MinimumWithdrawAmount"), "MinimumWithdrawPoint", (int) wallet("MinimumWithdrawPoint"),
                    "CrystalEarnings", money(v.crystals * cv), "GoldEarnings", money(v.gold * wallet("GoldValue")), "InviteCrystals", v.inviteCrystals);
        });
        routes.put("user/getpoints", r -> {
            User v = auth(r);
            List<Object> users = new ArrayList<>();
            for (User u : page(invited(v), r.i("lastInviteTrackingID")))
                users.add(m("UserID", u.id, "Username", u.username, "ProfilePhoto", u.profilePhoto, "InvitePoints", amount(6)));
            return m("Points", v.points, "UploadAmount", amount(1), "Earnings", money(v.points / wallet("DivideAmount") * wallet("MultiplyAmount")),
                    "ViewAmount", amount(5), "FollowAmount", amount(4), "InviteAmount", amount(6),
                    "MinimumWithdrawlAmount", wallet("MinimumWithdrawlAmount"), "DivideAmount", wallet("DivideAmount"),
                    "MultiplyAmount", wallet("MultiplyAmount"), "LikeAmount", amount(2), "CommentAmount", amount(3),
                    "Users", users, "EarningTypes", store.earningTypes);
        });
        routes.put("user/getexperiencepoints", r -> {
            User v = auth(r);
            int per = (int) wallet("ExperiencePerLevel");
            return m("Level", level(v), "ExperiencePoints", v.experience, "ExperiencePointsToNextLevel", per - v.experience % per,
                    "EarningTypes", store.earningTypes);
        });
        routes.put("user/getinvites", r -> {
            User v = auth(r);
            double cv = wallet("CrystalValue"), min = wallet("InviteMinimumWithdrawlAmount"), earnings = money(v.inviteCrystals * cv);
            List<User> all = invited(v);
            List<Object> users = new ArrayList<>();
            for (User u : page(all, r.i("lastInviteTrackingID")))
                users.add(m("UserID", u.id, "Username", u.username, "ProfilePhoto", u.profilePhoto,
                        "EarnedBalance", money(amount(6) * cv), "UserMinimumWithdrawlAmount", min));
            return m("InviteCount", all.size(), "InviteEarnings", earnings, "InviteMinimumWithdrawlAmount", min,
                    "AmountRemainingBeforeWithdrawl", money(Math.max(0, min - earnings)), "Users", users);
        });
        routes.put("store/getrewards", r -> {
            auth(r);
            return store.rewards;
        });
        routes.put("user/posttransaction", r -> {
            User v = auth(r);
            if (!store.paidReceipts.contains(r.s("receipt"))) throw fail("The purchase could not be verified");
            Store.Purchase p = new Store.Purchase();
            p.userId = v.id;
            p.itemId = r.i("itemId", 0);
            p.receipt = r.s("receipt");
            store.purchases.add(p);
            v.membershipTypeID = 2;
            return v.membershipTypeID;
        });

        // posts
        routes.put("post/createpost", r -> {
            User v = auth(r);
            Post p = new Post();
            p.id = store.next("post");
            p.userId = v.id;
            p.typeId = r.i("PostTypeID", 7);
            List<String> types = words(r.s("PostTypeIDs"));
            for (int k = 0; r.files.containsKey(String.valueOf(k)); k++) {
                Store.Item i = new Store.Item();
                i.id = store.next("item");
                i.typeId = k < types.size() && "6".equals(types.get(k)) ? 2 : 1; // sent 4 image, 6 video; read 1 image, 2 video
                i.url = save(r.files.get(String.valueOf(k)), "p" + p.id + "_");
                p.items.add(i);
            }
            if (p.items.isEmpty()) throw fail("A post needs a photo or a video");
            p.challengeId = r.i("ChallengeID", 0);
            p.soundId = Math.max(0, r.i("SoundID", 0));
            p.soundName = r.s("SoundFileName");
            p.text = r.s("PostText");
            p.description = r.s("PostDescription");
            p.location = r.s("PostLocation");
            p.link = r.s("PostLink");
            p.date = now();
            p.commentsOn = r.b("IsCommentsOn");
            p.starsOn = r.b("IsStarsOn");
            p.pinned = r.b("IsPinned");
            p.expiring = r.b("IsExpiring");
            p.uploadTypeId = r.i("UploadTypeID", 0);
            for (String t : words(r.s("Hashtags"))) tag(p, t);
            Matcher m = Pattern.compile("#(\\w+)").matcher(p.text + " " + p.description);
            while (m.find()) tag(p, m.group(1));
            for (String id : words(r.s("Mentions"))) if (id.matches("\\d+") && store.users.containsKey(Integer.parseInt(id))) p.mentions.add(Integer.parseInt(id));
            store.posts.put(p.id, p);
            earn(v, amount(1), p);
            return String.valueOf(p.id);
        });
        routes.put("post/getpostsbychannelid", r -> {
            User v = auth(r);
            int channel = r.i("channelID", 0);
            return m("Posts", posts(r, v, p -> channel != 3 || find(store.follows, v.id, p.userId) != null, false));
        });
        routes.put("post/getchannels", r -> {
            auth(r);
            return m("Channels", page(list(store.channels), r.i("lastChannelID")));
        });
        routes.put("post/getsinglepost", r -> {
            User v = auth(r);
            return m("Posts", java.util.Collections.singletonList(postJson(post(r.i("postID"), v), v)));
        });
        routes.put("post/getmyposts", r -> {
            User v = auth(r);
            boolean starred = r.b("isFavorited");
            return m("Posts", posts(r, v, p -> (starred ? p.starredBy.contains(v.id) : p.userId == v.id) && matches(p, r.s("searchTerm")), false));
        });
        routes.put("post/getuserposts", r -> {
            User v = auth(r);
            boolean featured = r.b("isFeatured");
            return userPosts(r, v, user(r.i("userPostID")), p -> !featured || p.pinned);
        });
        routes.put("post/getpostsbyuserid", r -> {
            User v = auth(r);
            return userPosts(r, v, user(r.i("senderUserID")), p -> true);
        });
        routes.put("post/getpopularposts", r -> {
            User v = auth(r);
            return m("Posts", posts(r, v, p -> matches(p, r.s("searchTerm")), true));
        });
        routes.put("post/getexploreposts", r -> {
            User v = auth(r);
            int challenge = r.i("challengeID", 0);
            return m("Posts", posts(r, v, p -> matches(p, r.s("searchTerm")) && (challenge <= 0 || p.challengeId == challenge), false));
        });
        routes.put("post/getpostsbyhashtag", r -> {
            User v = auth(r);
            String tag = r.s("hashtag").replace("#", "").trim().toLowerCase(Locale.ROOT);
            for (Map.Entry<String, Integer> e : store.hashtags.entrySet())
                if (tag.isEmpty() && e.getValue() == r.i("hashtagID", 0)) tag = e.getKey();
            String t = tag;
            return m("Posts", posts(r, v, p -> p.hashtags.contains(t), false));
        });
        routes.put("post/getpostsbysoundid", r -> {
            User v = auth(r);
            int sound = r.i("soundID", 0);
            return m("Posts", posts(r, v, p -> p.soundId == sound, false));
        });
        routes.put("post/getusersbyunreadposts", r -> {
            User v = auth(r);
            List<Object> l = new ArrayList<>();
            for (Follow f : store.follows) {
                if (f.followerId != v.id) continue;
                Post latest = null;
                for (Post p : store.posts.values())
                    if (p.userId == f.followeeId && visible(p, v) && !p.viewers.contains(v.id)) latest = p;
                User u = store.users.get(f.followeeId);
                if (latest != null)
                    l.add(m("UserID", u.id, "Username", u.username, "DisplayName", u.displayName, "ProfilePhoto", u.profilePhoto,
                            "PostPreviewImage", preview(latest), "IsVerified", u.isVerified, "IsVip", vip(u)));
            }
            return m("Users", page(l, r.i("lastPostID")));
        });

        // challenges, banners, games, sounds
        routes.put("post/getchallenges", r -> {
            auth(r);
            List<Object> out = new ArrayList<>();
            for (JsonElement c : page(list(store.challenges), r.i("lastChallengeID"))) out.add(challenge(c));
            return m("Challenges", out);
        });
        routes.put("post/getchallenge", r -> {
            auth(r);
            JsonObject c = Store.find(store.challenges, "ChallengeID", r.i("ChallengeID", 0));
            if (c == null) throw fail("Challenge not found");
            return m("Challenges", java.util.Collections.singletonList(challenge(c)));
        });
        routes.put("post/getpostsbychallengeid", r -> {
            User v = auth(r);
            int challenge = r.i("challengeID", 0);
            return m("Posts", posts(r, v, p -> p.challengeId == challenge, false));
        });
        routes.put("post/getsearchbanners", r -> {
            auth(r);
            List<JsonElement> l = new ArrayList<>();
            for (JsonElement b : store.banners)
                if (b.getAsJsonObject().get("BannerLocationTypeID").getAsInt() == r.i("bannerLocationTypeID", 0)) l.add(b);
            return m("Banners", l);
        });
        routes.put("post/getgames", r -> {
            auth(r);
            return m("Games", after(list(store.games), g -> g.getAsJsonObject().get("GameID").getAsInt(), r.i("lastGameID")));
        });
        routes.put("post/getgamepostsbygameid", r -> {
            User v = auth(r);
            JsonObject g = Store.find(store.games, "GameID", r.i("gameID", 0));
            if (g == null) throw fail("Game not found");
            String tag = g.get("Hashtag").getAsString();
            return m("Posts", posts(r, v, p -> p.hashtags.contains(tag), false));
        });
        routes.put("post/getsounds", r -> {
            auth(r);
            return page(list(store.sounds), r.i("lastSoundID"));
        });

        // comments, likers, viewers, tags, owner toggles
        routes.put("post/getcomments", r -> {
            User v = auth(r);
            Post p = post(r.i("postID"), v);
            int parent = Math.max(0, r.i("commentParentID", 0));
            List<Object> out = new ArrayList<>();
            for (Comment c : store.comments) if (c.postId == p.id && c.parentId == parent) out.add(commentJson(c));
            return out;
        });
        routes.put("post/createcomment", r -> {
            User v = auth(r);
            Post p = post(r.i("postID"), v);
            if (!p.commentsOn) throw fail("Comments are turned off for this post");
            if (r.s("commentText").trim().isEmpty()) throw fail("The comment is empty");
            Comment c = new Comment();
            c.id = store.next("comment");
            c.postId = p.id;
            c.parentId = Math.max(0, r.i("commentParentID", 0));
            c.userId = v.id;
            c.text = r.s("commentText").trim();
            c.date = now();
            store.comments.add(c);
            if (p.userId != v.id) {
                notify(1, 1, p.userId, v.id, p.id, c.id, "commented on your post", c.text, preview(p));
                earn(store.users.get(p.userId), amount(3), p);
            }
            return c.id;
        });
        routes.put("post/getpostfavorites", r -> {
            User v = auth(r);
            return users(post(r.i("postID"), v).favoritedBy, v, r);
        });
        routes.put("post/getpostviews", r -> {
            User v = auth(r);
            return users(post(r.i("postID"), v).viewers, v, r);
        });
        routes.put("post/getposttags", r -> {
            User v = auth(r);
            return users(post(r.i("postID"), v).mentions, v, r);
        });
        routes.put("post/updatepoststarsstatus", r -> {
            own(r).starsOn = r.b("isStarsOn");
            return "Success";
        });
        routes.put("post/updatepostpinnedstatus", r -> {
            own(r).pinned = r.b("isPinned");
            return "Success";
        });
        routes.put("post/updatepostcommentsstatus", r -> {
            own(r).commentsOn = r.b("isCommentsOn");
            return "Success";
        });

        // jobs and bids
        routes.put("post/getjobs", r -> {
            User v = auth(r);
            boolean bidded = r.b("isBidded");
            List<Job> l = new ArrayList<>();
            for (Job j : store.jobs.values()) if (!bidded || bid(v.id, j.id) != null) l.add(j);
            List<Object> out = new ArrayList<>();
            for (Job j : page(l, r.i("JobCount"))) out.add(jobJson(j, v));
            return m("Jobs", out);
        });
        routes.put("post/getjobbid", r -> {
            User v = auth(r);
            Bid b = bid(v.id, r.i("jobID", 0));
            return m("JobBids", b == null ? new ArrayList<>() : java.util.Collections.singletonList(bidJson(b)));
        });
        routes.put("post/getjobbidsbyjobid", r -> {
            auth(r);
            Job j = job(r.i("jobID", 0));
            List<Bid> l = new ArrayList<>();
            for (Bid b : store.bids.values()) if (b.jobId == j.id) l.add(b);
            List<Object> out = new ArrayList<>();
            for (Bid b : page(l, r.i("JobBidCount"))) out.add(bidJson(b));
            return m("JobBids", out);
        });
        routes.put("post/createjobbid", r -> {
            User v = auth(r);
            Job j = job(r.i("jobID", 0));
            Bid b = bid(v.id, j.id);
            if (b == null) {
                JsonObject applies = store.data.getAsJsonObject("jobAppliesByMembership");
                String key = String.valueOf(v.membershipTypeID);
                int used = 0;
                for (Bid o : store.bids.values()) if (o.userId == v.id) used++;
                if (used >= (applies.has(key) ? applies.get(key).getAsInt() : 0))
                    throw new ApiError(6023, "You have no applies remaining");
                b = new Bid();
                b.id = store.next("bid");
                b.jobId = j.id;
                b.userId = v.id;
                store.bids.put(b.id, b);
            }
            b.amount = r.i("bidAmount", 0);
            b.days = r.i("bidDays", 0);
            b.proposal = r.s("bidProposal");
            return true;
        });

        routes.put("action/postaction", this::action);
    }

    private List<Object> follows(Req r, boolean followers) throws ApiError {
        User v = auth(r);
        int of = r.i(followers ? "userFollowerID" : "userFollowingID", v.id);
        List<Follow> l = new ArrayList<>();
        for (Follow f : store.follows)
            if ((followers ? f.followeeId : f.followerId) == of
                    && matches(store.users.get(followers ? f.followerId : f.followeeId), r.s("searchTerm"))) l.add(f);
        List<Object> out = new ArrayList<>();
        for (Follow f : after(l, f -> f.id, r.i("lastUserID")))
            out.add(userJson(store.users.get(followers ? f.followerId : f.followeeId), v, f.id));
        return out;
    }

    /** The caller's own post named by PostID. */
    private Post own(Req r) throws ApiError {
        User v = auth(r);
        if (r.i("PostID") == null) throw fail("PostID is required");
        Post p = post(r.i("PostID"), v);
        if (p.userId != v.id) throw fail("Only the post's owner can change it");
        return p;
    }

    private Object action(Req r) throws ApiError {
        User v = auth(r);
        int type = r.i("ActionTypeID", 0), upon = r.i("ActionUponID", 0);
        Store.Action a = new Store.Action();
        a.typeId = type;
        a.byUserId = v.id;
        a.uponId = upon;
        store.actions.add(a);
        switch (type) {
            case 3: { // follow
                User o = user(upon);
                if (o.id != v.id && find(store.follows, v.id, o.id) == null) {
                    store.follows.add(link(v.id, o.id));
                    notify(3, 3, o.id, v.id, v.id, 0, "started following you", "", "");
                    earn(o, amount(4), null);
                }
                break;
            }
            case 4:
                store.follows.remove(find(store.follows, v.id, upon));
                break;
            case 96:
                if (find(store.blocks, v.id, upon) == null) store.blocks.add(link(v.id, user(upon).id));
                break;
            case 97:
                store.blocks.remove(find(store.blocks, v.id, upon));
                break;
            case 67: { // contact request
                User o = user(upon);
                if (o.id == v.id || contact(v.id, o.id) != null) throw fail("A contact request already exists");
                Contact c = new Contact();
                c.id = store.next("contact");
                c.fromId = v.id;
                c.toId = o.id;
                c.date = now();
                store.contacts.add(c);
                notify(3, 5, o.id, v.id, v.id, 0, "sent you a contact request", "", "");
                break;
            }
            case 69: { // decline a request
                Contact c = contact(upon, v.id);
                if (c != null && !c.accepted && c.toId == v.id) store.contacts.remove(c);
                break;
            }
            case 19: { // favourite
                Post p = post(upon, v);
                if (p.favoritedBy.add(v.id) && p.userId != v.id) {
                    notify(2, 2, p.userId, v.id, p.id, 0, "liked your post", "", preview(p));
                    earn(store.users.get(p.userId), amount(2), p);
                }
                break;
            }
            case 23:
                post(upon, v).favoritedBy.remove(v.id);
                break;
            case 103: {
                Post p = post(upon, v);
                if (!p.starsOn) throw fail("Stars are turned off for this post");
                p.starredBy.add(v.id);
                break;
            }
            case 104:
                post(upon, v).starredBy.remove(v.id);
                break;
            case 39:
                post(upon, v).reportedBy.add(v.id);
                break;
            case 13: {
                Post p = post(upon, v);
                if (p.userId != v.id) throw fail("You can only delete your own posts");
                p.deleted = true;
                break;
            }
            case 22: // hides another's post from the caller
                post(upon, v).hiddenFor.add(v.id);
                break;
            case 20:
            case 88: { // post viewed (ACTION_READ_MESSAGE, ACTION_READ_MESSAGE_LOOP)
                Post p = post(upon, v);
                if (p.viewers.add(v.id) && p.userId != v.id) earn(store.users.get(p.userId), amount(5), p);
                break;
            }
            case 109:
                post(upon, v).discoveredBy.add(v.id);
                break;
            case 71: // a chat channel read; 105 a banner tap: both kept in store.actions
            case 105:
                break;
            case 107: { // redeem this month's crystals
                if (v.crystals < (int) wallet("MinimumWithdrawPoint")) throw fail("You don't have enough crystals to redeem");
                Store.Redeem d = new Store.Redeem();
                d.userId = v.id;
                d.crystals = v.crystals;
                d.date = now();
                store.redeems.add(d);
                v.crystals = 0;
                break;
            }
            case 108:
                v.authKey = null;
                break;
            case 113: { // hire upon the bid's JobTrackingID
                Bid b = store.bids.get(upon);
                if (b == null || job(b.jobId).sponsorId != v.id) throw fail("Only the job's owner can hire for it");
                b.hired = true;
                break;
            }
            case 111:
                job(upon).favoritedBy.add(v.id);
                break;
            case 112:
                job(upon).favoritedBy.remove(v.id);
                break;
            default:
                throw fail("Unknown action " + type);
        }
        return "Success";
    }
}
