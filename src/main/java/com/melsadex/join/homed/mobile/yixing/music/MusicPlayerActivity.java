/*
 * Full-screen music player that displays the current track from MusicPlayerManager and sends user
 * actions back to it. onCreate wires the controls and the lyric handler, registers with
 * EventNotifier and passes any playlist from the intent to the manager. onResume then either
 * starts the requested track through MusicPlayerManager.play and MusicService.start, or redraws
 * the track already playing. Manager notifications arrive in update: track info leads to
 * showMusic, and play-status changes adjust the controls. showMusic fills the labels, binds
 * MusicService, schedules ProgressUpdater to move the seek bar and lyric highlight from the
 * service position, and loads the lyrics from the cache or over the network.
 */
package com.melsadex.join.homed.mobile.yixing.music;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.imgcache.ImageLoader2;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.util.TimeUtil;
import com.melsadex.join.homed.entity.MusicDetail;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.BaseActivity;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.event.EventNotifier;
import com.melsadex.join.homed.mobile.yixing.widget.CircleView;
import com.melsadex.join.homed.mobile.yixing.widget.HProgressBar;
import com.melsadex.join.homed.mobile.yixing.widget.MP3player.LrcLine;
import com.melsadex.join.homed.mobile.yixing.widget.MP3player.LrcParser;
import com.melsadex.join.homed.mobile.yixing.widget.MP3player.LrcView;
import com.melsadex.join.homed.mobile.yixing.widget.MP3player.MusicListPopup;
import com.melsadex.join.homed.mobile.yixing.widget.MP3player.MusicPlayObject;
import com.melsadex.join.homed.mobile.yixing.widget.MP3player.PlayerCallbacks;
import com.melsadex.join.mobile.application.MobileApplication;
import com.melsadex.join.mobile.service.MusicService;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicPlayerActivity extends BaseActivity implements Observer{
    public static String logTag = MusicPlayerActivity.class.getSimpleName();

    private ImageView posterView;
    private TextView  songTitleView;
    private TextView  backButton;
    private TextView  titleText;
    private TextView  sortButton;
    private View      titleBar;
    private TextView  singerView;
    private TextView  albumView;
    private CircleView  pauseButton;
    private CircleView  fontButton;
    private CircleView  nextButton;
    private TextView  startTimeView;
    private TextView  endTimeView;
    private TextView  downloadButton;
    private TextView  favoriteButton;
    private HProgressBar seekBar;
    /**
     * ProgressUpdater reads this view's lrcLines and scrollState on the UI thread.
     */
    LrcView lrcView;
    private MusicListPopup playlistPopup;

    /**
     * Single-thread scheduler that runs ProgressUpdater; it is shut down in onDestroy.
     */
    private ScheduledThreadPoolExecutor executor;
    /**
     * Created in onCreate on the UI thread, so message 0 parses the lyric and updates lrcView
     * there, even when the message is posted from the download thread.
     */
    Handler lyricHandler;
    /**
     * Raw lyric text, set from the cached text or by the download thread, then parsed when
     * lyricHandler receives message 0.
     */
    String lyric="";
    /**
     * True while no track is shown (set by resetControls); previous and next clicks are ignored
     * then. showMusic sets it to false.
     */
    private Boolean idle = true;
    private MusicService musicService;
    /**
     * Track length in milliseconds, set in showMusic; it stays 0 until a track is shown.
     */
    long duration=0;
    /**
     * 0 means not a favourite and any other value means a favourite (see updateFavoriteColor). It
     * flips between 0 and 1 after each successful request.
     */
    int favoriteState = 0;
    /**
     * Set by onNewIntent and cleared at the end of onResume, so that resume shows the current
     * track instead of starting playId.
     */
    private boolean newIntent=false;
    /**
     * Guards bindService and unbindService so that each bind done in showMusic is matched by one
     * unbind in onPause.
     */
    private boolean serviceBound = false;

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // ProgressUpdater does nothing until this is set, so progress only starts moving once
            // the binding has connected.
            musicService = ((MusicService.LocalBinder) service).getService();
            Log.i(logTag,"service connect");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            musicService = null;
        }
    };

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch(v.getId()){
            case R.id.title_back:
                onBackPressed();
                break;
            case R.id.title_right:
            {
                // The popup opens only when the manager has a non-empty playlist. Picking an item
                // plays it from offset 0 and starts the service.
                List<MusicPlayObject.MusicPlayItem> list = MusicPlayerManager.getInstance().playlist;
                if(list!=null && list.size()!=0){
                    playlistPopup = new MusicListPopup(MusicPlayerActivity.this,list,MusicPlayerManager.getInstance().musicId);
                    playlistPopup.showAtLocation((View) findViewById(R.id.musicplay), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    playlistPopup.listener = new MusicListPopup.OnMusicSelectedListener(){

                        @Override
                        public void onMusicSelected(String id) {
                            MusicPlayerManager.getInstance().play(id,0);
                            MusicService.start(MusicPlayerActivity.this);
                        }

                    };
                }
                break;
            }
            case R.id.music_pause:
                MusicPlayerManager.getInstance().togglePlayPause();
                break;
            case R.id.music_font:
                if(!idle)
                    MusicPlayerManager.getInstance().playPrevious();
                break;
            case R.id.music_next:
                if(!idle)
                    MusicPlayerManager.getInstance().playNext();
                break;
            case R.id.music_favorite:
            {
                // For the manager's current track id, the request goes to favorite/set when the
                // track is not a favourite and to favorite/cancel otherwise.
                String url = favoriteState == 0? AppConfig.slaveUrl+"favorite/set?accesstoken="+AppConfig.accessToken+"&id="+MusicPlayerManager.getInstance().musicId :
                    AppConfig.slaveUrl+"favorite/cancel?accesstoken="+AppConfig.accessToken+"&id="+MusicPlayerManager.getInstance().musicId;
                JSONApiHelper.callJSONAPI(MobileApplication.context, JSONApiHelper.CallbackType.NoCache, url, null, new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            // Only a ret_msg of "success" flips the state. Any other reply, or
                            // JSON that fails to parse, keeps the state and shows a toast.
                            if(json.getString("ret_msg").equals("success")){
                                favoriteState = (favoriteState+1)%2;
                                updateFavoriteColor();
                            } else {
                                Toast.makeText(MobileApplication.context, "操作失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(MobileApplication.context, "操作失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;
            }
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Progress is read as thousandths of the track: with duration 240000 ms and progress
            // 500, seekTo gets 120000.
            long seekTime = duration*seekBar.getProgress()/1000;
            MusicPlayerManager.getInstance().seekTo((int) seekTime);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                boolean fromUser) {
            // Dividing by 1000 twice turns the same fraction into seconds for the label:
            // 240000*500/1000/1000 = 120.
            long progresstime = duration*progress/1000/1000;
            startTimeView.setText(TimeUtil.formatTimeWithinHour(progresstime));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(logTag,"onCreate");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_music_player);

        posterView = (ImageView) findViewById(R.id.music_poster);
        songTitleView = (TextView) findViewById(R.id.music_title);
        lrcView = (LrcView) findViewById(R.id.music_lrc);
        pauseButton = (CircleView) findViewById(R.id.music_pause);
        IconFont.applyToView(pauseButton);
        fontButton = (CircleView) findViewById(R.id.music_font);
        IconFont.applyToView(fontButton);
        nextButton = (CircleView) findViewById(R.id.music_next);
        IconFont.applyToView(nextButton);
        singerView = (TextView) findViewById(R.id.music_singer);
        albumView = (TextView) findViewById(R.id.music_album);
        backButton = (TextView) findViewById(R.id.title_back);
        IconFont.applyToView(backButton);
        titleText = (TextView) findViewById(R.id.title_text);
        sortButton = (TextView) findViewById(R.id.title_right);
        IconFont.applyToView(sortButton);
        sortButton.setVisibility(View.VISIBLE);
        sortButton.setText(R.string.icon_sort);
        titleBar = findViewById(R.id.newtitle1);
        titleBar.setBackgroundColor(Color.TRANSPARENT);
        startTimeView = (TextView) findViewById(R.id.music_starttime);
        endTimeView = (TextView) findViewById(R.id.music_sendtime);
        downloadButton = (TextView) findViewById(R.id.music_download);
        favoriteButton = (TextView) findViewById(R.id.music_favorite);
        IconFont.applyToView(downloadButton);
        IconFont.applyToView(favoriteButton);
        seekBar = (HProgressBar) findViewById(R.id.music_seek);
        seekBar.setEnabled(true);
        seekBar.setOnSeekBarChangeListener(seekListener);
        backButton.setOnClickListener(clickListener);
        pauseButton.setOnClickListener(clickListener);
        fontButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        downloadButton.setOnClickListener(clickListener);
        favoriteButton.setOnClickListener(clickListener);
        sortButton.setOnClickListener(clickListener);

        // Start with the controls greyed out and the seek bar disabled, until the manager reports
        // a track.
        resetControls();

        executor = new ScheduledThreadPoolExecutor(1);

        lyricHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if(msg.what == 0){
                    // The lyric text is kept in the manager's pendingUrl. onResume and update pass
                    // it back to showMusic, so the lyrics are not downloaded again.
                    MusicPlayerManager.getInstance().pendingUrl = lyric;//保存当前的歌词
                    LrcParser pareser = new LrcParser();
                    List<LrcLine> list = pareser.parse(lyric);
                    lrcView.setLrc(list);
                    lrcView.highlightLine(0, false);
                }
                super.handleMessage(msg);
            }
        };

        lrcView.setListener(new PlayerCallbacks.ItemCallback() {

            // Dragging the lyric view to a line seeks playback to that line's time.
            @Override
            public void onItemChanged(int position, LrcLine line) {
                Log.d(logTag, "onLrcSeeked:" + line.time+",newPosition="+position);
                MusicPlayerManager.getInstance().seekTo((int)line.time);
            }
        });

        // While registered, update receives the manager's state changes; the observer is removed
        // again in onDestroy.
        EventNotifier.getInstance().addObserver(this);

        // The list the screen was opened from (favourites, history) is what previous/next step through.
        MusicPlayObject playObject = (MusicPlayObject) getIntent().getSerializableExtra("musicobject");
        if (playObject != null && playObject.list != null) {
            MusicPlayerManager.getInstance().setMusicList(playObject.list);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.i(logTag,"onNewIntent");
        super.onNewIntent(intent);
        // Only the flag is set here; onResume reads it to decide whether to show the current
        // track.
        newIntent=true;
    }

    @Override
    protected void onPause() {
        Log.i(logTag,"onPause");
        // Unbinding on every pause means showMusic binds again on the next resume.
        if(serviceBound){
            unbindService(serviceConnection);
            serviceBound = false;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stop the manager notifications and the progress task before the views go away.
        EventNotifier.getInstance().deleteObserver(this);
        executor.shutdownNow();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        Log.i(logTag,"onResume");
        // With a current track, a fresh resume whose musicid ends with that id while the service
        // runs just redraws; any other musicid is played from offtime. A new intent, or no
        // musicid, redraws the current track. With no current track, musicid is played.
        String musicId = MusicPlayerManager.getInstance().musicId;
        // The track comes from the "musicid" and "offtime" extras ("musicobject", the playlist, is
        // read in onCreate). "offtime" defaults to 0, meaning play from the start.
        String playId = getIntent().getStringExtra("musicid");

        //判断一下当前音乐是否与任务一致
        if(musicId!= null && !musicId.equals("")){
            //当前有音乐,显示当前音乐
            if(!newIntent&& playId!=null){
                //判断当前是否有播放的服务
                if(MusicService.isRunning && playId.endsWith(musicId)){
                    Log.i(logTag,"resume");
                    MusicPlayerManager manager = MusicPlayerManager.getInstance();
                    if(manager.playStatus == 1)
                        pauseButton.setText(R.string.icon_videoview_pause);
                    else
                        pauseButton.setText(R.string.icon_videoview_play);
                    showMusic(manager.musicDetail,manager.pendingUrl);
                }else{
                    //播放音乐
                    int off = getIntent().getIntExtra("offtime", 0);
                    // Start the requested track at the offset, then start the playback service.
                    MusicPlayerManager.getInstance().play(playId,off);
                    MusicService.start(this);
                }
            }else{
                //显示当前音乐
                Log.i(logTag,"resume");
                MusicPlayerManager manager = MusicPlayerManager.getInstance();
                if(manager.playStatus == 1)
                    pauseButton.setText(R.string.icon_videoview_pause);
                else
                    pauseButton.setText(R.string.icon_videoview_play);
                showMusic(manager.musicDetail,manager.pendingUrl);
            }
        }else{
            //播放音乐
            int off = getIntent().getIntExtra("offtime", 0);
            MusicPlayerManager.getInstance().play(playId,off);
            MusicService.start(this);
        }
        // Cleared so that a later resume without a new intent compares playId again.
        newIntent=false;
        super.onResume();
    }

    @Override
    public void update(Observable o, Object arg) {
        // Only notifications that carry the manager itself are handled.
        if(arg instanceof MusicPlayerManager){
            MusicPlayerManager manager =(MusicPlayerManager) arg;
            Log.i(logTag,"type:"+manager.state+",status:"+manager.playStatus);
            switch(manager.state){
            // State 1004 carries the track info and the lyric cache. State 1000 carries a play
            // status: 0 idle, 1 playing, 2 paused. Status 3 and other states change nothing here.
            case 1004:// 音乐信息
                showMusic(manager.musicDetail,manager.pendingUrl);
                break;
            case 1000: // 音乐播放状态
                if(manager.playStatus == 0){
                    resetControls();//显示空闲状态
                }else if(manager.playStatus == 1){
                    pauseButton.setText(R.string.icon_videoview_pause);
                }else if(manager.playStatus == 2){
                    pauseButton.setText(R.string.icon_videoview_play);
                }else if(manager.playStatus == 3){
                }
                break;
            }
        }
    }

    private void showMusic(MusicDetail detail,String lyricUrl){
        // The detail's duration is multiplied by 1000 and stored as milliseconds: 240 becomes
        // 240000, and the end label shows 240 again after dividing.
        duration = detail.getDuration()*1000;
        this.idle = false;
        fontButton.setTextColor(getResources().getColor(R.color.white));
        pauseButton.setTextColor(getResources().getColor(R.color.white));
        nextButton.setTextColor(getResources().getColor(R.color.white));
        sortButton.setTextColor(getResources().getColor(R.color.white));
        seekBar.setEnabled(true);
        endTimeView.setText(TimeUtil.formatTimeWithinHour(duration/1000));
        songTitleView.setText(detail.getMusic_name());
        singerView.setText("演唱："+detail.getSinger_name());
        albumView.setText("专辑："+detail.getAlbum_name());
        titleText.setText(detail.getMusic_name());
        pauseButton.setText(R.string.icon_videoview_pause);
        // Taken from the server's detail, so the favourite colour is right before any toggle.
        favoriteState = detail.getIs_favorite();

        updateFavoriteColor();

        // Bind once while the screen is visible; the connection supplies musicService to
        // ProgressUpdater.
        if(!serviceBound){
            Intent intent = new Intent(MusicPlayerActivity.this,MusicService.class);
            bindService(intent, serviceConnection,Context.BIND_AUTO_CREATE);
            serviceBound = true;
        }
        if(!TextUtils.isEmpty(detail.getPoster_list().getPostUrl()))
            ImageLoader2.getInstance(this).display(detail.getPoster_list().getPostUrl(),posterView);
        // Polls every 200 ms after a 1 s delay; each run returns early while the track is not
        // playing.
        executor.scheduleAtFixedRate(new ProgressUpdater(), 1000, 200, TimeUnit.MILLISECONDS);

        // "?decode=1" is appended to the detail's lyric URL, and the extension checks below test
        // the whole string including it.
        final String url = detail.getLyric_url()+"?decode=1";
        // Non-empty cached lyric text skips the download and goes straight to the handler.
        if(!TextUtils.isEmpty(lyricUrl)){//已有歌词，直接显示歌词
            lyric = lyricUrl;
            if(lyricHandler!=null)
                lyricHandler.sendEmptyMessage(0);
        }else{
            //获取歌词
            Log.i(logTag,"getLyric:"+url);
            // The download runs on a background thread, and the result reaches the UI thread
            // through lyricHandler.
            new Thread(new Runnable(){
                @Override
                public void run() {
                    String tempStr="";
                    StringBuffer buffer = new StringBuffer();
                    String tmpStr;
                    try {
                        URL lrcUrl    = new URL(url);
                        InputStream is  =  new BufferedInputStream(lrcUrl.openStream());
                        BufferedReader br;
                        // URLs containing .krc or .lrc are read as UTF-8; every other URL, .lyc
                        // included, is read as GBK.
                        if(url.contains(".krc") || url.contains(".lrc")){
                            br = new BufferedReader(new InputStreamReader(is,"UTF-8"));
                        }else if(url.contains(".lyc")){
                            br = new BufferedReader(new InputStreamReader(is,"GBK"));
                        }else{
                            br = new BufferedReader(new InputStreamReader(is,"GBK"));
                        }
                        Log.i(logTag,"br.toString:"+br.toString());
                        while ((tempStr = br.readLine()) != null) {
                            // For .krc and .lyc, each line's [a,b] number pair becomes a [time]
                            // tag built from the first number, and inline <...> tags are stripped.
                            // For example, "[1000,500]<0,300,0>Hi" gives timeStamp "1000" and text
                            // "Hi", written as "[" + formatMinutesSecondsMillis(1000) + "]Hi".
                            // Other formats pass through unchanged.
                            if(url.contains(".krc") || url.contains(".lyc")){
                                //判断是否存在时间戳
                                String pattern="\\[(\\d+),(\\d+)\\]";
                                String pattern2 = "<(.*?)>";
                                Pattern datePattern1 = Pattern.compile(pattern);
                                Pattern datePattern2 = Pattern.compile(pattern2);
                                Matcher matcher = datePattern1.matcher(tempStr);
                                String timeStamp="";
                                // Every [a,b] group is removed from the line; if several occur,
                                // the last one's first number becomes the timestamp.
                                while(matcher.find()){
                                    String[] temp = matcher.group(1).split(",");
                                    if(temp!=null && temp.length>0){
                                        timeStamp = temp[0];
                                    }
                                    tempStr = tempStr.replace(matcher.group(0), "");
                                }
                                matcher = datePattern2.matcher(tempStr);
                                while(!matcher.hitEnd() && matcher.find()){
                                    tempStr = tempStr.replace("<"+matcher.group(1)+">", "").trim();
                                }
                                // Lines without a numeric timestamp are kept as text only.
                                if(!TextUtils.isEmpty(timeStamp)&&TextUtils.isDigitsOnly(timeStamp)){
                                    String newTStamp = TimeUtil.formatMinutesSecondsMillis(Long.parseLong(timeStamp));
                                    tmpStr = "["+newTStamp+"]"+tempStr;
                                }else{
                                    tmpStr = tempStr;
                                }
                            }else{
                                tmpStr = tempStr;
                            }
                            // Lines are joined with CRLF before parsing.
                            buffer.append(tmpStr+"\r\n");
                        }
                        lyric = buffer.toString();
                        Log.i(logTag,"lyric:"+lyric);
                        is.close();

                        if(lyricHandler!=null)
                            lyricHandler.sendEmptyMessage(0);

                    } catch (Exception e) {
                        // A read or parse failure is only logged, and no lyrics are shown then.
                        Log.i("TAG","Exception:"+e.getMessage());
                    }
                }
            }).start();
        }
    }

    /**
     * Dim the previous, play, next and playlist buttons and disable seeking; the favourite and
     * download buttons are left as they are.
     */
    private void resetControls(){
        this.idle = true;
        fontButton.setTextColor(getResources().getColor(R.color.bg_search));
        pauseButton.setTextColor(getResources().getColor(R.color.bg_search));
        nextButton.setTextColor(getResources().getColor(R.color.bg_search));
        sortButton.setTextColor(getResources().getColor(R.color.bg_search));
        seekBar.setEnabled(false);
    }

    /**
     * Runs on the executor thread and reads the position from the bound service, then moves the UI
     * work to the UI thread.
     */
    final class ProgressUpdater extends Thread{
        @Override
        public void run() {
            // Skips the tick when the service is not connected or the manager is not playing
            // (status 1).
            if(musicService!=null && MusicPlayerManager.getInstance().playStatus==1){
                final long position = musicService.getCurrentPosition();

                // Positions below 0 or past the service's reported duration are logged and
                // dropped.
                if(position<0|| position>musicService.getDuration()){
                    Log.i(logTag,"timePassed:"+position);
                    return;
                }
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        //更新歌词
                        if(lrcView.lrcLines!=null && lrcView.lrcLines.size()!=0 && lrcView.scrollState==0){
                            for(int index=0;index<lrcView.lrcLines.size();index++){
                                LrcLine current = lrcView.lrcLines.get(index);
                                LrcLine next;
                                if(index+1 == lrcView.lrcLines.size())
                                    next = null;
                                else
                                    next = lrcView.lrcLines.get(index+1);
                                if(position>=current.time && next!=null && position<next.time || position>current.time && next==null){
                                    lrcView.highlightLine(index, false);
                                    break;
                                }
                            }
                        }
                        // Progress is in thousandths of the track: position 60000 of duration
                        // 240000 gives 250. Positions at or past the duration leave the bar and
                        // the label unchanged.
                        if(duration == 0)
                            seekBar.setProgress(0);
                        else{
                            if(position<duration){
                                int pro = (int) (position*1000/duration);
                                seekBar.setProgress(pro);
                                startTimeView.setText(TimeUtil.formatTimeWithinHour(position/1000));
                            }

                        }
                    }
                });

            }
        }
    };

    /**
     * A non-zero state uses the favourite colour, and 0 uses the plain one.
     */
    final void updateFavoriteColor() {
        if(favoriteState != 0)
            favoriteButton.setTextColor(getResources().getColor(R.color.channel_manage_item_love_color));
        else
            favoriteButton.setTextColor(getResources().getColor(R.color.lightpick));
    }
}
