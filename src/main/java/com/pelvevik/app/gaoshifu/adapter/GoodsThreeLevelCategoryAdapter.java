/*
 * Shows GoodsCategory entries, each with a title and an image whose path goes through
 * Utils.getRelUrl. Row clicks go to one OnItemChildViewClickListener with id -1 and the row
 * position. GoodsSubCategoryAdapter uses this adapter for the grid inside each section and maps
 * the position back to the child category.
 */
package com.pelvevik.app.gaoshifu.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.bean.GoodsCategory;
import com.pelvevik.app.gaoshifu.listener.OnItemChildViewClickListener;
import com.pelvevik.app.gaoshifu.utils.Utils;

import java.util.ArrayList;

public class GoodsThreeLevelCategoryAdapter extends RecyclerView.Adapter<GoodsThreeLevelCategoryAdapter.ViewHolder>{

    ArrayList<GoodsCategory> mCategories;

    /**
     * Called without a null check, so the constructor must receive a listener before any row is
     * clicked.
     */
    OnItemChildViewClickListener mChildViewClickListener;

    public GoodsThreeLevelCategoryAdapter(ArrayList<GoodsCategory> categories,OnItemChildViewClickListener childViewClickListener)
    {
        mCategories = categories;
        mChildViewClickListener = childViewClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_goods_three_level_category, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        GoodsCategory category = mCategories.get(position);
        holder.tv_title.setText(category.getTitle());
        holder.iv_icon.setImageURI(Utils.getRelUrl(category.getImg_url()));
        // A new click listener is set on each bind, so the captured position matches the row the
        // recycled holder now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChildViewClickListener.onItemChildViewClickListener(v,-1,position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mCategories.size();
    }

    /**
     * Reads by index from mCategories; an out-of-range position throws as ArrayList.get does.
     */
    public GoodsCategory getItem(int position)
    {
        return mCategories.get(position);
    }

    protected static class  ViewHolder extends RecyclerView.ViewHolder
    {

        SimpleDraweeView iv_icon;
        TextView tv_title;

        public ViewHolder(final View view) {
            super(view);
            iv_icon = view.findViewById(R.id.iv_icon);
            tv_title = view.findViewById(R.id.tv_title);

        }
    }


}
