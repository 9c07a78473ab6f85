package chat

import co.valmera.app.data.model.base.UserBaseModel
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import data.DataManager
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import javax.inject.Inject

/**
 * The chat presenter (ChatPresenter) through DataManager: participants page by page (PAGE_SIZE a
 * page; a shorter page is the last), group creation and changes.
 */
class ChatPresenterImpl<V : ChatView> @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : BasePresenter<V>(dataManager, schedulerProvider, CompositeDisposable()), ChatPresenter<V> {

    private var loading = false
    private var more = true
    private var offset = 0

    override fun loadParticipants(refresh: Boolean, conversationId: String, query: String) {
        if (refresh) {
            offset = 0
            more = true
        }
        loading = true
        getCompositeDisposable().add(dataManager.getParticipants(conversationId, offset, PAGE_SIZE, query.ifEmpty { null })
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                loading = false
                val page = it.participantsResponse?.participantList ?: ArrayList()
                offset += page.size
                more = page.size >= PAGE_SIZE
                if (isViewAttached()) mvpView.onParticipantsLoaded(it, refresh, page)
            }, { onFailed(it, "API_CHAT_PARTICIPANTS") }))
    }

    override fun isLoading() = loading

    override fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    override fun hasMore() = more

    override fun createGroup(type: Int, name: String, participantIds: ArrayList<Int>) {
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
                it.conversationDetail?.conversationId?.let { id -> mvpView.onGroupCreated(id) }
            }, { onFailed(it, "API_CREATE_GROUP") }))
    }

    override fun updateGroupName(conversationId: String, name: String) {
        change(dataManager.updateConversation(conversationId, JsonObject().apply { addProperty("name", name) }), "API_UPDATE_GROUP") {
            mvpView.onGroupNameUpdated(name)
        }
    }

    override fun updateReplyPermission(conversationId: String, userId: Int, canReply: Int) {
        change(dataManager.updateParticipant(conversationId, userId, JsonObject().apply { addProperty("canReply", canReply) }), "API_REPLY_PERMISSION") {
            mvpView.refreshParticipants()
        }
    }

    override fun removeUser(conversationId: String, userId: Int) {
        change(dataManager.removeParticipant(conversationId, userId), "API_REMOVE_PARTICIPANT") {
            mvpView.refreshParticipants()
        }
    }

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

    companion object {
        const val PAGE_SIZE = 20
    }
}
