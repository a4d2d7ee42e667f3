/*
 * Pages through an array of image paths, one zoomable DraweePhotoView per page. Each page's
 * single-fling and single-scroll gestures go to the optional listeners held by the adapter. Those
 * fields are read when a gesture happens, so listeners set after pages exist still take effect.
 * Pages are created and added in instantiateItem and removed in destroyItem. The page view itself
 * is the key object that isViewFromObject compares.
 */
package com.pelvevik.app.gaoshifu.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.pelvevik.app.gaoshifu.views.DraweePhotoView;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoAlbumAdapter extends PagerAdapter{
    String[] imgs;
    Context mContext;

    /**
     * Either listener may be null; each forwarding call checks first.
     */
    OnSingleFlingListener mOnSingleFlingListener;
    OnSingleScrollListener mOnSingleScrollListener;

    public void setOnSingleFlingListener(OnSingleFlingListener onSingleFlingListener) {
        this.mOnSingleFlingListener = onSingleFlingListener;
    }

    public void setOnSingleScrollListener(OnSingleScrollListener onSingleScrollListener) {
        this.mOnSingleScrollListener = onSingleScrollListener;
    }

    public PhotoAlbumAdapter(Context context, String[] datas){
        mContext = context;
        imgs = datas;
    }
    public PhotoAlbumAdapter(Context context, String[] datas,OnSingleFlingListener onSingleFlingCloseListener){
        mContext = context;
        imgs = datas;
        mOnSingleFlingListener = onSingleFlingCloseListener;
    }
    @Override
    public int getCount() {
        return imgs.length;
    }
    @Override
    public View instantiateItem(ViewGroup container, int position) {

        DraweePhotoView photoView = new DraweePhotoView(container.getContext());
        // A path starting with "http" is used as it is. Any other path is treated as relative and
        // gets a fixed host prefix, so "/a.jpg" becomes that prefix followed by "/a.jpg".
        photoView.setImageUri(imgs[position].startsWith("http")?imgs[position]:"http://www.decor-shop.example" +imgs[position],null);
        photoView.setOnSingleFlingListener(new PhotoViewAttacher.OnSingleFlingListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if(mOnSingleFlingListener != null) {
                    mOnSingleFlingListener.onSingleFlingListener(e1,e2,velocityX,velocityY);
                }
                // Whatever the outer listener does, this callback always returns false.
                return false;
            }
        });
        photoView.setOnSingleScrollListener(new PhotoViewAttacher.OnSingleScrollListener() {
            @Override
            public void onSingleScrollListener(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if(mOnSingleScrollListener != null) {
                    mOnSingleScrollListener.onSingleScrollListener(e1,e2,distanceX,distanceY);
                }
            }
        });
        // MATCH_PARENT for width and height, so each page fills the pager.
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // This undoes the addView in instantiateItem, so the container holds only the pages the
        // pager keeps alive.
        container.removeView((View)object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page view itself as its
        // key.
        return view == object;
    }

    public interface OnSingleScrollListener{
        public void onSingleScrollListener(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);
    }
    public interface OnSingleFlingListener{
        public void onSingleFlingListener(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
    }
}
