/*
 * Binds a list of BBSReply beans into RecyclerView rows of R.layout.item_answers_reviews, each row
 * showing an avatar image, nick name, add time and reply content. The adapter keeps the list it is
 * given by reference. refresh swaps in a new list, while both append overloads add to whichever
 * list is currently held, so the caller's list is changed too. Every data change ends in
 * notifyDataSetChanged, so all visible rows are rebound.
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
import com.pelvevik.app.gaoshifu.bean.BBSReply;

import java.util.ArrayList;

public class BBSReplyAdapter extends RecyclerView.Adapter<BBSReplyAdapter.ViewHolder> {
    /**
     * The backing list, shared with the caller; getItemCount and onBindViewHolder read it
     * directly, so its size and order define the rows.
     */
    ArrayList<BBSReply> mdatas;

    public BBSReplyAdapter(ArrayList<BBSReply> mdatas) {
        this.mdatas = mdatas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false gives the row its XML layout params
        // while leaving the attaching to RecyclerView.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_answers_reviews, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // RecyclerView only asks for positions below getItemCount, so the lookup stays in range as
        // long as the list changes only through the methods below.
        BBSReply bean = mdatas.get(position);
        //1.回复头像
        //2.评论者名称
        //3.评论时间
        //4.评论内容
        holder.iv_icon.setImageURI(Uri.parse(bean.getUser_logo()));
        holder.tv_name.setText(bean.getNick_name());
        holder.tv_timsgo.setText(bean.getAdd_time());
        holder.tv_reviews.setText(bean.getContent());
    }

    @Override
    public int getItemCount() {
        return mdatas.size();
    }

    public BBSReply getItem(int position) {
        return mdatas.get(position);
    }

    public void refresh(ArrayList<BBSReply> mdatas) {
        this.mdatas = mdatas;
        notifyDataSetChanged();
    }

    /**
     * The new replies are added to the end of the currently held list, which may be the list last
     * passed to refresh, rather than being copied.
     */
    public void append(ArrayList<BBSReply> mdatas) {
        this.mdatas.addAll(mdatas);
        notifyDataSetChanged();
    }

    /**
     * Adds a single reply at the end; the whole-set notify rebinds every row, not only the new
     * last one.
     */
    public void append(BBSReply reply) {
        mdatas.add(reply);
        notifyDataSetChanged();
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;
        TextView tv_timsgo;
        TextView tv_reviews;
        SimpleDraweeView iv_icon;

        public ViewHolder(View view) {
            super(view);
            iv_icon = view.findViewById(R.id.iv_icon);
            tv_name = view.findViewById(R.id.tv_name);
            tv_timsgo = view.findViewById(R.id.tv_timsgo);
            tv_reviews = view.findViewById(R.id.tv_reviews);
        }
    }
}
