/*
 * Read-only goods category: id, title and image URL, each exposed only through a getter.
 */
package com.pelvevik.app.gaoshifu.bean;

/**
 * A goods category.
 */
public class GoodsCategory {
    private long id;
    private String title;
    private String img_url;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImg_url() {
        return img_url;
    }
}
