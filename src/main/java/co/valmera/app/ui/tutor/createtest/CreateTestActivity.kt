/*
 * Runs a multi-screen flow that builds and saves a test for the batch passed in the launching
 * Intent, swapping one fragment at a time into a single frame. Each screen reports its choices
 * through listener callbacks, which write into the shared draft `test` and a set of draft fields;
 * the show* methods pass those fields back in so a re-shown screen keeps earlier choices. The test
 * type picks the route: offline goes to timings and optionally sections, practice goes to question
 * paper upload, and online goes either to import selection or through subject, chapter, topic and
 * timings. `currentScreenTag` records the visible screen and drives back navigation, menu step
 * labels and upload gating. Saving goes through CreateTestViewModel, whose LiveData results are
 * observed to return the saved test to the caller and finish.
 */
package co.valmera.app.ui.tutor.createtest

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import selectablelist.SelectableListFragment
import co.valmera.app.R
import co.valmera.app.data.model.base.BatchBaseModel
import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.base.TestBaseModel
import co.valmera.app.data.model.batch.settings.BatchOwner
import co.valmera.app.data.model.batch.settings.BatchSettingsModel
import co.valmera.app.data.model.freeresources.TestFolderListItem
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.data.model.tests.TestSections
import co.valmera.app.data.model.tests.Topic
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.Selectable
import co.valmera.app.ui.common.appSharability.data.AppSharingData
import co.valmera.app.ui.common.freeresources.freetest.addtests.ImportSelectionTestFragment
import co.valmera.app.ui.student.cms.web.CMSWebviewActivity
import co.valmera.app.ui.tutor.createbatch.batchupdate.UpdateBatchActivity
import kg.CreateTestViewModel
import mg.PracticeTestQuestionPaperFragment
import ng.TestSectionsFragment
import common.Status
import og.ChapterSelectionFragment
import pg.TopicSelectionFragment
import qg.TestTimingsFragment
import rg.TestDetailsFragment
import upload.AttachmentUploadTask
import utils.ViewUtils
import utils.AppConstants
import utils.DateUtils
import utils.ErrorLogger
import databinding.ActivityAddHomeworkBinding
import dialogs.ConfirmDialog
import java.io.File
import java.util.Calendar
import analytics.AnalyticsTracker

class CreateTestActivity : BaseActivity(),
    TestDetailsFragment.DetailsListener, ChapterSelectionFragment.AdapterListener,
    TopicSelectionFragment.TopicSelectionListener, TestTimingsFragment.TimingsListener,
    PracticeTestQuestionPaperFragment.QuestionPaperListener,
    ImportSelectionTestFragment.ImportSelectionListener,
    TestSectionsFragment.SectionsListener {
    /**
     * View binding inflated in onCreate; it must be set before setContentView.
     */
    private lateinit var binding: ActivityAddHomeworkBinding
    /**
     * Created in onCreate from vmFactory; every callback and observer depends on it, so none can
     * run before onCreate.
     */
    lateinit var viewModel: CreateTestViewModel
    /**
     * Tag of the fragment a show* method last put in the frame; handleBack, both menu methods and
     * the attachment upload paths branch on it, so each show* method must keep it current.
     */
    private var currentScreenTag: String? = null
    /**
     * Reassigned by each show* method that begins a transaction and used only inside that method.
     */
    private var fragmentTransaction: FragmentTransaction? = null
    /**
     * Draft test created in setupTestFromBatch; the details, chapter and online-test callbacks
     * replace it with the instance their fragment hands back.
     */
    private var test: TestBaseModel? = null
    /**
     * Filled only through setSubjects; its size (0, 1, many) decides the online route, the back
     * target from the chapter screen and the menu labels.
     */
    private var subjects: ArrayList<NameId> = ArrayList()
    private var toolbar: Toolbar? = null
    /**
     * Kept from onBatchesLoaded so TestDetailsFragment can be rebuilt with the same batch list on
     * back navigation.
     */
    private var batches: ArrayList<BatchBaseModel>? = null
    /**
     * The selections below are stored only so the matching fragment can be recreated with them
     * after navigating away and back.
     */
    private var selectedChapter: Selectable? = null
    private var chapters: ArrayList<NameId>? = null
    private var selectedSubject: Selectable? = null
    private var topics: ArrayList<Topic>? = null
    private var chapterTopics: ArrayList<Topic>? = null
    private var selectedSection: Selectable? = null
    /**
     * Batch from the launching Intent; passed to the timings and question paper screens, to the
     * update-batch screen and to analytics, while selectedBatch tracks the details screen's
     * choice.
     */
    private var batch: BatchBaseModel? = null
    private var selectedBatch: BatchBaseModel? = null
    private var selectedFileUrl: String? = null
    /**
     * Date and time of an offline test or a non-CMS online deadline; onSaveTest merges them into
     * one timestamp.
     */
    private var selectedDate: Calendar? = null
    private var selectedTime: Calendar? = null
    /**
     * Start, end and result times used only when saving a CLP_CMS or TB_CMS online test.
     */
    private var startTimeCalendar: Calendar? = null
    private var endTimeCalendar: Calendar? = null
    private var resultTimeCalendar: Calendar? = null
    /**
     * False until batch settings load; checkOwnerAccess can only turn it on, so it never returns
     * to false within this activity.
     */
    private var isOwner = false
    private var attachments: ArrayList<Attachment>? = null
    /**
     * Practice marks stay null until the question paper screen reports them, and
     * submitPracticeTest saves only once positive, unattempted and time limit are all set.
     */
    private var positiveMarks: Double? = null
    private var negativeMarks = 0.0
    private var unattemptedMarks: Double? = null
    private var timeLimit: Int? = null
    /**
     * Defaults to one attempt when the timings screen never reports a count.
     */
    private var numberOfAttempts: Long = 1L

    /**
     * Called by the import screen when a test is chosen; a null typeOfTest falls back to CLP_CMS,
     * which makes onSaveTest take the CMS branch for this test.
     */
    override fun onAddTest(testFolderData: TestFolderListItem) {
        test?.cmsTestId = testFolderData.id
        test?.onlineTestType =
            testFolderData.typeOfTest?.toInt() ?: AppConstants.OnlineTestType.CLP_CMS.value
        setToolbarTitle(getString(R.string.select_start_end_time))
        showTimeFragment()
    }

    override fun onStartTimeSelected(startTimeCalendar: Calendar) {
        this.startTimeCalendar = startTimeCalendar
    }

    override fun onEndTimeSelected(endTimeCalendar: Calendar) {
        this.endTimeCalendar = endTimeCalendar
    }

    override fun onResultTimeSelected(resultTimeCalendar: Calendar) {
        this.resultTimeCalendar = resultTimeCalendar
    }

    override fun onSendSmsChanged(sendSmsSelected: Boolean) {
        test?.sendSMS = sendSmsSelected
    }

    override fun onResultSmsChanged(sendResultSms: Boolean) {
        // Stored as 1 or 0 on the model rather than as a Boolean.
        if (sendResultSms) {
            test?.resultSMS = 1
        } else {
            test?.resultSMS = 0
        }
    }

    /**
     * Both topic lists are only held here and handed back to TopicSelectionFragment in
     * showTopicFragment.
     */
    override fun onTopicsChanged(chapterTopics: ArrayList<Topic>?) {
        this.chapterTopics = chapterTopics
    }

    override fun onTopicsSelected(topics: ArrayList<Topic>?) {
        this.topics = topics
    }

    override fun onSelectedBatchChanged(selectedBatch: BatchBaseModel) {
        this.selectedBatch = selectedBatch
    }

    override fun onSectionSelected(selectedSection: Selectable?) {
        this.selectedSection = selectedSection
    }

    override fun onSelectedChapterChanged(selectedChapter: Selectable?) {
        this.selectedChapter = selectedChapter
    }

    override fun onFileUrlChanged(fileUrl: String?) {
        selectedFileUrl = fileUrl
    }

    override fun onNumberOfAttemptsChanged(attempts: Long) {
        numberOfAttempts = attempts
    }

    /**
     * Opens the second import page limited to the chosen folder's id.
     */
    override fun onTestSelected(testFolder: TestFolderListItem) {
        showFreeTestFragment(ImportSelectionTestFragment.getTagPageTwoValue(), testFolder.id, test?.batchId)
    }

    /**
     * Keeps the stored topics, section and file url only when the chapter name is non-null and
     * both name and id match the previous test; e.g. a previous chapterName of null always clears
     * all four.
     */
    override fun onChapterTestSelected(test: TestBaseModel) {
        val isSameChapter = this.test?.chapterName != null && this.test?.chapterName == test.chapterName
        if (!(isSameChapter && this.test?.chapterId == test.chapterId)) {
            onTopicsChanged(null)
            onTopicsSelected(null)
            onSectionSelected(null)
            onFileUrlChanged(null)
        }
        this.test = test
        setToolbarTitle(getString(R.string.select_topic))
        showTopicFragment()
    }

    /**
     * Chooses the next screen from the test type reported by the details screen; any type other
     * than offline or practice is handled as online.
     */
    override fun onTestDetailsSelected(test: TestBaseModel) {
        this.test = test
        if (test.testType == AppConstants.TestType.Offline.value) {
            setToolbarTitle(getString(R.string.select_test_time))
            showTimeFragment()
        } else if (test.testType == AppConstants.TestType.Practice.value) {
            setToolbarTitle(getString(R.string.upload_que_paper))
            showQuestionPaperFragment()
        } else {
            // Build type 6 picks the online test from the import screen
            if (viewModel.organizationDetails != null && viewModel.organizationDetails?.buildType == 6) {
                showFreeTestFragment(ImportSelectionTestFragment.getTagPageOneValue(), null, test.batchId)
                setToolbarTitle(getString(R.string.select_test))
                return
            }
            // With no subjects the online path cannot continue, so the missing-info dialog is
            // offered instead of a subject or chapter screen.
            if (subjects.size > 0) {
                // A single subject is chosen automatically and the subject screen is skipped,
                // which is why handleBack sends the chapter screen straight back to details when
                // subjects.size <= 1.
                if (subjects.size == 1) {
                    val subject: Selectable = subjects[0]
                    selectedSubject = subject
                    this.test?.subjectId = subject.itemId.toInt()
                    this.test?.subjectName = subject.itemName
                    if (this.test?.subjectId != subject.itemId.toInt()) {
                        onSelectedChapterChanged(null)
                        onChaptersChanged(null)
                    }
                    setToolbarTitle(getString(R.string.select_chapter))
                    showChapterFragment()
                } else {
                    setToolbarTitle(getString(R.string.select_subject))
                    showSubjectFragment()
                }
            } else {
                // Built for every caller but shown only to owners; non-owners get the access error
                // instead.
                val dialog: Dialog = ConfirmDialog(this, 4,
                    R.drawable.ic_delete_dialog,
                    getString(R.string.missing_info),
                    getString(R.string.we_require_details_regarding_what_subjects),
                    getString(R.string.add_batch_details),
                    object : ConfirmDialog.ConfirmDialogListener {
                        override fun onPositiveClick(from: Int) {
                            val intent = Intent(this@CreateTestActivity, UpdateBatchActivity::class.java)
                            intent.putExtra("param_batch_details", batch)
                            intent.putExtra("OPEN_FROM_SETTINGS", false)
                            // Request code 9432 is matched in onActivityResult, which refreshes
                            // the batch code and reloads settings when the result code is 12311.
                            startActivityForResult(intent, 9432)
                        }

                        override fun onNegativeClick(from: Int) {}
                    }, true, getString(R.string.cancel), true)
                if (isOwner) {
                    dialog.show()
                } else {
                    showError(R.string.faculty_access_error)
                }
            }
        }
    }

    /**
     * PRO_PROFS tests only get a deadline title; both branches open the same timings screen.
     */
    override fun onOnlineTestSelected(test: TestBaseModel) {
        this.test = test
        if (test.onlineTestType == AppConstants.OnlineTestType.PRO_PROFS.value) {
            setToolbarTitle(getString(R.string.select_deadline))
        } else {
            setToolbarTitle(getString(R.string.select_start_end_time))
        }
        showTimeFragment()
    }

    /**
     * Converts the timing choices into formatted strings on the test, then either opens the
     * sections screen or saves at once.
     */
    override fun onSaveTest() {
        // CLP_CMS and TB_CMS online tests use separate start, end and result calendars plus an
        // attempt count; every other test uses the single selectedDate and selectedTime pair.
        if (test != null && test?.testType == AppConstants.TestType.Online.value
            && ((test?.onlineTestType == AppConstants.OnlineTestType.CLP_CMS.value) || (test?.onlineTestType == AppConstants.OnlineTestType.TB_CMS.value))
        ) {
            startTimeCalendar?.let {  calendar ->
                calendar.time?.let { date ->
                    date.time.let { timestamp ->
                        test?.startTime = DateUtils.formatDate(timestamp)
                    }
                }
            }
            endTimeCalendar?.let {  calendar ->
                calendar.time?.let { date ->
                    date.time.let { timestamp ->
                        test?.endTime = DateUtils.formatDate(timestamp)
                    }
                }
            }
            // The result time is kept only when result checking is YES and a result calendar
            // exists; otherwise it is cleared so an earlier value is not saved.
            if (test?.resultCheck == AppConstants.YesNo.YES.value && resultTimeCalendar != null) {
                resultTimeCalendar?.let {  calendar ->
                    calendar.time?.let { date ->
                        date.time.let { timestamp ->
                            test?.resultTime = DateUtils.formatDate(timestamp)
                        }
                    }
                }
            } else {
                test?.resultTime = null
            }
            test?.numberOfAttempts = numberOfAttempts
        } else {
            // Copies hour and minute into selectedDate itself, e.g. a date at 00:00 with a time of
            // 14:30 becomes that date at 14:30; the changed calendar is also what showTimeFragment
            // passes on later.
            selectedDate?.let {  calendar ->
                selectedTime?.let { time ->
                    calendar.set(Calendar.HOUR_OF_DAY, time[Calendar.HOUR_OF_DAY])
                    calendar.set(Calendar.MINUTE, time[Calendar.MINUTE])
                }
            }

            selectedDate?.let {  calendar ->
                calendar.time?.let { date ->
                    date.time.let { timestamp ->
                        val dateString = DateUtils.formatDate(timestamp)
                        // For online tests the single picked moment is the end time (deadline);
                        // for the rest it is the start time.
                        if (test != null && test?.testType == AppConstants.TestType.Online.value) {
                            test?.endTime = dateString
                        } else {
                            test?.startTime = dateString
                        }
                    }
                }
            }
        }

        // Offline tests with define permission are saved later, from onSectionsSaved; all others
        // are saved now with no sections and -1 as max marks.
        if (viewModel.canDefineTest() && test != null && test?.testType == AppConstants.TestType.Offline.value) {
            setToolbarTitle(getString(R.string.define_test))
            showDefineTestFragment()
        } else {
            viewModel.saveTest(test, null, -1)
        }
    }

    override fun onBatchesLoaded(batches: ArrayList<BatchBaseModel>) {
        this.batches = batches
    }

    override fun onChaptersChanged(chapters: ArrayList<NameId>?) {
        this.chapters = chapters
    }

    /**
     * Uploads attachments that have no url yet, then submits the practice test with the uploaded
     * results; with nothing pending it submits the current attachments directly.
     */
    override fun onUploadRequested() {
        var list = ArrayList<String>()
        if (currentScreenTag != null) {
            list = attachmentPaths
        }
        // An empty list, from a null screen tag or no pending files, skips both validation and the
        // upload dialog.
        if (list.size > 0) {
            if (validateFiles(list)) {
                val count: Int = list.size
                val attachmentUploadTask = AttachmentUploadTask(this,
                    list,
                    viewModel.getUserPreferences(),
                    object : AttachmentUploadTask.UploadCallback {
                        override fun onUploadComplete(attachmentsArray: ArrayList<Attachment>) {
                            val failedAttachmentsCount = countUploadedAttachments(attachmentsArray)
                            // The all-failed case is told apart by comparing with the number sent,
                            // e.g. 3 sent and 3 failed shows the selected-files message, 3 sent
                            // and 1 failed shows "1 …".
                            if (failedAttachmentsCount > 0) {
                                if (failedAttachmentsCount == count) {
                                    showUploadFailure(failedAttachmentsCount, true)
                                } else {
                                    showUploadFailure(failedAttachmentsCount, false)
                                }
                            } else {
                                submitPracticeAttachments(attachmentsArray)
                            }
                        }

                        override fun onUploadCancelled() {
                            showToast(R.string.attachment_upload_cancelled)
                        }
                    })
                attachmentUploadTask.show()
            } else {
                showToast(R.string.file_should_be_1kb_40mb)
            }
        } else {
            attachments?.let { submitPracticeAttachments(it) }
        }
    }

    /**
     * Returns the number of failed uploads, and pushes each returned attachment to the question
     * paper screen if it is visible so its list shows the upload state.
     */
    private fun countUploadedAttachments(attachmentsArray: ArrayList<Attachment>): Int {
        var failedAttachmentsCount = 0
        attachmentsArray.forEach { attachment ->
            // Upload state 2 marks a failed upload
            if (attachment.isUploaded == 2) {
                failedAttachmentsCount++
            }
            val fm = supportFragmentManager
            val fragment =
                fm.findFragmentByTag("PracticeTestQuestionPaperFragment")
            val questionPaperFragment = fragment as? PracticeTestQuestionPaperFragment
            if (questionPaperFragment != null && questionPaperFragment.isVisible) {
                questionPaperFragment.updateAttachment(attachment)
            }
        }
        return failedAttachmentsCount
    }

    override fun onSectionsSaved(sections: ArrayList<TestSections>?, maxMarks: String, smsToParent: Boolean) {
        viewModel.saveTest(test, sections, maxMarks.toIntOrNull() ?: -1)
    }

    override fun onTestTypeSelected(testType: Int) {
        test?.testType = testType
        setToolbarTitle(getString(R.string.assign_test))
    }

    override fun onResultCheckSelected(resultCheck: Int) {
        test?.resultCheck = resultCheck
    }

    override fun onDateSelected(dateCalendar: Calendar) {
        selectedDate = dateCalendar
    }

    override fun onTimeSelected(selectedTime: Calendar) {
        this.selectedTime = selectedTime
    }

    override fun onNegativeMarksChanged(negativeMarks: Double) {
        this.negativeMarks = negativeMarks
    }

    // Local paths of the attachments that have no uploaded url yet
    private val attachmentPaths: ArrayList<String>
        get() {
            // Recomputed on every read; empty when no attachments have been selected.
            val localPathArray = ArrayList<String>()
            attachments?.let {
                localPathArray.addAll(getPendingLocalPaths(it))
            }
            return localPathArray
        }

    /**
     * An attachment is pending when its url is blank after trimming, so a whitespace-only url also
     * counts as pending.
     */
    private fun getPendingLocalPaths(attachments: ArrayList<Attachment>): ArrayList<String> {
        val localPathArray = ArrayList<String>()
        attachments.forEach { attachment ->
            if (attachment.url.trim().isEmpty()) {
                localPathArray.add(attachment.localPath)
            }
        }
        return localPathArray
    }

    /**
     * Retry path from the failure dialog; it uploads only on the question paper screen and always
     * shows the partial-failure message, even when every retried file fails.
     */
    private fun uploadPendingAttachments() {
        var localPathArray = ArrayList<String>()
        if (currentScreenTag == "PracticeTestQuestionPaperFragment") {
            localPathArray = attachmentPaths
        }
        if (localPathArray.size > 0) {
            val attachmentUploadTask = AttachmentUploadTask(this,
                localPathArray,
                viewModel.getUserPreferences(),
                object : AttachmentUploadTask.UploadCallback {
                    override fun onUploadComplete(attachmentsArray: ArrayList<Attachment>) {
                        val failedAttachmentsCount = countUploadedAttachments(attachmentsArray)
                        if (failedAttachmentsCount > 0) {
                            showUploadFailure(failedAttachmentsCount, false)
                        } else {
                            submitPracticeAttachments(attachmentsArray)
                        }
                    }

                    override fun onUploadCancelled() {
                        showToast(R.string.attachment_upload_cancelled)
                    }
                })
            attachmentUploadTask.show()
        } else {
            attachments?.let { submitPracticeAttachments(it) }
        }
    }

    /**
     * Does nothing off the question paper screen or for an empty list.
     */
    private fun submitPracticeAttachments(attachments: ArrayList<Attachment>) {
        if (currentScreenTag == "PracticeTestQuestionPaperFragment" && attachments.size > 0) {
            submitPracticeTest(attachments)
        }
    }

    private fun submitPracticeTest(attachments: ArrayList<Attachment>) {
        // Silently skips saving when any of the three values is missing; negativeMarks falls back
        // to 0.0.
        if (positiveMarks != null && unattemptedMarks != null && timeLimit != null) {
            viewModel.saveTestWithMarks(attachments, test,
                positiveMarks!!, negativeMarks,
                unattemptedMarks!!, timeLimit!!)
        }
    }

    /**
     * `isSelectedFiles` picks a fixed message; otherwise the count is prefixed to the text, e.g.
     * "2 " followed by the string.
     */
    private fun showUploadFailure(failedAttachmentsCount: Int, isSelectedFiles: Boolean) {
        val failedMessage: String = if (isSelectedFiles) {
            getString(R.string.selected_files_failed_to_upload)
        } else {
            failedAttachmentsCount.toString() + " " + getString(R.string.x_files_failed_to_upload)
        }
        val dialog = ConfirmDialog(this, 3,
            R.drawable.ic_error,
            getString(R.string.failed_to_upload),
            failedMessage, getString(R.string.try_again_caps),
            object : ConfirmDialog.ConfirmDialogListener {
                override fun onPositiveClick(from: Int) {
                    uploadPendingAttachments()
                }

                override fun onNegativeClick(from: Int) {}
            }, true, getString(R.string.dismiss), true)
        dialog.show()
    }

    /**
     * Only files that exist are checked, so a missing path passes; the first existing invalid file
     * returns false.
     */
    private fun validateFiles(localPathArray: ArrayList<String>): Boolean {
        for (path in localPathArray) {
            val file = File(path)
            if (file.exists() && !ErrorLogger.isValidFile(file)) {
                return false
            }
        }
        return true
    }

    override fun onAttachmentsSelected(attachments: ArrayList<Attachment>) {
        this.attachments = attachments
    }

    override fun onPositiveMarksChanged(positiveMarks: Double) {
        this.positiveMarks = positiveMarks
    }

    override fun onUnattemptedMarksChanged(unattemptedMarks: Double) {
        this.unattemptedMarks = unattemptedMarks
    }

    override fun onTimeLimitSelected(timeLimit: Int) {
        this.timeLimit = timeLimit
    }

    /**
     * Back never pops the fragment back stack here; handleBack shows the previous screen as a new
     * transaction or finishes.
     */
    override fun onBackPressed() {
        handleBack()
    }

    /**
     * Picks the "step x of n" label from the test type, the current screen and define permission;
     * branch order matters, e.g. an online test without define permission and with one subject
     * gets the four-step labels.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_single_option, menu)
        val item = menu.findItem(R.id.option_1)
        val testType = test?.testType
        val canDefineTest = viewModel.canDefineTest()
        var title = ""

        if (testType != null && testType == AppConstants.TestType.Offline.value) {
            title = if (currentScreenTag == TestDetailsFragment.TAG) {
                if (canDefineTest) getString(R.string.step_1_to_3) else getString(
                    R.string.step_1_2)
            } else if (currentScreenTag == TestTimingsFragment.TAG) {
                if (canDefineTest) getString(R.string.step_2_3) else getString(
                    R.string.step_2_2)
            } else {
                if (currentScreenTag == TestSectionsFragment.tag) getString(R.string.step_3_3) else getString(
                    R.string.step_2_2)
            }
        } else if (testType != null && testType == AppConstants.TestType.Practice.value) {
            title = if (currentScreenTag == TestDetailsFragment.TAG)
                getString(R.string.step_1_4)
            else
                getString(R.string.step_2_4)
        } else if (canDefineTest && testType != null && testType == AppConstants.TestType.Online.value) {
            title =
                if (currentScreenTag == ImportSelectionTestFragment.getTagPageOneValue() || currentScreenTag == ImportSelectionTestFragment.getTagPageTwoValue())
                    getString(R.string.step_2_3)
                else if (currentScreenTag == TestTimingsFragment.TAG)
                    getString(R.string.step_3_3)
                else
                    getString(R.string.step_1_to_3)
        } else if (subjects.size == 1) {
            title = if (currentScreenTag == TestDetailsFragment.TAG)
                getString(R.string.step_1_4)
            else if (currentScreenTag == ChapterSelectionFragment.TAG)
                getString(R.string.step_2_4)
            else if (currentScreenTag == TopicSelectionFragment.TAG)
                getString(R.string.step_3_4)
            else if (currentScreenTag == TestTimingsFragment.TAG)
                getString(R.string.step_4_4)
            else
                ""
        } else if (testType != null && testType == AppConstants.TestType.Online.value) {
            title = if (currentScreenTag == TestDetailsFragment.TAG)
                getString(R.string.step_1_5)
            else if (currentScreenTag == SelectableListFragment.TAG)
                getString(R.string.step_2_5)
            else if (currentScreenTag == ChapterSelectionFragment.TAG)
                getString(R.string.step_3_5)
            else if (currentScreenTag == TopicSelectionFragment.TAG)
                getString(R.string.step_4_5)
            else if (currentScreenTag == TestTimingsFragment.TAG)
                getString(R.string.step_5_5)
            else
                ""
        }
        item.title = title
        return true
    }

    /**
     * The toolbar home arrow follows the same route as the back button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when (id) {
            android.R.id.home -> {
                handleBack()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Runs after every invalidateOptionsMenu, so its label replaces the one set in
     * onCreateOptionsMenu; here an online test without define permission always gets the five-step
     * labels, since subject count is not checked.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val item = menu.findItem(R.id.option_1)
        val testType = test?.testType
        val canDefineTest = viewModel.canDefineTest()

        var title = ""
        if (testType != null && testType == AppConstants.TestType.Offline.value) {
            title =
                if (currentScreenTag == TestDetailsFragment.TAG)
                    if (canDefineTest) getString(R.string.step_1_to_3) else getString(R.string.step_1_2)
                else if (currentScreenTag == TestTimingsFragment.TAG)
                    if (canDefineTest) getString(R.string.step_2_3) else getString(R.string.step_2_2)
                else
                    if (currentScreenTag == TestSectionsFragment.tag) getString(R.string.step_3_3) else getString(R.string.step_2_2)
        } else if (testType != null && testType == AppConstants.TestType.Online.value) {
            if (canDefineTest) {
                title =
                    if (currentScreenTag == ImportSelectionTestFragment.getTagPageOneValue() || currentScreenTag == ImportSelectionTestFragment.getTagPageTwoValue())
                        getString(R.string.step_2_3)
                    else if (currentScreenTag == TestTimingsFragment.TAG)
                        getString(R.string.step_3_3)
                    else
                        getString(R.string.step_1_to_3)
            } else {
                title = if (currentScreenTag == TestDetailsFragment.TAG)
                    getString(R.string.step_1_5)
                else if (currentScreenTag == SelectableListFragment.TAG)
                    getString(R.string.step_2_5)
                else if (currentScreenTag == ChapterSelectionFragment.TAG)
                    getString(R.string.step_3_5)
                else if (currentScreenTag == TopicSelectionFragment.TAG)
                    getString(R.string.step_4_5)
                else if (currentScreenTag == TestTimingsFragment.TAG)
                    getString(R.string.step_5_5)
                else
                    ""
            }
        } else if (testType != null && testType == AppConstants.TestType.Practice.value) {
            title = if (currentScreenTag == TestDetailsFragment.TAG)
                getString(R.string.step_1_4)
            else
                getString(R.string.step_2_4)
        }
        item.title = title
        return super.onPrepareOptionsMenu(menu)
    }

    // Steps back to the previous screen of the creation flow
    private fun handleBack() {
        if (currentScreenTag == TestDetailsFragment.TAG) {
            finish()
        } else if (currentScreenTag == TestSectionsFragment.tag) {
            showTimeFragment()
            currentScreenTag = TestTimingsFragment.TAG
            setToolbarTitle(getString(R.string.select_start_end_time))
        } else if (currentScreenTag == ImportSelectionTestFragment.getTagPageTwoValue()) {
            showFreeTestFragment(ImportSelectionTestFragment.getTagPageOneValue(), null, test?.batchId)
            currentScreenTag = ImportSelectionTestFragment.getTagPageOneValue()
            setToolbarTitle(getString(R.string.select_test))
        } else if (currentScreenTag == ImportSelectionTestFragment.getTagPageOneValue() || currentScreenTag == SelectableListFragment.TAG ||
            (currentScreenTag == ChapterSelectionFragment.TAG && subjects.size <= 1)
        ) {
            showTestInfoFragment()
            currentScreenTag = TestDetailsFragment.TAG
            setToolbarTitle(getString(R.string.assign_test))
        } else if (currentScreenTag == ChapterSelectionFragment.TAG && subjects.size > 1) {
            setToolbarTitle(getString(R.string.select_subject))
            currentScreenTag = SelectableListFragment.TAG
            showSubjectFragment()
        } else if (currentScreenTag == TopicSelectionFragment.TAG) {
            showChapterFragment()
            currentScreenTag = ChapterSelectionFragment.TAG
            setToolbarTitle(getString(R.string.select_chapter))
        } else if (currentScreenTag == TestTimingsFragment.TAG) {
            if (test != null && test?.testType == AppConstants.TestType.Offline.value) {
                showTestInfoFragment()
                currentScreenTag = TestDetailsFragment.TAG
                setToolbarTitle(getString(R.string.assign_test))
            } else if (viewModel.organizationDetails != null && viewModel.organizationDetails?.buildType == 6 && test != null && test?.testType == AppConstants.TestType.Online.value) {
                showFreeTestFragment(ImportSelectionTestFragment.getTagPageOneValue(), null, test?.batchId)
                currentScreenTag = ImportSelectionTestFragment.getTagPageOneValue()
                setToolbarTitle(getString(R.string.select_test))
            } else {
                showTopicFragment()
                currentScreenTag = TopicSelectionFragment.TAG
                setToolbarTitle(getString(R.string.select_topic))
            }
        } else if (currentScreenTag == "PracticeTestQuestionPaperFragment") {
            showTestInfoFragment()
            currentScreenTag = TestDetailsFragment.TAG
            setToolbarTitle(getString(R.string.assign_test))
        }
    }

    /**
     * Recreated with the current draft, batch list and selected batch so earlier details reappear.
     */
    private fun showTestInfoFragment() {
        fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction?.let {
            it.replace(R.id.frame_layout,
                TestDetailsFragment.newInstance(test, batches, selectedBatch,
                    false, -1), TestDetailsFragment.TAG)
                ?.addToBackStack(TestDetailsFragment.TAG)
        }
        fragmentTransaction?.commit()
        currentScreenTag = TestDetailsFragment.TAG
    }

    /**
     * Shows the subject list; a chosen subject is written to the test and opens chapters, and
     * changing to a different subject clears the stored chapter choice and list.
     */
    private fun showSubjectFragment() {
        fragmentTransaction = supportFragmentManager.beginTransaction()
        val fragment = SelectableListFragment.newInstance(subjects, false, true)
        fragment.setOnSelectionListener {
            val selectedSubject = fragment.selectedItem
            if (selectedSubject != null) {
                // Compared before the test is updated, since afterwards the ids would always
                // match.
                val subjectNotChanged =
                    test?.subjectId == selectedSubject.itemId.toInt()
                this@CreateTestActivity.selectedSubject = selectedSubject
                if (test != null) {
                    test?.subjectId = selectedSubject.itemId.toInt()
                }
                test?.subjectName = selectedSubject.itemName
                if (!subjectNotChanged) {
                    onSelectedChapterChanged(null)
                    onChaptersChanged(null)
                }
                this@CreateTestActivity.setToolbarTitle(getString(R.string.select_chapter))
                showChapterFragment()
            } else {
                this@CreateTestActivity.showToast(R.string.please_select_subject)
            }
        }
        // Restores the earlier subject choice when the list is shown again
        supportFragmentManager.addOnBackStackChangedListener {
            if (currentScreenTag == SelectableListFragment.TAG) {
                selectedSubject?.let { fragment.selectItem(it) }
            }
        }
        fragmentTransaction?.let {
            it.replace(R.id.frame_layout, fragment, SelectableListFragment.TAG)
                ?.addToBackStack(SelectableListFragment.TAG)
        }
        fragmentTransaction?.commit()
        currentScreenTag = SelectableListFragment.TAG
    }

    /**
     * Rebuilt from the stored chapter list and choice so going back from topics keeps them.
     */
    private fun showChapterFragment() {
        fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction?.let {
            it.replace(R.id.frame_layout,
                ChapterSelectionFragment.newInstance(test, chapters, selectedChapter), ChapterSelectionFragment.TAG)
                ?.addToBackStack(ChapterSelectionFragment.TAG)
        }
        fragmentTransaction?.commit()
        currentScreenTag = ChapterSelectionFragment.TAG
    }

    /**
     * Page one is always built without a test id, while other pages get the folder id; isFree uses
     * the same build type check as onTestDetailsSelected.
     */
    private fun showFreeTestFragment(tag: String, onlyTestId: String?, batchId: Int?) {
        val isFree = viewModel.organizationDetails != null && viewModel.organizationDetails?.buildType == 6
        if (tag == ImportSelectionTestFragment.getTagPageOneValue()) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.frame_layout,
                    ImportSelectionTestFragment.newInstanceWithBatch(null, batchId, isFree), tag)
                .addToBackStack(tag)
                .commit()
        } else {
            supportFragmentManager.beginTransaction()
                .replace(R.id.frame_layout,
                    ImportSelectionTestFragment.newInstanceWithBatch(onlyTestId, batchId, isFree), tag)
                .addToBackStack(tag)
                .commit()
        }
        currentScreenTag = tag
    }

    /**
     * Passes the stored topics, section and file url, which onChapterTestSelected clears when the
     * chapter changes.
     */
    private fun showTopicFragment() {
        fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction?.let {
            it.replace(R.id.frame_layout,
                TopicSelectionFragment.newInstance(test, topics, chapterTopics, selectedSection, selectedFileUrl), TopicSelectionFragment.TAG)
                ?.addToBackStack(TopicSelectionFragment.TAG)
        }
        fragmentTransaction?.commit()
        currentScreenTag = TopicSelectionFragment.TAG
    }

    /**
     * Passes every stored calendar so times already picked reappear on the timings screen.
     */
    private fun showTimeFragment() {
        fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction?.let {
            it.replace(R.id.frame_layout,
                TestTimingsFragment.newInstance(batch, test, selectedDate, selectedTime,
                    startTimeCalendar, endTimeCalendar, resultTimeCalendar, false), TestTimingsFragment.TAG)
                ?.addToBackStack(TestTimingsFragment.TAG)
        }
        fragmentTransaction?.commit()
        currentScreenTag = TestTimingsFragment.TAG
    }

    /**
     * Uses a literal tag; countUploadedAttachments, handleBack, the upload methods and
     * onActivityResult look up the same string, so they must stay identical.
     */
    private fun showQuestionPaperFragment() {
        supportFragmentManager.beginTransaction()
            .replace(R.id.frame_layout,
                PracticeTestQuestionPaperFragment.newInstance(batch), "PracticeTestQuestionPaperFragment")
            .addToBackStack("PracticeTestQuestionPaperFragment")
            .commit()
        currentScreenTag = "PracticeTestQuestionPaperFragment"
    }

    /**
     * Reached only from onSaveTest for offline tests with define permission; its result arrives in
     * onSectionsSaved.
     */
    private fun showDefineTestFragment() {
        fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction?.let {
            it.replace(R.id.frame_layout,
                TestSectionsFragment.newInstance(), TestSectionsFragment.tag)
                ?.addToBackStack(TestSectionsFragment.tag)
        }
        fragmentTransaction?.commit()
        currentScreenTag = TestSectionsFragment.tag
    }

    /**
     * Re-registers the toolbar as the action bar on every call; before setupTestFromBatch the
     * toolbar is null and no back icon is set.
     */
    fun setToolbarTitle(title: String?) {
        if (toolbar != null) {
            toolbar?.setNavigationIcon(R.drawable.ic_arrow_back)
        }
        setSupportActionBar(toolbar)
        supportActionBar?.title = title
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun injectComponent() {
        appComponent.inject(this)
    }

    /**
     * Needs a parcelable batch under "param_batch_details"; without one it shows an error and
     * finishes before any screen is built.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAddHomeworkBinding.inflate(layoutInflater)
        setContentView(binding.root)
        viewModel = ViewModelProvider(this, vmFactory).get(CreateTestViewModel::class.java)
        if (intent != null && intent.getParcelableExtra<BatchBaseModel>("param_batch_details") != null) {
            batch = intent.getParcelableExtra("param_batch_details")
            injectComponent()
            // The draft test must be set up before observers start, because results such as
            // settings and subjects act on `test` and `batch`.
            setupTestFromBatch()
            observeViewModel()
        } else {
            showToast(R.string.error_creating_test)
            finish()
        }
    }

    /**
     * Seeds the draft from the user and batch, shows the details screen, then starts the batch
     * settings load whose result decides isOwner.
     */
    private fun setupTestFromBatch() {
        toolbar = findViewById(R.id.toolbar)
        test = TestBaseModel()
        test?.userId = viewModel.getUserId()
        test?.tutorName = viewModel.getTutorName()
        test?.batchCode = batch?.batchCode
        test?.batchName = batch?.name
        test?.subjectName = batch?.subjectName
        batch?.let {
            test?.subjectId = it.subjectId
            test?.batchId = it.batchId
            onSelectedBatchChanged(it)
        }
        setToolbarTitle(getString(R.string.assign_test))
        showTestInfoFragment()
        viewModel.setBatchCode(batch?.batchCode)
        batch?.let { viewModel.loadBatchSettings(it.batchId, it.courseId) }
    }

    /**
     * Each observer shows progress while loading and hides it on success or error; only successful
     * data is acted on.
     */
    private fun observeViewModel() {
        viewModel.getTestAssigned().observe(this, Observer {
            when (it.status) {
                Status.LOADING -> showProgress()
                Status.SUCCESS -> {
                    hideProgress()
                    // A successful save carries a pair: the saved test first and optional sharing
                    // data second.
                    it.data?.first?.let { testData ->
                        completeTestAssignment(testData, it.data?.second)
                    }
                }
                Status.ERROR -> {
                    hideProgress()
                }
                else -> {}
            }
        })

        viewModel.getBatchSettings().observe(this, Observer { it ->
            when (it.status) {
                Status.LOADING -> showProgress()
                Status.SUCCESS -> {
                    hideProgress()
                    it.data?.let {
                        checkOwnerAccess(it)
                    }
                }
                Status.ERROR -> hideProgress()
                else -> {}
            }
        })

        viewModel.getSubjectList().observe(this, Observer { it ->
            when (it.status) {
                Status.LOADING -> showProgress()
                Status.SUCCESS -> {
                    hideProgress()
                    it.data?.let {
                        setSubjects(it)
                    }
                }
                Status.ERROR -> hideProgress()
                else -> {}
            }
        })

        viewModel.getCmsUrl().observe(this, Observer { it ->
            when (it.status) {
                Status.LOADING -> showProgress()
                Status.SUCCESS -> {
                    hideProgress()
                    it.data?.let {
                        openCmsUrl(it)
                    }
                }
                Status.ERROR -> hideProgress()
                else -> {}
            }
        })
    }

    /**
     * Sets isOwner when the user's id is in the owner list or when any co-owner setting's type
     * matches the batch text ignoring case.
     */
    private fun checkOwnerAccess(it: BatchSettingsModel.BatchSettings) {
        val owner: ArrayList<BatchOwner>? = it.owner
        if (owner != null) {
            for (batchOwner in owner) {
                if (viewModel.getUserId() == batchOwner.id) {
                    isOwner = true
                }
            }
        }
        val coownerSettings = it.batchCoownerSettings
        if (coownerSettings != null) {
            for (settings in coownerSettings) {
                if (settings.type.equals(getString(R.string.text_batch_caps), true)) {
                    isOwner = true
                }
            }
        }
    }

    /**
     * Replaces the list in place and refreshes the menu, because step labels depend on the subject
     * count.
     */
    private fun setSubjects(subjects: ArrayList<NameId>) {
        this.subjects.clear()
        this.subjects.addAll(subjects)
        invalidateOptionsMenu()
    }

    /**
     * Request code 101 is matched in onActivityResult, where a test-listing state finishes the
     * flow.
     */
    private fun openCmsUrl(url: String) {
        startActivityForResult(
            Intent(this, CMSWebviewActivity::class.java).putExtra("PARAM_CMS_URL", url),
            101)
    }

    private fun completeTestAssignment(data: TestBaseModel, sharebilityData: AppSharingData?) {
        finishTestAssignment(data, sharebilityData)
    }

    /**
     * Sends analytics for tutors, then returns the saved test and sharing data as RESULT_OK and
     * finishes.
     */
    private fun finishTestAssignment(data: TestBaseModel, sharebilityData: AppSharingData?) {
        if (viewModel.isTutor()) {
            if (data.testType == AppConstants.TestType.Online.value) {
                var eventName: String? = "batch_online_test_assign"
                // TB_CMS tests are tracked as "Real Time" and every other online type as
                // "Default".
                val environmentType = if ((data.onlineTestType == AppConstants.OnlineTestType.TB_CMS.value)) "Real Time" else "Default"
                trackEvent(eventName, batch, environmentType)
            } else if (data.testType == AppConstants.TestType.Offline.value) {
                trackEvent("batch_class_test_assign", batch)
            }
        }
        if (data.testType == AppConstants.TestType.Practice.value && viewModel.isTutor()) {
            AnalyticsTracker.sendEvent(
                "DPP_assigned",
                HashMap<String, Any>(),
                this)
        }
        showSuccessMessage(getString(R.string.test_assigned_successfully))
        val resultIntent = Intent()
        resultIntent.putExtra("param_test", data)
        resultIntent.putExtra("PARAM_SHAREABILITY_DATA", sharebilityData)
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    /**
     * Any exception while building or sending the event is logged and not rethrown, so analytics
     * cannot interrupt finishing.
     */
    private fun trackEvent(eventName: String?, batchModel: BatchBaseModel? = null, testEnvironmentType: String? = null) {
        try {
            val map = HashMap<String, Any>()
            batchModel?.let {
                map["batch_id"] = it.batchId
                map["batch_name"] = it.name
                map["tutor_id"] = viewModel.getUserPreferences().getTutorId()
            }
            testEnvironmentType?.let {
                map["test_environment_type"] = testEnvironmentType
            }
            eventName?.let { AnalyticsTracker.sendEvent(it, map, this) }
        } catch (e: Exception) {
            ErrorLogger.logError(e)
        }
    }

    /**
     * Forwards every result to the question paper fragment first, if present, then handles the two
     * request codes this activity starts.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        val fm = supportFragmentManager
        val fragment = fm.findFragmentByTag("PracticeTestQuestionPaperFragment")
        fragment?.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 9432 && resultCode == 12311) {
            if (data != null) {
                val updatedBatch = data.getParcelableExtra<BatchBaseModel>("param_batch_details")
                // The batch code is copied to both the batch and the draft test only when the
                // returned value is a valid string.
                if (updatedBatch != null && ViewUtils.isValidString(updatedBatch.batchCode)) {
                    batch?.batchCode = updatedBatch.batchCode
                    test?.batchCode = updatedBatch.batchCode
                }
            }
            batch?.let { viewModel.loadBatchSettings(it.batchId, it.courseId) }
        }
        if (requestCode == 101 && data != null) {
            // When the web screen reports the test-listing state, the current draft is returned as
            // the result without sharing data.
            if (data.getStringExtra("PARAM_TEST_STATE") == AppConstants.ScreenState.TEST_LISTING_SCREEN.value) {
                test?.let { finishTestAssignment(it, null) }
            }
        }
    }
}
