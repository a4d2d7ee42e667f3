package com.pelvevik.app.gaoshifu.utils;

import android.os.Environment;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Shared constants: the folder for camera photos and shrunk uploads (the app's own folder on
 * external storage, created on first use), the add_time format and the money format.
 */
public class Constants {

    public static final String DIR_IMAGES = Environment.getExternalStorageDirectory()
            + "/Android/data/com.pelvevik.app.gaoshifu/files/images";

    public static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    public static final DecimalFormat FORMAT_MONEY = new DecimalFormat("0.00");

    static {
        // The camera writes into this folder and no caller creates it.
        new File(DIR_IMAGES).mkdirs();
    }
}
