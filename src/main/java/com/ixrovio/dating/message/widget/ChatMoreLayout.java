/*
 * A pop-up "more" menu for a chat screen, built on the boom-button menu of PopMoreLayout. The
 * constructor puts profile and delete items at the front of the inherited hamItemList. initUI must
 * run with a profile before the menu is used, because onClicked picks its action from the type
 * string of the tapped item and reads that profile. Delete asks for confirmation, then calls the
 * server and reports the outcome through the conversation callback. Block and unblock results
 * update the blocked flag on the profile, and setActivity lets the keyboard close when the menu
 * opens.
 */
package com.ixrovio.dating.message.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nightonke.boommenu.BoomButtons.BoomButton;
import com.nightonke.boommenu.ButtonEnum;
import com.ixrovio.dating.message.IMService;
import com.ixrovio.dating.message.R;
import com.ixrovio.dating.message.http.HttpApiClient;
import com.ixrovio.library.dialog.CustomAlertDialog;
import com.ixrovio.library.dialog.CustomProgressDialog;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.ScreenUtils;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.widget.PopMoreLayout;

import retrofit2.Call;

public class ChatMoreLayout extends PopMoreLayout {

    private Activity activity;

    private ProfileBean mProfileBean;

    private boolean isUserProfileLoaded = false;

    private IMService.DeleteConversationCallBack deleteConversationCallBack;

    public ChatMoreLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Both adds use index 0, so each pushes earlier entries down: "profile" ends up first and
        // "delete" second, ahead of any items the base class had already added.
        hamItemList.add(0,
                new HamItem("delete", R.drawable.ic_boom_menu_delete, R.string.message_menu_delete_messages));

        hamItemList.add(0,
                new HamItem("profile", R.drawable.ic_boom_menu_profile, R.string.message_menu_view_profile));

        // progressDialog is inherited from PopMoreLayout and is created here with this view's
        // context.
        progressDialog = new CustomProgressDialog(getContext());
    }

    public void setDeleteConversationCallBack(IMService.DeleteConversationCallBack deleteConversationCallBack) {
        this.deleteConversationCallBack = deleteConversationCallBack;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Gates the profile item: until this is set to true, tapping "profile" does nothing.
     */
    public void setUserProfileLoaded(boolean userProfileLoaded) {
        isUserProfileLoaded = userProfileLoaded;
    }

    public ChatMoreLayout(@NonNull Context context) {
        this(context, null);
    }

    public ChatMoreLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Passes -1 as defStyleAttr down to the three-argument constructor.
        this(context, attrs, -1);
    }

    @Override
    public void loadLayoutView() {
        LayoutInflater.from(mContext).inflate(R.layout.layout_chat_more, this);
        // Runs after inflation, so the injected layout views already exist when injection happens.
        XInject.getInstance().inject(this, this);
    }

    /**
     * profileBean must not be null, because its blocked state is read immediately, and later
     * clicks use the stored profile.
     */
    public void initUI(ProfileBean profileBean) {
        this.mProfileBean = profileBean;

        // Any positive blocked value counts as blocked; for example, 1 gives true and 0 gives
        // false.
        onBlockChanged(this.mProfileBean.getBlockedByMe() > 0);

        btnMore.setButtonEnum(ButtonEnum.Ham);
        btnMore.clearBuilders();
        // One button builder is added per piece of the current place enum, and builders are
        // cleared first so repeated calls don't stack buttons.
        for (int i = 0; i < btnMore.getPiecePlaceEnum().pieceNumber(); i++) btnMore.addBuilder(getHamButton(i));
        btnMore.setOnBoomListener(this);
    }

    /**
     * Stores the raw status on the profile, and the menu switches to blocked for any value above
     * zero.
     */
    public void changeMenuText(int blockStatus) {
        mProfileBean.setBlockedByMe(blockStatus);
        setBlockedByMe(blockStatus > 0);
    }

    @Override
    public void onClicked(int index, BoomButton boomButton) {
        // The boom index maps straight into hamItemList, so the button order must match the list
        // order.
        HamItem item = hamItemList.get(index);
        if (item.getType().equals("profile")) {
            if (this.mProfileBean == null) return;
            // Only the profile branch checks for null; the report and block branches read
            // mProfileBean directly.
            if (isUserProfileLoaded) AppUtils.toUserProfile(getContext(), mProfileBean);
        } else if (item.getType().equals("delete")) {
            final CustomAlertDialog confirmDialog = new CustomAlertDialog(mContext);
            // Cancel only closes the dialog. Delete starts the request and closes the dialog
            // without waiting for the reply.
            confirmDialog.builder().setCanceledOnTouchOutside(true).setMsg(R.string.tips_delete_conversion).setNegativeButton(R.string.label_cancel, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            }).setPositiveButton(R.string.label_delete, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    doDeleteConversion();
                    confirmDialog.dismiss();
                }
            }).show();
        } else if (item.getType().equals("report")) {
            AppUtils.doReportUser(fragmentManager, mProfileBean.getId());
        } else if (item.getType().equals("block")) {
            // The status of the item is passed so the base class can choose between block and
            // unblock; the result returns through blockSuccessful or unblockSuccessful.
            httpDoBlock(mProfileBean.getId(), item.getStatus());
        }
    }

    @Override
    protected void blockSuccessful() {
        // Keeps the local profile in step, so a later initUI or changeMenuText sees the new state.
        mProfileBean.setBlockedByMe(1);
    }

    @Override
    protected void unblockSuccessful() {
        mProfileBean.setBlockedByMe(0);
    }

    private void doDeleteConversion() {
        if (mProfileBean == null) return;
        // The numeric id is turned into a string by concatenation before the request is queued.
        HttpApiClient.deleteConversation(mProfileBean.getId() + "").enqueue(new OKHttpCallBack<BaseRes>() {
            @Override
            public void onSuccess(Call<BaseRes> call, BaseRes res) {
                deleteConversationCallBack.deleteConversationSuccess();
            }

            @Override
            public void onError(BaseRes res) {
                // The failure callback always fires first. The server message is toasted only when
                // a response exists and its code differs from REQUIRED_SUCCESSFUL.
                deleteConversationCallBack.deleteConversationFailure();
                if (res != null && res.getCode() != OKHttpCallBack.REQUIRED_SUCCESSFUL)
                    ToastUtils.textToast(res.getMessage());
            }
        });
    }

    @Override
    public void onBoomWillShow() {
        // The keyboard is closed only if setActivity has supplied an activity.
        if (activity != null) {
            ScreenUtils.closeInputMethod(activity);
        }
    }
}
