package com.pelvevik.app.gaoshifu.pay.wxpay;

import android.content.Context;
import android.os.AsyncTask;

import com.pelvevik.app.gaoshifu.utils.Utils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Hands a prepaid WeChat order (from the server) to the WeChat app. The outcome comes back to
 * WXPayEntryActivity; when the request can't be sent, the user is told to install WeChat.
 */
public class WXpayAsyncTask extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;
    private PayReq mReq = new PayReq();

    public WXpayAsyncTask(Context context, String appid, String nonce_str, String mch_id, String prepay_id,
                          String timestamp, String sign) {
        mContext = context;
        mReq.appId = appid;
        mReq.nonceStr = nonce_str;
        mReq.partnerId = mch_id;
        mReq.prepayId = prepay_id;
        mReq.timeStamp = timestamp;
        mReq.packageValue = "Sign=WXPay";
        mReq.sign = sign;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        IWXAPI api = WXAPIFactory.createWXAPI(mContext, mReq.appId);
        api.registerApp(mReq.appId);
        return api.sendReq(mReq);
    }

    @Override
    protected void onPostExecute(Boolean sent) {
        if (!sent) {
            Utils.showToast(mContext, "请先安装微信客户端");
        }
    }
}
