/*
 * Registration step where the user picks one gender from a single-select grid backed by
 * GenderListAdapter. The stored gender in the shared RegisterBean uses -1 for unset. onResume
 * turns the stored value into the adapter's selected key, and each click writes the adapter's
 * summed key back. Continuing is refused, with a prompt, while the stored gender is -1.
 */
package com.ixrovio.dating.basic.sign.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixrovio.dating.basic.R;
import com.ixrovio.dating.basic.sign.adapter.GenderListAdapter;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.model.RegisterBean;
import com.ixrovio.library.utils.ViewUtils;

import java.util.HashSet;
import java.util.Set;

@Layout(layout = "fragment_register_gender")
public class GenderFragment extends SignFragment implements GenderListAdapter.OnItemClickListener {

    @BindView
    protected TextView tvPrompt;

    protected RegisterBean registerBean;

    @BindView
    protected GridView gvGender;

    protected GenderListAdapter genderAdapter;

    /**
     * Starts empty, so the first adapter's set holds only an empty string, which the adapter skips
     * when summing.
     */
    protected String selectedGender = "";

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        registerBean = RegisterBean.getInstance();
        makeGenderAdapter();
    }

    protected void makeGenderAdapter() {
        Set<String> set = new HashSet<>();
        set.add(selectedGender);

        // Passing false selects single-select mode, so a click replaces any earlier choice.
        genderAdapter = new GenderListAdapter(mContext, set, false);
        genderAdapter.setListener(this);

        gvGender.setAdapter(genderAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A stored -1 becomes an empty string; any other value becomes its decimal string, so 2
        // becomes "2".
        selectedGender = -1 == registerBean.getGender() ? "" : registerBean.getGender() + "";

        // A fresh set is given to the adapter only when a gender is stored. Otherwise the adapter
        // keeps its current set.
        if (!TextUtils.isEmpty(selectedGender)) {
            Set<String> set = new HashSet<>();
            set.add(selectedGender);
            genderAdapter.setSelectedSet(set);
            genderAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(String orientation) {

        tvPrompt.setVisibility(View.INVISIBLE);
        selectedGender = orientation;
        // The adapter sends the summed key. Deselecting the only item sends "0", which is stored
        // as -1.
        registerBean.setGender("0".equals(selectedGender) ? -1 : Integer.parseInt(selectedGender));
        onGenderSetted(selectedGender);
    }

    @Override
    public void displayPrompt(String tips) {
        tvPrompt.setVisibility(View.VISIBLE);
        tvPrompt.setText(tips);
    }

    @Override
    public boolean canContinue() {
        // The check reads the bean, not selectedGender, so a gender stored by an earlier visit
        // also passes.
        if (-1 == registerBean.getGender()) {
            displayPrompt(ViewUtils.getString(R.string.tips_param_request, R.string.label_gender));
            return false;
        }

        return true;
    }

    /**
     * Empty hook that runs after each selection is stored; subclasses can override it.
     */
    protected void onGenderSetted(String gender) {
    }


}
