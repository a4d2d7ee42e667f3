package com.pelvevik.app.gaoshifu.bean;

/**
 * A house part (room) of the gallery filter.
 */
public class HousePart {
    private String local;

    public void setLocal(String local) {
        this.local = local;
    }
}
