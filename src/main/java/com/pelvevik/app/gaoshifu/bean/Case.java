package com.pelvevik.app.gaoshifu.bean;

/**
 * A master's case in the case list: title and cover image URL.
 */
public class Case {
    private int id;
    private String title;
    private String img_list;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImg_list() {
        return img_list;
    }
}
