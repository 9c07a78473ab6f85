/*
 * Builds one JSON body from the chosen ids and the message, and posts it with sendChatBroadcast on
 * the io scheduler. The view hears back on the ui scheduler, and only if it is still attached. The
 * FileTypeResolver overrides give attachments a name, a type, the "chat" folder and an unchanged
 * URL. Voice notes count as off when the org details are missing.
 */
package broadcast

import co.valmera.app.data.model.chat.Message
import co.valmera.app.data.model.chatV2.ChatUser
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import mvp.FileTypeResolver
import permissions.AppPermission
import scheduler.SchedulerProvider
import utils.AppConstants
import java.net.URLConnection
import javax.inject.Inject

/**
 * Sends a chat broadcast through the chat server: the message (text, or an uploaded file's URL and
 * format) to the users picked (or all but those left out) and to the batches, courses and
 * app-download groups picked.
 */
class CreateBroadcastPresenter<V : CreateBroadcastView> @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : BasePresenter<V>(dataManager, schedulerProvider, CompositeDisposable()), FileTypeResolver<V> {

    /** Whether the org allows voice notes (AppConstants.YesNo). */
    fun getVoiceRecordingStatus(): Int = getOrganizationDetails()?.isVoiceNotes ?: AppConstants.YesNo.NO.value

    fun getPermissionsToRequest(permission: String): Array<AppPermission> = permissionEnums2(permission)

    fun sendBroadcastMessage(
        courseIds: List<Int>, batchIds: List<Int>, userIds: List<Int>, appDownloadIds: List<Int>,
        selectedUsers: List<ChatUser>, unselectedUsers: List<ChatUser>, allSelected: Boolean,
        message: Message, format: String?
    ) {
        val body = JsonObject().apply {
            add("courseIds", ids(courseIds))
            add("batchIds", ids(batchIds))
            // When all are selected, userIds go as given and the exceptions travel in
            // excludedUserIds. Otherwise the picked chat users are appended and duplicates
            // removed, e.g. userIds [4, 7] with selected users 7 and 9 send [4, 7, 9].
            add("userIds", ids(if (allSelected) userIds else (userIds + selectedUsers.map { it.userId }).distinct()))
            // Sent in both cases, even when allSelected is false.
            add("excludedUserIds", ids(unselectedUsers.map { it.userId }))
            add("appDownloadIds", ids(appDownloadIds))
            addProperty("isAllSelected", allSelected)
            addProperty("message", message.message)
            addProperty("messageType", message.messageType)
            addProperty("attachmentUrl", message.attachmentUrl)
            // The format key is left out entirely when it is null or empty.
            if (!format.isNullOrEmpty()) addProperty("format", format)
        }
        getCompositeDisposable().add(dataManager.sendChatBroadcast(body)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                // Once the view has detached, the answer is dropped.
                if (!isViewAttached()) return@subscribe
                mvpView.hideProgress()
                mvpView.onBroadcastSent()
            }, {
                if (!isViewAttached()) return@subscribe
                mvpView.hideProgress()
                // Only a RetrofitException reaches the API error handling; any other error just
                // hides the progress.
                if (it is RetrofitException) handleApiError(it, null, "API_CHAT_BROADCAST")
            }))
    }

    /**
     * Keeps the order and duplicates of the list; an empty list gives an empty array.
     */
    private fun ids(values: List<Int>) = JsonArray().apply { values.forEach { add(it) } }

    /**
     * Returns the text after the last '/', the whole path when it has no '/', and null for a null
     * path.
     */
    override fun getFileName(path: String?): String? = path?.substringAfterLast('/')

    /**
     * The query is cut off first and the MIME type is guessed from the name. If no guess is made,
     * the part after the last dot is used, or "" when there is no dot, e.g. "files/report.xyz?v=2"
     * falls back to "xyz".
     */
    override fun getFileType(path: String?): String? =
        path?.let { URLConnection.guessContentTypeFromName(it.substringBefore('?')) ?: it.substringAfterLast('.', "") }

    /** The sub-folder of the downloads the chat's attachments go to. */
    override fun getDownloadFolder(): String? = "chat"

    /**
     * The URL is returned unchanged.
     */
    override fun getImageUrl(url: String?): String? = url
}
