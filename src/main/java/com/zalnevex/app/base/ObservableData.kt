package com.zalnevex.app.base

/**
 * A value holder the views observe. It keeps the last value, so an observer added later gets it
 * at once. Values are delivered on the thread that posts them.
 */
class ObservableData<T> {
    private val callbacks = ArrayList<DataCallback<T>>()
    private var hasValue = false

    private var current: T? = null

    val value: T?
        get() = current

    fun post(data: T?) {
        current = data
        hasValue = true
        for (callback in ArrayList(callbacks)) callback.onResult(data)
    }

    fun setValue(data: T?) = post(data)

    fun observe(callback: DataCallback<T>) {
        callbacks.add(callback)
        if (hasValue) callback.onResult(value)
    }

    fun removeObserver(callback: DataCallback<T>) {
        callbacks.remove(callback)
    }
}
