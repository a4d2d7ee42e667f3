package com.pelvevik.app.gaoshifu.logic;

/**
 * Reply of the action calls: {"id":1,"msg":..,...}, where id 1 means success. result or objlist
 * carry the returned object, order_no or order_sn a created order.
 */
public class BaseModel<T> {

    public int id;
    public String msg;
    public T result;
    public T objlist;
    public String order_no;
    public String order_sn;

    public boolean success() {
        return id == 1;
    }
}
