package com.zalnevex.app.base

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/**
 * The app's one event bus: events posted here reach every subscriber of their type.
 */
class RxBus private constructor() {
    private val bus: Subject<Any> = PublishSubject.create<Any>().toSerialized()
    private val subscriptions = HashMap<Any, CompositeDisposable>()

    fun post(event: Any) {
        bus.onNext(event)
    }

    fun <T> toObservable(eventType: Class<T>): Observable<T> = bus.ofType(eventType)

    /** Keeps the subscription under its owner until unregister(owner). */
    fun bind(owner: Any, disposable: Disposable) {
        synchronized(subscriptions) {
            subscriptions.getOrPut(owner) { CompositeDisposable() }.add(disposable)
        }
    }

    fun unregister(owner: Any) {
        synchronized(subscriptions) {
            subscriptions.remove(owner)?.dispose()
        }
    }

    fun clear() {
        synchronized(subscriptions) {
            for (disposables in subscriptions.values) disposables.dispose()
            subscriptions.clear()
        }
    }

    companion object {
        private val instance = RxBus()

        @JvmStatic
        fun getInstance(): RxBus = instance
    }
}
