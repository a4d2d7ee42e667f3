/*
 * Pays for a master certification. It shows the title and amount passed in its arguments, lists
 * payment types from PayType.getPayTypes(true), and on commit creates a certification order on the
 * server for the selected type. Type 0 is confirmed in a dialog first and is complete once the
 * server accepts the order. Types 1 and 2 then fetch SDK parameters through payWithNet and start
 * the Alipay or WeChat pay task. Alipay results come back as messages to payHandler. The arguments
 * must hold "title", "obj1" and "pass_data", since initView and pay read them.
 */
package com.pelvevik.app.gaoshifu.fragment;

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
import com.pelvevik.app.gaoshifu.activity.AppActivity;
import com.pelvevik.app.gaoshifu.adapter.PayTypeAdapter;
import com.pelvevik.app.gaoshifu.bean.PayType;
import com.pelvevik.app.gaoshifu.logic.ApiResponse;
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
import retrofit2.Response;

public class MasterCertificatePayFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Sets the payment title again whenever the fragment becomes visible after being hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            ((AppActivity) getActivity()).setTitle(getString(R.string.title_master_certificate_pay));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_master_certificate_pay;
    }


    /**
     * Holds the payment list whose selected index checkPaymentpay reads; loadData can replace it
     * with an adapter built from the server's list.
     */
    PayTypeAdapter mAdapter;

    /**
     * Fills the header from the "title" and "obj1" arguments and gives the list a vertical layout.
     * The adapter is attached later, in onViewCreated.
     */
    @Override
    protected void initView(View view, Bundle saveInstanceState) {
        ((AppActivity) getActivity()).setTitle(getString(R.string.title_master_certificate_pay));

        view.findViewById(R.id.tv_commit).setOnClickListener(this);

        tv_type = view.findViewById(R.id.tv_type);
        tv_amount = view.findViewById(R.id.tv_amount);
        rv_list = view.findViewById(R.id.rv_list);

        tv_type.setText(getArguments().getString("title"));
        tv_amount.setText(getArguments().getString("obj1"));

        rv_list = view.findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

    }

    /**
     * Builds the adapter from the local payment types and attaches it; this relies on rv_list
     * having been bound in initView before this runs.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAdapter = new PayTypeAdapter(PayType.getPayTypes(true));

        rv_list.setAdapter(mAdapter);
    }

    /**
     * 从服务器加载支付方式
     */
    private void loadData() {
        // On success the server's list replaces the current adapter. An unsuccessful reply or a
        // network error shows a dialog whose confirm button removes this fragment through
        // removeFragment.
        Call<ApiResponse<PayType>> call = mRestClient.getRestService().getPayMent("GetPaymentList");
        mLoadingDialog.show();
        call.enqueue(new retrofit2.Callback<ApiResponse<PayType>>() {
            @Override
            public void onResponse(Call<ApiResponse<PayType>> call, Response<ApiResponse<PayType>> response) {
                // A reply without a body is treated as a network failure with the message "HTTP "
                // plus the status code, so it also ends in removing the fragment.
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                mLoadingDialog.dismiss();
                if (response.body().success()) {
                    mAdapter = new PayTypeAdapter(response.body().list);
                    rv_list.setAdapter(mAdapter);
                } else {
                    SweetAlertDialogFactory.build(getContext(), SweetAlertDialog.ERROR_TYPE)
                            .setContentText(response.body().msg)
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    getBaseActivity().removeFragment();
                                }
                            })
                            .show();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<PayType>> call, Throwable t) {
                mLoadingDialog.dismiss();
                LogUtils.e(t.getMessage());
                t.printStackTrace();
                SweetAlertDialogFactory.build(getContext(), SweetAlertDialog.ERROR_TYPE)
                        .setContentText(getString(R.string.net_error_n))
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                getBaseActivity().removeFragment();
                            }
                        })
                        .show();
            }
        });
    }


    public static MasterCertificatePayFragment newInstance() {
        return new MasterCertificatePayFragment();
    }

    /**
     * Attaches the bundle that initView and pay later read through getArguments().
     */
    public static MasterCertificatePayFragment newInstance(Bundle bundle) {
        MasterCertificatePayFragment fragment = new MasterCertificatePayFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    TextView tv_type;
    TextView tv_amount;
    RecyclerView rv_list;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_commit:
                checkPaymentpay();
                break;
        }
    }

    /**
     * Takes the item at the adapter's selected index. Type 0 must first be confirmed in a dialog,
     * which closes itself before pay runs; every other type goes straight to pay.
     */
    private void checkPaymentpay() {
        final PayType payMent = mAdapter.getItem(mAdapter.getSelectIndex());
        if (payMent.getType() == 0) {
            SweetAlertDialogFactory.build(getContext(), SweetAlertDialog.NORMAL_TYPE)
                    .setContentText(getString(R.string.tip_balance_pay))
                    .setConfirmText(getString(R.string.text_confirm))
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                            pay(payMent);
                        }
                    })
                    .setCancelText(getString(R.string.text_cancel))
                    .show();
        } else {
            pay(payMent);
        }
    }

    /**
     * Creates the certification order from the current user id, the "pass_data" argument as the
     * certification type, and the chosen payment type. For type 0 the server's message is shown,
     * and confirming it finishes the activity with no further step. For other types the returned
     * order_no goes to payWithNet. A failed call or an unsuccessful reply only shows a dialog and
     * leaves the fragment open.
     */
    private void pay(final PayType payMent) {
        int authType = getArguments().getInt("pass_data");
        Call<BaseModel> call = mRestClient.getRestService().makeUserAuthOrder("UserCertOrder", Utils.getUser(getContext()).getUserid(), authType, payMent.getType());
        mLoadingDialog.show();
        call.enqueue(new retrofit2.Callback<BaseModel>() {
            @Override
            public void onResponse(Call<BaseModel> call, Response<BaseModel> response) {
                // A reply without a body goes to onFailure with "HTTP " plus the status code, so
                // the user sees the order-payment error dialog.
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                mLoadingDialog.dismiss();
                if (response.body().success()) {
                    if (payMent.getType() == 0) {
                        SweetAlertDialogFactory.build(getContext(), SweetAlertDialog.SUCCESS_TYPE)
                                .setContentText(response.body().msg)
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismiss();
                                        getActivity().finish();
                                    }
                                })
                                .show();
                    } else {
                        payWithNet(payMent.getType(), response.body().order_no);
                    }
                } else {
                    SweetAlertDialogFactory.build(getContext(), SweetAlertDialog.ERROR_TYPE)
                            .setContentText(response.body().msg)
                            .show();
                }
            }

            @Override
            public void onFailure(Call<BaseModel> call, Throwable t) {
                mLoadingDialog.dismiss();
                LogUtils.e(t.getMessage());
                t.printStackTrace();
                SweetAlertDialogFactory.build(getContext(), SweetAlertDialog.ERROR_TYPE)
                        .setContentText("订单支付错误.请重新支付")
                        .show();
            }
        });
    }

    /**
     * Receives results from the Alipay task that payWithNet passes it to. It always closes the
     * loading dialog first. A what of 1 carries the raw result string, which PayResult parses and
     * which is judged by its status; a what of 2 reports failure. Every dialog it shows finishes
     * the host activity on confirm, whatever the outcome. Messages with other what values only
     * close the loading dialog.
     */
    public Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mLoadingDialog.dismiss();
            switch (msg.what) {

                case 1:
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResult(); // 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // resultStatus 为 "9000" 代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        SweetAlertDialogFactory.build(getContext(), SweetAlertDialog.SUCCESS_TYPE, false)
                                .setContentText("支付成功")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        getActivity().finish();
                                    }
                                })
                                .show();
                    } else {
                        // "8000" 代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            SweetAlertDialogFactory.build(getContext(), SweetAlertDialog.SUCCESS_TYPE, false)
                                    .setContentText("支付结果确认中")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            getActivity().finish();
                                        }
                                    })
                                    .show();
                        } else {
                            // 其他值代表支付失败
                            SweetAlertDialogFactory.build(getContext(), SweetAlertDialog.ERROR_TYPE, false)
                                    .setContentText("支付失败")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            getActivity().finish();
                                        }
                                    })
                                    .show();
                        }
                    }
                    break;
                case 2:
                    // 支付失败
                    SweetAlertDialogFactory.build(getContext(), SweetAlertDialog.ERROR_TYPE, false)
                            .setContentText("支付失败")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    getActivity().finish();
                                }
                            })
                            .show();
                    break;
            }
        }
    };

    /**
     * Asks the server for the SDK payment parameters of order_no and reads them as a JSON object
     * from the result string. Type 1 builds and runs an AlipayAsycnTask that reports to
     * payHandler. Type 2 first stores 2 under "weixin_pay_type" and then runs a WXpayAsyncTask,
     * which is given no handler here. Any other type does nothing once the loading dialog has
     * closed.
     */
    private void payWithNet(final int type, String order_no) {
        Call<ResponseBody> call = mRestClient.getRestService().getUserAuthPayment("GetCertSdkInfo", order_no, type);
        mLoadingDialog.show();
        call.enqueue(new BaseCallback() {
            @Override
            public void onResponse(String result) {
                mLoadingDialog.dismiss();
                try {
                    // If the text is not JSON or a key is missing, a JSONException is thrown and
                    // only printed, so no pay task starts and no message is shown to the user.
                    JSONObject object = new JSONObject(result);
                    if (type == 1) {
                        AlipayAsycnTask pay = new AlipayAsycnTask(getActivity(), payHandler,
                                object.getString("mch_id"),
                                object.getString("appid"),
                                object.getString("APP_SECRET"),
                                object.getString("ordercode"),
                                object.getString("Body"),
                                object.getString("Body"),
                                object.getString("TotalFee"),
                                object.getString("NOTIFY_URL"),
                                object.getString("return_url")
                        );
                        pay.execute("");
                    } else if (type == 2) {
                        SPUtils.put(getContext(), "weixin_pay_type", 2);
                        WXpayAsyncTask pay = new WXpayAsyncTask(getContext(),
                                object.getString("appid"),
                                object.getString("nonce_str"),
                                object.getString("mch_id"),
                                object.getString("prepay_id"),
                                object.getString("timestamp"),
                                object.getString("sign"));
                        pay.execute();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                // The error text supplied by BaseCallback is shown as it is, and the fragment
                // stays open for another attempt.
                mLoadingDialog.dismiss();
                SweetAlertDialogFactory.build(getContext(), SweetAlertDialog.ERROR_TYPE)
                        .setContentText(error)
                        .show();
            }
        });
    }
}
