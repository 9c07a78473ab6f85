package utils

// Formats a mobile number shared by a sign-in service (Truecaller) the way the app's login sends
// numbers: the national number, without the country prefix, spaces or dashes.

import javax.inject.Inject

class PhoneNumberFormatter @Inject constructor() {

    class Formatted(val result: String?)

    fun formatMobile(phoneNumber: String?, countryCode: String?): Formatted {
        var digits = phoneNumber?.filter { it.isDigit() } ?: return Formatted(null)
        val prefix = countryCode?.filter { it.isDigit() }.orEmpty()
        if (phoneNumber.trim().startsWith("+") && prefix.isNotEmpty() && digits.startsWith(prefix)) digits = digits.removePrefix(prefix)
        return Formatted(digits.trimStart('0'))
    }
}
