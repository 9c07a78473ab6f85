/*
 * Updates the control bar's mic state. A live session is unmuted, and its live tag replaces the
 * go-live tag and duration. The mute icon is then shown with the mic drawable and made clickable.
 */
package co.valmera.app.ui.antmedia.ui.session.activities

import androidx.core.content.res.ResourcesCompat
import co.valmera.app.R
import utils.gone
import utils.visible

fun micStatusCoroutine(activity: LiveSessionActivity) {
    if (activity.mLiveSessionViewModel.isSessionLive()) {
        activity.updateMuteState(false)
        // When binding is null, every view update is skipped.
        activity.binding?.controlBar?.apply {
            tvLiveTag.visible()
            tvGoLiveTag.gone()
            tvDuration.gone()
        }
    }
    activity.binding?.controlBar?.ivMuteStatus?.apply {
        visible()
        setImageDrawable(ResourcesCompat.getDrawable(activity.resources, R.drawable.ic_new_mic, activity.theme))
    }
    activity.binding?.controlBar?.ivMuteStatus?.isClickable = true
}
