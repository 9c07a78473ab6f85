/*
 * Runs the form for creating, editing, duplicating and deleting a live class for a batch, a course
 * or a set of courses. onCreate picks a launch mode from the intent extras and sets entityId,
 * sessionId, sessionType and isEditing. It then calls setupCommon, which wires the form and asks
 * the presenter for either the entity's live data (new sessions) or the stored session (edits).
 * Results come back through the LiveClassView overrides, which fill the form and the shared
 * fields: times, selected courses, student count, folder and limits. Submitting ends in
 * submitLiveClass, either directly or, for multi-course sessions with multiple live classes
 * enabled, after a slot availability check that continues in onOverlappingSessionsFetched or
 * onConfirm.
 */
package co.valmera.app.ui.common.liveClasses

import analytics.AnalyticsTracker
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.ValmeraApplication
import co.valmera.app.R
import co.valmera.app.data.model.antmedia.CreateSessionErrorModel
import co.valmera.app.data.model.antmedia.createSessionRM.CreateData
import co.valmera.app.data.model.antmedia.getExistingSession.ExistingData
import co.valmera.app.data.model.common.deeplink.ParamList
import co.valmera.app.data.model.liveClasses.AssigneeData
import co.valmera.app.data.model.liveClasses.CreateLiveSessionResponseModel
import co.valmera.app.data.model.liveClasses.CreditsExhaustedMessage
import co.valmera.app.data.model.liveClasses.LiveDataResponseModel
import co.valmera.app.data.model.liveClasses.LiveSessionResponse
import co.valmera.app.data.model.liveClasses.LiveSessionV3Response
import co.valmera.app.data.model.liveClasses.SessionDataModel
import co.valmera.app.data.model.liveClasses.SessionResponse
import co.valmera.app.data.model.liveClasses.SlotsLiveClassSuggestionDataModel
import co.valmera.app.data.model.liveClasses.courseList.LiveCourseModel
import co.valmera.app.ui.antmedia.ui.session.activities.SessionPreviewActivity
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.liveClasses.courseList.CourseListLiveActivity
import co.valmera.app.ui.tutor.smsrecharge.SmsRechargeActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.skydoves.balloon.Balloon
import credits.CreditsWarningHelper
import databinding.LiveClassBinding
import dialogs.ConfirmDialog
import dialogs.ConfirmDialogFragment
import dialoglisteners.ConfirmDialogListener
import dialogs.DatePickerFragment
import dialogs.TimePickerDialogFragment
import events.LiveClassEvent
import utils.isGreaterThan
import utils.isNotNull
import utils.isNotNullOrEmpty
import utils.isTrue
import utils.orFalse
import utils.show
import utils.toVisibility
import utils.AppConstants.BatchTabSource
import utils.DateTimeUtils
import utils.DeeplinkNavigator
import utils.EntityTypeConverter
import utils.ErrorLogger
import utils.ImageLoader
import utils.TooltipHelper
import views.LiveClassView
import java.util.Calendar
import java.util.Date
import javax.inject.Inject

/**
 * Implements the assignee click listener, the slot suggestion callback and the overlap dialog
 * callback, so the assignee sheet, the suggestion sheet and the overlap dialog all report back to
 * this activity.
 */
class AgoraLiveClassesActivity : BaseActivity(), LiveClassView, AssigneeAdapter.OnAssigneeClickListener,
    SlotSuggestionDialog.SuggestionCallback, SessionTimingDialogFragment.SessionDialogCallback {

    /**
     * Injected in injectAndAttach, so nothing may use it before onCreate makes that call; every
     * fetch, check, create and delete goes through it.
     */
    @Inject
    lateinit var presenter: AssigneeLiveClassMvpPresenter<LiveClassView>

    /**
     * True when an existing session is opened. setupCommon uses it to choose between fetching live
     * data and fetching the stored session, and submitLiveClass uses it to choose between creating
     * at once and showing the reschedule confirmation. setupDefaultAssignee turns it back off for
     * duplicates.
     */
    private var isEditing = false
    /**
     * 1 while the schedule switch is on and 0 otherwise; the edit binds force it to 1. After a
     * successful create it decides whether the screen just finishes or opens the preview.
     */
    private var scheduledFlag = 0
    /**
     * Drives the go-live-with-N-students text. updateCourseNames replaces it with the subscriber
     * total of the courses each time it runs.
     */
    private var totalStudents = 0
    /**
     * Gate for the submit button. The title watcher sets it true only for a non-empty title, and
     * the edit binds set it true once the form is filled.
     */
    private var canSubmit = false
    /**
     * -1 means not yet known. onCreate fills it from the intent or the param list, and the
     * non-edit bind paths overwrite it from the fetched session.
     */
    private var entityId: Int = -1
    /**
     * Sent to the legacy create, delete and slot calls. It stays -1 for new sessions, and
     * duplicates reset it to -1 so that a new session is created.
     */
    private var sessionId: Int = -1
    /**
     * Compared with BatchTabSource values to turn on the multi-course behaviour. entityTypeToInt
     * yields 3, 4 or -1 from a param list, and the binds may replace it with the fetched session's
     * type.
     */
    private var sessionType: Int = -1
    /**
     * Set only on the multi-course edit paths. Together with isEditing it selects the full edit
     * bind, the Edit title and the in-form delete row, and it keeps the options-menu delete
     * hidden.
     */
    private var isEditAllowed = false
    /**
     * Null until setupCommon creates it at the current minute. The date and time pickers
     * dereference it with !!, so they may only run after setupCommon.
     */
    private var startCalendar: Calendar? = null
    /**
     * Scratch calendar for the end time. setEndTime rebuilds it on the start's day for each pick,
     * and showEndTimePicker reloads it from endTime.
     */
    private var endCalendar: Calendar = Calendar.getInstance()
    /**
     * Epoch millis of the scheduled start, or null while the schedule switch is off.
     * submitLiveClass refreshes it from startCalendar before sending.
     */
    private var startTime: Long? = null
    /**
     * -1 until an end time is known. Multi-course setup with multiple live classes defaults it to
     * one hour from now, and the edit binds load the stored end.
     */
    private var endTime: Long = -1L
    /**
     * Longest allowed end minus start, compared against millisecond differences. It comes from
     * live data or the fetched session and is -1 until then.
     */
    private var maxSessionSpan: Long = -1
    /**
     * Folder chosen in GlobalFolderActivity or restored from the session. The result handler can
     * leave it null (no result intent) or 0 (no id extra).
     */
    private var parentFolderId: Int? = -1
    /**
     * Course id from the fetched session. When sharing is checked, resolveSessionIdOrEntity sends
     * it if it is positive and falls back to entityId otherwise.
     */
    private var promotedCourseId: Int = -1
    /**
     * Inserted into the allow-join popup text; it stays empty until live data or the session
     * supplies a value.
     */
    private var maxDemoTime: String = ""
    /**
     * Read once from the intent. It chooses between the new-services and the legacy presenter
     * calls for stack type, fetching, creating and deleting.
     */
    private var isNewServicesEnabled: Boolean = false
    /**
     * Set in setupCommon from PARAM_WHO_CALLED_ME, or empty when that extra is absent; it is
     * passed on to the session preview.
     */
    private lateinit var whoCalledMe: String
    /**
     * Lateinit, and assigned only in the session-id and param-list branches of onCreate.
     */
    private lateinit var paramListStr: String
    /**
     * Deserialized from PARAM_LIST when that extra is present; otherwise it keeps its default
     * value, and the new-services calls still receive it.
     */
    private var paramList: ParamList = ParamList()
    /**
     * Holds the current user from the last response, not the server's default assignee. It is
     * restored as the selection after the course list changes.
     */
    private var defaultAssignee: AssigneeData? = null
    /**
     * Replaced each time showAssigneeSheet builds a new sheet. onAssigneesFetched treats it being
     * shown as a sign that the reply is a further page.
     */
    private var assigneeSheet: BottomSheetDialog? = null
    /**
     * Created alongside each new sheet; later pages are appended to it while the sheet is open.
     */
    private var assigneeAdapter: AssigneeAdapter? = null
    /**
     * Sixteen values from 900 to 14400 in steps of 900.
     */
    val durationOptions = arrayListOf<Long>(
        900, 1800, 2700, 3600, 4500, 5400, 6300,
        7200, 8100, 9000, 9900, 10800, 11700, 12600, 13500, 14400
    )

    /**
     * Courses shown on the form. Only entries with isSelected 1 are sent, through
     * getSelectedCourseIds. The course list screen replaces it wholesale, while the edit binds
     * append the session's courses.
     */
    val selectedCourses = arrayListOf<LiveCourseModel>()

    /**
     * Assigned first thing in onCreate; every view on the form is reached through it.
     */
    private lateinit var liveClassBinding: LiveClassBinding

    /**
     * Registered while the activity is constructed, because the Activity Result API needs
     * registration before the activity starts. A RESULT_OK from GlobalFolderActivity carries the
     * chosen folder's id and name under these keys.
     */
    private val folderLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { res ->
            if (res.resultCode == RESULT_OK) {
                // getIntExtra gives 0 when the id extra is missing, and the safe call gives null
                // when the result carries no intent.
                parentFolderId = res.data?.getIntExtra("param_parent_folder_id", 0)
                liveClassBinding.tvSelectFolder.text = res.data?.getStringExtra("param_parent_folder_name")
                // The darker colour marks that a chosen folder has replaced the placeholder text.
                liveClassBinding.tvSelectFolder.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.DE000000
                    )
                )
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        liveClassBinding = LiveClassBinding.inflate(layoutInflater)
        setContentView(liveClassBinding.root)
        isNewServicesEnabled = intent.getBooleanExtra("PARAM_IS_NEW_SERVICES_ENABLED", false)
        // Must come before the branches below, which reach the presenter through setupCommon and
        // getOrganizationDetails.
        injectAndAttach()
        // Branches are tried in order: entity id plus type (new session), multi-course session id
        // (edit), any other session id (edit driven by the param list), param list without a
        // session id (new session), and otherwise an error message.
        when {
            // Both extras are strings here; toInt throws NumberFormatException for text that is
            // not a number.
            intent.getStringExtra("PARAM_ENTITY_ID").isNotNullOrEmpty() && intent.getStringExtra("PARAM_TYPE").isNotNullOrEmpty() -> {
                entityId = intent.getStringExtra("PARAM_ENTITY_ID")!!.toInt()
                sessionType = intent.getStringExtra("PARAM_TYPE")!!.toInt()
                isEditing = false
                // setupCommon needs entityId, sessionType and isEditing already set, because it
                // fetches live data for this entity and turns on the multi-course end-time row.
                setupCommon()
                if (sessionType == BatchTabSource.MULTIPLE_COURSE.value) {
                    with(liveClassBinding) {
                        tvCourseNames.text = getCourseName()
                        // Seeds the course list with the launching course so that
                        // getSelectedCourseIds is not empty. subscribers copies totalStudents as
                        // it stands at this moment.
                        if (selectedCourses.isEmpty()) {
                            selectedCourses.add(
                                LiveCourseModel().apply {
                                    courseId = entityId
                                    name = getCourseName()
                                    isSelected = 1
                                    subscribers = totalStudents
                                }
                            )
                        }
                    }
                    showScheduleTextForStudents()
                }
            }
            // forType's multi-course branch lands here, since it stores its id under
            // PARAM_SESSION_ID and the type as a string.
            !TextUtils.isEmpty(intent.getStringExtra("PARAM_SESSION_ID")) && intent.hasExtra("PARAM_TYPE") && intent.getStringExtra(
                "PARAM_TYPE"
            ) == BatchTabSource.MULTIPLE_COURSE.value.toString() -> {  // multiple course session opened for editing
                sessionType = BatchTabSource.MULTIPLE_COURSE.value
                sessionId = intent.getStringExtra("PARAM_SESSION_ID")!!.toInt()
                // getIntExtra returns -1 when the extra is missing or is not an int; forType's
                // multi-course branch puts no PARAM_ENTITY_ID.
                entityId = intent.getIntExtra("PARAM_ENTITY_ID", -1)
                isEditing = true
                // Set before setupCommon, because the fetched-session callbacks read it to choose
                // the full edit bind.
                isEditAllowed = true
                setupCommon()
                showScheduleTextForStudents()
                // This in-form delete row takes the place of the options-menu delete, which
                // onCreateOptionsMenu shows only when isEditAllowed is false.
                liveClassBinding.llDeleteSession.visibility = View.VISIBLE

                liveClassBinding.llDateTimeSelector.visibility = View.VISIBLE
                liveClassBinding.llScheduleDateTime.visibility = View.VISIBLE
                // The duplicate notice follows the PARAM_IS_DUPLICATE flag.
                liveClassBinding.tvDuplicateInfo.visibility =
                    intent.getBooleanExtra("PARAM_IS_DUPLICATE", false).toVisibility()
                if (intent.getBooleanExtra("PARAM_IS_DUPLICATE", false)) {
                    liveClassBinding.switchSchedule.isChecked =
                        true // if the session is a duplicate, by default the schedule toggle is checked.
                }
                liveClassBinding.llDeleteSession.setOnClickListener {
                    showRemoveConfirmation()
                }
                liveClassBinding.llDateTimeSelector.setOnClickListener {
                    showDatePicker()
                }
            }
            !TextUtils.isEmpty(intent.getStringExtra("PARAM_SESSION_ID")) -> {
                sessionId = intent.getStringExtra("PARAM_SESSION_ID")!!.toInt()
                // orEmpty turns a missing PARAM_LIST into an empty string, so parsing is skipped
                // and paramList keeps its default value.
                paramListStr = intent.getStringExtra("PARAM_LIST").orEmpty()
                if (paramListStr.isNotNullOrEmpty()) {
                    paramList = Gson().fromJson(paramListStr, ParamList::class.java)
                }
                sessionType = entityTypeToInt(paramList.entityType)
                if (sessionType == BatchTabSource.MULTIPLE_COURSE.value) {
                    // Only when the organisation enables the service on courses does this path
                    // copy sessionId into the param list and take the first entity id.
                    // fetchExistingSession later reads both.
                    val mmEnabledOnCourses = presenter.getOrganizationDetails()?.mmServiceEnabledOnCourses.isTrue()
                    if (mmEnabledOnCourses) {
                        paramList.sessionId = sessionId
                        // A null entityIds list gives -1, while an empty one throws on get(0).
                        entityId = paramList.entityIds?.get(0)?.toInt() ?: -1
                    }
                }
                isEditing = true
                setupCommon()
                if (sessionType == BatchTabSource.MULTIPLE_COURSE.value) {
                    // The same check repeats after setupCommon, so that the edit-only views and
                    // listeners set below take effect on top of what setupCommon configured.
                    val mmEnabledOnCourses = presenter.getOrganizationDetails()?.mmServiceEnabledOnCourses.isTrue()
                    if (mmEnabledOnCourses) {
                        isEditAllowed = true
                        showScheduleTextForStudents()
                        liveClassBinding.llDeleteSession.visibility = View.VISIBLE
                        liveClassBinding.llDateTimeSelector.visibility = View.VISIBLE
                        liveClassBinding.llScheduleDateTime.visibility = View.VISIBLE
                        liveClassBinding.tvDuplicateInfo.visibility =
                            intent.getBooleanExtra("PARAM_IS_DUPLICATE", false).toVisibility()
                        if (intent.getBooleanExtra("PARAM_IS_DUPLICATE", false)) {
                            liveClassBinding.switchSchedule.isChecked =
                                true // if the session is a duplicate, by default the schedule toggle is checked.
                        }
                        liveClassBinding.llDeleteSession.setOnClickListener {
                            showRemoveConfirmation()
                        }
                        liveClassBinding.llDateTimeSelector.setOnClickListener {
                            showDatePicker()
                        }
                    }
                }
            }
            !TextUtils.isEmpty(intent.getStringExtra("PARAM_LIST")) && TextUtils.isEmpty(
                intent.getStringExtra(
                    "PARAM_SESSION_ID"
                )
            ) -> {
                // The branch condition already requires a non-empty PARAM_LIST, so toString never
                // sees null here.
                paramListStr = intent.getStringExtra("PARAM_LIST").toString()
                paramList = Gson().fromJson(paramListStr, ParamList::class.java)
                // Both ids come from the param list, and each falls back to -1 when absent.
                sessionId = paramList.sessionId ?: -1
                entityId = paramList.entityIds?.get(0)?.toInt() ?: -1
                sessionType = entityTypeToInt(paramList.entityType)
                isEditing = false
                setupCommon()
                if (sessionType == BatchTabSource.MULTIPLE_COURSE.value) {
                    with(liveClassBinding) {
                        tvCourseNames.text = getCourseName()
                        if (selectedCourses.isEmpty()) {
                            selectedCourses.add(
                                LiveCourseModel().apply {
                                    courseId = entityId
                                    name = getCourseName()
                                    isSelected = 1
                                    subscribers = totalStudents
                                }
                            )
                        }
                    }
                    showScheduleTextForStudents()
                }
                // When the service is enabled on courses, the schedule switch follows the param
                // list's isScheduled. A change fires the switch listener, which sets scheduledFlag
                // and startTime.
                val isOldClickToAttendV1 = presenter.getOrganizationDetails()?.mmServiceEnabledOnCourses.isTrue()
                if (isOldClickToAttendV1) {
                    liveClassBinding.switchSchedule.isChecked = paramList.isScheduled.orFalse()
                }
            }
            else -> {
                // No branch matched. setupCommon is skipped, so startCalendar stays null and no
                // fetch starts, but the listeners below are still attached.
                showMessage(getString(R.string.error_loading))
            }
        }
        liveClassBinding.llCourseList.setOnClickListener {
            navigateToCourseList()
        }

        liveClassBinding.llAdvancedSettings.setOnClickListener {
            toggleDetails()
        }
        liveClassBinding.llAssignee.setOnClickListener {
            // Asks for the first page of assignees for the selected courses (shouldReset defaults
            // to true); the sheet opens in onAssigneesFetched.
            presenter.fetchAssignees(getSelectedCourseIds())
        }
        // The promoted-course line appears only when a course name is known from the intent or the
        // param list.
        showPromotedCourse(getCourseName())
        // Runs after the branches so that the title reflects the final isEditing, isEditAllowed
        // and duplicate flag.
        setupToolbar()

    }

    /**
     * Request code 101 is matched in onActivityResult, which replaces selectedCourses with the
     * returned list.
     */
    private fun navigateToCourseList() {
        val intent = Intent(this, CourseListLiveActivity::class.java)
        intent.putExtra("PARAM_ENTITY_ID", entityId)
        intent.putParcelableArrayListExtra("PARAM_COURSE_LIST", selectedCourses)
        startActivityForResult(intent, 101)
    }

    private fun injectAndAttach() {
        activityComponent.inject(this)
        presenter.onAttach(this)
    }

    // Maps the entity type of the param list to a session type
    private fun entityTypeToInt(entityType: String?): Int {
        // "course" and "multiple courses" map to the same value, 4. Any other text, including
        // null, gives -1.
        return when (entityType) {
            "batch" -> 3
            "course" -> 4
            "multiple courses" -> 4
            else -> -1
        }
    }

    /**
     * Prefers a non-empty PARAM_COURSE_NAME extra and otherwise falls back to the param list's
     * entity name, which may be null.
     */
    private fun getCourseName() = if (intent.getStringExtra("PARAM_COURSE_NAME").isNotNullOrEmpty()) intent.getStringExtra(
        "PARAM_COURSE_NAME"
    ) else paramList.entityName

    private fun setupCommon() {
        // Restores the last saved notify-students choice before the user edits it.
        liveClassBinding.cbNotifyStudents.isChecked = presenter.getDataManager().getNotifyStudentsPreference().isTrue()
        // Existing sessions are loaded further down instead. New ones need the entity's live data:
        // prefilled title, limits, promo and assignee.
        if (!isEditing) {
            presenter.fetchLiveData(entityId, sessionType)
        }
        // Only one of the two is passed to the presenter: the stack type for new services, or
        // otherwise the agora flag, which getIntExtra reads as -1 when missing.
        if (isNewServicesEnabled) {
            presenter.setStackType(paramList.stackType.toString())
        } else {
            presenter.setIsAgora(intent.getIntExtra("PARAM_IS_AGORA", -1))
        }
        whoCalledMe = intent.getStringExtra("PARAM_WHO_CALLED_ME") ?: ""
        // The start defaults to the current time with seconds and milliseconds cleared; the
        // pickers later edit its fields in place.
        startCalendar = Calendar.getInstance()
        startCalendar?.set(Calendar.SECOND, 0)
        startCalendar?.set(Calendar.MILLISECOND, 0)
        // Submit starts disabled and grey; the title watcher and the edit binds enable it.
        canSubmit = false
        liveClassBinding.btnSubmit.setBackgroundColor(ContextCompat.getColor(this, R.color.grayE5))

        liveClassBinding.etTitle.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The clear icon shows only while the title has text.
                liveClassBinding.ivClearTitle.visibility = s?.length.isGreaterThan(0).toVisibility()
            }

            override fun afterTextChanged(s: Editable?) {
                // Each change first disables submit, so clearing the title disables it again. Text
                // set in code, as the binds and setTitleText do, passes through here as well.
                liveClassBinding.btnSubmit.setBackgroundColor(ContextCompat.getColor(this@AgoraLiveClassesActivity, R.color.grayE5))
                canSubmit = false
                // The identity check ties the event to the title field's own text; a non-empty
                // title enables the button.
                if (s === liveClassBinding.etTitle.editableText) {
                    if (s.toString().isNotEmpty()) {
                        liveClassBinding.btnSubmit.background = ContextCompat.getDrawable(
                            this@AgoraLiveClassesActivity,
                            R.drawable.bg_button_click_color_primary
                        )
                        canSubmit = true
                    } else if (sessionType == BatchTabSource.MULTIPLE_COURSE.value &&
                        s.toString().isNotEmpty()
                    ) {
                        liveClassBinding.btnSubmit.background = ContextCompat.getDrawable(
                            this@AgoraLiveClassesActivity,
                            R.drawable.bg_button_click_color_primary
                        )
                        canSubmit = true
                    }
                }
            }
        })

        liveClassBinding.ivClearTitle.setOnClickListener {
            liveClassBinding.etTitle.setText("")
        }

        // Opening the selector runs the date picker and then the start-time picker.
        liveClassBinding.llDateTimeSelector.setOnClickListener {
            showDatePicker()
        }
        // The end-time row and slot suggestions appear only for multi-course sessions whose
        // organisation enables multiple live classes. The same condition later routes submit
        // through the slot check.
        if (sessionType == BatchTabSource.MULTIPLE_COURSE.value) {
            val isMultipleLCenabled = presenter.getOrgDetails()?.isMultipleLiveClassEnabled.isTrue()
            if (isMultipleLCenabled) {
                liveClassBinding.tvEndTime.show()
                liveClassBinding.llEndTimeSelector.show()
                liveClassBinding.tvSuggestedTime.show()

                // The default end is one hour after now with seconds cleared but milliseconds
                // kept. For example, opening the form at 14:20:37 gives an end of 15:20:00 plus
                // the current milliseconds.
                endCalendar.timeInMillis = Calendar.getInstance().time.time
                endCalendar.add(Calendar.HOUR_OF_DAY, 1)
                endCalendar.set(Calendar.SECOND, 0)
                endTime = endCalendar.timeInMillis

                liveClassBinding.tvEndTimeValue.text = DateTimeUtils.formatMillis(endTime, DateTimeUtils.TIME_PATTERN)

                liveClassBinding.llEndTimeSelector.setOnClickListener {
                    onEndTimeClicked()
                }

                liveClassBinding.tvSuggestedTime.setOnClickListener {
                    // Passes the current startTime, which is null while the session is
                    // unscheduled; fetchSlotSuggestions then sends 0.
                    fetchSlotSuggestions(startTime, false)
                }
            }
        }

        startCalendar?.time?.let { date ->
            liveClassBinding.tvStartDateTime.text = DateTimeUtils.formatDateTime(date.time)
        }

        // Keeps scheduledFlag, startTime, the date row and the submit label in step with the
        // toggle. Setting isChecked in code fires it only when the state actually changes.
        liveClassBinding.switchSchedule.setOnCheckedChangeListener { button, isChecked ->
            if (isChecked) {
                scheduledFlag = 1
                startTime = startCalendar?.timeInMillis
                liveClassBinding.llScheduleDateTime.visibility = View.VISIBLE
                liveClassBinding.btnSubmit.text = getString(R.string.schedule)
            } else {
                scheduledFlag = 0
                startTime = null
                liveClassBinding.llScheduleDateTime.visibility = View.GONE
                liveClassBinding.btnSubmit.text = getString(R.string.go_live_now)
            }
        }

        liveClassBinding.btnSubmit.setOnClickListener {
            // Nothing happens until the title has enabled submit.
            if (!canSubmit) return@setOnClickListener
            // For multi-course sessions with multiple live classes, the input is validated here
            // and then sent for a slot availability check instead of being submitted right away.
            if (sessionType == BatchTabSource.MULTIPLE_COURSE.value && presenter.getOrgDetails()?.isMultipleLiveClassEnabled.isTrue()) {
                // Only a non-null start at or before time 0 fails here; a null start passes.
                if (scheduledFlag.isTrue() && startTime.isNotNull() && (startTime ?: 0L) <= 0L) {
                    showMessageRes(R.string.select_date_time)
                    return@setOnClickListener
                }

                // For example, a start of 10:00 with an end of 09:30 fails here, and so does an
                // end equal to the start. A null start is compared as 0.
                if (scheduledFlag.isTrue() && endTime <= (startTime ?: 0L)) {
                    showSnackbar(getString(R.string.end_time_less_than_start_time_error), true)
                    return@setOnClickListener
                }

                // The span is end minus start in millis; 09:00 to 12:00 is 10,800,000. It must not
                // exceed maxSessionSpan, and while that is still -1 every positive span stops
                // here.
                if (scheduledFlag.isTrue() && (endTime - (startTime
                        ?: 0L)) > maxSessionSpan) {
                    showSnackbar(getString(R.string.whoops_8_hour_limit_reached), true)
                    return@setOnClickListener
                }

                // The check needs at least one course with isSelected 1.
                if (getSelectedCourseIds().isEmpty()) {
                    showMessage(getString(R.string.no_course_selected))
                    return@setOnClickListener
                }

                // Scheduled sessions are checked with the chosen times. Live-now sessions are
                // checked from now to now plus the default duration.
                if (scheduledFlag.isTrue()) {
                    presenter.checkSlotAvailability(
                        startTime ?: 0L,
                        getSelectedCourseIds(),
                        endTime,
                        sessionId,
                        scheduledFlag
                    )
                } else {
                    presenter.checkSlotAvailability(
                        System.currentTimeMillis(),
                        getSelectedCourseIds(),
                        (System.currentTimeMillis() + DateTimeUtils.getDefaultSessionDuration()),
                        sessionId,
                        scheduledFlag
                    )
                }
                // submitLiveClass is not called on this path; within this class it is reached from
                // onOverlappingSessionsFetched or onConfirm.
                return@setOnClickListener
            }
            submitLiveClass()
        }

        // Edits load the stored session here instead of live data. New services identify the
        // session through the param list, while legacy uses sessionId.
        if (isEditing) {
            if (isNewServicesEnabled) {
                presenter.fetchExistingSession(
                    paramList.entityType.toString(),
                    paramList.sessionId,
                    entityId
                )
            } else {
                presenter.fetchSession(sessionId)
            }
        }

        // A PARAM_IS_SCHEDULED of exactly 0 turns the schedule switch on. Any other value, or a
        // missing extra (read as 1), leaves the switch as it is.
        if (intent.hasExtra("PARAM_IS_SCHEDULED")) {
            if (intent.getIntExtra("PARAM_IS_SCHEDULED", 1) == 0) {
                liveClassBinding.switchSchedule.isChecked = true
            }
        }

        // Choosing save-in-folder reveals the folder selector and the other option hides it. The
        // binds call performClick so that this listener runs when a saved folder is restored.
        liveClassBinding.rbSaveInFolder.setOnClickListener { onAssigneeDropdown() }
        liveClassBinding.rbDontSaveInFolder.setOnClickListener {
            liveClassBinding.llFolderSelector.visibility = View.GONE
        }

        liveClassBinding.tvSelectFolder.setOnClickListener { openGlobalFolder() }

        liveClassBinding.ivGlobalFolderTooltip.setOnClickListener {
            showGlobalFolderTooltip()
        }

        liveClassBinding.ivAllowJoinInfo.setOnClickListener { showAllowJoinPopup() }


    }

    /**
     * Only shows the folder selector row.
     */
    private fun onAssigneeDropdown() {
        liveClassBinding.llFolderSelector.visibility = View.VISIBLE
    }

    /**
     * Passes the selected course ids and the current folder id so the picker can pre-tick that
     * folder; the result lands in folderLauncher.
     */
    private fun openGlobalFolder() {
        val intent = Intent(this, GlobalFolderActivity::class.java)
        intent.putExtra("param_course_ids", getSelectedCourseIds())
        intent.putExtra("param_selected_parent_folder_id", parentFolderId)
        folderLauncher.launch(intent)
    }

    private fun showGlobalFolderTooltip() {
        TooltipHelper.createBalloon(this, getString(R.string.global_folder_tooltip_text))
            .showAlignBottom(liveClassBinding.ivGlobalFolderTooltip)
    }

    private fun showAllowJoinPopup() {
        // maxDemoTime is empty until live data or a session supplies it.
        TooltipHelper.createBalloon(this, String.format(getString(R.string.allow_join_popup_msg), maxDemoTime))
            .showAlignBottom(liveClassBinding.ivAllowJoinInfo)
    }

    /**
     * Dispatches on the concrete response type; any other SessionResponse is ignored.
     */
    override fun onSessionDetailsFetched(sessions: SessionResponse) {
        when (sessions) {
            is LiveSessionResponse -> bindLiveSession(sessions)
            is LiveSessionV3Response -> bindLiveSessionV3(sessions)
            else -> {}
        }
    }

    /**
     * Fills the form from a LiveSessionResponse. The new-services flag decides whether the boolean
     * fields or the older integer flags are read; for example, isSchedule 1 counts as scheduled.
     */
    private fun bindLiveSession(sessions: LiveSessionResponse) {
        liveClassBinding.etTitle.setText(sessions.title)
        val (isScheduleEnabled, isShowRecord, isWeb) = if (isNewServicesEnabled) {
            Triple(
                sessions.isScheduled,
                sessions.showRecordingOnWeb,
                sessions.canAttendFromWeb
            )
        } else {
            Triple(
                sessions.isSchedule == 1,
                sessions.showVideoOnWeb == 1,
                sessions.isWeb == 1
            )
        }


        // The full edit path: the schedule is forced on, times and courses come from the session,
        // and submit is enabled.
        if (isEditing && isEditAllowed) {
            // This value is replaced a few lines below by the course subscriber total in
            // updateCourseNames.
            totalStudents = sessions.expectedStudents ?: 0
            updateStudentsText()

            scheduledFlag = 1
            // If parsing gives null, startTime stays null while the calendar and label fall back
            // to time 0.
            startTime = DateTimeUtils.parseToMillisOrNull(sessions.scheduleTime)

            val date = Calendar.getInstance().time
            date.time = startTime ?: 0L
            startCalendar?.time = date
            startCalendar?.set(Calendar.SECOND, 0)
            startCalendar?.set(Calendar.MILLISECOND, 0)

            liveClassBinding.tvStartDateTime.text = DateTimeUtils.formatDateTime(date.time)

            // A null type becomes -1.
            sessionType = sessions.type ?: -1

            // Appends the session's courses with isSelected 1, so that all of them count as
            // selected.
            sessions.courses?.forEach { course ->
                selectedCourses.add(
                    LiveCourseModel().apply {
                        name = course.name
                        courseId = course.id
                        subscribers = course.subscribers
                        isSelected = 1
                    }
                )
            }

            updateCourseNames(selectedCourses, false)
            liveClassBinding.btnSubmit.text = getString(R.string.update_schedule)


            liveClassBinding.btnSubmit.background = ContextCompat.getDrawable(this, R.drawable.bg_button_click_color_primary)

            // This path reads the integer flags directly rather than the triple above.
            liveClassBinding.switchAttendFromWeb.isChecked = sessions.isWeb == 1
            liveClassBinding.switchRecordingOnWeb.isChecked = sessions.showVideoOnWeb == 1

            canSubmit = true
        } else {
            // Setting the switch first can fire its listener, which sets scheduledFlag and copies
            // startCalendar into startTime. The lines below then replace startTime with the stored
            // schedule.
            liveClassBinding.switchSchedule.isChecked = isScheduleEnabled

            if (liveClassBinding.switchSchedule.isChecked) {
                startTime = DateTimeUtils.parseToMillisOrNull(sessions.scheduleTime)
                val date = Calendar.getInstance().time
                date.time = startTime ?: 0L
                startCalendar?.time = date
                startCalendar?.set(Calendar.SECOND, 0)
                startCalendar?.set(Calendar.MILLISECOND, 0)
                liveClassBinding.tvStartDateTime.text = DateTimeUtils.formatDateTime(date.time)
            }

            liveClassBinding.switchAttendFromWeb.isChecked = isWeb
            liveClassBinding.switchRecordingOnWeb.isChecked = isShowRecord

            // Entity and type come from the session, and each falls back to -1 when absent.
            entityId = sessions.entityId ?: -1
            sessionType = sessions.type ?: -1

            // With the entity known, live data is fetched to fill limits, promo and assignee. New
            // services identify the entity through the param list.
            if (isNewServicesEnabled) {
                presenter.fetchLiveDataForEntity(
                    paramList.entityType.toString(),
                    paramList.sessionId,
                    entityId
                )
            } else {
                presenter.fetchLiveData(entityId, sessionType)
            }
        }
        // Runs on both paths, but has an effect only for multi-course sessions.
        setupDefaultAssignee(sessions.defaultAssignee, sessions.currentUser)
    }

    /**
     * Fills the form from a v3 response, with the same two paths as bindLiveSession. It also
     * covers the end time, the promoted course and, for courses with the service enabled, folder,
     * sharing, demo and span settings.
     */
    private fun bindLiveSessionV3(sessions: LiveSessionV3Response) {
        with(liveClassBinding) {
            etTitle.setText(sessions.title)
            if (isEditing && isEditAllowed) {
                totalStudents = sessions.expectedStudents ?: 0
                updateStudentsText()
                // May fire the schedule listener, before scheduledFlag and startTime are
                // overwritten just below.
                switchSchedule.isChecked = sessions.isScheduled
                scheduledFlag = 1
                startTime = DateTimeUtils.parseToMillis(sessions.scheduleTime, true)
                val date = Calendar.getInstance().time
                date.time = startTime ?: 0L

                startCalendar?.time = date
                startCalendar?.set(Calendar.SECOND, 0)
                startCalendar?.set(Calendar.MILLISECOND, 0)
                tvStartDateTime.text = DateTimeUtils.formatDateTime(date.time)
                // The type string is converted to the numeric session type; a null type keeps the
                // current sessionType.
                sessions.type?.let { sessionType = EntityTypeConverter.getInstance().toSessionType(it) }
                if (sessionType == BatchTabSource.MULTIPLE_COURSE.value &&
                    presenter.getOrgDetails()?.isMultipleLiveClassEnabled.isTrue() && sessions.expectedEndTime.isNotNullOrEmpty()
                ) {
                    endTime = DateTimeUtils.parseToMillis(sessions.expectedEndTime, true)
                    // Only an end above 1 updates the calendar and the label, although endTime
                    // keeps the parsed value either way.
                    if (endTime > 1) {
                        endCalendar.timeInMillis = endTime
                        tvEndTimeValue.text = DateTimeUtils.formatMillis(endTime, DateTimeUtils.TIME_PATTERN)
                    }
                }

                sessions.courses?.forEachIndexed { index, course ->
                    selectedCourses.add(LiveCourseModel().apply {
                        name = course.name
                        courseId = course.id
                        subscribers = course.subscribers
                        isSelected = 1
                    })
                    // When no course name came with the intent or the param list, the session's
                    // first course becomes the promoted-course label.
                    if (index == 0) {
                        val couseName = getCourseName()
                        if (couseName.isNullOrEmpty()) {
                            showPromotedCourse(course.name)
                        }
                    }
                }

                updateCourseNames(selectedCourses, false)
                btnSubmit.text = getString(R.string.update_schedule)
                btnSubmit.background = ContextCompat.getDrawable(
                    this@AgoraLiveClassesActivity,
                    R.drawable.bg_button_click_color_primary
                )

                switchAttendFromWeb.isChecked = sessions.canAttendFromWeb
                switchRecordingOnWeb.isChecked = sessions.showRecordingOnWeb

                canSubmit = true
            } else {
                switchSchedule.isChecked = sessions.isScheduled

                if (switchSchedule.isChecked) {
                    startTime = DateTimeUtils.parseToMillis(sessions.scheduleTime, true)
                    val date = Calendar.getInstance().time
                    date.time = startTime ?: 0L
                    startCalendar?.time = date
                    startCalendar?.set(Calendar.SECOND, 0)
                    startCalendar?.set(Calendar.MILLISECOND, 0)
                    tvStartDateTime.text = DateTimeUtils.formatDateTime(date.time)
                }

                switchAttendFromWeb.isChecked = sessions.canAttendFromWeb
                switchRecordingOnWeb.isChecked = sessions.showRecordingOnWeb

                entityId = sessions.entityId ?: -1
                sessions.type?.let { sessionType = EntityTypeConverter.getInstance().toSessionType(it) }

                if (isNewServicesEnabled) {
                    presenter.fetchLiveDataForEntity(
                        paramList.entityType.toString(),
                        paramList.sessionId,
                        entityId
                    )
                } else {
                    presenter.fetchLiveData(entityId, sessionType)
                }
            }
            setupDefaultAssignee(sessions.defaultAssignee, sessions.currentUser)
            // Folder, sharing, demo and span settings from the session apply only to multi-course
            // sessions whose organisation enables the service on courses.
            if (sessionType == BatchTabSource.MULTIPLE_COURSE.value &&
                presenter.getOrganizationDetails()?.mmServiceEnabledOnCourses.isTrue()
            ) {
                llGlobalFolder.visibility = sessions.isglobalFolderEnabled.isTrue().toVisibility()
                sessions.parentFolderDetails?.let {
                    parentFolderId = it.folderId
                    tvSelectFolder.text = it.folderName
                    tvSelectFolder.setTextColor(
                        ContextCompat.getColor(this@AgoraLiveClassesActivity, R.color.DE000000)
                    )
                    rbSaveInFolder.isChecked = true
                    // Setting isChecked does not run the click listener; performClick does, so the
                    // folder selector row becomes visible.
                    rbSaveInFolder.performClick()
                }
                // Hidden first; updatePromoVisibility shows it again only when sharing is enabled
                // and the promoted-course text is set.
                llCoursePromoted.visibility = View.GONE
                sessions.promotedCourseId?.let {
                    promotedCourseId = it
                    // Sharing starts checked only for a positive promoted course id.
                    cbShareLiveClass.isChecked = promotedCourseId > 0
                    updatePromoVisibility(sessions.isLiveClassShareEnabled.isTrue())
                }
                sessions.maxDemoTime?.let { maxDemoTime = it }

                sessions.demoToggleTag?.let {
                    llAllowJoin.visibility = it.isTrue().toVisibility()
                }

                // A missing span becomes -1.
                maxSessionSpan = sessions.maxSessionSpan ?: -1L
            }
        }
    }

    /**
     * A null start is allowed and sent as 0. A non-null start of 0 or less, or an empty course
     * selection, stops with a message.
     */
    private fun fetchSlotSuggestions(start: Long?, isAutoSuggest: Boolean) {
        if (start.isNotNull() && (start ?: 0L) <= 0L) {
            showMessageRes(R.string.select_date_time)
            return
        }
        if (getSelectedCourseIds().isEmpty()) {
            showMessageRes(R.string.err_msg_empty)
            return
        }
        presenter.fetchSuggestedSlots(start ?: 0L, getSelectedCourseIds(), isAutoSuggest)
    }

    /**
     * Runs before a picker opens so that the title field gives up focus and the keyboard closes.
     */
    private fun hideKeyboardAndFocus() {
        liveClassBinding.etTitle.clearFocus()
        hideKeyboard()
    }

    private fun showPromotedCourse(courseName: String?) {
        // A null or empty name leaves the promoted-course line as it is.
        if (courseName == null || courseName.isEmpty()) return
        liveClassBinding.llCoursePromoted.visibility = View.VISIBLE
        liveClassBinding.tvCoursePromoted.text =
            String.format(getString(R.string.course_s_getting_promoted), courseName.toString())
    }

    /**
     * Builds a new bottom sheet and adapter on each call. The fields keep them so that later pages
     * can be appended and a selection can dismiss the sheet.
     */
    private fun showAssigneeSheet(assigneeList: ArrayList<AssigneeData>) {
        assigneeSheet = BottomSheetDialog(this@AgoraLiveClassesActivity)
        val sheetView: View? = layoutInflater.inflate(R.layout.bottomsheet_assignee_list_liveclass, null)
        val recycler: RecyclerView? = sheetView?.findViewById(R.id.rv_assignee_list)
        val cancelButton: TextView? = sheetView?.findViewById(R.id.tv_assignee_cancel)
        assigneeAdapter = AssigneeAdapter(assigneeList, this)
        if (recycler != null) {
            recycler.layoutManager = LinearLayoutManager(this)
            recycler.adapter = assigneeAdapter
            recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    try {
                        val layoutManager =
                            recyclerView.layoutManager as? LinearLayoutManager ?: return
                        val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()

                        val lastView = layoutManager.findViewByPosition(lastVisibleItemPosition)
                        // getGlobalVisibleRect returns false when the row is fully clipped.
                        val isVisible = lastView?.getGlobalVisibleRect(Rect()) ?: false
                        // True when the last visible row is the final one; with 20 items that
                        // means position 19.
                        val isLastItem = lastVisibleItemPosition + 1 == layoutManager.itemCount

                        // Load the next page once the last item is fully settled on screen
                        if (isLastItem && newState == 0 && isVisible && !presenter.isLoading() && presenter.hasMore()) {
                            // shouldReset false asks for the next page. Because the sheet is
                            // showing, onAssigneesFetched appends the reply. newState 0 is
                            // RecyclerView.SCROLL_STATE_IDLE.
                            presenter.fetchAssignees(getSelectedCourseIds(), false)
                        }
                    } catch (e: Exception) {
                        // Failures in this check are printed and never reach the caller.
                        e.printStackTrace()
                    }
                }
            })
        }
        cancelButton?.setOnClickListener { assigneeSheet?.dismiss() }
        assigneeSheet?.setContentView(sheetView!!)
        assigneeSheet?.show()
    }

    private fun updateAssigneeName() {
        // Shows the presenter's current selection, or no text when there is none.
        liveClassBinding.tvAssigneeName.text =
            presenter.getSelectedAssignee()?.name
    }

    /**
     * Applies an entity's live data: the prefilled title, the recharge notice, the student count,
     * the promo card, the credits warning, the default assignee, the folder option, sharing, the
     * demo toggle and the span limit.
     */
    override fun onLiveDataFetched(liveDataResponse: LiveDataResponseModel) {
        // Setting a title passes through the title watcher, which enables submit when the text is
        // not empty.
        setTitleText(liveDataResponse.data?.prefilledTitle)
        val data = liveDataResponse.data
        // The recharge notice appears only for multi-course sessions with a non-empty message.
        if (data != null && sessionType == BatchTabSource.MULTIPLE_COURSE.value && data.rechargeMessage.isNotEmpty()) {
            showRechargeSnackbar(data.rechargeMessage)
        }
        // When maxStudents is present it replaces the student count.
        liveDataResponse.data?.maxStudents?.let {
            totalStudents = it.toInt()
            updateStudentsText()
        }

        liveDataResponse.data?.liveCardPromo?.let {
            liveClassBinding.cvLiveCardPromo.visibility = View.VISIBLE
            ImageLoader.setBackgroundColor(liveClassBinding.llLiveCardPromo, it.bgColor, "#FFF9ED")
            liveClassBinding.tvLiveCardPromo.text = it.text
            ImageLoader.loadImage(
                liveClassBinding.ivLiveCardPromo,
                it.icon,
                ContextCompat.getDrawable(this, R.drawable.ic_no_connection)
            )
            // A promotion deeplink is opened when the promotion card is tapped.
            it.deeplink?.let { link ->
                liveClassBinding.cvLiveCardPromo.setOnClickListener {
                    DeeplinkNavigator.openDeeplink(
                        this,
                        link,
                        presenter.getCurrentUser().type
                    )
                }
            }
        }
        // The credits warning comes from the intent, so it is bound again each time live data
        // arrives.
        intent.getParcelableExtra<CreditsExhaustedMessage>("PARAM_CREDIT_EXHAUST_MESSAGE")
            ?.let { message ->
                CreditsWarningHelper.bind(
                    liveClassBinding.tvCreditsWarning,
                    message,
                    this@AgoraLiveClassesActivity
                )
            }
        setupDefaultAssignee(
            liveDataResponse.data?.defaultAssignee,
            liveDataResponse.data?.currentUser
        )
        liveClassBinding.llGlobalFolder.visibility = liveDataResponse.data?.isglobalFolderEnabled.isTrue().toVisibility()

        liveDataResponse.data?.let {
            // Sharing visibility and its checkbox both come from the same data object and are left
            // untouched when there is none.
            updatePromoVisibility(promoEnabled = it.isLiveClassShareEnabled.isTrue())

            liveClassBinding.cbShareLiveClass.isChecked =
                it.isLiveClassShareable.isTrue()
        }
        // Only non-null values overwrite maxDemoTime, but a missing maxSessionSpan resets the
        // limit to -1.
        liveDataResponse.data?.maxDemoTime?.let { maxDemoTime = it }
        liveDataResponse.data?.demoToggleTag?.let {
            liveClassBinding.llAllowJoin.visibility = it.isTrue().toVisibility()
        }
        maxSessionSpan = liveDataResponse.data?.maxSessionSpan ?: -1L
    }

    /**
     * Lists up to three names, totals the subscribers of every course passed in, and sets the
     * add-more label. For example, five courses A to E give "A, B, C", a "+2" label followed by
     * the more text, and a hidden add icon, and with showToast a toast counting 4 added courses.
     */
    @SuppressLint("StringFormatInvalid")
    private fun updateCourseNames(courses: ArrayList<LiveCourseModel>, showToast: Boolean) {
        // Use a StringBuilder for efficient string concatenation
        val courseNameBuilder = StringBuilder()

        var totalCount = 0

        // Only the first three course names are shown
        for (i in courses.indices) {
            if (i == 0) {
                courseNameBuilder.append(courses[i].name)
            } else if (i < 3) {
                courseNameBuilder.append(", ")
                courseNameBuilder.append(courses[i].name)
            }
            // Every course in the list counts toward the total, including entries whose isSelected
            // is not 1.
            courses[i].subscribers?.let { totalCount += it.toInt() }
        }
        totalStudents = totalCount
        updateStudentsText()

        // Set the text view with the constructed course name string
        liveClassBinding.tvCourseNames.text = courseNameBuilder.toString().trim()

        if (courses.size > 3) {
            liveClassBinding.tvAddMoreCourses.text = "+${courses.size - 3}${getString(R.string.space_more)}"
        } else {
            liveClassBinding.tvAddMoreCourses.text = getString(R.string.add_more_courses)
        }

        // The add icon shows only while three or fewer courses are listed.
        liveClassBinding.ivAddCourses.visibility = (courses.size <= 3).toVisibility()

        if (courses.size > 1 && showToast) {
            Toast.makeText(
                this, getString(
                    R.string.more_course_added,
                    (courses.size - 1)
                ), Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * The date picker has already put the date into startCalendar. This applies the hour and
     * minute, copies the result into startTime and updates the label.
     */
    private fun onStartTimeSelected(hour: Int, minute: Int) {
        startCalendar?.set(Calendar.HOUR_OF_DAY, hour)
        startCalendar?.set(Calendar.MINUTE, minute)
        startCalendar?.set(Calendar.SECOND, 0)
        startCalendar?.set(Calendar.MILLISECOND, 0)

        startCalendar?.time?.let {
            startTime = it.time
            liveClassBinding.tvStartDateTime.text = DateTimeUtils.formatDateTime(it.time)
            // When an end time exists, its hour and minute are applied again on the new start
            // date; setEndTime also checks again that the end is after the start.
            if (sessionType == BatchTabSource.MULTIPLE_COURSE.value && presenter.getOrgDetails()?.isMultipleLiveClassEnabled.isTrue() && endTime > 0L) {
                setEndTime(
                    endCalendar.get(Calendar.HOUR_OF_DAY),
                    endCalendar.get(Calendar.MINUTE)
                )
            }
        }

        // A past start only warns here; submitLiveClass is what blocks it for scheduled sessions.
        if (startCalendar?.time?.before(
                Calendar.getInstance().time
            ) == true
        ) {
            showSnackbar(getString(R.string.class_time_should_be_after_current_time), true)
        }
    }

    /**
     * Builds the end on the start's calendar day with the picked hour and minute. For example, a
     * start of 22:00 with a pick of 01:00 gives 01:00 on the same day, which is before the start,
     * so the snackbar shows and endTime keeps its old value; the end never moves to the next day.
     */
    private fun setEndTime(hour: Int, minute: Int) {
        endCalendar.clear()
        startTime?.let {
            endCalendar.timeInMillis = it
        }
        endCalendar.set(Calendar.HOUR_OF_DAY, hour)
        endCalendar.set(Calendar.MINUTE, minute)
        endCalendar.set(Calendar.SECOND, 0)
        val endTimeInMillis = endCalendar.timeInMillis
        if (endTimeInMillis <= (startTime ?: 0L)) {
            showSnackbar(getString(R.string.end_time_less_than_start_time_error), true)
        } else {
            // endTime changes only when the new end falls after the start.
            endTime = endCalendar.time.time
            liveClassBinding.tvEndTimeValue.text = DateTimeUtils.formatMillis(endTime, DateTimeUtils.TIME_PATTERN)
        }
    }

    /**
     * Shows the course rows and the student line, using totalStudents as it stands at the time of
     * the call.
     */
    private fun showScheduleTextForStudents() {
        with(liveClassBinding) {
            llCourses.visibility = View.VISIBLE
            viewCoursesDivider.visibility = View.VISIBLE
            llStudentCount.visibility = View.VISIBLE

            tvGoLiveStudents.text =
                String.format(getString(R.string.go_live_with_n_students), totalStudents.toString())
        }
    }

    /**
     * Requires startCalendar from setupCommon because of the !!. Days before today cannot be
     * picked, and picking a date goes straight on to the start-time picker.
     */
    private fun showDatePicker() {
        hideKeyboardAndFocus()
        val datePicker = DatePickerFragment().apply {
            setDate(
                startCalendar!!.get(Calendar.YEAR),
                startCalendar!!.get(Calendar.MONTH),
                startCalendar!!.get(Calendar.DATE)
            )
            setMinDate(Calendar.getInstance().timeInMillis)
            setOnDateSetListener { year, month, day ->
                startCalendar?.set(Calendar.YEAR, year)
                startCalendar?.set(Calendar.MONTH, month)
                startCalendar?.set(Calendar.DATE, day)
                showStartTimePicker()
            }
        }
        datePicker.show(supportFragmentManager, DatePickerFragment.TAG)
    }

    /**
     * Shows an information dialog whose only button dismisses it.
     */
    override fun onForceEndSuccess() {
        val exit = ConfirmDialogFragment.newInstance(
            "",
            getString(R.string.got_it),
            null,
            getString(R.string.force_end_class_success_msg)
        )

        exit.setListener(object : ConfirmDialogListener {
            override fun onNegativeClick() {
                //no action needed
            }

            override fun onPositiveClick() {
                exit.dismiss()
            }
        })

        exit.show(supportFragmentManager, getString(R.string.exit))
    }

    private fun showStartTimePicker() {
        // The picker opens at startCalendar's current hour and minute, and its result goes to
        // onStartTimeSelected.
        val timePicker = TimePickerDialogFragment().apply {
            setTime(
                startCalendar!!.get(Calendar.HOUR_OF_DAY),
                startCalendar!!.get(Calendar.MINUTE),
                false
            )
            setOnTimeSetListener { hour, minute ->
                onStartTimeSelected(hour, minute)
            }
        }
        timePicker.show(supportFragmentManager, TimePickerDialogFragment.TAG)
    }

    private fun onEndTimeClicked() {
        hideKeyboardAndFocus()
        showEndTimePicker()
    }

    /**
     * Loads endCalendar from endTime so that the picker opens at the current end; the pick goes to
     * setEndTime.
     */
    private fun showEndTimePicker() {
        endCalendar.clear()
        endCalendar.timeInMillis = endTime

        val timePicker = TimePickerDialogFragment().apply {
            setTime(
                endCalendar.get(Calendar.HOUR_OF_DAY),
                endCalendar.get(Calendar.MINUTE),
                false
            )
            setOnTimeSetListener { hour, minute ->
                setEndTime(hour, minute)
            }
        }
        timePicker.show(supportFragmentManager, TimePickerDialogFragment.TAG)
    }

    /**
     * A non-null prefilled title wins, even an empty one. Otherwise a PARAM_BATCH_NAME extra gives
     * the batch name followed by the current date and time. Otherwise the title is left alone and
     * the clear icon hidden.
     */
    private fun setTitleText(str: String?) {
        when {
            str != null -> {
                liveClassBinding.ivClearTitle.visibility = View.VISIBLE
                liveClassBinding.etTitle.setText(str)
            }
            intent.hasExtra("PARAM_BATCH_NAME") -> {
                liveClassBinding.ivClearTitle.visibility = View.VISIBLE
                liveClassBinding.etTitle.setText(
                    String.format(
                        "%s %s",
                        intent.getStringExtra("PARAM_BATCH_NAME"),
                        String.format(
                            getString(R.string.comma_separated_full_date_time),
                            DateTimeUtils.formatMillis(Date().time, DateTimeUtils.DATE_PATTERN),
                            DateTimeUtils.formatMillis(Date().time, DateTimeUtils.TIME_PATTERN)
                        )
                    )
                )
            }
            else -> {
                liveClassBinding.ivClearTitle.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Sets the same text as showScheduleTextForStudents without changing any visibility.
     */
    private fun updateStudentsText() {
        liveClassBinding.tvGoLiveStudents.text =
            String.format(getString(R.string.go_live_with_n_students), totalStudents.toString())
    }

    /**
     * An eligibility flag of exactly 0 stops with the recharge snackbar (when showRechargeButton
     * is 1) or with the server message, and a null data object counts as eligible. Scheduled
     * sessions finish with a toast and a LiveClassEvent posted through getPrimaryEvents, while
     * live-now sessions open the preview.
     */
    override fun onLiveSessionCreated(response: CreateLiveSessionResponseModel) {
        if (response.data?.isLiveClassEliglible == 0) {
            if (response.data?.showRechargeButton == 1) showRechargeSnackbar(response.message.orEmpty()) else showError(
                response.message
            )
        } else {
            if (scheduledFlag == 1) {
                showMessage(getString(R.string.live_class_is_scheduled))
                (application as ValmeraApplication).getPrimaryEvents()
                    .post(LiveClassEvent())
                finish()
                return
            }
            navigateToPreview(response)
        }
    }

    private fun updatePromoVisibility(promoEnabled: Boolean) {
        // The promoted-course line needs sharing enabled and a text already set by
        // showPromotedCourse.
        liveClassBinding.llShareLiveClass.visibility = promoEnabled.toVisibility()
        liveClassBinding.llCoursePromoted.visibility =
            (promoEnabled && liveClassBinding.tvCoursePromoted.text.isNotEmpty()).toVisibility()
    }

    /**
     * The title falls in this order: duplicate first, then edit (editing with edits allowed), then
     * go live. The back arrow goes through the exit confirmation.
     */
    private fun setupToolbar() {
        liveClassBinding.toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(liveClassBinding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(
            when {
                intent.getBooleanExtra("PARAM_IS_DUPLICATE", false) -> { //to change the title if the currently active live class is the duplicate one.
                    getString(R.string.duplicate_live_class)
                }
                isEditing && isEditAllowed -> {
                    getString(R.string.edit_live_class)
                }
                else -> {
                    getString(R.string.go_live)
                }
            }
        )
        liveClassBinding.toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Has an effect only for multi-course sessions. The server's default assignee becomes the
     * presenter's selection, while the current user is kept in defaultAssignee for resets after
     * course changes. The assignee row shows only when the stored assignee flag is on.
     */
    private fun setupDefaultAssignee(
        defaultAssignee: AssigneeData?,
        currentUser: AssigneeData?
    ) {
        if (sessionType != BatchTabSource.MULTIPLE_COURSE.value) return
        this.defaultAssignee = currentUser
        presenter.setSelectedAssignee(defaultAssignee)
        if (presenter.getDataManager().getLiveClassAssigneeFlag().isTrue()) {
            liveClassBinding.tvAssigneeLabel.visibility = View.VISIBLE
            liveClassBinding.llAssignee.visibility = View.VISIBLE
            updateAssigneeName()
        }

        // A duplicate is filled from the original session and then turned into a new one. Because
        // this runs at the end of the binds, editing is switched off and sessionId reset to -1
        // only after the form has been filled.
        if (intent.getBooleanExtra("PARAM_IS_DUPLICATE", false)) {
            isEditing = false
            isEditAllowed = false
            sessionId = -1
            liveClassBinding.llDeleteSession.visibility = View.GONE
            liveClassBinding.btnSubmit.text = getString(R.string.schedule)
        }
    }

    /**
     * Opens the preview for the created session id and finishes this screen; isBatch is true when
     * the current user's type is 3.
     */
    private fun navigateToPreview(response: CreateLiveSessionResponseModel) {
        val isBatch = presenter.getCurrentUser().type == 3
        startActivity(
            SessionPreviewActivity.createIntent(
                this,
                isBatch,
                response.data?.sessionId.toString(),
                false,
                "0",
                whoCalledMe,
                null,
                presenter.getOrgId(),
                response.data?.title,
                sessionType,
                isNewServicesEnabled
            )
        )
        finish()
    }

    /**
     * The new-services counterpart of onLiveSessionCreated: it applies the same eligibility,
     * schedule and preview rules to response.session.
     */
    override fun onSessionCreated(response: CreateData) {
        if (response.session.isLiveClassEliglible == 0) {
            if (response.session.showRechargeButton == 1) showRechargeSnackbar(response.message.orEmpty()) else showError(
                response.message
            )
        } else {
            if (scheduledFlag == 1) {
                showMessage(getString(R.string.live_class_is_scheduled))
                (application as ValmeraApplication).getPrimaryEvents().post(LiveClassEvent())
                finish()
                return
            }
            val isBatch: Boolean = presenter.getCurrentUser().type == 3
            startActivity(
                SessionPreviewActivity.createIntent(
                    this,
                    isBatch,
                    response.session.liveSessionId.toString(),
                    false,
                    "0",
                    whoCalledMe,
                    null,
                    presenter.getOrgId(),
                    response.session.title,
                    sessionType,
                    isNewServicesEnabled
                )
            )
            finish()
        }
    }

    override fun onSessionDeleted() {
        // RESULT_OK is set only on the edit-allowed paths. The message, the LiveClassEvent and
        // finish happen in every case.
        if (isEditAllowed) {
            setResult(RESULT_OK)
        }
        showMessage(getString(R.string.live_class_is_deleted))
        (application as ValmeraApplication).getPrimaryEvents().post(LiveClassEvent())
        finish()
    }

    /**
     * Asks for suggestions from a start that DateTimeUtils derives from the current startTime,
     * marked as auto-suggested.
     */
    override fun onShowNextDay() {
        fetchSlotSuggestions(DateTimeUtils.getSuggestionStartTime(startTime), true)
    }

    /**
     * Fills the form from the new-services session with the same two paths as bindLiveSession. Its
     * non-edit path always uses the legacy fetchLiveData.
     */
    override fun onExistingSessionFetched(response: ExistingData) {
        liveClassBinding.etTitle.setText(response.title)

        if (isEditing && isEditAllowed) {
            totalStudents = response.expectedStudents
            updateStudentsText()

            scheduledFlag = 1
            startTime = response.scheduleTime
            val date = Calendar.getInstance().time
            date.time = startTime ?: 0L

            startCalendar?.time = date
            startCalendar?.set(Calendar.SECOND, 0)
            startCalendar?.set(Calendar.MILLISECOND, 0)

            liveClassBinding.tvStartDateTime.text = DateTimeUtils.formatDateTime(date.time)

            sessionType = response.type
            if (sessionType == BatchTabSource.MULTIPLE_COURSE.value &&
                presenter.getOrgDetails()?.isMultipleLiveClassEnabled.isTrue()
            ) {
                // A missing end becomes -1, and only values above 1 reach the calendar and the
                // label.
                endTime = response.expectedEndTime ?: -1L
                if (endTime > 1) {
                    endCalendar.timeInMillis = endTime
                    liveClassBinding.tvEndTimeValue.text = DateTimeUtils.formatMillis(endTime, DateTimeUtils.TIME_PATTERN)
                }
            }

            response.courses?.forEachIndexed { index, course ->
                selectedCourses.add(LiveCourseModel().apply {
                    name = course.name
                    courseId = course.id
                    subscribers = course.subscribers
                    isSelected = 1
                })
                if (index == 0) {
                    val couseName = getCourseName()
                    if (couseName.isNullOrEmpty()) {
                        showPromotedCourse(course.name)
                    }
                }
            }

            updateCourseNames(selectedCourses, false)
            liveClassBinding.btnSubmit.text = getString(R.string.update_schedule)

            liveClassBinding.btnSubmit.background = ContextCompat.getDrawable(this, R.drawable.bg_button_click_color_primary)

            liveClassBinding.switchAttendFromWeb.isChecked = response.isWeb == 1
            liveClassBinding.switchRecordingOnWeb.isChecked = response.showVideoOnWeb == 1

            canSubmit = true
        } else {
            // May fire the schedule listener before startTime is replaced with the stored schedule
            // below.
            liveClassBinding.switchSchedule.isChecked = response.isSchedule == 1

            if (liveClassBinding.switchSchedule.isChecked) {
                startTime = response.scheduleTime
                val date = Calendar.getInstance().time
                date.time = startTime ?: 0L
                startCalendar?.time = date
                startCalendar?.set(Calendar.SECOND, 0)
                startCalendar?.set(Calendar.MILLISECOND, 0)
                liveClassBinding.tvStartDateTime.text = DateTimeUtils.formatDateTime(date.time)
            }
            liveClassBinding.switchAttendFromWeb.isChecked = response.isWeb == 1
            liveClassBinding.switchRecordingOnWeb.isChecked = response.showVideoOnWeb == 1
            entityId = response.entityId
            sessionType = response.type
            presenter.fetchLiveData(entityId, sessionType)
        }
        setupDefaultAssignee(response.defaultAssignee, response.currentUser)
        // Unlike bindLiveSessionV3, this applies the folder, promotion, demo and span settings for
        // every session type.
        liveClassBinding.llGlobalFolder.visibility = response.isglobalFolderEnabled.isTrue().toVisibility()
        response.parentFolderDetails?.let {
            parentFolderId = it.folderId
            liveClassBinding.tvSelectFolder.text = it.folderName
            liveClassBinding.tvSelectFolder.setTextColor(
                ContextCompat.getColor(this, R.color.DE000000)
            )
            liveClassBinding.rbSaveInFolder.isChecked = true
            liveClassBinding.rbSaveInFolder.performClick()
        }
        response.promotedCourseId?.let {
            promotedCourseId = it
            liveClassBinding.cbShareLiveClass.isChecked = promotedCourseId > 0
            updatePromoVisibility(response.isLiveClassShareEnabled.isTrue())
        }

        response.maxDemoTime?.let { maxDemoTime = it }
        response.demoToggleTag?.let {
            liveClassBinding.llAllowJoin.visibility = it.isTrue().toVisibility()
        }
        maxSessionSpan = response.maxSessionSpan ?: -1L
    }

    override fun onSlotSuggestionsFetched(suggestionDataModel: SlotsLiveClassSuggestionDataModel) {
        // Shows the suggestions in a bottom sheet that reports back to this activity through
        // SuggestionCallback.
        val suggestionBottomSheet = SlotSuggestionDialog(suggestionDataModel, this)
        suggestionBottomSheet.show(supportFragmentManager, "SuggestedLiveClassTimeBottomSheet")
    }

    /**
     * Submits the live class when there are no sessions in the list,
     * otherwise shows them in a dialog fragment.
     *
     * @param sessionDataModel The model containing the session list.
     */
    override fun onOverlappingSessionsFetched(sessionDataModel: SessionDataModel) {
        if (sessionDataModel.sessionList.isNullOrEmpty()) {
            submitLiveClass()
            return
        }
        val dialog = SessionTimingDialogFragment.newInstance(sessionDataModel)
        dialog.show(supportFragmentManager, SessionTimingDialogFragment.getTag())
        // The callback is attached after show, and the dialog only reads it when its confirm
        // button is tapped.
        dialog.setCallback(this)
    }

    /**
     * Shows a full-width balloon under the assignee row and dismisses it after 4000 ms;
     * onActivityResult shows it after a course change resets the assignee.
     */
    private fun showAssigneeTooltip() {
        val message = getString(R.string.live_assignee_tooltip_text)
        val builder = Balloon.Builder(this)
        builder.setWidthRatio(1.0f)
        builder.setCornerRadius(8.0f)
        builder.setText(message)
        builder.setTextSize(14.0f)
        builder.setPaddingVertical(12)
        builder.setPaddingHorizontal(16)
        builder.setMarginHorizontal(32)
        builder.setArrowPositionRules(com.skydoves.balloon.ArrowPositionRules.ALIGN_ANCHOR)
        builder.setArrowColorMatchBalloon(true)
        builder.setTextGravity(Gravity.START)
        builder.setArrowOrientation(com.skydoves.balloon.ArrowOrientation.TOP)
        builder.setBackgroundColorResource(R.color.gray_deep_dark)
        builder.setTextColorResource(R.color.white)
        builder.setBalloonAnimation(com.skydoves.balloon.BalloonAnimation.FADE)
        builder.setLifecycleOwner(builder.lifecycleOwner)
        val balloon = builder.build()
        balloon.showAlignBottom(liveClassBinding.llAssignee)
        balloon.dismissWithDelay(4000L)
    }

    /**
     * Confirms before an update is sent. isEditing is true on every path that reaches here. The
     * new-services call gets sessionId -1 and the legacy call gets sessionId. The value passed as
     * status is the attend-from-web flag from submitLiveClass.
     */
    private fun showReschedule(list: IntArray?, status: Int) {
        val icon = R.drawable.ic_publish_dialog
        val reschedule = getString(R.string.reschedule_confirmation)
        val message = getString(R.string.reschedule_confirmation_msg)
        val positiveString = getString(R.string.yes_reschedule)

        val submit = object : ConfirmDialog.ConfirmDialogListener {

            override fun onPositiveClick(flag: Int) {
                if (isNewServicesEnabled) {
                    presenter.createSessionForNewServices(
                        entityId,
                        sessionType,
                        liveClassBinding.etTitle.text.toString(),
                        startTime,
                        scheduledFlag,
                        status,
                        isEditing,
                        -1,
                        liveClassBinding.cbNotifyStudents.isChecked,
                        liveClassBinding.switchRecordingOnWeb.isChecked,
                        paramList,
                        presenter.getSelectedAssignee(),
                        parentFolderId,
                        resolveSessionIdOrEntity(),
                        endTime,
                        list
                    )
                } else {
                    presenter.createLiveSession(
                        list,
                        entityId,
                        sessionType,
                        liveClassBinding.etTitle.text.toString(),
                        startTime,
                        scheduledFlag,
                        status,
                        isEditing,
                        sessionId,
                        liveClassBinding.cbNotifyStudents.isChecked,
                        liveClassBinding.switchRecordingOnWeb.isChecked,
                        presenter.getSelectedAssignee(),
                        parentFolderId,
                        resolveSessionIdOrEntity(),
                        endTime,
                        paramList.stackType ?: ""
                    )
                }
            }

            override fun onNegativeClick(flag: Int) {
                // do nothing
            }
        }

        ConfirmDialog(this, 3, icon, reschedule, message, positiveString, submit).show()
    }

    /**
     * With sharing checked, this returns promotedCourseId if it is positive and entityId
     * otherwise; for example, promotedCourseId -1 with entityId 42 gives 42. With sharing
     * unchecked it returns 0.
     */
    private fun resolveSessionIdOrEntity(): Int {
        return if (liveClassBinding.cbShareLiveClass.isChecked)
            (if (promotedCourseId > 0) promotedCourseId else entityId)
        else 0
    }

    /**
     * The snackbar stays until it is dismissed. Its action opens recharge with request code 9098,
     * and a successful return fetches live data again in onActivityResult.
     */
    private fun showRechargeSnackbar(message: String) {
        val snackbar = Snackbar.make(
            findViewById<View>(R.id.llLayout)!!,
            message,
            Snackbar.LENGTH_INDEFINITE
        )
        snackbar.setTextColor(ContextCompat.getColor(this, R.color.black))
        snackbar.setBackgroundTint(ContextCompat.getColor(this, R.color.color_CEE7F5))
        snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
        snackbar.setAction(
            getString(R.string.recharge_now)
        ) {
            startActivityForResult(
                Intent(this@AgoraLiveClassesActivity, SmsRechargeActivity::class.java).putExtra(
                    "live",
                    true
                ), 9098
            )
        }
        snackbar.show()
    }

    /**
     * Called when the overlap dialog's confirm button is tapped, and submits despite the listed
     * overlaps.
     */
    override fun onConfirm() {
        submitLiveClass()
    }

    /**
     * The final step of every submit path: refresh startTime, block past scheduled starts, log
     * analytics, then create the session or confirm an update through the legacy or new-services
     * call.
     */
    private fun submitLiveClass() {
        val attendFromWeb = if (liveClassBinding.switchAttendFromWeb.isChecked) 1 else 0
        // startTime is refreshed from startCalendar even when the schedule switch is off;
        // scheduledFlag is sent alongside it.
        startCalendar?.let { calendar ->
            startTime = calendar.timeInMillis
            if (calendar.time.before(Calendar.getInstance().time) && scheduledFlag == 1) {
                showSnackbar(getString(R.string.class_time_should_be_after_current_time), true)
                return
            }
        }
        // Analytics failures are logged and never stop the submission.
        if (presenter.isTutor()) {
            try {
                val eventMap = HashMap<String, Any>()
                eventMap["isscheduled"] = scheduledFlag
                eventMap["tutor_id"] = presenter.getDataManager().getTutorId()
                if (sessionType == BatchTabSource.BATCH.value) {
                    eventMap["batch_id"] = entityId
                    AnalyticsTracker.logEvent("batch_details_go_live_now", eventMap, this)
                } else if (sessionType == BatchTabSource.MULTIPLE_COURSE.value) {
                    eventMap["status"] = presenter.getDataManager().getLiveClassAssigneeFlag().isTrue()
                    AnalyticsTracker.logEvent("live_class_assigned", eventMap, this)
                }
            } catch (e: Exception) {
                ErrorLogger.logException(e)
            }
        }
        // Course ids are sent only for multi-course sessions; other types send null.
        val courseIds: IntArray? = if (sessionType == BatchTabSource.MULTIPLE_COURSE.value) {
            getSelectedCourseIds().toIntArray()
        } else {
            null
        }
        if (isNewServicesEnabled) {
            // New sessions are created at once with sessionId -1; edits first go through the
            // reschedule confirmation.
            if (!isEditing) {
                presenter.createSessionForNewServices(
                    entityId,
                    sessionType,
                    liveClassBinding.etTitle.text.toString(),
                    startTime,
                    scheduledFlag,
                    attendFromWeb,
                    isEditing,
                    -1,
                    liveClassBinding.cbNotifyStudents.isChecked,
                    liveClassBinding.switchRecordingOnWeb.isChecked,
                    paramList,
                    presenter.getSelectedAssignee(),
                    parentFolderId,
                    resolveSessionIdOrEntity(),
                    endTime,
                    courseIds
                )
            } else {
                showReschedule(courseIds, attendFromWeb)
            }
        } else if (!isEditing) {
            presenter.createLiveSession(
                courseIds,
                entityId,
                sessionType,
                liveClassBinding.etTitle.text.toString(),
                startTime,
                scheduledFlag,
                attendFromWeb,
                isEditing,
                -1,
                liveClassBinding.cbNotifyStudents.isChecked,
                liveClassBinding.switchRecordingOnWeb.isChecked,
                presenter.getSelectedAssignee(),
                parentFolderId,
                resolveSessionIdOrEntity(),
                endTime,
                paramList.stackType ?: ""
            )
        } else {
            showReschedule(courseIds, attendFromWeb)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // After a successful recharge (request 9098) the entity's live data is fetched again to
        // refresh eligibility and the notice.
        if (requestCode == 9098 && resultCode == RESULT_OK) {
            presenter.fetchLiveData(entityId, sessionType)
        } else if (requestCode == 101 && resultCode == RESULT_OK && data != null) {
            val courseList =
                data.getParcelableArrayListExtra<LiveCourseModel>("PARAM_COURSE_LIST")
            // The returned list replaces the selection and the names are shown with a toast. A
            // null list changes nothing.
            if (courseList != null) {
                selectedCourses.clear()
                selectedCourses.addAll(courseList)
                updateCourseNames(courseList, true)
                // When the assignee feature is on, the selection goes back to the stored current
                // user after a course change, and a tooltip is shown.
                if (presenter.getDataManager().getLiveClassAssigneeFlag().isTrue() && defaultAssignee != null) {
                    presenter.setSelectedAssignee(defaultAssignee)
                    updateAssigneeName()
                    showAssigneeTooltip()
                }
            }
        }
    }

    /**
     * Back always asks for confirmation, and only the exit button finishes the screen.
     */
    override fun onBackPressed() {
        val exit = ConfirmDialogFragment.newInstance(
            getString(R.string.cancel),
            getString(R.string.exit),
            getString(R.string.are_you_sure_want_to_exit_msg),
            null
        )

        exit.setListener(object : ConfirmDialogListener {
            override fun onNegativeClick() {
                exit.dismiss()
            }

            override fun onPositiveClick() {
                exit.dismiss()
                finish()
            }
        })

        exit.show(supportFragmentManager, getString(R.string.exit))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // The menu delete exists only for edits without the in-form delete row.
        if (isEditing && !isEditAllowed) {
            menuInflater.inflate(R.menu.menu_single_option, menu)
            menu.findItem(R.id.option_1).setIcon(R.drawable.ic_chat_delete_new_white)
        }
        return true
    }

    /**
     * Home and the single menu option go through the exit and delete confirmations.
     */
    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        android.R.id.home -> {
            onBackPressed(); true
        }
        R.id.option_1 -> {
            showRemoveConfirmation(); true
        }
        else -> super.onOptionsItemSelected(item)
    }

    private fun showRemoveConfirmation() {
        val icon = R.drawable.ic_delete_dialog
        val reschedule = getString(R.string.remove_confirmation)
        val message = getString(R.string.cancel_this_live_session_msg)
        val positiveString = getString(R.string.yes_remove)

        val submit = object : ConfirmDialog.ConfirmDialogListener {

            override fun onPositiveClick(flag: Int) {
                // New services delete by param list and legacy by sessionId; onSessionDeleted
                // finishes the screen.
                if (isNewServicesEnabled) {
                    presenter.deleteSessionForNewServices(paramList)
                } else presenter.deleteSession(sessionId)
            }

            override fun onNegativeClick(flag: Int) {
                // do nothing
            }
        }

        ConfirmDialog(this, 3, icon, reschedule, message, positiveString, submit).show()
    }

    /**
     * A dialog appears only when both the heading and the alert text are present; otherwise
     * nothing is shown. The button text defaults to okay.
     */
    override fun onCreateSessionError(errorData: CreateSessionErrorModel) {
        var errorDialog: ConfirmDialog? = null
        if (errorData.headingText != null && errorData.alertString != null) {
            val heading = errorData.headingText
            val message = errorData.alertString
            val buttonTxt = errorData.buttonText ?: getString(R.string.okay)

            val submit = object : ConfirmDialog.ConfirmDialogListener {

                override fun onPositiveClick(flag: Int) {
                    presenter.onErrorDialogConfirmed()
                    errorDialog?.dismiss()
                }

                override fun onNegativeClick(flag: Int) {
                    // do nothing
                }
            }
            val dialog = ConfirmDialog(this, 3, R.drawable.ic_publish_dialog, heading, message, buttonTxt, submit)
            // Assigned before show so that the listener, which captures the variable, can dismiss
            // this dialog.
            errorDialog = dialog
            dialog.show()
        }

    }

    override fun onAssigneeSelected(assigneeData: AssigneeData) {
        // Closes the sheet, stores the choice in the presenter and shows its name on the form.
        assigneeSheet?.dismiss()
        presenter.setSelectedAssignee(assigneeData)
        liveClassBinding.tvAssigneeName.text = assigneeData.name
    }

    /**
     * While the sheet is open, a reply is treated as the next page and appended. Otherwise a
     * non-null list opens a new sheet, and the adapter marks the row that matches the presenter's
     * selected user id, or row 0.
     */
    override fun onAssigneesFetched(assigneeList: ArrayList<AssigneeData>?) {
        val sheet = assigneeSheet
        if (sheet != null && sheet.isShowing) {
            assigneeAdapter?.addAssignees(assigneeList)
            return
        }
        if (assigneeList != null) {
            showAssigneeSheet(assigneeList)
        }
        var selectedPosition: Int? = null
        assigneeAdapter?.let {
            selectedPosition = it.indexOfUserId(presenter.getSelectedAssignee()?.userId)
        }
        assigneeAdapter?.setSelectedPosition(selectedPosition ?: 0)
        updateAssigneeName()
    }

    /**
     * Collects the ids of courses with isSelected 1, skips null ids and keeps list order; it can
     * return an empty list.
     */
    private fun getSelectedCourseIds(): ArrayList<Int> {
        val selectedIds = arrayListOf<Int>()

        selectedCourses.forEach {
            if (it.isSelected == 1) {
                it.courseId?.let { courseId -> selectedIds.add(courseId.toInt()) }
            }
        }
        return selectedIds
    }

    /**
     * Shows or hides the advanced options and flips the arrow to match.
     */
    private fun toggleDetails() {
        liveClassBinding.llAdvancedOptions.visibility =
            if (liveClassBinding.llAdvancedOptions.visibility == View.GONE) View.VISIBLE else View.GONE
        if (liveClassBinding.llAdvancedOptions.visibility == View.GONE) {
            liveClassBinding.ivAdvancedArrow.setImageResource(R.drawable.ic_keyboard_arrow_down_24dp)
        } else {
            liveClassBinding.ivAdvancedArrow.setImageResource(R.drawable.ic_arrow_up)
        }
    }

    /**
     * Intent builders. Each one sets the extras that route onCreate to one of its branches.
     */
    companion object {

        /**
         * A multi-course source type sends entityId as PARAM_SESSION_ID along with the duplicate
         * flag, which reaches the multi-course edit branch. Any other type sends PARAM_ENTITY_ID,
         * which reaches the new-session branch when both strings are non-empty.
         */
        fun forType(
            context: Context,
            sourceType: String? = "",
            entityId: String? = "",
            isAgora: Int?,
            creditExhaustMessage: CreditsExhaustedMessage? = null,
            isDuplicate: Boolean = false,
            isNewServicesEnabled: Boolean
        ): Intent {
            return if (sourceType == BatchTabSource.MULTIPLE_COURSE.value.toString()) {
                Intent(context, AgoraLiveClassesActivity::class.java)
                    .putExtra("PARAM_SESSION_ID", entityId)
                    .putExtra("PARAM_TYPE", sourceType)
                    .putExtra("PARAM_IS_AGORA", isAgora)
                    .putExtra("PARAM_CREDIT_EXHAUST_MESSAGE", creditExhaustMessage)
                    .putExtra("PARAM_IS_DUPLICATE", isDuplicate)
                    .putExtra("PARAM_IS_NEW_SERVICES_ENABLED", isNewServicesEnabled)
            } else {
                Intent(context, AgoraLiveClassesActivity::class.java)
                    .putExtra("PARAM_ENTITY_ID", entityId)
                    .putExtra("PARAM_TYPE", sourceType)
                    .putExtra("PARAM_IS_AGORA", isAgora)
                    .putExtra("PARAM_CREDIT_EXHAUST_MESSAGE", creditExhaustMessage)
                    .putExtra("PARAM_IS_NEW_SERVICES_ENABLED", isNewServicesEnabled)
            }
        }

        /**
         * Reaches the new-session branch. It also sets the course name, the schedule flag (0 turns
         * the switch on) and the caller tag.
         */
        fun forCourse(
            context: Context,
            sourceType: String?,
            entityId: String?,
            isAgora: Int?,
            courseName: String?,
            isScheduled: Int?,
            whoCalledMe: String,
            isNewServicesEnabled: Boolean
        ): Intent {
            return Intent(context, AgoraLiveClassesActivity::class.java)
                .putExtra("PARAM_ENTITY_ID", entityId)
                .putExtra("PARAM_TYPE", sourceType)
                .putExtra("PARAM_IS_AGORA", isAgora)
                .putExtra("PARAM_COURSE_NAME", courseName)
                .putExtra("PARAM_IS_SCHEDULED", isScheduled)
                .putExtra("PARAM_WHO_CALLED_ME", whoCalledMe)
                .putExtra("PARAM_IS_NEW_SERVICES_ENABLED", isNewServicesEnabled)
        }

        /**
         * Reaches the session-id branches with the param list and the duplicate flag.
         */
        fun forSessionDuplicate(
            context: Context,
            sessionId: String?,
            paramList: String,
            isNewServicesEnabled: Boolean,
            isDuplicate: Boolean
        ): Intent {
            return Intent(context, AgoraLiveClassesActivity::class.java)
                .putExtra("PARAM_SESSION_ID", sessionId.toString())
                .putExtra("PARAM_LIST", paramList)
                .putExtra("PARAM_IS_NEW_SERVICES_ENABLED", isNewServicesEnabled)
                .putExtra("PARAM_IS_DUPLICATE", isDuplicate)
        }

        /**
         * Without a session id this reaches the param-list branch of onCreate and starts a new
         * session.
         */
        fun forParamListWithCaller(
            context: Context,
            paramList: String,
            whoCalledMe: String,
            isNewServicesEnabled: Boolean
        ): Intent {
            return Intent(context, AgoraLiveClassesActivity::class.java)
                .putExtra("PARAM_LIST", paramList)
                .putExtra("PARAM_WHO_CALLED_ME", whoCalledMe)
                .putExtra("PARAM_IS_NEW_SERVICES_ENABLED", isNewServicesEnabled)
        }

        /**
         * Reaches the session-id branch without a param list. The credit message is bound when
         * live data arrives.
         */
        fun forCreditExhausted(
            context: Context,
            sessionId: String?,
            isAgora: Int?,
            creditExhaustMessage: CreditsExhaustedMessage?,
            isNewServicesEnabled: Boolean
        ): Intent {
            return Intent(context, AgoraLiveClassesActivity::class.java)
                .putExtra("PARAM_SESSION_ID", sessionId)
                .putExtra("PARAM_IS_AGORA", isAgora)
                .putExtra("PARAM_CREDIT_EXHAUST_MESSAGE", creditExhaustMessage)
                .putExtra("PARAM_IS_NEW_SERVICES_ENABLED", isNewServicesEnabled)
        }

        /**
         * With an id, onCreate takes the session-id branch and reads the same param list.
         */
        fun forParamList(
            context: Context,
            sessionId: Int?,
            paramList: String,
            isNewServicesEnabled: Boolean
        ): Intent {
            // A null sessionId is sent as no value, so the param list alone describes the session.
            return Intent(context, AgoraLiveClassesActivity::class.java)
                .putExtra("PARAM_SESSION_ID", sessionId?.toString())
                .putExtra("PARAM_LIST", paramList)
                .putExtra("PARAM_IS_NEW_SERVICES_ENABLED", isNewServicesEnabled)
        }
    }

    /**
     * Dialog listener whose exit button finishes the activity before dismissing, while cancel only
     * dismisses.
     */
    class ExitDialogListener(private val dialog: ConfirmDialogFragment, private val activity: AgoraLiveClassesActivity) : ConfirmDialogListener {
        override fun onPositiveClick() {
            activity.finish()
            dialog.dismiss()
        }

        override fun onNegativeClick() {
            dialog.dismiss()
        }
    }

    /**
     * Dialog listener whose buttons both only dismiss the dialog.
     */
    class DismissDialogListener(private val dialog: ConfirmDialogFragment) : ConfirmDialogListener {
        override fun onPositiveClick() {
            dialog.dismiss()
        }

        override fun onNegativeClick() {
            dialog.dismiss()
        }
    }
}
