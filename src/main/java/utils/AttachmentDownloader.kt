package utils

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/** Saves files the user downloads (so far: a picture, into the shared Pictures folder). */
object AttachmentDownloader {
    // the broadcast screen records its voice notes into a file made here
    object AudioFileHelper {
        @JvmStatic
        fun createAudioFile(context: android.content.Context): java.io.File? = utils.AudioFileHelper.createAudioFile(context)
    }


    /** Saves the bitmap as Pictures/<name>_<time>.jpg; throws IOException when it cannot be written. */
    @JvmStatic
    @Throws(IOException::class)
    fun saveBitmap(bitmap: Bitmap, context: Context, name: String) {
        val fileName = "${name}_${System.currentTimeMillis()}.jpg"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val values = ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
                put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
            }
            val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                ?: throw IOException("No picture entry for $fileName")
            (context.contentResolver.openOutputStream(uri) ?: throw IOException("Cannot write $uri")).use {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
            }
        } else {
            val folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            if (!folder.exists() && !folder.mkdirs()) throw IOException("Cannot create $folder")
            FileOutputStream(File(folder, fileName)).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        }
    }

    // chat attachments and voice notes
    /** The folder chat attachments are downloaded to (the app's Downloads folder), or null without storage. */
    @JvmStatic
    fun getDownloadDirectory(context: Context): String? =
        context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.absolutePath

    /** The file an attachment's URL was downloaded to, when it is there. */
    @JvmStatic
    fun getDownloadedFile(context: Context, attachment: co.valmera.app.data.model.notices.history.Attachment): File? {
        val url = attachment.url ?: return null
        val dir = getDownloadDirectory(context) ?: return null
        val file = File(dir, url.substring(url.lastIndexOf("/") + 1))
        return if (file.exists()) file else null
    }

    /** A new file in the cache for a voice note. */
    @JvmStatic
    fun createRecordingFile(context: Context): File = File(context.cacheDir, "voice_${System.currentTimeMillis()}.m4a")

    // homework attachments, kept per batch (and per assignment key when remote)
    @JvmStatic
    fun getLocalFile(context: Context, attachment: co.valmera.app.data.model.notices.history.Attachment, batchId: String?): File? {
        val url = attachment.url ?: return null
        val dir = getDownloadDirectory(context) ?: return null
        return File(File(dir, batchId ?: ""), url.substring(url.lastIndexOf("/") + 1))
    }

    @JvmStatic
    fun getRemoteFile(context: Context, attachment: co.valmera.app.data.model.notices.history.Attachment, batchId: String?, key: String?, token: String?): File? {
        val url = attachment.url ?: return null
        val dir = getDownloadDirectory(context) ?: return null
        return File(File(File(dir, batchId ?: ""), key ?: ""), url.substring(url.lastIndexOf("/") + 1))
    }

    @JvmStatic
    fun isFileDownloaded(context: Context, attachment: co.valmera.app.data.model.notices.history.Attachment, batchId: String?): Boolean =
        getLocalFile(context, attachment, batchId)?.exists() == true

    @JvmStatic
    fun isRemoteFileDownloaded(context: Context, attachment: co.valmera.app.data.model.notices.history.Attachment, batchId: String?, key: String?, token: String?): Boolean =
        getRemoteFile(context, attachment, batchId, key, token)?.exists() == true

    @JvmStatic
    fun downloadFile(context: Context, attachment: co.valmera.app.data.model.notices.history.Attachment, batchId: String?, callback: callbacks.DownloadCallback) =
        download(attachment.url, getLocalFile(context, attachment, batchId), callback)

    @JvmStatic
    fun downloadRemoteFile(context: Context, attachment: co.valmera.app.data.model.notices.history.Attachment, batchId: String?, key: String?, token: String?, callback: callbacks.DownloadCallback) =
        download(attachment.url, getRemoteFile(context, attachment, batchId, key, token), callback)

    /** Downloads [url] to [target] on a worker thread; the callback is told on the main thread. */
    private fun download(url: String?, target: File?, callback: callbacks.DownloadCallback) {
        val main = android.os.Handler(android.os.Looper.getMainLooper())
        Thread {
            try {
                target!!.parentFile?.mkdirs()
                java.net.URL(url).openStream().use { input -> target.outputStream().use { input.copyTo(it) } }
                main.post { callback.onSuccess(target.absolutePath) }
            } catch (e: Exception) {
                main.post { callback.onError(e.message ?: "") }
            }
        }.start()
    }

    // a course's document, kept in the downloads folder under its URL's name
    @JvmStatic
    fun isFileDownloaded(context: Context, attachment: co.valmera.app.data.model.notices.history.Attachment): Boolean =
        getDownloadedFile(context, attachment) != null

    /**
     * Downloads the attachment with progress; unless [allowOutsideApp] is YesNo.YES the file is kept
     * encrypted (FileDecryptor), to be opened in the app only. The listener is told on the main thread.
     */
    @JvmStatic
    fun downloadFile(context: Context, attachment: co.valmera.app.data.model.notices.history.Attachment, allowOutsideApp: Int,
                     listener: listeners.DownloadListener) {
        val url = attachment.url ?: ""
        val dir = getDownloadDirectory(context)
        val main = android.os.Handler(android.os.Looper.getMainLooper())
        Thread {
            try {
                val target = File(dir!!, url.substring(url.lastIndexOf("/") + 1))
                target.parentFile?.mkdirs()
                val part = File(target.parentFile, target.name + ".part")
                val connection = java.net.URL(url).openConnection()
                val total = connection.contentLengthLong
                var downloaded = 0L
                connection.getInputStream().use { input ->
                    part.outputStream().use { out ->
                        val buffer = ByteArray(8192)
                        var lastPercent = -1
                        while (true) {
                            val read = input.read(buffer)
                            if (read < 0) break
                            out.write(buffer, 0, read)
                            downloaded += read
                            val percent = if (total > 0) (downloaded * 100 / total).toInt() else 0
                            if (percent != lastPercent) {
                                lastPercent = percent
                                main.post { listener.onProgress(0, url, total, downloaded, percent) }
                            }
                        }
                    }
                }
                val encrypted = allowOutsideApp != AppConstants.YesNo.YES.value
                if (encrypted) FileDecryptor.encrypt(context, part, target) else part.renameTo(target)
                part.delete()
                val encryption = if (encrypted) AppConstants.YesNo.YES.value else AppConstants.YesNo.NO.value
                main.post { listener.onDownloadCompleted(0, url, target.absolutePath, encryption) }
            } catch (e: Exception) {
                main.post { listener.onFailed(0, url, e.message) }
            }
        }.start()
    }

    /** [downloadFile] under the name the announcement lists call it by; [folder] is their sub-folder of the downloads. */
    @JvmStatic
    fun download(context: Context, attachment: co.valmera.app.data.model.notices.history.Attachment, folder: String?, callback: callbacks.DownloadCallback) =
        downloadFile(context, attachment, folder, callback)
}
