/*
 * Shows a full-screen popup listing the episodes of a series. A tap on an episode plays it, hands
 * its id back to a caller, or starts a download at a chosen rate. The integer mode given by the
 * caller picks the layout, the setup path and the list adapter. The first constructor covers modes
 * 6, 7 and 9 and keeps a click callback. The second covers modes 4, 5 and 8 and keeps the rate
 * list, current rate and series id. The inner adapters share the popup's fields, notably
 * currentRate, the downloadStates map and the moreCountText counter, and both constructors run
 * setupWindow and then setupSeriesView or setupRateView, the latter ending in setupAdapter.
 */
package com.melsadex.join.homed.mobile.yixing.search;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melsadex.android.net.imgcache.ImageLoader2;
import cn.melsadex.android.widget.BaseItemAdapter;

import com.melsadex.join.homed.api.IconMapper;
import com.melsadex.join.homed.download.PlayUrlLoader;
import com.melsadex.join.homed.download.VideoDownloadManager;
import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.entity.SeriesInfoListObject.SeriesInfoListItem;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.mobile.yixing.DownloadTask;
import com.melsadex.join.homed.mobile.yixing.MyHomeActivity;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.VideoView_Movie;
import com.melsadex.join.homed.mobile.yixing.account.RemoteResultFragment_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Popup for picking an episode of a series to play or download, with the
 * download rate selection.
 */
public final class SeriesSelectPopup extends PopupWindow {
  
  /**
   * Rate keys in a fixed order. RATE_LABELS holds each key's display label at the same index, so a
   * key becomes its label through RATE_LABELS.get(RATE_KEYS.indexOf(key)). For example, "hd" is
   * index 2 and shows the third label.
   */
  public static final List<String> RATE_KEYS = Arrays.asList(new String[] {
    "normal",
    "shd",
    "hd",
    "sd",
    "ld"
  });
  
  /**
   * Parallel to RATE_KEYS: both lists hold five entries and must stay aligned index for index. A
   * key not found in RATE_KEYS gives index -1, and get then throws IndexOutOfBoundsException.
   */
  public static final List<String> RATE_LABELS = Arrays.asList(new String[] {
    "原画",
    "超清",
    "高清",
    "标清",
    "流畅"
  });
  
  /**
   * Static, so one flag is shared by every popup instance. Both constructors set it true, and the
   * back button and the item click handlers in this class set it false right after dismiss().
   */
  private static boolean isShowing = false;
  
  View contentView;
  TextView backView;
  RelativeLayout parentLayout;
  ListView listView;
  TextView rateText;
  View rateLayout;
  TextView rateIcon;
  
  TextView moreCountText;
  
  /**
   * Modes 4 and 8 put false here for every listed video id before their download adapters bind
   * rows. A download tap flips the entry so the row keeps its download icon after the rebind. The
   * adapters unbox the value directly, so every listed id needs an entry.
   */
  Map<String, Boolean> /* video_id => is in downloading state */downloadStates = new HashMap<String, Boolean>();
  
  MovieListAdapter      movieAdapter;
  VarietyMoreAdapter    varietyAdapter;
  
  private int                   checkedCount = 0;
  
  /**
   * Picks layout, setup path and adapter: 4 and 8 are download lists, 5 a movie list, 6 and 9
   * episode pickers, and 7 a variety list. The download adapters also check for mode 3 to call
   * startEventDownload instead of startVideoDownload.
   */
  int mode = 2;
  
  Activity activity;
  SeriesInfoListObject seriesInfo;
  List<String> rateList;
  String currentRate;
  String seriesId;
  /**
   * Set only by the first constructor, so only modes 6, 7 and 9, whose adapters call it, can rely
   * on it being non-null.
   */
  RemoteResultFragment_2.RemoteClickListener callback;
  
  /**
   * Mode 7 inflates the variety layout and goes through setupRateView, which for this mode only
   * reaches setupAdapter. Modes 6 and 9 share the download layout and go through setupSeriesView.
   * Any other mode inflates nothing and runs no setup, so contentView stays null.
   */
  public SeriesSelectPopup(Activity context, SeriesInfoListObject infoList,
      int mode, RemoteResultFragment_2.RemoteClickListener callback) {
    this.activity = context;
    this.seriesInfo = infoList;
    this.callback = callback;
    this.mode = mode;
    isShowing = true;

    LayoutInflater inflater = (LayoutInflater) activity
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    if (mode == 7) {
      contentView = inflater.inflate(R.layout.popwindow_more_variety_portal,
          null);
      setupWindow();
      setupRateView();
    } else if (mode == 6) {
      contentView = inflater.inflate(
          R.layout.popwindow_download_searchresult_portal, null);
      setupWindow();
      setupSeriesView();
    } else if (mode == 9) {
      contentView = inflater.inflate(
          R.layout.popwindow_download_searchresult_portal, null);
      setupWindow();
      setupSeriesView();
    }
  }
  
  /**
   * Mode 4 and mode 8 inflate the download layout, and mode 5 inflates the variety layout.
   * setupWindow and setupRateView run whatever the mode, so the mode must be one of these three to
   * give them an inflated view.
   */
  public SeriesSelectPopup(Activity context, List<String> rateList,
      String currentRate, int mode, SeriesInfoListObject infoList,
      String seriesId) {
    this.activity = context;
    this.rateList = rateList;
    this.currentRate = currentRate;
    this.mode = mode;
    this.seriesInfo = infoList;
    this.seriesId = seriesId;
    isShowing = true;
    LayoutInflater inflater = (LayoutInflater) activity
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    if (mode == 4) {
      contentView = inflater.inflate(
          R.layout.popwindow_download_searchresult_portal, null);
    } else if (mode == 5) {
      contentView = inflater.inflate(R.layout.popwindow_more_variety_portal,
          null);
    } else if (mode == 8) {
      contentView = inflater.inflate(
          R.layout.popwindow_download_searchresult_portal, null);
    }
    setupWindow();
    setupRateView();
    
  }
  
  /**
   * setupRateView calls this in the order shd, hd, sd, ld, and it only fills a null currentRate,
   * so the first offered rate wins. For rateList ["ld","hd"] with no preset rate, the result is
   * "hd". A rate passed to the constructor is never replaced.
   */
  private void initRate(String rate) {
    if (currentRate == null) {
      currentRate = rate;
    }
  }
  
  /**
   * Sets up the window around contentView, so the layout must be inflated before this runs. The
   * popup fills the screen, takes focus, closes on outside touches and uses the bottom animation
   * style.
   */
  private void setupWindow() {
    setContentView(contentView);
    setWidth(ViewGroup.LayoutParams.FILL_PARENT);
    setHeight(ViewGroup.LayoutParams.FILL_PARENT);
    setOutsideTouchable(true);
    setBackgroundDrawable(new BitmapDrawable());
    setFocusable(true);
    setAnimationStyle(R.style.AnimBottom);
  }
  
  /**
   * Used for modes 6 and 9. It hides the rate container and rate icon and centres the title. Mode
   * 9 titles the popup with the series name and lists episode names through SeriesListAdapter.
   * Mode 6 shows a fixed prompt and lists episode indices through SeriesIndexAdapter.
   */
  private void setupSeriesView() {
    backView = (TextView) contentView.findViewById(R.id.back);
    backView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        SeriesSelectPopup.this.dismiss();
        isShowing = false;
      }
    });
    IconFont.applyToView(backView);
    listView = (ListView) contentView.findViewById(R.id.listview);
    LinearLayout rateContainer = (LinearLayout) contentView.findViewById(R.id.layout);
    rateContainer.setVisibility(View.GONE);
    TextView rateIcon = (TextView) contentView
        .findViewById(R.id.rate_icon);
    rateIcon.setVisibility(View.GONE);
    // These params put rate_text in the centre of its parent. They are applied only after the text
    // is set.
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.CENTER_IN_PARENT);
    rateText = (TextView) contentView.findViewById(R.id.rate_text);
    List<SeriesInfoListItem> list = seriesInfo.getVideo_list();
    if (mode != 9) {
      rateText.setText("选择要播放的剧集");
      listView.setAdapter(new SeriesIndexAdapter(activity, list));
    } else {
      rateText.setText(seriesInfo.getSeries_name());
      listView.setAdapter(new SeriesListAdapter(activity, list));
    }
    rateText.setLayoutParams(params);
  }  

  /**
   * Shared setup for modes 4, 5, 7 and 8. Only modes 4 and 8 build the rate buttons, the rate
   * toggle and the download counter. Mode 5 only sets its title. Every branch ends in
   * setupAdapter, which picks the list adapter.
   */
  private void setupRateView() {
    backView = (TextView) contentView.findViewById(R.id.back);
    backView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        SeriesSelectPopup.this.dismiss();
        isShowing = false;
      }
    });
    IconFont.applyToView(backView);
    listView = (ListView) contentView.findViewById(R.id.listview);
    if (mode == 4
        || mode == 8) {
      TextView more = (TextView) contentView.findViewById(R.id.more);
      IconFont.applyToView(more);
      
      rateIcon = (TextView) contentView.findViewById(R.id.rate_icon);
      rateText = (TextView) contentView.findViewById(R.id.rate_text);
      IconFont.applyToView(rateIcon);
      
      moreCountText = (TextView) contentView.findViewById(R.id.more_count);
      // Counts the download manager's tasks whose status is not 2 and skips null entries. The
      // download tap handlers later add one by parsing this text back, so it has to stay a plain
      // integer.
      int count = 0;
      for (DownloadTask t : VideoDownloadManager.getInstance().getAllTasks()) {
        if (t != null && t.status != 2) {
          count++;
        }
      }
      moreCountText.setText(String.valueOf(count));
      rateLayout = contentView.findViewById(R.id.linear_rate);
      
      TextView shdView = (TextView) contentView.findViewById(R.id.shd);
      TextView hdView = (TextView) contentView.findViewById(R.id.hd);
      TextView sdView = (TextView) contentView.findViewById(R.id.sd);
      TextView ldView = (TextView) contentView.findViewById(R.id.ld);
      
      shdView.setOnClickListener(rateSelectListener);
      hdView.setOnClickListener(rateSelectListener);
      sdView.setOnClickListener(rateSelectListener);
      ldView.setOnClickListener(rateSelectListener);
      // Makes a button visible for each of the four offered keys and sets the starting rate
      // through initRate. If the list holds only keys outside these four, currentRate stays as
      // passed in.
      if (rateList != null && rateList.size() > 0) {
        if (rateList.contains("shd")) {
          shdView.setVisibility(View.VISIBLE);
          initRate("shd");
        }
        if (rateList.contains("hd")) {
          hdView.setVisibility(View.VISIBLE);
          initRate("hd");
        }
        if (rateList.contains("sd")) {
          sdView.setVisibility(View.VISIBLE);
          initRate("sd");
        }
        if (rateList.contains("ld")) {
          ldView.setVisibility(View.VISIBLE);
          initRate("ld");
        }
      } else {
        System.err.println("------setRate");
        rateList = new ArrayList<String>();
        rateList.add("normal");
        initRate("normal");
      }
      
      // The toggle that opens the rate row only appears when more than one rate is offered. With
      // the ["normal"] fallback, it stays hidden.
      if (rateList != null && rateList.size() > 1) {
        rateIcon.setVisibility(View.VISIBLE);
        rateIcon.setOnClickListener(rateToggleListener);
      } else {
        rateIcon.setVisibility(View.GONE);
      }
      System.err.println("----------currentRate:" + currentRate);
      // currentRate must be a key in RATE_KEYS at this point, or the label lookup throws.
      // setupAdapter replaces this text with the bare label right afterwards.
      rateText.setText("当前清晰度："
          + RATE_LABELS.get(RATE_KEYS.indexOf(currentRate)));
      
      ((TextView) contentView.findViewById(R.id.more_text))
          .setOnClickListener(moreClickListener);
      moreCountText.setOnClickListener(moreClickListener);
      // The counter's caption, the count itself and its container all open the same screen through
      // moreClickListener.
      contentView.findViewById(R.id.layout)
          .setOnClickListener(moreClickListener);
    } else if (mode == 5) {
      ((TextView) contentView.findViewById(R.id.pop_title))
        .setText("全部选集");
    }
    setupAdapter();
  }
  
  /**
   * Second stage of setupRateView, which picks the adapter by mode. Modes 6 and 9 never reach this
   * method because they are set up by setupSeriesView.
   */
  private void setupAdapter() {
    List<SeriesInfoListItem> items = seriesInfo.getVideo_list();
    // Every listed video starts as not downloading. Without these entries, the adapter's unboxing
    // of downloadStates.get would fail.
    if (mode == 4) {
      for (SeriesInfoListItem i : items) {
        downloadStates.put(i.getVideo_id(), false);
      }
      checkedCount = 0;
      // Shows only the label for currentRate, replacing the longer text set in setupRateView.
      rateText.setText(RATE_LABELS.get(RATE_KEYS.indexOf(currentRate)));
      rateText.setVisibility(View.VISIBLE);
      
      if (rateList != null && rateList.size() > 1) {
        rateIcon.setVisibility(View.VISIBLE);
        rateIcon.setOnClickListener(rateToggleListener);
      } else {
        rateIcon.setVisibility(View.GONE);
      }
      contentView.findViewById(R.id.layout).setVisibility(View.VISIBLE);
      contentView.findViewById(R.id.select_text).setVisibility(View.GONE);
      // Mode 4 lists episodes by index through LookbackDownloadAdapter. Mode 8 further down uses
      // DownloadVerityAdapter with name and index.
      listView.setAdapter(new LookbackDownloadAdapter(activity, seriesInfo
          .getVideo_list()));
    } else if (mode == 5) {
      movieAdapter = new MovieListAdapter(activity, items);
      listView.setAdapter(movieAdapter);
    } else if (mode == 7) {
      System.err.println("------------video_list.size:"
          + seriesInfo.getVideo_list().size());
      varietyAdapter = new VarietyMoreAdapter(activity,
          seriesInfo.getVideo_list());
      listView.setAdapter(varietyAdapter);
    } else if (mode == 8) {
      for (SeriesInfoListItem i : items) {
        downloadStates.put(i.getVideo_id(), false);
      }
      checkedCount = 0;
      rateText.setText(RATE_LABELS.get(RATE_KEYS.indexOf(currentRate)));
      rateText.setVisibility(View.VISIBLE);
      
      if (rateList != null && rateList.size() > 1) {
        rateIcon.setVisibility(View.VISIBLE);
        rateIcon.setOnClickListener(rateToggleListener);
      } else {
        rateIcon.setVisibility(View.GONE);
      }
      contentView.findViewById(R.id.layout).setVisibility(View.VISIBLE);
      contentView.findViewById(R.id.select_text).setVisibility(View.GONE);
      listView.setAdapter(new DownloadVerityAdapter(activity, seriesInfo
          .getVideo_list()));
    }
  }
  
  /**
   * Mode 5 list. No callback exists in this mode, so a tap starts VideoView_Movie directly with
   * the series id given to the second constructor.
   */
  final class MovieListAdapter extends ArrayAdapter<SeriesInfoListItem> {
    
    public MovieListAdapter(Context context, List<SeriesInfoListItem> objects) {
      super(context, 0, objects);
    }
    
    final class MovieViewHolder {
      ImageView posterView;
      TextView  titleView;
      TextView  sourceView;
    }
    
    public View getView(int position, View view, ViewGroup parent) {
      final SeriesInfoListItem item = getItem(position);
      final MovieViewHolder vh2;
      // Holder reuse: a new row is inflated and its views cached in the tag, and a recycled row
      // takes its holder back from that tag.
      if (view == null) {
        vh2 = new MovieViewHolder();
        view = LayoutInflater.from(activity).inflate(
            R.layout.list_item_variety_more, parent, false);
        vh2.posterView = (ImageView) view.findViewById(R.id.poster);
        vh2.titleView = (TextView) view.findViewById(R.id.name);
        vh2.sourceView = (TextView) view.findViewById(R.id.source_left);
        view.setTag(vh2);
      } else {
        vh2 = (MovieViewHolder) view.getTag();
      }
      
      view.findViewById(R.id.source_right).setVisibility(View.GONE);
      view.findViewById(R.id.top_space).setVisibility(View.GONE);
      view.findViewById(R.id.desc).setVisibility(View.GONE);
      
      // The poster is loaded only when a poster list exists and has a non-empty URL for this video
      // id. Otherwise the image view is left as it was.
      if (seriesInfo.getVideo_poster_list() != null && !TextUtils.isEmpty(seriesInfo.getVideo_poster_list().getPostUrl(item.getVideo_id()))) {
        ImageLoader2.getInstance(activity).loadImage(
            seriesInfo.getVideo_poster_list().getPostUrl(item.getVideo_id()), vh2.posterView);
      }
      vh2.titleView.setText(item.getVideo_name());
      IconMapper.getInstance().setIcon(vh2.sourceView, seriesInfo.getProviderid());
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent i = new Intent(activity, VideoView_Movie.class);
          i.putExtra("type", 98);
          i.putExtra("vodid", item.getVideo_id());
          i.putExtra("series_id", seriesId);
          // Every row is a video of the series (type 2), so the extra is always added.
          i.putExtra("action_param", 14L);
          activity.startActivity(i);
          // Dismisses after launching playback and clears the shared isShowing flag.
          dismiss();
          isShowing = false;
        }
      });
      
      if (vh2.sourceView != null)
        vh2.sourceView.setVisibility(View.INVISIBLE);
      return view;
    }
  }
  
  /**
   * Mode 8 list. Each row shows the video name and episode index. Tapping a row that has no
   * download task starts a download at currentRate and flies the index label to the counter.
   */
  final class DownloadVerityAdapter extends ArrayAdapter<SeriesInfoListItem> {
    
    public DownloadVerityAdapter(Context context,
        List<SeriesInfoListItem> objects) {
      super(context, 0, objects);
    }
    
    @Override
    public View getView(int position, View view, ViewGroup parent) {
      if (view == null) {
        view = LayoutInflater.from(activity).inflate(
            R.layout.list_item_download_verity, parent, false);
      }
      final SeriesInfoListItem item = getItem(position);
      ((TextView) view.findViewById(R.id.name)).setText(item.getVideo_name()
          + "  " + item.getSeries_idx());
      
      TextView statusView = (TextView) view.findViewById(R.id.icon);
      IconFont.applyToView(statusView);
      // Video ids are parsed as long. Each id must be a decimal number within long range, or
      // parseLong throws NumberFormatException while the row binds.
      final DownloadTask task = VideoDownloadManager.getInstance().getTask(
          Long.parseLong(item.getVideo_id()));
      // A null task means the manager has no download for this video, and the status icon stays
      // hidden. A known task shows the download icon in the theme colour.
      if (task == null) {
        view.setClickable(true);
        statusView.setVisibility(View.INVISIBLE);
      } else {
        statusView.setVisibility(View.VISIBLE);
        statusView.setText(activity.getResources().getString(
            R.string.icon_download));
        statusView.setTextColor(activity.getResources().getColor(AppConfig.themeColorRes));
      }
      
      // Rows tapped while this popup is open also show the icon, even before the manager returns a
      // task for them.
      final boolean isDownloading = downloadStates.get(item.getVideo_id());
      if (isDownloading) {
        statusView.setVisibility(View.VISIBLE);
        statusView.setText(activity.getResources().getString(
            R.string.icon_download));
        statusView.setTextColor(activity.getResources().getColor(AppConfig.themeColorRes));
      }
      
      final View rowView = view;
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // task was captured when the row was bound. Tapping a row that had a task at bind time
          // does nothing, and notifyDataSetChanged rebinds rows so the check is made again.
          if (task == null) {
            if (mode == 3) {
              PlayUrlLoader.instance.startEventDownload(
                  item.getVideo_id(), currentRate);
            } else {
              PlayUrlLoader.instance.startVideoDownload(
                  item.getVideo_id(), currentRate);
            }
            
            // fly a copy of the episode label from the row to the download counter
            int[] rootLocation = new int[2];
            // Fetched on each tap, and the animation's end listener reads this field to remove the
            // flying label.
            parentLayout = (RelativeLayout) contentView.findViewById(R.id.parent);
            parentLayout.getLocationInWindow(rootLocation);
            
            int[] startLoc = new int[2];
            rowView.getLocationInWindow(startLoc);
            int[] endLoc = new int[2];
            moreCountText.getLocationInWindow(endLoc);
            
            // Start point is the centre of the tapped row in the parent's coordinates, with sizes
            // halved by integer division. For a row at window (0, 400) sized 1080x120 and the
            // parent at (0, 100), the start point is (540, 360).
            final float startX = startLoc[0] - rootLocation[0] + rowView.getWidth()
                / 2;
            final float startY = startLoc[1] - rootLocation[1] + rowView.getHeight()
                / 2;
            // End point is a third of the way across the counter, at its top edge. A counter at
            // window (900, 200) that is 60 wide, with the same parent, gives (920, 100).
            final float toX = endLoc[0] - rootLocation[0]
                + moreCountText.getWidth() / 3;
            final float toY = endLoc[1] - rootLocation[1];
            
            final TextView childView = new TextView(activity);
            childView.setText(item.getSeries_idx());
            int color = activity.getResources().getColor(R.color.app_line_color);
            GradientDrawable gd = new GradientDrawable();
            gd.setCornerRadius(0);
            gd.setColor(Color.WHITE);
            gd.setStroke(3, color);
            childView.setBackground(gd);
            childView.setGravity(Gravity.CENTER);
            childView.setTextSize(16);
            childView.setPadding(20, 20, 20, 20);
            childView.setTextColor(Color.BLACK);
            // A 180x180 pixel label is added with no layout rules, so it sits at the parent's
            // top-left. Its translation therefore equals its position in the parent, and the path
            // point becomes its top-left corner.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                180, 180);
            parentLayout.addView(childView, params);
            final Path path = new Path();
            path.moveTo(startX, startY);
            // With the control point on the start, the quadratic curve is start + t²·(end −
            // start), a straight segment from start to end.
            path.quadTo(startX, startY, toX, toY);
            final PathMeasure pathMeasure = new PathMeasure(path, false);
            
            // Animates the distance along the path from 0 to its length over 500 ms at constant
            // speed. Each update turns that distance into a point through getPosTan, using the
            // shared pathPoint array.
            ValueAnimator pointAnimator = ValueAnimator.ofFloat(0.0f,
                pathMeasure.getLength());
            pointAnimator.setDuration(500);
            pointAnimator.setInterpolator(new LinearInterpolator());
            pointAnimator
                .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                  @Override
                  public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    pathMeasure.getPosTan(value, pathPoint, null);
                    childView.setTranslationX(pathPoint[0]);
                    childView.setTranslationY(pathPoint[1]);
                  }
                });
            pointAnimator.start();
            // A second animator, 600 ms long, drives alpha and both scales from 1 down to 0
            // through its update listener. The listener is added after start() but still gets
            // every frame's update.
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(childView,
                "lucw", new float[] {
                    1.0f, 0.0f
                }).setDuration(600);
            alphaAnimator.start();
            alphaAnimator
                .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                  @Override
                  public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    childView.setAlpha(value);
                    childView.setScaleX(value);
                    childView.setScaleY(value);
                  }
                });
            // Removes the label when the 500 ms movement ends, so it leaves the layout before the
            // 600 ms fade reaches zero.
            pointAnimator.addListener(new Animator.AnimatorListener() {
              @Override
              public void onAnimationStart(Animator animation) {
              }
              
              @Override
              public void onAnimationRepeat(Animator animation) {
              }
              
              @Override
              public void onAnimationEnd(Animator animation) {
                parentLayout.removeView(childView);
              }
              
              @Override
              public void onAnimationCancel(Animator animation) {
              }
            });
            
            // Raises the counter by one from its current text, without asking the download manager
            // again.
            int count = Integer.parseInt(moreCountText.getText().toString()) + 1;
            moreCountText.setText(String.valueOf(count));
            // Stores the opposite of the value read at bind time. notifyDataSetChanged then
            // rebinds every row so the icons match the map.
            downloadStates.put(item.getVideo_id(), !isDownloading);
            notifyDataSetChanged();
          }
        }
      });
      return view;
    }
    
  }
  
  /**
   * Mode 7 list. Each poster is sized to 130x75 dp. A tap passes the video id to the callback and
   * closes the popup.
   */
  final class VarietyMoreAdapter extends ArrayAdapter<SeriesInfoListItem> {
    
    public VarietyMoreAdapter(Context context,
        List<SeriesInfoListItem> objects) {
      super(context, 0, objects);
    }
    
    final class VarietyViewHolder {
      ImageView posterView;
      TextView  titleView;
      TextView  sourceView;
    }
    
    public View getView(int position, View view, ViewGroup parent) {
      final SeriesInfoListItem item = getItem(position);
      final VarietyViewHolder vh;
      if (view == null) {
        vh = new VarietyViewHolder();
        view = LayoutInflater.from(activity).inflate(
            R.layout.list_item_variety_more, parent, false);
        vh.posterView = (ImageView) view.findViewById(R.id.poster);
        vh.titleView = (TextView) view.findViewById(R.id.name);
        vh.sourceView = (TextView) view.findViewById(R.id.source_left);
        view.setTag(vh);
      } else {
        vh = (VarietyViewHolder) view.getTag();
      }
      
      view.findViewById(R.id.source_right).setVisibility(View.GONE);
      view.findViewById(R.id.top_space).setVisibility(View.GONE);
      view.findViewById(R.id.desc).setVisibility(View.GONE);
      
      // New params on every bind, so recycled rows get the same poster size.
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)AppConfig.dpToPx(130), (int)AppConfig.dpToPx(75));
      vh.posterView.setLayoutParams(params);
      
      if (seriesInfo.getVideo_poster_list() != null && !TextUtils.isEmpty(seriesInfo.getVideo_poster_list().getPostUrl(item.getVideo_id()))) {
        ImageLoader2.getInstance(activity).loadImage(
            seriesInfo.getVideo_poster_list().getPostUrl(item.getVideo_id()), vh.posterView);
      }
      vh.titleView.setText(item.getVideo_name());
      IconMapper.getInstance().setIcon(vh.sourceView, seriesInfo.getProviderid());
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          callback.onRemoteClick(item.getVideo_id());
          dismiss();
          isShowing = false;
        }
      });
      return view;
    }
  }
  
  /**
   * Mode 4 version of DownloadVerityAdapter, built on BaseItemAdapter. Each item shows the episode
   * index, and taps follow the same download, animation and counter steps.
   */
  final class LookbackDownloadAdapter extends
      BaseItemAdapter {
    
    public LookbackDownloadAdapter(Activity activity,
        List<SeriesInfoListItem> list) {
      // Passes 5 to the base adapter and then hands over the episode list.
      super(activity, Integer.valueOf(5));
      setItems(list);
    }
    
    @Override
    protected View getItemView(View convertView, int selectedIdx, Object param,
        ViewGroup parent) {
      final SeriesInfoListItem item = (SeriesInfoListItem) param;
      final View view;
      if (convertView == null) {
        view = LayoutInflater.from(parent.getContext()).inflate(
            R.layout.list_item_lookback_download_new, parent, false);
      } else {
        view = convertView;
      }
      view.setClickable(false);
      TextView epizode = (TextView) view.findViewById(R.id.epizode);
      final TextView statusView = (TextView) view.findViewById(R.id.icon);
      IconFont.applyToView(statusView);
      epizode.setText(item.getSeries_idx());
      
      // Same long parsing and task lookup as the mode 8 adapter, so video ids must be decimal
      // numbers here too.
      final DownloadTask task = VideoDownloadManager.getInstance().getTask(
          Long.parseLong(item.getVideo_id()));
      if (task == null) {
        view.setClickable(true);
        statusView.setVisibility(View.GONE);
      } else {
        statusView.setVisibility(View.VISIBLE);
        statusView.setText(activity.getResources().getString(
            R.string.icon_download));
        statusView.setTextColor(activity.getResources().getColor(
            AppConfig.themeColorRes));
      }
      
      // Items tapped in this popup keep their icon through downloadStates, even while the manager
      // has no task for them.
      final boolean isDownloading = downloadStates.get(item.getVideo_id());
      if (isDownloading) {
        statusView.setVisibility(View.VISIBLE);
        statusView.setText(activity.getResources().getString(
            R.string.icon_download));
        statusView.setTextColor(activity.getResources().getColor(
            AppConfig.themeColorRes));
      }
      
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (task == null) {
            if (mode == 3) {
              PlayUrlLoader.instance.startEventDownload(
                  item.getVideo_id(), currentRate);
            } else {
              PlayUrlLoader.instance.startVideoDownload(
                  item.getVideo_id(), currentRate);
            }
            
            // fly a copy of the episode label from the item to the download counter
            int[] rootLocation = new int[2];
            parentLayout = (RelativeLayout) contentView
                .findViewById(R.id.parent);
            parentLayout.getLocationInWindow(rootLocation);
            
            int[] startLoc = new int[2];
            view.getLocationInWindow(startLoc);
            int[] endLoc = new int[2];
            moreCountText.getLocationInWindow(endLoc);
            
            // Same coordinates as the mode 8 rows: the centre of the tapped item and a point on
            // the counter's top edge, both relative to the parent.
            final float startX = startLoc[0] - rootLocation[0]
                + view.getWidth() / 2;
            final float startY = startLoc[1] - rootLocation[1]
                + view.getHeight() / 2;
            final float toX = endLoc[0] - rootLocation[0]
                + moreCountText.getWidth() / 3;
            final float toY = endLoc[1] - rootLocation[1];
            
            final TextView childView = new TextView(activity);
            childView.setText(item.getSeries_idx());
            int color = activity.getResources().getColor(R.color.app_line_color);
            GradientDrawable gd = new GradientDrawable();
            gd.setCornerRadius(0);
            gd.setColor(Color.WHITE);
            gd.setStroke(3, color);
            childView.setBackground(gd);
            childView.setGravity(Gravity.CENTER);
            childView.setTextSize(16);
            childView.setPadding(20, 20, 20, 20);
            childView.setTextColor(Color.BLACK);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                180, 180);
            parentLayout.addView(childView, params);
            final Path path = new Path();
            path.moveTo(startX, startY);
            path.quadTo(startX, startY, toX, toY);
            final PathMeasure pathMeasure = new PathMeasure(path, false);
            
            ValueAnimator pointAnimator = ValueAnimator.ofFloat(0.0f,
                pathMeasure.getLength());
            pointAnimator.setDuration(500);
            pointAnimator.setInterpolator(new LinearInterpolator());
            pointAnimator
                .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                  @Override
                  public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    pathMeasure.getPosTan(value, pathPoint, null);
                    childView.setTranslationX(pathPoint[0]);
                    childView.setTranslationY(pathPoint[1]);
                  }
                });
            pointAnimator.start();
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(childView,
                "lucw", new float[] {
                    1.0f, 0.0f
                }).setDuration(600);
            alphaAnimator.start();
            alphaAnimator
                .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                  @Override
                  public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    childView.setAlpha(value);
                    childView.setScaleX(value);
                    childView.setScaleY(value);
                  }
                });
            pointAnimator.addListener(new Animator.AnimatorListener() {
              @Override
              public void onAnimationStart(Animator animation) {
              }
              
              @Override
              public void onAnimationRepeat(Animator animation) {
              }
              
              @Override
              public void onAnimationEnd(Animator animation) {
                parentLayout.removeView(childView);
              }
              
              @Override
              public void onAnimationCancel(Animator animation) {
              }
            });
            
            // The counter text must still parse as an integer, which holds as long as only this
            // code and setupRateView write to it.
            int count = Integer.parseInt(moreCountText.getText().toString()) + 1;
            moreCountText.setText(String.valueOf(count));
            downloadStates.put(item.getVideo_id(), !isDownloading);
            notifyDataSetChanged();
            
          }
        }
      });
      
      return view;
    }
    
  }
  
  /**
   * Mode 9 list. It shows the name and episode index with the status icon hidden. The adapter is
   * itself the click listener for every row, and each row's tag carries its video id.
   */
  final class SeriesListAdapter extends ArrayAdapter<SeriesInfoListItem> implements View.OnClickListener {
    
    public SeriesListAdapter(Activity activity, List<SeriesInfoListItem> objects) {
      super(activity, 0, objects);
    }
    
    @Override
    public View getView(int position, View view, ViewGroup parent) {
      if (view == null) {
        view = LayoutInflater.from(activity).inflate(
            R.layout.list_item_download_verity, parent, false);
      }
      final SeriesInfoListItem item = getItem(position);
      ((TextView) view.findViewById(R.id.name)).setText(item.getVideo_name()
          + "  " + item.getSeries_idx());
      
      TextView statusView = (TextView) view.findViewById(R.id.icon);
      statusView.setVisibility(View.GONE);
      
      // The tag is rewritten on every bind, so a recycled row reports the id of the item it now
      // shows.
      view.setTag(item.getVideo_id());
      view.setOnClickListener(this);
      return view;
    }

    @Override
    public void onClick(View v) {
      // A row without a tag is ignored. Otherwise the id goes to the callback before the popup
      // closes.
      if (v.getTag() != null) {
        String videoId = (String) v.getTag();
        callback.onRemoteClick(videoId);
        dismiss();
        isShowing = false;
      }
      
    }
  }
  
  /**
   * Mode 6 picker on BaseItemAdapter. It shows episode indices with the status icon hidden. A tap
   * sends the tagged video id to the callback and dismisses the popup.
   */
  final class SeriesIndexAdapter extends
      BaseItemAdapter implements View.OnClickListener {

    public SeriesIndexAdapter(Activity activity, List<SeriesInfoListItem> objects) {
      super(activity, 5);
      setItems(objects);
    }

    @Override
    protected View getItemView(View view, int selectedIdx, Object param, ViewGroup parent) {
      final SeriesInfoListItem item = (SeriesInfoListItem) param;
      final View vView;
      if (view == null) {
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_lookback_download_new, parent, false);
      } 
      // vView is a final copy of view, the inflated or recycled row, taken after the null check.
      vView = view;
      
      TextView vSeriesidx = (TextView)view.findViewById(R.id.epizode);
      final TextView statusView = (TextView) view.findViewById(R.id.icon);
      statusView.setVisibility(View.GONE);
      vSeriesidx.setText(item.getSeries_idx());
      
      vView.setOnClickListener(this);
      vView.setTag(item.getVideo_id());
      return vView;
    }
    
    @Override 
    public void onClick(View v) {
      String videoId = (String) v.getTag();
      if (videoId != null) {
        callback.onRemoteClick(videoId);
        dismiss();
        isShowing = false;
      }
    }
    
  }
  
  /**
   * Shows or hides the row of rate buttons. It is attached only when more than one rate is
   * offered.
   */
  View.OnClickListener rateToggleListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (rateLayout.getVisibility() == View.VISIBLE) {
        rateLayout.setVisibility(View.GONE);
      } else {
        rateLayout.setVisibility(View.VISIBLE);
      }
    }
  };
  
  /**
   * Opens MyHomeActivity with type 103. The popup is not dismissed, so it is still there when the
   * user comes back.
   */
  View.OnClickListener moreClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      Intent intent = new Intent(activity, MyHomeActivity.class);
      intent.putExtra("type", 103);
      activity.startActivity(intent);
    }
  };
  
  /**
   * Each rate button's tag is read as its rate key, and currentRate must already be set. A new
   * rate only updates currentRate and the label. Download taps read currentRate when they fire, so
   * later downloads use it.
   */
  View.OnClickListener rateSelectListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (!currentRate.equals(v.getTag().toString())) {
        currentRate = v.getTag().toString();
        rateText.setText(RATE_LABELS.get(RATE_KEYS.indexOf(currentRate)));
      }
    }
  };
  
  /**
   * Two-float point buffer shared by every movement animation. Each update fills it through
   * getPosTan and reads it back within the same callback.
   */
  final float[] pathPoint = new float[2];
}
