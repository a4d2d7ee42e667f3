package com.pelvevik.app.gaoshifu.utils;

import android.content.Context;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * Creates SweetAlertDialogs: normal, of a given type (SweetAlertDialog.*_TYPE), or of a type and
 * cancelable or not.
 */
public class SweetAlertDialogFactory {

    public static SweetAlertDialog build(Context context) {
        return new SweetAlertDialog(context);
    }

    public static SweetAlertDialog build(Context context, int type) {
        return new SweetAlertDialog(context, type);
    }

    public static SweetAlertDialog build(Context context, int type, boolean cancelable) {
        SweetAlertDialog dialog = new SweetAlertDialog(context, type);
        dialog.setCancelable(cancelable);
        return dialog;
    }
}
