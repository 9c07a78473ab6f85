/*
 * Shows a peer challenge web page in a WebView and hands off to native or web test screens when
 * the page picks a test. The URL comes from the PARAM_URL extra, or, for an ACTION_VIEW deeplink,
 * from a Base64 path segment that is decoded and written back into that extra. Page JavaScript
 * calls JsBridge, which is registered as "mobile". Its calls reach the view model, whose
 * testLinkData and backPressedData observers then start the next screen or go back. exitPending
 * and onActivityResult make this activity close itself once a launched test screen returns.
 */
package co.valmera.app.ui.student.peerchallenge

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider

import co.valmera.app.R
import co.valmera.app.data.model.base.TestBaseModel
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.peerchallenge.BatchDetailModel
import co.valmera.app.data.model.student.TestLinkModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.aboutus.CommonWebViewActivity
import co.valmera.app.ui.common.loginV2.LoginLandingActivity
import co.valmera.app.ui.student.cms.instructions.InstructionsActivity
import co.valmera.app.ui.student.cms.web.CMSWebviewActivity
import co.valmera.app.ui.student.testdetails.givetest.WebTestActivity

import com.google.gson.Gson

import fe.PeerChallengeViewModel
import scheduler.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import data.DataManager
import utils.AppConstants
import utils.CurrencyFormatter
import utils.NetworkUtils
import databinding.ActivityPeerChallengeWebViewBinding

import javax.inject.Inject

class PeerChallengeWebViewActivity : BaseActivity() {

    @Inject
    lateinit var networkHelper: SchedulerProvider

    @Inject
    lateinit var dataManager: DataManager

    private var webUrl: String? = null

    private var testName: String? = null

    @Inject
    lateinit var eventTracker: CompositeDisposable

    /**
     * Set when a test link arrives. The next onResume then calls onBackPressed, so coming back
     * from a launched test screen also closes this one.
     */
    private var exitPending = false

    /**
     * Stays null until initViewModel runs, so every use below goes through safe calls.
     */
    private var viewModel : PeerChallengeViewModel? = null

    private var progressBar: ProgressBar? = null

    private lateinit var binding: ActivityPeerChallengeWebViewBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // FLAG_SECURE stops screenshots and screen recording of the page and hides it in the
        // recent-apps preview.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)

        binding = ActivityPeerChallengeWebViewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        progressBar = findViewById(R.id.pbPeerChallenge)

        // Must run before the deeplink handling below, because isUserLoggedIn and getHashValue are
        // read from the view model.
        initViewModel()

        // Returns before the toolbar and WebView are set up. onResume checks again and shows or
        // dismisses the dialog on each resume.
        if (isAdbEnabled()) {
            showContentDialog()
            return
        }

        if (intent.action != null && intent.action == Intent.ACTION_VIEW) {
            if (viewModel?.isUserLoggedIn() == true) {
                // Extract the Base64 encoded URL and the title from the deeplink path segments
                try {
                    val uri: Uri = intent.data!!
                    val path = uri.pathSegments
                    // Segment 2 holds the Base64 URL and segment 3 an optional title. For example,
                    // /a/b/<base64>/<title> has four segments and sets both extras, while three
                    // segments set only the URL. Flag 0 is Base64.DEFAULT.
                    if (path.size > 2) {
                        val url: ByteArray = Base64.decode(path[2], 0)
                        var urlStr = String(url, Charsets.UTF_8)
                        // A decoded URL that isAppPage refuses ends the activity with an error
                        // toast.
                        if (!CommonWebViewActivity.isAppPage(this, urlStr)) {
                            showToast(R.string.error_loading_data)
                            finish()
                            return
                        }
                        if (urlStr.contains("{hash}")) {
                            // The {hash} placeholder is replaced by the view model's hash value,
                            // or removed when that value is null.
                            urlStr = urlStr.replace("{hash}",viewModel?.getHashValue() ?: "")
                        }
                        // Writing the URL back into the intent lets the shared extra-reading code
                        // below serve both launch paths.
                        intent.putExtra("PARAM_URL",urlStr)
                        if (path.size > 3) {
                            intent.putExtra("PARAM_TITLE",path[3])
                        }
                    }
                } catch (e: Exception) {
                    // Failures such as missing data or bad Base64 are only printed. PARAM_URL may
                    // then be absent, and webUrl falls back to an empty string.
                    e.printStackTrace()
                }
            } else {
                startActivity(Intent(this, LoginLandingActivity::class.java))
                finish()
            }
        } else if (!intent.hasExtra("PARAM_URL")) {
            showToast(R.string.error_loading_data)
            finish()
            return
        }

        // Without a title extra the toolbar shows the app name.
        val title = intent.getStringExtra("PARAM_TITLE") ?: getString(R.string.app_name)
        webUrl = intent.getStringExtra("PARAM_URL") ?: ""
        testName = intent.getStringExtra("PARAM_TEST_NAME") ?: ""
        setupToolbar(title)
        setupWebView()
    }


    override fun onResume() {
        super.onResume()
        if (isAdbEnabled()) {
            showContentDialog()
        }else{
            dismissContentDialog()
        }
        if(exitPending) onBackPressed()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {

        // Picks one of three routes for the chosen test. Each route sets exitPending first, so the
        // activity backs out when the user returns.
        viewModel?.testLinkData?.observe(this, { model: TestLinkModel ->

            val testLink = model.testLink

            exitPending = true

            // PRO_PROFS tests open in WebTestActivity with request code 1324. onActivityResult
            // ignores the request code.
            if (testLink != null && testLink.onlineTestType == AppConstants.OnlineTestType.PRO_PROFS.value) {
                startActivityForResult(Intent(this, WebTestActivity::class.java)
                    .putExtra("PARAM_TEST", TestBaseModel().apply { this.testName = this@PeerChallengeWebViewActivity.testName })
                    .putExtra("PARAM_URL",  testLink.url), 1324)
            } else if (testLink?.isNative == null || testLink.isNative == AppConstants.YesNo.YES.value) {
                startActivity(
                    Intent(this, InstructionsActivity::class.java)
                        .putExtra("PARAM_TEST_ID", testLink?.testId)
                        .putExtra("PARAM_CMS_ACT", testLink?.cmsAccessToken))
                finish()
            } else {
                // Any other test opens its URL in CMSWebviewActivity for a result.
                startActivityForResult(
                    Intent(this, CMSWebviewActivity::class.java)
                        .putExtra("PARAM_CMS_URL", testLink?.url),
                    101
                )
            }
        })

        viewModel?.backPressedData?.observe(this, {
            onBackPressed()
        })

        binding.webView.settings.javaScriptEnabled = true

        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        // allowFileSchemeCookies is a static call, so it is not tied to this cookieManager
        // instance.
        CookieManager.allowFileSchemeCookies()
        cookieManager.setAcceptThirdPartyCookies(binding.webView, true)

        binding.webView.webViewClient = ProgressWebViewClient(progressBar)
        binding.webView.webChromeClient = ConsoleWebChromeClient()
        // The bridge is added only when getPageId returns a value. Otherwise the page has no
        // "mobile" object to call.
        getPageId()?.let { pageId ->
            binding.webView.addJavascriptInterface(JsBridge(viewModel, this, pageId, object : BackListener {
                override fun onBackRequested() {
                    // JavascriptInterface methods run on a WebView background thread, so back
                    // navigation is posted to the UI thread.
                    runOnUiThread {
                        onBackPressed()
                    }
                }

            }), "mobile")
        }
        binding.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        binding.webView.settings.javaScriptCanOpenWindowsAutomatically = true

        // LOAD_NO_CACHE makes every page load come from the network instead of the cache.
        binding.webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        binding.webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        binding.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        binding.webView.loadUrl(webUrl ?: "")
    }

    class ConsoleWebChromeClient : WebChromeClient() {
        override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
            Log.d("MSG", consoleMessage.message())
            return super.onConsoleMessage(consoleMessage)
        }
    }

    interface BackListener {
        fun onBackRequested()
    }

    /**
     * Page script calls these methods as mobile.methodName(...). pageId is sent along with each
     * token refresh request.
     */
    class JsBridge(private val viewModel: PeerChallengeViewModel?, private val context: Context, private val pageId: Int, private val listener: BackListener) {
        @JavascriptInterface
        fun attemptTestCallback(data: String) {
            // The JSON string is parsed into BatchDetailModel, and only its batchTestId is passed
            // on.
            val jsonData = Gson().fromJson(data, BatchDetailModel::class.java)
            viewModel?.updateBatchTestId(jsonData.batchTestId)
        }

        @JavascriptInterface
        fun getRefreshAccessToken() {
            viewModel?.requestRefreshAccessToken(pageId)
        }

        @JavascriptInterface
        fun backButtonPressed() {
            listener.onBackRequested()
        }

        @JavascriptInterface
        fun onShareWhatsapp(data: String) {
            // Only paramOne of the parsed DeeplinkModel is shared.
            val deeplink = Gson().fromJson(data, DeeplinkModel::class.java)
            CurrencyFormatter.getInstance().shareOnWhatsapp(deeplink.paramOne, context)
        }
    }

    class ProgressWebViewClient(private val progressBar: ProgressBar?) : WebViewClient() {

        /**
         * Returning true after loadUrl keeps every link inside this WebView instead of handing it
         * to another app.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            return true
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            super.onReceivedError(view, request, error)
            // When offline, the WebView is hidden and a no-connection toast is shown. Otherwise
            // the WebView's own error description is shown.
            if (!NetworkUtils.isNetworkConnected(view.context)) {
                view.visibility = View.INVISIBLE
                Toast.makeText(view.context, R.string.no_internet_connection, Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(view.context, error.description.toString(), Toast.LENGTH_SHORT).show()
            }
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)

            // Hides the progress bar that onPageStarted showed.
            progressBar?.visibility = View.GONE
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            progressBar?.visibility = View.VISIBLE
        }
    }

    /**
     * Any result from either launched screen, whatever its request or result code, returns
     * RESULT_CODE_PEER_CHALLENGE to this activity's caller and closes it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        setResult(RESULT_CODE_PEER_CHALLENGE)
        finish()
    }

    private fun initViewModel() {
        getAppComponent().inject(this)
        // ViewModelProvider scopes the view model to this activity, so it survives configuration
        // changes.
        viewModel = ViewModelProvider(this, vmFactory).get(PeerChallengeViewModel::class.java)
    }

    private fun setupToolbar(title: String) {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = title
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The toolbar up button finishes without setting RESULT_CODE_PEER_CHALLENGE,
                // unlike the back path.
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // The result is set before super.onBackPressed so the caller receives it.
        setResult(RESULT_CODE_PEER_CHALLENGE)
        super.onBackPressed()

        // Clears the WebView cache, including files on disk, each time the user leaves by back.
        binding.webView.clearCache(true)
        finish()
    }

    companion object {
        /**
         * Result code returned to the caller on back and after a launched test screen returns.
         */
        const val RESULT_CODE_PEER_CHALLENGE = 2333
    }
}
