/*
 * Shows IntegralDetails records in a RecyclerView, one row per record with its remark, time, last
 * point value and a signed amount. Rows read straight from the held list. refresh swaps in another
 * list and append adds to the current one, and both then redraw every row. Row clicks go to the
 * listener given at construction, with -1 as the child view id and the bound position.
 */
package com.pelvevik.app.gaoshifu.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.bean.IntegralDetails;
import com.pelvevik.app.gaoshifu.listener.OnItemChildViewClickListener;

import java.util.ArrayList;

public class IntegralDetailsListAdapter extends RecyclerView.Adapter<IntegralDetailsListAdapter.ViewHolder> {
    /**
     * Backing list. append grows it in place, so the list passed to the constructor or to refresh
     * is the one that gets longer.
     */
    ArrayList<IntegralDetails> mdatas;
    OnItemChildViewClickListener mClickListener;

    public IntegralDetailsListAdapter(ArrayList<IntegralDetails> mdatas, OnItemChildViewClickListener clickListener) {
        this.mdatas = mdatas;
        this.mClickListener = clickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_integral_details, null);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        IntegralDetails bean = mdatas.get(position);
        holder.tv_title.setText(bean.getRemark());
        holder.tv_date.setText(bean.getAdd_time());
        holder.tv_sum.setText(bean.getLastpoint());
        // A value that already starts with "-" is shown as is, and any other value gets a "+"
        // prefix, so "5" shows as "+5" and "-3" stays "-3".
        holder.tv_amount.setText(bean.getValue().startsWith("-") ? bean.getValue() : "+" + bean.getValue());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be null, in which case row clicks do nothing.
                if (mClickListener != null) {
                    // -1 marks a click on the whole row rather than on a child view. position is
                    // the value captured when this row was bound.
                    mClickListener.onItemChildViewClickListener(v, -1, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mdatas.size();
    }

    public IntegralDetails getItem(int position) {
        return mdatas.get(position);
    }

    public void refresh(ArrayList<IntegralDetails> mdatas) {
        this.mdatas = mdatas;
        // The whole list is redrawn because the new list may differ in length and in any row.
        notifyDataSetChanged();
    }

    public void append(ArrayList<IntegralDetails> mdatas) {
        this.mdatas.addAll(mdatas);
        notifyDataSetChanged();
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title;
        TextView tv_date;
        TextView tv_sum;
        TextView tv_amount;

        public ViewHolder(View view) {
            super(view);
            tv_title = view.findViewById(R.id.tv_title);
            tv_date = view.findViewById(R.id.tv_date);
            tv_sum = view.findViewById(R.id.tv_sum);
            tv_amount = view.findViewById(R.id.tv_amount);
        }
    }
}
