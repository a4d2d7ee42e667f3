package com.pelvevik.app.gaoshifu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelvevik.app.gaoshifu.activity.ActionActivity;
import com.pelvevik.app.gaoshifu.activity.AnswersActivity;
import com.pelvevik.app.gaoshifu.activity.AttractBusinessActivity;
import com.pelvevik.app.gaoshifu.activity.BBSActivity;
import com.pelvevik.app.gaoshifu.activity.BrandCustomActivity;
import com.pelvevik.app.gaoshifu.activity.MainActivity;
import com.pelvevik.app.gaoshifu.activity.MasterActivity;
import com.pelvevik.app.gaoshifu.activity.NewsActivity;
import com.pelvevik.app.gaoshifu.activity.PhotoAlbumActivity;
import com.pelvevik.app.gaoshifu.activity.SelectCityActivity;
import com.pelvevik.app.gaoshifu.activity.WebActivity;
import com.pelvevik.app.gaoshifu.adapter.AttractBusinessAdapter;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2, 10-13, 30, 37, 38: city, home tab, news, gallery, image viewer, merchants, activities, web pages. */
public class HomeJobsTest extends AppTestCase {

    @After
    public void clearLocation() {
        System.clearProperty("baidu.location.city");
        System.clearProperty("baidu.location.address");
    }

    private static String sp(String key) {
        return String.valueOf(RuntimeEnvironment.getApplication().getSharedPreferences("gaoshifu", 0).getAll().get(key));
    }

    private static void storeCity(String id, String name) {
        RuntimeEnvironment.getApplication().getSharedPreferences("gaoshifu", 0).edit()
                .putString("location_city_id", id).putString("location_city", name).commit();
    }

    /** Where the Baidu location stand-in will place the phone. */
    private static void locate(String city) {
        System.setProperty("baidu.location.city", city);
        System.setProperty("baidu.location.address", city + "中山路1号");
    }

    /** Waits until the list has this many rows. */
    private static RecyclerView rows(Activity activity, int id, int count) {
        RecyclerView list = (RecyclerView) activity.findViewById(id);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        return list;
    }

    /** Taps the row of the list that shows this text. */
    private static void tapRow(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                list.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no row shows " + text + " in " + texts(list));
    }

    /** Swipes the list up to its end. */
    private static void scrollToEnd(RecyclerView list) {
        list.scrollBy(0, 100000);
        idle();
    }

    /** Closes the screen as leaving it does, before the replies on their way land; then lets them land. */
    private static void leave(ActivityController<?> screen) {
        screen.pause().stop().destroy();
        waitForReplies();
    }

    /** The screen the last tap opened; returns its url extra. */
    private static String opened(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("url");
    }

    /** A finger moving from (x1, y1) to (x2, y2) over 60 ms. */
    private static void drag(View view, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 6; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, i < 6 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP,
                    x1 + (x2 - x1) * i / 6, y1 + (y2 - y1) * i / 6, 0));
        }
        frames(view);
    }

    /** Pulls the layout down, letting its spinner animation run to the end that starts the refresh. */
    private static void pull(SwipeRefreshLayout layout) {
        ShadowView.setUseRealViewAnimations(true);
        try {
            drag(layout, layout.getWidth() / 2f, 10, layout.getWidth() / 2f, 1000);
        } finally {
            ShadowView.setUseRealViewAnimations(false);
        }
    }

    /** One second of frames: the clock advances and the view draws, so scrolls and animations end. */
    private static void frames(View view) {
        View root = view.getRootView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            root.draw(canvas);
        }
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Opens the popup under the header once its list holds the choice, and taps that row. A popup
     * that still shows the list of an earlier filter is closed and opened again.
     */
    private static void filter(Activity activity, int header, String choice) {
        waitUntil(() -> {
            if (popup() != null && popup().isShowing()) {
                if (find(popup().getContentView().findViewById(R.id.rv_list), choice) != null) {
                    return true;
                }
                popup().dismiss();
            }
            click(activity, header);
            return false;
        });
        tapRow((RecyclerView) popup().getContentView().findViewById(R.id.rv_list), choice);
    }

    /** Types the key into the search popup and taps its search button. */
    private static void search(Activity activity, String key) {
        click(activity, R.id.iv_search);
        ((TextView) popup().getContentView().findViewById(R.id.et_search)).setText(key);
        popup().getContentView().findViewById(R.id.iv_search).performClick();
        idle();
    }

    /** Opens the gallery tab of the main screen. */
    private static MainActivity gallery() {
        MainActivity main = start(MainActivity.class);
        ((ViewGroup) main.findViewById(R.id.bottom_navigation_bar_item_container)).getChildAt(1).performClick();
        idle();
        return main;
    }

    private static void showsPhotos(Activity main, String titles) {
        waitUntil(() -> texts(main.findViewById(R.id.rv_list)).equals(titles));
    }

    /** Job 2: the located city is stored, a new one is asked about, and one is chosen by hand. */
    @Test
    public void cityIsLocatedThenChosen() {
        locate("上海市");
        MainActivity main = start(MainActivity.class);
        waitUntil(() -> "2".equals(sp("location_city_id")));
        assertEquals("上海市", sp("location_city"));
        assertEquals("上海市", text(main, R.id.tv_city));

        locate("北京");
        main = start(MainActivity.class);
        waitUntil(() -> dialogText().contains("检测到当前城市为 北京 ,是否切换城市"));
        clickDialog("确定");
        waitUntil(() -> "1".equals(sp("location_city_id")));
        assertEquals("北京", sp("location_city"));

        click(main, R.id.view_selectCity);
        Intent request = shadowOf(main).peekNextStartedActivity();
        SelectCityActivity select = follow(main, SelectCityActivity.class);
        RecyclerView cities = rows(select, R.id.rv_sticky_example, 5);
        assertEquals("B\n北京市\nC\n成都市\nG\n广州市\nH\n杭州市\nS\n上海市\n", texts(cities));
        View bar = select.findViewById(R.id.my_slide_view);
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, bar.getHeight() - 5, 0));
        assertEquals("S", text(select, R.id.my_circle_view));
        tap(cities, "杭州市");
        assertTrue(select.isFinishing());
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        waitUntil(() -> "4".equals(sp("location_city_id")));
        assertEquals("杭州市", text(main, R.id.tv_city));
    }

    /** Job 2: a city the server does not serve is refused, and a declined switch keeps the stored city. */
    @Test
    public void refusedOrDeclinedCityKeepsStoredOne() {
        locate("拉萨市");
        start(MainActivity.class);
        waitUntil(() -> dialogText().contains("获取城市信息失败"));
        assertEquals("null", sp("location_city_id"));

        storeCity("1", "北京市");
        locate("上海市");
        start(MainActivity.class);
        waitUntil(() -> dialogText().contains("是否切换城市"));
        clickDialog("取消");
        waitForReplies();
        assertEquals("1", sp("location_city_id"));
    }

    /** Job 2: with is_select_area the city's areas follow, and the area comes back with the city. */
    @Test
    public void areaFollowsCity() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectCityActivity.class).putExtra("is_select_area", true);
        SelectCityActivity select = start(SelectCityActivity.class, intent);
        tap(rows(select, R.id.rv_sticky_example, 5), "北京市");
        RecyclerView areas = rows(select, R.id.rv_list, 3);
        assertEquals("北京市", text(select, R.id.tv_title));
        assertEquals("朝阳区\n海淀区\n东城区\n", texts(areas));
        tapRow(areas, "海淀区");
        Intent result = shadowOf(select).getResultIntent();
        assertEquals(1, result.getIntExtra("cityCode", 0));
        assertEquals("北京市", result.getStringExtra("cityName"));
        assertEquals(102, result.getIntExtra("areaCode", 0));
        assertEquals("海淀区", result.getStringExtra("areaName"));
    }

    /** Job 2: a city list that fails after the user has left the screen is dropped quietly. */
    @Test
    public void cityListFailingAfterLeavingIsDropped() {
        server.failing.put("IndexHandler/GetCityList", 500);
        leave(Robolectric.buildActivity(SelectCityActivity.class).create().start());
        assertFalse(dialogText().contains("获取城市列表失败"));
    }

    /** Job 10: every part of the home tab opens its screen, and a pull reloads them. */
    @Test
    public void homeTabOpensItsScreensAndRefreshes() {
        storeCity("1", "北京市");
        MainActivity main = start(MainActivity.class);
        RecyclerView masters = rows(main, R.id.rv_master, 2);
        assertEquals("李建国\n张卫东\n", texts(masters));
        ViewPager banner = (ViewPager) main.findViewById(R.id.vp_pager);
        waitUntil(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 3);
        View ticker = main.findViewById(R.id.avstv_news);
        waitUntil(() -> texts(ticker).equals("行业动态第13期\n"));

        banner.getChildAt(0).performClick();
        assertEquals("http://www.decor-app.example/wap/adtypeinfo.aspx?id=1", opened(main, WebActivity.class));
        banner.getChildAt(1).performClick();
        assertNull("a banner without a link opens nothing", shadowOf(main).getNextStartedActivity());
        click(main, R.id.avstv_news);
        opened(main, NewsActivity.class);
        click(main, R.id.ll_news);
        opened(main, NewsActivity.class);
        RecyclerView cells = (RecyclerView) main.findViewById(R.id.rv_category);
        String[] names = {"高师傅", "品牌定制", "专业问答", "用户论坛"};
        Class<?>[] screens = {MasterActivity.class, BrandCustomActivity.class, AnswersActivity.class, BBSActivity.class};
        for (int i = 0; i < 4; i++) {
            tapRow(cells, names[i]);
            opened(main, screens[i]);
        }
        tapRow(masters, "张卫东");
        assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra("pass_data").contains("\"userid\":3"));
        click(main, R.id.iv_attractBusiness);
        opened(main, AttractBusinessActivity.class);

        server.row("users", "userid", 3).addProperty("is_tui", 0);
        server.row("news", "id", 13).addProperty("tui", 0);
        pull((SwipeRefreshLayout) main.findViewById(R.id.srl_layout));
        waitUntil(() -> texts(masters).equals("李建国\n"));
        waitUntil(() -> texts(ticker).startsWith("装修资讯第1"));
    }

    /** Job 11: both news tabs list their news page by page; a row opens its page. */
    @Test
    public void newsTabsPageAndOpen() {
        NewsActivity news = start(NewsActivity.class);
        RecyclerView list = rows(news, R.id.rv_list, 10);
        scrollToEnd(list);
        rows(news, R.id.rv_list, 11);
        click(news, R.id.tv_other);
        rows(news, R.id.rv_list, 2);
        tapRow(list, "行业动态第12期");
        assertEquals("http://www.news-site.example/wap/newinfo.aspx?id=12", opened(news, WebActivity.class));
    }

    /**
     * Job 11: a failed load says so and stops the spinner; one page loads at a time, a failed page
     * is asked for again, and a row without an image drops the image its recycled view showed.
     */
    @Test
    public void newsFailuresPagingAndImages() {
        for (int id = 14; id <= 28; id++) {
            JsonObject item = server.row("news", "id", 1).deepCopy();
            item.addProperty("id", id);
            item.addProperty("ntitle", "装修资讯第" + id + "期");
            server.table("news").add(item);
        }
        NewsActivity news = start(NewsActivity.class);
        RecyclerView list = rows(news, R.id.rv_list, 10);
        SwipeRefreshLayout spinner = (SwipeRefreshLayout) news.findViewById(R.id.srl_layout);
        server.failing.put("IndexHandler/GetNewsList", 500);
        click(news, R.id.tv_self);
        waitForReplies();
        assertEquals("定位失败", toast());
        assertFalse(spinner.isRefreshing());

        server.failing.remove("IndexHandler/GetNewsList");
        click(news, R.id.tv_self);
        waitForReplies();
        reachEndAgain(list, 2);
        assertEquals(20, count(list));

        server.failing.put("IndexHandler/GetNewsList", 200);
        scrollToEnd(list);
        waitForReplies();
        server.failing.remove("IndexHandler/GetNewsList");
        reachEndAgain(list, 1);
        rows(news, R.id.rv_list, 26);

        server.row("news", "id", 13).addProperty("img_url", "");
        click(news, R.id.tv_other);
        rows(news, R.id.rv_list, 2);
        View row = list.getChildAt(0);
        assertTrue(texts(row).contains("行业动态第13期"));
        assertFalse(String.valueOf(((SimpleDraweeView) row.findViewById(R.id.iv_icon)).getController()).contains("upload/news"));
    }

    /** Job 12: the gallery lists both tabs, narrows by area and by search, and opens an album. */
    @Test
    public void galleryFiltersSearchesAndOpensAlbum() {
        storeCity("1", "北京市");
        JsonObject photo = server.row("photos", "id", 8).deepCopy();
        photo.addProperty("id", 11);
        photo.addProperty("title", "阳光花园书房");
        server.table("photos").add(photo);
        MainActivity main = gallery();
        rows(main, R.id.rv_list, 5);
        click(main, R.id.tv_tab2);
        showsPhotos(main, "阳光花园书房\n翠湖小区客厅\n");
        click(main, R.id.tv_tab1);
        rows(main, R.id.rv_list, 5);

        filter(main, R.id.ll_area, "朝阳区");
        showsPhotos(main, "锦绣家园卫生间\n阳光花园厨房\n锦绣家园厨房\n阳光花园卧室\n");
        assertEquals("朝阳区", text(main, R.id.tv_area));
        search(main, "阳光");
        showsPhotos(main, "阳光花园厨房\n阳光花园卧室\n");

        tapRow((RecyclerView) main.findViewById(R.id.rv_list), "阳光花园卧室");
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        PhotoAlbumActivity album = follow(main, PhotoAlbumActivity.class);
        assertEquals("阳光花园卧室", text(album, R.id.tv_desc));
        assertEquals("3", text(album, R.id.tv_sum));
    }

    /** Job 12: each filter needs the one above it and resets the ones below; empty input is refused. */
    @Test
    public void galleryFilterRules() {
        storeCity("1", "北京市");
        server.row("photos", "id", 3).add("imgs", new JsonArray());
        MainActivity main = gallery();
        rows(main, R.id.rv_list, 5);
        click(main, R.id.ll_community);
        assertEquals("请先选择区域", toast());
        click(main, R.id.ll_houseType);
        assertEquals("请先选择小区", toast());
        click(main, R.id.ll_part);
        assertEquals("请先选择小区", toast());
        search(main, "");
        assertEquals("请输入搜索关键字", toast());
        popup().dismiss();

        filter(main, R.id.ll_area, "朝阳区");
        filter(main, R.id.ll_community, "锦绣家园");
        showsPhotos(main, "锦绣家园卫生间\n锦绣家园厨房\n");
        filter(main, R.id.ll_houseType, "三室两厅");
        showsPhotos(main, "锦绣家园卫生间\n");
        filter(main, R.id.ll_community, "阳光花园");
        showsPhotos(main, "阳光花园厨房\n阳光花园卧室\n");
        assertEquals("户型", text(main, R.id.tv_houseType));
        filter(main, R.id.ll_part, "卧室");
        showsPhotos(main, "阳光花园卧室\n");
        filter(main, R.id.ll_area, "海淀区");
        showsPhotos(main, "翠湖小区卫生间\n");
        assertEquals("小区名称", text(main, R.id.tv_community));
        assertEquals("局部", text(main, R.id.tv_part));

        tapRow((RecyclerView) main.findViewById(R.id.rv_list), "翠湖小区卫生间");
        waitUntil(() -> "该图库未添加照片".equals(toast()));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Job 12: failed gallery calls show an error and stop the spinner, or are dropped once the user
     * has left; one page loads at a time and a failed page is asked for again.
     */
    @Test
    public void galleryFailuresAndPaging() {
        storeCity("1", "北京市");
        for (int id = 11; id <= 30; id++) {
            JsonObject photo = server.row("photos", "id", 1).deepCopy();
            photo.addProperty("id", id);
            photo.addProperty("title", "照片" + id);
            server.table("photos").add(photo);
        }
        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewGroup) left.get().findViewById(R.id.bottom_navigation_bar_item_container)).getChildAt(1).performClick();
        idle();
        rows(left.get(), R.id.rv_list, 10);
        waitForReplies();
        server.failing.put("PhotosHandler/GetPhotoList", 200);
        left.get().findViewById(R.id.tv_tab2).performClick();
        leave(left);
        server.failing.remove("PhotosHandler/GetPhotoList");

        MainActivity main = gallery();
        RecyclerView list = rows(main, R.id.rv_list, 10);
        SwipeRefreshLayout spinner = (SwipeRefreshLayout) list.getParent();
        server.failing.put("PhotosHandler/GetPhotoList", 500);
        click(main, R.id.tv_tab1);
        waitForReplies();
        assertTrue(dialogText().contains("网络异常,请稍后重试"));
        assertFalse(spinner.isRefreshing());

        server.failing.remove("PhotosHandler/GetPhotoList");
        click(main, R.id.tv_tab1);
        rows(main, R.id.rv_list, 10);
        reachEndAgain(list, 2);
        assertEquals(20, count(list));

        server.failing.put("PhotosHandler/GetPhotoList", 200);
        scrollToEnd(list);
        waitForReplies();
        server.failing.remove("PhotosHandler/GetPhotoList");
        reachEndAgain(list, 1);
        rows(main, R.id.rv_list, 25);

        server.failing.put("PhotosHandler/GetPhotoInfo", 500);
        list.getChildAt(0).performClick();
        waitForReplies();
        assertTrue(dialogText().contains("网络异常,请检查网络"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** The image request of the page in view. */
    private static String shownPhoto(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return String.valueOf(((SimpleDraweeView) pager.getChildAt(i)).getController());
            }
        }
        return "";
    }

    /** Job 13: the viewer starts at the given photo and pages on; only a long downward fling closes it. */
    @Test
    public void imageViewerPagesAndFlingCloses() {
        String[] urls = {"http://img.example/1.jpg", "/upload/2.jpg", "http://img.example/3.jpg"};
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoAlbumActivity.class)
                .putExtra("pass_data", urls).putExtra("title", "客厅").putExtra("obj1", 1);
        PhotoAlbumActivity album = start(PhotoAlbumActivity.class, intent);
        View screen = album.getWindow().getDecorView();
        ViewPager pager = (ViewPager) album.findViewById(R.id.view_pager);
        assertEquals("客厅", text(album, R.id.tv_desc));
        assertEquals("2/3", text(album, R.id.tv_index) + "/" + text(album, R.id.tv_sum));
        assertTrue(shownPhoto(pager).contains("uri=http://www.decor-shop.example/upload/2.jpg"));
        drag(screen, 300, 200, 20, 200);
        assertEquals("3", text(album, R.id.tv_index));
        assertTrue(shownPhoto(pager).contains("uri=http://img.example/3.jpg"));
        drag(screen, 200, 400, 200, 50);
        drag(screen, 200, 100, 200, 300);
        assertFalse(album.isFinishing());
        drag(screen, 200, 20, 200, 460);
        assertTrue(album.isFinishing());
    }

    /** Job 30: the merchants list pages; a row and the policy button open their pages. */
    @Test
    public void merchantsPageAndOpen() {
        for (int id = 5; id <= 12; id++) {
            JsonObject merchant = server.row("merchants", "id", 1).deepCopy();
            merchant.addProperty("id", id);
            merchant.addProperty("name", "商家" + id);
            server.table("merchants").add(merchant);
        }
        AttractBusinessActivity merchants = start(AttractBusinessActivity.class);
        RecyclerView list = rows(merchants, R.id.rv_list, 10);
        scrollToEnd(list);
        rows(merchants, R.id.rv_list, 12);
        scrollToEnd(list);
        tapRow(list, "商家12");
        assertEquals("http://www.merchant-site.example/wap/merchant/mhinfo.aspx?id=12", opened(merchants, WebActivity.class));
        click(merchants, R.id.tv_attractBusinessPolicy);
        assertEquals("http://www.merchant-site.example/wap/merchant/mhIntroduction.aspx", opened(merchants, WebActivity.class));
    }

    /**
     * Job 30: a failed merchant page shows an error, or is dropped once the user has left, and is
     * asked for again; one page loads at a time.
     */
    @Test
    public void merchantsFailuresAndPaging() {
        for (int id = 5; id <= 35; id++) {
            JsonObject merchant = server.row("merchants", "id", 1).deepCopy();
            merchant.addProperty("id", id);
            merchant.addProperty("name", "商家" + id);
            server.table("merchants").add(merchant);
        }
        ActivityController<AttractBusinessActivity> left = Robolectric.buildActivity(AttractBusinessActivity.class).setup();
        RecyclerView before = rows(left.get(), R.id.rv_list, 10);
        server.failing.put("MerchantHandler/GetMerchantList", 200);
        before.scrollBy(0, 100000);
        leave(left);

        server.failing.remove("MerchantHandler/GetMerchantList");
        AttractBusinessActivity merchants = start(AttractBusinessActivity.class);
        RecyclerView list = rows(merchants, R.id.rv_list, 10);
        server.failing.put("MerchantHandler/GetMerchantList", 500);
        scrollToEnd(list);
        waitForReplies();
        assertTrue(dialogText().contains("网络异常,请稍后重试"));

        server.failing.remove("MerchantHandler/GetMerchantList");
        reachEndAgain(list, 2);
        assertEquals(20, count(list));
        assertEquals("商家20", ((AttractBusinessAdapter) list.getAdapter()).getItem(19).getName());
    }

    /** Job 37: the sample activities show, page on, a tap says the feature is not open, and a pull starts over. */
    @Test
    public void activitiesListPagesAndToasts() {
        ActionActivity actions = start(ActionActivity.class);
        RecyclerView list = rows(actions, R.id.rv_list, 10);
        assertTrue(texts(list).startsWith("action0\n2015-08-01 至 2016-01-01\naction1\n"));
        scrollToEnd(list);
        rows(actions, R.id.rv_list, 20);
        tapRow(list, "action");
        assertEquals("功能为开放", toast());
        list.scrollBy(0, -100000);
        pull((SwipeRefreshLayout) actions.findViewById(R.id.srl_layout));
        rows(actions, R.id.rv_list, 10);
    }

    /** Job 38: the web screen loads the given url, and back closes it. */
    @Test
    public void webPageLoadsUrl() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("url", "http://www.news-site.example/wap/newinfo.aspx?id=3");
        WebActivity web = start(WebActivity.class, intent);
        WebView view = (WebView) web.findViewById(R.id.wv_web);
        assertEquals("http://www.news-site.example/wap/newinfo.aspx?id=3", shadowOf(view).getLastLoadedUrl());
        click(web, R.id.iv_back);
        assertTrue(web.isFinishing());
    }
}
