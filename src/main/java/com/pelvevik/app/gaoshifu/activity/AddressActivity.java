/*
 * Hosts AddressListFragment with the back arrow shown, passing one boolean flag from the launching
 * intent into the fragment's arguments.
 */
package com.pelvevik.app.gaoshifu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.fragment.AddressListFragment;
import com.pelvevik.app.gaoshifu.fragment.BaseFragment;

public class AddressActivity extends AppActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewVisibility(R.id.iv_back, View.VISIBLE);
    }

    @Override
    protected BaseFragment getFirstFragment() {
        Bundle bundle = new Bundle();
        // Copies the "obj1" extra under the same key; no extras bundle or no such key gives false,
        // so the fragment always gets a value.
        bundle.putBoolean("obj1", getIntent().getExtras() != null &&
                getIntent().getExtras().containsKey("obj1") ? getIntent().getBooleanExtra("obj1", false) : false);
        return AddressListFragment.newInstance(bundle);
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

}
