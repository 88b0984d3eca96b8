/*
 * Shows a QR code that lets others request to join the current home, and lists the pending join
 * requests with approve and reject buttons. The QR payload is a JSON string built once in
 * onCreateView and drawn after layout, when the image view has a size. loadApplyList fetches
 * requests, keeps only those with status 1, and pushes them into the shared ApplyAdapter. It runs
 * on resume, after each successful approve or reject, and when an Otto event of type 1101 arrives
 * while the view exists.
 */
package com.melsadex.join.homed.mobile.yixing.account;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.bus.OttoBus;
import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.widget.LoadingDialog;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.entity.RelevanceApplyList;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.BaseFragment;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.websocket.WebSocketRequest;
import com.melsadex.join.homed.widget.HFreeListView;
import com.melsadex.join.mobile.application.MobileApplication;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EnterCodeFragment extends BaseFragment {

	private TextView titleText;
	private TextView backButton;
	private HFreeListView applyList;
	public final String logTag = EnterCodeFragment.class.getSimpleName();
	ImageView codeImage;
	/**
	 * Serialized join request encoded into the QR image; it stays empty unless the user is logged
	 * in and a super user, and then no code is drawn.
	 */
	String requestJson = "";
	ApplyAdapter applyAdapter = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_entercode, container, false);

		backButton = (TextView) v.findViewById(R.id.title_back);
		IconFont.applyToView(backButton);
		titleText = (TextView) v.findViewById(R.id.title_text);
		titleText.setText("扫码加入");
		applyList = (HFreeListView) v.findViewById(R.id.applylist);
		// LoadingDialog is used here as a list adapter that combines the header view holding the
		// QR image with ApplyAdapter, and it is what applyList displays.
		LoadingDialog loadingDialog = new LoadingDialog();
		applyAdapter = new ApplyAdapter(new ArrayList<RelevanceApplyList.ApplyListItem>());
		loadingDialog.addAdapter(applyAdapter);
		View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.entercode_item2, applyList, false);
		codeImage = (ImageView) headerView.findViewById(R.id.image_code);
		loadingDialog.addView(headerView);
		try {
			// Only a logged-in super user gets a payload with the home id, a token derived from
			// the user id, and device type 3.
			if (AppConfig.loginState == 1 && AppConfig.isSuperUser == 1) {
				JSONObject reqJson = new JSONObject();
				reqJson.put("homeid", AppConfig.homeId);
				reqJson.put("accesstoken", "TOKEN" + AppConfig.userId);
				reqJson.put("devicetype", 3);
				requestJson = reqJson.toString();

				// Posting defers the encode until the view is laid out, since the matrix and
				// bitmap are sized from getWidth and getHeight, which are 0 before layout.
				codeImage.post(new Runnable() {
					@Override
					public void run() {
						try {

							if (!TextUtils.isEmpty(requestJson)) {
								Hashtable hstb = new Hashtable();

								hstb.put(EncodeHintType.CHARACTER_SET, "utf-8");
								// 生成矩阵

								BitMatrix matrix = new QRCodeWriter().encode(requestJson, BarcodeFormat.QR_CODE, codeImage.getWidth(), codeImage.getHeight(), hstb);

								// One ARGB value per view pixel, indexed row-major as i * width +
								// j; set modules become black, all others opaque white.
								int[] pixels = new int[codeImage.getWidth() * codeImage.getHeight()];

								int firstColor = 0;
								int x = 0;
								int y = 0;
								boolean flag = false;
								for (int i = 0; i < codeImage.getHeight(); i++) {
									for (int j = 0; j < codeImage.getWidth(); j++) {

										// Records the first black pixel in scan order, which is
										// the top-left corner of the code inside the writer's
										// white margin.
										if (matrix.get(j, i)) {
											if (!flag) {
												firstColor = Color.BLACK;
												flag = true;
												y = i;
												x = j;
											}

											pixels[i * codeImage.getWidth() + j] = firstColor;

										} else {

											pixels[i * codeImage.getWidth() + j] = 0xffffffff;

											// background

										}

									}

								}

								Bitmap bitmap = Bitmap.createBitmap(codeImage.getWidth(), codeImage.getHeight(), Bitmap.Config.ARGB_8888);

								bitmap.setPixels(pixels, 0, codeImage.getWidth(), 0, 0, codeImage.getWidth(), codeImage.getHeight());

								// Trims the margin to 20 pixels on each side, assuming it is equal
								// all round: for a 600x600 view with the first black pixel at (60,
								// 60), x and y become 40 and the crop is 520x520 from (40, 40).
								if (x > 20) {
									x -= 20;
									y -= 20;
									if (x >= 0 && y >= 0) {
										bitmap = Bitmap.createBitmap(bitmap, x, y, codeImage.getWidth() - 2 * x, codeImage.getHeight() - 2 * y);
									}
								}

								codeImage.setImageBitmap(bitmap);

							}

						} catch (WriterException e) {

							e.printStackTrace();
						}
					}
				});
			}
		} catch (JSONException exp) {
			exp.printStackTrace();
		}
		applyList.setAdapter(loadingDialog);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		// Registration here pairs with unregister in onDestroyView, so getNewMessage is only
		// delivered while the view exists.
		OttoBus.getBus().register(this);
		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		OttoBus.getBus().unregister(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		// Reloads on every resume, so requests handled elsewhere drop out of the list.
		loadApplyList();
		super.onResume();
	}

	final class ApplyAdapter extends BaseAdapter {

		public ApplyAdapter(List<RelevanceApplyList.ApplyListItem> applyItem) {
			this.applyItems = applyItem;
		}

		/**
		 * The constructor replaces this initial empty list with the list it is given, and
		 * loadApplyList later swaps in each new result.
		 */
		List<RelevanceApplyList.ApplyListItem> applyItems = new ArrayList<RelevanceApplyList.ApplyListItem>();

		@Override
		public int getCount() {
			return applyItems.size();
		}

		@Override
		public Object getItem(int position) {
			return applyItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so they change whenever the list is reloaded.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row is inflated anew and convertView is ignored; the same stroked background
			// object is set on both buttons.
			View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_applyitem, parent, false);

			TextView username = (TextView) itemView.findViewById(R.id.username);
			int color = getResources().getColor(AppConfig.themeColorRes);
			GradientDrawable gd = new GradientDrawable();
			gd.setStroke(2, color);
			gd.setCornerRadius(5);

			TextView ok = (TextView) itemView.findViewById(R.id.ok);
			TextView no = (TextView) itemView.findViewById(R.id.no);
			ok.setBackground(gd);
			no.setBackground(gd);
			final RelevanceApplyList.ApplyListItem item = applyItems.get(position);
			username.setText(item.getUser_name());

			ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Approve request: result=1 with the clicked item's user and relevance ids;
					// the reject button sends the same call with result=0.
					String strUrl = AppConfig.accessUrl + "account/home/relevance_approve?homeid=" + AppConfig.homeId + "&userid=" + item.getUser_id() + "&accesstoken=" + AppConfig.accessToken + "&result=" + 1 + "&relevanceid=" + item.getRelevance_id();
					JSONApiHelper.callJSONAPI(MobileApplication.instance, JSONApiHelper.CallbackType.NoCache, strUrl, null, new JSONApiHelper.StringResponseListener() {
						@Override
						public void onResponse(String response) {
							if (response != null) {
								Log.i(logTag, response);
								try {
									JSONObject json = new JSONObject(response);
									// ret 0 means success and reloads the list so the handled
									// request disappears; otherwise ret_msg is shown in a toast. A
									// null response is ignored.
									if (json.getInt("ret") == 0) {
										loadApplyList();
									} else {
										Toast.makeText(MobileApplication.instance, "审批失败:" + json.getString("ret_msg"), Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException exp) {
									exp.printStackTrace();
								}
							}
						}
					});
				}
			});
			no.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String strUrl = AppConfig.accessUrl + "account/home/relevance_approve?homeid=" + AppConfig.homeId + "&userid=" + item.getUser_id() + "&accesstoken=" + AppConfig.accessToken + "&result=" + 0 + "&relevanceid=" + item.getRelevance_id();
					JSONApiHelper.callJSONAPI(MobileApplication.instance, JSONApiHelper.CallbackType.NoCache, strUrl, null, new JSONApiHelper.StringResponseListener() {
						@Override
						public void onResponse(String response) {
							if (response != null) {
								Log.i(logTag, response);
								try {
									JSONObject json = new JSONObject(response);
									if (json.getInt("ret") == 0) {
										loadApplyList();
									} else {
										Toast.makeText(MobileApplication.instance, "审批失败:" + json.getString("ret_msg"), Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException exp) {
									exp.printStackTrace();
								}
							}
						}
					});
				}
			});
			return itemView;
		}

	}

	/**
	 * 加载列表
	 */
	final void loadApplyList() {
		// Requests page 1 with a page size of 10000, so all requests come back in one call.
		String strUrl = AppConfig.accessUrl + "account/home/get_relevance_apply_list?homeid=" + AppConfig.homeId + "&pageidx=1&pagenum=10000&accesstoken=" + AppConfig.accessToken;
		JSONApiHelper.callJSONAPI(MobileApplication.instance, JSONApiHelper.CallbackType.NoCache, strUrl, null, new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String response) {
				if (response != null) {
					Log.i(logTag, response);
					RelevanceApplyList relevanceApply = new Gson().fromJson(response, RelevanceApplyList.class);

					List<RelevanceApplyList.ApplyListItem> applyItems = relevanceApply.getApply_list();
					if (applyItems == null) {
						return;
					}

					// Items are collected first and removed afterwards because removing inside the
					// for-each loop would throw ConcurrentModificationException.
					List<RelevanceApplyList.ApplyListItem> removeItemLists = new ArrayList<RelevanceApplyList.ApplyListItem>();
					for (RelevanceApplyList.ApplyListItem items : applyItems) {
						if (items.getStatus() != 1){
							removeItemLists.add(items);
						}
					}
					applyItems.removeAll(removeItemLists);

					if (applyItems == null || applyItems.size() < 0) {
						return;
					}
					// After reversing, index 0 holds what was the server's last entry; its
					// relevance id is stored with the user id and the current Unix time in
					// seconds.
					Collections.reverse(applyItems);
					if (applyItems.size() > 0) {
						//申请成员最新ID存到本地数据库
						dbHelper.getInstance(MobileApplication.instance).saveUpdate(dbHelper.UpdateType.UpdateApplyRelevance, AppConfig.userId + "", applyItems.get(0).getRelevance_id() + "", System.currentTimeMillis() / 1000 + "", 0);
					}

					// applyAdapter is already set in onCreateView, so normally the list is swapped
					// in place and notifyDataSetChanged is called on it.
					if (applyAdapter == null) {
						applyAdapter = new ApplyAdapter(applyItems);
						applyList.setAdapter(applyAdapter);
					} else {
						applyAdapter.applyItems = applyItems;
						applyAdapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	@Subscribe
	public void getNewMessage(WebSocketRequest request) {
		System.out.println("收到消息啦！ " + request.value);
		// Only websocket messages of type 1101 trigger a reload; every message is printed to
		// standard output.
		if (request.type == 1101) {
			loadApplyList();
		}
	}
}
