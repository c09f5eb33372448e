/*
 * Builds a dialog title bar from an injected layout, with a title text view and cancel and save
 * buttons that forward taps to an optional callback. The three-argument constructor does the setup
 * in a fixed order. First it resolves the layout resource, then it inflates that layout into this
 * FrameLayout, and then it binds the views and click handlers from the inflated content.
 */
package com.ixrovio.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.ixrovio.library.R;
import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.utils.ViewUtils;

/**
 * 自定义dialog标题栏
 * ======================================
 * <pre>
 * @packge : com.ixrovio.library.widget
 * ======================================
 */
public class CSDialogToolbar extends FrameLayout {

    private Context mContext;

    private OnButtonClick onButtonClick;

    @BindRes
    private @LayoutRes
    int layoutCsDialogToolbar;

    @BindView
    private TextView tvTitle;

    /**
     * Wired by XInject to the views named btnCancel and btnSave. Rapid repeat taps rejected by
     * ViewUtils.isFastClick are dropped. Taps are also dropped when no callback is set.
     */
    @OnClick(ids = {"btnCancel", "btnSave"})
    public void onClick(View v) {
        if (ViewUtils.isFastClick())
            return;
        if (onButtonClick != null) {
            int id = v.getId();
            if (id == R.id.btnCancel) {
                onButtonClick.onCancelClick();
            } else if (id == R.id.btnSave) {
                onButtonClick.onSaveClick();
            }
        }
    }

    public void setOnButtonClick(OnButtonClick onButtonClick) {
        this.onButtonClick = onButtonClick;
    }

    public CSDialogToolbar(@NonNull Context context) {
        this(context, null);
    }

    public CSDialogToolbar(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Passes -1 as defStyleAttr when no style attribute is given.
        this(context, attrs, -1);
    }

    public CSDialogToolbar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;

        // This must run before the inflate call, because layoutCsDialogToolbar is filled in by
        // this resource injection.
        RInject.getInstance().inject(this);
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LayoutInflater.from(mContext).inflate(layoutCsDialogToolbar, this);

        // This must come after the inflate call so that tvTitle and the button click handlers can
        // find their views in the inflated layout.
        XInject.getInstance().inject(this, this);
    }

    /**
     * Depends on tvTitle having been bound during construction.
     */
    public void setTitle(@StringRes int resId) {
        tvTitle.setText(resId);
    }

    public void setTitle(String text) {
        tvTitle.setText(text);
    }

    /**
     * Implemented by the dialog's owner. onCancelClick runs for btnCancel and onSaveClick runs for
     * btnSave.
     */
    public interface OnButtonClick {
        void onCancelClick();

        void onSaveClick();
    }
}
