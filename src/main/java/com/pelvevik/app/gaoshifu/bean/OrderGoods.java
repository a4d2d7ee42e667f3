/*
 * Read-only goods line of an order: goods id, name, image, price, quantity and the is_ping review
 * flag, each exposed only through a getter.
 */
package com.pelvevik.app.gaoshifu.bean;

/**
 * A goods line of an order; is_ping is 0 until it is reviewed.
 */
public class OrderGoods {
    private long goods_id;
    private String goods_name;
    private String goods_images;
    private double goods_price;
    private int goods_num;
    /**
     * This int reads 0 when never set, so a line whose flag is missing counts as not yet reviewed.
     */
    private int is_ping;

    public long getGoods_id() {
        return goods_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public String getGoods_images() {
        return goods_images;
    }

    public double getGoods_price() {
        return goods_price;
    }

    public int getGoods_num() {
        return goods_num;
    }

    public int getIs_ping() {
        return is_ping;
    }
}
