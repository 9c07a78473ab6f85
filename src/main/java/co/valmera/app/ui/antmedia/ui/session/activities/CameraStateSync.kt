/*
 * Sets the camera icon from the view model's camera flag, then sets the camera's enabled state
 * from the session status.
 */
package co.valmera.app.ui.antmedia.ui.session.activities

import android.util.Log

class CameraStateSync(private val activity: LiveSessionActivity) {

    fun run() {
        val viewModel = activity.liveSessionViewModel
        val cameraEnabled = viewModel.mediaState.cam
        val cameraIconRes = activity.resolveCameraState(cameraEnabled)
        activity.setCameraIcon(cameraIconRes)

        // In an active session, setCameraEnabled always gets false; otherwise it gets the inverse
        // of the flag, so cam=true passes false.
        if (viewModel.isSessionActive()) {
            Log.i("##","7")
            activity.setCameraEnabled(false)
        } else {
            Log.i("##","8")
            activity.setCameraEnabled(!viewModel.mediaState.cam)
        }
    }
}
