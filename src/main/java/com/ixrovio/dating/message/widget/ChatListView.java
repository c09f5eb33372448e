/*
 * A ListView subclass that adds no behaviour; both constructors only pass through, and the
 * AttributeSet one lets layouts inflate it from XML.
 */
package com.ixrovio.dating.message.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The message list of the chat screen.
 */
public class ChatListView extends ListView {

    public ChatListView(Context context) {
        super(context);
    }

    public ChatListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
