/*
 * Binds forum post categories to rows with a name and an icon, and passes a row tap to the
 * listener as child id -1 plus the row index. refresh replaces the backing list and append extends
 * it in place, both followed by a full redraw.
 */
package com.pelvevik.app.gaoshifu.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.bean.BBSCategory;
import com.pelvevik.app.gaoshifu.listener.OnItemChildViewClickListener;

import java.util.ArrayList;

/**
 * 帖子分类
 */
public class BBSCategoryAdapter extends RecyclerView.Adapter<BBSCategoryAdapter.ViewHolder> {

    ArrayList<BBSCategory> mdatas;
    OnItemChildViewClickListener mClickListener;

    public BBSCategoryAdapter(ArrayList<BBSCategory> mdatas, OnItemChildViewClickListener clickListener){
        this.mdatas = mdatas;
        this.mClickListener = clickListener;
    }

    @Override
    public BBSCategoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_bbs_category, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        BBSCategory category = mdatas.get(position);
        holder.tv_title.setText(category.getClass_name());
        // The image string is parsed to a Uri and set as it is; unlike the business adapter, no
        // host is put in front of relative paths.
        holder.iv_icon.setImageURI(Uri.parse(category.getImg_url()));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // There is no null check here, so a listener must be passed to the constructor
                // before any row is tapped.
                mClickListener.onItemChildViewClickListener(view,-1,position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mdatas.size();
    }

    public BBSCategory getItem(int position){
        return mdatas.get(position);
    }

    public void refresh(ArrayList<BBSCategory> mdatas){
        this.mdatas = mdatas;
        notifyDataSetChanged();
    }
    public void append(ArrayList<BBSCategory> mdatas){
        // The list passed in earlier grows as well, since it is the same object.
        this.mdatas.addAll(mdatas);
        notifyDataSetChanged();
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder{
        ImageView iv_icon;
        TextView tv_title;
        public ViewHolder(View view){
            super(view);
            iv_icon = view.findViewById(R.id.iv_icon);
            tv_title = view.findViewById(R.id.tv_title);


        }
    }
}
