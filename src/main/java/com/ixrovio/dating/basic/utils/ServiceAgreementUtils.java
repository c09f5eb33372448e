package com.ixrovio.dating.basic.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ixrovio.dating.basic.R;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.utils.ViewUtils;

/**
 * Draws the sign-up agreement sentence with its privacy policy and terms of service as links to
 * their pages.
 */
public class ServiceAgreementUtils {
    private final Context mContext;

    public ServiceAgreementUtils(Context context) {
        mContext = context;
    }

    public void initAgreement(TextView tv, int linkColor) {
        String policy = ViewUtils.getString(R.string.label_privacy_policy);
        String terms = ViewUtils.getString(R.string.label_service_agreement);
        String text = ViewUtils.getString(R.string.tips_privacy_and_agreement, policy, terms);
        SpannableString span = new SpannableString(text);
        addLink(span, text, policy, R.string.app_privacy_policy_url_path, linkColor);
        addLink(span, text, terms, R.string.app_service_agreement_url_path, linkColor);
        tv.setText(span);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setHighlightColor(Color.TRANSPARENT);
    }

    private void addLink(SpannableString span, String text, final String title, final int urlRes, final int linkColor) {
        int start = text.indexOf(title);
        if (start < 0) {
            return;
        }
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Bundle params = new Bundle();
                params.putString("extra_page_title", title);
                params.putString("extra_target_url", ViewUtils.getString(urlRes));
                RouteX.getInstance().make(mContext).build("WebViewActivity").with(params).navigation();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(linkColor);
                ds.setUnderlineText(ViewUtils.getBoolean(R.bool.splash_link_has_underline));
            }
        }, start, start + title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
