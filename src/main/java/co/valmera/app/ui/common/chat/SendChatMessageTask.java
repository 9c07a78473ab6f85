/*
 * Uploads a chat message's local attachment on a background thread. The task reads a MessageV2 and
 * a ResultReceiver from the message bundle, asks the server for a signed upload URL, and passes it
 * to FileUploader. The outcome goes to the receiver under the key "message": code 1 carries the
 * message with its attachment URL set, and code 2 carries it marked NOT_SENT. Whatever the
 * outcome, the start id in arg1 is passed to stopSelfById once the work returns.
 */
package co.valmera.app.ui.common.chat;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;

import co.valmera.app.data.model.chatV2.MessageStatus;
import co.valmera.app.data.model.chatV2.MessageV2;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.data.model.s3Upload.UploadResponseModel;
import co.valmera.app.data.network.retrofit.RetrofitException;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;

import data.DataManager;

import listener.FileUploadListener;

import retrofit2.Call;
import retrofit2.Response;

import utils.DateUtils2;
import utils.ErrorLogger;
import utils.FileUtils;

import utils.FileUploader;

public class SendChatMessageTask extends AsyncTask<Message, Void, Void> {

    public static String TAG = SendChatMessageTask.class.getSimpleName();

    public interface CompletionCallback {

        /**
         * Called when you want to destroy the worker service
         *
         * @param startId startId
         */
        void stopSelfById(int startId);
    }

    public CompletionCallback callback;

    public DataManager apiClient;

    public SendChatMessageTask(DataManager dataManager) {
        this.apiClient = dataManager;
    }

    @Override
    public Void doInBackground(Message... msgs) {
        Message wholeMessageWrapper = msgs[0];
        // getData returns an empty bundle when none was set, so a missing bundle yields a null
        // chatMessage and no upload.
        Bundle data = wholeMessageWrapper.getData();

        ResultReceiver resultReceiver = data.getParcelable("param_result_receiver");
        MessageV2 chatMessage = data.getParcelable("param_message");

        if (chatMessage != null) {
            try {
                // Messages without a local attachment path are skipped, and nothing is sent to the
                // receiver for them.
                if (!TextUtils.isEmpty(chatMessage.getMessageAttachmentLocalPath())) {
                    uploadMessageAttachment(chatMessage, resultReceiver);
                }
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        }


        if (callback != null)
            callback.stopSelfById(wholeMessageWrapper.arg1);
        return null;
    }

    /**
     * Runs the signed-URL call synchronously on the worker thread. It returns the body only for a
     * 200 with a body. A 401 is passed to RetrofitException.isOtpInvalid, and any other code or an
     * IOException gives null.
     */
    public UploadResponseModel postUpload(JsonObject jsonBody) {
        Call<UploadResponseModel> conversationsList = apiClient.getSignedUrl(apiClient.getAccessToken(), jsonBody);
        try {
            Response<UploadResponseModel> response = conversationsList.execute();
            if (response.code() == 200 && response.body() != null) {
                return response.body();
            } else if (response.code() == 401) {
                RetrofitException.fromResponse(response.raw().request().url().toString(), response, null).isOtpInvalid();
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    public void setCallback(CompletionCallback callback) {
        this.callback = callback;
    }

    public final void uploadMessageAttachment(MessageV2 chatMessage, ResultReceiver resultReceiver) {
        File fileToUpload = new File(chatMessage.getMessageAttachmentLocalPath());

        JsonObject jsonBody = DateUtils2.createUploadRequest(FileUtils.getMimeType(fileToUpload), 1, false);
        UploadResponseModel uploadResponse = postUpload(jsonBody);
        // Only the first entry of the response data is used, supplying both the signed URL and the
        // object key.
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
                    Log.d(TAG, data.getFileName() + " uploaded");
                    // The uploaded URL is written onto the same message object before it is sent
                    // back with code 1.
                    chatMessage.setMessageAttachmentUrl(data.getUrl());
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("message", chatMessage);
                    resultReceiver.send(1, bundle);
                }

                @Override
                public void onFailure(Exception e) {
                    Log.d(TAG, "Uploaded failed");
                    // A failed file upload and a missing signed URL both report code 2 with status
                    // NOT_SENT, so the receiver cannot tell them apart.
                    chatMessage.setMessageStatus(MessageStatus.NOT_SENT.getStatus());
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("message", chatMessage);
                    resultReceiver.send(2, bundle);
                }

            });
            fileUploader.upload();
        } else {
            Log.d(TAG, "Uploaded failed : Unable to get S3 Url");
            chatMessage.setMessageStatus(MessageStatus.NOT_SENT.getStatus());
            Bundle bundle = new Bundle();
            bundle.putParcelable("message", chatMessage);
            resultReceiver.send(2, bundle);
        }
    }

}
