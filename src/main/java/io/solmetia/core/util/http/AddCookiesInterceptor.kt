package io.solmetia.core.util.http

import io.solmetia.core.data.SolmeTiaApi

import okhttp3.Interceptor
import okhttp3.Response

class AddCookiesInterceptor : Interceptor {
    /** 添加Cookies */
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        // The name=value pair of every stored cookie goes out in one Cookie header on each request.
        val pairs = SolmeTiaApi.cookies.map { it.substringBefore(';').trim() }.filter { it.isNotEmpty() }
        if (pairs.isNotEmpty()) {
            builder.addHeader("Cookie", pairs.joinToString("; "))
        }
        return chain.proceed(builder.build())
    }
}
