/*
 * Entry activity for recharging the balance. It shows the back button and puts
 * BalanceRechargeFragment in as the first fragment.
 */
package com.pelvevik.app.gaoshifu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.fragment.BalanceRechargeFragment;
import com.pelvevik.app.gaoshifu.fragment.BaseFragment;

/**
 * Desc 充值页面入口
 */

public class RechargeActivity extends AppActivity{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewVisibility(R.id.iv_back,android.view.View.VISIBLE);
    }

    @Override
    protected BaseFragment getFirstFragment() {
        // A new fragment instance is created each time the base class asks for the first fragment.
        return BalanceRechargeFragment.newInstance();
    }

    @Override
    protected void handleIntent(Intent intent) {

    }
}
