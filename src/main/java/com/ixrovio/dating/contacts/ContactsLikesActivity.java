/*
 * Hosts three list tabs above one fragment container and keeps the tab text, a sliding indicator
 * and the shown fragment in step. currentPage holds the selection. getExtraData sets it from the
 * launching intent, and the first layout pass measures where the indicator sits under each tab,
 * then applies that selection. Each tab click sets currentPage before calling setSelected.
 * setSelected reads currentPage, not the view id, for the animation and the fragment, so
 * currentPage must already be set when it runs.
 */
package com.ixrovio.dating.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.utils.AnimUtils;
import com.ixrovio.library.utils.ViewUtils;

/**
* 喜欢和匹配TAB切换
*/
@Layout(layout = "activity_contact_likes")
public class ContactsLikesActivity extends PluginManagerActivity {

    protected static final int ACTIVITY_TAB_TEXT_SIZE = 16;
    protected static final int NORMAL_TAB_TEXT_SIZE = 12;
    protected static final int TAB_Anim_DURATION = 300;


    static final protected int PAGE_LIKES_ME = 1;
    static final protected int PAGE_MATCHES = 2;
    static final protected int PAGE_LIKES = 3;
    /**
     * Stays at this value when the launching intent carries no extras at all.
     */
    protected int currentPage = PAGE_LIKES_ME;
    /**
     * Handed to the router as the previously shown fragment on the next switch; switchPage
     * overwrites it after each navigation.
     */
    protected String currentPageStr = "MatchedFragment";

    @BindView
    protected TextView mTabLikesMe;
    @BindView
    protected TextView mTabMatches;
    @BindView
    protected TextView mTabLikes;
    @BindView
    protected View mIndicatorView;

    /**
     * Tab移动到的位置
     */
    private int tabLikesMeLeft = 0;
    private int tabMatchesLeft = 0;
    private int tabLikesLeft = 0;

    @Override
    protected void getExtraData() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            // 目标tab为0时选中匹配页，否则选中喜欢我的
            int targetTab = intent.getExtras().getInt("extra_target_tab");
            if (targetTab == 0) {
                currentPage = PAGE_MATCHES;
            } else {
                currentPage = PAGE_LIKES_ME;
            }
        }
    }

    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.label_my_likes);
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        // Tab positions and widths are 0 before layout, so the offsets are measured in the first
        // global layout callback, which removes itself to run only once.
        mTabMatches.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mTabMatches.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Centres the indicator under each tab. A tab at left 100 and width 200 with a
                // 40-wide indicator gives 100 + (200 - 40) / 2 = 180.
                tabLikesMeLeft = mTabLikesMe.getLeft() + (mTabLikesMe.getWidth() - mIndicatorView.getWidth()) / 2;
                tabMatchesLeft = mTabMatches.getLeft() + (mTabMatches.getWidth() - mIndicatorView.getWidth()) / 2;
                tabLikesLeft = mTabLikes.getLeft() + (mTabLikes.getWidth() - mIndicatorView.getWidth()) / 2;

                // 按currentPage选中对应标签
                setSelected(currentPage == PAGE_MATCHES ? R.id.mTabMatches : currentPage == PAGE_LIKES ? R.id.mTabLikes : R.id.mTabLikesMe);
            }
        });
    }

    @Override
    @OnClick(ids = {"mTabLikesMe", "mTabMatches", "mTabLikes"})
    public void onClick(View v) {
        // 防止点击切换速度过快
        if (ViewUtils.isFastClick()) {
            return;
        }

        int id = v.getId();
        if (id == R.id.mTabLikesMe) {
            currentPage = PAGE_LIKES_ME;
        } else if (id == R.id.mTabMatches) {
            currentPage = PAGE_MATCHES;
        } else if (id == R.id.mTabLikes) {
            currentPage = PAGE_LIKES;
        }

        setSelected(v.getId());
    }

    /**
     * 设置标签栏选中状态
     * @param viewId 选中的标签id
     */
    protected void setSelected(int viewId) {
        // Stops any running indicator animation so the new target replaces it instead of queuing
        // behind it.
        mIndicatorView.clearAnimation();
        if (currentPage == PAGE_LIKES_ME) {
            AnimUtils.transIndicate(mIndicatorView, tabLikesMeLeft, TAB_Anim_DURATION);
        } else if (currentPage == PAGE_MATCHES) {
            AnimUtils.transIndicate(mIndicatorView, tabMatchesLeft, TAB_Anim_DURATION);
        } else if (currentPage == PAGE_LIKES) {
            AnimUtils.transIndicate(mIndicatorView, tabLikesLeft, TAB_Anim_DURATION);
        }

        changeTabStyle(viewId);
        switchPage();
    }

    /**
     * The tab whose id matches checkId is marked selected and drawn at 16sp; the other two are
     * cleared and drawn at 12sp.
     */
    protected void changeTabStyle(int checkId) {
        mTabLikesMe.setSelected(checkId == R.id.mTabLikesMe);
        mTabLikesMe.setTextSize(TypedValue.COMPLEX_UNIT_SP, checkId == R.id.mTabLikesMe ? ACTIVITY_TAB_TEXT_SIZE : NORMAL_TAB_TEXT_SIZE);
        mTabMatches.setSelected(checkId == R.id.mTabMatches);
        mTabMatches.setTextSize(TypedValue.COMPLEX_UNIT_SP, checkId == R.id.mTabMatches ? ACTIVITY_TAB_TEXT_SIZE : NORMAL_TAB_TEXT_SIZE);
        mTabLikes.setSelected(checkId == R.id.mTabLikes);
        mTabLikes.setTextSize(TypedValue.COMPLEX_UNIT_SP, checkId == R.id.mTabLikes ? ACTIVITY_TAB_TEXT_SIZE : NORMAL_TAB_TEXT_SIZE);
    }

    /**
     * 切换列表页面
     */
    protected void switchPage() {
        FragmentManager fm = getSupportFragmentManager();
        // Each switch gets a fresh transaction, which the router receives along with the new
        // fragment name, the previous name and the container id.
        FragmentTransaction ft = fm.beginTransaction();
        if (currentPage == PAGE_LIKES) {
            RouteX.getInstance()
                    .make(fm)
                    .build("MyLikesFragment", currentPageStr)
                    .navigation(R.id.mContainerLayout, ft, true);
            currentPageStr = "MyLikesFragment";
        } else if (currentPage == PAGE_MATCHES) {
            RouteX.getInstance()
                    .make(fm)
                    .build("MatchedFragment", currentPageStr)
                    .navigation(R.id.mContainerLayout, ft, true);
            currentPageStr = "MatchedFragment";
        } else if (currentPage == PAGE_LIKES_ME) {
            RouteX.getInstance()
                    .make(fm)
                    .build("LikesMeFragment", currentPageStr)
                    .navigation(R.id.mContainerLayout, ft, true);
            currentPageStr = "LikesMeFragment";
        }
    }

}
