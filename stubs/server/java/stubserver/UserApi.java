// Stub API server: a stand-in for the app's own server, which can't be had.
// Operations of LogToRegisterHandler, UsersHandler, UserPointHandler, UserEvalHandler, BBSHandler,
// BrandHandler and AnswerHandler, computed from the in-memory state of StubServer.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import static stubserver.StubServer.*;

/**
 * Maps named handler operations for accounts, profiles, balance and certification orders, points,
 * master reviews, praise, forum topics, brand applications and Q&A onto a StubServer once
 * register() is called. Each handler reads request fields from a Req, looks up or changes rows
 * held in the server's shared in-memory tables, and returns a JSON reply, with list operations
 * paged through the server's helpers. Most rejected input throws Fail with a message, though
 * messageInfo answers a missing or foreign message with a placeholder reply instead. Uploaded
 * images get stored paths numbered by an upload counter that is shared across all handlers. Adding
 * a review, praise or reply also updates the target's counters in the same call.
 */
final class UserApi {
    private static final String[] CERT_KEYS = {"month", "quarter", "halfyear", "oneyear"};
    private static final String[] CERT_NAMES = {"一个月", "一个季度", "半年", "一年"};
    private static final int[] CERT_MONTHS = {1, 3, 6, 12};

    private final StubServer s;
    private long uploads;

    UserApi(StubServer s) {
        this.s = s;
    }

    void register() {
        s.op("LogToRegisterHandler", "IsExistAccount", this::isExist);
        s.op("LogToRegisterHandler", "UserLogin", this::login);
        s.op("LogToRegisterHandler", "UserLoginByAuthor", this::loginByAuthor);
        s.op("LogToRegisterHandler", "BindAccount", this::bindAccount);
        s.op("LogToRegisterHandler", "GetRegisterVeriyCode", this::registerCode);
        s.op("LogToRegisterHandler", "UserRegion", this::register);
        s.op("LogToRegisterHandler", "GetVeriyCode", this::retrieveCode);
        s.op("LogToRegisterHandler", "ForgetPassWord", this::retrievePassword);
        s.op("UsersHandler", "GetUsersInfo", r -> userInfo(s.needUser(r.l("user_id"))));
        s.op("UsersHandler", "UpdateUserInfo", this::updateInfo);
        s.op("UsersHandler", "UpdateUserLogo", this::updateLogo);
        s.op("UsersHandler", "UpdatePassword", this::updatePassword);
        s.op("UsersHandler", "ApplyForWorderForSteam", this::applyMaster);
        s.op("UsersHandler", "GetWordTypeList", r -> specials());
        s.op("UsersHandler", "GetCertPrice", r -> s.config().getAsJsonObject("cert_price").deepCopy());
        s.op("UsersHandler", "UserCertOrder", this::certOrder);
        s.op("UsersHandler", "UserRecharge", this::recharge);
        s.listOp("UsersHandler", "GetMyAmountLog", r -> logs(r, "balance_logs", "last_value"));
        s.listOp("UsersHandler", "GetWorderList", this::masterList);
        s.listOp("UsersHandler", "GetUserCaseList", this::caseList);
        s.op("UsersHandler", "GetCaseInfo", this::caseInfo);
        s.op("UsersHandler", "AddUserCase", this::addCaseBase64);
        s.op("UsersHandler", "AddUserCaseForSteam", this::addCaseFiles);
        s.op("UsersHandler", "DeleteCaseById", this::deleteCase);
        s.op("UsersHandler", "GetMailCount", this::unreadCount);
        s.listOp("UsersHandler", "StandMailList", this::messageList);
        s.op("UsersHandler", "GetMailInfo", this::messageInfo);
        s.op("UserPointHandler", "GetUserSignInfo", this::signInfo);
        s.op("UserPointHandler", "UserSign", this::sign);
        s.listOp("UserPointHandler", "GetPointList", r -> logs(r, "point_logs", "lastpoint"));
        s.op("UserPointHandler", "PointTransmit", this::transferPoints);
        s.op("UserPointHandler", "GetUserName", this::realNameOf);
        s.listOp("UserEvalHandler", "GetUserEvalList", this::masterReviews);
        s.op("UserEvalHandler", "AddEvalForWorder", this::addMasterReview);
        s.op("UserEvalHandler", "AddOrUpdateZan", r -> praise("master", r.l("user_id"), r.l("zanuser_id")));
        s.op("BBSHandler", "AddOrUpdateZan", r -> praise("topic", r.l("user_id"), r.l("bid")));
        s.listOp("BBSHandler", "GetClassList", r -> list(page(r, s.rows("bbs_classes"), c -> c.deepCopy())));
        s.listOp("BBSHandler", "GetTieList", this::topicList);
        s.op("BBSHandler", "GetTieInfo", this::topicInfo);
        s.op("BBSHandler", "AddEval", this::replyTopic);
        s.op("BBSHandler", "AddTieForSteam", this::addTopic);
        s.op("BrandHandler", "ApplyBrandCustom", this::applyBrand);
        s.listOp("AnswerHandler", "GetAnswerList", this::answerList);
        s.op("AnswerHandler", "GetAnswerInfo", this::answerInfo);
        s.op("AnswerHandler", "PingAnswer", this::commentAnswer);
    }

    // --- accounts

    private static JsonObject userBean(JsonObject u, String msg) {
        return obj("id", 1, "msg", msg, "userid", l(u, "userid"), "user_name", s(u, "user_name"),
                "nick_name", s(u, "nick_name"), "real_name", s(u, "real_name"), "user_log", s(u, "user_log"),
                "identity_type", l(u, "identity_type"), "point", l(u, "point"));
    }

    private JsonObject userInfo(JsonObject u) {
        return obj("id", 1, "msg", "获取成功", "userid", l(u, "userid"), "user_name", s(u, "user_name"),
                "user_log", s(u, "user_log"), "real_name", s(u, "real_name"), "nick_name", s(u, "nick_name"),
                "telephone", s(u, "telephone"), "sex", l(u, "sex"), "birthday", s(u, "birthday"),
                "introduction", s(u, "introduction"), "cityid", l(u, "cityid"), "countryid", l(u, "countryid"),
                "cityname", s.placeName("cities", l(u, "cityid")), "countryname", s.placeName("areas", l(u, "countryid")),
                "wordtype", s.specialNames(s(u, "wordtypeid")), "wordtypeid", s(u, "wordtypeid"),
                "workyears", s(u, "workyears"), "amount", d(u, "amount"), "point", l(u, "point"),
                "reg_time", s(u, "reg_time"), "identity_type", l(u, "identity_type"), "pingcount", l(u, "pingcount"),
                "zancount", l(u, "zancount"), "starleve", d(u, "starleve"), "cert_until", s(u, "cert_until"));
    }

    private JsonObject phoneUser(String phone) {
        if (!isPhone(phone)) throw new Fail("请输入正确的手机号码");
        return s.user(phone);
    }

    /** The user field holding the third-party openid of login type 1 or 2. */
    private static String authorKey(int type) {
        if (type == 1 || type == 2) return "openid" + type;
        throw new Fail("不支持的登录方式");
    }

    /** Binds a third-party openid to one user only. */
    private void bind(JsonObject user, String key, String openid) {
        for (JsonObject u : s.rows("users")) {
            if (s(u, key).equals(openid)) u.addProperty(key, "");
        }
        user.addProperty(key, openid);
    }

    private void checkCode(String phone, String code) {
        if (s.smsCode(phone) == null || !s.smsCode(phone).equals(code)) throw new Fail("验证码错误");
    }

    private JsonElement isExist(Req r) {
        return phoneUser(r.s("userName")) != null ? ok("该手机号已注册") : StubServer.fail("该手机号未注册");
    }

    private JsonElement login(Req r) {
        JsonObject u = phoneUser(r.s("userName"));
        if (u == null) throw new Fail("账号不存在");
        if (!s(u, "password").equals(r.s("password"))) throw new Fail("密码错误");
        return userBean(u, "登录成功");
    }

    private JsonElement loginByAuthor(Req r) {
        String key = authorKey(r.i("type"));
        if (!r.s("author").isEmpty()) {
            for (JsonObject u : s.rows("users")) {
                if (s(u, key).equals(r.s("author"))) return userBean(u, "登录成功");
            }
        }
        throw new Fail("该账号尚未绑定手机号");
    }

    private JsonElement bindAccount(Req r) {
        String key = authorKey(r.i("type"));
        if (r.s("author").isEmpty()) throw new Fail("授权信息有误");
        JsonObject u = phoneUser(r.s("userName"));
        if (u == null) throw new Fail("账号不存在");
        if (!s(u, "password").equals(r.s("password"))) throw new Fail("密码错误");
        bind(u, key, r.s("author"));
        return userBean(u, "绑定成功");
    }

    private JsonElement registerCode(Req r) {
        String phone = r.s("UserPhone");
        if (phoneUser(phone) != null) throw new Fail("该手机号已注册");
        s.newSmsCode(phone);
        return ok("验证码已发送");
    }

    private JsonElement register(Req r) {
        String phone = r.s("userName");
        if (phoneUser(phone) != null) throw new Fail("该手机号已注册");
        if (r.s("userpassword").length() < 6) throw new Fail("密码不能少于6位");
        checkCode(phone, r.s("code"));
        long id = s.nextId("users", "userid");
        JsonObject u = obj("userid", id, "user_name", phone, "password", r.s("userpassword"),
                "nick_name", r.s("nick_name").isEmpty() ? "用户" + phone.substring(7) : r.s("nick_name"), "real_name", "",
                "user_log", r.s("user_logo").startsWith("http") ? r.s("user_logo") : StubServer.HOST + "/upload/logo/default.png",
                "identity_type", 0, "point", 0, "amount", 0.0, "sex", 0, "birthday", "", "introduction", "", "cityid", 0,
                "countryid", 0, "telephone", phone, "wordtypeid", "", "workyears", "", "reg_time", now(), "pingcount", 0,
                "zancount", 0, "starleve", 0, "is_tui", 0, "openid1", "", "openid2", "", "sign_days", 0, "last_sign", "", "cert_until", "");
        s.table("users").add(u);
        if (!r.s("qqauthor").isEmpty()) bind(u, "openid1", r.s("qqauthor"));
        if (!r.s("wxauthor").isEmpty()) bind(u, "openid2", r.s("wxauthor"));
        return obj("id", "1", "msg", "注册成功");
    }

    private JsonElement retrieveCode(Req r) {
        String phone = r.s("userPhone");
        if (phoneUser(phone) == null) throw new Fail("该手机号未注册");
        s.newSmsCode(phone);
        return ok("验证码已发送");
    }

    private JsonElement retrievePassword(Req r) {
        JsonObject u = phoneUser(r.s("userPhone"));
        if (u == null) throw new Fail("该手机号未注册");
        if (r.s("userPassword").length() < 6) throw new Fail("密码不能少于6位");
        checkCode(r.s("userPhone"), r.s("code"));
        u.addProperty("password", r.s("userPassword"));
        return obj("id", "1", "msg", "密码已重置，请重新登录");
    }

    // --- profile

    /** "|3|,|7|" (or "3,7") to "3,7", keeping only known specialty ids. */
    private String specialIds(String text) {
        StringBuilder sb = new StringBuilder();
        for (String id : text.replace("|", "").split(",")) {
            id = id.trim();
            if (id.matches("\\d+") && s.row("specials", "id", Long.parseLong(id)) != null) {
                sb.append(sb.length() > 0 ? "," : "").append(id);
            }
        }
        return sb.toString();
    }

    private JsonElement updateInfo(Req r) {
        JsonObject u = s.needUser(r.l("user_id"));
        if (r.s("real_name").isEmpty() && r.s("nick_name").isEmpty()) throw new Fail("请输入姓名");
        if (!r.s("telphone").isEmpty() && !isPhone(r.s("telphone"))) throw new Fail("手机号码格式不正确");
        String ids = specialIds(r.s("word_type"));
        if (l(u, "identity_type") != 0 && ids.isEmpty()) throw new Fail("请选择专长");
        if (!r.s("nick_name").isEmpty()) u.addProperty("nick_name", r.s("nick_name"));
        if (!r.s("real_name").isEmpty()) u.addProperty("real_name", r.s("real_name"));
        if (!r.s("telphone").isEmpty()) u.addProperty("telephone", r.s("telphone"));
        if (r.l("city_id") > 0) u.addProperty("cityid", r.l("city_id"));
        if (r.l("country_id") > 0) u.addProperty("countryid", r.l("country_id"));
        if (l(u, "identity_type") != 0) u.addProperty("wordtypeid", ids);
        u.addProperty("introduction", r.s("introduction"));
        u.addProperty("sex", r.i("sex"));
        u.addProperty("birthday", r.s("birthday"));
        return ok("资料修改成功");
    }

    private static byte[] base64(String text) {
        try {
            byte[] b = Base64.getMimeDecoder().decode(text.replace(' ', '+'));
            if (b.length == 0) throw new Fail("图片数据有误");
            return b;
        } catch (IllegalArgumentException e) {
            throw new Fail("图片数据有误");
        }
    }

    /** Keeps an uploaded image; it is served (by its content type) under the returned absolute URL. */
    private String storeImage(String dir, String name, byte[] bytes) {
        return s.store("/upload/" + dir + "/" + name + "_" + (++uploads) + ".jpg", bytes);
    }

    private JsonElement updateLogo(Req r) {
        JsonObject u = s.needUser(r.l("user_id"));
        String url = storeImage("logo", "u" + l(u, "userid"), base64(r.s("userLogo")));
        u.addProperty("user_log", url);
        return obj("id", 1, "msg", "头像修改成功", "Path", url);
    }

    private JsonElement updatePassword(Req r) {
        JsonObject u = s.needUser(r.l("user_id"));
        if (!s(u, "password").equals(r.s("UserPassword"))) throw new Fail("原密码错误");
        if (r.s("NewPassword").length() < 6) throw new Fail("新密码不能少于6位");
        u.addProperty("password", r.s("NewPassword"));
        return ok("密码修改成功，请重新登录");
    }

    private static Part part(Req r, String name) {
        for (Part p : r.files) {
            if (p.name.equals(name) && p.bytes.length > 0) return p;
        }
        return null;
    }

    private JsonElement applyMaster(Req r) {
        JsonObject u = s.needUser(r.l("user_id"));
        if (r.s("real_name").length() < 2) throw new Fail("请输入真实姓名");
        if (!isPhone(r.s("telphone"))) throw new Fail("手机号码格式不正确");
        JsonObject area = s.row("areas", "area_id", r.l("countryid"));
        if (area == null) throw new Fail("请选择服务区域");
        String ids = specialIds(r.s("wordtype"));
        if (ids.isEmpty()) throw new Fail("请选择专长");
        Part front = part(r, "front");
        Part behind = part(r, "behind");
        if (front == null || behind == null) throw new Fail("请上传身份证正反面照片");
        if (!r.s("user_logo").isEmpty()) {
            u.addProperty("user_log", storeImage("logo", "u" + l(u, "userid"), base64(r.s("user_logo"))));
        }
        long id = l(u, "userid");
        s.table("master_applications").add(obj("id", s.nextId("master_applications", "id"), "user_id", id,
                "real_name", r.s("real_name"), "telphone", r.s("telphone"), "workyears", r.s("workyears"),
                "cityid", l(area, "city_id"), "countryid", r.l("countryid"), "wordtypeid", ids,
                "front", storeImage("idcard", id + "_front", front.bytes),
                "behind", storeImage("idcard", id + "_behind", behind.bytes), "add_time", now()));
        u.addProperty("real_name", r.s("real_name"));
        u.addProperty("telephone", r.s("telphone"));
        u.addProperty("workyears", r.s("workyears"));
        u.addProperty("cityid", l(area, "city_id"));
        u.addProperty("countryid", r.l("countryid"));
        u.addProperty("wordtypeid", ids);
        if (l(u, "identity_type") == 0) u.addProperty("identity_type", 1);
        return ok("申请成功，您已成为师傅");
    }

    private JsonElement specials() {
        return map(s.rows("specials"), sp -> obj("id", l(sp, "id"), "type_name", s(sp, "type_name"),
                "img_url", rel(s(sp, "img_url")), "aid", l(sp, "aid")));
    }

    // --- balance, certification, logs

    private static String orderNo(String prefix, long id) {
        return prefix + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", id);
    }

    private JsonElement certOrder(Req r) {
        JsonObject u = s.needUser(r.l("user_id"));
        if (l(u, "identity_type") == 0) throw new Fail("请先申请成为师傅");
        int type = r.i("ctype");
        if (type < 0 || type > 3) throw new Fail("认证类型有误");
        int pay = r.s("paytype").isEmpty() ? -1 : r.i("paytype");
        if (pay < 0 || pay > 2) throw new Fail("请选择支付方式");
        double price = d(s.config().getAsJsonObject("cert_price"), CERT_KEYS[type]);
        if (pay == 0 && d(u, "amount") < price) throw new Fail("余额不足，请先充值");
        long id = s.nextId("cert_orders", "id");
        JsonObject o = obj("id", id, "order_no", orderNo("C", id), "user_id", l(u, "userid"), "ctype", type,
                "amount", price, "pay_type", pay, "state", 1, "add_time", now());
        s.table("cert_orders").add(o);
        if (pay == 0) {
            s.balance(u, -price, "师傅认证（" + CERT_NAMES[type] + "）");
            LocalDate from = LocalDate.now();
            if (!s(u, "cert_until").isEmpty() && LocalDate.parse(s(u, "cert_until")).isAfter(from)) {
                from = LocalDate.parse(s(u, "cert_until"));
            }
            u.addProperty("cert_until", from.plusMonths(CERT_MONTHS[type]).toString());
            u.addProperty("identity_type", 2);
            o.addProperty("state", 2);
        }
        return obj("id", 1, "msg", pay == 0 ? "认证成功，有效期至 " + s(u, "cert_until") : "订单已生成",
                "order_no", s(o, "order_no"));
    }

    private JsonElement recharge(Req r) {
        JsonObject u = s.needUser(r.l("user_id"));
        double amount;
        try {
            amount = round2(Double.parseDouble(r.s("monery")));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (!(amount > 0) || Double.isInfinite(amount)) throw new Fail("请输入正确的充值金额");
        long id = s.nextId("recharges", "id");
        JsonObject o = obj("id", id, "order_no", orderNo("R", id), "user_id", l(u, "userid"), "amount", amount,
                "state", 1, "add_time", now());
        s.table("recharges").add(o);
        return obj("id", 1, "msg", "充值订单已生成", "order_no", s(o, "order_no"));
    }

    /** Balance or points log of a user, newest first. */
    private JsonElement logs(Req r, String table, String lastKey) {
        JsonObject u = s.needUser(r.l("user_id"));
        List<JsonObject> rows = s.where(table, o -> l(o, "user_id") == l(u, "userid"));
        Collections.reverse(rows);
        return list(page(r, rows, o -> obj("remark", s(o, "remark"), "add_time", s(o, "add_time"),
                "value", s(o, "value"), lastKey, s(o, lastKey))));
    }

    // --- masters and cases

    private JsonElement masterList(Req r) {
        String key = r.s("searchkey");
        List<JsonObject> rows = s.where("users", u -> l(u, "identity_type") != 0
                && (r.l("city_id") == 0 || l(u, "cityid") == r.l("city_id"))
                && (r.s("wordtype").isEmpty() || ("," + s(u, "wordtypeid") + ",").contains("," + r.s("wordtype") + ","))
                && (key.isEmpty() || (s(u, "real_name") + s(u, "nick_name") + s.specialNames(s(u, "wordtypeid"))).contains(key)));
        rows.sort(Comparator.comparingLong((JsonObject u) -> -l(u, "identity_type"))
                .thenComparingDouble(u -> -d(u, "starleve")));
        return list(page(r, rows, s::master));
    }

    private JsonElement caseList(Req r) {
        List<JsonObject> rows = newestFirst(s.where("cases", c -> l(c, "user_id") == r.l("user_id")), "id");
        return list(page(r, rows, c -> obj("id", l(c, "id"), "title", s(c, "title"),
                "img_list", c.getAsJsonArray("imgs").size() == 0 ? "" : c.getAsJsonArray("imgs").get(0).getAsString())));
    }

    private JsonElement caseInfo(Req r) {
        JsonObject c = s.row("cases", "id", r.l("case_id"));
        StringBuilder imgs = new StringBuilder();
        if (c != null) {
            for (JsonElement e : c.getAsJsonArray("imgs")) imgs.append(imgs.length() > 0 ? "," : "").append(e.getAsString());
        }
        return obj("id", c == null ? 0 : l(c, "id"), "title", c == null ? "" : s(c, "title"), "img_list", imgs.toString());
    }

    private JsonObject needMaster(long userId) {
        JsonObject u = s.needUser(userId);
        if (l(u, "identity_type") == 0) throw new Fail("请先申请成为师傅");
        return u;
    }

    private JsonElement addCase(JsonObject u, String title, List<byte[]> images) {
        if (title.isEmpty()) throw new Fail("请输入案例名称");
        if (images.isEmpty()) throw new Fail("请至少上传一张图片");
        if (images.size() > 9) throw new Fail("最多上传9张图片");
        long id = s.nextId("cases", "id");
        JsonArray urls = new JsonArray();
        for (byte[] img : images) urls.add(storeImage("case", String.valueOf(id), img));
        s.table("cases").add(obj("id", id, "user_id", l(u, "userid"), "title", title, "add_time", now(), "imgs", urls));
        return ok("案例上传成功");
    }

    private JsonElement addCaseBase64(Req r) {
        JsonObject u = needMaster(r.l("user_id"));
        List<byte[]> images = new ArrayList<>();
        for (String b : r.s("imglist").split(",")) {
            if (!b.trim().isEmpty()) images.add(base64(b.trim()));
        }
        return addCase(u, r.s("title"), images);
    }

    private JsonElement addCaseFiles(Req r) {
        JsonObject u = needMaster(r.l("user_id"));
        List<byte[]> images = new ArrayList<>();
        for (Part p : r.files) {
            if (p.bytes.length > 0) images.add(p.bytes);
        }
        return addCase(u, r.s("title"), images);
    }

    private JsonElement deleteCase(Req r) {
        JsonObject c = s.need("cases", "id", r.l("case_id"), "案例不存在");
        if (l(c, "user_id") != r.l("user_id")) throw new Fail("只能删除自己的案例");
        s.remove("cases", c);
        return ok("案例已删除");
    }

    // --- messages

    private JsonElement unreadCount(Req r) {
        JsonObject u = s.needUser(r.l("user_id"));
        return ok(String.valueOf(s.where("messages", m -> l(m, "user_id") == l(u, "userid") && s(m, "is_read").equals("0")).size()));
    }

    private static JsonObject message(JsonObject m) {
        return obj("id", String.valueOf(l(m, "id")), "is_read", s(m, "is_read"), "title", s(m, "title"),
                "post_time", s(m, "post_time"), "content", s(m, "content"));
    }

    private JsonElement messageList(Req r) {
        JsonObject u = s.needUser(r.l("user_id"));
        return list(page(r, newestFirst(s.where("messages", m -> l(m, "user_id") == l(u, "userid")), "id"), UserApi::message));
    }

    private JsonElement messageInfo(Req r) {
        JsonObject m = s.row("messages", "id", r.l("mail_id"));
        if (m == null || l(m, "user_id") != r.l("user_id")) {
            return obj("id", "", "is_read", "1", "title", "", "post_time", "", "content", "", "msg", "消息不存在");
        }
        m.addProperty("is_read", "1");
        return message(m);
    }

    // --- points

    private JsonElement signInfo(Req r) {
        JsonObject u = s.needUser(r.l("user_id"));
        boolean today = s(u, "last_sign").equals(LocalDate.now().toString());
        return obj("id", 1, "msg", "获取成功", "days", String.valueOf(l(u, "sign_days")),
                "point", String.valueOf(l(u, "point")), "isSign", today ? "1" : "0");
    }

    private JsonElement sign(Req r) {
        JsonObject u = s.needUser(r.l("user_id"));
        String today = LocalDate.now().toString();
        if (s(u, "last_sign").equals(today)) throw new Fail("今天已经签到过了");
        long bonus = l(s.config(), "sign_point");
        u.addProperty("last_sign", today);
        u.addProperty("sign_days", l(u, "sign_days") + 1);
        s.points(u, bonus, "每日签到");
        return ok("签到成功，获得" + bonus + "积分");
    }

    private JsonElement transferPoints(Req r) {
        JsonObject from = s.needUser(r.l("user_id"));
        JsonObject to = phoneUser(r.s("user_name"));
        if (to == null) throw new Fail("接收账号不存在");
        if (to == from) throw new Fail("不能转赠给自己");
        long n;
        try {
            n = Long.parseLong(r.s("point"));
        } catch (NumberFormatException e) {
            n = 0;
        }
        if (n <= 0) throw new Fail("请输入正确的积分数量");
        if (l(from, "point") < n) throw new Fail("积分不足");
        s.points(from, -n, "转赠给 " + s(to, "user_name"));
        s.points(to, n, s(from, "user_name") + " 转赠");
        return ok("转赠成功");
    }

    private JsonElement realNameOf(Req r) {
        JsonObject u = phoneUser(r.s("user_name"));
        if (u == null) throw new Fail("该账号不存在");
        return obj("id", 1, "real_name", s(u, "real_name"));
    }

    // --- master reviews and praise

    private JsonElement masterReviews(Req r) {
        List<JsonObject> rows = newestFirst(s.where("master_reviews", v -> l(v, "touser_id") == r.l("user_id")), "id");
        return list(page(r, rows, v -> obj("user_logo", s.userField(l(v, "user_id"), "user_log"),
                "nick_name", s.userField(l(v, "user_id"), "nick_name"),
                "evalcontent", s(v, "evalcontent"), "evalscore", l(v, "evalscore"), "add_time", s(v, "add_time"))));
    }

    private JsonElement addMasterReview(Req r) {
        JsonObject u = s.needUser(r.l("user_id"));
        JsonObject master = s.row("users", "userid", r.l("touser_id"));
        if (master == null || l(master, "identity_type") == 0) throw new Fail("师傅不存在");
        if (master == u) throw new Fail("不能评价自己");
        if (r.s("evalcontent").isEmpty()) throw new Fail("请输入评价内容");
        if (r.i("evalscroe") < 0 || r.i("evalscroe") > 5) throw new Fail("评分应在0到5之间");
        s.table("master_reviews").add(obj("id", s.nextId("master_reviews", "id"), "touser_id", l(master, "userid"),
                "user_id", l(u, "userid"), "evalcontent", r.s("evalcontent"), "evalscore", r.i("evalscroe"), "add_time", now()));
        double avg = s.where("master_reviews", v -> l(v, "touser_id") == l(master, "userid")).stream()
                .mapToLong(v -> l(v, "evalscore")).average().orElse(0);
        master.addProperty("pingcount", l(master, "pingcount") + 1);
        master.addProperty("starleve", Math.round(avg * 10) / 10.0);
        return ok("评价成功");
    }

    /** One praise per user and master ("master") or topic ("topic"); raises the target's zancount. */
    private JsonElement praise(String kind, long userId, long targetId) {
        JsonObject u = s.needUser(userId);
        JsonObject target = kind.equals("master") ? s.row("users", "userid", targetId) : s.row("topics", "id", targetId);
        if (target == null || (kind.equals("master") && l(target, "identity_type") == 0)) {
            throw new Fail(kind.equals("master") ? "师傅不存在" : "帖子不存在");
        }
        if (!s.where("zans", z -> s(z, "kind").equals(kind) && l(z, "user_id") == userId && l(z, "target_id") == targetId).isEmpty()) {
            throw new Fail("您已经赞过了");
        }
        s.table("zans").add(obj("kind", kind, "user_id", l(u, "userid"), "target_id", targetId, "add_time", now()));
        target.addProperty("zancount", l(target, "zancount") + 1);
        return ok("点赞成功");
    }

    // --- forum

    private JsonObject topicBean(JsonObject t) {
        JsonArray imgs = new JsonArray();
        for (JsonElement e : t.getAsJsonArray("imgs")) imgs.add(obj("img_url", e.getAsString()));
        return obj("id", l(t, "id"), "class_id", l(t, "class_id"), "user_id", l(t, "user_id"),
                "nick_name", s.userField(l(t, "user_id"), "nick_name"), "user_logo", s.userField(l(t, "user_id"), "user_log"),
                "tite", s(t, "tite"), "add_time", s(t, "add_time"), "pingcount", l(t, "pingcount"),
                "zancount", l(t, "zancount"), "imglist", imgs);
    }

    private JsonElement topicList(Req r) {
        return list(page(r, newestFirst(s.where("topics", t -> l(t, "class_id") == r.l("class_id")), "id"), this::topicBean));
    }

    private JsonElement topicInfo(Req r) {
        JsonObject t = s.need("topics", "id", r.l("id"), "帖子不存在");
        JsonArray replies = map(s.where("topic_replies", p -> l(p, "bid") == l(t, "id")), p -> obj("user_id", l(p, "user_id"),
                "nick_name", s.userField(l(p, "user_id"), "nick_name"), "user_logo", s.userField(l(p, "user_id"), "user_log"),
                "content", s(p, "content"), "add_time", s(p, "add_time")));
        return obj("id", 1, "msg", "获取成功", "pinglist", replies);
    }

    private JsonElement replyTopic(Req r) {
        JsonObject u = s.needUser(r.l("user_id"));
        JsonObject t = s.need("topics", "id", r.l("bid"), "帖子不存在");
        if (r.s("evalcontent").isEmpty()) throw new Fail("请输入回复内容");
        s.table("topic_replies").add(obj("id", s.nextId("topic_replies", "id"), "bid", l(t, "id"),
                "user_id", l(u, "userid"), "content", r.s("evalcontent"), "add_time", now()));
        t.addProperty("pingcount", l(t, "pingcount") + 1);
        return ok("回复成功");
    }

    private JsonElement addTopic(Req r) {
        JsonObject u = needMaster(r.l("user_id"));
        s.need("bbs_classes", "id", r.l("class_id"), "论坛分类不存在");
        if (r.s("title").isEmpty()) throw new Fail("请输入帖子内容");
        long id = s.nextId("topics", "id");
        JsonArray urls = new JsonArray();
        for (Part p : r.files) {
            if (p.bytes.length > 0) urls.add(storeImage("bbs", "t" + id, p.bytes));
        }
        if (urls.size() > 9) throw new Fail("最多上传9张图片");
        s.table("topics").add(obj("id", id, "class_id", r.l("class_id"), "user_id", l(u, "userid"), "tite", r.s("title"),
                "add_time", now(), "pingcount", 0, "zancount", 0, "imgs", urls));
        return ok("发帖成功");
    }

    // --- brand custom, Q&A

    private JsonElement applyBrand(Req r) {
        JsonObject u = s.needUser(r.l("user_id"));
        if (r.s("real_name").isEmpty()) throw new Fail("请输入姓名");
        if (!isPhone(r.s("telphone"))) throw new Fail("手机号码格式不正确");
        s.table("brand_applications").add(obj("id", s.nextId("brand_applications", "id"), "user_id", l(u, "userid"),
                "real_name", r.s("real_name"), "telphone", r.s("telphone"), "community", r.s("community"),
                "area", r.s("area"), "address", r.s("address"), "cityid", r.l("cityid"), "countryid", r.l("countryid"),
                "type", r.s("type"), "style", r.s("style"), "remark", r.s("remark"), "add_time", now()));
        return ok("提交成功，我们会尽快与您联系");
    }

    private static JsonObject answer(JsonObject a) {
        return obj("id", String.valueOf(l(a, "id")), "question", s(a, "question"), "answer", s(a, "answer"));
    }

    private JsonElement answerList(Req r) {
        String key = r.s("searchkey");
        return list(page(r, s.where("answers", a -> key.isEmpty() || s(a, "question").contains(key)
                || s(a, "answer").contains(key)), UserApi::answer));
    }

    private JsonElement answerInfo(Req r) {
        JsonObject a = s.need("answers", "id", r.l("id"), "问答不存在");
        JsonArray comments = map(s.where("answer_comments", c -> l(c, "aid") == l(a, "id")), c -> obj("user_id", l(c, "user_id"),
                "nick_name", s.userField(l(c, "user_id"), "nick_name"), "user_logo", s.userField(l(c, "user_id"), "user_log"),
                "pingcontent", s(c, "pingcontent"), "add_time", s(c, "add_time")));
        return obj("id", 1, "msg", "获取成功", "reslut", answer(a), "pinglist", comments);
    }

    private JsonElement commentAnswer(Req r) {
        JsonObject u = s.needUser(r.l("user_id"));
        JsonObject a = s.need("answers", "id", r.l("aid"), "问答不存在");
        if (r.s("content").isEmpty()) throw new Fail("请输入评论内容");
        s.table("answer_comments").add(obj("id", s.nextId("answer_comments", "id"), "aid", l(a, "id"),
                "user_id", l(u, "userid"), "pingcontent", r.s("content"), "add_time", now()));
        return ok("评论成功");
    }
}
