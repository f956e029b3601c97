/*
 * Stores HTTP results as JSON in the "http_cache" SharedPreferences and can put a cached answer
 * ahead of the network answer in one stream. fetch concatenates an Observable built from
 * CacheSubscribe with the network Observable. save writes the Gson JSON of a result, readCache
 * returns that raw string, and parseCache turns it back into an HttpResult.
 */
package com.zalnevex.app.cache

import android.content.Context
import android.content.SharedPreferences
import com.logex.utils.GsonUtil
import com.logex.utils.Logger
import com.zalnevex.app.CarApplication
import com.zalnevex.app.api.LoggingInterceptor
import com.zalnevex.app.model.HttpResult
import io.reactivex.Observable
import java.lang.reflect.Type

class HttpCacheSource {

    companion object {

        fun <T> fetch(key: String, typeToken: Type, observable: Observable<HttpResult<T>>?, preCache: Boolean = true): Observable<HttpResult<T>> {
            // A null network Observable becomes one that fails at once with an unknown-error
            // Throwable.
            val http = observable ?: Observable.error(Throwable("未知异常"))
            val ob = if (preCache) {
                // concat subscribes to the network only after the cache stream completes, so any
                // cached result is emitted first.
                Observable.concat(loadCache(key, typeToken), http)
            } else {
                http
            }
            return ob
        }

        private fun <T> loadCache(cacheKey: String, type: Type): Observable<HttpResult<T>> {
            return Observable.create(CacheSubscribe(cacheKey, type))
        }

        /**
         * Parse failures are printed and give null rather than throwing.
         */
        fun <T> parseCache(cache: String, type: Type): HttpResult<T>? {
            Logger.d("缓存转对象>>>>>>>" + LoggingInterceptor.format(cache))
            try {
                return GsonUtil.getGson().fromJson(cache, type)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return null
        }

        /**
         * Null when the application instance is null; then readCache returns null and save does
         * nothing.
         */
        private fun prefs(): SharedPreferences? =
                CarApplication.getInstance()?.getSharedPreferences("http_cache", Context.MODE_PRIVATE)

        /** The stored answer JSON for this key, or null. */
        fun readCache(key: String): String? = prefs()?.getString(key, null)

        /** Stores a network answer under its key. */
        fun save(key: String, result: HttpResult<*>) {
            prefs()?.edit()?.putString(key, GsonUtil.getGson().toJson(result))?.apply()
        }
    }
}
