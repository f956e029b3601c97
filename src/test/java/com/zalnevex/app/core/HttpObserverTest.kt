/*
 * Checks how HttpObserver splits results, how HttpCacheSource replays a tagged answer, and that
 * HeaderInterceptor sends the signed-in token. The run helper subscribes through
 * RxSchedulers.ioMain and records each onSuccess as a (fromCache, data) pair and each onError as
 * its message. It waits until n callbacks have arrived.
 */
package com.zalnevex.app.core

import com.google.gson.JsonObject
import com.zalnevex.app.TestServer
import com.zalnevex.app.UserManager
import com.zalnevex.app.api.ApiClient
import com.zalnevex.app.api.HeaderInterceptor
import com.zalnevex.app.api.HttpObserver
import com.zalnevex.app.base.RxSchedulers
import com.zalnevex.app.cache.HttpCacheSource
import com.zalnevex.app.model.HttpResult
import com.zalnevex.app.model.UserInfoEntity
import com.zalnevex.app.ui.index.HomePresenter
import com.zalnevex.app.waitUntil
import io.reactivex.Observable
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HttpObserverTest {
    private val server = TestServer.fresh()
    /**
     * This getter calls getOrCreateApiService on every access.
     */
    private val api get() = ApiClient.getOrCreateApiService()!!

    /**
     * cache and tag go straight to the HttpObserver constructor; the helper returns once at least
     * n callbacks are recorded.
     */
    private fun <T> run(call: Observable<HttpResult<T>>?, n: Int = 1, cache: Boolean = false, tag: String? = null): List<Any?> {
        val got = ArrayList<Any?>()
        call!!.compose(RxSchedulers.ioMain()).subscribeWith(object : HttpObserver<T>(cache, tag) {
            override fun onSuccess(data: T, fromCache: Boolean) { got += fromCache to data }
            override fun onError(message: String) { got += message }
        })
        waitUntil { got.size >= n }
        return got
    }

    @Test
    fun successServerErrorAndNetworkFailure() {
        // A normal answer arrives through onSuccess with fromCache false.
        val ok = run(api.getUserInfo("u1")).single() as Pair<*, *>
        assertEquals(false, ok.first)
        assertEquals("张师傅", (ok.second as UserInfoEntity).username)
        // An error answer from the server and a thrown IOException both reach onError as their
        // message text.
        assertEquals(listOf("用户不存在"), run(api.getUserInfo("nobody")))
        assertEquals(listOf("连接断开"), run(Observable.error<HttpResult<UserInfoEntity>>(java.io.IOException("连接断开"))))
    }

    @Test
    fun tagCachesTheAnswerWhichComesFirstNextTime() {
        val key = "news-test"
        val type = HomePresenter.NewsListResultType().type
        // Fetches the news list with caching on under key, and maps each result to (fromCache,
        // item count).
        fun load(n: Int) = run(HttpCacheSource.fetch(key, type, api.getNewsList(null, 1, 0, 10)), n, true, key)
            .map { it as Pair<*, *> }.map { it.first to (it.second as List<*>).size }
        assertEquals(listOf(false to 3), load(1))
        assertNotNull(HttpCacheSource.readCache(key))
        server.add("news", JsonObject().apply { addProperty("postTitle", "new") })
        // After one more item is added on the server, the second load first replays the 3 cached
        // items and then delivers 4 fresh ones.
        assertEquals(listOf(true to 3, false to 4), load(2))
        // With no request to make, the cached answer comes, then an error.
        HttpCacheSource.fetch<Any>(key, type, null).test().assertValueCount(1).assertErrorMessage("未知异常")
    }

    @Test
    fun headerCarriesSignedInToken() {
        // The finally block clears the saved user so later tests do not start signed in.
        UserManager.saveUser(UserInfoEntity(userToken = "tok-u1", userId = "u1"))
        try {
            var sent: String? = null
            // A network interceptor runs after application interceptors, so it sees the "token"
            // header that HeaderInterceptor added.
            OkHttpClient.Builder().addInterceptor(HeaderInterceptor()).addNetworkInterceptor { sent = it.request().header("token"); it.proceed(it.request()) }
                .build().newCall(Request.Builder().url(server.baseUrl + "api/v1/personaluser/getUser").build()).execute().close()
            assertEquals("tok-u1", sent)
        } finally {
            UserManager.clearUser()
        }
    }
}
