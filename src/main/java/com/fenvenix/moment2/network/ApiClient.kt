/*
 * Builds the app's Retrofit service once, on first use of apiService, which lazily creates the
 * Retrofit instance, its OkHttp client and both interceptors in turn. AuthInterceptor adds the
 * stored token to requests and broadcasts an auth error when the server answers 401.
 */
package com.fenvenix.moment2.network

import android.content.Intent
import android.text.TextUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.fenvenix.moment2.core.MomentApplication
import com.fenvenix.moment2.utils.getToken
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    //region Okhttp
    class AuthInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            // With an empty token the request passes through untouched, and a 401 sends no
            // broadcast.
            return if (TextUtils.isEmpty(getToken()).not()) {
                val newRequest = request.newBuilder()
                newRequest.method(request.method, request.body)
                // S3 hosts get no token header
                if (chain.request().url.host.contains("s3.amazonaws.com").not()) {
                    newRequest.addHeader("Authorization", "Token  ${getToken()}")
                }
                // A stored token that the server refuses ends the session; the main screen says so.
                return chain.proceed(newRequest.build()).also {
                    // instance!! throws if the application object has not been set yet.
                    if (it.code == 401) LocalBroadcastManager.getInstance(MomentApplication.instance!!).sendBroadcast(Intent("authError"))
                }
            } else chain.proceed(request)
        }
    }

    private val loggingInterceptor by lazy {
        HttpLoggingInterceptor().apply {
            // Level NONE makes this interceptor log nothing.
            level = HttpLoggingInterceptor.Level.NONE
        }
    }

    private val okHttpClient by lazy {
        // Reads and connects each time out after 90 seconds.
        OkHttpClient.Builder().readTimeout(
            90,
            TimeUnit.SECONDS
        ).connectTimeout(90, TimeUnit.SECONDS)
            .addInterceptor(loggingInterceptor)
            .addInterceptor(AuthInterceptor()).build()
    }

    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl((System.getProperty("moment.server") ?: "https://api.example") + "/api/")
            .client(okHttpClient)
            .addConverterFactory(
                GsonConverterFactory.create()
            ).build()
    }

    //endregion

    val apiService: ApiService by lazy { retrofit.create(ApiService::class.java) }

}
