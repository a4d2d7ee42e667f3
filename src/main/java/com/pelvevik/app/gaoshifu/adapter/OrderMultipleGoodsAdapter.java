/*
 * Shows a compact row for each ordered goods, with its image and an "X n" quantity label, read
 * from the list passed in. A row click goes to the child-view listener with -1 in the view-id slot
 * and the bound position. That lets the caller tell whole-row clicks apart from clicks on inner
 * views.
 */
package com.pelvevik.app.gaoshifu.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.bean.OrderGoods;
import com.pelvevik.app.gaoshifu.listener.OnItemChildViewClickListener;
import com.pelvevik.app.gaoshifu.utils.Utils;

import java.util.ArrayList;

public class OrderMultipleGoodsAdapter extends RecyclerView.Adapter<OrderMultipleGoodsAdapter.ViewHolder> {
    /**
     * This is the caller's own list held by reference, so the caller's edits to it show up once
     * the adapter is notified.
     */
    ArrayList<OrderGoods> mData;
    public OrderMultipleGoodsAdapter(ArrayList<OrderGoods> data, OnItemChildViewClickListener childViewClickListener){
        mData = data;
        mChildViewClickListener = childViewClickListener;
    }

    /**
     * May be null, so each click checks it before calling.
     */
    OnItemChildViewClickListener mChildViewClickListener;
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_multiple_goods, parent,false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        OrderGoods goods = mData.get(position);
        // A goods_num of 3 makes the label read "X 3".
        holder.tv_title.setText("X "+ goods.getGoods_num());
        // Utils.getRelUrl turns the goods image path into the URI that the drawee view loads.
        holder.iv_icon.setImageURI(Utils.getRelUrl(goods.getGoods_images()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mChildViewClickListener != null) {
                    // -1 in the id slot marks a click on the whole row rather than on a child
                    // view.
                    mChildViewClickListener.onItemChildViewClickListener(v, -1, position);
                }
            }
        });
    }
    @Override
    public int getItemCount() {
        return mData.size();
    }
    /**
     * Like the list itself, this throws IndexOutOfBoundsException for a position outside
     * 0..size-1.
     */
    public OrderGoods getItem(int position) {
        return mData.get(position);
    }
    protected static class ViewHolder extends RecyclerView.ViewHolder{
        SimpleDraweeView iv_icon;
        TextView tv_title;
        public ViewHolder(View view){
            super(view);
            iv_icon = view.findViewById(R.id.iv_icon);
            tv_title = view.findViewById(R.id.tv_title);

        }
    }
}
