/*
 * Shows a screen with two buttons that open the privacy policy or the service agreement in
 * WebViewActivity, passing a title and a URL taken from string resources.
 */
package com.ixrovio.dating.basic.settings;

import android.os.Bundle;
import android.view.View;

import com.ixrovio.dating.basic.R;
import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.utils.ViewUtils;

@Layout(layout = "activity_teams")
public class TeamsActivity extends PluginManagerActivity {

    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.label_pp_sa);
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {

    }

    /**
     * Any clicked view other than btnPrivacyPolicy falls into the service agreement branch.
     */
    @OnClick(ids = {"btnPrivacyPolicy", "btnTermsOfService"})
    public void onSAClick(View v) {
        if (ViewUtils.isFastClick()) return;
        String title;
        String url;
        if (v.getId() == R.id.btnPrivacyPolicy) {
            title = ViewUtils.getString(R.string.label_privacy_policy);
            url = ViewUtils.getString(R.string.app_privacy_policy_url_path);
        } else {
            title = ViewUtils.getString(R.string.label_service_agreement);
            url = ViewUtils.getString(R.string.app_service_agreement_url_path);
        }
        Bundle params = new Bundle();
        // These extra keys must match the ones WebViewActivity.getExtraData reads, or that screen
        // receives no URL or title.
        params.putString("extra_page_title", title);
        params.putString("extra_target_url", url);
        RouteX.getInstance().make(mContext).build("WebViewActivity").with(params).navigation();
    }
}
