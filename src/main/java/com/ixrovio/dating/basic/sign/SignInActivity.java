/*
 * Signs a user in with email and password. Listeners keep each field's clear icon and the prompt
 * line in step with what is typed, and both the sign-in button and the keyboard's go or done
 * action run doHttpLogin. That method checks the input locally, shows the progress dialog and
 * queues the login request. On success the callback caches the email and the returned profile,
 * registers for push, then opens either the photo step or the main screen through openMain and
 * finishes this activity. The cached email is read back in onResume to prefill the field, and back
 * always leads to the splash screen.
 */
package com.ixrovio.dating.basic.sign;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrovio.dating.basic.R;
import com.ixrovio.dating.basic.sign.utils.SignUtils;
import com.ixrovio.library.afinal.ACache;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.crypt.Base64;
import com.ixrovio.library.dialog.CustomProgressDialog;
import com.ixrovio.library.google.fcm.PushUtils;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.manager.IMessageManager;
import com.ixrovio.library.model.LoginResBean;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.route.RouteM;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.utils.Md5Utils;
import com.ixrovio.library.utils.StringUtils;
import com.ixrovio.library.utils.ViewUtils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/**
 * 登录
 */
@Layout(layout = "activity_sign_in", hasToolBar = false)
public class SignInActivity extends PluginManagerActivity implements TextView.OnEditorActionListener {

    /**
     * Type codes handed to CustomTextWatcher and CustomFocusChangeListener, so one class can serve
     * either field and pick which clear icon it drives.
     */
    public static final int TYPE_EMAIL = 0;
    public static final int TYPE_PASSWORD = 1;

    @BindView
    private ViewGroup mTopLayout;

    @BindView
    private View ivClearEmail;
    @BindView
    private EditText etEmail;
    @BindView
    private EditText etPassword;
    @BindView
    private View ivClearPassword;
    @BindView
    private View ivShownPass;
    @BindView
    private TextView tvPrompt;

    /**
     * True while the password is shown as plain text; only the ivShownPass toggle flips it, and it
     * starts false to match the masking set in initUI.
     */
    private boolean isShowPassword;
    private CustomProgressDialog loadingDialog;

    @Override
    protected void initUI(Bundle savedInstanceState) {
        // The watcher's constructor attaches itself to the field, so the new instance does not
        // need to be kept.
        new CustomTextWatcher(etEmail, TYPE_EMAIL);
        new CustomTextWatcher(etPassword, TYPE_PASSWORD);

        etEmail.setOnFocusChangeListener(new CustomFocusChangeListener(TYPE_EMAIL));
        etPassword.setOnFocusChangeListener(new CustomFocusChangeListener(TYPE_PASSWORD));

        etPassword.setTransformationMethod(new PasswordTransformationMethod());

        etPassword.setOnEditorActionListener(this);
        loadingDialog = new CustomProgressDialog(mContext);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reads the email that a successful login stores under "cache_key_username" in
        // doHttpLogin; this runs on every resume, so a returning user finds the last email filled
        // in with the caret at its end.
        String username = ACache.get(BaseApp.getInstance()).getAsString("cache_key_username");
        if (!TextUtils.isEmpty(username)) {
            etEmail.setText(username);
            etEmail.setSelection(username.length());
        }
    }

    @Override
    @OnClick(ids = {"ivHomeIndicate", "btnSignIn", "ivClearEmail", "ivClearPassword", "ivShownPass", "btnPassword"})
    public void onClick(View v) {
        // When ViewUtils.isFastClick reports a rapid repeat, nothing below runs, including
        // doHttpLogin.
        if (ViewUtils.isFastClick()) {
            return;
        }

        int id = v.getId();
        if (id == R.id.ivHomeIndicate) {
            onBackPressed();
        } else if (id == R.id.ivClearEmail) {
            etEmail.setText("");
        } else if (id == R.id.ivClearPassword) {
            etPassword.setText("");
        } else if (id == R.id.ivShownPass) {
            if (isShowPassword) {
                ivShownPass.setSelected(false);
                etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                isShowPassword = false;
            } else {
                ivShownPass.setSelected(true);
                etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                isShowPassword = true;
            }
            // Keeps the caret at the end of the password after the transformation is switched.
            etPassword.setSelection(etPassword.getText().length());
        } else if (id == R.id.btnSignIn) {
            doHttpLogin();
        } else if (id == R.id.btnPassword) {
            RouteX.getInstance().make(mContext).build("ForgotPasswordActivity").navigation();
        }
    }

    /**
     * 登录
     */
    private void doHttpLogin() {
        // The checks run in order: empty email, email format, empty password. The first failure
        // writes its message into tvPrompt and returns before any dialog or request. For example
        // "a@b", if StringUtils.emailFormat rejects it, shows tips_email_format_invalid and the
        // password is never read.
        final String email = etEmail.getText().toString();
        if (TextUtils.isEmpty(email)) {
            tvPrompt.setVisibility(View.VISIBLE);
            tvPrompt.setText(ViewUtils.getString(R.string.tips_param_request, R.string.label_email));
            return;
        } else if (!StringUtils.emailFormat(email)) {
            tvPrompt.setVisibility(View.VISIBLE);
            tvPrompt.setText(R.string.tips_email_format_invalid);
            return;
        }

        final String password = etPassword.getText().toString();
        if (TextUtils.isEmpty(password)) {
            tvPrompt.setVisibility(View.VISIBLE);
            tvPrompt.setText(ViewUtils.getString(R.string.tips_param_request, R.string.label_password_upcase));
            return;
        }

        if (loadingDialog != null) {
            loadingDialog.show();
        }

        SignUtils.makeRandomStr();

        Map<String, Object> params = new HashMap<>();
        params.put("email", email);
        params.put("password", Base64.encode(password.getBytes()));
        RestClient.login(params).enqueue(new OKHttpCallBack<LoginResBean>() {

            @Override
            public void onSuccess(Call<LoginResBean> call, LoginResBean res) {
                // The dismiss is skipped when isFinished() reports true, so the dialog is not
                // touched after the activity has been closed.
                if (loadingDialog != null && !isFinished()) {
                    loadingDialog.dismiss();
                }

                // Saves the email for onResume's prefill, then replaces all cached profiles with
                // the returned one before push registration and routing read it.
                ACache.get(BaseApp.getInstance()).put("cache_key_username", email);
                res.getRes().setIsAndroidSignWithGold(res.getConfigDefaultAndroidGold());
                res.getRes().setPassword(Md5Utils.getMD5(password));
                res.getRes().setRandomStr(Base64.encode(password.getBytes()));

                BaseApp instance = BaseApp.getInstance();
                instance.clearMyProfiles();
                instance.cacheMyProfile(res.getRes());

                PushUtils.register();

                // Opens SignPhotoActivity only when three things hold: the profile has no main
                // photo, the app_photo_is_request flag is set, and the per-user cache
                // "<id>_skip_cache" holds no value or "0" for "cache_key_skip_photo".
                // SignPhotoActivity's skip writes "1" there, so a user who skipped once goes
                // straight to openMain.
                if (TextUtils.isEmpty(res.getRes().getMainPhoto())) {
                    if (ViewUtils.getBoolean(R.bool.app_photo_is_request)) {
                        String fileName = res.getRes().getId() + "_skip_cache";
                        ACache acache = ACache.get(BaseApp.getInstance(), fileName);
                        String asString = acache.getAsString("cache_key_skip_photo");
                        if (TextUtils.isEmpty(asString) || asString.equals("0")) {
                            RouteX.getInstance().make(mContext).build("SignPhotoActivity").navigation();
                            finish();
                            return;
                        }
                    }
                }
                openMain();
                finish();
            }

            @Override
            public void onError(BaseRes res) {
                if (loadingDialog != null && !isFinished()) {
                    loadingDialog.dismiss();
                }

                // The server message is shown only when the code differs from REQUIRED_SUCCESSFUL;
                // otherwise the prompt is left as it was.
                if (OKHttpCallBack.REQUIRED_SUCCESSFUL != res.getCode()) {
                    tvPrompt.setVisibility(View.VISIBLE);
                    tvPrompt.setText(res.getMessage());
                }
            }
        });
    }

    private void openMain() {
        // The message manager is looked up by route name and may be missing; the server connection
        // is started only when it is present, and the main screen opens either way.
        IMessageManager mgr = (IMessageManager) RouteM.get("MessageManagerImp");
        if (mgr != null) {
            mgr.connectServer();
        }

        RouteX.getInstance().make(mContext).build("MainActivity").navigation();
    }

    /**
     * Back leads to the splash screen and finishes this activity, rather than returning to
     * whatever was below it.
     */
    @Override
    public void onBackPressed() {
        RouteX.getInstance().make(SignInActivity.this).build("SplashActivity").navigation();
        finish();
    }

    /**
     * Shows a field's clear icon only while that field has both focus and text, so moving focus
     * away hides the icon.
     */
    private class CustomFocusChangeListener implements View.OnFocusChangeListener {
        private int type;

        public CustomFocusChangeListener(int type) {
            this.type = type;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (v instanceof EditText) {
                EditText editText = (EditText) v;
                boolean hasText = editText.getText().toString().length() > 0;
                if (type == TYPE_EMAIL) {
                    ivClearEmail.setVisibility(hasFocus && hasText ? View.VISIBLE : View.GONE);
                } else if (type == TYPE_PASSWORD) {
                    ivClearPassword.setVisibility(hasFocus && hasText ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    protected class CustomTextWatcher {
        public CustomTextWatcher(EditText editText, final int type) {
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String str = s.toString();
                    if (type == TYPE_EMAIL) {
                        // StringUtils.StringFilterNameSpace filters the email. When the result
                        // differs, the text is rewritten, which calls onTextChanged again with the
                        // filtered text; this repeats until filtering leaves the text unchanged.
                        String baseStr = StringUtils.StringFilterNameSpace(str);

                        if (!str.equals(baseStr)) {
                            editText.setText(baseStr);
                        }

                        // Typing hides the prompt with INVISIBLE, so its space stays reserved and
                        // the layout does not jump.
                        if (!TextUtils.isEmpty(s.toString())) {
                            tvPrompt.setVisibility(View.INVISIBLE);
                        }

                        ivClearEmail.setVisibility(TextUtils.isEmpty(s.toString()) ? View.GONE : View.VISIBLE);
                    } else if (TYPE_PASSWORD == type) {
                        if (!TextUtils.isEmpty(str)) {
                            tvPrompt.setVisibility(View.INVISIBLE);
                        }

                        ivClearPassword.setVisibility(TextUtils.isEmpty(str) ? View.GONE : View.VISIBLE);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the GO and DONE actions submit; returning true consumes them, and any other action
        // returns false so the default handling still applies.
        if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE) {
            doHttpLogin();

            return true;
        }
        return false;
    }

}
