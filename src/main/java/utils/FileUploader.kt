package utils

import co.valmera.app.data.model.notices.history.Attachment
import data.DataManager
import listener.FileUploadListener
import java.io.File
import java.io.IOException

/**
 * Uploads one file to the storage URL the API signed for it ([signedUrl]); the file then lives at
 * [publicUrl]. [upload] blocks until the storage answers and tells the listener how it went (the
 * callers run it on a worker thread).
 */
class FileUploader(
    private val file: File,
    private val signedUrl: String,
    private val publicUrl: String,
    private val mimeType: String,
    private val dataManager: DataManager
) {
    private var listener: FileUploadListener? = null

    fun setListener(listener: FileUploadListener?) {
        this.listener = listener
    }

    fun upload() {
        try {
            if (!dataManager.uploadFile(signedUrl, file, mimeType)) throw IOException("upload of ${file.name} refused")
            listener?.onProgress(file.length())
            listener?.onSuccess(Attachment(mimeType, publicUrl, publicUrl, file.name))
        } catch (e: Exception) {
            listener?.onFailure(e)
        }
    }
}
