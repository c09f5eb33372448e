/*
 * Shows a modal dialog that asks for the current password and calls back only when the entry
 * matches the signed-in profile. The constructor injects the layout id, inflates and binds the
 * views, masks the input, schedules the keyboard and sizes the card. Done checks the entry locally
 * without a network call, Cancel closes the dialog, and the forgot-password button closes it and
 * opens the recovery screen. Every close goes through the dismiss override, so the keyboard is
 * hidden first.
 */
package com.ixrovio.dating.basic.settings.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ixrovio.dating.basic.R;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.utils.InputMethodUtils;
import com.ixrovio.library.utils.Md5Utils;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.utils.ViewUtils;

public class EnterPasswordDialog extends Dialog {

    @BindRes
    private int dialogEnterPassword;

    @BindView
    private FrameLayout rlRootView;
    @BindView
    private Button btnCancel;
    @BindView
    private Button btnDone;
    @BindView
    private EditText etPassword;
    @BindView
    private TextView tvForgotPass;

    private Context mContext;
    private boolean isShowPassword;
    private OnValidatePasswordResult onValidatePasswordResult;

    public interface OnValidatePasswordResult {
        void onSuccess();
    }

    public void setOnValidatePasswordResult(OnValidatePasswordResult onValidatePasswordResult) {
        this.onValidatePasswordResult = onValidatePasswordResult;
    }

    public EnterPasswordDialog(@NonNull Context context) {
        this(context, R.style.Theme_AlertDialogStyle);
    }

    public EnterPasswordDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
        // Resource injection has to come before inflation because it is what sets
        // dialogEnterPassword; view binding follows setContentView because it looks up views in
        // the inflated layout.
        RInject.getInstance().inject(this);

        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.windowAnimations = R.style.ClearPatternAnim;

        View view = LayoutInflater.from(context).inflate(dialogEnterPassword, null);
        setContentView(view);

        XInject.getInstance().inject(this, view);
        initView();
        initPos();
    }

    private void initView() {
        etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());

        // A Handler built with no arguments posts to the current thread's looper, and the 200 ms
        // delay makes the keyboard request run after the constructor has returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodUtils.showSoftKeyboard(mContext);
            }
        }, 200);
    }

    private void initPos() {
        double widthPixels = ViewUtils.getDisplayMetrics().widthPixels;
        // The card takes 80% of the screen width, for example 864 px on a 1080 px display, and its
        // height follows its content.
        rlRootView.setLayoutParams(new FrameLayout.LayoutParams((int) (widthPixels * 0.8),
                FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    @OnClick(ids = {"btnPassword", "btnCancel", "btnDone"})
    public void onClick(View view) {
        int id = view.getId();

        if (ViewUtils.isFastClick()) {
            return;
        }

        if (id == R.id.btnPassword) {
            dismiss();

            RouteX.getInstance().make(mContext).build("ForgotPasswordActivity").navigation();
        } else if (id == R.id.btnCancel) {
            dismiss();
        } else if (id == R.id.btnDone) {
            httpValidatePass();
        }
    }

    private void httpValidatePass() {
        final String old_password = etPassword.getText().toString();
        // An empty entry, or one shorter than six characters such as "abcde", is rejected before
        // any hashing.
        if (TextUtils.isEmpty(old_password) || old_password.length() < 6) {
            ToastUtils.textToastOnce(R.string.tips_pass_input_error);
            return;
        }

        String pass = BaseApp.getInstance().getMyProfile().getPassword();
        // The typed text is MD5 hashed and compared, ignoring letter case, with the password value
        // on the cached profile; the callback runs before the dialog closes.
        if (Md5Utils.getMD5(old_password).equalsIgnoreCase(pass)) {
            if (onValidatePasswordResult != null) {
                onValidatePasswordResult.onSuccess();
            }

            dismiss();
        } else {
            ToastUtils.textToast(R.string.tips_incorrect_password);
        }
    }

    @Override
    public void dismiss() {
        InputMethodUtils.hideSoftKeyboardIfShow(this);

        super.dismiss();
    }
}
