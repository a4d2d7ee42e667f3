package com.pelvevik.app.gaoshifu.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.bean.CaseUploadImg;
import com.pelvevik.app.gaoshifu.listener.OnItemChildViewClickListener;

import java.util.ArrayList;

/**
 * Grid of up to 9 picked images, plus a trailing camera cell while there is room for more.
 */
public class UploadImagesAdapter extends RecyclerView.Adapter<UploadImagesAdapter.ViewHolder> {

    ArrayList<CaseUploadImg> mdatas;
    OnItemChildViewClickListener mClickListener;

    public UploadImagesAdapter(ArrayList<CaseUploadImg> images, OnItemChildViewClickListener clickListener) {
        mdatas = images;
        mClickListener = clickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SimpleDraweeView img = new SimpleDraweeView(parent.getContext());
        img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Height is width / 1.23; for example, a 246 px wide cell is 200 px tall.
        img.setAspectRatio(1.23f);
        return new ViewHolder(img);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The last cell is the camera button while fewer than 9 images are present
        if (position == getItemCount() - 1 && mdatas.size() != 9) {
            ((ImageView) holder.itemView).setImageResource(R.mipmap.img_camera);
        } else {
            // Reached only for real images, so position is always below mdatas.size() here.
            CaseUploadImg img = mdatas.get(position);
            ((ImageView) holder.itemView).setImageBitmap(img.getBitmap());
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
        // 0 images gives 1 cell (camera only), 8 gives 9, and 9 gives 9 with no camera cell.
        return mdatas.size() < 9 ? mdatas.size() + 1 : 9;
    }

    public ArrayList<CaseUploadImg> getDatas() {
        return mdatas;
    }

    public CaseUploadImg getItem(int position) {
        return mdatas.get(position);
    }

    public void remove(int position) {
        mdatas.remove(position);
        notifyItemRemoved(position);
        // With 9 images there was no camera cell; it comes back at the end, so the count stays 9.
        if (mdatas.size() == 8)
            notifyItemInserted(mdatas.size());
        // Click listeners capture their bind-time position, so every later cell is rebound to pick
        // up its new index.
        notifyItemRangeChanged(position, getItemCount() - position);
    }

    public void add(CaseUploadImg img) {
        mdatas.add(img);
        // The 9th image takes the camera cell's place, so the count stays 9 and nothing is inserted.
        if (mdatas.size() < 9)
            notifyItemInserted(mdatas.size() - 1);
        // Rebinds the new image and the camera cell after it, if any. For example, adding a 3rd
        // image rebinds positions 2 and 3, and adding the 9th rebinds position 8 alone.
        notifyItemRangeChanged(mdatas.size() - 1, getItemCount() - mdatas.size() + 1);
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_icon;

        public ViewHolder(View view) {
            super(view);
            iv_icon = view.findViewById(R.id.iv_icon);
        }
    }

}
