/*
 * Loads the lists behind the home page and the paged list screens (videos, cars, news, purchase
 * requests, banners, menus and news types) and publishes each result into an ObservableData holder
 * that callers read through this presenter. Every load method follows the same path: it builds a
 * cache key and a Gson TypeToken for HttpResult<List<…>>, then gets a nullable service call from
 * ApiClient. HttpCacheSource.fetch combines the three, and the result is composed with
 * RxSchedulers.ioMain and subscribed with an HttpObserver. The paged loaders post loadingData only
 * for network results and send failures to errorData. The home-section loaders post every result
 * and only log their failures. Some holders are fed by two loaders: videoList by loadVideoList and
 * loadHomeVideo, and postList by loadPostList and loadHomePost.
 */
package com.zalnevex.app.ui.index

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.logex.utils.Logger
import com.zalnevex.app.api.ApiClient
import com.zalnevex.app.api.HttpObserver
import com.zalnevex.app.base.BasePresenter
import com.zalnevex.app.base.ObservableData
import com.zalnevex.app.base.RxSchedulers
import com.zalnevex.app.cache.HttpCacheSource
import com.zalnevex.app.model.CarListEntity
import com.zalnevex.app.model.HomeBannerEntity
import com.zalnevex.app.model.HttpResult
import com.zalnevex.app.model.MenuListEntity
import com.zalnevex.app.model.NewsListEntity
import com.zalnevex.app.model.NewsTypeEntity
import com.zalnevex.app.model.PostListEntity
import com.zalnevex.app.model.VideoListEntity

/**
 * The loadingData and errorData holders, along with pageRequest, come from BasePresenter. This
 * class only posts to them and passes subscriptions to pageRequest.
 */
class HomePresenter(context: Context) : BasePresenter(context) {

    /** 首页Banner列表数据 */
    var homeBanners: ObservableData<List<HomeBannerEntity>>? = null
        get() {
            // The holder is created on first read and then kept, so the getter returns the same
            // non-null instance from then on even though the type is nullable. The private setter
            // means code outside this class cannot replace it, so observers attached early keep
            // seeing later posts.
            if (field == null) field = ObservableData()
            return field
        }
        private set

    /** 首页菜单列表数据 */
    var homeMenus: ObservableData<List<MenuListEntity>>? = null
        get() {
            if (field == null) field = ObservableData()
            return field
        }
        private set

    /** 首页新闻列表数据 */
    var homeNews: ObservableData<List<NewsListEntity>>? = null
        get() {
            if (field == null) field = ObservableData()
            return field
        }
        private set

    /** 首页推荐车列表数据 */
    var homeRecommendCars: ObservableData<List<CarListEntity>>? = null
        get() {
            if (field == null) field = ObservableData()
            return field
        }
        private set

    /** 求购信息列表数据 */
    var postList: ObservableData<List<PostListEntity>>? = null
        get() {
            // This holder is shared by loadPostList and loadHomePost, so whichever of their
            // results is posted last is the value observers see.
            if (field == null) field = ObservableData()
            return field
        }
        private set

    /** 视频列表数据 */
    var videoList: ObservableData<List<VideoListEntity>>? = null
        get() {
            // This holder is shared by loadVideoList and loadHomeVideo, and the later post
            // overwrites the earlier one.
            if (field == null) field = ObservableData()
            return field
        }
        private set

    /** 车源列表数据 */
    var carList: ObservableData<List<CarListEntity>>? = null
        get() {
            // This holder is separate from homeRecommendCars, although both are filled from
            // getCarList. Recommended cars therefore never replace the filtered list.
            if (field == null) field = ObservableData()
            return field
        }
        private set

    /** 新闻类型列表数据 */
    var newsTypes: ObservableData<List<NewsTypeEntity>>? = null
        get() {
            if (field == null) field = ObservableData()
            return field
        }
        private set

    /** 新闻列表数据 */
    var newsList: ObservableData<List<NewsListEntity>>? = null
        get() {
            // This holder is separate from homeNews, so the home news section and the paged news
            // list can hold different data at the same time.
            if (field == null) field = ObservableData()
            return field
        }
        private set

    /**
     * The cache key depends only on autoId: for example, autoId 20 gives "getVideoList?autoId=20".
     * Each autoId value is therefore cached on its own. The four leading nulls and the fixed 10
     * are passed unchanged to getVideoList.
     */
    fun loadVideoList(autoId: Int) {
        // 缓存key
        val apiName = "getVideoList?autoId=$autoId"
        // 获取返回数据类型
        val type = VideoListResultType().type
        // 网络请求
        val service = ApiClient.getOrCreateApiService()?.getVideoList(null, null, null, null, autoId, 10)
        // 带缓存的数据请求
        val cacheHttpSource = HttpCacheSource.fetch(apiName, type, service)
        cacheHttpSource.compose(RxSchedulers.ioMain())
                .subscribeWith(object : HttpObserver<List<VideoListEntity>>(autoId == 0, apiName) {
                    override fun onSuccess(data: List<VideoListEntity>, isCache: Boolean) {
                        videoList?.post(data)
                        // 如果不是缓存数据则发布请求完成状态
                        if (!isCache) {
                            loadingData.post(true)
                        }
                    }

                    override fun onError(msg: String) {
                        // On failure the list holder is not touched, so observers keep the last
                        // list they received. Only errorData gets the message.
                        errorData.post(msg)
                    }
                })
    }

    /**
     * Key example: loadCarList() gives "getCarList?isHomePage=null&autoId=0" plus the filters, since
     * a null Int prints as "null" in a string template. The filters narrow the used-car list.
     */
    fun loadCarList(isHomePage: Int? = null, autoId: Int = 0, pageSize: Int = 10, keyword: String? = null,
                    city: String? = null, brandId: String? = null, modelId: String? = null, minPrice: String? = null,
                    maxPrice: String? = null, minAge: String? = null, maxAge: String? = null) {
        // 缓存key
        val apiName = "getCarList?isHomePage=$isHomePage&autoId=$autoId" +
                "&$keyword&$city&$brandId&$modelId&$minPrice-$maxPrice&$minAge-$maxAge"
        // The filters are added by position, without names, and a null prints as "null". For
        // example, keyword "bmw" with every other filter null adds
        // "&bmw&null&null&null&null-null&null-null". A value typed as keyword and the same value
        // typed as city therefore give different keys, because they sit in different slots.
        val type = CarListResultType().type
        // The fixed 1 in the first argument and the null slots are passed as they stand. The
        // caller's filters, isHomePage, autoId and pageSize go into the remaining positions in the
        // same order as the parameters.
        val service = ApiClient.getOrCreateApiService()?.getCarList(1, null, keyword, city, brandId, modelId, minPrice, maxPrice,
                minAge, maxAge, null, isHomePage, autoId, pageSize)
        val cacheHttpSource = HttpCacheSource.fetch(apiName, type, service)
        // The subscription returned by subscribeWith is passed, together with autoId, to
        // pageRequest from BasePresenter.
        cacheHttpSource.compose(RxSchedulers.ioMain())
                .subscribeWith(object : HttpObserver<List<CarListEntity>>(autoId == 0, apiName) {
                    override fun onSuccess(data: List<CarListEntity>, isCache: Boolean) {
                        carList?.post(data)
                        // 如果不是缓存数据则发布请求完成状态
                        if (!isCache) {
                            loadingData.post(true)
                        }
                    }

                    override fun onError(msg: String) {
                        errorData.post(msg)
                    }
                })
                .also { pageRequest(autoId, it) }
    }

    /**
     * postType and isAll are nullable and print as "null" in the key. For example, (null, 1, 0)
     * gives "getNewsList?postType=null&isAll=1&autoId=0", so a null filter and an explicit value
     * are cached apart.
     */
    fun loadNewsList(postType: Int?, isAll: Int?, autoId: Int) {
        // 缓存key
        val apiName = "getNewsList?postType=$postType&isAll=$isAll&autoId=$autoId"
        // 获取返回数据类型
        val type = NewsListResultType().type
        // 网络请求
        val service = ApiClient.getOrCreateApiService()?.getNewsList(postType, isAll, autoId, 10)
        // 带缓存的数据请求
        val cacheHttpSource = HttpCacheSource.fetch(apiName, type, service)
        cacheHttpSource.compose(RxSchedulers.ioMain())
                .subscribeWith(object : HttpObserver<List<NewsListEntity>>(autoId == 0, apiName) {
                    override fun onSuccess(data: List<NewsListEntity>, isCache: Boolean) {
                        newsList?.post(data)
                        // 如果不是缓存数据则发布请求完成状态
                        if (!isCache) {
                            loadingData.post(true)
                        }
                    }

                    override fun onError(msg: String) {
                        errorData.post(msg)
                    }
                })
                .also { pageRequest(autoId, it) }
    }

    /**
     * The key holds only autoId, and the request asks getPostList for autoId with a fixed 10. Its
     * results go to postList, the same holder that loadHomePost uses.
     */
    fun loadPostList(autoId: Int) {
        // 缓存key
        val apiName = "getPostList?autoId=$autoId"
        // 获取返回数据类型
        val type = PostListResultType().type
        // 网络请求
        val service = ApiClient.getOrCreateApiService()?.getPostList(autoId, 10)
        // 带缓存的数据请求
        val cacheHttpSource = HttpCacheSource.fetch(apiName, type, service)
        cacheHttpSource.compose(RxSchedulers.ioMain())
                .subscribeWith(object : HttpObserver<List<PostListEntity>>(autoId == 0, apiName) {
                    override fun onSuccess(data: List<PostListEntity>, isCache: Boolean) {
                        postList?.post(data)
                        // 如果不是缓存数据则发布请求完成状态
                        if (!isCache) {
                            loadingData.post(true)
                        }
                    }

                    override fun onError(msg: String) {
                        errorData.post(msg)
                    }
                })
    }

    /**
     * The key "getHomeBanner" is fixed, so there is a single cached copy. It is reused both as the
     * cache key and as the observer's name, with the flag set to true. This loader does not post
     * loadingData.
     */
    fun loadHomeBanner() {
        val type = HomeBannerResultType().type
        val service = ApiClient.getOrCreateApiService()?.getHomeBanners()
        val cacheHttpSource = HttpCacheSource.fetch("getHomeBanner", type, service)
        cacheHttpSource.compose(RxSchedulers.ioMain())
                .subscribeWith(object : HttpObserver<List<HomeBannerEntity>>(true, "getHomeBanner") {
                    // The result is posted whether or not it came from the cache, so homeBanners
                    // can update twice in one load, first with cached data and then with network
                    // data.
                    override fun onSuccess(data: List<HomeBannerEntity>, isCache: Boolean) {
                        homeBanners?.post(data)
                    }

                    // Failures are only logged. errorData is not posted, so a banner failure does
                    // not reach the page's error observers, and the last banners stay in place.
                    override fun onError(msg: String) {
                        Logger.e("获取HomeBanner失败>>>$msg")
                    }
                })
    }

    fun loadHomeMenu() {
        val type = MenuResultType().type
        val service = ApiClient.getOrCreateApiService()?.getIndexMenu()
        val cacheHttpSource = HttpCacheSource.fetch("getHomeMenu", type, service)
        cacheHttpSource.compose(RxSchedulers.ioMain())
                .subscribeWith(object : HttpObserver<List<MenuListEntity>>(true, "getHomeMenu") {
                    override fun onSuccess(data: List<MenuListEntity>, isCache: Boolean) {
                        homeMenus?.post(data)
                    }

                    override fun onError(msg: String) {
                        Logger.e("获取首页菜单失败>>>$msg")
                    }
                })
    }

    fun loadHomeNews() {
        val type = HomeNewsResultType().type
        // The home news request passes 50 to getHomeNews. The result goes to homeNews rather than
        // newsList.
        val service = ApiClient.getOrCreateApiService()?.getHomeNews(50)
        val cacheHttpSource = HttpCacheSource.fetch("getHomeNews", type, service)
        cacheHttpSource.compose(RxSchedulers.ioMain())
                .subscribeWith(object : HttpObserver<List<NewsListEntity>>(true, "getHomeNews") {
                    override fun onSuccess(data: List<NewsListEntity>, isCache: Boolean) {
                        homeNews?.post(data)
                    }

                    override fun onError(msg: String) {
                        Logger.e("获取首页新闻失败>>>$msg")
                    }
                })
    }

    fun loadHomeRecommend() {
        val type = RecommendCarResultType().type
        // This calls the same getCarList as loadCarList, but with 9 as the first argument, autoId
        // 0 and 10 as the last argument. The key "getHomeRecommend" keeps this result cached apart
        // from every key that loadCarList builds.
        val service = ApiClient.getOrCreateApiService()?.getCarList(9, null, null, null, null, null, null, null, null, null,
                null, null, 0, 10)
        val cacheHttpSource = HttpCacheSource.fetch("getHomeRecommend", type, service)
        cacheHttpSource.compose(RxSchedulers.ioMain())
                .subscribeWith(object : HttpObserver<List<CarListEntity>>(true, "getHomeRecommend") {
                    override fun onSuccess(data: List<CarListEntity>, isCache: Boolean) {
                        homeRecommendCars?.post(data)
                    }

                    override fun onError(msg: String) {
                        Logger.e("获取首页推荐车辆失败>>>$msg")
                    }
                })
    }

    fun loadHomePost() {
        val type = HomePostResultType().type
        // The call passes autoId 0 and 8 under the key "getHomePost". Because the result is posted
        // to postList, a later loadPostList result replaces it, and a later home result replaces a
        // paged one in the same way.
        val service = ApiClient.getOrCreateApiService()?.getPostList(0, 8)
        val cacheHttpSource = HttpCacheSource.fetch("getHomePost", type, service)
        cacheHttpSource.compose(RxSchedulers.ioMain())
                .subscribeWith(object : HttpObserver<List<PostListEntity>>(true, "getHomePost") {
                    override fun onSuccess(data: List<PostListEntity>, isCache: Boolean) {
                        postList?.post(data)
                    }

                    override fun onError(msg: String) {
                        Logger.e("获取首页求购信息失败>>>$msg")
                    }
                })
    }

    fun loadHomeVideo() {
        val type = HomeVideoResultType().type
        // The arguments are the same as in loadVideoList(0), but the key "getHomeVideo" stores a
        // separate cached copy from "getVideoList?autoId=0". Both loaders post to videoList.
        val service = ApiClient.getOrCreateApiService()?.getVideoList(null, null, null, null, 0, 10)
        val cacheHttpSource = HttpCacheSource.fetch("getHomeVideo", type, service)
        cacheHttpSource.compose(RxSchedulers.ioMain())
                .subscribeWith(object : HttpObserver<List<VideoListEntity>>(true, "getHomeVideo") {
                    override fun onSuccess(data: List<VideoListEntity>, isCache: Boolean) {
                        videoList?.post(data)
                    }

                    override fun onError(msg: String) {
                        Logger.e("获取首页视频失败>>>$msg")
                    }
                })
    }

    /**
     * News types use the fixed key "getNewsType" and post every result, cached or fresh, to
     * newsTypes. Failures are only logged.
     */
    fun loadNewsTypes() {
        val type = NewsTypeResultType().type
        val service = ApiClient.getOrCreateApiService()?.getNewsTypes()
        val cacheHttpSource = HttpCacheSource.fetch("getNewsType", type, service)
        cacheHttpSource.compose(RxSchedulers.ioMain())
                .subscribeWith(object : HttpObserver<List<NewsTypeEntity>>(true, "getNewsType") {
                    override fun onSuccess(data: List<NewsTypeEntity>, isCache: Boolean) {
                        newsTypes?.post(data)
                    }

                    override fun onError(msg: String) {
                        Logger.e("获取新闻类型失败>>>$msg")
                    }
                })
    }

    /**
     * 视频列表结果
     */
    class VideoListResultType : TypeToken<HttpResult<List<VideoListEntity>>>()

    /**
     * 车源列表结果
     */
    class CarListResultType : TypeToken<HttpResult<List<CarListEntity>>>()

    /**
     * 新闻列表结果
     */
    class NewsListResultType : TypeToken<HttpResult<List<NewsListEntity>>>()

    /**
     * 求购信息列表结果
     */
    class PostListResultType : TypeToken<HttpResult<List<PostListEntity>>>()

    /**
     * 新闻类型列表结果
     */
    class NewsTypeResultType : TypeToken<HttpResult<List<NewsTypeEntity>>>()

    /**
     * 首页Banner列表结果
     */
    class HomeBannerResultType : TypeToken<HttpResult<List<HomeBannerEntity>>>()

    /**
     * 首页菜单列表结果
     */
    class MenuResultType : TypeToken<HttpResult<List<MenuListEntity>>>()

    /**
     * 首页新闻列表结果
     */
    class HomeNewsResultType : TypeToken<HttpResult<List<NewsListEntity>>>()

    /**
     * 首页推荐车列表结果
     */
    class RecommendCarResultType : TypeToken<HttpResult<List<CarListEntity>>>()

    /**
     * 首页求购信息列表结果
     */
    class HomePostResultType : TypeToken<HttpResult<List<PostListEntity>>>()

    /**
     * 首页视频列表结果
     */
    class HomeVideoResultType : TypeToken<HttpResult<List<VideoListEntity>>>()
}
