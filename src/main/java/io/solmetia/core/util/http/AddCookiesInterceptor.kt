package io.solmetia.core.util.http

import io.solmetia.core.data.SolmeTiaApi

import okhttp3.Interceptor
import okhttp3.Response

class AddCookiesInterceptor : Interceptor {
    /** 添加Cookies */
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        // Every stored cookie goes out as a separate Cookie header on each request.
        for (cookie in SolmeTiaApi.cookies) {
            builder.addHeader("Cookie", cookie)
        }
        return chain.proceed(builder.build())
    }
}
