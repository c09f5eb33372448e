/*
 * Sends a password-reset request for an email address, then turns the same screen into a sign-in
 * prompt. btnType drives a two-step flow. It starts as BTN_TYPE_RESET, where btnDone runs
 * doResetPass. After a successful request it becomes BTN_TYPE_LOGIN: the input area is hidden,
 * tvTips is shown and btnDone shows the sign-in label. Pressing it then runs doLogin, which leaves
 * the current screens, clears cached profiles and restarts at SplashActivity.
 */
package com.ixrovio.dating.basic.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrovio.dating.basic.R;
import com.ixrovio.dating.basic.http.HttpApiClient;
import com.ixrovio.dating.basic.sign.utils.SignUtils;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.app.ExitApplication;
import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.dialog.CustomProgressDialog;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.manager.IMessageManager;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.route.RouteM;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.utils.StringUtils;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.utils.ViewUtils;

import retrofit2.Call;

/**
 * 功能描述: 忘记密码
 */
@Layout(layout = "activity_forgot_password")
public class ForgotPasswordActivity extends PluginManagerActivity implements TextView.OnEditorActionListener {
    @BindView
    private ViewGroup mTopLayout;
    @BindView
    private EditText etEmail;
    @BindView
    private TextView tvPrompt;
    @BindView
    private View ivClear;
    @BindView
    private TextView btnDone;
    @BindView
    private TextView tvTips;

    private CustomProgressDialog progressDialog;

    /**
     * Current button mode. Only the success callback of doResetPass changes it, from reset to
     * login, and nothing changes it back.
     */
    private int btnType = BTN_TYPE_RESET;
    private static final int BTN_TYPE_RESET = 1;
    private static final int BTN_TYPE_LOGIN = 2;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu has no items.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.label_forget_password);
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        // The watcher comes from SignUtils and is built from the email field, its clear icon and
        // the prompt view.
        TextWatcher textWatcher = SignUtils.makeEmailTextWatcher(etEmail, ivClear, tvPrompt);
        etEmail.addTextChangedListener(textWatcher);
        etEmail.setOnEditorActionListener(this);

        progressDialog = new CustomProgressDialog(mContext);
    }

    @OnClick(ids = {"ivClear"})
    public void onClearClick(View view) {
        if (ViewUtils.isFastClick()) {
            return;
        }

        int vId = view.getId();
        if (vId == R.id.ivClear) {
            etEmail.setText("");
        }
    }

    @Override
    @OnClick(ids = {"btnDone"})
    public void onClick(View v) {
        if (ViewUtils.isFastClick()) {
            return;
        }

        if (btnType == BTN_TYPE_RESET) {
            doResetPass();
        } else if (btnType == BTN_TYPE_LOGIN) {
            doLogin();
        }
    }

    private void doResetPass() {
        // Validation runs empty check first, then format, and shows each message in tvPrompt. A
        // request is sent only for an address that passes StringUtils.emailFormat.
        final String username = etEmail.getText().toString();
        if (TextUtils.isEmpty(username)) {
            displayPrompt(ViewUtils.getString(R.string.tips_param_request, R.string.label_email));
            return;
        }
        if (!StringUtils.emailFormat(username)) {
            displayPrompt(ViewUtils.getString(R.string.tips_email_format_invalid));
            return;
        }

        // progressDialog is used without a null check, so initUI must have run first. Both
        // callbacks dismiss it.
        progressDialog.show();
        HttpApiClient.forgetPassword(username).enqueue(new OKHttpCallBack<BaseRes>() {
            @Override
            public void onSuccess(Call<BaseRes> call, BaseRes response) {
                progressDialog.dismiss();
                // Switching the mode here makes the next btnDone tap call doLogin instead of
                // sending another reset.
                btnType = BTN_TYPE_LOGIN;
                mTopLayout.setVisibility(View.GONE);
                tvTips.setVisibility(View.VISIBLE);
                btnDone.setText(R.string.label_sign_in);
            }

            @Override
            public void onError(BaseRes baseRes) {
                progressDialog.dismiss();
                // Server errors appear as a toast rather than in tvPrompt, and only when the code
                // differs from REQUIRED_SUCCESSFUL.
                if (OKHttpCallBack.REQUIRED_SUCCESSFUL != baseRes.getCode()) {
                    ToastUtils.textToast(baseRes.getMessage());
                }
            }
        });
    }

    public void displayPrompt(String msg) {
        tvPrompt.setVisibility(View.VISIBLE);
        tvPrompt.setText(msg);
    }

    private void doLogin() {
        // In order: open screens are closed through ExitApplication, cached profiles are cleared,
        // and SplashActivity is opened by its route name.
        ExitApplication.getInstance().exit();

        BaseApp.getInstance().clearMyProfiles();
        RouteX.getInstance().make(mContext).build("SplashActivity").navigation();

        // The message manager is looked up by route name and may be absent. When it is found, its
        // server connection is dropped before this screen finishes.
        IMessageManager iMessageManager = (IMessageManager) RouteM.get("MessageManagerImp");
        if (iMessageManager != null) {
            iMessageManager.disconnectServer();
        }
        finish();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Go and Next from the keyboard both call doResetPass directly, whatever btnType holds,
        // and returning true marks the action as handled.
        if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_NEXT) {
            doResetPass();
            handled = true;
        }
        return handled;
    }

}
