/*
 * Shows second-level categories as titled sections, each holding a three-column grid of its
 * children built with GoodsThreeLevelCategoryAdapter. A click on a grid cell becomes a call to
 * OnSubCategoryItemClickListener with the GoodsCategory for that cell. That category is looked up
 * from mCategories by the section position and the cell index. The outer adapter only routes
 * clicks and keeps no state beyond the context, the list and the listener.
 */
package com.pelvevik.app.gaoshifu.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.bean.GoodsCategory;
import com.pelvevik.app.gaoshifu.bean.GoodsSubCategory;
import com.pelvevik.app.gaoshifu.listener.OnItemChildViewClickListener;

import java.util.ArrayList;

public class GoodsSubCategoryAdapter extends RecyclerView.Adapter<GoodsSubCategoryAdapter.ViewHolder>{

    Context mContext;
    ArrayList<GoodsSubCategory> mCategories;
    /**
     * Called without a null check, so it must be set before any grid cell is clicked.
     */
    OnSubCategoryItemClickListener mOnSubCategoryItemClickListener;
    public GoodsSubCategoryAdapter(Context context
            ,ArrayList<GoodsSubCategory> categories,OnSubCategoryItemClickListener onSubCategoryItemClickListener)
    {
        mContext = context;
        mCategories = categories;
        this.mOnSubCategoryItemClickListener = onSubCategoryItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_goods_sub_category, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder,final int position) {
        final GoodsSubCategory category = mCategories.get(position);
        holder.tv_title.setText(category.getTitle());
        // A fresh GridLayoutManager and inner adapter are set on each bind, so a recycled section
        // never shows another section's children.
        holder.rv_list.setLayoutManager(new GridLayoutManager(mContext,3));
        holder.rv_list.setAdapter(new GoodsThreeLevelCategoryAdapter(category.getChildrenlist(), new OnItemChildViewClickListener() {
            @Override
            public void onItemChildViewClickListener(View view, int id, int index) {
                // The child is looked up again through mCategories by section position and cell
                // index; for example, section 1 and cell 2 give
                // mCategories.get(1).getChildrenlist().get(2).
                mOnSubCategoryItemClickListener.onSubCategoryItemClickListener(mCategories.get(position).getChildrenlist().get(index));
            }
        }));
    }

    @Override
    public int getItemCount() {
        return mCategories.size();
    }

    public GoodsSubCategory getItem(int position)
    {
        return mCategories.get(position);
    }

    protected static class  ViewHolder extends RecyclerView.ViewHolder
    {

        TextView tv_title;
        RecyclerView rv_list;

        public ViewHolder(final View view) {
            super(view);
            tv_title = view.findViewById(R.id.tv_title);
            rv_list = view.findViewById(R.id.rv_list);
        }
    }

    /**
     * Callback that receives the third-level GoodsCategory chosen inside a section.
     */
    public interface OnSubCategoryItemClickListener{
        public void onSubCategoryItemClickListener(GoodsCategory category);
    }
}
