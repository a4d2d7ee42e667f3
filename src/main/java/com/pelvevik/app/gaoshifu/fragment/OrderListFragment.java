/*
 * Lists the current user's goods orders for one status, with pull-to-refresh, load-more on scroll
 * and per-row actions. The status comes from the arguments in onCreate and is sent with every page
 * request. onResume, onHiddenChanged and pull-to-refresh reset the Page to index 1 before calling
 * loadData, while reaching the bottom asks for the next index. Row clicks arrive in
 * onItemChildViewClickListener, which opens the order detail, starts OrderPayActivity, or runs the
 * delete, receipt-confirm and cancel requests; those show mLoadingDialog while pending and remove
 * the row on success. Every network callback returns early once the fragment is no longer added.
 */
package com.pelvevik.app.gaoshifu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.activity.OrderPayActivity;
import com.pelvevik.app.gaoshifu.adapter.GoodsOrderListAdatper;
import com.pelvevik.app.gaoshifu.bean.GoodsOrder;
import com.pelvevik.app.gaoshifu.bean.Page;
import com.pelvevik.app.gaoshifu.listener.OnItemChildViewClickListener;
import com.pelvevik.app.gaoshifu.logic.ApiResponse;
import com.pelvevik.app.gaoshifu.logic.BaseModel;
import com.pelvevik.app.gaoshifu.recycleviewdivider.HorizontalDividerItemDecoration;
import com.pelvevik.app.gaoshifu.utils.LogUtils;
import com.pelvevik.app.gaoshifu.utils.SweetAlertDialogFactory;
import com.pelvevik.app.gaoshifu.utils.Utils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderListFragment extends BaseFragment implements OnItemChildViewClickListener {

    SwipeRefreshLayout srl_layout;
    RecyclerView rv_list;
    Page mPage;
    /**
     * Set when a page request is enqueued and cleared in its callbacks, so the scroll listener
     * does not enqueue a second page while one is pending.
     */
    private boolean mLoading;
    GoodsOrderListAdatper mAdapter;
    /**
     * Order status filter read from the "pass_data" argument and passed as the last argument of
     * every orderList request.
     */
    int status;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_order_list;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Reloads from page 1 when the tab becomes visible again, as pull-to-refresh does, so
            // the rows loaded before are replaced, not appended again.
            srl_layout.post(new Runnable() {
                @Override
                public void run() {
                    srl_layout.setRefreshing(true);
                    mPage.setPageIndex(1);
                    mPage.setRefreshAble(true);
                    loadData();
                }
            });
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPage = new Page("GetUserOrderList");
        // getArguments() must be non-null here, so the fragment has to be created through
        // newInstance(Bundle) with an int under "pass_data"; a missing key yields 0.
        status = getArguments().getInt("pass_data");
    }

    @Override
    protected void initView(View view, Bundle saveInstanceState) {
        srl_layout = view.findViewById(R.id.srl_layout);
        rv_list = view.findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        rv_list.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getBaseActivity()).colorResId(R.color.base_bg).size(getResources().getDimensionPixelSize(R.dimen.list_divier)).build());

        srl_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Same reset as onResume and onHiddenChanged: back to page 1 with paging
                // re-enabled, so the result replaces the list.
                mPage.setPageIndex(1);
                mPage.setRefreshAble(true);
                loadData();
            }
        });
        rv_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 如果到最底部
                if (!ViewCompat.canScrollVertically(rv_list, 1)) {
                    // 加载更多服务器数据
                    if (mPage.isRefreshAble() && !mLoading) {
                        // The index is raised before the request; onFailure lowers it again so a
                        // failed load-more can be retried by scrolling.
                        mPage.setPageIndex(mPage.getPageIndex() + 1);
                        loadData();
                    }
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        srl_layout.post(new Runnable() {
            @Override
            public void run() {
                srl_layout.setRefreshing(true);
                // loadData runs inside the posted Runnable, after setRefreshing(true), so the
                // spinner is already on when the request starts. It reloads from page 1.
                mPage.setPageIndex(1);
                mPage.setRefreshAble(true);
                loadData();
            }
        });
    }

    private void loadData() {
        // Sends the value from mPage.getOper(), the stored user's id, the page index, the page
        // size and the status filter.
        Call<ApiResponse<GoodsOrder>> call = mRestClient.getRestService().orderList(mPage.getOper(), Utils.getUser(getContext()).getUserid(), mPage.getPageIndex(), mPage.getPageSize(), status);

        mLoading = true;
        call.enqueue(new Callback<ApiResponse<GoodsOrder>>() {
            @Override
            public void onResponse(Call<ApiResponse<GoodsOrder>> call, Response<ApiResponse<GoodsOrder>> response) {
                // A response arriving after the fragment was detached is dropped before it touches
                // views, getString or dialogs, which need an attached context.
                if (!isAdded()) {
                    return;
                }
                mLoading = false;
                // A null body goes through onFailure, which rolls back the page index and shows
                // the network error dialog.
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                // Success is checked here as code "1". Any other code shows the server's msg in an
                // error dialog and leaves the list unchanged.
                if (response.body().code.equals("1")) {
                    ArrayList<GoodsOrder> orders = response.body().list;
                    // Fewer rows than the page size marks the last page. A size of 10 with 4
                    // orders returned stops load-more until a reset to page 1 re-enables it.
                    if (orders.size() < mPage.getPageSize()) {
                        mPage.setRefreshAble(false);
                    }
                    // The adapter is made once, from the first successful page. Afterwards page 1
                    // replaces its rows on every reload from onResume, onHiddenChanged or a pull,
                    // and later pages append.
                    if (mAdapter == null) {
                        mAdapter = new GoodsOrderListAdatper(orders, OrderListFragment.this);
                        rv_list.setAdapter(mAdapter);
                    } else {
                        if (mPage.getPageIndex() == 1) {
                            mAdapter.refresh(orders);
                        } else {
                            mAdapter.append(orders);
                        }
                    }
                } else {
                    SweetAlertDialogFactory.build(getContext(), SweetAlertDialog.ERROR_TYPE)
                            .setContentText(response.body().msg)
                            .show();
                }
                // The spinner is cleared after both branches, since onResume and onHiddenChanged
                // switch it on before loading.
                if (srl_layout.isRefreshing())
                    srl_layout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<ApiResponse<GoodsOrder>> call, Throwable t) {
                if (!isAdded()) {
                    return;
                }
                mLoading = false;
                // Undoes the increment of a failed load-more so the same page is requested next
                // time; page 1 is left as is.
                if (mPage.getPageIndex() > 1) {
                    mPage.setPageIndex(mPage.getPageIndex() - 1);
                }
                LogUtils.e(TAG, t.getMessage());
                if (srl_layout.isRefreshing())
                    srl_layout.setRefreshing(false);
                t.printStackTrace();
                SweetAlertDialogFactory.build(getActivity(), SweetAlertDialog.ERROR_TYPE)
                        .setContentText(getString(R.string.net_error_try_again))
                        .show();
            }
        });
    }

    @Override
    public void onItemChildViewClickListener(View view, int id, int position) {
        // The order is looked up before the switch, so position must be valid in the adapter for
        // any id, including ids no case handles.
        GoodsOrder order = mAdapter.getItem(position);
        switch (id) {
            // -1 is the row itself. It and the review button both open GoodsOrderInfoFragment with
            // the order id as a long under "pass_data".
            case -1:
                Bundle bundle = new Bundle();
                bundle.putLong("pass_data", order.getOrder_id());
                getBaseActivity().addFragment(this, GoodsOrderInfoFragment.newInstance(bundle));
                break;
            case R.id.tv_calcelOrder:
                cancelOrder(position);
                break;
            case R.id.tv_payOrder:
                payOrder(position);
                break;
            case R.id.tv_receiptOrder:
                receiptOrder(position);
                break;
            case R.id.tv_delOrder:
                delOrder(position);
                break;
            case R.id.tv_reviewsOrder:
                Bundle bundle1 = new Bundle();
                bundle1.putLong("pass_data", order.getOrder_id());
                getBaseActivity().addFragment(this, GoodsOrderInfoFragment.newInstance(bundle1));
                break;
        }
    }

    private void delOrder(final int position) {
        // Deletes the order on the server with "DelUserOrder". On success the row at the position
        // captured at click time is removed and the server's msg is shown.
        final GoodsOrder order = mAdapter.getItem(position);
        Call<BaseModel> call = mRestClient.getRestService().delOrder("DelUserOrder", order.getOrder_id(), Utils.getUser(getContext()).getUserid());
        mLoadingDialog.show();
        call.enqueue(new Callback<BaseModel>() {
            @Override
            public void onResponse(Call<BaseModel> call, Response<BaseModel> response) {
                if (!isAdded()) {
                    return;
                }
                // A null body goes through onFailure first, which is also where mLoadingDialog is
                // dismissed in that case.
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                mLoadingDialog.dismiss();
                if (response.body().success()) {
                    mAdapter.remove(position);
                    SweetAlertDialogFactory.build(getContext(), SweetAlertDialog.SUCCESS_TYPE)
                            .setContentText(response.body().msg)
                            .show();
                } else {
                    // When the server refuses, the row stays and the server's msg is shown as an
                    // error.
                    SweetAlertDialogFactory.build(getContext(), SweetAlertDialog.ERROR_TYPE)
                            .setContentText(response.body().msg)
                            .show();
                }
            }

            @Override
            public void onFailure(Call<BaseModel> call, Throwable t) {
                if (!isAdded()) {
                    return;
                }
                mLoadingDialog.dismiss();
                t.printStackTrace();
                SweetAlertDialogFactory.build(getContext(), SweetAlertDialog.ERROR_TYPE)
                        .setContentText(getString(R.string.net_error_try_again))
                        .show();
            }
        });
    }

    private void receiptOrder(final int position) {
        // Confirms receipt with "ConfirmGoods". On success the row leaves this status list, and
        // the success dialog's confirm button opens the order's detail.
        final GoodsOrder order = mAdapter.getItem(position);
        Call<BaseModel> call = mRestClient.getRestService().orderReceipt("ConfirmGoods", order.getOrder_id(), Utils.getUser(getContext()).getUserid());
        mLoadingDialog.show();
        call.enqueue(new Callback<BaseModel>() {
            @Override
            public void onResponse(Call<BaseModel> call, Response<BaseModel> response) {
                if (!isAdded()) {
                    return;
                }
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                mLoadingDialog.dismiss();
                if (response.body().success()) {
                    mAdapter.remove(position);
                    // order is final and captured by the confirm listener, so the detail opens for
                    // the confirmed order even though its row was removed just before.
                    SweetAlertDialogFactory.build(getContext(), SweetAlertDialog.SUCCESS_TYPE, false)
                            .setContentText(response.body().msg)
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    // The success dialog is dismissed before the detail fragment
                                    // is added over this list.
                                    sweetAlertDialog.dismiss();
                                    Bundle bundle = new Bundle();
                                    bundle.putLong("pass_data", order.getOrder_id());
                                    getBaseActivity().addFragment(OrderListFragment.this, GoodsOrderInfoFragment.newInstance(bundle));
                                }
                            })
                            .show();
                } else {
                    SweetAlertDialogFactory.build(getContext(), SweetAlertDialog.ERROR_TYPE)
                            .setContentText(response.body().msg)
                            .show();
                }
            }

            @Override
            public void onFailure(Call<BaseModel> call, Throwable t) {
                if (!isAdded()) {
                    return;
                }
                mLoadingDialog.dismiss();
                LogUtils.e(t.getMessage());
                t.printStackTrace();
                SweetAlertDialogFactory.build(getContext(), SweetAlertDialog.ERROR_TYPE)
                        .setContentText(getString(R.string.net_error_try_again))
                        .show();
            }
        });
    }

    private void payOrder(int position) {
        final GoodsOrder order = mAdapter.getItem(position);
        // Passes the order number as the "title" extra and the amount as "obj1" to
        // OrderPayActivity. onResume reloads the list from page 1 when the user comes back.
        Intent intent = new Intent(getContext(), OrderPayActivity.class);
        intent.putExtra("title", order.getOrder_sn());
        intent.putExtra("obj1", order.getOrder_amout());
        startActivity(intent);
    }

    private void cancelOrder(final int position) {
        final GoodsOrder order = mAdapter.getItem(position);
        // Cancels with "canelOrder"; handled like delOrder: the row is removed and the server's
        // msg shown on success, otherwise an error dialog.
        Call<BaseModel> call = mRestClient.getRestService().cancelOrder("canelOrder", order.getOrder_id(), Utils.getUser(getContext()).getUserid());
        mLoadingDialog.show();
        call.enqueue(new Callback<BaseModel>() {
            @Override
            public void onResponse(Call<BaseModel> call, Response<BaseModel> response) {
                if (!isAdded()) {
                    return;
                }
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                mLoadingDialog.dismiss();
                if (response.body().success()) {
                    mAdapter.remove(position);
                    SweetAlertDialogFactory.build(getContext(), SweetAlertDialog.SUCCESS_TYPE)
                            .setContentText(response.body().msg)
                            .show();
                } else {
                    SweetAlertDialogFactory.build(getContext(), SweetAlertDialog.ERROR_TYPE)
                            .setContentText(response.body().msg)
                            .show();
                }
            }

            @Override
            public void onFailure(Call<BaseModel> call, Throwable t) {
                if (!isAdded()) {
                    return;
                }
                mLoadingDialog.dismiss();
                t.printStackTrace();
                SweetAlertDialogFactory.build(getContext(), SweetAlertDialog.ERROR_TYPE)
                        .setContentText(getString(R.string.net_error_try_again))
                        .show();
            }
        });
    }

    public static OrderListFragment newInstance() {
        return new OrderListFragment();
    }

    public static OrderListFragment newInstance(Bundle bundle) {
        // Attaches the arguments from which onCreate reads the status; the no-argument newInstance
        // alone leaves them null.
        OrderListFragment fragment = newInstance();
        fragment.setArguments(bundle);
        return fragment;
    }
}
