/*
 * Backs a grid of gender options taken from the selector manager's cached key/label list, and
 * draws each option as selected or normal according to a shared set of keys. Tapping an option
 * toggles its key in that set, or replaces the set's contents in single-select mode, then redraws
 * the list. It then sums the numeric keys still in the set and passes the total as a string to the
 * registered listener. The set is held by reference, so the caller and the adapter share one
 * object until setSelectedSet swaps it.
 */
package com.ixrovio.dating.basic.sign.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrovio.dating.basic.R;
import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.selector.manager.SelectorManager;
import com.ixrovio.library.utils.ViewUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class GenderListAdapter extends BaseAdapter {

    /**
     * Obtained once per adapter from the singleton; it supplies both the option list and the
     * male/female tests used to pick icons.
     */
    protected SelectorManager.MustacheGender gender = SelectorManager.getInstance().getGender();

    protected List<Map.Entry<String, String>> mGenderList;

    protected LayoutInflater mLayoutInflater;

    /**
     * Layout resource id, set by the RInject call at the end of the constructor; getView inflates
     * it for each new row.
     */
    @BindRes
    protected int itemGender;

    private Context mContext;

    protected OnItemClickListener mListener;

    /**
     * Keys currently selected, changed in place by clicks. An empty string may be present and is
     * skipped when the keys are summed.
     */
    protected Set<String> selectedSet;

    private boolean isMultiple;

    public void setSelectedSet(Set<String> selectedSet) {
        this.selectedSet = selectedSet;
    }

    public GenderListAdapter(Context context, Set<String> set, boolean isMultiple) {
        this.mContext = context;
        this.selectedSet = set;
        this.isMultiple = isMultiple;
        this.mGenderList = this.gender.getCacheDataList();
        this.mLayoutInflater = LayoutInflater.from(this.mContext);
        // Injection runs last, after the inflater exists; itemGender stays zero until it
        // completes.
        RInject.getInstance().inject(this);
    }

    public void setListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public int getCount() {
        return mGenderList.size();
    }

    public Map.Entry<String, String> getItem(int position) {
        return mGenderList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        GenderHolder holder;

        // Rows are recycled: a new view gets a holder stored as its tag, and a reused view returns
        // that holder, so the holder's fields must be reset on every call.
        if (null == convertView) {
            convertView = mLayoutInflater.inflate(itemGender, null);
            holder = new GenderHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GenderHolder) convertView.getTag();
        }

        // The click handler reads this position, so it must match the row that the recycled view
        // now shows.
        holder.position = position;
        Map.Entry<String, String> entry = mGenderList.get(position);
        setChecked(holder.ivOption, holder.tvOption, entry.getKey());
        holder.tvOption.setText(entry.getValue());
        return convertView;
    }

    /**
     * Selection sets both the icon and the text color. Keys that are neither male nor female get
     * the couple icon in either state.
     */
    protected void setChecked(ImageView ivOption, TextView tvOption, String key) {
        if (selectedSet.contains(key)) {
            ivOption.setImageResource(gender.isMale(key) ? R.drawable.ic_man_selected : gender.isFemale(key) ? R.drawable.ic_woman_selected : R.drawable.ic_couple_selected);
            tvOption.setTextColor(ViewUtils.getColor(R.color.color_gender_text_selected));
        } else {
            ivOption.setImageResource(gender.isMale(key) ? R.drawable.ic_man_normal : gender.isFemale(key) ? R.drawable.ic_woman_normal : R.drawable.ic_couple_normal);
            tvOption.setTextColor(ViewUtils.getColor(R.color.color_gender_text_normal));
        }
    }

    class GenderHolder {

        @BindView
        public ImageView ivOption;

        @BindView
        public TextView tvOption;

        public int position;

        GenderHolder(View convertView) {
            XInject.getInstance().inject(this, convertView);
        }

        @OnClick(ids = {"flGender"})
        public void onClickEvent(View view) {
            // Clicks that come too fast, or that arrive with no listener set, are dropped and
            // leave the set unchanged.
            if (ViewUtils.isFastClick() || null == mListener) {
                return;
            }

            String key = mGenderList.get(position).getKey();

            // Tapping a selected key removes it and may leave the set empty. In single-select
            // mode, tapping a new key clears the others first.
            if (selectedSet.contains(key)) {
                selectedSet.remove(key);
            } else {
                if (isMultiple) {
                    selectedSet.add(key);
                } else {
                    selectedSet.clear();
                    selectedSet.add(key);
                }
            }


            notifyDataSetChanged();
            // Keys are summed as integers: with "1" and "2" both selected the listener gets "3",
            // and an empty set yields "0". A non-empty, non-numeric key makes parseInt throw.
            int orientation = 0;
            for (String s : selectedSet) {

                if (TextUtils.isEmpty(s)) {
                    continue;
                }

                orientation += Integer.parseInt(s);
            }

            mListener.onItemClick(orientation + "");
        }
    }

    public interface OnItemClickListener {
        void onItemClick(String orientation);
    }


}
