/*
 * Shows a web page in a screenshot-blocked WebView and lets that page's JavaScript drive the
 * native screen through a bridge object. Page calls arrive through JsInterface and are forwarded
 * to a ZoomBridgeListener, which the activity implements on the UI thread to go back, show or hide
 * a floating button, or open a meeting link. The floating button opens a dialog whose link is
 * passed to ZoomViewModel for saving, and the view model's LiveData results come back as messages.
 * Injection must run before the view model is built, since its factory reads the injected fields.
 */
package co.valmera.app.ui.common.zoom

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.URLUtil
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProviders
import co.valmera.app.R
import co.valmera.app.ui.base.BaseActivity
import scheduler.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import data.DataManager
import androidx.core.content.ContextCompat


import utils.isValidString
import utils.ErrorLogger
import utils.NetworkUtils
import databinding.ActivityZoomWebViewBinding
import javax.inject.Inject

class ZoomWebViewActivity : BaseActivity() {

    companion object {}

    lateinit private var binding: ActivityZoomWebViewBinding

    @Inject
    lateinit var dataManager: DataManager

    @Inject
    lateinit var compositeDisposable: CompositeDisposable

    @Inject
    lateinit var schedulerProvider: SchedulerProvider


    private var viewModel: ZoomViewModel? = null


    /**
     * Callbacks the page can trigger; the activity supplies the single implementation in onCreate.
     */
    interface ZoomBridgeListener {
        fun onBackClicked()

        fun setFabVisible(fabVisible: Boolean)

        fun onZoomLinkRequested(zoomLink: String)
    }

    // Bridge exposed to the page's JavaScript under the name "mobile".
    class JsInterface
    internal constructor(private val listener: ZoomBridgeListener) {

        @JavascriptInterface
        fun clickBackPressed() {

            listener.onBackClicked()
        }

        @JavascriptInterface
        fun openZoomLink(urlToLoad: String) {
            listener.onZoomLinkRequested(urlToLoad)
        }

        @JavascriptInterface
        fun showFabButton(isEnable: String) {
            if (isEnable.trim().equals("0", true))
                listener.setFabVisible(false)
            else
                listener.setFabVisible(true)

        }
    }

    /**
     * Teardown order: clear history and the in-memory cache (false keeps disk files), load a blank
     * page to stop the current content, pause, detach child views, then destroy the WebView before
     * finishing.
     */
    private fun destroyWebView() {
        with(binding.webView) {
            clearHistory()
            clearCache(false)
            loadUrl("about:blank")
            onPause()
            removeAllViews()
            destroyDrawingCache()
            destroy()


        }

        finish();

    }


    private fun showLinkDialog() {
        val builder = AlertDialog.Builder(this)
        val editText = EditText(this)
        editText.gravity = Gravity.CENTER
        editText.hint = getString(R.string.paste_url_here)
        editText.setTextColor(ContextCompat.getColor(this@ZoomWebViewActivity, R.color.black))
        with(builder) {
            setTitle(getString(R.string.zoom_live_link))
            setView(editText)
            setCancelable(false)
            // A link is saved only when it passes isValidString and contains no '*'; otherwise the
            // dialog closes with an error message and nothing reaches the view model.
            setPositiveButton(getString(R.string.save)) { _, _ ->
                val zoomLink = editText.text.toString().trim()
                if (zoomLink.isValidString() && !zoomLink.contains("*")) {
                    viewModel?.saveZoomLink(zoomLink.trim())

                } else {
                    showMessage(getString(R.string.please_enter_valid_link))
                }

            }
            setNegativeButton(getString(R.string.cancel)) { dialog, _ ->
                dialog.dismiss()
            }
            show()
        }
    }


    private fun setupInjection() {
        this.getAppComponent().inject(this)
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))

        supportActionBar?.apply {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            setTitle(getString(R.string.zoom_live))
            setDisplayShowHomeEnabled(true)
        }
    }

    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        super.applyOverrideConfiguration(overrideConfiguration)


    }

    /**
     * Runs the default back handling first, then tears the WebView down and finishes.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        destroyWebView()

    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityZoomWebViewBinding.inflate(layoutInflater)
        // FLAG_SECURE stops screenshots and keeps the window content out of screen recordings and
        // the recent-apps preview.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )

        setContentView(binding.root)
        setupToolbar()
        // Must come before the factory below, which reads the lateinit injected fields and would
        // throw if they were still unset.
        setupInjection()

        viewModel = ViewModelProviders.of(
            this,
            ZoomViewModelFactory(dataManager, compositeDisposable, schedulerProvider)
        )[ZoomViewModel::class.java]
        // A response whose status equals "success", ignoring case, closes the screen after its
        // message is shown; any other status only shows the message.
        viewModel?.zoomLinkResponse?.observe(this) {
            showMessage(it.message)
            if (it.status.equals("success", true)) {
                finish()
            }


        }
        viewModel?.errorMessage?.observe(this) {
            showMessage(it)
        }
        with(binding.webView) {
            // JavascriptInterface methods run on a WebView background thread, so each callback
            // posts its UI work with runOnUiThread.
            addJavascriptInterface(JsInterface(object : ZoomBridgeListener {
                override fun onBackClicked() {
                    runOnUiThread {
                        onBackPressed()
                    }
                }

                override fun setFabVisible(fabVisible: Boolean) {
                    if (fabVisible)
                        runOnUiThread {
                            with(binding.fab) {
                                visibility = View.VISIBLE
                                // The click listener is set again on each show request, replacing
                                // the earlier one.
                                setOnClickListener {
                                    showLinkDialog()
                                }
                            }


                        }

                    else
                        runOnUiThread { binding.fab.visibility = View.GONE }
                }

                override fun onZoomLinkRequested(url: String) {
                    runOnUiThread {
                        val zoomPackage = "us.zoom.videomeetings"
                        // The page's link is loaded in this WebView only when the Zoom package is
                        // installed; otherwise the user is told to install it and the screen goes
                        // back.
                        if (ErrorLogger.isPackageInstalled(zoomPackage, packageManager)) {
                            binding.webView.loadUrl(url)
                        } else {
                            showMessage(context.getString(R.string.please_install_zoom_app_to_go_live))
                            onBackPressed()
                        }

                    }
                }
            }), "mobile")
            webViewClient = object : WebViewClient() {
                override fun onReceivedError(
                    view: WebView,
                    request: WebResourceRequest,
                    error: WebResourceError
                ) {
                    super.onReceivedError(view, request, error)

                    // When offline, the WebView is hidden and a no-connection toast appears; any
                    // other load error shows the WebView's own error description.
                    if (!NetworkUtils.isNetworkConnected(view.context)) {
                        view.visibility = View.INVISIBLE
                        Toast.makeText(
                            view.context,
                            R.string.no_internet_connection,
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        Toast.makeText(
                            view.context,
                            error.description.toString(),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                // Network URLs are reloaded in this WebView; other schemes go to an ACTION_VIEW
                // intent only if some app can handle it, and are otherwise dropped. Returning true
                // means the WebView never navigates on its own.
                override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                    if (url != null && URLUtil.isNetworkUrl(url)) {
                        view.loadUrl(url)
                    } else {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        if (intent.resolveActivity(packageManager) != null) {
                            startActivity(intent)
                        }
                    }
                    return true
                }
            }

            settings.apply {
                // LOAD_NO_CACHE ignores cached copies, so every load goes to the network.
                cacheMode = WebSettings.LOAD_NO_CACHE
                javaScriptEnabled = true
                setSupportZoom(true)
                javaScriptCanOpenWindowsAutomatically = true
                domStorageEnabled = true
            }
            CookieManager.getInstance().setAcceptCookie(true)
            CookieManager.allowFileSchemeCookies()
            // Third-party cookies are allowed for this WebView, on top of the app-wide cookie
            // acceptance above.
            CookieManager.getInstance().setAcceptThirdPartyCookies(binding.webView, true)
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
            // The start URL comes from the PARAM_ZOOM_URL extra, with an empty string used when
            // the extra is absent.
            loadUrl(intent.getStringExtra("PARAM_ZOOM_URL") ?: "")
        }


    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            // The toolbar's up arrow takes the same path as the back button, so it also tears down
            // the WebView.
            android.R.id.home -> onBackPressed()
        }

        return super.onOptionsItemSelected(item)
    }


}
