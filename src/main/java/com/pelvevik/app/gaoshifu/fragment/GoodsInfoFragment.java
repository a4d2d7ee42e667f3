/*
 * Shows the detail page of one product, whose id comes from the pass_data argument. initView makes
 * the image pager square, loads a web description for the same id into a WebView, and calls
 * loadData. loadData fetches the product and fills the pager, the page dots, the price, sales and
 * spec fields, and a spec-picker sheet. Picking a spec stores its position in
 * specificationsSelectIndex and updates the fields. buyNow and addShopCar later read the spec at
 * that position from specificationsAdapter. Opening the cart, buying and adding to the cart all
 * check login first and otherwise start LoginActivity.
 */
package com.pelvevik.app.gaoshifu.fragment;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.activity.AppActivity;
import com.pelvevik.app.gaoshifu.activity.LoginActivity;
import com.pelvevik.app.gaoshifu.activity.PhotoAlbumActivity;
import com.pelvevik.app.gaoshifu.activity.ShopCarActivity;
import com.pelvevik.app.gaoshifu.adapter.DotAdapter;
import com.pelvevik.app.gaoshifu.adapter.ImageViewPagerAdapter;
import com.pelvevik.app.gaoshifu.adapter.SheetAdapter;
import com.pelvevik.app.gaoshifu.asvp.AutoScrollViewPager;
import com.pelvevik.app.gaoshifu.bean.GoodsImg;
import com.pelvevik.app.gaoshifu.bean.GoodsInfo;
import com.pelvevik.app.gaoshifu.bean.GoodsSpecifications;
import com.pelvevik.app.gaoshifu.listener.OnItemChildViewClickListener;
import com.pelvevik.app.gaoshifu.logic.BaseModel;
import com.pelvevik.app.gaoshifu.utils.SweetAlertDialogFactory;
import com.pelvevik.app.gaoshifu.utils.Utils;
import com.pelvevik.app.gaoshifu.utils.WebViewBaseClient;
import com.pelvevik.app.gaoshifu.views.SheetDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GoodsInfoFragment extends BaseFragment implements View.OnClickListener {

    AutoScrollViewPager vp_pager;
    RecyclerView rv_dot;

    TextView tv_resources;
    TextView tv_goodsName;
    TextView tv_sellPrice;
    TextView tv_coustPrice;
    TextView tv_sales;
    TextView tv_specifications;
    TextView tv_raveReviews;

    WebView wv_web;

    /**
     * Stays null when the product has no specs. onClick tests it before showing it.
     */
    SheetDialog specificationsSheetDialog;

    /**
     * Holds the specs as JSON objects. Its index space matches specificationsSelectIndex.
     */
    SheetAdapter specificationsAdapter;

    DotAdapter mDotAdapter;

    /**
     * Position of the chosen spec. It starts at 0, so the first spec is shown and used until the
     * user picks another.
     */
    private int specificationsSelectIndex = 0;

    /**
     * Null until loadData gets a result. buyNow checks it before serialising.
     */
    GoodsInfo goodsInfo;
    /**
     * Read once in onAttach. It is used for the web page, the info request, the reviews fragment
     * and the cart request.
     */
    long goodsId;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A title argument, when present, replaces the default product-info title.
        if (!hidden) {
            ((AppActivity) getActivity()).setTitle(getArguments().getString("title", getString(R.string.title_goods_info)) );
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Arguments must be set before attach, as newInstance(Bundle) does. Bundle.getLong gives 0
        // if pass_data is absent.
        goodsId = getArguments().getLong("pass_data");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_goods_info;
    }

    @Override
    protected void initView(View view, Bundle saveInstanceState) {
        ((AppActivity) getActivity()).setTitle(getArguments().getString("title", getString(R.string.title_goods_info)) );
        view.findViewById(R.id.ll_shopcar).setOnClickListener(this);
        view.findViewById(R.id.tv_buyNow).setOnClickListener(this);
        view.findViewById(R.id.tv_addShopCar).setOnClickListener(this);
        view.findViewById(R.id.ll_specifications).setOnClickListener(this);
        view.findViewById(R.id.ll_reviews).setOnClickListener(this);

        vp_pager = view.findViewById(R.id.vp_pager);
        // Makes the pager a square as wide as the display. For example, a 1080-pixel-wide display
        // gives a 1080 by 1080 pager.
        ViewGroup.LayoutParams params = vp_pager.getLayoutParams();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        params.width = display.getWidth();
        params.height = params.width;
        vp_pager.setLayoutParams(params);

        rv_dot = view.findViewById(R.id.rv_dot);
        tv_resources = view.findViewById(R.id.tv_resources);
        tv_goodsName = view.findViewById(R.id.tv_goodsName);
        tv_sellPrice = view.findViewById(R.id.tv_sellPrice);
        tv_coustPrice = view.findViewById(R.id.tv_coustPrice);
        tv_sales = view.findViewById(R.id.tv_sales);
        tv_specifications = view.findViewById(R.id.tv_specifications);
        tv_raveReviews = view.findViewById(R.id.tv_raveReviews);

        wv_web = view.findViewById(R.id.wv_web);
        // Both overloads load the link in this same WebView and return true to mark it handled.
        // The String overload is the one called before Lollipop.
        wv_web.setWebViewClient(new WebViewBaseClient() {
            @Override
            // 防止加载网页时调起系统浏览器
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            // On Lollipop and later the system calls this request-based overload instead.
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                view.loadUrl(request.getUrl().toString());
                return true;
            }

        });
        // The product id is appended as the id query value, so the web section describes the same
        // product.
        wv_web.loadUrl("http://www.decor-shop.example/wap/goodinfo.aspx?id=" + goodsId);

        loadData();
    }

    private void loadData() {
        // Sends the action name plus goodsId. On success, BaseModel.result carries one GoodsInfo.
        Call<BaseModel<GoodsInfo>> call = mRestClient.getRestService().getGoodsInfo("GetGoodsInfo", goodsId);
        mLoadingDialog.show();
        call.enqueue(new Callback<BaseModel<GoodsInfo>>() {
            @Override
            public void onResponse(Call<BaseModel<GoodsInfo>> call, Response<BaseModel<GoodsInfo>> response) {
                if (!isAdded()) {
                    return;
                }
                // A null body, which Retrofit gives for failed or unparsable responses, is handled
                // by onFailure.
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                // A body without a result means the server refused the request. Its msg is shown
                // and no field is filled.
                if (response.body().result == null) {
                    mLoadingDialog.dismiss();
                    SweetAlertDialogFactory.build(getContext(), SweetAlertDialog.ERROR_TYPE).setContentText(response.body().msg).show();
                    return;
                }
                // 此为正常返回数据。具体状态与结果字段在BaseModel中
                try {
                    goodsInfo = response.body().result;
                    Gson gson = new Gson();
                    // The picture list is turned into a JSONArray because ImageViewPagerAdapter
                    // takes JSON and is given the key name imgurl for the image address.
                    String json = gson.toJson(goodsInfo.getPicturemodel(), new TypeToken<ArrayList<GoodsImg>>() {
                    }.getType());
                    JSONArray jsonArray = new JSONArray(json);
                    ImageViewPagerAdapter mPagerAdapter = new ImageViewPagerAdapter(getBaseActivity(), jsonArray, "imgurl", 1.0f,
                            new OnItemChildViewClickListener() {
                                @Override
                                public void onItemChildViewClickListener(View view, int viewId, int position) {
                                    ArrayList<GoodsImg> list = goodsInfo.getPicturemodel();
                                    // Collects every picture url in list order. The tapped
                                    // position goes along as obj1, and the title as title.
                                    String[] imgs = new String[list.size()];
                                    for (int i = 0; i < list.size(); i++) {
                                        imgs[i] = list.get(i).getImgurl();
                                    }
                                    Intent intent = new Intent(getActivity(), PhotoAlbumActivity.class);
                                    intent.putExtra("pass_data", imgs);
                                    intent.putExtra("title",goodsInfo.getGood_title());
                                    intent.putExtra("obj1",position);
                                    // The shared-element transition named gallery_transition needs
                                    // API 21 or later. Older devices start the album without it.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        Bundle options = ActivityOptions.makeSceneTransitionAnimation(getActivity(), view, "gallery_transition").toBundle();
                                        ActivityCompat.startActivity(getContext(), intent, options);
                                    } else {
                                        startActivity(intent);
                                    }
                                }
                            });
                    vp_pager.setAdapter(mPagerAdapter);
                    // Pages advance automatically every 2000 ms.
                    vp_pager.setInterval(2000);
                    vp_pager.startAutoScroll();
                    vp_pager.setSlideBorderMode(AutoScrollViewPager.SLIDE_BORDER_MODE_TO_PARENT);

                    // One dot is made for each picture.
                    mDotAdapter = new DotAdapter(getActivity(), goodsInfo.getPicturemodel().size());
                    rv_dot.setVisibility(View.VISIBLE);
                    rv_dot.setAdapter(mDotAdapter);

                    if (!TextUtils.isEmpty(goodsInfo.getProducer())) {
                        tv_resources.setVisibility(View.VISIBLE);
                        tv_resources.setText(goodsInfo.getProducer());
                    } else {
                        tv_resources.setVisibility(View.GONE);
                    }

                    tv_goodsName.setText(goodsInfo.getGood_title());
                    // Concatenating with an empty string turns the number into text. A bare int
                    // passed to setText would be taken as a string resource id.
                    tv_sellPrice.setText("" + goodsInfo.getSell_price());
                    tv_coustPrice.setText("" + goodsInfo.getMarket_price());
                    tv_sales.setText("" + goodsInfo.getScore());

                    final ArrayList<GoodsSpecifications> list = goodsInfo.getSpecmodel();

                    // With no specs, the product-level prices stay and no sheet dialog is built,
                    // so tapping the spec row does nothing.
                    if (list.size() < 1) {
                        tv_specifications.setText("无");
                    } else {
                        // Shows the spec at specificationsSelectIndex, which is 0 on first load.
                        // Its prices replace the product-level ones set just above.
                        GoodsSpecifications info = list.get(specificationsSelectIndex);
                        tv_specifications.setText(info.getSpecname());
                        tv_sellPrice.setText("" + info.getSpecsellsprice());
                        tv_coustPrice.setText("" + info.getSpecsprice());
                        tv_sales.setText("" + info.getSpeccount());

                        specificationsSheetDialog = new SheetDialog(getContext());
                        // The specs are serialised to JSON because SheetAdapter takes a JSONArray
                        // and shows each item's specname value.
                        json = gson.toJson(list, new TypeToken<ArrayList<GoodsSpecifications>>() {
                        }.getType());
                        JSONArray array = new JSONArray(json);
                        specificationsAdapter = new SheetAdapter(array, "specname");
                        specificationsAdapter.setOnItemChildViewClickListener(new OnItemChildViewClickListener() {
                            @Override
                            public void onItemChildViewClickListener(View view, int viewId, int position) {
                                // The tapped JSON item is parsed back into GoodsSpecifications to
                                // refresh the fields. The stored position makes buyNow and
                                // addShopCar use this same spec.
                                JSONObject json = specificationsAdapter.getItem(position);

                                Gson gson = new Gson();
                                GoodsSpecifications info = gson.fromJson(json.toString(), GoodsSpecifications.class);
                                specificationsSelectIndex = position;
                                tv_specifications.setText(info.getSpecname());
                                tv_sellPrice.setText("" + info.getSpecsellsprice());
                                tv_coustPrice.setText("" + info.getSpecsprice());
                                tv_sales.setText("" + info.getSpeccount());
                                specificationsSheetDialog.dismiss();
                            }
                        });
                        specificationsSheetDialog = new SheetDialog(getActivity());
                        specificationsSheetDialog.setAdapter(specificationsAdapter);
                    }

                    // A review count of 0 or less leaves the text empty.
                    tv_raveReviews.setText(goodsInfo.getEvaluation_count() > 0 ? ("" + goodsInfo.getEvaluation_count()) : "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mLoadingDialog.dismiss();
            }

            @Override
            public void onFailure(Call<BaseModel<GoodsInfo>> call, Throwable t) {
                if (!isAdded()) {
                    return;
                }
                // 统一处理网络错误，最常见的是连接超时
                mLoadingDialog.dismiss();
                t.printStackTrace();
                // A network error here only shows a retry message and keeps the fragment open.
                SweetAlertDialogFactory.build(getContext(), SweetAlertDialog.ERROR_TYPE).setContentText(getString(R.string.net_error_try_again)).show();
            }
        });
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     */
    public static GoodsInfoFragment newInstance() {
        return new GoodsInfoFragment();
    }

    public static GoodsInfoFragment newInstance(Bundle bundle) {
        GoodsInfoFragment fragment = newInstance();
        // A null bundle leaves the fragment with no arguments.
        if (bundle != null)
            fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_reviews:
                // The reviews list gets the same product id under pass_data and is added over this
                // fragment.
                Bundle bundle = new Bundle();
                bundle.putLong("pass_data", goodsId);
                getBaseActivity().addFragment(GoodsInfoFragment.this, GoodsReviewsListFragment.newInstance(bundle));
                break;
            case R.id.ll_shopcar:
                // The cart, buy-now and add-to-cart buttons share this login check. When logged
                // out, a toast is shown and LoginActivity is started.
                if (Utils.isLogin(getContext())) {
                    Intent intent = new Intent(getActivity(), ShopCarActivity.class);
                    startActivity(intent);
                } else {
                    Utils.showToast(getContext(), getString(R.string.please_login_first));
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.tv_buyNow:
                if (Utils.isLogin(getContext())) {
                    buyNow();
                } else {
                    Utils.showToast(getContext(), getString(R.string.please_login_first));
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.tv_addShopCar:
                if (Utils.isLogin(getContext())) {
                    addShopCar();
                } else {
                    Utils.showToast(getContext(), getString(R.string.please_login_first));
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.ll_specifications:
                // Null when the product has no specs or loadData has not yet built it.
                if (specificationsSheetDialog != null)
                    specificationsSheetDialog.show();
                break;
        }
    }

    /**
     * Passes the whole GoodsInfo as JSON in pass_data to BuyNowFragment. When specs exist, it also
     * passes the chosen spec's JSON as obj1.
     */
    private void buyNow() {
        if (goodsInfo != null) {
            Bundle bundle = new Bundle();
            Gson gson = new Gson();
            bundle.putString("pass_data", gson.toJson(goodsInfo, GoodsInfo.class) );
            // The adapter exists only for products with at least one spec. The count check also
            // keeps getItem from being called on an empty list.
            if (specificationsAdapter != null && specificationsAdapter.getItemCount() > 0)
                bundle.putString("obj1", specificationsAdapter.getItem(specificationsSelectIndex).toString());
            getBaseActivity().addFragment(GoodsInfoFragment.this, BuyNowFragment.newInstance(bundle));
        } else {
            // goodsInfo is null when loadData has not produced a result, so the user is told to
            // reopen the page.
            SweetAlertDialogFactory.build(getContext(), SweetAlertDialog.WARNING_TYPE).setContentText("商品信息加载异常.请重新打开商品页面").show();
        }
    }

    private void addShopCar() {
        String json;
        // Spec id 0 is sent when the product has no specs, because the adapter is then null.
        long specId = 0;
        if (specificationsAdapter != null) {
            // The chosen spec's JSON is parsed back to read its spec_id.
            json = specificationsAdapter.getItem(specificationsSelectIndex).toString();
            Gson gson = new Gson();
            GoodsSpecifications info = gson.fromJson(json, GoodsSpecifications.class);
            specId = info.getSpec_id();
        }
        // The user id comes from the stored login. The final "add" argument selects adding to the
        // cart in the modify action.
        Call<BaseModel> call = mRestClient.getRestService().shopCarModify("AddorUpdateCart",
                Utils.getUser(getContext()).getUserid(), goodsId, specId, "add");
        mLoadingDialog.show();
        call.enqueue(new Callback<BaseModel>() {
            @Override
            public void onResponse(Call<BaseModel> call, Response<BaseModel> response) {
                if (!isAdded()) {
                    return;
                }
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                // 此为正常返回数据。具体状态与结果字段在BaseModel中
                mLoadingDialog.dismiss();
                // The server's msg is shown both on failure and on success.
                if (!response.body().success()) {
                    SweetAlertDialogFactory.build(getContext(), SweetAlertDialog.ERROR_TYPE).setContentText(response.body().msg).show();
                } else {
                    // Only the confirm button gets a listener, which dismisses the dialog and
                    // opens ShopCarActivity. The cancel button keeps the user on this page.
                    SweetAlertDialogFactory.build(getContext(), SweetAlertDialog.SUCCESS_TYPE).setContentText(response.body().msg).setCancelText("继续购物").setConfirmText("立即结算").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                            Intent intent = new Intent(getActivity(), ShopCarActivity.class);
                            startActivity(intent);
                        }
                    }).show();
                }
            }

            @Override
            public void onFailure(Call<BaseModel> call, Throwable t) {
                // A callback that arrives after detach is ignored, because getContext and
                // getString need the fragment attached.
                if (!isAdded()) {
                    return;
                }
                // 统一处理网络错误，最常见的是连接超时
                mLoadingDialog.dismiss();
                t.printStackTrace();
                SweetAlertDialogFactory.build(getContext(), SweetAlertDialog.ERROR_TYPE).setContentText(getString(R.string.net_error_try_again)).show();
            }
        });
    }

}
