/*
 * Loads one weekday's timings of a batch through the data manager on the io scheduler and reports
 * to the view on the ui scheduler. The result list is kept here for the page to read through
 * getTimings. fetchTimings records the batch id that deleteTiming later sends, so a delete is
 * expected to follow a fetch. Replies that arrive after the view is detached are dropped.
 */
package timetable

import co.valmera.app.data.model.base.UserBaseModel
import co.valmera.app.data.model.batch.overview.Timing
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import javax.inject.Inject

/**
 * Presenter of one weekday page of a batch's timetable (BatchClassesFragment): loads the batch's
 * timings on that day and removes one.
 */
class BatchClassesPresenter<V : BatchClassesView> @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider
) : BasePresenter<V>(dataManager, schedulerProvider, CompositeDisposable()) {

    /**
     * Each fetch replaces this list rather than filling it, so a list handed out earlier by
     * getTimings keeps the old timings.
     */
    private var timings = ArrayList<Timing>()
    /**
     * Stays -1 until the first fetchTimings; deleteTiming sends whatever is stored here.
     */
    private var batchId = -1

    fun getTimings(): ArrayList<Timing> = timings

    fun isTutorThings(): Boolean = isTutor()

    /** The batch's owner is the logged-in tutor. */
    fun isSystemUser(batchOwnerId: Int): Boolean = getDataManager().getTutorId() == batchOwnerId

    fun getLoggedInUser(): UserBaseModel = buildUserModel()

    /** The batch's timings on [day] (0 Sunday to 6 Saturday). */
    fun fetchTimings(day: Int, batchId: Int) {
        // Stored before the request, so deleteTiming targets this batch even if the fetch fails.
        this.batchId = batchId
        mvpView.showRefresh()
        getCompositeDisposable().add(getDataManager().getBatchTimings(batchId, day)
            .subscribeOn(getSchedulerProvider().io())
            .observeOn(getSchedulerProvider().ui())
            .subscribe({ response ->
                if (!isViewAttached()) return@subscribe
                mvpView.hideRefresh()
                // A reply without data counts as no timings and shows the empty state.
                timings = response.data?.timings ?: ArrayList()
                if (timings.isEmpty()) mvpView.showEmptyState() else mvpView.showTimings()
            }, { error ->
                if (!isViewAttached()) return@subscribe
                mvpView.hideRefresh()
                // Errors other than RetrofitException only end the refresh indicator.
                if (error is RetrofitException) handleApiError(error, null, null)
            }))
    }

    /** Removes a timing of the batch, then the page loads its timings again. */
    fun deleteTiming(timingId: Int) {
        mvpView.showProgress()
        getCompositeDisposable().add(getDataManager().deleteTiming(batchId, timingId)
            .subscribeOn(getSchedulerProvider().io())
            .observeOn(getSchedulerProvider().ui())
            .subscribe({
                if (!isViewAttached()) return@subscribe
                mvpView.hideProgress()
                // The page loads the day again instead of dropping the row locally, so the list
                // shows what the server now holds.
                mvpView.loadTimings()
            }, { error ->
                if (!isViewAttached()) return@subscribe
                mvpView.hideProgress()
                if (error is RetrofitException) handleApiError(error, null, null)
            }))
    }
}
