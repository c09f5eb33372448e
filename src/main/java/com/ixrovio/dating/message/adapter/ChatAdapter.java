package com.ixrovio.dating.message.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixrovio.dating.message.model.MessageBean;
import com.ixrovio.dating.message.view.FeedbackMessageView;
import com.ixrovio.dating.message.view.ReceiveMessageView;
import com.ixrovio.dating.message.view.SentMessageView;
import com.ixrovio.dating.message.view.SystemInfoMessageView;
import com.ixrovio.dating.message.view.UnknownTypeMessageView;
import com.ixrovio.dating.message.xmpp.MessageType;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.model.ProfileBean;

import java.util.List;

/**
 * Rows of the chat: my text messages, the partner's text messages, system notices, support
 * answers, and a placeholder for types this version cannot show. Each row class tags the view it
 * inflates with its own layout id, so a recycled view of another kind is never reused for it.
 */
public class ChatAdapter extends BaseAdapter {
    private Context mContext;
    private List<MessageBean> mList;
    private ProfileBean mPartner;
    private MessageChatResend mResend;

    public ChatAdapter(Context context, List<MessageBean> list, ProfileBean partner, MessageChatResend resend) {
        this.mContext = context;
        this.mList = list;
        this.mPartner = partner;
        this.mResend = resend;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public MessageBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageBean msg = mList.get(position);
        switch (MessageType.getTYPE(msg.getType())) {
            case CHAT:
            case TXT:
                if (msg.getFromId() == BaseApp.getInstance().getMyProfile().getId()) {
                    return new SentMessageView(mContext, msg, convertView).get(mResend);
                }
                return new ReceiveMessageView(mContext, mPartner, msg, convertView).get();
            case SYS_INFO:
                return new SystemInfoMessageView(mContext, mPartner, msg, convertView).get();
            case FEEDBACK:
                return new FeedbackMessageView(mContext, msg, convertView).get();
            default:
                return new UnknownTypeMessageView(mContext, mPartner, msg, convertView).get();
        }
    }

    public interface MessageChatResend {
        void sendMessageAgain(MessageBean messageBean, Runnable resendController);
    }
}
