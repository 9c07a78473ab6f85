package utils

import java.math.BigDecimal
import java.text.NumberFormat
import java.util.Locale

/**
 * Formatting of names and amounts for display. Amounts show in rupees, grouped as
 * the Indian English locale writes them.
 */
class CurrencyFormatter private constructor() {

    /** The initials of the first two words of a name, upper-cased: "ravi kumar" gives "RK". */
    fun getAcronym(name: String): String =
        name.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }.take(2)
            .joinToString("") { it.substring(0, 1).uppercase() }

    /** An amount with the rupee sign, up to two decimals; "₹0" when the text is not a number. */
    fun formatAmount(amount: String?): String = format(amount, 0, 2)

    /** An amount with the rupee sign and exactly this many decimals. */
    fun formatAmount(amount: String?, decimals: Int): String = format(amount, decimals, decimals)

    fun formatAmountWithDecimals(amount: String?, decimals: Int): String = formatAmount(amount, decimals)

    fun format(amount: String?): String = formatAmount(amount)

    /** The names of a course's validity units by their type (expiryDateType): 1 days, 2 weeks, 3 months, 4 years. */
    fun getExpiryDateTypes(): Map<Int, String> = mapOf(1 to "Days", 2 to "Weeks", 3 to "Months", 4 to "Years")

    /** Shares the text through the system's share sheet (to the app packageName names, when given). */
    fun share(context: android.content.Context, text: String, packageName: String?) {
        val intent = android.content.Intent(android.content.Intent.ACTION_SEND).setType("text/plain")
            .putExtra(android.content.Intent.EXTRA_TEXT, text)
        if (packageName != null) intent.setPackage(packageName)
        context.startActivity(android.content.Intent.createChooser(intent, null))
    }

    private fun format(amount: String?, minDecimals: Int, maxDecimals: Int): String {
        val value = amount?.trim()?.toBigDecimalOrNull() ?: BigDecimal.ZERO
        val format = NumberFormat.getNumberInstance(Locale("en", "IN")).apply {
            minimumFractionDigits = minDecimals
            maximumFractionDigits = maxDecimals
        }
        return RUPEE + format.format(value)
    }

    /**
     * Shares a coupon: "[label] with code [code]" and the app link [text]. [isGenericShare] 1 offers
     * every app that takes text; otherwise the text goes to WhatsApp (the chooser when it is absent).
     */
    fun share(context: android.content.Context, text: String, label: String?, code: String?, isGenericShare: Int = 1) {
        val message = listOfNotNull(label, code?.let { "Code: $it" }, text).joinToString("\n")
        val intent = android.content.Intent(android.content.Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(android.content.Intent.EXTRA_TEXT, message)
        }
        if (isGenericShare != 1) {
            val whatsApp = android.content.Intent(intent).setPackage("com.whatsapp")
            if (whatsApp.resolveActivity(context.packageManager) != null) {
                context.startActivity(whatsApp)
                return
            }
        }
        context.startActivity(android.content.Intent.createChooser(intent, null))
    }

    /** [share] under the name the coupon details screen calls it by. */
    fun shareCoupon(context: android.content.Context, text: String, label: String?, code: String?, isGenericShare: Int) =
        share(context, text, label, code, isGenericShare)

    /** The one formatter, as the coupon details screen reaches it. */
    object AmountFormatterHolder {
        @JvmStatic
        fun getInstance(): CurrencyFormatter = instance
    }
    /** Shares [text] on WhatsApp (the share sheet where WhatsApp is not installed). */
    fun shareOnWhatsapp(text: String?, context: android.content.Context) =
        ShareHelper.shareOnWhatsapp(context, co.valmera.app.data.model.leaderboard.WhatsAppSharingContent(null, text))

    companion object {
        private const val RUPEE = "\u20B9"
        private val instance = CurrencyFormatter()

        @JvmStatic
        fun getInstance(): CurrencyFormatter = instance

        @JvmStatic
        fun get(): CurrencyFormatter = instance

        @JvmStatic
        fun getDefaultInstance(): CurrencyFormatter = instance
    }
}
