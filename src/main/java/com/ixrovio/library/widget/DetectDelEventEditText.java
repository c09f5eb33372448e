package com.ixrovio.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

/**
 * EditText that reports the delete key, from a hardware keyboard as well as from the soft
 * keyboard. The listener runs before the default deletion, which then goes on as usual.
 */
public class DetectDelEventEditText extends EditText {

    private OnDelKeyEventListener mDelKeyEventListener;

    public DetectDelEventEditText(Context context) {
        super(context);
    }

    public DetectDelEventEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetectDelEventEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDelKeyEventListener(OnDelKeyEventListener listener) {
        mDelKeyEventListener = listener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL) notifyDelete();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection target = super.onCreateInputConnection(outAttrs);
        if (target == null) return null;
        return new InputConnectionWrapper(target, true) {
            // Key events sent by the soft keyboard reach onKeyDown, so only this path is added.
            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                // Soft keyboards delete one character before the cursor this way.
                if (beforeLength == 1 && afterLength == 0) notifyDelete();
                return super.deleteSurroundingText(beforeLength, afterLength);
            }
        };
    }

    private void notifyDelete() {
        if (mDelKeyEventListener != null) mDelKeyEventListener.onDeleteClick();
    }

    public interface OnDelKeyEventListener {
        void onDeleteClick();
    }
}
