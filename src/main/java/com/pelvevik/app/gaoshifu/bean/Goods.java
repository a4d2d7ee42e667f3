/*
 * Read-only holder of one goods row: an id, a title, an image URL, a producer, two prices and the
 * count XL. Each field is exposed through a getter, and no setters are declared.
 */
package com.pelvevik.app.gaoshifu.bean;

/**
 * A goods row of the shop lists.
 */
public class Goods {
    private long id;
    private String good_title;
    private String img_url;
    private String producer;
    /**
     * Both prices are doubles, so totals built from them can carry binary rounding error.
     */
    private double sell_price;
    private double market_price;
    private int XL;

    public long getId() {
        return id;
    }

    public String getGood_title() {
        return good_title;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getProducer() {
        return producer;
    }

    public double getSell_price() {
        return sell_price;
    }

    public double getMarket_price() {
        return market_price;
    }

    public int getXL() {
        return XL;
    }
}
