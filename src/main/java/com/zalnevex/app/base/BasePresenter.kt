package com.zalnevex.app.base

import android.content.Context
import com.zalnevex.app.api.ApiClient
import com.zalnevex.app.api.ApiService
import com.zalnevex.app.api.HttpObserver
import com.zalnevex.app.model.HttpResult
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Holds the requests and observers of one view; onDestroy drops them all.
 */
open class BasePresenter(val context: Context) {
    /** Posted when a load has finished. */
    val loadingData = ObservableData<Boolean>()
    /** Posted with the message of a failed request. */
    val errorData = ObservableData<String>()

    private val disposables = CompositeDisposable()
    private val observers = ArrayList<() -> Unit>()
    /** The requests still out for the list's pages (dropped with the others in onDestroy). */
    private val pageRequests = CompositeDisposable().also { disposables.add(it) }

    fun addDisposable(disposable: Disposable?) {
        if (disposable != null) disposables.add(disposable)
    }

    /** Keeps a request for a page of the list; a first page (autoId 0) drops those still out, so an earlier filter's answer never lands. */
    protected fun pageRequest(autoId: Int, request: Disposable?) {
        if (autoId == 0) pageRequests.clear()
        if (request != null) pageRequests.add(request)
    }

    protected val api: ApiService? get() = ApiClient.getOrCreateApiService()

    /** Sends the request off the main thread; its data goes to onData, a failure's message to errorData. */
    protected fun <T> request(http: Observable<HttpResult<T>>?, showDialog: Boolean = false, onData: (T) -> Unit): Disposable? {
        if (http == null) return null
        return http.compose(RxSchedulers.ioMain()).subscribeWith(object : HttpObserver<T>(showDialog) {
            override fun onSuccess(data: T, fromCache: Boolean) = onData(data)

            override fun onError(message: String) {
                errorData.post(message)
            }
        }).also { addDisposable(it) }
    }

    fun <E> observe(data: ObservableData<E>?, callback: DataCallback<E>) {
        if (data == null) return
        data.observe(callback)
        observers.add { data.removeObserver(callback) }
    }

    open fun onDestroy() {
        disposables.clear()
        for (remove in observers) remove()
        observers.clear()
    }
}
