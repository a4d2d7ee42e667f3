/*
 * Holds a board's id, name and image URL, all three read-only with no setters.
 */
package com.pelvevik.app.gaoshifu.bean;

/**
 * A forum board.
 */
public class BBSCategory {
    private int id;
    private String class_name;
    private String img_url;

    public int getId() {
        return id;
    }

    public String getClass_name() {
        return class_name;
    }

    public String getImg_url() {
        return img_url;
    }
}
