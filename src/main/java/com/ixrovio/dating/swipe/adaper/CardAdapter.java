/*
 * Holds the swipe deck in a list and feeds it to StackCardsView: appendItems adds cards at the end
 * with a full refresh, and remove takes one card out and reports only that position. The swipe
 * settings for each position are read from the card there. When the position is out of range they
 * fall back to the StackCardsView.Adapter defaults, so the stack can ask about any index.
 */
package com.ixrovio.dating.swipe.adaper;

import android.view.View;
import android.view.ViewGroup;

import com.ixrovio.library.stackcards.StackCardsView;
import com.ixrovio.library.stackcards.model.BaseCardItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Cards of the swipe deck; position 0 is the top card. Each card's own view and swipe settings
 * come from its BaseCardItem, and a tap on a card goes to the OnItemClickListener.
 */
public class CardAdapter extends StackCardsView.Adapter {

    /**
     * Since index 0 is the top card, appended cards join the bottom of the deck.
     */
    private final List<BaseCardItem> mItems = new ArrayList<>();
    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public void appendItems(List<BaseCardItem> items) {
        // Null or empty input returns before notifyDataSetChanged, so the stack is not refreshed
        // for nothing.
        if (items == null || items.isEmpty()) return;
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Removes the card at the position and tells the stack; null when there is none.
     */
    public BaseCardItem remove(int position) {
        if (position < 0 || position >= mItems.size()) return null;
        BaseCardItem item = mItems.remove(position);
        notifyItemRemoved(position);
        return item;
    }

    public BaseCardItem get(int position) {
        if (position < 0 || position >= mItems.size()) return null;
        return mItems.get(position);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final BaseCardItem item = mItems.get(position);
        View view = item.getView(convertView, parent);
        // A new listener is set on every call, so a recycled convertView reports the card now at
        // this position rather than the one it showed before. mListener is read at click time, so
        // a listener set later still applies.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(item, v);
                }
            }
        });
        return view;
    }

    @Override
    public int getSwipeDirection(int position) {
        // Goes through get rather than mItems.get so an index past the end gets the default
        // instead of throwing; the three methods below do the same.
        BaseCardItem item = get(position);
        return item == null ? super.getSwipeDirection(position) : item.swipeDir;
    }

    @Override
    public int getDismissDirection(int position) {
        BaseCardItem item = get(position);
        return item == null ? super.getDismissDirection(position) : item.dismissDir;
    }

    @Override
    public boolean isFastDismissAllowed(int position) {
        BaseCardItem item = get(position);
        return item == null ? super.isFastDismissAllowed(position) : item.fastDismissAllowed;
    }

    @Override
    public int getMaxRotation(int position) {
        BaseCardItem item = get(position);
        return item == null ? super.getMaxRotation(position) : item.maxRotation;
    }

    public interface OnItemClickListener {
        void onItemClick(BaseCardItem item, View view);
    }
}
