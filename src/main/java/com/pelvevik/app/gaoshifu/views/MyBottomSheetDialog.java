/*
 * A bottom sheet dialog that shows a caller-supplied RecyclerView adapter as a vertical list above
 * a cancel control. Every constructor stores the adapter before calling init(). init() inflates
 * the layout, wires up the list and the cancel button, and sets the view as the dialog content.
 * The adapter must therefore be assigned first, or the list receives null.
 */
package com.pelvevik.app.gaoshifu.views;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.pelvevik.app.gaoshifu.R;

public class MyBottomSheetDialog extends BottomSheetDialog {

    /**
     * Assigned in each constructor before init() reads it.
     */
    RecyclerView.Adapter mAdapter;

    /**
     * This constructor uses the R.style.myDialog theme rather than one passed in by the caller.
     */
    public MyBottomSheetDialog(@NonNull Context context, RecyclerView.Adapter adapter) {
        super(context, R.style.myDialog);
        this.mAdapter = adapter;
        init();
    }

    public MyBottomSheetDialog(@NonNull Context context, @StyleRes int theme, RecyclerView.Adapter adapter) {
        super(context, theme);
        this.mAdapter = adapter;
        init();
    }

    public MyBottomSheetDialog(@NonNull Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener, RecyclerView.Adapter adapter) {
        super(context, cancelable, cancelListener);
        this.mAdapter = adapter;
        init();
    }

    private void init() {
        // The view is inflated with a null parent because setContentView attaches it to the dialog
        // at the end of init().
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_sheet_pic_from, null);
        RecyclerView recyclerView = view.findViewById(R.id.rv_list);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(mAdapter);
        // Cancel only dismisses the dialog and tells the adapter nothing.
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);
    }
}
