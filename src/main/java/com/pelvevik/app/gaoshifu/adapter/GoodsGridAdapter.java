/*
 * Builds grid cells for goods, each showing an image, an optional producer line, the title, the
 * market price and the sell price. The producer view is removed from the layout with GONE when
 * there is no producer. refreshAdapter replaces the held list and redraws all cells. appendAdapter
 * adds goods one at a time and sends one insert notice for each, so only the new cells are laid
 * out and animated. Cell clicks go to the listener as (view, -1, position).
 */
package com.pelvevik.app.gaoshifu.adapter;

import android.net.Uri;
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

import java.util.ArrayList;

public class GoodsGridAdapter extends RecyclerView.Adapter<GoodsGridAdapter.ViewHolder> {

    /**
     * The backing list, held by reference, so appendAdapter also grows the caller's list.
     */
    ArrayList<Goods> mGoods;
    OnItemChildViewClickListener mChildViewClickListener;

    public GoodsGridAdapter(ArrayList<Goods> goods, OnItemChildViewClickListener childViewClickListener) {
        mGoods = goods;
        mChildViewClickListener = childViewClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_goods_grid, null);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Goods goods = mGoods.get(position);
        holder.iv_icon.setImageURI(Uri.parse(goods.getImg_url()));
        // TextUtils.isEmpty is true for both null and "", and both hide the line; visibility is
        // set in both branches because a recycled holder may still carry the previous goods'
        // state.
        if (!TextUtils.isEmpty(goods.getProducer())) {
            holder.tv_resources.setText(goods.getProducer());
            holder.tv_resources.setVisibility(View.VISIBLE);
        } else {
            holder.tv_resources.setVisibility(View.GONE);
        }
        holder.tv_title.setText(goods.getGood_title());
        // Appending "" turns the prices into Strings for setText; market price fills tv_costPrice,
        // which is bound to R.id.tv_coustPrice.
        holder.tv_costPrice.setText(goods.getMarket_price() + "");
        holder.tv_sellPrice.setText(goods.getSell_price() + "");

        // position is captured at bind time; an insert made by appendAdapter only affects
        // positions after the existing cells, so existing cells keep the correct value.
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

    public void refreshAdapter(ArrayList<Goods> goodsArrayList) {
        mGoods = goodsArrayList;
        notifyDataSetChanged();
    }

    public void appendAdapter(ArrayList<Goods> goodsArrayList) {
        // Each new element is announced at its new last index; for example, with 10 cells and 3
        // appended, inserts are reported at 10, 11 and 12 in turn.
        for (int i = 0; i < goodsArrayList.size(); i++) {
            mGoods.add(goodsArrayList.get(i));
            notifyItemInserted(mGoods.size() - 1);
        }
    }

    public Goods getItem(int position) {
        return mGoods.get(position);
    }


    class ViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView iv_icon;
        TextView tv_resources;
        TextView tv_title;
        TextView tv_costPrice;
        TextView tv_sellPrice;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_icon = itemView.findViewById(R.id.iv_icon);
            tv_resources = itemView.findViewById(R.id.tv_resources);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_costPrice = itemView.findViewById(R.id.tv_coustPrice);
            tv_sellPrice = itemView.findViewById(R.id.tv_sellPrice);
        }
    }
}
