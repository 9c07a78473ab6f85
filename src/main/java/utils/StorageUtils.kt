package utils

import android.os.Environment
import android.os.StatFs
import java.util.Locale

/** Device storage for the downloads' storage sheet: the size of the app's storage and sizes as text. */
object StorageUtils {

    /** Size in bytes of the storage that holds the app's data (and its downloads). */
    @JvmStatic
    fun totalStorage(): Long = StatFs(Environment.getDataDirectory().path).totalBytes

    /** A byte count as text: 512 gives "512 B", 1536 gives "1.5 KB", 3221225472 gives "3.0 GB". */
    @JvmStatic
    fun formatSize(bytes: Long): String {
        if (bytes < 1024) return "$bytes B"
        val units = arrayOf("KB", "MB", "GB", "TB")
        var value = bytes / 1024.0
        var unit = 0
        while (value >= 1024 && unit < units.size - 1) {
            value /= 1024
            unit++
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit])
    }
}
