/*
 * Shows one enquiry passed in by intent and lets the user change its status, schedule and mark
 * follow-up activities, edit, delete, message, call or view its history; it returns RESULT_OK to
 * the caller when something changed. The activity is the view of an injected presenter. It
 * forwards each user action as a presenter call carrying the enquiry id and a tutor id, and the
 * presenter answers through EnquiryDetailsView callbacks such as showEnquiryActivities,
 * onStatusUpdated and openBatchSelection. The enquiry field is the state that the header binding
 * and the data-changing presenter calls all read, so it must be set before setupViews runs. A new
 * activity goes through a date picker and then a time picker, both writing into one shared
 * calendar, before the presenter is asked to save it.
 */
package co.valmera.app.ui.tutor.enquiry.details

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.base.BatchBaseModel
import co.valmera.app.data.model.base.TutorBaseModel
import co.valmera.app.data.model.enquiry.Enquiry
import co.valmera.app.data.model.enquiry.EnquiryActivity
import co.valmera.app.data.model.enquiry.EnquiryListActivityModel
import co.valmera.app.data.model.enquiry.EnquiryStatus
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.utils.multiitemselector.SelectMultiItemActivity
import co.valmera.app.ui.tutor.composemessage.CreateMessageActivity
import co.valmera.app.ui.tutor.enquiry.details.history.EnquiryHistoryActivity
import co.valmera.app.ui.tutor.enquiry.edit.EditEnquiryActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.util.Calendar
import java.util.Locale
import javax.inject.Inject
import mvp.EnquiryDetailsPresenter
import mvp.EnquiryDetailsView
import utils.DateUtils2
import utils.ErrorLogger
import databinding.ActivityEnquiryDetailsBinding
import dialogs.ConfirmDialogFragment
import dialogs.DatePickerFragment
import dialogs.TimePickerDialogFragment
import dialoglisteners.ConfirmDialogListener

class EnquiryDetailsActivity : BaseActivity(), EnquiryDetailsView {

    companion object

    @Inject
    lateinit var presenter: EnquiryDetailsPresenter<EnquiryDetailsView>

    private lateinit var binding: ActivityEnquiryDetailsBinding
    /**
     * Null until onCreate reads it from the intent. It is replaced by an edit result, and its
     * status is rewritten after a status update; each time it is re-bound to the header.
     */
    private var enquiry: Enquiry? = null
    private var currentTutor: TutorBaseModel? = null
    /**
     * Set by a successful edit, a status change or a newly scheduled activity. onBackPressed
     * reports RESULT_OK only when this is true, and RESULT_CANCELED otherwise.
     */
    private var hasChanges = false
    /**
     * Overwritten from the required intent extra, with false as the read default, and passed on
     * unchanged to the edit screen.
     */
    private var isEditable: Boolean = true

    private var activityAdapter: EnquiryActivityAdapter? = null
    private var statusSheet: BottomSheetDialog? = null

    /**
     * Shared by the date and time pickers. The date picker writes year, month and day, then the
     * time picker writes hour and minute, so a new activity's time is built from both. It is never
     * reset, so the next picker opens on the last chosen moment.
     */
    private var calendar = Calendar.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityEnquiryDetailsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // All three extras must be present. Because this check runs before injectDependencies, the
        // presenter is never attached when the screen closes here, which is why onDestroy checks
        // isInitialized.
        if (intent?.getParcelableExtra<Enquiry?>("param_enquiry") == null ||
            !intent.hasExtra("PARAM_CURRENT_TUTOR") || !intent.hasExtra("PARAM_IS_EDITABLE")
        ) {
            showToast(getString(R.string.enquiry_display_error))
            finish()
            return
        }
        enquiry = intent.getParcelableExtra("param_enquiry")
        currentTutor = intent.getParcelableExtra("PARAM_CURRENT_TUTOR")
        isEditable = intent.getBooleanExtra("PARAM_IS_EDITABLE", false)
        // Injection must come before setupViews, because the adapter is given the presenter and
        // the sheet listeners call it.
        injectDependencies()
        setupViews()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_enquiry_details, menu)
        return true
    }

    override fun onDestroy() {
        // Guards the early-finish path in onCreate, where injection never ran and reading the
        // lateinit presenter would throw.
        if (::presenter.isInitialized) {
            presenter.onDetach()
        }
        super.onDestroy()
    }

    private fun setupViews() {
        setupToolbar()
        bindEnquiryDetails()
        // Turned off so the list does not take scroll gestures as a nested scrolling child.
        ViewCompat.setNestedScrollingEnabled(binding.rvActivities, false)
        binding.rvActivities.setHasFixedSize(true)
        binding.rvActivities.layoutManager = LinearLayoutManager(this)
        // The adapter starts empty. Rows arrive later through showEnquiryActivities, once the
        // fetch started by reloadEnquiry answers.
        activityAdapter = EnquiryActivityAdapter(this, arrayListOf(), presenter)
        activityAdapter?.also {
            it.setOnActivityClickListener(object : EnquiryActivityAdapter.OnActivityClickListener {
                override fun onActivityClicked(activity: EnquiryActivity?) {
                    if (isEditAllowed()) {
                        activity?.also { showMarkActivitySheet(it) }
                    }
                }
            })
            binding.rvActivities.adapter = it
        }
        // The status sheet is built once here and reused by every showStatusSheet call.
        setupStatusSheet()
        // Starts the details fetch before click listeners are wired, so taps only become live once
        // the sheet and adapter exist.
        reloadEnquiry()
        setupClickListeners()
    }

    private fun setupStatusSheet() {
        statusSheet = BottomSheetDialog(this)
        val content = layoutInflater.inflate(R.layout.layout_bottom_sheet_update_status, null)
        val rvStatuses = content.findViewById<RecyclerView>(R.id.rv_statuses)!!
        rvStatuses.setHasFixedSize(true)
        rvStatuses.layoutManager = LinearLayoutManager(this)
        val statusList = EnquiryStatus.getEnquiryStatuses(this)
        val adapter = EnquiryStatusAdapter(this, statusList)
        adapter.setOnStatusSelectedListener(object : EnquiryStatusAdapter.OnStatusSelectedListener {
            override fun onSelected(status: EnquiryStatus?) {
                statusSheet?.dismiss()
                enquiry?.id?.also {
                    // The sheet is dismissed before the update request, and a null status is
                    // passed through unchanged. Example: with tutor 7 selected while logged in as
                    // 3, the call sends 7; with 3 selected, it sends -1.
                    presenter.updateEnquiryStatus(it, status, if (presenter.getSelectedTutorId() == presenter.getUserId()) -1 else presenter.getSelectedTutorId())
                }
            }
        })
        rvStatuses.adapter = adapter
        content.findViewById<TextView>(R.id.tv_cancel)!!.setOnClickListener { statusSheet?.dismiss() }
        statusSheet?.setContentView(content)
    }


    /**
     * A new sheet is built for each tap, so each one captures the tapped activity whose id goes
     * into the done or missed call.
     */
    private fun showMarkActivitySheet(activity: EnquiryActivity) {
        val bottomSheet = BottomSheetDialog(this)
        val content = layoutInflater.inflate(R.layout.layout_bottom_sheet_mark_activity, null)
        val markDone = content.findViewById<LinearLayout>(R.id.ll_mark_done)!!
        val markMissed = content.findViewById<LinearLayout>(R.id.ll_mark_missed)!!
        markDone.setOnClickListener {
            bottomSheet.dismiss()
            enquiry?.id?.also {
                presenter.updateActivityStatus(it, activity.id, "done", if (presenter.getSelectedTutorId() == presenter.getUserId()) -1 else presenter.getSelectedTutorId())
            }
        }
        markMissed.setOnClickListener {
            bottomSheet.dismiss()
            enquiry?.id?.also {
                presenter.updateActivityStatus(it, activity.id, "missed", if (presenter.getSelectedTutorId() == presenter.getUserId()) -1 else presenter.getSelectedTutorId())
            }
        }
        content.findViewById<TextView>(R.id.tv_cancel)!!.setOnClickListener { bottomSheet.dismiss() }
        bottomSheet.setContentView(content)
        bottomSheet.show()
    }

    /**
     * Runs again after edits and status changes, so each row is shown or hidden explicitly on
     * every pass rather than left in its earlier state.
     */
    private fun bindEnquiryDetails() {
        binding.eiHeader.tvName.text = enquiry?.name
        binding.eiHeader.tvSubject.text = enquiry?.subject
        val hasSource = DateUtils2.isTextNotEmpty(enquiry?.source)
        if (hasSource) {
            binding.eiHeader.tvSource.visibility = View.VISIBLE
            binding.eiHeader.tvSource.text = enquiry?.source
        } else {
            binding.eiHeader.tvSource.visibility = View.GONE
            binding.eiHeader.ivSource.visibility = View.GONE
        }
        val hasMobile = DateUtils2.isTextNotEmpty(enquiry?.mobile)
        if (hasMobile) {
            binding.eiHeader.tvMobile.visibility = View.VISIBLE
            binding.eiHeader.tvMobile.text = enquiry?.mobile
        } else {
            binding.eiHeader.ivSource.visibility = View.GONE
            binding.eiHeader.tvMobile.visibility = View.GONE
        }

        // Maps the stored raw value to a known status. If nothing matches, the label falls back to
        // the raw string in upper case with a royal blue arrow tint.
        val status: EnquiryStatus? = EnquiryStatus.valueOfStatusValue(enquiry?.status, this)
        status?.also {
            binding.tvStatus.text = it.name
            // colorCode must be a string that Color.parseColor accepts, such as a #RRGGBB hex
            // code; otherwise this throws IllegalArgumentException.
            binding.ivDropDown.setColorFilter(Color.parseColor(it.colorCode))
        } ?: kotlin.run {
            binding.tvStatus.text = enquiry?.status?.uppercase(Locale.getDefault())
            binding.ivDropDown.setColorFilter(ContextCompat.getColor(this, R.color.royalblue))
        }
        if (!TextUtils.isEmpty(enquiry?.assignedLeadName)) {
            binding.eiHeader.tvAssignedName.visibility = View.VISIBLE
            binding.eiHeader.tvAssignedName.text = String.format(Locale.getDefault(), getString(R.string.assigned_to_someone), enquiry?.assignedLeadName)
        } else {
            binding.eiHeader.tvAssignedName.visibility = View.GONE
        }

        if (!TextUtils.isEmpty(enquiry?.notes)) {
            binding.tvNotes.text = enquiry?.notes
        } else {
            binding.tvNotes.text = getString(R.string.no_notes_provided)
        }
    }

    private fun setupClickListeners() {
        // The header back arrow hands off to the presenter instead of finishing directly. The
        // system back button decides its result from hasChanges instead.
        binding.eiHeader.ivBack.setOnClickListener { finishWithResult() }
        binding.llStatus.setOnClickListener { showStatusSheet() }
        binding.eiHeader.ivCall.setOnClickListener { dialEnquiryNumber() }
        binding.eiHeader.ivSms.setOnClickListener { openSmsScreen() }
        binding.eiHeader.ivHistory.setOnClickListener { openHistory() }
        binding.ivEdit.setOnClickListener { openEditEnquiry() }
        binding.tvEdit.setOnClickListener { openEditEnquiry() }
        binding.tvAddCall.setOnClickListener { addCallActivity() }
        binding.tvAddDemo.setOnClickListener { addDemoActivity() }
        binding.tvAddCouncelling.setOnClickListener { addCounsellingActivity() }
    }

    private fun addDemoActivity() {
        if (isEditAllowed()) {
            // The new activity carries only its type at this point; its end time is filled in
            // after the date and time pickers.
            showActivityDatePicker(EnquiryActivity().apply {
                type = "demo"
            })
        }
    }

    private fun addCounsellingActivity() {
        if (isEditAllowed()) {
            showActivityDatePicker(EnquiryActivity().apply {
                type = "counselling"
            })
        }
    }

    private fun addCallActivity() {
        if (isEditAllowed()) {

            showActivityDatePicker(EnquiryActivity().apply { type = "call" })
        }
    }


    private fun openEditEnquiry() {
        if (isEditAllowed()) {
            val editIntent = Intent(this, EditEnquiryActivity::class.java)
            editIntent.putExtra("param_enquiry", enquiry)
            editIntent.putExtra("PARAM_IS_EDITABLE", isEditable)
            // 9055 identifies this result in onActivityResult, which replaces the enquiry with the
            // edited copy and re-binds it.
            startActivityForResult(editIntent, 9055)
        }
    }

    private fun openSmsScreen() {
        val intent = Intent(this, CreateMessageActivity::class.java)
        intent.putExtra(
            "param_message_type",
            "TYPE_ENQUIRY_SMS"
        )
        intent.putExtra("PARAM_ENQUIRY_ID", enquiry?.id)
        intent.putExtra(
            "CARETAKER_TUTOR_ID",
            if (presenter.getSelectedTutorId() == presenter.getUserId()) -1 else presenter.getSelectedTutorId()
        )
        intent.putExtra("PARAM_ENQUIRY_MOBILE", enquiry?.mobile)
        // onActivityResult has no branch for request code 69, so the SMS screen's result is
        // ignored here.
        startActivityForResult(intent, 69)
    }

    private fun showStatusSheet() {
        if (isEditAllowed()) {
            statusSheet?.show()
        }
    }

    private fun openHistory() {
        val intent = Intent(this, EnquiryHistoryActivity::class.java)
        intent.putExtra("param_enquiry", enquiry)
        startActivity(intent)
    }

    private fun finishWithResult() {
        presenter.exitScreen()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 9055 && resultCode == Activity.RESULT_OK) {
            hasChanges = true
            // If the result carries no enquiry extra, the field becomes null and later calls gated
            // on enquiry?.id are skipped.
            enquiry = data?.getParcelableExtra("param_enquiry")
            bindEnquiryDetails()
        } else if (requestCode == 1234 && resultCode == Activity.RESULT_OK) {
            // A student needs both a name and a mobile number. If either is missing, a toast is
            // shown and nothing is sent.
            if (enquiry?.name == null || enquiry?.mobile == null) {
                showToast(getString(R.string.not_enough_details))
                return
            }
            enquiry?.also {
                presenter.addStudent(it.name, it.mobile, data?.getParcelableArrayListExtra("param_selected_items"), it.id)
            }
        }
    }

    override fun onBackPressed() {
        if (hasChanges) {
            finishWithSuccess()
        } else {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Up always reports RESULT_OK, even when hasChanges is false.
                finishWithSuccess()
                return true
            }
            R.id.item_delete -> {
                if (isEditAllowed()) {
                    showDeleteConfirmation()
                }
                return true
            }
            R.id.item_edit -> {
                openEditEnquiry()
                return true
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }

    private fun showDeleteConfirmation() {
        val dialog: ConfirmDialogFragment = ConfirmDialogFragment.newInstance(
            getString(R.string.cancel),
            getString(R.string.delete),
            getString(R.string.delete_enquiry_alert_msg),
            getString(R.string.delete_enquiry_confirmation_msg)
        )
        // The listener is given the activity itself so that its positive click can read enquiry
        // and presenter.
        dialog.setListener(DeleteEnquiryListener(dialog, this@EnquiryDetailsActivity))
        dialog.show(supportFragmentManager, ConfirmDialogFragment.TAG)
    }

    private fun isEditAllowed(): Boolean {
        return true
    }

    private fun reloadEnquiry() {
        // -1 is sent when the selected tutor is the logged-in user
        enquiry?.id?.also {
            presenter.fetchEnquiryDetails(it, if (presenter.getSelectedTutorId() == presenter.getUserId()) -1 else presenter.getSelectedTutorId())
        }
    }

    /**
     * A nested class can read the outer class's private enquiry and presenter, which
     * onPositiveClick relies on.
     */
    private class DeleteEnquiryListener(private val dialog: ConfirmDialogFragment,
                                        private val activity: EnquiryDetailsActivity) : ConfirmDialogListener {
        override fun onNegativeClick() {
            dialog.dismiss()
        }

        override fun onPositiveClick() {
            dialog.dismiss()
            // The delete is sent only after the dialog is dismissed, and only when the enquiry has
            // an id.
            activity.enquiry?.id?.also {
                activity.presenter.deleteEnquiry(it, if (activity.presenter.getSelectedTutorId() == activity.presenter.getUserId()) -1 else activity.presenter.getSelectedTutorId())
            }
        }
    }


    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)!!
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        // The title comes from the enquiry, so this must run after onCreate has read the intent.
        supportActionBar?.title = enquiry?.name
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }


    override fun showEnquiryActivities(data: EnquiryListActivityModel?) {
        // The two try blocks are separate so that a failure while filling the batch header still
        // lets the activity list update. The batch row is only ever made visible here, never
        // hidden.
        try {
            data?.enquiryActivityModel?.also {
                if (!TextUtils.isEmpty(data.enquiryActivityModel?.batchData)) {
                    binding.eiHeader.llBatch.visibility = View.VISIBLE
                    binding.eiHeader.tvBatch.text = data.enquiryActivityModel?.batchData
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            // A null model or list is passed straight to updateActivities as null.
            activityAdapter?.updateActivities(data?.enquiryActivityModel?.enquiryActivities)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun showTimePicker(activity: EnquiryActivity) {
        val fragment = TimePickerDialogFragment()
        fragment.setTime(calendar[Calendar.HOUR_OF_DAY], calendar[Calendar.MINUTE], false)
        fragment.setOnTimeSetListener { hourOfDay, minute ->
            if (presenter.isInvalidTime(calendar, hourOfDay, minute)) {
                showToast(getString(R.string.enquiry_time_alert_msg))
                showTimePicker(activity)
            } else {
                calendar[Calendar.HOUR_OF_DAY] = hourOfDay
                calendar[Calendar.MINUTE] = minute
                // Only endTime is set, from the combined date and time. hasChanges is raised
                // before the request is sent, whatever its later outcome.
                activity.endTime = presenter.formatTime(calendar)
                hasChanges = true
                enquiry?.id?.also {
                    presenter.addEnquiryActivity(it, activity, if (presenter.getSelectedTutorId() == presenter.getUserId()) -1 else presenter.getSelectedTutorId())
                }
            }
        }
        fragment.show(supportFragmentManager, TimePickerDialogFragment.TAG)
    }

    private fun showActivityDatePicker(activity: EnquiryActivity) {
        val fragment = DatePickerFragment()
        fragment.setDate(calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH])
        // The minimum date is the current moment, so no earlier day can be picked.
        fragment.setMinDate(Calendar.getInstance().timeInMillis)
        fragment.setOnDateSetListener { year, month, date ->
            calendar[Calendar.YEAR] = year
            calendar[Calendar.MONTH] = month
            calendar[Calendar.DAY_OF_MONTH] = date
            // The time picker opens only after a date is set, which keeps the date-then-time order
            // for the shared calendar.
            showTimePicker(activity)
        }
        fragment.show(supportFragmentManager, DatePickerFragment.TAG)
    }


    override fun onStatusUpdated(status: EnquiryStatus?) {
        hasChanges = true
        // Stores only the status value string; bindEnquiryDetails maps it back to a display name
        // and colour.
        enquiry?.status = status?.value
        bindEnquiryDetails()
    }

    override fun finishWithSuccess() {
        // Returns RESULT_OK with no data intent, so the caller learns only that something changed.
        setResult(Activity.RESULT_OK)
        finish()
    }


    private fun dialEnquiryNumber() {
        ErrorLogger.dialNumber(this, enquiry?.mobile)
    }

    private fun injectDependencies() {
        // Attaching right after injection lets the presenter call back into this view for every
        // later request.
        appComponent.inject(this)
        presenter.onAttach(this)
    }

    override fun onStudentAdded() {
        showToast(getString(R.string.student_added))
        // Fetches the enquiry details again so the screen reflects the added student.
        reloadEnquiry()
    }

    override fun openBatchSelection(data: ArrayList<BatchBaseModel>?) {
        // The enquiry id is attached as well. The picker's result comes back to onActivityResult
        // under request code 1234.
        val intent = Intent(this, SelectMultiItemActivity::class.java).putParcelableArrayListExtra("param_selectable_list", data)
        startActivityForResult(intent.putExtra("PARAM_ENQUIRY_ID", enquiry?.id), 1234)
    }
}
