/*
 * Shows a bottom-anchored dialog where the user picks an age from a looping wheel, and reports the
 * age to OnAgePickedListener on save. newInstance stores the default age as a string argument.
 * onCreateView injects the layout resource and then the views. onViewCreated reads the min, max
 * and default ages from integer resources, lets the argument override the default, and builds the
 * wheel. The wheel's selection listener keeps selectedAge equal to minAge plus the wheel position.
 * onSaveClick hands that value to the listener, while cancel only dismisses.
 */
package com.ixrovio.dating.basic.profiles.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.ixrovio.dating.basic.R;
import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.CSDialogToolbar;
import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.widget.WheelView;

import java.util.ArrayList;

public class AgePickDialog extends DialogFragment implements CSDialogToolbar.OnButtonClick {

    public static final String TAG = "AgePickDialog";

    public static final String ARG_DEFAULT_AGE = "arg_default_age";

    /**
     * Updated only by the wheel's selection listener, and stays 0 until the wheel reports a
     * selection.
     */
    private int selectedAge;
    private int minAge = 0;
    private int maxAge = 0;

    /**
     * Layout resource id filled in by RInject and inflated as the dialog body.
     */
    @BindRes
    private int dialogAgePicker;

    @BindView
    private LinearLayout lnlContent;
    @BindView
    private CSDialogToolbar mDialogToolbar;
    @BindView
    protected WheelView mWheelView;

    private OnAgePickedListener mListener;

    /**
     * defAge must be a string that parses as an int, because onViewCreated runs Integer.parseInt
     * on it, and a null or non-numeric value throws NumberFormatException.
     */
    public static AgePickDialog newInstance(String defaultAge) {
        Bundle args = new Bundle();
        args.putString(ARG_DEFAULT_AGE, defaultAge);
        AgePickDialog fragment = new AgePickDialog();
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(OnAgePickedListener listener) {
        this.mListener = listener;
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
        // Resource injection has to run before inflate, because dialogAgePicker keeps its default
        // of 0 until it is set.
        RInject.getInstance().inject(this);
        View view = inflater.inflate(dialogAgePicker, container);
        // Binds the view fields, which the toolbar calls below need.
        XInject.getInstance().inject(this, view);

        mDialogToolbar.setTitle(R.string.label_age);
        mDialogToolbar.setOnButtonClick(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        minAge = ViewUtils.getInteger(R.integer.app_default_min_age);
        maxAge = ViewUtils.getInteger(R.integer.app_default_max_age);
        int defAge = ViewUtils.getInteger(R.integer.app_default_age);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Whenever arguments exist, the argument replaces the resource default; newInstance
            // always supplies one.
            defAge = Integer.parseInt(bundle.getString(ARG_DEFAULT_AGE));
        }

        initWithPick(defAge);
    }

    private void initWithPick(int defAge) {
        // Five visible rows that loop, with the age labels from createArrays as the data.
        mWheelView.setWheelAdapter(new ArrayWheelAdapter(getContext()));
        mWheelView.setWheelSize(5);
        mWheelView.setWheelData(createArrays());
        mWheelView.setSkin(WheelView.Skin.Holo);
        mWheelView.setLoop(true);
        mWheelView.setWheelClickable(true);
        mWheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<String>() {
            @Override
            public void onItemSelected(int position, String content) {
                // Converts the wheel position back to an age: with minAge 18, position 7 gives 25.
                selectedAge = minAge + position;
            }
        });

        initWheelStyle();

        // The wheel index is the offset from minAge: defAge 25 with minAge 18 selects index 7.
        mWheelView.setSelection(defAge - minAge);
    }

    protected void initWheelStyle() {
        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.backgroundColor = Color.TRANSPARENT;
        style.textColor = ViewUtils.getColor(R.color.color_register_wheel);
        style.selectedTextColor = ViewUtils.getColor(R.color.colorAccent);
        style.holoBorderColor = ViewUtils.getColor(R.color.colorAccent);
        mWheelView.setStyle(style);
    }

    /**
     * Produces labels from minAge up to maxAge - 1; for 18 and 80 it gives 62 entries, "18"
     * through "79". If maxAge is not above minAge, the list is empty.
     */
    private ArrayList<String> createArrays() {
        ArrayList<String> arrays = new ArrayList<>();
        int size = maxAge - minAge;
        for (int i=0; i<size; i++) {
            arrays.add((minAge + i) + "");
        }

        return arrays;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int screenWidth = ViewUtils.getScreenWidth();
            // Measuring with no constraints gives the content's natural height. The window is then
            // set to full screen width and that height, anchored at the bottom.
            lnlContent.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int screenHeight = lnlContent.getMeasuredHeight();
            getDialog().getWindow().setGravity(Gravity.BOTTOM);
            getDialog().getWindow().setLayout(screenWidth, screenHeight);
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
        // The dialog closes first, and then the listener receives the last age the wheel reported.
        dismiss();

        if (mListener != null) {
            mListener.onAgePicked(selectedAge);
        }
    }

    public interface OnAgePickedListener {
        void onAgePicked(int age);
    }
}
