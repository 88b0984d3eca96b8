/*
 * Builds a news section inside a shared MergeAdapter from two child adapters backed by one item
 * list: a text-row adapter and a poster adapter. createView registers both adapters and then calls
 * updateView, which gives each adapter a slice of the items chosen by the list size. setData swaps
 * the list and repeats that split. Taps on rows of either adapter go to the optional
 * ProgramViewListener along with mCurrentType, which is read when the click happens. setData has
 * no visible effect until createView has run, because updateView returns early while the adapters
 * are still null.
 */
package com.melsadex.join.homed.mobile.yixing.widget.view;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import cn.melsadex.android.widget.BucketListAdapter;
import cn.melsadex.android.widget.MergeAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melsadex.join.homed.database.DataViewRow;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.database.dbHelper.DataType;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.ProgramListObject.ProgramListItem;
import com.melsadex.join.homed.entity.TypeListObject.TypeChildren;
import com.melsadex.join.homed.font.Icon;
import com.melsadex.join.homed.mobile.yixing.MobileConfig;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.utils.Utils;
import com.melsadex.join.homed.mobile.yixing.widget.RatioImageView;

import java.util.ArrayList;
import java.util.List;

public class NewsModule2 {
	private static String TAG = NewsModule2.class.getSimpleName();
	private Context mContext;
	private TextNewsAdapter textNewsAdapter;
	private HorizontalPosterAdapter horizontalPosterAdapter;
	/**
	 * After updateView, both adapters may hold subList views of this list, so structurally
	 * changing it later leaves those views undefined under the List contract instead of refreshing
	 * them.
	 */
	private List<ProgramListItem> items;
	/**
	 * Null by default, and both adapters then ignore clicks.
	 */
	private ProgramViewListener listener;
	
	public void setListener(ProgramViewListener listener) {
		this.listener = listener;
	}

	/**
	 * Passed unchanged as the first argument of every click callback and read at click time, so
	 * changing it after binding still affects later clicks.
	 */
	private TypeChildren mCurrentType;

	public TypeChildren getmCurrentType() {
		return mCurrentType;
	}

	public void setmCurrentType(TypeChildren mCurrentType) {
		this.mCurrentType = mCurrentType;
	}

	/**
	 * Only stores its arguments; items may be null, and nothing is shown until createView runs.
	 */
	public NewsModule2(Context context, List<ProgramListItem> items) {
		mContext = context;
		this.items = items;
	}

	/**
	 * The context must be an Activity because both adapters receive it cast to one, and any other
	 * Context throws ClassCastException. A null list is replaced by an empty ArrayList so
	 * updateView does not bail out. The text adapter is added to the merged adapter before the
	 * poster adapter.
	 */
	public void createView(MergeAdapter adapter) {
		if(items==null){
			items = new ArrayList<ProgramListObject.ProgramListItem>();
		}
		// 文字列表

		textNewsAdapter = new TextNewsAdapter((Activity) mContext,items);
		adapter.addAdapter(textNewsAdapter);

		horizontalPosterAdapter = new HorizontalPosterAdapter((Activity) mContext, items);
		adapter.addAdapter(horizontalPosterAdapter);
		adapter.notifyDataSetChanged();
		// Both adapters were built with the full list, and this call narrows each to its share.
		updateView();
	}
	
	
	/**
	 * Before createView this only stores the list. Passing null makes updateView return early, so
	 * the adapters keep their previous items.
	 */
	public void setData(List<ProgramListItem> items){
		this.items =  items;
		updateView();
	}
	
	/**
	 * Split by size: 1-2 items all go to the text list, 3 items put only the first two in the text
	 * list, 4-5 items add items 2-3 as posters, and 6 or more add items 2-5. With fewer than 4
	 * items the poster adapter is emptied.
	 */
	private void updateView(){
		if(textNewsAdapter==null || horizontalPosterAdapter==null || items==null){
			return;
		}
		int size = items.size();
		// The posters are cleared first so that shrinking from 6 items to 3 removes the old
		// posters, because the size-3 branch below never touches the poster adapter.
		if(size<4){
			horizontalPosterAdapter.setItems(new ArrayList<ProgramListItem>());
			horizontalPosterAdapter.notifyDataSetChanged();
		}
		// With size 0 the text adapter is not updated and keeps its previous items.
		if(size>0){
			if(size<=2){
				textNewsAdapter.setItems(items);
				textNewsAdapter.notifyDataSetChanged();
			}else if(size==3){
				// The third item is shown by neither adapter, so [A,B,C] gives A and B as text
				// rows and no poster.
				textNewsAdapter.setItems(items.subList(0, 2));
				textNewsAdapter.notifyDataSetChanged();
			}else if(size==4 || size==5){
				textNewsAdapter.setItems(items.subList(0, 2));
				textNewsAdapter.notifyDataSetChanged();
				horizontalPosterAdapter.setItems(items.subList(2, 4));
				horizontalPosterAdapter.notifyDataSetChanged();
			}else if(size>=6){
				textNewsAdapter.setItems(items.subList(0, 2));
				textNewsAdapter.notifyDataSetChanged();
				// Items after index 5 are not shown: with 9 items, indices 0-1 are text, 2-5 are
				// posters and 6-8 appear nowhere.
				horizontalPosterAdapter.setItems(items.subList(2, 6));
				horizontalPosterAdapter.notifyDataSetChanged();

			}
		}
	}
	
	
	/**
	 * Renders each item as a title row from list_item_news4 and colors the title by whether the
	 * database holds a DataNews row for this user and item.
	 */
	class TextNewsAdapter extends BucketListAdapter<ProgramListItem> {

		public TextNewsAdapter(Activity context,List<ProgramListItem> items) {
			super(context, 1);
			setItems(items);
		}

		@Override
		protected View getBucketElement(View v, int bucketSize,
				final ProgramListItem currentElement, ViewGroup parent) {
			MyView myView;
			// View holder: the lookups and the icon typeface are done once per inflated view and
			// then cached in the tag.
			if (v == null) {
				v = LayoutInflater.from(mContext).inflate(
						R.layout.list_item_news4, parent, false);
				myView = new MyView();
				myView.icon = (TextView) v.findViewById(R.id.icon);
				Icon.applyTypeface(myView.icon);
				myView.name = (TextView) v.findViewById(R.id.name);
				v.setTag(myView);
			} else {
				myView =  (MyView) v.getTag();
			}
			
			myView.name.setText(currentElement.getName());
			// Queried on every bind, on the calling thread; a non-null row selects color_8 and a
			// missing row selects color_1.
			DataViewRow e = dbHelper.getInstance(mContext).getDataView(DataType.DataNews, MobileConfig.user_id+"", currentElement.getId());
			if(e==null) {
				myView.name.setTextColor(mContext.getResources().getColor(R.color.color_1));
			}else{
				myView.name.setTextColor(mContext.getResources().getColor(R.color.color_8));
			}
			
			// A new listener is attached on each bind, so the captured currentElement always
			// matches the row's latest content.
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(listener!=null){
						listener.onItemClickListener(mCurrentType, currentElement);
					}
				}
			});
			return v;
		}
		
		class MyView {
			TextView icon;
			TextView name;
		}
	}

	/**
	 * One OnClickListener, this adapter itself, serves every poster view; the bound item is
	 * carried in the view tag and read back in onClick.
	 */
	class HorizontalPosterAdapter extends BucketListAdapter<ProgramListItem> implements OnClickListener {
		int colorCount = 0;
		public HorizontalPosterAdapter(Activity context,List<ProgramListItem> objects) {
			super(context, 2);
			setItems(objects);
		}

		@SuppressWarnings("deprecation")
		@Override
		protected View getBucketElement(View v, int bucketSize,
				 ProgramListItem currentElement, ViewGroup parent) {
			// There is no holder here, so every bind repeats the findViewById lookups below.
			if (v == null) {
				v = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.grid_item_recommend, parent, false);

			}
			RatioImageView imageView = (RatioImageView) v.findViewById(R.id.img);
			
			TextView source = (TextView) v.findViewById(R.id.program_source);
			Icon.applyTypeface(source);
			TextView vip_text = (TextView) v.findViewById(R.id.vip_text);
			
			// An is_purchased value of 0 shows the vip badge and any other value hides it.
			if(currentElement.getIs_purchased()==0){
				vip_text.setVisibility(View.VISIBLE);
			}else{
				vip_text.setVisibility(View.GONE);
			}
			// Type 1 uses the realtime poster with no disk cache, so a fresh frame is fetched each
			// time. Other types cache the source image when getPoster_list() is present.
			if (currentElement.getType() == 1) {
				if(currentElement.getPoster_list()!=null && !TextUtils.isEmpty(currentElement.getPoster_list().getRealtimePostUrl())){
					Glide.with(imageView.getContext()).load(Utils.replaceDomain(currentElement.getPoster_list().getRealtimePostUrl()))
					.diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
				}
			} else {
				if(currentElement.getPoster_list()!=null && currentElement.getPoster_list().getPostUrl()!=null){
					Glide.with(imageView.getContext()).load(Utils.replaceDomain(currentElement.getPoster_list().getPostUrl()))
					.diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
				}
			}		

			TextView posttext = (TextView) v.findViewById(R.id.textview_poster);
			
			
			TextView name = (TextView) v.findViewById(R.id.name);
			TextView title  =  (TextView)v.findViewById(R.id.title);
			TextView icon = (TextView) v.findViewById(R.id.icon);
			ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progress);
			// Icon visibility and progress visibility are reset on every bind, replacing whatever
			// state a recycled view carried.
			icon.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			Icon.applyTypeface(icon);
			icon.setTextColor(mContext.getResources().getColor(MobileConfig.currentThemeColorId));
			
			// The count gets a 次 suffix, so 120 becomes "120次".
			title.setText(currentElement.getShowTimes()+"次");
			title.setVisibility(View.VISIBLE);
			
			// Horizontal padding mirrors by bucketSize parity: even gives 10dp left and 5dp right,
			// odd gives 5dp left and 10dp right, and the vertical padding is 4dp either way.
			if (bucketSize % 2 == 0) {

				v.setPadding((int) MobileConfig.dp2px(10), (int) MobileConfig.dp2px(4),
						(int) MobileConfig.dp2px(5), (int) MobileConfig.dp2px(4)
						);
			} else {

				v.setPadding((int) MobileConfig.dp2px(5), (int) MobileConfig.dp2px(4),
						(int) MobileConfig.dp2px(10), (int) MobileConfig.dp2px(4)
						);
			}
			 name.setText(currentElement
					.getName());
			 // Only types 2 and 4 write the poster caption; other types leave posttext with
			 // whatever text and visibility the view already had.
			 if(currentElement.getType()==4){
				 posttext.setText(getShowDes(currentElement));
				 posttext.setVisibility(View.VISIBLE);
			 }
			
			 if(currentElement.getType()==2){
				 posttext.setText(getShowDes(currentElement));
				 posttext.setVisibility(View.VISIBLE);
			 }
			
			
			 currentElement.getType();
			 // onClick casts this tag back to ProgramListItem, so the tag must hold nothing else.
			 v.setTag(currentElement);
			 v.setOnClickListener(this);
			return v;
		}

		@Override
		public void onClick(View v) {
			if(listener!=null)
				listener.onItemClickListener(mCurrentType, (ProgramListItem)v.getTag());
		}
	}
	
	/**
	 * Type 21 gives an empty string, and a current_idx of exactly 8 characters is formatted as a
	 * dated issue with the 期 suffix. Otherwise the result depends on whether current_idx equals
	 * series_total written as a decimal string. For example, "12" with series_total 12 matches, so
	 * a showEvent_idx of 8 or more characters is formatted as an issue, and otherwise the
	 * total_series template is used. "10" against 12 takes the update_to_latest template instead.
	 */
	public String getShowDes(ProgramListItem currentElement) {
		if(currentElement.getType()==21){
			return "";
		}
		if(currentElement.getCurrent_idx().length()==8){
			return CommonHelper.formatEvent_idx(currentElement.getCurrent_idx())+"期";
		}
		if(currentElement.getCurrent_idx().equals(currentElement.getSeries_total()+"")){
			if(currentElement.getShowEvent_idx()!=null && currentElement.getShowEvent_idx().length()>=8){
				
				return CommonHelper.formatEvent_idx(currentElement.getShowEvent_idx())+"期";
			}
			return String.format(mContext.getResources().getString(R.string.total_series),
					currentElement.getShowCurrent_idx());
		} else {
			if(currentElement.getShowEvent_idx()!=null && currentElement.getShowEvent_idx().length()>=8){
				return CommonHelper.formatEvent_idx(currentElement.getShowEvent_idx())+"期";
			}
			return String.format(
					mContext.getResources().getString(R.string.update_to_latest),
					currentElement.getShowCurrent_idx());
		}
	}

	/**
	 * Splits the text at its first '.', giving the part before it text_style_1 and the dot plus
	 * decimals text_style_2, so "8.5" becomes "8" and ".5". Text without a dot is left unchanged.
	 */
	private void formatScoreString(TextView tv) {
		String score = tv.getText().toString();
		int index = score.indexOf('.');
		if (index != -1) {
			SpannableString tempsSpannable = new SpannableString(score);
			tempsSpannable.setSpan(
					new TextAppearanceSpan(mContext, R.style.text_style_1), 0,
					index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tempsSpannable.setSpan(
					new TextAppearanceSpan(mContext, R.style.text_style_2),
					index, score.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv.setText(tempsSpannable, BufferType.SPANNABLE);
		}
	}
}
