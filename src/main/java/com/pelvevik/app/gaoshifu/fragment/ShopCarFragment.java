/*
 * Shows the shopping-cart tab with the fragment_action layout, setting the host activity's title
 * when the view is created and again each time the fragment is unhidden.
 */
package com.pelvevik.app.gaoshifu.fragment;

import android.os.Bundle;
import android.view.View;

import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.activity.AppActivity;

public class ShopCarFragment extends BaseFragment {

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hidden fragments share the activity title bar, so the title is reapplied whenever this
        // one is shown.
        if (!hidden) {
            ((AppActivity) getActivity()).setTitle(getString(R.string.title_shopcar));
        }
    }

    @Override
    protected void initView(View view, Bundle saveInstanceState) {
        ((AppActivity) getActivity()).setTitle(getString(R.string.title_shopcar));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_action;
    }

    public ShopCarFragment() {

    }
    public static ShopCarFragment newInstance() {
        return new ShopCarFragment();
    }
}
