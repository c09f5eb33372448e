/*
 * Displays region entries in a RecyclerView and lets the user pick one. The row layout id is
 * injected into itemRegion when the adapter is constructed. Each bound row shows the region name
 * with line breaks and tabs removed, in the accent color when the bean's selection matches the
 * current selection string. A tap stores the tapped selection, redraws all rows so the highlight
 * moves, and then passes the bean to the listener.
 */
package com.ixrovio.library.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ixrovio.library.R;
import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.model.BaseRegionBean;
import com.ixrovio.library.sortedrecycleview.BaseAdapter;
import com.ixrovio.library.sortedrecycleview.ItemEntity;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.RecycleBaseViewHolder;

import java.util.List;

public class RegionDataListAdapter extends BaseAdapter<BaseRegionBean, RegionDataListAdapter.ItemViewHolder> {
    /**
     * Filled with a layout resource by RInject in the constructor; onCreateViewHolder depends on
     * that having happened.
     */
    @BindRes
    private int itemRegion;

    private LayoutInflater mLayoutInflater;
    private List<ItemEntity<BaseRegionBean>> regionDataList;
    private OnRegionPickedListener mListener;
    /**
     * Current selection key; setSelection or a row tap replaces it, and rows whose bean selection
     * equals it are highlighted.
     */
    private String selection="";


    public void setSelection(String selection) {
        this.selection = selection;
    }

    public void setListener(OnRegionPickedListener mListener) {
        this.mListener = mListener;
    }

    public RegionDataListAdapter(Context context, List<ItemEntity<BaseRegionBean>> regionDataList) {
        super(regionDataList);
        this.regionDataList = regionDataList;
        mLayoutInflater = LayoutInflater.from(context);

        RInject.getInstance().inject(this);
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(itemRegion, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        BaseRegionBean regionBean = regionDataList.get(position).getValue();
        // An entry without a value shows an empty row and clears the holder's regionBean so
        // taps on it are ignored.
        if (regionBean == null) {
            holder.regionBean = null;
            holder.tvOption.setText("");
            return;
        }

        holder.regionBean = regionBean;
        // Tabs, newlines and carriage returns are stripped so a name like "North\nCoast" shows as
        // "NorthCoast" on one line.
        holder.tvOption.setText(regionBean.getName().replaceAll("[\\t\\n\\r]",""));
        if (selection.equals(regionBean.getSelection())) {
            holder.tvOption.setTextColor(ViewUtils.getColor(R.color.colorAccent));
        } else {
            holder.tvOption.setTextColor(ViewUtils.getColor(R.color.dialog_text_primary));
        }
    }

    @Override
    public int getItemCount() {
        return regionDataList == null ? 0 : regionDataList.size();
    }

    class ItemViewHolder extends RecycleBaseViewHolder {
        public BaseRegionBean regionBean;

        @BindView
        private TextView tvOption;

        public ItemViewHolder(View view) {
            super(view);
        }

        @OnClick(ids = "tvOption")
        public void onClick(View view) {
            // Fast repeat taps, empty rows and taps with no listener set are ignored, and in those
            // cases the selection also stays unchanged.
            if (ViewUtils.isFastClick() || regionBean == null || mListener == null) {
                return;
            }

            selection = regionBean.getSelection();
            // The whole list is redrawn because the previously highlighted row must return to the
            // normal color as well.
            notifyDataSetChanged();

            mListener.onRegionPicked(regionBean);
        }
    }

    /**
     * Callback for the bean the user tapped, invoked after the selection has been updated.
     */
    public interface OnRegionPickedListener {
        void onRegionPicked(BaseRegionBean regionBean);
    }
}
