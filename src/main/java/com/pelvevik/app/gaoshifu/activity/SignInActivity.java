/*
 * Lets the signed-in user check in for the day and shows the running number of check-in days. Each
 * onResume, and each confirmed successful check-in, shows the loading dialog and calls
 * getUserSignInInfo, which dismisses it, fills the day count, writes the returned points into the
 * saved user record and reports whether today is already done. signIn posts the check-in, and only
 * its success dialog leads back to the info request, so the day count and stored points change
 * after the user confirms.
 */
package com.pelvevik.app.gaoshifu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.bean.User;
import com.pelvevik.app.gaoshifu.fragment.BaseFragment;
import com.pelvevik.app.gaoshifu.logic.BaseCallback;
import com.pelvevik.app.gaoshifu.logic.BaseModel;
import com.pelvevik.app.gaoshifu.utils.SPUtils;
import com.pelvevik.app.gaoshifu.utils.Utils;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 签到
 */

public class SignInActivity extends AppActivity {

    /**
     * 签到按钮
     */
    TextView tv_signIn;
    /**
     * 签到天数
     */
    TextView tv_singInDay;
    @Override
    protected int getContentViewId() {
        return R.layout.activity_sign_in;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewVisibility(R.id.iv_back, View.VISIBLE);
        setTitle(getString(R.string.title_sign_in));

        tv_signIn = findViewById(R.id.tv_signIn);
        tv_signIn.setOnClickListener(this);
        tv_singInDay = findViewById(R.id.tv_singInDay);
    }

    @Override
    protected BaseFragment getFirstFragment() {
        return null;
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The caller shows the loading dialog because getUserSignInInfo dismisses it but never
        // shows it; the confirm handler in signIn does the same.
        mLoadingDialog.show();
        getUserSignInInfo();
    }

    /**
     * 查看签到天数
     */
    private void getUserSignInInfo() {
        // The request carries only the stored user's id; the server returns days, point and isSign
        // as strings.
        Call<ResponseBody> call = mRestClient.getRestService().getUserSignInInfo("GetUserSignInfo", Utils.getUser(getContext()).getUserid());
        call.enqueue(new BaseCallback(){
            @Override
            public void onResponse(String result) {
                mLoadingDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // An id of 1 marks success in this raw JSON reply; any other value shows msg
                    // and closes the screen once confirmed.
                    if (jsonObject.getInt("id") == 1) {
                        // 签到的天数
                        tv_singInDay.setText(jsonObject.getString("days"));
                        // 更新本地的用户信息
                        User user = Utils.getUser(getContext());
                        // 更新积分
                        user.setPoint(Integer.parseInt(jsonObject.getString("point")));
                        // 保存
                        SPUtils.put(getContext(), "user_login_info", new Gson().toJson(user));
                        // 放大缩小的效果
                        ScaleAnimation animation = new ScaleAnimation(1f, 2f, 1f, 2f,
                                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        // The day count grows from normal to twice its size about its own centre,
                        // pivots 0.5 and 0.5 relative to itself, over 500 ms; with no fill-after
                        // set it returns to normal size when done.
                        animation.setDuration(500);
                        tv_singInDay.startAnimation(animation);
                        // 如果已经签到
                        if (Integer.parseInt(jsonObject.getString("isSign")) > 0) {
                            new SweetAlertDialog(getContext())
                                    .setTitleText("今日已签到")
                                    .setContentText("现有积分：" + jsonObject.getString("point"))
                                    .setConfirmText(getString(R.string.ok))
                                    .show();
                        } else {
                            // Not yet signed today: only the current points are shown, and
                            // tv_signIn is left for the user to tap.
                            new SweetAlertDialog(getContext())
                                    .setTitleText("现有积分：" + jsonObject.getString("point"))
                                    .setConfirmText(getString(R.string.ok))
                                    .show();
                        }

                    } else {
                        new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE).setTitleText(jsonObject.getString("msg")).setConfirmText(getString(R.string.ok)).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                                finish();
                            }
                        }).show();
                    }
                } catch (JSONException e) {
                    // A JSON error is only logged; the loading dialog was already dismissed at the
                    // top of onResponse.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                mLoadingDialog.dismiss();
                // A network failure while loading the info closes the screen once the user
                // confirms.
                new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.net_error)).setConfirmText(getString(R.string.ok)).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        finish();
                    }
                }).show();
            }
        });
    }

    private Context getContext() {
        return this;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_signIn: // 签到
                signIn();
                break;
        }
    }

    /**
     * 签到
     */
    private void signIn() {
        // Taps are not blocked on this side; whether today is already signed is decided by the
        // server, whose msg is shown on refusal.
        Call<BaseModel> call = mRestClient.getRestService().signIn("UserSign", Utils.getUser(getContext()).getUserid());
        mLoadingDialog.show();
        call.enqueue(new retrofit2.Callback<BaseModel>() {
            @Override
            public void onResponse(Call<BaseModel> call, Response<BaseModel> response) {
                // A null body, as for a non-2xx status, becomes a failure with the HTTP code;
                // onFailure dismisses the loading dialog.
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                mLoadingDialog.dismiss();
                if (response.body().success()) {
                    // On success the confirm button, not the dialog itself, triggers the info
                    // reload, so the day count, points and stored user update only after the user
                    // taps it.
                    new SweetAlertDialog(getContext(), SweetAlertDialog.SUCCESS_TYPE).setTitleText(response.body().msg).setConfirmText(getString(R.string.ok)).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                            mLoadingDialog.show();
                            getUserSignInInfo();
                        }
                    }).show();
                } else {
                    new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE).setTitleText(response.body().msg).setConfirmText(getString(R.string.ok)).show();
                }
            }

            @Override
            public void onFailure(Call<BaseModel> call, Throwable t) {
                mLoadingDialog.dismiss();
                t.printStackTrace();
                // A failed check-in keeps the screen open, unlike a failed info load, so the user
                // can tap again.
                new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.net_error_try_again)).setConfirmText(getString(R.string.ok)).show();
            }
        });
    }
}
