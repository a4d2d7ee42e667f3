/*
 * Lists the goods of an order with image, name, price and count, and can offer a review button for
 * each goods. The list and the isCanReviews flag are fixed at construction, and onBindViewHolder
 * decides for each row whether the review button shows. Row clicks and review-button clicks both
 * go to one listener. The row passes -1 as the id and the button passes its own view id, so the
 * caller tells them apart by that argument.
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

public class OrderReveiwsGoodsAdapter extends RecyclerView.Adapter<OrderReveiwsGoodsAdapter.ViewHolder> {
    ArrayList<OrderGoods> mData;
    /**
     * The only constructor assigns this, so the default true is always overwritten.
     */
    boolean isCanReviews = true;
    public OrderReveiwsGoodsAdapter(ArrayList<OrderGoods> data,boolean isCanReviews, OnItemChildViewClickListener childViewClickListener){
        mData = data;
        this.isCanReviews = isCanReviews;
        mChildViewClickListener = childViewClickListener;
    }

    OnItemChildViewClickListener mChildViewClickListener;
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reviews_order_goods, parent,false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        OrderGoods goods = mData.get(position);
        holder.iv_icon.setImageURI(Utils.getRelUrl(goods.getGoods_images()));
        holder.tv_title.setText(goods.getGoods_name());
        // Appending "" hands setText a string. If the value is an int, TextView's int overload
        // would otherwise treat it as a resource id.
        holder.tv_sellPrice.setText(goods.getGoods_price()+"");
        holder.tv_count.setText(goods.getGoods_num()+"");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mChildViewClickListener != null) {
                    mChildViewClickListener.onItemChildViewClickListener(v, -1, position);
                }
            }
        });
        // The button shows only when the adapter allows reviews and this goods has is_ping 0. For
        // example, isCanReviews true with is_ping 1 hides it.
        if(isCanReviews && goods.getIs_ping() == 0) {
            holder.tv_reviews.setVisibility(View.VISIBLE);
            holder.tv_reviews.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                        if (mChildViewClickListener != null) {
                            // Passing the button's own id instead of -1 tells the listener this
                            // was a review tap.
                            mChildViewClickListener.onItemChildViewClickListener(view, view.getId(), position);
                        }
                }
            });
        }else{
            // Holders are recycled, so this branch must undo a VISIBLE set for an earlier row.
            // INVISIBLE keeps the button's space, so the row layout stays the same either way.
            holder.tv_reviews.setVisibility(View.INVISIBLE);
        }
    }
    @Override
    public int getItemCount() {
        return mData.size();
    }
    public  OrderGoods getItem(int position) {
        return mData.get(position);
    }
    protected static class ViewHolder extends RecyclerView.ViewHolder{
        SimpleDraweeView iv_icon;
        TextView tv_title,tv_sellPrice,tv_count,tv_reviews;
        public ViewHolder(View view){
            super(view);
            iv_icon = view.findViewById(R.id.iv_icon);
            tv_title = view.findViewById(R.id.tv_title);
            tv_sellPrice = view.findViewById(R.id.tv_sellPrice);
            tv_count = view.findViewById(R.id.tv_count);
            tv_reviews = view.findViewById(R.id.tv_reviews);
        }
    }
}
