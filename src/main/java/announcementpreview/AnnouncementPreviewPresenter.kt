/*
 * Turns the preview screen's edit and delete actions into DataManager calls that run on the io
 * scheduler and report on the ui scheduler. Each subscription goes into the base presenter's
 * composite disposable. Both calls show loading first. On success or failure they check that the
 * view is still attached before hiding loading. Failures pass through onFailed to the base class's
 * API error handling, tagged with an API name. The other methods are local helpers for laying out
 * the announcement and its attachments.
 */
package announcementpreview

import co.valmera.app.data.model.base.UserBaseModel
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import utils.DateUtils3
import java.net.URLConnection
import javax.inject.Inject

/** AnnouncementPreviewActivity's presenter, over DataManager. */
class AnnouncementPreviewPresenter<V : AnnouncementPreviewView> @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : BasePresenter<V>(dataManager, schedulerProvider, CompositeDisposable()), Presenter<V> {

    /**
     * Each attachment keeps its list order in the array, and an empty list still sends an empty
     * array. courseId is added only when it isn't -1, so a batch's announcement goes without it.
     */
    override fun editNotice(courseId: Int, noticeId: Int, message: String, attachments: ArrayList<Attachment>) {
        val files = JsonArray()
        for (attachment in attachments) {
            files.add(JsonObject().apply {
                addProperty("format", attachment.format)
                addProperty("public_id", attachment.public_id)
                addProperty("url", attachment.url)
                addProperty("fileName", attachment.fileName)
            })
        }
        val body = JsonObject().apply {
            addProperty("description", message)
            add("attachments", files)
            if (courseId != -1) addProperty("courseId", courseId)
        }
        mvpView.showLoading()
        getCompositeDisposable().add(dataManager.editAnnouncement(noticeId, body)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                // The response can arrive after the screen is gone; in that case the view is not
                // touched.
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                // The view gets back the text that was sent, not anything read from the response.
                mvpView.onNoticeEdited(message)
            }, { onFailed(it, "API_EDIT_NOTICE") }))
    }

    override fun deleteNotice(noticeId: Int) {
        mvpView.showLoading()
        getCompositeDisposable().add(dataManager.deleteAnnouncement(noticeId)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                mvpView.onNoticeDeleted()
            }, { onFailed(it, "API_DELETE_NOTICE") }))
    }

    /**
     * If DateUtils3 returns null the raw time string is used instead. Null or empty parts are
     * dropped: with no tutor name only the date shows, and with neither the result is an empty
     * string.
     */
    override fun formatNoticeSubtitle(time: String?, tutorName: String?): String {
        val date = DateUtils3.formatDate(time) ?: time
        return listOfNotNull(tutorName?.takeIf { it.isNotEmpty() }, date?.takeIf { it.isNotEmpty() }).joinToString(" · ")
    }

    override fun getCurrentUser(): UserBaseModel = buildUserModel()

    override fun isBatchOwner(ownerId: Int): Boolean = dataManager.getTutorId() == ownerId

    /**
     * Gives the text after the last '/', or the whole path if it has none; a null path stays null.
     */
    override fun getFileName(path: String?): String? = path?.substringAfterLast('/')

    /**
     * The guess is made on the path with any query cut off, so "docs/a.pdf?v=2" is guessed from
     * "docs/a.pdf". When no type is known, the text after the last '.' is returned, or an empty
     * string if there is no '.'.
     */
    override fun getFileType(path: String?): String? =
        path?.let { URLConnection.guessContentTypeFromName(it.substringBefore('?')) ?: it.substringAfterLast('.', "") }

    /** The sub-folder of the downloads the announcements' attachments go to. */
    override fun getDownloadFolder(): String? = "announcements"

    override fun getImageUrl(url: String?): String? = url

    /**
     * Shared error path for both calls. Errors that aren't a RetrofitException reach
     * handleApiError as null.
     */
    private fun onFailed(error: Throwable, apiName: String) {
        if (!isViewAttached()) return
        mvpView.hideLoading()
        handleApiError(error as? RetrofitException, null, apiName)
    }
}
