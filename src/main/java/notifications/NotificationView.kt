package notifications

import co.valmera.app.data.model.notifications.NotificationResponse

/** The notification inbox list (one tab: received, sent or scheduled). */
interface NotificationView {
    fun showProgress()

    fun hideProgress()

    /** A page of notifications; [refresh] when it replaces the list from the first page. */
    fun onNotificationsLoaded(refresh: Boolean, notificationResponse: NotificationResponse?)

    fun refreshAdapter()
}
