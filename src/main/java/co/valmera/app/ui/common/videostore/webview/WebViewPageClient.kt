/*
 * Tracks page loading for a WebView and reports it through PageCallbacks. Loading turns on when a
 * page starts and off when it finishes. It also turns off when an error arrives while the device
 * is offline, which additionally triggers onLoadError. Network URLs open inside the view; any
 * other scheme is handed to openExternalUrl.
 */
package co.valmera.app.ui.common.videostore.webview

import android.graphics.Bitmap
import android.view.View
import android.webkit.URLUtil
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import utils.ViewUtils
import utils.NetworkUtils

class WebViewPageClient(
    private val callbacks: PageCallbacks?
) :
    WebViewClient() {

    interface PageCallbacks {
        fun onLoadError()
        fun openExternalUrl(url: String?)
        fun setLoading(loading: Boolean)
    }

    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        callbacks?.setLoading(false)
        ViewUtils.hideWebViewProgress(view)
    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)

        // Setting the view visible on every page start brings back a view that was hidden earlier.
        view.visibility = View.VISIBLE
        callbacks?.setLoading(true)
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        super.onReceivedError(view, request, error)

        // Errors received while online are ignored here, leaving the loading flag to be cleared by
        // onPageFinished.
        if (NetworkUtils.isNetworkAvailable(view.context).not()) {
            callbacks?.setLoading(false)
            callbacks?.onLoadError()
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        if (URLUtil.isNetworkUrl(url)) {
            view.loadUrl(url)
        } else {
            callbacks?.openExternalUrl(url)
        }
        // Returning true stops the WebView's default handling, which is why network URLs are
        // loaded explicitly with loadUrl above.
        return true
    }
}
