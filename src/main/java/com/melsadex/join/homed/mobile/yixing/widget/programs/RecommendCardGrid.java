/*
 * Shows recommended items as a two-column card grid. setup builds a GridAdapter over the current
 * recommends list and registers it with a LoadingDialog. setItems later swaps in new data and asks
 * the adapter to redraw. getItemView binds one RecommendInfo to a recycled or newly inflated
 * grid_item_recommend view, choosing by item type which badges, images, progress bar and text
 * lines are visible. Each bound view carries its item as its tag, so the one adapter-wide onClick
 * can pass that item, with typeChildren, to the listener.
 */
package com.melsadex.join.homed.mobile.yixing.widget.programs;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.melsadex.android.widget.LoadingDialog;
import cn.melsadex.android.widget.MultiColumnAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.widget.RatioImageView;

import java.util.List;

public class RecommendCardGrid {
    private static String TAG = RecommendCardGrid.class.getSimpleName();
    /**
     * Used both for the Activity cast in setup and for the resource and Glide lookups in
     * getItemView.
     */
    Context context;
    GridAdapter adapter;
    /**
     * Passed unchanged to the listener with every click; nothing in this class assigns it.
     */
    TypeListObject.TypeChildren typeChildren;
    List<RecommendData.RecommendInfo> recommends;

    /**
     * When null, taps on cards are ignored.
     */
    RecommendClickListener listener;

    final class GridAdapter extends MultiColumnAdapter implements View.OnClickListener {


        public GridAdapter(Activity activity, List<RecommendData.RecommendInfo> recommends) {
            // 2 is the column count; the padding in getItemView treats even positions as the left
            // column.
            super(activity, 2);
            this.setData(recommends);
        }

        int count = 0;

        @Override
        protected View getItemView(View convertView, int position, Object item, ViewGroup parent)
        {
            RecommendData.RecommendInfo program = (RecommendData.RecommendInfo) item;

            View viewToReturn = convertView;
            // Views are reused, which is why the visibility checks below set their widgets on both
            // branches, overwriting what the previous item left.
            if (viewToReturn == null) {
                viewToReturn = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_recommend, parent, false);
            }

            RatioImageView image = (RatioImageView) viewToReturn.findViewById(R.id.img);
            TextView programSource = (TextView) viewToReturn.findViewById(R.id.program_source);
            TextView textview_poster = (TextView) viewToReturn.findViewById(R.id.icon_poster);
            ImageView logo = (ImageView) viewToReturn.findViewById(R.id.playback_corner);

            TextView hasBought = (TextView) viewToReturn.findViewById(R.id.vip_text);

            ImageView channleLogo = (ImageView) viewToReturn.findViewById(R.id.img_channel_logo);
            // An Is_purchased of 0 shows the vip_text badge and hides playback_corner. Any other
            // value hides the badge and shows the corner only when isAddLookbackCorner is true or
            // the type is 4.
            if (program.getIs_purchased() == 0) {
                hasBought.setVisibility(View.VISIBLE);
                logo.setVisibility(View.GONE);
            } else {
                hasBought.setVisibility(View.GONE);
                if (program.isAddLookbackCorner() || program.getType() == 4) {
                    logo.setVisibility(View.VISIBLE);
                } else {
                    logo.setVisibility(View.GONE);
                }
            }
            // For type 1 the small-thumbnail poster URL is loaded into the channel-logo view over
            // a white icon_poster background, not into the main image. When that URL is empty, the
            // main image is shown and both overlay views are hidden. Other types hide the overlays
            // and load getPostUrl into the main image, skipping the load when it is null.
            if (program.getType() == 1) {
                String poster = program.getPoster_list().getPostUrlBySize(AppConfig.thumbSizeSmall);
                if(TextUtils.isEmpty(poster)){
                    image.setVisibility(View.VISIBLE);
                    textview_poster.setVisibility(View.GONE);
                    channleLogo.setVisibility(View.GONE);
                }else{
                    textview_poster.setVisibility(View.VISIBLE);
                    textview_poster.setBackgroundColor(context.getResources().getColor(R.color.white));
                    channleLogo.setVisibility(View.VISIBLE);
                    // DiskCacheStrategy.SOURCE keeps the downloaded original on disk, so later
                    // binds of the same URL can reuse it.
                    Glide.with(context).load(poster).diskCacheStrategy(DiskCacheStrategy.SOURCE).
                            into(channleLogo);
                }
            } else {
                textview_poster.setVisibility(View.GONE);
                channleLogo.setVisibility(View.GONE);
                if (program.getPoster_list().getPostUrl() != null)
                    Glide.with(context).load(program.getPoster_list().getPostUrl()).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(image);

            }

            TextView textview = (TextView) viewToReturn.findViewById(R.id.textview_poster);
            TextView name = (TextView) viewToReturn.findViewById(R.id.name);
            TextView showTimes = (TextView) viewToReturn.findViewById(R.id.title);
            TextView source = (TextView) viewToReturn.findViewById(R.id.icon);
            ProgressBar progress = (ProgressBar) viewToReturn.findViewById(R.id.progress);
            ImageView logoFlag = (ImageView) viewToReturn.findViewById(R.id.subject_flag);

            // Defaults for every item: icon shown, progress hidden, title set to the show count
            // followed by 次. The type checks below override these.
            source.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);
            IconFont.applyToView(source);
            source.setTextColor(context.getResources().getColor(AppConfig.themeColorRes));
            showTimes.setText(program.getShowTimes() + "次");

            // Even positions get 10dp left and 5dp right, odd positions 5dp left and 10dp right,
            // with 4dp top and bottom. The outer edges get 10dp and the gap between two cards adds
            // up to 10dp. For example, position 3 is odd, so it gets 5, 4, 10, 4.
            if (position % 2 == 0) {
                viewToReturn.setPadding(((int) AppConfig.dpToPx(10)), (int) AppConfig.dpToPx(4),
                        ((int) AppConfig.dpToPx(5)), (int) AppConfig.dpToPx(4));
            } else {
                viewToReturn.setPadding(((int) AppConfig.dpToPx(5)), (int) AppConfig.dpToPx(4),
                        ((int) AppConfig.dpToPx(10)), (int) AppConfig.dpToPx(4));

            }
            name.setText(program.getName());
            textview.setText(ProgramTextFormatter.getRecommendText(program));
            textview.setVisibility(View.VISIBLE);
            // Type 1 shows a progress bar filled to ProgramTextFormatter's percent and hides the
            // icon. It replaces the show count with the first pf info name, or with empty text
            // when that list is empty.
            if (program.getType() == 1) {
                progress.setVisibility(View.VISIBLE);
                progress.setProgress(ProgramTextFormatter.getProgressPercent(program));
                name.setText(program.getName());
                if(program.getPfInfoList().size() > 0){
                    showTimes.setText(program.getPfInfoList().get(0).getName());
                }else {
                    showTimes.setText("");
                }
                source.setVisibility(View.GONE);
                showTimes.setVisibility(View.VISIBLE);
            } else {
                source.setVisibility(View.VISIBLE);
                showTimes.setVisibility(View.VISIBLE);
            }

            // This check runs after the type 1 block, so for type 21 its hiding wins. showTimes
            // becomes INVISIBLE rather than GONE, so it keeps its space in the layout.
            if (program.getType() == 21) {
                logoFlag.setVisibility(View.VISIBLE);
                textview.setVisibility(View.GONE);
                source.setVisibility(View.GONE);

                showTimes.setVisibility(View.INVISIBLE);
            }else {
                logoFlag.setVisibility(View.GONE);
            }

            // program_source is hidden for every item in this grid.
            programSource.setVisibility(View.GONE);

            // Runs last so that textview collapses when getRecommendText produced no text. If type
            // 21 already hid it, it stays hidden.
            if (textview.getVisibility() == View.VISIBLE && TextUtils.isEmpty(textview.getText().toString())) {
                textview.setVisibility(View.GONE);
            }
            // onClick reads this tag back; the adapter itself is the click listener for every
            // card.
            viewToReturn.setTag(program);
            viewToReturn.setOnClickListener(this);

            return viewToReturn;
        }

        @Override
        public void onClick(View v) {
            RecommendData.RecommendInfo program = (RecommendData.RecommendInfo) v.getTag();
            if(listener != null)
            listener.onItemClick(typeChildren,program);
        }
    }

    /**
     * recommends starts null, so an adapter built by setup holds no data until setItems is called.
     */
    public RecommendCardGrid(Context context) {
        this.context = context;
        this.recommends = null;
    }

    /**
     * Creates the grid's adapter (the context must be an Activity) and adds it to the list.
     */
    public final void setup(LoadingDialog loadingDialog) {
        // The adapter is seeded with whatever recommends currently holds, which is null on the
        // first call.
        adapter = new GridAdapter((Activity) context, recommends);
        loadingDialog.addAdapter(adapter);
    }

    /**
     * This does nothing until adapter has been assigned (setup). Data passed in before that is dropped and
     * is not kept in recommends.
     */
    final public void setItems(List<RecommendData.RecommendInfo> recommends) {
        if (adapter != null) {
            this.recommends = recommends;
            // Without this notify, the attached list would keep drawing the old rows.
            adapter.setData(recommends);
            adapter.notifyDataSetChanged();
        }
    }

}
