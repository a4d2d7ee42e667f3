package com.pelvevik.app.gaoshifu.bean;

/**
 * A sample banner page: a title and an image URL.
 */
public class AdPagerData {
    private String title;
    private String imgUrl;

    public AdPagerData(String title, String imgUrl) {
        this.title = title;
        this.imgUrl = imgUrl;
    }
}
