/*
 * Shows a centred, full-screen dialog that lists report reasons, remembers the reason the user
 * taps, and on Report sends that reason with the target user's id to the server. The user id comes
 * from the fragment arguments and the reason key from the list adapter's pick callback. Both are
 * held in fields until the Report click reads them. An optional listener hears the steps in order:
 * onStartReport before the request, then onReportSuccessful or onReportFailed depending on which
 * request callback fires.
 */
package com.ixrovio.library.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrovio.library.R;
import com.ixrovio.library.adapter.ReportReasonListAdapter;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.utils.ViewUtils;

import retrofit2.Call;

public class ReportDialog extends DialogFragment {

    /**
     * Callbacks around the report request. onStartReport fires on each click that passes the
     * checks, before the request is queued.
     */
    public interface OnReportListener {
        void onStartReport();

        void onReportSuccessful();

        void onReportFailed();
    }

    /**
     * Stays empty until a reason is picked, and the Report click refuses to send while it is
     * empty, so it doubles as the "nothing chosen" flag.
     */
    protected String selectedKey = "";
    protected OnReportListener mListener;
    protected long userId;

    public void setListener(OnReportListener listener) {
        mListener = listener;
    }

    // 须声明一个静态工厂方法
    public static ReportDialog newInstance(Bundle args) {
        ReportDialog instance = new ReportDialog();
        instance.setArguments(args);
        return instance;
    }

    /**
     * RInject fills this with the layout resource that onCreateView inflates, so it has no usable
     * value before that injection runs.
     */
    @BindRes
    private int dialogReport;
    @BindView
    private FrameLayout flContent;
    @BindView
    private RecyclerView rvDataList;

    private Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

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
        // RInject must run before this line because the layout id is read from dialogReport.
        // XInject runs after it because it binds views found inside the inflated layout.
        View contentLayout = inflater.inflate(dialogReport, container);
        XInject.getInstance().inject(this, contentLayout);

        return contentLayout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // 获取数据
        Bundle arguments = getArguments();
        if (null != arguments) {
            // getLong returns 0 when the key is absent, so a bundle without the id reports user
            // "0".
            userId = arguments.getLong("extra_user_id");
        }

        //初始化 reason list
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        rvDataList.setLayoutManager(layoutManager);
        ReportReasonListAdapter mAdapter = new ReportReasonListAdapter(mContext);
        // The adapter reports picks through this listener. Only the key is kept and the display
        // value is dropped, and each new pick overwrites the previous one.
        mAdapter.setListener(new ReportReasonListAdapter.OnReasonPickedListener() {
            @Override
            public void onReasonPicked(String key, String value) {
                selectedKey = key;
            }
        });
        rvDataList.setAdapter(mAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();

        if (dialog != null) {
            int width = ViewUtils.getScreenWidth();
            int height = ViewUtils.getScreenHeight();

            dialog.getWindow().setGravity(Gravity.CENTER);
            // Sizing happens after super.onStart has shown the dialog, so the window spans the
            // screen size reported by ViewUtils.
            getDialog().getWindow().setLayout(width, height);
        }
    }

    /**
     * Because the window fills the screen, taps around the card land on mRootViewLayout. Both that
     * view and Cancel only close the dialog, using the state-loss variant so a click after state
     * saving does not throw.
     */
    @OnClick(ids = {"mRootViewLayout", "btnCancel"})
    public void onOtherClick(View view) {
        // 防止过快点击
        if (ViewUtils.isFastClick()) {
            return;
        }

        int id = view.getId();
        if (id == R.id.mRootViewLayout || id == R.id.btnCancel) {
            dismissAllowingStateLoss();
        }
    }

    @OnClick(ids = "btnReport")
    public void onClick(View view) {
        // 防止过快点击
        if (ViewUtils.isFastClick()) {
            return;
        }

        // Tapping Report before choosing any reason shows the "reason requested" toast and sends
        // nothing, because selectedKey is still empty.
        if (TextUtils.isEmpty(selectedKey)) {
            ToastUtils.textToast(R.string.tips_report_reason_requested);
            return;
        }

        if (null != mListener) {
            mListener.onStartReport();
        }

        // The id is turned into text by concatenation, so a userId of 42 is sent as "42"; the
        // selected reason key is sent as is.
        RestClient.reportUser("" + userId, selectedKey).enqueue(new OKHttpCallBack<BaseRes>() {
            @Override
            public void onSuccess(Call<BaseRes> call, BaseRes baseRes) {
                if (null != mListener) {
                    mListener.onReportSuccessful();
                }
            }

            @Override
            public void onError(BaseRes baseRes) {
                // A server message, when present, is shown before the listener hears of the
                // failure. A null reply or an empty message skips the toast.
                if (null != baseRes && !TextUtils.isEmpty(baseRes.getMessage())) {
                    ToastUtils.textToast(baseRes.getMessage());
                }

                if (null != mListener) {
                    mListener.onReportFailed();
                }
            }
        });
    }
}
