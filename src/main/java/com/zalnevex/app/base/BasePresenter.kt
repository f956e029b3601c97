package com.zalnevex.app.base

import android.content.Context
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

    fun addDisposable(disposable: Disposable?) {
        if (disposable != null) disposables.add(disposable)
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
