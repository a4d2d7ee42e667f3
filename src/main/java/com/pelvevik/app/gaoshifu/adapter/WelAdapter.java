/*
 * Backs a ViewPager with one ImageView per drawable id, made in instantiateItem and removed in
 * destroyItem. The page count is the array length, and each view is its own page key.
 */
package com.pelvevik.app.gaoshifu.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Pages of the welcome guide: one full-screen image per drawable id.
 */
public class WelAdapter extends PagerAdapter {
    private int[] mDrawableIds;
    private Context mContext;

    public WelAdapter(int[] drawableIds, Context context) {
        mDrawableIds = drawableIds;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mDrawableIds.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        // CENTER_CROP fills the whole page and cuts off whatever overflows, keeping the image's
        // proportions.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(mDrawableIds[position]);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Undoes the addView above, so pages the pager lets go of leave the container.
        container.removeView((View) object);
    }
}
