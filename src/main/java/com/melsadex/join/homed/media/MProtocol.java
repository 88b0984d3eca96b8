/*
 * JNI bridge to the native player libraries, which load when the class is initialised. Each
 * instance gets a native peer at construction and receives native events through the static
 * native_callback, which passes them to its MProtocolCallback. At most one instance is recorded as
 * active: open sets the record and close clears it under a shared lock. close and release act on
 * the native side only when this instance is active or none is recorded.
 */
package com.melsadex.join.homed.media;

import android.util.Log;
import android.view.Surface;

import java.lang.ref.WeakReference;

class MProtocol {

	static final String TAG = MProtocol.class.getSimpleName();

	public static final int PROTOCOL_PREPARE = 0;
	public static final int PROTOCOL_PLAY = 1;
	public static final int PROTOCOL_PAUSE = 2;
	public static final int PROTOCOL_STOP = 3;
	public static final int PROTOCOL_CLOSE = 4;
	public static final int PROTOCOL_FASTFORWARD = 5;
	public static final int PROTOCOL_BACKFORWARD = 6;
	public static final int PROTCCOL_SEEK = 7;

	public static final int PROTOCOL_BEGIN = 8;
	public static final int PROTOCOL_END = 9;
	public static final int PROTOCOL_OPT_SUCCESS = 1;
	public static final int PROTOCOL_OPT_FAILURE = 2;

	/**
	 * Property ids for setProperty, getProperties and getPropertiesStr, passed unchanged to
	 * native_set and native_get.
	 */
	public static final int MPLAYER_SET_MEDIA_INFO = 9;
	public static final int MPLAYER_PLAY_SUCCESS = 0;
	public static final int MPLAYER_PROP_STATUS = 1;
	public static final int MPLAYER_PROP_SPEED = 3;
	public static final int MPLAYER_PROP_DURATION = 7;
	public static final int MPLAYER_PROP_ELAPSED = 8;
	public static final int MPLAYER_PROP_TSTV_STARTTIME = 9;
	public static final int MPLAYER_PROP_TSTV_ENDTIME = 10;
	public static final int MPLAYER_PROP_TSTV_PRESENTTIME = 5003;
	public static final int MPLAYER_PROP_BUFFER_TIME = 5006;

	public static final int MPLAYER_PROP_HLS_BITRATE_LIST = 10000;
	public static final int MPLAYER_PROP_HLS_BITRATE_SEL = 10001;
	public static final int MPLAYER_PROP_HLS_AUTO_BITRATE = 10002;

	private static final Object sActiveLock = new Object();
	private static WeakReference<MProtocol> activeInstance;

	static {
		// If either library cannot load, class initialization throws UnsatisfiedLinkError, and no
		// native method is usable.
		System.loadLibrary("ipanel_homed_player_jni");
		System.loadLibrary("ijkffmpeg");
	}

	private native void native_open(String URL, Surface surface);

	private static native void native_open(String URL, Surface surface, int EPG);

	int peer;

	protected interface MProtocolCallback {
		public void onNativeEvent(int ev, int opt, int opt2, String data);
	}

	MProtocolCallback mCallback;

	MProtocol(MProtocolCallback callback) {

		peer = 0;
		mCallback = callback;
		// The native side gets only a WeakReference to this object. A zero peer means setup
		// failed, so the constructor throws.
		peer = native_init(new WeakReference(this));
		if (peer == 0) {
			throw new RuntimeException("impl error");
		}

	}

	private static final void native_callback(Object mediaplayer_ref, int ev,
			int opt, int opt2, String data) {
		// Events are dropped when the reference is not a WeakReference, when the object has been
		// collected, or when no callback is set.
		if (mediaplayer_ref instanceof WeakReference == false)
			return;
		MProtocol mp = (MProtocol) ((WeakReference) mediaplayer_ref).get();
		if (mp == null)
			return;

		if (mp.mCallback != null) {
			Log.i(TAG, "Native_Callback msg is " + ev);
			mp.mCallback.onNativeEvent(ev, opt, opt2, data);
		}

	}

	private native void native_exit(int peer);

	private native int native_init(final WeakReference<MProtocol> mProtocol);

	private native boolean native_play(int speed);

	private native boolean native_pause();

	private native boolean native_stop(int timeout);

	private native boolean native_close();

	private native boolean native_fastForward(int speed);

	private native boolean native_backForward(int speed);

	private native boolean native_seek(String position);

	private native boolean native_openpvr(String span);
	
	private native void native_closepvr();

	private native String native_get(int what);

	private native boolean native_set(int what, int value);

	/**
	 * 播放器属性设置
	 * 
	 * @param cmd
	 *            播放器的控制指令
	 * @param flag
	 *            设置的值
	 */
	protected void setProperty(int cmd, int flag) {
		native_set(cmd, flag);
	}

	/**
	 * 用url对播放器进行初始化
	 * 
	 * @param uri
	 *            url地址
	 */
	protected void open(String uri, Surface surface, int rotate_angle) {
		synchronized (sActiveLock) {
			// Opening and recording the active instance happen under one lock, so a close on
			// another instance cannot slip in between them.
			native_open(uri, surface, rotate_angle);
			activeInstance = new WeakReference<MProtocol>(this);
		}
	}

	/**
	 * 发送timeshift模式下的播放时间段
	 * 
	 * @param span 播放开始和结束时间段
	 */
	protected boolean openpvr(String span) {
		Log.i(TAG,"openpvr = "+span);
		return native_openpvr(span);

	}
	/**
	 * 关闭本地播放线程。用于由本地播放切换到网络播放模式。
	 */
	protected void closepvr(){
		Log.i(TAG,"closepvr");
		native_closepvr();
		}

	protected boolean play() {
		return native_play(1);
	}

	protected boolean pause() {
		return native_pause();
	}

	protected boolean stop() {
		Log.i(TAG,"stop,peer="+peer);
		return native_stop(peer);
	}

	protected boolean stop(int timeout) {
		Log.i(TAG,"stop,peer="+timeout);
		return native_stop(timeout);
	}

	protected boolean close() {
		synchronized (sActiveLock) {
			boolean ret = false;
			// A close from an instance that is no longer active returns false and leaves the
			// native player alone, so it cannot close a stream another instance opened later.
			if (isActiveInstance()) {
				activeInstance = null;
				ret = native_close();
			}
			return ret;
		}
	}

	protected boolean fastForward(int speed) {
		return native_fastForward(speed);
	}

	protected boolean backForward(int speed) {
		return native_backForward(speed);
	}

	protected boolean seek(long position) {
		return native_seek(Long.toString(position));
	}

	protected boolean setSpeed(int speed) {
		return native_play(speed);
	}

	protected void release() {
		// After close has cleared the record, release always reaches native_exit.
		if (isActiveInstance()) {
			native_exit(peer);
		}
	}

	protected boolean isActiveInstance() {
		synchronized (sActiveLock) {
			return (activeInstance == null || activeInstance.get() == this);
		}
	}

	protected long getProperties(int cmd) {
		String ret = native_get(cmd);
		if (ret != null) {
			try {
				// Null or non-numeric values read as 0, so a zero property cannot be told apart
				// from a failed read.
				return Long.parseLong(ret);
			} catch (Exception e) {
			}
		}
		return 0;
	}

	protected String getPropertiesStr(int cmd) {
		String ret = native_get(cmd);
		if (ret != null) {
			return ret;
		}
		return null;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
}
