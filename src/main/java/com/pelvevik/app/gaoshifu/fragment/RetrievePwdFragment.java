/*
 * Lets a user reset the password with an account, a verification code sent to it and a new
 * password. The send-code button runs sendVeriyCode, which checks the account, starts a background
 * countdown that passes each remaining second to mHandler, and requests a code from the server.
 * mHandler relabels the button and re-enables it when the count reaches zero. The commit view runs
 * retrievePassword, which validates all three inputs before submitting them. initView pre-fills
 * the account from storage under user_account, and a successful reset writes it back there.
 */
package com.pelvevik.app.gaoshifu.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.activity.AppActivity;
import com.pelvevik.app.gaoshifu.logic.BaseCallback;
import com.pelvevik.app.gaoshifu.utils.LogUtils;
import com.pelvevik.app.gaoshifu.utils.SPUtils;
import com.pelvevik.app.gaoshifu.utils.Utils;
import com.pelvevik.app.gaoshifu.views.AppDialog;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * desc: 密码找回界面
 */
public class RetrievePwdFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Showing a hidden fragment does not recreate its view, so the title set in initView is
     * reapplied here each time the fragment becomes visible again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden)
            ((AppActivity)getActivity()).setTitle(getString(R.string.title_retrieve_pwd));
    }

    @Override
    protected void initView(View view, Bundle saveInstanceState) {
        ((AppActivity)getActivity()).setTitle(getString(R.string.title_retrieve_pwd));
        et_account=view.findViewById(R.id.et_account);
        et_veriyCode=view.findViewById(R.id.et_veriyCode);
        et_pwd=view.findViewById(R.id.et_pwd);
        btn_sendVeriyCode=view.findViewById(R.id.btn_sendVeriyCode);
        btn_sendVeriyCode.setOnClickListener(this);
        view.findViewById(R.id.tv_commit).setOnClickListener(this);

        // Pre-fills the account stored by an earlier successful reset, or an empty string when
        // nothing has been saved.
        et_account.setText((String) SPUtils.get(getBaseActivity(), "user_account",""));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_retrieve_pwd;
    }

    EditText et_account,et_veriyCode,et_pwd;
    Button btn_sendVeriyCode;

    public static RetrievePwdFragment newInstance() {
        return new RetrievePwdFragment();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_commit:
                retrievePassword();
                break;
            case R.id.btn_sendVeriyCode:
                sendVeriyCode();
                break;
        }
    }

    /**
     * Seconds left in the send-code countdown. sendVeriyCode sets it on the UI thread and the
     * countdown thread decrements it.
     */
    int timer=0;

    /**验证码每次发送间隔时间(s) 在规定时间内才能再次发送验证码*/
    private static final int  SEND_CODE_INTERVAL= 120;

    /**发送验证码*/
    private void sendVeriyCode(){
        String account=et_account.getText().toString().trim();
        if(TextUtils.isEmpty(account)){
            Utils.showToast(getBaseActivity(),getString(R.string.please_input_account));
            return;
        }
        // Accepts only 11 digits starting with 1. For example, 10000000000 passes, while a
        // 10-digit value or one starting with 2 gets the check-account toast.
        if(!account.matches("^[1][0-9]{10}$")){
            Utils.showToast(getBaseActivity(),getString(R.string.please_check_your_account));
            return;
        }

        // The countdown starts once the account passes validation and before the request is sent.
        // The button therefore stays disabled for the full interval whether or not the request
        // succeeds.
        timer = SEND_CODE_INTERVAL;
        //设置为不可重复取得验证码
        btn_sendVeriyCode.setBackgroundResource(R.color.gray);
        btn_sendVeriyCode.setClickable(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The post-decrement tests the old value. Starting from 120, each pass sleeps one
                // second and then sends 119, 118 and so on down to 0. That is 120 messages over
                // about two minutes, and timer is left at -1.
                while (timer-- >0){
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The remaining seconds travel as the message's what field, so the views are
                    // changed by mHandler rather than by this thread.
                    mHandler.sendEmptyMessage(timer);
                }
            }
        }).start();

        //发送验证码
        Call<ResponseBody>call= mRestClient.getRestService().sendCaptchaForRetrieve("GetVeriyCode",account);
        getBaseActivity().showLoadingDialog();
        // Unless the screen has been left, both callbacks dismiss the loading dialog first so it
        // closes on every outcome. If the reply is not valid JSON, the error is only printed and
        // no dialog appears.
        call.enqueue(new BaseCallback(){
            @Override
            public void onResponse(String result) {
                if (!isAdded()) {
                    return;
                }
                getBaseActivity().dismissLoadingDialog();
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    new AppDialog(getBaseActivity(),getString(R.string.tip),jsonObject.getString("msg"),getString(R.string.ok),null).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                if (!isAdded()) {
                    return;
                }
                getBaseActivity().dismissLoadingDialog();
                new AppDialog(getBaseActivity(),getString(R.string.tip),getString(R.string.net_error_try_again),getString(R.string.ok),null).show();
            }
        });
    }

    /**找回密码*/
    private void retrievePassword(){
        // Checks run in this order: account present, account format, code present, password
        // present, password length. The first one that fails shows its toast and stops the
        // submission.
        final String account=et_account.getText().toString().trim();
        if(TextUtils.isEmpty(account)){
            Utils.showToast(getBaseActivity(),getString(R.string.please_input_account));
            return;
        }
        if(!account.matches("^[1][0-9]{10}$")){
            Utils.showToast(getBaseActivity(),getString(R.string.please_check_your_account));
            return;
        }
        String veriyCode=et_veriyCode.getText().toString().trim();
        if(TextUtils.isEmpty(veriyCode)){
            Utils.showToast(getBaseActivity(),getString(R.string.please_input_auth_code));
            return;
        }
        String pwd=et_pwd.getText().toString().trim();
        if(TextUtils.isEmpty(pwd)){
            Utils.showToast(getBaseActivity(),getString(R.string.please_input_pwd));
            return;
        }

        // Length is measured after trimming, so "12345 " counts as 5 characters and is rejected.
        if(pwd.length()<6){

            Utils.showToast(getBaseActivity(),getString(R.string.password_cannot_be_less_than_six));
            return;
        }

        Call<ResponseBody> data= mRestClient.getRestService().retrievePassword("ForgetPassWord",account,pwd,veriyCode);
        getBaseActivity().showLoadingDialog();
        data.enqueue(new BaseCallback(){
            @Override
            public void onResponse(String result) {
                if (!isAdded()) {
                    return;
                }
                getBaseActivity().dismissLoadingDialog();
                try {
                    JSONObject object = new JSONObject(result);
                    // Success is an id field equal to the string "1". Any other value shows the
                    // server's msg and leaves the screen open for another try.
                    if (object.getString("id").equals("1")) {
                        // Saved before the fragment is removed, so the next visit to this screen
                        // is pre-filled with this account.
                        SPUtils.put(getActivity(), "user_account", account);
                        getBaseActivity().removeFragment();
                        Utils.showToast(getBaseActivity(), getString(R.string.update_success));

                    }else{
                        new AppDialog(getActivity(),null,new String(object.getString("msg")),getString(R.string.text_confim),null).show();
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON, or lacks id or msg, ends here with only a stack
                    // trace, after the loading dialog has closed.
                    e.printStackTrace();
                }
                // Sits after the try block, so the raw reply is logged on success, on a server
                // error and on a parse failure alike.
                LogUtils.d("login",result);
            }

            @Override
            public void onFailure(String error) {
                if (!isAdded()) {
                    return;
                }
                getBaseActivity().dismissLoadingDialog();
                new AppDialog(getActivity(),null,error,getString(R.string.text_confim),null).show();
            }
        });
    }

    /**发送成功后刷新验证码按钮文字*/
    @SuppressLint("HandlerLeak")
    Handler mHandler=new Handler(){
        // The no-argument Handler constructor binds it to the looper of the thread that constructs
        // the fragment, so this runs there and not on the countdown thread.
        @Override
        public void handleMessage(Message msg) {
            // msg.what is the remaining seconds; for example, 45 shows "45 s". At 0 that label is
            // replaced at once, and the button becomes clickable with its normal background.
            btn_sendVeriyCode.setText(msg.what +" s");
            if(msg.what==0){
                btn_sendVeriyCode.setText(R.string.send_auth_code);
                btn_sendVeriyCode.setClickable(true);
                btn_sendVeriyCode.setBackgroundResource(R.color.green_text);
            }
        }
    };

}
