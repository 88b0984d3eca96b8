/*
 * Runs one-time app setup on the IntentService worker thread. start() sends an intent with a fixed
 * action, and onHandleIntent acts only when it sees that same action. It initializes the push
 * dispatcher, the download managers and the play-URL loader, then fills the public static fields
 * of the three share managers. The action string in start() and in onHandleIntent must stay
 * identical or no setup runs.
 */
package com.melsadex.join.mobile.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.download.PlayUrlLoader;
import com.melsadex.join.homed.download.VideoDownloadManager;
import com.melsadex.join.homed.mobile.yixing.push.MessageDispatcher;
import com.melsadex.join.homed.mobile.yixing.shareapi.QqShareHandler;
import com.melsadex.join.homed.mobile.yixing.shareapi.WeiboShareHandler;
import com.melsadex.join.homed.mobile.yixing.shareapi.WeChatShareHandler;
import com.melsadex.join.homed.offline.DownloadTaskManager;
import com.melsadex.join.homed.offline.LocalDownloadManager;
import com.melsadex.join.homed.share.QQShareManager;
import com.melsadex.join.homed.share.WeiboShareManager;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class InitializeService extends IntentService {

    /**
     * The name passed to IntentService names its worker thread.
     */
    public InitializeService() {
        super("InitializeService");
    }

    /**
     * startService queues the intent, so the setup in onHandleIntent runs off the caller's thread.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, InitializeService.class);
        intent.setAction("com.melsadex.mobile.service.action.init");
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or any other action is ignored, and then nothing is initialized.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.melsadex.mobile.service.action.init".equals(action)) {
                MessageDispatcher.getInstance(this);
                VideoDownloadManager.init(this);
                DownloadTaskManager.init(this);
                LocalDownloadManager.init(this);
                // Built with the application context, which outlives this short-lived service.
                PlayUrlLoader.instance = new PlayUrlLoader(getApplicationContext());

                // 微信分享初始化
                com.melsadex.join.homed.share.WXShareBase handler = new WeChatShareHandler();
                com.melsadex.join.homed.share.WXShareManager.instance = new com.melsadex.join.homed.share.WXShareManager();
                com.melsadex.join.homed.share.WXShareManager.context = this;
                // The app id is registered on the API object right after it is created, and the
                // handler receives that same registered object below.
                com.melsadex.join.homed.share.WXShareManager.wxApi = WXAPIFactory.createWXAPI(
                        this, AppConfig.wechatAppId);
                com.melsadex.join.homed.share.WXShareManager.wxApi.registerApp(AppConfig.wechatAppId);

                // The handler is stored in the static field first, and setContext and setWxApi are
                // then called through that field.
                com.melsadex.join.homed.share.WXShareManager.handler = handler;
                com.melsadex.join.homed.share.WXShareManager.handler.setContext(this);
                com.melsadex.join.homed.share.WXShareManager.handler.setWxApi(com.melsadex.join.homed.share.WXShareManager.wxApi);

                //QQ分享初始化
                com.melsadex.join.homed.share.QQShareBase qqHandler = new QqShareHandler();
                com.melsadex.join.homed.share.QQShareManager.appContext = this;
                com.melsadex.join.homed.share.QQShareManager.instance = new com.melsadex.join.homed.share.QQShareManager();
                // qqTencent must be assigned before setTencent reads it below.
                com.melsadex.join.homed.share.QQShareManager.qqTencent = com.tencent.tauth
                        .Tencent.createInstance(AppConfig.qqAppId, this);
                com.melsadex.join.homed.share.QQShareManager.handler = qqHandler;
                com.melsadex.join.homed.share.QQShareManager.handler.setContext(this);
                com.melsadex.join.homed.share.QQShareManager.handler.setTencent(QQShareManager.qqTencent);

                WeiboShareManager.initWeibo(this, new WeiboShareHandler());
            }
        }
    }

}
