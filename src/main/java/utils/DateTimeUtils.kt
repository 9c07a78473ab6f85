package utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Date and time formats of the live-class screens, and parsing of the server's times. */
object DateTimeUtils {
    const val TIME_PATTERN = "hh:mm a"
    const val DATE_PATTERN = "dd MMM yyyy"
    private const val DATE_TIME_PATTERN = "dd MMM yyyy, hh:mm a"
    private const val SERVER_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"

    /** A class started now is checked against slots over this span (one hour). */
    private const val DEFAULT_SESSION_DURATION = 60 * 60 * 1000L

    fun formatMillis(millis: Long, pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(Date(millis))

    fun formatDateTime(millis: Long): String = formatMillis(millis, DATE_TIME_PATTERN)

    fun getDefaultSessionDuration(): Long = DEFAULT_SESSION_DURATION

    /** The server's UTC timestamp (or epoch millis as text) in millis; 0 when it can't be read, -1 for none when [utc] is false. */
    fun parseToMillis(time: String?, utc: Boolean): Long {
        if (time.isNullOrBlank()) return 0L
        time.toLongOrNull()?.let { return it }
        return try {
            SimpleDateFormat(SERVER_PATTERN, Locale.US).apply { if (utc) timeZone = TimeZone.getTimeZone("UTC") }.parse(time)?.time ?: 0L
        } catch (e: Exception) {
            0L
        }
    }

    fun parseToMillisOrNull(time: String?): Long? = parseToMillis(time, true).takeIf { it > 0L }

    /** Suggestions start from the start of the day after [startTime] (or after today when none was picked). */
    fun getSuggestionStartTime(startTime: Long?): Long = Calendar.getInstance().apply {
        timeInMillis = startTime ?: System.currentTimeMillis()
        add(Calendar.DATE, 1)
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.timeInMillis
}
