/*
 * Confirms a purchase of cart goods, creates the order on the server, then pays by balance, Alipay
 * or WeChat Pay. onCreate reads the goods list and total from the intent, shows them, loads the
 * default address, and lists the payment types. The commit button calls buyNow, then pay, which
 * submits the order. A balance payment finishes there. Other types store orderNo and call
 * payWithNet, which starts an SDK task. Alipay results come back through payHandler. Every outcome
 * ends by opening GoodsOrderActivity, with obj1 as its tab index: 1 after a confirmed payment, 0
 * otherwise.
 */
package com.pelvevik.app.gaoshifu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.adapter.ConfirmOrderGoodsAdapter;
import com.pelvevik.app.gaoshifu.adapter.PayTypeAdapter;
import com.pelvevik.app.gaoshifu.bean.Address;
import com.pelvevik.app.gaoshifu.bean.PayType;
import com.pelvevik.app.gaoshifu.bean.ShopCarGoods;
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

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 商品下单
 */
public class ConfirmOrderActiviy extends AppActivity implements View.OnClickListener {
    /**
     * Request code shared by the automatic address prompt and the address row click, so
     * onActivityResult handles both the same way.
     */
    private static final int REQUEST_ADDRESS = 2;
    TextView tv_linkName,tv_address,tv_addressInfo,tv_amount;
    RecyclerView rv_payTypeList,rv_goodsList;
    PayTypeAdapter mPayTypeAdapter;
    EditText et_remark;
    /**
     * Selected address id sent with the order; it keeps the default 0 until loadDefaultAddress or
     * onActivityResult sets it.
     */
    long addressId;
    String amount;
    /**
     * Empty until pay gets an order_sn back; onClick uses it to decide whether to create a new
     * order or only retry payment.
     */
    String orderNo;
    ArrayList<ShopCarGoods> mShopCarGoods;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_confire_order;
    }

    /**
     * Receives results from AlipayAsycnTask, which is given this handler in payWithNet. what 1
     * carries the raw result string parsed by PayResult; what 2 is reported as a payment failure;
     * other codes only close the loading dialog.
     */
    public Handler payHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            mLoadingDialog.dismiss();
            switch (msg.what){
                case 1:{
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // The dialog is built with a false flag and its button opens the order
                        // list on tab 1, so leaving this screen goes through that button.
                        SweetAlertDialogFactory.build(getContext(),SweetAlertDialog.SUCCESS_TYPE,false).setContentText("支付成功").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                Intent intent=new Intent(getContext(),GoodsOrderActivity.class);
                                intent.putExtra("obj1",1);
                                startActivity(intent);
                                finish();
                            }
                        }).show();
                    } else if(TextUtils.equals(resultStatus, "8000")){
                        // 判断resultStatus 为“8000”则代表支付结果正在确认中
                        SweetAlertDialogFactory.build(getContext(),SweetAlertDialog.SUCCESS_TYPE,false).setContentText("支付结果确认中").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                Intent intent=new Intent(getContext(),GoodsOrderActivity.class);
                                intent.putExtra("obj1",0);
                                startActivity(intent);
                                finish();
                            }
                        }).show();
                    }else{
                        // 其他值就可以判断为支付失败
                        SweetAlertDialogFactory.build(getContext(),SweetAlertDialog.ERROR_TYPE,false).setContentText("支付失败").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                Intent intent=new Intent(getContext(),GoodsOrderActivity.class);
                                intent.putExtra("obj1",0);
                                startActivity(intent);
                                finish();
                            }
                        }).show();
                    }
                    break;
                }
                case 2:
                    SweetAlertDialogFactory.build(getContext(),SweetAlertDialog.ERROR_TYPE,false).setContentText("支付失败").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            Intent intent=new Intent(getContext(),GoodsOrderActivity.class);
                            intent.putExtra("obj1",0);
                            startActivity(intent);
                            finish();
                        }
                    }).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.confirm_order));
        // pass_data is a JSON array of ShopCarGoods that Gson turns back into the list used for
        // display and for the id string in pay.
        mShopCarGoods = new Gson().fromJson(getIntent().getStringExtra("pass_data"), new TypeToken<ArrayList<ShopCarGoods>>(){}.getType());
        // The float total is turned into text for display, so 12.5f shows as "12.5" and a missing
        // extra shows as "0.0".
        amount=getIntent().getFloatExtra("obj1",0)+"";
        init();
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    protected void init(){
        findViewById(R.id.ll_address).setOnClickListener(this);
        findViewById(R.id.tv_commit).setOnClickListener(this);
        tv_linkName= findViewById(R.id.tv_linkName);
        tv_address= findViewById(R.id.tv_address);
        tv_addressInfo= findViewById(R.id.tv_addressInfo);
        tv_amount= findViewById(R.id.tv_amount);

        rv_payTypeList= findViewById(R.id.rv_payTypeList);
        rv_payTypeList.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));
        rv_goodsList= findViewById(R.id.rv_goodsList);
        // A three-column grid that never scrolls vertically itself.
        rv_goodsList.setLayoutManager(new GridLayoutManager(getContext(),3){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        et_remark= findViewById(R.id.et_remark);
        // Runs after the views are found, because initData and the loaders write into tv_amount
        // and the two lists.
        initData();

        loadDefaultAddress();

        loadPayType();
    }

    private void initData(){
        tv_amount.setText(amount);
        rv_goodsList.setAdapter(new ConfirmOrderGoodsAdapter(mShopCarGoods,null));
    }

    private void loadPayType(){
        // The payment types come from PayType.getPayTypes(true). The adapter's selected index
        // later decides which type buyNow, pay and onClick use.
        mPayTypeAdapter=new PayTypeAdapter(PayType.getPayTypes(true));
        rv_payTypeList.setAdapter(mPayTypeAdapter);
    }



    private void loadDefaultAddress(){
        // Asks for the current user's default address; the loading dialog is closed in both
        // callbacks.
        Call<ResponseBody> call=mRestClient.getRestService().getDefaultAddress("GetAddressDefault", Utils.getUser(getContext()).getUserid());
        mLoadingDialog.show();
        call.enqueue(new BaseCallback() {
            @Override
            public void onResponse(String result) {
                mLoadingDialog.dismiss();
                try {
                    JSONArray array=new JSONArray(result);
                    // An empty array means the user has no default address yet, so the address
                    // screen opens at once for a result.
                    if(array.length()<1){

                        Utils.showToast(getContext(),"请添加一个新地址");
                        Intent intent=new Intent(ConfirmOrderActiviy.this, AddressActivity.class);
                        startActivityForResult(intent,REQUEST_ADDRESS);
                    }else {
                        // Only the first entry of the array is used.
                        Address address=new Gson().fromJson(array.getJSONObject(0).toString(),Address.class);
                        addressId=address.getId();
                        tv_linkName.setText(address.getAccept_name()+"  "+address.getTelphone());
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
               // A failed address request shows the error and closes this screen once the user
               // confirms.
               SweetAlertDialogFactory.build(getContext(),SweetAlertDialog.ERROR_TYPE).setContentText(error).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                   @Override
                   public void onClick(SweetAlertDialog sweetAlertDialog) {
                       sweetAlertDialog.dismiss();
                       finish();
                   }
               }).show();

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the address screen that carries data replaces the shown
        // address and addressId. A cancel leaves the current one in place.
        if(requestCode==REQUEST_ADDRESS&&resultCode==RESULT_OK&&data!=null){
            Address address=new Gson().fromJson(data.getStringExtra("pass_data"),Address.class);
            addressId=address.getId();
            tv_linkName.setText(address.getAccept_name()+"  "+address.getTelphone());
            tv_address.setText(address.getAddress());
            tv_addressInfo.setText(address.getArea());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_address:
                Intent intent=new Intent(this, AddressActivity.class);
                startActivityForResult(intent,REQUEST_ADDRESS);
                break;
            case R.id.tv_commit:
                // Before any order exists, commit goes through buyNow. Once pay has stored an
                // order number, later taps skip order creation and request payment again for that
                // order, with whichever type is selected now.
                if(TextUtils.isEmpty(orderNo)){
                    buyNow();
                }else {
                    PayType payMent=mPayTypeAdapter.getItem(mPayTypeAdapter.getSelectIndex());
                    payWithNet(payMent.getType(),orderNo);
                }
                break;
        }
    }

    private void buyNow(){
        final PayType payMent=mPayTypeAdapter.getItem(mPayTypeAdapter.getSelectIndex());
        // Type 0 asks for confirmation first, using the tip_balance_pay text. Other types submit
        // at once.
        if(payMent.getType()==0){
            SweetAlertDialogFactory.build(getContext(),SweetAlertDialog.NORMAL_TYPE).setContentText(getString(R.string.tip_balance_pay)).setConfirmText(getString(R.string.text_confirm)).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismiss();
                    pay(payMent);
                }
            }).setCancelText(getString(R.string.text_cancel)).show();
        }else {
            pay(payMent);
        }
    }

    private void pay(final PayType payMent){
        String gids="";
        // Builds a comma-separated id list, e.g. ids 3 and 7 give "3,7," and the substring below
        // trims it to "3,7".
        for(ShopCarGoods goods:mShopCarGoods){
            gids+=goods.getId()+",";
        }
        gids=gids.substring(0,gids.length()-1);
        String msg=et_remark.getText().toString();
        // Submits the goods ids, address, payment type and remark text as a new order.
        Call<BaseModel> call=mRestClient.getRestService().shopcarBuy("SumbitOrder", Utils.getUser(getContext()).getUserid(),gids,addressId,payMent.getType(),msg);
        mLoadingDialog.show();
        call.enqueue(new Callback<BaseModel>() {
            @Override
            public void onResponse(Call<BaseModel> call, Response<BaseModel> response) {
                // A response without a body is passed to onFailure with the HTTP code as its
                // message, so the network-error dialog is shown.
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                mLoadingDialog.dismiss();
                if(response.body().success()){
                    // For type 0 the order is complete. The address row is disabled, and
                    // confirming the server message opens the order list on tab 1.
                    if(payMent.getType()==0){
                        findViewById(R.id.ll_address).setFocusable(false);
                        findViewById(R.id.ll_address).setClickable(false);
                        SweetAlertDialogFactory.build(getContext(),SweetAlertDialog.SUCCESS_TYPE,false).setContentText(response.body().msg).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                Intent intent = new Intent(getContext(), GoodsOrderActivity.class);
                                intent.putExtra("obj1",1);
                                startActivity(intent);
                                finish();
                            }
                        }).show();

                    }else {
                        // For other types the returned order_sn is kept, so that a retry in
                        // onClick reuses this order.
                        orderNo=response.body().order_sn;
                        payWithNet(payMent.getType(),orderNo);
                    }
                }else {

                    // Both buttons of this warning only close the screen.
                    SweetAlertDialogFactory.build(getContext(),SweetAlertDialog.WARNING_TYPE,false).setContentText("因网络异常,导致商品下单失败.请跳转到购物车重新下单.如购物车没有购买商品.请在我的订单->未支付订单找到购买伤心的订单进行支付").setCancelText(getString(R.string.text_cancel)).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            finish();
                        }
                    }).setConfirmText("购物车").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            finish();
                        }
                    }).show();
                }

            }

            @Override
            public void onFailure(Call<BaseModel> call, Throwable t) {
                mLoadingDialog.dismiss();
                LogUtils.e(t.getMessage());
                t.printStackTrace();

                SweetAlertDialogFactory.build(getContext(),SweetAlertDialog.ERROR_TYPE).setContentText(getString(R.string.net_error_try_again)).show();
            }
        });
    }


    private void payWithBalance(String order_no){
        // Pays an existing order by number with the user's balance. On success, confirming the
        // server message opens the order list on tab 1. Otherwise the server message is shown as
        // an error.
        Call<BaseModel> call=mRestClient.getRestService().payGoodsOrderWithBalance("UserOrderByGoodsBalance", Utils.getUser(getContext()).getUserid(),order_no);
        mLoadingDialog.show();
        call.enqueue(new Callback<BaseModel>() {
            @Override
            public void onResponse(Call<BaseModel> call, Response<BaseModel> response) {
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                if (response.body().success()){
                    SweetAlertDialogFactory.build(getContext(),SweetAlertDialog.SUCCESS_TYPE).setContentText(response.body().msg).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            Intent intent=new Intent(getContext(),GoodsOrderActivity.class);
                            intent.putExtra("obj1",1);
                            startActivity(intent);
                        }
                    }).show();


                }else {
                    SweetAlertDialogFactory.build(getContext(),SweetAlertDialog.ERROR_TYPE).setContentText(response.body().msg).show();
                }
            }

            @Override
            public void onFailure(Call<BaseModel> call, Throwable t) {
                mLoadingDialog.dismiss();
                t.printStackTrace();
                SweetAlertDialogFactory.build(getContext(),SweetAlertDialog.ERROR_TYPE).setContentText(getString(R.string.net_error_n)).show();
            }
        });
    }

    private void payWithNet(final int type,String order_no){
        // Fetches the SDK payment parameters for the order and the chosen type.
        Call<ResponseBody> call=mRestClient.getRestService().getGoodsPayMent("GetShopSdkInfo",order_no,type);
        mLoadingDialog.show();
        call.enqueue(new BaseCallback() {
            @Override
            public void onResponse(String result) {
                mLoadingDialog.dismiss();
                try {

                    // A non-empty reply is parsed as JSON. Type 1 passes its fields to
                    // AlipayAsycnTask, whose result comes back through payHandler. Type 2 passes
                    // them to WXpayAsyncTask. Any other type starts nothing.
                    if(!TextUtils.isEmpty(result)){
                        JSONObject object=new JSONObject(result);
                        if(type==1){
                            AlipayAsycnTask pay=new AlipayAsycnTask(ConfirmOrderActiviy.this,payHandler,object.getString("mch_id"),object.getString("appid"),object.getString("APP_SECRET"),object.getString("ordercode"),object.getString("Body"),object.getString("Body"),object.getString("TotalFee"),object.getString("NOTIFY_URL"),object.getString("return_url"));
                            pay.execute("");
                        }else if(type==2){
                            // Sets weixin_pay_type to 0 in shared preferences before the WeChat
                            // task starts.
                            SPUtils.put(getContext(),"weixin_pay_type",0);
                            WXpayAsyncTask pay=new WXpayAsyncTask(getContext(),object.getString("appid"),object.getString("nonce_str"),object.getString("mch_id"),object.getString("prepay_id"),object.getString("timestamp"),object.getString("sign"));
                            pay.execute();
                        }
                    }else {
                        // An empty reply means the order exists but can't be paid here, so the
                        // user is sent to the order list on tab 0.
                        SweetAlertDialogFactory.build(getContext(),SweetAlertDialog.ERROR_TYPE,false).setContentText("订单已生成.请在订单列表中完成支付").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                Intent intent=new Intent(getContext(),GoodsOrderActivity.class);
                                intent.putExtra("obj1",0);
                                startActivity(intent);
                                finish();
                            }
                        }).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(String error) {
                mLoadingDialog.dismiss();
                // A failed request shows the same "order generated" notice as an empty reply and
                // also opens tab 0.
                SweetAlertDialogFactory.build(getContext(),SweetAlertDialog.ERROR_TYPE,false).setContentText("订单已生成.请在订单列表中完成支付").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        Intent intent=new Intent(getContext(),GoodsOrderActivity.class);
                        intent.putExtra("obj1",0);
                        startActivity(intent);
                        finish();
                    }
                }).show();
            }
        });
    }

    /**
     * Returns the activity itself, so the anonymous callbacks can reach a Context.
     */
    private Context getContext(){
        return this;
    }

    @Override
    protected BaseFragment getFirstFragment() {
        // Returns no fragment; this screen uses its own layout from getContentViewId.
        return null;
    }
}
