/*
 * Shows a bottom sheet where the user picks a minimum and maximum age on a range seek bar and
 * hands the pair to a listener on save. The layout id comes from resource injection and the views
 * from view injection in onCreateView. The title comes from the creation arguments in
 * onViewCreated. Each onResume seeds the bar from the cached profile filter or from app defaults.
 * The bar's change callback keeps minValue and maxValue current, and onSaveClick passes them on.
 */
package com.ixrovio.dating.basic.profiles.dialog;

import android.app.Dialog;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;

import com.ixrovio.dating.basic.R;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.rangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.AgeRangeSeekBar;
import com.ixrovio.library.widget.CSDialogToolbar;

public class LookingForDialog extends DialogFragment implements CSDialogToolbar.OnButtonClick {
    public static final String ARG_TITLE = "arg_title";

    /**
     * Set through setListener. If it stays null, a save just closes the dialog.
     */
    private OnAgePickedListener mListener;
    @BindRes
    private int dialogLookingFor;
    @BindView
    private CSDialogToolbar mDialogToolbar ;
    @BindView
    private AgeRangeSeekBar mRangeSeekBar;
    @BindView
    private TextView tvMinAge;
    @BindView
    private TextView tvMaxAge;

    /**
     * Last pair reported by the seek bar's change listener. They stay null until the first report
     * arrives.
     */
    private Number minValue, maxValue;

    public interface OnAgePickedListener{
        void onAgePicked(Number minValue,  Number maxValue);
    }
    public void setListener(OnAgePickedListener listener) {
        this.mListener = listener;
    }

    /**
     * Stores the title resource in the arguments so it survives fragment recreation. A value of 0
     * or below makes onViewCreated fall back to the default label.
     */
    public static LookingForDialog newInstanse(@StringRes int title) {
        LookingForDialog dialog = new LookingForDialog();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_TITLE, title);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_MustacheDialog_Dialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

        // The layout id is read from the @BindRes field, so resource injection must run before the
        // inflate call that uses it.
        RInject.getInstance().inject(this);
        View view = inflater.inflate(dialogLookingFor, container);
        XInject.getInstance().inject(this, view);

        mDialogToolbar.setOnButtonClick(this);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        int titleRes = R.string.label_looking_for;
        Bundle bundle = getArguments();
        if (bundle != null && bundle.getInt(ARG_TITLE) > 0 ) titleRes = bundle.getInt(ARG_TITLE);
        mDialogToolbar.setTitle(titleRes);


        // The bar reports each thumb's drawn rectangle, so the matching age label can follow that
        // thumb.
        mRangeSeekBar.setListener(new AgeRangeSeekBar.OnSetupThumbListener() {
            @Override
            public void onSetupThumb(RectF rectF, boolean isMin) {
                setTipsViewPos(rectF.left, isMin);
            }
        });

        mRangeSeekBar.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minValue, Number maxValue) {
                LookingForDialog.this.minValue = minValue;
                LookingForDialog.this.maxValue = maxValue;
                tvMinAge.setText(minValue+ "");
                tvMaxAge.setText(maxValue+ "");
            }
        });
    }

    /**
     * Rebuilds the label's layout params on each call, which drops any margins or gravity set
     * earlier. Example: thumb left at 100, thumb width 40, label width 31 gives 100 + 20 - 15 =
     * 105. The last term is integer division.
     */
    private void setTipsViewPos(float startX, boolean isMin) {
        TextView tip = isMin ? tvMinAge : tvMaxAge;

        // centre the tip above the thumb
        float x = startX + mRangeSeekBar.getThumbWidth()/2.0F - tip.getWidth()/2;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = (int) x;
        tip.setLayoutParams(params);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            // The height multiplies first, then divides as integers. A 1920 px screen gives 1920 *
            // 1 / 3 = 640.
            getDialog().getWindow().setLayout(ViewUtils.getScreenWidth(), ViewUtils.getScreenHeight() * 1/3);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        ProfileBean bean = BaseApp.getInstance().getMyProfile();

        // Falls back to the configured default for each bound on its own. Float.parseFloat below
        // throws if a stored value is not numeric.
        String minAge = TextUtils.isEmpty(bean.getFilterMinAge())
                ? ViewUtils.getInteger(R.integer.app_default_min_age) + "" : bean.getFilterMinAge();
        String maxAge = TextUtils.isEmpty(bean.getFilterMaxAge())
                ? ViewUtils.getInteger(R.integer.app_default_max_age) + "" : bean.getFilterMaxAge();

        // The labels show defaults only when both bounds are empty. Otherwise both show the raw
        // stored strings.
        if (TextUtils.isEmpty(bean.getFilterMinAge()) && TextUtils.isEmpty(bean.getFilterMaxAge())) {
            tvMinAge.setText(ViewUtils.getInteger(R.integer.app_default_min_age) + "");
            tvMaxAge.setText(ViewUtils.getInteger(R.integer.app_default_max_age) + "");
        }else {
            tvMinAge.setText(bean.getFilterMinAge() + "");
            tvMaxAge.setText(bean.getFilterMaxAge() + "");
        }

        // The gap of 1 keeps the two thumbs at least one step apart.
        mRangeSeekBar.setMinStartValue(Float.parseFloat(minAge))
                .setMaxStartValue(Float.parseFloat(maxAge))
                .setGap(1)
                .apply();
    }

    @Override
    public void onCancelClick() {
        dismissAllowingStateLoss();
    }

    @Override
    public void onSaveClick() {
        // The dialog is dismissed before the listener runs, so the listener sees it already
        // closing.
        dismissAllowingStateLoss();
        if (mListener != null) mListener.onAgePicked(minValue, maxValue);
    }
}
