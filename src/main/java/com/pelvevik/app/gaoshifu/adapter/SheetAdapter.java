/*
 * Lists the items of a JSONArray as text rows, reading each row's label under the key given at
 * construction. The listener comes later through its setter. getItem returns the chosen JSON
 * object, so the caller can read any of its fields.
 */
package com.pelvevik.app.gaoshifu.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.listener.OnItemChildViewClickListener;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Choices of a bottom sheet: one text row per JSON item, showing the value under labelKey. A row
 * tap reports id -1 and the row position.
 */
public class SheetAdapter extends RecyclerView.Adapter<SheetAdapter.ViewHolder> {
    private JSONArray mDatas;
    private String mLabelKey;
    private OnItemChildViewClickListener mClickListener;

    public SheetAdapter(JSONArray datas, String labelKey) {
        mDatas = datas;
        mLabelKey = labelKey;
    }

    public void setOnItemChildViewClickListener(OnItemChildViewClickListener clickListener) {
        mClickListener = clickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_item_text, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // optString yields an empty string for a missing key, so such a row shows blank. The item
        // must be a JSON object, because getItem returns null otherwise.
        holder.tv_text.setText(getItem(position).optString(mLabelKey));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before the listener is set are dropped.
                if (mClickListener != null) {
                    mClickListener.onItemChildViewClickListener(v, -1, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts every array element, whether or not it is an object.
        return mDatas.length();
    }

    public JSONObject getItem(int position) {
        return mDatas.optJSONObject(position);
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_text;

        public ViewHolder(View view) {
            super(view);
            tv_text = view.findViewById(R.id.tv_text);
        }
    }
}
