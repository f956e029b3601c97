package com.zalnevex.app.api

import com.logex.fragmentation.BaseActivity
import com.zalnevex.app.CarApplication
import com.zalnevex.app.cache.HttpCacheSource
import com.zalnevex.app.model.HttpResult
import io.reactivex.disposables.Disposables
import io.reactivex.observers.ResourceObserver

/**
 * Unwraps an [HttpResult]: success goes to onSuccess with the from-cache flag; a non-success
 * answer or any failure goes to onError with its message. With showDialog the current activity's
 * loading dialog shows until the network answers or the request is disposed, and that answer is
 * cached under [tag].
 */
abstract class HttpObserver<T>(private val showDialog: Boolean = false, private val tag: String? = null) :
        ResourceObserver<HttpResult<T>>() {

    private var dialogActivity: BaseActivity? = null

    override fun onStart() {
        val activity = CarApplication.getInstance()?.currentActivity
        if (showDialog && activity is BaseActivity) {
            dialogActivity = activity
            activity.showLoading()
            // A request dropped before its answer (its screen closed) closes the dialog as well.
            add(Disposables.fromAction { dismissDialog() })
        }
    }

    override fun onNext(result: HttpResult<T>) {
        if (!result.fromCache) dismissDialog()
        if (result.isSuccess) {
            if (showDialog && tag != null && !result.fromCache) HttpCacheSource.save(tag, result)
            @Suppress("UNCHECKED_CAST")
            onSuccess(result.data as T, result.fromCache)
        } else {
            onError(result.message ?: "请求失败")
        }
    }

    override fun onError(e: Throwable) {
        dismissDialog()
        onError(e.message ?: "网络异常")
    }

    override fun onComplete() {
        dismissDialog()
    }

    private fun dismissDialog() {
        dialogActivity?.hideLoading()
        dialogActivity = null
    }

    abstract fun onSuccess(data: T, fromCache: Boolean)

    abstract fun onError(message: String)
}
