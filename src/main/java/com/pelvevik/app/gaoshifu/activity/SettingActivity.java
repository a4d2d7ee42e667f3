/*
 * Settings screen covering the welcome-guide switch, logout, an about page, sharing the app and a
 * version check. Logout clears the stored login keys and any third-party authorization, then opens
 * LoginActivity. The version check reads a JSON reply and either starts the update service with
 * the returned URL or reports that the app is current.
 */
package com.pelvevik.app.gaoshifu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.fragment.BaseFragment;
import com.pelvevik.app.gaoshifu.logic.BaseCallback;
import com.pelvevik.app.gaoshifu.service.UpdateVersionService;
import com.pelvevik.app.gaoshifu.utils.LogUtils;
import com.pelvevik.app.gaoshifu.utils.SPUtils;
import com.pelvevik.app.gaoshifu.utils.Utils;
import com.pelvevik.app.gaoshifu.views.AppDialog;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * 设置页面
 */
public class SettingActivity extends AppActivity{

    @Override
    protected int getContentViewId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewVisibility(R.id.iv_back, View.VISIBLE);
        setTitle(getString(R.string.title_setting));
        findViewById(R.id.tv_logout).setOnClickListener(this);
        TextView tv_version = findViewById(R.id.tv_version);
        // The displayed version text is fixed here and not read from the package.
        tv_version.setText("1.5.8");
        findViewById(R.id.ll_about).setOnClickListener(this);
        findViewById(R.id.ll_share).setOnClickListener(this);
        findViewById(R.id.ll_version).setOnClickListener(this);
        Switch switch_wel = findViewById(R.id.switch_wel);
        // Passing false as the default makes SPUtils return a Boolean when nothing is stored, so
        // the cast holds on first launch.
        switch_wel.setChecked((Boolean) SPUtils.get(this,"guide_switch",false));
        switch_wel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is written straight to preferences under "guide_switch".
                SPUtils.put(getContext(),"guide_switch", isChecked);
            }
        });
    }

    @Override
    protected BaseFragment getFirstFragment() {
        return null;
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.tv_logout: // 退出
                // Logged-in users get a confirm/cancel dialog. Everyone else gets a single-button
                // prompt that leads to the login screen.
                if (Utils.isLogin(getBaseContext())){
                    new AppDialog(this,  getString(R.string.tip),
                            getString(R.string.confirm_logout),getString(R.string.text_confirm),getString(R.string.text_cancel),
                            new AppDialog.DialogButtonOnClickListener() {
                                @Override
                                public void clickconfirm() {
                                    // The login info, user info and login flag are cleared before
                                    // the third-party account is handled, so the local state is
                                    // reset even when no platform is stored.
                                    SPUtils.put(SettingActivity.this, "user_login_info","");
                                    SPUtils.put(SettingActivity.this, "user_info","");
                                    SPUtils.put(SettingActivity.this,"is_login",false);
                                    String login_platform=SPUtils.get(SettingActivity.this,"login_platform","").toString();
                                    // The stored platform name looks up a ShareSDK platform. Its
                                    // account is removed only when the platform exists and its
                                    // authorization is still valid. The key is then emptied in
                                    // every case.
                                    Platform platform=ShareSDK.getPlatform(login_platform);
                                    if(platform!=null && platform.isAuthValid()){
                                        platform.removeAccount(true);
                                    }
                                    SPUtils.put(SettingActivity.this,"login_platform","");
                                    Intent intent = new Intent(getContext(),LoginActivity.class);
                                    startActivity(intent);
                                    // Finishing after starting LoginActivity keeps back from
                                    // returning to settings once logged out.
                                    finish();
                                }

                                @Override
                                public void clickcancel() {}
                            }).show();
                }else {
                    new AppDialog(this, getString(R.string.tip),
                            getString(R.string.please_login_first),getString(R.string.text_confirm),
                            new AppDialog.DialogButtonOnClickListener() {
                                @Override
                                public void clickconfirm() {
                                    Intent intent = new Intent(getBaseContext(),LoginActivity.class);
                                    startActivity(intent);
                                    finish();
                                }

                                @Override
                                public void clickcancel() {}
                            }).show();
                }
                break;
            case R.id.ll_about: // 关于
                // The about page opens in WebActivity with a fixed URL passed as the "url" extra.
                Intent intent=new Intent(getContext(),WebActivity.class);
                intent.putExtra("url", "http://www.company.example/wap/contactus.aspx");
                startActivity(intent);
                break;
            case R.id.ll_share:
                Utils.share(getContext(),"http://download.vendor.example/app/sf/download.html");
                break;
            case R.id.ll_version:
                updateVersion();
                break;
        }
    }

    private void updateVersion() {
        // The loading dialog is shown right after the call is built and is dismissed on both the
        // response and the failure path.
        Call<ResponseBody> call=mRestClient.getRestService().updateVersion();
        mLoadingDialog.show();
        call.enqueue(new BaseCallback() {
            @Override
            public void onResponse(String result) {
                mLoadingDialog.dismiss();
                try {
                    // getString and getInt throw JSONException when "url" or "version" is missing,
                    // so an incomplete reply falls into the catch block and shows the retry
                    // message.
                    JSONObject jsonObject=new JSONObject(result);
                    final String url =  jsonObject.getString("url");
                    int version = jsonObject.getInt("version");
                    // The server's version is compared with the fixed threshold 58. For example,
                    // 59 opens the update prompt, while 58 or lower reports that the app is
                    // already current.
                    if (version > 58){
                        new SweetAlertDialog(getContext(), SweetAlertDialog.NORMAL_TYPE)
                                .setTitleText("更新")
                                .setContentText("发现新版本,是否更新\n")
                                .setConfirmText("更新")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        Intent intent = new Intent(UpdateVersionService.ACTION_UPDATE_VERSION);
                                        intent.putExtra("downLoadUrl", url);
                                        // Setting the package makes the action intent explicit to
                                        // this app, which startService requires for service
                                        // intents on newer Android versions.
                                        intent.setPackage(getPackageName());
                                        startService(intent);
                                        sweetAlertDialog.dismiss();
                                    }
                                }).setCancelText("取消").show();
                    }else {
                        new SweetAlertDialog(getContext(), SweetAlertDialog.NORMAL_TYPE)
                                .setTitleText(getString(R.string.tip))
                                .setContentText("当前已是最新版本\n")
                                .setConfirmText(getString(R.string.ok)).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The loading dialog is dismissed again on the parse-error path; it is already
                    // closed at the top of onResponse.
                    mLoadingDialog.dismiss();
                    LogUtils.e(TAG,"获取版本更新失败");
                    LogUtils.e(TAG,e.getMessage());
                    new SweetAlertDialog(getContext(), SweetAlertDialog.NORMAL_TYPE)
                            .setTitleText(getString(R.string.tip))
                            .setContentText(getString(R.string.net_error_try_again))
                            .setConfirmText(getString(R.string.ok)).show();
                }
            }

            @Override
            public void onFailure(String error) {
                // Network failures show the same retry message as a reply that cannot be parsed.
                mLoadingDialog.dismiss();
                new SweetAlertDialog(getContext(), SweetAlertDialog.NORMAL_TYPE)
                        .setTitleText(getString(R.string.tip))
                        .setContentText(getString(R.string.net_error_try_again))
                        .setConfirmText(getString(R.string.ok)).show();
            }
        });
    }

    /**
     * Returns the activity itself for dialogs, intents and preference writes.
     */
    private Context getContext(){
        return this;
    }
}
