/*
 * Shows the user's messages in a paged list with pull-to-refresh and load-more on scroll. onCreate
 * builds the Page that holds the page index, the page size and whether more pages may exist. The
 * refresh and scroll listeners set up in initView change that state and call loadData, which
 * fetches one page for the current user. The callback builds the MessageAdapter on the first
 * success, then replaces its rows for page 1 or appends them for later pages. Clicking a row opens
 * MessageInfoFragment.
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
import com.pelvevik.app.gaoshifu.adapter.MessageAdapter;
import com.pelvevik.app.gaoshifu.bean.Message;
import com.pelvevik.app.gaoshifu.bean.Page;
import com.pelvevik.app.gaoshifu.listener.OnItemChildViewClickListener;
import com.pelvevik.app.gaoshifu.logic.ApiResponse;
import com.pelvevik.app.gaoshifu.recycleviewdivider.HorizontalDividerItemDecoration;
import com.pelvevik.app.gaoshifu.utils.LogUtils;
import com.pelvevik.app.gaoshifu.utils.SweetAlertDialogFactory;
import com.pelvevik.app.gaoshifu.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessageListFragment extends BaseFragment implements OnItemChildViewClickListener {

    SwipeRefreshLayout srl_layout;
    RecyclerView rv_list;
    LinearLayoutManager mLayoutManager;
    MessageAdapter mAdapter;
    /**
     * Paging state shared by both listeners and loadData; isRefreshAble is what the scroll
     * listener checks before asking for the next page.
     */
    Page mPage;
    /**
     * True from the moment a request is enqueued until its callback runs, so reaching the bottom
     * meanwhile does not start a second page request.
     */
    private boolean mLoading;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPage = new Page("StandMailList");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message;
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            ((AppActivity) getActivity()).setTitle(getString(R.string.title_message));
        }
    }

    @Override
    protected void initView(View view, Bundle saveInstanceState) {
        ((AppActivity) getActivity()).setTitle(getString(R.string.title_message));
        srl_layout = view.findViewById(R.id.srl_layout);
        rv_list = view.findViewById(R.id.rv_list);
        mLayoutManager = new LinearLayoutManager(getBaseActivity(), LinearLayoutManager.VERTICAL, false);
        rv_list.setLayoutManager(mLayoutManager);
        rv_list.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getBaseActivity()).colorResId(R.color.base_bg).size(getResources().getDimensionPixelSize(R.dimen.list_divier)).build());
        srl_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts at page 1 and re-enables paging, so the response
                // replaces the rows rather than appending them.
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
                        // The index is raised before the request and onFailure lowers it again. If
                        // page 3 fails, the index returns to 2 and the next scroll asks for page 3
                        // again.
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
        // 手动刷新
        srl_layout.post(new Runnable() {
            @Override
            public void run() {
                srl_layout.setRefreshing(true);
            }
        });
        loadData();
    }


    private void loadData() {
        Call<ApiResponse<Message>> call = mRestClient.getRestService().getMessage(mPage.getOper(), Utils.getUser(getContext()).getUserid(), mPage.getPageIndex(), mPage.getPageSize());

        mLoading = true;
        call.enqueue(new Callback<ApiResponse<Message>>() {
            @Override
            public void onResponse(Call<ApiResponse<Message>> call, Response<ApiResponse<Message>> response) {
                mLoading = false;
                // A missing body, as with an HTTP error status, is treated as a failure, which
                // also rolls back the page index and shows the error dialog.
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                if (srl_layout.isRefreshing()) srl_layout.setRefreshing(false);
                if (response.body().success()) {
                    // A page shorter than the page size is the last one. With a size of 10 and 7
                    // rows returned, load-more stops until the next pull-to-refresh.
                    if (response.body().list.size() < mPage.getPageSize()) {
                        mPage.setRefreshAble(false);
                    }
                    // The adapter is created on the first successful response, whatever its page
                    // index; after that page 1 replaces the rows and other pages are appended.
                    if (mAdapter == null) {
                        mAdapter = new MessageAdapter(response.body().list, MessageListFragment.this);
                        rv_list.setAdapter(mAdapter);
                    } else {
                        if (mPage.getPageIndex() == 1) {
                            mAdapter.refresh(response.body().list);
                        } else {
                            mAdapter.append(response.body().list);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Message>> call, Throwable t) {
                mLoading = false;
                if (srl_layout.isRefreshing()) srl_layout.setRefreshing(false);
                // Only a load-more request moved the index past 1, so only that case is undone; a
                // failed page-1 refresh keeps index 1.
                if (mPage.getPageIndex() > 1) {
                    mPage.setPageIndex(mPage.getPageIndex() - 1);
                }
                LogUtils.e(TAG, t.getMessage());
                t.printStackTrace();
                SweetAlertDialogFactory.build(getContext(), SweetAlertDialog.ERROR_TYPE)
                        .setContentText(getString(R.string.net_error_try_again))
                        .show();
            }
        });
    }

    public static MessageListFragment newInstance() {
        return new MessageListFragment();
    }

    @Override
    public void onItemChildViewClickListener(View view, int id, int position) {
        // -1: click on the item itself
        if (id == -1) {
            Bundle bundle = new Bundle();
            bundle.putString("pass_data", mAdapter.getItem(position).getId());
            getBaseActivity().addFragment(this, MessageInfoFragment.newInstance(bundle));
            // 更新列表
            if (mAdapter.getItem(position).getIs_read().equals("0")) {
                // Rows whose is_read is "0" are updated in the adapter after the detail is opened,
                // so the row changes without reloading the list.
                mAdapter.updateItem(position);
            }
        }
    }
}
