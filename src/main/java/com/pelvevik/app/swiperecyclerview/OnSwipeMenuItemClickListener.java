package com.pelvevik.app.swiperecyclerview;

/**
 * Tap on a swipe menu item: the row (to close its menu), the row's adapter position, the item's
 * index in its menu, and the menu's side (-1 = right menu).
 */
public interface OnSwipeMenuItemClickListener {
    void onItemClick(Closeable closeable, int adapterPosition, int menuPosition, int direction);
}
