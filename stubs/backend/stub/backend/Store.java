/*
 * State of the app's REST backend stand-in (see BackendServer), held in memory as plain public
 * fields that a test may read. Each reset builds a fresh Store from backend-data.json: the seeded
 * channels, challenges, banners, games, sounds, rewards, wallet figures, sponsors and their jobs.
 */
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.googlecode.mp4parser.MemoryDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public final class Store {

    public static final class User {
        public int id, countryCode = -1, gender, membershipTypeID, deviceId, invitedBy;
        public String username, password, email = "", mobileNumber = "", displayName,
                profilePhoto = "", status = "", location = "", link = "", lastSeenTime = "",
                pushNotificationID = "", emailCode = "", mobileCode = "";
        /** The current session key; null once logged out. A new login supersedes the old key. */
        public String authKey;
        public long quickBloxUserID;
        public boolean verified, isVerified, notificationsEnabled = true;
        public double points;
        public int crystals, totalCrystals, gold, inviteCrystals, experience;
    }

    public static final class Item {
        public int id, typeId;
        public String url;
    }

    public static final class Post {
        public int id, userId, typeId, challengeId, soundId, uploadTypeId, crystals;
        public String text = "", description = "", location = "", link = "", date, soundName = "";
        public final List<Item> items = new ArrayList<>();
        public final List<String> hashtags = new ArrayList<>();
        public final List<Integer> mentions = new ArrayList<>();
        public boolean commentsOn = true, starsOn = true, pinned, expiring, deleted;
        public final Set<Integer> favoritedBy = new LinkedHashSet<>(), starredBy = new LinkedHashSet<>(),
                viewers = new LinkedHashSet<>(), discoveredBy = new LinkedHashSet<>(),
                reportedBy = new LinkedHashSet<>(), hiddenFor = new LinkedHashSet<>();
    }

    /** A follow (follower follows followee) or a block (follower blocks followee). */
    public static final class Follow {
        public int id, followerId, followeeId;
    }

    public static final class Comment {
        public int id, postId, parentId, userId;
        public String text, date;
    }

    /** sectionId: 1 comments, 2 posts, 3 people. typeId: 1 comment, 2 like, 3 follow, 5 contact request. */
    public static final class Notification {
        public int id, sectionId, typeId, receiverId, senderId, parentId, childId;
        public String actionText, detailText, previewImage, date;
    }

    /** A contact request from fromId to toId; accepted makes it a connection (its id is the chat channel id). */
    public static final class Contact {
        public int id, fromId, toId;
        public boolean accepted;
        public String date;
    }

    public static final class Job {
        public int id, sponsorId, budget;
        public String title, description, location, thumbnail;
        public final Set<Integer> favoritedBy = new LinkedHashSet<>();
    }

    /** id is the bid's JobTrackingID. */
    public static final class Bid {
        public int id, jobId, userId, amount, days;
        public String proposal;
        public boolean hired;
    }

    public static final class Redeem {
        public int userId, crystals;
        public String date;
    }

    public static final class Purchase {
        public int userId, itemId;
        public String receipt;
    }

    public static final class Passcode {
        public String guid, code;
        public int userId;
        public boolean used;
    }

    /** Every PostAction received, in order. */
    public static final class Action {
        public int typeId, byUserId, uponId;
    }

    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final Map<Integer, Post> posts = new LinkedHashMap<>();
    public final List<Follow> follows = new ArrayList<>(), blocks = new ArrayList<>();
    public final List<Comment> comments = new ArrayList<>();
    public final List<Notification> notifications = new ArrayList<>();
    public final List<Contact> contacts = new ArrayList<>();
    public final Map<Integer, Job> jobs = new LinkedHashMap<>();
    public final Map<Integer, Bid> bids = new LinkedHashMap<>();
    public final List<Redeem> redeems = new ArrayList<>();
    public final List<Purchase> purchases = new ArrayList<>();
    public final List<Passcode> passcodes = new ArrayList<>();
    public final List<Action> actions = new ArrayList<>();
    public final Map<String, Integer> hashtags = new LinkedHashMap<>();
    /** Requests from an app version older than this are refused with 6002 (update required); 0 refuses none. */
    public int minAppVersionID;
    /** Billing receipts that count as paid. Only test code adds to it; the app's billing stand-in never pays. */
    public final Set<String> paidReceipts = new HashSet<>();

    /** The data file as read, with "media:" names replaced by URLs of this server. */
    public final JsonObject data;
    public final JsonArray channels, challenges, banners, games, sounds, rewards, earningTypes;
    public final JsonObject wallet;
    private final Map<String, Integer> seq = new HashMap<>();

    Store(File dataFile, File mediaDir, String mediaUrl) throws IOException {
        try (Reader in = new InputStreamReader(new java.io.FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(in).getAsJsonObject();
        }
        seedMedia(data, mediaDir, mediaUrl);
        channels = data.getAsJsonArray("channels");
        challenges = data.getAsJsonArray("challenges");
        banners = data.getAsJsonArray("banners");
        games = data.getAsJsonArray("games");
        sounds = data.getAsJsonArray("sounds");
        rewards = data.getAsJsonArray("rewards");
        earningTypes = data.getAsJsonArray("earningTypes");
        wallet = data.getAsJsonObject("wallet");
        for (JsonElement e : data.getAsJsonArray("sponsors")) {
            JsonObject s = e.getAsJsonObject();
            User u = newUser(s.get("Username").getAsString(), s.get("Password").getAsString());
            u.email = s.get("Email").getAsString();
            u.displayName = s.get("DisplayName").getAsString();
            u.location = s.get("Location").getAsString();
            u.profilePhoto = s.get("ProfilePhoto").getAsString();
            u.membershipTypeID = s.get("MembershipTypeID").getAsInt();
            u.isVerified = u.verified = true;
            for (JsonElement je : s.getAsJsonArray("Jobs")) {
                JsonObject j = je.getAsJsonObject();
                Job job = new Job();
                job.id = next("job");
                job.sponsorId = u.id;
                job.title = j.get("Title").getAsString();
                job.description = j.get("Description").getAsString();
                job.budget = j.get("Budget").getAsInt();
                job.location = j.get("Location").getAsString();
                job.thumbnail = j.get("Thumbnail").getAsString();
                jobs.put(job.id, job);
            }
        }
    }

    int next(String kind) {
        Integer n = seq.get(kind);
        seq.put(kind, n == null ? 1 : n + 1);
        return n == null ? 1 : n + 1;
    }

    User newUser(String username, String password) {
        User u = new User();
        u.id = next("user");
        u.username = username;
        u.displayName = username;
        u.password = password;
        u.membershipTypeID = data.get("defaultMembershipTypeID").getAsInt();
        users.put(u.id, u);
        return u;
    }

    /** The seed entry of list whose key equals id, or null. */
    static JsonObject find(JsonArray list, String key, int id) {
        for (JsonElement e : list) if (e.getAsJsonObject().get(key).getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    /** Replaces every "media:name" string by the URL of a small file generated under mediaDir. */
    private static void seedMedia(JsonElement e, File dir, String url) throws IOException {
        if (e.isJsonArray()) {
            for (JsonElement c : e.getAsJsonArray()) seedMedia(c, dir, url);
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                JsonElement v = en.getValue();
                if (v.isJsonPrimitive() && v.getAsString().startsWith("media:")) {
                    String name = v.getAsString().substring(6);
                    File f = new File(dir, name);
                    if (name.endsWith(".m4a")) writeSilence(f); else writeImage(f, name);
                    en.setValue(new JsonPrimitive(url + name));
                } else seedMedia(v, dir, url);
            }
        }
    }

    private static void writeImage(File f, String name) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color c = new Color(name.hashCode() & 0xFFFFFF);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, c.getRGB());
        ImageIO.write(img, "png", f);
    }

    /** About five seconds of silent mono AAC at 8 kHz in an M4A file: 40 ADTS frames, each a header and an empty frame. */
    private static void writeSilence(File f) throws IOException {
        byte[] frame = {(byte) 0xFF, (byte) 0xF1, 0x6C, 0x40, 0x01, 0x7F, (byte) 0xFC, 0x01, 0x40, 0x20, 0x07};
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(40 * frame.length);
        while (b.hasRemaining()) b.put(frame);
        Movie movie = new Movie();
        movie.addTrack(new AACTrackImpl(new MemoryDataSourceImpl(b.array())));
        try (FileOutputStream out = new FileOutputStream(f)) {
            new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
        }
    }

    static void clear(File dir) throws IOException {
        File[] files = dir.listFiles();
        if (files != null) for (File f : files) Files.delete(f.toPath());
    }
}
