package com.zalnevex.app.base

import com.logex.utils.Logger
import io.reactivex.observers.DisposableObserver

/**
 * An observer of bus events: subclasses override onNext only.
 */
abstract class RxSubscriber<T> : DisposableObserver<T>() {
    override fun onError(e: Throwable) {
        Logger.e("RxSubscriber error>>>" + e.message)
    }

    override fun onComplete() {}
}
