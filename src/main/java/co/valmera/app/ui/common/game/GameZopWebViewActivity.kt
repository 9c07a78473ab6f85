/*
 * Hosts a game page in a WebView, with the address taken from the EXT_GAME_URL intent extra.
 * onCreate rejects a missing or empty address with a toast and finish. Otherwise it enables
 * JavaScript, DOM storage, cookies including third-party ones, media autoplay without a gesture
 * and hardware layering, then loads the page. Navigation goes through GameWebViewClient, which
 * keeps links on three listed domains inside the WebView and hands other links to an external app
 * with an ACTION_VIEW intent.
 */
package co.valmera.app.ui.common.game

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import co.valmera.app.ValmeraApplication
import co.valmera.app.R
import co.valmera.app.ui.base.BaseActivity
import java.net.MalformedURLException
import java.net.URL
import databinding.ActivityGameZopWebViewBinding

class GameZopWebViewActivity : BaseActivity() {
    private var gameUrl: String? = null
    private lateinit var binding: ActivityGameZopWebViewBinding

    companion object

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityGameZopWebViewBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // getStringExtra returns null for an absent extra, and isEmpty treats null as empty. The
        // return stops the WebView setup below from running on a finishing activity.
        if (!intent.hasExtra("EXT_GAME_URL") || TextUtils.isEmpty(
                intent.getStringExtra(
                    "EXT_GAME_URL"
                )
            )
        ) {
            showToast(getString(R.string.invalid_link))
            finish()
            return
        }
        gameUrl = intent.getStringExtra("EXT_GAME_URL")
        binding.webView.setSoundEffectsEnabled(true)
        binding.webView.getSettings().setJavaScriptEnabled(true)
        binding.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true)
        binding.webView.getSettings().setGeolocationEnabled(true)
        binding.webView.getSettings().setUseWideViewPort(true)
        binding.webView.getSettings().setLoadWithOverviewMode(true)
        binding.webView.getSettings().setAllowContentAccess(true)
        binding.webView.getSettings().setDatabaseEnabled(true)
        binding.webView.getSettings().setLoadsImagesAutomatically(true)
        // CookieManager.getInstance returns the process-wide manager, so this cookie setting
        // reaches every WebView in the app, not only this one.
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        binding.webView.setBackgroundColor(Color.argb(1, 0, 0, 0))
        binding.webView.getSettings().setDomStorageEnabled(true)
        binding.webView.getSettings().setDatabaseEnabled(true)
        val cookieMgr = CookieManager.getInstance()
        // Third-party cookie acceptance, unlike the global flag above, is set per WebView and so
        // needs this view passed in.
        cookieMgr.setAcceptThirdPartyCookies(binding.webView,  true)
        binding.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW)
        binding.webView.getSettings().setMediaPlaybackRequiresUserGesture(false)
        WebView.setWebContentsDebuggingEnabled(false);
        binding.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        binding.webView.getSettings().setAllowFileAccess(true)
        binding.webView.setWebViewClient(GameWebViewClient());
        // orEmpty only satisfies the nullable type, since the check at the top already guarantees
        // a non-empty address here.
        binding.webView.loadUrl(gameUrl.orEmpty())
    }

    override fun onDestroy() {
        super.onDestroy()
        // These calls come after super.onDestroy, and no WebView method may be called once destroy
        // has run.
        binding.webView.clearCache(true)
        binding.webView.destroy()
    }

    class GameWebViewClient : WebViewClient() {

        private fun matchesDomain(host: String, domain: String): Boolean {
            val normalized = host.lowercase()
            return normalized == domain || normalized.endsWith(".$domain")
        }

        /**
         * queryIntentActivities with MATCH_DEFAULT_ONLY checks for a handler first. When none
         * exists, a long toast is shown instead of letting startActivity throw
         * ActivityNotFoundException.
         */
        private fun launchExternalApp(view: WebView, url: String) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            val packageManager: PackageManager = view.context.getPackageManager()
            val info: MutableList<ResolveInfo> =
                packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
            if (info.size > 0) {
                view.context.startActivity(intent)
            } else
                Toast.makeText(
                    view.context, ValmeraApplication.appContext.getString(R.string.no_application_found)
                    ,  Toast.LENGTH_LONG
                ).show()
        }

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            super.shouldOverrideUrlLoading(view, url)
            var host = ""
            // If the current page address cannot be parsed, MalformedURLException is caught and
            // host stays empty. An empty host matches no domain, so the link is sent to an
            // external app.
            try {
                host = URL(view?.url).host
            } catch (mue: MalformedURLException) {
                mue.printStackTrace()
            }

            if (view != null) {
                // The host tested is that of the page already shown (view.url), not of the
                // requested url. As a result, any link followed from an allowed page loads inside
                // the WebView.
                if (matchesDomain(host, "gamezop.com") || matchesDomain(host, "securegw.paytm.in") || matchesDomain(host, "hdfcbank.com")) {
                    view.loadUrl(url.orEmpty())
                } else {
                    if (url != null) {
                        launchExternalApp(view, url)
                    }
                }
            }
            // Returning true tells the WebView the navigation was handled here, so it never loads
            // the url on its own. The in-app case loads it explicitly above.
            return true
        }
    }
}
