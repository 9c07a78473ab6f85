/*
 * Shows one homework assignment and lets a student attach answer files and submit or resubmit
 * them, while parents see it read-only. The presenter's result reaches showHomeworkDetail, which
 * fills the header, notes, remarks and three attachment lists and sets the buttons by status. New
 * files come from pickers (images go through the doodle editor first) or from a hold-to-record
 * memo. They sit in per-kind lists, and updateAttachmentViews merges them after the server answers
 * into answersAdapter. Submit uploads the files that lack a url, swaps the results back in by
 * local path, then calls the presenter; isSubmitInProgress blocks repeat taps until onSubmitDone.
 */
package co.valmera.app.ui.student.batchdetails.homework

import android.Manifest
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.TextUtils
import android.util.Log
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import co.valmera.app.R
import co.valmera.app.data.model.chat.DbParticipant
import co.valmera.app.data.model.homework.AssignmentStudentDetail
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.ui.common.chat.chatwindow.ChatWindowActivity
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.batchdetails.homework.detail.AttachmentAdapter
import co.valmera.app.utils.picker.PickerUtil
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.xprep.library.doodling.DoodleActivity
import com.xprep.library.doodling.models.SelectedFile
import java.io.File
import java.util.ArrayList
import java.util.HashSet
import java.util.Locale
import javax.inject.Inject
import upload.AttachmentUploadTask
import utils.AppConstants
import utils.DateUtils3
import utils.FileUtils
import utils.PermissionUseCase
import utils.AudioFileHelper
import utils.ImageLoader as UiUtils
import databinding.ActivityStudentHomeworkDetailBinding
import dialogs.ConfirmDialog
import studenthomework.HomeworkDetailView
import studenthomework.MvpPresenter
import androidx.core.view.ViewCompat
import utils.ViewUtils

/**
 * Serves as the view that the injected presenter drives and as the removal listener that
 * setupRecyclerViews registers on answersAdapter, so removals from that list reach
 * onAttachmentRemoved.
 */
class StudentHomeworkDetailActivity : BaseActivity(), HomeworkDetailView,
    AttachmentAdapter.AttachmentRemovedListener {

    /**
     * Attached in initPresenter and detached in onDestroy. It supplies the voice memo setting,
     * permission rationales, the data manager, file extensions and the parent check used
     * throughout this screen.
     */
    @Inject
    lateinit var presenter: MvpPresenter<HomeworkDetailView>

    /**
     * Both ids come from intent extras in onCreate. homeworkId keys the fetch, the submit calls
     * and each adapter's remote source; batchId goes to the adapters and to the chat window.
     */
    private var homeworkId = 0
    private var batchId = 0
    private lateinit var binding: ActivityStudentHomeworkDetailBinding
    /**
     * Lists the student's answers: existing ones first, then new documents, images and audio, as
     * rebuilt by updateAttachmentViews. Its itemCount feeds the 20-file checks and the answer
     * count label.
     */
    private lateinit var answersAdapter: AttachmentAdapter
    private var attachmentsAdapter: AttachmentAdapter? = null
    private var remarksAdapter: AttachmentAdapter? = null
    /**
     * Set only by showHomeworkDetail, true for status submitted and false for pending.
     * submitHomework reads it to choose resubmitAssignment over submitAssignment.
     */
    private var isResubmission = false
    private var homeworkDetail: AssignmentStudentDetail? = null


    /**
     * Built once in setupAttachSheet and reused. showAttachSheet shows it, and every row handler
     * dismisses it.
     */
    private var bottomSheetDialog: BottomSheetDialog? = null

    /**
     * Files picked or recorded in this session, kept per kind so replaceAttachmentInList can swap
     * upload results into the right list. Their combined size is capped at MAX_IMAGE_COUNT by the
     * picker and sheet checks.
     */
    private var imageAttachments = ArrayList<Attachment>()
    private var audioAttachments = ArrayList<Attachment>()
    private var documentAttachments = ArrayList<Attachment>()
    /**
     * Answers already on the server, seeded from homeworkDetail.answers. savedAnswerAttachments is
     * its snapshot from startEditingAnswers, and removedAnswers collects entries taken out while
     * editing, which only a resubmit sends.
     */
    private var answerAttachments = ArrayList<Attachment>()
    private var savedAnswerAttachments = ArrayList<Attachment>()
    private var removedAnswers = ArrayList<Attachment>()

    /**
     * Recorder state for one voice memo. The recorder is created in startRecording and released
     * and nulled in stopRecording; isRecording gates the touch-up handler, and recordingStartTime
     * measures the length for the too-short check.
     */
    private var mediaRecorder: MediaRecorder? = null
    private var isRecording = false
    private var recordingStartTime: Long = 0
    private var recordingAnimation: LottieAnimationView? = null
    /**
     * Holds the new memo's local path from a successful start until stopRecording either adds it
     * to audioAttachments or drops it.
     */
    private var currentRecording: Attachment? = null

    /**
     * Guards against a double submit: set by disableSubmit and cleared only by onSubmitDone.
     */
    private var isSubmitInProgress = false

    /**
     * Created with the activity so its callbacks exist before any picker is launched. Multi-image
     * and single-image results both go to processSelectedImages; a null single uri becomes an
     * empty list, which opens nothing. Document results go to onDocumentsSelected.
     */
    private val pickerUtil = PickerUtil(
        this,
        MAX_IMAGE_COUNT,
        this,
        { imageUris -> processSelectedImages(ArrayList(imageUris)) },
        callbackDoc = { documentUris -> onDocumentsSelected(ArrayList(documentUris)) },
        callbackForSingleImage = { uri -> processSelectedImages(ArrayList<Uri>().apply { uri?.let { add(it) } }) },
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityStudentHomeworkDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Both extras are required. Without either one the screen closes with an error toast
        // before the presenter is injected.
        if (!intent.hasExtra("PARAM_HOMEWORK_ID") || !intent.hasExtra(
                "PARAM_BATCH_ID"
            )
        ) {
            finish()
            showToast(R.string.error_loading_homework_try_again)
            return
        }

        // The 0 defaults apply only if an extra is present but is not an int, since a missing
        // extra was already rejected above.
        homeworkId = intent.getIntExtra("PARAM_HOMEWORK_ID", 0)
        batchId = intent.getIntExtra("PARAM_BATCH_ID", 0)

        // Injection and attach must come first, because setupViews reads the presenter in
        // setupAttachSheet and updateStatusUi and also starts the fetch.
        initPresenter()
        setupViews()
    }

    override fun onDestroy() {
        // presenter is still unset when onCreate returned early for missing extras, hence the
        // isInitialized check.
        if (::presenter.isInitialized) presenter.onDetach()
        super.onDestroy()
    }

    private fun initPresenter() {
        activityComponent.inject(this)
        presenter.onAttach(this@StudentHomeworkDetailActivity)
    }

    private fun setupViews() {
        setupToolbar()
        binding.layoutHeader.headerActionView.visibility = View.GONE
        // Nested scrolling is off for the three lists so they do not scroll separately from the
        // page around them.
        ViewCompat.setNestedScrollingEnabled(binding.rvAttachments, false)
        ViewCompat.setNestedScrollingEnabled(binding.rvAnswers, false)
        ViewCompat.setNestedScrollingEnabled(binding.rvRemarksAttachments, false)
        setupRecyclerViews()
        setupAttachSheet()
        // Called with an empty status before the fetch so a parent sees submission controls hidden
        // at once. showHomeworkDetail calls it again with the real status.
        updateStatusUi("")
        presenter.fetchHomeworkDetail(homeworkId)
        setClickListeners()

    }

    private fun setupRecyclerViews() {
        // Each adapter starts empty with its remote source tied to this homework.
        // showHomeworkDetail fills them, and updateAttachmentViews also refills the answers list.
        attachmentsAdapter = AttachmentAdapter(this, arrayListOf(), batchId.toString(), this)
        attachmentsAdapter?.enableRemoteSource(homeworkId.toString(), null)
        binding.rvAttachments.setLayoutManager(LinearLayoutManager(this))
        binding.rvAttachments.setAdapter(attachmentsAdapter)

        remarksAdapter = AttachmentAdapter(this, arrayListOf(), batchId.toString(), this)
        remarksAdapter?.enableRemoteSource(homeworkId.toString(), null)
        binding.rvRemarksAttachments.setLayoutManager(LinearLayoutManager(this))
        binding.rvRemarksAttachments.setAdapter(remarksAdapter)

        answersAdapter = AttachmentAdapter(this, arrayListOf(), batchId.toString(), this)
        answersAdapter.enableRemoteSource(homeworkId.toString(), null)
        // Only answersAdapter gets setListener, so removals from this list reach
        // onAttachmentRemoved.
        answersAdapter.setListener(this)
        binding.rvAnswers.setLayoutManager(LinearLayoutManager(this))
        binding.rvAnswers.setAdapter(answersAdapter)
    }

    private fun setClickListeners() {

        binding.tvNotesViewMore.setOnClickListener { onNotesExpandClick(it) }
        binding.tvNotesViewLess.setOnClickListener { onNotesCollapseClick(it) }
        binding.tvTutorRemarksViewMore.setOnClickListener { onTutorRemarksExpandClick(it) }
        binding.tvTutorRemarksViewLess.setOnClickListener { onTutorRemarksCollapseClick(it) }
        binding.btnCancelEdit.setOnClickListener { onEditCancelClick(it) }
        binding.btnEditAnswers.setOnClickListener { onEditStartClick(it) }
        binding.btnAddAttachment.setOnClickListener { onAddAttachmentClick(it) }
        // Each 'view less' link here ends in setShowAll(false) and each 'view all' link in
        // setShowAll(true), whatever the handler method is called.
        binding.tvRemarksAttachmentsViewLess.setOnClickListener { onRemarksExpandClick(it) }
        binding.tvRemarksAttachmentsViewAll.setOnClickListener { onRemarksCollapseClick(it) }
        binding.tvAnswersViewLess.setOnClickListener { onAnswerPreviewClick(it) }
        binding.tvAnswersViewAll.setOnClickListener { onAnswersViewAllClick(it) }
        binding.tvAttachmentsViewLess.setOnClickListener { onAttachmentsExpandClick(it) }
        binding.tvAttachmentsViewAll.setOnClickListener { onAttachmentsCollapseClick(it) }
        binding.bSubmit.setOnClickListener { onSubmitButtonClick(it) }

    }

    private fun setupToolbar() {
        binding.toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.title = getString(R.string.assignment)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Lays out the screen in order: header, submitted-on line, notes, remarks, the three lists,
     * status buttons, submit visibility, then parent overrides. The three adapters are cleared
     * before they are refilled.
     */
    override fun showHomeworkDetail(homeworkDetail: AssignmentStudentDetail) {
        this.homeworkDetail = homeworkDetail

        // Populate basic info
        binding.layoutHeader.tvTopic.maxLines = 5
        binding.layoutHeader.tvTopic.text = homeworkDetail.topic
        binding.layoutHeader.tvTutorName.text = getString(R.string.by_person, homeworkDetail.tutorName)
        // The submission date is converted with toLong; a null date leaves the text empty.
        binding.layoutHeader.tvSubmissionDate.text =
            homeworkDetail.submissionDate?.toLong()?.let { DateUtils3.formatDate(it) }
        binding.layoutHeader.tvStatus.visibility = View.VISIBLE
        binding.layoutHeader.tvStatus.text = homeworkDetail.statusValueToShow
        // Color.parseColor throws IllegalArgumentException on a malformed value, so statusColor
        // must be a valid color string.
        UiUtils.tintDrawable(
            binding.layoutHeader.tvStatus.background,
            Color.parseColor(homeworkDetail.statusColor)
        )

        // Show submission date /late submission if present
        homeworkDetail.submittedOn?.toLong()?.let { submittedOn ->
            homeworkDetail.submissionDate?.toLong()?.let { submissionDate ->
                binding.layoutSubmittedOn.visibility = View.VISIBLE
                // Comparison is strict: submittedOn 1700 against a deadline of 1600 reads as late,
                // while equal values count as on time. When either time is missing, the let chain
                // yields null and the elvis branch hides the line.
                if (submittedOn > submissionDate) {
                    // Submitted after deadline - show in red with "Late Submission"
                    binding.tvSubmittedOn.text =
                        getString(
                            R.string.date_late_submission,
                            DateUtils3.formatDate(submittedOn)
                        )
                    UiUtils.setTextColors(binding.tvSubmittedOn, "#FF4058", "#FF4058")
                } else {
                    // Submitted on time - show in black
                    binding.tvSubmittedOn.text = DateUtils3.formatDate(submittedOn)
                    UiUtils.setTextColors(binding.tvSubmittedOn, "#DE000000", "#DE000000")
                }
            }
        } ?: run { binding.layoutSubmittedOn.visibility = View.GONE }



        // Show notes (only if not empty)
        if (TextUtils.isEmpty(homeworkDetail.notes)) {
            binding.layoutNotes.visibility = View.GONE
        } else {
            binding.layoutNotes.visibility = View.VISIBLE
            binding.tvNotesViewLess.visibility = View.GONE

            // Trimming with it <= ' ' strips leading and trailing spaces and control characters.
            binding.tvNotes.text = homeworkDetail.notes?.trim { it <= ' ' }
            // The 'view more' link appears only when the text is cut off at the current line
            // limit; 'view less' starts hidden.
            if (UiUtils.isTextEllipsized(binding.tvNotes)) {
                binding.tvNotesViewMore.visibility = View.VISIBLE
            } else {
                binding.tvNotesViewMore.visibility = View.GONE
            }
        }

        // Show tutor remarks (only if not empty)
        if (TextUtils.isEmpty(homeworkDetail.tutorRemarks)) {
            binding.layoutTutorRemarks.visibility = View.GONE
        } else {
            binding.layoutTutorRemarks.visibility = View.VISIBLE
            binding.tvTutorRemarksViewLess.visibility = View.GONE

            binding.tvTutorRemarks.text = homeworkDetail.tutorRemarks?.trim { it <= ' ' }
            if (UiUtils.isTextEllipsized(binding.tvTutorRemarks)) {
                binding.tvTutorRemarksViewMore.visibility = View.VISIBLE
            } else {
                binding.tvTutorRemarksViewMore.visibility = View.GONE
            }
        }

        // Show teacher's attachments (only if not empty)
        homeworkDetail.attachments?.let { attachments ->
            if (attachments.size < 1) {
                binding.layoutAttachments.visibility = View.GONE
            } else {
                binding.layoutAttachments.visibility = View.VISIBLE
                binding.tvAttachmentsCount?.let { b ->
                    b.text = getString(
                        R.string.attachments_counts,
                        homeworkDetail.attachments?.size
                    )
                }
                binding.tvAttachmentsViewAll.visibility = View.VISIBLE
                binding.tvAttachmentsViewLess.visibility = View.GONE

                // Toggles appear only for three or more items. With 2 items both links stay
                // hidden; with 3, 'view all' shows and the list starts at setShowAll(false).
                if (attachments.size < 3) {
                    binding.tvAttachmentsViewAll.visibility = View.GONE
                    binding.tvAttachmentsViewLess.visibility = View.GONE
                }

                // Clearing before adding keeps a repeated showHomeworkDetail call from stacking
                // the same items twice in this list.
                attachmentsAdapter?.clearAttachments()
                attachmentsAdapter?.setShowAll(false)
                attachmentsAdapter?.let {
                    attachmentsAdapter?.addAttachments(homeworkDetail.attachments)
                }
            }
        } ?: run {
            binding.layoutAttachments.visibility = View.GONE
        }

        // Show remarks attachments (only if not empty)
        homeworkDetail.remarksAttachments?.let { remarksAttachments ->
            if (remarksAttachments.size < 1) {
                binding.layoutRemarksAttachments.visibility = View.GONE
            } else {
                binding.layoutRemarksAttachments.visibility = View.VISIBLE
                binding.tvRemarksAttachmentsCount.text = getString(
                    R.string.remarks_attachments_counts,
                    homeworkDetail.remarksAttachments?.size
                )
                binding.tvRemarksAttachmentsViewAll.visibility = View.VISIBLE
                binding.tvRemarksAttachmentsViewLess.visibility = View.GONE

                // Uses the same three-item threshold as the teacher's attachments.
                if (remarksAttachments.size < 3) {
                    binding.tvRemarksAttachmentsViewAll.visibility = View.GONE
                    binding.tvRemarksAttachmentsViewLess.visibility = View.GONE
                }

                remarksAdapter?.clearAttachments()
                remarksAdapter?.setShowAll(false)
                remarksAdapter?.let {
                    remarksAdapter?.addAttachments(homeworkDetail.remarksAttachments)
                }
            }
        } ?: run {
            binding.layoutRemarksAttachments.visibility = View.GONE
        }

        // Show existing answers if available (only if not empty)
        homeworkDetail.answers?.let { answers ->
            if (answers.size < 1) {
                binding.tvAnswersViewAll.visibility = View.GONE
                binding.tvAnswersViewLess.visibility = View.GONE
            } else {
                // The count label is set here from the server's answers. The pending and
                // not-submitted branches below overwrite it with 0, and updateAttachmentViews
                // later recounts from the adapter.
                binding.tvYourAnswer.text = getString(
                    R.string.label_Your_Answer,
                    homeworkDetail.answers?.size
                )
                binding.tvAnswersViewAll.visibility = View.VISIBLE
                binding.tvAnswersViewLess.visibility = View.GONE

                if (answers.size < 3) {
                    binding.tvAnswersViewAll.visibility = View.GONE
                    binding.tvAnswersViewLess.visibility = View.GONE
                }

                answersAdapter.clearAttachments()
                answersAdapter.setShowAll(false)
                answersAdapter.addAttachments(homeworkDetail.answers)

                // answerAttachments is appended to, not replaced. It is the base list that
                // updateAttachmentViews re-adds first and that edit mode snapshots.
                homeworkDetail.answers?.let {
                    answerAttachments.addAll(it)
                }

            }
        } ?: run {
            binding.tvAnswersViewAll.visibility = View.GONE
            binding.tvAnswersViewLess.visibility = View.GONE
        }

        // Set up chat
        binding.btnChat.setOnClickListener { onChatClick(homeworkDetail, it) }

        // Set up submit button and status-specific logic
        when {
            // Status matching ignores case, and a status matching none of the four cases leaves
            // the buttons as the layout and earlier steps set them. pending is the first-time
            // case: remove mode is on so new attachments can be dropped, and the button shows the
            // plain submit text.
            homeworkDetail.status?.equals(
                "pending",
                true
            ) == true -> {
                binding.layoutSubmittedOn.visibility = View.GONE
                binding.tvYourAnswer.text = getString(R.string.label_your_answer, 0)
                binding.btnEditAnswers.visibility = View.GONE
                binding.btnAddAttachment.visibility = View.VISIBLE
                binding.bSubmit.setText(R.string.activity_homework_detail_student_b_submit_text)
                isResubmission = false
                answersAdapter.enableRemoveMode(true)
                binding.tvNotSubmitted.visibility = View.GONE
            }

            // not submitted removes every way to act, chat included, and shows tvNotSubmitted.
            homeworkDetail.status?.equals(
                "not submitted", true
            ) == true -> {
                binding.layoutSubmittedOn.visibility = View.GONE
                binding.tvNotSubmitted.visibility = View.VISIBLE
                binding.btnEditAnswers.visibility = View.GONE
                binding.btnAddAttachment.visibility = View.GONE
                binding.layoutSubmitActions.visibility = View.GONE
                binding.tvYourAnswer.text = getString(R.string.label_your_answer, 0)
                binding.tvYourAnswer.visibility = View.VISIBLE
                binding.tvNotSubmitted.visibility = View.VISIBLE
                binding.btnChat.visibility = View.GONE
            }

            // approved and rejected are read-only: answers stay listed, but no edit, add or submit
            // action remains.
            homeworkDetail.status?.equals(
                "approved", true
            ) == true ||
                    homeworkDetail.status?.equals(
                        "rejected", true
                    ) == true -> {

                binding.layoutSubmittedOn.visibility = View.VISIBLE
                binding.btnEditAnswers.visibility = View.GONE
                binding.btnAddAttachment.visibility = View.GONE
                binding.layoutSubmitActions.visibility = View.GONE
                binding.tvNotSubmitted.visibility = View.GONE
            }

            // submitted allows a resubmit. Editing starts from btnEditAnswers, which reveals the
            // add button, and the submit label changes to resubmit.
            homeworkDetail.status?.equals(
                "submitted", true
            ) == true -> {
                binding.layoutSubmittedOn.visibility = View.VISIBLE
                binding.btnEditAnswers.visibility = View.VISIBLE
                binding.btnAddAttachment.visibility = View.GONE
                binding.bSubmit.setText(R.string.label_resubmit_assignment)
                isResubmission = true
                binding.tvNotSubmitted.visibility = View.GONE
            }
        }

        // Applied after the status branch, so canSubmit alone decides bSubmit's own visibility.
        if (homeworkDetail.canSubmit) {
            binding.bSubmit.visibility = View.VISIBLE
        } else {
            binding.bSubmit.visibility = View.GONE
        }

        // Runs last so a parent's view overrides the status branch. The status is lowercased for
        // comparison with the label_pending string.
        homeworkDetail.status?.let { status ->
            updateStatusUi(status.lowercase(Locale.getDefault()))
        }
    }

    private fun onNotesExpandClick(view: View) {
        expandNotes()
    }

    private fun onNotesCollapseClick(view: View) {
        collapseNotes()
    }

    /**
     * Expanding removes the ellipsis and the line cap. Collapsing restores two lines with an end
     * ellipsis, and each swaps which link is visible.
     */
    private fun expandNotes() {
        binding.tvNotes.ellipsize = null
        binding.tvNotes.maxLines = Int.MAX_VALUE
        binding.tvNotesViewLess.visibility = View.VISIBLE
        binding.tvNotesViewMore.visibility = View.GONE
    }

    private fun collapseNotes() {
        binding.tvNotes.ellipsize = TextUtils.TruncateAt.END
        binding.tvNotes.maxLines = 2
        binding.tvNotesViewLess.visibility = View.GONE
        binding.tvNotesViewMore.visibility = View.VISIBLE
    }

    private fun onTutorRemarksExpandClick(view: View) {
        expandTutorRemarks()
    }

    private fun onTutorRemarksCollapseClick(view: View) {
        collapseTutorRemarks()
    }

    /**
     * Same expand and collapse pattern as the notes, applied to the tutor's remarks.
     */
    private fun expandTutorRemarks() {
        binding.tvTutorRemarks.ellipsize = null
        binding.tvTutorRemarks.maxLines = Int.MAX_VALUE
        binding.tvTutorRemarksViewLess.visibility = View.VISIBLE
        binding.tvTutorRemarksViewMore.visibility = View.GONE
    }

    private fun collapseTutorRemarks() {
        binding.tvTutorRemarks.ellipsize = TextUtils.TruncateAt.END
        binding.tvTutorRemarks.maxLines = 2
        binding.tvTutorRemarksViewLess.visibility = View.GONE
        binding.tvTutorRemarksViewMore.visibility = View.VISIBLE
    }

    private fun onAttachmentsExpandClick(view: View) {
        showAllAttachments()
    }

    private fun onAttachmentsCollapseClick(view: View) {
        collapseAttachments()
    }

    /**
     * Reached from the 'view less' link: sets the adapter back to setShowAll(false) and offers
     * 'view all' again. collapseAttachments does the reverse from the 'view all' link.
     */
    private fun showAllAttachments() {
        binding.tvAttachmentsViewAll.visibility = View.VISIBLE
        binding.tvAttachmentsViewLess.visibility = View.GONE
        attachmentsAdapter?.setShowAll(false)
    }

    private fun collapseAttachments() {
        binding.tvAttachmentsViewAll.visibility = View.GONE
        binding.tvAttachmentsViewLess.visibility = View.VISIBLE
        attachmentsAdapter?.setShowAll(true)
    }

    private fun onRemarksExpandClick(view: View) {
        expandRemarks()
    }

    private fun onRemarksCollapseClick(view: View) {
        collapseRemarks()
    }

    /**
     * Same pairing as the teacher's attachments: the 'view less' link lands here and the 'view
     * all' link lands in collapseRemarks.
     */
    private fun expandRemarks() {
        binding.tvRemarksAttachmentsViewAll.visibility = View.VISIBLE
        binding.tvRemarksAttachmentsViewLess.visibility = View.GONE
        remarksAdapter?.setShowAll(false)
    }

    private fun collapseRemarks() {
        binding.tvRemarksAttachmentsViewAll.visibility = View.GONE
        binding.tvRemarksAttachmentsViewLess.visibility = View.VISIBLE
        remarksAdapter?.setShowAll(true)
    }

    private fun onAddAttachmentClick(view: View) {
        showAttachSheet()
    }

    private fun onAnswerPreviewClick(view: View) {
        showAnswerPreview()
    }

    private fun showAnswerPreview() {
        binding.tvAnswersViewAll.visibility = View.VISIBLE
        binding.tvAnswersViewLess.visibility = View.GONE
        answersAdapter.setShowAll(false)
    }

    private fun onAnswersViewAllClick(view: View) {
        showAllAnswers()
    }

    /**
     * Expands the answers list; showAnswerPreview returns it to setShowAll(false).
     */
    private fun showAllAnswers() {
        binding.tvAnswersViewAll.visibility = View.GONE
        binding.tvAnswersViewLess.visibility = View.VISIBLE
        answersAdapter.setShowAll(true)
    }

    private fun onEditStartClick(view: View) {
        startEditingAnswers()
    }

    /**
     * Snapshots the current server answers before any removal so cancelEditingAnswers can restore
     * them. Both view toggles are hidden while editing.
     */
    private fun startEditingAnswers() {
        answersAdapter.enableRemoveMode(true)
        savedAnswerAttachments.clear()
        savedAnswerAttachments.addAll(answerAttachments)
        binding.btnCancelEdit.visibility = View.VISIBLE
        binding.btnEditAnswers.visibility = View.GONE
        binding.tvAnswersViewAll.visibility = View.GONE
        binding.tvAnswersViewLess.visibility = View.GONE
        binding.btnAddAttachment.visibility = View.VISIBLE
    }

    private fun onEditCancelClick(view: View) {
        cancelEditingAnswers()
    }

    /**
     * Restores answerAttachments from the snapshot, forgets removals and rebuilds the list. New
     * files added during the edit stay, because updateAttachmentViews re-adds the image, document
     * and audio lists. With more than 2 items, for example 3 after the restore, the 'view less'
     * link is shown.
     */
    private fun cancelEditingAnswers() {
        answersAdapter.enableRemoveMode(false)
        binding.btnCancelEdit.visibility = View.GONE
        binding.btnEditAnswers.visibility = View.VISIBLE
        binding.btnAddAttachment.visibility = View.GONE
        answerAttachments.clear()
        removedAnswers.clear()
        answerAttachments.addAll(savedAnswerAttachments)
        updateAttachmentViews()
        if (answersAdapter.itemCount > 2) {
            binding.tvAnswersViewAll.visibility = View.GONE
            binding.tvAnswersViewLess.visibility = View.VISIBLE
        } else {
            binding.tvAnswersViewAll.visibility = View.GONE
            binding.tvAnswersViewLess.visibility = View.GONE
        }

    }

    /**
     * The cap counts everything the answers adapter holds, existing answers included, so 20 items
     * block a new memo before any permission prompt.
     */
    private fun checkRecordAudioPermission() {
        if (answersAdapter.itemCount >= MAX_IMAGE_COUNT) {
            showToast(R.string.cant_add_more_than_20_file)
            return
        }
        if (isPermissionGranted("android.permission.RECORD_AUDIO")) {
            showRecordingDialog()
        } else {
            // If permission is granted later, handlePermissionResult opens the recording dialog.
            requestPermissionAction(
                PermissionUseCase.MicrophonePermissionUseCase(
                    1016,
                    presenter.getPermissionRationale("android.permission.RECORD_AUDIO")
                )
            )
        }
    }

    private fun showAttachSheet() {
        // Two caps apply: the adapter's total, and the new-file lists alone. Either one reaching
        // MAX_IMAGE_COUNT blocks the sheet; for example, 15 answers plus 5 new files give
        // itemCount 20 and a toast.
        if (answersAdapter.itemCount >= MAX_IMAGE_COUNT || imageAttachments.size + documentAttachments.size + audioAttachments.size >= MAX_IMAGE_COUNT) {
            showToast(R.string.cant_add_more_than_20_file)
        } else {
            bottomSheetDialog?.show()
        }
    }

    private fun setupAttachSheet() {
        bottomSheetDialog = BottomSheetDialog(this)
        val sheetView: View =
            this.layoutInflater.inflate(R.layout.layout_bottom_sheet_attach_new, null);

        // findViewById with !! throws if the sheet layout lacks any of these ids.
        val llVoiceMemo = sheetView.findViewById<LinearLayout>(R.id.ll_voice_memo)!!
        val llDoc = sheetView.findViewById<LinearLayout>(R.id.ll_doc)!!
        val llImage = sheetView.findViewById<LinearLayout>(R.id.ll_image)!!
        val llCameraImage = sheetView.findViewById<LinearLayout>(R.id.ll_camera_image)!!
        val tvCancel = sheetView.findViewById<Button>(R.id.tv_cancel)!!
        val ivClose = sheetView.findViewById<ImageView>(R.id.iv_close)!!

        // The voice memo row gets a click handler only when the presenter's setting equals YES;
        // otherwise its visibility stays as the layout defines it.
        if (presenter.getVoiceMemoSetting() == AppConstants.YesNo.YES.value) {
            llVoiceMemo.visibility = View.VISIBLE
            llVoiceMemo.setOnClickListener { onVoiceMemoClick(it) }
        }
        llDoc.setOnClickListener { onDocumentClick(it) }
        llImage.setOnClickListener { onImageClick(it) }
        llCameraImage.setOnClickListener { onCameraClick(it) }

        ivClose.setOnClickListener { onAttachSheetCloseClick(it) }
        tvCancel.setOnClickListener { onAttachSheetCancelClick(it) }

        bottomSheetDialog?.setContentView(sheetView)
    }

    private fun onChatClick(homeworkDetail: AssignmentStudentDetail, view: View) {
        // The chat participant carries the batch owner's user id and this homework's conversation
        // id.
        val participant = DbParticipant().apply {
            userId = homeworkDetail.batchOwnerUserId
            conversationId = homeworkDetail.conversationId
        }
        // openChatWindow sends the participant, a conversation source of 1 and batchId as the
        // source id.
        openChatWindow(homeworkDetail.conversationId.orEmpty(), participant)
    }

    private fun onVoiceMemoClick(view: View) {
        bottomSheetDialog?.dismiss()
        checkRecordAudioPermission()
    }

    private fun onDocumentClick(view: View) {
        bottomSheetDialog?.dismiss()
        pickDocument()
    }

    private fun onImageClick(view: View) {
        bottomSheetDialog?.dismiss()
        pickImage()
    }

    private fun onCameraClick(view: View) {
        bottomSheetDialog?.dismiss()
        // Camera permission is checked at tap time. A later grant comes back through
        // handlePermissionResult to openCameraPicker.
        if (isPermissionGranted(Manifest.permission.CAMERA)) {
            openCameraPicker()
        } else {
            requestPermissionAction(
                PermissionUseCase.CameraPermissionUseCase(
                    1020,
                    presenter.getPermissionRationale(Manifest.permission.CAMERA)
                )
            )
        }
    }

    private fun onAttachSheetCloseClick(view: View) {
        bottomSheetDialog?.dismiss()
    }

    private fun onAttachSheetCancelClick(view: View) {
        bottomSheetDialog?.dismiss()
    }

    private fun pickImage() {
        dismissAll()
        // On API 29 and below the gallery needs READ_EXTERNAL_STORAGE first; on newer versions the
        // picker opens without it.
        if (Build.VERSION.SDK_INT <= 29) {
            if (isPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                openImagePicker()
            } else {
                requestPermissionAction(
                    PermissionUseCase.GalleryPermissionUseCase(
                        1014, presenter.getPermissionRationale(
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        )
                    )
                )
            }
        } else {
            openImagePicker()
        }
    }

    private fun pickDocument() {
        dismissAll()
        // Same version split as pickImage, with its own request code so handlePermissionResult
        // reopens the document picker.
        if (Build.VERSION.SDK_INT <= 29) {
            if (isPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                openDocumentPicker()
            } else {
                requestPermissionAction(
                    PermissionUseCase.DocumentPermissionUseCase(
                        1015, presenter.getPermissionRationale(
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        )
                    )
                )
            }
        } else {
            openDocumentPicker()
        }
    }

    /**
     * Press and hold: touch down starts recording, and lifting the finger stops it and closes the
     * dialog. Both events are consumed, while other actions return false. If the start failed,
     * isRecording stays false and lifting leaves the dialog open.
     */
    private fun showRecordingDialog() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.layout_dialog_audio_record)
        recordingAnimation = dialog.findViewById(R.id.lavVoice)
        var btnRecord = dialog.findViewById<Button>(R.id.btnStartStopRecording)!!
        btnRecord.setOnTouchListener(View.OnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    startRecording()
                    return@OnTouchListener true
                }

                MotionEvent.ACTION_UP -> {
                    if (isRecording) {
                        if (dialog.isShowing()) dialog.dismiss()
                        stopRecording()
                    }
                    return@OnTouchListener true
                }
            }
            false
        })

        dialog.show()
    }

    private fun startRecording() {
        // With no output file, no recorder is created and nothing is shown.
        val outputFile = AudioFileHelper.createAudioFile(this) ?: return

        // MediaRecorder needs the source before the output format and the encoder after it, and
        // prepare must precede start. Settings: mono AAC in MPEG-4, a 300000 ms (5 minute) cap,
        // 16000 bps and 48000 Hz sampling.
        mediaRecorder = MediaRecorder()
        mediaRecorder!!.setAudioSource(MediaRecorder.AudioSource.MIC)
        mediaRecorder?.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        mediaRecorder?.setOutputFile(outputFile.path)
        mediaRecorder?.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        mediaRecorder?.setAudioChannels(1)
        mediaRecorder?.setMaxDuration(300000)
        mediaRecorder?.setAudioEncodingBitRate(16000)
        mediaRecorder?.setAudioSamplingRate(48000)

        try {
            mediaRecorder?.prepare()
            mediaRecorder?.start()
            recordingStartTime = System.currentTimeMillis()
            // isRecording and currentRecording are set only after start succeeds, so a failed
            // prepare never reaches stopRecording through the touch-up handler.
            isRecording = true

            currentRecording = Attachment()
            currentRecording!!.localPath = outputFile.path

            recordingAnimation?.playAnimation()

            // Haptic feedback
            val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
            // VibrationEffect exists from API 26; older devices use the deprecated call that takes
            // milliseconds.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(
                    VibrationEffect.createOneShot(
                        100,
                        VibrationEffect.DEFAULT_AMPLITUDE
                    )
                )
            } else @Suppress("DEPRECATION") vibrator.vibrate(100)
            showToast(R.string.recording_started)

        } catch (e: Exception) {
            showToast(R.string.recording_failed)
            Log.e("AUDIO", "prepare() failed " + e.message)
        }
    }

    private fun stopRecording() {
        isRecording = false
        recordingAnimation?.cancelAnimation()

        // Haptic feedback
        val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
        vibrator.vibrate(100)

        try {
            // stop() throws when the recorder captured nothing usable, so the exception is caught.
            // release in finally frees the recorder on either path.
            mediaRecorder?.stop()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            mediaRecorder?.release()
            mediaRecorder = null
        }

        // Recordings of one second or less are discarded. 800 ms gives the too-short toast and no
        // attachment; 1500 ms is added to audioAttachments and the list refreshes.
        val recordingDuration = System.currentTimeMillis() - recordingStartTime
        if (recordingDuration <= 1000) {
            showToast(R.string.recording_too_short)
            currentRecording = null
        }
        currentRecording?.let {
            audioAttachments.add(it)
            updateAttachmentViews()
            showToast(R.string.recording_completed)
        }
    }

    private fun openCameraPicker() {
        dismissAll()
        // Unlike showAttachSheet, the picker checks count only new files, not existing answers.
        if (imageAttachments.size + documentAttachments.size + audioAttachments.size >= MAX_IMAGE_COUNT) {
            showMessage(getString(R.string.cant_add_more_than_20_file))
        } else {
            pickerUtil.launchPicker("camera", false)
        }
    }

    private fun openImagePicker() {
        // Same cap as the camera check, reported with a message naming MAX_IMAGE_COUNT.
        if (imageAttachments.size + documentAttachments.size + audioAttachments.size >= MAX_IMAGE_COUNT) {
            showMessage(
                getString(
                    R.string.cant_send_more_than_attachments,
                    MAX_IMAGE_COUNT
                )
            )
        } else {
            pickerUtil.launchPicker("photo", true)
        }
    }

    private fun openDocumentPicker() {
        if (imageAttachments.size + documentAttachments.size + audioAttachments.size >= MAX_IMAGE_COUNT) {
            showMessage(
                getString(
                    R.string.cant_send_more_than_attachments,
                    MAX_IMAGE_COUNT
                )
            )
        } else {
            pickerUtil.launchPicker("document", true)
        }
    }

    /**
     * Attachments with an id other than -1 are treated as existing answers: they are recorded in
     * removedAnswers for a resubmit and dropped from answerAttachments. Others are new local files
     * and are removed from whichever list holds them, with audio as the fallback.
     */
    override fun onAttachmentRemoved(attachment: Attachment) {
        if (attachment.id != -1) {
            removedAnswers.add(attachment)
            answerAttachments.remove(attachment)
        } else if (documentAttachments.contains(attachment)) {
            documentAttachments.remove(attachment)
        } else if (imageAttachments.contains(attachment)) {
            imageAttachments.remove(attachment)
        } else {
            audioAttachments.remove(attachment)
        }

        // The label subtracts one for the removed item, so itemCount 4 shows 3; at 1 or fewer it
        // shows 0.
        if (answersAdapter.itemCount > 1) {
            binding.tvYourAnswer.text = getString(
                R.string.label_Your_Answer, answersAdapter.itemCount - 1
            )
        } else {
            binding.tvYourAnswer.text = getString(R.string.label_Your_Answer, 0)
        }
    }

    private fun openChatWindow(conversationId: String, participant: DbParticipant) {
        startActivity(
            Intent(this@StudentHomeworkDetailActivity, ChatWindowActivity::class.java).putExtra(
                "Participant_Parcel",
                participant
            ).putExtra(
                "CONVERSATION_SOURCE",
                1
            ).putExtra("CONVERSATION_SOURCE_ID", batchId)
        )
    }

    /**
     * Each edited file uri becomes an image attachment; when the editor asks for more images, the
     * picker is opened again as well. The views are refreshed in both cases.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes, cancellations and null data get only the super call.
        if (requestCode == DOODLE_REQUEST_CODE && resultCode == RESULT_OK
            && data != null
        ) {
            val editedImages = data.getParcelableArrayListExtra<SelectedFile>("EDITED_IMAGE_PATHS")
            if (data.getBooleanExtra("IS_MORE_IMAGES_REQUEST", false)) {
                editedImages?.forEach { selectedFile ->
                    imageAttachments.add(FileUtils.createAttachment(selectedFile.getUri().toString(), this))
                }
                // The follow-up picker opens only with camera permission. Otherwise a gallery-type
                // request is made, and handlePermissionResult turns its grant into
                // openImagePicker.
                if (isPermissionGranted(Manifest.permission.CAMERA)) {
                    val imageUrisToDoodle = ArrayList<Uri>()
                    editedImages?.forEach { sf -> sf.getUri()?.let { imageUrisToDoodle.add(it) } }
                    val currentLimit = answersAdapter.itemCount
                    pickerUtil.launchPicker(
                        "photo",
                        true
                    )
                } else {
                    requestPermissionAction(
                        PermissionUseCase.GalleryPermissionUseCase(
                            1014, presenter.getPermissionRationale(
                                Manifest.permission.CAMERA
                            )
                        )
                    )
                }
            } else {
                editedImages?.forEach { selectedFile ->
                    imageAttachments.add(FileUtils.createAttachment(selectedFile.getUri().toString(), this))
                }
            }
            updateAttachmentViews()
        }
    }

    /**
     * Rebuilds the answers list in a fixed order: server answers, documents, images, audio. For
     * example, 2 answers, 1 document and 3 images give itemCount 6, and that count goes into the
     * label.
     */
    private fun updateAttachmentViews() {
        answersAdapter.clearAttachments()
        answersAdapter.addAttachments(answerAttachments)
        answersAdapter.addAttachments(documentAttachments)
        answersAdapter.addAttachments(imageAttachments)
        answersAdapter.addAttachments(audioAttachments)

        binding.tvYourAnswer.text = getString(R.string.label_Your_Answer, answersAdapter.itemCount)

    }

    /**
     * Keeps only uris whose resolved path has an image extension; the HashSet drops duplicate
     * uris.
     */
    private fun processSelectedImages(callBackList: ArrayList<Uri>) {
        val croppedImageUrls = HashSet<Uri>()
        if (callBackList.isNotEmpty()) {
            for (url in callBackList) {
                val croppedUrl = FileUtils.getPathFromUri(this, url.toString())
                val compressedFile = presenter.getFileExtension(croppedUrl)

                if (FileUtils.isImage(compressedFile)) {
                    croppedImageUrls.add(url)
                }
            }
        }

        // Uris already held as image attachments with a valid local path are skipped, so
        // reselecting an image does not send it to the editor twice.
        for (i in imageAttachments) {
            if (ViewUtils.isValidPath(i.localPath) && croppedImageUrls.contains(i.pathUri)) {
                croppedImageUrls.remove(i.pathUri)
            }
        }

        // Nothing is added to the lists here. The remaining images go to the doodle editor and
        // become attachments only in onActivityResult; an empty set opens no editor.
        val selectedFiles = ArrayList<SelectedFile>()
        for (croppedUrl in croppedImageUrls) {
            val croppedFilePath = FileUtils.getPathFromUri(this, croppedUrl.toString())
            val file = File(croppedFilePath)
            selectedFiles.add(SelectedFile(file.absolutePath, croppedUrl))
        }

        if (selectedFiles.isNotEmpty()) {
            openDoodleEditor(selectedFiles)
        }
    }

    private fun openDoodleEditor(selectedFiles: ArrayList<SelectedFile>) {
        val intent = Intent(this, DoodleActivity::class.java)
        intent.putParcelableArrayListExtra("FILE_PATHS_LIST", selectedFiles)
        startActivityForResult(intent, DOODLE_REQUEST_CODE)
    }

    /**
     * Treats the new selection as the full set of local documents. With A and B held and B and C
     * selected, B stays, A is dropped and C is added. Documents with an empty localPath are never
     * removed here.
     */
    private fun onDocumentsSelected(callBackList: ArrayList<Uri>) {
        val croppedImageUrls = HashSet<Uri>()
        if (callBackList.isNotEmpty()) {
            for (url in callBackList) {
                val croppedUrl = FileUtils.getPathFromUri(this, url.toString())
                val compressedFile = presenter.getFileExtension(croppedUrl)
                if (FileUtils.isDocument(
                        compressedFile
                    )
                ) {
                    croppedImageUrls.add(url)
                }
            }
        }
        val tobeRemoved = ArrayList<Attachment>()
        for (i in documentAttachments) {
            if (!TextUtils.isEmpty(i.localPath)) {
                if (croppedImageUrls.contains(i.pathUri)) {
                    croppedImageUrls.remove(i.pathUri)
                } else {
                    tobeRemoved.add(i)
                }
            }
        }
        documentAttachments.removeAll(tobeRemoved.toSet())

        for (croppedUrl in croppedImageUrls) {
            documentAttachments.add(FileUtils.createAttachment(croppedUrl.toString(), this))
        }
        updateAttachmentViews()
    }

    @Synchronized
    private fun validateAndUploadAttachments() {
        // Only new attachments without a url are uploaded. If there are none, submission goes
        // straight to the presenter.
        val allAttachmentsPaths = collectUploadPaths()
        if (allAttachmentsPaths.size > 0) {
            // Every existing file must pass FileUtils.isFileSizeValid, and missing paths are
            // skipped by this check. One bad size cancels the whole submit and re-enables the
            // button.
            if (allFilesWithinSizeLimit(allAttachmentsPaths)) {
                val totalFiles = allAttachmentsPaths.size
                AttachmentUploadTask(
                    this@StudentHomeworkDetailActivity,
                    allAttachmentsPaths,
                    presenter.getDataManager(),
                    object : AttachmentUploadTask.UploadCallback {
                        override fun onUploadCancelled() {
                            onSubmitDone()
                            showToast(R.string.attachment_upload_cancelled)
                        }

                        override fun onUploadComplete(attachmentsArray: ArrayList<Attachment>) {
                            // totalFiles decides the all-failed text: 3 failures out of 3 paths
                            // use it, while 1 out of 3 uses the counted text. Any failure stops
                            // the submit; otherwise submitHomework runs with the swapped-in
                            // results.
                            val attachmentFailedCount = applyUploadResults(attachmentsArray)
                            if (attachmentFailedCount > 0) {
                                showUploadFailedDialog(
                                    attachmentFailedCount,
                                    attachmentFailedCount == totalFiles
                                )
                                onSubmitDone()
                            } else {
                                submitHomework()
                            }
                        }
                    }, false
                ).show()
            } else {
                showToast(R.string.file_should_be_1kb_40mb)
                onSubmitDone()
            }
        } else {
            submitHomework()
        }
    }

    private fun allFilesWithinSizeLimit(paths: ArrayList<String>): Boolean {
        for (path in paths) {
            val file = File(path)
            if (file.exists() && !FileUtils.isFileSizeValid(file)) {
                return false
            }
        }
        return true
    }

    private fun collectUploadPaths(): ArrayList<String> {
        // Order is images, audio, documents, the same order that allAttachments uses.
        val paths =
            collectLocalPaths(imageAttachments) + collectLocalPaths(audioAttachments) + collectLocalPaths(
                documentAttachments
            )
        return ArrayList(paths)
    }

    /**
     * Holds only new attachments: server answers are not resent, and removals travel separately in
     * removedAnswers.
     */
    private fun allAttachments(): ArrayList<Attachment> {
        val all = ArrayList<Attachment>()
        all.addAll(imageAttachments)
        all.addAll(audioAttachments)
        all.addAll(documentAttachments)
        return all
    }

    // Only attachments that have no remote url yet still need uploading
    private fun collectLocalPaths(attachments: ArrayList<Attachment>): ArrayList<String> {
        val paths = ArrayList<String>()
        for (attachment in attachments) {
            // url is trimmed first, so a url of only spaces also counts as not uploaded.
            if (TextUtils.isEmpty(attachment.url.trim { it <= ' ' })) {
                paths.add(attachment.localPath)
            }
        }
        return paths
    }

    /**
     * Matches by localPath and replaces only the first adapter row with that path. It then updates
     * the per-kind list so the uploaded url is kept for submitHomework and for later calls to
     * collectUploadPaths.
     */
    private fun replaceAnswerAttachment(attachment: Attachment) {
        val items = answersAdapter.getAttachmentList()
        for (i in items.indices) {
            if (items[i].localPath == attachment.localPath) {
                answersAdapter.setAttachmentAt(i, attachment)
                break
            }
        }
        replaceAttachmentInList(attachment)
    }

    private fun replaceAttachmentInList(attachment: Attachment) {
        // The kind is chosen by file extension; a path that is not an image, document or audio
        // file updates no list.
        val path = presenter.getFileExtension(attachment.localPath)
        if (FileUtils.isImage(path)) {
            for (i in imageAttachments.indices) {
                if (imageAttachments[i].localPath == attachment.localPath) {
                    imageAttachments[i] = attachment
                    break
                }
            }
        } else if (FileUtils.isDocument(path)) {
            for (i in documentAttachments.indices) {
                if (documentAttachments[i].localPath == attachment.localPath) {
                    documentAttachments[i] = attachment
                    break
                }
            }
        } else if (FileUtils.isAudio(path)) {
            for (i in audioAttachments.indices) {
                if (audioAttachments[i].localPath == attachment.localPath) {
                    audioAttachments[i] = attachment
                    break
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow acts as back.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    @Synchronized
    private fun uploadAllAttachments() {
        val allAttachmentsPaths = collectUploadPaths()
        if (allAttachmentsPaths.size > 0) {
            AttachmentUploadTask(this@StudentHomeworkDetailActivity,
                allAttachmentsPaths,
                presenter.getDataManager(),
                object : AttachmentUploadTask.UploadCallback {
                    override fun onUploadCancelled() {
                        showToast(R.string.attachment_upload_cancelled)
                        onSubmitDone()
                    }

                    override fun onUploadComplete(attachmentsArray: ArrayList<Attachment>) {
                        val attachmentFailedCount = applyUploadResults(attachmentsArray)
                        if (attachmentFailedCount > 0) {
                            showUploadFailedDialog(attachmentFailedCount, false)
                            onSubmitDone()
                        } else {
                            submitHomework()
                        }
                    }
                }, false
            ).show()
        } else {
            submitHomework()
        }
    }

    /**
     * isUploaded == 2 counts as a failure, but every returned attachment is still swapped in by
     * localPath, so successes keep their urls for a retry.
     */
    private fun applyUploadResults(attachmentsArray: ArrayList<Attachment>): Int {
        var attachmentFailedCount = 0
        for (i in attachmentsArray) {
            if (i.isUploaded == 2) {
                attachmentFailedCount++
            }
            replaceAnswerAttachment(i)
        }
        return attachmentFailedCount
    }

    private fun submitHomework() {
        // Reached only after the uploads succeed or when none are needed.
        if (isResubmission) {
            presenter.resubmitAssignment(homeworkId, allAttachments(), removedAnswers)
        } else {
            presenter.submitAssignment(homeworkId, allAttachments())
        }
    }

    /**
     * Part of the view interface, so the presenter can re-enable submit too. The button is looked
     * up by id rather than through binding.
     */
    override fun onSubmitDone() {
        isSubmitInProgress = false
        findViewById<View>(R.id.b_submit)!!.isEnabled = true
    }

    /**
     * Each use case reopens the action that asked for it; the gallery case also serves the doodle
     * editor's follow-up request.
     */
    override fun handlePermissionResult(permissionUseCase: PermissionUseCase) {
        if (permissionUseCase is PermissionUseCase.MicrophonePermissionUseCase) {
            if (permissionUseCase.isGranted()) {
                showRecordingDialog()
            } else {
                showMessage(getString(R.string.microphone_permission_is_required))
            }
        } else if (permissionUseCase is PermissionUseCase.GalleryPermissionUseCase) {
            if (permissionUseCase.isGranted()) {
                openImagePicker()
            } else {
                showMessage(getString(R.string.storage_permission_required))
            }
        } else if (permissionUseCase is PermissionUseCase.DocumentPermissionUseCase) {
            if (permissionUseCase.isGranted()) {
                openDocumentPicker()
            } else {
                showMessage(getString(R.string.storage_permission_required))
            }
        } else if (permissionUseCase is PermissionUseCase.CameraPermissionUseCase) {
            if (permissionUseCase.isGranted()) {
                openCameraPicker()
            } else {
                showMessage(getString(R.string.camera_permission_is_required))
            }
        }
        // The base class handling runs after this screen's dispatch.
        super.handlePermissionResult(permissionUseCase)
    }

    override fun onHomeworkSubmitted(isResubmission: Boolean) {
        val message: String
        val subMessage: String
        if (isResubmission) {
            message = getString(R.string.label_assignment_resubmitted)
            subMessage = getString(R.string.label_msg_assignment_resubmitted)
        } else {
            message = getString(R.string.label_assignment_submitted)
            subMessage = getString(R.string.label_msg_assignment_submitted)
        }

        // The positive button finishes with RESULT_OK, and any dismissal re-enables submit through
        // onResultDialogDismissed.
        val dialog = ConfirmDialog(
            this,
            3,
            R.drawable.ic_blue_circle_tick,
            message,
            subMessage,
            getString(R.string.dismiss),
            object : ConfirmDialog.ConfirmDialogListener {
                override fun onPositiveClick(requestCode: Int) {
                    finishWithResult()
                }

                override fun onNegativeClick(requestCode: Int) {}
            },
            false,
            "",
            false
        )
        dialog.show()
        dialog.setOnDismissListener { onResultDialogDismissed(it) }
    }

    private fun onResultDialogDismissed(dialog: DialogInterface) {
        onSubmitDone()
    }

    private fun finishWithResult() {
        setResult(RESULT_OK)
        finish()
    }

    /**
     * Does nothing for students. For parents it hides every submission control and chat, shows
     * 'not submitted' when the status equals the pending label, and relabels the count from
     * answerAttachments.size.
     */
    private fun updateStatusUi(status: String) {
        if (presenter.isParent()) {
            // For parents - hide submission UI, only show answers
            binding.layoutSubmitActions.visibility = View.GONE
            binding.btnEditAnswers.visibility = View.GONE
            binding.btnAddAttachment.visibility = View.GONE
            binding.btnChat.visibility = View.GONE
            if (status == getString(R.string.label_pending)) {
                binding.tvNotSubmitted.setText(R.string.not_submitted)
                binding.tvNotSubmitted.visibility = View.VISIBLE
            }
            binding.tvYourAnswer.text = getString(R.string.label_your_child_answer, answerAttachments.size)
        }
    }

    private fun showUploadFailedDialog(count: Int, allFailed: Boolean) {
        // With allFailed the text carries no number. Otherwise the count is prefixed, for example
        // 2 followed by the x_files_failed_to_upload text.
        val displayMsg = if (allFailed)
            getString(R.string.selected_files_failed_to_upload)
        else
            count.toString() + getString(R.string.x_files_failed_to_upload)

        val testRetake = ConfirmDialog(
            this,
            3,
            R.drawable.ic_error,
            getString(R.string.failed_to_upload),
            displayMsg,
            getString(R.string.try_again_caps),
            object : ConfirmDialog.ConfirmDialogListener {
                // Try again disables submit first, then retries only the files still lacking a
                // url.
                override fun onPositiveClick(requestCode: Int) {
                    this@StudentHomeworkDetailActivity.disableSubmit()
                    this@StudentHomeworkDetailActivity.uploadAllAttachments()
                }

                override fun onNegativeClick(requestCode: Int) {
                }
            },
            true,
            getString(R.string.dismiss),
            true
        )

        testRetake.show()
    }

    private fun onSubmitButtonClick(view: View) {
        handleSubmitClick()
    }

    /**
     * Taps during a submit are logged and ignored; the button stays disabled until onSubmitDone.
     */
    private fun handleSubmitClick() {
        if (!isSubmitInProgress) {
            disableSubmit()
            validateAndUploadAttachments()
        } else {
            Log.d(StudentHomeworkDetailActivity::class.java.simpleName, "Blocked Click")
        }
    }

    private fun disableSubmit() {
        isSubmitInProgress = true
        findViewById<View>(R.id.b_submit)!!.isEnabled = false
    }

    companion object {
        /**
         * Caps attachments of every kind together, not just images.
         */
        private const val MAX_IMAGE_COUNT = 20
        /**
         * Matched in onActivityResult to pick out the doodle editor's results.
         */
        private const val DOODLE_REQUEST_CODE = 12345
    }
}
