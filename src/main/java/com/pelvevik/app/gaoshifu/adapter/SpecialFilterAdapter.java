/*
 * Lists special types with a check icon beside those whose positions are in checkedPosition. A tap
 * changes nothing here; it only reports -1 and the position to the click listener. For the icon to
 * change, the caller must update the set, through getCheckedPosition or setCheckedPosition, and
 * then notify the adapter.
 */
package com.pelvevik.app.gaoshifu.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.bean.Special;
import com.pelvevik.app.gaoshifu.listener.OnItemChildViewClickListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class SpecialFilterAdapter extends RecyclerView.Adapter<SpecialFilterAdapter.ViewHolder> {

    ArrayList<Special> mdatas;
    OnItemChildViewClickListener mClickListener;
    /**
     * Row indices of checked rows; read only while binding.
     */
    Set<Integer> checkedPosition;

    public Set<Integer> getCheckedPosition() {
        return checkedPosition;
    }

    public void setCheckedPosition(Set<Integer> checkedPosition) {
        this.checkedPosition = checkedPosition;
    }

    public SpecialFilterAdapter(ArrayList<Special> specials, OnItemChildViewClickListener clickListener) {
        mdatas = specials;
        // Starts with nothing checked. The listener may be null, and then taps do nothing.
        checkedPosition = new HashSet<>();
        mClickListener = clickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_special_filter, null);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        Special special = mdatas.get(position);
        holder.tv_text.setText(special.getType_name());
        // Both branches set visibility, so a reused holder does not keep another row's icon; GONE
        // also frees the icon's space.
        if (checkedPosition.contains(position)) {
            holder.iv_icon.setVisibility(View.VISIBLE);
        } else {
            holder.iv_icon.setVisibility(View.GONE);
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

        TextView tv_text;
        ImageView iv_icon;

        public ViewHolder(View view) {
            super(view);
            tv_text = view.findViewById(R.id.tv_text);
            iv_icon = view.findViewById(R.id.iv_icon);
        }
    }

}
