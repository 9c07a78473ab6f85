/*
 * Two presenters load push notification recipients through DataManager on io and answer on ui.
 * RecipientsPresenter asks with a null type and hands the whole result to onRecipientsLoaded.
 * RecipientDetailsPresenter asks for one type and passes that type back with the result, so the
 * view knows which list arrived. Both check that the view is attached before touching it.
 */
package recipients

import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import mvp.MvpView
import scheduler.SchedulerProvider
import javax.inject.Inject

/** Loads the recipients a push can go to (all types) through DataManager. */
class RecipientsPresenter<V : RecipientsView> @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : BasePresenter<V>(dataManager, schedulerProvider, CompositeDisposable()), RecipientsMvpPresenter<V> {

    override fun fetchRecipients() {
        mvpView.showLoading()
        // The type is null here; fetchRecipients(type) below passes a type instead.
        getCompositeDisposable().add(dataManager.getNotificationRecipients(null)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                mvpView.onRecipientsLoaded(it)
            }, {
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                // Other errors only hide the loading indicator, leaving the screen as it was.
                if (it is RetrofitException) handleApiError(it, null, "API_NOTIFICATION_RECIPIENTS")
            }))
    }
}

/** Loads the recipients of one type for the recipient details screen through DataManager. */
class RecipientDetailsPresenter<V : MvpView> @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : BasePresenter<V>(dataManager, schedulerProvider, CompositeDisposable()), RecipientDetailsMvpPresenter<V> {

    override fun fetchRecipients(type: String) {
        mvpView.showLoading()
        getCompositeDisposable().add(dataManager.getNotificationRecipients(type)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                // The requested type comes back with the data, so one view can tell apart answers
                // for different types.
                mvpView.showRecipients(it, type)
            }, {
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                if (it is RetrofitException) handleApiError(it, null, "API_NOTIFICATION_RECIPIENTS")
            }))
    }
}
