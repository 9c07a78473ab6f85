package utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.Log
import androidx.core.content.ContextCompat
import java.text.NumberFormat
import java.util.Locale

/**
 * Reports caught errors to the system log, and the small context actions screens share
 * (drawables, clipboard, dialer, browser, installed-package checks).
 */
object ErrorLogger {
    private const val TAG = "ErrorLogger"

    @JvmStatic
    fun logException(error: Throwable?) {
        Log.e(TAG, error?.message ?: "error", error)
    }

    @JvmStatic
    fun log(error: Throwable?) = logException(error)

    @JvmStatic
    fun log(message: String?) {
        Log.e(TAG, message ?: "")
    }

    @JvmStatic
    fun logError(error: Throwable?) = logException(error)

    @JvmStatic
    fun printLog(error: Throwable?) = logException(error)

    @JvmStatic
    fun w(error: Throwable?) {
        Log.w(TAG, error?.message ?: "warning", error)
    }

    @JvmStatic
    fun getDrawable(resId: Int, context: Context): Drawable? = ContextCompat.getDrawable(context, resId)

    /** Grouped whole numbers as the device locale writes them. */
    @JvmStatic
    fun getNumberFormat(): NumberFormat = NumberFormat.getIntegerInstance(Locale.getDefault())

    @JvmStatic
    fun copyToClipboard(context: Context, text: String?) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text ?: ""))
    }

    /** Opens the dialer with the number filled in. */
    @JvmStatic
    fun dialNumber(context: Context, number: String?) {
        if (number.isNullOrBlank()) return
        startSafely(context, Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number")))
    }

    @JvmStatic
    fun openUrl(context: Context, url: String?) {
        if (url.isNullOrBlank()) return
        startSafely(context, Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    @JvmStatic
    fun openLink(context: Context, url: String?) = openUrl(context, url)

    @JvmStatic
    fun isPackageInstalled(packageName: String, packageManager: PackageManager): Boolean = try {
        packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    private fun startSafely(context: Context, intent: Intent) {
        if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: android.content.ActivityNotFoundException) {
            logException(e)
        }
    }
}
