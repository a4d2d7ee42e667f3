/*
 * Transfers points from the signed-in user to another account identified by a phone number. A text
 * watcher on the phone field looks up the receiver's name whenever the field holds eleven digits
 * starting with 1. A found name is shown in tv_name and focus moves to the amount field. commit
 * validates the inputs and asks for confirmation, showing the phone, the looked-up name and the
 * amount. Only after confirmation does it send the transfer, reporting the server's message in a
 * success or error dialog.
 */
package com.pelvevik.app.gaoshifu.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.activity.AppActivity;
import com.pelvevik.app.gaoshifu.logic.BaseCallback;
import com.pelvevik.app.gaoshifu.logic.BaseModel;
import com.pelvevik.app.gaoshifu.utils.Utils;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IntegralTransferFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Phone and amount inputs; tv_name shows the receiver's name found by getUserName.
     */
    EditText et_phone, et_integral;
    TextView tv_name;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            ((AppActivity) getActivity()).setTitle(getString(R.string.title_integral_transfer));
        }
    }

    @Override
    protected void initView(View view, Bundle saveInstanceState) {
        ((AppActivity) getActivity()).setTitle(getString(R.string.title_integral_transfer));
        view.findViewById(R.id.tv_commit).setOnClickListener(this);

        et_phone = view.findViewById(R.id.et_phone);
        et_integral = view.findViewById(R.id.et_integral);
        tv_name = view.findViewById(R.id.tv_name);

        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher detaches itself while handling a change and reattaches afterwards,
                // so edits made during handling cannot call it again.
                et_phone.removeTextChangedListener(this);
                // Example: "13800000000", eleven digits with a leading 1, triggers a lookup, while
                // "1380000" or "23800000000" hides the name; each further change that still
                // matches sends another lookup.
                if (s.toString().matches("^[1][0-9]{10}$")) {
                    getUserName();
                } else {
                    tv_name.setVisibility(View.GONE);
                }
                et_phone.addTextChangedListener(this);
            }
        });
    }

    private void getUserName() {
        // The previous number's name no longer applies; a failed lookup leaves it empty.
        tv_name.setText("");
        // Reads the field text untrimmed at call time and shows the shared loading dialog until
        // either callback dismisses it.
        Call<ResponseBody> call = mRestClient.getRestService().getUserNameByAccount("GetUserName", et_phone.getText().toString());
        mLoadingDialog.show();
        call.enqueue(new BaseCallback() {
            @Override
            public void onResponse(String result) {
                mLoadingDialog.dismiss();
                try {
                    JSONObject object = new JSONObject(result);
                    // An id of 1 marks a found account; otherwise the server's msg is shown and
                    // tv_name stays cleared.
                    if (object.getInt("id") == 1) {
                        // An empty real_name leaves tv_name empty.
                        if (!TextUtils.isEmpty(object.getString("real_name"))) {
                            tv_name.setVisibility(View.VISIBLE);
                            tv_name.setText(object.getString("real_name"));
                        }
                        et_integral.requestFocus();
                    } else {
                        new SweetAlertDialog(getBaseActivity(), SweetAlertDialog.WARNING_TYPE).setTitleText(object.getString("msg")).setConfirmText(getString(R.string.ok)).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                mLoadingDialog.dismiss();
                new SweetAlertDialog(getBaseActivity(), SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.net_error_try_again)).setConfirmText(getString(R.string.ok)).show();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_integral_transfer;
    }

    public static IntegralTransferFragment newInstance() {
        return new IntegralTransferFragment();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The commit button is the only click this fragment handles.
            case R.id.tv_commit:
                commit();
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in order and stop at the first problem: empty phone, then a phone not matching
     * the watcher's pattern, then an empty amount, each with its own toast.
     */
    private void commit() {
        final String phone = et_phone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Utils.showToast(getBaseActivity(), getString(R.string.please_input_transfer_number));
            return;
        }
        if (!phone.matches("^[1][0-9]{10}$")) {
            Utils.showToast(getBaseActivity(), getString(R.string.please_input_ok_phone));
            return;
        }
        String integral = et_integral.getText().toString().trim();
        if (TextUtils.isEmpty(integral)) {
            Utils.showToast(getBaseActivity(), getString(R.string.please_input_transfer_integral));
            return;
        } else {
            // Kept in a final local for use inside the confirmation listener.
            final String integralInfo = integral;
            // The confirmation text includes whatever tv_name holds, which is empty if no name was
            // found; nothing is sent unless the user confirms.
            new SweetAlertDialog(getContext(), SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(getString(R.string.tip))
                    .setContentText("点击确定，将转增" + phone + "( " + tv_name.getText().toString().trim() + " )" + integralInfo + "积分")
                    .setConfirmText(getString(R.string.ok))
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                            // The request carries the receiver's phone, the sender's user id and
                            // the amount as the trimmed typed text.
                            Call<BaseModel> call = mRestClient.getRestService().transferIntegral("PointTransmit", phone, Utils.getUser(getBaseActivity()).getUserid(), integralInfo);
                            mLoadingDialog.show();
                            call.enqueue(new Callback<BaseModel>() {
                                @Override
                                public void onResponse(Call<BaseModel> call, Response<BaseModel> response) {
                                    // A missing body is passed to onFailure, which dismisses the
                                    // loading dialog and shows the network error.
                                    if (response.body() == null) {
                                        onFailure(call, new Throwable("HTTP " + response.code()));
                                        return;
                                    }
                                    mLoadingDialog.dismiss();
                                    // success() chooses the dialog type; in both cases the title
                                    // is the server's msg.
                                    if (response.body().success()){
                                        new SweetAlertDialog(getBaseActivity(), SweetAlertDialog.SUCCESS_TYPE).setTitleText(response.body().msg).setConfirmText(getString(R.string.ok)).show();
                                    }else {
                                        new SweetAlertDialog(getBaseActivity(), SweetAlertDialog.ERROR_TYPE).setTitleText(response.body().msg).setConfirmText(getString(R.string.ok)).show();
                                    }
                                }

                                @Override
                                public void onFailure(Call<BaseModel> call, Throwable t) {
                                    mLoadingDialog.dismiss();
                                    t.printStackTrace();
                                    new SweetAlertDialog(getBaseActivity(), SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.net_error_try_again)).setConfirmText(getString(R.string.ok)).show();
                                }
                            });
                        }
                    })
                    .setCancelText(getString(R.string.text_cancel))
                    .show();
        }
    }
}
