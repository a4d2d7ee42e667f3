package com.pelvevik.app.gaoshifu.bean;

/**
 * A merchant of the merchant list, with a banner image and a logo.
 */
public class AttractBusiness {
    private int id;
    private String name;
    private String img_url;
    private String img_logo;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getImg_logo() {
        return img_logo;
    }
}
