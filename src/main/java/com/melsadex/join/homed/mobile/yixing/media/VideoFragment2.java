/*
 * Shows a paged list of programs for one column of the app's type tree, using either a
 * three-column grid or a single-column list depending on the column's label position. onCreateView
 * reads the arguments, builds the sort and child-type label strips into a list header, picks the
 * adapter and requests page 1. loadPrograms sends subChildTypeId, page, pageSize and sortType to
 * ApiManager, then stores the response in the shared programs list and page counter. It then posts
 * message 1 (fill) or 0 (clear) to uiHandler, which copies programs into whichever adapter is
 * active. Label clicks change subChildTypeId or sortType and reload from page 1, scrolling to the
 * footer appends the next page, and pull-to-refresh reloads page 1; tapping a row opens the
 * program through ProgramOpener.
 */
package com.melsadex.join.homed.mobile.yixing.media;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.imgcache.ImageLoader;
import cn.melsadex.android.net.imgcache.ImageLoader2;
import cn.melsadex.android.widget.BaseGridAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.api.ApiManager;
import com.melsadex.join.homed.api.IconMapper;
import com.melsadex.join.homed.api.ToastUtil;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.widget.MP3player.MusicPlayObject;
import com.melsadex.join.homed.mobile.yixing.BaseFragment;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.helper.CommonUtils;
import com.melsadex.join.homed.mobile.yixing.helper.Logger;
import com.melsadex.join.homed.mobile.yixing.helper.ProgramOpener;
import com.melsadex.join.homed.mobile.yixing.widget.ExpandWrapListView;
import com.melsadex.join.homed.mobile.yixing.widget.RatioImageView;
import com.melsadex.join.mobile.application.MobileApplication;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHTFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class VideoFragment2 extends BaseFragment
{
  String TAG = "VideoFragment2";
  /**
   * Values for FilterItem.key: a negative key marks a sort or child-type label, which
   * filterClickListener handles by comparing against sortType or subChildTypeId, and which
   * getValue returns unchanged even when it is 0.
   */
  private final int SORT_TAG_KEY = -100;
  private final int CHILD_TAG_KEY = -200;
  /**
   * Positive FilterItem keys, each matching one case in filterClickListener; FILTER_TYPE_2 also
   * serves as the groupId of the child-type labels, so their strip has id 2 and their label views
   * have ids 20, 21 and so on.
   */
  private final int FILTER_TYPE_1 = 1;
  private final int FILTER_TYPE_2 = 2;
  private final int FILTER_TYPE_3 = 3;
  private final int FILTER_TYPE_4 = 4;
  private final int FILTER_TYPE_5 = 5;
  private final int FILTER_TYPE_6 = 6;
  PtrHTFrameLayout ptrLayout;
  ImageLoader imageLoader;
  TypeListObject.TypeChildren typeChildren;
  ExpandWrapListView listView;
  TextView titleText;
  TextView rightButton;
  FrameLayout contentFrame;
  boolean loadEnabled = true;
  boolean refreshEnabled = true;
  /**
   * Set when an appending load starts and cleared when its response arrives, so the scroll
   * listener does not send a second append while one is pending.
   */
  boolean loadingMore = false;
  private String keyword = "";
  /**
   * The accumulated items shown by the active adapter: cleared and refilled on a page-1 load,
   * extended on an append, and copied into the adapter by uiHandler message 1.
   */
  ArrayList<ProgramListObject.ProgramListItem> programs = new ArrayList();
  ProgramListAdapter listAdapter;
  GridAdapter gridAdapter;
  /**
   * Id taken from the arguments; used only to look up typeChildren and as the starting request id
   * for type 1 fragments.
   */
  int childTypeId;
  /**
   * The type id actually sent to getProgramList and passed to ProgramOpener as the label; it
   * starts from the column or the arguments and changes when a child label is clicked.
   */
  int subChildTypeId;
  /**
   * Next page to request when appending: set to 2 after a page-1 load and incremented after each
   * append that returns items, e.g. refresh gives 2, then the next scroll load requests page 2 and
   * leaves 3.
   */
  int page = 1;
  /**
   * Sort value sent with every request; it starts at 1 to match the first sort label, and the sort
   * labels replace it with 1, 4 or 3.
   */
  int sortType;
  TextView backButton;
  /**
   * Page number of the most recent request; a value of 1 makes the response clear the adapter when
   * nothing usable comes back and lets the footer offer a retry.
   */
  int loadMode = 1;
  TextView footerText;
  View loadingProgress;
  LinearLayout footerView;
  View noNetworkView;
  /**
   * Last error shown; showError toasts only when this changes, a non-empty page resets it to NONE,
   * and while it is not NONE a click on a child or sort label reloads even when the value is
   * unchanged.
   */
  ErrorType errorType = ErrorType.NONE;
  TextView refreshAgainButton;
  RelativeLayout floatView;
  TextView floatText;
  LinearLayout headerLayout;
  /**
   * 1 or 2 from the "type" argument; 2 means the "subchildtypeid" argument chooses which child
   * label starts selected.
   */
  private int fragmentType;
  /**
   * Items asked for per request; a first page that ends up shorter than this is taken to mean
   * there is nothing more to load.
   */
  private int pageSize = 18;

  private Integer filterId0 = null;// filter values
  private Integer filterId1 = null;// filter values
  private Integer filterId2 = null;// filter values
  private Integer filterId3 = null;// filter values
  private Integer filterId5 = null;// filter values
  private Integer filterId6 = null;// filter values
  /**
   * Child-type label group, groupId 2: for most columns a hidden entry for the column itself at
   * index 0, then one label per non-null child.
   */
  ArrayList<FilterItem> defaultFilters = new ArrayList();
  /**
   * Sort label group, groupId 1, with indexes 0 to 2 and sort values 1, 4 and 3; only the first
   * starts selected, matching the initial sortType of 1.
   */
  ArrayList<FilterItem> sortFilters = new ArrayList<FilterItem>()
  {
    {
      add(new FilterItem("最热", 1, 0, 1, true, SORT_TAG_KEY));
      add(new FilterItem("最新", 1, 1, 4, false, SORT_TAG_KEY));
      add(new FilterItem("好评", 1, 2, 3, false, SORT_TAG_KEY));
    }
  };// sort filter items

  /**
   * Label groups in header order: sortFilters first unless the column's label position is
   * typeNine, then defaultFilters; updateFilterText walks all of them.
   */
  List<ArrayList<FilterItem>> filterGroups = new ArrayList<>();

  /**
   * Created without a looper argument, so it runs on the looper of the thread that constructs the
   * fragment; it applies the programs list to the adapter that onCreateView chose.
   */
  Handler uiHandler = new Handler()
  {
    @Override
    public final void handleMessage(Message msg)
    {
      switch (msg.what)
      {
        // Clears the adapter only for a page-1 load, so an empty later page keeps the rows already
        // shown.
        case 0:
          if (loadMode == 1)
          {
            // These label positions must match the ones in onCreateView that create gridAdapter;
            // every other position uses listAdapter.
            switch (typeChildren.getLabelPosition())
            {
              case 2:
              case 3:
              case 4:
              case 14:
              case 1600:
                gridAdapter.clearItems();
                gridAdapter.notifyDataSetChanged();
                break;
              default:
                listAdapter.clear();
                listAdapter.notifyDataSetChanged();
                break;
            }
          }
          break;
        case 1:
          // Drops any fill still queued, since each fill copies the whole programs list anyway.
          removeMessages(1);
          switch (typeChildren.getLabelPosition())
          {
            case 2:
            case 3:
            case 4:
            case 14:
            case 1600:
              gridAdapter.setItems(programs);
              gridAdapter.notifyDataSetChanged();
              gridAdapter.notifyDataSetChanged();
              break;
            default:
              // The list adapter is rebuilt from programs with clear and addAll, so its own
              // backing list stays separate from programs.
              listAdapter.clear();
              listAdapter.addAll(programs);
              listAdapter.notifyDataSetChanged();
              listAdapter.notifyDataSetChanged();
              listAdapter.notifyDataSetChanged();
              break;
          }
          break;
      }
    }
  };



  /**
   * Builds a type 1 fragment for the given column; no "keyword" is stored, so onCreateView reads
   * null for it.
   */
  public static VideoFragment2 newInstance(int childTypeId)
  {
    VideoFragment2 f2 = new VideoFragment2();
    Bundle b = new Bundle();
    b.putSerializable("type", 1);
    b.putSerializable("childtypeid", childTypeId);
    f2.setArguments(b);
    return f2;
  }

  /**
   * Caches the views of one grid cell together with the item it shows, so openProgram can get the
   * item back from the clicked view's tag.
   */
  private final class GridHolder
  {
    TextView sourceText;
    RatioImageView poster;
    TextView vipText;
    ImageView subjectFlag1;
    TextView posterText;
    TextView nameText;
    TextView titleText;
    ImageView playbackCorner;
    TextView iconText;
    ProgramListObject.ProgramListItem item;
  }

  /**
   * Grid adapter whose cell padding, chosen by index % 3, assumes three cells per row.
   */
  public final class GridAdapter extends BaseGridAdapter implements OnClickListener
  {
    public GridAdapter(Activity paramActivity)
    {
      super(paramActivity, Integer.valueOf(3));
    }

    /**
     * Inflates a cell and its GridHolder only when there is no view to recycle, then rebinds every
     * field because a recycled view still shows its previous item.
     */
    @Override
    protected final View getItemView(View convertView, int index, Object data, ViewGroup parent)
    {
      final ProgramListObject.ProgramListItem item = (ProgramListObject.ProgramListItem) data;
      GridHolder holder;
      if (convertView == null)
      {
        holder = new GridHolder();
        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_wraplistview, parent, false);
        holder.poster = (RatioImageView) convertView.findViewById(R.id.img);
        holder.sourceText = (TextView) convertView.findViewById(R.id.program_source);
        holder.vipText = (TextView) convertView.findViewById(R.id.vip_text);
        holder.posterText = (TextView) convertView.findViewById(R.id.textview_poster);
        holder.nameText = (TextView) convertView.findViewById(R.id.name);
        holder.titleText = (TextView) convertView.findViewById(R.id.title);
        holder.iconText = (TextView) convertView.findViewById(R.id.icon);
        holder.iconText.setVisibility(View.GONE);
        holder.iconText.setTextColor(getResources().getColor(AppConfig.themeColorRes));
        holder.sourceText.setVisibility(View.VISIBLE);
        holder.subjectFlag1 = (ImageView) convertView.findViewById(R.id.subject_flag);
        holder.playbackCorner = (ImageView) convertView.findViewById(R.id.playback_corner);
        convertView.setTag(holder);
      }
      else
      {
        holder = (GridHolder) convertView.getTag();
      }

      // Outer columns get 6dp on their outside edge and none inside, while the middle column gets
      // 3dp on both sides; e.g. index 4 gives 4 % 3 = 1, the middle padding.
      switch (index % 3)
      {
        case 0:
          convertView.setPadding((int) AppConfig.dpToPx((float) 6), (int) AppConfig.dpToPx((float) 4), (int) AppConfig.dpToPx((float) 0), (int) AppConfig.dpToPx((float) 4));
          break;
        case 1:
          convertView.setPadding((int) AppConfig.dpToPx((float) 3), (int) AppConfig.dpToPx((float) 4), (int) AppConfig.dpToPx((float) 3), (int) AppConfig.dpToPx((float) 4));
          break;
        case 2:
          convertView.setPadding((int) AppConfig.dpToPx((float) 0), (int) AppConfig.dpToPx((float) 4), (int) AppConfig.dpToPx((float) 6), (int) AppConfig.dpToPx((float) 4));
          break;
      }

      // An item with is_purchased 0 shows the VIP text and never the playback corner; any other
      // item shows the corner only when its lookback flag is set or its type is 4.
      if (item.getIs_purchased() == 0)
      {
        holder.vipText.setVisibility(View.VISIBLE);
        holder.playbackCorner.setVisibility(View.GONE);
      }
      else
      {
        holder.vipText.setVisibility(View.GONE);

        if (item.isAddLookbackCorner() || item.getType() == 4)
          holder.playbackCorner.setVisibility(View.VISIBLE);
        else
          holder.playbackCorner.setVisibility(View.GONE);
      }

      // The poster is requested only when a URL exists for AppConfig.posterSize, using the shared
      // ImageLoader2 rather than the fragment's imageLoader.
      if (item.getPoster_list().getPostUrlBySize(AppConfig.posterSize) != null)
        ImageLoader2.getShared(holder.poster.getContext()).displayImage(item.getPoster_list().getPostUrlBySize(AppConfig.posterSize), holder.poster);
      holder.nameText.setText(item.getName());

      if (item.getType() == 4)
      {
        holder.posterText.setText(String.format(getResources().getString(R.string.update_to_latest), item.getShowCurrent_idx()));
        holder.posterText.setVisibility(View.VISIBLE);
      }

      if (item.getType() == 2)
      {
        holder.posterText.setText("posterText");
        holder.posterText.setVisibility(View.VISIBLE);
      }

      if (item.getType() == 21)
      {
        holder.posterText.setVisibility(View.GONE);
        holder.subjectFlag1.setVisibility(View.VISIBLE);
      }
      else
      {
        holder.subjectFlag1.setVisibility(View.GONE);
      }

      // The visibility calls after the source icon is set override the type-based ones above, so
      // posterText and sourceText end hidden and the icon text ends shown for every item.
      IconMapper.getInstance().setIcon(holder.sourceText, item.getSource());
      holder.posterText.setVisibility(View.GONE);
      holder.sourceText.setVisibility(View.GONE);
      holder.iconText.setVisibility(View.VISIBLE);
      IconFont.applyToView(holder.iconText);
      // Shows the play count followed by a fixed suffix.
      holder.titleText.setText(item.getShowTimes() + "次");
      holder.titleText.setVisibility(View.VISIBLE);
      // Stored so the click handler can find which program this cell shows.
      holder.item = item;
      convertView.setOnClickListener(this);
      return convertView;

    }

    @Override
    public final void onClick(View view)
    {
      openProgram(view, false);
    }
  }

  /**
   * Needs "type" and "childtypeid" in the arguments, plus "subchildtypeid" when type is 2; a
   * missing value fails on unboxing.
   */
  @Override
  @SuppressLint("NewApi")
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = LayoutInflater.from(this.getActivity()).inflate(R.layout.fragment_video2_with_ptr, container, false);
    imageLoader = ImageLoader2.create(getActivity());
    imageLoader.setFadeInTime(250);
    keyword = getArguments().getString("keyword");
    childTypeId = (int) (getArguments().getSerializable("childtypeid"));
    fragmentType = (Integer) getArguments().getSerializable("type");
    if (fragmentType == 2)
    {
      subChildTypeId = (Integer) getArguments().getSerializable("subchildtypeid");
    }

    Integer tmpTypeId = childTypeId;
    typeChildren = MobileApplication.getTypeById(tmpTypeId);
    if (typeChildren != null)
    {
      // The hidden entry for the column itself uses the three-argument FilterItem constructor,
      // with value set to the column id and selected for type 1, so clicking it points the request
      // back at the whole column.
      if (typeChildren.getLabelPosition() != AppConfig.typeNine)
      {
        defaultFilters.add(new FilterItem("不限", tmpTypeId, fragmentType == 1));
      }
      // A type 1 fragment requests the column itself, while type 2 keeps the sub-type from the
      // arguments.
      subChildTypeId = fragmentType == 1 ? tmpTypeId : subChildTypeId;

      if (typeChildren.getChildren() != null)
      {
        // For the column that matches the typeNine label, child indexes start at 0, and in a type
        // 1 fragment the first non-null child is selected and becomes the request id; e.g.
        // children with ids 7 and 8 give indexes 0 and 1, with 7 selected and requested.
        if (MobileApplication.getTypeByLabel(AppConfig.typeNine) != null && typeChildren.getId() == MobileApplication.getTypeByLabel(AppConfig.typeNine).getId())
        {
          int filter1Type = 0;
          for (TypeListObject.TypeChildren children : typeChildren.getChildren())
          {
            if (children != null)
            {
              boolean selected = false;
              if (fragmentType == 1 && filter1Type == 0)
              {
                selected = true;
                subChildTypeId = children.getId();
              }
              // In a type 2 fragment the child whose id equals subchildtypeid is selected as well.
              selected = fragmentType == 2 && children.getId() == subChildTypeId ? true : selected;

              defaultFilters.add(new FilterItem(children.getName(), FILTER_TYPE_2, filter1Type, children.getId(), selected, CHILD_TAG_KEY));
              filter1Type++;
            }
          }
        }
        else
        {
          // Here child indexes start at 1 because index 0 belongs to the hidden column entry;
          // updateFilterSelection relies on each index equalling the item's position in
          // defaultFilters, which holds because the counter advances only for non-null children.
          int filter1Type = 1;
          for (TypeListObject.TypeChildren children : typeChildren.getChildren())
          {
            if (children != null)
            {
              boolean selected = false;
              selected = (fragmentType == 2 && children.getId() == subChildTypeId ? true : selected);

              defaultFilters.add(new FilterItem(children.getName(), FILTER_TYPE_2, filter1Type, children.getId(), selected, CHILD_TAG_KEY));
              filter1Type++;
            }
          }
        }
      }
    }

    backButton = (TextView) view.findViewById(R.id.title_back);
    IconFont.applyToView(backButton);
    backButton.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        getActivity().onBackPressed();
      }
    });
    titleText = (TextView) view.findViewById(R.id.title_text);
    if (typeChildren != null)
    {
      titleText.setText(typeChildren.getName());
      titleText.setVisibility(View.VISIBLE);
      rightButton = (TextView) view.findViewById(R.id.title_right);
      rightButton.setText(this.getResources().getString(R.string.icon_search));
      rightButton.setTextSize(20);
      IconFont.applyToView(rightButton);
      rightButton.setVisibility(View.INVISIBLE);
      rightButton.setOnClickListener(new OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
        }
      });
    }
    // Starts on sort value 1, the value of the sort label that starts selected.
    sortType = 1;
    Logger.print("----------------initUI");
    // ptrLayout has to be found before buildFilterViews runs, because that method only turns on
    // disableWhenHorizontalMove when ptrLayout is set.
    ptrLayout = (PtrHTFrameLayout) view.findViewById(R.id.pull_to_fresh_view);

    noNetworkView = view.findViewById(R.id.nonetwork);
    refreshAgainButton = (TextView) noNetworkView.findViewById(R.id.refresh_again);
    refreshAgainButton.setOnClickListener(retryClickListener);
    // With no matching column the pull-to-refresh area is hidden and the no-network view stays up
    // with a message, and no adapter or load is set up.
    if (typeChildren == null)
    {
      Logger.info(TAG, "typechildren == null， typeId:" + childTypeId);
      ptrLayout.setVisibility(View.GONE);
      TextView textView = (TextView) noNetworkView.findViewById(R.id.netword_disable_text);
      textView.setText("请检查栏目树!");
      ToastUtil.showToast(getActivity(), "请检查栏木树");
    }
    else
    {
      noNetworkView.setVisibility(View.GONE);
      contentFrame = (FrameLayout) view.findViewById(R.id.frame);
      listView = (ExpandWrapListView) view.findViewById(R.id.listview);
      floatView = (RelativeLayout) view.findViewById(R.id.floatView);
      floatText = (TextView) floatView.findViewById(R.id.floatText);
      // Tapping the floating summary bar jumps the list back to its first row.
      floatView.setOnClickListener(new OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          listView.setSelection(0);
        }
      });
      Activity context = getActivity();
      // header of listview.
      headerLayout = new LinearLayout(context);
      {
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.headerLayout.setLayoutParams(params);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
      }
      buildFilterViews();// build the filter views into the list header

      // Loads more only when scrolling stops with the last row, which is the footer, in view and
      // no append pending; the request uses the field page, i.e. the next page to fetch.
      listView.setOnScrollListener(new OnScrollListener()
      {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
          // load the next page when the list stops at its end
          if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == listView.getCount() - 1 && !loadingMore)
          {
            loadPrograms(page, true);
          }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {
          // The summary bar is hidden whenever the top row is visible again.
          if (firstVisibleItem == 0)
          {
            floatView.setVisibility(View.GONE);
          }
        }
      });

      listView.setOnMoveDirectionChangedListener(new ExpandWrapListView.MoveDirectionListener()
      {
        @Override
        public void onMoveDirectionChanged()
        {
          floatView.setVisibility(View.GONE);
        }
      });

      // Header and footer are added before setAdapter, which older Android ListView versions
      // require.
      listView.addHeaderView(headerLayout);// show the filter views
      // footer view for the loading more
      footerView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.loadmore_footer_layout, null, false);
      footerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      footerText = (TextView) footerView.findViewById(R.id.text);
      loadingProgress = footerView.findViewById(R.id.loading_progress);
      listView.addFooterView(footerView);// add footer view for load more and
      // error handling
      Logger.info(TAG, "labelPosition:" + typeChildren.getLabelPosition());
      // Same label positions as in uiHandler: these get the grid adapter and everything else the
      // list adapter; both start by loading page 1 in append mode.
      switch (typeChildren.getLabelPosition())
      {
        case 2:
        case 3:
        case 4:
        case 14:
        case 1600:
          if (typeChildren != null)
          {
            listView.setAdapter(gridAdapter = new GridAdapter(getActivity()));
            PtrFrameLayout.LayoutParams params = (PtrFrameLayout.LayoutParams) listView.getLayoutParams();
            listView.setLayoutParams(params);
            loadPrograms(1, true);
          }
          break;
        default:
          if (typeChildren != null)
          {
            listView.setAdapter(listAdapter = new ProgramListAdapter(getActivity(), new ArrayList<ProgramListObject.ProgramListItem>()));
            loadPrograms(1, true);
          }
          break;
      }

      ptrLayout.setPtrHandler(new PtrHandler()
      {
        @Override
        public void onRefreshBegin(final PtrFrameLayout frame)
        {
          // After a 300 ms delay the list reloads from page 1 in replace mode; refreshComplete is
          // called as soon as loadPrograms returns, not when the response arrives.
          frame.postDelayed(new Runnable()
          {
            @Override
            public void run()
            {
              loadPrograms(1, false);
              ptrLayout.refreshComplete();
            }
          }, 300);
        }

        // A pull may start only while the content cannot scroll further up.
        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header)
        {
          return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
        }
      });
    }
    return view;
  }

  @Override
  public void onResume()
  {
    super.onResume();
  }

  /**
   * One selectable label: name is its text, value is the type id or sort value it applies, groupId
   * identifies its strip and is the base of its view id, index is its position in its group, and
   * key selects how a click is handled.
   */
  private final class FilterItem
  {
    String name;
    int value;
    int groupId;
    int index;
    int key;
    boolean selected = false;
    boolean visible = true;

    public FilterItem(String name, int groupId, int index, int value, boolean selected, int key)
    {
      this.name = name;
      this.groupId = groupId;
      this.index = index;
      this.value = value;
      this.selected = selected;
      this.key = key;
    }

    /**
     * Entry for a whole column in group 2 at index 0, kept out of the summary text because visible
     * is false.
     */
    public FilterItem(String name, int value, boolean selected)
    {
      this.name = name;
      this.groupId = 2;
      this.index = 0;
      this.value = value;
      this.selected = selected;
      this.key = CHILD_TAG_KEY;
      this.visible = false;
    }

    /**
     * Negative keys always return the value; positive keys return null for 0 and the value
     * otherwise, e.g. key 1 with value 0 gives null, while SORT_TAG_KEY with value 0 gives 0.
     */
    public final Integer getValue()
    {
      return key < 0 ? Integer.valueOf(value) : value == 0 ? null : Integer.valueOf(value);
    }
  }


  /**
   * Shared by the no-network retry button and the footer text: each of the listed ids appends the
   * next page.
   */
  OnClickListener retryClickListener = new OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      switch (v.getId())
      {
        case R.id.refresh_again:
        case R.id.footer:
        case R.id.text:
          loadPrograms(page, true);
          break;
      }
    }
  };

  // marks the clicked item as selected and clears its siblings
  private void updateFilterSelection(ArrayList<FilterItem> filterArray, LinearLayout linearLayout, FilterItem item)
  {
    final int groupId = item.groupId;
    int itemIndex = item.index;
    for (int i = 0; i < linearLayout.getChildCount(); i++)
    {
      Logger.debug(TAG, "id:" + linearLayout.getId());
    }

    // Finds each label view by id groupId * 10 + position and highlights only the one at the
    // clicked index; e.g. a click on sort index 2 styles views 10 and 11 as plain and 12 as
    // selected, and a flag changes only when its view is found.
    for (int i = 0; i < filterArray.size(); i++)
    {
      TextView tv = (TextView) linearLayout.findViewById(groupId * 10 + i);
      if (tv != null)
      {
        if (i == itemIndex)
        {
          filterArray.get(i).selected = true;
          tv.setBackground(getResources().getDrawable(R.drawable.shape_drunken_yixing_selected));
          tv.setTextColor(getResources().getColor(R.color.white));
        }
        else
        {
          filterArray.get(i).selected = false;
          tv.setBackground(null);
          tv.setTextColor(getResources().getColor(R.color.black));
        }
      }
    }
    updateFilterText();
  }

  /**
   * Joins the names of all selected, visible labels across groups with "▪" and drops the trailing
   * one; e.g. selected labels X and Y give "X▪Y", while the hidden column entry never appears.
   */
  private void updateFilterText()
  {
    if (filterGroups != null)
    {
      String strTitle = "";
      for (int i = 0; i < filterGroups.size(); i++)
      {
        for (int j = 0; j < filterGroups.get(i).size(); j++)
        {
          if (filterGroups.get(i).get(j).selected && filterGroups.get(i).get(j).visible)
          {
            strTitle += (filterGroups.get(i).get(j).name + "▪");
          }
        }
      }

      if (strTitle.lastIndexOf("▪") != -1)
      {
        strTitle = (String) strTitle.subSequence(0, strTitle.lastIndexOf("▪"));
      }
      if (floatText != null)
      {
        floatText.setText(strTitle);
      }
    }
  }



  /**
   * Each label carries its FilterItem as its tag; its strip is found in the header by groupId, and
   * a click on a label that is already selected does nothing.
   */
  OnClickListener filterClickListener = new OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      FilterItem item = (FilterItem) v.getTag();
      if (item != null)
      {
        int groupId = (int) item.groupId;
        LinearLayout linearLayout = (LinearLayout) headerLayout.findViewById(groupId);
        if (linearLayout != null)
        {
          if (typeChildren != null)
          {
            Logger.print("------------name:" + item.name + "  " + item.value);
          }

          if (!item.selected)
          {
            Logger.debug(TAG, "------key:" + item.key);
            switch (item.key)
            {
              case CHILD_TAG_KEY:
                // Child and sort labels store the new value and reload from page 1 only when the
                // value differs or the last load ended in an error.
                if (subChildTypeId != item.value || errorType != ErrorType.NONE)
                {
                  subChildTypeId = item.value;
                  updateFilterSelection(defaultFilters, linearLayout, item);
                  loadPrograms(1, false);
                }
                break;
              case SORT_TAG_KEY:
                if (sortType != item.value || errorType != ErrorType.NONE)
                {
                  sortType = item.value;
                  updateFilterSelection(sortFilters, linearLayout, item);
                  loadPrograms(1, false);
                }
                break;
              // For these keys the group is read from filterGroups at position groupId - 1, so a
              // group with id g must sit at position g - 1.
              case FILTER_TYPE_1:
                filterId1 = item.getValue();
                updateFilterSelection(filterGroups.get(groupId - 1), linearLayout, item);
                loadPrograms(1, false);
                break;
              case FILTER_TYPE_2:
                filterId2 = item.getValue();
                updateFilterSelection(filterGroups.get(groupId - 1), linearLayout, item);
                loadPrograms(1, false);
                break;
              case FILTER_TYPE_3:
                filterId3 = item.getValue();
                updateFilterSelection(filterGroups.get(groupId - 1), linearLayout, item);
                loadPrograms(1, false);
                break;
              case FILTER_TYPE_4:
                break;
              case FILTER_TYPE_5:
                filterId5 = item.getValue();
                updateFilterSelection(filterGroups.get(groupId - 1), linearLayout, item);
                loadPrograms(1, false);
                break;
              case FILTER_TYPE_6:
                filterId6 = item.getValue();
                updateFilterSelection(filterGroups.get(groupId - 1), linearLayout, item);
                loadPrograms(1, false);
                break;
            }
          }
        }
      }
    }
  };

  /**
   * Each non-empty group becomes a horizontal scroll strip in the header, followed by a 1dp
   * divider that is added even for an empty group, and then the summary text is set from the
   * starting selection.
   */
  private void buildFilterViews()
  {
    if (typeChildren != null)
    {
      if (typeChildren.getLabelPosition() != AppConfig.typeNine)
      {
        filterGroups.add(sortFilters);
      }
    }
    filterGroups.add(defaultFilters);
    for (int i = 0; i < filterGroups.size(); i++)
    {
      ArrayList<FilterItem> filterArray = filterGroups.get(i);
      LinearLayout layout = headerLayout;
      if (filterArray != null && filterArray.size() != 0)
      {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        HorizontalScrollView scrollView = (HorizontalScrollView) LayoutInflater.from(getActivity()).inflate(R.layout.layout_horizontal_view, layout, false);
        LinearLayout horozontalLayout = (LinearLayout) scrollView.findViewById(R.id.horozontal_layout);
        // The strip takes the groupId of its first item, which filterClickListener later uses to
        // find the strip.
        horozontalLayout.setId(filterArray.get(0).groupId);
        for (int j = 0; j < filterArray.size(); j++)
        {
          if (j == 0)
          {
            if (filterArray.size() > 0)
            {

            }
          }
          else if (j == filterArray.size() - 1)
          {

          }
          else
          {

          }
          FilterItem filterItem = filterArray.get(j);
          boolean selected = filterArray.get(j).selected;
          LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
          params1.gravity = Gravity.CENTER_VERTICAL;
          params1.leftMargin = (int) AppConfig.dpToPx(8);
          params1.rightMargin = (int) AppConfig.dpToPx(8);
          TextView tv = new TextView(getActivity());
          tv = new TextView(getActivity());
          tv.setLayoutParams(params1);
          tv.setPadding((int) AppConfig.dpToPx(10), (int) AppConfig.dpToPx(3), (int) AppConfig.dpToPx(10), (int) AppConfig.dpToPx(3));
          tv.setText(filterItem.name);
          tv.setTag(filterItem);
          // The view id encodes group and position, e.g. group 2 index 3 gives 23, which is the id
          // updateFilterSelection looks up.
          tv.setId(filterItem.groupId * 10 + filterItem.index);
          tv.setTextSize(16);
          tv.setOnClickListener(filterClickListener);
          // Only selected labels are styled here; the rest keep the default TextView look until
          // updateFilterSelection resets them to black text with no background.
          if (selected)
          {

            tv.setBackground(getResources().getDrawable(R.drawable.shape_drunken_yixing_selected));
            tv.setTextColor(getResources().getColor(R.color.white));
          }
          horozontalLayout.addView(tv);
        }
        layout.addView(scrollView, params);
        if (ptrLayout != null)
        {
          // sideways drags on the label strip scroll it instead of starting a pull
          ptrLayout.disableWhenHorizontalMove(true);
        }
      }
      // line
      LinearLayout layout1 = headerLayout;
      {
        View view = new View(getActivity());
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) AppConfig.dpToPx(1));
        view.setLayoutParams(lineParams);
        view.setBackgroundColor(getResources().getColor(R.color.bg_readnews));
        layout1.addView(view);
      }
    }
    updateFilterText();
  }

  /**
   * The page parameter shadows the field; page 1 with append false replaces the list, and page 1
   * with append true is the initial load. Nothing is sent while the fragment is not added.
   */
  public final void loadPrograms(int page, final boolean append)
  {
    if (isAdded())
    {
      footerText.setText(getResources().getString(R.string.loading_data));
      loadingProgress.setVisibility(View.VISIBLE);
      loadMode = page;
      if (append)
      {
        loadingMore = true;
      }
      Logger.print("---------childtypeid  sortby:" + subChildTypeId + " "
          + sortType);

      // Sends the current sub-type and sort as strings, with a null fourth argument.
      ApiManager.getInstance().getProgramList(subChildTypeId + "", page, pageSize, null, sortType + "",
          new JSONApiHelper.StringResponseListener()
          {
            @Override
            public final void onResponse(String content)
            {
              // loadingMore is cleared before the isAdded check, so a response that arrives after
              // detaching does not leave scroll loading blocked.
              if (append)
              {
                loadingMore = false;
              }
              if (!isAdded())
              {
                return;
              }
              Logger.info(TAG, "content:" + content);
              if (content != null)
              {
                Gson gson = new GsonBuilder().create();
                ProgramListObject programList = gson.fromJson(content, ProgramListObject.class);
                ArrayList<ProgramListObject.ProgramListItem> programs = (ArrayList<ProgramListObject.ProgramListItem>) programList.getList();

                // An empty page ends loading: on page 1 the adapter is cleared and the footer
                // stays tappable, while on later pages the footer tap is removed.
                if (programs == null || programs.size() == 0)
                {
                  footerText.setText("没有更多了!");
                  loadingProgress.setVisibility(View.GONE);
                  if (loadMode == 1)
                  {
                    uiHandler.sendEmptyMessage(0);
                    footerText.setOnClickListener(retryClickListener);
                  }
                  else
                  {
                    footerText.setOnClickListener(null);
                  }
                }
                else if (programs != null)
                {
                  // Items of type 3 are removed from the page before anything is stored or
                  // counted.
                  ArrayList<ProgramListObject.ProgramListItem> werktions = new ArrayList<ProgramListObject.ProgramListItem>();
                  for (ProgramListObject.ProgramListItem item : programs)
                  {
                    if (item.getType() == 3)
                    {
                      werktions.add(item);
                    }
                  }
                  programs.removeAll(werktions);

                  if (programs.size() > 0)
                  {
                    errorType = ErrorType.NONE;
                    if (noNetworkView.getVisibility() == View.VISIBLE)
                    {
                      noNetworkView.setVisibility(View.GONE);
                    }
                    // Appending adds the page and moves to the next page; replacing swaps the
                    // whole list and sets the next page to 2; both then post a fill to uiHandler.
                    if (append)
                    {
                      VideoFragment2.this.programs.addAll(programs);
                      VideoFragment2.this.page++;
                      uiHandler.sendEmptyMessage(1);
                    }
                    else
                    {
                      VideoFragment2.this.programs.clear();
                      VideoFragment2.this.programs.addAll(programs);
                      Logger.print("------------refresh");
                      VideoFragment2.this.page = 2;
                      uiHandler.sendEmptyMessage(1);
                    }
                    // Counts the page after type 3 items are removed; e.g. page 1 keeping 12 of 18
                    // shows the end-of-list footer.
                    if (programs.size() < pageSize && loadMode == 1)
                    {
                      footerText.setText("没有更多了!");
                      loadingProgress.setVisibility(View.GONE);
                      footerText.setOnClickListener(retryClickListener);
                    }
                  }
                  else
                  {
                    // A page made only of type 3 items counts as the end of the list when the
                    // network is up, and as a network error otherwise.
                    if (CommonUtils.isNetworkAvailable())
                    {
                      if (loadMode == 1)
                      {
                        uiHandler.sendEmptyMessage(0);
                      }
                      footerText.setText("没有更多了!");
                      loadingProgress.setVisibility(View.GONE);
                      footerText.setOnClickListener(null);
                    }
                    else
                    {
                      showError(ErrorType.NETWORK_ERROR, getResources().getString(R.string.network_disconnection));
                      // The field page stays 1 until the first non-empty page, so the full-screen
                      // error view appears only when nothing has loaded yet; otherwise the footer
                      // offers a tap to retry.
                      if (VideoFragment2.this.page == 1)
                      {
                        noNetworkView.setVisibility(View.VISIBLE);
                        ((ImageView) noNetworkView.findViewById(R.id.netword_disable_image)).setBackground(getResources().getDrawable(R.drawable.image_network_not_connection));
                        ((TextView) noNetworkView.findViewById(R.id.netword_disable_text)).setText(getResources().getString(R.string.network_disconnection));
                      }
                      else
                      {
                        footerText.setOnClickListener(retryClickListener);
                        footerText.setText("点击刷新更多");
                        loadingProgress.setVisibility(View.GONE);
                      }
                    }
                  }
                }
              }
              else
              {
                // A null response means a server error while the network is up and a network error
                // otherwise, and the network error uses the same full-screen or footer choice as
                // above.
                if (CommonUtils.isNetworkAvailable())
                {
                  showError(ErrorType.SERVER_ERROR, getResources().getString(R.string.service_exception));
                  ((ImageView) noNetworkView.findViewById(R.id.netword_disable_image)).setBackground(getResources().getDrawable(R.drawable.image_network_disable));
                }
                else
                {
                  showError(ErrorType.NETWORK_ERROR, getResources().getString(R.string.network_disconnection));
                  if (VideoFragment2.this.page == 1)
                  {
                    noNetworkView.setVisibility(View.VISIBLE);
                    ((ImageView) noNetworkView.findViewById(R.id.netword_disable_image)).setBackground(getResources().getDrawable(R.drawable.image_network_not_connection));
                    ((TextView) noNetworkView.findViewById(R.id.netword_disable_text)).setText(getResources().getString(R.string.network_disconnection));
                  }
                  else
                  {
                    footerText.setOnClickListener(retryClickListener);
                    footerText.setText("点击刷新更多");
                    loadingProgress.setVisibility(View.GONE);
                  }
                }
              }
            }
          });
    }
  }

  private enum ErrorType
  {
    SERVER_ERROR, NETWORK_ERROR, NONE
  }

  /**
   * List-row adapter; the layout resource given to ArrayAdapter is 0 because getView inflates its
   * own row layout.
   */
  final class ProgramListAdapter extends ArrayAdapter<ProgramListObject.ProgramListItem> implements OnClickListener
  {
    public final class ListHolder
    {
      RatioImageView poster;
      TextView posterText;
      TextView scoreText;
      TextView nameText;
      TextView desc;
      TextView playidicon;
      TextView playTimes;
      TextView sourceText;
      TextView commentCountText;
      ImageView subjectFlag;
      ProgramListObject.ProgramListItem cl;
    }

    public ProgramListAdapter(Context context, List<ProgramListObject.ProgramListItem> objects)
    {
      super(context, 0, objects);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
      ListHolder lh;
      if (convertView == null)
      {
        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_program2, parent, false);
        lh = new ListHolder();
        lh.poster = (RatioImageView) convertView.findViewById(R.id.poster);
        lh.posterText = (TextView) convertView.findViewById(R.id.podter_textview);
        lh.nameText = (TextView) convertView.findViewById(R.id.name);
        lh.scoreText = (TextView) convertView.findViewById(R.id.score);
        lh.desc = (TextView) convertView.findViewById(R.id.desc);
        lh.playTimes = (TextView) convertView.findViewById(R.id.play_times);
        lh.playidicon = (TextView) convertView.findViewById(R.id.play_icon);
        lh.sourceText = (TextView) convertView.findViewById(R.id.program_source);
        lh.commentCountText = (TextView) convertView.findViewById(R.id.comment_count);
        lh.subjectFlag = (ImageView) convertView.findViewById(R.id.subject_flag);
        convertView.setTag(lh);
      }
      else
      {
        lh = (ListHolder) convertView.getTag();
      }
      final ProgramListObject.ProgramListItem cl = getItem(position);
      // Loads the poster through the fragment's imageLoader with a fixed size key.
      imageLoader.displayImage(cl.getPoster_list().getPostUrl("246x138"), lh.poster);

      lh.scoreText.setVisibility(View.GONE);
      lh.nameText.setVisibility(View.GONE);

      lh.playTimes.setVisibility(View.VISIBLE);
      lh.sourceText.setVisibility(View.GONE);
      lh.playidicon.setTextColor(getResources().getColor(AppConfig.themeColorRes));
      lh.commentCountText.setVisibility(View.GONE);
      lh.cl = cl;// keep the program in the holder
      // Type 9 rows show the name and put the description in desc; other rows put the name in desc
      // or a fixed fallback text when it is empty. replaceAll("\\s", "") removes all whitespace,
      // e.g. "A B\nC" becomes "ABC".
      if (cl.getType() == 9)
      {
        lh.nameText.setVisibility(View.VISIBLE);
        lh.nameText.setText(cl.getName());
        if (!TextUtils.isEmpty(cl.getDesc()))
        {
          lh.desc.setText(cl.getDesc().replaceAll("\\s", ""));
        }
        else
        {
          lh.desc.setText("");
        }
      }
      else
      {
        lh.nameText.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(cl.getName()))
        {
          lh.desc.setText(cl.getName().replaceAll("\\s", "") + "");
        }
        else
          lh.desc.setText("暂无简介");
      }
      lh.playTimes.setText(cl.getShowTimes() + "次");
      IconFont.applyToView(lh.playidicon);

      if (cl.getType() == 21)
      {
        lh.subjectFlag.setVisibility(View.VISIBLE);
      }
      else
      {
        lh.subjectFlag.setVisibility(View.GONE);
      }
      convertView.setOnClickListener(this);
      return convertView;
    }


    @Override
    public final void onClick(View paramView)
    {
      openProgram(paramView, true);
    }
  }

  /**
   * The clicked view's tag must be a ListHolder when fromList is true and a GridHolder otherwise,
   * as set by the two adapters.
   */
  public final void openProgram(View paramView, boolean fromList)
  {
    ProgramListObject.ProgramListItem cl ;
    if (fromList)
    {
      cl = ((ProgramListAdapter.ListHolder) paramView.getTag()).cl;
    }
    else
    {
      cl = ((GridHolder) paramView.getTag()).item;
    }

    // The opener receives the item's type, id and series, a fixed action value, the current
    // subChildTypeId as its label and a music item built from the program; its callback runs
    // showAlert.
    ProgramOpener.Builder builder = ProgramOpener.builder(getContext(), cl.getType(), cl.getId());
    builder.actionParam = 13L;
    builder.labelParam = subChildTypeId + "";
    builder.seriesId = cl.getSeries_id();
    builder.musicPlayItem = new MusicPlayObject.MusicPlayItem(cl);
    builder.callback = new ProgramOpener.Callback()
    {
      @Override
      public final void run()
      {
        showAlert();
      }
    };
    builder.build().open();
  }

  /**
   * Toasts for 1000 ms only when the kind of error changes; since only a successful page resets
   * errorType, a second network failure in a row shows no toast.
   */
  public final void showError(ErrorType error, String errorStr)
  {
    if (errorType != error)
    {
      errorType = error;
      ToastUtil.showLayoutToastWithDuration(getActivity(), errorStr, 1000);
    }
  }
}
