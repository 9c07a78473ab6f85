/*
 * Uploads local files one by one on a worker thread behind a progress dialog, and hands one
 * Attachment per file, in input order, to the callback on the main thread. show() starts the
 * worker, which calls upload() for each file: upload() asks the API for a signed URL, then passes
 * the file to FileUploader. The cancelled flag links the dialog's cancel button to the worker
 * loop.
 */
package upload

import android.app.Activity
import android.app.ProgressDialog
import android.os.Handler
import android.os.Looper
import co.valmera.app.R
import co.valmera.app.data.model.notices.history.Attachment
import data.DataManager
import listener.FileUploadListener
import utils.FileUploader
import utils.DateUtils2
import utils.FileUtils
import java.io.File

/**
 * Uploads picked files (local paths) under a progress dialog, each to a URL the API signs
 * (getSignedUrl, then the storage upload), and hands back one Attachment per file: isUploaded 1
 * with its url when it went up, 2 when it failed. With [cancelable] the dialog offers cancel.
 */
class AttachmentUploadTask(
    private val activity: Activity,
    private val files: ArrayList<String>,
    private val dataManager: DataManager,
    private val callback: UploadCallback,
    private val cancelable: Boolean = false
) {
    /** Screens answer under one pair of names or the other (onCancelled / onComplete). */
    interface UploadCallback {
        /**
         * Each default forwards to the other name, so a screen overrides either
         * onUploadCancelled/onUploadComplete or onCancelled/onComplete; overriding the first pair
         * means the second is never reached.
         */
        fun onUploadCancelled() = onCancelled()

        fun onUploadComplete(files: ArrayList<Attachment>) = onComplete(files)

        fun onCancelled() {}

        fun onComplete(updatedAttachments: ArrayList<Attachment>) {}
    }

    @Volatile
    private var cancelled = false

    fun show() {
        val dialog = ProgressDialog(activity)
        dialog.setMessage(activity.getString(R.string.uploading_files))
        dialog.setCancelable(false)
        if (cancelable) {
            dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, activity.getString(R.string.cancel)) { _, _ ->
                cancelled = true
                callback.onUploadCancelled()
            }
        }
        dialog.show()
        val main = Handler(Looper.getMainLooper())
        Thread {
            val results = ArrayList<Attachment>()
            for (path in files) {
                // Cancel is checked only between files, so a file already uploading runs to the
                // end first.
                if (cancelled) break
                results.add(upload(path))
            }
            main.post {
                if (dialog.isShowing) dialog.dismiss()
                if (!cancelled) callback.onUploadComplete(results)
            }
        }.start()
    }

    private fun upload(path: String): Attachment {
        val file = File(path)
        // Starts as a failed record and is replaced only if onSuccess has run by the time upload()
        // returns.
        var result = Attachment().apply {
            localPath = path
            fileName = file.name
            isUploaded = 2
        }
        try {
            val mimeType = FileUtils.getMimeType(file)
            val response = dataManager.getSignedUrl(dataManager.accessToken, DateUtils2.createUploadRequest(mimeType, 1, false)).execute()
            val signed = response.body()?.data?.firstOrNull()
            // A non-200 answer or an empty data list leaves the file marked failed without
            // throwing; for files a, b, c where only b's request gets 500, results are a 1, b 2, c
            // 1.
            if (response.code() == 200 && signed != null) {
                val uploader = FileUploader(file, signed.uploadSignedUrl, signed.key, mimeType, dataManager)
                uploader.setListener(object : FileUploadListener {
                    override fun onProgress(bytes: Long?) {}

                    override fun onSuccess(data: Attachment) {
                        data.localPath = path
                        data.isUploaded = 1
                        result = data
                    }

                    override fun onFailure(e: Exception) {}
                })
                uploader.upload()
            }
        } catch (e: Exception) {
            utils.ErrorLogger.logException(e)
        }
        return result
    }
}
