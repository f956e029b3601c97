package com.zalnevex.app.cache

import com.zalnevex.app.model.HttpResult
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.lang.reflect.Type

/**
 * Emits the answer cached under the key, marked as from cache, then completes; completes empty
 * when nothing usable is stored.
 */
class CacheSubscribe<T>(private val cacheKey: String, private val type: Type) : ObservableOnSubscribe<HttpResult<T>> {
    override fun subscribe(emitter: ObservableEmitter<HttpResult<T>>) {
        val json = HttpCacheSource.readCache(cacheKey)
        val result = if (json == null) null else HttpCacheSource.parseCache<T>(json, type)
        if (result != null && result.isSuccess) {
            result.fromCache = true
            emitter.onNext(result)
        }
        emitter.onComplete()
    }
}
