/*
 * Changes the logged-in user's password. The three fields are checked on the client, then the old
 * and new passwords are sent with the stored user id. On success the saved login state is cleared
 * and the user is sent to LoginActivity.
 */
package com.pelvevik.app.gaoshifu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.fragment.BaseFragment;
import com.pelvevik.app.gaoshifu.logic.BaseModel;
import com.pelvevik.app.gaoshifu.utils.SPUtils;
import com.pelvevik.app.gaoshifu.utils.Utils;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 重置密码
 */
public class ResetPwdActivity extends AppActivity{

    /**
     * Old password, new password and its confirmation, read and trimmed only when tv_commit is
     * pressed.
     */
    EditText et_oldPwd,et_newPwd,et_confirmPwd;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_reset_pwd;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.title_reset_pwd));
        // The commit button routes through onClick, which calls resetPassword.
        findViewById(R.id.tv_commit).setOnClickListener(this);
        et_oldPwd = findViewById(R.id.et_oldPwd);
        et_newPwd = findViewById(R.id.et_newPwd);
        et_confirmPwd = findViewById(R.id.et_confirmPwd);
    }

    @Override
    protected BaseFragment getFirstFragment() {
        return null;
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    /**
     * 监听点击事件
     * @param v
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.tv_commit:
                resetPassword();
                break;
        }
    }
    /**
     * 重置密码
     */
    private void resetPassword(){
        // Each field must be non-empty and at least 6 characters after trimming, checked in order
        // old, new, confirm, stopping at the first failure. For example, "abc12" fails with the
        // length toast. The old password is not compared with the new one here.
        String oldPwd=et_oldPwd.getText().toString().trim();
        if (TextUtils.isEmpty(oldPwd)){
            Utils.showToast(getContext(),getString(R.string.please_input_old_pwd));
            return;
        }
        if (oldPwd.length()<6){
            Utils.showToast(getContext(),getString(R.string.password_cannot_be_less_than_six));
            return;
        }
        String newPwd=et_newPwd.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)){
            Utils.showToast(getContext(),getString(R.string.please_input_new_pwd));
            return;
        }
        if (newPwd.length()<6){
            Utils.showToast(getContext(),getString(R.string.password_cannot_be_less_than_six));
            return;
        }
        String confirmPwd=et_confirmPwd.getText().toString().trim();
        if (TextUtils.isEmpty(confirmPwd)){
            Utils.showToast(getContext(),getString(R.string.please_confirm_pwd));
            return;
        }

        if (confirmPwd.length()<6){
            Utils.showToast(getContext(),getString(R.string.password_cannot_be_less_than_six));
            return;
        }
        // Only the new password and its confirmation must match; the comparison is case-sensitive.
        if (!newPwd.equals(confirmPwd)){
            Utils.showToast(getContext(),getString(R.string.enter_the_password_twice));
            return;
        }
        // The call is built before the loading dialog is shown. Both happen before enqueue, so the
        // dialog covers the whole request.
        Call<BaseModel> call=mRestClient.getRestService().resetPassword("UpdatePassword",Utils.getUser(getContext()).getUserid(),oldPwd,newPwd);
        mLoadingDialog.show();
        call.enqueue(new retrofit2.Callback<BaseModel>() {
            @Override
            public void onResponse(Call<BaseModel> call, Response<BaseModel> response) {
                // A missing body is handled as a failure, so the loading dialog is dismissed and
                // the network error is shown.
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                mLoadingDialog.dismiss();
                if (response.body().success()){
                    new SweetAlertDialog(getContext(), SweetAlertDialog.SUCCESS_TYPE)
                            .setTitleText(response.body().msg)
                            .setConfirmText(getString(R.string.text_confirm))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    // After a successful change, the login flag, user info, login
                                    // info and stored password are all cleared. The user must then
                                    // log in again with the new password.
                                    sweetAlertDialog.dismiss();
                                    SPUtils.put(getContext(), "is_login",false);
                                    SPUtils.put(getContext(), "user_info","");
                                    SPUtils.put(getContext(),"user_login_info","");
                                    SPUtils.put(getContext(),"user_pwd","");
                                    Intent intent = new Intent(getContext(),LoginActivity.class);
                                    startActivity(intent);
                                    // Finishing here removes this page, so back from the login
                                    // screen does not return to it.
                                    finish();
                                }
                            }).show();
                }else {
                    new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(response.body().msg)
                            .setConfirmText(getString(R.string.text_confirm)).show();
                }
            }
            @Override
            public void onFailure(Call<BaseModel> call, Throwable t) {
                mLoadingDialog.dismiss();
                t.printStackTrace();
                new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(getString(R.string.net_error))
                        .setConfirmText(getString(R.string.text_confirm)).show();
            }
        });
    }

    /**
     * Returns the activity itself for toasts, dialogs and preference access.
     */
    private Context getContext(){
        return this;
    }
}
