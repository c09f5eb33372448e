/*
 * Feeds a looping ViewPager of privilege pages: getCount reports Integer.MAX_VALUE, and the
 * position modulo the array length picks the bean. The page views come from the
 * OnViewChangeListener passed in. With exactly three beans, a new view is built on every
 * instantiateItem; with any other count, views are cached in pagesArray and reused.
 */
package com.ixrovio.dating.basic.profiles.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.ixrovio.dating.basic.profiles.model.PrivilegeBean;

public class PrivilegePageAdapter extends PagerAdapter {

    private PrivilegeBean[] privilegeBeans;
    private int pageSize;
    /**
     * Indexed by bean index; a slot is filled at its first position below the array length and
     * rebuilt at the position equal to the length.
     */
    private View[] pagesArray;
    private OnViewChangeListener mListener;

    public PrivilegePageAdapter(PrivilegeBean[] privilegeBeans, OnViewChangeListener listener) {
        this.privilegeBeans = privilegeBeans;
        this.mListener = listener;

        pageSize = privilegeBeans.length;
        pagesArray = new View[pageSize];
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        if (pageSize == 3) {
            // e.g. position 7 with 3 beans uses bean 1.
            View _view = mListener.onViewChanged(container, privilegeBeans[position % pageSize], position);
            container.addView(_view);
            return _view;
        } else {
            if (position < pageSize) {
                if (pagesArray[position] == null) {
                    pagesArray[position] = mListener.onViewChanged(container, privilegeBeans[position], position);
                }
            } else {
                // At the position equal to the length, slot 0 is rebuilt instead of reused, and so
                // is slot length-3 when there are more than three beans.
                if (position == pageSize) {
                    pagesArray[0] = mListener.onViewChanged(container, privilegeBeans[0], 0);
                    if (pageSize > 3) pagesArray[pageSize - 3] = mListener.onViewChanged(container, privilegeBeans[pageSize - 3], 0);
                    container.addView(pagesArray[0]);
                    return pagesArray[0];
                }
            }

            // Past the length, the cached view for the position modulo the length is reused; if
            // that slot was never built, nothing is added and null is returned.
            View view = pagesArray[position % pageSize];
            if (view != null) {
                container.addView(pagesArray[position % pageSize]);
            }

            return view;
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view.equals(object);
    }

    @Override
    public int getCount() {
        // A very large count lets the pager scroll on without reaching an end.
        return Integer.MAX_VALUE;
    }

    public interface OnViewChangeListener {

        View onViewChanged(ViewGroup parent, PrivilegeBean privilegeBean, int position);
    }
}
