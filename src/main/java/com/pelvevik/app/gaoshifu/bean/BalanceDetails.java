package com.pelvevik.app.gaoshifu.bean;

/**
 * A balance log line; value is signed text ("-" for a debit), last_value the balance after it.
 */
public class BalanceDetails {
    private String remark;
    private String add_time;
    private String value;
    private String last_value;

    public String getRemark() {
        return remark;
    }

    public String getAdd_time() {
        return add_time;
    }

    public String getValue() {
        return value;
    }

    public String getLast_value() {
        return last_value;
    }
}
