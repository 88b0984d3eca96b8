/*
 * Inflates a layout into this LinearLayout and keeps references to its image, texts, loading view
 * and message container. Only the message container is exposed, through getMsglayout.
 */
package com.melsadex.join.homed.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsadex.join.homed.lib.R;

public class PageStateLayout extends LinearLayout {
	private ImageView disableImage;
	private TextView disableText;
	private TextView refreshText;
	private View loadingView;
	private View msgLayout;
	private RefreshListener refreshListener;
	private Context context;

	public PageStateLayout(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public PageStateLayout(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		this.context = context;
		initViews();
	}

	/**
	 * Both constructors call this after super, so the children exist once the view is built;
	 * attachToRoot true adds the inflated views directly to this layout.
	 */
	private void initViews() {
		LayoutInflater.from(context).inflate(R.layout.layout_netword_disable, this, true);
		disableImage = (ImageView) findViewById(R.id.netword_disable_image);
		disableText = (TextView) findViewById(R.id.netword_disable_text);
		refreshText = (TextView) findViewById(R.id.refresh_again);
		refreshText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		loadingView = findViewById(R.id.loading_view);
		msgLayout = findViewById(R.id.netword_disable_layout);
	}

	/**
	 * Returns the view found by id netword_disable_layout, or null if the inflated layout has no
	 * such view.
	 */
	public View getMsglayout() {
		return msgLayout;
	}
	
	public void setRefreshListener(RefreshListener listener) {
		refreshListener = listener;
	}

	public interface RefreshListener {
	}
}
