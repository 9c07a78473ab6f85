@file:Suppress("DEPRECATION")

package utils

import android.app.ProgressDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.Log
import androidx.core.content.ContextCompat
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.text.NumberFormat
import java.util.Locale

/**
 * Reports caught errors to the system log, and the small context actions screens share
 * (drawables, clipboard, dialer, browser, installed-package checks, upload size checks, a
 * progress dialog).
 */
object ErrorLogger {
    private const val TAG = "ErrorLogger"

    @JvmStatic
    fun logException(error: Throwable?) {
        Log.e(TAG, error?.message ?: "error", error)
    }

    @JvmStatic
    fun log(error: Throwable?) = logException(error)

    @JvmStatic
    fun log(message: String?) {
        Log.e(TAG, message ?: "")
    }

    // the store page's bridge asks for permissions by their Android names
    @JvmStatic
    fun getPermissionEnums(vararg permissions: String) = PermissionConverter.getPermissionEnums(*permissions)

    @JvmStatic
    fun logError(error: Throwable?) = logException(error)

    @JvmStatic
    fun printLog(error: Throwable?) = logException(error)

    @JvmStatic
    fun w(error: Throwable?) {
        Log.w(TAG, error?.message ?: "warning", error)
    }

    @JvmStatic
    fun getDrawable(resId: Int, context: Context): Drawable? = ContextCompat.getDrawable(context, resId)

    /** Grouped whole numbers as the device locale writes them. */
    @JvmStatic
    fun getNumberFormat(): NumberFormat = NumberFormat.getIntegerInstance(Locale.getDefault())

    @JvmStatic
    fun copyToClipboard(context: Context, text: String?) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text ?: ""))
    }

    /** Opens the dialer with the number filled in. */
    @JvmStatic
    fun dialNumber(context: Context, number: String?) {
        if (number.isNullOrBlank()) return
        startSafely(context, Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number")))
    }

    @JvmStatic
    fun openUrl(context: Context, url: String?) {
        if (url.isNullOrBlank()) return
        startSafely(context, Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    @JvmStatic
    fun openLink(context: Context, url: String?) = openUrl(context, url)

    @JvmStatic
    fun isPackageInstalled(packageName: String, packageManager: PackageManager): Boolean = try {
        packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    /** The smallest and largest file the app uploads (1 KB to 40 MB). */
    private const val MIN_FILE_BYTES = 1024L
    private const val MAX_FILE_BYTES = 40L * 1024 * 1024

    /** Whether a file may be uploaded: it exists and is from 1 KB to 40 MB. */
    @JvmStatic
    fun isFileSizeValid(file: File): Boolean = file.isFile && file.length() in MIN_FILE_BYTES..MAX_FILE_BYTES

    @JvmStatic
    fun isValidFile(file: File): Boolean = isFileSizeValid(file)

    @JvmStatic
    fun isFileValid(file: File): Boolean = isFileSizeValid(file)

    /** Whether text is a JSON object. */
    @JvmStatic
    fun isStringJsonObject(text: String?): Boolean = try {
        text != null && JSONObject(text).length() >= 0
    } catch (e: JSONException) {
        false
    }

    /** A drawable sized for TextView.setError. */
    @JvmStatic
    fun getErrorIcon(resId: Int, context: Context): Drawable? =
        getDrawable(resId, context)?.apply { setBounds(0, 0, intrinsicWidth, intrinsicHeight) }

    private var progressDialog: ProgressDialog? = null

    /** Shows one blocking progress dialog at a time, until [hideProgressDialog]. */
    @JvmStatic
    fun showProgressDialog(context: Context, message: String?, title: String?) {
        hideProgressDialog()
        progressDialog = ProgressDialog(context).apply {
            setTitle(title)
            setMessage(message)
            setCancelable(false)
            show()
        }
    }

    @JvmStatic
    fun hideProgressDialog() {
        progressDialog?.takeIf { it.isShowing }?.dismiss()
        progressDialog = null
    }

    private fun startSafely(context: Context, intent: Intent) {
        if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: android.content.ActivityNotFoundException) {
            logException(e)
        }
    }

    /** Copies of the batches, so a filter sheet can change selections without touching the originals. */
    @JvmStatic
    fun cloneBatches(batches: ArrayList<co.valmera.app.data.model.batch.list.BatchList>): ArrayList<co.valmera.app.data.model.batch.list.BatchList> =
        ArrayList(batches.map { it.clone() as co.valmera.app.data.model.batch.list.BatchList })

    /**
     * A photo made smaller for upload: at most 1280 px on its longer side, as an 80 % JPEG in the
     * cache. The file itself when it is not a picture the platform can read.
     */
    @JvmStatic
    fun compressImage(context: Context, file: File): File {
        val bitmap = android.graphics.BitmapFactory.decodeFile(file.absolutePath) ?: return file
        val scale = minOf(1f, 1280f / maxOf(bitmap.width, bitmap.height))
        val scaled = if (scale < 1f) android.graphics.Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).toInt(), (bitmap.height * scale).toInt(), true) else bitmap
        val target = File(context.cacheDir, "upload_" + file.nameWithoutExtension + ".jpg")
        return try {
            java.io.FileOutputStream(target).use { scaled.compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, it) }
            target
        } catch (e: java.io.IOException) {
            logException(e)
            file
        }
    }

    @JvmStatic
    fun compressFile(context: Context, file: File): File = compressImage(context, file)
    /**
     * The days of a calendar strip, one per day from [startDate] (or from [batchCreated], when the
     * batch was created later) to [daysAhead] days after [startDate]: weekday name, day of month
     * and the date as yyyy-MM-dd.
     */
    @JvmStatic
    fun buildDays(startDate: java.util.Calendar, daysAhead: Int, batchCreated: java.util.Calendar):
            ArrayList<co.valmera.app.data.model.calendarview.VerticalDayModelSelected> {
        val dayName = java.text.SimpleDateFormat("EEE", Locale.getDefault())
        val date = java.text.SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val end = (startDate.clone() as java.util.Calendar).apply { add(java.util.Calendar.DAY_OF_MONTH, daysAhead) }
        val day = ((if (batchCreated.after(startDate)) batchCreated else startDate).clone() as java.util.Calendar)
        val days = ArrayList<co.valmera.app.data.model.calendarview.VerticalDayModelSelected>()
        while (!day.after(end)) {
            days.add(co.valmera.app.data.model.calendarview.VerticalDayModelSelected(dayName.format(day.time),
                day.get(java.util.Calendar.DAY_OF_MONTH), date.format(day.time), false))
            day.add(java.util.Calendar.DAY_OF_MONTH, 1)
        }
        return days
    }

    /** The app's permission enums for Android permission names (the ones it knows). */
    @JvmStatic
    fun getPermissions(vararg permissions: String): Array<permissions.AppPermission> = PermissionConverter.getPermissionEnums(*permissions)
}
