/*
 * Runs the account settings screen: a push notification switch kept in sync with the server,
 * entries that open other screens by route name, account deletion behind a password check,
 * sign-out, and legal pages shown in a web view. onViewCreated sets up the switch and a progress
 * dialog and registers the fragment on the event bus, and onDetach and onDestroy both unregister
 * it. Sign-out goes from a confirm dialog to the logout request, and only a successful response
 * clears local state and restarts at the splash screen.
 */
package com.ixrovio.dating.basic.settings.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixrovio.dating.basic.R;
import com.ixrovio.dating.basic.settings.dialog.EnterPasswordDialog;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.app.BaseFragment;
import com.ixrovio.library.app.ExitApplication;
import com.ixrovio.library.dialog.CustomAlertDialog;
import com.ixrovio.library.dialog.CustomProgressDialog;
import com.ixrovio.library.dialog.RateUsDialog;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.manager.IMessageManager;
import com.ixrovio.library.model.FilterBean;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.route.RouteM;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.utils.ViewUtils;

import retrofit2.Call;

@Layout(layout = "fragment_settings")
public class SettingsFragment extends BaseFragment {

    @BindView
    private Switch mSwitch;

    private CustomProgressDialog progressDialog;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        initNotice();

        progressDialog = new CustomProgressDialog(mActivity);
        // The isRegistered check keeps a recreated view from registering the fragment a second
        // time.
        if (!BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().register(this);
        }
    }

    /**
     * Without a cached profile, the switch keeps its layout default and gets no listener, so
     * toggling it sends nothing.
     */
    private void initNotice() {
        ProfileBean profileBean = BaseApp.getInstance().getMyProfile();
        if (profileBean == null) {
            return;
        }

        // The switch is checked only when the stored value is exactly "1". It is set before the
        // listener is attached, so this first state sends no request.
        mSwitch.setChecked(profileBean.getPushSettings().equals("1"));
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                // The anonymous listener keeps a reference to itself so the error path can detach
                // it and then attach it again.
                final CompoundButton.OnCheckedChangeListener listener = this;
                // Each toggle sends "1" for on or "0" for off, and the cached profile is updated
                // only after the server accepts the change.
                Call<BaseRes> mCall = RestClient.updateProfiles("push_settings", isChecked ? "1" : "0");
                mCall.enqueue(new OKHttpCallBack<BaseRes>() {
                    @Override
                    public void onSuccess(Call<BaseRes> call, BaseRes response) {
                        BaseApp.getInstance().cacheMyProfile("push_settings", isChecked ? "1" : "0");
                    }

                    @Override
                    public void onError(BaseRes response) {
                        super.onError(response);
                        // On failure the switch is flipped back with its listener removed, so
                        // restoring the old state does not fire another request; the listener is
                        // then put back for later toggles.
                        mSwitch.setOnCheckedChangeListener(null);
                        mSwitch.setChecked(!isChecked);
                        mSwitch.setOnCheckedChangeListener(listener);

                        if (OKHttpCallBack.REQUIRED_SUCCESSFUL != response.getCode()) {
                            ToastUtils.textToast(response.getMessage());
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Most entries just open their screen by route name; rate us, delete and logout have their own
     * paths.
     */
    @OnClick(ids = { "btnUpdateEmail", "btnPassword", "btnBlock", "btnFeedback", "btnRateUs", "btnDelete", "btnLogout", "btnPPSA"})
    public void onItemClick(View view) {
        if (ViewUtils.isFastClick()) {
            return;
        }

        int id = view.getId();
        if (id == R.id.btnUpdateEmail) {
            RouteX.getInstance().make(mContext).build("EmailSettingsActivity").navigation();
        } else if (id == R.id.btnPassword) {
            RouteX.getInstance().make(mContext).build("PasswordSettingsActivity").navigation();
        } else if (id == R.id.btnBlock) {
            RouteX.getInstance().make(mContext).build("BlockUsersActivity").navigation();
        } else if (id == R.id.btnFeedback) {
            RouteX.getInstance().make(mContext).build("FeedbackActivity").navigation();
        } else if (id == R.id.btnRateUs) {
            doRateUs();
        } else if (id == R.id.btnDelete) {
            // The delete screen opens only from the password dialog's success callback.
            EnterPasswordDialog dialog = new EnterPasswordDialog(mContext);
            dialog.setOnValidatePasswordResult(new EnterPasswordDialog.OnValidatePasswordResult() {
                @Override
                public void onSuccess() {
                    RouteX.getInstance().make(mContext).build("DeleteAccountActivity").navigation();
                }
            });
            dialog.show();
        } else if (id == R.id.btnPPSA) {
            RouteX.getInstance().make(mContext).build("TeamsActivity").navigation();
        } else if (id == R.id.btnLogout) {
            doSignOut();
        }
    }

    private void doRateUs() {
        new RateUsDialog().show(getFragmentManager(), "RateUsDialog");
    }

    protected void doSignOut() {
        final CustomAlertDialog confirmDialog = new CustomAlertDialog(getActivity());
        confirmDialog.builder()
                .setCanceledOnTouchOutside(true)
                .setMsg(R.string.logout_dialog_title)
                .setNegativeButton(R.string.label_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.btn_logout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The confirm dialog closes as soon as the request is queued, and the
                        // progress dialog covers the wait.
                        doHttpSignOut();
                        confirmDialog.dismiss();
                    }
                })
                .show();
    }

    private void doHttpSignOut() {
        if (progressDialog != null) {
            progressDialog.show();
        }

        Call<BaseRes> call = RestClient.logout();
        call.enqueue(new OKHttpCallBack<BaseRes>() {
            @Override
            public void onSuccess(Call<BaseRes> call, BaseRes response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                // Local state is cleared only after the server confirms the logout; on error the
                // user stays signed in and at most sees a message.
                doClearLocalCache();
            }

            @Override
            public void onError(BaseRes response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                if (OKHttpCallBack.REQUIRED_SUCCESSFUL != response.getCode()) {
                    ToastUtils.textToast(response.getMessage());
                }
            }
        });
    }

    private void doClearLocalCache() {
        // The message manager is looked up by name and may be missing, in which case only the rest
        // of the local state is cleared.
        IMessageManager messageManager = (IMessageManager) RouteM.get("MessageManagerImp");
        if (messageManager != null) {
            //断开连接
            messageManager.disconnectServer();
            //清除身份信息
            messageManager.clearCurrentUser();
        }

        // Calls the app-wide exit helper and clears the filter choices and the cached profile
        // before going to the splash screen; the host activity is finished only while the fragment
        // is still attached.
        ExitApplication.getInstance().exit();
        FilterBean.getInstance().clear();
        BaseApp.getInstance().clearMyProfiles();

        RouteX.getInstance().make(mContext).build("SplashActivity").navigation();
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @OnClick(ids = { "btnPrivacyPolicy", "btnTermsOfService"})
    public void onSAClick(View view) {
        if (ViewUtils.isFastClick()) {
            return;
        }

        // Any id other than the privacy policy button is treated as the terms of service button.
        String pageTitle = "",
                targetUrl = "";
        if (view.getId() == R.id.btnPrivacyPolicy) {
            pageTitle = ViewUtils.getString(R.string.label_privacy_policy);
            targetUrl = ViewUtils.getString(R.string.app_privacy_policy_url_path);
        } else {
            pageTitle = ViewUtils.getString(R.string.label_service_agreement);
            targetUrl = ViewUtils.getString(R.string.app_service_agreement_url_path);
        }

        Bundle bundle = new Bundle();
        bundle.putString("extra_page_title", pageTitle);
        bundle.putString("extra_target_url", targetUrl);

        // The title and address are passed to the web view route as two string extras.
        RouteX.getInstance().make(mContext).build("WebViewActivity").with(bundle).navigation();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Unregistering is attempted in both onDetach and onDestroy, and the isRegistered guard
        // turns whichever runs second into a no-op.
        if (BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().unregister(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().unregister(this);
        }
    }
}
