/*
 * Declares the app's server API for Retrofit, which builds the working client from these
 * annotations, so the interface has no code of its own. Each method returns an unsent Call that
 * the caller must execute or enqueue. Most methods are form-encoded POSTs to a few shared .ashx
 * handlers, and the "oper" field tells the handler which action to run. Relative paths resolve
 * against the Retrofit base URL. Paths with a leading slash resolve from the host root instead,
 * and the two full URLs bypass the base URL entirely. Results come back raw as ResponseBody,
 * wrapped in ApiResponse or BaseModel, or as beans built by the configured converter.
 */
package com.pelvevik.app.gaoshifu.logic;

import com.pelvevik.app.gaoshifu.bean.Answers;
import com.pelvevik.app.gaoshifu.bean.AttractBusiness;
import com.pelvevik.app.gaoshifu.bean.BBSCategory;
import com.pelvevik.app.gaoshifu.bean.BBSTopic;
import com.pelvevik.app.gaoshifu.bean.BalanceDetails;
import com.pelvevik.app.gaoshifu.bean.BannerADS;
import com.pelvevik.app.gaoshifu.bean.Case;
import com.pelvevik.app.gaoshifu.bean.CaseInfo;
import com.pelvevik.app.gaoshifu.bean.Goods;
import com.pelvevik.app.gaoshifu.bean.GoodsCategory;
import com.pelvevik.app.gaoshifu.bean.GoodsInfo;
import com.pelvevik.app.gaoshifu.bean.GoodsOrder;
import com.pelvevik.app.gaoshifu.bean.GoodsReviews;
import com.pelvevik.app.gaoshifu.bean.GoodsSubCategory;
import com.pelvevik.app.gaoshifu.bean.IntegralDetails;
import com.pelvevik.app.gaoshifu.bean.Master;
import com.pelvevik.app.gaoshifu.bean.Message;
import com.pelvevik.app.gaoshifu.bean.News;
import com.pelvevik.app.gaoshifu.bean.PayType;
import com.pelvevik.app.gaoshifu.bean.PhotoInfo;
import com.pelvevik.app.gaoshifu.bean.Photos;
import com.pelvevik.app.gaoshifu.bean.Reviews;
import com.pelvevik.app.gaoshifu.bean.ShopCarGoods;
import com.pelvevik.app.gaoshifu.bean.User;
import com.pelvevik.app.gaoshifu.bean.UserInfo;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface ApiService {

    /*****************************************************************************************************************
     *                                             接口列表
     * 注：方法的注解为请求服务器的地址，后缀参数为方法的参数
     ******************************************************************************************************************/

    /**
     * 服务器版本
     */
    @GET("http://download.app.example/app/sf/version.html")
    Call<ResponseBody> updateVersion();

    /**
     * 城市位置转换
     */
    @GET("http://api.map.baidu.com/geocoder/v2/")
    Call<ResponseBody> getCityNameByLocation(@Query("output") String output, @Query("location") String location, @Query("ak") String key);

    /**
     * 城市信息
     */
    @FormUrlEncoded
    @POST("AppApi/IndexHandler.ashx")
    Call<ResponseBody> getAllCity(@Field("oper") String oper);

    /**
     * 默认地址信息
     */
    @FormUrlEncoded
    @POST("AppApi/AddressHandler.ashx")
    Call<ResponseBody> getDefaultAddress(@Field("oper") String oper, @Field("user_id") long user_id);

    /**
     * 总部轮博
     */
    @FormUrlEncoded
    @POST("AppApi/ShopIndexHandler.ashx")
    Call<ApiResponse<BannerADS>> getShopBanner(@Field("oper") String oper);

    /**
     * 购物支付方式
     */
    @FormUrlEncoded
    @POST("AppApi/ShopIndexHandler.ashx")
    Call<ApiResponse<PayType>> getPayMent(@Field("oper") String oper);

    /**
     * 商城首页导航
     */
    @FormUrlEncoded
    @POST("AppApi/ShopIndexHandler.ashx")
    Call<ApiResponse<GoodsCategory>> getShopNavigate(@Field("oper") String oper);

    /**
     * 首页新闻资讯
     */
    @FormUrlEncoded
    @POST("/AppApi/IndexHandler.ashx")
    Call<ResponseBody> getHomeNews(@Field("oper") String oper);

    /**
     * 根据城市ID获得区域列表
     */
    @FormUrlEncoded
    @POST("AppApi/IndexHandler.ashx")
    Call<ResponseBody> getAreas(@Field("oper") String oper, @Field("cityid") String cityid);

    /**
     * 资讯列表
     */
    @FormUrlEncoded
    @POST("AppApi/IndexHandler.ashx")
    Call<ApiResponse<News>> getNewsList(@Field("oper") String oper, @Field("pageIndex") int pageIndex, @Field("pageSize") int pageSize, @Field("class_id") int classId);

    /**
     * 首页banner广告
     */
    @FormUrlEncoded
    @POST("AppApi/IndexHandler.ashx")
    Call<ApiResponse<BannerADS>> getHomeBannerADS(@Field("oper") String oper);

    /**
     * 首页推荐师傅
     */
    @FormUrlEncoded
    @POST("AppApi/IndexHandler.ashx")
    Call<ApiResponse<Master>> getHomeMaster(@Field("oper") String oper, @Field("city_id") String cityid);

    /**
     * 商品列表
     */
    @FormUrlEncoded
    @POST("AppApi/ShopIndexHandler.ashx")
    Call<ApiResponse<Goods>> getGoodsList(@Field("oper") String oper, @Field("gc_id") long gc_id, @Field("istui") String istui,
                                          @Field("pageIndex") int pageIndex, @Field("pageSize") int pageSize,
                                          @Field("px") String px, @Field("name") String name, @Field("city_id") String city_id, @Field("sort") String sort);

    /**
     * 商品导航
     */
    @FormUrlEncoded
    @POST("AppApi/GoodsHandler.ashx")
    Call<ApiResponse<GoodsCategory>> getGoodsCategory(@Field("oper") String oper);

    /**
     * 商品二级分类
     */
    @FormUrlEncoded
    @POST("AppApi/GoodsHandler.ashx")
    Call<ApiResponse<GoodsSubCategory>> getGoodsSubCategory(@Field("oper") String oper, @Field("id") long id);

    /**
     * 商品详情
     */
    @FormUrlEncoded
    @POST("AppApi/GoodsHandler.ashx")
    Call<BaseModel<GoodsInfo>> getGoodsInfo(@Field("oper") String oper, @Field("id") long id);

    /**
     * 商品评论
     */
    @FormUrlEncoded
    @POST("AppApi/GoodsHandler.ashx")
    Call<ApiResponse<GoodsReviews>> getGoodsReviews(@Field("oper") String oper, @Field("gid") long gid, @Field("pageIndex") int pageIndex, @Field("pageSize") int pageSize);


    /**
     * 商品支付方式
     */
    @FormUrlEncoded
    @POST("AppApi/SdkHandler.ashx")
    Call<ResponseBody> getGoodsPayMent(@Field("oper") String oper, @Field("order_no") String order_no, @Field("pay_type") int pay_type);

    /**
     * 使用余额支付购物订单
     */
    @FormUrlEncoded
    @POST("AppApi/GoodsHandler.ashx")
    Call<BaseModel> payGoodsOrderWithBalance(@Field("oper") String oper, @Field("user_id") long id, @Field("order_no") String order_no);

    /**
     * 获得余额支付购物订单充值支付方式
     */
    @FormUrlEncoded
    @POST("AppApi/SdkHandler.ashx")
    Call<ResponseBody> getRechargePayMent(@Field("oper") String oper, @Field("order_no") String order_no, @Field("pay_type") int pay_type);

    /**
     * 获得用户认证支付方式
     */
    @FormUrlEncoded
    @POST("AppApi/SdkHandler.ashx")
    Call<ResponseBody> getUserAuthPayment(@Field("oper") String oper, @Field("order_no") String order_no, @Field("pay_type") int pay_type);

    /**
     * 生成认证订单信息
     */
    @FormUrlEncoded
    @POST("AppApi/UsersHandler.ashx")
    Call<BaseModel> makeUserAuthOrder(@Field("oper") String oper, @Field("user_id") long user_id, @Field("ctype") int ctype, @Field("paytype") int paytype);

    /**
     * 生成充值订单信息
     */
    @FormUrlEncoded
    @POST("AppApi/UsersHandler.ashx")
    Call<BaseModel> makeRechargeOrder(@Field("oper") String oper, @Field("user_id") long user_id, @Field("monery") String monery);

    /**
     * 修改购物车商品
     */
    @FormUrlEncoded
    @POST("AppApi/GoodsHandler.ashx")
    Call<BaseModel> shopCarModify(@Field("oper") String oper, @Field("user_id") long user_id, @Field("goodid") long goodid, @Field("spec_id") long specId, @Field("type") String type);

    /**
     * 添加评论
     */
    @FormUrlEncoded
    @POST("AppApi/GoodsHandler.ashx")
    Call<BaseModel> commitGoodsReviews(@Field("oper") String oper, @Field("order_id") long orderId, @Field("user_id") long userId, @Field("content") String content, @Field("scores") int scores, @Field("goods_id") long goodsId);


    /**
     * 购物车列表
     */
    @FormUrlEncoded
    @POST("AppApi/GoodsHandler.ashx")
    Call<BaseModel<ArrayList<ShopCarGoods>>> shopCarList(@Field("oper") String oper, @Field("user_id") long user_id);

    /**
     * 购物车列表(清单)
     */
    @FormUrlEncoded
    @POST("AppApi/GoodsHandler.ashx")
    Call<ResponseBody> getShopCarGoodsListByCommitOrder(@Field("oper") String oper, @Field("cart_id") String cart_id);

    /**
     * 删除购物车商品
     */
    @FormUrlEncoded
    @POST("AppApi/GoodsHandler.ashx")
    Call<BaseModel> shopCarDel(@Field("oper") String oper, @Field("id") long id);

    /**
     * 立即购买
     */
    @FormUrlEncoded
    @POST("AppApi/GoodsHandler.ashx")
    Call<BaseModel> buyNow(@Field("oper") String oper, @Field("user_id") long user_id, @Field("id") long sId, @Field("count") long count,
                           @Field("sperc") long sper, @Field("aid") long aid, @Field("type") String type);

    /**
     * 购物提交订单
     */
    @FormUrlEncoded
    @POST("AppApi/GoodsHandler.ashx")
    Call<BaseModel> shopcarBuy(@Field("oper") String oper, @Field("user_id") long user_id, @Field("cart_id") String cart_id, @Field("aid") long aid,
                               @Field("type") int type, @Field("order_message") String order_message);

    /**
     * 地址列表
     */
    @FormUrlEncoded
    @POST("AppApi/AddressHandler.ashx")
    Call<ResponseBody> getAddressList(@Field("oper") String oper, @Field("user_id") long user_id);

    /**
     * 地址信息
     */
    @FormUrlEncoded
    @POST("AppApi/AddressHandler.ashx")
    Call<BaseModel> getAddressInfo(@Field("oper") String oper, @Field("id") long id);

    /**
     * 地址删除
     */
    @FormUrlEncoded
    @POST("AppApi/AddressHandler.ashx")
    Call<BaseModel> delAddress(@Field("oper") String oper, @Field("user_id") long user_id, @Field("id") long id);

    /**
     * 订单列表
     */
    @FormUrlEncoded
    @POST("AppApi/GoodsHandler.ashx")
    Call<ApiResponse<GoodsOrder>> orderList(@Field("oper") String oper, @Field("user_id") long user_id,
                                            @Field("pageIndex") int pageIndex, @Field("pageSize") int pageSize,
                                            @Field("status") int status);

    /**
     * 订单详情
     */
    @FormUrlEncoded
    @POST("AppApi/GoodsHandler.ashx")
    Call<BaseModel<GoodsOrder>> orderInfo(@Field("oper") String oper, @Field("id") long id);

    /**
     * 删除订单
     */
    @FormUrlEncoded
    @POST("AppApi/GoodsHandler.ashx")
    Call<BaseModel> delOrder(@Field("oper") String oper, @Field("id") long id,
                             @Field("user_id") long user_id);

    /**
     * 取消订单
     */
    @FormUrlEncoded
    @POST("AppApi/GoodsHandler.ashx")
    Call<BaseModel> cancelOrder(@Field("oper") String oper, @Field("id") long id,
                                @Field("user_id") long user_id);

    /**
     * 确认收货
     */
    @FormUrlEncoded
    @POST("AppApi/GoodsHandler.ashx")
    Call<BaseModel> orderReceipt(@Field("oper") String oper, @Field("id") long id,
                                 @Field("user_id") long user_id);

    /**
     * 修改地址
     */
    @FormUrlEncoded
    @POST("AppApi/AddressHandler.ashx")
    Call<BaseModel> saveAddress(@Field("oper") String oper, @Field("user_id") long user_id, @Field("id") long id, @Field("username") String username,
                                @Field("useremail") String useremail, @Field("usertel") String usertel, @Field("usernumber") String usernumber,
                                @Field("WorkAddress") String address, @Field("textarea") String textarea, @Field("isdefault") int isdefault);

    /**
     * 设置默认地址
     */
    @FormUrlEncoded
    @POST("AppApi/AddressHandler.ashx")
    Call<BaseModel> setDefaultAddress(@Field("oper") String oper, @Field("user_id") long user_id, @Field("id") long id);

    /**
     * 更换用户头像
     */
    @FormUrlEncoded
    @POST("AppApi/UsersHandler.ashx")
    Call<ResponseBody> updateUserIcon(@Field("oper") String oper, @Field("user_id") String id, @Field("userLogo") String logoEntity_small);


    /**
     * 师傅认证审核
     */
    @Multipart
    @POST("AppApi/UsersHandler.ashx")
    Call<BaseModel> applyMaster(@QueryMap Map<String, String> params, @Part("user_logo") RequestBody file, @PartMap Map<String, RequestBody> paramsImages);

    @FormUrlEncoded
    @POST("AppApi/UsersHandler.ashx")
    Call<BaseModel> applyMaster(@Field("oper") String oper, @Field("user_id") String user_id, @Field("user_logo") String user_logo,
                                @Field("real_name") String real_name,
                                @Field("telphone") String telphone, @Field("cityid") String cityid, @Field("countryid") String countryid,
                                @Field("wordtype") String wordtype, @Field("card_front") String card_front,
                                @Field("card_behind") String card_behind);

    /**
     * 签到信息
     */
    @FormUrlEncoded
    @POST("AppApi/UserPointHandler.ashx")
    Call<ResponseBody> getUserSignInInfo(@Field("oper") String oper, @Field("user_id") long user_id);

    /**
     * 用户余额明细
     */
    @FormUrlEncoded
    @POST("AppApi/UsersHandler.ashx")
    Call<ApiResponse<BalanceDetails>> getBalanceDetails(@Field("oper") String oper, @Field("user_id") long user_id,
                                                        @Field("pageIndex") int pageIndex, @Field("pageSize") int pageSize);

    /**
     * 充值明细
     */
    @FormUrlEncoded
    @POST("AppApi/UsersHandler.ashx")
    Call<ApiResponse<BalanceDetails>> getRechargeList(@Field("oper") String oper, @Field("user_id") long user_id,
                                                      @Field("pageIndex") int pageIndex, @Field("pageSize") int pageSize);

    /**
     * 用户积分明细
     */
    @FormUrlEncoded
    @POST("AppApi/UserPointHandler.ashx")
    Call<ApiResponse<IntegralDetails>> getIntegralDetailsList(@Field("oper") String oper, @Field("user_id") long user_id,
                                                              @Field("pageIndex") int pageIndex, @Field("pageSize") int pageSize);

    /**
     * 积分签到
     */
    @FormUrlEncoded
    @POST("AppApi/UserPointHandler.ashx")
    Call<BaseModel> signIn(@Field("oper") String oper, @Field("user_id") long user_id);

    /**
     * 转赠积分
     */
    @FormUrlEncoded
    @POST("AppApi/UserPointHandler.ashx")
    Call<BaseModel> transferIntegral(@Field("oper") String oper, @Field("user_name") String user_name,
                                     @Field("user_id") long user_id, @Field("point") String point);


    /**
     * 搜索赠送积分用户真实姓名
     */
    @FormUrlEncoded
    @POST("AppApi/UserPointHandler.ashx")
    Call<ResponseBody> getUserNameByAccount(@Field("oper") String oper, @Field("user_name") String user_name);


    /**
     * 检测手机用户是否已存在
     */
    @FormUrlEncoded
    @POST("AppApi/LogToRegisterHandler.ashx")
    Call<ResponseBody> isExistAccount(@Field("oper") String oper, @Field("userName") String account);

    /**
     * 获得案例详情
     */
    @FormUrlEncoded
    @POST("AppApi/PhotosHandler.ashx")
    Call<PhotoInfo> getPhotosInfo(@Field("oper") String oper, @Field("id") int id);

    /**
     * 社区列表
     */
    @FormUrlEncoded
    @POST("AppApi/PhotosHandler.ashx")
    Call<ResponseBody> getCommunityList(@Field("oper") String oper, @Field("country_id") int country_id);

    /**
     * 户型章节列表
     */
    @FormUrlEncoded
    @POST("AppApi/PhotosHandler.ashx")
    Call<ResponseBody> getHouseType(@Field("oper") String oper, @Field("community") String community);

    /**
     * 空间分布列表
     */
    @FormUrlEncoded
    @POST("AppApi/PhotosHandler.ashx")
    Call<ResponseBody> getHousePart(@Field("oper") String oper, @Field("community") String community);

    /**
     * 案例列表
     */
    @FormUrlEncoded
    @POST("AppApi/PhotosHandler.ashx")
    Call<ApiResponse<Photos>> getPhotosList(@Field("oper") String oper, @Field("pageIndex") int pageIndex, @Field("pageSize") int pageSize,
                                            @Field("type") int type, @Field("city_id") String city_id, @Field("country_id") int country_id,
                                            @Field("community") String community, @Field("housetype") String housetype,
                                            @Field("local") String local, @Field("searchkey") String searchkey);

    /**
     * 根据城市名获取城市ID
     */
    @FormUrlEncoded
    @POST("AppApi/IndexHandler.ashx")
    Call<ResponseBody> getCityIdByName(@Field("oper") String oper, @Field("cityname") String cityname);

    /**
     * 上传错误日志
     */
    @FormUrlEncoded
    @POST("AppApi/LogToRegisterHandler.ashx")
    Call<ResponseBody> uploadError(@Field("oper") String oper, @Field("logcontent") String logcontent);

    /**
     * 登录
     */
    @FormUrlEncoded
    @POST("AppApi/LogToRegisterHandler.ashx")
    Call<User> login(@Field("oper") String oper, @Field("userName") String login_phone, @Field("password") String password);

    /**
     * 第三方授权登录
     */
    @FormUrlEncoded
    @POST("AppApi/LogToRegisterHandler.ashx")
    Call<User> loginByAuthor(@Field("oper") String oper, @Field("type") int type, @Field("author") String openId);

    /**
     * 第三方绑定手机账号
     */
    @FormUrlEncoded
    @POST("AppApi/LogToRegisterHandler.ashx")
    Call<User> getBindAccount(@Field("oper") String oper, @Field("type") int type, @Field("author") String openId,
                              @Field("userName") String userAccount, @Field("password") String userPwd);

    /**
     * 注册
     */
    @FormUrlEncoded
    @POST("/AppApi/LogToRegisterHandler.ashx")
    Call<ResponseBody> register(@Field("oper") String oper, @Field("userName") String userName, @Field("userpassword") String userPwd,
                                @Field("code") String captcha, @Field("nick_name") String nickName, @Field("user_logo") String httpUrl, @Field("qqauthor") String qqUid, @Field("wxauthor") String wxUid);

    /**
     * 注册发送验证码
     */
    @FormUrlEncoded
    @POST("/AppApi/LogToRegisterHandler.ashx")
    Call<ResponseBody> sendAuthCode(@Field("oper") String oper, @Field("UserPhone") String mobilePhone);

    /**
     * 修改密码发送验证码
     */
    @FormUrlEncoded
    @POST("AppApi/LogToRegisterHandler.ashx")
    Call<ResponseBody> sendCaptchaForRetrieve(@Field("oper") String oper, @Field("userPhone") String userAccount);

    /**
     * 找回密码
     */
    @FormUrlEncoded
    @POST("AppApi/LogToRegisterHandler.ashx")
    Call<ResponseBody> retrievePassword(@Field("oper") String oper, @Field("userPhone") String userAccount,
                                        @Field("userPassword") String userPwd, @Field("code") String captcha);

    /**
     * 更新用户信息
     */
    @FormUrlEncoded
    @POST("AppApi/UsersHandler.ashx")
    Call<BaseModel> modifyUserInfo(@Field("oper") String oper, @Field("user_id") String user_id, @Field("nick_name") String nick_name, @Field("real_name") String real_name,
                                   @Field("telphone") String telphone, @Field("city_id") String city_id, @Field("country_id") String country_id,
                                   @Field("word_type") String word_type, @Field("introduction") String introduction, @Field("sex") int sex,
                                   @Field("birthday") String birthday);

    /**
     * 修改密码
     */
    @FormUrlEncoded
    @POST("AppApi/UsersHandler.ashx")
    Call<BaseModel> resetPassword(@Field("oper") String oper, @Field("user_id") long user_id, @Field("UserPassword") String userPwd, @Field("NewPassword") String newPwd);

    /**
     * 用户信息
     */
    @FormUrlEncoded
    @POST("AppApi/UsersHandler.ashx")
    Call<UserInfo> getUserInfo(@Field("oper") String oper, @Field("user_id") String user_id);

    /**
     * 点赞帖子
     */
    @FormUrlEncoded
    @POST("AppApi/BBSHandler.ashx")
    Call<BaseModel> praiseForBBSTopic(@Field("oper") String oper, @Field("bid") long bid, @Field("user_id") long user_id);

    /**
     * 师傅评论列表
     */
    @FormUrlEncoded
    @POST("AppApi/UserEvalHandler.ashx")
    Call<ApiResponse<Reviews>> getMasterReviews(@Field("oper") String oper, @Field("user_id") long user_id,
                                       @Field("pageIndex") int pageIndex,
                                       @Field("pageSize") int pageSize);

    /**
     * 保存师傅评论
     */
    @FormUrlEncoded
    @POST("AppApi/UserEvalHandler.ashx")
    Call<BaseModel> pushMasterReviews(@Field("oper") String oper, @Field("user_id") long user_id, @Field("touser_id") long touser_id,
                                       @Field("evalscroe") int evalscroe, @Field("evalcontent") String evalcontent);

    /**
     * 师傅专长
     */
    @FormUrlEncoded
    @POST("AppApi/UsersHandler.ashx")
    Call<ResponseBody> getMasterSpecials(@Field("oper") String oper);

    /**
     * 师傅证件类型
     */
    @FormUrlEncoded
    @POST("AppApi/UsersHandler.ashx")
    Call<ResponseBody> getMasterCertificateType(@Field("oper") String oper);

    /**
     * 师傅列表
     */
    @FormUrlEncoded
    @POST("AppApi/UsersHandler.ashx")
    Call<ApiResponse<Master>> getMasterList(@Field("oper") String oper, @Field("pageIndex") int pageIndex, @Field("pageSize") int pageSize,
                                            @Field("wordtype") String wordtype, @Field("searchkey") String searchkey, @Field("city_id") String city_id);


    /**
     * 点赞师傅
     */
    @FormUrlEncoded
    @POST("AppApi/UserEvalHandler.ashx")
    Call<BaseModel> praiseForMaster(@Field("oper") String oper, @Field("user_id") long user_id, @Field("zanuser_id") long zanuser_id);

    /**
     * 绘制成品案例列表
     */
    @FormUrlEncoded
    @POST("AppApi/UsersHandler.ashx")
    Call<ApiResponse<Case>> getCaseList(@Field("oper") String oper, @Field("user_id") long user_id,
                                        @Field("pageIndex") int pageIndex, @Field("pageSize") int pageSize);

    /**
     * 获取成品案例详情
     */
    @FormUrlEncoded
    @POST("AppApi/UsersHandler.ashx")
    Call<CaseInfo> getCaseInfo(@Field("oper") String oper, @Field("case_id") int caseId);

    /**
     * 上传案例
     */
    @FormUrlEncoded
    @POST("AppApi/UsersHandler.ashx")
    Call<BaseModel> uploadCase(@Field("oper") String oper, @Field("user_id") long user_id, @Field("title") String title,
                               @Field("imglist") String imgs);

    /**
     * 上传案例-图片
     */
    @Multipart
    @POST("AppApi/UsersHandler.ashx")
    Call<BaseModel> uploadCase(@QueryMap Map<String, String> params, @PartMap Map<String, RequestBody> fileMap);

    /**
     * 删除上传案例
     */
    @FormUrlEncoded
    @POST("AppApi/UsersHandler.ashx")
    Call<BaseModel> delCaseById(@Field("oper") String oper, @Field("user_id") long user_id, @Field("case_id") int caseId);




    /**
     * 申请品牌商
     */
    @FormUrlEncoded
    @POST("AppApi/BrandHandler.ashx")
    Call<BaseModel> applyBrand(@Field("oper") String oper, @Field("user_id") long user_id, @Field("real_name") String user_name
            , @Field("telphone") String telphone, @Field("community") String community, @Field("area") String area,
                               @Field("address") String address, @Field("cityid") int cityid, @Field("countryid") int countryid,
                               @Field("type") String type, @Field("style") String style, @Field("remark") String remark);

    /**
     * 案例问答列表
     */
    @FormUrlEncoded
    @POST("AppApi/AnswerHandler.ashx")
    Call<ApiResponse<Answers>> getAnswersList(@Field("oper") String oper, @Field("searchkey") String searchkey,
                                              @Field("pageIndex") int pageIndex, @Field("pageSize") int pageSize);

    /**
     * 案例问答详情
     */
    @FormUrlEncoded
    @POST("AppApi/AnswerHandler.ashx")
    Call<ResponseBody> getAnswersInfo(@Field("oper") String oper, @Field("id") String aid);


    /**
     * 案例问答回复
     */
    @FormUrlEncoded
    @POST("AppApi/AnswerHandler.ashx")
    Call<BaseModel> reviewsAnswers(@Field("oper") String oper, @Field("user_id") long user_id, @Field("aid") String aid,
                                  @Field("content") String content);

    /**
     * 创意美墅列表
     */
    @FormUrlEncoded
    @POST("AppApi/MerchantHandler.ashx")
    Call<ApiResponse<AttractBusiness>> getAttractBusiness(@Field("oper") String oper, @Field("pageIndex") int pageIndex, @Field("pageSize") int pageSize);

    /**
     * 毛坯房论坛分类
     */
    @FormUrlEncoded
    @POST("AppApi/BBSHandler.ashx")
    Call<ApiResponse<BBSCategory>> getBBSCategory(@Field("oper") String oper, @Field("pageIndex") int pageIndex, @Field("pageSize") int pageSize);

    /**
     * 帖子列表
     */
    @FormUrlEncoded
    @POST("AppApi/BBSHandler.ashx")
    Call<ApiResponse<BBSTopic>> getBBSTopic(@Field("oper") String oper, @Field("class_id") long classId,
                                            @Field("pageIndex") int pageIndex, @Field("pageSize") int pageSize);

    /**
     * 帖子详情
     */
    @FormUrlEncoded
    @POST("AppApi/BBSHandler.ashx")
    Call<ResponseBody> getBBSInfo(@Field("oper") String oper, @Field("id") long topicId);

    /**
     * 回复帖子
     */
    @FormUrlEncoded
    @POST("AppApi/BBSHandler.ashx")
    Call<BaseModel> replyBBSTopic(@Field("oper") String oper, @Field("bid") long topicId,
                                  @Field("user_id") long userId, @Field("evalcontent") String evalcontent);

    /**
     * 发表帖子
     */
    @FormUrlEncoded
    @POST("AppApi/BBSHandler.ashx")
    Call<BaseModel> pushBBSTopic(@Field("oper") String oper, @Field("user_id") long userId, @Field("class_id") long classId
            , @Field("title") String title, @Field("imglist") String imgList);
    /**
     * 发表帖子-图片
     */
    @Multipart
    @POST("AppApi/BBSHandler.ashx")
    Call<BaseModel> pushBBSTopic(@QueryMap Map<String, String> params, @PartMap Map<String, RequestBody> fileMap);

    /**
     * 未读消息数量
     */
    @FormUrlEncoded
    @POST("AppApi/UsersHandler.ashx")
    Call<BaseModel> getUnreadMsgCount(@Field("oper") String oper, @Field("user_id") long user_id);

    /**
     * 消息列表
     */
    @FormUrlEncoded
    @POST("AppApi/UsersHandler.ashx")
    Call<ApiResponse<Message>> getMessage(@Field("oper") String oper, @Field("user_id") long userId, @Field("pageIndex") int pageIndex, @Field("pageSize") int pageSize);

    /**
     * 消息详情
     */
    @FormUrlEncoded
    @POST("AppApi/UsersHandler.ashx")
    Call<Message> getMessageInfo(@Field("oper") String oper, @Field("user_id") long userId, @Field("mail_id") String mailId);

}
