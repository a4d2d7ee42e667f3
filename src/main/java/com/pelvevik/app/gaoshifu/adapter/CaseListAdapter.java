/*
 * Shows cases as rows holding an image, taken from the getImg_list string, and a title, plus a
 * delete icon that is visible and clickable only when the adapter was built with selfCase true.
 * ViewHolder is an inner class rather than a static one, so its constructor can read selfCase and
 * its click handler can reach mClickListener. Row clicks and delete-icon clicks both end in the
 * same onClick, which reports (view, -1, current layout position); the receiver tells them apart
 * by the view it is passed. remove drops one entry with an item-removed notice instead of a full
 * redraw.
 */
package com.pelvevik.app.gaoshifu.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.bean.Case;
import com.pelvevik.app.gaoshifu.listener.OnItemChildViewClickListener;

import java.util.ArrayList;
import java.util.List;

public class CaseListAdapter extends RecyclerView.Adapter<CaseListAdapter.ViewHolder> {

    ArrayList<Case> mdatas;
    OnItemChildViewClickListener mClickListener;

    /**
     * Fixed at construction; each holder reads it once in its constructor to decide whether the
     * delete icon is shown.
     */
    boolean selfCase;

    public CaseListAdapter(ArrayList<Case> mdatas, OnItemChildViewClickListener clickListener,boolean selfCase) {
        this.mdatas = mdatas;
        this.mClickListener = clickListener;
        this.selfCase = selfCase;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_case, null);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Case aCase = mdatas.get(position);

        // The getImg_list string is parsed directly as the image URI.
        holder.iv_icon.setImageURI(Uri.parse(aCase.getImg_list()));
        holder.tv_title.setText(aCase.getTitle());
    }

    @Override
    public int getItemCount() {
        return mdatas.size();
    }

    public Case getItem(int position) {
        return mdatas.get(position);
    }

    public void refresh(ArrayList<Case> mdatas) {
        this.mdatas = mdatas;
        notifyDataSetChanged();
    }

    /**
     * Accepts any List; its entries are added to the end of the held ArrayList.
     */
    public void append(List<Case> mdatas) {
        this.mdatas.addAll(mdatas);
        notifyDataSetChanged();
    }

    /**
     * Announces the removal at position and deletes that entry, which shifts later entries down by
     * one; position must be a valid index into mdatas.
     */
    public void remove(int position) {
        notifyItemRemoved(position);
        mdatas.remove(position);
    }


    protected class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        SimpleDraweeView iv_icon;
        TextView tv_title;
        ImageView iv_del;

        public ViewHolder(View view) {
            super(view);
            iv_icon = view.findViewById(R.id.iv_icon);
            tv_title = view.findViewById(R.id.tv_title);
            iv_del = view.findViewById(R.id.iv_del);

            // The else branch clears the listener so the hidden icon takes no clicks; INVISIBLE
            // keeps the icon's space in the row, unlike GONE.
            if (selfCase){
                iv_del.setVisibility(View.VISIBLE);
                iv_del.setOnClickListener(this);
            }else {
                iv_del.setVisibility(View.INVISIBLE);
                iv_del.setOnClickListener(null);
            }
            view.setOnClickListener(this);
        }

        /**
         * getLayoutPosition reads the holder's position as currently laid out, instead of a value
         * captured at bind time, so it still matches after a remove shifts rows.
         */
        @Override
        public void onClick(View v) {
            if (mClickListener!=null) {
                mClickListener.onItemChildViewClickListener(v, -1, getLayoutPosition());
            }
        }
    }
}
