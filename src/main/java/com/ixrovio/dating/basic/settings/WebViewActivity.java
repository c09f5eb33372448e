/*
 * Displays a web page whose URL and title arrive as the intent extras "extra_target_url" and
 * "extra_page_title". initUI loads the URL with JavaScript enabled and a client that shows a
 * loading layout while pages load. Links with an http prefix are loaded in the view, mailto links
 * become an ACTION_SENDTO email intent, and every other scheme is blocked. The top bar switches to
 * a localized title whenever the URL contains one of two marker substrings.
 */
package com.ixrovio.dating.basic.settings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixrovio.dating.basic.R;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.widget.DataLoadingLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * web view
 */
@Layout(layout = "activity_web_view")
public class WebViewActivity extends PluginManagerActivity {
    /**
     * Privacy policy
     */
    private static final String PRIVACY_POLICY = "privacy_policy";

    /**
     * Service agreement
     */
    private static final String SERVICE_AGREEMENT = "service_agreement";

    @BindView
    private WebView mWebView;
    @BindView
    private DataLoadingLayout mDataLoadLayout;

    private String url;
    private String title;

    @Override
    protected void getExtraData() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            Bundle extras = intent.getExtras();
            url = extras.getString("extra_target_url");
            title = extras.getString("extra_page_title");
        }
    }

    @Override
    protected void initTopBar() {
        setCenterTitle(title);
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        // A missing or empty URL leaves the web view unloaded, with only the title from the extras
        // shown.
        if (TextUtils.isEmpty(url)) return;
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // For http(s) links the marker title is updated and the page is loaded in this
                // view.
                if (url.startsWith("http") || url.startsWith("https")) {
                    setTitle(url);
                    view.loadUrl(url);
                    return false;
                } else if (url.startsWith("mailto")) {
                    handleMailToLink(url);
                    // Returning true stops the WebView from loading the URL itself, so mailto and
                    // any other scheme never navigate inside the view.
                    return true;
                } else return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Every page load switches the layout to its loading state, and onPageFinished
                // switches it back to content.
                mDataLoadLayout.showLoading();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mDataLoadLayout.showContent();
            }
        });
        mWebView.loadUrl(url);
        setTitle(url);
    }

    /**
     * The title changes only when the URL contains "privacy_policy" or "service_agreement"; any
     * other URL keeps the current title.
     */
    private void setTitle(String url) {
        if (!TextUtils.isEmpty(url) && url.contains(PRIVACY_POLICY)) {
            //Privacy policy
            setCenterTitle(R.string.label_privacy_policy);
        } else if (!TextUtils.isEmpty(url) && url.contains(SERVICE_AGREEMENT)) {
            //Service agreement
            setCenterTitle(R.string.label_service_agreement);
        }
    }

    /**
     * Parses a mailto URL into email intent extras. For "mailto:a;b?cc=c&subject=Hi%20there",
     * splitting on ':' or '?' gives recipients {a, b}. Splitting on "?cc=" or "&cc=" and cutting
     * at the next '&' gives cc {c}. The subject "Hi%20there" decodes to "Hi there".
     */
    private void handleMailToLink(String url) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // The data is a bare "mailto:" so that only email apps match; all addresses and text are
        // carried in extras.
        intent.setData(Uri.parse("mailto:"));
        String[] get_s = url.split("[:?]");
        //Recipient
        String emailTo = get_s.length > 1 ? get_s[1] : "";
        if (!TextUtils.isEmpty(emailTo))
            intent.putExtra(Intent.EXTRA_EMAIL, emailTo.split(";"));
        //Carbon copy person
        if (url.contains("?cc=") || url.contains("&cc=")) {
            get_s = url.split("[?&]cc=");
            String emailCc = get_s[1];
            if (!TextUtils.isEmpty(emailCc))
                intent.putExtra(Intent.EXTRA_CC, emailCc.split("&")[0].split(";"));
        }
        //Blind carbon copy person
        if (url.contains("bcc=")) {
            get_s = url.split("bcc=");
            String emailBcc = get_s[1];
            if (!TextUtils.isEmpty(emailBcc))
                intent.putExtra(Intent.EXTRA_BCC, emailBcc.split("&")[0].split(";"));
        }
        //Email subject
        if (url.contains("subject=")) {
            get_s = url.split("subject=");
            String emailSubject = get_s[1];
            if (!TextUtils.isEmpty(emailSubject)) {
                emailSubject = emailSubject.split("&")[0];
                try {
                    // URL-decodes percent escapes and '+'; if the decode throws, the raw encoded
                    // text is kept.
                    emailSubject = URLDecoder.decode(emailSubject, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
            }
        }
        //Send out the content
        if (url.contains("body=")) {
            get_s = url.split("body=");
            String emailBody = get_s[1];
            if (!TextUtils.isEmpty(emailBody)) {
                emailBody = emailBody.split("&")[0];
                try {
                    emailBody = URLDecoder.decode(emailBody, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                intent.putExtra(Intent.EXTRA_TEXT, emailBody);
            }
        }
        // Only start when there is a recipient and an app can handle the intent
        if (!TextUtils.isEmpty(emailTo)
                && intent.resolveActivity(BaseApp.getInstance().getPackageManager()) != null) {
            startActivity(intent);
        }
    }
}
