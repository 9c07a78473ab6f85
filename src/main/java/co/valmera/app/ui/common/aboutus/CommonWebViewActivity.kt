/*
 * Hosts a WebView that loads a URL taken from the launching intent, and connects that page to
 * native features. onCreate first resolves VIEW deep links into intent extras, then sets up the
 * window flags and the views. It then wires a VideoWebChromeClient for fullscreen video, file
 * choosing and camera or microphone grants, a PageClient for navigation, and a JsBridge exposed to
 * the page as "mobile". Activities started for the page come back through onActivityResult, and
 * their results go to the page's onMobileUpdate function or to the chooser callbacks. The last
 * pending web PermissionRequest is kept in a field so it can be answered after the runtime
 * permission result arrives.
 */
package co.valmera.app.ui.common.aboutus

import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.PermissionRequest
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import co.valmera.app.R
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.contact.ContactModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.loginV2.LoginLandingActivity

import com.google.android.material.appbar.AppBarLayout

import java.net.URISyntaxException

import javax.inject.Inject

import com.google.gson.Gson
import com.google.gson.JsonObject

import org.json.JSONException
import org.json.JSONObject

import config.AppConfig
import utils.AppConstants
import utils.DeeplinkNavigator
import utils.DownloadHelper
import utils.ErrorLogger
import utils.NetworkUtils
import utils.PermissionUseCase

import utils.hide
import utils.isYes
import utils.refresh

/**
 * Implements CommonWebPresenterView so that injectDependencies can attach this activity to the
 * injected presenter.
 */
class CommonWebViewActivity : BaseActivity(), CommonWebPresenterView {

    companion object {
        private val TAG = CommonWebViewActivity::class.java.simpleName

        /**
         * Sets only PARAM_URL, so onCreate falls back to its defaults for the other extras:
         * FLAG_SECURE is applied and the app bar stays visible.
         */
        fun createIntent(context: Context?, url: String?): Intent {
            val intent = Intent(context, CommonWebViewActivity::class.java)
            intent.putExtra("PARAM_URL", url)
            return intent
        }

        /** Whether an app link's page is on the app's own web host (the link host or the API's) or one of its subdomains. */
        fun isAppPage(context: Context, url: String): Boolean {
            // Returns false for a URL with no host, or with a scheme other than http or https. A
            // host matches an entry when it is equal to it, or ends with a dot followed by the
            // entry, ignoring case. So host "a.b" matches entry "b", but host "ab" does not. A
            // null API host is skipped instead of matching.
            val uri = Uri.parse(url)
            val host = uri.host ?: return false
            return (uri.scheme == "https" || uri.scheme == "http") &&
                listOf(context.getString(R.string.deeplink_base_url_org), Uri.parse(AppConfig.baseUrl()).host)
                    .any { it != null && (host.equals(it, true) || host.endsWith(".$it", true)) }
        }
    }

    /**
     * Filled by injectDependencies, which onCreate calls before handleIncomingIntent because that
     * method already uses presenter.isSessionValid.
     */
    @Inject
    lateinit var presenter: CommonWebViewPresenter<CommonWebPresenterView>
    /**
     * Set to null by releaseWebView, so every later use goes through safe calls and becomes a
     * no-op after onDestroy.
     */
    private var webView: VideoEnabledWebView? = null
    private var nonVideoLayout: View? = null
    private var chromeClient: VideoWebChromeClient? = null
    private var videoLayout: ViewGroup? = null
    /**
     * Holds only the most recent web permission request; each listener callback overwrites it,
     * even when the request was granted at once.
     */
    private var permissionRequest: PermissionRequest? = null
    private var progressBar: ProgressBar? = null
    private var appBarLayout: AppBarLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before handleIncomingIntent, which needs the presenter.
        injectDependencies()
        // May rewrite PARAM_URL, PARAM_ENABLE_SECURE and PARAM_FULL_SCREEN_WEBVIEW, so it runs
        // before those extras are read below. It may also call finish, but onCreate still runs to
        // the end.
        handleIncomingIntent()
        // The default is YES, so screenshots are blocked unless a deep link mode ("duo" or "sc")
        // stored NO.
        if (intent.getIntExtra("PARAM_ENABLE_SECURE", AppConstants.YesNo.YES.value).isYes()) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }
        // The layout must be set before any of the findViewById lookups below.
        setContentView(R.layout.activity_common_web_view)
        nonVideoLayout = findViewById(R.id.non_video_view)
        videoLayout = findViewById(R.id.video_view)
        webView = findViewById(R.id.webView)
        progressBar = findViewById(R.id.progress_bar)
        appBarLayout = findViewById(R.id.app_bar_layout)
        val webSetting = webView?.settings
        webSetting?.builtInZoomControls = true
        // The default is NO; only the "hnav" and "duo" deep link modes turn it on, and then the
        // app bar is hidden.
        if (intent.getIntExtra(
                "PARAM_FULL_SCREEN_WEBVIEW",
                AppConstants.YesNo.NO.value
            ).isYes()
        ) {
            appBarLayout?.hide()
        }
        setupActionBar()
        // Receives both the normal layout and the video layout, so the chrome client can move
        // fullscreen video between them.
        chromeClient = VideoWebChromeClient(
            nonVideoLayout,
            videoLayout,
            progressBar,
            webView
        ).apply {
            setFullScreenListener(object : VideoWebChromeClient.FullScreenListener {
                override fun onFullScreenToggled(isFullScreenEnabled: Boolean) {
                    // Entering fullscreen adds FLAG_FULLSCREEN and FLAG_KEEP_SCREEN_ON, forces
                    // landscape and hides the system bars in sticky immersive mode.
                    if (isFullScreenEnabled) {
                        val attrs = window.attributes
                        attrs.flags = attrs.flags or (WindowManager.LayoutParams.FLAG_FULLSCREEN or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                        window.attributes = attrs
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    } else {
                        val attrs = window.attributes
                        // AND with the inverted masks removes only these two flags and leaves any
                        // other window flags, such as FLAG_SECURE, as they were.
                        attrs.flags =
                            attrs.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv() and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON.inv()
                        window.attributes = attrs
                        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
                    }
                }
            })
            setFileChooserListener(object :
                VideoWebChromeClient.FileChooserListener {
                // Uses the chooser intent built by WebView from the page's accept attributes, and
                // allows multiple selection only in MODE_OPEN_MULTIPLE. Request code 101 is
                // matched in onActivityResult.
                override fun onShowFileChooser(fileChooserParams: WebChromeClient.FileChooserParams?) {
                    val intent = fileChooserParams?.createIntent()
                    intent?.run {
                        putExtra(
                            Intent.EXTRA_ALLOW_MULTIPLE,
                            fileChooserParams != null && fileChooserParams.mode == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE
                        )
                    }
                    startActivityForResult(
                        Intent.createChooser(intent, getString(R.string.select_file)),
                        101
                    )
                }
            })
            setPermissionListener(object : VideoWebChromeClient.PermissionListener {
                override fun onCameraPermissionRequest(request: PermissionRequest?) {
                    // If the camera permission is already held, the video resource is granted at
                    // once. Otherwise request code 1023 asks for it, and openSettingsIfDenied
                    // later grants or denies the stored request.
                    if (isPermissionGranted(android.Manifest.permission.CAMERA)) {
                        request?.grant(arrayOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE))
                    } else {
                        requestPermissionAction(
                            PermissionUseCase.Request(
                                1023,
                                presenter.getPermission(android.Manifest.permission.CAMERA)
                            )
                        )
                    }
                    permissionRequest = request
                }

                override fun onAudioPermissionRequest(request: PermissionRequest?) {
                    // Same flow as the camera case, but for the microphone, using request code
                    // 1022.
                    if (isPermissionGranted(android.Manifest.permission.RECORD_AUDIO)) {
                        request?.grant(arrayOf(PermissionRequest.RESOURCE_AUDIO_CAPTURE))
                    } else {
                        requestPermissionAction(
                            PermissionUseCase.Request(
                                1022,
                                presenter.getPermission(android.Manifest.permission.RECORD_AUDIO)
                            )
                        )
                    }
                    permissionRequest = request
                }

                override fun onCameraAndAudioPermissionRequest(request: PermissionRequest?) {
                    // Grants at once only when both permissions are held. Otherwise code 1021 asks
                    // for both, and openSettingsIfDenied may later grant just the part that was
                    // allowed.
                    if (isPermissionGranted(android.Manifest.permission.RECORD_AUDIO) &&
                        isPermissionGranted(android.Manifest.permission.CAMERA)
                    ) {
                        request?.grant(
                            arrayOf(
                                PermissionRequest.RESOURCE_VIDEO_CAPTURE,
                                PermissionRequest.RESOURCE_AUDIO_CAPTURE
                            )
                        )
                    } else {
                        requestPermissionAction(
                            PermissionUseCase.Request(
                                1021,
                                presenter.getPermission(
                                    android.Manifest.permission.RECORD_AUDIO,
                                    android.Manifest.permission.CAMERA
                                )
                            )
                        )
                    }
                    permissionRequest = request
                }
            })
        }
        // The chrome client is attached before loadUrl, so progress and fullscreen callbacks
        // already apply to the first page.
        webView?.webChromeClient = chromeClient
        val webSettings = webView?.settings
        webSettings?.useWideViewPort = true
        webSettings?.javaScriptEnabled = true
        webSettings?.domStorageEnabled = true
        webSettings?.loadsImagesAutomatically = true
        webSettings?.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        webSettings?.pluginState = WebSettings.PluginState.ON
        webSettings?.textSize = WebSettings.TextSize.NORMAL
        webView?.webViewClient = PageClient()
        // A missing PARAM_URL resolves to an empty string here; handleIncomingIntent has already
        // called finish in that case.
        val url = intent.getStringExtra("PARAM_URL")
        webView?.loadUrl(resolveHashUrl(url))
        webView?.isLongClickable = false
        CookieManager.getInstance().setAcceptCookie(true)
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
        // Page scripts reach the JsBridge methods as window.mobile.*. WebView calls them on a
        // background thread, not the UI thread.
        webView?.addJavascriptInterface(JsBridge(), "mobile")
    }

    /**
     * The progress bar is shown from onPageStarted until onPageFinished.
     */
    inner class PageClient : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            progressBar?.visibility = View.GONE
            webView.refresh()
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            progressBar?.visibility = View.VISIBLE
        }

        override fun onReceivedError(
            view: WebView,
            request: WebResourceRequest,
            error: WebResourceError
        ) {
            super.onReceivedError(view, request, error)
            // The page is hidden and a toast shown only when there is no network at all. Other
            // load errors leave the page as it is.
            if (!NetworkUtils.isNetworkAvailable(view.context)) {
                view.visibility = View.INVISIBLE
                Toast.makeText(view.context, R.string.no_internet_connection, Toast.LENGTH_SHORT)
                    .show()
            }
        }

        /**
         * Always returns true, so WebView never follows a link by itself; this method decides
         * every navigation.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // http and https links stay inside this WebView.
            if (URLUtil.isNetworkUrl(url)) {
                view.loadUrl(url)
            } else if (url.startsWith("intent://")) {
                try {
                    // The parsed intent is given the BROWSABLE category and has its component and
                    // selector cleared. FLAG_ACTIVITY_REQUIRE_NON_BROWSER means it starts only if
                    // a non-browser app handles it.
                    val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    if (intent != null) {
                        view.stopLoading()
                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                        intent.component = null
                        intent.selector = null
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REQUIRE_NON_BROWSER
                        startActivity(intent)
                        return true
                    }
                    view.loadUrl(url)
                } catch (e: ActivityNotFoundException) {
                    Log.e(TAG, "Can't resolve intent://", e)
                    view.loadUrl(url)
                } catch (e: URISyntaxException) {
                    Log.e(TAG, "Can't resolve intent://", e)
                    view.loadUrl(url)
                }

            } else {
                // Any other scheme is handed to an app that handles ACTION_VIEW. If none resolves,
                // the link is silently ignored.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(intent)
                }
            }
            return true
        }
    }

    override fun onDownloadFinished(
        downloadId: Long,
        downloadStatus: Int,
        absolutePath: String,
        uri: Uri
    ) {
        // Routes through onDownloadStatus, which also runs the base class handling.
        onDownloadStatus(downloadId, downloadStatus, absolutePath, uri)
    }

    override fun openSettingsIfDenied(permissionUseCase: PermissionUseCase) {
        // Only Request use cases carrying codes 1021, 1022 or 1023, which the permission listeners
        // issue, answer the stored web request. Other codes get only the base class behavior.
        super.openSettingsIfDenied(permissionUseCase)
        if (permissionUseCase is PermissionUseCase.Request) {
            when (permissionUseCase.requestCode) {
                1021 -> permissionRequest?.let {
                    if (isPermissionGranted(android.Manifest.permission.CAMERA) && isPermissionGranted(
                            android.Manifest.permission.RECORD_AUDIO
                        )
                    ) {
                        // With both permissions held, every resource the page asked for is
                        // granted. With only one held, only the matching resource is granted; for
                        // example, camera allowed and microphone refused grants just
                        // RESOURCE_VIDEO_CAPTURE.
                        it.grant(it.resources)
                    } else if (isPermissionGranted(android.Manifest.permission.CAMERA)) {
                        it.grant(arrayOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE))
                    } else if (isPermissionGranted(android.Manifest.permission.RECORD_AUDIO)) {
                        it.grant(arrayOf(PermissionRequest.RESOURCE_AUDIO_CAPTURE))
                    } else {
                        it.deny()
                    }
                }
                1022 -> permissionRequest?.let {
                    if (isPermissionGranted(android.Manifest.permission.RECORD_AUDIO)) {
                        it.grant(it.resources)
                    } else {
                        it.deny()
                    }
                }
                1023 -> permissionRequest?.let {
                    if (isPermissionGranted(android.Manifest.permission.CAMERA)) {
                        it.grant(it.resources)
                    } else {
                        it.deny()
                    }
                }

            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // 6009 is the payment flow started by onDeeplinkExecutedV2. Success sends status 1 and
        // transactionId. Any other result sends status 0, with errorCode and, when the error extra
        // is a JSON object, its description as message.
        if (requestCode == 6009) {
            val jw = JsonObject()
            // A RESULT_OK with a null intent adds no status, so the page receives only the
            // timestamp.
            if (resultCode == RESULT_OK) {
                if (intent != null) {
                    val razorpayId = intent.getStringExtra("PARAM_RAZORPAY_ID")
                    jw.addProperty("status", 1)
                    jw.addProperty("transactionId", razorpayId)
                }
            } else {
                try {
                    if (intent != null) {
                        jw.addProperty("errorCode", intent.getStringExtra(
                            "PARAM_ERROR_CODE"))

                        val errorJson = intent.getStringExtra("PARAM_ERROR_JSON")
                        if (errorJson?.isNotEmpty() == true) {
                            if (ErrorLogger.isStringJsonObject(errorJson)) {
                                val obj = JSONObject(errorJson)
                                jw.addProperty("message", obj.optString("description"))
                            }
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                jw.addProperty("status", 0)
            }
            jw.addProperty("timestamp", System.currentTimeMillis().toString())
            // JSONObject.quote turns the JSON text into a quoted, escaped JavaScript string
            // literal. onMobileUpdate therefore receives a string, such as "{\"status\":0,...}",
            // which it has to parse itself.
            webView?.evaluateJavascript("javascript:onMobileUpdate(" + JSONObject.quote(jw.toString()) + ")", null)
        } else if (requestCode == 671 && intent != null && resultCode == RESULT_OK) {
            try {
                val arr = intent.getParcelableArrayListExtra<ContactModel>("param_selected_contacts")
                val mContact = arr?.get(0)
                val jw = JsonObject()
                jw.addProperty("name", mContact?.name)
                // Removes spaces, hyphens and parentheses from the number. A missing number
                // becomes an empty string.
                mContact?.mobile = mContact?.mobile?.replace(" ".toRegex(), "")?.replace("-".toRegex(), "")
                    ?.replace("\\(".toRegex(), "")
                    ?.replace("\\)".toRegex(), "")?.trim { it <= ' ' } ?: ""
                // Longer than 10 characters keeps the last 10; for example, a cleaned 13-character
                // number drops its first 3. Exactly 10 is sent as is. Shorter numbers are left
                // out, so only the name is sent.
                if ((mContact?.mobile?.length ?: 0) > 10) {
                    jw.addProperty("mobileNumber", mContact?.mobile?.substring(mContact.mobile?.length?.minus(10) ?: 0))
                } else if (mContact != null && mContact.mobile?.length == 10) {
                    jw.addProperty("mobileNumber", mContact.mobile)
                }
                webView?.evaluateJavascript("javascript:onMobileUpdate(" + JSONObject.quote(jw.toString()) + ")", null)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (requestCode == 101) {
            val result = if (intent != null && resultCode == RESULT_OK) intent.data else null
            // filePathCallback takes priority and receives every selected URI. The older
            // uploadMessage receives only the single data URI, or null on cancel.
            if (chromeClient?.filePathCallback != null) {
                handleFileChooserResult(requestCode, resultCode, intent)
            } else if (chromeClient?.uploadMessage != null) {
                chromeClient?.uploadMessage?.onReceiveValue(result)
                chromeClient?.uploadMessage = null
            }
        }
    }

    override fun onBackPressed() {
        // The chrome client handles back first. If it does not return true, back moves through the
        // WebView history, and with no history left the activity finishes with RESULT_OK.
        if (chromeClient?.handleBackPress() != true) {
            if (webView?.canGoBack() == true) {
                webView?.goBack()
            } else {
                finishWithResult()
            }
        }
    }

    private fun handleFileChooserResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (requestCode == 101 &&
            chromeClient?.filePathCallback != null) {
            // Stays null on cancel or when no data came back, and is passed to the callback as
            // null in that case.
            var results: Array<Uri>? = null
            if (resultCode == RESULT_OK && intent != null) {
                val dataString = intent.dataString
                val clipData = intent.clipData
                
                // clipData holds multiple selections and is preferred; dataString is used for a
                // single pick.
                if (clipData != null) {
                    results = Array(clipData.itemCount) {
                        clipData.getItemAt(it).uri
                    }
                } else if (dataString != null) {
                    results = arrayOf(Uri.parse(dataString))
                }
            }
            chromeClient?.filePathCallback?.onReceiveValue(results)
            // Cleared after answering, so the next file chooser from the page starts with a fresh
            // callback.
            chromeClient?.filePathCallback = null
        }
    }

    override fun onDestroy() {
        // Released before super.onDestroy, while the activity's views still exist.
        releaseWebView()
        super.onDestroy()
    }

    private fun releaseWebView() {
        // Clears history and cache, blanks the page, pauses it, detaches child views and then
        // destroys it. destroy is called last because the WebView cannot be used after it.
        webView?.apply {
            clearHistory()
            clearCache(true)
            loadUrl("about:blank")
            onPause()
            removeAllViews()
            destroyDrawingCache()
            destroy()
        }
        webView = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when {
            // Up navigation finishes with RESULT_OK, like back with no history, but the item is
            // still passed to super.
            item.itemId == android.R.id.home -> finishWithResult()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun finishWithResult() {
        setResult(RESULT_OK)
        finish()
    }

    private fun onDownloadStatus(downloadId: Long, downloadStatus: Int, path: String, uri: Uri) {
        // Runs the base class download handling first. Only success and failure add a message;
        // success also opens the file, and any other status gets just the base handling.
        super.onDownloadFinished(downloadId, downloadStatus, path, uri)
        when (downloadStatus) {
            DownloadManager.STATUS_SUCCESSFUL -> {
                showMessage(getString(R.string.downloaded_successfully))
                DownloadHelper.openFile(path, this, downloadId)
            }
            DownloadManager.STATUS_FAILED -> {
                showMessage(getString(R.string.download_failed))
            }
        }
    }

    private fun handleIncomingIntent() {
        // handle intent
        if (intent.action != null && intent.action == Intent.ACTION_VIEW) {
            try {
                // Needs a valid session and at least two path segments. Otherwise the login screen
                // opens and this activity finishes.
                if (presenter.isSessionValid() && intent != null &&
                    intent.data != null && intent.data?.let { it.pathSegments != null } ?: false && intent.data?.pathSegments?.size ?: 0 > 1) {
                    val pathSegments = intent.data?.pathSegments
                    // For the "webview" form, segment 2 holds the Base64 target URL, and it
                    // becomes PARAM_URL only if isAppPage accepts it.
                    if (pathSegments?.isNotEmpty() == true && pathSegments[1] == "webview") {

                        if (pathSegments.size > 2) {
                            val data =
                                Base64.decode(pathSegments[2], Base64.DEFAULT)
                            val url = String(data, Charsets.UTF_8)

                            if (isAppPage(this, url)) intent?.putExtra("PARAM_URL", url)
                        }
                    } else if (pathSegments?.get(1) == "wv" && (pathSegments?.size ?: 0) > 3) {
                        val url =
                            Base64.decode(pathSegments?.get(3), Base64.DEFAULT)
                        if (isAppPage(this, String(url, Charsets.UTF_8))) intent.putExtra("PARAM_URL", String(url, Charsets.UTF_8))

                        when (pathSegments?.get(2)) {
                            "hnav" -> {
                                intent.putExtra(
                                    "PARAM_FULL_SCREEN_WEBVIEW",
                                    AppConstants.YesNo.YES.value
                                )
                            }
                            "duo" -> {
                                intent.putExtra(
                                    "PARAM_ENABLE_SECURE",
                                    AppConstants.YesNo.NO.value
                                )

                                intent.putExtra(
                                    "PARAM_FULL_SCREEN_WEBVIEW",
                                    AppConstants.YesNo.YES.value
                                )
                            }
                            "sc" -> {
                                intent.putExtra(
                                    "PARAM_ENABLE_SECURE",
                                    AppConstants.YesNo.NO.value
                                )
                            }
                        }
                    }
                } else {
                    val intent = Intent(this@CommonWebViewActivity, LoginLandingActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // finish does not stop onCreate, which continues to set up and load an empty URL before
        // the activity closes.
        if (intent == null || intent.getStringExtra("PARAM_URL") == null) {
            finish()
            showMessage(getString(R.string.error_displaying_details))
        }
    }

    private fun resolveHashUrl(url: String?): String {
        // Every "{hash}" occurrence is replaced with the presenter's hash, or with an empty string
        // when it has none.
        if (url == null) return ""
        var hashUrl = url
        if (hashUrl.contains("{hash}")) {
            hashUrl = hashUrl.replace("{hash}", presenter.getHash() ?: "")
        }
        return hashUrl
    }

    private fun injectDependencies() {
        activityComponent.inject(this)
        // The view is attached right after injection, so presenter calls made from
        // handleIncomingIntent find it attached.
        presenter.attachView(this)
    }

    private fun setupActionBar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.app_name)
        supportActionBar?.setDisplayShowTitleEnabled(true);
    }

    inner class JsBridge {
        @JavascriptInterface
        fun onDeeplinkExecuted(deeplinkModel: String) {
            try {
                val deeplinkEntity = DeeplinkModel()
                val deeplinkArray = deeplinkModel.split(",".toRegex()).dropLastWhile {
                    it.isEmpty()
                }.toTypedArray()

                when {
                    deeplinkArray.isEmpty() -> {
                        return
                    }
                    deeplinkArray.size == 1 -> deeplinkEntity.screen = deeplinkArray[0]
                    deeplinkArray.size == 2 -> {
                        deeplinkEntity.screen = deeplinkArray[0]
                        deeplinkEntity.paramOne = Uri.decode(deeplinkArray[1])
                    }
                    deeplinkArray.size == 3 -> {
                        deeplinkEntity.screen = deeplinkArray[0]
                        deeplinkEntity.paramOne = deeplinkArray[1]
                        deeplinkEntity.paramTwo = deeplinkArray[2]
                    }
                    else -> return
                }

                when (deeplinkEntity.screen) {
                    "UTIL_CONTACTS" -> {
                        // Starts the contact picker on the UI thread with code 671, which
                        // onActivityResult reads back.
                        runOnUiThread {
                            val intent = DeeplinkNavigator.getDeeplinkIntent(this@CommonWebViewActivity, deeplinkEntity, presenter.getUserDetails().type)
                            intent?.run {
                                startActivityForResult(intent, 671)
                            }
                        }
                        return
                    }
                    "UTIL_IMAGE_PICK" -> {
                        // Returns the image title and URL to the caller inside a "data" bundle and
                        // closes the web view.
                        val bundle = Bundle()
                        bundle.putString("imgTitle", deeplinkEntity.paramOne)
                        bundle.putString("imgUrl", deeplinkEntity.paramTwo)
                        val intent = Intent()
                        intent.putExtra("data", bundle)
                        setResult(RESULT_OK, intent)
                        finish()
                        return
                    }
                    "UTIL_SHARE_IMAGE_BASE64",
                    "UTIL_DOWNLOAD_IMAGE",
                    "UTIL_BASE64_TO_IMAGE",
                    "UTIL_SHARE_IMAGE" -> {
                        runOnUiThread {
                            // Below Android Q writing to shared storage needs the storage permission first
                            if (!isPermissionGranted(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                requestAppPermissions(
                                    2585,
                                    *presenter.getPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                )
                            } else {
                                val type: Int = presenter.getUserDetails().type
                                DeeplinkNavigator.navigate(this@CommonWebViewActivity, deeplinkEntity, type)
                            }
                        }
                        return
                    }
                }

                // Any other screen is navigated with the constant 3, where the other branches pass
                // presenter.getUserDetails().type.
                DeeplinkNavigator.navigate(
                    this@CommonWebViewActivity,
                    deeplinkEntity,
                    3
                )
            } catch (ignored: Exception) {
            }
        }

        @JavascriptInterface
        fun onDeeplinkExecutedV2(deeplinkModel: String?) {
            try {
                val gson = Gson()
                val deeplinkEntity = gson.fromJson(deeplinkModel, DeeplinkModel::class.java)

                if ("UTIL_PAYMENTS" == deeplinkEntity.screen ||
                    "UTIL_PAYMENTS_V2" == deeplinkEntity.screen) {
                    // Payment screens start with code 6009, and their result reaches the page
                    // through onMobileUpdate in onActivityResult.
                    val intent: Intent? = DeeplinkNavigator.getDeeplinkIntent(this@CommonWebViewActivity, deeplinkEntity, null)
                    intent?.run {
                        startActivityForResult(intent, 6009)
                    }
                } else if ("INTERNATIONAL_RELOAD_SCREEN" == deeplinkEntity.screen) {
                    // Hands the reload request and paramOne back to the caller instead of
                    // navigating.
                    setResult(RESULT_OK, Intent().putExtra("WEB_VIEW_CALLBACK", "INTERNATIONAL_RELOAD_SCREEN")
                        .putExtra("PARAM_WEB_VIEW_CALLBACK_DATA", deeplinkEntity.paramOne))
                    finish()
                } else {
                    DeeplinkNavigator.navigate(this@CommonWebViewActivity, deeplinkEntity, presenter.getUserDetails().type)
                }
            } catch (e: Exception) {
                Log.e(TAG, "onDeeplinkExecutedV2: ${e.message}")
            }
        }

        @JavascriptInterface
        fun setTestState(testState: String) {
            // Quit and reload both finish with RESULT_OK. When this is the task root, the login
            // screen is started first, so the task is not left empty.
            if (AppConstants.ScreenEvent.QUIT.value == testState ||
                AppConstants.ScreenEvent.RELOAD_NATIVE_SCREEN.value == testState){
                if (isTaskRoot) {
                    val intent = Intent(this@CommonWebViewActivity, LoginLandingActivity::class.java)
                    startActivity(intent)
                }
                finishWithResult()
            }
            // Success and failure both finish with RESULT_OK; the caller tells them apart only by
            // the WEB_VIEW_CALLBACK extra.
            if ("INSTALLMENT_PAYMENT_SUCCESS" == testState) {
                setResult(RESULT_OK, Intent().putExtra("WEB_VIEW_CALLBACK", "INSTALLMENT_PAYMENT_SUCCESS"))
                finish()
            } else if ("INSTALLMENT_PAYMENT_FAILURE" == testState){
                setResult(RESULT_OK, Intent().putExtra("WEB_VIEW_CALLBACK", "INSTALLMENT_PAYMENT_FAILURE"))
                finish()
            }
        }
    }

    /**
     * Passes the configuration to the superclass unchanged.
     */
    override fun applyOverrideConfiguration(overrideConfiguration: Configuration) {
        super.applyOverrideConfiguration(overrideConfiguration)
    }
}
