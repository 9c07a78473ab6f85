/*
 * Backs the message compose screen. Each server call goes through DataManager on the io scheduler,
 * comes back on the ui scheduler and is held in the composite disposable. Success handlers first
 * check that the view is still attached, then clear the loading state and call the view's matching
 * callback. Failures go through onFailed, which hides both loading and progress and passes the
 * error to handleApiError; the SMS count is the exception, since its errors are only logged. The
 * file helpers answer at once without the server.
 */
package messaging

import android.app.Activity
import android.net.Uri
import androidx.core.app.ActivityCompat
import co.valmera.app.data.model.chat.Message
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.base.Selectable
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import utils.AppConstants
import utils.ErrorLogger
import utils.FileUtils
import java.io.File
import java.net.URLConnection
import java.util.Locale
import javax.inject.Inject

/** CreateMessageActivity's presenter (MvpPresenter), over DataManager. */
class CreateMessagePresenter<V : CreateMessageView> @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : BasePresenter<V>(dataManager, schedulerProvider, CompositeDisposable()), MvpPresenter<V> {

    /**
     * The count reaches the view only when the view is still attached and the answer carries a
     * detail; a failure is only logged, so the view hears nothing.
     */
    override fun updateMessageText(text: String, messageType: String?, batchName: String?) {
        val body = JsonObject().apply {
            addProperty("message", text)
            addProperty("type", messageType)
            addProperty("batchName", batchName)
        }
        getCompositeDisposable().add(dataManager.getSmsCount(body)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ response ->
                val detail = response.smsCountDetailModel
                if (isViewAttached() && detail != null) mvpView.onSmsCountLoaded(detail)
            }, { ErrorLogger.logException(it) }))
    }

    override fun fetchBatches() {
        // Shown without an attach check; the success handler and onFailed hide it.
        mvpView.showLoading()
        getCompositeDisposable().add(dataManager.getBatchesList()
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                mvpView.onBatchesModelLoaded(it)
            }, { onFailed(it, "API_GET_BATCHES") }))
    }

    override fun getAudioRecordingOption(): Int = AppConstants.YesNo.YES.value

    override fun uploadAttachments(uris: ArrayList<Uri>, attachmentType: String) {
        val invalid = ArrayList<Uri>()
        val valid = ArrayList<Uri>()
        for (uri in uris) {
            // A Uri with no file path, or a file outside the allowed size, goes in the invalid
            // list; each list keeps the input order.
            val path = FileUtils.getPathFromUri(mvpView.getContext(), uri.toString())
            if (path != null && ErrorLogger.isFileSizeValid(File(path))) valid.add(uri) else invalid.add(uri)
        }
        mvpView.onFilesPicked(invalid, valid, attachmentType)
    }

    override fun getFileSizeLabel(path: String?): String {
        if (path == null) return ""
        val file = File(path)
        // Size in megabytes of 1,048,576 bytes, to one place in the device locale, e.g. 3,145,728
        // bytes gives "notes.pdf (3.0 MB)"; a missing file reads as 0.0.
        return String.format(Locale.getDefault(), "%s (%.1f MB)", file.name, file.length() / (1024.0 * 1024.0))
    }

    override fun sendBroadcastMessage(recipients: ArrayList<Selectable>, message: Message) {
        val ids = JsonArray()
        // Only each recipient's itemId is sent.
        recipients.forEach { ids.add(it.itemId) }
        val body = JsonObject().apply {
            add("recipients", ids)
            addProperty("message", message.message)
            addProperty("messageType", message.messageType)
            addProperty("attachmentUrl", message.attachmentUrl)
        }
        // Progress isn't shown here; the success path and onFailed both hide it.
        getCompositeDisposable().add(dataManager.sendBroadcast(body)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                if (!isViewAttached()) return@subscribe
                mvpView.hideProgress()
                mvpView.onBroadcastSent()
            }, { onFailed(it, "API_SEND_BROADCAST") }))
    }

    override fun getUser(): DataManager = dataManager

    override fun getAppInfo(): OrganizationDetails? = getOrganizationDetails()

    override fun sendEnquiry(message: String, mobile: String?, enquiryId: Int, caretakerTutorId: Int) {
        val body = JsonObject().apply {
            addProperty("messageText", message)
            addProperty("mobile", mobile)
        }
        mvpView.showLoading()
        getCompositeDisposable().add(dataManager.sendEnquirySms(enquiryId, body, caretakerTutorId)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                mvpView.onSmsSent()
            }, { onFailed(it, "API_SEND_ENQUIRY_SMS") }))
    }

    override fun sendMultiEnquiry(body: JsonObject) {
        mvpView.showLoading()
        getCompositeDisposable().add(dataManager.sendMultiEnquirySms(body)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                mvpView.onSmsSent()
            }, { onFailed(it, "API_SEND_MULTI_ENQUIRY_SMS") }))
    }

    override fun shouldShowRationale(permission: String): Boolean {
        // Without an Activity as the context, the answer is false.
        val activity = mvpView.getContext() as? Activity ?: return false
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
    }

    /**
     * Everything after the last slash, or the whole path when there is none.
     */
    override fun getFileName(path: String?): String? = path?.substringAfterLast('/')

    /**
     * The query after '?' is dropped before the type is guessed. When no type is known, the text
     * after the last dot of the full path is returned, or an empty string if there is no dot.
     */
    override fun getFileType(path: String?): String? =
        path?.let { URLConnection.guessContentTypeFromName(it.substringBefore('?')) ?: it.substringAfterLast('.', "") }

    /** The sub-folder of the downloads the announcements' attachments go to. */
    override fun getDownloadFolder(): String? = "announcements"

    override fun getImageUrl(url: String?): String? = url

    private fun onFailed(error: Throwable, apiName: String) {
        // A failure that arrives after the view has gone is dropped.
        if (!isViewAttached()) return
        mvpView.hideLoading()
        mvpView.hideProgress()
        // Errors of other types reach handleApiError as null.
        handleApiError(error as? RetrofitException, null, apiName)
    }
}
