/*
 * Shows the signed-in user's shopping cart in a swipe-menu list and keeps the totals bar in step
 * with the selected rows. Each onResume fetches the cart and builds a fresh ShopCarAdapter, which
 * reports back through the amount and check-all listeners. Row taps open details in ShopActivity,
 * while plus, minus and swipe-delete call the server and then patch the adapter row at that
 * position. Checkout sends the selected cart ids to the server and hands the returned goods and
 * total to the order confirmation screen.
 */
package com.pelvevik.app.gaoshifu.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.adapter.ShopCarAdapter;
import com.pelvevik.app.gaoshifu.bean.ShopCarGoods;
import com.pelvevik.app.gaoshifu.fragment.BaseFragment;
import com.pelvevik.app.gaoshifu.listener.OnItemChildViewClickListener;
import com.pelvevik.app.gaoshifu.logic.BaseCallback;
import com.pelvevik.app.gaoshifu.logic.BaseModel;
import com.pelvevik.app.gaoshifu.recycleviewdivider.HorizontalDividerItemDecoration;
import com.pelvevik.app.gaoshifu.utils.SweetAlertDialogFactory;
import com.pelvevik.app.gaoshifu.utils.Utils;
import com.pelvevik.app.swiperecyclerview.Closeable;
import com.pelvevik.app.swiperecyclerview.OnSwipeMenuItemClickListener;
import com.pelvevik.app.swiperecyclerview.SwipeMenu;
import com.pelvevik.app.swiperecyclerview.SwipeMenuCreator;
import com.pelvevik.app.swiperecyclerview.SwipeMenuItem;
import com.pelvevik.app.swiperecyclerview.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class ShopCarActivity extends AppActivity implements OnItemChildViewClickListener, ShopCarAdapter.OnCheckAllChangeListener, ShopCarAdapter.OnAmountChangeListener {
    SwipeMenuRecyclerView rv_list;
    CheckBox cb_all;
    TextView tv_amount;
    TextView tv_count;

    /**
     * Null until the first cart load succeeds; makeOrder and the check-all box test for null,
     * while the item callbacks use it directly because only the adapter's rows can trigger them.
     */
    ShopCarAdapter mAdapter;
    // 区分，防止反复的执行
    static boolean CHECK_OFF = true;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_shopcar;
    }

    @Override
    protected BaseFragment getFirstFragment() {
        return null;
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.shopcar));

        // 初始化侧滑菜单的相关设置
        rv_list = findViewById(R.id.rv_list);
        rv_list.setHasFixedSize(true);
        // The creator builds each row's swipe menu, and the click listener below turns its delete
        // item into a call to removeShopCar.
        rv_list.setSwipeMenuCreator(mSwipeMenuCreator);
        rv_list.setSwipeMenuItemClickListener(mOnSwipeMenuItemClickListener);
        // 全选
        cb_all = findViewById(R.id.cb_all);
        // 总合计金额
        tv_amount = findViewById(R.id.tv_amount);
        // 总品类的个数
        tv_count = findViewById(R.id.tv_count);
        // 去结算
        findViewById(R.id.ll_pay).setOnClickListener(this);
        // A vertical list with transparent dividers whose height comes from the list_divier
        // dimension.
        rv_list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        rv_list.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext())
                .colorResId(R.color.transparent)
                .sizeResId(R.dimen.list_divier).build());
        cb_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only user taps are forwarded, once the cart has loaded. While CHECK_OFF is false,
                // the change came from onCheckAllChangeListener, and sending it back would push a
                // select-all or clear-all into the adapter.
                if (CHECK_OFF && mAdapter != null) {
                    mAdapter.setCheckAll(isChecked);
                }
            }
        });
    }

    /**
     * 面板显示的时候 加载数据
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The cart is fetched again on every resume, so rows and counts always come from the
        // server through a new adapter when the user returns here.
        loadShopCarData();
    }

    private void loadShopCarData() {
        // The dialog is dismissed on every path: at the end of onResponse for both success and
        // server refusal, and in onFailure, which a missing body is routed to.
        mLoadingDialog.show();
        Call<BaseModel<ArrayList<ShopCarGoods>>> call = mRestClient.getRestService().shopCarList("GetUserCartList", Utils.getUser(getContext()).getUserid());
        call.enqueue(new retrofit2.Callback<BaseModel<ArrayList<ShopCarGoods>>>() {
            @Override
            public void onResponse(Call<BaseModel<ArrayList<ShopCarGoods>>> call, Response<BaseModel<ArrayList<ShopCarGoods>>> response) {
                // A null body, as Retrofit gives for a non-2xx status, becomes a failure carrying
                // the HTTP code, so the user sees the network error dialog.
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                if (response.body().success()) {
                    ArrayList<ShopCarGoods> shopCarGoods = response.body().objlist;
                    // A new adapter replaces any earlier one on each load, and the totals bar and
                    // check-all box are updated only through the two listeners set next.
                    mAdapter = new ShopCarAdapter(shopCarGoods, ShopCarActivity.this);
                    // 数量发生变化
                    mAdapter.setOnAmountChangeListener(ShopCarActivity.this);
                    // 全选发生变化
                    mAdapter.setOnCheckAllChangeListener(ShopCarActivity.this);
                    // 展示数据
                    rv_list.setAdapter(mAdapter);
                    // 说明是未添加商品
                    if (shopCarGoods.size() == 0) {
                        // An empty cart shows a notice whose confirm button closes this screen.
                        SweetAlertDialogFactory.build(getContext())
                                .setContentText("购物车未添加商品")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        ShopCarActivity.this.finish();
                                    }
                                })
                                .show();
                    }
                } else {
                    // A server refusal shows its msg text and leaves the screen open.
                    SweetAlertDialogFactory.build(getContext(), SweetAlertDialog.ERROR_TYPE)
                            .setContentText(response.body().msg).show();
                }
                mLoadingDialog.dismiss();
            }

            @Override
            public void onFailure(Call<BaseModel<ArrayList<ShopCarGoods>>> call, Throwable t) {
                mLoadingDialog.dismiss();
                t.printStackTrace();
                SweetAlertDialogFactory.build(getContext(), SweetAlertDialog.ERROR_TYPE)
                        .setContentText(getString(R.string.net_error_try_again))
                        .show();
            }
        });
    }

    /**
     * 点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // 去结算
            case R.id.ll_pay:
                makeOrder();
                break;
        }
    }

    /**
     * 去结算 做的事情
     */
    private void makeOrder() {
        // With no cart loaded yet an empty list is used, which falls through to the please-select
        // toast.
        ArrayList<ShopCarGoods> shopCarGoods = mAdapter == null ? new ArrayList<ShopCarGoods>() : mAdapter.getSelect();
        if (shopCarGoods.size() > 0) {
            // Ids are joined with a trailing comma that is cut off after the loop; for ids 3 and 7
            // the string goes "3," then "3,7," and ends as "3,7". The size check above keeps
            // substring from running on an empty string.
            String gids = "";
            for (ShopCarGoods goods : shopCarGoods) {
                gids = gids + goods.getId() + ",";
            }
            gids = gids.substring(0, gids.length() - 1);
            Call<ResponseBody> call = mRestClient.getRestService().getShopCarGoodsListByCommitOrder("GetGoodsByCart", gids);
            mLoadingDialog.show();
            call.enqueue(new BaseCallback() {
                @Override
                public void onResponse(String result) {
                    mLoadingDialog.dismiss();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // An id of 1 marks success in this raw JSON reply; any other value shows
                        // msg. A missing key throws JSONException, which is only printed, after
                        // the loading dialog is already gone.
                        if (jsonObject.getInt("id") == 1) {
                            String goodsStr = jsonObject.getJSONArray("objlist").toString();
                            // The server's totalamount, not the total shown on this screen, is
                            // what the confirmation screen receives as obj1.
                            float amount = (float) jsonObject.getDouble("totalamount");
                            Intent intent = new Intent(getContext(), ConfirmOrderActiviy.class);
                            // 选中提交的产品
                            intent.putExtra("pass_data", goodsStr);
                            intent.putExtra("obj1", amount);
                            startActivity(intent);
                        } else {
                            SweetAlertDialogFactory.build(getContext(), SweetAlertDialog.ERROR_TYPE).setContentText(jsonObject.getString("msg")).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String error) {
                    mLoadingDialog.dismiss();
                    SweetAlertDialogFactory.build(getContext(), SweetAlertDialog.ERROR_TYPE)
                            .setContentText(error)
                            .show();
                }
            });
        } else {
            Utils.showToast(getContext(), "请选择要购买的商品");
        }
    }

    private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
            // Each row gets one right-side item at full row height and a fixed width from
            // resources, so right-side menuPosition 0 is always this delete item.
            int width = getResources().getDimensionPixelSize(R.dimen.swipe_recyclerview_width);
            int height = ViewGroup.LayoutParams.MATCH_PARENT;

            SwipeMenuItem deleteItem = new SwipeMenuItem(getContext())
                    .setBackgroundDrawable(R.drawable.selector_red)
                    .setImage(R.mipmap.icon_del)
                    .setText("删除")
                    .setTextColor(Color.WHITE)
                    .setWidth(width)
                    .setHeight(height);
            swipeRightMenu.addMenuItem(deleteItem);
        }
    };

    private OnSwipeMenuItemClickListener mOnSwipeMenuItemClickListener = new OnSwipeMenuItemClickListener() {
        @Override
        public void onItemClick(Closeable closeable, int adapterPosition, int menuPosition, int direction) {
            // The menu closes before any request, so the row slides back whether or not the delete
            // succeeds.
            closeable.smoothCloseMenu();// 关闭被点击的菜单。
            // 右侧菜单
            if (direction == -1) {
                // Only the right menu has items, and index 0 is its single delete item.
                if (menuPosition == 0) {
                    removeShopCar(adapterPosition);
                }
            }
        }
    };

    /**
     * 移除购物车
     *
     * @param position
     */
    private void removeShopCar(int position) {
        // The same position is used again on success to remove the row from the adapter.
        ShopCarGoods goods = mAdapter.getItem(position);// 商品信息
        Call<BaseModel> call = mRestClient.getRestService().shopCarDel("DeleteUserCart", goods.getId());
        mLoadingDialog.show();
        call.enqueue(new retrofit2.Callback<BaseModel>() {
            @Override
            public void onResponse(Call<BaseModel> call, Response<BaseModel> response) {
                // As in loadShopCarData, a missing body becomes a failure, and onFailure dismisses
                // the loading dialog.
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                mLoadingDialog.dismiss();
                if (response.body().success()) {
                    mAdapter.removeItem(position);
                } else {
                    SweetAlertDialogFactory.build(getContext(), SweetAlertDialog.ERROR_TYPE)
                            .setContentText(response.body().msg).show();
                }
            }

            @Override
            public void onFailure(Call<BaseModel> call, Throwable t) {
                mLoadingDialog.dismiss();
                t.printStackTrace();
                SweetAlertDialogFactory.build(getContext(), SweetAlertDialog.ERROR_TYPE)
                        .setContentText(getString(R.string.net_error_try_again))
                        .show();
            }
        });
    }

    /**
     * 条目及子控件的点击
     *
     * @param view
     * @param id
     * @param position
     */
    @Override
    public void onItemChildViewClickListener(View view, int id, int position) {
        // The adapter passes -1 for a tap on the row itself and the child view id for the plus and
        // minus buttons.
        ShopCarGoods goods = mAdapter.getItem(position);// 商品信息
        switch (id) {
            // 单独去详细界面（点击整个条目）
            case -1:
                // The is_goods_info flag makes ShopActivity open the details fragment for this
                // good's id and title.
                Intent intent = new Intent(this, ShopActivity.class);
                intent.putExtra("title", goods.getGood_title());
                intent.putExtra("pass_data", goods.getGood_id());
                intent.putExtra("is_goods_info", true);
                startActivity(intent);
                break;
            // 减
            case R.id.iv_minus:
                // Minus is refused at a count of 1, since 1 - 1 is 0 and fails the check, so the
                // count never drops below 1 from here; plus has no upper bound on this side.
                if (goods.getCount() - 1 > 0) {
                    updateGoodsCount(position, goods.getCount() - 1, "update");
                } else {
                    Utils.showToast(getContext(), "商品数量不能少于1");
                }
                break;
            // 加
            case R.id.iv_add:
                updateGoodsCount(position, goods.getCount() + 1, "add");
                break;
        }
    }

    /**
     * 增加或者减少商品数量
     *
     * @param position
     */
    private void updateGoodsCount(int position, int count, String action) {
        ShopCarGoods goods = mAdapter.getItem(position);// 商品信息
        // The request names the user, good, spec and an action, add or update, but not the new
        // count. The count is written to the local row only after the server accepts, so a refused
        // or failed call leaves the shown count unchanged.
        Call<BaseModel> call = mRestClient.getRestService().shopCarModify("AddorUpdateCart", Utils.getUser(getContext()).getUserid(), goods.getGood_id(), goods.getSpec_id(), action);
        mLoadingDialog.show();
        call.enqueue(new retrofit2.Callback<BaseModel>() {
            @Override
            public void onResponse(Call<BaseModel> call, Response<BaseModel> response) {
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                mLoadingDialog.dismiss();
                if (response.body().success()) {
                    // 正常操作
                    ShopCarGoods shopCarGoods = mAdapter.getItem(position);
                    shopCarGoods.setCount(count);
                    mAdapter.setItemUpdate(shopCarGoods, position);
                } else {
                    SweetAlertDialogFactory.build(getContext(), SweetAlertDialog.ERROR_TYPE)
                            .setContentText(response.body().msg).show();
                }
            }

            @Override
            public void onFailure(Call<BaseModel> call, Throwable t) {
                mLoadingDialog.dismiss();
                t.printStackTrace();
                SweetAlertDialogFactory.build(getContext(), SweetAlertDialog.ERROR_TYPE)
                        .setContentText(getString(R.string.net_error_try_again))
                        .show();
            }
        });
    }

    /**
     * 选中状态 发生变化
     */
    @Override
    public void onAmountChangeListener() {
        // Totals are rebuilt from scratch over the selected positions on each call. A good with
        // spec_id 0 is priced by sell_price, otherwise by its spec price; for example a sell_price
        // of 12.5 at count 2 adds 25.
        Set<Integer> checkedGoods = mAdapter.getSelectPosition();
        float amount = 0;
        for (Iterator<Integer> it = checkedGoods.iterator(); it.hasNext(); ) {
            int i = it.next();
            ShopCarGoods goods = mAdapter.getItem(i);
            amount += goods.getSpec_id() == 0 ? goods.getSell_price() * goods.getCount() : goods.getSpecsellsprice() * goods.getCount();
        }
        tv_amount.setText("" + amount);
        // The count shown is the number of selected rows, not the sum of their quantities: two
        // selected rows with counts 3 and 1 show 2.
        tv_count.setText("" + checkedGoods.size());
    }

    @Override
    public void onCheckAllChangeListener(boolean isCheckAll) {
        // Clearing the flag around setChecked makes the box's listener ignore this change, because
        // setChecked calls that listener before returning; the flag is restored right after so
        // later user taps reach the adapter again.
        CHECK_OFF = false;
        cb_all.setChecked(isCheckAll);
        CHECK_OFF = true;
    }

    /**
     * Returns the activity itself, used as the Context for dialogs, toasts and the user lookup.
     */
    private Context getContext() {
        return this;
    }
}
