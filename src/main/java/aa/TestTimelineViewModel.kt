/*
 * Builds the JSON body that saves a library test's open time, close time and attempt limit, and
 * sends it through the data manager as a new free test or as a change to one. The setters store
 * the values picked on screen, and body() prefers them over the item's own fields, so the setters
 * must run before createTest or updateTest. save() sets loading on the chosen LiveData, runs the
 * call on the io scheduler, and sets success or a wrapped error on the ui scheduler. Every
 * subscription goes into one CompositeDisposable, which onCleared clears.
 */
package aa

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.freeresources.TestFolderListItem
import co.valmera.app.ui.base.Resource
import com.google.gson.JsonObject
import common.ApiError
import data.DataManager
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import utils.createRetrofitException
import javax.inject.Inject

/**
 * A library test (or folder) made free (ImportTestTimelineActivity): when it opens and closes (epoch
 * seconds) and how many attempts a student has (-1 for unlimited), saved as new or as a change.
 */
class TestTimelineViewModel @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : ViewModel() {

    private val disposables = CompositeDisposable()
    val createResult = MutableLiveData<Resource<BaseResponseModel>>()
    val updateResult = MutableLiveData<Resource<BaseResponseModel>>()

    var editMode = false
    var startTime: Long? = null
        private set
    var endTime: Long? = null
        private set

    /** What the attempts sheet showed last ("Unlimited" or a number); null until one is picked. */
    var attemptsText: String? = null
        private set
    private var attempts: Int? = null
    private var parentFolderId: String? = null

    fun setParentFolderId(id: String?) {
        parentFolderId = id
    }

    fun setStartTimeEpoch(epoch: Long) {
        startTime = epoch
    }

    fun setEndTimeEpoch(epoch: Long) {
        // A zero or negative epoch becomes null, so body() falls back to the item's stored end
        // time; for example 0 gives null.
        endTime = epoch.takeIf { it > 0 }
    }

    /** A number of attempts; any other text (Unlimited) is no limit. */
    fun setAttempts(text: String) {
        attemptsText = text
        // The trimmed text is the limit if it parses as an integer, so " 3 " gives 3 and
        // "Unlimited" gives UNLIMITED (-1).
        attempts = text.trim().toIntOrNull() ?: UNLIMITED
    }

    /**
     * A create also sends the test id in the body, while an update passes item.id as a separate
     * argument of the call.
     */
    fun createTest(item: TestFolderListItem) =
        save(createResult, dataManager.addFreeTest(dataManager.getOrgId(), body(item).apply { addProperty("testId", item.id) }))

    fun updateTest(item: TestFolderListItem) =
        save(updateResult, dataManager.updateFreeTest(dataManager.getOrgId(), item.id, body(item)))

    private fun body(item: TestFolderListItem) = JsonObject().apply {
        addProperty("type", item.type)
        addProperty("parentFolderId", parentFolderId)
        // If no time was set here, the item's epoch string is parsed, and a non-numeric string
        // sends null.
        addProperty("epochStartTime", startTime ?: item.epochStartTime?.toLongOrNull())
        addProperty("epochEndTime", endTime ?: item.epochEndTime?.toLongOrNull())
        // attempts stays null until setAttempts runs, so until then the item's own count is sent.
        addProperty("noOfAttempts", attempts ?: item.noOfAttempts)
    }

    private fun save(target: MutableLiveData<Resource<BaseResponseModel>>, call: Observable<BaseResponseModel>) {
        // This assigns value directly, which LiveData only allows on the main thread, so save must
        // be called from it.
        target.value = Resource.loading()
        disposables.add(call.subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ target.value = Resource.success(it) },
                { target.value = Resource.error(ApiError(createRetrofitException(it, null))) }))
    }

    override fun onCleared() {
        disposables.clear()
    }

    companion object {
        const val UNLIMITED = -1
    }
}
