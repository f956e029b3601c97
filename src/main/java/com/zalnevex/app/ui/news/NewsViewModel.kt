/*
 * Serves the news screens. It loads news lists, recommended cars and comments through
 * HttpCacheSource with a cache key built from the query, and sends comment and reply writes
 * straight to the API service without a cache. Each result lands in an ObservableData that the
 * view observes. Failures go to errorData from BasePresenter, except in loadRecommendCars and
 * submitAction, which ignore them. Adding or deleting a comment also posts a CommentEvent on RxBus
 * that carries the topic id.
 */
package com.zalnevex.app.ui.news

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.zalnevex.app.UserManager
import com.zalnevex.app.api.ApiClient
import com.zalnevex.app.api.HttpObserver
import com.zalnevex.app.base.BasePresenter
import com.zalnevex.app.base.ObservableData
import com.zalnevex.app.base.RxBus
import com.zalnevex.app.base.RxSchedulers
import com.zalnevex.app.cache.HttpCacheSource
import com.zalnevex.app.model.CarListEntity
import com.zalnevex.app.model.CommentListEntity
import com.zalnevex.app.model.HttpResult
import com.zalnevex.app.model.NewsListEntity
import com.zalnevex.app.model.ReplyListEntity
import com.zalnevex.app.model.event.CommentEvent

/**
 * 新闻资讯模块ViewModel
 */
class NewsViewModel(context: Context) : BasePresenter(context) {

    /**
     * 新闻列表LiveData
     */
    private var newsListLiveData: ObservableData<List<NewsListEntity>>? = null
    /**
     * The holder is created on the first call and reused afterwards, so every caller gets the same
     * instance and, within this class, never null.
     */
    fun getNewsListLiveData(): ObservableData<List<NewsListEntity>>? {
        if (newsListLiveData == null) {
            newsListLiveData = ObservableData()
        }
        return newsListLiveData
    }

    /**
     * 车型列表LiveData
     */
    private var carListLiveData: ObservableData<List<CarListEntity>>? = null
    /**
     * The same lazy creation as getNewsListLiveData, for the recommended-car list.
     */
    fun getCarListLiveData(): ObservableData<List<CarListEntity>>? {
        if (carListLiveData == null) {
            carListLiveData = ObservableData()
        }
        return carListLiveData
    }

    /**
     * 评论列表LiveData
     */
    val commentListLiveData = ObservableData<List<CommentListEntity>>()

    /**
     * 添加评论LiveData
     */
    val commentLiveData = ObservableData<CommentListEntity>()

    /**
     * 回复评论LiveData
     */
    val replyLiveData = ObservableData<ReplyListEntity>()

    /**
     * Set to the commentId passed to deleteComment once the server reports success.
     */
    val deleteCommentLiveData = ObservableData<String>()

    /**
     * Set to the replyId passed to deleteReply once the server reports success.
     */
    val deleteReplyLiveData = ObservableData<String>()

    /**
     * 获取新闻列表
     */
    fun loadNewsList(postType: Int?, isAll: Int?) {
        // Both filters go into the key, so each postType and isAll pair is cached separately. A
        // null filter appears as the text null: postType 1 with isAll null gives
        // getNewsList?postType=1&isAll=null.
        val key = "getNewsList?postType=" + postType + "&isAll=" + isAll
        val type = object : TypeToken<HttpResult<List<NewsListEntity>>>() {}.type
        // The trailing 0 and 6 are fixed and are not part of the key, so every call for a filter
        // pair asks for the same slice and shares one cache entry.
        val observable = ApiClient.getOrCreateApiService()?.getNewsList(
            postType,
            isAll,
            0,
            6
        )

        HttpCacheSource.fetch(key = key, typeToken = type, observable = observable)
            .compose(RxSchedulers.ioMain())
            .subscribeWith(object : HttpObserver<Any>(showDialog = true, tag = key) {
                // The observer is typed Any, so the list is cast back without a check. Because of
                // erasure, elements of another type would fail only when they are used.
                override fun onSuccess(data: Any, fromCache: Boolean) {
                    @Suppress("UNCHECKED_CAST")
                    onListResult(data as List<NewsListEntity>?, fromCache)
                }

                override fun onError(message: String) {
                    errorData.setValue(message)
                }

                private fun onListResult(dataList: List<NewsListEntity>?, fromCache: Boolean) {
                    getNewsListLiveData()?.setValue(dataList)
                }
            })
    }

    /**
     * 获取推荐车型
     */
    fun loadRecommendCars(brandId: String?) {
        // Only brandId is in the key. carType is fixed at 9 and every other filter is null.
        val key = "getRecommendCars?brandId=" + brandId
        val type = object : TypeToken<HttpResult<List<CarListEntity>>>() {}.type
        val observable = ApiClient.getOrCreateApiService()?.getCarList(
            9, null, null, null, brandId, null, null, null, null, null, null, null, 0, 10
        )

        HttpCacheSource.fetch(key = key, typeToken = type, observable = observable)
            .compose(RxSchedulers.ioMain())
            .subscribeWith(object : HttpObserver<Any>(showDialog = true, tag = key) {
                override fun onSuccess(data: Any, fromCache: Boolean) {
                    @Suppress("UNCHECKED_CAST")
                    onListResult(data as List<CarListEntity>?, fromCache)
                }

                override fun onError(message: String) {
                }

                private fun onListResult(dataList: List<CarListEntity>?, fromCache: Boolean) {
                    getCarListLiveData()?.setValue(dataList)
                }
            })
    }

    /**
     * 获取评论列表
     */
    fun loadComments(topicId: String?, autoId: Int) {
        // Each topicId and autoId pair gets its own key: topicId abc with autoId 0 gives
        // getCommentList?topicId=abc&autoId=0.
        val key = "getCommentList?topicId=" + topicId + "&autoId=" + autoId

        val type = object : TypeToken<HttpResult<List<CommentListEntity>>>() {}.type
        val observable = ApiClient.getOrCreateApiService()?.getCommentList(topicId, autoId, 10)

        HttpCacheSource.fetch(key = key, typeToken = type, observable = observable)
            .compose(RxSchedulers.ioMain())
            .subscribeWith(object : HttpObserver<Any>(autoId == 0, tag = key) {
                override fun onSuccess(data: Any, fromCache: Boolean) {
                    @Suppress("UNCHECKED_CAST")
                    onListResult(data as List<CommentListEntity>?, fromCache)
                }

                override fun onError(message: String) {
                    errorData.setValue(message)
                }

                private fun onListResult(dataList: List<CommentListEntity>?, fromCache: Boolean) {
                    commentListLiveData.setValue(dataList)
                }
            })
    }

    /**
     * 添加评论
     */
    fun postComment(topicId: String?, content: String?) {
        // If getOrCreateApiService returns null, the safe calls skip the whole chain, so nothing
        // is emitted, not even an error.
        ApiClient.getOrCreateApiService()?.addComment(
            UserManager.getUserId(),
            topicId,
            0,
            content
        )?.compose(RxSchedulers.ioMain())?.subscribeWith(object : HttpObserver<CommentListEntity>() {
            override fun onSuccess(data: CommentListEntity, fromCache: Boolean) {
                // The view gets the new comment before the event is posted, and the event leaves
                // type unset, whereas deleteComment sets it.
                commentLiveData.setValue(data)
                // 发送评论事件，刷新页面
                val event = CommentEvent()
                event.id = topicId
                RxBus.getInstance().post(event)
            }

            override fun onError(message: String) {
                errorData.setValue(message)
            }
        })
    }

    fun deleteComment(topicId: String?, commentId: String?) {
        // This calls deleteReply on the service with the comment id, while deleteReply in this
        // class uses deleteReplyOther.
        ApiClient.getOrCreateApiService()?.deleteReply(
            UserManager.getUserId(),
            commentId
        )?.compose(RxSchedulers.ioMain())?.subscribeWith(object : HttpObserver<Any>() {
            override fun onSuccess(data: Any, fromCache: Boolean) {
                deleteCommentLiveData.setValue(commentId)
                val event = CommentEvent()
                event.id = topicId
                // Type 1 distinguishes this event from the one postComment posts, which carries
                // only the id.
                event.type = 1
                RxBus.getInstance().post(event)
            }

            override fun onError(message: String) {
                errorData.setValue(message)
            }
        })
    }

    /**
     * 删除回复
     */
    fun deleteReply(replyId: String?) {
        ApiClient.getOrCreateApiService()?.deleteReplyOther(
            UserManager.getUserId(),
            replyId
        )?.compose(RxSchedulers.ioMain())?.subscribeWith(object : HttpObserver<Any>() {
            // Deletion only updates deleteReplyLiveData and posts no CommentEvent.
            override fun onSuccess(data: Any, fromCache: Boolean) {
                deleteReplyLiveData.setValue(replyId)
            }

            override fun onError(message: String) {
                errorData.setValue(message)
            }
        })
    }

    /**
     * 回复评论
     */
    fun replyComment(commentId: String?, replyId: String?, replyType: Int?, replyUserId: String?, content: String?) {
        // The current user's id from UserManager sits between replyType and replyUserId in the
        // call. On success only replyLiveData changes, and no CommentEvent is posted.
        ApiClient.getOrCreateApiService()?.addReply(
            commentId,
            replyId,
            replyType,
            UserManager.getUserId(),
            replyUserId,
            content
        )?.compose(RxSchedulers.ioMain())?.subscribeWith(object : HttpObserver<ReplyListEntity>() {
            override fun onSuccess(data: ReplyListEntity, fromCache: Boolean) {
                replyLiveData.setValue(data)
            }

            override fun onError(message: String) {
                errorData.setValue(message)
            }
        })
    }

    /**
     * Both callbacks are empty, so the caller learns nothing of the outcome, and a null service
     * skips the request entirely.
     */
    fun submitAction(newsId: String?, actionType: Int) {
        ApiClient.getOrCreateApiService()?.submitNewsAction(newsId, actionType)
            ?.compose(RxSchedulers.ioMain())
            ?.subscribeWith(object : HttpObserver<Any>() {
                override fun onSuccess(data: Any, fromCache: Boolean) {
                }

                override fun onError(message: String) {
                }
            })
    }
}
