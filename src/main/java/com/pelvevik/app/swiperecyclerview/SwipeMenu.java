package com.pelvevik.app.swiperecyclerview;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of one side of a row's swipe menu, in order.
 */
public class SwipeMenu {

    List<SwipeMenuItem> mItems = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }
}
