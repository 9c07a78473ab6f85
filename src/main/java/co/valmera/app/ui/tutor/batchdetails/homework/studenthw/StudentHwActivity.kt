/*
 * Lets a tutor review one student's homework submission: change its status, write remarks, attach
 * images, documents or voice memos, and submit. onCreate reads three ids, attaches the presenter
 * and asks it for the detail, which comes back through showDetail to fill the screen and the three
 * attachment lists. Pickers, the doodle editor and the recorder add to those lists, and every
 * status, remarks or attachment change re-evaluates the submit button. Submitting first uploads
 * each attachment whose url is blank through AttachmentUploadTask, then hands the presenter a JSON
 * request built from the lists.
 */
package co.valmera.app.ui.tutor.batchdetails.homework.studenthw

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.util.Log
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import co.valmera.app.R
import co.valmera.app.data.model.homework.AssignmentStudentDetail
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.batchdetails.homework.detail.AttachmentAdapter
import co.valmera.app.utils.picker.PickerUtil
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.xprep.library.doodling.DoodleActivity
import com.xprep.library.doodling.models.SelectedFile
import data.DataManager
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import attachments.RemarkAttachmentsAdapter
import droidninja.filepicker.FilePickerBuilder
import droidninja.filepicker.models.sort.SortingTypes
import upload.AttachmentUploadTask
import utils.ViewUtils
import utils.AppConstants
import utils.AudioFileHelper
import utils.DateUtils3
import utils.ErrorLogger
import utils.FileUtils
import utils.ImageLoader
import utils.PermissionUseCase
import databinding.ActivityStudentHwBinding
import studenthw.StudentHwPresenter
import studenthw.StudentHwView
import dialogs.ConfirmDialog
import java.io.File
import java.util.Locale
import javax.inject.Inject

/**
 * Acts as the presenter's view. It is also the removal listener given to the answers adapter,
 * whose callback does nothing here; removals of remark attachments go through the listeners set in
 * setupAttachmentLists.
 */
class StudentHwActivity : BaseActivity(), StudentHwView, AttachmentAdapter.AttachmentRemovedListener {

    @Inject
    lateinit var presenter: StudentHwPresenter<StudentHwView>

    @Inject
    lateinit var dataManager: DataManager

    /**
     * Upper bound on the combined size of the three attachment lists. The sheet, each picker
     * opener and the voice memo check compare images + documents + audio against it, so 12 + 5 + 3
     * = 20 blocks a further add. It is also PickerUtil's limit and the base for the reopened photo
     * picker's count.
     */
    var maxAttachments = 20

    /**
     * Ids from the launching intent. studentHwId and homeworkId identify the submission in every
     * presenter call, and batchId reaches the presenter and the answers adapter as a string.
     * onCreate overwrites all three before they are used.
     */
    var studentHwId = 0
    var homeworkId = 0
    var batchId = -1

    /**
     * status and tutorRemarks hold what the server returned, lowercased for status; selectedStatus
     * and remarksText hold the tutor's current choice and text. updateSubmitButton compares each
     * pair to decide whether anything has changed.
     */
    var status: String = ""
    var tutorRemarks: String = ""
    var selectedStatus: String = ""
    var remarksText: String = ""



    /**
     * Remark attachments split by mime type. Server ones come from showDetail, local ones from the
     * pickers, the editor and the recorder. An attachment whose url is blank after trimming counts
     * as not yet uploaded and goes through AttachmentUploadTask before submitting. Each list is
     * given to its adapter in setupAttachmentLists, and the code mutates it and then calls
     * notifyDataSetChanged.
     */
    var imageAttachments = ArrayList<Attachment>()
    var documentAttachments = ArrayList<Attachment>()
    var audioAttachments = ArrayList<Attachment>()

    /**
     * Set from the adapters' item counts in showDetail, lowered by the remove listeners and raised
     * after a recording. The limit checks use the list sizes, not this value.
     */
    private var attachmentCount = 0

    private lateinit var binding: ActivityStudentHwBinding

    /**
     * homeworkDetailAdapter lists the student's answers; the other three list the remark
     * attachments.
     */
    private var homeworkDetailAdapter: AttachmentAdapter? = null
    private var imageAdapter: RemarkAttachmentsAdapter? = null
    private var documentAdapter: RemarkAttachmentsAdapter? = null
    private var audioAdapter: RemarkAttachmentsAdapter? = null
    private var attachSheet: BottomSheetDialog? = null
    private var statusSheet: BottomSheetDialog? = null
    /**
     * The gate for submitting. Every branch that touches the button sets its isEnabled to true, so
     * the click handler checks this flag and ignores taps while it is false.
     */
    private var isSubmitEnabled = false


    /**
     * Wall-clock start of the current recording, compared with the stop time to drop recordings of
     * one second or less.
     */
    private var recordStartTime = 0L

    /**
     * mediaRecorder is created in startRecording and released and cleared in stopRecording.
     * isRecording is set only after start succeeds and guards the ACTION_UP handler.
     * recordingAttachment carries the file path that is added to the audio list if the recording
     * is long enough.
     */
    private var mediaRecorder: MediaRecorder? = null
    var isRecording = false

    /**
     * The animation view inside the record dialog, played while recording and cancelled on stop.
     */
    private var recordingAnimation: LottieAnimationView? = null
    private var recordingAttachment: Attachment? = null

    companion object {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityStudentHwBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // All three extras are required. Without any one of them the screen closes with an error
        // toast before the presenter is injected, which is why onDestroy checks that presenter is
        // initialised.
        if (!intent.hasExtra("PARAM_STUDENT_HW_ID") || !intent.hasExtra("PARAM_HW_ID") || !intent.hasExtra("PARAM_BATCH_ID")) {
            finish()
            showToast(R.string.error_loading_homework_try_again)
        } else {
            studentHwId = intent.getIntExtra("PARAM_STUDENT_HW_ID", 0)
            homeworkId = intent.getIntExtra("PARAM_HW_ID", 0)
            batchId = intent.getIntExtra("PARAM_BATCH_ID", 0)

            // The presenter must be injected and attached before setupViews, which calls it for
            // the batch id, the voice memo setting, the mime type lookups and the first fetch.
            attachPresenter()
            setupViews()
            // pickerUtil is read only by the picker openers, which run after a user action or a
            // permission result, so creating it after setupViews is in time. Each callback turns
            // the picked list into the ArrayList the handlers take, and a null camera uri becomes
            // an empty selection.
            pickerUtil = PickerUtil(this,
                maxAttachments,
                this,
                onImagesPicked = { selectedImages: List<Uri> ->

                    handlePhotoSelection(ArrayList(selectedImages))
                },
                onDocumentsPicked = { selectedDocuments: List<Uri> ->
                    handleDocumentSelection(ArrayList(selectedDocuments))

                },
                onCameraPicked = { uri ->
                    val selectedUris = ArrayList<Uri>()
                    if (uri != null) {
                        selectedUris.add(uri)
                    }
                    handlePhotoSelection(selectedUris)
                }
            )
        }
    }

    /**
     * The toolbar's up arrow behaves like the back button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupViews() {
        setupToolbar()
        presenter.setBatchId(batchId.toString())
        // The answers adapter starts empty and is filled by showDetail; enableRemoteSource gives
        // it this submission's id.
        homeworkDetailAdapter = AttachmentAdapter(this, ArrayList(), batchId.toString(), this)
        homeworkDetailAdapter?.enableRemoteSource(studentHwId.toString(), null)
        binding.rvAnswers.layoutManager = LinearLayoutManager(this)
        binding.rvAnswers.adapter = homeworkDetailAdapter
        // Nested scrolling is switched off for the remarks field and all four lists, so these
        // views do not take part in nested scrolling with their parent.
        ViewCompat.setNestedScrollingEnabled(binding.etRemarks, false)
        ViewCompat.setNestedScrollingEnabled(binding.rvAnswers, false)
        ViewCompat.setNestedScrollingEnabled(binding.rvImageAttachments, false)
        ViewCompat.setNestedScrollingEnabled(binding.rvDocumentAttachments, false)
        ViewCompat.setNestedScrollingEnabled(binding.rvAudioAttachments, false)

        // The sheets and attachment adapters are built before the fetch, because showDetail fills
        // the adapters' lists and reads their item counts.
        setupAttachSheet()
        setupStatusSheet()
        setupAttachmentLists()

        presenter.fetchStudentHomework(homeworkId, studentHwId)

        // View more and view less switch the answers adapter between all answers and its shortened
        // list. showDetail hides both links when there are fewer than three answers.
        binding.tvViewMore.setOnClickListener {
            binding.tvViewMore.visibility = View.GONE
            binding.tvViewLess.visibility = View.VISIBLE
            homeworkDetailAdapter?.setShowAll(true)
        }

        binding.tvViewLess.setOnClickListener {
            binding.tvViewMore.visibility = View.VISIBLE
            binding.tvViewLess.visibility = View.GONE
            homeworkDetailAdapter?.setShowAll(false)
        }

        // Each of the three status tabs stores its status, paints itself filled and the other two
        // outlined, then re-evaluates the submit button. The strings match the lowercased server
        // statuses, so updateSubmitButton can compare them.
        binding.tvSubmitted.setOnClickListener {
            selectedStatus = "submitted"
            ImageLoader.setTextColor(binding.tvSubmitted, "#FFFFFF", "#FFFFFF")
            ImageLoader.setTextColor(binding.tvApproved, "#000000", "#000000")
            ImageLoader.setTextColor(binding.tvRejected, "#000000", "#000000")
            binding.tvSubmitted.setBackgroundResource(R.drawable.shape_rectangle_filled_blue_r6)
            binding.tvApproved.setBackgroundResource(R.drawable.shape_rectangle_filled_white_outline_gray_r6)
            binding.tvRejected.setBackgroundResource(R.drawable.shape_rectangle_filled_white_outline_gray_r6)
            updateSubmitButton()
        }

        binding.tvApproved.setOnClickListener {
            selectedStatus = "approved"
            ImageLoader.setTextColor(binding.tvApproved, "#FFFFFF", "#FFFFFF")
            ImageLoader.setTextColor(binding.tvSubmitted, "#000000", "#000000")
            ImageLoader.setTextColor(binding.tvRejected, "#000000", "#000000")
            binding.tvApproved.setBackgroundResource(R.drawable.shape_rectangle_filled_green_r6)
            binding.tvSubmitted.setBackgroundResource(R.drawable.shape_rectangle_filled_white_outline_gray_r6)
            binding.tvRejected.setBackgroundResource(R.drawable.shape_rectangle_filled_white_outline_gray_r6)
            updateSubmitButton()
        }

        binding.tvRejected.setOnClickListener {
            selectedStatus = "rejected"
            ImageLoader.setTextColor(binding.tvRejected, "#FFFFFF", "#FFFFFF")
            ImageLoader.setTextColor(binding.tvApproved, "#000000", "#000000")
            ImageLoader.setTextColor(binding.tvSubmitted, "#000000", "#000000")
            binding.tvRejected.setBackgroundResource(R.drawable.shape_rectangle_filled_red_r6)
            binding.tvApproved.setBackgroundResource(R.drawable.shape_rectangle_filled_white_outline_gray_r6)
            binding.tvSubmitted.setBackgroundResource(R.drawable.shape_rectangle_filled_white_outline_gray_r6)
            updateSubmitButton()
        }

        // Every edit copies the remarks into remarksText, so updateSubmitButton can compare them
        // with tutorRemarks. setText in showDetail also fires this.
        binding.etRemarks.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                remarksText = s.toString()
                updateSubmitButton()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // The row toggles the checkbox only while it is enabled; updateSubmitButton locks it
        // checked when nothing has changed.
        binding.llSendSms.setOnClickListener {
            if (binding.cbSendSms.isEnabled)
                binding.cbSendSms.isChecked = !binding.cbSendSms.isChecked
        }

        // Rejection first asks for confirmation in showRejectDialog, whose yes button leads to
        // validateAndSubmit; any other status goes straight to validateAndSubmit.
        binding.btnSubmit.setOnClickListener {
            if (isSubmitEnabled) {
                if (selectedStatus.equals("rejected", true)) {
                    showRejectDialog()
                } else {
                    validateAndSubmit()
                }
            }
        }

        binding.llAddAttachment.setOnClickListener {
            // Focus and keyboard are cleared so the keyboard is closed when the sheet opens. With
            // 20 attachments across the three lists the sheet is not shown.
            clearRemarksFocus()
            if (imageAttachments.size + documentAttachments.size + audioAttachments.size >= maxAttachments) {
                showToast(R.string.cant_add_more_than_20_file)
            } else
                attachSheet?.show()
        }

        // showDetail makes this button visible for the pending status and hides it for the other
        // known statuses.
        binding.btnRemind.setOnClickListener {
            presenter.remindStudent(homeworkId, studentHwId)
        }

        binding.llChangeStatus.setOnClickListener {
            statusSheet?.show()
        }
    }

    /**
     * Builds the attachment chooser. Every option dismisses the sheet first and then checks the
     * permission it needs. The non-null assertions make a missing view id fail here, when the
     * screen is set up.
     */
    private fun setupAttachSheet() {
        attachSheet = BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.layout_bottom_sheet_attach_new, null)
        val tvCancel = view.findViewById<Button>(R.id.tv_cancel)!!
        val ivClose = view.findViewById<ImageView>(R.id.iv_close)!!
        val voiceMemo = view.findViewById<LinearLayout>(R.id.ll_voice_memo)!!
        val docFile = view.findViewById<LinearLayout>(R.id.ll_doc)!!
        val imgFile = view.findViewById<LinearLayout>(R.id.ll_image)!!
        val cameraFile = view.findViewById<LinearLayout>(R.id.ll_camera_image)!!

        // The voice memo row is made visible and given a click handler only when the presenter's
        // setting equals YES.
        if (presenter.getVoiceMemoSetting() == AppConstants.YesNo.YES.value) {
            voiceMemo.visibility = View.VISIBLE
            voiceMemo.setOnClickListener {
                attachSheet?.dismiss()
                onVoiceMemoPermissionCheck()
            }
        }


        docFile.setOnClickListener {
            attachSheet?.dismiss()
            onDocumentPermissionCheck()
        }

        imgFile.setOnClickListener {
            attachSheet?.dismiss()
            onImagePermissionCheck()
        }

        cameraFile.setOnClickListener {
            attachSheet?.dismiss()
            // The camera request is tagged with code 1020 in a CameraPermission use case;
            // openSettingsIfDenied opens the camera picker once it reports granted.
            if (isPermissionGranted(Manifest.permission.CAMERA)) {
                openCameraPicker()
            } else {
                requestPermissionAction(
                    PermissionUseCase.CameraPermission(
                        1020,
                        presenter.getPermissions(Manifest.permission.CAMERA)
                    )
                )
            }
        }

        ivClose.setOnClickListener {
            attachSheet?.dismiss()
        }

        tvCancel.setOnClickListener {
            attachSheet?.dismiss()
        }
        attachSheet?.setContentView(view)
    }
    override fun onAttachmentRemoved(attachment: Attachment) {
    }
    /**
     * Builds the status sheet. Its three chips are tinted with fixed colours, and the cancel and
     * close controls only dismiss the sheet.
     */
    private fun setupStatusSheet() {
        statusSheet = BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.layout_bottom_sheet_student_hw, null)
        val tvCancel = view.findViewById<Button>(R.id.tv_cancel)!!
        val ivClose = view.findViewById<ImageView>(R.id.iv_close)!!
        val submitted = view.findViewById<TextView>(R.id.tv_submitted)!!
        val approved = view.findViewById<TextView>(R.id.tv_approved)!!
        val rejected = view.findViewById<TextView>(R.id.tv_rejected)!!

        ImageLoader.setDrawableColor(submitted.background, Color.parseColor("#B6F0FF"))
        ImageLoader.setDrawableColor(approved.background, Color.parseColor("#B4F0BD"))
        ImageLoader.setDrawableColor(rejected.background, Color.parseColor("#FFC2C2"))

        tvCancel.setOnClickListener {
            statusSheet?.dismiss()
        }
        ivClose.setOnClickListener {
            statusSheet?.dismiss()
        }
        statusSheet?.setContentView(view)
        // The peek height is set to the full display height, so the sheet opens at its full size
        // instead of a partial peek.
        val bottomSheetDialog: BottomSheetDialog? = statusSheet;

        if (bottomSheetDialog != null) {
            val behavior = bottomSheetDialog.behavior
            if (behavior != null) {
                val displayMetrics = DisplayMetrics()
                windowManager.defaultDisplay.getMetrics(displayMetrics)
                behavior.setPeekHeight(displayMetrics.heightPixels, false)
            }
        }
    }

    /**
     * Each list gets a RemarkAttachmentsAdapter over its own ArrayList. A removal drops the item,
     * refreshes the adapter and turns submit on, because removing an attachment is a change.
     */
    private fun setupAttachmentLists() {
        binding.rvImageAttachments.setHasFixedSize(true)
        binding.rvImageAttachments.layoutManager = LinearLayoutManager(this)
        imageAdapter = RemarkAttachmentsAdapter(this, imageAttachments, presenter, false, true)
        binding.rvImageAttachments.adapter = imageAdapter
        imageAdapter?.setOnRemoveListener {
            // Image and document removals lower attachmentCount only for items whose id is not -1,
            // the same test buildSubmitRequest uses to send an id; audio removals always lower it.
            if (it != null && it.id != -1) attachmentCount--
            enableSubmitButton()
            imageAttachments.remove(it)
            imageAdapter?.notifyDataSetChanged()
        }
        binding.rvDocumentAttachments.setHasFixedSize(true)
        binding.rvDocumentAttachments.layoutManager = LinearLayoutManager(this)
        documentAdapter = RemarkAttachmentsAdapter(this, documentAttachments, presenter, false, true)
        binding.rvDocumentAttachments.adapter = documentAdapter
        documentAdapter?.setOnRemoveListener {
            if (it != null && it.id != -1) attachmentCount--
            enableSubmitButton()
            documentAttachments.remove(it)
            documentAdapter?.notifyDataSetChanged()
        }
        binding.rvAudioAttachments.setHasFixedSize(true)
        binding.rvAudioAttachments.layoutManager = LinearLayoutManager(this)
        audioAdapter = RemarkAttachmentsAdapter(this, audioAttachments, presenter, false, true)
        binding.rvAudioAttachments.adapter = audioAdapter
        audioAdapter?.setOnRemoveListener {
            attachmentCount--
            enableSubmitButton()
            audioAttachments.remove(it)
            audioAdapter?.notifyDataSetChanged()
        }
    }






    /**
     * Fills the screen from the presenter's detail. A null detail only reveals the content area.
     */
    override fun showDetail(detail: AssignmentStudentDetail?) {
        binding.llContent.visibility = View.VISIBLE
        detail?.let {
            ImageLoader.loadImage(binding.ivStudentImage, detail.imageUrl, detail.studentName)
            binding.tvStudentName.text = detail.studentName
            detail.answers?.let {
                // Two answers hide both links; three or more leave them as they are, so the view
                // more link can expand the list.
                if (it.size > 0) {
                    binding.tvAnswersCount.text = getString(R.string.answers_counts, it.size)
                    homeworkDetailAdapter?.addAttachments(it)
                    if (it.size < 3) {
                        binding.tvViewMore.visibility = View.GONE
                        binding.tvViewLess.visibility = View.GONE
                    }
                } else {
                    binding.tvViewMore.visibility = View.GONE
                    binding.tvViewLess.visibility = View.GONE
                }
            }
            // The late label needs both timestamps. It appears in red only when the due date is
            // strictly earlier: submissionDate 1000 with submittedOn 2000 is late, equal values
            // are on time.
            detail.submittedOn?.toLong()?.let { submittedOn ->
                detail.submissionDate?.toLong()?.let { submissionDate ->
                    if (submissionDate < submittedOn) {
                        binding.tvSubmittedOn.text =
                            getString(R.string.date_late_submission, DateUtils3.formatDate(submittedOn))
                        ImageLoader.setTextColor(binding.tvSubmittedOn, "#FF4058", "#FF4058")
                    } else {
                        binding.tvSubmittedOn.text = DateUtils3.formatDate(submittedOn)
                        ImageLoader.setTextColor(binding.tvSubmittedOn, "#DE000000", "#DE000000")
                    }
                }
            }

            // Setting the text fires the TextWatcher before status is assigned below. On the first
            // load status and selectedStatus are still empty, so updateSubmitButton takes its
            // no-change branch and submit starts off, with remarksText equal to tutorRemarks. The
            // cursor is then moved to the end of the loaded remarks.
            tutorRemarks = detail.tutorRemarks ?: ""
            binding.etRemarks.setText(tutorRemarks)
            binding.etRemarks.setSelection(binding.etRemarks.text.toString().length)

            // status is lowercased with the default locale so it matches the when below and the
            // tab strings. Color.parseColor throws IllegalArgumentException for a colour string it
            // does not recognise.
            status = detail.status?.lowercase(Locale.getDefault()) ?: ""
            ImageLoader.setDrawableColor(binding.tvStatus.background, Color.parseColor(detail.statusColor))
            binding.tvStatus.text = detail.statusValueToShow

            // selectedStatus starts equal to status, so updateSubmitButton reports no change until
            // the tutor picks another tab or edits the remarks. A status outside the five listed
            // leaves every section's visibility as it was.
            selectedStatus = status
            when (status) {
                "pending" -> {
                    binding.llSmsSection.visibility = View.GONE
                    binding.llSubmitSection.visibility = View.GONE
                    binding.tvNotSubmitted.visibility = View.VISIBLE
                    binding.btnRemind.visibility = View.VISIBLE
                    binding.llStatusSection.visibility = View.GONE
                    binding.llRemarksSection.visibility = View.GONE
                    // When showOnPendingState is 1, a pending submission still shows remarks and
                    // status controls, and the answer count and not-submitted label are hidden.
                    if (detail.showOnPendingState == 1) {
                        binding.llRemarksSection.visibility = View.VISIBLE
                        binding.llStatusSection.visibility = View.VISIBLE
                        binding.tvAnswersCount.visibility = View.GONE
                        binding.tvNotSubmitted.visibility = View.GONE
                    }
                }

                "submitted" -> {
                    binding.llStatusSection.visibility = View.VISIBLE
                    binding.llSmsSection.visibility = View.VISIBLE
                    binding.llSubmitSection.visibility = View.VISIBLE
                    binding.llRemarksSection.visibility = View.VISIBLE
                    binding.tvNotSubmitted.visibility = View.GONE
                    binding.btnRemind.visibility = View.GONE
                    binding.tvSubmitted.setBackgroundResource(R.drawable.shape_rectangle_filled_blue_r6)
                    ImageLoader.setTextColor(binding.tvSubmitted, "#FFFFFF", "#FFFFFF")
                    binding.tvSubmitted.text = detail.statusValueToShow
                }

                "approved" -> {
                    binding.llStatusSection.visibility = View.VISIBLE
                    binding.llSmsSection.visibility = View.VISIBLE
                    binding.llSubmitSection.visibility = View.VISIBLE
                    binding.llRemarksSection.visibility = View.VISIBLE
                    binding.tvNotSubmitted.visibility = View.GONE
                    binding.btnRemind.visibility = View.GONE
                    binding.tvApproved.setBackgroundResource(R.drawable.shape_rectangle_filled_green_r6)
                    ImageLoader.setTextColor(binding.tvApproved, "#FFFFFF", "#FFFFFF")
                    binding.tvApproved.text = detail.statusValueToShow
                }

                "rejected" -> {
                    binding.llStatusSection.visibility = View.VISIBLE
                    binding.llSmsSection.visibility = View.VISIBLE
                    binding.llSubmitSection.visibility = View.VISIBLE
                    binding.llRemarksSection.visibility = View.VISIBLE
                    binding.tvNotSubmitted.visibility = View.GONE
                    binding.btnRemind.visibility = View.GONE
                    binding.tvRejected.setBackgroundResource(R.drawable.shape_rectangle_filled_red_r6)
                    ImageLoader.setTextColor(binding.tvRejected, "#FFFFFF", "#FFFFFF")
                    binding.tvRejected.text = detail.statusValueToShow
                }

                "not submitted" -> {
                    // A not-submitted entry shows only the label: no review controls and no
                    // reminder.
                    binding.llStatusSection.visibility = View.GONE
                    binding.llSmsSection.visibility = View.GONE
                    binding.llSubmitSection.visibility = View.GONE
                    binding.llRemarksSection.visibility = View.GONE
                    binding.tvNotSubmitted.visibility = View.VISIBLE
                    binding.btnRemind.visibility = View.GONE
                }
            }

            // Server remark attachments are sorted by the mime type of their url: images and
            // documents into their lists, anything else into the audio list. They are appended to
            // whatever the lists already hold.
            detail.remarksAttachments?.let { remarksAttachments ->
                remarksAttachments.forEach {
                    val mimeType = presenter.getMimeType(it.url)
                    when {
                        FileUtils.isImage(mimeType) -> imageAttachments.add(
                            it
                        )

                        FileUtils.isDocument(mimeType) -> documentAttachments.add(
                            it
                        )
                        else -> audioAttachments.add(it)
                    }
                }
                imageAdapter?.notifyDataSetChanged()
                documentAdapter?.notifyDataSetChanged()
                audioAdapter?.notifyDataSetChanged()

                // attachmentCount is recomputed from the adapters after the refresh. The non-null
                // assertions rely on setupAttachmentLists having run, which setupViews ensures
                // before the fetch.
                attachmentCount = imageAdapter!!.itemCount +
                    documentAdapter!!.itemCount +
                    audioAdapter!!.itemCount
            }
        }
    }


    /**
     * Turns submit on once and does nothing while it is already on. The add and remove paths call
     * it because an attachment change counts even when status and remarks are untouched. A later
     * status or remarks edit can still turn it off again through updateSubmitButton.
     */
    private fun enableSubmitButton() {
        if (!isSubmitEnabled) {
            binding.btnSubmit.isEnabled = true
            binding.cbSendSms.isEnabled = true
            isSubmitEnabled = true
            binding.btnSubmit.background = ContextCompat.getDrawable(this, R.drawable.bg_button_click_color_primary)
        }
    }

    /**
     * Status is compared ignoring case, remarks exactly. Loaded as submitted with remarks Good:
     * tapping approved enables submit; tapping submitted again with Good unchanged disables it and
     * checks and locks the SMS box. If selectedStatus is pending and something differs, neither
     * branch runs and the button keeps its state.
     */
    private fun updateSubmitButton() {
        if (selectedStatus.equals(status, true) && tutorRemarks.equals(remarksText, false)) {
            binding.btnSubmit.isEnabled = true
            binding.btnSubmit.background = ContextCompat.getDrawable(this, R.drawable.bg_rounded_grey)
            binding.cbSendSms.isChecked = true
            binding.cbSendSms.isEnabled = false
            isSubmitEnabled = false
        } else if (!selectedStatus.equals("pending", true)){
            binding.btnSubmit.isEnabled = true
            binding.cbSendSms.isEnabled = true
            isSubmitEnabled = true
            binding.btnSubmit.background = ContextCompat.getDrawable(this, R.drawable.bg_button_click_color_primary)
        }
    }
    override fun onDestroy() {
        // The presenter is detached only if injection happened, which the missing-extras path in
        // onCreate skips.
        if (::presenter.isInitialized) presenter.onDetach()
        super.onDestroy()
    }

    /**
     * The toolbar becomes the action bar before its title and up arrow are set.
     */
    private fun setupToolbar() {
        binding.toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setTitle(getString(R.string.assignment))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Injection must come before onAttach; both run once, from onCreate.
     */
    private fun attachPresenter() {
        getActivityComponent().inject(this)
        presenter.onAttach(this)
    }

    /**
     * A successful submit closes the screen with RESULT_OK for the caller.
     */
    override fun onSubmitSuccess() {
        finishWithResult()
    }

    /**
     * The presenter's failure callback shows the saved-status dialog, whose button also finishes
     * with RESULT_OK.
     */
    override fun onStatusSaveFailed() {
        selectedStatus.equals("rejected", true)
        showStatusSavedDialog()
    }

    /**
     * The order is images, audio, then documents, and buildSubmitRequest sends remarkAttachments
     * in this order.
     */
    private fun getAllAttachments(): ArrayList<Attachment> {
        val attachments = ArrayList<Attachment>()
        attachments.addAll(imageAttachments)
        attachments.addAll(audioAttachments)
        attachments.addAll(documentAttachments)
        return attachments
    }
    /**
     * An attachment is collected when its url is empty after trimming, so a url of a single space
     * is collected and a server url is not. Its localPath is what the upload task receives.
     */
    private fun getUnuploadedLocalPaths(attachments: ArrayList<Attachment>): ArrayList<String> {
        val paths = ArrayList<String>()
        for (attachment in attachments) {
            if (TextUtils.isEmpty(attachment.url.trim().toString())) {
                paths.add(attachment.localPath)
            }
        }
        return paths
    }
    /**
     * Builds the body for submitReview from the current screen: sendSMS from the checkbox, remarks
     * read straight from the field, the selected status, and one object per attachment. A new
     * upload gives attachment and filename only; a saved attachment also carries its id. It is
     * built after countAndUpdateUploaded has passed every upload result to the adapters.
     */
    private fun buildSubmitRequest(): JsonObject {
        val allAttachments = getAllAttachments()

        return JsonObject().apply {
            addProperty("sendSMS", binding.cbSendSms.isChecked)
            addProperty("remarks", binding.etRemarks.text.toString())
            addProperty("status", selectedStatus)

            val attachmentsList = JsonArray()
            allAttachments.forEach { attachment ->
                attachmentsList.add(JsonObject().apply {
                    if (attachment.id != -1) {
                        addProperty("id", attachment.id)
                    }
                    addProperty("attachment", attachment.url)
                    addProperty("filename", attachment.fileName)
                })
            }
            add("remarkAttachments", attachmentsList)
        }
    }

    /**
     * Paths are gathered per list in the same order as getAllAttachments. An empty result means
     * submitting needs no upload.
     */
    private fun getLocalPathsToUpload(): ArrayList<String> {
        val allPaths = ArrayList<String>()
        allPaths.addAll(getUnuploadedLocalPaths(imageAttachments))
        allPaths.addAll(getUnuploadedLocalPaths(audioAttachments))
        allPaths.addAll(getUnuploadedLocalPaths(documentAttachments))
        return allPaths
    }

    /**
     * Lets the launching screen receive RESULT_OK, then closes.
     */
    fun finishWithResult()
    {
        setResult(Activity.RESULT_OK)
        finish()
    }


    /**
     * The retry path from showUploadError. It works like validateAndSubmit without the file size
     * check, and a failure always reports a count rather than the all-failed message. The paths
     * are recomputed, so a retry sends only attachments whose url is still blank.
     */
    private fun uploadAndSubmit() {
        val localPathsToUpload = getLocalPathsToUpload()

        if (localPathsToUpload.size > 0) {
            val uploadTask = AttachmentUploadTask(
                this,
                localPathsToUpload,
                dataManager,
                object : AttachmentUploadTask.UploadCallback {
                    override fun onUploadCancelled() {
                        showToast(R.string.attachment_upload_cancelled)
                    }
                    override fun onUploadComplete(attachmentsArray: ArrayList<Attachment>) {
                        // Every result is passed to its list row first; the review is submitted
                        // only when none is counted as failed.
                        val failCount = countAndUpdateUploaded(attachmentsArray)
                        if (failCount > 0) {
                            showUploadError(failCount, false)
                        } else {
                            presenter.submitReview(homeworkId, studentHwId, buildSubmitRequest())
                        }
                    }
                }
            )
            uploadTask.show()
        } else {
            presenter.submitReview(homeworkId, studentHwId, buildSubmitRequest())
        }
    }

    /**
     * isNothingUploaded picks the all-failed message; otherwise the count is prefixed, so two
     * failures give "2 " followed by the x_files_failed_to_upload text. Try again reruns
     * uploadAndSubmit, and dismiss does nothing, leaving the attachments for another submit.
     */
    private fun showUploadError(failCount: Int, isNothingUploaded: Boolean) {
        val message =
            if (isNothingUploaded) getString(R.string.selected_files_failed_to_upload) else failCount.toString() + " " + getString(
                R.string.x_files_failed_to_upload
            )

        ConfirmDialog(
            this,
            3,
            R.drawable.ic_error,
            getString(R.string.failed_to_upload),
            message,
            getString(R.string.try_again_caps),
            object : ConfirmDialog.ConfirmDialogListener {
                override fun onPositiveClick(position: Int) {
                    uploadAndSubmit()
                }

                override fun onNegativeClick(position: Int) {
                }
            },
            true,
            getString(R.string.dismiss),
            true
        ).show()
    }

    /**
     * Updates each attachment in its list and counts the attachments whose isUploaded equals 2.
     * @param attachmentsToCheck List of attachments to update and check
     * @return Count of attachments with isUploaded equal to 2
     */
    private fun countAndUpdateUploaded(attachmentsToCheck: ArrayList<Attachment>): Int {
        // Callers treat any non-zero count as a failed upload round.
        var notUploadedCount = 0

        // Loop through each attachment in the list to check
        for (attachment in attachmentsToCheck) {
            if (attachment.isUploaded == 2) {
                notUploadedCount++
            }
            // This runs for every result, including those counted as failed.
            updateAttachmentInList(attachment)
        }
        return notUploadedCount
    }

    /**
     * Finds the row to update by the mime type of the local path and then by exact localPath
     * match, stopping at the first match. Unlike showDetail, which puts anything that is not an
     * image or document into the audio list, a result whose mime type is none of the three updates
     * no row.
     */
    private fun updateAttachmentInList(attachment: Attachment) {
        val mime = presenter.getMimeType(attachment.localPath)
        when {
            FileUtils.isImage(mime) -> {
                for (i in imageAttachments.indices) {
                    if (imageAttachments[i].localPath == attachment.localPath) {
                        imageAdapter!!.updateAttachment(i, attachment)
                        break
                    }
                }
            }

            FileUtils.isDocument(mime) -> {
                for (i in documentAttachments.indices) {
                    if (documentAttachments[i].localPath == attachment.localPath) {
                        documentAdapter!!.updateAttachment(i, attachment)
                        break
                    }
                }
            }

            FileUtils.isAudio(mime) -> {
                for (i in audioAttachments.indices) {
                    if (audioAttachments[i].localPath == attachment.localPath) {
                        audioAdapter!!.updateAttachment(i, attachment)
                        break
                    }
                }
            }
        }
    }

    /**
     * The main submit path. If any path exists and fails ErrorLogger.isFileSizeValid, nothing is
     * uploaded and the size toast is shown; paths whose file does not exist pass the check.
     * uploadCount lets the error dialog tell all failed from partly failed: 3 of 3 gives the
     * all-failed message, 1 of 3 gives a count.
     */
    private fun validateAndSubmit() {
        val localPathsToUpload = getLocalPathsToUpload()

        if (localPathsToUpload.size > 0) {
            if (allFilesValid(localPathsToUpload)) {
                val uploadCount = localPathsToUpload.size

                val uploadTask = AttachmentUploadTask(
                    this,
                    localPathsToUpload,
                    dataManager,
                    object : AttachmentUploadTask.UploadCallback {
                        override fun onUploadCancelled() {
                            showToast(R.string.attachment_upload_cancelled)
                        }

                        override fun onUploadComplete(attachmentsArray: ArrayList<Attachment>) {
                            val failCount = countAndUpdateUploaded(attachmentsArray)
                            if (failCount > 0) {
                                showUploadError(failCount, failCount == uploadCount)
                            } else {
                                presenter.submitReview(homeworkId, studentHwId, buildSubmitRequest())
                            }
                        }
                    }
                )

                uploadTask.show()
            } else {
                showToast(R.string.file_should_be_1kb_40mb)
            }
        } else {
            presenter.submitReview(homeworkId, studentHwId, buildSubmitRequest())
        }
    }
    /**
     * Returns false at the first existing file with an invalid size; an empty list returns true.
     */
    private fun allFilesValid(paths: ArrayList<String>): Boolean {
        for (path in paths) {
            val file = File(path)
            if (file.exists() && !ErrorLogger.isFileSizeValid(file)) return false
        }
        return true
    }
    /**
     * Clears focus from the remarks field and hides the keyboard before the attachment sheet
     * opens.
     */
    private fun clearRemarksFocus() {
        binding.etRemarks.clearFocus()
        hideKeyboard()
    }

    /**
     * Created in onCreate after the views are set up; only the picker openers use it.
     */
    private lateinit var pickerUtil: PickerUtil

    /**
     * Each opener checks the limit again before opening. openCameraPicker is also reached from
     * openSettingsIfDenied after the camera permission is granted. The photo and document pickers
     * pass true as the second openPicker argument, and the camera passes false.
     */
    private fun openPhotoPicker() {
        if (imageAttachments.size + documentAttachments.size + audioAttachments.size >= maxAttachments) {
            showMessage(getString(R.string.cant_add_more_than_20_file))
        } else pickerUtil.openPicker("photo", true)
    }
    private fun openDocumentPicker() {
        if (imageAttachments.size + documentAttachments.size + audioAttachments.size >= maxAttachments) {
            showMessage(getString(R.string.cant_add_more_than_20_file))
        } else pickerUtil.openPicker("document", true)
    }
    private fun openCameraPicker() {
        if (imageAttachments.size + documentAttachments.size + audioAttachments.size >= maxAttachments) {
            showMessage(getString(R.string.cant_add_more_than_20_file))
        } else pickerUtil.openPicker("camera", false)
    }

    /**
     * The limit is checked before the permission, so a full list never triggers a permission
     * prompt. The request is tagged with code 1019 in an AudioPermission use case, and
     * openSettingsIfDenied opens the record dialog once it reports granted.
     */
    fun onVoiceMemoPermissionCheck() {
        if (imageAttachments.size + documentAttachments.size + audioAttachments.size >= maxAttachments) {
            showToast(R.string.cant_add_more_than_20_file)
            return
        }
        if (isPermissionGranted(Manifest.permission.RECORD_AUDIO)) {
            showRecordDialog()
        } else {
            requestPermissionAction(
                PermissionUseCase.AudioPermission(
                    1019,
                    presenter.getPermissions(Manifest.permission.RECORD_AUDIO)
                )
            )
        }
    }
    /**
     * Storage permission is checked only up to Android 10 (API 29, Q); on newer versions the
     * picker opens directly. Request codes 345 and 346 separate the document and image requests.
     */
    fun onDocumentPermissionCheck() {
        hideKeyboard()
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            if (isPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                openDocumentPicker()
            } else {
                requestAppPermissions(345, *presenter.getAppPermissions(Manifest.permission.READ_EXTERNAL_STORAGE))
            }
        } else {
            openDocumentPicker()
        }
    }
    fun onImagePermissionCheck() {
        hideKeyboard()
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            if (isPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                openPhotoPicker()
            } else {
                requestAppPermissions(346, *presenter.getAppPermissions(Manifest.permission.READ_EXTERNAL_STORAGE))
            }
        } else {
            openPhotoPicker()
        }
    }

    /**
     * Treats the picker result as the full set of chosen documents and reconciles the list with
     * it. Given local A and B plus server R, a selection of B and C removes A, keeps B, adds C and
     * leaves R, because entries with an empty localPath are never touched.
     */
    private fun handleDocumentSelection(selectedUris: ArrayList<Uri>) {
        // 1. Collect the selected document URIs
        val newUris = HashSet<Uri>()

        for (uri in selectedUris) {
            // A uri is kept only if the path it resolves to has a document mime type; other picks
            // are dropped without a message.
            val localPath = FileUtils.getPathFromUri(this, uri.toString())
            if (FileUtils.isDocument(presenter.getMimeType(localPath))) {
                newUris.add(uri)
            }
        }

        // 2. Identify removed attachments
        val removedAttachments = ArrayList<Attachment>()
        for (attachment in documentAttachments) {
            if (!TextUtils.isEmpty(attachment.localPath)) {
                // Matching compares the attachment's pathUri with the picker's Uri, so an existing
                // document is recognised only when they are equal.
                if (newUris.contains(attachment.pathUri)) {
                    // already present → skip re-adding
                    newUris.remove(attachment.pathUri)
                } else {
                    // not in new selection → mark for removal
                    removedAttachments.add(attachment)
                }
            }
            // if localPath empty → keep as-is
        }

        // 3. Remove unselected ones
        documentAttachments.removeAll(removedAttachments)

        // 4. Add new selections
        for (uri in newUris) {
            val attachment = FileUtils.createAttachment(uri.toString(), this)
            documentAttachments.add(attachment)
            // Only additions turn submit on; a selection that only removes documents leaves the
            // button as it was.
            enableSubmitButton()
          }

        // 5. Refresh adapter
        documentAdapter?.notifyDataSetChanged()
    }

    /**
     * Unlike documents, photos already in the list stay even when they are missing from the new
     * selection. Only newly picked images go to the doodle editor, and they join imageAttachments
     * when the editor returns. Given existing A, a selection of A and B sends only B to the
     * editor.
     */
    private fun handlePhotoSelection(selectedImageUris: ArrayList<Uri>?) {
        // 1. Build a set of valid photo URIs from picker
        val validUris = HashSet<Uri>()
        if (selectedImageUris != null) {
            for (uri in selectedImageUris) {
                val localPath = FileUtils.getPathFromUri(this, uri.toString())
                if (FileUtils.isImage(presenter.getMimeType(localPath))) {
                    validUris.add(uri)
                }
            }
        }

        // 2. Filter out already existing image attachments
        for (attachment in imageAttachments) {
            if (ViewUtils.hasText(attachment.localPath)) {
                if (validUris.contains(attachment.pathUri)) {
                    validUris.remove(attachment.pathUri)
                }
            }
        }

        // 3. Convert remaining URIs into SelectedFile objects
        val filesToEdit = ArrayList<SelectedFile>()
        for (uri in validUris) {
            val filePath = File(FileUtils.getPathFromUri(this, uri.toString())).absolutePath
            filesToEdit.add(SelectedFile(filePath, uri))
            // Submit is turned on as soon as a new image is picked, before the editor returns.
            enableSubmitButton()


        }

        // 4. Launch editor
        if (!filesToEdit.isEmpty()) {
            launchDoodleEditor(filesToEdit)
        }
    }

    /**
     * The request code 12345 is the one onActivityResult checks; the file list travels under
     * FILE_PATHS_LIST.
     */
    private fun launchDoodleEditor(filesToEdit: java.util.ArrayList<SelectedFile>) {
        val intent = Intent(this, DoodleActivity::class.java)
        intent.putParcelableArrayListExtra("FILE_PATHS_LIST", filesToEdit)
        startActivityForResult(intent, 12345)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only an OK result with data from the doodle editor is handled here.
        if (requestCode == 12345 && resultCode == Activity.RESULT_OK && data != null) {
            val editedImagePaths = data.getParcelableArrayListExtra<SelectedFile>("EDITED_IMAGE_PATHS")!!

            // Check if the list is not null and not empty before processing
            if (editedImagePaths == null || editedImagePaths.isEmpty()) {
                return // Exit if there's nothing to process
            }

            // The editor can ask for more images instead of returning its result. With camera
            // permission, the photo picker reopens with the edited images preselected. Without it,
            // the camera permission is requested with code 1017.
            val isMoreImagesRequest = data.getBooleanExtra("IS_MORE_IMAGES_REQUEST", false)

            if (isMoreImagesRequest) {
                if (isPermissionGranted(Manifest.permission.CAMERA)) {
                    val filterUris = ArrayList<Uri>()
                    for (file in editedImagePaths) {
                        val uri = file.uri
                        if (uri != null) {
                            filterUris.add(uri)
                        }
                    }
                    // The room left is the limit minus the current total, clamped at 0: 18
                    // attachments leave 2, and 22 would give 0.
                    var remainingAttachments =
                        maxAttachments - (audioAttachments.size + imageAttachments.size + documentAttachments.size)
                    if (remainingAttachments < 0) {
                        remainingAttachments = 0
                    }
                    FilePickerBuilder.getInstance()
                        .setMaxCount(remainingAttachments)
                        .setActivityTheme(R.style.FilePickerTheme)
                        .enableCameraSupport(true)
                        .setSelectedFiles(filterUris)
                        .sortDocumentsBy(SortingTypes.NONE)
                        .pickPhoto(this)
                } else {
                    requestPermissionAction(
                        PermissionUseCase.MoreImagesPermissionUseCase(
                            1017,
                            presenter.getPermissions(Manifest.permission.CAMERA)
                        )
                    )
                }
            } else {
                // Otherwise every edited file becomes a new image attachment built from its file
                // path.
                for (editedFile in editedImagePaths) {
                    imageAttachments.add(FileUtils.createAttachment(editedFile.filePath.toString(), this))
                }
                imageAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Handles the permission results for audio and camera: granted reopens the action, denied
     * shows a message. Every use case, these two included, then goes to the base implementation.
     */
    override fun openSettingsIfDenied(permissionUseCase: PermissionUseCase) {
        if (permissionUseCase is PermissionUseCase.AudioPermission) {
            if (permissionUseCase.isGranted()) {
                showRecordDialog()
            } else {
                showMessage(getString(R.string.microphone_storage_permission_required))
            }
        }

        else if (permissionUseCase is PermissionUseCase.CameraPermission) {
            if (permissionUseCase.isGranted()) {
               openCameraPicker()
            } else {
                showMessage(getString(R.string.camera_permission_is_required))
            }
        }
        super.openSettingsIfDenied(permissionUseCase)
    }

    /**
     * A hold-to-record dialog: pressing the button starts recording, and releasing it while
     * recording closes the dialog and stops. A new dialog and animation view are created on each
     * call.
     */
    private fun showRecordDialog() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.layout_dialog_audio_record)
        recordingAnimation = dialog.findViewById(R.id.lavVoice)
        val btn: Button = dialog.findViewById<Button>(R.id.btnStartStopRecording)!!
        btn.setOnTouchListener { _: View?, event: MotionEvent ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> startRecording()
                MotionEvent.ACTION_UP -> if (isRecording) {
                    if (dialog.isShowing) {
                        dialog.dismiss()
                    }
                    stopRecording()
                }
            }
            // Returning false leaves the event to the button's own touch handling.
            false
        }
        dialog.show()
    }
    /**
     * Recording is started only from the record dialog, which opens once RECORD_AUDIO is granted.
     */
    @SuppressLint("MissingPermission")
    private fun startRecording() {
        val file = AudioFileHelper.createAudioFile(this)
        // If no audio file can be created, nothing starts and isRecording stays false.
        if (file != null) {
            // MediaRecorder needs the source, output format, output file and encoder set in this
            // order before prepare. This gives mono AAC in MPEG-4, at most 300000 ms (five
            // minutes), 16000 bits per second and 48000 Hz.
            mediaRecorder = MediaRecorder()
            mediaRecorder!!.setAudioSource(MediaRecorder.AudioSource.MIC)
            mediaRecorder!!.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            mediaRecorder!!.setOutputFile(file.path)
            mediaRecorder!!.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            mediaRecorder!!.setAudioChannels(1)
            mediaRecorder!!.setMaxDuration(300000)
            mediaRecorder!!.setAudioEncodingBitRate(16000)
            mediaRecorder!!.setAudioSamplingRate(48000)
            try {
                mediaRecorder!!.prepare()
                mediaRecorder!!.start()
                // State is set only after start succeeds, so a failed prepare or start leaves
                // isRecording false and ACTION_UP does nothing.
                recordStartTime = System.currentTimeMillis()
                isRecording = true
                recordingAttachment = Attachment()
                recordingAttachment?.localPath = file.path
                recordingAnimation?.playAnimation()
                val v = (this.getSystemService(VIBRATOR_SERVICE) as Vibrator)
                // VibrationEffect exists from API 26 (O); older versions use the plain millisecond
                // call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    v.vibrate(
                        VibrationEffect.createOneShot(
                            100,
                            VibrationEffect.DEFAULT_AMPLITUDE
                        )
                    )
                } else {
                    v.vibrate(100)
                }
                showToast(R.string.recording_started)
            } catch (e: Exception) {
                showToast(R.string.recording_failed)
                Log.e("AUDIO", "prepare() failed " + e.message)
            }
        }
    }
    /**
     * Ends a recording and adds it to the audio list if it is long enough.
     */
    private fun stopRecording() {
        isRecording = false
        recordingAnimation?.cancelAnimation()
        val v = (this.getSystemService(VIBRATOR_SERVICE) as Vibrator)
        v.vibrate(100)
        try {
            // MediaRecorder.stop throws a RuntimeException when no valid audio was captured, such
            // as right after start. The finally block releases the recorder either way.
            mediaRecorder?.stop()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            mediaRecorder?.release()
            mediaRecorder = null
        }
        val recordFinishTime = System.currentTimeMillis()

        // A hold of 1000 ms or less is discarded: 800 ms shows the too-short toast and drops the
        // attachment, while 1500 ms is kept.
        if (recordFinishTime - recordStartTime <= 1000L) {
            showToast(R.string.recording_too_short)
            recordingAttachment = null
        }
        // A kept recording turns submit on and raises attachmentCount.
        recordingAttachment?.let {
            audioAttachments.add(it)
            enableSubmitButton()
            attachmentCount++
            audioAdapter?.notifyDataSetChanged()
            Toast.makeText(this, R.string.recording_completed, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The dialog's only button finishes with RESULT_OK.
     */
    private fun showStatusSavedDialog() {
        ConfirmDialog(
            this@StudentHwActivity,
            1,
            R.drawable.ic_blue_circle_tick,
            getString(R.string.assignment_status_saved),
            getString(R.string.status_of_student_assignment_saved),
            getString(R.string.dismiss),
            object : ConfirmDialog.ConfirmDialogListener {
                override fun onPositiveClick(position: Int) {
                    finishWithResult()
                }

                override fun onNegativeClick(position: Int) {
                }
            },
            false, "", false
        ).show()
    }

    /**
     * Confirms a rejection. Yes goes through validateAndSubmit, and cancel leaves the selection
     * and the screen unchanged.
     */
    private fun showRejectDialog() {
        ConfirmDialog(
            this,
            1,
            R.drawable.ic_close_cross_red_circle,
            getString(R.string.reject_submission),
            getString(R.string.rejected_assignment_cant_be_resubmitted),
            getString(R.string.yes_reject),
            object : ConfirmDialog.ConfirmDialogListener {
                override fun onPositiveClick(position: Int) {
                    validateAndSubmit()
                }

                override fun onNegativeClick(position: Int) {
                }
            },
            true,
            getString(R.string.cancel_caps)
        ).show()
    }

}
