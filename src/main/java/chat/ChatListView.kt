package chat

import co.valmera.app.data.model.chatV2.BottomSheetOption
import co.valmera.app.data.model.chatV2.Conversation
import co.valmera.app.data.model.chatV2.ConversationModelV2
import co.valmera.app.data.model.chatV2.TutorListItemModel
import mvp.BaseView

/** The view contract of the conversations list (ChatsListFragment). */
interface ChatListView : BaseView {
    /** The group strip: a page of group conversations; [seeMoreText] titles the strip. */
    fun showConversations(reset: Boolean, chats: ArrayList<Conversation>, seeMoreText: String?)

    fun showRecentConversations(reset: Boolean, chats: ArrayList<Conversation>, seeMoreText: String?)

    /** A page of the main list. */
    fun showConversationResponse(reset: Boolean, response: ConversationModelV2.ConversationResponse, seeMoreText: String?)

    fun showSubtitle(text: String?)

    fun updateConversation(conversation: Conversation?)

    /** The "new chat / broadcast / group" options the user may create. */
    fun showBottomSheetOptions(options: ArrayList<BottomSheetOption>?)

    fun showTutors(tutors: List<TutorListItemModel>)

    fun isRefreshing(): Boolean

    fun loadData()
}
