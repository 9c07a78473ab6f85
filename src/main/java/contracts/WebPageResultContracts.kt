package contracts

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.google.gson.JsonObject

/**
 * Opens a screen for a store web page and hands its answer back to the page: a JSON object with
 * "resultCode" (OK or cancelled) and the answer's string and number extras; null when the screen
 * was left with no answer at all.
 */
open class WebPageResultContract : ActivityResultContract<Intent, String?>() {
    override fun createIntent(context: Context, input: Intent): Intent = input

    override fun parseResult(resultCode: Int, intent: Intent?): String? {
        if (resultCode != Activity.RESULT_OK && intent?.extras == null) return null
        return JsonObject().apply {
            addProperty("resultCode", if (resultCode == Activity.RESULT_OK) "OK" else "CANCELLED")
            intent?.extras?.let { extras ->
                for (key in extras.keySet()) {
                    @Suppress("DEPRECATION")
                    when (val value = extras.get(key)) {
                        is Number -> addProperty(key, value)
                        is Boolean -> addProperty(key, value)
                        is String -> addProperty(key, value)
                    }
                }
            }
        }.toString()
    }
}

/** A payment screen (CommonOnlinePayActivity): the amount and payment ids, or the error code. */
class PaymentContract : WebPageResultContract()

/** The video player: the page is told it was closed. */
class PlayerCloseContract : WebPageResultContract()

/** A screen that changes the user's details (a picked contact, a new mobile number). */
class UpdateMobileContract : WebPageResultContract()
