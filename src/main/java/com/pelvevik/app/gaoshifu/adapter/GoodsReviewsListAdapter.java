/*
 * Lists GoodsReviews entries in a RecyclerView, each row showing the reviewer's avatar, name,
 * review text, date and score. Avatar paths pass through Utils.getRelUrl before reaching the
 * SimpleDraweeView. A row click goes to the optional listener with id -1 and the bound position.
 * refresh replaces the list and append adds to it, and both are followed by a full rebind.
 */
package com.pelvevik.app.gaoshifu.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.bean.GoodsReviews;
import com.pelvevik.app.gaoshifu.listener.OnItemChildViewClickListener;
import com.pelvevik.app.gaoshifu.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class GoodsReviewsListAdapter extends RecyclerView.Adapter<GoodsReviewsListAdapter.ViewHolder>{

    ArrayList<GoodsReviews> mdatas;

    OnItemChildViewClickListener mClickListener;
    public GoodsReviewsListAdapter(ArrayList<GoodsReviews> mdatas,OnItemChildViewClickListener clickListener)
    {
        this.mdatas = mdatas;
        this.mClickListener = clickListener;
    }

    @Override
    public GoodsReviewsListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reviews, parent, false);
        return new GoodsReviewsListAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(GoodsReviewsListAdapter.ViewHolder holder
            , final int position) {
        GoodsReviews bean = mdatas.get(position);
        holder.iv_icon.setImageURI(Utils.getRelUrl(bean.getUser_logo()));
        holder.tv_name.setText(bean.getGeval_username());
        holder.tv_reviews.setText(bean.getGeval_content());
        holder.tv_date.setText(bean.getGeval_addtime());
        // The score goes straight to setRating; how many stars it fills depends on the RatingBar's
        // numStars and step size in the layout.
        holder.rb_bar.setRating(bean.getGeval_scores());

        // position is captured at bind time; because refresh and append call notifyDataSetChanged,
        // every row is rebound and keeps a current position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null)
                {
                    mClickListener.onItemChildViewClickListener(v,-1,position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mdatas.size();
    }

    public GoodsReviews getItem(int position)
    {
        return mdatas.get(position);
    }
    // 刷新数据
    public void refresh(ArrayList<GoodsReviews> mdatas)
    {
        this.mdatas = mdatas;
        this.notifyDataSetChanged();
    }
    // 刷新数据
    public void append(List<GoodsReviews> mdatas)
    {
        this.mdatas.addAll(mdatas);
        this.notifyDataSetChanged();
    }

    /**
     * Caches the row's views once per inflated item.
     */
    protected static class  ViewHolder extends RecyclerView.ViewHolder
    {

        SimpleDraweeView iv_icon;
        TextView tv_name;
        RatingBar rb_bar;
        TextView tv_reviews;
        TextView tv_date;


        public ViewHolder(final View view) {
            super(view);
            iv_icon = view.findViewById(R.id.iv_icon);
            tv_name = view.findViewById(R.id.tv_name);
            rb_bar = view.findViewById(R.id.rb_bar);
            tv_reviews = view.findViewById(R.id.tv_reviews);
            tv_date = view.findViewById(R.id.tv_date);
        }
    }
}
