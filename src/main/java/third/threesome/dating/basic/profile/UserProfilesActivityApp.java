/*
 * Shows a user's profile with like, message, wink and more actions. initBasicInfo inflates a slot
 * with like and message buttons into ProfileDetailsLayout. initPage then fills photos, details and
 * photo-verification status, and sets button states from the ProfileBean. The buttons follow two
 * counters: getBlockedMe, which is recomputed in initPage and on a BlockChangedEvent for this
 * user, and getBlockedByMe, which only that event updates. The more button opens a report or block
 * dialog, and its block path reports back through the OnReportUserListener methods. initBasicInfo
 * must run before initPage and the like callbacks, since they use the buttons it creates.
 */
package third.threesome.dating.basic.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.core.widget.NestedScrollView;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.ixrovio.dating.basic.profiles.UserProfilesActivity;
import com.ixrovio.dating.swipe.dialog.ContactsMatchDialog;
import com.ixrovio.library.dialog.PhotoGalleryDialog;
import com.ixrovio.library.dialog.ReportMoreDialog;
import com.ixrovio.library.dialog.WinkDialog;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.listener.OnReportUserListener;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.model.VerifyBean;
import com.ixrovio.library.rxbus.event.BlockChangedEvent;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.ViewUtils;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import third.threesome.dating.R;
import third.threesome.dating.basic.profile.widget.ProfileDetailsLayout;

@Layout(hasToolBar = false, layout = "activity_user_profiles")
public class UserProfilesActivityApp extends UserProfilesActivity implements OnReportUserListener {
    @BindView private ProfileDetailsLayout flDetails;
    /**
     * Not injected: both buttons are assigned in initBasicInfo from the inflated slot and stay
     * null until then.
     */
    private ImageView btnLike;
    private ImageView btnMessage;

    @Override
    protected void hideMoreLayout() {

    }

    @Override
    protected void initBasicInfo () {
        // Inflated without a parent and then handed to flDetails.addSlot.
        View view = LayoutInflater.from(mContext).inflate(R.layout.slot_profile_operate, null);
        btnLike = (ImageView)ViewUtils.findViewById(view, R.id.btnLike);
        btnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLikeClick(v);
            }
        });
        btnMessage = (ImageView) ViewUtils.findViewById(view, R.id.btnMessage);
        btnMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toChat();
            }
        });
        flDetails.addSlot(view);
        flDetails.fillField(profileBean);
        // A wink from the photo gallery opens a WinkDialog for the profile shown.
        mPhotoAlbums.setWinkListener(new PhotoGalleryDialog.OnWinkListener() {
            @Override
            public void onWink() {
                WinkDialog.newInstance(profileBean).show(getSupportFragmentManager(), WinkDialog.TAG);
            }
        });
    }

    @Override
    protected void initPage (@NotNull ProfileBean bean) {
        mPhotoAlbums.initPhotoAlbums(bean);
        flDetails.fillField(bean);

        List<VerifyBean> verifyList = bean.getVerifyList();
        int status = 0;
        // status of the photo verification (type "7"), 0 when none
        if (verifyList != null && !verifyList.isEmpty()) {
            for(VerifyBean verifyBean : verifyList) {
                if(verifyBean.getVerifyType().equals("7")) {
                    status = verifyBean.getVerifyStatus();
                    break;
                }
            }
        }
        flDetails.setPhotoVerifyStatus(status, true);
        // A positive getLikedByMe selects ic_profile_like_activity, otherwise
        // ic_profile_like_accent. likedSuccessful and dislikedSuccessful later switch between the
        // same two drawables.
        btnLike.setImageResource(bean.getLikedByMe() > 0 ? R.drawable.ic_profile_like_activity : R.drawable.ic_profile_like_accent);
        // Any positive getBlockedMe disables both buttons, and 0 or below leaves them enabled.
        AppUtils.setEnable(btnLike, 0 >= bean.getBlockedMe());
        AppUtils.setEnable(btnMessage, 0 >= bean.getBlockedMe());
        // The blocked tips show only when getBlockedByMe is above 0.
        tvBlockedTips.setVisibility(0 >= bean.getBlockedByMe() ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void likedSuccessful () {
        btnLike.setImageResource(R.drawable.ic_profile_like_activity);
    }

    @Override
    protected void doRateUs (long id, boolean flag) {
        super.doRateUs(id, flag);
        // After the inherited call, a true flag also opens the match dialog for this profile.
        if (flag) {
            ContactsMatchDialog.newInstance(profileBean).show(getSupportFragmentManager(), "ContactsMatchDialog");
        }
    }

    @Override
    protected void initProfileMoreDialog () {

    }

    @Override
    protected void dislikedSuccessful () {
        btnLike.setImageResource(R.drawable.ic_profile_like_accent);
    }

    @Override
    public void onScrollChanged(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

    }

    @OnClick(ids="vMask")
    public void onPhotoClick(View view) {
        // Does nothing on a fast tap or when there is no photo list or it is empty.
        if (ViewUtils.isFastClick() || mPhotoAlbums == null || mPhotoAlbums.getPhotoList() == null ||
                mPhotoAlbums.getPhotoList().isEmpty()) {
            return;
        }
        mPhotoAlbums.openGalleryDialog();
    }

    @OnClick(ids="btnMore")
    public void onMoreClick(View view) {
        if (ViewUtils.isFastClick()) {
            return;
        }

        // Captured when the dialog opens, so the block button acts on the state at that moment,
        // even if a block event arrives while the dialog is up.
        final boolean isBlockedByMe = profileBean.getBlockedByMe() > 0;

        Bundle data = new Bundle();
        data.putLong("extra_user_id", userID);
        data.putBoolean("extra_is_blocked_by_me", isBlockedByMe);
        ReportMoreDialog reportMoreDialog = ReportMoreDialog.newInstance(data);
        reportMoreDialog.setCallback(new ReportMoreDialog.ReportCallback() {
            @Override
            public void onBlockClick() {
                // Blocking reports progress to this activity through the listener methods.
                // Unblocking passes null, so no callbacks arrive.
                if (!isBlockedByMe) {
                    AppUtils.doBlockUser(mContext, userID, UserProfilesActivityApp.this);
                } else {
                    AppUtils.doUnblockUser(mContext, userID, null);
                }
            }

            @Override
            public void onReportClick() {
                AppUtils.doReportUser(getSupportFragmentManager(), userID);
            }

            @Override
            public void onCancelClick() {
            }
        });
        reportMoreDialog.show(getSupportFragmentManager(), "ReportMoreDialog");
    }

    @Subscribe
    @Override
    public void onEventBlockChanged (BlockChangedEvent event) {
        // Events for other users are ignored. Here the buttons follow my own block state and
        // getBlockedMe(), which initPage also uses.
        if (event.getUserID() == profileBean.getId()) {
            profileBean.setBlockedByMe(event.isBlocked() ? 1 : 0);
            if (event.isBlocked()) {
                profileBean.setBlockedByMe(1);
                tvBlockedTips.setVisibility(View.VISIBLE);
            } else {
                profileBean.setBlockedByMe(0);
                tvBlockedTips.setVisibility(View.GONE);
            }
            // Both buttons need me not blocking and getBlockedMe at 0 or below. For example,
            // unblocking while getBlockedMe is 1 keeps them disabled.
            AppUtils.setEnable(btnLike, !event.isBlocked() && 0 >= profileBean.getBlockedMe());
            AppUtils.setEnable(btnMessage, !event.isBlocked() && 0 >= profileBean.getBlockedMe());
        }
    }

    @Override
    public void beginBlockUser() {
        // progressDialog may be null, so both callbacks check it before use.
        if(progressDialog != null) {
            progressDialog.show();
        }
    }

    @Override
    public void blockUserSuccessful() {
        if(progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void blockUserFailed() {}

}
