/*
 * Builds and sends the app's requests to the account and media service endpoints, one static
 * method per request. Each method joins a base URL from AppConfig (accessUrl or slaveUrl) with an
 * endpoint path, fills parameters from its arguments and from global AppConfig values such as the
 * access token, device id and image sizes, and then hands off the request. Most calls go through
 * JSONApiHelper.callJSONAPI with a chosen callback type; login and the ad lookups use
 * ServiceHelper to get a typed result, and child comments use a raw HttpRequest POST. No method
 * returns data: results reach the caller only through the listener or callback it passed in.
 * AppConfig is read at call time, so a call made before the token or URLs are set sends whatever
 * values they hold then.
 */
package com.melsadex.join.homed.api;

import android.content.Context;
import android.text.TextUtils;

import cn.melsadex.android.net.http.HttpCallback;
import cn.melsadex.android.net.http.HttpRequest;
import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.cache.JSONApiHelper.StringResponseListener;

import com.google.gson.JsonObject;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.application.BaseApplication;
import com.melsadex.join.homed.util.CommonUtil;
import com.melsadex.join.protocol.a7.ProtocolLogger;
import com.melsadex.join.protocol.a7.ServiceHelper;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request method is static, so callers do not need the instance from getInstance to send
 * anything.
 */
public final class ApiManager {

    /**
     * Created lazily by getInstance; the class keeps no other state, so this instance holds no
     * data.
     */
    private static ApiManager instance = null;

    private ApiManager() {

    }

    /**
     * Builds the instance on the first call and returns that same object on every later call.
     */
    public static ApiManager getInstance() {
        if (null == instance) {
            instance = new ApiManager();
        }
        return instance;
    }

    //获取预约列表
    public static void getOrderList(int pageNum, String curDate,
                                    StringResponseListener listener) {
        String url = AppConfig.slaveUrl + "media/event/get_order_list";

        RequestParams params = new RequestParams();
        params.put("accesstoken", AppConfig.accessToken);
        // Always asks for page 1; pageNum only sets how many orders that page holds, so pageNum 20
        // returns at most the first 20.
        params.put("pageidx", "1");
        params.put("pagenum", String.valueOf(pageNum));
        // starttime is added only when curDate is non-null and non-empty; otherwise the request
        // goes out without it.
        if (!TextUtils.isEmpty(curDate))
            params.put("starttime", curDate);

        // The response goes to listener; nothing is returned to the caller here.
        JSONApiHelper.callJSONAPI(BaseApplication.instance,
                JSONApiHelper.CallbackType.NoCache, url, params, listener);
    }

    //登录接口
    public static void login(Context context, String devType, int accountType, String account, String password, String challengeString, Class resultClass, ServiceHelper.ResponseCallback responseCallback) {
        ServiceHelper serviceHelper = ServiceHelper.getHelper();
        // The URL and serializer are set on the helper immediately before callServiceAsync at the
        // end, so the request is posted as a JSON string to the v2 login endpoint.
        serviceHelper.setRootUrl(AppConfig.accessUrl + "account/user/v2/login");
        serviceHelper.setSerializerType(ServiceHelper.SerializerType.JSON);

        JSONObject jsonParams = new JSONObject();
        try {

            // deviceno is the device number as text followed by one check character: the character
            // at index 7 of CommonUtil.md5 of that text. If the digest began "0a1b2c3d", the
            // suffix would be "d".
            String deviceno = "" + DeviceInfo.getDeviceNo(context);
            deviceno += CommonUtil.md5(deviceno).substring(7,8);

            // The timestamp is taken once because the same string must go into both the timestamp
            // field and the signature below; reading the clock twice could make them differ.
            String timestamp = String.valueOf(Calendar.getInstance().getTimeInMillis());

            jsonParams.put("deviceno", deviceno);
            jsonParams.put("devicetype", devType);
            jsonParams.put("accounttype", accountType);
            jsonParams.put("account", account);
            // The password is sent as CommonUtil.md5 of the input, not as the typed text.
            jsonParams.put("pwd", CommonUtil.md5(password));
            jsonParams.put("grouptype", "7");

            // The challenge code is sent only when non-empty, so a first login attempt can pass
            // null or "".
            if (!TextUtils.isEmpty(challengeString))
                jsonParams.put("code", challengeString);

            jsonParams.put("timestamp", timestamp);
            jsonParams.put("isforce", "1");
            // The signature is md5 of deviceno, devType, accountType, account and timestamp joined
            // by "|" in this order. Device "D1x", type "1", account type 2, account "alice" and
            // time 123 give md5("D1x|1|2|alice|123"). Changing any of these fields or their order
            // changes the signature.
            jsonParams.put("signature", CommonUtil.md5(deviceno + "|" + devType + "|" + accountType + "|" + account + "|" + timestamp));
            jsonParams.put("serverVersion", "V1.2.13");

            // The device details are built as a Gson object and stored as its string form, so
            // extendinfo travels as a JSON string nested inside the outer JSON.
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("operatingsystem", "Android");
            jsonObject.addProperty("systemversion",
                    android.os.Build.VERSION.RELEASE);
            jsonObject.addProperty("model", android.os.Build.MANUFACTURER
                    + android.os.Build.MODEL);
            jsonObject.addProperty("appversion", "V" + AppUtils.getVersionName());
            jsonParams.put("extendinfo", jsonObject.toString());

            //日志中不输出密码
            JSONObject logParams = new JSONObject(jsonParams.toString());
            logParams.remove("pwd");
            ProtocolLogger.log("APIManager","para: "+logParams.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sends whatever jsonParams holds; if a JSONException stopped the block above, only the
        // fields put before it are sent.
        serviceHelper.callServiceAsync(BaseApplication.instance, jsonParams.toString(), resultClass, responseCallback);
    }

    //获取子评论列表
    public static void getChildrenComment(Context context, String programid, String commentid, HttpCallback httpCallback) {
        String url = AppConfig.slaveUrl + "score/get_children_comment";

        // The JSON body is assembled by string concatenation, with the token, programid and
        // commentid placed as quoted string values.
        String json = "{\"accesstoken\":\"" + AppConfig.accessToken + "\",\"programid\":\"" + programid + "\",\"commentid\":\"" + commentid + "\"}";

        StringEntity se = null;
        try {
            // If StringEntity creation throws, se stays null and the post below still runs with
            // it.
            se = new StringEntity(json);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Posts the body with content type text/html; the reply goes to httpCallback.
        new HttpRequest().post(context, url, se, "text/html", httpCallback);
    }

    //获取用户列表
    public static void getUserList(StringResponseListener stringResponseListener) {
        // Returns before any request when loginState is zero or negative, so the listener is never
        // called in that case.
        if (AppConfig.loginState <= 0)
            return;

        String url = AppConfig.accessUrl + "account/user/get_list";

        RequestParams params = new RequestParams();
        params.put("deviceno", DeviceInfo.getDeviceNo(BaseApplication.instance));
        params.put("devicetype", AppConfig.deviceType);
        params.put("pageidx", "1");
        // Fixed to the first page of 20 users; there is no argument for further pages.
        params.put("pagenum", "20");
        params.put("accesstoken", AppConfig.accessToken);

        JSONApiHelper.callJSONAPI(BaseApplication.instance,
                JSONApiHelper.CallbackType.NoCache, url, params,
                stringResponseListener);
    }

    //设置评论点赞
    public static void setPraise(String id, int praise, int flag, StringResponseListener stringResponseListener) {
        String url = AppConfig.slaveUrl + "score/praise";

        RequestParams params = new RequestParams();
        params.put("accesstoken", AppConfig.accessToken);
        params.put("id", id);
        // flag and praise are both sent as decimal strings of the given ints.
        params.put("flag", String.valueOf(flag));
        params.put("praise", String.valueOf(praise));

        JSONApiHelper.callJSONAPI(BaseApplication.instance,
                JSONApiHelper.CallbackType.ForceUpdate, url, params, stringResponseListener);
    }

    //获取节目列表
    public static void getProgramList(String label, int pageIdx, int pageSize, String asc, String sortby, StringResponseListener stringResponseListener) {
        String url = AppConfig.slaveUrl + "homed/program/get_list";

        RequestParams params = new RequestParams();
        params.put("accesstoken", AppConfig.accessToken);
        params.put("pageidx", String.valueOf(pageIdx));
        params.put("pagenum", String.valueOf(pageSize));
        params.put("label", label);
        params.put("accesstoken", AppConfig.accessToken);
        // Each size parameter is a "|" separated list: 246x138 first, then banner, poster, large
        // and medium sizes from AppConfig. chnlsize differs by starting with thumbSizeSmall and
        // leaving out posterSize.
        params.put("sdsize", "246x138" + "|" + AppConfig.bannerSize + "|"
                + AppConfig.posterSize + "|" + AppConfig.thumbSizeLarge + "|" + AppConfig.thumbSizeMedium);
        params.put("hdsize", "246x138" + "|" + AppConfig.bannerSize + "|"
                + AppConfig.posterSize + "|" + AppConfig.thumbSizeLarge + "|" + AppConfig.thumbSizeMedium);
        params.put("vodsize", "246x138" + "|" + AppConfig.bannerSize + "|"
                + AppConfig.posterSize + "|" + AppConfig.thumbSizeLarge + "|" + AppConfig.thumbSizeMedium);
        params.put("chnlsize", AppConfig.thumbSizeSmall + "|246x138" + "|"
                + AppConfig.bannerSize + "|"
                + AppConfig.thumbSizeLarge + "|" + AppConfig.thumbSizeMedium);
        params.put("appsize", "246x138" + "|" + AppConfig.bannerSize + "|"
                + AppConfig.posterSize + "|" + AppConfig.thumbSizeLarge + "|" + AppConfig.thumbSizeMedium);
        params.put("livesize", "246x138" + "|" + AppConfig.bannerSize + "|"
                + AppConfig.posterSize + "|" + AppConfig.thumbSizeLarge + "|" + AppConfig.thumbSizeMedium);
        params.put("musicsize", "246x138" + "|" + AppConfig.bannerSize + "|"
                + AppConfig.posterSize + "|" + AppConfig.thumbSizeLarge + "|" + AppConfig.thumbSizeMedium);

        // datatype is fixed at "2"; sortby and asc below are added only when non-empty.
        params.put("datatype", "2");
        if (!TextUtils.isEmpty(sortby))
            params.put("sortby", sortby);
        if (!TextUtils.isEmpty(asc))
            params.put("asc", asc);

        JSONApiHelper.callJSONAPI(BaseApplication.instance,
                JSONApiHelper.CallbackType.ForceUpdate, url, params, stringResponseListener);
    }

    //获取系列集列表
    public static void getSeriesInfo(String seriesId, int pageSize, StringResponseListener stringResponseListener) {
        String url = AppConfig.slaveUrl + "media/series/get_info";

        RequestParams params = new RequestParams();

        params.put("accesstoken", AppConfig.accessToken);
        params.put("seriesid", seriesId);
        // Always requests page 1 of the series, holding up to pageSize episodes.
        params.put("pageidx", "1");
        params.put("pagenum", String.valueOf(pageSize));
        params.put("postersize", "246x138");
        // Concatenating with "" turns deviceId into text whatever its type.
        params.put("deviceid", "" + AppConfig.deviceId);

        JSONApiHelper.callJSONAPI(BaseApplication.instance,
                JSONApiHelper.CallbackType.ForceUpdate, url, params, stringResponseListener);
    }

    //根据id获取推荐节目列表
    public static void getRecommendById(String programId, int pageSize, String option, StringResponseListener stringResponseListener) {
        String url = AppConfig.slaveUrl + "recommend/get_recommend_by_id";

        RequestParams params = new RequestParams();

        params.put("accesstoken", AppConfig.accessToken);
        params.put("id", programId);
        // num carries pageSize, the number of recommendations asked for.
        params.put("num", String.valueOf(pageSize));
        params.put("sdsize", "246x138");
        params.put("hdsize", "246x138");
        params.put("vodsize", "246x138");
        // Only the channel size list has two entries, the small thumbnail then 246x138; every
        // other type asks for 246x138 alone.
        params.put("chnlsize", AppConfig.thumbSizeSmall + "|246x138");
        params.put("appsize", "246x138");
        params.put("livesize", "246x138");
        params.put("musicsize", "246x138");

        params.put("datatype", "2");

        // option is sent only when non-empty.
        if (!TextUtils.isEmpty(option))
            params.put("option", option);

        JSONApiHelper.callJSONAPI(BaseApplication.instance,
                JSONApiHelper.CallbackType.ForceUpdate, url, params, stringResponseListener);
    }

    //获取节目单详情
    public static void getEventInfo(String eventId, int flagDesc, boolean isPoster, StringResponseListener stringResponseListener) {
        String url = AppConfig.slaveUrl + "media/event/get_info";

        RequestParams params = new RequestParams();

        params.put("accesstoken", AppConfig.accessToken);
        params.put("eventid", eventId);
        params.put("verifycode", "" + AppConfig.deviceId);

        // isPoster maps to flagposter "1" for true and "0" for false.
        if (isPoster) {
            params.put("flagposter", "1");
        } else {
            params.put("flagposter", "0");
        }

        // vcontrol is flagDesc clamped to 0 when outside 0..3: flagDesc 2 sends "2", while 5 or -1
        // sends "0".
        params.put("vcontrol", String.valueOf(flagDesc < 0 || flagDesc > 3 ? 0 : flagDesc));

        JSONApiHelper.callJSONAPI(BaseApplication.instance,
                JSONApiHelper.CallbackType.NoCache, url, params, stringResponseListener);
    }

    //获取节目类型类表
    public static void getProgramType(String label, StringResponseListener stringResponseListener) {

        // Delegates to getProgramTypeList with the current token and the NoCache type.
        String accessToken = AppConfig.accessToken;

        getProgramTypeList(accessToken, label, JSONApiHelper.CallbackType.NoCache,
                stringResponseListener);
    }

    //关键字搜索
    public static void searchByKeyword(String keyword, String label, int pageIdx, int pageSize, String sortby, String releasetime, StringResponseListener stringResponseListener) {
        String url = AppConfig.slaveUrl + "search/search_by_keyword";
        // The pattern is one character class of ASCII and full-width punctuation symbols.
        String pattern = "[`~!@#$%^&*()+=|{}':;',//[//].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(keyword);

        // Each matched symbol becomes a space and the ends are trimmed, so "abc!def?" becomes "abc
        // def" while inner spaces stay.
        keyword = m.replaceAll(" ").trim();

        // Lowercasing is skipped when AppUtils.containsChinese reports Chinese text, so "Abc" is
        // sent as "abc".
        boolean isChinese = AppUtils.containsChinese(keyword);
        // An empty or null label is sent as "0".
        if (TextUtils.isEmpty(label))
            label = "0";

        RequestParams params = new RequestParams();
        params.put("accesstoken", AppConfig.accessToken);
        params.put("label",label);
        params.put("keyword", isChinese ? keyword : keyword.toLowerCase());

        // Non-positive paging falls back to defaults: pageIdx 0 becomes 1 and pageSize -3 becomes
        // 12.
        if (pageIdx <= 0)
            pageIdx = 1;
        params.put("pageidx", String.valueOf(pageIdx));

        if (pageSize <= 0)
            pageSize = 12;

        params.put("pagenum", String.valueOf(pageSize));
        // matchingtype is fixed at "2"; sortby and releasetime below are added only when
        // non-empty.
        params.put("matchingtype", "2");
        if (!TextUtils.isEmpty(sortby))
            params.put("sortby", sortby);
        if (!TextUtils.isEmpty(releasetime))
            params.put("releasetime", releasetime);

        params.put("sdsize", "246x138");
        params.put("hdsize", "246x138");
        // Only the VOD size list adds posterSize after 246x138.
        params.put("vodsize", "246x138" + "|" + AppConfig.posterSize);
        params.put("chnlsize", AppConfig.thumbSizeSmall + "|246x138");
        params.put("appsize", "246x138");
        params.put("livesize", "246x138");
        params.put("musicsize", "246x138");

        JSONApiHelper.callJSONAPI(BaseApplication.instance,
                JSONApiHelper.CallbackType.ForceUpdate, url, params,
                stringResponseListener);
    }

    //取消评论点赞
    public static void cancelPraise(String id, String programId, int flag, StringResponseListener stringResponseListener) {
        String url = AppConfig.slaveUrl + "score/cancel_praise";

        RequestParams params = new RequestParams();

        params.put("accesstoken", AppConfig.accessToken);
        params.put("id", id);

        // programid is sent only when flag is 1; for any other flag only id and flag go out.
        if (flag == 1)
            params.put("programid", programId);

        params.put("flag", String.valueOf(flag));

        JSONApiHelper.callJSONAPI(BaseApplication.instance,
                JSONApiHelper.CallbackType.ForceUpdate, url, params, stringResponseListener);
    }


    //获取节目类型列表
    public static void getProgramTypeList(String accesstoken, String label,
                                          JSONApiHelper.CallbackType callbackType,
                                          StringResponseListener stringResponseListener) {
        // The caller supplies the token and callback type here, unlike most methods, which read
        // the token from AppConfig and fix the type.
        String url = AppConfig.slaveUrl + "homed/programtype/get_list";

        RequestParams params = new RequestParams();
        params.put("label", label);
        params.put("accesstoken", accesstoken);
        params.put("vcontrol", "0");

        JSONApiHelper.callJSONAPI(BaseApplication.instance, callbackType, url,
                params, stringResponseListener);
    }

    //根据内容获取推荐节目列表
    public static void getContentRecommend(String contentType, String pagesize, StringResponseListener stringResponseListener) {
        String url = AppConfig.slaveUrl + "recommend/get_content_recommend";

        RequestParams params = new RequestParams();

        // contenttype is omitted when empty; num is passed through as the given string.
        if (!TextUtils.isEmpty(contentType))
            params.put("contenttype", contentType);

        params.put("num", pagesize);
        // Same size lists as getProgramList, with chnlsize again omitting posterSize.
        params.put("sdsize", "246x138" + "|" + AppConfig.bannerSize + "|"
                + AppConfig.posterSize + "|" + AppConfig.thumbSizeLarge + "|" + AppConfig.thumbSizeMedium);
        params.put("hdsize", "246x138" + "|" + AppConfig.bannerSize + "|"
                + AppConfig.posterSize + "|" + AppConfig.thumbSizeLarge + "|" + AppConfig.thumbSizeMedium);
        params.put("vodsize", "246x138" + "|" + AppConfig.bannerSize + "|"
                + AppConfig.posterSize + "|" + AppConfig.thumbSizeLarge + "|" + AppConfig.thumbSizeMedium);
        params.put("chnlsize", AppConfig.thumbSizeSmall + "|246x138" + "|"
                + AppConfig.bannerSize + "|"
                + AppConfig.thumbSizeLarge + "|" + AppConfig.thumbSizeMedium);
        params.put("appsize", "246x138" + "|" + AppConfig.bannerSize + "|"
                + AppConfig.posterSize + "|" + AppConfig.thumbSizeLarge + "|" + AppConfig.thumbSizeMedium);
        params.put("livesize", "246x138" + "|" + AppConfig.bannerSize + "|"
                + AppConfig.posterSize + "|" + AppConfig.thumbSizeLarge + "|" + AppConfig.thumbSizeMedium);
        params.put("musicsize", "246x138" + "|" + AppConfig.bannerSize + "|"
                + AppConfig.posterSize + "|" + AppConfig.thumbSizeLarge + "|" + AppConfig.thumbSizeMedium);
        params.put("accesstoken", AppConfig.accessToken);
        params.put("datatype", "2");

        JSONApiHelper.callJSONAPI(BaseApplication.instance,
                JSONApiHelper.CallbackType.ForceUpdate, url, params,
                stringResponseListener);
    }

    //根据广告位获取广告列表
    public static void getAdList(String adSlotId, String label, Class resultClass, ServiceHelper.ResponseCallback responseCallback) {
        // Returns without any request when the token is empty, null or "0", so responseCallback is
        // never called then.
        if (TextUtils.isEmpty(AppConfig.accessToken) || "0".equals(AppConfig.accessToken))
            return;

        ServiceHelper serviceHelper = ServiceHelper.getHelper();
        // The root URL ends with "?" and the RequestParams object itself is passed below, unlike
        // login, which passes a JSON string.
        serviceHelper.setRootUrl(AppConfig.slaveUrl + "ad/get_list?");
        serviceHelper.setSerializerType(ServiceHelper.SerializerType.JSON);

        RequestParams params = new RequestParams();

        params.put("accesstoken", AppConfig.accessToken);
        params.put("adslotid", adSlotId);
        if (!TextUtils.isEmpty(label))
            params.put("label", label);
        // project is fixed at "2"; label is included only when non-empty.
        params.put("project", "2");

        serviceHelper.callServiceAsync(BaseApplication.instance, params, resultClass, responseCallback);
    }

    //获取频道节目列表
    public static void getEventList(String chnl, String startTime, String endTime, String pf,
                                    StringResponseListener stringResponseListener) {
        String url = AppConfig.slaveUrl + "media/event/get_list";

        RequestParams params = new RequestParams();

        params.put("accesstoken", AppConfig.accessToken);
        params.put("pageidx", "1");
        // Asks for one page of up to 100 events on the given channel.
        params.put("pagenum", "100");
        params.put("chnlid", chnl);

        // pfflag, starttime and endtime are each sent only when non-empty.
        if (!TextUtils.isEmpty(pf))
            params.put("pfflag", pf);

        params.put("repeat", "1");

        if (!TextUtils.isEmpty(startTime))
            params.put("starttime", startTime);

        if (!TextUtils.isEmpty(endTime))
            params.put("endtime", endTime);

        String postersize = null;

        if (!TextUtils.isEmpty(postersize)) {
            params.put("flagposter", "1");
            params.put("postersize", postersize);
        } else {
            params.put("flagposter", "0");
        }

        params.put("vcontrol", "0");

        // attachdesc is always "1", with vcontrol fixed at "0" just above.
        params.put("attachdesc", "1");

        JSONApiHelper.callJSONAPI(BaseApplication.instance,
                JSONApiHelper.CallbackType.ForceUpdate, url, params, stringResponseListener);
    }

    //包括取消收藏和添加收藏
    public static void setFavorite(boolean cancel, String id,
                                   StringResponseListener stringResponseListener) {
        String url = AppConfig.slaveUrl + "favorite/";

        // The cancel flag selects the endpoint: true gives favorite/cancel and false gives
        // favorite/set, with the same id and token.
        if (cancel) {
            url += "cancel";
        } else {
            url += "set";
        }

        RequestParams params = new RequestParams();
        params.put("accesstoken", AppConfig.accessToken);
        params.put("id", id);

        JSONApiHelper.callJSONAPI(BaseApplication.instance,
                JSONApiHelper.CallbackType.NoCache, url, params,
                stringResponseListener);
    }

    //取消或添加预约
    public static void setEventOrder(boolean cancel, String chnlid, String eventId, String date,
                                     StringResponseListener stringResponseListener) {
        String url = AppConfig.slaveUrl + "media/event/";

        // true posts to media/event/cancel_order and false to set_order; chnlid, eventid and
        // ordertime are sent either way.
        if (cancel)//取消预约
            url += "cancel_order";
        else//添加预约
            url += "set_order";

        RequestParams params = new RequestParams();
        params.put("accesstoken", AppConfig.accessToken);
        params.put("chnlid", chnlid);
        params.put("eventid", eventId);
        // ordertime is the caller's date string, passed unchanged.
        params.put("ordertime", date);

        JSONApiHelper.callJSONAPI(BaseApplication.instance,
                JSONApiHelper.CallbackType.NoCache, url, params,
                stringResponseListener);
    }

    //获取服务器时间
    public static void getCurrentUtc(StringResponseListener stringResponseListener) {
        // Only the access token is sent; the listener receives the server's reply.
        String url = AppConfig.slaveUrl + "system/get_current_utc";
        RequestParams params = new RequestParams();
        params.put("accesstoken", AppConfig.accessToken);

        JSONApiHelper.callJSONAPI(BaseApplication.instance,
                JSONApiHelper.CallbackType.NoCache, url, params,
                stringResponseListener);
    }

    //进入节目
    public static void enterProgram(String programId,
                                    StringResponseListener stringResponseListener) {
        // Sends the program id to homed/program/enter; exitProgram below sends the same parameters
        // to homed/program/exit.
        String url = AppConfig.slaveUrl + "homed/program/enter";

        RequestParams params = new RequestParams();
        params.put("accesstoken", AppConfig.accessToken);
        params.put("programid", programId);

        JSONApiHelper.callJSONAPI(BaseApplication.instance,
                JSONApiHelper.CallbackType.NoCache, url, params,
                stringResponseListener);
    }

    //退出节目
    public static void exitProgram(String programId,
                                   StringResponseListener stringResponseListener) {
        String url = AppConfig.slaveUrl + "homed/program/exit";

        RequestParams params = new RequestParams();
        params.put("accesstoken", AppConfig.accessToken);
        params.put("programid", programId);

        JSONApiHelper.callJSONAPI(BaseApplication.instance,
                JSONApiHelper.CallbackType.NoCache, url, params,
                stringResponseListener);
    }

    //获取频道限制信息
    public static void getChannelLimitInfo(String chnlid,
                                           StringResponseListener stringResponseListener) {
        // Asks for a channel's limit info using its chnlid and the current token.
        String url = AppConfig.slaveUrl + "media/channel/get_limit_info";

        RequestParams params = new RequestParams();
        params.put("accesstoken", AppConfig.accessToken);
        params.put("chnlid", chnlid);

        JSONApiHelper.callJSONAPI(BaseApplication.instance,
                JSONApiHelper.CallbackType.ForceUpdate, url, params,
                stringResponseListener);
    }

    //获取视频信息
    public static void getVideoInfo(String videoId, StringResponseListener stringResponseListener) {
        String url = AppConfig.slaveUrl + "media/video/get_info";

        RequestParams params = new RequestParams();

        params.put("accesstoken", AppConfig.accessToken);
        params.put("videoid", videoId);
        // verifycode carries deviceId as text, as in getEventInfo and getChannelInfo.
        params.put("verifycode", "" + AppConfig.deviceId);

        JSONApiHelper.callJSONAPI(BaseApplication.instance,
                JSONApiHelper.CallbackType.NoCache, url, params,
                stringResponseListener);
    }

    //验证用户名唯一性
    public static void isNameUnique(String username, String accounttype, StringResponseListener stringResponseListener) {
        String url = AppConfig.accessUrl + "account/user/name_is_uniqueness";

        // No access token is sent: only the username and the account type.
        RequestParams params = new RequestParams();
        params.put("username", username);
        params.put("accounttype", accounttype);

        JSONApiHelper.callJSONAPI(BaseApplication.instance, JSONApiHelper.CallbackType.ForceUpdate, url, params, stringResponseListener);
    }

    //获取推荐节目列表
    public static void getTopRecommend(String label, String pagesize, StringResponseListener stringResponseListener) {
        String url = AppConfig.slaveUrl + "recommend/get_top_recommend";

        RequestParams params = new RequestParams();
        params.put("label", label);
        params.put("num", pagesize);
        params.put("sdsize", "246x138" + "|" + AppConfig.bannerSize + "|"
                + AppConfig.posterSize + "|" + AppConfig.thumbSizeLarge + "|" + AppConfig.thumbSizeMedium);
        params.put("hdsize", "246x138" + "|" + AppConfig.bannerSize + "|"
                + AppConfig.posterSize + "|" + AppConfig.thumbSizeLarge + "|" + AppConfig.thumbSizeMedium);
        params.put("vodsize", "246x138" + "|" + AppConfig.bannerSize + "|"
                + AppConfig.posterSize + "|" + AppConfig.thumbSizeLarge + "|" + AppConfig.thumbSizeMedium);
        // Unlike getProgramList and getContentRecommend, chnlsize here includes posterSize between
        // the banner and large sizes.
        params.put("chnlsize", AppConfig.thumbSizeSmall + "|246x138" + "|"
                + AppConfig.bannerSize + "|"
                + AppConfig.posterSize + "|" + AppConfig.thumbSizeLarge + "|" + AppConfig.thumbSizeMedium);
        params.put("appsize", "246x138" + "|" + AppConfig.bannerSize + "|"
                + AppConfig.posterSize + "|" + AppConfig.thumbSizeLarge + "|" + AppConfig.thumbSizeMedium);
        params.put("livesize", "246x138" + "|" + AppConfig.bannerSize + "|"
                + AppConfig.posterSize + "|" + AppConfig.thumbSizeLarge + "|" + AppConfig.thumbSizeMedium);
        params.put("musicsize", "246x138" + "|" + AppConfig.bannerSize + "|"
                + AppConfig.posterSize + "|" + AppConfig.thumbSizeLarge + "|" + AppConfig.thumbSizeMedium);
        params.put("accesstoken", AppConfig.accessToken);
        params.put("datatype", "2");

        JSONApiHelper.callJSONAPI(BaseApplication.instance,
                JSONApiHelper.CallbackType.ForceUpdate, url, params,
                stringResponseListener);
    }

    //根据节目ID获取广告列表
    public static void getAdListByProgram(String programId, String label, Class resultClass, ServiceHelper.ResponseCallback responseCallback) {
        // Unlike getAdList, there is no token check here, and ads are chosen by programid rather
        // than adslotid.
        ServiceHelper serviceHelper = ServiceHelper.getHelper();
        serviceHelper.setRootUrl(AppConfig.slaveUrl + "ad/get_list?");
        serviceHelper.setSerializerType(ServiceHelper.SerializerType.JSON);

        RequestParams params = new RequestParams();

        params.put("accesstoken", AppConfig.accessToken);
        params.put("programid", programId);
        if (!TextUtils.isEmpty(label))
            params.put("label", label);
        params.put("project", "2");

        serviceHelper.callServiceAsync(BaseApplication.instance, params, resultClass, responseCallback);
    }

    //根据频道ID获取信息
    public static void getChannelInfo(String chnlid,
                                      StringResponseListener stringResponseListener) {
        String url = AppConfig.slaveUrl + "media/channel/get_info";

        RequestParams params = new RequestParams();
        params.put("accesstoken", AppConfig.accessToken);
        params.put("chnlid", chnlid);
        // The channel is identified by chnlid, with deviceId sent as verifycode.
        params.put("verifycode", "" + AppConfig.deviceId);

        JSONApiHelper.callJSONAPI(BaseApplication.instance,
                JSONApiHelper.CallbackType.NoCache, url, params,
                stringResponseListener);
    }

    //点赞某事物
    public static void praise(String id, int flag,
                              StringResponseListener stringResponseListener) {
        String url = AppConfig.slaveUrl + "score/praise";

        RequestParams params = new RequestParams();
        params.put("accesstoken", AppConfig.accessToken);
        params.put("id", id);
        // The parameter named flag is sent as praise, while the request's own flag is always "1":
        // praise("x", 0, l) sends flag=1 and praise=0.
        params.put("flag", "1");
        params.put("praise", String.valueOf(flag));

        JSONApiHelper.callJSONAPI(BaseApplication.instance,
                JSONApiHelper.CallbackType.ForceUpdate, url, params,
                stringResponseListener);
    }

}
