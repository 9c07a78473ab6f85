package utils

import java.util.Calendar
import java.util.Date

/**
 * Dates and times as screens show them and as the server takes them (UTC timestamps), class
 * timings ("HH:mm:ss"), and YouTube links.
 */
object DateUtils {

    const val DATE_FORMAT = DateUtils3.DISPLAY_DATE_FORMAT
    const val TIME_FORMAT = DateUtils3.FORMAT_TIME
    private const val DATE_TIME_FORMAT = "$DATE_FORMAT, $TIME_FORMAT"
    private const val TIMING_FORMAT = "HH:mm:ss"

    @JvmStatic
    fun format(date: Date, pattern: String): String = DateUtils3.formatDate(date, pattern)

    /** A moment as the server takes it. */
    @JvmStatic
    fun formatDate(millis: Long): String = DateUtils3.formatTimestamp(millis, DateUtils3.SERVER_TIMESTAMP)

    @JvmStatic
    fun formatDate(millis: Long, pattern: String): String = DateUtils3.formatTimestamp(millis, pattern)

    /** Date text in [pattern] (a server timestamp, say) as date and time for display. */
    @JvmStatic
    fun formatDate(date: String?, pattern: String): String? = DateUtils3.formatDate(date, pattern, DATE_TIME_FORMAT)

    @JvmStatic
    fun reformatDate(date: String?, currentFormat: String, targetFormat: String) = DateUtils3.formatDate(date, currentFormat, targetFormat)

    @JvmStatic
    fun formatDateTime(millis: Long): String = DateUtils3.formatTimestamp(millis, DATE_TIME_FORMAT)

    @JvmStatic
    fun formatTime(millis: Long): String = DateUtils3.formatTimestamp(millis, DateUtils3.FORMAT_TIME)

    /** A class timing ("15:00:00") as a display time ("03:00 PM"). */
    @JvmStatic
    fun formatTime(timing: String?): String? = DateUtils3.formatDate(timing, TIMING_FORMAT, TIME_FORMAT)

    /** Now, in [pattern]. */
    @JvmStatic
    fun formatCurrentTime(pattern: String): String = DateUtils3.formatTimestamp(System.currentTimeMillis(), pattern)

    @JvmStatic
    fun convertDateFormat(date: String?, currentFormat: String, targetFormat: String) = DateUtils3.formatDate(date, currentFormat, targetFormat)

    /** The form a test's edited time comes back in (the server's timestamp). */
    @JvmStatic
    fun getDefaultFormat(): String = DateUtils3.SERVER_TIMESTAMP

    /** The pattern of a date and time shown together. */
    @JvmStatic
    fun getDatePattern(): String = DATE_TIME_FORMAT

    /** A class timing moved on by whole hours, past midnight wrapping round: "23:00:00" + 1 is "00:00:00". */
    @JvmStatic
    fun addHours(timing: String?, hours: Int): String? {
        val calendar = DateUtils3.parseCalendar(timing, TIMING_FORMAT) ?: return timing
        calendar.add(Calendar.HOUR_OF_DAY, hours)
        return DateUtils3.formatDate(calendar.time, TIMING_FORMAT)
    }

    /** The day of the week of date text, Sunday 0 to Saturday 6; -1 when it does not parse. */
    @JvmStatic
    fun dayOfWeek(date: String?, pattern: String): Int = DateUtils3.getDayNumber(date, pattern).let { if (it < 0) -1 else it - 1 }

    @JvmStatic
    fun getCountryCode(context: android.content.Context): String = context.getCountryCode()

    /**
     * A phone number as the server keeps a student's (its national digits): separators dropped, and
     * a country prefix or trunk 0 before the last ten digits left out. [countryIso] is the device's.
     */
    @JvmStatic
    fun formatMobile(mobile: String?, countryIso: String?): String? {
        val digits = mobile?.filter { it.isDigit() } ?: return null
        return if (digits.length > 10) digits.takeLast(10) else digits
    }

    /** The video id of a YouTube link (watch, youtu.be, embed or shorts); null for any other text. */
    @JvmStatic
    fun extractVideoId(url: String?): String? {
        if (url.isNullOrBlank()) return null
        val match = Regex("""(?:youtube\.com/(?:watch\?(?:.*&)?v=|embed/|shorts/|live/)|youtu\.be/)([A-Za-z0-9_-]{11})""")
            .find(url.trim())
        return match?.groupValues?.get(1)
    }
}
