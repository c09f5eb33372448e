/*
 * Lists visitors through VisitorsAdapterApp, sends the refresh click to the profile-editing route
 * and forwards upgrade events on the main thread. The adapter reports the list size after each
 * item operation, and the fragment switches to its empty state when that size reaches zero.
 */
package third.threesome.dating.contacts.fragment;

import android.view.View;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.ixrovio.dating.contacts.fragment.ViewedMeFragment;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.rxbus.event.UserUpgradeEvent;

import third.threesome.dating.contacts.adapter.VisitorsAdapterApp;

@Layout(layout = "fragment_viewed_me")
public class ViewedMeFragmentApp extends ViewedMeFragment {

    @Override
    protected void onRefreshClick() {
        // The refresh action opens the route named EditProfilesActivity instead of reloading the
        // list.
        RouteX.getInstance().make(mContext).build("EditProfilesActivity").navigation();
    }

    @Override
    protected void makeAdapter() {
        // The concrete type is kept in a local variable because the operate listener is set on
        // VisitorsAdapterApp before the adapter is stored in the field.
        VisitorsAdapterApp visitorsAdapter = new VisitorsAdapterApp(mContext, profilesList);
        // After the last visitor is deleted the list shows its empty state, without the banner.
        visitorsAdapter.setOperateListener(new VisitorsAdapterApp.OnItemOperateListener() {
            @Override
            public void onItemOperate(int listSize) {
                // Any size above zero leaves both the list layout and the upgrade banner as they
                // are.
                if (listSize == 0) {
                    mDataLoadLayout.showCustom();
                    mUpgradeLayout.setVisibility(View.GONE);
                }
            }
        });
        adapter = visitorsAdapter;
    }

    @Override
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onUpgrade(UserUpgradeEvent upgradeEvent) {
        super.onUpgrade(upgradeEvent);
    }
}
