// Stand-in of the vendor's API server (stubs/): its state, kept in memory (users, readings, goals, devices, tasks done, statistics).
package decto.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every answer is computed here from the state and the request. All methods are synchronized: the
 * server answers on several threads.
 */
public class ServerStore {

    static class User {
        long id, score, eligibilityMillis;
        String email, pwd;
        String name = "", phone = "", birthdate = "", avatarImgPath = "", avatarServerPath = "";
        int gender, emailVisible, avatarRid;
        boolean active = true, loggedIn;
        final List<String> themes = new ArrayList<>();
        final Map<String, JSONObject> devices = new LinkedHashMap<>();
        final List<String> cards = new ArrayList<>();
        final Map<Long, Long> tasksDone = new HashMap<>();
        /** Subscriptions bought and activated: id, subscription_id, code, start_date, end_date. */
        final List<JSONObject> subscriptions = new ArrayList<>();
        /** Set for an additional user of another account (its products are the master's). */
        User master;
    }

    static class Reading {
        long id, userId, time;
        String sensorType, photoPath;
        final String[] values = new String[3];
        JSONObject location;
    }

    static class Goal {
        long id, userId, created, doneDate;
        int soberDays;
    }

    private static final long DAY = 24L * 60 * 60 * 1000;

    private final Map<Long, User> users = new LinkedHashMap<>();
    private final List<Reading> readings = new ArrayList<>();
    private final List<Goal> goals = new ArrayList<>();
    private final List<JSONObject> statistics = new ArrayList<>();
    private final Map<String, byte[]> photos = new HashMap<>();
    private long nextId = 1;

    // ---- for tests only ----

    /** Makes a stored account eligible until the given time; no message of the app can do this. */
    public synchronized void setEligible(String email, long untilMillis) {
        account(email).eligibilityMillis = untilMillis;
    }

    /** Makes a stored account an additional user of another, as a paid plan would; no message of the app can do this. */
    public synchronized void setAdditional(String email, String masterEmail) {
        account(email).master = account(masterEmail);
    }

    /** Gives a stored account a subscription it bought and activated, as a paid purchase would; no message of the app can do this. */
    public synchronized void addSubscription(String email, long subscriptionId, String code, String startDate, String endDate) throws JSONException {
        account(email).subscriptions.add(new JSONObject().put("id", nextId++).put("subscription_id", subscriptionId).put("code", code)
                .put("start_date", startDate).put("end_date", endDate));
    }

    /** Moves the account's goals back by the given days, as if set that long ago; only time can do this. */
    public synchronized void backdateGoals(String email, int days) {
        User u = byEmail(email);
        for (Goal g : goals) if (u != null && g.userId == u.id) g.created -= days * DAY;
    }

    public synchronized int readingsCount(String email) {
        User u = byEmail(email);
        int n = 0;
        for (Reading r : readings) if (u != null && r.userId == u.id) n++;
        return n;
    }

    public synchronized int statisticsCount() {
        return statistics.size();
    }

    /** The statistics' event types, in the order they came. */
    public synchronized List<String> statisticEvents() {
        List<String> events = new ArrayList<>();
        for (JSONObject s : statistics) events.add(s.optString("eventType"));
        return events;
    }

    // ---- users ----

    public synchronized JSONObject register(String email, String pwd) throws JSONException {
        email = email.trim();
        if (!email.contains("@") || pwd.isEmpty()) return error("E-mail and password are needed");
        if (byEmail(email) != null) return error("This e-mail is already registered");
        User u = newUser(email);
        u.pwd = pwd;
        u.loggedIn = true;
        return userReply(u);
    }

    public synchronized JSONObject login(String email, String pwd) throws JSONException {
        User u = byEmail(email.trim());
        if (u == null || !pwd.equals(u.pwd)) return error("Wrong e-mail or password");
        u.loggedIn = true;
        return userReply(u);
    }

    /** Google or Facebook sign-in: the e-mail is vouched for, a new one opens an account. */
    public synchronized JSONObject loginByEmail(String email) throws JSONException {
        email = email.trim();
        if (!email.contains("@")) return error("E-mail is needed");
        User u = byEmail(email);
        if (u == null) u = newUser(email);
        u.loggedIn = true;
        return userReply(u);
    }

    public synchronized JSONObject refresh(long uid) throws JSONException {
        User u = users.get(uid);
        return u == null ? error("Unknown user") : userReply(u);
    }

    public synchronized JSONObject update(long uid, JSONObject b) throws JSONException {
        User u = users.get(uid);
        if (u == null) return error("Unknown user");
        String email = b.optString("email").trim();
        User other = byEmail(email);
        if (email.contains("@") && (other == null || other == u)) u.email = email;
        u.name = b.optString("name", u.name);
        u.phone = b.optString("phone", u.phone);
        u.birthdate = b.optString("birthdate", u.birthdate);
        u.gender = b.optInt("gender", u.gender);
        u.emailVisible = b.optInt("emailvisible", u.emailVisible);
        u.avatarRid = b.optInt("avatarRid", u.avatarRid);
        u.avatarImgPath = b.optString("avatarImgPath", u.avatarImgPath);
        u.avatarServerPath = b.optString("avatarServerPath", u.avatarServerPath);
        return ok();
    }

    public synchronized JSONObject setStatus(long uid, JSONObject b) throws JSONException {
        User u = users.get(uid);
        if (u == null) return error("Unknown user");
        u.active = b.optBoolean("isActive", u.active);
        u.loggedIn = b.optBoolean("isLoggedIn", u.loggedIn);
        return ok();
    }

    public synchronized JSONObject addScore(long uid, long points) throws JSONException {
        User u = users.get(uid);
        if (u == null) return error("Unknown user");
        u.score += points;
        return ok();
    }

    public synchronized JSONObject addCard(long uid, String cardNr) throws JSONException {
        User u = users.get(uid);
        if (u == null) return error("Unknown user");
        // Only the last four digits are kept.
        u.cards.add(cardNr.length() > 4 ? cardNr.substring(cardNr.length() - 4) : cardNr);
        return ok();
    }

    public synchronized JSONObject buyTheme(long uid, String theme, int price) throws JSONException {
        User u = users.get(uid);
        if (u == null) return error("Unknown user");
        if (u.themes.contains(theme)) return ok();
        if (u.score < price) return error("Not enough points");
        u.score -= price;
        u.themes.add(theme);
        return ok();
    }

    public synchronized boolean exists(long uid) {
        return users.containsKey(uid);
    }

    /**
     * The user's subscriptions, each also as bought by the user; and the additional-user links the
     * user is in, ending with the master's eligibility.
     */
    public synchronized JSONObject subscriptions(long uid) throws JSONException {
        User u = users.get(uid);
        if (u == null) return error("Unknown user");
        JSONArray active = new JSONArray(), bought = new JSONArray(), associated = new JSONArray();
        for (JSONObject s : u.subscriptions) {
            active.put(s);
            bought.put(new JSONObject().put("id", s.getLong("id")).put("buyed_date", s.getString("start_date")).put("code", s.getString("code"))
                    .put("subscription_id", s.getLong("subscription_id")).put("user_email", u.email).put("is_activated", true));
        }
        for (User a : users.values()) {
            if (a.master != null && (a == u || a.master == u)) {
                associated.put(new JSONObject().put("main_user", a.master.email).put("additional_email", a.email)
                        .put("end_date", new SimpleDateFormat("yyyy-MM-dd").format(new Date(a.master.eligibilityMillis))));
            }
        }
        return new JSONObject().put("myactivesubscriptions", active).put("mybuyedsubscriptions", bought).put("associatedwithme", associated);
    }

    // ---- known devices and tasks ----

    /** An additional user gets the master's list. */
    public synchronized JSONObject knownDevices(long uid) throws JSONException {
        User u = users.get(uid);
        if (u == null) return error("Unknown user");
        JSONArray list = new JSONArray();
        for (JSONObject d : (u.master != null ? u.master : u).devices.values()) {
            list.put(new JSONObject().put("productserial", d.getString("productserial")).put("sensorType", d.optString("sensorType")));
        }
        return new JSONObject().put("knownproducts", list);
    }

    public synchronized JSONObject syncKnownDevices(long uid, JSONArray devices) throws JSONException {
        User u = users.get(uid);
        if (u == null) return error("Unknown user");
        for (int i = 0; devices != null && i < devices.length(); i++) {
            JSONObject d = devices.getJSONObject(i);
            String serial = d.optString("productserial");
            if (serial.length() > 0) u.devices.put(serial, d);
        }
        return ok();
    }

    public synchronized JSONObject completeTask(long uid, long taskId) throws JSONException {
        User u = users.get(uid);
        if (u == null) return error("Unknown user");
        u.tasksDone.put(taskId, System.currentTimeMillis());
        return ok();
    }

    public synchronized boolean taskDoneSince(long uid, long taskId, long since) {
        Long t = users.containsKey(uid) ? users.get(uid).tasksDone.get(taskId) : null;
        return t != null && t >= since;
    }

    // ---- sober-days goals ----

    public synchronized JSONObject goals(long uid) throws JSONException {
        if (!users.containsKey(uid)) return error("Unknown user");
        JSONArray list = new JSONArray();
        for (int i = goals.size() - 1; i >= 0; i--) {
            Goal g = goals.get(i);
            if (g.userId != uid) continue;
            boolean failed = drankSince(uid, g.created);
            boolean elapsed = System.currentTimeMillis() >= g.created + g.soberDays * DAY;
            list.put(new JSONObject().put("id", g.id).put("user_server_id", g.userId).put("sober_days", g.soberDays)
                    .put("done", failed || elapsed).put("succeed", elapsed && !failed)
                    .put("done_date", g.doneDate == 0 ? JSONObject.NULL : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(g.doneDate))));
        }
        return new JSONObject().put("user_alco_goals", list);
    }

    public synchronized JSONObject setGoal(long uid, int soberDays) throws JSONException {
        if (!users.containsKey(uid)) return error("Unknown user");
        if (soberDays <= 0) return error("Sober days must be positive");
        removeActiveGoals(uid);
        Goal g = new Goal();
        g.id = nextId++;
        g.userId = uid;
        g.soberDays = soberDays;
        g.created = System.currentTimeMillis();
        goals.add(g);
        return ok();
    }

    public synchronized JSONObject removeGoal(long uid) throws JSONException {
        if (!users.containsKey(uid)) return error("Unknown user");
        removeActiveGoals(uid);
        return ok();
    }

    /** The reward of an ended goal was taken: it gets its done date. */
    public synchronized JSONObject goalDone(long uid) throws JSONException {
        if (!users.containsKey(uid)) return error("Unknown user");
        for (Goal g : goals) {
            if (g.userId == uid && g.doneDate == 0 && !isActive(g)) g.doneDate = System.currentTimeMillis();
        }
        return ok();
    }

    private void removeActiveGoals(long uid) {
        goals.removeIf(g -> g.userId == uid && g.doneDate == 0 && isActive(g));
    }

    private boolean isActive(Goal g) {
        return System.currentTimeMillis() < g.created + g.soberDays * DAY && !drankSince(g.userId, g.created);
    }

    /** A breathalyser reading above zero taken since the given time. */
    private boolean drankSince(long uid, long since) {
        for (Reading r : readings) {
            if (r.userId == uid && "3".equals(r.sensorType) && r.time >= since && toDouble(r.values[0]) > 0) return true;
        }
        return false;
    }

    // ---- readings, photos, statistics ----

    public synchronized JSONObject addReading(JSONObject b) throws JSONException {
        Reading r = new Reading();
        r.id = nextId++;
        r.userId = b.optLong("userId");
        r.time = b.optLong("time_millis", System.currentTimeMillis());
        JSONObject sensor = b.optJSONObject("sensor");
        r.sensorType = sensor != null ? sensor.optString("sensor_type") : "";
        JSONArray values = b.optJSONArray("readings");
        for (int i = 0; values != null && i < values.length() && i < 3; i++) {
            r.values[i] = values.getJSONObject(i).optString("value");
        }
        JSONObject loc = b.optJSONObject("location");
        if (loc != null) {
            r.location = new JSONObject().put("Accuracy", loc.optString("accuracy")).put("Altitude", loc.optString("altitude"))
                    .put("Longitude", loc.optString("longitude")).put("Latitude", loc.optString("latitude"));
        }
        String photo = b.optString("photo");
        if (photo.length() > 0) {
            try {
                byte[] jpeg = Base64.getMimeDecoder().decode(photo);
                r.photoPath = "photos/" + r.id + ".jpg";
                photos.put(r.photoPath, jpeg);
            } catch (IllegalArgumentException e) {
                // not Base64: the reading is kept without its photo
            }
        }
        readings.add(r);
        return ok();
    }

    /** Newest first; from/to are inclusive, pageNr counts from 1, a pageSize of 0 or less gives all. */
    public synchronized JSONObject readings(long uid, long from, long to, String sensorType, int pageSize, int pageNr) throws JSONException {
        if (!users.containsKey(uid)) return error("Unknown user");
        List<Reading> found = new ArrayList<>();
        for (Reading r : readings) {
            if (r.userId == uid && r.time >= from && r.time <= to && (sensorType.isEmpty() || sensorType.equals(r.sensorType))) found.add(r);
        }
        found.sort((a, c) -> Long.compare(c.time, a.time));
        int start = pageSize > 0 ? Math.max(pageNr - 1, 0) * pageSize : 0;
        int end = pageSize > 0 ? Math.min(start + pageSize, found.size()) : found.size();
        JSONArray list = new JSONArray();
        for (int i = start; i < end; i++) {
            Reading r = found.get(i);
            JSONObject j = new JSONObject().put("photo_path", r.photoPath == null ? JSONObject.NULL : r.photoPath)
                    .put("sensor_type", r.sensorType).put("reading_time", r.time)
                    .put("reading_value", orNull(r.values[0])).put("reading_value_2", orNull(r.values[1]))
                    .put("reading_value_3", orNull(r.values[2]));
            if (r.location != null) j.put("location", r.location);
            list.put(j);
        }
        return new JSONObject().put("total", found.size()).put("readings", list);
    }

    public synchronized byte[] photo(String path) {
        return photos.get(path);
    }

    public synchronized JSONObject addStatistic(JSONObject b) throws JSONException {
        statistics.add(b);
        return ok();
    }

    // ---- helpers ----

    private User newUser(String email) {
        User u = new User();
        u.id = nextId++;
        u.email = email;
        users.put(u.id, u);
        return u;
    }

    private User byEmail(String email) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    /** The stored account that test code names. */
    private User account(String email) {
        User u = byEmail(email);
        if (u == null) throw new IllegalArgumentException("No account " + email);
        return u;
    }

    private JSONObject userReply(User u) throws JSONException {
        JSONArray themes = new JSONArray();
        for (String t : u.themes) themes.put(new JSONObject().put("theme_name", t));
        JSONObject j = new JSONObject().put("serverId", u.id).put("name", u.name).put("email", u.email)
                .put("phone", u.phone).put("birthdate", u.birthdate).put("gender", u.gender)
                .put("emailvisible", u.emailVisible).put("avatarRid", u.avatarRid).put("isAdditional", u.master != null)
                .put("avatarImgPath", u.avatarImgPath).put("avatarServerPath", u.avatarServerPath)
                .put("score", u.score).put("eligibilityMillis", u.eligibilityMillis).put("isActive", u.active)
                .put("isLoggedIn", u.loggedIn).put("MasterUserEligibilityMillis", u.master != null ? u.master.eligibilityMillis : 0).put("user_themes", themes);
        return new JSONObject().put("user", j);
    }

    private static Object orNull(String s) {
        return s == null ? JSONObject.NULL : s;
    }

    private static double toDouble(String s) {
        try {
            return Double.parseDouble(s);
        } catch (Exception e) {
            return 0;
        }
    }

    static JSONObject ok() throws JSONException {
        return new JSONObject().put("result", "OK");
    }

    static JSONObject error(String message) throws JSONException {
        return new JSONObject().put("error", message);
    }
}
