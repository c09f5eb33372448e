package com.ixrovio.dating.message.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrovio.dating.message.R;
import com.ixrovio.dating.message.model.ConversationBean;
import com.ixrovio.dating.message.utils.MessageUtils;
import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.utils.PhotoLoaderUtils;
import com.ixrovio.library.utils.TimeUtils;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.RecycleBaseViewHolder;

import java.util.Date;
import java.util.List;

/**
 * Rows of the conversation list: the partner's photo and name, the last message with its time,
 * and the number of unread messages. The support conversation shows the app icon.
 */
public class ConversationAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<ConversationBean> conversationList;
    private OnItemOperateListener operateListener;
    @BindRes
    private int itemConversation;
    private int photoSize = ViewUtils.getDimensionPixelSize(R.dimen.chat_photo_size_mini);

    public ConversationAdapter(Context mContext, List<ConversationBean> conversationList, OnItemOperateListener operateListener) {
        this.mContext = mContext;
        this.conversationList = conversationList;
        this.operateListener = operateListener;
        this.mLayoutInflater = LayoutInflater.from(mContext);
        RInject.getInstance().inject(this);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(mLayoutInflater.inflate(itemConversation, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final ConversationBean bean = conversationList.get(position);
        ItemViewHolder h = (ItemViewHolder) holder;
        if (MessageUtils.isSupport(bean)) {
            PhotoLoaderUtils.setAvatar(h.ivAvatar, ViewUtils.getUriForRes(R.drawable.ic_launcher).toString());
        } else {
            PhotoLoaderUtils.setPlaceholder(h.ivAvatar, bean.getGender());
            PhotoLoaderUtils.setAvatar(h.ivAvatar, bean.getMainPhoto(), photoSize, photoSize);
        }
        h.tvName.setText(bean.getName());
        h.tvContent.setText(bean.getBody());
        h.tvTime.setText(Html.fromHtml(TimeUtils.transformTimeInside(new Date(bean.getUpdateAt()))));
        if (bean.getUnreadCount() > 0) {
            h.tvUnread.setText(String.valueOf(bean.getUnreadCount()));
            h.tvUnread.setVisibility(View.VISIBLE);
        } else {
            h.tvUnread.setVisibility(View.GONE);
        }
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ViewUtils.isFastClick()) {
                    return;
                }
                operateListener.onItemClick(bean);
            }
        });
        h.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                operateListener.onItemLongClick(bean);
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return conversationList == null ? 0 : conversationList.size();
    }

    class ItemViewHolder extends RecycleBaseViewHolder {
        @BindView
        private SimpleDraweeView ivAvatar;
        @BindView
        private TextView tvName, tvContent, tvTime, tvUnread;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemOperateListener {
        void onItemClick(ConversationBean bean);

        void onItemLongClick(ConversationBean bean);
    }
}
