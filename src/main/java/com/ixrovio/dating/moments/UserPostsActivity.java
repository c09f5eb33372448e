/*
 * Shows the moments posted by one user. The target id and the title come from the intent extras,
 * and initUI passes the id to a MomentsFragment obtained from RouteM, along with flags for a
 * hidden title, delete and refresh controls and a background color.
 */
package com.ixrovio.dating.moments;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.ixrovio.dating.moments.fragment.MomentsFragment;
import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.route.RouteM;

/**
 * 个人动态（用户发布的动态列表）
 */
@Layout(layout = "activity_moments_container")
public class UserPostsActivity extends PluginManagerActivity{

    /**
     * getLong gives 0 when the extra is missing.
     */
    protected long profileId;//profile id
    private String pageTitle; // 个人页面标题
    protected MomentsFragment mMomentsFragment;
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any items.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * 获取用户ID与页面标题
     */
    @Override
    protected void getExtraData() {
        Intent intent = getIntent();
        if(intent != null && intent.getExtras() != null){
            Bundle bundle = intent.getExtras();
            profileId = bundle.getLong("extra_target_id");
            pageTitle = bundle.getString("extra_page_title");
        }
    }

    @Override
    protected void initTopBar() {
        setCenterTitle(pageTitle);
    }

    /**
     * 初始化UI
     */
    @Override
    protected void initUI(Bundle savedInstanceState) {
        // Only a negative id skips the fragment; a missing extra gives 0, which passes.
        if(profileId < 0){
            return;
        }
        mMomentsFragment = (MomentsFragment) RouteM.get("MomentsFragment");//fragment
        Bundle mFragmentBundle = new Bundle();                                               //入参
        mFragmentBundle.putLong("extra_user_id",profileId);
        mFragmentBundle.putBoolean("extra_hide_page_title",true);
        // Passes the color resource id, not a resolved color value.
        mFragmentBundle.putInt("extra_container_background",R.color.color_activity_bg);
        mFragmentBundle.putBoolean("extra_is_show_del",true);
        mFragmentBundle.putBoolean("extra_is_show_refresh",true);
        mMomentsFragment.setArguments(mFragmentBundle);
        // commitAllowingStateLoss lets the replace go through even after the activity's state has
        // been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.mContainerLayout,mMomentsFragment).commitAllowingStateLoss();       //替换
    }

}
