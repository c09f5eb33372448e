package com.ixrovio.dating.basic.settings;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.ixrovio.dating.basic.R;
import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.route.RouteX;

/**
 * Settings screen. Every item lives in SettingsFragment, which this screen puts into its
 * container.
 */
@Layout(layout = "activity_settings")
public class SettingsActivity extends PluginManagerActivity {

    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.label_settings);
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        // A recreated screen gets its fragment back from the fragment manager.
        if (savedInstanceState != null) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        RouteX.getInstance().make(fragmentManager).build("SettingsFragment")
                .navigation(R.id.mContainerLayout, fragmentManager.beginTransaction());
    }
}
