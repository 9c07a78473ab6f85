/*
 * Shows and edits the settings of one batch: the owner, the co-owners, the co-owner permission
 * switches and the batch actions (edit info, edit timings, reorder tabs, duplicate, delete,
 * archive, unarchive). The batch arrives as the "param_batch_details" extra, and the presenter is
 * injected and attached only after that extra is found. Setup asks the presenter for the batch
 * settings, and the presenter answers through the view callbacks, which fill the owner row, the
 * co-owner list and the permission list and apply the archive state. Edit info, edit timings and
 * duplicate do not do the work here; each finishes with its own result code and the co-owner
 * settings, so the calling screen does it. Delete, archive, unarchive and co-owner changes go
 * through the presenter, and the screen refreshes by fetching the settings again.
 */
package co.valmera.app.ui.tutor.batchdetails.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import co.valmera.app.R;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.data.model.batch.list.BatchCoownerSettings;
import co.valmera.app.data.model.batch.list.BatchCoownerSettingsModel;
import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.data.model.batch.settings.BatchOwner;
import co.valmera.app.data.model.batch.settings.BatchSettingsModel;
import co.valmera.app.data.model.batchV2.ArchiveBatchesResponse;
import co.valmera.app.data.model.jwplayer.HelpVideoData;
import co.valmera.app.ui.common.userprofile.UserProfileActivity;
import co.valmera.app.ui.tutor.batchdetails.settings.batchTabsSettings.BatchTabsSettingsActivity;
import co.valmera.app.ui.tutor.batchdetails.settings.coownerdetails.CownerDetailsActivity;
import co.valmera.app.ui.tutor.batchdetails.students.addstudent.addfromcontacts.AddStudentFromContactsActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import batchsettings.BatchSettingsView;
import batchsettings.MvpPresenter;

import java.util.ArrayList;
import java.util.HashMap;

import javax.inject.Inject;

import analytics.AnalyticsTracker;

import sheets.PremiumPlanSheet;

import utils.ViewUtils;

import utils.AppConstants;
import utils.DeeplinkNavigator;
import utils.ErrorLogger;
import utils.ImageLoader;

import databinding.ActivityBatchSettingsBinding;

import dialogs.ConfirmDialog;

/**
 * Listens both for clicks on the action rows and for checked changes on the permission switches;
 * each action checks on its own whether the current user is the batch owner before it acts.
 */
public class BatchSettingsActivity extends BaseActivity implements BatchSettingsView, CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Injected in injectDependencies, which runs only when the batch extra is present, so it stays
     * null if onCreate finishes early.
     */
    @Inject
    public MvpPresenter<BatchSettingsView> presenter;

    /**
     * Batch read from the intent; its archive flag is overwritten from loaded settings, and the
     * other actions read it.
     */
    public BatchList batchList;
    /**
     * Permission entries from the last settings load; null until onBatchSettingsLoaded runs, and
     * returned to the caller in every finishing result that carries settings.
     */
    public ArrayList<BatchCoownerSettingsModel> coownerSettings;
    /**
     * View binding inflated in onCreate; every view access in this class goes through it.
     */
    public ActivityBatchSettingsBinding binding;
    /**
     * Co-owner rows; created empty in setupViews and filled by updateOwners after each load.
     */
    public BatchOwnerAdapter coownerAdapter;
    /**
     * Rebuilt from coownerSettings by each setupPermissionsList call, so it is null until the
     * first load.
     */
    public BatchSettingsAdapter permissionsAdapter;
    /**
     * First help video of the batch-settings type found in setupHelpVideo, or null when none
     * matches.
     */
    public HelpVideoData helpVideo = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Binding and content view are set before the extra check, so the layout exists even when
        // the screen closes straight away.
        super.onCreate(savedInstanceState);
        binding = ActivityBatchSettingsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Without batch details nothing can be loaded, so the screen shows an error toast and
        // closes before injection or view setup.
        if (getIntent() != null && getIntent().getParcelableExtra("param_batch_details") != null) {
            batchList = getIntent().getParcelableExtra("param_batch_details");
            injectDependencies();
            setupViews();
        } else {
            showToast(getString(R.string.error_in_displaying_settings));
            finish();
        }
    }

    /**
     * Injects the presenter and attaches this view; must run before setupViews, which calls the
     * presenter at once.
     */
    public final void injectDependencies() {
        getAppComponent().inject(this);
        presenter.onAttach(this);
    }


    /**
     * Sets up the toolbar, the co-owner list, the visibility rules that depend on the user and the
     * organization, and the click listeners, then starts the first settings fetch whose answer
     * arrives in onBatchSettingsLoaded.
     */
    public final void setupViews() {
        setupToolbar();
        if (presenter.shouldHideDuplicateOption())
            binding.llDuplicate.setVisibility(View.GONE);
        // The co-owner list does not scroll by itself, so its rows scroll with the rest of the
        // screen.
        binding.rvCoowners.setHasFixedSize(true);
        ViewCompat.setNestedScrollingEnabled(binding.rvCoowners, false);
        binding.rvCoowners.setLayoutManager(new LinearLayoutManager(this));
        // Starts with an empty list; the edit action on a row opens the remove-faculty sheet for
        // that tutor, and the delete action has no body.
        coownerAdapter = new BatchOwnerAdapter(this, new ArrayList<>(), new BatchOwnerAdapter.OwnerClickListener() {
            @Override
            public void onOwnerEditClicked(BatchOwner owner) {
                showCoownerOptions(owner.getTutorId());

            }

            @Override
            public void onOwnerDeleteClicked(BatchOwner owner) {

            }
        });
        binding.rvCoowners.setAdapter(coownerAdapter);

        // Only the batch owner sees the co-owner title and list.
        if (presenter.isCurrentUser(batchList.getOwnerId())) {
            binding.tvCoownersTitle.setVisibility(View.VISIBLE);
            binding.rvCoowners.setVisibility(View.VISIBLE);
        } else {
            binding.rvCoowners.setVisibility(View.GONE);
            binding.tvCoownersTitle.setVisibility(View.GONE);
        }

        // loadData runs before the help videos are read in setupHelpVideo, and fetchBatchSettings
        // fills the settings section once it answers.
        presenter.loadData();
        presenter.fetchBatchSettings(batchList.getBatchCode());
        setupHelpVideo();

        // The add-faculty link is shown only while faculty management is not disabled; without
        // organization settings its visibility stays as the layout set it.
        if (presenter.getOrgSettings() != null) {
            binding.tvAddCoOwner.setVisibility(ViewUtils.visibleIf(!presenter.isFacultyManagementDisabled()));
        }
        // With faculty management disabled, the permission list, its card and its header are
        // hidden and the list never gets a layout manager.
        if (presenter.isFacultyManagementDisabled()) {
            binding.rvCoownerSettings.setVisibility(View.GONE);
            binding.permissionsCard.setVisibility(View.GONE);
            binding.permissionsHeader.setVisibility(View.GONE);
        } else {
            binding.rvCoownerSettings.setLayoutManager(new LinearLayoutManager(this));
        }
        binding.tvFacultyManagementInfo.setVisibility(ViewUtils.visibleIf(presenter.isFacultyManagementDisabled()));
        // Reorder tabs is hidden only when organization settings exist and mark the batch as
        // restricted; with no organization settings it stays visible.
        binding.llReorderTabs.setVisibility(presenter.getOrgSettings() != null && ViewUtils.isEnabled(presenter.getOrgSettings().getIsRestrictedBatchEnabled()) ? View.GONE : View.VISIBLE);
        setClickListeners();
    }

    /**
     * Every action row and the add-faculty link share this activity as listener, and onClick tells
     * them apart by view id.
     */
    public final void setClickListeners() {
        binding.llReorderTabs.setOnClickListener(this);
        binding.llEditInfo.setOnClickListener(this);
        binding.llEditTimings.setOnClickListener(this);
        binding.llDuplicate.setOnClickListener(this);
        binding.llDelete.setOnClickListener(this);
        binding.llArchiveBatch.setOnClickListener(this);
        binding.llUnarchiveBatch.setOnClickListener(this);
        binding.tvAddCoOwner.setOnClickListener(this);
    }

    /**
     * Nothing happens when the presenter has no help videos, and the layout keeps its own
     * visibility.
     */
    public final void setupHelpVideo() {
        if (presenter.getHelpVideos() != null) {
            for (HelpVideoData hv : presenter.getHelpVideos()) {
                // The loop stops at the first non-null entry of the batch-settings type, so later
                // matches are ignored.
                if (hv != null && hv.getType().equals(AppConstants.HelpVideoType.BATCH_SETTINGS.getValue())) {
                    helpVideo = hv;
                    break;
                }
            }
            // The help row is shown only to tutors and only when a match was found; otherwise it
            // is hidden.
            if (helpVideo != null && presenter.isTutor()) {
                binding.layoutHelpVideos.getRoot().setVisibility(View.VISIBLE);
                binding.layoutHelpVideos.tvHelpText.setText(helpVideo.getButtonText());
            } else {
                binding.layoutHelpVideos.getRoot().setVisibility(View.GONE);
            }
            // The click listener is set even when the row is hidden; it is reachable only when the
            // row shows, which means helpVideo is not null.
            binding.layoutHelpVideos.getRoot().setOnClickListener(view -> onHelpVideoClicked(view));
        }
    }

    private void onHelpVideoClicked(View view) {
        DeeplinkNavigator.DeeplinkHandler.openHelpVideo(this, helpVideo);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 435 is the one both openAddFromContacts and openCownerDetails use, so a
        // successful add or edit of a co-owner fetches the settings again.
        if (requestCode == 435 && resultCode == Activity.RESULT_OK) {
            presenter.fetchBatchSettings(batchList.getBatchCode());
        }
    }

    /**
     * Back and the toolbar up button both finish with RESULT_OK and the current co-owner settings.
     */
    @Override
    public void onBackPressed() {
        finishWithCoownerSettings();
    }

    /**
     * The switch value is not read here; for a user who is not the owner the change is refused and
     * the permission list is rebuilt from coownerSettings. For the owner nothing happens here, and
     * permission updates are sent from the adapter callback in setupPermissionsList.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (!presenter.isCurrentUser(batchList.getOwnerId())) {
            onError(R.string.setting_access_error);
            setupPermissionsList();
        }
    }

    @Override
    public void onClick(View view) {
        // View ids with no case here do nothing.
        switch (view.getId()) {
            case R.id.tv_add_co_owner:
                showAddFacultyOptions();
                break;
            case R.id.ll_reorder_tabs:
                onReorderTabsClicked();
                break;
            case R.id.ll_edit_info:
                editBatchInfo();
                break;
            case R.id.ll_duplicate:
                duplicateBatch();
                break;
            case R.id.ll_edit_timings:
                editBatchTimings();
                break;
            case R.id.ll_delete:
                deleteBatch();
                break;
            case R.id.ll_archive_batch:
                archiveBatch();
                break;
            case R.id.ll_unarchive_batch:
                unarchiveBatch();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finishWithCoownerSettings();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // The null check covers the early finish in onCreate, where injection never ran.
        if (presenter != null)
            presenter.onDetach();
        super.onDestroy();
    }

    /**
     * Applies one settings load: owner row, archive flag, co-owners, permissions, archive look and
     * switch listeners. setupPermissionsList runs before updateArchiveState so the lock mode
     * reaches the new adapter, and the empty-state row is set last from the adapter's count.
     */
    @Override
    public void onBatchSettingsLoaded(BatchSettingsModel.BatchSettings batchSettings) {
        ArrayList<BatchOwner> owner = batchSettings.getOwner();
        // The owner list must hold at least one entry; only the first is shown.
        bindOwner(owner.get(0));

        // An archive value of -1 keeps the flag that came with the intent; any other value
        // replaces it.
        if (batchSettings.getInfo().isArchive() != -1)
            batchList.setIsArchive(batchSettings.getInfo().isArchive());

        coownerAdapter.updateOwners(batchSettings.getCowners());
        coownerSettings = batchSettings.getBatchCoownerSettings();
        setupPermissionsList();
        updateArchiveState();
        setSwitchListeners();
        // The no-co-owners message shows when the adapter holds zero rows.
        binding.llNoCoowners.setVisibility(ViewUtils.visibleIf(coownerAdapter.getItemCount() <= 0));

    }

    @Override
    public void onPermissionUpdated(BatchCoownerSettings.PERMISSIONS permission) {

    }

    /**
     * After a failed update the list is rebuilt from coownerSettings, so the shown switches come
     * from that list again.
     */
    @Override
    public void onPermissionUpdateFailed(BatchCoownerSettings.PERMISSIONS permission) {
        showToast(getString(R.string.permission_update_failed));
        setupPermissionsList();
    }

    /**
     * Makes a new adapter on every call and attaches it, so any earlier adapter and its state are
     * dropped.
     */
    public final void setupPermissionsList() {
        permissionsAdapter = new BatchSettingsAdapter(this, coownerSettings, new BatchSettingsAdapter.BatchSettingsListener() {
            @Override
            public void onSettingChanged(BatchCoownerSettingsModel model) {
                Log.d("ONBatchClicked", "Yes");
                // Maps each entry type string to a permission and sends it with enabled true only
                // when the value is exactly 1; a type not listed here sends nothing.
                switch (model.getType()) {
                    case "BATCH":
                        presenter.updateCoownerPermission(batchList.getBatchCode(), BatchCoownerSettings.PERMISSIONS.BATCH_EDIT, model.getValue() == 1);
                        break;
                    case "STUDENT":
                        presenter.updateCoownerPermission(batchList.getBatchCode(), BatchCoownerSettings.PERMISSIONS.STUDENT_MANAGEMENT, model.getValue() == 1);
                        break;
                    case "VIDEO":
                        presenter.updateCoownerPermission(batchList.getBatchCode(), BatchCoownerSettings.PERMISSIONS.RESOURCE_MANAGEMENT, model.getValue() == 1);
                        break;
                    case "TEST":
                        presenter.updateCoownerPermission(batchList.getBatchCode(), BatchCoownerSettings.PERMISSIONS.TEST, model.getValue() == 1);
                        break;
                    case "STUDYMATERIAL":
                        presenter.updateCoownerPermission(batchList.getBatchCode(), BatchCoownerSettings.PERMISSIONS.STUDY_MATERIAL_MANAGEMENT, model.getValue() == 1);
                        break;
                    case "ANNOUNCEMENT":
                        presenter.updateCoownerPermission(batchList.getBatchCode(), BatchCoownerSettings.PERMISSIONS.ANNOUNCEMENT, model.getValue() == 1);
                        break;
                    case "ATTENDANCE":
                        presenter.updateCoownerPermission(batchList.getBatchCode(), BatchCoownerSettings.PERMISSIONS.ATTENDANCE, model.getValue() == 1);
                        break;
                    case "ASSIGNMENT":
                        presenter.updateCoownerPermission(batchList.getBatchCode(), BatchCoownerSettings.PERMISSIONS.HOMEWORK_MANAGEMENT, model.getValue() == 1);
                        break;
                }
            }
        });

        binding.rvCoownerSettings.setAdapter(permissionsAdapter);
    }

    public final void setupToolbar() {
        // The toolbar is found by id rather than through the binding; the back icon and up button
        // send the user to onOptionsItemSelected with android.R.id.home.
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.batch_settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * After an error message the settings are fetched again so the screen shows the state the
     * presenter reports.
     */
    @Override
    public void onBatchError(String message) {
        showToast(message);
        presenter.fetchBatchSettings(batchList.getBatchCode());
    }

    @Override
    public void onBatchDeleted() {
        showToast(getString(R.string.batch_deletion_successful));
        finishAfterDelete();
    }

    /**
     * Result 12322 with an empty intent; it is used both after a delete and when the archive check
     * returns a status other than 0.
     */
    public final void finishAfterDelete() {
        setResult(12322, new Intent());
        finish();
    }

    /**
     * Result 12326, with the settings put in as a parcelable list, unlike the other finishing
     * methods.
     */
    public final void finishWithDuplicate() {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("param_coowner_settings", coownerSettings);
        setResult(12326, intent);
        finish();
    }

    public final void finishWithCoownerSettings() {
        Intent intent = new Intent();
        // With an ArrayList this call picks the Serializable form of putExtra, so a caller must
        // read the extra the same way for this result.
        intent.putExtra("param_coowner_settings", coownerSettings);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Sheet for a co-owner row: the header and the view-profile option are hidden, so only remove
     * faculty and cancel can be used.
     */
    public void showCoownerOptions(Integer tutorId) {
        BottomSheetDialog optionsDialog = new BottomSheetDialog(this);
        View sheetView = getLayoutInflater().inflate(R.layout.layout_bottomsheet_2_option_new, null);
        LinearLayout llHeader = sheetView.findViewById(R.id.ll_header);
        TextView tvOption1 = sheetView.findViewById(R.id.tv_option_1);
        TextView tvOption2 = sheetView.findViewById(R.id.tv_option_2);
        TextView tvCancel = sheetView.findViewById(R.id.tv_cancel);
        llHeader.setVisibility(View.GONE);
        tvOption1.setText(R.string.view_profile);
        tvOption2.setText(R.string.remove_faculty);

        tvOption1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_user_vector, 0, 0, 0);
        tvOption2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_delete_new2, 0, 0, 0);

        tvOption1.setVisibility(View.GONE);
        tvOption2.setVisibility(View.VISIBLE);

        tvOption1.setOnClickListener(view -> onViewProfileClicked(optionsDialog, tutorId, view));
        tvOption2.setOnClickListener(view -> onRemoveFacultyClicked(tutorId, optionsDialog, view));
        tvCancel.setOnClickListener(view -> onRemoveOptionsCancelClicked(optionsDialog, view));
        optionsDialog.setContentView(sheetView);
        optionsDialog.show();

    }

    /**
     * Logs which way faculty is added, closes the sheet, then runs the same owner check as the
     * contacts path.
     */
    private void onAddManuallyClicked(BottomSheetDialog bottomSheetDialog, View view) {
        trackEvent("batch_settings_add_faculty", batchList, "Add Manually");
        bottomSheetDialog.dismiss();
        onAddFacultyChosen(true);

    }

    private void onAddFromContactsClicked(BottomSheetDialog bottomSheetDialog, View view) {
        trackEvent("batch_settings_add_faculty", batchList, "Add from Contacts");
        bottomSheetDialog.dismiss();
        onAddFacultyChosen(false);
    }

    /**
     * Static because it uses only the dialog passed to it.
     */
    public static void onAddOptionsCancelClicked(BottomSheetDialog bottomSheetDialog, View view) {
        bottomSheetDialog.dismiss();
    }

    /**
     * Logs the opening of the sheet without a method, then offers manual entry or contacts; each
     * choice logs again with its own method label.
     */
    public void showAddFacultyOptions() {
        trackEvent("batch_settings_add_faculty_click", batchList, null);
        BottomSheetDialog optionsDialog = new BottomSheetDialog(this);
        View sheetView = getLayoutInflater().inflate(R.layout.layout_bottomsheet_2_option_new, null);
        TextView tvHeader = sheetView.findViewById(R.id.tv_option_header);
        TextView tvOption1 = sheetView.findViewById(R.id.tv_option_1);
        TextView tvOption2 = sheetView.findViewById(R.id.tv_option_2);
        TextView tvCancel = sheetView.findViewById(R.id.tv_cancel);
        tvHeader.setText(R.string.add_new_faculty);
        tvOption1.setText(R.string.add_manually);
        tvOption2.setText(R.string.add_from_contacts);
        tvOption1.setVisibility(View.VISIBLE);
        tvOption2.setVisibility(View.VISIBLE);
        tvHeader.setVisibility(View.VISIBLE);
        tvOption1.setOnClickListener(view -> onAddManuallyClicked(optionsDialog, view));
        tvOption2.setOnClickListener(view -> onAddFromContactsClicked(optionsDialog, view));
        tvCancel.setOnClickListener(view -> onAddOptionsCancelClicked(optionsDialog, view));
        optionsDialog.setContentView(sheetView);
        optionsDialog.show();
    }

    /**
     * Only the batch owner may add faculty; true opens an empty co-owner form, false opens the
     * contacts picker.
     */
    public void onAddFacultyChosen(boolean isNewTutor) {
        if (presenter.isCurrentUser(batchList.getOwnerId())) {
            if (isNewTutor)
                openCownerDetails(null, true);
            else
                openAddFromContacts();
        } else
            onError(R.string.faculty_access_error);
    }

    /**
     * Reuses the contacts screen with PARAM_ADD_FACULTY set to true and request code 435, so
     * onActivityResult refreshes on success.
     */
    public final void openAddFromContacts() {
        startActivityForResult(new Intent(this, AddStudentFromContactsActivity.class)
                        .putExtra("PARAM_BATCH_CODE", batchList.getBatchCode())
                        .putExtra("PARAM_ADD_FACULTY", true)
                        .putExtra("PARAM_BATCH_ID", batchList.getBatchId())
                , 435);
    }

    /**
     * Type 78 marks a new co-owner with no details; type 79 marks an existing one and passes its
     * details. Both use request code 435.
     */
    public final void openCownerDetails(BatchOwner cowner, boolean isNewTutor) {
        Intent intent = new Intent(this, CownerDetailsActivity.class);
        intent.putExtra("param_batch_details", batchList);

        if (isNewTutor)
            intent.putExtra("param_cowner_type", 78);
        else {
            intent.putExtra("param_cowner_type", 79);
            intent.putExtra("param_cowner_details", cowner);
        }
        startActivityForResult(intent, 435);
    }

    private void onViewProfileClicked(BottomSheetDialog bottomSheetDialog, Integer tutorId, View view) {
        bottomSheetDialog.dismiss();
        // The tutor id becomes a string by concatenation, so a null id becomes the text "null".
        startActivity(UserProfileActivity.Companion.createIntent(this, "" + tutorId));
    }

    /**
     * The bottom sheet closes as soon as the confirmation shows; only the positive button asks the
     * presenter to remove the tutor from this batch id.
     */
    private void onRemoveFacultyClicked(Integer tutorId, BottomSheetDialog bottomSheetDialog, View view) {
        new ConfirmDialog(BatchSettingsActivity.this, 4, R.drawable.ic_delete_dialog,
                getString(R.string.remove_confirmation), getString(R.string.are_you_sure_to_remove_faculty),
                getString(R.string.yes_remove), new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onPositiveClick(int from) {
                presenter.removeCoowner(batchList.getBatchId(), tutorId);
            }

            @Override
            public void onNegativeClick(int from) {

            }
        }, true, getString(R.string.cancel), true).show();
        bottomSheetDialog.dismiss();
    }

    public static void onRemoveOptionsCancelClicked(BottomSheetDialog bottomSheetDialog, View view) {
        bottomSheetDialog.dismiss();
    }

    /**
     * Fills name, mobile and picture, and always hides the owner's own options menu.
     */
    public final void bindOwner(BatchOwner owner) {
        binding.layoutOwner.tvOwnerName.setText(owner.getName());
        binding.layoutOwner.tvOwnerMobile.setText(owner.getMobile());
        ImageLoader.loadProfileImage(binding.layoutOwner.ivOwnerImage, owner.getImageUrl(), owner.getName());
        binding.layoutOwner.ownerOptions.setVisibility(View.GONE);
    }

    /**
     * Set after each load, so the switches report to onCheckedChanged from then on.
     */
    public final void setSwitchListeners() {
        binding.switchBatch.setOnCheckedChangeListener(this);
        binding.switchVideo.setOnCheckedChangeListener(this);
        binding.switchTest.setOnCheckedChangeListener(this);
        binding.switchAttendance.setOnCheckedChangeListener(this);
        binding.switchAnnouncement.setOnCheckedChangeListener(this);
        binding.switchStudyMaterial.setOnCheckedChangeListener(this);
        binding.switchStudent.setOnCheckedChangeListener(this);
    }

    /**
     * Passes the archive flag to the permission adapter when one exists, then dims the edit rows
     * and swaps archive for unarchive when the flag is 1. Any other value gives full opacity and
     * shows archive.
     */
    public final void updateArchiveState() {
        if (permissionsAdapter != null) {
            permissionsAdapter.setLockMode(batchList.getIsArchive());
        }
        if (batchList.getIsArchive() == 1) {
            binding.llEditInfo.setAlpha(.5f);
            binding.llEditTimings.setAlpha(.5f);
            binding.llDuplicate.setAlpha(.5f);
            binding.llReorderTabs.setAlpha(.5f);
            binding.llUnarchiveBatch.setVisibility(View.VISIBLE);
            binding.llArchiveBatch.setVisibility(View.GONE);

        } else {
            binding.llEditInfo.setAlpha(1f);
            binding.llEditTimings.setAlpha(1f);
            binding.llDuplicate.setAlpha(1f);
            binding.llReorderTabs.setAlpha(1f);
            binding.llUnarchiveBatch.setVisibility(View.GONE);
            binding.llArchiveBatch.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Archived batches (flag 1) ignore the tap with no message. The owner opens the tab settings
     * at once; another user needs at least one BATCH entry whose value is 1.
     */
    public void onReorderTabsClicked() {
        if (batchList.getIsArchive() != 1) {
            if (presenter.isCurrentUser(batchList.getOwnerId())) {
                startActivity(new Intent(this, BatchTabsSettingsActivity.class)
                        .putExtra("PARAM_BATCH_CODE", batchList.getBatchCode()));
            } else {
                boolean granted = false;
                // Any matching entry is enough, and a later entry with value 0 does not clear
                // granted.
                for (BatchCoownerSettingsModel cos : coownerSettings) {
                    if (cos.getType().equals("BATCH") && cos.getValue() == 1)
                        granted = true;
                }
                if (granted)
                    startActivity(new Intent(this, BatchTabsSettingsActivity.class)
                            .putExtra("PARAM_BATCH_CODE", batchList.getBatchCode()));
                else
                    onError(R.string.faculty_access_error);
            }
        }
    }

    /**
     * Same archive and access rule as reorder tabs; when allowed the screen closes and the caller
     * opens the editor.
     */
    public void editBatchInfo() {
        if (batchList.getIsArchive() != 1) {
            if (presenter.isCurrentUser(batchList.getOwnerId())) {
                finishWithEditInfo();
            } else {
                boolean granted = false;
                for (BatchCoownerSettingsModel cos : coownerSettings) {
                    if (cos.getType().equals("BATCH") && cos.getValue() == 1)
                        granted = true;
                }
                if (granted)
                    finishWithEditInfo();
                else
                    onError(R.string.faculty_access_error);
            }
        }
    }

    /**
     * Result 12311 with the co-owner settings.
     */
    public final void finishWithEditInfo() {
        Intent intent = new Intent();
        intent.putExtra("param_coowner_settings", coownerSettings);
        setResult(12311, intent);
        finish();
    }

    /**
     * Does nothing for archived batches or when duplication is not enabled; without the plan
     * rights a premium sheet shows, and only the owner may duplicate.
     */
    public void duplicateBatch() {
        if (batchList.getIsArchive() != 1 && presenter.isDuplicateBatchEnabled()) {
            if (presenter.canDuplicateBatch()) {
                if (presenter.isCurrentUser(batchList.getOwnerId())) {
                    finishWithDuplicate();
                } else {
                    showError(getString(R.string.you_cannot_duplicate_batch));
                }
            } else {
                new PremiumPlanSheet().show(getSupportFragmentManager(), PremiumPlanSheet.TAG);
            }
        }
    }

    public void editBatchTimings() {
        if (batchList.getIsArchive() != 1) {
            if (presenter.isCurrentUser(batchList.getOwnerId())) {
                finishWithEditTimings();
            } else {
                // Faculty may edit timings when batch edit permission is granted.
                boolean granted = false;
                // Here granted takes the value of the last BATCH entry in the list, so a later
                // entry with value 0 overrides an earlier 1.
                for (BatchCoownerSettingsModel cos : coownerSettings) {
                    if (cos.getType().equals("BATCH"))
                        granted = cos.getValue() == 1;
                }
                if (granted)
                    finishWithEditTimings();
                else
                    onError(R.string.faculty_access_error);
            }
        }
    }

    /**
     * Result 12321 with the co-owner settings.
     */
    public final void finishWithEditTimings() {
        Intent intent = new Intent();
        intent.putExtra("param_coowner_settings", coownerSettings);
        setResult(12321, intent);
        finish();
    }

    /**
     * Only the owner gets the confirmation; the presenter deletes on the positive button, and
     * success comes back through onBatchDeleted.
     */
    public void deleteBatch() {
        if (presenter.isCurrentUser(batchList.getOwnerId())) {
            new ConfirmDialog(BatchSettingsActivity.this, 4, R.drawable.ic_delete_dialog,
                    getString(R.string.delete_batch),
                    getString(R.string.all_students_attedance_will_be_deleted), getString(R.string.yes_delete),
                    new ConfirmDialog.ConfirmDialogListener() {
                        @Override
                        public void onPositiveClick(int from) {
                            presenter.deleteBatch(batchList.getBatchCode());
                        }

                        @Override
                        public void onNegativeClick(int from) {

                        }
                    }, true, getString(R.string.cancel), true).show();

        } else
            showError(getString(R.string.you_cannot_delte_batch));

    }

    /**
     * Returns true for the owner; otherwise shows the access error, rebuilds the permission list
     * and returns false.
     */
    public boolean checkOwnerAccess() {

        if (!presenter.isCurrentUser(batchList.getOwnerId())) {
            onError(R.string.setting_access_error);
            setupPermissionsList();
            return false;
        } else {
            return true;
        }
    }

    /**
     * First archive request, with YES then NO as the two flags; the presenter answers through
     * onArchiveCheckResult, and the confirm paths there repeat the call with YES and YES.
     */
    public void archiveBatch() {
        if (presenter.isCurrentUser(batchList.getOwnerId())) {
            presenter.updateArchiveStatus(batchList.getBatchCode(), AppConstants.YesNo.YES.getValue(), AppConstants.YesNo.NO.getValue());
        } else
            showError(getString(R.string.you_cannot_archive));

    }

    /**
     * Status 0 leads to a confirmation step, and any other status closes the screen with the
     * delete result.
     */
    @Override
    public void onArchiveCheckResult(ArchiveBatchesResponse.ArchiveData data, int status) {
        if (status == 0) {
            // Pending tests or assignments are listed before archiving
            if (data.getAssignmentCount() + data.getOfflineTestCount() + data.getOnlineTestCount() > 0) {
                BottomSheetDialog optionsDialog = new BottomSheetDialog(this);
                View sheetView = getLayoutInflater().inflate(R.layout.layout_bottomsheet_archive, null);
                TextView tvTitleOnline = sheetView.findViewById(R.id.tv_online_test);
                TextView tvTitleOffline = sheetView.findViewById(R.id.tv_offline_test);
                TextView tvTitleAssignments = sheetView.findViewById(R.id.tv_assignments);
                Button btnConfirm = sheetView.findViewById(R.id.btn_bottom);
                ImageView ivClose = sheetView.findViewById(R.id.iv_close);

                tvTitleOnline.setText(String.format("%d", data.getOnlineTestCount()));
                tvTitleOffline.setText(String.format("%d", data.getOfflineTestCount()));
                tvTitleAssignments.setText(String.format("%d", data.getAssignmentCount()));

                // Confirm sends the archive request but does not close the sheet; only the close
                // icon does.
                btnConfirm.setOnClickListener(view -> onArchiveConfirmClicked(view));
                ivClose.setOnClickListener(view -> onArchiveCloseClicked(optionsDialog, view));

                optionsDialog.setContentView(sheetView);
                optionsDialog.show();

            } else {
                // With nothing pending, a plain confirmation dialog sends the same YES, YES
                // request on its positive button.
                ConfirmDialog cd = new ConfirmDialog(BatchSettingsActivity.this, 4, R.drawable.ic_archive_dialog,
                        getString(R.string.archive_confirmation), getString(R.string.you_are_about_to_archive),
                        getString(R.string.yes_arhive),
                        new ConfirmDialog.ConfirmDialogListener() {
                            @Override
                            public void onPositiveClick(int from) {
                                presenter.updateArchiveStatus(batchList.getBatchCode(), AppConstants.YesNo.YES.getValue(), AppConstants.YesNo.YES.getValue());

                            }

                            @Override
                            public void onNegativeClick(int from) {

                            }
                        }, true, getString(R.string.cancel), true);
                cd.show();

            }
        } else {
            finishAfterDelete();
        }

    }

    /**
     * Same request as the plain dialog's positive button.
     */
    private void onArchiveConfirmClicked(View view) {
        presenter.updateArchiveStatus(batchList.getBatchCode(), AppConstants.YesNo.YES.getValue(), AppConstants.YesNo.YES.getValue());
    }

    public static void onArchiveCloseClicked(BottomSheetDialog optionsDialog, View view) {
        optionsDialog.dismiss();
    }

    /**
     * Only the owner gets the confirmation, whose positive button sends NO then YES as the two
     * flags.
     */
    public void unarchiveBatch() {
        if (presenter.isCurrentUser(batchList.getOwnerId())) {
            new ConfirmDialog(BatchSettingsActivity.this, 4, R.drawable.ic_unarchive_dialog,
                    getString(R.string.unarchive_confirmation),
                    getString(R.string.you_are_about_to_unarchive), getString(R.string.yes_unarchive),
                    new ConfirmDialog.ConfirmDialogListener() {
                        @Override
                        public void onPositiveClick(int from) {
                            presenter.updateArchiveStatus(batchList.getBatchCode(), AppConstants.YesNo.NO.getValue(), AppConstants.YesNo.YES.getValue());
                        }

                        @Override
                        public void onNegativeClick(int from) {

                        }
                    }, true, getString(R.string.cancel), true).show();

        } else {
            onError(R.string.you_cannot_archive);
        }
    }

    /**
     * Builds the event properties from the batch id and name, adds the faculty method only when
     * one is given and the tutor id only for tutors.
     */
    public final void trackEvent(String event, BatchList batchDetails, String addFacultyType) {
        try {
            HashMap<String, Object> props = new HashMap<>();
            props.put("batch_id", batchDetails.getBatchId());
            props.put("batch_name", batchDetails.getName());
            if (addFacultyType != null)
                props.put("add_faculty_method", addFacultyType);
            if (presenter.isTutor()) {
                props.put("tutor_id", presenter.getDataManager().getTutorId());
            }
            AnalyticsTracker.Analytics.logEvent(event, props, this);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }
}
