package com.pelvevik.app.swiperecyclerview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * RecyclerView whose rows (built by a SwipeMenuAdapter) reveal a right-hand menu when dragged to
 * the left. The creator fills each new row's menu; the listener gets the taps on its items.
 */
public class SwipeMenuRecyclerView extends RecyclerView {

    SwipeMenuCreator mSwipeMenuCreator;
    OnSwipeMenuItemClickListener mSwipeMenuItemClickListener;

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Needed before the adapter creates its rows.
     */
    public void setSwipeMenuCreator(SwipeMenuCreator swipeMenuCreator) {
        mSwipeMenuCreator = swipeMenuCreator;
    }

    public void setSwipeMenuItemClickListener(OnSwipeMenuItemClickListener swipeMenuItemClickListener) {
        mSwipeMenuItemClickListener = swipeMenuItemClickListener;
    }

    /**
     * One row: the adapter's content view, and the menu laid out just past its right edge. A
     * horizontal drag scrolls the row sideways (between 0 and the menu's width); on release it
     * settles open if more than half the menu shows, else closed.
     */
    public static class SwipeMenuLayout extends FrameLayout implements Closeable {

        View mContentView;
        LinearLayout mMenuView;
        int mTouchSlop;
        float mDownX;
        float mDownY;
        int mDownScrollX;
        boolean mDragging;

        SwipeMenuLayout(final SwipeMenuRecyclerView recyclerView, View contentView, SwipeMenu rightMenu) {
            super(recyclerView.getContext());
            mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mContentView = contentView;
            addView(contentView);
            mMenuView = new LinearLayout(getContext());
            for (int i = 0; i < rightMenu.mItems.size(); i++) {
                final int menuPosition = i;
                View itemView = rightMenu.mItems.get(i).createView();
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        recyclerView.mSwipeMenuItemClickListener.onItemClick(SwipeMenuLayout.this,
                                recyclerView.getChildAdapterPosition(SwipeMenuLayout.this), menuPosition, -1);
                    }
                });
                mMenuView.addView(itemView);
            }
            addView(mMenuView);
        }

        /**
         * The content alone sizes the row; the menu then gets the row's height.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            measureChildWithMargins(mContentView, widthMeasureSpec, 0, heightMeasureSpec, 0);
            LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
            int height = mContentView.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
            mMenuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            mMenuView.layout(getWidth(), 0, getWidth() + mMenuView.getMeasuredWidth(), getHeight());
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDownScrollX = getScrollX();
                mDragging = false;
            } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
                startDragIfHorizontal(ev);
            }
            return mDragging;
        }

        /**
         * Takes every gesture from its down on, so a drag that starts on a bare part of the row
         * still reaches it; gestures that never become drags go on to the row's own click.
         */
        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    if (!mDragging) {
                        startDragIfHorizontal(ev);
                    }
                    if (mDragging) {
                        int x = mDownScrollX + (int) (mDownX - ev.getX());
                        scrollTo(Math.max(0, Math.min(x, mMenuView.getWidth())), 0);
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mDragging) {
                        mDragging = false;
                        smoothScrollTo(getScrollX() > mMenuView.getWidth() / 2 ? mMenuView.getWidth() : 0);
                        return true;
                    }
                    break;
            }
            super.onTouchEvent(ev);
            return true;
        }

        private void startDragIfHorizontal(MotionEvent ev) {
            float dx = Math.abs(ev.getX() - mDownX);
            if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
                mDragging = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                // Drop the row's pressed state and pending click.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
            }
        }

        private void smoothScrollTo(int x) {
            ObjectAnimator.ofInt(this, "scrollX", getScrollX(), x).setDuration(200).start();
        }

        @Override
        public void smoothCloseMenu() {
            smoothScrollTo(0);
        }
    }
}
