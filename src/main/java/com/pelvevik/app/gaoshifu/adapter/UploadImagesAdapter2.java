/*
 * Shows up to 9 picked image URIs in a grid, plus a camera cell at the end while fewer than 9 are
 * present. getItemCount adds that cell, and onBindViewHolder tells it apart by position and list
 * size. add and remove send the inserts, removals and range rebinds that keep the grid in step as
 * the count reaches or leaves 9. Every tap, the camera cell's included, goes to the listener with
 * -1 and the position, so a tap at mdatas.size() is the camera cell.
 */
package com.pelvevik.app.gaoshifu.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.listener.OnItemChildViewClickListener;

import java.util.ArrayList;

public class UploadImagesAdapter2 extends RecyclerView.Adapter<UploadImagesAdapter2.ViewHolder> {

    /**
     * Held by reference; getDatas returns this same list, so changes made through it need a
     * matching notify.
     */
    ArrayList<Uri> mdatas;
    OnItemChildViewClickListener mClickListener;

    public UploadImagesAdapter2(ArrayList<Uri> uris, OnItemChildViewClickListener clickListener) {
        mdatas = uris;
        mClickListener = clickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Built in code with no layout: the width fills the cell, and the height follows the 1.23
        // width-to-height ratio set next.
        SimpleDraweeView img = new SimpleDraweeView(parent.getContext());
        img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        img.setAspectRatio(1.23f);
        // FIT_CENTER keeps the whole photo inside that box.
        img.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        return new ViewHolder(img);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The last cell is the camera button while fewer than 9 images are present
        if (position == getItemCount() - 1 && mdatas.size() != 9) {
            // The camera icon is set as the placeholder rather than the actual image. A recycled
            // holder's photo controller is dropped so the placeholder shows.
            holder.iv_icon.setController(null);
            holder.iv_icon.getHierarchy().setPlaceholderImage(R.mipmap.img_camera);
        } else {
            Uri uri = mdatas.get(position);
            // Auto-rotate applies the photo's orientation, and local thumbnail previews let a
            // thumbnail show first for local files.
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                    .setAutoRotateEnabled(true)
                    .setLocalThumbnailPreviewsEnabled(true)
                    .build();
            // Passing the holder's old controller lets Fresco reuse it when the holder is
            // recycled.
            PipelineDraweeController controller =
                    (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                            .setImageRequest(request)
                            .setTapToRetryEnabled(true)
                            .setOldController(holder.iv_icon.getController())
                            .build();
            holder.iv_icon.setController(controller);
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

    /**
     * 4 images give 5 cells: positions 0 to 3 are images and 4 is the camera. 9 images give 9
     * cells and no camera.
     */
    @Override
    public int getItemCount() {
        return mdatas.size() < 9 ? mdatas.size() + 1 : 9;
    }

    public ArrayList<Uri> getDatas() {
        return mdatas;
    }

    /**
     * Valid only below mdatas.size(); the camera cell's position lies past the list.
     */
    public Uri getItem(int position) {
        return mdatas.get(position);
    }

    /**
     * Removing position 2 from 5 images removes row 2, then rebinds positions 2 to 4 (the count is
     * 5 again), so the later cells' listeners get their new positions.
     */
    public void remove(int position) {
        mdatas.remove(position);
        notifyItemRemoved(position);
        // With 9 images there was no camera cell; it comes back at the end, so the count stays 9.
        if (mdatas.size() == 8) {
            notifyItemInserted(mdatas.size());
        }
        notifyItemRangeChanged(position, getItemCount() - position);
    }

    public void add(Uri uri) {
        mdatas.add(uri);
        // The ninth image takes the camera cell's place, so the count stays 9 and nothing is
        // inserted.
        if (mdatas.size() < 9) {
            notifyItemInserted(mdatas.size() - 1);
        }
        // Adding the 5th image rebinds positions 4 and 5. Adding the 9th rebinds only position 8,
        // which had been the camera cell.
        notifyItemRangeChanged(mdatas.size() - 1, getItemCount() - mdatas.size() + 1);
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView iv_icon;

        public ViewHolder(View view) {
            super(view);
            // onCreateViewHolder makes the drawee itself the item view, so the cast holds.
            iv_icon = (SimpleDraweeView) view;
        }
    }

}
