// Stub API server: a stand-in for the app's own server, which can't be had.
// Operations of IndexHandler, ShopIndexHandler, GoodsHandler, AddressHandler, SdkHandler, PhotosHandler
// and MerchantHandler, computed from the in-memory state of StubServer.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import static stubserver.StubServer.*;

/**
 * Registers request operations on the given StubServer and answers each one from that server's
 * tables of JsonObject rows. The write operations edit those rows in place, or add and remove rows
 * through s. Because of that, the cart, order, address and goods operations all act on the same
 * stock counts, balances and address rows.
 */
final class ShopApi {
    /**
     * The server whose tables, id counters and helpers every operation below reads and writes.
     */
    private final StubServer s;

    ShopApi(StubServer s) {
        this.s = s;
    }

    /**
     * Each entry pairs a handler name and an action name with a function of the request. Every
     * listOp entry's function returns a list(...) result, while the plain op entries return bare
     * arrays or objects, so keep that pairing when adding an entry.
     */
    void register() {
        // deepCopy hands out copies of the city rows, so nothing done with the reply can alter the
        // stored rows.
        s.op("IndexHandler", "GetCityList", r -> map(s.rows("cities"), JsonObject::deepCopy));
        s.op("IndexHandler", "GetNewsTuiList", this::newsTicker);
        s.op("IndexHandler", "GetCountryList", this::areas);
        s.listOp("IndexHandler", "GetNewsList", this::newsList);
        s.listOp("IndexHandler", "GetBannerIndex", r -> banners("home"));
        s.listOp("IndexHandler", "GetWorderIndex", this::homeMasters);
        s.op("IndexHandler", "GetLocationArea", this::locationArea);
        s.listOp("ShopIndexHandler", "GetBannerIndex", r -> banners("shop"));
        s.listOp("ShopIndexHandler", "GetIndexCateGory", r -> list(map(s.rows("navigation"), this::category)));
        s.listOp("ShopIndexHandler", "GetGoodsList", this::goodsList);
        s.listOp("GoodsHandler", "GetGoodTypeTree", r -> list(children(0)));
        s.listOp("GoodsHandler", "GetChildrenType", this::childCategories);
        s.op("GoodsHandler", "GetGoodsInfo", this::goodsInfo);
        s.listOp("GoodsHandler", "GetGoodEvaluations", this::goodsReviews);
        s.op("GoodsHandler", "AddEvaluation", this::addGoodsReview);
        s.op("GoodsHandler", "AddorUpdateCart", this::cartModify);
        s.op("GoodsHandler", "GetUserCartList", this::cartList);
        s.op("GoodsHandler", "GetGoodsByCart", this::cartRows);
        s.op("GoodsHandler", "DeleteUserCart", this::cartDelete);
        s.op("GoodsHandler", "BuyNowSumbitOrder", this::buyNow);
        s.op("GoodsHandler", "SumbitOrder", this::submitCart);
        s.op("GoodsHandler", "UserOrderByGoodsBalance", this::payWithBalance);
        s.listOp("GoodsHandler", "GetUserOrderList", this::orderList);
        s.op("GoodsHandler", "GetOrderInfo", this::orderInfo);
        s.op("GoodsHandler", "canelOrder", this::orderCancel);
        s.op("GoodsHandler", "ConfirmGoods", this::orderReceived);
        s.op("GoodsHandler", "DelUserOrder", this::orderDelete);
        s.op("AddressHandler", "GetAddressDefault", this::defaultAddress);
        s.op("AddressHandler", "GetUserAddress", this::addressList);
        s.op("AddressHandler", "AddUserAddress", this::addressSave);
        s.op("AddressHandler", "SetDefaultAddress", this::addressSetDefault);
        s.op("AddressHandler", "DeleteUserAddress", this::addressDelete);
        // The three payment lookups share sdk and differ only in the table and in the names of its
        // order-number and amount fields.
        s.op("SdkHandler", "GetShopSdkInfo", r -> sdk(r, "orders", "order_sn", "order_amout"));
        s.op("SdkHandler", "GetRechargeSdkInfo", r -> sdk(r, "recharges", "order_no", "amount"));
        s.op("SdkHandler", "GetCertSdkInfo", r -> sdk(r, "cert_orders", "order_no", "amount"));
        s.op("PhotosHandler", "GetPhotoInfo", this::photoInfo);
        // country_id is passed as a long and the other filters as strings, which matches the 0L
        // and "" checks in photoValues.
        s.op("PhotosHandler", "GetCommunityList", r -> photoValues("community", "country_id", r.l("country_id")));
        s.op("PhotosHandler", "GetTypeList", r -> photoValues("housetype", "community", r.s("community")));
        s.op("PhotosHandler", "GetLocalist", r -> photoValues("local", "community", r.s("community")));
        s.listOp("PhotosHandler", "GetPhotoList", this::photoList);
        // Merchant rows are paged as deep copies, so no reply object aliases a stored row.
        s.listOp("MerchantHandler", "GetMerchantList", r -> list(page(r, s.rows("merchants"), m -> m.deepCopy())));
    }

    // --- home, cities, news

    private JsonElement newsTicker(Req r) {
        // Only news rows with tui equal to 1 are used, newest id first, trimmed to id and title.
        return map(newestFirst(s.where("news", n -> l(n, "tui") == 1), "id"),
                n -> obj("id", l(n, "id"), "ntitle", s(n, "ntitle")));
    }

    private JsonElement areas(Req r) {
        // The request names the city cityid while area rows store it as city_id; an unknown city
        // gives an empty array, not a failure.
        return map(s.where("areas", a -> l(a, "city_id") == r.l("cityid")),
                a -> obj("area_id", l(a, "area_id"), "area_name", s(a, "area_name")));
    }

    private JsonElement newsList(Req r) {
        // Filters by class_id, orders newest id first, then lets page cut the requested page
        // before each row is shaped.
        List<JsonObject> rows = newestFirst(s.where("news", n -> l(n, "class_id") == r.l("class_id")), "id");
        return list(page(r, rows, n -> obj("id", l(n, "id"), "ntitle", s(n, "ntitle"), "ndescription",
                s(n, "ndescription"), "img_url", s(n, "img_url"), "add_time", s(n, "add_time"))));
    }

    private JsonElement banners(String place) {
        // place is "home" or "shop", as the two registered banner operations pass it.
        return list(map(s.where("banners", b -> s(b, "place").equals(place)),
                b -> obj("img_url", s(b, "img_url"), "good_id", s(b, "good_id"))));
    }

    private JsonElement homeMasters(Req r) {
        // Lists users with a nonzero identity_type and is_tui 1. A request city_id of 0 means any
        // city; otherwise it must equal the user's cityid field.
        return list(map(s.where("users", u -> l(u, "identity_type") != 0 && l(u, "is_tui") == 1
                && (r.l("city_id") == 0 || l(u, "cityid") == r.l("city_id"))), s::master));
    }

    private JsonElement locationArea(Req r) {
        String name = r.s("cityname");
        for (JsonObject c : s.rows("cities")) {
            String n = s(c, "area_name");
            // The match tolerates a "市" suffix on either side. A request for "北京市" matches a row
            // "北京" through name.equals(n + "市"), and a request for "北京" matches a row "北京市". An
            // empty name never matches.
            if (!name.isEmpty() && (n.equals(name) || n.equals(name + "市") || name.equals(n + "市"))) {
                // The reply carries the area id as a string in msg, with id given as the string
                // "1".
                return obj("id", "1", "msg", String.valueOf(l(c, "area_id")));
            }
        }
        // Reached when no city row matched, including when the name is empty.
        throw new Fail("暂未开通该城市: " + name);
    }

    // --- categories and goods

    private JsonObject category(JsonObject c) {
        // Only the image path goes through rel; id and title are copied as they are.
        return obj("id", l(c, "id"), "title", s(c, "title"), "img_url", rel(s(c, "img_url")));
    }

    private JsonArray children(long parent) {
        // Direct children only; parent 0 yields the top level, as GetGoodTypeTree uses it.
        return map(s.where("categories", c -> l(c, "parent_id") == parent), this::category);
    }

    private JsonElement childCategories(Req r) {
        // The parent id is looked up first with its not-found message, so an unknown id is
        // rejected rather than answered with an empty list.
        s.need("categories", "id", r.l("id"), "分类不存在");
        // Builds two levels: each direct child becomes a group, and its own direct children go
        // into childrenlist; anything deeper is left out.
        return list(map(s.where("categories", g -> l(g, "parent_id") == r.l("id")), g -> {
            JsonObject group = category(g);
            group.add("childrenlist", children(l(g, "id")));
            return group;
        }));
    }

    private boolean inCategory(long cat, long target) {
        // Walks up the parent chain from cat, counting cat itself. Example: goods in category 12,
        // whose parent is 3, whose parent is 0, with target 3: step 0 sees 12 and moves to 3, and
        // step 1 matches. The cap of 10 steps ends a cyclic chain, so chains deeper than that
        // return false.
        for (int depth = 0; cat != 0 && depth < 10; depth++) {
            if (cat == target) return true;
            JsonObject c = s.row("categories", "id", cat);
            // A missing category row sets cat to 0, which ends the walk with false.
            cat = c == null ? 0 : l(c, "parent_id");
        }
        return false;
    }

    private static String firstImg(JsonObject g) {
        JsonArray imgs = g.getAsJsonArray("imgs");
        // An absent or empty imgs array gives "".
        return imgs == null || imgs.size() == 0 ? "" : imgs.get(0).getAsString();
    }

    private JsonElement goodsList(Req r) {
        long cat = r.l("gc_id");
        long city = r.l("city_id");
        String name = r.s("name");
        // The filters are: gc_id 0 means any category, otherwise the goods' category or one of its
        // ancestors must equal it; istui "1" keeps only promoted goods; name must appear in the
        // title or the producer; and a goods city_id of 0 is shown in every city.
        List<JsonObject> rows = s.where("goods", g -> (cat == 0 || inCategory(l(g, "gc_id"), cat))
                && (!r.s("istui").equals("1") || l(g, "istui") == 1)
                && (name.isEmpty() || s(g, "good_title").contains(name) || s(g, "producer").contains(name))
                && (city == 0 || l(g, "city_id") == 0 || l(g, "city_id") == city));
        // px "2" sorts by XL and px "3" by sell_price; any other value sorts by id.
        String key = r.s("px").equals("2") ? "XL" : r.s("px").equals("3") ? "sell_price" : "id";
        Comparator<JsonObject> order = Comparator.comparingDouble((JsonObject o) -> d(o, key));
        // Only sort "asc" (any case) sorts ascending; anything else, including an empty value, is
        // descending. So px "3" with no sort lists the dearest goods first.
        rows.sort(r.s("sort").equalsIgnoreCase("asc") ? order : order.reversed());
        return list(page(r, rows, g -> obj("id", l(g, "id"), "good_title", s(g, "good_title"), "img_url", firstImg(g),
                "producer", s(g, "producer"), "sell_price", d(g, "sell_price"), "market_price", d(g, "market_price"),
                "XL", l(g, "XL"))));
    }

    private JsonObject goods(long id) {
        // Every goods lookup by id shares this not-found message.
        return s.need("goods", "id", id, "商品不存在");
    }

    private JsonElement goodsInfo(Req r) {
        JsonObject g = goods(r.l("id"));
        JsonArray pics = new JsonArray();
        // Each stored image path becomes an {imgurl} object passed through rel.
        for (JsonElement e : g.getAsJsonArray("imgs")) pics.add(obj("imgurl", rel(e.getAsString())));
        // The review count is computed from goods_reviews on each call rather than stored on the
        // goods row.
        int reviews = s.where("goods_reviews", v -> l(v, "goods_id") == l(g, "id")).size();
        JsonObject info = obj("id", l(g, "id"), "good_title", s(g, "good_title"), "producer", s(g, "producer"),
                "sell_price", d(g, "sell_price"), "market_price", d(g, "market_price"), "score", l(g, "XL"),
                "XL", l(g, "XL"), "evaluation_count", reviews, "stock_quantity", l(g, "stock_quantity"),
                "picturemodel", pics, "specmodel", g.getAsJsonArray("specs").deepCopy());
        return obj("id", 1, "msg", "获取成功", "result", info);
    }

    private JsonElement goodsReviews(Req r) {
        List<JsonObject> rows = newestFirst(s.where("goods_reviews", v -> l(v, "goods_id") == r.l("gid")), "id");
        // Logo and nickname are read from the user row when the list is built, so later profile
        // changes also show on old reviews.
        return list(page(r, rows, v -> obj("user_logo", rel(s.userField(l(v, "user_id"), "user_log")),
                "geval_username", s.userField(l(v, "user_id"), "nick_name"),
                "geval_content", s(v, "geval_content"), "geval_addtime", s(v, "geval_addtime"),
                "geval_scores", l(v, "geval_scores"))));
    }

    private JsonElement addGoodsReview(Req r) {
        // The checks run in this order: the user must exist, the order must be the user's, the
        // order must be in state 4 (received), the content must be non-empty, and the score must
        // be between 0 and 5.
        JsonObject user = s.needUser(r.l("user_id"));
        JsonObject o = ownOrder(r.l("order_id"), r.l("user_id"));
        if (l(o, "order_state") != 4) throw new Fail("订单未完成，不能评价");
        if (r.s("content").isEmpty()) throw new Fail("请输入评价内容");
        if (r.i("scores") < 0 || r.i("scores") > 5) throw new Fail("评分应在0到5之间");
        JsonObject item = null;
        boolean reviewed = false;
        // Picks the first line for this goods that is not yet reviewed. A goods bought under two
        // specs has two lines, and each can be reviewed in turn. reviewed tells "already reviewed"
        // apart from "not in this order".
        for (JsonElement e : o.getAsJsonArray("order_goods")) {
            JsonObject g = e.getAsJsonObject();
            if (l(g, "goods_id") != r.l("goods_id")) continue;
            if (l(g, "is_ping") == 0) {
                item = g;
                break;
            }
            reviewed = true;
        }
        if (item == null) throw new Fail(reviewed ? "该商品已评价" : "订单中没有该商品");
        s.table("goods_reviews").add(obj("id", s.nextId("goods_reviews", "id"), "goods_id", r.l("goods_id"),
                "order_id", l(o, "order_id"), "user_id", l(user, "userid"), "geval_content", r.s("content"), "geval_scores", r.i("scores"),
                "geval_addtime", now()));
        // The review row is stored before the line is marked, and neither happens unless every
        // check above passed.
        item.addProperty("is_ping", 1);
        boolean all = true;
        // evaluation_state turns 1 only once every line of the order has is_ping 1.
        for (JsonElement e : o.getAsJsonArray("order_goods")) all &= l(e.getAsJsonObject(), "is_ping") == 1;
        if (all) o.addProperty("evaluation_state", 1);
        return ok("评价成功");
    }

    // --- cart

    /** The chosen spec of a goods: required when it has specs, must be 0 when it has none. */
    private static JsonObject spec(JsonObject g, long specId) {
        JsonArray specs = g.getAsJsonArray("specs");
        // A goods without specs accepts only spec id 0 and returns null, so stock and price fall
        // back to the goods row's own fields.
        if (specs.size() == 0) {
            if (specId != 0) throw new Fail("该商品没有此规格");
            return null;
        }
        for (JsonElement e : specs) {
            if (l(e.getAsJsonObject(), "spec_id") == specId) return e.getAsJsonObject();
        }
        // Also reached for spec id 0 on a goods that has specs, so such a goods cannot be bought
        // without choosing one.
        throw new Fail("请选择商品规格");
    }

    private static long stock(JsonObject g, JsonObject sp) {
        // With a spec, stock is that spec's speccount; without one it is the goods'
        // stock_quantity.
        return sp != null ? l(sp, "speccount") : l(g, "stock_quantity");
    }

    private static double price(JsonObject g, JsonObject sp) {
        // With a spec, the price is specsellsprice; without one it is the goods' sell_price.
        return sp != null ? d(sp, "specsellsprice") : d(g, "sell_price");
    }

    private JsonElement cartModify(Req r) {
        JsonObject user = s.needUser(r.l("user_id"));
        JsonObject g = goods(r.l("goodid"));
        // The spec is checked before the type, so a bad spec_id fails for update as well as for
        // add.
        JsonObject sp = spec(g, r.l("spec_id"));
        // A cart line is keyed by user, goods and spec, so the same goods under two specs gives
        // two rows.
        List<JsonObject> rows = s.where("cart", c -> l(c, "user_id") == l(user, "userid") && l(c, "good_id") == l(g, "id")
                && l(c, "spec_id") == r.l("spec_id"));
        JsonObject row = rows.isEmpty() ? null : rows.get(0);
        if (r.s("type").equals("add")) {
            // add raises the count by one, or starts a new row at 1. Example: a row at 3 with
            // stock 3 makes count 4, which is over stock and is refused with nothing changed.
            long count = row == null ? 1 : l(row, "count") + 1;
            if (count > stock(g, sp)) throw new Fail("库存不足");
            if (row == null) {
                s.table("cart").add(obj("id", s.nextId("cart", "id"), "user_id", l(user, "userid"), "good_id", l(g, "id"),
                        "spec_id", r.l("spec_id"), "count", 1));
            } else {
                row.addProperty("count", count);
            }
            return ok("已加入购物车");
        } else if (r.s("type").equals("update")) {
            if (row == null) throw new Fail("购物车中没有该商品");
            // update only lowers the count by one and refuses to go below 1; removing a line is
            // done by DeleteUserCart.
            if (l(row, "count") <= 1) throw new Fail("数量不能少于1");
            row.addProperty("count", l(row, "count") - 1);
            return ok("已修改数量");
        }
        throw new Fail("未知的操作类型");
    }

    private JsonObject cartBean(JsonObject c) {
        JsonObject g = goods(l(c, "good_id"));
        // spec_id 0 means no spec; a nonzero id whose spec no longer exists on the goods makes
        // spec throw.
        JsonObject sp = l(c, "spec_id") == 0 ? null : spec(g, l(c, "spec_id"));
        return obj("id", l(c, "id"), "good_id", l(g, "id"), "good_title", s(g, "good_title"), "goodimg", rel(firstImg(g)),
                "count", l(c, "count"), "spec_id", l(c, "spec_id"), "specname", sp == null ? "" : s(sp, "specname"),
                "sell_price", d(g, "sell_price"), "specsellsprice", price(g, sp));
    }

    private JsonElement cartList(Req r) {
        JsonObject user = s.needUser(r.l("user_id"));
        JsonArray a = map(s.where("cart", c -> l(c, "user_id") == l(user, "userid")), this::cartBean);
        // An empty cart still replies with id 1, and only msg changes.
        return obj("id", 1, "msg", a.size() == 0 ? "购物车是空的" : "获取成功", "objlist", a);
    }

    /** Cart rows named by a "3,7" id list; they must exist (and belong to the user when one is given). */
    private List<JsonObject> cartRowsByIds(String ids, long userId) {
        List<JsonObject> rows = new ArrayList<>();
        // Blank pieces are skipped, so "3,,7," names rows 3 and 7. A piece that is not all digits
        // is reported the same way as an unknown id. A repeated id adds the same row twice.
        for (String id : ids.split(",")) {
            if (id.trim().isEmpty()) continue;
            JsonObject c = id.trim().matches("\\d+") ? s.row("cart", "id", Long.parseLong(id.trim())) : null;
            // A userId of 0 skips the ownership check; GetGoodsByCart passes 0.
            if (c == null || (userId != 0 && l(c, "user_id") != userId)) throw new Fail("购物车商品不存在");
            rows.add(c);
        }
        if (rows.isEmpty()) throw new Fail("请选择商品");
        return rows;
    }

    private JsonElement cartRows(Req r) {
        JsonArray a = new JsonArray();
        double total = 0;
        for (JsonObject c : cartRowsByIds(r.s("cart_id"), 0)) {
            JsonObject bean = cartBean(c);
            // Total is the sum of charged price times count. Example: 2 × 12.5 plus 1 × 3.0 gives
            // 28.0, which is rounded to two places after the loop.
            total += d(bean, "specsellsprice") * l(c, "count");
            a.add(bean);
        }
        return obj("id", 1, "msg", "获取成功", "objlist", a, "totalamount", round2(total));
    }

    private JsonElement cartDelete(Req r) {
        // need supplies the row, with the not-found message, before it is removed.
        s.remove("cart", s.need("cart", "id", r.l("id"), "购物车商品不存在"));
        return ok("删除成功");
    }

    // --- orders

    private static final class Item {
        final JsonObject g;
        final JsonObject sp;
        final long count;

        Item(JsonObject g, JsonObject sp, long count) {
            this.g = g;
            this.sp = sp;
            this.count = count;
        }
    }

    /** Makes an order in state 1 (pay type 0: paid from the balance at once, state 2). */
    private JsonObject makeOrder(JsonObject user, long addressId, List<Item> items, int payType, String message) {
        // Pay types 0, 1 and 2 are accepted; callers pass -1 when the request has no type.
        if (payType < 0 || payType > 2) throw new Fail("请选择支付方式");
        JsonObject addr = s.row("addresses", "id", addressId);
        // The address must exist and belong to the ordering user.
        if (addr == null || l(addr, "user_id") != l(user, "userid")) throw new Fail("请选择收货地址");
        double total = 0;
        for (Item it : items) {
            if (it.count < 1) throw new Fail("购买数量有误");
            if (it.count > stock(it.g, it.sp)) throw new Fail(s(it.g, "good_title") + " 库存不足");
            total += price(it.g, it.sp) * it.count;
        }
        total = round2(total);
        // The balance check for pay type 0 also runs before any change; pay checks again, but by
        // then it has already passed.
        if (payType == 0 && d(user, "amount") < total) throw new Fail("余额不足，请先充值");
        long id = s.nextId("orders", "order_id");
        JsonArray goods = new JsonArray();
        for (Item it : items) {
            goods.add(obj("goods_id", l(it.g, "id"), "spec_id", it.sp == null ? 0 : l(it.sp, "spec_id"),
                    "specname", it.sp == null ? "" : s(it.sp, "specname"), "goods_name", s(it.g, "good_title"),
                    "goods_images", firstImg(it.g), "goods_price", price(it.g, it.sp), "goods_num", it.count, "is_ping", 0));
            // Stock is taken when the order is made, before payment; orderCancel gives it back.
            changeStock(it.g, it.sp, -it.count);
        }
        // order_sn is "G", then the eight-digit date, then the id padded to four digits, so id 7
        // ends in "0007"; ids above 9999 just make it longer.
        JsonObject o = obj("order_id", id, "order_sn", "G" + new SimpleDateFormat("yyyyMMdd").format(new Date())
                        + String.format("%04d", id), "user_id", l(user, "userid"), "order_state", 1, "evaluation_state", 0,
                "pay_type", payType, "reciver_name", s(addr, "accept_name"), "telphone", s(addr, "telphone"),
                "address", s(addr, "area") + " " + s(addr, "address"), "goods_amount", total, "order_amout", total,
                "order_message", message, "add_time", now(), "order_goods", goods);
        s.table("orders").add(o);
        // Pay type 0 is paid at once and moves to state 2; types 1 and 2 stay at state 1 for the
        // payment SDK lookup.
        if (payType == 0) pay(user, o);
        return o;
    }

    private static void changeStock(JsonObject g, JsonObject sp, long delta) {
        // delta is negative for a sale and positive for a cancel, and XL moves the other way
        // without going below 0. Example: stock 10 and XL 5; selling 2 gives 8 and 7, and
        // cancelling restores 10 and 5.
        g.addProperty("stock_quantity", l(g, "stock_quantity") + delta);
        g.addProperty("XL", Math.max(0, l(g, "XL") - delta));
        // A spec's own count moves together with the goods total.
        if (sp != null) sp.addProperty("speccount", l(sp, "speccount") + delta);
    }

    private void pay(JsonObject user, JsonObject o) {
        double amount = d(o, "order_amout");
        if (d(user, "amount") < amount) throw new Fail("余额不足，请先充值");
        // The balance change is recorded with a note naming the order number, and only then does
        // the state become 2 (paid).
        s.balance(user, -amount, "购物支付 " + s(o, "order_sn"));
        o.addProperty("order_state", 2);
    }

    private JsonObject orderReply(JsonObject o) {
        // The message reflects whether the order was paid at once; order_no and order_sn carry the
        // same value.
        return obj("id", 1, "msg", l(o, "order_state") == 2 ? "支付成功" : "订单已生成", "order_no", s(o, "order_sn"),
                "order_sn", s(o, "order_sn"));
    }

    private JsonElement buyNow(Req r) {
        JsonObject user = s.needUser(r.l("user_id"));
        JsonObject g = goods(r.l("id"));
        List<Item> items = new ArrayList<>();
        // The spec id comes from the sperc parameter, the count from count and the goods id from
        // id; a count below 1 is refused in makeOrder.
        items.add(new Item(g, spec(g, r.l("sperc")), r.l("count")));
        return orderReply(makeOrder(user, r.l("aid"), items, r.s("type").isEmpty() ? -1 : r.i("type"), ""));
    }

    private JsonElement submitCart(Req r) {
        JsonObject user = s.needUser(r.l("user_id"));
        // Cart rows are checked against this user's id, unlike GetGoodsByCart.
        List<JsonObject> rows = cartRowsByIds(r.s("cart_id"), l(user, "userid"));
        List<Item> items = new ArrayList<>();
        for (JsonObject c : rows) {
            JsonObject g = goods(l(c, "good_id"));
            items.add(new Item(g, l(c, "spec_id") == 0 ? null : spec(g, l(c, "spec_id")), l(c, "count")));
        }
        JsonObject o = makeOrder(user, r.l("aid"), items, r.s("type").isEmpty() ? -1 : r.i("type"), r.s("order_message"));
        // Cart rows are removed only after makeOrder returned, so a failed order leaves the cart
        // as it was.
        for (JsonObject c : rows) s.remove("cart", c);
        return orderReply(o);
    }

    private JsonElement payWithBalance(Req r) {
        JsonObject user = s.needUser(r.l("user_id"));
        for (JsonObject o : s.rows("orders")) {
            // The order is found by number and owner; an order of another user is reported as not
            // existing.
            if (s(o, "order_sn").equals(r.s("order_no")) && l(o, "user_id") == l(user, "userid")) {
                // Only state 1 (unpaid) can be paid, so a second payment of the same order is
                // refused.
                if (l(o, "order_state") != 1) throw new Fail("该订单不是待付款订单");
                pay(user, o);
                return ok("支付成功");
            }
        }
        throw new Fail("订单不存在");
    }

    private JsonObject orderBean(JsonObject o) {
        // Works on a deep copy, so dropping user_id and rewriting image paths through rel leave
        // the stored order as it is.
        JsonObject b = o.deepCopy();
        b.remove("user_id");
        for (JsonElement e : b.getAsJsonArray("order_goods")) {
            JsonObject g = e.getAsJsonObject();
            g.addProperty("goods_images", rel(s(g, "goods_images")));
        }
        return b;
    }

    /** Order states: 0 cancelled (never listed), 1 unpaid, 2 paid, 3 shipped, 4 received; status 0 lists all. */
    private JsonElement orderList(Req r) {
        JsonObject user = s.needUser(r.l("user_id"));
        // order_state above 0 keeps cancelled orders out of every list; status 0 lists all other
        // states, newest order id first.
        List<JsonObject> rows = newestFirst(s.where("orders", o -> l(o, "user_id") == l(user, "userid")
                && l(o, "order_state") > 0 && (r.l("status") == 0 || l(o, "order_state") == r.l("status"))), "order_id");
        return list(page(r, rows, this::orderBean));
    }

    private JsonElement orderInfo(Req r) {
        // The stored order is shaped by orderBean and wrapped with id 1 and a message.
        return obj("id", 1, "msg", "获取成功", "result", orderBean(s.need("orders", "order_id", r.l("id"), "订单不存在")));
    }

    private JsonObject ownOrder(long orderId, long userId) {
        JsonObject o = s.row("orders", "order_id", orderId);
        // A missing order and another user's order get the same message.
        if (o == null || l(o, "user_id") != userId) throw new Fail("订单不存在");
        return o;
    }

    private JsonElement orderCancel(Req r) {
        JsonObject o = ownOrder(r.l("id"), r.l("user_id"));
        // Only unpaid orders can be cancelled, so paid stock is never returned here.
        if (l(o, "order_state") != 1) throw new Fail("只能取消未付款的订单");
        for (JsonElement e : o.getAsJsonArray("order_goods")) {
            JsonObject item = e.getAsJsonObject();
            JsonObject g = s.row("goods", "id", l(item, "goods_id"));
            // Stock goes back for each line whose goods row still exists, to the spec the line
            // names; a line for a removed goods is skipped.
            if (g != null) changeStock(g, l(item, "spec_id") == 0 ? null : spec(g, l(item, "spec_id")), l(item, "goods_num"));
        }
        // The row is kept in state 0, which orderList never shows.
        o.addProperty("order_state", 0);
        return ok("订单已取消");
    }

    private JsonElement orderReceived(Req r) {
        JsonObject o = ownOrder(r.l("id"), r.l("user_id"));
        // Only state 3 can be confirmed, and no operation in this class sets state 3.
        if (l(o, "order_state") != 3) throw new Fail("该订单不是待收货订单");
        o.addProperty("order_state", 4);
        return ok("已确认收货");
    }

    private JsonElement orderDelete(Req r) {
        JsonObject o = ownOrder(r.l("id"), r.l("user_id"));
        // Only received orders (state 4) can be deleted, and the row leaves the table for good.
        if (l(o, "order_state") != 4) throw new Fail("只能删除已完成的订单");
        s.remove("orders", o);
        return ok("订单已删除");
    }

    // --- addresses

    private List<JsonObject> addresses(long userId) {
        // All address rows of one user, in table order.
        return s.where("addresses", a -> l(a, "user_id") == userId);
    }

    private static JsonObject addressBean(JsonObject a) {
        return obj("id", l(a, "id"), "accept_name", s(a, "accept_name"), "telphone", s(a, "telphone"),
                "address", s(a, "address"), "area", s(a, "area"), "is_default", l(a, "is_default"));
    }

    /** The default address, else the first one, as a one-element array; [] when the user has none. */
    private JsonElement defaultAddress(Req r) {
        List<JsonObject> rows = addresses(r.l("user_id"));
        // Sorting by the negated flag puts the address marked default ahead of the others.
        rows.sort(Comparator.comparingLong((JsonObject a) -> -l(a, "is_default")));
        // subList keeps at most one element, so a user without addresses gets [].
        return map(rows.subList(0, Math.min(1, rows.size())), ShopApi::addressBean);
    }

    private JsonElement addressList(Req r) {
        return map(addresses(r.l("user_id")), ShopApi::addressBean);
    }

    private JsonObject ownAddress(Req r) {
        JsonObject a = s.row("addresses", "id", r.l("id"));
        // The id and user_id both come from the request; a missing address and another user's
        // address get the same message.
        if (a == null || l(a, "user_id") != r.l("user_id")) throw new Fail("地址不存在");
        return a;
    }

    private void makeDefault(JsonObject a) {
        // Compares by identity, so a must be the stored row itself. It leaves exactly one default
        // among the user's addresses.
        for (JsonObject x : addresses(l(a, "user_id"))) x.addProperty("is_default", x == a ? 1 : 0);
    }

    private JsonElement addressSave(Req r) {
        JsonObject user = s.needUser(r.l("user_id"));
        // The checks are: receiver name, phone format, then both area and street; none of them has
        // changed anything yet.
        if (r.s("username").isEmpty()) throw new Fail("请填写收货人");
        if (!isPhone(r.s("usertel"))) throw new Fail("手机号码格式不正确");
        if (r.s("WorkAddress").isEmpty() || r.s("textarea").isEmpty()) throw new Fail("请填写完整的地址");
        JsonObject a;
        if (r.l("id") == 0) {
            a = obj("id", s.nextId("addresses", "id"), "user_id", l(user, "userid"));
            // A user's first address becomes the default even when isdefault is 0.
            a.addProperty("is_default", addresses(l(user, "userid")).isEmpty() ? 1 : 0);
            s.table("addresses").add(a);
        } else {
            a = ownAddress(r);
        }
        a.addProperty("accept_name", r.s("username"));
        a.addProperty("telphone", r.s("usertel"));
        a.addProperty("area", r.s("WorkAddress"));
        a.addProperty("address", r.s("textarea"));
        // isdefault 1 makes this address the only default; 0 does not clear an existing default
        // flag.
        if (r.i("isdefault") == 1) makeDefault(a);
        return ok(r.l("id") == 0 ? "地址已添加" : "地址已修改");
    }

    private JsonElement addressSetDefault(Req r) {
        makeDefault(ownAddress(r));
        return ok("已设为默认地址");
    }

    private JsonElement addressDelete(Req r) {
        JsonObject a = ownAddress(r);
        s.remove("addresses", a);
        List<JsonObject> rest = addresses(r.l("user_id"));
        // When the deleted address was the default, the first remaining address of the user takes
        // its place.
        if (l(a, "is_default") == 1 && !rest.isEmpty()) makeDefault(rest.get(0));
        return ok("地址已删除");
    }

    // --- payment SDK parameters

    /** Parameters for the payment SDKs for an unpaid order of the table (pay_type 1 or 2). */
    private JsonElement sdk(Req r, String table, String noKey, String amountKey) {
        // An empty order_no matches no row, so it ends in "订单不存在".
        List<JsonObject> found = s.where(table, x -> !r.s("order_no").isEmpty() && s(x, noKey).equals(r.s("order_no")));
        if (found.isEmpty()) throw new Fail("订单不存在");
        JsonObject o = found.get(0);
        // Shop orders keep their state in order_state; recharge and certification rows keep it in
        // state.
        long state = table.equals("orders") ? l(o, "order_state") : l(o, "state");
        if (state != 1) throw new Fail("该订单无需支付");
        String no = s(o, noKey);
        String fee = money(d(o, amountKey));
        String body = table.equals("orders") ? "商城购物" : table.equals("recharges") ? "余额充值" : "师傅认证";
        // pay_type 1 replies with fixed account values plus this order's number, body, fee and the
        // notify and return addresses on HOST.
        if (r.i("pay_type") == 1) {
            return obj("id", 1, "mch_id", "stub-partner", "appid", "stub-app-1", "APP_SECRET", "stub-secret",
                    "ordercode", no, "Body", body, "TotalFee", fee,
                    "NOTIFY_URL", HOST + "/AppApi/SdkHandler.ashx", "return_url", HOST + "/wap/paydone.aspx");
        } else if (r.i("pay_type") == 2) {
            String nonce = s.randomHex(32);
            // The timestamp is in seconds.
            String time = String.valueOf(System.currentTimeMillis() / 1000);
            String prepay = "prepay-" + no;
            // The sign is the MD5 of the key=value pairs in alphabetical key order, joined with &.
            String sign = md5("appid=stub-app-2&noncestr=" + nonce + "&partnerid=stub-mch&prepayid=" + prepay
                    + "&timestamp=" + time + "&total_fee=" + fee);
            return obj("id", 1, "appid", "stub-app-2", "nonce_str", nonce, "mch_id", "stub-mch", "prepay_id", prepay,
                    "timestamp", time, "sign", sign);
        }
        // Any pay_type other than 1 or 2 is refused.
        throw new Fail("不支持的支付方式");
    }

    private static String md5(String text) {
        try {
            // BigInteger(1, …) reads the digest as positive, and %032X pads with leading zeros, so
            // the result is always 32 uppercase hex digits even when the digest starts with a zero
            // byte.
            return String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must provide MD5, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    // --- gallery

    private JsonElement photoInfo(Req r) {
        JsonObject p = s.row("photos", "id", r.l("id"));
        JsonArray imgs = new JsonArray();
        // An unknown photo id gives an empty title and an empty image list rather than a failure.
        for (JsonElement e : p == null ? new JsonArray() : p.getAsJsonArray("imgs")) imgs.add(obj("img_url", e.getAsString()));
        return obj("title", p == null ? "" : s(p, "title"), "dc_app_photoimg", imgs);
    }

    /** Distinct values of a photo field among photos matching a filter (0 or "" = all). */
    private JsonElement photoValues(String field, String filterKey, Object filter) {
        // LinkedHashSet drops repeated values and keeps them in first-seen order.
        Set<String> values = new LinkedHashSet<>();
        for (JsonObject p : s.rows("photos")) {
            // A filter of 0L or "" takes every photo; otherwise the field is compared as text, so
            // country_id 5 matches a stored 5.
            if (filter.equals(0L) || filter.equals("") || s(p, filterKey).equals(filter.toString())) values.add(s(p, field));
        }
        JsonArray a = new JsonArray();
        for (String v : values) a.add(obj(field, v));
        return obj("id", 1, "result", a);
    }

    private JsonElement photoList(Req r) {
        String key = r.s("searchkey");
        // type must match exactly. city_id, country_id and the three text fields filter only when
        // given, and searchkey must appear in the title or the community; results are newest id
        // first.
        List<JsonObject> rows = newestFirst(s.where("photos", p -> l(p, "type") == r.l("type")
                && (r.l("city_id") == 0 || l(p, "city_id") == r.l("city_id"))
                && (r.l("country_id") == 0 || l(p, "country_id") == r.l("country_id"))
                && Stream.of("community", "housetype", "local").allMatch(f -> r.s(f).isEmpty() || s(p, f).equals(r.s(f)))
                && (key.isEmpty() || s(p, "title").contains(key) || s(p, "community").contains(key))), "id");
        return list(page(r, rows, p -> obj("id", l(p, "id"), "title", s(p, "title"), "imgurl", firstImg(p))));
    }
}
