package utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Fee totals with tax, and date and time text for fee and class screens.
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
    fun padTwoDigits(value: Int): String = pad(value.toString())

    /** The current time in UTC, formatted with [pattern] (e.g. "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"). */
    @JvmStatic
    fun getCurrentDateTime(pattern: String): String =
        SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date())

    /** A list search: whether [text] contains [query], ignoring case and surrounding blanks (blank matches all). */
    @JvmStatic
    fun matchesSearch(text: String?, query: String?): Boolean =
        query.isNullOrBlank() || text?.contains(query.trim(), ignoreCase = true) == true
}
