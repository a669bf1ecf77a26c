/*
 * Builds Retrofit API proxies for BASE_URL on top of two OkHttp clients that the companion creates
 * once and reuses. One is a 30-second client paired with Gson for ordinary calls. The other is a
 * 120-second client for uploads, which puts the scalars converter ahead of Gson. Both clients log
 * each exchange at BASIC level.
 */
package com.jalnoto.bsochill.repository.retrofit

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class RestClient {
    companion object {
        /**
         * Both getClient and uploadClient write to this, so it holds whichever Retrofit was built
         * last, and each builder reads it back only to call create.
         */
        private var retrofit: Retrofit? = null
        private val httpClient: OkHttpClient
        private val imageHttpClient: OkHttpClient

        /**
         * Runs once, when the companion is first used, so every API built here shares these two
         * clients and their connection pools.
         */
        init {
            httpClient = OkHttpClient.Builder()
                    .addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC))
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build()
            // Longer timeouts for media uploads
            imageHttpClient = OkHttpClient.Builder()
                    .addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC))
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build()
        }

        fun getClient(): API {
                // Every call builds a new Retrofit and overwrites retrofit, so keep the returned
                // API instead of calling getClient() for each request.
                retrofit = Retrofit.Builder()
                        .baseUrl(BASE_URL)
                        .addConverterFactory(GsonConverterFactory.create())
                        .client(httpClient)
                        .build()
                return retrofit!!.create(API::class.java)
            }
        /**
         * The getter runs on every read and builds a fresh Retrofit each time. Retrofit tries
         * converter factories in the order they were added, so String and primitive bodies go
         * through scalars as plain text and all other types fall through to Gson.
         */
        val uploadClient: API
            get() {
                retrofit = Retrofit.Builder()
                        .baseUrl(BASE_URL)
                        .addConverterFactory(ScalarsConverterFactory.create())
                        .addConverterFactory(GsonConverterFactory.create())
                        .client(imageHttpClient)
                        .build()
                return retrofit!!.create(API::class.java)
            }
    }
}
