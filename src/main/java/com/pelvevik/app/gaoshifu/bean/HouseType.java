package com.pelvevik.app.gaoshifu.bean;

/**
 * A house type of the gallery filter.
 */
public class HouseType {
    private String housetype;

    public void setHousetype(String housetype) {
        this.housetype = housetype;
    }
}
