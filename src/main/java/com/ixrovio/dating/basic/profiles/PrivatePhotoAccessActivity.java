/*
 * Shows two tabs over one fragment container and swaps the fragment when a tab is chosen. After
 * the first layout pass, initUI works out where the indicator bar must sit to be centred under
 * each tab, then selects the first tab. setSelected moves the indicator, restyles both tabs,
 * records currentPage and calls switchPage. switchPage routes to the fragment for that page and
 * stores its name in currentPageStr for the next switch.
 */
package com.ixrovio.dating.basic.profiles;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrovio.dating.basic.R;
import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.utils.AnimUtils;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.DataLoadingLayout;
import com.ixrovio.library.widget.DataRefreshLayout;

/**
 * Description 私密照权限
 */
@Layout(layout = "activity_private_photo_access")
public class PrivatePhotoAccessActivity extends PluginManagerActivity {

    private static final int PAGE_REQUEST_ME = 1;
    private static final int PAGE_MY_REQUESTED = 2;

    @BindView
    private TextView tvRequestMe;
    @BindView
    private TextView tvMyRequested;
    @BindView
    private View mIndicatorView;
    @BindView
    private DataRefreshLayout mRefreshLayout;
    @BindView
    private DataLoadingLayout mDataLoadLayout;
    @BindView
    private RecyclerView mRecyclerView;

    /**
     * Which tab is shown; one of PAGE_REQUEST_ME or PAGE_MY_REQUESTED.
     */
    private int currentPage = PAGE_REQUEST_ME;
    /**
     * Indicator x positions, known only after layout; they stay 0 until onGlobalLayout runs.
     */
    private int tabRequestMeLeft = 0;
    private int tabMyRequestedLeft = 0;
    /**
     * Name of the fragment now shown; it starts as the first tab's name, so the first switch
     * passes the same name twice.
     */
    protected String currentPageStr = "RequestMyAccessFragment";

    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.label_private_photo_access);
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        // Widths are 0 before layout, so the offsets are computed in the first global layout
        // callback.
        tvRequestMe.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at once so the offsets are computed and the first tab selected only
                // once.
                tvRequestMe.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Centres the indicator under the tab, e.g. left 0, tab width 200, indicator width
                // 40 gives 0 + (200 - 40) / 2 = 80.
                tabRequestMeLeft = tvRequestMe.getLeft()
                        + (tvRequestMe.getWidth() - mIndicatorView.getWidth()) / 2;
                tabMyRequestedLeft = tvMyRequested.getLeft()
                        + (tvMyRequested.getWidth() - mIndicatorView.getWidth()) / 2;
                setSelected(true);
            }
        });
    }

    @OnClick(ids = {"tvRequestMe", "tvMyRequested"})
    public void onTabClick(View view) {
        if (ViewUtils.isFastClick()) return;
        int id = view.getId();
        if (id == R.id.tvRequestMe) {
            setSelected(true);
        } else if (id == R.id.tvMyRequested) {
            setSelected(false);
        }
    }

    /**
     * True selects the first tab and false the second; the selected tab gets 16sp text and the
     * other 12sp.
     */
    private void setSelected(boolean request) {
        if (request) {
            mIndicatorView.clearAnimation();
            // Clears any running animation, then slides the indicator to the computed x over 300
            // ms.
            AnimUtils.transIndicate(mIndicatorView, tabRequestMeLeft, 300);

            tvRequestMe.setSelected(true);
            tvRequestMe.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tvMyRequested.setSelected(false);
            tvMyRequested.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

            currentPage = PAGE_REQUEST_ME;
        } else {
            mIndicatorView.clearAnimation();
            AnimUtils.transIndicate(mIndicatorView, tabMyRequestedLeft, 300);

            tvRequestMe.setSelected(false);
            tvRequestMe.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tvMyRequested.setSelected(true);
            tvMyRequested.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

            currentPage = PAGE_MY_REQUESTED;
        }
        // Runs even when the tab is already selected, so the page is routed again.
        switchPage();
    }

    private void switchPage() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (currentPage == PAGE_REQUEST_ME) {
            // The previous fragment's name goes in as the second argument, so currentPageStr must
            // be updated only after this call.
            RouteX.getInstance().make(fragmentManager).build("RequestMyAccessFragment", currentPageStr)
                    .navigation(R.id.mContainerLayout, fragmentTransaction, true);
            currentPageStr = "RequestMyAccessFragment";
        } else if (currentPage == PAGE_MY_REQUESTED) {
            RouteX.getInstance().make(fragmentManager).build("MyRequestedAccessFragment", currentPageStr)
                    .navigation(R.id.mContainerLayout, fragmentTransaction, true);
            currentPageStr = "MyRequestedAccessFragment";
        }
    }
}
