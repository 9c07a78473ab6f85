/*
 * Thin wrappers over android.util.Log; logDebug and logError are aliases of d and e, and
 * @JvmStatic lets Java call all of them statically.
 */
package utils

import android.util.Log

/**
 * Debug and error logging to the system log, by tag.
 */
object AppLogger {

    @JvmStatic
    fun d(tag: String?, message: Any?) {
        // A null message is logged as the text "null" rather than throwing.
        Log.d(tag, message.toString())
    }

    @JvmStatic
    fun log(tag: String?, message: Any?) {
        Log.i(tag, message.toString())
    }

    @JvmStatic
    fun logDebug(tag: String?, message: Any?) = d(tag, message)

    @JvmStatic
    @JvmOverloads
    fun e(tag: String?, message: String?, error: Throwable? = null) {
        Log.e(tag, message, error)
    }

    @JvmStatic
    @JvmOverloads
    fun logError(tag: String?, message: String?, error: Throwable? = null) = e(tag, message, error)
}
