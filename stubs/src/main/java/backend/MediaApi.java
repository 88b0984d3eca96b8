/*
 * Stand-in for the IPTV service's backend: catalogue calls of the slave server (program types,
 * program lists, channels and EPG, VOD, music, news, subjects, search, recommendations, ads,
 * prices and play rights). Not part of the app.
 */
package backend;

import backend.BackendServer.Request;
import backend.Store.Session;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import static backend.Store.arr;
import static backend.Store.copy;
import static backend.Store.fail;
import static backend.Store.ok;
import static backend.Store.str;

final class MediaApi {

    static final int RET_NOT_FOUND = 9101;
    static final int RET_NO_RIGHT = 9301;
    static final int RET_BAD_REQUEST = 9001;
    /** Seconds of a program not bought that may be watched. */
    static final int FREE_TRIAL_SECONDS = 300;

    private final Store store;

    MediaApi(Store store) {
        this.store = store;
    }

    void register(BackendServer s) {
        s.user("homed/programtype/get_list", this::typeList);
        s.user("homed/program/get_list", this::programList);
        s.user("media/channel/get_list", this::channelList);
        s.user("media/channel/get_info", this::channelInfo);
        s.user("media/channel/get_limit_info", this::limitInfo);
        s.user("media/channel/set_hide", r -> hide(r, true));
        s.user("media/channel/cancel_hide", r -> hide(r, false));
        s.user("media/channel/move", this::move);
        s.user("lock/set", r -> lock(r, true));
        s.user("lock/cancel", r -> lock(r, false));
        s.user("lock/set_pwd", this::lockPassword);
        s.user("monitor/channel/get_info", this::monitorInfo);
        s.user("media/event/get_list", this::eventList);
        s.user("media/event/get_info", this::eventInfo);
        s.user("media/event/set_order", this::setOrder);
        s.user("media/event/cancel_order", this::cancelOrder);
        s.user("media/event/get_order_list", this::orderList);
        s.user("media/video/get_info", this::videoInfo);
        s.user("media/series/get_info", this::seriesInfo);
        s.user("media/music/get_list", this::musicList);
        s.user("media/music/get_info", this::musicInfo);
        s.user("media/album/get_info", this::albumInfo);
        s.user("news/get_info", this::newsInfo);
        s.user("subject/get_info", this::subjectInfo);
        s.user("subject/program/get_list", this::subjectPrograms);
        s.user("search/search_by_keyword", this::search);
        s.user("search/search_hot_keyword", this::suggest);
        s.user("search/get_hot_keyword", this::hotKeywords);
        s.user("search/search_series_list", this::seriesEvents);
        s.user("recommend/get_top_recommend", this::topRecommend);
        s.user("recommend/get_content_recommend", this::contentRecommend);
        s.user("recommend/get_recommend_by_id", this::recommendById);
        s.user("top/get_list", this::topList);
        s.user("ad/get_list", this::adList);
        s.open("delivery/multiAd.action", this::multiAd);
        s.user("system/get_current_utc", r -> {
            JsonObject o = ok();
            o.addProperty("utc", store.now());
            return o;
        });
    }

    // ---------------------------------------------------------------- program types

    /** type_list holds the tree under the label asked for (0: the whole tree). */
    private JsonElement typeList(Request r) {
        int label = r.getInt("label", 0);
        JsonObject node = label == 0 ? store.typeRoot : store.types.get(label);
        if (node == null) {
            return fail(RET_NOT_FOUND, "no such program type");
        }
        JsonObject o = ok();
        JsonArray list = new JsonArray();
        list.add(typeNode(node));
        o.add("type_list", list);
        return o;
    }

    private JsonObject typeNode(JsonObject n) {
        JsonObject o = new JsonObject();
        copy(n, o, "id", "name", "label_position", "content_type", "style");
        JsonObject prop = new JsonObject();
        prop.addProperty("content_type", n.has("content_type") ? n.get("content_type").getAsInt() : 0);
        o.add("program_property", prop);
        JsonArray children = new JsonArray();
        for (JsonElement c : arr(n, "children")) {
            children.add(typeNode(c.getAsJsonObject()));
        }
        o.add("children", children);
        return o;
    }

    // ---------------------------------------------------------------- program lists

    /**
     * Programs under the label(s), sorted by sortby (1 name, 2 plays, 3 score, 4 time; asc=1
     * ascending) and paged. Channels the user hid are left out unless userid asks for that user's
     * view (with is_hide set). The lookback type lists ended events of time-shift channels.
     */
    private JsonElement programList(Request r) {
        List<Integer> labels = Store.labels(r.get("label", "0"));
        Session viewer = viewerOf(r);
        List<String> ids = idsUnder(labels);
        if (!r.has("userid")) {
            ids.removeIf(id -> store.state(r.session).hiddenChannels.contains(id));
        }
        sort(ids, r);
        return listReply("list", ids, viewer, r);
    }

    private List<String> idsUnder(List<Integer> labels) {
        List<String> ids = new ArrayList<>();
        if (isLookback(labels)) {
            for (JsonObject ev : store.events.values()) {
                JsonObject c = store.channels.get(ev.get("chnl_id").getAsString());
                if ("-1".equals(store.status(ev)) && c.has("is_tstv") && c.get("is_tstv").getAsInt() == 1) {
                    ids.add(ev.get("event_id").getAsString());
                }
            }
            ids.sort(Comparator.comparingLong((String id) -> store.events.get(id).get("start_time").getAsLong()).reversed());
        } else {
            for (String id : store.catalogIds()) {
                if (store.matchesLabel(id, labels)) {
                    ids.add(id);
                }
            }
        }
        return ids;
    }

    private boolean isLookback(List<Integer> labels) {
        for (int l : labels) {
            JsonObject t = store.types.get(l);
            if (t != null && t.has("content_type") && t.get("content_type").getAsInt() == Store.TYPE_EVENT) {
                return true;
            }
        }
        return false;
    }

    /** The session, or for calls with userid the named member's view (same home only). */
    private Session viewerOf(Request r) {
        if (!r.has("userid") || r.get("userid").equals(r.session.userId())) {
            return r.session;
        }
        JsonObject u = store.users.get(r.get("userid"));
        if (u == null || u.get("home_id").getAsInt() != r.session.user.get("home_id").getAsInt()) {
            return r.session;
        }
        return new Session("", u, 0, "");
    }

    private void sort(List<String> ids, Request r) {
        int by = r.getInt("sortby", 0);
        boolean asc = r.getInt("asc", by == 1 ? 1 : 0) == 1;
        Comparator<String> c;
        switch (by) {
            case 1:
                c = Comparator.comparing(store::name);
                break;
            case 2:
                c = Comparator.comparingInt(store::times);
                break;
            case 3:
                c = Comparator.comparingInt(id -> {
                    JsonObject e = store.catalogEntry(id);
                    return e != null && e.has("score") ? e.get("score").getAsInt() : 0;
                });
                break;
            case 4:
                c = Comparator.comparingLong(this::timeOf);
                break;
            default:
                return;
        }
        ids.sort(asc ? c : c.reversed());
    }

    private long timeOf(String id) {
        JsonObject o = store.find(id);
        if (store.news.containsKey(id)) {
            return store.newsTime(o);
        }
        if (o != null && o.has("start_time")) {
            return o.get("start_time").getAsLong();
        }
        JsonObject e = store.catalogEntry(id);
        String d = str(e, "release_time", "");
        return d.isEmpty() ? 0 : java.time.LocalDate.parse(d).toEpochDay() * 86400;
    }

    private JsonObject listReply(String field, List<String> ids, Session s, Request r) {
        JsonObject o = ok();
        o.addProperty("total", ids.size());
        JsonArray a = new JsonArray();
        for (String id : Store.page(ids, r)) {
            a.add(store.item(id, s, r));
        }
        o.add(field, a);
        return o;
    }

    // ---------------------------------------------------------------- channels

    /** The user's channels in the user's order, hidden ones included (is_hide). */
    private JsonElement channelList(Request r) {
        Session viewer = viewerOf(r);
        List<String> ids = orderedChannels(viewer);
        List<Integer> labels = Store.labels(r.get("label"));
        ids.removeIf(id -> !store.matchesLabel(id, labels));
        JsonObject o = ok();
        o.addProperty("total", ids.size());
        JsonArray a = new JsonArray();
        for (String id : Store.page(ids, r)) {
            a.add(channelItem(id, viewer, r));
        }
        o.add("chnl_list", a);
        return o;
    }

    private List<String> orderedChannels(Session s) {
        List<String> ids = new ArrayList<>(store.state(s).channelOrder);
        ids.retainAll(store.channels.keySet());
        for (String id : store.channels.keySet()) {
            if (!ids.contains(id)) {
                ids.add(id);
            }
        }
        return ids;
    }

    private JsonObject channelItem(String id, Session s, Request r) {
        JsonObject c = store.channels.get(id);
        JsonObject o = new JsonObject();
        copy(c, o, "chnl_id", "chnl_name", "chnl_num", "definition", "is_tstv", "livetv_url", "tstv_url");
        JsonArray labels = arr(c, "labels");
        o.addProperty("label", labels.size() > 0 ? labels.get(0).getAsString() : "");
        o.addProperty("label_name", labels.size() > 0 ? store.labelName(labels.get(0).getAsInt()) : "");
        o.addProperty("abstract", str(c, "desc", ""));
        o.add("poster_list", store.posterList(store.posterOf(id), r));
        o.addProperty("is_hide", store.state(s).hiddenChannels.contains(id) ? 1 : 0);
        o.addProperty("is_lock", store.state(s).lockedChannels.contains(id) ? 1 : 0);
        o.addProperty("is_free", c.has("package_id") ? 0 : 1);
        o.addProperty("is_purchased", store.purchased(s, id) ? 1 : 0);
        o.addProperty("is_favorite", store.isFavorite(s, id));
        o.add("rate_list", rates(c));
        if (r.getInt("pfflag", 1) != 0) {
            o.add("pf_info", store.pfInfo(id, r));
        }
        return o;
    }

    private static JsonArray rates(JsonObject c) {
        JsonArray a = new JsonArray();
        a.add("sd");
        if (c.has("definition") && c.get("definition").getAsInt() >= 2) {
            a.add("hd");
        }
        return a;
    }

    private JsonElement channelInfo(Request r) {
        String id = r.get("chnlid", "");
        JsonObject c = store.channels.get(id);
        if (c == null) {
            return fail(RET_NOT_FOUND, "no such channel");
        }
        Session s = r.session;
        JsonObject o = ok();
        o.addProperty("chnl_id", id);
        copy(c, o, "chnl_name", "chnl_num", "definition", "desc", "providerid", "is_tstv", "livetv_url", "tstv_url");
        JsonArray labels = arr(c, "labels");
        o.addProperty("label", labels.size() > 0 ? labels.get(0).getAsString() : "");
        o.addProperty("label_name", labels.size() > 0 ? store.labelName(labels.get(0).getAsInt()) : "");
        o.addProperty("abstract", str(c, "desc", ""));
        o.addProperty("times", store.times(id));
        o.addProperty("chnl_type", 1);
        o.addProperty("logic_num", c.get("chnl_num").getAsInt());
        o.add("poster_list", store.posterList(store.posterOf(id), r));
        o.add("rate_list", rates(c));
        o.addProperty("support_playback", c.has("is_tstv") ? c.get("is_tstv").getAsInt() : 0);
        o.addProperty("is_free", c.has("package_id") ? 0 : 1);
        boolean bought = store.purchased(s, id);
        // 2: the user's rank also holds the channel's time-shift package
        o.addProperty("is_purchased", !bought ? 0
                : c.has("tstv_package_id") && store.holds(s, c.get("tstv_package_id").getAsInt()) ? 2 : 1);
        o.addProperty("play_token", bought ? playToken(s, id) : "");
        o.addProperty("is_favorite", store.isFavorite(s, id));
        // a home's super user reads a member's (userid) hidden channels, as set_hide sets them
        o.addProperty("is_hide", store.state(managed(r) != null ? managed(r) : s).hiddenChannels.contains(id) ? 1 : 0);
        o.addProperty("is_lock", store.state(s).lockedChannels.contains(id) ? 1 : 0);
        votesInto(o, s, id);
        o.addProperty("comment_num", store.commentCount(id));
        o.add("pf_info", store.pfInfo(id, r));
        return o;
    }

    private void votesInto(JsonObject o, Session s, String id) {
        int[] v = store.votes(id);
        o.addProperty("praise_num", v[0]);
        o.addProperty("degrade_num", v[1]);
        o.addProperty("my_praise_record", store.myVote(s, id));
    }

    static String playToken(Session s, String programId) {
        return Store.md5(s.token + ":" + programId).toUpperCase(Locale.ROOT);
    }

    /** Time windows in which the channel may not be watched (from the data; none by default). */
    private JsonElement limitInfo(Request r) {
        JsonObject c = store.channels.get(r.get("chnlid", ""));
        if (c == null) {
            return fail(RET_NOT_FOUND, "no such channel");
        }
        JsonObject o = ok();
        o.add("limit_list", arr(c, "limit_list").deepCopy());
        return o;
    }

    /** Hides or shows a channel for the user, or for a member (userid) when the caller manages the home. */
    private JsonElement hide(Request r, boolean hide) {
        Session target = managed(r);
        if (target == null) {
            return fail(RET_NO_RIGHT, "no right");
        }
        String id = r.get("chnlid", "");
        if (!store.channels.containsKey(id)) {
            return fail(RET_NOT_FOUND, "no such channel");
        }
        if (hide) {
            store.state(target).hiddenChannels.add(id);
        } else {
            store.state(target).hiddenChannels.remove(id);
        }
        return ok();
    }

    private JsonElement lock(Request r, boolean lock) {
        Session target = managed(r);
        if (target == null) {
            return fail(RET_NO_RIGHT, "no right");
        }
        String id = r.get("id", "");
        if (!store.channels.containsKey(id)) {
            return fail(RET_NOT_FOUND, "no such channel");
        }
        if (lock) {
            store.state(target).lockedChannels.add(id);
        } else {
            store.state(target).lockedChannels.remove(id);
        }
        return ok();
    }

    /** The password that opens the user's locked channels (pwd, as MD5). */
    private JsonElement lockPassword(Request r) {
        Session target = managed(r);
        if (target == null) {
            return fail(RET_NO_RIGHT, "no right");
        }
        if (!r.has("pwd")) {
            return fail(RET_BAD_REQUEST, "pwd missing");
        }
        target.user.addProperty("lock_pwd", r.get("pwd").toLowerCase(Locale.ROOT));
        return ok();
    }

    /** The caller, or the member named by userid when the caller is the home's super user. */
    private Session managed(Request r) {
        if (!r.has("userid") || r.get("userid").equals(r.session.userId())) {
            return r.session;
        }
        JsonObject u = store.users.get(r.get("userid"));
        if (u == null || u.get("home_id").getAsInt() != r.session.user.get("home_id").getAsInt()
                || r.session.user.get("is_super_user").getAsInt() != 1) {
            return null;
        }
        return new Session("", u, 0, "");
    }

    /** Moves a channel to position index (from 0) of the user's channel order. */
    private JsonElement move(Request r) {
        String id = r.get("chnlid", "");
        if (!store.channels.containsKey(id)) {
            return fail(RET_NOT_FOUND, "no such channel");
        }
        List<String> order = orderedChannels(r.session);
        order.remove(id);
        int idx = Math.max(0, Math.min(order.size(), r.getInt("index", 0)));
        order.add(idx, id);
        List<String> saved = store.state(r.session).channelOrder;
        saved.clear();
        saved.addAll(order);
        return ok();
    }

    private JsonElement monitorInfo(Request r) {
        JsonObject m = store.monitors.get(r.get("chnlid", ""));
        if (m == null) {
            return fail(RET_NOT_FOUND, "no such monitor");
        }
        JsonObject o = ok();
        copy(m, o, "chnl_name", "chnl_num", "area_id", "demand_url");
        o.addProperty("abstract", str(m, "desc", ""));
        o.addProperty("is_purchased", 1);
        o.addProperty("play_token", playToken(r.session, r.get("chnlid")));
        JsonArray rates = new JsonArray();
        rates.add("sd");
        o.add("rate_list", rates);
        return o;
    }

    // ---------------------------------------------------------------- EPG

    /** The channel's events that overlap [starttime, endtime); pfflag=1 keeps the one on air and the next. */
    private JsonElement eventList(Request r) {
        String chnl = r.get("chnlid", "");
        List<JsonObject> evs = store.channelEvents.get(chnl);
        if (evs == null) {
            return fail(RET_NOT_FOUND, "no such channel");
        }
        long from = r.getLong("starttime", Long.MIN_VALUE);
        long to = r.getLong("endtime", Long.MAX_VALUE);
        List<JsonObject> list = new ArrayList<>();
        if (r.getInt("pfflag", 0) == 1) {
            for (JsonElement pf : store.pfInfo(chnl, r)) {
                list.add(store.event(store.events.get(pf.getAsJsonObject().get("event_id").getAsString()), r.session, r));
            }
        } else {
            for (JsonObject ev : evs) {
                if (ev.get("end_time").getAsLong() > from && ev.get("start_time").getAsLong() < to) {
                    list.add(store.event(ev, r.session, r));
                }
            }
        }
        JsonObject o = ok();
        o.addProperty("total", list.size());
        o.addProperty("chnl_id", chnl);
        o.add("event_list", Store.toArray(Store.page(list, r)));
        return o;
    }

    private JsonElement eventInfo(Request r) {
        String id = r.get("eventid", "");
        JsonObject ev = store.events.get(id);
        if (ev == null) {
            return fail(RET_NOT_FOUND, "no such event");
        }
        Session s = r.session;
        JsonObject o = ok();
        JsonObject e = store.event(ev, s, r);
        for (String k : e.keySet()) {
            o.add(k, e.get(k));
        }
        JsonObject c = store.channels.get(ev.get("chnl_id").getAsString());
        o.addProperty("label", arr(c, "labels").size() > 0 ? arr(c, "labels").get(0).getAsString() : "");
        o.addProperty("label_name", o.get("labels_name").getAsString());
        o.addProperty("is_order", String.valueOf(o.get("is_order").getAsInt()));
        o.addProperty("definition", c.get("definition").getAsInt());
        o.add("rate_list", rates(c));
        boolean bought = store.purchased(s, id);
        o.addProperty("is_purchased", bought ? 1 : 0);
        o.addProperty("play_token", bought ? playToken(s, id) : "");
        o.addProperty("is_favourite", store.isFavorite(s, id));
        votesInto(o, s, id);
        JsonObject h = store.state(s).history.get(id);
        o.addProperty("off_time", h == null ? 0 : h.get("offtime").getAsLong());
        List<JsonObject> list = store.channelEvents.get(ev.get("chnl_id").getAsString());
        int i = list.indexOf(ev);
        o.addProperty("last_id", i > 0 ? list.get(i - 1).get("event_id").getAsString() : "");
        o.addProperty("next_id", i + 1 < list.size() ? list.get(i + 1).get("event_id").getAsString() : "");
        o.addProperty("original_start_time", String.valueOf(ev.get("start_time").getAsLong()));
        o.addProperty("original_end_time", String.valueOf(ev.get("end_time").getAsLong()));
        o.addProperty("iframe_url", store.iframeUrl(id, r));
        if (!o.has("demand_url")) {
            o.add("demand_url", new JsonArray());
        }
        return o;
    }

    /** Books a future event (a reminder at its start). */
    private JsonElement setOrder(Request r) {
        JsonObject ev = store.events.get(r.get("eventid", ""));
        if (ev == null) {
            return fail(RET_NOT_FOUND, "no such event");
        }
        if (!"1".equals(store.status(ev))) {
            return fail(RET_NOT_FOUND, "event has started");
        }
        store.state(r.session).orders.put(ev.get("event_id").getAsString(), r.getLong("ordertime", ev.get("start_time").getAsLong()));
        return ok();
    }

    /** Cancels a booking; eventid 0 (with chnlid 0) cancels all of them. */
    private JsonElement cancelOrder(Request r) {
        String id = r.get("eventid", "");
        java.util.Map<String, Long> orders = store.state(r.session).orders;
        if ("0".equals(id)) {
            orders.clear();
            return ok();
        }
        if (orders.remove(id) == null) {
            return fail(RET_NOT_FOUND, "event is not booked");
        }
        return ok();
    }

    /** The user's bookings of events starting at or after starttime, earliest first. */
    private JsonElement orderList(Request r) {
        long from = r.getLong("starttime", 0);
        List<JsonObject> list = new ArrayList<>();
        for (String id : store.state(r.session).orders.keySet()) {
            JsonObject ev = store.events.get(id);
            if (ev != null && ev.get("start_time").getAsLong() >= from) {
                JsonObject o = store.event(ev, r.session, r);
                o.addProperty("order_time", store.state(r.session).orders.get(id));
                o.add("pf_info", store.pfInfo(ev.get("chnl_id").getAsString(), r));
                list.add(o);
            }
        }
        list.sort(Comparator.comparingLong(o -> o.get("start_time").getAsLong()));
        JsonObject o = ok();
        o.addProperty("total", list.size());
        o.add("event_list", Store.toArray(Store.page(list, r)));
        return o;
    }

    // ---------------------------------------------------------------- VOD

    /** An episode (videoid) or, for a series id, the series' first episode. */
    private JsonElement videoInfo(Request r) {
        String id = r.get("videoid", "");
        JsonObject ep = store.videos.get(id);
        if (ep == null && store.series.containsKey(id)) {
            ep = arr(store.series.get(id), "episodes").get(0).getAsJsonObject();
        }
        for (JsonObject ad : store.ads) {
            if (ep == null && id.equals(str(ad, "adid", ""))) {
                // an ad's video (a pre-roll), asked for by its ad id
                JsonObject o = ok();
                o.addProperty("video_id", id);
                o.addProperty("duration", Long.parseLong(str(ad, "duration", "0")));
                JsonArray url = new JsonArray();
                url.add(str(ad, "ad_url", ""));
                o.add("demand_url", url);
                o.addProperty("play_token", playToken(r.session, id));
                o.addProperty("is_purchased", 1);
                return o;
            }
        }
        if (ep == null) {
            return fail(RET_NOT_FOUND, "no such video");
        }
        String vid = ep.get("video_id").getAsString();
        JsonObject ser = store.series.get(ep.get("series_id").getAsString());
        Session s = r.session;
        JsonObject o = ok();
        o.addProperty("id", vid);
        o.addProperty("video_id", vid);
        o.addProperty("video_name", str(ep, "video_name", ""));
        o.addProperty("name", str(ep, "video_name", ""));
        o.addProperty("video_idx", str(ep, "series_idx", "1"));
        o.addProperty("series_idx", str(ep, "series_idx", "1"));
        o.addProperty("series_id", ser.get("series_id").getAsString());
        o.addProperty("series_name", str(ser, "series_name", ""));
        o.addProperty("series_total", arr(ser, "episodes").size());
        copy(ser, o, "actors", "director", "country", "language", "year", "release_time", "score", "tag", "source", "providerid");
        o.addProperty("video_source", ser.has("video_source") ? ser.get("video_source").getAsInt() : 0);
        o.addProperty("desc", str(ep, "desc", str(ser, "desc", "")));
        o.addProperty("abstract", str(ser, "desc", ""));
        o.addProperty("duration", ep.get("duration").getAsLong());
        o.addProperty("times", store.times(vid));
        o.add("poster_list", store.posterList(store.posterOf(vid), r));
        o.addProperty("iframe_url", store.iframeUrl(vid, r));
        JsonArray labels = arr(ser, "labels");
        o.addProperty("label", labels.size() > 0 ? labels.get(0).getAsString() : "");
        o.addProperty("label_name", labels.size() > 0 ? store.labelName(labels.get(0).getAsInt()) : "");
        boolean bought = store.purchased(s, vid);
        o.addProperty("is_purchased", bought ? 1 : 0);
        o.addProperty("free_trial_time", bought ? 0 : FREE_TRIAL_SECONDS);
        o.addProperty("play_token", bought ? playToken(s, vid) : "");
        o.add("demand_url", ep.getAsJsonArray("demand_url").deepCopy());
        JsonArray rates = new JsonArray();
        rates.add("sd");
        rates.add("hd");
        o.add("rate_list", rates);
        o.addProperty("is_favorite", store.isFavorite(s, ser.get("series_id").getAsString()));
        votesInto(o, s, vid);
        o.addProperty("comment_num", store.commentCount(vid));
        JsonObject h = store.state(s).history.get(vid);
        o.addProperty("off_time", h == null ? 0 : h.get("offtime").getAsLong());
        o.addProperty("ad_needed", adsFor(vid).isEmpty() ? 0 : 1);
        o.addProperty("status", "-1");
        return o;
    }

    /** The series with its episodes (paged by pageidx/pagenum). */
    private JsonElement seriesInfo(Request r) {
        String id = r.get("seriesid", "");
        JsonObject ser = store.series.get(id);
        if (ser == null && store.videos.containsKey(id)) {
            ser = store.series.get(store.videos.get(id).get("series_id").getAsString());
        }
        if (ser == null) {
            return fail(RET_NOT_FOUND, "no such series");
        }
        String sid = ser.get("series_id").getAsString();
        Session s = r.session;
        JsonObject o = ok();
        o.addProperty("series_id", sid);
        o.addProperty("series_name", str(ser, "series_name", ""));
        JsonArray eps = arr(ser, "episodes");
        o.addProperty("series_num", eps.size());
        o.addProperty("total", eps.size());
        copy(ser, o, "actors", "director", "country", "language", "year", "release_time", "score", "tag", "source", "providerid", "desc");
        o.addProperty("times", store.times(sid));
        o.addProperty("content_type", Store.TYPE_VIDEO);
        o.add("poster_list", store.posterList(store.posterOf(sid), r));
        o.add("video_poster_list", store.posterList(store.posterOf(sid), r));
        o.addProperty("is_favourite", store.isFavorite(s, sid));
        o.addProperty("is_favorite", store.isFavorite(s, sid));
        // the episode watched last
        String lastIdx = "";
        long lastTime = 0;
        for (JsonElement e : eps) {
            JsonObject h = store.state(s).history.get(e.getAsJsonObject().get("video_id").getAsString());
            if (h != null && h.get("last_used_time").getAsLong() >= lastTime) {
                lastTime = h.get("last_used_time").getAsLong();
                lastIdx = str(e.getAsJsonObject(), "series_idx", "");
            }
        }
        o.addProperty("last_viewed_idx", lastIdx);
        o.addProperty("last_viewed_time", lastTime);
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : eps) {
            JsonObject ep = e.getAsJsonObject();
            String vid = ep.get("video_id").getAsString();
            JsonObject v = new JsonObject();
            v.addProperty("video_id", vid);
            v.addProperty("id", vid);
            v.addProperty("video_name", str(ep, "video_name", ""));
            v.addProperty("name", str(ep, "video_name", ""));
            v.addProperty("series_id", sid);
            v.addProperty("series_idx", str(ep, "series_idx", ""));
            v.addProperty("type", Store.TYPE_VIDEO);
            v.addProperty("content_type", Store.TYPE_VIDEO);
            v.addProperty("duration", ep.get("duration").getAsLong());
            v.addProperty("video_desc", str(ep, "desc", str(ser, "desc", "")));
            v.addProperty("desc", str(ep, "desc", str(ser, "desc", "")));
            copy(ser, v, "actors", "director", "country", "language", "year", "tag", "source");
            v.addProperty("is_purchased", store.purchased(s, vid) ? 1 : 0);
            v.addProperty("times", store.times(vid));
            v.add("poster_list", store.posterList(store.posterOf(vid), r));
            v.add("video_poster_list", store.posterList(store.posterOf(vid), r));
            JsonObject h = store.state(s).history.get(vid);
            v.addProperty("last_viewed_time", h == null ? 0 : h.get("last_used_time").getAsLong());
            list.add(v);
        }
        o.add("video_list", Store.toArray(Store.page(list, r)));
        return o;
    }

    // ---------------------------------------------------------------- music

    /** Tracks of an album (albumid), or the track musicid. */
    private JsonElement musicList(Request r) {
        List<String> ids = new ArrayList<>();
        if (r.has("musicid")) {
            if (store.music.containsKey(r.get("musicid"))) {
                ids.add(r.get("musicid"));
            }
        } else if (r.has("albumid")) {
            JsonObject a = store.albums.get(r.get("albumid"));
            if (a == null) {
                return fail(RET_NOT_FOUND, "no such album");
            }
            for (JsonElement m : arr(a, "music")) {
                ids.add(m.getAsJsonObject().get("music_id").getAsString());
            }
        } else {
            ids.addAll(store.music.keySet());
        }
        List<JsonObject> list = new ArrayList<>();
        for (String id : ids) {
            list.add(musicItem(id, r));
        }
        JsonObject o = ok();
        o.addProperty("total", list.size());
        o.add("list", Store.toArray(Store.page(list, r)));
        return o;
    }

    private JsonObject musicItem(String id, Request r) {
        JsonObject m = store.music.get(id);
        JsonObject a = store.albums.get(m.get("album_id").getAsString());
        JsonObject o = new JsonObject();
        copy(m, o, "music_id", "music_name", "singer_id", "singer_name", "album_id", "album_name", "composer", "lyricist", "lyric_url", "duration");
        o.addProperty("id", id);
        o.addProperty("name", str(m, "music_name", ""));
        if (m.has("lyric")) { // the lyric file of the data, served here (BackendServer)
            o.addProperty("lyric_url", r.selfUrl + "lyric/" + id + ".lrc");
        }
        o.addProperty("type", Store.TYPE_MUSIC);
        o.addProperty("desc", str(a, "desc", ""));
        o.addProperty("abstract", str(a, "desc", ""));
        o.addProperty("times", store.times(id));
        int[] v = store.votes(id);
        o.addProperty("praise_num", v[0]);
        o.addProperty("degrade_num", v[1]);
        o.addProperty("comment_num", store.commentCount(id));
        JsonArray labels = arr(a, "labels");
        o.addProperty("label", labels.size() > 0 ? labels.get(labels.size() - 1).getAsString() : "");
        o.addProperty("label_name", labels.size() > 0 ? store.labelName(labels.get(labels.size() - 1).getAsInt()) : "");
        o.addProperty("is_favorite", store.isFavorite(r.session, id));
        o.add("poster_list", store.posterList(store.posterOf(id), r));
        JsonArray attrs = new JsonArray();
        for (JsonElement u : arr(m, "url")) {
            JsonObject at = new JsonObject();
            at.addProperty("url", u.getAsString());
            at.addProperty("lyric_url", str(o, "lyric_url", ""));
            attrs.add(at);
        }
        o.add("attribute_info", attrs);
        return o;
    }

    private JsonElement musicInfo(Request r) {
        String id = r.get("musicid", "");
        if (!store.music.containsKey(id)) {
            return fail(RET_NOT_FOUND, "no such music");
        }
        JsonObject o = ok();
        JsonObject m = musicItem(id, r);
        for (String k : m.keySet()) {
            o.add(k, m.get(k));
        }
        o.addProperty("video_id", id);
        o.addProperty("series_idx", "1");
        return o;
    }

    private JsonElement albumInfo(Request r) {
        JsonObject a = store.albums.get(r.get("albumid", ""));
        if (a == null) {
            return fail(RET_NOT_FOUND, "no such album");
        }
        JsonObject o = ok();
        copy(a, o, "album_id", "album_name", "singer_id", "singer_name", "release_time", "desc");
        o.add("poster_list", store.posterList(store.posterOf(a.get("album_id").getAsString()), r));
        JsonArray list = new JsonArray();
        for (JsonElement m : arr(a, "music")) {
            list.add(musicItem(m.getAsJsonObject().get("music_id").getAsString(), r));
        }
        o.addProperty("total", list.size());
        o.add("music_list", list);
        return o;
    }

    // ---------------------------------------------------------------- news and subjects

    private JsonElement newsInfo(Request r) {
        String id = r.get("newsid", "");
        JsonObject n = store.news.get(id);
        if (n == null) {
            return fail(RET_NOT_FOUND, "no such news");
        }
        Session s = r.session;
        JsonObject info = new JsonObject();
        info.addProperty("news_id", Long.parseLong(id));
        copy(n, info, "title", "content", "source", "providerid", "keywords");
        info.addProperty("type", Store.TYPE_NEWS);
        info.addProperty("content_type", 1);
        info.addProperty("release_time", store.newsReleaseTime(n));
        info.addProperty("times", store.times(id));
        info.addProperty("is_favorite", store.isFavorite(s, id));
        int[] v = store.votes(id);
        info.addProperty("praise_num", v[0]);
        info.addProperty("degrade_num", v[1]);
        info.addProperty("my_praise_record", store.myVote(s, id));
        JsonArray column = new JsonArray();
        for (JsonElement l : arr(n, "labels")) {
            column.add(l.getAsInt());
        }
        info.add("column", column);
        JsonObject img = new JsonObject();
        img.addProperty("dir", store.absolute(store.posterBase, r));
        Set<String> sizes = Store.posterSizes(r);
        if (!r.has("postersize")) { // asked for no size, the service gives each size its pictures have
            sizes.add("500x280");
        }
        JsonArray pictures = arr(n, "pictures").deepCopy();
        if (pictures.isEmpty()) {
            pictures.add(str(n, "poster", "news"));
        }
        for (String size : sizes) {
            List<String> files = new ArrayList<>();
            for (JsonElement p : pictures) {
                files.add(p.getAsString() + "_" + size + ".jpg");
            }
            img.addProperty(size, String.join("|", files));
        }
        info.add("news_img_list", img);
        JsonObject o = ok();
        o.add("info", info);
        return o;
    }

    private JsonElement subjectInfo(Request r) {
        String id = r.get("subjectid", "");
        JsonObject sub = store.subjects.get(id);
        if (sub == null) {
            return fail(RET_NOT_FOUND, "no such subject");
        }
        JsonObject o = ok();
        copy(sub, o, "name", "desc", "type", "keywords");
        o.addProperty("abstract", str(sub, "desc", ""));
        o.addProperty("times", store.times(id));
        o.addProperty("subject_num", arr(sub, "programs").size());
        o.addProperty("is_favorite", store.isFavorite(r.session, id));
        o.addProperty("comment_num", store.commentCount(id));
        int[] v = store.votes(id);
        o.addProperty("praise_num", v[0]);
        o.addProperty("degrade_num", v[1]);
        o.add("poster_list", store.posterList(store.posterOf(id), r));
        return o;
    }

    private JsonElement subjectPrograms(Request r) {
        JsonObject sub = store.subjects.get(r.get("subjectid", ""));
        if (sub == null) {
            return fail(RET_NOT_FOUND, "no such subject");
        }
        List<String> ids = new ArrayList<>();
        for (JsonElement p : arr(sub, "programs")) {
            ids.add(p.getAsString());
        }
        return listReply("list", ids, r.session, r);
    }

    // ---------------------------------------------------------------- search

    /** Programs whose name, people, tags or keywords contain the keyword, within the label. */
    private JsonElement search(Request r) {
        String kw = r.get("keyword", "").trim().toLowerCase(Locale.ROOT);
        List<Integer> labels = Store.labels(r.get("label", "0"));
        List<String> ids = new ArrayList<>();
        List<String> pool = new ArrayList<>(store.catalogIds());
        for (JsonObject ev : store.events.values()) {
            if ("-1".equals(store.status(ev))) {
                pool.add(ev.get("event_id").getAsString());
            }
        }
        for (String id : pool) {
            if (!kw.isEmpty() && matchWord(id, kw) != null && store.matchesLabel(id, labels)) {
                ids.add(id);
            }
        }
        sort(ids, r);
        JsonObject o = ok();
        o.addProperty("total", ids.size());
        o.addProperty("force_total", ids.size());
        JsonArray a = new JsonArray();
        for (String id : Store.page(ids, r)) {
            JsonObject item = store.item(id, r.session, r);
            item.addProperty("matching_word", matchWord(id, kw));
            a.add(item);
        }
        o.add("list", a);
        return o;
    }

    /** The text of the program in which the keyword was found, or null. */
    private String matchWord(String id, String kw) {
        List<String> texts = new ArrayList<>();
        texts.add(store.name(id));
        JsonObject o = store.find(id);
        JsonObject e = store.catalogEntry(id);
        for (JsonObject x : new JsonObject[] {o, e}) {
            for (String k : List.of("actors", "director", "tag", "singer_name", "album_name", "keywords")) {
                if (x != null && x.has(k)) {
                    texts.add(str(x, k, ""));
                }
            }
        }
        for (String t : texts) {
            if (t.toLowerCase(Locale.ROOT).contains(kw)) {
                return t;
            }
        }
        return null;
    }

    /** Suggestions while typing: hot keywords and program names that contain the input. */
    private JsonElement suggest(Request r) {
        String kw = r.get("keyword", "").trim().toLowerCase(Locale.ROOT);
        Set<String> words = new LinkedHashSet<>();
        for (String h : store.hotKeywords) {
            if (!kw.isEmpty() && h.toLowerCase(Locale.ROOT).contains(kw)) {
                words.add(h);
            }
        }
        for (String id : store.catalogIds()) {
            String n = store.name(id);
            if (!kw.isEmpty() && n.toLowerCase(Locale.ROOT).contains(kw)) {
                words.add(n);
            }
        }
        List<JsonObject> list = new ArrayList<>();
        for (String w : words) {
            JsonObject k = new JsonObject();
            k.addProperty("hot_keyword", w);
            k.addProperty("keyword", w);
            list.add(k);
        }
        JsonObject o = ok();
        o.addProperty("total", list.size());
        o.add("list", Store.toArray(Store.page(list, r)));
        return o;
    }

    private JsonElement hotKeywords(Request r) {
        List<JsonObject> list = new ArrayList<>();
        for (String h : store.hotKeywords) {
            JsonObject k = new JsonObject();
            k.addProperty("keyword", h);
            k.addProperty("hot_keyword", h);
            list.add(k);
        }
        JsonObject o = ok();
        o.addProperty("total", list.size());
        o.add("list", Store.toArray(Store.page(list, r)));
        return o;
    }

    /** Ended events that belong to a series (its lookback episodes), latest first. */
    private JsonElement seriesEvents(Request r) {
        String sid = r.get("seriesid", "");
        List<JsonObject> list = new ArrayList<>();
        String chnlId = "";
        for (JsonObject ev : store.events.values()) {
            if (sid.equals(ev.get("series_id").getAsString()) && "-1".equals(store.status(ev))) {
                JsonObject e = store.event(ev, r.session, r);
                e.addProperty("label", e.get("labels").getAsString());
                if (!e.has("demand_url")) {
                    e.add("demand_url", new JsonArray());
                }
                list.add(e);
                chnlId = ev.get("chnl_id").getAsString();
            }
        }
        list.sort(Comparator.comparingLong((JsonObject e) -> e.get("start_time").getAsLong()).reversed());
        JsonObject o = ok();
        o.addProperty("total", list.size());
        o.addProperty("chnl_id", chnlId);
        o.addProperty("chnl_name", chnlId.isEmpty() ? "" : store.name(chnlId));
        o.add("event_list", Store.toArray(Store.page(list, r)));
        return o;
    }

    // ---------------------------------------------------------------- recommendations

    /** One group per label asked for: its most played programs, num of them. */
    private JsonElement topRecommend(Request r) {
        JsonArray groups = new JsonArray();
        for (int label : Store.labels(r.get("label", "0"))) {
            List<String> ids = new ArrayList<>();
            for (String id : store.catalogIds()) {
                if (store.matchesLabel(id, List.of(label))) {
                    ids.add(id);
                }
            }
            groups.add(group(String.valueOf(label), store.labelName(label), mostPlayed(ids, r), r));
        }
        JsonObject o = ok();
        o.add("recommend_list", groups);
        return o;
    }

    /** The most played programs filed under the program types of the content type(s) asked for. */
    private JsonElement contentRecommend(Request r) {
        Set<Integer> kinds = new LinkedHashSet<>(Store.labels(r.get("contenttype", "")));
        List<Integer> labels = new ArrayList<>();
        for (JsonObject t : store.types.values()) {
            if (t.has("content_type") && kinds.contains(t.get("content_type").getAsInt())) {
                labels.add(t.get("id").getAsInt());
            }
        }
        List<String> ids = kinds.isEmpty() ? store.catalogIds() : labels.isEmpty() ? new ArrayList<>() : idsUnder(labels);
        JsonArray groups = new JsonArray();
        groups.add(group(r.get("contenttype", ""), "", mostPlayed(ids, r), r));
        JsonObject o = ok();
        o.add("recommend_list", groups);
        return o;
    }

    /** Programs that share a program type with the one given, most played first. */
    private JsonElement recommendById(Request r) {
        String id = r.get("id", "");
        JsonObject entry = store.catalogEntry(id);
        if (entry == null) {
            return fail(RET_NOT_FOUND, "no such program");
        }
        String self = store.videos.containsKey(id) ? store.videos.get(id).get("series_id").getAsString() : id;
        List<Integer> labels = new ArrayList<>();
        for (JsonElement l : arr(entry, "labels")) {
            labels.add(l.getAsInt());
        }
        List<String> ids = new ArrayList<>();
        for (String other : store.catalogIds()) {
            if (!other.equals(self) && store.typeOf(other) == store.typeOf(self) && store.inAnyLabel(store.catalogEntry(other), labels)) {
                ids.add(other);
            }
        }
        JsonArray groups = new JsonArray();
        groups.add(group(labels.isEmpty() ? "" : String.valueOf(labels.get(0)), "", mostPlayed(ids, r), r));
        JsonObject o = ok();
        o.add("recommend_list", groups);
        return o;
    }

    private List<String> mostPlayed(List<String> ids, Request r) {
        ids.sort(Comparator.comparingInt(store::times).reversed());
        int num = r.getInt("num", 0);
        return num > 0 && ids.size() > num ? ids.subList(0, num) : ids;
    }

    private JsonObject group(String label, String name, List<String> ids, Request r) {
        JsonObject g = new JsonObject();
        g.addProperty("label", label);
        g.addProperty("name", name);
        JsonArray a = new JsonArray();
        for (String id : ids) {
            a.add(store.item(id, r.session, r));
        }
        g.add("list", a);
        return g;
    }

    /** Ranking of a label: charttype 1 by score, otherwise by plays. */
    private JsonElement topList(Request r) {
        List<Integer> labels = Store.labels(r.get("label", "0"));
        List<String> ids = new ArrayList<>();
        for (String id : store.catalogIds()) {
            if (store.matchesLabel(id, labels)) {
                ids.add(id);
            }
        }
        if (r.getInt("charttype", 2) == 1) {
            ids.sort(Comparator.comparingInt((String id) -> {
                JsonObject e = store.catalogEntry(id);
                return e != null && e.has("score") ? e.get("score").getAsInt() : 0;
            }).reversed());
        } else {
            ids.sort(Comparator.comparingInt(store::times).reversed());
        }
        int num = r.getInt("num", 0);
        if (num > 0 && ids.size() > num) {
            ids = new ArrayList<>(ids.subList(0, num));
        }
        return listReply("list", ids, r.session, r);
    }

    // ---------------------------------------------------------------- ads

    /** Ads of the slot (adslotid) for a label or a program; ads without labels/programs fit all. */
    private JsonElement adList(Request r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject ad : store.ads) {
            if (r.has("adslotid") && !r.get("adslotid").equals(str(ad, "adslotid", ""))) {
                continue;
            }
            if (r.has("programid") && !r.has("adslotid")) {
                if (!adsFor(r.get("programid")).contains(ad)) {
                    continue;
                }
            }
            if (r.has("label") && ad.has("labels") && !Store.labels(r.get("label")).isEmpty()) {
                boolean hit = false;
                for (JsonElement l : arr(ad, "labels")) {
                    hit |= Store.labels(r.get("label")).contains(l.getAsInt());
                }
                if (!hit) {
                    continue;
                }
            }
            list.add(adItem(ad));
        }
        JsonObject o = ok();
        o.addProperty("ad_type", 1);
        o.addProperty("version", 1);
        o.addProperty("is_vip", "2".equals(str(r.session.user, "rank_id", "1")) ? 1 : 0);
        o.addProperty("total", list.size());
        o.add("list", Store.toArray(list));
        return o;
    }

    /** Ads bound to a program (or to its series). */
    private List<JsonObject> adsFor(String programId) {
        String sid = store.videos.containsKey(programId) ? store.videos.get(programId).get("series_id").getAsString() : programId;
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject ad : store.ads) {
            for (JsonElement p : arr(ad, "programs")) {
                if (p.getAsString().equals(programId) || p.getAsString().equals(sid)) {
                    out.add(ad);
                }
            }
        }
        return out;
    }

    private static JsonObject adItem(JsonObject ad) {
        JsonObject o = new JsonObject();
        copy(ad, o, "adid", "ad_url", "url", "duration");
        o.addProperty("insert_time", str(ad, "insert_time", "0"));
        o.addProperty("show_time", str(ad, "duration", "0"));
        o.addProperty("link_type", ad.has("url") ? 1 : 0);
        o.addProperty("is_vip", 0);
        return o;
    }

    /**
     * The ad server (SERVER_AD): one entry per slot in adSlotIDs, {"c": {"img": [{"u": image,
     * "d": {"du": link}}]}}; catalogId ("MANU000...<label>") narrows to the ads of that label.
     */
    private JsonElement multiAd(Request r) {
        JsonArray out = new JsonArray();
        Integer label = null;
        String cat = r.get("catalogId", "");
        if (cat.startsWith("MANU")) {
            try {
                label = Integer.parseInt(cat.substring(4).replaceFirst("^0+", ""));
            } catch (NumberFormatException ignored) {
                label = null;
            }
        }
        for (String slot : r.get("adSlotIDs", "").split(",")) {
            JsonArray imgs = new JsonArray();
            for (JsonObject ad : store.ads) {
                if (!slot.trim().equals(str(ad, "adslotid", ""))) {
                    continue;
                }
                if (label != null && ad.has("labels")) {
                    boolean hit = false;
                    for (JsonElement l : arr(ad, "labels")) {
                        hit |= l.getAsInt() == label;
                    }
                    if (!hit) {
                        continue;
                    }
                }
                JsonObject img = new JsonObject();
                img.addProperty("u", str(ad, "ad_url", ""));
                JsonObject d = new JsonObject();
                d.addProperty("du", str(ad, "url", ""));
                img.add("d", d);
                imgs.add(img);
            }
            JsonObject c = new JsonObject();
            c.add("img", imgs);
            JsonObject entry = new JsonObject();
            entry.add("c", c);
            out.add(entry);
        }
        return out;
    }
}
