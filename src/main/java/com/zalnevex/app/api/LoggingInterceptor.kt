package com.zalnevex.app.api

import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.logex.utils.Logger
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Logs each request and its answer.
 */
class LoggingInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        Logger.d("请求>>>" + request.method() + " " + request.url())
        val response = chain.proceed(request)
        Logger.d("响应>>>" + request.url() + "\n" + format(response.peekBody(1024 * 1024).string()))
        return response
    }

    companion object {
        /** Pretty-prints JSON; any other text comes back unchanged. */
        @JvmStatic
        fun format(json: String): String {
            return try {
                GsonBuilder().setPrettyPrinting().create().toJson(JsonParser().parse(json))
            } catch (e: Exception) {
                json
            }
        }
    }
}
