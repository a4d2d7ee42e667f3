/*
 * Shows one answer (its question and answer text) with the reviews under it, and lets a logged-in
 * user post a new review. The answer id arrives in the "pass_data" argument. initView reads it,
 * sets up the views once and calls loadData. loadData fills the text views, sets the title to the
 * question and builds the review adapter. onClick sends logged-in users to reviews(), which posts
 * the typed text and, on success, appends a locally built review to that same adapter. A server
 * error or network failure while loading shows a dialog whose confirm button removes this
 * fragment.
 */
package com.pelvevik.app.gaoshifu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.activity.AppActivity;
import com.pelvevik.app.gaoshifu.activity.LoginActivity;
import com.pelvevik.app.gaoshifu.adapter.AnswersReviewsAdapter;
import com.pelvevik.app.gaoshifu.bean.Answers;
import com.pelvevik.app.gaoshifu.bean.AnswersReviews;
import com.pelvevik.app.gaoshifu.bean.User;
import com.pelvevik.app.gaoshifu.logic.BaseCallback;
import com.pelvevik.app.gaoshifu.logic.BaseModel;
import com.pelvevik.app.gaoshifu.recycleviewdivider.HorizontalDividerItemDecoration;
import com.pelvevik.app.gaoshifu.utils.Constants;
import com.pelvevik.app.gaoshifu.utils.Utils;

import java.util.ArrayList;
import java.util.Date;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AnswersInfoFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Read from the arguments in initView and used as the key for both the info request and the
     * review post, so neither can run before initView.
     */
    String answersId;

    TextView tv_ask;
    TextView tv_answers;
    /**
     * Doubles as the marker that initView has already run: it is null only before the first setup.
     */
    RecyclerView rv_list;
    LinearLayoutManager mLayoutManager;
    AnswersReviewsAdapter mAdapter;
    EditText et_reviews;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With ADJUST_RESIZE the window is resized, not covered, when the soft keyboard opens for
        // the review box.
        getBaseActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        ((AppActivity) getBaseActivity()).setViewVisibility(R.id.tv_title, View.VISIBLE);
        ((AppActivity) getBaseActivity()).setViewVisibility(R.id.et_search, View.GONE);
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The title is set again each time the fragment is shown, because other fragments in the
        // same activity change it while this one is hidden.
        if(!hidden){
            ((AppActivity) getBaseActivity()).setTitle(getString(R.string.title_ansers_info));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_answers_info;
    }

    @Override
    protected void initView(View view, Bundle saveInstanceState) {

        // Skips setup when the fragment instance already has its views, so listeners, the divider
        // and the first loadData happen once per instance.
        if (rv_list == null) {
            ((AppActivity) getBaseActivity()).setTitle(getString(R.string.title_ansers_info));
            view.findViewById(R.id.tv_reviews).setOnClickListener(this);
            // getArguments() must be non-null here; newInstance is the path that supplies the
            // bundle.
            answersId = getArguments().getString("pass_data");

            tv_ask = view.findViewById(R.id.tv_ask);
            tv_answers = view.findViewById(R.id.tv_answers);

            rv_list = view.findViewById(R.id.rv_list);
            rv_list.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getBaseActivity()).build());

            et_reviews = view.findViewById(R.id.et_reviews);

            // canScrollVertically returns false, so the RecyclerView never scrolls vertically by
            // itself and drag gestures are left to its parents.
            mLayoutManager = new LinearLayoutManager(getBaseActivity(), LinearLayoutManager.VERTICAL, false) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            rv_list.setLayoutManager(mLayoutManager);

            loadData();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }


    /**
     * Sends the "GetAnswerInfo" operation with answersId. The loading dialog stays up until one of
     * the two callbacks dismisses it.
     */
    private void loadData() {
        Call<ResponseBody> call = mRestClient.getRestService().getAnswersInfo("GetAnswerInfo", answersId);
        mLoadingDialog.show();
        call.enqueue(new BaseCallback() {
            @Override
            public void onResponse(String result) {
                mLoadingDialog.dismiss();
                try {
                    // The body is parsed by hand. An "id" of 1 marks success, the answer sits
                    // under "reslut" and the reviews under "pinglist". Any other id shows the
                    // server's "msg".
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("id") == 1) {
                        Answers answers = new Gson().fromJson(object.getJSONObject("reslut").toString(), Answers.class);
                        tv_ask.setText(answers.getQuestion());
                        tv_answers.setText(answers.getAnswer());
                        ((AppActivity) getBaseActivity()).setTitle(answers.getQuestion());
                        // The TypeToken keeps the generic element type, which Gson needs to build
                        // AnswersReviews objects rather than plain maps.
                        ArrayList<AnswersReviews> answersReviewsList = new Gson().fromJson(object.getJSONArray("pinglist").toString(), new TypeToken<ArrayList<AnswersReviews>>() {
                        }.getType());
                        // The adapter is created only here, so reviews() has a list to append to
                        // only after a successful load.
                        mAdapter = new AnswersReviewsAdapter(answersReviewsList);
                        rv_list.setAdapter(mAdapter);

                    } else {
                        // Confirming closes the dialog and pops this fragment, since there is no
                        // answer to show.
                        new SweetAlertDialog(getBaseActivity(), SweetAlertDialog.ERROR_TYPE)
                                .setTitleText(object.getString("msg"))
                                .setConfirmText(getString(R.string.ok))
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismiss();
                                        getBaseActivity().removeFragment();
                                    }
                                })
                                .show();
                    }
                } catch (JSONException e) {
                    // A missing key or malformed JSON ends here. The loading dialog is already
                    // dismissed, and the views keep whatever they held.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                mLoadingDialog.dismiss();
                new SweetAlertDialog(getBaseActivity(), SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(getString(R.string.net_error))
                        .setConfirmText(getString(R.string.ok))
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                                getBaseActivity().removeFragment();
                            }
                        })
                        .show();
            }
        });
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_reviews) {
            // Utils.isLogin gates posting because reviews() reads the stored user's id and profile
            // fields.
            if (Utils.isLogin(getBaseActivity())) {
                reviews();
            } else {
                Intent intent = new Intent(getBaseActivity(), LoginActivity.class);
                Utils.showToast(getBaseActivity(), getString(R.string.please_login_first));
                startActivity(intent);
            }
        }
    }

    private void reviews() {
        // Trimming means text made only of spaces counts as empty and is not sent.
        final String reviews = et_reviews.getText().toString().trim();

        if (TextUtils.isEmpty(reviews)) {
            Utils.showToast(getBaseActivity(), getString(R.string.please_input_reviews_answers_content));
        } else {

            // Sends the "PingAnswer" operation with the stored user id, answersId and the trimmed
            // text.
            Call<BaseModel> call = mRestClient.getRestService().reviewsAnswers("PingAnswer", Utils.getUser(getBaseActivity()).getUserid(), answersId, reviews);
            mLoadingDialog.show();
            call.enqueue(new Callback<BaseModel>() {
                @Override
                public void onResponse(Call<BaseModel> call, Response<BaseModel> response) {
                    // Retrofit leaves body() null for non-2xx replies. Such replies go through
                    // onFailure with "HTTP <code>", which dismisses the loading dialog and shows
                    // the retry message.
                    if (response.body() == null) {
                        onFailure(call, new Throwable("HTTP " + response.code()));
                        return;
                    }
                    mLoadingDialog.dismiss();
                    // The review is built locally from the stored user and the current time,
                    // formatted with Constants.DATE_FORMAT. It is appended only when the server
                    // reports success, so the list shows it without a reload. mAdapter is null
                    // when loadData failed.
                    AnswersReviews answersReviews = new AnswersReviews();
                    User user = Utils.getUser(getBaseActivity());
                    answersReviews.setNick_name(user.getNick_name());
                    answersReviews.setPingcontent(reviews);
                    answersReviews.setUser_id(user.getUserid());
                    answersReviews.setUser_logo(user.getUser_log());
                    answersReviews.setAdd_time(Constants.DATE_FORMAT.format(new Date()));
                    // On success the input is cleared and loses focus, and the server's message is
                    // shown. On failure the typed text stays, so the user can retry.
                    if (response.body().success()) {
                        if (mAdapter != null) {
                            mAdapter.append(answersReviews);
                        }
                        et_reviews.setText("");
                        et_reviews.clearFocus();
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
                            .setConfirmText(getString(R.string.ok))
                            .show();
                }
            });
        }

    }


    /**
     * The bundle must carry the answer id under "pass_data"; AnswersListFragment builds it that
     * way from the tapped item.
     */
    public static AnswersInfoFragment newInstance(Bundle bundle) {
        AnswersInfoFragment fragment = new AnswersInfoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
