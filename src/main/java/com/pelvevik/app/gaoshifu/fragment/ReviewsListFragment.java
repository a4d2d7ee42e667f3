/*
 * Shows a paged list of reviews with pull-to-refresh and load-more on scroll. mPage holds the page
 * index, the page size, the operation name and a refreshAble flag that stays true while more pages
 * may exist. The refresh and scroll listeners adjust it and call loadData, whose callbacks replace
 * or extend the adapter's rows. mLoading is raised for each request and cleared in both callbacks,
 * so the scroll listener cannot start a second request while one is pending.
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
import com.pelvevik.app.gaoshifu.adapter.ReviewsListAdapter;
import com.pelvevik.app.gaoshifu.bean.Page;
import com.pelvevik.app.gaoshifu.bean.Reviews;
import com.pelvevik.app.gaoshifu.logic.ApiResponse;
import com.pelvevik.app.gaoshifu.recycleviewdivider.HorizontalDividerItemDecoration;
import com.pelvevik.app.gaoshifu.utils.LogUtils;
import com.pelvevik.app.gaoshifu.utils.SweetAlertDialogFactory;
import com.pelvevik.app.gaoshifu.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * DESC: 评价列表
 */
public class ReviewsListFragment extends BaseFragment {

    RecyclerView rv_list;
    LinearLayoutManager mLayoutManager;
    ReviewsListAdapter mAdapter;
    SwipeRefreshLayout srl_layout;
    Page mPage;
    /**
     * True from enqueue until either callback runs; only the scroll listener reads it.
     */
    private boolean mLoading;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden)
            ((AppActivity)getBaseActivity()).setTitle(getString(R.string.title_review));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_master_reviews_list;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before initView, whose listeners and first loadData call read it.
        mPage=new Page("GetUserEvalList");
    }

    @Override
    protected void initView(View view, Bundle saveInstanceState) {
        ((AppActivity)getBaseActivity()).setTitle(getString(R.string.title_review));
        srl_layout=view.findViewById(R.id.srl_layout);
        rv_list=view.findViewById(R.id.rv_list);
        mLayoutManager=new LinearLayoutManager(getBaseActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_list.setLayoutManager(mLayoutManager);
        rv_list.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getBaseActivity()).build());
        srl_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts at page 1 and re-enables loading more, because an
                // earlier short page may have cleared refreshAble.
                mPage.setPageIndex(1);
                mPage.setRefreshAble(true);
                loadData();
            }
        });

        rv_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A false result from canScrollVertically(..., 1) means the list is at the bottom.
                // The next page loads only while refreshAble is still true and no page is on its
                // way.
                if(!ViewCompat.canScrollVertically(rv_list,1)&&mPage.isRefreshAble()&&!mLoading){
                    // The index advances before the request, and onFailure steps it back, so a
                    // failed page is requested again on the next scroll.
                    mPage.setPageIndex(mPage.getPageIndex()+1);
                    loadData();
                }
            }
        });
        // Posted to the view's queue rather than called directly. loadData below fetches page 1,
        // and the first reply stops the spinner.
        srl_layout.post(new Runnable() {
            @Override
            public void run() {
                srl_layout.setRefreshing(true);
            }
        });
        loadData();
    }

    private void loadData(){
        // A long under pass_data chooses whose reviews to show, with -1 if that key holds no long.
        // Without the key, the logged-in user's id is used.
        long userId=-1;
        if(getArguments()!=null&&getArguments().containsKey("pass_data"))
            userId=getArguments().getLong("pass_data",-1);
        else
            userId=Utils.getUser(getContext()).getUserid();
        Call<ApiResponse<Reviews>> call= mRestClient.getRestService().getMasterReviews(mPage.getOper(),userId
                ,mPage.getPageIndex(),mPage.getPageSize());

        mLoading = true;
        call.enqueue(new Callback<ApiResponse<Reviews>>() {
            @Override
            public void onResponse(Call<ApiResponse<Reviews>> call, Response<ApiResponse<Reviews>> response) {
                mLoading = false;
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                if(srl_layout.isRefreshing())
                    srl_layout.setRefreshing(false);
                if(response.body().success()){
                    // A page shorter than the page size counts as the last one. For example, with
                    // a page size of 10, a reply of 7 rows clears refreshAble and stops scroll
                    // loads until a refresh.
                    if(response.body().list.size()<mPage.getPageSize())
                        mPage.setRefreshAble(false);
                    // The first successful reply creates the adapter whatever the page index.
                    // After that, page 1 replaces the rows and later pages are appended. A reply
                    // whose success() is false leaves the list unchanged; only the spinner stops.
                    if(mAdapter==null){
                        mAdapter=new ReviewsListAdapter(response.body().list,null);
                        rv_list.setAdapter(mAdapter);
                    }else {
                        if(mPage.getPageIndex()==1)
                            mAdapter.refresh(response.body().list);
                        else
                            mAdapter.append(response.body().list);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Reviews>> call, Throwable t) {
                mLoading = false;
                // Rolls back the index advanced by the scroll listener; for example, a failed page
                // 3 returns the index to 2. Page 1 is never lowered.
                if (mPage.getPageIndex() > 1) {
                    mPage.setPageIndex(mPage.getPageIndex() - 1);
                }
                srl_layout.setRefreshing(false);
                LogUtils.e(TAG,t.getMessage());
                t.printStackTrace();
                SweetAlertDialogFactory.build(getContext(),SweetAlertDialog.ERROR_TYPE).setContentText(getString(R.string.net_error_try_again)).show();
            }
        });
    }

    public static ReviewsListFragment newInstance() {
        return new ReviewsListFragment();
    }

    public static ReviewsListFragment newInstance(Bundle bundle){
        ReviewsListFragment fragment=new ReviewsListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

}
