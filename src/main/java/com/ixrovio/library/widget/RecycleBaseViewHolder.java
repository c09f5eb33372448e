package com.ixrovio.library.widget;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrovio.library.inject.XInject;

/**
 * Base holder of the project's lists: binds the subclass's @BindView fields and @OnClick methods
 * against the item view, so they can be used right after super(itemView).
 */
public class RecycleBaseViewHolder extends RecyclerView.ViewHolder {

    public RecycleBaseViewHolder(View itemView) {
        super(itemView);
        XInject.getInstance().inject(this, itemView);
    }
}
