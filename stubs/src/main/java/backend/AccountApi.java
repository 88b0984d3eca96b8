/*
 * Stand-in for the IPTV service's backend: the account server's calls (SERVER_ACCESS account/...,
 * vip/...). Not part of the app.
 */
package backend;

import backend.BackendServer.Request;
import backend.Store.Session;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static backend.Store.arr;
import static backend.Store.fail;
import static backend.Store.ok;
import static backend.Store.str;

final class AccountApi {

    static final int RET_NO_USER = 9201;
    static final int RET_WRONG_PASSWORD = 9041;
    static final int RET_NAME_TAKEN = 9203;
    static final int RET_NO_PHONE_BOUND = 9102;
    static final int RET_BAD_PHONE = 9104;
    static final int RET_BAD_VERIFY_CODE = 9105;
    static final int RET_BAD_PICTURE_CODE = 9220;
    static final int RET_NO_RIGHT = 9301;
    static final int RET_NOT_FOUND = 9101;
    static final int RET_BAD_REQUEST = 9001;

    private final Store store;
    /** third-party tokens from account/get_third_token; they only open the registration calls. */
    private final List<String> thirdTokens = new ArrayList<>();
    /** challenge codes returned by validate_verify_code, by user name or account. */
    private final Map<String, String> challenges = new HashMap<>();
    /** for bind_account: the phone number each user asked a code for. */
    private final Map<String, String> pendingPhone = new HashMap<>();

    AccountApi(Store store) {
        this.store = store;
    }

    void register(BackendServer s) {
        s.open("account/login", this::login);
        s.open("account/user/v2/login", this::login);
        s.open("account/user/v2/thirdparty_access", this::thirdPartyAccess);
        s.user("account/logout", r -> {
            store.logout(r.session.token);
            return ok();
        });
        s.user("account/user/get_info", this::getInfo);
        s.user("account/user/get_global_right", this::getGlobalRight);
        s.user("account/user/set_global_right", this::setGlobalRight);
        s.open("account/user/name_is_uniqueness", this::nameIsUnique);
        s.open("account/user/register", this::registerUser);
        s.open("account/user/v2/register", this::registerUser);
        s.open("account/user/add", this::addMember);
        s.open("account/user/get_list", this::userList);
        s.user("account/user/adjust_info", this::adjustInfo);
        s.user("account/user/adjust_pwd", this::adjustPwd);
        s.open("account/user/create_pwd", this::createPwd);
        s.open("account/user/get_picture_code", this::pictureCode);
        s.open("account/user/get_verify_code", this::verifyCode);
        s.open("account/user/v2/get_verify_code", this::verifyCode);
        s.open("account/user/validate_verify_code", this::validateVerifyCode);
        s.user("account/user/bind_account", this::bindAccount);
        s.user("account/user/cancel_bind", this::cancelBind);
        s.user("account/user/cancel_relevance", this::cancelRelevance);
        s.user("account/home/get_relevance_apply_list", this::applyList);
        s.user("account/home/relevance_approve", this::approve);
        s.user("account/icon/add", this::addIcon);
        s.user("account/device/get_list", this::deviceList);
        s.open("account/get_third_token", this::thirdToken);
        s.user("vip/get_vip_list", this::vipList);
        s.user("vip/get_list", this::rankList);
        s.user("vip/get_info", this::rankInfo);
    }

    // ---------------------------------------------------------------- login

    private JsonElement login(Request r) {
        String account = r.get("account", r.get("username", ""));
        JsonObject user = store.userByName(account);
        if (user == null) {
            return fail(RET_NO_USER, "user does not exist");
        }
        if (!store.passwordMatches(user, r.get("pwd"))) {
            return fail(RET_WRONG_PASSWORD, "password error");
        }
        return loggedIn(user, r);
    }

    private JsonElement loggedIn(JsonObject user, Request r) {
        long deviceId;
        // the v2 login names the phone client ("yuj"); the device list gives a phone as type 3
        String deviceType = r.get("devicetype", "3").matches("\\d+") ? r.get("devicetype", "3") : "3";
        JsonObject dev = user.getAsJsonObject("device");
        if (dev != null) {
            deviceId = dev.get("device_id").getAsLong();
        } else {
            deviceId = store.newId();
            dev = new JsonObject();
            dev.addProperty("device_id", deviceId);
            dev.addProperty("device_no", r.get("deviceno", ""));
            dev.addProperty("device_type", deviceType);
            user.add("device", dev);
        }
        dev.addProperty("device_no", r.get("deviceno", str(dev, "device_no", "")));
        Session s = store.login(user, deviceId, deviceType);
        JsonObject o = ok();
        o.addProperty("access_token", s.token);
        o.addProperty("user_id", s.userId());
        o.addProperty("user_name", str(user, "user_name", ""));
        o.addProperty("nick_name", str(user, "nick_name", ""));
        o.add("icon_url", store.iconUrl(user, r));
        o.addProperty("home_id", user.get("home_id").getAsInt());
        o.addProperty("device_id", deviceId);
        o.addProperty("is_super_user", user.has("is_super_user") ? user.get("is_super_user").getAsInt() : 0);
        o.addProperty("last_logged_ip", str(user, "last_logged_ip", ""));
        o.addProperty("last_logged_time", str(user, "last_logged_time", ""));
        o.addProperty("is_update_pwd", 0);
        user.addProperty("last_logged_ip", "127.0.0.1");
        user.addProperty("last_logged_time", String.valueOf(store.now()));
        user.addProperty("last_device_no", str(dev, "device_no", ""));
        user.addProperty("last_device_type", deviceType);
        return o;
    }

    /** QQ, WeChat or Weibo login: the third-party id names one user, made on first use. */
    private JsonElement thirdPartyAccess(Request r) {
        String key = "thirdparty_" + r.get("thirdpartytype", "0") + "_" + r.get("openid", "");
        JsonObject user = store.userByName(key);
        if (user == null) {
            if (!r.has("openid")) {
                return fail(RET_BAD_REQUEST, "openid missing");
            }
            user = newUser(key, "", r.get("nickname", key), r);
        }
        return loggedIn(user, r);
    }

    // ---------------------------------------------------------------- users

    private JsonElement getInfo(Request r) {
        JsonObject u = r.has("userid") ? store.users.get(r.get("userid")) : r.session.user;
        if (u == null) {
            return fail(RET_NO_USER, "user does not exist");
        }
        JsonObject o = ok();
        for (String k : List.of("user_id", "user_name", "nick_name", "gender", "telephone", "email", "birthday", "address", "signature",
                "color_id", "source", "rank_id", "rank_name", "style_id", "format_id", "font_id", "show_name", "portal_id",
                "last_device_no", "last_device_type")) {
            if (u.has(k)) {
                o.add(k, u.get(k).deepCopy());
            }
        }
        o.addProperty("last_login_time", str(u, "last_logged_time", ""));
        o.addProperty("create_time", str(u, "create_time", ""));
        o.add("icon_url", store.iconUrl(u, r));
        JsonArray homes = new JsonArray();
        JsonObject h = new JsonObject();
        int homeId = u.get("home_id").getAsInt();
        h.addProperty("home_id", homeId);
        h.addProperty("home_name", homeName(homeId));
        h.addProperty("is_super_user", u.has("is_super_user") ? u.get("is_super_user").getAsInt() : 0);
        homes.add(h);
        o.add("home_list", homes);
        return o;
    }

    private String homeName(int homeId) {
        JsonObject h = store.homes.get(homeId);
        return h == null ? "" : str(h, "home_name", "");
    }

    private JsonElement getGlobalRight(Request r) {
        JsonObject u = store.users.get(r.get("userid", r.session.userId()));
        if (u == null) {
            return fail(RET_NO_USER, "user does not exist");
        }
        JsonObject o = ok();
        o.addProperty("user_id", str(u, "user_id", ""));
        o.add("worktime_list", arr(u, "worktime_list").deepCopy());
        return o;
    }

    /** Sets a member's allowed times; only the home's super user may, for users of the home. */
    private JsonElement setGlobalRight(Request r) {
        JsonObject u = store.users.get(r.get("userid", r.session.userId()));
        if (u == null) {
            return fail(RET_NO_USER, "user does not exist");
        }
        if (!mayManage(r.session, u)) {
            return fail(RET_NO_RIGHT, "no right");
        }
        JsonArray list = r.json != null && r.json.has("worktime_list") ? r.json.getAsJsonArray("worktime_list") : new JsonArray();
        u.add("worktime_list", list.deepCopy());
        return ok();
    }

    private boolean mayManage(Session s, JsonObject u) {
        if (s.user == u) {
            return true;
        }
        return s.user.get("home_id").getAsInt() == u.get("home_id").getAsInt()
                && s.user.has("is_super_user") && s.user.get("is_super_user").getAsInt() == 1;
    }

    private JsonElement nameIsUnique(Request r) {
        return store.userByName(r.get("username", "")) == null ? ok() : fail(RET_NAME_TAKEN, "user name already used");
    }

    /** account/user/register and v2/register: a new user in a new home of its own. */
    private JsonElement registerUser(Request r) {
        String name = r.get("username", "");
        if (name.isEmpty() || !r.has("pwd")) {
            return fail(RET_BAD_REQUEST, "username and pwd are needed");
        }
        if (store.userByName(name) != null) {
            return fail(RET_NAME_TAKEN, "user name already used");
        }
        String phone = "";
        if (r.has("code")) {
            String account = r.get("account", "");
            if (!r.get("code").equals(challenges.get(account)) && !r.get("code").equals(challenges.get(name))) {
                return fail(RET_BAD_VERIFY_CODE, "verify code error");
            }
            phone = account;
        }
        JsonObject u = newUser(name, r.get("pwd"), r.get("nickname", name), r);
        u.addProperty("telephone", phone);
        JsonObject o = ok();
        o.addProperty("user_id", str(u, "user_id", ""));
        return o;
    }

    private JsonObject newUser(String name, String pwd, String nick, Request r) {
        int homeId = 100;
        for (int id : store.homes.keySet()) {
            homeId = Math.max(homeId, id);
        }
        homeId++;
        JsonObject home = new JsonObject();
        home.addProperty("home_id", homeId);
        home.addProperty("home_name", nick + "的家");
        store.homes.put(homeId, home);
        JsonObject u = newUserIn(name, pwd, nick, homeId, r);
        u.addProperty("is_super_user", 1);
        return u;
    }

    private JsonObject newUserIn(String name, String pwd, String nick, int homeId, Request r) {
        long id = 50000000L;
        for (String k : store.users.keySet()) {
            id = Math.max(id, Long.parseLong(k));
        }
        JsonObject u = new JsonObject();
        u.addProperty("user_id", String.valueOf(id + 1));
        u.addProperty("user_name", name);
        if (pwd.matches("[0-9a-fA-F]{32}")) {
            u.addProperty("password_md5", pwd.toLowerCase());
        } else {
            u.addProperty("password", pwd);
        }
        u.addProperty("nick_name", nick);
        u.addProperty("home_id", homeId);
        u.addProperty("is_super_user", 0);
        u.addProperty("gender", r.getInt("gender", 0));
        u.addProperty("birthday", r.get("birthday", ""));
        u.addProperty("telephone", "");
        u.addProperty("email", "");
        u.addProperty("color_id", 0);
        u.addProperty("source", name.startsWith("guest_") ? 0 : 1);
        u.addProperty("rank_id", 1);
        u.addProperty("rank_name", "普通会员");
        u.addProperty("icon", "default");
        u.addProperty("create_time", String.valueOf(store.now()));
        u.add("worktime_list", new JsonArray());
        if (r.has("iconid")) {
            setIcon(u, r.getLong("iconid", 0));
        }
        store.users.put(str(u, "user_id", ""), u);
        return u;
    }

    private void setIcon(JsonObject u, long iconId) {
        String url = store.icons.get(iconId);
        if (url != null) {
            u.addProperty("icon_url", url);
        } else {
            u.addProperty("icon", "preset_" + iconId);
            u.remove("icon_url");
        }
    }

    /** A family member added by the home's super user. */
    private JsonElement addMember(Request r) {
        // a family's code (EnterCodeFragment) carries "TOKEN<userid>" for its super user
        String token = r.get("accesstoken", "");
        JsonObject by = r.session != null ? r.session.user : token.startsWith("TOKEN") ? store.users.get(token.substring(5)) : null;
        if (by == null) {
            return fail(BackendServer.RET_TOKEN_INVALID, "invalid accesstoken");
        }
        int homeId = r.getInt("homeid", by.get("home_id").getAsInt());
        if (homeId != by.get("home_id").getAsInt() || by.get("is_super_user").getAsInt() != 1) {
            return fail(RET_NO_RIGHT, "only the home's super user adds members");
        }
        String name = r.get("username", "");
        if (name.isEmpty()) {
            return fail(RET_BAD_REQUEST, "username is needed");
        }
        if (store.userByName(name) != null) {
            return fail(RET_NAME_TAKEN, "user name already used");
        }
        JsonObject u = newUserIn(name, r.get("pwd", Store.md5("111111")), r.get("nickname", name), homeId, r);
        JsonObject o = ok();
        o.addProperty("user_id", str(u, "user_id", ""));
        return o;
    }

    /** Members of the caller's home, or of the home a device (deviceno) belongs to. */
    private JsonElement userList(Request r) {
        Integer homeId = null;
        if (r.session != null) {
            homeId = r.session.user.get("home_id").getAsInt();
        } else if (r.has("deviceno")) {
            for (JsonObject d : store.devices) {
                if (r.get("deviceno").equals(str(d, "device_no", null))) {
                    homeId = d.get("home_id").getAsInt();
                }
            }
            for (JsonObject u : store.users.values()) {
                JsonObject dev = u.getAsJsonObject("device");
                if (homeId == null && dev != null && r.get("deviceno").equals(str(dev, "device_no", null))) {
                    homeId = u.get("home_id").getAsInt();
                }
            }
        }
        if (homeId == null) {
            return fail(RET_NOT_FOUND, "no user for this device");
        }
        List<JsonObject> members = new ArrayList<>();
        for (JsonObject u : store.users.values()) {
            if (u.get("home_id").getAsInt() == homeId) {
                members.add(memberItem(u, r));
            }
        }
        JsonObject o = ok();
        o.addProperty("home_id", homeId);
        o.addProperty("home_name", homeName(homeId));
        o.addProperty("home_status", 1);
        o.addProperty("total", members.size());
        o.add("user_list", Store.toArray(Store.page(members, r)));
        return o;
    }

    private JsonObject memberItem(JsonObject u, Request r) {
        JsonObject m = new JsonObject();
        m.addProperty("user_id", str(u, "user_id", ""));
        m.addProperty("user_name", str(u, "user_name", ""));
        m.addProperty("nick_name", str(u, "nick_name", ""));
        m.addProperty("is_super_user", u.has("is_super_user") ? u.get("is_super_user").getAsInt() : 0);
        m.addProperty("color_id", u.has("color_id") ? u.get("color_id").getAsInt() : 0);
        m.addProperty("style_id", u.has("style_id") ? u.get("style_id").getAsInt() : 0);
        m.addProperty("show_name", u.has("show_name") ? u.get("show_name").getAsInt() : 0);
        m.add("icon_url", store.iconUrl(u, r));
        return m;
    }

    private JsonElement adjustInfo(Request r) {
        JsonObject u = r.has("userid") ? store.users.get(r.get("userid")) : r.session.user;
        if (u == null) {
            return fail(RET_NO_USER, "user does not exist");
        }
        if (!mayManage(r.session, u)) {
            return fail(RET_NO_RIGHT, "no right");
        }
        String[][] fields = {{"nickname", "nick_name"}, {"birthday", "birthday"}, {"email", "email"}, {"address", "address"},
                {"signature", "signature"}};
        for (String[] f : fields) {
            if (r.params.containsKey(f[0])) {
                u.addProperty(f[1], r.get(f[0]));
            }
        }
        String[][] numbers = {{"gender", "gender"}, {"colorid", "color_id"}, {"styleid", "style_id"}, {"formatid", "format_id"},
                {"fontid", "font_id"}, {"showname", "show_name"}};
        for (String[] f : numbers) {
            if (r.has(f[0])) {
                u.addProperty(f[1], r.getInt(f[0], 0));
            }
        }
        if (r.has("iconid")) {
            setIcon(u, r.getLong("iconid", 0));
        }
        return ok();
    }

    private JsonElement adjustPwd(Request r) {
        if (!store.passwordMatches(r.session.user, r.get("oldpwd"))) {
            return fail(RET_WRONG_PASSWORD, "old password error");
        }
        setPassword(r.session.user, r.get("newpwd", ""));
        return ok();
    }

    private static void setPassword(JsonObject u, String pwd) {
        u.remove("password");
        u.remove("password_md5");
        if (pwd.matches("[0-9a-fA-F]{32}")) {
            u.addProperty("password_md5", pwd.toLowerCase());
        } else {
            u.addProperty("password", pwd);
        }
    }

    /** New password after a validated verify code (find password), or for the logged-in user. */
    private JsonElement createPwd(Request r) {
        String name = r.get("username", "");
        JsonObject u = store.userByName(name);
        if (u == null) {
            return fail(RET_NO_USER, "user does not exist");
        }
        boolean allowed = challenges.containsKey(name) || r.session != null && r.session.user == u;
        if (!allowed) {
            return fail(RET_BAD_VERIFY_CODE, "verify code not validated");
        }
        challenges.remove(name);
        setPassword(u, r.get("newpwd", ""));
        return ok();
    }

    // ---------------------------------------------------------------- codes

    /** A picture with a four-digit code; get_verify_code (v2) checks pincode against it by picid. */
    private JsonElement pictureCode(Request r) throws IOException {
        if (r.session == null && !thirdTokens.contains(r.get("accesstoken", ""))) {
            return fail(BackendServer.RET_TOKEN_INVALID, "invalid accesstoken");
        }
        String code = store.randomDigits(4);
        String picId = String.valueOf(store.newId());
        store.pictureCodes.put(picId, code);
        String[] size = r.get("size", "100*40").split("[*x]");
        int w = Integer.parseInt(size[0].trim());
        int h = size.length > 1 ? Integer.parseInt(size[1].trim()) : 40;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.setColor(Color.DARK_GRAY);
        int cw = w / code.length();
        for (int i = 0; i < code.length(); i++) {
            drawDigit(g, code.charAt(i) - '0', i * cw + cw / 5, h / 8, cw * 3 / 5, h * 3 / 4);
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        JsonObject o = ok();
        o.addProperty("picid", picId);
        o.addProperty("image", "data:image/png;base64," + Base64.getEncoder().encodeToString(png.toByteArray()));
        return o;
    }

    /** Seven-segment digit, so no font is needed. */
    private static void drawDigit(Graphics2D g, int d, int x, int y, int w, int h) {
        int[] segs = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
        int t = Math.max(2, w / 6);
        int m = y + h / 2;
        int s = segs[d];
        if ((s & 1) != 0) g.fillRect(x, y, w, t);
        if ((s & 2) != 0) g.fillRect(x + w - t, y, t, h / 2);
        if ((s & 4) != 0) g.fillRect(x + w - t, m, t, h / 2);
        if ((s & 8) != 0) g.fillRect(x, y + h - t, w, t);
        if ((s & 16) != 0) g.fillRect(x, m, t, h / 2);
        if ((s & 32) != 0) g.fillRect(x, y, t, h / 2);
        if ((s & 64) != 0) g.fillRect(x, m - t / 2, w, t);
    }

    /**
     * "Sends" a four-digit code to the phone number (account); there is no SMS here, the code is
     * printed on the server's output. verifytype 2 (find password) needs the phone bound to the
     * user named.
     */
    private JsonElement verifyCode(Request r) {
        String phone = r.get("account", "");
        if (!phone.matches("1\\d{10}")) {
            return fail(RET_BAD_PHONE, "bad phone number");
        }
        if (r.has("picid")) {
            String expected = store.pictureCodes.remove(r.get("picid"));
            if (expected == null || !expected.equals(r.get("pincode"))) {
                return fail(RET_BAD_PICTURE_CODE, "picture code error");
            }
        }
        int type = r.getInt("verifytype", 0);
        if (type == 2 || type == 5) {
            JsonObject u = store.userByName(r.get("username", phone));
            if (u == null || !phone.equals(str(u, "telephone", ""))) {
                return fail(RET_NO_PHONE_BOUND, "phone not bound to this user");
            }
        }
        String code = store.randomDigits(4);
        store.verifyCodes.put(phone, code);
        if (r.session != null) {
            pendingPhone.put(r.session.userId(), phone);
        }
        System.out.println("verify code for " + phone + ": " + code);
        return ok();
    }

    private JsonElement validateVerifyCode(Request r) {
        String phone = r.get("account", r.get("username", ""));
        String code = store.verifyCodes.get(phone);
        if (code == null || !code.equals(r.get("verifycode"))) {
            return fail(RET_BAD_VERIFY_CODE, "verify code error");
        }
        store.verifyCodes.remove(phone);
        String challenge = Store.md5(phone + ":" + code + ":" + store.newId());
        challenges.put(phone, challenge);
        if (r.has("username")) {
            challenges.put(r.get("username"), challenge);
        }
        JsonObject o = ok();
        o.addProperty("code", challenge);
        return o;
    }

    private JsonElement bindAccount(Request r) {
        String phone = pendingPhone.get(r.session.userId());
        String code = phone == null ? null : store.verifyCodes.get(phone);
        if (code == null || !code.equals(r.get("verifycode"))) {
            return fail(RET_BAD_VERIFY_CODE, "verify code error");
        }
        store.verifyCodes.remove(phone);
        pendingPhone.remove(r.session.userId());
        r.session.user.addProperty("telephone", phone);
        return ok();
    }

    private JsonElement cancelBind(Request r) {
        String phone = str(r.session.user, "telephone", "");
        String code = store.verifyCodes.get(phone);
        if (phone.isEmpty()) {
            return fail(RET_NO_PHONE_BOUND, "no phone bound");
        }
        if (code == null || !code.equals(r.get("verifycode"))) {
            return fail(RET_BAD_VERIFY_CODE, "verify code error");
        }
        store.verifyCodes.remove(phone);
        r.session.user.addProperty("telephone", "");
        return ok();
    }

    private JsonElement thirdToken(Request r) {
        String token = "THIRD" + Store.md5(r.get("appname", "") + store.newId()).toUpperCase();
        thirdTokens.add(token);
        JsonObject o = ok();
        o.addProperty("access_token", token);
        o.addProperty("expires_in", 7200);
        return o;
    }

    // ---------------------------------------------------------------- homes and devices

    /** The user leaves the home and gets one of its own. */
    private JsonElement cancelRelevance(Request r) {
        JsonObject u = r.session.user;
        if (r.getInt("homeid", u.get("home_id").getAsInt()) != u.get("home_id").getAsInt()) {
            return fail(RET_NO_RIGHT, "not a member of this home");
        }
        int homeId = 100;
        for (int id : store.homes.keySet()) {
            homeId = Math.max(homeId, id);
        }
        homeId++;
        JsonObject home = new JsonObject();
        home.addProperty("home_id", homeId);
        home.addProperty("home_name", str(u, "nick_name", "") + "的家");
        store.homes.put(homeId, home);
        u.addProperty("home_id", homeId);
        u.addProperty("is_super_user", 1);
        return ok();
    }

    /** Requests to join the home; status 1 waits, 2 approved, 3 refused. */
    private JsonElement applyList(Request r) {
        int homeId = r.getInt("homeid", r.session.user.get("home_id").getAsInt());
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : store.relevanceApplies) {
            if (a.get("home_id").getAsInt() == homeId) {
                JsonObject item = a.deepCopy();
                JsonObject u = store.users.get(str(a, "user_id", ""));
                item.addProperty("user_name", u == null ? "" : str(u, "user_name", ""));
                list.add(item);
            }
        }
        JsonObject o = ok();
        o.addProperty("total", list.size());
        o.add("apply_list", Store.toArray(Store.page(list, r)));
        return o;
    }

    private JsonElement approve(Request r) {
        if (r.session.user.get("is_super_user").getAsInt() != 1) {
            return fail(RET_NO_RIGHT, "only the home's super user approves");
        }
        long id = r.getLong("relevanceid", -1);
        for (JsonObject a : store.relevanceApplies) {
            if (a.get("relevance_id").getAsLong() == id && a.get("home_id").getAsInt() == r.session.user.get("home_id").getAsInt()) {
                boolean yes = r.getInt("result", 0) == 1;
                a.addProperty("status", yes ? 2 : 3);
                JsonObject u = store.users.get(str(a, "user_id", ""));
                if (yes && u != null) {
                    u.addProperty("home_id", a.get("home_id").getAsInt());
                    u.addProperty("is_super_user", 0);
                }
                return ok();
            }
        }
        return fail(RET_NOT_FOUND, "no such application");
    }

    /** Registers an uploaded picture as an icon; adjust_info with the iconid makes it the user's. */
    private JsonElement addIcon(Request r) {
        if (!r.has("url")) {
            return fail(RET_BAD_REQUEST, "url missing");
        }
        long id = store.newId();
        store.icons.put(id, r.get("url"));
        JsonObject o = ok();
        o.addProperty("iconid", id);
        return o;
    }

    /** Devices of the home; isonline=2 keeps those online (a logged-in phone counts as online). */
    private JsonElement deviceList(Request r) {
        int homeId = r.getInt("homeid", r.session.user.get("home_id").getAsInt());
        boolean onlineOnly = r.getInt("isonline", 0) == 2;
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject d : store.devices) {
            if (d.get("home_id").getAsInt() == homeId && (!onlineOnly || d.has("online") && d.get("online").getAsBoolean())) {
                list.add(device(d.get("device_id").getAsLong(), str(d, "device_type", "1"), str(d, "user_id", "")));
            }
        }
        for (Session s : store.sessions.values()) {
            if (s.user.get("home_id").getAsInt() == homeId) {
                list.add(device(s.deviceId, s.deviceType, s.userId()));
            }
        }
        JsonObject o = ok();
        o.addProperty("total", list.size());
        o.add("list", Store.toArray(Store.page(list, r)));
        return o;
    }

    private JsonObject device(long id, String type, String userId) {
        JsonObject o = new JsonObject();
        o.addProperty("device_id", String.valueOf(id));
        o.addProperty("device_type", type);
        o.addProperty("user_id", userId.isEmpty() ? 0 : Long.parseLong(userId));
        JsonObject u = store.users.get(userId);
        o.addProperty("user_name", u == null ? "" : str(u, "user_name", ""));
        return o;
    }

    // ---------------------------------------------------------------- vip ranks

    private JsonElement vipList(Request r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject rk : store.ranks) {
            JsonObject v = new JsonObject();
            v.addProperty("rank_id", rk.get("rank_id").getAsInt());
            v.addProperty("rank_name", str(rk, "rank_name", ""));
            v.addProperty("desc", str(rk, "desc", ""));
            JsonObject cond = new JsonObject();
            JsonArray pk = new JsonArray();
            for (JsonElement id : arr(rk, "packages")) {
                pk.add(packageInfo(store.packages.get(id.getAsInt())));
            }
            cond.add("package", pk);
            v.add("condition", cond);
            JsonObject priv = new JsonObject();
            priv.addProperty("isvipad", str(rk, "isvipad", "0"));
            priv.addProperty("isfreead", str(rk, "isfreead", "0"));
            v.add("privilege", priv);
            list.add(v);
        }
        JsonObject o = ok();
        o.addProperty("total", list.size());
        o.add("rank_list", Store.toArray(Store.page(list, r)));
        return o;
    }

    /** A package as VipPackageInfo / PackageDetailObject read it. */
    static JsonObject packageInfo(JsonObject p) {
        JsonObject o = new JsonObject();
        o.addProperty("package_id", p.get("package_id").getAsLong());
        o.addProperty("name", str(p, "name", ""));
        o.addProperty("desc", str(p, "desc", ""));
        o.addProperty("renewable", 1);
        o.addProperty("binding_restrict", 0);
        o.addProperty("auto_renew", 0);
        o.addProperty("target_type", 3);
        o.addProperty("type", 3);
        JsonArray prices = new JsonArray();
        prices.add(price(p));
        o.add("price", prices);
        JsonObject dur = new JsonObject();
        dur.addProperty("unit", 3);
        dur.addProperty("value", p.has("months") ? p.get("months").getAsInt() : 1);
        o.add("usable_duration", dur);
        return o;
    }

    static JsonObject price(JsonObject p) {
        JsonObject pr = new JsonObject();
        pr.addProperty("price_id", String.valueOf(p.get("package_id").getAsInt()));
        pr.addProperty("price_name", str(p, "name", ""));
        pr.addProperty("business_plateform", 1);
        pr.addProperty("currency", 1);
        pr.addProperty("amount", p.get("amount").getAsInt());
        JsonObject dur = new JsonObject();
        dur.addProperty("unit", 3);
        dur.addProperty("value", p.has("months") ? p.get("months").getAsInt() : 1);
        pr.add("usable_duration", dur);
        return pr;
    }

    private JsonElement rankList(Request r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject rk : store.ranks) {
            JsonObject v = new JsonObject();
            v.addProperty("rank_id", rk.get("rank_id").getAsInt());
            v.addProperty("rank_name", str(rk, "rank_name", ""));
            v.addProperty("desc", str(rk, "desc", ""));
            list.add(v);
        }
        JsonObject o = ok();
        o.addProperty("total", list.size());
        o.add("rank_list", Store.toArray(Store.page(list, r)));
        return o;
    }

    private JsonElement rankInfo(Request r) {
        int id = r.getInt("rankid", -1);
        for (JsonObject rk : store.ranks) {
            if (rk.get("rank_id").getAsInt() == id) {
                JsonObject o = ok();
                o.addProperty("rank_name", str(rk, "rank_name", ""));
                o.addProperty("desc", str(rk, "desc", ""));
                JsonObject cond = new JsonObject();
                JsonArray pk = new JsonArray();
                for (JsonElement p : arr(rk, "packages")) {
                    pk.add(p.getAsString());
                }
                cond.add("package", pk);
                o.add("condition", cond);
                return o;
            }
        }
        return fail(RET_NOT_FOUND, "no such rank");
    }
}
