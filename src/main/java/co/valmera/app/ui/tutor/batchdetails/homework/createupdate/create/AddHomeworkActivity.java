/*
 * Screen where a tutor creates a homework assignment for one batch. It reads the batch from the
 * launching Intent and hosts an AttachmentFragment, which hands the entered details back through
 * onAssignmentDetailsSubmitted. Pending files are size-checked and uploaded with
 * AttachmentUploadTask. Once no upload result is counted as failed, a JSON body is built and
 * passed to the presenter's createAssignment. Upload failures open a retry dialog that reuses the
 * stored assignmentDetail, and the presenter reports success through onAssignmentCreated, which
 * logs analytics and closes with RESULT_OK.
 */
package co.valmera.app.ui.tutor.batchdetails.homework.createupdate.create;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import co.valmera.app.R;
import co.valmera.app.data.model.homework.AssignmentDetail;
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.common.appSharability.data.AppSharingData;

import permissions.AppPermission;

import data.DataManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import analytics.AnalyticsTracker;

import attachments.AttachmentFragment;

import sharing.SharingListener;

import homework.HomeworkView;
import homework.Presenter;

import sharedialog.ShareDialog;

import upload.AttachmentUploadTask;

import utils.ViewUtils;

import utils.ErrorLogger;

import databinding.ActivityAddHomeworkBinding;

import dialogs.ConfirmDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.inject.Inject;

public class AddHomeworkActivity extends BaseActivity implements HomeworkView, AttachmentFragment.AttachmentListener, SharingListener {

    /**
     * Gains one entry per attachment each time buildJsonBody runs, and nothing in this class
     * resets it, so a body built again on retry appends the same names again.
     */
    public ArrayList<String> uploadedFileNames=new ArrayList<>();
    @Inject
    public DataManager uploadManager;
    @Inject
    public Presenter<HomeworkView> presenter;
    /**
     * These batch fields are filled from Intent extras in onCreate, and batchId and totalStudents
     * fall back to 0 when their extras are absent.
     */
    public String batchCode;
    public String batchName;
    public int totalStudents=0, batchId;
    /**
     * Holds the last submitted details, because retryUpload runs later from a dialog callback and
     * must rebuild the same request body.
     */
    public AssignmentDetail assignmentDetail;

    public ActivityAddHomeworkBinding binding;

    /**
     * Assigned in setupFragment, and the null checks elsewhere guard calls that could arrive
     * before that.
     */
    public AttachmentFragment attachmentFragment;

    @Override
    public void onDestroy() {
        // Detaching stops the presenter from calling view methods on a destroyed activity.
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroy();
    }


    /**
     * Uploads any pending attachment files, then creates the assignment with the given details.
     */
    @Override
    public void onAssignmentDetailsSubmitted(AssignmentDetail assignmentDetail1) {
        // Stored before uploading so a retry started from the failure dialog can reuse these
        // details.
        this.assignmentDetail = assignmentDetail1;
        ArrayList<String> files = new ArrayList<>();
        // With no fragment, files stays empty and the else branch also needs the fragment, so
        // nothing is sent.
        if(attachmentFragment != null)
             files = attachmentFragment.getFilesToUpload();
        if(files.size() > 0){
            // One oversized file blocks the whole submission; no upload starts and only the toast
            // is shown.
            if(validateFiles(files)) {
                // Captured before uploading so the failure count can be compared to it: with 3
                // files, 3 failures give the all-failed message, and 1 failure gives the counted
                // message.
                int fileCount = files.size();
                new AttachmentUploadTask(this, files, uploadManager, new AttachmentUploadTask.UploadCallback() {
                    @Override
                    public void onUploadCancelled() {
                        showToast(getString(R.string.attachment_upload_cancelled));
                    }

                    @Override
                    public void onUploadComplete(ArrayList<Attachment> files) {
                        // This callback's list parameter shadows the outer files list of paths.
                        int uploadFailed = countUploadedAttachments(files);
                        if (uploadFailed > 0) {
                            if (uploadFailed == fileCount) {
                                showUploadFailedDialog(uploadFailed, true);
                            } else {
                                showUploadFailedDialog(uploadFailed, false);
                            }
                        } else {
                            // The body uses the fragment's attachment list, which
                            // countUploadedAttachments has just updated with each upload result.
                            if(attachmentFragment != null) {
                                ArrayList<Attachment> attachments = attachmentFragment.getAttachments();
                                JsonObject jsonBody = buildJsonBody(assignmentDetail1, attachments);
                                presenter.createAssignment(batchId, jsonBody);
                            }
                        }
                    }
                }, false).show();
            } else{
                showToast(getString(R.string.file_should_be_1kb_40mb));
            }
        } else{
            // No pending files, so the assignment is created at once with whatever attachments the
            // fragment already holds.
            if(attachmentFragment != null) {
                ArrayList<Attachment> attachments = attachmentFragment.getAttachments();
                JsonObject jsonBody = buildJsonBody(assignmentDetail1, attachments);
                presenter.createAssignment(batchId, jsonBody);
            }
        }
    }

    /**
     * Despite its name it returns the number of attachments whose isUploaded is 2, treated by
     * callers as failures. For statuses 1, 2, 2 it returns 2. Every result, failed or not, is also
     * passed to the fragment so its later lists reflect the outcome.
     */
    public final int countUploadedAttachments(ArrayList<Attachment> files) {
        int uploadFailed = 0;
        for (Attachment a : files) {
            if (a.getIsUploaded() == 2)
                uploadFailed++;
            if(attachmentFragment != null)
                attachmentFragment.updateAttachment(a);
        }
        return uploadFailed;
    }

    /**
     * Key names here form the request body sent by createAssignment. Null or empty notes become
     * "", and null student lists become empty arrays, so those keys are always present. Each
     * attachment becomes an object with its URL under "attachment" and its name under "filename".
     */
    public final JsonObject buildJsonBody(AssignmentDetail assignmentDetail1, ArrayList<Attachment> attachments) {
        JsonObject attrJob = new JsonObject();
        attrJob.addProperty("sendSMS", assignmentDetail1.getSendSms());
        attrJob.addProperty("notifyAfterDeadline", assignmentDetail1.getNotifyAfterDeadline());
        attrJob.addProperty("topic", assignmentDetail1.getTopic());
        attrJob.addProperty("submissionDate", assignmentDetail1.getSubmissionDate());
        attrJob.addProperty("notes", (TextUtils.isEmpty(assignmentDetail1.getNotes())) ? "" : assignmentDetail1.getNotes());
        attrJob.addProperty("lateSubmission", assignmentDetail1.getLateSubmission());
        // When the presenter reports start dates as disabled, the key is left out entirely rather
        // than sent empty.
        if(presenter.isStartDateEnabled())
        attrJob.addProperty("startDate", assignmentDetail1.getStartDate());
        JsonArray selectedStudentsArray = new JsonArray();
        if (assignmentDetail1.getSelectedStudents() != null) {
            for (Integer studentId : assignmentDetail1.getSelectedStudents()) {
                selectedStudentsArray.add(studentId);
            }
        }

        JsonArray unSelectedStudentsArray = new JsonArray();
        if (assignmentDetail1.getUnselectedStudents() != null) {
            for (Integer studentId : assignmentDetail1.getUnselectedStudents()) {
                unSelectedStudentsArray.add(studentId);
            }
        }
        attrJob.add("selectedStudents", selectedStudentsArray);
        attrJob.add("unselectedStudents", unSelectedStudentsArray);
        attrJob.addProperty("isAllSelected", assignmentDetail1.getAllSelected());

        JsonArray attachmentsArray = new JsonArray();
        for (Attachment attachment : attachments) {
            JsonObject attachmentObj = new JsonObject();
            attachmentObj.addProperty("attachment", attachment.getUrl());
            attachmentObj.addProperty("filename", attachment.getFileName());
            attachmentsArray.add(attachmentObj);
            uploadedFileNames.add(attachment.getFileName());
        }
        attrJob.add("attachments", attachmentsArray);
        return attrJob;
    }

    /**
     * In the partial case the count is prefixed straight onto the localized text, so 2 failures
     * give "2" followed by that string. The positive button retries, and dismissing does nothing,
     * leaving the form open.
     */
    public final void showUploadFailedDialog(int count, boolean isAllFailed) {
        String msg;
        if (isAllFailed)
            msg = getString(R.string.selected_files_failed_to_upload);
        else
            msg = (count + getString(R.string.x_files_failed_to_upload));

        new ConfirmDialog(this, 3, R.drawable.ic_error, getString(R.string.failed_to_upload), msg,
                getString(R.string.try_again).toUpperCase(), new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onPositiveClick(int operationType) {
                retryUpload();
            }

            @Override
            public void onNegativeClick(int operationType) {

            }
        }, true, getString(R.string.dismiss), true).show();
    }

    /**
     * Asks the fragment again for files to upload after earlier results were applied to it. Unlike
     * the first attempt, it skips validateFiles and always uses the partial-failure wording, even
     * if every file fails again.
     */
    public final void retryUpload() {
            ArrayList<String> files = new ArrayList<>();
            if(attachmentFragment != null)
                files = attachmentFragment.getFilesToUpload();
        if(files.size() > 0) {
            new AttachmentUploadTask(this, files, uploadManager, new AttachmentUploadTask.UploadCallback() {
                @Override
                public void onUploadCancelled() {
                    showToast(getString(R.string.attachment_upload_cancelled));
                }

                @Override
                public void onUploadComplete(ArrayList<Attachment> files) {
                    int uploadFailed = countUploadedAttachments(files);
                    if (uploadFailed > 0) {
                        showUploadFailedDialog(uploadFailed, false);
                    } else {
                        if(attachmentFragment != null) {
                            ArrayList<Attachment> attachments = attachmentFragment.getAttachments();
                            // Uses the stored field, because this runs outside
                            // onAssignmentDetailsSubmitted and its parameter is gone.
                            JsonObject jsonBody = buildJsonBody(assignmentDetail, attachments);
                            presenter.createAssignment(batchId, jsonBody);
                        }
                    }
                }
            }, false).show();
        } else{
            if(attachmentFragment != null) {
                ArrayList<Attachment> attachments = attachmentFragment.getAttachments();
                JsonObject jsonBody = buildJsonBody(assignmentDetail, attachments);
                presenter.createAssignment(batchId, jsonBody);
            }
        }
    }

    /**
     * Any exception while building or sending the event is logged and swallowed, so analytics
     * problems never stop the success flow from finishing.
     */
    public final void trackAssignmentEvent( String eventName, int batchId , String assignmentName, String batchName) {
        try {

            HashMap<String, Object> props = new HashMap<>();
            props.put("batch_id", batchId);
            props.put("batch_name", batchName);
            if (ViewUtils.isNotEmpty(assignmentName))
                props.put("assignment_name", assignmentName);
            // tutor_id is added only when the presenter says the user is a tutor.
            if (presenter.isTutor())
                props.put("tutor_id", presenter.getDataManager().getTutorId());

            AnalyticsTracker.Analytics.trackEvent(eventName, props, AddHomeworkActivity.this);

        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }

    // Fails if any existing file does not pass the size check
    public final Boolean validateFiles(ArrayList<String> files){
        for(String path : files){
            File file = new File(path);
            // Paths that do not exist are skipped rather than rejected, and an empty list passes.
            if(file.exists())
                if(!ErrorLogger.isFileSizeValid(file))
                    return false;
        }
        return true;
    }

    @Override
    public void onAssignmentCreated() {
        // The only button is the positive one labelled dismiss. Pressing it logs the events and
        // then closes the screen with a result.
        ConfirmDialog dialog = new ConfirmDialog(this, 3, R.drawable.ic_blue_circle_tick, getString(R.string.assignment_created),getString(
                R.string.assignment_created_student_notified),
                getString(R.string.dismiss), new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onPositiveClick(int operationId) {
                // Each enabled flag fires its own event. All three pass the notify-after-deadline
                // value as isEnabled and a null due date, so assignment_due_date is never added
                // here.
                if(assignmentDetail != null) {
                    if (ViewUtils.isEnabled(assignmentDetail.getLateSubmission()))
                        trackBatchEvent("Assignment_late submission click", batchCode, batchId, assignmentDetail.getTopic(), null, assignmentDetail.getNotifyAfterDeadline());
                    if (ViewUtils.isEnabled(assignmentDetail.getNotifyAfterDeadline()))
                        trackBatchEvent("Assignment_not Submitted SMS", batchCode, batchId, assignmentDetail.getTopic(), null, assignmentDetail.getNotifyAfterDeadline());
                    if (ViewUtils.isEnabled(assignmentDetail.getSendSms()))
                        trackBatchEvent("Assignment_created sms sent to students", batchCode, batchId, assignmentDetail.getTopic(), null, assignmentDetail.getNotifyAfterDeadline());
                    // Runs for every created assignment, whatever the flags are.
                    trackAssignmentEvent("batch_assignment_created_click", batchId, assignmentDetail.getTopic(), batchName);
                }
                finishWithResult();
            }

            @Override
            public void onNegativeClick(int operationId) {

            }
        }, false, "", false);
        dialog.show();
    }

    @Override
    public AppPermission[] checkPermissions(String... permission) {
        return presenter.checkPermissions(permission);
    }

    /**
     * An isEnabled of -1 leaves the isenabled key out, and the other properties are added only
     * when non-empty, as in trackAssignmentEvent.
     */
    public final void trackBatchEvent( String eventName, String batchCode, int batchId , String assignmentName, String dueDate, int isEnabled) {
        try {

            HashMap<String, Object> props = new HashMap<>();
            props.put("batch_id", batchId);
            props.put("batch_code", batchCode);

            if (ViewUtils.isNotEmpty(assignmentName))
                props.put("assignment_name", assignmentName);

            if (ViewUtils.isNotEmpty(dueDate))
                props.put("assignment_due_date", dueDate);

            if (isEnabled != -1)
                props.put("isenabled", isEnabled);

            if (presenter.isTutor())
                props.put("tutor_id", presenter.getDataManager().getTutorId());


            AnalyticsTracker.Analytics.trackEvent(eventName, props, AddHomeworkActivity.this);

        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }

    public final void injectDependencies() {
        // Injection must come first, since presenter is null until the component fills it in and
        // attachView is called on it.
        getAppComponent().inject(this);
        presenter.attachView(this);
    }

    public final void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.add_assignment);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public final void setupFragment() {
        // The toolbar is set up here, so setupFragment is the only setup call onCreate makes after
        // injection.
        setupToolbar();
        attachmentFragment = AttachmentFragment.newInstance(null, batchCode, false, totalStudents, batchId);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The fragment is added under FRAGMENT_TAG so onActivityResult can find it again.
        fragmentTransaction.replace(R.id.frame_layout, attachmentFragment, AttachmentFragment.FRAGMENT_TAG);
        fragmentTransaction.commit();
    }

    public final void finishWithResult() {
        // RESULT_OK tells the launching screen an assignment was created. Back and home close
        // without setting it.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public OrganizationDetails getOrganizationDetails() {
        return presenter.getOrganizationDetails();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityAddHomeworkBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Only the batch ID and code extras are required, and the name and student count are read
        // only when both exist. finish() does not end onCreate, so on the else path the lines
        // below still run.
        if (getIntent().hasExtra("PARAM_BATCH_ID") && getIntent().hasExtra("PARAM_BATCH_CODE")) {
            batchCode = getIntent().getStringExtra("PARAM_BATCH_CODE");
            batchName = getIntent().getStringExtra("PARAM_BATCH_NAME");
            batchId = getIntent().getIntExtra("PARAM_BATCH_ID", 0);
            totalStudents = getIntent().getIntExtra("PARAM_TOTAL_STU", 0);
        } else {
            showToast(getString(R.string.error_loading_try_again));
            finish();
        }

        injectDependencies();
        setupFragment();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow closes the screen the same way back does, with no result set.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }


    @Override
    public void onActivityResult(int executeRequestCode, int resultCode, Intent data) {
        super.onActivityResult(executeRequestCode, resultCode, data);
        // Every result is forwarded to the attachment fragment found by its tag, and ignored if it
        // is not attached.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(AttachmentFragment.FRAGMENT_TAG);
        if(fragment!=null){
            fragment.onActivityResult(executeRequestCode, resultCode, data);
        }
    }

    @Override
    public void showAppSharingDialog(AppSharingData appSharingData) {
        // Shows the sharing dialog with this activity as its SharingListener.
        ShareDialog.dialogFactory.create(this, appSharingData, this).show();
    }
}
