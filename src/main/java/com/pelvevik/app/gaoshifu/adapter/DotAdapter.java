/*
 * Draws a number of dots fixed in the constructor. The owner calls setSelectPosition as the pager
 * moves, which redraws every dot against the new selected index.
 */
package com.pelvevik.app.gaoshifu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvevik.app.gaoshifu.R;

/**
 * Page-indicator dots under a pager: one round dot per page, the selected one white and the
 * others grey.
 */
public class DotAdapter extends RecyclerView.Adapter<DotAdapter.ViewHolder> {
    private Context mContext;
    private int mCount;
    /**
     * Starts at 0, so the first dot is white before any page change.
     */
    private int mSelectPosition = 0;

    public DotAdapter(Context context, int count) {
        mContext = context;
        mCount = count;
    }

    public void setSelectPosition(int position) {
        mSelectPosition = position;
        // Every dot is redrawn because both the old and the new selected dot change color. A
        // position outside 0 to count-1 leaves all dots grey.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_dot, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Makes a new drawable for each bind, so no two dots share one whose color would change
        // for both.
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(position == mSelectPosition ? Color.WHITE : Color.parseColor("#99999999"));
        holder.v_dot.setBackgroundDrawable(dot);
    }

    @Override
    public int getItemCount() {
        return mCount;
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {
        View v_dot;

        public ViewHolder(View view) {
            super(view);
            v_dot = view.findViewById(R.id.v_dot);
        }
    }
}
