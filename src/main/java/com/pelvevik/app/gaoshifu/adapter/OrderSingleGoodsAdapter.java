/*
 * Binds OrderGoods beans to item_order_single_goods rows, one row per bean in the list. Each row
 * shows a Fresco image, the goods name, a price prefixed with ¥ and a quantity. The list is held
 * as given and not changed here, and taps go to an optional listener.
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

/**
 * Adapter for an order with a single goods line: the image, name, price and quantity in one row.
 * A tap reports id -1.
 */
public class OrderSingleGoodsAdapter extends RecyclerView.Adapter<OrderSingleGoodsAdapter.ViewHolder> {
    ArrayList<OrderGoods> mData;
    OnItemChildViewClickListener mChildViewClickListener;

    public OrderSingleGoodsAdapter(ArrayList<OrderGoods> data, OnItemChildViewClickListener childViewClickListener) {
        mData = data;
        mChildViewClickListener = childViewClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_single_goods, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        OrderGoods goods = mData.get(position);
        // The image string goes through Utils.getRelUrl before Fresco loads it.
        holder.iv_icon.setImageURI(Utils.getRelUrl(goods.getGoods_images()));
        holder.tv_title.setText(goods.getGoods_name());
        // Price and count are joined as text. Price "12.5" and count 3 show as "¥12.5" and "X 3",
        // and a null value would show as "null".
        holder.tv_sellPrice.setText("¥" + goods.getGoods_price());
        holder.tv_count.setText("X " + goods.getGoods_num());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be null, and then taps do nothing. position is the one at bind
                // time.
                if (mChildViewClickListener != null) {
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
     * Holds the four views, found once per inflated row.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView iv_icon;
        TextView tv_title;
        TextView tv_sellPrice;
        TextView tv_count;

        public ViewHolder(View view) {
            super(view);
            iv_icon = view.findViewById(R.id.iv_icon);
            tv_title = view.findViewById(R.id.tv_title);
            tv_sellPrice = view.findViewById(R.id.tv_sellPrice);
            tv_count = view.findViewById(R.id.tv_count);
        }
    }
}
