/*
 * Shows a paged, pull-to-refresh list of merchant entries from the REST service, and opens web
 * pages for a tapped entry or for the policy link. A shared Page object holds the operation name,
 * the current page index and whether more pages may follow. A swipe refresh resets it to page 1,
 * and scrolling to the bottom advances it; each then calls loadData. The response callback builds
 * the adapter, replaces its contents on page 1, or appends later pages, while mLoading keeps
 * scroll events from starting overlapping requests.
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
import com.pelvevik.app.gaoshifu.activity.AppActivity;
import com.pelvevik.app.gaoshifu.activity.WebActivity;
import com.pelvevik.app.gaoshifu.adapter.AttractBusinessAdapter;
import com.pelvevik.app.gaoshifu.bean.AttractBusiness;
import com.pelvevik.app.gaoshifu.bean.Page;
import com.pelvevik.app.gaoshifu.listener.OnItemChildViewClickListener;
import com.pelvevik.app.gaoshifu.logic.ApiResponse;
import com.pelvevik.app.gaoshifu.recycleviewdivider.HorizontalDividerItemDecoration;
import com.pelvevik.app.gaoshifu.utils.LogUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AttractBusinessFragment extends BaseFragment implements OnItemChildViewClickListener,View.OnClickListener {
    SwipeRefreshLayout srl_layout;
    RecyclerView rv_list;
    LinearLayoutManager mLayoutManager;
    AttractBusinessAdapter mAdapter;
    /**
     * Created in onCreate, before initView and onViewCreated use it. Its refreshAble flag also
     * means more pages may follow: swipe refresh sets it, and a page shorter than the page size
     * clears it.
     */
    Page mPage;
    /**
     * Set when a request is enqueued and cleared when its callback runs while the fragment is
     * added; the scroll listener starts no request while it is true.
     */
    private boolean mLoading;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // "GetMerchantList" is sent as the operation name with every page request.
        mPage = new Page("GetMerchantList");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_attract_business_list;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The title is set again when the fragment is shown, because the host activity's title is
        // shared with other fragments.
        if(!hidden){
            ((AppActivity)getActivity()).setTitle(getString(R.string.title_attract_business));
        }
    }

    @Override
    protected void initView(View view, Bundle saveInstanceState) {
        ((AppActivity)getActivity()).setTitle(getString(R.string.title_attract_business));
        view.findViewById(R.id.tv_attractBusinessPolicy).setOnClickListener(this);
        srl_layout = view.findViewById(R.id.srl_layout);
        rv_list = view.findViewById(R.id.rv_list);
        mLayoutManager =new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
        rv_list.setLayoutManager(mLayoutManager);
        rv_list.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getBaseActivity()).colorResId(R.color.base_line).sizeResId(R.dimen.list_divier).build());
        srl_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPage.setPageIndex(1);
                // Re-enables paging, which a short last page may have turned off.
                mPage.setRefreshAble(true);
                loadData();
            }
        });
        rv_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // canScrollVertically(rv_list, 1) returns false once the list cannot scroll
                // further down, so reaching the bottom with more pages possible moves the index
                // from, for example, 2 to 3.
                if(!ViewCompat.canScrollVertically(rv_list,1) && mPage.isRefreshAble() && !mLoading){
                    mPage.setPageIndex(mPage.getPageIndex()+1);
                    loadData();
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The spinner is turned on through post, so it runs from the layout's message queue, while
        // the first load starts at once.
        srl_layout.post(new Runnable() {
            @Override
            public void run() {
                srl_layout.setRefreshing(true);
            }
        });
        loadData();
    }

    private void loadData() {
        Call<ApiResponse<AttractBusiness>> call = mRestClient.getRestService().getAttractBusiness(mPage.getOper(),mPage.getPageIndex(),mPage.getPageSize());
        mLoading = true;
        call.enqueue(new Callback<ApiResponse<AttractBusiness>>() {
            @Override
            public void onResponse(Call<ApiResponse<AttractBusiness>> call, Response<ApiResponse<AttractBusiness>> response) {
                // The reply can arrive after the fragment is detached, when getString and the
                // activity are no longer available.
                if (!isAdded()) {
                    return;
                }
                mLoading = false;
                if (response.body() == null) {
                    // A reply with no body is handled like a network failure, so the page rollback
                    // and error dialog also apply to it.
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                if(response.body().code.equals("1")){
                    ArrayList<AttractBusiness> attractBusinesses = response.body().list;
                    // With a page size of 10, a reply of 7 items marks the last page, so scrolling
                    // loads nothing more until a swipe refresh.
                    if(attractBusinesses.size() < mPage.getPageSize()){
                        mPage.setRefreshAble(false);
                    }
                    // The first successful reply creates the adapter, whatever the page index is.
                    if(mAdapter == null){
                        mAdapter = new AttractBusinessAdapter(attractBusinesses,AttractBusinessFragment.this);
                        rv_list.setAdapter(mAdapter);
                    }else{
                        if(mPage.getPageIndex() == 1){
                            mAdapter.refresh(attractBusinesses);
                        }else{
                            mAdapter.append(attractBusinesses);
                        }
                    }
                    if(srl_layout.isRefreshing()){
                        srl_layout.setRefreshing(false);
                    }
                }else{
                    // Any code other than "1" shows the server's message in a warning dialog.
                    new SweetAlertDialog(getBaseActivity(),SweetAlertDialog.WARNING_TYPE).setTitleText(response.body().msg).show();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<AttractBusiness>> call, Throwable t) {
                if (!isAdded()) {
                    return;
                }
                mLoading = false;
                LogUtils.e(TAG,t.getMessage());
                if(srl_layout.isRefreshing()){
                    srl_layout.setRefreshing(false);
                }
                // A failed page is rolled back so the next scroll retries it: failing page 3 sets
                // the index to 2, and the next bottom scroll asks for 3 again. Page 1 is never
                // lowered.
                if(mPage.getPageIndex() > 1){
                    mPage.setPageIndex(mPage.getPageIndex() - 1);
                }
                t.printStackTrace();
                new SweetAlertDialog(getBaseActivity(),SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.net_error_try_again)).show();
            }
        });
    }

    public static AttractBusinessFragment newInstance() {
        return new AttractBusinessFragment();
    }

    @Override
    public void onItemChildViewClickListener(View view, int id, int position) {
        Intent intent = new Intent(getBaseActivity(),WebActivity.class);
        // The address takes the id of the adapter item at the clicked position; the view and id
        // arguments are not used.
        intent.putExtra("url","http://www.merchant-site.example/wap/merchant/mhinfo.aspx?id="+mAdapter.getItem(position).getId());
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_attractBusinessPolicy:
                Intent intent = new Intent(getBaseActivity(),WebActivity.class);
                intent.putExtra("url","http://www.merchant-site.example/wap/merchant/mhIntroduction.aspx");
                startActivity(intent);
                break;
        }
    }
}
