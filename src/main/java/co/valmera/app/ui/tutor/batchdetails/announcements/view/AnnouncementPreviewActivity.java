/*
 * Shows one announcement or notice that arrives in the launching intent and lets a tutor edit or
 * delete it. onCreate reads either a batch context or an online-course context, injects and
 * attaches the presenter, then builds the views, the toolbar and both dialogs. For an online
 * course the edit menu item opens an in-place text dialog; for a batch it hands off to
 * CreateMessageActivity. Delete goes through a confirm dialog. The presenter reports back through
 * onNoticeEdited or onNoticeDeleted, which return the notice to the caller with a result code.
 * Titles and toasts use "notice" wording only for an online course whose organization build type
 * is 6.
 */
package co.valmera.app.ui.tutor.batchdetails.announcements.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import co.valmera.app.R;
import co.valmera.app.data.model.batch.list.BatchCoownerSettings;
import co.valmera.app.data.model.notices.history.NoticeHistoryItem;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.tutor.composemessage.AttachmentAdapter;
import co.valmera.app.ui.tutor.composemessage.CreateMessageActivity;

import javax.inject.Inject;

import announcementpreview.AnnouncementPreviewView;
import announcementpreview.Presenter;

import utils.AppConstants;

import androidx.core.view.ViewCompat;

import databinding.ActivityAnnouncementPreviewBinding;

import sheets.PremiumPlanSheet;

import dialogs.InputDialog;
import dialogs.ConfirmDialogFragment;

import dialoglisteners.ConfirmDialogListener;
import dialoglisteners.InputDialogListener;

public class AnnouncementPreviewActivity extends BaseActivity implements AnnouncementPreviewView {

    @Inject
    public Presenter<AnnouncementPreviewView> presenter;

    public ActivityAnnouncementPreviewBinding binding;
    public AttachmentAdapter attachmentsAdapter;
    public String batchName, batchCode;
    public int batchId;
    public ConfirmDialogFragment deleteDialog;
    public InputDialog editDialog;
    public int batchOwnerId;
    /**
     * Defaults to YES so batch notices count as editable; only the online-course branch overwrites
     * it from the notice itself.
     */
    public int editableStatus = AppConstants.YesNo.YES.getValue();
    /**
     * A courseId of -1 marks the batch context; onCreateOptionsMenu relies on this to skip the
     * creator check.
     */
    public int courseId = -1, batchOwnerProStatus;
    public boolean isOnlineCourse = false;
    public BatchCoownerSettings batchCoownerSettings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityAnnouncementPreviewBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Without a notice extra there is nothing to show, so the screen closes before any view or
        // presenter setup.
        if (getIntent() == null || getIntent().getParcelableExtra("param_notice_item") == null) {
            finish();
            return;
        } else {
            notice = getIntent().getParcelableExtra("param_notice_item");
            // A batch code selects batch mode; owner id and pro status fall back to -1 when their
            // extras are absent.
            if (getIntent().getStringExtra("PARAM_BATCH_CODE") != null) {
                batchName = getIntent().getStringExtra("PARAM_BATCH_NAME");
                batchCode = getIntent().getStringExtra("PARAM_BATCH_CODE");
                batchId = getIntent().getIntExtra("PARAM_BATCH_ID", -1);
                batchOwnerId = getIntent().getIntExtra("PARAM_BATCH_OWNER_ID", -1);
                batchOwnerProStatus = getIntent().getIntExtra("PARAM_BATCH_OWNER_PRO_STATUS", -1);
                batchCoownerSettings = getIntent().getParcelableExtra("param_coowner_settings");
            } else if (getIntent().getBooleanExtra("PARAM_IS_ONLINE_COURSE", false)) {
                courseId = getIntent().getIntExtra("PARAM_COURSE_ID", -1);
                isOnlineCourse = getIntent().getBooleanExtra("PARAM_IS_ONLINE_COURSE", false);
                editableStatus = notice.getIsEditable();
            } else {
                finish();
                return;
            }

            // The presenter must be injected and attached before setupViews, because the toolbar,
            // subtitle and dialogs all query it.
            initPresenter();
            setupViews();
        }
    }

    public final void initPresenter() {
        getAppComponent().inject(this);
        presenter.onAttach(this);
    }

    public String getScreenName() {
        // For example, courseId 42 on an online course gives "Online Course 42"; otherwise the
        // batch code is returned.
        return isOnlineCourse ? "Online Course " + courseId : batchCode;
    }

    public final void setupViews() {
        setupToolbar();

        // Nested scrolling is turned off for both inner views so they do not scroll on their own
        // inside the parent scroller.
        ViewCompat.setNestedScrollingEnabled(binding.layoutNotice.scrollContent, false);
        ViewCompat.setNestedScrollingEnabled(binding.rvAttachments, false);

        populateNoticeViews();

        // The attachment list is read without a null check, so the notice must carry a list, even
        // an empty one.
        if (notice.getAttachments().size() > 0) {
            setupAttachments();
            binding.tvNoAttachments.setVisibility(View.GONE);
        } else {
            binding.tvNoAttachments.setVisibility(View.VISIBLE);
        }
        // Both calls only build the dialogs and their listeners; the menu handlers show them
        // later.
        showDeleteDialog();
        showEditDialog();
        // The result is ignored here, but the call can still show the plan sheet or an error as
        // soon as the screen opens.
        checkPremiumAccess();
    }

    public final void showEditDialog() {
        editDialog = InputDialog.newInstance(
                (isOnlineCourse && presenter.getOrganizationDetails() != null && presenter.getOrganizationDetails().getBuildType() == 6) ?
                        getString(R.string.edit_notice) : getString(R.string.edit_announcement),
                getString(R.string.cancel),
                getString(R.string.done),
                getString(R.string.enter_your_message),
                true,
                notice.getDescription()
        );

        editDialog.setListener(new InputDialogListener() {
            @Override
            public void onNegativeClick(String optionText) {
                // Cancel restores the original text so the next opening does not show a discarded
                // draft.
                editDialog.setText(notice.getDescription());
                editDialog.dismiss();
            }

            @Override
            public void onPositiveClick(String optionText) {
                // Empty input only shows a toast, and the dialog is still dismissed below, so the
                // user must reopen it to try again.
                if (TextUtils.isEmpty(optionText)) {
                    showToast(getString(R.string.empty_announcement_desc));
                } else {
                    hideKeyboard();
                    // The request uses courseId, which holds the real course id only on the
                    // online-course path.
                    presenter.editNotice(courseId, notice.getId(), optionText, notice.getAttachments());
                }

                editDialog.dismiss();
            }
        });
    }

    public final void showDeleteDialog() {
        String title = (isOnlineCourse && presenter.getOrganizationDetails() != null && presenter.getOrganizationDetails().getBuildType() == 6) ?
                getString(R.string.delete_notice) : getString(R.string.delete_announcement);

        deleteDialog = ConfirmDialogFragment.newInstance(
                getString(R.string.cancel),
                getString(R.string.delete),
                title,
                getString(R.string.are_you_sure_delete_notice)
        );

        deleteDialog.setListener(new ConfirmDialogListener() {
            @Override
            public void onPositiveClick() {
                hideKeyboard();
                // The dialog is not dismissed here; the screen closes once the presenter reports
                // the deletion through onNoticeDeleted.
                presenter.deleteNotice(notice.getId());
            }

            @Override
            public void onNegativeClick() {
                deleteDialog.dismiss();
            }
        });
    }

    public final void setupAttachments() {
        binding.rvAttachments.setHasFixedSize(true);
        binding.rvAttachments.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is built once from the notice's attachment list, and the presenter is passed
        // in as well.
        attachmentsAdapter = new AttachmentAdapter(this, notice.getAttachments(), presenter, false, false);
        binding.rvAttachments.setAdapter(attachmentsAdapter);
    }

    /**
     * Set in onCreate before initPresenter and setupViews, so every later method can read it.
     */
    public NoticeHistoryItem notice;

    public final void populateNoticeViews() {
        binding.layoutNotice.tvDescription.setText(notice.getDescription());
        binding.layoutNotice.tvSubtitle.setText(presenter.formatNoticeSubtitle(notice.getTime(), notice.getTutorName()));

        if (notice.getAttachments().size() > 0) {
            binding.layoutNotice.ivAttachment.setVisibility(View.VISIBLE);
        } else {
            binding.layoutNotice.ivAttachment.setVisibility(View.GONE);
        }

        // The footer of the shared notice layout is hidden on this preview screen.
        binding.layoutNotice.layoutFooter.footerContainer.setVisibility(View.GONE);
    }

    @Override
    public void onNoticeEdited(String message) {
        if (isOnlineCourse && presenter.getOrganizationDetails() != null && presenter.getOrganizationDetails().getBuildType() == 6) {
            showToast(getString(R.string.notice_edited));
        } else {
            showToast(getString(R.string.announcement_edited));
        }

        // The local copy is updated so the notice returned in the result carries the new text.
        notice.setDescription(message);
        finishWithResult(false);
    }

    @Override
    public void onNoticeDeleted() {
        if (isOnlineCourse && presenter.getOrganizationDetails() != null && presenter.getOrganizationDetails().getBuildType() == 6) {
            showToast(getString(R.string.notice_deleted));
        } else {
            showToast(getString(R.string.announcement_deleted));
        }

        finishWithResult(true);
    }

    /**
     * The notice goes back under the same key the screen was opened with; result code 768 marks a
     * deletion and 767 an edit.
     */
    public final void finishWithResult(boolean isDeleted) {
        Intent intent = new Intent();
        intent.putExtra("param_notice_item", notice);

        if (isDeleted) {
            setResult(768, intent);
        } else {
            setResult(767, intent);
        }

        finish();
    }

    public final void setupToolbar() {
        // The toolbar is found by id rather than through the binding.
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);

        if (isOnlineCourse && presenter.getOrganizationDetails() != null && presenter.getOrganizationDetails().getBuildType() == 6) {
            getSupportActionBar().setTitle(R.string.notice_details);
        } else {
            getSupportActionBar().setTitle(R.string.announcement_details);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The menu appears only for a tutor on an editable notice. For example, a user with id 10
        // on a notice created by user 12 sees it on a batch, where courseId is -1, but not on
        // course 5.
        if (presenter.isTutor()) {
            if (editableStatus == AppConstants.YesNo.YES.getValue()
                    && (presenter.getCurrentUser().getId() == notice.getCreatedByUser() || courseId == -1)) {
                inflater.inflate(R.menu.menu_edit_delete, menu);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.option_edit) {
            // The online-course path skips the premium and permission checks and edits in place
            // through the dialog.
            if (isOnlineCourse) {
                editDialog.show(getSupportFragmentManager(), InputDialog.TAG);
            } else if (checkPremiumAccess()) {
                if (canManageAnnouncements()) {
                    if (notice != null) {
                        Intent intent = new Intent(this, CreateMessageActivity.class);
                        intent.putExtra("PARAM_BATCH_CODE", batchCode);
                        intent.putExtra("PARAM_BATCH_ID", batchId);
                        intent.putExtra("param_message_type", "type_announcement_edit");
                        intent.putExtra("PARAM_NOTICE", notice);
                        intent.putExtra("PARAM_BATCH_NAME", batchName);
                        startActivityForResult(intent, 555);
                        // This screen closes right after launching the editor, so the editor takes
                        // its place.
                        finish();
                    }
                } else {
                    showMessageRes(R.string.faculty_access_error);
                }
            }
            return true;
        } else if (item.getItemId() == R.id.option_delete) {
            if (checkPremiumAccess()) {
                if (canManageAnnouncements()) {
                    deleteDialog.show(getSupportFragmentManager(), ConfirmDialogFragment.TAG);
                } else {
                    showMessageRes(R.string.faculty_access_error);
                }
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Access is granted when there is no owner id, no co-owner settings, the user owns the batch,
     * or co-owners have announcement permission. For example, owner 7, permission NO and a user
     * who is not the owner gives false.
     */
    public final boolean canManageAnnouncements() {
        return batchOwnerId == -1 || batchCoownerSettings == null || presenter.isBatchOwner(batchOwnerId) || batchCoownerSettings.getAnnouncementPermission() == AppConstants.YesNo.YES.getValue();
    }

    // Returns false and prompts the user when the batch owner's plan is not pro.
    public final boolean checkPremiumAccess() {
        if (presenter.isTutor() && batchOwnerId != -1 && !isOnlineCourse && batchOwnerProStatus == AppConstants.YesNo.NO.getValue()) {
            // The batch owner is offered the plan sheet; anyone else only sees an error.
            if (presenter.isBatchOwner(batchOwnerId)) new PremiumPlanSheet().show(getSupportFragmentManager(), PremiumPlanSheet.TAG);
            else showErrorRes(R.string.premium_expired_purchase_again, false);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onDestroy() {
        // The presenter is injected only when onCreate gets past its early returns, so it may
        // still be null here.
        if (presenter != null)
            presenter.onDetach();
        super.onDestroy();
    }
}
