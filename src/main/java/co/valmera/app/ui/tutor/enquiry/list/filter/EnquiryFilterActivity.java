/*
 * Shows a screen of selectable enquiry filters and hands the user's choices back to the caller as
 * a result intent. The filters cover statuses, follow-ups, date ranges, activity states, sources,
 * assignees and class/subjects. onCreate seeds each list from the launching intent, using built-in
 * defaults for the first four, then setupRecyclerViews binds one EnquiryFilterAdapter per list.
 * loadRequiredData then asks the injected presenter for whichever of sources, assignees and
 * class/subjects did not arrive, and the presenter answers through the view callbacks, which swap
 * adapter items and show or hide sections. Selection callbacks keep running counts that drive the
 * toolbar and section titles. The Done button packs every adapter's items and the chosen date
 * bounds into the result and finishes.
 */
package co.valmera.app.ui.tutor.enquiry.list.filter;

import ah.FilterPresenter;
import ah.EnquiryFilterView;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import co.valmera.app.R;
import co.valmera.app.data.model.base.NameId;
import co.valmera.app.data.model.enquiry.EnquiryDate;
import co.valmera.app.data.model.enquiry.EnquiryFollowup;
import co.valmera.app.data.model.enquiry.EnquiryStatus;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.base.Selectable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import javax.inject.Inject;

import utils.DateUtils;

import androidx.core.view.ViewCompat;

import databinding.ActivityEnquiryFilterBinding;

import dialogs.DatePickerFragment;

public class EnquiryFilterActivity extends BaseActivity implements EnquiryFilterView, EnquiryFilterAdapter.FilterSelectionListener, View.OnClickListener {


    /**
     * Set by injectDependencies, which runs before loadRequiredData because that method calls the
     * presenter; attached to this view there and detached in onDestroy.
     */
    @Inject
    public FilterPresenter<EnquiryFilterView> presenter;

    /**
     * Filled in onCreate from the intent or from the model's default lists, so these three are
     * never null once onCreate has passed its first checks.
     */
    public ArrayList<EnquiryStatus> statuses;
    public ArrayList<EnquiryFollowup> followups;
    public ArrayList<EnquiryDate> dates;
    /**
     * The remote lists start empty rather than null, so size checks in setupRecyclerViews and
     * hideEmptyFilterSections work before any data arrives.
     */
    public ArrayList<EnquiryDate> activityStatuses = new ArrayList<>();
    public ArrayList<NameId> sources = new ArrayList<>();
    public ArrayList<NameId> assignees = new ArrayList<>();
    public ArrayList<NameId> classSubjects = new ArrayList<>();
    public ActivityEnquiryFilterBinding binding;
    public EnquiryFilterAdapter statusAdapter, followupAdapter, dateAdapter, classSubjectAdapter;
    public EnquiryFilterAdapter assigneeAdapter, sourceAdapter, activityStatusAdapter;
    /**
     * Date bounds formatted with dateFormat; both null means no date limit, which is what the
     * "alldays" option sets, and applyFilters sends them as extras unchanged.
     */
    public String startDate = null, endDate = null;
    /**
     * Reused by applyDateFilter and the custom pickers; created in setupRecyclerViews, so any date
     * handling before that call would find them null.
     */
    public Calendar startCalendar, endCalendar;
    public SimpleDateFormat dateFormat;
    /**
     * True once a list has either arrived in the intent or been requested from the presenter, so
     * loadRequiredData asks for each list at most once per creation.
     */
    public boolean sourcesFetched = false, assigneesFetched = false, classSubjectsFetched = false;
    /**
     * Set when the matching list holds more than five entries; only then do the view more links
     * respond in the toggle methods.
     */
    public boolean classSubjectsExpandable = false, assigneesExpandable = false;
    public boolean assigneesShowingAll = false, classSubjectsShowingAll = false;
    /**
     * Running tallies of selections shown in the titles; each decrement stops at zero, so an extra
     * deselect can never push a count negative.
     */
    public int classSubjectCount = 0, filterCount = 0, assigneeCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The binding is inflated and set as content before setupRecyclerViews reads its views,
        // and adapters exist before loadRequiredData so presenter callbacks can reach them.
        super.onCreate(savedInstanceState);
        binding = ActivityEnquiryFilterBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        injectDependencies();

        // A list is taken from the intent only when the extra exists and is non-empty; an empty
        // list counts as absent and falls back to the defaults.
        if (getIntent() != null && getIntent().getParcelableArrayListExtra("param_statuses") != null
                && getIntent().getParcelableArrayListExtra("param_statuses").size() > 0) {
            statuses = getIntent().getParcelableArrayListExtra("param_statuses");
        } else {
            statuses = EnquiryStatus.getEnquiryStatuses(this);
        }
        if (getIntent() != null && getIntent().getParcelableArrayListExtra("param_followups") != null
                && getIntent().getParcelableArrayListExtra("param_followups").size() > 0) {
            followups = getIntent().getParcelableArrayListExtra("param_followups");
        } else {
            followups = EnquiryFollowup.getEnquiryFollowups(this);
        }
        if (getIntent() != null && getIntent().getParcelableArrayListExtra("param_date") != null
                && getIntent().getParcelableArrayListExtra("param_date").size() > 0) {
            dates = getIntent().getParcelableArrayListExtra("param_date");
        } else {
            dates = EnquiryDate.getEnquiryDates(this);
            // Preselects the first default date option; this relies on getEnquiryDates returning
            // at least one item.
            dates.get(0).setIsSelected(true);
        }
        if (getIntent() != null && getIntent().getParcelableArrayListExtra("param_activity_status") != null
                && getIntent().getParcelableArrayListExtra("param_activity_status").size() > 0) {
            activityStatuses = getIntent().getParcelableArrayListExtra("param_activity_status");
        } else {
            activityStatuses = buildDefaultActivityStatuses();
        }

        // These three lists have no local defaults: when missing they stay as the empty field
        // lists and their fetched flag stays false, which loadRequiredData then acts on.
        if (getIntent() != null && getIntent().getParcelableArrayListExtra("param_sources") != null
                && getIntent().getParcelableArrayListExtra("param_sources").size() > 0) {
            sources = getIntent().getParcelableArrayListExtra("param_sources");
           sourcesFetched = true;
        }

        if (getIntent() != null && getIntent().getParcelableArrayListExtra("param_assignee") != null
                && getIntent().getParcelableArrayListExtra("param_assignee").size() > 0) {
            assignees = getIntent().getParcelableArrayListExtra("param_assignee");
            assigneesFetched = true;
        }

        if (getIntent() != null && getIntent().getParcelableArrayListExtra("param_class_sub") != null
                && getIntent().getParcelableArrayListExtra("param_class_sub").size() > 0) {
            classSubjects = getIntent().getParcelableArrayListExtra("param_class_sub");
            classSubjectsFetched = true;
        }

        setupRecyclerViews();
        loadRequiredData();
    }

    /**
     * Builds the fallback activity-state options, each pairing a value key with a label and an
     * icon; the keys are "done", "missed" and "created".
     */
    public final ArrayList<EnquiryDate> buildDefaultActivityStatuses() {
        ArrayList<EnquiryDate> defaultStatuses = new ArrayList<>();
        defaultStatuses.add(new EnquiryDate("done", getString(R.string.event_completed), R.drawable.ic_done_tick_green));
        defaultStatuses.add(new EnquiryDate("missed", getString(R.string.missed), R.drawable.ic_close_cross_red));
        defaultStatuses.add(new EnquiryDate("created", getString(R.string.upcoming), R.drawable.ic_clock_time_blue));
        return defaultStatuses;
    }

    /**
     * Scans the seven adapters in a fixed order and returns true at the first selected item; it
     * returns false only when no item in any adapter is selected, which includes the case where
     * every list is empty. All seven adapters must already exist, as setupRecyclerViews creates
     * them.
     */
    public final boolean isAnyFilterSet() {
        for (Selectable statusSelectable : statusAdapter.getItems()) {
            if (statusSelectable.isSelected()) {
                return true;
            }
        }
        for (Selectable followupSelectable : followupAdapter.getItems()) {
            if (followupSelectable.isSelected()) {
                return true;
            }
        }
        for (Selectable dateSelectable : dateAdapter.getItems()) {
            if (dateSelectable.isSelected()) {
                return true;
            }
        }
        for (Selectable activityStatusSelectable : activityStatusAdapter.getItems()) {
            if (activityStatusSelectable.isSelected()) {
                return true;
            }
        }
        for (Selectable assigneeSelectable : assigneeAdapter.getItems()) {
            if (assigneeSelectable.isSelected()) {
                return true;
            }
        }
        for (Selectable sourceSelectable : sourceAdapter.getItems()) {
            if (sourceSelectable.isSelected()) {
                return true;
            }
        }
        for (Selectable classSubjectSelectable : classSubjectAdapter.getItems()) {
            if (classSubjectSelectable.isSelected()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void hideClassSubjects() {
        binding.tvClassSubject.setVisibility(View.GONE);
        binding.tvViewMore.setVisibility(View.GONE);
        binding.rvClassSubjects.setVisibility(View.GONE);
    }

    /**
     * Raises or lowers the shared count and retitles the toolbar, e.g. after two selections the
     * title is filters_no formatted with 2, and at zero it returns to the plain filters title.
     */
    @Override
    public void onFilterSelected(boolean isSelected, String name) {
        if (isSelected) {
            filterCount++;
        } else if (filterCount != 0) {
            filterCount--;
        }

        if (filterCount != 0) {
            getSupportActionBar().setTitle(String.format(getString(R.string.filters_no), filterCount));
        } else {
            getSupportActionBar().setTitle(getString(R.string.filters));
        }
    }

    /**
     * Does nothing unless the list is expandable. The flag passed to setLimited is the state
     * before flipping: while all items show it passes true to collapse, otherwise false to show
     * all, and the link text switches to match.
     */
    public void toggleAssigneesExpanded() {

        if (assigneesExpandable) {
            if (assigneesShowingAll) {
                binding.tvViewMoreAssigned.setText(getString(R.string.view_more_non_caps));
                assigneeAdapter.setLimited(assigneesShowingAll);
                assigneesShowingAll = !assigneesShowingAll;
            } else {
                binding.tvViewMoreAssigned.setText(getString(R.string.view_less_non_caps));
                assigneeAdapter.setLimited(assigneesShowingAll);
                assigneesShowingAll = !assigneesShowingAll;
            }
        }
    }


    /**
     * Returns every adapter's current items, with their selection marks, under the same keys
     * onCreate reads, so a later launch can be seeded with them. It also adds the date bounds and
     * the isAnyFilterSet summary, then closes with RESULT_OK.
     */
    public void applyFilters() {
        Intent filterIntent = new Intent();
        filterIntent.putParcelableArrayListExtra("param_statuses", statusAdapter.getItems());
        filterIntent.putParcelableArrayListExtra("param_followups", followupAdapter.getItems());
        filterIntent.putParcelableArrayListExtra("param_date", dateAdapter.getItems());
        filterIntent.putParcelableArrayListExtra("param_activity_status", activityStatusAdapter.getItems());
        filterIntent.putParcelableArrayListExtra("param_assignee", assigneeAdapter.getItems());
        filterIntent.putParcelableArrayListExtra("param_sources", sourceAdapter.getItems());
        filterIntent.putParcelableArrayListExtra("param_class_sub", classSubjectAdapter.getItems());
        filterIntent.putExtra("param_start_date", startDate);
        filterIntent.putExtra("param_end_date", endDate);
        filterIntent.putExtra("param_is_any_set", isAnyFilterSet());
        setResult(Activity.RESULT_OK, filterIntent);
        finish();
    }

    /**
     * Same pattern as toggleAssigneesExpanded for the class/subject list and its tvViewMore link:
     * the pre-flip flag chooses between collapsing and expanding.
     */
    public void toggleClassSubjectsExpanded() {

        if (classSubjectsExpandable) {
            if (classSubjectsShowingAll) {
                binding.tvViewMore.setText(getString(R.string.view_more_non_caps));
                classSubjectAdapter.setLimited(classSubjectsShowingAll);
                classSubjectsShowingAll = !classSubjectsShowingAll;
            } else {
                binding.tvViewMore.setText(R.string.view_less_non_caps);
                classSubjectAdapter.setLimited(classSubjectsShowingAll);
                classSubjectsShowingAll = !classSubjectsShowingAll;
            }
        }
    }


    /**
     * Maps a date option's value key to start and end bounds. For "last7days", start is now minus
     * 7 days and end is now, both formatted with dateFormat; "last14days" and "lastmonth" count
     * back 14 and 30 days. "custom" only opens the start picker, and keys not listed leave both
     * bounds as they were.
     */
    public void applyDateFilter(EnquiryDate enquiryDate) {

        switch (enquiryDate.getValue()) {
            case "alldays":
                startDate = null;
                endDate = null;
                break;

            case "last7days":

                startCalendar.setTimeInMillis(System.currentTimeMillis());
                startCalendar.add(Calendar.DAY_OF_YEAR, -7);
                endCalendar.setTimeInMillis(System.currentTimeMillis());
                startDate = dateFormat.format(startCalendar.getTime());
                endDate = dateFormat.format(endCalendar.getTime());
                break;

            case "last14days":

                startCalendar.setTimeInMillis(System.currentTimeMillis());
                startCalendar.add(Calendar.DAY_OF_YEAR, -14);
                endCalendar.setTimeInMillis(System.currentTimeMillis());
                startDate = dateFormat.format(startCalendar.getTime());
                endDate = dateFormat.format(endCalendar.getTime());

                break;

            case "lastmonth":
                startCalendar.setTimeInMillis(System.currentTimeMillis());
                startCalendar.add(Calendar.DAY_OF_YEAR, -30);
                endCalendar.setTimeInMillis(System.currentTimeMillis());
                startDate = dateFormat.format(startCalendar.getTime());
                endDate = dateFormat.format(endCalendar.getTime());
                break;

            case "custom":
                showStartDatePicker();
                break;
        }
    }

    /**
     * The activity handles all three clicks itself in onClick, which tells them apart by view id.
     */
    public final void setClickListeners() {
        binding.bDone.setOnClickListener(this);
        binding.tvViewMore.setOnClickListener(this);
        binding.tvViewMoreAssigned.setOnClickListener(this);
    }

    /**
     * Injection must come first, since attachView is called on the injected presenter.
     */
    public final void injectDependencies() {
        getAppComponent().inject(this);
        presenter.attachView(this);
    }

    /**
     * Replaces the action bar with the layout toolbar, using a close icon as its navigation
     * button; that button reaches onOptionsItemSelected as android.R.id.home.
     */
    public final void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_close_cross);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.filters));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Besides the lists, this creates the toolbar, the date format and both calendars, so it must
     * run before any title update or date handling. Nested scrolling is switched off on each list
     * and on nestedList.
     */
    public final void setupRecyclerViews() {
        setupToolbar();
        ViewCompat.setNestedScrollingEnabled(binding.rvFollowups, false);
        ViewCompat.setNestedScrollingEnabled(binding.rvStatuses, false);
        ViewCompat.setNestedScrollingEnabled(binding.rvDates, false);
        ViewCompat.setNestedScrollingEnabled(binding.rvSources, false);
        ViewCompat.setNestedScrollingEnabled(binding.rvAssignees, false);
        ViewCompat.setNestedScrollingEnabled(binding.rvClassSubjects, false);
        ViewCompat.setNestedScrollingEnabled(binding.nestedList, false);
        dateFormat = new SimpleDateFormat(DateUtils.DATE_FORMAT, Locale.getDefault());
        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();

        binding.rvStatuses.setHasFixedSize(true);
        binding.rvStatuses.setLayoutManager(new LinearLayoutManager(this));
        // The integer given to each adapter is a type code it reports back through its listener;
        // see onTypedItemSelected for the one code checked here.
        statusAdapter = new EnquiryFilterAdapter(this, statuses, 15, this);
        binding.rvStatuses.setAdapter(statusAdapter);

        // Follow-ups are laid out three per row; the other lists use one item per row.
        binding.rvFollowups.setLayoutManager(new GridLayoutManager(this, 3));
        followupAdapter = new EnquiryFilterAdapter(this, followups, 12, this);
        binding.rvFollowups.setAdapter(followupAdapter);

        binding.rvDates.setHasFixedSize(true);
        binding.rvDates.setLayoutManager(new LinearLayoutManager(this));
        dateAdapter = new EnquiryFilterAdapter(this, dates, 18, this);
        binding.rvDates.setAdapter(dateAdapter);

        binding.rvActivityStatus.setHasFixedSize(true);
        binding.rvActivityStatus.setLayoutManager(new LinearLayoutManager(this));
        activityStatusAdapter = new EnquiryFilterAdapter(this, activityStatuses, 19, this);
        binding.rvActivityStatus.setAdapter(activityStatusAdapter);

        binding.rvSources.setLayoutManager(new LinearLayoutManager(this));
        sourceAdapter = new EnquiryFilterAdapter(this, sources, 24, this);
        binding.rvSources.setAdapter(sourceAdapter);

        binding.rvAssignees.setLayoutManager(new LinearLayoutManager(this));
        // Assignees get type code 23, the value onTypedItemSelected matches to keep assigneeCount.
        assigneeAdapter = new EnquiryFilterAdapter(this, assignees, 23, this);
        binding.rvAssignees.setAdapter(assigneeAdapter);

        binding.rvClassSubjects.setLayoutManager(new LinearLayoutManager(this));
        classSubjectAdapter = new EnquiryFilterAdapter(this, classSubjects, 22, this);
        binding.rvClassSubjects.setAdapter(classSubjectAdapter);
        // Long lists start collapsed with a "view more" toggle
        if (classSubjects.size() > 5) {
            classSubjectsExpandable = true;
            binding.tvViewMore.setVisibility(View.VISIBLE);
            classSubjectAdapter.setLimited(true);
        } else {
            classSubjectsExpandable = false;
            binding.tvViewMore.setVisibility(View.GONE);
            classSubjectAdapter.setLimited(false);
        }
        // Same five-item threshold as class subjects and as onAssigneesLoaded, so the link appears
        // only when the adapter can hide entries.
        if (assignees.size() > 5) {
            assigneesExpandable = true;
            binding.tvViewMoreAssigned.setVisibility(View.VISIBLE);
            assigneeAdapter.setLimited(true);
        } else {
            assigneesExpandable = false;
            binding.tvViewMoreAssigned.setVisibility(View.GONE);
            assigneeAdapter.setLimited(false);
        }
        setClickListeners();
    }

    /**
     * Second step of a custom range: opens on today and allows any day from the epoch up to now.
     * The chosen date goes to onEndDateSet.
     */
    public final void showEndDatePicker() {
        DatePickerFragment endDatePicker = new DatePickerFragment();
        endDatePicker.setTitle(getString(R.string.end_date));
        Calendar calendar = Calendar.getInstance();
        endDatePicker.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        endDatePicker.setMinDate(0L);
        endDatePicker.setMaxDate(System.currentTimeMillis());
        endDatePicker.setOnDateSetListener((year, month, day) -> EnquiryFilterActivity.this.onEndDateSet(year, month, day));
        endDatePicker.show(getSupportFragmentManager(), DatePickerFragment.TAG);
    }

    /**
     * The only place custom bounds are written: start comes from startCalendar as set in
     * onStartDateSet, end from the fields just set, and both pass through dateFormat.
     */
    private void onEndDateSet(int year, int month, int day) {
        endCalendar.set(Calendar.YEAR, year);
        endCalendar.set(Calendar.MONTH, month);
        endCalendar.set(Calendar.DAY_OF_MONTH, day);

        startDate = dateFormat.format(startCalendar.getTime());
        endDate = dateFormat.format(endCalendar.getTime());
    }


    /**
     * First step of a custom range, with the same opening day and limits as the end picker; its
     * listener leads on to the end picker.
     */
    public void showStartDatePicker() {
        DatePickerFragment startDatePicker = new DatePickerFragment();
        startDatePicker.setTitle(getString(R.string.start_date));
        Calendar calendar = Calendar.getInstance();
        startDatePicker.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        startDatePicker.setMinDate(0L);
        startDatePicker.setMaxDate(System.currentTimeMillis());
        startDatePicker.setOnDateSetListener((year, month, day) -> EnquiryFilterActivity.this.onStartDateSet(year, month, day));
        startDatePicker.show(getSupportFragmentManager(), DatePickerFragment.TAG);
    }

    /**
     * Stores only the start day; no bound changes until the end picker's listener calls
     * onEndDateSet.
     */
    private void onStartDateSet(int year, int month, int day) {
        startCalendar.set(Calendar.YEAR, year);
        startCalendar.set(Calendar.MONTH, month);
        startCalendar.set(Calendar.DAY_OF_MONTH, day);
        showEndDatePicker();
    }

    /**
     * Replaces the field and adapter items, then shows the section again, since hideSources or
     * hideEmptyFilterSections may have hidden it.
     */
    @Override
    public void showSources(ArrayList<NameId> sources) {
        this.sources = sources;
        sourceAdapter.setItems(sources);
        binding.tvSources.setVisibility(View.VISIBLE);
        binding.rvSources.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideSources() {
        binding.tvSources.setVisibility(View.GONE);
        binding.rvSources.setVisibility(View.GONE);
    }

    /**
     * Uses the same five-item threshold as setupRecyclerViews. Items are set before setLimited so
     * the limit applies to the new list, and the section is shown even if it was hidden earlier.
     */
    @Override
    public void onClassSubjectsLoaded(ArrayList<NameId> classSubjects) {
        this.classSubjects = classSubjects;

        if (classSubjects.size() > 5) {
            classSubjectsExpandable = true;
            binding.tvViewMore.setVisibility(View.VISIBLE);
            classSubjectAdapter.setItems(this.classSubjects);
            classSubjectAdapter.setLimited(true);
        } else {
            classSubjectAdapter.setItems(this.classSubjects);
            classSubjectsExpandable = false;
            binding.tvViewMore.setVisibility(View.GONE);
            classSubjectAdapter.setLimited(false);
        }
        binding.tvClassSubject.setVisibility(View.VISIBLE);
        binding.rvClassSubjects.setVisibility(View.VISIBLE);
    }

    /**
     * Example: if only sources came in the intent, this requests class subjects and assignees
     * separately. If none came, one combined request is made and all three flags are set, so the
     * single fetches below are skipped.
     */
    public final void loadRequiredData() {
        // Nothing came with the intent: fetch all filter data in one call
        if (!classSubjectsFetched && !sourcesFetched && !assigneesFetched) {
            presenter.fetchAllFilterData();
            classSubjectsFetched = true;
            assigneesFetched = true;
            sourcesFetched = true;
        }
        if (!classSubjectsFetched) {
            presenter.fetchClassSubjects();
        }
        if (!sourcesFetched) {
            presenter.fetchSources();
        }
        if (!assigneesFetched) {
            presenter.fetchAssignees();
        }
    }

    @Override
    public void onTypedItemSelected(boolean isSelected, int type, String name) {
        if (isSelected) {
            filterCount++;
        } else if (filterCount != 0) {
            filterCount--;
        }

        if (filterCount != 0) {
            getSupportActionBar().setTitle(String.format(getString(R.string.filters_no), filterCount));
        } else {
            getSupportActionBar().setTitle(getString(R.string.filters));
        }
        // 23 is the type code assigneeAdapter was built with, e.g. two assignees picked show
        // assigned_to_count formatted with 2.
        if (type == 23) {
            if (isSelected)
                assigneeCount++;
            else if (assigneeCount != 0)
                assigneeCount--;

            if (assigneeCount!=0)
                binding.tvAssignedTo.setText(String.format(getString(R.string.assigned_to_count), assigneeCount));
            else
                binding.tvAssignedTo.setText(getString(R.string.assigned_to));
        }
    }

    @Override
    public void hideAssignees() {
        binding.tvAssignedTo.setVisibility(View.GONE);
        binding.rvAssignees.setVisibility(View.GONE);
        binding.tvViewMoreAssigned.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here are ignored; only the three views wired in setClickListeners send
        // clicks.
        switch (v.getId()) {
            case R.id.b_done:
                applyFilters();
                break;

            case R.id.tv_view_more:
                toggleClassSubjectsExpanded();
                break;

            case R.id.tv_view_more_assigned:
                toggleAssigneesExpanded();
                break;
        }
    }

    @Override
    public void onClassSubjectSelected(boolean isSelected, String classSubject) {
        if (isSelected) {
            classSubjectCount++;
            filterCount++;
        } else {
            if (classSubjectCount != 0) {
                classSubjectCount--;
            }
            if (filterCount != 0) {
                filterCount--;
            }
        }
        if (filterCount != 0) {
            getSupportActionBar().setTitle(String.format(getString(R.string.filters_no), filterCount));
        } else {
            getSupportActionBar().setTitle(getString(R.string.filters));
        }
        if (classSubjectCount != 0)
            binding.tvClassSubject.setText(String.format(getString(R.string.class_subject_count), classSubjectCount));
        else
            binding.tvClassSubject.setText(getString(R.string.class_and_subject));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses a one-item menu and relabels its only entry as the clear action handled in
        // onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_single_option, menu);
        menu.findItem(R.id.option_1).setTitle(R.string.clear_non_caps);
        return true;
    }

    @Override
    public void onDestroy() {
        // The presenter is detached before the activity is torn down, so later presenter results
        // are not delivered to this view.
        if (presenter != null) presenter.detachView();

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (item.getItemId() == R.id.option_1) {
            statusAdapter.clearSelection();
            followupAdapter.clearSelection();
            dateAdapter.clearSelection();
            activityStatusAdapter.clearSelection();
            if (classSubjectAdapter != null) {
                classSubjectAdapter.clearSelection();
                classSubjectCount = 0;
                binding.tvClassSubject.setText(getString(R.string.class_and_subject));
            }
            if (sourceAdapter != null)
                sourceAdapter.clearSelection();

            if (assigneeAdapter != null) {
                assigneeAdapter.clearSelection();
                assigneeCount = 0;
                binding.tvAssignedTo.setText(getString(R.string.assigned_to));
            }
            filterCount = 0;
            getSupportActionBar().setTitle(getString(R.string.filters));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void hideEmptyFilterSections() {
        if (assignees.size() <= 0) {
            hideAssignees();
        }
        if (classSubjects.size() <= 0) {
            hideClassSubjects();
        }
        if (sources.size() <= 0) {
            hideSources();
        }
    }

    @Override
    public void onAssigneesLoaded(ArrayList<NameId> assignees) {
        this.assignees = assignees;

        if (assignees.size() > 5) {
            assigneesExpandable = true;
            binding.tvViewMoreAssigned.setVisibility(View.VISIBLE);
            assigneeAdapter.setItems(this.assignees);
            assigneeAdapter.setLimited(true);
        } else {
            assigneeAdapter.setItems(this.assignees);
            assigneesExpandable = false;
            binding.tvViewMoreAssigned.setVisibility(View.GONE);
            assigneeAdapter.setLimited(false);
        }
        binding.tvAssignedTo.setVisibility(View.VISIBLE);
        binding.rvAssignees.setVisibility(View.VISIBLE);
    }
}
