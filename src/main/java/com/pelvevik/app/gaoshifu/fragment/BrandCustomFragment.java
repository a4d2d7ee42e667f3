/*
 * Shows a remote web page in a WebView and has a button that opens the custom-application form,
 * but only for a logged-in user. initView sets the title, configures the WebView's storage,
 * geolocation, JavaScript, cache and user agent, and then loads the page. onClick sends a user who
 * is not logged in to LoginActivity with a toast, and otherwise adds ApplyCustomFragment on top of
 * this one.
 */
package com.pelvevik.app.gaoshifu.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.activity.AppActivity;
import com.pelvevik.app.gaoshifu.activity.LoginActivity;
import com.pelvevik.app.gaoshifu.utils.Utils;
import com.pelvevik.app.gaoshifu.utils.WebViewBaseClient;

/**
 * 定制专属品牌
 */
public class BrandCustomFragment extends BaseFragment implements View.OnClickListener {

    WebView wv_web;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            ((AppActivity) getActivity()).setTitle(getString(R.string.title_brand_custom));
        }
    }

    @Override
    protected void initView(View view, Bundle saveInstanceState) {
        ((AppActivity) getActivity()).setTitle(getString(R.string.title_brand_custom));
        view.findViewById(R.id.tv_brandCustom).setOnClickListener(this);
        wv_web = view.findViewById(R.id.wv_web);
        wv_web.setWebViewClient(new WebViewBaseClient());
        WebSettings webSettings = wv_web.getSettings();
        webSettings.setDatabaseEnabled(true);
    	webSettings.setUseWideViewPort(true);
    	/*
    	 * Zoom out so the page content fits the screen width
    	 */
    	webSettings.setLoadWithOverviewMode(true);
    	webSettings.setGeolocationEnabled(true);
    	// Geolocation permission data is kept in the app's private "database" directory.
    	String dir = getBaseActivity().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
    	webSettings.setGeolocationDatabasePath(dir);
    	webSettings.setDomStorageEnabled(true);
    	// File access is off, and form data and passwords are not saved by the WebView.
    	webSettings.setAllowFileAccess(false);
    	webSettings.setSaveFormData(false);
    	webSettings.setSavePassword(false);
    	webSettings.setJavaScriptEnabled(true);
    	// 开启 Application Caches 功能  
        webSettings.setAppCacheEnabled(true);  
        webSettings.setAppCachePath(getBaseActivity().getCacheDir().getAbsolutePath());
        // LOAD_NO_CACHE makes each load go to the network, even though an app cache path is set
        // above.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The default user-agent string is kept and a fixed suffix is appended, so requests carry
        // the normal browser identity plus that marker.
        webSettings.setUserAgentString(webSettings.getUserAgentString()+";GYZH");
        
        // A software layer turns off hardware acceleration for this view only.
        wv_web.setLayerType(View.LAYER_TYPE_SOFTWARE, null); 
        wv_web.loadUrl("http://www.company.example/wap/brandinfo.aspx");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_brand_custom;
    }

    public static BrandCustomFragment newInstance() {
        return new BrandCustomFragment();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_brandCustom:
                // Without a login the form is not opened. The user is sent to the login screen and
                // stays on this fragment.
                if (!Utils.isLogin(getBaseActivity())) {
                    Intent loginIntent = new Intent(getBaseActivity(), LoginActivity.class);
                    startActivity(loginIntent);
                    Utils.showToast(getBaseActivity(), getString(R.string.please_login_first));
                    return;
                }
                getBaseActivity().addFragment(this, ApplyCustomFragment.newInstance());
                break;
        }
    }
}
