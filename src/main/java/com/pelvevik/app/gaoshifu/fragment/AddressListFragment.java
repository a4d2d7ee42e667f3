/*
 * Loads the saved addresses of the user returned by Utils.getUser from the server and lists them,
 * letting the user add, edit, delete or make one the default. Each server request shows
 * mLoadingDialog before it is enqueued and dismisses it on both the response path and the failure
 * path. Row clicks arrive through onItemChildViewClickListener with a child view id, and the
 * adapter row at that position decides which request or screen follows. The boolean argument
 * "obj1" decides whether tapping a row opens it for editing or hands it back to the calling
 * activity as JSON.
 */
package com.pelvevik.app.gaoshifu.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.activity.AppActivity;
import com.pelvevik.app.gaoshifu.adapter.AddressListAdapter;
import com.pelvevik.app.gaoshifu.bean.Address;
import com.pelvevik.app.gaoshifu.listener.OnItemChildViewClickListener;
import com.pelvevik.app.gaoshifu.logic.BaseCallback;
import com.pelvevik.app.gaoshifu.logic.BaseModel;
import com.pelvevik.app.gaoshifu.recycleviewdivider.HorizontalDividerItemDecoration;
import com.pelvevik.app.gaoshifu.utils.LogUtils;
import com.pelvevik.app.gaoshifu.utils.SweetAlertDialogFactory;
import com.pelvevik.app.gaoshifu.utils.Utils;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddressListFragment extends BaseFragment implements View.OnClickListener,OnItemChildViewClickListener {


    RecyclerView rv_list;
    /**
     * Replaced by a new adapter on every non-empty load; the row click handler reads addresses
     * through it.
     */
    AddressListAdapter mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_address;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible again re-fetches the list as well as restoring the title, so it
        // reflects changes made while the fragment was hidden.
        if (!hidden){
            ((AppActivity)getActivity()).setTitle(getString(R.string.title_address_manager));
            loadData();
        }
    }

    @Override
    protected void initView(View view, Bundle saveInstanceState) {
        ((AppActivity)getActivity()).setTitle(getString(R.string.title_address_manager));
        view.findViewById(R.id.tv_addAddress).setOnClickListener(this);
        rv_list= view.findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rv_list.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .colorResId(R.color.base_line).sizeResId(R.dimen.list_divier)
                .build());
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadData();
    }

    private void loadData() {
        // The action name "GetUserAddress" and the user id select the request, and the loading
        // dialog is shown before the call is queued.
        Call<ResponseBody> call=mRestClient.getRestService().getAddressList("GetUserAddress", Utils.getUser(getContext()).getUserid());
        mLoadingDialog.show();
        call.enqueue(new BaseCallback() {
            @Override
            public void onResponse(String result) {
                // The result string is parsed as a JSON array of Address objects.
                ArrayList<Address> mList = new Gson().fromJson(result, new TypeToken<ArrayList<Address>>() {
                }.getType());
                // An empty array only shows a toast, so the adapter from an earlier load, if there
                // was one, stays in place.
                if (mList.size()<1){
                    Utils.showToast(getContext(),"未添加地址信息");
                }else {
                    mAdapter = new AddressListAdapter(mList, AddressListFragment.this);
                    rv_list.removeAllViews();
                    rv_list.setAdapter(mAdapter);
                }
                // Dismissed after both branches, so the dialog does not stay up after a reply.
                mLoadingDialog.dismiss();
            }

            @Override
            public void onFailure(String error) {
                new SweetAlertDialog(getContext(),SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(getString(R.string.tip))
                        .setContentText(error+"\n")
                        .setConfirmText(getString(R.string.text_confirm))
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                                // Confirming the error also removes this fragment through the base
                                // activity, leaving the list screen.
                                getBaseActivity().removeFragment();
                            }
                        })
                        .show();
                mLoadingDialog.dismiss();
            }
        });

    }
    public static AddressListFragment newInstance() {
        return new AddressListFragment();
    }

    /**
     * The arguments may carry the boolean "obj1", which is read when a row is tapped with an id of
     * INVALID_POSITION.
     */
    public static AddressListFragment newInstance(Bundle bundle) {
        AddressListFragment fragment = newInstance();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_addAddress:
                // Opened without arguments, so the update form starts empty and keeps its
                // addressId at 0.
                getBaseActivity().addFragment(this, AddressUpdateFragment.newInstance());
                break;
        }
    }

    @Override
    public void onItemChildViewClickListener(View view, int id, int position) {
        // The row is fetched before the switch, so every branch acts on the address at this
        // position.
        Address address=mAdapter.getItem(position);
        switch (id){
            // For an id of AdapterView.INVALID_POSITION (-1), "obj1" set to true opens the address
            // for editing. Otherwise the address is returned as JSON under "pass_data" with
            // RESULT_OK, and the host activity finishes.
            case AdapterView.INVALID_POSITION:
                if (getArguments()!=null&&getArguments().getBoolean("obj1")){
                    Bundle bundle=new Bundle();
                    bundle.putString("pass_data",new Gson().toJson(address));
                    getBaseActivity().addFragment(this,AddressUpdateFragment.newInstance(bundle));
                }else {
                    Intent intent = new Intent();
                    intent.putExtra("pass_data", new Gson().toJson(address));
                    getBaseActivity().setResult(Activity.RESULT_OK, intent);
                    getBaseActivity().finish();
                }
                break;
            case R.id.tv_del:
                // An address with is_default equal to 1 is never sent for deletion; the user is
                // told to clear the default first.
                if (address.getIs_default()==1){
                    Utils.showToast(getContext(),"默认地址不能删除.请先取消默认");
                }else {
                    delAddress(address.getId(),position);
                }
                break;
            case R.id.tv_default:
                // Tapping the default button on the address that is already default sends no
                // request.
                if (address.getIs_default()!=1){
                    setDefaultAddress(address.getId(),position);
                }
                break;
            case R.id.tv_edit:
                // The address travels as JSON under "pass_data", which AddressUpdateFragment reads
                // back to fill its form and keep the id.
                String addressStr=new Gson().toJson(address);
                Bundle bundle=new Bundle();
                bundle.putString("pass_data",addressStr);
                getBaseActivity().addFragment(this,AddressUpdateFragment.newInstance(bundle));
                break;
        }
    }
    /**
     * Asks the server to make address id the default and, on success, marks the row at position as
     * default in the adapter. The position is fixed when the request is sent.
     */
    private void setDefaultAddress(long id,final int position){
        Call<BaseModel> call=mRestClient.getRestService().setDefaultAddress("SetDefaultAddress",Utils.getUser(getContext()).getUserid(),id);
        mLoadingDialog.show();
        call.enqueue(new Callback<BaseModel>() {
            @Override
            public void onResponse(Call<BaseModel> call, Response<BaseModel> response) {
                // A reply without a parsed body, for example HTTP 500, is passed to onFailure as
                // "HTTP 500". That shows the generic network error and dismisses the loading
                // dialog, and the return stops the code below from reading the null body.
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                if (response.body().success()){
                    mAdapter.setDefaultPosition(position);
                }
                // The server's message is shown in the dialog together with the confirm text.
                SweetAlertDialogFactory.build(getContext(), SweetAlertDialog.SUCCESS_TYPE)
                        .setContentText(response.body().msg)
                        .setConfirmText(getString(R.string.text_confirm))
                        .show();

                mLoadingDialog.dismiss();
            }

            @Override
            public void onFailure(Call<BaseModel> call, Throwable t) {
                LogUtils.e("设置默认地址出错");
                t.printStackTrace();
                SweetAlertDialogFactory.build(getContext(), SweetAlertDialog.ERROR_TYPE)
                        .setContentText(getString(R.string.net_error_try_again))
                        .setConfirmText(getString(R.string.text_confirm))
                        .show();
                mLoadingDialog.dismiss();

            }
        });
    }


    /**
     * Deletes address id on the server. Only a successful reply removes the row at position from
     * the adapter; otherwise the server's message is shown as an error.
     */
    private void delAddress(long id,final int position){
        Call<BaseModel> call=mRestClient.getRestService().delAddress("DeleteUserAddress",Utils.getUser(getActivity()).getUserid(),id);
        mLoadingDialog.show();
        call.enqueue(new Callback<BaseModel>() {
            @Override
            public void onResponse(Call<BaseModel> call, Response<BaseModel> response) {
                // As in setDefaultAddress, a missing body is handled by onFailure with the HTTP
                // status code in the message.
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                if (response.body().success()){
                    SweetAlertDialogFactory.build(getActivity(),SweetAlertDialog.SUCCESS_TYPE)
                            .setContentText(response.body().msg)
                            .setConfirmText(getString(R.string.text_confirm))
                            .show();
                    mAdapter.remove(position);
                }else {
                    SweetAlertDialogFactory.build(getActivity(),SweetAlertDialog.ERROR_TYPE)
                            .setContentText(response.body().msg)
                            .setConfirmText(getString(R.string.text_confirm))
                            .show();
                }
                mLoadingDialog.dismiss();
            }

            @Override
            public void onFailure(Call<BaseModel> call, Throwable t) {
                LogUtils.e("删除地址失败");
                t.printStackTrace();
                SweetAlertDialogFactory.build(getActivity(),SweetAlertDialog.ERROR_TYPE)
                        .setContentText(getString(R.string.net_error_try_again))
                        .setConfirmText(getString(R.string.text_confirm))
                        .show();
                mLoadingDialog.dismiss();

            }
        });

    }

}
