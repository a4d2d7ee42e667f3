/*
 * Read-only goods order: id, serial number, order and evaluation states, receiver name, address,
 * goods amount, order amount, add time and the goods lines as OrderGoods, each exposed only
 * through a getter.
 */
package com.pelvevik.app.gaoshifu.bean;

import java.util.ArrayList;

/**
 * A goods order with its state, amounts, address and goods.
 */
public class GoodsOrder {
    private long order_id;
    private String order_sn;
    private int order_state;
    private int evaluation_state;
    private String reciver_name;
    private String address;
    /**
     * goods_amount is a double while order_amout is a float, so the two amounts carry different
     * precision, and comparing them directly can differ in the last digits.
     */
    private double goods_amount;
    private float order_amout;
    private String add_time;
    /**
     * The getter returns this list itself, which is null until it is filled.
     */
    private ArrayList<OrderGoods> order_goods;

    public long getOrder_id() {
        return order_id;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public int getOrder_state() {
        return order_state;
    }

    public int getEvaluation_state() {
        return evaluation_state;
    }

    public String getReciver_name() {
        return reciver_name;
    }

    public String getAddress() {
        return address;
    }

    public double getGoods_amount() {
        return goods_amount;
    }

    public float getOrder_amout() {
        return order_amout;
    }

    public String getAdd_time() {
        return add_time;
    }

    public ArrayList<OrderGoods> getOrder_goods() {
        return order_goods;
    }
}
