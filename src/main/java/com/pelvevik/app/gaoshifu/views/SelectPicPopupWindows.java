package com.pelvevik.app.gaoshifu.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.pelvevik.app.gaoshifu.R;

/**
 * Full-screen popup asking where a picture comes from. The camera (R.id.tv_camera) and album
 * (R.id.tv_photo) buttons go to the given listener, which dismisses the popup itself; cancel, a tap
 * on the dimmed backdrop or the back key just dismiss.
 */
public class SelectPicPopupWindows extends PopupWindow {

    public SelectPicPopupWindows(Context context, View.OnClickListener itemsOnClick) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.view_select_pic_popup, null);
        view.findViewById(R.id.tv_camera).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.tv_photo).setOnClickListener(itemsOnClick);
        View.OnClickListener dismissListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        view.findViewById(R.id.tv_cancel).setOnClickListener(dismissListener);
        view.setOnClickListener(dismissListener);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable with a background, so the back key dismisses it.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }
}
