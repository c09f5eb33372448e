/*
 * Shows a bottom sheet for sending a wink to another user's profile. It shows the target's name
 * and avatar, lists the wink options as tappable tags, and posts the chosen option to the server.
 * The target profile arrives as a serializable argument and the options come from
 * SelectorManager's wink cache. The index of the tapped tag is later used to look up that same
 * list when Done is pressed. For members who are not gold, the tip line shows the task score
 * cached per user in ACache, and a successful wink subtracts WINK_COST_SCORES from that cached
 * value.
 */
package com.ixrovio.library.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrovio.library.R;
import com.ixrovio.library.afinal.ACache;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.selector.manager.SelectorManager;
import com.ixrovio.library.third.flowlayout.FlowLayout;
import com.ixrovio.library.third.flowlayout.TagAdapter;
import com.ixrovio.library.third.flowlayout.TagFlowLayout;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.PhotoLoaderUtils;
import com.ixrovio.library.utils.StringUtils;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.utils.ViewUtils;

import java.util.Map;

import retrofit2.Call;

/**
 * WINK
 */
public class WinkDialog extends DialogFragment {

    public static final String TAG = "WinkDialog";

    /**
     * Sent with each wink and, for members who are not gold, subtracted from the cached score
     * after success: a cached 10 becomes 7.
     */
    private static final int WINK_COST_SCORES = 3;

    @BindRes
    private int dialogWink;
    /**
     * Layout for one option tag, inflated once per entry by the TagAdapter.
     */
    @BindRes
    private int itemPickerFlowLayout;

    @BindView
    private TagFlowLayout mFlowLayout;
    @BindView
    private LinearLayout lnlContent;
    @BindView
    protected SimpleDraweeView ivAvatar;
    @BindView
    private TextView tvTitle;
    @BindView
    private TextView tvTips;

    protected LayoutInflater mLayoutInflater;

    /**
     * Taken once when the dialog object is built. Both the tag adapter and the Done click read
     * getCacheDataList from this holder, so the index in selected points into that list.
     */
    private SelectorManager.MustacheWink mustacheWink = SelectorManager.getInstance().getWink();
    /**
     * Null when the argument is missing. fillData then leaves the layout as inflated, and Done
     * only closes the dialog.
     */
    private ProfileBean mProfileBean;

    /**
     * 记录点击的index
     */
    private int selected = -1;

    // 须声明一个静态工厂方法
    public static WinkDialog newInstance(ProfileBean profileBean) {
        WinkDialog instance = new WinkDialog();
        Bundle args = new Bundle();
        // The profile is stored as a Serializable in the arguments, so it survives fragment
        // recreation and is read back in onAttach.
        args.putSerializable("extra_profile_bean", profileBean);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Bundle arguments = getArguments();
        // Reading it in onAttach, which runs before the view is created, means fillData in
        // onViewCreated already sees the profile.
        if (null != arguments && null != arguments.getSerializable("extra_profile_bean")) {
            mProfileBean = (ProfileBean) arguments.getSerializable("extra_profile_bean");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 生成样式
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_MustacheDialog_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        //Remove title bar
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        //Remove background
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //注入
        RInject.getInstance().inject(this);
        // RInject must fill dialogWink and itemPickerFlowLayout before this inflate. XInject then
        // binds the flow layout, avatar and text views from the result.
        View contentLayout = inflater.inflate(dialogWink, container);
        XInject.getInstance().inject(this, contentLayout);

        return contentLayout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mLayoutInflater = LayoutInflater.from(getActivity());
        //填充数据
        fillData();
        //初始化FlowLayout
        initFlowLayout();
    }

    private void initFlowLayout() {
        mLayoutInflater = LayoutInflater.from(getActivity());
        // Each entry's value is the tag text, and its key is what doWink sends later.
        TagAdapter tagAdapter = new TagAdapter<Map.Entry<String, String>>(mustacheWink.getCacheDataList()) {
            @Override
            public View getView(FlowLayout parent, int position, Map.Entry<String, String> entry) {
                // The flow layout is passed as parent so the item's layout params apply, but the
                // item is not attached because TagFlowLayout adds it itself.
                TextView tv = (TextView) mLayoutInflater.inflate(itemPickerFlowLayout, mFlowLayout, false);
                tv.setText(entry.getValue());
                return tv;
            }
        };

        mFlowLayout.setAdapter(tagAdapter);
        mFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Only the latest tapped position is kept; selected stays -1 until the first tap.
                selected = position;
                return true;
            }
        });
    }

    private void fillData() {
        if (null == mProfileBean) {
            return;
        }

        tvTitle.setText(ViewUtils.getString(R.string.label_wink_title, mProfileBean.getName()));

        // The gender placeholder is set first, so something shows while the main photo loads at
        // avatarSize by avatarSize pixels.
        PhotoLoaderUtils.setPlaceholder(ivAvatar, mProfileBean.getGender());

        // Load avatar
        int avatarSize = ViewUtils.getDimensionPixelSize(R.dimen.profile_avatar_size);
        PhotoLoaderUtils.setAvatar(ivAvatar, mProfileBean.getMainPhoto(),
                avatarSize, avatarSize, null, null);

        ProfileBean currentProfile = BaseApp.getInstance().getMyProfile();
        if (null != currentProfile) {
            // Gold members get a fixed tip, and everyone else sees their cached task score,
            // falling back to "0" when the cache holds nothing. The cache name includes the
            // current user's id, so each account keeps its own score. With no current profile, the
            // tip keeps its layout text.
            if (AppUtils.isGold(currentProfile.getGold())) {
                // 黄金会员
                tvTips.setText(R.string.label_wink_tips_gold);
            } else {
                ACache aCache = ACache.get(BaseApp.getInstance(),
                        "acache_task_scores_" + currentProfile.getId());
                String scores = aCache.getAsString("acache_task_scores");

                if (!TextUtils.isEmpty(scores)) {
                    tvTips.setText(ViewUtils.getString(R.string.label_wink_tips, scores));
                } else {
                    // 没有缓存积分
                    tvTips.setText(ViewUtils.getString(R.string.label_wink_tips, "0"));
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();

        if (dialog != null) {
            // measure(0, 0) passes UNSPECIFIED specs, so the content reports its natural height.
            // The window is then sized to exactly that height, at full screen width, anchored to
            // the bottom.
            lnlContent.measure(0, 0);
            int height = lnlContent.getMeasuredHeight();
            int width = ViewUtils.getScreenWidth();

            dialog.getWindow().setGravity(Gravity.BOTTOM);
            getDialog().getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @OnClick(ids = {"btnCancel", "btnDone"})
    public void onClick(View view) {
        // 防止过快点击
        if (ViewUtils.isFastClick()) {
            return;
        }

        // Without a profile there is no one to wink at: Done then closes the dialog as Cancel does.
        if (view.getId() == R.id.btnCancel || null == mProfileBean) {
            dismiss();
            return;
        }

        // Pressing Done with no tag chosen only shows a toast and keeps the dialog open.
        if (-1 == selected) {
            ToastUtils.textToast(R.string.tips_wink_empty);
            return;
        }

        // selected indexes the same cached list the tags were built from, so that list must keep
        // its order while the dialog is open.
        Map.Entry<String, String> entry = mustacheWink.getCacheDataList().get(selected);
        // Sends the target's id as text, the option key, the literal 1 and the score cost.
        RestClient.doWink("" + mProfileBean.getId(), entry.getKey(), 1, WINK_COST_SCORES).enqueue(new OKHttpCallBack<BaseRes>() {
            @Override
            public void onSuccess(Call<BaseRes> call, BaseRes baseRes) {
                // The dialog closes before the toast shows, and the score update runs after both.
                // The reply may come after the screen saved its state or let the dialog go.
                if (isAdded()) dismissAllowingStateLoss();
                ToastUtils.textToast(R.string.tips_wink_successful,ToastUtils.TOAST_LEVEL_SUCCESS);
                ProfileBean currentProfile = BaseApp.getInstance().getMyProfile();
                if (null != currentProfile && !AppUtils.isGold(currentProfile.getGold())) {
                    ACache aCache = ACache.get(BaseApp.getInstance(),
                            "acache_task_scores_" + currentProfile.getId());
                    String scores = aCache.getAsString("acache_task_scores");

                    // The cached string is parsed only when it is non-empty and numeric; otherwise
                    // it is left as it was. Example: "12" is stored back as "9".
                    if (!TextUtils.isEmpty(scores) && StringUtils.isNumeric(scores)) {
                        int score = Integer.parseInt(scores) - WINK_COST_SCORES;
                        aCache.put("acache_task_scores", score + "");
                    }
                }
            }

            @Override
            public void onError(BaseRes baseRes) {
                // On failure the dialog stays open, so the user can pick again or retry. A server
                // message is toasted when present.
                if (null != baseRes && !TextUtils.isEmpty(baseRes.getMessage())) {
                    ToastUtils.textToast(baseRes.getMessage());
                }
            }
        });
    }
}
