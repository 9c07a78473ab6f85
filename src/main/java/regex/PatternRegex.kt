package regex

/** The org's mobile-number pattern (null or blank: ten digits), as the contact forms check numbers. */
class PatternRegex(val pattern: String?) {
    fun matches(value: CharSequence?): Boolean = utils.ViewUtils.isValidMobile(value, pattern)
}
