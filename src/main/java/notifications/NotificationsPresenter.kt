package notifications

import mvp.BasePresenter2

/** The notification details screen's presenter: deletes the notification. */
interface NotificationsPresenter<V : NotificationsView> : BasePresenter2<V> {
    fun deleteNotification(notificationId: String)
}
