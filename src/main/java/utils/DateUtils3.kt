package utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Date text conversions.
 */
object DateUtils3 {

    /** Re-formats date text from one pattern to another; the text itself when it does not parse. */
    @JvmStatic
    fun formatDate(date: String?, currentFormat: String, targetFormat: String): String? {
        if (date.isNullOrEmpty()) return date
        return try {
            val parsed = SimpleDateFormat(currentFormat, Locale.getDefault()).parse(date) ?: return date
            SimpleDateFormat(targetFormat, Locale.getDefault()).format(parsed)
        } catch (e: ParseException) {
            date
        }
    }
}
