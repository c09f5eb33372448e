package com.ixrovio.dating.contacts;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.route.RouteX;

/**
 * The people who viewed my profile: hosts the ViewedMeFragment list.
 */
@Layout(layout = "activity_viewed_me")
public class ViewedMeActivity extends PluginManagerActivity {

    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.label_visitors);
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        FragmentManager fm = getSupportFragmentManager();
        RouteX.getInstance()
                .make(fm)
                .build("ViewedMeFragment", null)
                .navigation(R.id.mContainerLayout, fm.beginTransaction());
    }
}
