/*
 * Runs once per execute(): doInBackground builds the order string from the stored fields, appends
 * its signature, calls PayTask.pay and posts exactly one Message to the given handler, so the
 * handler's thread reacts to the result rather than this task. The params passed to execute are
 * not read.
 */
package com.pelvevik.app.gaoshifu.pay.alipay;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

import java.security.MessageDigest;

/**
 * Pays an order with Alipay off the main thread: builds and MD5-signs the order string, runs
 * PayTask.pay, and sends the raw result to the handler as what 1 (obj = the result String), or
 * what 2 when paying threw.
 */
public class AlipayAsycnTask extends AsyncTask<String, Void, Void> {

    private Activity mActivity;
    private Handler mHandler;
    private String mPartner;
    private String mSellerId;
    private String mKey;
    private String mOrderCode;
    private String mSubject;
    private String mBody;
    private String mTotalFee;
    private String mNotifyUrl;
    private String mReturnUrl;

    /**
     * The arguments are stored under other names: mch_id becomes partner, appid becomes seller_id,
     * and APP_SECRET is used only as the signing key and never appears in the order string.
     */
    public AlipayAsycnTask(Activity activity, Handler handler, String mch_id, String appid, String APP_SECRET,
                           String ordercode, String subject, String body, String TotalFee,
                           String NOTIFY_URL, String return_url) {
        mActivity = activity;
        mHandler = handler;
        mPartner = mch_id;
        mSellerId = appid;
        mKey = APP_SECRET;
        mOrderCode = ordercode;
        mSubject = subject;
        mBody = body;
        mTotalFee = TotalFee;
        mNotifyUrl = NOTIFY_URL;
        mReturnUrl = return_url;
    }

    @Override
    protected Void doInBackground(String... params) {
        Message message = new Message();
        try {
            String orderInfo = "partner=\"" + mPartner + "\""
                    + "&seller_id=\"" + mSellerId + "\""
                    + "&out_trade_no=\"" + mOrderCode + "\""
                    + "&subject=\"" + mSubject + "\""
                    + "&body=\"" + mBody + "\""
                    + "&total_fee=\"" + mTotalFee + "\""
                    + "&notify_url=\"" + mNotifyUrl + "\""
                    + "&service=\"mobile.securitypay.pay\""
                    + "&payment_type=\"1\""
                    + "&_input_charset=\"utf-8\""
                    + "&return_url=\"" + mReturnUrl + "\"";
            // The signature is the MD5 hex of the order string with the key appended directly,
            // with no separator between them; the sign and sign_type pairs come after the signed
            // part and are not themselves signed.
            String payInfo = orderInfo + "&sign=\"" + md5(orderInfo + mKey) + "\"&sign_type=\"MD5\"";
            message.what = 1;
            message.obj = new PayTask(mActivity).pay(payInfo, true);
        } catch (Exception e) {
            e.printStackTrace();
            // what has to be set again here because it is already 1 when pay itself throws; obj
            // stays null in this case.
            message.what = 2;
        }
        mHandler.sendMessage(message);
        return null;
    }

    /**
     * Returns lowercase hex of the digest. Masking with 0xff turns a negative byte such as -1 into
     * 255, printed as ff, and %02x pads 0x0a to 0a, so the result is always 32 characters long.
     */
    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
