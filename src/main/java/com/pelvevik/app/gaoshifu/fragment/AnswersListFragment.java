/*
 * Shows a paged, searchable list of answers fetched with the "GetAnswerList" operation, and opens
 * AnswersInfoFragment for a tapped item. A Page object holds the operation name, page index, page
 * size and a flag saying whether more pages may exist; loadData reads it together with searchKey
 * for every request. Searching from the keyboard or the search box's right drawable,
 * pull-to-refresh and the first load from onViewCreated all reset to page 1. Scrolling to the
 * bottom advances one page at a time, while mLoading keeps overlapping requests from being sent.
 * Page 1 results replace the list, later pages are appended, and a failed page request steps the
 * index back.
 */
package com.pelvevik.app.gaoshifu.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.activity.AppActivity;
import com.pelvevik.app.gaoshifu.adapter.AnswersListAdapter;
import com.pelvevik.app.gaoshifu.bean.Answers;
import com.pelvevik.app.gaoshifu.bean.Page;
import com.pelvevik.app.gaoshifu.listener.OnItemChildViewClickListener;
import com.pelvevik.app.gaoshifu.logic.ApiResponse;
import com.pelvevik.app.gaoshifu.recycleviewdivider.HorizontalDividerItemDecoration;
import com.pelvevik.app.gaoshifu.utils.LogUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AnswersListFragment extends BaseFragment implements OnItemChildViewClickListener, View.OnClickListener {
    SwipeRefreshLayout srl_layout;
    RecyclerView rv_list;

    EditText et_search;

    LinearLayoutManager mLayoutManager;

    AnswersListAdapter mAdapter;

    /**
     * refreshAble true means more pages may follow. It turns false when a page comes back short
     * and true again on every reset to page 1.
     */
    Page mPage;
    /**
     * True from sending a request until either callback runs; only the bottom-of-list scroll check
     * reads it.
     */
    private boolean mLoading;

    /**
     * Sent with every request, including paging and pull-to-refresh, so those keep the last
     * search. It changes only when a search is triggered; it starts empty.
     */
    String searchKey = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        mPage = new Page("GetAnswerList");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_answers_list;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown again, restores the title and swaps the title view for the search box,
        // because AnswersInfoFragment shows the title and hides the search box in its onCreate.
        if(!hidden){
            ((AppActivity) getActivity()).setTitle(getString(R.string.title_professional_solutions));
            ((AppActivity) getBaseActivity()).setViewVisibility(R.id.tv_title, View.GONE);
            ((AppActivity) getBaseActivity()).setViewVisibility(R.id.et_search, View.VISIBLE);
        }
    }


    @Override
    protected void initView(View view, Bundle saveInstanceState) {
        ((AppActivity) getActivity()).setTitle(getString(R.string.title_professional_solutions));
        ((AppActivity) getBaseActivity()).setViewVisibility(R.id.tv_title, View.GONE);
        ((AppActivity) getBaseActivity()).setViewVisibility(R.id.et_search, View.VISIBLE);

        // The search box belongs to the activity's layout, not this fragment's view, so it is
        // looked up through the activity.
        et_search = getBaseActivity().findViewById(R.id.et_search);
        et_search.clearFocus();
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override

            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                // IME_ACTION_SEARCH covers the keyboard's search button. The KEYCODE_SEARCH check
                // covers key events, and only on ACTION_DOWN, so one press searches once.
                // Returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    mPage.setPageIndex(1);
                    mPage.setRefreshAble(true);
                    searchKey = et_search.getText().toString().trim();
                    // setRefreshing is posted to the layout's message queue rather than called
                    // directly, so it runs on the UI thread after pending work.
                    srl_layout.post(new Runnable() {
                        @Override
                        public void run() {
                            srl_layout.setRefreshing(true);
                        }
                    });
                    loadData();
                    flag = true;
                }
                return flag;
            }
        });

        // A tap on the right-hand drawable of the search box starts a search
        et_search.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getCompoundDrawables returns left, top, right and bottom, so index 2 is the
                // right-hand drawable; no drawable means taps are ignored.
                final Drawable drawable = et_search.getCompoundDrawables()[2];
                if (drawable != null && event.getAction() == MotionEvent.ACTION_UP) {
                    // Counts only taps on the drawable's area. For example, with width 600, right
                    // padding 20 and a 40-wide drawable, only an x greater than 540 starts a
                    // search.
                    if (event.getX() > (et_search.getWidth() - et_search.getPaddingRight() - drawable.getIntrinsicWidth())) {
                        mPage.setPageIndex(1);
                        mPage.setRefreshAble(true);
                        searchKey = et_search.getText().toString().trim();
                        srl_layout.post(new Runnable() {
                            @Override
                            public void run() {
                                srl_layout.setRefreshing(true);
                            }
                        });
                        loadData();
                    }
                }
                // Returning false lets the EditText still handle the touch itself, for focus and
                // cursor placement.
                return false;
            }
        });

        srl_layout = view.findViewById(R.id.srl_layout);
        rv_list = view.findViewById(R.id.rv_list);


        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rv_list.setLayoutManager(mLayoutManager);

        rv_list.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getBaseActivity()).colorResId(R.color.base_line).sizeResId(R.dimen.list_divier).build());

        srl_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPage.setPageIndex(1);
                mPage.setRefreshAble(true);
                loadData();
            }
        });

        rv_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // False means the list cannot scroll further down, so the bottom is reached.
                // onScrolled fires repeatedly, so mLoading stops the page from advancing twice per
                // request, and refreshAble stops paging after the last page.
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
        // First load when the view is created, with the spinner shown.
        srl_layout.post(new Runnable() {
            @Override
            public void run() {
                srl_layout.setRefreshing(true);
            }
        });
        loadData();
    }


    private void loadData() {
        Call<ApiResponse<Answers>> call = mRestClient.getRestService().getAnswersList(mPage.getOper(), searchKey,
                mPage.getPageIndex(), mPage.getPageSize());

        // Dropping focus from the shared search box on every request keeps the keyboard's focus
        // off it while results load.
        et_search.clearFocus();
        mLoading = true;
        call.enqueue(new Callback<ApiResponse<Answers>>() {
            @Override
            public void onResponse(Call<ApiResponse<Answers>> call, Response<ApiResponse<Answers>> response) {
                mLoading = false;
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                // Code "1" means success. Any other code shows the server's message, stops the
                // spinner and leaves the list as it is.
                if (response.body().code.equals("1")) {
                    ArrayList<Answers> answersList = response.body().list;
                    // A short page marks the end. With page size 10, a reply of 7 items stops
                    // scroll loading until a reset. A full 10 keeps paging, and a later empty page
                    // then sets the flag.
                    if (answersList.size() < mPage.getPageSize()) {
                        mPage.setRefreshAble(false);
                    }
                    // The first successful reply creates the adapter whatever the page index.
                    // After that, page 1 replaces the items and higher pages append.
                    if (mAdapter == null) {
                        mAdapter = new AnswersListAdapter(answersList, AnswersListFragment.this);
                        rv_list.setAdapter(mAdapter);
                    } else if (mPage.getPageIndex() == 1) {
                        mAdapter.refresh(answersList);
                    } else {
                        mAdapter.append(answersList);
                    }
                    if (srl_layout.isRefreshing()) {
                        srl_layout.setRefreshing(false);
                    }
                } else {
                    // A non-"1" code stops the spinner and shows the server's message; the list
                    // and page index stay as they were.
                    srl_layout.setRefreshing(false);
                    new SweetAlertDialog(getBaseActivity(), SweetAlertDialog.WARNING_TYPE)
                            .setTitleText(response.body().msg)
                            .show();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Answers>> call, Throwable t) {
                mLoading = false;
                LogUtils.e(TAG, t.getMessage());
                // Rolls back the scroll increment. If the move from page 3 to 4 fails, the index
                // returns to 3, so the next bottom scroll asks for page 4 again. Page 1 never
                // drops below 1.
                if (mPage.getPageIndex() > 1) {
                    mPage.setPageIndex(mPage.getPageIndex() - 1);
                }
                if (srl_layout.isRefreshing()) {
                    srl_layout.setRefreshing(false);
                }
                t.printStackTrace();
                new SweetAlertDialog(getBaseActivity(), SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.net_error_try_again))
                        .show();
            }
        });

    }


    public static AnswersListFragment newInstance() {
        return new AnswersListFragment();
    }

    @Override
    public void onItemChildViewClickListener(View view, int id, int position) {
        Bundle bundle = new Bundle();
        // The tapped item's id is passed as "pass_data", the key AnswersInfoFragment reads in
        // initView.
        bundle.putString("pass_data", mAdapter.getItem(position).getId());
        getBaseActivity().addFragment(this, AnswersInfoFragment.newInstance(bundle));
    }

    @Override
    public void onClick(View v) {
        // Finishes the whole host activity, not just this fragment.
        if (v.getId() == R.id.iv_back) {
            getActivity().finish();
        }
    }
}
