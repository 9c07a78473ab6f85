package recipients

import co.valmera.app.data.model.chatV2.ChatUser
import co.valmera.app.data.model.chatV2.filters.FiltersData
import mvp.MvpView

/** The view contract of the recipient pickers (SelectRecipientActivity, ShowAllFiltersActivity). */
interface ChatRecipientView : MvpView {
    /** A page of users from [start]; [count] is how many match in all. */
    fun onUsersLoaded(reset: Boolean, users: ArrayList<ChatUser>, start: Int, count: Int, isUsersListEmpty: Boolean)

    fun onFiltersLoaded(reset: Boolean, data: FiltersData) {}

    fun onDataCleared() {}

    /** The picked users were added to the group. */
    fun onParticipantsAdded() {}
}
