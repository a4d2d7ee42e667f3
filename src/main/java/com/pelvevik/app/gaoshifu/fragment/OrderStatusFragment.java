/*
 * Shows the order lists as tabs over a ViewPager and sets the title whenever the fragment is
 * shown. initView builds OrderStatusAdapter from the order_status JSON array string resource,
 * links the TabLayout to the pager and selects the tab given under "obj1", defaulting to the
 * first. setCurrentTab lets callers switch tabs later.
 */
package com.pelvevik.app.gaoshifu.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.activity.AppActivity;
import com.pelvevik.app.gaoshifu.adapter.OrderStatusAdapter;

import org.json.JSONArray;
import org.json.JSONException;

public class OrderStatusFragment extends BaseFragment {

    TabLayout tl_layout;
    ViewPager vp_pager;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            ((AppActivity) getActivity()).setTitle(getString(R.string.title_order_list));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_order_status;
    }

    @Override
    protected void initView(View view, Bundle saveInstanceState) {
        ((AppActivity) getActivity()).setTitle(getString(R.string.title_order_list));
        tl_layout = view.findViewById(R.id.tl_layout);
        vp_pager = view.findViewById(R.id.vp_pager);
        try {
            // Pages are added through the activity's fragment manager. If the resource does not
            // parse as JSON, the exception is printed and the pager is left without an adapter.
            vp_pager.setAdapter(new OrderStatusAdapter(getActivity().getSupportFragmentManager(), new JSONArray(getString(R.string.order_status))));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        tl_layout.setupWithViewPager(vp_pager);
        tl_layout.setTabMode(TabLayout.MODE_FIXED);
        int i = 0;
        if (getArguments() != null && getArguments().containsKey("obj1")) {
            i = getArguments().getInt("obj1");
        }
        vp_pager.setCurrentItem(i);
    }

    public void setCurrentTab(int index) {
        // Returns quietly when called before initView has assigned vp_pager.
        if (vp_pager == null) return;
        // Skips indexes greater than the adapter's page count.
        if (vp_pager.getAdapter().getCount() >= index) {
            vp_pager.setCurrentItem(index);
        }
    }

    public static OrderStatusFragment newInstance() {
        return new OrderStatusFragment();
    }

    public static OrderStatusFragment newInstance(Bundle bundle) {
        OrderStatusFragment fragment = newInstance();
        fragment.setArguments(bundle);
        return fragment;
    }
}
