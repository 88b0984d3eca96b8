/*
 * Builds and sends the app's backend HTTP requests: favorites, history, program lists,
 * recommendations, ads, sharing, channels and events, media authorization, series, comments,
 * search and music. Each public method builds an endpoint URL from a MobileConfig base address and
 * a fixed path, fills a RequestParams with the access token and its own fields, and passes both to
 * JSONApiHelper.callJSONAPI along with the application context and a cache mode. No method returns
 * data; the server's reply goes to the caller's StringResponseListener. The two ad methods instead
 * configure a ServiceHelper for JSON and hand it a target class and a typed handler. The class
 * keeps no state beyond its single instance, so every request carries whatever token and device id
 * MobileConfig holds at the moment of the call.
 */
package com.melsadex.join.homed.mobile.yixing.utils;

import android.text.TextUtils;
import android.util.Log;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.cache.JSONApiHelper.CallbackType;
import cn.melsadex.android.net.cache.JSONApiHelper.StringResponseListener;
import cn.melsadex.android.net.http.RequestParams;

import com.melsadex.join.homed.mobile.yixing.MobileConfig;
import com.melsadex.join.homed.utils.DeviceUtils;
import com.melsadex.join.mobile.application.MobileApplication;
import com.melsadex.join.protocol.a7.ServiceHelper;

public class APIManager {

    /**
     * Lazily created single instance, handed out by getInstance; the class has no other fields, so
     * callers share nothing else through it.
     */
    private static APIManager apiManager;

    /**
     * Creates the instance on the first call and returns that same object on every later call,
     * with no locking around the null check.
     */
    public static APIManager getInstance() {
        if (apiManager == null) {
            apiManager = new APIManager();
        }
        return apiManager;
    }

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private APIManager() {
    }
    
    /**
     * 获取收藏列表
     * @param pageidx
     * @param pagenum
     * @param type
     * @param stringResponseListener
     */
    public void getFavoriteList(int pageidx, int pagenum, String type, 
            StringResponseListener stringResponseListener) {
        // Most endpoints hang off SERVER_SLAVE; the family-member call is the only one that uses
        // SERVER_ACCESS instead.
        String url = MobileConfig.SERVER_SLAVE + "favorite/get_list";
        RequestParams params = new RequestParams();
        // The access token is read from MobileConfig on every call, so a token replaced after
        // login is picked up by the next request without any reset here.
        params.put("accesstoken", MobileConfig.access_token);
        // Numeric arguments are turned into strings by concatenating them with an empty string, so
        // pageidx 2 is sent as "2". The values are not range-checked here, unlike in
        // searchByKeyword.
        params.put("pageidx", "" + pageidx);
        params.put("pagenum", "" + pagenum);
        params.put("type", type);
        
        // ForceUpdate is the cache mode passed for list queries, rankings and comments. NoCache is
        // passed for single-item lookups, authorization, ordering and other state-changing calls.
        // The context is the global MobileApplication.sApp, so these methods do not need an
        // Activity.
        JSONApiHelper.callJSONAPI(MobileApplication.sApp, CallbackType.ForceUpdate, url,
                params, stringResponseListener);
    }
    
    /**
     * 获取历史纪录列表，固定请求第1页、每页12条
     * @param pageidx
     * @param pagenum
     * @param stringResponseListener
     */
    public void getHistoryList(int pageidx, int pagenum, StringResponseListener stringResponseListener) {
        String url = MobileConfig.SERVER_SLAVE + "history/get_list";
        RequestParams params = new RequestParams();
        params.put("accesstoken", MobileConfig.access_token);
        // The page values are literals here, so the request sent is the same whatever pageidx and
        // pagenum the caller supplies.
        params.put("pageidx", "1");
        params.put("pagenum", "12");
        // postersize asks for a single poster size for each history entry; the share list and
        // series calls send the same value.
        params.put("postersize", "246x138");
        
        // Sent with ForceUpdate, like the favorite list.
        JSONApiHelper.callJSONAPI(MobileApplication.sApp, CallbackType.ForceUpdate, url,
                params, stringResponseListener);
    }
    
    /**
     * 获取节目类型列表
     * @param label
     * @param stringResponseListener
     */
    public void getProgramTypeList(String label, StringResponseListener stringResponseListener) {
        String url = MobileConfig.SERVER_SLAVE + "homed/programtype/get_list";
        RequestParams params = new RequestParams();
        params.put("label", label);
        params.put("accesstoken", MobileConfig.access_token);
        // Program type lists go with NoCache, while the program list under the same label goes
        // with ForceUpdate.
        JSONApiHelper.callJSONAPI(MobileApplication.sApp, CallbackType.NoCache, url,
                params, stringResponseListener);
    }
    
    /**
     * 根据label获取节目列表
     * sortby、asc 为空时不传
     * @param label
     * @param pageidx
     * @param pagenum
     * @param asc
     * @param sortby
     * @param stringResponseListener
     */
    public void getProgramList(String label, int pageidx, int pagenum, 
            String asc, String sortby, StringResponseListener stringResponseListener) {
        String url = MobileConfig.SERVER_SLAVE + "homed/program/get_list";
        RequestParams params = new RequestParams();
        params.put("accesstoken", MobileConfig.access_token);
        params.put("pageidx", "" + pageidx);
        params.put("pagenum", "" + pagenum);
        params.put("label", label);
        params.put("accesstoken", MobileConfig.access_token);
        params.put("sdsize", "246x138");
        params.put("hdsize", "246x138");
        params.put("vodsize", "640x338");
        params.put("chnlsize", "90x90|246x138");
        params.put("appsize", "246x138");
        params.put("livesize", "246x138");
        params.put("musicsize", "246x138");
        // sortby and asc are added only when non-empty. A null or "" value leaves the key out
        // entirely instead of sending an empty value.
        if (!TextUtils.isEmpty(sortby)) {
            params.put("sortby", sortby);
        }
        if (!TextUtils.isEmpty(asc)) {
            params.put("asc", asc);
        }
        
        // The size keys above send one size per media kind, except chnlsize, which joins two sizes
        // with "|".
        JSONApiHelper.callJSONAPI(MobileApplication.sApp, CallbackType.ForceUpdate, url, params,
                stringResponseListener);
    }

    /**获取内容推荐
     * @param contenttype
     * @param num
     * @param stringResponseListener
     */
    public void getContentRecommend(String contenttype, String num,
            StringResponseListener stringResponseListener) {
        String url = MobileConfig.SERVER_SLAVE + "recommend/get_content_recommend";
        RequestParams params = new RequestParams();
        // num is passed through as a String, exactly as given, with no parsing or default applied.
        params.put("contenttype", contenttype); 
        params.put("num", num);
        params.put("sdsize", "246x138|640x338|160x200");
        params.put("hdsize", "246x138|640x338|160x200");
        params.put("vodsize", "246x138|640x338|160x200");
        params.put("chnlsize", "90x90|246x138|640x338");
        params.put("appsize", "246x138|640x338|160x200");
        params.put("livesize", "246x138|160x200");
        params.put("musicsize", "246x138|640x338|160x200");
        params.put("accesstoken", MobileConfig.access_token);
        // This call and getTopRecommend request several pipe-separated sizes per media kind, so
        // one response can serve more than one layout. Their chnlsize values differ: the
        // top-recommend request adds one more size.
        JSONApiHelper.callJSONAPI(MobileApplication.sApp, CallbackType.ForceUpdate, url, params,
                stringResponseListener);
    }
    
    /**根据标签获取推荐内容
     * @param label
     * @param num
     * @param stringResponseListener
     */
    public void getTopRecommend(String label, String num, StringResponseListener stringResponseListener) {
        String url = MobileConfig.SERVER_SLAVE + "recommend/get_top_recommend";
        RequestParams params = new RequestParams();
        params.put("label", label); 
        params.put("num", num);
        params.put("sdsize", "246x138|640x338|160x200");
        params.put("hdsize", "246x138|640x338|160x200");
        params.put("vodsize", "246x138|640x338|160x200");
        params.put("chnlsize", "90x90|246x138|640x338|160x200");
        params.put("appsize", "246x138|640x338|160x200");
        params.put("livesize", "246x138|160x200");
        params.put("musicsize", "246x138|640x338|160x200");
        params.put("accesstoken", MobileConfig.access_token);
        JSONApiHelper.callJSONAPI(MobileApplication.sApp, CallbackType.ForceUpdate, url, params,
                stringResponseListener);
    }
    
    /**
     * 获取家庭成员列表
     * @param pageidx
     * @param pagenum
     * @param stringResponseListener
     */
    public void getFamilyData(int pageidx, int pagenum, StringResponseListener stringResponseListener) {
        // The family list uses SERVER_ACCESS, not SERVER_SLAVE, and identifies the device as well
        // as the token.
        String url = MobileConfig.SERVER_ACCESS + "account/user/get_list";
        RequestParams params = new RequestParams();
        // The device number is looked up through DeviceUtils on each call, using the application
        // context.
        params.put("deviceno", DeviceUtils.getDeviceId(MobileApplication.sApp)); 
        // devicetype is the fixed string "3" on every family-list request.
        params.put("devicetype", "3");
        params.put("pageidx", pageidx + "");
        params.put("pagenum", pagenum + "");
        params.put("accesstoken", MobileConfig.access_token);
        // NoCache is used, so the member list is requested without the cache mode used for content
        // lists.
        JSONApiHelper.callJSONAPI(MobileApplication.sApp, CallbackType.NoCache, url, params,
                stringResponseListener);
    }
    
    /**根据 广告位ID 获取广告列表
     * @param adslotid 广告位ID
     * @param label 广告标签，为空时不传
     * @param type
     * @param handler
     */
    public void getAdListByAdslotid(String adslotid, String label, 
             Class type, ServiceHelper.ResponseHandlerT handler) {
        // Ad requests bypass JSONApiHelper: the response is handled through ServiceHelper, which
        // is given the class the reply is expected to map to.
        ServiceHelper helper = ServiceHelper.getHelper();
        // The root URL ends in "?" and contains the full endpoint, so the RequestParams passed to
        // callServiceAsync supply the query fields. The root URL and the JSON serializer are both
        // set on the helper before the call is made.
        helper.setRootUrl(MobileConfig.SERVER_SLAVE + "ad/get_list?");
        helper.setSerializerType(ServiceHelper.SerializerType.JSON);
        RequestParams requestParams = new RequestParams();
        requestParams.put("accesstoken", MobileConfig.access_token);
        requestParams.put("adslotid", adslotid);
        // label is optional and is left out when null or empty. adslotid is always sent, even when
        // it is null.
        if (!TextUtils.isEmpty(label)) {
            requestParams.put("label", label); 
        }
        // project is the fixed string "2" on both ad requests.
        requestParams.put("project", "2");
        // type and handler are passed through unchanged; the typed result arrives through the
        // handler, and this method returns nothing.
        helper.callServiceAsync(MobileApplication.sApp, requestParams, type, handler);
    }
    
    /**根据节目ID获取广告列表
     * 
     * @param programid 节目ID
     * @param label 广告标签，为空时不传
     * @param type
     * @param handler
     */
    public void getAdListByProgramid(String programid, String label, 
            Class type, ServiceHelper.ResponseHandlerT handler) {
        // Same setup as getAdListByAdslotid. The only difference is that the ad lookup key is
        // programid instead of adslotid.
        ServiceHelper helper = ServiceHelper.getHelper();
        helper.setRootUrl(MobileConfig.SERVER_SLAVE + "ad/get_list?");
        helper.setSerializerType(ServiceHelper.SerializerType.JSON);
        RequestParams requestParams = new RequestParams();
        requestParams.put("accesstoken", MobileConfig.access_token);
        // programid takes the place of adslotid; both ad methods send the same label and project
        // rules.
        requestParams.put("programid", programid);
        if (!TextUtils.isEmpty(label)) {
            requestParams.put("label", label); 
        }
        requestParams.put("project", "2");
        helper.callServiceAsync(MobileApplication.sApp, requestParams, type, handler);
    }
    
    /**
     * 获取分享列表
     * @param pageidx
     * @param pagenum
     * @param sharedby
     * @param stringResponseListener
     */
    public void getShareList(int pageidx, int pagenum, String sharedby,
            StringResponseListener stringResponseListener) {
        String url = MobileConfig.SERVER_SLAVE + "share/get_list";
        RequestParams params = new RequestParams();
        // sharedby is sent as given, with no empty check, unlike the optional fields in other
        // methods.
        params.put("accesstoken", MobileConfig.access_token); 
        params.put("pageidx", pageidx + "");
        params.put("pagenum", pagenum + "");
        params.put("sharedby", sharedby);
        // Requests the same single poster size used for history entries.
        params.put("postersize", "246x138");
        JSONApiHelper.callJSONAPI(MobileApplication.sApp, CallbackType.ForceUpdate, url, params,
                stringResponseListener);
    }
    
    /**
     * 删除分享
     * @param id
     * @param shareid 分享ID
     * @param stringResponseListener
     */
    public void shareDeleteById(String id, String shareid, 
            StringResponseListener stringResponseListener) {
        String url = MobileConfig.SERVER_SLAVE + "share/delete";
        RequestParams params = new RequestParams();
        params.put("accesstoken", MobileConfig.access_token); 
        // Both id and shareid are sent unconditionally; a null argument goes into RequestParams as
        // is.
        params.put("id", id);
        params.put("shareid", shareid);
        JSONApiHelper.callJSONAPI(MobileApplication.sApp, CallbackType.NoCache, url, params,
                stringResponseListener);
    }
    
    /**
     * 获取频道信息
     * @param channelid 频道ID
     * @param stringResponseListener
     */
    public void getChannelInfo(String channelid, StringResponseListener stringResponseListener) {
        String url = MobileConfig.SERVER_SLAVE + "media/channel/get_info";
        RequestParams params = new RequestParams();
        params.put("accesstoken", MobileConfig.access_token); 
        // The caller's channelid is sent under the server key chnlid; getEventList and
        // setEventOrder use the same key.
        params.put("chnlid", channelid);
        // verifycode carries MobileConfig.deviceid turned into a string. It is sent with channel,
        // event, video and authorization requests.
        params.put("verifycode", MobileConfig.deviceid + "");
        JSONApiHelper.callJSONAPI(MobileApplication.sApp, CallbackType.NoCache, url, params,
                stringResponseListener);
    }

    /**
     * 获取节目单列表
     * @param channelid 频道ID
     * @param pageidx
     * @param pagenum
     * @param starttime 获取的起始时间，为空时不传
     * @param endtime 获取的结束时间，为空时不传
     * @param pfflag 为空时不传
     * @param stringResponseListener
     */
    public void getEventList(String channelid, int pageidx, int pagenum
            , String starttime, String endtime, String pfflag, StringResponseListener stringResponseListener) {
        String url = MobileConfig.SERVER_SLAVE + "media/event/get_list";
        RequestParams params = new RequestParams();
        params.put("accesstoken", MobileConfig.access_token); 
        params.put("pageidx", pageidx + "");
        params.put("pagenum", pagenum + "");
        params.put("chnlid", channelid);
        // pfflag, starttime and endtime are each added only when non-empty. A caller that passes
        // none of them gets a request with just the channel, the paging and repeat.
        if (!TextUtils.isEmpty(pfflag)) {
            params.put("pfflag", pfflag);
        }
        // repeat is always "1"; callers cannot change it.
        params.put("repeat", "1");
        // The extra + "" on a String that is already checked to be non-empty leaves it unchanged.
        if (!TextUtils.isEmpty(starttime)) {
            params.put("starttime", starttime + "");
        }
        if (!TextUtils.isEmpty(endtime)) {
            params.put("endtime", endtime + "");
        }
        // The event list uses ForceUpdate, but single event details in getEventInfo use NoCache.
        JSONApiHelper.callJSONAPI(MobileApplication.sApp, CallbackType.ForceUpdate, url, params,
                stringResponseListener);
    }
    
    /**
     * 获取事件详情
     * @param eventid
     * @param stringResponseListener
     */
    public void getEventInfo(String eventid, StringResponseListener stringResponseListener) {
        String url = MobileConfig.SERVER_SLAVE + "media/event/get_info";
        RequestParams params = new RequestParams();
        params.put("accesstoken", MobileConfig.access_token); 
        params.put("eventid", eventid);
        // As in getChannelInfo, the device id goes along as verifycode.
        params.put("verifycode", MobileConfig.deviceid + "");
        JSONApiHelper.callJSONAPI(MobileApplication.sApp, CallbackType.NoCache, url, params,
                stringResponseListener);
    }
    
    /**
     * 获取视频详情
     * @param videoid
     * @param stringResponseListener
     */
    public void getVideoInfo(String videoid, StringResponseListener stringResponseListener) {
        String url = MobileConfig.SERVER_SLAVE + "media/video/get_info";
        RequestParams params = new RequestParams();
        params.put("accesstoken", MobileConfig.access_token); 
        params.put("videoid", videoid);
        params.put("verifycode", MobileConfig.deviceid + "");
        JSONApiHelper.callJSONAPI(MobileApplication.sApp, CallbackType.NoCache, url, params,
                stringResponseListener);
    }
    
    /**
     * 获取同类推荐列表
     * @param id
     * @param num
     * @param option
     * @param stringResponseListener
     */
    public void getRecommendById(String id, int num, String option,
            StringResponseListener stringResponseListener) {
        String url = MobileConfig.SERVER_SLAVE + "recommend/get_recommend_by_id";
        RequestParams params = new RequestParams();
        params.put("accesstoken", MobileConfig.access_token); 
        params.put("id", id);
        // num is an int here, unlike the String num taken by the two recommendation calls above.
        params.put("num", num + "");
        params.put("sdsize", "246x138");
        params.put("hdsize", "246x138");
        params.put("vodsize", "246x138");
        params.put("chnlsize", "90x90|246x138");
        params.put("appsize", "246x138");
        params.put("livesize", "246x138");
        params.put("musicsize", "246x138");
        // option is added only when non-empty. The size keys above match those sent by
        // searchByKeyword.
        if (!TextUtils.isEmpty(option)) {
            params.put("option", option);
        }
        JSONApiHelper.callJSONAPI(MobileApplication.sApp, CallbackType.ForceUpdate, url, params,
                stringResponseListener);
    }
    
    /**
     * 获取服务器当前时间
     * @param stringResponseListener
     */
    public void getCurrentUtc(StringResponseListener stringResponseListener) {
        // Only the token is sent. NoCache is passed because an answer for the current time is
        // useless if reused later.
        String url = MobileConfig.SERVER_SLAVE + "system/get_current_utc";
        RequestParams params = new RequestParams();
        params.put("accesstoken", MobileConfig.access_token); 
        JSONApiHelper.callJSONAPI(MobileApplication.sApp, CallbackType.NoCache, url, params,
                stringResponseListener);
    }
    
    /**
     * 获取资源产品价格信息
     * @param programid
     * @param programtype
     * @param stringResponseListener
     */
    public void getPriceInfo(String programid, String programtype, StringResponseListener stringResponseListener) {
        // programid and programtype are both sent as given, with no empty checks.
        String url = MobileConfig.SERVER_SLAVE + "feemanager/ordermanager/get_price_info";
        RequestParams params = new RequestParams();
        params.put("accesstoken", MobileConfig.access_token); 
        params.put("programid", programid);
        params.put("programtype", programtype);
        JSONApiHelper.callJSONAPI(MobileApplication.sApp, CallbackType.NoCache, url, params,
                stringResponseListener);
    }
    
    /**
     * 获取媒资鉴权 信息
     * @param programid
     * @param playtype
     * @param protocol
     * @param stringResponseListener
     */
    public void getMediaAuthInfo(String programid, String playtype, String protocol, 
            StringResponseListener stringResponseListener) {
        String url = MobileConfig.SERVER_SLAVE + "media/get_authority_info";
        RequestParams params = new RequestParams();
        params.put("accesstoken", MobileConfig.access_token); 
        params.put("programid", programid);
        params.put("playtype", playtype);
        // protocol is optional in both authorization calls. getMediaAuthVerify sends the same
        // fields as this method plus authtoken.
        if (!TextUtils.isEmpty(protocol)) {
            params.put("protocol", protocol);
        }
        params.put("verifycode", MobileConfig.deviceid + "");
        JSONApiHelper.callJSONAPI(MobileApplication.sApp, CallbackType.NoCache, url, params,
                stringResponseListener);
    }
    
    /**
     * 获取媒资鉴权 确认
     * @param programid
     * @param playtype
     * @param protocol
     * @param authtoken
     * @param stringResponseListener
     */
    public void getMediaAuthVerify(String programid, String playtype, String protocol, String authtoken, 
            StringResponseListener stringResponseListener) {
        String url = MobileConfig.SERVER_SLAVE + "media/authority_verify";
        RequestParams params = new RequestParams();
        params.put("accesstoken", MobileConfig.access_token); 
        params.put("programid", programid);
        params.put("playtype", playtype);
        if (!TextUtils.isEmpty(protocol)) {
            params.put("protocol", protocol);
        }
        params.put("verifycode", MobileConfig.deviceid + "");
        // authtoken is sent unconditionally; it is a separate parameter from the accesstoken sent
        // on every request.
        params.put("authtoken", authtoken);
        JSONApiHelper.callJSONAPI(MobileApplication.sApp, CallbackType.NoCache, url, params,
                stringResponseListener);
    }
    
    /**
     * 设置收藏
     * @param isfavorite 是否已经收藏 true：已经收藏 false：没有收藏
     * @param id
     * @param stringResponseListener
     */
    public void setFavorite(boolean isfavorite, String id, 
            StringResponseListener stringResponseListener) {
        // The flag gives the current state, and the path is picked to flip it. isfavorite true
        // builds ".../favorite/cancel"; false builds ".../favorite/set". Both send the same token
        // and id.
        String url = MobileConfig.SERVER_SLAVE + "favorite/" + (isfavorite ? "cancel" : "set");
        RequestParams params = new RequestParams();
        params.put("accesstoken", MobileConfig.access_token); 
        params.put("id", id);
        JSONApiHelper.callJSONAPI(MobileApplication.sApp, CallbackType.NoCache, url, params,
                stringResponseListener);
    }
    
    /**
     * 获取预约列表
     * @param pageidx
     * @param pagenum
     * @param starttime
     * @param stringResponseListener
     */
    public void getEventOrderList(int pageidx, int pagenum, String starttime, 
            StringResponseListener stringResponseListener) {
        // Paging values are sent as given, and starttime is added only when non-empty.
        String url = MobileConfig.SERVER_SLAVE + "media/event/get_order_list";
        RequestParams params = new RequestParams();
        params.put("accesstoken", MobileConfig.access_token); 
        params.put("pageidx", pageidx + "");
        params.put("pagenum", pagenum + "");
        if (!TextUtils.isEmpty(starttime)) {
            params.put("starttime", starttime);
        }
        JSONApiHelper.callJSONAPI(MobileApplication.sApp, CallbackType.NoCache, url, params,
                stringResponseListener);
    }
    
    /**
     * 设置预约
     * @param isordered 是否已经预约 true：取消预约 false：设置预约
     * @param channelid
     * @param eventid
     * @param ordertime
     * @param stringResponseListener
     */
    public void setEventOrder(boolean isordered, String channelid, String eventid, String ordertime, 
            StringResponseListener stringResponseListener) {
        // Same flip as setFavorite: isordered true builds ".../media/event/cancel_order", and
        // false builds ".../media/event/set_order". Both send chnlid, eventid and ordertime.
        String url = MobileConfig.SERVER_SLAVE + "media/event/" + (isordered ? "cancel_order" : "set_order");
        RequestParams params = new RequestParams();
        params.put("accesstoken", MobileConfig.access_token); 
        params.put("chnlid", channelid);
        params.put("eventid", eventid);
        // ordertime is sent for both set and cancel, without an empty check.
        params.put("ordertime", ordertime);
        JSONApiHelper.callJSONAPI(MobileApplication.sApp, CallbackType.NoCache, url, params,
                stringResponseListener);
    }
    
    /**
     * 获取Series信息
     * @param series_id
     * @param pageidx
     * @param pagenum
     * @param stringResponseListener
     */
    public void getSeriesInfo(String series_id, int pageidx, int pagenum, 
            StringResponseListener stringResponseListener) {
        String url = MobileConfig.SERVER_SLAVE + "media/series/get_info";
        RequestParams params = new RequestParams();
        params.put("accesstoken", MobileConfig.access_token);
        params.put("seriesid", series_id); 
        params.put("pageidx", pageidx + "");
        params.put("pagenum", pagenum + "");
        params.put("postersize", "246x138");
        // The device id goes here under the key deviceid, not verifycode.
        params.put("deviceid", MobileConfig.deviceid + "");
        // Logs only the endpoint URL under the tag "APIManager"; the parameters, token included,
        // are not written to the log.
        Log.d("APIManager", "getSeriesInfo url:" + url);
        JSONApiHelper.callJSONAPI(MobileApplication.sApp, CallbackType.ForceUpdate, url, params,
                stringResponseListener);
    }
    
    /**
     * 设置进入程序
     * @param programid The programid
     * @param stringResponseListener 
     */
    public void setProgramEnter(String programid, 
            StringResponseListener stringResponseListener) {
        // setProgramEnter and setProgramExit send identical parameters and differ only in the
        // final path segment, enter or exit.
        String url = MobileConfig.SERVER_SLAVE + "homed/program/enter";
        RequestParams params = new RequestParams();
        params.put("accesstoken", MobileConfig.access_token); 
        params.put("programid", programid);
        JSONApiHelper.callJSONAPI(MobileApplication.sApp, CallbackType.NoCache, url, params,
                stringResponseListener);
    }
    
    /**
     * 设置退出程序
     * @param programid The programid
     * @param stringResponseListener 
     */
    public void setProgramExit(String programid, 
            StringResponseListener stringResponseListener) {
        String url = MobileConfig.SERVER_SLAVE + "homed/program/exit";
        RequestParams params = new RequestParams();
        params.put("accesstoken", MobileConfig.access_token);
        params.put("programid", programid);
        JSONApiHelper.callJSONAPI(MobileApplication.sApp, CallbackType.NoCache, url, params,
                stringResponseListener);
    }
    
    /**
     * 获取历史评论
     * @param id
     * @param pageidx
     * @param pagenum
     * @param deleteflag
     * @param asc
     * @param stringResponseListener
     */
    public void getHistoryComment(String id, int pageidx, int pagenum, int deleteflag, int asc, 
            StringResponseListener stringResponseListener) {
        String url = MobileConfig.SERVER_SLAVE + "score/get_history_comment";
        RequestParams params = new RequestParams();
        params.put("accesstoken", MobileConfig.access_token);
        params.put("id", id); 
        // deleteflag and asc are ints turned into strings and always sent, unlike getProgramList,
        // where asc is an optional string.
        params.put("deleteflag", deleteflag + "");
        params.put("pageidx", pageidx + "");
        params.put("pagenum", pagenum + "");
        // asc is concatenated like the paging values, so 0 is sent as "0".
        params.put("asc", asc + "");
        JSONApiHelper.callJSONAPI(MobileApplication.sApp, CallbackType.ForceUpdate, url, params,
                stringResponseListener);
    }
    
    /**
     * 点赞
     * @param id
     * @param praise
     * @param stringResponseListener
     */
    public void scorePraise(String id, int praise, 
            StringResponseListener stringResponseListener) {
        String url = MobileConfig.SERVER_SLAVE + "score/praise";
        RequestParams params = new RequestParams();
        params.put("accesstoken", MobileConfig.access_token);
        params.put("id", id);
        // praise is sent as the int's decimal string, and the request uses ForceUpdate, as
        // scoreCancelPraise does.
        params.put("praise", praise + "");
        JSONApiHelper.callJSONAPI(MobileApplication.sApp, CallbackType.ForceUpdate, url, params,
                stringResponseListener);
    }
    
    /**
     * 取消点赞
     * @param id
     * @param flag
     * @param stringResponseListener
     */
    public void scoreCancelPraise(String id, int flag, 
            StringResponseListener stringResponseListener) {
        String url = MobileConfig.SERVER_SLAVE + "score/cancel_praise";
        RequestParams params = new RequestParams();
        params.put("accesstoken", MobileConfig.access_token);    
        params.put("id", id);
        // flag is sent as a string in the same way; its meaning is decided by the server.
        params.put("flag", flag + "");
        JSONApiHelper.callJSONAPI(MobileApplication.sApp, CallbackType.ForceUpdate, url, params,
                stringResponseListener);
    }
    
    /**
     * 根据关键字搜索
     * @param keyword 要搜索的关键字,非中日韩文字时转为小写
     * @param label 为空时传0
     * @param pageidx 分页时返回的页面号,默认为1
     * @param pagenum 分页时每页包含搜索项的个数,默认为12
     * @param stringResponseListener
     */
    public void searchByKeyword(String keyword, String label, int pageidx, int pagenum,
            StringResponseListener stringResponseListener) {
        String url = MobileConfig.SERVER_SLAVE + "search/search_by_keyword";
        // The CJK result is computed once and drives two fields: whether the keyword is lowercased
        // and which matchingtype is sent.
        boolean isCJK = Utils.isCJK(keyword);
        RequestParams params = new RequestParams();
        params.put("accesstoken", MobileConfig.access_token);
        // A null or empty label becomes "0"; any other value is sent as is.
        params.put("label", TextUtils.isEmpty(label) ? "0" : "" + label);
        // Only non-CJK keywords are lowercased, so "ABC" is sent as "abc", while a CJK keyword is
        // sent untouched.
        params.put("keyword", isCJK ? keyword : keyword.toLowerCase());
        // Page numbers of zero or less are replaced: pageidx 0 or -5 becomes "1", and 3 stays "3".
        params.put("pageidx", pageidx <= 0 ? "1" : "" + pageidx);
        // Likewise, pagenum 0 or below becomes "12", and 20 stays "20".
        params.put("pagenum", pagenum <= 0 ? "12" : "" + pagenum);
        // matchingtype is "2" for CJK keywords and "1" otherwise, always in step with the
        // lowercasing above.
        params.put("matchingtype", isCJK ? "2" : "1");
        params.put("sdsize", "246x138");
        params.put("hdsize", "246x138");
        params.put("vodsize", "246x138");
        params.put("chnlsize", "90x90|246x138");
        params.put("appsize", "246x138");
        params.put("livesize", "246x138");
        params.put("musicsize", "246x138");
        JSONApiHelper.callJSONAPI(MobileApplication.sApp, CallbackType.ForceUpdate, url, params,
                stringResponseListener);
    }
    
    /**
     * Requests one page of music tracks for an album. albumid and the paging values are sent as
     * given, with ForceUpdate.
     */
    public void getMusicList(String albumid, int pageidx, int pagenum, StringResponseListener stringResponseListener) {
        String url = MobileConfig.SERVER_SLAVE + "media/music/get_list";
        RequestParams params = new RequestParams();
        params.put("accesstoken", MobileConfig.access_token);
        params.put("albumid", albumid);
        // pageidx and pagenum are sent without the defaults that searchByKeyword applies, so 0 is
        // sent as "0".
        params.put("pageidx", "" + pageidx);
        params.put("pagenum", "" + pagenum);
        JSONApiHelper.callJSONAPI(MobileApplication.sApp, CallbackType.ForceUpdate, url, params,
                stringResponseListener);
    }
    
    /**
     * Requests the details of one music track by musicid. Unlike the other single-item lookups, it
     * uses ForceUpdate and sends no verifycode.
     */
    public void getMusicInfo(String musicid, StringResponseListener stringResponseListener) {
        String url = MobileConfig.SERVER_SLAVE + "media/music/get_info";
        RequestParams params = new RequestParams();
        params.put("accesstoken", MobileConfig.access_token);
        params.put("musicid", musicid);
        JSONApiHelper.callJSONAPI(MobileApplication.sApp, CallbackType.ForceUpdate, url, params,
                stringResponseListener);
    }
}
