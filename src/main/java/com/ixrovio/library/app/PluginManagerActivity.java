/*
 * Base activity that runs a fixed setup sequence in onCreate and, when hasToolBar is true, wraps
 * each content view in a top bar layout. The order is window flags, status bar color,
 * getExtraData, the two injectors, beforeInitUI, initUI and then initTopBar. This lets subclasses
 * read intent extras before any UI work and find the toolbar fields filled by the time initUI
 * runs. The setContentView overloads pass through setToolbarContent, which fills mToolbar,
 * tvTitleCenter and ivTitleCenter; the setCenter* methods then read these fields. The activity
 * also tracks an isFinished flag, holds a connectivity receiver from onStart to onDestroy, and
 * pins the resource font scale to 1.
 */
package com.ixrovio.library.app;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ixrovio.library.R;
import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.receiver.NetworkConnectChangedReceiver;
import com.ixrovio.library.third.statusbar.StatusBarCompat;
import com.ixrovio.library.utils.BackPressedUtil;
import com.ixrovio.library.utils.ViewUtils;

public abstract class PluginManagerActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Both fields point to this activity and are assigned at the start of onCreate, so they stay
     * null until then.
     */
    protected Activity mActivity;
    protected Context mContext;

    /**
     * true once finish() has been called, reset to false in onResume.
     */
    protected boolean isFinished = false;

    /**
     * if this activity has toolbar
     */
    protected boolean hasToolBar = true;

    /**
     * top bar layout resource id
     */
    @BindRes
    protected int activityTopBar;

    /**
     * Toolbar
     */
    protected Toolbar mToolbar;

    /**
     * center Title TextView
     */
    protected TextView tvTitleCenter;


    /**
     * center ImageView
     */
    protected ImageView ivTitleCenter;


    /**
     * Wrapper LinearLayout inflated from activityTopBar. Only setToolbarContent assigns it, and
     * each setContentView call with a toolbar replaces it with a newly inflated one.
     */
    protected ViewGroup mContentView;

    /**
     * network change receiver
     */
    private NetworkConnectChangedReceiver mNetWorkChangReceiver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        mActivity = this;

        // Portrait is forced only above API 26 (O); on API 26 and below this call is skipped.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            //用户禁止横屏显示，但不能禁用竖屏显示
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        View decorView = getWindow().getDecorView();
        // Lets content draw behind the status bar while keeping system insets stable; the status
        // bar color is applied right after.
        int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(option);

        setWindowParam();
        setStatusBarColor();

        // getExtraData runs before injection and UI setup, so subclasses can read intent extras
        // that initUI later relies on.
        getExtraData();
        RInject.getInstance().inject(this);
        XInject.getInstance().inject(this, this);

        // With a toolbar, beforeInitUI calls loadToolBar on mContentView, so a content view must
        // already have been set through a setContentView overload by this point; until then
        // mContentView is null.
        beforeInitUI();
        initUI(savedInstanceState);

        // initTopBar is an empty hook that runs after initUI, and only when the toolbar is used.
        if (hasToolBar) {
            initTopBar();
        }

        //add manager
        ExitApplication.getInstance().addActivity(this);

    }

    /**
     * @param hasToolBar 当前activity是否显示标题栏
     */
    public void setHasToolBar(boolean hasToolBar) {
        // The flag is read when the content view is set and in every setCenter* call, so it must
        // be changed before setContentView for the wrapping to follow it.
        this.hasToolBar = hasToolBar;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    /**
     * Sets up the toolbar before initUI is invoked
     */
    protected void beforeInitUI() {
        if (hasToolBar) {
            //设置toolbar
            loadToolBar(mContentView);

            // SRC_IN keeps only the icon's alpha shape, so every visible pixel of the navigation
            // icon takes color_nav_activity.
            mToolbar.setNavigationIcon(R.drawable.selector_navigation_icon);
            mToolbar.getNavigationIcon().setColorFilter(ViewUtils.getColor(R.color.color_nav_activity), PorterDuff.Mode.SRC_IN);
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The back arrow goes through onBackPressed, so the fragment check there also
                    // applies to toolbar taps.
                    onBackPressed();
                }
            });
        }
    }

    protected void loadToolBar(ViewGroup contentViewGroup) {
        // The views are looked up inside the wrapper rather than the window, so the top bar layout
        // must contain the ids mToolbar, tvTitleCenter and ivTitleCenter. setSupportActionBar then
        // makes this toolbar the action bar, so menu callbacks reach this activity.
        mToolbar = (Toolbar) ViewUtils.findViewById(contentViewGroup, R.id.mToolbar);
        tvTitleCenter = (TextView) ViewUtils.findViewById(contentViewGroup, R.id.tvTitleCenter);
        ivTitleCenter = (ImageView) ViewUtils.findViewById(contentViewGroup, R.id.ivTitleCenter);
        setSupportActionBar(mToolbar);

    }

    public void setContentView(int layoutResourceID) {
        if (hasToolBar) {
            // The view is inflated without a parent, so its root layout params from XML are
            // dropped; setToolbarContent replaces them with MATCH_PARENT in both directions.
            super.setContentView(setToolbarContent(LayoutInflater.from(this).inflate(layoutResourceID, null, false)));
        } else {
            super.setContentView(layoutResourceID);
        }

    }

    public void setContentLayout(int layoutResourceID) {
        setContentView(layoutResourceID);
    }

    @Override
    public void setContentView(View view) {
        if (hasToolBar) {
            super.setContentView(setToolbarContent(view));
        } else {
            super.setContentView(view);
        }

    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (hasToolBar) {
            // Here params apply to the wrapper, not to the given view, which setToolbarContent
            // gives MATCH_PARENT params.
            super.setContentView(setToolbarContent(view), params);
        } else {
            super.setContentView(view, params);
        }

    }

    /**
     * 设置内容布局
     * 采用线性布局，将toolbar与content合并
     *
     * @param contentView
     */
    protected View setToolbarContent(View contentView) {

        // activityTopBar must be a layout id whose root is a LinearLayout, or this cast fails. The
        // content is appended after the bar, so that layout's orientation decides whether it sits
        // below or beside the bar.
        mContentView = (LinearLayout) LayoutInflater.from(this).inflate(activityTopBar, null, false);

        contentView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mContentView.addView(contentView);

        //设置toolbar
        loadToolBar(mContentView);

        return mContentView;
    }


    /**
     * get some extra data,override it if you want get some datas from {@link android.content.Intent}
     */
    protected void getExtraData() {

    }

    /**
     * init all ui
     */
    protected abstract void initUI(@Nullable Bundle savedInstanceState);

    /**
     * implement View.OnClickListener onClick method
     *
     * @param view
     */
    @Override
    public void onClick(View view) {

    }


    /**
     * if finish() has been called on this activity.
     */
    public boolean isFinished() {
        return isFinished;
    }

    /**
     * Empty hook that runs in onCreate before the status bar color and before injection, for
     * subclasses that adjust window attributes.
     */
    protected void setWindowParam() {

    }

    protected void initTopBar() {

    }

    protected void setStatusBarColor() {
        // On API 23 (M) and up the status bar takes the toolbar background color, and below that
        // it is black; the app_light_status_bar resource decides whether its icons are drawn for a
        // light background.
        StatusBarCompat.setStatusBarColor(this, ViewUtils.getColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? R.color.theme_tool_bar_bg : R.color.color_black),
                ViewUtils.getBoolean(R.bool.app_light_status_bar));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A receiver is registered on the first start only. Failures are printed and swallowed so the
        // activity keeps running.
        try {
            // 注册网络监听广播
            if (mNetWorkChangReceiver == null) {
                NetworkConnectChangedReceiver receiver = new NetworkConnectChangedReceiver();
                IntentFilter mNetWorkChangFilter = new IntentFilter();
                mNetWorkChangFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                registerReceiver(receiver, mNetWorkChangFilter);
                // The field is set only after registerReceiver returns, so a failed registration
                // is tried again on the next onStart.
                mNetWorkChangReceiver = receiver;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag here means an activity that had finish() called and is then resumed
        // again reports false.
        isFinished = false;
        setStatusBarColor();
    }

    /**
     * Sets the center title from a string resource, -1 clears it
     *
     * @param resId
     * @param allCaps
     */
    public void setCenterTitle(int resId, boolean allCaps) {
        if (!hasToolBar) {
            return;
        }
        if (-1 != resId) {
            String title = allCaps ? ViewUtils.getString(resId).toUpperCase() : ViewUtils.getString(resId);
            // The text is passed to setCenterTitle(String), which upper-cases it again whenever
            // app_page_title_all_caps is true, whatever allCaps was.
            setCenterTitle(title);
        } else {
            setCenterTitle("");
        }
    }

    public void setCenterTitle(int resId) {
        setCenterTitle(resId, ViewUtils.getBoolean(R.bool.app_page_title_all_caps));
    }

    public void setCenterTitle(String title, boolean allCaps) {
        if (!hasToolBar) {
            return;
        }
        if (!TextUtils.isEmpty(title)) {
            // The toolbar's own title is blanked so it is not drawn next to the centered text. The
            // text and image views exclude each other: showing one hides the other.
            mToolbar.setTitle("");

            ivTitleCenter.setVisibility(View.GONE);
            tvTitleCenter.setVisibility(View.VISIBLE);

            String newTitle = allCaps ? title.toUpperCase() : title;
            tvTitleCenter.setText(newTitle);
        } else {
            // An empty or null title hides only the text view; the toolbar title and the image
            // view are left as they were.
            tvTitleCenter.setVisibility(View.GONE);
        }
    }

    public void setCenterTitle(String title) {
        setCenterTitle(title, ViewUtils.getBoolean(R.bool.app_page_title_all_caps));
    }

    public void setCenterImageTitle(int resId) {
        if (!hasToolBar) {
            return;
        }
        if (-1 != resId) {

            setCenterImageTitle(ViewUtils.getDrawable(resId));
        } else {
            setCenterImageTitle(null);
        }
    }

    public void setCenterImageTitle(Drawable drawable) {
        if (!hasToolBar) {
            return;
        }
        // Mirrors setCenterTitle. A drawable hides the text view and blanks the toolbar title,
        // while null hides only the image view.
        if (drawable != null) {
            mToolbar.setTitle("");

            tvTitleCenter.setVisibility(View.GONE);
            ivTitleCenter.setVisibility(View.VISIBLE);

            ivTitleCenter.setImageDrawable(drawable);
        } else {
            ivTitleCenter.setVisibility(View.GONE);
        }
    }

    /**
     * Set Text Drawable , Pass NULL if you will not like to set it
     *
     * @param leftDrawable
     * @param rightDrawable
     */
    public void setCenterTitleDrawable(Drawable leftDrawable, Drawable rightDrawable) {
        if (!hasToolBar) {
            return;
        }
        if (leftDrawable != null) {
            int intrinsicWidth = leftDrawable.getMinimumWidth();
            int intrinsicHeight = leftDrawable.getMinimumHeight();
            // setCompoundDrawables draws with the bounds already set on the drawable, and a
            // drawable's default bounds are empty, so they are set first from its minimum size.
            leftDrawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
            // Index 2 of getCompoundDrawables is the right drawable, so the current right side is
            // kept; the top and bottom are cleared.
            tvTitleCenter.setCompoundDrawables(leftDrawable, null, tvTitleCenter.getCompoundDrawables()[2], null);
        }
        if (rightDrawable != null) {
            int intrinsicWidth = rightDrawable.getMinimumWidth();
            int intrinsicHeight = rightDrawable.getMinimumHeight();
            rightDrawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
            // Index 0 is the left drawable, so the current left side is kept while the right is
            // replaced.
            tvTitleCenter.setCompoundDrawables(tvTitleCenter.getCompoundDrawables()[0], null, rightDrawable, null);
        }
    }

    @Override
    public void finish() {
        isFinished = true;
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // A fragment that handled the press keeps the activity where it is.
        if (!BackPressedUtil.handleBackPress(this)) {
            super.onBackPressed();
        }
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // Any font scale other than 1.0 is undone. The whole configuration is rebuilt from
        // defaults, whose fontScale is 1, and written back, so with a system scale of 1.3 sp sizes
        // still resolve at 1.0.
        if (resources.getConfiguration().fontScale != 1.0f) {
            android.content.res.Configuration newConfig = new android.content.res.Configuration();
            newConfig.setToDefaults();//设置默认
            resources.updateConfiguration(newConfig, resources.getDisplayMetrics());
        }

        return resources;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.fontScale != 1.0f) {
            // getResources is called only for its side effect of resetting the scale before the
            // superclass handles the change.
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Any exception thrown while unregistering is printed and ignored, so destruction carries
        // on.
        try {
            // 解绑
            unregisterReceiver(mNetWorkChangReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
