/*
 * Builds or recycles the list row for a message the current user sent, and drives its resend
 * control. The constructor stores the message and the recycled row and takes the user's own
 * profile from BaseApp. get() reuses or inflates the row and fills the time, avatar and body. It
 * then chooses between a resend button and a progress bar from the message's send state and age.
 * The resend button calls the ChatAdapter.MessageChatResend passed to get(), or posts an
 * EventUpgrade when the user has no gold.
 */
package com.ixrovio.dating.message.view;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrovio.dating.message.IMService;
import com.ixrovio.dating.message.R;
import com.ixrovio.dating.message.adapter.ChatAdapter;
import com.ixrovio.dating.message.event.EventUpgrade;
import com.ixrovio.dating.message.model.MessageBean;
import com.ixrovio.dating.message.utils.MessageUtils;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.PhotoLoaderUtils;
import com.ixrovio.library.utils.RunOnMainThreadUtils;
import com.ixrovio.library.utils.TimeUtils;
import com.ixrovio.library.utils.ViewUtils;

import io.reactivex.functions.Action;

import java.util.Date;

public class SentMessageView {
    @BindRes private int itemMessageSend;

    private Context context;
    private ProfileBean profileBean;
    private MessageBean msg;
    private View convertView;
    private LayoutInflater mInflater;
    /**
     * Pixel size read once per instance and used as both the width and the height of the avatar
     * request.
     */
    private int photoSize = ViewUtils.getDimensionPixelSize(R.dimen.chat_photo_size_mini);


    public SentMessageView(Context context, MessageBean msg, View convertView) {

        this.context = context;
        this.msg = msg;
        this.convertView = convertView;
        mInflater = LayoutInflater.from(context);
        // The profile is fetched once here, and the avatar and its tap listener in get() use this
        // reference. The resend click and the holder's handler instead fetch the profile again at
        // click time.
        profileBean = BaseApp.getInstance().getMyProfile();
        RInject.getInstance().inject(this);
    }


    /**
     * resend is captured by the button listener and is used only when that button is clicked, not
     * during binding.
     */
    public View get(final ChatAdapter.MessageChatResend resend) {
        final SendViewHolder viewHolderSend;
        if (convertView != null && convertView.getTag(itemMessageSend) != null) {
            viewHolderSend = (SendViewHolder) convertView.getTag(itemMessageSend);
        } else {
            convertView = mInflater.inflate(itemMessageSend, null );
            viewHolderSend = new SendViewHolder(convertView);
            convertView.setTag(itemMessageSend, viewHolderSend);
        }
        if (msg.getIsShow() == 1) {
            viewHolderSend.tvSendTime.setVisibility(View.VISIBLE);
        } else {
            viewHolderSend.tvSendTime.setVisibility(View.GONE);
        }
        PhotoLoaderUtils.setPlaceholder(viewHolderSend.ivAvatar, profileBean.getGender());
        PhotoLoaderUtils.setAvatar(viewHolderSend.ivAvatar, profileBean.getMainPhoto(), photoSize, photoSize, null);
        viewHolderSend.ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.toUserProfile(context, profileBean);
            }
        });

        Date date = new Date(msg.getUpdateAt());
        viewHolderSend.tvSendTime.setText(Html.fromHtml(TimeUtils.transformTimeInside(date)));

        viewHolderSend.tvContent.setText(msg.getBody());
        viewHolderSend.tvContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        // There are four outcomes. State 1 hides both controls. A failed message shows the resend
        // button. State -2 shows the spinner until the reply timeout passes, then the button. Any
        // other state hides both. isSendFailed is tested before -2, so it takes priority if it
        // matches a -2 message.
        if (msg.getSendState() == 1) {
            viewHolderSend.btnResend.setVisibility(View.GONE);
            viewHolderSend.pbProgress.setVisibility(View.GONE);
        }
        else if(MessageUtils.isSendFailed(msg)) {
            viewHolderSend.btnResend.setVisibility(View.VISIBLE);
            viewHolderSend.pbProgress.setVisibility(View.GONE);
        }
        else if (-2 == msg.getSendState()) {
            //超过回复超时时间允许重发
            long maxTime = IMService.getInstance().getReplyTimeout();
            // Math.abs keeps the age positive even when updateAt lies in the future. For example,
            // with a 30000 ms timeout, a message updated 45000 ms ago gives 45000 > 30000 and
            // shows resend, while one updated 10000 ms ago keeps the spinner. The check runs only
            // at bind time, so the spinner changes to the button only on a later get().
            if (Math.abs(System.currentTimeMillis() - msg.getUpdateAt()) > maxTime) {
                viewHolderSend.btnResend.setVisibility(View.VISIBLE);
                viewHolderSend.pbProgress.setVisibility(View.GONE);
            }
            else {
                viewHolderSend.btnResend.setVisibility(View.GONE);
                viewHolderSend.pbProgress.setVisibility(View.VISIBLE);
            }
        }
        else {
            viewHolderSend.btnResend.setVisibility(View.GONE);
            viewHolderSend.pbProgress.setVisibility(View.GONE);
        }

        //重发
        viewHolderSend.btnResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a gold count of exactly 0 posts EventUpgrade instead of resending. The
                // profile is read fresh here rather than taken from profileBean.
                if (BaseApp.getInstance().getMyProfile().getGold() == 0) {
                    BusProvider.getInstance().post(new EventUpgrade());
                }
                else {
                    resend.sendMessageAgain(msg, null);
                    // After the message is handed to resend, the row switches to the spinner on
                    // the main thread. The next bind recomputes both controls from the message's
                    // send state.
                    RunOnMainThreadUtils.runOnMainThread(new Action() {
                        @Override
                        public void run() {
                            viewHolderSend.btnResend.setVisibility(View.GONE);
                            viewHolderSend.pbProgress.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });

        return convertView;
    }


    class SendViewHolder {
        @BindView public TextView tvSendTime;
        @BindView public SimpleDraweeView ivAvatar;
        @BindView public TextView tvContent;
        @BindView public ProgressBar pbProgress;
        @BindView public Button btnResend;

        public SendViewHolder(View rootView) {
            XInject.getInstance().inject(this, rootView);
        }

        /**
         * Opens the current user's own profile, read at click time, unless the tap is flagged as a
         * fast click.
         */
        @OnClick(ids = "ivAvatar")
        public void onClick(View view) {
            if (ViewUtils.isFastClick()) {
                return;
            }
            AppUtils.toUserProfile(context, BaseApp.getInstance().getMyProfile());
        }
    }
}
