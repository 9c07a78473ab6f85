/*
 * Screen for adding students or a parent to a batch, driven by extras the caller supplies.
 * onCreate injects the presenter, checks the extras and then either finishes at once or builds the
 * views. When addType is 4, a paged list of current students is fetched through the presenter and
 * handed back through onStudentListLoaded. When addType is 5, the list and the sign-ups option are
 * hidden. Each add option starts another activity for a result. An OK result either reloads the
 * list or ends this screen. Leaving by back (student flow) or up sends refresh events and returns
 * addedStudents to the caller.
 */
package co.valmera.app.ui.tutor.batchdetails.students.addstudent;

import events.BatchStudentsEvent;
import events.StudentsLoadedEvent;
import events.StudentsRefreshEvent;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.R;
import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.data.model.studentlist.StudentListModel;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.tutor.batchdetails.students.addstudent.addfromcontacts.AddStudentFromContactsActivity;
import co.valmera.app.ui.tutor.batchdetails.students.addstudent.addmanually.AddContactManuallyActivity;
import co.valmera.app.ui.tutor.batchdetails.students.StudentsAdapter;
import co.valmera.app.ui.tutor.signups.SignUpsActivity;
import co.valmera.app.ui.tutor.studentDetails.addparent.AddParentFromContactsActivity;

import studentlist.AddStudentsPresenter;
import studentlist.AddStudentsView;

import java.util.ArrayList;
import java.util.HashMap;

import javax.inject.Inject;

import analytics.AnalyticsTracker;

import utils.AppConstants;
import utils.ErrorLogger;

import androidx.core.view.ViewCompat;
import databinding.AddStudentsBinding;

public class AddStudentsActivity extends BaseActivity implements AddStudentsView,
        View.OnClickListener {

    /**
     * Set only from an OK result of request 101 in the student flow, replacing any earlier list
     * rather than merging with it; it stays null otherwise, so finishWithResult can return a null
     * list.
     */
    public ArrayList<StudentBaseModel> addedStudents;

    @Inject
    public AddStudentsPresenter<AddStudentsView> presenter;

    public StudentsAdapter studentsAdapter;

    public AddStudentsBinding binding;

    /**
     * addType is compared with 4 (student list, sign-ups, analytics) and 5 (parent title, hidden
     * list); it falls back to 4 if absent, but onCreate already requires the extra.
     */
    public int batchId, addType;
    public String batchCode, batchName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = AddStudentsBinding.inflate(getLayoutInflater());

        setContentView(binding.getRoot());

        // Must run before setupViews, because loadStudents there calls the presenter; it also runs
        // when the extras are invalid and the activity is about to finish.
        injectDependencies();

        // The batch id must not be -1, the code must be non-null and the add-type extra must
        // exist; batchName is optional and may reach analytics and the sign-ups intent as null.
        if (getIntent() == null || getIntent().getIntExtra("PARAM_BATCH_ID", -1) == -1 ||
                getIntent().getStringExtra("PARAM_BATCH_CODE") == null ||
                !getIntent().hasExtra("param_add_type"))
            finish();
        else {
            batchId = getIntent().getIntExtra("PARAM_BATCH_ID", -1);
            batchCode = getIntent().getStringExtra("PARAM_BATCH_CODE");
            addType = getIntent().getIntExtra("param_add_type", 4);
            batchName = getIntent().getStringExtra("PARAM_BATCH_NAME");
            setupViews();
        }

    }

    // loads the next page once the scroll view reaches the bottom of the list
    private void checkScrollToBottom() {
        // Zero means the viewport's lower edge sits exactly at the list's bottom, e.g. bottom
        // 2000, height 800, scrollY 1200 gives 2000 - 2000 = 0; any other offset is ignored.
        if (binding.scrollView.findViewById(R.id.rv_students).getBottom() - (binding.scrollView.getHeight() + binding.scrollView.getScrollY()) == 0) {
            // Scroll-change callbacks fire repeatedly, so this guard keeps a second page request
            // from starting while one is pending or after the last page.
            if (!presenter.isLoading() && presenter.hasMore())
                loadStudents(false);
        }
    }

    /**
     * With reset, the adapter and the pagination are cleared first, so the fetch starts again from
     * the first page; without it, the fetch appends the next page. Results arrive asynchronously
     * in onStudentListLoaded.
     */
    public final void loadStudents(boolean reset) {
        if (reset) {
            studentsAdapter.clearStudents();
            presenter.resetPagination();
            presenter.setHasMore(true);
        }
        presenter.fetchStudents(batchCode, AppConstants.StudentsStatus.CURRENT.getValue());
    }

    /**
     * tutor_id is added only when the presenter reports a tutor, so the keys sent can differ
     * between users.
     */
    public final HashMap<String, Object> buildAnalyticsParams() {

        HashMap<String, Object> params = new HashMap<>();
        params.put("batch_id", batchId);
        params.put("batch_name", batchName);
        params.put("screen_name", "batch");
        if (presenter.isTutor()) {
            params.put("tutor_id", presenter.getDataManager().getTutorId());
        }
        return params;
    }

    public final void setupViews() {
        // adding the custom toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        if (addType == 5)
            getSupportActionBar().setTitle(R.string.add_parent);
        else
            getSupportActionBar().setTitle(R.string.add_student);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // copyBatchUrl reads this text back from the view, so changing the displayed format
        // changes what is copied.
        binding.tvBatchUrl.setText("classplusapp.com/" + batchCode);
        binding.rvStudents.setHasFixedSize(true);
        // With nested scrolling off, the outer scroll view moves the list, which is why paging
        // watches the scroll view instead of the RecyclerView.
        ViewCompat.setNestedScrollingEnabled(binding.rvStudents, false);
        binding.rvStudents.setLayoutManager(new LinearLayoutManager(this));
        binding.scrollView.getViewTreeObserver().addOnScrollChangedListener(() -> AddStudentsActivity.this.checkScrollToBottom());

        // The adapter must exist before loadStudents(true), which calls clearStudents on it.
        setupAdapter();
        if (addType == 5) {
            binding.tvStudentsCount.setVisibility(View.GONE);
            binding.rvStudents.setVisibility(View.GONE);
            binding.layoutAddFromSignups.setVisibility(View.GONE);
        } else {
            binding.tvStudentsCount.setVisibility(View.VISIBLE);
            binding.rvStudents.setVisibility(View.VISIBLE);
            binding.layoutAddFromSignups.setVisibility(View.VISIBLE);
            loadStudents(true);
        }

        setClickListeners();
    }

    public void openManualAdd() {
        Intent manualAddIntent = new Intent(this, AddContactManuallyActivity.class);
        manualAddIntent.putExtra("PARAM_BATCH_CODE", batchCode);
        // Analytics is logged only for tutors in the student flow.
        if (presenter.isTutor() && addType == 4) {
            AnalyticsTracker.Analytics.logEvent("batch_add_students_manually_done", buildAnalyticsParams(), this);
        }
        if (addType == 4) {
            manualAddIntent.putExtra("param_add_type", 4);
        } else {
            // The student id is forwarded only when it is non-zero; any addType other than 4 is
            // sent on as 5.
            if (getIntent().getIntExtra("param_student_id", 0) != 0)
                manualAddIntent.putExtra("param_student_id", getIntent().getIntExtra("param_student_id", 0));
            manualAddIntent.putExtra("param_add_type", 5);
        }
        startActivityForResult(manualAddIntent, 101);
    }

    public void openContactsAdd() {

        // The student contact picker is used only by a tutor in the student flow; every other
        // case, including a non-tutor with addType 4, opens the parent picker with the student id,
        // which is 0 if absent.
        if (addType == 4 && presenter.isTutor()) {
            AnalyticsTracker.Analytics.logEvent("batch_add_students_contact_done", buildAnalyticsParams(), this);
            Intent contactsAddIntent = new Intent(this, AddStudentFromContactsActivity.class);
            contactsAddIntent.putExtra("PARAM_BATCH_CODE", batchCode);
            startActivityForResult(contactsAddIntent, 101);
        } else {
            startActivityForResult(AddParentFromContactsActivity.IntentLauncher.createIntent(this, batchCode, getIntent().getIntExtra("param_student_id", 0)), 101);
        }
    }

    public void openSignUps() {

        Intent signupsIntent = new Intent(this, SignUpsActivity.class);
        signupsIntent.putExtra("PARAM_BATCH_ID", batchId);
        signupsIntent.putExtra("PARAM_BATCH_NAME", batchName);
        // Request 102 separates sign-up results from the add flows, which use 101.
        startActivityForResult(signupsIntent, 102);
    }

    public void copyBatchUrl() {
        ErrorLogger.copyToClipboard(this, String.valueOf(binding.tvBatchUrl.getText()));
    }

    /**
     * Appends the page; the count label shows the server's studentsCount, not the adapter size.
     * The alert is shown when non-empty and never hidden again here.
     */
    public final void showStudents(ArrayList<StudentBaseModel> studentList, int studentsCount, String maxStudentAlert) {
        studentsAdapter.addStudents(studentList);
        if (studentsAdapter.getItemCount() > 0) {
            binding.tvStudentsCount.setVisibility(View.VISIBLE);
            binding.tvStudentsCount.setText(getString(R.string.x_students, studentsCount));
        } else {
            binding.tvStudentsCount.setVisibility(View.GONE);
        }
        if (maxStudentAlert != null && !TextUtils.isEmpty(maxStudentAlert)) {
            binding.tvMaxStudentsAlert.setText(maxStudentAlert);
            binding.tvMaxStudentsAlert.setVisibility(View.VISIBLE);
        }
    }

    public final void setupAdapter() {
        studentsAdapter = new StudentsAdapter(this, new ArrayList<>(), 98);
        binding.rvStudents.setAdapter(studentsAdapter);
    }

    public final void setClickListeners() {
        binding.tvTapCopyBatchUrl.setOnClickListener(this);
        binding.layoutAddManually.setOnClickListener(this);
        binding.layoutAddFromContacts.setOnClickListener(this);
        binding.layoutAddFromSignups.setOnClickListener(this);
    }

    public final void injectDependencies() {
        getAppComponent().inject(this);
        presenter.onAttach(this);
    }

    @Override
    public Integer isActive() {
        return null;
    }

    @Override
    public void onStudentsReset() {

    }

    @Override
    public void onPagingStateChanged(boolean shouldAppend, boolean lastPage) {

    }

    @Override
    public void onStudentListLoaded(StudentListModel.StudentList student) {
        // The page is shown before StudentsLoadedEvent is sent, so listeners see the list already
        // updated.
        showStudents(student.getStudents(), student.getStudentsCount(), student.getMaxStudentAlertMsg());
        ((ValmeraApplication) getApplicationContext()).getPrimaryEvents().send(new StudentsLoadedEvent());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                if (addType == 4) {
                    // data is read only on RESULT_OK; the list is reloaded from the first page and
                    // the same three refresh events as in finishWithResult are sent, without
                    // closing.
                    addedStudents = data.getParcelableArrayListExtra("param_added_students");
                    loadStudents(true);
                    ((ValmeraApplication) getApplicationContext()).getPrimaryEvents().send(new BatchStudentsEvent(true));
                    ((ValmeraApplication) getApplicationContext()).getPrimaryEvents().send(new BatchStudentsEvent(false));
                    ((ValmeraApplication) getApplicationContext()).getPrimaryEvents().send(new StudentsRefreshEvent());
                } else {
                    finishWithResult();
                }
            }
        } else if (requestCode == 102) {
            if (resultCode == RESULT_OK)
                loadStudents(true);
        }
    }

    /**
     * It always sets RESULT_OK, even when nothing was added, after sending both batch events and a
     * students refresh.
     */
    public final void finishWithResult() {
        ((ValmeraApplication) getApplicationContext()).getPrimaryEvents().send(new BatchStudentsEvent(true));
        ((ValmeraApplication) getApplicationContext()).getPrimaryEvents().send(new BatchStudentsEvent(false));
        ((ValmeraApplication) getApplicationContext()).getPrimaryEvents().send(new StudentsRefreshEvent());
        Intent resultIntent = new Intent();
        resultIntent.putParcelableArrayListExtra("param_added_students", addedStudents);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // In the parent flow, the default back leaves the result unset, so the caller sees it as
        // cancelled.
        if (addType == 4)
            finishWithResult();
        else
            super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_add_manually:
                openManualAdd();
                break;
            case R.id.layout_add_from_contacts:
                openContactsAdd();
                break;
            case R.id.layout_add_from_signups:
                openSignUps();
                break;
            case R.id.tv_tap_copy_batch_url:
                copyBatchUrl();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up always goes through finishWithResult, whatever addType is, unlike back.
        if (id == android.R.id.home) {
            finishWithResult();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
