/*
 * Hosts one of three goods fragments, chosen by boolean extras on the launching intent: goods
 * details, the category list, or a goods list by default. handleIntent copies the title and
 * pass_data id into fields, and getFirstFragment puts them back under the same keys for the chosen
 * fragment, so handleIntent must run before the fragment is built.
 */
package com.pelvevik.app.gaoshifu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.fragment.BaseFragment;
import com.pelvevik.app.gaoshifu.fragment.GoodsCategoryFragment;
import com.pelvevik.app.gaoshifu.fragment.GoodsInfoFragment;
import com.pelvevik.app.gaoshifu.fragment.GoodsListFragment;

public class ShopActivity extends AppActivity {

    // 活动 或 商品详情
    long id;

    String title;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewVisibility(R.id.iv_back, View.VISIBLE);
    }

    @Override
    protected BaseFragment getFirstFragment() {

        Bundle bundle = new Bundle();
        BaseFragment fragment = null;
        // 从商品信息 跳过来的
        if (getIntent().getBooleanExtra("is_goods_info", false)) {
            bundle.putString("title", title);
            bundle.putLong("pass_data", id);
            fragment = GoodsInfoFragment.newInstance(bundle);
        } else if (getIntent().getBooleanExtra("is_more", false)) {
            // The category screen is created without a bundle, so title, id and obj1 are not
            // passed on.
            fragment = GoodsCategoryFragment.newInstance();
        } else {
            bundle.putString("title", title);
            bundle.putLong("pass_data", id);
            // Only the list fragment also receives obj1, copied straight from the launching
            // intent.
            bundle.putString("obj1", getIntent().getStringExtra("obj1"));
            fragment = GoodsListFragment.newInstance(bundle);
        }
        return fragment;
    }

    @Override
    protected void handleIntent(Intent intent) {
        title = intent.getStringExtra("title");
        // A missing pass_data extra yields 0.
        id = intent.getLongExtra("pass_data", 0);
    }
}
