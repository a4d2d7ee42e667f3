/*
 * Shows Master entries as list rows with an avatar, name, phone, specialty type, address and
 * rating. Entries whose is_tui equals 1 also get an identity badge and a phone view. Two kinds of
 * click reach the listener: the phone view reports R.id.view_phone and the row itself reports -1,
 * both with the bound position. refresh replaces the held list and redraws everything, while
 * append adds to the held list and announces only the new range, so existing rows keep their
 * views.
 */
package com.pelvevik.app.gaoshifu.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.bean.Master;
import com.pelvevik.app.gaoshifu.listener.OnItemChildViewClickListener;

import java.util.ArrayList;

public class MasterListAdapter extends RecyclerView.Adapter<MasterListAdapter.ViewHolder> {
    ArrayList<Master> mdatas;
    OnItemChildViewClickListener mClickListener;

    public MasterListAdapter(ArrayList<Master> mdatas, OnItemChildViewClickListener clickListener) {
        this.mdatas = mdatas;
        this.mClickListener = clickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_master, null);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Master master = mdatas.get(position);
        if (master.getIs_tui() == 1) {
            // The badge and the phone view are shown together, and the phone view gets its
            // listener, only for entries flagged with 1.
            holder.iv_identity.setVisibility(View.VISIBLE);
            holder.view_phone.setVisibility(View.VISIBLE);
            holder.view_phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passing R.id.view_phone lets the listener tell a phone tap apart from a row
                    // tap, which reports -1.
                    mClickListener.onItemChildViewClickListener(v, R.id.view_phone, position);
                }
            });

        } else {
            // Other entries hide both views with GONE. A listener left on a recycled phone view
            // cannot fire while the view is hidden.
            holder.view_phone.setVisibility(View.GONE);
            holder.iv_identity.setVisibility(View.GONE);
        }
        holder.tv_name.setText(master.getReal_name());
        holder.tv_phone.setText(master.getTelphone());
        holder.tv_special.setText(master.getWord_type());
        holder.tv_address.setText(master.getAddress());
        holder.iv_icon.setImageURI(Uri.parse(master.getUser_logo()));
        holder.rb_start.setRating(master.getStarlevel());
        // Setting the listener on every bind replaces the one left from the holder's previous
        // position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Called without a null check, so the listener given to the constructor must be
                // non-null.
                mClickListener.onItemChildViewClickListener(v, -1, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mdatas.size();
    }

    public Master getItem(int position) {
        return mdatas.get(position);
    }

    /**
     * Swaps the held reference and redraws every row, as the new list may be longer or shorter.
     */
    public void refresh(ArrayList<Master> datas) {
        mdatas = datas;
        notifyDataSetChanged();
    }

    public void append(ArrayList<Master> datas) {
        // The count is read before addAll so it is the index of the first new row. For example, 10
        // existing rows plus 5 new ones report 5 rows inserted at position 10.
        int oldCount = mdatas.size();
        mdatas.addAll(datas);
        notifyItemRangeInserted(oldCount, datas.size());
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView iv_icon;
        ImageView iv_identity;
        TextView tv_title;
        TextView tv_name;
        TextView tv_phone;
        TextView tv_special;
        TextView tv_address;
        View view_phone;
        RatingBar rb_start;

        public ViewHolder(View view) {
            super(view);
            iv_icon = view.findViewById(R.id.iv_icon);
            iv_identity = view.findViewById(R.id.iv_identity);
            tv_title = view.findViewById(R.id.tv_title);
            tv_name = view.findViewById(R.id.tv_name);
            tv_phone = view.findViewById(R.id.tv_phone);
            tv_special = view.findViewById(R.id.tv_special);
            tv_address = view.findViewById(R.id.tv_address);
            view_phone = view.findViewById(R.id.view_phone);
            rb_start = view.findViewById(R.id.rb_start);
        }
    }
}
