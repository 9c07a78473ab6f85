/*
 * Sends an edited enquiry through DataManager and, once the call succeeds, hands back to the view
 * through finishWithResult the same object it sent, not a server response.
 */
package enquiry

import co.valmera.app.data.model.enquiry.Enquiry
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import javax.inject.Inject

/** Saves an edited enquiry through DataManager, for the tutor being viewed (-1: oneself). */
class EnquiryPresenter<V : EnquiryView> @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : BasePresenter<V>(dataManager, schedulerProvider, CompositeDisposable()) {

    fun getSelectedUserId(): Int = dataManager.getSelectedTutorId()

    fun getCurrentUserId(): Int = dataManager.getUserId()

    fun editEnquiry(enquiry: Enquiry, caretakerTutorId: Int) {
        // No loading is shown for this call.
        getCompositeDisposable().add(dataManager.editEnquiry(enquiry, caretakerTutorId)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                if (!isViewAttached()) return@subscribe
                mvpView.finishWithResult(enquiry)
            }, {
                if (!isViewAttached()) return@subscribe
                // Errors other than RetrofitException are dropped, so the screen stays as it was
                // with no message.
                if (it is RetrofitException) handleApiError(it, null, "API_EDIT_ENQUIRY")
            }))
    }
}
