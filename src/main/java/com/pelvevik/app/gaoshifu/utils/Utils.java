package com.pelvevik.app.gaoshifu.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelvevik.app.gaoshifu.bean.User;
import com.pelvevik.app.gaoshifu.bean.UserInfo;
import com.pelvevik.app.gaoshifu.logic.RestClient;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers: toasts, the signed-in user kept in preferences (user_login_info, user_info,
 * is_login), image URLs and files, and sharing.
 */
public class Utils {

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The stored login reply, or null when logged out (nothing stored).
     */
    public static User getUser(Context context) {
        String json = (String) SPUtils.get(context, "user_login_info", "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return new Gson().fromJson(json, User.class);
    }

    /**
     * The stored profile, or null when none is stored.
     */
    public static UserInfo getUserInfo(Context context) {
        String json = (String) SPUtils.get(context, "user_info", "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return new Gson().fromJson(json, UserInfo.class);
    }

    public static boolean isLogin(Context context) {
        return (Boolean) SPUtils.get(context, "is_login", false);
    }

    /**
     * Makes a server-relative path such as "upload/a.jpg" or "/upload/a.jpg" absolute on the API
     * host; an http(s) URL (or null) is returned unchanged.
     */
    public static String getRelUrl(String url) {
        if (url == null || url.startsWith("http")) {
            return url;
        }
        return RestClient.BASE_URL + (url.startsWith("/") ? url.substring(1) : url);
    }

    /**
     * File path of a file:// Uri, or the MediaStore DATA column of a content:// Uri.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * A new photo file name from the current time, e.g. IMG_20240131_142501.jpg.
     */
    public static String getPhotoFileName() {
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date()) + ".jpg";
    }

    /**
     * The bitmap as a JPEG, Base64-encoded on one line.
     */
    public static String bitmap2Base64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Masks the middle four digits of a phone number: 13812345678 gives 138****5678.
     */
    public static String getSecretivePhone(String phone) {
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /**
     * Shares url as plain text through the system chooser.
     */
    public static void share(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        context.startActivity(Intent.createChooser(intent, "分享"));
    }
}
