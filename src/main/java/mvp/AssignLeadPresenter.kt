package mvp

import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import com.google.gson.JsonObject
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import javax.inject.Inject

/**
 * Assigning enquiries to a lead, through DataManager: the assignees of the tutor being viewed
 * (-1 for one's own enquiries) and the bulk assignment the list screen describes.
 */
class AssignLeadPresenter<V : AssignLeadView> @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : BasePresenter<V>(dataManager, schedulerProvider, CompositeDisposable()) {

    private fun caretakerTutorId() =
        if (dataManager.getSelectedTutorId() == dataManager.getUserId()) -1 else dataManager.getSelectedTutorId()

    /** Only on one's own enquiries can a new assignee be added. */
    fun canAddNew(): Boolean = caretakerTutorId() == -1

    fun fetchAssignees() {
        mvpView.showLoading()
        getCompositeDisposable().add(dataManager.getEnquiryAssignees(caretakerTutorId())
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                mvpView.onAssigneesFetched(it.data?.list ?: ArrayList())
            }, { error(it, "API_ENQUIRY_ASSIGNEES") }))
    }

    /** [request] is the list screen's selection with "assignedTo" added. */
    fun updateEnquiry(request: JsonObject) {
        mvpView.showLoading()
        getCompositeDisposable().add(dataManager.assignEnquiries(request, caretakerTutorId())
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                mvpView.onSuccess()
            }, { error(it, "API_ASSIGN_ENQUIRIES") }))
    }

    private fun error(throwable: Throwable, apiName: String) {
        if (!isViewAttached()) return
        mvpView.hideLoading()
        if (throwable is RetrofitException) handleApiError(throwable, null, apiName)
    }
}
