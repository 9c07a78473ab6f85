package utils

import co.valmera.app.data.model.base.NameId
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Fee totals with tax, date and time text for fee, class and chat screens, and search matching.
 */
object DateUtils2 {

    /**
     * What a fee comes to with its tax: tax is added on top only when the fee excludes it
     * (TaxType.FEES_EXCLUDING_TAX); with no tax or tax included the amount stands.
     */
    @JvmStatic
    fun calculateTotal(amount: Number?, taxType: Int, taxValue: Number?): Double {
        val base = amount?.toDouble() ?: 0.0
        if (taxType != AppConstants.TaxType.FEES_EXCLUDING_TAX.value) return base
        return base + base * (taxValue?.toDouble() ?: 0.0) / 100.0
    }

    @JvmStatic
    fun getAmountWithTax(amount: Number?, taxType: Int, taxValue: Number?) = calculateTotal(amount, taxType, taxValue)

    @JvmStatic
    fun formatDate(date: Date, pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(date)

    /** A number as two digits: "5" gives "05". */
    @JvmStatic
    fun pad(value: String): String = value.padStart(2, '0')

    @JvmStatic
    fun padTwoDigits(value: String): String = pad(value)

    /** A class timing ("15:30:00") as a display time ("03:30 PM"). */
    @JvmStatic
    fun to12HourFormat(timing: String?): String? = DateUtils3.formatDate(timing, TIMING_FORMAT, DateUtils3.FORMAT_TIME)

    @JvmStatic
    fun formatTime(timing: String?): String? = to12HourFormat(timing)

    /** A class timing as a Date on 1 January 1970, for comparing timings; null when it does not parse. */
    @JvmStatic
    fun toDate(timing: String?): Date? = DateUtils3.parseCalendar(timing, TIMING_FORMAT)?.time

    /** The current time in UTC, formatted with [pattern] (e.g. "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"). */
    @JvmStatic
    fun getCurrentDateTime(pattern: String): String =
        SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date())

    /** Whether [date] is the day before [today], both written in [pattern]. */
    @JvmStatic
    fun isYesterday(pattern: String, today: String?, date: String?): Boolean {
        val day = DateUtils3.parseCalendar(today, pattern) ?: return false
        val other = DateUtils3.parseCalendar(date, pattern) ?: return false
        day.add(java.util.Calendar.DAY_OF_YEAR, -1)
        return day.get(java.util.Calendar.YEAR) == other.get(java.util.Calendar.YEAR) &&
            day.get(java.util.Calendar.DAY_OF_YEAR) == other.get(java.util.Calendar.DAY_OF_YEAR)
    }

    /** Whether a name contains the search text, ignoring case; an empty search matches all. */
    @JvmStatic
    fun containsIgnoreCase(text: String?, query: String?): Boolean =
        query.isNullOrEmpty() || (text != null && text.contains(query, ignoreCase = true))

    @JvmStatic fun matches(text: String?, query: String?) = containsIgnoreCase(text, query)
    @JvmStatic fun matchesQuery(text: String?, query: String?) = containsIgnoreCase(text, query)
    @JvmStatic fun matchesSearch(text: String?, query: String?) = containsIgnoreCase(text, query)

    @JvmStatic fun isTextNotEmpty(text: String?) = !text.isNullOrEmpty()
    @JvmStatic fun isValidEmail(text: String?) = ViewUtils.isValidEmail(text)

    /** A percentage is a number from 0 to 100. */
    @JvmStatic
    fun isValidPercentage(text: String?): Boolean = text?.trim()?.toDoubleOrNull()?.let { it in 0.0..100.0 } ?: false

    /** The text with [insert] put in at [index] (a Cloudinary transformation into an image URL). */
    @JvmStatic
    fun insertString(text: String, insert: String, index: Int): String = StringBuilder(text).insert(index, insert).toString()

    /** Tag names for display: "Physics, Chemistry"; empty for none. */
    @JvmStatic
    fun joinNames(items: List<NameId>?): String = items.orEmpty().mapNotNull { it.name }.joinToString(", ")

    private const val TIMING_FORMAT = "HH:mm:ss"

    /** The body asking the API for [count] signed upload URLs for files of [mimeType]. */
    @JvmStatic
    fun createUploadRequest(mimeType: String?, count: Int, isPublic: Boolean): com.google.gson.JsonObject =
        com.google.gson.JsonObject().apply {
            addProperty("contentType", mimeType)
            addProperty("count", count)
            addProperty("isPublic", isPublic)
        }
    /** A video's length as a clock: 65000 ms gives "1:05", 3725000 ms gives "1:02:05". */
    @JvmStatic
    fun formatDuration(millis: Long): String = ViewUtils.formatDuration(millis)

    /** Watch time left as words: 3900000 ms gives "1 h 5 min", 300000 ms gives "5 min". */
    @JvmStatic
    fun formatDurationText(context: android.content.Context, millis: Long): String {
        val minutes = java.util.concurrent.TimeUnit.MILLISECONDS.toMinutes(millis)
        return if (minutes >= 60) context.getString(co.valmera.app.R.string.duration_hours_minutes, (minutes / 60).toInt(), (minutes % 60).toInt())
        else context.getString(co.valmera.app.R.string.duration_minutes, minutes.toInt())
    }

    /** The title a push without one is shown under: the app's name, whatever its type. */
    @JvmStatic
    fun getDefaultTitle(context: android.content.Context, type: String?): String = context.getString(co.valmera.app.R.string.app_name)
}
