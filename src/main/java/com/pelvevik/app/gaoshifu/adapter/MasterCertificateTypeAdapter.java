/*
 * Shows MasterCertificateType entries as tag-style rows, one of which is selected. The selection
 * lives in selectPosition and starts at the first row. A row click selects that row, redrawing
 * only the old and the new rows, and then tells the listener, so getSelectPosition already returns
 * the clicked position when the listener runs. The selected row uses the title color and the
 * checked tag background, and the other rows use the base text color and the normal background.
 */
package com.pelvevik.app.gaoshifu.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.bean.MasterCertificateType;
import com.pelvevik.app.gaoshifu.listener.OnItemChildViewClickListener;

import java.util.ArrayList;

public class MasterCertificateTypeAdapter extends RecyclerView.Adapter<MasterCertificateTypeAdapter.ViewHolder> {
    ArrayList<MasterCertificateType> mdatas;
    /**
     * Starts at 0, so the first entry is shown as selected before any click.
     */
    int selectPosition = 0;
    OnItemChildViewClickListener mOnItemChildViewClickListener;

    public MasterCertificateTypeAdapter(ArrayList<MasterCertificateType> mdatas, OnItemChildViewClickListener onItemChildViewClickListener) {
        this.mdatas = mdatas;
        this.mOnItemChildViewClickListener = onItemChildViewClickListener;
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    public void setSelectPosition(int selectPosition) {
        int oldPosition = this.selectPosition;
        this.selectPosition = selectPosition;
        // Both rows are redrawn: the old one to drop its checked style and the new one to gain it.
        // Moving from 1 to 3, for example, redraws rows 1 and 3.
        notifyItemChanged(oldPosition);
        notifyItemChanged(this.selectPosition);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_master_certificate_type, null);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        MasterCertificateType type = mdatas.get(position);
        holder.tv_text.setText(type.getType());
        // Text color and background are set in both branches so a recycled row never keeps another
        // row's selected style.
        if (selectPosition == position) {
            holder.tv_text.setTextColor(holder.tv_text.getContext().getResources().getColor(R.color.bg_title));
            holder.itemView.setBackgroundResource(R.drawable.bg_flexbox_tag_checked);
        } else {
            holder.tv_text.setTextColor(holder.tv_text.getContext().getResources().getColor(R.color.base_text));
            holder.itemView.setBackgroundResource(R.drawable.bg_flexbox_tag_normal);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the row that is already selected skips the redraw, but the listener
                // below is still notified.
                if (selectPosition != position) {
                    setSelectPosition(position);
                }
                if (mOnItemChildViewClickListener != null) {
                    // -1 marks a click on the whole row, and position is the index captured at
                    // bind time.
                    mOnItemChildViewClickListener.onItemChildViewClickListener(v, -1, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mdatas.size();
    }

    public MasterCertificateType getItem(int position) {
        return mdatas.get(position);
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_text;

        public ViewHolder(View view) {
            super(view);
            tv_text = view.findViewById(R.id.tv_text);
        }
    }
}
