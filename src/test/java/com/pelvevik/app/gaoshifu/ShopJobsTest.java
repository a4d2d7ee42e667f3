/*
 * Robolectric tests that drive the shop screens through the app's activities and a fake server,
 * then check what the lists, dialogs, toasts and started intents show. A test seeds or trims the
 * server's tables, or puts a route and status into server.failing, before starting a screen or
 * tapping. It then uses waitUntil to wait for replies to land. Rows are reached through row(),
 * which lays a RecyclerView out 1080 px wide so its view holders exist before a click or a read.
 * Cart checks read the server's cart table directly through cartCount, so they see what the server
 * stored and not only what the screen shows.
 */
package com.pelvevik.app.gaoshifu;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelvevik.app.gaoshifu.activity.ConfirmOrderActiviy;
import com.pelvevik.app.gaoshifu.activity.GoodsSearchKeyActivity;
import com.pelvevik.app.gaoshifu.activity.MainActivity;
import com.pelvevik.app.gaoshifu.activity.ShopActivity;
import com.pelvevik.app.gaoshifu.activity.ShopCarActivity;
import com.pelvevik.app.gaoshifu.fragment.GoodsCategoryFragment;
import com.pelvevik.app.gaoshifu.fragment.GoodsInfoFragment;
import com.pelvevik.app.gaoshifu.fragment.GoodsReviewsListFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 14-17: the shop tab, search and goods lists, goods detail with add to cart, and the cart. */
public class ShopJobsTest extends AppTestCase {

    /** Job 14: the shop tab shows its banner, cells and recommended goods; a cell opens its goods. */
    @Test
    public void shopTabShowsBannerCategoriesAndRecommendedGoods() {
        MainActivity main = start(MainActivity.class);
        // shopTab taps 商城 on the bottom bar and returns the root view of the visible fragment that
        // holds rv_recommend.
        View tab = shopTab(main);
        RecyclerView cells = (RecyclerView) tab.findViewById(R.id.rv_category);
        RecyclerView goods = (RecyclerView) tab.findViewById(R.id.rv_recommend);
        // Both lists fill from replies, so the columns are read only once both hold 8 rows. Eight
        // cells are seven categories plus 更多, as the next assertions show.
        waitUntil(() -> count(cells) == 8 && count(goods) == 8);
        assertEquals(2, ((ViewPager) tab.findViewById(R.id.vp_pager)).getAdapter().getCount());
        assertEquals(Arrays.asList("瓷砖", "乳胶漆", "水龙头", "开关插座", "沙发", "床", "吸顶灯", "更多"), column(cells, R.id.tv_title));
        assertTrue(column(goods, R.id.tv_title).contains("LED吸顶灯"));

        // The first title is read before the click so the detail screen can be matched against the
        // goods that was tapped.
        String first = column(goods, R.id.tv_title).get(0);
        row(goods, 0).performClick();
        // The goods click starts a ShopActivity, and its goods name must end up equal to the
        // tapped title.
        ShopActivity info = follow(main, ShopActivity.class);
        waitUntil(() -> text(info, R.id.tv_goodsName).equals(first));

        // A category cell opens ShopActivity as a list titled by the cell, holding that category's
        // two goods.
        row(cells, 0).performClick();
        ShopActivity list = follow(main, ShopActivity.class);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.rv_list);
        waitUntil(() -> count(rows) == 2);
        assertEquals("瓷砖", text(list, R.id.tv_title));
        assertTrue(column(rows, R.id.tv_title).contains("抛光砖 米白"));
    }

    /** Job 14: the last cell and 更多 open the category tree; search opens its screen; goods page on scroll. */
    @Test
    public void shopTabMoreSearchAndNextPage() {
        // This adds ids 16 to 18, so three goods. With the 8 already shown that makes 11, which is
        // a first page of 10 and one more row after the scroll.
        addRecommendedGoods(18);
        MainActivity main = start(MainActivity.class);
        View tab = shopTab(main);
        RecyclerView cells = (RecyclerView) tab.findViewById(R.id.rv_category);
        RecyclerView goods = (RecyclerView) tab.findViewById(R.id.rv_recommend);
        waitUntil(() -> count(cells) == 8 && count(goods) == 10);

        row(cells, 7).performClick();
        // getNextStartedActivity consumes the intent, so the follow below sees the one started by
        // tv_moreGoods. is_more=true is the same extra that opens the category tree in
        // categoryTreeOpensGoodsOfACategory.
        assertTrue(shadowOf(main).getNextStartedActivity().getBooleanExtra("is_more", false));
        tab.findViewById(R.id.tv_moreGoods).performClick();
        ShopActivity tree = follow(main, ShopActivity.class);
        assertTrue(topFragment(tree) instanceof GoodsCategoryFragment);
        tab.findViewById(R.id.tv_search).performClick();
        assertEquals(GoodsSearchKeyActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Scrolling far past the bottom asks for the next page, which here holds the single last
        // good.
        tab.findViewById(R.id.nsv_scrollView).scrollTo(0, 100000);
        waitUntil(() -> count(goods) == 11);
    }

    /** Job 14: scrolling on at the bottom while a page is on its way asks for that page once. */
    @Test
    public void shopTabAsksForEachPageOnce() {
        // Ids 16 to 28 add 13 goods, so 21 in all: pages of 10, 10 and 1.
        addRecommendedGoods(28);
        MainActivity main = start(MainActivity.class);
        View tab = shopTab(main);
        RecyclerView goods = (RecyclerView) tab.findViewById(R.id.rv_recommend);
        waitUntil(() -> count(goods) == 10);
        View scroll = tab.findViewById(R.id.nsv_scrollView);
        // The list reaches the bottom, leaves it and reaches it again before any reply lands. The
        // page must be asked for once, so after the replies the list holds 20 rows, not 30.
        scroll.scrollTo(0, 100000);
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, 100000);
        waitForReplies();
        assertEquals(20, count(goods));
        // Once the second page has landed, a new arrival at the bottom asks for the third page of
        // 1.
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, 100000);
        waitUntil(() -> count(goods) == 21);
    }

    /** Job 14: server errors get the goods dialog and its retry; a short category list ends in 更多. */
    @Test
    public void shopTabServerErrorsAndShortCategoryList() {
        // All three index routes fail with 500 before the tab starts.
        server.failing.put("ShopIndexHandler/GetBannerIndex", 500);
        server.failing.put("ShopIndexHandler/GetIndexCateGory", 500);
        server.failing.put("ShopIndexHandler/GetGoodsList", 500);
        MainActivity main = start(MainActivity.class);
        View tab = shopTab(main);
        RecyclerView goods = (RecyclerView) tab.findViewById(R.id.rv_recommend);
        // Only the goods failure brings up a dialog. The category list just stays empty.
        waitUntil(() -> dialogText().contains("获取商品失败"));
        assertEquals(0, count((RecyclerView) tab.findViewById(R.id.rv_category)));
        // Failures are cleared before confirming, so the retry the confirm button starts gets the
        // 8 goods.
        server.failing.clear();
        clickDialog(main.getString(R.string.text_confirm));
        waitUntil(() -> count(goods) == 8);

        // This keeps only the first 3 navigation rows. The tab then shows those 3 plus 更多, so 4
        // cells.
        while (server.table("navigation").size() > 3) {
            server.table("navigation").remove(3);
        }
        // A fresh MainActivity is needed because the first one already loaded its categories.
        MainActivity other = start(MainActivity.class);
        RecyclerView cells = (RecyclerView) shopTab(other).findViewById(R.id.rv_category);
        waitUntil(() -> count(cells) == 4);
        assertEquals(Arrays.asList("瓷砖", "乳胶漆", "水龙头", "更多"), column(cells, R.id.tv_title));
        row(cells, 3).performClick();
        assertTrue(shadowOf(other).getNextStartedActivity().getBooleanExtra("is_more", false));
    }

    /** Job 15: a search key lists the goods that match it, ordered by price both ways. */
    @Test
    public void searchListsGoodsSortedByPrice() {
        GoodsSearchKeyActivity search = start(GoodsSearchKeyActivity.class);
        // type fills the key field. The IME_ACTION_SEARCH editor action then submits it as the
        // keyboard's search key would.
        type(search, R.id.et_searchGoodsKey, "家具");
        ((TextView) search.findViewById(R.id.et_searchGoodsKey)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search screen closes itself and opens a list titled by the key.
        assertTrue(search.isFinishing());
        ShopActivity shop = follow(search, ShopActivity.class);
        assertEquals("家具", text(shop, R.id.tv_title));
        RecyclerView rows = (RecyclerView) shop.findViewById(R.id.rv_list);
        waitUntil(() -> count(rows) == 4);

        // The first tap on the price header sorts descending and the second ascending. Row 0 is
        // then the 799.0 good.
        sortBy(shop, R.id.ll_priceSort, R.id.tv_sellPrice, "3299.0", "2899.0", "1999.0", "799.0");
        sortBy(shop, R.id.ll_priceSort, R.id.tv_sellPrice, "799.0", "1999.0", "2899.0", "3299.0");
        row(rows, 0).performClick();
        // A row tap in the list swaps in GoodsInfoFragment inside the same ShopActivity, without
        // starting a new activity.
        waitUntil(() -> topFragment(shop) instanceof GoodsInfoFragment && text(shop, R.id.tv_goodsName).equals("实木茶几"));
    }

    /** Job 15: 销量 and 综合 order the list by sales and by the default order, each both ways. */
    @Test
    public void salesAndDefaultSortFollowTheHeaders() {
        // title and pass_data 3 open category 3's list directly, without going through search.
        ShopActivity shop = start(ShopActivity.class, new Intent().putExtra("title", "家具").putExtra("pass_data", 3L));
        waitUntil(() -> count((RecyclerView) shop.findViewById(R.id.rv_list)) == 4);
        // Sales sort goes descending on the first tap and ascending on the second.
        sortBy(shop, R.id.ll_salesSort, R.id.tv_sales, "57", "34", "21", "12");
        sortBy(shop, R.id.ll_salesSort, R.id.tv_sales, "12", "21", "34", "57");
        // Coming from another header, 综合 starts descending.
        sortBy(shop, R.id.ll_allSort, R.id.tv_title, "推拉门衣柜", "1.8米双人床", "实木茶几", "布艺三人沙发");
        sortBy(shop, R.id.ll_allSort, R.id.tv_title, "布艺三人沙发", "实木茶几", "1.8米双人床", "推拉门衣柜");
    }

    /** Job 15: an empty search key gets its dialog and opens nothing. */
    @Test
    public void emptySearchKeyGetsDialog() {
        GoodsSearchKeyActivity search = start(GoodsSearchKeyActivity.class);
        // A key of spaces alone must count as empty.
        type(search, R.id.et_searchGoodsKey, "  ");
        ((TextView) search.findViewById(R.id.et_searchGoodsKey)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(dialogText().contains("请输入搜索关键字"));
        // A null next intent means the search opened nothing.
        assertEquals(null, shadowOf(search).getNextStartedActivity());
    }

    /** Job 15: the category tree shows a top category's children, and a third-level cell lists its goods. */
    @Test
    public void categoryTreeOpensGoodsOfACategory() {
        // is_more=true opens the category tree instead of a goods list.
        ShopActivity tree = start(ShopActivity.class, new Intent().putExtra("is_more", true));
        RecyclerView parents = (RecyclerView) tree.findViewById(R.id.rv_parentCategory);
        RecyclerView groups = (RecyclerView) tree.findViewById(R.id.rv_subCategory);
        // The tree shows 4 top categories. The children of the first one, including 瓷砖地板, show
        // without any tap.
        waitUntil(() -> count(parents) == 4 && column(groups, R.id.tv_title).contains("瓷砖地板"));
        row(parents, 1).performClick();
        waitUntil(() -> column(groups, R.id.tv_title).equals(Arrays.asList("水暖五金", "电工电料")));
        // Each group row holds its own nested RecyclerView of third-level cells.
        RecyclerView cells = (RecyclerView) row(groups, 1).findViewById(R.id.rv_list);
        assertEquals(Arrays.asList("开关插座", "电线"), column(cells, R.id.tv_title));
        row(cells, 0).performClick();

        ShopActivity list = follow(tree, ShopActivity.class);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.rv_list);
        waitUntil(() -> count(rows) == 1);
        assertEquals(Arrays.asList("五孔开关插座"), column(rows, R.id.tv_title));
    }

    /** Job 15: a server error on the top categories gets the dialog that closes the tree; one on the children keeps the list. */
    @Test
    public void categoryTreeServerErrors() {
        server.failing.put("GoodsHandler/GetGoodTypeTree", 500);
        ShopActivity tree = start(ShopActivity.class, new Intent().putExtra("is_more", true));
        // trim drops whitespace around the resource text, so the match does not depend on it.
        waitUntil(() -> dialogText().contains(tree.getString(R.string.net_error_n).trim()));
        clickDialog("OK");
        // After OK the container holds no fragment, which means the tree has closed.
        assertEquals(null, topFragment(tree));
        server.failing.clear();

        // This time only the children route fails; the top categories still load.
        server.failing.put("GoodsHandler/GetChildrenType", 500);
        ShopActivity other = start(ShopActivity.class, new Intent().putExtra("is_more", true));
        RecyclerView parents = (RecyclerView) other.findViewById(R.id.rv_parentCategory);
        RecyclerView groups = (RecyclerView) other.findViewById(R.id.rv_subCategory);
        waitUntil(() -> count(parents) == 4);
        // waitForReplies lets the failed children reply land, so the 0 below is final and not just
        // "not yet arrived".
        waitForReplies();
        assertEquals(0, count(groups));
        server.failing.clear();
        // With the failure cleared, picking a top category asks for its children again and gets
        // them.
        row(parents, 1).performClick();
        waitUntil(() -> column(groups, R.id.tv_title).equals(Arrays.asList("水暖五金", "电工电料")));
    }

    /** Job 15: scrolling on at the list's end while a page is on its way asks for it once; a sort turns paging on again. */
    @Test
    public void goodsListAsksForEachPageOnceAndPagesAgainAfterASort() {
        // The list holds 21 goods and shows its first 10.
        ShopActivity shop = furnitureList();
        RecyclerView rows = (RecyclerView) shop.findViewById(R.id.rv_list);
        // Two scrolls to the end before any reply must ask for page two only once: 20 rows after
        // the replies, not 30.
        scrollToEnd(rows);
        scrollToEnd(rows);
        waitForReplies();
        assertEquals(20, count(rows));
        scrollToEnd(rows);
        waitUntil(() -> count(rows) == 21);

        // A sort reloads from the first page and lets paging run again: 10 rows, then 20 after a
        // scroll.
        click(shop, R.id.ll_salesSort);
        waitUntil(() -> count(rows) == 10);
        scrollToEnd(rows);
        waitUntil(() -> count(rows) == 20);
    }

    /** Job 15: a server error or a failed call on the next page shows the error, and the next scroll asks for that page again. */
    @Test
    public void goodsListServerErrorsKeepTheFailedPage() {
        ShopActivity shop = furnitureList();
        RecyclerView rows = (RecyclerView) shop.findViewById(R.id.rv_list);
        // The loop runs once with 500 and once with 200 in server.failing. Both must bring up the
        // try-again dialog.
        for (int status : new int[] {500, 200}) {
            server.failing.put("ShopIndexHandler/GetGoodsList", status);
            scrollToEnd(rows);
            waitForReplies();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertTrue(dialogText().contains(shop.getString(R.string.net_error_try_again)));
            clickDialog("OK");
        }
        server.failing.clear();
        // After the failures the same second page is asked for again. Twenty distinct titles show
        // that the failed page was neither skipped nor loaded twice.
        scrollToEnd(rows);
        waitUntil(() -> count(rows) == 20);
        assertEquals(20, new HashSet<>(column(rows, R.id.tv_title)).size());
    }

    /** Job 16: goods detail shows pictures and prices, a spec changes the price, and adds go to the cart. */
    @Test
    public void goodsDetailSpecAndAddToCart() {
        // Adding to the cart needs a login, so it happens before the detail opens.
        login("13800000001", "123456");
        ShopActivity shop = start(ShopActivity.class, new Intent().putExtra("title", "瓷砖").putExtra("pass_data", 111L));
        RecyclerView rows = (RecyclerView) shop.findViewById(R.id.rv_list);
        waitUntil(() -> count(rows) == 2);
        // The row is found by its title, so the test does not depend on the list's order.
        row(rows, column(rows, R.id.tv_title).indexOf("仿古防滑瓷砖")).performClick();
        waitUntil(() -> text(shop, R.id.tv_goodsName).equals("仿古防滑瓷砖"));
        ViewPager pictures = (ViewPager) shop.findViewById(R.id.vp_pager);
        // The picture pager has one page per entry in goods 1's imgs array.
        assertEquals(server.row("goods", "id", 1).getAsJsonArray("imgs").size(), pictures.getAdapter().getCount());
        assertTrue(shadowOf((WebView) shop.findViewById(R.id.wv_web)).getLastLoadedUrl().endsWith("goodinfo.aspx?id=1"));
        // The format is spec, sell price, market price. The default spec is 800x800 at 89.0, with
        // a market price of 120.0.
        assertEquals("800x800 89.0 120.0", prices(shop));

        click(shop, R.id.ll_specifications);
        // tap finds the 600x600 label inside the spec dialog's window and taps it.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "600x600");
        assertEquals("600x600 59.0 80.0", prices(shop));

        click(shop, R.id.tv_addShopCar);
        waitUntil(() -> dialogText().contains("继续购物"));
        // cartCount reads the server's cart table. The chosen spec is stored as spec 102.
        assertEquals(1, cartCount(1, 102));
        clickDialog("继续购物");
        click(shop, R.id.tv_addShopCar);
        // A second add of the same goods and spec raises the count to 2.
        waitUntil(() -> cartCount(1, 102) == 2);
        waitUntil(() -> dialogText().contains("立即结算"));
        clickDialog("立即结算");
        assertEquals(ShopCarActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
    }

    /** Job 16: reviews list for reviewed goods; goods without reviews get a dialog that goes back. */
    @Test
    public void reviewsListOrNoReviewsDialog() {
        // Goods 8 has one review, so the reviews list shows one row.
        ShopActivity shop = goodsInfo(8);
        click(shop, R.id.ll_reviews);
        waitUntil(() -> count((RecyclerView) topFragment(shop).getView().findViewById(R.id.rv_list)) == 1);
        assertTrue(texts(topFragment(shop).getView()).contains("插座做工扎实"));
        // A review row fills the list's width.
        assertEquals(1080, row((RecyclerView) topFragment(shop).getView().findViewById(R.id.rv_list), 0).getWidth());

        // The reviews route fails. Going back and opening reviews again must ask the server anew
        // and show the network dialog.
        server.failing.put("GoodsHandler/GetGoodEvaluations", 500);
        click(shop, R.id.iv_back);
        click(shop, R.id.ll_reviews);
        waitUntil(() -> dialogText().contains("网络异常,请稍后重试"));
        server.failing.remove("GoodsHandler/GetGoodEvaluations");

        ShopActivity other = goodsInfo(1);
        click(other, R.id.ll_reviews);
        // Goods 1 has no reviews. The reviews fragment still opens, and its dialog's OK pops back
        // to GoodsInfoFragment.
        waitUntil(() -> dialogText().contains("该商品未获得评价"));
        assertTrue(topFragment(other) instanceof GoodsReviewsListFragment);
        clickDialog("OK");
        waitUntil(() -> topFragment(other) instanceof GoodsInfoFragment);
    }

    /** Job 16: adding needs a login; the server refuses goods out of stock. */
    @Test
    public void addToCartNeedsLoginAndStock() {
        ShopActivity shop = goodsInfo(6);
        click(shop, R.id.tv_addShopCar);
        // When not logged in, add to cart shows a toast and starts LoginActivity, and no call is
        // made.
        assertEquals(shop.getString(R.string.please_login_first), toast());
        assertTrue(shadowOf(shop).getNextStartedActivity().getComponent().getClassName().endsWith("LoginActivity"));

        login("13800000001", "123456");
        // Stock drops to 0 on the server after the detail has loaded, so the refusal comes from
        // the add call itself.
        server.row("goods", "id", 6).addProperty("stock_quantity", 0);
        click(shop, R.id.tv_addShopCar);
        waitUntil(() -> dialogText().contains("库存不足"));
        // No cart row exists for goods 6 with spec 0, so cartCount returns 0.
        assertEquals(0, cartCount(6, 0));
    }

    /** Job 16: server errors and unknown goods get an error dialog instead of a crash. */
    @Test
    public void goodsDetailServerErrors() {
        server.failing.put("GoodsHandler/GetGoodsInfo", 500);
        ShopActivity failed = start(ShopActivity.class, new Intent().putExtra("is_goods_info", true).putExtra("pass_data", 1L));
        waitUntil(() -> dialogText().contains(failed.getString(R.string.net_error_try_again)));
        server.failing.clear();

        // Id 99 is not in the goods table, and the detail gets 商品不存在.
        start(ShopActivity.class, new Intent().putExtra("is_goods_info", true).putExtra("pass_data", 99L));
        waitUntil(() -> dialogText().contains("商品不存在"));

        login("13800000001", "123456");
        ShopActivity shop = goodsInfo(1);
        // A failed add stores nothing, so the count for goods 1, spec 102 stays 0.
        server.failing.put("GoodsHandler/AddorUpdateCart", 500);
        click(shop, R.id.tv_addShopCar);
        waitUntil(() -> dialogText().contains(shop.getString(R.string.net_error_try_again)));
        assertEquals(0, cartCount(1, 102));
    }

    /** Job 17: the cart lists rows; plus, minus, delete, checks and the total; settling opens confirm. */
    @Test
    public void cartCountsDeletesTotalsAndSettles() {
        // This adds a cart row for goods 1, user 1, spec 101, count 2. It shows as the second row,
        // after 抛光砖 米白 with count 1.
        server.table("cart").add(obj(1, 1, 101, 2));
        login("13800000001", "123456");
        ShopCarActivity cart = start(ShopCarActivity.class);
        RecyclerView rows = (RecyclerView) cart.findViewById(R.id.rv_list);
        waitUntil(() -> count(rows) == 2);
        assertEquals(Arrays.asList("抛光砖 米白", "仿古防滑瓷砖"), column(rows, R.id.tv_name));
        assertEquals(Arrays.asList("1", "2"), column(rows, R.id.tv_count));

        // Plus on row 0 must reach the server: goods 2, spec 0 now has count 2.
        row(rows, 0).findViewById(R.id.iv_add).performClick();
        waitUntil(() -> column(rows, R.id.tv_count).get(0).equals("2"));
        assertEquals(2, cartCount(2, 0));
        row(rows, 1).findViewById(R.id.iv_minus).performClick();
        waitUntil(() -> column(rows, R.id.tv_count).get(1).equals("1"));
        assertEquals(1, cartCount(1, 101));
        // A count change checks its row: 69 x 2 + 89 x 1.
        assertEquals("227.0", text(cart, R.id.tv_amount));
        // tv_count here counts checked rows, 2, not pieces, which would be 3.
        assertEquals("2", text(cart, R.id.tv_count));

        // Unchecking row 0 leaves only 89 x 1.
        row(rows, 0).findViewById(R.id.cb_box).performClick();
        assertEquals("89.0", text(cart, R.id.tv_amount));
        click(cart, R.id.cb_all);
        assertEquals("227.0", text(cart, R.id.tv_amount));

        // The swiped row is deleted on the server too. The total falls to the remaining 89.0.
        swipeAndDelete(rows, 0);
        waitUntil(() -> count(rows) == 1);
        assertEquals(0, cartCount(2, 0));
        assertEquals("89.0", text(cart, R.id.tv_amount));
        // Plus on the only row makes it 2 x 89 = 178.0.
        row(rows, 0).findViewById(R.id.iv_add).performClick();
        waitUntil(() -> column(rows, R.id.tv_count).equals(Arrays.asList("2")));
        assertEquals("178.0", text(cart, R.id.tv_amount));

        // Paying with checked rows opens the confirm screen. pass_data carries the goods names and
        // obj1 the 178 total.
        click(cart, R.id.ll_pay);
        waitUntil(() -> shadowOf(cart).peekNextStartedActivity() != null);
        Intent confirm = shadowOf(cart).getNextStartedActivity();
        assertEquals(ConfirmOrderActiviy.class.getName(), confirm.getComponent().getClassName());
        assertTrue(confirm.getStringExtra("pass_data").contains("仿古防滑瓷砖"));
        assertEquals(178f, confirm.getFloatExtra("obj1", 0), 0.001);
    }

    /** Job 17: minus stops at 1, settling needs a checked row, stock limits plus, an empty cart closes. */
    @Test
    public void cartRules() {
        login("13800000001", "123456");
        ShopCarActivity cart = start(ShopCarActivity.class);
        RecyclerView rows = (RecyclerView) cart.findViewById(R.id.rv_list);
        waitUntil(() -> count(rows) == 1);
        // Minus at count 1 only shows a toast.
        row(rows, 0).findViewById(R.id.iv_minus).performClick();
        assertEquals("商品数量不能少于1", toast());
        // Rows start unchecked; only a count change checks one. So pay has nothing to settle and
        // starts nothing.
        click(cart, R.id.ll_pay);
        assertEquals("请选择要购买的商品", toast());
        assertEquals(null, shadowOf(cart).getNextStartedActivity());
        // With stock 1 on the server, plus from 1 to 2 is refused. The shown count stays 1.
        server.row("goods", "id", 2).addProperty("stock_quantity", 1);
        row(rows, 0).findViewById(R.id.iv_add).performClick();
        waitUntil(() -> dialogText().contains("库存不足"));
        assertEquals(Arrays.asList("1"), column(rows, R.id.tv_count));

        // Removing the only cart row makes a new cart screen show its empty dialog, and OK
        // finishes it.
        server.table("cart").remove(0);
        ShopCarActivity empty = start(ShopCarActivity.class);
        waitUntil(() -> dialogText().contains("购物车未添加商品"));
        clickDialog("OK");
        assertTrue(empty.isFinishing());
    }

    /** Job 17: a cart that fails to load gets the error; check-all and pay then change nothing; a failed plus keeps the count. */
    @Test
    public void cartServerErrors() {
        login("13800000001", "123456");
        server.failing.put("GoodsHandler/GetUserCartList", 500);
        ShopCarActivity failed = start(ShopCarActivity.class);
        waitUntil(() -> dialogText().contains(failed.getString(R.string.net_error_try_again)));
        clickDialog("OK");
        // After the failed load the list is empty, so check-all checks nothing and pay still
        // warns.
        click(failed, R.id.cb_all);
        click(failed, R.id.ll_pay);
        assertEquals("请选择要购买的商品", toast());
        assertEquals(null, shadowOf(failed).getNextStartedActivity());
        server.failing.clear();

        ShopCarActivity cart = start(ShopCarActivity.class);
        RecyclerView rows = (RecyclerView) cart.findViewById(R.id.rv_list);
        waitUntil(() -> count(rows) == 1);
        // The update route fails, so plus must leave the count at 1.
        server.failing.put("GoodsHandler/AddorUpdateCart", 500);
        row(rows, 0).findViewById(R.id.iv_add).performClick();
        waitUntil(() -> dialogText().contains(cart.getString(R.string.net_error_try_again)));
        assertEquals(Arrays.asList("1"), column(rows, R.id.tv_count));
    }

    // --- helpers

    /** Adds copies of goods 8, ids 16 up to lastId, each titled "推荐 " and its id. */
    private void addRecommendedGoods(long lastId) {
        // Ids run from 16 up to lastId inclusive, so lastId 18 adds 3 goods. deepCopy keeps goods
        // 8's own row unchanged when id and title are set.
        for (long id = 16; id <= lastId; id++) {
            JsonObject extra = server.row("goods", "id", 8).deepCopy();
            extra.addProperty("id", id);
            extra.addProperty("good_title", "推荐 " + id);
            server.table("goods").add(extra);
        }
    }

    private static View shopTab(MainActivity main) {
        tap(main.findViewById(R.id.bottom_navigation_bar), "商城");
        // Other fragments can sit in the manager too. Only a visible one whose view holds
        // rv_recommend counts, and none found ends the test with an AssertionError.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible() && f.getView().findViewById(R.id.rv_recommend) != null) {
                return f.getView();
            }
        }
        throw new AssertionError("no shop tab");
    }

    /** Drags a cart row left until its menu shows, then taps 删除 at the row's right edge. */
    private static void swipeAndDelete(RecyclerView list, int position) {
        View row = row(list, position);
        // The drag runs along the row's vertical middle.
        int y = row.getTop() + row.getHeight() / 2;
        int width = row.getWidth();
        // With width 1080 the step is 108, so x goes 972, 864, down to 108. That is nine points: a
        // DOWN first, then MOVEs.
        for (int x = width * 9 / 10; x >= width / 10; x -= width / 10) {
            touch(list, x == width * 9 / 10 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y);
        }
        touch(list, MotionEvent.ACTION_UP, width / 10, y);
        // This runs main-looper tasks due in the next 300 ms, so the opened menu settles before
        // the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The tap lands 5 px inside the row's right edge, where 删除 is expected.
        touch(list, MotionEvent.ACTION_DOWN, width - 5, y);
        touch(list, MotionEvent.ACTION_UP, width - 5, y);
    }

    private static void touch(View view, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // The event uses the same down and event time with meta state 0. x and y are relative to
        // the view it is dispatched to.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** The goods list of 家具 with 17 more goods in it, 21 in all, showing its first page of 10. */
    private ShopActivity furnitureList() {
        // Ids 16 to 32 add 17 copies of goods 10, titled 沙发 and the id. Category 3 then holds 4 +
        // 17 = 21 goods.
        for (long id = 16; id <= 32; id++) {
            JsonObject extra = server.row("goods", "id", 10).deepCopy();
            extra.addProperty("id", id);
            extra.addProperty("good_title", "沙发 " + id);
            server.table("goods").add(extra);
        }
        ShopActivity shop = start(ShopActivity.class, new Intent().putExtra("title", "家具").putExtra("pass_data", 3L));
        waitUntil(() -> count((RecyclerView) shop.findViewById(R.id.rv_list)) == 10);
        return shop;
    }

    /** Lays the list out 800 px high and drags it to its top, then to its end, as a finger would. */
    private static void scrollToEnd(RecyclerView list) {
        // At 800 px high only part of the list is laid out, so there is room to scroll. -100000
        // then +100000 bring it to the top and then past its end.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 800);
        list.scrollBy(0, -100000);
        list.scrollBy(0, 100000);
    }

    private ShopActivity goodsInfo(long id) {
        ShopActivity shop = start(ShopActivity.class, new Intent().putExtra("is_goods_info", true).putExtra("pass_data", id));
        // A non-empty goods name means the detail reply has landed.
        waitUntil(() -> text(shop, R.id.tv_goodsName).length() > 0);
        return shop;
    }

    /** The spec, sell price and market price the goods detail shows. */
    private static String prices(ShopActivity shop) {
        View info = topFragment(shop).getView();
        // The three texts are joined with single spaces, for example "800x800 89.0 120.0".
        return ((TextView) info.findViewById(R.id.tv_specifications)).getText() + " "
                + ((TextView) info.findViewById(R.id.tv_sellPrice)).getText() + " "
                + ((TextView) info.findViewById(R.id.tv_coustPrice)).getText();
    }

    private static Fragment topFragment(ShopActivity activity) {
        // findFragmentById returns null when the container holds no fragment, which
        // categoryTreeServerErrors relies on.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Taps a sort header and waits until the rows show the values in this order. */
    private static void sortBy(ShopActivity shop, int header, int columnId, String... expected) {
        click(shop, header);
        // The list is looked up in the current top fragment on each call, so it follows fragment
        // swaps.
        RecyclerView rows = (RecyclerView) topFragment(shop).getView().findViewById(R.id.rv_list);
        waitUntil(() -> column(rows, columnId).equals(Arrays.asList(expected)));
    }

    private long cartCount(long goodsId, long specId) {
        // The first cart row matching both goods id and spec id gives the count. With no match the
        // result is 0.
        for (com.google.gson.JsonElement e : server.table("cart")) {
            JsonObject row = e.getAsJsonObject();
            if (row.get("good_id").getAsLong() == goodsId && row.get("spec_id").getAsLong() == specId) {
                return row.get("count").getAsLong();
            }
        }
        return 0;
    }

    private static JsonObject obj(long goodsId, long userId, long specId, long count) {
        JsonObject row = new JsonObject();
        // The row id is 2 whatever the arguments are.
        row.addProperty("id", 2);
        row.addProperty("user_id", userId);
        row.addProperty("good_id", goodsId);
        row.addProperty("spec_id", specId);
        row.addProperty("count", count);
        return row;
    }

    /** The row at this position, after laying the list out at full height. */
    private static View row(RecyclerView list, int position) {
        // The width is exactly 1080 and the height at most 20000, so a list up to that height
        // binds all its rows. A position with no bound holder makes the next line throw
        // NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of one view in every row. */
    private static List<String> column(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        // count is read on every pass, and row() lays the list out again for each index.
        for (int i = 0; i < count(list); i++) {
            out.add(((TextView) row(list, i).findViewById(id)).getText().toString());
        }
        return out;
    }
}
