/*
 * Hosts ActionListFragment as the starting screen inside the shared AppActivity layout, with the
 * back arrow shown; it takes nothing from its launching intent.
 */
package com.pelvevik.app.gaoshifu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.fragment.ActionListFragment;
import com.pelvevik.app.gaoshifu.fragment.BaseFragment;

public class ActionActivity extends AppActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate because iv_back only exists once the base class has set the
        // content view.
        setViewVisibility(R.id.iv_back, View.VISIBLE);
    }

    @Override
    protected BaseFragment getFirstFragment() {
        return ActionListFragment.newInstance();
    }

    @Override
    protected void handleIntent(Intent intent) {
    }
}
