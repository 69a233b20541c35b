/*
 * Shows a web page inside the app with JavaScript on.
 */
package com.melririo.screenassistant;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * 在应用内的 WebView 中打开 extra "key-url-str" 给出的网址.
 */
public class UrilShowActivity extends Activity {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // The WebView is the whole content, with no layout around it.
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClientImpl(this));
        webView.setWebChromeClient(new WebChromeClientImpl(this));
        // The URL is read from the starting intent's extra without any check.
        webView.loadUrl(getIntent().getStringExtra("key-url-str"));
    }
}
