/*
 * Runs the single-choice registration step for sexuality. Each tag tap stores the tapped entry's
 * key as a string in the shared RegisterBean, so the latest tap wins. canContinue lets the user
 * move on only when that string is not empty.
 */
package com.ixrovio.dating.basic.sign.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixrovio.dating.basic.R;
import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.model.RegisterBean;
import com.ixrovio.library.selector.manager.SelectorManager;
import com.ixrovio.library.third.flowlayout.FlowLayout;
import com.ixrovio.library.third.flowlayout.TagAdapter;
import com.ixrovio.library.third.flowlayout.TagFlowLayout;
import com.ixrovio.library.utils.ViewUtils;

import java.util.List;
import java.util.Map;

@Layout(layout = "fragment_register_sexuality")
public class SexualityFragment extends SignFragment implements TagFlowLayout.OnTagClickListener {
    @BindRes
    private int itemFlowLayout;

    @BindView
    private TagFlowLayout flSexuality;
    @BindView
    private TextView tvPrompt;

    protected RegisterBean registerBean;
    protected LayoutInflater mLayoutInflater;


    private List<Map.Entry<String, String>> sexualityDataList;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        RInject.getInstance().inject(this);

        registerBean = RegisterBean.getInstance();
        mLayoutInflater = LayoutInflater.from(mContext);

        // This cached list feeds both the adapter and onTagClick, so a tap position maps straight
        // to its entry.
        sexualityDataList = SelectorManager.getInstance().getSexuality().getCacheDataList();

        flSexuality.setAdapter(new TagAdapter<Map.Entry<String, String>>(sexualityDataList) {
            @Override
            public View getView(FlowLayout parent, int position, Map.Entry<String, String> entry) {
                TextView tv = (TextView) mLayoutInflater.inflate(itemFlowLayout, flSexuality, false);
                tv.setText(entry.getValue());
                return tv;
            }
        });
        // A click listener is used instead of a select listener, because only one key is stored
        // and each tap overwrites it.
        flSexuality.setOnTagClickListener(this);
    }

    @Override
    public boolean canContinue() {
        // Stays empty until a tag is tapped, so nothing chosen blocks the step.
        if (TextUtils.isEmpty(registerBean.getSexuality())) {
            displayPrompt(ViewUtils.getString(R.string.tips_param_request, R.string.label_sexuality));
            return false;
        }
        return true;
    }

    @Override
    public void displayPrompt(String errorMsg) {
        tvPrompt.setVisibility(View.VISIBLE);
        tvPrompt.setText(errorMsg);
    }


    @Override
    public boolean onTagClick(View view, int position, FlowLayout parent) {
        Map.Entry<String, String> entry = sexualityDataList.get(position);
        // The key, not the displayed value, is what gets registered.
        registerBean.setSexuality(entry.getKey());
        return true;
    }
}
