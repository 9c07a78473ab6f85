/*
 * Runs a chooser that lets the user pick one or several options of a given type, such as course,
 * subject, faculty, category or fee structure. onCreate checks and reads the extras and injects
 * the presenter. When a fee structure selection arrives with no list, it asks the presenter to
 * load structures and shows the list once onFeeStructuresAdded appends them; otherwise it shows
 * the passed list at once in a MultiItemSelectorFragment or a SelectableListFragment. New options
 * come from an input dialog, a fee structure screen, or a bottom sheet that opens co-owner or
 * contacts screens whose results are added to the fragment. Each exit returns the option type and,
 * except for structures, the whole list.
 */
package co.valmera.app.ui.tutor.createbatch.selectitem;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import co.valmera.app.R;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.NameId;
import co.valmera.app.data.model.batch.settings.BatchOwner;
import co.valmera.app.data.model.payments.structure.FeeStructure;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.base.Selectable;
import co.valmera.app.ui.common.utils.multiitemselector.MultiItemSelectorFragment;
import co.valmera.app.ui.tutor.batchdetails.settings.coownerdetails.CownerDetailsActivity;
import co.valmera.app.ui.tutor.batchdetails.students.addstudent.addfromcontacts.AddStudentFromContactsActivity;
import co.valmera.app.ui.tutor.feemanagement.structure.FeeStructureActivity;

import selectablelist.SelectableListFragment;

import itemselection.SelectItemPresenter;
import itemselection.SelectItemView;

import java.util.ArrayList;

import javax.inject.Inject;

import utils.AppConstants;

import databinding.ActivitySelectBinding;

import dialogs.InputDialog;

import dialoglisteners.InputDialogListener;

public class SelectActivity extends BaseActivity implements SelectItemView, SelectableListFragment.ItemListener {

    /**
     * The full list given to the fragment. It is null until fee structures load when none were
     * passed, and it is returned to the caller for every type but Structure.
     */
    public ArrayList<Selectable> selectables;
    public ActivitySelectBinding binding;
    @Inject
    public SelectItemPresenter<SelectItemView> presenter;
    /**
     * Filled only in multi-select mode, from the same extra key that fills selectedItem in single
     * mode.
     */
    public ArrayList<Selectable> selectedItems;

    public Selectable selectedItem;
    public SelectableListFragment singleSelectFragment;
    public MultiItemSelectorFragment multiSelectFragment;
    /**
     * Holds the int form of param_add_option_id for every type but Faculty, or -1 when the extra
     * is missing.
     */
    public int optionId;
    public boolean multiSelect;
    public AppConstants.AddOptionType optionType;
    /**
     * Stays -1 when param_batch_id is absent; it is passed as is to presenter.addSubject.
     */
    public int batchId = -1;
    public int courseKey = -1;
    public String topText = "";
    public InputDialog addOptionDialog;
    /**
     * Set only for Faculty, from the String form of param_add_option_id, and used to open the
     * co-owner and contacts screens.
     */
    public String batchCode;
    public String subjectKey;
    /**
     * These three values are passed unchanged to SelectableListFragment in single-select mode.
     */
    public boolean isFeeStructureSelection = false;
    public boolean showHeader= false;
    public String headerText= null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivitySelectBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // A category selection needs no option id
        if (getIntent() == null || !getIntent().hasExtra("param_add_option_type") || !getIntent().hasExtra("param_add_option_id") && (AppConstants.AddOptionType) getIntent().getSerializableExtra("param_add_option_type") != AppConstants.AddOptionType.Category) {
            // Because && binds tighter than ||, this exits when there is no intent, no option
            // type, or no option id for a type other than Category. For example, Category with no
            // id goes on, while Course with no id exits.
            showErrorAndExit();
            return;
        }

        selectables = getIntent().getParcelableArrayListExtra("param_selectable_list");
        optionType = (AppConstants.AddOptionType) getIntent().getSerializableExtra("param_add_option_type");
        isFeeStructureSelection = getIntent().getBooleanExtra("PARAM_IS_FEE_STRUCTURE_SELECTION", false);
        showHeader = getIntent().getBooleanExtra("PARAM_TO_SHOW_HEADER", false);
        headerText = getIntent().getStringExtra("PARAM_HEADER_TEXT");

        if (optionType == AppConstants.AddOptionType.Faculty) {
            // Faculty carries a batch code string in the option id extra, while the other types
            // carry an int.
            batchCode = getIntent().getStringExtra("param_add_option_id");
        } else {
            optionId = getIntent().getIntExtra("param_add_option_id", -1);
        }

        subjectKey = getIntent().getStringExtra("PARAM_ADD_SUBJECT_KEY");

        multiSelect = getIntent().getBooleanExtra("PARAM_MULTI_SELECTED", false);
        if (multiSelect) {
            // The param_selected_item key holds a list in multi mode and a single item otherwise,
            // matching the two result formats below.
            selectedItems = getIntent().getParcelableArrayListExtra("param_selected_item");
        } else {
            selectedItem = getIntent().getParcelableExtra("param_selected_item");
        }

        batchId = getIntent().getIntExtra("param_batch_id", -1);

        courseKey = getIntent().getIntExtra("PARAM_COURSE_KEY", -1);
        if (getIntent().hasExtra("PARAM_TOP_TEXT"))
            topText = getIntent().getStringExtra("PARAM_TOP_TEXT");

        injectDependencies();

        if (optionType == AppConstants.AddOptionType.Structure && selectables == null) {
            // Loading is asynchronous. The fragment appears later through onFeeStructuresAdded, so
            // the toolbar and fragment are not set up on this path yet.
            presenter.loadFeeStructures(presenter.getFeeStructureRequest());
        } else if (selectables == null) {
            // Any type other than Structure needs its list passed in.
            showErrorAndExit();
            return;
        } else {
            showSelectionFragment();
        }
    }

    public final void showSelectionFragment(){
        // When no subject key was passed, the literal "courseId" is sent to the presenter.
        String submoduleId = subjectKey == null ? "courseId" : subjectKey;
        presenter.loadSubjects(submoduleId);
        setupToolbarTitle();
        if (selectables.size() == 0) {
            // The empty view is shown, but the fragment is still added, so options added later can
            // appear in it.
            showEmptyView();
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (multiSelect) {
            multiSelectFragment = MultiItemSelectorFragment.newInstanceWithTopText(selectables, getString(R.string.done), true, topText);
            multiSelectFragment.setDoneListener(this::submitMultiSelection);
            transaction.replace(R.id.frame_layout, multiSelectFragment, MultiItemSelectorFragment.TAG).addToBackStack(MultiItemSelectorFragment.TAG);
        } else {
            singleSelectFragment = SelectableListFragment.newInstance(selectables, false, true,false, isFeeStructureSelection, showHeader, headerText);
            singleSelectFragment.setItemListener(this);
            singleSelectFragment.setReadyListener(this::submitSingleSelection);
            transaction.replace(R.id.frame_layout, singleSelectFragment, SelectableListFragment.TAG).addToBackStack(SelectableListFragment.TAG);
        }

        transaction.commit();

        // The preselection is applied from a back stack listener rather than directly, because
        // commit runs later and the fragment is not yet in place at this point.
        getSupportFragmentManager().addOnBackStackChangedListener(this::applySelection);
        // The input dialog is built here, so onAddNewOption's dialog path depends on this method
        // having run first.
        showAddNewDialog();
    }

    public final void clearAndReloadStructures() {
        if (selectables != null) {
            // Clearing first stops the reload from duplicating entries, since onFeeStructuresAdded
            // appends to this list.
            selectables.clear();
        }

        presenter.loadFeeStructures(presenter.getFeeStructureRequest());
    }

    public final void onAddNewOption() {
        if (optionType == AppConstants.AddOptionType.Structure) {
            // Request code 7532 is handled in onActivityResult, which reloads structures on
            // RESULT_OK.
            startActivityForResult(new Intent(this, FeeStructureActivity.class), 7532);
        } else if (optionType == AppConstants.AddOptionType.Faculty) {
            showAddOptionsSheet();
        } else {
            // Course, Subject and any other remaining type use the text input dialog.
            addOptionDialog.show(getSupportFragmentManager(), InputDialog.TAG);
        }
    }

    @Override
    public void onFeeStructuresAdded(ArrayList<FeeStructure> feeStructures) {
        if (selectables == null) {
            // The list is null here when structures were loaded because none were passed in.
            selectables = new ArrayList<>();
        }

        selectables.addAll(feeStructures);
        showSelectionFragment();
    }

    private void submitMultiSelection() {
        // Nothing happens when the fragment reports no selection, so the screen stays open.
        if (multiSelectFragment.getSelectedItems() != null)
            returnSelectedItems(multiSelectFragment.getSelectedItems());
    }

    private void submitSingleSelection() {
        if (singleSelectFragment.getSelectedItem() != null)
            returnSelectedItem(singleSelectFragment.getSelectedItem());
    }

    public final void injectDependencies() {
        getAppComponent().injectSelect(this);
        presenter.attachView(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater menuInflater = getMenuInflater();
        // The add menu is hidden only when the presenter can manage and the type is Category or
        // Faculty. For example, Course always shows add, and Category shows it only when canManage
        // is false.
        if ((optionType == AppConstants.AddOptionType.Category || (presenter.canManage() && optionType == AppConstants.AddOptionType.Faculty))
                && presenter.canManage()) {
            return true;
        } else {
            menuInflater.inflate(R.menu.menu_select_with_add, menu);
            return true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            cancelSelection();
            return true;
        } else if (item.getItemId() == R.id.option_add_new) {
            onAddNewOption();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onNameIdSelected(NameId item) {
        if ((multiSelect)) {
            // Adds to the fragment in use; the empty view is then hidden, since the list now has
            // an entry.
            multiSelectFragment.addItem(item);
        } else {
            singleSelectFragment.addNameId(item);
        }

        findViewById(R.id.empty_view).setVisibility(View.GONE);
    }

    @Override
    public void refreshList() {
        // Passes null to the presenter's refresh.
        presenter.refreshData(null);
    }

    @Override
    public void onBackPressed() {
        cancelSelection();
    }

    public final void cancelSelection() {
        Intent intent = new Intent();
        intent.putExtra("param_add_option_type", optionType);
        // Structure results never carry the list, matching the return methods below.
        if (optionType != AppConstants.AddOptionType.Structure) {
            intent.putParcelableArrayListExtra("param_selectable_list", selectables);
        }

        setResult(RESULT_CANCELED, intent);
        finish();
    }

    @Override
    public void onDestroy() {

        if (presenter != null) {
            presenter.detachView();
        }

        super.onDestroy();
    }

    public final void showEmptyView() {
        findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
        findViewById(R.id.courses_empty_imageView).setVisibility(View.GONE);
        findViewById(R.id.empty_view).setBackgroundColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.courses_empty_title_text)).setText(getString(R.string.no_add_option_type_added, optionType.getValue()));

        // A faculty list the user can manage gets no add prompt, consistent with the hidden menu
        // item; other cases wire the button to the same add flow as the menu.
        if (optionType == AppConstants.AddOptionType.Faculty && presenter.canManage()) {
            ((TextView) findViewById(R.id.courses__empty_subtitle_text)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.empty_button)).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.courses__empty_subtitle_text)).setText(getString(R.string.click_btn_add_option_type, optionType.getValue()));
            ((TextView) findViewById(R.id.empty_button)).setText(getString(R.string.item_day_new_tv_add_new_text));
            findViewById(R.id.empty_button).setOnClickListener(this::onAddOptionClicked);
        }
    }

    private void onAddOptionClicked(View view) {
        onAddNewOption();
    }

    public final void showErrorAndExit() {
        showToast(R.string.error_in_selection);
        finish();
    }

    public final void showAddNewDialog() {
        // The prompt names the option type through its value.
        addOptionDialog = InputDialog.newInstance(getString(R.string.create_new), getString(R.string.cancel), getString(R.string.add_new), getString(R.string.enter_add_option_type, optionType.getValue()), false, null);
        addOptionDialog.setListener(new InputDialogListener() {
            @Override
            public void onNegativeClick(String value) {
                // Clearing the input means the next time the dialog opens it starts empty.
                addOptionDialog.setInputText("");
                addOptionDialog.dismiss();
            }

            @Override
            public void onPositiveClick(String value) {
                // Only Course and Subject reach the presenter; for other types a positive click
                // just clears and closes the dialog.
                if (optionType == AppConstants.AddOptionType.Course) {
                    presenter.addCourse(value, optionId);
                } else if (optionType == AppConstants.AddOptionType.Subject) {
                    // batchId and courseKey are -1 when their extras were absent.
                    presenter.addSubject(value, optionId, batchId, courseKey);
                }

                addOptionDialog.setInputText("");
                addOptionDialog.dismiss();
            }
        });
    }

    public final void setupToolbarTitle() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // A close icon is used, and the up action cancels through onOptionsItemSelected.
        toolbar.setNavigationIcon(R.drawable.ic_close_cross);
        setSupportActionBar(toolbar);
        if (optionType == AppConstants.AddOptionType.Course) {
            getSupportActionBar().setTitle(getString(R.string.fragment_batch_info_tv_select_course_text));
        } else if (optionType == AppConstants.AddOptionType.Subject) {
            getSupportActionBar().setTitle(getString(R.string.select_subject));
        } else if (optionType == AppConstants.AddOptionType.Faculty) {
            getSupportActionBar().setTitle(R.string.select_faculty);
        } else if (optionType == AppConstants.AddOptionType.Category) {
            getSupportActionBar().setTitle(R.string.select_category);
        } else {
            // Structure and any type not matched above get the structure title.
            getSupportActionBar().setTitle(R.string.text_select_structure);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public final void openAddFromContacts() {
        // Shares request code 435 with the co-owner screen, so onActivityResult handles both
        // results in one branch.
        startActivityForResult(new Intent(this, AddStudentFromContactsActivity.class).putExtra("PARAM_BATCH_CODE", batchCode).putExtra("PARAM_ADD_FACULTY", true), 435);
    }

    public final void openCownerDetails(BatchOwner owner, boolean isNewCowner) {
        Intent intent = new Intent(this, CownerDetailsActivity.class);

        // A new model carrying only the batch code, which is all this screen knows about the
        // batch.
        BatchBaseModel batch = new BatchBaseModel();
        batch.setBatchCode(batchCode);

        intent.putExtra("param_batch_details", batch);
        if (isNewCowner) {
            // 78 is sent for a new co-owner; 79 is sent with the owner's details for an existing
            // one.
            intent.putExtra("param_cowner_type", 78);
        } else {
            intent.putExtra("param_cowner_type", 79);
            intent.putExtra("param_cowner_details", owner);
        }

        startActivityForResult(intent, 435);
    }

    public void showAddOptionsSheet() {
        BottomSheetDialog bottomSheet = new BottomSheetDialog(this);
        View sheetView = getLayoutInflater().inflate(R.layout.layout_bottomsheet_2_option_new, null);

        TextView tvOptionHeader = sheetView.findViewById(R.id.tv_option_header);
        TextView tvOption1 = sheetView.findViewById(R.id.tv_option_1);
        TextView tvOption2 = sheetView.findViewById(R.id.tv_option_2);
        View tvCancel = sheetView.findViewById(R.id.tv_cancel);

        tvOptionHeader.setText(getString(R.string.add_new_faculty));
        tvOption1.setText(getString(R.string.add_manually));
        tvOption2.setText(getString(R.string.add_from_contacts));

        tvOption1.setVisibility(View.VISIBLE);
        tvOption2.setVisibility(View.VISIBLE);
        tvOptionHeader.setVisibility(View.VISIBLE);

        tvOption1.setOnClickListener(view -> {
            onAddManuallyClicked(bottomSheet, view);
        });
        tvOption2.setOnClickListener(view -> {
            onAddFromContactsClicked(bottomSheet, view);
        });
        tvCancel.setOnClickListener(view -> {
            onCancelClicked(bottomSheet, view);
        });

        bottomSheet.setContentView(sheetView);
        bottomSheet.show();
    }

    private void onAddManuallyClicked(BottomSheetDialog bottomSheet, View view) {
        bottomSheet.dismiss();
        showAddOptionsSheetChoice(true);
    }

    private void onAddFromContactsClicked(BottomSheetDialog bottomSheet, View view) {
        bottomSheet.dismiss();
        showAddOptionsSheetChoice(false);
    }

    /**
     * Only dismisses the sheet and needs no activity state, so it is static.
     */
    public static void onCancelClicked(BottomSheetDialog bottomSheet, View view) {
        bottomSheet.dismiss();
    }

    public void showAddOptionsSheetChoice(boolean isAddManuallyClicked) {
        if (isAddManuallyClicked) {
            // Manual adding opens the co-owner screen with no owner and the new co-owner flag.
            openCownerDetails(null, true);
        } else {
            openAddFromContacts();
        }
    }

    /**
     * Runs on every back stack change, so it reapplies the preselection passed in the intent
     * whenever the stack changes.
     */
    private void applySelection() {
        if (multiSelect) {
            if (selectedItems != null)
                multiSelectFragment.setSelectedItems(selectedItems);
        } else {
            if (selectedItem != null)
                singleSelectFragment.selectItem(selectedItem);
        }
    }

    public final void returnSelectedItem(Selectable selectedItem) {
        Intent intent = new Intent();
        // Sends the option type and, for non-structure types, the list so the caller can keep any
        // options added here.
        intent.putExtra("param_selected_item", selectedItem);
        intent.putExtra("param_add_option_type", optionType);
        if (optionType != AppConstants.AddOptionType.Structure) {
            intent.putParcelableArrayListExtra("param_selectable_list", selectables);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    public final void returnSelectedItems(ArrayList<Selectable> selectedItems) {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("param_selected_item", selectedItems);
        intent.putExtra("param_add_option_type", optionType);
        // Echoes the multi-select flag so the caller can tell the list result from the single-item
        // form.
        intent.putExtra("PARAM_MULTI_SELECTED", multiSelect);
        if (optionType != AppConstants.AddOptionType.Structure) {
            intent.putParcelableArrayListExtra("param_selectable_list", selectables);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 7532) {
            if (resultCode == RESULT_OK) {
                // Only a successful return from the fee structure screen triggers a reload; a
                // cancel leaves the list as it is.
                clearAndReloadStructures();
            }
        } else if (requestCode == 435) {
            if (resultCode == RESULT_OK) {
                // When the result carries a single co-owner, that is used and any list is ignored;
                // otherwise each entry of the list is added to the fragment in use.
                if ( data.getParcelableExtra("PARAM_ADDED_COWNER_DETAILS") != null) {
                    NameId addedCowner = data.getParcelableExtra("PARAM_ADDED_COWNER_DETAILS");

                    if (multiSelect) {
                        multiSelectFragment.addItem(addedCowner);
                    } else {
                        singleSelectFragment.addNameId(addedCowner);
                    }

                } else if (data.getParcelableArrayListExtra("PARAM_ADDED_NAME_ID") != null) {
                    ArrayList<NameId> addedNameId = data.getParcelableArrayListExtra("PARAM_ADDED_NAME_ID");

                    for (NameId nameId : addedNameId) {
                        if (multiSelect) {
                            multiSelectFragment.addItem(nameId);
                        } else {
                            singleSelectFragment.addNameId(nameId);
                        }
                    }
                }
            }
        }
    }
}
