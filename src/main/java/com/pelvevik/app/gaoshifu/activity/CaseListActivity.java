/*
 * Shows a two-column grid of cases fetched page by page from the REST service, for the id passed
 * as the long extra "pass_data" or else for the signed-in user. Page 1 is loaded on start, on
 * pull-to-refresh and after the upload screen returns RESULT_OK; reaching the bottom of the list
 * asks for the next page. mPage (index, size, refreshAble) and the mLoading flag are shared by the
 * scroll listener, the refresh paths and the network callbacks, and loadData reads them at call
 * time, so callers set them first. Tapping an item's delete view confirms and deletes the case,
 * and any other tap fetches the case's images and opens PhotoAlbumActivity.
 */
package com.pelvevik.app.gaoshifu.activity;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.adapter.CaseListAdapter;
import com.pelvevik.app.gaoshifu.bean.Case;
import com.pelvevik.app.gaoshifu.bean.CaseInfo;
import com.pelvevik.app.gaoshifu.bean.Page;
import com.pelvevik.app.gaoshifu.fragment.BaseFragment;
import com.pelvevik.app.gaoshifu.listener.OnItemChildViewClickListener;
import com.pelvevik.app.gaoshifu.logic.ApiResponse;
import com.pelvevik.app.gaoshifu.logic.BaseModel;
import com.pelvevik.app.gaoshifu.recycleviewdivider.HorizontalDividerItemDecoration;
import com.pelvevik.app.gaoshifu.recycleviewdivider.VerticalDividerItemDecoration;
import com.pelvevik.app.gaoshifu.utils.SweetAlertDialogFactory;
import com.pelvevik.app.gaoshifu.utils.Utils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CaseListActivity extends AppActivity implements OnItemChildViewClickListener {
    RecyclerView rv_list;
    SwipeRefreshLayout srl_layout;
    CaseListAdapter mAdapter;
    GridLayoutManager mLayoutManager;
    /**
     * Carries the operation name "GetUserCaseList", the page index, the page size and the
     * refreshAble flag that the scroll listener checks before loading another page.
     */
    Page mPage;
    /**
     * True from the moment a list request is enqueued until either of its callbacks runs. Only the
     * scroll path checks it, so pull-to-refresh can still start a request while one is in flight.
     */
    private boolean mLoading;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_case_show_list;
    }

    @Override
    protected BaseFragment getFirstFragment() {
        return null;
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.title_case_list));
        mPage = new Page("GetUserCaseList");
        srl_layout = findViewById(R.id.srl_layout);
        rv_list = findViewById(R.id.rv_list);
        // Clicks reach this activity's onClick, which handles iv_uploadCase and hands every view
        // to super first.
        findViewById(R.id.iv_uploadCase).setOnClickListener(this);
        // The upload button appears only when no "pass_data" extra is present, that is, when
        // loadData lists the signed-in user's own cases.
        if (getIntent().getExtras() == null || (!getIntent().getExtras().containsKey("pass_data"))) {
            findViewById(R.id.iv_uploadCase).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.iv_uploadCase).setVisibility(View.GONE);
        }
        // Two columns, with transparent dividers of list_divier pixels acting as spacing between
        // rows and between columns.
        mLayoutManager = new GridLayoutManager(getContext(), 2);
        mLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        rv_list.setLayoutManager(mLayoutManager);
        rv_list.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext()).colorResId(R.color.transparent).size(getResources().getDimensionPixelSize(R.dimen.list_divier)).build());
        rv_list.addItemDecoration(new VerticalDividerItemDecoration.Builder(getContext()).colorResId(R.color.transparent).size(getResources().getDimensionPixelSize(R.dimen.list_divier)).build());
        srl_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts at page 1 and re-enables paging; a page-1 response
                // replaces the adapter's content rather than appending to it.
                mPage.setPageIndex(1);
                mPage.setRefreshAble(true);
                loadData();
            }
        });
        rv_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // load the next page once the list can no longer scroll down
                if (!ViewCompat.canScrollVertically(rv_list, 1)) {
                    // refreshAble turns false once a page comes back shorter than the page size,
                    // which stops requests at the bottom. The first scroll event at the bottom
                    // while it is still true, and no page is on its way, advances the index and
                    // sends a request.
                    if (mPage.isRefreshAble() && !mLoading) {
                        mPage.setPageIndex(mPage.getPageIndex() + 1);
                        loadData();
                    }
                }
            }
        });
        // Posted rather than called directly, so the first load runs from the message queue after
        // onCreate returns; this path does not start the refresh spinner.
        srl_layout.post(new Runnable() {
            @Override
            public void run() {
                mPage.setPageIndex(1);
                mPage.setRefreshAble(true);
                loadData();
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the startActivityForResult call in onClick for
        // CaseUploadActivity2; on RESULT_OK the list reloads from page 1 with the spinner showing.
        if (requestCode == 1 && resultCode == RESULT_OK) {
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
    }

    private Context getContext() {
        return this;
    }

    private void loadData() {
        long masterId;
        // an id passed in the intent selects whose cases to list, otherwise the current user's
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("pass_data")) {
            // getLongExtra returns -1 only if the value stored under "pass_data" is not a long,
            // since the key is known to be present here.
            masterId = getIntent().getLongExtra("pass_data", -1);
        } else {
            masterId = Utils.getUser(getContext()).getUserid();
        }
        Call<ApiResponse<Case>> call = mRestClient.getRestService().getCaseList(mPage.getOper(), masterId, mPage.getPageIndex(), mPage.getPageSize());

        // Set before enqueue and cleared in both callbacks, which Retrofit delivers on the main
        // thread on Android, so the scroll listener sees a consistent value.
        mLoading = true;
        call.enqueue(new Callback<ApiResponse<Case>>() {
            @Override
            public void onResponse(Call<ApiResponse<Case>> call, Response<ApiResponse<Case>> response) {
                mLoading = false;
                // A response without a body, such as an HTTP 500, is routed to onFailure as "HTTP
                // 500", so the page rollback and error dialog live in one place.
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                if (response.body().success()) {
                    ArrayList<Case> list = response.body().list;
                    // A short page ends paging. With a page size of 10, a page of 7 items sets
                    // refreshAble to false, and no scroll load happens again until a refresh sets
                    // it back to true.
                    if (list.size() < mPage.getPageSize()) {
                        mPage.setRefreshAble(false);
                    }
                    // The adapter is created on the first successful response, with the boolean
                    // extra "obj1" (false when absent). After that, page 1 replaces the content
                    // and any later page is appended.
                    if (mAdapter == null) {
                        mAdapter = new CaseListAdapter(list, CaseListActivity.this, getIntent().getBooleanExtra("obj1", false));
                        rv_list.setAdapter(mAdapter);
                    } else {
                        if (mPage.getPageIndex() == 1)
                            mAdapter.refresh(list);
                        else
                            mAdapter.append(list);
                    }
                    if (srl_layout.isRefreshing())
                        srl_layout.setRefreshing(false);

                } else {
                    // A server-side failure stops the spinner and shows the server's own message
                    // in an error dialog.
                    srl_layout.setRefreshing(false);
                    SweetAlertDialogFactory.build(getContext(), SweetAlertDialog.ERROR_TYPE)
                            .setContentText(response.body().msg)
                            .show();
                }


            }

            @Override
            public void onFailure(Call<ApiResponse<Case>> call, Throwable t) {
                // On a failed request the spinner stops and an error dialog is shown. A page index
                // advanced by a scroll load steps back, so the next scroll asks for that page again.
                mLoading = false;
                if (mPage.getPageIndex() > 1) {
                    mPage.setPageIndex(mPage.getPageIndex() - 1);
                }
                if (srl_layout.isRefreshing())
                    srl_layout.setRefreshing(false);
                SweetAlertDialogFactory.build(getContext(), SweetAlertDialog.ERROR_TYPE)
                        .setContentText(getString(R.string.net_error) + "\n")
                        .show();
                t.printStackTrace();
            }
        });
    }

    @Override
    public void onItemChildViewClickListener(View childView, int groupPosition, int itemPosition) {
        // Only itemPosition selects the case; it is copied to a final local so that the delete
        // dialog's listener can use it.
        final Case aCase = mAdapter.getItem(itemPosition);
        final int position = itemPosition;
        if (childView.getId() == R.id.iv_del) {
            new SweetAlertDialog(getContext(), SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.tip)).setContentText(getString(R.string.confirm_del)).setConfirmText(getString(R.string.text_confim))
                    .setCancelText(getString(R.string.text_cancel)).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    sDialog.dismiss();
                    delCase(aCase, position);
                }
            }).show();
        } else {
            // Any child view other than iv_del opens the case's photos, and that view is passed on
            // as the shared element of the transition.
            loadCaseInfo(childView, itemPosition, aCase.getId());
        }
    }


    /**
     * Deletes using the signed-in user's id, even when the list was opened for another id. The row
     * is removed by the position captured when it was clicked.
     */
    private void delCase(Case aCase, final int position) {
        Call<BaseModel> call = mRestClient.getRestService().delCaseById("DeleteCaseById", Utils.getUser(getContext()).getUserid(), aCase.getId());

        mLoadingDialog.show();
        call.enqueue(new Callback<BaseModel>() {
            @Override
            public void onResponse(Call<BaseModel> call, Response<BaseModel> response) {
                if (response.body() == null) {
                    // A bodyless response goes to onFailure, which dismisses the loading dialog
                    // and shows the network error.
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                mLoadingDialog.dismiss();
                if (response.body().success()) {
                    // The row leaves the adapter only after the server reports success; otherwise
                    // the server's message is shown.
                    mAdapter.remove(position);

                } else {
                    new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE).setTitleText(response.body().msg)
                            .setConfirmText(getString(R.string.text_confim)).show();
                }
            }

            @Override
            public void onFailure(Call<BaseModel> call, Throwable t) {
                mLoadingDialog.dismiss();
                t.printStackTrace();
                new SweetAlertDialog(getContext()).setTitleText(getString(R.string.tip))
                        .setContentText(getString(R.string.net_error) + "\n")
                        .setConfirmText(getString(R.string.text_confirm))
                        .show();
            }
        });
    }

    /**
     * Fetches the case's title and image list by id, then opens PhotoAlbumActivity with them.
     */
    private void loadCaseInfo(final View view, int itemPosition, int caseId) {
        Call<CaseInfo> call = mRestClient.getRestService().getCaseInfo("GetCaseInfo", caseId);

        mLoadingDialog.show();
        call.enqueue(new Callback<CaseInfo>() {
            @Override
            public void onResponse(Call<CaseInfo> call, Response<CaseInfo> response) {
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                mLoadingDialog.dismiss();

                String title = response.body().getTitle();
                // The case's images arrive as one comma-separated string. Each piece becomes one
                // entry of the String[] extra "pass_data"; a case without the string has none.
                String[] imgs = response.body().getImg_list() == null ? new String[0] : response.body().getImg_list().split(",");
                Intent intent = new Intent(getContext(), PhotoAlbumActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("pass_data", imgs);
                // From API 21 the album opens with a scene transition that links the tapped view
                // under the name "gallery_transition"; older versions start the activity without
                // one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(CaseListActivity.this, view, "gallery_transition").toBundle());
                } else {
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(Call<CaseInfo> call, Throwable t) {
                mLoadingDialog.dismiss();
                t.printStackTrace();
                new SweetAlertDialog(getContext()).setTitleText(getString(R.string.tip))
                        .setContentText(getString(R.string.net_error) + "\n")
                        .setConfirmText(getString(R.string.text_confirm))
                        .show();
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // A user who is not logged in is sent to LoginActivity with a toast. A user whose identity
        // type is 0 gets a warning that offers ApplyMasterActivity. Anyone else opens
        // CaseUploadActivity2 with request code 1, whose RESULT_OK result reloads the list.
        if (view.getId() == R.id.iv_uploadCase) {
            if (!Utils.isLogin(getContext())) {
                Intent intent = new Intent(getContext(), LoginActivity.class);
                startActivity(intent);
                Utils.showToast(getContext(), getString(R.string.please_login_first));
            } else if (Utils.getUserInfo(getContext()).getIdentity_type() == 0) {
                new SweetAlertDialog(getContext(), SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.please_apply_master_first))
                        .setConfirmText(getString(R.string.apply_now))
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                Intent intent = new Intent(getContext(), ApplyMasterActivity.class);
                                startActivity(intent);
                                sweetAlertDialog.dismiss();
                            }
                        })
                        .setCancelText(getString(R.string.text_cancel))
                        .show();
            } else {
                Intent intent = new Intent(getContext(), CaseUploadActivity2.class);
                startActivityForResult(intent, 1);
            }
        }
    }
}
