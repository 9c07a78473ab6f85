package dialogs

// What to do when the OTP does not arrive: the org's heading and text for the mobile or email OTP.

import android.content.Context
import androidx.appcompat.app.AlertDialog
import co.valmera.app.R

class OtpInfoDialog(context: Context, description: String?, heading: String?) : AlertDialog(context) {
    init {
        setTitle(heading ?: context.getString(R.string.did_not_get_otp))
        setMessage(description ?: "")
        setButton(BUTTON_POSITIVE, context.getString(R.string.dismiss)) { dialog, _ -> dialog.dismiss() }
    }
}
