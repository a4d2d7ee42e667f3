/*
 * Binds Message beans to item_message rows and reports taps to the listener from the constructor.
 * The list is held as given. refresh swaps it, append adds to the current one, and updateItem
 * changes one bean in place and redraws only that row.
 */
package com.pelvevik.app.gaoshifu.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.bean.Message;
import com.pelvevik.app.gaoshifu.listener.OnItemChildViewClickListener;

import java.util.ArrayList;

/**
 * Message rows with a title, the start of the content and the date. Unread rows (is_read "0")
 * show a red "未读" mark; updateItem marks a row read. A row tap reports id -1.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {
    ArrayList<Message> mdatas;
    OnItemChildViewClickListener mClickListener;

    public MessageAdapter(ArrayList<Message> mdatas, OnItemChildViewClickListener clickListener) {
        this.mdatas = mdatas;
        this.mClickListener = clickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Message message = mdatas.get(position);
        holder.tv_title.setText(message.getTitle());
        holder.tv_content.setText(message.getContent());
        holder.tv_date.setText(message.getPost_time());
        // Only the exact string "0" counts as unread. "1", any other value or null hides the mark,
        // because equals is called on the literal.
        holder.tv_unread.setVisibility("0".equals(message.getIs_read()) ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mClickListener.onItemChildViewClickListener(v, -1, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mdatas.size();
    }

    /**
     * Returns the bean at a position, for example to read the tapped message or check is_read
     * before calling updateItem.
     */
    public Message getItem(int position) {
        return mdatas.get(position);
    }

    public void refresh(ArrayList<Message> mdatas) {
        this.mdatas = mdatas;
        notifyDataSetChanged();
    }

    /**
     * Appends into the list held now, which is the caller's list from the constructor or from the
     * last refresh.
     */
    public void append(ArrayList<Message> mdatas) {
        this.mdatas.addAll(mdatas);
        notifyDataSetChanged();
    }

    /**
     * Sets is_read to "1" on the held bean only, so the mark hides on the redraw. Any list shared
     * with the caller sees the change too.
     */
    public void updateItem(int position) {
        mdatas.get(position).setIs_read("1");
        notifyItemChanged(position);
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title;
        TextView tv_unread;
        TextView tv_content;
        TextView tv_date;

        public ViewHolder(View view) {
            super(view);
            tv_title = view.findViewById(R.id.tv_title);
            tv_unread = view.findViewById(R.id.tv_unread);
            tv_content = view.findViewById(R.id.tv_content);
            tv_date = view.findViewById(R.id.tv_date);
        }
    }
}
