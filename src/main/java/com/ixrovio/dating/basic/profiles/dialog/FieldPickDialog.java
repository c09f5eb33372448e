/*
 * Shows a bottom dialog that lists the options of one profile field as selectable tags, in single
 * or multiple choice, and returns the choice as an integer code. The selector argument is a simple
 * class name from SelectorManager, and onViewCreated maps it to that field's cached SelectorBase.
 * initFlowLayout builds a TagAdapter over the cached key/value entries and preselects the tags
 * whose keys isContains finds in the incoming code. CustomSelectListener sets selected to the sum
 * of the chosen tags' keys after every selection change. onSaveClick accepts only a positive code
 * and otherwise shows a prompt and keeps the dialog open.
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
import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.selector.SelectorBase;
import com.ixrovio.library.selector.manager.SelectorManager;
import com.ixrovio.library.third.flowlayout.FlowLayout;
import com.ixrovio.library.third.flowlayout.TagAdapter;
import com.ixrovio.library.third.flowlayout.TagFlowLayout;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.CSDialogToolbar;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FieldPickDialog extends DialogFragment implements CSDialogToolbar.OnButtonClick {

    public static final String TAG = "FieldPickDialog";

    public static final String ARG_TITLE = "arg_title";
    public static final String ARG_SELECTOR = "arg_selector";
    public static final String ARG_SELECTED = "arg_selected";
    public static final String ARG_IS_MULTI = "arg_is_multi";

    private String title;
    private String selector;
    /**
     * -1 means nothing is chosen. Otherwise it holds the code from the arguments, or the key sum
     * computed by CustomSelectListener.
     */
    private int selected = -1;
    private boolean isMulti = false;

    /**
     * Item layout id injected by RInject; each tag is inflated from it.
     */
    @BindRes
    private int itemPickerFlowLayout;

    @BindView
    private TextView tvPrompt;
    @BindView
    private CSDialogToolbar mDialogToolbar;
    @BindView
    private TagFlowLayout mFlowLayout;

    protected LayoutInflater mLayoutInflater;

    private OnFieldPickedListener mListener;

    /**
     * selected is an integer code as a string, or empty or null for none. selector must be one of
     * the SelectorManager simple class names checked in onViewCreated.
     */
    public static FieldPickDialog newInstance(String title, String selector, String selected, boolean isMulti) {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_SELECTOR, selector);
        args.putString(ARG_SELECTED, selected);
        args.putBoolean(ARG_IS_MULTI, isMulti);
        FieldPickDialog fragment = new FieldPickDialog();
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(OnFieldPickedListener listener) {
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
        // Lets the dialog's content lay out under the system bars, with stable insets.
        getDialog().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        RInject.getInstance().inject(this);
        View view = inflater.inflate(R.layout.dialog_field_picker, container);
        XInject.getInstance().inject(this, view);

        mDialogToolbar.setOnButtonClick(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            title = bundle.getString(ARG_TITLE);
            // A missing or empty value becomes -1; any other value has to parse as an int.
            selected = TextUtils.isEmpty(bundle.getString(ARG_SELECTED)) ? -1 : Integer.parseInt(bundle.getString(ARG_SELECTED));
            selector = bundle.getString(ARG_SELECTOR);
            isMulti = bundle.getBoolean(ARG_IS_MULTI);
        }

        // Without a selector, the dialog shows no title and no tags.
        if (TextUtils.isEmpty(selector)) {
            return;
        }

        mDialogToolbar.setTitle(title);
        // Each branch compares against a type's simple class name. A name that matches none leaves
        // this null, and initFlowLayout then returns without adding tags.
        SelectorBase selectorCaches = null;
        if (selector.equals(SelectorManager.MustacheSexuality.class.getSimpleName())) {
            selectorCaches = SelectorManager.getInstance().getSexuality();
        }

        else if (selector.equals(SelectorManager.MustacheRole.class.getSimpleName())) {
            selectorCaches = SelectorManager.getInstance().getRole();
        }

        else if (selector.equals(SelectorManager.MustacheBodyType.class.getSimpleName())) {
            selectorCaches = SelectorManager.getInstance().getBodyType();
        }

        else if (selector.equals(SelectorManager.MustacheEthnicity.class.getSimpleName())) {
            selectorCaches = SelectorManager.getInstance().getEthnicity();
        }

        else if (selector.equals(SelectorManager.MustacheReligion.class.getSimpleName())) {
            selectorCaches = SelectorManager.getInstance().getReligion();
        }

        else if (selector.equals(SelectorManager.MustacheRelationshipStatus.class.getSimpleName())) {
            selectorCaches = SelectorManager.getInstance().getRelationshipStatus();
        }

        else if (selector.equals(SelectorManager.MustacheDrinking.class.getSimpleName())) {
            selectorCaches = SelectorManager.getInstance().getDrinking();
        }

        else if (selector.equals(SelectorManager.MustacheSmoking.class.getSimpleName())) {
            selectorCaches = SelectorManager.getInstance().getSmoking();
        }

        else if (selector.equals(SelectorManager.MustacheOccupation.class.getSimpleName())) {
            selectorCaches = SelectorManager.getInstance().getOccupation();
        }

        else if (selector.equals(SelectorManager.MustacheEducation.class.getSimpleName())) {
            selectorCaches = SelectorManager.getInstance().getEducation();
        }

        else if (selector.equals(SelectorManager.MustacheMatchGender.class.getSimpleName())) {
            selectorCaches = SelectorManager.getInstance().getMatchGender();
        }

        else if (selector.equals(SelectorManager.MustacheCarBrands.class.getSimpleName())) {
            selectorCaches = SelectorManager.getInstance().getCarBrands();
        }

        // Single choice is capped at one tag; multi choice keeps the flow layout's own limit.
        if (!isMulti) {
            //单选
            mFlowLayout.setMaxSelectCount(1);
        }

        initFlowLayout(mFlowLayout, selectorCaches, selected);
    }

    private void initFlowLayout(TagFlowLayout flowLayout, SelectorBase selector, int selected) {
        if (selector == null) {
            return;
        }

        // Positions are added while getView builds each tag, and the same set object is then
        // handed to setSelectedList.
        final Set<Integer> selectedData = new HashSet<>();
        mLayoutInflater = LayoutInflater.from(getActivity());
        TagAdapter<Map.Entry<String, String>> mAdapter = new TagAdapter<Map.Entry<String, String>>(selector.getCacheDataList()) {
            @Override
            public View getView(FlowLayout parent, int position, Map.Entry<String, String> s) {
                // Keys are integer strings. A tag is preselected when isContains reports that its
                // key is part of the selected code; -1 skips the check.
                if (selected != -1 && selector.isContains(selected, Integer.parseInt(s.getKey()))) {
                    selectedData.add(position);
                }

                // Inflated without attaching, because the flow layout adds the returned view
                // itself.
                TextView item = (TextView) mLayoutInflater.inflate(itemPickerFlowLayout, flowLayout, false);
                item.setText(s.getValue());
                return item;
            }
        };

        flowLayout.setAdapter(mAdapter);
        mAdapter.setSelectedList(selectedData);
        // The listener reads the same cached list, so selected positions index the same entries
        // the adapter shows.
        flowLayout.setOnSelectListener(new CustomSelectListener(selector));
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            getDialog().getWindow().setGravity(Gravity.BOTTOM);
            // The window fills the full screen size, anchored at the bottom.
            getDialog().getWindow().setLayout(ViewUtils.getScreenWidth(), ViewUtils.getScreenHeight());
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
        // A code of 0 or -1 means no choice. The prompt names the field title and the dialog stays
        // open.
        if (selected <= 0) {
            displayPrompt(ViewUtils.getString(R.string.tips_param_request, title));
            return;
        }

        if (mListener != null) {
            // The listener receives the selector name as the key and the code as a decimal string.
            mListener.onFieldPicked(selector, selected + "");
        }

        dismiss();
    }

    public void displayPrompt(String content) {
        tvPrompt.setVisibility(View.VISIBLE);
        tvPrompt.setText(content);
    }

    public interface OnFieldPickedListener {
        void onFieldPicked(String key, String value);
    }

    /**
     * Keeps selected in step with the tags after every selection change.
     */
    class CustomSelectListener implements TagFlowLayout.OnSelectListener {

        private List<Map.Entry<String, String>> dataList;

        public CustomSelectListener(SelectorBase selector) {
            this.dataList = selector.getCacheDataList();
        }

        @Override
        public void onSelected(Set<Integer> selectPosSet) {
            // Any earlier prompt is cleared as soon as the selection changes.
            tvPrompt.setVisibility(View.GONE);
            // Keys "2" and "8" selected together give a code of 10. An empty set gives 0, which
            // onSaveClick rejects.
            int code = 0;
            for (Integer index : selectPosSet) {
                code += Integer.parseInt(dataList.get(index).getKey());
            }

            selected = code;
        }
    }
}
