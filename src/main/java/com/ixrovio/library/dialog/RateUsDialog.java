/*
 * Shows a full-screen rating prompt that moves from a row of stars to one of two follow-up
 * screens, depending on which star is tapped. Tapping a star stores its position in starNum and
 * sets rateStatus, and switchStatus then redraws the title, tips and buttons for that status. Each
 * click that passes the fast-click check ends in dismiss, after first opening the store page or
 * the feedback screen where the status calls for it. onDismiss passes starNum to the listener,
 * which is -1 if no star was tapped.
 */
package com.ixrovio.library.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrovio.library.R;
import com.ixrovio.library.adapter.RateUsStarAdapter;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.third.statusbar.StatusBarCompat;
import com.ixrovio.library.utils.ViewUtils;

public class RateUsDialog extends DialogFragment {

    public static final String TAG = "RateUsDialog";

    /**
     * Screen states read by switchStatus and onClick: the star row only, a feedback offer, or a
     * store-review offer.
     */
    private static final int STATUS_NORMAL = 1;
    private static final int STATUS_FEEDBACK = 2;
    private static final int STATUS_STAR = 3;

    /**
     * Layout resource id that RInject fills in before onCreateView inflates it.
     */
    @BindRes
    private int dialogRateUs;
    @BindView
    private TextView tvTitle;
    @BindView
    private RecyclerView mRecyclerView;
    @BindView
    private TextView tvTips;
    @BindView
    private TextView btnYes;
    @BindView
    private TextView btnNo;

    private OnClickListener mListener;
    private RateUsStarAdapter starAdapter;

    private int rateStatus = STATUS_NORMAL;

    /**
     * -1 means no star chosen; show and onViewCreated reset it, and only a star tap sets it.
     */
    private int starNum = -1;

    public void setListener(OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.Theme_MustacheDialog_Dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The window feature is requested here, before the dialog's content is set, which Android
        // requires.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        // RInject must run before the inflate, which reads dialogRateUs.
        RInject.getInstance().inject(this);
        View dialogView = inflater.inflate(dialogRateUs, container);
        XInject.getInstance().inject(this, dialogView);
        return dialogView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        starAdapter = new RateUsStarAdapter(getActivity());
        starAdapter.setOnItemClickListener(new RateUsStarAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                starNum = position;
                // Star positions below 4 lead to the feedback offer, and 4 or above to the review
                // offer; for example 3 gives feedback and 4 gives review.
                if (starNum < 4) {
                    rateStatus = STATUS_FEEDBACK;
                } else {
                    rateStatus = STATUS_STAR;
                }
                switchStatus();
            }
        });
        mRecyclerView.setAdapter(starAdapter);
        // Draws the starting screen from rateStatus, which is STATUS_NORMAL when the instance is
        // new.
        switchStatus();
        starNum = -1;
    }

    private void switchStatus() {
        if (rateStatus == STATUS_NORMAL) {
            tvTitle.setText(R.string.label_rate_us_tips);
            mRecyclerView.setVisibility(View.VISIBLE);
            tvTips.setVisibility(View.GONE);
            btnYes.setVisibility(View.GONE);
            btnNo.setVisibility(View.GONE);
        } else if (rateStatus == STATUS_FEEDBACK) {
            tvTitle.setText(R.string.label_rate_us_feedback_title);
            mRecyclerView.setVisibility(View.GONE);
            tvTips.setVisibility(View.VISIBLE);
            tvTips.setText(R.string.label_rate_us_feedback);
            tvTips.setTextColor(ViewUtils.getColor(R.color.dialog_secondary_text_color));
            btnYes.setVisibility(View.VISIBLE);
            btnYes.setText(R.string.label_yes);
            btnNo.setVisibility(View.VISIBLE);
        } else if (rateStatus == STATUS_STAR) {
            tvTitle.setText(R.string.label_rate_us_rate_title);
            mRecyclerView.setVisibility(View.VISIBLE);
            tvTips.setVisibility(View.VISIBLE);
            tvTips.setText(R.string.label_rate_us_rate);
            tvTips.setTextColor(ViewUtils.getColor(R.color.dialog_text_primary));
            btnYes.setVisibility(View.VISIBLE);
            btnYes.setText(R.string.label_review);
            btnNo.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Lays the window out full screen under the status bar, then sizes it to the screen
            // and pins it to the top.
            dialog.getWindow().getDecorView().setSystemUiVisibility(View
                    .SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            StatusBarCompat.setStatusBarColor(dialog.getWindow(), ViewUtils.getColor(R.color
                    .color_black), false);
            int dialogWidth = ViewUtils.getScreenWidth();
            int dialogHeight = ViewUtils.getScreenHeight();
            dialog.getWindow().setGravity(Gravity.TOP);
            getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        // Reset after super.show so that a reused instance starts with no star chosen.
        starNum = -1;
    }

    @OnClick(ids = {"mRootViewLayout", "btnYes", "btnNo"})
    public void onClick(View view) {
        if (ViewUtils.isFastClick()) {
            return;
        }
        int id = view.getId();
        // Tapping the root layout outside the content closes the dialog.
        if (id == R.id.mRootViewLayout) {
            dismiss();
        } else if (id == R.id.btnYes) {
            // In feedback state Yes opens feedback; in star state it builds the store URL from a
            // string resource and the app's package name and opens it with ACTION_VIEW.
            if (rateStatus == STATUS_FEEDBACK) {
                openFeedback();
            } else if (rateStatus == STATUS_STAR) {
                Log.i("DevX Test", "=====google play: " + ViewUtils.getString(R.string
                        .url_google_play_app, BaseApp.getInstance().getPackageName()));
                Uri uri = Uri.parse(ViewUtils.getString(R.string.url_google_play_app
                        , BaseApp.getInstance().getPackageName()));
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(uri);
                startActivity(intent);
            }
        } else if (id == R.id.btnNo && rateStatus == STATUS_STAR) {
            openFeedback();
        }
        dismiss();
    }

    private void openFeedback() {
        // Navigates by route name through RouteX.
        RouteX.getInstance().make(getActivity()).build("FeedbackActivity").navigation();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // Every dismissal, including a tap outside or a back press, reports starNum, so the
        // listener gets -1 when no star was tapped.
        if (mListener != null) {
            mListener.onStartClick(starNum);
        }
    }

    public interface OnClickListener {
        void onStartClick(int star);
    }

}
