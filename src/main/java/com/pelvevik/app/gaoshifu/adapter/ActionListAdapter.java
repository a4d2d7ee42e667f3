/*
 * Binds a list of Action beans to rows of item_action and forwards row taps to the listener given
 * at construction. The list passed in is held as the shown list, not copied. refresh swaps in
 * another list and append adds to whichever list is current, and both then redraw every row.
 */
package com.pelvevik.app.gaoshifu.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.bean.Action;
import com.pelvevik.app.gaoshifu.listener.OnItemChildViewClickListener;

import java.util.ArrayList;

/**
 * Action rows with a title and the start and end dates. A row tap reports id -1.
 */
public class ActionListAdapter extends RecyclerView.Adapter<ActionListAdapter.ViewHolder> {
    ArrayList<Action> mdatas;
    OnItemChildViewClickListener mClickListener;

    public ActionListAdapter(ArrayList<Action> mdatas, OnItemChildViewClickListener clickListener) {
        this.mdatas = mdatas;
        this.mClickListener = clickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_action, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Action action = mdatas.get(position);
        holder.tv_title.setText(action.getTitle());
        // Example: start "03-01" and end "03-31" read "03-01 至 03-31".
        holder.tv_date.setText(action.getStart() + " 至 " + action.getEnd());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is fixed when the row is bound. The full redraw after refresh or append
                // rebinds every row, so taps keep matching the list.
                mClickListener.onItemChildViewClickListener(v, -1, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mdatas.size();
    }

    public void refresh(ArrayList<Action> mdatas) {
        this.mdatas = mdatas;
        notifyDataSetChanged();
    }

    /**
     * Adds to the list last given to the constructor or to refresh, so the caller's list grows
     * too.
     */
    public void append(ArrayList<Action> mdatas) {
        this.mdatas.addAll(mdatas);
        notifyDataSetChanged();
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title;
        TextView tv_date;

        public ViewHolder(View view) {
            super(view);
            tv_title = view.findViewById(R.id.tv_title);
            tv_date = view.findViewById(R.id.tv_date);
        }
    }
}
