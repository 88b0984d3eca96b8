/*
 * Shows news items as single rows through an adapter appended to a MergeAdapter. createView builds
 * the adapter, and setData must come after it because setData uses that adapter. Each row loads
 * its poster, name, view count and VIP badge. The name colour depends on whether the local
 * database has a DataNews record for the current user and the item's id. A row click reports the
 * current category and the item to the listener.
 */
package com.melsadex.join.homed.mobile.yixing.widget.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melsadex.android.widget.BucketListAdapter;
import cn.melsadex.android.widget.MergeAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melsadex.join.homed.database.DataViewRow;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.font.Icon;
import com.melsadex.join.homed.mobile.yixing.MobileConfig;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class NewsModule{

    private Context mContext;

    NewsAdapter mAdapter;

    private TypeListObject.TypeChildren mCurrentType;

    private List<ProgramListObject.ProgramListItem> items;

    private ProgramViewListener listener;

    public void setListener(ProgramViewListener listener) {
        this.listener = listener;
    }

    public TypeListObject.TypeChildren getmCurrentType() {
        return mCurrentType;
    }

    public void setmCurrentType(TypeListObject.TypeChildren mCurrentType) {
        this.mCurrentType = mCurrentType;
    }

    public NewsModule(Context context, List<ProgramListObject.ProgramListItem> items) {
        this.mContext = context;

        this.items = items;
    }

    public void createView(MergeAdapter mergeAdapter) {

        if (items == null)
            items = new ArrayList<>();

        mAdapter =  new NewsAdapter((Activity) mContext, items);
        mergeAdapter.addAdapter(mAdapter);
    }

    /**
     * Replaces both the module's list and the adapter's items, then redraws.
     */
    public void setData(List<ProgramListObject.ProgramListItem> items) {

        this.items = items;

        mAdapter.setItems(items);
        mAdapter.notifyDataSetChanged();
    }

    class NewsAdapter extends BucketListAdapter<ProgramListObject.ProgramListItem> {

        public NewsAdapter(Activity ctx, List<ProgramListObject.ProgramListItem> items) {
            // Passes 1 as the bucket argument, where HorizontalPosterModule's grid passes 2.
            super(ctx, 1);
            this.setItems(items);
        }

        @Override
        protected View getBucketElement(View convertView, int bucketSize, final ProgramListObject.ProgramListItem currentElement, ViewGroup parent) {

            MyView myView;
            // Child views are looked up once per inflated row and kept in a MyView held in the
            // tag, so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_news3, parent, false);
                myView = new MyView();
                myView.poster = (ImageView) convertView.findViewById(R.id.img);
                myView.source = (TextView) convertView.findViewById(R.id.source);
                myView.name = (TextView) convertView.findViewById(R.id.name);
                myView.vip_text = (TextView) convertView.findViewById(R.id.vip_text);
                myView.icon = (TextView) convertView.findViewById(R.id.icon);
                convertView.setTag(myView);
            } else {
                myView = (MyView) convertView.getTag();
            }

            if (currentElement.getIs_purchased() == 0)
                myView.vip_text.setVisibility(View.VISIBLE);
            else
                myView.vip_text.setVisibility(View.GONE);

            // Assumes getPoster_list() is non-null; when the URL is null, the image view is cleared.
            if (currentElement.getPoster_list().getPostUrl()!=null){
                Glide.with(myView.poster.getContext()).load(com.melsadex.join.homed.mobile.yixing.utils.Utils.replaceDomain(currentElement.getPoster_list().getPostUrl())).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(myView.poster);
            } else {
                Glide.clear(myView.poster);
                myView.poster.setImageDrawable(null);
            }

            myView.name.setText(currentElement.getName());
            myView.source.setText(currentElement.getShowTimes()+"次");
            myView.icon.setVisibility(View.VISIBLE);
            myView.icon.setTextColor(mContext.getResources().getColor(MobileConfig.currentThemeColorId));
            Icon.applyTypeface(myView.icon);

            // The DataNews row is looked up by the user id as a string and the item id. No row
            // gives color_1 and an existing row gives color_8.
            DataViewRow info = dbHelper.getInstance(mContext).getDataView(dbHelper.DataType.DataNews,String.valueOf(MobileConfig.user_id),currentElement.getId());
            if (info == null)
                myView.name.setTextColor(mContext.getResources().getColor(R.color.color_1));
            else
                myView.name.setTextColor(mContext.getResources().getColor(R.color.color_8));

            // A new listener is attached on every bind and captures the final currentElement, so a
            // click reports the item bound most recently to this row.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener!=null)
                        listener.onItemClickListener(mCurrentType,currentElement);
                }
            });

            return convertView;
        }

        /**
         * Holder for one row's child views, created once per inflated row and reused while the row
         * is recycled.
         */
        class MyView{
            ImageView poster;
            TextView source;
            TextView name;
            TextView vip_text;
            TextView icon;
        }
    }
}
