/*
 * Signs the user in, either by phone number and password or by Wechat or QQ authorization through
 * ShareSDK. Both paths send a login request. On success they store the returned user as JSON, the
 * account, the "is_login" flag and the login platform in SPUtils, then call getUserInfo, which
 * saves the profile under "user_info" and finishes the host activity. The shared loading dialog is
 * opened before each request and closed on every failure and, after a successful login, by
 * getUserInfo. A third-party user whom the server does not accept is sent to a phone-binding
 * fragment instead.
 */
package com.pelvevik.app.gaoshifu.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.gson.Gson;
import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.activity.AppActivity;
import com.pelvevik.app.gaoshifu.activity.BaseActivity;
import com.pelvevik.app.gaoshifu.bean.User;
import com.pelvevik.app.gaoshifu.bean.UserInfo;
import com.pelvevik.app.gaoshifu.utils.LogUtils;
import com.pelvevik.app.gaoshifu.utils.SPUtils;
import com.pelvevik.app.gaoshifu.utils.SweetAlertDialogFactory;
import com.pelvevik.app.gaoshifu.utils.Utils;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Sets the login title again whenever the fragment becomes visible after being hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            ((AppActivity) getActivity()).setTitle(getString(R.string.title_login));
        }
    }

    /**
     * Binds both inputs and routes the five clickable views to onClick. When Utils.isLogin reports
     * a saved session, it fills the fields from "user_account" and "user_pwd" and calls login()
     * right away, so no button tap is needed. Third-party login stores no "user_pwd", so the empty
     * default is then rejected by login() with a toast.
     */
    @Override
    protected void initView(View view, Bundle saveInstanceState) {
        ((AppActivity) getActivity()).setTitle(getString(R.string.title_login));
        //初始化view
        et_account = view.findViewById(R.id.et_account);
        et_pwd = view.findViewById(R.id.et_pwd);
        //注册事件
        view.findViewById(R.id.btn_login).setOnClickListener(this);
        view.findViewById(R.id.tv_retrievePwd).setOnClickListener(this);
        view.findViewById(R.id.tv_fastRegister).setOnClickListener(this);
        view.findViewById(R.id.btn_loginWX).setOnClickListener(this);
        view.findViewById(R.id.btn_loginQQ).setOnClickListener(this);
        //判断是否登录
        if (Utils.isLogin(getBaseActivity())) {
            et_account.setText((String) SPUtils.get(getBaseActivity(), "user_account", ""));
            et_pwd.setText((String) SPUtils.get(getBaseActivity(), "user_pwd", ""));
            login();
        }
    }

    /**
     * Reloads the saved account on every resume and overwrites whatever was typed; this needs
     * et_account, so initView must have run first.
     */
    @Override
    public void onResume() {
        super.onResume();
        et_account.setText((String) SPUtils.get(getBaseActivity(), "user_account", ""));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login;
    }

    /**
     * Inputs bound in initView. After trimming, the account must be 11 digits starting with 1 and
     * the password must be at least 6 characters long.
     */
    EditText et_account;
    EditText et_pwd;

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    /**
     * For the Wechat and QQ buttons the loading dialog opens here, before authorization starts. It
     * is closed later by the listener's error or cancel handler or by the login callbacks.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                login();
                break;
            case R.id.tv_retrievePwd:
                getBaseActivity().addFragment(this, RetrievePwdFragment.newInstance());
                break;
            case R.id.tv_fastRegister:
                getBaseActivity().addFragment(this, RegisterFragment.newInstance());
                break;
            case R.id.btn_loginWX:
                mLoadingDialog.show();
                authorize(ShareSDK.getPlatform(Wechat.NAME));
                break;
            case R.id.btn_loginQQ:
                mLoadingDialog.show();
                authorize(ShareSDK.getPlatform(QQ.NAME));
                break;
        }
    }

    /**
     * If the platform still holds a valid authorization with a non-null user id, the PlatformDb is
     * saved as JSON under "login_platform_data" and the server login runs at once. Otherwise the
     * SDK authorization starts and the flow continues in OtherPlatformLoginListener.
     */
    private void authorize(Platform plat) {
        if (plat.isAuthValid()) {
            String userId = plat.getDb().getUserId();
            if (userId != null) {
                SPUtils.put(getActivity(), "login_platform_data", new Gson().toJson(plat.getDb()));
                loginByAuthor(plat.getName(), userId);
                return;
            }
        }
        // The listener has to be attached before authorize() so that the result is delivered to
        // it.
        plat.setPlatformActionListener(new OtherPlatformLoginListener());
        plat.SSOSetting(true);
        plat.authorize();
    }

    /**
     * Handles the outcome of the authorization that authorize started. Each outcome either moves
     * on to loginByAuthor or closes the loading dialog opened in onClick.
     */
    class OtherPlatformLoginListener implements PlatformActionListener {
        @Override
        public void onComplete(final Platform platform, int action, HashMap<String, Object> hashMap) {
            // 授权完成
            if (action == 1) {
                // Only an action value of 1 moves on. The platform's user id goes to the server,
                // and the PlatformDb is then stored under the same key that authorize uses.
                PlatformDb platDB = platform.getDb();
                String token = platDB.getToken();
                String gender = platDB.getUserGender();
                String icon = platDB.getUserIcon();
                String userId = platDB.getUserId();
                String userName = platDB.getUserName();
                loginByAuthor(platform.getName(), platDB.getUserId());
                SPUtils.put(getActivity(), "login_platform_data", new Gson().toJson(platDB));
            }
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            // removeAccount(true) discards the platform's stored authorization, and the error is
            // then shown both as a toast and as a dialog.
            mLoadingDialog.dismiss();
            platform.removeAccount(true);
            throwable.printStackTrace();
            Utils.showToast(getActivity(), throwable.getMessage());
            SweetAlertDialogFactory.build(getActivity(), SweetAlertDialog.ERROR_TYPE).setContentText("授权失败.请检查网络后重新授权").show();
        }

        @Override
        public void onCancel(Platform platform, int i) {
            mLoadingDialog.dismiss();
            Utils.showToast(getActivity(), "用户取消授权");
            platform.removeAccount(true);
        }
    }

    /**
     * Sends the third-party user id with platform code 2 for Wechat and 1 for any other platform,
     * so QQ gets 1. A reply id of 1 stores the user and calls getUserInfo while the loading dialog
     * stays open. Any other id closes the dialog and opens AuthBindPhoneFragment with the platform
     * name under "platform".
     */
    private void loginByAuthor(final String platform, String userid) {
        Call<User> call = mRestClient.getRestService().loginByAuthor("UserLoginByAuthor", platform.equals(Wechat.NAME) ? 2 : 1, userid);
        call.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                // A reply without a body, for example on an error status, goes to onFailure with a
                // message such as "HTTP 500".
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                if (response.body().getId() == 1) {
                    String userInfo = new Gson().toJson(response.body());
                    // Here the account comes from the server's user name and no password is saved.
                    // "login_platform" holds the platform name.
                    SPUtils.put(getActivity(), "user_account", response.body().getUser_name());
                    SPUtils.put(getActivity(), "user_login_info", userInfo);
                    SPUtils.put(getActivity(), "is_login", true);
                    SPUtils.put(getActivity(), "login_platform", platform);
                    getUserInfo();
                } else {
                    mLoadingDialog.dismiss();
                    //绑定手机
                    Bundle bundle = new Bundle();
                    bundle.putString("platform", platform);
                    ((BaseActivity) getActivity()).addFragment(LoginFragment.this, AuthBindPhoneFragment.newInstance(bundle));
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                mLoadingDialog.dismiss();
                t.printStackTrace();
                LogUtils.e(t.getMessage());
                SweetAlertDialogFactory.build(getContext(), SweetAlertDialog.ERROR_TYPE)
                        .setContentText(getString(R.string.login_error))
                        .show();
            }
        });
    }

    /**
     * Looks up the profile for the user id from Utils.getUser; both login paths call this only
     * after "user_login_info" has been saved. The dialog is closed only if it is still showing,
     * because password login has already closed it and third-party login has not.
     */
    private void getUserInfo() {
        Call<UserInfo> call = mRestClient.getRestService().getUserInfo("GetUsersInfo", Utils.getUser(getContext()).getUserid() + "");
        call.enqueue(new Callback<UserInfo>() {
            @Override
            public void onResponse(Call<UserInfo> call, Response<UserInfo> response) {
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                // The id is compared through its text form, so the reply counts as success only
                // when the id prints as "1".
                if ((response.body().getId() + "").equals("1")) {
                    SPUtils.put(getContext(), "user_info", new Gson().toJson(response.body()));
                    getBaseActivity().finish();
                } else {
                    //登录失败 数据异常
                    SweetAlertDialogFactory.build(getActivity(), SweetAlertDialog.ERROR_TYPE, false)
                            .setContentText(getString(R.string.login_data_error_and_login_again))
                            .show();
                }
            }

            @Override
            public void onFailure(Call<UserInfo> call, Throwable t) {
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                t.printStackTrace();

                SweetAlertDialogFactory.build(getActivity(), SweetAlertDialog.ERROR_TYPE, false)
                        .setContentText(getString(R.string.login_data_error_and_login_again))
                        .show();
            }
        });


    }


    /**
     * Checks the trimmed inputs in order and stops at the first problem with a toast. For example,
     * 13912345678 passes the pattern, while 1391234567 (ten digits) or 23912345678 fails it. The
     * request is built and the dialog shown only after every check passes.
     */
    private void login() {
        final String account = et_account.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            Utils.showToast(getBaseActivity(), getString(R.string.please_input_account));
            return;
        }
        if (!account.matches("^[1][0-9]{10}$")) {
            Utils.showToast(getBaseActivity(), getString(R.string.please_check_your_account));
            return;
        }
        final String pwd = et_pwd.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            Utils.showToast(getBaseActivity(), getString(R.string.please_input_pwd));
            return;
        }
        if (pwd.length() < 6) {
            Utils.showToast(getBaseActivity(), getString(R.string.password_cannot_be_less_than_six));
            return;
        }
        Call<User> data = mRestClient.getRestService().login("UserLogin", account, pwd);
        mLoadingDialog.show();
        data.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                mLoadingDialog.dismiss();
                // On an id of 1 the typed account and password are saved so that initView can sign
                // in again later. "login_platform" is set to an empty string in place of a
                // platform name.
                if (response.body().getId() == 1) {
                    String userInfo = new Gson().toJson(response.body());
                    SPUtils.put(getActivity(), "user_account", account);
                    SPUtils.put(getActivity(), "user_pwd", pwd);
                    SPUtils.put(getActivity(), "user_login_info", userInfo);
                    SPUtils.put(getActivity(), "is_login", true);
                    SPUtils.put(getActivity(), "login_platform", "");
                    getUserInfo();
                } else {
                    // Otherwise the server's own message is shown and nothing is stored.
                    SweetAlertDialogFactory.build(getContext(), SweetAlertDialog.ERROR_TYPE)
                            .setContentText(response.body().getMsg())
                            .show();
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                mLoadingDialog.dismiss();
                t.printStackTrace();
                LogUtils.e(t.getMessage());
                SweetAlertDialogFactory.build(getContext(), SweetAlertDialog.ERROR_TYPE)
                        .setContentText(getString(R.string.login_error))
                        .show();
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
