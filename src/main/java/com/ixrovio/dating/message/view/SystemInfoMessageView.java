/*
 * Builds or recycles the list row for a system information message. get() reuses the holder cached
 * in the row's tag or inflates a new row. It then sets time visibility, the given profile's main
 * photo as the avatar, the formatted time and the body. Unlike the other rows, the body goes to
 * CustomTextView.setTextHtml instead of setText, and the avatar gets no placeholder and no click
 * listener.
 */
package com.ixrovio.dating.message.view;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrovio.dating.message.model.MessageBean;
import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.utils.PhotoLoaderUtils;
import com.ixrovio.library.utils.TimeUtils;
import com.ixrovio.library.widget.CustomTextView;

import java.util.Date;

public class SystemInfoMessageView {
    /**
     * The same value serves as the layout to inflate and as the key under which the holder is
     * tagged, so both uses must stay the same id.
     */
    @BindRes private int itemMessageSysinfoReceive;
    private Context context;
    private ProfileBean profileBean;
    private MessageBean messageBean;
    private View convertView;
    private LayoutInflater mInflater;

    public SystemInfoMessageView(Context context, ProfileBean profileBean, MessageBean messageBean, View convertView) {
        this.context = context;
        this.profileBean = profileBean;
        this.messageBean = messageBean;
        this.convertView = convertView;
        mInflater = LayoutInflater.from(context);
        RInject.getInstance().inject(this);
    }

    public View get() {
        ViewHolderSysInfo viewHolder;
        // Any row lacking a holder under this key, including a null one, is replaced by a fresh
        // inflation.
        if (convertView != null && convertView.getTag(itemMessageSysinfoReceive) != null) {
            viewHolder = (ViewHolderSysInfo) convertView.getTag(itemMessageSysinfoReceive);
        } else {
            convertView = mInflater.inflate(itemMessageSysinfoReceive, null );
            viewHolder = new ViewHolderSysInfo(convertView);
            convertView.setTag(itemMessageSysinfoReceive, viewHolder);
        }

        // A value of 1 shows the time. Any other value sets it GONE, which removes it from the
        // layout.
        if (messageBean.getIsShow() == 1) {
            viewHolder.tvSendTime.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvSendTime.setVisibility(View.GONE);
        }

        PhotoLoaderUtils.setAvatar(viewHolder.ivAvatar, profileBean.getMainPhoto());
        // Date takes getUpdateAt as epoch milliseconds, and the formatted time is rendered through
        // Html.fromHtml.
        viewHolder.tvSendTime.setText(Html.fromHtml(TimeUtils.transformTimeInside(new Date(messageBean.getUpdateAt()))));
        viewHolder.tvContent.setTextHtml(messageBean.getBody());
        return convertView;
    }

    class ViewHolderSysInfo {
        @BindView public TextView tvSendTime;
        @BindView public SimpleDraweeView ivAvatar;
        @BindView public CustomTextView tvContent;

        public ViewHolderSysInfo(View rootView) {
            XInject.getInstance().inject(this, rootView);
        }
    }
}
