package utils

import android.content.Context
import androidx.appcompat.app.AlertDialog

/** The compose screen's blocking progress, error dialog and error log. */
object UiHelper {
    @JvmStatic
    fun showProgress(context: Context, message: String?, title: String?) = ErrorLogger.showProgressDialog(context, message, title)

    @JvmStatic
    fun dismissProgress() = ErrorLogger.hideProgressDialog()

    @JvmStatic
    fun logError(error: Throwable?) = ErrorLogger.logException(error)

    /** A dialog with the message and an OK button. */
    @JvmStatic
    fun showErrorDialog(context: Context, message: String?) {
        AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show()
    }
}
