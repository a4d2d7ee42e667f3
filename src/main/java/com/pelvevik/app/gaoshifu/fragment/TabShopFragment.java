/*
 * Builds the shop tab: a banner carousel with dot indicators, a four-column category grid and a
 * two-column recommended goods grid, all inside one nested scroll view. initView wires the views
 * and starts three independent Retrofit requests, and swipe-to-refresh repeats them with the goods
 * page reset to 1. Reaching the bottom of the scroll view requests the next goods page. mPage
 * holds the page index, page size and whether more pages may load, and mLoading keeps those
 * scroll-triggered requests from overlapping. Goods responses build the grid adapter on the first
 * success and afterwards replace or append its items.
 */
package com.pelvevik.app.gaoshifu.fragment;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.activity.GoodsSearchKeyActivity;
import com.pelvevik.app.gaoshifu.activity.ShopActivity;
import com.pelvevik.app.gaoshifu.adapter.DotAdapter;
import com.pelvevik.app.gaoshifu.adapter.GoodsGridAdapter;
import com.pelvevik.app.gaoshifu.adapter.ImageViewPagerAdapter;
import com.pelvevik.app.gaoshifu.adapter.ShopNavigateAdapter;
import com.pelvevik.app.gaoshifu.asvp.AutoScrollViewPager;
import com.pelvevik.app.gaoshifu.bean.BannerADS;
import com.pelvevik.app.gaoshifu.bean.Goods;
import com.pelvevik.app.gaoshifu.bean.GoodsCategory;
import com.pelvevik.app.gaoshifu.bean.Page;
import com.pelvevik.app.gaoshifu.listener.OnItemChildViewClickListener;
import com.pelvevik.app.gaoshifu.logic.ApiResponse;
import com.pelvevik.app.gaoshifu.utils.LogUtils;
import com.pelvevik.app.gaoshifu.utils.SweetAlertDialogFactory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Function: 商城页面
 */
public class TabShopFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private static final String TAG = TabShopFragment.class.getSimpleName();

    SwipeRefreshLayout srl_layout;
    NestedScrollView nsv_scrollView;

    AutoScrollViewPager mViewPager;
    RecyclerView rv_dot;
    RecyclerView rv_category;
    RecyclerView rv_recommend;

    ShopNavigateAdapter mNavigateAdapter;
    DotAdapter mDotAdapter;
    GoodsGridAdapter mGoodsAdapter;
    /**
     * Created in onCreate with the operation name "GetGoodsList", which loadGoodsList sends as the
     * request's method name. The refreshAble flag here means another goods page may still be
     * requested.
     */
    Page mPage;
    /**
     * Set to true when a goods request is enqueued and cleared in both callbacks. It is read only
     * by the scroll listener, so it does not stop the refresh or retry paths from starting a
     * request.
     */
    private boolean mLoading;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_shop;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPage = new Page("GetGoodsList");
    }

    @Override
    protected void initView(View view, Bundle saveInstanceState) {
        view.findViewById(R.id.tv_search).setOnClickListener(this);
        srl_layout = view.findViewById(R.id.srl_layout);
        srl_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh reloads the banners and categories, then sets page 1 and re-enables
                // paging before the goods load, so the response replaces the grid instead of
                // appending to it.
                getBannerAds();
                loadNavigate();
                mPage.setPageIndex(1);
                mPage.setRefreshAble(true);
                loadGoodsList();
                // The spinner stops at once, without waiting for any response; the loading dialog
                // shown by loadGoodsList is what signals that goods are still coming.
                srl_layout.setRefreshing(false);
            }
        });

        nsv_scrollView= view.findViewById(R.id.nsv_scrollView);

        mViewPager = view.findViewById(R.id.vp_pager);
        rv_dot = view.findViewById(R.id.rv_dot);
        LinearLayoutManager dotLayoutManager = new LinearLayoutManager(getActivity());
        dotLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_dot.setLayoutManager(dotLayoutManager);
        mViewPager.setInterval(3000);
        // Auto scrolling starts before the carousel has an adapter; the adapter is set later, when
        // getBannerAds gets its response.
        mViewPager.startAutoScroll();
        mViewPager.setSlideBorderMode(AutoScrollViewPager.SLIDE_BORDER_MODE_TO_PARENT);
        // The fragment itself listens so that onPageSelected can move the highlighted dot.
        mViewPager.addOnPageChangeListener(this);

        rv_category = view.findViewById(R.id.rv_category);
        GridLayoutManager categoryLayoutManager = new GridLayoutManager(getActivity(), 4);
        rv_category.setLayoutManager(categoryLayoutManager);

        view.findViewById(R.id.tv_moreGoods).setOnClickListener(this);
        rv_recommend = view.findViewById(R.id.rv_recommend);
        // Turning off vertical scrolling in the grid leaves all scrolling to the NestedScrollView,
        // which is why paging is detected on the scroll view and not on this RecyclerView.
        GridLayoutManager goodsLayoutManager = new GridLayoutManager(getActivity(), 2){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        rv_recommend.setLayoutManager(goodsLayoutManager);
        nsv_scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Fires on every scroll change once the outer scroll view cannot move further
                // down. Each such event bumps the page index and requests the next page, for as
                // long as the page still allows loading more and no page is on its way.
                if(!ViewCompat.canScrollVertically(v,1)){
                    if(mPage.isRefreshAble() && !mLoading){
                        mPage.setPageIndex(mPage.getPageIndex()+1);
                        loadGoodsList();
                    }
                }
            }
        });

        getBannerAds();//加载轮播图
        loadNavigate();//加载分类导航
        loadGoodsList();
    }

    //RecyclerView是否可以滚动
    boolean canScrollVertically(RecyclerView view, int direction){
        final int offset = view.computeVerticalScrollOffset();
        final int range = view.computeVerticalScrollRange() - view.computeVerticalScrollExtent();
        if (direction == 1) return false;
        if (direction < 0) {
            return offset > 0;
        } else {
            return offset < range - 1;
        }
    }

    /**
     * Requests one page of recommended goods using mPage's current index and size, with the fixed
     * filters noted per argument. It shows the loading dialog and marks a load as pending until a
     * callback runs.
     */
    private void loadGoodsList() {
        Call<ApiResponse<Goods>> call = mRestClient.getRestService().getGoodsList(mPage.getOper(),//方法名
                0L,//商店Id
                "1",//商品状态,正常是1
                mPage.getPageIndex(),//分页索引
                mPage.getPageSize(),//分页大小
                "1",//评级 推荐是1
                "",//选项Id
                "",//属性值Id
                "desc"//分页排序 desc 从大到小
        );
        mLoadingDialog.show();
        mLoading = true;
        call.enqueue(new Callback<ApiResponse<Goods>>() {
            @Override
            public void onResponse(Call<ApiResponse<Goods>> call, Response<ApiResponse<Goods>> response) {
                // Cleared before the body check, so the null-body path that goes on to onFailure
                // also leaves no load marked as pending.
                mLoading = false;
                if (response.body() == null) {
                    // A missing body is turned into a failure carrying the HTTP code, so the user
                    // gets the retry dialog. onFailure also dismisses the loading dialog, which is
                    // why the dismiss below comes after this check.
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                mLoadingDialog.dismiss();
                if (response.body().success()) {
                    ArrayList<Goods> goodsArrayList = response.body().list;
                    // Only a short page after the first one stops paging. With a page size of 10,
                    // page 3 returning 4 items sets refreshAble to false, and later scrolls to the
                    // bottom request nothing. A short first page leaves paging on until a later
                    // page comes back short.
                    if (mPage.getPageIndex() != 1 && goodsArrayList.size() < mPage.getPageSize()) {
                        mPage.setRefreshAble(false);
                    }
                    // The adapter is null only until the first successful load. After that, page 1
                    // replaces its contents and any other page is appended.
                    if (mGoodsAdapter != null) {
                        if (mPage.getPageIndex() != 1) {
                            mGoodsAdapter.appendAdapter(goodsArrayList);
                        } else {
                            mGoodsAdapter.refreshAdapter(goodsArrayList);
                        }
                    } else {
                        mGoodsAdapter = new GoodsGridAdapter(response.body().list, new OnItemChildViewClickListener() {
                            @Override
                            public void onItemChildViewClickListener(View childView, int childViewId, int position) {
                                // The item is looked up by position when the click happens, so it
                                // matches the list as it is after any appends or replacements.
                                Goods goods = mGoodsAdapter.getItem(position);
                                Intent intent = new Intent(getActivity(), ShopActivity.class);
                                intent.putExtra("title", goods.getGood_title());
                                intent.putExtra("pass_data", goods.getId());
                                intent.putExtra("is_goods_info", true);
                                startActivity(intent);

                            }
                        });
                        rv_recommend.setAdapter(mGoodsAdapter);

                    }
                } else {
                    SweetAlertDialogFactory.build(getActivity(), SweetAlertDialog.ERROR_TYPE).setContentText(response.body().msg).show();
                }


            }

            @Override
            public void onFailure(Call<ApiResponse<Goods>> call, Throwable t) {
                // This failure path also handles the null-body case passed in from onResponse.
                mLoading = false;
                mLoadingDialog.dismiss();
                t.printStackTrace();
                new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(getString(R.string.tip))
                        .setContentText("获取商品失败.重新获取\n")
                        .setConfirmText(getString(R.string.text_confirm))
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                                // The retry calls loadGoodsList with mPage unchanged, so the same
                                // page index is requested again.
                                loadGoodsList();
                            }
                        })
                        .show();

            }
        });
    }

    private void loadNavigate() {
        // Each call builds a new category adapter, so a refresh replaces the grid's contents
        // completely.
        Call<ApiResponse<GoodsCategory>> call = mRestClient.getRestService().getShopNavigate("GetIndexCateGory");
        call.enqueue(new Callback<ApiResponse<GoodsCategory>>() {
            @Override
            public void onResponse(Call<ApiResponse<GoodsCategory>> call, Response<ApiResponse<GoodsCategory>> response) {
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                if(response.body().success()){

                    ArrayList<GoodsCategory> navigates = response.body().list;
                    mNavigateAdapter = new ShopNavigateAdapter(navigates, new OnItemChildViewClickListener() {
                        @Override
                        public void onItemChildViewClickListener(View childView, int childViewId, int position) {
                            Intent intent = new Intent(getActivity(), ShopActivity.class);
                            // The last cell opens ShopActivity with only the is_more flag instead
                            // of a category, so that item's own title and id are never passed on.
                            if (position != mNavigateAdapter.getItemCount() - 1) {
                                intent.putExtra("title", mNavigateAdapter.getItem(position).getTitle());
                                intent.putExtra("pass_data", mNavigateAdapter.getItem(position).getId());
                            }else{
                                intent.putExtra("is_more",true);
                            }
                            startActivity(intent);
                        }
                    });
                    rv_category.setAdapter(mNavigateAdapter);
                }else{
                    SweetAlertDialogFactory.build(getActivity(),SweetAlertDialog.ERROR_TYPE).setContentText(response.body().msg).show();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<GoodsCategory>> call, Throwable t) {
                // Failure is only logged; unlike the goods list, there is no retry dialog.
                LogUtils.e(TAG, "获取商城首页导航失败");
                t.printStackTrace();
            }
        });
    }

    void getBannerAds() {

        Call<ApiResponse<BannerADS>> data = mRestClient.getRestService().getShopBanner("GetBannerIndex");
        data.enqueue(new Callback<ApiResponse<BannerADS>>() {
            @Override
            public void onResponse(Call<ApiResponse<BannerADS>> call, Response<ApiResponse<BannerADS>> response) {
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                // Only a code of "1" builds the carousel; any other code is ignored without a
                // message.
                if (response.body().code.equals("1")) {
                    try {
                        Gson gson = new Gson();
                        // The banner list is turned back into JSON with Gson and parsed as an
                        // org.json JSONArray, because ImageViewPagerAdapter takes a JSONArray and
                        // reads each image from the "img_url" key.
                        String jsonStr = gson.toJson(response.body().list, new TypeToken<ArrayList<BannerADS>>() {
                        }.getType());
                        JSONArray array = new JSONArray(jsonStr);
                        ImageViewPagerAdapter mPagerAdapter = new ImageViewPagerAdapter(getBaseActivity(), array, "img_url", 2f, new OnItemChildViewClickListener() {
                            @Override
                            public void onItemChildViewClickListener(View childView, int childViewId, int position) {

                            }
                        });
                        mViewPager.setAdapter(mPagerAdapter);
                        // The number of dots equals the number of banners, so dot positions line
                        // up with carousel pages.
                        mDotAdapter = new DotAdapter(getActivity(), response.body().list.size());
                        rv_dot.setAdapter(mDotAdapter);

                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<BannerADS>> call, Throwable t) {
                LogUtils.e(TAG, "获取主页轮播图失败");
                t.printStackTrace();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Opening the search screen on Lollipop and later uses a shared-element transition in
        // which the tapped view is named "SearchView". Older versions start the activity with no
        // transition.
        if (v.getId() == R.id.tv_search) {
            Intent intent = new Intent(getActivity(), GoodsSearchKeyActivity.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                startActivity(intent,
                        ActivityOptions.makeSceneTransitionAnimation(getActivity(), v,
                                "SearchView").toBundle());
            } else {
                startActivity(intent);
            }
        } else if (v.getId() == R.id.tv_moreGoods) {
            Intent intent = new Intent(getActivity(), ShopActivity.class);
            // Sends the same is_more flag as the last category cell, so both open ShopActivity in
            // the same way.
            intent.putExtra("is_more", true);
            startActivity(intent);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Highlights the dot whose index matches the selected carousel page.
        mDotAdapter.setSelectPosition(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * The fragment has no arguments to set up, so this factory only creates a new instance.
     */
    public static TabShopFragment newInstance() {
        return new TabShopFragment();
    }

}
