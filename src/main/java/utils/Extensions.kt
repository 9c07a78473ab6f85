package utils

import android.content.Context
import android.content.pm.PackageManager
import android.telephony.TelephonyManager
import android.graphics.drawable.Drawable
import android.util.Base64
import android.view.View
import android.view.animation.CycleInterpolator
import androidx.core.graphics.drawable.DrawableCompat

/**
 * Kotlin extension forms of the ViewUtils checks and view helpers.
 */

fun Any?.isTrue() = ViewUtils.isTrue(this)
fun Any?.isFalse() = ViewUtils.isFalse(this)
fun Any?.isYes() = ViewUtils.isTrue(this)
fun Any?.isNo() = ViewUtils.isFalse(this)
fun Any?.isOne() = ViewUtils.isTrue(this)
fun Any?.isEnabled() = ViewUtils.isTrue(this)
fun Any?.isFlagSet() = ViewUtils.isTrue(this)
fun Any?.isFlagOn() = ViewUtils.isTrue(this)
fun Any?.isInternationalFlagSet() = ViewUtils.isTrue(this)
fun Any?.isValidInt() = ViewUtils.isTrue(this)
fun Any?.asBoolean() = ViewUtils.isTrue(this)
fun Boolean?.orFalse() = this ?: false
fun Boolean?.toFlag() = ViewUtils.toInt(this)
fun Int.toBoolean() = ViewUtils.isTrue(this)
fun Boolean?.toVisibility() = ViewUtils.toVisibility(this)

fun Any?.isNotNull() = this != null
fun Any?.isSet() = ViewUtils.hasValue(this)
fun Any?.isValid() = ViewUtils.hasValue(this)
fun Any?.isValidId() = ViewUtils.hasValue(this)
fun Any?.isInvalid() = !ViewUtils.hasValue(this)
fun Any?.isInvalidId() = !ViewUtils.hasValue(this)
fun Int?.isGreaterThan(than: Int) = ViewUtils.isGreaterThan(this, than)
infix fun Int.ifMoreThan(than: Int) = this > than
fun Int.hasReached(count: Int) = this >= count
fun Int.isLengthEqual(length: Int) = this == length
fun Int.isNegative() = this < 0
fun Int.isValidCount() = this > 0
fun Int?.isValidIndex() = this != null && this >= 0
fun CharSequence?.isValidTime() = !isNullOrBlank()

/** A user type that is none of the known ones (tutor, student, parent, guest). */
fun Int?.isUnknownType() = AppConstants.UserType.values().none { it.value == this }

fun CharSequence?.hasText() = !isNullOrBlank()
fun CharSequence?.isValidString() = !isNullOrBlank()
fun CharSequence?.isBlankString() = isNullOrBlank()
fun CharSequence?.isNonEmpty() = !isNullOrEmpty()
fun CharSequence?.isNotNullOrEmpty() = !isNullOrEmpty()
fun CharSequence?.isNotNullAndNotEmpty() = !isNullOrEmpty()
fun CharSequence?.isNullOrEmptyText() = isNullOrEmpty()
fun String?.isNumeric() = utils.isNumeric(this)
fun String?.isValidValue() = (this?.trim()?.toIntOrNull() ?: 0) > 0
fun CharSequence?.isValidEmail() = ViewUtils.isValidEmail(this)
fun CharSequence?.isValidMobile(pattern: String? = null) = ViewUtils.isValidMobile(this, pattern)
fun CharSequence?.matchesMobileRegex(regex: Regex?) = this != null && (regex ?: Regex("^[0-9]{10}$")).matches(this)

/** Input is valid when it matches the pattern given, or is non-blank when there is none. */
fun CharSequence?.isValidInput(pattern: String?): Boolean =
    if (pattern.isNullOrBlank()) !isNullOrBlank() else this != null && Regex(pattern).matches(this)

fun String?.isBase64() = ViewUtils.isEncoded(this)
fun String?.needsDecoding() = ViewUtils.isEncoded(this)
fun String.decodeBase64() = String(Base64.decode(this, Base64.DEFAULT))
fun String.decodeParam() = decodeBase64()

fun View.show() = ViewUtils.show(this)
fun View.visible() = ViewUtils.show(this)
fun View.showView() = ViewUtils.show(this)
fun View.hide() = ViewUtils.hide(this)
fun View.gone() = ViewUtils.hide(this)
fun View.hideView() = ViewUtils.hide(this)
// a loaded page shows again (an error had hidden it)
fun View?.refresh() { this?.let { ViewUtils.show(it) } }

/** Shakes a view sideways, to point at an error. */
fun View.shake() {
    animate().translationX(16f).setInterpolator(CycleInterpolator(3f)).setDuration(400)
        .withEndAction { translationX = 0f }.start()
}

fun Drawable.tint(color: Int) = DrawableCompat.setTint(DrawableCompat.wrap(this).mutate(), color)

/** The device's country (ISO code, upper case): the SIM's or network's, else the locale's. */
fun Context.getCountryCode(): String {
    val telephony = getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
    val iso = telephony?.simCountryIso?.takeIf { it.isNotBlank() } ?: telephony?.networkCountryIso?.takeIf { it.isNotBlank() }
    return (iso ?: java.util.Locale.getDefault().country).uppercase(java.util.Locale.ROOT)
}

fun PackageManager.isPackageInstalled(packageName: String) = ErrorLogger.isPackageInstalled(packageName, this)

fun Throwable.logError() = ErrorLogger.logException(this)
fun Throwable.logException() = ErrorLogger.logException(this)

private const val SINGLE_CLICK_WINDOW_MS = 1000L

/** Runs [action] on a click, ignoring further clicks within a second of it (no double submits). */
fun View.RxSingleClick(action: () -> Unit) {
    var lastClick = 0L
    setOnClickListener {
        val now = android.os.SystemClock.elapsedRealtime()
        if (lastClick == 0L || now - lastClick >= SINGLE_CLICK_WINDOW_MS) {
            lastClick = now
            action()
        }
    }
}
// home: a mobile number checked against the org's pattern when it is given as a Regex
fun CharSequence?.isValidMobile(regex: Regex?) = ViewUtils.isValidMobile(this, regex?.pattern)

// home: an input checked against the org's mobile pattern when it is given as a Regex
fun CharSequence?.isValidInput(regex: Regex?): Boolean = isValidInput(regex?.pattern)
/** A 0/1 flag as a Boolean: true only for a set flag; null is false. */
fun Int?.orFalse() = ViewUtils.isTrue(this)

/** The text as HTML, with each of [bold] shown in bold. */
fun String.displayAsHtml(vararg bold: String): android.text.Spanned =
    androidx.core.text.HtmlCompat.fromHtml(bold.fold(this) { text, part -> text.replace(part, "<b>$part</b>") },
        androidx.core.text.HtmlCompat.FROM_HTML_MODE_LEGACY)

/** Text that is neither null nor empty. */
fun CharSequence?.isNotEmpty(): Boolean = !this.isNullOrEmpty()

/** The view a live session's local video is drawn into. */
fun org.webrtc.SurfaceViewRenderer.asRenderable(): org.webrtc.VideoSink = this
