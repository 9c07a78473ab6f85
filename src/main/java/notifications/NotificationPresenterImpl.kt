/*
 * Pages through one tab of the notification inbox through DataManager, keeping the offset, loading
 * and has-more state between calls. A refresh resets the offset, and each answer advances it by
 * the number of items it returned. markAsRead fires and forgets.
 */
package notifications

import co.valmera.app.data.model.jwplayer.HelpVideoData
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import utils.AppConstants
import javax.inject.Inject

/** Loads a tab of the notification inbox page by page and marks notifications read, through DataManager. */
class NotificationPresenterImpl<V : NotificationView> @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : NotificationPresenter<V> {

    private val compositeDisposable = CompositeDisposable()
    private var view: V? = null
    /**
     * The count of items received so far, used as the next request's offset.
     */
    private var offset = 0
    private var loading = false
    /**
     * Starts true, so the first request is allowed.
     */
    private var more = true

    override fun attachView(view: V) {
        this.view = view
    }

    override fun fetchNotifications(refresh: Boolean, type: String?) {
        // A refresh starts again at offset 0 and allows more pages.
        if (refresh) {
            offset = 0
            more = true
        }
        loading = true
        view?.showProgress()
        compositeDisposable.add(dataManager.getNotifications(type, offset, PAGE_SIZE)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                val list = it.notificationResponse?.notificationResponseList
                // A missing list counts as zero items, which leaves the offset unchanged.
                offset += list?.size ?: 0
                // A full page means more may follow: 20 items gives true, while 13 gives false.
                more = (list?.size ?: 0) >= PAGE_SIZE
                view?.hideProgress()
                view?.onNotificationsLoaded(refresh, it.notificationResponse)
            }, {
                // On failure the offset and the has-more flag stay as they were, so the same page
                // can be asked for again.
                loading = false
                view?.hideProgress()
            }))
    }

    override fun markAsRead(notificationId: String?) {
        // A null id sends no request.
        notificationId ?: return
        compositeDisposable.add(dataManager.markNotificationRead(notificationId)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({}, {}))
    }

    override fun isLoading() = loading

    override fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    override fun hasMore() = more

    override fun dismissLoadingDialog() {
        view?.hideProgress()
    }

    override fun getUserId() = dataManager.getUserId()

    override fun getHelpVideos(): ArrayList<HelpVideoData>? = dataManager.getHelpVideos()

    /** Help videos are for tutors. */
    override fun isHelpVideoAvailable() = dataManager.getUserType() == AppConstants.UserType.TUTOR.value

    companion object {
        /**
         * The number of items asked for per request, which also serves as the has-more threshold.
         */
        const val PAGE_SIZE = 20
    }
}
