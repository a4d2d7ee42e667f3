/*
 * Drives the app's community screens end to end against the stub server: masters, cases, forum
 * topics, posting, questions and answers, and brand applications. Each test seeds or edits the
 * server's tables, starts screens through AppTestCase's helpers, waits on the main looper for
 * replies, then asserts both what the screens show and what the server stored. Error paths put a
 * handler path into server.failing before the action and remove it afterwards, so later steps in
 * the same test see a working server. Paged lists are checked in pages of ten rows, as the waits
 * on a count of 10 expect: seeds that overflow a page, an end reached twice, and a final count
 * that proves each page arrived once.
 */
package com.pelvevik.app.gaoshifu;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelvevik.app.gaoshifu.activity.AnswersActivity;
import com.pelvevik.app.gaoshifu.activity.ApplyMasterActivity;
import com.pelvevik.app.gaoshifu.activity.BBSActivity;
import com.pelvevik.app.gaoshifu.activity.BrandCustomActivity;
import com.pelvevik.app.gaoshifu.activity.CaseListActivity;
import com.pelvevik.app.gaoshifu.activity.CaseUploadActivity2;
import com.pelvevik.app.gaoshifu.activity.LoginActivity;
import com.pelvevik.app.gaoshifu.activity.MainActivity;
import com.pelvevik.app.gaoshifu.activity.MasterActivity;
import com.pelvevik.app.gaoshifu.activity.PhotoAlbumActivity;
import com.pelvevik.app.gaoshifu.activity.PushTopicActivity;
import com.pelvevik.app.gaoshifu.adapter.CaseListAdapter;
import com.pelvevik.app.gaoshifu.adapter.MasterGridAdapter;
import com.pelvevik.app.gaoshifu.adapter.ReviewsListAdapter;
import com.pelvevik.app.gaoshifu.adapter.UploadImagesAdapter2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 23 (masters), 25 (cases), 26 (forum), 27 (post a topic), 28 (Q&A) and 29 (brand custom),
 * then the checks, gates and server refusals they rest on.
 */
public class CommunityJobsTest extends AppTestCase {

    // --- helpers

    private static View screen(Activity activity) {
        // The decor view covers the whole window, so text searches reach the toolbar, the tabs and
        // the fragment on top alike.
        return activity.getWindow().getDecorView();
    }

    /**
     * Every list screen here keeps its list under the same id, so one lookup serves masters,
     * reviews, cases, topics and answers. The cast fails if the view found is not a RecyclerView,
     * and a root without that id gives null.
     */
    private static RecyclerView list(View root) {
        return (RecyclerView) root.findViewById(R.id.rv_list);
    }

    /** Scrolls the list to the row that shows this text, and taps it. */
    private static void tapRow(RecyclerView list, String text) {
        // Only bound rows are in the view tree, so find can miss a row lower down. The loop brings
        // positions 0, 1, 2 and on into view until the text shows or every position has been
        // tried; tap then asserts that the text was found.
        for (int i = 0; find(list, text) == null && i < count(list); i++) {
            list.scrollToPosition(i);
            idle();
        }
        tap(list, text);
    }

    /** Scrolls a list of one full page to its end, where the next page loads, until it holds n rows. */
    private static void scrollToEnd(RecyclerView list, int n) {
        // Waiting for ten rows first makes sure the first page is in, so the scroll starts from a
        // full page. With 12 rows on the server, page two adds the last 2 and the second wait sees
        // 12.
        waitUntil(() -> count(list) >= 10);
        // A scroll far past any content lands on the last row, and reaching it is what makes the
        // list ask for the next page.
        list.scrollBy(0, 100000);
        waitUntil(() -> count(list) == n);
        // Bringing the last row into view lets later find calls and text reads see it.
        list.scrollToPosition(n - 1);
        idle();
    }

    /**
     * Pulls the list down past the threshold: SwipeRefreshLayout shows its spinner and calls its
     * listener (its drag animation does not run here).
     */
    private static void pullToRefresh(View root) throws Exception {
        // setRefreshing(true) only shows the spinner and never calls the listener. The listener is
        // therefore read from the layout's private field and called by hand, as a real pull past
        // the threshold would do.
        SwipeRefreshLayout layout = (SwipeRefreshLayout) root.findViewById(R.id.srl_layout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /**
     * True while the spinner shows; tests read it after an error to check that the screen turned
     * it off.
     */
    private static boolean spinning(View root) {
        return ((SwipeRefreshLayout) root.findViewById(R.id.srl_layout)).isRefreshing();
    }

    /** Waits for a dialog that shows this text, then forgets it, so the next wait needs a new one. */
    private static void awaitDialog(String text) {
        // Polls the joined texts of the latest dialog. After a match the reset drops that dialog,
        // so a stale one with the same text cannot satisfy the next awaitDialog or dialogText
        // check.
        waitUntil(() -> dialogText().contains(text));
        ShadowDialog.reset();
    }

    /**
     * Sets the search text, then fires the keyboard's search action on the same field, which is
     * how the screen is asked to run the search.
     */
    private static void search(Activity activity, String key) {
        type(activity, R.id.et_search, key);
        ((TextView) activity.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Opens a home-tab tile, as a user does from the main screen. */
    private static <T extends Activity> T fromHome(String tile, Class<T> type) {
        // follow asserts that tapping the tile started exactly this activity type, then starts it
        // with the intent the main screen sent.
        MainActivity main = start(MainActivity.class);
        tap(screen(main), tile);
        return follow(main, type);
    }

    /** A master's page as the home tab's master row opens it. */
    private static MasterActivity openMaster(long id) {
        // The extra carries a small JSON object holding the user id, in the form the master row
        // passes.
        MasterActivity master = start(MasterActivity.class, new Intent().putExtra("pass_data", "{\"userid\":" + id + "}"));
        // An empty phone field means the page's user info has not arrived yet.
        waitUntil(() -> !text(master, R.id.tv_phone).isEmpty());
        waitForReplies(); // the page loads twice, on create and on resume: let both replies land
        return master;
    }

    private static BBSActivity openCategory(String category) {
        // The category name shows only after the category list arrives, so the tap waits for it.
        BBSActivity bbs = start(BBSActivity.class);
        waitUntil(() -> texts(screen(bbs)).contains(category));
        tap(screen(bbs), category);
        // After the tap the fragment on top is the topic list, so list(top(bbs)) now reads topics,
        // not categories.
        waitUntil(() -> count(list(top(bbs))) > 0);
        return bbs;
    }

    private static BBSActivity openTopic(String category, String title) {
        BBSActivity bbs = openCategory(category);
        tapRow(list(top(bbs)), title);
        return bbs;
    }

    private static AnswersActivity openAnswer(String question) {
        // Waits for the question to be listed before tapping it, then for the answer field to
        // fill, which marks the detail reply as handled.
        AnswersActivity answers = start(AnswersActivity.class);
        waitUntil(() -> texts(screen(answers)).contains(question));
        tap(screen(answers), question);
        waitUntil(() -> !text(answers, R.id.tv_answers).isEmpty());
        return answers;
    }

    /** A small real picture in the app's files, as a gallery would hand back. */
    private static File picture(String name) throws Exception {
        // ImageIO writes a real 40 by 30 PNG, so code that decodes or uploads the file gets valid
        // image bytes rather than an empty file.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** Taps the add cell of an image grid, picks the album, and hands the picture back. */
    private static void pickPicture(Activity screen, File picture) {
        // The adapter's data list holds only the picked pictures. The add cell sits right after
        // them, at the position equal to their count; for example it is at position 2 once two
        // pictures are picked.
        RecyclerView grid = (RecyclerView) screen.findViewById(R.id.rv_list);
        ArrayList<Uri> pictures = ((UploadImagesAdapter2) grid.getAdapter()).getDatas();
        int before = pictures.size();
        grid.findViewHolderForAdapterPosition(before).itemView.performClick();
        // The add cell opens a popup that offers a choice of source; the application's latest
        // popup is that one.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_photo).performClick();
        // The started-for-result record keeps the request code, which receiveResult needs to route
        // the result back to this screen.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The result hands back a file URI in its data, as a gallery returns the chosen picture.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Waits on the list object read before the pick, so the check passes only when the screen
        // adds the picture to that same list.
        waitUntil(() -> pictures.size() == before + 1);
    }

    private static void assertToast(String expected) {
        // Resetting after the check means a later assertToast sees only toasts shown after this
        // point.
        assertEquals(expected, toast());
        ShadowToast.reset();
    }

    private static void assertStarted(Activity from, Class<?> type) {
        // getNextStartedActivity removes the intent it returns, so two calls in a row check two
        // separate starts. When nothing was started it returns null, and the lookup throws.
        assertEquals(type.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    /** The app's login gate: a toast, then the login screen. */
    private static void assertSentToLogin(Activity from) {
        assertToast("请先登录");
        assertStarted(from, LoginActivity.class);
    }

    /**
     * Takes alternating keys and values. Gson turns each value into a JSON tree, so numbers,
     * strings and JsonArrays all fit; an odd count of arguments runs past the array's end.
     */
    private static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.add((String) keysAndValues[i], new Gson().toJsonTree(keysAndValues[i + 1]));
        }
        return o;
    }

    // --- jobs

    @Test
    public void mastersGridInfoReviewsAndPraise() {
        // Ten more masters are copied from user 8, each with its own id and category 1, so the
        // grid holds 12 rows over two pages.
        for (int i = 0; i < 10; i++) {
            JsonObject plumber = server.row("users", "userid", 8).deepCopy();
            plumber.addProperty("userid", 100 + i);
            plumber.addProperty("wordtypeid", "1");
            server.table("users").add(plumber);
            // These ten reviews of master 2 bring its review list to 12 rows. The page's review
            // counter still reads 2 below, so the counter follows the user row rather than these
            // rows.
            server.table("master_reviews").add(obj("id", 100 + i, "touser_id", 2, "user_id", 6,
                    "evalcontent", "older review " + i, "evalscore", 3, "add_time", "2023-01-01 10:00:00"));
        }
        // Logs in first, because reviewing and praising send a user who is not logged in to the
        // login screen.
        login("13800000001", "123456");
        MasterActivity masters = fromHome("高师傅", MasterActivity.class);
        waitUntil(() -> texts(list(top(masters))).startsWith("李建国\n周明\n"));
        scrollToEnd(list(top(masters)), 12);

        // A category tile narrows the grid to the two masters that the test expects for it.
        tap(screen(masters), "木工");
        waitUntil(() -> texts(list(top(masters))).equals("李建国\n吴刚\n"));
        click(masters, R.id.iv_ads);
        // The ad banner opens a page whose URL carries the ad id.
        assertTrue(shadowOf(masters).getNextStartedActivity().getStringExtra("url").endsWith("adtypeinfo.aspx?id=3"));
        // Two searches run in a row. Each must replace the list rather than add to it, so the
        // second one shows only its own match.
        search(masters, "吴");
        waitUntil(() -> texts(list(top(masters))).equals("吴刚\n"));
        search(masters, "李");
        waitUntil(() -> texts(list(top(masters))).equals("李建国\n"));

        tap(screen(masters), "李建国");
        // The detail fields fill from master 2's user row: phone, city, years of work,
        // specialties, then the two counters.
        waitUntil(() -> text(masters, R.id.tv_phone).equals("13800000002"));
        assertEquals("北京市", text(masters, R.id.tv_city));
        assertEquals("10", text(masters, R.id.tv_workyears));
        assertTrue(text(masters, R.id.tv_special).contains("水电维修"));
        assertEquals("2", text(masters, R.id.tv_reviewsCount));
        assertEquals("5", text(masters, R.id.tv_praiseCount));

        // The reviews tab lists master 2's reviews; with the two seeded and the ten added,
        // scrollToEnd expects 12.
        tap(screen(masters), "用户评价");
        scrollToEnd(list(top(masters)), 12);
        // A review row fills the list's width.
        assertEquals(list(top(masters)).getWidth(), list(top(masters)).getChildAt(0).getWidth());
        // Back leaves the review list and returns to the master's page.
        click(masters, R.id.iv_back);

        tap(screen(masters), "评价师傅");
        type(masters, R.id.et_reviews, "师傅手艺很好，上门准时，价格也公道");
        ((RatingBar) masters.findViewById(R.id.rb_bar)).setRating(5);
        // The review text is longer than 15 characters, so it passes the length check that
        // reviewReplyAndCommentTextsAreChecked trips.
        click(top(masters), R.id.tv_commit);
        waitUntil(() -> dialogText().contains("评价成功"));
        clickDialog("确定");
        // After the success dialog each counter rises by one: reviews from 2 to 3, and praise from
        // 5 to 6.
        waitUntil(() -> text(masters, R.id.tv_reviewsCount).equals("3"));
        tap(screen(masters), "赞一下");
        waitUntil(() -> text(masters, R.id.tv_praiseCount).equals("6"));
        // Master 2's server row must hold the same counts, so the rise is stored and not only
        // drawn.
        JsonObject master = server.row("users", "userid", 2);
        assertEquals(3, master.get("pingcount").getAsInt());
        assertEquals(6, master.get("zancount").getAsInt());
    }

    @Test
    public void masterGridErrorsShowAMessageAndPagesResume() {
        // When the category request fails, the screen must still end with the error dialog and the
        // spinner off, and the ad banner must start no page.
        server.failing.put("UsersHandler/GetWordTypeList", 500);
        MasterActivity noCategories = start(MasterActivity.class);
        awaitDialog("网络异常,请稍后重试");
        assertFalse(spinning(top(noCategories)));
        click(noCategories, R.id.iv_ads);
        assertNull(shadowOf(noCategories).getNextStartedActivity());
        server.failing.remove("UsersHandler/GetWordTypeList");

        // When the grid's own request fails, the screen shows the same dialog and also stops the
        // spinner.
        server.failing.put("UsersHandler/GetWorderList", 500);
        MasterActivity noList = start(MasterActivity.class);
        awaitDialog("网络异常,请稍后重试");
        assertFalse(spinning(top(noList)));
        server.failing.remove("UsersHandler/GetWorderList");

        // Adds 31 more masters in category 1 on top of the seed, so the grid spans more than three
        // pages. Each copy is named with its index, so the test can tell which row lands where.
        for (int i = 0; i < 31; i++) {
            JsonObject plumber = server.row("users", "userid", 8).deepCopy();
            plumber.addProperty("userid", 100 + i);
            plumber.addProperty("real_name", "师傅" + i);
            plumber.addProperty("wordtypeid", "1");
            server.table("users").add(plumber);
        }
        // The user leaves while the next page loads; its failure then lands on no screen.
        ActivityController<MasterActivity> left = Robolectric.buildActivity(MasterActivity.class).setup();
        // Built through a controller so the test can destroy the activity while the page-two
        // request is still out.
        RecyclerView leftGrid = list(top(left.get()));
        waitUntil(() -> count(leftGrid) == 10);
        // Puts the handler into the failing map with 200; the test expects that reply, too, to end
        // in the network-error dialog.
        server.failing.put("UsersHandler/GetWorderList", 200);
        leftGrid.scrollBy(0, 100000);
        // The activity is destroyed before the reply arrives; the empty dialogText after the wait
        // shows the late failure opened no dialog.
        left.pause().stop().destroy();
        waitForReplies();
        assertEquals("", dialogText());
        server.failing.remove("UsersHandler/GetWorderList");

        MasterActivity masters = start(MasterActivity.class);
        RecyclerView grid = list(top(masters));
        waitUntil(() -> count(grid) == 10);
        server.failing.put("UsersHandler/GetWorderList", 200);
        grid.scrollBy(0, 100000);
        // A page-two failure shows the dialog and stops the spinner, and the ten rows already
        // shown stay.
        awaitDialog("网络异常,请稍后重试");
        assertFalse(spinning(top(masters)));
        server.failing.remove("UsersHandler/GetWorderList");
        // After the failure the end is reached twice while page two is out. A count of 20, not 30,
        // shows that page two was asked for once and that page one was not lost.
        reachEndAgain(grid, 2); // page 2 is still on its way the second time
        assertEquals(20, count(grid));
        // Row 10, the first row of page two, must be the copy named with index 8.
        assertEquals("师傅8", ((MasterGridAdapter) grid.getAdapter()).getItem(10).getReal_name());
    }

    @Test
    public void masterPageErrorsShowAMessageAndPagesResume() {
        // Adds 31 more reviews of master 2, so with the two seeded the review list spans four
        // pages.
        for (int i = 0; i < 31; i++) {
            server.table("master_reviews").add(obj("id", 100 + i, "touser_id", 2, "user_id", 6,
                    "evalcontent", "older review " + i, "evalscore", 3, "add_time", "2023-01-01 10:00:00"));
        }
        login("13800000001", "123456");
        // When the user info fails, the phone field stays empty, and a dialog must have been shown
        // and closed again rather than left on screen.
        server.failing.put("UsersHandler/GetUsersInfo", 500);
        MasterActivity failed = start(MasterActivity.class, new Intent().putExtra("pass_data", "{\"userid\":2}"));
        waitForReplies();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", text(failed, R.id.tv_phone));
        server.failing.remove("UsersHandler/GetUsersInfo");

        MasterActivity master = openMaster(2);
        // When praise fails, the screen shows the dialog and the praise counter stays at 5.
        server.failing.put("UserEvalHandler/AddOrUpdateZan", 500);
        tap(screen(master), "赞一下");
        awaitDialog("网络异常,请稍后重试");
        assertEquals("5", text(master, R.id.tv_praiseCount));

        // A failed review has its own message, different from the list failures; the back click
        // closes the review form.
        server.failing.put("UserEvalHandler/AddEvalForWorder", 500);
        tap(screen(master), "评价师傅");
        type(master, R.id.et_reviews, "师傅手艺很好，上门准时，价格也公道");
        click(top(master), R.id.tv_commit);
        awaitDialog("网络异常,请检查网络");
        click(master, R.id.iv_back);

        // When the first page of the review list fails, the screen shows the dialog and stops the
        // spinner; going back and opening the list again loads it normally.
        server.failing.put("UserEvalHandler/GetUserEvalList", 500);
        tap(screen(master), "用户评价");
        awaitDialog("网络异常,请稍后重试");
        assertFalse(spinning(top(master)));
        server.failing.remove("UserEvalHandler/GetUserEvalList");
        click(master, R.id.iv_back);
        tap(screen(master), "用户评价");
        RecyclerView reviews = list(top(master));
        waitUntil(() -> count(reviews) == 10);
        // Then page two fails once. The rest matches the grid test: two end-reaches fetch page two
        // once, giving 20 rows, and row 10 pins which review starts page two.
        server.failing.put("UserEvalHandler/GetUserEvalList", 200);
        reviews.scrollBy(0, 100000);
        awaitDialog("网络异常,请稍后重试");
        server.failing.remove("UserEvalHandler/GetUserEvalList");
        reachEndAgain(reviews, 2); // page 2 is still on its way the second time
        assertEquals(20, count(reviews));
        assertEquals("older review 20", ((ReviewsListAdapter) reviews.getAdapter()).getItem(10).getEvalcontent());
    }

    @Test
    public void casesShowOpenUploadAndDelete() throws Exception {
        // Logs in as master 2, whose own case list shows the upload button.
        login("13800000002", "123456");
        MasterActivity master = openMaster(2);
        // Opened from the master page, without the obj1 flag, the case list hides its upload
        // button.
        tap(screen(master), "案例展示");
        CaseListActivity shown = follow(master, CaseListActivity.class);
        waitUntil(() -> texts(list(screen(shown))).equals("卧室定制衣柜\n老房水电改造\n"));
        assertEquals(View.GONE, shown.findViewById(R.id.iv_uploadCase).getVisibility());
        tap(screen(shown), "老房水电改造");
        // The start is awaited because the tap only starts the viewer once its reply has landed;
        // the viewer gets the case's three image addresses.
        waitUntil(() -> shadowOf(shown).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(shown).getNextStartedActivity();
        assertEquals(PhotoAlbumActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(3, viewer.getStringArrayExtra("pass_data").length);

        // The 我的 tab opens the user's own cases this way.
        CaseListActivity own = start(CaseListActivity.class, new Intent().putExtra("obj1", true));
        RecyclerView cases = list(screen(own));
        waitUntil(() -> count(cases) == 2);
        // The upload screen is started for a result, and the test starts it itself with that
        // intent.
        click(own, R.id.iv_uploadCase);
        IntentForResult upload = shadowOf(own).getNextStartedActivityForResult();
        CaseUploadActivity2 form = start(CaseUploadActivity2.class, upload.intent);
        type(form, R.id.et_name, "厨房翻新");
        pickPicture(form, picture("a.png"));
        pickPicture(form, picture("b.png"));
        // A name and two pictures pass the form's checks, and the success dialog's button closes
        // the form.
        click(form, R.id.tv_commit);
        waitUntil(() -> dialogText().contains("案例上传成功"));
        clickDialog("确定");
        assertTrue(form.isFinishing());
        // Hands the form's result code back to the list, as Android does on return; the list then
        // reloads and shows 3 cases.
        shadowOf(own).receiveResult(upload.intent, shadowOf(form).getResultCode(), null);
        waitUntil(() -> count(cases) == 3);
        // The new case comes first in the list, and the server row with id 4 holds both pictures.
        assertEquals("厨房翻新", text(cases.getChildAt(0), R.id.tv_title));
        assertEquals(2, server.row("cases", "id", 4).getAsJsonArray("imgs").size());

        // Cancelling the delete prompt sends nothing and keeps 3 rows; confirming it removes the
        // row both on screen and on the server.
        cases.getChildAt(0).findViewById(R.id.iv_del).performClick();
        clickDialog("取消");
        waitForReplies();
        assertEquals(3, count(cases));
        cases.getChildAt(0).findViewById(R.id.iv_del).performClick();
        clickDialog("确定");
        waitUntil(() -> count(cases) == 2);
        assertNull(server.row("cases", "id", 4));
    }

    @Test
    public void caseErrorsShowAMessageAndKeepTheWork() throws Exception {
        login("13800000002", "123456");
        // When the first page of the user's own cases fails, the screen shows the check-network
        // message.
        server.failing.put("UsersHandler/GetUserCaseList", 500);
        start(CaseListActivity.class, new Intent().putExtra("obj1", true));
        awaitDialog("网络异常,请检查网络");
        server.failing.remove("UsersHandler/GetUserCaseList");

        // Adds 31 more cases of user 2; with the two seeded that makes 33, so the list spans four
        // pages.
        for (int i = 0; i < 31; i++) {
            server.table("cases").add(obj("id", 100 + i, "user_id", 2, "title", "案例 " + i,
                    "add_time", "2023-01-01 10:00:00", "imgs", new JsonArray()));
        }
        CaseListActivity own = start(CaseListActivity.class, new Intent().putExtra("obj1", true));
        RecyclerView cases = list(screen(own));
        waitUntil(() -> count(cases) == 10);
        // Page two fails once. After two end-reaches 20 rows show, and row 10 pins which case
        // starts page two.
        server.failing.put("UsersHandler/GetUserCaseList", 200);
        cases.scrollBy(0, 100000);
        awaitDialog("网络异常,请检查网络");
        server.failing.remove("UsersHandler/GetUserCaseList");
        reachEndAgain(cases, 2); // page 2 is still on its way the second time
        assertEquals(20, count(cases));
        assertEquals("案例 20", ((CaseListAdapter) cases.getAdapter()).getItem(10).getTitle());

        // Back at the top, the first row is the one tapped and then deleted next.
        cases.scrollToPosition(0);
        idle();
        // When the detail request fails, the screen shows the dialog and starts no viewer.
        server.failing.put("UsersHandler/GetCaseInfo", 500);
        tap(screen(own), "案例 30");
        awaitDialog("网络异常,请检查网络");
        assertNull(shadowOf(own).getNextStartedActivity());
        // When the delete fails, all 20 rows stay on screen.
        server.failing.put("UsersHandler/DeleteCaseById", 500);
        cases.getChildAt(0).findViewById(R.id.iv_del).performClick();
        clickDialog("确定");
        awaitDialog("网络异常,请检查网络");
        assertEquals(20, count(cases));

        // Three pictures, the first removed, one more: each stays its own file and all go up.
        click(own, R.id.iv_uploadCase);
        CaseUploadActivity2 form = start(CaseUploadActivity2.class, shadowOf(own).getNextStartedActivityForResult().intent);
        type(form, R.id.et_name, "厨房翻新");
        pickPicture(form, picture("a.png"));
        pickPicture(form, picture("b.png"));
        pickPicture(form, picture("c.png"));
        RecyclerView grid = (RecyclerView) form.findViewById(R.id.rv_list);
        // Tapping a picture cell asks whether to delete it; confirming removes picture a, and
        // picture d is then added.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        clickDialog("确定");
        pickPicture(form, picture("d.png"));
        // The set of URIs has 3 members only if b, c and d each kept its own URI.
        assertEquals(3, new HashSet<>(((UploadImagesAdapter2) grid.getAdapter()).getDatas()).size());
        // A failed upload shows the dialog and keeps the form open with its pictures, so the retry
        // sends all three.
        server.failing.put("UsersHandler/AddUserCaseForSteam", 500);
        click(form, R.id.tv_commit);
        awaitDialog("网络异常,请检查网络");
        assertFalse(form.isFinishing());
        server.failing.remove("UsersHandler/AddUserCaseForSteam");
        click(form, R.id.tv_commit);
        awaitDialog("案例上传成功");
        JsonArray rows = server.table("cases");
        // The newest case row holds three pictures.
        assertEquals(3, rows.get(rows.size() - 1).getAsJsonObject().getAsJsonArray("imgs").size());

        // The system recreates the form while the camera is in front; the photo still arrives.
        ActivityController<CaseUploadActivity2> camera = Robolectric.buildActivity(CaseUploadActivity2.class).setup();
        ((RecyclerView) camera.get().findViewById(R.id.rv_list)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // The camera option starts a capture whose output path is in EXTRA_OUTPUT; the test writes
        // a PNG there, as the camera app would.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_camera).performClick();
        Intent shot = shadowOf(camera.get()).getNextStartedActivityForResult().intent;
        File photo = new File(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        photo.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
        // recreate destroys the form and builds it again. The result then reaches the new instance
        // with no data, so that instance must know the output path on its own.
        camera.recreate();
        shadowOf(camera.get()).receiveResult(shot, Activity.RESULT_OK, null);
        // Reads the list from the new instance's grid, not from the destroyed one.
        ArrayList<Uri> shots = ((UploadImagesAdapter2) ((RecyclerView) camera.get().findViewById(R.id.rv_list)).getAdapter()).getDatas();
        waitUntil(() -> shots.size() == 1);
    }

    @Test
    public void forumCategoriesTopicsReplyAndPraise() {
        // Adds ten more topics in category 1; with the two seeded the list has 12 rows over two
        // pages.
        for (int i = 0; i < 10; i++) {
            server.table("topics").add(obj("id", 100 + i, "class_id", 1, "user_id", 3, "tite", "旧帖 " + i,
                    "add_time", "2023-01-01 10:00:00", "pingcount", 0, "zancount", 0, "imgs", new JsonArray()));
        }
        login("13800000002", "123456");
        BBSActivity bbs = fromHome("用户论坛", BBSActivity.class);
        // The three seeded categories show first.
        waitUntil(() -> texts(list(top(bbs))).equals("装修日记\n建材选购\n毛坯房交流\n"));
        tap(screen(bbs), "装修日记");
        waitUntil(() -> count(list(top(bbs))) == 10);
        waitForReplies(); // page 1 loads twice, on create and on resume: let both replies arrive
        scrollToEnd(list(top(bbs)), 12);
        // The topic row may sit below the screen, so tapRow scrolls it into view before tapping.
        tapRow(list(top(bbs)), "分享一套老房改造的水电走线经验");
        waitUntil(() -> texts(list(top(bbs))).contains("请问强弱电间距要留多少？"));

        type(bbs, R.id.et_reviews, "走线图能再发一张吗");
        // The reply posts from the field under the topic. After the success dialog the reply is
        // listed and the reply counter reads 3.
        tap(top(bbs), "评论");
        waitUntil(() -> dialogText().contains("回复成功"));
        clickDialog("确定");
        assertTrue(texts(list(top(bbs))).contains("走线图能再发一张吗"));
        assertEquals("3", text(top(bbs), R.id.tv_reviewsCount));
        // Praise raises the counter to 4, and the server row must agree.
        click(top(bbs), R.id.ll_praise);
        waitUntil(() -> text(top(bbs), R.id.tv_praiseCount).equals("4"));
        // user 2 on topic 1: the ids differ, so swapped fields would land elsewhere
        JsonObject topic = server.row("topics", "id", 1);
        assertEquals(3, topic.get("pingcount").getAsInt());
        assertEquals(4, topic.get("zancount").getAsInt());
        // The newest reply row belongs to the logged-in user 2.
        JsonArray replies = server.table("topic_replies");
        assertEquals(2, replies.get(replies.size() - 1).getAsJsonObject().get("user_id").getAsInt());
    }

    @Test
    public void forumPagesLoadOnceInOrderAndAgainAfterAFailure() {
        // Adds 20 more categories and 20 more topics in category 1, so categories reach 23 rows
        // and topics 22, both over three pages.
        for (int i = 0; i < 20; i++) {
            server.table("bbs_classes").add(obj("id", 100 + i, "class_name", "分类 " + i, "img_url", ""));
            server.table("topics").add(obj("id", 100 + i, "class_id", 1, "user_id", 3, "tite", "旧帖 " + i,
                    "add_time", "2023-01-01 10:00:00", "pingcount", 0, "zancount", 0, "imgs", new JsonArray()));
        }
        ActivityController<BBSActivity> controller = Robolectric.buildActivity(BBSActivity.class).setup();
        BBSActivity bbs = controller.get();
        RecyclerView categories = list(top(bbs));
        waitUntil(() -> count(categories) == 10);
        // Two end-reaches happen while page two is out; 20 rows show that page two was asked for
        // once.
        reachEndAgain(categories, 2);
        assertEquals(20, count(categories));

        tapRow(categories, "装修日记");
        RecyclerView topics = list(top(bbs));
        waitUntil(() -> count(topics) == 10);
        waitForReplies();
        // The same holds for topics: 10 rows plus page two's 10.
        reachEndAgain(topics, 2);
        assertEquals(20, count(topics)); // page 2 once, not page 3 as well
        // Page three fails. The next end-reaches fetch it again, and its last 2 rows make 22, so
        // the failed page is asked for again and no page four is.
        server.failing.put("BBSHandler/GetTieList", 200);
        topics.scrollBy(0, 100000);
        waitUntil(() -> dialogText().contains("网络异常,请稍后重试"));
        server.failing.remove("BBSHandler/GetTieList");
        reachEndAgain(topics, 2);
        assertEquals(22, count(topics)); // page 3 again, not page 4

        // Leaving and coming back reloads the list; afterwards the top row must show the topic
        // with index 19.
        controller.pause().stop().restart().start().resume(); // the user leaves and comes back
        waitForReplies();
        topics.scrollToPosition(0);
        idle();
        assertTrue(texts(topics.getChildAt(0)).contains("旧帖 19"));
    }

    @Test
    public void forumServerErrorsShowAnErrorAndStopTheSpinner() throws Exception {
        // Three categories load, and waitForReplies lets the rest of the startup replies land
        // before the failing map changes.
        BBSActivity bbs = start(BBSActivity.class);
        waitUntil(() -> count(list(top(bbs))) == 3);
        waitForReplies();
        server.failing.put("BBSHandler/GetClassList", 500);
        // A failed refresh must end with the dialog and the spinner off; the close button then
        // dismisses the dialog.
        pullToRefresh(top(bbs));
        waitUntil(() -> dialogText().contains("网络异常,请稍后重试"));
        assertFalse(spinning(top(bbs)));
        clickDialog("确定");

        tap(screen(bbs), "装修日记");
        waitUntil(() -> count(list(top(bbs))) == 2);
        waitForReplies();
        // A failed topic refresh keeps the two rows already shown.
        server.failing.put("BBSHandler/GetTieList", 500);
        pullToRefresh(top(bbs));
        waitUntil(() -> dialogText().contains("网络异常,请稍后重试"));
        assertFalse(spinning(top(bbs)));
        assertEquals(2, count(list(top(bbs))));
    }

    @Test
    public void forumRepliesShowOnlyWhenSaved() {
        login("13800000002", "123456");
        // Even when the topic details fail, the reply form still works and posts, and the counter
        // reads 3.
        server.failing.put("BBSHandler/GetTieInfo", 500);
        BBSActivity bbs = openTopic("装修日记", "分享一套老房改造的水电走线经验");
        waitUntil(() -> dialogText().contains("网络异常,请检查网络"));
        clickDialog("确定");
        server.failing.remove("BBSHandler/GetTieInfo");
        type(bbs, R.id.et_reviews, "走线图能再发一张吗");
        tap(top(bbs), "评论");
        waitUntil(() -> dialogText().contains("回复成功"));
        clickDialog("确定");
        assertEquals("3", text(top(bbs), R.id.tv_reviewsCount));

        // Reopening the topic loads it with 3 replies.
        BBSActivity again = openTopic("装修日记", "分享一套老房改造的水电走线经验");
        waitUntil(() -> count(list(top(again))) == 3);
        // A failed reply must not be listed.
        server.failing.put("BBSHandler/AddEval", 500);
        type(again, R.id.et_reviews, "用的什么线管");
        tap(top(again), "评论");
        waitUntil(() -> dialogText().contains("网络异常,请稍后重试"));
        clickDialog("确定");
        server.failing.remove("BBSHandler/AddEval");
        // Removes topic 1 from the server. The retry sends the reply still in the field, and the
        // server's refusal must show with no reply added.
        server.table("topics").remove(server.row("topics", "id", 1)); // the topic was deleted meanwhile
        tap(top(again), "评论");
        waitUntil(() -> dialogText().contains("帖子不存在"));
        assertEquals(3, count(list(top(again))));
        assertFalse(texts(list(top(again))).contains("用的什么线管"));
    }

    @Test
    public void postTopicListsUnderItsCategory() throws Exception {
        // The category opens with one topic, and its post button opens the form for that category.
        login("13800000003", "123456");
        BBSActivity bbs = openCategory("建材选购");
        click(top(bbs), R.id.tv_commit);
        PushTopicActivity post = follow(bbs, PushTopicActivity.class);
        type(post, R.id.et_content, "瓷砖胶和水泥砂浆哪个好？");
        pickPicture(post, picture("a.png"));
        pickPicture(post, picture("b.png"));
        // Text and two pictures pass the checks, and success closes the form.
        click(post, R.id.tv_commit);
        waitUntil(() -> dialogText().contains("发帖成功"));
        clickDialog("确定");
        assertTrue(post.isFinishing());

        // Back, then into the category again: it now lists 2 topics including the new one, and
        // topic 5 on the server holds both pictures.
        click(bbs, R.id.iv_back);
        tap(screen(bbs), "建材选购");
        waitUntil(() -> count(list(top(bbs))) == 2);
        assertTrue(texts(list(top(bbs))).contains("瓷砖胶和水泥砂浆哪个好？"));
        assertEquals(2, server.row("topics", "id", 5).getAsJsonArray("imgs").size());
    }

    @Test
    public void postTopicSendsEveryPictureAndShowsServerErrors() throws Exception {
        login("13800000003", "123456");
        // The form is started directly with category 2 in pass_data.
        PushTopicActivity post = start(PushTopicActivity.class, new Intent().putExtra("pass_data", 2));
        RecyclerView grid = (RecyclerView) post.findViewById(R.id.rv_list);
        type(post, R.id.et_content, "瓷砖胶和水泥砂浆哪个好？");
        for (String name : new String[] {"a.png", "b.png", "c.png"}) {
            pickPicture(post, picture(name));
        }
        // Deletes picture a, then lets the grid settle so its cells reflect the change.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        clickDialog("确定");
        // idleMainLooper moves the looper's clock forward one second, so delayed work that is
        // pending, such as the removal animation, runs.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the grid's animations end
        pickPicture(post, picture("d.png"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // With three pictures, position 3 is the add cell; a null controller on it means no image
        // is set there.
        View add = grid.findViewHolderForAdapterPosition(3).itemView;
        assertNull(((SimpleDraweeView) add).getController()); // the camera icon, not an earlier photo
        // Six more picks make nine pictures, the most the grid takes, so no add cell follows and
        // position 8 is a picture.
        for (String name : new String[] {"e.png", "f.png", "g.png", "h.png", "i.png", "j.png"}) {
            pickPicture(post, picture(name));
        }
        ShadowDialog.reset();
        grid.findViewHolderForAdapterPosition(8).itemView.performClick(); // the ninth picture, no add cell
        assertTrue(dialogText().contains("是否删除这张图片?"));
        clickDialog("确定");
        // A failed upload shows the dialog, and the retry must send all eight pictures.
        server.failing.put("BBSHandler/AddTieForSteam", 500);
        click(post, R.id.tv_commit);
        waitUntil(() -> dialogText().contains("网络异常,请检查网络"));
        clickDialog("确定");
        server.failing.remove("BBSHandler/AddTieForSteam");
        click(post, R.id.tv_commit);
        waitUntil(() -> dialogText().contains("发帖成功"));
        assertEquals(8, server.row("topics", "id", 5).getAsJsonArray("imgs").size());
    }

    @Test
    public void postTopicTakesAPhotoAcrossARecreation() throws Exception {
        // No login is needed, since the test stays on the form itself.
        ActivityController<PushTopicActivity> controller = Robolectric.buildActivity(PushTopicActivity.class,
                new Intent().putExtra("pass_data", 2)).setup();
        PushTopicActivity post = controller.get();
        RecyclerView grid = (RecyclerView) post.findViewById(R.id.rv_list);
        // Position 0 is the add cell, because no picture is picked yet.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_camera).performClick();
        IntentForResult camera = shadowOf(post).getNextStartedActivityForResult();
        File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // renameTo moves the PNG to the camera's output path. It fails when the parent folder is
        // missing, and the assert catches that.
        assertTrue(picture("a.png").renameTo(photo)); // the camera app writes the photo
        // recreate returns the controller holding a new activity, which must still accept the
        // result; 2 cells mean one photo beside the add cell.
        PushTopicActivity recreated = controller.recreate().get();
        shadowOf(recreated).receiveResult(camera.intent, Activity.RESULT_OK, null);
        RecyclerView newGrid = (RecyclerView) recreated.findViewById(R.id.rv_list);
        waitUntil(() -> count(newGrid) == 2);
    }

    @Test
    public void answersPageSearchAndComment() {
        login("13800000001", "123456");
        AnswersActivity answers = fromHome("专业问答", AnswersActivity.class);
        // The answer list has 12 rows over two pages.
        scrollToEnd(list(top(answers)), 12);
        // A search narrows the list to the two matching questions.
        search(answers, "瓷砖");
        waitUntil(() -> count(list(top(answers))) == 2 && texts(list(top(answers))).contains("木地板和瓷砖哪个更适合客厅？"));
        tap(screen(answers), "厨房瓷砖选亮光还是哑光？");
        // The detail screen lists its comments and shows its answer text.
        waitUntil(() -> texts(list(top(answers))).contains("亮光的显得空间大一些。"));
        assertTrue(text(answers, R.id.tv_answers).startsWith("厨房油烟大"));

        type(answers, R.id.et_reviews, "哑光砖确实更耐脏");
        // The comment is stored on the server as row 4, tied to answer 1, and shows in the list.
        tap(top(answers), "评论");
        waitUntil(() -> dialogText().contains("评论成功"));
        waitUntil(() -> texts(list(top(answers))).contains("哑光砖确实更耐脏"));
        JsonObject added = server.row("answer_comments", "id", 4);
        assertEquals("哑光砖确实更耐脏", added.get("pingcontent").getAsString());
        assertEquals(1, added.get("aid").getAsInt());
    }

    @Test
    public void answersPagesLoadOnceAndServerErrorsShowAnError() throws Exception {
        login("13800000001", "123456");
        // Adds ten more answers to the 12 seeded, making 22.
        for (int i = 0; i < 10; i++) {
            server.table("answers").add(obj("id", 100 + i, "question", "问题 " + i, "answer", "回答 " + i));
        }
        AnswersActivity answers = start(AnswersActivity.class);
        RecyclerView list = list(top(answers));
        waitUntil(() -> count(list) == 10);
        // Two end-reaches fetch page two once, giving 20 rows.
        reachEndAgain(list, 2);
        assertEquals(20, count(list));
        // A failed refresh shows the dialog and stops the spinner.
        server.failing.put("AnswerHandler/GetAnswerList", 500);
        pullToRefresh(top(answers));
        waitUntil(() -> dialogText().contains("网络异常,请稍后重试"));
        assertFalse(spinning(top(answers)));
        server.failing.remove("AnswerHandler/GetAnswerList");

        // When the details fail, the screen shows a check-network dialog. Cancelling it keeps the
        // screen on the answer, so the comment field is still there.
        server.failing.put("AnswerHandler/GetAnswerInfo", 500);
        tapRow(list, "卫生间防水要刷多高？");
        waitUntil(() -> dialogText().contains("网络异常,请检查网络"));
        ShadowDialog.getLatestDialog().cancel(); // back closes the dialog and stays on the answer
        server.failing.remove("AnswerHandler/GetAnswerInfo");
        // A failed comment shows the retry dialog. The retry, with the text still typed, stores a
        // fourth comment.
        server.failing.put("AnswerHandler/PingAnswer", 500);
        type(answers, R.id.et_reviews, "学到了");
        tap(top(answers), "评论");
        waitUntil(() -> dialogText().contains("网络异常,请稍后重试"));
        clickDialog("确定");
        server.failing.remove("AnswerHandler/PingAnswer");
        tap(top(answers), "评论");
        waitUntil(() -> dialogText().contains("评论成功"));
        assertEquals(4, server.table("answer_comments").size());
    }

    @Test
    public void brandCustomApplication() {
        login("13800000001", "123456");
        // The brand screen loads its info page in a WebView, and the apply button opens a form on
        // top.
        BrandCustomActivity brand = fromHome("品牌定制", BrandCustomActivity.class);
        WebView page = (WebView) brand.findViewById(R.id.wv_web);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/wap/brandinfo.aspx"));
        tap(screen(brand), "申请品牌定制");
        type(brand, R.id.et_name, "王小明");
        type(brand, R.id.et_phone, "13900000009");
        type(brand, R.id.et_areaName, "阳光小区");
        type(brand, R.id.et_style, "北欧");
        // Community and style are sent along with name and phone. The stored row keeps each in its
        // own field, together with the id of the logged-in user.
        click(top(brand), R.id.tv_commit);
        waitUntil(() -> dialogText().contains("提交成功"));
        clickDialog("确定");
        JsonObject stored = server.row("brand_applications", "id", 1);
        assertEquals("王小明", stored.get("real_name").getAsString());
        assertEquals("13900000009", stored.get("telphone").getAsString());
        assertEquals("阳光小区", stored.get("community").getAsString());
        assertEquals("北欧", stored.get("style").getAsString());
        assertEquals(1, stored.get("user_id").getAsInt());
    }

    @Test
    public void brandApplicationServerErrorShowsAnError() {
        login("13800000001", "123456");
        BrandCustomActivity brand = start(BrandCustomActivity.class);
        tap(screen(brand), "申请品牌定制");
        type(brand, R.id.et_name, "王小明");
        type(brand, R.id.et_phone, "13900000009");
        // A failed application shows the dialog and stores nothing.
        server.failing.put("BrandHandler/ApplyBrandCustom", 500);
        click(top(brand), R.id.tv_commit);
        waitUntil(() -> dialogText().contains("网络异常,请检查网络"));
        assertEquals(0, server.table("brand_applications").size());
    }

    // --- rules and error paths

    @Test
    public void communityActionsNeedLogin() {
        // Without a login, every community action ends at the login gate, and the server tables
        // keep their seeded counts.
        MasterActivity master = openMaster(2);
        tap(screen(master), "评价师傅");
        assertSentToLogin(master);
        tap(screen(master), "赞一下");
        assertSentToLogin(master);

        BBSActivity bbs = openTopic("装修日记", "分享一套老房改造的水电走线经验");
        type(bbs, R.id.et_reviews, "请问用的什么线管");
        tap(top(bbs), "评论");
        assertSentToLogin(bbs);
        click(top(bbs), R.id.ll_praise);
        assertSentToLogin(bbs);
        // Back from the topic to the category, where the post button is gated too.
        click(bbs, R.id.iv_back);
        click(top(bbs), R.id.tv_commit);
        assertSentToLogin(bbs);

        AnswersActivity answers = openAnswer("卫生间防水要刷多高？");
        type(answers, R.id.et_reviews, "学到了");
        tap(top(answers), "评论");
        assertSentToLogin(answers);

        BrandCustomActivity brand = start(BrandCustomActivity.class);
        tap(screen(brand), "申请品牌定制");
        assertSentToLogin(brand);
        assertEquals(3, server.table("topic_replies").size());
        assertEquals(3, server.table("answer_comments").size());
    }

    @Test
    public void identityZeroIsSentToApplyAsMaster() {
        // For this user, both uploading a case and posting a topic are expected to offer the apply
        // screen first.
        login("13800000001", "123456");
        CaseListActivity cases = start(CaseListActivity.class, new Intent().putExtra("obj1", true));
        click(cases, R.id.iv_uploadCase);
        assertTrue(dialogText().contains("请先申请成为师傅"));
        clickDialog("立即申请");
        assertStarted(cases, ApplyMasterActivity.class);

        BBSActivity bbs = openCategory("建材选购");
        click(top(bbs), R.id.tv_commit);
        assertTrue(dialogText().contains("请先申请成为师傅"));
        clickDialog("立即申请");
        assertStarted(bbs, ApplyMasterActivity.class);
    }

    @Test
    public void onlyCertifiedMastersShowTheirFullPhone() {
        // Master 3 shows a masked phone and no call row. Master 2 shows the call row, which starts
        // a direct call to the full number.
        MasterActivity plain = openMaster(3);
        assertEquals("138****0003", text(plain, R.id.tv_phone));
        assertEquals(View.GONE, plain.findViewById(R.id.ll_call).getVisibility());

        MasterActivity certified = openMaster(2);
        tap(screen(certified), "拨打");
        Intent call = shadowOf(certified).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000002", call.getDataString());
    }

    @Test
    public void reviewReplyAndCommentTextsAreChecked() {
        // The review text checks run before anything is sent: empty text, then text under 15
        // characters, each with its own toast. The review table stays at 4 rows.
        login("13800000001", "123456");
        MasterActivity master = openMaster(2);
        tap(screen(master), "评价师傅");
        click(top(master), R.id.tv_commit);
        assertToast("请输入评价内容");
        type(master, R.id.et_reviews, "干活细致，水电走线规范。");
        click(top(master), R.id.tv_commit);
        assertToast("评价内容不能少于15个字");
        assertEquals(4, server.table("master_reviews").size());

        BBSActivity bbs = openTopic("装修日记", "分享一套老房改造的水电走线经验");
        // A reply made only of spaces counts as empty.
        type(bbs, R.id.et_reviews, "   ");
        tap(top(bbs), "评论");
        assertToast("请输入回复内容");

        AnswersActivity answers = openAnswer("卫生间防水要刷多高？");
        // An empty comment on an answer gets the same toast as an empty forum reply.
        tap(top(answers), "评论");
        assertToast("请输入回复内容");
        assertEquals(3, server.table("topic_replies").size());
        assertEquals(3, server.table("answer_comments").size());
    }

    @Test
    public void praiseCountsOncePerUser() {
        login("13800000001", "123456");
        // The first praise counts. The second gets the already-praised message, and the counter
        // stays the same.
        MasterActivity master = openMaster(2);
        tap(screen(master), "赞一下");
        waitUntil(() -> text(master, R.id.tv_praiseCount).equals("6"));
        tap(screen(master), "赞一下");
        waitUntil(() -> dialogText().contains("您已经赞过了"));
        assertEquals("6", text(master, R.id.tv_praiseCount));

        BBSActivity bbs = openTopic("装修日记", "分享一套老房改造的水电走线经验");
        click(top(bbs), R.id.ll_praise);
        waitUntil(() -> text(top(bbs), R.id.tv_praiseCount).equals("4"));
        click(top(bbs), R.id.ll_praise);
        waitUntil(() -> dialogText().contains("您已经赞过了"));
        assertEquals("4", text(top(bbs), R.id.tv_praiseCount));
        assertEquals(4, server.row("topics", "id", 1).get("zancount").getAsInt());
    }

    @Test
    public void caseAndTopicFormsNeedTextAndOneToNinePictures() throws Exception {
        // The case form checks the name first, then the pictures. Nine picks fill the grid with no
        // add cell, and deleting the ninth leaves eight.
        login("13800000002", "123456");
        CaseListActivity own = start(CaseListActivity.class, new Intent().putExtra("obj1", true));
        click(own, R.id.iv_uploadCase);
        CaseUploadActivity2 form = start(CaseUploadActivity2.class, shadowOf(own).getNextStartedActivityForResult().intent);
        click(form, R.id.tv_commit);
        assertToast("请输入案例名称");
        type(form, R.id.et_name, "厨房翻新");
        click(form, R.id.tv_commit);
        assertToast("请至少选择一张图片");
        File picture = picture("a.png");
        // The same file picked nine times still counts as nine pictures.
        for (int i = 0; i < 9; i++) {
            pickPicture(form, picture);
        }
        RecyclerView grid = (RecyclerView) form.findViewById(R.id.rv_list);
        assertEquals(9, count(grid)); // no add cell beside nine pictures
        grid.findViewHolderForAdapterPosition(8).itemView.performClick();
        assertTrue(dialogText().contains("是否删除这张图片?"));
        clickDialog("确定");
        assertEquals(8, ((UploadImagesAdapter2) grid.getAdapter()).getDatas().size());

        BBSActivity bbs = openCategory("建材选购");
        // The topic form checks its text first, then its pictures; no case or topic reaches the
        // server.
        click(top(bbs), R.id.tv_commit);
        PushTopicActivity post = follow(bbs, PushTopicActivity.class);
        click(post, R.id.tv_commit);
        assertToast("请输入帖子内容");
        type(post, R.id.et_content, "瓷砖胶怎么选？");
        click(post, R.id.tv_commit);
        assertToast("请至少选择一张图片");
        assertEquals(3, server.table("cases").size());
        assertEquals(4, server.table("topics").size());
    }

    @Test
    public void brandApplicationChecksNameAndPhone() {
        // The application checks the name, then that a phone is given, then the phone's format. A
        // ten-digit number is refused, and nothing is stored.
        login("13800000001", "123456");
        BrandCustomActivity brand = start(BrandCustomActivity.class);
        tap(screen(brand), "申请品牌定制");
        click(top(brand), R.id.tv_commit);
        assertToast("请输入您的姓名");
        type(brand, R.id.et_name, "王小明");
        click(top(brand), R.id.tv_commit);
        assertToast("请输入您的手机号码");
        type(brand, R.id.et_phone, "1390000000");
        click(top(brand), R.id.tv_commit);
        assertToast("请输入正确的手机号码");
        assertEquals(0, server.table("brand_applications").size());
    }
}
