/*
 * Shows images listed in a JSONArray as square SimpleDraweeView cells built in code, with no
 * layout resource. Each element must be a JSONObject whose imgKey field holds the image path.
 * Clicks on an image go to the optional listener with id -1 and the position.
 */
package com.pelvevik.app.gaoshifu.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvevik.app.gaoshifu.listener.OnItemChildViewClickListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageAdapter extends RecyclerView.Adapter {

    JSONArray mArray;

    OnItemChildViewClickListener onItemChildViewClickListener;

    /**
     * Name of the field read from each JSON object to get the image path.
     */
    String imgKey;
    public ImageAdapter(JSONArray array,String key,OnItemChildViewClickListener onItemChildViewClickListener)
    {
        mArray = array;
        imgKey = key;
        this.onItemChildViewClickListener = onItemChildViewClickListener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SimpleDraweeView imgView = new SimpleDraweeView(parent.getContext());
        imgView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.WRAP_CONTENT));
        // An aspect ratio of 1 makes the height follow the full parent width, so each cell is
        // square even though its height is WRAP_CONTENT.
        imgView.setAspectRatio(1);
        // Empty anonymous subclass because RecyclerView.ViewHolder is abstract; itemView itself is
        // the image view.
        return new RecyclerView.ViewHolder(imgView) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        SimpleDraweeView imgView = (SimpleDraweeView)holder.itemView;
        // A missing key or a non-object element raises JSONException, which is printed; the cell's
        // image and click listener are then left as they were.
        try {
            JSONObject jsonObject = mArray.getJSONObject(position);
            String imgPath = jsonObject.getString(imgKey);
            if (!imgPath.startsWith("http"))
            {
                imgPath = "" + imgPath;
            }
            imgView.setImageURI(imgPath);
            imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemChildViewClickListener != null)
                    {
                        onItemChildViewClickListener.onItemChildViewClickListener(v,-1,position);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // The row count follows the JSONArray length, so elements that fail to parse still take up
        // a row.
        return mArray.length();
    }
}
