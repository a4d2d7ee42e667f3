/*
 * Binds the list of trusted businesses to rows showing a name, a banner image and a logo, and
 * reports a row tap to the listener with -1 as the child id and the row index. Image paths from
 * the server may be absolute or relative, and relative ones get a fixed site host put in front
 * before loading. refresh replaces the backing list and append adds to it, each redrawing all
 * rows.
 */
package com.pelvevik.app.gaoshifu.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.bean.AttractBusiness;
import com.pelvevik.app.gaoshifu.listener.OnItemChildViewClickListener;

import java.util.ArrayList;

/**
 * 信任商家
 */
public class AttractBusinessAdapter extends RecyclerView.Adapter<AttractBusinessAdapter.ViewHolder> {

    ArrayList<AttractBusiness> mdatas;
    OnItemChildViewClickListener mClickListener;

    public AttractBusinessAdapter(ArrayList<AttractBusiness> mdatas, OnItemChildViewClickListener clickListener){
        this.mdatas = mdatas;
        this.mClickListener = clickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_attract_business, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        AttractBusiness attractBusiness = mdatas.get(position);
        holder.tv_title.setText(attractBusiness.getName());
        // A path starting with "http" is used unchanged; otherwise the host is put in front, e.g.
        // "/upload/a.jpg" becomes the host followed by "/upload/a.jpg". A null path would throw at
        // startsWith.
        holder.iv_ads.setImageURI(attractBusiness.getImg_url().
                startsWith("http") ? attractBusiness.getImg_url():
                "http://www.site-host.example"+attractBusiness.getImg_url());
        // The logo follows the same rule as the banner.
        holder.iv_icon.setImageURI(attractBusiness.getImg_logo().
                startsWith("http") ? attractBusiness.getImg_logo():
                "http://www.site-host.example"+attractBusiness.getImg_logo());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are dropped when no listener was given.
                if(mClickListener != null){
                    mClickListener.onItemChildViewClickListener(view,-1,position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mdatas.size();
    }

    public AttractBusiness getItem(int position){
        return mdatas.get(position);
    }

    public void refresh(ArrayList<AttractBusiness> mdatas){
        this.mdatas = mdatas;
        notifyDataSetChanged();
    }
    public void append(ArrayList<AttractBusiness> mdatas){
        // Adds into the current list in place, so the caller's list object changes as well.
        this.mdatas.addAll(mdatas);
        notifyDataSetChanged();
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder{
        SimpleDraweeView iv_ads,iv_icon;
        TextView tv_title;
        public ViewHolder(View view){
            super(view);
            iv_ads = view.findViewById(R.id.iv_ads);
            iv_icon = view.findViewById(R.id.iv_icon);
            tv_title = view.findViewById(R.id.tv_title);

        }
    }
}
