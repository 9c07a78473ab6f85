/*
 * Adds classes to an existing batch, either as recurring weekdays with per-day timings or as one
 * dated one-time class. The activity reads batch details from its launch intent and hands them to
 * an injected CreateClassPresenter. Selections live in three places: the DayAdapter list holds
 * weekdays and timings, the presenter holds subject, faculty and one-time start/end times, and the
 * bound text views hold the one-time name, date and displayed times. Subject and faculty are
 * picked in SelectActivity and return through onActivityResult, while dates and times come from
 * picker dialog fragments. Done runs validateInputs, then saveClass sends either the day list or
 * one built Timing to presenter.saveTimings, and onClassCreated returns the day list to the caller
 * and finishes.
 */
package co.valmera.app.ui.tutor.createclass

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import co.valmera.app.R
import co.valmera.app.ui.tutor.createbatch.selectitem.SelectActivity
import co.valmera.app.data.model.batch.overview.Timing
import co.valmera.app.data.model.days.Day
import co.valmera.app.data.model.days.DayV2
import co.valmera.app.ui.base.BaseActivity
import java.util.Calendar
import javax.inject.Inject
import androidx.core.content.ContextCompat
import analytics.AnalyticsTracker
import utils.AppConstants
import utils.DateUtils2
import utils.DateUtils3
import utils.ErrorLogger
import databinding.ActivityCreateClassBinding
import dialogs.DatePickerFragment
import dialogs.TimePickerDialogFragment
import utils.ViewUtils

/**
 * Acts as the presenter's CreateClassView and as the DayAdapter's listener, so taps on day rows
 * and timing cells come back here to be toggled or re-timed.
 */
class CreateClassActivity : BaseActivity(), CreateClassView, DayAdapter.DayListener {
    lateinit var binding: ActivityCreateClassBinding

    @Inject
    lateinit var presenter: CreateClassPresenter<CreateClassView>

    /**
     * Set only on the valid-intent path of onCreate; trackScreenEvent and onClassCreated read it,
     * so they rely on onCreate having taken that path.
     */
    lateinit var batchName: String
    /**
     * Null until setupAdapter runs; holds the selected days, and every day toggle rebuilds its
     * contents through setDays.
     */
    var dayAdapter: DayAdapter? = null
    /**
     * -1 means no batch; onCreate closes the screen in that case, and trackScreenEvent leaves
     * batch_id out of analytics while it is -1.
     */
    var batchId = -1
    var courseId = -1
    var batchOwnerId = -1
    var batchOwnerUid = -1
    var batchOwnerName = ""
    var batchCode: String? = null
    /**
     * Date passed in as yyyy-MM-dd; showOneTimeClassUi reformats it into the date field.
     */
    var selectedDate: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCreateClassBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        injectDependencies()
        // The batch id is the one required extra: without it the screen shows an error and closes
        // before building any UI.
        if (intent != null && intent.getIntExtra("PARAM_BATCH_ID", -1) != -1) {
            batchCode = intent.getStringExtra("PARAM_BATCH_CODE")
            batchName = intent.getStringExtra("PARAM_BATCH_NAME") ?: ""
            batchId = intent.getIntExtra("PARAM_BATCH_ID", -1)
            courseId = intent.getIntExtra("PARAM_COURSE_ID", -1)
            batchOwnerId = intent.getIntExtra("PARAM_BATCH_OWNER_ID", -1)
            batchOwnerName = intent.getStringExtra("PARAM_BATCH_OWNER_NAME")!!
            batchOwnerUid = intent.getIntExtra("PARAM_BATCH_OWNER_UID", -1)
            selectedDate=intent.getStringExtra("PARAM_DATE_SELECTED")
            // Presenter calls come after injectDependencies, which attaches this view;
            // setupAdapter runs last because setupClickListeners may pre-toggle a day from the
            // intent and needs the adapter to exist.
            presenter.fetchBatchDetails(batchId)
            presenter.setBatchDetails(batchCode,batchOwnerUid, batchOwnerName)
            setupAdapter()
        } else {
            showError(this.getString(R.string.error_in_displaying_batch))
            finish()
            return
        }
    }

    override fun onDestroy() {
        // Pairs with the attachView call made in injectDependencies.
        presenter.detachView()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when {
            // The toolbar up arrow closes the screen without setting a result.
            item.itemId == android.R.id.home -> {
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onTimingsLoaded() {

    }

    override fun showEmptyState() {

    }

    /**
     * Does nothing when the presenter has no selected subject; otherwise shows its name in the
     * darker colour used for chosen values.
     */
    override fun showSelectedSubject() {
        presenter.getSelectedSubject()?.let {
            binding.subjectTV.text = it.name
            binding.subjectTV.setTextColor(resources.getColor(R.color.color_DE000000))
        }
    }

    /**
     * Same pattern as showSelectedSubject, for the faculty label.
     */
    override fun showSelectedFaculty() {
        presenter.getSelectedFaculty()?.let {
            binding.facultyTV.text = it.name
            binding.facultyTV.setTextColor(resources.getColor(R.color.color_DE000000))
        }
    }

    /**
     * Starts with an empty day list; click listeners and the initial visibility state are set up
     * only after the adapter exists.
     */
    private fun setupAdapter() {
        dayAdapter = DayAdapter(ArrayList(), this)
        binding.daysList.adapter = dayAdapter
        setupClickListeners()
        updateViewVisibility()
    }

    private fun injectDependencies() {
        getAppComponent().inject(this)
        presenter.attachView(this)
    }

    private fun setupClickListeners() {
        binding.classTypeGroup.setOnCheckedChangeListener { _, checkedId -> onClassTypeChecked(checkedId) }
        binding.day1TV.setOnClickListener { v -> onSundayClicked(v) }
        binding.day2TV.setOnClickListener { v -> onMondayClicked(v) }
        binding.day3TV.setOnClickListener { v -> onTuesdayClicked(v) }
        binding.day4TV.setOnClickListener { v -> onWednesdayClicked(v) }
        binding.day5TV.setOnClickListener { v -> onThursdayClicked(v) }
        binding.day6TV.setOnClickListener { v -> onFridayClicked(v) }
        binding.day7TV.setOnClickListener { v -> onSaturdayClicked(v) }
        binding.subjectBtn.setOnClickListener { v -> onSubjectClicked(v) }
        binding.facultyBtn.setOnClickListener { v -> onFacultyClicked(v) }
        binding.dateBtn.setOnClickListener { v -> onDateClicked(v) }
        binding.startTimeBtn.setOnClickListener { v -> onStartTimeClicked(v) }
        binding.endTimeBtn.setOnClickListener { v -> onEndTimeClicked(v) }
        binding.doneBtn.setOnClickListener { v -> onDoneClicked(v) }

        // A caller can preselect a day; both the number and its display name must be present, and
        // -1 or an empty name skips the toggle.
        if (intent.hasExtra("PARAM_DAY_SELECTED") && intent.hasExtra("PARAM_DAY_SELECTED_STR")) {
            val dayNumber = intent.getIntExtra("PARAM_DAY_SELECTED", -1)
            val dayName = intent.getStringExtra("PARAM_DAY_SELECTED_STR") ?: ""
            if (dayNumber != -1 && !TextUtils.isEmpty(dayName)) {
                toggleDaySelection(dayNumber, dayName)
            }
        }
    }

    /**
     * Builds analytics attributes and sends them; any exception is logged rather than thrown, so a
     * tracking failure does not stop the tap that triggered it.
     */
    private fun trackScreenEvent(eventName: String) {
        try {
            val eventAttributes = HashMap<String, Any>()
            // tutor_id is added only when the presenter reports a tutor user.
            if (presenter.isTutor())
                eventAttributes.put("tutor_id", presenter.getUser().id)
            if (batchId != -1)
                eventAttributes.put("batch_id", batchId)
            eventAttributes.put("batch_name", batchName)
            eventAttributes.put("screen_name", "create_classes_screen")
            AnalyticsTracker.trackEvent(eventName, eventAttributes, this)
        } catch (e: Exception) {
            ErrorLogger.logError(e)
        }
    }

    /**
     * Day numbers are Calendar constants minus one, so Sunday is 0 and Saturday is 6;
     * toggleDaySelection maps them back to chips day1TV to day7TV.
     */
    private fun onSundayClicked(view: View) {
        toggleDaySelection(Calendar.SUNDAY - 1, getString(R.string.sunday))
    }

    private fun onMondayClicked(view: View) {
        toggleDaySelection(Calendar.MONDAY - 1, getString(R.string.monday))
    }

    private fun onTuesdayClicked(view: View) {
        toggleDaySelection(Calendar.TUESDAY - 1, getString(R.string.tuesday))
    }

    private fun onWednesdayClicked(view: View) {
        toggleDaySelection(Calendar.WEDNESDAY - 1, getString(R.string.wednesday))
    }

    private fun onThursdayClicked(view: View) {
        toggleDaySelection(Calendar.THURSDAY - 1, getString(R.string.thursday))
    }

    private fun onFridayClicked(view: View) {
        toggleDaySelection(Calendar.FRIDAY - 1, getString(R.string.friday))
    }

    private fun onSaturdayClicked(view: View) {
        toggleDaySelection(Calendar.SATURDAY - 1, getString(R.string.saturday))
    }

    private fun onSubjectClicked(view: View) {
        // Both pickers use request code 1234; onActivityResult tells them apart by the add-option
        // type read from the result data.
        val intent = Intent(this, SelectActivity::class.java)
        intent.putParcelableArrayListExtra("param_selectable_list", presenter.getSubjects())
        intent.putExtra("param_selected_item", presenter.getSelectedSubject())
        intent.putExtra("param_add_option_type", AppConstants.AddOptionType.Subject)
        intent.putExtra("param_add_option_id", batchId)
        // The subject picker also gets the course id and a key naming batchId, which the faculty
        // picker does not.
        intent.putExtra("PARAM_ADD_SUBJECT_KEY", "batchId")
        intent.putExtra("PARAM_COURSE_KEY", courseId)
        startActivityForResult(intent, 1234)
    }

    private fun onFacultyClicked(view: View) {
        val intent = Intent(this, SelectActivity::class.java)
        intent.putParcelableArrayListExtra("param_selectable_list", presenter.getFaculties())
        intent.putExtra("param_selected_item", presenter.getSelectedFaculty())
        intent.putExtra("param_add_option_type", AppConstants.AddOptionType.Faculty)
        // The faculty picker is keyed by the batch code rather than the numeric batch id.
        intent.putExtra("param_add_option_id", batchCode)
        startActivityForResult(intent, 1234)
    }

    private fun onDateClicked(view: View) {
        // The picker opens on today and cannot go earlier than the current moment; this same
        // Calendar instance is overwritten in onDateSet.
        val calendar = Calendar.getInstance()
        val datePickerFragment = DatePickerFragment()
        datePickerFragment.setDate(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        )
        datePickerFragment.setMinDate(Calendar.getInstance().timeInMillis)
        datePickerFragment.setOnDateSetListener { year, month, dayOfMonth ->
            onDateSet(
                    calendar, year, month, dayOfMonth
            )
        }
        datePickerFragment.show(supportFragmentManager, DatePickerFragment.TAG)
    }

    private fun onDateSet(calendar: Calendar, year: Int, month: Int, dayOfMonth: Int) {
        calendar.set(Calendar.YEAR, year)
        calendar.set(Calendar.MONTH, month)
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
        // The chosen date lives only in this text view; validateInputs and saveClass read it back,
        // so it must stay in DateUtils3.DATE_FORMAT.
        binding.tvSelectDate.text = DateUtils3.formatDate(calendar.time, DateUtils3.DATE_FORMAT)
    }

    private fun onStartTimeClicked(view: View) {
        showTimePicker(binding.tvStartTime, true)
    }

    private fun onEndTimeClicked(view: View) {
        showTimePicker(binding.tvSelectEndTime, false)
    }

    private fun onDoneClicked(view: View) {
        // Tracking happens on every Done tap, before validation and whatever its outcome.
        trackScreenEvent("batch_timetable_add_class_done")
        saveClass()
    }

    /**
     * Switching the radio swaps between the recurring-days form and the one-time form; other ids
     * are ignored.
     */
    private fun onClassTypeChecked(checkedId: Int) {
        when (checkedId) {
            R.id.radio_regular_class -> showRegularClassUi()
            R.id.radio_one_time_class -> showOneTimeClassUi()
        }
    }

    /**
     * Writes a picked time into one timing of a recurring day as a string built from the padded
     * hour and minute plus :00, then has the adapter redraw that day row; unlike the one-time
     * path, no 12-hour conversion happens here.
     */
    private fun setDayTime(
            isStartTime: Boolean,
            day: DayV2,
            timingDayPosition: Int,
            dayPosition: Int,
            hourOfDay: Int,
            minute: Int
    ) {
        val newTime = DateUtils2.padTwoDigits(hourOfDay.toString()) + ":" + DateUtils2.padTwoDigits(minute.toString()) + ":00"
        if (isStartTime)
            day.timingList[timingDayPosition].dayStartTime = newTime
        else
            day.timingList[timingDayPosition].dayEndTime = newTime
        dayAdapter?.updateDay(day, dayPosition)
    }

    /**
     * Toggles one weekday: the adapter list is re-keyed by dayNumber, the day is removed if
     * present or added as a new selected DayV2 if not, and the chip colours follow. For example,
     * tapping Monday (1) when only Sunday (0) is listed adds DayV2(Monday, 1, true) and paints
     * day2TV white on blue; tapping it again removes it and restores the plain white chip.
     */
    private fun toggleDaySelection(dayNumber: Int, dayName: String) {
        val days = dayAdapter?.list
        var textView: TextView? = null

        when (dayNumber) {
            Calendar.SUNDAY - 1 -> textView = binding.day1TV
            Calendar.MONDAY - 1 -> textView = binding.day2TV
            Calendar.TUESDAY - 1 -> textView = binding.day3TV
            Calendar.WEDNESDAY - 1 -> textView = binding.day4TV
            Calendar.THURSDAY - 1 -> textView = binding.day5TV
            Calendar.FRIDAY - 1 -> textView = binding.day6TV
            Calendar.SATURDAY - 1 -> textView = binding.day7TV
        }

        // Keying by dayNumber keeps at most one entry per weekday, whether the toggle came from a
        // chip or from the adapter.
        val dayListMap = HashMap<Int, DayV2>()
        if (days != null) {
            for (day in days) {
                dayListMap[day.dayNumber] = day
            }
        }
        // An unknown dayNumber leaves the map unchanged, yet setDays below still runs with the
        // rebuilt values.
        if (textView != null) {
            ErrorLogger.getDrawable(R.drawable.shape_circle_filled_white, this@CreateClassActivity)
            if (dayListMap.containsKey(dayNumber)) {
                dayListMap.remove(dayNumber)
                textView.setTextColor(ContextCompat.getColor(this@CreateClassActivity, R.color.color_DE000000))
                textView.background = ErrorLogger.getDrawable(R.drawable.shape_circle_filled_white, this@CreateClassActivity)
            } else {
                dayListMap[dayNumber] = DayV2(dayName, dayNumber, true)
                textView.setTextColor(ContextCompat.getColor(this@CreateClassActivity, R.color.white))
                textView.background = ErrorLogger.getDrawable(R.drawable.shape_circle_filled_white_blue, this@CreateClassActivity)
            }
        }
        // The adapter receives the HashMap's values in the map's iteration order, not the order in
        // which days were tapped.
        dayAdapter?.setDays(dayListMap.values)
    }

    /**
     * Recurring form: days, subject and faculty are shown and every one-time field (name, date,
     * start and end time) is hidden.
     */
    private fun showRegularClassUi() {
        binding.selectDaysTV.visibility = View.VISIBLE
        binding.subjectBtn.visibility = View.VISIBLE
        binding.subjectLayout.visibility = View.VISIBLE
        binding.facultyLayout.visibility = View.VISIBLE
        binding.daysList.visibility = View.VISIBLE
        binding.classNameLabel.visibility = View.GONE
        binding.classNameBtn.visibility = View.GONE
        binding.startTimeLabel.visibility = View.GONE
        binding.dateLabel.visibility = View.GONE
        binding.dateBtn.visibility = View.GONE
        binding.startTimeBtn.visibility = View.GONE
        binding.endTimeLabel.visibility = View.GONE
        binding.endTimeBtn.visibility = View.GONE
    }

    /**
     * The one-time form is the inverse of showRegularClassUi, and also prefills the date field by
     * converting the yyyy-MM-dd selectedDate extra to DATE_FORMAT.
     */
    private fun showOneTimeClassUi() {
        binding.selectDaysTV.visibility = View.GONE
        binding.subjectBtn.visibility = View.GONE
        binding.subjectLayout.visibility = View.GONE
        binding.facultyLayout.visibility = View.GONE
        binding.daysList.visibility = View.GONE
        binding.classNameLabel.visibility = View.VISIBLE
        binding.classNameBtn.visibility = View.VISIBLE
        binding.startTimeLabel.visibility = View.VISIBLE
        binding.dateLabel.visibility = View.VISIBLE
        binding.dateBtn.visibility = View.VISIBLE
        binding.startTimeBtn.visibility = View.VISIBLE
        binding.endTimeLabel.visibility = View.VISIBLE
        binding.endTimeBtn.visibility = View.VISIBLE
        binding.tvSelectDate.setText(DateUtils3.convertDate(selectedDate, "yyyy-MM-dd", DateUtils3.DATE_FORMAT))
    }

    /**
     * Visibility of the one-time fields, the dot view and the class-type group all comes from
     * ViewUtils.getVisibility(presenter.isRegularClass()). When that flag is true the regular
     * radio is checked here, which fires the listener set in setupClickListeners and shows the
     * recurring form, so this must run after those listeners exist.
     */
    private fun updateViewVisibility() {
        binding.classNameBtn.visibility = ViewUtils.getVisibility(presenter.isRegularClass())
        binding.dateBtn.visibility = ViewUtils.getVisibility(presenter.isRegularClass())
        binding.startTimeBtn.visibility = ViewUtils.getVisibility(presenter.isRegularClass())
        binding.endTimeBtn.visibility = ViewUtils.getVisibility(presenter.isRegularClass())
        binding.classNameLabel.visibility = ViewUtils.getVisibility(presenter.isRegularClass())
        binding.dateLabel.visibility = ViewUtils.getVisibility(presenter.isRegularClass())
        binding.startTimeLabel.visibility = ViewUtils.getVisibility(presenter.isRegularClass())
        binding.endTimeLabel.visibility = ViewUtils.getVisibility(presenter.isRegularClass())
        binding.dotSV.visibility = ViewUtils.getVisibility(presenter.isRegularClass())
        binding.classTypeGroup.visibility = ViewUtils.getVisibility(presenter.isRegularClass())
        if (presenter.isRegularClass())
            binding.radioRegularClass.isChecked = true

    }

    /**
     * Opens a time picker preset to the current hour and minute; the pick goes to onTimeSet along
     * with the target text view and whether it is the start or end time.
     */
    private fun showTimePicker(textView: TextView, isStartTimePicker: Boolean) {
        val calendar = Calendar.getInstance()

        val startTimePickerFragment = TimePickerDialogFragment()
        startTimePickerFragment.setTime(
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                false
        )
        startTimePickerFragment.setOnTimeSetListener { hourOfDay, minute ->
            onTimeSet(
                    isStartTimePicker, textView, hourOfDay, minute
            )
        }
        startTimePickerFragment.show(supportFragmentManager, TimePickerDialogFragment.TAG)
    }

    private fun onTimeSet(isStartTimePicker: Boolean, textView: TextView, hourOfDay: Int, minute: Int) {
        // One-time times are stored and shown in the form returned by DateUtils2.to12HourFormat;
        // saveClass later parses the text with hh:mm aa, so the two formats must agree.
        val selectedTime = DateUtils2.to12HourFormat(
                DateUtils2.padTwoDigits(hourOfDay.toString()) + ":" + DateUtils2.padTwoDigits(minute.toString()) + ":00"
        )
        if (isStartTimePicker) {
            presenter.setStartTime(selectedTime)
        } else {
            presenter.setEndTime(selectedTime)
        }
        textView.text = selectedTime
    }

    /**
     * Returns false for an empty list, and also as soon as a selected day has a timing whose end
     * equals its start or, when both parse through DateUtils2.toDate, falls before it. For example
     * start 10:00:00 with end 09:30:00 fails; an end that toDate cannot parse gives null rather
     * than true and passes; unselected days are not checked.
     */
    private fun isValidTimingList(dayList: ArrayList<DayV2>): Boolean {
        if (dayList.size > 0) {
            for (day in dayList) {
                for (timing in day.timingList) {
                    if (day.isSelected && (timing.dayStartTime == timing.dayEndTime || DateUtils2.toDate(timing.dayEndTime)?.before(DateUtils2.toDate(timing.dayStartTime)) == true)) {
                        return false
                    }
                }
            }
            return true
        }
        return false
    }

    /**
     * Returns true only when the form for the current mode is complete, showing one error for the
     * first problem found.
     */
    private fun validateInputs(): Boolean {
        // The one-time branch applies when presenter.isRegularClass() is true and the regular
        // radio is unchecked; otherwise the recurring-day checks below run.
        if (presenter.isRegularClass() && !binding.radioRegularClass.isChecked) {
            if (binding.radioOneTimeClass.isChecked) {
                // One-time class: needs a faculty, a name, a date and a valid time range
                if (presenter.getSelectedFaculty() != null && presenter.getSelectedFaculty()!!.id > -1) {
                    if (binding.tvClassName.text.isEmpty()) {
                        showError(getString(R.string.select_class_name))
                        return false
                    }

                    if (binding.tvSelectDate.text.isEmpty()) {
                        showError(getString(R.string.select_date))
                        return false
                    }

                    if (binding.tvStartTime.text.isEmpty() || binding.tvSelectEndTime.text.isEmpty()) {
                        showError(getString(R.string.select_start_end_time))
                        return false
                    }

                    // Time order is checked by the presenter from the values stored by onTimeSet,
                    // not from the text views.
                    if (!presenter.isEndTimeAfterStart()) {
                        showError(getString(R.string.end_time_should_be_after_start_time))
                        return false
                    }
                    return true
                }
                showErrorRes(R.string.select_faculty)
                return false
            }
            return true
        }

        // Recurring mode needs at least one day, valid timings, and both a subject and a faculty
        // with id above -1; the error shown names whichever of the two is missing, or both.
        val dayList: ArrayList<DayV2> = dayAdapter?.list ?: ArrayList()
        if (dayList.size < 1) {
            showError(getString(R.string.select_atleast_one_day_for_class))
            return false
        }
        if (!isValidTimingList(dayList)) {
            showError(getString(R.string.batch_time_invalid))
            return false
        }
        if (presenter.getSelectedSubject() != null && presenter.getSelectedSubject()!!.id > -1) {
            if (presenter.getSelectedFaculty() != null && presenter.getSelectedFaculty()!!.id > -1) {
                return true
            }
            showErrorRes(R.string.select_faculty)
            return false
        }
        if (presenter.getSelectedFaculty() != null && presenter.getSelectedFaculty()!!.id > -1) {
            showErrorRes(R.string.select_subject)
            return false
        }
        showError(getString(R.string.please_select_subject_faculty))
        return false
    }

    private fun saveClass() {
        if (validateInputs()) {
            // Same mode test as validateInputs, so the save path matches the checks that just
            // passed.
            if(presenter.isRegularClass()&&!binding.radioRegularClass.isChecked){
                // Displayed 12-hour times are converted back to HH:mm and the displayed date to
                // yyyy-MM-dd; the Timing gets id 0 and a day number derived from the same date
                // text.
                var startTime = DateUtils3.convertDate(binding.tvStartTime.text.toString(),"hh:mm aa", "HH:mm")
                var endTime = DateUtils3.convertDate(binding.tvSelectEndTime.text.toString(),"hh:mm aa", "HH:mm")
                val timing = Timing(0, startTime, endTime)
                timing.date = DateUtils3.convertDate(binding.tvSelectDate.text.toString(), DateUtils3.DATE_FORMAT, "yyyy-MM-dd")
                timing.className = binding.tvClassName.text.toString()
                timing.isOneTimeClass = AppConstants.YesNo.YES.value
                timing.day = DateUtils3.getDayNumber(binding.tvSelectDate.text.toString(), DateUtils3.DATE_FORMAT)
                // One-time saves pass a null day list and a single Timing; recurring saves below
                // pass the adapter list and a null Timing.
                presenter.saveTimings(null, batchId, timing)
            }
            else {
                val dayList = dayAdapter?.list
                if (dayList != null)
                    presenter.saveTimings(dayList, batchId, null)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Subject and faculty results share request code 1234, so the add-option type from the
        // result data decides which presenter list to update.
        if (requestCode == 1234) {
            val type = data?.getSerializableExtra("param_add_option_type") as AppConstants.AddOptionType
            if (resultCode == RESULT_OK) {
                if (type === AppConstants.AddOptionType.Subject) {
                    presenter.setSubjects(data?.getParcelableArrayListExtra("param_selectable_list") ?: ArrayList())
                    presenter.setSelectedSubject(data?.getParcelableExtra("param_selected_item"))
                    binding.subjectTV.text = presenter.getSelectedSubject()?.name
                    binding.subjectTV.setTextColor(resources.getColor(R.color.color_DE000000))
                } else if (type === AppConstants.AddOptionType.Faculty) {
                    presenter.setFaculties(data?.getParcelableArrayListExtra("param_selectable_list") ?: ArrayList())
                    presenter.setSelectedFaculty(data?.getParcelableExtra("param_selected_item"))
                    binding.facultyTV.text = (presenter.getSelectedFaculty()?.name)
                    binding.facultyTV.setTextColor(resources.getColor(R.color.color_DE000000))
                }
            } else if (resultCode == RESULT_CANCELED) {
                if (type === AppConstants.AddOptionType.Subject) {
                    presenter.setSubjects(data?.getParcelableArrayListExtra("param_selectable_list") ?: ArrayList())
                } else if (type === AppConstants.AddOptionType.Faculty) {
                    presenter.setFaculties(data?.getParcelableArrayListExtra("param_selectable_list") ?: ArrayList())
                }
            }
        }
    }

    /**
     * Analytics failures are only logged, so the toast, result and finish always follow. The
     * caller receives the current adapter day list under PARAM_DAYS, including after a one-time
     * save.
     */
    override fun onClassCreated() {
        try {
            val attributes = java.util.HashMap<String, Any>()
            attributes["batch_id"] = batchId
            attributes["batch_name"] = batchName
            attributes["tutor_id"] = presenter.getUser().id

            AnalyticsTracker.trackEvent("batch_details_timing_saved", attributes, this)
        } catch (e: Exception) {
            ErrorLogger.logError(e)
        }
        Toast.makeText(this, getString(R.string.class_created_successfully), Toast.LENGTH_SHORT).show()
        val intent = Intent()
        intent.putExtra("PARAM_DAYS", dayAdapter?.list)
        setResult(RESULT_OK, intent)
        finish()
    }

    override fun onDayClicked(day: Int, string: String?) {
        // A null day name from the adapter is ignored rather than toggled.
        if (string != null) {
            toggleDaySelection(day, string)
        }
    }

    /**
     * Opens a picker preset to the timing's existing start or end time, read with Day.getHour and
     * Day.getMinute, and writes the choice back through setDayTime.
     */
    override fun onTimingChanged(day: DayV2, timingDayPosition: Int, dayPosition: Int, isStartTime: Boolean) {
        val timing = day.timingList[timingDayPosition]
        val oldTime = if (isStartTime) timing.dayStartTime else timing.dayEndTime

        val timePickerFragment = TimePickerDialogFragment()
        timePickerFragment.setTime(Day.getHour(oldTime), Day.getMinute(oldTime), false)
        timePickerFragment.setOnTimeSetListener { hourOfDay, minute ->
            setDayTime(
                    isStartTime, day, timingDayPosition, dayPosition, hourOfDay, minute
            )
        }
        timePickerFragment.show(supportFragmentManager, TimePickerDialogFragment.TAG)
    }

    companion object {
    }
}
