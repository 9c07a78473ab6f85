package co.valmera.app.ui.antmedia.ui.session.activities

import co.valmera.app.R
import com.bumptech.glide.Glide
import utils.hideView
import utils.showView

/**
 * Runnable posted by LiveSessionActivity; every view lookup goes through the nullable binding, so
 * a torn-down layout turns each step into a no-op.
 */
class NetworkToastMessageUpdate(
    private val activity: LiveSessionActivity,
    private val message: String,
) : Runnable {

    override fun run() {
        // Hide existing layout if present
        if (LiveSessionActivity.getBinding(activity)?.networkLayout?.root != null) {
            LiveSessionActivity.getBinding(activity)?.networkLayout?.root?.hideView()
        }

        // Update message text
        LiveSessionActivity.getBinding(activity)?.networkLayout?.messageText?.text = message

        // Set network failed icon
        if (LiveSessionActivity.getBinding(activity)?.networkLayout?.icon != null) {
            // The elvis return ends run() early if the icon vanished between the check and the
            // load, which also skips the live-tag update below.
            Glide.with(activity)
                .load(R.drawable.ic_network_failed_loading)
                .into(LiveSessionActivity.getBinding(activity)?.networkLayout?.icon ?: return)
        }

        // Update the live tags when the session is live and the user is not the tutor
        if (LiveSessionActivity.getLiveSessionViewModel(activity).isSessionLive()
            && !activity.isTutor
        ) {
            // Only non-tutors in a live session get the tag swap; the go-live tag is dimmed to
            // half opacity before it is hidden.
            LiveSessionActivity.getBinding(activity)?.controlBar?.apply {
                this.tvGoLiveTag.alpha = 0.5f
                this.tvGoLiveTag.hideView()
                this.tvLiveTag.showView()
            }
        }
    }
}
