package browser

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.webkit.WebView

/**
 * Versions of the browser and of the system WebView on this device, sent as request headers
 * ("x-chrome-version", "x-webview-version"); "" when not installed.
 */
object BrowserInfo {
    private const val CHROME_PACKAGE = "com.android.chrome"

    @JvmStatic
    fun chromeVersion(context: Context?): String = packageVersion(context, CHROME_PACKAGE)

    @JvmStatic
    fun webViewVersion(context: Context?): String {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WebView.getCurrentWebViewPackage()?.versionName?.let { return it }
        }
        return packageVersion(context, "com.google.android.webview")
    }

    private fun packageVersion(context: Context?, packageName: String): String {
        context ?: return ""
        return try {
            context.packageManager.getPackageInfo(packageName, 0).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }
}
