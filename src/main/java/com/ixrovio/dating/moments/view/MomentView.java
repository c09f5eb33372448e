/*
 * A card for a single moment: cover photo, author avatar and name, text, like and comment
 * counters, and a two-tab strip with a sliding indicator. The constructor first injects the layout
 * resource id, inflates it, then binds views and click handlers, and defers measuring the tab
 * positions until the first layout pass. initUI fills the card from a MomentBean, and
 * updateTabTipsCnt and updateLikeButton refresh it after later requests. Button clicks go to
 * OnItemClickListener, and tab changes go to OnTabClickListener as page 2 for likes or 1 for
 * comments. setFragmentManager and setReportUserListener must be called before initUI, because
 * initMoreLayout reads them then.
 */
package com.ixrovio.dating.moments.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrovio.dating.moments.R;
import com.ixrovio.dating.moments.model.MomentBean;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.listener.OnReportUserListener;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.utils.AnimUtils;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.PhotoLoaderUtils;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.DCTextView;
import com.ixrovio.library.widget.ReportMoreLayout;

import org.jetbrains.annotations.NotNull;

public class MomentView extends FrameLayout {

    /**
     * Set by initUI; onTabClick and updateTabTipsCnt dereference it without a null check, so
     * initUI must have run before either is reached.
     */
    protected MomentBean mMomentBean;

    /**
     * Filled by RInject in the constructor and used as the layout to inflate, so the injection
     * must come before inflate.
     */
    @BindRes
    private int layoutMomentView;

    @BindView
    protected SimpleDraweeView ivPhoto;
    @BindView
    protected SimpleDraweeView ivAvatar;
    @BindView
    protected  TextView mTabLikes;
    @BindView
    protected TextView mTabComments;
    @BindView
    protected View mIndicatorView;
    @BindView
    protected TextView tvUsername;
    @BindView
    protected TextView tvDesc;
    @BindView
    protected TextView tvTips;
    @BindView
    protected TextView tvCommentsTips;
    @BindView
    protected View ivGold;
    @BindView
    protected ReportMoreLayout mReportMoreLayout;

    @BindView
    protected TextView btnLike;
    @BindView
    protected DCTextView btnComments;
    /**
     * Each drawable gets its bounds in the constructor because setCompoundDrawables draws with the
     * drawable's existing bounds and shows nothing while the bounds are empty.
     */
    protected Drawable voteNormal;
    protected Drawable voteActivity;

    protected Context mContext;
    private OnItemClickListener mListener;
    protected OnReportUserListener reportUserListener;

    /**
     * X positions that centre the indicator under each tab; they stay 0 until the first layout
     * callback measures the tabs.
     */
    protected int tabLikesLeft = 0;
    protected int tabCommentsLeft = 0;
    // 2: likes tab, 1: comments tab
    protected int currentPage = 2;

    protected FragmentManager fm;

    /**
     * Resolved at field initialisation, before the constructor body runs.
     */
    protected String tabLikedStr = ViewUtils.getString(R.string.tab_likes_cnt);
    protected String tabCommentsStr = ViewUtils.getString(R.string.label_comments_cnt);

    public void setListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public void setFragmentManager(FragmentManager fm) {
        this.fm = fm;
    }

    public void setReportUserListener(OnReportUserListener reportUserListener) {
        this.reportUserListener = reportUserListener;
    }

    public MomentView(@NonNull Context context) {
        this(context, null, -1);
    }

    public MomentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * Order matters: resources are injected before inflate, and XInject runs after inflate so the
     * views it looks up exist when it binds them.
     */
    public MomentView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        RInject.getInstance().inject(this);
        LayoutInflater.from(context).inflate(layoutMomentView, this);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        voteNormal = ViewUtils.getDrawable( R.drawable.ic_moments_card_like);
        voteNormal.setBounds(0, 0, voteNormal.getMinimumWidth(), voteNormal.getMinimumHeight());
        voteActivity = ViewUtils.getDrawable(R.drawable.ic_moments_card_liked);
        voteActivity.setBounds(0, 0, voteActivity.getMinimumWidth(), voteActivity.getMinimumHeight());
        XInject.getInstance().inject(this, this);

        // Widths are 0 until layout, so the measurement waits for the first global layout, and the
        // listener removes itself so it runs only once.
        mTabLikes.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mTabLikes.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Centres the indicator in the tab with integer division: a tab at left 100 and
                // width 200 with an indicator width of 40 gives 100 + 80 = 180.
                tabLikesLeft = mTabLikes.getLeft() + (mTabLikes.getWidth() - mIndicatorView.getWidth()) / 2;
                tabCommentsLeft = mTabComments.getLeft() + (mTabComments.getWidth() - mIndicatorView.getWidth()) / 2;
                // Places the indicator for the initial page 2 (likes) and reports it to
                // tabClickListener if one is already set.
                onTabSelected();
            }
        });
    }

    /**
     * When the moment has no profile, the method returns after storing the bean and leaves every
     * view as it was.
     */
    public void initUI(@NotNull MomentBean momentBean) {
        mMomentBean = momentBean;
        ProfileBean profileBean = momentBean.getProfile();
        if (profileBean == null) {
            return;
        }

        int forumPhotoWidth = ViewUtils.getScreenWidth();
        // Only the first image is shown, loaded as a square of screen width; with no images an
        // empty URL is passed.
        String thumbUrl = "";
        if (momentBean.getImagesList() != null && !momentBean.getImagesList().isEmpty()) {
            thumbUrl = momentBean.getImagesList().get(0).getImageUrl();
        }
        PhotoLoaderUtils.setAvatar(ivPhoto, thumbUrl, forumPhotoWidth, forumPhotoWidth);

        tvDesc.setText(momentBean.getContent());

        int iconSize = ViewUtils.getDimensionPixelSize(R.dimen.moment_list_item_photo_size);
        // The gender-based placeholder is set before the load so it shows while the avatar
        // downloads.
        PhotoLoaderUtils.setPlaceholder(ivAvatar, profileBean.getGender());
        PhotoLoaderUtils.setAvatar(ivAvatar, profileBean.getMainPhoto(), iconSize, iconSize, null);

        tvUsername.setText(profileBean.getName());

        initOtherInfo(momentBean);

        AppUtils.setGoldIconVisibility(ivGold, profileBean);

        initMoreLayout(profileBean);

        // A voted value above 0 means the current user has liked the moment and selects the filled
        // icon.
        boolean isVoted = momentBean.getVoted() > 0;
        // Counts of 0 or less show as empty text: totalVotes 0 gives an empty btnLike and the tab
        // label followed by a space, while 5 gives "5".
        String votesCntStr = "";
        if (momentBean.getTotalVotes() > 0) {
            votesCntStr += momentBean.getTotalVotes();
        }
        btnLike.setText(votesCntStr);
        mTabLikes.setText(tabLikedStr + " " + votesCntStr);
        btnLike.setCompoundDrawables(isVoted ? voteActivity : voteNormal, null, null, null);

        String commentsCntStr = "";
        if (momentBean.getTotalComments() > 0) {
            commentsCntStr += momentBean.getTotalComments();
        }
        btnComments.setText(commentsCntStr);
        mTabComments.setText(tabCommentsStr + " " + commentsCntStr);
    }

    protected void initMoreLayout(ProfileBean profileBean) {

        // The report menu is hidden on the current user's own moments.
        if (BaseApp.getInstance().getMyProfile().getId() == profileBean.getId()) {
            mReportMoreLayout.setVisibility(GONE);
        } else {
            mReportMoreLayout.setVisibility(VISIBLE);
        }

        // Initialised whether the menu is visible or hidden.
        mReportMoreLayout.initUI(profileBean.getId(), false);
        mReportMoreLayout.setFragmentManager(fm);
        mReportMoreLayout.setListener(reportUserListener);

    }


    /**
     * viewType 1 updates comments and any other value updates likes, and the bean is updated too
     * so later tab clicks read the new count. Unlike initUI, a count of 0 shows "0". Tip
     * visibility changes only for 1 or 2: with viewType 2 and cnt 0, btnLike shows "0" and tvTips
     * becomes visible.
     */
    public void updateTabTipsCnt(int viewType, int cnt) {
        if (viewType == 1) {
            mMomentBean.setTotalComments(cnt);
            btnComments.setText(cnt + "");
            mTabComments.setText(tabCommentsStr + " " + cnt);
        } else {
            mMomentBean.setTotalVotes(cnt);
            btnLike.setText(cnt + "");
            mTabLikes.setText(tabLikedStr + " " + cnt);
        }

        if (viewType == 2) {
            tvTips.setVisibility(cnt > 0 ? GONE : VISIBLE);
            tvCommentsTips.setVisibility(GONE);
        } else if (viewType == 1) {
            tvTips.setVisibility(GONE);
            tvCommentsTips.setVisibility(cnt > 0 ? GONE : VISIBLE);
        }
    }

    /**
     * Only the icon changes; the like count is updated separately through updateTabTipsCnt.
     */
    public void updateLikeButton(boolean isVoted) {
        btnLike.setCompoundDrawables(isVoted ? voteActivity : voteNormal, null, null, null);
    }


    /**
     * isFastClick drops repeated taps, and the null checks skip navigation when the card has not
     * been filled.
     */
    @OnClick(ids = "mBasicInfoLayout")
    public void onBasicInfoClick(View view) {
        if (ViewUtils.isFastClick()) {
            return;
        }
        if (mMomentBean == null || mMomentBean.getProfile() == null) {
            return;
        }
        AppUtils.toUserProfile(mContext, mMomentBean.getProfile());
    }

    /**
     * The view only forwards these three clicks; with no listener set, they do nothing.
     */
    @OnClick(ids = {"btnDelete", "btnLike", "btnComments"})
    public void onClick(View view) {
        if (ViewUtils.isFastClick()) {
            return;
        }
        int id = view.getId();
        if (id == R.id.btnDelete) {
            if (mListener != null) {
                mListener.onDeleteClick(view);
            }
        } else if (id == R.id.btnLike) {
            if (mListener != null) {
                mListener.onLikeClick(view);
            }
        } else if (id == R.id.btnComments) {
            if (mListener != null) {
                mListener.onCommentClick(view);
            }
        }
    }

    @OnClick(ids = {"ivAvatar", "tvUsername"})
    public void onProfileClick(View view) {
        if (ViewUtils.isFastClick()) {
            return;
        }
        if (mMomentBean == null || mMomentBean.getProfile() == null) {
            return;
        }

        AppUtils.toUserProfile(mContext, mMomentBean.getProfile());

    }

    /**
     * The empty-list tip is refreshed even when the tapped tab is already selected, but the early
     * return then skips the indicator animation and the listener call.
     */
    @OnClick(ids = {"mTabLikes", "mTabComments"})
    public void onTabClick(View view) {
        if (ViewUtils.isFastClick()) {
            return;
        }

        int id = view.getId();
        if (id == R.id.mTabLikes) {
            tvTips.setVisibility(mMomentBean.getTotalVotes() > 0 ? GONE : VISIBLE);
            tvCommentsTips.setVisibility(GONE);
            if (currentPage == 2) {
                return;
            }
            currentPage = 2;
        } else if (id == R.id.mTabComments) {
            tvTips.setVisibility(GONE);
            tvCommentsTips.setVisibility(mMomentBean.getTotalComments() > 0 ? GONE : VISIBLE);
            if (currentPage == 1) {
                return;
            }
            currentPage = 1;
        }

        onTabSelected();

    }

    /**
     * Moves the indicator over 300 ms to the stored offset, enlarges the selected tab to 16sp and
     * shrinks the other to 12sp, and then notifies tabClickListener on every call.
     */
    protected void onTabSelected() {
        if (currentPage == 2) {
            mIndicatorView.clearAnimation();
            AnimUtils.transIndicate(mIndicatorView, tabLikesLeft, 300L);
            mTabLikes.setSelected(true);
            mTabLikes.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            mTabComments.setSelected(false);
            mTabComments.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        } else {
            mIndicatorView.clearAnimation();
            AnimUtils.transIndicate(mIndicatorView, tabCommentsLeft, 300L);
            mTabLikes.setSelected(false);
            mTabLikes.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            mTabComments.setSelected(true);
            mTabComments.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }

        if (tabClickListener != null) {
            tabClickListener.onTabClick(currentPage);
        }
    }

    /**
     * Any value other than 2 is drawn as the comments tab, and the listener is notified even when
     * the page does not change.
     */
    public void switchTab(int where) {
        currentPage = where;
        onTabSelected();
    }

    public interface OnItemClickListener {
        void onDeleteClick(View view);

        void onLikeClick(View view);

        void onCommentClick(View view);
    }

    public interface OnTabClickListener {
        void onTabClick(int page);
    }

    /**
     * An empty hook that subclasses can override to fill extra fields; initUI calls it after
     * setting the username.
     */
    protected void initOtherInfo(MomentBean momentBean) {

    }

    /**
     * Notified from onTabSelected with the current page, including the automatic call after the
     * first layout.
     */
    protected OnTabClickListener tabClickListener;

    public void setTabClickListener(OnTabClickListener listener) {
        tabClickListener = listener;
    }
}
