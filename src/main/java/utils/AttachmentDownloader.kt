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

    // chat window issue: chat attachments and voice notes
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

    // announcements issue
    /** Where an attachment is (or would be) downloaded in [folder]: the last part of its URL; null without either. */
    @JvmStatic
    fun getLocalFile(context: Context, attachment: co.valmera.app.data.model.notices.history.Attachment, folder: String?): File? {
        val url = attachment.url ?: return null
        val dir = folder ?: getDownloadDirectory(context) ?: return null
        return File(dir, url.substringBefore('?').substringAfterLast('/'))
    }

    /** Downloads an attachment to [getLocalFile]; the callback hears the local path or the reason it failed. */
    @JvmStatic
    fun download(context: Context, attachment: co.valmera.app.data.model.notices.history.Attachment, folder: String?,
                 callback: callbacks.DownloadCallback) {
        val file = getLocalFile(context, attachment, folder)
        if (file == null) {
            callback.onError(context.getString(co.valmera.app.R.string.error_downloading))
            return
        }
        com.downloader.PRDownloader.download(attachment.url, file.parent, file.name).build()
            .start(object : com.downloader.OnDownloadListener {
                override fun onDownloadComplete() = callback.onSuccess(file.absolutePath)

                override fun onError(error: com.downloader.Error?) = callback.onError(error?.serverErrorMessage ?: "")
            })
    }
}
