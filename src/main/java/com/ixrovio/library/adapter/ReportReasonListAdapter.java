/*
 * Lists the cached report reasons, each with a radio icon. Rows are bound from reasonList. A row
 * tap stores its position in selected and rebinds every row so only that row shows the checked
 * icon. It then passes the entry's key and label to the listener.
 */
package com.ixrovio.library.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrovio.library.R;
import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.selector.manager.SelectorManager;
import com.ixrovio.library.widget.RecycleBaseViewHolder;

import java.util.List;
import java.util.Map;

/**
 * The report reasons (key -> label) as a single-choice list. A tap checks that row and reports
 * its key and label.
 */
public class ReportReasonListAdapter extends RecyclerView.Adapter<ReportReasonListAdapter.ReasonViewHolder> {

    @BindRes
    private int itemReportReason;

    private LayoutInflater mLayoutInflater;
    private List<Map.Entry<String, String>> reasonList;
    private OnReasonPickedListener mListener;
    /**
     * -1 while no reason is picked.
     */
    private int selected = -1;

    public ReportReasonListAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        // The list reference is taken from SelectorManager's report reason cache once, here; the
        // adapter never fetches it again.
        reasonList = SelectorManager.getInstance().getReportReason().getCacheDataList();
        // Fills itemReportReason, which onCreateViewHolder inflates.
        RInject.getInstance().inject(this);
    }

    public void setListener(OnReasonPickedListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public ReasonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(itemReportReason, parent, false);
        return new ReasonViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ReasonViewHolder holder, int position) {
        holder.tvReason.setText(reasonList.get(position).getValue());
        // Only the row equal to selected is checked, so at most one row is; while selected is -1,
        // none is.
        holder.ivCheck.setImageResource(position == selected ? R.drawable.ic_radiobutton_checked : R.drawable.ic_radiobutton_normal);
    }

    @Override
    public int getItemCount() {
        // A null cache list shows no rows instead of failing.
        return reasonList == null ? 0 : reasonList.size();
    }

    class ReasonViewHolder extends RecycleBaseViewHolder {
        @BindView
        private TextView tvReason;
        @BindView
        private ImageView ivCheck;

        public ReasonViewHolder(View view) {
            super(view);
        }

        /**
         * The tap is taken on the view with id lnlReason in the row layout.
         */
        @OnClick(ids = "lnlReason")
        public void onClick(View view) {
            int position = getAdapterPosition();
            // Skips taps on a holder that has no adapter position, so reasonList.get never
            // receives -1.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }

            selected = position;
            // Rebinding all rows clears the check from the row picked before.
            notifyDataSetChanged();
            if (mListener != null) {
                Map.Entry<String, String> reason = reasonList.get(position);
                // With three reasons, a tap on row 1 sets selected to 1, checks only row 1 and
                // reports entry 1's key and label. Tapping the same row again reports the same
                // pair again.
                mListener.onReasonPicked(reason.getKey(), reason.getValue());
            }
        }
    }

    public interface OnReasonPickedListener {
        void onReasonPicked(String key, String value);
    }
}
