/*
 * Shows a paged list of Action items in a RecyclerView. Pull-to-refresh restarts at page one, and
 * scrolling to the bottom loads the next page. Both gestures update the shared Page object and
 * then call loadData. loadData takes a page-sized batch from DataUtils, turns paging off when the
 * batch comes back short, and either replaces or appends the adapter's items depending on the page
 * index. onCreate has to create the Page before the view code runs, because the listeners and
 * loadData read it.
 */
package com.pelvevik.app.gaoshifu.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;

import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.activity.AppActivity;
import com.pelvevik.app.gaoshifu.adapter.ActionListAdapter;
import com.pelvevik.app.gaoshifu.bean.Action;
import com.pelvevik.app.gaoshifu.bean.Page;
import com.pelvevik.app.gaoshifu.listener.OnItemChildViewClickListener;
import com.pelvevik.app.gaoshifu.recycleviewdivider.HorizontalDividerItemDecoration;
import com.pelvevik.app.gaoshifu.utils.DataUtils;
import com.pelvevik.app.gaoshifu.utils.Utils;

import java.util.ArrayList;

public class ActionListFragment extends BaseFragment implements OnItemChildViewClickListener {


    RecyclerView rv_list;
    LinearLayoutManager mLayoutManager;
    ActionListAdapter mAdapter;
    SwipeRefreshLayout srl_layout;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_action;
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The title is set again whenever this fragment becomes visible after being hidden.
        if (!hidden){
            ((AppActivity)getActivity()).setTitle(getString(R.string.title_action));
        }
    }

    /**
     * Paging state shared by the refresh listener, the scroll listener and loadData: page index,
     * page size and whether more pages may be loaded.
     */
    Page mPage;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPage=new Page();
    }

    @Override
    protected void initView(View view, Bundle saveInstanceState) {
        ((AppActivity)getActivity()).setTitle(getString(R.string.title_action));
        if (mPage==null){
            loadData();
        }else {
            // The list, its divider and both listeners are set up only in this branch, so they
            // depend on mPage having been created in onCreate.
            srl_layout= view.findViewById(R.id.srl_layout);
            rv_list= view.findViewById(R.id.rv_list);
            mLayoutManager=new LinearLayoutManager(getActivity());
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            rv_list.setLayoutManager(mLayoutManager);
            rv_list.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getBaseActivity())
                    .size(getResources().getDimensionPixelSize(R.dimen.list_divier))
                    .build());

            srl_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Going back to page 1 and re-enabling paging makes loadData take its refresh
                    // branch, so the items are replaced rather than appended.
                    mPage.setPageIndex(1);
                    mPage.setRefreshAble(true);
                    loadData();
                    // The indicator is hidden straight after loading; loadData also hides it if it
                    // is still showing.
                    srl_layout.setRefreshing(false);
                }
            });

            rv_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Once paging is off, every scroll event in either direction shows the
                    // all-loaded snackbar and no further page is requested.
                    if (!mPage.isRefreshAble()){
                        Snackbar.make(rv_list,"已加载全部",Snackbar.LENGTH_SHORT).show();
                    }else if (!ViewCompat.canScrollVertically(rv_list, 1)) {
                        //已滑动到底部，加载下一页
                        if (mPage.isRefreshAble()){
                            // canScrollVertically(rv_list, 1) is false when the list cannot move
                            // further down. The page index then advances, for example from 1 to 2,
                            // so loadData appends.
                            mPage.setPageIndex(mPage.getPageIndex()+1);
                            loadData();
                        }
                    }
                }
            });

        }
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // An adapter is installed at once with a first batch. loadData then runs with that adapter
        // already present, so it refreshes or appends according to the current page index.
        ArrayList<Action> actions= DataUtils.getActionListData(mPage.getPageSize());
        mAdapter=new ActionListAdapter(actions,this);
        rv_list.setAdapter(mAdapter);
        loadData();
    }

    private void loadData(){
        // Only the page size is passed, not the page index, so every call asks DataUtils for the
        // same count.
        ArrayList<Action> actions= DataUtils.getActionListData(mPage.getPageSize());
        // A short batch ends paging: with a page size of 10, a batch of 7 sets refreshAble to
        // false.
        if (actions.size()<mPage.getPageSize()){
            mPage.setRefreshAble(false);
        }
        // The first call with no adapter creates one from this batch instead of refreshing or
        // appending.
        if (mAdapter==null){
            mAdapter=new ActionListAdapter(actions,this);
            rv_list.setAdapter(mAdapter);
        }else if(mPage.getPageIndex()==1){
            mAdapter.refresh(actions);
        }else {
            mAdapter.append(actions);
        }
        if (srl_layout.isRefreshing()){
            srl_layout.setRefreshing(false);
        }
    }

    public static ActionListFragment newInstance() {
        return new ActionListFragment();
    }

    @Override
    public void onItemChildViewClickListener(View view, int id, int position) {
        // Only an id equal to AdapterView.INVALID_POSITION (-1) is handled, by showing a toast;
        // any other child id is ignored.
        if (id==AdapterView.INVALID_POSITION){
            Utils.showToast(getBaseActivity(),"功能为开放");
        }
    }
}
