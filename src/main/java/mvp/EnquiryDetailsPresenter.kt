/*
 * Drives one enquiry's details screen through DataManager, each call running on the io scheduler
 * and answering on the ui scheduler. fetchEnquiryDetails loads the activity list, and adding an
 * activity or changing an activity's status reloads that list through reloadAfter. A status change
 * that lands on "converted" goes on to load the batches so the view can offer to add the enquiry's
 * person as a student, which addStudent then sends. Every success handler checks isViewAttached
 * first, and every failure goes through error, which hides the loading state.
 */
package mvp

import co.valmera.app.data.model.base.BatchBaseModel
import co.valmera.app.data.model.enquiry.EnquiryActivity
import co.valmera.app.data.model.enquiry.EnquiryStatus
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import data.DataManager
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import javax.inject.Inject

/**
 * One enquiry worked through DataManager: its activities, its status (a converted enquiry is
 * offered to be added as a student to batches), activities added and marked done or missed, and
 * deletion. caretakerTutorId -1 works on one's own enquiries.
 */
class EnquiryDetailsPresenter<V : EnquiryDetailsView> @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : BasePresenter<V>(dataManager, schedulerProvider, CompositeDisposable()) {

    fun getSelectedTutorId(): Int = dataManager.getSelectedTutorId()

    fun getUserId(): Int = dataManager.getUserId()

    fun exitScreen() = mvpView.finishWithSuccess()

    /** A time on the chosen day before now can't be given to a new activity. */
    fun isInvalidTime(calendar: Calendar, hourOfDay: Int, minute: Int): Boolean {
        // Works on a clone so that the caller's calendar, which still holds the picked day, is not
        // changed by setting the hour and minute.
        val chosen = (calendar.clone() as Calendar).apply {
            set(Calendar.HOUR_OF_DAY, hourOfDay)
            set(Calendar.MINUTE, minute)
        }
        // Seconds and milliseconds come from the clone, so a time in the current minute may
        // already count as past.
        return chosen.before(Calendar.getInstance())
    }

    /** An activity's time as it is sent: "yyyy-MM-dd HH:mm:ss". */
    fun formatTime(calendar: Calendar): String = SimpleDateFormat(TIME_FORMAT, Locale.US).format(calendar.time)

    /** An activity's time as the list shows it ("dd MMM yyyy, hh:mm a"); the text itself when it can't be read. */
    fun displayTime(time: String?): String? = try {
        // Parses with the fixed US-locale sending format and formats in the device locale; for
        // example, a stored "… 14:30:00" shows as "… 02:30 PM". A null time throws at the !! and
        // is caught, so null comes back unchanged.
        SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()).format(SimpleDateFormat(TIME_FORMAT, Locale.US).parse(time!!)!!)
    } catch (e: Exception) {
        time
    }

    /**
     * Shows loading first; success hides it only if the view is still attached, and failure hides
     * it through error.
     */
    fun fetchEnquiryDetails(enquiryId: Int, caretakerTutorId: Int) {
        mvpView.showLoading()
        getCompositeDisposable().add(dataManager.getEnquiryActivities(enquiryId, caretakerTutorId)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                mvpView.showEnquiryActivities(it)
            }, { error(it, "API_ENQUIRY_ACTIVITIES") }))
    }

    fun updateEnquiryStatus(enquiryId: Int, status: EnquiryStatus?, caretakerTutorId: Int) {
        // Gson stores a null status as a JSON null under "status".
        val body = JsonObject().apply { addProperty("status", status?.value) }
        getCompositeDisposable().add(dataManager.updateEnquiryStatus(enquiryId, body, caretakerTutorId)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                if (!isViewAttached()) return@subscribe
                mvpView.onStatusUpdated(status)
                // Only a successful change to "converted" leads on to the batch picker; other
                // statuses stop at onStatusUpdated.
                if (status?.value == "converted") fetchBatches()
            }, { error(it, "API_ENQUIRY_STATUS") }))
    }

    /**
     * Shows no loading indicator, and a null batches model reaches the view as a null list.
     */
    private fun fetchBatches() {
        getCompositeDisposable().add(dataManager.getBatchesList()
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                if (isViewAttached()) mvpView.openBatchSelection(it.batchesModel?.batchesList)
            }, { error(it, "API_BATCHES") }))
    }

    fun addEnquiryActivity(enquiryId: Int, activity: EnquiryActivity, caretakerTutorId: Int) {
        val body = JsonObject().apply {
            addProperty("type", activity.type)
            // The activity's endTime is what is sent as "time".
            addProperty("time", activity.endTime)
        }
        reloadAfter(dataManager.addEnquiryActivity(enquiryId, body, caretakerTutorId), enquiryId, caretakerTutorId, "API_ADD_ENQUIRY_ACTIVITY")
    }

    /** [status] "done" or "missed". */
    fun updateActivityStatus(enquiryId: Int, activityId: Int, status: String, caretakerTutorId: Int) {
        val body = JsonObject().apply { addProperty("status", status) }
        reloadAfter(dataManager.updateEnquiryActivity(enquiryId, activityId, body, caretakerTutorId), enquiryId, caretakerTutorId, "API_ENQUIRY_ACTIVITY")
    }

    /**
     * Used by both activity calls: a successful request triggers fetchEnquiryDetails, which shows
     * loading again and replaces the list, so the view never edits its rows locally.
     */
    private fun reloadAfter(request: Observable<co.valmera.app.data.model.base.BaseResponseModel>, enquiryId: Int, caretakerTutorId: Int, apiName: String) {
        getCompositeDisposable().add(request
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ if (isViewAttached()) fetchEnquiryDetails(enquiryId, caretakerTutorId) }, { error(it, apiName) }))
    }

    /**
     * On success the screen closes through finishWithSuccess, the same callback that exitScreen
     * uses.
     */
    fun deleteEnquiry(enquiryId: Int, caretakerTutorId: Int) {
        getCompositeDisposable().add(dataManager.deleteEnquiry(enquiryId, caretakerTutorId)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ if (isViewAttached()) mvpView.finishWithSuccess() }, { error(it, "API_DELETE_ENQUIRY") }))
    }

    /** Adds the enquiry's person as a student to the chosen [batches]. */
    fun addStudent(name: String?, mobile: String?, batches: ArrayList<BatchBaseModel>?, enquiryId: Int) {
        val body = JsonObject().apply {
            addProperty("name", name)
            addProperty("mobile", mobile)
            // A null batches list sends an empty "batchIds" array rather than leaving the key out.
            add("batchIds", JsonArray().apply { batches?.forEach { add(it.batchId) } })
        }
        getCompositeDisposable().add(dataManager.addEnquiryStudent(enquiryId, body)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ if (isViewAttached()) mvpView.onStudentAdded() }, { error(it, "API_ENQUIRY_STUDENT") }))
    }

    /**
     * Only a RetrofitException reaches handleApiError; any other error just hides loading, with no
     * message.
     */
    private fun error(throwable: Throwable, apiName: String) {
        if (!isViewAttached()) return
        mvpView.hideLoading()
        if (throwable is RetrofitException) handleApiError(throwable, null, apiName)
    }

    companion object {
        /**
         * The one format that formatTime writes and displayTime reads back.
         */
        const val TIME_FORMAT = "yyyy-MM-dd HH:mm:ss"
    }
}
