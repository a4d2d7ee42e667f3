/*
 * Read-only goods detail: the same fields as a goods row, plus score, evaluation count and stock
 * quantity, and two lists, the pictures as GoodsImg and the specifications as GoodsSpecifications.
 */
package com.pelvevik.app.gaoshifu.bean;

import java.util.ArrayList;

/**
 * A goods detail with its pictures and specifications.
 */
public class GoodsInfo {
    private long id;
    private String good_title;
    private String producer;
    private double sell_price;
    private double market_price;
    private int score;
    private int evaluation_count;
    private int stock_quantity;
    /**
     * The getters return these list objects themselves, not copies, so a caller that edits them
     * changes this object. Each list stays null until it is filled.
     */
    private ArrayList<GoodsImg> picturemodel;
    private ArrayList<GoodsSpecifications> specmodel;

    public long getId() {
        return id;
    }

    public String getGood_title() {
        return good_title;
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

    public int getScore() {
        return score;
    }

    public int getEvaluation_count() {
        return evaluation_count;
    }

    public int getStock_quantity() {
        return stock_quantity;
    }

    public ArrayList<GoodsImg> getPicturemodel() {
        return picturemodel;
    }

    public ArrayList<GoodsSpecifications> getSpecmodel() {
        return specmodel;
    }
}
