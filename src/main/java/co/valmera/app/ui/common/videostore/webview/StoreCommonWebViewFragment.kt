package co.valmera.app.ui.common.videostore.webview

import analytics.AnalyticsTracker
import android.Manifest
import android.annotation.TargetApi
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.work.WorkInfo
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ValmeraApplication
import co.valmera.app.R
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.event.EventModel
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.data.model.videostore.content.ContentBaseModel
import co.valmera.app.ui.common.aboutus.VideoWebChromeClient
import co.valmera.app.ui.common.offline.download.OfflineDownloadActivity
import co.valmera.app.ui.common.offline.manager.DownloadTracker
import co.valmera.app.ui.common.offline.player.OnlineExoPlayerActivity
import co.valmera.app.ui.common.pdfview.PdfViewerActivity
import co.valmera.app.ui.common.signup.AnalyticsHelper
import co.valmera.app.ui.common.videostore.batchdetail.FileDownloadWorker
import co.valmera.app.ui.common.videostore.teststats.StoreTestStatsActivity
import co.valmera.app.ui.student.cms.instructions.InstructionsActivity
import co.valmera.app.ui.student.cms.web.CMSWebviewActivity
import com.google.gson.JsonObject
import com.itextpdf.kernel.colors.DeviceRgb
import com.itextpdf.kernel.pdf.PdfDocument
import com.itextpdf.kernel.pdf.PdfReader
import com.itextpdf.kernel.pdf.PdfWriter
import com.itextpdf.layout.Document
import com.itextpdf.layout.element.Paragraph
import com.itextpdf.layout.properties.TextAlignment
import com.itextpdf.layout.properties.VerticalAlignment
import config.AppConfig
import contracts.PaymentContract
import contracts.PlayerCloseContract
import contracts.UpdateMobileContract
import databinding.FragmentStoreCommonWebviewBinding
import events.BuyNowClickedEvent
import events.DismissLoaderEvent
import utils.asBoolean
import utils.hide
import utils.isNonEmpty
import utils.orFalse
import utils.show
import utils.toVisibility
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listeners.DownloadListener
import utils.FileDecryptor
import utils.AppConstants
import utils.AttachmentDownloader
import utils.DeeplinkNavigator
import utils.FileUtils
import utils.PermissionUseCase
import utils.ErrorLogger
import utils.PermissionConverter
import io.reactivex.disposables.CompositeDisposable
import permissions.AppPermission

class StoreCommonWebViewFragment : BaseFragment(), WebViewJSBridge.WebViewJSBridgeCallbacks,
    WebViewPageClient.PageCallbacks, VideoWebChromeClient.FileChooserCallbacks,
    VideoWebChromeClient.PermissionCallbacks, VideoWebChromeClient.ViewCallbacks {

    /**
     * Created in registerLaunchers; each launcher's result callback calls a different page
     * function, so the launcher a method picks decides which page hook hears about the result.
     */
    private var deeplinkLauncher: ActivityResultLauncher<Intent>? = null
    private var fileChooserLauncher: ActivityResultLauncher<Intent>? = null
    private var paymentLauncher: ActivityResultLauncher<Intent>? = null
    private var paymentUtilLauncher: ActivityResultLauncher<Intent>? = null
    private var playerCloseLauncher: ActivityResultLauncher<Intent>? = null
    private var testLauncher: ActivityResultLauncher<Intent>? = null
    private var webviewQuitLauncher: ActivityResultLauncher<Intent>? = null
    private var liveClassLauncher: ActivityResultLauncher<Intent>? = null

    /**
     * Built in setupWebView; also holds the pending file chooser callbacks (filePathCallback and
     * uploadMessage), which the fileChooserLauncher result settles.
     */
    private var webChromeClient: VideoWebChromeClient? = null

    /**
     * Read from the arguments in onCreate and loaded once by setupWebView; when it is null no page
     * is loaded.
     */
    private var url: String? = null

    /**
     * The latest media capture request from the page, kept so onPermissionResult can grant or deny
     * it after the user answers; a newer request replaces an older one.
     */
    private var permissionRequest: PermissionRequest? = null

    private var binding: FragmentStoreCommonWebviewBinding? = null
    private var viewModel: StoreWebViewViewModel? = null
    private var offlineManager: DownloadTracker? = null
    /**
     * Guards downloadZIP so one ZIP job is tracked at a time; it is set when a job is enqueued and
     * cleared when the observed work reaches a finished state.
     */
    private var isDownloading: Boolean = false
    /**
     * Set once BuyNowClickedEvent has been sent, so later prompts return early, except on the org
     * code branch in onPaymentPrompt, which sends on every prompt.
     */
    private var paymentPromptShown = false

    /**
     * Starts as YES; onCreate replaces it with the argument value, and onCreateView sets
     * FLAG_SECURE when it reads as true.
     */
    private var enableSecure: Int? = AppConstants.YesNo.YES.value

    /**
     * Holds the RxBus subscription made in setUp; onDestroy disposes it.
     */
    private var disposables = CompositeDisposable()

    /**
     * Answers the page with the stored selected state, the value saveSelectedState writes, as the
     * JSON text {"stateSelected": ...} placed inside single quotes.
     */
    override fun fetchDefaultState() {
        loadOnWebView(
            "javascript:fetchDefaultState('${
                JsonObject().apply {
                    addProperty("stateSelected", viewModel?.getDataManager()?.getSelectedState())
                }
            }')"
        )
    }

    /**
     * Cleared in onCreateView and set in onDestroy; download callbacks that fire after destruction
     * check it before they use the context or start screens.
     */
    private var isDestroyed = false
    override fun setLoading(show: Boolean) {
        if (show) binding?.progressBar?.show() else binding?.progressBar?.hide()
    }

    /**
     * Has to run before anything reads viewModel: injection supplies vmFactory, and the model is
     * taken from the activity's store, so it lives as long as the host activity.
     */
    private fun initViewModel() {
        getFragmentComponent().inject(this)

        viewModel = ViewModelProvider(requireActivity(), vmFactory).get(StoreWebViewViewModel::class.java)
    }

    /**
     * Retry shows the spinner, reloads the page and hides the retry layout that onLoadError
     * showed; the offline downloads entry's visibility follows isOfflineDownloadEnabled and opens
     * OfflineDownloadActivity.
     */
    private fun setupButtons() {
        binding?.layoutRetry?.let { retryLayout ->
            retryLayout.retryButton.setOnClickListener {
                binding?.progressBar?.show()
                binding?.webView?.reload()
                retryLayout.root.visibility = View.GONE
            }
            retryLayout.offlineDownloads.visibility =
                viewModel?.isOfflineDownloadEnabled().toVisibility()
            retryLayout.offlineDownloads.setOnClickListener {
                startActivity(Intent(requireContext(), OfflineDownloadActivity::class.java))
            }
        }
    }

    /**
     * Starts the deeplinked screen with webviewQuitLauncher, so its return is reported to the page
     * through onWebviewQuit; a deeplink that yields no intent is dropped.
     */
    override fun openWebView(deeplinkModel: DeeplinkModel) {
        DeeplinkNavigator.createIntent(requireContext(), deeplinkModel)?.let { webviewQuitLauncher?.launch(it) }
    }

    /**
     * Sets clickSource on the passed model itself before the intent is built; if no intent
     * results, the method returns without launching, and any result ends in onLiveClassEnd.
     */
    override fun openGoLive(deeplinkModel: DeeplinkModel) {
        liveClassLauncher?.launch(
            DeeplinkNavigator.createIntent(
                requireContext(),
                deeplinkModel.apply {
                    clickSource = AppConstants.ClickSource.COURSE.value.toString()
                }) ?: return
        )
    }

    /**
     * Plays or downloads an HLS stream through the shared DownloadTracker. The loading overlay
     * shown first is hidden by the tracker's next update, which then clears its own listener, or
     * directly on branches that make no tracker call. With shouldPlay the checks are skipped.
     * Otherwise the branch depends on whether the tracker has the URL and on the stored state for
     * the id: absent with state -1 resets and starts; present with state -1 only records status 3;
     * present with state 3 resets and calls the tracker again; state 0 calls it without a reset;
     * anything else just hides the overlay.
     */
    override fun handleOfflineVideo(contentBaseModel: ContentBaseModel, shouldPlay: Boolean) {
        showLoadingOverlay()
        offlineManager?.setUpdateListener {
            hideLoadingOverlay()
            offlineManager?.setUpdateListener(null)
        }
        // Configures the application before the tracker runs: a renderers factory, the content's
        // secured download mode (-1 when the content has none) and data source mode 2.
        val renderersFactory =
            (getApp() as ValmeraApplication).createRenderersFactory(true)
        (getApp() as ValmeraApplication).setModeOverride(
            contentBaseModel.securedDownloads ?: -1
        )
        (getApp() as ValmeraApplication).setDataSourceMode(2)
        val entryId = contentBaseModel.id
        // Both checks are taken once here, but the final else branch reads the stored state again
        // from the view model for each of its comparisons.
        val isDownloaded = offlineManager?.isDownloaded(Uri.parse(contentBaseModel.url)) == true
        val hasNoDownloadState = viewModel?.getDownloadState(entryId.toString()) == -1
        if (shouldPlay) {
            hideLoadingOverlay()
            viewModel?.resetDownloadState(entryId.toString())
            offlineManager?.handleDownloadAction(
                childFragmentManager,
                contentBaseModel.name,
                Uri.parse(contentBaseModel.url),
                ".m3u8",
                renderersFactory,
                shouldPlay,
                contentBaseModel.host,
                entryId.toString(),
                contentBaseModel.courseId,
                contentBaseModel.type
            )
        } else if (!isDownloaded && hasNoDownloadState) {
            viewModel?.resetDownloadState(entryId.toString())
            viewModel?.updateOfflineContent(contentBaseModel)
            offlineManager?.handleDownloadAction(
                childFragmentManager,
                contentBaseModel.name,
                Uri.parse(contentBaseModel.url),
                ".m3u8",
                renderersFactory,
                false,
                contentBaseModel.host,
                entryId.toString(),
                contentBaseModel.courseId,
                contentBaseModel.type
            )
        } else if (isDownloaded && hasNoDownloadState) {
            // On disk but with no stored state: only the content record is updated with status 3,
            // with no tracker call.
            contentBaseModel.status = 3
            viewModel?.updateOfflineContent(contentBaseModel)
        } else {
            if (isDownloaded && viewModel?.getDownloadState(entryId.toString()) == 3) {
                viewModel?.resetDownloadState(entryId.toString())
                viewModel?.updateOfflineContent(contentBaseModel)
                offlineManager?.handleDownloadAction(
                    childFragmentManager,
                    contentBaseModel.name,
                    Uri.parse(contentBaseModel.url),
                    ".m3u8",
                    renderersFactory,
                    false,
                    contentBaseModel.host,
                    entryId.toString(),
                    contentBaseModel.courseId,
                    contentBaseModel.type
                )
            } else if (viewModel?.getDownloadState(entryId.toString()) == 0) {
                // State 0 skips resetDownloadState, unlike the other branches that call the
                // tracker without playing.
                viewModel?.updateOfflineContent(contentBaseModel)
                offlineManager?.handleDownloadAction(
                    childFragmentManager,
                    contentBaseModel.name,
                    Uri.parse(contentBaseModel.url),
                    ".m3u8",
                    renderersFactory,
                    false,
                    contentBaseModel.host,
                    entryId.toString(),
                    contentBaseModel.courseId,
                    contentBaseModel.type
                )
            } else {
                hideLoadingOverlay()
            }
        }
    }

    override fun saveSelectedState(state: String) {
        viewModel?.getDataManager()?.setSelectedState(state)
    }

    /**
     * Passes the page's event name and properties unchanged to the analytics tracker.
     */
    override fun onEventReceived(eventModel: EventModel) {
        AnalyticsTracker.logEvent(
            eventModel.event,
            eventModel.properties,
            requireContext()
        )
    }

    /** Writes [inputPdf] with the watermark into [outputPdf]; false when the document could not be read or written. */
    private fun addWatermark(inputPdf: File, outputPdf: File, watermarkText: String): Boolean {
        try {
            // One PdfDocument over a reader and a writer copies the input pages into the output;
            // the close below writes the output, and any exception along the way returns false.
            val pdfDoc = PdfDocument(PdfReader(inputPdf), PdfWriter(outputPdf))
            val fontColor = DeviceRgb(128, 128, 128)

            // iText numbers pages from 1, so the loop covers 1..numberOfPages; a document with no
            // pages gets no watermark text.
            for (i in 1..pdfDoc.numberOfPages) {
                val page = pdfDoc.getPage(i)
                val watermark = Paragraph(watermarkText)
                    .setFontSize(50f)
                    .setFontColor(fontColor)
                    .setOpacity(0.2f)

                // Draws the text on page i at half the page width and half its height, for example
                // at (297.5, 421) on an A4 page of 595 by 842 points, centred both ways and
                // rotated by the last argument.
                Document(pdfDoc).showTextAligned(
                    watermark,
                    page.pageSize.width / 2,
                    page.pageSize.height / 2,
                    i,
                    TextAlignment.CENTER,
                    VerticalAlignment.MIDDLE,
                    45f
                )
            }
            pdfDoc.close()
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * The host reads this to decide whether back navigation stays in the page; it is false when
     * the binding or WebView is missing.
     */
    fun canGoBackInWebView(): Boolean {
        return binding?.webView?.canGoBack().orFalse()
    }

    /**
     * True while the chrome client is still waiting for a file chooser answer.
     */
    fun hasPendingFileChooser(): Boolean {
        return webChromeClient?.hasPendingCallback() == true
    }

    /**
     * registerForActivityResult has to be called before the fragment is started, which is why
     * setUp calls this before anything else.
     */
    private fun registerLaunchers() {
        fileChooserLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                val uri: Uri? =
                    if (result.data?.data != null && result.resultCode == Activity.RESULT_OK) result.data?.data else null
                // The array callback comes first; the single-Uri uploadMessage is used only when
                // no array callback is pending, and it gets null when the user cancelled or picked
                // nothing.
                if (webChromeClient?.filePathCallback != null) {
                    // request code the file chooser handler expects
                    handleFileChooserResult(
                        101,
                        result.resultCode, result.data
                    )
                } else if (webChromeClient?.uploadMessage != null) {
                    webChromeClient?.uploadMessage!!.onReceiveValue(uri)
                    webChromeClient?.uploadMessage = null
                }
            }

        // Both the mobile update result and the default payment result reach the page as
        // onMobileUpdate; a null contract result is not forwarded.
        deeplinkLauncher = registerForActivityResult(UpdateMobileContract()) { pair ->
            if (pair != null) loadOnWebView("javascript:onMobileUpdate('$pair')")
        }

        paymentLauncher = registerForActivityResult(PaymentContract()) { pair ->
            if (pair != null) loadOnWebView("javascript:onMobileUpdate('$pair')")
        }

        // UTIL_PAYMENTS_V2 deeplinks come here through onPaymentDeeplink and are reported as
        // onPaymentUpdated instead.
        paymentUtilLauncher = registerForActivityResult(PaymentContract()) { pair ->
            if (pair != null) loadOnWebView("javascript:onPaymentUpdated('$pair')")
        }

        // The player's close result reaches the page as onPlayerClose; null results are skipped.
        playerCloseLauncher = registerForActivityResult(PlayerCloseContract()) { pair ->
            if (pair != null) loadOnWebView("javascript:onPlayerClose('$pair')")
        }

        // Any result, cancelled ones included, tells the page a test was attempted.
        testLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result != null)
                    loadOnWebView("javascript:onTestAttempted()")
            }

        // Only RESULT_OK is handled. Installment payment outcomes are sent as JSON whose
        // WEB_VIEW_CALLBACK and paymentStatus hold the same string; the reload screen case
        // forwards the extra data string; any other or missing callback value falls back to a bare
        // onWebviewQuit().
        webviewQuitLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    // Records that a payload form of onWebviewQuit was sent, so the bare call
                    // below is not sent as well.
                    var webviewCallback = false
                    result.data?.getStringExtra("WEB_VIEW_CALLBACK")?.let {
                        when (it) {
                            "INSTALLMENT_PAYMENT_SUCCESS", "INSTALLMENT_PAYMENT_FAILURE" -> {
                                webviewCallback = true
                                loadOnWebView(
                                    "javascript:onWebviewQuit('${
                                        JsonObject().apply {
                                            addProperty("WEB_VIEW_CALLBACK", it)
                                            addProperty("paymentStatus", it)
                                        }
                                    }')"
                                )
                            }

                            "INTERNATIONAL_RELOAD_SCREEN" -> {
                                loadOnWebView(
                                    "javascript:onInternationalReloadScreen('${
                                        result.data?.getStringExtra("PARAM_WEB_VIEW_CALLBACK_DATA")
                                    }')"
                                )
                                // Leaves the result callback so the fallback onWebviewQuit() is
                                // not sent after the reload call.
                                return@registerForActivityResult
                            }

                            else -> {}
                        }
                    }
                    if (!webviewCallback) loadOnWebView("javascript:onWebviewQuit()")
                }
            }

        // Every result, whatever its code, ends with onLiveClassEnd.
        liveClassLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                loadOnWebView("javascript:onLiveClassEnd()")
            }
    }

    /**
     * Wires the chrome client with the video and non-video layouts and this fragment as its
     * permission and view callback target, then the page settings, the page client, the initial
     * load and the bridge.
     */
    private fun setupWebView() {
        webChromeClient = VideoWebChromeClient(
            binding?.nonVideoLayout,
            binding?.videoLayout,
            binding?.progressBar,
            binding?.webView
        ).also { client ->
            client.setFragment(this)
            client.setPermissionCallbacks(this)
            client.setViewCallbacks(this)
        }
        binding?.webView?.webChromeClient = webChromeClient

        // This flag is static, so it turns off remote debugging for every WebView in the process.
        WebView.setWebContentsDebuggingEnabled(false)
        binding?.webView?.settings?.apply {
            useWideViewPort = true
            javaScriptEnabled = true
            allowFileAccess = true
            allowContentAccess = true
            domStorageEnabled = true
            loadsImagesAutomatically = true
            // HTTP subresources on an HTTPS page are blocked.
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            // Replaces the whole user agent, so pages see exactly this string.
            userAgentString = "Mobile-Android"
            setRenderPriority(WebSettings.RenderPriority.HIGH)
        }
        binding?.webView?.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        binding?.webView?.webViewClient = WebViewPageClient(this)
        url?.let { binding?.webView?.loadUrl(it) }
        binding?.webView?.isLongClickable = false

        // Exposes the bridge to page scripts as the global object mobile; the bridge gets the view
        // model along with this fragment as its callback target.
        binding?.webView?.addJavascriptInterface(WebViewJSBridge(this, viewModel), "mobile")
    }

    /**
     * For the org code checked here, logs buy_now_clicked with the user's mobile and name and
     * sends BuyNowClickedEvent on every prompt; for other orgs the event is sent only on the first
     * prompt.
     */
    override fun onPaymentPrompt() {
        if (AppConfig.getOrgCode() == "9183") {
            val bundle = Bundle().apply {
                putString("mobile", viewModel?.getCurrentUser()?.mobile)
                putString("username", viewModel?.getCurrentUser()?.name)
            }
            AnalyticsHelper.getOrCreate(requireContext())
                .logEvent(ValmeraApplication.context, "buy_now_clicked", bundle)
        } else if (paymentPromptShown) return

        paymentPromptShown = true
        (requireContext().applicationContext as ValmeraApplication).getRxBus().send(BuyNowClickedEvent())
    }

    /**
     * The launchers and observers are in place before setupWebView starts loading the page that
     * can call back into them.
     */
    override fun setUp(view: View?) {

        registerLaunchers()
        observeLiveData()
        setupWebView()
        setupButtons()

        // Only DismissLoaderEvent is acted on, by hiding the loading overlay; other events are
        // ignored, and stream errors are logged as exceptions.
        disposables.add(
            (requireActivity().application as ValmeraApplication)
                .getRxBus()
                .toObservable()
                .subscribe(
                    { event ->
                        if (event is DismissLoaderEvent) hideLoadingOverlay()
                    },
                    {
                        ErrorLogger.logException(Exception(it.message))
                    }
                )
        )
    }

    /**
     * Each observer uses the fragment itself as lifecycle owner and pushes each non-null value to
     * the page.
     */
    private fun observeLiveData() {
        viewModel?.getFileDownloadProgress()?.observe(this) {
            it?.let {
                println(it)
                loadOnWebView("javascript:onFileDownloadProgress('$it')")
            }
        }
        viewModel?.getOfflineDownloadedItems()?.observe(this) {
            it?.let {
                loadOnWebView(
                    "javascript:onOfflineDownloadListUpdate('${
                        JsonObject().apply { add("offlineDownloadedItemList", it) }
                    }')"
                )
            }
        }
        // The refresh signal's value is not sent; the page gets the token currently held by the
        // view model, after refreshToken started the refresh.
        viewModel?.getAccessTokenRefreshed()?.observe(this) {
            it?.let {
                loadOnWebView(
                    "javascript:onRefreshAccessToken('${viewModel?.getAccessToken()}')"
                )
            }
        }
    }

    /**
     * Entering fullscreen adds the fullscreen and keep-screen-on flags, forces landscape and hides
     * the system bars in sticky immersive mode; leaving clears just those two flags, resets UI
     * visibility to 0 and returns orientation to the user. Nothing happens when the window
     * attributes are missing.
     */
    override fun setFullscreen(isFullscreen: Boolean) {
        val attr: WindowManager.LayoutParams? = activity?.window?.attributes
        if (attr != null) {
            if (isFullscreen) {
                attr.flags = attr.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN or
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                // Assigning the attributes back to the window is what applies the changed flags.
                activity?.window?.attributes = attr
                activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                activity?.window?.decorView?.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_FULLSCREEN or
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            } else {
                // AND with the inverted masks removes only those two bits: with FLAG_FULLSCREEN
                // 0x400 and FLAG_KEEP_SCREEN_ON 0x80, flags 0x481 become 0x1.
                attr.flags = attr.flags.and(WindowManager.LayoutParams.FLAG_FULLSCREEN.inv())
                    .and(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON.inv())

                activity?.window?.attributes = attr
                activity?.window?.decorView?.systemUiVisibility = 0
                activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
            }
        }
    }

    /**
     * Grants video capture at once when camera permission is held; otherwise it asks with code
     * 1023, and onPermissionResult settles the request, which is stored in both cases.
     */
    override fun onCameraPermissionRequest(permissionRequest: PermissionRequest?) {
        if (isPermissionGranted(Manifest.permission.CAMERA)) {
            permissionRequest?.grant(arrayOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE))
        } else {
            requestAppPermissions(
                PermissionUseCase.PermissionRequestUseCase(
                    1023,
                    PermissionConverter.getPermissionEnumsList(Manifest.permission.CAMERA)
                )
            )
        }

        this.permissionRequest = permissionRequest
    }

    /**
     * Same pattern as the camera request, for audio capture under code 1022.
     */
    override fun onMicPermissionRequest(permissionRequest: PermissionRequest?) {
        if (isPermissionGranted(Manifest.permission.RECORD_AUDIO)) {
            permissionRequest?.grant(arrayOf(PermissionRequest.RESOURCE_AUDIO_CAPTURE))
        } else {
            requestAppPermissions(
                PermissionUseCase.PermissionRequestUseCase(
                    1022,
                    PermissionConverter.getPermissionEnumsList(Manifest.permission.RECORD_AUDIO)
                )
            )
        }

        this.permissionRequest = permissionRequest
    }

    /**
     * Grants both resources only when both permissions are held; if either is missing it asks for
     * both under 1021, and the result may grant only the half that was allowed.
     */
    override fun onCameraMicPermissionRequest(permissionRequest: PermissionRequest?) {
        if (isPermissionGranted(Manifest.permission.RECORD_AUDIO) && isPermissionGranted(Manifest.permission.CAMERA)) {
            permissionRequest?.grant(
                arrayOf(
                    PermissionRequest.RESOURCE_VIDEO_CAPTURE,
                    PermissionRequest.RESOURCE_AUDIO_CAPTURE
                )
            )
        } else {
            requestAppPermissions(
                PermissionUseCase.PermissionRequestUseCase(
                    1021,
                    PermissionConverter.getPermissionEnumsList(
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.CAMERA
                    )
                )
            )
        }

        this.permissionRequest = permissionRequest
    }

    override fun refreshToken() {
        viewModel?.refreshAccessToken()
    }

    /**
     * Records in the shared view model that the page handled the back press, so code that reads
     * the flag can skip its own back handling.
     */
    override fun onWebBackEvent() {
        viewModel?.setBackHandledByWeb(true)
    }

    fun goBackInWebView() {
        binding?.webView?.goBack()
    }

    override fun hasPermission(permission: String): Boolean = isPermissionGranted(permission)

    /**
     * Lets the bridge ask with its own request codes; answers come back through
     * onPermissionResult, which has handling only for 1021 to 1024.
     */
    override fun requestPermissions(requestCode: Int, vararg permissionEnums: AppPermission) =
        requestAppPermissions(PermissionUseCase.PermissionRequestUseCase(requestCode, permissionEnums.toList()))

    /**
     * Passes the back press to the page's onMobileBackPressed on the calling thread; the script's
     * return value is ignored.
     */
    fun onBackPressedInWebView() {
        binding?.webView?.evaluateJavascript("javascript:onMobileBackPressed()", null)
    }

    /**
     * Finishes the host activity with RESULT_OK and no data.
     */
    override fun close() {
        activity?.apply {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    /**
     * The page's bundle is returned under the "data" extra.
     */
    override fun finishWithResult(resultData: Bundle) {
        activity?.setResult(Activity.RESULT_OK, Intent().putExtra("data", resultData))
        activity?.finish()
    }

    /**
     * Multiple selection is flagged only for MODE_OPEN_MULTIPLE; the chosen files come back
     * through fileChooserLauncher.
     */
    override fun openFileChooser(params: WebChromeClient.FileChooserParams?) {
        val intent = params?.createIntent()
        intent?.putExtra(
            Intent.EXTRA_ALLOW_MULTIPLE,
            params?.mode == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE
        )
        fileChooserLauncher?.launch(Intent.createChooser(intent, getString(R.string.select_file)))
    }

    /**
     * WRITE_EXTERNAL_STORAGE is checked only below API 29; from 29 on hasPermission stays true.
     * When a request is wanted and the permission is missing, the answer arrives later under code
     * 1024; otherwise the page hears now, through onRequestPermissionUpdate if it asked to request
     * or onPermissionUpdate if it only asked. For example, API 28 without the permission and
     * shouldRequest false sends onPermissionUpdate with hasPermission false.
     */
    override fun checkStoragePermission(shouldRequest: Boolean) {
        val needsPermission = Build.VERSION.SDK_INT < 29
        var hasPermission = true
        if (needsPermission) {
            hasPermission = isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        val json = JsonObject().apply {
            addProperty("type", "STORAGE")
            addProperty("hasPermission", hasPermission)
        }
        if (shouldRequest && !hasPermission && needsPermission) {
            requestAppPermissions(
                PermissionUseCase.PermissionRequestUseCase(
                    1024,
                    PermissionConverter.getPermissionEnumsList(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                )
            )
        } else {
            loadOnWebView(
                "javascript:${if (shouldRequest) "onRequestPermissionUpdate" else "onPermissionUpdate"}('$json')"
            )
        }
    }

    /**
     * Native tests open the instructions screen with the test id and CMS token; others open the
     * CMS web screen with solutionUrl only when the test type is TESTBOOK, attempts remaining
     * equals NO and solutionUrl is non-empty, otherwise with testUrl. Nothing happens when
     * testLauncher is null.
     */
    override fun reattemptTest(contentBaseModel: ContentBaseModel, isSolution: Boolean) {
        testLauncher?.let {
            val intent =
                if (contentBaseModel.isTestNative == AppConstants.YesNo.YES.value)
                    Intent(context, InstructionsActivity::class.java)
                        .putExtra("PARAM_TEST_ID", contentBaseModel.testId)
                        .putExtra("PARAM_CMS_ACT", contentBaseModel.cmsAccessToken)
                else
                    Intent(context, CMSWebviewActivity::class.java).putExtra(
                        "PARAM_CMS_URL",
                        if (contentBaseModel.typeOfTest == AppConstants.TypeOfTest.TESTBOOK.value && contentBaseModel.numberOfAttemptsRemaining == AppConstants.YesNo.NO.value && contentBaseModel.solutionUrl.isNonEmpty()) contentBaseModel.solutionUrl else contentBaseModel.testUrl
                    )
            it.launch(intent)
        }
    }

    /**
     * Sampling flag and duration come from the content, and the watermark may be null; the
     * player's return reaches the page through playerCloseLauncher.
     */
    override fun playVideo(contentBaseModel: ContentBaseModel, watermark: String?) {
        val intent = OnlineExoPlayerActivity.createIntent(
            requireContext(), contentBaseModel, 1,
            contentBaseModel.isSamplingEnabled.asBoolean(), contentBaseModel.samplingDuration, watermark
        )
        playerCloseLauncher?.launch(intent)
    }

    /**
     * A file already on the device is reported as FILE_ALREADY_DOWNLOADED with progress -1 and
     * opened directly. Otherwise the page gets DOWNLOAD_START at 0, then the listener's
     * percentages, and finally DOWNLOAD_SUCCESS at 100 or DOWNLOAD_FAILED at -1.
     */
    override fun downloadDocument(
        contentBaseModel: ContentBaseModel,
        attachment: Attachment,
        shouldOpenFiles: Boolean
    ) {
        if (AttachmentDownloader.isFileDownloaded(requireContext(), attachment)) {
            updateDownloadStatus(
                attachment.id,
                attachment.url,
                AppConstants.DownloadState.FILE_ALREADY_DOWNLOADED.state,
                -1
            )
            FileUtils.openFile(
                requireContext(),
                AttachmentDownloader.getDownloadedFile(requireContext(), attachment)
            )
        } else {
            updateDownloadStatus(
                attachment.id,
                attachment.url,
                AppConstants.DownloadState.DOWNLOAD_START.state,
                0
            )
            Toast.makeText(
                requireContext(),
                getString(R.string.downloading_file) + " ${contentBaseModel.name}!",
                Toast.LENGTH_SHORT
            ).show()
            AttachmentDownloader.downloadFile(
                requireContext(),
                attachment,
                contentBaseModel.isAllowOutSideAppPdfDownload,
                object : DownloadListener {
                    override fun onProgress(
                        index: Int,
                        url: String,
                        total: Long,
                        downloaded: Long,
                        percent: Int
                    ) {
                        updateDownloadStatus(
                            attachment.id,
                            attachment.url,
                            AppConstants.DownloadState.DOWNLOAD_IN_PROGRESS.state,
                            percent
                        )
                    }

                    override fun onFailed(adapterPosition: Int, url: String, reason: String?) {
                        updateDownloadStatus(
                            attachment.id,
                            attachment.url,
                            AppConstants.DownloadState.DOWNLOAD_FAILED.state,
                            -1
                        )
                        // With shouldOpenFiles, a failure falls back to the viewer loading the
                        // remote URL; it is skipped once the fragment is destroyed, because
                        // requireContext throws when the fragment is no longer attached.
                        if (shouldOpenFiles && !isDestroyed) {
                            Toast.makeText(
                                requireContext(),
                                getString(R.string.download_failed),
                                Toast.LENGTH_SHORT
                            ).show()

                            val intent = Intent(context, PdfViewerActivity::class.java)
                            intent.putExtra("PARAM_DOC_URL", attachment.url)
                            requireActivity().startActivity(intent)
                        }
                    }

                    override fun onDownloadCompleted(
                        adapterPosition: Int,
                        url: String,
                        filePath: String?,
                        encryption: Int?
                    ) {
                        updateDownloadStatus(
                            attachment.id,
                            attachment.url,
                            AppConstants.DownloadState.DOWNLOAD_SUCCESS.state,
                            100
                        )
                        // When the path is empty, success is still reported but nothing is opened
                        // or saved.
                        if (filePath.isNonEmpty()) {
                            if (shouldOpenFiles) {
                                // The status and encryption are set on the content before the view
                                // model saves it, so the stored record carries them.
                                contentBaseModel.apply {
                                    status = 3
                                    pdfEncrypted = encryption
                                }
                                // After destruction the status update is the last step; nothing is
                                // saved, opened or tracked.
                                if (isDestroyed) return
                                var watermarkedFile: File? = null
                                val shouldAddWaterMark =
                                    viewModel?.getDataManager()?.getWatermarkEnabled().asBoolean()
                                // Watermarking runs on the IO dispatcher inside
                                // processFileWithWatermark; the rest of this block resumes on the
                                // lifecycle scope's main dispatcher, and the coroutine is
                                // cancelled when the fragment is destroyed.
                                lifecycleScope.launch {
                                    if (shouldAddWaterMark) {
                                        watermarkedFile = processFileWithWatermark(
                                            filePath,
                                            contentBaseModel,
                                            attachment
                                        )
                                    }
                                    // With watermarking on, the saved and opened file is the
                                    // watermarked one, which is null when the source path had no
                                    // parent.
                                    viewModel?.saveDownloadedDocument(
                                        contentBaseModel,
                                        if (shouldAddWaterMark) watermarkedFile?.absolutePath else filePath
                                    )
                                    // Documents allowed outside the app open in an external
                                    // handler; others go to the in-app viewer together with the
                                    // encryption flag.
                                    if (contentBaseModel.isAllowOutSideAppPdfDownload.asBoolean()) {
                                        FileUtils.openFile(
                                            requireContext(),
                                            if (shouldAddWaterMark) watermarkedFile else filePath?.let { File(it) }
                                        )
                                    } else {
                                        startActivity(
                                            Intent(requireActivity(), PdfViewerActivity::class.java)
                                                .putExtra(
                                                    "PARAM_DOC_FILE",
                                                    if (shouldAddWaterMark) watermarkedFile?.absolutePath else filePath
                                                )
                                                .putExtra("PARAM_IS_ENCRYPTED", encryption)
                                        )
                                    }
                                    viewModel?.trackContentViewed(
                                        contentBaseModel.courseId,
                                        contentBaseModel.id,
                                        contentBaseModel.type
                                    )
                                }
                            } else {
                                // Without shouldOpenFiles the file is opened directly, with no
                                // status change, saving or view tracking.
                                FileUtils.openFile(requireContext(), filePath?.let {
                                    File(it)
                                })
                            }
                        }
                    }
                })
        }
    }

    /**
     * The watermark text is the stored user name and mobile number on two lines. The output sits
     * beside the source with a leading space in its name, so /dir/notes.pdf gives "/dir/
     * notes.pdf". Documents allowed outside the app are watermarked in the clear and the original
     * is deleted; others are decrypted, watermarked and passed to FileDecryptor.encrypt. If
     * watermarking fails the untouched source file is returned, and the result is null when the
     * path or its parent is missing.
     */
    private suspend fun processFileWithWatermark(
        filePath: String?,
        contentBaseModel: ContentBaseModel,
        attachment: Attachment
    ): File? = withContext(Dispatchers.IO) {
        val sourceFile = filePath?.let { File(it) }
        val parent = sourceFile?.parent
        val watermarkText =
            "${viewModel?.getDataManager()?.getUserName()}\n${viewModel?.getDataManager()?.getMobileNumber()}"
        var outputFile: File? = null
        if (sourceFile != null && parent != null) {
            outputFile = File(parent, " " + sourceFile.name)
            if (contentBaseModel.isAllowOutSideAppPdfDownload.asBoolean()) {
                // a document that can't be watermarked is kept and shown as downloaded
                if (!addWatermark(sourceFile, outputFile, watermarkText)) return@withContext sourceFile
                // The source is deleted only after a successful watermark, leaving the watermarked
                // copy as the single file.
                if (sourceFile.exists()) {
                    sourceFile.delete()
                }
            } else {
                // The decrypted copy from FileDecryptor is what gets watermarked, since the stored
                // file is encrypted.
                val decryptedFile = FileDecryptor.decrypt(requireActivity(), sourceFile)
                if (!addWatermark(decryptedFile, outputFile, watermarkText)) return@withContext sourceFile
                // Both the watermarked output and the source go to FileDecryptor.encrypt, and its
                // return value becomes the result.
                outputFile = FileDecryptor.encrypt(requireActivity(), outputFile, sourceFile)
            }
        }
        outputFile
    }

    /**
     * Returns for a missing or empty URL. While a ZIP job is tracked, a second request is only
     * reported as DOWNLOAD_ALREADY_IN_PROGRESS. Otherwise it reports DOWNLOAD_START, enqueues
     * FileDownloadWorker and follows its WorkInfo: RUNNING reports progress 0, and a finished
     * state clears the guard and reports success at 100 for SUCCEEDED or failure at -1 for FAILED
     * and CANCELLED.
     */
    override fun downloadZIP(contentBaseModel: ContentBaseModel) {
        if (contentBaseModel.url.isNullOrEmpty()) return
        val id = contentBaseModel.id
        val contentUrl = contentBaseModel.url
        if (isDownloading) {
            updateDownloadStatus(id, contentUrl, AppConstants.DownloadState.DOWNLOAD_ALREADY_IN_PROGRESS.state, -1)
            return
        }
        updateDownloadStatus(id, contentUrl, AppConstants.DownloadState.DOWNLOAD_START.state, 0)
        isDownloading = true
        val (workManager, request) = FileDownloadWorker.enqueue(
            requireContext(),
            contentBaseModel.url,
            contentBaseModel.name
        )
        lifecycleScope.launch {
            // The observer is tied to the view lifecycle, so its reports stop when the view is
            // destroyed.
            workManager.getWorkInfoByIdLiveData(request.id).observe(viewLifecycleOwner) { workInfo ->
                if (workInfo != null) {
                    if (workInfo.state == WorkInfo.State.RUNNING) {
                        updateDownloadStatus(id, contentUrl, AppConstants.DownloadState.DOWNLOAD_IN_PROGRESS.state, 0)
                    } else if (workInfo.state.isFinished) {
                        isDownloading = false
                        if (workInfo.state == WorkInfo.State.SUCCEEDED) {
                            updateDownloadStatus(id, contentUrl, AppConstants.DownloadState.DOWNLOAD_SUCCESS.state, 100)
                        } else {
                            updateDownloadStatus(id, contentUrl, AppConstants.DownloadState.DOWNLOAD_FAILED.state, -1)
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the answer for the pending array callback: one Uri per clip item when clipData is
     * present, else the single data string, else null for a cancelled or empty result. For
     * example, two picked images give clipData with itemCount 2 and an array of two Uris. The
     * callback is cleared afterwards so it is not answered a second time.
     */
    @TargetApi(21)
    private fun handleFileChooserResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        val client = webChromeClient
        if (client != null && requestCode == 101 && client.filePathCallback != null) {
            var results: Array<Uri>? = null
            if (resultCode == Activity.RESULT_OK && intent != null) {
                val dataString = intent.dataString
                val clipData = intent.clipData
                if (clipData != null) {
                    results = Array(clipData.itemCount) { index -> clipData.getItemAt(index).uri }
                } else if (dataString != null) {
                    results = arrayOf(Uri.parse(dataString))
                }
            }
            client.filePathCallback?.onReceiveValue(results)
            client.filePathCallback = null
        }
    }

    override fun showTestStats(contentBaseModel: ContentBaseModel) {
        startActivity(StoreTestStatsActivity.createIntent(requireContext(), contentBaseModel))
    }

    override fun getOfflineDownloadList(courseId: String) {
        viewModel?.fetchOfflineDownloads(courseId)
    }

    /**
     * The download paths in this class send their reports to the page through here; the view model
     * builds the JSON from id, URL, state and progress, with -1 passed when no percentage applies.
     */
    override fun updateDownloadStatus(id: Int, url: String?, state: Int, progress: Int) {
        loadOnWebView(
            "javascript:onFileDownloadProgress('${viewModel?.getDownloadProgressJson(id, url, state, progress)}')"
        )
    }

    /**
     * The result comes back through UpdateMobileContract and reaches the page as onMobileUpdate.
     */
    override fun openMobileUpdate(deeplinkModel: DeeplinkModel) {
        DeeplinkNavigator.createIntent(requireContext(), deeplinkModel)?.let {
            deeplinkLauncher?.launch(it)
        }
    }

    /**
     * Starts the target screen without waiting for a result.
     */
    override fun navigate(deeplinkModel: DeeplinkModel) {
        DeeplinkNavigator.navigate(requireContext(), deeplinkModel)
    }

    /**
     * Returns when the deeplink yields no intent; the screen name picks the launcher, and so
     * whether the page hears onPaymentUpdated or onMobileUpdate.
     */
    override fun onPaymentDeeplink(deeplinkModel: DeeplinkModel) {
        val intent = DeeplinkNavigator.createIntent(requireContext(), deeplinkModel) ?: return
        if (deeplinkModel.screen == "UTIL_PAYMENTS_V2") {
            paymentUtilLauncher?.launch(intent)
        }
        else paymentLauncher?.launch(intent)
    }

    override fun openExternalUrl(url: String?) {
        val i: Intent =
            if (viewModel?.getOrganizationDetails()?.isInternational.asBoolean())
                // For international organizations the URL is parsed as an intent: URI, limited to
                // browsable activities, with component and selector cleared so the URI cannot name
                // a specific component; other orgs get a plain ACTION_VIEW intent.
                Intent.parseUri(url, Intent.URI_INTENT_SCHEME).apply { addCategory(Intent.CATEGORY_BROWSABLE); component = null; selector = null }
            else
                Intent(Intent.ACTION_VIEW, Uri.parse(url))

        // Starts only when some activity resolves the intent; an unhandled URL is ignored.
        if (i.resolveActivity(requireActivity().packageManager) != null) {
            startActivity(i)
        }
    }

    /**
     * Posts the script to the main thread through lifecycleScope, so download listeners and worker
     * observers can call it from any thread; after the lifecycle is destroyed the launch does not
     * run.
     */
    private fun loadOnWebView(script: String) {
        lifecycleScope.launch(Dispatchers.Main) {
            binding?.webView?.loadUrl(script)
        }
    }

    /**
     * Swaps the page for the retry layout; the retry button reloads and hides the layout again.
     */
    override fun onLoadError() {
        binding?.layoutRetry?.root?.visibility = View.VISIBLE
        binding?.webView?.visibility = View.GONE
    }

    /**
     * Matches the code of the request that asked. Under 1021 the full requested resources are
     * granted when both permissions are held, otherwise only video or audio capture, or the
     * request is denied. Under 1022 and 1023 the request's own resources are granted when the mic
     * or camera permission is held. Under 1024 the page gets the storage outcome in the same JSON
     * shape checkStoragePermission uses.
     */
    override fun onPermissionResult(permissionUseCase: PermissionUseCase) {
        super.onPermissionResult(permissionUseCase)

        when (permissionUseCase) {
            is PermissionUseCase.PermissionRequestUseCase -> {
                when (permissionUseCase.code) {
                    1021 -> {
                        permissionRequest?.apply {
                            when {
                                isPermissionGranted(Manifest.permission.CAMERA) && isPermissionGranted(
                                    Manifest.permission.RECORD_AUDIO
                                ) -> {
                                    grant(resources)
                                }

                                isPermissionGranted(Manifest.permission.CAMERA) -> {
                                    grant(arrayOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE))
                                }

                                isPermissionGranted(Manifest.permission.RECORD_AUDIO) -> {
                                    grant(arrayOf(PermissionRequest.RESOURCE_AUDIO_CAPTURE))
                                }

                                else -> deny()
                            }
                        }
                    }

                    1022 -> {
                        permissionRequest?.apply {
                            if (isPermissionGranted(Manifest.permission.RECORD_AUDIO)) {
                                grant(resources)
                            } else {
                                deny()
                            }
                        }
                    }

                    1023 -> {
                        permissionRequest?.apply {
                            if (isPermissionGranted(Manifest.permission.CAMERA)) {
                                grant(resources)
                            } else {
                                deny()
                            }
                        }
                    }

                    1024 -> {
                        loadOnWebView(
                            "javascript:onRequestPermissionUpdate('${
                                JsonObject().apply {
                                    addProperty("type", "STORAGE")
                                    addProperty("hasPermission", permissionUseCase.isGranted)
                                }
                            }')"
                        )
                    }
                }
            }
        }
    }

    /**
     * Arguments come from newInstance; without them the URL stays null and secure mode stays YES.
     * The view model and shared offline manager are set here, before onCreateView reads the view
     * model.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            url = it.getString(PARAM_ARG_URL)
            enableSecure = it.getInt(PARAM_ARG_ENABLE_SECURE, AppConstants.YesNo.YES.value)
        }
        initViewModel()
        offlineManager = (getApp() as ValmeraApplication).getOfflineManager()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // For the org code checked here, logs course_overview_event with the user's mobile and
        // name each time the view is created.
        if (AppConfig.getOrgCode() == "9183") {
            AnalyticsHelper.getOrCreate(requireContext()).logEvent(
                ValmeraApplication.context,
                "course_overview_event",
                Bundle()
                    .apply {
                        putString("mobile", viewModel?.getCurrentUser()?.mobile)
                        putString("username", viewModel?.getCurrentUser()?.name)
                    })
        }
        binding = FragmentStoreCommonWebviewBinding.inflate(inflater, container, false)
        // FLAG_SECURE is set on the host activity's window, not just on this fragment's view.
        if (enableSecure.asBoolean())
            requireActivity().window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        // Reset because a fragment instance can create its view again after its view was
        // destroyed.
        isDestroyed = false
        return binding?.root
    }

    /**
     * Disposes the RxBus subscription, calls release on the WebView and sets isDestroyed so late
     * download callbacks return early.
     */
    override fun onDestroy() {
        if (!disposables.isDisposed)
            disposables.dispose()
        binding?.webView?.release()
        isDestroyed = true
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onLoadErrorRetryHidden() = Unit

    companion object {
        private const val PARAM_ARG_URL = "PARAM_ARG_URL"
        private const val PARAM_ARG_ENABLE_SECURE = "PARAM_ARG_ENABLE_SECURE"

        /**
         * URL and secure flag go in the arguments bundle, which is kept when the fragment is
         * recreated; onCreate reads both back.
         */
        fun newInstance(url: String, enableSecure: Int): StoreCommonWebViewFragment {
            val fragment = StoreCommonWebViewFragment()
            val bundle = Bundle()
            bundle.putString(PARAM_ARG_URL, url)
            bundle.putInt(PARAM_ARG_ENABLE_SECURE, enableSecure)
            fragment.arguments = bundle
            return fragment
        }
    }
}
