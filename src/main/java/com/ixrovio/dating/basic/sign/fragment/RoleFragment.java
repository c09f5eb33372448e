/*
 * Runs the registration step for choosing roles, a multi-select tag group in which the "unsure"
 * entry cannot be combined with any other. The adapter's onSelected records whether the latest tap
 * was on the unsure position. The select listener reads that flag to keep either unsure alone or
 * only the other roles, then writes the sum of the kept entries' keys into the bean's role.
 * canContinue lets the user move on once that sum is positive.
 */
package com.ixrovio.dating.basic.sign.fragment;

import android.os.Bundle;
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
import com.ixrovio.library.selector.SelectorBase;
import com.ixrovio.library.selector.manager.SelectorManager;
import com.ixrovio.library.third.flowlayout.FlowLayout;
import com.ixrovio.library.third.flowlayout.TagAdapter;
import com.ixrovio.library.third.flowlayout.TagFlowLayout;
import com.ixrovio.library.utils.ViewUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Layout(layout = "fragment_register_role")
public class RoleFragment extends SignFragment {
    @BindRes
    private int itemFlowLayout;

    @BindView
    private TagFlowLayout flRole;
    @BindView
    private TextView tvPrompt;

    protected RegisterBean registerBean;
    protected LayoutInflater mLayoutInflater;

    private TagAdapter<Map.Entry<String, String>> mTagAdapter;
    private SelectorManager.MustacheRole mustacheRole;
    private List<Map.Entry<String, String>> roleDataList;
    /**
     * Returned by findKey4Unsure but used as a position in roleDataList, not as a key.
     */
    private int index4unsure = 0;
    /**
     * Positions left after the unsure rule is applied; it is pushed back to the adapter so the
     * highlighted tags match.
     */
    private Set<Integer> selectedRole = new HashSet<>();
    private boolean isUnsureClick = false;


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        RInject.getInstance().inject(this);

        registerBean = RegisterBean.getInstance();
        mLayoutInflater = LayoutInflater.from(mContext);

        mustacheRole = SelectorManager.getInstance().getRole();
        roleDataList = mustacheRole.getCacheDataList();
        index4unsure = mustacheRole.findKey4Unsure();

        mTagAdapter = new TagAdapter<Map.Entry<String, String>>(roleDataList) {
            @Override
            public View getView(FlowLayout parent, int position, Map.Entry<String, String> entry) {
                TextView tv = (TextView) mLayoutInflater.inflate(itemFlowLayout, flRole, false);
                tv.setText(entry.getValue());
                return tv;
            }

            @Override
            public void onSelected(int position, View view) {
                // Set on every selection tap, so it describes only the most recent tap.
                isUnsureClick = (position == index4unsure);
            }
        };
        flRole.setAdapter(mTagAdapter);
        flRole.setOnSelectListener(new CustomSelectListener(mustacheRole));
    }

    @Override
    public boolean canContinue() {
        if (registerBean.getRole() <= 0) {
            displayPrompt(ViewUtils.getString(R.string.tips_param_request, R.string.label_role));
            return false;
        }
        return true;
    }

    class CustomSelectListener implements TagFlowLayout.OnSelectListener {
        private SelectorBase mSelector;

        public CustomSelectListener(SelectorBase selector) {
            mSelector = selector;
        }

        @Override
        public void onSelected(Set<Integer> selectPosSet) {
            tvPrompt.setVisibility(View.INVISIBLE);
            // "unsure" excludes every other role
            if (selectPosSet.contains(index4unsure)) {
                if (isUnsureClick) {
                    selectedRole.clear();
                    selectedRole.add(index4unsure);
                    mTagAdapter.setSelectedList(selectedRole);
                } else {
                    selectedRole.clear();
                    // This changes the set passed in by the layout before it is copied.
                    selectPosSet.remove(index4unsure);
                    selectedRole.addAll(selectPosSet);

                    mTagAdapter.setSelectedList(selectedRole);
                }
            } else {
                // Without unsure the set is taken as it is, so the adapter needs no update.
                selectedRole.clear();
                selectedRole.addAll(selectPosSet);
            }

            //计算值
            int value = 0;
            // Keys of the kept positions are summed, so an empty selection gives 0, which
            // canContinue rejects.
            for (Integer pos : selectedRole) {
                value += Integer.parseInt(roleDataList.get(pos).getKey());
            }
            //添加值到registerBean中去
            if (mSelector instanceof SelectorManager.MustacheRole) {
                registerBean.setRole(value);
            }
        }
    }

    @Override
    public void displayPrompt(String errorMsg) {
        tvPrompt.setVisibility(View.VISIBLE);
        // The prompt is hidden again by the next selection in CustomSelectListener.
        tvPrompt.setText(errorMsg);
    }
}
