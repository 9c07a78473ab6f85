/*
 * Pages recipient users and broadcast filters from DataManager, and adds picked users to a group
 * conversation. Each list keeps its own offset, advanced from the last answer. User paging also
 * tracks a loading flag and a has-more flag, so a call that arrives mid-request or after the last
 * page is ignored. Requests run on the io scheduler, answer on the ui scheduler, and are added to
 * the composite disposable. Every failure goes through onFailed, which clears the loading flag and
 * shows the error.
 */
package co.valmera.app.ui.common.chatV2.selectrecipient

import co.valmera.app.data.model.chatV2.ChatUser
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import recipients.ChatRecipientView
import scheduler.SchedulerProvider
import javax.inject.Inject

/**
 * The recipient pickers' presenter: users who can be messaged (page by page, PAGE_SIZE a page, a
 * new type or search starting again), the recipient filters, and adding the picked users to a group.
 */
class SelectRecipientPresenter<V : ChatRecipientView> @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : BasePresenter<V>(dataManager, schedulerProvider, CompositeDisposable()), ChatRecipientMvpPresenter<V> {

    /**
     * Together with filter, this is the key of the current user list; a different value for either
     * starts paging again.
     */
    private var type: String = ""
    private var filter: String? = null
    private var usersOffset = 0
    private var filtersOffset = 0
    private var loading = false
    private var more = true
    /**
     * The running users page, kept so a reset can drop it.
     */
    private var usersRequest: Disposable? = null

    override fun fetchUsers(
        type: String, isDirectChat: Boolean, filter: String?, selectedIds: HashSet<Int>, excludedIds: HashSet<Int>,
        selectedUsers: HashSet<Int>, excludedUsers: HashSet<Int>, isBroadcast: Boolean
    ) {
        // The first call always resets, since type starts as "" and callers pass a real type.
        val reset = type != this.type || filter != this.filter
        if (reset) {
            // Removing the request from the CompositeDisposable disposes it, so a page for the old
            // type or search cannot land in the new list.
            usersRequest?.let { getCompositeDisposable().remove(it) }
            loading = false
            usersOffset = 0
            more = true
        }
        // A page is already in flight, or the last page was short: nothing more to ask.
        if (loading || !more) return
        this.type = type
        this.filter = filter
        loading = true
        // The offset is captured so the answer is placed by the request that produced it.
        val start = usersOffset
        usersRequest = dataManager.getChatUsers(type, isDirectChat, filter, start, PAGE_SIZE)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                loading = false
                val users = it.data.users
                usersOffset = start + users.size
                // E.g. start 20 with 20 users gives offset 40 and more true; 7 users gives offset
                // 27 and more false.
                more = users.size >= PAGE_SIZE
                // start 0 marks the list as replaced. The empty flag is raised only for an empty
                // first page.
                if (isViewAttached()) mvpView.onUsersLoaded(start == 0, users, start, it.data.totalCount, start == 0 && users.isEmpty())
            }, { onFailed(it, "API_CHAT_USERS") }).also { getCompositeDisposable().add(it) }
    }

    /** Loads a page of the recipient filters of [token] (a filter type) matching [message]; [isDoubtGroup] starts again. */
    override fun showPrompt(isDoubtGroup: Boolean, token: String, message: String?) {
        // true starts the filters over from 0; false asks for the next page.
        if (isDoubtGroup) filtersOffset = 0
        val start = filtersOffset
        getCompositeDisposable().add(dataManager.getChatFilters(token, message, start, PAGE_SIZE)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                // The offset moves by a full PAGE_SIZE whatever the answer held.
                filtersOffset = start + PAGE_SIZE
                if (isViewAttached()) mvpView.onFiltersLoaded(start == 0, it)
            }, { onFailed(it, "API_CHAT_FILTERS") }))
    }

    /** Shows users already picked ([data], [count] of them in all) without asking the server. */
    override fun showUsers(type: String, data: HashMap<Int, ChatUser>, count: Int) {
        this.type = type
        // This neither changes the paging offset nor checks that the view is attached.
        mvpView.onUsersLoaded(true, ArrayList(data.values), 0, count, data.isEmpty())
    }

    /**
     * Only direct chats allow a single pick; any other type, including "", allows many.
     */
    override fun isMultiSelect() = type != TYPE_DIRECT_CHAT

    override fun isBroadcast() = type == TYPE_BROADCAST

    fun isLoading() = loading

    fun hasMore() = more

    fun addParticipants(conversationId: String, userIds: Collection<Int>) {
        val ids = JsonArray()
        userIds.forEach { ids.add(it) }
        // hideLoading comes from the success path or from onFailed.
        mvpView.showLoading()
        getCompositeDisposable().add(dataManager.addParticipants(conversationId, JsonObject().apply { add("participants", ids) })
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                mvpView.onParticipantsAdded()
            }, { onFailed(it, "API_ADD_PARTICIPANTS") }))
    }

    private fun onFailed(error: Throwable, apiName: String) {
        // Cleared even when the view has gone, so the next fetchUsers is not blocked.
        loading = false
        if (!isViewAttached()) return
        mvpView.hideLoading()
        // Non-Retrofit errors show the generic some_error text.
        if (error is RetrofitException) handleApiError(error, null, apiName) else mvpView.showErrorMessage(co.valmera.app.R.string.some_error)
    }

    companion object {
        const val PAGE_SIZE = 20
        const val TYPE_BROADCAST = "broadcast"
        const val TYPE_DIRECT_CHAT = "direct_chat"
    }
}
