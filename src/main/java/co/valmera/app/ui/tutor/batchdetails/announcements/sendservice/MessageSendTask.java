/*
 * Runs one announcement send in the background. It reads the send parameters from a Message's
 * Bundle and uploads each local photo, document and audio file that exists and passes the validity
 * check. For each file it first requests a signed upload target from the repository, then hands
 * the file to FileUploader, which adds the attachment details of each successful upload to a
 * JsonArray shared by every step. After the upload calls it picks one SendListener send callback
 * by course type, edit flag and batch list, and then asks the listener to stop the service for the
 * start id. The listener must be set before the task runs; while it is null, compression,
 * notifications, sending and stopping are all skipped.
 */
package co.valmera.app.ui.tutor.batchdetails.announcements.sendservice;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;

import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.data.model.s3Upload.UploadResponseModel;
import co.valmera.app.data.network.retrofit.RetrofitException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import data.DataManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Response;

import utils.DateUtils2;
import utils.ErrorLogger;
import utils.FileUtils;
import utils.FileUploader;

import listener.FileUploadListener;

/**
 * Only the first Message parameter is read; the task publishes no progress and returns no result.
 */
public class MessageSendTask extends AsyncTask<Message, Void, Void> {

    public SendListener listener;
    /**
     * Supplies the access token and the signed-URL call, and is passed on to every FileUploader.
     */
    public DataManager repository;

    /**
     * Callbacks implemented by the host. The four send methods receive the same file lists plus
     * the JsonArray holding the uploaded attachments.
     */
    public interface SendListener {
        void sendNoticeToBatches(int announcementId, int batchId, ArrayList<String> image, ArrayList<String> doc, ArrayList<String> audio, String message, JsonArray attendanceItemList, boolean isSmsEnabled);

        void sendNoticeToUsers(int announcementId, int batchId, ArrayList<String> image, ArrayList<String> doc, ArrayList<String> audio, String message, JsonArray attendanceItemList, boolean isSmsEnabled);

        void sendNoticeToBatchList(int startId, ArrayList<BatchBaseModel> batches, ArrayList<String> image, ArrayList<String> doc, ArrayList<String> audio, String message, JsonArray attendanceItemList, boolean isSmsEnabled);

        void sendNoticeWithAttachments(int startId, int courseId, ArrayList<String> image, ArrayList<String> doc, ArrayList<String> audio, ArrayList<Attachment> prefilledAttachments, String message,
                                       JsonArray attendanceItemList, boolean sendSms, int announcementId);

        void stopServiceWithId(int startId);

        /**
         * This class only calls this with true and type 1, once before each file upload starts.
         */
        void showUploadNotification(boolean fileUploadNotification, int notifyType, int startId, ArrayList<BatchBaseModel> batches, ArrayList<String> image, ArrayList<String> doc, ArrayList<String> audio, String message, JsonArray attendanceItemList);

        /**
         * The returned file is uploaded in place of the original; only photos pass through here.
         */
        File compressFile(File file);
    }

    public MessageSendTask(DataManager repository) {
        this.repository = repository;
    }

    public void setListener(SendListener listener) {
        this.listener = listener;
    }

    @Override
    public Void doInBackground(Message... params) {

        // arg1 carries the service start id, which is reused both as the notification id and as
        // the id passed back to stop the service.
        Message msg = params[0];
        int startId = msg.arg1;
        Bundle bundle = msg.getData();
        String message = null;
        int courseId = -1;
        boolean isOnlineCourse = false;
        int batchId;
        ArrayList<BatchBaseModel> batches = null;
        ArrayList<String> image;
        ArrayList<String> doc;
        ArrayList<String> audio;
        ArrayList<Attachment> prefillAttachments;
        Boolean isEditAttachment;
        int announcementId;
        // Keys missing from the bundle fall back to defaults: message null, courseId -1, batchId
        // 0, batches null, empty file lists, not an edit, and SMS enabled.
        if (bundle != null) {

            if (bundle.getString("param_message") != null) {
                message = bundle.getString("param_message");
            }
            if (bundle.containsKey("PARAM_COURSE_ID")) {
                courseId = bundle.getInt("PARAM_COURSE_ID");
            }
            if (bundle.containsKey("PARAM_IS_ONLINE_COURSE")) {
                isOnlineCourse = bundle.getBoolean("PARAM_IS_ONLINE_COURSE");
            }
            batchId = bundle.getInt("PARAM_BATCH_ID");

            // batches stays null unless supplied, and a null value later selects the single-batch
            // send.
            if (bundle.getParcelableArrayList("param_batches") != null) {
                batches = bundle.getParcelableArrayList("param_batches");
            }

            // A missing list becomes an empty list, so sendAnnouncement can call size() without a
            // null check.
            if (bundle.getStringArrayList("param_photos") != null) {
                image = bundle.getStringArrayList("param_photos");
            } else {
                image = new ArrayList<>();
            }

            if (bundle.getStringArrayList("param_docs") != null) {
                doc = bundle.getStringArrayList("param_docs");
            } else {
                doc = new ArrayList<>();
            }

            if (bundle.getStringArrayList("param_audios") != null) {
                audio = bundle.getStringArrayList("param_audios");
            } else {
                audio = new ArrayList<>();
            }

            if (bundle.getParcelableArrayList("PARAM_PREFILLED_ATTACHMENTS") != null) {
                prefillAttachments = bundle.getParcelableArrayList("PARAM_PREFILLED_ATTACHMENTS");
            } else {
                prefillAttachments = new ArrayList<>();
            }

            isEditAttachment = bundle.getBoolean("PARAM_EDIT_ANNOUNCEMENT", false);

            announcementId = bundle.getInt("PARAM_ANNOUNCEMENT_ID");

            // Passing null for the attachment array makes sendAnnouncement create a fresh one for
            // this send.
            sendAnnouncement(startId, courseId, isOnlineCourse, batchId, batches, image, doc, audio, message, null, bundle.getBoolean("PARAM_SEND_SMS", true), prefillAttachments, isEditAttachment, announcementId);
        }

        // Runs only after sendAnnouncement has returned, so the stop request follows the send
        // callback.
        if (listener != null)
            listener.stopServiceWithId(msg.arg1);

        return null;
    }

    /**
     * Uploads photos, then documents, then audio, all into one array, then dispatches exactly one
     * send. The order of checks decides the route. For example, isOnlineCourse=false,
     * isEditAttachment=true with a non-null batches list goes to sendNoticeWithAttachments, and
     * the batches list is not used.
     */
    public final void sendAnnouncement(int startId, int courseId, boolean isOnlineCourse, int batchId, ArrayList<BatchBaseModel> batches, ArrayList<String> image, ArrayList<String> doc, ArrayList<String> audio, String message, JsonArray attendanceItemList, boolean isSmsEnabled, ArrayList<Attachment> prefillAttachment, boolean isEditAttachment, int announcementId) {
        JsonArray attendanceItemArray;
        // The upload callbacks append to this array, and the same instance reaches the send
        // callback.
        if (attendanceItemList == null) {
            attendanceItemArray = new JsonArray();
        } else {
            attendanceItemArray = attendanceItemList;
        }
        if (image.size() > 0) {
            uploadPhotos(startId, batches, image, doc, audio, message, attendanceItemArray);
        }
        if (doc.size() > 0) {
            uploadDocuments(startId, batches, image, doc, audio, message, attendanceItemArray);
        }
        if (audio.size() > 0) {
            uploadAudios(startId, batches, image, doc, audio, message, attendanceItemArray);
        }
        // The online-course route sends courseId and ignores batchId, batches, the edit flag and
        // the prefilled attachments.
        if (isOnlineCourse) {
            notifyCourseSent(startId, courseId, image, doc, audio, message, attendanceItemArray, isSmsEnabled);
        } else {
            // This is the only route that passes the prefilled attachments and announcementId.
            // batchId fills the parameter the interface names courseId.
            if (isEditAttachment && listener != null) {
                listener.sendNoticeWithAttachments(startId, batchId, image, doc, audio, prefillAttachment, message, attendanceItemArray, isSmsEnabled, announcementId);
            } else if (batches != null) {
                notifyBatchesSent(startId, batches, image, doc, audio, message, attendanceItemArray, isSmsEnabled);
            } else {
                notifySendNotice(startId, batchId, image, doc, audio, message, attendanceItemArray, isSmsEnabled);
            }
        }
    }

    /**
     * The exists check uses the original path, but the validity check and the upload use the
     * compressed file the listener returns.
     */
    public final void uploadPhotos(int startId, ArrayList<BatchBaseModel> batches, ArrayList<String> image, ArrayList<String> doc, ArrayList<String> audio, String message, JsonArray attendanceItemArray) {
        for (int i = 0; i < image.size(); i++) {
            File file = new File(image.get(i));
            if (file.exists()) {
                if (listener != null) {
                    file = listener.compressFile(file);
                }

                if (ErrorLogger.isFileValid(file)) {
                    uploadFile(file, startId, batches, image, doc, audio, message, attendanceItemArray);
                }
            }
        }
    }

    /**
     * Shows the uploading notification, requests an upload target built from the file's type, and
     * uploads to the first returned URL and key. If no usable response comes back, the file is
     * skipped without an error notification.
     */
    public final void uploadFile(File file, int startId, ArrayList<BatchBaseModel> batches, ArrayList<String> image, ArrayList<String> doc, ArrayList<String> audio, String message, JsonArray attendanceItemArray) {
        if (listener != null) {
            listener.showUploadNotification(true, 1, startId, batches, image, doc, audio, message, attendanceItemArray);
        }

        JsonObject jsonBody = DateUtils2.createUploadRequest(FileUtils.getFileType(file), 1, false);
        UploadResponseModel uploadResponseModel = uploadMedia(jsonBody);
        // The response is null after a non-200 status or an IOException, so all three checks are
        // needed before get(0).
        if (uploadResponseModel != null && uploadResponseModel.getData() != null && uploadResponseModel.getData().size() > 0) {
            FileUploader s3Uploader = new FileUploader(file, uploadResponseModel.getData().get(0).getUploadSignedUrl(), uploadResponseModel.getData().get(0).getKey(), FileUtils.getFileType(file), repository);
            // The attachment reaches the list only in onSuccess; failures are logged and progress
            // is ignored, so a failed upload leaves that file out.
            s3Uploader.setListener(new FileUploadListener() {
                        @Override
                        public void onSuccess(Attachment attachment) {
                            // collect the uploaded attachment details
                            JsonObject attachmentBody = new JsonObject();
                            attachmentBody.addProperty("format", attachment.getFormat());
                            attachmentBody.addProperty("public_id", attachment.getPublic_id());
                            attachmentBody.addProperty("url", attachment.getUrl());
                            attachmentBody.addProperty("fileName", attachment.getFileName());
                            // The send callbacks receive these objects with the keys format,
                            // public_id, url and fileName.
                            attendanceItemArray.add(attachmentBody);
                        }

                        @Override
                        public void onProgress(Long progress) {
                        }

                        @Override
                        public void onFailure(Exception e) {
                            ErrorLogger.logException(e);
                        }
                    });
            s3Uploader.upload();
        }
    }

    /**
     * call.execute() blocks the calling thread, which is why this runs inside doInBackground. Only
     * a 200 returns the body. A 401 builds a RetrofitException and calls isOtpInvalid on it. Any
     * other status, or an IOException (which is logged), gives null.
     */
    public UploadResponseModel uploadMedia(JsonObject jsonBody) {
        Call<UploadResponseModel> call = repository.getSignedUrl(repository.getAccessToken(), jsonBody);
        try {
            Response<UploadResponseModel> response = call.execute();
            if (response.code() == 200) {
                return response.body();
            } else if (response.code() == 401) {
                RetrofitException.fromResponse(response.raw().request().url().toString(), response, null).isOtpInvalid();
            }

        } catch (IOException e) {
            ErrorLogger.logException(e);
        }

        return null;
    }

    /**
     * Unlike photos, documents are checked and uploaded as they are, without compression.
     */
    public final void uploadDocuments(int startId, ArrayList<BatchBaseModel> batches, ArrayList<String> image, ArrayList<String> doc, ArrayList<String> audio, String message, JsonArray attendanceItemArray) {
        for (int i = 0; i < doc.size(); i++) {
            File file = new File(doc.get(i));
            if (file.exists()) {
                if (ErrorLogger.isFileValid(file)) {
                    uploadFile(file, startId, batches, image, doc, audio, message, attendanceItemArray);
                }
            }
        }
    }

    /**
     * Audio files follow the same path as documents and are not compressed.
     */
    public final void uploadAudios(int startId, ArrayList<BatchBaseModel> batches, ArrayList<String> image, ArrayList<String> doc, ArrayList<String> audio, String message, JsonArray attendanceItemArray) {
        for (int i = 0; i < audio.size(); i++) {
            File file = new File(audio.get(i));
            if (file.exists()) {
                if (ErrorLogger.isFileValid(file)) {
                    uploadFile(file, startId, batches, image, doc, audio, message, attendanceItemArray);
                }
            }
        }
    }

    /**
     * startId is passed as the first argument, which the interface names announcementId.
     */
    public final void notifySendNotice(int startId, int batchId, ArrayList<String> image, ArrayList<String> doc, ArrayList<String> audio, String message, JsonArray attendanceItemArray, boolean isSmsEnabled) {
        if (listener != null)
            listener.sendNoticeToBatches(startId, batchId, image, doc, audio, message, attendanceItemArray, isSmsEnabled);
    }

    public final void notifyBatchesSent(int startId, ArrayList<BatchBaseModel> batches, ArrayList<String> image, ArrayList<String> doc, ArrayList<String> audio, String message, JsonArray attendanceItemArray, boolean isSmsEnabled) {
        if (listener != null)
            listener.sendNoticeToBatchList(startId, batches, image, doc, audio, message, attendanceItemArray, isSmsEnabled);
    }

    /**
     * courseId is passed in the slot the interface names batchId.
     */
    public final void notifyCourseSent(int startId, int courseId, ArrayList<String> image, ArrayList<String> doc, ArrayList<String> audio, String message, JsonArray attendanceItemArray, boolean isSmsEnabled) {
        if (listener != null)
            listener.sendNoticeToUsers(startId, courseId, image, doc, audio, message, attendanceItemArray, isSmsEnabled);
    }
}
