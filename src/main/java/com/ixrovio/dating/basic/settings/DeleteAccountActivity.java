/*
 * Lets the user delete their account after giving a reason. The Done button, guarded against rapid
 * taps, checks that the reason is not empty, asks for confirmation in a dialog, and only then
 * sends the delete request behind a progress dialog. On success the app's screens are closed, the
 * stored profiles are cleared, the splash screen opens and the message server connection is
 * dropped; on error the server message appears in tvPrompt.
 */
package com.ixrovio.dating.basic.settings;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrovio.dating.basic.R;
import com.ixrovio.dating.basic.http.HttpApiClient;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.app.ExitApplication;
import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.dialog.CustomAlertDialog;
import com.ixrovio.library.dialog.CustomProgressDialog;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.manager.IMessageManager;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.route.RouteM;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.utils.ViewUtils;

import retrofit2.Call;

/**
 * 撤销账号界面
 */

@Layout(layout = "activity_delete_account")
public class DeleteAccountActivity extends PluginManagerActivity {
    /**
     * Shows validation and server messages; typing any text hides it again.
     */
    @BindView
    protected EditText etContent;
    @BindView
    private TextView tvPrompt;

    /**
     * Created on first use and reused by later delete attempts.
     */
    private CustomProgressDialog loadingDialog;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar home arrow behaves like the back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.label_delete_account);
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only non-empty text hides the prompt; clearing the field leaves it as it is.
                if (!TextUtils.isEmpty(s)) {
                    tvPrompt.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @OnClick(ids = "btnDone")
    public void onItemClick(View view) {
        if (ViewUtils.isFastClick()) {
            return;
        }
        doConfirm();
    }

    /**
     * doConfirm and confirmDelete are overridable steps; here they lead straight to validation.
     */
    protected void doConfirm() {
        confirmDelete();
    }

    protected void confirmDelete() {
        // Read once and captured, so the request sends the text as it was when Done was pressed,
        // even if the field changes while the dialog is open.
        final String reason = etContent.getText().toString();

        if (TextUtils.isEmpty(reason)) {

            // An empty reason stops here with a prompt, and neither the dialog nor a request
            // follows.
            displayPrompt(ViewUtils.getString(R.string.tips_param_request, R.string.label_leave_reason));
            return;
        }

        final CustomAlertDialog confirmDialog = new CustomAlertDialog(mContext);
        confirmDialog.builder().setCanceledOnTouchOutside(true)
                .setTitle(R.string.label_delete_account)
                .setMsg(R.string.label_confirm_delete_account)
                .setNegativeButton(R.string.label_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.btn_confirm_upcase, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The request starts before the dialog closes; the progress dialog then
                        // stays up until onFinish.
                        doDelete(reason);
                        confirmDialog.dismiss();
                    }
                }).show();

    }


    private void doDelete(String reason) {
        if (null == loadingDialog) {
            loadingDialog = new CustomProgressDialog(mContext);
        }
        loadingDialog.show();
        Call<BaseRes> call = HttpApiClient.deleteAccount(reason);
        call.enqueue(new OKHttpCallBack<BaseRes>() {
            @Override
            public void onSuccess(Call<BaseRes> call, BaseRes res) {
                // Order on success: close the app's screens, clear the cached profiles, open the
                // splash screen, disconnect messaging if a manager is registered, then finish this
                // screen.
                ExitApplication.getInstance().exit();
                BaseApp.getInstance().clearMyProfiles();
                //回到启动界面
                RouteX.getInstance().make(mContext).build("SplashActivity").navigation();

                // The message manager is looked up by name and may be absent, hence the null
                // check.
                IMessageManager messageManager = (IMessageManager) RouteM.get("MessageManagerImp");
                if(null != messageManager){
                    messageManager.disconnectServer();
                }
                finish();
            }

            @Override
            public void onError(BaseRes res) {
                // A response carrying the success code is not shown as an error; any other code
                // shows its message.
                if (OKHttpCallBack.REQUIRED_SUCCESSFUL != res.getCode()) {
                    displayPrompt(res.getMessage());
                }

            }

            @Override
            public void onFinish(Call<BaseRes> call) {
                // Closes the progress dialog once the request ends.
                loadingDialog.cancel();
            }
        });
    }

    protected void displayPrompt(int resId) {
        displayPrompt(ViewUtils.getString(resId));
    }


    protected void displayPrompt(String text) {
        tvPrompt.setVisibility(View.VISIBLE);
        tvPrompt.setText(text);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
