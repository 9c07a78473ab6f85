/*
 * Refreshes the local preview: it reattaches the video view when local video is on, then sets
 * mirroring by camera side.
 */
package co.valmera.app.ui.antmedia.ui.session.activities

import utils.asRenderable

class LocalMirrorUpdate(private val activity: LiveSessionActivity) : Runnable {

    override fun run() {
        if (LiveSessionActivity.isLocalVideoEnabled(activity)) {
            LiveSessionActivity.setLocalVideo(activity, LiveSessionActivity.getVideoView(activity).asRenderable())
        }

        // Mirroring is set only at session status 1: a front camera gets no mirror, a back camera
        // gets one, and a null binding skips both.
        if (LiveSessionActivity.getLiveSessionViewModel(activity).getSessionStatus() == 1) {
            if (LiveSessionActivity.getLiveSessionViewModel(activity).isCameraFront()) {
                LiveSessionActivity.getBinding(activity)?.localRenderer?.setMirror(false)
            } else {
                LiveSessionActivity.getBinding(activity)?.localRenderer?.setMirror(true)
            }
        }
    }
}
