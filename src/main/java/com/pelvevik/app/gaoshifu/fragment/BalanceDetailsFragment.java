/*
 * Shows a paged list of the user's balance log entries from the server, where pulling down reloads
 * page 1 and scrolling to the bottom fetches the next page. The Page object from onCreate holds
 * the operation name, page index, page size and a refreshAble flag, and the refresh listener, the
 * scroll listener and the response callback all read and change it. mLoading is set for the whole
 * life of each request, so the scroll listener does not start a second one. Every fetch goes
 * through loadData, whose callback builds, replaces or extends the adapter and steps the page
 * index back when a request fails.
 */
package com.pelvevik.app.gaoshifu.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.activity.AppActivity;
import com.pelvevik.app.gaoshifu.adapter.BalanceDetailsListAdapter;
import com.pelvevik.app.gaoshifu.bean.BalanceDetails;
import com.pelvevik.app.gaoshifu.bean.Page;
import com.pelvevik.app.gaoshifu.logic.ApiResponse;
import com.pelvevik.app.gaoshifu.recycleviewdivider.HorizontalDividerItemDecoration;
import com.pelvevik.app.gaoshifu.utils.LogUtils;
import com.pelvevik.app.gaoshifu.utils.Utils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BalanceDetailsFragment extends BaseFragment {


    RecyclerView rv_list;
    SwipeRefreshLayout srl_layout;
    /**
     * Created in onCreate, so it exists before initView installs the listeners and onViewCreated
     * issues the first request.
     */
    Page mPage;
    BalanceDetailsListAdapter mAdapter;
    /**
     * True from just before enqueue until either callback runs. Only the scroll listener checks
     * it.
     */
    private boolean mLoading;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            ((AppActivity) getActivity()).setTitle(getString(R.string.title_integral_details));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_integral_details;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPage = new Page("GetMyAmountLog");
    }

    @Override
    protected void initView(View view, Bundle saveInstanceState) {
        ((AppActivity) getActivity()).setTitle(getString(R.string.title_integral_details));
        srl_layout = view.findViewById(R.id.srl_layout);
        rv_list = view.findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        //分割线
        rv_list.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getBaseActivity())
                .colorResId(R.color.base_line).sizeResId(R.dimen.list_divier).build());
        srl_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Going back to page 1 and setting refreshAble again lets scrolling page onward
                // after an earlier load reached the last page.
                mPage.setPageIndex(1);
                mPage.setRefreshAble(true);
                loadData();
            }
        });
        //监听列表滑动,加载更多数据
        rv_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Loads only when the list cannot scroll further down, more pages may exist, and
                // no request is in flight. Because onScrolled fires many times while at the
                // bottom, the mLoading check keeps it to one request per page.
                if (!ViewCompat.canScrollVertically(rv_list, 1) && mPage.isRefreshAble() && !mLoading) {
                    mPage.setPageIndex(mPage.getPageIndex() + 1);//load next page
                    loadData();
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Posting defers the spinner until the layout has been laid out. The first loadData runs
        // right away.
        srl_layout.post(new Runnable() {
            @Override
            public void run() {
                srl_layout.setRefreshing(true);
            }
        });
        loadData();
    }

    /**
     * loaddata from remote server
     */
    private void loadData() {
        Call<ApiResponse<BalanceDetails>> call =
                mRestClient.getRestService().getBalanceDetails(mPage.getOper(), Utils.getUser(getContext()).getUserid(), mPage.getPageIndex(), mPage.getPageSize());
        mLoading = true;
        call.enqueue(new Callback<ApiResponse<BalanceDetails>>() {
            @Override
            public void onResponse(Call<ApiResponse<BalanceDetails>> call, Response<ApiResponse<BalanceDetails>> response) {
                mLoading = false;
                if (response.body() == null) {
                    // A missing body goes through onFailure, so it gets the same page rollback,
                    // spinner reset and warning dialog as a network error.
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                if (response.body().code.equals("1")) {
                    ArrayList<BalanceDetails> balanceDetailses = response.body().list;
                    // A short page marks the end of the data. For example, with a page size of 10
                    // and 7 rows returned, refreshAble becomes false and scrolling stops loading
                    // until the next pull-to-refresh.
                    if (balanceDetailses.size() < mPage.getPageSize()) {
                        mPage.setRefreshAble(false);//no more data
                    }
                    // The adapter is built from the first successful response, whatever page that
                    // was. Later page-1 results replace its rows and later pages are appended.
                    if (mAdapter == null) {
                        mAdapter = new BalanceDetailsListAdapter(balanceDetailses, null);
                        rv_list.setAdapter(mAdapter);
                    } else {
                        if (mPage.getPageIndex() == 1) {
                            mAdapter.refresh(balanceDetailses);
                        } else {
                            mAdapter.append(balanceDetailses);
                        }
                    }
                } else {
                    // A server code other than "1" shows the server's own message. The spinner is
                    // still cleared below.
                    new SweetAlertDialog(getBaseActivity(), SweetAlertDialog.WARNING_TYPE).setTitleText(response.body().msg).show();
                }
                if (srl_layout.isRefreshing())
                    srl_layout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<ApiResponse<BalanceDetails>> call, Throwable t) {
                mLoading = false;
                LogUtils.e(TAG, t.getMessage());
                if (srl_layout.isRefreshing()) {
                    srl_layout.setRefreshing(false);
                }
                // Undoes the increment made by the scroll listener, so the next scroll retries the
                // same page. For example, a failed page 3 leaves the index at 2. Page 1 is never
                // lowered.
                if (mPage.getPageIndex() > 1) {
                    mPage.setPageIndex(mPage.getPageIndex() - 1);
                }
                t.printStackTrace();
                new SweetAlertDialog(getBaseActivity(), SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.net_error_try_again)).show();
            }
        });
    }

    public static BalanceDetailsFragment newInstance() {
        return new BalanceDetailsFragment();
    }
}
