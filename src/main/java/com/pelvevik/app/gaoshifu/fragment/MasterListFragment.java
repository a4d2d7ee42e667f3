/*
 * Lists masters page by page in a RecyclerView, with pull-to-refresh, loading more on reaching the
 * bottom, a filter popup of specials and a search popup. Every load goes through loadData, which
 * sends mPage's index and size together with specialId, searchKey and the stored city id.
 * Pull-to-refresh, picking a special and searching all reset mPage to page 1 and mark it able to
 * load more, while scrolling to the end advances the index. mPage and mLoading are the shared
 * paging state: a short page stops further loading, and a failed later page rolls the index back.
 * Tapping a row opens MasterInfoFragment for that master.
 */
package com.pelvevik.app.gaoshifu.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.activity.AppActivity;
import com.pelvevik.app.gaoshifu.activity.ApplyMasterActivity;
import com.pelvevik.app.gaoshifu.activity.LoginActivity;
import com.pelvevik.app.gaoshifu.adapter.MasterListAdapter;
import com.pelvevik.app.gaoshifu.adapter.SpecialFilterAdapter;
import com.pelvevik.app.gaoshifu.bean.Master;
import com.pelvevik.app.gaoshifu.bean.Page;
import com.pelvevik.app.gaoshifu.bean.Special;
import com.pelvevik.app.gaoshifu.listener.OnItemChildViewClickListener;
import com.pelvevik.app.gaoshifu.logic.ApiResponse;
import com.pelvevik.app.gaoshifu.logic.BaseCallback;
import com.pelvevik.app.gaoshifu.recycleviewdivider.HorizontalDividerItemDecoration;
import com.pelvevik.app.gaoshifu.utils.LogUtils;
import com.pelvevik.app.gaoshifu.utils.SPUtils;
import com.pelvevik.app.gaoshifu.utils.Utils;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * @function 师傅列表
 */
public class MasterListFragment extends BaseFragment implements View.OnClickListener, OnItemChildViewClickListener {
	
	private static final String TAG = MasterListFragment.class.getSimpleName();

    SwipeRefreshLayout srl_layout;
    RecyclerView rv_list;
    MasterListAdapter mAdapter;
    LinearLayoutManager mLayoutManager;
    /**
     * Paging state: the index of the page to load and, through isRefreshAble, whether more pages
     * may follow; created in onCreate with the GetWorderList action.
     */
    Page mPage;
    /**
     * True from the moment loadData enqueues a request until its reply or failure is handled; the
     * scroll listener checks it so one bottom reach does not send the same page twice.
     */
    private boolean mLoading;
    /**
     * Stays null until the special list arrives, and stays null if that request fails, so onClick
     * checks for null before showing it.
     */
    PopupWindow pw_special;
    PopupWindow pw_search;


    /**
     * Current filters, where empty means no filter; each keeps its value when the other changes,
     * so a search runs within the chosen special and the other way round, and a pull-to-refresh
     * keeps both.
     */
    String searchKey = "";
    String specialId = "";



    @Override
    protected int getLayoutId() {
        return R.layout.fragment_master_list;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPage = new Page("GetWorderList");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            ((AppActivity) getActivity()).setTitle(getString(R.string.title_gaoshifu));
        }
    }

    @Override
    protected void initView(View view, Bundle saveInstanceState) {

        ((AppActivity) getActivity()).setTitle(getString(R.string.title_gaoshifu));
        view.findViewById(R.id.ll_applyMaster).setOnClickListener(this);
        // The apply row is shown to guests and to users whose identity_type is 0, and hidden
        // otherwise; this is decided once, when the view is built.
        if(Utils.isLogin(getBaseActivity()) && Utils.getUser(getBaseActivity()).getIdentity_type() != 0){
            view.findViewById(R.id.ll_applyMaster).setVisibility(View.GONE);
        }else{
            view.findViewById(R.id.ll_applyMaster).setVisibility(View.VISIBLE);
        }
        view.findViewById(R.id.ll_special).setOnClickListener(this);
        view.findViewById(R.id.ll_search).setOnClickListener(this);
        srl_layout = view.findViewById(R.id.srl_layout);
        rv_list = view.findViewById(R.id.rv_list);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_list.setLayoutManager(mLayoutManager);
        rv_list.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getBaseActivity())
                .color(Color.parseColor("#f2f2f2"))
                .size(getResources().getDimensionPixelSize(R.dimen.list_divier))
                .build());
        srl_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Going back to page 1 and re-enabling more pages makes the reply replace the list
                // rather than append to it.
                mPage.setPageIndex(1);
                mPage.setRefreshAble(true);
                loadData();
            }
        });
        rv_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Reaching the bottom while more pages may exist, and no page is on its way,
                // advances the index and loads the next page.
                if (!rv_list.canScrollVertically(1) && mPage.isRefreshAble() && !mLoading) {
                    mPage.setPageIndex(mPage.getPageIndex() + 1);
                    loadData();
                }
            }
        });
        initSearchWindow();
        initSpecialWindow();
        // Posted so the spinner is set after the layout pass; the loadData reply, or its failure,
        // clears it.
        srl_layout.post(new Runnable() {
            @Override
            public void run() {
                srl_layout.setRefreshing(true);
            }
        });
        loadData();
    }

    private void initSpecialWindow() {
        // The popup is built from this reply, so it exists only after the request succeeds.
        Call<ResponseBody> call = mRestClient.getRestService().getMasterSpecials("GetWordTypeList");
        call.enqueue(new BaseCallback() {
            @Override
            public void onResponse(String result) {
                // The reply can arrive after the fragment is detached, when getContext gives null,
                // so it is dropped before anything is inflated.
                if (!isAdded()) {
                    return;
                }
                View view = LayoutInflater.from(getContext()).inflate(R.layout.pw_master_special, null);
                final RecyclerView rv_special = view.findViewById(R.id.rv_list);
                rv_special.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
                // The result string is parsed as a JSON array of Special.
                ArrayList<Special> specials = new Gson().fromJson(result, new TypeToken<ArrayList<Special>>() {
                }.getType());
                SpecialFilterAdapter mSpecialAdapter = new SpecialFilterAdapter(specials, new OnItemChildViewClickListener() {
                    @Override
                    public void onItemChildViewClickListener(View view, int id, int position) {
                        // Reads the picked item through the adapter set on rv_special, turns its
                        // id into text for the request, and reloads from page 1 before closing the
                        // popup.
                        specialId = ((SpecialFilterAdapter) rv_special.getAdapter()).getItem(position).getId() + "";
                        mPage.setPageIndex(1);
                        mPage.setRefreshAble(true);
                        loadData();
                        pw_special.dismiss();
                    }
                });

                rv_special.setAdapter(mSpecialAdapter);
                pw_special = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                pw_special.setBackgroundDrawable(new BitmapDrawable());
            }

            @Override
            public void onFailure(String error) {

            }
        });

    }


    private void initSearchWindow() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.pw_master_search, null);
        final EditText et_search = view.findViewById(R.id.et_search);
        // These three listeners only log; the touch listener returns false so the EditText still
        // handles the touch itself.
        et_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LogUtils.d(TAG, "onClick");
			}
		});
        et_search.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				LogUtils.d(TAG, "onTouch");
				return false;
			}
		});
        et_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				LogUtils.d(TAG, "onFocusChange");
			}
		});
        et_search.setInputType(InputType.TYPE_CLASS_TEXT);
        ImageView iv_search = view.findViewById(R.id.iv_search);
        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is copied into searchKey before the check, so an empty entry refuses
                // the search with a toast but still clears the key for the next refresh or page
                // load.
                searchKey = et_search.getText().toString();
                if (TextUtils.isEmpty(searchKey)) {
                    Utils.showToast(getContext(), getString(R.string.please_input_search_key));
                } else {
                    // A non-empty key reloads from page 1 and closes the popup, so the new results
                    // replace the list.
                    mPage.setPageIndex(1);
                    mPage.setRefreshAble(true);
                    loadData();
                    pw_search.dismiss();
                }
            }
        });
        pw_search = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Focusable so the EditText inside the popup can take keyboard input.
        pw_search.setFocusable(true);
        pw_search.setBackgroundDrawable(new BitmapDrawable());
    }

    private void loadData() {
        // The city id is read with SPUtils under location_city_id, with "0" passed as the default
        // when none is stored.
        Call<ApiResponse<Master>> call = mRestClient.getRestService().getMasterList("GetWorderList",mPage.getPageIndex()
                ,mPage.getPageSize(),specialId,searchKey, (String) SPUtils.get(getBaseActivity(),"location_city_id","0"));
        mLoading = true;
        call.enqueue(new Callback<ApiResponse<Master>>() {
            @Override
            public void onResponse(Call<ApiResponse<Master>> call, Response<ApiResponse<Master>> response) {
                // Once detached, the reply is ignored before any view is touched.
                if (!isAdded()) {
                    return;
                }
                mLoading = false;
                if (response.body() == null) {
                    // A reply without a body goes through onFailure, which also rolls the page
                    // back and shows the network error.
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                if (response.body().code.equals("1")) {
                    ArrayList<Master> masters = response.body().list;
                    // A page shorter than the page size marks the end: with a size of 10, a reply
                    // of 7 masters clears refreshAble, and the scroll listener stops asking for
                    // more until a reset to page 1.
                    if (masters.size() < mPage.getPageSize()) {
                        mPage.setRefreshAble(false);
                    }
                    // The first successful reply creates the adapter with its list; after that,
                    // page 1 replaces the rows and later pages are appended.
                    if (mAdapter == null) {
                        mAdapter = new MasterListAdapter(masters, MasterListFragment.this);
                        rv_list.setAdapter(mAdapter);
                    } else {
                        if (mPage.getPageIndex() == 1) {
                            mAdapter.refresh(masters);
                        } else {
                            mAdapter.append(masters);
                        }
                    }
                    // Clears the spinner set by initView or by a pull-to-refresh.
                    if (srl_layout.isRefreshing()) {
                        srl_layout.setRefreshing(false);
                    }

                }else{
                    // Any code other than "1" stops the spinner and shows the server message as a
                    // warning, leaving the list as it is.
                    srl_layout.setRefreshing(false);
                    new SweetAlertDialog(getContext(),SweetAlertDialog.WARNING_TYPE).setTitleText(response.body().msg).show();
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
                // The index was advanced before the request, so a failed later page steps back
                // one, from 3 to 2 for example, and the next bottom reach asks for page 3 again;
                // page 1 is never lowered.
                if (mPage.getPageIndex() > 1) {
                    mPage.setPageIndex(mPage.getPageIndex() - 1);
                }
                srl_layout.setRefreshing(false);
                new SweetAlertDialog(getContext(),SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.net_error_try_again))
                        .show();
            }
        });
    }


    public static MasterListFragment newInstance() {
        return new MasterListFragment();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_special:
                // Each popup toggles on its own button, and opening one closes the other, so only
                // one of them is open through these buttons.
                if(pw_search != null && pw_search.isShowing()){
                    pw_search.dismiss();
                }
                if(pw_special != null){
                    if(!pw_special.isShowing()){
                        pw_special.showAsDropDown(v);
                    }else{
                        pw_special.dismiss();
                    }
                }
                break;
            case R.id.ll_search:
                if(pw_special != null && pw_special.isShowing()){
                    pw_special.dismiss();
                }
                if(pw_search != null){
                    if(!pw_search.isShowing()){
                        pw_search.showAsDropDown(v);
                    }else{
                        pw_search.dismiss();
                    }
                }
                break;
            case R.id.ll_applyMaster:
                // Both popups are closed before leaving for the login screen or the application
                // screen.
                if(pw_search != null && pw_search.isShowing()){
                    pw_search.dismiss();
                }
                if(pw_special != null && pw_special.isShowing()){
                    pw_special.dismiss();
                }
                if (!Utils.isLogin(getBaseActivity())) {
                    Intent intent = new Intent(getBaseActivity(), LoginActivity.class);
                    startActivity(intent);
                    Utils.showToast(getBaseActivity(), getString(R.string.please_login_first));
                } else {
                   Intent intent = new Intent(getBaseActivity(), ApplyMasterActivity.class);
                   startActivity(intent);
                }
                break;
        }
    }

    /**
     * id -1 opens the detail page for the row. The Master is passed as JSON under "pass_data",
     * which MasterInfoFragment.initData parses.
     */
    @Override
    public void onItemChildViewClickListener(View view, int id, int position) {
        // The row's Master is taken from the adapter by position before the switch, for either
        // kind of click.
        Master master = mAdapter.getItem(position);
        switch (id) {
            case -1:
                Bundle bundle = new Bundle();
                bundle.putString("pass_data", new Gson().toJson(master));
                getBaseActivity().addFragment(MasterListFragment.this, MasterInfoFragment.newInstance(bundle));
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
