package chat

import co.valmera.app.data.model.base.UserBaseModel
import mvp.BasePresenter2
import data.DataManager
import mvp.BaseView

/**
 * The chat presenter: groups (create, rename, participants and their reply rights) for a ChatView,
 * and the conversations list (chats, groups and recent ones, page by page) for a ChatListView.
 */
interface ChatPresenter<V : BaseView> : BasePresenter2<V> {
    /** [refresh] starts again from the first page of participants matching [query]. */
    fun loadParticipants(refresh: Boolean, conversationId: String, query: String)

    fun isLoading(): Boolean

    fun setLoading(loading: Boolean)

    fun hasMore(): Boolean

    /** A conversation of [type] (2: group) named [name] with users [participantIds]. */
    fun createGroup(type: Int, name: String, participantIds: ArrayList<Int>)

    fun updateGroupName(conversationId: String, name: String)

    fun updateReplyPermission(conversationId: String, userId: Int, canReply: Int)

    fun removeUser(conversationId: String, userId: Int)

    fun canViewOwnProfile(): Boolean

    fun canViewAllProfiles(): Boolean

    fun getCurrentUser(): UserBaseModel

    // the conversations list
    /** 1: chats, 2: student groups. */
    fun setConversationType(conversationType: Int)

    /** [reset] starts again from the first page of the conversations matching [query]. */
    fun loadConversations(reset: Boolean, query: String)

    fun loadGroups(reset: Boolean)

    fun loadRecents(reset: Boolean)

    /** Loads one conversation again (after it was open) and has the list show it. */
    fun refreshConversation(conversationId: String?)

    fun isConversationsLoading(): Boolean

    fun setConversationsLoading(loading: Boolean)

    fun hasMoreConversations(): Boolean

    fun isGroupsLoading(): Boolean

    fun setGroupsLoading(loading: Boolean)

    fun hasMoreGroups(): Boolean

    fun isRecentsLoading(): Boolean

    fun setRecentsLoading(loading: Boolean)

    fun hasMoreRecents(): Boolean

    /** The session's preferences (name, contact, chat settings, the chosen tutor). */
    fun getUserPreferences(): DataManager

    fun getAuthToken(): String?

    /** A signed-in user without a phone or email is asked to complete the profile. */
    fun needsProfileUpdate(): Boolean

    fun promptProfileUpdate()
}
