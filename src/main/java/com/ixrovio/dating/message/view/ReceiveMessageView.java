/*
 * Builds or recycles the list row for a message received from another user. The constructor stores
 * the sender's profile, the message and an optional recycled row. get() reuses the cached holder
 * or inflates a new row. It then sets time visibility, a gender placeholder followed by the
 * sender's photo at a fixed small size, the formatted time and the body. A tap on the avatar opens
 * the sender's profile.
 */
package com.ixrovio.dating.message.view;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrovio.dating.message.R;
import com.ixrovio.dating.message.model.MessageBean;
import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.PhotoLoaderUtils;
import com.ixrovio.library.utils.TimeUtils;
import com.ixrovio.library.utils.ViewUtils;

import java.util.Date;

public class ReceiveMessageView {
    @BindRes private int itemMessageReceive;

    private Context context;
    private ProfileBean userInfo;
    private MessageBean msg;
    private View convertView;
    private LayoutInflater mInflater;
    /**
     * Read once per instance from a dimension resource and used as both the width and the height
     * of the avatar request.
     */
    private int photoSize = ViewUtils.getDimensionPixelSize(R.dimen.chat_photo_size_mini);

    public ReceiveMessageView(Context context, ProfileBean userInfo, MessageBean msg,
                              View convertView)  {
        this.context   = context;
        this.msg       = msg;
        this.convertView = convertView;
        this.userInfo    = userInfo;
        mInflater = LayoutInflater.from(context);
        RInject.getInstance().inject(this);
    }

    public View get() {
        ReceiveViewHolder viewHolder;
        // Reuse depends on a holder stored under itemMessageReceive. Any row without one,
        // including null, is inflated fresh and tagged.
        if (convertView != null && convertView.getTag(itemMessageReceive) != null) {
            viewHolder = (ReceiveViewHolder) convertView.getTag(itemMessageReceive);
        } else {
            convertView = mInflater.inflate(itemMessageReceive, null );
            viewHolder = new ReceiveViewHolder(convertView);
            convertView.setTag(itemMessageReceive, viewHolder);
        }

        if (msg.getIsShow() == 1) {
            viewHolder.tvSendTime.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvSendTime.setVisibility(View.GONE);
        }
        // A placeholder chosen from the sender's gender is applied before the photo is requested
        // at photoSize by photoSize pixels.
        PhotoLoaderUtils.setPlaceholder(viewHolder.ivAvatar, userInfo.getGender());
        PhotoLoaderUtils.setAvatar(viewHolder.ivAvatar, userInfo.getMainPhoto(), photoSize, photoSize, null);
        // A new listener is set on every bind and replaces the previous one. A recycled row
        // therefore opens the profile of the user it now shows, not the one it showed before.
        viewHolder.ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.toUserProfile(context, userInfo);
            }
        });

        Date date = new Date(msg.getUpdateAt());
        viewHolder.tvSendTime.setText(Html.fromHtml(TimeUtils.transformTimeInside(date)));

        viewHolder.tvContent.setText(msg.getBody());
        // Clears all four compound drawables so that a recycled row shows the body with no
        // leftover icon.
        viewHolder.tvContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        return convertView;
    }

    class ReceiveViewHolder {
        @BindView public TextView tvSendTime;
        @BindView public SimpleDraweeView ivAvatar;
        @BindView public TextView tvContent;

        public ReceiveViewHolder(View rootView) {
            XInject.getInstance().inject(this, rootView);
        }

        /**
         * Avatar handler with a fast-click guard: a tap that ViewUtils.isFastClick flags returns
         * without opening the profile.
         */
        @OnClick(ids = "ivAvatar")
        public void onClick(View view) {
            if (ViewUtils.isFastClick()) {
                return;
            }
            AppUtils.toUserProfile(context, userInfo);
        }
    }
}
