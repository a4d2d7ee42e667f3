package com.pelvevik.app.gaoshifu.bean;

/**
 * A fixed home-screen entry: an icon resource and a name.
 */
public class Category {
    private int icon;
    private String name;

    public Category(int icon, String name) {
        this.icon = icon;
        this.name = name;
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }
}
