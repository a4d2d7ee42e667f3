package com.pelvevik.app.gaoshifu.views;

import android.content.Context;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Bottom sheet holding a vertical list; the goods page shows its specifications in it.
 */
public class SheetDialog extends BottomSheetDialog {

    RecyclerView mRecyclerView;

    public SheetDialog(Context context) {
        super(context);
        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        setContentView(mRecyclerView);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }
}
