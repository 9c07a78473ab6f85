package utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Date helpers. */
object DateUtils2 {

    /** The current time in UTC, formatted with [pattern] (e.g. "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"). */
    @JvmStatic
    fun getCurrentDateTime(pattern: String): String =
        SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date())
}
