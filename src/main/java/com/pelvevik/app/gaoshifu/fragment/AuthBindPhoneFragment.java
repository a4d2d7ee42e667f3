/*
 * Links the account of a ShareSDK platform, named by the "platform" argument, to a phone number.
 * isExistAccount checks the number's format and asks the server whether it is registered. If it
 * is, the form switches to a password field and a bind button; if not, it adds an
 * AuthBindUserFragment carrying the platform and the number. bindingPhone sends the bind request
 * and saves the login data in shared preferences, then getUserInfo fetches and saves the profile
 * and finishes the activity. One loading dialog stays up across the bind and profile requests, and
 * the step that ends the chain dismisses it.
 */
package com.pelvevik.app.gaoshifu.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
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

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AuthBindPhoneFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Static, so all instances share it; each onDestroy resets it to false.
     */
    private static boolean flag = false;
    EditText et_account;
    /**
     * The password field and tv_binding are made visible only after isExistAccount finds the
     * number registered.
     */
    EditText et_password;
    TextView tv_commit;
    TextView tv_binding;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            ((AppActivity) getActivity()).setTitle(getString(R.string.title_binding_phone));
        }
    }

    @Override
    protected void initView(View view, Bundle saveInstanceState) {
        ((AppActivity) getActivity()).setTitle(getString(R.string.title_binding_phone));
        et_account = view.findViewById(R.id.et_account);
        et_password = view.findViewById(R.id.et_password);
        tv_commit = view.findViewById(R.id.tv_commit);
        tv_commit.setOnClickListener(this);
        tv_binding = view.findViewById(R.id.tv_binding);
        tv_binding.setOnClickListener(this);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_auth_bind_phone;
    }

    public static AuthBindPhoneFragment newInstance() {
        return new AuthBindPhoneFragment();
    }

    /**
     * Both request paths read the "platform" string from the arguments, so the fragment must be
     * created with a bundle that holds it.
     */
    public static AuthBindPhoneFragment newInstance(Bundle bundle) {
        AuthBindPhoneFragment fragment = newInstance();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_commit:
                isExistAccount();
                break;
            case R.id.tv_binding:
                bindingPhone();
                break;
        }
    }

    private void bindingPhone() {
        final String account = et_account.getText().toString();
        final String password = et_password.getText().toString();
        // The password must be present and at least 6 characters long. The account is not checked
        // again, because isExistAccount disables the field after accepting it.
        if (TextUtils.isEmpty(password)) {
            Utils.showToast(getActivity(), getString(R.string.please_input_pwd));
        } else if (password.length() < 6) {
            Utils.showToast(getActivity(), getString(R.string.password_cannot_be_less_than_six));
        } else {
            Platform platform = ShareSDK.getPlatform(getArguments().getString("platform"));
            // The platform type is sent as 2 when the platform's name equals Wechat.NAME and 1
            // otherwise, along with the user id held in the platform's local store.
            Call<User> call = mRestClient.getRestService().getBindAccount("BindAccount", platform.getName().equals(Wechat.NAME) ? 2 : 1, platform.getDb().getUserId(), account, password);
            // On success this dialog stays open until the getUserInfo callback closes it; the
            // error paths close it here.
            mLoadingDialog.show();
            call.enqueue(new Callback<User>() {
                @Override
                public void onResponse(Call<User> call, Response<User> response) {
                    if (response.body() == null) {
                        onFailure(call, new Throwable("HTTP " + response.code()));
                        return;
                    }
                    // An id of 1 means the bind succeeded. The account, password, serialized user,
                    // login flag and platform name are written before getUserInfo runs.
                    if (response.body().getId() == 1) {
                        String userInfo = new Gson().toJson(response.body());
                        SPUtils.put(getActivity(), "user_account", account);
                        SPUtils.put(getActivity(), "user_pwd", password);
                        SPUtils.put(getActivity(), "user_login_info", userInfo);
                        SPUtils.put(getActivity(), "is_login", true);
                        SPUtils.put(getActivity(), "login_platform", getArguments().getString("platform"));
                        getUserInfo();
                    } else {
                        mLoadingDialog.dismiss();
                        SweetAlertDialogFactory.build(getContext(), SweetAlertDialog.ERROR_TYPE).setContentText(response.body().getMsg()).show();
                    }
                }

                @Override
                public void onFailure(Call<User> call, Throwable t) {
                    mLoadingDialog.dismiss();
                    t.printStackTrace();
                    LogUtils.e(t.getMessage());
                    SweetAlertDialogFactory.build(getContext(), SweetAlertDialog.ERROR_TYPE).setContentText(getString(R.string.login_error)).show();
                }
            });
        }

    }

    private void isExistAccount() {
        final String account = et_account.getText().toString();
        // Accepts exactly 11 digits starting with 1: "13812345678" passes, while a 10-digit number
        // or one starting with 2 fails.
        if (!account.matches("^[1][0-9]{10}$")) {
            SweetAlertDialogFactory.build(getActivity(), SweetAlertDialog.WARNING_TYPE).setContentText("请输入有效的手机号码").show();
        } else {
            mLoadingDialog.show();
            Call<ResponseBody> call = mRestClient.getRestService().isExistAccount("IsExistAccount", account);
            call.enqueue(new BaseCallback() {
                @Override
                public void onResponse(String result) {
                    mLoadingDialog.dismiss();
                    try {
                        // An id of 1 means the number is already registered. The dialog's cancel
                        // button finishes the activity, and the form is locked to this number so
                        // only a password is asked for.
                        if (new JSONObject(result).getInt("id") == 1) {
                            SweetAlertDialogFactory.build(getActivity(), SweetAlertDialog.SUCCESS_TYPE, false).setContentText("手机号码:" + account + "已注册会员,请继续输入密码完成绑定").setConfirmText("继续").setCancelText("取消").setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    getActivity().finish();
                                }
                            }).show();
                            tv_commit.setVisibility(View.GONE);
                            et_account.setEnabled(false);
                            et_account.setClickable(false);
                            et_password.setVisibility(View.VISIBLE);
                            tv_binding.setVisibility(View.VISIBLE);
                        } else {
                            // When the number is not registered, the flow moves to
                            // AuthBindUserFragment with the same platform name and the number.
                            Bundle bundle = new Bundle();
                            bundle.putString("platform", getArguments().getString("platform"));
                            bundle.putString("account", account);
                            ((BaseActivity) getActivity()).addFragment(AuthBindPhoneFragment.this, AuthBindUserFragment.newInstance(bundle));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        SweetAlertDialogFactory.build(getActivity(), SweetAlertDialog.ERROR_TYPE).setContentText(getString(R.string.net_error_try_again)).show();
                    }
                }

                @Override
                public void onFailure(String error) {
                    LogUtils.e(error);
                    SweetAlertDialogFactory.build(getActivity(), SweetAlertDialog.ERROR_TYPE).setContentText(getString(R.string.net_error_try_again)).show();
                    mLoadingDialog.dismiss();
                }
            });
        }
    }


    private void getUserInfo() {
        // The user id is turned into a string by appending it to an empty string.
        Call<UserInfo> call = mRestClient.getRestService().getUserInfo("GetUsersInfo", Utils.getUser(getContext()).getUserid() + "");
        call.enqueue(new Callback<UserInfo>() {
            @Override
            public void onResponse(Call<UserInfo> call, Response<UserInfo> response) {
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                // The dialog is closed only if it is still showing.
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                // The id is compared as text, so only a numeric id of 1 counts as success.
                if ((response.body().getId() + "").equals("1")) {
                    SPUtils.put(getContext(), "user_info", new Gson().toJson(response.body()));
                    // Finishing the host activity ends the binding flow once the profile is saved.
                    getBaseActivity().finish();
                } else {
                    SweetAlertDialogFactory.build(getActivity(), SweetAlertDialog.ERROR_TYPE, false).setContentText(getString(R.string.login_data_error_and_login_again)).show();
                }
            }

            @Override
            public void onFailure(Call<UserInfo> call, Throwable t) {
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                t.printStackTrace();
                SweetAlertDialogFactory.build(getActivity(), SweetAlertDialog.ERROR_TYPE, false).setContentText(getString(R.string.login_data_error_and_login_again)).show();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        flag = false;
    }
}
