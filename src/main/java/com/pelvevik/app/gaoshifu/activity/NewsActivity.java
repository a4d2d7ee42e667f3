/*
 * Shows a paged news list that reloads from page 1 on pull-to-refresh or tab switch, and fetches
 * the next page when the list is scrolled to its bottom. mPage holds the request's operation name,
 * page index, page size and a flag saying whether more pages may exist. The selected tab's type is
 * sent with every request. mLoading keeps the bottom-scroll trigger from firing again while a
 * request is in flight. Each successful response either creates the adapter, replaces its data
 * (page 1) or appends to it, and tapping an item opens WebActivity for that news entry.
 */
package com.pelvevik.app.gaoshifu.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.adapter.NewsListAdapter;
import com.pelvevik.app.gaoshifu.bean.News;
import com.pelvevik.app.gaoshifu.bean.Page;
import com.pelvevik.app.gaoshifu.fragment.BaseFragment;
import com.pelvevik.app.gaoshifu.listener.OnItemChildViewClickListener;
import com.pelvevik.app.gaoshifu.logic.ApiResponse;
import com.pelvevik.app.gaoshifu.recycleviewdivider.HorizontalDividerItemDecoration;
import com.pelvevik.app.gaoshifu.utils.LogUtils;
import com.pelvevik.app.gaoshifu.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 新闻列表
 */
public class NewsActivity extends AppActivity implements OnItemChildViewClickListener {

    SwipeRefreshLayout srl_layout;
    RecyclerView rv_list;
    LinearLayoutManager mLayoutManager;
    NewsListAdapter mAdapter;
    Page mPage;
    /**
     * Set true just before a request is enqueued and false in both callbacks. Only the scroll
     * listener checks it; refresh and tab clicks start a request regardless.
     */
    private boolean mLoading;

    TextView tv_self;

    TextView tv_other;

    /**
     * News category sent as the last argument of getNewsList: 0 for the tv_self tab, 1 for
     * tv_other.
     */
    int type = 0;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_news_list;
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewVisibility(R.id.iv_back, View.VISIBLE);
        setTitle(getString(R.string.title_news));
        mPage = new Page("GetNewsList");
        tv_self = findViewById(R.id.tv_self);
        tv_self.setOnClickListener(this);
        tv_other = findViewById(R.id.tv_other);
        tv_other.setOnClickListener(this);
        srl_layout = findViewById(R.id.srl_layout);
        rv_list = findViewById(R.id.rv_list);
        mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_list.setLayoutManager(mLayoutManager);
        rv_list.addItemDecoration(
                new HorizontalDividerItemDecoration.Builder(this)
                        .color(Color.parseColor("#f2f2f2"))
                        .size(getResources().getDimensionPixelSize(R.dimen.list_divier))
                        .build());
        srl_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts paging: back to page 1, and the more-pages flag is set again
                // because an earlier short page may have cleared it.
                mPage.setPageIndex(1);
                mPage.setRefreshAble(true);
                loadData();
            }
        });
        //往下啦到底部监听
        rv_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // canScrollVertically with direction 1 is false once the list cannot move further
                // down, so this branch runs only at the bottom edge. onScrolled fires many times
                // per gesture, hence the guard below against duplicate page requests.
                if (!ViewCompat.canScrollVertically(rv_list, 1)) {
                    if (mPage.isRefreshAble() && !mLoading) {
                        // The index is advanced before the request. If it fails, onFailure steps
                        // it back, so a failed page 3 returns the index to 2 and the next bottom
                        // scroll asks for page 3 again.
                        mPage.setPageIndex(mPage.getPageIndex() + 1);
                        loadData();
                    }
                }
            }
        });

        // Posted to the view's queue rather than called directly, so the spinner is switched on
        // only once the layout is attached.
        srl_layout.post(new Runnable() {
            @Override public void run() {
                srl_layout.setRefreshing(true);
            }
        });
        loadData();
    }

    private void loadData() {
        // Reads the page index and type at call time, so callers must update mPage and type before
        // calling this.
        Call<ApiResponse<News>> newsCall = mRestClient.getRestService().getNewsList(mPage.getOper(), mPage.getPageIndex(), mPage.getPageSize(), type);
        mLoading = true;
        newsCall.enqueue(new Callback<ApiResponse<News>>() {
            @Override public void onResponse(Call<ApiResponse<News>> call, Response<ApiResponse<News>> response) {
                mLoading = false;
                // A response with no body (for example a non-2xx status) is sent through onFailure
                // so it gets the same spinner reset, page rollback and toast.
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                if (srl_layout.isRefreshing())
                    srl_layout.setRefreshing(false);
                if (response.body().success()) {
                    //判断是是否还可以载入更多
                    if (response.body().list.size() < mPage.getPageSize())
                        mPage.setRefreshAble(false);
                    // The first successful response creates the adapter whatever the page index.
                    // After that, page 1 replaces the list and later pages are appended.
                    if (mAdapter == null) {
                        mAdapter = new NewsListAdapter(response.body().list, NewsActivity.this);
                        rv_list.setAdapter(mAdapter);
                    } else if (mPage.getPageIndex() == 1) {
                        mAdapter.refresh(response.body().list);
                    } else {
                        mAdapter.append(response.body().list);
                    }
                }
            }

            @Override public void onFailure(Call<ApiResponse<News>> call, Throwable t) {
                mLoading = false;
                srl_layout.setRefreshing(false);
                // Page 1 is never rolled back, so the index cannot drop below 1.
                if (mPage.getPageIndex() > 1) {
                    mPage.setPageIndex(mPage.getPageIndex() - 1);
                }
                LogUtils.e(TAG, t.getMessage());
                t.printStackTrace();
                Utils.showToast(NewsActivity.this, getString(R.string.positioned_error));
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_self:
                tv_self.setTextColor(getResources().getColor(R.color.green_text));
                tv_other.setTextColor(getResources().getColor(R.color.base_text));
                type = 0;
                break;
            case R.id.tv_other:
                tv_self.setTextColor(getResources().getColor(R.color.base_text));
                tv_other.setTextColor(getResources().getColor(R.color.green_text));
                type = 1;
                break;
        }
        srl_layout.post(new Runnable() {
            @Override public void run() {
                srl_layout.setRefreshing(true);
            }
        });
        // a tab switch starts the list again from the first page
        mPage.setPageIndex(1);
        mPage.setRefreshAble(true);
        loadData();
    }

    @Override
    protected BaseFragment getFirstFragment() {
        return null;
    }

    @Override
    public void onItemChildViewClickListener(View childView, int action, int position) {
        // Only action -1 is handled; any other child-view action is ignored.
        if (action == -1) {
            News news = mAdapter.getItem(position);
            Intent intent = new Intent(this, WebActivity.class);
            // The news item's id is appended as the query value and handed to WebActivity under
            // the "url" extra.
            intent.putExtra("url", "http://www.news-site.example/wap/newinfo.aspx?id=" + news.getId());
            startActivity(intent);
        }
    }
}
