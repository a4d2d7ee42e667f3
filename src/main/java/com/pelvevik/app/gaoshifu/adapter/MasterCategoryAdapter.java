/*
 * Shows Special entries as a category list in which at most one row is marked as checked. The
 * checked row gets a white background and a visible check flag, and the other rows get the base
 * background with the flag hidden. The checked row is kept as a position, and setCheckedPosition
 * redraws only the old and the new row. Clicks do not change the checked row here; they are passed
 * to the listener, which can call setCheckedPosition.
 */
package com.pelvevik.app.gaoshifu.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.bean.Special;
import com.pelvevik.app.gaoshifu.listener.OnItemChildViewClickListener;

import java.util.ArrayList;

public class MasterCategoryAdapter extends RecyclerView.Adapter<MasterCategoryAdapter.ViewHolder> {
    ArrayList<Special> mdatas;
    /**
     * Position of the checked row. It starts at 0, so the first row is checked, and a negative
     * value marks no row.
     */
    Integer checkedPosition;

    public Integer getCheckedPosition() {
        return checkedPosition;
    }

    public void setCheckedPosition(Integer checkedPosition) {
        // The old value is read before it is overwritten so both the previously checked row and
        // the newly checked row can be redrawn. Negative positions are skipped because they name
        // no row. For example, moving from 2 to 5 redraws rows 2 and 5 only.
        int oldPosition = this.checkedPosition;
        this.checkedPosition = checkedPosition;
        if (oldPosition >= 0)
            notifyItemChanged(oldPosition);
        if (checkedPosition >= 0)
            notifyItemChanged(checkedPosition);
    }

    OnItemChildViewClickListener mClickListener;

    public MasterCategoryAdapter(ArrayList<Special> mdatas, OnItemChildViewClickListener clickListener) {
        this.mdatas = mdatas;
        this.checkedPosition = 0;
        this.mClickListener = clickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_master_category, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Special special = mdatas.get(position);
        holder.tv_text.setText(special.getType_name());
        // The int operand makes this a numeric comparison of the unboxed Integer, not a reference
        // check.
        if (checkedPosition == position) {
            holder.view_checkFlag.setVisibility(View.VISIBLE);
            holder.itemView.setBackgroundResource(R.color.white);
        } else {
            // Both branches set the background and the flag visibility, because recycled holders
            // would otherwise keep an earlier row's look.
            holder.itemView.setBackgroundResource(R.color.base_bg);
            holder.view_checkFlag.setVisibility(View.INVISIBLE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

    public Special getItem(int position) {
        return mdatas.get(position);
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {
        View view_checkFlag;
        TextView tv_text;

        public ViewHolder(View view) {
            super(view);
            // The label is bound through the layout's tv_title id.
            tv_text = view.findViewById(R.id.tv_title);
            view_checkFlag = view.findViewById(R.id.view_checkFlag);
        }
    }
}
