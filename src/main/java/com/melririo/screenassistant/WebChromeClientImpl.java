/*
 * Chrome client for UrilShowActivity's web view; it holds the activity, and its progress callback
 * does nothing.
 */
package com.melririo.screenassistant;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class WebChromeClientImpl extends WebChromeClient {

    final UrilShowActivity activity;

    WebChromeClientImpl(UrilShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {

    }
}
