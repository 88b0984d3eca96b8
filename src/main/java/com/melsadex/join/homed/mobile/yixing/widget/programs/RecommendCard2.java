/*
 * Binds one recommendation entry to a card view. setup inflates the layout and adds it, hidden, to
 * the loading dialog. Each setItem then stores the entry and runs bindView, which looks up the
 * child views, picks the visible ones from the purchase flag and the type, loads images with Glide
 * and wires the click. Types 1, 8, 9 and 21 get their own layouts, and type 21 is applied last so
 * it overrides the rest.
 */
package com.melsadex.join.homed.mobile.yixing.widget.programs;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.api.IconMapper;
import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.widget.RatioImageView;

import cn.melsadex.android.widget.LoadingDialog;

/**
 * A large recommendation card. itemView must be assigned (setup) before setItem, because bindView
 * reads it without a null check.
 */
public class RecommendCard2 implements View.OnClickListener {
    private static String TAG = RecommendCard2.class.getSimpleName();
    Context context;
    RecommendData.RecommendInfo info;
    /**
     * Read when the card is clicked rather than when it is bound, so it may be assigned after
     * setItem; while it is null, clicks do nothing.
     */
    RecommendClickListener listener;
    ViewGroup parent;
    View itemView;
    private TextView sourceText;
    private TextView nameText;
    private TextView titleText;
    private ImageView channelLogo;
    private TextView iconText;
    private ProgressBar progressBar;
    private RatioImageView posterImage;
    private TextView posterText;
    /**
     * Only passed back through listener.onItemClick; nothing in this class assigns it, so the
     * owner sets it directly.
     */
    TypeListObject.TypeChildren typeChildren;
    private ImageView subjectFlag;
    private ImageView playbackCorner;
    private TextView vipText;
    private TextView iconPoster;

    public RecommendCard2(Context mContext, ViewGroup mParent) {
        this.context = mContext;
        // Stays null until setItem receives a non-null entry, and bindView dereferences it without
        // a check.
        this.info = null;
        this.parent = mParent;
    }

    /**
     * Creates the card's view and adds it to the list; it stays hidden until an item is set.
     */
    public final void setup(LoadingDialog loadingDialog) {
        // attachToRoot is false, so parent only supplies layout parameters; the dialog is what
        // receives the view.
        this.itemView = LayoutInflater.from(this.context).inflate(R.layout.grid_item_recommend, this.parent, false);
        this.itemView.setVisibility(View.GONE);
        loadingDialog.addView(this.itemView);
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Child views are looked up again on every bind, so the fields always point into the current
     * itemView.
     */
    final void bindView() {
        this.itemView.setVisibility(View.VISIBLE);

        this.posterImage = (RatioImageView) this.itemView.findViewById(R.id.img);
        // The poster is never hidden in this method; only type 1 with a non-empty logo URL adds
        // the logo and its white backing as well.
        this.posterImage.setVisibility(View.VISIBLE);
        this.sourceText = (TextView) this.itemView.findViewById(R.id.program_source);
        this.vipText = (TextView) this.itemView.findViewById(R.id.vip_text);
        this.iconPoster = (TextView) this.itemView.findViewById(R.id.icon_poster);
        this.playbackCorner = (ImageView) this.itemView.findViewById(R.id.playback_corner);
        this.channelLogo = (ImageView) this.itemView.findViewById(R.id.img_channel_logo);

        // An unpurchased entry (flag 0) shows the VIP label and no playback corner. A purchased
        // one shows the corner only for type 4 or when isAddLookbackCorner is set, so a purchased
        // type 2 entry without the flag shows neither.
        if (this.info.getIs_purchased() == 0) {
            this.vipText.setVisibility(View.VISIBLE);
            this.playbackCorner.setVisibility(View.GONE);
        } else {
            this.vipText.setVisibility(View.GONE);
            if (this.info.getType() == 4 || this.info.isAddLookbackCorner()) {
                this.playbackCorner.setVisibility(View.VISIBLE);
            } else {
                this.playbackCorner.setVisibility(View.GONE);
            }
        }

        if (this.info.getType() == 1) {
            // For type 1 the small-size URL is used as a channel logo; an empty or null URL leaves
            // only the plain poster, with the logo views hidden.
            String logoPostUrl = this.info.getPoster_list().getPostUrlBySize(AppConfig.thumbSizeSmall);
            if (TextUtils.isEmpty(logoPostUrl)) {
                this.posterImage.setVisibility(View.VISIBLE);
                this.channelLogo.setVisibility(View.GONE);
                this.iconPoster.setVisibility(View.GONE);
            } else {
                this.iconPoster.setVisibility(View.VISIBLE);
                this.iconPoster.setBackgroundColor(this.context.getResources().getColor(R.color.white));
                this.channelLogo.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(logoPostUrl)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(channelLogo);
            }

        } else {
            this.channelLogo.setVisibility(View.GONE);
            this.iconPoster.setVisibility(View.GONE);
            // Prefers the banner-size poster and otherwise loads the default poster URL; the
            // second test is the negation of the first, so it acts as a plain else.
            if(this.info.getPoster_list().getPostUrlBySize(AppConfig.bannerSize) != null){
                Glide.with(context).load(this.info.getPoster_list().getPostUrlBySize(AppConfig.bannerSize)).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(this.posterImage);
            } else if (this.info.getPoster_list().getPostUrlBySize(AppConfig.bannerSize) == null){
                Glide.with(context).load(this.info.getPoster_list().getPostUrl()).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(this.posterImage);
            }
        }
        this.posterText = (TextView) this.itemView.findViewById(R.id.textview_poster);
        this.nameText = (TextView) this.itemView.findViewById(R.id.name);
        this.titleText = (TextView) this.itemView.findViewById(R.id.title);
        this.iconText = (TextView) this.itemView.findViewById(R.id.icon);
        this.subjectFlag = (ImageView) this.itemView.findViewById(R.id.subject_flag);
        this.progressBar = (ProgressBar) this.itemView.findViewById(R.id.progress);

        // Defaults applied before the type rules below change them.
        this.iconText.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.GONE);
        IconFont.applyToView((TextView) this.iconText);
        this.iconText.setTextColor(this.context.getResources().getColor(AppConfig.themeColorRes));;

        this.sourceText.setVisibility(View.VISIBLE);
        IconMapper.getInstance();
        IconMapper.setIcon(this.sourceText, this.info.getSource());
        this.nameText.setText(this.info.getName());
        this.nameText.setVisibility(View.VISIBLE);

        this.posterText.setText(ProgramTextFormatter.getRecommendText(this.info));
        this.posterText.setVisibility(View.VISIBLE);
        // Type 1 shows a progress bar with ProgramTextFormatter's percent, keeps the poster text's
        // space while hiding it, and titles the card with the first PfInfo name.
        if ((this.info.getType() == 1)) {
            this.sourceText.setVisibility(View.GONE);
            this.progressBar.setVisibility(View.VISIBLE);
            this.progressBar.setProgress(ProgramTextFormatter.getProgressPercent(this.info));
            this.nameText.setText(this.info.getName());
            this.nameText.setVisibility(View.VISIBLE);
            this.posterText.setVisibility(View.INVISIBLE);
            this.titleText.setVisibility(View.VISIBLE);

            // getPfInfoList must be non-null here; an empty list shows a fixed no-programme-info
            // text instead.
            if (this.info.getPfInfoList().size() > 0) {
                this.titleText.setText(((RecommendData.PfInfo) this.info.getPfInfoList().get(0)).getName());
            } else {
                this.titleText.setText("无节目信息");
            }

        } else {
            // Types 8 and 9 hide the poster text but keep its space. Every type other than 1 shows
            // the icon and titles the card with getShowTimes plus 次, so 120 gives 120次.
            if (this.info.getType() == 9 || this.info.getType() == 8) {
                this.posterText.setVisibility(View.INVISIBLE);
            }
            this.iconText.setVisibility(View.VISIBLE);
            this.sourceText.setVisibility(View.GONE);
            this.titleText.setVisibility(View.VISIBLE);
            this.titleText.setText(this.info.getShowTimes() + "次");
        }

        // Runs after the branch above, so type 21 wins: the icon and the poster text are removed,
        // the title keeps its space but is hidden, and the subject flag is shown.
        if (this.info.getType() == 21) {
            this.iconText.setVisibility(View.GONE);
            this.posterText.setVisibility(View.GONE);
            this.titleText.setVisibility(View.INVISIBLE);
            this.subjectFlag.setVisibility(View.VISIBLE);
        } else {
            this.subjectFlag.setVisibility(View.GONE);
        }

        // Checked last so it sees the final visibility: a poster text that is still VISIBLE but
        // empty collapses to GONE, while an INVISIBLE one keeps its space.
        if (this.posterText.getVisibility() == View.VISIBLE && TextUtils.isEmpty(this.posterText.getText().toString())) {
            this.posterText.setVisibility(View.GONE);
        }
        this.itemView.setTag(this.info);
        // A new listener is set on each bind; it reads listener and info at click time, so it
        // reports the latest bound entry.
        this.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (RecommendCard2.this.listener != null) {
                    RecommendCard2.this.listener.onItemClick(RecommendCard2.this.typeChildren, RecommendCard2.this.info);
                }
            }
        });
    }

    public final void setItem(RecommendData.RecommendInfo info) {
        // A null entry is ignored, leaving the previous binding, or the still-hidden view,
        // unchanged.
        if (info != null) {
            this.info = info;
            bindView();
        }
    }
}
