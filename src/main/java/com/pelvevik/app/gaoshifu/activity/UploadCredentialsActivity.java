/*
 * Shows the credential-upload screen: onCreate shows the back button and sets the title over the
 * layout from getContentViewId, with no fragment supplied and nothing read from the launching
 * intent.
 */
package com.pelvevik.app.gaoshifu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.fragment.BaseFragment;

/**
 * 上传证件
 */
public class UploadCredentialsActivity extends AppActivity {
    @Override
    protected BaseFragment getFirstFragment() {
        return null;
    }

    @Override
    protected void handleIntent(Intent intent) {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewVisibility(R.id.iv_back, View.VISIBLE);
        setTitle(getString(R.string.title_upload_credentials));
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_upload_credentials;
    }

    /**
     * Only defers to the base class; this screen releases nothing of its own.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
