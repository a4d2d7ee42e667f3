/*
 * Shows special types as toggleable tags, with at most two selected at once. The checked set holds
 * row positions. Binding paints each tag's background from the set, and a tap flips the tapped
 * position in the set and repaints that tag directly. A tap that would select a third tag shows a
 * warning dialog and changes nothing. Other taps are passed on with -1 and the position when a
 * click listener is set.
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
import com.pelvevik.app.gaoshifu.utils.SweetAlertDialogFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class SpecialAdapter extends RecyclerView.Adapter<SpecialAdapter.ViewHolder> {

    ArrayList<Special> mdatas;
    OnItemChildViewClickListener mClickListener;
    /**
     * Row indices of selected tags; the two-tag limit is checked only on taps, so a set passed to
     * setCheckedPosition may hold more.
     */
    Set<Integer> checkedPosition;

    public Set<Integer> getCheckedPosition() {
        return checkedPosition;
    }

    public void setCheckedPosition(Set<Integer> checkedPosition) {
        // Replaces the set object rather than its contents; rows keep their current look until
        // rebound.
        this.checkedPosition = checkedPosition;
    }

    public SpecialAdapter(ArrayList<Special> specials) {
        mdatas = specials;
        checkedPosition = new HashSet<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_special, null);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        Special special = mdatas.get(position);
        holder.tv_text.setText(special.getType_name());
        // Set on every bind, because a reused holder may still show another row's state.
        holder.itemView.setBackgroundResource(checkedPosition.contains(position) ? R.drawable.bg_flexbox_tag_checked : R.drawable.bg_flexbox_tag_normal);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkedPosition.contains(position)) {
                    checkedPosition.remove(position);
                    // Only the tapped view changes, so it is repainted here with no notify.
                    holder.itemView.setBackgroundResource(R.drawable.bg_flexbox_tag_normal);
                } else {
                    // At most two categories may be selected
                    if (checkedPosition.size() >= 2) {
                        SweetAlertDialogFactory.build(holder.itemView.getContext(), SweetAlertDialog.WARNING_TYPE)
                                .setContentText(holder.itemView.getContext().getString(R.string.select_only_two_categories))
                                .show();
                        // Returning here also skips the listener, so the caller is told only of
                        // taps that changed the selection.
                        return;
                    }
                    checkedPosition.add(position);
                    holder.itemView.setBackgroundResource(R.drawable.bg_flexbox_tag_checked);
                }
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

        public ViewHolder(View view) {
            super(view);
            tv_text = view.findViewById(R.id.tv_text);
        }
    }

}
