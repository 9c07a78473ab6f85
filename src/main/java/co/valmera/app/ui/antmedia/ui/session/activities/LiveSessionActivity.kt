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
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import co.valmera.app.ui.antmedia.ui.session.player.LivePlayer
import co.valmera.app.ui.antmedia.ui.session.viewmodels.LiveSessionViewModel
import co.valmera.app.ui.base.BaseActivity
import databinding.ActivityLiveSessionBinding
import kotlinx.coroutines.launch
import android.net.ConnectivityManager
import android.net.Network
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import com.google.android.material.snackbar.Snackbar

/**
 * The live class itself, for the tutor who hosts it and the students who attend: joins the
 * session's room through the view model, plays the class's stream to viewers, shows the viewer
 * count, toasts and the session's end.
 */
open class LiveSessionActivity : BaseActivity() {

    var mBinding: ActivityLiveSessionBinding? = null
    lateinit var mLiveSessionViewModel: LiveSessionViewModel
    lateinit var liveExoPlayer: LivePlayer
    var isControllerVisible = false
    var isSeekable = false
    var isTutor = false
    var sessionId = -1
    private var liveEventState: String? = null
    private var finished = false
    private var snackbar: Snackbar? = null
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    val binding: ActivityLiveSessionBinding? get() = mBinding
    val liveSessionViewModel: LiveSessionViewModel get() = mLiveSessionViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The class's video must not be captured.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val binding = ActivityLiveSessionBinding.inflate(layoutInflater)
        mBinding = binding
        setContentView(binding.root)
        appComponent.inject(this)
        mLiveSessionViewModel = ViewModelProvider(this, vmFactory)[LiveSessionViewModel::class.java]
        isTutor = intent.getBooleanExtra("PARAM_IS_TUTOR", false)
        sessionId = intent.getStringExtra("LIVE_SESSION_ID")?.toIntOrNull() ?: -1
        binding.tvSessionTitle.text = intent.getStringExtra("PARAM_TITLE")
        binding.btnEndSession.setOnClickListener { onEndClicked() }
        mLiveSessionViewModel.endResponse.observe(this, FunctionObserver(EndClassResponseHandler(this)))
        mLiveSessionViewModel.participantCount.observe(this) { viewerCountUpdateAction(it) }
        binding.controlBar.ivMuteStatus.setOnClickListener { onMicClicked() }
        binding.controlBar.ivCameraStatus.visibility = if (isTutor) View.VISIBLE else View.GONE
        binding.controlBar.ivCameraStatus.setOnClickListener { onCameraClicked() }
        watchNetwork()
        mLiveSessionViewModel.joinResponse.observe(this) { response ->
            micStatusCoroutine(this)
            liveEventState = response.data.entityType
            val hls = response.data.hlsUrl
            if (!isTutor && !hls.isNullOrEmpty()) {
                liveExoPlayer = LivePlayer(this)
                liveExoPlayer.player.addListener(object : Player.Listener {
                    override fun onPlayerError(error: PlaybackException) = NetworkEndErrorAction(this@LiveSessionActivity).invoke()
                })
                binding.playerView.player = liveExoPlayer.player
                liveExoPlayer.play(hls)
                isSeekable = response.data.seekbar
                seekUiUpdateCoroutine(null, false)
            }
            lifecycleScope.launch { customToastCoroutine(getString(R.string.connected), null) }
        }
        initHmsMessageCoroutine(this)
        mLiveSessionViewModel.joinError.observe(this) { showError(it.ifEmpty { getString(R.string.some_error) }, 0) }
        if (sessionId > 0) mLiveSessionViewModel.joinSession(sessionId)
    }

    /** The host is asked before the class ends for everyone; a viewer just leaves. */
    private fun onEndClicked() {
        if (isTutor) {
            val dialog = dialogs.ConfirmationDialogFragment.newInstance(null, getString(R.string.tutor_exit_message),
                getString(R.string.end_session), getString(R.string.cancel))
            dialog.callback = ConfirmDialogListener(dialog, this)
            dialog.show(supportFragmentManager, "END_SESSION")
        } else {
            leaveSession(this)
        }
    }

    /** Goes on to the after-class screen once [delayMillis] have passed. */
    fun finishSession(delayMillis: Long) {
        lifecycleScope.launch {
            delay(delayMillis)
            startActivity(co.valmera.app.ui.antmedia.ui.session.newLive.endSession.EndSessionActivity.createIntent(
                this@LiveSessionActivity, intent.getStringExtra("PARAM_TITLE") ?: "", isTutor,
                intent.getBooleanExtra("PARAM_IS_NEW_SERVICE_ENABLED", false), isTutor,
                (mLiveSessionViewModel.participantCount.value ?: 0).toString(), sessionId,
                intent.getStringExtra("PARAM_WHO_CALLED_ME"), null, intent.getStringExtra("PARAM_LIST"), "LIVE",
                liveEventState, null, intent.getBooleanExtra("PARAM_IS_TRIAL_CLASS", false), null, "", "", false, null))
            finishScreen()
        }
    }

    /** Mutes or unmutes this user's microphone; muting says so in a toast. */
    private fun onMicClicked() {
        if (!mLiveSessionViewModel.micMuted) {
            updateMuteState(true)
            MicDisabledToast(this).run()
        } else {
            micStatusCoroutine(this)
            updateMuteState(false)
        }
    }

    /** The tutor's camera: off shows the "you paused your video" line. */
    private fun onCameraClicked() {
        val on = !mLiveSessionViewModel.cameraOn
        mLiveSessionViewModel.setCameraOn(on)
        if (on) binding?.pausedText?.visibility = View.GONE else PausedVideoIndicator(this).run()
    }

    fun updateMuteState(muted: Boolean) {
        mLiveSessionViewModel.setMicMuted(muted)
        binding?.controlBar?.ivMuteStatus?.setImageResource(if (muted) R.drawable.ic_new_microphone_toast_off else R.drawable.ic_new_mic)
    }

    /** A drop of the network: the tutor is told the class may end, a viewer that there is no internet; its return is told too. */
    private fun watchNetwork() {
        val manager = getSystemService(ConnectivityManager::class.java) ?: return
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onLost(network: Network) = runOnUiThread {
                mLiveSessionViewModel.setConnected(false)
                if (isTutor) NetworkErrorNotifier(this@LiveSessionActivity).run() else NoInternetErrorAction(this@LiveSessionActivity).invoke()
            }

            override fun onAvailable(network: Network) = runOnUiThread {
                if (mLiveSessionViewModel.isConnected()) return@runOnUiThread
                mLiveSessionViewModel.setConnected(true)
                ConnectedNotifier(this@LiveSessionActivity).run()
                hideNetworkToastMessage(0L)
            }
        }
        manager.registerDefaultNetworkCallback(callback)
        networkCallback = callback
    }

    fun showNetworkError(message: String) {
        NetworkToastMessageUpdate(this, message).run()
        binding?.networkToastLayout?.tvNetworkToast?.text = message
        binding?.networkToastLayout?.root?.visibility = View.VISIBLE
    }

    fun hideNetworkToastMessage(delayMillis: Long) {
        lifecycleScope.launch {
            delay(delayMillis)
            networkToastHideCoroutine(this@LiveSessionActivity)
        }
    }

    fun showIconToast(message: String, iconRes: Int?) {
        lifecycleScope.launch { customToastCoroutine(message, iconRes) }
    }

    fun showStatusMessage(message: String) = showIconToast(message, null)

    fun showStartingSoonMessage(message: String) {
        binding?.controlBar?.tvGoLiveTag?.text = message
    }

    fun dismissConnectingDialog() {
        binding?.networkLayout?.root?.visibility = View.GONE
    }

    fun getSnackbar(): Snackbar? = snackbar

    override fun onStop() {
        SnackbarDismisser(this).run()
        super.onStop()
    }

    /** Shows the error on the session screen; type 1 is the tutor having ended the class. */
    fun showError(message: String, type: Int) {
        showErrorMessage(message)
        if (type == 1) mBinding?.finishOverlay?.visibility = View.VISIBLE
    }

    private fun releasePlayerAndRequestPermisson() {
        if (this::liveExoPlayer.isInitialized) liveExoPlayer.release()
    }

    private fun releaseAgoraResources() {
        mLiveSessionViewModel.setWebRTCLocalRenderer(null)
        mLiveSessionViewModel.setWebRTCRemoteRenderer(null)
    }

    private fun setStudentPipPostFinishState(finished: Boolean) {
        this.finished = finished
        mBinding?.layoutLiveControls?.root?.visibility = if (finished) View.GONE else View.VISIBLE
    }

    private fun finishScreen() {
        releasePlayerAndRequestPermisson()
        finish()
    }

    private fun onWebRtcViewDisposed() {
        AppLogger.d("LiveSessionActivity", "webrtc view disposed")
    }

    private fun onLiveEvent(state: String?) {
        AppLogger.d("LiveSessionActivity", "live event: $state")
    }

    /** Students see the others in the room: the count the room gives includes themselves. */
    private fun shouldExcludeSelfFromCount(): Boolean = !isTutor

    override fun onDestroy() {
        networkCallback?.let { getSystemService(ConnectivityManager::class.java)?.unregisterNetworkCallback(it) }
        releasePlayerAndRequestPermisson()
        super.onDestroy()
    }

    companion object {
        fun getBinding(activity: LiveSessionActivity): ActivityLiveSessionBinding? = activity.mBinding

        /** The host's end: the class ends on the server, then the after-class screen follows (EndClassResponseHandler). */
        fun stopSession(activity: LiveSessionActivity) = activity.mLiveSessionViewModel.endSession(activity.sessionId)

        /** This user leaves the room; a viewer goes straight to the after-class screen. */
        fun leaveSession(activity: LiveSessionActivity) {
            if (!activity.isTutor) activity.finishSession(0L)
        }

        fun getLiveSessionViewModel(activity: LiveSessionActivity): LiveSessionViewModel = activity.mLiveSessionViewModel

        fun createIntent(
            context: Context, isTutor: Boolean, sessionID: String, isDeeplink: Boolean, existingSession: String?,
            whoCalledMe: String, isTrialClass: Boolean?, title: String?, paramList: String?, source: String,
            trialClass: Boolean, newServicesEnabled: Boolean, cameraFacing: Int, hybridSession: Boolean,
            batchName: String?, batchCode: String?
        ): Intent = intentFor(LiveSessionActivity::class.java, context, isTutor, sessionID, isDeeplink, existingSession, whoCalledMe,
            isTrialClass, title, paramList, source, trialClass, newServicesEnabled, cameraFacing, hybridSession, batchName, batchCode)

        internal fun intentFor(
            target: Class<out LiveSessionActivity>, context: Context, isTutor: Boolean, sessionID: String, isDeeplink: Boolean,
            existingSession: String?, whoCalledMe: String, isTrialClass: Boolean?, title: String?, paramList: String?,
            source: String, trialClass: Boolean, newServicesEnabled: Boolean, cameraFacing: Int, hybridSession: Boolean,
            batchName: String?, batchCode: String?
        ): Intent = Intent(context, target)
            .putExtra("PARAM_IS_TUTOR", isTutor)
            .putExtra("LIVE_SESSION_ID", sessionID)
            .putExtra("PARAM_IS_DEEPLINK", isDeeplink)
            .putExtra("PARAM_IS_EXISTING_SESSION", existingSession)
            .putExtra("PARAM_WHO_CALLED_ME", whoCalledMe)
            .putExtra("PARAM_IS_TRIAL_CLASS", isTrialClass ?: trialClass)
            .putExtra("PARAM_TITLE", title)
            .putExtra("PARAM_LIST", paramList)
            .putExtra("PARAM_SOURCE", source)
            .putExtra("PARAM_IS_NEW_SERVICE_ENABLED", newServicesEnabled)
            .putExtra("PARAM_CAMERA_FACING", cameraFacing)
            .putExtra("PARAM_IS_HYBRID_SESSION", hybridSession)
            .putExtra("PARAM_BATCH_NAME", batchName)
            .putExtra("PARAM_BATCH_CODE", batchCode)
    }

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
        mLiveSessionViewModel.getAmsFallbackState()?.dialog?.isCancelable = true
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
