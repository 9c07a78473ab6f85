/*
 * Downloads one receipt in the background for the service. doInBackground reads the URL from the
 * message bundle, asks the listener for the destination file, posts a downloading notification and
 * starts a PRDownloader request. That request's callbacks post the done or error notification, and
 * the task then reports finished with the start ID.
 */
package co.valmera.app.ui.tutor.feemanagement.downloadreceipt;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;

import com.downloader.Error;
import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;

import java.io.File;

public class ReceiptDownloadTask extends AsyncTask<Message, Void, Void> {
    public ReceiptDownloadListener listener;

    @Override
    public Void doInBackground(Message... messages) {
        Message msg = messages[0];
        int startId = msg.arg1;

        Bundle bundle = msg.getData();
        if (bundle != null) {
            // A bundle without a URL posts an error notification. A null bundle posts nothing and
            // goes straight to finishing.
            if (bundle.getString("param_download_url") != null) {
                downloadFile(startId, bundle.getString("param_download_url"));
            } else {
                listener.updateNotification(3, startId, null, -1, -1);
            }
        }
        // This runs as soon as downloadFile returns.
        if (listener != null) listener.onDownloadFinished(msg.arg1);
        return null;
    }

    public void setListener(ReceiptDownloadListener listener) {
        this.listener = listener;
    }

    public final void downloadFile(final int notifId, final String url) {
        final File file = listener.resolveDestinationFile(url);
        // With no destination file, nothing is posted and the task just finishes.
        if (file == null) {
            return;
        }

        // A path with an extension is a file, so download into its parent directory
        String destinationPath = file.getAbsolutePath().contains(".") ? file.getParent() : (file.getAbsolutePath());
        listener.updateNotification(1, notifId, file, -1, -1);
        PRDownloader.download(url, destinationPath, file.getName())
                .build().start(new OnDownloadListener() {
                    @Override
                    public void onError(Error downloadError) {
                        listener.updateNotification(3, notifId, file, -1, -1);
                    }

                    @Override
                    public void onDownloadComplete() {
                        listener.updateNotification(2, notifId, file, -1, -1);
                    }

                });
    }

    public interface ReceiptDownloadListener {
        // type: 1 = downloading, 2 = downloaded, 3 = error
        void updateNotification(int type, int notifId, File file, long current, long total);

        File resolveDestinationFile(String url);

        void onDownloadFinished(int startId);
    }
}
