/*
 * Robolectric tests drive the order screens end to end against the stub server from AppTestCase:
 * buying one item now, confirming a cart order, paying, listing orders by status, reviewing goods
 * and managing addresses. Each test logs a user in, starts a screen, taps views and dialogs, then
 * checks both the screen and the server's JSON tables, such as orders, cart, addresses and the
 * user's amount. Several tests also edit those tables beforehand to set up their case. Failures
 * are injected by putting a handler path and a status into server.failing before the tap that
 * makes the call. Lists are read only after the helpers at the end lay out their RecyclerView and
 * idle the main looper, because rows exist only once they are laid out.
 */
package com.pelvevik.app.gaoshifu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelvevik.app.gaoshifu.activity.AddressActivity;
import com.pelvevik.app.gaoshifu.activity.ConfirmOrderActiviy;
import com.pelvevik.app.gaoshifu.activity.GoodsOrderActivity;
import com.pelvevik.app.gaoshifu.activity.OrderPayActivity;
import com.pelvevik.app.gaoshifu.activity.SelectCityActivity;
import com.pelvevik.app.gaoshifu.activity.ShopActivity;
import com.pelvevik.app.gaoshifu.utils.SPUtils;
import com.pelvevik.app.gaoshifu.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 18-22: buy now, confirm a cart order, my orders, review goods, addresses. */
public class OrderJobsTest extends AppTestCase {

    /**
     * Phone number of the user most tests log in as; balance() reads this user's amount, which the
     * asserts show starting at 500.
     */
    private static final String U1 = "13800000001";

    /** Job 18: two of goods 1 (first spec, 89 each) from its detail, paid from the balance. */
    @Test
    public void buyNowByBalanceOpensPaidOrders() {
        login(U1, "123456");
        ShopActivity shop = openBuyNow(1);
        // The buy form is ready once tv_linkName shows text; the count and total are read only
        // after that.
        waitUntil(() -> text(shop, R.id.tv_linkName).length() > 0);
        click(shop, R.id.iv_add);
        // One tap on iv_add raises the count from 1 to 2, so the total is 2 x 89 = 178.00.
        assertEquals("178.00", text(shop, R.id.tv_amount));
        click(shop, R.id.tv_commit);
        // Confirms the balance payment in its dialog; the next wait then needs the success dialog.
        clickDialog("确定");
        waitUntil(() -> dialogText().contains("支付成功"));
        clickDialog("OK");

        JsonObject order = newestOrder();
        // State 2 is what a paid order holds here: the unpaid order 4 also turns to 2 once paid,
        // while unpaid ones stay at 1.
        assertEquals(2, order.get("order_state").getAsInt());
        // 500 - 178 leaves 322; the 0.001 delta absorbs floating rounding of the stored amount.
        assertEquals(500 - 178, balance(), 0.001);
        GoodsOrderActivity orders = follow(shop, GoodsOrderActivity.class);
        // After a paid order the orders screen opens on tab 1, the tab that lists paid orders.
        assertEquals(1, ((TabLayout) orders.findViewById(R.id.tl_layout)).getSelectedTabPosition());
        // page(orders, 1) selects the tab again and waits until the new order's number shows in
        // its list.
        waitUntil(() -> listText(page(orders, 1), R.id.rv_list).contains(order.get("order_sn").getAsString()));
    }

    /** Job 19: the cart rows (goods 2 x1, goods 6 x2) become one order paid from the balance. */
    @Test
    public void cartOrderByBalanceEmptiesTheCart() {
        login(U1, "123456");
        ConfirmOrderActiviy confirm = openConfirmOrder();
        // The total is the 327f handed in by openConfirmOrder, shown as the float's string
        // "327.0".
        assertEquals("327.0", text(confirm, R.id.tv_amount));
        type(confirm, R.id.et_remark, "请周末送货");
        click(confirm, R.id.tv_commit);
        clickDialog("确定");
        waitUntil(() -> dialogText().contains("支付成功"));
        clickDialog("OK");

        follow(confirm, GoodsOrderActivity.class);
        JsonObject order = newestOrder();
        assertEquals(2, order.getAsJsonArray("order_goods").size());
        assertEquals("请周末送货", order.get("order_message").getAsString());
        // Both cart rows, goods 2 and goods 6, are removed once the order is placed.
        assertEquals(0, server.table("cart").size());
        // 500 - 327 leaves 173.
        assertEquals(500 - 327, balance(), 0.001);
    }

    /** Job 20: each tab lists its orders; the unpaid one is paid from the balance. */
    @Test
    public void myOrdersListByStatusAndPayByBalance() {
        login(U1, "123456");
        GoodsOrderActivity orders = start(GoodsOrderActivity.class);
        // Expected order numbers for tabs 0 to 3; waiting for the last number of each tab means
        // that tab's list has arrived.
        String[][] tabs = {{"G202401080004"}, {"G202401070005"}, {"G202401050001"}, {"G202401020003", "G202401030002"}};
        for (int tab = 0; tab < 4; tab++) {
            View page = page(orders, tab);
            String last = tabs[tab][tabs[tab].length - 1];
            waitUntil(() -> listText(page, R.id.rv_list).contains(last));
            String shown = listText(page, R.id.rv_list);
            // Splitting on "G2024" counts the orders shown: two numbers give three pieces, so 3 -
            // 1 = 2. The list text is the failure message.
            assertEquals(shown, tabs[tab].length, shown.split("G2024").length - 1);
        }

        // Row 0 of tab 0 is the unpaid order G202401080004, and its pay button opens
        // OrderPayActivity.
        press(row(page(orders, 0), R.id.rv_list, 0).findViewById(R.id.tv_payOrder));
        OrderPayActivity pay = follow(orders, OrderPayActivity.class);
        assertEquals("G202401080004", text(pay, R.id.tv_type));
        // 328.0 is the amount of order 4, whose order number is G202401080004.
        assertEquals("328.0", text(pay, R.id.tv_amount));
        click(pay, R.id.tv_commit);
        clickDialog("确定");
        waitUntil(() -> dialogText().contains("支付成功"));
        clickDialog("OK");
        follow(pay, GoodsOrderActivity.class);
        // Order 4 moves from state 1 to 2 after the payment, and 500 - 328 leaves 172.
        assertEquals(2, server.row("orders", "order_id", 4).get("order_state").getAsInt());
        assertEquals(500 - 328, balance(), 0.001);
    }

    /** Job 21: goods 1 of completed order 2 is reviewed; the review shows in its reviews. */
    @Test
    public void reviewGoodsShowsInItsReviews() {
        // openReviewForm logs in and leaves the form for goods 1 of order 2 open in the orders
        // screen.
        GoodsOrderActivity orders = openReviewForm();

        String review = "砖面防滑效果很好，颜色也很正。"; // 15 characters, the fewest allowed
        type(orders, R.id.et_reviews, review);
        ((RatingBar) orders.findViewById(R.id.rb_bar)).setRating(4);
        // With 15 characters and a rating of 4 the form passes its checks and is sent.
        click(orders, R.id.tv_commit);
        waitUntil(() -> dialogText().contains("评价成功"));
        clickDialog("确定");
        // The order's goods list comes back, and row 0's review button turns INVISIBLE, the state
        // goods 8 already shows for its earlier review.
        waitUntil(() -> !listText(top(orders), R.id.rv_list).isEmpty()
                && row(top(orders), R.id.rv_list, 0).findViewById(R.id.tv_reviews).getVisibility() == View.INVISIBLE);

        // Tapping the reviewed goods row opens its ShopActivity, where ll_reviews lists its
        // reviews.
        press(row(top(orders), R.id.rv_list, 0));
        ShopActivity goods = follow(orders, ShopActivity.class);
        waitUntil(() -> text(goods, R.id.tv_goodsName).length() > 0);
        click(goods, R.id.ll_reviews);
        waitUntil(() -> texts(top(goods)).contains(review));
        JsonArray reviews = server.table("goods_reviews");
        // The newest row of goods_reviews holds the rating of 4 set on rb_bar.
        assertEquals(4, reviews.get(reviews.size() - 1).getAsJsonObject().get("geval_scores").getAsInt());
    }

    /** Job 22: a new address with a picked city, then edited. */
    @Test
    public void addAndEditAddress() {
        login(U1, "123456");
        // The list starts with the user's two addresses, and the second has the detail 中关村大街27号5层.
        AddressActivity addresses = start(AddressActivity.class, new Intent().putExtra("obj1", true));
        waitUntil(() -> listText(top(addresses), R.id.rv_list).contains("中关村大街27号5层"));
        click(addresses, R.id.tv_addAddress);
        type(addresses, R.id.et_userName, "李四");
        type(addresses, R.id.et_phone, "13900000009");
        type(addresses, R.id.et_remark, "人民路100号");
        click(addresses, R.id.ll_selectCity);
        // ll_selectCity starts SelectCityActivity, and its intent is started here by hand, because
        // Robolectric does not launch the next activity on its own.
        Intent pick = shadowOf(addresses).getNextStartedActivity();
        SelectCityActivity city = start(SelectCityActivity.class, pick);
        waitUntil(() -> texts(top(city)).contains("上海市"));
        // A city is picked first, then a district of it on the same screen.
        tap(top(city), "上海市");
        waitUntil(() -> texts(top(city)).contains("浦东新区"));
        tap(top(city), "浦东新区");
        // The picker's result code and intent are handed back as if it had finished; tv_city then
        // joins the city and the district with a comma.
        shadowOf(addresses).receiveResult(pick, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
        assertEquals("上海市,浦东新区", text(addresses, R.id.tv_city));
        click(addresses, R.id.tv_commit);
        waitUntil(() -> dialogText().contains("地址已添加"));
        clickDialog("确定");
        waitUntil(() -> listText(top(addresses), R.id.rv_list).contains("人民路100号"));

        // The new address is the third row, position 2, and the server gives it id 3.
        press(row(top(addresses), R.id.rv_list, 2).findViewById(R.id.tv_edit));
        assertEquals("李四", text(addresses, R.id.et_userName));
        type(addresses, R.id.et_remark, "人民路200号");
        click(addresses, R.id.tv_commit);
        waitUntil(() -> dialogText().contains("地址已修改"));
        JsonObject added = server.row("addresses", "id", 3);
        assertEquals("上海市,浦东新区", added.get("area").getAsString());
        assertEquals("人民路200号", added.get("address").getAsString());
        // A newly added address is not made default.
        assertEquals(0, added.get("is_default").getAsInt());
    }

    /** Job 18: the count stays within 1 and the stock; with no address, buy now asks for one. */
    @Test
    public void buyNowChecksCountAndAddress() {
        // Goods 6 gets a stock of 2, so the count reaches its limit after one tap.
        server.row("goods", "id", 6).addProperty("stock_quantity", 2);
        // This user has no address, so buy now shows a toast and starts AddressActivity for a
        // result.
        login("13800000006", "123456");
        ShopActivity shop = openBuyNow(6);
        waitUntil(() -> "请添加一个新地址".equals(toast()));
        assertEquals(AddressActivity.class.getName(),
                shadowOf(shop).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // At a count of 1, iv_minus is refused and the count stays 1.
        click(shop, R.id.iv_minus);
        assertEquals("购买数量不能少于1", toast());
        assertEquals("1", text(shop, R.id.tv_count));
        click(shop, R.id.iv_add);
        // The second tap would make 3, above the stock of 2, so the count stays 2.
        click(shop, R.id.iv_add);
        assertEquals("已超出库存数量", toast());
        assertEquals("2", text(shop, R.id.tv_count));
    }

    /** Job 18: Alipay answers unpaid and the order stays unpaid; a balance too small is refused. */
    @Test
    public void buyNowPaymentAnswers() {
        login(U1, "123456");
        ShopActivity shop = openBuyNow(6);
        waitUntil(() -> text(shop, R.id.tv_linkName).length() > 0);
        // Row 1 of rv_payTypeList is Alipay; this path shows no confirmation dialog, unlike the
        // balance path.
        press(row(top(shop), R.id.rv_payTypeList, 1));
        click(shop, R.id.tv_commit);
        waitUntil(() -> dialogText().contains("支付失败"));
        clickDialog("OK");
        // obj1 0 opens the orders on tab 0, the unpaid tab.
        assertEquals(0, follow(shop, GoodsOrderActivity.class).getIntent().getIntExtra("obj1", -1));
        // The Alipay order is stored but stays in state 1, and the balance is untouched.
        assertEquals(1, newestOrder().get("order_state").getAsInt());
        assertEquals(500, balance(), 0.001);

        // The order count is taken here, so the refused balance payment can be shown to add no
        // order.
        int count = server.table("orders").size();
        // Goods 12 is bought from the balance, and the server refuses that as too small.
        ShopActivity dear = openBuyNow(12);
        waitUntil(() -> text(dear, R.id.tv_linkName).length() > 0);
        click(dear, R.id.tv_commit);
        clickDialog("确定");
        waitUntil(() -> dialogText().contains("余额不足"));
        assertEquals(count, server.table("orders").size());
    }

    /** Job 18: a server error on the order shows an error instead of closing the app. */
    @Test
    public void buyNowServerErrorShowsAnError() {
        login(U1, "123456");
        ShopActivity shop = openBuyNow(6);
        waitUntil(() -> text(shop, R.id.tv_linkName).length() > 0);
        // The key is the handler path of the buy-now order call, which the stub then answers with
        // status 500.
        server.failing.put("GoodsHandler/BuyNowSumbitOrder", 500);
        click(shop, R.id.tv_commit);
        clickDialog("确定");
        waitUntil(() -> dialogText().contains("网络异常,请稍后重试"));
        // The loading dialog must be gone once the error dialog is up.
        assertFalse(loading());
    }

    /** Jobs 18 and 20: the buy-now form and an order's detail come back with their titles when recreated, e.g. rotated. */
    @Test
    public void buyNowAndOrderDetailSurviveRecreation() {
        login(U1, "123456");
        // Same extras as openBuyNow, but the controller is kept so the activity can be recreated.
        Intent intent = new Intent().putExtra("is_goods_info", true).putExtra("pass_data", 6L);
        ActivityController<ShopActivity> shop = Robolectric.buildActivity(ShopActivity.class, intent).setup();
        waitUntil(() -> text(shop.get(), R.id.tv_goodsName).length() > 0);
        click(shop.get(), R.id.tv_buyNow);
        // recreate() destroys and rebuilds the activity as a configuration change does;
        // waitForReplies lets the new instance's requests finish before the title is read.
        shop.recreate();
        waitForReplies();
        assertEquals("确认订单", text(shop.get(), R.id.tv_title));

        ActivityController<GoodsOrderActivity> orders = Robolectric.buildActivity(GoodsOrderActivity.class).setup();
        View page = page(orders.get(), 0);
        waitUntil(() -> !listText(page, R.id.rv_list).isEmpty());
        // Row 0 opens the order's detail inside the same activity, and that detail's title must
        // survive recreation.
        press(row(page, R.id.rv_list, 0));
        orders.recreate();
        waitForReplies();
        assertEquals("订单详情", text(orders.get(), R.id.tv_title));
    }

    /** Job 19: Alipay and WeChat orders stay unpaid, each ending as the app says; a refusal keeps the cart. */
    @Test
    public void cartOrderPaymentAnswers() {
        login(U1, "123456");
        ConfirmOrderActiviy alipay = openConfirmOrder();
        // Row 1 is Alipay; even unpaid, the order empties the cart.
        press(row(alipay.getWindow().getDecorView(), R.id.rv_payTypeList, 1));
        click(alipay, R.id.tv_commit);
        waitUntil(() -> dialogText().contains("支付失败"));
        clickDialog("OK");
        assertEquals(0, follow(alipay, GoodsOrderActivity.class).getIntent().getIntExtra("obj1", -1));
        assertEquals(1, newestOrder().get("order_state").getAsInt());
        assertEquals(0, server.table("cart").size());

        // Goods 2 x1 is put back as cart row 1, since openConfirmOrder adds only row 2 but passes
        // both rows in its intent.
        server.table("cart").add(cartRow(1, 2, 1));
        ConfirmOrderActiviy weChat = openConfirmOrder();
        // Row 2 is WeChat; the toast below asks for the WeChat client to be installed.
        press(row(weChat.getWindow().getDecorView(), R.id.rv_payTypeList, 2));
        click(weChat, R.id.tv_commit);
        waitUntil(() -> "请先安装微信客户端".equals(toast()));
        // The WeChat path stores weixin_pay_type 0; weChatAnswerOpensOrders stores the same value
        // before it fakes an answer.
        assertEquals(0, SPUtils.get(weChat, "weixin_pay_type", -1));
        int count = server.table("orders").size();
        // Clearing the toasts means the wait below can only pass on a new toast from the second
        // tap.
        ShadowToast.reset();
        click(weChat, R.id.tv_commit);
        waitUntil(() -> "请先安装微信客户端".equals(toast()));
        // The count taken after the first tap is unchanged, so the second tap placed no new order.
        assertEquals(count, server.table("orders").size());

        server.table("cart").add(cartRow(1, 2, 1));
        // An amount of 10 is below the 327 total, so the balance order is refused.
        server.user(U1).addProperty("amount", 10);
        ConfirmOrderActiviy refused = openConfirmOrder();
        click(refused, R.id.tv_commit);
        clickDialog("确定");
        waitUntil(() -> dialogText().contains("下单失败"));
        // Both rows stay: row 1 added above and row 2 from openConfirmOrder.
        assertEquals(2, server.table("cart").size());
    }

    /** Job 19: WeChat's answer to a goods payment opens the orders, paid or unpaid. */
    @Test
    public void weChatAnswerOpensOrders() {
        login(U1, "123456");
        // Set as the WeChat goods payment sets it, so the entry screen handles the answer as a
        // goods payment.
        SPUtils.put(RuntimeEnvironment.getApplication(), "weixin_pay_type", 0);
        // Each pair is an error code and the tab that obj1 must name: success opens tab 1, a
        // cancel opens tab 0.
        int[][] answers = {{BaseResp.ErrCode.ERR_OK, 1}, {BaseResp.ErrCode.ERR_USER_CANCEL, 0}};
        for (int[] answer : answers) {
            WXPayEntryActivity entry = start(WXPayEntryActivity.class);
            // Stands in for WeChat, which hands its answer to the entry screen.
            PayResp resp = new PayResp();
            resp.errCode = answer[0];
            entry.onResp(resp);
            // Either answer shows a dialog whose OK leads to GoodsOrderActivity.
            clickDialog("OK");
            assertEquals(answer[1], follow(entry, GoodsOrderActivity.class).getIntent().getIntExtra("obj1", -1));
        }
    }

    /** Job 19: a server error on the order shows an error and keeps the cart. */
    @Test
    public void cartOrderServerErrorShowsAnError() {
        login(U1, "123456");
        ConfirmOrderActiviy confirm = openConfirmOrder();
        // Key of the cart order call; the stub answers it with status 500.
        server.failing.put("GoodsHandler/SumbitOrder", 500);
        click(confirm, R.id.tv_commit);
        clickDialog("确定");
        waitUntil(() -> dialogText().contains("网络异常,请稍后重试"));
        assertFalse(loading());
        // The cart keeps both of its rows after the failure.
        assertEquals(2, server.table("cart").size());
    }

    /** Job 20: the list's buttons cancel an unpaid order, confirm a shipped one, delete a completed one. */
    @Test
    public void orderListButtonsActByState() {
        login(U1, "123456");
        GoodsOrderActivity orders = start(GoodsOrderActivity.class);
        View unpaid = page(orders, 0);
        waitUntil(() -> listText(unpaid, R.id.rv_list).contains("G202401080004"));
        // Cancelling order 4 from the list sets its state to 0.
        press(row(unpaid, R.id.rv_list, 0).findViewById(R.id.tv_calcelOrder));
        waitUntil(() -> dialogText().contains("订单已取消"));
        assertEquals(0, server.row("orders", "order_id", 4).get("order_state").getAsInt());

        View shipped = page(orders, 2);
        waitUntil(() -> listText(shipped, R.id.rv_list).contains("G202401050001"));
        // Confirming receipt of order 1 from the shipped tab moves it to state 4.
        press(row(shipped, R.id.rv_list, 0).findViewById(R.id.tv_receiptOrder));
        waitUntil(() -> dialogText().contains("已确认收货"));
        assertEquals(4, server.row("orders", "order_id", 1).get("order_state").getAsInt());

        View done = page(orders, 3);
        waitUntil(() -> listText(done, R.id.rv_list).contains("G202401020003"));
        // Deleting order 3 removes its row from the orders table altogether.
        press(row(done, R.id.rv_list, 0).findViewById(R.id.tv_delOrder));
        waitUntil(() -> dialogText().contains("订单已删除"));
        assertNull(server.row("orders", "order_id", 3));
    }

    /** Job 20: the order detail shows the same buttons as the list, and they act. */
    @Test
    public void orderDetailShowsTheSameButtons() {
        login(U1, "123456");
        GoodsOrderActivity orders = start(GoodsOrderActivity.class);
        // tab, then the buttons its first order shows; the last one is tapped
        int[][] states = {{0, R.id.tv_calcelOrder, R.id.tv_payOrder}, {2, R.id.tv_receiptOrder}, {3, R.id.tv_delOrder}};
        // Every button a row may show; each is checked for each tab, and is visible only if that
        // tab lists it.
        int[] all = {R.id.tv_calcelOrder, R.id.tv_payOrder, R.id.tv_receiptOrder, R.id.tv_delOrder};
        String[] answers = {"", "已确认收货", "订单已删除"}; // the dialog each tapped button ends with
        for (int i = 0; i < states.length; i++) {
            int[] state = states[i];
            String answer = answers[i];
            View page = page(orders, state[0]);
            waitUntil(() -> !listText(page, R.id.rv_list).isEmpty());
            press(row(page, R.id.rv_list, 0));
            View detail = top(orders);
            // The detail has loaded once tv_orderNo shows an order number.
            waitUntil(() -> texts(detail.findViewById(R.id.tv_orderNo)).startsWith("G"));
            for (int button : all) {
                // state[1] is always shown, and state[2] exists only for the unpaid tab.
                boolean shown = button == state[1] || (state.length > 2 && button == state[2]);
                assertEquals(shown, detail.findViewById(button).getVisibility() == View.VISIBLE);
            }
            // The last listed button is tapped: pay for unpaid, receipt for shipped, delete for
            // completed.
            press(detail.findViewById(state[state.length - 1]));
            // For the pay button the answer is empty, so contains passes at once; the pay screen
            // it opened is checked after the loop.
            waitUntil(() -> dialogText().contains(answer));
            // iv_back leaves the detail before the next tab is selected.
            click(orders, R.id.iv_back);
        }
        // The pay screen got the order number as its title extra.
        assertEquals("G202401080004", follow(orders, OrderPayActivity.class).getIntent().getStringExtra("title"));
        assertEquals(4, server.row("orders", "order_id", 1).get("order_state").getAsInt());
        assertNull(server.row("orders", "order_id", 3));
    }

    /** Job 20: server errors on the list's and the detail's buttons, the detail and the payment show an error. */
    @Test
    public void serverErrorsShowAnErrorOnMyOrders() {
        login(U1, "123456");
        GoodsOrderActivity orders = start(GoodsOrderActivity.class);
        View unpaid = page(orders, 0);
        waitUntil(() -> listText(unpaid, R.id.rv_list).contains("G202401080004"));
        // The list's cancel and the detail's cancel both call this handler, so both fail.
        server.failing.put("GoodsHandler/canelOrder", 500);
        press(row(unpaid, R.id.rv_list, 0).findViewById(R.id.tv_calcelOrder));
        waitUntil(() -> dialogText().contains("网络异常,请稍后重试"));
        clickDialog("OK");

        press(row(unpaid, R.id.rv_list, 0));
        View detail = top(orders);
        waitUntil(() -> texts(detail.findViewById(R.id.tv_orderNo)).startsWith("G"));
        press(detail.findViewById(R.id.tv_calcelOrder));
        waitUntil(() -> dialogText().contains("网络异常,请稍后重试"));
        clickDialog("OK");
        // Neither failed cancel changed order 4 from state 1.
        assertEquals(1, server.row("orders", "order_id", 4).get("order_state").getAsInt());
        click(orders, R.id.iv_back);

        // Now the detail's own load fails.
        server.failing.put("GoodsHandler/GetOrderInfo", 500);
        press(row(unpaid, R.id.rv_list, 0));
        waitUntil(() -> dialogText().contains("网络异常,请检查网络"));
        clickDialog("OK");
        idle();
        // After the failed detail load and its dialog, exactly one entry is left on the fragment
        // back stack.
        assertEquals(1, orders.getSupportFragmentManager().getBackStackEntryCount());

        press(row(unpaid, R.id.rv_list, 0).findViewById(R.id.tv_payOrder));
        OrderPayActivity pay = follow(orders, OrderPayActivity.class);
        // Payment from the balance fails at the server; the balance must stay 500.
        server.failing.put("GoodsHandler/UserOrderByGoodsBalance", 500);
        click(pay, R.id.tv_commit);
        clickDialog("确定");
        waitUntil(() -> dialogText().contains("网络异常,请检查网络"));
        assertFalse(loading());
        assertEquals(500, balance(), 0.001);
    }

    /** Job 20: the list loads each page once, back from the detail or the payment too, and failures don't skip pages. */
    @Test
    public void orderListShowsEachOrderOnce() {
        login(U1, "123456");
        for (int i = 0; i < 10; i++) { // ten more unpaid orders: with G202401080004, a page and one row
            // deepCopy keeps the clones from sharing nested values, such as order_goods, with
            // order 4.
            JsonObject order = server.row("orders", "order_id", 4).deepCopy();
            order.addProperty("order_id", 100 + i);
            // Numbers G2024020100 to G2024020109.
            order.addProperty("order_sn", "G2024020" + (100 + i));
            server.table("orders").add(order);
        }
        ActivityController<GoodsOrderActivity> controller = Robolectric.buildActivity(GoodsOrderActivity.class).setup();
        GoodsOrderActivity orders = controller.get();
        View unpaid = page(orders, 0);
        RecyclerView list = (RecyclerView) unpaid.findViewById(R.id.rv_list);
        // The first page holds ten rows; the eleventh, G202401080004, needs a second page.
        waitUntil(() -> count(list) == 10);

        // The second page fails, then the next scroll asks for it again.
        server.failing.put("GoodsHandler/GetUserOrderList", 500);
        // Laying out every row reaches the list's end, which asks for page 2, and that request
        // fails.
        layOut(unpaid, R.id.rv_list);
        waitUntil(() -> dialogText().contains("网络异常,请稍后重试"));
        // The refresh spinner must have stopped after the failure.
        assertFalse(((SwipeRefreshLayout) unpaid.findViewById(R.id.srl_layout)).isRefreshing());
        server.failing.remove("GoodsHandler/GetUserOrderList");
        // With the failure removed, a second scroll asks for page 2 again, so no page is skipped:
        // 10 + 1 = 11 rows.
        scrollToEnd(unpaid);
        waitUntil(() -> listText(unpaid, R.id.rv_list).contains("G202401080004"));
        assertEquals(11, count(list));

        // Back from the detail page 1 is loaded again; back to the screen too, even with a scroll
        // to the end while it is on its way.
        press(row(unpaid, R.id.rv_list, 0));
        waitUntil(() -> texts(top(orders).findViewById(R.id.tv_orderNo)).startsWith("G"));
        click(orders, R.id.iv_back);
        // G202401080004 must appear once; a second copy would mean the reload added rows instead
        // of replacing them.
        assertEquals(1, shownOrders(unpaid).split("G202401080004").length - 1);
        assertEquals(11, count(list));
        synchronized (server) { // the stub server holds its answers until this block ends
            // pause and resume start a reload of page 1 while the answers are held, and the scroll
            // happens before any answer arrives.
            controller.pause().resume();
            idle();
            scrollToEnd(unpaid);
        }
        waitForReplies();
        // Page 1 replaced the list, and the scroll made while it loaded added no second page.
        assertEquals(10, count(list));

        // The next page fails after the screen is closed: nothing is shown.
        server.failing.put("GoodsHandler/GetUserOrderList", 200);
        // The latest dialog is kept to show that the failure arriving after destroy raises no new
        // one.
        Dialog shown = ShadowDialog.getLatestDialog();
        scrollToEnd(unpaid);
        // The activity is destroyed before the answer to the page request arrives.
        controller.destroy();
        waitForReplies();
        assertEquals(shown, ShadowDialog.getLatestDialog());
    }

    /** Job 21: the review text must not be empty and must have at least 15 characters. */
    @Test
    public void reviewTextChecks() {
        GoodsOrderActivity orders = openReviewForm();
        // An empty text is refused with a toast before anything is sent.
        click(orders, R.id.tv_commit);
        assertEquals("请输入评价内容", toast());
        // This text is 14 characters, one short of the minimum.
        type(orders, R.id.et_reviews, "砖面防滑效果很好，颜色也正。");
        click(orders, R.id.tv_commit);
        assertEquals("评价内容不能少于15个字", toast());
        type(orders, R.id.et_reviews, "砖面防滑效果很好，颜色也很正。");
        // The text now has 15 characters, so the request is sent, and the stub fails it.
        server.failing.put("GoodsHandler/AddEvaluation", 500);
        click(orders, R.id.tv_commit);
        waitUntil(() -> dialogText().contains("网络异常,请检查网络"));
        waitForReplies();
        // Order 2 still has its two goods, and goods 1 keeps is_ping 0, so it is still unreviewed.
        assertEquals(2, server.row("orders", "order_id", 2).getAsJsonArray("order_goods").size());
        assertEquals(0, server.row("orders", "order_id", 2).getAsJsonArray("order_goods").get(0)
                .getAsJsonObject().get("is_ping").getAsInt());
    }

    /** Job 22: the form checks name, phone, city and detail in turn, sending nothing until all pass. */
    @Test
    public void addressFormChecks() {
        login(U1, "123456");
        AddressActivity addresses = start(AddressActivity.class, new Intent().putExtra("obj1", true));
        click(addresses, R.id.tv_addAddress);
        // The steps: a name of one character, a phone of ten digits, no city, a city but no
        // detail, then a detail of three characters, below six.
        String[][] steps = {{"", "", "", "请输入姓名"}, {"李", "", "", "请输入2位字符以上的姓名"},
                {"李四", "", "", "请输入手机号码"}, {"李四", "2390000000", "", "请输入正确的手机号码"},
                {"李四", "13900000009", "", "请选择城市"}, {"李四", "13900000009", "", "请输入详细地址", "city"},
                {"李四", "13900000009", "路1号", "详细地址必须为6位以上的字符"}};
        for (String[] step : steps) { // name, phone, detail, message[, pick a city first]
            type(addresses, R.id.et_userName, step[0]);
            type(addresses, R.id.et_phone, step[1]);
            type(addresses, R.id.et_remark, step[2]);
            if (step.length > 4) {
                click(addresses, R.id.ll_selectCity);
                Intent pick = shadowOf(addresses).getNextStartedActivity();
                // The city comes back directly with RESULT_OK and the extras cityName and
                // areaName, without starting the picker.
                shadowOf(addresses).receiveResult(pick, Activity.RESULT_OK,
                        new Intent().putExtra("cityName", "上海市").putExtra("areaName", "徐汇区"));
            }
            click(addresses, R.id.tv_commit);
            assertEquals(step[3], toast());
        }
        waitForReplies();
        // The table still holds only the two seeded addresses.
        assertEquals(2, server.table("addresses").size());
    }

    /** Job 22: one default only; the default can't be deleted, another can. */
    @Test
    public void defaultAddressAndDelete() {
        login(U1, "123456");
        AddressActivity addresses = start(AddressActivity.class, new Intent().putExtra("obj1", true));
        waitUntil(() -> listText(top(addresses), R.id.rv_list).contains("中关村大街27号5层"));
        // Row 1, address 2, is made default, and address 1 loses the default.
        press(row(top(addresses), R.id.rv_list, 1).findViewById(R.id.tv_default));
        waitUntil(() -> dialogText().contains("已设为默认地址"));
        assertEquals(0, server.row("addresses", "id", 1).get("is_default").getAsInt());
        assertEquals(1, server.row("addresses", "id", 2).get("is_default").getAsInt());
        // texts ends each text it reads with a newline.
        assertEquals("设为默认地址\n", texts(row(top(addresses), R.id.rv_list, 0).findViewById(R.id.tv_default)));
        assertEquals("默认地址\n", texts(row(top(addresses), R.id.rv_list, 1).findViewById(R.id.tv_default)));

        press(row(top(addresses), R.id.rv_list, 1).findViewById(R.id.tv_del));
        // Address 2 is now default, so its delete is refused with a toast.
        assertEquals("默认地址不能删除.请先取消默认", toast());
        press(row(top(addresses), R.id.rv_list, 0).findViewById(R.id.tv_del));
        // One row remains after address 1 is deleted.
        waitUntil(() -> layOut(top(addresses), R.id.rv_list).getAdapter().getItemCount() == 1);
        assertNull(server.row("addresses", "id", 1));
        // The row that moved up answers for its own address.
        press(row(top(addresses), R.id.rv_list, 0).findViewById(R.id.tv_edit));
        // Address 2's detail is 中关村大街27号5层.
        assertEquals("中关村大街27号5层", text(addresses, R.id.et_remark));
    }

    /** Job 22: buy now and the cart order ship to the address picked from the list. */
    @Test
    public void pickAddressForBuyNowAndCartOrder() {
        login(U1, "123456");
        ShopActivity shop = openBuyNow(6);
        waitUntil(() -> text(shop, R.id.tv_linkName).length() > 0);
        pickSecondAddress(shop);
        assertEquals("中关村大街27号5层", text(shop, R.id.tv_address));
        click(shop, R.id.tv_commit);
        clickDialog("确定");
        waitUntil(() -> dialogText().contains("支付成功"));
        assertTrue(newestOrder().get("address").getAsString().contains("海淀区"));

        ConfirmOrderActiviy confirm = openConfirmOrder();
        pickSecondAddress(confirm);
        assertEquals("中关村大街27号5层", text(confirm, R.id.tv_address));
        click(confirm, R.id.tv_commit);
        clickDialog("确定");
        waitUntil(() -> dialogText().contains("支付成功"));
        assertEquals(0, server.table("cart").size());
        assertTrue(newestOrder().get("address").getAsString().contains("海淀区"));
    }

    /** Job 22: server errors on set default, delete and save show an error and close the loading dialog. */
    @Test
    public void serverErrorsShowAnErrorOnAddresses() {
        login(U1, "123456");
        AddressActivity addresses = start(AddressActivity.class, new Intent().putExtra("obj1", true));
        waitUntil(() -> listText(top(addresses), R.id.rv_list).contains("中关村大街27号5层"));
        server.failing.put("AddressHandler/SetDefaultAddress", 500);
        server.failing.put("AddressHandler/DeleteUserAddress", 500);
        server.failing.put("AddressHandler/AddUserAddress", 500);
        for (int button : new int[] {R.id.tv_default, R.id.tv_del, R.id.tv_edit}) {
            press(row(top(addresses), R.id.rv_list, 1).findViewById(button));
            if (button == R.id.tv_edit) {
                click(addresses, R.id.tv_commit);
            }
            waitUntil(() -> dialogText().contains("网络异常,请稍后重试"));
            assertFalse(loading());
            clickDialog("确定");
        }
        assertEquals(0, server.row("addresses", "id", 2).get("is_default").getAsInt());
        assertEquals(2, server.table("addresses").size());
    }

    /** Job 22: the default moves right when its row was never shown, or after a row above it was deleted. */
    @Test
    public void defaultAddressFollowsDeletedRows() {
        // Address 1 stops being default, so the clone with id 8 is the only default.
        server.row("addresses", "id", 1).addProperty("is_default", 0);
        for (int id = 3; id <= 8; id++) { // the default is the last of eight
            JsonObject address = server.row("addresses", "id", 2).deepCopy();
            address.addProperty("id", id);
            address.addProperty("address", "人民路" + id + "号");
            address.addProperty("is_default", id == 8 ? 1 : 0);
            server.table("addresses").add(address);
        }
        login(U1, "123456");
        AddressActivity addresses = start(AddressActivity.class, new Intent().putExtra("obj1", true));
        RecyclerView list = (RecyclerView) top(addresses).findViewById(R.id.rv_list);
        waitUntil(() -> count(list) == 8);
        // firstRows leaves position 7, the default, unbound; tapping row 0's default must still
        // clear it.
        press(firstRows(list).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_default));
        waitUntil(() -> dialogText().contains("已设为默认地址"));
        // defaults lays out every row, so position 7 is bound and can be read.
        assertEquals("默认地址\n设为默认地址\n", defaults(list, 0) + defaults(list, 7));

        // Address 8 is made default again.
        press(row(top(addresses), R.id.rv_list, 7).findViewById(R.id.tv_default));
        waitUntil(() -> dialogText().contains("已设为默认地址"));
        // The view at position 2, address 3, is kept before the delete, so it can be tapped while
        // it moves up.
        View third = firstRows(list).findViewHolderForAdapterPosition(2).itemView;
        // Deletes address 2 at position 1.
        press(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_del));
        waitUntil(() -> dialogText().contains("地址已删除"));
        press(third.findViewById(R.id.tv_default)); // the third row, on its way up, tapped at once
        waitForReplies();
        // The tap on the moving row must not make address 4, now at position 2, the default.
        assertEquals(0, server.row("addresses", "id", 4).get("is_default").getAsInt());
        press(firstRows(list).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_default));
        waitUntil(() -> dialogText().contains("已设为默认地址") && !loading());
        // Position 1 now holds address 3, and tapping its button makes it the default.
        assertEquals(1, server.row("addresses", "id", 3).get("is_default").getAsInt());
        // Seven rows remain, and position 6, address 8, has lost the default.
        assertEquals("设为默认地址\n默认地址\n设为默认地址\n", defaults(list, 0) + defaults(list, 1) + defaults(list, 6));
    }

    // --- helpers

    /** Taps the address of the order form, picks the second address, and hands it back. */
    private static void pickSecondAddress(FragmentActivity form) {
        // ll_address starts AddressActivity to pick an address, and its intent is started here by
        // hand.
        click(form, R.id.ll_address);
        Intent pick = shadowOf(form).getNextStartedActivity();
        AddressActivity addresses = start(AddressActivity.class, pick);
        waitUntil(() -> listText(top(addresses), R.id.rv_list).contains("中关村大街27号5层"));
        // Tapping a row while picking returns that address and finishes the list.
        press(row(top(addresses), R.id.rv_list, 1));
        assertTrue(addresses.isFinishing());
        // The list's result is handed back to the form as if the list had closed.
        shadowOf(form).receiveResult(pick, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
    }

    /** From the completed tab, opens the review form of goods 1 in order 2 (goods 8 is already reviewed). */
    private GoodsOrderActivity openReviewForm() {
        login(U1, "123456");
        // obj1 3 opens the orders on the completed tab.
        GoodsOrderActivity orders = start(GoodsOrderActivity.class, new Intent().putExtra("obj1", 3));
        View page = page(orders, 3);
        waitUntil(() -> listText(page, R.id.rv_list).contains("G202401030002"));
        // Row 1 of the completed tab is order 2, G202401030002.
        press(row(page, R.id.rv_list, 1).findViewById(R.id.tv_reviewsOrder));
        waitUntil(() -> listText(top(orders), R.id.rv_list).contains("仿古防滑瓷砖"));
        // Goods 8, in row 1, is already reviewed, so its review button is INVISIBLE.
        assertEquals(View.INVISIBLE, row(top(orders), R.id.rv_list, 1).findViewById(R.id.tv_reviews).getVisibility());
        press(row(top(orders), R.id.rv_list, 0).findViewById(R.id.tv_reviews));
        return orders;
    }

    /**
     * Builds a cart table row for user 1 with spec_id 0, holding the fields the cart tests set.
     */
    private static JsonObject cartRow(long id, long goodsId, int count) {
        JsonObject row = new JsonObject();
        row.addProperty("id", id);
        row.addProperty("user_id", 1);
        row.addProperty("good_id", goodsId);
        row.addProperty("spec_id", 0);
        row.addProperty("count", count);
        return row;
    }

    /**
     * Opens the goods detail of goodsId with the extras used here for it, waits for the goods
     * name, then taps buy now; callers wait for the form themselves.
     */
    private ShopActivity openBuyNow(long goodsId) {
        Intent intent = new Intent().putExtra("is_goods_info", true).putExtra("pass_data", goodsId);
        ShopActivity shop = start(ShopActivity.class, intent);
        waitUntil(() -> text(shop, R.id.tv_goodsName).length() > 0);
        click(shop, R.id.tv_buyNow);
        return shop;
    }

    /** Adds goods 6 x2 to user 1's cart (beside goods 2 x1) and opens the order as the cart does. */
    private ConfirmOrderActiviy openConfirmOrder() {
        // Each call appends row id 2. The cart must already hold row 1 with goods 2, so the rows
        // match the intent's JSON and its total of 327.
        server.table("cart").add(cartRow(2, 6, 2));
        Intent intent = new Intent().putExtra("obj1", 327f)
                .putExtra("pass_data", "[{\"id\":1,\"good_id\":2,\"count\":1},{\"id\":2,\"good_id\":6,\"count\":2}]");
        ConfirmOrderActiviy confirm = start(ConfirmOrderActiviy.class, intent);
        waitUntil(() -> text(confirm, R.id.tv_linkName).length() > 0);
        return confirm;
    }

    /**
     * Orders are appended, so the last element is the newest; on an empty table, get(-1) throws.
     */
    private JsonObject newestOrder() {
        JsonArray orders = server.table("orders");
        return orders.get(orders.size() - 1).getAsJsonObject();
    }

    /**
     * The logged-in user's amount as a double, which the tests compare with a delta.
     */
    private double balance() {
        return server.user(U1).get("amount").getAsDouble();
    }

    /** Selects an order status tab and returns its page. */
    private static View page(FragmentActivity orders, int tab) {
        ((TabLayout) orders.findViewById(R.id.tl_layout)).getTabAt(tab).select();
        // Idling lets the tab switch run and the pager create the page's fragment before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The tag FragmentPagerAdapter gives a page is built from the view pager's id and the
        // page's position.
        return orders.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_pager + ":" + tab).getView();
    }

    /** Lays a list out tall enough to hold all its rows. */
    private static RecyclerView layOut(View root, int listId) {
        // 20000 pixels is tall enough for every row these tests create.
        return layOut((RecyclerView) root.findViewById(listId), 20000);
    }

    private static RecyclerView layOut(RecyclerView list, int height) {
        // EXACTLY specs fix the size to 1080 wide by the given height, whatever the list asks for.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, height);
        return list;
    }

    /** Lays a list out in a window that shows only its first three rows, as a phone does. */
    private static RecyclerView firstRows(RecyclerView list) {
        return layOut(list, 450);
    }

    /** Shows the first rows of an order list, then all of them: a scroll to its end. */
    private static void scrollToEnd(View page) {
        // Going from three rows to all of them makes new rows appear, as a scroll does, and that
        // is what may load the next page.
        firstRows((RecyclerView) page.findViewById(R.id.rv_list));
        layOut(page, R.id.rv_list);
    }

    /** The orders a page shows once its replies have arrived, and the next page that showing all its rows may load. */
    private static String shownOrders(View page) {
        // The first wait lets pending answers arrive. Laying out may then ask for the next page,
        // so the second wait lets that answer arrive before the text is read.
        waitForReplies();
        listText(page, R.id.rv_list);
        waitForReplies();
        return listText(page, R.id.rv_list);
    }

    /** The default button's text of an address row, with every row laid out. */
    private static String defaults(RecyclerView list, int position) {
        return texts(layOut(list, 20000).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_default));
    }

    /** Whether a loading dialog is still shown. */
    private static boolean loading() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only dialogs still showing and containing the text 加载中 count as loading.
            if (dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains("加载中")) {
                return true;
            }
        }
        return false;
    }

    private static String listText(View root, int listId) {
        return texts(layOut(root, listId));
    }

    private static View row(View root, int listId, int position) {
        // The list is laid out first; a position outside the laid-out rows gives a null holder and
        // throws.
        return layOut(root, listId).findViewHolderForAdapterPosition(position).itemView;
    }

    private static void press(View view) {
        view.performClick();
        // Idling runs the work the click posted to the main thread, so callers can check the
        // result at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

}
