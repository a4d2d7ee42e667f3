/*
 * Shows the recharge amount passed in the fragment arguments and a list of pay types, then runs a
 * two-step payment when the user commits. pay() asks the server for a recharge order, and
 * payWithNet() uses the returned order number to fetch payment parameters, which it hands to a
 * payment task chosen by the selected type. Results from the type-1 task come back as messages to
 * payHandler, which shows a success, pending or failure dialog. The shared mLoadingDialog is shown
 * before each request and dismissed in each of its callbacks.
 */
package com.pelvevik.app.gaoshifu.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.activity.AppActivity;
import com.pelvevik.app.gaoshifu.activity.BalanceActivity;
import com.pelvevik.app.gaoshifu.adapter.PayTypeAdapter;
import com.pelvevik.app.gaoshifu.bean.PayType;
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

public class RechargePayFragment extends BaseFragment implements View.OnClickListener{
    RecyclerView rv_list;
    TextView tv_amount ;


    /**
     * Backs the pay type list; pay() reads the selected entry from it through getSelectIndex().
     */
    PayTypeAdapter mAdapter;


    /**
     * initView sets the title only once, so it is set again here each time the fragment is shown
     * after being hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden){
            ((AppActivity) getActivity()).setTitle(getString(R.string.title_confirm_recharge));
        }
    }

    @Override
    protected void initView(View view, Bundle saveInstanceState) {
        ((AppActivity)getActivity()).setTitle(getString(R.string.title_confirm_recharge));
        view.findViewById(R.id.tv_commit).setOnClickListener(this);
        tv_amount = view.findViewById(R.id.tv_amount);
        rv_list = view.findViewById(R.id.rv_list);
        // The text comes straight from the "pass_data" argument, and pay() later sends this same
        // text as the order amount, so the arguments must hold that key before the view is built.
        tv_amount.setText(getArguments().getString("pass_data"));

        rv_list = view.findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mAdapter = new PayTypeAdapter(PayType.getPayTypes(false));
        rv_list.setAdapter(mAdapter);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recharge_pay;
    }


    /**
     * Creates the fragment with no arguments; initView reads getArguments(), so arguments must be
     * set on this instance before its view is created.
     */
    public static RechargePayFragment newInstance(){
        return new RechargePayFragment();
    }


    public static RechargePayFragment newInstance(Bundle bundle){
        RechargePayFragment fragment = new RechargePayFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_commit:
                pay();
                break;
        }
    }

    /**
     * Step one of the payment: the amount and the selected pay type are captured here, and the pay
     * type is made final so the async callback can pass its type on to payWithNet().
     */
    private void pay() {
        String amount = tv_amount.getText().toString();
        final PayType payMent = mAdapter.getItem(mAdapter.getSelectIndex());
        Call<BaseModel> call = mRestClient.getRestService().makeRechargeOrder("UserRecharge",Utils.getUser(getContext()).getUserid(),amount);
        mLoadingDialog.show();
        call.enqueue(new Callback<BaseModel>() {
            @Override
            public void onResponse(Call<BaseModel> call, Response<BaseModel> response) {
                // A null body, such as on an HTTP error status, is routed to onFailure, which
                // dismisses the loading dialog itself, so the dismiss below comes after this
                // check.
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                mLoadingDialog.dismiss();
                if(response.body().success()){
                    // The server's order_no links the payment to this recharge; payWithNet() shows
                    // the loading dialog again for the second request.
                    payWithNet(payMent.getType(),response.body().order_no);
                }else {
                    SweetAlertDialogFactory.build(getContext(),SweetAlertDialog.ERROR_TYPE).setContentText(response.body().msg).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                            // An order the server rejects ends this screen once the error dialog
                            // is confirmed.
                            getBaseActivity().removeFragment();
                        }
                    }).show();
                };
            }

            @Override
            public void onFailure(Call<BaseModel> call, Throwable t) {
                mLoadingDialog.dismiss();
                LogUtils.e(t.getMessage());
                t.printStackTrace();
                SweetAlertDialogFactory.build(getContext(),SweetAlertDialog.ERROR_TYPE).setContentText("订单支付错误.请重新支付").show();
            }
        });
    }

    /**
     * Step two: fetches the payment parameters for order_no and type as a JSON string and starts
     * the matching payment task. Each field is read with getString, so a missing field throws
     * JSONException and stops before any task starts.
     */
    private void payWithNet(final int type,String order_no) {
        Call<ResponseBody> call = mRestClient.getRestService().getRechargePayMent("GetRechargeSdkInfo",order_no,type);
        mLoadingDialog.show();
        call.enqueue(new BaseCallback() {
            @Override
            public void onResponse(String result) {
                mLoadingDialog.dismiss();
                try {
                    JSONObject object = new JSONObject(result);
                    // Only the type-1 task is given payHandler, so only its result arrives as a
                    // message there; any type other than 1 or 2 just closes the loading dialog.
                    if (type == 1) {
                        // The "Body" value is passed for two consecutive parameters.
                        AlipayAsycnTask pay = new AlipayAsycnTask(getActivity(), payHandler, object.getString("mch_id"), object.getString("appid"),
                                object.getString("APP_SECRET"), object.getString("ordercode"), object.getString("Body"),
                                object.getString("Body"), object.getString("TotalFee"), object.getString("NOTIFY_URL"), object.getString("return_url")
                        );
                        pay.execute("");
                    } else if (type == 2) {
                        // Stores 1 under "weixin_pay_type" before the type-2 task starts.
                        SPUtils.put(getContext(), "weixin_pay_type", 1);
                        WXpayAsyncTask pay = new WXpayAsyncTask(getContext(), object.getString("appid"), object.getString("nonce_str"), object.getString("mch_id"),
                                object.getString("prepay_id"), object.getString("timestamp"), object.getString("sign")
                        );
                        pay.execute();
                    }
                } catch (JSONException e) {
                    // A parse failure leaves only a stack trace; the user sees no dialog.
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
     * Created with the no-argument constructor, so it handles messages on the thread that built
     * the fragment. msg.what 1 carries a result string to parse; 2 signals failure without one.
     */
    public Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // msg.obj must be the raw result String, or this cast throws.
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // The confirm action casts the host to BalanceActivity, so a successful
                        // payment requires that host; it goes back to its first fragment instead
                        // of finishing.
                        SweetAlertDialogFactory.build(getContext(), SweetAlertDialog.SUCCESS_TYPE, false).setContentText("支付成功").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                                ((BalanceActivity) getActivity()).showFirstFragmentOnly();
                            }
                        }).show();
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            SweetAlertDialogFactory.build(getContext(), SweetAlertDialog.WARNING_TYPE, false).setContentText("支付结果确认中").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    // A pending or failed result closes the whole host activity on
                                    // confirm.
                                    getActivity().finish();
                                }
                            }).show();
                        } else {
                            //其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            SweetAlertDialogFactory.build(getContext(), SweetAlertDialog.ERROR_TYPE, false).setContentText("支付失败").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    getActivity().finish();
                                }
                            }).show();
                        }
                    }
                    break;
                }
                case 2:{
                    // Shown for a failure that has no result string to parse, with the same
                    // close-on-confirm action as a failed result.
                    SweetAlertDialogFactory.build(getContext(), SweetAlertDialog.ERROR_TYPE, false).setContentText("支付失败").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            getActivity().finish();
                        }
                    }).show();
                    break;
                }

                default:
                    break;
            }
        }
    };
}
