package utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Date text conversions. Server times come as UTC ("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'") and show
 * in the device's time zone.
 */
object DateUtils3 {

    /** The form of the server's timestamps. */
    const val SERVER_TIMESTAMP = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
    const val DATE_FORMAT = "dd MMM yyyy"
    const val DISPLAY_DATE_FORMAT = "dd MMM yyyy"
    const val FORMAT_DATE = "dd MMM yyyy"
    const val OUTPUT_FORMAT = "dd MMM yyyy"
    const val DEFAULT_FORMAT = "dd MMM yyyy"
    const val SERVER_DATE_FORMAT = "dd MMM yyyy"
    const val DATE_PATTERN = "dd MMM yyyy"
    const val DATE_FORMAT_DATE_DASH = "dd-MM-yyyy"
    const val DATE_FORMAT_SERVER = "yyyy-MM-dd"
    const val FORMAT_TIME = "hh:mm a"
    const val TIME_PATTERN = "hh:mm a"

    @JvmStatic val displayFormat = DISPLAY_DATE_FORMAT
    @JvmStatic val outputFormat = OUTPUT_FORMAT
    @JvmStatic val inputFormat = SERVER_TIMESTAMP

    /**
     * A formatter for a pattern; the server's patterns (from the year) keep ASCII digits, and
     * those ending in a literal 'Z' read and write UTC.
     */
    private fun formatter(pattern: String) = SimpleDateFormat(pattern, if (pattern.startsWith("yyyy")) Locale.US else Locale.getDefault()).apply {
        if (pattern.endsWith("'Z'")) timeZone = TimeZone.getTimeZone("UTC")
    }

    /** Re-formats date text from one pattern to another; the text itself when it does not parse. */
    @JvmStatic
    fun formatDate(date: String?, currentFormat: String, targetFormat: String): String? {
        if (date.isNullOrEmpty()) return date
        return try {
            val parsed = formatter(currentFormat).parse(date) ?: return date
            formatter(targetFormat).format(parsed)
        } catch (e: ParseException) {
            date
        }
    }

    /** A server timestamp as a display date. */
    @JvmStatic
    fun formatDate(date: String?): String? = formatDate(date, SERVER_TIMESTAMP, DISPLAY_DATE_FORMAT)

    /** A time in millis as a display date (dd MMM yyyy). */
    fun formatDate(millis: Long): String = formatDate(Date(millis), DISPLAY_DATE_FORMAT)

    @JvmStatic
    fun formatDate(date: Date, pattern: String): String = formatter(pattern).format(date)

    @JvmStatic
    fun convertDateFormat(date: String?, currentFormat: String, targetFormat: String) = formatDate(date, currentFormat, targetFormat)

    @JvmStatic
    fun convertDate(date: String?, currentFormat: String, targetFormat: String) = formatDate(date, currentFormat, targetFormat)

    /** Milliseconds since the epoch as the server's timestamp (UTC), as tests are saved. */
    @JvmStatic
    fun formatTime(millis: Long): String = formatter(SERVER_TIMESTAMP).format(Date(millis))

    @JvmStatic
    fun formatTimestamp(millis: Long, pattern: String): String = formatter(pattern).format(Date(millis))

    /** Seconds since the epoch as date and time for display; null for none. */
    @JvmStatic
    fun formatEpoch(seconds: Long): String? =
        if (seconds <= 0) null else formatter("$DISPLAY_DATE_FORMAT, $FORMAT_TIME").format(Date(seconds * 1000))

    @JvmStatic
    fun getTodayDate(): String = formatter(DATE_FORMAT_SERVER).format(Date())

    /** Date text as a Calendar; null when it does not parse. */
    @JvmStatic
    fun parseCalendar(date: String?, pattern: String): Calendar? {
        if (date.isNullOrEmpty()) return null
        return try {
            val parsed = formatter(pattern).parse(date) ?: return null
            Calendar.getInstance().apply { time = parsed }
        } catch (e: ParseException) {
            null
        }
    }

    /** The day of the week of a date text, as Calendar numbers it (Sunday 1); -1 when it does not parse. */
    @JvmStatic
    fun getDayNumber(date: String?, pattern: String): Int = parseCalendar(date, pattern)?.get(Calendar.DAY_OF_WEEK) ?: -1

    /** Milliseconds since the epoch as a display date; null for none. */
    @JvmStatic
    fun getFormattedDate(millis: Long): String? = if (millis <= 0) null else formatTimestamp(millis, DISPLAY_DATE_FORMAT)

    /** How long ago date text was, as the system says it ("5 minutes ago"); the text itself when it does not parse. */
    @JvmStatic
    fun getTimeAgo(date: String?, pattern: String): String? {
        val time = parseCalendar(date, pattern)?.timeInMillis ?: return date
        return android.text.format.DateUtils.getRelativeTimeSpanString(
            time, System.currentTimeMillis(), android.text.format.DateUtils.MINUTE_IN_MILLIS
        ).toString()
    }

    /** A class time from the server ("HH:mm" or "HH:mm:ss") in the app's "HH:mm:ss" form; the text itself when it does not parse. */
    @JvmStatic
    fun convertTime(time: String?): String? {
        val parsed = parseCalendar(time, "HH:mm:ss") ?: parseCalendar(time, "HH:mm") ?: return time
        return formatter("HH:mm:ss").format(parsed.time)
    }
}
