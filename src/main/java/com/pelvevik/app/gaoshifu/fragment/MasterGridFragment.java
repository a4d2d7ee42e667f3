/*
 * Lists masters in a paged two-column grid. The list is filtered by a category picked from a side
 * list, a keyword typed in the activity's search box, and the stored city id. initView wires
 * search, pull-to-refresh, scroll paging and the ad image, then loads the categories. Once
 * categories arrive, the first one is preselected and page 1 of masters is requested. mPage,
 * mLoading, searchKey and specialId are shared by every trigger. Each new query sets the page
 * index to 1 and re-enables paging before calling loadData. loadData replaces the list for page 1
 * and appends for later pages. Tapping a master opens MasterInfoFragment with that master
 * serialized to JSON.
 */
package com.pelvevik.app.gaoshifu.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.activity.AppActivity;
import com.pelvevik.app.gaoshifu.activity.WebActivity;
import com.pelvevik.app.gaoshifu.adapter.MasterCategoryAdapter;
import com.pelvevik.app.gaoshifu.adapter.MasterGridAdapter;
import com.pelvevik.app.gaoshifu.bean.Master;
import com.pelvevik.app.gaoshifu.bean.Page;
import com.pelvevik.app.gaoshifu.bean.Special;
import com.pelvevik.app.gaoshifu.listener.OnItemChildViewClickListener;
import com.pelvevik.app.gaoshifu.logic.ApiResponse;
import com.pelvevik.app.gaoshifu.logic.BaseCallback;
import com.pelvevik.app.gaoshifu.recycleviewdivider.HorizontalDividerItemDecoration;
import com.pelvevik.app.gaoshifu.recycleviewdivider.VerticalDividerItemDecoration;
import com.pelvevik.app.gaoshifu.utils.LogUtils;
import com.pelvevik.app.gaoshifu.utils.SPUtils;
import com.pelvevik.app.gaoshifu.utils.Utils;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 高师傅
 */

public class MasterGridFragment extends BaseFragment implements View.OnClickListener, OnItemChildViewClickListener {
    TextView tv_categoryName;
    SwipeRefreshLayout srl_layout;
    RecyclerView rv_list, rv_category;
    GridLayoutManager mLayoutManager;
    /**
     * Holds the page index, the page size and a refreshAble flag that stops scroll paging after a
     * short page. It is created in onCreate, so it exists before any listener set in initView can
     * fire.
     */
    Page mPage;
    /**
     * Set to true when loadData enqueues and back to false in either callback, so the scroll
     * listener cannot request the same next page twice.
     */
    private boolean mLoading;
    /**
     * Created on the first successful master response; later responses refresh it or append to it.
     */
    MasterGridAdapter mAdapter;
    EditText et_search;
    SimpleDraweeView iv_ads;

    /**
     * Sent with every master request. A category change clears it.
     */
    String searchKey = "";//搜索关键词
    /**
     * Set from the first category on load and from each category tap.
     */
    String specialId = "";//分类的专题Id

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_master_grid;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action name given here is the same one loadData sends.
        mPage = new Page("GetWorderList");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The search box belongs to the activity and is shared, so it is swapped back in for the
        // title each time this fragment reappears.
        if (!hidden) {
            ((AppActivity) getActivity()).setTitle(getString(R.string.title_gaoshifu));
            ((AppActivity) getBaseActivity()).setViewVisibility(R.id.tv_title, View.GONE);
            ((AppActivity) getBaseActivity()).setViewVisibility(et_search, View.VISIBLE);
        }
    }

    @Override
    protected void initView(View view, Bundle saveInstanceState) {
        ((AppActivity) getActivity()).setTitle(getString(R.string.title_gaoshifu));
        ((AppActivity) getActivity()).setTitle(getString(R.string.title_gaoshifu));
        ((AppActivity) getBaseActivity()).setViewVisibility(R.id.tv_title, View.GONE);
        ((AppActivity) getBaseActivity()).setViewVisibility(R.id.et_search, View.VISIBLE);
        // Looked up in the activity, not in the fragment's view, because that is where the box
        // lives.
        et_search = getBaseActivity().findViewById(R.id.et_search);
        et_search.clearFocus();
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the keyboard's search action or a hardware search key press. The event
                // can be null for keyboard actions, hence the null check.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    // A new search starts from page 1 with paging re-enabled. The current
                    // specialId is kept, so the search runs within the selected category.
                    mPage.setPageIndex(1);
                    mPage.setRefreshAble(true);
                    searchKey = et_search.getText().toString().trim();
                    et_search.clearFocus();
                    // Posted so the spinner starts after the layout has run, and the load follows
                    // it.
                    srl_layout.post(new Runnable() {
                        @Override
                        public void run() {
                            srl_layout.setRefreshing(true);
                            loadData();
                        }
                    });
                    return true;
                }
                return false;
            }
        });
        et_search.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of the compound drawables (left, top, right, bottom) is the right-hand
                // icon.
                Drawable drawable = et_search.getCompoundDrawables()[2];
                //如果右边没有图片，不再处理
                if (drawable == null)
                    return false;
                //如果不是抬起事件，不再处理
                if (event.getAction() != MotionEvent.ACTION_UP)
                    return false;
                // The tap counts as hitting the icon when its x lies past the width minus the
                // right padding minus the icon width. For example, with width 600, padding 20 and
                // icon 40, any x above 540 triggers a search.
                if (event.getX() > et_search.getWidth()
                        - et_search.getPaddingRight()
                        - drawable.getIntrinsicWidth()) {
                    mPage.setPageIndex(1);
                    mPage.setRefreshAble(true);
                    searchKey = et_search.getText().toString().trim();
                    et_search.clearFocus();
                    srl_layout.post(new Runnable() {
                        @Override
                        public void run() {
                            srl_layout.setRefreshing(true);
                            loadData();
                        }
                    });
                }
                // Returns false even after a hit so the EditText still handles the touch for focus
                // and cursor.
                return false;
            }
        });
        tv_categoryName = view.findViewById(R.id.tv_categoryName);
        srl_layout = view.findViewById(R.id.srl_layout);

        rv_category = view.findViewById(R.id.rv_category);
        rv_category.setLayoutManager(new LinearLayoutManager(getBaseActivity(), LinearLayoutManager.VERTICAL, false));
        rv_list = view.findViewById(R.id.rv_list);
        mLayoutManager = new GridLayoutManager(getActivity(), 2);
        rv_list.setLayoutManager(mLayoutManager);
        // Transparent dividers in both directions act as spacing between grid cells.
        rv_list.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getBaseActivity()).
                colorResId(R.color.transparent).size(getResources().getDimensionPixelSize(R.dimen.list_divier)).build());
        rv_list.addItemDecoration(new VerticalDividerItemDecoration.Builder(getBaseActivity()).
                colorResId(R.color.transparent).size(getResources().getDimensionPixelSize(R.dimen.list_divier)).build());


        srl_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads page 1 with the current category and keyword.
                mPage.setPageIndex(1);
                mPage.setRefreshAble(true);
                loadData();
            }
        });
        rv_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // canScrollVertically(1) is false once the list is at its bottom. isRefreshAble
                // stops further requests after a short last page, and mLoading while a page is
                // still on its way.
                if (!rv_list.canScrollVertically(1) && mPage.isRefreshAble() && !mLoading) {
                    // The index is advanced before the request, and onFailure rolls it back.
                    mPage.setPageIndex(mPage.getPageIndex() + 1);
                    loadData();
                }
            }
        });
        // Only the spinner starts here; masters are requested once the category response arrives.
        srl_layout.post(new Runnable() {
            @Override
            public void run() {
                srl_layout.setRefreshing(true);
            }
        });
        iv_ads = view.findViewById(R.id.iv_ads);
        iv_ads.setOnClickListener(this);
        loadCategoryData();
    }

    /**
     * 加载师傅分类
     */
    private void loadCategoryData() {
        Call<ResponseBody> call = mRestClient.getRestService().
                getMasterSpecials("GetWordTypeList");
        call.enqueue(new BaseCallback() {
            @Override
            public void onResponse(String result) {
                // The whole body is parsed by Gson as a list of Special.
                ArrayList<Special> specials = new Gson().fromJson(result,
                        new TypeToken<ArrayList<Special>>() {
                        }.getType());
                final MasterCategoryAdapter mSpecialAdapter = new MasterCategoryAdapter(specials,
                        new OnItemChildViewClickListener() {
                            @Override
                            public void onItemChildViewClickListener(View view, int id, int position) {
                                // The item is read through rv_category's current adapter.
                                Special special = ((MasterCategoryAdapter) rv_category.getAdapter()).getItem(position);
                                specialId = "" + special.getId();
                                searchKey = "";
                                tv_categoryName.setText(special.getType_name());

                                ((MasterCategoryAdapter) rv_category.getAdapter()).setCheckedPosition(position);
                                iv_ads.setImageURI(Utils.getRelUrl(special.getImg_url()));
                                // A category change restarts paging from page 1.
                                mPage.setPageIndex(1);
                                mPage.setRefreshAble(true);
                                srl_layout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        srl_layout.setRefreshing(true);
                                        loadData();
                                    }
                                });
                            }
                        });
                rv_category.setAdapter(mSpecialAdapter);

                // With no categories, no master request is made here.
                if (specials.size() > 0) {
                    specialId = "" + specials.get(0).getId();
                    tv_categoryName.setText(specials.get(0).getType_name());
                    iv_ads.setImageURI(Utils.getRelUrl(specials.get(0).getImg_url()));
                    srl_layout.post(new Runnable() {
                        @Override
                        public void run() {
                            srl_layout.setRefreshing(true);
                            loadData();
                        }
                    });
                }
            }

            @Override
            public void onFailure(String error) {
                // A callback can arrive after the fragment is detached, when getString and its
                // views are unusable.
                if (!isAdded()) {
                    return;
                }
                // Posted like the spinner's start in initView, so a failure that comes before the
                // layout is attached still stops it after it started.
                srl_layout.post(new Runnable() {
                    @Override
                    public void run() {
                        srl_layout.setRefreshing(false);
                    }
                });
                new SweetAlertDialog(getContext(), SweetAlertDialog.WARNING_TYPE).
                        setTitleText(getString(R.string.net_error_try_again)).show();
            }
        });
    }

    private void loadData() {
        Call<ApiResponse<Master>> call = mRestClient.getRestService().
                getMasterList("GetWorderList", mPage.getPageIndex(), mPage.getPageSize(), specialId, searchKey,
                        (String) SPUtils.get(getBaseActivity(), "location_city_id", "0"));
        // This flag blocks scroll paging until one of the callbacks clears it.
        mLoading = true;
        call.enqueue(new Callback<ApiResponse<Master>>() {

            @Override
            public void onResponse(Call<ApiResponse<Master>> call, Response<ApiResponse<Master>> response) {
                // This returns before mLoading is cleared, because the fragment is no longer
                // attached.
                if (!isAdded()) {
                    return;
                }
                mLoading = false;
                // A null body is routed to onFailure, so the page rollback, spinner stop and
                // dialog happen in one place; a 500, for example, gives the message "HTTP 500".
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                // Only code "1" is taken as success; any other code shows the server's msg.
                if (response.body().code.equals("1")) {
                    ArrayList<Master> masters = response.body().list;
                    // For example, with page size 10 and 7 masters returned, scroll paging stops
                    // until the next reset to page 1.
                    if (masters.size() < mPage.getPageSize()) {
                        mPage.setRefreshAble(false);
                    }
                    if (mAdapter == null) {
                        // The first adapter is built from whatever page arrived first.
                        mAdapter = new MasterGridAdapter(masters, MasterGridFragment.this);
                        rv_list.setAdapter(mAdapter);
                    } else {
                        // Page 1 replaces the data after a search, refresh or category change;
                        // later pages are appended.
                        if (mPage.getPageIndex() == 1)
                            mAdapter.refresh(masters);
                        else
                            mAdapter.append(masters);
                    }
                    // The spinner is stopped here, and in each error path below.
                    if (srl_layout.isRefreshing())
                        srl_layout.setRefreshing(false);
                } else {
                    srl_layout.setRefreshing(false);
                    new SweetAlertDialog(getContext(), SweetAlertDialog.WARNING_TYPE).
                            setTitleText(response.body().msg).show();
                }

            }

            @Override
            public void onFailure(Call<ApiResponse<Master>> call, Throwable t) {
                if (!isAdded()) {
                    return;
                }
                mLoading = false;
                LogUtils.e(TAG, t.getMessage());
                t.printStackTrace();
                // Undoes the increment from the scroll listener so the next scroll retries the
                // same page; page 1 is never lowered.
                if (mPage.getPageIndex() > 1) {
                    mPage.setPageIndex(mPage.getPageIndex() - 1);
                }
                srl_layout.setRefreshing(false);
                new SweetAlertDialog(getContext(), SweetAlertDialog.WARNING_TYPE).
                        setTitleText(getString(R.string.net_error_try_again)).show();
            }
        });
    }

    public static MasterGridFragment newInstance() {
        return new MasterGridFragment();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_ads:
                MasterCategoryAdapter adapter = (MasterCategoryAdapter) rv_category.getAdapter();
                // No category to read before the categories have loaded, or after their load failed.
                if (adapter == null || adapter.getItemCount() == 0)
                    break;
                // The checked category supplies the ad id sent to WebActivity.
                Special special = adapter.getItem(adapter.getCheckedPosition());
                Intent intent = new Intent(getActivity(), WebActivity.class);
                // The category's ad id is appended as the id query parameter of the page
                // WebActivity opens.
                intent.putExtra("url", "http://www.homeworks.example/wap/adtypeinfo.aspx?id=" + special.getAid());
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onItemChildViewClickListener(View view, int id, int position) {
        // The position indexes the master grid adapter, which exists once any master page has
        // loaded.
        Master master = mAdapter.getItem(position);
        switch (id) {
            // View.NO_ID opens the detail page, with the master passed as JSON under pass_data.
            case View.NO_ID:
                Bundle bundle = new Bundle();
                bundle.putString("pass_data", new Gson().toJson(master));
                getBaseActivity().addFragment(this, MasterInfoFragment.newInstance(bundle));
                break;
            case R.id.view_phone:
                Snackbar.make(rv_list, "打电话", Snackbar.LENGTH_SHORT).setAction("拨打", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
                break;
        }
    }
}
