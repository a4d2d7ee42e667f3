/*
 * Holds the settings of one swipe menu button through chained setters, each of which returns the
 * same item, and turns them into a centred TextView when SwipeMenuLayout builds a row's menu. That
 * layout puts the views of a menu side by side in a horizontal LinearLayout, in the order they
 * were added.
 */
package com.pelvevik.app.swiperecyclerview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One swipe menu button: background, an image above the text, text colour and size in px.
 */
public class SwipeMenuItem {

    Context mContext;
    int mBackground;
    int mImage;
    String mText;
    int mTextColor;
    int mWidth;
    int mHeight;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public SwipeMenuItem setBackgroundDrawable(int resId) {
        mBackground = resId;
        return this;
    }

    public SwipeMenuItem setImage(int resId) {
        mImage = resId;
        return this;
    }

    public SwipeMenuItem setText(String text) {
        mText = text;
        return this;
    }

    public SwipeMenuItem setTextColor(int color) {
        mTextColor = color;
        return this;
    }

    public SwipeMenuItem setWidth(int width) {
        mWidth = width;
        return this;
    }

    /**
     * A px height or a LayoutParams constant such as MATCH_PARENT (the row's height).
     */
    public SwipeMenuItem setHeight(int height) {
        mHeight = height;
        return this;
    }

    /**
     * Called once per row, so each row gets its own button views. A width or height never set
     * stays 0, so the button takes no space. Resource ids of 0 leave out the background and the
     * top image.
     */
    View createView() {
        TextView view = new TextView(mContext);
        view.setLayoutParams(new LinearLayout.LayoutParams(mWidth, mHeight));
        view.setGravity(Gravity.CENTER);
        view.setBackgroundResource(mBackground);
        view.setCompoundDrawablesWithIntrinsicBounds(0, mImage, 0, 0);
        view.setText(mText);
        view.setTextColor(mTextColor);
        return view;
    }
}
