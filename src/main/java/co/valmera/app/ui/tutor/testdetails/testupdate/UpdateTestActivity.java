/*
 * Edits an existing test. The launching Intent supplies the test, its batch, the student
 * selections and the practice-test settings, and the test's stored times are parsed into Calendars
 * before the details screen is shown. onTestFetched then moves to one of three paths: a
 * question-paper screen, direct submission for a non-editable practice test, or a timings screen
 * for other tests. The fragments push their values into this activity's fields through listener
 * setters, and saveTest or submitWithAttachments reads those fields back. For practice tests,
 * attachments that have no URL yet are uploaded first, and the test is submitted only when no
 * upload fails.
 */
package co.valmera.app.ui.tutor.testdetails.testupdate;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import co.valmera.app.R;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.data.model.tests.TestSections;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.student.cms.web.CMSWebviewActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import javax.inject.Inject;

import mg.PracticeTestQuestionPaperFragment;

import qg.TestTimingsFragment;

import qi.TestUpdatePresenter;
import qi.TestUpdateView;

import rg.TestDetailsFragment;

import ng.TestSectionsFragment;

import upload.AttachmentUploadTask;

import utils.AppConstants;
import utils.DateUtils3;
import utils.ErrorLogger;

import databinding.ActivityAddHomeworkBinding;

import dialogs.ConfirmDialog;

/**
 * Acts as the view for the presenter and as the listener for four fragments, so it holds the
 * shared editing state that these screens fill in and that later submission reads.
 */
public class UpdateTestActivity extends BaseActivity implements TestUpdateView, TestTimingsFragment.TimingsListener,
        TestDetailsFragment.DetailsListener, PracticeTestQuestionPaperFragment.QuestionPaperListener, TestSectionsFragment.SectionsListener {

    private TestBaseModel test;

    private BatchBaseModel batchModel;

    /**
     * CMS online tests use the start time, end time and result date calendars. Other online tests
     * and offline tests use the date pair, and setupTestDates points both date fields at one
     * Calendar object until setStartDate or setEndDate replaces one of them.
     */
    private Calendar startTimeCalendar, endTimeCalendar, startDateCalendar, endDateCalendar, resultDateCalendar;

    private FragmentTransaction fragmentTransaction;

    /**
     * Copied from the test in onCreate and written back only on the CMS branch of saveTest.
     */
    private long numberOfAttempts;
    /**
     * Overwritten in onCreate from the Intent extra. onTestFetched compares it with NO to decide
     * whether the question-paper screen is skipped.
     */
    private int practiceTestEditable = AppConstants.YesNo.YES.getValue();

    private ArrayList<Attachment> attachments;

    /**
     * Start at -1 when the extras are absent. They are given to the question-paper fragment and to
     * every submitPracticeTest call, and the fragment can change them through the setters further
     * down.
     */
    private double correctMarks;
    private double incorrectMarks;
    /**
     * Starts at 0 and is changed only by setTotalMarks.
     */
    private double totalMarks;
    private int totalQuestions;

    /**
     * Both default to 0 when their extras are absent and are passed to submitPracticeTest together
     * with test.getBatchTestId().
     */
    private int batchTestId;
    private int testId;

    @Inject
    TestUpdatePresenter<TestUpdateView> presenter;

    /**
     * Extra keys that callers use when launching this activity. The same keys are read back in
     * onCreate.
     */
    public static String testIdExtra = "PARAM_PRACTICE_TEST_ID";
    public static String batchIdExtra = "PARAM_PRACTICE_TEST_BATCH_ID";
    public static String attachmentUrlsExtra = "PARAM_PRACTICE_TEST_ATTACHMENT_URLS";

    private int studentsInTest;
    private ActivityAddHomeworkBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityAddHomeworkBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Both lists are required. If either is missing, the check below shows a toast and
        // finishes the activity before any field is set.
        ArrayList<Integer> selectedStudentIds = getIntent().getIntegerArrayListExtra("param_selected_student_ids");
        ArrayList<Integer> unSelectedStudentIds = getIntent().getIntegerArrayListExtra("param_unselected_student_ids");
        // Is -1 when the caller omits it, and is handed unchanged to the details fragment.
        studentsInTest = getIntent().getIntExtra("param_students_in_test", -1);

        // Later methods depend on test and batchModel being non-null, so the activity stops here
        // instead of running on with partial state.
        if (getIntent() == null || getIntent().getParcelableExtra("param_batch_details") == null
                || getIntent().getParcelableExtra("param_test") == null
                || selectedStudentIds == null || unSelectedStudentIds == null) {
            showToast(R.string.error_updating_test_try_again);
            finish();
            return;
        }

        batchModel = getIntent().getParcelableExtra("param_batch_details");
        test = getIntent().getParcelableExtra("param_test");
        // Stores the selections on the test so they travel with it into the fragments and the
        // presenter update.
        test.setUnselectedIds(unSelectedStudentIds);
        test.setSelectedIds(selectedStudentIds);

        numberOfAttempts = test.getNumberOfAttempts();

        // Defaults to 1 when the extra is absent.
        practiceTestEditable = getIntent().getIntExtra("PARAM_IS_PRACTICE_TEST_EDITABLE", 1);

        attachments = getIntent().getParcelableArrayListExtra(attachmentUrlsExtra);
        // Float extras are widened to double, and each is -1 when missing. The key strings must
        // match the caller's keys exactly as spelled.
        correctMarks = getIntent().getFloatExtra("PARAM_PRACTICE_TEST_COORECT_MARKS", -1);
        incorrectMarks = getIntent().getFloatExtra("PARAM_PRACTICE_TEST_INCOORECT_MARKS", -1);
        totalQuestions = getIntent().getIntExtra("PARAM_PRACTICE_TEST_TOTAL_QUES", 0);

        batchTestId = getIntent().getIntExtra(batchIdExtra, 0);
        testId = getIntent().getIntExtra(testIdExtra, 0);

        if (batchModel != null)
            test.setBatchId(batchModel.getBatchId());
        // The presenter is attached before setupTestDates shows the first fragment, so that screen
        // can already reach it.
        injectDependencies();
        setupTestDates();
    }

    private void injectDependencies() {
        getComponent().inject(this);
        presenter.onAttach(this);
    }

    /**
     * Called again by onTestFetched, which re-installs the toolbar each time just to change the
     * title for the new screen.
     */
    private void setToolbarTitle(String title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Parses the stored ISO-style timestamps, which end in a literal Z, and picks the fields by
     * type. A CLP_CMS or TB_CMS online test fills the three time calendars. Any other online test
     * fills both date fields from the end time, and an offline test fills them from the start
     * time. For any other test type the calendars stay null.
     */
    private void setupTestDates() {
        setToolbarTitle(getString(R.string.edit_test));

        if (test.getTestType() == AppConstants.TestType.Online.getValue()) {
            if (test.getOnlineTestType() == AppConstants.OnlineTestType.CLP_CMS.getValue() ||
                    test.getOnlineTestType() == AppConstants.OnlineTestType.TB_CMS.getValue()) {
                startTimeCalendar = DateUtils3.INSTANCE.parseCalendar(test.getStartTime(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                endTimeCalendar = DateUtils3.INSTANCE.parseCalendar(test.getEndTime(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                resultDateCalendar = DateUtils3.INSTANCE.parseCalendar(test.getResultTime(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            } else {
                startDateCalendar = endDateCalendar = DateUtils3.INSTANCE.parseCalendar(test.getEndTime(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            }
        } else if (test.getTestType() == AppConstants.TestType.Offline.getValue()) {
            startDateCalendar = endDateCalendar = DateUtils3.INSTANCE.parseCalendar(test.getStartTime(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        }

        showDetailsFragment();
    }

    /**
     * Pushed onto the back stack, but onBackPressed finishes the whole activity, so the back key
     * never pops this entry.
     */
    private void showTimingsFragment() {
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_layout, TestTimingsFragment.newInstance(batchModel, test,
                startDateCalendar, endDateCalendar, startTimeCalendar, endTimeCalendar, resultDateCalendar, true), TestTimingsFragment.TAG).addToBackStack(TestTimingsFragment.TAG);
        fragmentTransaction.commit();
    }

    /**
     * The first screen. It is not added to the back stack, and null is passed as its second
     * argument.
     */
    private void showDetailsFragment() {
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_layout, TestDetailsFragment.newInstance(test, null, batchModel, true, studentsInTest), TestDetailsFragment.TAG);
        fragmentTransaction.commit();
    }

    private void showQuestionPaperFragment() {
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The tag string must match the lookups in onActivityResult and updateAttachmentStatuses,
        // or results and upload statuses will not reach this fragment.
        fragmentTransaction.replace(R.id.frame_layout, PracticeTestQuestionPaperFragment.newInstance(batchModel, test,
                true, practiceTestEditable, attachments, correctMarks, incorrectMarks, totalQuestions), "PracticeTestQuestionPaperFragment").addToBackStack("PracticeTestQuestionPaperFragment");
        fragmentTransaction.commit();
    }

    /**
     * The setters below only store what the fragments send. None of the values takes effect until
     * saveTest or a submit call reads it.
     */
    @Override
    public void setStartDate(Calendar startDateCalendar) {
        this.startDateCalendar = startDateCalendar;
    }

    @Override
    public void setEndDate(Calendar endDateCalendar) {
        this.endDateCalendar = endDateCalendar;
    }

    @Override
    public void setResultDate(Calendar resultDateCalendar) {
        this.resultDateCalendar = resultDateCalendar;
    }

    @Override
    public void setStartTime(Calendar startTimeCalendar) {
        this.startTimeCalendar = startTimeCalendar;
    }

    @Override
    public void setEndTime(Calendar endTimeCalendar) {
        this.endTimeCalendar = endTimeCalendar;
    }

    @Override
    public void setNumberOfAttempts(long count) {
        this.numberOfAttempts = count;
    }

    @Override
    public void setResultCheck(int count) {
        test.setResultCheck(count);
    }

    /**
     * Converts the flag to the integer form the test model holds: true becomes 1 and false becomes
     * 0.
     */
    @Override
    public void setResultSms(boolean send) {
        if (send) {
            test.setResultSMS(1);
        } else {
            test.setResultSMS(0);
        }
    }

    @Override
    public void setSendSms(boolean sms) {
        test.setSendSMS(sms);
    }

    /**
     * Requires the calendars set by setupTestDates or by the fragments, and fails on a null one.
     * On the CMS path the local named endTime receives the formatted start time, and it stays null
     * on the other path. The presenter receives both it and testFinalDate.
     */
    @Override
    public void saveTest() {

        String testFinalDate;
        String endTime = null;

        if (test.getTestType() == AppConstants.TestType.Online.getValue() &&
                (test.getOnlineTestType() == AppConstants.OnlineTestType.CLP_CMS.getValue() ||
                        test.getOnlineTestType() == AppConstants.OnlineTestType.TB_CMS.getValue())) {
            test.setStartTime(DateUtils3.INSTANCE.formatTime(startTimeCalendar.getTime().getTime()));
            test.setEndTime(DateUtils3.INSTANCE.formatTime(endTimeCalendar.getTime().getTime()));
            // Sends a result time only when result checking is YES and a result date exists.
            // Otherwise the result time is cleared to null.
            if(test.getResultCheck() == AppConstants.YesNo.YES.getValue() && resultDateCalendar != null){
                test.setResultTime(DateUtils3.INSTANCE.formatTime(resultDateCalendar.getTime().getTime()));
            } else {
                test.setResultTime(null);
            }
            testFinalDate = test.getEndTime();
            test.setNumberOfAttempts(numberOfAttempts);
            endTime = test.getStartTime();
        } else {
            // Keeps the start calendar's date and copies only the hour and minute from the end
            // calendar. Example: a start of 12 March 00:00 with an end calendar at 14:30 is
            // formatted as 12 March 14:30. Seconds are not copied. While both fields still share
            // one Calendar, these two sets change nothing.
            startDateCalendar.set(Calendar.HOUR_OF_DAY, endDateCalendar.get(Calendar.HOUR_OF_DAY));
            startDateCalendar.set(Calendar.MINUTE, endDateCalendar.get(Calendar.MINUTE));
            testFinalDate = DateUtils3.INSTANCE.formatTime(startDateCalendar.getTime().getTime());
            // Non-CMS online tests keep this value as the end time, while offline tests keep it as
            // the start time.
            if (test.getTestType() == AppConstants.TestType.Online.getValue()) {
                test.setEndTime(testFinalDate);
            } else {
                test.setStartTime(testFinalDate);
            }
        }
        presenter.updateTest(test, testFinalDate, endTime);
    }

    @Override
    public void returnTestTime(String endTime) {
        final int TEST_UPDATED_RESULT_SHOW_DETAILS = 5022;

        test.getTestType();
        AppConstants.TestType.Offline.getValue();
        Intent intent = new Intent();
        intent.putExtra("param_test_time", endTime);
        setResult(TEST_UPDATED_RESULT_SHOW_DETAILS, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //noinspection SimplifiableIfStatement
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is forwarded to the question-paper fragment, if it has been shown, because
        // that fragment does not receive the activity's results on its own.
        PracticeTestQuestionPaperFragment questionPaperFragment = ((PracticeTestQuestionPaperFragment) getSupportFragmentManager().findFragmentByTag("PracticeTestQuestionPaperFragment"));
        if (questionPaperFragment != null) {
            questionPaperFragment.onActivityResult(requestCode, resultCode, data);
        }

        // Request code 101 comes from openCmsWebview. When the web view reports the test-listing
        // state, the activity closes with result code 5022 and an empty Intent.
        if (requestCode == 101 && data != null && AppConstants.ScreenState.TEST_LISTING_SCREEN.getValue().equals(data.getStringExtra("PARAM_TEST_STATE"))) {
            //pass data back to show testdetails activity
            final int TEST_UPDATED_RESULT_SHOW_DETAILS = 5022;
            setResult(TEST_UPDATED_RESULT_SHOW_DETAILS, new Intent());
            finish();
        }
    }

    @Override
    public void onTestFetched(TestBaseModel test) {
        // Replaces the test built in onCreate, so the fields set on the old object there are no
        // longer on this.test.
        this.test = test;

        if (test.getTestType() == AppConstants.TestType.Practice.getValue()) {
            // A non-editable practice test is submitted straight away with null attachments, and
            // no screen is shown.
            if (practiceTestEditable == AppConstants.YesNo.NO.getValue()) {
                presenter.submitPracticeTest(null, test, correctMarks, incorrectMarks, totalMarks, totalQuestions, test.getBatchTestId(), testId, batchTestId);
                return;
            } else {
                showQuestionPaperFragment();
                setToolbarTitle(getString(R.string.upload_que_paper));
            }
        } else {
            setToolbarTitle(getString(R.string.edit_test_timings));
            showTimingsFragment();
        }
    }

    @Override
    public void setTotalQuestions(int totalQuestions) {
        this.totalQuestions = totalQuestions;
    }

    @Override
    public void setCorrectMarks(double correctMarks) {
        this.correctMarks = correctMarks;
    }

    @Override
    public void setIncorrectMarks(double incorrectMarks) {
        this.incorrectMarks = incorrectMarks;
    }

    @Override
    public void setTotalMarks(double totalMarks) {
        this.totalMarks = totalMarks;
    }

    @Override
    public void setAttachments(ArrayList<Attachment> attachments) {
        this.attachments = attachments;
    }

    /**
     * Returns the local paths of attachments whose URL is still blank. The list is empty when
     * attachments is null.
     */
    private final ArrayList<String> getPendingFilePaths() {
        ArrayList<String> files = new ArrayList<>();
        if (attachments != null) files.addAll(collectLocalPaths(attachments));
        return files;
    }

    /**
     * Files that do not exist on disk are skipped. Only existing files are checked against
     * ErrorLogger.isFileSizeValid, and the first failure stops the loop.
     */
    private Boolean allFilesValid(ArrayList<String> files) {
        for (String path : files) {
            File file = new File(path);
            if (file.exists() && !ErrorLogger.isFileSizeValid(file)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onSectionsSelected(ArrayList<TestSections> sections, String questionCount,
                                   boolean isSectionBandingAllowed) {
        // Integer.parseInt throws NumberFormatException if the count text is not a whole number.
        int count = Integer.parseInt(questionCount);
        presenter.updateTestSections(test, sections, count);
    }

    /**
     * Example: when 2 of 5 files fail, the message is "2" followed by the x_files text. When every
     * selected file failed, a single fixed message is used instead. Try again re-runs
     * uploadAttachmentsThenSubmit, and dismiss does nothing.
     */
    private void showUploadFailureDialog(int failCount, boolean allSelectedFilesFailed) {
        String failMessage = allSelectedFilesFailed
                ? getString(R.string.selected_files_failed_to_upload)
                : (failCount + getString(R.string.x_files_failed_to_upload));

        new ConfirmDialog(this, 3, R.drawable.ic_error,
                getString(R.string.failed_to_upload), failMessage,
                getString(R.string.try_again_caps), new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onNegativeClick(int requestCode) {
            }

            @Override
            public void onPositiveClick(int requestCode) {
                uploadAttachmentsThenSubmit();
            }
        }, true, getString(R.string.dismiss), true).show();
    }

    /**
     * Counts failed results and hands each result to the question-paper fragment so it can show
     * the new status. The fragment must be present, and it is looked up again for every result.
     */
    private int updateAttachmentStatuses(ArrayList<Attachment> results) {
        int failCount = 0;
        for (Attachment result : results) {
            if (result.getIsUploaded() == AppConstants.UploadStatus.UPLOAD_FAILED.getValue()) {
                failCount++;
            }
            PracticeTestQuestionPaperFragment fragment =
                    (PracticeTestQuestionPaperFragment) getSupportFragmentManager().findFragmentByTag("PracticeTestQuestionPaperFragment");
            fragment.updateAttachment(result);

        }
        return failCount;
    }


    private ArrayList<String> collectLocalPaths(ArrayList<Attachment> attachments) {
        ArrayList<String> paths = new ArrayList<>();
        for (Attachment attachment : attachments) {
            // A URL that is blank after trimming marks an attachment as not yet uploaded. getUrl()
            // must not return null here.
            if (TextUtils.isEmpty(attachment.getUrl().trim())) {
                paths.add(attachment.getLocalPath());
            }
        }
        return paths;
    }


    /**
     * Sends the practice test with whichever attachment list it is given.
     */
    private void submitTest(ArrayList<Attachment> updatedAttachments) {

        presenter.submitPracticeTest(updatedAttachments, test, correctMarks, incorrectMarks, totalMarks, totalQuestions, test.getBatchTestId(), testId, batchTestId);

    }

    @Override
    public void openCmsWebview(String finalWebviewUrl) {
        // The request code 101 here is the one onActivityResult checks.
        startActivityForResult(new Intent(this, CMSWebviewActivity.class).putExtra("PARAM_CMS_URL", finalWebviewUrl), 101);
    }

    @Override
    public void submitWithAttachments() {

        final ArrayList<String> imageUniqueName = new ArrayList<>();

        ArrayList<String> files = getPendingFilePaths();

        // When nothing is pending, the test is submitted at once. Otherwise the size check runs
        // first and can stop the submission with a toast.
        if (files.size() > 0) {
            if (!allFilesValid(files)) {
                showToast(R.string.file_should_be_1kb_40mb);
                return;
            }
            // Recorded before the upload so the callback can tell whether every file failed.
            // Example: 3 failures out of 3 gives the all-failed message, while 1 out of 3 gives
            // the counted one.
            final int numberOfSelectedFiles = files.size();

            AttachmentUploadTask task = new AttachmentUploadTask(this, files, presenter.getDataManager(),
                    new AttachmentUploadTask.UploadCallback() {
                        @Override
                        public void onUploadComplete(ArrayList<Attachment> results) {
                            int failCount = updateAttachmentStatuses(results);
                            if (failCount > 0) {
                                showUploadFailureDialog(failCount, failCount == numberOfSelectedFiles);
                            } else {
                                // Submits the activity's attachments field. The upload results
                                // themselves are passed only to the fragment through
                                // updateAttachmentStatuses.
                                submitTest(attachments);
                            }
                        }

                        @Override
                        public void onUploadCancelled() {
                            showToast(R.string.attachment_upload_cancelled);
                        }

                    }, false);
            task.show();
        } else {
            presenter.submitPracticeTest(attachments, test, correctMarks, incorrectMarks, totalMarks, totalQuestions, test.getBatchTestId(), testId, batchTestId);
        }
    }

    /**
     * The retry path after a failed upload. It skips the size check, always reports a partial
     * failure, and submits directly once no blank-URL attachments remain.
     */
    private void uploadAttachmentsThenSubmit() {
        getPendingFilePaths();
        ArrayList<String> pendingFiles = getPendingFilePaths();
        if (pendingFiles.size() > 0) {
            AttachmentUploadTask task = new AttachmentUploadTask(this, pendingFiles, presenter.getDataManager(),
                    new AttachmentUploadTask.UploadCallback() {
                        @Override
                        public void onUploadComplete(ArrayList<Attachment> results) {
                            int failCount = updateAttachmentStatuses(results);
                            if (failCount > 0) {
                                showUploadFailureDialog(failCount, false);
                            } else {
                                submitTest(attachments);
                            }
                        }

                        @Override
                        public void onUploadCancelled() {
                            showToast(R.string.attachment_upload_cancelled);
                        }
                    }, false);
            task.show();
        } else {
            submitTest(attachments);
        }
    }

    /**
     * Listener callbacks that this screen takes no action on.
     */
    @Override
    public void onBatchSelected(BatchBaseModel selectedBatch) {

    }

    @Override
    public void onBatchesLoaded(ArrayList<BatchBaseModel> batches) {

    }

    @Override
    public void onCountChanged(int count) {

    }
}
