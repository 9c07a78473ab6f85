package dialogs

// Offered when the OTP cannot be sent to a contact (answer 424): try again, or log in with the
// other kind of credential (email instead of mobile).

import android.content.Context
import androidx.appcompat.app.AlertDialog
import co.valmera.app.R

class AlternateLoginDialog(context: Context, message: String?, private val callback: Callback) : AlertDialog(context) {

    interface Callback {
        fun onRetry()
        fun onUsePrefilledCredential()
    }

    init {
        setMessage(message ?: context.getString(R.string.otp_could_not_be_sent))
        setButton(BUTTON_POSITIVE, context.getString(R.string.retry)) { _, _ -> callback.onRetry() }
        setButton(BUTTON_NEGATIVE, context.getString(R.string.use_other_login)) { _, _ -> callback.onUsePrefilledCredential() }
    }
}
