/*
 * Holds one delivery address. Only is_default has a setter, so a caller can move the default mark
 * to another address in memory, while the other fields are only read.
 */
package com.pelvevik.app.gaoshifu.bean;

/**
 * A delivery address of the user; is_default is 1 for the default one.
 */
public class Address {
    private long id;
    private String accept_name;
    private String telphone;
    private String area;
    private String address;
    private int is_default;

    public long getId() {
        return id;
    }

    public String getAccept_name() {
        return accept_name;
    }

    public String getTelphone() {
        return telphone;
    }

    public String getArea() {
        return area;
    }

    public String getAddress() {
        return address;
    }

    public int getIs_default() {
        return is_default;
    }

    public void setIs_default(int is_default) {
        this.is_default = is_default;
    }
}
