/*
 * Hides session controls, then passes HideLiveViewsAction to runDelayed with a zero delay.
 */
package co.valmera.app.ui.antmedia.ui.session.activities

class HlsViewDisposer(private val activity: LiveSessionActivity) {

    fun run() {
        activity.hideSessionControls()
        activity.runDelayed(HideLiveViewsAction(activity), 0)
    }
}
