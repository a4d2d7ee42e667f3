package com.pelvevik.app.gaoshifu.views;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Fresco view of one whole photo (fit centre) that reports single-finger flings and scrolls on it
 * to the photo album's listeners.
 */
public class DraweePhotoView extends SimpleDraweeView {

    GestureDetector mGestureDetector;
    PhotoViewAttacher.OnSingleFlingListener mOnSingleFlingListener;
    PhotoViewAttacher.OnSingleScrollListener mOnSingleScrollListener;

    public DraweePhotoView(Context context) {
        super(context);
        getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return mOnSingleFlingListener != null && mOnSingleFlingListener.onFling(e1, e2, velocityX, velocityY);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (mOnSingleScrollListener != null) {
                    mOnSingleScrollListener.onSingleScrollListener(e1, e2, distanceX, distanceY);
                }
                return false;
            }
        });
    }

    /**
     * callerContext is handed to Fresco with the request; callers pass null.
     */
    public void setImageUri(String url, Object callerContext) {
        setImageURI(url, callerContext);
    }

    public void setOnSingleFlingListener(PhotoViewAttacher.OnSingleFlingListener listener) {
        mOnSingleFlingListener = listener;
    }

    public void setOnSingleScrollListener(PhotoViewAttacher.OnSingleScrollListener listener) {
        mOnSingleScrollListener = listener;
    }

    /**
     * Takes the whole gesture (from the down on), so the detector sees the fling that ends it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        return true;
    }
}
