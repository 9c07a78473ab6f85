/*
 * Shows a paged, pull-to-refresh list of students for either a batch or an online course, with a
 * presenter that fetches pages and calls back into this fragment as its view. Arguments packed by
 * the two factory methods are read in setupUi. That method builds the adapter, wires infinite
 * scrolling and, when the arguments ask for it, runs the first fetch. Row events open a profile
 * screen, a bottom sheet for removing a student or toggling their status, or approve and reject a
 * join request. Each of these goes through the presenter and logs analytics. The host context must
 * implement BatchStudentsListener, and setupUi relies on the binding and presenter prepared in
 * onCreateView.
 */
package co.valmera.app.ui.tutor.batchdetails.students;

import events.RefreshCoownerList;
import events.RefreshRecordedVideoList;
import events.UpdateParticipantsCoownerList;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.R;
import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.data.model.batch.list.BatchCoownerSettings;
import co.valmera.app.data.model.studentlist.StudentListModel;
import co.valmera.app.ui.common.userprofile.UserProfileActivity;

import batchstudents.StudentsView;
import batchstudents.StudentsPresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

import javax.inject.Inject;

import co.valmera.app.ui.base.BaseFragment;

import analytics.AnalyticsTracker;

import utils.ViewUtils;

import utils.TextSharer;
import utils.AppConstants;
import utils.ErrorLogger;

import databinding.FragmentBatchStudentsBinding;

import dialogs.ConfirmDialog;

/**
 * Serves as both the presenter's view and the adapter's click listener, so presenter callbacks and
 * row taps are all handled in this one class.
 */
public class BatchStudentsFragment2 extends BaseFragment implements StudentsView, StudentsAdapter.StudentClickListener {

    public static final String TAG = BatchStudentsFragment2.class.getSimpleName();
    /**
     * Argument bundle keys; the factory methods and setupUi must use the same constants or values
     * silently fall back to their defaults.
     */
    private static final String PARAM_BATCH_CODE = "PARAM_BATCH_CODE";
    private static final String PARAM_BATCH_SHARE_MESSAGE = "PARAM_BATCH_SHARE_MESSAGE";
    private static final String PARAM_BATCH_NAME = "PARAM_BATCH_NAME";
    private static final String PARAM_BATCH_ID = "PARAM_BATCH_ID";
    private static final String PARAM_BATCH_OWNER_ID = "PARAM_BATCH_OWNER_ID";
    private static final String PARAM_IS_ACTIVE = "PARAM_IS_ACTIVE";
    private static final String PARAM_IS_ONLINE_BATCH = "PARAM_IS_ONLINE_BATCH";
    private static final String PARAM_STUDENTS_TYPE = "PARAM_STUDENTS_TYPE";
    private static final String PARAM_IS_BATCH_JOIN_REQUEST = "PARAM_IS_BATCH_JOIN_REQUEST";
    private static final String PARAM_PERFORM_API = "PARAM_PERFORM_API";
    private static final String PARAM_IS_ONLINE_COURSE = "PARAM_IS_ONLINE_COURSE";
    private static final String PARAM_COURSE_ID = "PARAM_COURSE_ID";

    /**
     * Holds the parcelable co-owner settings that canManageStudents reads to decide whether row
     * actions are shown.
     */
    private static final String PARAM_COWNER_SETTINGS = "param_coowner_settings";


    /**
     * Filled in by injectAndBind during onCreateView, so it is null before the view exists;
     * onDestroy checks for that.
     */
    @Inject
    public StudentsPresenter<StudentsView> presenter;

    public FragmentBatchStudentsBinding binding;
    public StudentsAdapter adapter;
    public String batchCode;
    public String batchName;
    public String shareMessage;
    public int batchId;
    public int courseId;
    /**
     * isOnlineCourse switches fetching from the batch endpoint to the course endpoint and makes
     * the adapter read-only.
     */
    public boolean isOnlineBatch = false, isOnlineCourse = false, isJoinRequest = false;
    public int batchOwnerId;
    public BatchCoownerSettings coownerSettings;
    public BatchStudentsListener listener;
    /**
     * Defaults to the CURRENT status; the value also picks the adapter view type and whether the
     * share button appears once students are loaded.
     */
    public String studentsType = AppConstants.StudentsStatus.CURRENT.getValue();
    public Timer timer;
    /**
     * Any callbacks posted to this handler are cleared in onDestroy.
     */
    public final Handler handler = new Handler();

    public BatchStudentsFragment2() {
        // Required empty public constructor
    }

    /**
     * Packs batch details into arguments. The active flag is stored as 1 or 0 because isActive()
     * compares an int. Both performApi and isActive are boxed and unboxed here, so they must not
     * be null.
     */
    public static BatchStudentsFragment2 newBatchInstance(String shareMessage, String batchCode, String batchName, int batchId,
                                                          int batchOwnerId,
                                                          boolean isOnlineBatch, String studentsType,
                                                          BatchCoownerSettings coownerSettings, Boolean performApi,
                                                          Boolean isActive, Boolean isJoinRequest) {
        Bundle args = new Bundle();
        BatchStudentsFragment2 fragment = new BatchStudentsFragment2();
        args.putString(PARAM_BATCH_SHARE_MESSAGE, shareMessage);
        args.putString(PARAM_BATCH_CODE, batchCode);
        args.putString(PARAM_BATCH_NAME, batchName);
        args.putInt(PARAM_BATCH_ID, batchId);
        args.putInt(PARAM_BATCH_OWNER_ID, batchOwnerId);
        args.putBoolean(PARAM_IS_ONLINE_BATCH, isOnlineBatch);
        args.putString(PARAM_STUDENTS_TYPE, studentsType);
        args.putBoolean(PARAM_PERFORM_API, performApi);
        args.putBoolean(PARAM_IS_BATCH_JOIN_REQUEST, isJoinRequest);
        args.putInt(PARAM_IS_ACTIVE, isActive ? 1 : 0);
        args.putParcelable(PARAM_COWNER_SETTINGS, coownerSettings);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Course instances leave out the batch code, name, id, owner id and join-request flag. As a
     * result, setupUi reads null for the code, -1 for batchId and batchOwnerId, and false for join
     * requests. An owner id of -1 makes canManageStudents return true.
     */
    public static BatchStudentsFragment2 newCourseInstance(boolean isOnlineCourse, int courseId, String studentsType,
                                                           BatchCoownerSettings coownerSettings, Boolean performApi,
                                                           Boolean isActive) {
        Bundle args = new Bundle();
        BatchStudentsFragment2 fragment = new BatchStudentsFragment2();
        args.putInt(PARAM_COURSE_ID, courseId);
        args.putBoolean(PARAM_IS_ONLINE_COURSE, isOnlineCourse);
        args.putString(PARAM_STUDENTS_TYPE, studentsType);
        args.putParcelable(PARAM_COWNER_SETTINGS, coownerSettings);
        args.putBoolean(PARAM_PERFORM_API, performApi);
        args.putInt(PARAM_IS_ACTIVE, isActive ? 1 : 0);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Changes the code used by later fetches and actions. The adapter's action visibility,
     * computed once in setupAdapter from batchOwnerId, is not recalculated here.
     */
    public void updateBatchInfo(String batchCode, int batchOwnerId) {
        this.batchCode = batchCode;
        this.batchOwnerId = batchOwnerId;
    }

    public void setBatchCode(String batchCode) {
        this.batchCode = batchCode;
    }

    @Override
    public void showLoading() {
        binding.swipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void hideLoading() {
        binding.swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Appends the fetched page, then passes the active and inactive totals to the parent
     * BatchStudentsFragment for its tab titles. If the parent is missing or of another type, the
     * cast fails, the exception is logged, and the list still shows.
     */
    @Override
    public void onStudentsFetched(StudentListModel.StudentList students) {
        showStudentList(students);
        try {
            ((BatchStudentsFragment) getParentFragment()).updateTabTitles(students.getActiveStudentsCount(), students.getInactiveStudentsCount());
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }


    /**
     * Hides the host's progress and the share button and reports the row count only when online or
     * when the list is empty. An offline load that still has rows leaves the current state
     * untouched. Any failure, such as a missing listener, is logged rather than thrown.
     */
    @Override
    public void onStudentsLoadComplete(boolean b, boolean isConnected) {
        try {
            if (isConnected || adapter.getItemCount() == 0) {
                listener.setProgressVisible(false);
                binding.btnShare.setVisibility(View.GONE);
                listener.updateStudentCount(adapter.getItemCount());
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Marks the data as fetched so the guarded first fetch in setupUi does not run a second time.
     */
    @Override
    public void fetchData() {
        loadStudents(true, studentsType);
        setDataFetched(true);
    }

    /**
     * Returns 1 when the key is absent; 0 marks the inactive or join-request list, which changes
     * the empty-state messages.
     */
    @Override
    public Integer isActive() {
        return getArguments().getInt(PARAM_IS_ACTIVE, 1);
    }

    /**
     * After a change, reloads from the first page and sends three application-wide events so other
     * screens can refresh. The participants event carries whether this list is the active one.
     */
    @Override
    public void onStudentsUpdated() {
        loadStudents(true, studentsType);
        ((ValmeraApplication) requireContext().getApplicationContext()).getPrimaryEvents().send(new UpdateParticipantsCoownerList(isActive() == 1));
        ((ValmeraApplication) requireContext().getApplicationContext()).getPrimaryEvents().send(new RefreshRecordedVideoList());
        ((ValmeraApplication) requireContext().getApplicationContext()).getPrimaryEvents().send(new RefreshCoownerList());

    }

    /**
     * Copies every argument into fields before building the adapter, because setupAdapter and the
     * scroll listener read studentsType, isOnlineCourse and the owner data.
     */
    @Override
    public void setupUi(View view) {
        batchCode = getArguments().getString(PARAM_BATCH_CODE);
        batchName = getArguments().getString(PARAM_BATCH_NAME);
        shareMessage = getArguments().getString(PARAM_BATCH_SHARE_MESSAGE);
        batchId = getArguments().getInt(PARAM_BATCH_ID, -1);
        batchOwnerId = getArguments().getInt(PARAM_BATCH_OWNER_ID, -1);
        isOnlineBatch = getArguments().getBoolean(PARAM_IS_ONLINE_BATCH, false);

        coownerSettings = getArguments().getParcelable(PARAM_COWNER_SETTINGS);

        studentsType = getArguments().getString(PARAM_STUDENTS_TYPE, AppConstants.StudentsStatus.CURRENT.getValue());
        isJoinRequest = getArguments().getBoolean(PARAM_IS_BATCH_JOIN_REQUEST, false);
        // Batch instances never set this key, so courseId is 0 for them; it is used only when
        // isOnlineCourse is true.
        courseId = getArguments().getInt(PARAM_COURSE_ID);
        isOnlineCourse = getArguments().getBoolean(PARAM_IS_ONLINE_COURSE, false);
        // Empty-state text is chosen in order, and the inactive check runs second so it overrides.
        // For example, an online course with isActive 0 and no join request ends with the
        // inactive-students title and a hidden subtitle.
        if (isOnlineBatch || isOnlineCourse) {
            binding.tvEmptyTitle.setText(getString(R.string.no_students_in_course));
            binding.tvEmptySubtitle.setText(getString(R.string.no_purchase_done_yet));
        }
        if (isActive() == 0) {
            if (isJoinRequest) {
                binding.tvEmptyTitle.setText(getString(R.string.no_student_has_sent_join_request));
            } else {
                binding.tvEmptyTitle.setText(getString(R.string.no_inactive_students_in_batch));
            }
            binding.tvEmptySubtitle.setVisibility(View.GONE);
            binding.tvEmptySubtitle.setText(getString(R.string.no_purchase_done_yet));
        }
        // Must be a LinearLayoutManager, because onScrolled casts the recycler's layout manager to
        // that type.
        binding.rvStudents.setLayoutManager(new LinearLayoutManager(getActivity()));
        setupAdapter();
        binding.swipeRefreshLayout.setOnRefreshListener(() -> reloadStudents());
        binding.rvStudents.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

                // Load the next page once the last item becomes visible
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastPosition = linearLayoutManager.findLastVisibleItemPosition();
                // With 20 rows loaded and row 19 visible, 19 + 1 equals 20, so the next page is
                // requested. The isLoading and hasMore checks stop repeated scroll events from
                // firing duplicate requests.
                if (lastPosition + 1 == linearLayoutManager.getItemCount()) {
                    if (!presenter.isLoading() && presenter.hasMore())
                        loadStudents(false, studentsType);
                }
            }
        });
        timer = new Timer();
        // The first fetch runs only when the arguments ask for it and nothing has been fetched
        // yet; otherwise setupUi makes no request.
        if (getArguments().getBoolean(PARAM_PERFORM_API, false) && !isDataFetched()) {
            fetchData();
        }
        setupClickListeners();
    }

    /**
     * Adds each page to the rows already shown, so only loadStudents(true) empties the list. The
     * row count after the append then decides between showing the list and the empty state.
     */
    public final void showStudentList(StudentListModel.StudentList students) {
        adapter.setStudentClickListener(this);
        adapter.addStudents(students.getStudents());
        if (adapter.getItemCount() > 0) {
            // Non-current lists with rows show the share button, turn on the host's progress and
            // report the count; the current list does none of this.
            if (!studentsType.equals(AppConstants.StudentsStatus.CURRENT.getValue())) {
                binding.btnShare.setVisibility(View.VISIBLE);
                listener.setProgressVisible(true);
                listener.updateStudentCount(adapter.getItemCount());
            }
            binding.llEmptyState.setVisibility(View.GONE);
        } else {
            binding.llEmptyState.setVisibility(View.VISIBLE);
            // A null search query means no search is active, so the empty state explains why the
            // list is empty. With a query, it shows a plain no-results message instead.
            if (presenter.getSearchQuery() == null) {
                binding.tvEmptySubtitle.setVisibility(View.VISIBLE);
                if (isActive() == 0) {
                    if (isJoinRequest) {
                        binding.tvEmptyTitle.setText(getString(R.string.no_new_requests));
                        binding.tvEmptySubtitle.setVisibility(View.VISIBLE);
                        // The HTML entities render as angle brackets around the bolded batch code
                        // inside the invitation sentence.
                        binding.tvEmptySubtitle.setText(Html.fromHtml(getString(R.string.share_batch_code) + " &lt;<b>" + batchCode + "</b>&gt; " + getString(R.string.with_your_students_to_join_the_batch)));
                        binding.tvShareCode.setText(ViewUtils.toStyledText(getString(R.string.share_batch_code)));
                        // The extra share button appears only when organisation details exist and
                        // their getIsWhatsAppEnabled value equals YES.
                        if (presenter.getOrgDetails() != null && presenter.getOrgDetails().getIsWhatsAppEnabled() == AppConstants.YesNo.YES.getValue()) {
                            binding.btnShareWhatsapp.setVisibility(View.VISIBLE);
                        }
                    } else {
                        binding.tvEmptyTitle.setText(getString(R.string.no_inactive_students_in_batch));
                        binding.tvEmptySubtitle.setVisibility(View.GONE);
                    }
                } else {
                    binding.tvEmptySubtitle.setVisibility(View.VISIBLE);
                    if (isOnlineCourse || isOnlineBatch) {
                        binding.tvEmptyTitle.setText(getString(R.string.no_students_in_course));
                    } else {
                        binding.tvEmptyTitle.setText(getString(R.string.add_your_students));
                    }
                }
            } else {
                binding.tvEmptyTitle.setText(getString(R.string.no_results_found));
                binding.tvEmptySubtitle.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does nothing when shareMessage is null or empty; otherwise passes it to the shared
     * text-sharing helper.
     */
    public void shareBatchCode() {
        if (!TextUtils.isEmpty(shareMessage)) {
            TextSharer.TextSharerHolder.getInstance().shareText(shareMessage, requireContext());
        }
    }

    /**
     * Shares the same shareMessage text as shareBatchCode, under the same empty check.
     */
    public void shareBatchMessage() {
        if (!TextUtils.isEmpty(shareMessage)) {
            TextSharer.TextSharerHolder.getInstance().shareText(shareMessage, requireContext());
        }
    }

    public final void setupClickListeners() {
        binding.btnShareWhatsapp.setOnClickListener((view) -> {
            shareBatchCode();
        });

        binding.btnShare.setOnClickListener((view) -> {
            shareBatchMessage();
        });
    }

    /**
     * Passing true clears the adapter, resets the presenter's page and sets hasMore back to true,
     * so the fetch starts again from the first page. Passing false leaves all of that in place and
     * only requests the next page. The fetch target is the course when isOnlineCourse is set and
     * the batch code otherwise.
     */
    public void loadStudents(boolean shouldClear, String studentsType) {
        if (shouldClear) {
            adapter.clearStudents();
            presenter.resetPage();
            presenter.setHasMore(true);
        }
        if (isOnlineCourse) {
            presenter.fetchCourseStudents(courseId, studentsType);
        } else {
            presenter.fetchBatchStudents(batchCode, studentsType);
        }
    }

    /**
     * Opens the profile only when the host allows actions. The student id is sent as a string, and
     * request code 123 lets onActivityResult reload the list when the profile returns OK.
     */
    @Override
    public void onStudentAction(StudentBaseModel student) {
        if (listener.isActionAllowed()) {
            Intent profileIntent = new Intent(getActivity(), UserProfileActivity.class);
            profileIntent.putExtra("EXTRA_USER_ID", String.valueOf(student.getId()));
            profileIntent.putExtra("EXTRA_OPENED_BATCH_CODE", batchCode);
            startActivityForResult(profileIntent, 123);
        }
    }

    /**
     * Either request code with RESULT_OK triggers a full reload from the first page; any other
     * result leaves the list as it is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1554 && resultCode == Activity.RESULT_OK) {
            loadStudents(true, studentsType);
        }
        if (requestCode == 123 && resultCode == Activity.RESULT_OK) {
            loadStudents(true, studentsType);
        }
    }

    /**
     * Fails fast if the host does not implement BatchStudentsListener, since many callbacks call
     * the listener without a null check.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof BatchStudentsListener) {
            listener = (BatchStudentsListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The binding is created before injectAndBind, so the presenter is attached and the root
        // is bound before setupUi uses binding.
        binding = FragmentBatchStudentsBinding.inflate(inflater, container, false);
        injectAndBind(binding.getRoot());
        return binding.getRoot();
    }

    /**
     * Detaches the presenter so late responses no longer reach this fragment, drops the host
     * reference and clears pending handler messages.
     */
    @Override
    public void onDestroy() {
        if (presenter != null) presenter.detachView();
        listener = null;
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public final void setupAdapter() {
        // Passes 98 for the current-students list and 99 for any other status to the adapter as
        // its view type.
        int viewType = studentsType.equals(AppConstants.StudentsStatus.CURRENT.getValue()) ? 98 : 99;
        adapter = new StudentsAdapter(getActivity(), new ArrayList<>(), viewType);
        adapter.setReadOnly(isOnlineCourse);
        binding.rvStudents.setAdapter(adapter);
        // Row actions are shown only when canManageStudents allows them at the moment the adapter
        // is built.
        adapter.setShowActions(canManageStudents());
        adapter.setStudentClickListener(this);
        // Unlike onStudentAction, this opens the profile without checking isActionAllowed, but
        // uses the same extras and request code.
        adapter.setStudentSelectListener(new StudentsAdapter.StudentSelectListener() {
            @Override
            public void onStudentSelected(StudentBaseModel student) {
                Intent profileIntent = new Intent(getActivity(), UserProfileActivity.class);
                profileIntent.putExtra("EXTRA_USER_ID", String.valueOf(student.getId()));
                profileIntent.putExtra("EXTRA_OPENED_BATCH_CODE", batchCode);
                startActivityForResult(profileIntent, 123);
            }
        });
        // Both handlers call respondToJoinRequest with the student id and false as the last
        // argument; only the approve flag differs. Rejections always log analytics, while
        // approvals log only when the presenter reports a tutor. Analytics failures are caught so
        // they cannot interrupt the request.
        adapter.setRequestActionListener(new StudentsAdapter.RequestActionListener() {
            @Override
            public void onReject(StudentBaseModel student) {
                if (listener.isActionAllowed()) {
                    presenter.respondToJoinRequest(batchCode, student.getStudentId(), false, false);
                    try {
                        HashMap<String, Object> attributes = new HashMap<>();
                        attributes.put("batch_id", batchId);
                        attributes.put("batch_name", batchName);
                        attributes.put("tutor_id", presenter.getDataManager().getUserId());
                        attributes.put("screen_name", "batch");
                        AnalyticsTracker.logEvent("batch_add_students_join_request_declined", attributes, requireContext());
                    } catch (Exception e) {
                        ErrorLogger.logException(e);
                    }
                }
            }

            @Override
            public void onApprove(StudentBaseModel student) {
                if (listener.isActionAllowed()) {
                    presenter.respondToJoinRequest(batchCode, student.getStudentId(), true, false);
                    if (presenter.isTutor()) {
                        try {
                            HashMap<String, Object> attributes = new HashMap<>();
                            attributes.put("batch_id", batchId);
                            attributes.put("batch_name", batchName);
                            attributes.put("tutor_id", presenter.getDataManager().getUserId());
                            attributes.put("screen_name", "batch");
                            AnalyticsTracker.logEvent("batch_add_students_join_request_accepted", attributes, requireContext());
                        } catch (Exception e) {
                            ErrorLogger.logException(e);
                        }
                    }
                }
            }
        });
    }

    /**
     * Stops the pull-to-refresh spinner straight away, then reloads from the first page.
     */
    private void reloadStudents() {
        binding.swipeRefreshLayout.setRefreshing(false);
        loadStudents(true, studentsType);
    }

    /**
     * Injection must come before attachView, because the presenter field is null until
     * getFragmentComponent fills it.
     */
    public final void injectAndBind(View view) {
        getFragmentComponent().inject(this);
        presenter.attachView(this);
        bindRootView((ViewGroup) view);
    }

    /**
     * Calls respondToJoinRequest with -1 as the student id and true for both flags, unlike the
     * per-student approve and reject calls; it does nothing when the host disallows actions.
     */
    public void refreshStudents() {
        if (listener.isActionAllowed()) {
            presenter.respondToJoinRequest(batchCode, -1, true, true);
        }
    }

    /**
     * Contract the host must implement: action permission, student count updates, retry and
     * progress visibility.
     */
    public interface BatchStudentsListener {
        boolean isActionAllowed();

        void updateStudentCount(int count);

        void onRetry();

        void setProgressVisible(boolean visible);
    }

    /**
     * Builds a two-option bottom sheet each time a row is tapped, provided the host allows
     * actions. The second option's label and icon depend on whether getIsStudentActive is 1. The
     * header is hidden, and each option opens its own confirm dialog.
     */
    @Override
    public void onStudentClick(StudentBaseModel student) {
        if (listener.isActionAllowed()) {
            final BottomSheetDialog dialog = new BottomSheetDialog(requireContext());
            View sheetView = getLayoutInflater().inflate(R.layout.layout_bottomsheet_2_option_new, null);

            TextView tvOption1 = sheetView.findViewById(R.id.tv_option_1);
            TextView tvOption2 = sheetView.findViewById(R.id.tv_option_2);
            TextView tvCancel = sheetView.findViewById(R.id.tv_cancel);
            LinearLayout llHeader = sheetView.findViewById(R.id.ll_header);

            tvOption1.setText(getString(R.string.remove_from_batch));
            if (student.getIsStudentActive() == 1) {
                tvOption2.setText(getString(R.string.make_inactive_in_batch));
                tvOption2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_unpublish_course, 0, 0, 0);
            } else {
                tvOption2.setText(getString(R.string.make_active_in_batch));
                tvOption2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_make_active, 0, 0, 0);
            }
            tvOption1.setVisibility(View.VISIBLE);
            tvOption2.setVisibility(View.VISIBLE);
            llHeader.setVisibility(View.GONE);

            tvOption1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_delete_new, 0, 0, 0);
            tvOption1.setOnClickListener((view) -> showRemoveDialog(dialog, student, view));
            tvOption2.setOnClickListener((view) -> showToggleActiveDialog(student, dialog, view));
            tvCancel.setOnClickListener((view) -> dismissSheet(dialog, view));
            dialog.setContentView(sheetView);
            dialog.show();
        }
    }

    /**
     * Returns true when the owner is unknown (-1), when there are no co-owner settings, when the
     * current user is the owner, or when the settings grant student management. The null check
     * comes before the settings are read, so a null value never reaches
     * getStudentManagementPermission. For example, owner 42, current user 7 and a permission that
     * is not YES gives false.
     */
    public final boolean canManageStudents() {
        return batchOwnerId == -1 || coownerSettings == null || presenter.isCurrentUser(batchOwnerId)
                || coownerSettings.getStudentManagementPermission() == AppConstants.YesNo.YES.getValue();
    }

    /**
     * Swaps the confirmation icon, title and message based on the student's current status, and
     * dismisses the bottom sheet as soon as the dialog opens.
     */
    private void showToggleActiveDialog(StudentBaseModel student, BottomSheetDialog dialog, View view) {
        Dialog dialog1;
        dialog1 = new ConfirmDialog(requireContext(), 1,
                student.getIsStudentActive() == AppConstants.YesNo.YES.getValue() ? R.drawable.ic_unpublish_course : R.drawable.ic_publish_course,
                getString(student.getIsStudentActive() == AppConstants.YesNo.YES.getValue() ? R.string.make_inactive : R.string.make_active),
                student.getIsStudentActive() == AppConstants.YesNo.YES.getValue()
                        ? getString(R.string.are_you_sure_you_want_to_make) + " " + student.getName() + " " + getString(R.string.inactive_in_batch)
                        : getString(R.string.are_you_sure_you_want_to_make) + " " + student.getName() + " " + getString(R.string.active_in_batch),
                getString(R.string.okay), new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onPositiveClick(int number) {
                // Sends the opposite of the current status, so 1 becomes 0 and any other value
                // becomes 1. The analytics event name below is chosen from the same status as it
                // was before the update.
                presenter.updateStudentStatus(student.getStudentId(), batchCode, student.getIsStudentActive() == 1 ? 0 : 1);
                if (presenter.isTutor()) {
                    try {
                        HashMap<String, Object> attributes = new HashMap<>();
                        attributes.put("batch_id", batchId);
                        attributes.put("batch_name", batchName);
                        attributes.put("tutor_id", presenter.getDataManager().getUserId());
                        String event = student.getIsStudentActive() == 1 ? "batch_add_students_student_inactive_from_batch" : "batch_add_students_student_active_from_batch";
                        AnalyticsTracker.logEvent(event, attributes, requireContext());
                    } catch (Exception e) {
                        ErrorLogger.logException(e);
                    }
                }
            }

            @Override
            public void onNegativeClick(int number) {

            }
        }, false, "", true);
        dialog1.show();
        dialog.dismiss();
    }

    /**
     * The bottom sheet stays open under this dialog and is dismissed only on confirm; cancelling
     * leaves the sheet visible.
     */
    private void showRemoveDialog(BottomSheetDialog sheet, StudentBaseModel student, View v) {
        Dialog dialog = new ConfirmDialog(requireContext(), 3, R.drawable.ic_delete_dialog, getString(R.string.remove_confirmation), getString(R.string.remove_this_student),
                getString(R.string.yes_remove), new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onPositiveClick(int number) {
                sheet.dismiss();
                presenter.removeStudent(student.getStudentId(), batchCode);
                if (presenter.isTutor()) {
                    try {
                        HashMap<String, Object> attributes = new HashMap<>();
                        attributes.put("batch_id", batchId);
                        attributes.put("batch_name", batchName);
                        attributes.put("tutor_id", presenter.getDataManager().getUserId());
                        AnalyticsTracker.logEvent("batch_add_students_student_removed_from_batch", attributes, requireContext());
                    } catch (Exception e) {
                        ErrorLogger.logException(e);
                    }
                }
            }

            @Override
            public void onNegativeClick(int number) {

            }
        }, true, getString(R.string.cancel), true);
        dialog.show();

    }

    /**
     * Static because it uses only the dialog it is given; the clicked view is not used.
     */
    public static void dismissSheet(BottomSheetDialog dialog, View view) {
        dialog.dismiss();
    }
}
