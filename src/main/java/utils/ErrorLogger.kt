package utils

import android.util.Log

/** Logs errors the app catches and carries on from (logcat tag "ErrorLogger"). */
object ErrorLogger {
    private const val TAG = "ErrorLogger"

    @JvmStatic
    fun log(throwable: Throwable?) {
        throwable ?: return
        Log.e(TAG, throwable.message ?: throwable.javaClass.name, throwable)
    }
}

/** Logs this caught exception through [ErrorLogger]. */
fun Throwable.logException() = ErrorLogger.log(this)
