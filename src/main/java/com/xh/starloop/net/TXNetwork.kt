package com.xh.starloop.net

import java.util.concurrent.TimeUnit
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object TXNetwork {
    private val okHttpClient: OkHttpClient
    /**
     * Retrofit requires the base URL to end with a slash, and ApiService paths resolve against it.
     * The setting starloop.video.url points it elsewhere.
     */
    private val webUrl = System.getProperty("starloop.video.url", "http://tv.cp81.ott.cibntv.net/")
    private const val DEFAULT_TIMEOUT : Long = 10
    private val retrofit: Retrofit
    init {
        // Builds a request with forced network cache control, but proceeds with the original request
        val mRewriteCacheControlInterceptor =
            Interceptor { chain ->
                val originalRequest = chain.request()
                originalRequest.newBuilder()
                    .cacheControl(CacheControl.FORCE_NETWORK)
                    .build()

                chain.proceed(originalRequest)
            }

        // Only the connect timeout is set. The client must be built before retrofit, which uses
        // it.
        okHttpClient = OkHttpClient.Builder()
            .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .addInterceptor(mRewriteCacheControlInterceptor)
            .build()

        retrofit = Retrofit.Builder()
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .baseUrl(webUrl)
            .build()
    }

    /**
     * Created on first access, after init has built retrofit; later reads return the same
     * instance.
     */
    val service: ApiService by lazy {
        retrofit.create(ApiService::class.java)
    }
}
