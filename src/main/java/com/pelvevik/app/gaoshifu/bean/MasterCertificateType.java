/*
 * Immutable pair of a certificate period label and its price, set once by the constructor and then
 * read through the getters.
 */
package com.pelvevik.app.gaoshifu.bean;

/**
 * A master certificate period with its price.
 */
public class MasterCertificateType {
    private String type;
    private double price;

    public MasterCertificateType(String type, double price) {
        this.type = type;
        this.price = price;
    }

    public String getType() {
        return type;
    }

    public double getPrice() {
        return price;
    }
}
