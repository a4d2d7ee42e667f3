/*
 * Builds the home tab from three independent asynchronous requests, for banners, news headlines
 * and recommended masters. Each runs on first display and again on swipe-to-refresh, and each
 * stops the refresh spinner when it finishes. Banner page changes drive the dot indicator through
 * onPageSelected. Category taps and view clicks start other activities. The chosen city is picked
 * in SelectCityActivity for a result, stored through SPUtils under "location_city" and
 * "location_city_id", and read back by getMaster and updateCity.
 */
package com.pelvevik.app.gaoshifu.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.activity.AnswersActivity;
import com.pelvevik.app.gaoshifu.activity.AttractBusinessActivity;
import com.pelvevik.app.gaoshifu.activity.BBSActivity;
import com.pelvevik.app.gaoshifu.activity.BrandCustomActivity;
import com.pelvevik.app.gaoshifu.activity.MainActivity;
import com.pelvevik.app.gaoshifu.activity.MasterActivity;
import com.pelvevik.app.gaoshifu.activity.NewsActivity;
import com.pelvevik.app.gaoshifu.activity.SelectCityActivity;
import com.pelvevik.app.gaoshifu.activity.WebActivity;
import com.pelvevik.app.gaoshifu.adapter.CategoryAdapter;
import com.pelvevik.app.gaoshifu.adapter.DotAdapter;
import com.pelvevik.app.gaoshifu.adapter.ImageViewPagerAdapter;
import com.pelvevik.app.gaoshifu.adapter.MasterGridAdapter;
import com.pelvevik.app.gaoshifu.asvp.AutoScrollViewPager;
import com.pelvevik.app.gaoshifu.bean.BannerADS;
import com.pelvevik.app.gaoshifu.bean.Master;
import com.pelvevik.app.gaoshifu.listener.OnItemChildViewClickListener;
import com.pelvevik.app.gaoshifu.logic.ApiResponse;
import com.pelvevik.app.gaoshifu.logic.BaseCallback;
import com.pelvevik.app.gaoshifu.utils.DataUtils;
import com.pelvevik.app.gaoshifu.utils.LogUtils;
import com.pelvevik.app.gaoshifu.utils.SPUtils;
import com.pelvevik.app.gaoshifu.views.AutoVerticalScrollTextView;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TabHomeFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener, OnItemChildViewClickListener {
    private static final String TAG = TabHomeFragment.class.getSimpleName();

    /**
     * Matched in onActivityResult to recognise the reply from the city picker.
     */
    private static final int REQUEST_SELECT_CITY = 1;
    RecyclerView rv_dot;
    TextView tv_city;

    RecyclerView rv_category; //分类菜单
    RecyclerView rv_master; //师傅列表
    AutoScrollViewPager mViewPager;
    DotAdapter mDotAdapter;
    AutoVerticalScrollTextView mVerticalScrollTextView;
    ImageView iv_cityLable;
    SimpleDraweeView iv_attractBusiness;
    SwipeRefreshLayout srl_layout;

    CategoryAdapter mCategoryAdapter;
    MasterGridAdapter masterAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_home;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    protected void initView(View view, Bundle saveInstanceState) {
        srl_layout = view.findViewById(R.id.srl_layout);
        srl_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getBannerAds();
                getNews();
                getMaster();
            }
        });
        mVerticalScrollTextView = view.findViewById(R.id.avstv_news);
        mVerticalScrollTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), NewsActivity.class);
                startActivity(intent);
            }
        });

        tv_city = view.findViewById(R.id.tv_city);
        // The stored city name replaces the layout's default label only when one exists.
        if (!TextUtils.isEmpty(SPUtils.get(getActivity(), "location_city", "").toString())) {
            tv_city.setText(SPUtils.get(getActivity(), "location_city", "").toString());
        }

        view.findViewById(R.id.view_selectCity).setOnClickListener(this);
        view.findViewById(R.id.iv_news).setOnClickListener(this);

        view.findViewById(R.id.ll_news).setOnClickListener(this);

        iv_attractBusiness = view.findViewById(R.id.iv_attractBusiness);
        iv_attractBusiness.setImageURI("http://www.decor-app.example/AppApi/MerchantHandler.ashx?oper=GetMerchanImg");
        // Taps on this image go to onClick, which opens AttractBusinessActivity.
        iv_attractBusiness.setOnClickListener(this);

        rv_dot = view.findViewById(R.id.rv_dot);
        LinearLayoutManager dotLayoutManager = new LinearLayoutManager(getActivity());
        dotLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_dot.setLayoutManager(dotLayoutManager);

        mViewPager = view.findViewById(R.id.vp_pager);
        // The banner pager advances every 3000 ms.
        mViewPager.setInterval(3000);
        mViewPager.startAutoScroll();
        mViewPager.setSlideBorderMode(AutoScrollViewPager.SLIDE_BORDER_MODE_TO_PARENT);
        mViewPager.addOnPageChangeListener(this);


        rv_category = view.findViewById(R.id.rv_category);
        rv_category.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        // Passing this fragment as the listener routes category taps to
        // onItemChildViewClickListener, which maps positions 0 to 3 to activities.
        mCategoryAdapter = new CategoryAdapter(DataUtils.getCategory(), this);
        rv_category.setAdapter(mCategoryAdapter);

        rv_master = view.findViewById(R.id.rv_master);
        GridLayoutManager masterLayoutManager = new GridLayoutManager(getBaseActivity(), 3);
        rv_master.setLayoutManager(masterLayoutManager);




        // The first load is deferred to the refresh layout's message queue, so it runs after
        // initView has finished wiring every view the callbacks touch.
        srl_layout.post(new Runnable() {
            @Override
            public void run() {
                getBannerAds();
                getNews();
                getMaster();
            }
        });
    }

    private void getMaster() {
        // Sends the stored city id, or "0" when none is stored. The cast needs a String, which
        // onActivityResult ensures by saving cityCode + "".
        Call<ApiResponse<Master>> data = mRestClient.getRestService().getHomeMaster("GetWorderIndex", (String) SPUtils.get(getContext(), "location_city_id", "0"));
        data.enqueue(new Callback<ApiResponse<Master>>() {
            @Override
            public void onResponse(Call<ApiResponse<Master>> call, Response<ApiResponse<Master>> response) {
                srl_layout.setRefreshing(false);
                // Only code "1" counts as success. A null body or any other code leaves the
                // current grid as it is.
                if (response.body() != null && response.body().code.equals("1")) {
                    ArrayList<Master> masters = response.body().list;
                    ArrayList<Master> newMasters = new ArrayList<>();
                    for (int i = 0; i < masters.size(); i++) {
                        Master master = masters.get(i);
                        // Every master is marked is_tui = 1 before display.
                        master.setIs_tui(1);
                        newMasters.add(master);
                    }
                    // The adapter is created once and later refreshed, so the click listener below
                    // keeps reading from the adapter currently on screen.
                    if (masterAdapter != null) {
                        masterAdapter.refresh(newMasters);
                    } else {
                        masterAdapter = new MasterGridAdapter(newMasters, new OnItemChildViewClickListener() {
                            @Override
                            public void onItemChildViewClickListener(View view, int id, int position) {
                                Master master = masterAdapter.getItem(position);
                                Intent intent = new Intent(getBaseActivity(), MasterActivity.class);
                                // The whole master object goes to MasterActivity as JSON under
                                // "pass_data".
                                intent.putExtra("pass_data", new Gson().toJson(master));
                                startActivity(intent);
                            }
                        });
                        rv_master.setAdapter(masterAdapter);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Master>> call, Throwable t) {
                srl_layout.setRefreshing(false);
                LogUtils.e(TAG, "获取主页师傅列表失败");
                t.printStackTrace();
            }
        });
    }

    private void getNews() {
        Call<ResponseBody> data = mRestClient.getRestService().getHomeNews("GetNewsTuiList");
        data.enqueue(new BaseCallback() {
            @Override
            public void onResponse(String result) {
                srl_layout.setRefreshing(false);
                String s = result.trim();
                JSONArray array = null;
                try {
                    array = new JSONArray(s.trim());
                    // An empty array leaves the ticker showing whatever it had, and a parse error
                    // is only printed.
                    if (array.length() > 0) {
                        mVerticalScrollTextView.setDatas(array, "ntitle"); // set datas to the AutoScrollView
                        mVerticalScrollTextView.startScroll();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                srl_layout.setRefreshing(false);
                LogUtils.e(TAG, "获取主页新闻失败");
            }
        });
    }

    void getBannerAds() {
        Call<ApiResponse<BannerADS>> data = mRestClient.getRestService().getHomeBannerADS("GetBannerIndex");
        data.enqueue(new Callback<ApiResponse<BannerADS>>() {
            @Override
            public void onResponse(Call<ApiResponse<BannerADS>> call, Response<ApiResponse<BannerADS>> response) {
                if (response.body() != null && response.body().code.equals("1")) {
                    try {
                        Gson gson = new Gson();
                        // The Gson-parsed list is serialised back to JSON text and re-read as an
                        // org.json JSONArray, because the pager adapter reads items from a
                        // JSONArray by the "img_url" key.
                        String jsonStr = gson.toJson(response.body().list, new TypeToken<ArrayList<BannerADS>>() {
                        }.getType());
                        JSONArray array = new JSONArray(jsonStr);
                        ImageViewPagerAdapter mPagerAdapter = new ImageViewPagerAdapter(getBaseActivity(), array, "img_url", 2.0f, new OnItemChildViewClickListener() {
                            @Override
                            public void onItemChildViewClickListener(View view, int id, int position) {
                                ImageViewPagerAdapter adapter = (ImageViewPagerAdapter) mViewPager.getAdapter();
                                // The tapped item is turned back into a BannerADS, and its good_id
                                // is opened as a URL in WebActivity. Items with an empty good_id
                                // do nothing.
                                BannerADS bannerADS = new Gson().fromJson(adapter.getItem(position).toString(), BannerADS.class);
                                if (bannerADS != null && !TextUtils.isEmpty(bannerADS.getGood_id())) {
                                    Intent intent = new Intent(getBaseActivity(), WebActivity.class);
                                    intent.putExtra("url", bannerADS.getGood_id());
                                    startActivity(intent);
                                }
                            }
                        });
                        mViewPager.setAdapter(mPagerAdapter);
                        // A fresh dot adapter is built each time, with one dot per banner.
                        mDotAdapter = new DotAdapter(getActivity(), response.body().list.size());
                        rv_dot.setAdapter(mDotAdapter);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
                // The spinner is cleared whether or not the body was usable.
                srl_layout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<ApiResponse<BannerADS>> call, Throwable t) {
                LogUtils.e(TAG, "获取主页轮播图失败");
                t.printStackTrace();
                srl_layout.setRefreshing(false);
            }
        });
    }


    public static TabHomeFragment newInstance() {
        return new TabHomeFragment();
    }


    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.view_selectCity:
                intent = new Intent(getActivity(), SelectCityActivity.class);
                intent.putExtra("is_select_area", false);
                startActivityForResult(intent, REQUEST_SELECT_CITY);
                // Cleared so the shared startActivity below does not launch the city picker a
                // second time without a request code.
                intent = null;
                break;
            // intent stays null for this view, so tapping it starts nothing.
            case R.id.iv_news:

                break;
            case R.id.ll_news:
                intent = new Intent(getActivity(), NewsActivity.class);
                break;
            case R.id.iv_attractBusiness:
                intent = new Intent(getActivity(), AttractBusinessActivity.class);
                break;
        }

        if (intent != null)
            startActivity(intent);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // mDotAdapter stays null until the first banner response arrives, so early page changes
        // are ignored.
        if (mDotAdapter != null) {
            mDotAdapter.setSelectPosition(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onItemChildViewClickListener(View view, int id, int position) {
        Intent intent = null;
        // Positions are matched by index into DataUtils.getCategory(). Any position beyond 3
        // starts nothing.
        switch (position) {
            case 0:
                intent = new Intent(getActivity(), MasterActivity.class);
                break;
            case 1:
                intent = new Intent(getActivity(), BrandCustomActivity.class);
                break;
            case 2:
                intent = new Intent(getActivity(), AnswersActivity.class);
                break;
            case 3:
                intent = new Intent(getActivity(), BBSActivity.class);
                break;
        }

        if (intent != null)
            startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a reply without data changes nothing. A missing cityCode defaults to
        // -1 and is stored as "-1".
        if (requestCode == REQUEST_SELECT_CITY && resultCode == Activity.RESULT_OK && data != null) {
            int cityCode = data.getIntExtra("cityCode", -1);
            String cityName = data.getStringExtra("cityName");
            SPUtils.put(getBaseActivity(), "location_city_id", cityCode + "");
            SPUtils.put(getBaseActivity(), "location_city", cityName);
            ((MainActivity) getActivity()).updateCity();
        }
    }

    /**
     * Only the city label and the master grid are reloaded; banners and news stay as they are.
     */
    public void updateCity() {
        tv_city.setText(SPUtils.get(getBaseActivity(), "location_city", "").toString());
        getMaster();
    }

}
