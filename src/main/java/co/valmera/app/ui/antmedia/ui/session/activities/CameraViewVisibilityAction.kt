/*
 * Callback that shows the camera view if the camera is not ready, then leaves full-screen mode.
 */
package co.valmera.app.ui.antmedia.ui.session.activities

import android.view.View

internal class CameraViewVisibilityAction(private val activity: LiveSessionActivity) : () -> Unit {
    override fun invoke() {
        val cameraNotReady = !activity.mLiveSessionViewModel.isCameraReady()
        if (cameraNotReady) {
            activity.showCameraView()
        }

        // Runs whether or not the camera was ready.
        activity.mLiveSessionViewModel.setCameraVisible(false)
        activity.binding?.fullScreenView?.visibility = View.GONE
    }
}
