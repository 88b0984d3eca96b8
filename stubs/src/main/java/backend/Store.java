/*
 * Stand-in for the IPTV service's backend: the data file's content and the in-memory state of a
 * run (sessions, favourites, history, bookings, comments, ...). Not part of the app.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Store {

    // program types as the app's switch statements know them
    static final int TYPE_CHANNEL = 1;
    static final int TYPE_VIDEO = 2;
    static final int TYPE_EVENT = 4;
    static final int TYPE_MUSIC = 5;
    static final int TYPE_ALBUM = 7;
    static final int TYPE_NEWS = 8;
    static final int TYPE_MONITOR = 9;
    static final int TYPE_SUBJECT = 21;

    final ZoneId zone;
    final String posterBase;

    final Map<String, JsonObject> users = new LinkedHashMap<>();
    final Map<Integer, JsonObject> homes = new LinkedHashMap<>();
    final List<JsonObject> devices = new ArrayList<>();

    final JsonObject typeRoot;
    final Map<Integer, JsonObject> types = new HashMap<>();
    final Map<Integer, Integer> typeParent = new HashMap<>();

    final Map<String, JsonObject> channels = new LinkedHashMap<>();
    final Map<String, JsonObject> monitors = new LinkedHashMap<>();
    final Map<String, JsonObject> events = new LinkedHashMap<>();
    final Map<String, List<JsonObject>> channelEvents = new HashMap<>();
    final Map<String, JsonObject> series = new LinkedHashMap<>();
    /** episodes by video_id; each carries series_id. */
    final Map<String, JsonObject> videos = new LinkedHashMap<>();
    final Map<String, JsonObject> albums = new LinkedHashMap<>();
    /** tracks by music_id; each carries album_id, singer_id and singer_name. */
    final Map<String, JsonObject> music = new LinkedHashMap<>();
    final Map<String, JsonObject> news = new LinkedHashMap<>();
    final Map<String, JsonObject> subjects = new LinkedHashMap<>();
    final Map<Integer, JsonObject> packages = new LinkedHashMap<>();
    final List<JsonObject> ranks = new ArrayList<>();
    final List<JsonObject> ads = new ArrayList<>();
    final List<String> hotKeywords = new ArrayList<>();
    /** The newest version of the app that the update server offers (UpdateHelper.UPDATE_HOST). */
    final JsonObject appUpdate;

    // ------------------------------------------------------------ state of the run
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, UserState> userStates = new HashMap<>();
    /** praise and degrade counts by program or comment id. */
    final Map<String, int[]> votes = new HashMap<>();
    final Map<String, Integer> playCounts = new HashMap<>();
    final List<JsonObject> comments = new ArrayList<>();
    final List<JsonObject> shares = new ArrayList<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    final Map<Long, String> icons = new LinkedHashMap<>();
    /** verification codes sent, by account (phone number). */
    final Map<String, String> verifyCodes = new HashMap<>();
    /** picture codes handed out, by picid. */
    final Map<String, String> pictureCodes = new HashMap<>();
    final List<JsonObject> suggestions = new ArrayList<>();
    final List<String> collected = new ArrayList<>();
    final List<JsonObject> relevanceApplies = new ArrayList<>();
    final List<JsonObject> feeOrders = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private long nextId = 900000001L;

    Store(JsonObject data) {
        zone = ZoneId.of(str(data, "timezone", ZoneId.systemDefault().getId()));
        posterBase = str(data, "poster_base", "/posters/");
        for (JsonElement e : arr(data, "homes")) {
            homes.put(e.getAsJsonObject().get("home_id").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : arr(data, "users")) {
            JsonObject u = e.getAsJsonObject();
            users.put(str(u, "user_id", ""), u);
        }
        for (JsonElement e : arr(data, "devices")) {
            devices.add(e.getAsJsonObject());
        }
        typeRoot = data.getAsJsonObject("program_types");
        appUpdate = data.has("app_update") ? data.getAsJsonObject("app_update") : null;
        indexTypes(typeRoot, null);
        int[] range = {-1, 1};
        if (data.has("epg_days")) {
            range[0] = data.getAsJsonArray("epg_days").get(0).getAsInt();
            range[1] = data.getAsJsonArray("epg_days").get(1).getAsInt();
        }
        int seq = 0;
        for (JsonElement e : arr(data, "channels")) {
            JsonObject c = e.getAsJsonObject();
            channels.put(str(c, "chnl_id", ""), c);
            buildEpg(c, ++seq, range[0], range[1]);
        }
        for (JsonElement e : arr(data, "monitors")) {
            monitors.put(str(e.getAsJsonObject(), "chnl_id", ""), e.getAsJsonObject());
        }
        for (JsonElement e : arr(data, "series")) {
            JsonObject s = e.getAsJsonObject();
            series.put(str(s, "series_id", ""), s);
            for (JsonElement v : arr(s, "episodes")) {
                JsonObject ep = v.getAsJsonObject();
                ep.addProperty("series_id", str(s, "series_id", ""));
                videos.put(str(ep, "video_id", ""), ep);
            }
        }
        for (JsonElement e : arr(data, "albums")) {
            JsonObject a = e.getAsJsonObject();
            albums.put(str(a, "album_id", ""), a);
            for (JsonElement m : arr(a, "music")) {
                JsonObject t = m.getAsJsonObject();
                t.addProperty("album_id", str(a, "album_id", ""));
                t.addProperty("album_name", str(a, "album_name", ""));
                t.addProperty("singer_id", str(a, "singer_id", ""));
                t.addProperty("singer_name", str(a, "singer_name", ""));
                music.put(str(t, "music_id", ""), t);
            }
        }
        for (JsonElement e : arr(data, "news")) {
            news.put(str(e.getAsJsonObject(), "news_id", ""), e.getAsJsonObject());
        }
        for (JsonElement e : arr(data, "subjects")) {
            subjects.put(str(e.getAsJsonObject(), "subject_id", ""), e.getAsJsonObject());
        }
        for (JsonElement e : arr(data, "packages")) {
            packages.put(e.getAsJsonObject().get("package_id").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : arr(data, "ranks")) {
            ranks.add(e.getAsJsonObject());
        }
        for (JsonElement e : arr(data, "ads")) {
            ads.add(e.getAsJsonObject());
        }
        for (JsonElement e : arr(data, "relevance_applies")) {
            relevanceApplies.add(e.getAsJsonObject());
        }
        for (JsonElement e : arr(data, "hot_keywords")) {
            hotKeywords.add(e.getAsString());
        }
    }

    private void indexTypes(JsonObject node, Integer parent) {
        int id = node.get("id").getAsInt();
        types.put(id, node);
        if (parent != null) {
            typeParent.put(id, parent);
        }
        for (JsonElement c : arr(node, "children")) {
            indexTypes(c.getAsJsonObject(), id);
        }
    }

    /** Repeats the channel's daily schedule on every day of the range (offsets from today). */
    private void buildEpg(JsonObject c, int seq, int fromDay, int toDay) {
        List<JsonObject> list = new ArrayList<>();
        LocalDate today = LocalDate.now(zone);
        for (int d = fromDay; d <= toDay; d++) {
            LocalDate day = today.plusDays(d);
            int slot = 0;
            for (JsonElement s : arr(c, "schedule")) {
                JsonObject item = s.getAsJsonObject();
                long start = day.atTime(LocalTime.parse(str(item, "time", "00:00"))).atZone(zone).toEpochSecond();
                long end = start + 60L * item.get("minutes").getAsInt();
                JsonObject ev = new JsonObject();
                ev.addProperty("event_id", String.valueOf(300000000L + seq * 10000L + (d + 50) * 100L + slot++));
                ev.addProperty("event_name", str(item, "name", ""));
                ev.addProperty("chnl_id", str(c, "chnl_id", ""));
                ev.addProperty("chnl_name", str(c, "chnl_name", ""));
                ev.addProperty("start_time", start);
                ev.addProperty("end_time", end);
                ev.addProperty("desc", str(item, "desc", ""));
                ev.addProperty("series_id", str(item, "series_id", ""));
                ev.addProperty("event_idx", day.toString().replace("-", ""));
                list.add(ev);
                events.put(ev.get("event_id").getAsString(), ev);
            }
        }
        channelEvents.put(str(c, "chnl_id", ""), list);
    }

    // ------------------------------------------------------------ sessions and users

    static final class Session {
        final String token;
        final JsonObject user;
        final long deviceId;
        final String deviceType;

        Session(String token, JsonObject user, long deviceId, String deviceType) {
            this.token = token;
            this.user = user;
            this.deviceId = deviceId;
            this.deviceType = deviceType;
        }

        String userId() {
            return user.get("user_id").getAsString();
        }
    }

    /** What one user changed during the run. */
    static final class UserState {
        final Map<String, Long> favorites = new LinkedHashMap<>();
        final Map<String, JsonObject> history = new LinkedHashMap<>();
        /** booked events: event id to booking time. */
        final Map<String, Long> orders = new LinkedHashMap<>();
        final Set<String> hiddenChannels = new LinkedHashSet<>();
        final Set<String> lockedChannels = new LinkedHashSet<>();
        final List<String> channelOrder = new ArrayList<>();
        /** 1 praised, 0 degraded, by program or comment id. */
        final Map<String, Integer> votes = new HashMap<>();
    }

    Session session(String token) {
        return token == null ? null : sessions.get(token);
    }

    Session login(JsonObject user, long deviceId, String deviceType) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x));
        }
        Session s = new Session(sb.toString(), user, deviceId, deviceType);
        sessions.put(s.token, s);
        return s;
    }

    void logout(String token) {
        sessions.remove(token);
    }

    UserState state(String userId) {
        return userStates.computeIfAbsent(userId, k -> new UserState());
    }

    UserState state(Session s) {
        return state(s.userId());
    }

    JsonObject userByName(String name) {
        if (name == null) {
            return null;
        }
        for (JsonObject u : users.values()) {
            if (name.equals(str(u, "user_name", null)) || name.equals(str(u, "telephone", null)) && !name.isEmpty()) {
                return u;
            }
        }
        return null;
    }

    /** True when pwd is the user's password or its MD5 (the app sends the MD5; registration stores only that). */
    boolean passwordMatches(JsonObject user, String pwd) {
        if (pwd == null) {
            return false;
        }
        if (user.has("password_md5")) {
            String known = str(user, "password_md5", "");
            return pwd.equalsIgnoreCase(known) || md5(pwd).equals(known);
        }
        String plain = str(user, "password", "");
        return pwd.equals(plain) || pwd.equalsIgnoreCase(md5(plain));
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    synchronized long newId() {
        return nextId++;
    }

    String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    /** {"140x140": url} as IconUrl reads it. */
    JsonObject iconUrl(JsonObject user, BackendServer.Request r) {
        JsonObject o = new JsonObject();
        String url = str(user, "icon_url", null);
        if (url == null) {
            url = absolute(posterBase, r) + "icons/" + str(user, "icon", "default") + "_140x140.jpg";
        }
        o.addProperty("140x140", url);
        return o;
    }

    // ------------------------------------------------------------ program types

    /** True when the item's labels include the label or one of its sub-types; 0 and the root match all. */
    boolean inLabel(JsonObject item, int label) {
        if (label == 0 || label == typeRoot.get("id").getAsInt()) {
            return true;
        }
        for (JsonElement l : arr(item, "labels")) {
            Integer t = l.getAsInt();
            while (t != null) {
                if (t == label) {
                    return true;
                }
                t = typeParent.get(t);
            }
        }
        return false;
    }

    /** The labels a request names ("label" may hold several ids joined by |). */
    static List<Integer> labels(String param) {
        List<Integer> out = new ArrayList<>();
        if (param != null) {
            for (String s : param.split("[|,]")) {
                try {
                    out.add(Integer.parseInt(s.trim()));
                } catch (NumberFormatException ignored) {
                    // not a label id
                }
            }
        }
        return out;
    }

    boolean inAnyLabel(JsonObject item, List<Integer> labels) {
        if (labels.isEmpty()) {
            return true;
        }
        for (int l : labels) {
            if (inLabel(item, l)) {
                return true;
            }
        }
        return false;
    }

    String labelName(int id) {
        JsonObject t = types.get(id);
        return t == null ? "" : str(t, "name", "");
    }

    // ------------------------------------------------------------ programs of every kind

    /** The program type of an id, or 0 when the id is unknown. */
    int typeOf(String id) {
        if (id == null) {
            return 0;
        }
        if (channels.containsKey(id)) {
            return TYPE_CHANNEL;
        }
        if (monitors.containsKey(id)) {
            return TYPE_MONITOR;
        }
        if (series.containsKey(id) || videos.containsKey(id)) {
            return TYPE_VIDEO;
        }
        if (events.containsKey(id)) {
            return TYPE_EVENT;
        }
        if (music.containsKey(id)) {
            return TYPE_MUSIC;
        }
        if (albums.containsKey(id)) {
            return TYPE_ALBUM;
        }
        if (news.containsKey(id)) {
            return TYPE_NEWS;
        }
        if (subjects.containsKey(id)) {
            return TYPE_SUBJECT;
        }
        return 0;
    }

    /** The data object of any program id (for an event: its generated object). */
    JsonObject find(String id) {
        for (Map<String, JsonObject> m : List.of(channels, monitors, series, videos, events, music, albums, news, subjects)) {
            JsonObject o = m.get(id);
            if (o != null) {
                return o;
            }
        }
        return null;
    }

    /** Data object that carries labels, times and poster for an id (an episode answers with its series). */
    JsonObject catalogEntry(String id) {
        if (videos.containsKey(id)) {
            return series.get(videos.get(id).get("series_id").getAsString());
        }
        if (music.containsKey(id)) {
            return albums.get(music.get(id).get("album_id").getAsString());
        }
        if (events.containsKey(id)) {
            return channels.get(events.get(id).get("chnl_id").getAsString());
        }
        return find(id);
    }

    /** All programs that list calls draw from (series stand for their episodes, albums for tracks). */
    List<String> catalogIds() {
        List<String> ids = new ArrayList<>();
        ids.addAll(channels.keySet());
        ids.addAll(monitors.keySet());
        ids.addAll(series.keySet());
        ids.addAll(music.keySet());
        ids.addAll(news.keySet());
        ids.addAll(subjects.keySet());
        return ids;
    }

    /** The update server's files for app_update: its version.properties, release page and package. */
    byte[] updateFile(String path) {
        if (appUpdate == null) {
            return null;
        }
        String text;
        switch (path) {
            case "version.properties":
                text = "app.version.code=" + appUpdate.get("version_code").getAsInt() + "\napp.version.major="
                        + str(appUpdate, "version_major", "") + "\napp.version.minor=" + str(appUpdate, "version_minor", "") + "\n";
                break;
            case "website/index.htm":
                text = "<html><body><h3>" + str(appUpdate, "version_name", "") + "</h3><p>" + str(appUpdate, "content", "") + "</p></body></html>";
                break;
            case "HomedMobile.apk":
                // the package file itself is not had here: zero bytes of its size
                return new byte[appUpdate.get("apk_size").getAsInt()];
            default:
                return null;
        }
        return text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    boolean matchesLabel(String id, List<Integer> labels) {
        if (labels.isEmpty()) {
            return true;
        }
        if (typeOf(id) == TYPE_EVENT) {
            // past events of channels with time shift are the lookback programs
            for (int l : labels) {
                JsonObject t = types.get(l);
                if (t != null && t.has("content_type") && t.get("content_type").getAsInt() == TYPE_EVENT) {
                    return true;
                }
            }
        }
        JsonObject entry = catalogEntry(id);
        return entry != null && inAnyLabel(entry, labels);
    }

    String name(String id) {
        JsonObject o = find(id);
        if (o == null) {
            return "";
        }
        for (String k : List.of("event_name", "chnl_name", "series_name", "video_name", "music_name", "album_name", "title", "name")) {
            if (o.has(k)) {
                return o.get(k).getAsString();
            }
        }
        return "";
    }

    int times(String id) {
        JsonObject entry = catalogEntry(id);
        int base = entry == null ? 0 : entry.has("times") ? entry.get("times").getAsInt() : 0;
        JsonObject o = find(id);
        if (o != null && o != entry && o.has("times")) {
            base = o.get("times").getAsInt();
        }
        return base + playCounts.getOrDefault(id, 0);
    }

    String posterOf(String id) {
        JsonObject o = find(id);
        if (o != null && o.has("poster")) {
            return o.get("poster").getAsString();
        }
        JsonObject entry = catalogEntry(id);
        return entry != null && entry.has("poster") ? entry.get("poster").getAsString() : "default";
    }

    /** The poster sizes a request asks for (postersize, vodsize, chnlsize, ... joined by |). */
    static Set<String> posterSizes(BackendServer.Request r) {
        Set<String> sizes = new LinkedHashSet<>();
        for (String k : List.of("postersize", "sdsize", "hdsize", "vodsize", "chnlsize", "appsize", "livesize", "musicsize", "size")) {
            String v = r.get(k);
            if (v != null) {
                for (String s : v.split("\\|")) {
                    if (s.matches("\\d+x\\d+")) {
                        sizes.add(s);
                    }
                }
            }
        }
        if (sizes.isEmpty()) {
            sizes.add("246x138");
        }
        return sizes;
    }

    String absolute(String base, BackendServer.Request r) {
        return base.startsWith("/") ? r.selfUrl + base.substring(1) : base;
    }

    /** {"dir": base, "list": {"246x138": "name_246x138.jpg", ...}} for the sizes asked for. */
    JsonObject posterList(String poster, BackendServer.Request r) {
        JsonObject p = new JsonObject();
        p.addProperty("dir", absolute(posterBase, r));
        JsonObject list = new JsonObject();
        for (String size : posterSizes(r)) {
            list.addProperty(size, poster + "_" + size + ".jpg");
        }
        p.add("list", list);
        return p;
    }

    /** Where the stills of a video or event lie (iframe_url + name.jpg), served as posters are. */
    String iframeUrl(String id, BackendServer.Request r) {
        return absolute(posterBase, r) + "iframe/" + id + "/";
    }

    long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** -1 ended, 0 on air, 1 to come. */
    String status(JsonObject ev) {
        long n = now();
        if (ev.get("end_time").getAsLong() <= n) {
            return "-1";
        }
        return ev.get("start_time").getAsLong() <= n ? "0" : "1";
    }

    /** The event on air and the one after it. */
    JsonArray pfInfo(String chnlId, BackendServer.Request r) {
        JsonArray out = new JsonArray();
        List<JsonObject> list = channelEvents.get(chnlId);
        if (list == null) {
            return out;
        }
        long n = now();
        for (int i = 0; i < list.size(); i++) {
            JsonObject e = list.get(i);
            if (e.get("start_time").getAsLong() <= n && n < e.get("end_time").getAsLong()) {
                out.add(pf(e, r));
                if (i + 1 < list.size()) {
                    out.add(pf(list.get(i + 1), r));
                }
                break;
            }
        }
        return out;
    }

    private JsonObject pf(JsonObject e, BackendServer.Request r) {
        JsonObject o = new JsonObject();
        o.addProperty("id", e.get("event_id").getAsString());
        o.addProperty("event_id", e.get("event_id").getAsString());
        o.addProperty("name", e.get("event_name").getAsString());
        o.addProperty("event_name", e.get("event_name").getAsString());
        o.addProperty("start_time", e.get("start_time").getAsLong());
        o.addProperty("end_time", e.get("end_time").getAsLong());
        o.add("poster_list", posterList(posterOf(e.get("chnl_id").getAsString()), r));
        return o;
    }

    /** True when the program is free or the user bought a package that holds it. */
    boolean purchased(Session s, String id) {
        JsonObject entry = catalogEntry(id);
        if (entry == null || !entry.has("package_id")) {
            return true;
        }
        return holds(s, entry.get("package_id").getAsInt());
    }

    /** True when the user's rank holds the package. */
    boolean holds(Session s, int pkg) {
        if (s == null) {
            return false;
        }
        int rank = s.user.has("rank_id") ? s.user.get("rank_id").getAsInt() : 0;
        for (JsonObject rk : ranks) {
            if (rk.get("rank_id").getAsInt() == rank) {
                for (JsonElement p : arr(rk, "packages")) {
                    if (p.getAsInt() == pkg) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    int isFavorite(Session s, String id) {
        return s != null && state(s).favorites.containsKey(id) ? 1 : 0;
    }

    int[] votes(String id) {
        return votes.computeIfAbsent(id, k -> new int[2]);
    }

    /** 1 praised, 0 degraded, -1 no vote (my_praise_record). */
    int myVote(Session s, String id) {
        return s == null ? -1 : state(s).votes.getOrDefault(id, -1);
    }

    /**
     * One program as list calls show it (ProgramListItem, RecommendInfo, SearchProgItem, ...):
     * the fields that the kind of program has.
     */
    JsonObject item(String id, Session s, BackendServer.Request r) {
        int type = typeOf(id);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("type", type);
        o.addProperty("name", name(id));
        JsonObject src = find(id);
        JsonObject entry = catalogEntry(id);
        o.add("poster_list", posterList(posterOf(id), r));
        o.addProperty("times", times(id));
        o.addProperty("is_favorite", isFavorite(s, id));
        o.addProperty("is_purchased", purchased(s, id) ? 1 : 0);
        int[] v = votes(id);
        o.addProperty("praise_num", v[0]);
        o.addProperty("degrade_num", v[1]);
        o.addProperty("comment_num", commentCount(id));
        if (entry != null) {
            JsonArray labels = arr(entry, "labels");
            if (labels.size() > 0) {
                o.addProperty("label", labels.get(0).getAsString());
                o.addProperty("label_name", labelName(labels.get(0).getAsInt()));
            }
            JsonObject kind = labels.size() > 0 ? types.get(labels.get(0).getAsInt()) : null;
            o.addProperty("content_type", type == TYPE_VIDEO && kind != null && kind.has("content_type") ? kind.get("content_type").getAsInt() : type);
            copy(entry, o, "score", "tag", "source", "providerid", "actors", "director", "country", "language", "year", "release_time");
        }
        switch (type) {
            case TYPE_CHANNEL:
            case TYPE_MONITOR:
                o.addProperty("chnl_id", id);
                o.addProperty("chnl_num", src.get("chnl_num").getAsInt());
                o.addProperty("channel_num", src.get("chnl_num").getAsInt());
                copy(src, o, "definition", "is_tstv");
                o.addProperty("desc", str(src, "desc", ""));
                o.addProperty("abstract", str(src, "desc", ""));
                o.add("pf_info", pfInfo(id, r));
                o.addProperty("is_hide", s != null && state(s).hiddenChannels.contains(id) ? 1 : 0);
                o.addProperty("is_lock", s != null && state(s).lockedChannels.contains(id) ? 1 : 0);
                break;
            case TYPE_VIDEO: {
                JsonObject ser = entry;
                String sid = ser.get("series_id").getAsString();
                JsonArray eps = arr(ser, "episodes");
                o.addProperty("series_id", sid);
                o.addProperty("series_total", eps.size());
                o.addProperty("current_idx", String.valueOf(eps.size()));
                JsonObject ep = videos.containsKey(id) ? videos.get(id) : eps.get(0).getAsJsonObject();
                o.addProperty("series_idx", str(ep, "series_idx", "1"));
                o.addProperty("duration", ep.get("duration").getAsLong());
                o.addProperty("desc", str(ser, "desc", ""));
                o.addProperty("abstract", str(ser, "desc", ""));
                o.add("url", ep.getAsJsonArray("demand_url"));
                break;
            }
            case TYPE_EVENT: {
                o.addProperty("chnl_id", src.get("chnl_id").getAsString());
                o.addProperty("chnl_name", src.get("chnl_name").getAsString());
                o.addProperty("start_time", src.get("start_time").getAsLong());
                o.addProperty("end_time", src.get("end_time").getAsLong());
                o.addProperty("duration", src.get("end_time").getAsLong() - src.get("start_time").getAsLong());
                o.addProperty("status", status(src));
                o.addProperty("series_id", src.get("series_id").getAsString());
                o.addProperty("series_idx", src.get("event_idx").getAsString());
                // the newest aired event of its series (SearchProgItem's 更新至)
                String current = src.get("event_idx").getAsString();
                for (JsonObject ev : src.get("series_id").getAsString().isEmpty() ? List.<JsonObject>of() : events.values()) {
                    if (ev.get("series_id").equals(src.get("series_id")) && "-1".equals(status(ev))
                            && ev.get("event_idx").getAsString().compareTo(current) > 0) {
                        current = ev.get("event_idx").getAsString();
                    }
                }
                o.addProperty("current_idx", current);
                o.addProperty("desc", src.get("desc").getAsString());
                o.addProperty("providerid", "playback");
                break;
            }
            case TYPE_MUSIC:
                copy(src, o, "singer_id", "singer_name", "album_id", "album_name", "duration", "composer", "lyricist", "lyric_url");
                o.add("url", src.getAsJsonArray("url"));
                o.addProperty("desc", str(entry, "desc", ""));
                break;
            case TYPE_ALBUM:
                copy(src, o, "singer_id", "singer_name", "album_name", "desc");
                o.addProperty("series_total", arr(src, "music").size());
                break;
            case TYPE_NEWS:
                o.addProperty("desc", stripTags(str(src, "content", "")));
                o.addProperty("release_time", newsReleaseTime(src));
                break;
            case TYPE_SUBJECT:
                copy(src, o, "desc", "keywords");
                o.addProperty("series_total", arr(src, "programs").size());
                break;
            default:
                break;
        }
        return o;
    }

    long newsTime(JsonObject n) {
        return now() / 3600 * 3600 - 3600L * (n.has("hours_ago") ? n.get("hours_ago").getAsInt() : 0);
    }

    /** The release time of a news item as the service writes it, "yyyy-MM-dd HH:mm:ss" in the data's time zone. */
    String newsReleaseTime(JsonObject n) {
        return Instant.ofEpochSecond(newsTime(n)).atZone(zone).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    static String stripTags(String html) {
        return html.replaceAll("<[^>]*>", "").trim();
    }

    int commentCount(String id) {
        int n = 0;
        for (JsonObject c : comments) {
            if (id.equals(str(c, "program_id", "")) && !c.has("deleted")) {
                n++;
            }
        }
        return n;
    }

    /** An EPG event with its state for the user. */
    JsonObject event(JsonObject ev, Session s, BackendServer.Request r) {
        JsonObject o = ev.deepCopy();
        String chnl = ev.get("chnl_id").getAsString();
        JsonObject c = channels.get(chnl);
        o.addProperty("status", status(ev));
        o.addProperty("is_order", s != null && state(s).orders.containsKey(ev.get("event_id").getAsString()) ? 1 : -1);
        o.addProperty("times", times(ev.get("event_id").getAsString()));
        o.addProperty("abstract", ev.get("desc").getAsString());
        o.add("poster_list", posterList(posterOf(chnl), r));
        JsonArray labels = arr(c, "labels");
        o.addProperty("labels", labels.size() > 0 ? labels.get(0).getAsString() : "");
        o.addProperty("labels_name", labels.size() > 0 ? labelName(labels.get(0).getAsInt()) : "");
        if ("-1".equals(status(ev)) && c.has("is_tstv") && c.get("is_tstv").getAsInt() == 1) {
            o.add("demand_url", timeShiftUrls(c, ev));
        }
        return o;
    }

    JsonArray timeShiftUrls(JsonObject c, JsonObject ev) {
        JsonArray out = new JsonArray();
        for (JsonElement u : arr(c, "tstv_url")) {
            out.add(u.getAsString() + "?starttime=" + ev.get("start_time").getAsLong() + "&endtime=" + ev.get("end_time").getAsLong());
        }
        return out;
    }

    // ------------------------------------------------------------ replies

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("ret", 0);
        o.addProperty("ret_msg", "success");
        return o;
    }

    static JsonObject fail(int ret, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("ret", ret);
        o.addProperty("ret_msg", msg);
        return o;
    }

    /** The page pageidx (from 1) of pagenum items; all items when pagenum is absent. */
    static <T> List<T> page(List<T> all, BackendServer.Request r) {
        int num = r.getInt("pagenum", 0);
        if (num <= 0) {
            return all;
        }
        int idx = Math.max(1, r.getInt("pageidx", 1));
        int from = (idx - 1) * num;
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + num)));
    }

    static JsonArray toArray(Collection<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) {
            a.add(o);
        }
        return a;
    }

    // ------------------------------------------------------------ JSON helpers

    static String str(JsonObject o, String key, String def) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) {
            return def;
        }
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static JsonArray arr(JsonObject o, String key) {
        if (o == null || !o.has(key) || !o.get(key).isJsonArray()) {
            return new JsonArray();
        }
        return o.getAsJsonArray(key);
    }

    static void copy(JsonObject from, JsonObject to, String... keys) {
        for (String k : keys) {
            if (from != null && from.has(k)) {
                to.add(k, from.get(k).deepCopy());
            }
        }
    }
}
