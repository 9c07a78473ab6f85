/*
 * Loads the org's batches for the user to pick, and sends create or update requests for timetable
 * events. Both requests go through send, which shows loading, runs the call on the io scheduler,
 * and on the UI thread hides loading and then runs the given callback or passes a Retrofit error
 * to handleApiError. The picks live in the batch models' isSelected flags, which getBatchNamesText
 * and createEvent read.
 */
package events

import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.base.BatchBaseModel
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import data.DataManager
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import java.util.Calendar
import javax.inject.Inject

/**
 * Presenter of the timetable event screen (CreateEventActivity): the org's batches to pick from,
 * and creating an event for the picked batches or changing an event's name and time.
 */
class CreateEventPresenter<V : CreateEventView> @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider
) : BasePresenter<V>(dataManager, schedulerProvider, CompositeDisposable()) {

    fun fetchBatches() {
        mvpView.showLoading()
        getCompositeDisposable().add(getDataManager().fetchOrgBatches(getDataManager().getOrgId())
            .subscribeOn(getSchedulerProvider().io())
            .observeOn(getSchedulerProvider().ui())
            .subscribe({ response ->
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                val batches = response.totalBatches?.batchesList
                // A null totalBatches, a null list and an empty list all end in
                // onBatchSelectionError.
                if (batches.isNullOrEmpty()) mvpView.onBatchSelectionError()
                else mvpView.onBatchesSelected(ArrayList<BatchBaseModel>(batches))
            }, { error ->
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                // Errors other than RetrofitException only hide the loading.
                if (error is RetrofitException) handleApiError(error, null, null)
            }))
    }

    /** The names of the picked batches, comma separated. */
    fun getBatchNamesText(batches: ArrayList<BatchBaseModel>?): String =
        batches.orEmpty().filter { it.isSelected }.joinToString(", ") { it.name.orEmpty() }

    /** The day of [calendar] at [hourOfDay]:[minute] is already past. */
    fun isTimeInPast(calendar: Calendar, hourOfDay: Int, minute: Int): Boolean {
        // The clone leaves the caller's calendar unchanged; seconds and milliseconds stay as that
        // calendar had them.
        val time = (calendar.clone() as Calendar).apply {
            set(Calendar.HOUR_OF_DAY, hourOfDay)
            set(Calendar.MINUTE, minute)
        }
        // Example: with the calendar on today and the time now 10:15, 10:00 is past and 10:30 is
        // not; a calendar set to a later day is never past.
        return time.before(Calendar.getInstance())
    }

    /** An event at [eventTime] ("yyyy-MM-dd HH:mm:ss") for the picked batches. */
    fun createEvent(name: String, batches: ArrayList<BatchBaseModel>?, eventTime: String, sendNotification: Boolean) {
        val batchIds = JsonArray()
        // Only selected batches' ids go in, in list order; a null list sends an empty array.
        batches.orEmpty().filter { it.isSelected }.forEach { batchIds.add(it.batchId) }
        val body = JsonObject().apply {
            addProperty("name", name)
            add("batchIds", batchIds)
            addProperty("eventTime", eventTime)
            addProperty("sendNotification", sendNotification)
        }
        // The view gets null for the batch type.
        send(getDataManager().createEvent(body)) { mvpView.onEventCreated(sendNotification, null) }
    }

    fun updateEvent(eventId: Int, eventTime: String, name: String, sendNotification: Boolean) {
        // The update body carries no batchIds.
        val body = JsonObject().apply {
            addProperty("name", name)
            addProperty("eventTime", eventTime)
            addProperty("sendNotification", sendNotification)
        }
        send(getDataManager().updateEvent(eventId, body)) { mvpView.onEventUpdated() }
    }

    private fun send(call: Observable<BaseResponseModel>, onDone: () -> Unit) {
        mvpView.showLoading()
        getCompositeDisposable().add(call
            .subscribeOn(getSchedulerProvider().io())
            .observeOn(getSchedulerProvider().ui())
            .subscribe({
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                onDone()
            }, { error ->
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                if (error is RetrofitException) handleApiError(error, null, null)
            }))
    }
}
