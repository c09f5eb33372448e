/*
 * Shows a bottom action sheet with Block (or Unblock), Report and Cancel entries and forwards each
 * tap to a caller-supplied callback. The arguments decide the block entry's label and whether it
 * appears at all. Every handled tap, including one on the backdrop, ends by closing the dialog.
 * The callback therefore runs while the sheet is still showing, just before it closes.
 */
package com.ixrovio.library.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.ixrovio.library.R;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.utils.ViewUtils;

/**
 * 举报更多信息
 */
public class ReportMoreDialog extends DialogFragment {

    /**
     * One method per sheet entry; a backdrop tap calls none of them.
     */
    public interface ReportCallback {
        void onBlockClick();

        void onReportClick();

        void onCancelClick();
    }

    public static final String TAG = "ReportMoreDialog";

    private ReportCallback callback;
    /**
     * Read from "extra_user_id", with -1 as the default when the key is missing.
     */
    private long userId;

    // 须声明一个静态工厂方法
    public static ReportMoreDialog newInstance(Bundle args) {
        ReportMoreDialog instance = new ReportMoreDialog();
        instance.setArguments(args);
        return instance;
    }

    /**
     * The callback may stay unset, in which case each click only closes the sheet.
     */
    public void setCallback(ReportCallback callback) {
        this.callback = callback;
    }

    @BindRes
    private int dialogReportMore;
    @BindView
    private TextView btnBlock;
    @BindView
    private TextView btnReport;
    @BindView
    private View vDivider;
    @BindView
    private View vBlockDivider;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 生成样式
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_MustacheDialog_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        //Remove title bar
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        //Remove background
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCanceledOnTouchOutside(true);
        //Lay out behind the status bar
        getDialog().getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        //注入
        RInject.getInstance().inject(this);
        // RInject fills dialogReportMore before this inflate, then XInject binds btnBlock and the
        // other views from the inflated layout.
        View contentLayout = inflater.inflate(dialogReportMore, container);
        XInject.getInstance().inject(this, contentLayout);

        return contentLayout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // 获取数据
        boolean isBlockedByMe = false;

        // These defaults apply when no arguments are passed: the block entry is shown and labelled
        // Block.
        boolean isShowBlock = true;

        Bundle arguments = getArguments();
        if (null != arguments) {
            userId = arguments.getLong("extra_user_id", -1);
            isBlockedByMe = arguments.getBoolean("extra_is_blocked_by_me", false);
            isShowBlock = arguments.getBoolean("extra_is_show_block", true);
        }

        // Example: with extra_is_blocked_by_me and extra_is_show_block both true, the entry reads
        // Unblock. Setting extra_is_show_block to false makes it GONE, so it also takes no space.
        btnBlock.setText(isBlockedByMe ? R.string.label_unblock : R.string.label_block);
        btnBlock.setVisibility(isShowBlock ? View.VISIBLE : View.GONE);
        if (null == BaseApp.getInstance().getMyProfile()) {
            return;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();

        if (dialog != null) {
            int width = ViewUtils.getScreenWidth();
            int height = ViewUtils.getScreenHeight();

            // The window covers the whole screen, so taps above the sheet reach the root layout's
            // click handler.
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            getDialog().getWindow().setLayout(width, height);
        }
    }

    /**
     * The fast-click guard returns before any branch runs, so a rejected tap neither calls back
     * nor closes the sheet.
     */
    @OnClick(ids = {"mRootViewLayout", "btnBlock", "btnReport", "btnCancel"})
    public void onClick(View view) {
        // 防止过快点击
        if (ViewUtils.isFastClick()) {
            return;
        }

        int id = view.getId();
        if (id == R.id.mRootViewLayout) {
            dismissAllowingStateLoss();
        } else if (id == R.id.btnBlock) {
            if (null != callback) {
                callback.onBlockClick();
            }
        } else if (id == R.id.btnReport) {
            if (null != callback) {
                callback.onReportClick();
            }
        } else if (id == R.id.btnCancel) {
            if (null != callback) {
                callback.onCancelClick();
            }
        }

        // Runs after whichever branch matched, so Block, Report and Cancel each notify the
        // callback first and then close the sheet.
        dismiss();
    }
}
