/*
 * Declares the app's HTTP endpoints as a Retrofit interface. Each method maps to a path relative
 * to the base URL of whatever Retrofit instance creates it, sends its arguments as form fields,
 * query parameters or multipart parts, and returns an RxJava Observable of HttpResult wrapping the
 * decoded body. Several paths are shared by more than one method (addBatchcar, updatecar,
 * adduserpost, getuserpostList), and there the set of fields sent is what tells the requests
 * apart. Paged list calls carry autoId and pageSize. The nested ApiServiceDefaults holds static
 * helpers that take a service instance, replace one argument with a default when a bit in defMask
 * is set, and delegate to the matching interface method.
 */
package com.zalnevex.app.api;

import com.zalnevex.app.model.AppConfigEntity;
import com.zalnevex.app.model.BrandCarsEntity;
import com.zalnevex.app.model.CarBrandEntity;
import com.zalnevex.app.model.CarListEntity;
import com.zalnevex.app.model.CarPublishEntity;
import com.zalnevex.app.model.CarTypeEntity;
import com.zalnevex.app.model.CollectListEntity;
import com.zalnevex.app.model.CommentListEntity;
import com.zalnevex.app.model.DealerCarsEntity;
import com.zalnevex.app.model.DealerDetailEntity;
import com.zalnevex.app.model.DealerListEntity;
import com.zalnevex.app.model.HomeBannerEntity;
import com.zalnevex.app.model.HttpResult;
import com.zalnevex.app.model.MenuListEntity;
import com.zalnevex.app.model.MessageListEntity;
import com.zalnevex.app.model.NewsListEntity;
import com.zalnevex.app.model.NewsTypeEntity;
import com.zalnevex.app.model.PostListEntity;
import com.zalnevex.app.model.RecordListEntity;
import com.zalnevex.app.model.ReplyListEntity;
import com.zalnevex.app.model.TypeListEntity;
import com.zalnevex.app.model.UserInfoEntity;
import com.zalnevex.app.model.VideoListEntity;
import com.zalnevex.app.model.VideoUserEntity;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * API 服务接口
 * 基于 Retrofit2
 */
public interface ApiService {

    // ===============================================================
    // 认证相关
    // ===============================================================

    /** 手机号 + 验证码登录 */
    @FormUrlEncoded
    @POST("api/v1/user/login")
    Observable<HttpResult<UserInfoEntity>> loginByPhone(
            @Field("phoneNumber") String phone,
            @Field("vailteCode") String code);

    /** 获取短信验证码 */
    @FormUrlEncoded
    @POST("api/v1/sms/getCode")
    Observable<HttpResult<Object>> sendSmsCode(
            @Field("phone") String phone);

    // ===============================================================
    // 用户相关
    // ===============================================================

    /** 获取用户信息 */
    @FormUrlEncoded
    @POST("api/v1/personaluser/getUser")
    Observable<HttpResult<UserInfoEntity>> getUserInfo(
            @Field("userid") String userid);

    /** 修改用户信息 */
    @FormUrlEncoded
    @POST("api/v1/personaluser/updateUser")
    Observable<HttpResult<Object>> updateUser(
            @Field("userid") String userid,
            @Field("userlogo") String logo,
            @Field("username") String username,
            @Field("sponsor") String sponsor);

    // ===============================================================
    // 首页数据
    // ===============================================================

    /** 首页轮播图 */
    @GET("api/v1/banner/bannerImg")
    Observable<HttpResult<List<HomeBannerEntity>>> getHomeBanners();

    /** 首页资讯列表 */
    @FormUrlEncoded
    @POST("api/v1/car/video/getUserPostList")
    Observable<HttpResult<List<NewsListEntity>>> getHomeNews(
            @Field("pageSize") int pageSize);

    // ===============================================================
    // 车辆相关
    // ===============================================================

    /**
     * 按条件查询车辆（通用车辆列表接口）
     */
    @FormUrlEncoded
    @POST("api/v1/car/getCarListByCondition")
    Observable<HttpResult<List<CarListEntity>>> getCarList(
            @Field("carType") int carType,
            @Field("isBAtchCar") Integer isBatchCar,
            @Field("catTitle") String keyword,
            @Field("cityName") String city,
            @Field("carBrandId") String brandId,
            @Field("carModelsId") String modelId,
            @Field("minPrice") String minPrice,
            @Field("maxPrice") String maxPrice,
            @Field("minCarAge") String minAge,
            @Field("maxCarAge") String maxAge,
            @Field("trailerType") String trailerType,
            @Field("carIsHomePage") Integer isHomePage,
            @Field("autoId") int autoId,
            @Field("pageSize") int pageSize);

    /** 新车车型列表 */
    @GET("api/v1/cartype/getNewCarType")
    Observable<HttpResult<CarBrandEntity>> getNewCarTypes();

    /** 品牌在售车辆 */
    @GET("api/v1/car/getNewCar")
    Observable<HttpResult<BrandCarsEntity>> getBrandCars(
            @Query("carBrand.id") String brandId);

    /** 车辆基本信息 */
    @FormUrlEncoded
    @POST("api/v1/car/carinformation/getCarInfor")
    Observable<HttpResult<CarListEntity>> getCarInfo(
            @Field("id") String carId);

    /** 车型列表 */
    @GET("api/v1/cartype/getCarType")
    Observable<HttpResult<List<CarTypeEntity>>> getCarTypes();

    /** 城市列表 */
    @GET("api/v1/cartype/getCity")
    Observable<HttpResult<Map<String, String>>> getCityMap();

    /** 挂车类型列表 */
    @POST("api/v1/cartype/getTrailertype")
    Observable<HttpResult<List<TypeListEntity>>> getTrailerTypes();

    /** 同价格车辆推荐 */
    @GET("api/v1/car/getRecommendSameType")
    Observable<HttpResult<List<CarListEntity>>> getSamePriceCars(
            @Query("carType") String carType,
            @Query("price") double price,
            @Query("autoId") int autoId);

    /** 同品牌推荐 */
    @GET("api/v1/car/getRecommendSameBrand")
    Observable<HttpResult<List<CarListEntity>>> getSameBrandCars(
            @Query("carType") String carType,
            @Query("brandId") String brandId,
            @Query("autoId") int autoId);

    /** 发布车辆的初始化数据 */
    @GET("api/v1/car/addcarInit")
    Observable<HttpResult<CarPublishEntity>> getCarPublishInit();

    /**
     * Form-posts a new car listing to addcar with 27 fields. Every field is a String except
     * carIsNew and ispassed, which are ints and so are always sent. A null String field is left
     * out of the form body by Retrofit, so optional values can be passed as null rather than as
     * empty text. The body is typed Object, so callers can only read the status carried by
     * HttpResult. ApiServiceDefaults.publishCar can fill ispassed with 0.
     */
    @FormUrlEncoded
    @POST("api/v1/car/addcar")
    Observable<HttpResult<Object>> publishCar(
            @Field("userid") String userid,
            @Field("carIsNew") int carIsNew,
            @Field("carImage") String carImage,
            @Field("remarks") String remarks,
            @Field("city") String city,
            @Field("cityName") String cityName,
            @Field("citywr") String citywr,
            @Field("citywrName") String citywrName,
            @Field("carBrand.id") String carBrandId,
            @Field("carModels.id") String carModelsId,
            @Field("carGearbox") String carGearbox,
            @Field("carEngine") String carEngine,
            @Field("carDischarge") String carDischarge,
            @Field("cardTime") String cardTime,
            @Field("carKilometre") String carKilometre,
            @Field("carHorsepower") String carHorsepower,
            @Field("speedRatio") String speedRatio,
            @Field("carPrice") String carPrice,
            @Field("isbaoxian") String isbaoxian,
            @Field("catTitle") String catTitle,
            @Field("carPhone") String carPhone,
            @Field("carContent") String carContent,
            @Field("bargaining") String bargaining,
            @Field("personalCar") String personalCar,
            @Field("carPhoneVip") String carPhoneVip,
            @Field("totckcity") String totckcity,
            @Field("ispassed") int ispassed);

    /**
     * Posts to the same addBatchcar path as publishBatchCar but with the trailer field set
     * (xungtype, cltype, catyouxiang, catheight, drivingForm) and none of the city, brand or
     * engine fields. Several Java names differ from the wire names: weight goes out as catadder,
     * num as cub, price as carPrice, phone as carPhone and desc as carContent. Keep this mapping
     * in mind when tracing a value from a form screen to the request.
     * ApiServiceDefaults.publishTrailerCar can supply isBatch.
     */
    @FormUrlEncoded
    @POST("api/v1/car/addBatchcar")
    Observable<HttpResult<Object>> publishTrailerCar(
            @Field("userid") String userid,
            @Field("carIsNew") int carIsNew,
            @Field("carImage") String carImage,
            @Field("remarks") String remarks,
            @Field("xungtype") String xungtype,
            @Field("cltype") String cltype,
            @Field("speedRatio") String speedRatio,
            @Field("catyouxiang") String catyouxiang,
            @Field("catheight") String catheight,
            @Field("drivingForm") String drivingForm,
            @Field("catadder") String weight,
            @Field("cub") String num,
            @Field("carPrice") String price,
            @Field("catTitle") String catTitle,
            @Field("carPhone") String phone,
            @Field("carContent") String desc,
            @Field("isBatchCar") String isBatch);

    /**
     * Shares the addBatchcar path with publishTrailerCar. It sends the city, brand, model and
     * engine fields plus carActualPrice, stockNub, stockTime and iscountry. It omits the cardTime,
     * carKilometre, isbaoxian, bargaining and phone-VIP fields that publishCar sends. No default
     * helper exists for this method, so every caller must pass isBatch explicitly.
     */
    @FormUrlEncoded
    @POST("api/v1/car/addBatchcar")
    Observable<HttpResult<Object>> publishBatchCar(
            @Field("userid") String userid,
            @Field("carIsNew") int carIsNew,
            @Field("carImage") String carImage,
            @Field("remarks") String remarks,
            @Field("city") String city,
            @Field("cityName") String cityName,
            @Field("citywr") String citywr,
            @Field("citywrName") String citywrName,
            @Field("carBrand.id") String carBrandId,
            @Field("carModels.id") String carModelsId,
            @Field("carGearbox") String carGearbox,
            @Field("carEngine") String carEngine,
            @Field("carDischarge") String carDischarge,
            @Field("carHorsepower") String carHorsepower,
            @Field("speedRatio") String speedRatio,
            @Field("carPrice") String price,
            @Field("catTitle") String catTitle,
            @Field("carPhone") String phone,
            @Field("carContent") String desc,
            @Field("carActualPrice") String actualPrice,
            @Field("stockNub") String stockNum,
            @Field("stockTime") String stockTime,
            @Field("iscountry") String isCountry,
            @Field("isBatchCar") String isBatch);

    /**
     * Posts to updatecar, the path that updateTrailerCar and updateBatchCar also use, with id
     * naming the car to change. The remaining fields match publishCar except that carIsNew and
     * ispassed are not sent. Because all three update methods hit one path, only the fields
     * present in the body separate a full update from a trailer or batch update.
     */
    @FormUrlEncoded
    @POST("api/v1/car/updatecar")
    Observable<HttpResult<Object>> updateCarDetail(
            @Field("userid") String userid,
            @Field("id") String carId,
            @Field("carImage") String carImage,
            @Field("remarks") String remarks,
            @Field("city") String city,
            @Field("cityName") String cityName,
            @Field("citywr") String citywr,
            @Field("citywrName") String citywrName,
            @Field("carBrand.id") String carBrandId,
            @Field("carModels.id") String carModelsId,
            @Field("carGearbox") String carGearbox,
            @Field("carEngine") String carEngine,
            @Field("carDischarge") String carDischarge,
            @Field("cardTime") String cardTime,
            @Field("carKilometre") String carKilometre,
            @Field("carHorsepower") String carHorsepower,
            @Field("speedRatio") String speedRatio,
            @Field("carPrice") String carPrice,
            @Field("isbaoxian") String isbaoxian,
            @Field("catTitle") String catTitle,
            @Field("carPhone") String carPhone,
            @Field("carContent") String carContent,
            @Field("bargaining") String bargaining,
            @Field("personalCar") String personalCar,
            @Field("carPhoneVip") String carPhoneVip,
            @Field("totckcity") String totckcity);

    /**
     * Trailer variant of the updatecar call. It sends the same wire-name mapping as
     * publishTrailerCar (weight as catadder, num as cub) plus the car id, but no carIsNew and no
     * isBatchCar field.
     */
    @FormUrlEncoded
    @POST("api/v1/car/updatecar")
    Observable<HttpResult<Object>> updateTrailerCar(
            @Field("userid") String userid,
            @Field("id") String carId,
            @Field("carImage") String carImage,
            @Field("remarks") String remarks,
            @Field("xungtype") String xungtype,
            @Field("cltype") String cltype,
            @Field("speedRatio") String speedRatio,
            @Field("catyouxiang") String catyouxiang,
            @Field("catheight") String catheight,
            @Field("drivingForm") String drivingForm,
            @Field("catadder") String weight,
            @Field("cub") String num,
            @Field("carPrice") String carPrice,
            @Field("catTitle") String catTitle,
            @Field("carPhone") String carPhone,
            @Field("carContent") String carContent);

    /**
     * 更新车辆详情（含实际价格与库存）
     */
    @FormUrlEncoded
    @POST("api/v1/car/updatecar")
    Observable<HttpResult<Object>> updateBatchCar(
            @Field("userid") String userid,
            @Field("id") String carId,
            @Field("carImage") String carImage,
            @Field("remarks") String remarks,
            @Field("city") String city,
            @Field("cityName") String cityName,
            @Field("citywr") String citywr,
            @Field("citywrName") String citywrName,
            @Field("carBrand.id") String brandId,
            @Field("carModels.id") String modelId,
            @Field("carGearbox") String gearbox,
            @Field("carEngine") String engine,
            @Field("carDischarge") String discharge,
            @Field("carHorsepower") String horsepower,
            @Field("speedRatio") String speedRatio,
            @Field("carPrice") String price,
            @Field("catTitle") String catTitle,
            @Field("carPhone") String phone,
            @Field("carContent") String desc,
            @Field("carActualPrice") String actualPrice,
            @Field("stockNub") String stockNum,
            @Field("stockTime") String stockTime,
            @Field("iscountry") String isCountry);

    /** 上架/下架车辆 */
    @FormUrlEncoded
    @POST("api/v1/car/carUp")
    Observable<HttpResult<Object>> toggleCarUp(
            @Field("userid") String userid,
            @Field("id") String carId,
            @Field("type") int type);

    /** 收藏/取消收藏 */
    @FormUrlEncoded
    @POST("api/v1/ca/collection/collectOrCancel")
    Observable<HttpResult<Object>> toggleCollect(
            @Field("userId") String userId,
            @Field("carId") String carId,
            @Field("collectOrCancel") boolean isCollect);

    /** 我的收藏列表 */
    @FormUrlEncoded
    @POST("api/v1/ca/collection/myfindCollectionList")
    Observable<HttpResult<List<CollectListEntity>>> getCollectList(
            @Field("userid") String userid,
            @Field("autoId") int autoId,
            @Field("pageSize") int pageSize);

    /** 发送车辆留言 */
    @FormUrlEncoded
    @POST("api/v1/car/message/saveMessage")
    Observable<HttpResult<Object>> sendCarMessage(
            @Field("userId") String userId,
            @Field("carId") String carId,
            @Field("type") int type,
            @Field("phone") String phone,
            @Field("message") String message);

    /** 我的消息列表 */
    @FormUrlEncoded
    @POST("api/v1/car/message/myMessage")
    Observable<HttpResult<List<MessageListEntity>>> getMessageList(
            @Field("userid") String userid,
            @Field("autoId") int autoId,
            @Field("pageSize") int pageSize);

    /** 个人车辆列表 */
    @FormUrlEncoded
    @POST("api/v1/car/getCarListByCondition2")
    Observable<HttpResult<List<CarListEntity>>> getUserCarList(
            @Field("userid") String userid,
            @Field("carType") int carType,
            @Field("isBAtchCar") String isBatchCar,
            @Field("autoId") int autoId,
            @Field("pageSize") int pageSize);

    // ===============================================================
    // 经销商相关
    // ===============================================================

    /** 经销商列表 */
    @GET("api/v1/dealer/getDealer")
    Observable<HttpResult<List<DealerListEntity>>> getDealerList();

    /** 经销商详情 */
    @GET("api/v1/dealer/getDealerInit")
    Observable<HttpResult<List<DealerDetailEntity>>> getDealerDetail(
            @Query("id") String dealerId);

    /** 经销商在售车辆 */
    @GET("api/v1/dealer/getDealerCars")
    Observable<HttpResult<List<DealerCarsEntity>>> getDealerCars(
            @Query("id") String dealerId,
            @Query("isBatchCar") int isBatchCar);

    // ===============================================================
    // 视频 / 帖子
    // ===============================================================

    /** 按条件获取视频列表 */
    @FormUrlEncoded
    @POST("api/v1/car/video/getVideoByCondition")
    Observable<HttpResult<List<VideoListEntity>>> getVideoList(
            @Field("carBrandId") String carBrandId,
            @Field("carModleId") String carModleId,
            @Field("loginUserid") String loginUserid,
            @Field("userId") String userId,
            @Field("autoId") int autoId,
            @Field("pageSize") int pageSize);

    /** 用户视频列表 */
    @FormUrlEncoded
    @POST("api/v1/car/video/getVideoList")
    Observable<HttpResult<List<VideoListEntity>>> getUserVideoList(
            @Field("userId") String userId,
            @Field("autoId") int autoId,
            @Field("pageSize") int pageSize);

    /** 用户帖子列表 */
    @FormUrlEncoded
    @POST("api/v1/cartype/getuserpostList")
    Observable<HttpResult<List<PostListEntity>>> getUserPostList(
            @Field("userid") String userid,
            @Field("autoId") int autoId,
            @Field("pageSize") int pageSize);

    /** 帖子列表 */
    @FormUrlEncoded
    @POST("api/v1/cartype/getuserpostList")
    Observable<HttpResult<List<PostListEntity>>> getPostList(
            @Field("autoId") int autoId,
            @Field("pageSize") int pageSize);

    /** 资讯类型列表 */
    @POST("api/v1/car/video/postListType")
    Observable<HttpResult<List<NewsTypeEntity>>> getNewsTypes();

    /** 视频用户信息 */
    @FormUrlEncoded
    @POST("api/v1/car/video/getVideoUser")
    Observable<HttpResult<VideoUserEntity>> getVideoUser(
            @Field("videoUserid") String videoUserId);

    /** 视频点赞 */
    @FormUrlEncoded
    @POST("api/v1/car/video/savaVideoPraise")
    Observable<HttpResult<Object>> likeVideo(
            @Field("userid") String userid,
            @Field("id") String videoId);

    /** 视频上下架 */
    @FormUrlEncoded
    @POST("api/v1/car/video/videoUp")
    Observable<HttpResult<Object>> toggleVideoUp(
            @Field("userid") String userid,
            @Field("id") String videoId,
            @Field("type") int type);

    /**
     * Form-posts a news id and an int istype to isfabs. The body is left untyped, so a caller can
     * learn only whether HttpResult reports success.
     */
    @FormUrlEncoded
    @POST("api/v1/car/video/isfabs")
    Observable<HttpResult<Object>> submitNewsAction(
            @Field("id") String newsId,
            @Field("istype") int actionType);

    /** 发布视频 */
    @FormUrlEncoded
    @POST("api/v1/car/video/saveVideo")
    Observable<HttpResult<Object>> saveVideo(
            @Field("userId") String userId,
            @Field("remarks") String remarks,
            @Field("imageUrl") String imageUrl,
            @Field("videoUrl") String videoUrl,
            @Field("carBrandId") String brandId,
            @Field("carModleId") String modelId);

    /** 按类型获取资讯列表 */
    @FormUrlEncoded
    @POST("api/v1/car/video/getUserPostList2")
    Observable<HttpResult<List<NewsListEntity>>> getNewsList(
            @Field("postType") Integer postType,
            @Field("iszonghe") Integer iszonghe,
            @Field("autoId") int autoId,
            @Field("pageSize") int pageSize);

    /** 添加帖子 */
    @FormUrlEncoded
    @POST("api/v1/cartype/adduserpost")
    Observable<HttpResult<Object>> addUserPost(
            @Field("tUser.id") String userId,
            @Field("wantCattype") String brand,
            @Field("effeccolor") String model,
            @Field("effectDate") String year,
            @Field("effeccx") String power,
            @Field("postsize") String amount,
            @Field("effecttel") String phone,
            @Field("remarks") String remarks,
            @Field("effectname") String city);

    /**
     * Uses the same adduserpost path and the same descriptive fields as addUserPost. The
     * difference is that it sends the value as id instead of tUser.id, so the server receives a
     * post identifier rather than the owning user's id.
     */
    @FormUrlEncoded
    @POST("api/v1/cartype/adduserpost")
    Observable<HttpResult<Object>> addUserPostById(
            @Field("id") String id,
            @Field("wantCattype") String brand,
            @Field("effeccolor") String model,
            @Field("effectDate") String year,
            @Field("effeccx") String power,
            @Field("postsize") String amount,
            @Field("effecttel") String phone,
            @Field("remarks") String remarks,
            @Field("effectname") String city);

    /**
     * Sends only the post id, as the single form field, to upuserpost. No user id is included in
     * the request.
     */
    @FormUrlEncoded
    @POST("api/v1/cartype/upuserpost")
    Observable<HttpResult<Object>> deleteUserPost(
            @Field("id") String postId);

    // ===============================================================
    // 评论 / 回复
    // ===============================================================

    /** 创建顶级评论 */
    @FormUrlEncoded
    @POST("api/v1/reply/addPostController")
    Observable<HttpResult<CommentListEntity>> addComment(
            @Field("fromuid") String fromUserId,
            @Field("topicid") String topicId,
            @Field("topictype") Integer topicType,
            @Field("remarks") String remarks);

    /** 创建回复 */
    @FormUrlEncoded
    @POST("api/v1/reply/addReplyController")
    Observable<HttpResult<ReplyListEntity>> addReply(
            @Field("postcommentid") String commentId,
            @Field("replyid") String replyId,
            @Field("replytype") Integer replyType,
            @Field("fromuid") String fromUserId,
            @Field("touid") String toUserId,
            @Field("remarks") String remarks);

    /** 评论列表 */
    @FormUrlEncoded
    @POST("api/v1/reply/replylist")
    Observable<HttpResult<List<CommentListEntity>>> getCommentList(
            @Field("topicid") String topicId,
            @Field("autoId") int autoId,
            @Field("pageSize") int pageSize);

    /** 删除回复 */
    @FormUrlEncoded
    @POST("api/v1/reply/delReply")
    Observable<HttpResult<Object>> deleteReply(
            @Field("fromuid") String fromUserId,
            @Field("id") String replyId);

    /**
     * Sends the same two fields as deleteReply, fromuid and id, but to the delReply2 path instead
     * of delReply.
     */
    @FormUrlEncoded
    @POST("api/v1/reply/delReply2")
    Observable<HttpResult<Object>> deleteReplyOther(
            @Field("fromuid") String fromUserId,
            @Field("id") String replyId);

    // ===============================================================
    // 通话相关
    // ===============================================================

    /** 添加通话记录 */
    @FormUrlEncoded
    @POST("api/v1/cat/tel/add/record")
    Observable<HttpResult<Object>> addCallRecord(
            @Field("userId") String userId,
            @Field("carId") String carId,
            @Field("type") int type,
            @Field("ipAddress") String ipAddress,
            @Field("callPhoneNumber") String phoneNumber);

    /** 通话记录列表 */
    @FormUrlEncoded
    @POST("api/v1/cat/tel/get/record/list")
    Observable<HttpResult<List<RecordListEntity>>> getRecordList(
            @Field("userId") String userId,
            @Field("type") int type,
            @Field("autoId") int autoId,
            @Field("pageSize") int pageSize);

    // ===============================================================
    // 文件上传
    // ===============================================================

    /** 获取 STS 临时凭证 */
    @POST("api/v1/personaluser/getsts")
    Observable<HttpResult<String>> getStsToken();

    /** 文件上传 */
    @Multipart
    @POST("api/v1/file/uploadFiles")
    Observable<HttpResult<String>> uploadFiles(
            @Part java.util.List<MultipartBody.Part> parts);

    // ===============================================================
    // 菜单 / 首页
    // ===============================================================

    /** 挂车类型列表（第二套） */
    @POST("api/v1/cartype/getTrailertype2")
    Observable<HttpResult<List<TypeListEntity>>> getTrailerTypeList();

    /** 首页菜单项 */
    @POST("api/v1/cartype/indexItem")
    Observable<HttpResult<List<MenuListEntity>>> getIndexMenu();

    /** 菜单列表 */
    @FormUrlEncoded
    @POST("api/v1/cartype/getAdminItemList")
    Observable<HttpResult<List<MenuListEntity>>> getMenuList(
            @Field("toei") String toei);

    /** APP 配置 */
    @GET("api/v1/banner/setuplist")
    Observable<HttpResult<List<AppConfigEntity>>> getAppConfig();

    // ===============================================================
    // 带默认参数的调用入口：defMask 中置位的参数使用默认值
    // ===============================================================

    final class ApiServiceDefaults {
        /**
         * Every helper in this class follows one pattern. The service comes first, then the
         * interface method's own arguments, then defMask and a trailing Object. Bit n of defMask,
         * counting parameters from zero starting just after service, marks parameter n as taking
         * its default. Here pageSize is parameter 1, so its bit is 1 << 1 = 2.
         */
        @FormUrlEncoded
        @POST("api/v1/cartype/getuserpostList")
        public static Observable<HttpResult<List<PostListEntity>>>
        getPostList(ApiService service, int autoId, int pageSize, int defMask, Object unused) {
            // The trailing argument must be null. Any other value throws
            // UnsupportedOperationException before the service method is reached, so callers
            // always pass null here.
            if (unused != null) throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getPostList");
            // Worked example: defMask 2 with pageSize 0 sends pageSize=10. defMask 0 keeps the
            // caller's value. defMask 1 is the autoId bit, which has no default in this helper, so
            // it changes nothing.
            if ((defMask & 2) != 0) pageSize = 10;
            // Returns the interface method's Observable unchanged. The helper adds no scheduling,
            // retry or error mapping of its own.
            return service.getPostList(autoId, pageSize);
        }

        /**
         * The only argument, pageSize, is parameter 0, so its bit is 1. Unlike most helpers here,
         * the default is 50 rather than 10.
         */
        @FormUrlEncoded
        @POST("api/v1/car/video/getUserPostList")
        public static Observable<HttpResult<List<NewsListEntity>>>
        getHomeNews(ApiService service, int pageSize, int defMask, Object unused) {
            // Same null guard as every other helper. A non-null final argument aborts the call
            // with an exception and no request is built.
            if (unused != null) throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getHomeNews");
            // Worked example: getHomeNews(service, 0, 1, null) sends pageSize=50, while
            // getHomeNews(service, 20, 0, null) sends pageSize=20.
            if ((defMask & 1) != 0) pageSize = 50;
            // Delegates to the service instance passed in, so whichever Retrofit-created
            // implementation the caller holds decides the base URL and the converters.
            return service.getHomeNews(pageSize);
        }

        /**
         * Of the fourteen forwarded parameters, only pageSize has a default. It sits at position
         * 13, so its bit is 1 << 13 = 8192. The nullable Integer and String filters are passed
         * through as given, and any left null are dropped from the form body.
         */
        @FormUrlEncoded
        @POST("api/v1/car/getCarListByCondition")
        public static Observable<HttpResult<List<CarListEntity>>>
        getCarList(ApiService service, int carType, Integer isBatchCar, String catTitle, String cityName,
                   String carBrandId, String carModelsId, String minPrice, String maxPrice,
                   String minCarAge, String maxCarAge, String trailerType, Integer carIsHomePage,
                   int autoId, int pageSize, int defMask, Object unused) {
            // Rejects a non-null trailing argument before any default is applied.
            if (unused != null) throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getCarList");
            // Worked example: defMask 8192 with pageSize 0 sends pageSize=10. Setting a lower bit
            // such as 1, the carType bit, has no effect because no other parameter has a default
            // here.
            if ((defMask & 8192) != 0) pageSize = 10;
            // Arguments must stay in the interface's declaration order. Most of them are Strings,
            // so swapping two of them, for example minPrice and maxPrice, still compiles but sends
            // each value under the other field name.
            return service.getCarList(carType, isBatchCar, catTitle, cityName, carBrandId, carModelsId,
                    minPrice, maxPrice, minCarAge, maxCarAge, trailerType, carIsHomePage, autoId, pageSize);
        }

        /**
         * pageSize is parameter 3, so its bit is 1 << 3 = 8. postType and iszonghe are boxed
         * Integers and may be null, in which case those fields are omitted from the request.
         */
        @FormUrlEncoded
        @POST("api/v1/car/video/getUserPostList2")
        public static Observable<HttpResult<List<NewsListEntity>>>
        getNewsList(ApiService service, Integer postType, Integer iszonghe, int autoId, int pageSize, int defMask, Object unused) {
            // Throws UnsupportedOperationException for a non-null final argument and never reaches
            // the service.
            if (unused != null) throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getNewsList");
            // Worked example: defMask 8 with pageSize 25 sends pageSize=10, because the default
            // overrides whatever value the caller supplied.
            if ((defMask & 8) != 0) pageSize = 10;
            // Forwards all four values in declaration order to getUserPostList2.
            return service.getNewsList(postType, iszonghe, autoId, pageSize);
        }

        /**
         * Here the default applies to autoId, not pageSize; this endpoint takes no pageSize.
         * autoId is parameter 2, so its bit is 4. The double price goes into the query string as
         * its Java text form, so 150000 is sent as 150000.0.
         */
        @GET("api/v1/car/getRecommendSameType")
        public static Observable<HttpResult<List<CarListEntity>>>
        getSamePriceCars(ApiService service, String carType, double price, int autoId, int defMask, Object unused) {
            // A non-null last argument stops the call with an exception.
            if (unused != null) throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getSamePriceCars");
            // Worked example: defMask 4 with autoId 37 sends autoId=0. defMask 0 sends 37.
            if ((defMask & 4) != 0) autoId = 0;
            // Passes carType, price and the possibly reset autoId to the GET query builder. A null
            // carType is left out of the query string.
            return service.getSamePriceCars(carType, price, autoId);
        }

        /**
         * pageSize is parameter 3, after userId, type and autoId, so its bit is 8.
         */
        @FormUrlEncoded
        @POST("api/v1/cat/tel/get/record/list")
        public static Observable<HttpResult<List<RecordListEntity>>>
        getRecordList(ApiService service, String userId, int type, int autoId, int pageSize, int defMask, Object unused) {
            // Same null guard on the trailing argument as the other helpers.
            if (unused != null) throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getRecordList");
            // Worked example: defMask 8 turns any pageSize into 10. The type and autoId bits (2
            // and 4) are ignored because neither has a default.
            if ((defMask & 8) != 0) pageSize = 10;
            // Delegates unchanged to the call-record list request.
            return service.getRecordList(userId, type, autoId, pageSize);
        }

        /**
         * pageSize is parameter 2, after userid and autoId, so its bit is 4.
         */
        @FormUrlEncoded
        @POST("api/v1/ca/collection/myfindCollectionList")
        public static Observable<HttpResult<List<CollectListEntity>>>
        getCollectList(ApiService service, String userid, int autoId, int pageSize, int defMask, Object unused) {
            // A non-null trailing argument throws before the request method is invoked.
            if (unused != null) throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getCollectList");
            // Worked example: defMask 4 with pageSize 0 sends pageSize=10. defMask 6 also sends
            // 10, because the extra autoId bit (2) is ignored.
            if ((defMask & 4) != 0) pageSize = 10;
            // Returns the collection-list Observable from the supplied service.
            return service.getCollectList(userid, autoId, pageSize);
        }

        /**
         * pageSize is parameter 4, after userid, carType, isBatchCar and autoId, so its bit is 1
         * << 4 = 16. isBatchCar is a String here, while getCarList takes an Integer.
         */
        @FormUrlEncoded
        @POST("api/v1/car/getCarListByCondition2")
        public static Observable<HttpResult<List<CarListEntity>>>
        getUserCarList(ApiService service, String userid, int carType, String isBatchCar, int autoId, int pageSize, int defMask, Object unused) {
            // Throws UnsupportedOperationException when the last argument is not null.
            if (unused != null) throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getCarList");
            // Worked example: defMask 16 with pageSize 0 sends pageSize=10.
            if ((defMask & 16) != 0) pageSize = 10;
            // Forwards to getCarListByCondition2, a different path from the one getCarList uses.
            return service.getUserCarList(userid, carType, isBatchCar, autoId, pageSize);
        }

        /**
         * Parameter names here are the wire names, catadder and cub, which the interface calls
         * weight and num. isBatchCar is parameter 16, so its bit is 1 << 16 = 65536.
         */
        @FormUrlEncoded
        @POST("api/v1/car/addBatchcar")
        public static Observable<HttpResult<Object>>
        publishTrailerCar(ApiService service, String userid, int carIsNew, String carImage, String remarks,
                          String xungtype, String cltype, String speedRatio, String catyouxiang, String catheight,
                          String drivingForm, String catadder, String cub, String carPrice, String catTitle,
                          String carPhone, String carContent, String isBatchCar, int defMask, Object unused) {
            // The null guard runs before the default is written, so a bad call never builds a
            // request.
            if (unused != null) throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: publishTrailerCar");
            // Worked example: defMask 65536 with isBatchCar null sends isBatchCar=6. Without that
            // bit, a null isBatchCar would be dropped from the form instead.
            if ((defMask & 65536) != 0) isBatchCar = "6";
            // The seventeen forwarded values must line up with the interface parameters one by
            // one. Since all but carIsNew are Strings, the compiler cannot catch a shifted
            // argument.
            return service.publishTrailerCar(userid, carIsNew, carImage, remarks, xungtype, cltype, speedRatio,
                    catyouxiang, catheight, drivingForm, catadder, cub, carPrice, catTitle, carPhone, carContent, isBatchCar);
        }

        /**
         * ispassed is parameter 26, the last of the forwarded values, so its bit is 1 << 26 =
         * 67108864. It is the only default this helper applies.
         */
        @FormUrlEncoded
        @POST("api/v1/car/addcar")
        public static Observable<HttpResult<Object>>
        publishCar(ApiService service, String userid, int carIsNew, String carImage, String remarks,
                   String city, String cityName, String citywr, String citywrName, String carBrandId, String carModelsId,
                   String carGearbox, String carEngine, String carDischarge, String cardTime, String carKilometre,
                   String carHorsepower, String speedRatio, String carPrice, String isbaoxian, String catTitle,
                   String carPhone, String carContent, String bargaining, String personalCar, String carPhoneVip,
                   String totckcity, int ispassed, int defMask, Object unused) {
            // Rejects a non-null trailing argument with an exception.
            if (unused != null) throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: publishCar");
            // Worked example: defMask 67108864 with ispassed 1 sends ispassed=0. Because ispassed
            // is a primitive int, it is always present in the form, defaulted or not.
            if ((defMask & 67108864) != 0) ispassed = 0;
            // Forwards all twenty-seven values in the interface's order to addcar.
            return service.publishCar(userid, carIsNew, carImage, remarks, city, cityName, citywr, citywrName,
                    carBrandId, carModelsId, carGearbox, carEngine, carDischarge, cardTime, carKilometre,
                    carHorsepower, speedRatio, carPrice, isbaoxian, catTitle, carPhone, carContent, bargaining,
                    personalCar, carPhoneVip, totckcity, ispassed);
        }

        /**
         * Mirrors getSamePriceCars, with brandId in place of price. autoId is parameter 2, so bit
         * 4 resets it to 0.
         */
        @GET("api/v1/car/getRecommendSameBrand")
        public static Observable<HttpResult<List<CarListEntity>>>
        getSameBrandCars(ApiService service, String carType, String brandId, int autoId, int defMask, Object unused) {
            // Throws if the final argument is non-null.
            if (unused != null) throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getSameBrandCars");
            // Worked example: defMask 4 with autoId 12 sends autoId=0 to getRecommendSameBrand.
            if ((defMask & 4) != 0) autoId = 0;
            // A null carType or brandId is left out of the query string rather than sent as text.
            return service.getSameBrandCars(carType, brandId, autoId);
        }

        /**
         * pageSize is parameter 5, after the four id strings and autoId, so its bit is 1 << 5 =
         * 32.
         */
        @FormUrlEncoded
        @POST("api/v1/car/video/getVideoByCondition")
        public static Observable<HttpResult<List<VideoListEntity>>>
        getVideoList(ApiService service, String carBrandId, String carModleId, String loginUserid, String userId,
                     int autoId, int pageSize, int defMask, Object unused) {
            // Same guard as the other helpers: the trailing argument must be null.
            if (unused != null) throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getVideoList");
            // Worked example: defMask 32 sends pageSize=10. Bits for the id strings (1, 2, 4, 8)
            // and for autoId (16) have no effect.
            if ((defMask & 32) != 0) pageSize = 10;
            // Null id strings are omitted from the form, so callers can leave out filters they do
            // not need.
            return service.getVideoList(carBrandId, carModleId, loginUserid, userId, autoId, pageSize);
        }

        /**
         * pageSize is parameter 2, after userId and autoId, so its bit is 4.
         */
        @FormUrlEncoded
        @POST("api/v1/car/video/getVideoList")
        public static Observable<HttpResult<List<VideoListEntity>>>
        getUserVideoList(ApiService service, String userId, int autoId, int pageSize, int defMask, Object unused) {
            // A non-null final argument aborts with UnsupportedOperationException.
            if (unused != null) throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getVideoList");
            // Worked example: defMask 4 with pageSize 0 sends pageSize=10.
            if ((defMask & 4) != 0) pageSize = 10;
            // Delegates to getVideoList, a different path from getVideoByCondition.
            return service.getUserVideoList(userId, autoId, pageSize);
        }

        /**
         * pageSize is parameter 2, so its bit is 4.
         */
        @FormUrlEncoded
        @POST("api/v1/car/message/myMessage")
        public static Observable<HttpResult<List<MessageListEntity>>>
        getMessageList(ApiService service, String userid, int autoId, int pageSize, int defMask, Object unused) {
            // Throws for a non-null trailing argument.
            if (unused != null) throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getMessageList");
            // Worked example: defMask 4 sends pageSize=10 whatever the caller passed.
            if ((defMask & 4) != 0) pageSize = 10;
            // Returns the message-list Observable from the supplied service.
            return service.getMessageList(userid, autoId, pageSize);
        }

        /**
         * pageSize is parameter 2, after userid and autoId, so its bit is 4. The target path is
         * the same one getPostList uses; this request differs only by also sending userid.
         */
        @FormUrlEncoded
        @POST("api/v1/cartype/getuserpostList")
        public static Observable<HttpResult<List<PostListEntity>>>
        getUserPostList(ApiService service, String userid, int autoId, int pageSize, int defMask, Object unused) {
            // A non-null last argument throws before delegation.
            if (unused != null) throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getPostList");
            // Worked example: defMask 4 with pageSize 0 sends pageSize=10.
            if ((defMask & 4) != 0) pageSize = 10;
            // Forwards userid, autoId and pageSize to getuserpostList.
            return service.getUserPostList(userid, autoId, pageSize);
        }

        /**
         * pageSize is parameter 2, after topicid and autoId, so its bit is 4.
         */
        @FormUrlEncoded
        @POST("api/v1/reply/replylist")
        public static Observable<HttpResult<List<CommentListEntity>>>
        getCommentList(ApiService service, String topicid, int autoId, int pageSize, int defMask, Object unused) {
            // Rejects a non-null trailing argument with an exception.
            if (unused != null) throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getCommentList");
            // Worked example: defMask 4 sends pageSize=10. defMask 0 keeps the caller's value.
            if ((defMask & 4) != 0) pageSize = 10;
            // Delegates to replylist and returns the comment-list Observable unchanged.
            return service.getCommentList(topicid, autoId, pageSize);
        }
    }
}
