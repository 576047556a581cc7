/*
 * Part of StubServer, the small working stand-in for the app's REST server (see StubServer.java);
 * it is NOT the real service. Api answers each call of the app's Retrofit interfaces
 * (Network/Nif*.java) from the in-memory Store.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.Store.*;
import stubserver.StubServer.ApiError;
import stubserver.StubServer.Part;
import stubserver.StubServer.Req;

/** The calls of the app's Nif interfaces, answered from the Store. One instance per request, run under the Store's lock. */
final class Api {
    static final String COOKIE = "STUBSID";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Pattern ID = Pattern.compile("/(\\d[\\d,]*)(?=/|$)");

    /** A 302 answer (campaign links lead to their video file). */
    static final class Redirect { final String location; Redirect(String l) { location = l; } }

    private final Store s; private final Req r;
    private Tenant t; private User me;
    private final List<String> ids = new ArrayList<>();

    Api(Store s, Req r) { this.s = s; this.r = r; }

    Object route() {
        if (r.method.equals("GET")) {
            FileData f = s.files.get(r.path);
            if (f != null) return f;
            if (r.path.matches("/c/[a-z0-9]+")) return campaignHit(r.path.substring(3));
        }
        if (!r.path.startsWith("/rest/api/v1/")) throw new ApiError(404, 404, "not found: " + r.path);
        Matcher m = ID.matcher(r.path.substring(12));
        StringBuilder shape = new StringBuilder();
        while (m.find()) { ids.add(m.group(1)); m.appendReplacement(shape, "/#"); }
        m.appendTail(shape);
        String k = r.method + " " + shape;
        switch (k) {
            case "GET /app/startup": return version();
            case "POST /tenant/tenants": return checkCompany();
            case "POST /auth/login": return login();
            default: auth();
        }
        return switch (k) {
            case "POST /auth/logout" -> { s.sessions.remove(r.session.token); yield new JsonObject(); }
            case "GET /menu/my/menus" -> menus();
            case "GET /statistic/statistics/user/my" -> usage();
            case "POST /user/current/password/check" -> checkPassword();
            case "POST /user/profile" -> profile();
            case "GET /video/my/videos" -> myVideos();
            case "GET /video/my/videos/#" -> myVideoJson(ownVideo(id(0)));
            case "DELETE /video/my/videos/#" -> deleteVideos();
            case "GET /message/send/messages" -> sentList();
            case "POST /message/send/messages" -> sendMessage();
            case "GET /message/send/messages/#" -> sentJson(ownMessage(id(0)));
            case "DELETE /message/send/messages/#/cancel" -> cancelMessage(ownMessage(id(0)));
            case "GET /message/receive/messages" -> receivedList();
            case "GET /message/receive/messages/#" -> receivedDetail(id(0));
            case "GET /message/receive/users" -> receivers();
            case "GET /message/campaign/messages" -> campaignList();
            case "POST /message/campaign/messages" -> createCampaign();
            case "GET /message/campaign/messages/#" -> campaignJson(ownCampaign(id(0)));
            case "DELETE /message/campaign/messages/#" -> deleteCampaign(ownCampaign(id(0)));
            case "GET /evaluation/submit/submits" -> submitList();
            case "POST /evaluation/submit/submits" -> createSubmit();
            case "GET /evaluation/submit/submits/#" -> submitDetail(visibleSubmit(id(0)));
            case "DELETE /evaluation/submit/submits/#/cancel" -> cancelSubmit(visibleSubmit(id(0)));
            case "GET /evaluation/evaluations/#/submit/#" -> evaluationResult(id(0), visibleSubmit(id(1)));
            case "GET /category/categorys" -> categories();
            case "GET /comment/comments" -> comments();
            case "POST /comment/comments" -> addComment();
            case "PUT /comment/comments/#" -> editComment(ownComment(id(0)));
            case "DELETE /comment/comments/#" -> { t.comments.remove(ownComment(id(0))); yield new JsonObject(); }
            case "GET /notice/notices" -> notices();
            case "GET /notice/notices/#" -> noticeJson(notice(id(0)));
            case "GET /popup/popupes" -> popups();
            case "GET /notification/notifications" -> notifications();
            case "PUT /notification/notifications/#/read" -> readNotification(id(0));
            case "GET /question/questiones" -> inquiries();
            case "POST /question/questiones" -> saveInquiry(null);
            case "GET /question/questiones/#" -> inquiryJson(ownInquiry(id(0)));
            case "POST /question/questiones/#" -> saveInquiry(ownInquiry(id(0)));
            case "DELETE /question/questiones/#" -> deleteInquiry(ownInquiry(id(0)));
            case "GET /usergroup/user/usergroups" -> memberTree("EVALUATOR".equalsIgnoreCase(r.str("userType")));
            case "GET /storage/video/upload" -> uploadCheck();
            case "POST /storage/thumbnail/upload" -> uploadThumbnail();
            case "POST /storage/video/upload" -> uploadChunk();
            default -> throw nf("no such call", r.method + " " + r.path);
        };
    }

    private int id(int i) {
        try { return Integer.parseInt(ids.get(i)); } catch (NumberFormatException e) { throw new ApiError(404, 404, "bad id: " + ids.get(i)); }
    }

    // ---- app, company, session

    private JsonObject version() {
        String latest = s.app.latestVersion, v = r.str("appVersion");
        boolean must = !v.isEmpty() && compareVersions(v, latest) < 0;
        return o("recentAppVersion", latest, "appVersion", v, "downloadUrl", s.app.downloadUrl, "updateYN", must ? "Y" : "N");
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\D+"), y = b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0, q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) return Long.compare(p, q);
        }
        return 0;
    }

    private JsonObject checkCompany() {
        if (!r.has("domain")) throw new ApiError(400, 2003, "company code is empty");
        Tenant found = s.tenant(r.str("domain"));
        if (found == null) throw new ApiError(404, 2004, "unknown company code: " + r.str("domain"));
        return o("tenantLogoFilePath", found.logoPath);
    }

    private JsonObject login() {
        String code = r.has("tenantCode") ? r.str("tenantCode") : r.hostTenant;
        if (code == null || code.isEmpty()) throw new ApiError(400, 2003, "company code is empty");
        t = s.tenant(code);
        if (t == null || (r.hostTenant != null && !r.hostTenant.equalsIgnoreCase(t.code))) throw new ApiError(400, 2004, "wrong company code: " + code);
        User u = t.userById(r.str("id"));
        String pw = r.str("password");
        if (u == null || pw.isEmpty() || !(pw.equals(u.password) || pw.equals(autoToken(u)))) throw new ApiError(400, 1001, "wrong id or password");
        me = u;
        newSession();
        return loginJson();
    }

    /** The userPassword of a login answer; login accepts it back until the password changes. */
    private String autoToken(User u) {
        try {
            byte[] h = MessageDigest.getInstance("SHA-256").digest((t.code + "\n" + u.id + "\n" + u.password).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder("auto-");
            for (int i = 0; i < 16; i++) sb.append(String.format("%02x", h[i]));
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) { throw new IllegalStateException(e); }
    }

    private void newSession() {
        Session ss = new Session();
        ss.token = UUID.randomUUID().toString().replace("-", "");
        ss.tenant = t.code; ss.userSeq = me.seq;
        s.sessions.put(ss.token, ss);
        s.latestToken.put(t.code + "/" + me.seq, ss.token);
        r.session = ss;
        r.setCookie = COOKIE + "=" + ss.token + "; Path=/; HttpOnly";
    }

    /** Finds the session from the Cookie headers (which may carry raw Set-Cookie attributes). */
    private void auth() {
        Session valid = null; boolean superseded = false;
        for (String header : r.ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
            for (String piece : header.split("[;,]")) {
                Session ss = piece.trim().startsWith(COOKIE + "=") ? s.sessions.get(piece.trim().substring(COOKIE.length() + 1)) : null;
                if (ss == null) continue;
                if (ss.token.equals(s.latestToken.get(ss.tenant + "/" + ss.userSeq))) valid = ss; else superseded = true;
            }
        if (valid == null) throw superseded ? new ApiError(401, 1500, "logged in on another device") : new ApiError(401, 401, "login required");
        t = s.tenant(valid.tenant);
        if (r.hostTenant != null && !r.hostTenant.equalsIgnoreCase(t.code)) throw new ApiError(401, 401, "session of another company");
        me = t.user(valid.userSeq);
        r.session = valid;
    }

    private JsonObject loginJson() {
        String lang = me.languageCode != null ? me.languageCode : String.valueOf(r.header("Accept-Language")).startsWith("ko") ? "ko" : "en";
        return o("userId", me.id, "userPassword", autoToken(me), "userName", me.name, "userType", me.type,
                "userProfileImagePath", me.profileImagePath, "userMobileNumber", me.mobile, "joinStatus", me.joinStatus,
                "tenantName", t.name, "tenantFullName", t.fullName, "userJobGradeName", me.jobGrade, "userLanguageCode", lang,
                "userGroupName", t.groupName(me.groupSeq), "rootUserGroupName", t.rootGroupName(me.groupSeq), "parentUserGroupName", t.parentGroupName(me.groupSeq));
    }

    private JsonArray menus() {
        JsonArray a = new JsonArray();
        for (Menu mu : t.menus) a.add(o("code", mu.code, "description", mu.description));
        return a;
    }

    private JsonObject usage() {
        long used = 0;
        for (Video v : t.videos) if (v.ownerSeq == me.seq && !v.deleted) used += v.uploaded();
        return o("usedMemorySize", (double) used, "maxMemorySize", t.maxMemorySizeGB);
    }

    private JsonObject checkPassword() {
        if (!r.str("password").equals(me.password)) throw new ApiError(400, 1001, "password does not match");
        return loginJson();
    }

    private JsonObject profile() {
        boolean changed = false;
        if (r.params.containsKey("password")) {
            if (r.str("password").length() < 4) throw new ApiError(400, 400, "password too short");
            me.password = r.str("password");
            if ("INIT".equals(me.joinStatus)) me.joinStatus = "JOIN";
            changed = true;
        }
        if (r.params.containsKey("mobileNumber")) { me.mobile = r.str("mobileNumber"); changed = true; }
        Part f = r.files.get("uploadFile");
        if (f != null) { me.profileImagePath = store(f, "profile", me.seq, me.profileImagePath); changed = true; }
        if (!changed) throw new ApiError(400, 400, "nothing to change");
        s.sessions.remove(r.session.token);
        newSession();
        return loginJson();
    }

    // ---- lists and search

    private static <T> List<T> where(List<T> items, Predicate<T> p) { return new ArrayList<>(items.stream().filter(p).toList()); }

    /** Keeps the rows that match the search fields sent (all of them, or any with searchAll=Y), newest first, then pages. */
    private <T> JsonObject list(List<T> items, Function<T, Map<String, List<String>>> fields, Function<T, JsonObject> json) {
        boolean any = "Y".equalsIgnoreCase(r.str("searchAll"));
        List<T> hits = where(items, item -> {
            boolean used = false, one = false, all = true;
            for (Map.Entry<String, List<String>> e : fields.apply(item).entrySet()) {
                if (!r.has(e.getKey())) continue;
                String kw = r.str(e.getKey()).toLowerCase();
                boolean h = e.getValue().stream().anyMatch(v -> v.toLowerCase().contains(kw));
                used = true; one |= h; all &= h;
            }
            return !used || (any ? one : all);
        });
        Collections.reverse(hits);
        return page(hits, json);
    }

    private <T> JsonObject page(List<T> rows, Function<T, JsonObject> json) {
        int page = Math.max(1, r.integer("page", 1)), cpp = r.integer("countPerPage", 10);
        if (cpp <= 0) cpp = 10;
        int total = rows.size(), from = Math.min((page - 1) * cpp, total), to = Math.min(from + cpp, total);
        JsonArray a = new JsonArray();
        for (T row : rows.subList(from, to)) a.add(json.apply(row));
        return o("page", page, "countPerPage", cpp, "totalPage", (total + cpp - 1) / cpp, "totalCount", total, "contents", a);
    }

    private JsonObject myVideos() {
        return list(where(t.videos, v -> v.ownerSeq == me.seq && v.complete && !v.deleted), v -> Map.of("title", List.of(v.title)), this::myVideoJson);
    }

    private JsonObject sentList() {
        return list(where(t.messages, m -> m.senderSeq == me.seq), m -> {
            List<String> names = new ArrayList<>(), groups = new ArrayList<>();
            for (Receipt rc : m.receipts) { User u = t.user(rc.userSeq); names.add(u.name); groups.add(t.groupName(u.groupSeq)); }
            return Map.of("title", List.of(m.title), "receiveUserName", names, "receiveUserGroupName", groups);
        }, this::sentJson);
    }

    private JsonObject receivedList() {
        List<Receipt> mine = new ArrayList<>();
        for (Message m : t.messages) mine.addAll(where(m.receipts, rc -> rc.userSeq == me.seq));
        mine.sort(Comparator.comparingInt(rc -> rc.seq));
        return list(mine, rc -> {
            Message m = messageOf(rc); User from = t.user(m.senderSeq);
            return Map.of("title", List.of(m.title), "receiveUserName", List.of(me.name), "sendUserName", List.of(from.name),
                    "sendUserGroupName", List.of(t.groupName(from.groupSeq)));
        }, this::receivedJson);
    }

    private JsonObject campaignList() {
        return list(where(t.campaigns, c -> c.ownerSeq == me.seq), c -> Map.of("title", List.of(c.title),
                "registDate", List.of(fmt(c.registDate, "yyyy.MM.dd"), fmt(c.registDate, "yyyyMMdd"))), this::campaignJson);
    }

    private JsonObject submitList() {
        return list(where(t.submits, sb -> sb.senderSeq == me.seq || sb.evaluatorSeq == me.seq),
                sb -> Map.of("title", List.of(sb.title), "receiveUserName", List.of(t.user(sb.evaluatorSeq).name)), this::submitJson);
    }

    // ---- video JSON

    private JsonObject videoInfo(int seq) {
        Video v = t.video(seq);
        boolean gone = v == null || v.deleted;
        return o("seq", seq, "playTime", v == null ? 0 : v.playTime, "thumbnailUrl", gone ? "" : v.thumbnailUrl, "videoUrl", gone ? "" : v.videoUrl,
                "deleteYN", gone ? "Y" : "N", "transcodingVideos", new JsonArray());
    }

    /** Adds <prefix>UserName, -GroupName, -JobGradeName, -ProfileImagePath. */
    private JsonObject person(JsonObject j, String prefix, int userSeq) {
        User u = t.user(userSeq);
        put(j, prefix + "UserName", u.name); put(j, prefix + "UserGroupName", t.groupName(u.groupSeq));
        put(j, prefix + "UserJobGradeName", u.jobGrade); put(j, prefix + "UserProfileImagePath", u.profileImagePath);
        return j;
    }

    private JsonObject myVideoJson(Video v) {
        int uses = where(t.messages, m -> m.videoSeq == v.seq).size() + where(t.submits, sb -> sb.videoSeq == v.seq).size()
                + where(t.campaigns, c -> c.videoSeq == v.seq).size();
        return person(o("seq", v.seq, "title", v.title, "contents", "", "creationDate", v.creationDate, "useCount", uses,
                "commentTotalCount", t.commentCount("MESSAGE", v.seq), "video", videoInfo(v.seq)), "send", v.ownerSeq);
    }

    private JsonObject messageJson(Message m, int seq) {
        JsonArray users = new JsonArray();
        long first = 0;
        for (Receipt rc : m.receipts) {
            users.add(person(o("userSeq", rc.userSeq), "", rc.userSeq));
            if (rc.confirmDate != 0 && (first == 0 || rc.confirmDate < first)) first = rc.confirmDate;
        }
        return person(o("seq", seq, "title", m.title, "contents", m.contents, "creationDate", m.sendDate, "sendDate", m.sendDate,
                "firstReceiveConfirmDate", first, "receiveUserCount", m.receipts.size(), "receiveUsers", users,
                "commentTotalCount", t.commentCount("MESSAGE", m.seq), "sendMessageSeq", m.seq, "video", videoInfo(m.videoSeq)), "send", m.senderSeq);
    }

    private JsonObject sentJson(Message m) { return messageJson(m, m.seq); }

    private JsonObject receivedJson(Receipt rc) {
        JsonObject j = messageJson(messageOf(rc), rc.seq);
        j.addProperty("receiveDate", rc.receiveDate);
        j.addProperty("receiveConfirmDate", rc.confirmDate);
        return person(j, "receive", rc.userSeq);
    }

    private JsonObject campaignJson(Campaign c) {
        return o("seq", c.seq, "title", c.title, "contents", c.contents, "creationDate", c.registDate, "registDate", c.registDate,
                "expiryDate", c.expiryDate, "expiryStatus", now() <= c.expiryDate ? "VALID" : "EXPIRED",
                "hitCount", c.hitCount, "url", c.url(), "commentTotalCount", t.commentCount("MESSAGE", c.seq), "video", videoInfo(c.videoSeq));
    }

    private JsonObject submitJson(Submit sb) {
        int total = 0, dist = 0;
        for (EvalItem it : t.evaluation.items) dist += it.distribution;
        if (sb.scores != null) for (int sc : sb.scores) total += sc;
        Category parent = t.category(sb.categorySeq), child = t.category(sb.childCategorySeq);
        JsonObject j = o("seq", sb.seq, "title", sb.title, "contents", sb.contents, "creationDate", sb.sendDate, "sendDate", sb.sendDate,
                "receiveConfirmDate", sb.confirmDate, "evaluationStatus", sb.scores != null ? "COMPLETE_EVALUATION" : "REQUEST_EVALUATION",
                "totalEvaluationScore", total, "totalEvaluationDistribution", String.valueOf(dist), "evaluationSeq", sb.evaluationSeq,
                "parentCategoryName", parent == null ? "" : parent.name, "childCategoryName", child == null ? "" : child.name,
                "commentTotalCount", t.commentCount("EVALUATION", sb.seq), "video", videoInfo(sb.videoSeq));
        return person(person(j, "send", sb.senderSeq), "receive", sb.evaluatorSeq);
    }

    // ---- videos, messages, URLs, evaluations

    private Video ownVideo(int seq) {
        Video v = usableVideo(seq);
        if (v.ownerSeq != me.seq) throw new ApiError(404, 9101, "no such video: " + seq);
        return v;
    }

    /** A finished, not deleted video of this tenant: what sends, URLs and evaluation requests may name. */
    private Video usableVideo(int seq) {
        Video v = t.video(seq);
        if (v == null || v.deleted || !v.complete) throw new ApiError(404, 9101, "no such video: " + seq);
        return v;
    }

    private JsonObject deleteVideos() {
        List<Video> gone = new ArrayList<>();
        for (String part : ids.get(0).split(",")) if (!part.isEmpty()) gone.add(ownVideo(part.length() < 10 ? Integer.parseInt(part) : -1));
        for (Video v : gone) { v.deleted = true; v.data = null; s.files.remove(v.videoUrl); s.files.remove(v.thumbnailUrl); }
        return new JsonObject();
    }

    private Message ownMessage(int seq) {
        Message m = t.message(seq);
        if (m == null || m.senderSeq != me.seq) throw nf("no such sent message", seq);
        return m;
    }

    private Message messageOf(Receipt rc) { return Store.find(t.messages, m -> m.receipts.contains(rc)); }

    private String title() {
        if (!r.has("title")) throw new ApiError(400, 8300, "title is empty");
        return r.str("title");
    }

    private JsonObject sendMessage() {
        Video v = usableVideo(r.integer("videoSeq", 0));
        String title = title();
        Set<User> to = new LinkedHashSet<>();
        for (String p : r.str("receiveUserSeqs").split(",")) {
            if (p.isBlank()) continue;
            User u = p.trim().matches("\\d{1,9}") ? t.user(Integer.parseInt(p.trim())) : null;
            if (u == null) throw new ApiError(400, 8101, "no such receiver: " + p);
            to.add(u);
        }
        if (to.isEmpty()) throw new ApiError(400, 8101, "no receivers");
        Message m = new Message();
        m.seq = s.seq(); m.senderSeq = me.seq; m.videoSeq = v.seq; m.title = title; m.contents = r.str("contents"); m.sendDate = now();
        JsonArray users = new JsonArray();
        for (User u : to) {
            Receipt rc = new Receipt();
            rc.seq = s.seq(); rc.userSeq = u.seq; rc.receiveDate = m.sendDate;
            m.receipts.add(rc);
            users.add(person(o("userSeq", u.seq), "", u.seq));
            notify(u.seq, me.name + " sent you a video: " + title, "MESSAGE", "receiveSeq", rc.seq);
        }
        t.messages.add(m);
        return o("seq", m.seq, "title", m.title, "contents", m.contents, "sendDate", m.sendDate, "receiveUsers", users, "receiveUserCount", to.size());
    }

    private JsonObject cancelMessage(Message m) {
        t.messages.remove(m);
        t.notifications.removeIf(n -> n.linkSeq == m.seq || m.receipts.stream().anyMatch(rc -> rc.seq == n.linkSeq));
        t.comments.removeIf(c -> c.useSeq == m.seq);
        return new JsonObject();
    }

    private JsonObject receivedDetail(int seq) {
        for (Message m : t.messages) for (Receipt rc : m.receipts)
            if (rc.seq == seq && rc.userSeq == me.seq) {
                if (rc.confirmDate == 0) rc.confirmDate = now();
                return receivedJson(rc);
            }
        throw nf("no such received message", seq);
    }

    private JsonObject receivers() {
        Message m = t.message(r.integer("useSeq", 0));
        if (m == null || !participant(m)) throw nf("no such message", r.str("useSeq"));
        return page(m.receipts, rc -> {
            User u = t.user(rc.userSeq);
            return person(o("seq", u.seq, "parentUserGroupName", t.parentGroupName(u.groupSeq), "rootUserGroupName", t.rootGroupName(u.groupSeq),
                    "readState", rc.confirmDate != 0 ? "READ" : "UNREAD", "confirmDate", rc.confirmDate), "", u.seq);
        });
    }

    private boolean participant(Message m) { return m.senderSeq == me.seq || m.receipts.stream().anyMatch(rc -> rc.userSeq == me.seq); }

    private JsonObject createCampaign() {
        Video v = usableVideo(r.integer("videoSeq", 0));
        Campaign c = new Campaign();
        c.title = title();
        if (!r.str("expiryDate").matches("\\d{8}")) throw new ApiError(400, 400, "expiryDate must be yyyyMMdd");
        LocalDate day = LocalDate.parse(r.str("expiryDate"), DateTimeFormatter.BASIC_ISO_DATE);
        c.seq = s.seq(); c.ownerSeq = me.seq; c.videoSeq = v.seq; c.contents = r.str("contents"); c.registDate = now();
        c.expiryDate = day.plusDays(1).atStartOfDay(zone()).toInstant().toEpochMilli() - 1;
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 12; i++) key.append("abcdefghijkmnopqrstuvwxyz23456789".charAt(RANDOM.nextInt(33)));
        c.key = key.toString();
        t.campaigns.add(c);
        return o("seq", c.seq, "title", c.title, "contents", c.contents, "registDate", c.registDate, "hitCount", String.valueOf(c.hitCount),
                "expiryDate", c.expiryDate, "url", c.url());
    }

    private Campaign ownCampaign(int seq) {
        Campaign c = t.campaign(seq);
        if (c == null || c.ownerSeq != me.seq) throw nf("no such URL", seq);
        return c;
    }

    private JsonObject deleteCampaign(Campaign c) {
        t.campaigns.remove(c);
        t.comments.removeIf(x -> x.useSeq == c.seq);
        return new JsonObject();
    }

    /** The public link of a campaign URL: counts a hit while valid and leads to the video file. */
    private Object campaignHit(String key) {
        for (Tenant tn : s.tenants) for (Campaign c : tn.campaigns)
            if (c.key.equals(key)) {
                if (now() > c.expiryDate) throw new ApiError(410, 410, "this URL has expired");
                Video v = tn.video(c.videoSeq);
                if (v == null || v.deleted) throw new ApiError(404, 9101, "the video was deleted");
                c.hitCount++;
                return new Redirect(v.videoUrl);
            }
        throw new ApiError(404, 404, "no such URL");
    }

    private JsonObject createSubmit() {
        Video v = usableVideo(r.integer("videoSeq", 0));
        User ev = t.user(r.integer("evaluationUserSeq", 0));
        if (ev == null || !"EVALUATOR".equals(ev.type)) throw new ApiError(400, 400, "not an evaluator: " + r.str("evaluationUserSeq"));
        Submit sb = new Submit();
        sb.title = title();
        int cat = r.integer("categorySeq", 0), child = r.integer("categoryChildSeq", 0);
        Category pc = t.category(cat), cc = t.category(child);
        if (cat != 0 && (pc == null || pc.depth != 1)) throw new ApiError(400, 400, "no such category: " + cat);
        if (child != 0 && (cc == null || cc.depth != 2 || cc.parentSeq != cat)) throw new ApiError(400, 400, "no such sub category: " + child);
        sb.seq = s.seq(); sb.senderSeq = me.seq; sb.evaluatorSeq = ev.seq; sb.videoSeq = v.seq; sb.categorySeq = cat; sb.childCategorySeq = child;
        sb.evaluationSeq = t.evaluation.seq; sb.contents = r.str("contents"); sb.sendDate = now();
        t.submits.add(sb);
        return submitJson(sb);
    }

    /** An evaluation request the user sent, or that was sent to the user as evaluator. */
    private Submit visibleSubmit(int seq) {
        Submit sb = t.submit(seq);
        if (sb == null || (sb.senderSeq != me.seq && sb.evaluatorSeq != me.seq)) throw nf("no such evaluation request", seq);
        return sb;
    }

    private JsonObject submitDetail(Submit sb) {
        if (sb.evaluatorSeq == me.seq && sb.confirmDate == 0) sb.confirmDate = now();
        return submitJson(sb);
    }

    private JsonObject cancelSubmit(Submit sb) {
        if (sb.senderSeq != me.seq) throw new ApiError(403, 403, "only the requester can cancel");
        t.submits.remove(sb);
        t.notifications.removeIf(n -> n.linkSeq == sb.seq);
        t.comments.removeIf(c -> c.useSeq == sb.seq);
        return new JsonObject();
    }

    private JsonObject evaluationResult(int evaluationSeq, Submit sb) {
        if (sb.evaluationSeq != evaluationSeq) throw nf("no such evaluation", evaluationSeq);
        if (sb.scores == null) throw new ApiError(404, 404, "not evaluated yet");
        JsonArray items = new JsonArray();
        int total = 0;
        for (int i = 0; i < t.evaluation.items.size(); i++) {
            EvalItem it = t.evaluation.items.get(i);
            items.add(o("itemName", it.itemName, "distribution", it.distribution, "score", sb.scores[i]));
            total += sb.scores[i];
        }
        return o("totalScore", String.valueOf(total), "evaluationItems", items);
    }

    private JsonArray categories() {
        int depth = r.integer("depth", 1), parent = r.integer("parentSeq", 0);
        JsonArray a = new JsonArray();
        for (Category c : t.categories) if (c.depth == depth && (depth == 1 || c.parentSeq == parent)) a.add(o("seq", c.seq, "name", c.name));
        return a;
    }

    // ---- comments

    /** Checks that the user takes part in the thread (useType + useSeq) a comment belongs to. */
    private void checkThread(String useType, int useSeq) {
        boolean ok = switch (useType) {
            case "MESSAGE" -> {
                Message m = t.message(useSeq); Video v = t.video(useSeq); Campaign c = t.campaign(useSeq);
                yield (m != null && participant(m)) || (v != null && v.ownerSeq == me.seq) || (c != null && c.ownerSeq == me.seq);
            }
            case "EVALUATION" -> { Submit sb = t.submit(useSeq); yield sb != null && (sb.senderSeq == me.seq || sb.evaluatorSeq == me.seq); }
            case "QUESTION" -> { Inquiry q = t.inquiry(useSeq); yield q != null && q.userSeq == me.seq; }
            default -> throw new ApiError(400, 400, "unknown useType: " + useType);
        };
        if (!ok) throw new ApiError(404, 4003, "no such " + useType + " item: " + useSeq);
    }

    private JsonObject commentJson(Comment c) {
        return person(o("seq", c.seq, "contents", c.contents, "registDate", c.registDate, "userSeq", c.userSeq,
                "modifiableType", c.userSeq == me.seq ? "MODIFIABLE" : "UNMODIFIABLE"), "", c.userSeq);
    }

    /** Newest first; with lastSearchSeq the page holds the comments older than that one. */
    private JsonObject comments() {
        String type = r.required("useType"); int useSeq = r.integer("useSeq", 0), last = r.integer("lastSearchSeq", 0);
        checkThread(type, useSeq);
        List<Comment> all = where(t.comments, c -> c.useSeq == useSeq && c.useType.equals(type));
        Collections.reverse(all);
        JsonObject res = page(all, this::commentJson);
        if (last > 0) {
            JsonArray a = new JsonArray();
            for (Comment c : all) if (c.seq < last && a.size() < res.get("countPerPage").getAsInt()) a.add(commentJson(c));
            res.add("contents", a);
        }
        return res;
    }

    private JsonObject addComment() {
        String type = r.required("useType"); int useSeq = r.integer("useSeq", 0);
        checkThread(type, useSeq);
        Comment c = new Comment();
        c.seq = s.seq(); c.userSeq = me.seq; c.useType = type; c.useSeq = useSeq; c.contents = r.required("contents"); c.registDate = now();
        t.comments.add(c);
        String text = me.name + " commented: " + c.contents;
        Message m = "MESSAGE".equals(type) ? t.message(useSeq) : null;
        Submit sb = "EVALUATION".equals(type) ? t.submit(useSeq) : null;
        if (m != null) {
            if (m.senderSeq != me.seq) notify(m.senderSeq, text, "SEND_MESSAGE_COMMENT", "sendSeq", m.seq);
            for (Receipt rc : m.receipts) if (rc.userSeq != me.seq) notify(rc.userSeq, text, "RECEIVE_MESSAGE_COMMENT", "receiveSeq", rc.seq);
        }
        if (sb != null) {
            if (sb.senderSeq != me.seq) notify(sb.senderSeq, text, "SEND_EVALUTION_COMMENT", "sendSeq", sb.seq);
            if (sb.evaluatorSeq != me.seq) notify(sb.evaluatorSeq, text, "RECEIVE_EVALUTION_COMMENT", "receiveSeq", sb.seq);
        }
        return commentJson(c);
    }

    private Comment ownComment(int seq) {
        Comment c = t.comment(seq);
        if (c == null) throw new ApiError(404, 4003, "no such comment: " + seq);
        if (c.userSeq != me.seq) throw new ApiError(403, 403, "not your comment");
        return c;
    }

    private JsonObject editComment(Comment c) {
        c.contents = r.required("contents");
        return commentJson(c);
    }

    // ---- notices, popups, notifications

    private JsonObject noticeJson(Notice n) {
        return person(o("seq", n.seq, "type", n.type, "title", n.title, "registDate", n.registDate, "contents", n.contents), "", n.userSeq);
    }

    private Notice notice(int seq) {
        Notice n = Store.find(t.notices, x -> x.seq == seq);
        if (n == null) throw nf("no such notice", seq);
        return n;
    }

    /** HOLD notices first, then the newest. */
    private JsonObject notices() {
        List<Notice> all = new ArrayList<>(t.notices);
        all.sort(Comparator.comparing((Notice n) -> !"HOLD".equals(n.type)).thenComparing(n -> -n.registDate));
        return page(all, this::noticeJson);
    }

    /** Popups of the type asked for whose period includes today; the paging numbers are strings here. */
    private JsonObject popups() {
        LocalDate today = LocalDate.now(zone());
        JsonObject res = page(where(t.popups, p -> (!r.has("type") || r.str("type").equals(p.type))
                        && !today.isBefore(LocalDate.parse(p.startDate)) && !today.isAfter(LocalDate.parse(p.endDate))),
                p -> o("seq", String.valueOf(p.seq), "title", p.title, "startDate", p.startDate, "endDate", p.endDate,
                        "imageFilePath", p.imageFilePath, "registDate", String.valueOf(p.registDate), "type", p.type));
        for (String k : new String[]{"page", "countPerPage", "totalPage", "totalCount"}) res.addProperty(k, res.get(k).getAsString());
        return res;
    }

    private void notify(int userSeq, String message, String type, String seqKey, int seq) {
        Notification n = new Notification();
        n.seq = s.seq(); n.userSeq = userSeq; n.message = message; n.sendDate = now(); n.linkSeq = seq;
        n.customData = o("type", type, seqKey, seq).toString();
        t.notifications.add(n);
    }

    private JsonObject notificationJson(Notification n) {
        return o("seq", n.seq, "message", n.message, "readState", n.readState, "date", fmt(n.sendDate, "yyyy.MM.dd HH:mm"),
                "sendDate", n.sendDate, "customData", n.customData);
    }

    private JsonObject notifications() {
        List<Notification> mine = where(t.notifications, n -> n.userSeq == me.seq && (!r.has("readState") || r.str("readState").equals(n.readState)));
        Collections.reverse(mine);
        return page(mine, this::notificationJson);
    }

    private JsonObject readNotification(int seq) {
        Notification n = t.notification(seq);
        if (n == null || n.userSeq != me.seq) throw nf("no such notification", seq);
        n.readState = "READ";
        return notificationJson(n);
    }

    // ---- inquiries

    private Inquiry ownInquiry(int seq) {
        Inquiry q = t.inquiry(seq);
        if (q == null || q.userSeq != me.seq) throw nf("no such inquiry", seq);
        return q;
    }

    private JsonObject inquiryJson(Inquiry q) {
        return person(o("seq", q.seq, "title", q.title, "imageFilePath", q.imageFilePath, "imageFileName", q.imageFileName,
                "commentTotalCount", t.commentCount("QUESTION", q.seq), "registDate", q.registDate, "parentUserGroupName", t.parentGroupName(me.groupSeq),
                "contents", q.contents, "modifiableType", q.userSeq == me.seq ? "MODIFIABLE" : "UNMODIFIABLE"), "", q.userSeq);
    }

    private JsonObject inquiries() {
        List<Inquiry> mine = where(t.inquiries, q -> q.userSeq == me.seq);
        Collections.reverse(mine);
        return page(mine, this::inquiryJson);
    }

    /** Creates (q == null) or edits an inquiry; a new uploadFile replaces the image, none keeps it. */
    private JsonObject saveInquiry(Inquiry q) {
        if (q == null) {
            q = new Inquiry();
            q.title = title(); q.seq = s.seq(); q.userSeq = me.seq; q.registDate = now(); q.contents = "";
            t.inquiries.add(q);
        } else if (r.params.containsKey("title")) q.title = title();
        if (r.params.containsKey("contents")) q.contents = r.str("contents");
        Part f = r.files.get("uploadFile");
        if (f != null) { q.imageFilePath = store(f, "question", q.seq, q.imageFilePath); q.imageFileName = f.fileName; }
        return inquiryJson(q);
    }

    private JsonObject deleteInquiry(Inquiry q) {
        t.inquiries.remove(q);
        s.files.remove(q.imageFilePath);
        t.comments.removeIf(c -> c.useSeq == q.seq);
        return new JsonObject();
    }

    // ---- members

    private JsonArray memberTree(boolean evaluatorsOnly) {
        JsonArray roots = new JsonArray();
        for (Group g : t.groups) if (t.group(g.parentSeq) == null) { JsonObject n = groupNode(g, evaluatorsOnly); if (n != null) roots.add(n); }
        return roots;
    }

    /** A group with its users and sub groups; with evaluatorsOnly, only EVALUATOR users and the groups that lead to them. */
    private JsonObject groupNode(Group g, boolean evaluatorsOnly) {
        JsonArray users = new JsonArray(), kids = new JsonArray();
        for (User u : t.users)
            if (u.groupSeq == g.seq && (!evaluatorsOnly || "EVALUATOR".equals(u.type)))
                users.add(person(o("seq", u.seq, "parentUserGroupName", t.groupName(g.parentSeq), "rootUserGroupName", t.rootGroupName(g.seq)), "", u.seq));
        for (Group c : t.groups) if (c.parentSeq == g.seq) { JsonObject n = groupNode(c, evaluatorsOnly); if (n != null) kids.add(n); }
        if (evaluatorsOnly && users.size() == 0 && kids.size() == 0) return null;
        return o("seq", g.seq, "displayName", g.name, "userGroupName", g.name, "parentUserGroupName", t.groupName(g.parentSeq), "rootUserGroupName", t.rootGroupName(g.seq),
                "userProfileImagePath", "", "users", users, "childUserGroups", kids);
    }

    // ---- upload (check, thumbnail, chunks)

    /** The user's upload of fileName + totalFileSize (the resume key); created on demand for the thumbnail and chunks. */
    private Video upload(boolean create) {
        String fileName = r.required("fileName");
        long total = r.num("totalFileSize", 0);
        if (total <= 0) throw new ApiError(400, 400, "totalFileSize must be > 0");
        List<Video> found = where(t.videos, v -> v.ownerSeq == me.seq && !v.deleted && v.fileName.equals(fileName) && v.totalFileSize == total);
        Video v = found.isEmpty() ? null : found.get(found.size() - 1);
        if (v == null && create) {
            v = new Video();
            v.seq = s.seq(); v.ownerSeq = me.seq; v.fileName = fileName; v.totalFileSize = total; v.title = fileName;
            t.videos.add(v);
        }
        if (v != null && r.has("videoTitle")) v.title = r.str("videoTitle");
        return v;
    }

    private JsonObject uploadJson(Video v) {
        long up = v.uploaded();
        return o("myVideoSeq", v.seq, "videoTitle", v.title, "totalFileSize", v.totalFileSize, "uploadedSize", up, "fileName", v.fileName,
                "percent", (int) (up * 100 / v.totalFileSize), "remainingSize", v.totalFileSize - up, "hasThumbnail", !v.thumbnailUrl.isEmpty());
    }

    private JsonObject uploadCheck() {
        Video v = upload(false);
        if (v == null || v.thumbnailUrl.isEmpty()) throw new ApiError(404, 8208, "no thumbnail uploaded yet");
        return uploadJson(v);
    }

    private JsonObject uploadThumbnail() {
        Part f = r.files.get("thumbnailFile");
        if (f == null || f.data.length == 0) throw new ApiError(400, 400, "thumbnailFile is required");
        Video v = upload(true);
        v.thumbnailUrl = store(f, "thumbnail", v.seq, v.thumbnailUrl);
        v.playTime = r.num("playTime", v.playTime);
        return uploadJson(v);
    }

    /** Appends the chunk at the stored offset; the last one turns the upload into a my-video with a served file. */
    private JsonObject uploadChunk() {
        Part f = r.files.get("uploadFile");
        if (f == null) throw new ApiError(400, 9101, "uploadFile is required");
        Video v = upload(true);
        if (v.complete) return uploadJson(v);
        if (f.data.length > v.totalFileSize - v.uploaded()) throw new ApiError(400, 400, "chunk past totalFileSize");
        v.data.writeBytes(f.data);
        if (v.uploaded() == v.totalFileSize) {
            v.videoUrl = "/files/" + t.code + "/video/" + v.seq + "/" + v.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
            s.files.put(v.videoUrl, new FileData(v.data.toByteArray(), v.fileName.toLowerCase().endsWith(".mp4") ? "video/mp4" : "application/octet-stream"));
            v.data = null; v.complete = true; v.creationDate = now();
        }
        return uploadJson(v);
    }

    // ---- helpers

    /** Stores an uploaded image as /files/<tenant>/<kind>/<owner>-<n>.<ext> (replacing old) and returns its path. */
    private String store(Part f, String kind, int owner, String old) {
        if (old != null && !old.isEmpty()) s.files.remove(old);
        String fn = f.fileName == null ? "" : f.fileName.toLowerCase(), ext = fn.matches(".*\\.(jpe?g|png|gif)") ? fn.replaceAll(".*\\.", "") : "jpg";
        String path = "/files/" + t.code + "/" + kind + "/" + owner + "-" + s.seq() + "." + ext;
        s.files.put(path, new FileData(f.data, ext.equals("png") ? "image/png" : ext.equals("gif") ? "image/gif" : "image/jpeg"));
        return path;
    }

    private static ApiError nf(String what, Object seq) { return new ApiError(404, 404, what + ": " + seq); }

    private static long now() { return System.currentTimeMillis(); }

    /** The zone the app sends in its timezone header (server zone without one). */
    private ZoneId zone() {
        try { return ZoneId.of(r.header("timezone")); } catch (RuntimeException e) { return ZoneId.systemDefault(); }
    }

    private String fmt(long ms, String pattern) { return DateTimeFormatter.ofPattern(pattern).withZone(zone()).format(Instant.ofEpochMilli(ms)); }

    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) put(j, (String) kv[i], kv[i + 1]);
        return j;
    }

    /** Adds a property; a prefix "" turns "UserName" into "userName". */
    private static void put(JsonObject j, String k, Object v) {
        if (k.startsWith("User")) k = "u" + k.substring(1);
        if (v == null) v = "";
        if (v instanceof JsonElement e) j.add(k, e);
        else if (v instanceof Number n) j.addProperty(k, n);
        else if (v instanceof Boolean b) j.addProperty(k, b);
        else j.addProperty(k, v.toString());
    }
}
