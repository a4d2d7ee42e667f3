package com.pelvevik.app.gaoshifu.bean;

import java.util.ArrayList;

/**
 * A way to pay: type 0 balance, 1 Alipay, 2 WeChat.
 */
public class PayType {
    private int type;
    private String title;

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The pay types the pay screens offer, balance first when withBalance is true.
     */
    public static ArrayList<PayType> getPayTypes(boolean withBalance) {
        ArrayList<PayType> payTypes = new ArrayList<>();
        if (withBalance) {
            payTypes.add(payType(0, "余额支付"));
        }
        payTypes.add(payType(1, "支付宝支付"));
        payTypes.add(payType(2, "微信支付"));
        return payTypes;
    }

    private static PayType payType(int type, String title) {
        PayType payType = new PayType();
        payType.type = type;
        payType.title = title;
        return payType;
    }
}
