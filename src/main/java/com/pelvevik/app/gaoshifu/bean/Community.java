package com.pelvevik.app.gaoshifu.bean;

/**
 * A residential community of the gallery filter.
 */
public class Community {
    private String community;

    public void setCommunity(String community) {
        this.community = community;
    }
}
