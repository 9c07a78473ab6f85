package chat

import co.valmera.app.data.model.chatV2.ChatUser
import co.valmera.app.data.model.chatV2.ParticipantsResponseModel
import mvp.BaseView

/** The view contract of a group's info / participants screen (CreateGroupActivity). */
interface ChatView : BaseView {
    fun onGroupCreated(conversationId: String)

    fun onGroupNameUpdated(name: String)

    /** A page of participants; [filteredParticipantsList] is what the list shows of it. */
    fun onParticipantsLoaded(data: ParticipantsResponseModel, isRefresh: Boolean, filteredParticipantsList: ArrayList<ChatUser>)

    /** A participant was removed or changed: the list is to be loaded again. */
    fun refreshParticipants()
}
