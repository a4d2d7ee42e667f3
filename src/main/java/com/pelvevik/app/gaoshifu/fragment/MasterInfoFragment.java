/*
 * Shows one master's profile and lets the viewer call, open the case list, read or write reviews,
 * and send a praise. The Master arrives as JSON in the arguments. initData takes its user id into
 * userId, fetches the full UserInfo with the GetUsersInfo request and fills the views. It runs
 * from initView, from onResume and each time the fragment is shown again. onClick routes taps to
 * other screens by userId and sends users who are not logged in to LoginActivity before reviewing
 * or praising; praiseForMaster posts a praise and raises the shown count on success. Both requests
 * show mLoadingDialog and dismiss it on reply or failure.
 */
package com.pelvevik.app.gaoshifu.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.activity.AppActivity;
import com.pelvevik.app.gaoshifu.activity.CaseListActivity;
import com.pelvevik.app.gaoshifu.activity.LoginActivity;
import com.pelvevik.app.gaoshifu.bean.Master;
import com.pelvevik.app.gaoshifu.bean.UserInfo;
import com.pelvevik.app.gaoshifu.logic.BaseModel;
import com.pelvevik.app.gaoshifu.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * @function 师傅主页
 */
public class MasterInfoFragment extends BaseFragment implements View.OnClickListener {
    /**
     * User id of the shown master, read from the arguments by initData; onClick passes it to the
     * case list, the review list, the review form and the praise request.
     */
    long userId;

    SimpleDraweeView iv_icon;
    TextView tv_name, tv_phone, tv_special, tv_city, tv_remark,tv_workyears;
    RatingBar rb_rating;
    TextView tv_reviewsCount, tv_praiseCount;
    /**
     * Row that dials the shown number; initData makes it visible and clickable only for a profile
     * whose identity_type is 2.
     */
    View callView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_master_info;
    }

    /**
     * On becoming visible again the title is reset and the profile is fetched again, so the counts
     * and fields reflect the server's current state.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            ((AppActivity) getActivity()).setTitle(getString(R.string.title_gaoshifu));
            initData();
        }
    }

    @Override
    protected void initView(View view, Bundle saveInstanceState) {
        ((AppActivity) getActivity()).setTitle(getString(R.string.title_gaoshifu));
        iv_icon = view.findViewById(R.id.iv_icon);
        tv_name = view.findViewById(R.id.tv_name);
        rb_rating = view.findViewById(R.id.rb_rating);
        tv_special = view.findViewById(R.id.tv_special);
        tv_phone = view.findViewById(R.id.tv_phone);
        tv_workyears = view.findViewById(R.id.tv_workyears);
        tv_city = view.findViewById(R.id.tv_city);
        tv_reviewsCount = view.findViewById(R.id.tv_reviewsCount);
        tv_praiseCount = view.findViewById(R.id.tv_praiseCount);
        tv_remark = view.findViewById(R.id.tv_remark);
        callView = view.findViewById(R.id.ll_call);


        view.findViewById(R.id.ll_showcase).setOnClickListener(this);
        view.findViewById(R.id.ll_reviews).setOnClickListener(this);
        view.findViewById(R.id.tv_commit).setOnClickListener(this);
        view.findViewById(R.id.ll_review).setOnClickListener(this);
        view.findViewById(R.id.ll_praise).setOnClickListener(this);
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    private void initData() {
        // Only the user id is taken from the passed Master; every field shown on screen comes from
        // the GetUsersInfo reply instead.
        Master master = new Gson().fromJson(getArguments().getString("pass_data"), Master.class);
        userId = master.getUserid();
        // The id is sent to the service as text, so a userId of 42 goes out as "42".
        Call<UserInfo> call = mRestClient.getRestService().getUserInfo("GetUsersInfo",userId + "");
        mLoadingDialog.show();
        call.enqueue(new Callback<UserInfo>() {
            @Override
            public void onResponse(Call<UserInfo> call, Response<UserInfo> response) {
                // A reply without a body, such as an HTTP error, is handed to onFailure so the
                // dialog is dismissed and the stack trace printed in one place.
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                mLoadingDialog.dismiss();
                // Fields are filled only when the reply's id is 1; for any other id the dialog
                // closes and the views keep what they held before.
                if(response.body().getId() == 1){
                    // Counts become text by appending an empty string; praiseForMaster later
                    // parses tv_praiseCount back into an int, so it must hold a plain number.
                    tv_reviewsCount.setText(response.body().getPingcount() + "");
                    tv_praiseCount.setText(response.body().getZancount() + "");
                    tv_remark.setText(response.body().getIntroduction());
                    iv_icon.setImageURI(response.body().getUser_log());
                    tv_name.setText(response.body().getReal_name());
                    tv_special.setText(response.body().getWordtype());
                    rb_rating.setRating(response.body().getStarleve());
                    tv_city.setText(response.body().getCityname());
                    tv_workyears.setText(response.body().getWorkyears());
                    String phone = response.body().getTelephone();
                    // Only when identity_type is 2 is the full number shown and the call row
                    // enabled; otherwise tv_phone holds what Utils.getSecretivePhone returns for
                    // the number, and the call row is not touched here.
                    if (response.body().getIdentity_type() == 2) {
                        callView.setVisibility(View.VISIBLE);
                        // The listener is attached here rather than in initView, so taps on the
                        // call row reach onClick only after such a profile has loaded.
                        callView.setOnClickListener(MasterInfoFragment.this);
                        tv_phone.setText(phone);
                    } else {
                        tv_phone.setText(Utils.getSecretivePhone(phone));
                    }
                }
            }

            @Override
            public void onFailure(Call<UserInfo> call, Throwable t) {
                t.printStackTrace();
                mLoadingDialog.dismiss();
            }
        });
    }

    public static MasterInfoFragment newInstance() {
        return new MasterInfoFragment();
    }

    /**
     * The bundle has to hold the Master as JSON under "pass_data", as initData reads it back that
     * way.
     */
    public static MasterInfoFragment newInstance(Bundle bundle) {
        MasterInfoFragment fragment = new MasterInfoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onClick(View v) {
        Bundle bundle;
        switch (v.getId()) {
            case R.id.ll_call:
                // Dials whatever tv_phone shows, so it relies on initData having put the full
                // number there; an empty field makes the tap do nothing. ACTION_CALL places the
                // call at once and needs the CALL_PHONE permission.
                if(!TextUtils.isEmpty(tv_phone.getText().toString())){
                    Intent call = new Intent(Intent.ACTION_CALL);
                    call.setData(Uri.parse("tel:" + tv_phone.getText().toString()));
                    startActivity(call);
                }
                break;
            case R.id.ll_showcase:
                Intent intent = new Intent(getBaseActivity(), CaseListActivity.class);
                intent.putExtra("pass_data", userId);
                intent.putExtra("obj1", false);
                startActivity(intent);
                break;
            case R.id.ll_reviews:
                bundle = new Bundle();
                bundle.putLong("pass_data", userId);
                getBaseActivity().addFragment(this, ReviewsListFragment.newInstance(bundle));
                break;
            // The submit button and the review row share one branch: a user who is not logged in
            // is sent to LoginActivity with a toast, anyone else gets the review form for this
            // master.
            case R.id.tv_commit:
            case R.id.ll_review:
                if (!Utils.isLogin(getBaseActivity())) {
                    Intent loginIntent = new Intent(getBaseActivity(), LoginActivity.class);
                    startActivity(loginIntent);
                    Utils.showToast(getBaseActivity(), getString(R.string.please_login_first));
                } else {
                    bundle = new Bundle();
                    bundle.putLong("pass_data", userId);
                    getBaseActivity().addFragment(this, ReviewsFragment.newInstance(bundle));
                }
                break;
            case R.id.ll_praise:
                // Praising also needs a login; without one the user is sent to log in and no
                // request is made.
                if (!Utils.isLogin(getBaseActivity())) {
                    Intent loginIntent = new Intent(getBaseActivity(), LoginActivity.class);
                    startActivity(loginIntent);
                    Utils.showToast(getBaseActivity(), getString(R.string.please_login_first));
                } else {
                    praiseForMaster();
                }
                break;
        }
    }

    private void praiseForMaster() {
        // Sends the logged-in user's id and the master's id with the AddOrUpdateZan action.
        Call<BaseModel> call = mRestClient.getRestService().praiseForMaster("AddOrUpdateZan",Utils.getUser(getBaseActivity()).getUserid(), userId);
        mLoadingDialog.show();
        call.enqueue(new Callback<BaseModel>() {
            @Override
            public void onResponse(Call<BaseModel> call, Response<BaseModel> response) {
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                mLoadingDialog.dismiss();
                // On success the count is not fetched again: the shown number is parsed and raised
                // by one, so "7" becomes 8, and the server message is shown; otherwise the same
                // message is shown as an error.
                if (response.body().success()) {
                    String praise = tv_praiseCount.getText().toString().trim();
                    tv_praiseCount.setText((Integer.parseInt(praise) + 1) + "");
                    new SweetAlertDialog(getBaseActivity(), SweetAlertDialog.SUCCESS_TYPE)
                            .setTitleText(response.body().msg)
                            .setConfirmText(getString(R.string.ok))
                            .show();
                } else {
                    new SweetAlertDialog(getBaseActivity(), SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(response.body().msg)
                            .setConfirmText(getString(R.string.ok))
                            .show();
                }
            }

            @Override
            public void onFailure(Call<BaseModel> call, Throwable t) {
                mLoadingDialog.dismiss();
                t.printStackTrace();
                new SweetAlertDialog(getBaseActivity(), SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(getString(R.string.net_error_try_again))
                        .setContentText(getString(R.string.ok))
                        .show();
            }
        });
    }
}
