/*
 * Shows photo tiles with an image and a title, backed by a list that refresh replaces and append
 * extends. For each bind it builds a Fresco controller with auto-rotate and local thumbnail
 * previews, and it reuses the view's old controller. A tap anywhere on a tile goes to the
 * child-view listener with -1 as the id and the tile's layout position at tap time.
 */
package com.pelvevik.app.gaoshifu.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.bean.Photos;
import com.pelvevik.app.gaoshifu.listener.OnItemChildViewClickListener;

import java.util.ArrayList;
import java.util.List;

public class PhotosListAdapter extends RecyclerView.Adapter<PhotosListAdapter.ViewHolder>{
    ArrayList<Photos> mdatas;
    OnItemChildViewClickListener mClickListener;
    public PhotosListAdapter(ArrayList<Photos> mdatas,OnItemChildViewClickListener clickListener){
        this.mdatas = mdatas;
        mClickListener = clickListener;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photos,null);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Photos photo = mdatas.get(position);
        // An empty or null imgurl clears the image instead of building a request.
        if(!TextUtils.isEmpty(photo.getImgurl())) {
            // A relative path gets a fixed host prefix; a URL starting with "http" passes
            // unchanged.
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(photo.getImgurl().startsWith("http")?photo.getImgurl():"http://www.decor-shop.example" +photo.getImgurl()))
                    .setAutoRotateEnabled(true)
                    .setLocalThumbnailPreviewsEnabled(true)
                    .build();
            // With tap-to-retry on, tapping an image that failed to load starts the request again.
            PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setTapToRetryEnabled(true)
                    .setOldController(holder.iv_icon.getController())
                    .build();
            holder.iv_icon.setController(controller);
        }else{
            holder.iv_icon.setImageURI("");
        }
        holder.tv_title.setText(photo.getTitle());
    }


    /**
     * Non-static so onClick can reach the adapter's mClickListener.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        SimpleDraweeView iv_icon;
        TextView tv_title;

        public ViewHolder(View view){
            super(view);
            iv_icon = view.findViewById(R.id.iv_icon);
            tv_title = view.findViewById(R.id.tv_title);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if(mClickListener != null){
                // getLayoutPosition is read at click time, so it reflects where the tile sits now
                // rather than where it was bound.
                mClickListener.onItemChildViewClickListener(view,-1,getLayoutPosition());
            }
        }
    }


    @Override
    public int getItemCount() {
        return mdatas.size();
    }
    public Photos getItem(int position) {
        return mdatas.get(position);
    }
    /**
     * This replaces the list reference, so later append calls grow the newly passed list.
     */
    public void refresh(final ArrayList<Photos> mdatas) {
        this.mdatas = mdatas;
        notifyDataSetChanged();
    }
    public  void append(final List<Photos> mdatas) {
        // Adds the items to the current list in place, then redraws every row.
        this.mdatas.addAll(mdatas);
        notifyDataSetChanged();

    }
}
