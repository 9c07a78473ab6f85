package utils

import android.os.AsyncTask
import co.valmera.app.data.model.notices.history.Attachment
import data.DataManager
import listener.FileUploadListener
import upload.UploadCallback
import java.io.File
import java.io.IOException

/**
 * Uploads one file off the main thread: asks the API for a signed URL for its type, then puts the
 * file there (FileUploader). The callback hears the uploaded attachment on the main thread (its
 * screens go on with the UI from there), a failure or progress on the upload's thread.
 */
@Suppress("DEPRECATION")
class ProfileImageUploadTask(private val file: File, private val dataManager: DataManager) : AsyncTask<Void, Void, Void?>() {

    private var callback: UploadCallback? = null
    private var uploaded: Attachment? = null

    fun setCallback(callback: UploadCallback?) {
        this.callback = callback
    }

    // the name the profile and broadcast screens call
    fun setUploadCallback(callback: UploadCallback?) = setCallback(callback)

    @Deprecated("AsyncTask")
    override fun doInBackground(vararg params: Void?): Void? {
        try {
            val mimeType = FileUtils.getMimeType(file)
            val response = dataManager.getSignedUrl(dataManager.getAccessToken(), DateUtils2.createUploadRequest(mimeType, 1, false)).execute()
            val signed = response.body()?.data?.firstOrNull() ?: throw IOException("No upload URL (" + response.code() + ")")
            val uploader = FileUploader(file, signed.uploadSignedUrl, signed.key, mimeType, dataManager)
            uploader.setListener(object : FileUploadListener {
                override fun onProgress(bytes: Long?) {
                    callback?.onUploadProgress(bytes)
                }

                // The screens go on from the uploaded file (the next request, the views): on the main thread.
                override fun onSuccess(data: Attachment) {
                    uploaded = data
                }

                override fun onFailure(e: Exception) {
                    callback?.onUploadFailed(e)
                }
            })
            uploader.upload()
        } catch (e: Exception) {
            callback?.onUploadFailed(e)
        }
        return null
    }

    @Deprecated("AsyncTask")
    override fun onPostExecute(result: Void?) {
        uploaded?.let { callback?.onUploadSuccess(it) }
    }
}
