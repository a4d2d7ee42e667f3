/*
 * Receives WeChat SDK callbacks and, for payment responses, shows a result dialog and then routes
 * the user by a stored pay type. onCreate and onNewIntent both pass the current intent to
 * IWXAPI.handleIntent, which calls back onReq or onResp on this activity. onResp reads
 * "weixin_pay_type" through SPUtils, defaulting to 0, and chooses a target activity for each
 * result. Confirming any of the dialogs finishes this activity, and response types other than
 * payment are ignored.
 */
package com.pelvevik.app.gaoshifu.wxapi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.activity.BalanceActivity;
import com.pelvevik.app.gaoshifu.activity.GoodsOrderActivity;
import com.pelvevik.app.gaoshifu.activity.MainActivity;
import com.pelvevik.app.gaoshifu.utils.SPUtils;
import com.pelvevik.app.gaoshifu.utils.SweetAlertDialogFactory;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {
    private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);

        // Created here and reused in onNewIntent, so onCreate must run first.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent rather than the one that first
        // launched the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Read once before the dialog is built, and declared final so the anonymous listeners
            // can capture it. A missing value counts as 0, which leads to the goods order route.
            final int payType = (int) SPUtils.get(getContext(), "weixin_pay_type", 0);
            // On success: pay type 0 opens GoodsOrderActivity with obj1=1, type 1 opens
            // BalanceActivity with obj1=3, and type 2 opens MainActivity with obj1=3. Any other
            // value navigates nowhere and only finishes.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                SweetAlertDialogFactory.build(this, SweetAlertDialog.SUCCESS_TYPE,false).setContentText("支付成功").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        Intent intent = new Intent();
                        switch (payType) {
                            case 0:
                                intent.setClass(getContext(), GoodsOrderActivity.class);
                                intent.putExtra("obj1", 1);
                                startActivity(intent);
                                break;
                            case 1:
                                intent.setClass(getContext(), BalanceActivity.class);
                                intent.putExtra("obj1", 3);
                                startActivity(intent);
                                break;
                            case 2:
                                intent.setClass(getContext(), MainActivity.class);
                                intent.putExtra("obj1", 3);
                                startActivity(intent);
                                break;
                        }
                        // Runs after the switch, so this activity closes whether or not a route
                        // matched.
                        finish();
                    }
                }).show();

            } else if (resp.errCode == BaseResp.ErrCode.ERR_COMM) {
                // On ERR_COMM, only pay type 0 navigates, to GoodsOrderActivity with obj1=0. Every
                // other type just finishes.
                SweetAlertDialogFactory.build(this, SweetAlertDialog.ERROR_TYPE,false).setContentText("支付失败").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        Intent intent = new Intent();
                        switch (payType) {
                            case 0:
                                intent.setClass(getContext(), GoodsOrderActivity.class);
                                intent.putExtra("obj1",0);
                                startActivity(intent);
                                break;
                        }
                        finish();
                    }
                }).show();
            } else {
                // Every other error code, including user cancellation, is shown as "支付已取消"
                // ("payment cancelled") and routed the same way as a failure.
                SweetAlertDialogFactory.build(this,SweetAlertDialog.ERROR_TYPE,false).setContentText("支付已取消").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        Intent intent = new Intent();
                        switch (payType) {
                            case 0:
                                intent.setClass(getContext(), GoodsOrderActivity.class);
                                intent.putExtra("obj1",0);
                                startActivity(intent);
                                break;
                        }
                        finish();
                    }
                }).show();
            }
        }
    }

    /**
     * Inside the anonymous listeners, this refers to the listener, so this method supplies the
     * activity as the Context for Intent.setClass.
     */
    private Context getContext() {
        return this;
    }
}
