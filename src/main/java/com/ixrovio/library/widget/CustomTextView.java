/*
 * Renders an HTML string as styled text in the TextView and makes its links respond to taps.
 */
package com.ixrovio.library.widget;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that can show HTML markup, with its links clickable.
 */
public class CustomTextView extends TextView {

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTextHtml(String html) {
        // A null string shows as empty text.
        if (html == null) html = "";
        // From API 24 the mode argument is required; FROM_HTML_MODE_LEGACY keeps the behaviour of
        // the older one-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
        } else {
            setText(Html.fromHtml(html));
        }
        // Without LinkMovementMethod the link spans are drawn, but tapping them does nothing.
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
