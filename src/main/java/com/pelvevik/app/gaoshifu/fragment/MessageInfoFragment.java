/*
 * Shows one message: onCreate reads its id from the arguments, initView sets the title and looks
 * up the three text views, and onViewCreated starts the GetMailInfo request, whose reply fills the
 * title, post time and content.
 */
package com.pelvevik.app.gaoshifu.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.activity.AppActivity;
import com.pelvevik.app.gaoshifu.bean.Message;
import com.pelvevik.app.gaoshifu.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessageInfoFragment extends BaseFragment {

    String msgId;
    TextView tv_title,tv_date,tv_context;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs arguments carrying the message id as a String under pass_data, as
        // newInstance(Bundle) sets them.
        msgId= getArguments().getString("pass_data");
    }
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message_info;
    }

    @Override
    protected void initView(View view, Bundle saveInstanceState) {
        ((AppActivity) getBaseActivity()).setTitle(getString(R.string.title_message));

        tv_title = view.findViewById(R.id.tv_title);
        tv_date = view.findViewById(R.id.tv_date);
        tv_context = view.findViewById(R.id.tv_context);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Loading starts once the view exists, so the reply can write into the text views looked
        // up in initView.
        loadData();
    }

    private void loadData() {
        // Sends the logged-in user's id along with the message id, so a stored user is expected
        // here.
        Call<Message> call = mRestClient.getRestService().getMessageInfo("GetMailInfo", Utils.getUser(getBaseActivity()).getUserid(), msgId);
        mLoadingDialog.show();
        call.enqueue(new Callback<Message>() {
            @Override
            public void onResponse(Call<Message> call, Response<Message> response) {
                // A reply that lands after the fragment is detached is ignored before any view is
                // touched.
                if (!isAdded()) {
                    return;
                }
                // A bodiless reply goes through onFailure, which closes the dialog and shows the
                // network error.
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                mLoadingDialog.dismiss();
                tv_title.setText(response.body().getTitle());
                tv_date.setText(response.body().getPost_time());
                tv_context.setText(response.body().getContent());
            }

            @Override
            public void onFailure(Call<Message> call, Throwable t) {
                if (!isAdded()) {
                    return;
                }
                mLoadingDialog.dismiss();
                t.printStackTrace();
                new SweetAlertDialog(getBaseActivity(),SweetAlertDialog.ERROR_TYPE)
                        .setContentText(getString(R.string.net_error_n))
                        .setConfirmText(getString(R.string.ok))
                        .show();
            }
        });

    }
    /**
     * The bundle must carry the message id, since onCreate reads it from the arguments without
     * checking.
     */
    public static MessageInfoFragment newInstance(Bundle bundle){
        MessageInfoFragment fragment = new MessageInfoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
