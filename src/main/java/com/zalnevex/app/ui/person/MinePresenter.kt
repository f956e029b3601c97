package com.zalnevex.app.ui.person

import android.content.Context
import com.lahuoshenche.app.R
import com.logex.litedao.LiteDao
import com.zalnevex.app.UserManager
import com.zalnevex.app.UserPrefs
import com.zalnevex.app.base.BasePresenter
import com.zalnevex.app.base.ObservableData
import com.zalnevex.app.base.RxBus
import com.zalnevex.app.model.CarListEntity
import com.zalnevex.app.model.CollectListEntity
import com.zalnevex.app.model.MenuListEntity
import com.zalnevex.app.model.MessageListEntity
import com.zalnevex.app.model.PostListEntity
import com.zalnevex.app.model.RecordListEntity
import com.zalnevex.app.model.UserInfoEntity
import com.zalnevex.app.model.VideoListEntity
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

/**
 * Presenter of the Mine tab and the user's own screens: sign-in, profile, menu and the "my" lists.
 * Every list loader posts loadingData when it ends; failures go to errorData.
 */
class MinePresenter(context: Context) : BasePresenter(context) {

    val userInfoData = ObservableData<UserInfoEntity>()
    val menuData = ObservableData<List<MenuListEntity>>()
    val messages = ObservableData<List<MessageListEntity>>()
    val posts = ObservableData<List<PostListEntity>>()
    val cars = ObservableData<List<CarListEntity>>()
    val videos = ObservableData<List<VideoListEntity>>()
    val collects = ObservableData<List<CollectListEntity>>()
    val records = ObservableData<List<RecordListEntity>>()
    /** A post was deleted. */
    val deleteDone = ObservableData<Any>()
    /** A car, video or collection action succeeded; holds the text to show. */
    val actionDone = ObservableData<String>()
    val codeSent = ObservableData<Any>()
    val loginData = ObservableData<UserInfoEntity>()
    val updateDone = ObservableData<Any>()
    val avatarUrl = ObservableData<String>()

    private val userId get() = UserManager.getUserId()

    /** Refreshes the stored user from the server, keeping its id and token. */
    fun loadUser(id: String?) {
        request(api?.getUserInfo(id)) {
            // An answer that comes after logout (or another sign-in) is not the signed-in user's: nothing of it stays.
            if (id != UserManager.getUserId()) return@request
            val old = UserManager.getUser()
            val user = it.copy(userId = it.userId ?: old.userId, userToken = it.userToken ?: old.userToken)
            UserManager.saveUser(user)
            userInfoData.post(user)
        }
    }

    /** The local items MineFragment routes by image, then the server's items with their url. */
    fun loadMenu() {
        val local = arrayListOf(
                MenuListEntity("我要发布", R.drawable.ic_my_car_publish),
                MenuListEntity("货车管理", R.drawable.ic_my_used_manage),
                MenuListEntity("我的视频", R.drawable.ic_my_video_manage),
                MenuListEntity("我的帖子", R.drawable.ic_my_post_manage),
                MenuListEntity("我的留言", R.drawable.ic_my_leave_msg),
                MenuListEntity("收藏管理", R.drawable.ic_my_collect_manage),
                MenuListEntity("历史记录", R.drawable.ic_my_history_record))
        menuData.post(local)
        request(api?.getMenuList("1")) {
            val all = ArrayList(local)
            if (it != null) all.addAll(it)
            menuData.post(all)
        }
    }

    fun fetchMessages(autoId: Int) = request(api?.getMessageList(userId, autoId, 10)) {
        messages.post(it)
        loadingData.post(true)
    }

    fun loadPosts(autoId: Int) = request(api?.getUserPostList(userId, autoId, 10)) {
        posts.post(it)
        loadingData.post(true)
    }

    /** Removes a buy request (upuserpost); MyPostFragment reloads on "refresh_post_list". */
    fun deletePost(id: String?) = request(api?.deleteUserPost(id)) {
        deleteDone.post(true)
        RxBus.getInstance().post("refresh_post_list")
    }

    fun loadCars(carType: Int, autoId: Int) = request(api?.getUserCarList(userId, carType, null, autoId, 10)) {
        cars.post(it)
        loadingData.post(true)
    }

    /** type 1 refreshes the car, 2 deletes it. */
    fun carAction(id: String?, type: Int) = request(api?.toggleCarUp(userId, id, type), true) {
        actionDone.post(if (type == 1) "刷新成功" else "删除成功")
    }

    fun loadVideos(autoId: Int) = request(api?.getUserVideoList(userId, autoId, 10)) {
        videos.post(it)
        loadingData.post(true)
    }

    /** type 1 refreshes the video, 2 deletes it. */
    fun videoAction(id: String?, type: Int) = request(api?.toggleVideoUp(userId, id, type), true) {
        actionDone.post(if (type == 1) "刷新成功" else "删除成功")
    }

    fun loadCollects(autoId: Int) = request(api?.getCollectList(userId, autoId, 10)) {
        collects.post(it)
        loadingData.post(true)
    }

    fun uncollect(carId: String?) = request(api?.toggleCollect(userId, carId, false), true) {
        actionDone.post("已取消收藏")
    }

    fun loadRecords(autoId: Int) = request(api?.getRecordList(userId, 1, autoId, 10)) {
        records.post(it)
        loadingData.post(true)
    }

    fun sendCode(phone: String) = request(api?.sendSmsCode(phone), true) {
        codeSent.post(true)
    }

    /** Signs in; the user's id picks the database, so LiteDao reopens before the user is saved. */
    fun login(phone: String, code: String) = request(api?.loginByPhone(phone, code), true) {
        UserPrefs.sharedInstance.userId = it.userId
        UserPrefs.sharedInstance.isLoggedIn = true
        LiteDao.refreshLiteDao()
        UserManager.saveUser(it)
        loginData.post(it)
    }

    fun updateUser(logo: String?, name: String?, intro: String?) =
            request(api?.updateUser(userId, logo, name, intro), true) {
                UserManager.saveUser(UserManager.getUser().copy(headImage = logo, username = name, sponsor = intro))
                updateDone.post(true)
            }

    fun uploadAvatar(file: File) {
        val body = RequestBody.create(MediaType.parse("image/*"), file)
        request(api?.uploadFiles(listOf(MultipartBody.Part.createFormData("file", file.name, body))), true) {
            avatarUrl.post(it)
        }
    }
}
