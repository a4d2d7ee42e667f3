package com.pelvevik.app.gaoshifu.adapter;

import android.view.View;
import android.view.ViewGroup;

/**
 * Data source for a tag view: a count, an item and a view for each position.
 */
public abstract class BaseTagAdapter {

    /**
     * 获取数据的大小
     * @return
     */
    public abstract int getCount();

    /**
     * 根据位置来获得数据
     * @param position
     * @return
     */
    public abstract Object getItem(int position);

    /**
     * 获取对应的视图View
     * @param parent
     * @param position
     * @return
     */
    public abstract View getView(ViewGroup parent, int position);

    /**
     * Selection hooks are empty by default, so subclasses override only the ones they need.
     */
    public void onSelect(ViewGroup parent, View view, int position){}

    public void onUnSelect(ViewGroup parent, View view, int position){}


}
