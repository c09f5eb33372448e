package com.ixrovio.library.app;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler on the main thread that holds its owner weakly, so background callbacks can post UI
 * work without keeping a finished screen alive.
 */
public class UIHandler<T> extends Handler {

    protected WeakReference<T> ref;

    public UIHandler(T ref) {
        super(Looper.getMainLooper());
        this.ref = new WeakReference<>(ref);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
    }
}
