/*
 * Shows the signed-in user's favorites as a swipeable list fetched from the server, and opens,
 * plays or removes them. onResume calls loadFavorites, whose callback replaces items, rebuilds
 * selectedMap with every id unselected and refills the adapter. The adapter, onItemClick and the
 * delete handlers all read those same three pieces of state. The mode field switches between
 * normal mode (1), where a tap opens an item by its type and a swiped row offers a single delete,
 * and edit mode (2), where taps toggle entries in selectedMap and the bottom bar deletes every
 * selected item at once. A batch delete and a successful single delete both finish with a fresh
 * loadFavorites, and onPause records the first item's id with the current time through dbHelper.
 */
package com.melsadex.join.homed.mobile.yixing.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.cache.JSONApiHelper.CallbackType;
import cn.melsadex.android.net.cache.JSONApiHelper.StringResponseListener;
import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.net.imgcache.ImageLoader2;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.implments.SwipeItemMangerImpl;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.animation.ResizeAnimation;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.api.ApiManager;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.FavoriteListObject;
import com.melsadex.join.homed.entity.FavoriteListObject.FavoriteListItem;
import com.melsadex.join.homed.entity.LabelListItem;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.BaseFragment;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.VideoView_Movie;
import com.melsadex.join.homed.mobile.yixing.VideoView_TV;
import com.melsadex.join.homed.mobile.yixing.account.LoginActivity;
import com.melsadex.join.homed.mobile.yixing.helper.SourceNameMap;
import com.melsadex.join.homed.mobile.yixing.media.SubjectInfoActivity;
import com.melsadex.join.homed.mobile.yixing.music.MusicPlayerActivity;
import com.melsadex.join.homed.mobile.yixing.widget.MP3player.MusicPlayObject;
import com.melsadex.join.homed.mobile.yixing.widget.RatioImageView;
import com.melsadex.join.homed.util.TimeUtil;
import com.melsadex.join.homed.widget.GifView;
import com.melsadex.join.mobile.application.MobileApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also acts as the list's item-click listener, registered on the ListView in onCreateView.
 */
public class FavoriteListFragment extends BaseFragment implements OnItemClickListener {

    ListView listView;
    /**
     * popView is the bottom bar holding select-all and delete; it is shown on entering edit mode
     * and hidden on leaving it.
     */
    View loginTipView, noDataView, popView;
    TextView selectAllView, deleteView, editView;
    GifView loadingView;
    /**
     * Holds the last non-empty list from the server and stays null until the first such reply. The
     * adapter keeps its entries in the separate list it was built with, so a removal must touch
     * both.
     */
    List<FavoriteListItem> items;
    FavoriteAdapter adapter;
    /**
     * Background colors for type-1 posters, picked by row position modulo the array length, so
     * position 10 takes index 2.
     */
    public static int[] PLACEHOLDER_COLORS = { -1141205, -7554740, -3309905, -11421721,
            -3239956, -11748941, -1072207, -2051762 };

    /**
     * Number of true entries in selectedMap, shown in the delete label. Select-all,
     * resetSelection, edit-mode taps and each load keep it in step with the map.
     */
    int selectedCount = 0;
    /**
     * 1 is normal mode and 2 is edit mode; getView, onItemClick and the toolbar buttons branch on
     * it.
     */
    int mode = 1;
    /**
     * Selection flag per item id, rebuilt with every id false on each non-empty load. getView and
     * the handlers unbox its values, so each listed id needs an entry.
     */
    Map<String, Boolean> selectedMap;

    /**
     * Counts down the batch-delete counter shared by a delete click and its cancel replies, and
     * reloads the list when it reaches zero. Because the click holds one count until its loop
     * ends, the counter cannot reach zero before all requests have been sent.
     */
    private void finishCancel(int[] pending) {
        if (--pending[0] == 0) {
            loadFavorites();
        }
    }

    /**
     * Swaps the list for the empty view and disables the edit button. It does nothing if the list
     * is already hidden.
     */
    private void showNoData() {
        if (listView.getVisibility() != View.GONE) {

            noDataView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            editView.setClickable(false);
            editView.setTextColor(getResources().getColor(R.color.gray_textcolor));
        }
    }

    /**
     * Fetches the first page of up to 200 favorites and rebinds the list from it. It is called
     * from onResume and after deletes, and each non-empty reply replaces items and selectedMap
     * wholesale.
     */
    final void loadFavorites() {
        String url = AppConfig.slaveUrl + "favorite/get_list";
        RequestParams params = new RequestParams();
        params.put("accesstoken", AppConfig.accessToken);
        params.put("pageidx", "1");
        params.put("pagenum", "200");
        // Only these favorite types are requested. onItemClick also handles types 1, 98 and 99,
        // which are not among them.
        params.put("type", "2|4|5|21");
        JSONApiHelper.callJSONAPI(MobileApplication.app, CallbackType.ForceUpdate, url, params,
                new StringResponseListener() {

                    @Override
                    public void onResponse(final String response) {
                        // A null response leaves the loading view shown and the list unchanged. A
                        // response that arrives after the fragment has left its activity is dropped.
                        if (response != null && getActivity() != null) {

                            loadingView.setHide();
                            Gson gson = new GsonBuilder().create();
                            // Parsed with Gson into FavoriteListObject; a missing or empty list is
                            // treated as no data.
                            FavoriteListObject favoriteListObject = gson.fromJson(response, FavoriteListObject.class);
                            if (favoriteListObject.getFavoriteList() == null
                                    || favoriteListObject.getFavoriteList().size() <= 0) {
                                showNoData();

                            } else {
                                items = favoriteListObject.getFavoriteList();
                                // A fresh map drops the ids of favorites that are no longer
                                // returned, and the loop below marks every current id unselected.
                                selectedMap = new HashMap<String, Boolean>();
                                // The views are switched only when the list is not already
                                // visible, so reloading a list that is already shown skips this
                                // step.
                                if (listView.getVisibility() != View.VISIBLE) {
                                    loginTipView.setVisibility(View.GONE);
                                    noDataView.setVisibility(View.GONE);
                                    listView.setVisibility(View.VISIBLE);
                                    editView.setClickable(true);
                                    editView.setTextColor(getResources().getColor(R.color.gray_textcolor));
                                }
                                // The adapter is cleared and refilled from the new items rather
                                // than being handed the list itself.
                                adapter.clear();
                                adapter.addAll(items);
                                adapter.notifyDataSetChanged();

                                // The count restarts at zero together with the all-false map.
                                selectedCount = 0;
                                for (FavoriteListItem i : items) {
                                    selectedMap.put(i.getId(), false);

                                }
                            }
                        }
                    }
                });
    }

    /**
     * Binds the toolbar, the login prompt, the edit bar and an empty adapter. Data is loaded in
     * onResume, not here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_favoritelist, container, false);

        listView = (ListView) view.findViewById(R.id.listview);
        loginTipView = view.findViewById(R.id.tip_login);
        noDataView = view.findViewById(R.id.view_nodata);
        popView = (View) view.findViewById(R.id.popView);

        TextView leftIconText = (TextView) view.findViewById(R.id.toolbar_left);
        IconFont.applyToView(leftIconText);
        loadingView = (GifView) view.findViewById(R.id.loadingview);
        selectAllView = (TextView) view.findViewById(R.id.allSelect);
        selectAllView.setSelected(false);
        deleteView = (TextView) view.findViewById(R.id.delete);
        TextView titleText = (TextView) view.findViewById(R.id.toolbar_center);
        titleText.setText("我的收藏");
        TextView login = (TextView) view.findViewById(R.id.textview_login);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            }
        });
        editView = (TextView) view.findViewById(R.id.toolbar_right);
        leftIconText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving edit mode before going back restores the edit label and hides the bar.
                if (mode == 2) {
                    mode = 1;
                    editView.setText("编辑");
                    popView.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();

                }

                getActivity().onBackPressed();

            }
        });
        selectAllView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Selects every loaded item, so with 7 items the count becomes 7 and the delete
                // label shows 7 in brackets.
                if (!selectAllView.isSelected()) {
                    selectAllView.setText("取消全选");
                    selectAllView.setSelected(true);

                    // items is null until the first load succeeds; select-all iterates it and
                    // would throw before then.
                    for (FavoriteListItem i : items) {
                        selectedMap.put(i.getId(), true);

                    }
                    selectedCount = items.size();
                    deleteView.setText("删除(" + selectedCount + ")");
                    adapter.notifyDataSetChanged();
                } else {
                    // A second press clears all selections through resetSelection.
                    resetSelection();
                }

            }
        });

        deleteView.setOnClickListener(deleteClickListener);
        editView.setOnClickListener(editClickListener);

        adapter = new FavoriteAdapter(getActivity(), new ArrayList<FavoriteListObject.FavoriteListItem>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return view;
    }

    /**
     * Unchecks select-all, marks every loaded id false, and resets the count and the delete label.
     * Entering edit mode calls it, so each edit session starts with nothing selected.
     */
    public final void resetSelection() {
        selectAllView.setText("全选");
        selectAllView.setSelected(false);

        selectedCount = 0;
        // Covers the case before the first successful load, when items is still null.
        if (items != null)
        for (FavoriteListItem i : items) {

            selectedMap.put(i.getId(), false);

        }
        deleteView.setText("删除");
        adapter.notifyDataSetChanged();
    }

    /**
     * Handles a row tap. In edit mode it toggles that item's selection; otherwise it opens the
     * item according to its type.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        System.out.println("onItemClick:currentModel=" + mode);
        if (mode == 2) {

            // Position indexes the adapter.
            FavoriteListItem current = adapter.getItem(position);
            // Unboxes the map value, so it relies on loadFavorites having put an entry for this
            // id.
            boolean itemSelected = selectedMap.get(current.getId());

            // The count moves opposite to the old state: tapping an unselected item when the count
            // is 2 makes it 3.
            if (itemSelected) {
                selectedCount--;
            } else {
                selectedCount++;
            }

            selectedMap.put(current.getId(), !itemSelected);

            adapter.notifyDataSetChanged();
            deleteView.setText("删除(" + selectedCount + ")");
        } else {
            // The swipe manager reports open rows. With no entry the tap is ignored, and an entry
            // of -1 means no row is open.
            List<Integer> openedItems = adapter.getOpenItems();
            if (openedItems == null || openedItems.size() <= 0) {
                return;
            }
            int openedPosition = openedItems.get(0);
            if (openedPosition != -1) {
                // a swiped-open row is closed first instead of opening the item
                adapter.closeItem(openedPosition, true);
                return;
            }
            final FavoriteListItem clicked = adapter.getItem(position);
            // Each type picks its target screen; a type not matched below does nothing.
            if (clicked.getType()==1){

                Intent intent = new Intent(getActivity(), VideoView_TV.class);
                intent.putExtra("channelid", clicked.getId());
                intent.putExtra("type", 1);
                intent.putExtra("action_param", 16L);
                // Type 1 opens as a channel and needs a non-empty label list, because the first
                // label's top label id is passed along.
                intent.putExtra("label", ((LabelListItem) clicked.getLabel_list().get(0)).getToplabel().getId());
                startActivity(intent);
            }else if (clicked.getType() == 2||clicked.getType() == 98) {
                // A known series id opens the player straight away. vodid is added only when the
                // item's own id differs from its series id, that is, when the item is a single
                // entry within the series.
                if (!TextUtils.isEmpty(clicked.series_id)  ) {
                    Intent intent1 = new Intent(getActivity(), VideoView_Movie.class);
                    intent1.putExtra("type", 98);
                    intent1.putExtra("series_id", clicked.series_id);
                    if (!clicked.series_id.equals(clicked.getId())) {
                        intent1.putExtra("vodid", clicked.getId());
                    }
                    intent1.putExtra("action_param", 16L);
                    startActivity(intent1);

                } else {
                    // Without a series id, the video info request supplies it before the player
                    // opens. The reply is dropped if the fragment has left its activity.
                    StringResponseListener vodEtentListener = new StringResponseListener() {
                        @Override
                        public void onResponse(String response) {
                            if (response != null && getActivity() != null) {
                                VideoDetail currentVodDetail;
                                Gson gson = new Gson();
                                currentVodDetail = gson.fromJson(response, VideoDetail.class);
                                Intent intent1 = new Intent(getActivity(), VideoView_Movie.class);
                                intent1.putExtra("series_id", currentVodDetail.getSeries_id());
                                intent1.putExtra("type", 98);
                                if (!currentVodDetail.getSeries_id().equals(clicked.getId())) {
                                    intent1.putExtra("vodid", clicked.getId());
                                }
                                intent1.putExtra("action_param", 16L);
                                startActivity(intent1);
                            }
                        }
                    };
                    // Parameters go in the query string here, so params is null in the call below.
                    String vid_url = AppConfig.slaveUrl + "media/video/get_info?accesstoken=" + AppConfig.accessToken
                            + "&videoid=" + clicked.getId() + "&verifycode=" + AppConfig.deviceId;
                    JSONApiHelper.callJSONAPI(MobileApplication.app, CallbackType.ForceUpdate, vid_url, null,
                            vodEtentListener);
                }


            } else if (clicked.getType() == 4||clicked.getType()==99) {
                if (!TextUtils.isEmpty(clicked.series_id)) {
                    Intent intent1 = new Intent(getActivity(), VideoView_Movie.class);
                    intent1.putExtra("series_id", clicked.series_id);
                    if (!clicked.series_id.equals(clicked.getId())) {
                        intent1.putExtra("vodid", clicked.getId());
                    }
                    // Types 4 and 99 open the same player with type 3 and action_param 16, as after
                    // the event lookup.
                    intent1.putExtra("type", 3);
                    intent1.putExtra("action_param", 16L);
                    startActivity(intent1);

                } else {
                    // Without a series id, the event info lookup supplies it. In this path vodid
                    // is passed even when it equals the series id.
                    ApiManager.getInstance().getEventInfo(clicked.getId(), 0, true, new StringResponseListener() {
                        @Override
                        public void onResponse(String response) {
                            if (response != null && getActivity() != null) {
                                Gson gson = new Gson();
                                EventDetail currentEventDetail = gson.fromJson(response, EventDetail.class);

                                Intent intent1 = new Intent(getActivity(), VideoView_Movie.class);
                                intent1.putExtra("vodid", clicked.getId());
                                intent1.putExtra("series_id", currentEventDetail.getSeries_id());
                                intent1.putExtra("type", 3);
                                intent1.putExtra("action_param", 16L);
                                startActivity(intent1);
                            }
                        }
                    });
                }


            } else if (clicked.getType() == 5) {
                // Music needs a signed-in user; a loginState below zero counts as signed out.
                if (AppConfig.loginState < 0) {
                    showAlertMessage("登陆之后才能播放，请先登录！");
                    return;
                }

                MusicPlayObject musicObject = new MusicPlayObject();
                List<MusicPlayObject.MusicPlayItem> list = new ArrayList<MusicPlayObject.MusicPlayItem>();
                // Builds the playlist from every type-5 favorite in list order, so the player
                // receives all saved tracks, with the tapped one's id passed alongside.
                for (int i = 0; i < items.size(); i++) {
                    FavoriteListItem item = items.get(i);
                    if (item.getType() == 5) {
                        list.add(new MusicPlayObject.MusicPlayItem(item));
                    }
                }
                musicObject.list = list;

                Intent intent = new Intent(getActivity(), MusicPlayerActivity.class);
                intent.putExtra("musicid", clicked.getId());
                intent.putExtra("musicobject", musicObject);
                startActivity(intent);
            } else if (clicked.getType() == 21) {
                // Type 21 opens the subject screen with only the item id.
                Intent intent = new Intent(getActivity(), SubjectInfoActivity.class);
                intent.putExtra("id", clicked.getId());
                startActivity(intent);
            }
        }
    }

    /**
     * Binds favorites into swipe rows. The swipe base class tracks the open or closed state per
     * position through mItemManger, which getView must feed for each view it binds.
     */
    public final class FavoriteAdapter extends
            com.daimajia.swipe.adapters.ArraySwipeAdapter<FavoriteListItem> {

        public FavoriteAdapter(Context mContext, List<FavoriteListItem> objects) {
            super(mContext, objects);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A null view means a new row is inflated and its swipe state initialized, instead of
            // updating a recycled view.
            boolean noInstance = view == null;
            ViewHolder holder = null;
            if (noInstance) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_program_delete, parent,
                        false);
                holder = new ViewHolder();

                holder.swipeLayout = (SwipeLayout) view.findViewById(R.id.swipe);
                holder.checkbox = (TextView) view.findViewById(R.id.checkbox);
                IconFont.applyToView(holder.checkbox);
                holder.poster = (RatioImageView) view.findViewById(R.id.poster);
                holder.name = (TextView) view.findViewById(R.id.name);
                holder.desc = (TextView) view.findViewById(R.id.desc);
                holder.score = (TextView) view.findViewById(R.id.score);
                holder.icon = (TextView) view.findViewById(R.id.icon);
                IconFont.applyToView(holder.icon);
                holder.count = (TextView) view.findViewById(R.id.count);
                holder.programSource = (TextView) view.findViewById(R.id.program_source);
                IconFont.applyToView(holder.programSource);
                holder.subjectFlag = (ImageView) view.findViewById(R.id.subject_flag);
                holder.playbackCorner = (ImageView) view.findViewById(R.id.playback_corner);
                holder.vipText=view.findViewById(R.id.vip_text);
                view.setBackgroundColor(getResources().getColor(R.color.white));
                // The holder also serves as click listener for the row's delete button, reading
                // the item and position stored on it at bind time.
                view.findViewById(R.id.listview_sure_delete).setOnClickListener(holder);

                view.setTag(holder);

            } else {
                holder = (ViewHolder) view.getTag();

            }
            // Every bind resets the background to white, because edit mode paints selected rows
            // another color and a recycled view would keep it.
            view.setBackgroundColor(getResources().getColor(R.color.white));

            FavoriteListItem item = getItem(position);
            // Stored on each bind so that the delete button acts on the row currently shown, not
            // on the row the view was first created for.
            holder.item = item;
            holder.position = position;

            holder.swipeLayout.setVisibility(View.VISIBLE);
            // In edit mode the checkbox is shown and swiping is turned off, so taps only toggle
            // selection.
            if (mode==2) {
                holder.checkbox.setVisibility(View.VISIBLE);
                holder.swipeLayout.setSwipeEnabled(false);
                // Selected rows get the selected icon in the theme color and a highlighted
                // background; unselected rows keep the white set above.
                if (selectedMap.get(item.getId())) {
                    holder.checkbox.setText(getResources().getString(R.string.icon_selected));
                    holder.checkbox.setTextColor(getResources().getColor(AppConfig.themeColorRes));
                    view.setBackgroundColor(getResources().getColor(R.color.lightpick));
                } else {
                    holder.checkbox.setText(getResources().getString(R.string.icon_unselected));
                    holder.checkbox.setTextColor(getResources().getColor(R.color.unselected));

                }
            }else {
                holder.checkbox.setVisibility(View.GONE);
                holder.swipeLayout.setSwipeEnabled(true);
            }


            holder.name.setText(item.getName());
            // The score is stored in tenths, so 85 becomes 8.5. The view is made invisible further
            // down.
            holder.score.setText(item.getScore() * 1.0 / 10 + "分");
            holder.programSource.setText(SourceNameMap.getInstance().lookupName(item.getSource()));
            holder.count.setText(item.getTimes() + "次");
            // A row with an empty description has the text of the recycled view cleared.
            if (!TextUtils.isEmpty(item.getDesc())) {
                holder.desc.setText(item.getDesc());
            } else {
                holder.desc.setText("");
            }

            // Type 1 posters sit centered on a cycling color; every other type is cropped over a
            // drawable background.
            if (item.getType() == 1) {

                holder.poster.setBackgroundColor(PLACEHOLDER_COLORS[position % PLACEHOLDER_COLORS.length]);
                holder.poster.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                // The image is requested only when a poster URL is present.
                if (item.getPosterList() != null){
                    if(!TextUtils.isEmpty(item.getPosterList().getPostUrl())){
                        String url = item.getPosterList().getPostUrl();
                        ImageLoader2.getInstance(holder.poster.getContext()).displayImage(url, holder.poster);
                    }
                }
                holder.programSource.setVisibility(View.GONE);

            } else {
                holder.poster.setBackgroundResource(R.drawable.bg_item);
                holder.poster.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (item.getPosterList() != null){
                    if(!TextUtils.isEmpty(item.getPosterList().getPostUrl())){
                        String url = item.getPosterList().getPostUrl();
                        ImageLoader2.getInstance(holder.poster.getContext()).displayImage(url, holder.poster);
                    }
                }
                holder.programSource.setVisibility(View.GONE);
            }

            if (item.getType() == 21) {
                holder.subjectFlag.setVisibility(View.VISIBLE);
            } else {
                holder.subjectFlag.setVisibility(View.GONE);
            }

            // Unpurchased items show the VIP label and never the playback corner. Purchased items
            // show the corner for type 4 or when the item's own flag asks for it.
            if (item.getIs_purchased() == 0) {
                holder.vipText.setVisibility(View.VISIBLE);
                holder.playbackCorner.setVisibility(View.GONE);
            } else {
                holder.vipText.setVisibility(View.GONE);
                if (item.getType() == 4 || item.isAddLookbackCorner()) {
                    holder.playbackCorner.setVisibility(View.VISIBLE);                } else {
                    holder.playbackCorner.setVisibility(View.GONE);
                }
            }

            holder.score.setVisibility(View.INVISIBLE);

            // New views are registered with the swipe manager; recycled ones are updated so their
            // open state matches the new position.
            if (noInstance) {
                mItemManger.initialize(view, position);

            } else {
                mItemManger.updateConvertView(view, position);
            }

            return view;
        }

        /**
         * Holds a row's subviews together with the item and position last bound to it.
         */
        final class ViewHolder implements View.OnClickListener {
            SwipeLayout swipeLayout;
            RatioImageView poster;
            TextView name;
            TextView desc;
            TextView score;
            TextView icon;
            TextView count;
            TextView checkbox;
            TextView programSource;
            ImageView subjectFlag;
            ImageView playbackCorner;
            View vipText;

            FavoriteListItem item;
            int position;

            /**
             * Removes one favorite when the delete button is pressed. The swipe row closes,
             * shrinks over 50 ms, and only then does the item leave the list and the cancel
             * request go out.
             */
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.listview_sure_delete:
                        final ResizeAnimation resize = new ResizeAnimation(swipeLayout);
                        resize.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                swipeLayout.setVisibility(View.GONE);
                                resize.restoreSize();
                                adapter.remove(item);
                                // items loses the entry too, so select-all and delete count only
                                // the listed rows until the reload.
                                items.remove(item);

                                // A reply with ret 0 triggers a full reload. Any other value, or a
                                // reply that does not parse, shows the failure toast, and a null
                                // reply does nothing.
                                String cancelUrl = AppConfig.slaveUrl + "favorite/cancel";
                                RequestParams params = new RequestParams();
                                params.put("accesstoken", AppConfig.accessToken);
                                params.put("id", item.getId());
                                JSONApiHelper.callJSONAPI(MobileApplication.app, CallbackType.ForceUpdate, cancelUrl,
                                        params, new StringResponseListener() {

                                            @Override
                                            public void onResponse(String response) {
                                                if (response != null) {

                                                    try {
                                                        JSONObject json = new JSONObject(response);

                                                        int ret = json.getInt("ret");
                                                        if (ret == 0) {

                                                            loadFavorites();
                                                        }
                                                        if (ret != 0) {
                                                            Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT)
                                                                    .show();
                                                        }
                                                    } catch (JSONException e) {
                                                        Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
                                                        e.printStackTrace();
                                                    }

                                                }
                                            }
                                        });

                            }
                        });
                        resize.setDuration(50);
                        // The row is closed without animation before the shrink starts, with the
                        // position stored at bind time.
                        FavoriteAdapter.this.closeItem(position, false);
                        swipeLayout.startAnimation(resize);
                }

            }
        }
    }

    /**
     * Batch delete. It sends one cancel request per selected item, leaves edit mode at once, and
     * reloads after every reply has come back.
     */
    View.OnClickListener deleteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The loading view stays up until the reload's reply hides it.
            loadingView.setShow();

            int deal = 0;
            // Starts at one for this click itself. With two selected items it rises to 3, the call
            // after the loop drops it to 2, and the two replies bring it to 0, which reloads the
            // list.
            final int[] pending = { 1 };
            for (FavoriteListItem item : items) {

                // Unboxes each item's flag, so every item needs an entry in selectedMap.
                if (selectedMap.get(item.getId())) {
                    deal++;
                    String cancelUrl = AppConfig.slaveUrl + "favorite/cancel";
                    RequestParams params = new RequestParams();
                    params.put("accesstoken", AppConfig.accessToken);
                    params.put("id", item.getId());
                    // the list reloads once every selected item's cancel has replied
                    pending[0]++;
                    JSONApiHelper.callJSONAPI(MobileApplication.app, CallbackType.ForceUpdate, cancelUrl, params,
                            new StringResponseListener() {

                                @Override
                                public void onResponse(String response) {
                                    if (response != null) {

                                        try {
                                            JSONObject json = new JSONObject(response);
                                            int ret = json.getInt("ret");

                                            if (ret != 0) {
                                                Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
                                            }

                                        } catch (JSONException e) {
                                            Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
                                            e.printStackTrace();
                                        }

                                    }
                                    // Called for null replies too, so a reply without content
                                    // still counts as done.
                                    finishCancel(pending);
                                }
                            });

                }

            }
            // Releases this click's own count. With nothing selected the counter drops from 1 to 0
            // and the list reloads at once.
            finishCancel(pending);
            // Edit mode ends without waiting for the replies.
            mode = 1;
            editView.setText("编辑");
            popView.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();

        }

    };

    /**
     * Toggles edit mode from the toolbar's right button.
     */
    View.OnClickListener editClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mode == 1) {
                mode = 2;
                editView.setText("取消");
                // An open swiped row is closed before the checkboxes appear.
                List<Integer> openedItemPss = adapter.getOpenItems();
                if (openedItemPss != null && openedItemPss.size() > 0
                        && openedItemPss.get(0) != -1) {
                    adapter.closeItem(openedItemPss.get(0),
                            true);
                }
                resetSelection();
                popView.setVisibility(View.VISIBLE);

                adapter.notifyDataSetChanged();

            } else {
                // Leaving edit mode keeps selectedMap as it is; the next entry clears it through
                // resetSelection.
                mode = 1;
                editView.setText("编辑");
                popView.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }

        }
    };

    /**
     * While signed in, records the first item's id with the current time in seconds under the
     * favorite update type. If the list is empty or not yet loaded, the text null is stored in
     * place of an id.
     */
    @Override
    public void onPause() {

        super.onPause();

        if (AppConfig.loginState >= 0) {
            if (items != null && items.size() != 0) {
                dbHelper.getInstance(getActivity()).saveUpdate(dbHelper.UpdateType.UpdateFavorite, AppConfig.userId + "",
                        items.get(0).getId(), TimeUtil.nowSeconds() + "", 0);
            } else {
                dbHelper.getInstance(getActivity()).saveUpdate(dbHelper.UpdateType.UpdateFavorite, AppConfig.userId + "", "null",
                        TimeUtil.nowSeconds() + "", 0);
            }

        }
    }

    /**
     * Reloads each time the fragment resumes while signed in. Signed-out users get the login
     * prompt and the empty view instead.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (AppConfig.loginState >= 0) {

            loginTipView.setVisibility(View.GONE);
            loadingView.setShow();
            loadFavorites();

        } else {
            loginTipView.setVisibility(View.VISIBLE);
            showNoData();
        }
    }

}
