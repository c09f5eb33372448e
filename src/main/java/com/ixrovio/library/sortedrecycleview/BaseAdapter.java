package com.ixrovio.library.sortedrecycleview;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Adapter over a list sorted into letter sections. It reads the list it was given, so changes
 * to that list are seen after a notify.
 */
public abstract class BaseAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected List<ItemEntity<T>> mData;

    public BaseAdapter(List<ItemEntity<T>> data) {
        mData = data;
    }

    /**
     * @return the section letter of the row, or null
     */
    public String getSortLetters(int position) {
        if (mData == null || position < 0 || position >= mData.size()) return null;
        return mData.get(position).getSortLetters();
    }

    /**
     * @return the first row of the letter's section, or -1 when there is none
     */
    public int getSortLettersFirstPosition(String letter) {
        if (mData == null || letter == null) return -1;
        for (int i = 0; i < mData.size(); i++) {
            if (letter.equals(mData.get(i).getSortLetters())) return i;
        }
        return -1;
    }
}
