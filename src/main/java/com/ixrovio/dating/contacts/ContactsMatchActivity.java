/*
 * Shows a match screen with the user's own avatar, the other person's avatar and a subtitle that
 * names the other person in a larger style. getExtraData reads the other profile from the
 * launching intent before initUI uses it. Without that profile, the subtitle and the other avatar
 * stay as laid out and the message button does nothing. The message button opens a chat; the
 * cancel button and back both close the screen.
 */
package com.ixrovio.dating.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.PhotoLoaderUtils;
import com.ixrovio.library.utils.ViewUtils;

/**
 * Description: 匹配页
 */
@Layout(layout = "activity_contacts_match", hasToolBar = false)
public class ContactsMatchActivity extends PluginManagerActivity {

    @BindView
    private SimpleDraweeView sdvProfileAvatar;
    @BindView
    private SimpleDraweeView sdvOtherAvatar;
    @BindView
    private TextView tvSubtitle;

    private ProfileBean mProfileBean;

    @Override
    protected void getExtraData() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            // Stays null when the intent or its extras are missing. Every later use checks for
            // null first.
            mProfileBean = (ProfileBean) intent.getExtras().getSerializable("extra_profile_bean");
        }
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        // Stretches the window to fill the screen in both directions.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // 不带个性签名，只带称呼
        // 制作富文本：弹出称呼字体较大
        if (mProfileBean != null) {
            String noun = mProfileBean.getName();
            String text = ViewUtils.getString(R.string.spark_tips_chat, noun);
            // Locates the name inside the formatted text so that only that range gets the larger
            // style. For a name "Ann" found at index 10, end is 13, so the span covers characters
            // 10 to 12.
            int len = noun.length(), start = text.indexOf(noun), end = start + len;
            SpannableString msp = new SpannableString(text);
            msp.setSpan(new TextAppearanceSpan(mContext, R.style.Contacts_MatchName), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvSubtitle.setText(msp, TextView.BufferType.SPANNABLE);
        }

        // The own profile comes from app-wide state, not the intent. Each avatar gets a
        // gender-based placeholder before its photo URI is set.
        ProfileBean profileBean = BaseApp.getInstance().getMyProfile();
        if (profileBean != null) {
            PhotoLoaderUtils.setPlaceholder(sdvProfileAvatar, profileBean.getGender());
            sdvProfileAvatar.setImageURI(profileBean.getMainPhoto());
        }

        if (mProfileBean != null) {
            PhotoLoaderUtils.setPlaceholder(sdvOtherAvatar, mProfileBean.getGender());
            sdvOtherAvatar.setImageURI(mProfileBean.getMainPhoto());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    @OnClick(ids = {"btnMessage", "btnCancel"})
    public void onClick(View v) {
        if (ViewUtils.isFastClick()) {
            return;
        }

        int id = v.getId();
        if (id == R.id.btnMessage) {   // 立即聊一下
            // 进入私聊页面
            if (mProfileBean != null) {
                AppUtils.toChat(mContext, mProfileBean);
            }
        } else if (id == R.id.btnCancel) {   // 取消
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

}
