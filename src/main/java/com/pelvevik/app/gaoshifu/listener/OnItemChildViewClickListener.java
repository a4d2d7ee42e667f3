package com.pelvevik.app.gaoshifu.listener;

import android.view.View;

/**
 * Tap on a list row or on a view inside it. id is -1 for the row itself, otherwise the tapped
 * view's id.
 */
public interface OnItemChildViewClickListener {
    void onItemChildViewClickListener(View view, int id, int position);
}
