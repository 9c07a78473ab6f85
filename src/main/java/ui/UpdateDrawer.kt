package ui

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import co.valmera.app.R
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * The drawer (bottom sheet) that offers an update of the app: its button asks [callback] to install;
 * while the package downloads it shows the progress. A [forced] update can't be dismissed.
 */
class UpdateDrawer(private val activity: Activity, private val forced: Boolean, private val callback: PermissionCallback) {

    private val dialog = BottomSheetDialog(activity)
    private val view: View = activity.layoutInflater.inflate(R.layout.layout_update_drawer, null)
    private val message: TextView = view.findViewById(R.id.tv_update_message)!!
    private val progress: ProgressBar = view.findViewById(R.id.pb_update)!!
    private val updateButton: Button = view.findViewById(R.id.btn_update)!!

    /** The screen the drawer was opened from (its class name). */
    var selectedActivity: String? = null
        private set

    init {
        dialog.setContentView(view)
        dialog.setCancelable(!forced)
        updateButton.setOnClickListener { callback.onApkInstallRequested() }
    }

    fun setSelectedActivity(activityName: String, activity: Activity) {
        selectedActivity = activityName
    }

    fun show() {
        if (!activity.isFinishing) dialog.show()
    }

    fun isShowing() = dialog.isShowing

    fun showDownloading() {
        message.setText(R.string.downloading_update)
        updateButton.isEnabled = false
        progress.visibility = View.VISIBLE
    }

    fun setProgress(currentBytes: Long, totalBytes: Long) {
        if (totalBytes > 0) progress.progress = (currentBytes * 100 / totalBytes).toInt()
    }

    fun showError(error: String) {
        message.text = error
        progress.visibility = View.GONE
        updateButton.isEnabled = true
    }

    fun dismiss() {
        if (dialog.isShowing) dialog.dismiss()
    }
}
