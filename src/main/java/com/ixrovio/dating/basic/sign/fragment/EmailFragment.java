/*
 * Registration step that collects an email address, checks it locally and then against the server,
 * and stores it in the shared RegisterBean before asking the host to move on. The host is expected
 * to implement OnChangeStepListener; it is captured in onAttach and cleared on detach and destroy.
 * canContinue runs the local checks synchronously but always returns false. The real advance
 * happens in the network callback, which saves the email and requests step 7 on success, or shows
 * the server's message on failure.
 */
package com.ixrovio.dating.basic.sign.fragment;

import android.content.Context;
import android.os.Bundle;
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
import com.ixrovio.dating.basic.http.HttpApiClient;
import com.ixrovio.dating.basic.sign.listener.OnChangeStepListener;
import com.ixrovio.dating.basic.sign.utils.SignUtils;
import com.ixrovio.library.dialog.CustomProgressDialog;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.model.RegisterBean;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.utils.ViewUtils;

import retrofit2.Call;

@Layout(layout = "fragment_register_email")
public class EmailFragment extends SignFragment implements TextView.OnEditorActionListener {

    @BindView
    protected TextView tvPrompt;

    @BindView
    private View ivClear;

    @BindView
    private EditText etEmail;

    private OnChangeStepListener mListener;

    protected RegisterBean registerBean;

    private CustomProgressDialog loadingDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // If the host does not implement the listener, the cast fails and mListener stays null, so
        // the success callback skips the step change.
        try {
            mListener = (OnChangeStepListener) context;
        } catch (ClassCastException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        registerBean = RegisterBean.getInstance();

        // The watcher is added to the field, so it also runs for the programmatic text set in
        // onResume and by the clear button.
        TextWatcher watcher = SignUtils.makeEmailTextWatcher(etEmail, ivClear, tvPrompt);
        etEmail.addTextChangedListener(watcher);

        etEmail.setOnEditorActionListener(this);

        // mContext is an inherited field; it is not set in this class.
        loadingDialog = new CustomProgressDialog(mContext);

    }

    @Override
    public void onResume() {

        // Only a non-empty stored email overwrites the field, so text typed earlier survives a
        // resume when nothing has been saved yet.
        if (!TextUtils.isEmpty(registerBean.getEmail())) {
            etEmail.setText(registerBean.getEmail());
        }

        super.onResume();
    }

    @OnClick(ids = {"ivClear"})
    @Override
    public void onClick(View view) {

        if (ViewUtils.isFastClick()) {
            return;
        }

        if (R.id.ivClear == view.getId()){
            etEmail.setText("");
        }
    }

    @Override
    public boolean canContinue() {
        String email = etEmail.getText().toString();

        // A non-empty result from checkEmail is an error message to show; an empty result means
        // the check passed.
        String tips = SignUtils.checkEmail(email);

        if (!TextUtils.isEmpty(tips)) {
            displayPrompt(tips);
            return false;
        }

        // This comparison runs only after checkEmail returns empty.
        if (checkEmailAndNameIsSame(email, registerBean.getNickname())) {
            displayPrompt(ViewUtils.getString(R.string.tips_username_email_same));
            return false;
        }

        // The dialog stays up until one of the two callbacks dismisses it.
        loadingDialog.show();
        HttpApiClient.validateEmail(email).enqueue(new OKHttpCallBack<BaseRes>() {
            @Override
            public void onSuccess(Call<BaseRes> call, BaseRes response) {
                loadingDialog.dismiss();
            	// Only a server-accepted address is saved, and the saved value is the local copy
            	// captured before the request, not the field's current text.
            	registerBean.setEmail(email);
                if (null != mListener) {
                    mListener.onStepChanged(7);
                }
            }

            @Override
            public void onError(BaseRes error) {
                loadingDialog.dismiss();
                if (null != error) {
                    displayPrompt(error.getMessage());
                }
            }
        });

        // Returning false keeps the caller from advancing now; the step change comes later from
        // onSuccess.
        return false;
    }

    protected boolean checkEmailAndNameIsSame(String email, String nickname) {

        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(nickname)) {
            return false;
        }

        String[] emailPrefix = email.split("@");
        if (emailPrefix.length <= 0 || TextUtils.isEmpty(emailPrefix[0])) {
            return false;
        }

        if (nickname.equals(emailPrefix[0])) {
            return true;
        }

        return false;
    }

    @Override
    public void displayPrompt(String tips) {
        tvPrompt.setVisibility(View.VISIBLE);
        tvPrompt.setText(tips);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean result = false;
        switch (actionId) {
            // Both GO and NEXT from the keyboard ask the host for the next step and mark the
            // action as handled; other actions return false.
            case EditorInfo.IME_ACTION_GO:
            case EditorInfo.IME_ACTION_NEXT:
                mListener.onNext();
                result = true;
                break;
        }
        return result;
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
