/*
 * A pager for browsing a list of image URLs, opened at a given index. newInstance packs the list
 * and the start index into arguments. onCreateView reads them, builds ImagePagerAdapter over the
 * list, and keeps an "n/total" counter in the title that updates on each page change. Tapping an
 * image toggles the title bar, which starts hidden. The back button hands off to the activity's
 * back handling.
 */
package com.melsadex.join.homed.mobile.yixing.media;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.BaseFragment;
import com.melsadex.join.homed.mobile.yixing.R;

import java.util.ArrayList;
import java.util.List;

public class BrowseImageFragment extends BaseFragment {
	public final String TAG = BrowseImageFragment.class.getSimpleName();
	
	private ViewPager viewPager;
	private ImagePagerAdapter pagerAdapter;

	List<String> urls = new ArrayList<String>();
	private View titleBar;
	private int position = 0;

	private TextView backButton;

	private TextView rightButton;

	TextView titleText;

	public static BrowseImageFragment newInstance(List<String> imageUrls,
			int currIndex) {
		BrowseImageFragment fragment = new BrowseImageFragment();
		Bundle data = new Bundle();
		data.putInt("position", currIndex);
		// The cast requires imageUrls to be an ArrayList; any other List type throws
		// ClassCastException here.
		data.putStringArrayList("urls", (ArrayList<String>) imageUrls);
		fragment.setArguments(data);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		position = getArguments().getInt("position");
		urls = getArguments().getStringArrayList("urls");
		View view = inflater.inflate(R.layout.image_pager, container, false);
		viewPager = (ViewPager) view.findViewById(R.id.image_pager);
		titleText = (TextView) view.findViewById(R.id.title_text);
		pagerAdapter = new ImagePagerAdapter(urls);
		viewPager.setAdapter(pagerAdapter);
		titleBar = view.findViewById(R.id.newtitle1);
		titleBar.setVisibility(View.INVISIBLE);
		backButton = (TextView) view.findViewById(R.id.title_back);
		rightButton = (TextView) view.findViewById(R.id.title_right);
		IconFont.applyToView(backButton);
		// Only the first page needs an explicit title. For other start indexes, setCurrentItem
		// below changes the page and fires onPageSelected, so starting at index 3 of 5 shows
		// "4/5".
		if (position == 0)
			titleText.setText("1/" + urls.size());
		rightButton.setVisibility(View.INVISIBLE);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Pages are zero-based, so page 0 of 4 images reads "1/4".
				titleText.setText(arg0 + 1 + "/" + urls.size());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

		});
		// This call comes after the page listener is registered, so a nonzero start index still
		// updates the title.
		viewPager.setCurrentItem(position);

		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		return view;
	}

	/**
	 * Creates one ImageView page per URL and removes it when the pager destroys it.
	 * instantiateItem returns the view itself, so isViewFromObject can compare by identity.
	 */
	final class ImagePagerAdapter extends PagerAdapter {
		List<String> images;

		public ImagePagerAdapter(List<String> pics) {
			this.images = pics;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			final View imageLayout = LayoutInflater.from(container.getContext())
					.inflate(R.layout.pager_item_image, container, false);
			// The inflated root is cast straight to ImageView, so pager_item_image must have an
			// ImageView as its root element.
			ImageView imageView = (ImageView) imageLayout;

			// A null or empty URL skips loading and leaves a blank page, which still toggles the
			// title bar on tap.
			if (!TextUtils.isEmpty(images.get(position))) {
				String url = images.get(position);
				Glide.with(imageView.getContext()).load(url).into(imageView);
			}
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (titleBar.getVisibility() == View.INVISIBLE)
						titleBar.setVisibility(View.VISIBLE);
					else
						titleBar.setVisibility(View.INVISIBLE);
				}

			});
			container.addView(imageView, 0);
			return imageView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

}
