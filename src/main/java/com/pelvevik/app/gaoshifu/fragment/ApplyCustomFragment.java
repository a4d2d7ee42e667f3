/*
 * Collects an application form (name, phone, house details and a city and area) and posts it with
 * the "ApplyBrandCustom" operation. The city and area come from SelectCityActivity, started for a
 * result under REQUEST_CITY. onActivityResult stores the returned numeric codes and shows the
 * names in tv_city. commit validates name and phone, then sends every field with the stored user
 * id. Confirming the success dialog removes the fragment, while an error leaves the form filled
 * for another try.
 */
package com.pelvevik.app.gaoshifu.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.activity.AppActivity;
import com.pelvevik.app.gaoshifu.activity.SelectCityActivity;
import com.pelvevik.app.gaoshifu.logic.BaseModel;
import com.pelvevik.app.gaoshifu.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApplyCustomFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Links the city-picker launch in onClick to its result in onActivityResult; results under any
     * other request code are ignored here.
     */
    private static final int REQUEST_CITY = 2;

    EditText et_name;
    EditText et_phone;
    EditText et_areaName;
    EditText et_area;
    EditText et_hoseType;
    EditText et_style;
    EditText et_remark;

    TextView tv_city;


    /**
     * Both codes stay 0 until a city is picked and become -1 if the result lacks the extra. commit
     * sends them as they are.
     */
    int cityCode;
    int areaCode;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // With ADJUST_RESIZE the form is resized, not covered, when the soft keyboard opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_apply_custom;

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            ((AppActivity) getActivity()).setTitle(getString(R.string.title_apply_custom));
        }
    }

    @Override
    protected void initView(View view, Bundle saveInstanceState) {
        ((AppActivity) getActivity()).setTitle(getString(R.string.title_apply_custom));
        view.findViewById(R.id.tv_commit).setOnClickListener(this);
        view.findViewById(R.id.ll_selectCity).setOnClickListener(this);
        et_name = view.findViewById(R.id.et_name);
        et_phone = view.findViewById(R.id.et_phone);
        et_areaName = view.findViewById(R.id.et_areaName);
        et_area = view.findViewById(R.id.et_area);
        et_hoseType = view.findViewById(R.id.et_hoseType);
        et_style = view.findViewById(R.id.et_style);
        et_remark = view.findViewById(R.id.et_remark);
        tv_city = view.findViewById(R.id.tv_city);

    }


    public static ApplyCustomFragment newInstance() {
        return new ApplyCustomFragment();
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a missing intent leaves the earlier selection and label unchanged.
        if (requestCode == REQUEST_CITY && resultCode == Activity.RESULT_OK && data != null) {
            cityCode = data.getIntExtra("cityCode", -1);
            String cityName = data.getStringExtra("cityName");

            areaCode = data.getIntExtra("areaCode", -1);
            String areaName = data.getStringExtra("areaName");

            // This "city area" label later becomes the address field that commit sends.
            tv_city.setText(cityName + " " + areaName);
        }
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_selectCity:
                Intent cityIntent = new Intent(getContext(), SelectCityActivity.class);
                // Asks the picker to include the area; the result is then read for both city and
                // area keys.
                cityIntent.putExtra("is_select_area", true);
                startActivityForResult(cityIntent, REQUEST_CITY);
                break;
            case R.id.tv_commit:
                commit();
                break;
        }
    }

    private void commit() {
        final String username = et_name.getText().toString().trim();
        // Checks run in order (name, empty phone, phone format). The first one that fails shows a
        // toast and nothing is sent.
        if (TextUtils.isEmpty(username)) {
            Utils.showToast(getContext(), getString(R.string.please_input_you_name));
        } else {
            final String phone = et_phone.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                Utils.showToast(getContext(), getString(R.string.please_input_you_phone));
            } else if (!phone.matches("^[1][0-9]{10}$")) {
                Utils.showToast(getContext(), getString(R.string.please_input_ok_phone));
            } else {
                // The remaining fields are optional; empty strings are sent as they are.
                final String areaName = et_areaName.getText().toString().trim();
                final String houseArea = et_area.getText().toString().trim();
                final String houseType = et_hoseType.getText().toString().trim();
                final String houseStyle = et_style.getText().toString().trim();
                final String remark = et_remark.getText().toString().trim();
                // Sends whatever tv_city currently shows, which is the picked label or the
                // layout's initial text.
                final String address = tv_city.getText().toString().trim();

                Call<BaseModel> call = mRestClient.getRestService().applyBrand("ApplyBrandCustom",
                        Utils.getUser(getContext()).getUserid(), username, phone,
                        areaName, houseArea, address, cityCode, areaCode, houseType, houseStyle, remark);
                mLoadingDialog.show();
                call.enqueue(new Callback<BaseModel>() {
                    @Override
                    public void onResponse(Call<BaseModel> call, Response<BaseModel> response) {
                        // A missing body, as Retrofit returns for non-2xx replies, goes through
                        // onFailure with "HTTP <code>", which dismisses the loading dialog and
                        // shows the network error.
                        if (response.body() == null) {
                            onFailure(call, new Throwable("HTTP " + response.code()));
                            return;
                        }
                        mLoadingDialog.dismiss();
                        if (response.body().success()) {
                            new SweetAlertDialog(getContext(), SweetAlertDialog.SUCCESS_TYPE)
                                    .setTitleText(response.body().msg)
                                    .setConfirmText(getString(R.string.ok))
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismiss();
                                            // Only the success path removes the fragment, after
                                            // the user confirms.
                                            getBaseActivity().removeFragment();
                                        }
                                    })
                                    .show();
                        } else {
                            // On a server-side rejection the form keeps its values so the user can
                            // correct them and resubmit.
                            new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText(response.body().msg)
                                    .setConfirmText(getString(R.string.ok))
                                    .show();
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseModel> call, Throwable t) {
                        mLoadingDialog.dismiss();
                        t.printStackTrace();
                        new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE)
                                .setTitleText(getString(R.string.net_error))
                                .setConfirmText(getString(R.string.ok))
                                .show();
                    }
                });
            }
        }
    }
}
