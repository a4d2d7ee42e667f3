/*
 * Fills a category grid from the caller's list. getItemCount caps the grid and so decides which
 * cell is the last. onBindViewHolder then shows a category's title and image URL in every other
 * cell, and a fixed label and icon in the last one. Every tap, the last cell's included, goes to
 * the child-view listener with -1 and the cell position.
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

/**
 * Category grid of at most 8 cells. Up to 7 come from mCategories and the last is a fixed "more"
 * entry.
 */
public class ShopNavigateAdapter extends RecyclerView.Adapter<ShopNavigateAdapter.ViewHolder> {
    ArrayList<GoodsCategory> mCategories;
    OnItemChildViewClickListener mChildViewClickListener;

    public ShopNavigateAdapter(ArrayList<GoodsCategory> categories, OnItemChildViewClickListener childViewClickListener) {
        mCategories = categories;
        mChildViewClickListener = childViewClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, null);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Every cell but the last reads mCategories, at most its first 7.
        if (position != getItemCount() - 1) {
            GoodsCategory category = mCategories.get(position);
            holder.tv_title.setText(category.getTitle());
            holder.iv_icon.setImageURI(Utils.getRelUrl(category.getImg_url()));
        } else {
            // The fixed cell always sits at the final position, so with fewer than 7 categories
            // its position equals the list size.
            holder.tv_title.setText("更多");
            holder.iv_icon.setImageResource(R.mipmap.icon_nav8);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener tells the fixed cell apart only by its position.
                mChildViewClickListener.onItemChildViewClickListener(v,-1,position);
            }
        });
    }

    /**
     * With 3 categories the count is 4 and position 3 is the fixed cell. With 10 it is 8, so
     * categories from index 7 on are never shown. An empty list gives 1 cell, the fixed one alone.
     */
    @Override
    public int getItemCount() {
        // 8, or one more than the categories when fewer than 7 came.
        return Math.min(8, mCategories.size() + 1);
    }

    /**
     * Only meaningful for category cells; with fewer than 7 categories, the fixed cell's position
     * is past the list's end and get throws.
     */
    public GoodsCategory getItem(int position) {
        return mCategories.get(position);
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
