/*
 * Builds and sends the app's HTTP requests to the back-end services. A single instance is created
 * lazily and holds no request state of its own, and each public method builds one request. Most
 * methods collect form fields in a RequestParams and pass them, with a caching mode and the
 * caller's listener, to JSONApiHelper.callJSONAPI. The two ad lookups go through ServiceHelper
 * instead, and the rest serialise a JSONObject into a StringEntity and post it through a new
 * AsyncHttpClient. Methods read shared static Config fields, chiefly the server base URLs and
 * access_token, at call time, so those must hold current values before a request is built. No
 * method returns data; results arrive only through the listener or handler passed in.
 */
package com.melsadex.join.homed.utils;

import android.content.Context;
import android.text.TextUtils;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.AsyncHttpClient;
import cn.melsadex.android.net.http.AsyncHttpResponseHandler;
import cn.melsadex.android.net.http.RequestParams;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.application.BaseApplication;
import com.melsadex.join.homed.helper.OperationUtils;
import com.melsadex.join.protocol.a7.ServiceHelper;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The only field is the singleton reference, so one instance can serve every caller. All request
 * data comes from the arguments and from Config.
 */
public class APIManager {

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private APIManager() {}

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static APIManager apiManager;
    public static APIManager getInstance() {
        // The first call creates the instance, and every later call returns that same object.
        if (apiManager == null) {
            apiManager = new APIManager();
        }

        return apiManager;
    }

    /**
     * Pages through favorites filtered by type, sending each number as decimal text: pageidx 2 and
     * pagenum 20 become "2" and "20". The argument order is pageidx then pagenum, the reverse of
     * the Integer overload further down.
     */
    public void getFavoriteList(int pageidx, int pagenum, String type, JSONApiHelper.StringResponseListener stringResponseListener) {
        String favoriteUrl = Config.SERVER_SLAVE + "favorite/get_list";

        RequestParams params = new RequestParams();
        params.put("accesstoken", Config.access_token);
        params.put("pageidx", String.valueOf(pageidx));
        params.put("pagenum", String.valueOf(pagenum));
        params.put("type", type);

        JSONApiHelper.callJSONAPI(BaseApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate, favoriteUrl, params, stringResponseListener);
    }

    /**
     * Loads viewing history one page at a time. pagenum is a nullable Integer so a caller can take
     * the default page size.
     */
    public void getHistoryList(int pageidx, Integer pagenum, JSONApiHelper.StringResponseListener stringResponseListener) {
        String url = Config.SERVER_SLAVE + "history/get_list";

        RequestParams params = new RequestParams();
        params.put("accesstoken", Config.access_token);
        params.put("pageidx", String.valueOf(pageidx));
        // A null pagenum falls back to "50"; otherwise its decimal text is sent, so 30 becomes
        // "30".
        params.put("pagenum", pagenum == null ? "50" : "" + pagenum);
        // History posters are requested at the single size 246x138.
        params.put("postersize", "246x138");

        JSONApiHelper.callJSONAPI(BaseApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate, url, params, stringResponseListener);
    }

    /**
     * Shortest overload: uses the current Config.access_token and the NoCache mode.
     */
    public void getProgramTypeList(String label, JSONApiHelper.StringResponseListener stringResponseListener) {
        getProgramTypeList(Config.access_token, label, JSONApiHelper.CallbackType.NoCache, stringResponseListener);
    }

    /**
     * Same request, but with the caller's caching mode and the current Config.access_token.
     */
    public void getProgramTypeList(String label, JSONApiHelper.CallbackType callbackType, JSONApiHelper.StringResponseListener stringResponseListener) {
        getProgramTypeList(Config.access_token, label, callbackType, stringResponseListener);
    }

    /**
     * All three overloads end here. Because this one takes an explicit token, it can send a token
     * other than Config.access_token.
     */
    public void getProgramTypeList(String accesstoken, String label, JSONApiHelper.CallbackType callbackType, JSONApiHelper.StringResponseListener stringResponseListener) {
        String url = Config.SERVER_SLAVE + "homed/programtype/get_list";
        RequestParams params = new RequestParams();
        params.put("label", label);
        params.put("accesstoken", accesstoken);
        // vcontrol is always sent as "0".
        params.put("vcontrol", "0");
        JSONApiHelper.callJSONAPI(BaseApplication.sApp, callbackType, url, params, stringResponseListener);
    }

    /**
     * Requests one page of programs under a label, with poster size lists for each content kind.
     * sortby and asc are optional.
     */
    public void getProgramList(String label, int pageidx, int pagenum, String asc, String sortby, JSONApiHelper.StringResponseListener stringResponseListener) {
        String url = Config.SERVER_SLAVE + "homed/program/get_list";

        RequestParams params = new RequestParams();
        params.put("accesstoken", Config.access_token);
        params.put("pageidx", "" + pageidx);
        params.put("pagenum", "" + pagenum);
        params.put("label", label);

        params.put("accesstoken", Config.access_token);
        // Each size value is a "|"-separated list of WxH strings, and three of its five entries
        // come from Config. Changing one of those constants therefore changes every list built
        // from it.
        params.put("sdsize", "246x138|" + Config.TOP_POSTER_SIZE + "|" + Config.VERTICAL_POSTER_SIZE + "|500x280|320x400");
        params.put("hdsize", "246x138|" + Config.TOP_POSTER_SIZE + "|" + Config.VERTICAL_POSTER_SIZE + "|500x280|320x400");
        params.put("vodsize", "246x138|" + Config.TOP_POSTER_SIZE + "|" + Config.VERTICAL_POSTER_SIZE + "|500x280|320x400");
        // The channel list puts Config.CHANNEL_POSTER_SIZE first and omits the vertical size that
        // the other lists carry.
        params.put("chnlsize", Config.CHANNEL_POSTER_SIZE + "|" + "246x138" + "|" + Config.TOP_POSTER_SIZE + "|" + "500x280" + "|" + "320x400");
        params.put("appsize", "246x138|" + Config.TOP_POSTER_SIZE + "|" + Config.VERTICAL_POSTER_SIZE + "|500x280|320x400");
        params.put("livesize", "246x138|" + Config.TOP_POSTER_SIZE + "|" + Config.VERTICAL_POSTER_SIZE + "|500x280|320x400");
        params.put("musicsize", "246x138|" + Config.TOP_POSTER_SIZE + "|" + Config.VERTICAL_POSTER_SIZE + "|500x280|320x400");
        params.put("datatype", "2");
        // An empty or null sortby or asc is left out of the request instead of being sent as an
        // empty value.
        if(!TextUtils.isEmpty(sortby)){
            params.put("sortby", sortby);
        }
        if (!TextUtils.isEmpty(asc)) {
            params.put("asc", asc);
        }

        JSONApiHelper.callJSONAPI(BaseApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate, url, params, stringResponseListener);
    }

    /**
     * Fetches content recommendations. contenttype is added only when non-empty, and num is passed
     * through as given.
     */
    public void getContentRecommend(String contenttype, String num, JSONApiHelper.StringResponseListener stringResponseListener) {
        String url = Config.SERVER_SLAVE + "recommend/get_content_recommend";

        RequestParams params = new RequestParams();
        if(!TextUtils.isEmpty(contenttype)){
            params.put("contenttype", contenttype);
        }
        params.put("num", num);
        params.put("sdsize", "246x138|" + Config.TOP_POSTER_SIZE + "|" + Config.VERTICAL_POSTER_SIZE + "|500x280|320x400");
        params.put("hdsize", "246x138|" + Config.TOP_POSTER_SIZE + "|" + Config.VERTICAL_POSTER_SIZE + "|500x280|320x400");
        params.put("vodsize", "246x138|" + Config.TOP_POSTER_SIZE + "|" + Config.VERTICAL_POSTER_SIZE + "|500x280|320x400");
        // Channel sizes lead with Config.CHANNEL_POSTER_SIZE and carry five entries, with no
        // vertical size.
        params.put("chnlsize", Config.CHANNEL_POSTER_SIZE + "|" + "246x138" + "|" + Config.TOP_POSTER_SIZE + "|" + "500x280" + "|" + "320x400");
        params.put("appsize", "246x138|" + Config.TOP_POSTER_SIZE + "|" + Config.VERTICAL_POSTER_SIZE + "|500x280|320x400");
        params.put("livesize", "246x138|" + Config.TOP_POSTER_SIZE + "|" + Config.VERTICAL_POSTER_SIZE + "|500x280|320x400");
        params.put("musicsize", "246x138|" + Config.TOP_POSTER_SIZE + "|" + Config.VERTICAL_POSTER_SIZE + "|500x280|320x400");
        params.put("accesstoken", Config.access_token);
        params.put("datatype", "2");

        JSONApiHelper.callJSONAPI(BaseApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate, url, params, stringResponseListener);
    }

    /**
     * Fetches top recommendations for a label. label and num are always sent, even when empty.
     */
    public void getTopRecommend(String label, String num, JSONApiHelper.StringResponseListener stringResponseListener) {
        String url = Config.SERVER_SLAVE + "recommend/get_top_recommend";

        RequestParams params = new RequestParams();
        params.put("label", label);
        params.put("num", num);
        params.put("sdsize", "246x138|" + Config.TOP_POSTER_SIZE + "|" + Config.VERTICAL_POSTER_SIZE + "|500x280|320x400");
        params.put("hdsize", "246x138|" + Config.TOP_POSTER_SIZE + "|" + Config.VERTICAL_POSTER_SIZE + "|500x280|320x400");
        params.put("vodsize", "246x138|" + Config.TOP_POSTER_SIZE + "|" + Config.VERTICAL_POSTER_SIZE + "|500x280|320x400");
        // Unlike getContentRecommend, this channel list also includes Config.VERTICAL_POSTER_SIZE,
        // giving six entries instead of five.
        params.put("chnlsize", Config.CHANNEL_POSTER_SIZE + "|" + "246x138" + "|" + Config.TOP_POSTER_SIZE + "|" + Config.VERTICAL_POSTER_SIZE + "|" + "500x280" + "|" + "320x400");
        params.put("appsize", "246x138|" + Config.TOP_POSTER_SIZE + "|" + Config.VERTICAL_POSTER_SIZE + "|500x280|320x400");
        params.put("livesize", "246x138|" + Config.TOP_POSTER_SIZE + "|" + Config.VERTICAL_POSTER_SIZE + "|500x280|320x400");
        params.put("musicsize", "246x138|" + Config.TOP_POSTER_SIZE + "|" + Config.VERTICAL_POSTER_SIZE + "|500x280|320x400");
        params.put("accesstoken", Config.access_token);
        params.put("datatype", "2");

        JSONApiHelper.callJSONAPI(BaseApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate, url, params, stringResponseListener);
    }

    /**
     * 获取现在用户的所有成员信息
     */
    public void getFamilyData(int pageidx, int pagenum, JSONApiHelper.StringResponseListener stringResponseListener) {
        // Lists the members under the current user from the access server. The device is
        // identified by DeviceUtils.getDeviceId and Config.DEVICE_TYPE.
        String url = Config.SERVER_ACCESS + "account/user/get_list";
        RequestParams params = new RequestParams();
        params.put("deviceno", DeviceUtils.getDeviceId(BaseApplication.sApp));
        params.put("devicetype", Config.DEVICE_TYPE);
        params.put("pageidx", String.valueOf(pageidx));
        params.put("pagenum", String.valueOf(pagenum));
        params.put("accesstoken", Config.access_token);
        // Uses NoCache here, unlike the ForceUpdate used by most list reads in this class.
        JSONApiHelper.callJSONAPI(BaseApplication.sApp, JSONApiHelper.CallbackType.NoCache, url, params, stringResponseListener);
    }


    /**
     * 获取广告
     */
    public void getAdListByAdslotid(String adslotid, String label, Class type, ServiceHelper.ResponseHandlerT handler){
        // The helper gets the ad endpoint and JSON serialisation before the call, so these two
        // setters must run before callServiceAsync.
        ServiceHelper serviceHelper = ServiceHelper.getHelper();
        serviceHelper.setRootUrl(Config.SERVER_SLAVE + "ad/get_list?");
        serviceHelper.setSerializerType(ServiceHelper.SerializerType.JSON);

        RequestParams params = new RequestParams();
        params.put("accesstoken", Config.access_token);
        params.put("adslotid", adslotid);
        // label is added only when non-empty; project is always "2".
        if(!TextUtils.isEmpty(label)) params.put("label", label);
        params.put("project", "2");

        // type and handler go straight to ServiceHelper; this path does not use JSONApiHelper.
        serviceHelper.callServiceAsync(BaseApplication.sApp, params, type, handler);
    }

    /**
     * 获取广告
     */
    public void getAdListByProgramid(String programid, String label, Class type, ServiceHelper.ResponseHandlerT handler){
        // Same request as getAdListByAdslotid, but keyed by programid instead of adslotid.
        ServiceHelper serviceHelper = ServiceHelper.getHelper();
        serviceHelper.setRootUrl(Config.SERVER_SLAVE + "ad/get_list?");
        serviceHelper.setSerializerType(ServiceHelper.SerializerType.JSON);

        RequestParams params = new RequestParams();
        params.put("accesstoken", Config.access_token);
        params.put("programid", programid);
        if(!TextUtils.isEmpty(label)) params.put("label", label);
        params.put("project", "2");

        serviceHelper.callServiceAsync(BaseApplication.sApp, params, type, handler);
    }

    /**
     * 获取共享列表
     */
    public void getShareList(int pageidx, int pagenum, String sharedby, JSONApiHelper.StringResponseListener stringResponseListener) {
        // Pages through shared items filtered by sharedby, with posters at 246x138.
        String url = Config.SERVER_SLAVE + "share/get_list";

        RequestParams params = new RequestParams();
        params.put("accesstoken", Config.access_token);
        params.put("pageidx", String.valueOf(pageidx));
        params.put("pagenum", String.valueOf(pagenum));
        params.put("sharedby", sharedby);
        params.put("postersize", "246x138");

        JSONApiHelper.callJSONAPI(BaseApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate, url, params, stringResponseListener);
    }

    /**
     *删除共享节目
     */
    public void shareDeleteById(String id, String shareid, JSONApiHelper.StringResponseListener stringResponseListener){
        String url = Config.SERVER_SLAVE + "share/delete";

        RequestParams params = new RequestParams();
        params.put("accesstoken", Config.access_token);
        params.put("id", id);
        // A null shareid is sent as "0". Any other value, including an empty string, goes out
        // unchanged.
        params.put("shareid", shareid == null ? "0" : shareid);

        JSONApiHelper.callJSONAPI(BaseApplication.sApp, JSONApiHelper.CallbackType.NoCache, url, params, stringResponseListener);
    }

    /**
     *频道信息
     */
    public void getChannelInfo(String channelid, JSONApiHelper.StringResponseListener stringResponseListener){
        // Fetches one channel's details, keyed by the chnlid field.
        String url = Config.SERVER_SLAVE + "media/channel/get_info";
        RequestParams params = new RequestParams();
        params.put("accesstoken", Config.access_token);
        params.put("chnlid", channelid);
        // verifycode carries Config.deviceid converted to text. getEventInfo, getVideoInfo and the
        // two media authority calls send the same value.
        params.put("verifycode", Config.deviceid + "");

        JSONApiHelper.callJSONAPI(BaseApplication.sApp, JSONApiHelper.CallbackType.NoCache, url, params, stringResponseListener);
    }


    /**
     *频道节目列表
     */
    public void getEventList(String channelid, int pageidx, int pagenum, String starttime, String endtime, String pfflag, JSONApiHelper.StringResponseListener stringResponseListener){
        // Lists one channel's program events for a page.
        String url = Config.SERVER_SLAVE + "media/event/get_list";
        RequestParams params = new RequestParams();
        params.put("accesstoken", Config.access_token);
        params.put("pageidx", pageidx + "");
        params.put("pagenum", pagenum + "");
        params.put("chnlid", channelid);
        // pfflag, starttime and endtime are each added only when non-empty; repeat is always "1".
        if(!TextUtils.isEmpty(pfflag)) params.put("pfflag", pfflag);
        params.put("repeat", "1");
        // The "" + prefix does not change a String, so starttime goes out exactly as given.
        if(!TextUtils.isEmpty(starttime)) params.put("starttime", "" + starttime);
        if(!TextUtils.isEmpty(endtime)) params.put("endtime", "" + endtime);

        JSONApiHelper.callJSONAPI(BaseApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate, url, params, stringResponseListener);
    }

    /**
     *频道节目信息
     */
    public void getEventInfo(String eventid, JSONApiHelper.StringResponseListener stringResponseListener){
        // Fetches one event's details, using the same verifycode value as getChannelInfo.
        String url = Config.SERVER_SLAVE + "media/event/get_info";
        RequestParams params = new RequestParams();
        params.put("accesstoken", Config.access_token);
        params.put("eventid", eventid);
        params.put("verifycode", Config.deviceid + "");

        JSONApiHelper.callJSONAPI(BaseApplication.sApp, JSONApiHelper.CallbackType.NoCache, url, params, stringResponseListener);
    }

    /**
     *获取视频信息
     */
    public void getVideoInfo(String videoid, JSONApiHelper.StringResponseListener stringResponseListener){
        String url = Config.SERVER_SLAVE + "media/video/get_info";
        RequestParams params = new RequestParams();
        params.put("accesstoken", Config.access_token);
        params.put("videoid", videoid);
        params.put("verifycode", Config.deviceid + "");

        JSONApiHelper.callJSONAPI(BaseApplication.sApp, JSONApiHelper.CallbackType.NoCache, url, params, stringResponseListener);
    }

    /**
     *根据ID获取推荐
     */
    public void getRecommendById(String id, int num, String option, JSONApiHelper.StringResponseListener stringResponseListener){
        // Fetches up to num recommendations related to the given id. num is sent as decimal text,
        // so 6 becomes "6".
        String url = Config.SERVER_SLAVE + "recommend/get_recommend_by_id";
        RequestParams params = new RequestParams();
        params.put("accesstoken", Config.access_token);
        params.put("id", id);
        params.put("num", num + "");
        // Every size here is the single 246x138, except chnlsize, which puts
        // Config.CHANNEL_POSTER_SIZE in front of it.
        params.put("sdsize", "246x138");
        params.put("hdsize", "246x138");
        params.put("vodsize", "246x138");
        params.put("chnlsize", Config.CHANNEL_POSTER_SIZE + "|" + "246x138");
        params.put("appsize", "246x138");
        params.put("livesize", "246x138");
        params.put("musicsize", "246x138");
        params.put("datatype", "2");
        // option is added only when non-empty.
        if(!TextUtils.isEmpty(option)) params.put("option", option);

        JSONApiHelper.callJSONAPI(BaseApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate, url, params, stringResponseListener);
    }

    /**
     *获取当前UTC
     */
    public void getCurrentUtc(JSONApiHelper.StringResponseListener stringResponseListener){
        // Sends only the access token; the listener receives the server's current UTC reply.
        String url = Config.SERVER_SLAVE + "system/get_current_utc";
        RequestParams params = new RequestParams();
        params.put("accesstoken", Config.access_token);
        JSONApiHelper.callJSONAPI(BaseApplication.sApp, JSONApiHelper.CallbackType.NoCache, url, params, stringResponseListener);
    }

    /**
     * 获取节目价格
     */
    public void getPriceInfo(String programid, String programtype, JSONApiHelper.StringResponseListener stringResponseListener){
        // Price lookup on the content server with NoCache. programid and programtype are sent as
        // given.
        String url = Config.SERVER_SLAVE + "feemanager/ordermanager/get_price_info";
        RequestParams params = new RequestParams();
        params.put("accesstoken", Config.access_token);
        params.put("programid", programid);
        params.put("programtype", programtype);
        JSONApiHelper.callJSONAPI(BaseApplication.sApp, JSONApiHelper.CallbackType.NoCache, url, params, stringResponseListener);
    }

    /**
     * 获取媒资播放权限
     */
    public void getMediaAuthInfo(String programid, String playtype, String protocol, JSONApiHelper.StringResponseListener stringResponseListener){
        // Asks for play authority for a program. protocol is optional, and verifycode is the
        // device id as text.
        String url = Config.SERVER_SLAVE + "media/get_authority_info";
        RequestParams params = new RequestParams();
        params.put("accesstoken", Config.access_token);
        params.put("programid", programid);
        params.put("playtype", playtype);
        if(!TextUtils.isEmpty(protocol)) params.put("protocol", protocol);
        params.put("verifycode", Config.deviceid + "");
        JSONApiHelper.callJSONAPI(BaseApplication.sApp, JSONApiHelper.CallbackType.NoCache, url, params, stringResponseListener);
    }

    /**
     * 媒资播放验证
     */
    public void getMediaAuthVerify(String programid, String playtype, String protocol, String authtoken, JSONApiHelper.StringResponseListener stringResponseListener){
        // Sends the same fields as getMediaAuthInfo, plus authtoken.
        String url = Config.SERVER_SLAVE + "media/authority_verify";
        RequestParams params = new RequestParams();
        params.put("accesstoken", Config.access_token);
        params.put("programid", programid);
        params.put("playtype", playtype);
        if(!TextUtils.isEmpty(protocol)) params.put("protocol", protocol);
        params.put("verifycode", Config.deviceid + "");
        params.put("authtoken", authtoken);
        JSONApiHelper.callJSONAPI(BaseApplication.sApp, JSONApiHelper.CallbackType.NoCache, url, params, stringResponseListener);
    }

    /**
     * 设置或取消关注
     */
    public void setFavorite(boolean isfavorite, String id, JSONApiHelper.StringResponseListener stringResponseListener) {
        // The flag states the current state. true means the item is already a favorite, so
        // "favorite/cancel" is called; false calls "favorite/set". For example, setFavorite(true,
        // "42", l) removes item 42.
        String url = Config.SERVER_SLAVE + "favorite/" + (isfavorite ? "cancel" : "set");

        RequestParams params = new RequestParams();
        params.put("accesstoken", Config.access_token);
        params.put("id", id);

        JSONApiHelper.callJSONAPI(BaseApplication.sApp, JSONApiHelper.CallbackType.NoCache, url, params, stringResponseListener);
    }

    /**
     * 获取预约列表
     */
    public void getEventOrderList(int pageidx, int pagenum, String starttime, JSONApiHelper.StringResponseListener stringResponseListener){
        // Pages through event reservations; starttime is added only when non-empty.
        String url = Config.SERVER_SLAVE + "media/event/get_order_list";
        RequestParams params = new RequestParams();
        params.put("accesstoken", Config.access_token);
        params.put("pageidx", pageidx + "");
        params.put("pagenum", pagenum + "");
        if(!TextUtils.isEmpty(starttime)) params.put("starttime", starttime);
        JSONApiHelper.callJSONAPI(BaseApplication.sApp, JSONApiHelper.CallbackType.NoCache, url, params, stringResponseListener);
    }

    /**
     * 设置或取消预约
     */
    public void setEventOrder(boolean isordered,String channelid, String eventid, String ordertime, JSONApiHelper.StringResponseListener stringResponseListener) {
        // Works like setFavorite: true calls "media/event/cancel_order" and false calls
        // "media/event/set_order". cancelOrder below hits the same cancel endpoint with
        // ForceUpdate.
        String url = Config.SERVER_SLAVE + "media/event/" + (isordered ? "cancel_order" : "set_order");

        RequestParams params = new RequestParams();
        params.put("accesstoken", Config.access_token);
        params.put("chnlid", channelid);
        params.put("eventid", eventid);
        params.put("ordertime",ordertime);

        JSONApiHelper.callJSONAPI(BaseApplication.sApp, JSONApiHelper.CallbackType.NoCache, url, params, stringResponseListener);
    }

    /**
     * 获取连续剧信息
     */
    public void getSeriesInfo(String series_id, int pageidx, int pagenum, JSONApiHelper.StringResponseListener stringResponseListener){
        // Fetches a series page; the series_id argument is sent under the key seriesid.
        String url = Config.SERVER_SLAVE + "media/series/get_info";
        RequestParams params = new RequestParams();
        params.put("accesstoken", Config.access_token);
        params.put("seriesid", series_id);
        params.put("pageidx", String.valueOf(pageidx));
        params.put("pagenum", String.valueOf(pagenum));
        params.put("postersize", "246x138");
        // The device id goes out under the key deviceid here, not verifycode.
        params.put("deviceid", Config.deviceid + "");
        JSONApiHelper.callJSONAPI(BaseApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate, url, params, stringResponseListener);
    }


    /**
     * 进入节目
     */
    public void setProgramEnter(String programid, JSONApiHelper.StringResponseListener stringResponseListener) {
        // Reports entering a program; only the token and programid are sent.
        String url = Config.SERVER_SLAVE + "homed/program/enter";
        RequestParams params = new RequestParams();
        params.put("accesstoken", Config.access_token);
        params.put("programid", programid);
        JSONApiHelper.callJSONAPI(BaseApplication.sApp, JSONApiHelper.CallbackType.NoCache, url, params, stringResponseListener);
    }

    /**
     * 退出节目
     */
    public void setProgramExit(String programid, JSONApiHelper.StringResponseListener stringResponseListener) {
        // Counterpart of setProgramEnter on the exit endpoint, with the same two fields.
        String url = Config.SERVER_SLAVE + "homed/program/exit";
        RequestParams params = new RequestParams();
        params.put("accesstoken", Config.access_token);
        params.put("programid", programid);
        JSONApiHelper.callJSONAPI(BaseApplication.sApp, JSONApiHelper.CallbackType.NoCache, url, params, stringResponseListener);
    }

    /**
     * 获取评论列表
     */
    public void getHistoryComment(String id, int pageidx, int pagenum, JSONApiHelper.StringResponseListener stringResponseListener){
        // Pages through the comments on an item, keyed by id.
        String url = Config.SERVER_SLAVE + "score/get_history_comment";

        RequestParams params = new RequestParams();
        params.put("accesstoken", Config.access_token);
        params.put("id", id);
        params.put("pageidx", String.valueOf(pageidx));
        params.put("pagenum", String.valueOf(pagenum));

        JSONApiHelper.callJSONAPI(BaseApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate, url, params, stringResponseListener);
    }

    /**
     * 点赞
     */
    public void scorePraise(String id, int praise, int flag, JSONApiHelper.StringResponseListener stringResponseListener){
        // Sends praise and flag as decimal text, so praise 1 and flag 0 become "1" and "0".
        String url = Config.SERVER_SLAVE + "score/praise";

        RequestParams params = new RequestParams();
        params.put("accesstoken", Config.access_token);
        params.put("id", id);
        params.put("flag",  flag + "");
        params.put("praise", praise + "");

        JSONApiHelper.callJSONAPI(BaseApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate, url, params, stringResponseListener);
    }

    /**
     * Same endpoint as scorePraise, but programid is also added when flag is 0. With any other
     * flag the request matches scorePraise.
     */
    public void scorePraise2(String id,String programid,int praise, int flag, JSONApiHelper.StringResponseListener stringResponseListener){
        String url = Config.SERVER_SLAVE + "score/praise";

        RequestParams params = new RequestParams();
        params.put("accesstoken", Config.access_token);
        params.put("id", id);
        if (flag == 0)
            params.put("programid", programid);
        params.put("flag",  flag + "");
        params.put("praise", praise + "");

        JSONApiHelper.callJSONAPI(BaseApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate, url, params, stringResponseListener);
    }



    /**
     * programid is attached only when flag is 1, the opposite condition from scorePraise2.
     */
    public void scoreCancelPraise(String id,String programid,int flag, JSONApiHelper.StringResponseListener stringResponseListener){
        String url = Config.SERVER_SLAVE + "score/cancel_praise";

        RequestParams params = new RequestParams();
        params.put("accesstoken", Config.access_token);
        params.put("id", id);
        if (flag == 1)
            params.put("programid", programid);
        params.put("flag", flag + "");

        JSONApiHelper.callJSONAPI(BaseApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate, url, params, stringResponseListener);
    }

    /**
     * 关键字搜索，非中日韩文字的关键字转为小写
     */
    public void searchByKeyword(String keyword, String label, int pageidx, int pagenum, JSONApiHelper.StringResponseListener stringResponseListener){
        String url = Config.SERVER_SLAVE + "search/search_by_keyword";

        // isCJK is computed once, and the keyword is lowercased only when Utils.isCJK reports
        // false. In that case a null keyword throws at toLowerCase.
        boolean isCJK = Utils.isCJK(keyword);

        RequestParams params = new RequestParams();
        params.put("accesstoken", Config.access_token);
        // An empty or null label becomes "0".
        params.put("label", TextUtils.isEmpty(label) ? "0" : "" + label);
        // toLowerCase() uses the device's default locale.
        params.put("keyword", isCJK ? keyword : keyword.toLowerCase());
        // Non-positive paging values are replaced, so pageidx 0 becomes "1" and pagenum -5 becomes
        // "12". Positive values pass through, so 3 stays "3".
        params.put("pageidx", pageidx <= 0 ? "1" : "" + pageidx);
        params.put("pagenum", pagenum <= 0 ? "12" : "" + pagenum);
        params.put("matchingtype", "2");

        params.put("sdsize", "246x138");
        params.put("hdsize", "246x138");
        // Only vodsize adds Config.VERTICAL_POSTER_SIZE; the other kinds ask for 246x138 alone,
        // and chnlsize leads with the channel size.
        params.put("vodsize", "246x138|" + Config.VERTICAL_POSTER_SIZE);
        params.put("chnlsize", Config.CHANNEL_POSTER_SIZE + "|" + "246x138");
        params.put("appsize", "246x138");
        params.put("livesize", "246x138");
        params.put("musicsize", "246x138");

        JSONApiHelper.callJSONAPI(BaseApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate, url, params, stringResponseListener);
    }

    /**
     * 搜索热词
     */
    public void searchHotKeyword(int pageidx, int pagenum, JSONApiHelper.StringResponseListener stringResponseListener){
        // Pages through hot search words using only the token and paging.
        String url = Config.SERVER_SLAVE + "search/search_hot_keyword";

        RequestParams params = new RequestParams();
        params.put("accesstoken", Config.access_token);
        params.put("pageidx", String.valueOf(pageidx));
        params.put("pagenum", String.valueOf(pagenum));
        JSONApiHelper.callJSONAPI(BaseApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate, url, params, stringResponseListener);
    }

    /**
     * 获取音乐节目列表
     */
    public void getMusicList(String albumid, int pageidx, int pagenum, JSONApiHelper.StringResponseListener stringResponseListener){
        // Pages through the tracks of an album.
        String url = Config.SERVER_SLAVE + "media/music/get_list";
        RequestParams params = new RequestParams();
        params.put("accesstoken", Config.access_token);
        params.put("albumid", albumid);
        params.put("pageidx", pageidx + "");
        params.put("pagenum", pagenum + "");
        JSONApiHelper.callJSONAPI(BaseApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate, url, params, stringResponseListener);
    }

    /**
     * 获取音乐节目信息
     */
    public void getMusicInfo(String musicid, JSONApiHelper.StringResponseListener stringResponseListener){
        // Fetches one track's details by musicid.
        String url = Config.SERVER_SLAVE + "media/music/get_info";
        RequestParams params = new RequestParams();
        params.put("accesstoken", Config.access_token);
        params.put("musicid", musicid);
        JSONApiHelper.callJSONAPI(BaseApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate, url, params, stringResponseListener);
    }

    /**
     * 获取订单列表
     */
    public void getFeeOrderList(int targettype, int pagenum, int pageidx, JSONApiHelper.StringResponseListener stringResponseListener){
        // Fee orders come from the access server, not the content server that getPriceInfo uses.
        // Note the parameter order is pagenum before pageidx.
        String url = Config.SERVER_ACCESS + "feemanager/ordermanager/get_order_list";

        RequestParams params = new RequestParams();
        params.put("accesstoken", Config.access_token);
        // targetid is always the current Config.home_id as text.
        params.put("targetid", "" + Config.home_id);
        params.put("targettype", "" + targettype);
        params.put("pagenum", "" + pagenum);
        params.put("pageidx", "" + pageidx);


        JSONApiHelper.callJSONAPI(BaseApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate, url, params, stringResponseListener);
    }

    /**
     * 获取关注列表
     */
    public void getFavoriteList(Integer pagenum, Integer pageidx, JSONApiHelper.StringResponseListener stringResponseListener) {
        // Overload with nullable paging and a fixed type list "2|4|5"; the argument order is
        // pagenum then pageidx. A null pagenum becomes 200 and a null pageidx becomes 1, so
        // getFavoriteList(null, null, l) asks for page 1 of 200.
        String url = Config.SERVER_SLAVE + "favorite/get_list";

        RequestParams params = new RequestParams();
        params.put("accesstoken", Config.access_token);
        params.put("type", "2|4|5");
        params.put("pagenum", "" + (pagenum == null ? 200 : pagenum));
        params.put("pageidx", "" + (pageidx == null ? 1 : pageidx));

        JSONApiHelper.callJSONAPI(BaseApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate, url, params, stringResponseListener);
    }

    /**
     * Deletes history entries by id.
     */
    public void deleteHistoryList(String id, JSONApiHelper.StringResponseListener stringResponseListener) {
        String url = Config.SERVER_SLAVE + "history/delete";

        RequestParams params = new RequestParams();
        params.put("accesstoken", Config.access_token);
        params.put("id", id);

        JSONApiHelper.callJSONAPI(BaseApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate, url, params, stringResponseListener);
    }

    /**
     * Always calls favorite/cancel, the same endpoint setFavorite(true, ...) uses, but with
     * ForceUpdate instead of NoCache.
     */
    public void cancelFavorite(String id, JSONApiHelper.StringResponseListener stringResponseListener) {
        String url = Config.SERVER_SLAVE + "favorite/cancel";

        RequestParams params = new RequestParams();
        params.put("accesstoken", Config.access_token);
        params.put("id", id);

        JSONApiHelper.callJSONAPI(BaseApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate, url, params, stringResponseListener);
    }

    /**
     * 取消预约
     */
    public void cancelOrder(String chnlid, String eventid, String ordertime, JSONApiHelper.StringResponseListener stringResponseListener) {
        // Sends the same fields as setEventOrder(true, ...) to the same endpoint.
        String url = Config.SERVER_SLAVE + "media/event/cancel_order";

        RequestParams params = new RequestParams();
        params.put("accesstoken", Config.access_token);
        params.put("chnlid", chnlid);
        params.put("eventid", eventid);
        params.put("ordertime", ordertime);

        JSONApiHelper.callJSONAPI(BaseApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate, url, params, stringResponseListener);
    }
    /**
     * 获取频道限制信息
     */
    public void getChannelLimitInfo(String chnlid, JSONApiHelper.StringResponseListener stringResponseListener) {
        // Fetches a channel's limit details by chnlid.
        String url = Config.SERVER_SLAVE + "media/channel/get_limit_info";

        RequestParams params = new RequestParams();
        params.put("accesstoken", Config.access_token);
        params.put("chnlid", chnlid);

        JSONApiHelper.callJSONAPI(BaseApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate, url, params, stringResponseListener);
    }

    /**
     * 账号是否可注册
     */
    public void isNameUniqueness(String username, JSONApiHelper.StringResponseListener stringResponseListener) {
        // Checks whether a username is free to register. Only the username is sent; no access
        // token is attached.
        String url = Config.SERVER_ACCESS + "account/user/name_is_uniqueness";

        RequestParams params = new RequestParams();
        params.put("username", username);

        JSONApiHelper.callJSONAPI(BaseApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate, url, params, stringResponseListener);
    }

    /**
     * 获取验证码
     */
    public void getVerifyCode(String username, int accounttype, int verifytype, JSONApiHelper.StringResponseListener stringResponseListener) {
        // The username argument is sent under the key account, with accounttype and verifytype as
        // decimal text.
        String url = Config.SERVER_ACCESS + "account/user/get_verify_code";

        RequestParams params = new RequestParams();
        params.put("accesstoken", Config.access_token);
        params.put("account", username);
        params.put("accounttype", "" + accounttype);
        params.put("verifytype", "" + verifytype);

        JSONApiHelper.callJSONAPI(BaseApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate, url, params, stringResponseListener);
    }

    /**
     * The V2 request sends no access token. username is added only when non-empty, while account,
     * pincode and picid are always added.
     */
    public void getVerifyCodeV2(String username, String account, int accounttype, int verifytype, String pincode, String picid, JSONApiHelper.StringResponseListener stringResponseListener) {
        String url = Config.SERVER_ACCESS + "account/user/v2/get_verify_code";

        RequestParams params = new RequestParams();
        if(!TextUtils.isEmpty(username)) params.put("username", username);
        params.put("account", account);
        params.put("accounttype", "" + accounttype);
        params.put("verifytype", "" + verifytype);
        params.put("pincode", pincode);
        params.put("picid", picid);

        JSONApiHelper.callJSONAPI(BaseApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate, url, params, stringResponseListener);
    }

    /**
     * 验证验证码
     */

    public void validateVerifyCode(String username, String verifycode, int verifytype, String account, JSONApiHelper.StringResponseListener stringResponseListener) {
        // username and account are each optional, but verifycode and verifytype are always sent.
        String url = Config.SERVER_ACCESS + "account/user/validate_verify_code";

        RequestParams params = new RequestParams();
        if(!TextUtils.isEmpty(username)) params.put("username", username);
        if(!TextUtils.isEmpty(account)) params.put("account", account);
        params.put("verifycode", verifycode);
        params.put("verifytype", "" + verifytype);

        JSONApiHelper.callJSONAPI(BaseApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate, url, params, stringResponseListener);
    }


    /**
     * 注册
     */
    public void register(String username, String password, JSONApiHelper.StringResponseListener stringResponseListener) {
        // The password goes through OperationUtils.getMD5 before it is sent. iconid, birthday and
        // type are fixed values for every registration.
        String url = Config.SERVER_ACCESS + "account/user/register";

        RequestParams params = new RequestParams();
        params.put("accesstoken", Config.access_token);
        params.put("username", username);
        params.put("pwd", OperationUtils.getMD5(password));
        params.put("iconid", "1");
        params.put("birthday", "1970-1-1");
        params.put("type", "1");

        JSONApiHelper.callJSONAPI(BaseApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate, url, params, stringResponseListener);
    }

    /**
     * Fetches one news item by newsid.
     */
    public void getNewsInfo(String newsId, JSONApiHelper.StringResponseListener stringResponseListener) {
        String url = Config.SERVER_SLAVE + "news/get_info";

        RequestParams params = new RequestParams();
        params.put("accesstoken", Config.access_token);
        params.put("newsid", newsId);

        JSONApiHelper.callJSONAPI(BaseApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate, url, params, stringResponseListener);
    }

    /**
     *获取评论子评论列表
     */
    public void getChildrenComment(String programid, String commentid, JSONApiHelper.StringResponseListener stringResponseListener){
        // Always asks for page 1 of up to 100 child comments.
        String url = Config.SERVER_SLAVE + "score/get_children_comment";

        RequestParams params = new RequestParams();
        params.put("accesstoken", Config.access_token);
        params.put("programid", programid);
        params.put("commentid", commentid);
        params.put("pageidx", "1");
        params.put("pagenum", "100");

        JSONApiHelper.callJSONAPI(BaseApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate, url, params, stringResponseListener);
    }

    /**
     *发表评论
     */
    public void postWriteComment(Context context, String program_id, String comment, String comment_id, AsyncHttpResponseHandler handler) {

        // Posts a JSON body rather than form fields. commentid is included only when non-empty,
        // and commentsource is always "3".
        String posturl = Config.SERVER_SLAVE + "score/comment";
        // Android's JSONObject drops a key whose value is null, so a null program_id or comment is
        // simply missing from the body.
        JSONObject para = new JSONObject();
        // A new client is created on each call; nothing is shared between requests.
        AsyncHttpClient mClient = new AsyncHttpClient();

        HttpEntity entity = null;
        try {
            para.put("accesstoken", Config.access_token);
            para.put("id", program_id);
            para.put("comment",comment);
            para.put("commentsource","3");
            if(!TextUtils.isEmpty(comment_id)) para.put("commentid",comment_id);

            // Encodes the JSON text as UTF-8, so non-ASCII comment text is carried intact.
            entity = new StringEntity(para.toString(), "UTF-8");

        } catch (JSONException e1) {
            e1.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Runs even when the try block failed, in which case entity is still null. The JSON is
        // labelled "text/html", the content type this class uses for every JSON post.
        mClient.post(context, posturl, entity, "text/html", handler);
    }

    /**
     *获取子评论列表
     */
    public void getCommentChldrenList(Context context, String program_id, String comment_id, AsyncHttpResponseHandler handler) {


        // Same endpoint as getChildrenComment, but sent as a JSON body and without paging fields.
        String url = Config.SERVER_SLAVE+"score/get_children_comment";
        JSONObject para = new JSONObject();
        StringEntity entity = null;
        try {
            // String.valueOf turns a null argument into the text "null", so each of these keys is
            // always present.
            para.put("accesstoken", String.valueOf(Config.access_token));
            para.put("programid", String.valueOf(program_id));
            para.put("commentid", String.valueOf(comment_id));
            // No charset is passed here, unlike the other JSON posts, which give "UTF-8".
            entity = new StringEntity(para.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        AsyncHttpClient mClient = new AsyncHttpClient();
        mClient.post(context, url, entity, "text/html", handler);
    }

    /**
     * 获取用户信息
     */
    public void getUserInfo(String userid, JSONApiHelper.StringResponseListener stringResponseListener) {
        // The token is always sent, but userid is added only when non-empty.
        String url = Config.SERVER_ACCESS + "account/user/get_info";

        RequestParams params = new RequestParams();
        params.put("accesstoken", Config.access_token);
        if (!TextUtils.isEmpty(userid))
        params.put("userid", userid);

        JSONApiHelper.callJSONAPI(BaseApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate, url, params, stringResponseListener);
    }

    // 获取图片验证码
    public void getPictureCode(String size, JSONApiHelper.StringResponseListener stringResponseListener) {
        // Requests a picture code at the given size.
        String url = Config.SERVER_ACCESS + "account/user/get_picture_code";

        RequestParams params = new RequestParams();
        params.put("accesstoken", Config.access_token);
        params.put("size", size);

        JSONApiHelper.callJSONAPI(BaseApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate, url, params, stringResponseListener);
    }

    // 设置密码
    public void createPWD(String username, String newpwd, String code, JSONApiHelper.StringResponseListener stringResponseListener) {
        // newpwd is sent as given, without the getMD5 step that register applies, and no access
        // token is attached.
        String url = Config.SERVER_ACCESS + "account/user/create_pwd";

        RequestParams params = new RequestParams();
        params.put("username", username);
        params.put("newpwd", newpwd);
        params.put("code", code);

        JSONApiHelper.callJSONAPI(BaseApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate, url, params, stringResponseListener);
    }

    public void findUser(String name, String keywordtype, JSONApiHelper.StringResponseListener stringResponseListener) {
        String url = Config.SERVER_ACCESS + "account/user/find_user";

        RequestParams params = new RequestParams();
        // The token is attached only when it is non-empty and not the text "0"; otherwise it is
        // left out.
        if (!TextUtils.isEmpty(Config.access_token) && !Config.access_token.equals("0")) {
            params.put("accesstoken", Config.access_token);
        }
        params.put("keyword", name);
        // An empty or null keywordtype defaults to "1".
        if (TextUtils.isEmpty(keywordtype)) {
            params.put("keywordtype", "1");
        } else {
            params.put("keywordtype", keywordtype);
        }

        JSONApiHelper.callJSONAPI(BaseApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate, url, params, stringResponseListener);
    }

    /**
     * 用户分享
     */
    public void share(String targetid,String videoid,String type,String reason,Context context, AsyncHttpResponseHandler handler) {

        // Shares an item with a target. Unlike the other JSON posts, the Context argument comes
        // last here, just before the handler.
        String posturl = Config.SERVER_SLAVE + "share/share";
        JSONObject para = new JSONObject();
        AsyncHttpClient mClient = new AsyncHttpClient();

        HttpEntity entity = null;
        try {
            para.put("accesstoken", Config.access_token);
            para.put("targetid", targetid);
            para.put("id", videoid);
            para.put("type", type);
            // targettype is the JSON number 1, while type is whatever string the caller passes.
            para.put("targettype",1);
            para.put("reason",reason);

            entity = new StringEntity(para.toString(), "UTF-8");

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        mClient.post(context, posturl, entity, "text/html", handler);
    }

    public void mobileRelationLogin(String deviceid, String userid, String isforce, JSONApiHelper.StringResponseListener stringResponseListener) {
        // Identifies this phone by DeviceUtils.getDeviceId and Config.DEVICE_TYPE, while deviceid
        // and userid come from the caller; no access token is attached.
        String url = Config.SERVER_ACCESS + "account/mobile_relation_login";

        RequestParams params = new RequestParams();
        params.put("deviceno", DeviceUtils.getDeviceId(BaseApplication.sApp));
        params.put("deviceid", deviceid);
        params.put("devicetype", Config.DEVICE_TYPE);
        params.put("userid", userid);
        params.put("isforce", isforce);

        JSONApiHelper.callJSONAPI(BaseApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate, url, params, stringResponseListener);
    }

    /**
     *绑定盒子与手机
     */
    public void stbRelationLogin(String deviceno, String devicetype, String isforce, JSONApiHelper.StringResponseListener stringResponseListener) {
        // Here deviceno and devicetype come from the caller, and this phone's Config.deviceid goes
        // out as deviceid together with the access token.
        String url = Config.SERVER_ACCESS + "account/stb_relation_login";

        RequestParams params = new RequestParams();
        params.put("deviceno", deviceno);
        params.put("devicetype", devicetype);
        params.put("accesstoken", Config.access_token);
        params.put("deviceid", Config.deviceid + "");
        params.put("isforce", isforce);

        JSONApiHelper.callJSONAPI(BaseApplication.sApp, JSONApiHelper.CallbackType.NoCache, url, params, stringResponseListener);
    }


    /**
     * 获取第三方token
     */
    public void getThirdToken(String usagescen, String appname, Context context, AsyncHttpResponseHandler handler) {

        // Only usagescen and appname are sent; no access token is attached.
        String posturl = Config.SERVER_ACCESS + "account/get_third_token";
        JSONObject para = new JSONObject();
        AsyncHttpClient mClient = new AsyncHttpClient();

        HttpEntity entity = null;
        try {
            para.put("usagescen", usagescen);
            para.put("appname", appname);

            entity = new StringEntity(para.toString(), "UTF-8");

            System.out.println("para: " + para.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        mClient.post(context, posturl, entity, "text/html", handler);
    }


    /**
     * 新注册
     */
    public void registerV2(Context context,String username, String account, String pwd, String devicetype, String code, int accounttype, int type, AsyncHttpResponseHandler handler){
        String posturl = Config.SERVER_ACCESS + "account/user/v2/register";
        AsyncHttpClient mClient = new AsyncHttpClient();
        JSONObject para = new JSONObject();
        HttpEntity entity = null;
        try {
            // deviceno starts as the device id in text form; "" + turns a null id into "null".
            String deviceno = DeviceUtils.getDeviceId(context) + "";
            // Appends the character at index 7 of the getMD5 result of the id. If the id is "abc"
            // and its digest starts "0123456789", deviceno becomes "abc7". getMD5 must return at
            // least eight characters, or substring throws an exception that neither catch below
            // handles.
            deviceno += OperationUtils.getMD5(deviceno).substring(7, 8);
            // The password hash is computed once and reused in both the signature and pwd, so the
            // two always match.
            String md5 = OperationUtils.getMD5(pwd);
            // Milliseconds since the epoch, read once so the signature and the timestamp field
            // carry the same value.
            long timpstamp = Calendar.getInstance().getTimeInMillis();
            para.put("username",username);
            // The signature is getMD5 of username|pwdHash|deviceno|devicetype|timestamp, for
            // example "bob|<hash>|abc7|1|123456789". Changing any of those fields without
            // recomputing the signature leaves the two out of step.
            para.put("signature", OperationUtils.getMD5(username + "|" + md5 + "|" + deviceno + "|" + devicetype + "|" + timpstamp));
            para.put("pwd", md5);
            para.put("deviceno",deviceno);
            // devicetype + "" turns a null devicetype into the text "null", so the key is kept
            // rather than dropped.
            para.put("devicetype", devicetype + "");
            para.put("timestamp", timpstamp + "");
            para.put("code", code);
            // accounttype and account go out as strings, while type stays a JSON number.
            para.put("accounttype",accounttype + "");
            para.put("account",account + "");
            para.put("type", type);
            entity = new StringEntity(para.toString(), "UTF-8");

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        mClient.post(context, posturl, entity, "text/html", handler);
    }

    /**
     * 新登陆
     */
    public void loginV2(Context context, String devicetype, int accounttype, String account , String pwd, String code, AsyncHttpResponseHandler handler){
        String posturl = Config.SERVER_ACCESS + "account/user/v2/login";
        AsyncHttpClient mClient = new AsyncHttpClient();
        JSONObject para = new JSONObject();
        HttpEntity entity = null;
        try {
            String deviceno = DeviceUtils.getDeviceId(context) + "";
            // deviceno is built exactly as in registerV2, so both calls send the same value for
            // one device.
            deviceno += OperationUtils.getMD5(deviceno).substring(7, 8);

            long timpstamp = Calendar.getInstance().getTimeInMillis();
            para.put("deviceno", deviceno);
            para.put("devicetype", devicetype);
            // accounttype goes out as a JSON number here, whereas registerV2 sends it as text.
            para.put("accounttype",accounttype);
            para.put("account",account);
            // The password is hashed, but unlike in registerV2 it is not part of the signature.
            para.put("pwd", OperationUtils.getMD5(pwd));
            if(!TextUtils.isEmpty(code)) para.put("code", code);
            para.put("timestamp", timpstamp + "");
            // isforce is always "1" on this login.
            para.put("isforce", "1");
            // The signature is getMD5 of deviceno|devicetype|accounttype|account|timestamp, for
            // example "abc7|1|2|bob|123456789"; the int accounttype prints as decimal digits.
            para.put("signature", OperationUtils.getMD5(deviceno + "|" + devicetype + "|" + accounttype + "|" + account + "|" + timpstamp));
            entity = new StringEntity(para.toString(), "UTF-8");

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        mClient.post(context, posturl, entity, "text/html", handler);
    }

    public void getApplyMemberList(JSONApiHelper.StringResponseListener stringResponseListener) {
        // Asks for page 1 of up to 10000 applications in one call, using the current
        // Config.home_id as homeid.
        String url = Config.SERVER_ACCESS + "account/home/get_relevance_apply_list";

        RequestParams params = new RequestParams();
        params.put("homeid", Config.home_id + "");
        params.put("pageidx", "1");
        params.put("pagenum", "10000");

        params.put("accesstoken", Config.access_token);

        JSONApiHelper.callJSONAPI(BaseApplication.sApp, JSONApiHelper.CallbackType.NoCache, url, params, stringResponseListener);
    }

    /**
     *获取用户全局权限列表
     */
    public void getGlobalRight(String access_token, String user_id, JSONApiHelper.StringResponseListener stringResponseListener) {
        // Uses the token and user id passed in, not Config.access_token.
        String url = Config.SERVER_ACCESS + "account/user/get_global_right";

        RequestParams params = new RequestParams();
        params.put("accesstoken", access_token);
        params.put("userid", user_id);

        JSONApiHelper.callJSONAPI(BaseApplication.sApp, JSONApiHelper.CallbackType.NoCache, url, params, stringResponseListener);
    }

    //条件刷选配置获取列表
    public void getFilterGetList(Context context, int contenttype, Integer filtertype, AsyncHttpResponseHandler handler) {

        // contenttype is a JSON number, and filtertype is added only when it is non-null.
        String posturl = Config.SERVER_SLAVE + "config/filter/get_list";
        AsyncHttpClient mClient = new AsyncHttpClient();
        JSONObject para = new JSONObject();
        HttpEntity entity = null;
        try {
            para.put("accesstoken", Config.access_token);
            para.put("contenttype", contenttype);
            if (filtertype != null)
                para.put("filtertype", filtertype);

            entity = new StringEntity(para.toString(), "UTF-8");

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        mClient.post(context, posturl, entity, "text/html", handler);
    }
    //条件刷选配置添加
    public void filterAdd(Context context, int contenttype, int filtertype, String filtername, String filterrange, AsyncHttpResponseHandler handler) {

        // This is the one method whose URL is not built from a Config base URL, so changing the
        // server settings does not move this call.
        String posturl = "http://dtv.server.example/config/filter/add";
        AsyncHttpClient mClient = new AsyncHttpClient();
        JSONObject para = new JSONObject();
        HttpEntity entity = null;
        try {
            para.put("accesstoken", Config.access_token);
            para.put("contenttype", contenttype);
            para.put("filtertype", filtertype);
            para.put("filtername", filtername);//筛选类别关键字名称
            para.put("filterrange", filterrange);//筛选类别关键字范围

            entity = new StringEntity(para.toString(), "UTF-8");

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        mClient.post(context, posturl, entity, "text/html", handler);
    }

    //节目筛选
    public void getFilterProgram(String label, Integer contenttypekeywordsid, Integer subtypekeywordsid,Integer countrykeywordsid, Integer yearskeywordsid, Integer actorkeywordsid, Integer directorkeywordsid,
                                 int pageidx, int pagenum, Integer sortby,
                                 JSONApiHelper.StringResponseListener stringResponseListener) {
        // Each nullable keyword id is sent only when non-null: passing only countrykeywordsid 5
        // adds just that filter. label and paging are always sent.
        String url = Config.SERVER_SLAVE + "filter/filter_program";

        RequestParams params = new RequestParams();
        params.put("accesstoken", Config.access_token);

        params.put("label", label);
        if (contenttypekeywordsid != null) params.put("contenttypekeywordsid", "" + contenttypekeywordsid);
        if (subtypekeywordsid != null) params.put("subtypekeywordsid", "" + subtypekeywordsid);
        if (countrykeywordsid != null) params.put("countrykeywordsid", "" + countrykeywordsid);
        if (yearskeywordsid != null) params.put("yearskeywordsid", "" + yearskeywordsid);
        if (actorkeywordsid != null) params.put("actorkeywordsid", "" + actorkeywordsid);
        if (directorkeywordsid != null) params.put("directorkeywordsid", "" + directorkeywordsid);
        params.put("pageidx", "" + pageidx);
        params.put("pagenum", "" + pagenum);

        // sortby is added only when non-null and goes out as decimal text.
        if (sortby != null) params.put("sortby", "" + sortby);
        params.put("postersize", "246x138|" + Config.TOP_POSTER_SIZE + "|" + Config.VERTICAL_POSTER_SIZE + "|500x280|320x400");

        JSONApiHelper.callJSONAPI(BaseApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate, url, params, stringResponseListener);
    }

    //节目筛选搜索
    public void filterSearch(Context context, String keyword,String label, String contentType, int pageidx,
                             int pagenum, int sortby, String duration, String releasetime, AsyncHttpResponseHandler handler) {

        // The body mixes JSON numbers (pageidx, pagenum, sortby and matchingtype 2) with strings.
        // keyword, label, duration and releasetime are dropped from the JSON when null.
        String posturl = Config.SERVER_SLAVE + "filter/filter";
        AsyncHttpClient mClient = new AsyncHttpClient();
        JSONObject para = new JSONObject();
        HttpEntity entity = null;
        try {

            para.put("accesstoken", Config.access_token);
            para.put("pageidx", pageidx);
            para.put("pagenum",pagenum);
            para.put("sortby", sortby);
            para.put("postersize", "246x138|" + Config.TOP_POSTER_SIZE + "|" + Config.VERTICAL_POSTER_SIZE + "|500x280|320x400");
            para.put("keyword", keyword);
            para.put("label",label);
            para.put("duration",duration);
            para.put("releasetime",releasetime);
            para.put("matchingtype",2);
            entity = new StringEntity(para.toString(), "UTF-8");

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        mClient.post(context, posturl, entity, "text/html", handler);
    }
}
