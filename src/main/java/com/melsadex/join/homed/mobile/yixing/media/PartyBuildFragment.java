/*
 * Shows a category screen: a header grid of child categories and, below it, a paged list of
 * programs for the selected category. onCreateView finds the category's children, selects the
 * first one and calls loadPrograms for page 1. Tapping a grid cell, scrolling to the footer or
 * tapping retry calls loadPrograms again. Each response is filtered and merged into the
 * programList field, and a handler message then copies that field into ProgramAdapter. pageNumber,
 * currentPage, loading and errorType are shared by the listeners and the response callback, and
 * only the scroll listener checks loading before it starts a request.
 */
package com.melsadex.join.homed.mobile.yixing.media;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.bumptech.glide.Glide;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.api.ApiManager;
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
import com.melsadex.join.homed.mobile.yixing.widget.ExpandGridView;
import com.melsadex.join.homed.mobile.yixing.widget.ExpandWrapListView;
import com.melsadex.join.homed.mobile.yixing.widget.PageStateLayout;
import com.melsadex.join.homed.mobile.yixing.widget.RatioImageView;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;

public class PartyBuildFragment extends BaseFragment {

	private static final String TAG = PartyBuildFragment.class.getSimpleName();

	TextView titleBack;
	TextView titleText;
	TextView titleRight;
	ExpandWrapListView listView;
	ExpandGridView gridView;
	PageStateLayout pageStateLayout;

	View footerView;
	View loadingView;
	TextView footerText;

	TypeListObject.TypeChildren typeInfo;
	ChildTypeAdapter childTypeAdapter;
	ProgramAdapter programAdapter;

	/**
	 * Id of the selected child category. It is sent as the list request's type, compared in the
	 * grid to draw the highlight, and passed as the label when a program is opened. It falls back
	 * to the parent category's id when the child list is empty.
	 */
	int childTypeId;

	/**
	 * Next page to request on load-more. A fresh load sets it to 2 and each appended page adds
	 * one, so after pages 1 and 2 have loaded it is 3.
	 */
	int pageNumber = 1;
	/**
	 * Page of the request in flight. The callback and the handler read it to tell a first page,
	 * whose empty result clears the list, from a later page.
	 */
	int currentPage = 1;
	private final int pageSize = 20;
	private int initialPage = 1;
	/**
	 * Set when a request starts and cleared when its response arrives.
	 */
	private boolean loading = false;

	/**
	 * Last error kind that was toasted. showError compares against it and toasts only on a change;
	 * it is reset to NONE once a page brings items.
	 */
	ErrorType errorType = ErrorType.NONE;
	/**
	 * Every item loaded so far for the selected category; handler message 1 rebuilds the adapter
	 * from it.
	 */
	ArrayList<ProgramListObject.ProgramListItem> programList = new ArrayList<ProgramListObject.ProgramListItem>();

	/**
	 * Applies list changes through messages: 0 empties the adapter and 1 replaces its contents
	 * with programList.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 清除列表
			case 0:
				// Only a first-page request empties the list; an empty later page keeps the rows
				// already shown.
				if (currentPage == 1) {
					programAdapter.clear();
					programAdapter.notifyDataSetChanged();
				}
				break;
			// 加载
			case 1:
				// Drops any queued copy of this message, since one rebuild from programList
				// already carries every change.
				removeMessages(1);
				programAdapter.clear();
				programAdapter.addAll(programList);
				programAdapter.notifyDataSetChanged();
				programAdapter.notifyDataSetChanged();
				programAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	};

	private enum ErrorType {
		SERVER_ERROR, NETWORK_ERROR, NONE
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_party_build, container, false);
		listView = (ExpandWrapListView) view.findViewById(R.id.listview);
		pageStateLayout = (PageStateLayout) view.findViewById(R.id.page_state_layout);

		// The title bar and category grid sit in a list header, so they scroll together with the
		// programs.
		View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_party_build_top_view, listView, false);
		titleBack = (TextView) headerView.findViewById(R.id.title_back);
		IconFont.applyToView(titleBack);

		titleText = (TextView) headerView.findViewById(R.id.title_text);
		titleText.setText("宜兴党建");

		titleRight = (TextView) headerView.findViewById(R.id.title_right);

		gridView = (ExpandGridView) headerView.findViewById(R.id.gridview);

		listView.addHeaderView(headerView);

		// The footer is also the load-more trigger. Its text shows loading, end of list or retry,
		// and the scroll listener fires when it becomes the last visible row.
		footerView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.loadmore_footer_layout, listView, false);
		footerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		footerText = (TextView) footerView.findViewById(R.id.text);
		loadingView = (View) footerView.findViewById(R.id.loading_progress);

		listView.addFooterView(footerView);
		// Starts empty; rows arrive only through handler message 1.
		listView.setAdapter(programAdapter = new ProgramAdapter(getContext(), new ArrayList<>()));

		titleBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// getCount includes the header and footer, so a last visible position of count
				// minus one means the footer is on screen. Example: header, 20 programs and footer
				// give a count of 22, so reaching position 21 while idle loads the page held in
				// pageNumber.
				if (!loading && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == listView.getCount() - 1) {
					loadPrograms(pageNumber, true);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		pageStateLayout.setRefreshListener(new PageStateLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Retry from the full-page error state requests pageNumber as a load-more.
				loadPrograms(pageNumber, true);
			}
		});

		typeInfo = MobileApplication.findTypeChildren(MobileApplication.partyBuildType);

		// With no category or no child list there is nothing to show, so the list is hidden and a
		// no-data page appears without a refresh option.
		if (typeInfo == null || (typeInfo != null && typeInfo.getChildren() == null)) {
			Logger.log(TAG, "没有获取到党建栏目");
			listView.setVisibility(View.GONE);
			pageStateLayout.setIconAndMessage(R.drawable.image_no_data, "暂无数据", false).showError();
		} else {
			// Keeps the parent's id when the child list is empty; otherwise the first child
			// becomes the selection.
			childTypeId = typeInfo.getId();

			if (typeInfo.getChildren().size() > 0)
				childTypeId = typeInfo.getChildren().get(0).getId();
			pageStateLayout.setVisibility(View.GONE);
			titleText.setText(typeInfo.getName());

			childTypeAdapter = new ChildTypeAdapter(typeInfo.getChildren());
			gridView.setAdapter(childTypeAdapter);
			// First page as a fresh load, which replaces programList and sets pageNumber to 2.
			loadPrograms(initialPage, false);
		}
		return view;
	}

	/**
	 * Grid of child categories in the header. Each cell shows a bundled image chosen by its name,
	 * or the text name and icon when no name matches, and the selected cell gets a highlighted
	 * background.
	 */
	final class ChildTypeAdapter extends BaseAdapter {

		private List<TypeListObject.TypeChildren> childTypes;

		public ChildTypeAdapter(List<TypeListObject.TypeChildren> childTypes) {
			this.childTypes = childTypes;
		}

		private TypeListObject.TypeChildren getChildType(int position) {
			return childTypes == null ? null : childTypes.get(position);
		}

		@Override
		public int getCount() {
			return childTypes == null ? 0 : childTypes.size();
		}

		@Override
		public Object getItem(int position) {
			return getChildType(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			final ChildTypeHolder holder;
			if (view == null) {
				holder = new ChildTypeHolder();
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_party_build_top, parent, false);
				holder.iconView = (TextView) view.findViewById(R.id.column_icon);
				holder.nameView = (TextView) view.findViewById(R.id.column_name);
				holder.imageView = (ImageView) view.findViewById(R.id.column_img);
				holder.wrapLayout = view.findViewById(R.id.wrap_layout);
				IconFont.applyToView(holder.iconView);
				view.setTag(holder);
			} else {
				holder = (ChildTypeHolder) view.getTag();
			}
			final TypeListObject.TypeChildren childType = getChildType(position);
			holder.nameView.setText(childType.getName());
			holder.nameView.setVisibility(View.GONE);
			holder.iconView.setVisibility(View.GONE);
			holder.imageView.setVisibility(View.VISIBLE);
			// Known category names map to a bundled image, and their name text and icon stay
			// hidden.
			if ("宜兴党建".equals(childType.getName())) {
				holder.imageView.setImageResource(R.drawable.party_build_dangjian);
			} else if ("党性课堂".equals(childType.getName())) {
				holder.imageView.setImageResource(R.drawable.party_build_dangxing);
			} else if ("党史风云".equals(childType.getName())) {
				holder.imageView.setImageResource(R.drawable.party_build_dangshi);
			} else if ("先进典型".equals(childType.getName())) {
				holder.imageView.setImageResource(R.drawable.party_build_xianjin);
			} else if ("警示教育".equals(childType.getName())) {
				holder.imageView.setImageResource(R.drawable.party_build_jingshi);
			} else if ("两学一做".equals(childType.getName())) {
				holder.imageView.setImageResource(R.drawable.party_build_liangxue);
			} else if ("19大专区".equals(childType.getName())) {
				holder.imageView.setImageResource(R.drawable.party_build_ninteen_zone);
			} else {
				holder.nameView.setVisibility(View.VISIBLE);
				holder.iconView.setVisibility(View.VISIBLE);
				holder.imageView.setVisibility(View.GONE);
			}
			// The highlight follows childTypeId, so changing the id and calling
			// notifyDataSetChanged moves it to the new cell.
			if (childTypeId == childType.getId()) {
				holder.wrapLayout.setBackground(getResources().getDrawable(R.drawable.shape_party_build_selected));
			} else {
				holder.wrapLayout.setBackground(getResources().getDrawable(R.drawable.shape_party_build_unselect));
			}
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the cell that is already selected does nothing. Otherwise the
					// highlight moves and page 1 of the new category loads as a fresh load,
					// replacing the old list.
					if (childTypeId != childType.getId()) {
						childTypeId = childType.getId();
						notifyDataSetChanged();
						loadPrograms(1, false);
					}
				}
			});
			return view;
		}

		final class ChildTypeHolder {
			TextView iconView;
			TextView nameView;
			ImageView imageView;
			View wrapLayout;
		}
	}

	/**
	 * Program rows. A holder kept in the view tag lets recycled rows skip the findViewById
	 * lookups.
	 */
	final class ProgramAdapter extends ArrayAdapter<ProgramListObject.ProgramListItem> {

		public ProgramAdapter(Context context, List<ProgramListObject.ProgramListItem> programItemList) {
			super(context, 0, programItemList);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			final ProgramItemHolder programItemHolder;
			if (view == null) {
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_program2, parent, false);
				programItemHolder = new ProgramItemHolder();
				programItemHolder.poster = (RatioImageView) view.findViewById(R.id.poster);
				programItemHolder.posterLabel = (TextView) view.findViewById(R.id.podter_textview);
				programItemHolder.nameView = (TextView) view.findViewById(R.id.name);
				programItemHolder.scoreView = (TextView) view.findViewById(R.id.score);
				programItemHolder.descView = (TextView) view.findViewById(R.id.desc);
				programItemHolder.playTimesView = (TextView) view.findViewById(R.id.play_times);
				programItemHolder.playIconView = (TextView) view.findViewById(R.id.play_icon);
				programItemHolder.programSourceView = (TextView) view.findViewById(R.id.program_source);
				programItemHolder.commentCountView = (TextView) view.findViewById(R.id.comment_count);
				programItemHolder.subjectFlagView = (ImageView) view.findViewById(R.id.subject_flag);
				view.setTag(programItemHolder);
			} else {
				programItemHolder = (ProgramItemHolder) view.getTag();
			}
			final ProgramListObject.ProgramListItem item = getItem(position);

			// The poster is loaded on every bind, so a recycled row shows the new item's image.
			Glide.with(getActivity()).load(item.getPoster_list().getPostUrl("246x138")).into(programItemHolder.poster);
			programItemHolder.scoreView.setVisibility(View.GONE);
			programItemHolder.nameView.setVisibility(View.GONE);

			programItemHolder.playTimesView.setVisibility(View.VISIBLE);

			programItemHolder.programSourceView.setVisibility(View.GONE);
			programItemHolder.playIconView.setTextColor(getResources().getColor(AppConfig.themeColorRes));
			programItemHolder.commentCountView.setVisibility(View.GONE);
			programItemHolder.item = item;
			if (!TextUtils.isEmpty(item.getName())) {
				// All whitespace is stripped, so a name such as "A B" shows as "AB".
				programItemHolder.descView.setText(item.getName().replaceAll("\\s", ""));
			} else {
				programItemHolder.descView.setText("暂无简介");
			}
			programItemHolder.playTimesView.setText(item.getShowTimes() + "次");
			IconFont.applyToView(programItemHolder.playIconView);
			// Items of type 21 show the flag image. Other items hide it, which resets a recycled
			// row.
			if (item.getType() == 21) {
				programItemHolder.subjectFlagView.setVisibility(View.VISIBLE);
			} else {
				programItemHolder.subjectFlagView.setVisibility(View.GONE);
			}
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opening passes the selected category id as the label, along with the item's
					// series id. The callback runs showAlert when the opener invokes it.
					ProgramOpener.Builder builder = ProgramOpener.builder(getContext(), item.getType(), item.getId());
					builder.actionParam = 13L;
					builder.labelParam = "" + childTypeId;
					builder.seriesId = item.getSeries_id();
					builder.musicPlayItem = new MusicPlayObject.MusicPlayItem(item);
					builder.callback = new ProgramOpener.Callback() {
						@Override
						public void run() {
							showAlert();
						}
					};
					builder.build().open();
				}
			});
			return view;
		}

		final class ProgramItemHolder {
			RatioImageView poster;
			TextView posterLabel;
			TextView nameView;
			TextView scoreView;
			TextView descView;
			TextView playTimesView;
			TextView playIconView;
			TextView programSourceView;
			TextView commentCountView;
			ImageView subjectFlagView;
			ProgramListObject.ProgramListItem item;
		}
	}

	/**
	 * Requests one page of pageSize items for childTypeId. With loadMore true the result is
	 * appended to programList and pageNumber grows by one; with false programList is replaced and
	 * pageNumber becomes 2. Nothing happens while the fragment is not added.
	 */
	public void loadPrograms(int page, final boolean loadMore) {

		if (!isAdded())
			return;
		footerText.setText(getResources().getString(R.string.loading_data));
		loadingView.setVisibility(View.VISIBLE);
		// Recorded before the request so the callback and the handler know which page answered.
		currentPage = page;
		loading = true;
		Logger.log(TAG, "---------childtypeid" + "  sortby:" + childTypeId);

		ApiManager.getInstance().getProgramList(childTypeId + "", page, pageSize, null, "", new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(final String content) {
				// Cleared before the isAdded check, so a response arriving after detach still
				// releases the flag.
				loading = false;
				if (!isAdded())
					return;
				Logger.log(TAG, "content:" + content);
				// Null content counts as a failed request and is handled by the else branch at the
				// end.
				if (content != null) {
					ArrayList<ProgramListObject.ProgramListItem> programList = (ArrayList<ProgramListObject.ProgramListItem>) new GsonBuilder().create().fromJson(content, ProgramListObject.class).getList();
					// An empty page ends paging. On the first page the list is cleared and tapping
					// the footer retries; on later pages the footer's tap listener is removed.
					if (programList == null || programList.size() == 0) {
						footerText.setText("没有更多了!");
						loadingView.setVisibility(View.GONE);
						if (currentPage == 1) {
							handler.sendEmptyMessage(0);
							footerText.setOnClickListener(retryListener);
						} else {
							footerText.setOnClickListener(null);
						}
					} else {
						// Items of type 3 are collected first and removed after the loop, so the
						// list is not changed while it is being iterated. A page made only of them
						// counts as empty below.
						List<ProgramListObject.ProgramListItem> removeList = new ArrayList<>();
						for (final ProgramListObject.ProgramListItem item : programList) {
							if (item.getType() == 3) {
								removeList.add(item);
							}
						}
						programList.removeAll(removeList);
						if (programList.size() > 0) {
							errorType = ErrorType.NONE;
							pageStateLayout.setVisibility(View.GONE);
							if (loadMore) {
								// Appends to the field, not the local list, so the new page joins
								// everything already loaded.
								PartyBuildFragment.this.programList.addAll(programList);
								pageNumber++;
								handler.sendEmptyMessage(1);
							} else {
								PartyBuildFragment.this.programList.clear();
								PartyBuildFragment.this.programList.addAll(programList);
								System.err.println("------------refresh");
								pageNumber = 2;
								handler.sendEmptyMessage(1);
							}
							// A first page shorter than pageSize means there is nothing more. The
							// footer says so, and tapping it requests pageNumber again.
							if (programList.size() < pageSize && currentPage == 1) {
								footerText.setText("没有更多了!");
								loadingView.setVisibility(View.GONE);
								footerText.setOnClickListener(retryListener);
							}
						} else {
							// Every item was filtered out. With a network this page is treated as
							// the end. Without one, pageNumber 1 means nothing has loaded yet, so
							// the full-page error shows; otherwise only the footer offers a retry.
							if (CommonUtils.isNetworkAvailable()) {
								if (currentPage == 1) {
									handler.sendEmptyMessage(0);
								}
								footerText.setText("没有更多了!");
								loadingView.setVisibility(View.GONE);
								footerText.setOnClickListener(null);
							} else {
								showError(ErrorType.NETWORK_ERROR, getResources().getString(R.string.network_disconnection));
								if (pageNumber == 1) {
									pageStateLayout.setIconAndMessage(R.drawable.image_network_not_connection, getString(R.string.network_disconnection), true).showError();
								} else {
									footerText.setOnClickListener(retryListener);
									footerText.setText("点击刷新更多");
									loadingView.setVisibility(View.GONE);
								}
							}
						}
					}
				} else {
					// No content while the network is up is shown as a server error over the page.
					// Without a network it follows the same first-page or footer split as above.
					if (CommonUtils.isNetworkAvailable()) {
						showError(ErrorType.SERVER_ERROR, getResources().getString(R.string.service_exception));
						pageStateLayout.setIconAndMessage(R.drawable.image_network_disable, getString(R.string.service_exception), true).showError();
					} else {
						showError(ErrorType.NETWORK_ERROR, getResources().getString(R.string.network_disconnection));
						if (pageNumber == 1) {
							pageStateLayout.setIconAndMessage(R.drawable.image_network_not_connection, getString(R.string.network_disconnection), true).showError();
						} else {
							footerText.setOnClickListener(retryListener);
							footerText.setText("点击刷新更多");
							loadingView.setVisibility(View.GONE);
						}
					}
				}
			}
		});
	}

	/**
	 * Toasts only when the error kind differs from the last one. Repeated failures of the same
	 * kind therefore give one toast until a successful page resets errorType to NONE.
	 */
	public void showError(ErrorType newErrorType, String errorMsg) {
		if (errorType != newErrorType) {
			errorType = newErrorType;
			ToastUtil.showLayoutToastWithDuration(getActivity(), errorMsg, 1000);
		}
	}

	/**
	 * Attached to footerText, whose id is R.id.text. Each listed id requests pageNumber as a
	 * load-more.
	 */
	private android.view.View.OnClickListener retryListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.refresh_again:
				loadPrograms(pageNumber, true);
				break;
			case R.id.text:
			case R.id.footer:
				loadPrograms(pageNumber, true);
				break;
			default:
				break;
			}
		}
	};
}
