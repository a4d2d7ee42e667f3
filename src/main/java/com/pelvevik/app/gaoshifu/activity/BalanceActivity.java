/*
 * Hosts BalanceFragment with the back arrow shown. When a later intent with an "obj1" extra
 * reaches this running instance, it pops back to the first fragment.
 */
package com.pelvevik.app.gaoshifu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.fragment.BalanceFragment;
import com.pelvevik.app.gaoshifu.fragment.BaseFragment;

public class BalanceActivity extends AppActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewVisibility(R.id.iv_back, View.VISIBLE);
    }

    @Override
    protected BaseFragment getFirstFragment() {
        return BalanceFragment.newInstance();
    }

    @Override
    protected void handleIntent(Intent intent) {
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the presence of the key matters; its value is never read.
        if (intent.getExtras() != null && intent.getExtras().containsKey("obj1")) {

            showFirstFragmentOnly();
        }
    }


    public void showFirstFragmentOnly() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // popBackStack only schedules each pop, so the count stays fixed during the loop:
                // with 4 entries, i runs from 1 to 3, popping three times and leaving the first.
                for (int i = 1; i < getSupportFragmentManager().getBackStackEntryCount(); i++) {
                    getSupportFragmentManager().popBackStack();
                }
            }
        });

    }
}
