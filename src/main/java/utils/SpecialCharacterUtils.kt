package utils

/** Checks on names the user types (folder names). */
object SpecialCharacterUtils {
    private val SPECIAL = Regex("[^\\p{L}\\p{N} _\\-.()&,]")

    /** True when the text holds a character other than letters, digits, spaces and _ - . ( ) & , */
    @JvmStatic
    fun hasSpecialCharacters(text: String?): Boolean = text != null && SPECIAL.containsMatchIn(text)
}
