/*
 * Lists balance records as R.layout.item_balance_details rows showing the remark, add time,
 * last_value and a signed amount. A click on the row goes to the optional listener as (view, -1,
 * position). refresh replaces the held list and append adds into it; both redraw every row.
 */
package com.pelvevik.app.gaoshifu.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.bean.BalanceDetails;
import com.pelvevik.app.gaoshifu.listener.OnItemChildViewClickListener;

import java.util.ArrayList;

public class BalanceDetailsListAdapter extends RecyclerView.Adapter<BalanceDetailsListAdapter.ViewHolder> {

    /**
     * The backing list, held by reference, so append grows the caller's list too.
     */
    ArrayList<BalanceDetails> mdatas;
    OnItemChildViewClickListener mClickListener;

    public BalanceDetailsListAdapter(ArrayList<BalanceDetails> mdatas, OnItemChildViewClickListener clickListener) {
        this.mdatas = mdatas;
        this.mClickListener = clickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent the inflated root gets no LayoutParams from the XML, so
        // RecyclerView's layout manager supplies its default ones when the row is added.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_balance_details, null);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        BalanceDetails bean = mdatas.get(position);
        holder.tv_title.setText(bean.getRemark());
        holder.tv_date.setText(bean.getAdd_time());
        holder.tv_sum.setText(bean.getLast_value());
        // A value already starting with "-" is shown unchanged, and any other value gets a "+"
        // prefix; for example, "-12.50" stays as it is, "30" becomes "+30", and an empty value
        // shows as "+".
        holder.tv_amount.setText(bean.getValue().startsWith("-")?bean.getValue():"+"+bean.getValue());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional here, so without one a row click does nothing.
                if (mClickListener != null) {
                    mClickListener.onItemChildViewClickListener(v, -1, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mdatas.size();
    }

    public BalanceDetails getItem(int position) {
        return mdatas.get(position);
    }

    public void refresh(ArrayList<BalanceDetails> mdatas) {
        this.mdatas = mdatas;
        notifyDataSetChanged();
    }

    public void append(ArrayList<BalanceDetails> mdatas) {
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
