package credits

import android.app.Activity
import android.view.View
import android.widget.TextView
import co.valmera.app.data.model.liveClasses.CreditsExhaustedMessage
import utils.DeeplinkNavigator

/** Shows the "live credits exhausted" warning on a screen; its call to action opens the recharge link it carries. */
object CreditsWarningHelper {
    fun bind(view: TextView, message: CreditsExhaustedMessage, activity: Activity) {
        if (message.text.isNullOrEmpty()) {
            view.visibility = View.GONE
            return
        }
        val cta = message.rechargeCta?.text
        view.text = if (cta.isNullOrEmpty()) message.text else "${message.text} $cta"
        view.visibility = View.VISIBLE
        message.rechargeCta?.deeplink?.let { link ->
            view.setOnClickListener { DeeplinkNavigator.openDeeplink(activity, link) }
        }
    }
}
