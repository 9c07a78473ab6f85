/*
 * Implements the live-class contract over DataManager requests. call runs ordinary requests and
 * routes failures to handleApiError. create runs create and update requests and turns a refusal
 * that names a blocking class into a dialog. The stack type and isAgora go into session bodies,
 * and the assignee page drives paging. lastEntityId, set by live data fetches, creates and
 * updateSelection, and lastSessionId, set by session fetches, are what onErrorDialogConfirmed
 * force-ends.
 */
package co.valmera.app.ui.common.liveClasses

import co.valmera.app.data.model.antmedia.CreateSessionErrorModel
import co.valmera.app.data.model.base.UserBaseModel
import co.valmera.app.data.model.common.deeplink.ParamList
import co.valmera.app.data.model.liveClasses.AssigneeData
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import data.DataManager
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import views.LiveClassView
import javax.inject.Inject

/**
 * Presenter of AgoraLiveClassesActivity: the live data a new class starts from, the class being
 * edited, assignees (paged), slot checks and suggestions, creating / rescheduling / deleting the
 * class through the old (v1) or the new-services (v3) calls, and force-ending the class that
 * blocks a new one. Everything goes through DataManager.
 */
class LiveClassPresenter<V : LiveClassView> @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : BasePresenter<V>(dataManager, schedulerProvider, CompositeDisposable()), AssigneeLiveClassMvpPresenter<V> {

    /**
     * Used by createSessionForNewServices when paramList has no stack type. The schedule and
     * submit helpers turn null into an empty string, which createLiveSession leaves out.
     */
    private var stackType: String? = null
    /**
     * fetchSession treats only 0 as the existing-session form.
     */
    private var isAgora = -1
    private var selectedAssignee: AssigneeData? = null
    private var selectedPosition = 0
    /**
     * One flag for every request made through call: the first of two overlapping requests to
     * finish clears it while the other still runs. create does not touch it.
     */
    private var loading = false
    private var assigneePage = 1
    private var moreAssignees = true
    /**
     * Set by create when the server names a blocking class; consumed by onErrorDialogConfirmed.
     */
    private var blockingError: CreateSessionErrorModel? = null
    /**
     * Sent as the force end's entityId even while still -1.
     */
    private var lastEntityId = -1
    /**
     * Sent with a force end only when positive; a session fetch with a null id resets it to -1.
     */
    private var lastSessionId = -1

    private fun <T : Any> call(source: Observable<T>, apiName: String, onSuccess: (T) -> Unit) {
        loading = true
        getCompositeDisposable().add(source
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                loading = false
                onSuccess(it)
            }, {
                loading = false
                // Only the error path hides the loading indicator; on success that is left to the
                // view callback.
                mvpView.hideLoading()
                if (it is RetrofitException) handleApiError(it, null, apiName) else mvpView.showErrorMessage(co.valmera.app.R.string.some_error)
            }))
    }

    /** A refused create may name what blocks it (another class live): that is shown as a dialog. */
    private fun <T : Any> create(source: Observable<T>, onSuccess: (T) -> Unit) {
        mvpView.showLoading()
        getCompositeDisposable().add(source
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                mvpView.hideLoading()
                onSuccess(it)
            }, {
                mvpView.hideLoading()
                // The refusal body's data object decides the path: with headingText it is a
                // blocking-class answer, without it an ordinary API error.
                val data = (it as? RetrofitException)?.errorJsonObject?.optJSONObject("data")
                if (data != null && data.has("headingText")) {
                    // optString gives an empty string for a missing key, so takeIf maps missing or
                    // empty texts to null; a missing showPopup reads false.
                    val error = CreateSessionErrorModel(
                        data.optString("headingText").takeIf { s -> s.isNotEmpty() },
                        data.optString("alertString").takeIf { s -> s.isNotEmpty() },
                        data.optString("buttonText").takeIf { s -> s.isNotEmpty() },
                        data.optBoolean("showPopup")
                    )
                    blockingError = error
                    mvpView.onCreateSessionError(error)
                } else if (it is RetrofitException) {
                    handleApiError(it, null, "API_CREATE_LIVE_SESSION")
                } else {
                    mvpView.showErrorMessage(co.valmera.app.R.string.some_error)
                }
            }))
    }

    override fun getOrgId(): Int = dataManager.getOrgId()

    /**
     * Never null: falls back to a new empty UserBaseModel.
     */
    override fun getCurrentUser(): UserBaseModel = dataManager.getUser() ?: UserBaseModel()

    override fun getOrgDetails(): OrganizationDetails? = getOrganizationDetails()

    override fun setStackType(stackType: String) {
        this.stackType = stackType
    }

    override fun setIsAgora(isAgora: Int) {
        this.isAgora = isAgora
    }

    override fun getSelectedAssignee(): AssigneeData? = selectedAssignee

    override fun setSelectedAssignee(assignee: AssigneeData?) {
        selectedAssignee = assignee
    }

    override fun isLoading(): Boolean = loading

    override fun hasMore(): Boolean = moreAssignees

    override fun hasMoreAssignees(): Boolean = moreAssignees

    override fun fetchAssignees(courseIds: ArrayList<Int>, shouldReset: Boolean) = getAssigneeList(courseIds, shouldReset)

    override fun getAssigneeList(list: ArrayList<Int>, shouldReset: Boolean) {
        // A reset restarts at page 1; otherwise the stored page is requested, appending to what
        // the view already has.
        if (shouldReset) {
            assigneePage = 1
            moreAssignees = true
        }
        call(dataManager.getLiveAssignees(list.joinToString(","), assigneePage), "API_LIVE_ASSIGNEES") {
            val assignees = it.data?.assigneeDataList
            // An empty or missing list ends paging and leaves the page number as it is, and the
            // view still receives it, possibly null.
            moreAssignees = !assignees.isNullOrEmpty()
            if (moreAssignees) assigneePage++
            mvpView.onAssigneesFetched(assignees)
        }
    }

    override fun fetchLiveData(entityId: Int, type: Int) {
        lastEntityId = entityId
        call(dataManager.fetchLiveData(entityId, type), "API_LIVE_DATA") { mvpView.onLiveDataFetched(it) }
    }

    override fun fetchLiveDataForEntity(entityType: String, sessionId: Int?, entityId: Int) {
        lastEntityId = entityId
        call(dataManager.fetchLiveDataV3(entityType, sessionId, entityId), "API_LIVE_DATA") { mvpView.onLiveDataFetched(it) }
    }

    /** The old stack: Ant Media classes (isAgora 0) answer in the "existing session" form. */
    override fun fetchSession(sessionId: Int) {
        lastSessionId = sessionId
        // Any other value, including -1 when setIsAgora was never called, takes getLiveSession,
        // which reports only when the answer has data.
        if (isAgora == 0) {
            call(dataManager.getExistingLiveSession(sessionId), "API_LIVE_SESSION") { mvpView.onExistingSessionFetched(it.existingData) }
        } else {
            call(dataManager.getLiveSession(sessionId), "API_LIVE_SESSION") { res -> res.data?.let { mvpView.onSessionDetailsFetched(it) } }
        }
    }

    override fun fetchExistingSession(entityType: String, sessionId: Int?, entityId: Int) {
        // A null id is stored as -1, so a later force end sends no sessionId.
        lastSessionId = sessionId ?: -1
        call(dataManager.getLiveSessionV3(sessionId, entityType, entityId), "API_LIVE_SESSION") { res ->
            res.data?.let { mvpView.onSessionDetailsFetched(it) }
        }
    }

    override fun fetchSuggestedSlots(startTime: Long, courseIds: ArrayList<Int>, isAutoSuggest: Boolean) {
        call(dataManager.getLiveSlotSuggestions(startTime, courseIds.joinToString(","), isAutoSuggest), "API_SLOT_SUGGESTIONS") { res ->
            res.data?.let { mvpView.onSlotSuggestionsFetched(it) }
        }
    }

    override fun checkSlotAvailability(startTime: Long, courseIds: ArrayList<Int>, endTime: Long, sessionId: Int, scheduledFlag: Int) {
        val body = JsonObject().apply {
            addProperty("startTime", startTime)
            addProperty("endTime", endTime)
            add("courseIds", ints(courseIds.toIntArray()))
            // Only a positive id is sent; with -1 or 0 the slot is checked without naming a
            // session.
            if (sessionId > 0) addProperty("sessionId", sessionId)
            addProperty("isScheduled", scheduledFlag)
        }
        // A missing data object becomes an empty SessionDataModel, so the view always receives a
        // model.
        call(dataManager.checkLiveSlot(body), "API_SLOT_CHECK") { res ->
            mvpView.onOverlappingSessionsFetched(res.data ?: co.valmera.app.data.model.liveClasses.SessionDataModel())
        }
    }

    private fun ints(values: IntArray?): JsonArray = JsonArray().apply { values?.forEach { add(it) } }

    private fun sessionBody(
        entityId: Int, type: Int, title: String, startTime: Long?, isScheduled: Int, attendFromWeb: Int,
        notifyStudents: Boolean, showRecordingOnWeb: Boolean, assignee: AssigneeData?, parentFolderId: Int?,
        promotedCourseId: Int, endTime: Long, courseIds: IntArray?
    ) = JsonObject().apply {
        // Each body built also stores notifyStudents as a preference, before the request is sent
        // or can fail.
        dataManager.setNotifyStudentsPreference(notifyStudents)
        addProperty("entityId", entityId)
        addProperty("type", type)
        addProperty("title", title)
        addProperty("isSchedule", isScheduled)
        // Times go only with scheduled classes: isScheduled 0 sends neither scheduleTime nor
        // expectedEndTime, and endTime -1 leaves out only the end.
        if (isScheduled == 1 && startTime != null) addProperty("scheduleTime", startTime)
        if (endTime > 0 && isScheduled == 1) addProperty("expectedEndTime", endTime)
        addProperty("isWeb", attendFromWeb)
        addProperty("showVideoOnWeb", if (showRecordingOnWeb) 1 else 0)
        addProperty("sendSms", notifyStudents)
        if (courseIds != null) add("courseIds", ints(courseIds))
        // Each optional field is sent only when it has a value: a positive assignee user id, a
        // positive folder id, and isAgora other than -1.
        assignee?.userId?.takeIf { it > 0 }?.let { addProperty("assigneeUserId", it) }
        if (parentFolderId != null && parentFolderId > 0) addProperty("parentFolderId", parentFolderId)
        addProperty("promotedCourseId", promotedCourseId)
        if (isAgora != -1) addProperty("isAgora", isAgora)
    }

    override fun createLiveSession(
        courseIds: IntArray?, entityId: Int, type: Int, title: String, startTime: Long?, isScheduled: Int, attendFromWeb: Int,
        isEditing: Boolean, sessionId: Int, notifyStudents: Boolean, showRecordingOnWeb: Boolean, assignee: AssigneeData?,
        parentFolderId: Int?, promotedCourseId: Int, endTime: Long, stackType: String
    ) {
        lastEntityId = entityId
        val body = sessionBody(entityId, type, title, startTime, isScheduled, attendFromWeb, notifyStudents, showRecordingOnWeb,
            assignee, parentFolderId, promotedCourseId, endTime, courseIds)
        // An empty stackType is left out of the body.
        if (stackType.isNotEmpty()) body.addProperty("stackType", stackType)
        // Editing needs a positive sessionId; isEditing with sessionId -1 creates a new class
        // instead.
        val source = if (isEditing && sessionId > 0) dataManager.updateLiveSession(sessionId, body) else dataManager.createLiveSession(body)
        create(source) { mvpView.onLiveSessionCreated(it) }
    }

    override fun createSessionForNewServices(
        entityId: Int, type: Int, title: String, startTime: Long?, isScheduled: Int, attendFromWeb: Int, isEditing: Boolean,
        sessionId: Int, notifyStudents: Boolean, showRecordingOnWeb: Boolean, paramList: ParamList, assignee: AssigneeData?,
        parentFolderId: Int?, promotedCourseId: Int, endTime: Long, courseIds: IntArray?
    ) {
        lastEntityId = entityId
        val body = sessionBody(entityId, type, title, startTime, isScheduled, attendFromWeb, notifyStudents, showRecordingOnWeb,
            assignee, parentFolderId, promotedCourseId, endTime, courseIds).apply {
            // stackType comes from paramList, else from setStackType; with neither, the key is
            // absent.
            addProperty("entityType", paramList.entityType)
            (paramList.stackType ?: stackType)?.let { addProperty("stackType", it) }
        }
        // Unlike createLiveSession, isEditing alone selects the update, using paramList.sessionId.
        val source = if (isEditing) dataManager.updateLiveSessionV3(paramList.sessionId, body) else dataManager.createLiveSessionV3(body)
        create(source) { mvpView.onSessionCreated(it.createData) }
    }

    override fun deleteSession(sessionId: Int) {
        call(dataManager.deleteLiveSession(sessionId), "API_DELETE_LIVE_SESSION") { mvpView.onSessionDeleted() }
    }

    override fun deleteSessionForNewServices(paramList: ParamList) {
        call(dataManager.deleteLiveSessionV3(paramList.sessionId, paramList.entityType), "API_DELETE_LIVE_SESSION") { mvpView.onSessionDeleted() }
    }

    /** The error dialog's button ends the live class that blocked the new one. */
    override fun onErrorDialogConfirmed() {
        if (blockingError == null) return
        // Cleared before the request, so a second confirm does nothing, even if the force end
        // fails.
        blockingError = null
        val body = JsonObject().apply {
            addProperty("entityId", lastEntityId)
            // entityId is always sent; sessionId only when a session fetch recorded a positive id.
            if (lastSessionId > 0) addProperty("sessionId", lastSessionId)
        }
        call(dataManager.forceEndLiveSession(body), "API_FORCE_END") { mvpView.onForceEndSuccess() }
    }

    // the rest of the assignee contract

    override fun scheduleLiveClass(
        userIds: IntArray, courseId: Int, batchId: Int, title: String, startTime: Long?, duration: Int, notificationMinutes: Int,
        isBatchRecordingEnabled: Boolean, isRecurring: Int, isChatEnabled: Boolean, isGuestCamEnabled: Boolean,
        assigneeData: AssigneeData, startHour: Int?, startMinute: Int?, endTime: Long?, sessionPassword: String?
    ) = createLiveSession(intArrayOf(courseId), if (batchId > 0) batchId else courseId, if (batchId > 0) 3 else 4, title, startTime,
        if (startTime != null) 1 else 0, 0, false, -1, notificationMinutes > 0, isBatchRecordingEnabled, assigneeData, null, 0,
        endTime ?: -1L, stackType ?: "")

    /**
     * Uses the same entity mapping as scheduleLiveClass: batchId 0 with courseId 12 gives entityId
     * 12 and type 4. Students are notified when notificationMinutes is positive, and a null
     * endTime becomes -1, so no end is sent.
     */
    override fun scheduleRecurringClass(
        courseId: Int, batchId: Int, title: String, startTime: Long?, duration: Int, notificationMinutes: Int,
        isBatchRecordingEnabled: Boolean, isRecurring: Int, isChatEnabled: Boolean, isGuestCamEnabled: Boolean, params: ParamList,
        assigneeData: AssigneeData, startHour: Int?, startMinute: Int?, endTime: Long?, recurringDays: IntArray
    ) = createSessionForNewServices(if (batchId > 0) batchId else courseId, if (batchId > 0) 3 else 4, title, startTime,
        if (startTime != null) 1 else 0, 0, false, -1, notificationMinutes > 0, isBatchRecordingEnabled, params, assigneeData, null, 0,
        endTime ?: -1L, intArrayOf(courseId))

    /**
     * Shares selectedPosition with selectPosition and selectAssignee, and also retargets force
     * end.
     */
    override fun updateSelection(position: Int, entityId: Int) {
        selectedPosition = position
        lastEntityId = entityId
    }

    override fun getSelectedPosition(): Int = selectedPosition

    override fun selectPosition(position: Int) {
        selectedPosition = position
    }

    override fun selectAssignee(position: Int) {
        selectedPosition = position
    }

    override fun isSelectAll(): Boolean = false

    override fun openDeepLink(params: ParamList) {
        // Only the first entity id is read; a missing or non-numeric one becomes -1.
        fetchExistingSession(params.entityType.toString(), params.sessionId, params.entityIds?.firstOrNull()?.toIntOrNull() ?: -1)
    }

    override fun refreshAssignees() {
        // Resets paging without fetching; the next getAssigneeList call asks for page 1, with or
        // without reset.
        assigneePage = 1
        moreAssignees = true
    }

    /**
     * Long ids outside the Int range wrap when converted with toInt.
     */
    override fun fetchAssignees(courseId: Long, userIds: List<Int>, isLoadAll: Boolean) =
        getAssigneeList(arrayListOf(courseId.toInt()), !isLoadAll)

    override fun updateAssignee(assignee: AssigneeData) = setSelectedAssignee(assignee)

    override fun createAssignee(batchName: String, startHour: Int?, startMinute: Int?) {
        // userId comes from getUserId and the name from the stored user, which may be the empty
        // fallback.
        selectedAssignee = getCurrentUser().let { AssigneeData(userId = dataManager.getUserId(), name = it.name) }
    }

    override fun prepareAssignee(batchName: String, startHour: Int?, startMinute: Int?) = createAssignee(batchName, startHour, startMinute)

    override fun showMessage(message: String) = mvpView.showToast(message)

    override fun removeAssignee(position: Int) {
        // selectedPosition is left unchanged, so that position still counts as selected.
        if (position == selectedPosition) selectedAssignee = null
    }

    /**
     * The body has no course ids and an empty title, and batchId is truncated to Int as the
     * entity. The end is timestamp plus interval × 1000: timestamp 1,000,000 with interval 60 ends
     * at 1,060,000, and a null interval ends at timestamp. The first assignee id, if any, becomes
     * the assignee.
     */
    override fun submitSession(batchId: Long, assigneeId: List<Int>, timestamp: Long, interval: Int?, type: Int) =
        createLiveSession(null, batchId.toInt(), type, "", timestamp, 1, 0, false, -1, true, false,
            AssigneeData(userId = assigneeId.firstOrNull()), null, 0, timestamp + (interval ?: 0) * 1000L, stackType ?: "")
}
