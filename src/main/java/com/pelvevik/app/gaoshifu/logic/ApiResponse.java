package com.pelvevik.app.gaoshifu.logic;

import java.util.ArrayList;

/**
 * Reply of the list calls: {"code":"1","msg":..,"list":[..]}, where code "1" means success.
 */
public class ApiResponse<T> {

    public String code;
    public String msg;
    public ArrayList<T> list;

    public boolean success() {
        return "1".equals(code);
    }
}
