/*
 * Customizes the app's main tabbed screen on top of MainActivity. It picks the status bar color
 * and chooses the starting menu item from the launch intent or a resource default. It opens the
 * visitors and likes pages through RouteX by name, and a push bundle in the launch intent may open
 * a chat straight away. Tab clicks and onResume both recolor the status bar: tab clicks go by tab
 * number, and onResume goes by currentPageStr, the name of the fragment last routed in. Each
 * @Subscribe override only forwards its event to MainActivity's handler, with delivery on the main
 * thread.
 */
package third.threesome.dating.basic.main;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.ixrovio.dating.basic.main.MainActivity;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.manager.IMessageManager;
import com.ixrovio.library.model.NoticeBean;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.route.RouteM;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.rxbus.event.MsgUpdateEvent;
import com.ixrovio.library.rxbus.event.NetworkChangeEvent;
import com.ixrovio.library.rxbus.event.NoticeUpdateEvent;
import com.ixrovio.library.rxbus.event.TabSwitchEvent;
import com.ixrovio.library.third.statusbar.StatusBarCompat;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.ViewUtils;

import third.threesome.dating.R;

@Layout(hasToolBar = false, layout = "activity_main")
public class MainActivityApp extends MainActivity {
    @Override
    protected void setStatusBarColor () {
        // Android M (API 23) and above use the toolbar theme color, and older devices use black.
        StatusBarCompat.setStatusBarColor(this, ViewUtils.getColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                R.color.theme_tool_bar_bg : R.color.color_black), true);
    }

    @Override
    protected void getExtraData () {
        Intent intent = getIntent();
        if (intent != null) {
            // -1 means no target was requested, so the resource default at the end applies unless
            // the push branch below sets an item.
            currentMenuItem = intent.getIntExtra("extra_target_menu_item", -1);

            if (intent.getBundleExtra("push_notice_bundle_extra") != null) {
                Bundle bundle = intent.getBundleExtra("push_notice_bundle_extra");
                if (bundle != null) {
                    // A bundle without a type key reads as 1000 and takes the chat path. Any other
                    // type leaves the menu item as read above.
                    int type = bundle.getInt("type", 1000);

                    if (type == 1000) {
                        // The manager is looked up by name and may be null, in which case only the
                        // server connection is skipped.
                        IMessageManager msgManager = (IMessageManager)RouteM.get("MessageManagerImp");
                        if(msgManager != null) {
                            msgManager.connectServer();
                        }
                        // Replaces any extra_target_menu_item value read above.
                        currentMenuItem = 4;

                        // Chat opens only while the activity is not finishing. The profile carries
                        // just the sender id, and a missing senderID reads as 0.
                        if (!isFinished()) {
                            //let it go 2 the chat page
                            ProfileBean bean = new ProfileBean();
                            bean.setId(bundle.getLong("senderID"));
                            AppUtils.toChat(mContext, bean);
                        }
                    }
                }
            }
        }

        // Runs whether or not an intent was present, so any path that left -1 gets the
        // app_default_menu_item resource.
        if (-1 == currentMenuItem) {
            currentMenuItem = ViewUtils.getInteger(R.integer.app_default_menu_item);
        }
    }

    @Override
    protected void openVisitors() {
        RouteX.getInstance().make(mContext)
                .build("ViewedMeActivity")
                .navigation();
    }
    
    @Override
    protected void openLikes(boolean flag) {
        Bundle bundle = new Bundle();
        // true opens tab 0 of ContactsLikesActivity, and false opens tab 4.
        bundle.putInt("extra_target_tab", flag ? 0 : 4);

        RouteX.getInstance().make(mContext)
                .build("ContactsLikesActivity")
                .with(bundle)
                .navigation();
    }

    @Override
    public void onTabItemClick (int tab) {
        // Tab 3 gets colorPrimary, and every other tab gets the default from setStatusBarColor.
        if (tab == 3) {
            StatusBarCompat.setStatusBarColor(this, ViewUtils.getColor(R.color.colorPrimary), false);
        } else {
            setStatusBarColor();
        }

        // Tab 5 routes SwipeFragment into flContentFrame, passing the current page name along,
        // then records the new name for onResume. All other tabs go to the superclass.
        if (tab == 5) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            if (tab == 5) {
                RouteX.getInstance().make(fm)
                        .build("SwipeFragment", currentPageStr)
                        .navigation(R.id.flContentFrame, ft, true);
                currentPageStr = "SwipeFragment";
            }  
        } else {
            super.onTabItemClick(tab);
        }
    }

    @Override
    protected void onResume () {
        super.onResume();
        //Status bar color depends on whether the profiles page is shown
        if (currentPageStr.equals("ProfilesFragment")) {
            StatusBarCompat.setStatusBarColor(this, ViewUtils.getColor(R.color.colorPrimary), false);
        } else {
            setStatusBarColor();
        }
    }

    @Override
    protected void onNoticeGot (NoticeBean bean) {
        // Badge count is the sum of the three notice counters, for example 2 likes, 1 match and 0
        // visitors passes 3 to showMeRed.
        int value = bean.getNewLikes() + bean.getNewMatches() + bean.getNewVisitors();
        mTabMenuLayout.showMeRed(value);
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    @Override
    public void onTabSwitch (TabSwitchEvent event) {
        super.onTabSwitch(event);
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    @Override
    public void onNetworkChangeEvent (NetworkChangeEvent event) {
        super.onNetworkChangeEvent(event);
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    @Override
    public void onNoticeUpdateEvent (NoticeUpdateEvent event) {
        super.onNoticeUpdateEvent(event);
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    @Override
    public void onMsgUpdateEvent(MsgUpdateEvent event) {
        super.onMsgUpdateEvent(event);
    }
}
