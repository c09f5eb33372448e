package com.ixrovio.dating.basic.splash;

import android.os.Bundle;
import android.text.TextUtils;

import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.manager.IMessageManager;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.route.RouteM;
import com.ixrovio.library.route.RouteX;

/**
 * First screen: shows nothing itself and sends the user on, to the main screen when a signed-in
 * profile is cached, else to the splash screen.
 */
public class TransferActivity extends PluginManagerActivity {

    @Override
    protected void getExtraData() {
        // No layout here, so no toolbar to wrap it in.
        setHasToolBar(false);
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        ProfileBean me = BaseApp.getInstance().getMyProfile();
        if (me == null || TextUtils.isEmpty(me.getToken())) {
            RouteX.getInstance().make(mContext).build("SplashActivity").navigation();
        } else {
            IMessageManager mgr = (IMessageManager) RouteM.get("MessageManagerImp");
            if (mgr != null) {
                mgr.connectServer();
            }
            // The extras (e.g. a notification's target tab) go on to the main screen.
            RouteX.getInstance().make(mContext).build("MainActivity").with(getIntent().getExtras()).navigation();
        }
        finish();
    }
}
