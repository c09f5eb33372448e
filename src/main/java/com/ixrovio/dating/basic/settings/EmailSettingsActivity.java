/*
 * Lets the signed-in user change their account email. The current address is read from the cached
 * profile and shown masked; the user enters a new address and the password, and both are sent to
 * the server. Typing goes through CustomTextWatcher, which toggles the clear icons and hides the
 * prompt. The toolbar action view, the btnDone click and the keyboard Done/Go action all lead to
 * onItemClick, then to doDoneClick's checks and httpUpdateProfiles. On success the new address is
 * written to both the cache and the cached profile before the screen closes.
 */
package com.ixrovio.dating.basic.settings;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrovio.dating.basic.R;
import com.ixrovio.library.afinal.ACache;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.dialog.CustomProgressDialog;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.utils.StringUtils;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.utils.ViewUtils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/**
 * 功能描述: 更新邮箱
 */
@Layout(layout = "activity_email_settings")
public class EmailSettingsActivity extends PluginManagerActivity implements TextView.OnEditorActionListener {

    @BindView
    private EditText etEmail;
    @BindView
    private EditText etPassword;
    @BindView
    private View ivClearNew;
    @BindView
    private View ivClear;
    @BindView
    private View ivShownPass;
    @BindView
    protected TextView tvPrompt;
    @BindView
    private TextView tvEmail;// old email

    /**
     * Type tags given to CustomTextWatcher so one watcher class knows which clear icon, ivClearNew
     * or ivClear, to toggle.
     */
    protected static final int EDIT_TYPE_EMAIL = 1;
    protected static final int EDIT_TYPE_PASS = 2;

    private CustomProgressDialog progressDialog;
    /**
     * Whether the password is shown in plain text. The ivShownPass click flips it, and the icon's
     * selected state mirrors it.
     */
    private boolean isShowPass;
    /**
     * Unmasked current email from the profile. It stays null when no profile is cached, and
     * doDoneClick uses it to reject an unchanged address.
     */
    private String oldEmail;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // A menu item with a custom action view does not send its taps to onOptionsItemSelected,
        // so the listener is set on the view directly. It passes null because onItemClick never
        // reads its argument.
        View view = menu.findItem(R.id.action_save).getActionView();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(null);
            }
        });
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.label_update_email);
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        showOldEmail();

        etEmail.addTextChangedListener(new CustomTextWatcher(EDIT_TYPE_EMAIL));
        etPassword.addTextChangedListener(new CustomTextWatcher(EDIT_TYPE_PASS));
        etPassword.setOnEditorActionListener(this);

        progressDialog = new CustomProgressDialog(mContext);
    }

    /**
     * 显示旧的邮箱地址
     */
    protected void showOldEmail() {
        ProfileBean profileBean = BaseApp.getInstance().getMyProfile();
        if (profileBean != null) {
            oldEmail = profileBean.getEmail();
            if (TextUtils.isEmpty(oldEmail)) {
                return;
            }
            // just display 2 characters
            String[] emailArray = oldEmail.split("@");
            String usernameTemp = emailArray[0];
            // Local parts shorter than 4 characters are padded with "****" plus themselves, so the
            // slicing below has room for two kept leading characters. For example, "ab" becomes
            // "ab****ab".
            if (usernameTemp.length() < 4) {
                usernameTemp = usernameTemp + "****" + usernameTemp;
            }

            // The slice runs from index 2 to two characters before the end, or to the end when the
            // local part has at most 4 characters. The next line keeps the first two characters,
            // adds "***" and keeps whatever follows the slice. Traces: "johnsmith" slices "hnsmi"
            // and shows "jo***th"; "abcd" slices "cd" and shows "ab***"; the padded "ab****ab"
            // slices "****" and shows "ab***ab".
            String beginAndEndStr = usernameTemp.substring(2, (usernameTemp.length() <= 4 ? usernameTemp.length() : usernameTemp.length() - 2));
            usernameTemp = usernameTemp.substring(0, 2) + "***" + usernameTemp.substring(2 + beginAndEndStr.length());
            // Only the text between the first and second "@" is appended as the domain.
            tvEmail.setText(usernameTemp + "@" + emailArray[1]);
        }
    }

    @Override
    @OnClick(ids = {"ivClearNew", "ivClear", "ivShownPass"})
    public void onClick(View v) {
        // Taps that ViewUtils.isFastClick reports as too quick are dropped.
        if (ViewUtils.isFastClick()) {
            return;
        }

        int vid = v.getId();
        if (vid == R.id.ivClearNew) {
            etEmail.setText("");
        } else if (vid == R.id.ivClear) {
            etPassword.setText("");
        } else if (vid == R.id.ivShownPass) {
            // PasswordTransformationMethod masks the characters, and
            // HideReturnsTransformationMethod shows them as typed.
            if (isShowPass) {
                ivShownPass.setSelected(false);
                etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                isShowPass = false;
            } else {
                ivShownPass.setSelected(true);
                etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                isShowPass = true;
            }
            // Puts the caret back at the end of the text after the transformation swap, so further
            // typing appends.
            Editable etext = etPassword.getText();
            etPassword.setSelection(etext.length());
        }
    }

    @OnClick(ids = {"btnDone"})
    public void onItemClick(View v) {
        if (ViewUtils.isFastClick()) {
            return;
        }
        doDoneClick();
    }

    /**
     * 点击完成按钮的逻辑判断
     */
    protected void doDoneClick() {
        // Checks run in order and stop at the first failure, each showing its message in tvPrompt:
        // empty email, bad format, same as the current address, then a password shorter than 6
        // characters. For example, "12345" is rejected and "123456" passes.
        String email = etEmail.getText().toString();
        if (TextUtils.isEmpty(email)) {
            displayPrompt(ViewUtils.getString(R.string.tips_param_request, R.string.label_new_email));
            return;
        }
        if (!StringUtils.emailFormat(email)) {
            displayPrompt(R.string.tips_email_format_invalid);
            return;
        }
        // 邮箱地址不能跟旧的邮箱地址一样
        if (email.equals(oldEmail)) {
            displayPrompt(R.string.tips_email_can_not_same);
            return;
        }

        String password = etPassword.getText().toString();
        if (TextUtils.isEmpty(password) || password.length() < 6) {
            displayPrompt(R.string.tips_password_less);
            return;
        }

        // The request body uses the keys "email" and "password". The success callback reads the
        // same map back to update the caches.
        Map<String, Object> param = new HashMap<>();
        param.put("email", email);
        param.put("password", password);
        httpUpdateProfiles(param);
    }

    private void httpUpdateProfiles(final Map<String, Object> param) {

        // The dialog is shown before the request, and both callbacks dismiss it.
        if (progressDialog != null) {
            progressDialog.show();
        }

        RestClient.updateEmail(param).enqueue(new OKHttpCallBack<BaseRes>() {
            @Override
            public void onSuccess(Call<BaseRes> call, BaseRes response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                // 缓存中的用户名同步为新的邮箱地址
                ACache.get(BaseApp.getInstance()).put("cache_key_username", (String) param.get("email"));
                // The profile cached in BaseApp gets the new address too, so showOldEmail shows it
                // the next time this screen opens.
                BaseApp.getInstance().cacheMyProfile("email", (String) param.get("email"));
                ToastUtils.textToast(R.string.tips_email_update_successful);
                EmailSettingsActivity.this.finish();
            }

            @Override
            public void onError(BaseRes baseRes) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // The server's message is shown only when the response code differs from
                // REQUIRED_SUCCESSFUL; otherwise only the dialog is dismissed.
                if (OKHttpCallBack.REQUIRED_SUCCESSFUL != baseRes.getCode()) {
                    displayPrompt(baseRes.getMessage());
                }
            }
        });
    }

    /**
     * Resolves a string resource and delegates. Both overloads make tvPrompt visible, and the text
     * watchers hide it again once a field has text.
     */
    public void displayPrompt(int resId) {
        displayPrompt(ViewUtils.getString(resId));
    }

    public void displayPrompt(String msg) {
        tvPrompt.setVisibility(View.VISIBLE);
        tvPrompt.setText(msg);
    }

    /**
     * TextWatcher
     */
    protected class CustomTextWatcher implements TextWatcher {

        /**
         * Either EDIT_TYPE_EMAIL or EDIT_TYPE_PASS. Any other value only hides the prompt and
         * toggles no icon.
         */
        protected int type;

        public CustomTextWatcher(int type) {
            this.type = type;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String content = s.toString();
            // The prompt is hidden only when the field has text, so clearing a field leaves a
            // shown prompt in place.
            if (!TextUtils.isEmpty(content)) {
                tvPrompt.setVisibility(View.INVISIBLE);
            }
            if (type == EDIT_TYPE_EMAIL) {
                // The clear icon is GONE while the field is empty and VISIBLE once it has text.
                ivClearNew.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
            } else if (type == EDIT_TYPE_PASS) {
                ivClear.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done and Go from the keyboard submit like the button, and returning true consumes the
        // action. Any other action returns false and gets the default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO) {
            onItemClick(null);
            return true;
        }
        return false;
    }
}
