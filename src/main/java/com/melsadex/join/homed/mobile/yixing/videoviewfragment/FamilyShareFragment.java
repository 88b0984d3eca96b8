/*
 * Shows the family members from ApiManager.getUserList as a list in which each row can be toggled,
 * while a header control selects or clears everyone, and then passes the chosen ids to
 * ShareReasonFragment. Selection is held in three places that change together: selectedIds, the
 * allSelected flag, and the header icon's tag ("0" or "1"). Row clicks, header clicks and the
 * adapter's redraw all read and write these three. The fragment must be built through newInstance
 * so onCreateView finds its arguments. Each onResume reloads the list and clears all selection,
 * and the parent fragment is cast to PortalShareFullScreenDialog on share and on back.
 */
package com.melsadex.join.homed.mobile.yixing.videoviewfragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.widget.BaseListAdapter;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.melsadex.join.homed.api.ApiManager;
import com.melsadex.join.homed.api.ToastUtil;
import com.melsadex.join.homed.entity.UserListObject;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.BaseFragment;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.widget.RoundImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FamilyShareFragment extends BaseFragment {
    String TAG = "FamilyShareFragment";


    TextView shareButton, titleBack;//shareButton是分享按钮，titleBack是返回按钮
    TextView statusIcon;//全选,全选图标
    ListView listView;

    String videoName;
    String desc;
    String posterDir;
    String imageUrl;
    String videoId;
    int shareType;
    /**
     * Packs the share fields into the fragment arguments under the keys onCreateView reads back,
     * so they survive when the system re-creates the fragment.
     */
    public static FamilyShareFragment newInstance(int type, String videoId, String imageUrl, String videoName, String posterDir, String des){
        FamilyShareFragment returnFragment = new FamilyShareFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("videoid", videoId);
        bundle.putString("imageUrl", imageUrl);
        bundle.putString("videoname", videoName);
        bundle.putString("posterdir", posterDir);
        bundle.putString("desc", des);
        returnFragment.setArguments(bundle);
        return returnFragment;
    }

    /** 用户列表**/
    List<UserListObject.UserListItem> userList = new ArrayList<>();
    /** 选中的用户列表**/
    ArrayList<String> selectedIds = new ArrayList<>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
         // getArguments() is dereferenced without a check, so a fragment not built through
         // newInstance fails here.
         videoId = getArguments().getString("videoid");
        videoName = getArguments().getString("videoname");
        posterDir = getArguments().getString("posterdir");
        imageUrl = getArguments().getString("imageUrl");
        desc = getArguments().getString("desc");
         shareType = getArguments().getInt("type");
        View v = inflater.inflate(R.layout.fragment_family_share,container,false);
        titleBack = (TextView) v.findViewById(R.id.title_back);
        titleBack.setTextColor(getResources().getColor(R.color.white));
        View headerLayout = v.findViewById(R.id.header_layout);//返回按钮的布局
        View newTitle1 = headerLayout.findViewById(R.id.newtitle1);
        newTitle1.setBackgroundColor(getResources().getColor(R.color.transparent));
        shareButton = (TextView) v.findViewById(R.id.share);
        statusIcon = (TextView) v.findViewById(R.id.icon_status);
        statusIcon.setText("\u5675");
        statusIcon.setTextColor(Color.parseColor("#D6D6D6"));
        // Tag "0" marks the header as showing the not-all-selected state, and the click handler
        // branches on this tag rather than on allSelected.
        statusIcon.setTag("0");
        IconFont.applyToView(statusIcon);
        IconFont.applyToView(titleBack);

        v.findViewById(R.id.header_layout).setBackgroundColor(Color.parseColor("#181818"));
        ((TextView)v.findViewById(R.id.name)).setText(getResources().getString(R.string.all_family_members));
        ((TextView)v.findViewById(R.id.title_text)).setText(getResources().getString(R.string.share_to));
        ((TextView)v.findViewById(R.id.title_text)).setTextColor(getResources().getColor(R.color.white));
        listView = (ListView) v.findViewById(R.id.listview);
        // The selector row and the icon itself share one case below, so tapping either toggles
        // select-all.
        v.findViewById(R.id.selector_view).setOnClickListener(clickListener);
        statusIcon.setOnClickListener(clickListener);
        titleBack.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);

        return v;
    }

    /**
     * True while every user counts as selected, whether set by the header or by row clicks that
     * reach userList.size(). While it is true, getItemView draws every row as selected without
     * checking selectedIds.
     */
    boolean allSelected = false;
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.selector_view:
                case R.id.icon_status:
                    //如果是单项未全选可通过点击最右侧全选全部
                    if(listView.getAdapter()!=null) {
                        // Tag "0" switches to select-all, and selectedIds is rebuilt from userList
                        // so it ends with exactly one entry per listed user.
                        if (statusIcon.getTag().equals("0")) {
                            allSelected = true;
                            selectedIds.clear();//先清空再添加
                            statusIcon.setTag("1");
                            statusIcon.setText("\u5674");
                            statusIcon.setTextColor(Color.parseColor("#F28300"));
                            ((UserListAdapter) listView.getAdapter()).notifyDataSetChanged();
                            // Filling the ids after notifyDataSetChanged still works: the redraw
                            // happens later, and with allSelected true the rows do not consult
                            // selectedIds.
                            for (int i = 0; i < userList.size(); i++) {
                                selectedIds.add(userList.get(i).getUser_id());
                            }
                        } else {
                            // Clearing the flag and the ids makes every row fall through to the
                            // empty selectedIds check on redraw, so all rows draw unselected.
                            allSelected = false;
                            selectedIds.clear();
                            statusIcon.setTag("0");
                            statusIcon.setText("\u5675");
                            statusIcon.setTextColor(Color.parseColor("#D6D6D6"));
                            ((UserListAdapter) listView.getAdapter()).notifyDataSetChanged();
                        }
                    }
                    break;
                case R.id.share:
                    // With nothing selected, only a toast is shown and the screen stays open.
                    if (selectedIds.size()==0){
                        ToastUtil.showCenterToast(getActivity(),"您还未选择分享对象");
                    }else {
                        // Joins the ids with "|" separators. For ids a and b the builder holds
                        // "a|b|", and the trim below yields "a|b". The list is non-empty here, so
                        // lastIndexOf always finds a separator.
                        StringBuilder stringBuilder =new StringBuilder();
                        for (int i = 0;i<selectedIds.size();i++){
                            String selectedIndex = selectedIds.get(i);
                            stringBuilder.append(selectedIndex);
                            stringBuilder.append("|");
                        }
                        String userIds = stringBuilder.toString();
                        //去掉最后的|
                        userIds = userIds.substring(0,userIds.lastIndexOf("|"));
                        // The reason dialog goes on the activity's fragment manager, not this
                        // fragment's child manager, so dismissing the parent dialog right
                        // afterwards does not take it down too.
                        ShareReasonFragment shareReasonFragment =ShareReasonFragment.newInstance(videoName,
                                videoId,
                                imageUrl,
                                posterDir,
                                desc,
                                shareType,
                                userIds);
                        shareReasonFragment.show(getActivity().getSupportFragmentManager(),"share");
                        ((PortalShareFullScreenDialog)getParentFragment()).dismiss();
                    }
                    break;
                case R.id.title_back:
                    ((PortalShareFullScreenDialog)getParentFragment()).dismissOrPopBack();
                    break;
            }

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The list is fetched on every resume, so returning to this screen rebuilds the rows and
        // resets the selection and the header.
        ApiManager.getInstance().getUserList(new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String jsonString) {
                // A null response is treated as no network. A parsed list that is null or empty
                // only gets the no-members toast, and any earlier adapter stays in place.
                if(jsonString!=null){
                    UserListObject userListObject = new Gson().fromJson(jsonString,UserListObject.class);
                    if(userListObject.getUser_list()!=null &&userListObject.getUser_list().size()>0){
                        //先清空,回退时再进入需要重新设置adapter，重新设置前一定要清空
                        selectedIds.clear();
                        allSelected = false;
                        statusIcon.setTag("0");
                        statusIcon.setText("\u5675");
                        statusIcon.setTextColor(Color.parseColor("#D6D6D6"));
                        userList.clear();
                        // The cast relies on Gson filling the user_list field with an ArrayList.
                        // The new list replaces the field that the adapter constructor reads.
                        userList = (ArrayList<UserListObject.UserListItem>) userListObject.getUser_list();
                        // A fresh adapter is built on each load and takes its items from userList
                        // in its constructor.
                        listView.setAdapter(new UserListAdapter(getActivity()));
                    }else {
                        //没有数据toast提示
                        ToastUtil.showCenterToast(getActivity(),"您还没有家庭成员，快去添加吧");
                    }
                }else {
                    //没有网络也没有数据
                    ToastUtil.showCenterToast(getActivity(),"请检查网络");
                }
            }
        });
    }



    /**
     * Binds userList entries to list_item_family_share rows. Each row's mark comes from
     * allSelected or selectedIds, and each row's holder toggles its user on click.
     */
    private final class UserListAdapter extends BaseListAdapter {

        public UserListAdapter(Activity activity) {
            super(activity,3);
            this.setItems(userList);
        }

        @Override
        protected final View getItemView(View view, int position, Object item, ViewGroup parent) {
            UserListObject.UserListItem user = (UserListObject.UserListItem) item;
            UserViewHolder holder = null;
            if(view == null){
                view = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_family_share,parent,false);
                holder = new UserViewHolder();
                holder.icon = (RoundImageView) view.findViewById(R.id.user_icon);
                holder.nameView = (TextView) view.findViewById(R.id.name);
                holder.statusView = (TextView) view.findViewById(R.id.icon_status);
                IconFont.applyToView(holder.statusView);
                view.setTag(holder);
            }
            // The holder is read back from the tag for both new and recycled views and re-pointed
            // at the current user on every bind, so a recycled row's click toggles the user it now
            // shows.
            holder = (UserViewHolder) view.getTag();
            // getIcon_url() is dereferenced directly, so every item is expected to carry an icon
            // object.
            Glide.with(getActivity()).load(user.getIcon_url().getIcon_140()).into(holder.icon);
            holder.nameView.setText(user.getUser_name());
            holder.userId = user.getUser_id();

            //全选后直接赋值加选中
            if (allSelected){
                holder.statusView.setText("\u5674");
                holder.statusView.setTextColor(Color.parseColor("#F28300"));
                // While allSelected holds, each bound row also re-applies the header's selected
                // tag, glyph and color.
                statusIcon.setTag("1");
                statusIcon.setText("\u5674");
                statusIcon.setTextColor(Color.parseColor("#F28300"));
            }else if (selectedIds.contains(user.getUser_id())){
                holder.statusView.setText("\u5674");
                holder.statusView.setTextColor(Color.parseColor("#F28300"));
            }else {
                holder.statusView.setText("\u5675");
                holder.statusView.setTextColor(Color.parseColor("#D6D6D6"));
            }
            // The holder itself serves as the row's click listener.
            view.setOnClickListener(holder);
            return view;
        }

        @Override
        public final void setItems(List list) {
            addItems((Collection) list);
            notifyDataSetChanged();
        }

        /**
         * Holds a row's views and the id of the user it shows. A click toggles that id in
         * selectedIds and keeps the row mark and the header in step.
         */
        private  final class UserViewHolder implements View.OnClickListener{
            private RoundImageView icon;
            private TextView nameView;
            private TextView statusView;
            private String userId;
            @Override
            public void onClick(View v) {
                if(!selectedIds.contains(userId)){
                    selectedIds.add(userId);
                    statusView.setText("\u5674");
                    statusView.setTextColor(Color.parseColor("#F28300"));
                    // The header flips to select-all once the count equals userList.size(), for
                    // example when the third of three users is added.
                    if(selectedIds.size()==userList.size()){
                        allSelected = true;
                        FamilyShareFragment.this.statusIcon.setTag("1");
                        FamilyShareFragment.this.statusIcon.setText("\u5674");
                        FamilyShareFragment.this.statusIcon.setTextColor(Color.parseColor("#F28300"));
                    }
                }else {
                    // Removing any single user always drops select-all, resetting both the flag
                    // and the header.
                    selectedIds.remove(userId);
                    statusView.setText("\u5675");
                    statusView.setTextColor(Color.parseColor("#D6D6D6"));
                    allSelected = false;
                    FamilyShareFragment.this.statusIcon.setTag("0");
                    FamilyShareFragment.this.statusIcon.setText("\u5675");
                    FamilyShareFragment.this.statusIcon.setTextColor(Color.parseColor("#D6D6D6"));
                }
            }
        }
    }
}
