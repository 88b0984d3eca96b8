/*
 * Shows a four-image help pager with an optional title bar. newInstance stores the title flag and
 * a page value in the arguments, and onCreateView reads them back. The page value decides how the
 * back text and the last page's confirm button close the help: with 0 they hide the activity's
 * fragment_code view, otherwise they call the activity's back handling. ImagePagerAdapter inflates
 * one page per image resource, and the indicator is bound to the pager.
 */
package com.melsadex.join.homed.qrcode.zbar;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.BaseFragment;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.widget.CirclePageIndicator;

public class CodeHelpFragment extends BaseFragment{

	private ViewPager pager;  
	private CirclePageIndicator indicator;
	/**
	 * Always stores page 1, so a fragment built here closes through the activity's back handling
	 * rather than by hiding fragment_code.
	 */
	public static CodeHelpFragment newInstance(Boolean type) {
		CodeHelpFragment fragment = new CodeHelpFragment();
		Bundle args = new Bundle();
		args.putBoolean("show", type);
		args.putInt("page", 1);
		fragment.setArguments(args);
		return fragment;
	}
	private Boolean showTitle;
	private TextView titleText;
	private TextView titleBack;
	private View newTitleView;
	private HelpListener listener;
	int page=0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// getArguments returns null when no arguments were set, so a fragment created without
		// newInstance fails here.
		showTitle=getArguments().getBoolean("show");		
		page=getArguments().getInt("page");
		View view = inflater.inflate(R.layout.fragment_codehelp, container, false);
		titleBack = (TextView) view.findViewById(R.id.title_back);
		titleText = (TextView)view.findViewById(R.id.title_text);
		IconFont.applyToView(titleBack);
		titleText.setText("帮助");
		newTitleView = view.findViewById(R.id.newtitle1);
		// GONE removes the title bar from layout entirely when the caller asked for no title.
		if(!showTitle){
			newTitleView.setVisibility(View.GONE);
		}
		titleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(final View view) {
				if(page==0){
					getActivity().findViewById(R.id.fragment_code).setVisibility(View.GONE);
				}else{
					getActivity().onBackPressed();
				}				
			}
		});
	
		pager = (ViewPager) view.findViewById(R.id.code_pager);
		pager.setAdapter(new ImagePagerAdapter());
		indicator=(CirclePageIndicator) view.findViewById(R.id.code_indicator);
		indicator.setViewPager(pager);
		return view;
	}
	/**
	 * One page per entry and getCount uses this length, while the confirm button is tied to index
	 * 3, the last of these four.
	 */
	private int[] imageResources = new int[]{
            R.drawable.image1,
            R.drawable.image2,
            R.drawable.image3,
            R.drawable.image4
        };
	/**
	 * Inner non-static class so it can read imageResources, page, showTitle and listener from the
	 * enclosing fragment.
	 */
	final class ImagePagerAdapter extends PagerAdapter {

   
        @Override
        public int getCount() {
            return imageResources.length;
        }

        @Override
        public boolean isViewFromObject(final View view, final Object object) {
            // Each page is keyed by its own view, because instantiateItem returns the inflated
            // view as the key.
            return view == object;
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
            container.removeView((View) object);
        }

        @SuppressLint("NewApi")
		@Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            // Inflated with attachToRoot false, because the view is added to the container
            // explicitly below.
            View itemView = LayoutInflater.from(container.getContext()).inflate(R.layout.list_item_splash, container, false);
            final ImageView imageView = (ImageView) itemView.findViewById(R.id.splash_img);
            final TextView text = (TextView) itemView.findViewById(R.id.splash_text);
            text.setText("知道了");
            text.setTextColor(Color.BLUE); 
            text.setPadding(20,10,20,10);
            text.setGravity(Gravity.CENTER);
            // setBackground needs API 16, hence the NewApi suppression on this method.
            text.setBackground(getResources().getDrawable( R.drawable.button_logout));
            text.setVisibility(View.GONE);
            imageView.setImageResource(imageResources[position]); // 显示图片
            // only the last page shows the confirm button
            if (position == 3) {
            	text.setVisibility(View.VISIBLE);
            	text.setOnClickListener(new View.OnClickListener() {
        			@Override
        			public final void onClick(final View view) {
        				if(page==0){
        					getActivity().findViewById(R.id.fragment_code).setVisibility(View.GONE);
        					if(listener!=null&&!showTitle){
        						// HelpListener declares no callback to invoke
        					}        					
        				}else{
        					getActivity().onBackPressed();
        				}				
        			}
        		});
            }
            container.addView(itemView, 0);
            return itemView;
        }
    }
	public interface HelpListener{
	}
}
