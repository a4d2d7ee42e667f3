package com.pelvevik.app.gaoshifu.utils;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient that opens links inside the same WebView instead of the system browser.
 */
public class WebViewBaseClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
