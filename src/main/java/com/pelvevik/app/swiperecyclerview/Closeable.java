package com.pelvevik.app.swiperecyclerview;

/**
 * A row whose open swipe menu can be closed.
 */
public interface Closeable {
    void smoothCloseMenu();
}
