/*
 * Stand-in for the WheelView library (com.wx.wheelview), which no package registry serves here.
 * Written for this project from its callers: only what they use.
 */
package com.wx.wheelview.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the wheel's items and gives the text shown for each one (its toString()).
 */
public class ArrayWheelAdapter<T> {
    private List<T> mList = new ArrayList<>();

    /**
     * The context is not needed: the wheel draws the texts itself.
     */
    public ArrayWheelAdapter(Context context) {
    }

    public void setData(List<T> list) {
        mList = list == null ? new ArrayList<T>() : list;
    }

    public int getCount() {
        return mList.size();
    }

    public T getItem(int position) {
        return mList.get(position);
    }

    public String getItemText(int position) {
        return String.valueOf(mList.get(position));
    }
}
