package com.zalnevex.app.api

import com.zalnevex.app.UserManager
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the signed-in user's token to every request.
 */
class HeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val token = UserManager.getUserToken()
        val builder = chain.request().newBuilder()
        if (!token.isNullOrEmpty()) builder.header("token", token)
        return chain.proceed(builder.build())
    }
}
