/*
 * Password step of sign-up: the field starts masked, and the eye icon switches between masked and
 * plain text while isShowPassword and the icon's selected state follow it. canContinue validates
 * the text with SignUtils.checkPassword and stores the Base64 encoding of its bytes in
 * RegisterBean. Go or Next on the keyboard calls the host's onNext only when a listener was
 * attached.
 */
package com.ixrovio.dating.basic.sign.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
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

import com.ixrovio.dating.basic.R;
import com.ixrovio.dating.basic.sign.listener.OnChangeStepListener;
import com.ixrovio.dating.basic.sign.utils.SignUtils;
import com.ixrovio.library.crypt.Base64;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.model.RegisterBean;
import com.ixrovio.library.utils.ViewUtils;

/**
 * 密码輸入界面
 */
@Layout(layout = "fragment_register_password")
public class PasswordFragment extends SignFragment implements TextView.OnEditorActionListener {

    @BindView
    private View ivClearPassword;

    @BindView
    private EditText etPassword;

    @BindView
    protected TextView tvPrompt;

    @BindView
    private View ivShownPass;

    /**
     * Starts false, matching the masked mode set in onViewCreated.
     */
    private boolean isShowPassword;

    private OnChangeStepListener mListener;

    protected RegisterBean registerBean;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // When the host does not implement OnChangeStepListener, mListener stays null, which
            // onEditorAction checks for.
            mListener = (OnChangeStepListener) context;
        } catch (
                ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        registerBean = RegisterBean.getInstance();

        // 输入框文字监听
        etPassword.addTextChangedListener(mTextWatcher);
        etPassword.setTransformationMethod(new PasswordTransformationMethod());
        etPassword.setOnEditorActionListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    @OnClick(ids = {"ivClearPassword", "ivShownPass"})
    public void onClick(View v) {
        if(ViewUtils.isFastClick()) return;

        int id = v.getId();
        if (id == R.id.ivClearPassword) {
            etPassword.setText("");
        } else if (id == R.id.ivShownPass) {
            // Switching the transformation method changes only how the text is shown; the text in
            // the field stays the same.
            if (isShowPassword) {
                ivShownPass.setSelected(false);
                etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                isShowPassword = false;
            } else {
                ivShownPass.setSelected(true);
                etPassword
                        .setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                isShowPassword = true;
            }

            // Puts the cursor back at the end after the display mode changes.
            etPassword.setSelection(etPassword.getText().length());
        }
    }

    @Override
    public boolean canContinue() {
        String password = etPassword.getText().toString();
        // An empty error text means the password passed; only then is it stored.
        String errorTip = SignUtils.checkPassword(password);
        if (!TextUtils.isEmpty(errorTip)) {
            displayPrompt(errorTip);
            return false;
        }

        // getBytes uses the platform default charset; the stored value is the Base64 text of those
        // bytes, not the plain string.
        registerBean.setPassword(Base64.encode(password.getBytes()));

        return true;
    }

    @Override
    public void displayPrompt(String prompt) {
        tvPrompt.setVisibility(View.VISIBLE);
        tvPrompt.setText(prompt);
    }

    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The prompt is hidden once text is entered, but is not shown again when the field is
            // emptied; only canContinue shows it.
            String v = s.toString();
            if (!TextUtils.isEmpty(v)) {
                tvPrompt.setVisibility(View.INVISIBLE);
            }

            // The clear icon is visible only while the field has text.
            ivClearPassword.setVisibility(TextUtils.isEmpty(v) ? View.GONE : View.VISIBLE);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_NEXT) {
            // mListener can be null if the attach cast failed or after detach and destroy have
            // cleared it.
            if(null != mListener) {
                mListener.onNext();
            }
            handled = true;
        }
        return handled;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mListener = null;
    }
}
