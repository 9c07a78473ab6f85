package loggers

import android.util.Log

/** A log outlet that writes to the system log (debug level). */
open class LogTree {
    open fun log(tag: String, message: String) {
        Log.d(tag, message)
    }
}
