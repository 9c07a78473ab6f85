package utils

import android.text.Spanned
import co.valmera.app.data.model.splash.OrgSettingsResponse
import co.valmera.app.data.network.retrofit.RetrofitException
import retrofit2.Response
import android.util.Base64
import android.util.Patterns
import android.view.View
import androidx.core.text.HtmlCompat
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Checks and view helpers the screens share. Flags from the server are ints (1 yes, 0 no),
 * booleans or the strings "true"/"1"; [isTrue] reads all of them the same way.
 */
object ViewUtils {

    /** Whether a flag is set: true, 1 (YesNo.YES), or the text "true"/"1". */
    @JvmStatic
    fun isTrue(value: Any?): Boolean = when (value) {
        is Boolean -> value
        is Number -> value.toInt() == AppConstants.YesNo.YES.value
        is CharSequence -> value.toString().trim().let { it.equals("true", true) || it == "1" }
        else -> false
    }

    /** Whether a flag is explicitly off: false, 0 (YesNo.NO), or the text "false"/"0". */
    @JvmStatic
    fun isFalse(value: Any?): Boolean = when (value) {
        is Boolean -> !value
        is Number -> value.toInt() == AppConstants.YesNo.NO.value
        is CharSequence -> value.toString().trim().let { it.equals("false", true) || it == "0" }
        else -> false
    }

    /** Whether a value carries something: non-blank text, a positive number, a non-empty collection. */
    @JvmStatic
    fun hasValue(value: Any?): Boolean = when (value) {
        null -> false
        is CharSequence -> value.isNotBlank()
        is Number -> value.toDouble() > 0
        is Collection<*> -> value.isNotEmpty()
        is Map<*, *> -> value.isNotEmpty()
        is Boolean -> value
        else -> true
    }

    @JvmStatic fun isEnabled(value: Any?) = isTrue(value)
    @JvmStatic fun isDisabled(value: Any?) = !isTrue(value)
    @JvmStatic fun isYes(value: Any?) = isTrue(value)
    @JvmStatic fun isFlagSet(value: Any?) = isTrue(value)
    @JvmStatic fun isValidFlag(value: Any?) = isTrue(value)
    @JvmStatic fun isSignedUp(value: Any?) = isTrue(value)
    @JvmStatic fun isInternational(value: Any?) = isTrue(value)
    @JvmStatic fun intToBoolean(value: Any?) = isTrue(value)
    @JvmStatic fun readBooleanFromInt(value: Any?) = isTrue(value)
    @JvmStatic fun toBoolean(value: Any?) = isTrue(value)
    @JvmStatic fun parseBoolean(value: Any?) = isTrue(value)

    /** A signed-up user's contact details are locked; others may edit them. */
    @JvmStatic fun isLocked(signUpType: Int) = isTrue(signUpType)
    @JvmStatic fun isEditable(signUpType: Int) = !isLocked(signUpType)

    @JvmStatic fun toInt(value: Boolean?) = if (value == true) AppConstants.YesNo.YES.value else AppConstants.YesNo.NO.value

    @JvmStatic fun hasText(value: CharSequence?) = !value.isNullOrBlank()
    @JvmStatic fun isValidString(value: CharSequence?) = !value.isNullOrBlank()
    @JvmStatic fun isTokenValid(value: CharSequence?) = !value.isNullOrBlank()
    @JvmStatic fun isNotEmpty(value: Any?) = hasValue(value)
    @JvmStatic fun isNonEmpty(value: CharSequence?) = !value.isNullOrEmpty()
    @JvmStatic fun isNotNullOrEmpty(value: CharSequence?) = !value.isNullOrEmpty()
    @JvmStatic fun isNotNullAndEmpty(value: CharSequence?) = !value.isNullOrEmpty()
    @JvmStatic fun isNullOrEmpty(value: CharSequence?) = value.isNullOrEmpty()
    @JvmStatic fun isEmpty(value: CharSequence?) = value.isNullOrEmpty()
    @JvmStatic fun isEmptyText(value: CharSequence?) = value.isNullOrEmpty()
    @JvmStatic fun isEmptyString(value: CharSequence?) = value.isNullOrEmpty()
    @JvmStatic fun isNotNull(value: Any?) = value != null
    @JvmStatic fun isNullInt(value: Int?) = value == null

    @JvmStatic fun isValidId(value: Any?) = hasValue(value)
    @JvmStatic fun isSet(value: Any?) = hasValue(value)
    @JvmStatic fun showCreditLimitInCoupon(value: Any?) = hasValue(value)
    @JvmStatic fun isPositive(value: Int) = value > 0
    /** An id or index is valid from 0 up; -1 and null mean none. */
    @JvmStatic fun isValid(value: Int?) = value != null && value >= 0
    @JvmStatic fun isGreaterThan(value: Int?, than: Int) = (value ?: 0) > than
    @JvmStatic fun hasAtLeast(value: Int?, count: Int) = (value ?: 0) >= count
    @JvmStatic fun hasLength(value: Int?, length: Int) = value == length
    @JvmStatic fun isEqual(value: Int?, other: Int?) = value == other
    @JvmStatic fun isWithinLimit(count: Int, limit: Int) = count < limit
    @JvmStatic fun isValidIndex(size: Int, index: Int?) = index != null && index in 0 until size
    /** A newer version is out when the difference to the installed one is positive. */
    @JvmStatic fun isValidVersion(versionDiff: Int) = versionDiff > 0

    @JvmStatic
    fun isValidEmail(value: CharSequence?) = !value.isNullOrBlank() && Patterns.EMAIL_ADDRESS.matcher(value.trim()).matches()

    /** A mobile number matches the organisation's pattern, or is 10 digits when it has none. */
    @JvmStatic
    @JvmOverloads
    fun isValidMobile(value: CharSequence?, pattern: String? = null): Boolean {
        if (value.isNullOrBlank()) return false
        val regex = if (pattern.isNullOrBlank()) Regex("^[0-9]{10}$") else Regex(pattern)
        return regex.matches(value.trim())
    }

    /** The same check against the organisation's pattern already made a Regex (null: 10 digits). */
    @JvmStatic
    fun isValidMobile(value: CharSequence?, regex: Regex?): Boolean = isValidMobile(value, regex?.pattern)

    @JvmStatic
    fun isValidMobile(value: CharSequence?, pattern: regex.PatternRegex?): Boolean = isValidMobile(value, pattern?.pattern)

    @JvmStatic fun isValidPath(path: String?) = !path.isNullOrEmpty() && File(path).exists()
    @JvmStatic fun isPdfFormat(format: String?) = format != null && (format.equals("pdf", true) || format.endsWith(".pdf", true))

    /** Whether text is Base64 that decodes to text. */
    @JvmStatic
    fun isEncoded(value: String?): Boolean {
        if (value.isNullOrBlank() || value.length % 4 != 0 || !Regex("^[A-Za-z0-9+/]+={0,2}$").matches(value)) return false
        return try {
            Base64.decode(value, Base64.DEFAULT).isNotEmpty()
        } catch (e: IllegalArgumentException) {
            false
        }
    }

    @JvmStatic
    fun decodeValue(value: String?): String? = if (isEncoded(value)) String(Base64.decode(value, Base64.DEFAULT)) else value

    /** Milliseconds as "m:ss", or "h:mm:ss" from an hour up. */
    @JvmStatic
    fun formatDuration(millis: Long): String {
        val hours = TimeUnit.MILLISECONDS.toHours(millis)
        val minutes = TimeUnit.MILLISECONDS.toMinutes(millis) % 60
        val seconds = TimeUnit.MILLISECONDS.toSeconds(millis) % 60
        return if (hours > 0) String.format("%d:%02d:%02d", hours, minutes, seconds)
        else String.format("%d:%02d", minutes, seconds)
    }

    @JvmStatic fun toStyledText(html: String?): Spanned = HtmlCompat.fromHtml(html ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)

    @JvmStatic fun toVisibility(visible: Boolean?) = if (visible == true) View.VISIBLE else View.GONE
    @JvmStatic fun getVisibility(visible: Boolean?) = toVisibility(visible)
    @JvmStatic fun visibilityOf(visible: Boolean?) = toVisibility(visible)
    @JvmStatic fun visibleIf(visible: Boolean?) = toVisibility(visible)

    @JvmStatic fun show(view: View) { view.visibility = View.VISIBLE }
    @JvmStatic fun visible(view: View) = show(view)
    @JvmStatic fun hide(view: View) { view.visibility = View.GONE }

    /** A page finished loading: the progress bars beside its web view go. */
    @JvmStatic fun hideWebViewProgress(webView: View) {
        val parent = webView.parent as? android.view.ViewGroup ?: return
        for (i in 0 until parent.childCount) (parent.getChildAt(i) as? android.widget.ProgressBar)?.let { hide(it) }
    }
    @JvmStatic fun gone(view: View) = hide(view)
    @JvmStatic fun setVisible(view: View, visible: Boolean) { view.visibility = toVisibility(visible) }
    @JvmStatic fun setViewVisible(view: View, visible: Boolean) = setVisible(view, visible)
    @JvmStatic fun getViewHeight(view: View) = view.height

    /** Enables or disables a view, dimming it while disabled. */
    @JvmStatic
    fun enableView(view: View, enabled: Boolean) {
        view.isEnabled = enabled
        view.alpha = if (enabled) 1f else 0.5f
    }

    /**
     * Whether the download's track dialog offers its link option: only for orgs whose settings
     * show secondary options (isSecondaryVisible).
     */
    @JvmStatic
    fun resolveOption(orgSettings: OrgSettingsResponse?): Boolean =
        isEnabled(orgSettings?.data?.isSecondaryVisible)

    /** The app's RetrofitException for an error answer of a plain Call (its message parsed from the body). */
    @JvmStatic
    fun getRetrofitException(response: Response<*>): RetrofitException =
        RetrofitException.fromResponse(response.raw().request.url.toString(), response, null)

    /** Draws the eye to a view: it blinks (fades out and back in) twice. */
    @JvmStatic
    fun highlight(view: View) {
        view.animate().cancel()
        view.alpha = 1f
        val blink = android.view.animation.AlphaAnimation(1f, 0.2f).apply {
            duration = 150
            repeatMode = android.view.animation.Animation.REVERSE
            repeatCount = 3
        }
        view.startAnimation(blink)
    }
    // home: points at a login form's error text
    @JvmStatic fun highlightError(view: View) = view.shake()
}

// The same checks called as plain functions (import utils.getVisibility etc.).
fun getVisibility(visible: Boolean?) = ViewUtils.toVisibility(visible)
fun isNotNullOrEmpty(value: CharSequence?) = !value.isNullOrEmpty()
fun isNumeric(value: String?) = !value.isNullOrEmpty() && value.all { it.isDigit() }
fun isEnabledFlag(value: Any?) = ViewUtils.isTrue(value)
fun isVideoActive(value: Any?) = ViewUtils.isTrue(value)
fun isValidEmail(value: CharSequence?) = ViewUtils.isValidEmail(value)
fun isNotEmpty(value: Any?) = ViewUtils.hasValue(value)
fun isGuest(value: Any?) = ViewUtils.isTrue(value)
fun hideView(view: View) = ViewUtils.hide(view)
fun showView(view: View) = ViewUtils.show(view)
fun makeInvisible(view: View) { view.visibility = View.INVISIBLE }
