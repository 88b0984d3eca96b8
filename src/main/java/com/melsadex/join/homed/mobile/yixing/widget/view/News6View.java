/*
 * Same header-plus-list section as News3View, but the list comes from NewsModule2 and shows up to
 * six items. createView skips everything when the category is null. It passes the items to
 * NewsModule2 without replacing a null list. The listener must be set before createView so the
 * module receives it. Header clicks call onHeaderClickListener with the current category.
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

import java.util.List;

public class News6View extends ProgramBaseView {

    private Context mContext;

    private TypeListObject.TypeChildren mCurrentType;

    private NewsModule2 newsModule;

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

    public News6View(Context context, ViewGroup root, TypeListObject.TypeChildren currentType,List<ProgramListObject.ProgramListItem> items) {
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

        mergeAdapter.addView(addHeader());
        newsModule = new NewsModule2(mContext,items);
        // The module takes the listener at this moment; later setListener calls only affect header
        // clicks.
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
     * Caps the list at six. For example, 9 items pass subList(0,6), which is backed by the
     * original list, and 4 items pass all four. A null or empty list, or a call before createView,
     * leaves the module unchanged.
     */
    private void updateView(){
        if (newsModule!=null && items!=null){
            int size = items.size();
            if (size>0){
                if (size >= 6){
                    header_layout.setVisibility(View.VISIBLE);
                    newsModule.setData(items.subList(0,6));
                }
                else if (size < 6){
                    header_layout.setVisibility(View.VISIBLE);
                    newsModule.setData(items);
                }
            }
        }
    }

    /**
     * The header is inflated with root's layout params but not attached; it joins the page through
     * the merge adapter.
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
