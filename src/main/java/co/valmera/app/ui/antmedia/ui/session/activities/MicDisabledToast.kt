/*
 * Shows an icon toast with the mic-disabled string and the microphone-off toast drawable.
 */
package co.valmera.app.ui.antmedia.ui.session.activities

import co.valmera.app.R

class MicDisabledToast(private val activity: LiveSessionActivity) {

    fun run() {
        activity.showIconToast(
            activity.getString(R.string.mic_disabled),
            R.drawable.ic_new_microphone_toast_off
        )
    }
}
