/*
 * Lets the user rate and write a review. commitReviews reads the rating bar and the text,
 * validates the text, and posts both with the logged-in user's id and the long id passed as
 * pass_data. The reply appears in a success or error dialog, and confirming the success dialog
 * removes the fragment.
 */
package com.pelvevik.app.gaoshifu.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.activity.AppActivity;
import com.pelvevik.app.gaoshifu.logic.BaseModel;
import com.pelvevik.app.gaoshifu.utils.LogUtils;
import com.pelvevik.app.gaoshifu.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * DESC:评价订单
 */
public class ReviewsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Reapplies the review title whenever the fragment is shown again after being hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden)
            ((AppActivity)getActivity()).setTitle(getString(R.string.title_push_review));
    }

    @Override
    protected void initView(View view, Bundle saveInstanceState) {
        ((AppActivity)getActivity()).setTitle(getString(R.string.title_push_review));
        view.findViewById(R.id.tv_commit).setOnClickListener(this);
        et_reviews=view.findViewById(R.id.et_reviews);
        rb_bar=view.findViewById(R.id.rb_bar);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_master_reviews;
    }

    EditText et_reviews;
    RatingBar rb_bar;

    public static ReviewsFragment newInstance() {
        return new ReviewsFragment();
    }

    public static ReviewsFragment newInstance(Bundle bundle){
        ReviewsFragment fragment=new ReviewsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_commit:
                commitReviews();
                break;
        }
    }

    /**提交评价*/
    private void commitReviews(){
        String reviews=et_reviews.getText().toString().trim();
        if(TextUtils.isEmpty(reviews)) {
            Utils.showToast(getBaseActivity(),getString(R.string.please_input_reviews));
            return;
        }
        // Empty text gets its own message first; otherwise fewer than 15 trimmed characters, for
        // example 10, shows the please-check toast.
        if(reviews.length()<15) {
            Utils.showToast(getBaseActivity(),getString(R.string.please_check_reviews));
            return;
        }
        // The cast drops any fraction, so a rating of 3.5 is sent as score 3.
        int score= (int) rb_bar.getRating();
        // Needs an arguments bundle holding a long under pass_data, so this fragment has to be
        // created through newInstance(Bundle).
        Call<BaseModel>call= mRestClient.getRestService().pushMasterReviews("AddEvalForWorder",Utils.getUser(getBaseActivity()).getUserid(),
                getArguments().getLong("pass_data"),score,reviews);

        mLoadingDialog.show();
        call.enqueue(new Callback<BaseModel>() {
            @Override
            public void onResponse(Call<BaseModel> call, Response<BaseModel> response) {
                // A reply with no parsed body, such as an HTTP error status, goes to onFailure
                // with the status code in the message. That path closes the loading dialog and
                // shows the network-error dialog.
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                mLoadingDialog.dismiss();

                if(response.body().success()) {
                    new SweetAlertDialog(getBaseActivity(),SweetAlertDialog.SUCCESS_TYPE)
                            .setTitleText(response.body().msg).setConfirmText(getString(R.string.text_confim)).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                            // The fragment is removed only after the user confirms the success
                            // dialog.
                            getBaseActivity().removeFragment();
                        }
                    }).show();
                }else {

                    new SweetAlertDialog(getBaseActivity(),SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(response.body().msg).setConfirmText(getString(R.string.text_confim)).show();
                }
            }

            @Override
            public void onFailure(Call<BaseModel> call, Throwable t) {
                mLoadingDialog.dismiss();
                LogUtils.d(TAG,t.getMessage());
                t.printStackTrace();
                new SweetAlertDialog(getBaseActivity(),SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(getString(R.string.net_error)).setConfirmText(getString(R.string.text_confim)).show();
            }
        });
    }

}
