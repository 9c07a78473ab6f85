package utils

/** Text checks of the lists' search filters. */
object StringUtils {
    /** Whether [text] holds [query], case ignored; null text holds nothing. */
    @JvmStatic
    fun isContainsIgnoreCase(text: String?, query: String?): Boolean =
        text != null && query != null && text.contains(query, ignoreCase = true)
}
