/*
 * Runs the last registration step, where the user picks interests in five multi-select tag groups:
 * music, movies, sports, food and drink, and personality. Each group's listener adds up the keys
 * of its selected entries and writes the total into one field of the shared RegisterBean.
 * canContinue requires at least one group to have a value, then sends the register request. On
 * success the returned profile is cached, the register data is cleared, push is registered and the
 * host is told to go to step 9. The host activity has to implement OnChangeStepListener.
 */
package com.ixrovio.dating.basic.sign.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixrovio.dating.basic.R;
import com.ixrovio.dating.basic.http.HttpApiClient;
import com.ixrovio.dating.basic.sign.listener.OnChangeStepListener;
import com.ixrovio.dating.basic.sign.utils.SignUtils;
import com.ixrovio.library.afinal.ACache;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.crypt.Base64;
import com.ixrovio.library.crypt.Base64DecoderException;
import com.ixrovio.library.dialog.CustomProgressDialog;
import com.ixrovio.library.google.fcm.PushUtils;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.model.LoginResBean;
import com.ixrovio.library.model.RegisterBean;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.selector.SelectorBase;
import com.ixrovio.library.selector.manager.SelectorManager;
import com.ixrovio.library.third.flowlayout.FlowLayout;
import com.ixrovio.library.third.flowlayout.TagAdapter;
import com.ixrovio.library.third.flowlayout.TagFlowLayout;
import com.ixrovio.library.utils.Md5Utils;
import com.ixrovio.library.utils.ViewUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;

/**
 * 注册 -  实际就是：最后填充注册信息详情框
 */
@Layout(layout = "fragment_register_details")
public class RegisterDetailsFragment extends SignFragment {
    /**
     * Layout resource id, filled in by RInject, that is inflated as the TextView for each tag in
     * all five groups.
     */
    @BindRes
    private int itemFlowLayout;

    @BindView
    private ScrollView mScrollView;

    @BindView
    private TagFlowLayout flMusic;
    @BindView
    private TagFlowLayout flMovies;
    @BindView
    private TagFlowLayout flSports;
    @BindView
    private TagFlowLayout flFoodAndDrink;
    @BindView
    private TagFlowLayout flPersonality;
    @BindView
    private TextView tvPrompt;


    @BindView
    private TextView tvMusic;
    @BindView
    private TextView tvMovies;
    @BindView
    private TextView tvSports;
    @BindView
    private TextView tvFoodAndDrink;
    @BindView
    private TextView tvPersonality;


    private SelectorManager selectorManager = SelectorManager.getInstance();
    protected RegisterBean registerBean;
    protected LayoutInflater mLayoutInflater;
    /**
     * Host activity cast in onAttach; it stays null if the host does not implement the interface,
     * yet the success callback calls it without a check.
     */
    protected OnChangeStepListener mListener;
    private CustomProgressDialog loadingDialog;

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
        // Injection has to come first, because every bound view and itemFlowLayout is read just
        // below.
        RInject.getInstance().inject(this);

        registerBean = RegisterBean.getInstance();
        mLayoutInflater = LayoutInflater.from(mContext);

        //音乐
        initFlowLayout(flMusic, selectorManager.getMusic());
        //电影
        initFlowLayout(flMovies, selectorManager.getMovies());
        //运动
        initFlowLayout(flSports, selectorManager.getSports());
        //美食
        initFlowLayout(flFoodAndDrink, selectorManager.getFoodAndDrink());
        //性格
        initFlowLayout(flPersonality, selectorManager.getPersonality());

        loadingDialog = new CustomProgressDialog(mContext);
    }


    /**
     * Tags show each entry's value, while its key is what CustomSelectListener adds into the bean;
     * both index the same cached list.
     */
    private void initFlowLayout(TagFlowLayout flowLayout, SelectorBase selectorBase) {
        flowLayout.setAdapter(new TagAdapter<Map.Entry<String, String>>(selectorBase.getCacheDataList()) {
            @Override
            public View getView(FlowLayout parent, int position, Map.Entry<String, String> entry) {
                TextView tv = (TextView) mLayoutInflater.inflate(itemFlowLayout, flowLayout, false);
                tv.setText(entry.getValue());
                return tv;
            }
        });
        flowLayout.setOnSelectListener(new CustomSelectListener(selectorBase));
    }

    class CustomSelectListener implements TagFlowLayout.OnSelectListener {
        private SelectorBase mSelector;
        private List<Map.Entry<String, String>> dataList;

        public CustomSelectListener(SelectorBase selector) {
            mSelector = selector;
            dataList = selector.getCacheDataList();
        }

        @Override
        public void onSelected(Set<Integer> selectPosSet) {
            tvPrompt.setVisibility(View.INVISIBLE);
            //计算值
            int value = 0;
            for (Integer pos : selectPosSet) {
                // Keys are summed as integers, so selected entries with keys 2 and 8 store 10; a
                // key that is not numeric throws NumberFormatException.
                value += Integer.parseInt(dataList.get(pos).getKey());
            }
            //添加值到registerBean中去
            String val = "";
            // An empty selection sums to 0 and is stored as an empty string, which canContinue
            // counts as not chosen.
            if (value > 0) val = value + "";
            // The selector's concrete type decides which bean field is written; a selector of any
            // other type leaves the bean unchanged.
            if (mSelector instanceof SelectorManager.MustacheMusic) {
                registerBean.setMusic(val);
            } else if (mSelector instanceof SelectorManager.MustacheMovies) {
                registerBean.setMovies(val);
            } else if (mSelector instanceof SelectorManager.MustacheSports) {
                registerBean.setSports(val);
            } else if (mSelector instanceof SelectorManager.MustacheFoodAndDrink) {
                registerBean.setFoodAndDrink(val);
            } else if (mSelector instanceof SelectorManager.MustachePersonality) {
                registerBean.setPersonality(val);
            }
        }
    }


    @Override
    public boolean canContinue() {
        if (TextUtils.isEmpty(registerBean.getMusic())
                && TextUtils.isEmpty(registerBean.getMovies())
                && TextUtils.isEmpty(registerBean.getSports())
                && TextUtils.isEmpty(registerBean.getFoodAndDrink())
                && TextUtils.isEmpty(registerBean.getPersonality())) {
            //提示：为了完善您的搜索，请至少选择一个兴趣爱好或个性
            displayPrompt(ViewUtils.getString(R.string.label_hobbies_and_personality, R.string.label_music));
            //本模块最上
            mScrollView.smoothScrollTo(0, tvMusic.getTop());
            return false;
        }
        // Registration finishes asynchronously, so this always returns false and the step change
        // comes from mListener in the success callback instead.
        String randomStr = SignUtils.makeRandomStr();
        registerBean.setRandomStr(randomStr);
        //注册信息相关
        doHttpRegister();
        return false;
    }

    @Override
    public void displayPrompt(String prompt) {
        tvPrompt.setVisibility(View.VISIBLE);
        tvPrompt.setText(prompt);
    }


    /**
     * 注册
     */
    protected void doHttpRegister() {
        // Runs after canContinue, which has already checked that at least one interest is set.
        if (null != loadingDialog) loadingDialog.show();

        // This fresh random string replaces the one canContinue just stored, and it is saved to
        // the bean before the request is queued.
        String randomStr = SignUtils.makeRandomStr();
        //先保存随机数
        registerBean.setRandomStr(randomStr);

        //do register
        HttpApiClient.register().enqueue(new OKHttpCallBack<LoginResBean>() {
            @Override
            public void onSuccess(Call<LoginResBean> call, final LoginResBean loginResBean) {
                // The dialog is dismissed only while the fragment is still attached.
                if (null != loadingDialog && !isDetached()) loadingDialog.dismiss();//关闭

                // Stores the registration email under the cached username key.
                ACache.get(BaseApp.getInstance()).put("cache_key_username", registerBean.getEmail());

                //默认现金
                loginResBean.getRes().setIsAndroidSignWithGold(loginResBean.getConfigDefaultAndroidGold());
                try {
                    // The bean holds the password Base64-encoded; it is decoded and MD5-hashed for
                    // the cached profile, and a decode failure is only logged, so the profile's
                    // password stays unset.
                    String fakePwd = Md5Utils.getMD5(Base64.decode(registerBean.getPassword()));//First MD5
                    loginResBean.getRes().setPassword(fakePwd);
                } catch (Base64DecoderException e) {
                    e.printStackTrace();
                }
                loginResBean.getRes().setRandomStr(registerBean.getPassword());
                // The bean is cleared only after this point, because the email and password above
                // are read from it.
                BaseApp baseApp = BaseApp.getInstance();
                //一定要先清理,再保存,不然首次登录后用户还是没头像
                baseApp.clearMyProfiles();
                baseApp.cacheMyProfile(loginResBean.getRes());
                //清理内存
                RegisterBean.clear();
                //注册推送
                PushUtils.register();
                //finish
                mListener.onStepChanged(9);
            }

            @Override
            public void onError(BaseRes res) {
                if (null != loadingDialog && !isDetached()) loadingDialog.dismiss();//关闭
                // A prompt is shown only when the response code differs from REQUIRED_SUCCESSFUL.
                if (OKHttpCallBack.REQUIRED_SUCCESSFUL != res.getCode()) displayPrompt(res.getMessage());
            }
        });
    }

}
