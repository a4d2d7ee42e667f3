/*
 * Builds one order-list page for each entry of a JSON array. Each entry gives the page title and
 * an int status, which is passed to OrderListFragment under the "pass_data" key. The page count is
 * the array length, and getItem and getPageTitle both read the entry at the same position.
 */
package com.pelvevik.app.gaoshifu.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.pelvevik.app.gaoshifu.fragment.OrderListFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderStatusAdapter extends FragmentPagerAdapter {
    JSONArray mArray;

    public OrderStatusAdapter(FragmentManager fm,JSONArray array) {
        super(fm);
        this.mArray = array;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        try {
            JSONObject object = mArray.getJSONObject(position);
            Bundle bundle = new Bundle();
            // The fragment receives the status in its arguments bundle under "pass_data".
            bundle.putInt("pass_data",object.getInt("status"));
            fragment = OrderListFragment.newInstance(bundle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = "";
        try {
            title = mArray.getJSONObject(position).getString("title");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return title;
    }
    @Override
    public int getCount() {
        return mArray.length();
    }
}
