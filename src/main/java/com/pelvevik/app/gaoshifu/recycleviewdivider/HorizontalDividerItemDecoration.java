/*
 * getItemOffsets gives every item, including the last, a gap of mSize pixels below it, and onDraw
 * fills exactly that gap for each attached child. The builder supplies the colour and size; if
 * either is never set it stays 0, which draws a transparent line of no height.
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
 * List divider: a line of the given colour and size (px) below each item.
 */
public class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {

    int mSize;
    Paint mPaint = new Paint();

    HorizontalDividerItemDecoration(Builder builder) {
        mSize = builder.mSize;
        mPaint.setColor(builder.mColor);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom offset is set, so items are pushed apart vertically and no space is
        // taken at the sides.
        outRect.set(0, 0, 0, mSize);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int left = layoutManager.getDecoratedLeft(child) + Math.round(child.getTranslationX());
            // The line starts below the bottom margin and follows the child's translation, so it
            // moves with items during animations. For example, bottom 200, margin 0, no
            // translation and size 2 give a line covering rows 200 to 202.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            // Decorated width, so in a grid the line also spans the vertical divider beside it.
            int width = layoutManager.getDecoratedRight(child) - layoutManager.getDecoratedLeft(child);
            c.drawRect(left, top, left + width, top + mSize, mPaint);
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
            // Resolves the colour resource through the builder's context, then behaves like color.
            return color(ContextCompat.getColor(mContext, colorResId));
        }

        public Builder size(int size) {
            mSize = size;
            return this;
        }

        public Builder sizeResId(int sizeResId) {
            // getDimensionPixelSize converts the dimension to whole pixels and makes any non-zero
            // dimension at least one pixel.
            return size(mContext.getResources().getDimensionPixelSize(sizeResId));
        }

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(this);
        }
    }
}
