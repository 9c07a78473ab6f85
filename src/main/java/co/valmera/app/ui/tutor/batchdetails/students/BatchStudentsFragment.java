/*
 * Shows a batch's or a course's students in two pager tabs, active and inactive, with a search
 * bar, an add-students button and an entry to join requests. One of the two factory methods sets
 * the arguments. initViews reads them, reuses or creates the two child list fragments, wires the
 * pager, starts a debounced search stream and subscribes to the app's primary event stream. Search
 * text and refresh events fan out to the children through their presenters and loadStudents, using
 * the current filter. Permission checks combine the host's listener with canManageStudents, which
 * reads the active child's presenter, so clicks and events expect both children to exist.
 */
package co.valmera.app.ui.tutor.batchdetails.students;

import events.BatchCodeEvent;
import events.StudentsRefreshEvent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.viewpager.widget.ViewPager;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.R;
import co.valmera.app.data.model.batch.list.BatchCoownerSettings;
import co.valmera.app.data.model.jwplayer.HelpVideoData;

import java.util.HashMap;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import co.valmera.app.ui.base.BaseFragment;

import adapters.HomePagerAdapter;
import utils.AppConstants;
import utils.DeeplinkNavigator;
import utils.ErrorLogger;

import databinding.BatchStudentsBinding;

import analytics.AnalyticsTracker;

public class BatchStudentsFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = BatchStudentsFragment.class.getSimpleName();

    /**
     * Bundle keys; openJoinRequests reuses the same strings as Intent extras for the join-requests
     * screen.
     */
    private static final String PARAM_BATCH_CODE = "PARAM_BATCH_CODE";
    private static final String PARAM_BATCH_NAME = "PARAM_BATCH_NAME";
    private static final String PARAM_BATCH_ID = "PARAM_BATCH_ID";
    private static final String PARAM_TUTOR_ID = "PARAM_TUTOR_ID";
    private static final String PARAM_BATCH_OWNER_ID = "PARAM_BATCH_OWNER_ID";
    private static final String PARAM_IS_ONLINE_BATCH = "PARAM_IS_ONLINE_BATCH";
    private static final String PARAM_BATCH_SHARE_MESSAGE = "PARAM_BATCH_SHARE_MESSAGE";
    private static final String PARAM_COWNER_SETTINGS = "param_coowner_settings";
    private static final String PARAM_COURSE_ID = "PARAM_COURSE_ID";
    private static final String PARAM_IS_ONLINE_COURSE = "PARAM_IS_ONLINE_COURSE";

    public boolean isOnlineBatch = false;
    public boolean isOnlineCourse = false;
    public String batchCode;
    /**
     * batchId, tutorId and batchOwnerId read as -1 when the argument is absent; courseId reads as
     * 0.
     */
    public int batchId, tutorId, batchOwnerId, courseId;
    public StudentListFragment.BatchStudentsListener listener;
    /**
     * filter starts as the CURRENT status value. It is passed to every loadStudents call made from
     * here, and setFilter replaces it.
     */
    public String batchName, filter = AppConstants.StudentsStatus.CURRENT.getValue();
    public HomePagerAdapter pagerAdapter;
    public BatchStudentsBinding binding;
    public HelpVideoData helpVideoData = null;
    public BatchCoownerSettings batchCoownerSettings;

    public String shareMessage;
    /**
     * Created in setupSearch and fed the raw query text on each change.
     */
    public io.reactivex.subjects.PublishSubject<String> searchSubject = null;
    public Timer refreshTimer;
    public final Handler handler = new Handler();
    /**
     * Holds the search debounce and the event subscription. onDestroyView clears it rather than
     * disposing it, so the container can be reused.
     */
    public io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    /**
     * restoredFragment points at a child that was found in the child fragment manager rather than
     * newly created; when both are found, it ends on the inactive one.
     */
    public StudentListFragment activeStudentsFrag, inActiveStudentsFrag, restoredFragment;

    public BatchStudentsFragment() {
    }

    /**
     * Batch factory. It stores no course id or tutor id, so initViews reads courseId as 0 and
     * tutorId as -1. Because batchId is set, it builds batch-mode children.
     */
    public static BatchStudentsFragment newInstance(String shareMessage, String batchCode, String batchName, int batchId, int tutorId, int batchOwnerId,
                                                    boolean isOnlineBatch, BatchCoownerSettings batchCoownerSettings) {
        Bundle args = new Bundle();
        args.putString(PARAM_BATCH_CODE, batchCode);
        args.putString(PARAM_BATCH_NAME, batchName);
        args.putString(PARAM_BATCH_NAME, batchName);
        args.putString(PARAM_BATCH_SHARE_MESSAGE, shareMessage);
        args.putInt(PARAM_BATCH_ID, batchId);
        args.putInt(PARAM_TUTOR_ID, tutorId);
        args.putInt(PARAM_BATCH_OWNER_ID, batchOwnerId);
        args.putBoolean(PARAM_IS_ONLINE_BATCH, isOnlineBatch);
        args.putParcelable(PARAM_COWNER_SETTINGS, batchCoownerSettings);
        BatchStudentsFragment fragment = new BatchStudentsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Course factory. batchId is left absent, so initViews reads -1 and builds course-mode
     * children; batchOwnerId also reads -1, which makes canManageStudents return true.
     */
    public static BatchStudentsFragment newCourseStudentsInstance(boolean isOnlineCourse, int courseId, BatchCoownerSettings batchCoownerSettings) {
        Bundle args = new Bundle();
        args.putInt(PARAM_COURSE_ID, courseId);
        args.putBoolean(PARAM_IS_ONLINE_COURSE, isOnlineCourse);
        args.putParcelable(PARAM_COWNER_SETTINGS, batchCoownerSettings);
        BatchStudentsFragment fragment = new BatchStudentsFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onFragmentVisible() {
        // Forwards visibility only to the page now shown, and only while that child's loaded flag
        // is false, so returning to the tab does not reload it.
        if (pagerAdapter != null && pagerAdapter.getCount() > 0) {
            BaseFragment fragment = (BaseFragment) pagerAdapter.getItem(binding.viewPager.getCurrentItem());
            if (!fragment.isDataLoaded()) {
                fragment.onFragmentVisible();
                setDataLoaded(true);
            }
        }
        // Offline options and the help video appear only when the screen is neither an online
        // batch nor an online course.
        if (!isOnlineBatch && !isOnlineCourse) {
            binding.offlineOptions.setVisibility(View.VISIBLE);
            binding.offlineOptionsDivider.setVisibility(View.VISIBLE);
            updateHelpVideo();
        } else {
            binding.offlineOptions.setVisibility(View.GONE);
            binding.offlineOptionsDivider.setVisibility(View.GONE);
        }
    }

    public void onAddStudentsClicked() {
        // When the host disallows the action, nothing happens, not even analytics.
        if (listener.isActionAllowed()) {
            try {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("batch_id", batchId);
                hashMap.put("batch_name", batchName);
                hashMap.put("screen_name", "students_tab");
                // A tutorId of -1 means none was supplied, so the key is left out of the event.
                if (tutorId != -1) {
                    hashMap.put("tutor_id", tutorId);
                }
                // Analytics failures are logged and swallowed, so the click still goes on to the
                // permission check.
                AnalyticsTracker.logEvent("batch_add_students_click", hashMap, requireContext());
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
            // The add-students action itself is handed to the host through onRetry; users without
            // management permission get a toast.
            if (canManageStudents()) listener.onRetry();
            else showToast(R.string.faculty_access_error);
        }
    }

    public void expandSearch() {
        // Opens the SearchView only when it is collapsed, hiding the title so the two do not
        // overlap.
        if (binding.searchBar.searchView.isIconified()) {
            binding.searchBar.searchTitle.setVisibility(View.GONE);
            binding.searchBar.searchView.setIconified(false);
        }
    }

    public void openJoinRequests() {
        // The analytics event is gated on the active child's presenter reporting a tutor. This is
        // separate from the navigation gate below, so navigation can run without the event being
        // logged.
        if (activeStudentsFrag != null && activeStudentsFrag.presenter != null && activeStudentsFrag.presenter.isTutor()) {
            try {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("batch_id", batchId);
                hashMap.put("batch_name", batchName);
                hashMap.put("tutor_id", activeStudentsFrag.presenter.getDataManager().getUserId());
                AnalyticsTracker.logEvent("batch_add_students_join_requests_click", hashMap, requireContext());
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        }
        if (listener.isActionAllowed()) {
            if (canManageStudents()) {
                Intent intent = new Intent(getContext(), RequestedStudentsActivity.class);
                intent.putExtra(PARAM_BATCH_CODE, batchCode);
                intent.putExtra(PARAM_BATCH_SHARE_MESSAGE, shareMessage);
                intent.putExtra(PARAM_BATCH_ID, batchId);
                intent.putExtra(PARAM_BATCH_NAME, batchName);
                intent.putExtra(PARAM_BATCH_OWNER_ID, batchOwnerId);
                intent.putExtra(PARAM_IS_ONLINE_BATCH, isOnlineBatch);
                intent.putExtra(PARAM_COWNER_SETTINGS, batchCoownerSettings);
                intent.putExtra(PARAM_COURSE_ID, courseId);
                intent.putExtra(PARAM_IS_ONLINE_COURSE, isOnlineCourse);
                // Receives the same isActionAllowed result that gated this block, so here it is
                // true.
                intent.putExtra("PARAM_IS_BATCH_PREMIUM", listener.isActionAllowed());
                startActivity(intent);
            } else showToast(R.string.faculty_access_error);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement BatchStudentsListener; any other host fails fast here.
        if (context instanceof StudentListFragment.BatchStudentsListener) {
            listener = (StudentListFragment.BatchStudentsListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The binding must exist before initBinding and initViews, since both read it.
        binding = BatchStudentsBinding.inflate(inflater, container, false);
        initBinding(binding.getRoot());
        initViews(binding.getRoot());
        return binding.getRoot();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        listener = null;
        // A null token removes every pending callback and message posted on this handler.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Clearing drops the search debounce and the event subscription, so neither calls into
        // the view after it is gone. The container stays usable, so a view recreated on the same
        // instance adds fresh subscriptions.
        disposables.clear();
        super.onDestroyView();
    }

    @Override
    public void initViews(View view) {
        // Arguments are reread each time a view is created, which overwrites values that
        // updateBatchInfo or a BatchCodeEvent set earlier.
        batchCode = getArguments().getString(PARAM_BATCH_CODE);
        batchName = getArguments().getString(PARAM_BATCH_NAME);
        shareMessage = getArguments().getString(PARAM_BATCH_SHARE_MESSAGE);
        batchId = getArguments().getInt(PARAM_BATCH_ID, -1);
        tutorId = getArguments().getInt(PARAM_TUTOR_ID, -1);
        batchOwnerId = getArguments().getInt(PARAM_BATCH_OWNER_ID, -1);
        isOnlineBatch = getArguments().getBoolean(PARAM_IS_ONLINE_BATCH, false);
        batchCoownerSettings = getArguments().getParcelable(PARAM_COWNER_SETTINGS);
        filter = AppConstants.StudentsStatus.CURRENT.getValue();

        courseId = getArguments().getInt(PARAM_COURSE_ID);
        isOnlineCourse = getArguments().getBoolean(PARAM_IS_ONLINE_COURSE, false);

        // The search stream is set up before the children exist. Emissions reach the children only
        // after the user types, by which point they have been created below.
        setupSearch();
        pagerAdapter = new HomePagerAdapter(getChildFragmentManager());
        // Reuses the child the child fragment manager already holds for this pager position, for
        // example after recreation, so these references match the fragments the pager shows.
        activeStudentsFrag = (StudentListFragment) HomePagerAdapter.findFragment(getChildFragmentManager(), binding.viewPager.getId(), pagerAdapter.getPosition(getString(R.string.active_caps)));
        if (activeStudentsFrag == null) {
            // batchId of -1 means course mode. The two children differ only in the flag that is
            // true here and false for the inactive list.
            if (batchId != -1)
                activeStudentsFrag = StudentListFragment.newBatchInstance(shareMessage, batchCode, batchName, batchId, batchOwnerId, isOnlineBatch, filter, batchCoownerSettings, false, true, false);
            else
                activeStudentsFrag = StudentListFragment.newCourseInstance(isOnlineCourse, courseId, filter, batchCoownerSettings, false, true);
        } else {
            restoredFragment = activeStudentsFrag;
        }
        pagerAdapter.addFragment(activeStudentsFrag, getString(R.string.active_caps));

        inActiveStudentsFrag = (StudentListFragment) HomePagerAdapter.findFragment(getChildFragmentManager(), binding.viewPager.getId(), pagerAdapter.getPosition(getString(R.string.inactive_caps)));
        if (inActiveStudentsFrag == null) {
            if (batchId != -1)
                inActiveStudentsFrag = StudentListFragment.newBatchInstance(shareMessage, batchCode, batchName, batchId, batchOwnerId, isOnlineBatch, filter, batchCoownerSettings, false, false, false);
            else
                inActiveStudentsFrag = StudentListFragment.newCourseInstance(isOnlineCourse, courseId, filter, batchCoownerSettings, false, false);

        } else {
            restoredFragment = inActiveStudentsFrag;
        }
        pagerAdapter.addFragment(inActiveStudentsFrag, getString(R.string.inactive_caps));

        binding.viewPager.setAdapter(pagerAdapter);
        // With two pages, a limit equal to the page count keeps both children alive, so searches
        // and refresh events also reach the tab not on screen.
        binding.viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        binding.tabLayout.setupWithViewPager(binding.viewPager);
        binding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageSelected(int position) {
                BaseFragment fragment = (BaseFragment) pagerAdapter.getItem(position);
                if (!fragment.isDataLoaded()) {
                    fragment.onFragmentVisible();
                    setDataLoaded(true);
                }
            }
        });

        refreshTimer = new Timer();
        // Subscribes only after both children exist, because onEventReceived dereferences both.
        subscribeToEvents();
        setClickListeners();
    }

    public final void subscribeToEvents() {
        // The subscription is added to disposables, so it ends when the view is destroyed.
        disposables.add(((ValmeraApplication) requireActivity().getApplicationContext()).getPrimaryEvents()
                .toObservable()
                .subscribe(o -> onEventReceived(o)));
    }

    /**
     * Keeps both children in step with the new code and owner used by this fragment's own actions.
     */
    public void updateBatchInfo(String newBatchCode, int newBatchOwnerId) {
        batchCode = newBatchCode;
        batchOwnerId = newBatchOwnerId;
        activeStudentsFrag.updateBatchInfo(newBatchCode, newBatchOwnerId);
        inActiveStudentsFrag.updateBatchInfo(newBatchCode, newBatchOwnerId);
    }

    public void setFilter(String filter) {
        this.filter = filter;
        // Choosing REQUESTED opens the join-requests screen, and the value is still stored for
        // later loads.
        if (filter.equals(AppConstants.StudentsStatus.REQUESTED.getValue())) openJoinRequests();
    }

    public final void setClickListeners() {
        binding.searchBar.layoutSearch.setOnClickListener(this);
        binding.tvStudentsType.setOnClickListener(this);
        binding.buttonAddStudents.setOnClickListener(this);
    }

    public final void initBinding(View view) {
        // Must run before initViews: it performs injection through the activity component and
        // registers the root view with the base class.
        getActivityComponent().inject(this);
        setRootView((ViewGroup) view);
    }

    private void onEventReceived(Object object) throws Exception {
        // A refresh event reloads only the list it names; isInactive selects the inactive child.
        if (object instanceof StudentsRefreshEvent) {
            if (!((StudentsRefreshEvent) object).isInactive()) {
                activeStudentsFrag.loadStudents(true, filter);
            } else {
                inActiveStudentsFrag.loadStudents(true, filter);
            }
        }

        // A new batch code is stored and pushed into both children. Objects of any other type are
        // ignored.
        if (object instanceof BatchCodeEvent) {
            batchCode = ((BatchCodeEvent) object).getBatchCode();
            activeStudentsFrag.setBatchCode(batchCode);
            inActiveStudentsFrag.setBatchCode(batchCode);
        }
    }

    public final void updateHelpVideo() {
        // Scans the active presenter's help videos for the first ADD_STUDENT entry. If none
        // matches, a value found on an earlier call is kept.
        if (activeStudentsFrag.presenter.getHelpVideos() == null) return;

        for (HelpVideoData data : activeStudentsFrag.presenter.getHelpVideos()) {
            if (data != null && data.getType().equals(AppConstants.HelpVideoType.ADD_STUDENT.getValue())) {
                helpVideoData = data;
                break;
            }
        }

        // The button shows only when a video was found and the user is a tutor. The click listener
        // below is attached whether or not it is shown.
        if (helpVideoData != null && activeStudentsFrag.presenter.isTutor()) {
            binding.layoutHelpVideo.getRoot().setVisibility(View.VISIBLE);
            binding.layoutHelpVideo.tvHelpVideo.setText(helpVideoData.getButtonText());
        } else {
            binding.layoutHelpVideo.getRoot().setVisibility(View.GONE);
        }
        binding.layoutHelpVideo.getRoot().setOnClickListener(this::onHelpVideoClick);
    }

    private void onHelpVideoClick(View view) {
        // Opens the stored video; the layout is visible only when helpVideoData is non-null.
        DeeplinkNavigator.INSTANCE.openHelpVideo(getActivity(), helpVideoData);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.button_add_students) {
            onAddStudentsClicked();
        } else if (id == R.id.layout_search) {
            expandSearch();

        } else if (id == R.id.tv_students_type) {
            // The students-type label leads to the same join-requests flow as setFilter with
            // REQUESTED.
            openJoinRequests();
        }
    }

    public final void setupSearch() {
        View searchPlate = binding.searchBar.searchView.findViewById(R.id.search_plate);
        // Gives the SearchView's inner plate a white background.
        searchPlate.setBackgroundColor(getResources().getColor(R.color.white));
        // debounce(750) emits only after a 750 ms pause. Typing "ab" then "abc" within that window
        // yields one "abc" 750 ms after the last keystroke. Results are observed on the main
        // thread because filterStudents touches the presenters and the lists. An error is printed
        // and ends the stream.
        searchSubject = io.reactivex.subjects.PublishSubject.create();
        disposables.add(
                searchSubject
                        .debounce(750, TimeUnit.MILLISECONDS)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(this::filterStudents,
                                Throwable::printStackTrace));

        binding.searchBar.searchView.setOnCloseListener(this::onSearchClosed);

        binding.searchBar.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the submit to SearchView's default handling; filtering
                // happens only through text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every change is pushed, including clearing to an empty string, which
                // filterStudents treats as no search.
                searchSubject.onNext(newText);
                return true;
            }
        });

        binding.searchBar.searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                binding.searchBar.searchTitle.setVisibility(View.GONE);
            }
        });

        binding.searchBar.searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // On losing focus with an empty query, the view collapses and the title returns;
                // with text present it stays open.
                if (!b) {
                    if (binding.searchBar.searchView.getQuery().toString().isEmpty()) {
                        binding.searchBar.searchView.onActionViewCollapsed();
                        binding.searchBar.searchTitle.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    private boolean onSearchClosed() {
        binding.searchBar.searchTitle.setVisibility(View.VISIBLE);
        // Returning false lets SearchView apply its default close, clearing and collapsing the
        // field.
        return false;
    }

    private void filterStudents(String searchString) throws Exception {
        // Non-empty text is set on both presenters, and empty or null text clears it with null.
        // Either way, both lists reload from the start with the current filter.
        if (!TextUtils.isEmpty(searchString)) {
            activeStudentsFrag.presenter.setSearchText(searchString);
            inActiveStudentsFrag.presenter.setSearchText(searchString);
            activeStudentsFrag.loadStudents(true, filter);
            inActiveStudentsFrag.loadStudents(true, filter);
        } else {
            activeStudentsFrag.presenter.setSearchText(null);
            inActiveStudentsFrag.presenter.setSearchText(null);
            activeStudentsFrag.loadStudents(true, filter);
            inActiveStudentsFrag.loadStudents(true, filter);
        }
    }

    public final boolean canManageStudents() {
        // True when there is no owner id (-1, as in course mode), no co-owner settings, the user
        // owns the batch, or co-owners hold the YES permission. For example, owner 12, settings
        // present, a non-owner user and permission NO give false, which shows a toast. The null
        // check comes before getStudentManagementPermission in the short-circuit order. Reaching
        // isOwner needs activeStudentsFrag.
        return batchOwnerId == -1 || batchCoownerSettings == null || activeStudentsFrag.presenter.isOwner(batchOwnerId)
                || batchCoownerSettings.getStudentManagementPermission() == AppConstants.YesNo.YES.getValue();
    }

    public void updateTabTitles(int activeStudents, int inactiveStudents) {
        // Tab 0 is active and tab 1 is inactive, matching the order the children were added; 5
        // active students gives the title "<active_caps> (5)".
        binding.tabLayout.getTabAt(0).setText(getString(R.string.active_caps) + " (" + activeStudents + ")");
        binding.tabLayout.getTabAt(1).setText(getString(R.string.inactive_caps) + " (" + inactiveStudents + ")");
    }

    public void setCoownerSettings(BatchCoownerSettings batchCoownerSettings) {
        // Affects later canManageStudents checks and join-requests launches; the children keep the
        // settings they were built with.
        this.batchCoownerSettings = batchCoownerSettings;
    }
}
