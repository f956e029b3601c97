/*
 * Loads the app configuration and stores it on the application object. loadAppConfig passes a
 * cache key, a Gson type and the service request to HttpCacheSource.fetch, moves the work onto
 * RxSchedulers.ioMain and hands the outcome to an HttpObserver.
 */
package com.zalnevex.app.ui.main

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.zalnevex.app.CarApplication
import com.zalnevex.app.api.ApiClient
import com.zalnevex.app.api.HttpObserver
import com.zalnevex.app.base.BasePresenter
import com.zalnevex.app.base.RxSchedulers
import com.zalnevex.app.cache.HttpCacheSource
import com.zalnevex.app.model.AppConfigEntity
import com.zalnevex.app.model.HttpResult

/**
 * 应用配置ViewModel
 */
class AppConfigViewModel(context: Context) : BasePresenter(context) {

    /**
     * 加载应用配置
     */
    fun loadAppConfig() {
        val key = "getAppConfig"
        // The anonymous TypeToken subclass keeps the full generic type
        // HttpResult<List<AppConfigEntity>> at runtime, which a plain class literal would erase,
        // so fetch can parse the response into that shape.
        val type = object : TypeToken<HttpResult<List<AppConfigEntity>>>() {}.type
        val observable = ApiClient.getOrCreateApiService()?.getAppConfig()
        
        // The response is fetched under the fixed key "getAppConfig"; its first entry becomes
        // CarApplication's appConfig, and a loading dialog is shown.
        HttpCacheSource.fetch(key = key, typeToken = type, observable = observable)
            .compose(RxSchedulers.ioMain())
            .subscribeWith(object : HttpObserver<List<AppConfigEntity>>(showDialog = true, tag = key) {
                override fun onSuccess(data: List<AppConfigEntity>, fromCache: Boolean) {
                    // An empty list stores null rather than throwing, and if getInstance returns
                    // null nothing is stored.
                    CarApplication.getInstance()?.appConfig = data.firstOrNull()
                }

                // Failures are ignored, so appConfig keeps whatever value it had before.
                override fun onError(message: String) {
                }
            })
    }
}
