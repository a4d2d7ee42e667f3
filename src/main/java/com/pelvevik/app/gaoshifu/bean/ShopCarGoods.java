/*
 * Holder of one cart row: row id, goods id, title, image, spec id, count and two prices. count is
 * the only field with a setter, so a quantity change applies to this row in place.
 */
package com.pelvevik.app.gaoshifu.bean;

/**
 * A row of the shopping cart; spec_id is 0 when the goods has no specification.
 */
public class ShopCarGoods {
    private long id;
    private long good_id;
    private String good_title;
    private String goodimg;
    private long spec_id;
    private int count;
    private double sell_price;
    /**
     * Both sell_price and specsellsprice are stored, and nothing in this class picks one of them
     * by spec_id.
     */
    private double specsellsprice;

    public long getId() {
        return id;
    }

    public long getGood_id() {
        return good_id;
    }

    public String getGood_title() {
        return good_title;
    }

    public String getGoodimg() {
        return goodimg;
    }

    public long getSpec_id() {
        return spec_id;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public double getSell_price() {
        return sell_price;
    }

    public double getSpecsellsprice() {
        return specsellsprice;
    }
}
