/*
 * Shows user reviews with avatar, nickname, text, date and star rating, backed by a list that
 * refresh replaces and append extends. A row click goes to the child-view listener with -1 as the
 * id and the position captured when the row was bound.
 */
package com.pelvevik.app.gaoshifu.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.bean.Reviews;
import com.pelvevik.app.gaoshifu.listener.OnItemChildViewClickListener;

import java.util.ArrayList;
import java.util.List;

public class ReviewsListAdapter extends RecyclerView.Adapter<ReviewsListAdapter.ViewHolder>{
    ArrayList<Reviews> mdatas;
    OnItemChildViewClickListener mClickListener;
    public ReviewsListAdapter(ArrayList<Reviews> mdatas,OnItemChildViewClickListener clickListener){
        this.mdatas = mdatas;
        mClickListener = clickListener;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reviews, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Reviews reviews = mdatas.get(position);
        // The logo string is parsed as it is, with no host prefix added.
        holder.iv_icon.setImageURI(Uri.parse(reviews.getUser_logo()));
        holder.tv_name.setText(reviews.getNick_name());
        holder.tv_reviews.setText(reviews.getEvalcontent());
        holder.tv_date.setText(reviews.getAdd_time());
        // The review's evalscore sets the RatingBar's stars directly.
        holder.rb_bar.setRating(reviews.getEvalscore());
        // A new listener is set on each bind, so a recycled row reports the position it was last
        // bound to.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null){
                    mClickListener.onItemChildViewClickListener(v,-1,position);
                }
            }
        });
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder{
        SimpleDraweeView iv_icon;
        TextView tv_name,tv_reviews,tv_date;
        RatingBar rb_bar;
        public ViewHolder(View view){
            super(view);
            iv_icon = view.findViewById(R.id.iv_icon);
            tv_name = view.findViewById(R.id.tv_name);
            rb_bar = view.findViewById(R.id.rb_bar);
            tv_reviews = view.findViewById(R.id.tv_reviews);
            tv_date = view.findViewById(R.id.tv_date);
        }
    }

    @Override
    public int getItemCount() {
        return mdatas.size();
    }
    public Reviews getItem(int position) {
        return mdatas.get(position);
    }
    /**
     * Swaps in the given list by reference and redraws all rows.
     */
    public void refresh(final ArrayList<Reviews> mdatas) {
        this.mdatas = mdatas;
        notifyDataSetChanged();
    }
    /**
     * Appends to the current list in place, so the list last passed to the constructor or refresh
     * grows as well.
     */
    public  void append(final List<Reviews> mdatas) {
        this.mdatas.addAll(mdatas);
        notifyDataSetChanged();

    }
}
