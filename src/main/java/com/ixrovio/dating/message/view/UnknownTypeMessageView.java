/*
 * Builds or recycles the row shown for a received message whose type has no dedicated view. get()
 * reuses or inflates the row and sets time visibility. It applies a gender placeholder and then
 * the profile's photo, makes an avatar tap open that profile, and sets the formatted time. The
 * message body is never displayed. Instead the content shows a fixed string resource formatted
 * with the app name resource.
 */
package com.ixrovio.dating.message.view;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrovio.dating.message.R;
import com.ixrovio.dating.message.model.MessageBean;
import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.PhotoLoaderUtils;
import com.ixrovio.library.utils.TimeUtils;
import com.ixrovio.library.utils.ViewUtils;

import java.util.Date;

public class UnknownTypeMessageView {
    /**
     * Used both as the layout to inflate and as the tag key that caches the holder on the row.
     */
    @BindRes private int itemMessageReceiveUnknown;

    private Context context;
    private ProfileBean profileBean;
    private MessageBean msg;
    private View convertView;
    private LayoutInflater mInflater;

    public UnknownTypeMessageView(Context context, ProfileBean profileBean, MessageBean msg, View convertView) {
        this.context = context;
        this.profileBean = profileBean;
        this.msg = msg;
        this.convertView = convertView;
        mInflater = LayoutInflater.from(context);
        RInject.getInstance().inject(this);
    }

    public View get() {
        ViewHolderUnknownType viewHolder;
        // A recycled row without a holder under this key is inflated anew rather than cast.
        if (convertView != null && convertView.getTag(itemMessageReceiveUnknown) != null) {
            viewHolder = (ViewHolderUnknownType) convertView.getTag(itemMessageReceiveUnknown);
        } else {
            convertView = mInflater.inflate(itemMessageReceiveUnknown, null );
            viewHolder = new ViewHolderUnknownType(convertView);
            convertView.setTag(itemMessageReceiveUnknown, viewHolder);
        }

        if (msg.getIsShow() == 1) {
            viewHolder.tvSendTime.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvSendTime.setVisibility(View.GONE);
        }

        // The gender placeholder is applied before the profile's main photo is requested for the
        // same view.
        PhotoLoaderUtils.setPlaceholder(viewHolder.ivAvatar, profileBean.getGender());
        PhotoLoaderUtils.setAvatar(viewHolder.ivAvatar, profileBean.getMainPhoto());
        // The listener is replaced on every bind, so a recycled row opens the profile it currently
        // shows.
        viewHolder.ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.toUserProfile(context, profileBean);
            }
        });

        viewHolder.tvSendTime.setText(Html.fromHtml(TimeUtils.transformTimeInside(new Date(msg.getUpdateAt()))));

        // The message body is ignored, so every unknown-type message shows the same text.
        // ViewUtils.getString receives the format resource and R.string.app_name.
        viewHolder.tvContent.setText(ViewUtils.getString(R.string.system_unknown_msg_type, R.string.app_name));
        // Clears any compound drawables left on a recycled TextView.
        viewHolder.tvContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        return convertView;
    }

    class ViewHolderUnknownType {
        @BindView public TextView tvSendTime;
        @BindView public SimpleDraweeView ivAvatar;
        @BindView public TextView tvContent;
        @BindView public Button btnViewProfile;

        public ViewHolderUnknownType(View rootView) {
            XInject.getInstance().inject(this, rootView);
        }
    }
}
