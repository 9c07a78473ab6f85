package uploadpresenter

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import co.valmera.app.R
import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.ui.common.attachment.AttachmentUploadTask
import com.google.gson.JsonObject
import data.DataManager
import io.reactivex.Observable
import utils.ErrorLogger
import javax.inject.Inject

/**
 * AttachmentUploadService's presenter: submits a request whose files AttachmentUploadTask has
 * uploaded, by its tag's API, on the task's worker thread (each call waits for the answer). The
 * service's notification tells how it went; on success the tag is broadcast locally so open screens
 * refresh.
 */
class AttachmentPresenter @Inject constructor(private val dataManager: DataManager) {

    private var callback: AttachmentUploadTask.UploadCallback? = null

    fun onAttach(callback: AttachmentUploadTask.UploadCallback) {
        this.callback = callback
    }

    fun onDetach() {
        callback = null
    }

    fun getDataManager(): DataManager = dataManager

    fun createNotification(startId: Int, body: JsonObject, apiTag: String, title: String?) =
        submit(startId, apiTag, title) { dataManager.createNotification(body) }

    /** The body names the homework (assignmentId). */
    fun updateHomework(startId: Int, body: JsonObject, apiTag: String, title: String?) =
        submit(startId, apiTag, title) { dataManager.updateAssignment(body.get("assignmentId").asInt, body) }

    fun createEditNotification(startId: Int, body: JsonObject, apiTag: String, title: String?, id: String?) =
        submit(startId, apiTag, title) { dataManager.editNotification(id, body) }

    fun createFreeResourceFolder(startId: Int, body: JsonObject, apiTag: String, title: String?) =
        submit(startId, apiTag, title) { dataManager.createFreeFolder(dataManager.getOrgId(), body) }

    /** The body names the batch (batchId). */
    fun createTutorHomework(startId: Int, body: JsonObject, apiTag: String, title: String?) =
        submit(startId, apiTag, title) { dataManager.createAssignment(body.get("batchId").asInt, body) }

    private fun submit(startId: Int, apiTag: String, title: String?, call: () -> Observable<out BaseResponseModel>) {
        val callback = callback ?: return
        val context = callback.getContext()
        try {
            call().blockingFirst()
            callback.showUploadNotification(2, startId, title, context.getString(R.string.txt_uploaded))
            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(apiTag))
        } catch (e: Exception) {
            ErrorLogger.logException(e)
            callback.showUploadNotification(3, startId, title, context.getString(R.string.failed_to_upload))
        }
    }
}
