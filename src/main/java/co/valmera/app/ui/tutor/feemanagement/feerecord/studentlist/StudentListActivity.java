/*
 * Presents a paged, searchable, batch-filterable student list for multi-selection and hands the
 * outcome back to the caller as an activity result. Selection is kept as a baseline plus
 * exceptions: selectAllState says whether students not listed anywhere count as selected, while
 * selectedStudents and unselectedStudents hold per-student overrides matched by id. Each page the
 * presenter delivers through onFetchStudents is reconciled against these. Search and filter
 * changes go through refreshStudentList, which clears the list and resets the presenter's
 * pagination before refetching. Search text is debounced on a Timer and posted back to the main
 * thread through the handler, and Done packs lists, flag, filter string and a summary label into
 * the result intent.
 */
package co.valmera.app.ui.tutor.feemanagement.feerecord.studentlist;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.data.model.batch.list.TotalBatchesModel;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.base.Selectable;
import co.valmera.app.ui.common.utils.multiitemselector.MultiItemSelectorAdapter;

import com.cloudinary.utils.StringUtils;

import studentpicker.StudentListPresenter;
import studentpicker.StudentListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

import androidx.core.content.ContextCompat;

import utils.ErrorLogger;

import databinding.ActivityStudentListBinding;

import batchfilter.BatchFilterAdapter;

/**
 * Acts as the presenter's view and as the list adapter's selection listener, so fetched pages and
 * user toggles both update the same selection fields.
 */
public class StudentListActivity extends BaseActivity implements StudentListView, MultiItemSelectorAdapter.SelectionListener {


    /**
     * Filled by injectDependencies, which must run before initViews because initViews starts
     * fetching through it.
     */
    @Inject
    public StudentListPresenter<StudentListView> presenter;
    /**
     * Stays null until the first page arrives, then accumulates pages in order; refreshStudentList
     * empties it before a refetch.
     */
    public ArrayList<StudentBaseModel> students;
    /**
     * Replaced on every non-empty keystroke, so only the last scheduled search survives.
     */
    public Timer searchTimer;
    /**
     * These strings are stored as the select-all button's tag, and toggleSelectAllFilter reads
     * that tag to decide which way to flip.
     */
    public String selectedCaseTag = "CASE_SELECTED";
    public String unselectedCaseTag = "CASE_UNSELECTED";

    public MultiItemSelectorAdapter itemSelector;
    public HashMap<String, Selectable> selectableMap;

    public ActivityStudentListBinding binding;
    public String tempFilters = null;

    /**
     * 1 means every student not in unselectedStudents counts as selected; 0 means only students in
     * selectedStudents do. It is read from and written back to the intent.
     */
    public int selectAllState = 0;

    /**
     * Used instead of selectAllState while a search query is present; it only affects the
     * currently loaded results, through the explicit lists.
     */
    public int searchSelectAllState = 0;

    /**
     * Explicit per-student overrides, kept across pages and refreshes and cleared when the batch
     * filter changes or select-all is toggled without a query.
     */
    public ArrayList<StudentBaseModel> selectedStudents = new ArrayList<>();
    public ArrayList<StudentBaseModel> unselectedStudents = new ArrayList<>();
    /**
     * Source for the filter dialog; each batch's selected flag records whether it is part of the
     * active filter.
     */
    public ArrayList<BatchList> batches = new ArrayList<>();
    /**
     * Created with the activity on the main thread, so runnables posted here from the Timer thread
     * touch views on the UI thread.
     */
    public final Handler handler = new Handler();
    /**
     * Either a bracketed, comma-separated list of batch ids such as "[4,9]" or null for no filter;
     * passed to every student fetch.
     */
    public String selectedFilters = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityStudentListBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Injection comes after the binding is inflated and before initViews, which immediately
        // calls the presenter.
        injectDependencies();
        initViews();
    }


    @Override
    public void onFetchStudents(ArrayList<StudentBaseModel> studentList) {
        if (this.students == null)
            this.students = new ArrayList<>();

        // Pages are appended in arrival order; a refresh clears the list beforehand so results do
        // not mix.
        this.students.addAll(studentList);

        ArrayList<Selectable> selectedItems = new ArrayList<>();
        // Re-evaluates every accumulated student, not only the new page, so earlier pages pick up
        // changes to the lists or baseline.
        for (StudentBaseModel student : this.students) {
            // Precedence is explicit selection, then explicit deselection, then the baseline. With
            // selectAllState 1, a student in neither list is selected, while one in
            // unselectedStudents stays off.
            if (containsStudent(student, selectedStudents)) {
                student.setIsSelected(true);
                selectedItems.add(student);
            } else if (containsStudent(student, unselectedStudents)){
                student.setIsSelected(false);
            } else {
                student.setIsSelected(selectAllState == 1);

                if (selectAllState == 1) {
                    selectedItems.add(student);
                }
            }
        }
        // The adapter gets the computed selection before the item list, so the rows it binds
        // reflect these flags.
        itemSelector.setSelectedItems(selectedItems);
        itemSelector.updateItems(this.students);
        // The empty view depends on the adapter's item count after the update, so it also appears
        // when a search or filter returns nothing.
        if (itemSelector.getItemCount() < 1) {
            binding.emptyView.setVisibility(View.VISIBLE);
        } else {
            binding.emptyView.setVisibility(View.GONE);
        }

        // Without a query the button is lit only for a pure select-all with no exceptions; with a
        // query it mirrors whether the adapter reports every visible row selected.
        if (TextUtils.isEmpty(binding.searchBar.searchView.getQuery())){
            if (selectAllState == 1 && unselectedStudents.size() == 0){
                updateSelectAllButton(true);
            } else{
                updateSelectAllButton(false);
            }

        } else {
            updateSelectAllButton(itemSelector.isAllSelected());
        }
    }

    @Override
    public void onItemSelected(Selectable selectable) {
        if (selectableMap.containsKey(selectable.getItemId())) {
            return;
        }
    }

    @Override
    public void onItemDeselected(Selectable selectable) {
        if (selectableMap.containsKey(selectable.getItemId())) {
            return;
        }
    }

    @Override
    public void onBatchesFetched(TotalBatchesModel batches) {
        // A null response or missing batch container leaves the filter button hidden.
        if (batches == null || batches.getTotalBatches() == null) {
            return;
        }

        if (batches.getTotalBatches().getBatchesList() != null && batches.getTotalBatches().getBatchesList().size() > 0) {
            this.batches.addAll(batches.getTotalBatches().getBatchesList());
        }
        // The filter button becomes visible and clickable only once at least one batch exists;
        // repeated calls keep appending to this.batches.
        if (this.batches.size() > 0){
            binding.selectionHeader.filterButton.setVisibility(View.VISIBLE);
            setFilterClickListener(true);
        }
    }

    @Override
    public void onItemToggled(Selectable selectable, boolean selected) {
        // Selecting adds the student to selectedStudents and removes it from unselectedStudents,
        // so a student sits in at most one list after a toggle; the guard avoids duplicate
        // entries.
        if (selected){
            StudentBaseModel selectedStudent = (StudentBaseModel) selectable;
            if (!containsStudent((StudentBaseModel)selectable, selectedStudents)){
                selectedStudents.add(selectedStudent);
                moveStudentSelection((StudentBaseModel)selectable, false);
            }
            // Lighting the select-all button here does not change selectAllState; only
            // toggleSelectAllFilter sets the baseline.
            if (itemSelector.isAllSelected()){
                updateSelectAllButton(true);
            }

            TextUtils.isEmpty(binding.searchBar.searchView.getQuery());

        } else {
            StudentBaseModel unselectedStudent = (StudentBaseModel) selectable;

            // Deselecting reverses the move and always turns the select-all button off, since at
            // least one student is now excluded.
            if (!containsStudent((StudentBaseModel)selectable, unselectedStudents)){
                moveStudentSelection((StudentBaseModel)selectable, true);
                unselectedStudents.add(unselectedStudent);
                updateSelectAllButton(false);
            }


        }
    }

    /**
     * Primary color marks an active batch filter, secondary text color marks none.
     */
    public final void setFilterHighlight(boolean highlight){
        if (highlight){
            binding.selectionHeader.filterText.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            binding.selectionHeader.filterIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary));
        }  else {
            binding.selectionHeader.filterText.setTextColor(ContextCompat.getColor(this, R.color.colorSecondaryText));
            binding.selectionHeader.filterIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorSecondaryText));
        }
    }

    /**
     * Passing false attaches nothing, so the filter button has no click handler until
     * onBatchesFetched passes true.
     */
    public final void setFilterClickListener(boolean allow){
        if (allow){
            binding.selectionHeader.filterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showBatchFilterDialog();
                }
            });
        }
    }
    /**
     * Keeps the tag that toggleSelectAllFilter reads in step with the visible check state.
     */
    public final void updateSelectAllButton(boolean selected){
        if (selected) {
            binding.selectionHeader.selectAllButton.setTag(selectedCaseTag);
        } else {
            binding.selectionHeader.selectAllButton.setTag(unselectedCaseTag);
        }
        if (selected){
            binding.selectionHeader.selectAllText.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            binding.selectionHeader.selectAllCheck.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.shape_circle_filled_green));
        } else {
            binding.selectionHeader.selectAllText.setTextColor(ContextCompat.getColor(this, R.color.colorSecondaryText));
            binding.selectionHeader.selectAllCheck.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.shape_circle_filled_white_gray_outline));
        }
    }

    // true removes the student from the selected list, false from the unselected list
    public final void moveStudentSelection(StudentBaseModel studentBaseModel, boolean selection){
        if (selection){
            // Matches by student id and removes only the first match.
            for (int i = 0; i < selectedStudents.size(); i++) {
                if (selectedStudents.get(i).getStudentId() == studentBaseModel.getStudentId()) {
                    selectedStudents.remove(i);
                    break;
                }
            }
        } else {
            for (int i = 0; i < unselectedStudents.size(); i++) {
                if (unselectedStudents.get(i).getStudentId() == studentBaseModel.getStudentId()){
                    unselectedStudents.remove(i);
                    break;
                }
            }
        }
    }
    /**
     * Builds a full-screen batch picker over the activity; edits in it change this.batches and the
     * filter only when Apply is tapped.
     */
    public void showBatchFilterDialog() {
        try {
            // A finishing activity gets no dialog.
            if (isFinishing())
                return;

            Dialog dialog = new Dialog(this, R.style.movefilter);
            boolean selectAll = true;
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_bottom_sheet_batch_filter);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.show();
            RecyclerView rv_batches = (RecyclerView) dialog.findViewById(R.id.rv_batches);
            TextView apply = (TextView) dialog.findViewById(R.id.tv_apply);
            ImageView close = (ImageView) dialog.findViewById(R.id.iv_sheet_cross);
            TextView tv_select_all = (TextView) dialog.findViewById(R.id.tv_select_all);
            // selectAll stays true when every batch is selected, and also when there are no
            // batches, so the toggle then starts as the unselect label.
            for (BatchList batch : this.batches) {
                if (!batch.isSelected()) {
                    selectAll = false;
                    break;
                }
            }
            if (selectAll) {
                tv_select_all.setText(R.string.unselect_all_caps);
            }

            // The adapter works on the list returned by ErrorLogger.cloneBatches; this.batches is
            // replaced only in the Apply handler, so Close leaves the stored selection as it was.
            ArrayList<BatchList> batchList = ErrorLogger.cloneBatches(batches);
            BatchFilterAdapter batchFilterAdapter = new BatchFilterAdapter(this, batchList);
            rv_batches.setLayoutManager(new LinearLayoutManager(this));
            rv_batches.setAdapter(batchFilterAdapter);
            tv_select_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The direction is decided from the label's current text, so the label and the
                    // adapter state must be flipped together.
                    if (tv_select_all.getText().equals(getString(R.string.select_all_caps))) {
                        tv_select_all.setText(R.string.unselect_all_caps);
                        batchFilterAdapter.selectAll(true);
                    } else {
                        tv_select_all.setText(R.string.select_all_caps);
                        batchFilterAdapter.selectAll(false);
                    }
                }
            });
            // Close dismisses without touching batches, filters or student selections.
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog != null)
                        dialog.dismiss();
                }
            });
            apply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // this.batches now holds the adapter's result, whose selected flags define the
                    // new filter.
                    batches = batchFilterAdapter.getSelectedBatches();

                    // build filter string
                    ArrayList<String> filters = new ArrayList<>();
                    for (BatchList batchItem : batches) {
                        if (batchItem.isSelected()) {
                            filters.add(String.valueOf(batchItem.getBatchId()));
                        }
                    }
                    String oldFilters = selectedFilters;
                    // With batches 4 and 9 selected the filter becomes "[4,9]" and the filter
                    // label is highlighted; with none selected it becomes null.
                    if (filters.size() > 0) {
                        selectedFilters = StringUtils.join(filters, ",");
                        selectedFilters = "[" + selectedFilters + "]";
                        setFilterHighlight(true);
                    } else {
                        selectedFilters = null;
                        setFilterHighlight(false);
                    }


                    // Selections reset only when the filter actually changes: "[4]" to "[4,9]" or
                    // "[4]" to null resets, while applying the same filter or staying at null
                    // keeps every choice.
                    if ((selectedFilters != null && !selectedFilters.equals(oldFilters)) || (selectedFilters == null && oldFilters!= null)){
                        selectAllState = 0;
                        selectedStudents = new ArrayList<>();
                        unselectedStudents = new ArrayList<>();
                    }
                    // Refetches from the first page with the new filter even when nothing changed.
                    refreshStudentList();
                    if (dialog != null)
                        dialog.dismiss();
                }
            });
        } catch (Exception e) {
            // Any failure while building or wiring the dialog is only printed; no dialog action
            // takes place.
            e.printStackTrace();
        }

    }


    /**
     * Clearing the students first and resetting the presenter's pagination makes the next fetch
     * start a fresh first page.
     */
    public final void refreshStudentList(){
        if (students != null) {
            students.clear();
        }

        presenter.resetPagination();
        presenter.fetchStudents(selectedFilters);
    }

    /**
     * Returns both explicit lists, the baseline flag and the filter so the caller can resume the
     * same selection state, plus a label summarising it.
     */
    public final void returnSelectionResult() {
        String defaultText = getString(R.string.text_select_student);
        Intent returnIntent = new Intent();
        returnIntent.putExtra("param_unselected_items", unselectedStudents);
        returnIntent.putParcelableArrayListExtra("param_selected_items", selectedStudents);
        returnIntent.putExtra("param_is_al_selected", selectAllState);
        returnIntent.putExtra("param_selected_filters", selectedFilters);

        // Under select-all the label prefers the adapter's selected rows: one row gives its name,
        // more give the name-and-others format for the first.
        if (selectAllState == 1){
            if ((itemSelector.getSelectedList()).size() > 0) {
                if ((itemSelector.getSelectedList()).size() > 1) {
                    defaultText = String.format(getString(R.string.name_and_others), ((StudentBaseModel) (itemSelector.getSelectedList()).get(0)).getName());
                } else {
                    defaultText = ((StudentBaseModel) (itemSelector.getSelectedList()).get(0)).getName();
                }
            } else if (students != null) {
                // Without adapter selections it scans loaded students: each one not excluded
                // overwrites the label with its name, and if the student at index 2 is not
                // excluded the label switches to name-and-others for it and the scan stops. For
                // students A, B, C with B excluded, the result is the name-and-others text for C.
                int counter = 0;
                for (StudentBaseModel studentBaseModel: students){
                    if (!containsStudent(studentBaseModel, unselectedStudents)){
                        defaultText = studentBaseModel.getName();
                        if (counter == 2){
                            defaultText = String.format(getString(R.string.name_and_others), studentBaseModel.getName());
                            break;
                        }
                    }
                    counter++;

                }
            }
        } else {
            // Without select-all the label comes from the explicit list; if it is empty the
            // default prompt text remains.
            if (selectedStudents.size() > 0){
                if (selectedStudents.size() > 1){
                    defaultText = String.format(getString(R.string.name_and_others), selectedStudents.get(0).getName());
                } else {
                    defaultText = selectedStudents.get(0).getName();
                }
            }
        }

        returnIntent.putExtra("param_selection_text", defaultText);


        // RESULT_OK is set only here; leaving through the home button finishes without a result.
        setResult(RESULT_OK, returnIntent);
        finish();
    }
    /**
     * Linear scan comparing ids with ==, so onFetchStudents costs one scan per loaded student per
     * page.
     */
    public final boolean containsStudent(StudentBaseModel student, ArrayList<StudentBaseModel> list){
        for (StudentBaseModel item: list){
            if (item.getStudentId() ==  student.getStudentId()){
                return true;
            }
        }
        return false;
    }

    public void openSearch() {
        // Expands the search view only when collapsed, hiding the label that would otherwise
        // overlap it.
        if (binding.searchBar.searchView.isIconified()) {
            binding.searchBar.searchLabel.setVisibility(View.GONE);
            binding.searchBar.searchView.setIconified(false);
        }
    }

    private boolean showSearchIcon() {
        binding.searchBar.searchLabel.setVisibility(View.VISIBLE);
        // Returning false lets the SearchView carry out its normal close handling after the label
        // is shown again.
        return false;
    }

    private void hideSearchIcon(View view) {
        binding.searchBar.searchLabel.setVisibility(View.GONE);
    }

    public final void clearSearch() {
        // Setting an empty query runs the listener's empty-text branch, which clears the search
        // and refetches the list.
        binding.searchBar.searchView.setQuery("", false);
        binding.searchBar.searchView.clearFocus();
        binding.searchBar.searchView.setIconified(true);
    }


    public final void fetchBatches(){
        presenter.loadBatches();
    }
    public final void setClickListeners() {
        // Both header actions are wired after the initial fetch has been started in initViews.
        binding.searchBar.searchButton.setOnClickListener(v -> openSearch());
        binding.selectionHeader.selectAllButton.setOnClickListener(v -> toggleSelectAllFilter());
    }

    public void toggleSelectAllFilter(){
        // Without a query the toggle sets the global baseline and drops every explicit override,
        // so all students follow the new state.
        if(TextUtils.isEmpty(binding.searchBar.searchView.getQuery())) {
            if (binding.selectionHeader.selectAllButton.getTag().equals(unselectedCaseTag)) {
                selectAllState = 1;
                binding.selectionHeader.selectAllButton.setTag(selectedCaseTag);
            } else {
                selectAllState = 0;
                binding.selectionHeader.selectAllButton.setTag(unselectedCaseTag);
            }
            selectedStudents.clear();
            unselectedStudents.clear();
            applySelectAllState(selectAllState);

        } else {
            // With a query only the loaded search results are moved: all of them go to
            // selectedStudents or to unselectedStudents, and selectAllState is left unchanged.
            if (binding.selectionHeader.selectAllButton.getTag().equals(unselectedCaseTag)) {
                searchSelectAllState = 1;
                binding.selectionHeader.selectAllButton.setTag(selectedCaseTag);
            } else {
                searchSelectAllState = 0;
                binding.selectionHeader.selectAllButton.setTag(unselectedCaseTag);
            }
            // Entries for these students are first removed from both lists so none ends up in
            // both; removal relies on the list's equality check rather than on the id comparison
            // used elsewhere.
            selectedStudents.removeAll(students);
            unselectedStudents.removeAll(students);
            if (searchSelectAllState == 1) {
                selectedStudents.addAll(students);
            } else {
                unselectedStudents.addAll(students);
            }
            applySelectAllState(searchSelectAllState);
        }
    }

    /**
     * Pushes the state to the adapter, when it exists, and to the button so rows and header agree.
     */
    public final void applySelectAllState(int state) {
        if (itemSelector != null)
            itemSelector.setAllSelected(state);
        updateSelectAllButton(state == 1);
    }

    public final void injectDependencies() {
        // The component must populate the presenter before attachView, which registers this
        // activity for callbacks.
        getAppComponent().inject(this);
        presenter.attachView(this);
    }

    public final void setupSearch() {
        binding.searchBar.searchView.findViewById(R.id.search_plate).setBackgroundColor(this.getResources().getColor(R.color.white));
        // Hides the search label while the field is expanded; the close listener shows it again.
        binding.searchBar.searchView.setOnSearchClickListener(v -> hideSearchIcon(v));
        binding.searchBar.searchView.setOnCloseListener(() -> showSearchIcon());

        binding.searchBar.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView's default, since
                // results already follow each text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String searchText) {

                // Clearing the text cancels any pending search, resets the presenter's query to
                // null and reloads immediately without waiting.
                if (TextUtils.isEmpty(searchText)) {
                    if (searchTimer != null) searchTimer.cancel();
                    presenter.search(null);
                    refreshStudentList();

                } else {
                    // searchTimer must already exist here; initViews creates it before any query
                    // can be typed.
                    searchTimer.cancel();

                    searchTimer = new Timer();
                    final String text = searchText;
                    // Debounces typing by 500 ms: typing "a" then "ab" within that window cancels
                    // the first task, so only "ab" is searched.
                    searchTimer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            // TimerTask runs on the Timer's background thread, so the search and
                            // list refresh are posted to the main-thread handler.
                            handler.post(new Runnable() {
                                public void run() {
                                    searchFor(text);
                                }
                            });
                        }

                        private void searchFor(String text) {
                            presenter.search(text);
                            refreshStudentList();

                        }
                    }, 500);
                }
                // Returning true marks the text change as handled by this listener.
                return true;
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A single menu option relabelled as Done; selecting it returns the selection.
        getMenuInflater().inflate(R.menu.menu_single_option, menu);
        menu.findItem(R.id.option_1).setTitle(R.string.done);
        return true;
    }


    @Override
    public void onDestroy() {
        // Detaching stops presenter callbacks from reaching this activity after destruction.
        if (presenter != null)
            presenter.detachView();

        // Drops any search runnable still queued so it cannot run against a destroyed activity.
        handler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation finishes without calling setResult, so the caller gets no selection back.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.option_1) {
            returnSelectionResult();
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    public final void setupToolbar() {
        // The toolbar's navigation icon and home-as-up together route back taps to the
        // android.R.id.home branch.
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.select);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @SuppressLint("UseSparseArrays")
    public final void initViews() {
        setupToolbar();
        // The filter button starts without a click handler; onBatchesFetched enables it once
        // batches arrive.
        setFilterClickListener(false);
        // Gives the select-all button an initial tag so toggleSelectAllFilter can compare against
        // it on the first tap.
        binding.selectionHeader.selectAllButton.setTag(unselectedCaseTag);

        binding.studentsList.setHasFixedSize(true);
        binding.studentsList.setLayoutManager(new LinearLayoutManager(this));

        itemSelector = new MultiItemSelectorAdapter(this, false, new ArrayList<Selectable>());
        itemSelector.enableMobileDisplay();
        itemSelector.setListener(this);

        binding.studentsList.setAdapter(itemSelector);
        selectableMap = new HashMap<>();

        // Restores overrides passed back from an earlier run of this screen, using the same keys
        // returnSelectionResult writes.
        if (getIntent().getParcelableArrayListExtra("param_selected_items") != null) {
            ArrayList<StudentBaseModel> newSelectedStudents = getIntent().getParcelableArrayListExtra("param_selected_items");
            if (newSelectedStudents != null && newSelectedStudents.size() > 0) {
                selectedStudents.addAll(newSelectedStudents);
            }
        }

        if (getIntent().getParcelableArrayListExtra("param_unselected_items") != null) {
            ArrayList<StudentBaseModel> newUnselectedStudents = getIntent().getParcelableArrayListExtra("param_unselected_items");
            if (newUnselectedStudents != null && newUnselectedStudents.size() > 0) {
                unselectedStudents.addAll(newUnselectedStudents);
            }
        }

        // Defaults to 0, so without a stored state only explicitly selected students count.
        selectAllState = getIntent().getIntExtra("param_is_al_selected", 0);

        if (getIntent().hasExtra("param_selected_filters")) {
            selectedFilters = getIntent().getStringExtra("param_selected_filters");
        }

        setupSearch();

        binding.studentsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                // Loads the next page once the last row is visible, unless a fetch is in progress
                // or the presenter reports no more pages; setLoading(true) prevents repeat
                // requests during further scrolling.
                if ((layoutManager.findLastVisibleItemPosition() + 1) == layoutManager.getItemCount()
                        && !presenter.isLoading()
                        && presenter.hasMorePages()) {
                    presenter.setLoading(true);
                    presenter.fetchStudents(selectedFilters);
                }

            }
        });
        // Created before any typing so the query listener can cancel it without a null check.
        searchTimer = new Timer();
        // The first page uses any filter restored from the intent, while batches are requested
        // separately for the filter dialog.
        presenter.fetchStudents(selectedFilters);
        fetchBatches();
        binding.selectionHeader.headerAction.setVisibility(View.GONE);
        binding.selectionHeader.headerTitle.setText(R.string.student_s);
        setClickListeners();


    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen clears the query, which also reloads the unfiltered list through the
        // query listener.
        clearSearch();
    }


}
