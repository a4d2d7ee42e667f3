/*
 * Lists the signed-in user's point records page by page with the same pattern as the reviews list.
 * Pull-to-refresh resets a shared Page to page 1, reaching the bottom advances it, and loadData
 * fills or extends the adapter. A mLoading flag stays set for the length of each request, so
 * bottom scrolling cannot start a second one. A failed later page rolls the index back so the next
 * scroll retries it.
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
import com.pelvevik.app.gaoshifu.adapter.IntegralDetailsListAdapter;
import com.pelvevik.app.gaoshifu.bean.IntegralDetails;
import com.pelvevik.app.gaoshifu.bean.Page;
import com.pelvevik.app.gaoshifu.logic.ApiResponse;
import com.pelvevik.app.gaoshifu.recycleviewdivider.HorizontalDividerItemDecoration;
import com.pelvevik.app.gaoshifu.utils.LogUtils;
import com.pelvevik.app.gaoshifu.utils.Utils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IntegralDetailsFragment extends BaseFragment {

    SwipeRefreshLayout srl_layout;
    RecyclerView rv_list;
    IntegralDetailsListAdapter mAdapter;
    LinearLayoutManager mLayoutManager;

    Page mPage;
    /**
     * True from loadData until either callback runs; only the scroll listener reads it.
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

        mPage = new Page("GetPointList");
    }

    @Override
    protected void initView(View view, Bundle saveInstanceState) {
        ((AppActivity) getActivity()).setTitle(getString(R.string.title_integral_details));

        srl_layout = view.findViewById(R.id.srl_layout);
        rv_list = view.findViewById(R.id.rv_list);

        mLayoutManager = new LinearLayoutManager(getActivity());

        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        rv_list.setLayoutManager(mLayoutManager);

        rv_list.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getBaseActivity()).build());

        srl_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets to page 1 and re-enables paging, so a list that ended can grow again
                // after refreshing.
                mPage.setPageIndex(1);
                mPage.setRefreshAble(true);
                loadData();
            }
        });

        rv_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Unlike pull-to-refresh, this path also waits for mLoading to clear, so repeated
                // scroll events at the bottom send one request per page.
                if (!ViewCompat.canScrollVertically(rv_list, 1) && mPage.isRefreshAble() && !mLoading) {//to bottom
                    mPage.setPageIndex(mPage.getPageIndex() + 1);
                    loadData();
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the spinner change is posted; loadData runs at once, and the response handlers stop
        // the spinner when isRefreshing is true.
        srl_layout.post(new Runnable() {
            @Override
            public void run() {
                srl_layout.setRefreshing(true);
            }
        });
        loadData();
    }

    private void loadData() {
        // The user id is read through Utils.getUser on each call; the operation string is passed
        // literally and matches the one the Page was built with.
        Call<ApiResponse<IntegralDetails>> call = mRestClient.getRestService().getIntegralDetailsList("GetPointList", Utils.getUser(getBaseActivity()).getUserid(), mPage.getPageIndex(), mPage.getPageSize());
        // Set after the call is built and before enqueue, and cleared first in both callbacks.
        mLoading = true;
        call.enqueue(new Callback<ApiResponse<IntegralDetails>>() {
            @Override
            public void onResponse(Call<ApiResponse<IntegralDetails>> call, Response<ApiResponse<IntegralDetails>> response) {
                mLoading = false;
                if (response.body() == null) {
                    // A missing body goes through onFailure, which clears mLoading again and steps
                    // the page index back.
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                // Only a code of "1" counts as success; any other code shows the server's msg in a
                // warning dialog and leaves the list unchanged.
                if (response.body().code.equals("1")) {
                    ArrayList<IntegralDetails> details = response.body().list;
                    // A page shorter than the page size marks the end, so bottom scrolling stops
                    // asking for more.
                    if (details.size() < mPage.getPageSize()) {
                        mPage.setRefreshAble(false);
                    }
                    // The first successful reply creates the adapter; afterwards page 1 replaces
                    // the rows and later pages are appended.
                    if (mAdapter == null) {
                        mAdapter = new IntegralDetailsListAdapter(details, null);
                        rv_list.setAdapter(mAdapter);
                    } else {
                        if (mPage.getPageIndex() == 1) {
                            mAdapter.refresh(details);
                        } else {
                            mAdapter.append(details);
                        }
                    }
                } else {
                    new SweetAlertDialog(getContext(), SweetAlertDialog.WARNING_TYPE).setTitleText(response.body().msg).show();
                }
                // Reached on both the success and the message branches, so the spinner stops
                // either way.
                if (srl_layout.isRefreshing()) {
                    srl_layout.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<IntegralDetails>> call, Throwable t) {
                mLoading = false;
                LogUtils.e(TAG, t.getMessage());
                if (srl_layout.isRefreshing()) {
                    srl_layout.setRefreshing(false);
                }
                // Example: if page 3 fails the index returns to 2 and the next bottom scroll asks
                // for 3 again; page 1 is never lowered.
                if (mPage.getPageIndex() > 1) {
                    mPage.setPageIndex(mPage.getPageIndex() - 1);
                }
                t.printStackTrace();
                new SweetAlertDialog(getContext(), SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.net_error_try_again)).show();
            }
        });
    }

    public static IntegralDetailsFragment newInstance() {
        return new IntegralDetailsFragment();
    }
}
