/*
 * Lets the signed-in user change their password using three fields: old, new and confirm. Each
 * field has a clear button and a show/hide toggle, kept in step by a per-field text watcher and a
 * boolean flag. A submit comes from the menu save action, btnDone, or the keyboard's Done/Go key
 * on the confirm field. It is checked locally against the cached profile, then sent Base64-encoded
 * to the profile-update endpoint. On success the new value is written into the cached profile and
 * the screen closes; every failure is shown in the shared tvPrompt text, which typing into any
 * field hides again.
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
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrovio.dating.basic.R;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.crypt.Base64;
import com.ixrovio.library.dialog.CustomProgressDialog;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.utils.InputMethodUtils;
import com.ixrovio.library.utils.Md5Utils;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.utils.ViewUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import retrofit2.Call;

@Layout(layout = "activity_password_settings")
public class PasswordSettingsActivity extends PluginManagerActivity implements TextView.OnEditorActionListener {
    /**
     * These type codes tell each CustomTextWatcher which field's clear button it controls.
     */
    private static final int EDIT_TYPE_OLD = 1;
    private static final int EDIT_TYPE_NEW = 2;
    private static final int EDIT_TYPE_CONFIRM = 3;

    @BindView
    private EditText etPasswordOld;
    @BindView
    private View ivClearOld;
    @BindView
    private View ivShowOld;
    @BindView
    private EditText etPasswordNew;
    @BindView
    private View ivClearNew;
    @BindView
    private View ivShowNew;
    @BindView
    private EditText etPassword;
    @BindView
    private View ivClear;
    @BindView
    private View ivShownPass;

    @BindView
    private TextView tvPrompt;
    private CustomProgressDialog progressDialog;

    /**
     * Each flag is true while its field shows plain text; onClick flips it together with the
     * toggle icon's selected state and the field's transformation method.
     */
    private boolean isShowOld;
    private boolean isShowNew;
    private boolean isShowConfirm;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem saveItem = menu.findItem(R.id.action_save);
        // Taps on a custom action view do not reach onOptionsItemSelected, so the listener is
        // attached here and sends the tap into the same submit path as btnDone, with a null view.
        saveItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(null);
            }
        });
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.label_change_password);
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        etPasswordOld.addTextChangedListener(new CustomTextWatcher(EDIT_TYPE_OLD));
        etPasswordNew.addTextChangedListener(new CustomTextWatcher(EDIT_TYPE_NEW));
        etPassword.addTextChangedListener(new CustomTextWatcher(EDIT_TYPE_CONFIRM));
        // Only the confirm field submits from the keyboard; the old and new fields keep the
        // default editor action.
        etPassword.setOnEditorActionListener(this);
        progressDialog = new CustomProgressDialog(mContext);
    }

    @OnClick(ids = {"ivClearOld", "ivShowOld", "btnPassword", "ivClearNew", "ivShowNew", "ivClear", "ivShownPass"})
    @Override
    public void onClick(View v) {
        // A click rejected by isFastClick returns early, so a rapid double tap cannot run a branch
        // twice.
        if (ViewUtils.isFastClick()) return;
        int id = v.getId();
        if (id == R.id.ivClearOld) {
            etPasswordOld.setText("");
        } else if (id == R.id.ivShowOld) {
            if (isShowOld) {
                ivShowOld.setSelected(false);
                etPasswordOld.setTransformationMethod(PasswordTransformationMethod.getInstance());
                isShowOld = false;
            } else {
                ivShowOld.setSelected(true);
                etPasswordOld.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                isShowOld = true;
            }
            // Moves the cursor to the end of the text after the transformation method is swapped.
            etPasswordOld.setSelection(etPasswordOld.getText().length());
        } else if (id == R.id.btnPassword) {
            // Forgot password
            RouteX.getInstance().make(mContext).build("ForgotPasswordActivity").navigation();
        } else if (id == R.id.ivClearNew) {
            etPasswordNew.setText("");
        } else if (id == R.id.ivShowNew) {
            if (isShowNew) {
                ivShowNew.setSelected(false);
                etPasswordNew.setTransformationMethod(PasswordTransformationMethod.getInstance());
                isShowNew = false;
            } else {
                ivShowNew.setSelected(true);
                etPasswordNew.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                isShowNew = true;
            }
            etPasswordNew.setSelection(etPasswordNew.getText().length());
        } else if (id == R.id.ivClear) {
            etPassword.setText("");
        } else if (id == R.id.ivShownPass) {
            if (isShowConfirm) {
                ivShownPass.setSelected(false);
                etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                isShowConfirm = false;
            } else {
                ivShownPass.setSelected(true);
                etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                isShowConfirm = true;
            }
            etPassword.setSelection(etPassword.getText().length());
        }
    }

    @OnClick(ids = "btnDone")
    public void onItemClick(View v) {
        // Checks run in order (old non-empty, new non-empty, new equals confirm, old matches
        // profile), and the first failure shows a prompt and stops. For example, old "abc", new
        // "x1" and confirm "x2" stops here with tips_password_not_match and sends no request.
        if (ViewUtils.isFastClick()) return;
        final String oldPassword = etPasswordOld.getText().toString();
        final String newPassword = etPasswordNew.getText().toString();
        final String confirmPassword = etPassword.getText().toString();
        if (TextUtils.isEmpty(oldPassword)) {
            displayPrompt(ViewUtils.getString(R.string.tips_param_request, R.string.label_old_password));
            return;
        }
        if (TextUtils.isEmpty(newPassword)) {
            displayPrompt(ViewUtils.getString(R.string.tips_param_request, R.string.label_new_password));
            return;
        }
        if (!newPassword.equals(confirmPassword)) {
            displayPrompt(R.string.tips_password_not_match);
            return;
        }
        // A wrong old password is rejected without a network call by comparing the MD5 string of
        // the typed value with the password held in the cached profile.
        final ProfileBean bean = BaseApp.getInstance().getMyProfile();
        String str = Md5Utils.getMD5(oldPassword);
        if (!str.equals(bean.getPassword())) {
            displayPrompt(R.string.tips_origin_password_error);
            return;
        }
        progressDialog.show();
        if (InputMethodUtils.isImeShow(mActivity)) {
            InputMethodUtils.hideSoftKeyboardIfShow(mActivity);
        }
        Map<String, Object> httpParams = new HashMap<>();
        // By this point confirmPassword equals newPassword. Both passwords go out Base64-encoded
        // from their String.getBytes() bytes, under the keys "password" and "old_password".
        httpParams.put("password", Base64.encode(confirmPassword.getBytes()));
        httpParams.put("old_password", Base64.encode(oldPassword.getBytes()));
        httpUpdateProfiles(httpParams);
    }

    /**
     * The same map is used first as the request body and then, on success, as the set of key/value
     * pairs written into the locally cached profile.
     */
    private void httpUpdateProfiles(final Map<String, Object> httpParams) {
        if (progressDialog != null) progressDialog.show();
        RestClient.updateProfiles(httpParams).enqueue(new OKHttpCallBack<BaseRes>() {
            @Override
            public void onSuccess(Call<BaseRes> call, BaseRes t) {
                if (progressDialog != null) progressDialog.dismiss();
                // The old password is only for the server's check; it is not kept on the device.
                httpParams.remove("old_password");
                // After the removal only "password" is left, so just the Base64-encoded new
                // password is written through cacheMyProfile under that key.
                Iterator<Map.Entry<String, Object>> iterator = httpParams.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Object> entry = iterator.next();
                    BaseApp.getInstance().cacheMyProfile(entry.getKey(), entry.getValue().toString());
                }
                // Success
                ToastUtils.textToast(R.string.tips_password_update_successful);
                // The screen closes only on success; on error it stays open so the user can
                // correct the input and retry.
                finish();
            }

            @Override
            public void onError(BaseRes errorBean) {
                if (progressDialog != null) progressDialog.dismiss();
                // The dialog is always dismissed, but the server message is shown only when the
                // error code differs from REQUIRED_SUCCESSFUL.
                if (OKHttpCallBack.REQUIRED_SUCCESSFUL != errorBean.getCode())
                    displayPrompt(errorBean.getMessage());
            }
        });
    }

    /**
     * Resolves a string resource id to text and shows it; the prompt stays visible until non-empty
     * text is typed into any of the three fields.
     */
    public void displayPrompt(int id) {
        displayPrompt(ViewUtils.getString(id));
    }

    public void displayPrompt(String text) {
        tvPrompt.setVisibility(View.VISIBLE);
        tvPrompt.setText(text);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning true consumes Done/Go. Other actions such as Next return false, so the default
        // handling still runs.
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO) {
            onItemClick(null);
            return true;
        }
        return false;
    }

    /**
     * One watcher is attached per password field; its type picks which clear button follows that
     * field's emptiness.
     */
    private class CustomTextWatcher implements TextWatcher {
        private int type;

        public CustomTextWatcher(int type) {
            this.type = type;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String mInput = s.toString();
            // Only non-empty input hides the prompt, so clearing a field leaves any error text
            // showing.
            if (!TextUtils.isEmpty(mInput)) {
                tvPrompt.setVisibility(View.INVISIBLE);
            }
            // Each clear button is shown while its field has text and is GONE when the field is
            // empty.
            if (type == EDIT_TYPE_OLD)
                ivClearOld.setVisibility(TextUtils.isEmpty(mInput) ? View.GONE : View.VISIBLE);
            else if (type == EDIT_TYPE_NEW)
                ivClearNew.setVisibility(TextUtils.isEmpty(mInput) ? View.GONE : View.VISIBLE);
            else if (type == EDIT_TYPE_CONFIRM)
                ivClear.setVisibility(TextUtils.isEmpty(mInput) ? View.GONE : View.VISIBLE);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
