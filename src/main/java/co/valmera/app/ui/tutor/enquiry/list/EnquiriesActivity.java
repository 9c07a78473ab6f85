/*
 * Shows a paginated, searchable, sortable and filterable list of enquiries for one tutor account,
 * with multi-select that feeds an assign-lead screen or a bulk SMS screen. onCreate injects the
 * presenter, builds the views and asks for tutors. onTutorsFetched picks the current tutor, which
 * triggers reloadEnquiries, and the presenter answers through onEnquiriesLoaded, which appends
 * each page and re-renders. Selection is shared state: selectAllState together with the
 * selectedEnquiries and deselectedEnquiries lists. When selectAllState is 1 it means "all except
 * the deselected ones", and both assign lead and SMS serialise it into JSON. Child screens report
 * back through onActivityResult by request code, and most results reload the list.
 */
package co.valmera.app.ui.tutor.enquiry.list;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.data.model.base.TutorBaseModel;
import co.valmera.app.data.model.caretaker.GetTutorsModel;
import co.valmera.app.data.model.enquiry.Enquiry;
import co.valmera.app.data.model.enquiry.EnquiryListModel;
import co.valmera.app.data.model.jwplayer.HelpVideoData;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.tutor.composemessage.CreateMessageActivity;
import co.valmera.app.ui.tutor.enquiry.create.AddEnquiryActivity;
import co.valmera.app.ui.tutor.enquiry.create.AssignLeadActivity;
import co.valmera.app.ui.tutor.enquiry.details.EnquiryDetailsActivity;
import co.valmera.app.ui.tutor.enquiry.list.filter.EnquiryFilterActivity;
import co.valmera.app.ui.tutor.feemanagement.TutorListAdapter;
import co.valmera.app.ui.tutor.feemanagement.settings.caretaker.CaretakerSettingsActivity;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import sheets.PremiumPlanSheet;

import utils.AppConstants;
import utils.DeeplinkNavigator;
import utils.ErrorLogger;
import utils.ImageLoader;

import androidx.core.view.MenuItemCompat;

import databinding.ActivityEnquiriesBinding;

import enquiries.EnquiriesPresenter;
import enquiries.EnquiriesView;

import androidx.core.content.ContextCompat;

/**
 * The activity is the presenter's view, the listener for both search views, the tutor picker
 * callback and the click handler for the filter bar, tutor card and FAB.
 */
public class EnquiriesActivity extends BaseActivity implements EnquiriesView, SearchView.OnQueryTextListener, TutorListAdapter.OnTutorSelectedListener, View.OnClickListener {

    /**
     * Inflated in onCreate. Every view in the screen is reached through this binding.
     */
    public ActivityEnquiriesBinding binding;
    /**
     * Filled by injectDependencies, which has to run before initViews because initViews passes the
     * presenter to the adapter and reads help videos from it.
     */
    @Inject
    public EnquiriesPresenter<EnquiriesView> presenter;

    /**
     * Debounce timer for search text. It is replaced on each keystroke because a cancelled
     * java.util.Timer cannot schedule new tasks.
     */
    public Timer searchTimer;
    public int defaultLimit = 100;

    /**
     * These two strings are stored as the tag of the select control. onSelectClicked compares the
     * tag against them to decide which way to toggle, so the tag must always match the drawn
     * state.
     */
    public String caseSelectedTag = "CASE_SELECTED";
    public String caseUnselectedTag = "CASE_UNSELECTED";

    /**
     * Stays true unless onTutorsFetched finds no premium tutor. When it is false, every fetch
     * passes -1 instead of a tutor id.
     */
    public boolean canAddEnquiry = true;
    public HelpVideoData helpVideo = null;
    /**
     * The no-argument Handler is bound to the looper of the thread that creates it, here the main
     * thread. Timer tasks post back through it, and onDestroy drops anything still pending.
     */
    public final Handler mainHandler = new Handler();
    /**
     * Raw search text, set at once on each change and sent as "search" in the bulk-action JSON.
     * The presenter only receives the query after the debounce delay.
     */
    public String searchQuery = null;

    public EnquiryListAdapter enquiriesAdapter;
    public int selectAllState = 0;//0 = no specific state, 1 = all enquiries selected
    /**
     * Select toggle state used only while a search query is present. The non-search toggle uses
     * selectAllState instead.
     */
    public int searchSelectState = 0;
    /**
     * Explicit picks. The item listener keeps an enquiry out of both lists at once. While
     * selectAllState is 1, deselectedEnquiries holds the exceptions.
     */
    public ArrayList<Enquiry> selectedEnquiries = new ArrayList<>();
    public ArrayList<Enquiry> deselectedEnquiries = new ArrayList<>();
    /**
     * All pages loaded since the last reload, in arrival order. It stays null until the first page
     * arrives.
     */
    public ArrayList<Enquiry> enquiries;

    /**
     * Set as a side effect of buildEnquiryIds(true) and passed to the SMS screen as the recipient
     * label.
     */
    public String selectedRecipientLabel = null;
    public BottomSheetDialog viewAsBottomSheet, chatOptionsBottomSheet;
    public TutorListAdapter tutorAdapter;
    public TutorBaseModel currentTutor;
    /**
     * Makes sure the enquiry id passed in the launching intent is opened only once, even though
     * onEnquiriesLoaded runs for every page.
     */
    public boolean enquiryIdHandled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityEnquiriesBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Injection must come before initViews and fetchTutors, since both use the presenter.
        injectDependencies();
        initViews();
        // The reply arrives in onTutorsFetched, which starts the first enquiry load.
        presenter.fetchTutors();
    }

    public final void injectDependencies() {
        getAppComponent().inject(this);
        // Registers this activity so the presenter can call the view callbacks declared in
        // EnquiriesView.
        presenter.onAttach(this);
    }

    public final void initViews() {
        // Both bottom sheets are built once here and reused each time they are shown.
        setupToolbar();
        setupViewAsSheet();
        setupSearch();
        setupChatOptionsSheet();

        binding.rvEnquiries.setHasFixedSize(true);
        binding.rvEnquiries.setLayoutManager(new LinearLayoutManager(this));
        // Starts empty. onEnquiriesLoaded supplies the rows together with the selection state.
        enquiriesAdapter = new EnquiryListAdapter(this, new ArrayList<>(), presenter);
        enquiriesAdapter.setListener(new EnquiryListAdapter.EnquiryItemListener() {
            @Override
            public void onEnquirySelected(Enquiry enquiryModel, boolean isChecked) {
                if (isChecked) {
                    if (!containsEnquiry(enquiryModel, selectedEnquiries)) {
                        selectedEnquiries.add(enquiryModel);
                        deselectedEnquiries.remove(enquiryModel);
                    }
                    // The indicator turns on only when the adapter reports every row as selected.
                    if (enquiriesAdapter.areAllSelected()) {
                        updateSelectAllUi(true);
                    }
                } else {
                    if (!containsEnquiry(enquiryModel, deselectedEnquiries)) {
                        deselectedEnquiries.add(enquiryModel);
                        selectedEnquiries.remove(enquiryModel);
                        updateSelectAllUi(false);
                    }
                }
            }

            @Override
            public void onEnquiryClicked(Enquiry enquiry) {
                Intent intent = new Intent(EnquiriesActivity.this, EnquiryDetailsActivity.class);
                intent.putExtra("param_enquiry", enquiry);
                intent.putExtra("PARAM_CURRENT_TUTOR",currentTutor);
                intent.putExtra("PARAM_IS_EDITABLE",canAddEnquiry);
                // Request code 868 with RESULT_OK triggers a full reload in onActivityResult.
                startActivityForResult(intent, 868);
            }

            @Override
            public void onShowFullText(String text) {
                showTextBottomSheet(text);
            }

            @Override
            public void onEnquiryDetailsClicked(Enquiry enquiry) {
                Intent intent = new Intent(EnquiriesActivity.this, EnquiryDetailsActivity.class);
                intent.putExtra("param_enquiry", enquiry);
                intent.putExtra("PARAM_CURRENT_TUTOR",currentTutor);
                intent.putExtra("PARAM_IS_EDITABLE",canAddEnquiry);
                startActivityForResult(intent, 868);
            }
        });

        // Initial tag matches the unselected look, so the first tap on the select control turns
        // select-all on.
        binding.layoutFilters.llSelect.setTag(caseUnselectedTag);
        binding.rvEnquiries.setAdapter(enquiriesAdapter);
        setupHelpVideo();

        // A user pull goes through onRefresh, which clears every filter, the sort and the
        // selection before reloading.
        binding.swipeRefreshLayout.setOnRefreshListener(this::onRefresh);

        binding.rvEnquiries.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Endless scroll: when the last item is visible (for example last visible index 19
                // + 1 == 20 items), nothing is loading and more pages exist, the next page is
                // requested. setLoading(true) comes first so that further scroll events do not
                // fire duplicate requests. Pagination is not reset here, so the page is appended
                // to the list.
                final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                if ((layoutManager.findLastVisibleItemPosition() + 1 == layoutManager.getItemCount()) && !presenter.isLoading()
                        && presenter.hasMorePages()) {

                    presenter.setLoading(true);
                    if (canAddEnquiry && currentTutor != null) {
                        // Same tutor-id rule as reloadEnquiries: -1 when the current tutor is the
                        // logged-in tutor, otherwise that tutor's id.
                        presenter.fetchEnquiries(currentTutor.getTutorId() == presenter.getLoggedInTutorId() ? -1: currentTutor.getTutorId());
                    } else {
                        presenter.fetchEnquiries(-1);
                    }

                }
            }
        });

        // Must exist before the first non-empty query, because onQueryTextChange calls cancel on
        // it without a null check.
        searchTimer = new Timer();
        bindClickListeners();
    }

    public final void bindClickListeners() {
        binding.cvTutors.setOnClickListener(this);
        binding.layoutFilters.llSortType.setOnClickListener(this);
        binding.layoutFilters.llFilter.setOnClickListener(this);
        binding.layoutFilters.llSelect.setOnClickListener(this);
        binding.fabEnquiry.setOnClickListener(this);
    }

    /**
     * Sheet opened by the FAB, with two actions. Each action dismisses the sheet first and then
     * runs openAssignLead or openSendSms, which check that something is selected.
     */
    public final void setupChatOptionsSheet() {
        chatOptionsBottomSheet = new BottomSheetDialog(this);
        View bottomSheetView = getLayoutInflater().inflate(R.layout.layout_bottomsheet_chats_new, null);
        TextView optionAssignLead = bottomSheetView.findViewById(R.id.tv_option_1);
        TextView optionSendSms = bottomSheetView.findViewById(R.id.tv_option_2);
        TextView tvCancel = bottomSheetView.findViewById(R.id.tv_cancel);

        optionAssignLead.setVisibility(View.VISIBLE);
        optionSendSms.setVisibility(View.VISIBLE);

        optionAssignLead.setText(getString(R.string.assign_lead));
        optionSendSms.setText(getString(R.string.send_sms));

        optionAssignLead.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_assign_lead, 0, 0, 0);
        optionSendSms.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_send_sms, 0, 0, 0);

        optionAssignLead.setOnClickListener(this::onAssignLeadClicked);

        optionSendSms.setOnClickListener(this::onSendSmsClicked);

        tvCancel.setOnClickListener(this::dismissChatOptions);

        chatOptionsBottomSheet.setContentView(bottomSheetView);
    }

    /**
     * Picks the first non-null help video whose type matches the enquiry type. Its button shows
     * only when one is found and the presenter reports help videos as enabled. If the presenter
     * returns no list at all, the layout's visibility and click listener are left untouched.
     */
    public final void setupHelpVideo() {
        if (presenter.getHelpVideos() != null) {
            for (HelpVideoData videoData : presenter.getHelpVideos()) {
                if (videoData != null && videoData.getType().equals(AppConstants.HelpVideoType.ENQUIRY.getValue())) {
                    helpVideo = videoData;
                    break;
                }
            }

            if (helpVideo != null && presenter.isHelpVideoEnabled()) {
                binding.layoutHelpVideo.getRoot().setVisibility(View.VISIBLE);
                binding.layoutHelpVideo.tvHelpVideo.setText(helpVideo.getButtonText());
            } else {
                binding.layoutHelpVideo.getRoot().setVisibility(View.GONE);
            }

            // The listener is attached even when the button is hidden, so openHelpVideo is only
            // reachable while it is visible.
            binding.layoutHelpVideo.getRoot().setOnClickListener(this::openHelpVideo);

        }
    }

    /**
     * Wires the search view embedded in the layout. It uses a 500 ms debounce, while the toolbar
     * search in onQueryTextChange uses 1000 ms. Otherwise the two work the same way.
     */
    public final void setupSearch() {
        binding.layoutSearch.searchView.findViewById(R.id.search_plate).setBackgroundColor(getResources().getColor(R.color.white));
        binding.layoutSearch.searchView.setOnSearchClickListener(this::onSearchOpened);
        binding.layoutSearch.searchView.setOnCloseListener(this::onSearchClosed);
        binding.layoutSearch.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Clearing the text cancels any pending search and reloads at once without a
                // query. If explicit deselections exist, select-all cannot be fully on, so the
                // indicator is turned off.
                if (TextUtils.isEmpty(s)) {
                    if (searchTimer != null) searchTimer.cancel();
                    searchQuery = null;
                    presenter.setSearchQuery(null);
                    reloadEnquiries();
                    if (deselectedEnquiries.size() > 0) {
                        updateSelectAllUi(false);
                    }
                } else {
                    searchQuery = s;
                    // Typing "a" then "ab" quickly cancels the task scheduled for "a". Only "ab"
                    // reaches the presenter, 500 ms after the last keystroke.
                    searchTimer.cancel();
                    searchTimer = new Timer();
                    searchTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // TimerTask runs on the Timer's own background thread, so the
                            // presenter and view work is posted to the main thread.
                            mainHandler.post(() -> {
                                presenter.setSearchQuery(s);
                                reloadEnquiries();
                            });
                        }
                    }, 500);
                }
                return true;
            }
        });
    }

    /**
     * Hides the title while the search field is expanded. onSearchClosed shows it again.
     */
    private void onSearchOpened(View view) {
        binding.layoutSearch.titleView.setVisibility(View.GONE);
    }

    private boolean onSearchClosed() {
        binding.layoutSearch.titleView.setVisibility(View.VISIBLE);
        // Returning false lets SearchView carry out its default close behaviour of clearing and
        // collapsing the field.
        return false;
    }

    /**
     * The "view as" sheet lists premium tutors, with no tutor highlighted at first (-1). Picking
     * one calls onTutorSelected on this activity.
     */
    public final void setupViewAsSheet() {
        viewAsBottomSheet = new BottomSheetDialog(this);
        View bottomSheetView = getLayoutInflater().inflate(R.layout.layout_bottom_sheet_user_list, null);
        TextView heading = bottomSheetView.findViewById(R.id.tv_heading);
        RecyclerView rvUsers = bottomSheetView.findViewById(R.id.rv_users);
        TextView tvCancel = bottomSheetView.findViewById(R.id.tv_cancel);

        heading.setText(getString(R.string.view_as));

        tutorAdapter = new TutorListAdapter(this, new ArrayList<>(), -1, this);
        rvUsers.setAdapter(tutorAdapter);
        rvUsers.setLayoutManager(new LinearLayoutManager(this));

        tvCancel.setOnClickListener(view -> dismissViewAsSheet(view));
        viewAsBottomSheet.setContentView(bottomSheetView);
    }

    /**
     * Called again from setCurrentTutor each time the current tutor changes.
     */
    public final void setupToolbar() {
        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.enquiries);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_enquiries, menu);

        // The toolbar search view reports to this activity's own onQueryTextChange.
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.item_search));
        searchView.setQueryHint(getString(R.string.search_by_name_or_course));
        searchView.setOnQueryTextListener(this);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        MenuItem menuItem = menu.findItem(R.id.item_settings);

        // Settings is visible only when the current tutor is premium and is the logged-in tutor.
        // While currentTutor is still null, for example before tutors arrive, it stays hidden.
        if (currentTutor != null && currentTutor.getPremiumStatus() == AppConstants.YesNo.YES.getValue() && currentTutor.getTutorId() == presenter.getLoggedInTutorId()) {
            menuItem.setVisible(true);
        } else {
            menuItem.setVisible(false);
        }

        return true;
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            // Detaches the view so the presenter stops calling back into this instance.
            presenter.onDetach();
        }
        // Drops search reloads that were posted but have not run yet, so they do not touch the
        // presenter after destroy.
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.item_add) {
            if (canAddEnquiry) {
                // Adding requires a premium current tutor. A non-premium owner is offered the
                // premium plan sheet, and anyone else viewing a non-premium owner gets an error
                // instead.
                if (currentTutor.getPremiumStatus() == AppConstants.YesNo.YES.getValue()) {
                    openAddEnquiry();
                } else if (currentTutor.getTutorId() == presenter.getLoggedInTutorId()) {
                    new PremiumPlanSheet().show(getSupportFragmentManager(), PremiumPlanSheet.TAG);
                } else {
                    showError(getString(R.string.owner_premium_expired));
                }
            } else {
                showToast(getString(R.string.cant_add_enquiry_msg));
            }
            return true;
        } else if (item.getItemId() == R.id.item_settings) {
            // Settings does not return true, so control falls through to
            // super.onOptionsItemSelected.
            startActivity(new Intent(this, CaretakerSettingsActivity.class).putExtra("PARAM_VIEW_TYPE", 102));
        }

        return super.onOptionsItemSelected(item);
    }

    public final void openAddEnquiry() {
        Intent intent = new Intent(this, AddEnquiryActivity.class);
        // Request code 9011 with RESULT_OK reloads the list.
        startActivityForResult(intent, 9011);
    }

    /**
     * Toolbar search callback. It follows the same rules as the embedded search listener, but with
     * a 1000 ms debounce.
     */
    @Override
    public boolean onQueryTextChange(final String query) {
        if (TextUtils.isEmpty(query)) {
            if (searchTimer != null) searchTimer.cancel();
            searchQuery = null;
            presenter.setSearchQuery(null);
            reloadEnquiries();
            if (deselectedEnquiries.size() > 0) {
                updateSelectAllUi(false);
            }
        } else {
            searchQuery = query;
            searchTimer.cancel();
            searchTimer = new Timer();
            searchTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mainHandler.post(() -> {
                        presenter.setSearchQuery(query);
                        reloadEnquiries();
                    });
                }
            }, 1000);
        }
        return true;
    }

    @Override
    public void showLoading() {
        // The swipe-refresh spinner doubles as the loading indicator for every fetch.
        binding.swipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void hideLoading() {
        binding.swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public boolean isLoadingDialogShowing() {
        // Returns true only while the layout exists and its spinner is not active. onRefresh
        // relies on this: a user pull has already set the spinner, so the method returns false and
        // filters get reset.
        return binding.swipeRefreshLayout != null && !binding.swipeRefreshLayout.isRefreshing();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public void onTutorsFetched(GetTutorsModel model) {
        // Zero tutors disables adding. One tutor becomes current only if premium, and then the
        // tutor card is hidden. Two or more fill the picker with premium tutors only and restore
        // the presenter's selected id if it is among them, otherwise they take the first premium
        // one. For example, flags yes/no/yes with the stored id on the third give a picker of two
        // and the third as current.
        if (model.getGetTutors().getTutorsList().size() < 1) {
            canAddEnquiry = false;
        } else if (model.getGetTutors().getTutorsList().size() < 2) {
            TutorBaseModel myTutor = model.getGetTutors().getTutorsList().get(0);
            if (myTutor.getPremiumStatus() == AppConstants.YesNo.YES.getValue()) {
                setCurrentTutor(myTutor);
                binding.cvTutors.setVisibility(View.GONE);
            } else {
                canAddEnquiry = false;
            }
        } else {
            binding.cvTutors.setVisibility(View.VISIBLE);
            tutorAdapter.clearTutors();
            boolean found = false;
            for (TutorBaseModel m : model.getGetTutors().getTutorsList()) {
                if (m.getPremiumStatus() == AppConstants.YesNo.YES.getValue()) {
                    tutorAdapter.addTutor(m);
                    if (m.getTutorId() == presenter.getSelectedTutorId()) {
                        found = true;
                        setCurrentTutor(m);
                    }
                }
            }
            if (!found) {
                if (tutorAdapter.getItemCount() < 1) {
                    canAddEnquiry = false;
                } else {
                    setCurrentTutor(tutorAdapter.getTutorList().get(0));
                }
            }
        }
        // setCurrentTutor reloads on its own. When no tutor became current, this reload, which
        // passes -1, is the only fetch.
        if (!canAddEnquiry) {
            reloadEnquiries();
        }
    }

    @Override
    public void onTutorSelected(TutorBaseModel tutor) {
        // Saves the choice and recreates the screen. The new instance runs the tutor lookup again,
        // and there getSelectedTutorId decides which tutor becomes current.
        presenter.setSelectedTutorId(tutor.getTutorId());
        startActivity(new Intent(this, EnquiriesActivity.class));
        finish();
    }

    public final void setCurrentTutor(TutorBaseModel tutor) {
        currentTutor = tutor;
        // Keeps the picker highlight and the presenter's selected id in step with the tutor shown
        // in the header before the list is reloaded for that tutor.
        tutorAdapter.setSelectedTutorId(tutor.getTutorId());
        presenter.setSelectedTutorId(tutor.getTutorId());
        binding.tvTutorName.setText(tutor.getName());
        ImageLoader.loadImage(binding.ivTutor, tutor.getImageUrl(), tutor.getName());
        setupToolbar();
        reloadEnquiries();
    }

    /**
     * Clears the pages gathered so far and resets paging, so the next onEnquiriesLoaded starts a
     * fresh list instead of appending to old results.
     */
    public final void reloadEnquiries() {
        if (enquiries != null) {
            enquiries.clear();
        }
        presenter.resetPagination();
        if (canAddEnquiry && currentTutor != null) {
            presenter.fetchEnquiries(currentTutor.getTutorId() == presenter.getLoggedInTutorId() ? -1: currentTutor.getTutorId());
        } else {
            presenter.fetchEnquiries(-1);
        }
    }

    @Override
    public void onEnquiriesLoaded(EnquiryListModel model) {
        if (enquiries == null) {
            enquiries = new ArrayList<>();
        }
        // Each page is appended. Selection state is passed along so the adapter can draw check
        // marks for select-all, explicit picks and exceptions.
        enquiries.addAll(model.getEnquiryModel().getEnquiries());
        enquiriesAdapter.setEnquiries(enquiries, selectAllState, selectedEnquiries, deselectedEnquiries);
        if (enquiriesAdapter.getItemCount() < 1) {
            binding.emptyView.setVisibility(View.VISIBLE);
        } else {
            binding.emptyView.setVisibility(View.GONE);
        }

        // Without a query, the indicator is on only for select-all with no exceptions. With a
        // query it follows whether the adapter shows every row selected.
        if (TextUtils.isEmpty(binding.layoutSearch.searchView.getQuery())) {
            if (selectAllState == 1 && deselectedEnquiries.size() == 0) {
                updateSelectAllUi(true);
            } else {
                updateSelectAllUi(false);
            }
        } else {
            updateSelectAllUi(enquiriesAdapter.areAllSelected());
        }
        // Any partial selection forces the indicator off. For example, 10 rows loaded with 3
        // selected gives 3 > 0 and 10 > 3, so it is off.
        if (((selectedEnquiries.size() > 0 && enquiries.size() > selectedEnquiries.size()) || deselectedEnquiries.size() > 0)) {
            updateSelectAllUi(false);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.enquiries));
            // The subtitle shows the server's total count, not the number of rows loaded so far.
            getSupportActionBar().setSubtitle(String.format(Locale.getDefault(), getString(R.string.total_no_enquiries), model.getEnquiryModel().getTotalCount()));
        }
        // The enquiry id arrives as a string extra and is parsed to an int. The flag is set only
        // after a successful open, so a parse failure is logged and retried on the next page load.
        if (!enquiryIdHandled && getIntent().hasExtra("PARAM_ENQUIRY_ID") && getIntent().getStringExtra("PARAM_ENQUIRY_ID") != null) {
            try {
                int enquiryID = Integer.parseInt(getIntent().getStringExtra("PARAM_ENQUIRY_ID"));
                enquiriesAdapter.openEnquiry(enquiryID);
                enquiryIdHandled = true;
            } catch (Exception e) {
                ErrorLogger.log(e);
            }

        }
    }

    private void onRefresh() {
        // Runs only while the spinner is active, which is the state a user pull leaves it in.
        if (!isLoadingDialogShowing()) {
            resetFilters(true);
        }
    }

    /**
     * Pushes the new select-all state to the adapter and the indicator together, so the rows and
     * the indicator never disagree.
     */
    public final void onSelectionChanged(int state) {
        if (enquiriesAdapter != null) {
            enquiriesAdapter.setSelectAllState(state);
        }
        updateSelectAllUi(state == 1);
    }

    /**
     * Keeps the tag, which onSelectClicked reads, and the colours in sync. Callers must go through
     * here rather than setting either one alone.
     */
    public final void updateSelectAllUi(boolean selectAll) {
        if (selectAll) {
            binding.layoutFilters.llSelect.setTag(caseSelectedTag);
        } else {
            binding.layoutFilters.llSelect.setTag(caseUnselectedTag);
        }
        if (selectAll) {
            binding.layoutFilters.tvSelect.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            binding.layoutFilters.viewSelect.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.shape_circle_filled_green));
        } else {
            binding.layoutFilters.tvSelect.setTextColor(ContextCompat.getColor(this, R.color.colorSecondaryText));
            binding.layoutFilters.viewSelect.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.shape_circle_filled_white_gray_outline));
        }
    }

    /**
     * Sends the current filter lists to the filter screen, which returns them under the same keys
     * with request code 653.
     */
    public void openFilter() {
        Intent intent = new Intent(this, EnquiryFilterActivity.class);
        intent.putParcelableArrayListExtra("param_statuses", presenter.getStatuses());
        intent.putParcelableArrayListExtra("param_followups", presenter.getFollowUps());
        intent.putParcelableArrayListExtra("param_date", presenter.getDateFilters());
        intent.putParcelableArrayListExtra("param_activity_status", presenter.getActivityStatuses());
        intent.putParcelableArrayListExtra("param_assignee", presenter.getAssignees());
        intent.putParcelableArrayListExtra("param_class_sub", presenter.getClassSubjects());
        intent.putParcelableArrayListExtra("param_sources", presenter.getSources());
        startActivityForResult(intent, 653);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Filters come back as lists plus start and end dates. param_is_any_set only picks the
        // filter label colour, and either way the selection is wiped because the visible set
        // changes.
        if (requestCode == 653 && resultCode == Activity.RESULT_OK) {
            presenter.setStatuses(data.getParcelableArrayListExtra("param_statuses"));
            presenter.setFollowUps(data.getParcelableArrayListExtra("param_followups"));
            presenter.setDateFilters(data.getParcelableArrayListExtra("param_date"));
            presenter.setActivityStatuses(data.getParcelableArrayListExtra("param_activity_status"));
            presenter.setAssignees(data.getParcelableArrayListExtra("param_assignee"));
            presenter.setClassSubjects(data.getParcelableArrayListExtra("param_class_sub"));
            presenter.setSources(data.getParcelableArrayListExtra("param_sources"));
            presenter.setStartDate(data.getStringExtra("param_start_date"));
            presenter.setEndDate(data.getStringExtra("param_end_date"));

            if (data.getBooleanExtra("param_is_any_set", false)) {
                resetSelectionHighlight();
            } else {
                resetSelection();
            }

            reloadEnquiries();
        } else if (requestCode == 868 && resultCode == Activity.RESULT_OK) {
            reloadEnquiries();
        } else if (requestCode == 9011 && resultCode == Activity.RESULT_OK) {
            reloadEnquiries();
        } else if (requestCode == 123 && resultCode == Activity.RESULT_OK) {
            resetFilters(true);
        }
    }

    /**
     * Each sort option dismisses its sheet, marks the sort label as active, stores the type in the
     * presenter and reloads from page one. The same applies to the two handlers below.
     */
    private void onSortRecentlyAdded(BottomSheetDialog bsd, View view) {
        bsd.dismiss();
        highlightSortPrimary();
        presenter.setSortType(AppConstants.EnquirySortType.RECENTLY_ADDED);
        reloadEnquiries();
    }

    private void onSortLatestModified(BottomSheetDialog bsd, View view) {
        bsd.dismiss();
        highlightSortPrimary();
        presenter.setSortType(AppConstants.EnquirySortType.LATEST_MODIFIED);
        reloadEnquiries();
    }

    private void onSortFollowupDateTime(BottomSheetDialog bsd, View view) {
        bsd.dismiss();
        highlightSortPrimary();
        presenter.setSortType(AppConstants.EnquirySortType.FOLLOWUP_DATE_TIME);
        reloadEnquiries();
    }

    private void openHelpVideo(View view) {
        DeeplinkNavigator.DeeplinkHandler.openHelpVideo(this, helpVideo);
    }

    public void showChatOptions() {
        // Skips show() while the sheet is already up, so repeated FAB taps do nothing.
        if (chatOptionsBottomSheet != null && !chatOptionsBottomSheet.isShowing()) {
            chatOptionsBottomSheet.show();
        }
    }

    public void showTutorSheet() {
        viewAsBottomSheet.show();
    }

    private void onAssignLeadClicked(View view) {
        chatOptionsBottomSheet.dismiss();
        openAssignLead();
    }

    private void onSendSmsClicked(View view) {
        chatOptionsBottomSheet.dismiss();
        openSendSms();
    }

    private void dismissChatOptions(View view) {
        chatOptionsBottomSheet.dismiss();
    }

    private void dismissViewAsSheet(View view) {
        viewAsBottomSheet.dismiss();
    }

    public final void highlightSortPrimary() {
        binding.layoutFilters.tvSort.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        binding.layoutFilters.ivSort.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary));
    }

    public final void highlightSortSecondary() {
        binding.layoutFilters.tvSort.setTextColor(ContextCompat.getColor(this, R.color.colorSecondaryText));
        binding.layoutFilters.ivSort.setColorFilter(ContextCompat.getColor(this, R.color.colorSecondaryText));
    }

    /**
     * Both reset methods zero selectAllState and replace both lists with new empty ones. They
     * differ only in whether the filter label is drawn as active, which is used when the returned
     * filters are not empty, or neutral.
     */
    public final void resetSelectionHighlight() {
        selectAllState = 0;
        selectedEnquiries = new ArrayList<>();
        deselectedEnquiries = new ArrayList<>();
        binding.layoutFilters.tvFilter.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        binding.layoutFilters.ivFilter.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary));
    }

    public final void resetSelection() {
        selectAllState = 0;
        selectedEnquiries = new ArrayList<>();
        deselectedEnquiries = new ArrayList<>();
        binding.layoutFilters.tvFilter.setTextColor(ContextCompat.getColor(this, R.color.colorSecondaryText));
        binding.layoutFilters.ivFilter.setColorFilter(ContextCompat.getColor(this, R.color.colorSecondaryText));
    }

    @Override
    public void onClick(View view) {
        // Routes clicks from the views registered in bindClickListeners by view id.
        switch (view.getId()) {
            case R.id.ll_select:
                onSelectClicked();
                break;
            case R.id.ll_filter:
                openFilter();
                break;
            case R.id.ll_sort_type:
                showSortMenu();
                break;
            case R.id.fab_enquiry:
                showChatOptions();
                break;
            case R.id.cv_tutors:
                showTutorSheet();
                break;
        }
    }

    public void showSortMenu() {
        showSortSheet();
    }

    /**
     * Builds a new sheet on every call and highlights the option that matches the presenter's
     * current sort type in the primary colour.
     */
    public final void showSortSheet() {
        final BottomSheetDialog bsd = new BottomSheetDialog(this);
        View bottomSheetView = getLayoutInflater().inflate(R.layout.layout_bottom_sheet_enquiry_sort, null);
        TextView tvRecentlyAdded = bottomSheetView.findViewById(R.id.tv_ra);
        tvRecentlyAdded.setText(AppConstants.EnquirySortType.RECENTLY_ADDED.getName());
        if (presenter.getSortType() == AppConstants.EnquirySortType.RECENTLY_ADDED) {
            tvRecentlyAdded.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        } else {
            tvRecentlyAdded.setTextColor(ContextCompat.getColor(this, R.color.black));
        }
        TextView tvLatestModified = bottomSheetView.findViewById(R.id.tv_lm);
        tvLatestModified.setText(AppConstants.EnquirySortType.LATEST_MODIFIED.getName());
        if (presenter.getSortType() == AppConstants.EnquirySortType.LATEST_MODIFIED) {
            tvLatestModified.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        } else {
            tvLatestModified.setTextColor(ContextCompat.getColor(this, R.color.black));
        }
        TextView tvFollowupDateTime = bottomSheetView.findViewById(R.id.tv_fdt);
        tvFollowupDateTime.setText(AppConstants.EnquirySortType.FOLLOWUP_DATE_TIME.getName());
        if (presenter.getSortType() == AppConstants.EnquirySortType.FOLLOWUP_DATE_TIME) {
            tvFollowupDateTime.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        } else {
            tvFollowupDateTime.setTextColor(ContextCompat.getColor(this, R.color.black));
        }

        tvRecentlyAdded.setOnClickListener(view -> onSortRecentlyAdded(bsd, view));

        tvLatestModified.setOnClickListener(view -> onSortLatestModified(bsd, view));

        tvFollowupDateTime.setOnClickListener(view -> onSortFollowupDateTime(bsd, view));

        TextView tvCancel = bottomSheetView.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(view -> dismissSortSheet(bsd, view));
        bsd.setContentView(bottomSheetView);
        bsd.show();
    }

    public static void dismissSortSheet(BottomSheetDialog bsd, View view) {
        bsd.dismiss();
    }

    public void onSelectClicked() {
        int state;
        // Without a query, the toggle flips the global select-all and clears both lists, so "all"
        // starts with no exceptions. With a query, it acts only on loaded rows: they are removed
        // from both lists and added to one, and picks outside the results are kept. For example,
        // selected {A} with results {B, C} becomes {A, B, C}.
        if (TextUtils.isEmpty(binding.layoutSearch.searchView.getQuery())) {
            if (binding.layoutFilters.llSelect.getTag().equals(caseUnselectedTag)) {
                selectAllState = 1;
                binding.layoutFilters.llSelect.setTag(caseSelectedTag);
            } else {
                selectAllState = 0;
                binding.layoutFilters.llSelect.setTag(caseUnselectedTag);
            }
            selectedEnquiries.clear();
            deselectedEnquiries.clear();
            state = selectAllState;
        } else {
            if (binding.layoutFilters.llSelect.getTag().equals(caseUnselectedTag)) {
                searchSelectState = 1;
                binding.layoutFilters.llSelect.setTag(caseSelectedTag);
                selectedEnquiries.removeAll(enquiries);
                deselectedEnquiries.removeAll(enquiries);
                selectedEnquiries.addAll(enquiries);
            } else {
                searchSelectState = 0;
                binding.layoutFilters.llSelect.setTag(caseUnselectedTag);
                selectedEnquiries.removeAll(enquiries);
                deselectedEnquiries.removeAll(enquiries);
                deselectedEnquiries.addAll(enquiries);
            }
            state = searchSelectState;
        }
        onSelectionChanged(state);
    }

    public final void openAssignLead() {
        // Needs select-all or at least one explicit pick. The JSON reproduces the server-side
        // selection from the select-all flag, the search text, id lists and every active filter.
        if (selectAllState == 0 && selectedEnquiries.size() == 0) {
            showToast(getString(R.string.select_some_enquiry));
            return;
        }
        JsonObject jsonBody = new JsonObject();
        jsonBody.addProperty("isAllSelected", selectAllState == 1);
        jsonBody.addProperty("search", searchQuery);
        jsonBody.add("selectedArray", buildEnquiryIds(true));
        jsonBody.add("deSelectedArray", buildEnquiryIds(false));
        jsonBody.addProperty("followUpType", presenter.getFollowUpTypeParam());
        jsonBody.addProperty("status", presenter.getStatusParam());
        jsonBody.addProperty("source", presenter.getSelectedIdsParam(presenter.getSources(), 1));
        jsonBody.addProperty("activitystatus", presenter.getActivityStatusParam());
        jsonBody.addProperty("assignedTo", presenter.getSelectedIdsParam(presenter.getAssignees(), 2));
        jsonBody.addProperty("subject", presenter.getSelectedIdsParam(presenter.getClassSubjects(), 1));
        jsonBody.addProperty("startDate", presenter.getStartDate());
        jsonBody.addProperty("endDate", presenter.getEndDate());

        Intent intent = new Intent(this, AssignLeadActivity.class);
        // The JSON travels as a string. Request code 123 clears filters and selection when the
        // screen returns OK.
        intent.putExtra("param_send_json", jsonBody.toString());
        intent.putExtra("PARAM_TYPE", 2);
        startActivityForResult(intent, 123);
    }

    /**
     * Opens a new sheet showing the full text of a row, requested by the adapter through
     * onShowFullText.
     */
    public final void showTextBottomSheet(String text) {
        final BottomSheetDialog bsd = new BottomSheetDialog(this);
        View bottomSheetView = getLayoutInflater().inflate(R.layout.layout_all_text_bottom_sheet, null);
        TextView tvCancel = bottomSheetView.findViewById(R.id.tv_cancel);
        TextView tvDesc = bottomSheetView.findViewById(R.id.tv_desc);
        tvDesc.setText(text);
        tvCancel.setOnClickListener(view -> dismissTextSheet(bsd, view));
        bsd.setContentView(bottomSheetView);
        bsd.show();
    }

    public static void dismissTextSheet(BottomSheetDialog bsd, View view) {
        bsd.dismiss();
    }

    public final void openSendSms() {
        if (selectAllState == 0 && selectedEnquiries.size() == 0) {
            showToast(getString(R.string.select_some_enquiry));
            return;
        }
        JsonObject jsonBody = new JsonObject();
        // Same selection and filter payload as assign lead, but under different key names:
        // allSelected, enquiryIdArray, deselectedArray and assignedLead.
        jsonBody.addProperty("allSelected", selectAllState == 1);
        jsonBody.addProperty("search", searchQuery);
        // buildEnquiryIds(true) also sets selectedRecipientLabel, so it must run before the label
        // is read below.
        jsonBody.add("enquiryIdArray", buildEnquiryIds(true));
        jsonBody.add("deselectedArray", buildEnquiryIds(false));
        jsonBody.addProperty("followUpType", presenter.getFollowUpTypeParam());
        jsonBody.addProperty("status", presenter.getStatusParam());
        jsonBody.addProperty("source", presenter.getSelectedIdsParam(presenter.getSources(), 1));
        jsonBody.addProperty("activitystatus", presenter.getActivityStatusParam());
        jsonBody.addProperty("assignedLead", presenter.getSelectedIdsParam(presenter.getAssignees(), 2));
        jsonBody.addProperty("subject", presenter.getSelectedIdsParam(presenter.getClassSubjects(), 1));
        jsonBody.addProperty("startDate", presenter.getStartDate());
        jsonBody.addProperty("endDate", presenter.getEndDate());

        Intent intent = new Intent(this, CreateMessageActivity.class);
        intent.putExtra("PARAM_ENQUIRY_JSON", new Gson().toJson(jsonBody));
        intent.putExtra("param_message_type", "TYPE_MULTI_ENQUIRY_SMS");
        intent.putExtra("PARAM_MULTI_ENQUIRY_SMS_RECIPIENT_LABEL", selectedRecipientLabel);
        startActivityForResult(intent, 555);
    }

    /**
     * Collects the enquiry ids of the chosen list into a JSON array. For the selected list, the
     * label ends as the last enquiry's name, wrapped with the "and others" format when there is
     * more than one. For example, [A, B] gives the format applied to B's name. An empty list
     * leaves the label unchanged.
     */
    public final JsonArray buildEnquiryIds(boolean selected) {
        ArrayList<Enquiry> enquiries = new ArrayList<>();
        JsonArray attendanceItemList = new JsonArray();
        enquiries = selected ? selectedEnquiries : deselectedEnquiries;
        if (enquiries.size() > 0) {
            for (Enquiry enquiry : enquiries) {
                attendanceItemList.add(enquiry.getId());
                if (selected) {
                    selectedRecipientLabel = enquiry.getName();
                    if (enquiries.size() > 1) {
                        selectedRecipientLabel = String.format(getString(R.string.name_and_others), selectedRecipientLabel);
                    }
                }
            }
        }
        return attendanceItemList;
    }

    /**
     * Matches by id with ==, not by object identity, so a row re-fetched after a reload still
     * counts as already picked.
     */
    public final boolean containsEnquiry(Enquiry enquiry, ArrayList<Enquiry> enquiries) {
        for (Enquiry enqModel : enquiries) {
            if (enqModel.getId() == enquiry.getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * With true, clears every filter, the sort type and the selection, and greys the sort label.
     * In both cases it then reloads from the first page.
     */
    public final void resetFilters(boolean resetSelection) {
        if (resetSelection) {
            presenter.setStatuses(null);
            presenter.setFollowUps(null);
            presenter.setDateFilters(null);
            presenter.setStartDate(null);
            presenter.setEndDate(null);
            presenter.setSources(null);
            presenter.setAssignees(null);
            presenter.setActivityStatuses(null);
            presenter.setClassSubjects(null);
            resetSelection();
            presenter.setSortType(null);
            highlightSortSecondary();
        }
        reloadEnquiries();
    }
}
