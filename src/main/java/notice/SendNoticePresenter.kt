/*
 * Sends an announcement to one batch, to a course, or to a list of batches, or edits an existing
 * one. Every variant builds the same description/attachments/sendSms body and goes through send,
 * which blocks on the request. The notification is updated through the attached SendListener
 * before the request, after success and after failure, and the local broadcast goes out only on
 * success. attachView must come before a send for any notification to appear.
 */
package notice

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.base.BatchBaseModel
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.ui.tutor.batchdetails.announcements.sendservice.MessageSendTask
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import data.DataManager
import io.reactivex.Observable
import utils.ErrorLogger
import javax.inject.Inject

/**
 * SendNewNoticeService's presenter: sends an announcement, its files already uploaded by
 * MessageSendTask ([attachments]), and shows how it went in the service's notification ([startId]).
 * Runs on the task's worker thread, so each call waits for the API's answer. A sent announcement is
 * announced to open screens with the local broadcast "announcement_broadcast_event".
 */
class SendNoticePresenter @Inject constructor(private val dataManager: DataManager) {

    /**
     * Set by attachView and cleared by detachView; while it is null, sends still run but show no
     * notification.
     */
    private var service: MessageSendTask.SendListener? = null

    fun attachView(service: MessageSendTask.SendListener) {
        this.service = service
    }

    fun detachView() {
        service = null
    }

    fun getDataManager(): DataManager = dataManager

    fun sendNoticeToBatches(startId: Int, batchId: Int, image: ArrayList<String>, doc: ArrayList<String>, audio: ArrayList<String>,
                            message: String?, attachments: JsonArray, isSmsEnabled: Boolean) {
        send(startId, image, doc, audio, message, attachments) {
            dataManager.sendBatchAnnouncement(batchId, body(message, attachments, isSmsEnabled))
        }
    }

    fun sendNoticeToUsers(startId: Int, courseId: Int, image: ArrayList<String>, doc: ArrayList<String>, audio: ArrayList<String>,
                          message: String?, attachments: JsonArray, isSmsEnabled: Boolean) {
        send(startId, image, doc, audio, message, attachments) {
            dataManager.sendCourseAnnouncement(courseId, body(message, attachments, isSmsEnabled))
        }
    }

    fun sendNoticeToBatchList(startId: Int, batches: ArrayList<BatchBaseModel>, image: ArrayList<String>, doc: ArrayList<String>,
                              audio: ArrayList<String>, message: String?, attachments: JsonArray, isSmsEnabled: Boolean) {
        val batchIds = JsonArray()
        // Only each batch's id is sent, as a "batchIds" array added to the common body.
        batches.forEach { batchIds.add(it.batchId) }
        send(startId, image, doc, audio, message, attachments) {
            dataManager.sendMultiBatchAnnouncement(body(message, attachments, isSmsEnabled).apply { add("batchIds", batchIds) })
        }
    }

    /** An edited announcement: the attachments it keeps ([prefilled]) and the newly uploaded ones. */
    fun sendNoticeWithAttachments(startId: Int, batchId: Int, image: ArrayList<String>, doc: ArrayList<String>, audio: ArrayList<String>,
                                  prefilled: ArrayList<Attachment>, message: String?, attachments: JsonArray, isSmsEnabled: Boolean,
                                  announcementId: Int) {
        // The kept attachments are rebuilt from their four fields and come first, followed by the
        // new uploads; only this merged array goes into the edit body.
        val all = JsonArray()
        for (attachment in prefilled) {
            all.add(JsonObject().apply {
                addProperty("format", attachment.format)
                addProperty("public_id", attachment.public_id)
                addProperty("url", attachment.url)
                addProperty("fileName", attachment.fileName)
            })
        }
        all.addAll(attachments)
        send(startId, image, doc, audio, message, attachments) {
            dataManager.editAnnouncement(announcementId, body(message, all, isSmsEnabled))
        }
    }

    /**
     * Gson writes a null message as a JSON null "description".
     */
    private fun body(message: String?, attachments: JsonArray, isSmsEnabled: Boolean) = JsonObject().apply {
        addProperty("description", message)
        add("attachments", attachments)
        addProperty("sendSms", isSmsEnabled)
    }

    /**
     * The notification is shown with 1 before the call, 2 after a success and 3 after any
     * exception.
     */
    private fun send(startId: Int, image: ArrayList<String>, doc: ArrayList<String>, audio: ArrayList<String>, message: String?,
                     attachments: JsonArray, call: () -> Observable<BaseResponseModel>) {
        service?.showUploadNotification(false, 1, startId, null, image, doc, audio, message, attachments)
        try {
            // blockingFirst waits for the first item and throws if the request fails, which sends
            // control to the catch.
            call().blockingFirst()
            service?.showUploadNotification(false, 2, startId, null, image, doc, audio, message, attachments)
            // Reached only after a successful answer, so open screens reload only when the
            // announcement went through.
            LocalBroadcastManager.getInstance(ValmeraApplication.getAppContext()).sendBroadcast(Intent("announcement_broadcast_event"))
        } catch (e: Exception) {
            ErrorLogger.logException(e)
            service?.showUploadNotification(false, 3, startId, null, image, doc, audio, message, attachments)
        }
    }
}
