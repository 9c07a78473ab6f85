/*
 * Logs each HTTP call's method, URL, status and elapsed time when built enabled, and otherwise
 * passes requests straight on; instances come only from Builder.
 */
package logging

import android.content.Context
import android.util.Log
import okhttp3.Interceptor
import okhttp3.Response

/**
 * OkHttp interceptor that logs each request's method and URL and the answer's status and time
 * (logcat tag "NetworkLogger") while enabled.
 */
class NetworkLogger private constructor(private val enabled: Boolean) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (!enabled) return chain.proceed(request)
        val start = System.nanoTime()
        Log.d(TAG, "--> ${request.method} ${request.url}")
        // If proceed throws, the exception passes out and no answer line is logged.
        val response = chain.proceed(request)
        // Nanoseconds to whole milliseconds, e.g. 250,400,000 ns gives 250.
        val tookMs = (System.nanoTime() - start) / 1_000_000
        Log.d(TAG, "<-- ${response.code} ${request.url} (${tookMs}ms)")
        return response
    }

    class Builder(@Suppress("UNUSED_PARAMETER") context: Context?) {
        /**
         * Stays off unless setEnabled(true) is called before build.
         */
        private var enabled = false

        fun setEnabled(enabled: Boolean): Builder {
            this.enabled = enabled
            return this
        }

        fun build(): NetworkLogger = NetworkLogger(enabled)
    }

    companion object {
        private const val TAG = "NetworkLogger"
    }
}
