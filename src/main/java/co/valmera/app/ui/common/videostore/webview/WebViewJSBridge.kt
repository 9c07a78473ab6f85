/*
 * Receives calls from page JavaScript through methods marked @JavascriptInterface and turns each
 * one into a call on the host's WebViewJSBridgeCallbacks. Each entry point parses its incoming
 * string with FileUtils into a DeeplinkModel, EventModel or ContentBaseModel. It then dispatches
 * on the model's screen value or on the action name. Input that is null or fails to parse is
 * dropped without any callback. Storage-related branches require the WRITE_EXTERNAL_STORAGE
 * permission only below Android Q. Every callback is invoked null-safely, so without a callbacks
 * object every call does nothing.
 */
package co.valmera.app.ui.common.videostore.webview

import android.os.Build
import android.os.Bundle
import android.webkit.JavascriptInterface
import utils.FileUtils
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.event.EventModel
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.data.model.videostore.content.ContentBaseModel
import permissions.AppPermission
import utils.ViewUtils
import utils.AppConstants
import utils.ErrorLogger

class WebViewJSBridge(
    private val callbacks: WebViewJSBridgeCallbacks?,
    private val store: StoreWebViewViewModel?
) {

    /**
     * Implemented by the host screen. The bridge keeps no state between calls, so permission
     * results, download progress and follow-up actions must be handled by the implementer rather
     * than routed back through this class.
     */
    interface WebViewJSBridgeCallbacks {
        fun navigate(deeplinkModel: DeeplinkModel)
        fun close()

        // UTIL Callbacks
        fun finishWithResult(resultData: Bundle)
        fun openWebView(deeplinkModel: DeeplinkModel)
        fun openMobileUpdate(deeplinkModel: DeeplinkModel)
        fun refreshToken()
        fun onWebBackEvent()
        fun onEventReceived(eventModel: EventModel)

        // Video callbacks
        fun playVideo(contentBaseModel: ContentBaseModel, watermark: String? = null)

        //Payment callbacks
        fun onPaymentDeeplink(deeplinkModel: DeeplinkModel)

        //State Callbacks
        fun saveSelectedState(state: String)
        fun fetchDefaultState()

        //Buy Callbacks
        fun onPaymentPrompt()

        //Offline video/pdf callbacks
        fun downloadDocument(contentBaseModel: ContentBaseModel, attachment: Attachment, shouldOpenFiles: Boolean)
        fun getOfflineDownloadList(courseId: String)
        fun downloadZIP(contentBaseModel: ContentBaseModel)
        fun updateDownloadStatus(id: Int, url: String?, state: Int, progress: Int)

        //Go Live Callback
        fun openGoLive(deeplinkModel: DeeplinkModel)

        fun requestPermissions(requestCode: Int, vararg permissionEnums: AppPermission)
        fun hasPermission(permission: String): Boolean

        //Test callbacks
        fun reattemptTest(contentBaseModel: ContentBaseModel, isSolution: Boolean)
        fun showTestStats(contentBaseModel: ContentBaseModel)

        /**
         * Only ACTION_REQUEST_STORAGE_PERMISSION passes true here; every other caller in this
         * class passes false.
         */
        fun checkStoragePermission(shouldRequest : Boolean)
        fun handleOfflineVideo(contentBaseModel: ContentBaseModel, shouldPlay : Boolean)
        fun onLoadErrorRetryHidden()

    }

    companion object

    /**
     * Routes by the parsed screen value: payment, contacts and image-pick screens get dedicated
     * callbacks, image share and save screens are permission-gated, and every other screen goes to
     * navigate.
     */
    @JavascriptInterface
    fun onDeeplinkExecuted(deeplinkModel: String) {
        // If parsing yields null, the apply block is skipped and the call ends with no callback.
        val model: DeeplinkModel? = FileUtils.parseDeeplinkModel(deeplinkModel)
        model?.apply {
            when (screen) {
                "UTIL_PAYMENTS", "UTIL_PAYMENTS_V2" -> {
                    callbacks?.onPaymentDeeplink(this)
                }

                "UTIL_CONTACTS" -> {
                    callbacks?.openMobileUpdate(this)
                }

                "UTIL_IMAGE_PICK" -> {
                    // Image pick hands the host a Bundle in which paramOne becomes imgTitle and
                    // paramTwo becomes imgUrl.
                    callbacks?.finishWithResult(Bundle().apply {
                        putString("imgTitle", paramOne)
                        putString("imgUrl", paramTwo)
                    })
                }

                "UTIL_SHARE_IMAGE_BASE64", "UTIL_DOWNLOAD_IMAGE", "UTIL_BASE64_TO_IMAGE", "UTIL_SHARE_IMAGE" -> {
                    // From API 29 (Q) upward the permission is not checked. Below that, navigate
                    // runs only when ViewUtils.isTrue accepts the hasPermission result. Otherwise
                    // a permission request is made, and this deeplink is not kept for replay after
                    // the grant.
                    if (ViewUtils.isTrue(callbacks?.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE"))
                        || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    ) {
                        callbacks?.navigate(this)
                    } else {
                        // The request code and the permission enums from
                        // ErrorLogger.getPermissionEnums are passed to the host unchanged.
                        callbacks?.requestPermissions(
                            2585,
                            *ErrorLogger.getPermissionEnums("android.permission.WRITE_EXTERNAL_STORAGE")
                        )
                    }
                }

                else -> {
                    callbacks?.navigate(this)
                }
            }
        }
    }

    /**
     * Accepts nullable JSON parsed with parseDeeplink. Unlike onDeeplinkExecuted it has no
     * contact, image-pick or permission branches, so those screens go straight to navigate.
     */
    @JavascriptInterface
    fun onDeeplinkExecutedV2(deeplinkJsonV2: String?) {
        val model: DeeplinkModel? = deeplinkJsonV2?.let { FileUtils.parseDeeplink(it) }
        model?.apply {
            when (model.screen) {
                "UTIL_PAYMENTS" -> {
                    callbacks?.onPaymentDeeplink(this)
                }

                "UTIL_PAYMENTS_V2" -> {
                    callbacks?.onPaymentDeeplink(this)
                }

                else -> {
                    callbacks?.navigate(this)
                }
            }
        }
    }

    /**
     * A null or unparseable eventJson produces no callback.
     */
    @JavascriptInterface
    fun onGTMEvent(eventJson : String?) {
        FileUtils.parseEventModel(eventJson)?.let { it ->
            callbacks?.onEventReceived(it)
        }
    }


    @JvmOverloads
    @JavascriptInterface
    fun performAction(action: String,data: String? = null) {
        // Action strings that match no branch are ignored silently.
        when (action) {
            "ACTION_TEST_ATTEMPT", "ACTION_TEST_REATTEMPT" -> {
                data?.apply {
                    FileUtils.parseContentModel(this)?.apply {
                        // Only subjective tests need storage. They follow the same rule as
                        // downloads: on Q or later, or when the permission is granted, the test
                        // opens. Otherwise checkStoragePermission(false) runs and the test does
                        // not open. Other test types open directly.
                        if (typeOfTest == AppConstants.QuestionType.SUBJECTIVE.value) {
                            if (ViewUtils.isTrue(callbacks?.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE"))
                                || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                            ) {
                                // The second argument is true only for ACTION_TEST_REATTEMPT.
                                callbacks?.reattemptTest(
                                    this,
                                    (action == "ACTION_TEST_REATTEMPT")
                                )
                            } else {
                                callbacks?.checkStoragePermission(false)
                            }
                        } else {
                            callbacks?.reattemptTest(
                                this,
                                (action == "ACTION_TEST_REATTEMPT")
                            )
                        }
                    }
                }
            }

            "ACTION_WEB_BACK_EVENT_ADDED" -> {
                callbacks?.onWebBackEvent()
            }

            "ACTION_GET_REFRESH_TOKEN" -> {
                callbacks?.refreshToken()
            }

            "ACTION_CLOSE" -> {
                callbacks?.close()
            }

            "ACTION_PLAY_VIDEO" -> {
                data?.let {
                    FileUtils.parseContentModel(it)?.let { model ->
                        if (model.lastSeek != null && model.lastSeek == model.durationInMiliSecond) {
                            model.lastSeek = 0
                        }
                        // Content whose videoTab contains LIVE_CLASS passes contentHashId as the
                        // watermark; all other content uses the null default. orEmpty makes a null
                        // videoTab count as not live.
                        if (model.videoTab.orEmpty().contains(
                                "LIVE_CLASS"
                            )
                        ) {
                            callbacks?.playVideo(model, model.contentHashId)
                        } else {
                            callbacks?.playVideo(model)
                        }
                    }
                }
            }

            "ACTION_DOWNLOAD_FILE", "ACTION_DOWNLOAD_PDF_OFFLINE" -> {
                // Unlike the other branches, data reaches parseContentModel here without a null
                // guard. The parseContentModel label lets the nested Attachment blocks refer to
                // the content model rather than to the Attachment.
                FileUtils.parseContentModel(data)?.apply parseContentModel@{
                    if (ViewUtils.isTrue(callbacks?.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE"))
                        || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    ) {
                        // A pdf download asks for the file to be opened (true), zip goes to
                        // downloadZIP, and any other non-empty format downloads without opening.
                        // An empty format does nothing.
                        when (this.format) {
                            "pdf" -> {

                                // The Attachment copies name, url and id from the content model,
                                // so downloadDocument receives both the model and a file
                                // descriptor built from it.
                                Attachment()?.apply {
                                    this.fileName = this@parseContentModel.name
                                    this.url = this@parseContentModel.url
                                    this.id = this@parseContentModel.id
                                    callbacks?.downloadDocument(
                                        this@parseContentModel,
                                        this,
                                        true
                                    )
                                }
                            }

                            "zip" -> {
                                callbacks?.downloadZIP(
                                    this@parseContentModel
                                )
                            }

                            else -> {
                                if (ViewUtils.isNotEmpty(format)) {
                                    Attachment()?.apply {
                                        this.fileName = this@parseContentModel.name
                                        this.url = this@parseContentModel.url
                                        this.id = this@parseContentModel.id
                                        callbacks?.downloadDocument(
                                            this@parseContentModel,
                                            this,
                                            false
                                        )
                                    }
                                }

                            }
                        }
                    } else {
                        callbacks?.checkStoragePermission(false)
                    }
                }
            }

            "ACTION_DOWNLOAD_VIDEO_OFFLINE", "ACTION_REMOVE_VIDEO_OFFLINE" -> {
                data?.apply {
                    FileUtils.parseContentModel(this)?.apply {
                        // The boolean is true only for ACTION_REMOVE_VIDEO_OFFLINE.
                        callbacks?.handleOfflineVideo(this,action == "ACTION_REMOVE_VIDEO_OFFLINE")
                    }
                }
            }

            "ACTION_REQUEST_STORAGE_PERMISSION" -> {
                callbacks?.checkStoragePermission(true)
            }

            "ACTION_CHECK_STORAGE_PERMISSION" -> {
                callbacks?.checkStoragePermission(false)
            }

            "ACTION_GET_OFFLINE_DOWNLOAD_LIST" -> {
                data?.apply {
                    // A course id that ViewUtils.isNotEmpty rejects is dropped without a callback.
                    if (ViewUtils.isNotEmpty(this)) {
                        callbacks?.getOfflineDownloadList(this)
                    }
                }

            }

            // Quiz Actions
            "ACTION_SHOW_TEST_STATS" -> {
                data?.apply {
                    FileUtils.parseContentModel(this)?.apply {
                        callbacks?.showTestStats(this)
                    }
                }
            }

            "OPEN_GO_LIVE" -> {
                data?.apply {
                    // Go-live, state selection and web-view opening all parse data with
                    // parseDeeplink, so their payloads must be deeplink JSON rather than content
                    // JSON.
                    FileUtils.parseDeeplink(this)?.apply {
                        callbacks?.openGoLive(this)
                    }
                }
            }

            // State Action
            "FETCH_DEFAULT_STATE" -> {
                callbacks?.fetchDefaultState()
            }

            "SELECT_DEFAULT_STATE" -> {
                data?.apply {
                    FileUtils.parseDeeplink(this)?.apply {
                        callbacks?.saveSelectedState(
                            paramOne?.let {it } ?: "")
                    }
                }
            }

            // General Actions
            "OPEN_WEBVIEW" -> {
                data?.apply {
                    FileUtils.parseDeeplink(this)?.apply {
                        callbacks?.openWebView(this)
                    }
                }
            }

            "BUY_NOW_CLICKED" -> {
                // Needs no data; the host decides how to prompt for payment.
                callbacks?.onPaymentPrompt()
            }


        }
    }


}
