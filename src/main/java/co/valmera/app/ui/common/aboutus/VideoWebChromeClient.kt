/*
 * Bridges a web view's chrome events to the screen around it. For a full-screen video,
 * onShowCustomView hides the page layout, puts the video view into the video layout and reports
 * true, and onHideCustomView reverses this and reports false. A file chooser's callback is kept in
 * filePathCallback until the screen answers it. Camera and microphone requests are sorted by the
 * resources they ask for, and any other request is denied. Listeners are read only when an event
 * arrives, so an event that comes before its listener is set reaches no one.
 */
package co.valmera.app.ui.common.aboutus

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ProgressBar

/**
 * The in-app pages' chrome client: a page's full-screen video goes into [videoLayout] in place of
 * [nonVideoLayout]; file choosers and camera/microphone requests are handed to the screen.
 */
class VideoWebChromeClient(
    private val nonVideoLayout: View?,
    private val videoLayout: ViewGroup?,
    private val progressBar: ProgressBar?,
    private val webView: VideoEnabledWebView?
) : WebChromeClient() {

    /**
     * Gets true once the video layout shows a full-screen video and false once the page is back.
     */
    interface FullScreenListener {
        fun onFullScreenToggled(isFullScreenEnabled: Boolean)
    }

    interface FileChooserListener {
        fun onShowFileChooser(fileChooserParams: FileChooserParams?)
    }

    interface PermissionListener {
        fun onCameraPermissionRequest(request: PermissionRequest?)

        fun onAudioPermissionRequest(request: PermissionRequest?)

        fun onCameraAndAudioPermissionRequest(request: PermissionRequest?)
    }

    // the same hand-offs under the names StoreCommonWebViewFragment implements
    interface FileChooserCallbacks {
        fun openFileChooser(params: FileChooserParams?)
    }

    interface PermissionCallbacks {
        fun onCameraPermissionRequest(permissionRequest: PermissionRequest?)

        fun onMicPermissionRequest(permissionRequest: PermissionRequest?)

        fun onCameraMicPermissionRequest(permissionRequest: PermissionRequest?)
    }

    interface ViewCallbacks {
        fun setFullscreen(isFullscreen: Boolean)
    }

    /**
     * Wraps the callbacks as the file chooser listener and replaces any listener set before, since
     * only one of each kind is kept.
     */
    fun setFragment(callbacks: FileChooserCallbacks) = setFileChooserListener(object : FileChooserListener {
        override fun onShowFileChooser(fileChooserParams: FileChooserParams?) = callbacks.openFileChooser(fileChooserParams)
    })

    /**
     * The audio-only case goes to onMicPermissionRequest and the camera-and-audio case to
     * onCameraMicPermissionRequest.
     */
    fun setPermissionCallbacks(callbacks: PermissionCallbacks) = setPermissionListener(object : PermissionListener {
        override fun onCameraPermissionRequest(request: PermissionRequest?) = callbacks.onCameraPermissionRequest(request)

        override fun onAudioPermissionRequest(request: PermissionRequest?) = callbacks.onMicPermissionRequest(request)

        override fun onCameraAndAudioPermissionRequest(request: PermissionRequest?) = callbacks.onCameraMicPermissionRequest(request)
    })

    fun setViewCallbacks(callbacks: ViewCallbacks) = setFullScreenListener(object : FullScreenListener {
        override fun onFullScreenToggled(isFullScreenEnabled: Boolean) = callbacks.setFullscreen(isFullScreenEnabled)
    })

    /** Whether a file chooser is waiting for its answer. */
    fun hasPendingCallback(): Boolean = filePathCallback != null || uploadMessage != null

    /**
     * Set by onShowFileChooser; the screen answers it with the chosen files, and
     * hasPendingCallback stays true while it is non-null.
     */
    var filePathCallback: ValueCallback<Array<Uri>>? = null
    var uploadMessage: ValueCallback<Uri>? = null
    private var fullScreenListener: FullScreenListener? = null
    private var fileChooserListener: FileChooserListener? = null
    private var permissionListener: PermissionListener? = null
    /**
     * Non-null only while a full-screen video is showing; handleBackPress and onHideCustomView use
     * it to tell whether one is.
     */
    private var customView: View? = null
    private var customViewCallback: CustomViewCallback? = null

    fun setFullScreenListener(listener: FullScreenListener) {
        fullScreenListener = listener
    }

    fun setFileChooserListener(listener: FileChooserListener) {
        fileChooserListener = listener
    }

    fun setPermissionListener(listener: PermissionListener) {
        permissionListener = listener
    }

    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        customView = view
        customViewCallback = callback
        nonVideoLayout?.visibility = View.INVISIBLE
        // The video view is stretched over the whole video layout while the page layout stays
        // hidden.
        videoLayout?.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        videoLayout?.visibility = View.VISIBLE
        fullScreenListener?.onFullScreenToggled(true)
    }

    override fun onHideCustomView() {
        // With no full-screen video showing this does nothing, so a second hide cannot call
        // onCustomViewHidden twice.
        val view = customView ?: return
        videoLayout?.removeView(view)
        videoLayout?.visibility = View.INVISIBLE
        nonVideoLayout?.visibility = View.VISIBLE
        customView = null
        // Tells the web view the full-screen view is gone; the callback is cleared right after so
        // it is called once.
        customViewCallback?.onCustomViewHidden()
        customViewCallback = null
        fullScreenListener?.onFullScreenToggled(false)
    }

    /** Leaves a full-screen video; false when none is showing. */
    fun handleBackPress(): Boolean {
        if (customView == null) return false
        onHideCustomView()
        return true
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        // The web view reports progress from 0 to 100, which the bar takes as it is.
        progressBar?.progress = newProgress
    }

    override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
        // A chooser still waiting gets null, which WebView takes as cancelled, so the page's
        // earlier request does not hang. Returning true tells WebView the app shows the chooser.
        this.filePathCallback?.onReceiveValue(null)
        this.filePathCallback = filePathCallback
        fileChooserListener?.onShowFileChooser(fileChooserParams)
        return true
    }

    override fun onPermissionRequest(request: PermissionRequest) {
        val video = request.resources.contains(PermissionRequest.RESOURCE_VIDEO_CAPTURE)
        val audio = request.resources.contains(PermissionRequest.RESOURCE_AUDIO_CAPTURE)
        // For example, a request for video and audio goes to the combined callback and audio alone
        // to the audio one. A request for neither is denied, and with no listener set a camera or
        // microphone request is neither granted nor denied here.
        when {
            video && audio -> permissionListener?.onCameraAndAudioPermissionRequest(request)
            video -> permissionListener?.onCameraPermissionRequest(request)
            audio -> permissionListener?.onAudioPermissionRequest(request)
            else -> request.deny()
        }
    }
}
