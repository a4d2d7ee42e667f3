/*
 * Lets the user write a text review and a star rating for one goods item of an order, then submit
 * it to the server. onCreate rebuilds the item from the JSON in the arguments and reads the order
 * id, and initView shows the item's image and name. The commit button runs commitReviews, which
 * checks the text, then sends it with the rating, item id, order id and user id. On success the
 * fragment closes once the user confirms.
 */
package com.pelvevik.app.gaoshifu.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.activity.AppActivity;
import com.pelvevik.app.gaoshifu.bean.OrderGoods;
import com.pelvevik.app.gaoshifu.logic.BaseModel;
import com.pelvevik.app.gaoshifu.utils.LogUtils;
import com.pelvevik.app.gaoshifu.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GoodsReviewsFragment extends BaseFragment implements View.OnClickListener{

    TextView tv_title;
    SimpleDraweeView iv_icon;

    EditText et_reviews;
    RatingBar rb_bar;

    /**
     * Item under review, deserialized in onCreate; initView and commitReviews both read it, so the
     * arguments must be set before the fragment is created.
     */
    OrderGoods mGoods;
    long orderId;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) ((AppActivity)getActivity()).setTitle(getString(R.string.title_push_review));
    }

    public static GoodsReviewsFragment newInstance(){
        return new GoodsReviewsFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_goods_reviews;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the arguments built by GoodsOrderInfoFragment: goods JSON under "pass_data" and
        // the order id under "obj1". With newInstance() and no bundle, getArguments() is null and
        // this line throws.
        mGoods = new Gson().fromJson(getArguments().getString("pass_data"),OrderGoods.class);
        orderId = getArguments().getLong("obj1");
    }

    @Override
    protected void initView(View view, Bundle saveInstanceState) {

        ((AppActivity)getActivity()).setTitle(getString(R.string.title_push_review));

        view.findViewById(R.id.tv_commit).setOnClickListener(this);
        iv_icon = view.findViewById(R.id.iv_icon);
        tv_title = view.findViewById(R.id.tv_title);
        et_reviews = view.findViewById(R.id.et_reviews);
        rb_bar = view.findViewById(R.id.rb_bar);

        iv_icon.setImageURI(Utils.getRelUrl(mGoods.getGoods_images()));
        tv_title.setText(mGoods.getGoods_name());
    }

    public static GoodsReviewsFragment newInstance(Bundle bundle){
        GoodsReviewsFragment fragment = new GoodsReviewsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_commit:
                //提交评论
                commitReviews();
                break;
        }
    }

    /**
     * Checks the text before any request: after trimming it must be non-empty and then at least 15
     * characters long. Text of 14 characters after trimming shows the second toast and sends
     * nothing.
     */
    private void commitReviews(){
        String reviews = et_reviews.getText().toString().trim();

        if (TextUtils.isEmpty(reviews)){
            Utils.showToast(getBaseActivity(),getString(R.string.please_input_reviews));
            return;
        }

        if (reviews.length()<15){
            Utils.showToast(getBaseActivity(),getString(R.string.please_check_reviews));
            return;
        }

        // The cast drops the fraction, so a rating of 3.5 stars is sent as 3.
        int rating = (int) rb_bar.getRating();

        Call<BaseModel> call = mRestClient.getRestService().commitGoodsReviews("AddEvaluation"
                ,orderId, Utils.getUser(getBaseActivity()).getUserid(), reviews, rating,mGoods.getGoods_id());
        mLoadingDialog.show();
        call.enqueue(new Callback<BaseModel>() {
            @Override
            public void onResponse(Call<BaseModel> call, Response<BaseModel> response) {
                // A null body is turned into a network error dialog through onFailure.
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                mLoadingDialog.dismiss();
                if (response.body().success()){
                    // Only success closes the fragment, on confirm; the error dialogs leave the
                    // form open with its text so the user can submit again.
                    new SweetAlertDialog(getBaseActivity(),SweetAlertDialog.SUCCESS_TYPE)
                            .setTitleText(response.body().msg)
                            .setConfirmText(getString(R.string.text_confim))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                    getBaseActivity().removeFragment();
                                }
                            }).show();
                }else {
                    new SweetAlertDialog(getBaseActivity(),SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(response.body().msg)
                            .setConfirmText(getString(R.string.text_confim))
                    .show();
                }
            }

            @Override
            public void onFailure(Call<BaseModel> call, Throwable t) {
                mLoadingDialog.dismiss();
                LogUtils.d(TAG,t.getMessage());
                t.printStackTrace();
                new SweetAlertDialog(getBaseActivity(),SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(getString(R.string.net_error))
                        .setConfirmText(getString(R.string.text_confim))
                        .show();
            }
        });
    }
}
