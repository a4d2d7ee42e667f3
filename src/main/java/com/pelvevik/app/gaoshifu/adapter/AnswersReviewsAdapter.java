/*
 * Binds the reviews of an answer to rows, each showing the author's avatar, nickname, time and
 * text; there is no click listener. The list is kept by reference: refresh replaces it, while the
 * two append overloads add a page of reviews or a single review to it, each followed by a full
 * redraw.
 */
package com.pelvevik.app.gaoshifu.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.bean.AnswersReviews;

import java.util.ArrayList;

/**
 * 问答的评论列表
 */
public class AnswersReviewsAdapter extends RecyclerView.Adapter<AnswersReviewsAdapter.ViewHolder> {

    ArrayList<AnswersReviews> mdatas;

    public AnswersReviewsAdapter(ArrayList<AnswersReviews> mdatas){
        this.mdatas = mdatas;
    }

    @Override
    public AnswersReviewsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_answers_reviews, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        AnswersReviews bean = mdatas.get(position);
        // Uri.parse turns the logo string into the Uri the drawee view loads; the string is used
        // as it is, with no host added.
        holder.iv_icon.setImageURI(Uri.parse(bean.getUser_logo()));
        holder.tv_name.setText(bean.getNick_name());
        holder.tv_timsgo.setText(bean.getAdd_time());
        holder.tv_reviews.setText(bean.getPingcontent());
    }

    @Override
    public int getItemCount() {
        return mdatas.size();
    }

    public AnswersReviews getItem(int position){
        return mdatas.get(position);
    }

    public void refresh(ArrayList<AnswersReviews> mdatas){
        this.mdatas = mdatas;
        notifyDataSetChanged();
    }
    public void append(ArrayList<AnswersReviews> mdatas){
        // Grows the current list in place, so the list object passed to the constructor or to
        // refresh changes too.
        this.mdatas.addAll(mdatas);
        notifyDataSetChanged();
    }
    /**
     * Single-item form; it still redraws every row rather than only the new one.
     */
    public void append(AnswersReviews answersReviews){
        this.mdatas.add(answersReviews);
        notifyDataSetChanged();
    }
    protected static class ViewHolder extends RecyclerView.ViewHolder{
        SimpleDraweeView iv_icon;
        TextView tv_name,tv_timsgo,tv_reviews;
        public ViewHolder(View view){
            super(view);
            iv_icon = view.findViewById(R.id.iv_icon);
            tv_name = view.findViewById(R.id.tv_name);
            tv_timsgo = view.findViewById(R.id.tv_timsgo);
            tv_reviews = view.findViewById(R.id.tv_reviews);

        }
    }
}
