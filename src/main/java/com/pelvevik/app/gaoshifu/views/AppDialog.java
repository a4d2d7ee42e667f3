package com.pelvevik.app.gaoshifu.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.pelvevik.app.gaoshifu.R;

/**
 * Simple message dialog with an optional title, the content, a confirm button and an optional
 * cancel button. Each button dismisses the dialog, then calls the listener if there is one.
 */
public class AppDialog extends Dialog implements View.OnClickListener {

    String mTitle;
    String mContent;
    String mConfirm;
    String mCancel;
    DialogButtonOnClickListener mListener;

    /**
     * Confirm button only. A null title hides the title.
     */
    public AppDialog(Context context, String title, String content, String confirm, DialogButtonOnClickListener listener) {
        this(context, title, content, confirm, null, listener);
    }

    /**
     * A null cancel text hides the cancel button.
     */
    public AppDialog(Context context, String title, String content, String confirm, String cancel, DialogButtonOnClickListener listener) {
        super(context);
        mTitle = title;
        mContent = content;
        mConfirm = confirm;
        mCancel = cancel;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_app_dialog);
        TextView tv_title = findViewById(R.id.tv_title);
        TextView tv_content = findViewById(R.id.tv_content);
        TextView tv_confirm = findViewById(R.id.tv_confirm);
        TextView tv_cancel = findViewById(R.id.tv_cancel);
        if (mTitle == null) {
            tv_title.setVisibility(View.GONE);
        } else {
            tv_title.setText(mTitle);
        }
        tv_content.setText(mContent);
        tv_confirm.setText(mConfirm);
        tv_confirm.setOnClickListener(this);
        if (mCancel == null) {
            tv_cancel.setVisibility(View.GONE);
        } else {
            tv_cancel.setText(mCancel);
            tv_cancel.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (mListener == null) return;
        if (v.getId() == R.id.tv_confirm) {
            mListener.clickconfirm();
        } else {
            mListener.clickcancel();
        }
    }

    public interface DialogButtonOnClickListener {
        void clickconfirm();

        void clickcancel();
    }
}
