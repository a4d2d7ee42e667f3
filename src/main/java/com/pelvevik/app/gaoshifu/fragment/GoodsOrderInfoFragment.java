/*
 * Shows one goods order fetched from the server by the id in the fragment arguments, and lets the
 * user act on it according to its state. Each time the fragment resumes or is shown again,
 * initData requests the order and stores it in mOrder. It then fills the text views, chooses which
 * of the cancel, pay, receive and delete buttons are visible and clickable, and builds the goods
 * list adapter. Button clicks reach onClick, which starts a cancel, confirm-receipt or delete
 * request, or opens the payment screen with the loaded order's number and amount. Clicks from the
 * goods list either open the goods page or push a GoodsReviewsFragment that carries the item as
 * JSON and the order id.
 */
package com.pelvevik.app.gaoshifu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.activity.AppActivity;
import com.pelvevik.app.gaoshifu.activity.OrderPayActivity;
import com.pelvevik.app.gaoshifu.activity.ShopActivity;
import com.pelvevik.app.gaoshifu.adapter.OrderReveiwsGoodsAdapter;
import com.pelvevik.app.gaoshifu.bean.GoodsOrder;
import com.pelvevik.app.gaoshifu.bean.OrderGoods;
import com.pelvevik.app.gaoshifu.listener.OnItemChildViewClickListener;
import com.pelvevik.app.gaoshifu.logic.BaseModel;
import com.pelvevik.app.gaoshifu.utils.LogUtils;
import com.pelvevik.app.gaoshifu.utils.SweetAlertDialogFactory;
import com.pelvevik.app.gaoshifu.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the click listener for the four action buttons and as the item-child listener handed
 * to the goods adapter, so both kinds of click come back here.
 */
public class GoodsOrderInfoFragment extends BaseFragment implements View.OnClickListener, OnItemChildViewClickListener {

    RecyclerView rv_list;

    TextView tv_status,tv_linkName,tv_address,tv_addressInfo;
    TextView tv_goodsAmount,tv_orderNo,tv_orderTime,tv_logisticsCompany;
    TextView tv_logisticsNo,tv_deliveryTime,tv_amount;
    TextView tv_calcelOrder,tv_payOrder,tv_receiptOrder,tv_delOrder;

    OrderReveiwsGoodsAdapter mAdapter;

    /**
     * Order id read from the "pass_data" argument in onCreate and sent with every request this
     * fragment makes.
     */
    long orderId;

    /**
     * Last order loaded by initData; it stays null until the first successful response, and
     * payOrder and the review click both read it.
     */
    GoodsOrder mOrder;

    /**
     * Re-fetching whenever the fragment is shown again means the buttons and the list reflect any
     * change made while another screen was on top of it.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden){
            ((AppActivity)getActivity()).setTitle(getString(R.string.confirm_info));
            initData();
        }
    }

    public static GoodsOrderInfoFragment newInstance(){
        return new GoodsOrderInfoFragment();
    }
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_goods_order_info;
    }

    /**
     * A null bundle leaves the arguments unset, which onCreate cannot handle: getArguments() then
     * returns null and reading the id throws.
     */
    public static GoodsOrderInfoFragment newInstance(Bundle bundle){
        GoodsOrderInfoFragment fragment = newInstance();
        if (bundle!=null) fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle.getLong returns 0 when the key is absent, so a bundle without "pass_data" makes
        // the fragment request order 0 instead of failing here.
        orderId = getArguments().getLong("pass_data");
    }

    @Override
    protected void initView(View view, Bundle saveInstanceState) {
        ((AppActivity)getActivity()).setTitle(getString(R.string.confirm_info));

        tv_calcelOrder = view.findViewById(R.id.tv_calcelOrder);
        tv_payOrder = view.findViewById(R.id.tv_payOrder);
        tv_receiptOrder = view.findViewById(R.id.tv_receiptOrder);
        tv_delOrder = view.findViewById(R.id.tv_delOrder);

        tv_status = view.findViewById(R.id.tv_status);
        tv_linkName = view.findViewById(R.id.tv_linkName);
        tv_address = view.findViewById(R.id.tv_address);
        tv_addressInfo = view.findViewById(R.id.tv_addressInfo);

        tv_goodsAmount = view.findViewById(R.id.tv_goodsAmount);
        tv_orderNo = view.findViewById(R.id.tv_orderNo);
        tv_orderTime = view.findViewById(R.id.tv_orderTime);
        tv_logisticsCompany = view.findViewById(R.id.tv_logisticsCompany);
        tv_logisticsNo = view.findViewById(R.id.tv_logisticsNo);
        tv_deliveryTime = view.findViewById(R.id.tv_deliveryTime);
        tv_amount = view.findViewById(R.id.tv_amount);

        rv_list = view.findViewById(R.id.rv_list);
        // Vertical, non-reversed list; the adapter is attached only later, once the order has
        // loaded.
        rv_list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL,false));
    }

    /**
     * Loads the order and rebuilds the whole screen from it. It runs from onResume and whenever
     * the fragment is un-hidden, so each run creates a fresh request and a fresh adapter. The
     * loading dialog is shown before the request and dismissed in either callback.
     */
    private void initData(){
        Call<BaseModel<GoodsOrder>> call = mRestClient.getRestService().orderInfo("GetOrderInfo",orderId);
        mLoadingDialog.show();
        call.enqueue(new Callback<BaseModel<GoodsOrder>>() {
            @Override
            public void onResponse(Call<BaseModel<GoodsOrder>> call, Response<BaseModel<GoodsOrder>> response) {
                // The response can arrive after the fragment has been detached, when touching
                // views, resources or getContext() would fail, so the result is dropped.
                if (!isAdded()) {
                    return;
                }
                // A null body, as with an HTTP error status, is routed through onFailure so the
                // user sees the same network error dialog and the screen closes.
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                mLoadingDialog.dismiss();
                if (response.body().success()){
                    // Listeners for the action buttons are attached only in the switch below, so a
                    // button can be clicked only once mOrder holds a loaded order. A state outside
                    // 1 to 4 matches no case and leaves the buttons and the status text as they
                    // were.
                    mOrder = response.body().result;
                    //1（待付款）2（待发货）3（待收货）4（已完成）
                    switch (mOrder.getOrder_state()){

                        // Unpaid: only cancel and pay are offered, and the status is drawn in red;
                        // the other states keep whatever text colour the view already had.
                        case 1:
                            tv_calcelOrder.setVisibility(View.VISIBLE);
                            tv_calcelOrder.setOnClickListener(GoodsOrderInfoFragment.this);
                            tv_payOrder.setVisibility(View.VISIBLE);
                            tv_payOrder.setOnClickListener(GoodsOrderInfoFragment.this);
                            tv_receiptOrder.setVisibility(View.GONE);
                            tv_delOrder.setVisibility(View.GONE);
                            tv_status.setText("未支付");
                            tv_status.setTextColor(getResources().getColor(R.color.red_normal));
                            break;
                        // Awaiting shipment: all four action buttons are hidden.
                        case 2:
                            tv_calcelOrder.setVisibility(View.GONE);
                            tv_payOrder.setVisibility(View.GONE);
                            tv_receiptOrder.setVisibility(View.GONE);
                            tv_delOrder.setVisibility(View.GONE);
                            tv_status.setText("待发货");
                            break;
                        // Awaiting receipt: only confirm-receipt is offered.
                        case 3:
                            tv_calcelOrder.setVisibility(View.GONE);
                            tv_payOrder.setVisibility(View.GONE);
                            tv_receiptOrder.setVisibility(View.VISIBLE);
                            tv_receiptOrder.setOnClickListener(GoodsOrderInfoFragment.this);
                            tv_delOrder.setVisibility(View.GONE);
                            tv_status.setText("待收货");
                            break;
                        // Completed: only delete is offered.
                        case 4:
                            tv_calcelOrder.setVisibility(View.GONE);
                            tv_payOrder.setVisibility(View.GONE);
                            tv_receiptOrder.setVisibility(View.GONE);
                            tv_delOrder.setVisibility(View.VISIBLE);
                            tv_delOrder.setOnClickListener(GoodsOrderInfoFragment.this);
                            tv_status.setText("已完成");
                            break;
                    }


                    tv_linkName.setText(mOrder.getReciver_name());
                    tv_address.setText(mOrder.getReciver_name());
                    tv_addressInfo.setText(mOrder.getAddress());

                    // Concatenating with an empty string turns the amount into a String, so the
                    // CharSequence form of setText is used.
                    tv_goodsAmount.setText(""+mOrder.getGoods_amount());
                    tv_orderNo.setText(mOrder.getOrder_sn());
                    tv_orderTime.setText(mOrder.getAdd_time());
                    tv_logisticsCompany.setText(mOrder.getOrder_sn());
                    tv_logisticsNo.setText(mOrder.getOrder_sn());
                    tv_deliveryTime.setText(mOrder.getOrder_sn());
                    tv_amount.setText(""+mOrder.getOrder_amout());

                    // The adapter's flag is true only for a completed order that has not been
                    // evaluated. State 4 with evaluation state 0 gives true; state 4 with any
                    // other evaluation state, or any state from 1 to 3, gives false. This fragment
                    // is passed as the item-child listener.
                    mAdapter = new OrderReveiwsGoodsAdapter(mOrder.getOrder_goods(),
                            mOrder.getOrder_state() == 4&&mOrder.getEvaluation_state()==0,
                            GoodsOrderInfoFragment.this);
                    rv_list.setAdapter(mAdapter);
                }else {
                    // A refusal from the server is shown with the server's message, and confirming
                    // it closes this fragment because there is no order to display.
                    SweetAlertDialogFactory.build(getContext(),SweetAlertDialog.ERROR_TYPE).setContentText(response.body().msg)
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                    getBaseActivity().removeFragment();
                                }
                            }).show();
                }
            }

            @Override
            public void onFailure(Call<BaseModel<GoodsOrder>> call, Throwable t) {
                if (!isAdded()) {
                    return;
                }
                // On a network error or a null body, confirming the error dialog removes this
                // fragment.
                mLoadingDialog.dismiss();
                LogUtils.e(t.getMessage());
                t.printStackTrace();
                SweetAlertDialogFactory.build(getContext(),SweetAlertDialog.ERROR_TYPE).setContentText(getString(R.string.net_error_n))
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
    public void onResume() {
        super.onResume();
        initData();
    }

    /**
     * Dispatches by view id to the four action buttons wired up in initData.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_calcelOrder:
                cancelOrder();
                break;
            case R.id.tv_payOrder:
                payOrder();
                break;
            case R.id.tv_receiptOrder:
                receiptOrder();
                break;
            case R.id.tv_delOrder:
                delOrder();
                break;
        }
    }

    /**
     * Asks the server to delete this order for the logged-in user. On success the dialog's confirm
     * button closes this fragment; on refusal the server message is shown and the screen stays.
     */
    private void delOrder(){
        Call<BaseModel> call = mRestClient.getRestService().delOrder("DelUserOrder",
                orderId, Utils.getUser(getContext()).getUserid());
        mLoadingDialog.show();
        call.enqueue(new Callback<BaseModel>() {
            @Override
            public void onResponse(Call<BaseModel> call, Response<BaseModel> response) {
                // Same null-body handling as in initData: the response becomes a network error
                // dialog.
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                mLoadingDialog.dismiss();
                if (response.body().success()){
                    SweetAlertDialogFactory.build(getContext(),SweetAlertDialog.SUCCESS_TYPE)
                            .setContentText(response.body().msg)
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                    getBaseActivity().removeFragment();
                                }
                            }).show();
                }else {
                    SweetAlertDialogFactory.build(getContext(),SweetAlertDialog.ERROR_TYPE)
                            .setContentText(response.body().msg).show();
                }
            }

            @Override
            public void onFailure(Call<BaseModel> call, Throwable t) {
                mLoadingDialog.dismiss();
                t.printStackTrace();
                SweetAlertDialogFactory.build(getContext(),SweetAlertDialog.ERROR_TYPE)
                        .setContentText(getString(R.string.net_error_try_again)).show();
            }
        });
    }

    /**
     * Confirms receipt of the goods for the logged-in user. The result dialogs have no confirm
     * action, and this method does not update the displayed state; that changes only on the next
     * initData run.
     */
    private void receiptOrder(){
        Call<BaseModel> call = mRestClient.getRestService().orderReceipt("ConfirmGoods",orderId, Utils.getUser(getContext()).getUserid());
        mLoadingDialog.show();
        call.enqueue(new Callback<BaseModel>() {
            @Override
            public void onResponse(Call<BaseModel> call, Response<BaseModel> response) {
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                mLoadingDialog.dismiss();
                if (response.body().success()){
                    SweetAlertDialogFactory.build(getContext(),SweetAlertDialog.SUCCESS_TYPE)
                            .setContentText(response.body().msg).show();
                }else {
                    SweetAlertDialogFactory.build(getContext(),SweetAlertDialog.ERROR_TYPE)
                            .setContentText(response.body().msg).show();
                }
            }

            @Override
            public void onFailure(Call<BaseModel> call, Throwable t) {
                mLoadingDialog.dismiss();
                LogUtils.e(t.getMessage());
                t.printStackTrace();
                SweetAlertDialogFactory.build(getContext(),SweetAlertDialog.ERROR_TYPE)
                        .setContentText(getString(R.string.net_error_try_again)).show();
            }
        });
    }

    /**
     * Opens the payment screen with the order number under "title" and the amount under "obj1".
     * mOrder is set here because the pay button gets its listener only after a state-1 order has
     * loaded.
     */
    private void payOrder(){
        Intent intent = new Intent(getContext(), OrderPayActivity.class);
        intent.putExtra("title",mOrder.getOrder_sn());
        intent.putExtra("obj1",mOrder.getOrder_amout());
        startActivity(intent);
    }

    /**
     * Cancels the order for the logged-in user; success closes this fragment on confirm, while a
     * refusal shows the server message and keeps the screen.
     */
    private void cancelOrder(){
        Call<BaseModel> call = mRestClient.getRestService().cancelOrder("canelOrder",
                orderId, Utils.getUser(getContext()).getUserid());
        mLoadingDialog.show();
        call.enqueue(new Callback<BaseModel>() {
            @Override
            public void onResponse(Call<BaseModel> call, Response<BaseModel> response) {
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                mLoadingDialog.dismiss();
                if (response.body().success()){
                    SweetAlertDialogFactory.build(getContext(),SweetAlertDialog.SUCCESS_TYPE)
                            .setContentText(response.body().msg)
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                    getBaseActivity().removeFragment();
                                }
                            }).show();
                }else {
                    SweetAlertDialogFactory.build(getContext(),SweetAlertDialog.ERROR_TYPE)
                            .setContentText(response.body().msg).show();
                }
            }

            @Override
            public void onFailure(Call<BaseModel> call, Throwable t) {
               mLoadingDialog.dismiss();
                t.printStackTrace();
                SweetAlertDialogFactory.build(getContext(),SweetAlertDialog.ERROR_TYPE)
                        .setContentText(getString(R.string.net_error_try_again)).show();
            }
        });
    }

    /**
     * Receives clicks from the goods adapter; position indexes the adapter's items and mOrder is
     * already loaded, since the adapter exists only after a successful load.
     */
    @Override
    public void onItemChildViewClickListener(View view, int id, int position) {
        OrderGoods goods = mAdapter.getItem(position);
        switch (id){
            // Opens the goods page in ShopActivity, passing the name as title and the goods id
            // under "pass_data".
            case -1:
                Intent intent = new Intent(getContext(),ShopActivity.class);
                intent.putExtra("title",goods.getGoods_name());
                intent.putExtra("pass_data",goods.getGoods_id());
                intent.putExtra("is_goods_info",true);
                startActivity(intent);
                break;
            case R.id.tv_reviews:
                //点击商品评论
                Bundle bundle = new Bundle();
                // The item travels as JSON under "pass_data" and the order id under "obj1";
                // GoodsReviewsFragment.onCreate reads back these same keys.
                bundle.putString("pass_data",new Gson().toJson(goods));
                bundle.putLong("obj1",mOrder.getOrder_id());
                getBaseActivity().addFragment(GoodsOrderInfoFragment.this,GoodsReviewsFragment.newInstance(bundle));
                break;
        }
    }
}
