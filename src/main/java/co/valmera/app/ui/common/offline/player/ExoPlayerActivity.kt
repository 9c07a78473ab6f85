/*
 * Plays a content item in Media3 ExoPlayer, either from its download or HLS stream or, when the
 * item has a manifest URL, through a DRM path that first checks for a valid offline license and
 * otherwise fetches new DRM URLs through the view model. Both paths end in the same sequence:
 * release any old player, build a new one, set its media source, seek to the saved position, bind
 * the controller views, wire listeners and start the once-a-second ticker. The ticker, the
 * lifecycle callbacks and exitPlayer share watchedSeconds, duration and isPlaying to enforce
 * duration and view-count limits and to report progress to SubscriberUpdateService. The window is
 * kept secure, and USB debugging, extra displays and blocked packages read from preferences pause
 * playback behind a dialog. The small classes after the activity are listener and callback objects
 * that drive the activity from outside.
 */
package co.valmera.app.ui.common.offline.player

import android.animation.ValueAnimator
import android.annotation.TargetApi
import android.app.Dialog
import android.app.PictureInPictureParams
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.hardware.display.DisplayManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.util.Rational
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.util.Util
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.ExoPlaybackException
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.RenderersFactory
import androidx.media3.exoplayer.dash.DashMediaSource
import androidx.media3.exoplayer.drm.DrmSession
import androidx.media3.exoplayer.drm.DrmSessionManager
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.offline.DownloadHelper
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.exoplayer.trackselection.AdaptiveTrackSelection
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.trackselection.ExoTrackSelection
import androidx.media3.exoplayer.trackselection.RandomTrackSelection
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.DefaultTimeBar
import androidx.media3.ui.PlayerControlView
import co.valmera.app.ValmeraApplication
import co.valmera.app.R
import co.valmera.app.data.model.jwplayer.DrmUrls
import co.valmera.app.data.model.jwplayer.JWSignatureData
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.Resource
import co.valmera.app.ui.common.jwplayer.updatesubscriberservice.SubscriberUpdateService
import co.valmera.app.ui.common.offline.manager.DownloadTracker
import com.bumptech.glide.Glide
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import common.Status
import databinding.ActivityExoPlayerBinding
import databinding.PopupMenuBinding
import dialogs.ConfirmDialogFragment
import utils.asBoolean
import utils.isNotNullAndNotEmpty
import utils.toVisibility
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import menu.SpeedItem
import menu.SpeedMenuAdapter
import model.ContentItem
import utils.AppConstants
import utils.DateUtils
import utils.RotationViewHelper
import java.util.concurrent.TimeUnit
import android.app.AlertDialog
import android.content.DialogInterface
import com.google.firebase.analytics.FirebaseAnalytics
import dialoglisteners.ConfirmDialogListener
import dialogs.ConfirmDialog
import kotlinx.coroutines.isActive
import utils.HarmfulAppChecker
import dialogs.InfoDialog

/**
 * Implements Player.Listener for onIsPlayingChanged and onPlayerError, and OnTouchListener for the
 * tap feedback on the rewind and forward buttons.
 */
class ExoPlayerActivity : BaseActivity(), Player.Listener, View.OnTouchListener {
    private var player: ExoPlayer? = null
    /**
     * Mirrors the player's playing state. The ticker counts a watched second only while it is
     * true, and pausePlayer and startPlayback set it directly alongside onIsPlayingChanged.
     */
    private var isPlaying = false
    private var selectedSpeed: SpeedItem? = null
    private var downloadManager: DownloadTracker? = null
    /**
     * Seconds counted by the ticker while playing. They are converted to milliseconds and taken
     * off duration to get the remaining allowance.
     */
    private var watchedSeconds = 0L
    /**
     * Allowed playing time in milliseconds, set from the content's duration only for local
     * content. A null duration becomes -1.
     */
    private var duration = 0L
    private var progressDisposable: Disposable? = null
    private var restrictionDialog: ConfirmDialogFragment? = null
    /**
     * Cancelled in exitPlayer, which drops any pending player build from initPlayerDRM and any
     * harmful-package check launched on it.
     */
    private val coroutineScope = MainScope()
    private var playbackSpeed = 1f
    private var isFullscreen: Boolean = false
    private var playPauseBtn: ImageView? = null
    private var rewindIv: ImageView? = null
    private var forwardIv: ImageView? = null
    private var qualityBtn: View? = null
    private var fullScreenBtn: View? = null
    private var speedBtn: View? = null
    private var backBtn: View? = null
    private var titleTv: TextView? = null
    private var speedTv: TextView? = null
    private var fullscreenTv: TextView? = null
    private var leftTimeTv: TextView? = null
    private var timeBar: DefaultTimeBar? = null
    private var controller: PlayerControlView? = null
    private var hasWatermark: Boolean = false
    /**
     * True when the intent carries no PARAM_TYPE int. It selects the download path in
     * initPlayerHls and gates every progress report to the subscriber service.
     */
    private var isLocalContent = true
    private var speedPopup: PopupWindow? = null
    lateinit var viewModel: OfflineExoPlayerViewModel
    private var content: ContentItem? = null
    private lateinit var binding: ActivityExoPlayerBinding
    /**
     * Set when onResume pauses for USB debugging, so the next resume without it rebuilds the
     * player before starting playback.
     */
    private var shouldReinitPlayer = false
    /**
     * Per view id, whether an ACTION_DOWN was seen on that view and not yet consumed by an
     * ACTION_UP.
     */
    private val touchStateMap = mutableMapOf<Int, Boolean>()
    /**
     * Set before entering picture-in-picture, so the onPause that follows does not pause playback.
     */
    private var isPipMode = false

    companion object {
        /**
         * Static, so a value set through setWatermarkFlag holds for every later instance until it
         * is set again. It decides whether the rotation view is shown and whether
         * RotationViewHelper is started and stopped.
         */
        private var isWatermarkEnable = false

        /**
         * A null type is read back by onCreate as -1, which marks the content as local.
         */
        fun createIntent(context: Context, content: ContentItem, type: Int?, watermarkImg: Int?): Intent {
            return Intent(context, ExoPlayerActivity::class.java)
                .putExtra("PARAM_CONTENT", content)
                .putExtra("PARAM_TYPE", type)
                .putExtra("PARAM_WATERMARK", watermarkImg)
        }

        fun setWatermarkFlag(isWatermark: Boolean) {
            isWatermarkEnable = isWatermark
        }
    }

    /**
     * Reports a view once five seconds have been played. PARAM_COUNT is the stored viewCount minus
     * one, so a count of 3 sends 2 and a null count sends 0; PARAM_OFFLINE_VIEW is the stored
     * offline views plus one.
     */
    private fun sendViewCountUpdate() {
        val serviceIntent = Intent(this, SubscriberUpdateService::class.java)
        serviceIntent.putExtra("PARAM_TYPE", 1)
        serviceIntent.putExtra("PARAM_ID", content?.id)
        serviceIntent.putExtra("PARAM_TIME_STAMP", DateUtils.formatCurrentTime("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"))
        serviceIntent.putExtra("PARAM_COUNT", (content?.viewCount ?: 1) - 1)
        serviceIntent.putExtra("PARAM_OFFLINE_VIEW", (content?.offlineViews ?: 0) + 1)
        startSubscriberService(serviceIntent)
    }

    /**
     * Sends the remaining allowance and the new total watch time, both in milliseconds. Example:
     * duration 600000 and 90 watched seconds give PARAM_DURATION 510000, and a stored
     * currentWatchDuration of 30000 becomes 120000. PARAM_LAST_SEEK is read from the player, so
     * this must run before the player is released.
     */
    private fun sendWatchDurationUpdate() {
        val serviceIntent = Intent(this, SubscriberUpdateService::class.java)
        serviceIntent.putExtra("PARAM_TYPE", 2)
        serviceIntent.putExtra("PARAM_ID", content?.id)
        serviceIntent.putExtra("PARAM_TIME_STAMP", DateUtils.formatCurrentTime("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"))
        serviceIntent.putExtra("PARAM_DURATION", duration - TimeUnit.SECONDS.toMillis(watchedSeconds))
        serviceIntent.putExtra("PARAM_CURRENT_WATCH_DURATION", (content?.currentWatchDuration ?: 0L) + TimeUnit.SECONDS.toMillis(watchedSeconds)
        )
        serviceIntent.putExtra("PARAM_LAST_SEEK", player?.currentPosition)
        startSubscriberService(serviceIntent)
    }

    /**
     * Sends only the current position; exitPlayer uses it for local content without a duration
     * restriction.
     */
    private fun sendSeekUpdate() {
        val serviceIntent = Intent(this, SubscriberUpdateService::class.java)
        serviceIntent.putExtra("PARAM_TYPE", 3)
        serviceIntent.putExtra("PARAM_ID", content?.id)
        serviceIntent.putExtra("PARAM_TIME_STAMP", DateUtils.formatCurrentTime("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"))
        serviceIntent.putExtra("PARAM_LAST_SEEK", player?.currentPosition)
        startSubscriberService(serviceIntent)
    }

    /**
     * Sends the incremented offline view count on its own; the ticker sends it right after
     * sendViewCountUpdate.
     */
    private fun sendOfflineViewUpdate() {
        val serviceIntent = Intent(this, SubscriberUpdateService::class.java)
        serviceIntent.putExtra("PARAM_TYPE", 5)
        serviceIntent.putExtra("PARAM_ID", content?.id)
        serviceIntent.putExtra("PARAM_OFFLINE_VIEW", (content?.offlineViews ?: 0) + 1)
        startSubscriberService(serviceIntent)
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private fun hideSystemUi() {
        // Immersive sticky mode: the bars stay hidden and come back only briefly on a swipe.
        // refreshUi reapplies the flags each time the window regains focus.
        window.decorView.systemUiVisibility = ((View.SYSTEM_UI_FLAG_LOW_PROFILE
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY))
    }

    /**
     * Receives the result of viewModel.fetchDRMLicenseURL, which initPlayerWithDrmCapabilities
     * triggers when no valid license is held. It is registered once in onCreate, with the activity
     * as lifecycle owner.
     */
    private fun observeSignature() {
        viewModel.signatureLiveData.observe(
            this,
            Observer<Resource<JWSignatureData>> {
                when (it.status) {
                    Status.LOADING -> {
                        showLoading()
                    }

                    Status.SUCCESS -> {
                        hideLoading()
                        // The returned DRM URLs overwrite the content's manifest, license and
                        // asset id before initPlayerDRM reads them. When drmUrls is missing,
                        // initPlayerDRM still runs with the old values.
                        it.data?.let { obj: JWSignatureData ->
                            obj.drmUrls?.let { d: DrmUrls ->
                                content?.manifestUrl = d.manifestUrl
                                content?.licenseUrl = d.licenseUrl
                                content?.assetId = d.assetId
                            }
                        }

                        initPlayerDRM()
                    }

                    Status.ERROR -> {
                        hideLoading()
                        // A failed fetch is shown as an expired video, and the dialog's OK leaves
                        // the player.
                        showExpiredDialog()
                    }

                    else -> {}
                }
            }
        )
    }

    private fun applyPlaybackSpeed(speed: SpeedItem?) {
        speed?.let {
            player?.playbackParameters = it.speed?.let { value -> PlaybackParameters(value.toFloat()) }!!

            // playbackSpeed is 1 for any speed up to 1.0 and the chosen speed otherwise. A speed
            // above 1.5 on DRM content (non-empty manifestUrl) first shows the speed warning, but
            // only while ValmeraApplication.isRtl is false. Example: 0.5 gives 1, and 1.75 on DRM
            // content warns once and gives 1.75.
            playbackSpeed =
                when {
                    (it.speed ?: 1f) <= 1.0f -> 1f
                    (it.speed ?: 1f) > 1.5f && content?.manifestUrl.isNotNullAndNotEmpty() && !ValmeraApplication.isRtl -> {
                        showSpeedWarning()
                        (it.speed ?: 1f)
                    }
                    else -> (it.speed ?: 1f)
                }
            // Uses the label's first word, so "1X NORMAL" shows as "1X" and "1.25X" stays "1.25X".
            speedTv?.text = getString(R.string.speed, it.label?.split(" ")?.getOrNull(0))
            selectedSpeed = it
        }
    }

    private fun setupViewModel() {
        getAppComponent().inject(this)
        // Injection must run first because it supplies vmFactory.
        viewModel = ViewModelProvider(this, vmFactory)[OfflineExoPlayerViewModel::class.java]
    }

    /**
     * Rebuilt on every player build through setupPlayerListeners. It returns early when
     * bindControllerViews found no speed button.
     */
    private fun setupSpeedMenu() {
        if (speedBtn == null) return

        val inflater = LayoutInflater.from(this)
        val popupBinding = PopupMenuBinding.inflate(inflater)

        // A focusable popup that is full width and wraps its height; the transparent background
        // means only the menu rows are drawn.
        speedPopup = PopupWindow(
            popupBinding.getRoot(),
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        ).apply {
            setBackgroundDrawable(
                android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT)
            )
        }

        // Rows get ids of baseId plus their index. With a base from 7 to 106, the eight rows take
        // ids up to 113.
        val baseId = randomId()

        val adapter = SpeedMenuAdapter(
            { index -> speedItems.getOrNull(index) },
            { item -> applyPlaybackSpeed(item) },
            baseId,
            speedPopup
        )

        popupBinding.container?.removeAllViews()

        var selectedView: View? = null

        speedItems.forEachIndexed { index, item ->
            val menuView = inflater.inflate(R.layout.menu_item_simple_tv, popupBinding.container, false).apply {
                id = baseId + index
                (this as? TextView)?.text = item.label
                setOnClickListener(adapter)
            }
            popupBinding.container?.addView(menuView)
            // The row matching the remembered speed is kept, so it can be clicked once all rows
            // exist.
            if (item == selectedSpeed) selectedView = menuView
        }

        // A simulated click on the current speed's row goes to the adapter the way a tap would, so
        // a rebuilt menu starts with the previous choice.
        selectedView?.performClick()
    }

    /**
     * Also called from WithDrmCapabilitiesCoroutine when there is no network. Only the positive
     * button has a handler, and it exits the player.
     */
    fun showExpiredDialog() {
        val dialog = ConfirmDialogFragment.newInstance(
            getString(R.string.cancel),
            getString(R.string.ok),
            getString(R.string.video_expired),
            getString(R.string.offline_drm_license_video_sync_dialog_message)
        )
        dialog.setCallback(
            object : ConfirmDialogFragment.Callback {
                override fun onPositiveClicked() {
                    dialog.dismiss()
                    exitPlayer()
                }
            }
        )
        dialog.show(supportFragmentManager, ConfirmDialogFragment.TAG)
    }

    private fun showSpeedWarning() {
        val title = getString(R.string.speed_warning_title)
        val description = getString(R.string.speed_warning_desc)
        val buttonText = getString(R.string.okay)
        val dialog: Dialog = InfoDialog(
            this,
            1,
            R.drawable.icon_speed_warning,
            title,
            description,
            buttonText,
            object : InfoDialog.Callback {
                override fun onButtonClicked() {}
            },
            false,
            ""
        )
        dialog.setCancelable(false)
        if (!dialog.isShowing) {
            dialog.show()
        }
        // Setting this flag after the dialog is shown stops applyPlaybackSpeed from warning again
        // while the flag stays true.
        ValmeraApplication.isRtl = true
    }

    /**
     * Counterpart of pausePlayer. It starts the watermark rotation when enabled and sets isPlaying
     * before the player reports it, so the ticker counts from the next second.
     */
    private fun startPlayback() {
        if (isWatermarkEnable) {
            RotationViewHelper.start(this, binding.playerView, binding.rotationView, lifecycleScope)
        }
        player?.playWhenReady = true
        isPlaying = true
    }

    private fun startSubscriberService(intent: Intent) {
        // From API 26 on, a service started this way must be started as a foreground service, and
        // startForegroundService requires the service to call startForeground soon after.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent)
        } else {
            startService(intent)
        }
    }

    private fun refreshUi() {
        hideSystemUi()
    }

    override fun onBackPressed() {
        // Back goes through exitPlayer, so the progress report is sent before the activity
        // finishes.
        exitPlayer()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Fullscreen follows the orientation: landscape turns it on and any other orientation
        // turns it off.
        isFullscreen = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
        setFullscreen(isFullscreen)
        // setFullscreen locks the orientation. With system auto-rotate on, the lock is lifted
        // again so the sensor can rotate the screen back.
        if (android.provider.Settings.System.getInt(
                contentResolver,
                android.provider.Settings.System.ACCELEROMETER_ROTATION,
                0
            ) == 1
        ) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // FLAG_SECURE keeps the window out of screenshots and off non-secure displays.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )

        binding = ActivityExoPlayerBinding.inflate(layoutInflater)
        setContentView(binding.rootLayout)
        setupViewModel()
        // Content is null if the extra is missing or is not a ContentItem; later reads use safe
        // calls.
        content = intent?.getSerializableExtra("PARAM_CONTENT") as? ContentItem
        // With ADB enabled, the content dialog is shown and no player is built until ADB is
        // turned off and the activity resumes.
        val adbEnabled = isAdbEnabled()
        if (adbEnabled) {
            showContentDialog()
        }
        run {
            restrictionDialog = ConfirmDialogFragment.newInstance(
                "",
                getString(R.string.ok),
                resources.getString(R.string.video_restriction_title),
                resources.getString(R.string.video_restriction_text)
            )
            // The offline tracker supplies the download requests used by both media-source paths.
            downloadManager =
                (application as ValmeraApplication).getOfflineManager()

            isLocalContent = intent.getIntExtra("PARAM_TYPE", -1) == -1

            // hasWatermark only loads the launcher icon into ivWatermark; the rotating watermark
            // is governed separately by the static isWatermarkEnable.
            hasWatermark = intent.getIntExtra("PARAM_WATERMARK", 0) == AppConstants.YesNo.YES.value

            setupSpeedOptions()
            refreshUi()
            if (hasWatermark) {
                Glide.with(this)
                    .load(R.mipmap.ic_launcher)
                    .into(binding.ivWatermark)
            }

            if (!adbEnabled) {
                // A non-empty manifest URL selects the DRM path, and anything else selects the
                // download/HLS path. onNewIntent and onResume repeat the same choice.
                if (content?.manifestUrl.isNotNullAndNotEmpty()) {
                    initPlayerWithDrmCapabilities()
                } else {
                    initPlayerHls(intent)
                }
            }

            loadBlockedPackages()
            binding.rotationView.visibility = isWatermarkEnable.toVisibility()
            // The observer becomes active from onStart, and LiveData then delivers the latest
            // value, so a fetch result posted before that is not lost.
            observeSignature()
        }
    }

    override fun onDestroy() {
        // exitPlayer also sends the progress report and calls finish, so the report goes out
        // whichever way the activity is destroyed.
        exitPlayer()
        super.onDestroy()
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        this.isPlaying = isPlaying
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // Rebuilds the player for the current content. The new intent is only passed to
        // initPlayerHls for its ABR and decoder extras; content itself is not read again from it.
        if (content?.manifestUrl.isNotNullAndNotEmpty()) {
            initPlayerWithDrmCapabilities()
        } else {
            initPlayerHls(intent)
        }
    }

    override fun onPause() {
        super.onPause()
        // In picture-in-picture the activity is paused but still visible, so playback goes on.
        if (!isPipMode) pausePlayer()
    }

    override fun onPictureInPictureModeChanged(
        isInPictureInPictureMode: Boolean,
        newConfig: Configuration
    ) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        }
        isPipMode = isInPictureInPictureMode
        // Controls are hidden in the small window and come back when it is expanded.
        binding.playerView.useController = !isInPictureInPictureMode
    }

    override fun onPlayerError(error: PlaybackException) {
        if (error is ExoPlaybackException && error.type == ExoPlaybackException.TYPE_SOURCE) {
            val cause = error.cause
            if (cause is DrmSession.DrmSessionException) {
            }
        }
    }

    override fun onResume() {
        super.onResume()

        val displayManager =
            getSystemService(Context.DISPLAY_SERVICE) as DisplayManager

        // With more than one display attached, playback pauses behind the cast dialog only when
        // the restriction preference is set. In that branch neither the USB check nor
        // startPlayback runs.
        if (displayManager.displays.size > 1) {
            if (isScreenCastRestricted().asBoolean()) {
                pausePlayer()
                showCastDialog()
            }
        } else {
            // With USB debugging on, playback pauses, the dialog is shown and the player is marked
            // for rebuilding on the next resume without debugging.
            if (isAdbEnabled()) {
                shouldReinitPlayer = true
                pausePlayer()
                showContentDialog()
            } else {
                dismissCastDialog()
                dismissContentDialog()
                // The player is rebuilt only after a resume that had USB debugging on; otherwise
                // the existing player simply resumes.
                if (shouldReinitPlayer) {
                    shouldReinitPlayer = false
                    if (content?.manifestUrl.isNotNullAndNotEmpty()) {
                        initPlayerWithDrmCapabilities()
                    } else {
                        initPlayerHls(intent)
                    }
                }
                startPlayback()
            }
        }

        loadBlockedPackages()
    }

    override fun onStop() {
        super.onStop()
        pausePlayer()

        // Watch duration is reported on stop only in picture-in-picture, where onPause did not
        // pause; otherwise exitPlayer sends it.
        if (isLocalContent && isPipMode) {
            if (content?.isDurationRestricted == AppConstants.YesNo.YES.value) {
                sendWatchDurationUpdate()
            }
        }
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        when (event!!.action) {
            // ACTION_DOWN must return true so the same view receives the later ACTION_UP.
            MotionEvent.ACTION_DOWN -> {
                v?.let { touchStateMap[it.id] = true }
                return true
            }

            MotionEvent.ACTION_UP -> {
                // Only an ACTION_UP that follows this view's ACTION_DOWN counts. performClick then
                // runs the control's own click handling, which seeks by the 10000 ms increments
                // set on the builder.
                if (v != null && touchStateMap[v.id] == true) {
                    touchStateMap[v.id] = false
                    animateTapFeedback(v)
                    v.performClick()
                    return true
                }
            }

            else -> {}
        }
        // Other actions, and an UP without an earlier DOWN, are left unhandled.
        return false
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()

        // Picture-in-picture needs API 26 and the device feature; a fixed 2:1 window is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
            packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)
        ) {
            val params =
                PictureInPictureParams.Builder()
                    .setAspectRatio(Rational(2, 1))
                    .build()
            // Set before entering, so the onPause that follows sees it.
            isPipMode = true
            enterPictureInPictureMode(params)
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) refreshUi()
    }

    /**
     * Must run after bindControllerViews, because the speed menu and every click and touch
     * listener hang on the views it found.
     */
    private fun setupPlayerListeners() {
        player?.addListener(this)

        binding.playerView.visibility = View.VISIBLE
        binding.playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT

        setupSpeedMenu()
        // The popup is anchored to the progress bar at the bottom of the screen, and the
        // controller is hidden so it does not cover the menu.
        speedBtn?.setOnClickListener { speedPopup?.showAtLocation(controller?.findViewById<View>(R.id.exo_progress), Gravity.BOTTOM, 0, 0) ; controller?.hide()}
        fullScreenBtn?.setOnClickListener { setFullscreen(!isFullscreen) }
        backBtn?.setOnClickListener { exitPlayer() }
        rewindIv?.setOnTouchListener(this)
        forwardIv?.setOnTouchListener(this)
    }

    /**
     * Builds a player for content without a manifest URL. A local item plays from its download
     * request, and other content streams as HLS from its url.
     */
    private fun initPlayerHls(intent: Intent?) {
        if (isLocalContent) {
            // Only local content gets its duration allowance; a null duration becomes -1.
            duration = content?.duration ?: -1L
        }

        // The ABR extra chooses the track-selection factory. An unknown value shows a toast and
        // finishes before any player is built.
        val trackSelectionFactory: ExoTrackSelection.Factory =
            when (intent?.getStringExtra("abr_algorithm")) {
                null, "default" -> AdaptiveTrackSelection.Factory()
                "random" -> RandomTrackSelection.Factory()
                else -> {
                    showToast(R.string.error_unrecognized_abr_algorithm)
                    finish()
                    return
                }
            }

        val preferExtensionDecoders =
            intent?.getBooleanExtra("prefer_extension_decoders", false) ?: false
        val renderersFactory: RenderersFactory =
            (application as ValmeraApplication).createRenderersFactory(preferExtensionDecoders)

        val trackSelector: DefaultTrackSelector = DefaultTrackSelector(this, trackSelectionFactory)

        // Any previous player is released before it is replaced, since onNewIntent and onResume
        // can rebuild it.
        player?.release()
        player = ExoPlayer.Builder(this, renderersFactory)
            .setTrackSelector(trackSelector)
            .setSeekForwardIncrementMs(10000L)
            .setSeekBackIncrementMs(10000L)
            .build()
        player?.playWhenReady = true
        binding.playerView.player = player

        (application as ValmeraApplication).setMagicSuffix(content?.magicSuffix ?: "")
        (application as ValmeraApplication).setModeOverride(
            if (content?.modeOverride?.asBoolean() == true) 1 else 0
        )
        (application as ValmeraApplication).setDataSourceMode(
            content?.dataSourceMode ?: 0
        )
        // The suffix, mode override and data-source mode are set on the application just before
        // this factory is created.
        val mediaDataSourceFactory: DataSource.Factory =
            (application as ValmeraApplication).createOfflineFactory()
        val httpDataSourceFactory: HttpDataSource.Factory =
            (application as ValmeraApplication).createHttpFactory()

        // With no tracker, or no download request for the url, the source is null and the player
        // is left without media.
        val mediaSource: MediaSource? = if (isLocalContent) {
            downloadManager?.let {
                val downloadRequest =
                    it.getDownloadRequest(Uri.parse(content?.url))
                downloadRequest?.let { request ->
                    DownloadHelper.createMediaSource(
                        request,
                        mediaDataSourceFactory
                    )
                }
            }
        } else {
            val hlsMediaSource: HlsMediaSource =
                HlsMediaSource.Factory(httpDataSourceFactory)
                    .createMediaSource(MediaItem.fromUri(Uri.parse(content?.url)))
            hlsMediaSource
        }

        isFullscreen = false
        // The media is set, prepared and then moved to the saved lastSeek, which is 0 when
        // missing.
        mediaSource?.let {
            player?.setMediaSource(it)
            player?.prepare()
            player?.seekTo(content?.lastSeek ?: 0L)
        }

        // Controller views are looked up only after the player is attached to the view.
        bindControllerViews()
        setupPlayerListeners()
        startProgressTicker()
    }

    //PlayerView UI Binds
    private fun bindControllerViews() {
        // Every control is looked up inside the controller layout. An id missing from it leaves
        // that field null, and its listener is then not set.
        controller = binding.playerView.findViewById(R.id.exo_controller)

        playPauseBtn = controller?.findViewById(R.id.exo_play_pause)
        rewindIv = controller?.findViewById(R.id.exo_rew)
        forwardIv = controller?.findViewById(R.id.exo_ffwd)
        fullScreenBtn = controller?.findViewById(R.id.ll_fullscreen)
        timeBar = controller?.findViewById(R.id.exo_progress)

        backBtn = controller?.findViewById(R.id.iv_back)
        qualityBtn = controller?.findViewById(R.id.ll_quality)
        speedBtn = controller?.findViewById(R.id.ll_speed)
        titleTv = controller?.findViewById(R.id.tv_video_title)
        leftTimeTv = controller?.findViewById(R.id.tv_left_time)
        fullscreenTv = controller?.findViewById(R.id.tv_fullscreen_state)
        speedTv = controller?.findViewById(R.id.tv_speed)
        titleTv?.text = content?.title
        // The label starts at 1X until a speed is applied through the speed menu.
        speedTv?.text = getString(R.string.speed, "1X")

        // This player always hides the remaining-time text and the quality button.
        leftTimeTv?.visibility = false.toVisibility()
        qualityBtn?.visibility = false.toVisibility()
        binding.playerView.useController = true
    }

    /**
     * Also called by observeSignature and WithDrmCapabilitiesCoroutine. It reads the content's
     * manifest, license and asset id as they are at call time.
     */
    fun initPlayerDRM() {
        if (isLocalContent) {
            duration = content?.duration ?: -1L
        }

        val trackSelectionFactory: ExoTrackSelection.Factory =
            when (intent?.getStringExtra("abr_algorithm")) {
                null, "default" -> AdaptiveTrackSelection.Factory()
                "random" -> RandomTrackSelection.Factory()
                else -> {
                    showToast(R.string.error_unrecognized_abr_algorithm)
                    finish()
                    return
                }
            }

        // The DRM session manager is prepared off the main thread, the player is built on the main scope
        CoroutineScope(Dispatchers.IO).launch {
            // Without a content id no DRM session manager is prepared, and
            // initPlayerWithDrmSessions receives null. Here jwPlayerId carries manifestUrl and
            // jwManifestUrl carries licenseUrl; they are passed with the asset id, which is empty
            // when null.
            val drmSessionManager = content?.id?.let { id ->
                val jwPlayerId = content?.manifestUrl
                val jwManifestUrl = content?.licenseUrl

                OfflineDrmHelper.prepareDrmSessionManager(
                    id,
                    jwPlayerId,
                    jwManifestUrl,
                    content?.assetId ?: ""
                )
            }
            // The player is built on the activity's main scope, so nothing is built after
            // exitPlayer has cancelled it.
            coroutineScope.launch {
                initPlayerWithDrmSessions(
                    drmSessionManager,
                    trackSelectionFactory
                )
            }
        }
    }

    private fun initPlayerWithDrmCapabilities() {
        // Checks off the main thread whether a valid license is held for licenseUrl and assetId.
        // If so, the player is built directly; otherwise new DRM URLs are fetched and
        // observeSignature builds the player on success.
        CoroutineScope(Dispatchers.IO).launch {

            val jwPlayerId = content?.licenseUrl
            val jwManifestUrl = content?.assetId
            val drmResult = OfflineDrmHelper.hasValidLicense(jwPlayerId, jwManifestUrl ?: "")

            withContext(Dispatchers.Main) {
                if (drmResult) {
                    initPlayerDRM()
                } else {
                    viewModel.fetchDRMLicenseURL(content?.url, content?.id)
                }
            }
        }
    }

    /**
     * Also called by DrmSetupCoroutine. It builds the DRM player from a one-element array of
     * sources and uses the first one.
     */
    fun initPlayerWithDrmSessions(
        drmSessionManager: DrmSessionManager?,
        trackSelectionFactory: ExoTrackSelection.Factory
    ) {
        val preferExtensionDecoders =
            intent?.getBooleanExtra("prefer_extension_decoders", false) ?: false
        val renderersFactory: RenderersFactory =
            (application as ValmeraApplication).createRenderersFactory(preferExtensionDecoders)
        val mediaDataSourceFactory: DataSource.Factory =
            (application as ValmeraApplication).createOfflineFactory()
        val uris = arrayOf(Uri.parse(content?.manifestUrl))

        val mediaSources = arrayOfNulls<MediaSource>(uris.size)
        for (i in uris.indices) {
            // Arguments map as follows: type gets manifestUrl, jwPlayerId gets licenseUrl and
            // jwManifestUrl gets assetId. createMediaSource2 uses the last two as the DASH license
            // URI and key set.
            mediaSources[i] = createMediaSource2(
                uris[i],
                content?.manifestUrl,
                content?.licenseUrl,
                content?.assetId,
                mediaDataSourceFactory,
                drmSessionManager
            )
        }

        val mediaSource: MediaSource? = mediaSources[0]
        // The factory's DRM provider hands back the given manager; it is asked for one only when
        // the factory itself creates a source.
        val defaultMediaSourceFactory: DefaultMediaSourceFactory = DefaultMediaSourceFactory(mediaDataSourceFactory)
            .setDrmSessionManagerProvider { drmSessionManager!! }

        val trackSelector = DefaultTrackSelector(this, trackSelectionFactory)
        player?.release()
        player = ExoPlayer.Builder(this, renderersFactory)
            .setTrackSelector(trackSelector)
            .setMediaSourceFactory(defaultMediaSourceFactory)
            .setSeekForwardIncrementMs(10000L)
            .setSeekBackIncrementMs(10000L)
            .build()

        player?.playWhenReady = true
        binding.playerView.player = player

        // The source built above is set directly rather than made by the factory.
        player?.setMediaSource(mediaSource!!)
        isFullscreen = false
        player?.prepare()
        player?.seekTo(content?.lastSeek ?: 0L)

        bindControllerViews()
        setupPlayerListeners()
        startProgressTicker()
    }

    // Ticks every second while restricted content is open to track watch time and send view updates
    private fun startProgressTicker() {
        // Counts played ticks up to 6. The view report fires while the count equals 5, that is
        // from the fifth played second until the next played second.
        var playedTicks = 0

        // No ticker runs when neither restriction is set.
        val needsTicker = content?.isDurationRestricted == AppConstants.YesNo.YES.value || content?.isViewCountRestricted == AppConstants.YesNo.YES.value
        if (!needsTicker) return

        // Disposing first keeps a single ticker when the player is rebuilt.
        progressDisposable?.dispose()
        // timer(1 s).repeat() emits once a second, and each emission is delivered on the main
        // thread, where player state is read.
        progressDisposable = Observable.timer(1L, TimeUnit.SECONDS)
            .repeat()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // If USB debugging is turned on mid-playback, the player pauses on the next tick.
                if (isAdbEnabled()) pausePlayer()
                if (isPlaying) {
                    watchedSeconds++
                    if (playedTicks <= 5) {
                        playedTicks++
                    }
                }

                // Expires once the allowance is used up. Example: a duration of 120000 ms expires
                // on the tick where watchedSeconds reaches 120; a duration of -1 or 0 expires on
                // the first tick.
                if (content?.isDurationRestricted == AppConstants.YesNo.YES.value && duration - TimeUnit.SECONDS.toMillis(watchedSeconds) <= 0) {
                    onVideoExpired()
                }

                if (playedTicks == 5) {
                    // Reports are sent only for view-count-restricted local content.
                    if (content?.isViewCountRestricted == AppConstants.YesNo.YES.value && isLocalContent) {
                        sendViewCountUpdate()
                        sendOfflineViewUpdate()
                    }
                }
            }
    }

    private fun onVideoExpired() {
        // Pausing and disposing the ticker stop further expiry ticks; the dialog's OK leaves the
        // player.
        pausePlayer()
        progressDisposable?.dispose()
        val dialog = restrictionDialog
        // The restriction dialog is shown at most once while it is visible.
        if (dialog != null && !dialog.isVisible) {
            dialog.setCallback(
                object : ConfirmDialogFragment.Callback {
                    override fun onPositiveClicked() {
                        dialog.dismiss()
                        exitPlayer()
                    }
                }
            )
            dialog.show(supportFragmentManager, ConfirmDialogFragment.TAG)
        }
    }

    fun exitPlayer() {
        // Steps run in this order: pause, report progress while the player still exists (the
        // reports read its position), stop the ticker, release the player, set RESULT_OK, cancel
        // the scope, then finish.
        pausePlayer()

        if (isLocalContent) {
            // Duration-restricted content reports watch duration; other local content reports only
            // the last position.
            if (content?.isDurationRestricted == AppConstants.YesNo.YES.value) {
                sendWatchDurationUpdate()
            } else {
                sendSeekUpdate()
            }
        }

        progressDisposable?.dispose()
        player?.release()
        setResult(RESULT_OK, Intent())
        coroutineScope.cancel()
        finish()
    }

    /**
     * Filled once by setupSpeedOptions in onCreate; the speed menu reads its rows from it by
     * index.
     */
    private val speedItems = arrayListOf<SpeedItem>()

    /**
     * Lets the helper classes below read the content.
     */
    fun getContent() = content

    private fun setupSpeedOptions() {
        speedItems.apply {
            add(SpeedItem(0.5f, "0.5X"))
            add(SpeedItem(1.0f, "1X NORMAL"))
            add(SpeedItem(1.25f, "1.25X"))
            add(SpeedItem(1.5f, "1.5X"))
            add(SpeedItem(1.75f, "1.75X"))
            add(SpeedItem(2.0f, "2X"))
            add(SpeedItem(2.25f, "2.25X"))
            add(SpeedItem(2.5f, "2.5X"))
        }
        // Starts at the 1X item, which is at index 1.
        selectedSpeed = speedItems.getOrNull(1)
    }

    /**
     * Both branches give the player view full-size params; they differ in the action bar, window
     * flags, orientation lock, icon and label. The orientation request can trigger
     * onConfigurationChanged, which calls back here with the matching state.
     */
    private fun setFullscreen(isFullscreen: Boolean) {
        this.isFullscreen = isFullscreen
        val fullScreenIv = controller?.findViewById<ImageView>(R.id.iv_fullscreen)

        if (this.isFullscreen) {
            fullScreenIv?.setImageDrawable(
                ContextCompat.getDrawable(this, R.drawable.ayp_ic_fullscreen_exit_24dp)
            )
            val params = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            )
            supportActionBar?.hide()
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            binding.playerView.layoutParams = params
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            this.isFullscreen = true
            fullscreenTv?.text = getString(R.string.exit_fullscreen)
        } else {
            fullScreenIv?.setImageDrawable(
                ContextCompat.getDrawable(this, R.drawable.ayp_ic_fullscreen_24dp)
            )
            val params = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            )
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
            )
            supportActionBar?.show()
            binding.playerView.layoutParams = params
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            this.isFullscreen = false
            fullscreenTv?.text = getString(R.string.fullscreen)
        }
    }

    private fun animateTapFeedback(view: View) {
        // Fades the increment or decrement label in and out over 1500 ms through eight alpha steps
        // (0 up to 1 and back) while the arrow icon turns.
        val tapAnimation = ValueAnimator()

        tapAnimation.setFloatValues(
            0f, 0.3f, 0.7f, 1f, 1f, 0.7f, 0.3f, 0f
        )
        tapAnimation.duration = 1500

        when (view.id) {
            forwardIv?.id -> {
                // Forward feedback shows only before the end. With no player, MAX against MIN
                // fails the check, so nothing animates.
                val position = player?.currentPosition ?: Long.MAX_VALUE
                val duration = player?.duration ?: Long.MIN_VALUE
                if (position < duration) {
                    forwardIv?.setImageResource(R.drawable.ic_fforward_blank)
                    forwardIv?.let { it.startAnimation(createRotation(it, R.drawable.ic_fforward, toDegrees = 45f)) }
                    tapAnimation.addUpdateListener { animation ->
                        controller?.findViewById<TextView>(R.id.tv_incr_val)?.alpha = (animation.animatedValue as? Float) ?: 0f
                    }
                    tapAnimation.start()
                }
            }
            rewindIv?.id -> {
                val position = player?.currentPosition ?: Long.MAX_VALUE
                // Rewind feedback shows only after the start; with no player, the MAX default
                // passes the check.
                if (position > 0) {
                    rewindIv?.setImageResource(R.drawable.ic_rewind_blank)
                    rewindIv?.let { it.startAnimation(createRotation(it, R.drawable.ic_rewind, toDegrees = -45f)) }
                    tapAnimation.addUpdateListener { animation ->
                        controller?.findViewById<TextView>(R.id.tv_dcr_val)?.alpha = (animation.animatedValue as? Float) ?: 0f
                    }
                    tapAnimation.start()
                }
            }
        }
    }

    override fun onBlockedPackagesFetched(blockedPackages: ArrayList<String>) {
        // The checker runs on the main scope. Its callback receives the launched coroutine's scope
        // and acts only while that scope is active.
        coroutineScope.launch {
            HarmfulAppChecker(this@ExoPlayerActivity).check(blockedPackages, HarmfulPackagesCallback(this, this@ExoPlayerActivity))
        }
    }

    /**
     * Picks a media source. A download request for the content url comes first and carries the DRM
     * manager; otherwise the type inferred from uri selects DASH with Widevine, HLS or
     * progressive, and any other type throws.
     */
    fun createMediaSource2(
        uri: Uri,
        type: String? = null,
        jwPlayerId: String? = null,
        jwManifestUrl: String? = null,
        mediaDataSourceFactory: DataSource.Factory,
        drmSessionManager: DrmSessionManager? = null,
        manifestData: String? = null
    ) : MediaSource {
        // Downloaded content is played from its download request
        val download = downloadManager?.getDownloadRequest(Uri.parse(content?.url))
        if (download != null) {
            return DownloadHelper.createMediaSource(download, mediaDataSourceFactory, drmSessionManager
            )
        }
        // inferContentType uses manifestData, when given, as an override for the extension.
        return when (val uriType: Int = Util.inferContentType(uri, manifestData)) {
            C.CONTENT_TYPE_DASH -> {
                println("TYPE DASH")
                // The license URI comes from jwPlayerId, and the offline key set id is the Base64
                // decoding of jwManifestUrl; multi-session is enabled.
                val drmConfiguration = MediaItem.DrmConfiguration
                    .Builder(C.WIDEVINE_UUID)
                    .setLicenseUri(Uri.parse(jwPlayerId))
                    .setKeySetId(
                        Base64.decode(jwManifestUrl, Base64.DEFAULT))
                    .build()
                // The item's URI is type, not uri; the DRM path passes the same manifest URL for
                // both.
                val mediaItem = MediaItem.Builder()
                    .setUri(Uri.parse(type))
                    .setDrmConfiguration(drmConfiguration)
                    .setMimeType("application/dash+xml")
                    .setDrmMultiSession(true)
                    .build()
                DashMediaSource.Factory(mediaDataSourceFactory)
                    .createMediaSource(mediaItem)
            }

            C.CONTENT_TYPE_HLS -> {
                HlsMediaSource.Factory(mediaDataSourceFactory)
                    .createMediaSource(MediaItem.fromUri(uri))
            }

            C.CONTENT_TYPE_OTHER -> {
                ProgressiveMediaSource.Factory(mediaDataSourceFactory)
                    .createMediaSource(MediaItem.fromUri(uri))
            }

            else -> throw IllegalStateException("Unsupported type: $uriType")
        }
    }

    /**
     * Reads a JSON string array from preferences. A null or empty value is skipped, and bad JSON
     * is logged to Crashlytics and ignored.
     */
    private fun loadBlockedPackages() {
        val prefs = getSharedPreferences("blocked_packages", Context.MODE_PRIVATE)
        val json = prefs.getString("packages", null)

        if (!TextUtils.isEmpty(json)) {
            try {
                val type = object : TypeToken<ArrayList<String>>() {}.type
                val blockedPackages: ArrayList<String> = Gson().fromJson(json, type)
                onBlockedPackagesFetched(blockedPackages)
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().log(
                    e.message ?: "Exception while parsing blocked packages in ExoPlayerActivity:184"
                )
            }
        }
    }

    /**
     * Returns an int from 7 to 106.
     */
    private fun randomId() = (Math.random() * 100 + 7).toInt()

    /**
     * Reads an int preference that defaults to 0 when unset.
     */
    private fun isScreenCastRestricted() = getSharedPreferences(
        "valmera_pref_app",
        Context.MODE_PRIVATE
    ).getInt(
        "PREF_KEY_RESTRICT_SCREEN_CAST",
        0
    )

    /**
     * Rotates the icon about its centre from fromDegrees to toDegrees over duration ms and holds
     * the end angle. RotationListener then turns it back and swaps in newDrawableId.
     */
    fun createRotation(
        imageView: ImageView,
        newDrawableId: Int,
        duration: Long = 200L,
        delay: Long = 100L,
        fromDegrees: Float = 0f,
        toDegrees: Float
    ): Animation {
        val animation: Animation = RotateAnimation(
            fromDegrees,
            toDegrees,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        )
        animation.duration = duration
        animation.fillAfter = true
        animation.interpolator = AccelerateInterpolator()
        animation.setAnimationListener(
            RotationListener(
                toDegrees,
                fromDegrees,
                delay,
                imageView,
                newDrawableId
            )
        )

        return animation
    }

    /**
     * Clears playWhenReady rather than stopping, so the position and buffer are kept and
     * startPlayback can resume.
     */
    fun pausePlayer() {
        if (isWatermarkEnable) {
            RotationViewHelper.stop()
        }
        player?.playWhenReady = false
        isPlaying = false
    }

    /**
     * Chains a zero-length rotation back to the start angle after the delay, then swaps the
     * drawable when that ends. Together with createRotation, the blank icon turns and then snaps
     * back as the full icon.
     */
    private class RotationListener(
        private val toDegrees: Float,
        private val fromDegrees: Float,
        private val delay: Long,
        private val imageView: ImageView,
        private val newDrawableId: Int
    ) : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {}

        override fun onAnimationRepeat(animation: Animation?) {}

        override fun onAnimationEnd(animation: Animation?) {
            val degrees = RotateAnimation(
                toDegrees,
                fromDegrees,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f
            )
            degrees.apply {
                duration = 0
                fillAfter = true
                startOffset = delay
                interpolator = AccelerateInterpolator()
                setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation?) {}

                    override fun onAnimationEnd(animation: Animation?) {
                        imageView.setImageResource(newDrawableId)
                    }

                    override fun onAnimationRepeat(animation: Animation?) {}
                })
            }

            imageView.startAnimation(degrees)
        }
    }
}

/**
 * Routes DRM setup from outside the activity. When true, it fetches DRM URLs with the content's
 * drmUrl and drmToken while online, or shows the expired dialog when offline; when false, it
 * builds the DRM player from the stored fields.
 */
class WithDrmCapabilitiesCoroutine(
    private val withDrmCapabilities: Boolean,
    private val activity: ExoPlayerActivity
) {

    fun call() {
        if (withDrmCapabilities) {
            if (activity.isNetworkConnected()) {
                activity.viewModel.fetchDRMLicenseURL(
                    activity.getContent()?.drmUrl,
                    activity.getContent()?.drmToken
                )
            } else {
                activity.showExpiredDialog()
            }
        } else {
            activity.initPlayerDRM()
        }
    }
}
/**
 * Builds the DRM player with a session manager that is already prepared.
 */
class DrmSetupCoroutine(private val activity: ExoPlayerActivity, private val manager: DrmSessionManager, private val factory: ExoTrackSelection.Factory) {

    fun call() {
        activity.initPlayerWithDrmSessions(manager, factory)
    }
}
/**
 * Reacts to blocked packages: logs an analytics event with their names, pauses, and shows a
 * non-cancelable alert whose OK finishes the activity.
 */
class HarmfulPackagesCallback(
    private val scope: CoroutineScope,
    private val activity: ExoPlayerActivity
) :
    HarmfulAppChecker.HarmfulPackagesListener {
    override fun onHarmfulPackagesFound(harmfulPackageNames: List<String>) {
        if (scope.isActive && harmfulPackageNames.isNotEmpty()) {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(activity)
            val bundle = Bundle()
            // joinToString's default separator joins the names with a comma and a space.
            bundle.putString("app_name", harmfulPackageNames.joinToString())
            firebaseAnalytics.logEvent("recording", bundle)
            activity.pausePlayer()
            val builder = AlertDialog.Builder(activity)
            builder.setTitle(R.string.warning)
                .setMessage(activity.getString(R.string.please_uninstall_following_apps) + harmfulPackageNames.joinToString("\n"))
                .setCancelable(false)
                .setPositiveButton(R.string.okay)
                    { di, i -> finishAfterDismiss(activity, di, i)}
                .show()
        }
    }
    companion object {
        /**
         * Calls finish directly rather than exitPlayer; onDestroy then runs exitPlayer.
         */
        fun finishAfterDismiss(activity: ExoPlayerActivity, di: DialogInterface?, i: Int) {
            di?.dismiss()
            activity.finish()
        }
    }
}
/**
 * Ignores both callbacks.
 */
class NoOpPlayerListener(): Player.Listener {
    override fun onRepeatModeChanged(repeatMode: Int) {
    }

    override fun onPlaybackStateChanged(state: Int) {
    }
}
/**
 * Dialog listener whose confirm leaves the player and whose cancel does nothing.
 */
class DismissAndExitCallback(private val dialog: ConfirmDialogFragment, private val activity: ExoPlayerActivity): ConfirmDialogListener {
    override fun onPositiveClick() {
        dialog.dismiss()
        activity.exitPlayer()
    }
    override fun onNegativeClick() {

    }
}
/**
 * Retries the DRM URL fetch once the network is back; otherwise it keeps the dialog open and shows
 * a message. Cancel leaves the player.
 */
class NetworkRetryCallback(private val dialog: ConfirmDialogFragment, private val activity: ExoPlayerActivity) : ConfirmDialogListener {
    override fun onPositiveClick() {
        if (activity.isNetworkConnected()) {
            dialog.dismiss()
            activity.viewModel.fetchDRMLicenseURL(
                activity.getContent()?.drmUrl,
                activity.getContent()?.drmToken
            )
        } else {
            activity.showMessage(activity.getString(R.string.no_network_connectivity))
        }
    }

    override fun onNegativeClick() {
        dialog.dismiss()
        activity.exitPlayer()
    }

}
/**
 * A concrete subclass keeps the ArrayList<String> type past erasure for Gson; the online player's
 * parsing uses it.
 */
class StringListTypeToken: TypeToken<ArrayList<String>>()
