package com.pelvevik.app.gaoshifu.utils;

import android.util.Log;

/**
 * Writes to android.util.Log. A null message is logged as "null".
 */
public class LogUtils {

    private static final String TAG = "gaoshifu";

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
