/*
 * Fetches an enquiry's history for the view and formats server timestamps for display.
 * fetchHistory shows loading and runs the request on the io scheduler. On the ui scheduler it
 * hides loading and then passes enquiryHistoryList to showHistory, or sends a RetrofitException to
 * handleApiError. Both branches do nothing once the view is detached.
 */
package co.valmera.app.ui.tutor.enquiry.details.history

import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import java.text.SimpleDateFormat
import java.util.Locale
import javax.inject.Inject

/** An enquiry's history through DataManager. */
class EnquiryHistoryPresenter<V : EnquiryHistoryView> @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : BasePresenter<V>(dataManager, schedulerProvider, CompositeDisposable()) {

    fun fetchHistory(enquiryId: Int) {
        mvpView.showLoading()
        getCompositeDisposable().add(dataManager.getEnquiryHistory(enquiryId)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                mvpView.showHistory(it.enquiryHistoryList)
            }, {
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                if (it is RetrofitException) handleApiError(it, null, "API_ENQUIRY_HISTORY")
            }))
    }

    /** "dd MMM yyyy, hh:mm a" from the server's "yyyy-MM-dd HH:mm:ss"; the text itself when it can't be read. */
    fun displayTime(time: String?): String? = try {
        // The server text is parsed with Locale.US so it reads the same on any device, while the
        // output uses the device locale. A null time throws at time!! and falls into the catch.
        SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()).format(SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time!!)!!)
    } catch (e: Exception) {
        // The input is returned unchanged, so null stays null and unreadable text is shown as it
        // came.
        time
    }
}
