/*
 * Shows the master certificate type fragment as the first screen of an AppActivity host. The back
 * button is made visible once the base onCreate has run. Incoming intents are ignored.
 */
package com.pelvevik.app.gaoshifu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.fragment.BaseFragment;
import com.pelvevik.app.gaoshifu.fragment.MasterCertificateTypeFragment;

public class MasterCertificateActivity extends AppActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewVisibility(R.id.iv_back, View.VISIBLE);
    }

    @Override
    protected BaseFragment getFirstFragment() {
        return MasterCertificateTypeFragment.newInstance();
    }

    @Override
    protected void handleIntent(Intent intent) {

    }
}
