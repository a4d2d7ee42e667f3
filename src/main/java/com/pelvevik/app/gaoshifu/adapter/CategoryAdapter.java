/*
 * Binds Category beans to item_category cells, each an icon from a drawable resource and a name,
 * and sends cell taps to the listener passed in. The list is kept as given and is never changed
 * here, and its size is the cell count.
 */
package com.pelvevik.app.gaoshifu.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.bean.Category;
import com.pelvevik.app.gaoshifu.listener.OnItemChildViewClickListener;

import java.util.ArrayList;

/**
 * The home tab's category cells: a local icon over a name. A tap reports id -1 and the cell's
 * position, which the home tab maps to a screen.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {
    ArrayList<Category> mCategories;
    OnItemChildViewClickListener mChildViewClickListener;

    public CategoryAdapter(ArrayList<Category> categories, OnItemChildViewClickListener childViewClickListener) {
        mCategories = categories;
        mChildViewClickListener = childViewClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Category category = mCategories.get(position);
        // getIcon is a resource id, so the icon is set with setImageResource on the Fresco view
        // and not loaded from a URL.
        holder.iv_icon.setImageResource(category.getIcon());
        holder.tv_title.setText(category.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is not checked for null, so one must be given. position is the one
                // at bind time, which stays right while the list is unchanged.
                mChildViewClickListener.onItemChildViewClickListener(v, -1, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mCategories.size();
    }

    /**
     * Holds the two views, found once per inflated cell, so binding does no lookups.
     */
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
