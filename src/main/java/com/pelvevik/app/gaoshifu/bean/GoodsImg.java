package com.pelvevik.app.gaoshifu.bean;

/**
 * One picture of a goods detail.
 */
public class GoodsImg {
    private String imgurl;

    public String getImgurl() {
        return imgurl;
    }
}
