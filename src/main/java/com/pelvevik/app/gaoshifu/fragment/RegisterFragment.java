/*
 * Registers a new account from a phone number, verification code and password, then logs that
 * account in. Sending a code validates the number, starts a 120-second countdown on a background
 * thread that posts each remaining second to mHandler, and asks the server to send the code.
 * Registering validates every field, calls the register service, and on success saves the account
 * and password and chains autoLogin() and then getUserInfo(), each storing its result in SPUtils.
 * The loading dialog stays open across this chain and is closed at its end or by any failing step.
 * The static flag lets onDestroy stop the countdown thread.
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

import com.google.gson.Gson;
import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.activity.AppActivity;
import com.pelvevik.app.gaoshifu.bean.User;
import com.pelvevik.app.gaoshifu.bean.UserInfo;
import com.pelvevik.app.gaoshifu.logic.BaseCallback;
import com.pelvevik.app.gaoshifu.utils.LogUtils;
import com.pelvevik.app.gaoshifu.utils.NetWorkUtils;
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

public class RegisterFragment extends BaseFragment implements View.OnClickListener {


    EditText et_account;
    EditText et_pwd;
    EditText et_veriyCode;
    Button btn_sendVeriyCode;
    /**
     * Countdown length in seconds; the background loop sleeps one second per step.
     */
    private static final int SEND_CODE_INTERVAL = 120;
    /**
     * Seconds left before the send button is enabled again, decremented by the countdown thread
     * and read by mHandler through msg.what.
     */
    int timer = 0;
    /**
     * Static, so it is shared by every instance; onDestroy clearing it stops any countdown still
     * running.
     */
    private static boolean flag = false;

    /**
     * initView sets the title only once, so it is set again each time the fragment is shown after
     * being hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden){
            ((AppActivity) getActivity()).setTitle(getString(R.string.title_fast_register));
        }
    }

    @Override
    protected void initView(View view, Bundle saveInstanceState) {
        ((AppActivity)getActivity()).setTitle(getString(R.string.title_fast_register));

        et_account = view.findViewById(R.id.et_account);
        et_veriyCode = view.findViewById(R.id.et_veriyCode);
        et_pwd = view.findViewById(R.id.et_pwd);
        btn_sendVeriyCode = view.findViewById(R.id.btn_sendVeriyCode);
        btn_sendVeriyCode.setOnClickListener(this);
        view.findViewById(R.id.tv_commit).setOnClickListener(this);
        view.findViewById(R.id.tv_login).setOnClickListener(this);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_register;
    }


    public static RegisterFragment newInstance(){
        return new RegisterFragment();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_commit:
                registerUser();
                break;
            case R.id.btn_sendVeriyCode:
                sendVeriyCode();
                break;

            case R.id.tv_login:
                // Switches to the login screen, passing this fragment as the current one.
                getBaseActivity().addFragment(this,LoginFragment.newInstance());
                break;

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The countdown loop checks this flag once per second, so its thread ends within a second
        // instead of posting to a destroyed view.
        flag = false;
    }

    /**
     * Checks the account, locks the send button for SEND_CODE_INTERVAL seconds, then requests the
     * code. An empty or malformed account shows a toast and does nothing else.
     */
    private void sendVeriyCode() {
        String account = et_account.getText().toString().trim();
        if(TextUtils.isEmpty(account)){
            Utils.showToast(getBaseActivity(),getString(R.string.please_input_account));
        }else if(!account.matches("^[1][0-9]{10}$")){
            Utils.showToast(getBaseActivity(),getString(R.string.please_check_your_account));
        }else {
            // The countdown starts before the request, so the button stays locked for the full
            // interval even if sending fails.
            timer = SEND_CODE_INTERVAL;
            btn_sendVeriyCode.setBackgroundResource(R.color.gray);
            btn_sendVeriyCode.setClickable(false);
            flag = true;
            // Count down once per second until the send button is re-enabled
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The post-decrement checks the old value: starting at 120 it posts 119, 118
                    // and so on down to 0, one per second, and then stops when the check sees 0.
                    // If flag is cleared first, the loop ends without posting 0.
                    while (timer-- > 0 && flag){
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        mHandler.sendEmptyMessage(timer);
                    }
                }
            }).start();
            Call<ResponseBody> call = mRestClient.getRestService().sendAuthCode("GetRegisterVeriyCode",account);
            getBaseActivity().showLoadingDialog();
            call.enqueue(new BaseCallback() {
                @Override
                public void onResponse(String result) {
                    getBaseActivity().dismissLoadingDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // The server's msg is shown whether or not the code was sent; a body that
                        // is not JSON shows nothing.
                        new AppDialog(getBaseActivity(), getString(R.string.tip), jsonObject.getString("msg"), getString(R.string.ok), null).show();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(String error) {
                    getBaseActivity().dismissLoadingDialog();
                    new AppDialog(getBaseActivity(), getString(R.string.tip), getString(R.string.net_error_try_again), getString(R.string.ok), null).show();
                }
            });
        }
    }


    /**
     * Validates the fields in order (account present, account format, code present, password
     * present, password at least 6 characters) and stops at the first failure with a toast.
     */
    private void registerUser() {
        final String account = et_account.getText().toString().trim();
        if(TextUtils.isEmpty(account)){
            Utils.showToast(getBaseActivity(),getString(R.string.please_input_account));
            return;
        }
        if(!account.matches("^[1][0-9]{10}$")){
            Utils.showToast(getBaseActivity(),getString(R.string.please_check_your_account));
            return;
        }

        String veriyCode = et_veriyCode.getText().toString().trim();
        if(TextUtils.isEmpty(veriyCode)){
            Utils.showToast(getBaseActivity(),getString(R.string.please_input_auth_code));
            return;
        }

        final String pwd = et_pwd.getText().toString().trim();
        if(TextUtils.isEmpty(pwd)){
            Utils.showToast(getBaseActivity(),getString(R.string.please_input_pwd));
            return;
        }
        // The length is checked after trimming, so surrounding spaces do not count toward the 6.
        if(pwd.length() < 6){
            Utils.showToast(getBaseActivity(),getString(R.string.password_cannot_be_less_than_six));
            return;
        }
        // The four trailing parameters are sent as empty strings.
        Call<ResponseBody> data = mRestClient.getRestService().register("UserRegion",account,pwd,veriyCode,"","","","");
        mLoadingDialog.show();
        data.enqueue(new BaseCallback() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // On success the loading dialog is not dismissed here; autoLogin() and
                    // getUserInfo() keep it open and close it when the chain ends.
                    if(object.getString("id").equals("1")){
                        SPUtils.put(getActivity(),"user_account",account);
                        SPUtils.put(getActivity(),"user_pwd",pwd);
                        SPUtils.put(getActivity(), "is_login", true);
                        autoLogin();
                    }else {
                        mLoadingDialog.dismiss();
                        SweetAlertDialogFactory.build(getActivity(), SweetAlertDialog.ERROR_TYPE).setContentText(object.getString("msg")).show();
                    }
                } catch (JSONException e) {
                    mLoadingDialog.dismiss();
                    e.printStackTrace();
                    SweetAlertDialogFactory.build(getActivity(), SweetAlertDialog.ERROR_TYPE).setContentText(getString(R.string.register_error)).show();
                }
                // Logs the raw response after either branch, including after a parse error.
                LogUtils.d("login", result);
            }

            @Override
            public void onFailure(String error) {
                new AppDialog(getActivity(), null, error, getString(R.string.text_confim), null).show();
                mLoadingDialog.dismiss();
            }
        });
    }
    /**
     * Runs the countdown display: msg.what is the seconds left, shown as "N s".
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            btn_sendVeriyCode.setText((msg.what) + " s");

            // At 0 the countdown text is replaced by the send label, and the button becomes
            // clickable and green again.
            if(msg.what == 0){
                btn_sendVeriyCode.setText(getString(R.string.send_auth_code));
                btn_sendVeriyCode.setClickable(true);
                btn_sendVeriyCode.setBackgroundResource(R.color.green_text);
            }
        }
    };

    /**
     * Logs in with the account and password that registerUser() has just saved, then loads the
     * user's profile. On rejection or failure it clears the stored login state and removes this
     * fragment once the dialog is confirmed.
     */
    private void autoLogin() {
        // With no network it returns without any request and without dismissing the loading
        // dialog.
        if(!NetWorkUtils.isNetworkConnected(getContext())){
            return;
        }
        // Reads the values back from SPUtils, with "" as the default.
        final String account = (String) SPUtils.get(getActivity(),"user_account","");
        final String pwd = (String) SPUtils.get(getActivity(),"user_pwd","");
        Call<User> call = mRestClient.getRestService().login("UserLogin",account,pwd);
        call.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                if(response.body().getId() == 1) {
                    // The whole User response is stored as JSON under "user_login_info", and
                    // login_platform is set to "" for this account login.
                    String userInfo = new Gson().toJson(response.body());
                    SPUtils.put(getContext(), "user_account", account);
                    SPUtils.put(getContext(), "user_pwd", pwd);
                    SPUtils.put(getContext(), "user_login_info", userInfo);
                    SPUtils.put(getContext(), "is_login", true);
                    SPUtils.put(getContext(), "login_platform", "");
                    // Called only after the login data above has been stored.
                    getUserInfo();
                }else {
                    mLoadingDialog.dismiss();
                    // A rejected login clears is_login, user_login_info and login_platform, but
                    // the saved account and password stay.
                    SPUtils.put(getContext(), "is_login", false);
                    SPUtils.put(getContext(), "user_login_info", "");
                    SPUtils.put(getContext(), "login_platform", "");
                    SweetAlertDialogFactory.build(getActivity(), SweetAlertDialog.ERROR_TYPE,false).setTitleText(getString(R.string.tip)).setContentText(getString(R.string.login_data_error_and_login_again)).setConfirmText(getString(R.string.login_again)).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                            getBaseActivity().removeFragment();
                        }
                    }).show();
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                mLoadingDialog.dismiss();
                t.printStackTrace();
                SPUtils.put(getContext(), "is_login", false);
                SPUtils.put(getContext(), "user_login_info", "");
                SPUtils.put(getContext(), "login_platform", "");
                SweetAlertDialogFactory.build(getActivity(), SweetAlertDialog.ERROR_TYPE,false).setTitleText(getString(R.string.tip)).setContentText(getString(R.string.login_data_error_and_login_again)).setConfirmText(getString(R.string.login_again)).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        getBaseActivity().removeFragment();
                    }
                }).show();
            }
        });
    }

    /**
     * Loads the profile for the logged-in user and stores it as JSON under "user_info". It ends
     * the chain: it dismisses the loading dialog and, on success, closes the activity once the
     * dialog is confirmed.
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
                mLoadingDialog.dismiss();
                // Concatenating with "" compares the id as text, so this works whether getId()
                // returns a number or a String.
                if (("" + response.body().getId()).equals("1")) {
                    SPUtils.put(getContext(), "user_info", new Gson().toJson(response.body()));
                    SweetAlertDialogFactory.build(getActivity(), SweetAlertDialog.SUCCESS_TYPE,false).setContentText(getString(R.string.login_success)).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            // Confirming success finishes the host activity, so registration never
                            // comes back to this screen.
                            getActivity().finish();
                        }
                    }).show();

                } else {
                    new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.tip)).setContentText(getString(R.string.user_info_error_and_login_again)).setConfirmText(getString(R.string.text_confim)).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                            // A failed profile load removes this fragment on confirm, but the
                            // login data stored in autoLogin() stays.
                            getBaseActivity().removeFragment();
                        }
                    }).show();
                }
            }

            @Override
            public void onFailure(Call<UserInfo> call, Throwable t) {
                mLoadingDialog.dismiss();
                t.printStackTrace();
                new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.tip)).setContentText(getString(R.string.user_info_error_and_login_again)).setConfirmText(getString(R.string.text_confim)).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        getBaseActivity().removeFragment();
                    }
                }).show();
            }
        });
    }
}
