/*
 * Shows one web page in a WebView and links it to native code in both directions. onCreate checks
 * the launch intent, builds a VideoWebChromeClient with fullscreen, file-chooser and permission
 * listeners, sets up the WebView, and registers a JavaScript bridge named "mobile". The page calls
 * the bridge to open screens, return results or close the activity; native code answers through
 * the page's onMobileUpdate function. Native code calls onMobileUpdate after app-wide UI events
 * and after a contact is picked. File-chooser (101) and contact (671) results arrive in
 * onActivityResult. WebView permission requests are held until openSettingsIfDenied resolves them,
 * and the page reloads on every resume that follows a pause, except when returning from those two
 * requests.
 */
package co.valmera.app.ui.common.aboutus

import android.Manifest
import android.app.DownloadManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Base64
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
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

import co.valmera.app.ValmeraApplication
import co.valmera.app.R
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.contact.ContactModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.loginV2.LoginLandingActivity

import com.google.gson.Gson
import com.google.gson.JsonObject

import events.ChatBroadcastEvent
import events.CouponCreatedEvent
import events.CreatePosterEvent
import events.RefreshEvent

import utils.ViewUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import utils.AppConstants
import utils.DeeplinkNavigator
import utils.DownloadHelper
import utils.NetworkUtils
import utils.PermissionUseCase

class CommonRefreshWebViewActivity : BaseActivity() {

    /**
     * Null until registerListeners runs the injection, so nothing in onCreate may touch it before
     * that call.
     */
    @Inject
    lateinit var presenter: CommonWebViewPresenter<Any>
    var webView: VideoEnabledWebView? = null

    /**
     * Holds the latest WebView media request until openSettingsIfDenied grants or denies it; a
     * newer request replaces an older one that was not yet answered.
     */
    private var pendingPermissionRequest: PermissionRequest? = null
    /**
     * Built in onCreate only after the early-return checks; it owns the file-chooser callbacks and
     * fullscreen-video state that other methods read.
     */
    lateinit var webChromeClient: VideoWebChromeClient
    lateinit var non_video_view: View
    lateinit var video_view: ViewGroup
    /**
     * Created near the end of onCreate, so an early return leaves it unassigned; onDestroy checks
     * isInitialized for that reason.
     */
    lateinit var disposable: CompositeDisposable
    var progressBar: ProgressBar? = null
    /**
     * Set to 1 by onPause and back to 0 by onActivityResult for codes 101 and 671. onResume reads
     * it to decide whether to reload, so returning from the picker or the contact screen keeps the
     * page state.
     */
    private var wasPaused: Int = 0

    /**
     * Injection must come first: attachView on the lateinit presenter before inject would throw
     * UninitializedPropertyAccessException.
     */
    private fun registerListeners() {
        activityComponent.inject(this)
        presenter.attachView(this)
    }

    /**
     * Loads about:blank and pauses the view before destroy so the page stops running scripts and
     * media. Nulling the field turns later webView?. calls, such as a late onMobileUpdate, into
     * no-ops.
     */
    private fun releaseWebView() {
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

    /**
     * Used by the up button, by back with no web history left, and by the page's QUIT state; the
     * caller gets RESULT_OK with no data.
     */
    private fun finishWithResult() {
        setResult(RESULT_OK)
        finish()
    }

    /**
     * A multi-select result arrives in clipData and wins over dataString: three picked files give
     * an array of three Uris, and a single pick gives one Uri parsed from dataString. A cancel
     * passes null. The callback is cleared after one answer so the next chooser starts fresh.
     */
    private fun handleFileChooserResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 101 && webChromeClient.filePathCallback != null) {
            var results: Array<Uri>? = null
            if (resultCode == RESULT_OK && data != null) {
                val dataString = data.dataString
                val clipData = data.clipData

                if (clipData != null) {
                    results = Array(clipData.itemCount) { i ->
                        val item = clipData.getItemAt(i)
                        item.uri
                    }
                } else if (dataString != null) {
                    results = arrayOf(Uri.parse(dataString))
                }
            }
            webChromeClient.filePathCallback?.onReceiveValue(results)
            webChromeClient.filePathCallback = null
        }
    }

    /**
     * Events from the application's uiEvents stream are moved to the main thread because
     * notifyJsOfEvent calls evaluateJavascript. An error is only logged, and under RxJava rules it
     * also ends the subscription, so later events are not forwarded.
     */
    private fun subscribeToEvents() {
        disposable.add(
            (applicationContext as ValmeraApplication).uiEvents.toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::notifyJsOfEvent, { it?.message?.let { message -> Log.d(CLASS_NAME, message) } })
        )
    }

    /**
     * Needs setContentView to have run already, because the toolbar is looked up in the inflated
     * layout.
     */
    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.app_name)
        supportActionBar?.setDisplayShowTitleEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) finishWithResult()
        return super.onOptionsItemSelected(item)
    }

    /**
     * Either of the two request codes clears wasPaused. onActivityResult runs before onResume, so
     * the reload in onResume is skipped on return.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 101 || requestCode == 671) wasPaused = 0
        if (requestCode == 101) {
            val filePath: Uri? = if (data == null || resultCode != RESULT_OK) null else data.data
            // The newer filePathCallback takes priority; the single-Uri uploadMessage is only used
            // when no newer callback is waiting.
            if (webChromeClient.filePathCallback != null) {
                handleFileChooserResult(requestCode, resultCode, data)
            } else if (webChromeClient.uploadMessage != null) {
                webChromeClient.uploadMessage?.onReceiveValue(filePath)
                webChromeClient.uploadMessage = null
            }
        }
        if (requestCode == 671 && data != null && resultCode == RESULT_OK) {
            try {
                // Only the first selected contact is used. An empty list makes get(0) throw and a
                // missing extra fails the cast; both land in the catch below.
                val contactModel = data.getParcelableArrayListExtra<Parcelable>("param_selected_contacts")?.get(0) as ContactModel
                val messageDetail = JsonObject().apply {
                    addProperty("name", contactModel.name)
                    contactModel.mobile?.apply {
                        // Strips spaces, hyphens and parentheses, then keeps the last 10 digits.
                        // For example "+1 (555) 123-4567" becomes "+15551234567" (12 chars), and
                        // "5551234567" is sent. A result shorter than 10 chars adds no
                        // mobileNumber, so only the name goes to the page. The cleaned value is
                        // also written back into the model.
                        val mobile1 = replace(" ".toRegex(), "").replace("-".toRegex(), "")
                            .replace("\\(".toRegex(), "").replace("\\)".toRegex(), "").trim { it <= ' ' }
                        contactModel.mobile = mobile1
                        when {
                            mobile1.length > 10 -> addProperty("mobileNumber", mobile1.substring(mobile1.length - 10))
                            mobile1.length == 10 -> addProperty("mobileNumber", contactModel.mobile)
                        }
                    }
                }
                // Escape the JSON so it cannot leave the single-quoted JS string literal
                val escapedDetail = messageDetail.toString().replace("\\", "\\\\").replace("'", "\\'")
                // Uses the same onMobileUpdate entry point as sendMobileUpdate, but passes a JSON
                // object string instead of an event name.
                webView?.evaluateJavascript("javascript:onMobileUpdate(\'$escapedDetail\')", null)

            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Order matters: a fullscreen video exits first when handleBackPress consumes the press, then
     * web history goes back a step, and only then does the activity finish.
     */
    override fun onBackPressed() {
        when {
            webChromeClient.handleBackPress() -> Unit
            webView?.canGoBack() == true -> webView?.goBack()
            else -> finishWithResult()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerListeners()

        // The secure flag defaults to on, so screenshots are blocked unless the caller passes a
        // disabling value.
        if (ViewUtils.isEnabled(intent.getIntExtra("PARAM_ENABLE_SECURE", AppConstants.YesNo.YES.value)))
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)

        setContentView(R.layout.activity_common_web_view)

        non_video_view = findViewById<View>(R.id.non_video_view)!!
        video_view = findViewById<ViewGroup>(R.id.video_view)!!
        webView = findViewById(R.id.webView)
        progressBar = findViewById(R.id.progress_bar)

        // For a VIEW deep link, path segment index 2 holds the target URL in Base64. The decoded
        // URL is stored as PARAM_URL so the normal loading path below uses it. A missing session
        // or fewer than three segments sends the user to login; a decoded URL that isAppPage
        // rejects finishes with an error message.
        if (intent.action != null && intent.action == Intent.ACTION_VIEW) {
            try {
                if (intent != null && intent.data != null && intent.data?.pathSegments != null) {
                    val pathSegments = intent.data?.pathSegments
                    if (presenter.isSessionValid() && pathSegments != null && pathSegments.size > 2) {
                        val webUrl = String(
                            Base64.decode(
                                pathSegments[2], Base64.DEFAULT
                            )
                        )
                        if (CommonWebViewActivity.isAppPage(this, webUrl)) intent.putExtra("PARAM_URL", webUrl)
                        else {
                            finish()
                            showMessage(getString(R.string.error_displaying_details))
                        }
                    } else {
                        startActivity(Intent(this, LoginLandingActivity::class.java))
                        finish()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (intent == null || intent.getStringExtra("PARAM_URL") == null) {
            finish()
            showMessage(getString(R.string.error_displaying_details))
            return
        }

        setupToolbar()

        // Must follow the findViewById calls, because the client receives the two container views,
        // the progress bar and the web view.
        webChromeClient = VideoWebChromeClient(non_video_view, video_view, progressBar, webView)

        webChromeClient.setFullScreenListener(object : VideoWebChromeClient.FullScreenListener {
            override fun onFullScreenToggled(isFullscreen: Boolean) {
                if (isFullscreen) {
                    val attrs = window.attributes
                    // Entering fullscreen sets FLAG_FULLSCREEN and FLAG_KEEP_SCREEN_ON, forces
                    // landscape, and switches to sticky immersive mode so swipes only briefly
                    // reveal the system bars.
                    attrs.flags = attrs.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN or
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    window.attributes = attrs
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_FULLSCREEN or
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
                } else {
                    val attrs = window.attributes
                    // ANDing with each flag's inverse clears only those two bits and leaves any
                    // other window flags set.
                    attrs.flags = attrs.flags and
                            WindowManager.LayoutParams.FLAG_FULLSCREEN.inv() and
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON.inv()
                    window.attributes = attrs
                    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
                    // Gives orientation control back to the user's own rotation setting after the
                    // forced landscape.
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
                }
            }
        })

        webChromeClient.setFileChooserListener(object : VideoWebChromeClient.FileChooserListener {
            override fun onShowFileChooser(fileChooserParams: WebChromeClient.FileChooserParams?) {
                var intent: Intent? = null
                fileChooserParams?.apply {
                    intent = createIntent()
                }
                intent?.let {
                    // Multi-select is allowed only when the page asked for MODE_OPEN_MULTIPLE; the
                    // result comes back under code 101 and goes to handleFileChooserResult.
                    intent?.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, fileChooserParams?.mode == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE)
                }
                startActivityForResult(Intent.createChooser(intent, getString(R.string.select_file)), 101)
            }
        })

        // Each handler grants at once when the Android permissions are already held. Otherwise it
        // asks under 1023 (camera), 1022 (audio) or 1021 (both), the codes openSettingsIfDenied
        // switches on, and it stores the request in both cases.
        webChromeClient.setPermissionListener(object : VideoWebChromeClient.PermissionListener {
            override fun onCameraPermissionRequest(request: PermissionRequest?) {
                if (isPermissionGranted(Manifest.permission.CAMERA)) {
                    request?.grant(request.resources)
                } else {
                    requestPermissionAction(
                        PermissionUseCase.Request(
                            1023,
                            presenter.getPermission(Manifest.permission.CAMERA)
                        )
                    )
                }
                pendingPermissionRequest = request
            }

            override fun onAudioPermissionRequest(request: PermissionRequest?) {
                if (isPermissionGranted(Manifest.permission.RECORD_AUDIO)) {
                    request?.grant(request.resources)
                } else {
                    requestPermissionAction(
                        PermissionUseCase.Request(
                            1022,
                            presenter.getPermission(Manifest.permission.RECORD_AUDIO)
                        )
                    )
                }
                pendingPermissionRequest = request
            }

            override fun onCameraAndAudioPermissionRequest(request: PermissionRequest?) {
                if (isPermissionGranted(Manifest.permission.RECORD_AUDIO) && isPermissionGranted(Manifest.permission.CAMERA)) {
                    request?.grant(request.resources)
                } else {
                    requestPermissionAction(
                        PermissionUseCase.Request(
                            1021,
                            presenter.getPermission(
                                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA
                            )
                        )
                    )
                }
                pendingPermissionRequest = request
            }
        })

        webView?.webChromeClient = webChromeClient

        webView?.apply {
            settings.useWideViewPort = true
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            settings.loadsImagesAutomatically = true
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            settings.pluginState = WebSettings.PluginState.ON
            // The client is set before loadUrl so the first page load already drives the progress
            // bar.
            webViewClient = RefreshWebViewClient()

            // A null PARAM_URL becomes an empty string, and any {hash} token is filled in before
            // the load.
            val replacedUrl = intent.getStringExtra("PARAM_URL").replacePlaceHolder()
            loadUrl(replacedUrl)

            isLongClickable = false
            // Exposes JavaScriptBridge to page scripts as window.mobile.
            addJavascriptInterface(JavaScriptBridge(), "mobile")
        }

        // The subscription is made last, so evaluateJavascript is never called on a WebView that
        // is not yet set up.
        disposable = CompositeDisposable()
        subscribeToEvents()
    }

    /**
     * Shows the progress bar while a page loads. On finish it hides the bar and shows the WebView
     * again, undoing the INVISIBLE state set by a failed load.
     */
    private inner class RefreshWebViewClient() : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            progressBar?.visibility = View.GONE
            webView?.let { ViewUtils.show(it) }
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            progressBar?.visibility = View.VISIBLE
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            super.onReceivedError(view, request, error)
            // Only hides the page when there is no network; other load errors leave it visible.
            if (!NetworkUtils.isNetworkAvailable(view.context)) {
                view.visibility = View.INVISIBLE
                Toast.makeText(view.context, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show()
            }
        }

        /**
         * http and https URLs stay inside this WebView. Other schemes go to an external activity
         * when one resolves and are dropped otherwise. Returning true means the WebView never
         * handles navigation on its own.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            when {
                URLUtil.isNetworkUrl(url) -> view.loadUrl(url)
                else -> Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                    if (resolveActivity(packageManager) != null) startActivity(this)
                }
            }

            return true
        }
    }

    /**
     * Called only from notifyJsOfEvent with fixed constant names, which go to the page as a
     * single-quoted argument.
     */
    private fun sendMobileUpdate(type: String) {
        webView?.evaluateJavascript("javascript:onMobileUpdate('$type')", null)
    }

    /**
     * Event types not listed here are ignored.
     */
    private fun notifyJsOfEvent(event: Any?) {

        when (event) {
            is RefreshEvent -> sendMobileUpdate("NOTIFICATION_SENT")
            is CreatePosterEvent -> sendMobileUpdate("CREATE_POSTER")
            is ChatBroadcastEvent -> sendMobileUpdate("CHAT_BROADCAST_SENT")
            is CouponCreatedEvent -> sendMobileUpdate("COUPON_CREATED")
        }

    }

    /**
     * For the three WebView codes, grants only the resources whose Android permissions are now
     * held. For example, 1021 with only camera allowed grants video capture alone, and neither
     * allowed denies the request. Other codes, such as 2585, pass through to the base class only.
     */
    override fun openSettingsIfDenied(permissionUseCase: PermissionUseCase) {
        super.openSettingsIfDenied(permissionUseCase)
        if (permissionUseCase is PermissionUseCase.Request) {
            when (permissionUseCase.requestCode) {
                1021 -> {
                    pendingPermissionRequest?.apply {
                        if (isPermissionGranted(Manifest.permission.CAMERA) && isPermissionGranted(Manifest.permission.RECORD_AUDIO)) {
                            pendingPermissionRequest?.grant(resources)
                        } else if (isPermissionGranted(Manifest.permission.CAMERA)) {
                            pendingPermissionRequest?.grant(arrayOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE))
                        } else if (isPermissionGranted(Manifest.permission.RECORD_AUDIO)) {
                            pendingPermissionRequest?.grant(arrayOf(PermissionRequest.RESOURCE_AUDIO_CAPTURE))
                        } else {
                            pendingPermissionRequest?.deny()
                        }
                    }
                }

                1022 -> {
                    pendingPermissionRequest?.apply {
                        if (isPermissionGranted(Manifest.permission.RECORD_AUDIO)) pendingPermissionRequest?.grant(
                            resources
                        )
                        else pendingPermissionRequest?.deny()
                    }
                }

                1023 -> {
                    pendingPermissionRequest?.apply {
                        if (isPermissionGranted(Manifest.permission.CAMERA)) pendingPermissionRequest?.grant(
                            resources
                        )
                        else pendingPermissionRequest?.deny()
                    }
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        wasPaused = 1
    }

    /**
     * The first onResume after onCreate does not reload, because wasPaused starts at 0.
     */
    override fun onResume() {
        super.onResume()
        // Reload the page when coming back after the activity was paused
        if (wasPaused == 1) {
            webView?.reload()
        }
    }

    /**
     * The subscription is disposed before the WebView is released, so no event can reach a
     * destroyed view.
     */
    override fun onDestroy() {
        if (::disposable.isInitialized && !disposable.isDisposed)
            disposable.dispose()
        releaseWebView()
        super.onDestroy()
    }

    @Suppress("DEPRECATION")
    override fun onDownloadFinished(downloadId: Long?, status: Int, downloadedFile: String?, downloadedFileUri: Uri?) {
        super.onDownloadFinished(downloadId, status, downloadedFile, downloadedFileUri)
        when (status) {
            DownloadManager.STATUS_SUCCESSFUL -> {
                showMessage(getString(R.string.downloaded_successfully))
                // Opens the file only when both the file name and the download id are present.
                downloadedFile?.let { downloadId?.let { downloadedFileId -> DownloadHelper.openFile(it, this, downloadedFileId) } }
            }

            DownloadManager.STATUS_FAILED -> showMessage(getString(R.string.error_download_failed))
            else -> {
            }
        }
    }

    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        super.applyOverrideConfiguration(overrideConfiguration)
    }

    /**
     * Methods marked JavascriptInterface run on a WebView background thread, not the main thread.
     * UI work is therefore wrapped in runOnUiThread, except the finish and setResult calls.
     */
    private inner class JavaScriptBridge() {

        @JavascriptInterface
        fun onDeeplinkExecuted(deeplinkModel: String) {
            try {
                val m = DeeplinkModel()
                val args = deeplinkModel.split(",".toRegex()).toTypedArray()

                when (args.size) {
                    0 -> return
                    1 -> m.screen = args[0]
                    2 -> {
                        m.screen = args[0]
                        m.paramOne = Uri.decode(args[1])
                    }

                    3 -> {
                        m.screen = args[0]
                        m.paramOne = args[1]
                        m.paramTwo = args[2]
                    }

                    else -> return
                }
                // Storage utilities go through a permission check, contacts open for result 671,
                // and image pick returns paramOne and paramTwo to the caller as imgTitle and
                // imgUrl. Every other screen falls through to DeeplinkNavigator with a fixed 3,
                // where other paths pass the presenter's user type.
                when (m.screen) {
                    "UTIL_DOWNLOAD_IMAGE", "UTIL_SHARE_IMAGE", "UTIL_SHARE_IMAGE_BASE64", "UTIL_BASE64_TO_IMAGE" -> {
                        runOnUiThread { openDeeplinkWithStoragePermission(m) }
                        return
                    }

                    "UTIL_CONTACTS" -> {
                        runOnUiThread { startDeeplinkActivity(m) }
                        return
                    }

                    "UTIL_IMAGE_PICK" -> {
                        setResult(RESULT_OK, Intent().putExtra("data", Bundle().apply {
                            this.putString("imgTitle", m.paramOne)
                            this.putString("imgUrl", m.paramTwo)
                        }))
                        finish()
                        return
                    }
                }

                DeeplinkNavigator.navigate(this@CommonRefreshWebViewActivity, m, 3)
            } catch (e: Exception) {
            }
        }

        @JavascriptInterface
        fun onDeeplinkExecutedV2(deeplinkJson: String?) {
            try {
                val deeplinkModel = Gson().fromJson(deeplinkJson, DeeplinkModel::class.java)
                DeeplinkNavigator.navigate(
                    this@CommonRefreshWebViewActivity,
                    deeplinkModel,
                    presenter.getUserDetails().type
                )
            } catch (e: Exception) {
                Log.e(CLASS_NAME, "onDeeplinkExecutedV2: ${e.message}")
            }
        }

        @JavascriptInterface
        fun setTestState(state: String) {
            Log.d("TAG21", "setTestState: $state")
            if (state == AppConstants.ScreenEvent.QUIT.value) {
                if (isTaskRoot) {
                    startActivity(
                        Intent(
                            this@CommonRefreshWebViewActivity,
                            LoginLandingActivity::class.java
                        )
                    )
                }
                finishWithResult()
            } else if (state == "INSTALLMENT_PAYMENT_SUCCESS") {
                setResult(RESULT_OK, Intent().putExtra("WEB_VIEW_CALLBACK", "INSTALLMENT_PAYMENT_SUCCESS"))
                finish()
            } else if (state == "INSTALLMENT_PAYMENT_FAILURE") {
                setResult(RESULT_OK, Intent().putExtra("WEB_VIEW_CALLBACK", "INSTALLMENT_PAYMENT_FAILURE"))
                finish()
            }
        }

        /**
         * When buildIntent returns null nothing opens; otherwise the contact result comes back
         * through onActivityResult under 671.
         */
        private fun startDeeplinkActivity(dModel: DeeplinkModel) {
            DeeplinkNavigator.buildIntent(
                this@CommonRefreshWebViewActivity,
                dModel,
                presenter.getUserDetails().type
            )?.let {
                startActivityForResult(
                    it,
                    671
                )
            }
        }

        /**
         * From API 29 on, or when write permission is already held, this navigates at once.
         * Otherwise it requests the permission under 2585 and returns without navigating this
         * time.
         */
        private fun openDeeplinkWithStoragePermission(dModel: DeeplinkModel) {
            if (isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE) || Build.VERSION.SDK_INT >= 29) {
                DeeplinkNavigator.navigate(
                    this@CommonRefreshWebViewActivity,
                    dModel,
                    presenter.getUserDetails().type
                )
            } else {
                val permissions = presenter.getPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                requestAppPermissions(
                    2585,
                    *permissions
                )
            }
        }
    }

    /**
     * Replaces every {hash} token with the presenter's hash; for example, "page?h={hash}" with
     * hash "ab12" gives "page?h=ab12". When the hash is null, the token is left in place.
     */
    private fun String?.replacePlaceHolder(): String {
        if (this == null) return ""

        var tempUrl = this
        if (tempUrl.contains("{hash}") && presenter.getHash() != null) {
            tempUrl = tempUrl.replace("{hash}", presenter.getHash()!!)
        }
        return tempUrl
    }

    companion object {
        /**
         * Log tag used by the event subscription and by onDeeplinkExecutedV2.
         */
        private val CLASS_NAME = CommonRefreshWebViewActivity::class.java.simpleName
    }
}
