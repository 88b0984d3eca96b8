/*
 * Builds one large recommendation card from the grid_item_recommend_big layout and fills it with a
 * single program item. createView inflates the card and keeps it hidden until setItem supplies an
 * item; both call populateView, which looks up the child views, picks the VIP label or playback
 * corner, loads the poster through Glide, and sets the texts. createView must run before setItem,
 * because populateView uses itemView without a null check once an item is set. Clicks forward the
 * public typeChildren and the current item to the public listener, which the owner assigns after
 * construction.
 */
package com.melsadex.join.homed.mobile.yixing.widget.programs;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.api.IconMapper;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.widget.RatioImageView;

public class BigRecommendItem implements View.OnClickListener {
    private static String TAG = BigRecommendItem.class.getSimpleName();
    public SectionClickListener listener;
    public TypeListObject.TypeChildren typeChildren;
    private Context context;
    private ViewGroup parent;
    private ProgramListObject.ProgramListItem item;
    private View itemView;
    private RatioImageView poster;
    private TextView sourceText;
    private TextView vipText;
    private ImageView playbackCorner;
    private TextView nameText;
    private TextView posterText;
    private TextView titleText;
    private TextView iconText;
    private ProgressBar progressBar;
    private ImageView subjectFlag;

    public BigRecommendItem(Context context, ViewGroup parent) {
        this.context = context;
        this.item = null;
        this.parent = parent;
    }

    /**
     * The flag argument is not read, and item keeps its default of null, so this behaves like the
     * two-argument constructor.
     */
    public BigRecommendItem(Context context, ViewGroup parent, byte flag) {
        this.context = context;
        this.parent = parent;
    }

    public final View createView() {
        itemView = LayoutInflater.from(context).inflate(R.layout.grid_item_recommend_big, parent, false);
        // Both the poster and the whole card start GONE; populateView returns at once while item
        // is null, so the card stays hidden until setItem gives it an item.
        itemView.findViewById(R.id.img).setVisibility(View.GONE);
        itemView.setVisibility(View.GONE);
        populateView();
        return itemView;
    }

    public final void setItem(ProgramListObject.ProgramListItem item) {
        this.item = item;
        populateView();
    }

    private void populateView() {
        if (item == null) return;
        itemView.setVisibility(View.VISIBLE);
        poster = (RatioImageView) itemView.findViewById(R.id.img);
        poster.setVisibility(View.VISIBLE);
        sourceText = (TextView) itemView.findViewById(R.id.program_source);
        vipText = (TextView) itemView.findViewById(R.id.vip_text);
        playbackCorner = (ImageView) itemView.findViewById(R.id.playback_corner);
        // A value of 0 shows the VIP label and hides the playback corner; any other value hides
        // the label and shows the corner only for lookback items or type 4.
        if (item.getIs_purchased() == 0) {
            if (item.getType() == 1) {
                // The cast requires vipText to sit in a FrameLayout; only type 1 items get the 2dp
                // bottom margin, and other types keep whatever margin the view already has.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) vipText.getLayoutParams();
                layoutParams.bottomMargin = (int) AppConfig.dpToPx(2.0F);
                vipText.setLayoutParams(layoutParams);
            }
            vipText.setVisibility(View.VISIBLE);
            playbackCorner.setVisibility(View.GONE);
        } else {
            vipText.setVisibility(View.GONE);
            if (item.isAddLookbackCorner() || item.getType() == 4) {
                playbackCorner.setVisibility(View.VISIBLE);
            } else {
                playbackCorner.setVisibility(View.GONE);
            }
        }

        // Type 1 posters use realtime URLs with no disk cache, so each bind fetches them afresh;
        // the banner-size URL is preferred and the plain realtime URL is the fallback.
        if (item.getType() == 1) {
            if (item.getPoster_list() != null && !TextUtils.isEmpty(item.getPoster_list().getRealtimePostUrlBySize(AppConfig.bannerSize))) {
                Glide.with(context).load(item.getPoster_list().getRealtimePostUrlBySize(AppConfig.bannerSize)).diskCacheStrategy(DiskCacheStrategy.NONE).into(poster);
            } else if (item.getPoster_list() != null) {
                // This branch runs only when getPoster_list() is non-null; otherwise no image
                // is loaded.
                Glide.with(context).load(item.getPoster_list().getRealtimePostUrl()).diskCacheStrategy(DiskCacheStrategy.NONE).into(poster);
            }
        } else {
            // Other types test the banner-size URL only for null, so an empty string is still
            // loaded; SOURCE caching keeps the downloaded original on disk.
            if (item.getPoster_list().getPostUrlBySize(AppConfig.bannerSize) != null) {
                Glide.with(context).load(item.getPoster_list().getPostUrlBySize(AppConfig.bannerSize)).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(poster);
            } else {
                Glide.with(context).load(item.getPoster_list().getPostUrl()).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(poster);
            }
        }

        posterText = (TextView) itemView.findViewById(R.id.textview_poster);

        nameText = (TextView) itemView.findViewById(R.id.name);
        titleText = (TextView) itemView.findViewById(R.id.title);
        iconText = (TextView) itemView.findViewById(R.id.icon);
        subjectFlag = (ImageView) itemView.findViewById(R.id.subject_flag);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progress);

        // The icon and progress bar are hidden for every item type, even after the icon font and
        // theme colour are applied.
        iconText.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        IconFont.applyToView(iconText);
        iconText.setTextColor(context.getResources().getColor(AppConfig.themeColorRes));
        sourceText.setVisibility(View.VISIBLE);
        // The source label is filled from the item's source through the shared IconMapper, but it
        // is hidden again below for every type other than 1.
        IconMapper.getInstance().setIcon(sourceText, item.getSource());

        nameText.setText(item.getName());
        nameText.setVisibility(View.VISIBLE);

        posterText.setText(ProgramTextFormatter.getProgramText(item));
        posterText.setVisibility(View.VISIBLE);

        // Types other than 1 show the title view with empty text instead of the source label.
        if (item.getType() != 1) {
            iconText.setVisibility(View.GONE);
            sourceText.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
            // The description is checked but the title is always cleared
            TextUtils.isEmpty(item.getDesc());
            titleText.setText("");
        }

        // Subject items (type 21) swap the poster caption for the subject flag, so the empty-text
        // check below skips them.
        if (item.getType() == 21) {
            posterText.setVisibility(View.GONE);
            subjectFlag.setVisibility(View.VISIBLE);
        } else {
            subjectFlag.setVisibility(View.GONE);
        }

        // The caption is hidden when ProgramTextFormatter returns empty text, so an empty overlay
        // is never drawn.
        if (posterText.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(posterText.getText().toString())) {
                posterText.setVisibility(View.GONE);
            }
        }

        // The tag holds the item, but onClick reads the item field directly.
        itemView.setTag(item);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored until the owner assigns a listener.
        if (listener != null) {
            listener.onItemClick(typeChildren, item);
        }
    }
}
