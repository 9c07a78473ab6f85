package notifications

import mvp.BaseView

/** A sent or scheduled notification's details screen. */
interface NotificationsView : BaseView {
    fun showDeleteError()

    fun showEditRestricted(guestRemainingSearches: Int)

    fun onDeleteSuccess()
}
