package co.valmera.app.ui.antmedia.ui.session.activities

import android.graphics.PorterDuff
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import co.valmera.app.R
import utils.hide
import utils.show
import utils.toVisibility
import kotlinx.coroutines.delay
import utils.AppLogger

class LiveSessionActivity {

    /**
     * A shared stateless object, reused wherever a callback that does nothing is needed.
     */
    private object NoOpAction : () -> Unit {
        override fun invoke() {}
    }

    /**
     * Errors from observing live events are only logged, never rethrown.
     */
    private object ObserveErrorLogger : (Throwable) -> Unit {
        override fun invoke(e: Throwable) {
            AppLogger.d("LiveSessionActivity", "observeLiveEvents: error: $e")
        }
    }

    private fun seekUiUpdateCoroutine(
        position: Long?,
        shouldDisableForwardForTutor: Boolean
    ) {
        // Reading a lateinit property before it is assigned throws, so the update is skipped until
        // the player exists.
        if (!this::liveExoPlayer.isInitialized) return
        // A null position means "use where the player is now".
        val pos = position ?: liveExoPlayer.currentPosition()
        mBinding?.layoutLiveControls?.let {
            it.tvDuration.show()
            // forward seeking needs at least 10 seconds left before the known end
            val canFwd = (pos + 10000 < liveExoPlayer.duration() && liveExoPlayer.duration() != 0L) || shouldDisableForwardForTutor
            // Example: at 50000 ms with a 65000 ms duration, 60000 < 65000, so forward is enabled.
            // A zero duration disables it unless shouldDisableForwardForTutor is true, which
            // always enables it.
            it.forwardActiveView.setVisibility(canFwd.toVisibility())
            it.forwardInactiveView.setVisibility((!canFwd).toVisibility())
            it.seekForwardView.isEnabled = canFwd
            it.seekForwardView.alpha = if (canFwd) 1f else 0.5f
            Log.i("LiveSessionActivity", "6")
            isControllerVisible = !canFwd && !isSeekable
        }
    }

    private suspend fun customToastCoroutine(
        msg: String,
        iconRes: Int?
    ) {
        // The toast appears 800 ms after the call and stays for 3000 ms.
        delay(800)
        // set text
        mBinding?.tvCustomToast?.text = msg
        mBinding?.clCustomToast?.show()
        // set the icon if one was given, else hide it
        iconRes?.let {
            mBinding?.ivCustomToast?.setImageDrawable(
                ResourcesCompat.getDrawable(resources, iconRes, theme)
            )
        } ?: mBinding?.ivCustomToast?.hide()
        // apply tint
        mBinding?.ivCustomToast?.setColorFilter(
            ContextCompat.getColor(this, R.color.white),
            PorterDuff.Mode.SRC_IN
        )
        // delay 3 sec then hide
        delay(3000)
        mBinding?.clCustomToast?.hide()
    }

    private fun tutorEndedCoroutine() {
        // Player and Agora resources are freed before the error is shown, so nothing keeps
        // streaming behind it.
        releasePlayerAndRequestPermisson()
        releaseAgoraResources()
        val errorMessage = getString(R.string.tutor_ended_session)
        showError(errorMessage, 1)
        setStudentPipPostFinishState(true)
    }

    private fun finishActivityCoroutine(
    ) {
        mBinding?.finishOverlay?.visibility = View.GONE
        finishScreen()
    }

    private fun fallbackDialogCoroutine() {
        mLiveSessionViewModel.getAmsFallbackState()?.dialog?.m(true)
    }

    private fun webRtcViewDisposeCoroutine() {
        mBinding?.localGLSurfaceView?.let { surfaceView ->
            mLiveSessionViewModel.run {
                // Both sinks are detached and the renderer references cleared before the surface
                // is released, so no frame is drawn into a released view.
                getWebRTCLocalRenderer()?.removeSink(surfaceView)
                getWebRTCRemoteRenderer()?.removeSink(surfaceView)
                setWebRTCLocalRenderer(null)
                setWebRTCRemoteRenderer(null)
                surfaceView.release()
                setWebRTCSurfaceViewRenderer(false)
            }
        }
        mBinding?.localGLSurfaceView?.hide()
        onWebRtcViewDisposed()
    }

    private fun liveEventResumeCoroutine() {
        onLiveEvent(liveEventState)
    }

    private fun viewerCountUpdateAction(count: Int) {
        if (mLiveSessionViewModel.isCountFormattingEnabled()) {
            mBinding?.layoutLiveControls?.tvViewerCount?.text =
                mLiveSessionViewModel.formatCount(count, 1)
        } else if (shouldExcludeSelfFromCount()) {
            // the own user is part of the count here, so leave it out
            if (count <= 1) {
                mBinding?.layoutLiveControls?.tvViewerCount?.text = "0"
            } else {
                mBinding?.layoutLiveControls?.tvViewerCount?.text = (count - 1).toString()
            }
        } else {
            mBinding?.layoutLiveControls?.tvViewerCount?.text = count.toString()
        }
    }
}
