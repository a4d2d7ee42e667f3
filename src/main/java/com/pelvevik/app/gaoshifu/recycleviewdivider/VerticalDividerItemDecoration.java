/*
 * This works like the horizontal divider on the other axis: getItemOffsets reserves mSize pixels
 * to the right of every item, and onDraw fills that strip for each attached child with the
 * builder's colour. Colour and size are 0 when never set.
 */
package com.pelvevik.app.gaoshifu.recycleviewdivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Grid divider: a line of the given colour and size (px) to the right of each item.
 */
public class VerticalDividerItemDecoration extends RecyclerView.ItemDecoration {

    int mSize;
    Paint mPaint = new Paint();

    VerticalDividerItemDecoration(Builder builder) {
        mSize = builder.mSize;
        mPaint.setColor(builder.mColor);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, mSize, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The strip begins after the right margin and shifts with the child's translation. For
            // a child whose right edge is at 300, with margin 0 and size 2, it covers columns 300
            // to 302.
            int left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
            int top = child.getTop() + Math.round(child.getTranslationY());
            // The strip is only as tall as the child itself, not its decorated height, so the
            // horizontal divider's wider line fills the corner below it.
            c.drawRect(left, top, left + mSize, top + child.getHeight(), mPaint);
        }
    }

    public static class Builder {
        Context mContext;
        int mColor;
        int mSize;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder color(int color) {
            mColor = color;
            return this;
        }

        public Builder colorResId(int colorResId) {
            return color(ContextCompat.getColor(mContext, colorResId));
        }

        public Builder size(int size) {
            mSize = size;
            return this;
        }

        public Builder sizeResId(int sizeResId) {
            return size(mContext.getResources().getDimensionPixelSize(sizeResId));
        }

        public VerticalDividerItemDecoration build() {
            return new VerticalDividerItemDecoration(this);
        }
    }
}
