package com.pelvevik.app.swiperecyclerview;

/**
 * Fills the swipe menus of each new row of the given view type.
 */
public interface SwipeMenuCreator {
    void onCreateMenu(SwipeMenu left, SwipeMenu right, int viewType);
}
