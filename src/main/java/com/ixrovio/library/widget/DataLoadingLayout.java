/*
 * Holds three built-in state views plus the screen's XML children, and show makes one state, or
 * all content, visible by setting the visibility of every child. The constructor adds the state
 * views, GONE, before the inflater adds the XML children. The custom view can only be looked up in
 * onFinishInflate, once those children exist. Each public show method first fills in the texts and
 * click listeners for its state, then calls show.
 */
package com.ixrovio.library.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrovio.library.R;

/**
 * Wraps a screen's content and swaps it for one state at a time: loading, empty, network error,
 * or the screen's own custom view. The custom view is a child declared in the screen's XML and
 * named by app:dll_customView; every other XML child is content. The built-in state views are
 * inflated at once, so their ids (btnRetry) can be bound together with the screen's views.
 */
public class DataLoadingLayout extends FrameLayout {

    private final View mLoadingView;
    private final View mEmptyView;
    private final View mErrorView;
    private final TextView tvEmptyTips;
    private final TextView tvErrorTitle;
    private final TextView tvErrorMessage;
    private final TextView btnRetry;

    /**
     * Resource id from app:dll_customView, or NO_ID when the attribute is absent.
     */
    private int mCustomViewId = View.NO_ID;
    private View mCustomView;

    public DataLoadingLayout(Context context) {
        this(context, null);
    }

    public DataLoadingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DataLoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DataLoadingLayout);
        mCustomViewId = ta.getResourceId(R.styleable.DataLoadingLayout_dll_customView, View.NO_ID);
        ta.recycle();

        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this with attachToRoot false gives each inflated root layout params from its
        // XML; the views are added in the loop below.
        mLoadingView = inflater.inflate(R.layout.layout_data_loading_progress, this, false);
        mEmptyView = inflater.inflate(R.layout.layout_data_loading_empty, this, false);
        mErrorView = inflater.inflate(R.layout.layout_data_loading_error, this, false);

        ((TextView) mLoadingView.findViewById(R.id.tvLoadingLabel)).setText(R.string.label_loading);
        ((ImageView) mEmptyView.findViewById(R.id.ivEmptyIcon)).setImageResource(R.drawable.ic_empty_data);
        tvEmptyTips = mEmptyView.findViewById(R.id.tvEmptyTips);
        tvErrorTitle = mErrorView.findViewById(R.id.tvErrorTitle);
        tvErrorMessage = mErrorView.findViewById(R.id.tvErrorMessage);
        btnRetry = mErrorView.findViewById(R.id.btnRetry);
        btnRetry.setText(R.string.btn_retry);

        // Because they are added here, these come before any XML child in child order, and they
        // stay GONE until a show call picks one.
        for (View state : new View[]{mLoadingView, mEmptyView, mErrorView}) {
            state.setVisibility(GONE);
            addView(state);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after the XML children are added, so findViewById can reach the custom child. It
        // starts hidden like the other states.
        if (mCustomViewId != View.NO_ID) {
            mCustomView = findViewById(mCustomViewId);
            if (mCustomView != null) mCustomView.setVisibility(GONE);
        }
    }

    public void showLoading() {
        show(mLoadingView, false);
    }

    public void showContent() {
        show(null, true);
    }

    public void showCustom() {
        // If no custom view was found, mCustomView is null and no child matches, so every child is
        // hidden.
        show(mCustomView, false);
    }

    public void showEmpty(String text, View.OnClickListener onClick) {
        tvEmptyTips.setText(text);
        mEmptyView.setOnClickListener(onClick);
        show(mEmptyView, false);
    }

    public void showNetworkError(View.OnClickListener retry) {
        showNetworkError(getContext().getString(R.string.network_failed_title),
                getContext().getString(R.string.network_offline), retry);
    }

    public void showNetworkError(String title, String message, View.OnClickListener retry) {
        tvErrorTitle.setText(title);
        tvErrorMessage.setText(message);
        // A null or empty message hides the message line.
        tvErrorMessage.setVisibility(message == null || message.isEmpty() ? GONE : VISIBLE);
        btnRetry.setOnClickListener(retry);
        show(mErrorView, false);
    }

    /**
     * Shows the given state view (or, with content, the content children) and hides the rest.
     */
    private void show(View state, boolean content) {
        // With content, every child that is not a state view is shown; otherwise only the child
        // equal to state is shown. A null mCustomView never equals a real child, so it marks
        // nothing as a state.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean isState = child == mLoadingView || child == mEmptyView || child == mErrorView
                    || child == mCustomView;
            boolean visible = content ? !isState : child == state;
            child.setVisibility(visible ? VISIBLE : GONE);
        }
    }
}
