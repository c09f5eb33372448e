package com.ixrovio.library.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;

import com.ixrovio.library.R;
import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.utils.ViewUtils;

/**
 * Confirmation alert with an optional title, a message and up to two buttons. The setters chain,
 * which a Dialog subclass cannot offer (Dialog.setTitle and setCanceledOnTouchOutside return
 * void), so this wraps a Dialog. Call builder() first and show() last. A button runs its listener,
 * then closes the alert.
 */
public class CustomAlertDialog {

    @BindRes
    private int dialogCustomAlert;

    @BindView
    private LinearLayout lnlAlert;
    @BindView
    private TextView tvTitle;
    @BindView
    private TextView tvMsg;
    @BindView
    private TextView btnNegative;
    @BindView
    private TextView btnPositive;
    @BindView
    private View vDivider;

    private Context mContext;
    private Dialog mDialog;

    public CustomAlertDialog(Context context) {
        this.mContext = context;
    }

    public CustomAlertDialog builder() {
        RInject.getInstance().inject(this);
        View view = LayoutInflater.from(mContext).inflate(dialogCustomAlert, null);
        XInject.getInstance().inject(this, view);

        mDialog = new Dialog(mContext, R.style.Theme_AlertDialogStyle);
        mDialog.setContentView(view);
        // 80% of the screen width, as the other alerts
        lnlAlert.setLayoutParams(new FrameLayout.LayoutParams((int) (ViewUtils.getScreenWidth() * 0.8),
                FrameLayout.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public CustomAlertDialog setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public CustomAlertDialog setTitle(@StringRes int resId) {
        tvTitle.setText(resId);
        tvTitle.setVisibility(View.VISIBLE);
        return this;
    }

    public CustomAlertDialog setTitleColor(@ColorRes int colorRes) {
        tvTitle.setTextColor(ViewUtils.getColor(colorRes));
        return this;
    }

    public CustomAlertDialog setMsg(@StringRes int resId) {
        tvMsg.setText(resId);
        return this;
    }

    public CustomAlertDialog setNegativeButton(@StringRes int resId, final View.OnClickListener listener) {
        setButton(btnNegative, resId, listener);
        return this;
    }

    public CustomAlertDialog setPositiveButton(@StringRes int resId, final View.OnClickListener listener) {
        setButton(btnPositive, resId, listener);
        return this;
    }

    private void setButton(TextView button, @StringRes int resId, final View.OnClickListener listener) {
        button.setText(resId);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dismiss();
            }
        });
        // the divider separates two buttons only
        vDivider.setVisibility(btnNegative.getVisibility() == View.VISIBLE
                && btnPositive.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs when the alert is closed by Back or a touch outside, not by a button.
     */
    public CustomAlertDialog setOnCancelListener(DialogInterface.OnCancelListener listener) {
        mDialog.setOnCancelListener(listener);
        return this;
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
