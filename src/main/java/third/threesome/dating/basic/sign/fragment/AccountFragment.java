/*
 * Runs the first registration step: it collects email, password and username, validates them and
 * writes them into the shared RegisterBean. Text watchers keep per-field flags current while the
 * user types, and the watchers and focus listeners toggle the clear buttons. canContinue runs
 * checkAccountField, which checks email, then password, then username, stopping with a prompt at
 * the first failure. The IME Go or Done action on the password field uses canContinue to ask the
 * host for step 1. Username and email are prefilled from the bean so that returning to this step
 * keeps them.
 */
package third.threesome.dating.basic.sign.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixrovio.dating.basic.sign.fragment.SignFragment;
import com.ixrovio.dating.basic.sign.listener.OnChangeStepListener;
import com.ixrovio.dating.basic.sign.utils.SignUtils;
import com.ixrovio.library.crypt.Base64;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.model.RegisterBean;
import com.ixrovio.library.utils.StringUtils;
import com.ixrovio.library.utils.ViewUtils;

import third.threesome.dating.R;

@Layout(layout = "fragment_register_account")
public class AccountFragment extends SignFragment implements TextView.OnEditorActionListener {

    /**
     * Type codes select the behaviour of the shared watcher and focus-listener classes for each
     * field.
     */
    public static final int TYPE_EMAIL = 0;
    public static final int TYPE_USER_NAME = 1;
    public static final int TYPE_PASSWORD = 2;
    @BindView private EditText etEmail;
    @BindView protected EditText etPassword;
    @BindView private EditText etUsername;
    @BindView private TextView tvPrompt;
    @BindView private View ivShownPass;
    @BindView private View ivClearEmail;
    @BindView private View ivClearPassword;

    private boolean isShowPassword = false;
    /**
     * Set only by checkEmailAndNameIsSame; the other three flags are updated both by the text
     * watchers and by checkAccountField.
     */
    private boolean isEmailAndNameSame = false;
    private boolean isEmailRight = false;
    private boolean isUserNameRight = false;
    private boolean isPasswordNone = false;

    protected OnChangeStepListener mListener;
    protected RegisterBean registerBean;
    /**
     * Read from resources when the fragment instance is constructed.
     */
    protected int userNameMaxLen = ViewUtils.getInteger(R.integer.register_user_name_limit);
    protected InputFilter userNameFilter = SignUtils.makeUsernameFilter();

    public AccountFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (OnChangeStepListener) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Each watcher registers itself on its field in its constructor, so the objects need not
        // be kept.
        new CustomTextWatcher(etUsername, TYPE_USER_NAME);
        new CustomTextWatcher(etEmail, TYPE_EMAIL);
        new CustomTextWatcher(etPassword, TYPE_PASSWORD);

        etEmail.setOnFocusChangeListener(new CustomFocusChangeListener(TYPE_EMAIL));
        // The character filter runs before the length cap; the username watcher also filters the
        // text after each change.
        etUsername.setFilters(new InputFilter[]{userNameFilter, new InputFilter.LengthFilter(userNameMaxLen)});
        etPassword.setOnFocusChangeListener(new CustomFocusChangeListener(TYPE_PASSWORD));

        // The password starts masked, which matches isShowPassword starting false.
        etPassword.setTransformationMethod(new PasswordTransformationMethod());
        etPassword.setOnEditorActionListener(this);

        registerBean = RegisterBean.getInstance();
        // The password is not refilled, because the bean holds only its Base64-encoded form.
        if (!TextUtils.isEmpty(registerBean.getNickname())) {
            etUsername.setText(registerBean.getNickname());
        }
        if (!TextUtils.isEmpty(registerBean.getEmail())) {
            etEmail.setText(registerBean.getEmail());
        }
    }

    protected void checkEmailAndNameIsSame(String email, String userName) {
        if ((TextUtils.isEmpty(email)) || TextUtils.isEmpty(userName)) {
            isEmailAndNameSame = false;
            return;
        }
        isEmailAndNameSame = false;
        String[] emailName = email.split("@");
        if (emailName.length > 0) {
            if (TextUtils.isEmpty(emailName[0])) {
                return;
            }
            if (userName.equals(emailName[0])) {
                isEmailAndNameSame = true;
            } else {
                isEmailAndNameSame = false;
            }
        }
    }

    @Override
    @OnClick(ids = {"ivClearEmail", "ivClearPassword", "ivShownPass"})
    public void onClick(View v) {
        if (ViewUtils.isFastClick()) {
            return;
        }
        int id = v.getId();
        // Clearing a field fires its watcher, which hides the matching clear button.
        if (id == R.id.ivClearEmail) {
            etEmail.setText("");
        } else if (id == R.id.ivClearPassword) {
            etPassword.setText("");
        } else if (id == R.id.ivShownPass) {
            // HideReturnsTransformationMethod shows the password as plain text. The cursor is then
            // moved back to the end after the display mode changes.
            if (isShowPassword) {
                ivShownPass.setSelected(false);
                etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                isShowPassword = false;
            } else {
                ivShownPass.setSelected(true);
                etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                isShowPassword = true;
            }
            etPassword.setSelection(etPassword.getText().length());
        }
    }

    @Override
    public boolean canContinue() {
        // When checkAccountField returns true it has just set all three flags to passing values,
        // so the second test then passes as well.
        if (!checkAccountField()) {
            return false;
        }
        if (isEmailRight && isUserNameRight && !isPasswordNone) {
            return true;
        }
        return false;
    }

    public boolean checkAccountField() {
        // Uses the flag left by the watchers after the last edit of either field rather than
        // recomputing it.
        if (isEmailAndNameSame) {
            displayPrompt(ViewUtils.getString(R.string.tips_username_email_same));

            return false;
        }

        String email = etEmail.getText().toString();
        // SignUtils returns an empty string for valid input and a message otherwise; the same
        // holds for the password and username checks below.
        String emailPrompt = SignUtils.checkEmail(email);
        if (!TextUtils.isEmpty(emailPrompt)) {
            isEmailRight = false;
            displayPrompt(emailPrompt);

            return false;
        }
        isEmailRight = true;
        // Each value reaches the bean only once it passes. A later failure leaves the earlier
        // fields already written, for example the email but not the password.
        registerBean.setEmail(email);

        String password = etPassword.getText().toString();
        String passwordFailTips = SignUtils.checkPassword(password);
        if (!TextUtils.isEmpty(passwordFailTips)) {
            displayPrompt(passwordFailTips);
            isPasswordNone = true;

            return false;
        }
        isPasswordNone = false;
        // Stored Base64-encoded from the platform-default byte encoding; the registration step
        // decodes it before hashing.
        registerBean.setPassword(Base64.encode(password.getBytes()));

        String userName = etUsername.getText().toString();
        String userNameFailTips = SignUtils.checkUserName(userName);
        if (!TextUtils.isEmpty(userNameFailTips)) {
            isUserNameRight = false;
            displayPrompt(userNameFailTips);

            return false;
        }
        isUserNameRight = true;
        registerBean.setNickname(userName);

        return true;
    }

    @Override
    public void displayPrompt(String prompt) {
        if (TextUtils.isEmpty(prompt)) {
            return;
        }
        tvPrompt.setVisibility(View.VISIBLE);
        tvPrompt.setText(prompt);
    }

    @Override
    public boolean onEditorAction(TextView v, int i, KeyEvent keyEvent) {
        boolean handled = false;
        // Go and Done return true even when validation fails, so the action counts as handled;
        // other actions return false.
        if (i == EditorInfo.IME_ACTION_GO || i == EditorInfo.IME_ACTION_DONE) {
            if (canContinue()) {
                if (mListener != null) {
                    mListener.onStepChanged(1);
                }
            }
            handled = true;
        }
        return handled;
    }

    protected class CustomTextWatcher {
        public CustomTextWatcher(EditText editText, final int type) {
            TextWatcher textWatcher = new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String str = s.toString();
                    String tempStr;

                    if (TYPE_EMAIL == type) {
                        // Whitespace is stripped from the email. Writing the filtered text back
                        // fires this watcher again, and that second pass finds no change, so the
                        // recursion stops.
                        tempStr = StringUtils.StringFilterNameSpace(str);
                        if (!str.equals(tempStr)) {
                            etEmail.setText(tempStr);
                        }
                        // Here the flag only means non-empty; the email format is checked in
                        // checkAccountField.
                        isEmailRight = !TextUtils.isEmpty(s.toString());
                        if (isEmailRight) {
                            checkEmailAndNameIsSame(tempStr, etUsername.getText().toString());
                        }
                        // An email edit also marks the username as present whenever its field is
                        // non-empty.
                        if (!TextUtils.isEmpty(etUsername.getText().toString())) {
                            isUserNameRight = true;
                        }

                        ivClearEmail.setVisibility(isEmailRight ? View.VISIBLE : View.GONE);
                    } else if (TYPE_USER_NAME == type) {
                        // The username is filtered with StringFilterNumAndChar, and the cursor is
                        // moved to the end after the filtered text is written back.
                        tempStr = StringUtils.StringFilterNumAndChar(str);
                        if (!str.equals(tempStr)) {
                            etUsername.setText(tempStr);
                            etUsername.setSelection(tempStr.length());
                        }
                        // Emptiness is tested on the unfiltered text, while the same-name check
                        // uses the filtered text.
                        isUserNameRight = !TextUtils.isEmpty(str);
                        if (isUserNameRight) {
                            checkEmailAndNameIsSame(etEmail.getText().toString(), tempStr);
                        }
                    } else if (TYPE_PASSWORD == type) {
                        // Also shows the password clear button whenever the field is non-empty.
                        isPasswordNone = TextUtils.isEmpty(str);

                        ivClearPassword.setVisibility(isPasswordNone ? View.GONE : View.VISIBLE);
                    }
                }

                public void afterTextChanged(Editable s) {
                }
            };
            editText.addTextChangedListener(textWatcher);
        }
    }

    /**
     * The clear button is shown only while its field has focus and is non-empty; the username
     * field gets no such listener.
     */
    private class CustomFocusChangeListener implements View.OnFocusChangeListener {
        private int type;

        public CustomFocusChangeListener(int type) {
            this.type = type;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (v instanceof EditText) {
                boolean hasContent = ((EditText) v).getText().toString().length() > 0;
                if (type == TYPE_EMAIL) {
                    ivClearEmail.setVisibility(hasFocus && hasContent ? View.VISIBLE : View.GONE);
                } else if (type == TYPE_PASSWORD) {
                    ivClearPassword.setVisibility(hasFocus && hasContent ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a late editor action does not call back into a detached host.
        mListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mListener = null;
    }
}
