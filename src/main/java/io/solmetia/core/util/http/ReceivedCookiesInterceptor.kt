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
            // Only responses with Set-Cookie touch the store; the stored set is replaced, not
            // merged, and repeated headers collapse into one entry.
            val cookies = originalResponse.headers("Set-Cookie")
            val cookieBuffer: HashSet<String> = HashSet()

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
