/*
 * Holds a single process-wide Otto bus and a Handler on the main looper that posts the object of
 * each message to that bus. Exceptions thrown while posting are logged and not rethrown.
 */
package cn.melsadex.android.bus;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.melsadex.android.AppLog;

import com.squareup.otto.Bus;

public final class OttoBus
{
    // 消息总线
    private static final Bus bus = new Bus();
    
    // 主线程处理器
    private static final Handler mainHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public final void handleMessage(Message message)
        {
            try
            {
                // Only messages with what equal to 0 are posted; any other value is ignored.
                if (message.what == 0)
                    bus.post(message.obj);
            }
            catch (Exception e)
            {
                AppLog.log("OttoUtils post message exception " + e);
                e.printStackTrace();
            }
        }
    };
	
	/**
     * 取得静态Otto消息总线实例
     */
	public static Bus getBus() {
		return bus;
	}

}
