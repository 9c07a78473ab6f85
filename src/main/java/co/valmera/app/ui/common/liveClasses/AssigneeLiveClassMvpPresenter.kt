/*
 * Declares the presenter contract for the live class screens, typed to any BaseView. Besides
 * assignee listing, selection and single or recurring scheduling, it declares the operations that
 * AgoraLiveClassesActivity calls: organisation and user lookups, live data and session fetches,
 * slot checks and suggestions, and create and delete calls in both a legacy and a new-services
 * form.
 */
package co.valmera.app.ui.common.liveClasses

import co.valmera.app.data.model.common.deeplink.ParamList
import co.valmera.app.data.model.liveClasses.AssigneeData
import mvp.BasePresenter2
import mvp.BaseView

interface AssigneeLiveClassMvpPresenter<V : BaseView> : BasePresenter2<V>{
    /**
     * shouldReset defaults to true, which starts a fresh listing.
     */
    fun getAssigneeList(
        list: ArrayList<Int>,
        shouldReset: Boolean = true
    )
    fun scheduleLiveClass(
        userIds: IntArray,
        courseId: Int,
        batchId: Int,
        title: String,
        startTime: Long?,
        duration: Int,
        notificationMinutes: Int,
        isBatchRecordingEnabled: Boolean,
        isRecurring: Int,
        isChatEnabled: Boolean,
        isGuestCamEnabled: Boolean,
        assigneeData: AssigneeData,
        startHour: Int?,
        startMinute: Int?,
        endTime: Long?,
        sessionPassword: String?
    )

    fun updateSelection(position: Int, entityId: Int)

    /**
     * May be null; the activity shows its name and sends it with each create call.
     */
    fun getSelectedAssignee(): AssigneeData?

    fun getSelectedPosition(): Int

    fun selectPosition(position: Int)

    fun isSelectAll(): Boolean

    fun hasMoreAssignees(): Boolean

    fun openDeepLink(params: ParamList)
    fun refreshAssignees()

    /**
     * Overload taking one course id and user ids; the activity uses the course-list overload
     * below.
     */
    fun fetchAssignees(courseId: Long, userIds: List<Int>, isLoadAll: Boolean)
    fun updateAssignee(assignee: AssigneeData)
    fun createAssignee(batchName: String, startHour: Int?, startMinute: Int?)

    fun showMessage(message: String)
    fun removeAssignee(position: Int)
    fun submitSession(batchId: Long, assigneeId: List<Int>, timestamp: Long, interval: Int?, type: Int)
    fun prepareAssignee(batchName: String, startHour: Int?, startMinute: Int?)
    fun selectAssignee(position: Int)

    fun scheduleRecurringClass(
        courseId: Int,
        batchId: Int,
        title: String,
        startTime: Long?,
        duration: Int,
        notificationMinutes: Int,
        isBatchRecordingEnabled: Boolean,
        isRecurring: Int,
        isChatEnabled: Boolean,
        isGuestCamEnabled: Boolean,
        params: ParamList,
        assigneeData: AssigneeData,
        startHour: Int?,
        startMinute: Int?,
        endTime: Long?,
        recurringDays: IntArray
    )

    // what AgoraLiveClassesActivity calls
    fun getOrgId(): Int
    fun getCurrentUser(): co.valmera.app.data.model.base.UserBaseModel
    fun getOrgDetails(): co.valmera.app.data.model.login_signup_otp.OrganizationDetails?
    fun setStackType(stackType: String)
    fun setIsAgora(isAgora: Int)
    /**
     * Accepts null, which the activity passes on whenever a response has no default assignee.
     */
    fun setSelectedAssignee(assignee: AssigneeData?)
    /**
     * Together with hasMore, this gates the assignee sheet's next-page request.
     */
    fun isLoading(): Boolean
    fun hasMore(): Boolean
    /**
     * The activity passes false only when the sheet's scroll listener asks for the next page.
     */
    fun fetchAssignees(courseIds: ArrayList<Int>, shouldReset: Boolean = true)
    fun fetchLiveData(entityId: Int, type: Int)
    fun fetchLiveDataForEntity(entityType: String, sessionId: Int?, entityId: Int)
    fun fetchSession(sessionId: Int)
    fun fetchExistingSession(entityType: String, sessionId: Int?, entityId: Int)
    fun fetchSuggestedSlots(startTime: Long, courseIds: ArrayList<Int>, isAutoSuggest: Boolean)
    /**
     * For live-now sessions the activity sends now and now plus the default duration, together
     * with its current sessionId and scheduledFlag.
     */
    fun checkSlotAvailability(startTime: Long, courseIds: ArrayList<Int>, endTime: Long, sessionId: Int, scheduledFlag: Int)
    /**
     * The legacy create or update. The activity passes sessionId -1 for new sessions and its own
     * id for updates, and courseIds are null unless the session is multi-course.
     */
    fun createLiveSession(
        courseIds: IntArray?, entityId: Int, type: Int, title: String, startTime: Long?, isScheduled: Int, attendFromWeb: Int,
        isEditing: Boolean, sessionId: Int, notifyStudents: Boolean, showRecordingOnWeb: Boolean, assignee: AssigneeData?,
        parentFolderId: Int?, promotedCourseId: Int, endTime: Long, stackType: String
    )
    /**
     * The new-services create or update. The entity is identified by paramList, and the activity
     * always passes -1 as sessionId.
     */
    fun createSessionForNewServices(
        entityId: Int, type: Int, title: String, startTime: Long?, isScheduled: Int, attendFromWeb: Int, isEditing: Boolean,
        sessionId: Int, notifyStudents: Boolean, showRecordingOnWeb: Boolean, paramList: ParamList, assignee: AssigneeData?,
        parentFolderId: Int?, promotedCourseId: Int, endTime: Long, courseIds: IntArray?
    )
    fun deleteSession(sessionId: Int)
    /**
     * The activity uses this in place of deleteSession when new services are on.
     */
    fun deleteSessionForNewServices(paramList: ParamList)
    /**
     * Called when the user confirms the create-error dialog.
     */
    fun onErrorDialogConfirmed()
}
