/*
 * Builds or recycles the list row for a feedback message. The constructor stores the message and
 * an optional recycled row. get() either reuses the holder cached in that row's tag or inflates a
 * fresh row. It then sets whether the time shows, a fixed avatar, the formatted time and the body,
 * and returns the row for the list to display.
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
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.utils.PhotoLoaderUtils;
import com.ixrovio.library.utils.TimeUtils;
import com.ixrovio.library.utils.ViewUtils;

import java.util.Date;

public class FeedbackMessageView {
    /**
     * get() uses this one value both as the layout to inflate and as the key of the view tag that
     * caches the holder. The holder is therefore found only under the same id it was stored with,
     * and a keyed tag on Android requires an application resource id.
     */
    @BindRes private int itemMessageFeedback;

    private Context context;
    private MessageBean messageBean;
    private View convertView;
    private LayoutInflater mInflater;

    public FeedbackMessageView(Context context, MessageBean messageBean, View convertView) {
        this.context = context;
        this.messageBean = messageBean;
        this.convertView = convertView;
        mInflater = LayoutInflater.from(context);
        RInject.getInstance().inject(this);
    }

    public View get() {
        ViewHolderFeedback viewHolder;
        // A recycled row with no holder under this key, such as a row built for another message
        // type, is inflated anew instead of being cast.
        if (convertView != null && convertView.getTag(itemMessageFeedback) != null) {
            viewHolder = (ViewHolderFeedback) convertView.getTag(itemMessageFeedback);
        } else {
            convertView = mInflater.inflate(itemMessageFeedback, null );
            viewHolder = new ViewHolderFeedback(convertView);
            convertView.setTag(itemMessageFeedback, viewHolder);
        }

        // Only isShow equal to 1 shows the time. A value of 0 or any other value sets it GONE, so
        // it takes no space in the row.
        if (messageBean.getIsShow() == 1) {
            viewHolder.tvSendTime.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvSendTime.setVisibility(View.GONE);
        }

        // The avatar is always the app's own launcher drawable, loaded by its resource URI, never
        // a user photo.
        PhotoLoaderUtils.setAvatar(viewHolder.ivAvatar, ViewUtils.getUriForRes(R.drawable.ic_launcher).toString());
        // Date reads getUpdateAt as epoch milliseconds. The formatted string goes through
        // Html.fromHtml, so any markup in it is rendered rather than shown as text.
        viewHolder.tvSendTime.setText(Html.fromHtml(TimeUtils.transformTimeInside(new Date(messageBean.getUpdateAt()))));
        viewHolder.tvContent.setText(messageBean.getBody());
        return convertView;
    }

    class ViewHolderFeedback {
        @BindView public TextView tvDetails;
        @BindView public TextView tvSendTime;
        @BindView public SimpleDraweeView ivAvatar;
        @BindView public TextView tvContent;
        @BindView public TextView tvFeedbackContent;

        public ViewHolderFeedback(View rootView) {
            XInject.getInstance().inject(this, rootView);
        }
    }
}
