/*
 * A small bubble popup over a chat message that offers copy and recall. The constructor inflates
 * the layout, wires the views in init, then measures the content in setPopConfig so that show can
 * place the popup above its anchor. show decides whether recall is visible and positions the
 * bubble. The click handler either copies the message body to the clipboard or hands the message
 * to the callback, and dismisses in both cases. The message may be null: copy then stores null
 * text and recall does nothing.
 */
package com.ixrovio.dating.message.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixrovio.dating.message.R;
import com.ixrovio.dating.message.model.MessageBean;
import com.ixrovio.dating.message.xmpp.MessageType;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.utils.ViewUtils;

public class MessagePopupWindow extends PopupWindow implements View.OnClickListener {
    private TextView copyTextView;
    public TextView recallTextView;
    private View upTriangle, downTriangle;

    private int popupHeight;//气泡高度
    private int popupWidth;
    private View copyRoot;

    public MessagePopupWindow(Context context, MessageBean msg, MessagePopCallBack messagePopCallBack) {
        // The fourth argument makes the popup focusable from the start.
        super(LayoutInflater.from(context).inflate(R.layout.popup_recall_layout, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // These fields are declared further down, but they must be set before init, which reads
        // msg.
        this.context = context;
        this.msg = msg;
        this.messagePopCallBack = messagePopCallBack;
        init();
        setPopConfig();
    }

    public MessagePopupWindow(Context context, MessagePopCallBack messagePopCallBack) {
        this(context, null, messagePopCallBack);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    private void init() {
        copyRoot = getContentView().findViewById(R.id.copyRoot);
        copyTextView = getContentView().findViewById(R.id.copy);
        recallTextView = getContentView().findViewById(R.id.recall);
        upTriangle = getContentView().findViewById(R.id.upTriangle);
        downTriangle = getContentView().findViewById(R.id.downTriangle);

        copyTextView.setOnClickListener(this);
        recallTextView.setOnClickListener(this);

        // Image messages have no text to copy, so the copy row is removed.
        if (msg != null && MessageType.IMAGE.toString().equals(msg.getType())) {
            copyRoot.setVisibility(View.GONE);
        }
    }

    private void setPopConfig() {
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();
        this.setBackgroundDrawable(new BitmapDrawable());
        // Measuring with 0 specs (UNSPECIFIED) gives the content's natural size. show needs this
        // size before the popup has ever been laid out.
        getContentView().measure(0, 0);// 这句是为了得到contentView的高度和宽度
        popupHeight = getContentView().getMeasuredHeight();
        popupWidth = getContentView().getMeasuredWidth();
    }

    /**
     * Taken from the app's own profile when the popup is built; show compares sender ids against
     * it.
     */
    private ProfileBean userBean = BaseApp.getInstance().getMyProfile();
    private Boolean isShowRecall = true;

    public void show(View anchor) {
        // Recall is offered only when the send state is 1 and the message was sent by the current
        // user.
        if (this.msg != null && this.msg.getSendState() == 1 && msg.getFromId() == userBean.getId()) {
            recallTextView.setVisibility(View.VISIBLE);
        } else {
            recallTextView.setVisibility(View.GONE);
        }

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        // The up triangle is always hidden, so the bubble is always drawn above the anchor.
        upTriangle.setVisibility(View.GONE);
        if (msg == null || msg.getFromId() == userBean.getId()) {
            // Own messages, or no message: the popup is centred on the anchor. Example: anchor x=100, width 200,
            // popup width 120 gives 100 - 60 + 100 = 140. It is raised by its own height, less
            // 12dp, so it overlaps the anchor top by 12dp.
            this.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] - popupWidth / 2 + anchor.getMeasuredWidth() / 2,
                    location[1] - popupHeight + ViewUtils.dip2px(12));
        } else {
            // Messages from others shift by a quarter of the popup width instead of half. For
            // example, anchor x=100, width 200 and popup width 120 give 100 - 30 + 100 = 170.
            this.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] - popupWidth / 4 + anchor.getMeasuredWidth() / 2,
                    location[1] - popupHeight + ViewUtils.dip2px(12));
        }
    }

    private MessagePopCallBack messagePopCallBack;
    private Context context;
    private MessageBean msg;

    @Override
    public void onClick(View v) {
        if (R.id.copy == v.getId()) {
            // With no message, null is copied as the clip text.
            String data = null;
            if (msg != null) {
                data = msg.getBody();
            }
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Label", data);
            clipboard.setPrimaryClip(clip);
            this.dismiss();
        } else if (R.id.recall == v.getId()) {
            // The popup is dismissed even when there is no callback or message to recall.
            if (messagePopCallBack != null && msg != null) {
                messagePopCallBack.recall(msg);
            }
            this.dismiss();
        }
    }


    public interface MessagePopCallBack {
        void showRecall(View anchor, MessageBean msg);

        void recall(MessageBean msg);
    }

}
