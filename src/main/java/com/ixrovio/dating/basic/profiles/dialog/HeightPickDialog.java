/*
 * Shows a bottom dialog covering two thirds of the screen, where the user picks a height code with
 * a seek bar. Height codes are 1-based: code n is labelled by entry n - 1 of the cached
 * MustacheHeight list, and the seek bar progress is the code itself. selected starts from the
 * argument or the default-height resource and changes only when the user releases the seek bar.
 * onSaveClick returns it through OnPickedListener.
 */
package com.ixrovio.dating.basic.profiles.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.ixrovio.dating.basic.R;
import com.ixrovio.library.indicatorseekbar.IndicatorSeekBar;
import com.ixrovio.library.indicatorseekbar.OnSeekChangeListener;
import com.ixrovio.library.indicatorseekbar.SeekParams;
import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.selector.manager.SelectorManager;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.CSDialogToolbar;

import java.util.List;
import java.util.Map;

public class HeightPickDialog extends DialogFragment implements CSDialogToolbar.OnButtonClick, OnSeekChangeListener {

    public static final String TAG = "HeightPickDialog";

    public static final String ARG_SELECTED = "arg_selected";

    /**
     * String form of the 1-based height code; "0" or empty is replaced by the default.
     */
    private String selected;

    @BindRes
    private int dialogHeightPicker;

    @BindView
    private CSDialogToolbar mDialogToolbar;

    @BindView
    private IndicatorSeekBar mIndicatorSeekBar;
    @BindView
    private TextView tvMinTips;
    @BindView
    private TextView tvMaxTips;
    /**
     * Not injected; onViewCreated looks it up inside the seek bar's indicator view.
     */
    private TextView tvDistanceProgress;

    private SelectorManager.MustacheHeight mustacheHeight;
    private List<Map.Entry<String, String>> heightDataList;

    private OnPickedListener mListener;

    public void setListener(OnPickedListener listener) {
        this.mListener = listener;
    }

    public static HeightPickDialog newInstance(String selected) {
        Bundle args = new Bundle();
        args.putString(ARG_SELECTED, selected);
        HeightPickDialog fragment = new HeightPickDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_MustacheDialog_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        RInject.getInstance().inject(this);
        View view = inflater.inflate(dialogHeightPicker, container);
        XInject.getInstance().inject(this, view);

        mDialogToolbar.setOnButtonClick(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();

        String defHeight = ViewUtils.getInteger(R.integer.app_default_height) + "";
        if (bundle != null) {
            // Bundle.getString falls back to the default when the key is absent or its value is
            // null; an empty string or "0" is handled next.
            selected = bundle.getString(ARG_SELECTED, defHeight);
        }

        // Also covers selected still being null because there were no arguments.
        if (TextUtils.isEmpty(selected) || "0".equals(selected)) {
            selected = defHeight;
        }

        tvDistanceProgress = (TextView) ViewUtils.findViewById(mIndicatorSeekBar.getIndicatorContentView(), R.id.tvProgress);

        mDialogToolbar.setTitle(R.string.label_height);

        mustacheHeight = SelectorManager.getInstance().getHeight();
        heightDataList = mustacheHeight.getCacheDataList();

        int min = ViewUtils.getInteger(R.integer.app_default_min_height);
        int max = ViewUtils.getInteger(R.integer.app_default_max_height);
        // Labels use index code - 1, so a minimum code of 1 reads entry 0.
        tvMinTips.setText(heightDataList.get(min - 1).getValue());
        tvMaxTips.setText(heightDataList.get(max-1).getValue());

        // Converts the code to a list index: "5" becomes 4.
        int distance = Integer.parseInt(selected) - 1;
        tvDistanceProgress.setText(heightDataList.get(distance).getValue());
        // progress equals the selected height code
        mIndicatorSeekBar.setProgress(Integer.parseInt(selected));
        mIndicatorSeekBar.setOnSeekChangeListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            getDialog().getWindow().setGravity(Gravity.BOTTOM);
            // Full width, two thirds of the height: a 1920-pixel screen gives 1280.
            getDialog().getWindow().setLayout(ViewUtils.getScreenWidth(), ViewUtils.getScreenHeight() * 2 / 3);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCancelClick() {
        dismiss();
    }

    @Override
    public void onSaveClick() {
        if (mListener != null) {
            // Passes the current code, which is the argument or default unless the user has
            // released the seek bar.
            mListener.onPicked(selected);
        }

        dismiss();
    }

    @Override
    public void onSeeking(SeekParams seekParams) {
        // Updates only the indicator label while dragging, using index progress - 1; selected is
        // left unchanged.
        int progress = seekParams.progress - 1;
        tvDistanceProgress.setText(heightDataList.get(progress).getValue());
    }

    @Override
    public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
        // The released progress becomes the new code, stored as a string.
        selected = seekBar.getProgress() + "";
    }

    public interface OnPickedListener {
        void onPicked(String key);
    }
}
