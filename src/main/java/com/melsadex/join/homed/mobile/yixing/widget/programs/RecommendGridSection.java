/*
 * Splits one list of programs between a one-column list adapter and a two-column grid adapter that
 * make up one section. refresh reads programs and hands each adapter a subList slice of it.
 * setPrograms replaces programs and then refreshes. This class never creates either adapter:
 * callers assign listAdapter and gridAdapter, and optionally typeChildren and clickListener,
 * before refresh will act. A tap in either adapter reports the program and typeChildren to
 * clickListener, and getEpisodeText builds the episode caption that the grid shows for types 2 and
 * 4.
 */
package com.melsadex.join.homed.mobile.yixing.widget.programs;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.melsadex.android.widget.MultiColumnAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.widget.RatioImageView;

import java.util.List;

public class RecommendGridSection {
    private static String TAG = RecommendGridSection.class.getSimpleName();
    /**
     * Used for resources, for the ListAdapter's inflater and for dbHelper lookups.
     */
    public Context context;
    public TypeListObject.TypeChildren typeChildren;
    public ListAdapter listAdapter;
    public GridAdapter gridAdapter;
    /**
     * When null, refresh returns without touching either adapter.
     */
    public List<ProgramListObject.ProgramListItem> programs;

    /**
     * When null, taps in both adapters do nothing.
     */
    public SectionClickListener clickListener;


    public RecommendGridSection(Context context, List<ProgramListObject.ProgramListItem> programs) {
        this.context = context;

        this.programs = programs;
    }

    public final class GridAdapter extends MultiColumnAdapter implements View.OnClickListener {

        public GridAdapter(Activity activity, List<ProgramListObject.ProgramListItem> programs) {
            // Two columns; even positions are padded as the left column below.
            super(activity, 2);
            this.setData(programs);
        }

        int count = 0;


        @Override
        protected View getItemView(View convertView, int position, Object item, ViewGroup parent)
        {
            ProgramListObject.ProgramListItem program = (ProgramListObject.ProgramListItem) item;

            View viewToReturn = convertView;
            if (viewToReturn == null) {
                viewToReturn = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_recommend, parent, false);
            }

            RatioImageView image = (RatioImageView) viewToReturn.findViewById(R.id.img);
            TextView program_source = (TextView) viewToReturn.findViewById(R.id.program_source);
            IconFont.applyToView(program_source);
            TextView vipText = (TextView) viewToReturn.findViewById(R.id.vip_text);

            // The vip_text badge is shown only when Is_purchased is 0; the else branch hides it
            // again on recycled views.
            if (program.getIs_purchased() == 0) {
                vipText.setVisibility(View.VISIBLE);
            } else {
                vipText.setVisibility(View.GONE);
            }

            // Type 1 loads getRealtimePostUrl with DiskCacheStrategy.NONE, so each bind fetches
            // the image again instead of reading a disk copy. Other types load getPostUrl with
            // SOURCE caching. No load is made when poster_list is null or the chosen URL is
            // missing.
            if (program.getType() == 1)
            {
                if (program.getPoster_list() != null && !TextUtils.isEmpty(program.getPoster_list().getRealtimePostUrl()))
                    Glide.with(image.getContext()).load(program.getPoster_list().getRealtimePostUrl()).diskCacheStrategy(DiskCacheStrategy.NONE).into(image);
            } else if (program.getPoster_list() != null && program.getPoster_list().getPostUrl() != null)
                Glide.with(image.getContext()).load(program.getPoster_list().getPostUrl()).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(image);

            TextView textview = (TextView) viewToReturn.findViewById(R.id.textview_poster);
            TextView name = (TextView) viewToReturn.findViewById(R.id.name);
            TextView showTimes = (TextView) viewToReturn.findViewById(R.id.title);
            TextView source = (TextView) viewToReturn.findViewById(R.id.icon);
            ProgressBar progress = (ProgressBar) viewToReturn.findViewById(R.id.progress);


            // Defaults for every item: icon shown in the theme colour and with the icon font,
            // progress hidden, title set to the show count followed by 次.
            source.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);
            IconFont.applyToView(source);
            source.setTextColor(context.getResources().getColor(AppConfig.themeColorRes));
            showTimes.setText(program.getShowTimes() + "次");
            showTimes.setVisibility(View.VISIBLE);

            // Same padding rule as the card grid: for example, position 0 gets 10, 4, 5, 4 and
            // position 1 gets 5, 4, 10, 4.
            if (position % 2 == 0) {
                viewToReturn.setPadding(((int) AppConfig.dpToPx(10)), (int) AppConfig.dpToPx(4),
                        ((int) AppConfig.dpToPx(5)), (int) AppConfig.dpToPx(4));
            } else {
                viewToReturn.setPadding(((int) AppConfig.dpToPx(5)), (int) AppConfig.dpToPx(4),
                        ((int) AppConfig.dpToPx(10)), (int) AppConfig.dpToPx(4));

            }
            name.setText(program.getName());
            // textview is only given text and shown for types 4 and 2, and hidden for every other
            // type, so a recycled view never keeps its previous text.
            if (program.getType() == 4) {
                textview.setText(getEpisodeText(program));
                textview.setVisibility(View.VISIBLE);
            }
            if (program.getType() == 2) {
                textview.setText(getEpisodeText(program));
                textview.setVisibility(View.VISIBLE);
            }
            if (program.getType() != 4 && program.getType() != 2) {
                textview.setVisibility(View.GONE);
            }

            // onClick reads this tag back.
            viewToReturn.setTag(program);
            viewToReturn.setOnClickListener(this);

            return viewToReturn;
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                // The cast relies on the tag set in getItemView.
                clickListener.onItemClick(typeChildren, (ProgramListObject.ProgramListItem) v.getTag());
            }
        }
    }

    /**
     * Single-column list using list_item_news4, with lookups cached in a ViewHolder kept as the
     * row's tag.
     */
    public final class ListAdapter extends MultiColumnAdapter {
        public ListAdapter(Activity activity, List<ProgramListObject.ProgramListItem> programs) {
            super(activity, 1);
            this.setData(programs);
        }

        @Override
        protected View getItemView(View convertView, int position, Object item, ViewGroup parent) {
            final ProgramListObject.ProgramListItem program = (ProgramListObject.ProgramListItem) item;

            ViewHolder holder;
            // The holder is built once per inflated row. The icon font is applied only here
            // because it stays on the reused view.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_news4, parent, false);
                holder = new ViewHolder();
                holder.icon = (TextView) convertView.findViewById(R.id.icon);
                IconFont.applyToView(holder.icon);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.name.setText(program.getName());

            // The name is drawn in color_1 when dbHelper holds no DataNews record for the current
            // userId and this program id, and in color_8 when it does.
            if (dbHelper.getInstance(context).getDataView(dbHelper.DataType.DataNews, "" + AppConfig.userId, program.getId()) == null) {
                holder.name.setTextColor(context.getResources().getColor(R.color.color_1));
            } else {
                holder.name.setTextColor(context.getResources().getColor(R.color.color_8));
            }

            // A new listener is made on each bind and captures this row's program, so a recycled
            // row reports the item it now shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick(typeChildren, program);
                    }
                }
            });

            return convertView;
        }

        final class ViewHolder {
            TextView name;
            TextView icon;
        }
    }

    // 填充连续剧的集信息
    public final String getEpisodeText(ProgramListObject.ProgramListItem program) {
        // Type 21 gets no caption. A Current_idx of exactly 8 characters is treated as a date,
        // formatted by ProgramTextFormatter.formatDate and followed by 期.
        if (program.getType() == 21) return "";
        if (program.getCurrent_idx().length() == 8) {
            return ProgramTextFormatter.formatDate(program.getCurrent_idx()) + "期";
        }
        // The series counts as finished when Current_idx equals Series_total as text: "30" with a
        // total of 30 is finished, "28" is not. Both branches prefer a ShowEvent_idx of at least 8
        // characters, formatted as a date. Otherwise a finished series uses total_series and an
        // unfinished one uses update_to_latest, each filled with ShowCurrent_idx.
        boolean finished = program.getCurrent_idx().equals("" + program.getSeries_total());
        if (finished) {
            if (program.getShowEvent_idx() != null && program.getShowEvent_idx().length() >= 8)
                return ProgramTextFormatter.formatDate(program.getShowEvent_idx()) + "期";
            else
                return String.format(context.getResources().getString(R.string.total_series), program.getShowCurrent_idx());
        } else {

            if (program.getShowEvent_idx() != null && program.getShowEvent_idx().length() >= 8)
                return ProgramTextFormatter.formatDate(program.getShowEvent_idx()) + "期";
            else
                return String.format(context.getResources().getString(R.string.update_to_latest), program.getShowCurrent_idx());
        }
    }

    // 外部数据变更，刷新
    public final void refresh() {
        // Two programs or fewer all go to the list. Three shows only the first two. Four or five
        // put 2 in the list and 2 in the grid. Six or more put 2 in the list and 4 in the grid.
        // The grid is cleared when the count drops below 4.
        if (listAdapter == null || gridAdapter == null) return;
        if (programs == null) return;
        int count = programs.size();
        // An empty list returns here, so both adapters keep whatever they last showed.
        if (count <= 0) return;

        if (count <= 2) {
            listAdapter.setData(programs);
            listAdapter.notifyDataSetChanged();
            gridAdapter.setData(programs.subList(0, 0));
            gridAdapter.notifyDataSetChanged();
        } else if (count == 3) {
            listAdapter.setData(programs.subList(0, 2));
            listAdapter.notifyDataSetChanged();
            gridAdapter.setData(programs.subList(0, 0));
            gridAdapter.notifyDataSetChanged();
        } else if (count == 4 || count == 5) {
            listAdapter.setData(programs.subList(0, 2));
            listAdapter.notifyDataSetChanged();
            // With 5 programs the list gets indexes 0 and 1 and the grid gets 2 and 3; index 4 is
            // shown nowhere.
            gridAdapter.setData(programs.subList(2, 4));
            gridAdapter.notifyDataSetChanged();
        } else if (count >= 6) {
            listAdapter.setData(programs.subList(0, 2));
            listAdapter.notifyDataSetChanged();
            // With 9 programs the grid gets indexes 2 to 5, and indexes 6 to 8 are not shown.
            gridAdapter.setData(programs.subList(2, 6));
            gridAdapter.notifyDataSetChanged();
        }

    }

    /**
     * The list is stored even if the adapters are not yet assigned, so a later refresh call will
     * use it.
     */
    final public void setPrograms(List<ProgramListObject.ProgramListItem> programs) {
        this.programs = programs;
        refresh();
    }
}
