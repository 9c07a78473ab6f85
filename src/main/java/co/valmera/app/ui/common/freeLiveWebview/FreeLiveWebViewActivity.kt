/*
 * Hosts a live session page in a WebView inside a window marked FLAG_SECURE, and clears web
 * storage and cookies both before loading and on teardown. onCreate reads the tutor flag and URL
 * from the launch intent, picks the matching exit message, and calls setupWebView only when the
 * URL is present and non-empty; otherwise it shows an error and finishes. Camera and microphone
 * requests from the page are denied unless they come from the session URL's scheme, host and port.
 * Allowed requests are granted at once or kept in requestPermission until
 * onPermissionRequestResult answers the runtime prompt with request code 1.
 */
package co.valmera.app.ui.common.freeLiveWebview

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager.LayoutParams.FLAG_SECURE
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebStorage
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AlertDialog
import co.valmera.app.R
import co.valmera.app.ui.base.BaseActivity
import utils.ErrorLogger
import java.net.URISyntaxException

class FreeLiveWebViewActivity : BaseActivity() {

    /**
     * Assigned only in setupWebView, so it stays uninitialized when onCreate finishes early for a
     * missing URL; onDestroy checks isInitialized for this reason.
     */
    private lateinit var wb: WebView
    private var isTutor = false
    private var exitMessage = ""
    /**
     * Overwritten by every page permission request, so a runtime result always applies to the
     * latest request.
     */
    private lateinit var requestPermission: PermissionRequest

    companion object Launcher {
        /**
         * onCreate and isSessionOrigin read these exact extra keys, so renaming one here breaks
         * both.
         */
        fun createIntent(context: Context, url: String, isTutor: Boolean): Intent {
            return Intent(context, FreeLiveWebViewActivity::class.java)
                    .putExtra("PARAM_URL", url)
                    .putExtra("PARAM_IS_TUTOR", isTutor)
        }
    }

    @JavascriptInterface
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.setFlags(FLAG_SECURE, FLAG_SECURE)

        setContentView(R.layout.activity_webview_v2)
        // Clears web storage and cookies before the first load so the session does not start with
        // state left from an earlier visit.
        WebStorage.getInstance().deleteAllData()
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()

        if(isAdbEnabled()) {
            showContentDialog()
        }
        else{
            dismissContentDialog()
        }

        // The `!!` throws when the activity is started with no extras; createIntent always
        // supplies both.
        isTutor = intent.extras!!.getBoolean("PARAM_IS_TUTOR")
        exitMessage = if (isTutor) resources.getString(R.string.tutor_exit_message) else resources.getString(R.string.student_exit_message)
        // A missing extra and an empty string both take the error path.
        if (intent.hasExtra("PARAM_URL") && !TextUtils.isEmpty(intent.getStringExtra("PARAM_URL"))) {
            setupWebView()
        } else {
            showMessage(R.string.error_loading_please_try_again)
            finish()
        }
    }

    private fun showExitDialog(message: String) {
        // No dialog is built once the activity is finishing. The dialog cannot be cancelled by
        // touching outside it, so the user must choose: OK finishes the activity, and Cancel keeps
        // the session open.
        if (!isFinishing) {
            val builder = AlertDialog.Builder(this)
            builder.setCancelable(false)
            builder.setMessage(message)
                    .setPositiveButton(R.string.ok) { _, _ ->
                        finish()
                    }
                    .setNegativeButton(R.string.cancel_caps) { dialog, _ ->
                        dialog.dismiss()
                    }
                    .create()
                    .show()
        }
    }

    /**
     * Method to release all the resources used by WebView
     */

    private fun releaseWebView() {
        // Repeats the clearing done in onCreate so nothing from the session is left behind after
        // teardown.
        WebStorage.getInstance().deleteAllData()
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()
        wb.apply {
            // The blank page replaces the session page before the caches are cleared; destroy
            // comes last because the WebView cannot be used after it.
            loadUrl("about:blank")
            clearCache(true)
            clearFormData()
            clearHistory()
            clearSslPreferences()
            onPause()
            removeAllViews()
            destroy()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        wb = findViewById<WebView>(R.id.webView)!!
        wb.webViewClient = IntentUrlWebViewClient()
        wb.settings.javaScriptEnabled = true
        wb.settings.javaScriptCanOpenWindowsAutomatically = true
        wb.settings.domStorageEnabled = true
        wb.settings.databaseEnabled = true
        wb.settings.loadWithOverviewMode = true
        wb.settings.useWideViewPort = true
        // Replaces the whole user agent string with a fixed value instead of adding to the
        // default.
        wb.settings.userAgentString = "Android WebView"
        wb.settings.builtInZoomControls = true
        wb.settings.setSupportZoom(false)
        wb.settings.allowFileAccess = true
        // Lets session audio and video start without a tap on the page.
        wb.settings.mediaPlaybackRequiresUserGesture = false
        wb.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        wb.settings.allowContentAccess = true
        // Every resource is fetched from the network, never from the cache.
        wb.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        wb.webChromeClient = object : WebChromeClient() {

            override fun onPermissionRequest(request: PermissionRequest) {
                // Any origin other than the session page is denied, for example a frame served
                // from another host.
                if (!isSessionOrigin(request.origin)) {
                    request.deny()
                    return
                }
                // Grants every requested resource only when both runtime permissions are already
                // held; otherwise it asks for both with request code 1, which
                // onPermissionRequestResult matches.
                if (isPermissionGranted(Manifest.permission.CAMERA) && isPermissionGranted(Manifest.permission.RECORD_AUDIO))
                    request.grant(request.resources)
                else
                    requestAppPermissions(1,
                            *ErrorLogger.getPermissions(Manifest.permission.RECORD_AUDIO,
                                    Manifest.permission.CAMERA))
                // Kept so the request can be granted once the runtime permissions arrive
                requestPermission = request
            }
        }

        wb.loadUrl(intent.getStringExtra("PARAM_URL") ?: "")
    }

    private fun isSessionOrigin(origin: Uri?): Boolean {
        val sessionUrl = Uri.parse(intent.getStringExtra("PARAM_URL") ?: return false)
        if (origin == null || origin.host == null) return false
        return origin.scheme.equals(sessionUrl.scheme, ignoreCase = true) &&
                origin.host.equals(sessionUrl.host, ignoreCase = true) &&
                effectivePort(origin) == effectivePort(sessionUrl)
    }

    /**
     * Turns a missing port (-1) into the scheme's default, so an explicit port and an implied one
     * compare as equal. Other schemes with no port give -1, which matches only another -1.
     */
    private fun effectivePort(uri: Uri): Int {
        if (uri.port != -1) return uri.port
        return when (uri.scheme?.lowercase()) {
            "https" -> 443
            "http" -> 80
            else -> -1
        }
    }

    override fun onPermissionRequestResult(requestCode: Int, isGranted: Boolean) {
        super.onPermissionRequestResult(requestCode, isGranted)
        // A grant for code 1 passes the stored page request on; any denial opens the exit dialog
        // through onBackPressed.
        if (isGranted) {
            when (requestCode) {
                1 -> requestPermission.grant(requestPermission.resources)
            }
        } else onBackPressed()
    }

    override fun onBackPressed() {
        //do alert dialog
        showExitDialog(exitMessage)
    }

    private class IntentUrlWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            var handled = false
            if (url.startsWith("intent://")) {
                // A malformed intent URI becomes null and falls through to false.
                val intent = try { Intent.parseUri(url, Intent.URI_INTENT_SCHEME) } catch (e: URISyntaxException) { null }
                if (intent != null) {
                    val fallbackUrl = intent.getStringExtra("browser_fallback_url")
                    val fallbackScheme = fallbackUrl?.let { Uri.parse(it).scheme?.lowercase() }
                    if (fallbackUrl != null && (fallbackScheme == "http" || fallbackScheme == "https")) {
                        view.loadUrl(fallbackUrl)
                        handled = true
                    }
                }
            }
            return handled
        }

        override fun onPageFinished(view: WebView?, url: String?) {
        }
    }

    override fun onDestroy() {
        // Skipped when setupWebView never ran.
        if (::wb.isInitialized) releaseWebView()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Repeats the onCreate check on every resume, so the dialog follows the current result of
        // isAdbEnabled.
        if(isAdbEnabled()) {
            showContentDialog()
        }
        else{
            dismissContentDialog()
        }
    }
}
