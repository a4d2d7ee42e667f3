/*
 * Shows one forum topic passed in as JSON under the "pass_data" argument, loads its replies from
 * the server, and lets a logged-in user praise the topic or post a reply. initView parses the
 * argument, fills the header views and image list, and stores topicId. onViewCreated then calls
 * loadData, which needs topicId to be set already. The praise and reply callbacks raise the
 * on-screen counters by parsing the current TextView text and adding one, so those views also hold
 * the counts. A reply posted here is appended to the adapter that the last successful loadData
 * created, if there is one.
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
import android.widget.ScrollView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.activity.AppActivity;
import com.pelvevik.app.gaoshifu.activity.LoginActivity;
import com.pelvevik.app.gaoshifu.adapter.BBSReplyAdapter;
import com.pelvevik.app.gaoshifu.adapter.ImageAdapter;
import com.pelvevik.app.gaoshifu.bean.BBSReply;
import com.pelvevik.app.gaoshifu.bean.BBSTopic;
import com.pelvevik.app.gaoshifu.bean.User;
import com.pelvevik.app.gaoshifu.listener.OnItemChildViewClickListener;
import com.pelvevik.app.gaoshifu.logic.BaseCallback;
import com.pelvevik.app.gaoshifu.logic.BaseModel;
import com.pelvevik.app.gaoshifu.recycleviewdivider.HorizontalDividerItemDecoration;
import com.pelvevik.app.gaoshifu.utils.Constants;
import com.pelvevik.app.gaoshifu.utils.Utils;

import java.util.ArrayList;
import java.util.Date;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BBSTopicInfoFragment extends BaseFragment implements
		View.OnClickListener {
	SimpleDraweeView iv_icon;
	TextView tv_name;
	TextView tv_content;
	TextView tv_date;
	TextView tv_reviewsCount;
	EditText et_reviews;
	TextView tv_praiseCount;
	LinearLayoutManager mLayoutManager;
	RecyclerView rv_list;
	RecyclerView rv_imgs;
	private BBSReplyAdapter mAdapter;
	ScrollView sl_layout;
	/**
	 * Id of the topic parsed in initView. The info, praise and reply requests all send it.
	 */
	long topicId;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_bbs_topic_info;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ADJUST_RESIZE shrinks the window while the keyboard is open, so the reply EditText stays
		// reachable. The mode is set on the host activity's window, so it stays in force after
		// this fragment is gone.
		getBaseActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// onHiddenChanged fires on both hide and show. The title is reset only on show, because a
		// fragment shown on top may have changed it in the meantime.
		if (!hidden) {
			((AppActivity) getActivity())
					.setTitle(getString(R.string.title_user_bbs));
		}
	}

	@Override
	protected void initView(View view, Bundle saveInstanceState) {
		((AppActivity) getActivity())
				.setTitle(getString(R.string.title_user_bbs));
		sl_layout = view.findViewById(R.id.sl_layout);
		iv_icon = view.findViewById(R.id.iv_icon);
		tv_name = view.findViewById(R.id.tv_name);
		tv_content = view.findViewById(R.id.tv_content);
		tv_date = view.findViewById(R.id.tv_date);
		tv_reviewsCount = view.findViewById(R.id.tv_reviewsCount);
		tv_praiseCount = view.findViewById(R.id.tv_praiseCount);
		et_reviews = view.findViewById(R.id.et_reviews);
		mLayoutManager = new LinearLayoutManager(getActivity());
		mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		rv_list = view.findViewById(R.id.rv_list);
		rv_list.setLayoutManager(mLayoutManager);
		rv_list.addItemDecoration(new HorizontalDividerItemDecoration.Builder(
				getBaseActivity()).size(getResources().getDimensionPixelSize(R.dimen.list_divier)).build());

		rv_imgs = view.findViewById(R.id.rv_imgs);

		// The bundle must hold the topic serialized as JSON under "pass_data", as
		// BBSTopicsListFragment builds it. If the bundle or the key is missing, the null reaches
		// getId and throws.
		Bundle bundle = getArguments();
		String data = bundle.getString("pass_data");
		BBSTopic bbsTopic = new Gson().fromJson(data, BBSTopic.class);
		topicId = bbsTopic.getId();
		iv_icon.setImageURI(bbsTopic.getUser_logo());
		tv_name.setText(bbsTopic.getNick_name());
		tv_content.setText(bbsTopic.getTite());
		tv_date.setText(bbsTopic.getAdd_time());

		// Prefixing "" turns the counts into text, because setText(int) would read the number as a
		// string resource id. The praise and reply handlers later parse these strings back into
		// ints.
		tv_reviewsCount.setText("" + bbsTopic.getPingcount());
		tv_praiseCount.setText("" + bbsTopic.getZancount());

		ArrayList<BBSTopic.Images> images = bbsTopic.getImglist();
		// Disabling vertical scrolling here leaves all scrolling to the enclosing ScrollView.
		rv_imgs.setLayoutManager(new LinearLayoutManager(getBaseActivity(),
				LinearLayoutManager.VERTICAL, false) {
			@Override
			public boolean canScrollVertically() {
				return false;
			}
		});
		rv_imgs.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getBaseActivity()).sizeResId(R.dimen.list_divier).colorResId(android.R.color.transparent).build());
		// ImageAdapter is built from a JSONArray, so the typed list is round-tripped through Gson
		// into org.json form. If getImglist returns null, Gson writes "null" and the JSONArray
		// constructor rejects it. The catch then leaves rv_imgs without an adapter.
		String json = new Gson().toJson(images, new TypeToken<ArrayList<BBSTopic.Images>>() {
		}.getType());
		try {
			JSONArray imgArray = new JSONArray(json);
			ImageAdapter imageAdapter = new ImageAdapter(imgArray,
					"img_url",new OnItemChildViewClickListener() {
				@Override
				public void onItemChildViewClickListener(View childView, int action, int position) {
					//nothing to do
				}
			});
			rv_imgs.setAdapter(imageAdapter);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Both views route to onClick, which checks login before starting any request.
		view.findViewById(R.id.tv_reviews).setOnClickListener(this);
		view.findViewById(R.id.ll_praise).setOnClickListener(this);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs after initView, so topicId and rv_list are ready when the request is built.
		loadData();

	}

	/**
	 * Requests the topic with action "GetTieInfo". BaseCallback hands over the body as a string. A
	 * top-level "id" other than 1 shows the server's "msg". Otherwise the "pinglist" array becomes
	 * the reply list.
	 */
	private void loadData() {
		Call<ResponseBody> call = mRestClient.getRestService().getBBSInfo(
				"GetTieInfo", topicId);
		mLoadingDialog.show();
		call.enqueue(new BaseCallback() {
			@Override
			public void onResponse(String response) {
				mLoadingDialog.dismiss();
				try {
					JSONObject responseObj = new JSONObject(response);
					if (responseObj.getInt("id") != 1) {
						new SweetAlertDialog(getBaseActivity(),
								SweetAlertDialog.ERROR_TYPE)
								.setTitleText(responseObj.getString("msg")+"\n")
								.setConfirmText(
										getString(R.string.ok))
								.show();
					} else {
						JSONArray replyArray = responseObj
								.getJSONArray("pinglist");
						// Converts the org.json array back into typed BBSReply beans through its
						// string form.
						ArrayList<BBSReply> replies = new Gson().fromJson(replyArray.toString(), new TypeToken<ArrayList<BBSReply>>(){}.getType());
						// Each successful load installs a new adapter. reviews() appends only to
						// the adapter present at that moment.
						mAdapter = new BBSReplyAdapter(replies);
						rv_list.setAdapter(mAdapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String exception) {
				mLoadingDialog.dismiss();
				new SweetAlertDialog(getBaseActivity(),
						SweetAlertDialog.ERROR_TYPE)
						.setTitleText(getString(R.string.net_error_n))
						.setConfirmText(getString(R.string.ok)).show();
			}
		});
	}

	public static BBSTopicInfoFragment newInstance(Bundle bundle) {
		BBSTopicInfoFragment fragment = new BBSTopicInfoFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onClick(View v) {
		// Both actions need a logged-in user. Without one, LoginActivity opens, and the user has
		// to tap again after coming back.
		if (v.getId() == R.id.tv_reviews) {
			if (Utils.isLogin(getBaseActivity())) {
				reviews();
			} else {
				Intent loginIntent = new Intent(getBaseActivity(),
						LoginActivity.class);
				Utils.showToast(getBaseActivity(),
						getString(R.string.please_login_first));
				startActivity(loginIntent);
			}
		} else if (v.getId() == R.id.ll_praise) {
			if (!Utils.isLogin(getBaseActivity())) {
				Intent loginIntent = new Intent(getBaseActivity(),
						LoginActivity.class);
				startActivity(loginIntent);
				Utils.showToast(getBaseActivity(),
						getString(R.string.please_login_first));
			} else {
				praiseForTopic();
			}
		}
	}

	/**
	 * Sends "AddOrUpdateZan" with the topic id and the stored user id. On success, the counter is
	 * raised locally instead of being fetched again.
	 */
	private void praiseForTopic() {
		Call<BaseModel> call = mRestClient.getRestService()
				.praiseForBBSTopic("AddOrUpdateZan",
						topicId, Utils.getUser(getBaseActivity()).getUserid());
		mLoadingDialog.show();
		call.enqueue(new Callback<BaseModel>() {
			@Override
			public void onResponse(Call<BaseModel> call,
					Response<BaseModel> response) {
				// Retrofit leaves body null on a non-2xx response. Forwarding to onFailure
				// dismisses the dialog and shows the network error in one place, and the status
				// code goes into the Throwable message.
				if (response.body() == null) {
					onFailure(call, new Throwable("HTTP " + response.code()));
					return;
				}
				mLoadingDialog.dismiss();
				if (response.body().success()) {
					String praiseCount = tv_praiseCount.getText().toString()
							.trim();
					// Works only while the counter holds plain digits, which initView and earlier
					// increments keep true. For example, "7" becomes "8".
					tv_praiseCount.setText((Integer.parseInt(praiseCount)+1)+"");
					new SweetAlertDialog(getBaseActivity(),
							SweetAlertDialog.SUCCESS_TYPE)
							.setTitleText(response.body().msg)
							.setConfirmText(getString(R.string.ok)).show();

				} else {
					new SweetAlertDialog(getBaseActivity(),
							SweetAlertDialog.ERROR_TYPE)
							.setTitleText(response.body().msg)
							.setConfirmText(getString(R.string.ok)).show();
				}
			}

			@Override
			public void onFailure(Call<BaseModel> call, Throwable t) {
				mLoadingDialog.dismiss();
				t.printStackTrace();
				new SweetAlertDialog(getBaseActivity(),
						SweetAlertDialog.ERROR_TYPE)
						.setTitleText(
								getString(R.string.net_error_try_again))
						.setConfirmText(getString(R.string.ok)).show();
			}
		});
	}
	/**
	 * Sends the trimmed input as a reply with action "AddEval". Empty or whitespace-only text
	 * stops at a toast, before any request.
	 */
	private void reviews() {
		// Declared final so the callback can reuse the same text in the locally built reply.
		final String reviews = et_reviews.getText().toString().trim();
		if (TextUtils.isEmpty(reviews)) {
			Utils.showToast(getBaseActivity(), getString(R.string.please_input_reviews_answers_content));
		} else {
			Call<BaseModel> call = mRestClient.getRestService().replyBBSTopic("AddEval", topicId, Utils.getUser(getBaseActivity()).getUserid(), reviews);
			mLoadingDialog.show();
			call.enqueue(new Callback<BaseModel>() {

				@Override
				public void onResponse(Call<BaseModel> call, Response<BaseModel> response) {
					if (response.body() == null) {
						onFailure(call, new Throwable("HTTP " + response.code()));
						return;
					}
					mLoadingDialog.dismiss();
					// The reply shown on screen is built from the stored user, with its time taken
					// from the device clock through Constants.DATE_FORMAT. None of it comes from
					// the server response.
					BBSReply reply = new BBSReply();
					User user = Utils.getUser(getBaseActivity());
					reply.setNick_name(user.getNick_name());
					reply.setContent(reviews);
					reply.setUser_id(user.getUserid());
					reply.setUser_logo(user.getUser_log());
					reply.setAdd_time(Constants.DATE_FORMAT.format(new Date()));
					if (response.body().success()) {
						// mAdapter is null until a loadData succeeds. In that case only the input
						// field and the counter change.
						if (mAdapter != null) {
							mAdapter.append(reply);
						}
						et_reviews.setText("");
						et_reviews.clearFocus();
						// Same digit-parsing increment as the praise counter: "3" becomes "4".
						tv_reviewsCount.setText((Integer.parseInt(tv_reviewsCount.getText().toString().trim()) + 1) + "");
						new SweetAlertDialog(getBaseActivity(), SweetAlertDialog.SUCCESS_TYPE)
								.setTitleText(response.body().msg)
								.setConfirmText(getString(R.string.ok)).show();

					} else {
						new SweetAlertDialog(getBaseActivity(), SweetAlertDialog.ERROR_TYPE)
								.setTitleText(response.body().msg)
								.setConfirmText(getString(R.string.ok)).show();
					}
				}

				@Override
				public void onFailure(Call<BaseModel> call, Throwable t) {
					mLoadingDialog.dismiss();
					t.printStackTrace();
					new SweetAlertDialog(getBaseActivity(), SweetAlertDialog.ERROR_TYPE)
							.setTitleText(getString(R.string.net_error_try_again))
							.setConfirmText(getString(R.string.ok)).show();
				}
			});
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		rv_list.removeAllViews();
		rv_imgs.removeAllViews();
	}
}
