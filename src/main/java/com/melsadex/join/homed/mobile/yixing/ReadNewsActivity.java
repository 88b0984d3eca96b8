/*
 * Shows one news article, looked up by the "news_id" intent extra, as a single scrolling list
 * where the reader can vote on it and comment. getNewsData fetches the article and, on success,
 * builds a MergeAdapter. It holds fixed views (title, optional poster, body, a section header, the
 * praise bar) and two adapters that start empty. getRecommend and getCommentList then fill those
 * adapters from their own asynchronous requests, so both depend on getNewsData having created
 * them. The loaded article is kept in mNewsInfo, which the view builders and setPraise read and
 * setPraise updates, and every sent comment reloads the comment tree through commentListener.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.cache.JSONApiHelper.StringResponseListener;
import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.net.imgcache.SharedImageFetcher;
import android.widget.ArrayAdapter;
import cn.melsadex.android.widget.MergeAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.melsadex.join.homed.database.DataViewRow;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.entity.CommentChild;
import com.melsadex.join.homed.entity.CommentListObject;
import com.melsadex.join.homed.entity.CommentListObject.CommentListItem;
import com.melsadex.join.homed.entity.NewsInfoObject;
import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.yixing.account.ChangeInfoActivity;
import com.melsadex.join.homed.mobile.yixing.font.Icon;
import com.melsadex.join.homed.mobile.yixing.media.VideoFragment;
import com.melsadex.join.homed.widget.HFreeListView;
import com.melsadex.join.homed.mobile.yixing.widget.ImageBrowsePopupWindow;
import com.melsadex.join.homed.mobile.yixing.widget.RoundImageView;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadNewsActivity extends BaseActivity {
	public static String TAG = ReadNewsActivity.class.getSimpleName();
	/**
	 * Read from the intent in onCreate; getStringExtra can leave it null, and getNewsData treats
	 * null and "" alike by showing the retry view.
	 */
	private String news_id = "";
	HFreeListView mListView;
	RecommendAdapter recommendAdapter;
	private CommentAdapter commentAdapter;
	/**
	 * Last parsed comment list; getCommentList replaces it on each response and reads its total
	 * for the input hint.
	 */
	CommentListObject response;
	/**
	 * Retry label, shown by showNodata and hidden once the article loads; tapping it calls
	 * getNewsData again.
	 */
	TextView reflash;
	/**
	 * The four praise-bar views are bound in showPraise, which must run before setPraise because
	 * the request callbacks write to them.
	 */
	TextView up_icon;
	TextView up_text;
	TextView down_icon;
	TextView down_text;
	/**
	 * Comment entry bar; it becomes visible only after a successful load and is hidden again by
	 * showNodata.
	 */
	private View inputView;
	/**
	 * Shared by every CommentPopupWindow this screen opens: after a send it reloads the whole
	 * comment list rather than inserting the new comment locally.
	 */
	CommentPopupWindow.OnCommentSentListener commentListener = new CommentPopupWindow.OnCommentSentListener() {

		@Override
		public void onCommentSent() {
			getCommentList();
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_readnews);
		news_id = getIntent().getStringExtra("news_id");
		// initView starts the first load, so news_id has to be set before this call.
		initView();
	}

	void initView() {
		TextView title_back = (TextView) findViewById(R.id.title_back);
		Icon.applyTypeface(title_back);
		TextView title_text = (TextView) findViewById(R.id.title_text);
		title_text.setVisibility(View.INVISIBLE);
		TextView title_right = (TextView) findViewById(R.id.title_right);
		title_right.setVisibility(View.VISIBLE);
		title_right.setText("0跟帖");
		title_right.setTextSize(12.5f);
		mListView = (HFreeListView) findViewById(R.id.listView);
		reflash = (TextView) findViewById(R.id.reflash);
		inputView = findViewById(R.id.popview_comment);
		// This only wires the click; the bar stays hidden until getNewsData succeeds.
		showWriteComments();
		getNewsData();
		// Opens ChangeInfoActivity with type 12; the news id travels inside a Bundle under "data"
		// rather than as a top-level extra.
		title_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ReadNewsActivity.this,
						ChangeInfoActivity.class);
				intent.putExtra("type", 12);
				Bundle mBundle = new Bundle();
				mBundle.putString("id", news_id);
				intent.putExtra("data", mBundle);
				startActivity(intent);
			}
		});
		title_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		reflash.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getNewsData();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	void getNewsData() {
		// isEmpty covers both a missing extra (null) and an empty id, so no request is sent for
		// either.
		if (TextUtils.isEmpty(news_id)) {
			showNodata();
		} else {
			String url = MobileConfig.SERVER_SLAVE + "news/get_info?accesstoken="
					+ MobileConfig.access_token + "&newsid=" + news_id;
			JSONApiHelper.callJSONAPI(MobileApplication.sApp,
					JSONApiHelper.CallbackType.NoCache, url, null,
					new StringResponseListener() {

						@Override
						public void onResponse(String content) {
							if (content != null) {
								Log.i(TAG, content);
								Gson gson = new Gson();
								NewsInfoObject response = null;
								// A malformed body leaves response null and falls through to
								// showNodata instead of throwing.
								try {
									response = gson.fromJson(
											content, NewsInfoObject.class);
								} catch (JsonParseException e) {
									e.printStackTrace();
								}
								// ret 0 marks success; any other value, like a null body, shows
								// the retry view.
								if (response != null && response.getRet() == 0) {
									mNewsInfo = response.getInfo();
									if (mNewsInfo != null) {
										// Rows appear in the order added: title, optional poster,
										// body, recommendation header, recommendations, list head
										// view, praise bar, then comments.
										MergeAdapter mergeAdapter = new MergeAdapter();
										addNewsheader(mergeAdapter);
										addPoster(mergeAdapter);
										addNewsContent(mergeAdapter);
										addHeader("相关推荐", mergeAdapter);
										// Both adapters start empty and are placed before their
										// data arrives; getRecommend and getCommentList later fill
										// them via setList, which keeps their position in the
										// merged list.
										recommendAdapter = new RecommendAdapter(
												ReadNewsActivity.this,
												new ArrayList<RecommendData.RecommendInfo>());
										mergeAdapter.addAdapter(recommendAdapter);
										// Started only after recommendAdapter exists, because its
										// callback dereferences that field.
										getRecommend(news_id);
										View headView = LayoutInflater
												.from(ReadNewsActivity.this)
												.inflate(
														R.layout.hfreelistviewhead,
														null);
										mergeAdapter.addView(headView);
										final View cView = LayoutInflater.from(
												ReadNewsActivity.this).inflate(
												R.layout.view_praise,
												mListView, false);
										cView.setBackgroundColor(Color.WHITE);
										// Needs mNewsInfo already set, since it reads the counts
										// and the user's own vote.
										showPraise(cView);
										mergeAdapter.addView(cView);
										commentAdapter = new CommentAdapter(
												ReadNewsActivity.this,
												new ArrayList<CommentChild>());
										mergeAdapter.addAdapter(commentAdapter);
										mListView.setAdapter(mergeAdapter);
										reflash.setVisibility(View.GONE);
										mListView.setVisibility(View.VISIBLE);
										inputView.setVisibility(View.VISIBLE);
										// Comments are fetched last, once commentAdapter exists;
										// getCommentList drops responses while it is null.
										getCommentList();
									} else
										showNodata();
									// A view record is written whenever ret is 0, even when info
									// is null; its key (news type, user id, news id) is what
									// RecommendAdapter looks up to colour items already read. The
									// time is stored in whole seconds, e.g. 5123 ms becomes "5".
									dbHelper.getInstance(ReadNewsActivity.this)
											.insertDataView(
													dbHelper.DataType.DataNews,
													MobileConfig.user_id + "",
													news_id,
													System.currentTimeMillis()
															/ 1000 + "");
								} else
									showNodata();
							} else
								showNodata();
						}
					});
		}
	}

	/**
	 * Set only by getNewsData before the view builders run; addNewsheader, addPoster,
	 * addNewsContent, showPraise and setPraise all dereference it without a null check.
	 */
	private NewsInfoObject.NewsInfo mNewsInfo;

	/**
	 * Source and release time share one line, separated by a fixed run of spaces rather than by
	 * layout.
	 */
	void addNewsheader(MergeAdapter mergeAdapter) {
		View headView = LayoutInflater.from(this).inflate(R.layout.news_title,
				mListView, false);
		TextView title = (TextView) headView.findViewById(R.id.news_title);
		TextView time = (TextView) headView.findViewById(R.id.news_time);
		title.setText(mNewsInfo.getTitle());

		StringBuilder sb = new StringBuilder();
		sb.append(mNewsInfo.getSource());
		sb.append("         ");
		sb.append(mNewsInfo.getRelease_time());
		time.setText(sb.toString());
		mergeAdapter.addView(headView);
	}

	private void addPoster(MergeAdapter mergeAdapter) {
		// The poster block is added only when the 500x280 list exists and has at least one entry;
		// otherwise the body follows the title directly.
		if (mNewsInfo.getNewsPosterListBySize("500x280") != null
				&& mNewsInfo.getNewsPosterListBySize("500x280").size() != 0) {
			View headView = LayoutInflater.from(this).inflate(
					R.layout.news_image, mListView, false);
			ImageView img = (ImageView) headView.findViewById(R.id.news_img);
			// Only the first poster is shown inline, while the count label reports all of them,
			// e.g. a list of 4 gives "共4张图".
			SharedImageFetcher.getSharedFetcher(this).loadImage(
					(String) mNewsInfo.getNewsPosterListBySize("500x280").get(0), img);
			TextView titleIcon = (TextView) headView
					.findViewById(R.id.news_icon);
			Icon.applyTypeface(titleIcon);
			TextView imageCount = (TextView) headView
					.findViewById(R.id.news_count);
			imageCount.setText("共" + mNewsInfo.getNewsPosterListBySize("500x280").size() + "张图");
			headView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the browser over the whole 500x280 list starting at index 0, anchored
					// to the bottom of the root view.
					ImageBrowsePopupWindow mPopupWindow = new ImageBrowsePopupWindow(
							ReadNewsActivity.this, mNewsInfo.getNewsPosterListBySize("500x280"),
							0, 0);
					mPopupWindow.showAtLocation(
							(View) findViewById(R.id.readNewsViews),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			});
			mergeAdapter.addView(headView);
		}
	}

	void addNewsContent(MergeAdapter mergeAdapter) {
		View headView = LayoutInflater.from(this).inflate(R.layout.news_content,
				mListView, false);
		final TextView content = (TextView) headView
				.findViewById(R.id.news_content);
		// Full-width double spaces used as paragraph indents are stripped. The text is split on
		// CRLF, and paragraphs are joined with blank lines for Html.fromHtml. Empty segments are
		// skipped, so "a\r\n\r\nb" renders "a" and "b".
		String temp[] = mNewsInfo.getContent().toString()
				.replace("　　", "").split("\r\n");
		StringBuilder sb = new StringBuilder();
		// The leading break leaves a gap above the first paragraph. Only a non-empty segment at
		// index 0 is appended bare; text that starts with CRLF, e.g. "\r\nx", splits to "" and "x"
		// and yields "<br /><br /><br />x".
		sb.append("<br />");
		int i = 0;
		while (i < temp.length) {
			if (!TextUtils.isEmpty(temp[i])) {
				if (i == 0) {
					sb.append(temp[i]);
				} else {
					sb.append("<br /><br />");
					sb.append(temp[i]);
				}
				i++;
			} else
				i++;
		}
		System.out.println("trim();" + sb.toString());
		// fromHtml turns each <br /> into a line break, so a pair of them gives one blank line
		// between paragraphs.
		content.setText(Html.fromHtml(sb.toString()));
		mergeAdapter.addView(headView);
	}

	/**
	 * Inflates a section title row, hides its "more" link and top spacer, and appends it to the
	 * adapter; the returned view is ignored by the caller here.
	 */
	private View addHeader(String name, MergeAdapter adapter) {
		View headView = LayoutInflater.from(this).inflate(R.layout.home_header,
				mListView, false);
		TextView title = (TextView) headView.findViewById(R.id.name);
		title.setText(name);
		TextView more = ((TextView) headView.findViewById(R.id.more));
		more.setVisibility(View.GONE);
		View space = headView.findViewById(R.id.top_space);
		space.setVisibility(View.GONE);
		adapter.addView(headView);
		return headView;
	}

	void showPraise(View view) {
		// One listener serves both the icon and the text of each button: up sends score 1, down
		// sends score 0.
		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.up_icon:
				case R.id.up_text:
					setPraise(news_id, 1);
					break;
				case R.id.down_icon:
				case R.id.down_text:
					setPraise(news_id, 0);
					break;

				default:
					break;
				}
			}
		};
		up_icon = (TextView) view.findViewById(R.id.up_icon);
		up_text = (TextView) view.findViewById(R.id.up_text);
		down_icon = (TextView) view.findViewById(R.id.down_icon);
		down_text = (TextView) view.findViewById(R.id.down_text);
		Icon.applyTypeface(up_icon);
		Icon.applyTypeface(down_icon);
		up_icon.setOnClickListener(listener);
		up_text.setOnClickListener(listener);
		down_icon.setOnClickListener(listener);
		down_text.setOnClickListener(listener);
		// Buttons are made unclickable when islogin is negative, so setPraise does not run for
		// them; the check happens once, when the bar is built.
		if (MobileConfig.islogin < 0) {
			up_icon.setClickable(false);
			up_text.setClickable(false);
			down_icon.setClickable(false);
			down_text.setClickable(false);
		} else {
			up_icon.setClickable(true);
			up_text.setClickable(true);
			down_icon.setClickable(true);
			down_text.setClickable(true);
		}
		up_text.setText(mNewsInfo.getShowPraise_num());
		down_text.setText(mNewsInfo.getShowDegrade_num());
		// my_praise_record 1 marks an existing up vote and 0 a down vote; any other value, such as
		// -1, leaves both icons in their default state.
		int isPraised = mNewsInfo.getMy_praise_record();
		if (isPraised == 1) {
			up_icon.setText(getResources().getString(
					R.string.icon_detail_up_selected));
			up_icon.setTextColor(getResources().getColor(
					MobileConfig.currentThemeColorId));
		} else if (isPraised == 0) {
			down_icon.setText(getResources().getString(
					R.string.icon_detail_down_selected));
			down_icon.setTextColor(getResources().getColor(
					MobileConfig.currentThemeColorId));
		}
	}

	/**
	 * Picks the request from the stored vote and the pressed button. Pressing the active button
	 * again cancels it (state -2), pressing the opposite one while a vote exists only shows a
	 * toast, and with no vote (-1) a new vote is sent. Example: record 1 with score 1 becomes -2
	 * and calls cancel_praise; record 1 with score 0 returns after the toast. Values other than 1,
	 * 0 and -1 send nothing.
	 */
	private void setPraise(String id, final int score) {
		int isPraised = mNewsInfo.getMy_praise_record();
		if (isPraised == 1) {
			if (score == 1) {
				isPraised = -2;
			} else {
				Toast.makeText(this, "已经点赞", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		if (isPraised == 0) {
			if (score == 0) {
				isPraised = -2;
			} else {
				Toast.makeText(this, "已经点踩", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		if (isPraised == -1) {
			// The score travels as the "praise" form value, 1 or 0.
			String url = MobileConfig.SERVER_SLAVE + "score/praise";
			RequestParams para = new RequestParams();
			para.put("accesstoken", MobileConfig.access_token);
			para.put("id", id);
			para.put("praise", score + "");
			JSONApiHelper.callJSONAPI(MobileApplication.sApp,
					JSONApiHelper.CallbackType.ForceUpdate, url, para,
					new StringResponseListener() {

						@Override
						public void onResponse(String content) {
							if (content != null) {
								Log.d(TAG + "content", content);
								JSONObject info;
								try {
									info = new JSONObject(content);
									int ret = info.getInt("ret");

									// Replies 9021 and 9022 are only logged; the icons and stored
									// vote stay unchanged.
									if (ret == 9021 || ret == 9022) {
										System.out.println("退出登录：    setPraise");
									} else if (ret == 0) {
										// The counts shown come from the server reply, not from a
										// local increment.
										if (score == 1) {
											up_icon.setText(getResources()
													.getString(
															R.string.icon_detail_up_selected));
											up_icon.setTextColor(getResources()
													.getColor(
															MobileConfig.currentThemeColorId));
											up_text.setText(info
													.getInt("praise_num") + "");
										} else if (score == 0) {
											down_icon
													.setText(getResources()
															.getString(
																	R.string.icon_detail_down_selected));
											down_icon.setTextColor(getResources()
													.getColor(
															MobileConfig.currentThemeColorId));
											down_text.setText(info
													.getInt("degrade_num") + "");
										}
										// Stored only after ret 0, so a failed request keeps the
										// previous state and the next tap takes the same path.
										mNewsInfo.setMy_praise_record(score);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
		} else if (isPraised == -2) {
			String url = MobileConfig.SERVER_SLAVE + "score/cancel_praise";
			RequestParams para = new RequestParams();
			para.put("accesstoken", MobileConfig.access_token);
			para.put("id", id);
			// The cancel request does not name which vote to remove; the captured score only
			// decides which icon is reset when the reply arrives.
			para.put("flag", "0");
			JSONApiHelper.callJSONAPI(MobileApplication.sApp,
					JSONApiHelper.CallbackType.ForceUpdate, url, para,
					new StringResponseListener() {

						@Override
						public void onResponse(String content) {
							if (content != null) {
								Log.d(TAG + "content", content);
								JSONObject info;
								try {
									info = new JSONObject(content);
									int ret = info.getInt("ret");
									if (ret == 9021 || ret == 9022) {
										System.out.println("退出登录：    setPraise");
									} else if (ret == 0) {
										if (score == 1) {
											up_icon.setText(getResources()
													.getString(
															R.string.icon_detail_up_unselected));
											up_icon.setTextColor(getResources()
													.getColor(R.color.black));
											up_text.setText(info
													.getInt("praise_num") + "");
										} else if (score == 0) {
											down_icon.setText(getResources()
													.getString(
															R.string.icon_detail_down_unselected));
											down_icon.setTextColor(getResources()
													.getColor(R.color.black));
											down_text.setText(info
													.getInt("degrade_num") + "");
										}
										// Back to -1, so the next tap on either button sends a
										// fresh vote.
										mNewsInfo.setMy_praise_record(-1);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
		}
	}

	/**
	 * Loads up to 500 comments in one page and rebuilds a three-level tree: top-level comments,
	 * replies to them, and replies to those replies.
	 */
	private void getCommentList() {
		String url = MobileConfig.SERVER_SLAVE
				+ "score/get_history_comment?accesstoken="
				+ MobileConfig.access_token + "&id=" + news_id
				+ "&deleteflag=2&pageidx=1&pagenum=500&asc=0";
		JSONApiHelper.callJSONAPI(MobileApplication.sApp,
				JSONApiHelper.CallbackType.ForceUpdate, url, null,
				new StringResponseListener() {
					@Override
					public void onResponse(String content) {
						// commentAdapter is null until getNewsData succeeds; commentListener can
						// trigger this earlier, and such replies are dropped.
						if (content != null && commentAdapter != null) {
							System.out.println("getComments," + content);
							Gson gson = new GsonBuilder().create();
							List<CommentChild> firstCommentList = new ArrayList<CommentChild>();
							List<CommentChild> secondCommentList = new ArrayList<CommentChild>();
							List<CommentChild> threeCommentList = new ArrayList<CommentChild>();
							response = gson.fromJson(content,
									CommentListObject.class);
							if (response.getComment_list() != null) {
								// Nesting level follows the number of ids in the quote chain
								for (CommentListItem commentListItem : response
										.getComment_list()) {
									CommentChild mData = new CommentChild();
									mData.setCommentInfo(commentListItem);
									// An empty quote chain makes a top-level comment, one id a
									// reply, two ids a reply to a reply; longer chains go into no
									// list and are not shown.
									if (TextUtils.isEmpty(commentListItem
											.getQuote_comment())) {
										firstCommentList.add(mData);
										mData.setParent(null);
									} else if (commentListItem
											.getQuote_comment().split(
													"\\|").length == 1) {
										secondCommentList.add(mData);
									} else if (commentListItem
											.getQuote_comment().split(
													"\\|").length == 2) {
										threeCommentList.add(mData);
									}
								}
								// Each third-level item attaches to the first second-level item
								// whose comment id is a prefix of its quote chain, e.g. quote
								// "12|5" matches comment 12. Items with no match stay in no tree
								// and are never displayed.
								for (CommentChild threeCommentChild : threeCommentList) {
									for (CommentChild secondCommentChild : secondCommentList) {
										if (threeCommentChild
												.getCommentInfo()
												.getQuote_comment()
												.startsWith(
														secondCommentChild
																.getCommentInfo()
																.getComment_id()
																+ "")) {
											if (secondCommentChild
													.getChildren() == null)
												secondCommentChild
														.setChildren(new ArrayList<CommentChild>());
											secondCommentChild.getChildren()
													.add(threeCommentChild);
											threeCommentChild
													.setParent(secondCommentChild);
											break;
										}
									}
								}
								// Second-level items attach to top-level ones the same way; their
								// own children were linked in the loop above, so whole branches
								// move together.
								for (CommentChild secondCommentChild : secondCommentList) {
									for (CommentChild firstCommentChild : firstCommentList) {
										if (secondCommentChild
												.getCommentInfo()
												.getQuote_comment()
												.startsWith(
														firstCommentChild
																.getCommentInfo()
																.getComment_id()
																+ "")) {
											if (firstCommentChild
													.getChildren() == null)
												firstCommentChild
														.setChildren(new ArrayList<CommentChild>());
											firstCommentChild.getChildren()
													.add(secondCommentChild);
											secondCommentChild
													.setParent(firstCommentChild);
											break;
										}
									}
								}
								// Only top-level comments go to the adapter; deeper levels are
								// drawn by the adapter through getChildren.
								commentAdapter.setList(firstCommentList);
								((TextView) findViewById(R.id.input_comment))
										.setText("发表第"
												+ (response.getTotal() + 1)
												+ "条评论");
							}
						}
					}
				});
	}

	private void addRecommened() {
	}

	/**
	 * Asks for 3 recommendations along with the image sizes to use per content type; the callback
	 * assumes recommendAdapter already exists.
	 */
	void getRecommend(String id) {
		String url = MobileConfig.SERVER_SLAVE + "recommend/get_recommend_by_id";
		RequestParams params = new RequestParams();
		params.put("accesstoken", MobileConfig.access_token);
		params.put("id", id);
		params.put("num", "3");
		params.put("sdsize", "246x138");
		params.put("hdsize", "246x138");
		params.put("vodsize", "246x138");
		params.put("chnlsize", "90x90|246x138");
		params.put("appsize", "246x138");
		params.put("livesize", "246x138");
		params.put("musicsize", "246x138");
		JSONApiHelper.callJSONAPI(this, JSONApiHelper.CallbackType.ForceUpdate,
				url, params, new StringResponseListener() {

					@Override
					public void onResponse(String content) {
						if (content != null) {
							Gson gson = new GsonBuilder().create();
							RecommendData response = gson.fromJson(content,
									RecommendData.class);
							if (response.getRecommendList() != null) {
								// Only the first list in the reply is shown, and setList replaces
								// whatever the adapter held.
								recommendAdapter.setList(response
										.getListByIndex(0));
							}
						}
					}
				});
	}

	/**
	 * Recommendation rows, with each inflated row's child views cached in a MyView holder stored
	 * as the row tag and reused on recycling.
	 */
	class RecommendAdapter extends
			ArrayAdapter<RecommendData.RecommendInfo> {

		class MyView {
			ImageView poster;
			TextView name;
			TextView play_icon;
			TextView source;
			TextView comment_count;
		}

		public RecommendAdapter(Context context,
				List<RecommendData.RecommendInfo> objects) {
			super(context, 0, objects);
		}

		public void setList(List<RecommendData.RecommendInfo> objects) {
			clear();
			addAll(objects);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final RecommendData.RecommendInfo currentElement = getItem(position);
			MyView myView = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.list_item_news1, parent, false);

				myView = new MyView();
				myView.poster = (ImageView) convertView.findViewById(R.id.img);
				myView.name = (TextView) convertView.findViewById(R.id.name);
				myView.source = (TextView) convertView.findViewById(R.id.source);
				myView.comment_count = (TextView) convertView
						.findViewById(R.id.comment_count);
				convertView.setTag(myView);
			} else {
				myView = (MyView) convertView.getTag();
			}

			// The image load starts only when a poster URL is present.
			if (currentElement.getPoster_list().getPostUrl() != null) {
				SharedImageFetcher.getSharedFetcher(myView.poster.getContext())
						.loadImage(
								currentElement.getPoster_list().getPostUrl(),
								myView.poster);
			}
			myView.name.setText(currentElement.getName());
			StringBuilder sb = new StringBuilder();
			sb.append(currentElement.getSource());
			sb.append("    ");
			sb.append(VideoFragment.getShowTime(currentElement
					.getRelease_time()));
			myView.source.setText(sb.toString());
			myView.comment_count.setText(currentElement.getComment_num()
					+ "评论");
			// Matches the record written by getNewsData (news type, current user, item id); a
			// found row means the item was opened before and selects color_8 instead of color_1.
			DataViewRow retInfo = dbHelper.getInstance(ReadNewsActivity.this)
					.getDataView(dbHelper.DataType.DataNews,
							MobileConfig.user_id + "", currentElement.getId());
			if (retInfo == null) {
				myView.name.setTextColor(getResources().getColor(R.color.color_1));
			} else {
				myView.name.setTextColor(getResources().getColor(R.color.color_8));
			}
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Type 8 opens another instance of this activity for that news id; any other
					// type opens VideoView_Movie by series id with type 3.
					if (currentElement.getType() == 8) {
						Intent home = new Intent(ReadNewsActivity.this,
								ReadNewsActivity.class);
						home.putExtra("news_id", currentElement.getId());
						startActivity(home);
					} else {
						Intent detail = new Intent(ReadNewsActivity.this,
								VideoView_Movie.class);
						detail.putExtra("series_id",
								currentElement.getSeries_id());
						detail.putExtra("type", 3);
						startActivity(detail);
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Top-level comment rows; each row carries its replies in commentView, built by showReplyData.
	 */
	class CommentAdapter extends ArrayAdapter<CommentChild> {

		class MyView {
			LinearLayout linear, commentView, linear_content;
			RoundImageView comment_read_img;
			TextView replyicon, comment_read_content, comment_read_label,
					comment_date, btn_show;
		}

		public CommentAdapter(Context context, List<CommentChild> objects) {
			super(context, 0, objects);
		}

		public void setList(List<CommentChild> data) {
			clear();
			addAll(data);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyView myView = null;

			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.list_item_comment, parent, false);
				myView = new MyView();
				myView.linear = (LinearLayout) convertView
						.findViewById(R.id.linear);
				myView.comment_read_img = (RoundImageView) convertView
						.findViewById(R.id.comment_read_img);
				myView.comment_read_content = (TextView) convertView
						.findViewById(R.id.comment_read_content);
				myView.comment_read_label = (TextView) convertView
						.findViewById(R.id.comment_read_label);
				myView.comment_date = (TextView) convertView
						.findViewById(R.id.comment_date);
				myView.replyicon = (TextView) convertView
						.findViewById(R.id.reply_icon);
				Icon.applyTypeface(myView.replyicon);
				myView.commentView = (LinearLayout) convertView
						.findViewById(R.id.commentView);
				myView.linear_content = (LinearLayout) convertView
						.findViewById(R.id.linear_content);
				myView.btn_show = (TextView) convertView
						.findViewById(R.id.btn_show);
				myView.linear.setBackgroundColor(Color.WHITE);
				convertView.setTag(myView);
			} else {
				myView = (MyView) convertView.getTag();
			}

			final CommentChild currentItem = getItem(position);
			myView.comment_read_content.setText(currentItem.getCommentInfo()
					.getComment());
			if (!TextUtils.isEmpty(currentItem.getCommentInfo().getNick_name()))
				myView.comment_read_label.setText(currentItem.getCommentInfo()
						.getNick_name());
			myView.comment_date.setText(TimeHelper
					.getRelativeTimeString(currentItem.getCommentInfo()
							.getTime()));
			if (!TextUtils.isEmpty(currentItem.getCommentInfo().geticon())) {
				SharedImageFetcher.getSharedFetcher(
						myView.comment_read_img.getContext()).loadImage(
						currentItem.getCommentInfo().geticon(),
						myView.comment_read_img);
			}
			// Rows start collapsed: showAll false caps the nested replies as addChildView
			// describes.
			showReplyData(myView, currentItem, false);
			// Counts replies plus their replies, e.g. two replies with 3 and 1 sub-replies give 6,
			// which exceeds 3 and shows the expand button.
			int childSize = getCommentChildCount(currentItem);
			if (currentItem.getChildren() != null && childSize > 3) {
				myView.btn_show.setVisibility(View.VISIBLE);
				myView.btn_show.setText("查看全部回复(" + childSize + ")");
			} else
				myView.btn_show.setVisibility(View.GONE);
			final MyView view = myView;
			myView.btn_show.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Rebuilds the nested block uncapped for this row only; since rows are
					// recycled, scrolling it away and back calls getView again and collapses it.
					showReplyData(view, currentItem, true);
					view.btn_show.setVisibility(View.GONE);

				}
			});
			// Tapping the comment body opens the reply popup aimed at this comment's id.
			OnClickListener mlistener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					CommentPopupWindow mPopupWindow = new CommentPopupWindow(
							ReadNewsActivity.this, news_id, currentItem
									.getCommentInfo().getComment_id() + "",
							null, commentListener);
					mPopupWindow
							.showAtLocation(
									(View) findViewById(R.id.readNewsViews),
									Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			};
			myView.linear_content.setOnClickListener(mlistener);
			return convertView;
		}

		/**
		 * commentView is cleared before rebuilding because recycled rows would otherwise keep
		 * another comment's replies; extra bottom padding is added only when replies exist.
		 */
		private void showReplyData(MyView myView, CommentChild currentItem,
				boolean showAll) {
			if (currentItem.getChildren() != null
					&& currentItem.getChildren().size() > 0) {
				myView.linear
						.setPadding(0, 0, 0, (int) MobileConfig.dp2px(10.0f));
				myView.commentView.removeAllViews();
				myView.commentView.setVisibility(View.VISIBLE);
				for (CommentChild child : currentItem.getChildren()) {
					addChildView(myView.commentView, child, showAll);
				}
			} else {
				myView.commentView.setVisibility(View.GONE);
				myView.linear.setPadding(0, 0, 0, 0);
			}
		}

		/**
		 * Counts two levels below mItem, matching the depth getCommentList builds.
		 */
		private int getCommentChildCount(CommentChild mItem) {
			int childSize = 0;
			if (mItem.getChildren() != null) {
				for (CommentChild comment : mItem.getChildren()) {
					childSize += 1;
					if (comment.getChildren() != null)
						childSize += comment.getChildren().size();
				}
			}
			return childSize;
		}

		/**
		 * Every direct reply is added; its sub-replies are added only while the container holds
		 * fewer than 3 views, unless showAll. Example with replies A (sub-replies A1, A2) and B: A
		 * makes 1, A1 makes 2, A2 makes 3, and B is still added as the 4th view.
		 */
		private void addChildView(LinearLayout view, CommentChild child,
				boolean showAll) {
			if (child == null)
				return;
			addViews(view, child, true);
			if (child.getChildren() != null && child.getChildren().size() > 0) {
				for (CommentChild tempChild : child.getChildren()) {
					// getChildCount counts every view in the shared container, including earlier
					// replies, not just this reply's sub-replies.
					if (!showAll && view.getChildCount() >= 3)
						return;
					addViews(view, tempChild, false);
				}
			}

		}

		/**
		 * canReply true draws a direct reply that can be tapped to answer it; false draws a
		 * sub-reply that shows the parent's nickname as target and gets no tap action.
		 */
		void addViews(LinearLayout view, CommentChild child, boolean canReply) {
			View childView = LayoutInflater.from(ReadNewsActivity.this)
					.inflate(R.layout.replycommentview, view, false);
			TextView icon = (TextView) childView.findViewById(R.id.reply_icon);
			Icon.applyTypeface(icon);
			TextView userFrom = (TextView) childView
					.findViewById(R.id.reply_text1);
			TextView userTo = (TextView) childView
					.findViewById(R.id.reply_text3);
			TextView reply = (TextView) childView
					.findViewById(R.id.reply_text2);
			TextView time = (TextView) childView.findViewById(R.id.reply_text4);
			final CommentListItem item = child.getCommentInfo();
			userFrom.setText(item.getNick_name());
			time.setText(TimeHelper.getRelativeTimeString(item.getTime()));
			TextView content = (TextView) childView
					.findViewById(R.id.reply_content);
			content.setText(item.getComment());
			OnClickListener listener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					CommentPopupWindow mPopupWindow = new CommentPopupWindow(
							ReadNewsActivity.this, news_id,
							item.getComment_id() + "", null, commentListener);
					mPopupWindow
							.showAtLocation(
									(View) findViewById(R.id.readNewsViews),
									Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			};
			if (canReply) {
				childView.findViewById(R.id.linear_content).setOnClickListener(
						listener);
				reply.setVisibility(View.GONE);
				userTo.setVisibility(View.GONE);
			} else {
				icon.setVisibility(View.GONE);
				reply.setVisibility(View.VISIBLE);
				userTo.setVisibility(View.VISIBLE);
				// The target name is set only when a parent with a nickname exists; getCommentList
				// sets the parent on every sub-reply it links.
				if (child.getParent() != null
						&& !TextUtils.isEmpty(child.getParent()
								.getCommentInfo().getNick_name()))
					userTo.setText(child.getParent().getCommentInfo()
							.getNick_name());
			}
			view.addView(childView);
		}
	}

	/**
	 * Opens the popup for a new top-level comment: the comment id is null here, whereas replies
	 * pass the id of the comment being answered.
	 */
	void showWriteComments() {

		TextView input_icon = (TextView) findViewById(R.id.input_icon);
		Icon.applyTypeface(input_icon);
		inputView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CommentPopupWindow mPopupWindow = new CommentPopupWindow(
						ReadNewsActivity.this, news_id, null, null, commentListener);
				mPopupWindow.showAtLocation(
						(View) findViewById(R.id.readNewsViews),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
	}

	/**
	 * Reached for a missing id, a null or unparsable reply, a non-zero ret, or missing info.
	 */
	void showNodata() {
		reflash.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
		inputView.setVisibility(View.GONE);
	}

}
