/*
 * Shows a fixed row of five stars whose lit state comes only from selected. onBindViewHolder
 * lights every position up to selected. A tap in the holder stores the tapped position, rebinds
 * all rows and then tells the listener. While selected is -1, no star is lit.
 */
package com.ixrovio.library.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrovio.library.R;
import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.RecycleBaseViewHolder;

/**
 * Five stars in a row. A tap on star p lights stars 0..p and reports p.
 */
public class RateUsStarAdapter extends RecyclerView.Adapter<RateUsStarAdapter.StarViewHolder> {

    private static final int STAR_COUNT = 5;

    @BindRes
    private int itemRateUsStar;

    private LayoutInflater mLayoutInflater;
    private OnItemClickListener mListener;
    /**
     * -1 while no star is picked.
     */
    private int selected = -1;

    public RateUsStarAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        // Fills itemRateUsStar, the layout that onCreateViewHolder inflates, so it must run before
        // any holder is created.
        RInject.getInstance().inject(this);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public StarViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(itemRateUsStar, parent, false);
        return new StarViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StarViewHolder holder, int position) {
        // A tap on position 2 sets selected to 2, so positions 0, 1 and 2 get the lit icon and
        // positions 3 and 4 the normal one.
        holder.ivStar.setImageResource(position <= selected ? R.drawable.ic_star_activity : R.drawable.ic_star_normal);
    }

    @Override
    public int getItemCount() {
        return STAR_COUNT;
    }

    class StarViewHolder extends RecycleBaseViewHolder {
        @BindView
        private ImageView ivStar;

        public StarViewHolder(View view) {
            super(view);
        }

        @OnClick(ids = "ivStar")
        public void onClick(View view) {
            // Taps that ViewUtils.isFastClick flags are dropped before selected changes.
            if (ViewUtils.isFastClick()) {
                return;
            }
            int position = getAdapterPosition();
            // A holder with no adapter position, for example one being laid out or removed, must
            // not change selected.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }

            selected = position;
            // All five rows are rebound because lowering the rating must also turn off the stars
            // after the new one.
            notifyDataSetChanged();
            if (mListener != null) {
                mListener.onItemClick(position);
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
