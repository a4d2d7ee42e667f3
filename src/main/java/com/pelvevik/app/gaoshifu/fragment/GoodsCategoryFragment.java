/*
 * Shows a two-level goods category browser, with parent categories in one RecyclerView and the
 * children of the chosen parent in a second one. initView sets up both lists and calls
 * loadParentCategory, which fetches the parent tree. When that tree is not empty, it calls
 * loadSubCategory for the first entry. Tapping a parent entry calls loadSubCategory again with
 * that entry's id, and tapping a child entry opens ShopActivity. Both loads show the shared
 * mLoadingDialog and dismiss it in their callbacks.
 */
package com.pelvevik.app.gaoshifu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.activity.AppActivity;
import com.pelvevik.app.gaoshifu.activity.ShopActivity;
import com.pelvevik.app.gaoshifu.adapter.GoodsParentCategoryAdapter;
import com.pelvevik.app.gaoshifu.adapter.GoodsSubCategoryAdapter;
import com.pelvevik.app.gaoshifu.bean.GoodsCategory;
import com.pelvevik.app.gaoshifu.bean.GoodsSubCategory;
import com.pelvevik.app.gaoshifu.listener.OnItemChildViewClickListener;
import com.pelvevik.app.gaoshifu.logic.ApiResponse;
import com.pelvevik.app.gaoshifu.utils.LogUtils;
import com.pelvevik.app.gaoshifu.utils.SweetAlertDialogFactory;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link GoodsCategoryFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class GoodsCategoryFragment extends BaseFragment {

    RecyclerView rv_parentCategory;
    RecyclerView rv_subCategory;

    /**
     * Both adapters are rebuilt on every successful load. The parent click listener reads
     * mGoodsParentCategoryAdapter by position at click time, and it is assigned before setAdapter,
     * so it exists before any row can be tapped.
     */
    GoodsParentCategoryAdapter mGoodsParentCategoryAdapter;
    GoodsSubCategoryAdapter mGoodsSubCategoryAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_goods_category;
    }

    /**
     * initView sets the title only when the view is created, so the title is set again here each
     * time a hidden fragment is shown.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            ((AppActivity) getActivity()).setTitle(getString(R.string.title_shop_category));
        }
    }

    @Override
    protected void initView(View view, Bundle saveInstanceState) {
        ((AppActivity) getActivity()).setTitle(getString(R.string.title_shop_category));
        rv_parentCategory = view.findViewById(R.id.rv_parentCategory);
        rv_subCategory = view.findViewById(R.id.rv_subCategory);
        // Both lists scroll vertically. Their layout managers are set here, before the network
        // callbacks attach any adapter.
        rv_parentCategory.setLayoutManager(new LinearLayoutManager(getBaseActivity(), LinearLayoutManager.VERTICAL, false));
        rv_subCategory.setLayoutManager(new LinearLayoutManager(getBaseActivity(), LinearLayoutManager.VERTICAL, false));
        loadParentCategory();
    }

    private void loadParentCategory() {
        // The string names the server action. The tree request takes no parent id, unlike the
        // child request below.
        Call<ApiResponse<GoodsCategory>> call = mRestClient.getRestService().getGoodsCategory("GetGoodTypeTree");
        mLoadingDialog.show();
        call.enqueue(new Callback<ApiResponse<GoodsCategory>>() {
            @Override
            public void onResponse(Call<ApiResponse<GoodsCategory>> call, Response<ApiResponse<GoodsCategory>> response) {
                // The response can arrive after the fragment is detached, and getString and
                // getActivity below need it attached, so the callback is dropped in that case.
                if (!isAdded()) {
                    return;
                }
                // Retrofit gives a null body for unsuccessful or unparsable responses. That case
                // goes through onFailure, so the dialog dismissal and error handling stay in one
                // place.
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                mLoadingDialog.dismiss();

                if (response.body().success()) {
                    ArrayList<GoodsCategory> data = response.body().list;

                    // The position is looked up when the row is clicked, so each tap reloads the
                    // children of the tapped parent.
                    mGoodsParentCategoryAdapter = new GoodsParentCategoryAdapter(data, new OnItemChildViewClickListener() {
                        @Override
                        public void onItemChildViewClickListener(View view, int viewId, int position) {
                            GoodsCategory item = mGoodsParentCategoryAdapter.getItem(position);
                            loadSubCategory(item.getId());
                        }
                    });
                    rv_parentCategory.setAdapter(mGoodsParentCategoryAdapter);
                    // Children of the first parent load at once. An empty tree leaves the child
                    // list without an adapter.
                    if (data.size() > 0)
                        loadSubCategory(data.get(0).getId());
                } else {
                    // success() is false: the server's msg text is shown, and the lists keep
                    // whatever they had.
                    SweetAlertDialogFactory.build(getActivity(), SweetAlertDialog.ERROR_TYPE).setContentText(response.body().msg).show();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<GoodsCategory>> call, Throwable t) {
                if (!isAdded()) {
                    return;
                }
                LogUtils.e(t.getMessage());
                LogUtils.e("加载商品一级分类失败");
                mLoadingDialog.dismiss();
                t.printStackTrace();
                // Confirming the network error dialog removes this fragment through the base
                // activity, so a failed tree load closes the screen.
                SweetAlertDialogFactory.build(getContext(), SweetAlertDialog.ERROR_TYPE).setContentText(getString(R.string.net_error_n)).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        getBaseActivity().removeFragment();
                    }
                }).show();
            }
        });
    }

    private void loadSubCategory(long pid) {
        // Requests are not cancelled. If calls overlap, the last response to arrive sets the child
        // list.
        final Call<ApiResponse<GoodsSubCategory>> call = mRestClient.getRestService().getGoodsSubCategory("GetChildrenType", pid);
        mLoadingDialog.show();
        call.enqueue(new Callback<ApiResponse<GoodsSubCategory>>() {
            @Override
            public void onResponse(Call<ApiResponse<GoodsSubCategory>> call, Response<ApiResponse<GoodsSubCategory>> response) {
                if (!isAdded()) {
                    return;
                }
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                mLoadingDialog.dismiss();

                if (response.body().success()) {
                    ArrayList<GoodsSubCategory> data = response.body().list;

                    // The old child rows are cleared before the new adapter is attached.
                    rv_subCategory.removeAllViews();
                    mGoodsSubCategoryAdapter = new GoodsSubCategoryAdapter(getActivity(), data, new GoodsSubCategoryAdapter.OnSubCategoryItemClickListener() {
                        @Override
                        public void onSubCategoryItemClickListener(GoodsCategory item) {
                            Intent intent = new Intent(getActivity(), ShopActivity.class);
                            intent.putExtra("title", item.getTitle());
                            // The child's id goes as pass_data and its title as title.
                            intent.putExtra("pass_data",item.getId());
                            startActivity(intent);
                        }
                    });
                    rv_subCategory.setAdapter(mGoodsSubCategoryAdapter);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<GoodsSubCategory>> call, Throwable t) {
                // Child-load errors are only logged and the loading dialog is dismissed. No dialog
                // is shown and the fragment stays open.
                LogUtils.e(t.getMessage());
                LogUtils.e("加载商品二级分类失败");
                mLoadingDialog.dismiss();
                t.printStackTrace();
            }
        });
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment GoodsCategoryFragment.
     */
    public static GoodsCategoryFragment newInstance() {
        // The fragment reads no arguments, so nothing is put in a bundle.
        return new GoodsCategoryFragment();
    }
}
