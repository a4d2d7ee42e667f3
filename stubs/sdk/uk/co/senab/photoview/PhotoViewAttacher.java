package uk.co.senab.photoview;

import android.view.MotionEvent;

/**
 * Stand-in for the photoview fork that the album uses: just its two single-gesture listener types,
 * which no served photoview has.
 */
public class PhotoViewAttacher {

    public interface OnSingleFlingListener {
        boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
    }

    public interface OnSingleScrollListener {
        void onSingleScrollListener(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);
    }
}
