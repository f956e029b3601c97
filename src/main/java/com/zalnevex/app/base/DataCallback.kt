package com.zalnevex.app.base

/**
 * Receives each value an [ObservableData] holds.
 */
fun interface DataCallback<in T> {
    fun onResult(data: T?)
}
