/*
 * Registers a new account for a user who came in through a third-party login, then signs them in
 * with that platform identity. The account field is filled and locked from the "account" argument.
 * The "platform" argument names the ShareSDK platform whose stored user name, icon and id are sent
 * with the registration. Submitting chains three requests: registerUser, then loginByAuthor on
 * success, then getUserInfo on success, and each step saves state with SPUtils. Sending a code
 * starts a background countdown that posts each remaining second to mHandler, which re-enables the
 * button at zero.
 */
package com.pelvevik.app.gaoshifu.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.gson.Gson;
import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.activity.AppActivity;
import com.pelvevik.app.gaoshifu.activity.BaseActivity;
import com.pelvevik.app.gaoshifu.bean.User;
import com.pelvevik.app.gaoshifu.bean.UserInfo;
import com.pelvevik.app.gaoshifu.logic.BaseCallback;
import com.pelvevik.app.gaoshifu.utils.LogUtils;
import com.pelvevik.app.gaoshifu.utils.SPUtils;
import com.pelvevik.app.gaoshifu.utils.SweetAlertDialogFactory;
import com.pelvevik.app.gaoshifu.utils.Utils;
import com.pelvevik.app.gaoshifu.views.AppDialog;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * APP使用第三方登录时，第一次使用，注册成用户，绑定第三方账户
 */

public class AuthBindUserFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Countdown length in seconds before the send-code button can be used again.
     */
    private static final int SEND_CODE_INTERVAL = 120;
    /**
     * Static, so every instance shares it. sendVeriyCode sets it true to let the countdown thread
     * run, and onDestroy clears it so the thread stops after its current one-second sleep.
     */
    private static boolean flag = false;
    Button btn_sendVeriyCode;
    EditText et_account;
    EditText et_veriyCode;
    EditText et_pwd;

    /**
     * Restores this screen's title whenever the fragment becomes visible again after being hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            ((AppActivity) getActivity()).setTitle(getString(R.string.title_fast_register));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_auth_bind_user;
    }

    @Override
    protected void initView(View view, Bundle saveInstanceState) {
        ((AppActivity) getActivity()).setTitle(getString(R.string.title_fast_register));
        et_account = view.findViewById(R.id.et_account);
        // getArguments() must be non-null here, so create this fragment through
        // newInstance(Bundle). The locked field leaves the user only the code and password to
        // enter.
        et_account.setText(getArguments().getString("account"));
        et_account.setEnabled(false);
        et_account.setClickable(false);
        et_veriyCode = view.findViewById(R.id.et_veriyCode);
        et_pwd = view.findViewById(R.id.et_pwd);
        btn_sendVeriyCode = view.findViewById(R.id.btn_sendVeriyCode);
        btn_sendVeriyCode.setOnClickListener(this);
        view.findViewById(R.id.tv_commit).setOnClickListener(this);
    }

    public static AuthBindUserFragment newInstance() {
        return new AuthBindUserFragment();
    }

    /**
     * Expected keys are "account", read in initView, and "platform", read in registerUser.
     */
    public static AuthBindUserFragment newInstance(Bundle bundle) {
        AuthBindUserFragment fragment = newInstance();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_commit:
                registerUser();
                break;
            case R.id.btn_sendVeriyCode:
                sendVeriyCode();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        flag = false;
    }

    /**
     * 发送验证码
     */
    private void sendVeriyCode() {
        String account = et_account.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            Utils.showToast(getBaseActivity(), getString(R.string.please_input_account));
            return;
        }
        // Accepts exactly 11 digits with a leading 1. For example, "13800000000" passes, while a
        // 10-digit value or one starting with 2 is rejected.
        if (!account.matches("^[1][0-9]{10}$")) {
            Utils.showToast(getBaseActivity(), getString(R.string.please_check_your_account));
            return;
        }

        // The button is greyed out and made unclickable before the request goes out, so repeated
        // taps cannot start a second countdown. The countdown runs whether or not the request
        // later succeeds.
        timer = SEND_CODE_INTERVAL;
        btn_sendVeriyCode.setBackgroundResource(R.color.gray);
        btn_sendVeriyCode.setClickable(false);
        flag = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Trace: timer starts at 120, the check sees 120 and leaves 119, and the thread
                // sleeps and then posts 119. The last pass sees 1, leaves 0 and posts 0, which
                // resets the button. If flag is cleared first, the loop exits without posting 0.
                while (timer-- > 0 && flag) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    mHandler.sendEmptyMessage(timer);
                }
            }
        }).start();
        // The server's "msg" field is shown as-is in a dialog, whatever result it reports.
        Call<ResponseBody> call = mRestClient.getRestService().sendAuthCode("GetRegisterVeriyCode", account);
        getBaseActivity().showLoadingDialog();
        call.enqueue(new BaseCallback() {
            @Override
            public void onResponse(String result) {
                getBaseActivity().dismissLoadingDialog();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    new AppDialog(getBaseActivity(), getString(R.string.tip), jsonObject.getString("msg"),
                            getString(R.string.ok), null).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                LogUtils.e(error);
                getBaseActivity().dismissLoadingDialog();
                new AppDialog(getBaseActivity(), getString(R.string.tip), getString(R.string.net_error_try_again),
                        getString(R.string.ok), null).show();

            }
        });
    }

    int timer = 0;
    /**
     * Receives the remaining seconds as msg.what and shows them on the button, so 119 becomes "119
     * s". A value of 0 restores the label, the click handling and the colour.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            btn_sendVeriyCode.setText(msg.what + " s");
            if (msg.what == 0) {
                btn_sendVeriyCode.setText(getString(R.string.send_auth_code));
                btn_sendVeriyCode.setClickable(true);
                btn_sendVeriyCode.setBackgroundResource(R.color.green_text);
            }
        }
    };

    /**
     * 提交注册用户
     */
    private void registerUser() {
        final String account = et_account.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            Utils.showToast(getBaseActivity(), getString(R.string.please_input_account));
            return;
        }
        if (!account.matches("^[1][0-9]{10}$")) {
            Utils.showToast(getBaseActivity(), getString(R.string.please_check_your_account));
            return;
        }

        String veriyCode = et_veriyCode.getText().toString().trim();
        if (TextUtils.isEmpty(veriyCode)) {
            Utils.showToast(getBaseActivity(), getString(R.string.please_input_auth_code));
            return;
        }

        final String pwd = et_pwd.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            Utils.showToast(getBaseActivity(), getString(R.string.please_input_pwd));
            return;
        }

        // The length is checked after trimming, so "  12345 " counts as 5 characters and is
        // rejected.
        if (pwd.length() < 6) {
            Utils.showToast(getBaseActivity(), getString(R.string.password_cannot_be_less_than_six));
            return;
        }

        //第三方平台登录后的基本信息
        final Platform platform = ShareSDK.getPlatform(getArguments().getString("platform"));
        // The platform user id goes in the first id slot only for QQ.NAME and in the second only
        // for Wechat.NAME. The other slot gets an empty string, and any other platform sends both
        // empty.
        Call<ResponseBody> data = mRestClient.getRestService().register("UserRegion", account, pwd,
                veriyCode, platform.getDb().getUserName(),
                platform.getDb().getUserIcon(),
                platform.getName().equals(QQ.NAME) ? platform.getDb().getUserId() : "",
                platform.getName().equals(Wechat.NAME) ? platform.getDb().getUserId() : "");

        // This dialog is dismissed on failure or on a server rejection. On success it stays up
        // through loginByAuthor and getUserInfo, which dismiss it when the chain ends.
        mLoadingDialog.show();
        data.enqueue(new BaseCallback(){
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // An "id" of "1" means the registration succeeded. Any other value shows the
                    // server's "msg" in an error dialog.
                    if (object.getString("id").equals("1")) {
                        SPUtils.put(getActivity(), "user_account", account);
                        SPUtils.put(getActivity(), "user_pwd", pwd);
                        SPUtils.put(getActivity(), "is_login", true);
                        SPUtils.put(getActivity(), "login_platform", getArguments().getString("platform"));
                        // After storing the credentials and platform, signs in with the platform's
                        // user id so the server links the new account to it.
                        loginByAuthor(platform.getName(), platform.getDb().getUserId());
                    } else {
                        mLoadingDialog.dismiss();
                        SweetAlertDialogFactory.build(getActivity(), SweetAlertDialog.ERROR_TYPE, false)
                                .setContentText(object.getString("msg"))
                                .show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mLoadingDialog.dismiss();
                    SweetAlertDialogFactory.build(getActivity(), SweetAlertDialog.ERROR_TYPE, false)
                            .setContentText(getString(R.string.register_error)).show();
                }
            }

            @Override
            public void onFailure(String error) {
                SweetAlertDialogFactory.build(getActivity(), SweetAlertDialog.ERROR_TYPE, false)
                        .setContentText(getString(R.string.register_error)).show();
                mLoadingDialog.dismiss();
                LogUtils.e(error);
            }
        });
    }

    /**
     * Converts the platform name into the numeric type the login call expects: Wechat.NAME gives
     * 2, and anything else, QQ.NAME included, gives 1.
     */
    private void loginByAuthor(final String platform, String userid) {
        Call<User> call = mRestClient.getRestService().loginByAuthor("UserLoginByAuthor",
                platform.equals(Wechat.NAME) ? 2 : 1, userid);
        call.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                // A missing body is routed into onFailure with the HTTP status as its message, so
                // both paths share one error dialog and one dismissal.
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                // On id 1, the whole User is stored as JSON under "user_login_info" before
                // getUserInfo runs, so that step starts after the new login is saved.
                if (response.body().getId() == 1) {
                    String userInfo = new Gson().toJson(response.body());
                    SPUtils.put(getActivity(), "user_account", response.body().getUser_name());
                    SPUtils.put(getActivity(), "user_login_info", userInfo);
                    SPUtils.put(getActivity(), "is_login", true);
                    SPUtils.put(getActivity(), "login_platform", platform);
                    getUserInfo();
                } else {
                    // No account is bound to this platform id. The dialog is dismissed and
                    // AuthBindPhoneFragment is added, receiving the platform name.
                    mLoadingDialog.dismiss();
                    //第一次第三方登录，但未绑定
                    Bundle bundle = new Bundle();
                    bundle.putString("platform", platform);
                    ((BaseActivity) getActivity()).addFragment(AuthBindUserFragment.this, AuthBindPhoneFragment.newInstance(bundle));
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                mLoadingDialog.dismiss();
                t.printStackTrace();
                LogUtils.e(t.getMessage());
                SweetAlertDialogFactory.build(getContext(), SweetAlertDialog.ERROR_TYPE)
                        .setContentText(getString(R.string.login_error)).show();
            }
        });
    }

    private void getUserInfo() {
        // The user id comes from Utils.getUser(getContext()), so this call must follow the SPUtils
        // writes in loginByAuthor.
        Call<UserInfo> call = mRestClient.getRestService().getUserInfo("GetUsersInfo", Utils.getUser(getContext()).getUserid() + "");
        call.enqueue(new Callback<UserInfo>() {
            @Override
            public void onResponse(Call<UserInfo> call, Response<UserInfo> response) {
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                // The guard avoids dismissing a dialog that is no longer showing. This callback is
                // the last step of the chain.
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                // getId() is turned into a string before the comparison, so the match is the same
                // whether it returns a number or a string.
                if ((response.body().getId() + "").equals("1")) {
                    SPUtils.put(getContext(), "user_info", new Gson().toJson(response.body()));

                    SweetAlertDialogFactory.build(getActivity(), SweetAlertDialog.SUCCESS_TYPE, false)
                            .setTitleText(getString(R.string.register_success))
                            .setContentText(getString(R.string.register_fast_success_hint))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    // Confirming the success dialog finishes the host activity,
                                    // which ends the whole registration flow.
                                    getBaseActivity().finish();
                                }
                            })
                            .show();
                } else {
                    SweetAlertDialogFactory.build(getActivity(), SweetAlertDialog.ERROR_TYPE, false)
                            .setContentText(getString(R.string.login_data_error_and_login_again)).show();
                }
            }

            @Override
            public void onFailure(Call<UserInfo> call, Throwable t) {
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                t.printStackTrace();
                SweetAlertDialogFactory.build(getActivity(), SweetAlertDialog.ERROR_TYPE, false)
                        .setContentText(getString(R.string.login_data_error_and_login_again)).show();
            }
        });
    }
}
