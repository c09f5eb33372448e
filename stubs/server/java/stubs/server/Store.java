// Backend replacement for the app's own server: test code in stubs/, not shipped in the app.
package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Backend replacement (test code, not shipped in the app): the data and the rules behind the
 * app's HTTP API, held in memory. The chat server shares it: a user logs in to XMPP as
 * "threesome_<id>" with the profile's randomStr (the Base64 password the app sends), and every
 * chat message is stored through {@link #addMessage}. Every public method runs under the store's
 * lock. JSON keys are the app's bean field names.
 */
public class Store {
    public static final int OK = 20000;
    public static final int TOKEN_INVALID = 20003;
    public static final int NO_ACCOUNT = 30001;
    public static final int EMAIL_TAKEN = 30002;
    public static final int ACCOUNT_BLOCKED = 30004;
    public static final int ACCOUNT_REMOVED = 30005;
    public static final int BAD_REQUEST = 40001;
    public static final int FORBIDDEN = 40003;
    public static final int NOT_FOUND = 40004;
    public static final int PURCHASE_REFUSED = 40010;
    public static final int WRONG_PASSWORD = 42003;

    /** Account status as the app reads it: 1 active, 2 blocked, 3 removed. */
    public static final int ACTIVE = 1, BLOCKED = 2, REMOVED = 3;
    static final int ACCESS_REQUESTED = 10, ACCESS_GRANTED = 11;
    static final int VERIFIED = 1, VERIFY_PENDING = 12;
    static final String VERIFY_TYPE_PHOTO = "7";
    /** can_message error bits; 1 alone means the message may be sent. */
    public static final int MSG_ALLOWED = 1, MSG_NEEDS_UPGRADE = 0x02, MSG_UNAVAILABLE = 0x04,
            MSG_BLOCKED_ME = 0x20, MSG_I_BLOCKED = 0x40;
    static final int NOTICE_LIKE = 9, NOTICE_COMMENT = 10;
    static final long TIME_HEADER_GAP = 5 * 60 * 1000L;

    /** ProfileBean's text fields, sent as "" when unset so the app never reads null. */
    static final String[] TEXT_FIELDS = {"mobile", "name", "mainPhoto", "birthday", "constellation",
            "introduce", "gender", "sexuality", "height", "education", "occupation", "maritalStatus",
            "income", "house", "car", "nation", "school", "bodyType", "ethnicity", "relationship",
            "seeking", "pets", "children", "personality", "smoking", "drinking", "weight", "hobby", "tags",
            "pushSettings", "religion", "religionIntroduce", "religionServiceCycle", "religionBranch",
            "countryGeoNameId", "countryName", "stateGeoNameId", "stateName", "cityGeoNameId", "cityName",
            "music", "movies", "sports", "foodAndDrink", "filterGender", "filterMinAge", "filterMaxAge",
            "filterCountry", "filterCountryName", "filterState", "filterStateName", "filterCityName"};
    static final Set<String> NUMBER_FIELDS = new HashSet<>(Arrays.asList(
            "age", "role", "district", "filterCity", "gpsLat", "gpsLon"));
    /** Keys app/profile/update may not change. */
    static final Set<String> SERVER_FIELDS = new HashSet<>(Arrays.asList(
            "id", "token", "gold", "status", "email", "random_str", "login_time", "client",
            "is_android_sign_with_gold", "old_password"));

    public static class ApiException extends RuntimeException {
        private static final long serialVersionUID = 1L;
        public final int code;

        public ApiException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static class User {
        public final long id;
        String email;
        /** The Base64 password the app sends; also the profile's randomStr and the XMPP password. */
        String password;
        String token, pushToken, removeReason;
        int status = ACTIVE, gold, verifyStatus;
        long loginTime;
        long seenVisitors, seenLikes, seenMatches, seenAccess, seenMoments, seenWinks;
        final Map<String, Object> fields = new HashMap<>();

        User(long id) {
            this.id = id;
        }

        public String randomStr() {
            return password;
        }

        public int status() {
            return status;
        }

        public String name() {
            return text("name");
        }

        String text(String key) {
            Object v = fields.get(key);
            return v == null ? "" : v.toString();
        }
    }

    static class Photo {
        String id, type, storageKey, imageUrl;
        long owner;
    }

    static class Access {
        long from, owner, time;
        int status;
    }

    static class Moment {
        String id, content;
        long owner, createAt;
        Photo image;
        final Map<Long, Long> votes = new LinkedHashMap<>();
        final List<Comment> comments = new ArrayList<>();
    }

    static class Comment {
        String id, text;
        long from, time;
    }

    public static class Message {
        public String id, type, body;
        public long fromId, toId, createAt;
        public int isShow;
    }

    private long lastTime, nextId = 10000;
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, Photo> photos = new LinkedHashMap<>();
    /** a -> b -> time, for "a likes b", "a passed b", "a blocked b". */
    private final Map<Long, Map<Long, Long>> likes = new HashMap<>(), passes = new HashMap<>(),
            blocks = new HashMap<>();
    /** visited -> visitor -> {count, last time}. */
    private final Map<Long, Map<Long, long[]>> visits = new HashMap<>();
    private final List<Access> accesses = new ArrayList<>();
    private final List<Object[]> winks = new ArrayList<>(), reports = new ArrayList<>();
    private final Map<String, Object[]> feedbacks = new HashMap<>();
    private final Map<String, Moment> moments = new LinkedHashMap<>();
    private final List<Message> messages = new ArrayList<>();
    /** "user:partner" -> time up to which the user has read / deleted the conversation. */
    private final Map<String, Long> readAt = new HashMap<>(), deletedAt = new HashMap<>();
    private final List<String[]> outbox = new ArrayList<>();

    /** Strictly increasing clock, so "new since" comparisons never tie. */
    synchronized long now() {
        lastTime = Math.max(lastTime + 1, System.currentTimeMillis());
        return lastTime;
    }

    synchronized String newId() {
        return "" + (++nextId);
    }

    // ---------------------------------------------------------------- accounts

    public synchronized User user(long id) {
        return users.get(id);
    }

    /** The user of an Access-Token, or the error the app handles. */
    public synchronized User auth(String token) {
        User u = null;
        if (token != null && !token.isEmpty()) {
            for (User x : users.values()) {
                if (token.equals(x.token)) {
                    u = x;
                }
            }
        }
        if (u == null) throw new ApiException(TOKEN_INVALID, "Your session has expired");
        checkStatus(u);
        return u;
    }

    private void checkStatus(User u) {
        if (u.status == REMOVED) throw new ApiException(ACCOUNT_REMOVED, "This account has been removed");
        if (u.status == BLOCKED) throw new ApiException(ACCOUNT_BLOCKED, "This account has been blocked");
    }

    private User byEmail(String email) {
        for (User u : users.values()) {
            if (u.email != null && u.email.equalsIgnoreCase(email == null ? "" : email.trim())) return u;
        }
        return null;
    }

    public synchronized void validateEmail(String email) {
        if (email == null || !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new ApiException(BAD_REQUEST, "Please enter a valid email");
        }
        if (byEmail(email) != null) throw new ApiException(EMAIL_TAKEN, "This email is already registered");
    }

    public synchronized User register(Map<String, String> form) {
        validateEmail(form.get("email"));
        if (empty(form.get("password"))) throw new ApiException(BAD_REQUEST, "Please enter a password");
        if (empty(form.get("name"))) throw new ApiException(BAD_REQUEST, "Please enter a name");
        User u = new User(Long.parseLong(newId()));
        u.email = form.get("email").trim();
        u.password = form.get("password");
        u.fields.put("pushSettings", "1");
        for (Map.Entry<String, String> e : form.entrySet()) {
            if (!e.getKey().equals("email")) setField(u, e.getKey(), e.getValue());
        }
        users.put(u.id, u);
        signIn(u);
        return u;
    }

    public synchronized User login(String email, String password) {
        User u = byEmail(email);
        if (u == null) throw new ApiException(NO_ACCOUNT, "No account with this email");
        if (!u.password.equals(password)) throw new ApiException(WRONG_PASSWORD, "Wrong email or password");
        checkStatus(u);
        signIn(u);
        return u;
    }

    private void signIn(User u) {
        u.token = UUID.randomUUID().toString().replace("-", "");
        u.loginTime = now();
    }

    public synchronized void logout(User u) {
        u.token = null;
        u.pushToken = null;
    }

    /** update_email sends the password as typed, the other calls send it in Base64: both match. */
    private boolean passwordMatches(User u, String password) {
        if (password == null) return false;
        return u.password.equals(password)
                || u.password.equals(java.util.Base64.getEncoder().encodeToString(password.getBytes(UTF8)));
    }

    public synchronized void remove(User u, String password, String reason) {
        if (!passwordMatches(u, password)) throw new ApiException(WRONG_PASSWORD, "Wrong password");
        u.status = REMOVED;
        u.removeReason = reason;
        logout(u);
    }

    public synchronized void updateEmail(User u, String email, String password) {
        if (!passwordMatches(u, password)) throw new ApiException(WRONG_PASSWORD, "Wrong password");
        if (email != null && email.trim().equalsIgnoreCase(u.email)) return;
        validateEmail(email);
        u.email = email.trim();
    }

    /** No mail leaves this machine: the new password goes to the outbox. */
    public synchronized void forgotPassword(String email) {
        User u = byEmail(email);
        if (u == null) throw new ApiException(NO_ACCOUNT, "No account with this email");
        checkStatus(u);
        String plain = UUID.randomUUID().toString().substring(0, 8);
        u.password = java.util.Base64.getEncoder().encodeToString(plain.getBytes(UTF8));
        outbox.add(new String[]{u.email, "Your new password", plain});
    }

    /** Mails sent so far: {to, subject, body}. */
    public synchronized List<String[]> outbox() {
        return new ArrayList<>(outbox);
    }

    /** A new password is taken only with the current one as old_password. */
    public synchronized void update(User u, Map<String, String> form) {
        if (!empty(form.get("password")) && !passwordMatches(u, form.get("old_password"))) {
            throw new ApiException(WRONG_PASSWORD, "Wrong password");
        }
        for (Map.Entry<String, String> e : form.entrySet()) setField(u, e.getKey(), e.getValue());
    }

    private void setField(User u, String key, String value) {
        if (key.equals("password")) {
            if (!empty(value)) u.password = value;
            return;
        }
        if (SERVER_FIELDS.contains(key)) return;
        String name = key.equals("latitude") ? "gpsLat" : key.equals("longitude") ? "gpsLon" : camel(key);
        u.fields.put(name, NUMBER_FIELDS.contains(name) ? num(value) : value);
    }

    /** The operator's moderation: ACTIVE, BLOCKED (answers 30004) or REMOVED (answers 30005). */
    public synchronized void setAccountStatus(long id, int status) {
        existing(id).status = status;
    }

    public synchronized void setPushToken(User u, String token) {
        u.pushToken = token;
    }

    /** The XMPP login of the chat server: "threesome_<id>" and the profile's randomStr. */
    public synchronized User chatLogin(String username, String password) {
        if (username == null || !username.startsWith("threesome_")) return null;
        try {
            User u = users.get(Long.parseLong(username.substring("threesome_".length())));
            return u != null && u.status == ACTIVE && u.password.equals(password) ? u : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- profiles

    /** The profile as another user (viewer) sees it; viewer == u or null for one's own. */
    synchronized JSONObject profile(User u, User viewer) {
        JSONObject o = new JSONObject();
        for (String k : TEXT_FIELDS) o.put(k, u.text(k));
        for (String k : NUMBER_FIELDS) o.put(k, num(u.fields.get(k)));
        o.put("age", age(u));
        o.put("id", u.id);
        o.put("status", u.status);
        o.put("gold", u.gold);
        o.put("loginTime", u.loginTime);
        o.put("verifyStatus", u.verifyStatus == VERIFIED ? 1 : 0);
        int count = 0, privateCount = 0;
        for (Photo p : photos.values()) {
            if (p.owner == u.id && isAlbumType(p.type)) count++;
            if (p.owner == u.id && "6".equals(p.type)) privateCount++;
        }
        o.put("photosCnt", count);
        o.put("hasPrivatePhoto", privateCount > 0 ? 1 : 0);
        if (viewer == null || viewer == u) {
            o.put("email", u.email);
            o.put("token", u.token);
        } else {
            o.put("likedByMe", has(likes, viewer.id, u.id) ? 1 : 0);
            o.put("likedMe", has(likes, u.id, viewer.id) ? 1 : 0);
            o.put("blockedByMe", has(blocks, viewer.id, u.id) ? 1 : 0);
            o.put("blockedMe", has(blocks, u.id, viewer.id) ? 1 : 0);
            Access mine = access(viewer.id, u.id), theirs = access(u.id, viewer.id);
            o.put("privatePhotoAccessStatus", mine == null ? 0 : mine.status);
            o.put("hasMyPrivatePhotoAccess", theirs != null && theirs.status == ACCESS_GRANTED ? 1 : 0);
        }
        return o;
    }

    /** get_details: the profile with its album and verification; a visit when it is another's. */
    public synchronized JSONObject details(User viewer, long id) {
        User u = existing(id);
        if (u != viewer && u.status == ACTIVE && !blockedEitherWay(viewer, u)) {
            long[] v = visits.computeIfAbsent(u.id, k -> new HashMap<>()).computeIfAbsent(viewer.id, k -> new long[2]);
            v[0]++;
            v[1] = now();
        }
        JSONObject o = profile(u, viewer);
        JSONArray list = new JSONArray();
        for (Photo p : photos.values()) {
            if (p.owner == u.id && ("3".equals(p.type) || "6".equals(p.type))) list.add(photo(p));
        }
        o.put("photoList", list);
        JSONArray verify = new JSONArray();
        if (u.verifyStatus != 0) {
            JSONObject item = new JSONObject();
            item.put("verifyType", VERIFY_TYPE_PHOTO);
            item.put("verifyStatus", u.verifyStatus);
            verify.add(item);
        }
        o.put("verifyList", verify);
        return o;
    }

    public synchronized JSONObject basic(User viewer, long id) {
        User u = existing(id);
        JSONObject o = new JSONObject();
        o.put("id", u.id);
        for (String k : new String[]{"name", "mainPhoto", "gender", "birthday"}) o.put(k, u.text(k));
        o.put("age", age(u));
        o.put("status", u.status);
        o.put("gold", u.gold);
        o.put("blockedByMe", has(blocks, viewer.id, u.id) ? 1 : 0);
        o.put("blockedMe", has(blocks, u.id, viewer.id) ? 1 : 0);
        return o;
    }

    private User existing(long id) {
        User u = users.get(id);
        if (u == null) throw new ApiException(NOT_FOUND, "This user does not exist");
        return u;
    }

    /** Another user one may act on: existing, active and not blocked either way. */
    private User other(User me, long id) {
        User u = existing(id);
        if (u == me) throw new ApiException(BAD_REQUEST, "Not allowed on your own profile");
        if (u.status != ACTIVE) throw new ApiException(FORBIDDEN, "This user is not available");
        if (blockedEitherWay(me, u)) throw new ApiException(FORBIDDEN, "This user is not available");
        return u;
    }

    /** Counters of get_notice; "new" means since the matching list was last fetched. */
    public synchronized JSONObject notice(User me) {
        JSONObject o = new JSONObject();
        o.put("id", me.id);
        o.put("name", me.name());
        int[] v = countSince(visitsOf(me), me.seenVisitors);
        o.put("newVisitors", v[0]);
        o.put("totalVisitors", v[1]);
        int[] l = countSince(likers(me, false), me.seenLikes);
        o.put("newLikes", l[0]);
        o.put("totalLikes", l[1]);
        int[] m = countSince(matches(me), me.seenMatches);
        o.put("newMatches", m[0]);
        o.put("totalMatches", m[1]);
        int newAccess = 0, totalAccess = 0;
        for (Access a : accesses) {
            if (a.owner == me.id) {
                totalAccess++;
                if (a.time > me.seenAccess) newAccess++;
            }
        }
        o.put("newPrivateAccess", newAccess);
        o.put("totalPrivateAccess", totalAccess);
        int[] ml = new int[2], mc = new int[2];
        for (Object[] n : momentNotices(me)) {
            int[] c = (Integer) n[0] == NOTICE_LIKE ? ml : mc;
            c[1]++;
            if ((Long) n[2] > me.seenMoments) c[0]++;
        }
        o.put("newMomentsLikes", ml[0]);
        o.put("totalMomentsLikes", ml[1]);
        o.put("newMomentsComments", mc[0]);
        o.put("totalMomentsComments", mc[1]);
        int newWinks = 0, totalWinks = 0;
        for (Object[] w : winks) {
            if ((Long) w[1] == me.id) {
                totalWinks++;
                if ((Long) w[3] > me.seenWinks) newWinks++;
            }
        }
        o.put("newWinks", newWinks);
        o.put("totalWinks", totalWinks);
        o.put("photoVerifyStatus", me.verifyStatus);
        return o;
    }

    private static int[] countSince(Map<User, Long> timed, long seen) {
        int n = 0;
        for (long t : timed.values()) if (t > seen) n++;
        return new int[]{n, timed.size()};
    }

    // ---------------------------------------------------------------- photos

    static boolean isAlbumType(String type) {
        return "1".equals(type) || "3".equals(type) || "6".equals(type);
    }

    JSONObject photo(Photo p) {
        JSONObject o = new JSONObject();
        o.put("id", p.id);
        o.put("type", p.type);
        o.put("imageUrl", p.imageUrl);
        o.put("storageKey", p.storageKey);
        o.put("profileId", "" + p.owner);
        o.put("isMainPhoto", "1".equals(p.type) ? 1 : 0);
        return o;
    }

    /** upload_photo: types 1 main, 3 public, 6 private, 2 moment, 5 feedback, 7 verification. */
    public synchronized JSONObject addPhoto(User me, String storageKey, String imageUrl, String type, boolean main) {
        if (empty(imageUrl) || empty(storageKey)) throw new ApiException(BAD_REQUEST, "The photo is missing");
        Photo p = new Photo();
        p.id = newId();
        p.owner = me.id;
        p.storageKey = storageKey;
        p.imageUrl = imageUrl;
        p.type = main ? "1" : empty(type) ? "3" : type;
        if ("1".equals(p.type)) {
            for (Photo old : photos.values()) {
                if (old.owner == me.id && "1".equals(old.type)) old.type = "3";
            }
            me.fields.put("mainPhoto", imageUrl);
        }
        if ("7".equals(p.type)) me.verifyStatus = VERIFY_PENDING;
        photos.put(p.id, p);
        return photo(p);
    }

    public synchronized void deletePhoto(User me, String storageKey) {
        Photo p = ownPhoto(me, storageKey, null);
        photos.remove(p.id);
        if ("1".equals(p.type)) me.fields.put("mainPhoto", "");
    }

    public synchronized void setMainPhoto(User me, String imageUrl) {
        Photo p = ownPhoto(me, null, imageUrl);
        if (!isAlbumType(p.type)) throw new ApiException(BAD_REQUEST, "This photo can not be the main photo");
        for (Photo old : photos.values()) {
            if (old.owner == me.id && "1".equals(old.type)) old.type = "3";
        }
        p.type = "1";
        me.fields.put("mainPhoto", p.imageUrl);
    }

    private Photo ownPhoto(User me, String storageKey, String imageUrl) {
        for (Photo p : photos.values()) {
            if (p.owner == me.id && (p.storageKey.equals(storageKey) || p.imageUrl.equals(imageUrl))) return p;
        }
        throw new ApiException(NOT_FOUND, "This photo does not exist");
    }

    private Photo photoByKey(String key) {
        for (Photo p : photos.values()) {
            if (p.storageKey.equals(key) || p.id.equals(key)) return p;
        }
        return null;
    }

    /** get_photos: one's own photos of the listed types ("1,3,6"); every upload is approved. */
    public synchronized JSONArray photos(User me, String approved, String types) {
        JSONArray list = new JSONArray();
        boolean approvedWanted = empty(approved) || Arrays.asList(approved.split(",")).contains("1");
        for (Photo p : photos.values()) {
            if (p.owner == me.id && approvedWanted && (empty(types) ? isAlbumType(p.type)
                    : Arrays.asList(types.split(",")).contains(p.type))) list.add(photo(p));
        }
        return list;
    }

    /** can_verify: 1 when one has a main photo and no verification pending or done. */
    public synchronized int canVerify(User me) {
        return !me.text("mainPhoto").isEmpty() && me.verifyStatus != VERIFY_PENDING
                && me.verifyStatus != VERIFIED ? 1 : 0;
    }

    private Access access(long from, long owner) {
        for (Access a : accesses) {
            if (a.from == from && a.owner == owner) return a;
        }
        return null;
    }

    /** request_private_photo: me asks the owner to see the owner's private photos. */
    public synchronized void requestPrivate(User me, long ownerId) {
        User owner = other(me, ownerId);
        if (access(me.id, owner.id) == null) {
            Access a = new Access();
            a.from = me.id;
            a.owner = owner.id;
            a.status = ACCESS_REQUESTED;
            a.time = now();
            accesses.add(a);
        }
    }

    /** share_private_photo: me lets fromId see my private photos, asked for or not. */
    public synchronized void sharePrivate(User me, long fromId) {
        User u = other(me, fromId);
        Access a = access(u.id, me.id);
        if (a == null) {
            a = new Access();
            a.from = u.id;
            a.owner = me.id;
            a.time = now();
            accesses.add(a);
        }
        a.status = ACCESS_GRANTED;
    }

    /** delete_access_request: drops fromId's request for (or access to) my private photos. */
    public synchronized void deleteAccess(User me, long fromId) {
        Access a = access(fromId, me.id);
        if (a != null) accesses.remove(a);
    }

    /** The two access lists: requests to me (clears the "new" count), or my own requests. */
    public synchronized List<JSONObject> accessList(User me, boolean toMe) {
        List<Access> list = new ArrayList<>();
        for (Access a : accesses) {
            if ((toMe ? a.owner : a.from) == me.id && users.get(toMe ? a.from : a.owner).status == ACTIVE) list.add(a);
        }
        list.sort((a, b) -> Long.compare(b.time, a.time));
        if (toMe) me.seenAccess = now();
        List<JSONObject> out = new ArrayList<>();
        for (Access a : list) {
            JSONObject o = profile(users.get(toMe ? a.from : a.owner), me);
            o.put("fromId", "" + a.from);
            o.put("requestId", "" + a.owner);
            o.put("requestStatus", a.status);
            out.add(o);
        }
        return out;
    }

    // ---------------------------------------------------------------- relations

    private static boolean has(Map<Long, Map<Long, Long>> rel, long a, long b) {
        Map<Long, Long> m = rel.get(a);
        return m != null && m.containsKey(b);
    }

    private static void put(Map<Long, Map<Long, Long>> rel, long a, long b, long time) {
        rel.computeIfAbsent(a, k -> new HashMap<>()).put(b, time);
    }

    private static void drop(Map<Long, Map<Long, Long>> rel, long a, long b) {
        Map<Long, Long> m = rel.get(a);
        if (m != null) m.remove(b);
    }

    private boolean blockedEitherWay(User a, User b) {
        return has(blocks, a.id, b.id) || has(blocks, b.id, a.id);
    }

    /** Someone shown to me in lists: another active user, not blocked either way. */
    private boolean visible(User me, User u) {
        return u != me && u.status == ACTIVE && !blockedEitherWay(me, u);
    }

    /** like: returns 1 when the other already likes me (a match). */
    public synchronized int like(User me, long id) {
        User u = other(me, id);
        if (!has(likes, me.id, u.id)) put(likes, me.id, u.id, now());
        drop(passes, me.id, u.id);
        return has(likes, u.id, me.id) ? 1 : 0;
    }

    /** My like goes, or with likeOfMe (a row of my Likes-me list) that user's like of me. */
    public synchronized void unlike(User me, long id, boolean likeOfMe) {
        if (likeOfMe) drop(likes, existing(id).id, me.id);
        else drop(likes, me.id, existing(id).id);
    }

    /** swipe/unmatch: my like goes and the user is passed, so the match ends on both sides. */
    public synchronized void unmatch(User me, long id) {
        User u = existing(id);
        drop(likes, me.id, u.id);
        put(passes, me.id, u.id, now());
    }

    public synchronized void pass(User me, long id) {
        User u = existing(id);
        if (u == me) throw new ApiException(BAD_REQUEST, "Not allowed on your own profile");
        drop(likes, me.id, u.id);
        put(passes, me.id, u.id, now());
    }

    public synchronized void block(User me, long id) {
        User u = existing(id);
        if (u == me) throw new ApiException(BAD_REQUEST, "Not allowed on your own profile");
        if (!has(blocks, me.id, u.id)) put(blocks, me.id, u.id, now());
    }

    public synchronized void unblock(User me, long id) {
        drop(blocks, me.id, id);
    }

    public synchronized void report(User me, long id, String reason) {
        User u = existing(id);
        reports.add(new Object[]{me.id, u.id, reason, now()});
    }

    /** Reports sent so far: {reporter id, reported id, reason, time}. */
    public synchronized List<Object[]> reports() {
        return new ArrayList<>(reports);
    }

    public synchronized void wink(User me, long id, String type) {
        User u = other(me, id);
        winks.add(new Object[]{me.id, u.id, type, now()});
    }

    /**
     * Users who like me (and whom I have not liked back, unless withMatches), with the time;
     * accounts no longer active stay, with their status, so that the list can delete them.
     */
    private Map<User, Long> likers(User me, boolean withMatches) {
        Map<User, Long> out = new HashMap<>();
        for (Map.Entry<Long, Map<Long, Long>> e : likes.entrySet()) {
            User u = users.get(e.getKey());
            Long t = e.getValue().get(me.id);
            if (t != null && u != me && !blockedEitherWay(me, u) && (withMatches || !has(likes, me.id, u.id))) out.put(u, t);
        }
        return out;
    }

    /** Users I like who have not liked me back. */
    private Map<User, Long> liked(User me) {
        Map<User, Long> out = new HashMap<>();
        Map<Long, Long> mine = likes.get(me.id);
        if (mine != null) {
            for (Map.Entry<Long, Long> e : mine.entrySet()) {
                User u = users.get(e.getKey());
                if (visible(me, u) && !has(likes, u.id, me.id)) out.put(u, e.getValue());
            }
        }
        return out;
    }

    /** Mutual likes, timed by the later of the two likes. */
    private Map<User, Long> matches(User me) {
        Map<User, Long> out = new HashMap<>();
        Map<Long, Long> mine = likes.get(me.id);
        if (mine != null) {
            for (Map.Entry<Long, Long> e : mine.entrySet()) {
                User u = users.get(e.getKey());
                Long back = likes.containsKey(u.id) ? likes.get(u.id).get(me.id) : null;
                if (back != null && visible(me, u)) out.put(u, Math.max(back, e.getValue()));
            }
        }
        return out;
    }

    private Map<User, Long> visitsOf(User me) {
        Map<User, Long> out = new HashMap<>();
        Map<Long, long[]> m = visits.get(me.id);
        if (m != null) {
            for (Map.Entry<Long, long[]> e : m.entrySet()) {
                User u = users.get(e.getKey());
                if (visible(me, u)) out.put(u, e.getValue()[1]);
            }
        }
        return out;
    }

    /** The contacts lists: "liked_me", "my_likes", "matched", "visitors", "blocked". */
    public synchronized List<JSONObject> contacts(User me, String kind) {
        Map<User, Long> timed;
        switch (kind) {
            case "liked_me":
                timed = likers(me, false);
                me.seenLikes = now();
                break;
            case "my_likes":
                timed = liked(me);
                break;
            case "matched":
                timed = matches(me);
                me.seenMatches = now();
                break;
            case "visitors":
                timed = visitsOf(me);
                me.seenVisitors = now();
                break;
            default:
                timed = new HashMap<>();
                Map<Long, Long> m = blocks.get(me.id);
                if (m != null) for (Map.Entry<Long, Long> e : m.entrySet()) timed.put(users.get(e.getKey()), e.getValue());
        }
        List<Map.Entry<User, Long>> list = new ArrayList<>(timed.entrySet());
        list.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        List<JSONObject> out = new ArrayList<>();
        for (Map.Entry<User, Long> e : list) {
            JSONObject o = profile(e.getKey(), me);
            if (kind.equals("visitors")) o.put("visitedCount", visits.get(me.id).get(e.getKey().id)[0]);
            out.add(o);
        }
        return out;
    }

    public synchronized void deleteVisitor(User me, long visitorId) {
        Map<Long, long[]> m = visits.get(me.id);
        if (m != null) m.remove(visitorId);
    }

    // ---------------------------------------------------------------- browse and swipe

    /** Whether u fits my saved preferences: gender, age range and region. */
    private boolean fitsPreferences(User me, User u) {
        if (!bits(me.text("filterGender"), u.text("gender"))) return false;
        long age = toLong(age(u)), min = toLong(me.text("filterMinAge")), max = toLong(me.text("filterMaxAge"));
        if ((min > 0 && age < min) || (max > 0 && age > max)) return false;
        return sameOrAny(me.text("filterCountry"), u.text("countryGeoNameId"))
                && sameOrAny(me.text("filterState"), u.text("stateGeoNameId"))
                && sameOrAny("" + toLong(me.fields.get("filterCity")), u.text("cityGeoNameId"));
    }

    /** browse/get_list: preferences plus the filter screen's fields, newest sign-in first. */
    public synchronized List<JSONObject> browse(User me, Map<String, String> q) {
        List<User> list = new ArrayList<>();
        for (User u : users.values()) {
            if (!visible(me, u) || !fitsPreferences(me, u)) continue;
            if (!bits(q.get("sexuality"), u.text("sexuality")) || !bits(q.get("role"), "" + toLong(u.fields.get("role")))
                    || !bits(q.get("body_type"), u.text("bodyType")) || !bits(q.get("religion"), u.text("religion"))
                    || !bits(q.get("religion_service_cycle"), u.text("religionServiceCycle"))) continue;
            long height = toLong(u.text("height"));
            long minHeight = toLong(q.get("filter_min_height")), maxHeight = toLong(q.get("filter_max_height"));
            if ((minHeight > 0 || maxHeight > 0) && (height <= 0 || (minHeight > 0 && height < minHeight)
                    || (maxHeight > 0 && height > maxHeight))) continue;
            if (!empty(q.get("gps_region")) && !u.text("gpsRegion").isEmpty()
                    && !q.get("gps_region").equalsIgnoreCase(u.text("gpsRegion"))) continue;
            if (toLong(q.get("distance")) > 0 && !empty(q.get("latitude")) && !empty(q.get("longitude"))) {
                double lat = toDouble(u.fields.get("gpsLat")), lon = toDouble(u.fields.get("gpsLon"));
                if ((lat == 0 && lon == 0) || km(toDouble(q.get("latitude")), toDouble(q.get("longitude")), lat, lon)
                        > toLong(q.get("distance"))) continue;
            }
            list.add(u);
        }
        list.sort((a, b) -> a.loginTime != b.loginTime ? Long.compare(b.loginTime, a.loginTime) : Long.compare(b.id, a.id));
        List<JSONObject> out = new ArrayList<>();
        for (User u : list) out.add(profile(u, me));
        return out;
    }

    /** The users the swipe deck may still show: fitting, and neither liked nor passed by me. */
    private List<User> swipeCandidates(User me) {
        List<User> list = new ArrayList<>();
        for (User u : users.values()) {
            if (visible(me, u) && fitsPreferences(me, u) && !has(likes, me.id, u.id) && !has(passes, me.id, u.id)) list.add(u);
        }
        // those who already like me first, then the newest sign-in
        list.sort((a, b) -> {
            int la = has(likes, a.id, me.id) ? 0 : 1, lb = has(likes, b.id, me.id) ? 0 : 1;
            return la != lb ? la - lb : Long.compare(b.loginTime, a.loginTime);
        });
        return list;
    }

    public synchronized List<JSONObject> swipe(User me, int size) {
        List<JSONObject> out = new ArrayList<>();
        for (User u : swipeCandidates(me)) {
            if (out.size() >= size) break;
            out.add(profile(u, me));
        }
        return out;
    }

    public synchronized JSONObject swipeInfo(User me) {
        JSONObject o = new JSONObject();
        long now = System.currentTimeMillis();
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(now);
        c.set(java.util.Calendar.HOUR_OF_DAY, 0);
        c.set(java.util.Calendar.MINUTE, 0);
        c.set(java.util.Calendar.SECOND, 0);
        c.set(java.util.Calendar.MILLISECOND, 0);
        long dayStart = c.getTimeInMillis();
        int today = 0;
        for (Map<Long, Map<Long, Long>> rel : Arrays.asList(likes, passes)) {
            Map<Long, Long> m = rel.get(me.id);
            if (m != null) for (long t : m.values()) if (t >= dayStart) today++;
        }
        o.put("totalProfile", swipeCandidates(me).size());
        o.put("isGold", me.gold);
        o.put("totalRoundInToday", today);
        o.put("sysNow", now);
        o.put("timeLeftToday", dayStart + 24 * 3600 * 1000L - now);
        return o;
    }

    // ---------------------------------------------------------------- moments

    public synchronized void publish(User me, String content, String images) {
        Photo image = empty(images) ? null : photoByKey(images);
        if (empty(content) && image == null) throw new ApiException(BAD_REQUEST, "Please write something or add a photo");
        Moment m = new Moment();
        m.id = newId();
        m.owner = me.id;
        m.content = content == null ? "" : content;
        m.image = image;
        m.createAt = now();
        moments.put(m.id, m);
    }

    JSONObject moment(Moment m, User viewer) {
        JSONObject o = new JSONObject();
        o.put("id", m.id);
        o.put("profileId", "" + m.owner);
        o.put("profile", profile(users.get(m.owner), viewer));
        o.put("content", m.content);
        JSONArray images = new JSONArray();
        if (m.image != null) images.add(photo(m.image));
        o.put("imagesList", images);
        o.put("voted", m.votes.containsKey(viewer.id) ? 1 : 0);
        o.put("totalVotes", m.votes.size());
        o.put("totalComments", m.comments.size());
        o.put("createAt", m.createAt);
        return o;
    }

    /** The feed, newest first: by one author when profileId is set, else everyone's, by gender. */
    public synchronized List<JSONObject> moments(User me, String profileId, String filterGender) {
        List<JSONObject> out = new ArrayList<>();
        List<Moment> list = new ArrayList<>(moments.values());
        Collections.reverse(list);
        for (Moment m : list) {
            User author = users.get(m.owner);
            if (!empty(profileId) && !profileId.equals("" + m.owner)) continue;
            if (author != me && !visible(me, author)) continue;
            if (empty(profileId) && author != me && !bits(filterGender, author.text("gender"))) continue;
            out.add(moment(m, me));
        }
        return out;
    }

    private Moment momentFor(User me, String id) {
        Moment m = moments.get(id);
        if (m == null) throw new ApiException(NOT_FOUND, "This moment has been deleted");
        User author = users.get(m.owner);
        if (author != me && !visible(me, author)) throw new ApiException(FORBIDDEN, "This moment is not available");
        return m;
    }

    public synchronized JSONObject moment(User me, String id) {
        return moment(momentFor(me, id), me);
    }

    public synchronized void deleteMoment(User me, String id) {
        Moment m = momentFor(me, id);
        if (m.owner != me.id) throw new ApiException(FORBIDDEN, "Only your own moments can be deleted");
        moments.remove(id);
    }

    public synchronized void vote(User me, String id) {
        Moment m = momentFor(me, id);
        if (!m.votes.containsKey(me.id)) m.votes.put(me.id, now());
    }

    public synchronized void revoke(User me, String id) {
        momentFor(me, id).votes.remove(me.id);
    }

    public synchronized void comment(User me, String id, String text) {
        if (empty(text)) throw new ApiException(BAD_REQUEST, "Please write a comment");
        Moment m = momentFor(me, id);
        Comment c = new Comment();
        c.id = newId();
        c.from = me.id;
        c.text = text;
        c.time = now();
        m.comments.add(c);
    }

    /** get_likes / get_comments, newest first. */
    public synchronized List<JSONObject> momentActions(User me, String id, boolean comments) {
        Moment m = momentFor(me, id);
        List<JSONObject> out = new ArrayList<>();
        if (comments) {
            for (Comment c : m.comments) out.add(0, action(m, users.get(c.from), me, c.text));
        } else {
            for (long u : m.votes.keySet()) out.add(0, action(m, users.get(u), me, null));
        }
        return out;
    }

    private JSONObject action(Moment m, User u, User viewer, String text) {
        JSONObject o = profile(u, viewer);
        o.put("momentId", m.id);
        o.put("momentOwnerId", "" + m.owner);
        if (text != null) o.put("comments", text);
        return o;
    }

    /** Likes and comments by others on my moments: {type, moment, time, user id, notice id}. */
    private List<Object[]> momentNotices(User me) {
        List<Object[]> out = new ArrayList<>();
        for (Moment m : moments.values()) {
            if (m.owner != me.id) continue;
            for (Map.Entry<Long, Long> v : m.votes.entrySet()) {
                if (v.getKey() != me.id && visible(me, users.get(v.getKey()))) {
                    out.add(new Object[]{NOTICE_LIKE, m, v.getValue(), v.getKey(), "v" + m.id + "-" + v.getKey()});
                }
            }
            for (Comment c : m.comments) {
                if (c.from != me.id && visible(me, users.get(c.from))) {
                    out.add(new Object[]{NOTICE_COMMENT, m, c.time, c.from, "c" + c.id});
                }
            }
        }
        out.sort((a, b) -> Long.compare((Long) b[2], (Long) a[2]));
        return out;
    }

    public synchronized List<JSONObject> momentNoticeList(User me) {
        List<JSONObject> out = new ArrayList<>();
        for (Object[] n : momentNotices(me)) {
            Moment m = (Moment) n[1];
            JSONObject o = new JSONObject();
            o.put("id", n[4]);
            o.put("fromId", "" + n[3]);
            o.put("profile", profile(users.get((Long) n[3]), me));
            o.put("momentId", m.id);
            o.put("momentOwnerId", "" + m.owner);
            JSONArray images = new JSONArray();
            if (m.image != null) images.add(photo(m.image));
            o.put("momentImagesList", images);
            o.put("momentContent", m.content);
            o.put("noticeType", n[0]);
            o.put("createAt", n[2]);
            out.add(o);
        }
        me.seenMoments = now();
        return out;
    }

    // ---------------------------------------------------------------- feedback

    public synchronized String feedback(User me, String content, String images) {
        if (empty(content)) throw new ApiException(BAD_REQUEST, "Please write your feedback");
        Photo p = empty(images) ? null : photoByKey(images);
        String id = newId();
        feedbacks.put(id, new Object[]{me.id, content, p == null ? images : p.imageUrl, now()});
        return id;
    }

    /** Feedback sent so far: {user id, content, picture url or key, time}. */
    public synchronized List<Object[]> feedbacks() {
        return new ArrayList<>(feedbacks.values());
    }

    /** One's own feedback: {content, picture url or null}. */
    public synchronized Object[] feedback(User me, String id) {
        Object[] f = feedbacks.get(id);
        if (f == null || (Long) f[0] != me.id) throw new ApiException(NOT_FOUND, "This feedback does not exist");
        return new Object[]{f[1], f[2]};
    }

    // ---------------------------------------------------------------- messages

    private static String pair(long user, long partner) {
        return user + ":" + partner;
    }

    /** 1 when from may write to to, otherwise the reason bits (the chat server answers a refused message with them). */
    public synchronized int messageErrorCode(long fromId, long toId) {
        User from = existing(fromId), to = existing(toId);
        int code = 0;
        if (has(blocks, to.id, from.id)) code |= MSG_BLOCKED_ME;
        if (has(blocks, from.id, to.id)) code |= MSG_I_BLOCKED;
        if (to.status != ACTIVE) code |= MSG_UNAVAILABLE;
        boolean matched = has(likes, from.id, to.id) && has(likes, to.id, from.id);
        boolean answered = false;
        for (Message m : messages) {
            if (m.fromId == to.id && m.toId == from.id) answered = true;
        }
        if (from.gold <= 0 && !matched && !answered) code |= MSG_NEEDS_UPGRADE;
        return code == 0 ? MSG_ALLOWED : code;
    }

    public synchronized JSONObject canMessage(User me, long id) {
        int code = messageErrorCode(me.id, id);
        JSONObject o = new JSONObject();
        o.put("canMessage", code == MSG_ALLOWED ? 1 : 0);
        // the app reads errorCode as 1 = may write, else upgrade; it learns of blocks from the
        // profile and from the chat server's answer to the message
        o.put("errorCode", (code & MSG_NEEDS_UPGRADE) != 0 ? MSG_NEEDS_UPGRADE : MSG_ALLOWED);
        o.put("profile", profile(users.get(id), me));
        return o;
    }

    /** Stores a chat message (the chat server calls this for every message it routes). */
    public synchronized Message addMessage(String id, long fromId, long toId, String type, String body) {
        Message last = null;
        for (Message m : messages) {
            if ((m.fromId == fromId && m.toId == toId) || (m.fromId == toId && m.toId == fromId)) last = m;
        }
        Message m = new Message();
        m.id = empty(id) ? UUID.randomUUID().toString() : id;
        m.fromId = fromId;
        m.toId = toId;
        m.type = empty(type) ? "0" : type;
        m.body = body == null ? "" : body;
        m.createAt = now();
        m.isShow = last == null || m.createAt - last.createAt > TIME_HEADER_GAP ? 1 : 0;
        messages.add(m);
        return m;
    }

    /** The messages between me and partner that I have not deleted, oldest first. */
    public synchronized List<Message> history(long me, long partner) {
        long from = deletedAt.getOrDefault(pair(me, partner), 0L);
        List<Message> out = new ArrayList<>();
        for (Message m : messages) {
            if (m.createAt > from && ((m.fromId == me && m.toId == partner) || (m.fromId == partner && m.toId == me))) {
                out.add(m);
            }
        }
        return out;
    }

    private int unread(long me, long partner) {
        long from = Math.max(readAt.getOrDefault(pair(me, partner), 0L), deletedAt.getOrDefault(pair(me, partner), 0L));
        int n = 0;
        for (Message m : messages) if (m.fromId == partner && m.toId == me && m.createAt > from) n++;
        return n;
    }

    /** Partners of my conversations, latest message first. */
    public synchronized List<Long> partners(long me) {
        List<Long> out = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            Message m = messages.get(i);
            long partner = m.fromId == me ? m.toId : m.toId == me ? m.fromId : -1;
            if (partner > 0 && !out.contains(partner)
                    && m.createAt > deletedAt.getOrDefault(pair(me, partner), 0L)) out.add(partner);
        }
        return out;
    }

    public synchronized int unreadTotal(long me) {
        int n = 0;
        for (long p : partners(me)) n += unread(me, p);
        return n;
    }

    public synchronized void markRead(long me, long partner) {
        readAt.put(pair(me, partner), now());
    }

    public synchronized void deleteConversation(long me, long partner) {
        deletedAt.put(pair(me, partner), now());
    }

    public synchronized List<JSONObject> conversations(User me) {
        List<JSONObject> out = new ArrayList<>();
        for (long p : partners(me.id)) {
            List<Message> h = history(me.id, p);
            Message last = h.get(h.size() - 1);
            JSONObject o = basic(me, p);
            o.put("type", last.type);
            o.put("body", last.body);
            o.put("updateAt", last.createAt);
            o.put("unreadCount", unread(me.id, p));
            out.add(o);
        }
        return out;
    }

    static JSONObject message(Message m) {
        JSONObject o = new JSONObject();
        o.put("id", m.id);
        o.put("fromId", m.fromId);
        o.put("toId", m.toId);
        o.put("type", m.type);
        o.put("body", m.body);
        o.put("createAt", m.createAt);
        o.put("updateAt", m.createAt);
        o.put("isShow", m.isShow);
        return o;
    }

    // ---------------------------------------------------------------- seed

    /** A demo user with a Base64 password, a main photo and more album photos (demo data). */
    public synchronized User addDemoUser(String email, String plainPassword, Map<String, String> form,
                                         int verifyStatus, String... photoUrls) {
        Map<String, String> f = new HashMap<>(form);
        f.put("email", email);
        f.put("password", java.util.Base64.getEncoder().encodeToString(plainPassword.getBytes(UTF8)));
        User u = register(f);
        u.token = null;
        for (int i = 0; i < photoUrls.length; i++) {
            String url = photoUrls[i];
            addPhoto(u, url.substring(url.lastIndexOf('/') + 1), url, i == 0 ? "1" : i % 3 == 0 ? "6" : "3", i == 0);
        }
        u.verifyStatus = verifyStatus;
        return u;
    }

    public synchronized void addDemoMoment(User u, String content, String imageUrl) {
        String key = imageUrl == null ? null : addPhoto(u, imageUrl.substring(imageUrl.lastIndexOf('/') + 1), imageUrl, "2", false).getString("id");
        publish(u, content, key);
    }

    // ---------------------------------------------------------------- helpers

    static final java.nio.charset.Charset UTF8 = java.nio.charset.Charset.forName("UTF-8");

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static String camel(String snake) {
        StringBuilder b = new StringBuilder();
        boolean up = false;
        for (char c : snake.toCharArray()) {
            if (c == '_') {
                up = true;
            } else {
                b.append(up ? Character.toUpperCase(c) : c);
                up = false;
            }
        }
        return b.toString();
    }

    /** The whole years the birthday (yyyy-MM-dd) gives today, as the app counts them; without one, the stored age. */
    static Object age(User u) {
        try {
            return Period.between(LocalDate.parse(u.text("birthday")), LocalDate.now()).getYears();
        } catch (DateTimeParseException e) {
            return num(u.fields.get("age"));
        }
    }

    static Object num(Object v) {
        if (v instanceof Number) return v;
        String s = v == null ? "" : v.toString().trim();
        try {
            return s.contains(".") ? (Object) Double.parseDouble(s) : (Object) Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static long toLong(Object v) {
        Object n = num(v);
        return ((Number) n).longValue();
    }

    static double toDouble(Object v) {
        return ((Number) num(v)).doubleValue();
    }

    /** A selector filter: empty or <= 0 accepts all, else a bit sum or comma list of keys. */
    static boolean bits(String filter, String value) {
        if (empty(filter)) return true;
        if (filter.contains(",")) return Arrays.asList(filter.replace(" ", "").split(",")).contains(value);
        long f = toLong(filter), v = toLong(value);
        return f <= 0 || (v > 0 && ((f & v) != 0 || f == v));
    }

    /** A region filter: empty, "-1" or "0" accepts all. */
    static boolean sameOrAny(String filter, String value) {
        return empty(filter) || filter.equals("-1") || filter.equals("0") || filter.equals(value);
    }

    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
