package com.pelvevik.app.gaoshifu.bean;

/**
 * A case's detail: title and its image URLs joined by commas.
 */
public class CaseInfo {
    private String title;
    private String img_list;

    public String getTitle() {
        return title;
    }

    public String getImg_list() {
        return img_list;
    }
}
