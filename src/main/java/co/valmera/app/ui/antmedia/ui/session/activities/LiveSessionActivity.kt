/*
 * Runs one live class for both the host and its viewers, wiring the view model's LiveData to this
 * screen's views and its buttons back to the view model. The join response drives most of the
 * setup: room initialisation, the participant entry, the session store, and for a viewer with an
 * HLS URL a LivePlayer attached to the player view. The blocked-package check runs last in
 * onCreate, and proceedWithSession starts playback at most once per screen. The companion object
 * holds helpers that take the activity and reach into its private state, such as the poll, the
 * poll timer and the renderers. Timers and toasts run in lifecycleScope, and onDestroy cancels the
 * countdown, unregisters the network callback, releases the player and pauses the shared mic
 * meter.
 */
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
import android.Manifest
import android.content.pm.PackageManager
import android.os.SystemClock
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.media3.ui.AspectRatioFrameLayout
import co.valmera.app.data.model.antmedia.CreatedPollData
import co.valmera.app.data.model.antmedia.OptionData
import co.valmera.app.data.model.hms.HMSMetaDataValues
import co.valmera.app.ui.common.offline.player.StringListTypeToken
import com.google.gson.Gson
import data.DataManager
import kotlinx.coroutines.Job
import rtc.RtcErrorModel
import utils.HarmfulAppChecker
import utils.ViewUtils
import kotlin.jvm.internal.Ref
import live.LiveAnalyticsTracker
import models.SessionTimerState
import co.valmera.app.data.model.antmedia.RoomParticipants
import co.valmera.app.ui.antmedia.ui.session.audio.AudioAnalyzer
import co.valmera.app.ui.antmedia.ui.session.audio.AudioListener
import co.valmera.app.ui.antmedia.ui.session.leaderboard.LiveLeaderboardFragment
import androidx.fragment.app.Fragment
import android.view.ViewGroup

/**
 * The live class itself, for the tutor who hosts it and the students who attend: joins the
 * session's room through the view model, plays the class's stream to viewers, shows the viewer
 * count, toasts and the session's end.
 */
open class LiveSessionActivity : BaseActivity() {

    /**
     * Set in onCreate. Most readers use ?. so they do nothing before then, but leaderboardPanel
     * and getVideoView use !! and would throw.
     */
    var mBinding: ActivityLiveSessionBinding? = null
    lateinit var mLiveSessionViewModel: LiveSessionViewModel
    /**
     * Assigned only for a viewer whose join response has a non-empty HLS URL; release and
     * seekUiUpdateCoroutine check this::liveExoPlayer.isInitialized before touching it.
     */
    lateinit var liveExoPlayer: LivePlayer
    var isControllerVisible = false
    /**
     * Comes from the join response's seekbar flag. When true, isSessionLive reports false and the
     * seek increment loop is started.
     */
    var isSeekable = false
    var isTutor = false
    /**
     * Parsed from the string extra; a missing or non-numeric id leaves -1.
     */
    var sessionId = -1
    /**
     * The join response's entityType, handed to the after-class screen and to onLiveEvent.
     */
    private var liveEventState: String? = null
    /**
     * Set through setStudentPipPostFinishState; while true, isSessionLocked returns true.
     */
    private var finished = false
    private var snackbar: Snackbar? = null
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    var sessionLabel: String? = null
    var selectedTab = 0
    var errorDialog: AlertDialog? = null
    var hmsErrorDialog: AlertDialog? = null
    var blockedAppsDialog: AlertDialog? = null
    /**
     * Guards proceedWithSession so the playback start runs only once.
     */
    private var sessionStartRequested = false
    /**
     * 0 shows the go-live tag; onStartSessionComplete sets 1, which hides it.
     */
    private var startButtonState = 0
    /**
     * Non-null once the running-time loop has started, which makes later startTimer calls return
     * early.
     */
    private var timerJob: Job? = null
    /**
     * Cancelled before each new poll timer, so only the latest poll's delay closes the poll.
     */
    private var pollTimerJob: Job? = null
    private var createdPoll: CreatedPollData? = null
    private var pollOptions: MutableList<OptionData> = mutableListOf()
    private val pollHelper = PollHelper()
    /**
     * Player duration minus current position, as of the last updateSeekOffset call.
     */
    private var seekOffset = 0L

    private var countDownTimer: SessionCountDownTimer? = null
    /**
     * The end-dialog observer currently on endResponse, kept so it can be removed before the next
     * dialog adds its own.
     */
    private var endObserver: FunctionObserver<co.valmera.app.data.model.liveClasses.EndLiveClassResponseModel?>? = null

    fun getDataManager(): DataManager = appComponent.dataManager()

    /**
     * Built on first access by the initializer object handed to lazy.
     */
    private val liveSessionRepository by lazy(LiveSessionRepositoryProvider)
    private val liveSessionUseCase by lazy(LiveSessionViewModelProvider)
    /** The class in progress, app-wide (its id, once the host's room has started). */
    val sessionSingleton by lazy(SessionSingletonProvider)
    /** The shared microphone meter: listened to while this user is muted. */
    private val micMeter by lazy(SessionManagerProvider)

    /** The poll leaderboard the room publishes, in its panel (a tablet shows it full screen). */
    val leaderboardFragment by lazy { LiveLeaderboardFragment() }
    /**
     * The !! throws if it is read before onCreate has set the binding.
     */
    val leaderboardPanel: View get() = mBinding!!.leaderboardContainer
    /**
     * Read on first access, so it holds whatever height the panel's layout params have at that
     * moment; resetLeaderboard restores this value.
     */
    private val leaderboardHeight by lazy { leaderboardPanel.layoutParams.height }

    val binding: ActivityLiveSessionBinding? get() = mBinding
    val liveSessionViewModel: LiveSessionViewModel get() = mLiveSessionViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The class's video must not be captured.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        // Keeps the display awake for as long as this window is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val binding = ActivityLiveSessionBinding.inflate(layoutInflater)
        mBinding = binding
        setContentView(binding.root)
        // Injection runs before the view model is created below, so the injected members are ready
        // for it.
        appComponent.inject(this)
        mLiveSessionViewModel = liveSessionUseCase.viewModel(this, liveSessionRepository)
        isTutor = intent.getBooleanExtra("PARAM_IS_TUTOR", false)
        // intentFor stores the id as a string. "482" becomes 482, while a missing extra or "abc"
        // becomes -1.
        sessionId = intent.getStringExtra("LIVE_SESSION_ID")?.toIntOrNull() ?: -1
        binding.tvSessionTitle.text = intent.getStringExtra("PARAM_TITLE")
        mLiveSessionViewModel.isTutor = isTutor
        // A single indefinite snackbar with empty text; showSnackbar later changes its text and
        // duration before each show.
        snackbar = Snackbar.make(binding.root, "", Snackbar.LENGTH_INDEFINITE)
        binding.controlBar.ivAspectRatio.setOnClickListener { onAspectRatioClicked() }
        // Only the host observes the start-session flow.
        if (isTutor) StartSessionObserverAction(this).invoke()
        mLiveSessionViewModel.rtcError.observe(this) { RtcErrorHandler(it, this).run() }
        // The emitted value is not used; the message is errorText, or the generic error string
        // when that is null.
        mLiveSessionViewModel.sessionError.observe(this) { showErrorDialog(mLiveSessionViewModel.errorText.value ?: getString(R.string.some_error)) }
        // Viewers never see the no-attendees dialog, even when the flag is true.
        mLiveSessionViewModel.noAttendeesVisible.observe(this) { if (it && isTutor) showHmsErrorDialog() }
        // Type 1 also shows the finish overlay (see showError).
        mLiveSessionViewModel.endedMessage.observe(this) { showError(it, 1) }
        mLiveSessionViewModel.studentCount.observe(this, FunctionObserver(StudentCountLogger))
        mLiveSessionViewModel.pinnedChat.observe(this) {
            // An empty pinned message hides the line instead of showing a blank bar.
            binding.tvPinnedChat.text = it.m
            binding.tvPinnedChat.visibility = if (it.m.isEmpty()) View.GONE else View.VISIBLE
        }
        mLiveSessionViewModel.pollData.observe(this) {
            // A null poll clears the question and hides it.
            binding.tvPollQuestion.text = it?.question
            binding.tvPollQuestion.visibility = if (it != null) View.VISIBLE else View.GONE
        }
        lifecycleScope.launch { observeLiveEvents() }
        binding.controlBar.endSessionButton.setOnClickListener { onEndClicked() }
        // Defaults to 0 when the extra is missing.
        mLiveSessionViewModel.cameraFacing = intent.getIntExtra("PARAM_CAMERA_FACING", 0)
        mLiveSessionViewModel.setAnalyticsTracker(LiveAnalyticsTracker(applicationContext, sessionId))
        // Each new limit restarts the countdown; startCountDown cancels any running one first.
        mLiveSessionViewModel.timeLimit.observe(this) { startCountDown(it) }
        // A mutable counter starting at 1, shared with the handler so it persists between ticks.
        val ticks = Ref.IntRef().apply { element = 1 }
        val tickHandler = TimerTickHandler(ticks, this, binding.timerLayout)
        mLiveSessionViewModel.timerState.observe(this) {
            when (it) {
                is SessionTimerState.Tick -> tickHandler(it.millisUntilFinished)
                // -1L is the value handed to the handler when the timer has finished.
                SessionTimerState.Finished -> tickHandler(-1L)
            }
        }
        // Observed for the whole activity lifetime; onEndClicked adds a second, replaceable
        // observer for the end dialog.
        mLiveSessionViewModel.endResponse.observe(this, FunctionObserver(EndClassResponseHandler(this)))
        mLiveSessionViewModel.participantCount.observe(this) { viewerCountUpdateAction(it) }
        binding.controlBar.ivMuteStatus.setOnClickListener { onMicClicked() }
        // Viewers have no camera control, so the button is removed from the layout.
        binding.controlBar.ivCameraStatus.visibility = if (isTutor) View.VISIBLE else View.GONE
        binding.controlBar.ivCameraStatus.setOnClickListener { onCameraClicked() }
        // The callback registered here is unregistered in onDestroy.
        watchNetwork()
        // Runs on every emission of joinResponse; the steps below depend on the response, so they
        // cannot run before it arrives.
        mLiveSessionViewModel.joinResponse.observe(this) { response ->
            micStatusCoroutine(this)
            // Saved for the after-class screen and for onLiveEvent.
            liveEventState = response.data.entityType
            // The session is initialised first so the participant entry below sees the resulting
            // micMuted state.
            mLiveSessionViewModel.initSession(response, isTutor, getDataManager().getUserName())
            // This user is the room's first participant as far as this screen knows.
            ParticipantsSubmitter(RoomParticipants(getUserName(), response.data.roomId, 0, mLiveSessionViewModel.micMuted, false, 0,
                getDataManager().getUserType(), getDataManager().getUserId(), getDataManager().getUserId().toString(), false, null, null), this).invoke()
            // UI is updated only after the room and participant are set up.
            initSessionUiUpdate(this)
            // The session store may be absent; applySessionStore returns at once on null.
            SessionStoreAcknowledgeUpdate(this, response.data.metadata?.session).run()
            RtcObserverCoroutine(this).run()
            FloatingAnimationSetup(this).run()
            // Only a host of a hybrid session asks for the student count.
            if (isTutor && response.data.hybridSession) mLiveSessionViewModel.fetchStudentCount(sessionId)
            val hls = response.data.hlsUrl
            // Hosts, and viewers with a null or empty URL, get no player, so liveExoPlayer stays
            // uninitialised for them.
            if (!isTutor && !hls.isNullOrEmpty()) {
                liveExoPlayer = LivePlayer(this)
                liveExoPlayer.player.addListener(object : Player.Listener {
                    // Any playback error goes through the network-end path rather than being
                    // retried here.
                    override fun onPlayerError(error: PlaybackException) = NetworkEndErrorAction(this@LiveSessionActivity).invoke()

                    override fun onPlaybackStateChanged(state: Int) {
                        // Reaching STATE_ENDED means the stream is over, so the ended flow takes
                        // over.
                        if (state == Player.STATE_ENDED) onStreamEnded()
                    }
                })
                // The player is attached to the view before play, so the first frames render in
                // it.
                binding.playerView.player = liveExoPlayer.player
                liveExoPlayer.play(hls)
                // Set after play starts; seekUiUpdateCoroutine(null, false) then reads the
                // player's current position.
                isSeekable = response.data.seekbar
                seekUiUpdateCoroutine(null, false)
                // The loop runs in lifecycleScope, so it stops when the activity is destroyed.
                if (isSeekable) lifecycleScope.launch { SeekIncrementLoop(this@LiveSessionActivity).run() }
            }
            // customToastCoroutine waits 800 ms before showing the toast and hides it 3 s later.
            lifecycleScope.launch { customToastCoroutine(getString(R.string.connected), null) }
        }
        initHmsMessageCoroutine(this)
        // An empty error string falls back to the generic message.
        mLiveSessionViewModel.joinError.observe(this) { showError(it.ifEmpty { getString(R.string.some_error) }, 0) }
        // Runs last, after all observers are registered.
        checkBlockedPackages()
    }

    /** The server's harmful apps (the list the home screen keeps) must not be installed: the class goes on only when none is. */
    private fun checkBlockedPackages() {
        // A JSON list of package names saved under "packages". A null or empty value gives an
        // empty list, and malformed JSON is caught and also gives an empty list.
        val json = getSharedPreferences("blocked_packages", Context.MODE_PRIVATE).getString("packages", null)
        val blocked: ArrayList<String> = try {
            if (json.isNullOrEmpty()) ArrayList() else Gson().fromJson(json, StringListTypeToken().type)
        } catch (e: Exception) {
            ArrayList()
        }
        // An empty list still goes through the checker.
        onBlockedPackagesFetched(blocked)
    }

    override fun onBlockedPackagesFetched(blockedPackages: ArrayList<String>) {
        lifecycleScope.launch {
            // The check runs in a lifecycle coroutine; the callback gets that scope and this
            // activity.
            HarmfulAppChecker(this@LiveSessionActivity).check(blockedPackages, BlockedPackagesCallback(this, this@LiveSessionActivity))
        }
    }

    fun showBlockedPackagesWarning() {
        // Built once and reused on later calls. It cannot be cancelled, and OK closes the screen.
        if (blockedAppsDialog == null) {
            blockedAppsDialog = AlertDialog.Builder(this).setCancelable(false)
                .setMessage(R.string.please_uninstall_following_apps)
                .setPositiveButton(R.string.ok) { _, _ -> finishScreen() }
                .create()
        }
        blockedAppsDialog?.show()
    }

    /** No harmful app is installed: the session starts (once). */
    fun proceedWithSession() {
        if (sessionStartRequested) return
        sessionStartRequested = true
        // The numeric id goes back to a string here.
        StartPlaybackCoroutine(this, sessionId.toString()).run()
    }

    fun joinSession(sessionId: String) {
        // Only positive numeric ids join. "482" joins room 482, while "0", "-1" or "abc" do
        // nothing.
        sessionId.toIntOrNull()?.takeIf { it > 0 }?.let { mLiveSessionViewModel.joinSession(it) }
    }

    fun hideLoadingState() = hideLoading()

    fun hideWaitingState() {
        binding?.tvWaiting?.visibility = View.GONE
    }

    /** The class's running time, in the top bar. */
    fun startTimer() {
        // A second call does nothing while the first loop exists.
        if (timerJob != null) return
        // elapsedRealtime keeps counting through wall-clock changes, so the shown time is not
        // thrown off by them.
        val start = SystemClock.elapsedRealtime()
        timerJob = lifecycleScope.launch {
            while (true) {
                // The text is the time since start, for example 65000 ms after one minute and five
                // seconds, formatted by ViewUtils.
                binding?.controlBar?.timerText?.text = ViewUtils.formatDuration(SystemClock.elapsedRealtime() - start)
                delay(1000)
            }
        }
    }

    fun notifyPlaybackStarted() {
        AppLogger.d("LiveSessionActivity", "playback started: $sessionId")
    }

    /**
     * Only 0 shows the go-live tag; any other value hides it.
     */
    fun setStartButtonState(state: Int) {
        startButtonState = state
        binding?.controlBar?.tvGoLiveTag?.visibility = if (state == 0) View.VISIBLE else View.GONE
    }

    fun hideTutorViews() {
        binding?.pausedText?.visibility = View.GONE
    }

    fun updateSessionUi() {
        // The live tag and the go-live tag always take opposite visibilities.
        val live = mLiveSessionViewModel.isSessionLive()
        binding?.controlBar?.tvLiveTag?.visibility = if (live) View.VISIBLE else View.GONE
        binding?.controlBar?.tvGoLiveTag?.visibility = if (live) View.GONE else View.VISIBLE
    }

    fun updateTutorControls() {
        binding?.controlBar?.ivCameraStatus?.visibility = if (isTutor) View.VISIBLE else View.GONE
        binding?.controlBar?.ivMuteStatus?.isEnabled = true
    }

    fun setMuteState(muted: Boolean) = updateMuteState(muted)

    /**
     * True only when the view model's status string equals "recording".
     */
    fun isRecordingActive() = mLiveSessionViewModel.getRecordingStatus() == "recording"

    fun checkNetworkState() {
        // Does nothing while connected.
        if (!isNetworkConnected()) NetworkErrorNotifier(this).run()
    }

    /** The host's room is started: its stream is published. */
    fun onStartSessionComplete() {
        // The go-live tag is hidden even when the session has not started.
        setStartButtonState(1)
        if (mLiveSessionViewModel.isSessionStarted()) {
            // The stream key is null when there is no join response yet.
            publishStarted(mLiveSessionViewModel.joinResponse.value?.data?.streamKey)
            // Posted so the mirror update runs from the root view's message queue, after the
            // current work on the main thread.
            binding?.root?.post(LocalMirrorUpdate(this))
            mLiveSessionViewModel.fetchSessionLimit(sessionId)
        }
    }

    /** The class's expected length runs down in the timer; at its end the host is asked to end the class. */
    private fun startCountDown(totalMillis: Long) {
        // Only one countdown may run; the old one is cancelled before a replacement starts.
        countDownTimer?.cancel()
        setTimerVisibility(true)
        countDownTimer = SessionCountDownTimer(totalMillis, this).also { it.start() }
    }

    fun setTimerVisibility(visible: Boolean) {
        binding?.timerLayout?.root?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** Once the class has ended or is ending, the timer no longer ends it. */
    fun isSessionLocked() = finished || mLiveSessionViewModel.isSessionEnded() || mLiveSessionViewModel.isTimerEnded()

    /**
     * Returns the running-time loop's job, which is null before startTimer.
     */
    fun getPlaybackJob(): Job? = timerJob

    fun onRtcStateChanged() = updateSessionUi()

    fun getUserName(): String? = getDataManager().getUserName()

    fun showCameraView() {
        binding?.localGLSurfaceView?.visibility = View.VISIBLE
    }

    fun refreshMicStatus() {
        // The icon follows the view model's micMuted flag, not the button's own state.
        binding?.controlBar?.ivMuteStatus?.setImageResource(if (mLiveSessionViewModel.micMuted) R.drawable.ic_new_microphone_toast_off else R.drawable.ic_new_mic)
    }

    /** What the mic snackbar says now. */
    fun getMicStatusText(): String =
        snackbar?.view?.findViewById<android.widget.TextView>(R.id.snackbar_text)?.text?.toString() ?: ""

    /**
     * source is only logged.
     */
    fun showSnackbar(message: String, duration: Int, source: Int) {
        AppLogger.d("LiveSessionActivity", "snackbar from $source")
        snackbar?.setText(message)
        // The duration is set before show so this message uses it.
        snackbar?.duration = duration
        snackbar?.show()
    }

    fun updateViewsAfterSessionInit() {
        // The label is hidden when sessionLabel is null or empty.
        binding?.controlBar?.sessionLabelText?.visibility = if (sessionLabel.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    fun resolveCameraState(enabled: Boolean): Int =
        if (enabled) R.drawable.ic_live_class_video_enabled else R.drawable.ic_live_class_video_disabled

    fun setCameraIcon(iconRes: Int) {
        binding?.controlBar?.ivCameraStatus?.setImageResource(iconRes)
    }

    fun setCameraEnabled(enabled: Boolean) {
        binding?.controlBar?.ivCameraStatus?.isEnabled = enabled
    }

    fun resetSessionState() = ResetSessionState(this).invoke()

    /** A room error that ends the class: its message, and OK goes on to the after-class screen. */
    private fun showErrorDialog(message: String) {
        // Any earlier error dialog is dismissed, so only one is ever shown.
        errorDialog?.dismiss()
        // Cannot be dismissed by back or an outside tap; only OK closes it.
        errorDialog = AlertDialog.Builder(this).setCancelable(false).setMessage(message)
            .setPositiveButton(R.string.ok) { _, _ -> dismissErrorDialog(this) }
            .create()
        errorDialog?.show()
    }

    /** The host is alone in the room: leave it, or wait. */
    private fun showHmsErrorDialog() {
        // An open dialog is not stacked with a second one.
        if (hmsErrorDialog?.isShowing == true) return
        hmsErrorDialog = AlertDialog.Builder(this).setMessage(R.string.no_attendees_in_session)
            .setPositiveButton(R.string.leave_session) { _, _ -> lifecycleScope.launch { hmsErrorDialogCoroutine(this@LiveSessionActivity) } }
            .setNegativeButton(R.string.wait) { dialog, _ -> dialog.dismiss() }
            .create()
        hmsErrorDialog?.show()
    }

    fun leaveRoom() {
        // A host ends the class for everyone through endSession; a viewer only leaves.
        if (isTutor) stopSession(this) else leaveSession(this)
    }

    /**
     * Only non-fatal errors are rejoinable.
     */
    fun isRejoinable(model: RtcErrorModel) = !model.isFatal()

    /** The viewer's stream has ended: the player goes, the ended message follows. */
    private fun onStreamEnded() {
        // The player goes first, then the ended message is reported in a coroutine.
        HlsViewDisposer(this).run()
        lifecycleScope.launch { EndedLiveErrorReporter(this@LiveSessionActivity).run() }
    }

    fun hideSessionControls() {
        binding?.layoutLiveControls?.root?.visibility = View.GONE
    }

    fun runDelayed(action: () -> Unit, delayMillis: Long) {
        lifecycleScope.launch {
            delay(delayMillis)
            action()
        }
    }

    fun showSessionEndedState() {
        binding?.finishOverlay?.visibility = View.VISIBLE
    }

    /** Fit or fill the class's video; the label says which, then the icon comes back. */
    private fun onAspectRatioClicked() {
        // Toggles the mode. ZOOM switches to FIT, and any other mode switches to ZOOM.
        val zoom = binding?.playerView?.resizeMode != AspectRatioFrameLayout.RESIZE_MODE_ZOOM
        binding?.playerView?.resizeMode = if (zoom) AspectRatioFrameLayout.RESIZE_MODE_ZOOM else AspectRatioFrameLayout.RESIZE_MODE_FIT
        binding?.controlBar?.tvAspectRatio?.text = if (zoom) "Zoom" else "Fit"
        binding?.controlBar?.tvAspectRatio?.visibility = View.VISIBLE
        binding?.controlBar?.ivAspectRatio?.visibility = View.GONE
        binding?.tvLiveNotifications?.visibility = View.GONE
        // After 2 s AspectRatioViewReset runs, in a coroutine tied to this screen.
        runDelayed({ AspectRatioViewReset(this).run() }, 2000L)
    }

    /**
     * A seekable stream never counts as live here, even while the view model says it is.
     */
    fun isSessionLive() = mLiveSessionViewModel.isSessionLive() && !isSeekable

    /** How far behind the live edge the viewer is. */
    fun updateSeekOffset() {
        // For example, duration 120000 and position 90000 give 30000.
        seekOffset = liveExoPlayer.duration() - liveExoPlayer.currentPosition()
    }

    fun hasPermissions(): Boolean {
        // A host needs both microphone and camera, a viewer only the microphone, and every one of
        // them must be granted.
        val needed = if (isTutor) arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA) else arrayOf(Manifest.permission.RECORD_AUDIO)
        return needed.all { ActivityCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }
    }

    fun requestPermission(permission: String, requestCode: Int, source: Int) {
        AppLogger.d("LiveSessionActivity", "permission $permission asked from $source")
        // Asks for one permission per request, under the given request code.
        ActivityCompat.requestPermissions(this, arrayOf(permission), requestCode)
    }

    /** The host is asked before the class ends for everyone; a viewer just leaves. */
    private fun onEndClicked() {
        if (isTutor) {
            // Only the host confirms, because ending the class ends it for everyone.
            val dialog = dialogs.ConfirmationDialogFragment.newInstance(null, getString(R.string.tutor_exit_message),
                getString(R.string.end_session), getString(R.string.cancel))
            dialog.callback = ConfirmDialogListener(dialog, this)
            // One end handler at a time: a cancelled dialog's handler goes with it.
            endObserver?.let { mLiveSessionViewModel.endResponse.removeObserver(it) }
            // The observer wraps the handler's method reference and is tied to this activity's
            // lifecycle.
            endObserver = FunctionObserver(EndSessionResponseHandler(this, dialog)::onEndSessionResponse)
                .also { mLiveSessionViewModel.endResponse.observe(this, it) }
            dialog.show(supportFragmentManager, "END_SESSION")
        } else {
            leaveSession(this)
        }
    }

    /** Goes on to the after-class screen once [delayMillis] have passed. */
    fun finishSession(delayMillis: Long) {
        // The delay runs in lifecycleScope, so a destroyed screen never opens the next one.
        lifecycleScope.launch {
            delay(delayMillis)
            // isTutor is passed twice, and the participant count becomes "0" when there is no
            // value yet.
            startActivity(co.valmera.app.ui.antmedia.ui.session.newLive.endSession.EndSessionActivity.createIntent(
                this@LiveSessionActivity, intent.getStringExtra("PARAM_TITLE") ?: "", isTutor,
                intent.getBooleanExtra("PARAM_IS_NEW_SERVICE_ENABLED", false), isTutor,
                (mLiveSessionViewModel.participantCount.value ?: 0).toString(), sessionId,
                intent.getStringExtra("PARAM_WHO_CALLED_ME"), null, intent.getStringExtra("PARAM_LIST"), "LIVE",
                liveEventState, null, intent.getBooleanExtra("PARAM_IS_TRIAL_CLASS", false), null, "", "", false, null))
            // The player is released and this screen closed after the next one is started.
            finishScreen()
        }
    }

    /** Mutes or unmutes this user's microphone; muting says so in a toast. */
    private fun onMicClicked() {
        // A press toggles the state: unmuted becomes muted, and muted becomes unmuted.
        if (!mLiveSessionViewModel.micMuted) {
            // The state changes before the toasts, so the muted notifier sees micMuted as true.
            updateMuteState(true)
            MicDisabledToast(this).run()
            MutedMicNotifier(this).run()
        } else {
            // A missing permission triggers the retry action, but the unmute below still runs.
            if (!hasPermissions()) AudioPermissionRetryAction(this, Manifest.permission.RECORD_AUDIO, REQUEST_AUDIO).invoke()
            micStatusCoroutine(this)
            updateMuteState(false)
            // Clears any muted notice still on screen.
            snackbar?.dismiss()
        }
    }

    /** The tutor's camera: off shows the "you paused your video" line. */
    private fun onCameraClicked() {
        // cameraOn is read after this call, so the branches below use the state it leaves.
        updateCameraOptionForTutor(this)
        val on = mLiveSessionViewModel.cameraOn
        // The permission is checked only when turning the camera on.
        if (on && !hasPermissions()) VideoPermissionRetryAction(this, Manifest.permission.CAMERA, REQUEST_VIDEO).invoke()
        if (on) {
            CameraViewVisibilityAction(this).invoke()
            binding?.root?.post(LocalMirrorUpdate(this))
        }
        // Turning the camera on hides the paused line; turning it off shows the paused indicator.
        if (on) binding?.pausedText?.visibility = View.GONE else PausedVideoIndicator(this).run()
    }

    fun updateMuteState(muted: Boolean) {
        // The view model is updated first; the meter and icon then follow it.
        mLiveSessionViewModel.setMicMuted(muted)
        val micAllowed = ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
        // The meter listens only while muted and with the microphone granted, and it gets a fresh
        // listener each time; in every other case it is paused.
        if (muted && micAllowed) micMeter.apply { listener = MutedSpeechListener(this@LiveSessionActivity) }.resume() else micMeter.pause()
        binding?.controlBar?.ivMuteStatus?.setImageResource(if (muted) R.drawable.ic_new_microphone_toast_off else R.drawable.ic_new_mic)
    }

    /** A drop of the network: the tutor is told the class may end, a viewer that there is no internet; its return is told too. */
    private fun watchNetwork() {
        // Without a connectivity service no callback is registered, and onDestroy then has nothing
        // to unregister.
        val manager = getSystemService(ConnectivityManager::class.java) ?: return
        val callback = object : ConnectivityManager.NetworkCallback() {
            // Network callbacks arrive off the main thread, so the view work is moved onto the UI
            // thread.
            override fun onLost(network: Network) = runOnUiThread {
                mLiveSessionViewModel.setConnected(false)
                if (isTutor) NetworkErrorNotifier(this@LiveSessionActivity).run() else NoInternetErrorAction(this@LiveSessionActivity).invoke()
            }

            override fun onAvailable(network: Network) = runOnUiThread {
                // Skipped while the view model already counts as connected, so only a return after
                // a loss is announced.
                if (mLiveSessionViewModel.isConnected()) return@runOnUiThread
                mLiveSessionViewModel.setConnected(true)
                ConnectedNotifier(this@LiveSessionActivity).run()
                // The network toast is hidden at once on return.
                hideNetworkToastMessage(0L)
            }
        }
        manager.registerDefaultNetworkCallback(callback)
        networkCallback = callback
    }

    fun showNetworkError(message: String) {
        // The text and visibility are set here after NetworkToastMessageUpdate runs.
        NetworkToastMessageUpdate(this, message).run()
        binding?.networkToastLayout?.tvNetworkToast?.text = message
        binding?.networkToastLayout?.root?.visibility = View.VISIBLE
    }

    fun hideNetworkToastMessage(delayMillis: Long) {
        // After the delay the toast is hidden in lifecycleScope; 0 hides it on the next dispatch.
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

    fun setLeaderboardLoading(loading: Boolean) {
        mBinding?.leaderboardProgress?.visibility = if (loading) View.VISIBLE else View.GONE
    }

    /** The leaderboard's panel goes back to its own size. */
    fun resetLeaderboard() {
        // Restores the height captured by leaderboardHeight.
        leaderboardPanel.layoutParams = leaderboardPanel.layoutParams.apply { height = leaderboardHeight }
    }

    fun setLeaderboardFragment(fragment: Fragment) {
        // A fragment already added is not replaced again; commitNow applies the change before the
        // panel is shown.
        if (!fragment.isAdded) supportFragmentManager.beginTransaction().replace(R.id.leaderboardContainer, fragment).commitNow()
        leaderboardPanel.visibility = View.VISIBLE
    }

    fun showLeaderboardFullscreen() {
        // Leaves leaderboardHeight untouched, so resetLeaderboard can still go back to it.
        leaderboardPanel.layoutParams = leaderboardPanel.layoutParams.apply { height = ViewGroup.LayoutParams.MATCH_PARENT }
    }

    fun showLeaderboardPanel(panel: View) {
        panel.visibility = View.VISIBLE
    }

    override fun onStop() {
        // The snackbar is dismissed before the superclass stops.
        SnackbarDismisser(this).run()
        super.onStop()
    }

    /** Shows the error on the session screen; type 1 is the tutor having ended the class. */
    fun showError(message: String, type: Int) {
        // Every type shows the message; only type 1 also shows the finish overlay.
        showErrorMessage(message)
        if (type == 1) mBinding?.finishOverlay?.visibility = View.VISIBLE
    }

    private fun releasePlayerAndRequestPermisson() {
        // Hosts, and viewers with no HLS URL, never had a player, so the check skips the release.
        if (this::liveExoPlayer.isInitialized) liveExoPlayer.release()
    }

    private fun releaseAgoraResources() {
        // Clears both renderers on the view model.
        mLiveSessionViewModel.setWebRTCLocalRenderer(null)
        mLiveSessionViewModel.setWebRTCRemoteRenderer(null)
    }

    private fun setStudentPipPostFinishState(finished: Boolean) {
        // Also makes isSessionLocked true, and hides the live controls while finished.
        this.finished = finished
        mBinding?.layoutLiveControls?.root?.visibility = if (finished) View.GONE else View.VISIBLE
    }

    private fun finishScreen() {
        // The player is released before the activity finishes.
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
        // Stops the countdown so it cannot fire against a destroyed screen.
        countDownTimer?.cancel()
        // Unregisters the callback only when watchNetwork registered one.
        networkCallback?.let { getSystemService(ConnectivityManager::class.java)?.unregisterNetworkCallback(it) }
        releasePlayerAndRequestPermisson()
        // The shared meter stops and lets go of this screen.
        DefaultSessionManagerProvider().run {
            pause()
            listener = null
        }
        super.onDestroy()
    }

    companion object {
        /**
         * Request codes passed to the permission retry actions: 1 for audio, 2 for video.
         */
        private const val REQUEST_AUDIO = 1
        private const val REQUEST_VIDEO = 2

        /** The room's stored state, as the join gave it: switches, pinned chat, poll, hand raise, camera. */
        fun applySessionStore(activity: LiveSessionActivity, values: HMSMetaDataValues?) {
            // A null store changes nothing.
            values ?: return
            activity.mLiveSessionViewModel.mediaState = values
            // An empty pinned message is not applied.
            values.pin?.takeIf { it.m.isNotEmpty() }?.let { pinnedChatDataCoroutine(activity, it) }
            // Replaced even with null, and PollDataUpdate is told whether a poll exists.
            activity.createdPoll = values.newPoll
            PollDataUpdate(values.newPoll != null, activity).run()
            // When values.hr is false, the session state is reset.
            if (!values.hr) ResetSessionState(activity).invoke()
            CameraStateSync(activity).run()
            leaderBoardPublishCoroutine(values.pollLeaderBoardResults, activity)
        }

        fun setPollOptions(activity: LiveSessionActivity, options: MutableList<OptionData>) {
            // Replaces the list outright; it is not merged with the previous one.
            activity.pollOptions = options
        }

        fun getCreatedPoll(activity: LiveSessionActivity): CreatedPollData? = activity.createdPoll

        fun getPollHelper(activity: LiveSessionActivity): PollHelper = activity.pollHelper

        /** The poll closes when its time is up. */
        fun startPollTimer(activity: LiveSessionActivity, millis: Long) {
            // Only the newest poll's timer may close the poll.
            activity.pollTimerJob?.cancel()
            activity.pollTimerJob = activity.lifecycleScope.launch {
                delay(millis)
                // When the time is up, polling is disabled and the closed poll is pushed to the
                // view model.
                activity.pollHelper.setPollEnabled(false)
                activity.mLiveSessionViewModel.updatePollData(activity.createdPoll, false)
            }
        }

        /**
         * Only a host with the camera on counts as having local video.
         */
        fun isLocalVideoEnabled(activity: LiveSessionActivity) = activity.isTutor && activity.mLiveSessionViewModel.cameraOn

        /**
         * The !! throws before onCreate has set the binding.
         */
        fun getVideoView(activity: LiveSessionActivity): org.webrtc.SurfaceViewRenderer = activity.mBinding!!.localGLSurfaceView

        /** The host's camera track is drawn into [sink]. */
        fun setLocalVideo(activity: LiveSessionActivity, sink: org.webrtc.VideoSink) {
            // Does nothing while the view model has no local renderer.
            activity.mLiveSessionViewModel.getWebRTCLocalRenderer()?.addSink(sink)
        }

        fun getBinding(activity: LiveSessionActivity): ActivityLiveSessionBinding? = activity.mBinding

        /** The host's end: the class ends on the server, then the after-class screen follows (EndClassResponseHandler). */
        fun stopSession(activity: LiveSessionActivity) = activity.mLiveSessionViewModel.endSession(activity.sessionId)

        /** This user leaves the room; a viewer goes straight to the after-class screen. */
        fun leaveSession(activity: LiveSessionActivity) {
            // For a host nothing happens here; the host's path is stopSession.
            if (!activity.isTutor) activity.finishSession(0L)
        }

        fun getLiveSessionViewModel(activity: LiveSessionActivity): LiveSessionViewModel = activity.mLiveSessionViewModel

        /**
         * Delegates to intentFor with this class as the target.
         */
        fun createIntent(
            context: Context, isTutor: Boolean, sessionID: String, isDeeplink: Boolean, existingSession: String?,
            whoCalledMe: String, isTrialClass: Boolean?, title: String?, paramList: String?, source: String,
            trialClass: Boolean, newServicesEnabled: Boolean, cameraFacing: Int, hybridSession: Boolean,
            batchName: String?, batchCode: String?
        ): Intent = intentFor(LiveSessionActivity::class.java, context, isTutor, sessionID, isDeeplink, existingSession, whoCalledMe,
            isTrialClass, title, paramList, source, trialClass, newServicesEnabled, cameraFacing, hybridSession, batchName, batchCode)

        /**
         * A null isTrialClass falls back to trialClass, so null with true gives true. The session
         * id goes in as a string, which onCreate parses.
         */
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

    /** While this user is muted, speaking (a loud enough chunk of the mic) brings back the "You are muted" line. */
    private class MutedSpeechListener(private val activity: LiveSessionActivity) : AudioListener {
        /**
         * Each listener has its own analyzer, and updateMuteState creates a new listener on every
         * mute.
         */
        private val analyzer = AudioAnalyzer()

        override fun onAudioData(bytes: ByteArray) {
            analyzer.feed(bytes)
            // Whenever the level reaches SPEAKING_LEVEL, the UI work is moved to the main thread.
            if (analyzer.level() >= SPEAKING_LEVEL) activity.runOnUiThread {
                // micMuted is checked again there, since it may have changed by the time the block
                // runs.
                if (activity.mLiveSessionViewModel.micMuted) MutedMicNotifier(activity).run()
            }
        }

        companion object {
            private const val SPEAKING_LEVEL = 1000
        }
    }

    private object NoOpAction : () -> Unit {
        override fun invoke() {}
    }

    private object ObserveErrorLogger : (Throwable) -> Unit {
        override fun invoke(e: Throwable) {
            AppLogger.d("LiveSessionActivity", "observeLiveEvents: error: $e")
        }
    }

    /**
     * Runs synchronously despite its name, and returns at once when no player exists. A null
     * position means the player's current position.
     */
    private fun seekUiUpdateCoroutine(
        position: Long?,
        shouldDisableForwardForTutor: Boolean
    ) {
        if (!this::liveExoPlayer.isInitialized) return
        val pos = position ?: liveExoPlayer.currentPosition()
        mBinding?.layoutLiveControls?.let {
            it.tvDuration.show()
            // forward seeking needs at least 10 seconds left before the known end
            val canFwd = (pos + 10000 < liveExoPlayer.duration() && liveExoPlayer.duration() != 0L) || shouldDisableForwardForTutor
            it.forwardActiveView.setVisibility(canFwd.toVisibility())
            it.forwardInactiveView.setVisibility((!canFwd).toVisibility())
            it.seekForwardView.isEnabled = canFwd
            it.seekForwardView.alpha = if (canFwd) 1f else 0.5f
            Log.i("LiveSessionActivity", "6")
            // True only when forward is not possible and the stream is not seekable.
            isControllerVisible = !canFwd && !isSeekable
        }
    }

    private suspend fun customToastCoroutine(
        msg: String,
        iconRes: Int?
    ) {
        // The 800 ms delay lets the toast follow the screen changes that come just before it.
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
        // Hidden 3 s after showing, unless the coroutine is cancelled first.
        mBinding?.clCustomToast?.hide()
    }

    private fun tutorEndedCoroutine() {
        // Viewer-side end: the player and renderers are released first, then the ended message and
        // finished state follow.
        releasePlayerAndRequestPermisson()
        releaseAgoraResources()
        val errorMessage = getString(R.string.tutor_ended_session)
        showError(errorMessage, 1)
        setStudentPipPostFinishState(true)
    }

    private fun finishActivityCoroutine(
    ) {
        // The overlay is hidden before the screen closes.
        mBinding?.finishOverlay?.visibility = View.GONE
        finishScreen()
    }

    private fun fallbackDialogCoroutine() {
        // Does nothing when the view model has no fallback state or dialog.
        mLiveSessionViewModel.getAmsFallbackState()?.dialog?.isCancelable = true
    }

    private fun webRtcViewDisposeCoroutine() {
        // The surface is detached from both renderers before it is released, and the renderers are
        // then cleared.
        mBinding?.localGLSurfaceView?.let { surfaceView ->
            mLiveSessionViewModel.run {
                getWebRTCLocalRenderer()?.removeSink(surfaceView)
                getWebRTCRemoteRenderer()?.removeSink(surfaceView)
                setWebRTCLocalRenderer(null)
                setWebRTCRemoteRenderer(null)
                surfaceView.release()
                setWebRTCSurfaceViewRenderer(false)
            }
        }
        // Hidden even when the binding had no surface to release.
        mBinding?.localGLSurfaceView?.hide()
        onWebRtcViewDisposed()
    }

    private fun liveEventResumeCoroutine() {
        // Passes the entityType saved from the join response.
        onLiveEvent(liveEventState)
    }

    private fun viewerCountUpdateAction(count: Int) {
        // Formatting, when enabled, takes precedence over the self-exclusion below.
        if (mLiveSessionViewModel.isCountFormattingEnabled()) {
            mBinding?.layoutLiveControls?.tvViewerCount?.text =
                mLiveSessionViewModel.formatCount(count, 1)
        } else if (shouldExcludeSelfFromCount()) {
            // the own user is part of the count here, so leave it out
            if (count <= 1) {
                // A count of 0 or 1 means nobody but this viewer, so 0 is shown.
                mBinding?.layoutLiveControls?.tvViewerCount?.text = "0"
            } else {
                // For example, 5 in the room shows as 4.
                mBinding?.layoutLiveControls?.tvViewerCount?.text = (count - 1).toString()
            }
        } else {
            // A host sees the raw count.
            mBinding?.layoutLiveControls?.tvViewerCount?.text = count.toString()
        }
    }
}
