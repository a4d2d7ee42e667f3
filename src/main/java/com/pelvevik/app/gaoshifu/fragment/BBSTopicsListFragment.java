/*
 * Lists the topics of one forum category, paging through them with pull-to-refresh and load-more
 * on scroll. Item clicks open a topic's detail fragment or its image gallery. The category arrives
 * as JSON under "pass_data" and is parsed in onCreate, before initView reads it. mPage holds the
 * page index and a flag for whether more pages may exist. mLoading keeps the scroll listener from
 * starting a request while one is pending. Both are shared by the refresh listener, the scroll
 * listener, onResume and loadData's callbacks. Page-1 results replace the adapter contents, and
 * later pages are appended.
 */
package com.pelvevik.app.gaoshifu.fragment;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.activity.AppActivity;
import com.pelvevik.app.gaoshifu.activity.ApplyMasterActivity;
import com.pelvevik.app.gaoshifu.activity.LoginActivity;
import com.pelvevik.app.gaoshifu.activity.PhotoAlbumActivity;
import com.pelvevik.app.gaoshifu.activity.PushTopicActivity;
import com.pelvevik.app.gaoshifu.adapter.BBSTopicListAdapter;
import com.pelvevik.app.gaoshifu.bean.BBSCategory;
import com.pelvevik.app.gaoshifu.bean.BBSTopic;
import com.pelvevik.app.gaoshifu.bean.Page;
import com.pelvevik.app.gaoshifu.listener.OnItemChildViewClickListener;
import com.pelvevik.app.gaoshifu.logic.ApiResponse;
import com.pelvevik.app.gaoshifu.recycleviewdivider.HorizontalDividerItemDecoration;
import com.pelvevik.app.gaoshifu.utils.LogUtils;
import com.pelvevik.app.gaoshifu.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BBSTopicsListFragment extends BaseFragment implements OnItemChildViewClickListener, View.OnClickListener {

    RecyclerView rv_list;
    SwipeRefreshLayout srl_layout;
    LinearLayoutManager mLayoutManager;
    /**
     * isRefreshAble works as a "more pages may exist" flag. A short page clears it, and every
     * refresh or resume sets it again.
     */
    Page mPage;
    /**
     * True while a request is in flight. Only the scroll listener checks it, so a refresh or
     * onResume can still start a load while another is pending.
     */
    private boolean mLoading;
    BBSCategory mCategory;
    BBSTopicListAdapter mAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPage = new Page("GetTieList");
        String data = getArguments().getString("pass_data");
        // Parsed in onCreate so that initView and onHiddenChanged can read mCategory. This file
        // never reassigns it.
        mCategory = new Gson().fromJson(data, BBSCategory.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bbs_topics_list;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            ((AppActivity) getActivity()).setTitle(mCategory.getClass_name());
        }
    }

    @Override
    protected void initView(View view, Bundle saveInstanceState) {
        ((AppActivity) getActivity()).setTitle(mCategory.getClass_name());
        SimpleDraweeView iv_icon = view.findViewById(R.id.iv_icon);
        iv_icon.setImageURI(mCategory.getImg_url());
        TextView tv_title = view.findViewById(R.id.tv_title);
        tv_title.setText(mCategory.getClass_name());
        view.findViewById(R.id.tv_commit).setOnClickListener(this);
        srl_layout = view.findViewById(R.id.srl_layout);
        rv_list = view.findViewById(R.id.rv_list);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_list.setLayoutManager(mLayoutManager);
        rv_list.addItemDecoration(new HorizontalDividerItemDecoration.Builder(
                getBaseActivity()).sizeResId(R.dimen.list_divier).colorResId(R.color.base_bg).build());


        // Pull-to-refresh restarts at page 1 and re-enables paging, so the response replaces the
        // current list.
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
                // canScrollVertically(rv_list, 1) is false once the list reaches its bottom. Then
                // the next page is requested, but only if more may exist and nothing is pending.
                // For example, while showing pages 1 and 2, reaching the bottom requests page 3.
                if (!ViewCompat.canScrollVertically(rv_list, 1) && mPage.isRefreshAble() && !mLoading) {
                    mPage.setPageIndex(mPage.getPageIndex() + 1);
                    loadData();
                }
            }
        });


    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setRefreshing is posted to the view's queue so that the spinner is set after the layout
        // is attached.
        srl_layout.post(new Runnable() {
            @Override
            public void run() {
                srl_layout.setRefreshing(true);
            }
        });
        loadData();
    }

    private void loadData() {
        // Requests one page for the category, using mPage's current index and size. The callbacks
        // read the index again at response time to choose between replacing and appending.
        Call<ApiResponse<BBSTopic>> call = mRestClient.getRestService().getBBSTopic("GetTieList", mCategory.getId(), mPage.getPageIndex(), mPage.getPageSize());
        mLoading = true;
        call.enqueue(new Callback<ApiResponse<BBSTopic>>() {

            @Override
            public void onResponse(Call<ApiResponse<BBSTopic>> call, Response<ApiResponse<BBSTopic>> response) {
                mLoading = false;
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                // Code "1" means success. Any other code shows the server's message and leaves the
                // list unchanged.
                if (response.body().code.equals("1")) {
                    ArrayList<BBSTopic> list = response.body().list;
                    // A short page marks the end of the list. For example, 7 items with a page
                    // size of 10 stops further load-more requests until the next refresh.
                    if (list.size() < mPage.getPageSize()) {
                        mPage.setRefreshAble(false);
                    }
                    // The first successful response creates the adapter, whatever the page index.
                    // After that, page 1 replaces the contents and later pages append.
                    if (mAdapter == null) {
                        mAdapter = new BBSTopicListAdapter(list, BBSTopicsListFragment.this);
                        rv_list.setAdapter(mAdapter);
                    } else {
                        if (mPage.getPageIndex() == 1) {
                            mAdapter.refresh(list);
                        } else {
                            mAdapter.append(list);
                        }
                    }
                    if (srl_layout.isRefreshing()) {
                        srl_layout.setRefreshing(false);
                    }

                } else {
                    srl_layout.setRefreshing(false);
                    new SweetAlertDialog(getContext(),
                            SweetAlertDialog.WARNING_TYPE)
                            .setTitleText(response.body().msg)
                            .setConfirmText(getString(R.string.ok)).show();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<BBSTopic>> call, Throwable t) {
                mLoading = false;
                LogUtils.e(TAG, t.getMessage());
                // A failed load-more steps the index back, so the next scroll retries the same
                // page. For example, if page 3 fails, the index returns to 2 and the next scroll
                // asks for 3 again. The index never drops below 1.
                if (mPage.getPageIndex() > 1) {
                    mPage.setPageIndex(mPage.getPageIndex() - 1);
                }
                srl_layout.setRefreshing(false);
                t.printStackTrace();
                new SweetAlertDialog(getContext(), SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.net_error_try_again))
                        .setConfirmText(getString(R.string.ok)).show();
            }
        });
    }

    public static BBSTopicsListFragment newInstance(Bundle bundle) {
        BBSTopicsListFragment fragment = new BBSTopicsListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Action -1 is a tap on the whole item. It opens BBSTopicInfoFragment with the topic as JSON
     * under "pass_data", the form that fragment parses. In every other case, action is used as the
     * adapter index, and position is passed to the album as "obj1".
     */
    @Override
    public void onItemChildViewClickListener(View childView, int action, int position) {
        if (action == (-1)) {
            BBSTopic topic = mAdapter.getItem(position);
            Bundle bundle = new Bundle();
            bundle.putString("pass_data", new Gson().toJson(topic));
            getBaseActivity().addFragment(this, BBSTopicInfoFragment.newInstance(bundle));
        } else {
            BBSTopic topic = mAdapter.getItem(action);
            List<BBSTopic.Images> imagesList = topic.getImglist();
            // URLs are joined with trailing commas, and the last comma is cut off before
            // splitting. For example, a and b give "a,b," and then ["a","b"]. A topic with no
            // images leaves the string empty, and nothing opens.
            StringBuffer imgStrbuBuffer = new StringBuffer();
            for (int i = 0; i < imagesList.size(); i++) {
                BBSTopic.Images item = imagesList.get(i);
                imgStrbuBuffer.append(item.getImg_url() + ",");
            }

            String imgStr = imgStrbuBuffer.toString();
            if (!TextUtils.isEmpty(imgStr)) {
                String[] imgs = imgStr.substring(0, imgStr.length() - 1).split(",");
                Intent intent = new Intent(getContext(), PhotoAlbumActivity.class);
                intent.putExtra("title", topic.getTite());
                intent.putExtra("obj1", position);
                intent.putExtra("pass_data", imgs);
                // Scene transitions need Lollipop or later. There, the tapped view is passed as
                // the shared element named "gallery_transition".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Bundle compat = ActivityOptions.makeSceneTransitionAnimation(getActivity(), childView, "gallery_transition").toBundle();
                    ActivityCompat.startActivity(getContext(), intent, compat);
                } else {
                    startActivity(intent);
                }
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        srl_layout.post(new Runnable() {
            @Override
            public void run() {
                srl_layout.setRefreshing(true);
            }
        });
        mPage.setPageIndex(1);
        mPage.setRefreshAble(true);
        loadData();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_commit) {
            if (!Utils.isLogin(getContext())) {
                Intent intent = new Intent(getContext(), LoginActivity.class);
                startActivity(intent);
                Utils.showToast(getContext(), getString(R.string.please_login_first));
            } else if (Utils.getUser(getContext()).getIdentity_type() == 0) {
                new SweetAlertDialog(getContext(),
                        SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(
                                getString(R.string.please_apply_master_first))
                        .setConfirmText(getString(R.string.apply_now))
                        .setConfirmClickListener(
                                new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(
                                            SweetAlertDialog sweetAlertDialog) {
                                        Intent intent = new Intent(
                                                getContext(),
                                                ApplyMasterActivity.class);
                                        startActivity(intent);
                                        sweetAlertDialog.dismiss();
                                    }
                                }).setCancelText(getString(R.string.text_cancel))
                        .show();
            } else {
                Intent intent = new Intent(getContext(), PushTopicActivity.class);
                // Only the category id is passed to the posting screen, under "pass_data".
                intent.putExtra("pass_data", mCategory.getId());
                startActivity(intent);

            }
        }
    }
}
