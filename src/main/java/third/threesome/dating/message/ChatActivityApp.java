/*
 * Chat screen that adds a "more" action offering view profile, report, block or unblock, and
 * delete conversation, and that replaces the send area for the "System" client. onCanMessageTested
 * swaps in the feedback button for System and calls invalidateOptionsMenu, which runs
 * onPrepareOptionsMenu again so the more item is shown or hidden. The more dialog receives the
 * current block state and calls back through OnMenuClickListener, while block results come back
 * through OnReportUserListener. The bus handlers only delegate to the superclass.
 */
package third.threesome.dating.message;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.ixrovio.dating.message.ChatActivity;
import com.ixrovio.dating.message.event.EventDBMessageBeanAdd;
import com.ixrovio.dating.message.event.EventIMConnectionChange;
import com.ixrovio.dating.message.event.EventMessageReceipts;
import com.ixrovio.dating.message.http.HttpApiClient;
import com.ixrovio.library.dialog.CustomAlertDialog;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.listener.OnReportUserListener;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.rxbus.event.BlockChangedEvent;
import com.ixrovio.library.rxbus.event.NetworkChangeEvent;
import com.ixrovio.library.rxbus.event.UserUpgradeEvent;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.ToastUtils;

import retrofit2.Call;

import third.threesome.dating.R;
import third.threesome.dating.message.dialog.MoreOperateDialog;

@Layout(layout = "activity_chat")
public class ChatActivityApp extends ChatActivity implements MoreOperateDialog.OnMenuClickListener, OnReportUserListener {

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_more);

        // Visibility changes only when the profile and its client are known; otherwise the item
        // keeps its current visibility.
        if (mProfileBean != null && !TextUtils.isEmpty(mProfileBean.getClient())) {
            if (mProfileBean.getClient().equals("System")) {
                item.setVisible(false);
            } else {
                item.setVisible(true);
            }
        }

        // The item uses a custom action view, so clicks are caught on its ivMore child; the
        // listener is set again on every menu preparation.
        View actionView = item.getActionView();
        actionView.findViewById(R.id.ivMore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMoreDialog();
            }
        });
        return true;
    }

    private void showMoreDialog() {
        Bundle bundle = new Bundle();
        // A blockedByMe value above zero is passed to the dialog as true under
        // extra_is_block_by_me.
        bundle.putBoolean("extra_is_block_by_me", (mProfileBean.getBlockedByMe() > 0));
        MoreOperateDialog dialog = MoreOperateDialog.newInstance(bundle);
        dialog.setOnMenuClick(this);
        dialog.show(getSupportFragmentManager(), "ChatMoreDialog");
    }

    @Override
    protected void onCanMessageTested() {

        if (mProfileBean.getClient().equals("System")) {
            sendRoot.setVisibility(View.GONE);
            btnFeedback.setVisibility(View.VISIBLE);
        }

        // This triggers onPrepareOptionsMenu, so the more item reflects the client now that it is
        // known.
        invalidateOptionsMenu();
    }

    @Override
    public void onViewProfile() {
        AppUtils.toUserProfile(mContext, mProfileBean);
    }

    @Override
    public void onReport() {
        AppUtils.doReportUser(getSupportFragmentManager(), mProfileBean.getId());
    }

    @Override
    public void onBlock() {
        // A value below 1 means not blocked. Blocking passes this activity as listener so
        // blockUserSuccessful can record the result; unblocking goes through with no listener.
        if (mProfileBean.getBlockedByMe() < 1) {
            AppUtils.doBlockUser(mContext, mProfileBean.getId(), this);
        } else {
            AppUtils.doUnblockUser(mContext, mProfileBean.getId(), null);
        }
    }

    /**
     * Only a successful block changes local state; the start, failure and block-changed callbacks
     * do nothing here.
     */
    @Override
    public void beginBlockUser() {

    }

    @Override
    public void blockUserSuccessful() {
        // Recording the block locally means the next more dialog opens in the blocked state and
        // the next onBlock unblocks.
        mProfileBean.setBlockedByMe(1);
    }

    @Override
    public void blockUserFailed() {

    }

    @Override
    public void blockChanged(boolean blocked) {

    }

    @Override
    public void onDelete() {
        // Deletion happens only through the positive button; cancelling or touching outside just
        // closes the dialog.
        final CustomAlertDialog confirmDialog = new CustomAlertDialog(mContext);
        confirmDialog.builder()
                .setCanceledOnTouchOutside(true)
                .setMsg(R.string.tips_delete_conversion)
                .setNegativeButton(R.string.label_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmDialog.dismiss();
                    }
                }).setPositiveButton(R.string.label_delete, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChatActivityApp.this.doDeleteConversion();
                confirmDialog.dismiss();
            }
        }).show();
    }

    private void doDeleteConversion() {
        if (mProfileBean == null) {
            return;
        }

        // The profile id is sent as a string.
        Call<BaseRes> deleteProfile = HttpApiClient.deleteConversation("" + mProfileBean.getId());
        deleteProfile.enqueue(new OKHttpCallBack<BaseRes>() {
            @Override
            public void onSuccess(Call<BaseRes> call, BaseRes data) {
                // A successful delete closes the chat screen.
                finish();
            }

            @Override
            public void onError(BaseRes result) {
                // A null result or the REQUIRED_SUCCESSFUL code shows nothing; any other code
                // shows the server's message as a toast.
                if (result == null || result.getCode() == OKHttpCallBack.REQUIRED_SUCCESSFUL) {
                    return;
                }
                ToastUtils.textToast(result.getMessage());
            }
        });
    }

    @Override
    @Subscribe
    public void onEventReceipts(EventMessageReceipts eventReceipts) {
        super.onEventReceipts(eventReceipts);
    }

    @Override
    @Subscribe
    public void onEventMessageBeanAdd(EventDBMessageBeanAdd eventDBMessageBeanAdd) {
        super.onEventMessageBeanAdd(eventDBMessageBeanAdd);
    }

    @Override
    @Subscribe
    public void onNetworkChangeEvent(NetworkChangeEvent event) {
        super.onNetworkChangeEvent(event);
    }

    @Override
    @Subscribe
    public void onEventBlockChanged(BlockChangedEvent event) {
        super.onEventBlockChanged(event);
    }

    @Override
    @Subscribe
    public void onEventIMConnectionChange(EventIMConnectionChange imConnectionChange) {
        super.onEventIMConnectionChange(imConnectionChange);
    }

    @Override
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onUpgrade(UserUpgradeEvent upgradeEvent) {
        super.onUpgrade(upgradeEvent);
    }
}
