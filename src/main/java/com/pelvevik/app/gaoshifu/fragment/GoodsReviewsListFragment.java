/*
 * Shows the paged list of reviews for one goods item, whose id is read in onCreate. initView wires
 * two triggers, pull-to-refresh and scrolling to the bottom. Both adjust the shared Page and call
 * loadData, and onViewCreated starts the first load. Each successful reply builds the adapter,
 * replaces its rows for page 1 or appends them for later pages, and a short page turns further
 * paging off.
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
import com.pelvevik.app.gaoshifu.adapter.GoodsReviewsListAdapter;
import com.pelvevik.app.gaoshifu.bean.GoodsReviews;
import com.pelvevik.app.gaoshifu.bean.Page;
import com.pelvevik.app.gaoshifu.logic.ApiResponse;
import com.pelvevik.app.gaoshifu.recycleviewdivider.HorizontalDividerItemDecoration;
import com.pelvevik.app.gaoshifu.utils.LogUtils;
import com.pelvevik.app.gaoshifu.utils.SweetAlertDialogFactory;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * <p/>
 * Description 已发表评论列表
 */
public class GoodsReviewsListFragment extends BaseFragment {

    SwipeRefreshLayout srl_layout;
    RecyclerView rv_list;

    GoodsReviewsListAdapter mAdapter;
    LinearLayoutManager mLayoutManager;

    /**
     * Sent with every request; read once in onCreate from the long stored under "pass_data", which
     * Bundle.getLong returns as 0 when the key is absent.
     */
    long goodsId;

    /**
     * Holds the operation name, page index, page size and the flag saying whether another page may
     * exist; shared by both triggers and by the response handler.
     */
    Page mPage;

    /**
     * Puts the title back whenever the fragment becomes visible again after being hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            ((AppActivity) getBaseActivity()).setTitle((getString(R.string.title_goods_reviews)));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_goods_reviews_list;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        goodsId = getArguments().getLong("pass_data");
        mPage = new Page("GetGoodEvaluations");
    }

    @Override
    protected void initView(View view, Bundle saveInstanceState) {
        ((AppActivity) getBaseActivity()).setTitle((getString(R.string.title_goods_reviews)));
        srl_layout = view.findViewById(R.id.srl_layout);
        rv_list = view.findViewById(R.id.rv_list);

        mLayoutManager = new LinearLayoutManager(getBaseActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_list.setLayoutManager(mLayoutManager);
        rv_list.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getBaseActivity()).build());

        srl_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Restarts at page 1 and re-enables paging, so a list that had reached its end can
                // grow again after a refresh.
                mPage.setPageIndex(1);
                mPage.setRefreshAble(true);
                loadData();
            }
        });

        rv_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // canScrollVertically with direction 1 returning false means nothing more lies
                // below; the isRefreshAble check stops paging once a short page has come back, and
                // the index is advanced before the request reads it.
                if (!ViewCompat.canScrollVertically(rv_list, 1) && mPage.isRefreshAble()) {//to bottom
                    mPage.setPageIndex(mPage.getPageIndex() + 1);
                    loadData();
                }
            }
        });

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Posted to the view's queue, so the spinner is set and the first request sent after
        // onViewCreated returns; srl_layout must already have been assigned by initView.
        srl_layout.post(new Runnable() {
            @Override
            public void run() {
                srl_layout.setRefreshing(true);
                loadData();
            }
        });
    }

    private void loadData() {
        // The request takes the Page's operation name, current index and size, so callers set the
        // index before calling.
        Call<ApiResponse<GoodsReviews>> call = mRestClient.getRestService().getGoodsReviews(mPage.getOper(), goodsId, mPage.getPageIndex(), mPage.getPageSize());

        call.enqueue(new Callback<ApiResponse<GoodsReviews>>() {
            @Override
            public void onResponse(Call<ApiResponse<GoodsReviews>> call, Response<ApiResponse<GoodsReviews>> response) {
                // A missing body is handled as a failure, which also stops the spinner and shows
                // the error dialog.
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                if (srl_layout.isRefreshing()) {
                    srl_layout.setRefreshing(false);
                }
                // When success() is false, stopping the spinner is the only visible effect.
                if (response.body().success()) {
                    ArrayList<GoodsReviews> goodsReviewses = response.body().list;
                    // An empty page shows a notice whose confirm button removes this fragment; the
                    // code below still runs, so the empty list also reaches the adapter.
                    if (goodsReviewses.size() < 1) {
                        SweetAlertDialogFactory.build(getContext(), SweetAlertDialog.NORMAL_TYPE, false).setContentText("该商品未获得评价").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                                ((AppActivity) getActivity()).removeFragment();
                            }
                        }).show();
                    }
                    // Example: if the page size were 10, a reply of 7 rows marks the end and
                    // bottom scrolling stops loading.
                    if (goodsReviewses.size() < mPage.getPageSize()) {
                        mPage.setRefreshAble(false);
                    }
                    // The first successful reply creates the adapter whatever the page index;
                    // after that page 1 replaces the rows and later pages are appended.
                    if (mAdapter == null) {
                        mAdapter = new GoodsReviewsListAdapter(goodsReviewses, null);
                        rv_list.setAdapter(mAdapter);
                    } else {
                        if (mPage.getPageIndex() == 1) {
                            mAdapter.refresh(goodsReviewses);
                        } else {
                            mAdapter.append(goodsReviewses);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<GoodsReviews>> call, Throwable t) {
                if (srl_layout.isRefreshing()) {
                    srl_layout.setRefreshing(false);
                }
                t.printStackTrace();
                LogUtils.e(TAG, t.getMessage());
                // Every failure, including a missing body, ends with a dialog whose confirm button
                // removes this fragment.
                SweetAlertDialogFactory.build(getContext(), SweetAlertDialog.ERROR_TYPE).setContentText(getString(R.string.net_error_try_again))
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

    public static GoodsReviewsListFragment newInstance() {
        return new GoodsReviewsListFragment();
    }

    public static GoodsReviewsListFragment newInstance(Bundle bundle) {
        GoodsReviewsListFragment fragment = new GoodsReviewsListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
