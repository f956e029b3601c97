/*
 * Lazily builds one shared ApiService behind a class-level lock. Every Retrofit call goes through
 * a single OkHttp client with header and logging interceptors and 20-second timeouts, so endpoints
 * can return RxJava 2 types decoded by Gson.
 */
package com.zalnevex.app.api

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class ApiClient {

    companion object {

        private var retrofit: Retrofit? = null

        /**
         * Interceptors run in the order added, so logging sees headers added by HeaderInterceptor.
         */
        private val okHttpClient: OkHttpClient = OkHttpClient.Builder()
                    .addInterceptor(HeaderInterceptor())
                    .addInterceptor(LoggingInterceptor())
                    .readTimeout(20,TimeUnit.SECONDS)
                    .connectTimeout(20,TimeUnit.SECONDS)
                    .writeTimeout(20,TimeUnit.SECONDS)
                    .build()

        private var apiService: ApiService? = null
        /**
         * Both fields are set together inside the lock, so every later call returns the same
         * instance.
         */
        fun getOrCreateApiService(): ApiService? {
            synchronized(ApiClient::class.java) {
                if (retrofit == null) {
                    // The base URL property is read only on this first build, so later changes to
                    // it are ignored.
                    retrofit = Retrofit.Builder()
                            .baseUrl(System.getProperty("app.api.base", "https://www.backend.example/"))
                            .addConverterFactory(GsonConverterFactory.create())
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .client(okHttpClient)
                            .build()
                    apiService = retrofit?.create(ApiService::class.java)
                }
                return apiService
            }
        }
    }
}
