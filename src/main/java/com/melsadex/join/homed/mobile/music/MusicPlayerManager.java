/*
 * Holds the shared playback state for the music player: operation type, status, track details,
 * playlist, position, seek offset and singer image. After each change it passes the shared
 * instance to the ObserverManage observable, and observers read whatever fields they need.
 * setPlayId starts a track change: it notifies with MUSIC_INIT, then requests the track's info
 * from the server. On a usable reply it fills the fields, notifies again and downloads the singer
 * icon on a pooled thread, which notifies a third time. playPre and playNext find currentPlayId in
 * musicList and call setPlayId with the neighbouring entry, wrapping at the ends.
 */
package com.melsadex.join.homed.mobile.music;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.application.BaseApplication;
import com.melsadex.join.homed.entity.MusicDetail;
import com.melsadex.join.homed.mobile.observable.ObserverManage;
import com.melsadex.join.homed.mobile.widget.MP3player.MusicPlayObject.MusicPlayItem;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MusicPlayerManager {
	
	private static final String TAG = "MusicPlayerManager";
	
	/**
	 * Shared instance returned by getInstance; every notification passes this object, so observers
	 * receive it rather than any other instance.
	 */
	public static MusicPlayerManager mSongMessage;
	/**
	 * Cached pool that runs the singer-icon downloads off the caller's thread, reusing idle
	 * threads.
	 */
	private static ExecutorService  mPool = Executors.newCachedThreadPool();
	
//operatetype  操作类型：切换歌曲
	public static final int OPERATION_CHANGE_SONG = 1000;
//operatetype  操作类型：拖动播放进度条操作
	public static final int OPERATION_SEEK = 1001;
	/**
	 * Set on a pool thread once the singer icon has been decoded into singerBitmap.
	 */
	public static final int OPERATION_SINGER_BITMAP_LOADED = 1002;
	/**
	 * Idle value, also restored by reset().
	 */
	public static final int OPERATION_NULL = 1003;
	public static final int OPERATION_PLAYER_SUCCEED = 1004; 
	/**
	 * Set when the info request succeeded and musicDetail now holds the new track.
	 */
	public static final int OPERATION_GETINFO_SUCCEED = 1005;
	
	
//status 播放器状态信息 ：初始化
	public static final int MUSIC_INIT = 0;
//status播放器状态信息 ：播放
	public static final int MUSIC_PLAY = 1;
//status播放器状态信息 ：暂停
	public static final int MUSIC_PAUSE = 2;
//status播放器状态信息 ：错误
	public static final int MUSIC_ERROR = 3;
	
	
//歌手信息Bitmap
   	private Bitmap singerBitmap;
   	
   	
//错误信息
	public static final String ERROR_MESSAGE_SONG_NULL = "请选择播放歌曲";
	public static final String ERROR_MESSAGE_SONG_CLOSE="播放歌曲已关闭";
	public static final String ERROR_MESSAGE_GETINFO = "获取播放歌曲信息失败";
	
	
	
//operateType  ：操作类型
	private int operateType = OPERATION_NULL;
//status字段 ： 播放器状态信息
	private int status = MUSIC_ERROR;
//是否熄灭屏幕信息
	private boolean SCREEN_OFF = false;
//歌单信息+ MediaUrl+ Lyric + Poster
	private MusicDetail musicDetail = null;
//error  ：错误信息
	private String errorMessage=ERROR_MESSAGE_SONG_CLOSE ;
//currentPosition 当前歌曲的播放position
	private int currentPosition = 0;
//ksc歌词Path
	private String kscFilePath = null;
//歌曲列表
	private List<MusicPlayItem> musicList = new ArrayList<MusicPlayItem>();
//当前播放的Musicid
	private String currentPlayId = null;
//seek位置
	private int offtime = 0;
	
	
	public MusicPlayerManager() {
}


	/**
	 * Creates the shared instance on the first call; later calls return the same object.
	 */
	public static MusicPlayerManager getInstance() {
		if (mSongMessage == null)
			mSongMessage = new MusicPlayerManager();
		return mSongMessage;
	}
	
	/**
	 * Restores every field to its starting value, including a fresh empty playlist, and does not
	 * notify observers.
	 */
	public void reset()//重置
	{
		/**播放初始化*/
	operateType = OPERATION_NULL;
	// Status starts as MUSIC_ERROR, so before any track is chosen observers see an error state
	// carrying errorMessage.
	status = MUSIC_ERROR;
	SCREEN_OFF = false;
	musicDetail = null;
	errorMessage=ERROR_MESSAGE_SONG_CLOSE ;
	currentPosition = 0;
	kscFilePath = null;
	musicList = new ArrayList<MusicPlayItem>();
	currentPlayId = null;
	offtime = 0;
	singerBitmap = null;
	}
	
	
/**
 * 调用播放器时，必须设置播放歌曲的musicid
 */
	public void setPlayId(final String id, final int offTime)
	{
		// Observers first see OPERATION_CHANGE_SONG with MUSIC_INIT while the other fields still
		// describe the previous track, because the reply arrives later.
		operateType = OPERATION_CHANGE_SONG;
		status = MUSIC_INIT;
		ObserverManage.getObserverManage().setMessage(mSongMessage);
		// Builds the info request from the server base, the access token, two poster sizes and the
		// music id.
		String url  = Config.SERVER_SLAVE + "media/music/get_info?accesstoken=" + Config.access_token +"&postersize=1280x720|138x138&musicid=" +id;
		JSONApiHelper.callJSONAPI(
				BaseApplication.sApp,
				JSONApiHelper.CallbackType.NoCache,
				url, null,
				new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String content) {
						Log.i(TAG,"content:"+content);
						Gson gson = new Gson();
						// Gson maps the reply onto MusicDetail; empty content yields null and
						// falls through to the error branch.
						MusicDetail detail = gson.fromJson(content, MusicDetail.class);
						// Rejects a null detail, and also a detail whose first attribute entry has
						// an empty url. A detail with no attribute entries is still accepted. For
						// example, one entry with url "" goes to the error branch.
						if (detail != null && !(detail != null && detail.getAttribute_info() != null
								&& detail.getAttribute_info().size() > 0
								&& TextUtils.isEmpty(detail.getAttribute_info().get(0).getUrl()))) {
							/**播放状态*/
							operateType = OPERATION_GETINFO_SUCCEED;
							status = MUSIC_PLAY;
							SCREEN_OFF = false;
							musicDetail = detail;
							musicDetail.setProgramid(id);
							errorMessage = ERROR_MESSAGE_SONG_CLOSE;
							currentPosition = 0;
							kscFilePath = null;
							currentPlayId = id;
							// The offTime given to setPlayId becomes offtime, the start offset for
							// the new track; playPre and playNext pass 0.
							offtime = offTime;

							ObserverManage.getObserverManage()
									.setMessage(mSongMessage);
							// Runs after the notify, so observers already hold the new musicDetail
							// before the icon arrives.
							getBitmap();
						} else {
							// Only status and errorMessage change here; operateType stays
							// OPERATION_CHANGE_SONG and the previous track's fields remain.
							status = MUSIC_ERROR;
							errorMessage = ERROR_MESSAGE_GETINFO;
							ObserverManage.getObserverManage()
									.setMessage(mSongMessage);
						}
					}
				});
		
	}
	

//获取bitmap 
	private void getBitmap()
	{
		// Starts a download only when a detail is loaded and its singer icon URL is non-empty.
		if (musicDetail!=null&&!TextUtils.isEmpty(musicDetail.getPoster_list().getSingerIcon())) {
			mPool.submit(new Runnable() {  
			    @Override  
			    public void run() {  
			    	 URLConnection connect;
			         InputStream is ;
					try {
						// Reads musicDetail when the task runs, so a track change that lands in
						// between makes it fetch the newer track's icon.
						connect = new URL(musicDetail.getPoster_list().getSingerIcon())
						         .openConnection();
						 // Limits only the connect phase, to 3000 ms.
						 connect.setConnectTimeout(3000);
				         is = connect.getInputStream();
				         // decodeStream gives null for data it cannot decode, and observers are
				         // still notified in that case.
				         singerBitmap = BitmapFactory.decodeStream(is);
				         Log.i(TAG, "getBitmap");
				        /**
				    	 * 通知观察者
				    	 */
				         operateType = OPERATION_SINGER_BITMAP_LOADED;
				         ObserverManage.getObserverManage().setMessage(mSongMessage);
					} catch (IOException e) {
						e.printStackTrace();
					}  
			    }  
			});  
		}
	}
	
	/**
	 * Frees the bitmap's pixel memory and drops the reference. It requires a loaded bitmap, and
	 * the old object must not be drawn afterwards.
	 */
	public void resetSingerBitmap()
	{
		singerBitmap.recycle();
		singerBitmap = null;
	}
/**
 * 播放或暂停切换
 */
	public void pauseOrPlay()
	{
		// Toggles only between MUSIC_PLAY and MUSIC_PAUSE; from MUSIC_INIT or MUSIC_ERROR the
		// status stays the same, but observers are still notified.
		operateType = OPERATION_CHANGE_SONG;
		if (status==MUSIC_PLAY) {
			status = MUSIC_PAUSE;
		}
		else if (status==MUSIC_PAUSE) {
			status = MUSIC_PLAY;
		}
		/**
    	 * 通知观察者
    	 */
		ObserverManage.getObserverManage().setMessage(mSongMessage);
	}
	
/**
 * 播放
 */
	public void play()
	{
		operateType = OPERATION_CHANGE_SONG;
		// Forces MUSIC_PLAY whatever the current status is.
		status = MUSIC_PLAY;
		/**
    	 * 通知观察者
    	 */
		ObserverManage.getObserverManage().setMessage(mSongMessage);
	}
	
/**
 * 上一首
 */
	public void playPre()
	{
		operateType = OPERATION_CHANGE_SONG;
		// Does nothing beyond setting operateType when the list is empty or no track has been
		// loaded.
		if (musicList!=null&&musicList.size()>0&&currentPlayId!=null) {
			int index = -1;
			for (int i = 0; i < musicList.size(); i++) {
				if (musicList.get(i).getMusic_id().equals(currentPlayId)) {
					index = i;
					break;
				}
			}
			// An id missing from the list falls back to index 0, so "previous" becomes the last
			// entry.
			if (index<0||index>=musicList.size()) {
				index = 0;
			}
			offtime = 0;
			// Adding the size keeps the modulo non-negative: index 0 in a list of 5 gives
			// (0-1+5)%5 = 4, the last track.
			index = (index -1 + musicList.size()) % musicList.size();
			setPlayId(musicList.get(index).getMusic_id(), 0);
			// Still logs the old id, since setPlayId only updates currentPlayId when the reply
			// arrives.
			Log.i(TAG, "pre play id:"+currentPlayId);
		}
	}
	
/**
 * 下一首
 */
	public void playNext()
	{
		operateType = OPERATION_CHANGE_SONG;
		if (musicList!=null&&musicList.size()>0&&currentPlayId!=null) {
			int index = -1;
			for (int i = 0; i < musicList.size(); i++) {
				if (musicList.get(i).getMusic_id().equals(currentPlayId)) {
					index = i;
					break;
				}
			}
			if (index<0||index>=musicList.size()) {
				index = 0;
			}
			offtime = 0;
			// Wraps to the start: index 4 in a list of 5 gives (4+1)%5 = 0.
			index = (index +1) % musicList.size();
			setPlayId(musicList.get(index).getMusic_id(), 0);
			Log.i(TAG, "next play id:"+currentPlayId);
		}
	}
	
//seek position 位置
	public void seek(int position)
	{
		operateType = OPERATION_SEEK;
		// Position is in milliseconds and duration in seconds. For a duration of 200, positions 1
		// to 199999 are accepted. Anything else is ignored without a notification, though
		// operateType is already OPERATION_SEEK.
		if (position>0&&position<musicDetail.getDuration()*1000) {
			currentPosition = position;
			ObserverManage.getObserverManage().setMessage(mSongMessage);
		}
	}
	
	
	

	
//external acess 外部访问函数
//////////////////////////////////////////////////////////////////////////////////////////////////////
	public int getOperateType() {
		return operateType;
	}

	public void setOperateType(int operateType) {
		this.operateType = operateType;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	

	public String getKscFilePath() {
		return kscFilePath;
	}

	public void setKscFilePath(String kscFilePath) {
		this.kscFilePath = kscFilePath;
	}

	public boolean isSCREEN_OFF()
	{
		return SCREEN_OFF;
	}
	
	public void setSCREEN_OFF(boolean state) {
		SCREEN_OFF = state;
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
	}
	

	public MusicDetail getMusicDetail() {
		return musicDetail;
	}

	public void setMusicDetail(MusicDetail musicDetail) {
		this.musicDetail = musicDetail;
	}


	public List<MusicPlayItem> getMusicList() {
		return musicList;
	}


	/**
	 * Stores the caller's list object itself; playPre and playNext read it directly.
	 */
	public void setMusicList(List<MusicPlayItem> musicList) {
		this.musicList = musicList;
	}


	public String getCurrentPlayId() {
		return currentPlayId;
	}


	public void setCurrentPlayId(String currentPlayId) {
		this.currentPlayId = currentPlayId;
	}
	
	
	public int getOfftime() {
		return offtime;
	}


	public void setOfftime(int offtime) {
		this.offtime = offtime;
	}

	
	public Bitmap getSingerBitmap() {
		return singerBitmap;
	}


	public void setSingerBitmap(Bitmap singerBitmap) {
		this.singerBitmap = singerBitmap;
	}
}
