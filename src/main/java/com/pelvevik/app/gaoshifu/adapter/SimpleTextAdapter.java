/*
 * Shows one line of text per object in a JSON array, taking each line from the field named by
 * textKey. Row taps go to the child-view listener with -1 and the row position. The row count
 * comes straight from the array length, and getItem returns the whole object so the caller can
 * read its other fields.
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
import org.json.JSONException;
import org.json.JSONObject;

public class SimpleTextAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private JSONArray datas;
    private OnItemChildViewClickListener mChildViewClickListener;
    /**
     * Name of the string field read from every object for the row text.
     */
    String textKey;

    public SimpleTextAdapter(JSONArray datas, String textKey, OnItemChildViewClickListener childViewClickListener) {
        this.datas = datas;
        this.textKey = textKey;
        mChildViewClickListener = childViewClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_item_text, parent, false);
        return new TextViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        TextViewHolder viewHolder = (TextViewHolder) holder;
        // If the element is not an object, or lacks textKey, the exception is only printed. The
        // row then keeps whatever text and click listener a reused holder already had.
        try {
            JSONObject object = datas.getJSONObject(position);
            viewHolder.tvText.setText(object.getString(textKey));
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mChildViewClickListener.onItemChildViewClickListener(view, -1, position);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return datas.length();
    }

    /**
     * Returns null when the element is not a JSON object; on Android an index out of range also
     * raises JSONException, so it gives null too.
     */
    public JSONObject getItem(int position) {
        JSONObject jsonObject = null;
        try {
            jsonObject = datas.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public class TextViewHolder extends RecyclerView.ViewHolder {

        TextView tvText;

        public TextViewHolder(View itemView) {
            super(itemView);

            tvText = itemView.findViewById(R.id.tv_text);
        }
    }
}
