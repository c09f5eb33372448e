package com.ixrovio.dating.basic.main.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrovio.dating.basic.R;
import com.ixrovio.library.constant.TabMenuItem;

/**
 * Bottom tab bar of the main screen: one item (icon, label, count badge) per tab, in the order of
 * TABS. A tap selects the item and tells the listener which TabMenuItem tab it is.
 */
public class TabMenuLayout extends LinearLayout implements View.OnClickListener {

    public interface OnTabItemClickListener {
        void onTabItemClick(int tab);
    }

    private static final int[] TABS = {TabMenuItem.TAB_MENU_BROWSE, TabMenuItem.TAB_MENU_SWIPE,
            TabMenuItem.TAB_MENU_MOMENTS, TabMenuItem.TAB_MENU_MESSAGE, TabMenuItem.TAB_MENU_PROFILE};
    private static final int[] ICONS = {R.drawable.tab_browse_selector, R.drawable.tab_swipe_selector,
            R.drawable.tab_moments_selector, R.drawable.tab_message_selector, R.drawable.tab_profiles_selector};
    private static final int[] LABELS = {R.string.label_browse, R.string.label_swipe,
            R.string.label_moments, R.string.label_message, R.string.label_profiles};

    private final SparseArray<View> mItems = new SparseArray<>();
    private final SparseArray<TextView> mBadges = new SparseArray<>();
    private int mSelectedTab = -1;
    private OnTabItemClickListener mListener;

    public TabMenuLayout(Context context) {
        this(context, null);
    }

    public TabMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);

        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < TABS.length; i++) {
            View item = inflater.inflate(R.layout.item_tab_menu, this, false);
            ((ImageView) item.findViewById(R.id.ivTabIcon)).setImageResource(ICONS[i]);
            ((TextView) item.findViewById(R.id.tvTabLabel)).setText(LABELS[i]);
            item.setTag(TABS[i]);
            item.setOnClickListener(this);
            addView(item);
            mItems.put(TABS[i], item);
            mBadges.put(TABS[i], (TextView) item.findViewById(R.id.tvTabBadge));
        }
    }

    public void setOnTabItemClickListener(OnTabItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        int tab = (Integer) v.getTag();
        // A tap on the tab already shown changes nothing.
        if (tab == mSelectedTab) {
            return;
        }
        setSelectedTab(tab);
        if (mListener != null) {
            mListener.onTabItemClick(tab);
        }
    }

    public void setSelectedTab(int tab) {
        mSelectedTab = tab;
        for (int i = 0; i < mItems.size(); i++) {
            mItems.valueAt(i).setSelected(mItems.keyAt(i) == tab);
        }
    }

    /**
     * Count badge of the Me tab; 0 hides it.
     */
    public void showMeRed(int count) {
        showBadge(TabMenuItem.TAB_MENU_PROFILE, count);
    }

    /**
     * Unread messages badge of the Messages tab; 0 hides it.
     */
    public void showMessageRed(int count) {
        showBadge(TabMenuItem.TAB_MENU_MESSAGE, count);
    }

    private void showBadge(int tab, int count) {
        TextView badge = mBadges.get(tab);
        if (count > 0) {
            badge.setText(String.valueOf(count));
            badge.setVisibility(VISIBLE);
        } else {
            badge.setVisibility(GONE);
        }
    }
}
