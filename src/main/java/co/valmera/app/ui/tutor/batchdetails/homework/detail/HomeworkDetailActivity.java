/*
 * Shows one homework assignment to a tutor: a header, notes and attachments, and a paged,
 * searchable, filterable list of students' submissions. onCreate reads the assignment and batch
 * from the intent and injects the presenter, then setupViews wires the lists and asks for the
 * assignment and the first student page. The presenter answers through showAssignmentDetail,
 * showStudents, onAssignmentDeleted and onAssignmentUpdated. searchQuery and selectedFilterKey are
 * shared state that goes with the student reloads, so search, filter, scroll paging and returns
 * from child screens all request the same combined query. The edit, status and per-student screens
 * are opened for a result, and RESULT_OK from any of them reloads both the assignment and the
 * students.
 */
package co.valmera.app.ui.tutor.batchdetails.homework.detail;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import co.valmera.app.R;
import co.valmera.app.data.model.homework.AssignmentDetail;
import co.valmera.app.data.model.homework.AssignmentStudentDetailsModel;
import co.valmera.app.data.model.homework.StatusFilterModel;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.tutor.batchdetails.homework.createupdate.update.EditHomeworkActivity;
import co.valmera.app.ui.tutor.batchdetails.homework.selectStudent.SelectHomeworkStudentActivity;
import co.valmera.app.ui.tutor.batchdetails.homework.studenthw.StudentHwActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import homeworkdetail.HomeworkDetailView;
import homeworkdetail.Presenter;

import utils.ErrorLogger;
import utils.DateUtils3;
import utils.ImageLoader;

import databinding.ActivityHomeworkDetailBinding;

import dialogs.ConfirmDialog;

import analytics.AnalyticsTracker;

public class HomeworkDetailActivity extends BaseActivity implements HomeworkDetailView, AttachmentAdapter.AttachmentRemovedListener, StudentAdapter.StudentClickListener, View.OnClickListener {

    /**
     * These identify the assignment and its batch. All three are read from the launching intent in
     * onCreate, and batchId defaults to 0 when its extra is absent.
     */
    public String batchCode;
    public int assignmentId, batchId;
    public ActivityHomeworkDetailBinding binding;
    /**
     * Current student search text, or null when the search box is empty. A non-null value is what
     * lets an empty refresh show the no-results layout in showStudents.
     */
    public String searchQuery = null;
    /**
     * Server key of the applied status filter, or null for no filter (row 0 of the sheet). It is
     * sent with student loads and reset to null whenever assignment detail arrives.
     */
    public String selectedFilterKey = null;
    public AttachmentAdapter attachmentsAdapter;
    public StudentAdapter studentsAdapter;
    public AssignmentDetail assignmentDetail;
    /**
     * Cached line count of the notes text. 0 means not measured yet, and showDetails measures only
     * while it is still 0.
     */
    public int lineCount = 0;
    /**
     * Student count from the last assignment detail that carried one. It is passed on to the
     * status-selection screen.
     */
    public int totalStudents = 0;
    /**
     * This is the applied row. It is pushed back into the adapter each time the sheet opens, so
     * taps that were never applied are dropped.
     */
    public int selectedFilterIndex = 0; // To keep track of selected filter
    public StatusFilterAdapter filterAdapter;
    public BottomSheetDialog filterBottomSheet;
    /**
     * These hold the debounced search pipeline built in setupSearch. Both stay null if setupViews
     * never ran, which onDestroy checks before disposing.
     */
    public io.reactivex.disposables.CompositeDisposable disposables = null;
    public io.reactivex.subjects.PublishSubject<String> searchSubject = null;

    @Inject
    public Presenter<HomeworkDetailView> presenter;

    /**
     * The presenter is field-injected here, so this must run before any presenter call; onCreate
     * calls it ahead of setupViews.
     */
    public final void injectDependencies() {
        getAppComponent().inject(this);
        presenter.attachView(this);
    }

    public final void setupSearch() {
        binding.searchView.findViewById(R.id.search_plate).setBackgroundColor(getResources().getColor(R.color.white));

        // Each keystroke is pushed into the subject, and debounce(750 ms) forwards only the last
        // text once typing pauses. For example, typing "ma" and then "mat" within 750 ms triggers
        // a single search for "mat". Results are observed on the main thread because
        // searchHomework changes views.
        searchSubject = io.reactivex.subjects.PublishSubject.create();
        disposables = new io.reactivex.disposables.CompositeDisposable();
        disposables.add(searchSubject.debounce(750, TimeUnit.MILLISECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(searchString -> searchHomework(searchString), Throwable::printStackTrace));

        binding.searchView.setOnCloseListener(this::onSearchClosed);
        binding.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to SearchView itself, so searches are driven only
                // by text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String searchString) {
                searchSubject.onNext(searchString);
                return true;
            }
        });

        // The students title is hidden while the search field is open. It comes back when the
        // field is closed, or when it loses focus while empty.
        binding.searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                binding.tvStudentsTitle.setVisibility(View.GONE);
            }
        });

        binding.searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && binding.searchView.getQuery().toString().isEmpty()) {
                    binding.searchView.onActionViewCollapsed();
                    binding.tvStudentsTitle.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * The toolbar becomes the action bar, with the back arrow; onOptionsItemSelected handles the
     * home id that this produces.
     */
    public final void setupToolbar() {
        binding.toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(binding.toolbar);
        getSupportActionBar().setTitle(getString(R.string.assignment));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onFinishRequested() {
        finishWithResult();
    }

    @Override
    public void onAttachmentRemoved(Attachment attachment) {
    }

    public final void setupViews() {
        setupToolbar();
        setupSearch();

        // The attachment list sits inside the scrolling page, so its own nested scrolling is
        // turned off.
        androidx.core.view.ViewCompat.setNestedScrollingEnabled(binding.rvAttachments, false);
        attachmentsAdapter = new AttachmentAdapter(this, new ArrayList<>(), String.valueOf(batchId), this);
        attachmentsAdapter.enableRemoteSource(String.valueOf(assignmentId), null);
        binding.rvAttachments.setLayoutManager(new LinearLayoutManager(this));
        binding.rvAttachments.setAdapter(attachmentsAdapter);

        // Both adapters start empty and are filled later by the presenter's callbacks.
        studentsAdapter = new StudentAdapter(this, assignmentId, new ArrayList<>(), this);
        binding.rvStudents.setLayoutManager(new LinearLayoutManager(this));
        binding.rvStudents.setAdapter(studentsAdapter);
        // Paging trigger. When the last visible position plus one equals the item count, the next
        // page is requested. For example, with 20 rows and index 19 visible, 20 == 20 fires a
        // load. The isLoading and hasMorePages checks stop repeated or useless requests while
        // scrolling continues at the bottom.
        binding.rvStudents.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                try {
                    LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
                    int visibleItemCount = layoutManager.findLastVisibleItemPosition() + 1;
                    int totalItemCount = recyclerView.getAdapter().getItemCount();

                    if (visibleItemCount == totalItemCount && !presenter.isLoading() && presenter.hasMorePages()) {
                        // false means append: showStudents adds this page to the existing rows
                        // instead of replacing them.
                        presenter.loadStudents(false, assignmentId, searchQuery, selectedFilterKey);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Both loads start together. The assignment and the first student page arrive
        // independently through showAssignmentDetail and showStudents.
        presenter.loadAssignment(assignmentId, batchCode);
        presenter.loadStudents(true, assignmentId, searchQuery, selectedFilterKey);

        setupClickListeners();
    }

    /**
     * Each of these views is routed through the single onClick switch below by its id.
     */
    public final void setupClickListeners() {
        binding.btnEditStatus.setOnClickListener(this); // Edit status button
        binding.tvReadMore.setOnClickListener(this); // Read more
        binding.rlViewDetails.setOnClickListener(this); // View details layout
        binding.rlHideDetails.setOnClickListener(this); // Hide details layout
        binding.tvReadLess.setOnClickListener(this); // Read less
        binding.tvAttachmentViewLess.setOnClickListener(this); // View less attachments
        binding.tvFilter.setOnClickListener(this); // Filter button
        binding.layoutSearch.setOnClickListener(this); // Search layout
        binding.tvAttachmentViewMore.setOnClickListener(this); // Show more attachments
    }

    /**
     * Confirming calls the presenter's delete. Its outcome is reported through
     * onAssignmentDeleted, which closes the screen; cancelling does nothing.
     */
    public final void showDeleteDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog(HomeworkDetailActivity.this, 4,
                R.drawable.ic_delete_dialog,
                getString(R.string.delete_assignment),
                getString(R.string.assignment_will_be_deleted),
                getString(R.string.delete),
                new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onPositiveClick(int from) {
                        presenter.deleteAssignment(assignmentId);
                    }

                    @Override
                    public void onNegativeClick(int from) {
                    }
                }, true, getString(R.string.cancel), true);
        confirmDialog.show();
    }

    /**
     * Builds the event properties from the passed values and adds the tutor id only when the
     * presenter reports a tutor user. Any exception is logged through ErrorLogger rather than
     * thrown to the caller.
     */
    public final void trackEvent(String eventName, String batchCode, int batchId, String assignmentName) {
        try {
            HashMap<String, Object> propertiesMap = new HashMap<>();
            propertiesMap.put("batchId", batchId);
            propertiesMap.put("batchCode", batchCode);
            propertiesMap.put("assignmentName", assignmentName);
            if (presenter.isTutor()) {
                propertiesMap.put("tutorId", presenter.getDataManager().getTutorId());
            }
            AnalyticsTracker.Analytics.trackEvent(eventName, propertiesMap, this);
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
    }

    /**
     * isRefresh true replaces the list and updates the count header, while false appends another
     * page.
     */
    @Override
    public void showStudents(boolean isRefresh, AssignmentStudentDetailsModel response) {
        // Empty or null results take the else branch. A refresh empties the list and shows the
        // count, and the no-results layout appears only when a search is active. For example,
        // refreshing with query "zz" and no matches shows no-results, while an empty next page
        // leaves the rows as they were.
        if (response.getStudents() != null && response.getStudents().size() > 0) {
            if (isRefresh) {
                binding.layoutNoResults.setVisibility(View.GONE);
                binding.layoutStudents.setVisibility(View.VISIBLE);
                binding.tvStudentsCount.setText(getString(R.string.students_count, response.getTotalStudents()));
                studentsAdapter.replaceStudents(response.getStudents());
            } else {
                studentsAdapter.addStudents(response.getStudents());
            }
        } else {
            if (isRefresh) {
                binding.tvStudentsCount.setText(getString(R.string.students_count, response.getTotalStudents()));
                studentsAdapter.replaceStudents(new ArrayList<>());
            }
            if (isRefresh && searchQuery != null) {
                binding.layoutNoResults.setVisibility(View.VISIBLE);
                binding.layoutStudents.setVisibility(View.GONE);
            } else {
                binding.layoutNoResults.setVisibility(View.GONE);
                binding.layoutStudents.setVisibility(View.VISIBLE);
            }
        }
    }

    private boolean onSearchClosed() {
        binding.tvStudentsTitle.setVisibility(View.VISIBLE);
        return false;
    }

    /**
     * Both paths collapse the details panel and reload from page one with the current filter.
     * Non-empty text hides the header and the details row. Empty text clears searchQuery, restores
     * them, and loads without a query.
     */
    private void searchHomework(String searchString) throws Exception {
        if (!TextUtils.isEmpty(searchString)) {
            searchQuery = searchString;
            binding.layoutHeader.llHeader.setVisibility(View.GONE);
            binding.rlViewDetails.setVisibility(View.GONE);
            binding.layoutDetails.setVisibility(View.GONE);
            presenter.loadStudents(true, assignmentId, searchString, selectedFilterKey);
        } else {
            searchQuery = null;
            binding.layoutHeader.llHeader.setVisibility(View.VISIBLE);
            binding.rlViewDetails.setVisibility(View.VISIBLE);
            binding.layoutDetails.setVisibility(View.GONE);
            presenter.loadStudents(true, assignmentId, null, selectedFilterKey);
        }
    }

    /**
     * Every exit through here reports RESULT_OK to the launching screen, both after deletion and
     * on presenter-requested finish.
     */
    public final void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request codes match the launches in this class: 920 for the edit screen, 130 for
        // status selection, and 2555 for one student's homework. Other codes and non-OK results
        // change nothing.
        if (requestCode == 920) {
            if (resultCode == RESULT_OK) {
                presenter.loadAssignment(assignmentId, batchCode);
                // Reloads with the current query and no filter key; showAssignmentDetail clears
                // the filter icon state when it arrives.
                selectedFilterKey = null;
                presenter.loadStudents(true, assignmentId, searchQuery, null);
            }
        } else if (requestCode == 130) {
            if (resultCode == RESULT_OK) {
                // Only the status-selection return shows a message. The reload that follows
                // matches the other two branches.
                showMessage(getString(R.string.assignment_status_saved));
                presenter.loadAssignment(assignmentId, batchCode);
                selectedFilterKey = null;
                presenter.loadStudents(true, assignmentId, searchQuery, null);
            }
        } else if (requestCode == 2555) {
            if (resultCode == RESULT_OK) {
                presenter.loadAssignment(assignmentId, batchCode);
                selectedFilterKey = null;
                presenter.loadStudents(true, assignmentId, searchQuery, null);
            }
        }
    }

    @Override
    public void showAssignmentDetail(AssignmentDetail item) {
        // Kept so the analytics calls can read its topic. It stays null until the first detail
        // arrives.
        this.assignmentDetail = item;

        // Each new detail resets the filter icon to its unfiltered look and rebuilds the filter
        // sheet from the server's filter list. As a result, a filter applied earlier is no longer
        // shown as active.
        binding.ivFilter.setColorFilter(ContextCompat.getColor(getAppContext(), R.color.colorSecondaryText));
        binding.ivFilterDot.setVisibility(View.INVISIBLE);

        selectedFilterKey = null;
        if (item.getFilters() != null) {
            setupFilterSheet(item.getFilters());
        }


        // The status button is enabled only when the approve flag equals exactly 1.
        if (item.isApproveAssignment() == 1) {
            binding.btnEditStatus.setEnabled(true);
        } else {
            binding.btnEditStatus.setEnabled(false);
        }

        binding.layoutHeader.tvStatus.setText(item.getStatus());
        binding.layoutHeader.tvTopic.setText(item.getTopic());
        binding.layoutHeader.tvTutorName.setText(getString(R.string.by_person, item.getTutorName()));

        // -1 means there is no submission date, and then the date text and closed label keep their
        // previous state. Otherwise the closed label shows when the date is past and late
        // submission is not 1. For example, a deadline an hour ago with lateSubmission 0 shows it,
        // and with lateSubmission 1 hides it.
        if (item.getSubmissionDate() != -1) {
            binding.layoutHeader.tvSubmissionDate.setText(DateUtils3.INSTANCE.formatDate(item.getSubmissionDate()));
            if (item.getSubmissionDate() < System.currentTimeMillis() && item.getLateSubmission() != 1) {
                binding.tvSubmissionClosed.setVisibility(View.VISIBLE);
            } else {
                binding.tvSubmissionClosed.setVisibility(View.GONE);
            }
        }

        // The details row appears only when notes and attachments are both non-null and at least
        // one has content. The panel itself always starts collapsed, and showDetails opens it.
        if (item.getNotes() != null && item.getAttachments() != null) {
            if (TextUtils.isEmpty(item.getNotes()) && item.getAttachments().isEmpty()) {
                binding.rlViewDetails.setVisibility(View.GONE);
                binding.layoutDetails.setVisibility(View.GONE);
            } else {
                binding.rlViewDetails.setVisibility(View.VISIBLE);
                binding.layoutDetails.setVisibility(View.GONE);

                if (TextUtils.isEmpty(item.getNotes())) {
                    binding.layoutNotes.setVisibility(View.GONE);
                } else {
                    binding.layoutNotes.setVisibility(View.VISIBLE);
                    binding.tvNotes.setText(item.getNotes().trim());
                }
            }

            if (item.getAttachments() != null) {
                if (item.getAttachments().size() < 1) {
                    binding.layoutAttachments.setVisibility(View.GONE);
                } else {
                    binding.layoutAttachments.setVisibility(View.VISIBLE);
                    binding.tvAttachmentsCount.setText(getString(R.string.attachments_counts, item.getAttachments().size()));

                    binding.tvAttachmentViewMore.setVisibility(View.VISIBLE);
                    binding.tvAttachmentViewLess.setVisibility(View.GONE);

                    // With fewer than 3 attachments, both toggles and the divider are hidden. For
                    // example, 2 attachments show no toggle, and 3 show "view more".
                    if (item.getAttachments().size() < 3) {
                        binding.tvAttachmentViewMore.setVisibility(View.GONE);
                        binding.tvAttachmentViewLess.setVisibility(View.GONE);
                        binding.viewAttachmentsDivider.setVisibility(View.GONE);
                    }

                    // The adapter is cleared and set to collapsed before it is refilled, so a
                    // reload does not duplicate items and starts in the short view.
                    attachmentsAdapter.clearAttachments();
                    attachmentsAdapter.setShowAll(false);
                    attachmentsAdapter.addAttachments(item.getAttachments());
                }
            }
        } else {
            binding.rlViewDetails.setVisibility(View.GONE);
            binding.layoutDetails.setVisibility(View.GONE);
        }

        if (item.getLateSubmission() == 1) {
            binding.layoutHeader.tvLateSubmission.setVisibility(View.VISIBLE);
        } else {
            binding.layoutHeader.tvLateSubmission.setVisibility(View.GONE);
        }

        // -1 keeps the count from an earlier load.
        if (item.getTotalStudents() != -1) {
            totalStudents = item.getTotalStudents();
        }
    }

    @Override
    public void onAssignmentDeleted() {
        // The delete can be confirmed before assignmentDetail has loaded.
        trackEvent("Assignment_deleted", batchCode, batchId, assignmentDetail != null ? assignmentDetail.getTopic() : null);
        showMessage(getString(R.string.assignment_deleted));
        finishWithResult();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityHomeworkDetailBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // The homework id and batch code extras are both required. Without them the screen closes
        // and shows an error message.
        if (getIntent().hasExtra("PARAM_HOMEWORK_ID") && getIntent().hasExtra("PARAM_BATCH_CODE")) {
            assignmentId = getIntent().getIntExtra("PARAM_HOMEWORK_ID", 0);
            batchCode = getIntent().getStringExtra("PARAM_BATCH_CODE");
            batchId = getIntent().getIntExtra("PARAM_BATCH_ID", 0);

            injectDependencies();
            setupViews();
        } else {
            finish();
            showMessage(getString(R.string.error_loading_homework_try_again));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_delete, menu);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // This detaches the view from the presenter and disposes the search subscription. The null
        // checks cover a screen that closed in onCreate before injection.
        if (presenter != null) {
            presenter.detachView();
        }
        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        if (item.getItemId() == R.id.option_edit) {
            // Only tutors log the edit event, while the delete event below is logged for every
            // user. A null topic is sent if the detail has not loaded.
            if (presenter.isTutor()) {
                trackEvent("Assignment_edit status click", batchCode, batchId, assignmentDetail != null ? assignmentDetail.getTopic() : null);
            }
            Intent intent = new Intent(this, EditHomeworkActivity.class);
            intent.putExtra("PARAM_BATCH_CODE", batchCode);
            intent.putExtra("PARAM_HOMEWORK_ID", assignmentId);
            intent.putExtra("PARAM_BATCH_ID", batchId);
            // The result returns to onActivityResult under code 920.
            startActivityForResult(intent, 920);
            return true;
        }

        if (item.getItemId() == R.id.option_delete) {
            trackEvent("Assignment_delete click", batchCode, batchId, assignmentDetail != null ? assignmentDetail.getTopic() : null);
            showDeleteDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAssignmentUpdated(boolean isLastPage) {
        showMessage(getString(R.string.assignment_updated_successfully));
        presenter.loadAssignment(assignmentId, batchCode);
    }

    @Override
    public void onStudentSelected(int itemId) {
        // itemId is the student's homework entry id, and the result comes back under code 2555.
        startActivityForResult(new Intent(this, StudentHwActivity.class).putExtra("PARAM_HW_ID", assignmentId)
                .putExtra("PARAM_BATCH_ID", batchId).putExtra("PARAM_STUDENT_HW_ID", itemId), 2555);
    }

    public void expandSearch() {
        if (binding.searchView.isIconified()) {
            binding.tvStudentsTitle.setVisibility(View.GONE);
            binding.searchView.setIconified(false);
        }
    }

    /**
     * Opens the details panel, then measures the notes after layout by posting to the text view,
     * because the line count is only known once it is laid out. Notes of 3 or more lines are
     * clamped to 2 with an ellipsis and a read-more link.
     */
    public void showDetails() {
        binding.rlViewDetails.setVisibility(View.GONE);
        binding.layoutDetails.setVisibility(View.VISIBLE);

        binding.tvNotes.post(new Runnable() {
            @Override
            public void run() {
                // Measurement happens only the first time. Later openings keep the current
                // truncation state, which the read more and read less links change.
                if (lineCount == 0) {
                    lineCount = binding.tvNotes.getLineCount();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (lineCount > 2) {
                                binding.tvReadMore.setVisibility(View.VISIBLE);
                                binding.tvNotes.setMaxLines(2);
                                binding.tvNotes.setEllipsize(TextUtils.TruncateAt.END);
                            } else {
                                binding.tvReadMore.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        });
    }

    public void hideDetails() {
        binding.rlViewDetails.setVisibility(View.VISIBLE);
        binding.layoutDetails.setVisibility(View.GONE);
    }

    /**
     * Removing the ellipsis and allowing unlimited lines shows the full notes. collapseNotes
     * reverses this to 2 lines.
     */
    public void expandNotes() {
        binding.tvNotes.setEllipsize(null);
        binding.tvNotes.setMaxLines(Integer.MAX_VALUE);
        binding.tvReadLess.setVisibility(View.VISIBLE);
        binding.tvReadMore.setVisibility(View.GONE);
    }

    public void collapseNotes() {
        binding.tvNotes.setEllipsize(TextUtils.TruncateAt.END);
        binding.tvNotes.setMaxLines(2);
        binding.tvReadLess.setVisibility(View.GONE);
        binding.tvReadMore.setVisibility(View.VISIBLE);

    }

    public void openEditStatus() {
        Intent intent = new Intent(this, SelectHomeworkStudentActivity.class);
        // EXTRA_IS_APPROVE is always true here, and a saved result returns under code 130.
        intent.putExtra("EXTRA_HOMEWORK_ID", assignmentId);
        intent.putExtra("EXTRA_TOTAL_STUDENTS_COUNT", totalStudents);
        intent.putExtra("EXTRA_IS_APPROVE", true);
        startActivityForResult(intent, 130);
    }

    /**
     * setShowAll switches the adapter between its collapsed and full views, and the two toggles
     * swap to match.
     */
    public void showMoreAttachments() {
        binding.tvAttachmentViewMore.setVisibility(View.GONE);
        binding.tvAttachmentViewLess.setVisibility(View.VISIBLE);
        attachmentsAdapter.setShowAll(true);
    }

    public void showLessAttachments() {
        binding.tvAttachmentViewMore.setVisibility(View.VISIBLE);
        binding.tvAttachmentViewLess.setVisibility(View.GONE);
        attachmentsAdapter.setShowAll(false);
    }

    @Override
    public void onClick(View view) {
        // Dispatches the listeners set in setupClickListeners by view id. Unknown ids fall through
        // to default and are ignored.
        switch (view.getId()) {
            case R.id.btn_edit_status:
                openEditStatus();
                break;
            case R.id.tv_read_more:
                expandNotes();
                break;
            case R.id.tv_read_less:
                collapseNotes();
                break;
            case R.id.layout_search:
                expandSearch();
                break;
            case R.id.tv_attachment_view_more:
                showMoreAttachments();
                break;
            case R.id.tv_attachment_view_less:
                showLessAttachments();
                break;
            case R.id.rlViewDetails:
                showDetails();
                break;
            case R.id.rlHideDetails:
                hideDetails();
                break;
            case R.id.tvFilter:
                showFilterSheet();
                break;
            default:
                break;
        }
    }

    /**
     * The applied index is restored into the adapter each time, so a row picked but not applied
     * before closing is discarded.
     */
    public void showFilterSheet() {
        if (filterAdapter != null) {
            filterAdapter.setSelectedPosition(selectedFilterIndex);
        }
        // The sheet exists only after an assignment with filters has loaded; until then the tap
        // does nothing.
        if (filterBottomSheet != null) {
            filterBottomSheet.show();
        }
    }

    /**
     * The sheet is rebuilt on each assignment load with filters, replacing the previous dialog and
     * adapter.
     */
    public final void setupFilterSheet(ArrayList<StatusFilterModel> filterList) {
        filterBottomSheet = new BottomSheetDialog(this);
        final View view1 = getLayoutInflater().inflate(R.layout.layout_status_filter_bottom_sheet, null);

        final TextView clearText = (TextView) view1.findViewById(R.id.tv_clear);
        final ImageView closeIcon = (ImageView) view1.findViewById(R.id.iv_close);
        final Button applyButton = (Button) view1.findViewById(R.id.btn_apply);
        RecyclerView rvFilters = view1.findViewById(R.id.rv_filters);

        rvFilters.setLayoutManager(new LinearLayoutManager(this));

        // Selection callback: row 0 is the no-filter row. The clear label takes the first color
        // pair when row 0 is selected and the second pair otherwise.
        filterAdapter = new StatusFilterAdapter(filterList, position -> {
            if (position == 0) {
                ImageLoader.setTextColor(clearText, "#E5E5E5", "#E5E5E5");
            } else {
                ImageLoader.setTextColor(clearText, "#009AE0", "#009AE0");
            }
        });

        rvFilters.setAdapter(filterAdapter);

        // Clear only resets the selection inside the sheet. Nothing reloads until Apply is
        // pressed.
        clearText.setOnClickListener(view -> {
            filterAdapter.setSelectedPosition(0);
            ImageLoader.setTextColor(clearText, "#E5E5E5", "#E5E5E5");
        });

        closeIcon.setOnClickListener(view -> {
            filterBottomSheet.dismiss();
        });

        // Apply stores the chosen position and lights the filter icon and dot for any row except
        // 0. It then refreshes students from page one with the current search text and closes the
        // sheet. If the adapter reports no selected item, nothing happens and the sheet stays
        // open.
        applyButton.setOnClickListener(view -> {
            StatusFilterModel selectedFilter = filterAdapter.getSelectedItem();
            if (selectedFilter != null) {
                selectedFilterIndex = filterAdapter.getSelectedPosition();

                if (filterAdapter.getSelectedPosition() == 0) {
                    binding.ivFilter.setColorFilter(ContextCompat.getColor(getAppContext(), R.color.colorSecondaryText));
                    binding.ivFilterDot.setVisibility(View.INVISIBLE);
                    selectedFilterKey = null;
                } else {
                    binding.ivFilter.setColorFilter(ContextCompat.getColor(getAppContext(), R.color.colorPrimary));
                    binding.ivFilterDot.setVisibility(View.VISIBLE);
                    selectedFilterKey = selectedFilter.getKey();
                }
                presenter.loadStudents(true, assignmentId, searchQuery, selectedFilterKey);
                filterBottomSheet.dismiss();
            }
        });

        filterBottomSheet.setContentView(view1);
    }
}
