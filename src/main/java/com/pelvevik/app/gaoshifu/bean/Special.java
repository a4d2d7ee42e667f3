/*
 * Read-only master specialty: an int id, a type name, an image URL and aid, each exposed only
 * through a getter.
 */
package com.pelvevik.app.gaoshifu.bean;

/**
 * A master specialty (work type).
 */
public class Special {
    private int id;
    private String type_name;
    private String img_url;
    private int aid;

    public int getId() {
        return id;
    }

    public String getType_name() {
        return type_name;
    }

    public String getImg_url() {
        return img_url;
    }

    public int getAid() {
        return aid;
    }
}
