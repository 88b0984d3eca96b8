/*
 * Stand-in for the IPTV service's backend: calls that read and write what a user did (favourites,
 * play history, plays, shares, praise and comments, orders, feedback, uploads, action reports).
 * It also stands in for payment, answering unpaid: see payInfo.
 * Not part of the app.
 */
package backend;

import backend.BackendServer.Request;
import backend.Store.Session;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static backend.Store.fail;
import static backend.Store.ok;
import static backend.Store.str;

/**
 * Routes the user-action calls registered with BackendServer to handlers that read and change
 * per-session state and shared lists kept in Store. Each handler answers with a Store.ok or
 * Store.fail object, using 9101 for unknown ids, 9106 for a repeated favourite or vote and 9001
 * for a malformed request. Lists are filtered, sorted by their stored times, counted into total
 * and only then cut by Store.page, so total counts every match rather than just the page. Uploaded
 * files are kept in Store.uploads under their path key; cut reads a picture back from there and
 * stores its JPEG result the same way. Only upload and collect are registered through s.open;
 * every other handler goes through s.user.
 */
final class UserDataApi {

    static final int RET_NOT_FOUND = 9101;
    static final int RET_EXISTS = 9106;
    static final int RET_BAD_REQUEST = 9001;

    private final Store store;

    UserDataApi(Store store) {
        this.store = store;
    }

    void register(BackendServer s) {
        s.user("favorite/set", this::favoriteSet);
        s.user("favorite/cancel", this::favoriteCancel);
        s.user("favorite/get_list", this::favoriteList);
        s.user("history/get_list", this::historyList);
        s.user("history/delete", this::historyDelete);
        s.user("media/video/set_offtime", r -> offtime(r, r.get("videoid")));
        s.user("media/event/set_offtime", r -> offtime(r, r.get("eventid")));
        s.user("media/music/set_offtime", r -> offtime(r, r.get("musicid")));
        s.user("homed/program/enter", this::enter);
        s.user("homed/program/exit", this::exit);
        s.user("share/share", this::share);
        s.user("share/get_list", this::shareList);
        s.user("share/delete", this::shareDelete);
        s.user("score/praise", this::praise);
        s.user("score/cancel_praise", this::cancelPraise);
        s.user("score/comment", this::comment);
        s.user("score/get_history_comment", this::comments);
        s.user("score/get_children_comment", this::childComments);
        s.user("feemanager/ordermanager/get_price_info", this::priceInfo);
        s.user("feemanager/ordermanager/get_package_info", this::packageInfo);
        s.user("feemanager/ordermanager/create_order", this::createOrder);
        s.user("feemanager/ordermanager/buy", this::buy);
        s.user("feemanager/ordermanager/get_order_list", this::feeOrders);
        s.user("feemanager/ordermanager/get_pay_info", this::payInfo);
        s.user("system/suggestion/suggest", this::suggestion);
        s.open("httpdocsup/", this::upload);
        s.user("image/cut", this::cut);
        s.open("collect", this::collect);
    }

    // ---------------------------------------------------------------- favourites

    private JsonElement favoriteSet(Request r) {
        String id = r.get("id", "");
        if (store.typeOf(id) == 0) {
            return fail(RET_NOT_FOUND, "no such program");
        }
        Map<String, Long> fav = store.state(r.session).favorites;
        if (fav.containsKey(id)) {
            return fail(RET_EXISTS, "already a favourite");
        }
        fav.put(id, store.now());
        return ok();
    }

    private JsonElement favoriteCancel(Request r) {
        Map<String, Long> fav = store.state(r.session).favorites;
        boolean removed = false;
        for (String id : r.get("id", "").split("[|,]")) {
            removed |= fav.remove(id) != null;
        }
        return removed ? ok() : fail(RET_NOT_FOUND, "not a favourite");
    }

    /** Favourites of the types asked for (type "2|4|5"), newest first unless isdesc=0. */
    private JsonElement favoriteList(Request r) {
        List<Integer> types = Store.labels(r.get("type"));
        List<String> ids = new ArrayList<>();
        for (Map.Entry<String, Long> e : store.state(r.session).favorites.entrySet()) {
            if (types.isEmpty() || types.contains(store.typeOf(e.getKey()))) {
                ids.add(e.getKey());
            }
        }
        Map<String, Long> fav = store.state(r.session).favorites;
        Comparator<String> byTime = Comparator.comparingLong(fav::get);
        ids.sort(r.getInt("isdesc", 1) == 0 ? byTime : byTime.reversed());
        JsonObject o = ok();
        o.addProperty("total", ids.size());
        JsonArray a = new JsonArray();
        for (String id : Store.page(ids, r)) {
            JsonObject item = store.item(id, r.session, r);
            item.addProperty("favorite_time", fav.get(id));
            a.add(item);
        }
        o.add("list", a);
        return o;
    }

    // ---------------------------------------------------------------- history and plays

    /** Where the user stopped in a video, event or track; this is what history lists. */
    private JsonElement offtime(Request r, String id) {
        int type = store.typeOf(id);
        if (type == 0 || store.series.containsKey(id)) {
            return fail(RET_NOT_FOUND, "no such program");
        }
        Map<String, JsonObject> history = store.state(r.session).history;
        JsonObject h = history.remove(id);
        if (h == null) {
            h = new JsonObject();
        }
        h.addProperty("offtime", r.getLong("offtime", 0));
        h.addProperty("last_used_time", store.now());
        history.put(id, h);
        return ok();
    }

    /** Most recently played first. */
    private JsonElement historyList(Request r) {
        Map<String, JsonObject> history = store.state(r.session).history;
        List<String> ids = new ArrayList<>(history.keySet());
        ids.sort(Comparator.comparingLong((String id) -> history.get(id).get("last_used_time").getAsLong()).reversed());
        List<Integer> labels = Store.labels(r.get("label"));
        ids.removeIf(id -> !store.matchesLabel(id, labels));
        JsonObject o = ok();
        o.addProperty("total", ids.size());
        JsonArray a = new JsonArray();
        for (String id : Store.page(ids, r)) {
            JsonObject item = store.item(id, r.session, r);
            JsonObject h = history.get(id);
            item.addProperty("offtime", h.get("offtime").getAsLong());
            item.addProperty("last_used_time", h.get("last_used_time").getAsLong());
            item.addProperty("is_effective", 1);
            a.add(item);
        }
        o.add("list", a);
        return o;
    }

    /** Deletes history entries (ids joined by | or ,); an empty id clears the history. */
    private JsonElement historyDelete(Request r) {
        Map<String, JsonObject> history = store.state(r.session).history;
        String ids = r.get("id", "");
        if (ids.isEmpty()) {
            history.clear();
            return ok();
        }
        boolean removed = false;
        for (String id : ids.split("[|,]")) {
            removed |= history.remove(id) != null;
        }
        return removed ? ok() : fail(RET_NOT_FOUND, "not in history");
    }

    /** A play starts: counts towards the program's times (plays). */
    private JsonElement enter(Request r) {
        String id = r.get("programid", "");
        if (store.typeOf(id) == 0) {
            return fail(RET_NOT_FOUND, "no such program");
        }
        store.playCounts.merge(id, 1, Integer::sum);
        JsonObject entry = store.catalogEntry(id);
        if (entry != null && entry != store.find(id)) {
            String sid = store.videos.containsKey(id) ? store.videos.get(id).get("series_id").getAsString() : null;
            if (sid != null) {
                store.playCounts.merge(sid, 1, Integer::sum);
            }
        }
        JsonObject o = ok();
        o.addProperty("times", store.times(id));
        return o;
    }

    private JsonElement exit(Request r) {
        return store.typeOf(r.get("programid", "")) == 0 ? fail(RET_NOT_FOUND, "no such program") : ok();
    }

    // ---------------------------------------------------------------- shares

    /** Shares a program with users (targetid: user ids joined by , or |). */
    private JsonElement share(Request r) {
        String id = r.get("id", "");
        if (store.typeOf(id) == 0) {
            return fail(RET_NOT_FOUND, "no such program");
        }
        int n = 0;
        for (String target : r.get("targetid", "").split("[|,]")) {
            if (store.users.containsKey(target.trim())) {
                JsonObject sh = new JsonObject();
                sh.addProperty("share_id", String.valueOf(store.newId()));
                sh.addProperty("id", id);
                sh.addProperty("from", r.session.userId());
                sh.addProperty("to", target.trim());
                sh.addProperty("reason", r.get("reason", ""));
                sh.addProperty("share_time", store.now());
                store.shares.add(sh);
                n++;
            }
        }
        return n > 0 ? ok() : fail(RET_NOT_FOUND, "no such user");
    }

    /** Deletes a share with the user by its shareid (or, without one, every share of the program id). */
    private JsonElement shareDelete(Request r) {
        String me = r.session.userId();
        String shareId = r.get("shareid", "0");
        boolean removed = store.shares.removeIf(sh -> me.equals(str(sh, "to", "")) && ("0".equals(shareId)
                ? r.get("id", "").equals(str(sh, "id", "")) : shareId.equals(str(sh, "share_id", ""))));
        return removed ? ok() : fail(RET_NOT_FOUND, "no such share");
    }

    /** sharedby=1: what others shared with the user; otherwise what the user shared. Newest first. */
    private JsonElement shareList(Request r) {
        boolean toMe = r.getInt("sharedby", 1) == 1;
        String me = r.session.userId();
        List<JsonObject> list = new ArrayList<>();
        for (int i = store.shares.size() - 1; i >= 0; i--) {
            JsonObject sh = store.shares.get(i);
            if (me.equals(str(sh, toMe ? "to" : "from", ""))) {
                String id = str(sh, "id", "");
                JsonObject item = store.item(id, r.session, r);
                item.addProperty("shareid", str(sh, "share_id", ""));
                item.addProperty("share_id", str(sh, "share_id", ""));
                item.addProperty("reason", str(sh, "reason", ""));
                item.addProperty("share_time", sh.get("share_time").getAsLong());
                JsonObject from = store.users.get(str(sh, "from", ""));
                item.addProperty("sharer_id", str(sh, "from", ""));
                item.addProperty("sharer_name", from == null ? "" : str(from, "nick_name", str(from, "user_name", "")));
                item.addProperty("provider_id", item.has("providerid") ? item.get("providerid").getAsString() : "");
                list.add(item);
            }
        }
        JsonObject o = ok();
        o.addProperty("total", list.size());
        o.add("list", Store.toArray(Store.page(list, r)));
        return o;
    }

    // ---------------------------------------------------------------- praise and comments

    /** praise=1 praises, praise=0 degrades a program or comment (one vote per user). */
    private JsonElement praise(Request r) {
        String id = r.get("id", "");
        if (store.typeOf(id) == 0 && findComment(id) == null) {
            return fail(RET_NOT_FOUND, "no such program or comment");
        }
        Map<String, Integer> mine = store.state(r.session).votes;
        if (mine.containsKey(id)) {
            return fail(RET_EXISTS, "already voted");
        }
        int vote = r.getInt("praise", 1) == 0 ? 0 : 1;
        mine.put(id, vote);
        store.votes(id)[vote == 1 ? 0 : 1]++;
        return votes(id, vote);
    }

    private JsonElement cancelPraise(Request r) {
        String id = r.get("id", "");
        Integer vote = store.state(r.session).votes.remove(id);
        if (vote == null) {
            return fail(RET_NOT_FOUND, "no vote to cancel");
        }
        store.votes(id)[vote == 1 ? 0 : 1]--;
        return votes(id, -1);
    }

    private JsonObject votes(String id, int mine) {
        JsonObject o = ok();
        int[] v = store.votes(id);
        o.addProperty("praise_num", v[0]);
        o.addProperty("degrade_num", v[1]);
        o.addProperty("my_praise_record", mine);
        return o;
    }

    private JsonObject findComment(String id) {
        for (JsonObject c : store.comments) {
            if (id.equals(str(c, "comment_id", ""))) {
                return c;
            }
        }
        return null;
    }

    /** A comment on a program (id), or a reply when commentid names the comment answered. */
    private JsonElement comment(Request r) {
        String id = r.get("id", r.get("programid", ""));
        String text = r.get("comment", "").trim();
        if (store.typeOf(id) == 0) {
            return fail(RET_NOT_FOUND, "no such program");
        }
        if (text.isEmpty()) {
            return fail(RET_BAD_REQUEST, "empty comment");
        }
        String quote = "";
        if (r.has("commentid")) {
            JsonObject parent = findComment(r.get("commentid"));
            if (parent == null) {
                return fail(RET_NOT_FOUND, "no such comment");
            }
            String pq = str(parent, "quote_comment", "");
            quote = str(parent, "comment_id", "") + (pq.isEmpty() ? "" : "|" + pq);
        }
        JsonObject c = new JsonObject();
        String cid = String.valueOf(store.newId());
        c.addProperty("comment_id", cid);
        c.addProperty("program_id", id);
        c.addProperty("user_id", r.session.userId());
        c.addProperty("comment", text);
        c.addProperty("quote_comment", quote);
        c.addProperty("comment_source", r.getInt("commentsource", 3));
        c.addProperty("time", store.now());
        store.comments.add(c);
        JsonObject o = ok();
        o.addProperty("comment_id", cid);
        o.addProperty("is_review", 0); // shown at once, no review
        return o;
    }

    /** All comments of a program (replies carry quote_comment), newest first unless asc=1. */
    private JsonElement comments(Request r) {
        String id = r.get("id", "");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : store.comments) {
            if (id.equals(str(c, "program_id", ""))) {
                list.add(commentItem(c, r));
            }
        }
        return commentReply(list, r);
    }

    /** The replies under a comment, at any depth. */
    private JsonElement childComments(Request r) {
        String cid = r.get("commentid", "");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : store.comments) {
            for (String q : str(c, "quote_comment", "").split("\\|")) {
                if (q.equals(cid)) {
                    list.add(commentItem(c, r));
                    break;
                }
            }
        }
        return commentReply(list, r);
    }

    private JsonObject commentReply(List<JsonObject> list, Request r) {
        Comparator<JsonObject> byTime = Comparator.comparingLong((JsonObject c) -> c.get("time").getAsLong())
                .thenComparingLong(c -> Long.parseLong(c.get("comment_id").getAsString()));
        list.sort(r.getInt("asc", 0) == 1 ? byTime : byTime.reversed());
        JsonObject o = ok();
        o.addProperty("total", list.size());
        o.add("list", Store.toArray(Store.page(list, r)));
        return o;
    }

    private JsonObject commentItem(JsonObject c, Request r) {
        JsonObject o = c.deepCopy();
        JsonObject u = store.users.get(str(c, "user_id", ""));
        o.addProperty("user_name", u == null ? "" : str(u, "user_name", ""));
        o.addProperty("nick_name", u == null ? "" : str(u, "nick_name", ""));
        o.add("icon_url", u == null ? new JsonObject() : store.iconUrl(u, r));
        String id = str(c, "comment_id", "");
        int[] v = store.votes(id);
        o.addProperty("praise_num", v[0]);
        o.addProperty("degrade_num", v[1]);
        o.addProperty("my_praise_record", store.myVote(r.session, id));
        o.addProperty("delete_flag", 0);
        o.addProperty("is_my_comment", r.session.userId().equals(str(c, "user_id", "")) ? 1 : 0);
        return o;
    }

    // ---------------------------------------------------------------- fees

    /** What can be bought to watch the program: the package that holds it. */
    private JsonElement priceInfo(Request r) {
        String id = r.get("programid", "");
        JsonObject entry = store.catalogEntry(id);
        if (entry == null) {
            return fail(RET_NOT_FOUND, "no such program");
        }
        JsonArray list = new JsonArray();
        if (entry.has("package_id")) {
            JsonObject p = store.packages.get(entry.get("package_id").getAsInt());
            JsonObject t = new JsonObject();
            t.addProperty("target_id", String.valueOf(p.get("package_id").getAsInt()));
            t.addProperty("target_type", 3);
            t.addProperty("order_type", 1);
            t.addProperty("sub_type", 0);
            t.addProperty("target_name", str(p, "name", ""));
            t.addProperty("desc", str(p, "desc", ""));
            JsonArray prices = new JsonArray();
            prices.add(AccountApi.price(p));
            t.add("price", prices);
            t.add("usable_duration", AccountApi.price(p).get("usable_duration"));
            list.add(t);
            // the same package by the month, as the fee list's package tab (target_type 2, order_type 0) reads it
            JsonObject monthly = t.deepCopy();
            monthly.addProperty("target_type", 2);
            monthly.addProperty("order_type", 0);
            list.add(monthly);
        }
        JsonObject o = ok();
        o.addProperty("total", list.size());
        o.addProperty("is_purchased", store.purchased(r.session, id) ? 1 : 0);
        o.add("list", list);
        return o;
    }

    private JsonElement packageInfo(Request r) {
        JsonObject p = store.packages.get(r.getInt("packageid", -1));
        if (p == null) {
            return fail(RET_NOT_FOUND, "no such package");
        }
        JsonObject o = ok();
        JsonObject info = AccountApi.packageInfo(p);
        for (String k : info.keySet()) {
            o.add(k, info.get(k));
        }
        return o;
    }

    /** An order for a package; it stays unpaid (order_status 0), there is no payment here. */
    private JsonElement createOrder(Request r) {
        JsonObject buy = r.json != null && r.json.has("buy") ? r.json.getAsJsonObject("buy") : null;
        int pkg = buy != null && buy.has("targetid") ? buy.get("targetid").getAsInt() : r.getInt("targetid", -1);
        JsonObject p = store.packages.get(pkg);
        if (p == null) {
            return fail(RET_NOT_FOUND, "no such package");
        }
        int count = 1;
        if (buy != null && buy.has("orderduration")) {
            count = Math.max(1, buy.getAsJsonObject("orderduration").get("value").getAsInt());
        }
        JsonObject order = newOrder(r.session, p, count, 0);
        JsonObject o = ok();
        o.addProperty("order_id", order.get("order_id").getAsString());
        return o;
    }

    /**
     * A purchase needs a payment, and no payment service stands behind this stand-in: the package
     * stays unpaid and the call is refused.
     */
    private JsonElement buy(Request r) {
        JsonObject p = store.packages.get(r.getInt("targetid", -1));
        if (p == null) {
            return fail(RET_NOT_FOUND, "no such package");
        }
        return fail(AccountApi.RET_NO_RIGHT, "not paid");
    }

    /**
     * What the pay SDKs need for an unpaid order of the home (paymentmode 4 WeChat, 3 UnionPay). No
     * payment service stands behind this stand-in: the WeChat request names no real prepay order,
     * and the UnionPay form only offers to go back to the shop (callback.action) with the payment
     * not made. The order stays unpaid.
     */
    private JsonElement payInfo(Request r) {
        for (JsonObject order : store.feeOrders) {
            if (str(order, "order_id", "").equals(r.get("orderid", "")) && order.get("order_status").getAsInt() == 0
                    && order.get("home_id").getAsInt() == r.session.user.get("home_id").getAsInt()) {
                String id = str(order, "order_id", "");
                JsonObject o = ok();
                if (r.getInt("paymentmode", 0) == 3) {
                    o.addProperty("form", "<html><body><p>没有支付服务，支付未完成</p><a href=\"" + r.selfUrl
                            + "unionpay/callback.action?orderId=" + id + "&respCode=cancel\">返回商户</a></body></html>");
                    return o;
                }
                o.addProperty("appid", "stand-in");
                o.addProperty("partnerid", "stand-in");
                o.addProperty("prepayid", "unpaid-" + id);
                o.addProperty("noncestr", String.valueOf(store.newId()));
                o.addProperty("timestamp", String.valueOf(store.now()));
                o.addProperty("package", "Sign=WXPay");
                // The sign is an upper-case MD5 of the order id alone, unlike WeChat Pay, which
                // signs the request fields together with a merchant key.
                o.addProperty("sign", Store.md5(id).toUpperCase(java.util.Locale.ROOT));
                return o;
            }
        }
        return fail(RET_NOT_FOUND, "no such unpaid order");
    }

    private JsonObject newOrder(Session s, JsonObject p, int months, int status) {
        JsonObject order = new JsonObject();
        long now = store.now();
        order.addProperty("order_id", store.newId());
        order.addProperty("home_id", s.user.get("home_id").getAsInt());
        order.addProperty("user_id", s.userId());
        order.addProperty("package_id", p.get("package_id").getAsInt());
        order.addProperty("product_name", str(p, "name", ""));
        order.addProperty("sum", p.get("amount").getAsInt() * months);
        order.addProperty("order_time", now);
        order.addProperty("expired_time", now + months * 30L * 86400);
        order.addProperty("payment_mode", 0);
        order.addProperty("order_status", status);
        store.feeOrders.add(order);
        return order;
    }

    /** Orders of the home (targetid, targettype 3), of one status when orderstatus is given. */
    private JsonElement feeOrders(Request r) {
        int home = r.getInt("targetid", r.session.user.get("home_id").getAsInt());
        int status = r.getInt("orderstatus", -1);
        List<JsonObject> list = new ArrayList<>();
        for (int i = store.feeOrders.size() - 1; i >= 0; i--) {
            JsonObject order = store.feeOrders.get(i);
            if (order.get("home_id").getAsInt() == home && (status < 0 || order.get("order_status").getAsInt() == status)) {
                list.add(order);
            }
        }
        JsonObject o = ok();
        o.addProperty("total", list.size());
        o.add("list", Store.toArray(Store.page(list, r)));
        return o;
    }

    // ---------------------------------------------------------------- feedback and files

    private JsonElement suggestion(Request r) {
        if (!r.has("content")) {
            return fail(RET_BAD_REQUEST, "content missing");
        }
        JsonObject sug = new JsonObject();
        sug.addProperty("user_id", r.session.userId());
        sug.addProperty("time", store.now());
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            if (!"accesstoken".equals(e.getKey())) {
                sug.addProperty(e.getKey(), e.getValue());
            }
        }
        store.suggestions.add(sug);
        return ok();
    }

    /**
     * A multipart upload to httpdocsup/...: the first file part is kept and served back by GET at
     * the URL returned. An upload to a path naming a file (ius/icon/ID_140x140.jpg) keeps that path.
     */
    private JsonElement upload(Request r) {
        byte[] file = firstFilePart(r);
        if (file == null) {
            return fail(RET_BAD_REQUEST, "no file in the upload");
        }
        String rest = r.path.substring("httpdocsup/".length()).replaceAll("/+$", "");
        String key = rest.matches(".*\\.[A-Za-z0-9]+$") ? r.path
                : "httpdocsup/" + (rest.isEmpty() ? "" : rest + "/") + store.newId() + ".jpg";
        store.uploads.put(key, file);
        JsonObject o = ok();
        o.addProperty("url", r.selfUrl + key);
        return o;
    }

    private static byte[] firstFilePart(Request r) {
        String ct = r.contentType;
        int b = ct.indexOf("boundary=");
        if (!ct.startsWith("multipart/") || b < 0) {
            return r.body.length > 0 ? r.body : null;
        }
        byte[] boundary = ("--" + ct.substring(b + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = r.body;
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd < 0) {
                return null;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
            int next = indexOf(body, boundary, headersEnd + 4);
            if (next < 0) {
                return null;
            }
            if (headers.contains("filename=")) {
                int end = next;
                if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                    end -= 2;
                }
                byte[] out = new byte[end - headersEnd - 4];
                System.arraycopy(body, headersEnd + 4, out, 0, out.length);
                return out;
            }
            start = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (data[i + j] != pat[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Cuts the rectangle x, y, width, height out of an uploaded picture (pictureurl). */
    private JsonElement cut(Request r) throws IOException {
        String url = r.get("pictureurl", "");
        String key = url.startsWith(r.selfUrl) ? url.substring(r.selfUrl.length()) : url.replaceFirst("^https?://[^/]+/", "");
        byte[] file = store.uploads.get(key);
        if (file == null) {
            return fail(RET_NOT_FOUND, "picture not uploaded here");
        }
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(file));
        if (img == null) {
            return fail(RET_BAD_REQUEST, "not a picture");
        }
        int x = Math.max(0, Math.min(img.getWidth() - 1, r.getInt("x", 0)));
        int y = Math.max(0, Math.min(img.getHeight() - 1, r.getInt("y", 0)));
        int w = Math.max(1, Math.min(img.getWidth() - x, r.getInt("width", img.getWidth())));
        int h = Math.max(1, Math.min(img.getHeight() - y, r.getInt("height", img.getHeight())));
        BufferedImage part = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        part.getGraphics().drawImage(img.getSubimage(x, y, w, h), 0, 0, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(part, "jpg", out);
        String cutKey = "httpdocsup/cut/" + store.newId() + ".jpg";
        store.uploads.put(cutKey, out.toByteArray());
        JsonObject o = ok();
        o.addProperty("url", r.selfUrl + cutKey);
        return o;
    }

    /** User action reports (one record a line); result 0 tells the app they were taken. */
    private JsonElement collect(Request r) {
        String text = new String(r.body, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            JsonObject o = fail(RET_BAD_REQUEST, "nothing to collect");
            o.addProperty("result", 1);
            return o;
        }
        for (String line : text.split("\\r?\\n")) {
            if (!line.isBlank()) {
                store.collected.add(line);
            }
        }
        JsonObject o = ok();
        o.addProperty("result", 0);
        return o;
    }
}
