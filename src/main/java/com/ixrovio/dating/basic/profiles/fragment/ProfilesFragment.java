/*
 * Profile home screen: fills the header from the profile cached in BaseApp, loads fresh profile
 * details and notice counters, and opens other screens by RouteX page names.
 * httpGetProfilesDetails merges the server copy into the cache, then re-renders through
 * initBasicInfo and updateProfileInfo. httpGetNotice renders counters through onNoticeGot and
 * posts a NoticeUpdateEvent on the bus, to which this fragment is itself subscribed. noticeBean
 * holds the latest counters and is read by the verify-photo click and updated by verify-status
 * events. On each resume, and when shown again, it finishes any open notice-related activities
 * and, if it found any, fetches the notices again.
 */
package com.ixrovio.dating.basic.profiles.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.drawee.view.SimpleDraweeView;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.ixrovio.dating.basic.R;
import com.ixrovio.dating.basic.profiles.widget.PrivilegeLayout;
import com.ixrovio.dating.basic.utils.BasicUtils;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.app.BaseFragment;
import com.ixrovio.library.app.ExitApplication;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.model.NoticeBean;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.response.GetProfileRes;
import com.ixrovio.library.response.NoticeResBean;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.NoticeUpdateEvent;
import com.ixrovio.library.rxbus.event.UserUpgradeEvent;
import com.ixrovio.library.rxbus.event.VerifyStatusChangedEvent;
import com.ixrovio.library.selector.manager.SelectorManager;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.PhotoLoaderUtils;
import com.ixrovio.library.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * profiles main fragment
 */
@Layout(layout = "fragment_profiles")
public class ProfilesFragment extends BaseFragment {

    @BindView
    protected SimpleDraweeView ivAvatar;
    @BindView
    protected TextView tvUsername;
    @BindView
    protected TextView tvLabel;
    @BindView
    protected TextView tvRegion;
    @BindView
    protected View ivGold;
    @BindView
    protected PrivilegeLayout mPrivilegeLayout;

    @BindView
    protected ViewGroup mSubscribeLayout;
    @BindView
    protected ViewGroup mPromptLayout;

    @BindView
    protected View vViewedDot;
    @BindView
    protected TextView tvViewedMe;

    @BindView
    protected View vLikesDot;
    @BindView
    protected TextView tvLikesMe;

    @BindView
    protected View vAccessDot;
    @BindView
    protected TextView tvAccess;

    @BindView
    protected View vPending;
    @BindView
    protected View vVerified;

    /**
     * Stays null until the first notice arrives. While it is null, the verify-photo click always
     * opens the verify screen.
     */
    protected NoticeBean noticeBean;

    /**
     * Holds activity simple class names, rebuilt by makeNoticeRelated on each call to
     * checkUpdateNotice.
     */
    protected List<String> noticeRelatedPages = new ArrayList<>();

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The return value is discarded; initBasicInfo reads the profile again itself.
        BaseApp.getInstance().getMyProfile();

        initBasicInfo();
        // The two requests run at the same time and may finish in either order. Each one
        // re-renders only the views it feeds.
        httpGetNotice();
        httpGetProfilesDetails();

        // Registration is checked first so that recreating the view does not register the same
        // instance twice.
        if (!BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().register(this);
        }
    }

    protected void initBasicInfo() {
        ProfileBean profileBean = BaseApp.getInstance().getMyProfile();
        // Without a cached profile nothing is filled in, and the layout keeps its defaults.
        if (profileBean == null) return;

        // avatar
        setAvatar(profileBean.getGender(), profileBean.getMainPhoto());
        // username
        tvUsername.setText(profileBean.getName());
        // age, gender
        String genderShort = SelectorManager.getInstance().getGenderShort().getData(profileBean.getGender());
        // Builds the age text and the short gender label, joined by a comma and a space.
        tvLabel.setText(BasicUtils.makeAge(profileBean) + ", " + genderShort);
        // city, Country
        tvRegion.setText(AppUtils.makeSimpleRegion(profileBean));
        // extra info for subclasses
        initOtherBasicInfo(profileBean);

        // The privilege layout is only set up for accounts that are not gold; for gold accounts it
        // is left as it is.
        if (!AppUtils.isGold(profileBean.getGold())) {
            setPrivilegeIndex();
            mPrivilegeLayout.initUI(profileBean.getGold());
        }
    }

    protected void setAvatar(String gender, String photo) {
        // The gender-based placeholder is set before loading, so it shows while the photo loads or
        // if it fails.
        PhotoLoaderUtils.setPlaceholder(ivAvatar, gender);
        int width = ViewUtils.getDimensionPixelSize(R.dimen.profile_avatar_size);
        // The avatar is square: both sides come from the profile_avatar_size dimension.
        int height = width;
        PhotoLoaderUtils.setAvatar(ivAvatar, photo, width, height, null, null);
    }

    protected void setPrivilegeIndex() {
        // Subclasses can override this to choose another starting position; the base class uses 0.
        mPrivilegeLayout.setCurrentPos(0);
    }

    @Override
    protected void onHiddenChanged() {
        // Runs only when the fragment becomes visible. It then refreshes from the cache at once
        // and asks the server for a fresher copy.
        if (!isVisible) return;

        updateProfileInfo();
        httpGetProfilesDetails();
    }

    protected void httpGetProfilesDetails() {
        final ProfileBean profileBean = BaseApp.getInstance().getMyProfile();
        if (profileBean == null) return;

        RestClient.getProfilesDetails(profileBean.getId()).enqueue(new OKHttpCallBack<GetProfileRes>() {
            @Override
            public void onSuccess(Call<GetProfileRes> call, GetProfileRes res) {
                // Failures and empty replies are dropped silently, so the cached profile stays on
                // screen.
                if (res == null || res.getRes() == null) {
                    return;
                }

                // Merges the reply into the profile captured before the request, then re-renders
                // the header from the updated cache.
                AppUtils.updateProfileCache(profileBean, res.getRes());

                initBasicInfo();
                updateProfileInfo();
            }

            @Override
            public void onError(BaseRes res, Call<GetProfileRes> call) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume re-applies the gold state and avatar, and may close notice screens and
        // reload the notices.
        updateProfileInfo();
    }

    protected void updateProfileInfo() {
        ProfileBean profileBean = BaseApp.getInstance().getMyProfile();
        if (profileBean != null) {
            AppUtils.setGoldIconVisibility(ivGold, profileBean);
            AppUtils.setUpgradeBtnVisibility(mSubscribeLayout, profileBean);
            // The prompt layout uses the same visibility rule as the gold icon, while the
            // subscribe layout uses the upgrade-button rule.
            AppUtils.setGoldIconVisibility(mPromptLayout, profileBean);

            setAvatar(profileBean.getGender(), profileBean.getMainPhoto());
        }

        // Notices are fetched again only when at least one notice-related screen was found open
        // and closed.
        if (checkUpdateNotice()) {
            httpGetNotice();
        }
    }

    // finishes open notice-related pages; returns true if any was open
    protected boolean checkUpdateNotice() {
        makeNoticeRelated();

        boolean hasRemindPage = false;
        List<Activity> removeActivity = new ArrayList<>();
        // Matches on simple class names and only collects the activities here; removal happens
        // after the loop, not while the stack is being walked.
        for (Activity activity: ExitApplication.activityStack) {
            String label = activity.getClass().getSimpleName();
            if (noticeRelatedPages.contains(label)) {
                hasRemindPage = true;
                removeActivity.add(activity);
            }
        }

        if (!removeActivity.isEmpty()) {
            for (Activity activity: removeActivity) {
                if (activity != null) {
                    // Each activity is removed from the stack before finish is called on it.
                    ExitApplication.activityStack.remove(activity);
                    activity.finish();
                }
            }
        }

        return hasRemindPage;
    }

    protected void makeNoticeRelated() {
        // Clearing first keeps repeated calls from adding the same names twice.
        noticeRelatedPages.clear();
        noticeRelatedPages.add("ViewedMeActivity");
        noticeRelatedPages.add("PhotoVerifyActivity");
        noticeRelatedPages.add("PrivatePhotoAccessActivity");
        noticeRelatedPages.add("ContactsLikesActivity");
    }

    protected void httpGetNotice() {
        // Only success is handled, so a failed request leaves the counters as they were.
        RestClient.getNotice().enqueue(new OKHttpCallBack<NoticeResBean>() {
            @Override
            public void onSuccess(Call<NoticeResBean> call, final NoticeResBean bean) {
                if (bean == null || bean.getRes() == null) {
                    return;
                }

                onNoticeGot(bean.getRes());
                // This fragment also subscribes to this event, so it may receive its own post and
                // run onNoticeGot a second time with the same bean.
                BusProvider.getInstance().post(new NoticeUpdateEvent(bean.getRes()));
            }
        });
    }

    protected void onNoticeGot(NoticeBean bean) {
        // Stored for the verify-photo click and for verify-status events.
        noticeBean = bean;

        // visitors
        vViewedDot.setVisibility(noticeBean.getNewVisitors() > 0 ? View.VISIBLE : View.GONE);
        tvViewedMe.setText("" + noticeBean.getTotalVisitors());
        // likes
        vLikesDot.setVisibility(noticeBean.getNewLikes() > 0 ? View.VISIBLE : View.GONE);
        tvLikesMe.setText("" + noticeBean.getTotalLikes());
        // access
        vAccessDot.setVisibility(noticeBean.getNewPrivateAccess() > 0 ? View.VISIBLE : View.GONE);
        tvAccess.setText("" + noticeBean.getTotalPrivateAccess());
        // verify status
        setPhotoVerifyStatus(noticeBean.getPhotoVerifyStatus());
    }

    // 12 = pending, 1 = verified
    protected void setPhotoVerifyStatus(int status) {
        // Any status other than these two hides both markers.
        if (status == 12) {
            vPending.setVisibility(View.VISIBLE);
            vVerified.setVisibility(View.GONE);
        } else if (status == 1) {
            vPending.setVisibility(View.GONE);
            vVerified.setVisibility(View.VISIBLE);
        } else {
            vPending.setVisibility(View.GONE);
            vVerified.setVisibility(View.GONE);
        }
    }

    @OnClick(ids = { "btnUpgrade" })
    public void onUpgradeClick(View v) {
        // Ignores quick repeat taps so the payment screen opens only once.
        if (ViewUtils.isFastClick()) return;

        RouteX.getInstance().make(mContext)
                .build("PaymentActivity").navigation();
    }

    @OnClick(ids = { "ivAvatar" })
    public void onPhotoClick(View v) {
        if (ViewUtils.isFastClick()) return;

        RouteX.getInstance().make(mContext)
                .build("PhotoAlbumsActivity").navigation();
    }

    @Override
    @OnClick(ids = { "btnSubscribe", "btnEditProfiles", "btnPhotoAlbums", "btnVerifyPhoto",
            "btnMoments", "btnSettings", "cvViewedMe", "tvViewedMe",
            "cvLikes", "tvLikesMe", "btnPrivateAccess" })
    public void onClick(View v) {
        if (ViewUtils.isFastClick()) return;

        int id = v.getId();
        if (id == R.id.btnSubscribe) {
            RouteX.getInstance().make(mContext)
                    .build("PaymentActivity").navigation();
        } else if (id == R.id.btnEditProfiles) {
            RouteX.getInstance().make(mContext)
                    .build("EditProfilesActivity").navigation();
        } else if (id == R.id.btnPhotoAlbums) {
            RouteX.getInstance().make(mContext)
                    .build("PhotoAlbumsActivity").navigation();
        } else if (id == R.id.btnVerifyPhoto) {
            // The verify screen is not opened when the status is already 12 or 1.
            if (noticeBean != null && (noticeBean.getPhotoVerifyStatus() == 12
                || noticeBean.getPhotoVerifyStatus() == 1)) {
                return;
            }
            RouteX.getInstance().make(mContext)
                    .build("PhotoVerifyActivity").navigation();
        } else if (id == R.id.btnMoments) {
            ProfileBean profileBean = BaseApp.getInstance().getMyProfile();
            // Posts need the cached user id; without a profile the tap does nothing.
            if (profileBean == null) return;
            Bundle extra = new Bundle();
            extra.putLong("extra_target_id", profileBean.getId());
            extra.putString("extra_page_title", ViewUtils.getString(R.string.label_moments_posts_title));
            RouteX.getInstance().make(mContext)
                    .build("UserPostsActivity").with(extra).navigation();
        } else if (id == R.id.btnSettings) {
            RouteX.getInstance().make(mContext)
                    .build("SettingsActivity").navigation();
        } else if (id == R.id.cvViewedMe || id == R.id.tvViewedMe) {
            RouteX.getInstance().make(mContext)
                    .build("ViewedMeActivity").navigation();
        } else if (id == R.id.cvLikes || id == R.id.tvLikesMe) {
            RouteX.getInstance().make(mContext)
                    .build("ContactsLikesActivity").navigation();
        } else if (id == R.id.btnPrivateAccess) {
            RouteX.getInstance().make(mContext)
                    .build("PrivatePhotoAccessActivity").navigation();
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onUpgrade(final UserUpgradeEvent event) {
        if (event == null) return;

        // Uses the gold value carried by the event rather than re-reading the cache.
        AppUtils.setUpgradeBtnVisibility(mSubscribeLayout, event.gold);
        AppUtils.setGoldIconVisibility(ivGold, event.gold);
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onVerifyStatusChangedEvent(final VerifyStatusChangedEvent event) {
        if (event == null) return;

        // Keeps noticeBean in step so that a later verify-photo click sees the new status.
        if (noticeBean != null) {
            noticeBean.setPhotoVerifyStatus(event.status);
        }
        setPhotoVerifyStatus(event.status);
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onNoticeUpdateEvent(final NoticeUpdateEvent event) {
        // Ignores events without a notice bean, so onNoticeGot never gets null.
        if (event == null || event.getNoticeBean() == null) return;
        onNoticeGot(event.getNoticeBean());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // The bus is unregistered in both onDetach and onDestroy. Wrapping the call means an
            // unregister that throws, such as a second call, is only printed.
            BusProvider.getInstance().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            BusProvider.getInstance().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hook for subclasses, called by initBasicInfo with a non-null cached profile. The base class
     * does nothing.
     */
    protected void initOtherBasicInfo(final ProfileBean profileBean){

    }
}
