package com.pelvevik.app.gaoshifu.bean;

/**
 * A banner of the home or shop screen; good_id holds the URL a tap opens.
 */
public class BannerADS {
    private String img_url;
    private String good_id;

    public String getGood_id() {
        return good_id;
    }
}
