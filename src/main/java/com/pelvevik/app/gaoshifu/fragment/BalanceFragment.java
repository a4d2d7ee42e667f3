/*
 * Shows the logged-in user's avatar, balance, display name and registration date, and opens the
 * balance-details or recharge screen from two rows. Each loadData call shows the shared loading
 * dialog, requests user info for the stored user id, saves the whole response as JSON under
 * "user_info" in preferences, and fills the four views. Data is reloaded in onViewCreated,
 * onResume and whenever the fragment is shown again, so on first display both onViewCreated and
 * onResume issue a request. Any failure shows an error dialog whose confirm button closes the
 * hosting activity.
 */
package com.pelvevik.app.gaoshifu.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.activity.AppActivity;
import com.pelvevik.app.gaoshifu.bean.UserInfo;
import com.pelvevik.app.gaoshifu.utils.SPUtils;
import com.pelvevik.app.gaoshifu.utils.SweetAlertDialogFactory;
import com.pelvevik.app.gaoshifu.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 我的余额
 */
public class BalanceFragment extends BaseFragment implements View.OnClickListener {
    SimpleDraweeView iv_icon;
    TextView tv_balance;
    TextView tv_name;
    TextView tv_date;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            ((AppActivity) getActivity()).setTitle(getString(R.string.title_my_balance));
            // Refreshes both the title and the figures each time this fragment becomes visible
            // again after another fragment was added over it.
            loadData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }

    @Override
    protected void initView(View view, Bundle saveInstanceState) {
        ((AppActivity) getActivity()).setTitle(getString(R.string.title_my_balance));
        view.findViewById(R.id.ll_billingDetails).setOnClickListener(this);
        view.findViewById(R.id.ll_recharge).setOnClickListener(this);
        iv_icon = view.findViewById(R.id.iv_icon);
        tv_balance = view.findViewById(R.id.tv_balance);
        tv_name = view.findViewById(R.id.tv_name);
        tv_date = view.findViewById(R.id.tv_date);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadData();
    }

    void loadData() {
        // The user id is turned into a string by concatenation with an empty string.
        Call<UserInfo> call = mRestClient.getRestService().getUserInfo("GetUsersInfo", "" + Utils.getUser(getContext()).getUserid());
        mLoadingDialog.show();
        call.enqueue(new Callback<UserInfo>() {
            @Override
            public void onResponse(Call<UserInfo> call, Response<UserInfo> response) {
                // A missing body is handed to onFailure, which dismisses the loading dialog
                // itself. That is why the dismiss below comes only after this check.
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                mLoadingDialog.dismiss();
                // Success is judged by the response's id, turned into a string, equalling "1".
                // Only then is the data saved and shown.
                if (("" + response.body().getId()).equals("1")) {
                    SPUtils.put(getContext(), "user_info", new Gson().toJson(response.body()));
                    iv_icon.setImageURI(Utils.getRelUrl(response.body().getUser_log()));
                    tv_balance.setText("" + response.body().getAmount());
                    // TextUtils.isEmpty treats null and "" alike, so the nick name is shown
                    // whenever the real name is missing or blank.
                    tv_name.setText(TextUtils.isEmpty(response.body().getReal_name()) ? response.body().getNick_name() : response.body().getReal_name());
                    tv_date.setText(response.body().getReg_time());
                } else {
                    // A non-success reply gets the same error dialog as a network failure, and
                    // confirming it finishes the activity.
                    SweetAlertDialogFactory.build(getContext(), SweetAlertDialog.ERROR_TYPE).setContentText(getString(R.string.net_error_n)).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                            getActivity().finish();
                        }
                    }).show();
                }
            }

            @Override
            public void onFailure(Call<UserInfo> call, Throwable t) {
                t.printStackTrace();
                mLoadingDialog.dismiss();
                SweetAlertDialogFactory.build(getContext(), SweetAlertDialog.ERROR_TYPE).setContentText(getString(R.string.net_error_n)).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        getActivity().finish();
                    }
                }).show();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_balance;
    }

    public static BalanceFragment newInstance() {
        return new BalanceFragment();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_billingDetails:
                // addFragment is given this fragment as the current one and the new screen to add.
                // The title and data are reloaded when this one is shown again.
                getBaseActivity().addFragment(this, BalanceDetailsFragment.newInstance());
                break;
            case R.id.ll_recharge:
                getBaseActivity().addFragment(this, BalanceRechargeFragment.newInstance());
                break;
        }
    }
}
