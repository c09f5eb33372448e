/*
 * Shows another user's dating profile. getExtraData builds a provisional ProfileBean from intent
 * extras, and initUI reads it together with userStatus. Accounts in listed statuses get a message
 * screen and nothing is loaded. Otherwise the header is drawn from the extras, full details are
 * fetched over REST, and the page is filled from the server's bean. Like, dislike and block
 * actions change that shared bean and the matching views, and like changes are posted as
 * LikeProfileEvent on the bus. Scrolling fades the top bar in over the photo banner, and onDestroy
 * cancels the profile request and leaves the bus.
 */
package com.ixrovio.dating.basic.profiles;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.ixrovio.dating.basic.R;
import com.ixrovio.dating.basic.profiles.widget.ProfileMoreLayout;
import com.ixrovio.dating.basic.profiles.widget.ProfilePhotoAlbums;
import com.ixrovio.dating.basic.profiles.widget.ProfilesScrollView;
import com.ixrovio.dating.basic.profiles.widget.UserBasicLayout;
import com.ixrovio.dating.basic.utils.BasicUtils;
import com.ixrovio.library.afinal.ACache;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.dialog.CustomAlertDialog;
import com.ixrovio.library.dialog.CustomProgressDialog;
import com.ixrovio.library.dialog.PhotoGalleryDialog;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.listener.OnReportUserListener;
import com.ixrovio.library.model.MatchResBean;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.model.VerifyBean;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.response.GetProfileRes;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.BlockChangedEvent;
import com.ixrovio.library.rxbus.event.LikeProfileEvent;
import com.ixrovio.library.selector.manager.SelectorManager;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.StatusBarUtil;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.DataLoadingLayout;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;

@Layout(layout = "activity_user_profiles", hasToolBar = false)
public class UserProfilesActivity extends PluginManagerActivity implements ProfilesScrollView.OnTransparentListener {

    public static final int PHOTO_ITEM_SPACE = 15;

    @BindView
    protected DataLoadingLayout mDataLoadLayout;
    @BindView
    private ProfilesScrollView mScrollView;

    @BindView
    private FrameLayout mUserDateLayout;
    @BindView
    protected ProfilePhotoAlbums mPhotoAlbums;
    @BindView
    protected TextView tvBasic;
    @BindView
    protected TextView tvUsername;
    @BindView
    protected View tvVerified;
    @BindView
    protected TextView tvBlockedTips;
    @BindView
    protected TextView tvRegion;
    @BindView
    private TextView tvRole;
    @BindView
    private UserBasicLayout mUserBasicLayout;

    @BindView
    private View vTopBarBg;
    @BindView
    private ViewGroup mTopLayout;
    @BindView
    protected TextView tvTopBarCenter;
    @BindView
    private ProfileMoreLayout mProfileMoreLayout;
    @BindView
    private TextView tvTips;
    @BindView
    protected TextView btnLike;
    @BindView
    protected View ivGold;

    protected long userID;
    protected ProfileBean profileBean;

    /**
     * Stays 0 when the intent has no extras; when extras exist but lack the status key it becomes
     * 1 instead.
     */
    private int userStatus = 0;

    protected SelectorManager selectorManager;
    protected CustomProgressDialog progressDialog;

    /**
     * Kept so onDestroy can cancel it; each retry replaces it with the newest request.
     */
    protected Call<GetProfileRes> getProfileCall;

    /**
     * The selector singleton is fetched once here and used later to turn gender and role codes
     * into display text.
     */
    public UserProfilesActivity() {
        super();
        selectorManager = SelectorManager.getInstance();
    }

    @Override
    protected void getExtraData() {
        Intent parentIntent = getIntent();
        // Only when extras exist is the provisional bean created; without them profileBean stays
        // null until a server response replaces it.
        if (null != parentIntent && null != parentIntent.getExtras()) {
            Bundle bundle = parentIntent.getExtras();
            userID = bundle.getLong("extra_user_id");
            String imageUrl = bundle.getString("extra_image_url");
            String username = bundle.getString("extra_username");
            String age = bundle.getString("extra_age");
            String gender = bundle.getString("extra_gender");
            // A missing status key defaults to 1, which is not in initUI's unviewable list, so the
            // full profile loads.
            userStatus = bundle.getInt("extra_account_status", 1);

            // Provisional bean that lets initBasicInfo draw name, age and gender before the
            // network returns; onSuccess replaces it entirely with the server's bean.
            profileBean = new ProfileBean();
            profileBean.setId(userID);
            profileBean.setName(username);
            // Age travels as a string, so a missing or non-numeric value makes parseInt throw
            // NumberFormatException.
            profileBean.setAge(Integer.parseInt(age));
            profileBean.setMainPhoto(imageUrl);
            profileBean.setGender(gender);
            profileBean.setStatus(userStatus);
        }
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        // Accounts in these states cannot be viewed; status 0 is still pending.
        if (2 == userStatus
                || 3 == userStatus
                || 4 == userStatus
                || 0 == userStatus
                || 6 == userStatus
                || 7 == userStatus) {
            // This early path returns before the scroll listener, the request, the progress dialog
            // and bus registration are set up, so none of them exist for these accounts.
            mDataLoadLayout.showCustom();
            mTopLayout.setVisibility(View.VISIBLE);
            // Status 0 keeps the user's name as the title; every other status in the list shows
            // the generic not-available title and tip.
            final String title = 0 == userStatus ? profileBean.getName() : ViewUtils.getString(R.string.title_account_not_available);
            tvTopBarCenter.setText(title);
            tvTips.setText(0 == userStatus ? R.string.tips_account_pending : R.string.title_account_not_available);
            hideMoreLayout();
            return;
        }
        // Bar background and centre title start fully transparent; onScrollChanged raises their
        // alpha as the banner scrolls away.
        mScrollView.setListener(this);
        vTopBarBg.setAlpha(0);
        tvTopBarCenter.setAlpha(0);
        initBasicInfo();
        mPhotoAlbums.setFragmentManager(getSupportFragmentManager());
        // The gallery dialog reports whether the user was blocked from inside it, and that result
        // is copied into the bean and the blocked tip. The status bar is reset first because the
        // dialog can change it.
        mPhotoAlbums.setOnDismissListener(new PhotoGalleryDialog.OnDismissListener() {
            @Override
            public void onDismiss(int position, boolean blocked) {
                setStatusBarColor();
                if (blocked) {
                    profileBean.setBlockedByMe(1);
                    tvBlockedTips.setVisibility(View.VISIBLE);
                } else {
                    profileBean.setBlockedByMe(0);
                    tvBlockedTips.setVisibility(View.GONE);
                }
            }
        });
        // The loading state stays until httpGetProfilesDetails shows content or a network error.
        mDataLoadLayout.showLoading();
        httpGetProfilesDetails();
        // Created only on this path, which is why the block listener null-checks it before show
        // and dismiss.
        progressDialog = new CustomProgressDialog(mContext);
        // The check prevents a second registration if initUI runs again; onDestroy removes it.
        if (!BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().register(this);
        }
    }

    protected void hideMoreLayout() {
        mProfileMoreLayout.setVisibility(View.GONE);
    }

    protected void initBasicInfo() {
        tvTopBarCenter.setText(profileBean.getName());
        tvUsername.setText(profileBean.getName());

        // Joins age and the gender label, e.g. age 25 with a gender code mapped to its label gives
        // "25, " followed by that label.
        tvBasic.setText(profileBean.getAge() + ", "
                + selectorManager.getGender().getData(profileBean.getGender()));

        AppUtils.setGoldIconVisibility(ivGold, profileBean);

        // The badge shows only when at least one entry has type "7" and a status above 0; a null
        // or empty list, or no such entry, hides it.
        final List<VerifyBean> verifyList = profileBean.getVerifyList();
        if (null == verifyList || verifyList.isEmpty()) {
            tvVerified.setVisibility(View.GONE);
        } else {
            boolean isVerified = false;
            for (VerifyBean verify : verifyList) {
                if (verify.getVerifyType().equals("7") && verify.getVerifyStatus() > 0) {
                    isVerified = true;
                    break;
                }
            }
            tvVerified.setVisibility(isVerified ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Must run after profileBean holds server data, since the block, private-photo and access
     * flags passed to the layout are read from it.
     */
    protected void initProfileMoreDialog() {
        mProfileMoreLayout.setFragmentManager(getSupportFragmentManager());
        mProfileMoreLayout.setListener(new OnReportUserListener() {
            @Override
            public void beginBlockUser() {
                if (null != progressDialog) {
                    progressDialog.show();
                }
            }

            @Override
            public void blockUserSuccessful() {
                if (null != progressDialog) {
                    progressDialog.dismiss();
                }
                // The success callback toggles rather than sets: a bean not yet blocked becomes
                // blocked, otherwise it is unblocked and private photo access is also cleared.
                if (profileBean.getBlockedByMe() <= 0) {
                    profileBean.setBlockedByMe(1);
                    tvBlockedTips.setVisibility(View.VISIBLE);
                } else {
                    profileBean.setBlockedByMe(0);
                    tvBlockedTips.setVisibility(View.GONE);
                    profileBean.setHasMyPrivatePhotoAccess(0);
                }
            }

            @Override
            public void blockUserFailed() {
                if (null != progressDialog) {
                    progressDialog.dismiss();
                }
            }
        });

        // Each flag counts as true only for a positive value, and a null bean yields false for all
        // three.
        boolean isBlocked = (null != profileBean && 0 < profileBean.getBlockedByMe());
        boolean hasPrivatePhoto = (null != profileBean && 0 < profileBean.getHasPrivatePhoto());
        boolean hasPrivatePhotoAccess = (null != profileBean && 0 < profileBean.getHasMyPrivatePhotoAccess());

        mProfileMoreLayout.initUI(userID, isBlocked, hasPrivatePhoto, hasPrivatePhotoAccess);
    }

    protected void httpGetProfilesDetails() {
        getProfileCall = RestClient.getProfilesDetails(userID);
        getProfileCall.enqueue(new OKHttpCallBack<GetProfileRes>() {
            @Override
            public void onSuccess(Call<GetProfileRes> call, GetProfileRes response) {
                // The server bean replaces the provisional one, and the more-menu is set up before
                // initPage so its flags come from the fresh data.
                mDataLoadLayout.showContent();
                profileBean = response.getRes();
                initProfileMoreDialog();
                initPage(profileBean);
            }

            @Override
            public void onError(BaseRes response, final Call<GetProfileRes> retryCall) {
                // Shows the offline title with the server message; the retry button cancels the
                // failed call and starts a new request, which updates getProfileCall.
                mDataLoadLayout.showNetworkError(ViewUtils.getString(R.string.network_offline),
                        response.getMessage(),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (null != retryCall) {
                                    retryCall.cancel();
                                }
                                mDataLoadLayout.showLoading();
                                httpGetProfilesDetails();
                            }
                        });
            }
        });
    }

    /**
     * Fills the parts of the page that only the full server profile provides; the parameter
     * shadows the field but the two refer to the same bean when called from onSuccess.
     */
    protected void initPage(@NotNull ProfileBean profileBean) {
        // Gold
        AppUtils.setGoldIconVisibility(ivGold, profileBean);

        // Photo albums
        mPhotoAlbums.initPhotoAlbums(profileBean);

        // Region
        String regionStr = BasicUtils.makeRegion(profileBean);
        tvRegion.setText(regionStr);

        // User Role
        if (profileBean.getRole() > 0) {
            // Roles at or below 0 hide the row; once hidden, nothing here shows it again.
            tvRole.setText(selectorManager.getRole().getData("" + profileBean.getRole(), 1));
        } else {
            tvRole.setVisibility(View.GONE);
        }

        mUserBasicLayout.fillData(profileBean);

        // Blocked tips
        if (profileBean.getBlockedByMe() > 0) {
            tvBlockedTips.setVisibility(View.VISIBLE);
        } else {
            tvBlockedTips.setVisibility(View.GONE);
        }

        // The button text tracks likedByMe, the same flag doLikeAction reads to choose between
        // liking and confirming a dislike.
        if (profileBean.getLikedByMe() > 0) {
            btnLike.setText(R.string.label_liked);
        } else {
            btnLike.setText(R.string.label_like);
        }
    }

    @Override
    protected void setStatusBarColor() {
        StatusBarUtil.setTranslucentForImageView(this, 0, mTopLayout);
    }

    @Override
    public void onScrollChanged(NestedScrollView nestedScrollView, int i, int i1, int i2, int i3) {
        // Reads the scroll offset from the view rather than the callback arguments. Example on a
        // 1080-pixel-wide screen: allHeight is (int)(1080 / 1.22) = 885, so bannerHeight is 785.
        float y = nestedScrollView.getScrollY();
        float allHeight = (int) (ViewUtils.getScreenWidth() / 1.22);
        float bannerHeight = allHeight - 100;
        // With bannerHeight 785: scrollY 0 gives alpha 1 (bar hidden, username opaque); scrollY
        // 392.5 gives 0.5; scrollY 785 or more gives alpha 0 via the clamp, so the bar and title
        // are fully shown.
        float d = (bannerHeight - y) / bannerHeight;
        float alpha = Math.max(d, 0f);

        // Status bar opacity follows the same curve on a 0–255 scale, e.g. alpha 0.5 gives
        // (int)127.5 = 127.
        int transparent = (int) (255 * (1 - alpha));
        StatusBarUtil.setTranslucentForImageView(this, transparent, mTopLayout);
        vTopBarBg.setAlpha(1 - alpha);
        tvTopBarCenter.setAlpha(1 - alpha);
        tvUsername.setAlpha(alpha);
    }

    @Override
    @OnClick(ids = {"ivHomeIndicate", "ivAvatar", "btnMessage", "btnRefresh"})
    public void onClick(View view) {
        // Rapid repeated taps are dropped so a double tap cannot finish or navigate twice.
        if (ViewUtils.isFastClick()) {
            return;
        }
        int id = view.getId();
        if (id == R.id.ivHomeIndicate) {
            finish();
        } else if (id == R.id.btnMessage) {
            toChat();
        } else if (id == R.id.btnRefresh) {
            // Opens MainActivity with menu item 1 selected, then finishes so this profile is not
            // left on the back stack.
            Bundle bundle = new Bundle();
            bundle.putSerializable("extra_target_menu_item", 1);
            RouteX.getInstance().make(mContext).build("MainActivity").with(bundle).navigation();
            // Finish current activity so that it is destroyed.
            finish();
        }
    }

    protected void toChat() {
        AppUtils.toChat(mContext, profileBean);
    }

    @OnClick(ids = "btnLike")
    public void onLikeClick(View view) {
        if (ViewUtils.isFastClick()) {
            return;
        }
        doLikeAction();
    }

    protected void doLikeAction() {
        // A profile already liked asks for confirmation before unliking; otherwise the like
        // request is sent at once.
        if (profileBean.getLikedByMe() > 0) { // did liked, show dialog to dislike.
            final CustomAlertDialog confirmDialog = new CustomAlertDialog(mContext);
            confirmDialog.builder()
                    .setCanceledOnTouchOutside(true)
                    .setMsg(R.string.dislike_dialog_title)
                    .setNegativeButton(R.string.label_cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDialog.dismiss();
                        }
                    })
                    .setPositiveButton(R.string.btn_dislike, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dislike request is only enqueued here, so the dialog closes
                            // before its result arrives.
                            doDislike();
                            confirmDialog.dismiss();
                        }
                    })
                    .show();
        } else {
            doLike();
        }
    }

    protected void doLike() {
        final Call<MatchResBean> likeCall = RestClient.likeProfile(profileBean.getId());
        likeCall.enqueue(new OKHttpCallBack<MatchResBean>() {
            @Override
            public void onSuccess(Call<MatchResBean> call, MatchResBean response) {
                // The flag is set before the button and rate check so a later tap on the button
                // offers a dislike.
                profileBean.setLikedByMe(1);
                likedSuccessful();

                // Record the like and ask for a rating when appropriate.
                doRateUs(profileBean.getId(), response.getIsMatched() > 0);

                // The third argument carries whether the server reported a match (isMatched above
                // 0).
                LikeProfileEvent event = new LikeProfileEvent(profileBean.getId(), true, response.getIsMatched() > 0);
                BusProvider.getInstance().post(event);
            }

            @Override
            public void onError(BaseRes response) {
                // A null response or the REQUIRED_SUCCESSFUL code ends silently; any other error
                // shows its message as a toast.
                if (null == response || OKHttpCallBack.REQUIRED_SUCCESSFUL == response.getCode()) {
                    return;
                }
                ToastUtils.textToast(response.getMessage());
            }
        });
    }

    protected void likedSuccessful() {
        btnLike.setText(R.string.label_liked);
    }

    protected void doRateUs(long userID, boolean isMatched) {
        // Liked IDs are cached per signed-in user, under a cache named with that user's own
        // profile id.
        ProfileBean myProfile = BaseApp.getInstance().getMyProfile();
        ACache cache = ACache.get(BaseApp.getInstance(),
                "cache_key_likes_" + myProfile.getId());
        String spLikes = cache.getAsString("cache_key_likes");
        if (TextUtils.isEmpty(spLikes)) {
            spLikes = String.valueOf(userID);
        } else {
            // Wrapping both sides in commas makes the duplicate check match whole IDs: with
            // "5,12", ID 1 is not found in ",5,12," and is appended to give "5,12,1", while liking
            // 12 again adds nothing.
            if (-1 == ("," + spLikes + ",").indexOf("," + userID + ",")) {
                spLikes += "," + userID;
            }
        }
        cache.put("cache_key_likes", spLikes);
        String[] split = spLikes.split(",");
        int rateLikeCount = ViewUtils.getInteger(R.integer.app_rate_max_likes);
        // The prompt opens on a match or when the stored count reaches app_rate_max_likes; once
        // the count reaches it, every later like qualifies.
        if (split.length >= rateLikeCount || isMatched) {
            AppUtils.doRateUs(getSupportFragmentManager());
        }
    }

    protected void doDislike() {
        final Call<BaseRes> unlikeCall = RestClient.unlikeProfile(profileBean.getId());
        unlikeCall.enqueue(new OKHttpCallBack<BaseRes>() {
            @Override
            public void onSuccess(Call<BaseRes> call, BaseRes response) {
                // Clears the flag so the next tap likes again, then posts an event with liked and
                // matched both false.
                profileBean.setLikedByMe(0);
                dislikedSuccessful();

                LikeProfileEvent event = new LikeProfileEvent(profileBean.getId(), false, false);
                BusProvider.getInstance().post(event);
            }

            @Override
            public void onError(BaseRes response) {
                // Errors are handled the same way as in doLike: silent for null or
                // REQUIRED_SUCCESSFUL, a toast otherwise.
                if (null == response || OKHttpCallBack.REQUIRED_SUCCESSFUL == response.getCode()) {
                    return;
                }
                ToastUtils.textToast(response.getMessage());
            }
        });
    }

    protected void dislikedSuccessful() {
        btnLike.setText(R.string.label_like);
    }

    @Subscribe
    public void onEventBlockChanged(BlockChangedEvent event) {
        // Block changes for other users are ignored; a match updates both the bean and the
        // more-menu so their states agree.
        if (event.getUserID() == profileBean.getId()) {
            profileBean.setBlockedByMe(event.isBlocked() ? 1 : 0);
            mProfileMoreLayout.setBlockedByMe(event.isBlocked());
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes directly instead of calling the superclass handler.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pending profile request is cancelled; like and dislike calls are not kept in fields
        // and so are not cancelled here.
        if (null != getProfileCall) {
            getProfileCall.cancel();
        }
        if (BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().unregister(this);
        }
    }

    /**
     * The body is empty and super is not called, so nothing, including the base class's state, is
     * written to outState.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }
}
