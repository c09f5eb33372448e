/*
 * Runs the final registration step: it collects a self-introduction and the gender the user is
 * looking for, then submits the shared RegisterBean singleton to the server. initField runs on
 * resume and whenever the fragment is shown again, syncing the looking-for selector and views from
 * the bean. canContinue validates, copies the introduction into the bean and starts the request,
 * but leaves advancing to the success callback. On success the returned profile is completed and
 * cached, push registration runs, the bean is cleared and the host is told to move to step 3. The
 * host Context must implement OnChangeStepListener for that notification.
 */
package third.threesome.dating.basic.sign.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixrovio.dating.basic.http.HttpApiClient;
import com.ixrovio.dating.basic.sign.fragment.SignFragment;
import com.ixrovio.dating.basic.sign.listener.OnChangeStepListener;
import com.ixrovio.dating.basic.sign.utils.SignUtils;
import com.ixrovio.library.afinal.ACache;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.crypt.Base64;
import com.ixrovio.library.crypt.Base64DecoderException;
import com.ixrovio.library.dialog.CustomProgressDialog;
import com.ixrovio.library.google.fcm.PushUtils;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.model.LoginResBean;
import com.ixrovio.library.model.RegisterBean;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.selector.SelectorBase;
import com.ixrovio.library.selector.listener.OnDataPickedListener;
import com.ixrovio.library.selector.manager.SelectorManager;
import com.ixrovio.library.utils.Md5Utils;
import com.ixrovio.library.utils.ViewUtils;

import java.util.Map;
import java.util.Set;

import retrofit2.Call;

import third.threesome.dating.R;

@Layout(layout = "fragment_register_about")
public class AboutMeFragment extends SignFragment {
    @BindView private EditText tvAboutMe;
    @BindView private TextView tvPrompt;
    @BindView private TextView tvLookingFor;

    /**
     * Set by casting the host in onAttach; it stays null if the host does not implement the
     * interface and is reset on detach and destroy, so every use is null-checked.
     */
    protected OnChangeStepListener mListener;

    private SelectorManager selectorManager;
    private RegisterBean mRegisterBean;
    private CustomProgressDialog loadingDialog;

    public AboutMeFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (OnChangeStepListener) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Both are shared singletons, so values set in the bean on earlier steps are visible here;
        // the dialog is built from the base class's mContext.
        selectorManager = SelectorManager.getInstance();
        mRegisterBean = RegisterBean.getInstance();
        loadingDialog = new CustomProgressDialog(mContext);
    }

    @Override
    protected void onHiddenChanged() {
        super.onHiddenChanged();
        initField();
    }

    @Override
    public void onResume() {
        super.onResume();
        initField();
    }

    private void initField() {
        // With no gender filter chosen yet, the bean and the selector both default to the
        // selector's totalKey, so the emptiness check in canContinue passes unless totalKey itself
        // is empty.
        if (!TextUtils.isEmpty(mRegisterBean.getFilterGender())) {
            selectorManager.getMatchGender().selected = mRegisterBean.getFilterGender();
            tvLookingFor.setText(selectorManager.getMatchGender().getData(1));
        } else {
            mRegisterBean.setFilterGender(selectorManager.getMatchGender().totalKey);
            selectorManager.getMatchGender().selected = selectorManager.getMatchGender().totalKey;
            tvLookingFor.setText(selectorManager.getMatchGender().getData(1));
        }

        // Only a non-empty introduction is restored, so an empty bean value never blanks text the
        // user has already typed.
        if (!TextUtils.isEmpty(mRegisterBean.getIntroduce())) {
            tvAboutMe.setText(mRegisterBean.getIntroduce());
        }
    }

    @Override
    @OnClick(ids = {"tvLookingFor",})
    public void onClick(View v) {
        // Repeated taps in quick succession are ignored, so only one picker dialog opens.
        if (ViewUtils.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.tvLookingFor) {
            showPickDialog(selectorManager.getMatchGender(), R.string.label_looking_for, tvLookingFor);
        }
    }

    private void showPickDialog(final SelectorBase selector, int title, final TextView tvOption) {
        selector.showDataPickDialog(getFragmentManager(), title, true, new OnDataPickedListener() {
            @Override
            public void onDataPicked(Set<Map.Entry<String, String>> dataSet, String codeKey, String nameValue,
                                     int position) {
                // Picking any value hides an earlier validation prompt.
                tvPrompt.setVisibility(View.INVISIBLE);
                // The list position, not codeKey, is stored as a string in both the selector and
                // the bean; picking the third entry stores "2".
                selector.selected = position + "";
                tvOption.setText(nameValue);
                mRegisterBean.setFilterGender(position + "");
            }

            @Override
            public void back() {
            }

            @Override
            public void clear() {
            }
        });
    }

    @Override
    public boolean canContinue() {
        if (TextUtils.isEmpty(mRegisterBean.getFilterGender())) {
            displayPrompt(ViewUtils.getString(R.string.tips_param_request, R.string.label_looking_for));
            return false;
        }
        // An empty introduction leaves any earlier bean value in place instead of clearing it.
        String introduce = tvAboutMe.getText().toString();
        if (!TextUtils.isEmpty(introduce)) {
            mRegisterBean.setIntroduce(introduce);
        }
        doHttpRegister();

        // Always false: the step change happens asynchronously in the request's success callback.
        return false;
    }

    protected void doHttpRegister() {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
        // A fresh random string is set on the shared bean for each attempt, before the request is
        // enqueued.
        String randomStr = SignUtils.makeRandomStr();
        mRegisterBean.setRandomStr(randomStr);

        HttpApiClient.register().enqueue(new OKHttpCallBack<LoginResBean>() {
            @Override
            public void onSuccess(Call<LoginResBean> call, LoginResBean loginResBean) {
                // The dialog is only dismissed while the fragment is still attached.
                if (loadingDialog != null && !isDetached()) {
                    loadingDialog.dismiss();
                }
                ACache.get(BaseApp.getInstance()).put("cache_key_username", mRegisterBean.getEmail());

                // The profile is filled from the bean before caching. The bean holds the password
                // Base64-encoded, so it is decoded before hashing. If decoding fails, the stack
                // trace is printed and the hashed password is not set.
                loginResBean.getRes().setIsAndroidSignWithGold(loginResBean.getConfigDefaultAndroidGold());
                try {
                    loginResBean.getRes().setPassword(Md5Utils.getMD5(Base64.decode(mRegisterBean.getPassword())));
                } catch (Base64DecoderException e) {
                    e.printStackTrace();
                }
                loginResBean.getRes().setRandomStr(mRegisterBean.getPassword());

                BaseApp app = BaseApp.getInstance();
                // Earlier cached profiles are removed before the new one is stored.
                app.clearMyProfiles();
                app.cacheMyProfile(loginResBean.getRes());
                PushUtils.register();

                // The bean is cleared only after every read of its email and password above.
                RegisterBean.clear();
                if (mListener != null) {
                    mListener.onStepChanged(3);
                }
            }

            @Override
            public void onError(BaseRes res) {
                if (loadingDialog != null && !isDetached()) {
                    loadingDialog.dismiss();
                }
                // Errors carrying the REQUIRED_SUCCESSFUL code show no prompt.
                if (OKHttpCallBack.REQUIRED_SUCCESSFUL != res.getCode()) {
                    displayPrompt(res.getMessage());
                }
            }
        });
    }

    @Override
    public void displayPrompt(String prompt) {
        // Empty prompts are ignored, leaving any previous message shown; this method never hides
        // the prompt.
        if (TextUtils.isEmpty(prompt)) {
            return;
        }
        tvPrompt.setVisibility(View.VISIBLE);
        tvPrompt.setText(prompt);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a request finishing later does not call back into a detached host.
        mListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mListener = null;
    }
}
