package com.pelvevik.app.swiperecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter for a SwipeMenuRecyclerView. Each row is the subclass's content view wrapped with the
 * right menu that the list's SwipeMenuCreator fills (items of the left menu are not shown). The
 * wrapper is what onCompatCreateViewHolder gets, so it is the holder's itemView and finds the
 * content's views.
 */
public abstract class SwipeMenuAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        SwipeMenuRecyclerView recyclerView = (SwipeMenuRecyclerView) parent;
        View contentView = onCreateContentView(parent, viewType);
        SwipeMenu left = new SwipeMenu();
        SwipeMenu right = new SwipeMenu();
        recyclerView.mSwipeMenuCreator.onCreateMenu(left, right, viewType);
        return onCompatCreateViewHolder(new SwipeMenuRecyclerView.SwipeMenuLayout(recyclerView, contentView, right), viewType);
    }

    /**
     * A reused row starts closed.
     */
    @Override
    public void onViewRecycled(VH holder) {
        holder.itemView.scrollTo(0, 0);
    }

    public abstract View onCreateContentView(ViewGroup parent, int viewType);

    public abstract VH onCompatCreateViewHolder(View realContentView, int viewType);
}
