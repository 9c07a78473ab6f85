package co.valmera.app.ui.common.attachment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.R;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.data.model.s3Upload.UploadResponseModel;
import co.valmera.app.data.network.retrofit.RetrofitException;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import data.DataManager;

import listener.FileUploadListener;

import retrofit2.Call;
import retrofit2.Response;

import utils.DateUtils2;
import utils.ErrorLogger;
import utils.FileUtils;

import utils.FileUploader;

/**
 * Runs one upload request off the main thread: uploads each picked file, collects the results into
 * the request JSON, then submits it.
 */
public class AttachmentUploadTask extends AsyncTask<Message, Void, Void> {

    public interface UploadCallback {

        /**
         * Called when you want to submit the uploaded request to server
         */
        void submitUploadedRequest(int startId, JsonObject jsonObject, String apiTag, String title, String id);

        /**
         * Called when you want to show the upload notification
         *
         * @param uploadStatus 1 : Uploading, 2 : Uploaded, 3 : Upload Failed
         * @param startId      startId
         * @param title        notification title
         * @param message      notification message
         */
        void showUploadNotification(int uploadStatus, int startId, String title, String message);

        /**
         * Called when you want to destroy the worker service
         *
         * @param startId startId
         */
        void stopSelfById(int startId);

        /**
         * Called when you want to compress the file
         *
         * @param fileToUpload fileToUpload
         * @return compressed file
         */
        File compressFile(File fileToUpload);

        /**
         * fetches context
         *
         * @return context
         */
        Context getContext();
    }

    public UploadCallback callback;
    public DataManager apiClient;
    private volatile boolean uploadFailed;

    public AttachmentUploadTask(DataManager dataManager) {
        this.apiClient = dataManager;
    }

    /**
     * The service always passes exactly one message; arg1 holds the service startId.
     */
    @Override
    public Void doInBackground(Message... msgs) {
        Message msg = msgs[0];
        int startId = msg.arg1;
        Gson parser = new Gson();
        Bundle mBundle = msg.getData();
        if (mBundle != null) {
            // A missing title falls back to the app name; missing lists become empty lists, so the
            // size checks below never see null.
            String title = mBundle.getString("PARAM_NOTIF_TITLE") != null ? mBundle.getString("PARAM_NOTIF_TITLE") : callback.getContext().getString(R.string.app_name);
            ArrayList<String> photos = mBundle.getStringArrayList("PARAM_PHOTOS") != null ? mBundle.getStringArrayList("PARAM_PHOTOS") : new ArrayList<>();
            ArrayList<String> docs = mBundle.getStringArrayList("PARAM_DOCS") != null ? mBundle.getStringArrayList("PARAM_DOCS") : new ArrayList<>();
            ArrayList<String> audios = mBundle.getStringArrayList("PARAM_AUDIOS") != null ? mBundle.getStringArrayList("PARAM_AUDIOS") : new ArrayList<>();
            JsonObject apiParams = mBundle.getString("PARAM_JSON_OBJECT") != null ? parser.fromJson(mBundle.getString("PARAM_JSON_OBJECT"), JsonObject.class) : new JsonObject();
            // apiTag has no default; a null tag would throw in uploadAll's switch.
            String id = mBundle.getString("PARAM_ID", "");
            String apiTag = mBundle.getString("PARAM_API_TAG");
            uploadAll(startId, photos, docs, audios, title, apiParams, id, apiTag);
        }
        // The service is stopped even when the bundle is null and nothing was uploaded.
        if (callback != null)
            callback.stopSelfById(msg.arg1);
        return null;
    }

    /**
     * Requests a signed upload URL synchronously. Returns null on any non-200 code, an empty body
     * or a network error, so callers skip that file.
     */
    public UploadResponseModel postUpload(JsonObject jsonBody) {
        Call<UploadResponseModel> conversationsList = apiClient.getSignedUrl(apiClient.getAccessToken(), jsonBody);
        try {
            Response<UploadResponseModel> response = conversationsList.execute();
            if (response.code() == 200 && response.body() != null) {
                return response.body();
            } else if (response.code() == 401) {
                // Called only for its side effect on an invalid session; the result is ignored.
                RetrofitException.fromResponse(response.raw().request().url().toString(), response, null).isOtpInvalid();
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }

    /**
     * Uploads all the attachments including pics, docs and audios to S3
     *
     * @param startId    startId
     * @param photos     List of all picked photos
     * @param docs       List of all picked docs
     * @param audios     List of all picked audios
     * @param title      Notification title
     * @param jsonObject JsonObject of request
     * @param id         Id of request
     * @param apiTag     Tag of request
     */
    public final void uploadAll(int startId, ArrayList<String> photos, ArrayList<String> docs, ArrayList<String> audios,
                           String title, JsonObject jsonObject, String id, String apiTag) {
        uploadFailed = false;

        // Notification tags put the image URL on the request itself; every other tag appends to
        // the request's "attachments" array.
        switch (apiTag) {
            case "API_CREATE_NEW_NOTIFICATION":
            case "API_CREATE_EDIT_NEW_NOTIFICATION":
                if (photos.size() > 0)
                    uploadImagesForNotification(startId, photos, title, jsonObject);
                break;

            default:
                // Throws if "attachments" is not a JSON array; if it is absent, the first
                // successful upload throws when adding to null.
                JsonArray attachments = (JsonArray) jsonObject.get("attachments");
                if (photos.size() > 0)
                    uploadPhotos(startId, photos, docs, audios, title, attachments);
                if (docs.size() > 0)
                    uploadDocs(startId, photos, docs, audios, title, attachments);
                if (audios.size() > 0)
                    uploadAudios(startId, photos, docs, audios, title, attachments);
                break;
        }
        // Not submitted when an upload reported failure; an upload-failed notification is shown
        // instead.
        if (uploadFailed) {
            callback.showUploadNotification(3, startId, title, ValmeraApplication.getAppContext().getString(R.string.failed_to_upload));
        } else {
            callback.submitUploadedRequest(startId, jsonObject, apiTag, title, id);
        }
    }

    /**
     * Uploads all the picked audios to S3
     *
     * @param startId     startId
     * @param photos      List of all picked photos
     * @param docs        List of all picked docs
     * @param audios      List of all picked audios
     * @param title       Notification title
     * @param attachments JsonArray of uploaded attachments
     */
    public final void uploadAudios(int startId, ArrayList<String> photos, ArrayList<String> docs, ArrayList<String> audios, String title, JsonArray attachments) {
        for (int i = 0; i < audios.size(); i++) {
            File fileToUpload = new File(audios.get(i));

            // Files that are missing or invalid are skipped without notice.
            if (fileToUpload.exists() && ErrorLogger.isValidFile(fileToUpload)) {
                uploadAttachment(fileToUpload, startId, photos, docs, audios, title, attachments);
            }
        }
    }

    /**
     * Uploads all the picked docs to S3
     *
     * @param startId     startId
     * @param photos      List of all picked photos
     * @param docs        List of all picked docs
     * @param audios      List of all picked audios
     * @param title       Notification title
     * @param attachments JsonArray of uploaded attachments
     */
    public final void uploadDocs(int startId, ArrayList<String> photos, ArrayList<String> docs, ArrayList<String> audios, String title, JsonArray attachments) {
        for (int i = 0; i < docs.size(); i++) {
            File fileToUpload = new File(docs.get(i));

            if (fileToUpload.exists() && ErrorLogger.isValidFile(fileToUpload)) {
                uploadAttachment(fileToUpload, startId, photos, docs, audios, title, attachments);
            }
        }
    }

    /**
     * Uploads a single attachment to S3 and adds it to the uploaded attachments
     *
     * @param fileToUpload fileToUpload
     * @param startId      startId
     * @param photos       List of all picked photos
     * @param docs         List of all picked docs
     * @param audios       List of all picked audios
     * @param title        Notification title
     * @param attachments  JsonArray of uploaded attachments
     */
    public final void uploadAttachment(File fileToUpload, int startId, ArrayList<String> photos, ArrayList<String> docs, ArrayList<String> audios, String title, JsonArray attachments) {
        if (callback != null) {
            String notificationMessage = ValmeraApplication.getAppContext().getString(R.string.uploading_files);
            callback.showUploadNotification(1, startId, title, notificationMessage);
        }

        // Asks for one signed URL per file.
        JsonObject jsonBody = DateUtils2.createUploadRequest(FileUtils.getMimeType(fileToUpload), 1, false);
        UploadResponseModel uploadResponse = postUpload(jsonBody);
        if (uploadResponse != null && uploadResponse.getData() != null
                && uploadResponse.getData().size() > 0) {
            FileUploader fileUploader = new FileUploader(fileToUpload, uploadResponse.getData().get(0).getUploadSignedUrl(),
                    uploadResponse.getData().get(0).getKey(), FileUtils.getMimeType(fileToUpload), apiClient);

            fileUploader.setListener(new FileUploadListener() {
                @Override
                public void onProgress(Long aLong) {
                }

                @Override
                public void onSuccess(Attachment data) {
                    JsonObject attachmentJson = new JsonObject();
                    attachmentJson.addProperty("format", data.getFormat());
                    attachmentJson.addProperty("public_id", data.getPublic_id());
                    attachmentJson.addProperty("url", data.getUrl());
                    attachmentJson.addProperty("fileName", data.getFileName());

                    // Only successful uploads are appended; failures mark the request as failed.
                    // This relies on upload() finishing before uploadAll submits.
                    attachments.add(attachmentJson);
                }

                @Override
                public void onFailure(Exception e) {
                    uploadFailed = true;
                }
            });
            fileUploader.upload();
        }
    }

    /**
     * Uploads photos to S3
     *
     * @param startId     startId
     * @param photos      List of all picked photos
     * @param docs        List of all picked docs
     * @param audios      List of all picked audios
     * @param title       Notification title
     * @param attachments JsonArray of uploaded attachments
     */
    public final void uploadPhotos(int startId, ArrayList<String> photos, ArrayList<String> docs, ArrayList<String> audios, String title, JsonArray attachments) {
        for (int i = 0; i < photos.size(); i++) {
            File fileToUpload = new File(photos.get(i));

            // Photos are compressed before validation, so validation applies to the compressed
            // file.
            if (fileToUpload.exists()) {
                if (callback != null)
                    fileToUpload = callback.compressFile(fileToUpload);

                if (ErrorLogger.isValidFile(fileToUpload)) {
                    uploadAttachment(fileToUpload, startId, photos, docs, audios, title, attachments);
                }
            }
        }
    }

    /**
     * Uploads all the images with notification to S3
     *
     * @param startId    startId
     * @param photos     List of all picked photos
     * @param title      Notification title
     * @param jsonObject JsonObject of API request
     */

    public final void uploadImagesForNotification(int startId, ArrayList<String> photos, String title, JsonObject jsonObject) {
        for (int i = 0; i < photos.size(); i++) {
            File fileToUpload = new File(photos.get(i));

            if (fileToUpload.exists()) {
                if (callback != null)
                    fileToUpload = callback.compressFile(fileToUpload);

                if (ErrorLogger.isValidFile(fileToUpload)) {
                    // With several photos, each success overwrites "imageUrl", so the last one to
                    // succeed wins.
                    uploadImage(fileToUpload, startId, photos, title, jsonObject);
                }
            }
        }
    }

    /**
     * Uploads an image of the notification to S3 and sets its url on the request
     *
     * @param startId      startId
     * @param photos       List of all picked photos
     * @param title        Notification title
     * @param jsonObject   JsonObject of API request
     * @param fileToUpload fileToUpload
     */
    public final void uploadImage(File fileToUpload, int startId, ArrayList<String> photos, String title, JsonObject jsonObject) {
        if (callback != null) {
            String notificationMessage = ValmeraApplication.getAppContext().getString(R.string.uploading_files);
            callback.showUploadNotification(1, startId, title, notificationMessage);
        }

        JsonObject jsonBody = DateUtils2.createUploadRequest(FileUtils.getMimeType(fileToUpload), 1, false);
        UploadResponseModel uploadResponse = postUpload(jsonBody);
        if (uploadResponse != null && uploadResponse.getData() != null
                && uploadResponse.getData().size() > 0) {
            //upload image to aws
            FileUploader fileUploader = new FileUploader(fileToUpload, uploadResponse.getData().get(0).getUploadSignedUrl(),
                    uploadResponse.getData().get(0).getKey(), FileUtils.getMimeType(fileToUpload), apiClient);

            fileUploader.setListener(new FileUploadListener() {
                @Override
                public void onProgress(Long aLong) {
                }

                @Override
                public void onSuccess(Attachment data) {
                    jsonObject.addProperty("imageUrl", data.getUrl());
                }

                @Override
                public void onFailure(Exception e) {
                    System.out.println(ValmeraApplication.appContext.getString(R.string.failed_to_upload));
                    uploadFailed = true;
                }
            });
            fileUploader.upload();
        }
    }

}
