/*
 * Drives a confirm-order screen for buying one item right away. onCreate turns the JSON arguments
 * into the goods and an optional chosen specification. onViewCreated fills in price and quantity,
 * asks the server for the default delivery address and builds the payment-type list. Tapping
 * commit sends the order with the quantity read back from tv_count plus the stored addressId and
 * specificationsId. The server's reply then either shows a success dialog for type 0 or fetches
 * SDK parameters and starts an Alipay or WeChat payment task; payHandler receives the Alipay
 * outcome and opens the order list.
 */
package com.pelvevik.app.gaoshifu.fragment;

import android.app.Activity;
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

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.activity.AddressActivity;
import com.pelvevik.app.gaoshifu.activity.AppActivity;
import com.pelvevik.app.gaoshifu.activity.GoodsOrderActivity;
import com.pelvevik.app.gaoshifu.adapter.PayTypeAdapter;
import com.pelvevik.app.gaoshifu.bean.Address;
import com.pelvevik.app.gaoshifu.bean.GoodsInfo;
import com.pelvevik.app.gaoshifu.bean.GoodsSpecifications;
import com.pelvevik.app.gaoshifu.bean.PayType;
import com.pelvevik.app.gaoshifu.logic.ApiResponse;
import com.pelvevik.app.gaoshifu.logic.BaseCallback;
import com.pelvevik.app.gaoshifu.logic.BaseModel;
import com.pelvevik.app.gaoshifu.pay.alipay.AlipayAsycnTask;
import com.pelvevik.app.gaoshifu.pay.alipay.PayResult;
import com.pelvevik.app.gaoshifu.pay.wxpay.WXpayAsyncTask;
import com.pelvevik.app.gaoshifu.utils.Constants;
import com.pelvevik.app.gaoshifu.utils.LogUtils;
import com.pelvevik.app.gaoshifu.utils.SPUtils;
import com.pelvevik.app.gaoshifu.utils.SweetAlertDialogFactory;
import com.pelvevik.app.gaoshifu.utils.Utils;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BuyNowFragment extends BaseFragment implements View.OnClickListener {

    RecyclerView rv_payTypeList;
    PayTypeAdapter mAdapter;

    /**
     * Request code used by both ways of opening AddressActivity: the empty-address case in
     * loadDefaultAddress and a tap on ll_address. onActivityResult matches on it.
     */
    private static final int REQUEST_ADDRESS = 2;

    GoodsInfo mGoodsInfo;
    GoodsSpecifications mGoodsSpecifications;
    /**
     * Stays 0 until the default-address call or the address picker supplies an id. pay sends
     * whatever value it holds at that moment.
     */
    long addressId;
    /**
     * Stays 0 when the arguments carry no "obj1" specification, and that 0 is what pay sends.
     */
    long specificationsId;

    TextView tv_linkName;
    TextView tv_address;
    TextView tv_addressInfo;

    TextView tv_goodsName;
    TextView tv_price;
    /**
     * The text of this view is the only record of the chosen quantity. addCount, minusCount and
     * pay all parse it with Integer.parseInt, so it must always hold a plain integer.
     */
    TextView tv_count;
    TextView tv_amount;
    SimpleDraweeView iv_icon;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            ((AppActivity) getActivity()).setTitle(getString(R.string.confirm_order));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_buy_now;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Gson gson = new Gson();

        mGoodsInfo = gson.fromJson(getArguments().getString("pass_data"), GoodsInfo.class);
        if (getArguments().containsKey("obj1")) {
            mGoodsSpecifications = gson.fromJson(getArguments().getString("obj1"), GoodsSpecifications.class);
            specificationsId = mGoodsSpecifications.getSpec_id();
        }
    }

    @Override
    protected void initView(View view, Bundle saveInstanceState) {
        ((AppActivity) getActivity()).setTitle(getString(R.string.confirm_order));
        view.findViewById(R.id.ll_address).setOnClickListener(this);
        view.findViewById(R.id.tv_commit).setOnClickListener(this);
        view.findViewById(R.id.iv_minus).setOnClickListener(this);
        view.findViewById(R.id.iv_add).setOnClickListener(this);

        tv_linkName = view.findViewById(R.id.tv_linkName);
        tv_address = view.findViewById(R.id.tv_address);
        tv_addressInfo = view.findViewById(R.id.tv_addressInfo);
        tv_goodsName = view.findViewById(R.id.tv_goodsName);
        tv_price = view.findViewById(R.id.tv_price);
        tv_count = view.findViewById(R.id.tv_count);
        tv_amount = view.findViewById(R.id.tv_amount);

        iv_icon = view.findViewById(R.id.iv_icon);

        rv_payTypeList = view.findViewById(R.id.rv_payTypeList);
        rv_payTypeList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    }

    /**
     * Shows the first picture of the goods, so picturemodel must not be empty. Quantity resets to
     * 1, so the amount shown equals the unit price: the specification's price when there is one,
     * otherwise the goods' sell price.
     */
    private void initData() {
        iv_icon.setImageURI(Utils.getRelUrl(mGoodsInfo.getPicturemodel().get(0).getImgurl()));
        tv_goodsName.setText(mGoodsInfo.getGood_title());
        if (mGoodsSpecifications != null) {
            tv_price.setText(mGoodsSpecifications.getSpecsellsprice() + "");
            tv_count.setText("1");
            tv_amount.setText(mGoodsSpecifications.getSpecsellsprice() + "");
        } else {
            tv_price.setText(mGoodsInfo.getSell_price() + "");
            tv_count.setText("1");
            tv_amount.setText(mGoodsInfo.getSell_price() + "");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
        loadDefaultAddress();
        mAdapter = new PayTypeAdapter(PayType.getPayTypes(true));
        rv_payTypeList.setAdapter(mAdapter);
    }


    private void loadPayType() {
        Call<ApiResponse<PayType>> call = mRestClient.getRestService().getPayMent("GetPaymentList");
        mLoadingDialog.show();
        call.enqueue(new Callback<ApiResponse<PayType>>() {
            @Override
            public void onResponse(Call<ApiResponse<PayType>> call, Response<ApiResponse<PayType>> response) {
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                mLoadingDialog.dismiss();
                if (response.body().success()) {
                    mAdapter = new PayTypeAdapter(response.body().list);
                    rv_payTypeList.setAdapter(mAdapter);
                } else {
                    SweetAlertDialogFactory.build(getContext(), SweetAlertDialog.ERROR_TYPE)
                            .setContentText(response.body().msg)
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    getBaseActivity().removeFragment();
                                }
                            }).show();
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
                        }).show();
            }
        });
    }

    private void loadDefaultAddress() {
        // Asks for the current user's default address; BaseCallback hands the body back as a
        // string that is parsed as a JSON array.
        Call<ResponseBody> call = mRestClient.getRestService().getDefaultAddress("GetAddressDefault", Utils.getUser(getContext()).getUserid());

        mLoadingDialog.show();

        call.enqueue(new BaseCallback() {
            @Override
            public void onResponse(String result) {
                mLoadingDialog.dismiss();
                try {

                    JSONArray array = new JSONArray(result);
                    // An empty array means the user has no address yet. A toast asks them to add
                    // one and AddressActivity opens; its result arrives in onActivityResult with
                    // REQUEST_ADDRESS.
                    if (array.length() < 1) {
                        Utils.showToast(getContext(), "请添加一个新地址");
                        Intent intent = new Intent(getActivity(), AddressActivity.class);
                        startActivityForResult(intent, REQUEST_ADDRESS);
                    } else {
                        // Only the first element of the array is used; it fills the three address
                        // views and sets addressId.
                        Address address = new Gson().fromJson(array.getJSONObject(0).toString(), Address.class);
                        addressId = address.getId();
                        tv_linkName.setText(address.getAccept_name() + "  " + address.getTelphone());
                        tv_address.setText(address.getAddress());
                        tv_addressInfo.setText(address.getArea());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                LogUtils.e(error);
                mLoadingDialog.dismiss();
                SweetAlertDialogFactory.build(getContext(), SweetAlertDialog.ERROR_TYPE)
                        .setContentText(error)
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                                getBaseActivity().removeFragment();
                            }
                        }).show();
            }

        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ADDRESS && resultCode == Activity.RESULT_OK && data != null) {
            Address address = new Gson().fromJson(data.getStringExtra("pass_data"), Address.class);
            addressId = address.getId();
            tv_linkName.setText(address.getAccept_name() + "  " + address.getTelphone());
            tv_address.setText(address.getAddress());
            tv_addressInfo.setText(address.getArea());
        }
    }

    @Override
    public void onClick(View v) {
        // Ids with no case here fall through and do nothing.
        switch (v.getId()) {
            case R.id.tv_commit:
                buyNow();
                break;
            case R.id.ll_address:
                Intent intent = new Intent(getActivity(), AddressActivity.class);
                startActivityForResult(intent, REQUEST_ADDRESS);
                break;
            case R.id.iv_minus:
                minusCount();
                break;
            case R.id.iv_add:
                addCount();
                break;
        }


    }

    /**
     * Takes the pay type at the adapter's selected index. Type 0 must be confirmed in a dialog
     * before pay runs, and cancelling that dialog sends no order; every other type goes straight
     * to pay.
     */
    private void buyNow() {

        final PayType payMent = mAdapter.getItem(mAdapter.getSelectIndex());
        // 类型 0 为余额支付，需先确认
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
                    }).setCancelText(getString(R.string.text_cancel)).show();
        } else {
            pay(payMent);
        }


    }

    private void pay(final PayType payMent) {
        // The quantity comes from tv_count text, and the pay type is sent as a string, for example
        // type 2 becomes "2".
        int count = Integer.parseInt(tv_count.getText().toString());
        Call<BaseModel> call = mRestClient.getRestService().buyNow("BuyNowSumbitOrder", Utils.getUser(getContext()).getUserid(), mGoodsInfo.getId(), count, specificationsId, addressId, payMent.getType() + "");

        mLoadingDialog.show();

        call.enqueue(new Callback<BaseModel>() {
            @Override
            public void onResponse(Call<BaseModel> call, Response<BaseModel> response) {
                // A missing body, such as a non-2xx reply, goes to onFailure with the HTTP code,
                // so one path dismisses the loading dialog and shows the network error.
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                mLoadingDialog.dismiss();
                if (response.body().success()) {
                    // For type 0 the order is finished at this point: confirming the success
                    // dialog opens GoodsOrderActivity with obj1 = 1 and finishes the host
                    // activity. Any other type passes the returned order_no on to payWithNet.
                    if (payMent.getType() == 0) {
                        SweetAlertDialogFactory.build(getContext(), SweetAlertDialog.SUCCESS_TYPE, false)
                                .setContentText(response.body().msg)
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        Intent intent1 = new Intent(getContext(), GoodsOrderActivity.class);
                                        intent1.putExtra("obj1",1);
                                        startActivity(intent1);
                                        getActivity().finish();
                                    }
                                }).show();

                    } else {
                        payWithNet(payMent.getType(), response.body().order_no);
                    }

                } else {
                    // A reply that does not report success shows the server's msg and keeps the
                    // page open, so the user can try again.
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
                        .setContentText(getString(R.string.net_error_try_again))
                        .show();
            }
        });
    }

    private void payWithBalance(String order_no) {
        Call<BaseModel> call = mRestClient.getRestService().payGoodsOrderWithBalance("UserOrderByGoodsBalance", Utils.getUser(getContext()).getUserid(), order_no);

        mLoadingDialog.show();

        call.enqueue(new Callback<BaseModel>() {
            @Override
            public void onResponse(Call<BaseModel> call, Response<BaseModel> response) {
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                mLoadingDialog.dismiss();
                if (response.body().success()) {
                    SweetAlertDialogFactory.build(getContext(), SweetAlertDialog.SUCCESS_TYPE)
                            .setContentText(response.body().msg)
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {

                                    Intent intent1 = new Intent(getContext(), GoodsOrderActivity.class);
                                    intent1.putExtra("obj1",1);
                                    startActivity(intent1);
                                }
                            }).show();
                } else {
                    SweetAlertDialogFactory.build(getContext(), SweetAlertDialog.ERROR_TYPE)
                            .setContentText(response.body().msg)
                            .show();
                }
            }

            @Override
            public void onFailure(Call<BaseModel> call, Throwable t) {
                mLoadingDialog.dismiss();
                t.printStackTrace();
                SweetAlertDialogFactory.build(getContext(), SweetAlertDialog.ERROR_TYPE)
                        .setContentText(getString(R.string.net_error_try_again))
                        .show();
            }
        });
    }

    private void payWithNet(final int type, String order_no) {
        // Asks the server for the payment-SDK parameters for this order number and pay type; the
        // body is parsed as a JSON object.
        Call<ResponseBody> call = mRestClient.getRestService().getGoodsPayMent("GetShopSdkInfo", order_no, type);

        mLoadingDialog.show();

        call.enqueue(new BaseCallback() {
            @Override
            public void onResponse(String result) {
                mLoadingDialog.dismiss();
                try {
                    JSONObject object = new JSONObject(result);
                    // Type 1 builds an AlipayAsycnTask from the returned fields and gives it
                    // payHandler for the result. Type 2 saves weixin_pay_type as 0 in preferences
                    // and then starts WXpayAsyncTask. Any other type leaves the order unpaid with
                    // no message.
                    if (type == 1) {
                        AlipayAsycnTask pay = new AlipayAsycnTask(getActivity(), payHandler, object.getString("mch_id"),
                                object.getString("appid"), object.getString("APP_SECRET"),
                                object.getString("ordercode"), object.getString("Body"), object.getString("Body"),
                                object.getString("TotalFee"), object.getString("NOTIFY_URL"), object.getString("return_url"));
                        pay.execute("");
                    } else if (type == 2) {
                        SPUtils.put(getContext(), "weixin_pay_type", 0);
                        WXpayAsyncTask pay = new WXpayAsyncTask(getContext(),
                                object.getString("appid"), object.getString("nonce_str"), object.getString("mch_id"),
                                object.getString("prepay_id"), object.getString("timestamp"), object.getString("sign"));
                        pay.execute();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                mLoadingDialog.dismiss();
                // The loading dialog closes and the error text is shown; the fragment stays open.
                SweetAlertDialogFactory.build(getContext(), SweetAlertDialog.ERROR_TYPE)
                        .setContentText(error)
                        .show();
            }
        });
    }


    /**
     * Built with the no-argument Handler constructor, so it is tied to the Looper of the thread
     * that creates the fragment. Message what 1 carries the raw Alipay result string in obj, and
     * what 2 always means failure. Each dialog's confirm opens GoodsOrderActivity and finishes the
     * host activity: obj1 = 1 after success, 0 for pending or failed.
     */
    public Handler payHandler = new Handler() {
        public void handleMessage(Message msg) {
            mLoadingDialog.dismiss();
            switch (msg.what) {

                case 1: {
                    // Wraps the raw result string so its resultStatus field can be read and
                    // compared below.
                    PayResult payResult = new PayResult((String) msg.obj);

                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {

                        SweetAlertDialogFactory.build(getContext(), 2, false)
                                .setContentText("支付成功")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        Intent intent = new Intent(getContext(), GoodsOrderActivity.class);
                                        intent.putExtra("obj1",1);
                                        startActivity(intent);
                                        getActivity().finish();
                                    }
                                }).show();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        // “8000”代表支付结果确认中
                        SweetAlertDialogFactory.build(getContext(), 3, false)
                                .setContentText("支付结果确认中")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        Intent intent = new Intent(getContext(), GoodsOrderActivity.class);
                                        intent.putExtra("obj1",0);
                                        startActivity(intent);
                                        getActivity().finish();
                                    }
                                }).show();

                    } else {
                        // 其他值判断为支付失败
                        SweetAlertDialogFactory.build(getContext(), 1, false)
                                .setContentText("支付失败")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        Intent intent = new Intent(getContext(), GoodsOrderActivity.class);
                                        intent.putExtra("obj1",0);
                                        startActivity(intent);
                                        getActivity().finish();
                                    }
                                }).show();
                    }
                    break;
                }

                // A what 2 message takes the same failure route as a non-9000, non-8000 status:
                // obj1 = 0 and the activity closes.
                case 2: {
                    SweetAlertDialogFactory.build(getContext(), 1, false)
                            .setContentText("支付失败")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    Intent intent = new Intent(getContext(), GoodsOrderActivity.class);
                                    intent.putExtra("obj1",0);
                                    startActivity(intent);
                                    getActivity().finish();
                                }
                            }).show();
                    break;
                }
                // Any other what value only dismisses the loading dialog.
                default:
                    break;
            }
        }
    };

    /**
     * Raises the quantity by one, capped at the goods' stock. For example, with stock 3 and count
     * 3, the new count 4 is over the limit, so a toast appears and the text stays 3. Otherwise the
     * amount is the unit price times the new count, formatted with FORMAT_MONEY.
     */
    private void addCount() {
        int count = Integer.parseInt(tv_count.getText().toString()) + 1;
        if (count > mGoodsInfo.getStock_quantity()) {
            Utils.showToast(getContext(), "已超出库存数量");
        } else {
            tv_count.setText(count + "");
            tv_amount.setText(Constants.FORMAT_MONEY.format(mGoodsSpecifications != null ? mGoodsSpecifications.getSpecsellsprice() * count : mGoodsInfo.getSell_price() * count) + "");
        }
    }

    /**
     * Lowers the quantity by one but never below 1. From 1 the new count would be 0, so a toast
     * appears and nothing changes; from 3 it becomes 2 and the amount becomes twice the unit
     * price.
     */
    private void minusCount() {
        int count = Integer.parseInt(tv_count.getText().toString()) - 1;
        if (count < 1) {
            Utils.showToast(getContext(), "购买数量不能少于1");
        } else {
            tv_count.setText(count + "");
            tv_amount.setText(Constants.FORMAT_MONEY.format(mGoodsSpecifications != null ? mGoodsSpecifications.getSpecsellsprice() * count : mGoodsInfo.getSell_price() * count) + "");
        }
    }

    /**
     * Creates the fragment with no arguments; onCreate reads getArguments(), so the Bundle
     * overload is the one that supplies "pass_data".
     */
    public static BuyNowFragment newInstance() {
        return new BuyNowFragment();
    }


    /**
     * A null bundle leaves the arguments unset; a non-null one is attached as given.
     */
    public static BuyNowFragment newInstance(Bundle bundle) {

        BuyNowFragment fragment = newInstance();

        if (null != bundle) {
            fragment.setArguments(bundle);
        }

        return fragment;
    }

}
