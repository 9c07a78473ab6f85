package utils

/**
 * Formatting of names and amounts for display.
 */
class CurrencyFormatter private constructor() {

    /** The initials of the first two words of a name, upper-cased: "ravi kumar" gives "RK". */
    fun getAcronym(name: String): String =
        name.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }.take(2)
            .joinToString("") { it.substring(0, 1).uppercase() }

    companion object {
        private val instance = CurrencyFormatter()

        @JvmStatic
        fun getInstance(): CurrencyFormatter = instance
    }
}
