/*
 * Pays for a goods order whose number and amount arrive in the launching intent, using the payment
 * type selected in a list. A balance payment is first confirmed in a dialog, then sent to the
 * server, and the reply decides between a success dialog and an error dialog. For other types the
 * server is asked for payment parameters: type 1 starts the Alipay task, which reports back
 * through payHandler, and type 2 starts the WeChat task. mLoadingDialog is shown for each request
 * and dismissed in every callback. Each completion dialog opens GoodsOrderActivity with obj1 set
 * to 1 after a success or 0 otherwise, then closes this screen.
 */
package com.pelvevik.app.gaoshifu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.adapter.PayTypeAdapter;
import com.pelvevik.app.gaoshifu.bean.PayType;
import com.pelvevik.app.gaoshifu.fragment.BaseFragment;
import com.pelvevik.app.gaoshifu.logic.BaseCallback;
import com.pelvevik.app.gaoshifu.logic.BaseModel;
import com.pelvevik.app.gaoshifu.pay.alipay.AlipayAsycnTask;
import com.pelvevik.app.gaoshifu.pay.alipay.PayResult;
import com.pelvevik.app.gaoshifu.pay.wxpay.WXpayAsyncTask;
import com.pelvevik.app.gaoshifu.utils.LogUtils;
import com.pelvevik.app.gaoshifu.utils.SPUtils;
import com.pelvevik.app.gaoshifu.utils.SweetAlertDialogFactory;
import com.pelvevik.app.gaoshifu.utils.Utils;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 订单支付
 */
public class OrderPayActivity extends AppActivity {

    /**
     * Shows the intent's "title" extra. Its trimmed text is also the order number sent to the
     * server by both payment paths.
     */
    TextView tv_type;
    TextView tv_amount;
    RecyclerView rv_list;
    PayTypeAdapter mAdapter;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_order_pay;
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.tv_commit).setOnClickListener(this);
        tv_type = findViewById(R.id.tv_type);
        tv_amount = findViewById(R.id.tv_amount);
        rv_list = findViewById(R.id.rv_list);

        //初始化
        tv_type.setText(getIntent().getStringExtra("title"));
        // The float extra is turned into text with its default formatting, so 12.5f shows as
        // "12.5", and a missing extra shows "0.0".
        tv_amount.setText(getIntent().getFloatExtra("obj1", 0) + "");
        rv_list = findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mAdapter = new PayTypeAdapter(PayType.getPayTypes(true));
        rv_list.setAdapter(mAdapter);
    }

    @Override protected BaseFragment getFirstFragment() {
        return null;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_commit:
                pay();
                break;
        }
    }

    private void pay() {
        // Depends on the adapter's current selection; the PayType's type code picks the path
        // below.
        PayType payMent = mAdapter.getItem(mAdapter.getSelectIndex());
        if (payMent.getType() == 0) {
            // Balance payments require an extra confirmation before the request is sent.
            // Cancelling leaves the order unpaid and the screen open.
            SweetAlertDialogFactory.build(getContext(), SweetAlertDialog.NORMAL_TYPE)
                    .setContentText(getString(R.string.tip_balance_pay))
                    .setConfirmText(getString(R.string.text_confirm))
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                            payWithBalance(tv_type.getText().toString().trim());
                        }
                    })
                    .setCancelText(getString(R.string.text_cancel)).show();
        } else {
            payWithNet(payMent.getType(), tv_type.getText().toString().trim());
        }
    }

    private void payWithBalance(String order_no) {
        // The user id comes from the stored user, and the order number is whatever tv_type
        // currently shows.
        Call<BaseModel> call = mRestClient.getRestService().payGoodsOrderWithBalance("UserOrderByGoodsBalance", Utils.getUser(getContext()).getUserid(), order_no);
        mLoadingDialog.show();
        call.enqueue(new Callback<BaseModel>() {
            @Override
            public void onResponse(Call<BaseModel> call, Response<BaseModel> response) {
                // A missing body is treated as a network failure, so onFailure dismisses the
                // loading dialog and shows the generic network error.
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                // Dismissed only after the null check, because the failure path dismisses it
                // itself.
                mLoadingDialog.dismiss();
                if (response.body().success()) {
                    // After a server-confirmed success, confirming the dialog opens
                    // GoodsOrderActivity with obj1 = 1 and finishes this activity, so Back does
                    // not return to the pay screen.
                    SweetAlertDialogFactory.build(getContext(), SweetAlertDialog.SUCCESS_TYPE, false)
                            .setContentText(response.body().msg)
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    Intent intent = new Intent(getContext(), GoodsOrderActivity.class);
                                    intent.putExtra("obj1", 1);
                                    startActivity(intent);
                                    finish();
                                }
                            }).show();
                } else {
                    SweetAlertDialogFactory.build(getContext(), SweetAlertDialog.ERROR_TYPE).setContentText(response.body().msg).show();
                }
            }

            @Override
            public void onFailure(Call<BaseModel> call, Throwable t) {
                mLoadingDialog.dismiss();
                LogUtils.e(t.getMessage());
                t.printStackTrace();
                SweetAlertDialogFactory.build(getContext(), SweetAlertDialog.ERROR_TYPE).setContentText(getString(R.string.net_error_n)).show();
            }
        });
    }

    private void payWithNet(final int type, String order_no) {
        // The server is asked for the SDK parameters for this order and payment type. BaseCallback
        // delivers the raw body as a string or an error message.
        Call<ResponseBody> call = mRestClient.getRestService().getGoodsPayMent("GetShopSdkInfo", order_no, type);
        mLoadingDialog.show();
        call.enqueue(new BaseCallback() {
            @Override
            public void onResponse(String result) {
                mLoadingDialog.dismiss();
                try {
                    JSONObject object = new JSONObject(result);
                    // Every getString throws JSONException if its key is missing. That exception
                    // is only printed in the catch below, and since the loading dialog is already
                    // dismissed, the user then sees nothing further.
                    if (type == 1) {
                        // payHandler is passed in so the task can report the Alipay outcome back
                        // to this activity as a Message.
                        AlipayAsycnTask pay = new AlipayAsycnTask(OrderPayActivity.this
                                , payHandler
                                , object.getString("mch_id")
                                , object.getString("appid")
                                , object.getString("APP_SECRET")
                                , object.getString("ordercode")
                                , object.getString("Body")
                                , object.getString("Body")
                                , object.getString("TotalFee")
                                , object.getString("NOTIFY_URL")
                                , object.getString("return_url"));
                        pay.execute("");
                    } else if (type == 2) {
                        SPUtils.put(getContext(), "weixin_pay_type", 0);
                        WXpayAsyncTask pay = new WXpayAsyncTask(
                                getContext()
                                , object.getString("appid")
                                , object.getString("nonce_str")
                                , object.getString("mch_id")
                                , object.getString("prepay_id")
                                , object.getString("timestamp")
                                , object.getString("sign")
                        );
                        pay.execute();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String error) {
                mLoadingDialog.dismiss();
                SweetAlertDialogFactory.build(getContext(), SweetAlertDialog.ERROR_TYPE).setContentText(error).show();
            }
        });
    }

    /**
     * Created in the field initializer, so the no-argument Handler binds to the looper of the
     * thread building the activity, the main thread, and handleMessage runs there. what 1 carries
     * a result string in obj; what 2 shows the failure dialog; any other what only dismisses the
     * loading dialog.
     */
    public Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mLoadingDialog.dismiss();
            switch (msg.what) {
                case 1: {
                    // The string in msg.obj is parsed by PayResult, and only its result status
                    // decides the outcome.
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // TextUtils.equals is null-safe, so a null status falls through to the failure
                    // branch. "9000" leads to the success path with obj1 = 1.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        SweetAlertDialogFactory.build(getContext(), SweetAlertDialog.SUCCESS_TYPE, false)
                                .setContentText("支付成功")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        Intent intent = new Intent(getContext(), GoodsOrderActivity.class);
                                        intent.putExtra("obj1", 1);
                                        startActivity(intent);
                                        finish();
                                    }
                                }).show();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        SweetAlertDialogFactory.build(getContext(), SweetAlertDialog.WARNING_TYPE, false)
                                .setContentText("支付结果确认中")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        Intent intent = new Intent(getContext(), GoodsOrderActivity.class);
                                        intent.putExtra("obj1", 0);
                                        startActivity(intent);
                                        finish();
                                    }
                                }).show();
                    } else {
                        SweetAlertDialogFactory.build(getContext(), SweetAlertDialog.ERROR_TYPE, false)
                                .setContentText("支付失败")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        Intent intent = new Intent(getContext(), GoodsOrderActivity.class);
                                        intent.putExtra("obj1", 0);
                                        startActivity(intent);
                                        finish();
                                    }
                                }).show();
                    }
                    break;
                }
                case 2:
                    SweetAlertDialogFactory.build(getContext(), SweetAlertDialog.ERROR_TYPE, false)
                            .setContentText("支付失败")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    Intent intent = new Intent(getContext(), GoodsOrderActivity.class);
                                    intent.putExtra("obj1", 0);
                                    startActivity(intent);
                                    finish();
                                }
                            }).show();
                    break;
            }
        }
    };

    /**
     * Lets the anonymous callbacks and dialog listeners get the activity as a Context, since a
     * bare `this` inside them refers to the inner object.
     */
    private Context getContext() {
        return this;
    }
}
