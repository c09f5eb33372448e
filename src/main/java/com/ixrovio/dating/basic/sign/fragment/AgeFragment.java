/*
 * Registration step that lets the user pick an age on a looping wheel and writes each pick into
 * the shared RegisterBean. The wheel's range comes from integer resources. Its starting row is the
 * stored age or, when none is stored, a default age from resources. Moving the wheel hides the
 * prompt, and canContinue always allows the step to proceed.
 */
package com.ixrovio.dating.basic.sign.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixrovio.dating.basic.R;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.model.RegisterBean;
import com.ixrovio.library.utils.ViewUtils;
import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.widget.WheelView;

import java.util.ArrayList;

@Layout(layout = "fragment_register_age")
public class AgeFragment extends SignFragment {

    @BindView
    protected TextView tvPrompt;

    @BindView
    private WheelView mWheelView;

    protected RegisterBean registerBean;

    private int minAge, maxAge;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        registerBean = RegisterBean.getInstance();

        // The bounds must be read before initWithPick, which uses minAge both to build the list
        // and to map rows to ages.
        minAge = ViewUtils.getInteger(R.integer.app_default_min_age);
        maxAge = ViewUtils.getInteger(R.integer.app_default_max_age);

        initWithPick();
    }

    private void initWithPick() {
        mWheelView.setWheelAdapter(new ArrayWheelAdapter(getContext()));
        mWheelView.setWheelSize(5);
        mWheelView.setWheelData(createArrays());
        mWheelView.setSkin(WheelView.Skin.Holo);
        mWheelView.setLoop(true);
        mWheelView.setWheelClickable(true);

        mWheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<String>() {
            @Override
            public void onItemSelected(int position, String o) {
                // A row index maps back to an age by offset: with minAge 18, row 3 is age 21.
                registerBean.setAge(minAge + position);
                onAgeSetted(minAge + position);
            }
        });

        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.backgroundColor = Color.TRANSPARENT;
        style.textColor = ViewUtils.getColor(R.color.color_register_wheel);
        style.selectedTextColor = ViewUtils.getColor(R.color.colorAccent);
        style.holoBorderColor = ViewUtils.getColor(R.color.colorAccent);

        mWheelView.setStyle(style);

        // An age of zero or less counts as unset. The selection is the age's row offset, and the
        // bean is written here so that it holds the shown age even if the user never moves the
        // wheel.
        int age = registerBean.age > 0 ? registerBean.age : ViewUtils.getInteger(R.integer.app_default_age);
        mWheelView.setSelection(age - minAge);
        registerBean.setAge(age);
    }

    private ArrayList<String> createArrays() {
        ArrayList<String> datas = new ArrayList<>();
        // The list has one entry per age from minAge up to but not including maxAge: minAge 18 and
        // maxAge 21 give "18", "19" and "20".
        int count = maxAge - minAge;

        for (int i = 0; i < count; i++) {
            datas.add((minAge + i) + "");
        }

        return datas;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    protected void onAgeSetted(int age) {
        tvPrompt.setVisibility(View.INVISIBLE);
    }

    /**
     * No prompt is shown on this step, so tips are ignored.
     */
    @Override
    public void displayPrompt(String tips) {

    }

    @Override
    public boolean canContinue() {
        return true;
    }

}
