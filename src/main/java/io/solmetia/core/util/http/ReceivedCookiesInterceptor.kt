package io.solmetia.core.util.http

import io.solmetia.core.data.SolmeTiaApi

import okhttp3.Interceptor
import okhttp3.Response

class ReceivedCookiesInterceptor : Interceptor {
    /** 拦截接收几步操作，获取到Cookie  */
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalResponse: Response = chain.proceed(chain.request())
        /** 判断cookie是否为空，  */
        if (!originalResponse.headers("Set-Cookie").isEmpty()) {
            // Only responses with Set-Cookie touch the store; received cookies replace stored ones
            // of the same name, others are kept, and repeated headers collapse into one entry.
            val cookies = originalResponse.headers("Set-Cookie")
            val cookieBuffer: HashSet<String> = HashSet()
            val newNames = cookies.map { it.substringBefore('=').trim() }
            SolmeTiaApi.cookies.filterTo(cookieBuffer) { it.substringBefore('=').trim() !in newNames }

            /** 这里因为Cookie，可能有多个，需要全部获取   */
            for (header in cookies) {
                cookieBuffer.add(header)
            }
            /** 保存cookie到静态变量中   */
            SolmeTiaApi.cookies = cookieBuffer
        }
        return originalResponse
    }
}
