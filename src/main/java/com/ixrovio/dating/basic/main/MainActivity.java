package com.ixrovio.dating.basic.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.ixrovio.dating.basic.R;
import com.ixrovio.dating.basic.main.widget.TabMenuLayout;
import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.constant.TabMenuItem;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.manager.IMessageManager;
import com.ixrovio.library.model.NoticeBean;
import com.ixrovio.library.response.NoticeResBean;
import com.ixrovio.library.response.UnreadMsgRes;
import com.ixrovio.library.route.RouteM;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.MsgUpdateEvent;
import com.ixrovio.library.rxbus.event.NetworkChangeEvent;
import com.ixrovio.library.rxbus.event.NoticeUpdateEvent;
import com.ixrovio.library.rxbus.event.TabSwitchEvent;

import retrofit2.Call;

/**
 * Main screen: a bottom tab bar whose tabs swap their fragments into flContentFrame (hidden, not
 * replaced, so each tab keeps its state), with badges from the notice and unread counters. The app
 * module's subclass picks the first tab in getExtraData and re-declares the bus handlers.
 */
@Layout(layout = "activity_main", hasToolBar = false)
public class MainActivity extends PluginManagerActivity implements TabMenuLayout.OnTabItemClickListener {

    @BindView
    protected TabMenuLayout mTabMenuLayout;

    /**
     * TabMenuItem id of the tab to show; -1 until getExtraData picks one.
     */
    protected int currentMenuItem = -1;

    /**
     * Route alias of the fragment shown, passed to RouteX so it hides that page.
     */
    protected String currentPageStr = "";

    @Override
    protected void initUI(Bundle savedInstanceState) {
        mTabMenuLayout.setOnTabItemClickListener(this);
        if (!BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().register(this);
        }

        switchTab(currentMenuItem);
        httpGetNotice();
        httpGetUnreadMsg();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // "MainActivity" is started again with another extra_target_menu_item while it runs.
        setIntent(intent);
        getExtraData();
        switchTab(currentMenuItem);
    }

    /**
     * Selects the tab in the bar and shows its page.
     */
    private void switchTab(int tab) {
        if (TextUtils.isEmpty(getTabPage(tab))) {
            return;
        }
        currentMenuItem = tab;
        mTabMenuLayout.setSelectedTab(tab);
        onTabItemClick(tab);
    }

    @Override
    public void onTabItemClick(int tab) {
        String page = getTabPage(tab);
        if (TextUtils.isEmpty(page)) {
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        RouteX.getInstance().make(fm)
                .build(page, currentPageStr)
                .navigation(R.id.flContentFrame, ft, true);
        currentPageStr = page;
        currentMenuItem = tab;
    }

    /**
     * Route alias of each tab's fragment, "" for a tab this screen does not have.
     */
    private String getTabPage(int tab) {
        switch (tab) {
            case TabMenuItem.TAB_MENU_BROWSE:
                return "BrowseFragment";
            case TabMenuItem.TAB_MENU_PROFILE:
                return "ProfilesFragment";
            case TabMenuItem.TAB_MENU_MESSAGE:
                return "ConversionFragment";
            case TabMenuItem.TAB_MENU_SWIPE:
                return "SwipeFragment";
            case TabMenuItem.TAB_MENU_MOMENTS:
                return "MomentsFragment";
            default:
                return "";
        }
    }

    /**
     * Opens the list of visitors; the app module names its page.
     */
    protected void openVisitors() {
    }

    /**
     * Opens the likes list, on its matched tab when flag is true; the app module names its page.
     */
    protected void openLikes(boolean flag) {
    }

    private void httpGetNotice() {
        RestClient.getNotice().enqueue(new OKHttpCallBack<NoticeResBean>() {
            @Override
            public void onSuccess(Call<NoticeResBean> call, NoticeResBean res) {
                if (res != null && res.getRes() != null) {
                    onNoticeGot(res.getRes());
                }
            }
        });
    }

    private void httpGetUnreadMsg() {
        RestClient.getUnreadMsg().enqueue(new OKHttpCallBack<UnreadMsgRes>() {
            @Override
            public void onSuccess(Call<UnreadMsgRes> call, UnreadMsgRes res) {
                if (res != null) {
                    mTabMenuLayout.showMessageRed(res.getRes());
                }
            }
        });
    }

    /**
     * The Me tab counts everything new on the pages it leads to: visitors, likes, matches and
     * private photo requests.
     */
    protected void onNoticeGot(NoticeBean bean) {
        mTabMenuLayout.showMeRed(bean.getNewVisitors() + bean.getNewLikes() + bean.getNewMatches()
                + bean.getNewPrivateAccess());
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onTabSwitch(TabSwitchEvent event) {
        if (event == null) {
            return;
        }
        switchTab(event.getTab());
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onNetworkChangeEvent(NetworkChangeEvent event) {
        if (event == null || !event.isConnected) {
            return;
        }
        // Back online: the message server connection is made again.
        IMessageManager msgManager = (IMessageManager) RouteM.get("MessageManagerImp");
        if (msgManager != null && !msgManager.isConnectedServer()) {
            msgManager.connectServer();
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onNoticeUpdateEvent(NoticeUpdateEvent event) {
        if (event == null || event.getNoticeBean() == null) {
            return;
        }
        onNoticeGot(event.getNoticeBean());
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onMsgUpdateEvent(MsgUpdateEvent event) {
        httpGetUnreadMsg();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().unregister(this);
        }
    }
}
