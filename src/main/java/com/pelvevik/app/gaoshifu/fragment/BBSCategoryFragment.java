/*
 * Shows a paged list of discussion categories with pull-to-refresh and load-more on scroll, and
 * opens a category's topic list when an item is tapped. One Page object holds the page index and a
 * flag for whether more pages may follow. Refresh resets it to page 1, reaching the bottom
 * advances it, and loadData reads it to build each request, while mLoading blocks overlapping
 * requests. The first response creates the adapter; after that, page 1 replaces the adapter's data
 * and later pages are appended.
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

import com.google.gson.Gson;
import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.activity.AppActivity;
import com.pelvevik.app.gaoshifu.adapter.BBSCategoryAdapter;
import com.pelvevik.app.gaoshifu.bean.BBSCategory;
import com.pelvevik.app.gaoshifu.bean.Page;
import com.pelvevik.app.gaoshifu.listener.OnItemChildViewClickListener;
import com.pelvevik.app.gaoshifu.logic.ApiResponse;
import com.pelvevik.app.gaoshifu.recycleviewdivider.HorizontalDividerItemDecoration;
import com.pelvevik.app.gaoshifu.utils.LogUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 话题分类页面
 */

public class BBSCategoryFragment extends BaseFragment implements OnItemChildViewClickListener {

    SwipeRefreshLayout srl_layout;
    RecyclerView rv_list;
    LinearLayoutManager mLayoutManager;
    BBSCategoryAdapter mAdapter;
    /**
     * Paging state shared by the refresh listener, the scroll listener and loadData. Its
     * refreshAble flag is used here to mean that more pages may follow.
     */
    Page mPage;
    /**
     * True while a request is in flight. onScrolled fires repeatedly at the bottom, so without
     * this check it would queue duplicate page loads.
     */
    private boolean mLoading;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bbs_category;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            ((AppActivity) getActivity()).setTitle(getString(R.string.title_user_bbs));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Page is created here, before initView and the first loadData read it.
        mPage = new Page("GetClassList");
    }

    @Override
    protected void initView(View view, Bundle saveInstanceState) {
        ((AppActivity) getActivity()).setTitle(getString(R.string.title_user_bbs));
        srl_layout = view.findViewById(R.id.srl_layout);
        rv_list = view.findViewById(R.id.rv_list);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_list.setLayoutManager(mLayoutManager);
        rv_list.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getBaseActivity())
                .sizeResId(R.dimen.list_divier)
                .colorResId(R.color.base_bg)
                .build());

        srl_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling down starts over from page 1 and allows loading more pages again.
                mPage.setPageIndex(1);
                mPage.setRefreshAble(true);
                loadData();
            }
        });
        rv_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // canScrollVertically(rv_list, 1) is false once the list can no longer move down,
                // which is when the next page is requested.
                if (!ViewCompat.canScrollVertically(rv_list, 1) && mPage.isRefreshAble() && !mLoading) {
                    mPage.setPageIndex(mPage.getPageIndex() + 1);
                    loadData();
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Posting delays the spinner until the layout is ready, so it shows during the first load.
        // This relies on initView having already assigned srl_layout.
        srl_layout.post(new Runnable() {
            @Override
            public void run() {
                srl_layout.setRefreshing(true);
            }
        });
        loadData();
    }

    private void loadData() {
        Call<ApiResponse<BBSCategory>> call = mRestClient.getRestService()
                .getBBSCategory("GetClassList", mPage.getPageIndex(), mPage.getPageSize());
        mLoading = true;
        call.enqueue(new Callback<ApiResponse<BBSCategory>>() {
            @Override
            public void onResponse(Call<ApiResponse<BBSCategory>> call, Response<ApiResponse<BBSCategory>> response) {
                mLoading = false;
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                if (response.body().code.equals("1")) {
                    ArrayList<BBSCategory> mData = response.body().list;
                    // A short page means it was the last one. For example, with a page size of 10,
                    // a reply holding 7 items stops any further load-more.
                    if (mData.size() < mPage.getPageSize()) {
                        mPage.setRefreshAble(false);
                    }

                    // The first successful reply creates the adapter whatever page it is. After
                    // that, page 1 replaces the data and later pages are appended.
                    if (mAdapter == null) {
                        mAdapter = new BBSCategoryAdapter(mData, BBSCategoryFragment.this);
                        rv_list.setAdapter(mAdapter);
                    } else {
                        if (mPage.getPageIndex() == 1) {
                            mAdapter.refresh(mData);
                        } else {
                            mAdapter.append(mData);
                        }
                    }
                    if (srl_layout.isRefreshing()) {
                        srl_layout.setRefreshing(false);
                    }

                } else {
                    // The server's msg is shown as the warning title when its code is not "1". The
                    // page index stays unchanged on this path.
                    srl_layout.setRefreshing(false);
                    new SweetAlertDialog(getContext(), SweetAlertDialog.WARNING_TYPE)
                            .setTitleText(response.body().msg)
                            .setConfirmText(getString(R.string.ok))
                            .show();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<BBSCategory>> call, Throwable t) {
                mLoading = false;
                LogUtils.e(TAG, t.getMessage());
                // Rolls back the page index so the next scroll to the bottom retries the failed
                // page. Page 1 is never decremented.
                if (mPage.getPageIndex() > 1) {
                    mPage.setPageIndex(mPage.getPageIndex() - 1);
                }
                srl_layout.setRefreshing(false);
                t.printStackTrace();
                new SweetAlertDialog(getContext(), SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.net_error_try_again))
                        .setConfirmText(getString(R.string.ok))
                        .show();
            }
        });
    }

    @Override
    public void onItemChildViewClickListener(View view, int id, int position) {
        if (id == -1) {//点击条目
            BBSCategory mData = mAdapter.getItem(position);
            Bundle bundle = new Bundle();
            // The whole tapped category is passed to BBSTopicsListFragment as JSON under
            // "pass_data".
            bundle.putString("pass_data", new Gson().toJson(mData));
            getBaseActivity().addFragment(this, BBSTopicsListFragment.newInstance(bundle));
        }
    }


    public static BBSCategoryFragment newInstance() {
        return new BBSCategoryFragment();
    }
}
