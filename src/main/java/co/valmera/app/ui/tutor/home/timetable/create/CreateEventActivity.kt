/*
 * Creates a timetable event for chosen batches, or edits an existing one, and hands the name, time
 * and checkbox state to CreateEventPresenter. The PARAM_IS_UPDATING intent flag picks the mode. In
 * edit mode the fields are prefilled from intent extras and the batch cannot be changed. To pick
 * batches, the presenter fetches them and calls onBatchesSelected, which opens
 * SelectMultiItemActivity; its result then sets selectedBatches. One Calendar is shared by the
 * date picker, the time picker and saveEvent, and the presenter's success callbacks close the
 * screen with RESULT_OK.
 */
package co.valmera.app.ui.tutor.home.timetable.create

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import co.valmera.app.R
import co.valmera.app.data.model.base.BatchBaseModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.utils.multiitemselector.SelectMultiItemActivity
import events.CreateEventPresenter
import events.CreateEventView
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import javax.inject.Inject
import utils.DateUtils
import databinding.ActivityCreateEventBinding
import dialogs.DatePickerFragment
import dialogs.TimePickerDialogFragment

class CreateEventActivity : BaseActivity(), CreateEventView {
    @Inject
    lateinit var presenter: CreateEventPresenter<CreateEventView>

    lateinit var binding: ActivityCreateEventBinding

    /**
     * Null until the presenter first delivers batches. After that it is reused, so later taps open
     * the selector without fetching again.
     */
    private var selectedBatches: ArrayList<BatchBaseModel>? = null
    /**
     * Starts at the current moment; the pickers then overwrite it field by field, and it is what
     * gets saved.
     */
    private var calendar = Calendar.getInstance()
    /**
     * Set only in edit mode; it stays 0 for a new event.
     */
    private var eventId: Int = 0

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCreateEventBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The presenter is injected and attached before the listeners are set, so any click or
        // callback reaches a ready presenter that already has this view.
        injectDependencies()
        initViews()
    }

    private fun injectDependencies() {
        getAppComponent().inject(this)
        presenter.attachView(this)
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar?.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        supportActionBar?.setTitle(R.string.create_event)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun initViews() {
        setupToolbar()
        var isUpdating = intent.getBooleanExtra("PARAM_IS_UPDATING", false)

        if(isUpdating) {
            // Edit mode needs all five extras; if any one is missing, an error message is shown
            // and prefilling stops.
            if(!intent.hasExtra("PARAM_BATCH_NAME") ||
                !intent.hasExtra("PARAM_EVENT_NAME") ||
                !intent.hasExtra("PARAM_EVENT_DATE") ||
                !intent.hasExtra("PARAM_EVENT_TIME") ||
                !intent.hasExtra("PARAM_EVENT_ID")) {
                    showMessage(getString(R.string.error_editing))
                return
            }

            binding.tvSelectBatch.text = intent.getStringExtra("PARAM_BATCH_NAME")
            binding.tvSelectBatch.isClickable = false
            binding.tvSelectBatch.setTextColor(ContextCompat.getColor(this, R.color.colorSecondaryText))

            binding.etEventName.setText(intent.getStringExtra("PARAM_EVENT_NAME"))
            eventId = intent.getIntExtra("PARAM_EVENT_ID", 0)

            // The date and time extras are joined through the comma_separated_full_date_time
            // string and parsed with DateUtils' pattern, so they must match that pattern together.
            // On a ParseException the calendar keeps the current moment and the time label keeps
            // its previous text.
            val dateFormat = SimpleDateFormat(DateUtils.getDatePattern(), Locale.getDefault())
            try {
                calendar.time = dateFormat.parse(String.format(getString(R.string.comma_separated_full_date_time),
                    intent.getStringExtra("PARAM_EVENT_DATE"),
                    intent.getStringExtra("PARAM_EVENT_TIME")))

                binding.tvEventTime.text = DateUtils.formatTime(calendar.time.time)
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }

        setupListeners()
    }

    private fun setupListeners() {
        // In edit mode the batch field gets no click listener, so the batch chosen for the event
        // can't be changed.
        if (!intent.getBooleanExtra("PARAM_IS_UPDATING", false)) {
            binding.tvSelectBatch.setOnClickListener { selectBatches() }
        }
        binding.btnSave.setOnClickListener { saveEvent() }
        binding.tvEventTime.setOnClickListener { showDatePicker() }
    }

    private fun selectBatches() {
        if (selectedBatches != null) {
            launchBatchSelector()
        } else {
            presenter.fetchBatches()
        }
    }

    /**
     * Called by the presenter with the fetched batches. They are kept as the selection and the
     * selector opens right away.
     */
    override fun onBatchesSelected(batches: ArrayList<BatchBaseModel>?) {
        selectedBatches = batches
        launchBatchSelector()
    }

    override fun onBatchSelectionError() {
        showMessage(R.string.select_batch_exclamation)
    }

    /**
     * Passes the current selection to the selector so it can show it. Request code 1234 is how
     * onActivityResult matches the result to this launch.
     */
    private fun launchBatchSelector() {
        val intent = Intent(this, SelectMultiItemActivity::class.java)
        intent.putParcelableArrayListExtra("param_selectable_list", selectedBatches)
        startActivityForResult(intent, 1234)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1234 && resultCode == Activity.RESULT_OK && data != null) {
            // Replaces the selection with the returned list and shows the presenter's summary of
            // the batch names. A cancelled result, or one with no data, keeps the earlier
            // selection.
            selectedBatches = data.getParcelableArrayListExtra("PARAM_ITEMS")
            binding.tvSelectBatch.text = presenter.getBatchNamesText(selectedBatches)
        }
    }

    /**
     * The date is picked first, and choosing a date opens the time picker straight away. The date
     * picker starts on the calendar's current day and is given the present moment as its minimum.
     */
    private fun showDatePicker() {
        val datePatcker = DatePickerFragment()
        datePatcker.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
        datePatcker.setMinDate(Calendar.getInstance().timeInMillis)
        datePatcker.setOnDateSetListener { year, month, dayOfMonth ->
            calendar.set(Calendar.YEAR, year)
            calendar.set(Calendar.MONTH, month)
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            showTimePicker()
        }

        datePatcker.show(supportFragmentManager, DatePickerFragment.TAG)
    }

    private fun showTimePicker() {
        val timePicker = TimePickerDialogFragment()
        timePicker.setTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false)
        timePicker.setOnTimeSetListener { hourOfDay, minute ->
            if (presenter.isTimeInPast(calendar, hourOfDay, minute)) {
                showMessage(getString(R.string.event_time_after_current_time))
                showTimePicker()
                return@setOnTimeSetListener
            }

            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
            calendar.set(Calendar.MINUTE, minute)

            binding.tvEventTime.text = DateUtils.formatTime(calendar.time.time)
        }

        timePicker.show(supportFragmentManager, TimePickerDialogFragment.TAG)
    }

    private fun saveEvent() {
        // Checks compare the label text with the placeholder strings, so a field counts as unset
        // while it still shows the select_batch or select_time text. In edit mode the batch label
        // holds the passed name, so the batch check passes.
        if (TextUtils.isEmpty(binding.etEventName.text)) {
            showError(getString(R.string.name_cannot_be_empty))
        } else if (binding.tvSelectBatch.text.toString() == getString(R.string.select_batch)) {
            showError(getString(R.string.select_batch_exclamation))
        } else if (binding.tvEventTime.text.toString() == getString(R.string.select_time)) {
            showError(getString(R.string.select_event_time))
        } else {
            val name = binding.etEventName.text.toString()
            // HH gives 24-hour hours, so a 2:30 pm event is sent with 14:30:00 after its
            // yyyy-MM-dd date part.
            val eventTime = DateUtils.formatDate(calendar.time.time, "yyyy-MM-dd HH:mm:ss")

            var isUpdating = intent.getBooleanExtra("PARAM_IS_UPDATING", false)

            if(isUpdating)
                // An update sends only eventId, time, name and the checkbox state; the batches are
                // not sent again.
                presenter.updateEvent(eventId, eventTime, name, binding.checkBox.isChecked)
            else
                presenter.createEvent(name, selectedBatches, eventTime, binding.checkBox.isChecked)
        }
    }

    /**
     * Both arguments are ignored here. The caller just receives RESULT_OK with an empty intent.
     */
    override fun onEventCreated(shouldSendNotification: Boolean, batchType: Boolean?) {
        showMessage(getString(R.string.event_created_successfully))
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    override fun onEventUpdated() {
        showMessage(getString(R.string.event_updated_successfully))
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when {
            item.itemId == android.R.id.home -> {
                // The up arrow only finishes without setting a result, so the caller gets
                // RESULT_CANCELED.
                finish()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }
}
