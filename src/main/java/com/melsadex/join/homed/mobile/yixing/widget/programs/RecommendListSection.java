/*
 * Shows programs as a single-column news list. attach builds a ListAdapter over programs, using an
 * empty list when it is null, and installs it on the LoadingDialog. setPrograms then replaces the
 * data and redraws. Each row binds one program's poster, name, show count and purchase badge,
 * colours the name by whether dbHelper holds a DataNews record for the current user, and forwards
 * taps with typeChildren to clickListener.
 */
package com.melsadex.join.homed.mobile.yixing.widget.programs;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melsadex.android.widget.LoadingDialog;
import cn.melsadex.android.widget.MultiColumnAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.R;

import java.util.ArrayList;
import java.util.List;

final public class RecommendListSection {
    Context context;
    ListAdapter adapter;
    private List<ProgramListObject.ProgramListItem> programs;

    public TypeListObject.TypeChildren typeChildren;
    public SectionClickListener clickListener;

    public RecommendListSection(Context context, List<ProgramListObject.ProgramListItem> programs) {
        this.context = context;
        this.programs = programs;
    }

    final class ListAdapter extends MultiColumnAdapter {
        final class ViewHolder {
            ImageView image;
            TextView source;
            TextView name;
            TextView vipText;
            TextView icon;
        }

        public ListAdapter(Activity activity, List<ProgramListObject.ProgramListItem> programs) {
            // One column: each program takes a whole row of list_item_news3.
            super(activity, 1);
            this.setData(programs);
        }

        @Override
        protected View getItemView(View convertView, int position, Object item, ViewGroup parent) {
            final ProgramListObject.ProgramListItem program = (ProgramListObject.ProgramListItem) item;

            // Views are looked up only when a row is inflated and kept in the tag. The read below
            // serves both new and recycled rows.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_news3, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.img);
                holder.source = (TextView) convertView.findViewById(R.id.source);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.vipText = (TextView) convertView.findViewById(R.id.vip_text);
                holder.icon = (TextView) convertView.findViewById(R.id.icon);

                convertView.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            // The badge is shown only for Is_purchased 0; the else branch hides it on reused rows.
            if (program.getIs_purchased() == 0) {
                holder.vipText.setVisibility(View.VISIBLE);
            } else {
                holder.vipText.setVisibility(View.GONE);
            }
            // The poster is loaded only when its URL is non-null, with the downloaded original
            // cached on disk.
            if (program.getPoster_list().getPostUrl() != null)
                Glide.with(holder.image.getContext()).load(program.getPoster_list().getPostUrl()).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.image);
            holder.name.setText(program.getName());
            holder.source.setText(program.getShowTimes() + "次");
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setTextColor(context.getResources().getColor(AppConfig.themeColorRes));
            IconFont.applyToView(holder.icon);

            // color_1 means dbHelper has no DataNews record for this user and program id; color_8
            // means it has one.
            if (dbHelper.getInstance(context).getDataView(dbHelper.DataType.DataNews, "" + AppConfig.userId, program.getId()) == null) {
                holder.name.setTextColor(context.getResources().getColor(R.color.color_1));
            } else {
                holder.name.setTextColor(context.getResources().getColor(R.color.color_8));
            }

            // Each bind installs a listener that captures this row's program, so recycled rows
            // report the right item.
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
    }

    /**
     * context must be an Activity for the cast below, and programs is replaced with an empty list
     * when null so the adapter starts with data.
     */
    public final void attach(LoadingDialog parent) {
        if (programs == null) programs = new ArrayList<>();
        adapter = new ListAdapter((Activity) context, programs);
        parent.setAdapter(adapter);
    }

    /**
     * Must follow attach, because it uses adapter, which only attach assigns.
     */
    public final void setPrograms(List<ProgramListObject.ProgramListItem> programs) {
        this.programs = programs;
        adapter.setData(programs);
        adapter.notifyDataSetChanged();
    }
}
