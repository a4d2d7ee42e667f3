/*
 * Hosts SelectCityFragment for choosing a location. It passes along whether an area, not just a
 * city, should be selected.
 */
package com.pelvevik.app.gaoshifu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelvevik.app.gaoshifu.fragment.BaseFragment;
import com.pelvevik.app.gaoshifu.fragment.SelectCityFragment;

/**
 * Desc 选择地址
 */

public class SelectCityActivity extends AppActivity{

    @Override
    protected BaseFragment getFirstFragment() {
        Bundle bundle=new Bundle();
        // The "is_select_area" extra defaults to false when the launching intent lacks it, and it
        // is copied into the fragment's arguments.
        bundle.putBoolean("is_select_area",getIntent().getBooleanExtra("is_select_area",false));
        return SelectCityFragment.newInstance(bundle);
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    Context getContext(){
        return this;
    }
}
