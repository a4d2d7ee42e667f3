/*
 * Shows the cart goods on an order confirmation screen as small rows holding the goods image and a
 * quantity label. The list is fixed at construction, since no refresh or append method exists
 * here. The image path goes through Utils.getRelUrl before loading. A row click reports (view, -1,
 * position) to the listener.
 */
package com.pelvevik.app.gaoshifu.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.bean.ShopCarGoods;
import com.pelvevik.app.gaoshifu.listener.OnItemChildViewClickListener;
import com.pelvevik.app.gaoshifu.utils.Utils;

import java.util.ArrayList;

public class ConfirmOrderGoodsAdapter extends RecyclerView.Adapter<ConfirmOrderGoodsAdapter.ViewHolder> {


    /**
     * Held by reference; the rows reflect this list's size and order.
     */
    ArrayList<ShopCarGoods> mShopCarGoods;
    OnItemChildViewClickListener mChildViewClickListener;

    public ConfirmOrderGoodsAdapter(ArrayList<ShopCarGoods> shopCarGoods, OnItemChildViewClickListener childViewClickListener) {
        mShopCarGoods = shopCarGoods;
        mChildViewClickListener = childViewClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A null parent means the root's XML LayoutParams are not applied, so the layout manager's
        // default params are used instead.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_confirm_order_goods, null);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        ShopCarGoods goods = mShopCarGoods.get(position);
        // A goods count of 3, for example, is shown as "X 3".
        holder.tv_title.setText("X " + goods.getCount());
        // Unlike the adapters that call Uri.parse, this one passes the stored image path through
        // Utils.getRelUrl before handing it to the image view.
        holder.iv_icon.setImageURI(Utils.getRelUrl(goods.getGoodimg()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the bind-time index captured in the final parameter, and is passed
                // as the third argument with -1 as the second.
                mChildViewClickListener.onItemChildViewClickListener(v, -1,position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mShopCarGoods.size();
    }

    public ShopCarGoods getItem(int position) {
        return mShopCarGoods.get(position);
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView iv_icon;
        TextView tv_title;

        public ViewHolder(View view) {
            super(view);
            iv_icon = view.findViewById(R.id.iv_icon);
            tv_title = view.findViewById(R.id.tv_title);
        }
    }
}
