package utils

import android.content.Context
import android.os.Environment
import java.io.File

/** Where the app keeps the files it downloads (documents, ZIPs, APKs from the store pages). */
object AudioFileHelper {

    /** The app's download folder: its external Downloads folder, else its internal files folder. */
    @JvmStatic
    fun getDirectoryPath(context: Context): String =
        (context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: File(context.filesDir, "downloads")).absolutePath

    /** A downloaded file of that name in the download folder. */
    @JvmStatic
    fun getDownloadedFile(context: Context, fileName: String): File = File(getDirectoryPath(context), fileName)

    /** A new file in the cache for a voice note (AttachmentDownloader.createRecordingFile). */
    @JvmStatic
    fun createRecordingFile(context: Context): File = AttachmentDownloader.createRecordingFile(context)
    // voice notes
    /** A new, empty voice-note file (.m4a) in the app's audio folder, or null when it cannot be made. */
    @JvmStatic
    fun createAudioFile(context: Context): File? = try {
        File.createTempFile("voice_", ".m4a", File(context.filesDir, "audio").apply { mkdirs() })
    } catch (e: java.io.IOException) {
        null
    }
    // the profile editor downloads a field's document before opening it
    @JvmStatic
    fun getStoragePath(context: Context): String? = getDirectoryPath(context)

    @JvmStatic
    fun getDownloadFile(context: Context, fileName: String): File? = getDownloadedFile(context, fileName)
}
