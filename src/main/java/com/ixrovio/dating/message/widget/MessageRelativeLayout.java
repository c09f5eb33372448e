package com.ixrovio.dating.message.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

/**
 * Root of the chat screen. When it gets shorter (the keyboard opens), the message list scrolls to
 * its last message, so the newest message stays above the input bar.
 */
public class MessageRelativeLayout extends RelativeLayout {
    private ChatListView mListView;

    public MessageRelativeLayout(Context context) {
        super(context);
    }

    public MessageRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListView(ChatListView listView) {
        this.mListView = listView;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mListView == null || oldh == 0 || h >= oldh) {
            return;
        }
        final ListAdapter adapter = mListView.getAdapter();
        if (adapter != null && adapter.getCount() > 0) {
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    mListView.setSelection(adapter.getCount() - 1);
                }
            });
        }
    }
}
