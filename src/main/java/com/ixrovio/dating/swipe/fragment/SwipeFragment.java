/*
 * A fragment that switches among three panels: a scanning animation, a card stack and a terminated
 * panel. The state codes that CardLayout reports through OnStatusChangeListener drive the switch.
 * onViewCreated starts scanning and card loading and registers this fragment on the event bus. A
 * profile update event reloads the cards only while the cards are shown, and the start button
 * returns the fragment from the terminated panel to scanning. Both onDetach and onDestroy release
 * the card layout and unregister from the bus.
 */
package com.ixrovio.dating.swipe.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.ixrovio.dating.swipe.listener.OnStatusChangeListener;
import com.ixrovio.dating.swipe.widget.CardLayout;
import com.ixrovio.dating.swipe.widget.ScanningLayout;
import com.ixrovio.library.app.BaseFragment;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.route.Pages;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.ProfilesUpdateEvent;
import com.ixrovio.library.utils.ViewUtils;

@Layout(layout = "fragment_swipe")
public class SwipeFragment extends BaseFragment implements OnStatusChangeListener, Pages {

    @BindView
    private ScanningLayout mCardScanningLayout;

    @BindView
    protected CardLayout mCardLayout;

    @BindView
    private LinearLayout mTerminatedLayout;

    // 256: scanning, 257: cards shown, 258: terminated
    private int currentState = 256;

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        // Matches the initial state 256 held in currentState.
        mCardScanningLayout.setVisibility(View.VISIBLE);
        mCardScanningLayout.start();
        // The listener is set before loading starts, so any status change that the load reports
        // reaches onStatusChange.
        mCardLayout.setListener(this);

        mCardLayout.setFragmentManager(getFragmentManager());
        mCardLayout.startLoading();
        setCardDataListener();

        // The guard keeps a recreated view from registering the same instance twice.
        if (!BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().register(this);
        }
    }

    @Override
    public void onStatusChange(int previousState, int currentState) {
        // Stored first so that onProfilesUpdate sees the new state.
        this.currentState = currentState;

        if (currentState == 257) {
            mCardScanningLayout.stop();
            mCardScanningLayout.setVisibility(View.GONE);
            mCardLayout.setVisibility(View.VISIBLE);
        } else if (currentState == 258) {
            mCardScanningLayout.setVisibility(View.GONE);
            mCardLayout.setVisibility(View.GONE);
            mTerminatedLayout.setVisibility(View.VISIBLE);
        } else if (currentState == 256) {
            mTerminatedLayout.setVisibility(View.GONE);
            mCardLayout.setVisibility(View.GONE);
            mCardScanningLayout.setVisibility(View.VISIBLE);
            mCardScanningLayout.start();
            mCardLayout.startLoading();
        }
    }

    @OnClick(ids = { "btnStart" })
    @Override
    public void onClick(View v) {
        if (ViewUtils.isFastClick()) {
            return;
        }
        // Reuses the reset branch directly with 258 as the previous state; the card layout itself
        // is not notified of this change.
        onStatusChange(258, 256);
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onProfilesUpdate(ProfilesUpdateEvent event) {
        // Events that arrive while scanning or terminated are ignored.
        if (currentState == 257) {
            mCardLayout.startLoading();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mCardLayout != null) {
            mCardLayout.onDestroyView();
        }

        // Guarded because onDetach and onDestroy both run this teardown.
        if (BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().unregister(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCardLayout != null) {
            mCardLayout.onDestroyView();
        }

        if (BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().unregister(this);
        }
    }

    @Override
    public void onDataLoaded(String positivePhoto) {

    }

    /**
     * Called once from onViewCreated after loading has started; it is empty here and protected, so
     * subclasses can attach their own card data handling.
     */
    protected void setCardDataListener() {

    }

}
