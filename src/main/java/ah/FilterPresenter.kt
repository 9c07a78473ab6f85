/*
 * Loads the enquiry filter's three option lists and hands them to the view. Each single fetch goes
 * through load, which subscribes on io, delivers on ui, drops the result once the view has
 * detached, and hides the section when its list is empty. fetchAllFilterData instead zips the
 * three requests, so the view gets every non-empty list and then one hideEmptyFilterSections. With
 * the zip, a failure in any one request fails all three.
 */
package ah

import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.enquiry.GetTutorResponse
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import data.DataManager
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import java.util.ArrayList
import javax.inject.Inject

/**
 * Loads the enquiry filter's sources, assignees and class/subjects (for the tutor being viewed, -1
 * for oneself) through DataManager.
 */
class FilterPresenter<V : EnquiryFilterView> @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : BasePresenter<V>(dataManager, schedulerProvider, CompositeDisposable()) {

    /**
     * Gives -1 when the selected tutor is the signed-in user, and the selected tutor's id
     * otherwise. A selected id of 12 with user 12 gives -1, while a selected 15 gives 15.
     */
    private fun caretakerTutorId() =
        if (dataManager.getSelectedTutorId() == dataManager.getUserId()) -1 else dataManager.getSelectedTutorId()

    private fun load(call: Observable<GetTutorResponse>, apiName: String, onLoaded: (ArrayList<NameId>) -> Unit) {
        getCompositeDisposable().add(call
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                if (!isViewAttached()) return@subscribe
                // A null data or list becomes an empty list, so the caller hides that section.
                onLoaded(it.data?.list ?: ArrayList())
            }, {
                if (!isViewAttached()) return@subscribe
                // Only RetrofitException errors reach handleApiError; other error types are
                // ignored.
                if (it is RetrofitException) handleApiError(it, null, apiName)
            }))
    }

    fun fetchSources() = load(dataManager.getEnquirySources(caretakerTutorId()), "API_ENQUIRY_SOURCES") {
        if (it.isEmpty()) mvpView.hideSources() else mvpView.showSources(it)
    }

    fun fetchAssignees() = load(dataManager.getEnquiryAssignees(caretakerTutorId()), "API_ENQUIRY_ASSIGNEES") {
        if (it.isEmpty()) mvpView.hideAssignees() else mvpView.onAssigneesLoaded(it)
    }

    fun fetchClassSubjects() = load(dataManager.getEnquiryClassSubjects(caretakerTutorId()), "API_ENQUIRY_CLASS_SUBJECTS") {
        if (it.isEmpty()) mvpView.hideClassSubjects() else mvpView.onClassSubjectsLoaded(it)
    }

    /** All three sections, then the ones still empty are hidden. */
    fun fetchAllFilterData() {
        val id = caretakerTutorId()
        // The zip emits once, after all three requests have answered; an error in any of them goes
        // straight to the error branch.
        getCompositeDisposable().add(Observable.zip(dataManager.getEnquirySources(id), dataManager.getEnquiryAssignees(id),
            dataManager.getEnquiryClassSubjects(id)) { sources, assignees, classSubjects -> Triple(sources, assignees, classSubjects) }
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ (sources, assignees, classSubjects) ->
                if (!isViewAttached()) return@subscribe
                // Empty lists are skipped here and left for hideEmptyFilterSections to hide.
                sources.data?.list?.takeIf { it.isNotEmpty() }?.let { mvpView.showSources(it) }
                assignees.data?.list?.takeIf { it.isNotEmpty() }?.let { mvpView.onAssigneesLoaded(it) }
                classSubjects.data?.list?.takeIf { it.isNotEmpty() }?.let { mvpView.onClassSubjectsLoaded(it) }
                mvpView.hideEmptyFilterSections()
            }, {
                if (!isViewAttached()) return@subscribe
                // On failure, the sections are hidden first and the error is handled after.
                mvpView.hideEmptyFilterSections()
                if (it is RetrofitException) handleApiError(it, null, "API_ENQUIRY_FILTERS")
            }))
    }
}
