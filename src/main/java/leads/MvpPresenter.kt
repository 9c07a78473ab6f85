/*
 * Gives the assignee and user ids from DataManager and posts an enquiry with its assignee. Success
 * calls onSuccess, and no loading state is shown at any point.
 */
package leads

import co.valmera.app.data.model.enquiry.Enquiry
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import javax.inject.Inject

/**
 * Adds an enquiry for the tutor being viewed (the assignee; -1 for oneself) through DataManager.
 */
class MvpPresenter<V : MvpView> @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : BasePresenter<V>(dataManager, schedulerProvider, CompositeDisposable()) {

    /**
     * The selected tutor id from DataManager is used as the assignee.
     */
    fun getAssigneeId(): Int = dataManager.getSelectedTutorId()

    fun getUserId(): Int = dataManager.getUserId()

    fun addEnquiry(enquiry: Enquiry, assigneeId: Int) {
        getCompositeDisposable().add(dataManager.addEnquiry(enquiry, assigneeId)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                // A result that arrives after the view has detached is dropped.
                if (!isViewAttached()) return@subscribe
                mvpView.onSuccess()
            }, {
                if (!isViewAttached()) return@subscribe
                // Only a RetrofitException reaches handleApiError, and any other error produces no
                // view call.
                if (it is RetrofitException) handleApiError(it, null, "API_ADD_ENQUIRY")
            }))
    }
}
