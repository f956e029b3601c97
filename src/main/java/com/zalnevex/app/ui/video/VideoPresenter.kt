/*
 * Loads and posts data for video screens: video feeds, a video's user, comments and replies, car
 * types, uploads and publishing. Each public method builds a request from ApiClient's service,
 * runs it through RxSchedulers.ioMain, and hands it to an HttpObserver whose onSuccess posts to
 * one ObservableData and whose onError posts to errorData. Read requests go through
 * HttpCacheSource.fetch with a string key built from their arguments. uploadVideo yields hosted
 * video and cover URLs in a SourceUpEntity, while publishVideo takes a video URL and an image URL
 * to save a post.
 */
package com.zalnevex.app.ui.video

import android.content.Context
import android.media.ThumbnailUtils
import android.provider.MediaStore
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.google.gson.reflect.TypeToken
import com.logex.utils.AESUtils
import com.logex.utils.GsonUtil
import com.logex.utils.ImageUtils
import com.logex.utils.Logger
import com.zalnevex.app.api.ApiClient
import com.zalnevex.app.api.HttpObserver
import com.zalnevex.app.base.RxBus
import com.zalnevex.app.base.ObservableData
import com.zalnevex.app.base.BasePresenter
import com.zalnevex.app.base.RxSchedulers
import com.zalnevex.app.cache.HttpCacheSource
import com.zalnevex.app.UserManager
import com.zalnevex.app.model.AliyunStsEntity
import com.zalnevex.app.model.CarTypeEntity
import com.zalnevex.app.model.CommentListEntity
import com.zalnevex.app.model.HttpResult
import com.zalnevex.app.model.ReplyListEntity
import com.zalnevex.app.model.SourceUpEntity
import com.zalnevex.app.model.VideoListEntity
import com.zalnevex.app.model.VideoUserEntity
import com.zalnevex.app.model.event.CommentEvent
import java.io.File
import java.util.UUID

class VideoPresenter(context: Context) : BasePresenter(context) {
    
    /**
     * Every subject from here to replyIdSubject starts null and is built on first use by its
     * matching getter. Callbacks post through the getter too, so views and callbacks reach the
     * same instance whichever of them calls first.
     */
    private var videoListSubject: ObservableData<List<VideoListEntity>>? = null
    private var carTypeSubject: ObservableData<CarTypeEntity>? = null
    private var sourceUpSubject: ObservableData<SourceUpEntity>? = null
    private var videoUserSubject: ObservableData<VideoUserEntity>? = null
    private var commentListSubject: ObservableData<List<CommentListEntity>>? = null
    private var commentSubject: ObservableData<CommentListEntity>? = null
    private var replySubject: ObservableData<ReplyListEntity>? = null
    private var commentIdSubject: ObservableData<String>? = null
    private var replyIdSubject: ObservableData<String>? = null
    /**
     * Unlike the subjects above, publishData is created with the presenter and exposed directly.
     * publishVideo posts the raw server data to it.
     */
    val publishData = ObservableData<Any>()
    
    fun getVideoList(brandId: String?, modelId: String?, userId: String?, autoId: Int) {
        // The key holds every argument, so each filter and autoId combination is cached on its
        // own. A null argument is written as the text "null", so null and the string "null" share
        // one entry.
        val cacheKey = "getVideoList?brandId=${brandId}&modelId=${modelId}&userId=${userId}&autoId=${autoId}"
        // The TypeToken keeps the generic HttpResult<List<VideoListEntity>> type at run time,
        // which a plain class literal would lose. It is passed to HttpCacheSource.fetch together
        // with the key.
        val type = object : TypeToken<HttpResult<List<VideoListEntity>>>() {}.type
        // getOrCreateApiService can return null, so api is nullable here. The signed-in user's id
        // from UserManager is sent alongside the userId filter.
        val api = ApiClient.getOrCreateApiService()?.getVideoList(brandId, modelId, UserManager.getUserId(), userId, autoId, 10)
        
        // pageRequest receives autoId and the new disposable. autoId 0 is also the only value that
        // makes the observer's first argument true, so the first page and later pages are told
        // apart by the same value.
        addDisposable(HttpCacheSource.fetch(cacheKey, type, api)
            .compose(RxSchedulers.ioMain())
            .subscribeWith(object : HttpObserver<List<VideoListEntity>>(autoId == 0, cacheKey) {
                override fun onSuccess(data: List<VideoListEntity>, fromCache: Boolean) {
                    getVideoListSubject()?.post(data)
                    // loadingData fires only for a non-empty result. An empty list still
                    // reaches the subject, so the view can clear itself.
                    if (data.isNotEmpty()) {
                        loadingData.post(true)
                    }
                }
                override fun onError(message: String) {
                    errorData.post(message)
                }
            })
            .also { pageRequest(autoId, it) })
    }
    
    fun getVideoUser(userId: String?) {
        val cacheKey = "getVideoUser?userId=${userId}"
        val type = object : TypeToken<HttpResult<VideoUserEntity>>() {}.type
        val api = ApiClient.getOrCreateApiService()?.getVideoUser(userId)
        
        addDisposable(HttpCacheSource.fetch(cacheKey, type, api)
            .compose(RxSchedulers.ioMain())
            .subscribeWith(object : HttpObserver<VideoUserEntity>(true, cacheKey) {
                override fun onSuccess(data: VideoUserEntity, fromCache: Boolean) {
                    getVideoUserSubject()?.post(data)
                }
                override fun onError(message: String) {
                    errorData.post(message)
                }
            }))
    }
    
    fun getCommentList(topicId: String?, autoId: Int) {
        val cacheKey = "getCommentList?topicId=${topicId}&autoId=${autoId}"
        val type = object : TypeToken<HttpResult<List<CommentListEntity>>>() {}.type
        val api = ApiClient.getOrCreateApiService()?.getCommentList(topicId, autoId, 10)
        
        addDisposable(HttpCacheSource.fetch(cacheKey, type, api)
            .compose(RxSchedulers.ioMain())
            .subscribeWith(object : HttpObserver<List<CommentListEntity>>(autoId == 0, cacheKey) {
                override fun onSuccess(data: List<CommentListEntity>, fromCache: Boolean) {
                    getCommentListSubject()?.post(data)
                }
                override fun onError(message: String) {
                    errorData.post(message)
                }
            }))
    }
    
    fun addComment(topicId: String?, content: String?) {
        // Posting a comment uses no cache key, so the call goes straight from the service to the
        // observer. The fixed 1 is passed as is.
        val api = ApiClient.getOrCreateApiService()?.addComment(UserManager.getUserId(), topicId, 1, content)
        api?.compose(RxSchedulers.ioMain())
            ?.subscribeWith(object : HttpObserver<CommentListEntity>() {
                override fun onSuccess(data: CommentListEntity, fromCache: Boolean) {
                    getCommentSubject()?.post(data)
                    // After the new comment reaches the comment subject, a CommentEvent with the
                    // topic id goes out on RxBus so screens outside this presenter can react to
                    // the same topic. deleteComment sends the same event with type 1.
                    val event = CommentEvent()
                    event.id = topicId
                    RxBus.getInstance().post(event)
                }
                override fun onError(message: String) {
                    errorData.post(message)
                }
            })
    }
    
    fun addReply(commentId: String?, replyId: String?, replyType: Int?, toUserId: String?, content: String?) {
        // The request carries commentId, replyId, replyType and toUserId exactly as given, plus
        // the signed-in user's id from UserManager.
        val api = ApiClient.getOrCreateApiService()?.addReply(
            commentId, replyId, replyType, UserManager.getUserId(), toUserId, content)
        api?.compose(RxSchedulers.ioMain())
            ?.subscribeWith(object : HttpObserver<ReplyListEntity>() {
                override fun onSuccess(data: ReplyListEntity, fromCache: Boolean) {
                    getReplySubject()?.post(data)
                }
                override fun onError(message: String) {
                    errorData.post(message)
                }
            })
    }
    
    fun deleteComment(topicId: String?, commentId: String?) {
        // The service's deleteReply receives only the user id and commentId. topicId is used only
        // for the RxBus event afterwards.
        val api = ApiClient.getOrCreateApiService()?.deleteReply(UserManager.getUserId(), commentId)
        api?.compose(RxSchedulers.ioMain())
            ?.subscribeWith(object : HttpObserver<Any>() {
                override fun onSuccess(data: Any, fromCache: Boolean) {
                    // The deleted comment's id is posted so the list can drop that row. The event
                    // carries topicId with type 1 so other screens can tell a deletion from a new
                    // comment.
                    getCommentIdSubject()?.post(commentId)
                    val event = CommentEvent()
                    event.id = topicId
                    event.type = 1
                    RxBus.getInstance().post(event)
                }
                override fun onError(message: String) {
                    errorData.post(message)
                }
            })
    }
    
    fun uploadVideo(localMedia: String?) {
        val api = ApiClient.getOrCreateApiService()?.getStsToken()
        // Runs the whole upload inside map on the STS token response: it decrypts and parses the
        // credentials, builds an OSS client, uploads the video, makes and uploads a cover frame,
        // then presigns both object URLs. Each putObject call blocks until its upload ends, so map
        // does not emit until both files are stored. An exception from any step ends the stream
        // with an error instead of a SourceUpEntity.
        addDisposable(api?.map { result ->
            if (result.isSuccess && result.data != null) {
                // 服务端返回的STS凭证是加密的
                val content = AESUtils.decrypt(result.data!!, "YOUR_DECRYPT_KEY")
                // stsEntity is nullable, so a failed parse passes null fields into the credential
                // provider instead of stopping here.
                val stsEntity: AliyunStsEntity? = GsonUtil.getGson().fromJson(content, AliyunStsEntity::class.java)
                val credential = OSSStsTokenCredentialProvider(
                    stsEntity?.accessKeyId,
                    stsEntity?.accessKeySecret,
                    stsEntity?.securityToken)
                val conf = ClientConfiguration()
                // 1000 * 60 is 60,000 ms, one minute, for both the connect and socket timeouts. At
                // most five requests run at once, and a failed request is retried up to twice.
                conf.setConnectionTimeout(1000 * 60)
                conf.setSocketTimeout(1000 * 60)
                conf.setMaxConcurrentRequest(5)
                conf.setMaxErrorRetry(2)
                
                // The endpoint comes from the app.oss.endpoint system property and falls back to
                // the given host when that property is not set.
                val ossClient = OSSClient(context, System.getProperty("app.oss.endpoint", "oss-cn-shenzhen.aliyuncs.com"), credential, conf)
                
                // A random UUID names each object, so repeated uploads of the same local file get
                // distinct keys in the bucket.
                val url1 = UUID.randomUUID().toString() + ".mp4"
                Logger.e("上传视频路径>>>$localMedia")
                val put1 = PutObjectRequest("lhsc", url1, localMedia)
                put1.setProgressCallback { _, currentSize, totalSize ->
                    val progress = (1.0 * currentSize / totalSize * 100).toInt()
                    Logger.i("$url1>>>视频资源上传百分比>>>$progress")
                }
                ossClient.putObject(put1)
                
                // The cover is a full-screen frame taken from the local video and written as a
                // JPEG, named with the current time, in the app's external cache dir. That file is
                // then uploaded under its own UUID name.
                val bitmap = ThumbnailUtils.createVideoThumbnail(localMedia, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND)
                val path = File(context.externalCacheDir, 
                    "video_cover_${System.currentTimeMillis()}.jpg").path
                ImageUtils.saveBitmap(bitmap, path)
                Logger.e("上传视频封面路径>>>$path")
                val url2 = UUID.randomUUID().toString() + ".jpg"
                val put2 = PutObjectRequest("lhsc", url2, path)
                put2.setProgressCallback { _, currentSize, totalSize ->
                    val progress = (1.0 * currentSize / totalSize * 100).toInt()
                    Logger.i("$url2>>>视频封面资源上传百分比>>>$progress")
                }
                ossClient.putObject(put2)
                
                // Both URLs are presigned only after both putObject calls have returned.
                val source1 = ossClient.presignPublicObjectURL("lhsc", url1)
                val source2 = ossClient.presignPublicObjectURL("lhsc", url2)
                // SourceUpEntity pairs the hosted video URL with the local video path and the
                // hosted cover URL with the local cover path. The leading 2 is passed as is.
                val upEntity = SourceUpEntity(2, source1, localMedia, source2, path)
                
                // The new HttpResult reuses the message and code of the token request, so those
                // are what the observer sees, while the data is the upload result.
                HttpResult<SourceUpEntity>(result.message, result.code, upEntity, false)
            } else {
                // When the token request failed or returned no data, nothing is uploaded, and the
                // result carries the server's message and code with null data.
                HttpResult<SourceUpEntity>(result.message, result.code, null, false)
            }
        }?.compose(RxSchedulers.ioMain())
            ?.subscribeWith(object : HttpObserver<SourceUpEntity>() {
                override fun onSuccess(data: SourceUpEntity, fromCache: Boolean) {
                    getSourceUpSubject()?.post(data)
                }
                override fun onError(message: String) {
                    errorData.post(message)
                }
            }))
    }
    
    fun publishVideo(content: String?, imageUrl: String?, videoUrl: String?, brandId: String?, modelId: String?) {
        val api = ApiClient.getOrCreateApiService()?.saveVideo(
            UserManager.getUserId(), content, imageUrl, videoUrl, brandId, modelId)
        addDisposable(api?.compose(RxSchedulers.ioMain())
            ?.subscribeWith(object : HttpObserver<Any>() {
                override fun onSuccess(data: Any, fromCache: Boolean) {
                    publishData.post(data)
                }
                override fun onError(message: String) {
                    errorData.post(message)
                }
            }))
    }
    
    fun deleteReply(replyId: String?) {
        val api = ApiClient.getOrCreateApiService()?.deleteReplyOther(UserManager.getUserId(), replyId)
        // The subject gets replyId, not a server response, so observers can match the reply they
        // already hold.
        api?.compose(RxSchedulers.ioMain())
            ?.subscribeWith(object : HttpObserver<Any>() {
                override fun onSuccess(data: Any, fromCache: Boolean) {
                    getReplyIdSubject()?.post(replyId)
                }
                override fun onError(message: String) {
                    errorData.post(message)
                }
            })
    }
    
    fun likeVideo(videoId: String?) {
        val api = ApiClient.getOrCreateApiService()?.likeVideo(UserManager.getUserId(), videoId)
        api?.compose(RxSchedulers.ioMain())
            ?.subscribeWith(object : HttpObserver<Any>() {
                // likeVideo ignores both outcomes, so no subject, errorData or event is posted.
                override fun onSuccess(data: Any, fromCache: Boolean) {}
                override fun onError(message: String) {}
            })
    }
    
    fun getCarTypes() {
        // The car type list uses one fixed key, so every call reads and writes the same entry.
        val cacheKey = "getCarType"
        val type = object : TypeToken<HttpResult<List<CarTypeEntity>>>() {}.type
        val api = ApiClient.getOrCreateApiService()?.getCarTypes()
        
        addDisposable(HttpCacheSource.fetch(cacheKey, type, api)
            .compose(RxSchedulers.ioMain())
            .subscribeWith(object : HttpObserver<List<CarTypeEntity>>(true, cacheKey) {
                override fun onSuccess(data: List<CarTypeEntity>, fromCache: Boolean) {
                    // Only the first car type is posted, so a list of three posts data[0]. An
                    // empty list goes to onError with "data is empty", so views see it on
                    // errorData like any other failure.
                    if (data != null && data.isNotEmpty()) {
                        getCarTypeSubject()?.post(data[0])
                    } else {
                        onError("data is empty")
                    }
                }
                override fun onError(message: String) {
                    errorData.post(message)
                }
            }))
    }
    
    /**
     * Creates the subject on the first call and returns that same instance on every later call.
     * Each getter below follows the same pattern for its own field.
     */
    fun getVideoListSubject(): ObservableData<List<VideoListEntity>>? {
        if (videoListSubject == null) videoListSubject = ObservableData()
        return videoListSubject
    }
    
    fun getVideoUserSubject(): ObservableData<VideoUserEntity>? {
        if (videoUserSubject == null) videoUserSubject = ObservableData()
        return videoUserSubject
    }
    
    fun getCommentListSubject(): ObservableData<List<CommentListEntity>>? {
        if (commentListSubject == null) commentListSubject = ObservableData()
        return commentListSubject
    }
    
    fun getCommentSubject(): ObservableData<CommentListEntity>? {
        if (commentSubject == null) commentSubject = ObservableData()
        return commentSubject
    }
    
    fun getReplySubject(): ObservableData<ReplyListEntity>? {
        if (replySubject == null) replySubject = ObservableData()
        return replySubject
    }
    
    fun getCommentIdSubject(): ObservableData<String>? {
        if (commentIdSubject == null) commentIdSubject = ObservableData()
        return commentIdSubject
    }
    
    fun getReplyIdSubject(): ObservableData<String>? {
        if (replyIdSubject == null) replyIdSubject = ObservableData()
        return replyIdSubject
    }
    
    fun getCarTypeSubject(): ObservableData<CarTypeEntity>? {
        if (carTypeSubject == null) carTypeSubject = ObservableData()
        return carTypeSubject
    }
    
    fun getSourceUpSubject(): ObservableData<SourceUpEntity>? {
        if (sourceUpSubject == null) sourceUpSubject = ObservableData()
        return sourceUpSubject
    }
}
