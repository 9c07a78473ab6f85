package co.valmera.app.ui.common.aboutus

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/** The in-app pages' web view; VideoWebChromeClient moves its full-screen videos out of it. */
class VideoEnabledWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {

    /** The screen is going: the page stops and the web view lets go of it. */
    fun release() {
        stopLoading()
        removeJavascriptInterface("mobile")
        destroy()
    }
}
