package dialogs

import android.content.Context
import androidx.appcompat.app.AlertDialog
import co.valmera.app.R
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import utils.DeeplinkNavigator

/** Tells the user to ask for help and offers to open the given deeplink (e.g. the help chat). */
class DeeplinkDialog(private val context: Context, private val deeplink: DeeplinkModel) {

    fun show() {
        AlertDialog.Builder(context)
            .setMessage(R.string.contact_us_to_create_notifications)
            .setPositiveButton(R.string.ok) { _, _ -> DeeplinkNavigator.navigate(context, deeplink) }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }
}
