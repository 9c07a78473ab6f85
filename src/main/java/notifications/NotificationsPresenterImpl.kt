/*
 * Deletes one notification for the details screen. It shows loading, sends the delete on the io
 * scheduler and reports back on the ui scheduler, ending in either onDeleteSuccess or
 * showDeleteError. The subscription is held in the base presenter's composite disposable.
 */
package notifications

import co.valmera.app.ui.base.BasePresenter
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import javax.inject.Inject

/** Deletes a sent or scheduled notification through DataManager. */
class NotificationsPresenterImpl<V : NotificationsView> @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : BasePresenter<V>(dataManager, schedulerProvider, CompositeDisposable()), NotificationsPresenter<V> {

    override fun deleteNotification(notificationId: String) {
        mvpView.showLoading()
        getCompositeDisposable().add(dataManager.deleteNotification(notificationId)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                // The view may have gone while the request ran, and then neither the loading state
                // nor the result is touched.
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                mvpView.onDeleteSuccess()
            }, {
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                mvpView.showDeleteError()
            }))
    }
}
