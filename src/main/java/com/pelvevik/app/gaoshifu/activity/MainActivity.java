/*
 * Hosts the app's four bottom tabs and runs start-up checks against the backend. onCreate builds
 * the bottom bar, installs the home fragment, asks the server for a newer version and starts a
 * location lookup. onTabSelected then swaps fragments in the shared fl_content container by hiding
 * the others and showing, or lazily adding, the chosen one. On resume, a stored logged-in state
 * may trigger a password re-login and refreshes the unread-mail badge on the last tab. A city
 * picked by location or by the user is saved through SPUtils under location_city and
 * location_city_id, and then the created home and photo fragments are told to refresh.
 */
package com.pelvevik.app.gaoshifu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.ashokvarma.bottomnavigation.BadgeItem;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.bean.User;
import com.pelvevik.app.gaoshifu.bean.UserInfo;
import com.pelvevik.app.gaoshifu.fragment.TabHomeFragment;
import com.pelvevik.app.gaoshifu.fragment.TabMineFragment;
import com.pelvevik.app.gaoshifu.fragment.TabPhotoFragment;
import com.pelvevik.app.gaoshifu.fragment.TabShopFragment;
import com.pelvevik.app.gaoshifu.logic.BaseCallback;
import com.pelvevik.app.gaoshifu.logic.BaseModel;
import com.pelvevik.app.gaoshifu.service.LocationService;
import com.pelvevik.app.gaoshifu.service.UpdateVersionService;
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

/**
 * Acts as its own tab listener. The position passed to onTabSelected follows the order items are
 * added in onCreate: 0 home, 1 photo, 2 shop, 3 mine.
 */
public class MainActivity extends BaseActivity implements BottomNavigationBar.OnTabSelectedListener {

    private String TAG = MainActivity.class.getSimpleName();

    /**
     * Tab fragments are created on first selection and kept afterwards, so a null field means that
     * tab has not been shown yet. Home is the exception, because setDefaultFragment creates it up
     * front.
     */
    TabHomeFragment mHomeFragment;
    TabShopFragment mShopFragment;
    TabPhotoFragment mPhotoFragment;
    TabMineFragment mMineFragment;

    BottomNavigationBar mBottomNavigationBar;
    /**
     * Badge attached only to the fourth tab. getUserUnreadMsgCount sets its text to the count the
     * server returns.
     */
    BadgeItem mUnReadMsgCountBadgeItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mBottomNavigationBar = findViewById(R.id.bottom_navigation_bar);
        mBottomNavigationBar.setMode(BottomNavigationBar.MODE_FIXED);
        mBottomNavigationBar.setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC);
        mBottomNavigationBar.setActiveColor(R.color.bg_title).setInActiveColor(R.color.base_text).setBarBackgroundColor("#FFFFFF");
        // Starts with the text "0". setHideOnSelect(false) keeps the badge visible while its own
        // tab is selected.
        mUnReadMsgCountBadgeItem = new BadgeItem().setBorderWidth(5).setBackgroundColorResource(R.color.red_pressed).setText("0").setHideOnSelect(false);
        BottomNavigationItem homeBottomNavigationItem = new BottomNavigationItem(R.mipmap.tab_home, "首页");
        BottomNavigationItem photoBottomNavigationItem = new BottomNavigationItem(R.mipmap.tab_photo, "图库");
        BottomNavigationItem shopBottomNavigationItem = new BottomNavigationItem(R.mipmap.tab_shop, "商城");
        BottomNavigationItem mineBottomNavigationItem = new BottomNavigationItem(R.mipmap.tab_mine, "我的").setBadgeItem(mUnReadMsgCountBadgeItem);
        // The order of addItem calls fixes the tab positions used by onTabSelected and by the obj1
        // extra in onNewIntent.
        mBottomNavigationBar
                .addItem(homeBottomNavigationItem)
                .addItem(photoBottomNavigationItem)
                .addItem(shopBottomNavigationItem)
                .addItem(mineBottomNavigationItem)
                .setFirstSelectedPosition(0)
                .initialise();

        // Attached after initialise. The first home fragment comes from setDefaultFragment rather
        // than from a selection callback.
        mBottomNavigationBar.setTabSelectedListener(this);
        // Starts hidden until getUserUnreadMsgCount reports a count other than "0".
        mUnReadMsgCountBadgeItem.hide(false);
        // 检测 版本更新
        updateVersion();
        // mHomeFragment is assigned here, so a later successful switchCity can reach it through
        // updateCity.
        setDefaultFragment();
        verifyCity();
    }

    /**
     * When the running activity receives a new intent, the tab is chosen by the int extra obj1. It
     * defaults to 0 (home) when the intent or the extra is absent; for example, obj1 = 3 selects
     * the mine tab.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        int index = 0;
        if (intent != null && intent.hasExtra("obj1"))
        {
            index = intent.getIntExtra("obj1", 0);
        }
        mBottomNavigationBar.selectTab(index);
    }

    /**
     * Runs on every return to the activity, so the re-login and badge refresh repeat each time.
     * The null check on the stored user guards getUserUnreadMsgCount, which dereferences it
     * without checking.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(Utils.isLogin(getContext()))
        {
            autoLogin();
            if (Utils.getUser(MainActivity.this) != null)
            {
                getUserUnreadMsgCount();
            }
        }
    }

    /**
     * Asks the server for the stored user's mail count, which arrives as a string in the reply's
     * msg field. Any value but "0" is shown on the badge as-is; for example, msg "5" shows 5,
     * while "0" hides the badge. An HTTP reply with no body is routed to onFailure, which only
     * prints the stack trace. A body whose success() is false leaves the badge unchanged.
     */
    private void getUserUnreadMsgCount() {
        Call<BaseModel> call = mRestClient.getRestService().getUnreadMsgCount("GetMailCount", Utils.getUser(MainActivity.this).getUserid());
        call.enqueue(new Callback<BaseModel>() {
            @Override
            public void onResponse(Call<BaseModel> call, Response<BaseModel> response) {
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                if (response.body().success())
                {
                    if (!response.body().msg.equals("0"))
                    {
                        mUnReadMsgCountBadgeItem.show();
                        mUnReadMsgCountBadgeItem.setText(response.body().msg);
                    } else {
                        mUnReadMsgCountBadgeItem.hide();
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseModel> call, Throwable t) {
                t.printStackTrace();

            }
        });
    }

    /**
     * Fetches the latest version record as JSON with url and version fields, and offers an update
     * only when version is greater than 58. For example, 59 shows the dialog, and 58 or lower does
     * nothing. A missing field or malformed JSON is only logged, and request failures are ignored.
     */
    private void updateVersion()
    {
        Call<ResponseBody> call = mRestClient.getRestService().updateVersion();
        call.enqueue(new BaseCallback() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Declared final so the confirm listener below can read it after this method
                    // returns.
                    final String url = jsonObject.getString("url");
                    int version = jsonObject.getInt("version");
                    if (version > 58)
                    {
                        new SweetAlertDialog(getContext(), SweetAlertDialog.NORMAL_TYPE)
                                .setTitleText("更新")
                                .setContentText("发现新版本,是否更新\n")
                                .setConfirmText("更新")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        // The download URL travels to UpdateVersionService as the
                                        // downLoadUrl extra. setPackage limits the action-only
                                        // intent to this app's own package, which Android requires
                                        // when starting a service this way.
                                        Intent intent = new Intent(UpdateVersionService.ACTION_UPDATE_VERSION);
                                        intent.putExtra("downLoadUrl", url);
                                        intent.setPackage(getPackageName());
                                        startService(intent);
                                        sweetAlertDialog.dismiss();
                                    }
                                })
                                .setCancelText("取消")
                                .show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.e(TAG, "获取版本更新失败");
                    LogUtils.e(TAG, e.getMessage());
                }
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    /**
     * Re-authenticates with the account and password saved in SPUtils. It only runs when the
     * stored state says logged in, login_platform is empty and a network is connected, so any
     * non-empty login_platform skips it. A reply with id 1 rewrites the stored credentials, user
     * JSON, login flag and platform. Any other id clears the login flag and user info and shows a
     * dialog whose button opens LoginActivity. A reply with no body is routed to onFailure and
     * only printed.
     */
    private void autoLogin() {
        if(Utils.isLogin(this) && TextUtils.isEmpty(SPUtils.get(this, "login_platform", "").toString()) && NetWorkUtils.isNetworkConnected(getContext())) {
            // Declared final so the callback can write the same values back after a successful
            // login.
            final String account = (String) SPUtils.get(this, "user_account", "");
            final String pwd = (String) SPUtils.get(this, "user_pwd", "");
            Call<User> call = mRestClient.getRestService().login("UserLogin", account, pwd);
            call.enqueue(new Callback<User>() {
                @Override
                public void onResponse(Call<User> call, Response<User> response) {
                    if (response.body() == null) {
                        onFailure(call, new Throwable("HTTP " + response.code()));
                        return;
                    }
                    if (response.body().getId() == 1) {
                        // The whole User body is serialized with Gson and stored as
                        // user_login_info.
                        String user = new Gson().toJson(response.body());
                        SPUtils.put(getContext(), "user_account", account);
                        SPUtils.put(getContext(), "user_pwd", pwd);
                        SPUtils.put(getContext(), "user_login_info", user);
                        SPUtils.put(getContext(), "is_login", true);
                        // login_platform is kept empty so the next onResume still qualifies for
                        // this password re-login.
                        SPUtils.put(getContext(), "login_platform", "");
                    } else {
                        // 账号密码不正确
                        SPUtils.put(getContext(), "is_login", false);
                        // Clearing the stored login data here means the next onResume fails
                        // Utils.isLogin, because is_login is now false, and no re-login is
                        // attempted.
                        SPUtils.put(getContext(), "user_login_info", "");
                        SPUtils.put(getContext(), "login_platform", "");
                        SweetAlertDialogFactory.build(MainActivity.this, SweetAlertDialog.ERROR_TYPE, false)
                                .setTitleText(getString(R.string.tip))
                                .setContentText(getString(R.string.login_data_error_and_login_again))
                                .setConfirmText(getString(R.string.login_again))
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismiss();
                                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                                        startActivity(intent);

                                    }
                                })
                                .show();
                    }
                }

                @Override
                public void onFailure(Call<User> call, Throwable t) {
                    t.printStackTrace();
                }
            });
        }
    }

    /**
     * Loads the stored user's profile. The id is compared as a string, so an id that renders as
     * "1" counts as success whatever numeric type getId returns. On success the body is saved as
     * JSON under user_info; otherwise a dialog sends the user to LoginActivity.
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
                if ((response.body().getId() + "").equals("1"))
                {
                    SPUtils.put(getContext(), "user_info", new Gson().toJson(response.body()));
                } else {
                    new SweetAlertDialog(MainActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.tip))
                            .setContentText(getString(R.string.user_info_error_and_login_again))
                            .setConfirmText(getString(R.string.text_confim))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                                    startActivity(intent);

                                }
                            })
                            .show();
                }
            }

            @Override
            public void onFailure(Call<UserInfo> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }
    
    /**
     * Starts a location client and stops listening at the first fix that carries both an address
     * and a city. If a city was saved before and the fix differs, the user is asked whether to
     * switch. If no city was saved, switchCity runs at once. A saved city equal to the fix does
     * nothing.
     */
    private void verifyCity()
    {
        LocationService locationService = new LocationService(getContext());
        LocationClientOption option = locationService.getDefaultLocationClientOption();
        // Requests repeated fixes about every 1000 ms, so fixes without an address or city are
        // simply skipped until a usable one arrives.
        option.setScanSpan(1000);
        locationService.setLocationOption(option);
        locationService.registerListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                if (!TextUtils.isEmpty(bdLocation.getAddrStr()) && !TextUtils.isEmpty(bdLocation.getCity()))
                {
                    // Unregistering and stopping on the first usable fix keeps later fixes from
                    // repeating the prompt or the switch.
                    locationService.unregisterListener(this);
                    locationService.stop();
                    final String city = bdLocation.getCity();
                    String beforeCity = (String) SPUtils.get(MainActivity.this, "location_city", "");
                    // For example, saved "A" with fix "B" shows the prompt. Saved "A" with fix "A"
                    // matches neither branch and nothing happens. Nothing is saved here; only a
                    // confirmed switchCity writes location_city.
                    if(!TextUtils.isEmpty(beforeCity)  && !SPUtils.get(MainActivity.this, "location_city", "").equals(city))
                    {
                        new AppDialog(MainActivity.this,
                                getString(R.string.tip),
                                "检测到当前城市为 " + city + " ,是否切换城市",
                                getString(R.string.text_confirm),
                                getString(R.string.text_cancel),
                                new AppDialog.DialogButtonOnClickListener() {
                                    @Override
                                    public void clickconfirm() {
                                        switchCity(city);
                                    }

                                    @Override
                                    public void clickcancel() {

                                    }
                                })
                                .show();
                    }
                    else if(TextUtils.isEmpty(beforeCity))
                        switchCity(city);
                }
            }
        });
        // Called after the listener is registered, so the first fix is delivered to it.
        locationService.start();
    }
    
    /**
     * Reverse-geocodes a coordinate. The request takes the output format json and a
     * "latitude,longitude" string; for example, 39.9 and 116.4 become "39.9,116.4". A status of 0
     * means a result was found. The city then comes from result.addressComponent.city and passes
     * through the same compare-and-prompt rules as verifyCity.
     */
    private void getLocalCity(double latitude, double longitude)
    {
        Call<ResponseBody> call = mRestClient.getRestService().getCityNameByLocation("json",latitude + "," + longitude,"YOUR_BAIDU_MAP_AK");
        call.enqueue(new BaseCallback() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if((jsonObject.getInt("status") == 0))
                    {
                        JSONObject resultObject = jsonObject.getJSONObject("result");
                        final String city = resultObject.getJSONObject("addressComponent").getString("city");
                        resultObject.getString("formatted_address");
                        String beforeCity = (String) SPUtils.get(MainActivity.this, "location_city", "");
                        if(!TextUtils.isEmpty(beforeCity)  && !SPUtils.get(MainActivity.this, "location_city", "").equals(city))
                        {
                            new AppDialog(MainActivity.this,
                                    getString(R.string.tip),
                                    "检测到当前城市为 " + city + " ,是否切换城市",
                                    getString(R.string.text_confirm),
                                    getString(R.string.text_cancel),
                                    new AppDialog.DialogButtonOnClickListener() {
                                        @Override
                                        public void clickconfirm() {
                                            switchCity(city);
                                        }

                                        @Override
                                        public void clickcancel() {

                                        }
                                    })
                                    .show();
                        }
                        else if(TextUtils.isEmpty(beforeCity))
                            switchCity(city);

                        // Unlike verifyCity, the new city is saved here whenever status is 0. This
                        // happens before the user answers the prompt and before switchCity has a
                        // city id.
                        SPUtils.put(MainActivity.this, "location_city", city);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A request failure shows a dialog whose confirm only shows a toast; no retry is made.
            @Override
            public void onFailure(String error) {
                new AppDialog(MainActivity.this,
                        getString(R.string.tip),
                        getString(R.string.get_baidu_city_error_and_try_again),
                        getString(R.string.text_confirm),
                        new AppDialog.DialogButtonOnClickListener() {
                            @Override
                            public void clickconfirm() {
                                Utils.showToast(MainActivity.this, getString(R.string.positioned_error));
                            }

                            @Override
                            public void clickcancel() {

                            }
                        })
                        .show();
            }
        });
    }
    
    /**
     * Looks up the server's id for a city name; a reply with id "1" carries the city id in msg. On
     * success the name and id are saved, the created fragments are refreshed through updateCity,
     * and a success dialog names the city. Any other id shows an error dialog whose confirm calls
     * switchCity again with the same name, so it can repeat as long as the user keeps confirming.
     * A network failure shows a dialog that does nothing on confirm.
     */
    private void switchCity(final String city)
    {
        Call<ResponseBody> call = mRestClient.getRestService().getCityIdByName("GetLocationArea",city);
        call.enqueue(new BaseCallback() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // Android's JSONObject.getString also turns a numeric id into text, so both 1
                    // and "1" match.
                    if (object.getString("id").equals("1"))
                    {
                        String cityId = object.getString("msg");
                        // Name and id are written before updateCity runs, so the fragments can
                        // read a matching pair.
                        SPUtils.put(MainActivity.this, "location_city", city);
                        SPUtils.put(MainActivity.this, "location_city_id", cityId);
                        updateCity();
                        new SweetAlertDialog(getContext(), SweetAlertDialog.SUCCESS_TYPE).setTitleText("已切换到当前城市: " + city).setConfirmText(getString(R.string.ok)).show();
                    } else {
                        new AppDialog(MainActivity.this,
                                getString(R.string.tip),
                                getString(R.string.get_city_error),
                                getString(R.string.text_confirm),
                                new AppDialog.DialogButtonOnClickListener() {
                                    @Override
                                    public void clickconfirm() {
                                        switchCity(city);
                                    }

                                    @Override
                                    public void clickcancel() {

                                    }
                                })
                                .show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                new AppDialog(MainActivity.this,
                        getString(R.string.tip),
                        getString(R.string.get_city_error),
                        getString(R.string.text_confirm),
                        new AppDialog.DialogButtonOnClickListener() {
                            @Override
                            public void clickconfirm() {

                            }

                            @Override
                            public void clickcancel() {

                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Uses replace to put the first home fragment into fl_content. Later tab switches only hide
     * and show, so this instance stays the one held in mHomeFragment.
     */
    private void setDefaultFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        mHomeFragment = TabHomeFragment.newInstance();
        transaction.replace(R.id.fl_content, mHomeFragment);
        transaction.commit();
    }


    /**
     * Keeps every created tab fragment attached and only toggles visibility. The three others are
     * hidden if added, and the chosen one is shown, or created and added on first use. All changes
     * go into one transaction committed at the end. For example, selecting 2 for the first time
     * hides home, and photo or mine if added, then adds a new shop fragment. Positions outside 0
     * to 3 commit an empty transaction.
     */
    @Override
    public void onTabSelected(int position) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        switch (position) {
            case 0:
                // The isAdded checks skip fragments not yet attached to this manager, so hide is
                // only applied to fragments that are present.
                if (mPhotoFragment != null && mPhotoFragment.isAdded()) {
                    transaction.hide(mPhotoFragment);
                }
                if (mShopFragment != null && mShopFragment.isAdded()) {
                    transaction.hide(mShopFragment);
                }
                if (mMineFragment != null && mMineFragment.isAdded()) {
                    transaction.hide(mMineFragment);
                }
                // mHomeFragment is normally set by setDefaultFragment, so this branch usually
                // shows the existing fragment rather than adding a second one.
                if (mHomeFragment == null) {
                    mHomeFragment = TabHomeFragment.newInstance();
                    transaction.add(R.id.fl_content, mHomeFragment);
                } else {
                    transaction.show(mHomeFragment);
                }
                break;
            case 1:
                if (mHomeFragment != null && mHomeFragment.isAdded()) {
                    transaction.hide(mHomeFragment);
                }
                if (mShopFragment != null && mShopFragment.isAdded()) {
                    transaction.hide(mShopFragment);
                }
                if (mMineFragment != null && mMineFragment.isAdded()) {
                    transaction.hide(mMineFragment);
                }
                if (mPhotoFragment == null) {
                    mPhotoFragment = TabPhotoFragment.newInstance();
                    transaction.add(R.id.fl_content, mPhotoFragment);
                } else {
                    transaction.show(mPhotoFragment);
                }
                break;
            case 2:
                if (mHomeFragment != null && mHomeFragment.isAdded()) {
                    transaction.hide(mHomeFragment);
                }
                if (mPhotoFragment != null && mPhotoFragment.isAdded()) {
                    transaction.hide(mPhotoFragment);
                }
                if (mMineFragment != null && mMineFragment.isAdded()) {
                    transaction.hide(mMineFragment);
                }
                if (mShopFragment == null) {
                    mShopFragment = TabShopFragment.newInstance();
                    transaction.add(R.id.fl_content, mShopFragment);
                } else {
                    transaction.show(mShopFragment);
                }
                break;
            case 3:
                if (mHomeFragment != null && mHomeFragment.isAdded()) {
                    transaction.hide(mHomeFragment);
                }
                if (mPhotoFragment != null && mPhotoFragment.isAdded()) {
                    transaction.hide(mPhotoFragment);
                }
                if (mShopFragment != null && mShopFragment.isAdded()) {
                    transaction.hide(mShopFragment);
                }
                if (mMineFragment == null) {
                    mMineFragment = TabMineFragment.newInstance();
                    transaction.add(R.id.fl_content, mMineFragment);
                } else {
                    transaction.show(mMineFragment);
                }
                break;
            default:
                break;
        }
        transaction.commit();
    }

    @Override
    public void onTabUnselected(int position) {

    }

    /**
     * Reselecting the current tab does nothing, so its fragment is neither rebuilt nor refreshed.
     */
    @Override
    public void onTabReselected(int position) {

    }

    /**
     * Handles Back on key-down and returns true, so the default back handling does not run.
     * Instead a dialog appears. Its cancel button finishes the activity and ends the process with
     * System.exit(0). Its confirm button has no listener set here. Other keys go to the base
     * class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            new SweetAlertDialog(getContext(), SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(getString(R.string.exit_app))
                    .setCancelText(getString(R.string.logout))
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            MainActivity.this.finish();
                            System.exit(0);
                        }
                    })
                    .setConfirmText(getString(R.string.keep_login))
                    .show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Lets anonymous callbacks reach the activity as a Context without writing MainActivity.this.
     */
    Context getContext() {
        return this;
    }

    /**
     * This activity sets its layout with setContentView in onCreate and places fragments in
     * R.id.fl_content itself, so neither id returned here is used by its own code.
     */
    @Override
    protected int getContentViewId() {
        return 0;
    }

    @Override
    protected int getFragmentContentId() {
        return 0;
    }

    /**
     * Public entry point for a city change. Only the home and photo fragments are notified, and
     * only if they have already been created.
     */
    public void updateCity()
    {
        if(mHomeFragment != null) mHomeFragment.updateCity();
        if(mPhotoFragment != null) mPhotoFragment.updateCity();
    }
}
