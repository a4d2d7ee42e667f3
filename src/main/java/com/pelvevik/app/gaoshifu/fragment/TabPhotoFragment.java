/*
 * Shows a paged two-column grid of photo entries fetched from the REST service and narrows it with
 * a chain of filters: area, then community, then house type and house part, plus a free-text
 * search key and a tab value sent as `type`. The filter fields, `mPage` and `mLoading` are shared
 * by every request. `loadData` reads all of them on each call, so every filter handler first
 * updates its fields, resets the page to 1 and then reloads. Each filter popup is built only after
 * its list arrives from the network, and choosing an entry clears the filters below it and fetches
 * the lists that depend on it. Tapping a grid item fetches that entry's image list and opens
 * `PhotoAlbumActivity` with the title and image URLs.
 */
package com.pelvevik.app.gaoshifu.fragment;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.activity.PhotoAlbumActivity;
import com.pelvevik.app.gaoshifu.adapter.PhotosListAdapter;
import com.pelvevik.app.gaoshifu.adapter.SimpleTextAdapter;
import com.pelvevik.app.gaoshifu.bean.City;
import com.pelvevik.app.gaoshifu.bean.Community;
import com.pelvevik.app.gaoshifu.bean.HousePart;
import com.pelvevik.app.gaoshifu.bean.HouseType;
import com.pelvevik.app.gaoshifu.bean.Page;
import com.pelvevik.app.gaoshifu.bean.PhotoInfo;
import com.pelvevik.app.gaoshifu.bean.Photos;
import com.pelvevik.app.gaoshifu.listener.OnItemChildViewClickListener;
import com.pelvevik.app.gaoshifu.logic.ApiResponse;
import com.pelvevik.app.gaoshifu.logic.BaseCallback;
import com.pelvevik.app.gaoshifu.recycleviewdivider.HorizontalDividerItemDecoration;
import com.pelvevik.app.gaoshifu.recycleviewdivider.VerticalDividerItemDecoration;
import com.pelvevik.app.gaoshifu.utils.SPUtils;
import com.pelvevik.app.gaoshifu.utils.SweetAlertDialogFactory;
import com.pelvevik.app.gaoshifu.utils.Utils;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the click listener for the tabs and filter bar, and as the item listener handed to
 * `PhotosListAdapter`, so grid taps arrive in `onItemChildViewClickListener`.
 */
public class TabPhotoFragment extends BaseFragment implements View.OnClickListener, OnItemChildViewClickListener {

    /**
     * Sent as the `type` parameter of every list request; `changeTab1` sets it to 1 and
     * `changeTab2` sets it to 2.
     */
    int type = 1;

    TextView tv_tab1;
    TextView tv_tab2;
    EditText et_search;
    TextView tv_area;
    TextView tv_community;
    TextView tv_houseType;
    TextView tv_housePart;
    SwipeRefreshLayout srl_layout;
    RecyclerView rv_list;
    GridLayoutManager mLayoutManager;
    PhotosListAdapter mAdapter;
    /**
     * Holds the operation name, page index, page size and the `refreshAble` flag; a false flag
     * means the last page was short and no further pages are requested on scroll.
     */
    Page mPage;
    /**
     * Set just before the list request is enqueued and cleared when it answers, so the scroll
     * listener does not start a second page request while one is still running.
     */
    private boolean mLoading;
    /**
     * Each popup stays null until its list has loaded, which is why every show and dismiss call
     * first checks for null.
     */
    PopupWindow pw_area;
    PopupWindow pw_community;
    PopupWindow pw_houseType;
    PopupWindow pw_housePart;
    PopupWindow pw_search;
    /**
     * Area 0 is the "不限" entry and means no area filter; the community popup refuses to open while
     * this is below 1.
     */
    int areaId;
    /**
     * An empty string means this filter is not applied; the values are passed unchanged to
     * `getPhotosList`.
     */
    String community = "";
    String houseType = "";
    String housePart = "";
    String searchKey = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in `onCreate` so it already exists when `initView` starts the first `loadData`
        // call.
        mPage = new Page("GetPhotoList");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_photo;
    }

    @Override
    protected void initView(View view, Bundle saveInstanceState) {
        view.findViewById(R.id.ll_area).setOnClickListener(this);
        view.findViewById(R.id.ll_community).setOnClickListener(this);
        view.findViewById(R.id.ll_houseType).setOnClickListener(this);
        view.findViewById(R.id.ll_part).setOnClickListener(this);
        view.findViewById(R.id.iv_search).setOnClickListener(this);

        tv_tab1 = view.findViewById(R.id.tv_tab1);
        tv_tab1.setOnClickListener(this);
        tv_tab2 = view.findViewById(R.id.tv_tab2);
        tv_tab2.setOnClickListener(this);
        et_search = view.findViewById(R.id.et_search);
        tv_area = view.findViewById(R.id.tv_area);
        tv_community = view.findViewById(R.id.tv_community);
        tv_houseType = view.findViewById(R.id.tv_houseType);
        tv_housePart = view.findViewById(R.id.tv_part);
        tv_tab1 = view.findViewById(R.id.tv_tab1);
        tv_tab2 = view.findViewById(R.id.tv_tab2);
        srl_layout = view.findViewById(R.id.srl_layout);
        rv_list = view.findViewById(R.id.rv_list);
        // Two columns per row; the transparent dividers added below only provide spacing between
        // cells.
        mLayoutManager = new GridLayoutManager(getContext(), 2);
        rv_list.setLayoutManager(mLayoutManager);
        rv_list.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext())
                .colorResId(R.color.transparent)
                .size(getResources().getDimensionPixelSize(R.dimen.list_divier))
                .build());
        rv_list.addItemDecoration(new VerticalDividerItemDecoration.Builder(getContext())
                .colorResId(R.color.transparent)
                .size(getResources().getDimensionPixelSize(R.dimen.list_divier))
                .build());
        srl_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Going back to page 1 makes the response replace the adapter contents instead of
                // appending, and re-enables paging in case an earlier short page disabled it.
                mPage.setPageIndex(1);
                mPage.setRefreshAble(true);
                loadData();
            }
        });
        rv_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView,
                                   int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // 如果到了最后一个item
                if (!ViewCompat.canScrollVertically(rv_list, 1) && mPage.isRefreshAble() && !mLoading) {
                    mPage.setPageIndex(mPage.getPageIndex() + 1);
                    loadData();
                }
            }
        });
        // Posted so the spinner is set after the layout has attached, and it shows during this
        // first load; each response path turns it off again.
        srl_layout.post(new Runnable() {
            @Override
            public void run() {
                srl_layout.setRefreshing(true);
            }
        });
        // Only the list, the area popup and the search popup are built at start; the community,
        // type and part popups are built later, when a selection above them is made.
        loadData();
        loadArea();
        initSearchWindow();
    }

    /**
     * Fetches the areas of the city id stored under `location_city_id` and builds a new `pw_area`,
     * replacing any previous one, so `updateCity` can call it again after the city changes.
     */
    private void loadArea() {
        Call<ResponseBody> call = mRestClient.getRestService().getAreas("GetCountryList", SPUtils.get(getBaseActivity(), "location_city_id", "").toString());
        call.enqueue(new BaseCallback() {
            @Override
            public void onResponse(String result) {
                if (!isAdded()) {
                    return;
                }

                View view = LayoutInflater.from(getContext()).inflate(R.layout.pw_list, null);
                final RecyclerView rv_listCity = view.findViewById(R.id.rv_list);
                rv_listCity.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
                JSONArray array = null;
                try {
                    City city = new City();
                    city.setArea_id(0);
                    city.setArea_name("不限");
                    ArrayList<City> cities;
                    // An empty body, a body containing "-1" anywhere, or an empty JSON array all
                    // produce a list holding only the "不限" entry.
                    if (TextUtils.isEmpty(result) || result.contains("-1") || result.equals("[]")) {
                        cities = new ArrayList<>();
                    } else {
                        cities = new Gson().fromJson(result, new TypeToken<ArrayList<City>>() {
                        }.getType());
                    }
                    // The placeholder goes to index 0 with `area_id` 0, so choosing it sets
                    // `areaId` back to 0, which means no area filter.
                    cities.add(0, city);
                    // The beans are serialized back to a `JSONArray` because `SimpleTextAdapter`
                    // takes JSON rows and reads the label from the key given ("area_name" here).
                    array = new JSONArray(new Gson().toJson(cities, new TypeToken<ArrayList<City>>() {
                    }.getType()));


                    SimpleTextAdapter adapter = new SimpleTextAdapter(array, "area_name", new OnItemChildViewClickListener() {
                        @Override
                        public void onItemChildViewClickListener(View view, int id, int position) {
                            // Parses the tapped row back into a `City` to obtain both its label
                            // and its id.
                            City city = new Gson().fromJson(((SimpleTextAdapter) rv_listCity.getAdapter()).getItem(position).toString(), City.class);
                            tv_area.setText(city.getArea_name());
                            // Community, house type and part depend on the area, so their labels
                            // and values are cleared before reloading.
                            tv_community.setText("小区名称");
                            tv_houseType.setText("户型");
                            tv_housePart.setText("局部");
                            areaId = city.getArea_id();
                            mPage.setPageIndex(1);
                            mPage.setRefreshAble(true);
                            community = "";
                            houseType = "";
                            housePart = "";
                            // `loadCommunity` reads `areaId`, so it must run after `areaId` is set
                            // above; it builds a new `pw_community` for the chosen area.
                            loadData();
                            loadCommunity();

                            pw_area.dismiss();
                        }
                    });
                    rv_listCity.setAdapter(adapter);
                    // The popup is focusable and has a background drawable, so touches outside it
                    // can close it; showing and hiding it is handled in `onClick`.
                    pw_area = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    pw_area.setFocusable(true);
                    pw_area.setBackgroundDrawable(new BitmapDrawable());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Failures are ignored, so `pw_area` keeps its previous value, or stays null and the
            // area button does nothing.
            @Override
            public void onFailure(String error) {

            }
        });
    }

    /**
     * Requests the communities of the current `areaId` and builds `pw_community` only when the
     * reply's `id` field equals 1; the rows are read from its `result` array. Any other reply
     * leaves the previous popup in place.
     */
    private void loadCommunity() {
        Call<ResponseBody> call = mRestClient.getRestService().getCommunityList("GetCommunityList", areaId);
        call.enqueue(new BaseCallback() {
            @Override
            public void onResponse(String result) {
                if (!isAdded()) {
                    return;
                }
                try {
                    final JSONObject object = new JSONObject(result);
                    if (object.getInt("id") == 1) {
                        View view = LayoutInflater.from(getContext()).inflate(R.layout.pw_list, null);
                        final RecyclerView rv_list = view.findViewById(R.id.rv_list);
                        rv_list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

                        ArrayList<Community> communities = new Gson().fromJson(object.getJSONArray("result").toString(), new TypeToken<ArrayList<Community>>() {
                        }.getType());
                        Community communityBean = new Community();
                        communityBean.setCommunity("不限");
                        communities.add(0, communityBean);

                        JSONArray array = new JSONArray(new Gson().toJson(communities, new TypeToken<ArrayList<Community>>() {
                        }.getType()));
                        SimpleTextAdapter adapter = new SimpleTextAdapter(array, "community", new OnItemChildViewClickListener() {
                            @Override
                            public void onItemChildViewClickListener(View view, int id, int position) {
                                try {
                                    // Row 0 is the inserted "不限" entry, so it maps to an empty
                                    // filter instead of a community name.
                                    community = position == 0 ? "" : ((SimpleTextAdapter) rv_list.getAdapter()).getItem(position).getString("community");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // The label falls back to "不限" when no community is selected.
                                tv_community.setText(TextUtils.isEmpty(community) ? "不限" : community);
                                tv_houseType.setText("户型");
                                tv_housePart.setText("局部");
                                mPage.setPageIndex(1);
                                mPage.setRefreshAble(true);
                                houseType = "";
                                housePart = "";
                                loadData();
                                // Both dependent lists are requested with the newly chosen
                                // community; while `community` is empty, the type and part buttons
                                // refuse to open.
                                loadHouseType();
                                loadHousePart();
                                pw_community.dismiss();
                            }
                        });
                        rv_list.setAdapter(adapter);
                        pw_community = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        pw_community.setFocusable(true);
                        pw_community.setBackgroundDrawable(new BitmapDrawable());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    /**
     * Loads the house types of the current `community` and builds `pw_houseType` when `id` is 1.
     * This follows the same placeholder-row pattern as the community list, using the key
     * "housetype".
     */
    private void loadHouseType() {
        Call<ResponseBody> call = mRestClient.getRestService().getHouseType("GetTypeList", community);
        call.enqueue(new BaseCallback() {
            @Override
            public void onResponse(String result) {
                if (!isAdded()) {
                    return;
                }
                try {
                    final JSONObject object = new JSONObject(result);
                    if (object.getInt("id") == 1) {
                        View view = LayoutInflater.from(getContext()).inflate(R.layout.pw_list, null);
                        final RecyclerView rv_list = view.findViewById(R.id.rv_list);
                        rv_list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

                        ArrayList<HouseType> houseTypes = new Gson().fromJson(object.getJSONArray("result").toString(), new TypeToken<ArrayList<HouseType>>() {
                        }.getType());
                        HouseType houseTypeBean = new HouseType();
                        houseTypeBean.setHousetype("不限");
                        houseTypes.add(0, houseTypeBean);
                        JSONArray array = new JSONArray(new Gson().toJson(houseTypes, new TypeToken<ArrayList<HouseType>>() {
                        }.getType()));
                        SimpleTextAdapter adapter = new SimpleTextAdapter(array, "housetype", new OnItemChildViewClickListener() {
                            @Override
                            public void onItemChildViewClickListener(View view, int id, int position) {
                                try {
                                    // Position 0 clears the filter, as in the community list.
                                    houseType = position == 0 ? "" : ((SimpleTextAdapter) rv_list.getAdapter()).getItem(position).getString("housetype");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                tv_houseType.setText(TextUtils.isEmpty(houseType) ? "不限" : houseType);
                                mPage.setPageIndex(1);
                                mPage.setRefreshAble(true);
                                loadData();
                                // `housePart` is not cleared here; the part list is fetched again
                                // with the same community key, and a new `pw_housePart` replaces
                                // the old one.
                                loadHousePart();
                                pw_houseType.dismiss();
                            }
                        });
                        rv_list.setAdapter(adapter);
                        pw_houseType = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        pw_houseType.setFocusable(true);
                        pw_houseType.setBackgroundDrawable(new BitmapDrawable());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    /**
     * Loads the house parts of the current `community` under the operation "GetLocalist" and
     * builds `pw_housePart` from the rows' "local" values when `id` is 1.
     */
    private void loadHousePart() {
        Call<ResponseBody> call = mRestClient.getRestService().getHousePart("GetLocalist", community);
        call.enqueue(new BaseCallback() {
            @Override
            public void onResponse(String result) {
                if (!isAdded()) {
                    return;
                }
                try {
                    final JSONObject object = new JSONObject(result);
                    if (object.getInt("id") == 1) {
                        View view = LayoutInflater.from(getContext()).inflate(R.layout.pw_list, null);
                        final RecyclerView rv_list = view.findViewById(R.id.rv_list);
                        rv_list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

                        ArrayList<HousePart> houseParts = new Gson().fromJson(object.getJSONArray("result").toString(), new TypeToken<ArrayList<HousePart>>() {
                        }.getType());
                        HousePart housePartBean = new HousePart();
                        housePartBean.setLocal("不限");
                        houseParts.add(0, housePartBean);
                        JSONArray array = new JSONArray(new Gson().toJson(houseParts, new TypeToken<ArrayList<HousePart>>() {
                        }.getType()));
                        SimpleTextAdapter adapter = new SimpleTextAdapter(array, "local", new OnItemChildViewClickListener() {
                            @Override
                            public void onItemChildViewClickListener(View view, int id, int position) {
                                try {
                                    // Position 0 maps to an empty filter; any other row supplies
                                    // its "local" value.
                                    housePart = position == 0 ? "" : ((SimpleTextAdapter) rv_list.getAdapter()).getItem(position).getString("local");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                tv_housePart.setText(TextUtils.isEmpty(housePart) ? "不限" : housePart);
                                mPage.setPageIndex(1);
                                mPage.setRefreshAble(true);
                                loadData();
                                pw_housePart.dismiss();
                            }
                        });
                        rv_list.setAdapter(adapter);
                        pw_housePart = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        pw_housePart.setFocusable(true);
                        pw_housePart.setBackgroundDrawable(new BitmapDrawable());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    /**
     * Builds the search popup once, using its own `EditText` from `pw_master_search` rather than
     * the `et_search` field. An empty key shows a toast and leaves the popup open. A non-empty key
     * is stored in `searchKey` and is then sent with every later list request, including those
     * started by filter changes.
     */
    private void initSearchWindow() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.pw_master_search, null);
        final EditText et_search = view.findViewById(R.id.et_search);
        et_search.setInputType(InputType.TYPE_CLASS_TEXT);
        ImageView iv_search = view.findViewById(R.id.iv_search);
        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchKey = et_search.getText().toString();
                if (TextUtils.isEmpty(searchKey)) {
                    Utils.showToast(getContext(), getString(R.string.please_input_search_key));
                    return;
                }
                mPage.setPageIndex(1);
                mPage.setRefreshAble(true);
                loadData();
                pw_search.dismiss();
            }
        });

        pw_search = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pw_search.setFocusable(true);
        pw_search.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Sends the page state, tab type, stored city id and every filter field in one request. The
     * response replaces the grid on page 1 and appends to it on later pages.
     */
    private void loadData() {
        Call<ApiResponse<Photos>> call = mRestClient.getRestService().getPhotosList(mPage.getOper(), mPage.getPageIndex(),
                mPage.getPageSize(), type, (String) SPUtils.get(getBaseActivity(), "location_city_id", ""), areaId, community, houseType, housePart, searchKey);
        // Set before the request is enqueued so the scroll listener cannot start another page
        // request until this one answers.
        mLoading = true;
        call.enqueue(new Callback<ApiResponse<Photos>>() {
            @Override
            public void onResponse(Call<ApiResponse<Photos>> call, Response<ApiResponse<Photos>> response) {
                mLoading = false;
                // A reply without a body, such as an HTTP error status, goes down the failure path
                // so the page rollback and error dialog apply.
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                if (response.body().success()) {
                    ArrayList<Photos> photoses = response.body().list;
                    // A page shorter than the page size is treated as the last one; for example, a
                    // size of 10 with 7 rows returned turns paging off.
                    if (photoses.size() < mPage.getPageSize()) {
                        mPage.setRefreshAble(false);
                    }
                    // `mAdapter` is null on the first load and after a tab switch, so a new
                    // adapter is attached. Otherwise page 1 replaces the rows and later pages are
                    // appended.
                    if (mAdapter == null) {

                        mAdapter = new PhotosListAdapter(photoses, TabPhotoFragment.this);
                        rv_list.setAdapter(mAdapter);
                    } else {
                        if (mPage.getPageIndex() == 1) {
                            mAdapter.refresh(photoses);
                        } else {
                            mAdapter.append(photoses);
                        }
                    }
                }
                if (srl_layout.isRefreshing()) {
                    srl_layout.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Photos>> call, Throwable t) {
                if (!isAdded()) {
                    return;
                }
                mLoading = false;
                if (srl_layout.isRefreshing()) {
                    srl_layout.setRefreshing(false);
                }
                // Rolls back the index that the scroll listener advanced, so the next time the
                // bottom is reached the same page is requested again. For example, if page 3 fails
                // the index returns to 2, and the next scroll asks for 3. Page 1 is left as it is.
                if (mPage.getPageIndex() > 1) {
                    mPage.setPageIndex(mPage.getPageIndex() - 1);
                }
                t.printStackTrace();
                SweetAlertDialogFactory.build(getContext(), SweetAlertDialog.ERROR_TYPE).setContentText(getString(R.string.net_error_try_again)).show();
            }
        });
    }

    public static TabPhotoFragment newInstance() {
        return new TabPhotoFragment();
    }

    /**
     * The filter buttons each close every other popup and then toggle their own; a popup that has
     * not loaded yet is simply not shown.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_tab1:
                // Clearing `mAdapter` makes the next `loadData` response build a fresh adapter
                // instead of refreshing the old one.
                rv_list.removeAllViews();
                mAdapter = null;
                changeTab1();
                break;
            case R.id.tv_tab2:
                rv_list.removeAllViews();
                mAdapter = null;
                changeTab2();
                break;
            case R.id.ll_area:
                if (pw_community != null && pw_community.isShowing()) {
                    pw_community.dismiss();
                }
                if (pw_houseType != null && pw_houseType.isShowing()) {
                    pw_houseType.dismiss();
                }
                if (pw_housePart != null && pw_housePart.isShowing()) {
                    pw_housePart.dismiss();
                }
                if (pw_search != null && pw_search.isShowing()) {
                    pw_search.dismiss();
                }
                if (pw_area != null && !pw_area.isShowing()) {
                    pw_area.showAsDropDown(v);
                } else if (pw_area != null) {
                    pw_area.dismiss();

                }
                break;
            case R.id.ll_community:
                // The community popup needs a chosen area, because its list is loaded per area and
                // area 0 means none.
                if (areaId < 1) {
                    Utils.showToast(getBaseActivity(), getString(R.string.please_select_area));
                    return;
                }
                if (pw_area != null && pw_area.isShowing()) {
                    pw_area.dismiss();
                }
                if (pw_houseType != null && pw_houseType.isShowing()) {
                    pw_houseType.dismiss();
                }
                if (pw_housePart != null && pw_housePart.isShowing()) {
                    pw_housePart.dismiss();
                }
                if (pw_search != null && pw_search.isShowing()) {
                    pw_search.dismiss();
                }
                if (pw_community != null && !pw_community.isShowing()) {
                    pw_community.showAsDropDown(v);
                } else if (pw_community != null) {
                    pw_community.dismiss();
                }
                break;
            case R.id.ll_houseType:
                // House type and part lists are fetched per community, so both buttons require a
                // non-empty `community`.
                if (TextUtils.isEmpty(community)) {
                    Utils.showToast(getBaseActivity(), getString(R.string.please_select_comminity));
                    return;
                }
                if (pw_area != null && pw_area.isShowing()) {
                    pw_area.dismiss();
                }
                if (pw_community != null && pw_community.isShowing()) {
                    pw_community.dismiss();
                }
                if (pw_housePart != null && pw_housePart.isShowing()) {
                    pw_housePart.dismiss();
                }
                if (pw_search != null && pw_search.isShowing()) {
                    pw_search.dismiss();
                }
                if (pw_houseType != null && !pw_houseType.isShowing()) {
                    pw_houseType.showAsDropDown(v);
                } else if (pw_houseType != null) {
                    pw_houseType.dismiss();
                }
                break;
            case R.id.ll_part:
                if (TextUtils.isEmpty(community)) {
                    Utils.showToast(getBaseActivity(), getString(R.string.please_select_comminity));
                    return;
                }
                if (pw_area != null && pw_area.isShowing()) {
                    pw_area.dismiss();
                }
                if (pw_community != null && pw_community.isShowing()) {
                    pw_community.dismiss();
                }
                if (pw_houseType != null && pw_houseType.isShowing()) {
                    pw_houseType.dismiss();
                }
                if (pw_search != null && pw_search.isShowing()) {
                    pw_search.dismiss();
                }
                if (pw_housePart != null && !pw_housePart.isShowing()) {
                    pw_housePart.showAsDropDown(v);
                } else if (pw_housePart != null) {
                    pw_housePart.dismiss();
                }
                break;
            case R.id.iv_search:
                if (pw_area != null && pw_area.isShowing()) {
                    pw_area.dismiss();
                }
                if (pw_community != null && pw_community.isShowing()) {
                    pw_community.dismiss();
                }
                if (pw_houseType != null && pw_houseType.isShowing()) {
                    pw_houseType.dismiss();
                }
                if (pw_housePart != null && pw_housePart.isShowing()) {
                    pw_housePart.dismiss();
                }
                if (pw_search != null && !pw_search.isShowing()) {
                    pw_search.showAsDropDown(v);
                } else if (pw_search != null) {
                    pw_search.dismiss();

                }
                break;
        }
    }


    /**
     * Switches to tab value 2 before reloading from page 1. The area, community, type, part and
     * search filters are kept.
     */
    private void changeTab2() {
        type = 2;
        if (pw_area != null && pw_area.isShowing()) {
            pw_area.dismiss();
        }
        if (pw_community != null && pw_community.isShowing()) {
            pw_community.dismiss();
        }
        if (pw_houseType != null && pw_houseType.isShowing()) {
            pw_houseType.dismiss();
        }
        if (pw_housePart != null && pw_housePart.isShowing()) {
            pw_housePart.dismiss();
        }
        if (pw_search != null && pw_search.isShowing()) {
            pw_search.dismiss();
        }
        mPage.setPageIndex(1);
        mPage.setRefreshAble(true);
        srl_layout.post(new Runnable() {
            @Override
            public void run() {
                srl_layout.setRefreshing(true);
            }
        });
        loadData();
        tv_tab1.setBackgroundResource(R.drawable.bg_tab_photo_plan);
        tv_tab2.setBackgroundResource(R.drawable.bg_tab_photo_demo_pressed);
    }

    /**
     * Same steps as `changeTab2`, but sets `type` to 1 and swaps the tab backgrounds the other
     * way; `updateCity` also uses it to reload the list.
     */
    private void changeTab1() {
        if (pw_area != null && pw_area.isShowing()) {
            pw_area.dismiss();
        }
        if (pw_community != null && pw_community.isShowing()) {
            pw_community.dismiss();
        }
        if (pw_houseType != null && pw_houseType.isShowing()) {
            pw_houseType.dismiss();
        }
        if (pw_housePart != null && pw_housePart.isShowing()) {
            pw_housePart.dismiss();
        }
        if (pw_search != null && pw_search.isShowing()) {
            pw_search.dismiss();
        }
        type = 1;
        mPage.setPageIndex(1);
        mPage.setRefreshAble(true);
        srl_layout.post(new Runnable() {
            @Override
            public void run() {
                srl_layout.setRefreshing(true);
            }
        });
        loadData();
        tv_tab1.setBackgroundResource(R.drawable.bg_tab_photo_plan_pressed);
        tv_tab2.setBackgroundResource(R.drawable.bg_tab_photo_demo);
    }

    /**
     * Maps the tapped grid position to its `Photos` entry and fetches the details by that entry's
     * id; `view` is passed on as the shared element for the transition.
     */
    @Override
    public void onItemChildViewClickListener(View view, int id, int position) {
        Photos photos = mAdapter.getItem(position);
        loadPhotoInfo(view, position, photos.getId());
    }

    private void loadPhotoInfo(final View view, int position, int id) {
        Call<PhotoInfo> call = mRestClient.getRestService().getPhotosInfo("GetPhotoInfo", id);
        // The loading dialog is dismissed on the normal response path and in `onFailure`, which
        // the null-body branch also calls.
        mLoadingDialog.show();
        call.enqueue(new Callback<PhotoInfo>() {
            @Override
            public void onResponse(Call<PhotoInfo> call, Response<PhotoInfo> response) {
                if (!isAdded()) {
                    return;
                }
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                mLoadingDialog.dismiss();
                String title = response.body().getTitle();
                // URLs are joined with a trailing comma, then the last comma is cut off and the
                // string is split. For example, URLs a and b give "a,b," then "a,b" then [a, b].
                // No images at all gives an empty string, which shows a toast and opens nothing.
                StringBuffer imgStrbuBuffer = new StringBuffer();
                for (int i = 0; i < response.body().getDc_app_photoimg().size(); i++) {
                    PhotoInfo.PhotoItem item = response.body().getDc_app_photoimg().get(i);
                    imgStrbuBuffer.append(item.getImg_url() + ",");
                }
                String imgStr = imgStrbuBuffer.toString();
                if (TextUtils.isEmpty(imgStr)) {
                    Utils.showToast(getContext(), "该图库未添加照片");
                    return;
                }
                String[] imgs = imgStr.substring(0, imgStr.length() - 1).split(",");

                Intent intent = new Intent(getContext(), PhotoAlbumActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("pass_data", imgs);
                // On Lollipop and newer, the tapped view is used as a shared element named
                // "gallery_transition" for the opening animation; older versions start the
                // activity without it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Bundle bundle = ActivityOptions.makeSceneTransitionAnimation(getActivity(), view, "gallery_transition").toBundle();
                    ActivityCompat.startActivity(getContext(), intent, bundle);
                } else {
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(Call<PhotoInfo> call, Throwable t) {
                if (!isAdded()) {
                    return;
                }
                mLoadingDialog.dismiss();
                t.printStackTrace();
                new SweetAlertDialog(getContext())
                        .setTitleText(getString(R.string.tip))
                        .setContentText(getString(R.string.net_error_n))
                        .setConfirmText(getString(R.string.text_confirm))
                        .show();
            }
        });
    }

    /**
     * Called when the stored city changes. It resets the area, community, type and part labels and
     * values, rebuilds the area popup for the new city, and reloads the list from page 1 through
     * `changeTab1`; `searchKey` is left unchanged.
     */
    public void updateCity() {
        tv_area.setText("区域");
        tv_community.setText("小区名称");
        tv_houseType.setText("户型");
        tv_housePart.setText("局部");
        areaId = 0;
        community = "";
        houseType = "";
        housePart = "";
        loadArea();
        changeTab1();
    }
}
