/*
 * Shows Master entries as grid cells with an avatar loaded from the user logo URL, the real name,
 * a star rating and an identity badge. Cells read from the held list. refresh replaces that list
 * and append extends it, and both are followed by a full redraw. Cell clicks go to the listener
 * with -1 and the bound position.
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

public class MasterGridAdapter extends RecyclerView.Adapter<MasterGridAdapter.ViewHolder> {
    ArrayList<Master> mdatas;
    OnItemChildViewClickListener mClickListener;

    public MasterGridAdapter(ArrayList<Master> mdatas, OnItemChildViewClickListener clickListener) {
        this.mdatas = mdatas;
        this.mClickListener = clickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_master_grid, null);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Master master = mdatas.get(position);
        // The badge shows only when is_tui equals 1. Any other value hides it with GONE, which
        // also frees its layout space in the cell.
        if (master.getIs_tui() == 1) {
            holder.iv_identity.setVisibility(View.VISIBLE);
        } else {
            holder.iv_identity.setVisibility(View.GONE);
        }
        holder.tv_name.setText(master.getReal_name());
        // The logo string is parsed into a Uri and handed to the Fresco drawee view, which loads
        // the image.
        holder.iv_icon.setImageURI(Uri.parse(master.getUser_logo()));
        holder.rb_start.setRating(master.getStarlevel());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so a non-null one must be supplied
                // to the constructor.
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

    public void refresh(ArrayList<Master> mdatas) {
        this.mdatas = mdatas;
        notifyDataSetChanged();
    }

    public void append(ArrayList<Master> mdatas) {
        // Adds to whichever list is currently held, which after refresh is the list that was
        // passed there.
        this.mdatas.addAll(mdatas);
        notifyDataSetChanged();
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView iv_icon;
        ImageView iv_identity;
        TextView tv_name;
        RatingBar rb_start;

        public ViewHolder(View view) {
            super(view);
            iv_icon = view.findViewById(R.id.iv_icon);
            iv_identity = view.findViewById(R.id.iv_identity);
            tv_name = view.findViewById(R.id.tv_name);
            rb_start = view.findViewById(R.id.rb_start);
        }
    }
}
