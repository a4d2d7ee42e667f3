/*
 * Shows a paged, sortable list of goods for a category or search key, loaded over a Retrofit call
 * into a RecyclerView. onAttach reads the category id, title and search key from the arguments.
 * initView wires three sort headers, pull-to-refresh and scroll-to-bottom paging, and each of
 * these changes the shared Page and then calls loadData. loadData sends the page index, sort
 * column px and direction s_goods_list_sort; a successful reply creates the adapter, replaces the
 * list for page 1 or appends later pages. Tapping an item opens a details fragment.
 */
package com.pelvevik.app.gaoshifu.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.activity.AppActivity;
import com.pelvevik.app.gaoshifu.adapter.GoodsListAdapter;
import com.pelvevik.app.gaoshifu.bean.Goods;
import com.pelvevik.app.gaoshifu.bean.Page;
import com.pelvevik.app.gaoshifu.listener.OnItemChildViewClickListener;
import com.pelvevik.app.gaoshifu.logic.ApiResponse;
import com.pelvevik.app.gaoshifu.recycleviewdivider.HorizontalDividerItemDecoration;
import com.pelvevik.app.gaoshifu.utils.LogUtils;
import com.pelvevik.app.gaoshifu.utils.SPUtils;
import com.pelvevik.app.gaoshifu.utils.SweetAlertDialogFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GoodsListFragment extends BaseFragment implements View.OnClickListener, OnItemChildViewClickListener {

	String title = "";
	/**
	 * Category sent with every request; 0 when the fragment has no arguments.
	 */
	long categoryId;
	RecyclerView rv_list;
	SwipeRefreshLayout srl_layout;
	GoodsListAdapter mAdapter;
	/**
	 * Holds the operation name, page index and size, and a refreshable flag that here means "more
	 * pages may follow".
	 */
	Page mPage;
	/**
	 * True from enqueue until the reply or failure arrives, so the scroll listener does not
	 * request the same page twice.
	 */
	private boolean mLoading;

	TextView tv_all;
	TextView tv_sales;
	TextView tv_price;

	/**
	 * Sort column sent to the API: "1" from the all header, "2" from sales, "3" from price.
	 */
	String px = "1";

	/**
	 * Each flag set to true means the next tap on that header sorts ascending. Tapping a header
	 * flips its own flag and clears the other two, so moving to another header starts at
	 * descending.
	 */
	boolean allSortFlag = true;
	boolean salesSortFlag;
	boolean priceSortFlag;
	String searchKey = "";
	/**
	 * Static, so the sort direction is shared by every instance of this fragment and outlives any
	 * one of them.
	 */
	static String s_goods_list_sort = "desc";


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mPage = new Page("GetGoodsList");
		categoryId = getArguments() == null ? 0 : getArguments().getLong("pass_data", 0);
		title = getArguments() == null ? "" : getArguments().getString("title");
		// containsKey makes a bundle without "obj1" give an empty search key rather than null.
		searchKey = getArguments() == null ?
				"" : (getArguments().containsKey("obj1")?
				getArguments().getString("obj1"):"");
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_goods_list;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Puts this fragment's title back on the activity each time it is shown again.
		if (!hidden) {
			((AppActivity) getActivity()).setTitle(title);
		}
	}

	@Override
	protected void initView(View view, Bundle saveInstanceState) {
		((AppActivity) getActivity()).setTitle(title);
		view.findViewById(R.id.ll_allSort).setOnClickListener(this);
		view.findViewById(R.id.ll_salesSort).setOnClickListener(this);
		view.findViewById(R.id.ll_priceSort).setOnClickListener(this);
		
		tv_all = view.findViewById( R.id.tv_all );
		tv_sales = view.findViewById( R.id.tv_sales );
		tv_price = view.findViewById( R.id.tv_price );
		
		srl_layout = view.findViewById( R.id.srl_layout );
		rv_list = view.findViewById( R.id.rv_list );
		
		rv_list.setLayoutManager(new LinearLayoutManager(getBaseActivity(), LinearLayoutManager.VERTICAL, false));
		rv_list.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getBaseActivity())
				.colorResId(R.color.base_bg)
				.size(getResources().getDimensionPixelSize(R.dimen.list_divier))
				.build());
		
		// Pull-to-refresh reloads from page 1 and turns paging back on, so a list that reached its
		// last page can grow again.
		srl_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				mPage.setPageIndex(1);
				mPage.setRefreshAble(true);
				loadData();
			}
		});
		
		// load the next page once the list can no longer scroll down
		rv_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// A false result means the list is at its bottom; the paging flag keeps this from
				// requesting pages past the last short one, and mLoading from asking again while a
				// page is on its way.
				if (!ViewCompat.canScrollVertically(rv_list, 1)) {
					if (mPage.isRefreshAble() && !mLoading) {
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
		// Only the spinner is posted to run after the layout is attached; loadData below is not
		// posted and starts at once.
		srl_layout.post(new Runnable() {
			@Override
			public void run() {
				srl_layout.setRefreshing(true);
			}
		});
		loadData();
	}


	private void loadData() {
		// The city id comes from shared preferences under "location_city_id", with an empty string
		// when it is not stored.
		Call<ApiResponse<Goods>> call = mRestClient.getRestService().getGoodsList(mPage.getOper(),categoryId,"0",mPage.getPageIndex(),mPage.getPageSize(),px,searchKey,SPUtils.get(getContext(),"location_city_id","").toString(),s_goods_list_sort);
		// Set before enqueue, because the reply arrives later and scrolling can fire again in
		// between.
		mLoading = true;
		call.enqueue(new Callback<ApiResponse<Goods>>() {
			@Override
			public void onResponse(Call<ApiResponse<Goods>> call, Response<ApiResponse<Goods>> response) {
				mLoading = false;
				// A reply without a body, such as a non-2xx status, goes to onFailure, which steps
				// the index back and shows the error dialog.
				if (response.body() == null) {
					onFailure(call, new Throwable("HTTP " + response.code()));
					return;
				}
				if (srl_layout.isRefreshing()) {
					srl_layout.setRefreshing(false);
				}
				// When the body reports no success, the list is left as it was and nothing is
				// shown to the user; a next page's index steps back, so the next scroll asks for it
				// again.
				if (response.body().success()) {
					// A page shorter than the page size is taken as the last one, e.g. size 10
					// with 7 items returned. Scroll loading then stops; only the pull-to-refresh
					// handler and the sort headers set it back to true.
					if (response.body().list.size() < mPage.getPageSize()) {
						mPage.setRefreshAble(false);
					}
					// The first successful reply creates the adapter with its list. After that,
					// page 1 replaces the contents and any later page is appended.
					if(mAdapter == null) {
						mAdapter = new GoodsListAdapter(response.body().list, GoodsListFragment.this);
						rv_list.setAdapter(mAdapter);
					}else {
						if(mPage.getPageIndex() == 1  ) {
							mAdapter.refresh(response.body().list);
						}
						else {
							mAdapter.append(response.body().list);
						}
					}
				} else if (mPage.getPageIndex() > 1) {
					mPage.setPageIndex(mPage.getPageIndex() - 1);
				}
			}

			@Override
			public void onFailure(Call<ApiResponse<Goods>> call, Throwable t) {
				// Stops when the fragment is no longer attached, because getContext and getString
				// below need an activity.
				if (!isAdded()) {
					return;
				}
				mLoading = false;
				// The index steps back so the next scroll asks for the same page again. For
				// example, if page 3 fails, the index returns to 2 and the next scroll increments
				// it to 3 again.
				if (mPage.getPageIndex() > 1) {
					mPage.setPageIndex(mPage.getPageIndex() - 1);
				}
				if (srl_layout.isRefreshing()) {
					srl_layout.setRefreshing(false);
				}
				t.printStackTrace();
				LogUtils.e(TAG, t.getMessage());
				SweetAlertDialogFactory.build(getContext(), SweetAlertDialog.ERROR_TYPE).setContentText(getString(R.string.net_error_try_again)).show();
			}
		});
	}

	/*
	 * 实例化fragment
     */
	public static GoodsListFragment newInstance() {
		return new GoodsListFragment();
	}

	/**
	 * @param bundle
	 * bundle 可以传值
	 */
	public static GoodsListFragment newInstance(Bundle bundle) {
		GoodsListFragment fragment = new GoodsListFragment();
		// A null bundle leaves the arguments unset, so onAttach falls back to category 0, an empty
		// title and an empty search key.
		if(bundle != null) {
			fragment.setArguments(bundle);
		}
		return fragment;
	}

	@Override
	public void onClick(View v) {
		// Each header sets the direction from its own flag and marks itself with an arrow and the
		// green color. It clears the arrows and colors of the other two headers, then reloads page
		// 1 with its own px.
		switch (v.getId()) {
		case R.id.ll_allSort:{
        	// allSortFlag starts true, so the first tap on this header sorts ascending.
        	if(allSortFlag){
        		 s_goods_list_sort = "asc";
            	Drawable nav_up = getResources().getDrawable(R.mipmap.icon_arrow_up);
                // setCompoundDrawables draws using the drawable's own bounds, so they must be set
                // first or the arrow would not show.
                nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                tv_all.setCompoundDrawables(null, null, nav_up, null); 
        	}else{
        		 s_goods_list_sort = "desc";
            	Drawable nav_up = getResources().getDrawable(R.mipmap.icon_arrow_down);
            	nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
            	tv_all.setCompoundDrawables(null, null, nav_up, null); 
        	}
        	tv_sales.setCompoundDrawables(null, null, null, null); 
        	tv_price.setCompoundDrawables(null, null, null, null); 
			// Flipping the flag makes taps on this header alternate. For example, true gives asc
			// and the flag becomes false, so the next tap gives desc.
			allSortFlag = allSortFlag?false:true;
			salesSortFlag = false;
			priceSortFlag = false;

			tv_all.setTextColor(getResources().getColor(R.color.green_text));
			tv_sales.setTextColor(getResources().getColor(R.color.base_text));
			tv_price.setTextColor(getResources().getColor(R.color.base_text));
			// Posted so the spinner shows before the list reloads from page 1 with the new sort,
			// with paging on again, since a short page may have turned it off.
			srl_layout.post(new Runnable() {
				@Override
				public void run() {
					srl_layout.setRefreshing(true);
					mPage.setPageIndex(1);
					mPage.setRefreshAble(true);
					px = "1";
					loadData();
				}
			});
		}
		break;
            case R.id.ll_salesSort:{
            	// salesSortFlag starts false, so the first tap on sales sorts descending and flips
            	// the flag for an ascending second tap.
            	if(salesSortFlag){
            		 s_goods_list_sort = "asc";
                	Drawable nav_up1 = getResources().getDrawable(R.mipmap.icon_arrow_up);
                	nav_up1.setBounds(0, 0, nav_up1.getMinimumWidth(), nav_up1.getMinimumHeight());
                	tv_sales.setCompoundDrawables(null, null, nav_up1, null);
            	}else{
            		 s_goods_list_sort = "desc";
                	Drawable nav_up1 = getResources().getDrawable(R.mipmap.icon_arrow_down);
                	nav_up1.setBounds(0, 0, nav_up1.getMinimumWidth(), nav_up1.getMinimumHeight());
                	tv_sales.setCompoundDrawables(null, null, nav_up1, null);
            	}
            	tv_all.setCompoundDrawables(null, null, null, null); 
            	tv_price.setCompoundDrawables(null, null, null, null); 
				salesSortFlag = salesSortFlag?false:true;
				allSortFlag = false;
				priceSortFlag = false;

				tv_all.setTextColor(getResources().getColor(R.color.base_text));
				tv_sales.setTextColor(getResources().getColor(R.color.green_text));
				tv_price.setTextColor(getResources().getColor(R.color.base_text));
				// Same reload as the all header, but with sort column "2".
				srl_layout.post(new Runnable() {
				@Override
				public void run() {
					srl_layout.setRefreshing(true);
					mPage.setPageIndex(1);
					mPage.setRefreshAble(true);
					px = "2";
					loadData();
				}
			});
            }
			break;
            case R.id.ll_priceSort: {
            	// Works like the sales header; the price flag also starts false.
            	if(priceSortFlag){
            		 s_goods_list_sort = "asc";
                	Drawable nav_up2 = getResources().getDrawable(R.mipmap.icon_arrow_up);
                	nav_up2.setBounds(0, 0, nav_up2.getMinimumWidth(), nav_up2.getMinimumHeight());
                	tv_price.setCompoundDrawables(null, null, nav_up2, null); 
            	}else{
            		 s_goods_list_sort = "desc";
                	Drawable nav_up2 = getResources().getDrawable(R.mipmap.icon_arrow_down);
                	nav_up2.setBounds(0, 0, nav_up2.getMinimumWidth(), nav_up2.getMinimumHeight());
                	tv_price.setCompoundDrawables(null, null, nav_up2, null); 
            	}
            	tv_all.setCompoundDrawables(null, null, null, null); 
            	tv_sales.setCompoundDrawables(null, null, null, null); 
				priceSortFlag = priceSortFlag?false:true;
				allSortFlag = false;
				salesSortFlag = false;

				tv_all.setTextColor(getResources().getColor(R.color.base_text));
				tv_sales.setTextColor(getResources().getColor(R.color.base_text));
				tv_price.setTextColor(getResources().getColor(R.color.green_text));
				// Same reload as the other headers, but with sort column "3".
				srl_layout.post(new Runnable() {
				@Override
				public void run() {
					srl_layout.setRefreshing(true);
					mPage.setPageIndex(1);
					mPage.setRefreshAble(true);
					px = "3";
					loadData();
				}
			});
            }
			break;
			default:
				break;
		}
	}


	@Override
	public void onItemChildViewClickListener(View childView, int action, int position) {
		// -1 marks a click on the whole item
		if (action == -1) {
			// The position indexes the adapter's current list, which holds every page loaded so
			// far.
			Goods goods = mAdapter.getItem(position);
			Bundle bundle = new Bundle();
			bundle.putString("title", goods.getGood_title());
			bundle.putLong("pass_data", goods.getId());
			// The details fragment gets the goods title and id under "title" and "pass_data", the
			// same keys this fragment reads in onAttach.
			getBaseActivity().addFragment(GoodsListFragment.this, GoodsInfoFragment.newInstance(bundle));
		}
	}

}
