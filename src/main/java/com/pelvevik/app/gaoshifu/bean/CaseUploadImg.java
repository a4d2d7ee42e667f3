package com.pelvevik.app.gaoshifu.bean;

import android.graphics.Bitmap;

/**
 * An image picked for a case upload, as a bitmap and as base64 text.
 */
public class CaseUploadImg {
    private Bitmap bitmap;
    private String base64;

    public CaseUploadImg(Bitmap bitmap, String base64) {
        this.bitmap = bitmap;
        this.base64 = base64;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getBase64() {
        return base64;
    }
}
