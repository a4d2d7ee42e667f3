package com.pelvevik.app.gaoshifu.bean;

import java.util.ArrayList;

/**
 * A second-level goods category with its child categories.
 */
public class GoodsSubCategory {
    private String title;
    private ArrayList<GoodsCategory> childrenlist;

    public String getTitle() {
        return title;
    }

    public ArrayList<GoodsCategory> getChildrenlist() {
        return childrenlist;
    }
}
