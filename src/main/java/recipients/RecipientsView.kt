package recipients

import co.valmera.app.data.model.notifications.NotificationRecipientsModel
import mvp.BaseView

/** The push recipients screen: batches, courses and app-download cohorts to pick from. */
interface RecipientsView : BaseView {
    fun onRecipientsLoaded(notificationRecipientsModel: NotificationRecipientsModel)
}
