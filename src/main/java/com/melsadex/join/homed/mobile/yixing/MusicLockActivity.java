/*
 * Mirrors MusicPlayerManager's current song on this screen and sends the three playback buttons to
 * it. The activity observes EventNotifier from onCreate to onDestroy, so notifications keep
 * arriving while it is stopped. Each notification whose payload is the manager is moved to the UI
 * thread and drawn by showState. onResume also redraws straight from the manager, so the screen is
 * current after time in the background.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.melsadex.join.homed.entity.MusicDetail;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.event.EventNotifier;
import com.melsadex.join.homed.mobile.yixing.music.MusicPlayerManager;

import java.util.Observable;
import java.util.Observer;

/**
 * Player shown over the lock screen when the screen is turned on while the music service runs:
 * the current song with previous, play/pause and next buttons. It follows MusicPlayerManager
 * through EventNotifier and closes itself when no song is loaded.
 */
public class MusicLockActivity extends BaseActivity implements Observer {

    private TextView titleView;
    private TextView singerView;
    private TextView pauseButton;

    /**
     * One listener serves all four buttons and tells them apart by view id; music_font is the
     * previous-song button.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.music_font:
                    MusicPlayerManager.getInstance().playPrevious();
                    break;
                case R.id.music_pause:
                    MusicPlayerManager.getInstance().togglePlayPause();
                    break;
                case R.id.music_next:
                    MusicPlayerManager.getInstance().playNext();
                    break;
                case R.id.title_back:
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This window flag lets the activity appear above the keyguard without the user unlocking
        // first.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.activity_music_lock);

        titleView = (TextView) findViewById(R.id.music_title);
        singerView = (TextView) findViewById(R.id.music_singer);
        pauseButton = (TextView) findViewById(R.id.music_pause);
        TextView previousButton = (TextView) findViewById(R.id.music_font);
        TextView nextButton = (TextView) findViewById(R.id.music_next);
        TextView closeButton = (TextView) findViewById(R.id.title_back);
        // The buttons show glyph strings, so each needs the icon typeface or its glyphs would not
        // draw as icons.
        IconFont.applyToView(pauseButton);
        IconFont.applyToView(previousButton);
        IconFont.applyToView(nextButton);
        IconFont.applyToView(closeButton);
        pauseButton.setOnClickListener(clickListener);
        previousButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);

        // Paired with deleteObserver in onDestroy; if that removal were skipped, the singleton
        // notifier would keep this finished activity and keep calling it.
        EventNotifier.getInstance().addObserver(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume rather than only in onCreate, because the song may have been
        // cleared while the screen was in the background.
        if (MusicPlayerManager.getInstance().musicDetail == null) {
            finish();
            return;
        }
        showState(MusicPlayerManager.getInstance());
    }

    @Override
    protected void onDestroy() {
        EventNotifier.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void update(Observable observable, final Object data) {
        // Other payloads on the shared channel are ignored; data is final so the posted Runnable
        // can read it.
        if (data instanceof MusicPlayerManager) {
            // Updates may come from a loader thread; the views are touched on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showState((MusicPlayerManager) data);
                }
            });
        }
    }

    /**
     * With no detail, the title and singer keep their previous text; only the play/pause glyph is
     * always refreshed.
     */
    private void showState(MusicPlayerManager manager) {
        MusicDetail detail = manager.musicDetail;
        if (detail != null) {
            titleView.setText(detail.getMusic_name());
            singerView.setText(detail.getSinger_name());
        }
        // playStatus 1 is playing, so the button offers pause; otherwise it offers play.
        pauseButton.setText(manager.playStatus == 1 ? R.string.icon_videoview_pause
                : R.string.icon_videoview_play);
    }
}
