/*
 * Opens on a master's detail page when launched with a non-empty pass_data string extra, and on
 * the master grid otherwise. The back button is made visible after base setup.
 */
package com.pelvevik.app.gaoshifu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.fragment.BaseFragment;
import com.pelvevik.app.gaoshifu.fragment.MasterGridFragment;
import com.pelvevik.app.gaoshifu.fragment.MasterInfoFragment;

public class MasterActivity extends AppActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewVisibility(R.id.iv_back, View.VISIBLE);
    }

    @Override
    protected BaseFragment getFirstFragment() {
        BaseFragment fragment;
        String masterStr = null;
        // The string is passed unchanged, under the same pass_data key, to MasterInfoFragment. A
        // missing or empty extra leads to MasterGridFragment instead.
        if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("pass_data"))
            masterStr = getIntent().getStringExtra("pass_data");
        if(!TextUtils.isEmpty(masterStr))
        {
            Bundle bundle = new Bundle();
            bundle.putString("pass_data", masterStr);
            fragment = MasterInfoFragment.newInstance(bundle);
        } else {
            fragment = MasterGridFragment.newInstance();
        }
        return fragment;
    }

    @Override
    protected void handleIntent(Intent intent) {

    }
}
