package com.xh.starloop.net

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The StarLoop backend client. ApiService paths (api/v1/..., api/v2/...) resolve against the base URL,
 * which ends with a slash and is read from the setting starloop.api.url.
 */
object Network {
    private const val DEFAULT_TIMEOUT: Long = 10
    private val baseUrl = System.getProperty("starloop.api.url", "http://127.0.0.1:18080/")

    @get:JvmName("service")
    val service: ApiService by lazy {
        Retrofit.Builder()
            .client(OkHttpClient.Builder().connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS).build())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .baseUrl(baseUrl)
            .build()
            .create(ApiService::class.java)
    }

    fun getService(): ApiService = service
}
