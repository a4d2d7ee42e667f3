/*
 * A form for creating or editing one address. When the arguments hold an Address as JSON under
 * "pass_data", initData fills the fields and keeps its id; otherwise the form starts empty with id
 * 0. The city text is filled from SelectCityActivity's result. saveAddress checks the fields in
 * turn and stops at the first problem with a toast, then sends everything with the
 * "AddUserAddress" action. After a successful save, confirming the dialog removes this fragment.
 */
package com.pelvevik.app.gaoshifu.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.activity.AppActivity;
import com.pelvevik.app.gaoshifu.activity.SelectCityActivity;
import com.pelvevik.app.gaoshifu.bean.Address;
import com.pelvevik.app.gaoshifu.logic.BaseModel;
import com.pelvevik.app.gaoshifu.utils.LogUtils;
import com.pelvevik.app.gaoshifu.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddressUpdateFragment extends BaseFragment implements View.OnClickListener {


    EditText et_userName, et_phone, et_remark;
    TextView tv_city;
    CheckBox cb_default;

    /**
     * The request code for the city picker, checked again in onActivityResult.
     */
    private static final int REQUEST_CITY=2;
    /**
     * 0 for a new address, or the id of the passed Address when editing; it is sent with every
     * save.
     */
    long addressId=0;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden){
            ((AppActivity)getActivity()).setTitle(getString(R.string.title_address_add));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_address_update;
    }

    @Override
    protected void initView(View view, Bundle saveInstanceState) {
        ((AppActivity)getActivity()).setTitle(getString(R.string.title_address_add));
        view.findViewById(R.id.tv_commit).setOnClickListener(this);
        view.findViewById(R.id.ll_selectCity).setOnClickListener(this);
        et_userName = view.findViewById(R.id.et_userName);
        et_phone = view.findViewById(R.id.et_phone);
        et_remark = view.findViewById(R.id.et_remark);
        cb_default = view.findViewById(R.id.cb_default);
        tv_city= view.findViewById(R.id.tv_city);
        // Runs after the views are found, because it writes into them.
        initData();
    }
    private void initData(){
        String dataStr=null;
        // A missing argument bundle, a missing key or an empty string all leave the form blank and
        // addressId at 0.
        if (getArguments()!=null&&getArguments().containsKey("pass_data")){
            dataStr=getArguments().getString("pass_data");
        }
        if (!TextUtils.isEmpty(dataStr)){
            Address address=new Gson().fromJson(dataStr,Address.class);
            et_userName.setText(address.getAccept_name());
            et_phone.setText(address.getTelphone());
            et_remark.setText(address.getAddress());
            tv_city.setText(address.getArea());
            // Only is_default equal to 1 checks the box; any other value leaves it unchecked.
            cb_default.setChecked(address.getIs_default()==1);
            addressId=address.getId();
        }


    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_commit) {
            saveAddress();
        }else if(v.getId()==R.id.ll_selectCity){
            Intent cityIntent=new Intent(getContext(), SelectCityActivity.class);
            // The picker is started for a result under REQUEST_CITY, and the chosen city and area
            // come back in onActivityResult.
            cityIntent.putExtra("is_select_area",true);
            startActivityForResult(cityIntent,REQUEST_CITY);
        }
    }

    private void saveAddress() {
        String name = et_userName.getText().toString();
        if (TextUtils.isEmpty(name)) {
            Utils.showToast(getContext(), "请输入姓名");
            return;
        }

        // Length counts characters, so a one-character name is rejected and two are accepted.
        if (name.length() < 2) {
            Utils.showToast(getContext(), "请输入2位字符以上的姓名");
            return;
        }

        String phone = et_phone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            Utils.showToast(getContext(), "请输入手机号码");
            return;
        }

        // The number must be exactly 11 digits starting with 1. A 10-digit or 12-digit string, or
        // one with a space or a plus sign, is rejected.
        if (!phone.matches("^[1][0-9]{10}$")) {
            Utils.showToast(getContext(), "请输入正确的手机号码");
            return;
        }

        // This text is empty until a city is picked or a passed address fills it.
        String city = tv_city.getText().toString();
        if (TextUtils.isEmpty(city)) {

            Utils.showToast(getContext(), "请选择城市");
            return;
        }

        String remark = et_remark.getText().toString();
        if (TextUtils.isEmpty(remark)) {

            Utils.showToast(getContext(), "请输入详细地址");
            return;
        }

        // The detailed address needs at least 5 characters: 4 fails and 5 passes.
        if (remark.length() < 5) {
            Utils.showToast(getContext(), "详细地址必须为6位以上的字符");
            return;
        }

        // The checkbox is mapped to 1 or 0, the same encoding that initData reads from is_default.
        int isDefaultAddress=cb_default.isChecked()?1:0;
        // The same action name serves both new and edited addresses, with only addressId telling
        // them apart. Two of the fields are sent as empty strings.
        Call<BaseModel> call=mRestClient.getRestService().saveAddress("AddUserAddress",Utils.getUser(getContext()).getUserid(),addressId,name,"",phone,"",city,remark,isDefaultAddress);
        mLoadingDialog.show();
        call.enqueue(new Callback<BaseModel>() {
            @Override
            public void onResponse(Call<BaseModel> call, Response<BaseModel> response) {
                // A reply without a parsed body goes to onFailure with the HTTP status code, which
                // shows the network error dialog and dismisses the loading dialog.
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                // When success() is false, only the loading dialog is dismissed, and the form
                // stays open with its input.
                if (response.body().success()){
                    new SweetAlertDialog(getContext(),SweetAlertDialog.SUCCESS_TYPE)
                            .setTitleText(getString(R.string.tip))
                            .setContentText(response.body().msg)
                            .setConfirmText(getString(R.string.text_confirm))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                    // The fragment is removed only after the user confirms the
                                    // success dialog.
                                    getBaseActivity().removeFragment();
                                }
                            })
                            .show();
                }
                mLoadingDialog.dismiss();

            }

            @Override
            public void onFailure(Call<BaseModel> call, Throwable t) {
                LogUtils.e("保存地址出错");
                t.printStackTrace();
                new SweetAlertDialog(getContext(),SweetAlertDialog.ERROR_TYPE)
                        .setContentText(getString(R.string.net_error_try_again))
                        .setConfirmText(getString(R.string.text_confirm))
                        .show();
                mLoadingDialog.dismiss();
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three checks must pass, so a cancelled pick or a result without data leaves the city
        // text unchanged.
        if (requestCode==REQUEST_CITY &&resultCode==Activity.RESULT_OK && data!=null){
            String cityName=data.getStringExtra("cityName");
            String areaName=data.getStringExtra("areaName");
            // City and area are joined with a comma: cityName "A" and areaName "B" give "A,B".
            // This is the text saveAddress later sends as the city.
            tv_city.setText(cityName+","+areaName);
        }
    }
    public static AddressUpdateFragment newInstance() {
        return new AddressUpdateFragment();
    }

    /**
     * The bundle is expected to carry an Address as JSON under "pass_data" for editing; initData
     * reads it.
     */
    public static AddressUpdateFragment newInstance(Bundle bundle) {
        AddressUpdateFragment fragment = new AddressUpdateFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
