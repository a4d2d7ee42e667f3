package com.pelvevik.app.gaoshifu.bean;

/**
 * A specification of a goods with its own prices and sales count.
 */
public class GoodsSpecifications {
    private long spec_id;
    private String specname;
    private double specsellsprice;
    private double specsprice;
    private int speccount;

    public long getSpec_id() {
        return spec_id;
    }

    public String getSpecname() {
        return specname;
    }

    public double getSpecsellsprice() {
        return specsellsprice;
    }

    public double getSpecsprice() {
        return specsprice;
    }

    public int getSpeccount() {
        return speccount;
    }
}
