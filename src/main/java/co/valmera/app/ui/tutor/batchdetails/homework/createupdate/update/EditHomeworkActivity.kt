/*
 * Edits a homework assignment. It loads the assignment by id and batch code and places it in an
 * AttachmentFragment in frame_layout. It then waits for that fragment to call
 * onAssignmentDetailsSubmitted. That callback first sends any new files through
 * AttachmentUploadTask. It then builds a JSON body from the submitted detail and the fragment's
 * attachment list and sends it with updateAssignment. Both requests run on the io scheduler,
 * report on the ui scheduler and share one CompositeDisposable that onDestroy disposes; any
 * failure goes to onFailed.
 */
package co.valmera.app.ui.tutor.batchdetails.homework.createupdate.update

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import co.valmera.app.R
import co.valmera.app.data.model.homework.AssignmentDetail
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BaseActivity
import attachments.AttachmentFragment
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import data.DataManager
import databinding.ActivityAddHomeworkBinding
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import upload.AttachmentUploadTask
import javax.inject.Inject

/**
 * Edits an assignment (opened from the homework detail with PARAM_HOMEWORK_ID, PARAM_BATCH_CODE,
 * PARAM_BATCH_ID): loads it into the homework form, uploads newly added files, saves it and
 * finishes with RESULT_OK.
 */
class EditHomeworkActivity : BaseActivity(), AttachmentFragment.AttachmentListener {

    @Inject
    lateinit var dataManager: DataManager

    @Inject
    lateinit var schedulerProvider: SchedulerProvider

    private lateinit var binding: ActivityAddHomeworkBinding
    /**
     * Holds the load and save subscriptions so onDestroy can cancel both in one call.
     */
    private val disposables = CompositeDisposable()
    /**
     * Stays null until the assignment has loaded, so a submit before then returns at once.
     */
    private var attachmentFragment: AttachmentFragment? = null
    /**
     * Reads as 0 when the intent has no PARAM_HOMEWORK_ID, and that 0 is sent as the id.
     */
    private var assignmentId = 0
    private var batchId = 0
    private var batchCode: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAddHomeworkBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Injection must come before loadAssignment, which uses dataManager and schedulerProvider.
        appComponent.inject(this)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setTitle(R.string.edit_assignment)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        assignmentId = intent.getIntExtra("PARAM_HOMEWORK_ID", 0)
        batchId = intent.getIntExtra("PARAM_BATCH_ID", 0)
        batchCode = intent.getStringExtra("PARAM_BATCH_CODE")
        loadAssignment()
    }

    private fun loadAssignment() {
        showLoading()
        disposables.add(dataManager.getAssignment(assignmentId, batchCode)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ response ->
                hideLoading()
                // A response without data only hides the loader; no form is shown and submit stays
                // inert.
                response.data?.let { showForm(it) }
            }, { onFailed(it) }))
    }

    private fun showForm(detail: AssignmentDetail) {
        // The fragment is added under FRAGMENT_TAG so onActivityResult can find it again.
        val fragment = AttachmentFragment.newInstance(detail, batchCode, true, detail.totalStudentsInBatch, batchId)
        attachmentFragment = fragment
        supportFragmentManager.beginTransaction()
            .replace(R.id.frame_layout, fragment, AttachmentFragment.FRAGMENT_TAG)
            .commit()
    }

    /** Uploads the files added since, then saves; a failed upload leaves the screen open. */
    override fun onAssignmentDetailsSubmitted(assignmentDetail: AssignmentDetail) {
        val fragment = attachmentFragment ?: return
        // The files still to upload come from the fragment; with none, the save goes out straight
        // away with the current attachments.
        val files = fragment.getFilesToUpload()
        if (files.isEmpty()) {
            save(assignmentDetail, fragment.getAttachments())
            return
        }
        AttachmentUploadTask(this, files, dataManager, object : AttachmentUploadTask.UploadCallback {
            override fun onUploadCancelled() {
                showToast(getString(R.string.attachment_upload_cancelled))
            }

            override fun onUploadComplete(files: ArrayList<Attachment>) {
                // Each returned attachment is written back into the fragment, so getAttachments
                // then holds the uploaded urls and file names.
                files.forEach { fragment.updateAttachment(it) }
                // If any returned file has isUploaded equal to 2, the save is skipped and only the
                // toast shows.
                if (files.any { it.isUploaded == 2 }) showToast(getString(R.string.failed_to_upload))
                else save(assignmentDetail, fragment.getAttachments())
            }
        }, false).show()
    }

    private fun save(detail: AssignmentDetail, attachments: ArrayList<Attachment>) {
        // Null notes are sent as "" and null student lists as empty arrays, so every key is always
        // present. Each attachment becomes an object with its url and file name, so two files give
        // two entries.
        val body = JsonObject().apply {
            addProperty("sendSMS", detail.sendSms)
            addProperty("notifyAfterDeadline", detail.notifyAfterDeadline)
            addProperty("topic", detail.topic)
            addProperty("submissionDate", detail.submissionDate)
            addProperty("notes", detail.notes ?: "")
            addProperty("lateSubmission", detail.lateSubmission)
            addProperty("startDate", detail.startDate)
            add("selectedStudents", JsonArray().apply { detail.selectedStudents?.forEach { add(it) } })
            add("unselectedStudents", JsonArray().apply { detail.unselectedStudents?.forEach { add(it) } })
            addProperty("isAllSelected", detail.allSelected)
            add("attachments", JsonArray().apply {
                attachments.forEach { a -> add(JsonObject().apply { addProperty("attachment", a.url); addProperty("filename", a.fileName) }) }
            })
        }
        showLoading()
        disposables.add(dataManager.updateAssignment(assignmentId, body)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                hideLoading()
                // The result is set before finish so the opening screen receives RESULT_OK.
                setResult(RESULT_OK)
                finish()
            }, { onFailed(it) }))
    }

    private fun onFailed(error: Throwable) {
        hideLoading()
        // A RetrofitException shows its own message, or the generic text when that message is
        // null; any other error shows the generic text.
        showToast(if (error is RetrofitException) error.message ?: getString(R.string.some_error) else getString(R.string.some_error))
    }

    override fun getOrganizationDetails(): OrganizationDetails? = null

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes every activity result on to the attachment fragment; nothing happens if the
        // fragment has not been added yet.
        supportFragmentManager.findFragmentByTag(AttachmentFragment.FRAGMENT_TAG)?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }
}
