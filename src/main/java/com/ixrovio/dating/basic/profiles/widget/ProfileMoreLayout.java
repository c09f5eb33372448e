package com.ixrovio.dating.basic.profiles.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nightonke.boommenu.BoomButtons.BoomButton;
import com.nightonke.boommenu.BoomButtons.ButtonPlaceEnum;
import com.nightonke.boommenu.ButtonEnum;
import com.nightonke.boommenu.Piece.PiecePlaceEnum;
import com.ixrovio.dating.basic.http.HttpApiClient;
import com.ixrovio.library.R;
import com.ixrovio.library.dialog.CustomAlertDialog;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.widget.PopMoreLayout;

import retrofit2.Call;

/**
 * Profile overflow menu built on a boom-menu hamburger button. It can offer sharing or unsharing
 * private photos, reporting, and blocking. initUI optionally inserts the share entry and sizes the
 * menu, and onClicked routes taps by item type. The network callbacks keep the share entry's
 * status and label in step with the server result.
 */
public class ProfileMoreLayout extends PopMoreLayout {

    /**
     * Id of the profile being viewed, set by initUI and sent in every request this menu makes.
     */
    private long userId;

    public ProfileMoreLayout(@NonNull Context context) {
        this(context, null);
    }

    public ProfileMoreLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ProfileMoreLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The library layout is inflated before injection so that the bound views exist when XInject
     * looks them up.
     */
    @Override
    protected void loadLayoutView() {
        LayoutInflater.from(mContext).inflate(R.layout.layout_report_more, this);
        XInject.getInstance().inject(this, this);
    }

    /**
     * isMatch decides both whether a share entry exists and whether the menu has four or three
     * places. Status 1 means private photo access is already shared with this user.
     */
    public void initUI(long userId, boolean isBlocked, boolean isMatch, boolean hasMyPrivateAccess) {
        this.userId = userId;

        if (isMatch) {
            // Inserting at index 0 makes the share entry the first button, and it shifts the other
            // entries down by one.
            hamItemList.add(0, new HamItem("share",
                    R.drawable.ic_boom_menu_share,
                    hasMyPrivateAccess ? R.string.label_unshare_private_photo : R.string.label_share_private_photo,
                    hasMyPrivateAccess ? 1 : 0));
        }

        onBlockChanged(isBlocked);

        btnMore.setButtonEnum(ButtonEnum.Ham);
        ButtonPlaceEnum buttonPlaceEnum = isMatch ? ButtonPlaceEnum.HAM_4 : ButtonPlaceEnum.HAM_3;
        btnMore.setButtonPlaceEnum(buttonPlaceEnum);
        btnMore.setPiecePlaceEnum(isMatch ? PiecePlaceEnum.HAM_4 : PiecePlaceEnum.HAM_3);
        // Builders are cleared and then re-added, one per piece in the chosen place enum, so
        // buttons reflect the current hamItemList.
        btnMore.clearBuilders();
        for (int i = 0; i < btnMore.getPiecePlaceEnum().pieceNumber(); i++) {
            btnMore.addBuilder(getHamButton(i));
        }
        btnMore.setOnBoomListener(this);
    }

    @Override
    public void setBlockedByMe(boolean isBlocked) {
        super.setBlockedByMe(isBlocked);
    }

    public void setHasMyPrivatePhotoAccess(boolean isPathway) {
        // The lookup uses indexOf with a HamItem built from the type alone. If there is no share
        // entry, as for non-matches, nothing happens.
        int index = hamItemList.indexOf(new HamItem("share"));
        if (index > -1) {
            HamItem item = hamItemList.get(index);
            int label = isPathway ? R.string.label_unshare_private_photo : R.string.label_share_private_photo;
            item.setLabel(label);
            item.setStatus(isPathway ? 1 : 0);
            // The button may not exist yet, for example before the menu has been booming. In that
            // case only the stored item is updated and its label is picked up later.
            if (btnMore.getBoomButton(index) != null) {
                btnMore.getBoomButton(index).getTextView().setText(label);
            }
        }
    }

    /**
     * Index is the tapped button's position and is used directly into hamItemList, so list order
     * must match the builder order.
     */
    @Override
    public void onClicked(int index, BoomButton boomButton) {
        HamItem item = hamItemList.get(index);
        if (item.getType().equals("share")) {
            doSharePrivatePhoto(item.getStatus());
        } else if (item.getType().equals("report")) {
            AppUtils.doReportUser(fragmentManager, userId);
        } else if (item.getType().equals("block")) {
            httpDoBlock(userId, item.getStatus());
        }
    }

    /**
     * Once blocked, the share entry is reset to "not shared" locally, with no request sent.
     */
    @Override
    public void blockSuccessful() {
        setHasMyPrivatePhotoAccess(false);
    }

    private void doSharePrivatePhoto(int myAccess) {
        // Status 0 shares right away. Revoking access first asks for confirmation, and only the
        // positive button sends the delete request.
        if (myAccess == 0) {
            httpDoShare();
        } else {
            final CustomAlertDialog confirmDialog = new CustomAlertDialog(mContext);
            confirmDialog.builder().setCanceledOnTouchOutside(true).setMsg(R.string.tips_unshare_private_photo)
                    .setNegativeButton(R.string.label_cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDialog.dismiss();
                        }
                    }).setPositiveButton(R.string.label_unshare, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    httpDeletePrivateAccess();
                    confirmDialog.dismiss();
                }
            }).show();
        }
    }

    private void httpDoShare() {
        HttpApiClient.sharePrivatePhoto(userId + "").enqueue(new OKHttpCallBack<BaseRes>() {
            @Override
            public void onSuccess(Call<BaseRes> call, BaseRes res) {
                // Status and label change only after the server accepts the request. On error the
                // entry stays as it was and any server message is shown as a toast.
                setHasMyPrivatePhotoAccess(true);
            }

            @Override
            public void onError(BaseRes res) {
                if (res != null)
                    ToastUtils.textToast(res.getMessage());
            }
        });
    }

    /**
     * Mirrors httpDoShare. Success sets status 0 and restores the share label.
     */
    private void httpDeletePrivateAccess() {
        HttpApiClient.deletePrivateAccess(userId + "").enqueue(new OKHttpCallBack<BaseRes>() {
            @Override
            public void onSuccess(Call<BaseRes> call, BaseRes res) {
                setHasMyPrivatePhotoAccess(false);
            }

            @Override
            public void onError(BaseRes res) {
                if (res != null)
                    ToastUtils.textToast(res.getMessage());
            }
        });
    }

}
