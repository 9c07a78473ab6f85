/*
 * Forwards the tutor's camera-option update to the activity's view model.
 */
package co.valmera.app.ui.antmedia.ui.session.activities

internal fun updateCameraOptionForTutor(activity: LiveSessionActivity) {
    activity.mLiveSessionViewModel.updateCameraOption()
}
