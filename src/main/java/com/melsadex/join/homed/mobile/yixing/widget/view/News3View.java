/*
 * Adds a home-page section to a MergeAdapter: a header row with the category name, a "more" label
 * and a theme-coloured line, followed by a NewsModule list. createView does nothing when the
 * category is null. Otherwise it adds the header, then the list, then shows the current items.
 * setData swaps in new items and shows at most the first three. The listener has to be set before
 * createView, because that is when it is copied into the NewsModule; header clicks go to it
 * directly.
 */
package com.melsadex.join.homed.mobile.yixing.widget.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melsadex.android.widget.MergeAdapter;

import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.font.Icon;
import com.melsadex.join.homed.mobile.yixing.MobileConfig;
import com.melsadex.join.homed.mobile.yixing.R;

import java.util.ArrayList;
import java.util.List;

public class News3View extends ProgramBaseView {

    private Context mContext;

    private TypeListObject.TypeChildren mCurrentType;

    private NewsModule newsModule;

    private  ProgramViewListener listener;

    private List<ProgramListObject.ProgramListItem> items;

    private LinearLayout header_layout;

    private ViewGroup root;

    public ProgramViewListener getListener() {
        return listener;
    }

    public void setListener(ProgramViewListener listener) {
        this.listener = listener;
    }

    public News3View(Context context, ViewGroup root, TypeListObject.TypeChildren currentType,List<ProgramListObject.ProgramListItem> items) {
        this.mContext = context;
        this.root = root;
        this.mCurrentType  = currentType;
        this.items = items;
    }

    /**
     * 创建view
     */
    @Override
    public void createView(MergeAdapter mergeAdapter) {
        if (mCurrentType == null)
            return;
        if (items == null)
            items = new ArrayList<>();

        mergeAdapter.addView(addHeader());
        newsModule = new NewsModule(mContext,items);
        // NewsModule keeps its own copy of the listener, so calling setListener after this point
        // does not reach item clicks.
        newsModule.setListener(listener);
        newsModule.setmCurrentType(mCurrentType);
        newsModule.createView(mergeAdapter);

        updateView();
    }

    /**
     * 设置数据
     */
    @Override
    public void setData(List<ProgramListObject.ProgramListItem> items) {
        this.items = items;

        updateView();
    }

    /**
     * Shows at most three items. For example, 5 items pass subList(0,3), a view of items 0 to 2,
     * and 2 items pass the whole list. Before createView, or when the list is null or empty, the
     * module keeps whatever it showed before.
     */
    private void updateView(){
        if (newsModule!=null && items!=null){
            int size = items.size();
            if (size>0){
                if (size > 3){
                    header_layout.setVisibility(View.VISIBLE);
                    newsModule.setData(items.subList(0,3));
                }
                else if (size < 4){
                    header_layout.setVisibility(View.VISIBLE);
                    newsModule.setData(items);
                }
            }
        }
    }

    /**
     * Inflating against root with attachToRoot false gives layout params without adding the view
     * to root; the merge adapter holds the view instead.
     */
    private View addHeader(){

        View hView = LayoutInflater.from(mContext).inflate(R.layout.home_header_new, root, false);

        header_layout =(LinearLayout) hView.findViewById(R.id.header_layout);

        header_layout.setVisibility(View.VISIBLE);

        ((TextView) hView.findViewById(R.id.name)).setText(mCurrentType.getName());
        ((TextView) hView.findViewById(R.id.more)).setText(R.string.more_2);

        Icon.applyTypeface((TextView) hView.findViewById(R.id.icon_more));

        View line = hView.findViewById(R.id.line);
        line.setBackgroundColor(mContext.getResources().getColor(MobileConfig.currentThemeColorId));

        hView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener!=null){
                    listener.onHeaderClickListener(mCurrentType);
                }
            }
        });
        return hView;
    }
}
