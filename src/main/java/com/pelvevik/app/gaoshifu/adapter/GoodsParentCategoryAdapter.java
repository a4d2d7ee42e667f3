/*
 * Shows top-level GoodsCategory titles as a single-selection list in a RecyclerView.
 * checkedPosition starts at 0 and marks the selected row. That row gets a white background and a
 * visible check flag, while the others use base_bg and hide the flag. Clicking a row moves the
 * selection through setCheckedPosition, then reports the position to the listener with id -1.
 */
package com.pelvevik.app.gaoshifu.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.bean.GoodsCategory;
import com.pelvevik.app.gaoshifu.listener.OnItemChildViewClickListener;

import java.util.ArrayList;

public class GoodsParentCategoryAdapter extends RecyclerView.Adapter<GoodsParentCategoryAdapter.ViewHolder>{

    ArrayList<GoodsCategory> mdatas;
    /**
     * Boxed Integer that setCheckedPosition unboxes for both the old and new value; a negative
     * value means no row is marked.
     */
    Integer checkedPosition;
    public Integer getCheckedPosition() {
        return checkedPosition;
    }
    OnItemChildViewClickListener mClickListener;
    /**
     * Only the old and new rows are notified, not the whole list; for example, moving from 0 to 3
     * rebinds rows 0 and 3. A negative position skips its notify.
     */
    public void setCheckedPosition(Integer checkedPosition) {
        Integer oldPosition = this.checkedPosition;
        this.checkedPosition = checkedPosition;
        if(oldPosition.intValue() >= 0) this.notifyItemChanged(oldPosition);
        if(checkedPosition.intValue() >= 0) this.notifyItemChanged(checkedPosition);
    }


    public GoodsParentCategoryAdapter(ArrayList<GoodsCategory> mdatas,OnItemChildViewClickListener clickListener)
    {
        this.mdatas = mdatas;
        this.checkedPosition = 0;
        this.mClickListener = clickListener;
    }

    @Override
    public GoodsParentCategoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_goods_parent_category, parent, false);
        return new GoodsParentCategoryAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(GoodsParentCategoryAdapter.ViewHolder holder
            , final int position) {
        GoodsCategory bean = mdatas.get(position);
        holder.tv_text.setText(bean.getTitle());
        // Both branches set the background and the flag because recycled rows keep their previous
        // look otherwise.
        if(checkedPosition.intValue() == position)
        {
            holder.view_checkFlag.setVisibility(View.VISIBLE);
            holder.itemView.setBackgroundResource(R.color.white);
        }else {
            holder.itemView.setBackgroundResource(R.color.base_bg);
            holder.view_checkFlag.setVisibility(View.INVISIBLE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, a click neither moves the selection nor reports anything.
                if (mClickListener != null)
                {
                    setCheckedPosition(position);
                    mClickListener.onItemChildViewClickListener(v,-1,position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mdatas.size();
    }

    public GoodsCategory getItem(int position)
    {
        return mdatas.get(position);
    }
    protected static class  ViewHolder extends RecyclerView.ViewHolder
    {

        TextView tv_text;
        View view_checkFlag;

        public ViewHolder(final View view) {
            super(view);
            tv_text = view.findViewById(R.id.tv_title);
            view_checkFlag = view.findViewById(R.id.view_checkFlag);
        }
    }
}
