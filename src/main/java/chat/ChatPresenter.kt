package chat

import co.valmera.app.data.model.base.UserBaseModel
import mvp.BasePresenter2
import mvp.BaseView

/** The chat presenter: groups (create, rename, participants and their reply rights). */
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
}
