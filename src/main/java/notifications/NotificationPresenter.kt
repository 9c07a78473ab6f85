package notifications

import co.valmera.app.data.model.jwplayer.HelpVideoData

/** The notification inbox list's presenter: pages of one tab's notifications, marking one read. */
interface NotificationPresenter<V : NotificationView> {
    fun attachView(view: V)

    /** [refresh] starts again from the first page; [type] is the tab (received, sent, scheduled). */
    fun fetchNotifications(refresh: Boolean, type: String?)

    fun markAsRead(notificationId: String?)

    fun isLoading(): Boolean

    fun setLoading(loading: Boolean)

    fun hasMore(): Boolean

    fun dismissLoadingDialog()

    fun getUserId(): Int

    fun getHelpVideos(): ArrayList<HelpVideoData>?

    fun isHelpVideoAvailable(): Boolean
}
