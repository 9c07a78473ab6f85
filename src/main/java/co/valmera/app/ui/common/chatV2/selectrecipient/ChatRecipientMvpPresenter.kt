/*
 * Declares the presenter contract for choosing chat recipients: building a prompt, pushing a map
 * of users with a total count to the view, and fetching users by type with an optional filter and
 * selection sets.
 */
package co.valmera.app.ui.common.chatV2.selectrecipient

import mvp.BasePresenter2
import co.valmera.app.data.model.chatV2.ChatUser
import mvp.MvpView

interface ChatRecipientMvpPresenter<V : MvpView> : BasePresenter2<V> {

    fun showPrompt(isDoubtGroup: Boolean, token: String, message: String?)
    fun showUsers(type: String, data: HashMap<Int, ChatUser>, count: Int)
    fun fetchUsers(
        type: String,
        isDirectChat: Boolean,
        filter: String? = null,
        selectedIds: HashSet<Int> = HashSet(),
        excludedIds: HashSet<Int> = HashSet(),
        selectedUsers: HashSet<Int> = HashSet(),
        excludedUsers: HashSet<Int> = HashSet(),
        isBroadcast: Boolean = false
    )

    fun isMultiSelect(): Boolean
    fun isBroadcast(): Boolean
}
