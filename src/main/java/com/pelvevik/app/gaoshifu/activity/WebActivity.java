/*
 * Builds a screen around one WebView. onCreate makes iv_back visible, turns on JavaScript, routes
 * each page title to the activity title and loads the URL from the launching intent once.
 */
package com.pelvevik.app.gaoshifu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.fragment.BaseFragment;
import com.pelvevik.app.gaoshifu.utils.WebViewBaseClient;

/**
 * Shows the web page at the "url" extra under the common title bar, which takes the page's
 * title. The back button closes the screen.
 */
public class WebActivity extends AppActivity {
    WebView wv_web;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_web;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewVisibility(R.id.iv_back, View.VISIBLE);
        // Needs the layout from getContentViewId to be in place once super.onCreate has returned,
        // or this lookup finds nothing.
        wv_web = findViewById(R.id.wv_web);
        wv_web.getSettings().setJavaScriptEnabled(true);
        wv_web.setWebViewClient(new WebViewBaseClient());
        wv_web.setWebChromeClient(new WebChromeClient() {
            // Called again for each page the view moves to, so the title follows links.
            @Override
            public void onReceivedTitle(WebView view, String title) {
                setTitle(title);
            }
        });
        wv_web.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected BaseFragment getFirstFragment() {
        return null;
    }

    /**
     * Left empty, so the URL is read only once, in onCreate.
     */
    @Override
    protected void handleIntent(Intent intent) {

    }
}
