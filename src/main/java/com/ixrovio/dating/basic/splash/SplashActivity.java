/*
 * Entry screen offering sign-up and sign-in. The base class builds the layout from the @Layout
 * annotation without a toolbar and binds tvAgreement through @BindView, and initUI fills in the
 * agreement text. Either button routes by path name and then finishes this screen, so back
 * navigation does not return to it.
 */
package com.ixrovio.dating.basic.splash;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ixrovio.dating.basic.R;
import com.ixrovio.dating.basic.utils.ServiceAgreementUtils;
import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.utils.ViewUtils;

@Layout(layout = "activity_splash", hasToolBar = false)
public class SplashActivity extends PluginManagerActivity {
    @BindView
    protected TextView tvAgreement;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets the content draw under the status bar while keeping the layout stable.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        // Uses tvAgreement, so it needs the view binding to have run already.
        new ServiceAgreementUtils(mContext).initAgreement(tvAgreement, ViewUtils.getColor(R.color.color_splash_sa));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    @OnClick(ids = {"btnSignUp", "btnSignIn"})
    public void onClick(View view) {
        // Ignores rapid repeated taps so that only one navigation starts.
        if (ViewUtils.isFastClick())
            return;
        int id = view.getId();
        if (id == R.id.btnSignUp) {
            String path = "SignUpActivity";
            RouteX.getInstance().make(this).build(path).navigation();
            // Finishing after navigation removes the splash screen from the back stack.
            finish();
        } else if (id == R.id.btnSignIn) {
            String path = "SignInActivity";
            RouteX.getInstance().make(this).build(path).navigation();
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen instead of using the default handling.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
