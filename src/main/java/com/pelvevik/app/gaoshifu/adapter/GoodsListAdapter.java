/*
 * Shows goods as list rows holding an image, an optional producer line, the title, the sell price
 * and the getXL value. The image path is passed through Utils.getRelUrl before loading. refresh
 * replaces the held list and append adds into it; both redraw every row. A row click reports
 * (view, -1, position) to the listener.
 */
package com.pelvevik.app.gaoshifu.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.bean.Goods;
import com.pelvevik.app.gaoshifu.listener.OnItemChildViewClickListener;
import com.pelvevik.app.gaoshifu.utils.Utils;

import java.util.ArrayList;

public class GoodsListAdapter extends RecyclerView.Adapter<GoodsListAdapter.ViewHolder> {

    /**
     * The backing list, held by reference, so append also changes the caller's list.
     */
    ArrayList<Goods> mGoods;
    OnItemChildViewClickListener mChildViewClickListener;

    public GoodsListAdapter(ArrayList<Goods> goods, OnItemChildViewClickListener childViewClickListener) {
        mGoods = goods;
        mChildViewClickListener = childViewClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent and attachToRoot false keeps the row's XML layout params while
        // leaving the attaching to RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_goods_list, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Goods goods = mGoods.get(position);
        holder.iv_icon.setImageURI(Utils.getRelUrl(goods.getImg_url()));
        // TextUtils.isEmpty treats null and "" alike; both branches set visibility so that a
        // recycled row does not keep the previous goods' producer line.
        if (!TextUtils.isEmpty(goods.getProducer())) {
            holder.tv_resources.setText(goods.getProducer());
            holder.tv_resources.setVisibility(View.VISIBLE);
        } else {
            holder.tv_resources.setVisibility(View.GONE);
        }
        holder.tv_title.setText(goods.getGood_title());
        // Appending "" turns the numeric values into Strings so that setText shows them as text.
        holder.tv_sellPrice.setText(goods.getSell_price() + "");
        holder.tv_sales.setText(goods.getXL() + "");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChildViewClickListener.onItemChildViewClickListener(v, -1,position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mGoods.size();
    }

    public Goods getItem(int position) {
        return mGoods.get(position);
    }

    public void refresh(ArrayList<Goods> datas) {
        mGoods = datas;
        notifyDataSetChanged();
    }

    /**
     * The new goods are added to the end of the held list; the full notify then rebinds every row,
     * including the ones that were already there.
     */
    public void append(ArrayList<Goods> datas) {
        mGoods.addAll(datas);
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView iv_icon;
        TextView tv_title;
        TextView tv_resources;
        TextView tv_sellPrice;
        TextView tv_sales;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_icon = itemView.findViewById(R.id.iv_icon);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_resources = itemView.findViewById(R.id.tv_resources);
            tv_sellPrice = itemView.findViewById(R.id.tv_sellPrice);
            tv_sales = itemView.findViewById(R.id.tv_sales);
        }
    }
}
