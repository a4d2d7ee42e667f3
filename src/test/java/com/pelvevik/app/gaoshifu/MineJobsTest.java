/*
 * Drives the app's profile tab and the screens it opens under Robolectric, then checks what each
 * screen shows and what the test server's tables hold afterwards. Most tests log in, reach a
 * screen either from the tab (mineTab then open) or directly with start, type and click, and wait
 * for replies before asserting on toasts, dialogs and server rows. The fields main, mainController
 * and tab are set only by mineTab, so open, badge and the header clicks need it to have run
 * earlier in the same test. Failures are forced by putting an endpoint name and a status into
 * server.failing, and removing the entry lets the retry go through.
 */
package com.pelvevik.app.gaoshifu;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelvevik.app.gaoshifu.activity.ApplyMasterActivity;
import com.pelvevik.app.gaoshifu.activity.BalanceActivity;
import com.pelvevik.app.gaoshifu.activity.CaseListActivity;
import com.pelvevik.app.gaoshifu.activity.IntegralActivity;
import com.pelvevik.app.gaoshifu.activity.MainActivity;
import com.pelvevik.app.gaoshifu.activity.MasterCertificateActivity;
import com.pelvevik.app.gaoshifu.activity.MessageActivity;
import com.pelvevik.app.gaoshifu.activity.ModifyUserInfoActivity;
import com.pelvevik.app.gaoshifu.activity.SignInActivity;
import com.pelvevik.app.gaoshifu.activity.SpecialListActivity;
import com.pelvevik.app.gaoshifu.adapter.BalanceDetailsListAdapter;
import com.pelvevik.app.gaoshifu.adapter.MessageAdapter;
import com.pelvevik.app.gaoshifu.bean.UserInfo;
import com.pelvevik.app.gaoshifu.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 我的 tab and the jobs it opens: apply as master, points, sign-in, balance, certification, messages, profile. */
public class MineJobsTest extends AppTestCase {

    /**
     * Controller of the MainActivity built by mineTab; tests cycle it through pause and resume
     * before they wait for a refreshed name or badge.
     */
    private ActivityController<MainActivity> mainController;
    private MainActivity main;
    /**
     * Root of the tab's content, reached through the header's parent; row labels are tapped and
     * read by searching under this view.
     */
    private View tab;

    /** Logs in (unless phone is null), opens Main and shows its 我的 tab. */
    private void mineTab(String phone) {
        // A null phone leaves the session logged out, which the first test needs so that protected
        // rows send the user to login.
        if (phone != null) {
            login(phone, "123456");
        }
        // setup() takes the activity through create, start and resume, so it is on screen before
        // its fourth tab is selected.
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(3);
        // Selecting the tab can send requests, and waiting lets their replies fill the header
        // before tab is taken.
        waitForReplies();
        tab = (View) main.findViewById(R.id.ll_header).getParent();
    }

    /**
     * Taps the row labelled row under tab and returns the activity that Main then started, as
     * type; it relies on mineTab having set tab and main.
     */
    private <T extends Activity> T open(String row, Class<T> type) {
        tap(tab, row);
        return follow(main, type);
    }

    /**
     * Takes the next intent started from from, so every call sees a new launch; the short class
     * name can carry a leading package part, which is why callers test only its end.
     */
    private static String started(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getShortClassName();
    }

    /**
     * Scrolls first so that the row at position is laid out and has a view holder to click; the
     * two waits let scroll-driven loads and the click's own requests finish.
     */
    private static void tapRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitForReplies();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        waitForReplies();
    }

    /**
     * Row of the server's users table with this userid; tests also add properties to it before a
     * screen loads to change the seeded data, for example the balance of user 3.
     */
    private JsonObject user(long id) {
        return server.row("users", "userid", id);
    }

    /**
     * Text of the badge on the fourth bottom tab, or an empty string while the badge is hidden;
     * the messages test sees 2 before opening an unread message and 1 after.
     */
    private String badge() {
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.bottom_navigation_bar_item_container);
        View badge = tabs.getChildAt(3).findViewById(R.id.fixed_bottom_navigation_badge);
        return badge.getVisibility() == View.VISIBLE ? ((TextView) badge).getText().toString() : "";
    }

    @Test
    public void mineTabLeadsToLoginThenToEachScreen() {
        // Each pair holds a row label on the tab and the end of the short class name that row must
        // start once the user is logged in.
        String[][] rows = {{"我的订单", "GoodsOrderActivity"}, {"购物车", "ShopCarActivity"}, {"收货地址", "AddressActivity"},
                {"我的余额", "BalanceActivity"}, {"我的积分", "IntegralActivity"}, {"每日签到", "SignInActivity"},
                {"我的消息", "MessageActivity"}, {"我的案例", "CaseListActivity"}, {"师傅认证", "MasterCertificateActivity"},
                {"修改密码", "ResetPwdActivity"}, {"活动", "ActionActivity"}, {"设置", "SettingActivity"}};
        // Logged out, so the header shows the login prompt.
        mineTab(null);
        assertTrue(texts(tab).contains("点击登录"));
        for (String[] row : rows) {
            tap(tab, row[0]);
            // Only 活动 and 设置 open their screen without a login; every other row must start
            // LoginActivity instead.
            boolean open = row[0].equals("活动") || row[0].equals("设置");
            assertTrue(row[0], started(main).endsWith(open ? row[1] : "LoginActivity"));
        }
        // After the loop the latest toast is the login prompt from the protected rows.
        assertEquals("请先登录", toast());
        main.findViewById(R.id.ll_header).performClick();
        assertTrue(started(main).endsWith("LoginActivity"));

        // Logging in with Main already running; the pause and resume that follow let the tab pick
        // up the user, and the wait expects the seeded name and two unread messages.
        login("13800000001", "123456");
        mainController.pause().resume();
        waitUntil(() -> texts(tab).contains("小明") && badge().equals("2"));
        for (String[] row : rows) {
            tap(tab, row[0]);
            assertTrue(row[0], started(main).endsWith(row[1]));
        }
        // While logged in, the header opens the profile editor rather than login.
        main.findViewById(R.id.ll_header).performClick();
        assertTrue(started(main).endsWith("ModifyUserInfoActivity"));
    }

    @Test
    public void pointsDetailsPageAndTransferMovesPoints() {
        // The seed holds 4 point logs of user 1; 8 more make a second page.
        for (int i = 1; i <= 8; i++) {
            // Each added log has value 0 and lastpoint 200, so user 1's total of 200 stays the
            // same, and add_time differs with i so the rows are distinct.
            JsonObject log = new JsonObject();
            log.addProperty("user_id", 1);
            log.addProperty("remark", "积分核对");
            log.addProperty("add_time", "2024-01-1" + i + " 08:00:00");
            log.addProperty("value", "0");
            log.addProperty("lastpoint", "200");
            server.table("point_logs").add(log);
        }
        mineTab("13800000001");
        IntegralActivity points = open("我的积分", IntegralActivity.class);
        // User 1's seeded points are 200.
        assertEquals("200", text(top(points), R.id.tv_integral));
        click(top(points), R.id.ll_billingDetails);
        RecyclerView details = (RecyclerView) top(points).findViewById(R.id.rv_list);
        // The first page shows 10 of the 12 logs; scrolling to the last row loads the next page,
        // which brings the 2 that remain.
        waitUntil(() -> count(details) == 10);
        details.scrollToPosition(9);
        waitUntil(() -> count(details) == 12);

        // Back leaves the details view, so top(points) has to be read again for the transfer
        // entry.
        click(points, R.id.iv_back);
        click(top(points), R.id.ll_integralTransfer);
        View transfer = top(points);
        type(transfer, R.id.et_phone, "13800000002");
        // Typing a valid phone looks up and shows the receiver's name, which the test waits for
        // before going on.
        waitUntil(() -> text(transfer, R.id.tv_name).equals("李建国"));
        type(transfer, R.id.et_integral, "50");
        click(transfer, R.id.tv_commit);
        // The transfer only goes out after the confirmation dialog.
        clickDialog("确定");
        waitUntil(() -> dialogText().contains("转赠成功"));
        // Sender: 200 - 50 = 150; the receiver goes up by the same 50 to 130, which means user 2
        // was seeded with 80.
        assertEquals(150, user(1).get("point").getAsLong());
        assertEquals(130, user(2).get("point").getAsLong());
        JsonArray logs = server.table("point_logs");
        // The transfer appends two logs: the second to last is the sender's -50 and the last is
        // the receiver's +50.
        assertEquals("1 -50 2 50", log(logs, 2) + " " + log(logs, 1));
    }

    /**
     * fromEnd 1 is the last row and 2 the one before it; returns the user id and value joined by a
     * space.
     */
    private static String log(JsonArray logs, int fromEnd) {
        JsonObject log = logs.get(logs.size() - fromEnd).getAsJsonObject();
        return log.get("user_id").getAsString() + " " + log.get("value").getAsString();
    }

    @Test
    public void signInAddsPointsOnce() {
        mineTab("13800000001");
        SignInActivity sign = open("每日签到", SignInActivity.class);
        // The seed gives user 1 a streak of 3 days and 200 points.
        waitUntil(() -> text(sign, R.id.tv_singInDay).equals("3") && dialogText().contains("现有积分：200"));
        // A failing sign-in call must show the network message and add nothing, which the later
        // total of 205 confirms.
        server.failing.put("UserPointHandler/UserSign", 500);
        click(sign, R.id.tv_signIn);
        waitUntil(() -> dialogText().contains("网络异常,请稍后重试"));
        server.failing.remove("UserPointHandler/UserSign");
        click(sign, R.id.tv_signIn);
        waitUntil(() -> dialogText().contains("签到成功"));
        clickDialog("确定");
        // One successful sign-in raises the streak from 3 to 4 and adds 5 points, 200 + 5 = 205,
        // checked in the dialog, the stored user and the server row.
        waitUntil(() -> text(sign, R.id.tv_singInDay).equals("4") && dialogText().contains("今日已签到"));
        assertTrue(dialogText().contains("现有积分：205"));
        assertEquals(205, Utils.getUser(sign).getPoint());
        assertEquals(205, user(1).get("point").getAsLong());
    }

    @Test
    public void balanceShowsDetailsAndRechargeStaysUnpaid() {
        mineTab("13800000001");
        BalanceActivity balance = open("我的余额", BalanceActivity.class);
        // User 1's seeded balance is 500.0.
        waitUntil(() -> text(top(balance), R.id.tv_balance).equals("500.0"));
        click(top(balance), R.id.ll_billingDetails);
        RecyclerView details = (RecyclerView) top(balance).findViewById(R.id.rv_list);
        // The seed holds 4 balance logs for user 1, and one of them is a refund.
        waitUntil(() -> count(details) == 4);
        assertTrue(texts(details).contains("退款"));
        // Splitting into lines makes "+6.00" match a whole line, so that a longer amount ending
        // the same way cannot pass.
        assertTrue(Arrays.asList(texts(details).split("\n")).contains("+6.00"));

        click(balance, R.id.iv_back);
        // The recharge view still shows the current balance before any amount is typed.
        click(top(balance), R.id.ll_recharge);
        assertEquals("500.0", text(top(balance), R.id.tv_balance));
        type(top(balance), R.id.et_amount, "100");
        // The first commit only moves to a confirmation that shows the typed amount and Alipay as
        // the pay method.
        click(top(balance), R.id.tv_commit);
        assertEquals("100", text(top(balance), R.id.tv_amount));
        assertTrue(texts(top(balance)).contains("支付宝支付"));
        // A failing recharge call shows the payment error and creates no order.
        server.failing.put("UsersHandler/UserRecharge", 500);
        click(top(balance), R.id.tv_commit);
        waitUntil(() -> dialogText().contains("订单支付错误.请重新支付"));
        server.failing.remove("UsersHandler/UserRecharge");
        // On retry the order is created, but the Alipay payment is not completed in the test, so
        // it reports failure.
        click(top(balance), R.id.tv_commit);
        waitUntil(() -> dialogText().contains("支付失败"));
        // The order is kept with amount 100.0, while the balance stays 500.0 because nothing was
        // paid.
        assertEquals("100.0", server.table("recharges").get(0).getAsJsonObject().get("amount").getAsString());
        assertEquals(500.0, user(1).get("amount").getAsDouble(), 0);
        // Dismissing the failure dialog finishes the balance screen.
        clickDialog("OK");
        assertTrue(balance.isFinishing());
    }

    @Test
    public void certificationByBalanceCoversChosenPeriod() {
        // Gives user 3 a balance of 200 to pay from.
        user(3).addProperty("amount", 200.0);
        mineTab("13800000003");
        MasterCertificateActivity cert = open("师傅认证", MasterCertificateActivity.class);
        RecyclerView periods = (RecyclerView) top(cert).findViewById(R.id.rv_type);
        // Four periods are offered, and the first is chosen at the start with its price of 30.0.
        waitUntil(() -> count(periods) == 4);
        assertEquals("一月\n季度\n半年\n一年\n", texts(periods));
        assertEquals("30.0", text(top(cert), R.id.tv_amount));
        // Rows are tapped in the order 3, 2, 1, so the prices go year, half year, quarter, and the
        // last tap leaves the quarter chosen.
        String[] prices = {"280.0", "150.0", "80.0"};
        for (int i = 0; i < 3; i++) {
            tapRow(periods, 3 - i);
            assertEquals(prices[i], text(top(cert), R.id.tv_amount));
        }
        // The first commit moves to the pay step, which shows the chosen period.
        click(top(cert), R.id.tv_commit);
        assertEquals("季度", text(top(cert), R.id.tv_type));
        // The second commit pays from the balance, which is why a confirmation dialog follows.
        click(top(cert), R.id.tv_commit);
        clickDialog("确定");
        waitUntil(() -> dialogText().contains("认证成功"));
        // Certification raises identity_type from 1 to 2.
        assertEquals(2, user(3).get("identity_type").getAsInt());
        // The quarter costs 80, so 200 - 80 = 120.
        assertEquals(120.0, user(3).get("amount").getAsDouble(), 0);
        // The certificate runs until today plus three months, matching the quarter.
        assertEquals(LocalDate.now().plusMonths(3).toString(), user(3).get("cert_until").getAsString());
        clickDialog("OK");
        assertTrue(cert.isFinishing());
    }

    @Test
    public void messagesPageAndOpeningOneMarksItRead() {
        mineTab("13800000001");
        waitUntil(() -> badge().equals("2"));
        MessageActivity messages = open("我的消息", MessageActivity.class);
        RecyclerView list = (RecyclerView) top(messages).findViewById(R.id.rv_list);
        // 10 messages on the first page, then 1 more on the next, so user 1 has 11 seeded
        // messages.
        waitUntil(() -> count(list) == 10);
        list.scrollToPosition(9);
        waitUntil(() -> count(list) == 11);
        // Scrolling to the last row puts it on screen so its text can be read.
        list.scrollToPosition(10);
        waitForReplies();
        assertTrue(texts(list).contains("欢迎注册"));

        // Row 9 is the unread message with id 2; opening it sets its is_read to 1 on the server.
        tapRow(list, 9);
        waitUntil(() -> text(top(messages), R.id.tv_context).contains("G202401050001"));
        assertEquals("订单已发货", text(top(messages), R.id.tv_title));
        assertEquals("1", server.row("messages", "id", 2).get("is_read").getAsString());
        // After the pause and resume the badge drops from 2 to 1.
        mainController.pause().resume();
        waitUntil(() -> badge().equals("1"));
    }

    @Test
    public void messagesServerErrorsAndOnePagePerScroll() {
        // Adds 20 read messages to user 1, giving 31 in all and so more than two pages.
        for (int id = 101; id <= 120; id++) {
            JsonObject message = new JsonObject();
            message.addProperty("id", id);
            message.addProperty("user_id", 1);
            message.addProperty("title", "通知" + id);
            message.addProperty("content", "内容");
            message.addProperty("post_time", "2024-02-01 08:00:00");
            message.addProperty("is_read", "1");
            server.table("messages").add(message);
        }
        login("13800000001", "123456");
        MessageActivity messages = start(MessageActivity.class);
        RecyclerView list = (RecyclerView) top(messages).findViewById(R.id.rv_list);
        waitUntil(() -> count(list) == 10);
        failSecondPageOnceThenScrollOn(list, "UsersHandler/StandMailList");
        // Index 10 is the first row of the second page, so its title shows which page was loaded
        // after the failure.
        assertEquals("通知110", ((MessageAdapter) list.getAdapter()).getItem(10).getTitle());

        // A failing detail call shows the network error dialog, and back then returns to the list.
        server.failing.put("UsersHandler/GetMailInfo", 500);
        tapRow(list, 0);
        waitUntil(() -> dialogText().contains("网络异常,请检查网络"));
        click(messages, R.id.iv_back);
        // Back before the detail's reply lands.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Running the fragment transactions right after the click and again after back, with no
        // wait between them, makes back happen before the detail's reply arrives.
        messages.getSupportFragmentManager().executePendingTransactions();
        messages.findViewById(R.id.iv_back).performClick();
        messages.getSupportFragmentManager().executePendingTransactions();
        waitForReplies();
        // The list shown on top is still the same view instance, so the late reply did not replace
        // it.
        assertEquals(list, top(messages).findViewById(R.id.rv_list));
    }

    /**
     * Makes the second page's call fail once, which the app shows, then scrolls on at the bottom
     * twice while the retry is on its way: the second page is loaded once.
     */
    private void failSecondPageOnceThenScrollOn(RecyclerView list, String op) {
        // With the failure in place, scrolling to row 9 sends the second page's request, and that
        // request fails.
        server.failing.put(op, 500);
        list.scrollToPosition(9);
        waitUntil(() -> dialogText().contains("网络异常,请稍后重试"));
        server.failing.remove(op);
        // 20 rows means page two arrived exactly once; a second load would have given 30.
        reachEndAgain(list, 2);
        assertEquals(20, count(list));
    }

    @Test
    public void profileEditIsSavedAndAvatarUploaded() throws IOException {
        mineTab("13800000002");
        main.findViewById(R.id.ll_header).performClick();
        ModifyUserInfoActivity edit = follow(main, ModifyUserInfoActivity.class);
        type(edit, R.id.et_userName, "李建军");
        click(edit, R.id.ll_selectSex);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Item 1 of the sex list was picked above and is saved as sex 1.
        click(edit, R.id.ll_selectBirthday);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month in DatePickerDialog counts from zero, so 2 is March, and the saved birthday
        // below has month 3 with no zero padding.
        date.updateDate(1985, 2, 9);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        type(edit, R.id.et_phone, "13900000002");
        // City code 2 and area code 202 are saved as cityid and countryid.
        chooseCity(edit, 2, "上海市", 202, "徐汇区");
        // Positions 1 and 4 in the seeded specialty list are saved as wordtypeid "2,5", that is
        // each position plus one; the apply test's 0 and 2 give "1,3".
        chooseSpecials(edit, R.id.ll_selectSpecial, 1, 4);
        type(edit, R.id.et_remark, "擅长瓷砖和吊顶");
        click(edit, R.id.tv_commit);
        waitUntil(() -> dialogText().contains("资料修改成功"));
        JsonObject saved = user(2);
        // Expected values in order: real_name, telephone, sex, birthday, cityid, countryid, the
        // two ids of wordtypeid and introduction, joined by commas.
        assertEquals("李建军,13900000002,1,1985-3-9,2,202,2,5,擅长瓷砖和吊顶", saved.get("real_name").getAsString() + ","
                + saved.get("telephone").getAsString() + "," + saved.get("sex").getAsString() + ","
                + saved.get("birthday").getAsString() + "," + saved.get("cityid").getAsString() + ","
                + saved.get("countryid").getAsString() + "," + saved.get("wordtypeid").getAsString() + ","
                + saved.get("introduction").getAsString());
        // The edit is also stored on the device, including the chosen city name.
        UserInfo stored = Utils.getUserInfo(edit);
        assertEquals("李建军 13900000002 上海市 徐汇区", stored.getReal_name() + " " + stored.getTelephone() + " " + stored.getCityname());

        pickPicture(edit, R.id.iv_icon);
        // The seeded avatar path ends with u2.jpg, and the wait ends once the uploaded path has
        // replaced it.
        waitUntil(() -> !Utils.getUser(edit).getUser_log().endsWith("u2.jpg"));
        String path = Utils.getUser(edit).getUser_log();
        // The new path must be an uploaded file, and both the server row and the stored user info
        // must hold it.
        assertNotNull(server.uploaded(path));
        assertEquals(path, user(2).get("user_log").getAsString());
        assertEquals(path, Utils.getUserInfo(edit).getUser_log());
    }

    @Test
    public void applyAsMasterFromCaseUpload() throws IOException {
        mineTab("13800000001");
        CaseListActivity cases = open("我的案例", CaseListActivity.class);
        // Uploading a case while not a master asks the user to apply first, and 立即申请 opens the
        // application form.
        click(cases, R.id.iv_uploadCase);
        clickDialog("立即申请");
        ApplyMasterActivity apply = follow(cases, ApplyMasterActivity.class);
        // The form is filled in from the logged-in user.
        assertEquals("王小明", text(apply, R.id.et_userName));
        type(apply, R.id.et_workyears, "5");
        // City 1 and area 103; the area comes back later as the application's countryid.
        chooseCity(apply, 1, "北京市", 103, "东城区");
        chooseSpecials(apply, R.id.ll_selectSpecial, 0, 2);
        // Avatar, front and back of the ID card are each picked in turn.
        pickPicture(apply, R.id.iv_icon);
        pickPicture(apply, R.id.sdv_obverseSide);
        pickPicture(apply, R.id.sdv_reverseSide);
        click(apply, R.id.tv_commit);
        waitUntil(() -> dialogText().contains("申请成功"));
        // Applying sets identity_type to 1, and the specialties at positions 0 and 2 are saved as
        // "1,3".
        assertEquals(1, user(1).get("identity_type").getAsInt());
        assertEquals("1,3", user(1).get("wordtypeid").getAsString());
        JsonObject application = server.table("master_applications").get(0).getAsJsonObject();
        assertEquals(103, application.get("countryid").getAsInt());
        // The front image path in the application row and the avatar path on the user must both be
        // uploaded files.
        assertNotNull(server.uploaded(application.get("front").getAsString()));
        assertNotNull(server.uploaded(user(1).get("user_log").getAsString()));
        // Confirming the success dialog finishes the form.
        clickDialog("确定");
        assertTrue(apply.isFinishing());
    }

    @Test
    public void applyFormChecksAndServerRefusal() throws IOException {
        login("13800000001", "123456");
        ApplyMasterActivity apply = start(ApplyMasterActivity.class);
        // Each step types a name and a phone, commits and expects the first check that fails:
        // empty name, name shorter than 2, empty phone, a 10-digit phone, missing work years.
        String[][] steps = {{"", "", "请输入您的姓名"}, {"王", "", "姓名不能少于2个字"}, {"王小明", "", "请输入您的手机号码"},
                {"王小明", "1380000000", "手机号码格式不正确"}, {"王小明", "13800000001", "请输入从业年限"}};
        for (String[] step : steps) {
            type(apply, R.id.et_userName, step[0]);
            type(apply, R.id.et_phone, step[1]);
            click(apply, R.id.tv_commit);
            assertEquals(step[2], toast());
        }
        type(apply, R.id.et_workyears, "5");
        click(apply, R.id.tv_commit);
        assertEquals("请选择城市", toast());
        // With a city chosen, the next check that fails is the missing ID front.
        chooseCity(apply, 1, "北京市", 101, "朝阳区");
        click(apply, R.id.tv_commit);
        assertEquals("请上传身份证正面照片", toast());
        pickPicture(apply, R.id.sdv_obverseSide);
        click(apply, R.id.tv_commit);
        assertEquals("请上传身份证反面照片", toast());

        // Committing the specialty list with nothing ticked shows a toast and keeps the list open.
        click(apply, R.id.ll_selectSpecial);
        SpecialListActivity specials = follow(apply, SpecialListActivity.class);
        waitUntil(() -> count((RecyclerView) specials.findViewById(R.id.rv_list)) == 8);
        click(specials, R.id.tv_commit);
        assertEquals("请选择专长", toast());
        assertFalse(specials.isFinishing());

        // With both ID pictures but no specialty or avatar, the local checks pass and the refusal
        // comes back as a dialog after a reply, leaving user 1 at identity 0.
        pickPicture(apply, R.id.sdv_reverseSide);
        click(apply, R.id.tv_commit);
        waitUntil(() -> dialogText().contains("请选择专长"));
        assertEquals(0, user(1).get("identity_type").getAsInt());
        // The same submit with the apply call failing shows the network message.
        server.failing.put("UsersHandler/ApplyForWorderForSteam", 500);
        click(apply, R.id.tv_commit);
        waitUntil(() -> dialogText().contains("网络异常,请稍后重试"));
    }

    @Test
    public void specialListCommitBeforeItLoadsAndLongListKeepsTicks() {
        login("13800000001", "123456");
        ApplyMasterActivity apply = start(ApplyMasterActivity.class);
        // The specialty list call fails, so the list opens empty.
        server.failing.put("UsersHandler/GetWordTypeList", 500);
        click(apply, R.id.ll_selectSpecial);
        SpecialListActivity failed = follow(apply, SpecialListActivity.class);
        waitForReplies();
        // Committing an empty list is refused in the same way as committing with nothing ticked.
        click(failed, R.id.tv_commit);
        assertEquals("请选择专长", toast());
        assertFalse(failed.isFinishing());

        server.failing.remove("UsersHandler/GetWordTypeList");
        // 60 specialties on top of the 8 seeded ones make 68 rows.
        for (int id = 101; id <= 160; id++) {
            JsonObject special = new JsonObject();
            special.addProperty("id", id);
            special.addProperty("type_name", "专长" + id);
            server.table("specials").add(special);
        }
        click(apply, R.id.ll_selectSpecial);
        SpecialListActivity specials = follow(apply, SpecialListActivity.class);
        RecyclerView list = (RecyclerView) specials.findViewById(R.id.rv_list);
        waitUntil(() -> count(list) == 68);
        // Ticks row 0, then scrolls to the end so that row 0's view goes off screen and is reused
        // for other rows.
        tapRow(list, 0);
        list.scrollToPosition(67);
        waitForReplies();
        // No row on screen may show the tick, which means a reused view did not keep row 0's
        // checked background.
        assertEquals("", checkedRows(list));
        list.scrollToPosition(0);
        waitForReplies();
        // Back at the top, row 0 and only row 0 is shown checked.
        assertEquals("0 ", checkedRows(list));
    }

    /** The positions of the rows on screen that show the checked background. */
    private static String checkedRows(RecyclerView list) {
        // Only the child views attached at the moment are read, so rows off screen never appear;
        // each position is followed by a space, as in "0 ".
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (shadowOf(row.getBackground()).getCreatedFromResId() == R.drawable.bg_flexbox_tag_checked) {
                out.append(list.getChildAdapterPosition(row)).append(' ');
            }
        }
        return out.toString();
    }

    @Test
    public void profileChecksAndNoSpecialtiesForNonMasters() {
        login("13800000001", "123456");
        ModifyUserInfoActivity edit = start(ModifyUserInfoActivity.class);
        // User 1 is not a master, so the specialty row and the introduction are hidden.
        assertEquals(View.GONE, edit.findViewById(R.id.ll_selectSpecial).getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.et_remark).getVisibility());
        // The expected toasts are for a name shorter than 2, an empty phone and a 10-digit phone.
        String[][] steps = {{"王", "13800000001", "姓名不能少于2个字"}, {"王小明", "", "请输入您的手机号码"},
                {"王小明", "2380000000", "手机号码格式不正确"}};
        for (String[] step : steps) {
            type(edit, R.id.et_userName, step[0]);
            type(edit, R.id.et_phone, step[1]);
            click(edit, R.id.tv_commit);
            assertEquals(step[2], toast());
        }
        type(edit, R.id.et_userName, "王大明");
        type(edit, R.id.et_phone, "13800000001");
        // A failing update shows the network message, and the retry below then succeeds.
        server.failing.put("UsersHandler/UpdateUserInfo", 500);
        click(edit, R.id.tv_commit);
        waitUntil(() -> dialogText().contains("网络异常,请稍后重试"));
        server.failing.remove("UsersHandler/UpdateUserInfo");
        click(edit, R.id.tv_commit);
        waitUntil(() -> dialogText().contains("资料修改成功"));
        assertEquals("王大明", user(1).get("real_name").getAsString());
        // The specialty row was hidden, so wordtypeid is saved empty.
        assertEquals("", user(1).get("wordtypeid").getAsString());
    }

    @Test
    public void transferChecksAndRefusals() {
        login("13800000001", "123456");
        IntegralActivity points = start(IntegralActivity.class);
        click(top(points), R.id.ll_integralTransfer);
        View transfer = top(points);
        // Empty phone, a 10-digit phone, then a valid phone with no points typed.
        String[][] steps = {{"", "请输入对方手机号码"}, {"1380000000", "请输入正确的手机号码"}, {"13800000006", "请输入转赠积分"}};
        for (String[] step : steps) {
            type(transfer, R.id.et_phone, step[0]);
            click(transfer, R.id.tv_commit);
            assertEquals(step[1], toast());
        }
        // The last valid phone looks up user 6's name.
        waitUntil(() -> text(transfer, R.id.tv_name).equals("赵小红"));
        // 201 is one more than user 1's 200 points, so the server answers that the points are too
        // few.
        type(transfer, R.id.et_integral, "201");
        click(transfer, R.id.tv_commit);
        clickDialog("确定");
        waitUntil(() -> dialogText().contains("积分不足"));

        // An unknown phone shows a not-found dialog as soon as it is looked up.
        type(transfer, R.id.et_phone, "13900000009");
        waitUntil(() -> dialogText().contains("该账号不存在"));
        type(transfer, R.id.et_integral, "10");
        click(transfer, R.id.tv_commit);
        // The confirmation must not show the name from the earlier lookup.
        assertFalse(dialogText().contains("赵小红"));
        clickDialog("确定");
        waitUntil(() -> dialogText().contains("接收账号不存在"));
        // No points moved, and user 6 keeps its seeded 10.
        assertEquals(200, user(1).get("point").getAsLong());
        assertEquals(10, user(6).get("point").getAsLong());
    }

    @Test
    public void pointsServerErrorsShowAnError() {
        login("13800000001", "123456");
        IntegralActivity points = start(IntegralActivity.class);
        // The failure is registered with status 200 here; the test still expects the network error
        // dialog and a refresh indicator that has stopped.
        server.failing.put("UserPointHandler/GetPointList", 200);
        click(top(points), R.id.ll_billingDetails);
        waitUntil(() -> dialogText().contains("网络异常,请稍后重试"));
        assertFalse(((SwipeRefreshLayout) top(points).findViewById(R.id.srl_layout)).isRefreshing());

        click(points, R.id.iv_back);
        click(top(points), R.id.ll_integralTransfer);
        View transfer = top(points);
        type(transfer, R.id.et_phone, "13800000002");
        waitUntil(() -> text(transfer, R.id.tv_name).equals("李建国"));
        type(transfer, R.id.et_integral, "50");
        // A failing transfer call after the confirmation leaves user 1 at 200.
        server.failing.put("UserPointHandler/PointTransmit", 500);
        click(transfer, R.id.tv_commit);
        clickDialog("确定");
        waitUntil(() -> dialogText().contains("网络异常,请稍后重试"));
        assertEquals(200, user(1).get("point").getAsLong());
    }

    @Test
    public void secondSignInSameDayIsRefused() {
        // last_sign set to today makes user 1 already signed in when the screen loads.
        user(1).addProperty("last_sign", LocalDate.now().toString());
        login("13800000001", "123456");
        SignInActivity sign = start(SignInActivity.class);
        waitUntil(() -> dialogText().contains("今日已签到"));
        click(sign, R.id.tv_signIn);
        waitUntil(() -> dialogText().contains("今天已经签到过了"));
        // The refused sign-in changes neither the points nor the streak of 3.
        assertEquals(200, user(1).get("point").getAsLong());
        assertEquals(3, user(1).get("sign_days").getAsLong());
    }

    @Test
    public void rechargeNeedsAPositiveAmount() {
        login("13800000001", "123456");
        BalanceActivity balance = start(BalanceActivity.class);
        click(top(balance), R.id.ll_recharge);
        // An empty amount is stopped by a toast before the confirmation.
        click(top(balance), R.id.tv_commit);
        assertEquals("请输入充值金额", toast());
        // 0 passes that first check and reaches the confirmation, and the refusal only comes at
        // the second commit, as a dialog, leaving no recharge row.
        type(top(balance), R.id.et_amount, "0");
        click(top(balance), R.id.tv_commit);
        assertEquals("0", text(top(balance), R.id.tv_amount));
        click(top(balance), R.id.tv_commit);
        waitUntil(() -> dialogText().contains("请输入正确的充值金额"));
        assertEquals(0, server.table("recharges").size());
    }

    @Test
    public void balanceServerErrorsAndOnePagePerScroll() {
        // 26 logs plus the 4 seeded ones give user 1 30 rows, three pages of 10.
        for (int i = 1; i <= 26; i++) {
            JsonObject log = new JsonObject();
            log.addProperty("user_id", 1);
            log.addProperty("remark", "核对" + i);
            log.addProperty("add_time", "2024-02-01 08:00:00");
            log.addProperty("value", "0.00");
            log.addProperty("last_value", "500.00");
            server.table("balance_logs").add(log);
        }
        login("13800000001", "123456");
        // The user info call fails as the screen opens and shows its own network message.
        server.failing.put("UsersHandler/GetUsersInfo", 500);
        BalanceActivity balance = start(BalanceActivity.class);
        waitUntil(() -> dialogText().contains("网络异常,请检查网络"));
        server.failing.remove("UsersHandler/GetUsersInfo");
        click(top(balance), R.id.ll_billingDetails);
        RecyclerView details = (RecyclerView) top(balance).findViewById(R.id.rv_list);
        waitUntil(() -> count(details) == 10);
        failSecondPageOnceThenScrollOn(details, "UsersHandler/GetMyAmountLog");
        // Index 10 is the first row of the second page, and its remark shows which page came in.
        assertEquals("核对16", ((BalanceDetailsListAdapter) details.getAdapter()).getItem(10).getRemark());
    }

    @Test
    public void certificationRefusalsAndUnpaidAlipay() {
        login("13800000001", "123456");
        // With the price list failing, the raw HTTP error is shown, and commit stays on the period
        // view because there are no prices.
        server.failing.put("UsersHandler/GetCertPrice", 500);
        MasterCertificateActivity failed = start(MasterCertificateActivity.class);
        waitUntil(() -> dialogText().contains("HTTP 500"));
        click(top(failed), R.id.tv_commit);
        assertNotNull(top(failed).findViewById(R.id.rv_type));
        server.failing.remove("UsersHandler/GetCertPrice");
        // User 1 is not a master, so paying from the balance is refused.
        payCertificate(0);
        waitUntil(() -> dialogText().contains("请先申请成为师傅"));

        // User 3 is a master at identity 1.
        login("13800000003", "123456");
        server.failing.put("UsersHandler/UserCertOrder", 500);
        // The Alipay order call fails and shows the payment error.
        payCertificate(1);
        waitUntil(() -> dialogText().contains("订单支付错误.请重新支付"));
        server.failing.remove("UsersHandler/UserCertOrder");
        // User 3 has too little balance for a month.
        payCertificate(0);
        waitUntil(() -> dialogText().contains("余额不足"));
        // The Alipay order is created, but the payment is not completed and reports failure.
        payCertificate(1);
        waitUntil(() -> dialogText().contains("支付失败"));
        // None of the attempts certified the user, and only one of them left a cert order row.
        assertEquals(1, user(3).get("identity_type").getAsInt());
        assertEquals("", user(3).get("cert_until").getAsString());
        assertEquals(1, server.table("cert_orders").size());
    }

    /** Buys a month's certification with the pay type in this row (0 balance, 1 Alipay). */
    private static void payCertificate(int payRow) {
        // Each call starts a new certification screen and waits for its four periods, so the first
        // period, a month, stays chosen.
        MasterCertificateActivity cert = start(MasterCertificateActivity.class);
        waitUntil(() -> count((RecyclerView) top(cert).findViewById(R.id.rv_type)) == 4);
        // The first commit moves to the pay view, where the pay row is tapped.
        click(top(cert), R.id.tv_commit);
        tapRow((RecyclerView) top(cert).findViewById(R.id.rv_list), payRow);
        click(top(cert), R.id.tv_commit);
        // Only paying from the balance asks for a confirmation.
        if (payRow == 0) {
            clickDialog("确定");
        }
    }

    /** Hands back what the city and area picker (job 2's screen) returns. */
    private static void chooseCity(Activity form, int city, String cityName, int area, String areaName) {
        // The picker itself is not run: the intent it started is answered right away with
        // RESULT_OK and the codes and names as extras.
        click(form, R.id.ll_selectCity);
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra("cityCode", city).putExtra("cityName", cityName)
                .putExtra("areaCode", area).putExtra("areaName", areaName));
    }

    /** Ticks specialties on the real specialty list and hands its result back to the form. */
    private static void chooseSpecials(Activity form, int row, int... positions) {
        click(form, row);
        // Peeks instead of taking, so follow can still build the list from the same intent, which
        // is later used as the request that the result answers.
        Intent request = shadowOf(form).peekNextStartedActivity();
        SpecialListActivity specials = follow(form, SpecialListActivity.class);
        RecyclerView list = (RecyclerView) specials.findViewById(R.id.rv_list);
        // 8 specialties are seeded.
        waitUntil(() -> count(list) == 8);
        for (int position : positions) {
            tapRow(list, position);
        }
        click(specials, R.id.tv_commit);
        // The list finishing means the selection was accepted.
        assertTrue(specials.isFinishing());
        // The list's result code and intent are passed back to the form as the answer to its
        // request.
        shadowOf(form).receiveResult(request, shadowOf(specials).getResultCode(), shadowOf(specials).getResultIntent());
    }

    /** Picks a picture through the app's picture popup and the gallery, then answers the crop if one is asked for. */
    private static void pickPicture(Activity form, int view) throws IOException {
        // The file is named after the view id, so each picked view gets its own file in the app
        // cache.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick" + view + ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(Base64.decode(PNG, Base64.DEFAULT));
        }
        click(form, view);
        // tv_photo in the picture popup starts the gallery request that is answered next.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_photo).performClick();
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        // A crop request follows for some views only; when it comes, it is answered with a 300x300
        // bitmap in the data extra.
        Intent crop = shadowOf(form).getNextStartedActivity();
        if (crop != null) {
            assertEquals("com.android.camera.action.CROP", crop.getAction());
            shadowOf(form).receiveResult(crop, Activity.RESULT_OK,
                    new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
        }
    }

    /** A 1x1 PNG. */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
}
