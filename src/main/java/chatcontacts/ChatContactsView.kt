package chatcontacts

import co.valmera.app.data.model.chat.ChatContact
import mvp.BaseView

/** The contacts screen (ChatContactsActivity) as its presenter sees it. */
interface ChatContactsView : BaseView {
    fun onContactsLoaded(contacts: ArrayList<ChatContact>?)
}
