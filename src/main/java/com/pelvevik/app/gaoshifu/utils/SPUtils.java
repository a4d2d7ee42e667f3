/*
 * put and get choose the typed SharedPreferences call from the runtime type of the value or the
 * default. put saves with apply, which writes to disk in the background.
 */
package com.pelvevik.app.gaoshifu.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value settings in one preferences file. The default passed to get decides the type read
 * back: String, Boolean or Integer.
 */
public class SPUtils {

    private static final String FILE_NAME = "gaoshifu";

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            // Any other type, a Long for example, fails this cast with ClassCastException. A null
            // value also takes this branch and removes the key.
            editor.putString(key, (String) value);
        }
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else {
            // A null default is read as a String, while get(ctx, "is_login", false) returns a
            // Boolean.
            return sp.getString(key, (String) defaultValue);
        }
    }
}
