/*
 * Keeps every link inside the same web view by loading the URL itself and reporting the navigation
 * handled.
 */
package com.melririo.screenassistant;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class WebViewClientImpl extends WebViewClient {
    final UrilShowActivity activity;

    WebViewClientImpl(UrilShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true tells the WebView the load was handled here, so it does not open the URL
        // itself.
        view.loadUrl(url);
        return true;
    }
}
