/*
 * Three-step sign-up wizard built on SignUpActivity. openPage reads the inherited currentTab,
 * marks the matching step indicator, sets the title and button text, and swaps that step's
 * fragment into mContainerLayout. Each fragment is created through RouteM on first use and kept in
 * a field, so revisiting a step reuses the same instance and the input it holds. Tab 3 leaves the
 * wizard for the main photo upload page instead of showing a fragment.
 */
package third.threesome.dating.basic.sign;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.ixrovio.dating.basic.sign.SignUpActivity;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.route.RouteM;

import third.threesome.dating.R;
import third.threesome.dating.basic.sign.fragment.AboutMeFragment;
import third.threesome.dating.basic.sign.fragment.AccountFragment;
import third.threesome.dating.basic.sign.fragment.BasicAttrFragment;

@Layout(layout = "activity_sign_up")
public class SignUpActivityApp extends SignUpActivity {

    /**
     * Cached step fragments, each null until its step is first opened.
     */
    private AccountFragment mAccountFragment;
    private BasicAttrFragment mBasicAttrFragment;
    private AboutMeFragment mAboutMeFragment;

    @BindView
    private View vStepOne;
    @BindView
    private View vStepTwo;
    @BindView
    private View vStepThree;
    @BindView
    private TextView btnContinue;

    /**
     * This covers the title only for tabs 0 and 1. openPage sets it again on every step.
     */
    @Override
    protected void initTopBar() {
        if (currentTab == 0) {
            setCenterTitle(R.string.label_welcome);
        } else if (currentTab == 1) {
            setCenterTitle(R.string.label_my_info);
        }
    }

    @Override
    protected void openPage() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Reset on every call so that leaving step 2 brings back the Continue label; only step 2
        // shows the join label.
        btnContinue.setText(R.string.label_continue);
        if (currentTab == 0) {
            setCenterTitle(R.string.label_welcome);
            vStepOne.setSelected(true);
            vStepTwo.setSelected(false);
            vStepThree.setSelected(false);
            if (mAccountFragment == null) {
                mAccountFragment = (AccountFragment) RouteM.get("AccountFragment");
            }
            // Set here so the shared replace below shows this step's fragment.
            currentPage = mAccountFragment;
        } else if (currentTab == 1) {
            setCenterTitle(R.string.label_my_info);
            vStepOne.setSelected(false);
            vStepTwo.setSelected(true);
            vStepThree.setSelected(false);
            if (mBasicAttrFragment == null) {
                mBasicAttrFragment = (BasicAttrFragment) RouteM.get("BasicInfoFragment");
            }
            currentPage = mBasicAttrFragment;
        } else if (currentTab == 2) {
            setCenterTitle(R.string.label_my_info);
            btnContinue.setText(R.string.label_join_now);
            vStepOne.setSelected(false);
            vStepTwo.setSelected(false);
            vStepThree.setSelected(true);
            if (mAboutMeFragment == null) {
                mAboutMeFragment = (AboutMeFragment) RouteM.get("AboutMeFragment");
            }
            currentPage = mAboutMeFragment;
        } else if (currentTab == 3) {
            // Returns early, so nothing is committed for this step and the transaction started
            // above is simply dropped.
            openUploadMainPhotoPage();
            return;
        }
        // commitAllowingStateLoss lets the swap go through even after the activity has saved its
        // state, at the risk of the change being lost on restore.
        transaction.replace(R.id.mContainerLayout, currentPage).commitAllowingStateLoss();
    }
}
