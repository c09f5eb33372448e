/*
 * Abstract Fragment base that inflates a layout chosen by the subclass and runs XInject on itself.
 * Subclasses call setContentLayout before the view is created; onCreateView injects the fragment,
 * inflates the layout, then injects again with the new view. Visibility changes from both
 * setUserVisibleHint and onHiddenChanged(boolean) update isVisible and then call the no-argument
 * onHiddenChanged hook. Back presses are handed to BackPressedUtil.
 */
package com.ixrovio.library.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.listener.OnBackPressedListener;
import com.ixrovio.library.utils.BackPressedUtil;

public abstract class BaseFragment extends Fragment implements View.OnClickListener,
        OnBackPressedListener {

    public Activity mActivity;
    protected Context mContext;
    protected View contentView;
    /**
     * -1 makes onCreateView fall back to the Fragment superclass view instead of inflating a
     * resource.
     */
    private int layoutId;
    protected boolean isVisible;
    protected boolean hasToolBar = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mActivity = getActivity();
    }

    public void setHasToolBar(boolean hasToolBar) {
        this.hasToolBar = hasToolBar;
    }

    public void setContentLayout(int layoutId) {
        this.layoutId = layoutId;
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // The first inject takes only the fragment; the second receives contentView so view-bound
        // members can be resolved.
        XInject.getInstance().inject(this);

        if (-1 != layoutId) {
            contentView = inflater.inflate(layoutId, container, false);
        } else {
            contentView = super.onCreateView(inflater, container, savedInstanceState);
        }
        XInject.getInstance().inject(this, contentView);
        return contentView;
    }

    /**
     * Empty hook that subclasses may override to refresh themselves from a Bundle.
     */
    public void invalidate(final Bundle bundle) {

    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isVisible is read back from getUserVisibleHint after the superclass has stored the new
        // value.
        isVisible = getUserVisibleHint();
        onHiddenChanged();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // A hidden fragment counts as not visible, so hidden is inverted.
        isVisible = !hidden;
        onHiddenChanged();
    }

    @Override
    public boolean onBackPressed() {
        // The result from BackPressedUtil tells the caller whether this fragment handled the back
        // press.
        return BackPressedUtil.handleBackPress(this);
    }

    /**
     * Subclass hook run after isVisible is updated from either visibility path.
     */
    protected void onHiddenChanged() {

    }

    @Override
    public void onClick(View v) {

    }
}
