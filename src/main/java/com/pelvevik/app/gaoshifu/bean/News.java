/*
 * Read-only news item: an int id, title, description, image URL and add time, each exposed only
 * through a getter.
 */
package com.pelvevik.app.gaoshifu.bean;

/**
 * A news item.
 */
public class News {
    private int id;
    private String ntitle;
    private String ndescription;
    private String img_url;
    /**
     * add_time is kept as text and is never parsed here.
     */
    private String add_time;

    public int getId() {
        return id;
    }

    public String getNtitle() {
        return ntitle;
    }

    public String getNdescription() {
        return ndescription;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getAdd_time() {
        return add_time;
    }
}
