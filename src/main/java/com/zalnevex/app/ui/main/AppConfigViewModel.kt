package com.zalnevex.app.ui.main

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.zalnevex.app.api.ApiClient
import com.zalnevex.app.api.HttpObserver
import com.zalnevex.app.base.BasePresenter
import com.zalnevex.app.base.RxSchedulers
import com.zalnevex.app.cache.HttpCacheSource
import com.zalnevex.app.model.AppConfig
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
        val type = object : TypeToken<HttpResult<AppConfig>>() {}.type
        val observable = ApiClient.getApiService()?.getAppConfig()
        
        // The response is fetched under the fixed key "getAppConfig". Both callbacks are empty, so
        // nothing is published from the result, and a loading dialog is shown.
        HttpCacheSource.fetch(key = key, typeToken = type, observable = observable)
            .compose(RxSchedulers.applySchedulers())
            .subscribeWith(object : HttpObserver<Any>(showDialog = true, tag = key) {
                override fun onSuccess(data: Any, fromCache: Boolean) {
                }

                override fun onError(message: String) {
                }
            })
    }
}
