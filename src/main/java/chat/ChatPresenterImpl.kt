/*
 * Drives two screens from one presenter: a group's participants screen, reached by casting the
 * view to ChatView, and the conversations list, reached by casting it to ChatListView. Every
 * request goes through DataManager on the io scheduler, is observed on the ui scheduler, and is
 * held in the composite disposable. The participants list keeps its paging in three plain fields,
 * while the main, group and recent lists each keep theirs in a ListPage that loadPage advances.
 * Group edits go through change, and every failure ends in onFailed. Each list request carries
 * conversation type 1 until setConversationType changes it.
 */
package chat

import co.valmera.app.data.model.base.UserBaseModel
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import data.DataManager
import mvp.BaseView
import co.valmera.app.data.model.chatV2.ConversationModelV2
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import javax.inject.Inject

/**
 * The chat presenter (ChatPresenter) through DataManager: participants page by page (PAGE_SIZE a
 * page; a shorter page is the last), group creation and changes (for a ChatView); conversations,
 * groups and recent ones page by page (for a ChatListView).
 */
class ChatPresenterImpl<V : BaseView> @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : BasePresenter<V>(dataManager, schedulerProvider, CompositeDisposable()), ChatPresenter<V> {

    /**
     * Paging state of the participants list only. offset counts the participants received so far
     * and is sent as the start of the next request.
     */
    private var loading = false
    private var more = true
    private var offset = 0

    override fun loadParticipants(refresh: Boolean, conversationId: String, query: String) {
        // A refresh restarts at offset 0 and allows paging again; without it, a new query would
        // continue from the old offset.
        if (refresh) {
            offset = 0
            more = true
        }
        // Cleared on success below or in onFailed; callers read it through isLoading before asking
        // for another page.
        loading = true
        // An empty query is sent as null rather than as an empty string.
        getCompositeDisposable().add(dataManager.getParticipants(conversationId, offset, PAGE_SIZE, query.ifEmpty { null })
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                loading = false
                // A response without a participant list counts as an empty page, which advances
                // nothing and sets more to false.
                val page = it.participantsResponse?.participantList ?: ArrayList()
                offset += page.size
                // Pages of 20, 20 and 7 leave offset at 47 and more false; an exact multiple of 20
                // takes one more, empty, request to reach false.
                more = page.size >= PAGE_SIZE
                // Paging is updated before this check, so a later page still starts from the right
                // offset after the view detaches.
                if (isViewAttached()) (mvpView as ChatView).onParticipantsLoaded(it, refresh, page)
            }, { onFailed(it, "API_CHAT_PARTICIPANTS") }))
    }

    override fun isLoading() = loading

    override fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    override fun hasMore() = more

    override fun createGroup(type: Int, name: String, participantIds: ArrayList<Int>) {
        // The ids go in a JSON array, giving a body such as
        // {"type":2,"name":"…","participants":[5,9]}.
        val ids = JsonArray()
        participantIds.forEach { ids.add(it) }
        val body = JsonObject().apply {
            addProperty("type", type)
            addProperty("name", name)
            add("participants", ids)
        }
        mvpView.showLoading()
        getCompositeDisposable().add(dataManager.createConversation(body)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                // onGroupCreated is called only when the response carries a conversation id;
                // otherwise the loading is hidden and nothing else happens.
                it.conversationDetail?.conversationId?.let { id -> (mvpView as ChatView).onGroupCreated(id) }
            }, { onFailed(it, "API_CREATE_GROUP") }))
    }

    override fun updateGroupName(conversationId: String, name: String) {
        // Only the name is sent, and the view hears the new name once the call succeeds.
        change(dataManager.updateConversation(conversationId, JsonObject().apply { addProperty("name", name) }), "API_UPDATE_GROUP") {
            (mvpView as ChatView).onGroupNameUpdated(name)
        }
    }

    override fun updateReplyPermission(conversationId: String, userId: Int, canReply: Int) {
        // After the change, the whole participant list is reloaded through refreshParticipants;
        // the changed row is not patched in place.
        change(dataManager.updateParticipant(conversationId, userId, JsonObject().apply { addProperty("canReply", canReply) }), "API_REPLY_PERMISSION") {
            (mvpView as ChatView).refreshParticipants()
        }
    }

    override fun removeUser(conversationId: String, userId: Int) {
        change(dataManager.removeParticipant(conversationId, userId), "API_REMOVE_PARTICIPANT") {
            (mvpView as ChatView).refreshParticipants()
        }
    }

    /**
     * Shared by the three group edits: the response body is ignored, and done runs on the ui
     * scheduler only while the view is attached.
     */
    private fun change(call: Observable<*>, apiName: String, done: () -> Unit) {
        mvpView.showLoading()
        getCompositeDisposable().add(call
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                done()
            }, { onFailed(it, apiName) }))
    }

    /**
     * Resets the participants loading flag whichever call failed. A RetrofitException goes to
     * handleApiError labelled with apiName; any other error shows the some_error message.
     */
    private fun onFailed(error: Throwable, apiName: String) {
        loading = false
        if (!isViewAttached()) return
        mvpView.hideLoading()
        if (error is RetrofitException) handleApiError(error, null, apiName) else mvpView.showErrorMessage(co.valmera.app.R.string.some_error)
    }

    /** Everyone signed in may open their own profile. */
    override fun canViewOwnProfile() = isLoggedIn()

    /** Tutors and faculty may open their students' profiles. */
    override fun canViewAllProfiles() = isTutor() || isFaculty()

    override fun getCurrentUser(): UserBaseModel = buildUserModel()

    // the conversations list
    private var conversationType = 1
    /**
     * Each list has its own ListPage, so loading one never moves another's offset or more flag.
     */
    private val conversations = ListPage()
    private val groups = ListPage()
    private val recents = ListPage()

    /** The paging state of one of the lists. */
    private class ListPage {
        // more starts true so the first load goes ahead; offset counts the items received.
        var loading = false
        var more = true
        var offset = 0
    }

    override fun setConversationType(conversationType: Int) {
        this.conversationType = conversationType
    }

    /**
     * Common paging for the three lists: listType chooses the list requested, and show receives
     * the response only while the view is attached.
     */
    private fun loadPage(page: ListPage, listType: String, reset: Boolean, query: String?, show: (ConversationModelV2.ConversationResponse) -> Unit) {
        if (reset) {
            page.offset = 0
            page.more = true
        }
        page.loading = true
        // Only a reset of the main list shows the loading indicator; group and recent pages load
        // without it.
        if (reset && listType == LIST_ALL) mvpView.showLoading()
        getCompositeDisposable().add(dataManager.getConversations(conversationType, listType, query?.ifEmpty { null }, page.offset, PAGE_SIZE)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                page.loading = false
                // A response without conversationResponse clears loading but leaves offset and
                // more unchanged and shows nothing.
                val response = it.conversationResponse ?: return@subscribe
                val size = response.conversationList?.size ?: 0
                page.offset += size
                // Same rule as for participants: 20 items means more may follow, 12 means the end.
                page.more = size >= PAGE_SIZE
                if (!isViewAttached()) return@subscribe
                if (listType == LIST_ALL) mvpView.hideLoading()
                show(response)
            }, {
                // This list's own flag is cleared here, because onFailed clears only the
                // participants flag.
                page.loading = false
                onFailed(it, "API_CONVERSATIONS")
            }))
    }

    /**
     * A main-list page also sets the subtitle from headerText and the create options from
     * createLinks.
     */
    override fun loadConversations(reset: Boolean, query: String) = loadPage(conversations, LIST_ALL, reset, query) {
        val view = mvpView as ChatListView
        view.showConversationResponse(reset, it, it.title)
        view.showSubtitle(it.headerText)
        view.showBottomSheetOptions(it.createLinks)
    }

    /**
     * A missing list is shown as an empty one, still titled.
     */
    override fun loadGroups(reset: Boolean) = loadPage(groups, LIST_GROUPS, reset, null) {
        (mvpView as ChatListView).showConversations(reset, it.conversationList ?: ArrayList(), it.title)
    }

    override fun loadRecents(reset: Boolean) = loadPage(recents, LIST_RECENT, reset, null) {
        (mvpView as ChatListView).showRecentConversations(reset, it.conversationList ?: ArrayList(), it.title)
    }

    override fun refreshConversation(conversationId: String?) {
        // The selected user id is sent only if isValidId accepts it; otherwise null goes in its
        // place.
        val selectedUserId = dataManager.getSelectedUserId()
        getCompositeDisposable().add(dataManager.getConversation(dataManager.getAccessToken(), conversationId,
            if (utils.ViewUtils.isValidId(selectedUserId)) selectedUserId else null, dataManager.getUserId())
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                if (!isViewAttached()) return@subscribe
                // Only the first conversation of the response is used; an empty or missing list
                // updates nothing.
                it.conversationResponse?.conversationList?.firstOrNull()?.let { c -> (mvpView as ChatListView).updateConversation(c) }
            }, { onFailed(it, "API_CONVERSATION") }))
    }

    /**
     * Each getter and setter pair below reads or writes one ListPage and no other.
     */
    override fun isConversationsLoading() = conversations.loading

    override fun setConversationsLoading(loading: Boolean) {
        conversations.loading = loading
    }

    override fun hasMoreConversations() = conversations.more

    override fun isGroupsLoading() = groups.loading

    override fun setGroupsLoading(loading: Boolean) {
        groups.loading = loading
    }

    override fun hasMoreGroups() = groups.more

    override fun isRecentsLoading() = recents.loading

    override fun setRecentsLoading(loading: Boolean) {
        recents.loading = loading
    }

    override fun hasMoreRecents() = recents.more

    override fun getUserPreferences(): DataManager = dataManager

    override fun getAuthToken(): String? = dataManager.getAccessToken()

    /**
     * True for a signed-in user who is not a guest, by the inherited checks.
     */
    override fun needsProfileUpdate() = isLoggedIn() && !isGuest()

    override fun promptProfileUpdate() {
        mvpView.showMessage(co.valmera.app.R.string.add_phone_or_email_for_chat)
    }

    companion object {
        /**
         * The page size of the participants and all three conversation lists, and the count a page
         * must reach for more to stay true.
         */
        const val PAGE_SIZE = 20
        /**
         * Sent as listType to getConversations; LIST_ALL also decides whether loading is shown and
         * hidden.
         */
        const val LIST_ALL = "all"
        const val LIST_GROUPS = "groups"
        const val LIST_RECENT = "recent"
    }
}
