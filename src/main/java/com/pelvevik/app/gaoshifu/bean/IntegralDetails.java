package com.pelvevik.app.gaoshifu.bean;

/**
 * A points log line; value is signed text, lastpoint the points after it.
 */
public class IntegralDetails {
    private String remark;
    private String add_time;
    private String value;
    private String lastpoint;

    public String getRemark() {
        return remark;
    }

    public String getAdd_time() {
        return add_time;
    }

    public String getValue() {
        return value;
    }

    public String getLastpoint() {
        return lastpoint;
    }
}
