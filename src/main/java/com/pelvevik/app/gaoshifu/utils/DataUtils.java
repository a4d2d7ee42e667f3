/*
 * Builds fixed in-memory lists of beans: ad pager entries, home and shop category tiles, and
 * generated actions. Each call creates a new ArrayList, so a caller can change its list without
 * affecting later calls.
 */
package com.pelvevik.app.gaoshifu.utils;

import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.bean.Action;
import com.pelvevik.app.gaoshifu.bean.AdPagerData;
import com.pelvevik.app.gaoshifu.bean.Category;
import com.pelvevik.app.gaoshifu.bean.Master;

import java.util.ArrayList;

public class DataUtils {
    /**
     * Both constants are public static and not final, so any code may reassign them.
     */
    public static  String TEST_PIC = "http://shanxiji.sinaimg.cn/2014/0408/U10306P1335DT20140408103547.jpg";
    public static  String TEST_ICON =  "https://ss0.baidu.com/6ONWsjip0QIZ8tyhnq/it/u=3109776282,245567202&fm=58";

    /**
     * Returns five entries that all share the same title and image URL.
     */
    public static ArrayList<AdPagerData> getPagerData() {
        ArrayList<AdPagerData> homePagers = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            AdPagerData homePager = new AdPagerData("title1", "http://pbs.twimg.com/media/Bist9mvIYAAeAyQ.jpg");
            homePagers.add(homePager);
        }
        return homePagers;
    }

    /**
     * Returns four home tiles, each pairing an icon resource with a label. The list order follows
     * the add calls below.
     */
    public static ArrayList<Category> getCategory() {
        ArrayList<Category> categories = new ArrayList<>();
        Category category1 = new Category(R.mipmap.img_home_nav1, "高师傅");
        Category category2 = new Category(R.mipmap.img_home_nav2, "品牌定制");
        Category category3 = new Category(R.mipmap.img_home_nav3, "专业问答");
        Category category4 = new Category(R.mipmap.img_home_nav4, "用户论坛");
        categories.add(category1);
        categories.add(category2);
        categories.add(category3);
        categories.add(category4);
        return categories;
    }

    /**
     * Returns eight shop tiles. The last one is labelled "更多" ("more").
     */
    public static ArrayList<Category> getShopCategory() {
        ArrayList<Category> categories = new ArrayList<>();
        Category category1 = new Category(R.mipmap.icon_nav1, "照明灯饰");
        Category category2 = new Category(R.mipmap.icon_nav2, "卫浴用品");
        Category category3 = new Category(R.mipmap.icon_nav3, "厨房用品");
        Category category4 = new Category(R.mipmap.icon_nav4, "家具软装");
        Category category5 = new Category(R.mipmap.icon_nav5, "全屋定制");
        Category category6 = new Category(R.mipmap.icon_nav6, "生活电器");
        Category category7 = new Category(R.mipmap.icon_nav7, "墙地面");
        Category category8 = new Category(R.mipmap.icon_nav8, "更多");
        categories.add(category1);
        categories.add(category2);
        categories.add(category3);
        categories.add(category4);
        categories.add(category5);
        categories.add(category6);
        categories.add(category7);
        categories.add(category8);
        return categories;
    }

    /**
     * Generates size actions. The id is i, and the second argument alternates 0, 1 through i%2, so
     * size 3 gives (0,0,"action0"), (1,1,"action1") and (2,0,"action2"). Every action gets the
     * same two date strings. A size of zero or less returns an empty list.
     */
    public static ArrayList<Action> getActionListData(int size) {
        ArrayList<Action> actions = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            Action action  = new Action(i,i%2,"action"+i,"2015-08-01","2016-01-01");
            actions.add(action);
        }
        return actions;

    }
    public static ArrayList<Master> getMasterListData(int size) {
        return new ArrayList<>();

    }
}
