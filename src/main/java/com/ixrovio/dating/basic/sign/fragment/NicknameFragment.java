/*
 * Nickname step of sign-up: fills the field with the nickname stored in RegisterBean on resume,
 * and filters characters through StringUtils.StringFilterNumAndChar while the user types.
 * canContinue validates the field with SignUtils.checkUserName and stores the nickname only when
 * that check passes. Go or Next on the keyboard asks the host activity, cast to
 * OnChangeStepListener in onAttach, to move to the next step.
 */
package com.ixrovio.dating.basic.sign.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.model.RegisterBean;
import com.ixrovio.library.utils.StringUtils;
import com.ixrovio.library.utils.ViewUtils;

/**
 * 用戶名输入页面
 */
@Layout(layout = "fragment_register_nickname")
public class NicknameFragment extends SignFragment implements TextView.OnEditorActionListener {

    @BindView
    private EditText etUsername;

    @BindView
    private View ivClear;

    @BindView
    protected TextView tvPrompt;

    protected RegisterBean registerBean;

    private OnChangeStepListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // When the host does not implement OnChangeStepListener, the exception is only logged
            // and mListener stays null.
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
        etUsername.addTextChangedListener(mTextWatcher);
        etUsername.setOnEditorActionListener(this);
    }

    @Override
    public void onResume() {
        // The stored nickname overwrites the field only when it is non-empty; otherwise the field
        // keeps what it has.
        if(!TextUtils.isEmpty(registerBean.getNickname())){
            etUsername.setText(registerBean.getNickname());
        }
        super.onResume();
    }

    @Override
    @OnClick(ids = {"ivClear"})
    public void onClick(View v) {
        if(ViewUtils.isFastClick()) return;

        if (v.getId() == R.id.ivClear) {
            etUsername.setText("");
        }
    }

    @Override
    public boolean canContinue() {
        // An empty error text from checkUserName means the name is valid; the nickname is written
        // to RegisterBean only on that path.
        String name = etUsername.getText().toString();
        String errorTip = SignUtils.checkUserName(name);
        if (!TextUtils.isEmpty(errorTip)) {
            displayPrompt(errorTip);
            return false;
        }

        registerBean.setNickname(name);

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
            // Replacing the text with the filtered string fires this watcher again with text equal
            // to its own filter, so the replacement ends after one round. The cursor is moved to
            // the end, and visibility follows the unfiltered text v.
            String v = s.toString();
            String filter = StringUtils.StringFilterNumAndChar(v);
            if (!v.equals(filter)) {
                etUsername.setText(filter);
                etUsername.setSelection(filter.length());
            }

            if (!TextUtils.isEmpty(v)) {
                ivClear.setVisibility(View.VISIBLE);
                tvPrompt.setVisibility(View.INVISIBLE);
            } else {
                ivClear.setVisibility(View.GONE);
            }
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
        // Returning true for Go and Next stops the editor from running its default action for
        // those keys.
        if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_NEXT) {
            mListener.onNext();
            handled = true;
        }
        return handled;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host reference on detach and destroy keeps the fragment from holding the
        // activity afterwards.
        mListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mListener = null;
    }
}
