package com.zalnevex.app.cache

import com.logex.utils.GsonUtil
import com.logex.utils.Logger
import com.zalnevex.app.api.LoggingInterceptor
import com.zalnevex.app.model.HttpResult
import io.reactivex.Observable
import java.lang.reflect.Type

class HttpCacheSource {

    companion object {

        /**
         * With preCache, concat emits the cached result first and subscribes to `http` only after
         * the cache stream completes. Without it, a null `http` becomes an error stream.
         */
        fun <T> fetch(cacheKey: String, type: Type, http: Observable<HttpResult<T>>?, preCache: Boolean = true): Observable<HttpResult<T>> {
            val ob = if (preCache) {
                Observable.concat(loadCache(cacheKey, type), http)
            } else {
                http ?: Observable.error(Throwable("未知异常"))
            }
            return ob
        }

        private fun <T> loadCache(cacheKey: String, type: Type): Observable<HttpResult<T>> {
            return Observable.create(CacheSubscribe(cacheKey, type))
        }

        /**
         * Returns null when the JSON does not fit `type`, after printing the stack trace.
         */
        private fun <T> parseCache(cache: String, type: Type): HttpResult<T>? {
            Logger.d("缓存转对象>>>>>>>" + LoggingInterceptor.format(cache))
            try {
                return GsonUtil.getGson().fromJson(cache, type)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return null
        }

    }
}
