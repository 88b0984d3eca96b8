/*
 * Inflates one layout that holds a loading view and an error block with an icon, a message and a
 * retry button, and switches the whole view between loading, error and hidden. setIconAndMessage
 * only stores values, and showError later applies them, so the values must be set before showError
 * is called. A tap on retry goes to the refresh listener when one is set.
 */
package com.melsadex.join.homed.mobile.yixing.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.yixing.R;

public class PageStateLayout extends LinearLayout {
    private ImageView iconView;
    private TextView messageView;
    private int iconResId;
    private CharSequence message;
    private CharSequence retryText;
    private TextView retryView;
    private View loadingView;
    private View emptyLayout;
    private Context context;
    private OnRefreshListener refreshListener;

    private boolean showRetry;

    public PageStateLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.context = context;
        initViews();
    }

    public PageStateLayout(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.layout_netword_disable, this, true);
        iconView = (ImageView) findViewById(R.id.netword_disable_image);
        messageView = (TextView) findViewById(R.id.netword_disable_text);
        retryView = (TextView) findViewById(R.id.refresh_again);
        retryView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        });
        // The loading view may be absent from the inflated layout, which is why every use of it
        // checks for null first.
        loadingView = findViewById(R.id.loading_view);
        emptyLayout = findViewById(R.id.netword_disable_layout);
    }

    /**
     * Returns this, so it can be chained straight into showError.
     */
    public final PageStateLayout setIconAndMessage(int iconId, CharSequence errorMessage, boolean tryBtn) {
        iconResId = iconId;
        message = errorMessage;
        showRetry = tryBtn;
        return this;
    }

    public final void showError() {
        setVisibility(VISIBLE);
        if (loadingView != null) {
            loadingView.setVisibility(GONE);
        }
        emptyLayout.setVisibility(VISIBLE);
        iconView.setImageResource(iconResId);
        messageView.setText(message);
        // An empty retry text leaves the button's text from the layout unchanged.
        if(!TextUtils.isEmpty(retryText))
            retryView.setText(retryText);
        if (showRetry) {
            retryView.setVisibility(VISIBLE);
        } else {
            retryView.setVisibility(GONE);
        }
    }

    /**
     * Hides the error block so that only the spinner shows, even after an earlier showError.
     */
    public final void showLoading() {
        setVisibility(VISIBLE);
        emptyLayout.setVisibility(GONE);
        if (loadingView != null) {
            loadingView.setVisibility(VISIBLE);
        }
    }

    /**
     * Hides this whole view and leaves the error block's visibility as it is; the next showLoading
     * or showError sets that block again.
     */
    public final void hideAll() {
        setVisibility(GONE);
        if (loadingView != null) {
            loadingView.setVisibility(GONE);
        }
    }

    public void setRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
