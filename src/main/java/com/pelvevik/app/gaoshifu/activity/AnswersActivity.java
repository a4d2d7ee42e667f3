/*
 * Hosts AnswersListFragment as the starting screen inside the shared AppActivity layout, with the
 * back arrow shown; the launching intent is not read.
 */
package com.pelvevik.app.gaoshifu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.fragment.AnswersListFragment;
import com.pelvevik.app.gaoshifu.fragment.BaseFragment;

/**
 * 问答列表
 */
public class AnswersActivity extends AppActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate because iv_back only exists once the base class has set the
        // content view.
        setViewVisibility(R.id.iv_back, View.VISIBLE);
    }

    @Override
    protected BaseFragment getFirstFragment() {
        return AnswersListFragment.newInstance();
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

}
