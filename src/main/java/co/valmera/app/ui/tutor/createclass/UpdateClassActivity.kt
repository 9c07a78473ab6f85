/*
 * An Android screen that edits one existing class slot of a batch, described by a Timing passed in
 * the launching Intent. onCreate checks the required extras, hands batch details to the injected
 * presenter and fills the form from the Timing. The presenter holds the editing state (selected
 * subject and faculty, start and end times, subject and faculty lists). The pickers write into
 * that state and the views mirror it. Save validates the form, chooses which id and fields to
 * send, calls presenter.updateClass, and the presenter reports success through onClassSaved, which
 * returns RESULT_OK.
 */
package co.valmera.app.ui.tutor.createclass

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import co.valmera.app.R
import co.valmera.app.ui.tutor.createbatch.selectitem.SelectActivity
import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.batch.overview.Timing
import co.valmera.app.data.model.days.Day
import co.valmera.app.ui.base.BaseActivity
import java.util.Calendar
import javax.inject.Inject
import analytics.AnalyticsTracker
import utils.isFlagSet
import utils.isNotNullAndNotEmpty
import utils.isYes
import utils.toVisibility
import utils.AppConstants
import utils.DateUtils2
import utils.DateUtils3
import databinding.ActivityUpdateClassBinding
import dialogs.DatePickerFragment
import dialogs.TimePickerDialogFragment

class UpdateClassActivity : BaseActivity(), CreateClassView {

    /**
     * Filled by injectDependencies, which onCreate calls before any presenter field is read or
     * written.
     */
    @Inject
    lateinit var presenter: CreateClassPresenter<CreateClassView>

    private lateinit var binding: ActivityUpdateClassBinding

    /**
     * Assigned only when all required extras are present; in the error branch of onCreate it stays
     * unset, but listeners and populateViews are never reached there.
     */
    private lateinit var timing: Timing
    /**
     * -1 means absent; onCreate rejects -1, so after setup this always holds a real batch id.
     */
    private var batchId: Int = -1
    /**
     * Optional extra; stays -1 when not passed and is only forwarded to the subject picker and
     * analytics.
     */
    private var courseId: Int = -1

    private var batchOwnerId = -1
    /**
     * Of the owner values, only the uid and name are passed on, through presenter.initBatch.
     */
    private var batchOwnerUid = -1
    private var batchOwnerName = ""
    private lateinit var batchCode: String


    /**
     * Hour and minute are joined with a fixed ":00" seconds part, so the presenter keeps a
     * three-part time string while the label shows the DateUtils2.formatTime rendering.
     */
    private fun onEndTimeSet(hour: Int, minute: Int) {
        val selectedTime =
            "${DateUtils2.pad(hour.toString())}:${DateUtils2.pad(minute.toString())}:00"
        presenter.endTime = selectedTime
        binding.tvEndDate.text = DateUtils2.formatTime(selectedTime)
    }

    /**
     * Mirrors onEndTimeSet; the stored start time is what presenter.isEndTimeAfterStart later
     * compares against.
     */
    private fun onStartTimeSet(hour: Int, minute: Int) {
        val selectedTime =
            "${DateUtils2.pad(hour.toString())}:${DateUtils2.pad(minute.toString())}:00"
        presenter.startTime = selectedTime
        binding.tvStartDate.text = DateUtils2.formatTime(selectedTime)
    }

    /**
     * The chosen date is kept only as label text: saveClass reads tvSelectDate back, and the
     * presenter never receives the date.
     */
    private fun onDateClicked(view: View?) {
        val calendar: Calendar = Calendar.getInstance()

        val datePickerFragment = DatePickerFragment()
        datePickerFragment.setDate(
            calendar[Calendar.YEAR],
            calendar[Calendar.MONTH],
            calendar[Calendar.DAY_OF_MONTH]
        )

        // A second Calendar gives the current moment as the lower bound, separate from the one the
        // listener will mutate.
        val instance = Calendar.getInstance()
        datePickerFragment.setMinDate(instance.timeInMillis)

        datePickerFragment.setOnDateSetListener { year, month, dayOfMonth ->
            onDateSet(
                calendar,
                year,
                month,
                dayOfMonth
            )
        }
        datePickerFragment.show(supportFragmentManager, DatePickerFragment.TAG)
    }

    /**
     * Month follows Calendar's zero-based numbering as delivered by the picker; the calendar keeps
     * its time of day, but only the date is formatted for display.
     */
    private fun onDateSet(
        calendar: Calendar,
        year: Int,
        month: Int,
        dayOfMonth: Int
    ) {
        calendar.set(Calendar.YEAR, year)
        calendar.set(Calendar.MONTH, month)
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
        binding.tvSelectDate.text = DateUtils3.formatDate(
            calendar.time,
            DateUtils3.DISPLAY_DATE_FORMAT
        )
    }

    /**
     * Both pickers share request code 1234; onActivityResult tells them apart by the returned
     * param_add_option_type, not by the request code.
     */
    private fun onSubjectClicked(view: View?) {
        val intent = Intent(this@UpdateClassActivity, SelectActivity::class.java)
        intent.putParcelableArrayListExtra("param_selectable_list", presenter.getSubjects())
        intent.putExtra("param_selected_item", presenter.selectedSubject)
        intent.putExtra("param_add_option_type", AppConstants.AddOptionType.Subject)
        intent.putExtra("param_add_option_id", batchId)
        // The subject picker gets batchId as the add-option id along with the key name "batchId"
        // and the course id, while the faculty picker gets batchCode instead.
        intent.putExtra("PARAM_ADD_SUBJECT_KEY", "batchId")
        intent.putExtra("PARAM_COURSE_KEY", courseId)
        startActivityForResult(intent, 1234)
    }

    private fun onFacultyClicked(view: View?) {
        val intent = Intent(this@UpdateClassActivity, SelectActivity::class.java)
        intent.putParcelableArrayListExtra("param_selectable_list", presenter.getFaculties())
        intent.putExtra("param_selected_item", presenter.selectedFaculty)
        intent.putExtra("param_add_option_type", AppConstants.AddOptionType.Faculty)
        intent.putExtra("param_add_option_id", batchCode)
        startActivityForResult(intent, 1234)
    }

    private fun onSaveClicked(view: View?) {
        saveClass()
    }

    /**
     * Three cases: a one-time class sends its classId with the class name and the displayed date
     * text; a class the presenter calls recurring sends classId with no name or date; any other
     * sends timing.id instead of classId.
     */
    private fun saveClass() {
        if (validateInputs()) {
            if (timing.isOneTimeClass.isYes()) {
                presenter.updateClass(
                    timing.classId,
                    batchId,
                    binding.tvClassName.text.toString(),
                    binding.tvSelectDate.text.toString(),
                    timing.isOneTimeClass
                )
            } else if (presenter.isRecurring()) {
                presenter.updateClass(
                    timing.classId,
                    batchId,
                    null,
                    null,
                    AppConstants.YesNo.NO.value
                )
            } else {
                presenter.updateClass(
                    timing.id,
                    batchId,
                    null,
                    null,
                    AppConstants.YesNo.NO.value
                )
            }
        }
    }

    /**
     * Date, class-name and date-picker sections are shown only for one-time classes, and the
     * subject row only for the others; the time section is always visible.
     */
    private fun populateViews() {
        binding.dateSection.visibility = timing.isOneTimeClass.isYes().toVisibility()
        binding.classNameSection.visibility = timing.isOneTimeClass.isYes().toVisibility()
        binding.dateLayout.visibility = timing.isOneTimeClass.isYes().toVisibility()

        binding.timeSection.visibility = View.VISIBLE

        if (timing.isOneTimeClass.isYes()) {
            binding.subjectTitle.visibility = View.GONE
            binding.subjectLayout.visibility = View.GONE

            binding.tvClassName.text = timing.subjectName
            binding.tvSelectDate.text = DateUtils3.convertDate(
                timing.date,
                "yyyy-MM-dd",
                DateUtils3.DISPLAY_DATE_FORMAT
            )
        } else {
            binding.subjectTitle.visibility = View.VISIBLE
            binding.subjectLayout.visibility = View.VISIBLE

            val subject = NameId()
            // When the Timing has no subject name a placeholder string is shown, but the id still
            // comes from timing.subjectId, and validation checks only that id.
            subject.name = timing.subjectName ?: getString(R.string.temp_in_caps)
            subject.id = timing.subjectId
            presenter.selectedSubject = subject
            binding.tvSubject.text = presenter.selectedSubject?.name
            binding.tvSubject.setTextColor(resources.getColor(R.color.color_DE000000))

        }

        val faculty = NameId()
        faculty.name = timing.facultyName ?: getString(R.string.temp_in_caps)
        faculty.id = timing.facultyId
        presenter.selectedFaculty = faculty



        // Recurring timings pass through DateUtils3.convertTime before being stored; other timings
        // keep their start and end strings unchanged.
        if (presenter.isRecurring()) {
            presenter.startTime = DateUtils3.convertTime(timing.start)
            presenter.endTime = DateUtils3.convertTime(timing.end)
        } else {
            presenter.startTime = timing.start
            presenter.endTime = timing.end
        }

        binding.tvFaculty.text = presenter.selectedFaculty?.name
        binding.tvFaculty.setTextColor(resources.getColor(R.color.color_DE000000))

        // An empty stored time leaves the label blank, which validateInputs then rejects for
        // one-time classes.
        if (presenter.startTime.isNotNullAndNotEmpty()) {
            binding.tvStartDate.text = DateUtils2.formatTime(presenter.startTime)
        }
        if (presenter.endTime.isNotNullAndNotEmpty()) {
            binding.tvEndDate.text = DateUtils2.formatTime(presenter.endTime)
        }
    }

    /**
     * The picker opens at the currently stored end time, parsed by Day.getHour and Day.getMinute.
     */
    private fun showEndTimePicker() {
        hideKeyboard()
        val timePicker = TimePickerDialogFragment()
        timePicker.setTime(
            Day.getHour(presenter.endTime),
            Day.getMinute(presenter.endTime),
            false
        )
        timePicker.setOnTimeSetListener { hour, minute -> onEndTimeSet(hour, minute) }
        timePicker.show(supportFragmentManager, TimePickerDialogFragment.TAG)
    }

    private fun showStartTimePicker() {
        hideKeyboard()
        val timePicker = TimePickerDialogFragment()
        timePicker.setTime(
            Day.getHour(presenter.startTime),
            Day.getMinute(presenter.startTime),
            false
        )
        timePicker.setOnTimeSetListener { hour, minute -> onStartTimeSet(hour, minute) }
        timePicker.show(supportFragmentManager, TimePickerDialogFragment.TAG)
    }

    /**
     * Called only after the Intent extras are accepted, so every handler can rely on timing and
     * batchCode being set.
     */
    private fun setListeners() {
        binding.let {
            it.dateLayout.setOnClickListener { v -> onDateClicked(v) }
            it.subjectLayout.setOnClickListener { v -> onSubjectClicked(v) }
            it.facultyLayout.setOnClickListener { v -> onFacultyClicked(v) }
            it.saveButton.setOnClickListener { v -> onSaveClicked(v) }
            it.startTimeLayout.setOnClickListener { v -> onStartTimeClicked(v) }
            it.endTimeLayout.setOnClickListener { v -> onEndTimeClicked(v) }
        }
    }

    private fun onStartTimeClicked(view: View?) {
        showStartTimePicker()
    }

    private fun onEndTimeClicked(view: View?) {
        showEndTimePicker()
    }

    /**
     * Injection must come first: attachView is called on the presenter that inject supplies.
     */
    private fun injectDependencies() {
        getActivityComponent().inject(this)
        presenter.attachView(this)
    }

    /**
     * Checks run in order and stop at the first failure, so only one message appears per save
     * attempt.
     */
    private fun validateInputs(): Boolean {
        if (!timing.isOneTimeClass.isFlagSet()) {
            // An id of 0 passes, while -1 or lower is treated as no selection.
            if (presenter.selectedSubject == null || presenter.selectedSubject!!.id <= -1) {
                showToast(R.string.select_subject)
                return false
            }
        } else {
            // For one-time classes the checks read the visible label text rather than presenter
            // state.
            if (binding.tvClassName.text.isEmpty()) {
                showMessage(getString(R.string.select_class_name))
                return false
            }

            if (binding.tvSelectDate.text.isEmpty()) {
                showMessage(getString(R.string.select_date))
                return false
            }

            if (binding.tvStartDate.text.isEmpty()) {
                showMessage(getString(R.string.select_start_end_time))
                return false
            }

            if (binding.tvEndDate.text.isEmpty()) {
                showMessage(getString(R.string.select_start_end_time))
                return false
            }
        }

        // Runs for every class type, after the type-specific checks.
        if (presenter.isEndTimeAfterStart().not()) {
            showMessage(getString(R.string.end_time_should_be_after_start_time))
            return false
        }

        if (presenter.selectedFaculty == null || presenter.selectedFaculty!!.id <= -1) {
            showToast(R.string.select_faculty)
            return false
        }

        return true
    }

    companion object {
    }

    override fun showLoading() {}

    override fun hideLoading() {}

    override fun onTimingError() {}

    override fun onSubjectsEmpty() {}

    /**
     * The result Intent carries no data, so the caller learns only that the save succeeded.
     */
    override fun onClassSaved() {
        AnalyticsTracker.trackEvent(
            "Timetable_edit class save click",
            getAnalyticsParams(),
            this@UpdateClassActivity
        )
        showToast(R.string.class_uploaded_successfully)
        setResult(RESULT_OK, Intent())
        finish()
    }

    /**
     * Since onCreate rejects batchId -1, the batch branch is the one taken once this screen is set
     * up; tutorId is added only when the presenter reports a tutor user.
     */
    fun getAnalyticsParams(): HashMap<String, Any?> {
        val hashMap = HashMap<String, Any?>()
        if (batchId != -1) {
            hashMap["BatchId"] = batchId
            hashMap["BatchCode"] = batchCode
        } else {
            hashMap["CourseId"] = courseId
        }
        if (presenter.isTutor()) {
            hashMap["tutorId"] = presenter.getUser().id
        }

        return hashMap
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1234) {
            // The safe cast gives null when the extra is missing or of another type, and then
            // neither branch below acts.
            val addOptionType = data?.getSerializableExtra(
                "param_add_option_type"
            ) as? AppConstants.AddOptionType
            when (resultCode) {
                RESULT_OK -> {
                    if (addOptionType == AppConstants.AddOptionType.Subject) {
                        // A missing list becomes an empty one; a missing selected item sets the
                        // selection to null, which validateInputs then reports as no subject
                        // chosen.
                        presenter.subjects = data?.getParcelableArrayListExtra("param_selectable_list") ?: arrayListOf()
                        presenter.selectedSubject = data?.getParcelableExtra("param_selected_item")

                        binding.tvSubject.text = presenter.selectedSubject?.name
                        binding.tvSubject.setTextColor(
                            resources.getColor(
                                R.color.color_DE000000
                            )
                        )
                    } else if (addOptionType == AppConstants.AddOptionType.Faculty) {
                        // Same handling as the subject branch: a missing selected item clears the
                        // faculty selection, and validation then asks for a faculty.
                        presenter.faculties = data?.getParcelableArrayListExtra("param_selectable_list") ?: arrayListOf()
                        presenter.selectedFaculty = data?.getParcelableExtra("param_selected_item")

                        binding.tvFaculty.text = presenter.selectedFaculty?.name
                        binding.tvFaculty.setTextColor(
                            resources.getColor(
                                R.color.color_DE000000
                            )
                        )
                    }
                }
                // Even when the picker is cancelled, its list replaces the presenter's, so items
                // added inside the picker are kept. If data comes back without a list, the list becomes empty.
                RESULT_CANCELED -> {
                    if (addOptionType == AppConstants.AddOptionType.Subject) {
                        presenter.subjects = data?.getParcelableArrayListExtra("param_selectable_list") ?: arrayListOf()
                    } else if (addOptionType == AppConstants.AddOptionType.Faculty) {
                        presenter.faculties = data?.getParcelableArrayListExtra("param_selectable_list") ?: arrayListOf()
                    }
                }
            }
        }
    }

    /**
     * View binding and the toolbar are set up before injection, and injection comes before any
     * extra is read, so the presenter exists when its fields are assigned.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityUpdateClassBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        injectDependencies()

        // A batch id extra equal to -1 is treated the same as a missing one.
        if (intent == null || intent.getStringExtra("PARAM_BATCH_CODE") == null
            || intent.getParcelableExtra<Timing>("PARAM_TIMING") == null
            || intent.getIntExtra("PARAM_BATCH_ID", -1) == -1) {
            showToast(R.string.error_while_updating_batch)
            finish()
        } else {

            // Non-null here because the check above required this extra and the Timing.
            batchCode = intent.getStringExtra("PARAM_BATCH_CODE")!!
            batchId = intent.getIntExtra("PARAM_BATCH_ID", -1)
            courseId = intent.getIntExtra("PARAM_COURSE_ID", -1)
            timing = intent.getParcelableExtra<Timing>("PARAM_TIMING")!!
            batchOwnerId = intent.getIntExtra("PARAM_BATCH_OWNER_ID", -1)
            batchOwnerUid = intent.getIntExtra("PARAM_BATCH_OWNER_UID", -1)
            batchOwnerName = intent.getStringExtra("PARAM_BATCH_OWNER_NAME") ?: ""

            // The batch id and batch details reach the presenter before populateViews writes its
            // selections and times.
            presenter.batchId = batchId
            presenter.initBatch(batchCode, batchOwnerUid, batchOwnerName)

            setListeners()
            populateViews()
        }


    }

    /**
     * The view is detached before the activity is torn down.
     */
    override fun onDestroy() {
        presenter.detachView()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Finishing here sets no result, so the caller receives Android's default
            // RESULT_CANCELED.
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
