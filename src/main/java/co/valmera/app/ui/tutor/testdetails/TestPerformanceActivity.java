/*
 * Shows one test's performance to a tutor. onCreate checks the launching intent for the test,
 * batch and co-owner settings, then loadTestData sets up the toolbar, prepares the delete dialog,
 * asks the presenter for batch stats and runs the premium check. The presenter answers through
 * onStatsLoaded, which stores the stats and swaps a stats or marks fragment into the frame layout.
 * Those fragments call back for refresh, marks and sections, and these calls go to the presenter.
 * Edit and delete from the menu pass the premium check first and then the edit-permission check.
 * The stored batchStats is shared by editing and the marks provider.
 */
package co.valmera.app.ui.tutor.testdetails;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import co.valmera.app.R;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.batch.list.BatchCoownerSettings;
import co.valmera.app.data.model.tests.TestSections;
import co.valmera.app.data.model.tests.stats.BatchStats;
import co.valmera.app.data.model.tests.stats.StudentMarks;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.tutor.testdetails.testupdate.UpdateTestActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import javax.inject.Inject;

import testdetails.TestDetailsPresenter;
import testdetails.TestDetailsView;

import utils.AppConstants;
import utils.DateUtils;
import utils.ErrorLogger;

import databinding.ActivityAddHomeworkBinding;

import dialogs.ConfirmDialogFragment;
import dialoglisteners.ConfirmDialogListener;

import analytics.AnalyticsTracker;
import marks.MarksFragment;
import stats.StatsFragment;
import sheets.PremiumPlanSheet;

public class TestPerformanceActivity extends BaseActivity implements TestDetailsView, StatsFragment.StatsFragmentListener, MarksFragment.BatchStatsProvider {

    public ActivityAddHomeworkBinding binding;

    @Inject
    public TestDetailsPresenter<TestDetailsView> presenter;

    /**
     * Reassigned on every fragment swap; it only holds the most recent transaction.
     */
    public FragmentTransaction transaction;
    /**
     * Null until the first onStatsLoaded; getBatchStats, showMarks, openEditTest and the edit menu
     * branch all read it.
     */
    public BatchStats batchStats;
    /**
     * Built once in showDeleteDialog during loadTestData and shown only from the delete menu item.
     */
    public ConfirmDialogFragment deleteDialog;
    public BatchBaseModel batch;
    public TestBaseModel test;
    public boolean isOngoing;
    public BatchCoownerSettings coownerSettings;


    /**
     * Lets MarksFragment read the latest stats; returns null before the first load.
     */
    @Override
    public BatchStats getBatchStats() {
        return batchStats;
    }

    @Override
    public void showMarks() {
        showMarksFragment(batchStats);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityAddHomeworkBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // All three parcelables and the ongoing flag must be present. Otherwise the screen
        // finishes before the presenter is injected or attached, so no presenter call happens for
        // this instance.
        if (getIntent() == null
                || getIntent().getParcelableExtra("param_test") == null
                || getIntent().getParcelableExtra("param_batch_details") == null
                || getIntent().getParcelableExtra("param_coowner_settings") == null
                || !getIntent().hasExtra("param_is_ongoing")) {
            showMessageRes(R.string.error_showing_stats_exclamation_try_again);
            finish();
            return;
        }

        test = getIntent().getParcelableExtra("param_test");
        // The three timestamps go through normalizeDate before any fragment or the edit screen
        // receives the test.
        test.setStartTime(normalizeDate(test.getStartTime()));
        test.setEndTime(normalizeDate(test.getEndTime()));
        test.setResultTime(normalizeDate(test.getResultTime()));
        batch = getIntent().getParcelableExtra("param_batch_details");
        // Copies the batch id into the test, so the test handed to fragments, the presenter and
        // the editor is bound to this batch.
        test.setBatchId(batch.getBatchId());
        coownerSettings = getIntent().getParcelableExtra("param_coowner_settings");

        // The default of true is never used, because the guard above already requires the extra.
        isOngoing = getIntent().getBooleanExtra("param_is_ongoing", true);
        // Must run before loadTestData, which calls the presenter right away.
        initPresenter();
        loadTestData();
    }

    public final String normalizeDate(String input) {
        return DateUtils.INSTANCE.reformatDate(input, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    }

    public final void initPresenter() {
        // Injection fills the presenter field; attachView makes this activity the target of fetch,
        // submit and delete callbacks.
        getAppComponent().inject(this);
        presenter.attachView(this);
    }

    public final void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.test_details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public final void loadTestData() {
        setupToolbar();
        showDeleteDialog();
        // The result comes back through onStatsLoaded or onStatsError.
        presenter.fetchTestStats(test.getBatchTestId(), null, true, test.getOnlineTestType());
        // Its return value is ignored here; at startup it can only show the plan sheet or an error
        // message.
        checkPremiumStatus();
    }

    public final void updateTestTime(String date) {
        DateUtils dateUtils = DateUtils.INSTANCE;
        String defaultFormat = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
        // Converts from the DateUtils default format into the ISO-style pattern. Offline tests
        // store the value as their start time; every other type stores it as the end time.
        date = dateUtils.convertDateFormat(date, dateUtils.getDefaultFormat(), defaultFormat);
        if (test.getTestType() == AppConstants.TestType.Offline.getValue()) {
            test.setStartTime(date);
        } else {
            test.setEndTime(date);
        }
    }

    @Override
    public boolean hasEditPermission() {
        // Allowed when the current user owns the batch, or when the co-owner settings grant test
        // permission equal to the YES value.
        return presenter.isOwner(batch.getOwnerId())
                || coownerSettings.getTestPermission()
                == AppConstants.YesNo.YES.getValue();
    }

    @Override
    public void refreshData() {
        presenter.fetchTestStats(test.getBatchTestId(), null, true, test.getOnlineTestType());
    }

    @Override
    public boolean checkPremiumStatus() {
        // Blocks only when the current user is premium but the batch owner's premium status is NO.
        // For example, a premium non-owner in that case gets the error message and false. Any
        // other combination returns true with no UI.
        if(presenter.isPremiumUser() && batch.getOwnerPremiumStatus() == AppConstants.YesNo.NO.getValue()) {
            if (presenter.isOwner(batch.getOwnerId())) {
                new PremiumPlanSheet().show(getSupportFragmentManager(), PremiumPlanSheet.TAG);
            } else {
                showErrorRes(R.string.premium_expired_purchase_again, false);
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onMarksUploaded(boolean processResult) {
        // Whatever processResult is, shows success and refetches stats so the fragments get fresh
        // data.
        showMessageRes(R.string.marks_uploaded_successfully_exclamation);
        presenter.fetchTestStats(test.getBatchTestId(), null, true, test.getOnlineTestType());
    }

    @Override
    public void onMarksSubmitted(int testId, int requestCode, ArrayList<StudentMarks> data,
                                 boolean marksShared, HashSet<Integer> selectedStudents) {
        presenter.submitMarks(testId, requestCode, data, marksShared, selectedStudents, test.getOnlineTestType());
    }

    @Override
    public void onRefreshRequested() {
        presenter.fetchTestStats(test.getBatchTestId(), null, true, test.getOnlineTestType());
    }

    @Override
    public void onTestDeleted() {
        // The dialog is dismissed before finishing so it does not outlive the activity.
        deleteDialog.dismiss();
        showMessageRes(R.string.test_deletion_successful_exclamation);
        finishWithDeletion();
    }

    // Result code 4544 tells the caller that the test was deleted.
    public final void finishWithDeletion() {
        setResult(4544, new Intent());
        finish();
    }

    @Override
    public void onSectionsSubmitted(int testId, ArrayList<TestSections> sections, int requestCode) {
        presenter.submitSections(testId, sections, requestCode, test);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only when the editor started by openEditTest with request 1016 returns result 5022.
        // It stores the returned time in the test and closes the screen without setting a result.
        if (requestCode == 1016
                && resultCode == 5022) {
            updateTestTime(data.getStringExtra("param_test_time"));
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_delete, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.option_edit) {
            // Premium check comes first. For practice tests, one of two analytics events is logged
            // depending on whether the loaded stats mark the test editable. openEditTest then does
            // the permission check.
            if(checkPremiumStatus()) {
                if (test.getTestType() == AppConstants.TestType.Practice.getValue()) {
                    if(batchStats.getIsEditable() == AppConstants.YesNo.YES.getValue()) {
                        trackEvent("batch_dpp_edit_click", batch);
                    } else {
                        trackEvent("batch_dpp_after_attempt_edit_click", batch);
                    }
                }
                openEditTest();
            }

            return true;
        } else if (item.getItemId() == R.id.option_delete) {
            // The menu only opens the confirmation; the deletion itself is requested from the
            // dialog's positive click.
            if(checkPremiumStatus()) {
                if (hasEditPermission()) {
                    deleteDialog.show(getSupportFragmentManager(),
                            ConfirmDialogFragment.TAG);
                } else {
                    showWarningRes(R.string.faculty_access_error);
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final void openEditTest() {
        if (hasEditPermission()) {
            // Copies the all-selected flag from the stats into the test before the test is put
            // into the intent, so the editor gets the current selection state.
            syncSelection(batchStats, test);
            Intent intent = new Intent(this, UpdateTestActivity.class);
            intent.putExtra("param_batch_details", batch);
            intent.putExtra("PARAM_IS_PRACTICE_TEST_EDITABLE", batchStats.getIsEditable());
            intent.putExtra("param_test", test);
            intent.putExtra("param_students_in_test", batchStats.getTotalStudents());
            intent.putIntegerArrayListExtra("param_selected_student_ids",
                    batchStats.getSelectedStudentsIds());
            intent.putIntegerArrayListExtra("param_unselected_student_ids",
                    batchStats.getUnselectedStudentsIds());
            // The practice-test extras are added only when both the test details and their marks
            // exist; attachment URLs are added only when non-null.
            if (batchStats.getTestDetails() != null && batchStats.getTestDetails().getMarks() != null) {
                intent.putExtra("PARAM_PRACTICE_TEST_TOTAL_QUES", batchStats.getTestDetails().getNumberOfQuestions());
                intent.putExtra("PARAM_PRACTICE_TEST_COORECT_MARKS", batchStats.getTestDetails().getMarks().getPositive());
                intent.putExtra("PARAM_PRACTICE_TEST_INCOORECT_MARKS", batchStats.getTestDetails().getMarks().getNegative());
                intent.putExtra(UpdateTestActivity.batchIdExtra, batchStats.getTestDetails().getBatchId());
                intent.putExtra(UpdateTestActivity.testIdExtra, batchStats.getTestDetails().getTestId());
                if (batchStats.getTestDetails().getPracticeTestUrls() != null) {
                    intent.putExtra(UpdateTestActivity.attachmentUrlsExtra, batchStats.getTestDetails().getPracticeTestUrls());
                }
            }
            startActivityForResult(intent, 1016);
        } else {
            showWarningRes(R.string.faculty_access_error);
        }
    }

    public final void syncSelection(BatchStats batchStats, TestBaseModel testBaseModel) {
        testBaseModel.setIsAllSelected(batchStats.getIsAllSelected());
    }

    public final void trackEvent(String eventName, BatchBaseModel batchBaseModel) {
        // Any exception while building or logging the event is caught and logged, so tracking
        // cannot break the edit flow. The tutor id is included only for premium users.
        try {
            HashMap<String, Object> eventMap = new HashMap<>();
            eventMap.put("batch_id", batchBaseModel.getBatchId());
            eventMap.put("batch_name", batchBaseModel.getName());
            if (presenter.isPremiumUser()) {
                eventMap.put("tutor_id", presenter.getUser().getId());
            }

            AnalyticsTracker.Analytics.logEvent(eventName, eventMap, this);
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes directly, so fragments added to the back stack are not popped one at a time.
        finish();
    }

    @Override
    public void onStatsError() {
        showMessageRes(R.string.error_fetching_stats_try_again);
        finish();
    }

    @Override
    public void onStatsLoaded(BatchStats mBatchStats) {
        batchStats = mBatchStats;

        // Online and practice tests always get the stats fragment: with results when at least one
        // student appeared, otherwise with null stats and showResult false. Other types get stats
        // without results when someone appeared. With zero appeared they get the marks fragment;
        // for example, an offline test with 0 appeared opens MarksFragment.
        if (test.getTestType() == AppConstants.TestType.Online.getValue() || test.getTestType() == AppConstants.TestType.Practice.getValue()) {
            if (batchStats.getAppearedStudents() > 0) {
                showStatsFragment(batchStats, true);
            } else {
                showStatsFragment(null, false);
            }
        } else {
            if (batchStats.getAppearedStudents() > 0) {
                showStatsFragment(batchStats, false);
            } else {
                showMarksFragment(batchStats);
            }
        }
    }

    public final void showStatsFragment(BatchStats batchStats, boolean showResult) {
        transaction = getSupportFragmentManager().beginTransaction();
        StatsFragment fragment = StatsFragment.newInstance(null, test, showResult);
        transaction.replace(R.id.frame_layout, fragment, StatsFragment.TAG).addToBackStack(StatsFragment.TAG);
        // commitAllowingStateLoss lets the swap go through even when the callback arrives after
        // the activity state was saved. Each replace is also pushed onto the back stack.
        transaction.commitAllowingStateLoss();
    }


    public final void showMarksFragment(BatchStats batchStats) {
        transaction = getSupportFragmentManager().beginTransaction();
        MarksFragment fragment = MarksFragment.newInstance(test, batchStats);
        transaction.replace(R.id.frame_layout, fragment, MarksFragment.TAG).addToBackStack(MarksFragment.TAG);
        transaction.commitAllowingStateLoss();
    }


    /**
     * Only builds the dialog and wires its listener; nothing is shown here.
     */
    public final void showDeleteDialog() {
        deleteDialog = ConfirmDialogFragment.newInstance(getString(R.string.cancel),
                getString(R.string.delete_test),
                getString(R.string.are_you_sure_you_want_to_delete_this_test),
                null);
        deleteDialog.setListener(new ConfirmDialogListener() {
            @Override
            public void onPositiveClick() {
                // The dialog closes at once. When the presenter reports success, onTestDeleted
                // dismisses it again, shows a message and finishes with the deletion result.
                presenter.deleteTest(test.getBatchTestId(), test.getBatchCode(), test.getOnlineTestType());
                deleteDialog.dismiss();
            }

            @Override
            public void onNegativeClick() {
                deleteDialog.dismiss();
            }
        });
    }
}
