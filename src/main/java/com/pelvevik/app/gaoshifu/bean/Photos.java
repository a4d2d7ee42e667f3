package com.pelvevik.app.gaoshifu.bean;

/**
 * A gallery album row: title and cover image.
 */
public class Photos {
    private int id;
    private String title;
    private String imgurl;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImgurl() {
        return imgurl;
    }
}
