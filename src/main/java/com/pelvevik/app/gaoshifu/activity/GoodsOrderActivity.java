/*
 * Shows the goods order list in an OrderStatusFragment, opened on the tab given by the int extra
 * obj1, with 0 as the default. ConfirmOrderActiviy sends 1 after a confirmed payment and 0
 * otherwise.
 */
package com.pelvevik.app.gaoshifu.activity;

import android.content.Intent;
import android.os.Bundle;

import com.pelvevik.app.gaoshifu.fragment.BaseFragment;
import com.pelvevik.app.gaoshifu.fragment.OrderStatusFragment;

/**
 *我的商品订单
 */

public class GoodsOrderActivity extends AppActivity {
    OrderStatusFragment mOrderStatusFragment;
    int tabIndex=0;
    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        // When the activity's current intent has obj1, the index from the newly delivered intent
        // switches the existing fragment's tab.
        if(getIntent()!=null&&getIntent().getExtras()!=null&&getIntent().getExtras().containsKey("obj1")){
            tabIndex=intent.getIntExtra("obj1",0);
            mOrderStatusFragment.setCurrentTab(tabIndex);
        }
    }
    @Override
    protected BaseFragment getFirstFragment() {
        // The tab index read in handleIntent is passed to the fragment under the same obj1 key.
        Bundle bundle=new Bundle();
        bundle.putInt("obj1",tabIndex);
        mOrderStatusFragment=OrderStatusFragment.newInstance(bundle);
        return mOrderStatusFragment;
    }

    @Override
    protected void handleIntent(Intent intent) {
        tabIndex= intent.getIntExtra("obj1",0);
    }
}
