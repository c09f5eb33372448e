/*
 * Runs registration as a wizard indexed by currentTab from 0 to 9. Steps 0 to 8 each place a
 * SignFragment in mContainerLayout, and step 9 leaves for SignPhotoActivity. The continue button
 * and a fragment's onNext both advance, but only when the current page's canContinue allows it.
 * Back moves one step down and returns to the splash screen below step 0, and onStepChanged jumps
 * straight to a given step. The starting step comes from the intent, and onStart fetches system
 * settings in the background when none are cached.
 */
package com.ixrovio.dating.basic.sign;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixrovio.dating.basic.R;
import com.ixrovio.dating.basic.sign.fragment.AgeFragment;
import com.ixrovio.dating.basic.sign.fragment.EmailFragment;
import com.ixrovio.dating.basic.sign.fragment.GenderFragment;
import com.ixrovio.dating.basic.sign.fragment.LocationFragment;
import com.ixrovio.dating.basic.sign.fragment.NicknameFragment;
import com.ixrovio.dating.basic.sign.fragment.PasswordFragment;
import com.ixrovio.dating.basic.sign.fragment.RegisterDetailsFragment;
import com.ixrovio.dating.basic.sign.fragment.RoleFragment;
import com.ixrovio.dating.basic.sign.fragment.SexualityFragment;
import com.ixrovio.dating.basic.sign.fragment.SignFragment;
import com.ixrovio.dating.basic.sign.listener.OnChangeStepListener;
import com.ixrovio.library.afinal.ACache;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.manager.ThreadPoolManager;
import com.ixrovio.library.route.RouteM;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.PackageUtils;
import com.ixrovio.library.utils.ViewUtils;

/**
 * 注册
 */
@Layout(layout = "activity_sign_up", hasToolBar = false)
public class SignUpActivity extends PluginManagerActivity implements OnChangeStepListener {

    @BindView
    protected TextView btnContinue;

    /**
     * Step index: 0 nickname, 1 age, 2 gender, 3 location, 4 sexuality, 5 role, 6 email, 7
     * password, 8 details, 9 photo page. getExtraData may overwrite it before openPage first runs.
     */
    protected int currentTab;
    /**
     * Each fragment is fetched from RouteM on first use and then kept, so stepping back shows the
     * same instance again.
     */
    private NicknameFragment mNicknameFragment;
    private AgeFragment mAgeFragment;
    private GenderFragment mGenderFragment;
    private LocationFragment mLocationFragment;
    private SexualityFragment mSexualityFragment;
    private RoleFragment mRoleFragment;
    private EmailFragment mEmailFragment;
    private PasswordFragment mPasswordFragment;
    private RegisterDetailsFragment mRegisterDetailsFragment;
    protected SignFragment currentPage;

    public SignUpActivity() {
        currentTab = 0;
    }

    /**
     * 获取Intent中的动参
     */
    @Override
    protected void getExtraData() {
        Intent intent = getIntent();
        if (null != intent && null != intent.getExtras()) {
            Bundle extras = intent.getExtras();
            // A missing "extra_target_tab" leaves the wizard at step 0.
            currentTab = extras.getInt("extra_target_tab", 0);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        getImageSevereInfo();
    }

    /**
     * The fetch is skipped once "cache_system_settings" in the package-named cache is non-empty.
     * Until then every onStart hands AppUtils.getSystemSettings to the thread pool, which keeps it
     * off the main thread.
     */
    private void getImageSevereInfo() {
        String packageName = PackageUtils.getPackageName();
        ACache acache = ACache.get(BaseApp.getInstance(), packageName);
        String asString = acache.getAsString("cache_system_settings");
        if (!TextUtils.isEmpty(asString)) {
            return;
        }

        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                AppUtils.getSystemSettings();
            }
        });
    }

    /**
     * 初始化UI相关
     */
    @Override
    protected void initUI(Bundle savedInstanceState) {
        openPage();
    }

    /**
     * 界面跳转
     */
    protected void openPage() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The label is reset on every step, and only step 8 changes it to label_add, so leaving
        // step 8 in either direction restores label_next.
        btnContinue.setText(R.string.label_next);

        if (currentTab == 0) {
            if (mNicknameFragment == null) {
                mNicknameFragment = (NicknameFragment) RouteM.get("NicknameFragment");
            }
            currentPage = mNicknameFragment;
        } else if (currentTab == 1) {
            if (mAgeFragment == null) {
                mAgeFragment = (AgeFragment) RouteM.get("AgeFragment");
            }
            currentPage = mAgeFragment;
        } else if (currentTab == 2) {
            if (mGenderFragment == null) {
                mGenderFragment = (GenderFragment) RouteM.get("GenderFragment");
            }
            currentPage = mGenderFragment;
        } else if (currentTab == 3) {
            if (mLocationFragment == null) {
                mLocationFragment = (LocationFragment) RouteM.get("LocationFragment");
            }
            currentPage = mLocationFragment;
        } else if (currentTab == 4) {
            if (mSexualityFragment == null) {
                mSexualityFragment = (SexualityFragment) RouteM.get("SexualityFragment");
            }
            currentPage = mSexualityFragment;
        } else if (currentTab == 5) {
            if (mRoleFragment == null) {
                mRoleFragment = (RoleFragment) RouteM.get("RoleFragment");
            }
            currentPage = mRoleFragment;
        } else if (currentTab == 6) {
            if (mEmailFragment == null) {
                mEmailFragment = (EmailFragment) RouteM.get("EmailFragment");
            }
            currentPage = mEmailFragment;
        } else if (currentTab == 7) {
            if (mPasswordFragment == null) {
                mPasswordFragment = (PasswordFragment) RouteM.get("PasswordFragment");
            }
            currentPage = mPasswordFragment;
        } else if (currentTab == 8) {
            btnContinue.setText(R.string.label_add);

            if (mRegisterDetailsFragment == null) {
                mRegisterDetailsFragment = (RegisterDetailsFragment) RouteM.get("RegisterDetailsFragment");
            }
            currentPage = mRegisterDetailsFragment;
        } else if (currentTab == 9) {
            openUploadMainPhotoPage();
            return;
        }

        // commitAllowingStateLoss lets the page swap go ahead even after the activity's state has
        // been saved.
        transaction.replace(R.id.mContainerLayout, currentPage).commitAllowingStateLoss();
    }

    /**
     * 跳转--上传照片
     */
    protected void openUploadMainPhotoPage() {
        RouteX.getInstance().make(this).build("SignPhotoActivity").navigation();
        finish();
    }

    @Override
    @OnClick(ids = {"ivHomeIndicate", "btnContinue"})
    public void onClick(View view) {
        if (ViewUtils.isFastClick()) {
            return;
        }

        int id = view.getId();
        if (id == R.id.ivHomeIndicate) {
            onBackPressed();
        } else if (id == R.id.btnContinue) {
            onContinuePressed();
        }
    }

    protected void onContinuePressed() {
        // The current fragment decides whether its input is complete. Advancing is clamped at 9;
        // for example, continue at step 8 gives 9, and openPage then opens the photo page.
        if (!currentPage.canContinue()) {
            return;
        }

        currentTab++;
        if (currentTab > 9) {
            currentTab = 9;
        }
        openPage();
    }

    @Override
    public void onBackPressed() {
        // Example: back at step 3 gives 2 and shows the gender page, while back at step 0 gives
        // -1, which opens the splash screen and finishes.
        if (currentTab >= 0) {
            currentTab--;
            if (currentTab < 0) {
                RouteX.getInstance().make(this).build("SplashActivity").navigation();
                finish();
            } else {
                openPage();
            }
        }
    }

    @Override
    public void onNext() {
        // Fragments advance through this callback and pass the same canContinue check as the
        // button.
        onContinuePressed();
    }

    @Override
    public void onStepChanged(int step) {
        // Jumps skip the canContinue check; step 9 opens the photo page and any other step is
        // shown directly.
        if (step == 9) {
            openUploadMainPhotoPage();
            finish();
        } else {
            currentTab = step;
            openPage();
        }
    }

}
