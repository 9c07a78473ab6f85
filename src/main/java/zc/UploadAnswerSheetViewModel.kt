/*
 * Turns a list of already uploaded answer sheets into a JSON body and submits it for one student's
 * test. Progress and the outcome are published through deeplinkData as loading, success or error
 * Resources. The request runs on the io scheduler and posts on the ui scheduler, and its
 * subscription is held in disposables until onCleared. The remaining methods pass DataManager
 * values and converted permissions through to the screen.
 */
package zc

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.data.model.base.UserBaseModel
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.ui.base.Resource
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import common.ApiError
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import permissions.AppPermission
import scheduler.SchedulerProvider
import utils.PermissionConverter
import utils.createRetrofitException
import javax.inject.Inject

/**
 * The subjective test's answer-sheet screen (UploadAnswerSheetActivity): submits the uploaded
 * sheets of a student's test and hands back where to go next (the answers' preview).
 */
class UploadAnswerSheetViewModel @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : ViewModel() {

    /**
     * Holds the submit subscription so that onCleared can drop it when the ViewModel goes away.
     */
    private val disposables = CompositeDisposable()

    /** The screen to open once the sheets are submitted. */
    val deeplinkData = MutableLiveData<Resource<DeeplinkModel>>()

    fun getDataManager(): DataManager = dataManager

    /**
     * Does the same conversion as getPermissionArray: both return PermissionConverter's enums for
     * the given permission strings.
     */
    fun getPermissionList(vararg permissions: String): Array<AppPermission> = PermissionConverter.getPermissionEnums(*permissions)

    fun getPermissionArray(vararg permissions: String): Array<AppPermission> = PermissionConverter.getPermissionEnums(*permissions)

    /**
     * Builds a new UserBaseModel on every call from the id, name and type that DataManager has
     * stored.
     */
    fun getLoggedInUser(): UserBaseModel = UserBaseModel().apply {
        id = dataManager.getUserId()
        name = dataManager.getUserName()
        type = dataManager.getUserType()
    }

    /** Submits the sheets (each already uploaded: its url) as the answers of [studentTestId]. */
    fun startAttachmentUpload(attachments: ArrayList<Attachment>, testId: String, studentTestId: String, contentId: Int) {
        // Holds one object per attachment, in list order, with its url, fileName and format; an
        // empty list sends an empty array.
        val files = JsonArray()
        attachments.forEach {
            files.add(JsonObject().apply {
                addProperty("url", it.url)
                addProperty("fileName", it.fileName)
                addProperty("format", it.format)
            })
        }
        val body = JsonObject().apply {
            addProperty("contentId", contentId)
            add("attachments", files)
        }
        // Loading is set before the request starts, so observers see it before success or error.
        deeplinkData.value = Resource.loading()
        disposables.add(dataManager.submitAnswerSheets(testId, studentTestId, body)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ deeplinkData.value = Resource.success(it.data.previewDeeplink) },
                { deeplinkData.value = Resource.error(ApiError(createRetrofitException(it, null))) }))
    }

    /**
     * Clearing drops the pending submit, so its callbacks no longer write deeplinkData after the
     * ViewModel is gone.
     */
    override fun onCleared() {
        disposables.clear()
    }
}
