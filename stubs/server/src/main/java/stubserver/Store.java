package stubserver;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** In-memory state of the stand-in server: the seed (tenants, users, ...) plus everything created at run time. */
final class Store {
    static final class App { String latestVersion, downloadUrl; }
    static final class Menu { String code, description; }
    static final class Group { int seq, parentSeq; String name; }
    static final class User {
        int seq, groupSeq; String id, password, name, jobGrade, type, joinStatus, mobile, languageCode;
        String profileImagePath = "";
    }
    static final class Category { int seq, depth, parentSeq; String name; }
    static final class EvalItem { String itemName; int distribution; }
    static final class Evaluation { int seq; List<EvalItem> items; }
    static final class Notice { int seq, userSeq; String type, title, contents; long registDate; }
    static final class Popup { int seq; String type, title, startDate, endDate, image; long registDate; transient String imageFilePath; }

    /** A stored video file; the my-video that shows it has the same seq. */
    static final class Video {
        int seq, ownerSeq; String title, fileName, thumbnailUrl = "", videoUrl = "";
        long totalFileSize, playTime, creationDate; boolean complete, deleted;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        long uploaded() { return complete ? totalFileSize : data == null ? 0 : data.size(); }
    }
    /** A received item of a sent message. */
    static final class Receipt { int seq, userSeq; long receiveDate, confirmDate; }
    static final class Message { int seq, senderSeq, videoSeq; String title, contents; long sendDate; List<Receipt> receipts = new ArrayList<>(); }
    static final class Submit {
        int seq, senderSeq, evaluatorSeq, videoSeq, categorySeq, childCategorySeq, evaluationSeq;
        String title, contents; long sendDate, confirmDate; int[] scores;
    }
    static final class Campaign {
        int seq, ownerSeq, videoSeq, hitCount; String title, contents, key; long registDate, expiryDate;
        /** Public link; GET of it counts a hit (see Api.campaignHit). */
        String url() { return "/c/" + key; }
    }
    static final class Comment { int seq, userSeq, useSeq; String useType, contents; long registDate; }
    static final class Inquiry { int seq, userSeq; String title, contents, imageFilePath = "", imageFileName = ""; long registDate; }
    static final class Notification { int seq, userSeq, linkSeq; String message, readState = "UNREAD", customData; long sendDate; }
    static final class Session { String token, tenant; int userSeq; }
    static final class FileData { final byte[] data; final String type; FileData(byte[] d, String t) { data = d; type = t; } }

    static final class Tenant {
        String code, name, fullName, logo; int maxMemorySizeGB;
        List<Menu> menus; List<Group> groups; List<User> users; List<Category> categories;
        Evaluation evaluation; List<Notice> notices; List<Popup> popups;
        transient String logoPath;
        transient List<Video> videos = new ArrayList<>();
        transient List<Message> messages = new ArrayList<>();
        transient List<Submit> submits = new ArrayList<>();
        transient List<Campaign> campaigns = new ArrayList<>();
        transient List<Comment> comments = new ArrayList<>();
        transient List<Inquiry> inquiries = new ArrayList<>();
        transient List<Notification> notifications = new ArrayList<>();

        User user(int seq) { return find(users, u -> u.seq == seq); }
        User userById(String id) { return find(users, u -> u.id.equalsIgnoreCase(id)); }
        Group group(int seq) { return find(groups, g -> g.seq == seq); }
        Category category(int seq) { return find(categories, c -> c.seq == seq); }
        Video video(int seq) { return find(videos, v -> v.seq == seq); }
        Message message(int seq) { return find(messages, m -> m.seq == seq); }
        Submit submit(int seq) { return find(submits, x -> x.seq == seq); }
        Campaign campaign(int seq) { return find(campaigns, c -> c.seq == seq); }
        Comment comment(int seq) { return find(comments, c -> c.seq == seq); }
        Inquiry inquiry(int seq) { return find(inquiries, q -> q.seq == seq); }
        Notification notification(int seq) { return find(notifications, n -> n.seq == seq); }

        String groupName(int seq) { Group g = group(seq); return g == null ? "" : g.name; }
        String parentGroupName(int seq) { Group g = group(seq); return g == null ? "" : groupName(g.parentSeq); }
        String rootGroupName(int seq) {
            Group g = group(seq);
            while (g != null && group(g.parentSeq) != null) g = group(g.parentSeq);
            return g == null ? "" : g.name;
        }
        int commentCount(String useType, int useSeq) { return (int) comments.stream().filter(c -> c.useSeq == useSeq && c.useType.equals(useType)).count(); }
    }

    App app; List<Tenant> tenants;
    transient int nextSeq = 1000;
    transient Map<String, Session> sessions = new HashMap<>();
    /** tenant + "/" + userSeq -> token of the newest login; older tokens of that user answer 1500. */
    transient Map<String, String> latestToken = new HashMap<>();
    /** Served files by path (logo, popup and profile images, thumbnails, inquiry images, videos). */
    transient Map<String, FileData> files = new HashMap<>();

    int seq() { return nextSeq++; }

    static <T> T find(List<T> items, Predicate<T> p) { for (T x : items) if (p.test(x)) return x; return null; }

    Tenant tenant(String code) {
        if (code == null) return null;
        for (Tenant t : tenants) if (t.code.equalsIgnoreCase(code)) return t;
        return null;
    }

    /** Loads a fresh copy of the seed from the class path. */
    static Store load() {
        try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
            if (in == null) throw new IllegalStateException("stubserver/seed.json not on the class path");
            Store s = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Store.class);
            // Gson builds every object with its no-arg constructor, so the transient fields keep their initial values.
            for (Tenant t : s.tenants) {
                t.logoPath = "/files/" + t.code + "/tenant/" + t.logo;
                s.files.put(t.logoPath, new FileData(resource(t.logo), "image/png"));
                for (Popup p : t.popups) {
                    p.imageFilePath = "/files/" + t.code + "/popup/" + p.seq + "-" + p.image;
                    s.files.put(p.imageFilePath, new FileData(resource(p.image), "image/png"));
                }
            }
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = Store.class.getResourceAsStream(name)) {
            if (in == null) throw new IllegalStateException("stubserver/" + name + " not on the class path");
            return in.readAllBytes();
        }
    }
}
