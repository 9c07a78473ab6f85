/*
 * A homework form whose state is split between views (topic, notes, switches) and fields (dates,
 * student selection, and the attachments list handed to AttachmentAdapter). onViewCreated builds
 * the adapter, prefills from an existing AssignmentDetail if one was given, and then wires the
 * pickers. Files are picked through the fragment's own result launcher. Students are picked
 * through the activity's startActivityForResult, so that result reaches onActivityResult here only
 * if the activity forwards it. submit checks the topic and submission date, then hands a new
 * AssignmentDetail to the listener. Attachments are not in it; the screen reads them through
 * getFilesToUpload, updateAttachment and getAttachments.
 */
package attachments

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import co.valmera.app.R
import co.valmera.app.data.model.homework.AssignmentDetail
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.ui.tutor.batchdetails.homework.detail.AttachmentAdapter
import co.valmera.app.ui.tutor.batchdetails.homework.selectStudent.SelectHomeworkStudentActivity
import databinding.FragmentAttachmentBinding
import utils.DateUtils3
import utils.FileUtils
import java.util.Calendar

/**
 * The homework form of the create and edit screens: topic, notes, start and submission dates,
 * late submission / SMS / reminder switches, the students it is for (all of the batch unless
 * picked) and attachments. Files picked here wait as local paths (getFilesToUpload) until the
 * screen has uploaded them; the screen gets the filled assignment through AttachmentListener.
 */
class AttachmentFragment : Fragment(), AttachmentAdapter.AttachmentRemovedListener {

    interface AttachmentListener {
        fun onAssignmentDetailsSubmitted(assignmentDetail: AssignmentDetail)

        fun getOrganizationDetails(): OrganizationDetails?
    }

    private lateinit var binding: FragmentAttachmentBinding
    /**
     * Non-null only when the host activity implements AttachmentListener. Otherwise submit builds
     * the detail and drops it.
     */
    private var listener: AttachmentListener? = null
    /**
     * The list given to AttachmentAdapter. The getters and updateAttachment read this list, so
     * they depend on the adapter adding and replacing rows in this same list.
     */
    private val attachments = ArrayList<Attachment>()
    private lateinit var attachmentAdapter: AttachmentAdapter
    /**
     * -1 means not chosen. submit refuses a missing submission date, but startDate may stay -1 and
     * is sent as is.
     */
    private var submissionDate = -1L
    private var startDate = -1L
    /**
     * When true, the homework is for everyone except unselectedStudents; when false, it is for
     * selectedStudents only.
     */
    private var isAllSelected = true
    private var selectedStudents = ArrayList<Int>()
    private var unselectedStudents = ArrayList<Int>()

    /**
     * Registered as a field because result launchers must be registered before the fragment
     * starts. URIs that FileUtils can't turn into a path are dropped.
     */
    private val pickFiles = registerForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        addFiles(uris.mapNotNull { FileUtils.getPathFromUri(requireContext(), it.toString()) })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The safe cast leaves listener null for a host without the interface, instead of
        // throwing.
        listener = context as? AttachmentListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentAttachmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()
        // The batch id is passed as a string; a missing argument reads as 0.
        attachmentAdapter = AttachmentAdapter(requireContext(), attachments, args.getInt(ARG_BATCH_ID).toString(), this)
        attachmentAdapter.enableRemoveMode(true)
        binding.rvAttachments.layoutManager = LinearLayoutManager(requireContext())
        binding.rvAttachments.adapter = attachmentAdapter

        // Prefilling happens before showDates and showStudentsCount, so those display the loaded
        // values.
        args.getParcelable<AssignmentDetail>(ARG_DETAIL)?.let { fill(it) }
        showDates()
        showStudentsCount()

        // Each picker stores the chosen time and then redraws both date labels.
        binding.tvSubmissionDate.setOnClickListener { pickDate { submissionDate = it; showDates() } }
        binding.tvStartDate.setOnClickListener { pickDate { startDate = it; showDates() } }
        binding.tvSelectStudents.setOnClickListener { selectStudents() }
        binding.btnAddAttachment.setOnClickListener { pickFiles.launch("*/*") }
        if (args.getBoolean(ARG_IS_EDIT)) binding.btnSubmit.setText(R.string.save)
        binding.btnSubmit.setOnClickListener { submit() }
    }

    private fun fill(detail: AssignmentDetail) {
        binding.etTopic.setText(detail.topic)
        binding.etNotes.setText(detail.notes)
        submissionDate = detail.submissionDate
        startDate = detail.startDate
        binding.cbLateSubmission.isChecked = detail.lateSubmission == 1
        binding.cbSendSms.isChecked = detail.sendSms == 1
        binding.cbNotifyAfterDeadline.isChecked = detail.notifyAfterDeadline == 1
        // Any value other than 0 counts as all selected.
        isAllSelected = detail.allSelected != 0
        selectedStudents = detail.selectedStudents ?: ArrayList()
        unselectedStudents = detail.unselectedStudents ?: ArrayList()
        // Existing attachments are marked uploaded (1) before they are added. That makes
        // getFilesToUpload skip them and getAttachments return them.
        detail.attachments?.forEach { it.isUploaded = 1 }
        detail.attachments?.let { attachmentAdapter.addAttachments(it) }
    }

    /**
     * The dialog always opens on today, even when a date is already set. The chosen day is stored
     * as 23:59:00 local time, and the milliseconds field keeps the current instant's value because
     * set() leaves it alone.
     */
    private fun pickDate(onPicked: (Long) -> Unit) {
        val calendar = Calendar.getInstance()
        DatePickerDialog(requireContext(), { _, year, month, day ->
            calendar.set(year, month, day, 23, 59, 0)
            onPicked(calendar.timeInMillis)
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
    }

    /**
     * An unset date leaves its label unchanged.
     */
    private fun showDates() {
        if (submissionDate != -1L) binding.tvSubmissionDate.text = DateUtils3.formatDate(submissionDate)
        if (startDate != -1L) binding.tvStartDate.text = DateUtils3.formatDate(startDate)
    }

    private fun showStudentsCount() {
        val total = requireArguments().getInt(ARG_TOTAL_STUDENTS)
        // Example: 40 students, all selected, 3 unselected gives 37. Not all selected with 5
        // picked gives 5.
        val count = if (isAllSelected) total - unselectedStudents.size else selectedStudents.size
        binding.tvSelectStudents.text = getString(R.string.students_count, count)
    }

    private fun selectStudents() {
        val intent = Intent(requireContext(), SelectHomeworkStudentActivity::class.java)
            .putExtra("EXTRA_BATCH_CODE", requireArguments().getString(ARG_BATCH_CODE))
            .putExtra("EXTRA_TOTAL_STUDENTS_COUNT", requireArguments().getInt(ARG_TOTAL_STUDENTS))
            .putExtra("EXTRA_IS_ALL_SELECTED", isAllSelected)
            .putExtra("EXTRA_SELECTED_ITEMS", selectedStudents)
            .putExtra("EXTRA_UNSELECTED_ITEMS", unselectedStudents)
        // Because the activity starts this, the result lands in the activity's onActivityResult.
        // The host must forward it here, keeping REQUEST_SELECT_STUDENTS.
        requireActivity().startActivityForResult(intent, REQUEST_SELECT_STUDENTS)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancel or a missing intent keeps the previous selection. A result without the flag
        // reads as not all selected.
        if (requestCode == REQUEST_SELECT_STUDENTS && resultCode == Activity.RESULT_OK && data != null) {
            isAllSelected = data.getBooleanExtra("EXTRA_IS_ALL_SELECTED", false)
            selectedStudents = data.getIntegerArrayListExtra("EXTRA_SELECTED_ITEMS") ?: ArrayList()
            unselectedStudents = data.getIntegerArrayListExtra("EXTRA_UNSELECTED_ITEMS") ?: ArrayList()
            showStudentsCount()
        }
    }

    /** Adds picked files (local paths) to the attachments, to be uploaded on submit. */
    fun addFiles(paths: List<String>) {
        // New rows carry only a local path and the name after its last '/'. Their upload state
        // stays at the Attachment default, which getFilesToUpload treats as pending unless it
        // equals 1.
        attachmentAdapter.addAttachments(ArrayList(paths.map { path ->
            Attachment().apply {
                localPath = path
                fileName = path.substringAfterLast('/')
            }
        }))
    }

    /** Local paths of the attachments not uploaded yet (new, or failed last time). */
    fun getFilesToUpload(): ArrayList<String> =
        ArrayList(attachments.filter { it.isUploaded != 1 && !it.localPath.isNullOrEmpty() }.map { it.localPath })

    /** The uploaded attachments. */
    fun getAttachments(): ArrayList<Attachment> = ArrayList(attachments.filter { it.isUploaded == 1 })

    /** Puts an upload result in place of the attachment of the same local path. */
    fun updateAttachment(attachment: Attachment) {
        // Rows are matched by localPath. A result matching no row is ignored, and with duplicate
        // paths only the first row is replaced.
        val index = attachments.indexOfFirst { it.localPath == attachment.localPath }
        if (index >= 0) attachmentAdapter.setAttachmentAt(index, attachment)
    }

    override fun onAttachmentRemoved(attachment: Attachment) {
    }

    /**
     * The topic is trimmed and checked first, then the submission date; the first failure shows
     * its message and stops. The start date is never checked.
     */
    private fun submit() {
        val topic = binding.etTopic.text.toString().trim()
        if (topic.isEmpty()) {
            binding.etTopic.error = getString(R.string.enter_topic)
            return
        }
        if (submissionDate == -1L) {
            (activity as? co.valmera.app.ui.base.BaseActivity)?.showToast(getString(R.string.select_submission_date))
            return
        }
        // Notes are sent untrimmed, unlike the topic. Switches are sent as 1 or 0, and attachments
        // are not set on the detail.
        val detail = AssignmentDetail().apply {
            this.topic = topic
            notes = binding.etNotes.text.toString()
            submissionDate = this@AttachmentFragment.submissionDate
            startDate = this@AttachmentFragment.startDate
            lateSubmission = if (binding.cbLateSubmission.isChecked) 1 else 0
            sendSms = if (binding.cbSendSms.isChecked) 1 else 0
            notifyAfterDeadline = if (binding.cbNotifyAfterDeadline.isChecked) 1 else 0
            allSelected = if (isAllSelected) 1 else 0
            selectedStudents = this@AttachmentFragment.selectedStudents
            unselectedStudents = this@AttachmentFragment.unselectedStudents
        }
        listener?.onAssignmentDetailsSubmitted(detail)
    }

    companion object {
        const val FRAGMENT_TAG = "AttachmentFragment"
        const val REQUEST_SELECT_STUDENTS = 1201
        private const val ARG_DETAIL = "ARG_DETAIL"
        private const val ARG_BATCH_CODE = "ARG_BATCH_CODE"
        private const val ARG_IS_EDIT = "ARG_IS_EDIT"
        private const val ARG_TOTAL_STUDENTS = "ARG_TOTAL_STUDENTS"
        private const val ARG_BATCH_ID = "ARG_BATCH_ID"

        /**
         * detail is null when creating. isEdit only changes the submit button's label to save.
         */
        @JvmStatic
        fun newInstance(detail: AssignmentDetail?, batchCode: String?, isEdit: Boolean, totalStudents: Int, batchId: Int): AttachmentFragment =
            AttachmentFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARG_DETAIL, detail)
                    putString(ARG_BATCH_CODE, batchCode)
                    putBoolean(ARG_IS_EDIT, isEdit)
                    putInt(ARG_TOTAL_STUDENTS, totalStudents)
                    putInt(ARG_BATCH_ID, batchId)
                }
            }
    }
}
