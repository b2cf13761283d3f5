package com.dornemex.xuntong.lightapp.runtime.sa.webview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A web view that shows its pages itself, with JavaScript on.
 */
public class SimpleWebView extends WebView {

    public SimpleWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(Activity activity) {
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient());
    }
}
