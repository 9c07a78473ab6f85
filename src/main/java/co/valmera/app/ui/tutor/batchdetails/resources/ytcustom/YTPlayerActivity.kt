/*
 * Plays one YouTube video in a custom-controlled player, counts how long it is watched, and guards
 * the screen against capture. createIntent packs the extras that onCreate reads before it
 * initializes the player; the screen's listener builds CustomPlayerControls and loads the video
 * once the player is ready. That listener is attached, and the watch timer started, only when ADB
 * is off. Each onResume rechecks extra displays and ADB, pausing and releasing the player behind a
 * dialog, and reruns the blocked-package check. A one-second timer counts playing seconds, reveals
 * the share bar after 180, and onDestroy saves the total.
 */
package co.valmera.app.ui.tutor.batchdetails.resources.ytcustom

import android.Manifest
import android.annotation.TargetApi
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.hardware.display.DisplayManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.cardview.widget.CardView
import androidx.lifecycle.ViewModelProvider
import co.valmera.app.R
import co.valmera.app.data.model.leaderboard.WhatsAppSharingContent
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.appSharability.data.AppSharingData
import com.bumptech.glide.Glide
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import viewmodels.PlayerViewModel
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.loadOrCueVideo
import java.util.concurrent.TimeUnit
import analytics.AnalyticsTracker
import utils.ShareHelper
import utils.ImageLoader
import utils.HarmfulAppChecker
import utils.PermissionUseCase
import utils.PermissionConverter.getPermissionEnums
import utils.logError
import databinding.ActivityYtPlayerBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import utils.isEnabledFlag
import utils.isValidString

/**
 * Full-screen player screen; FLAG_SECURE is set on its window in onCreate, which keeps its content
 * out of screenshots and non-secure displays.
 */
class YTPlayerActivity : BaseActivity() {

    /**
     * Builds the launch intent; every key written here is read back in readIntentExtras under the
     * same constant.
     */
    companion object Launcher {

        const val PARAM_VIDEO_ID: String = "PARAM_VIDEO_ID"
        const val PARAM_VIDEO_RESOURCE_ID: String = "PARAM_VIDEO_RESOURCE_ID"
        const val PARAM_SOURCE: String = "PARAM_SOURCE"
        const val PARAM_SOURCE_ID: String = "PARAM_SOURCE_ID"
        const val PARAM_HTML: String = "PARAM_HTML"
        const val PARAM_SPEED: String = "PARAM_SPEED"
        const val PARAM_SHAREABILITY_DATA: String = "PARAM_SHAREABILITY_DATA"
        fun createIntent(
            context: Context, isHTML: Boolean, isSpeed: Boolean,
            videoId: String?,
            sourceId: String?,
            source: String?,
            videoResourceId: Int?,
            shareableData: AppSharingData?
        ): Intent {
            return Intent(context, YTPlayerActivity::class.java)
                .putExtra(PARAM_VIDEO_ID, videoId)
                .putExtra(PARAM_VIDEO_RESOURCE_ID, videoResourceId)
                .putExtra(PARAM_SOURCE_ID, sourceId)
                .putExtra(PARAM_SOURCE, source)
                .putExtra(PARAM_HTML, isHTML)
                .putExtra(PARAM_SPEED, isSpeed)
                .putExtra(PARAM_SHAREABILITY_DATA, shareableData)
        }
    }

    /**
     * Set when onResume finds ADB on and releases the player; a later onResume with ADB off clears
     * it and attaches the screen's listener.
     */
    private var pausedByDisplay: Boolean = false
    /**
     * Mirrors the player's playing state via onPlayingChanged; the watch timer and the share bar's
     * resume-on-close logic both read it.
     */
    private var isPlaying: Boolean = false
    /**
     * Keeps the share bar from being revealed more than once per activity instance.
     */
    private var isTimeLimitReached: Boolean = false
    private var videoId: String? = null
    private var videoResourceId: Int = 0

    private var source: String? = null
    private var sourceId: String? = null
    private var isHtml: Boolean = false
    private var isSpeedEnabled: Boolean = false
    private var playerListener: AbstractYouTubePlayerListener? = null
    private var timerSubscription: io.reactivex.disposables.Disposable? = null
    /**
     * Seconds counted only while playing; sent to the view model and reset to zero in
     * saveWatchedDuration.
     */
    private var watchedSeconds = 0L
    /**
     * Cancelled in onDestroy, which also turns off the harmful-package callback through its
     * isActive check.
     */
    private var coroutineScope = MainScope()
    private var shareData: AppSharingData? = null
    private var customView: View? = null
    private var playerHelper: CustomPlayerControls? = null
    private var youTubePlayer: YouTubePlayer? = null
    private lateinit var viewModel: PlayerViewModel
    private lateinit var binding: ActivityYtPlayerBinding

    /**
     * Runs on every onResume through loadBlockedPackages, so the installed-app check repeats each
     * time the screen returns.
     */
    override fun onBlockedPackagesFetched(blockedPackages: ArrayList<String>) {
        super.onBlockedPackagesFetched(blockedPackages)
        coroutineScope.launch {
            val packageChecker = HarmfulAppChecker(this@YTPlayerActivity)
            // The coroutine's own scope is handed to the callback so that it can skip its work
            // once this coroutine has finished or been cancelled.
            packageChecker.check(
                blockedPackages,
                HarmfulPackagesCallback(this, this@YTPlayerActivity)
            )
        }
    }

    /**
     * Reacts to matches found among the blocked packages by logging an analytics event, pausing
     * playback and forcing the screen closed.
     */
    class HarmfulPackagesCallback(
        private val coroutineScope: CoroutineScope,
        private val activity: YTPlayerActivity
    ) : HarmfulAppChecker.HarmfulPackagesListener {

        override fun onHarmfulPackagesFound(harmfulPackageNames: List<String>) {
            // An empty list means nothing matched, and no dialog is shown.
            if (coroutineScope.isActive && harmfulPackageNames.isNotEmpty()) {
                FirebaseAnalytics.getInstance(activity).apply {
                    val params = Bundle()
                    // All matching package names are joined into one comma-separated analytics
                    // parameter.
                    params.putString("app_name", harmfulPackageNames.joinToString())
                    logEvent("recording", params)
                }
                activity.youTubePlayer?.pause()
                AlertDialog.Builder(activity)
                    .setTitle(R.string.warning)
                    .setMessage(activity.getString(R.string.please_uninstall_following_apps) + harmfulPackageNames.joinToString(
                        "\n"
                    ))
                    .setCancelable(false)
                    .setPositiveButton(activity.getString(R.string.okay)) { dialog, i ->
                        onExitDialogClick(activity, dialog, i)
                    }.show()
            }
        }

        private fun onExitDialogClick(
            activity: YTPlayerActivity,
            view: DialogInterface?,
            i: Int
        ) {
            view?.dismiss()
            activity.finish()
        }
    }

    override fun onBackPressed() {
        // The first back press in full screen only leaves full screen; the next one closes the
        // screen.
        if (binding.youTubePlayerView.isFullScreen())
            binding.youTubePlayerView.exitFullScreen()
        else
            super.onBackPressed()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Landscape marks the controls as full screen and anything else clears it; when
        // playerHelper is still null this does nothing and the checks below compare null to true.
        playerHelper?.setFullscreen(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        // Portrait, or any other orientation once controls exist, exits full screen. Example:
        // landscape before onReady gives a null helper, so neither branch runs and the view keeps
        // its state.
        if (playerHelper?.isFullscreen() == true) {
            binding.youTubePlayerView.enterFullScreen()
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            binding.youTubePlayerView.exitFullScreen()
        } else if (playerHelper != null) {
            binding.youTubePlayerView.exitFullScreen()
        }

        // Reads the system auto-rotate setting, where 1 means on and a missing value counts as 0.
        val autoRotateOn = Settings.System.getInt(
            contentResolver,
            Settings.System.ACCELEROMETER_ROTATION, 0
        ) == 1

        if (autoRotateOn) {
            // With auto-rotate on, release any orientation lock again
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }

        // Resizes the share bar for the new orientation before the base class handles the change.
        applyPlayerWidth(newConfig.orientation)
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityYtPlayerBinding.inflate(layoutInflater)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )

        setContentView(binding.root)
        initViewModel()
        // Must run before the player is initialized, because isHtml picks the options passed to
        // initialize.
        readIntentExtras()
        // Hides the status and navigation bars at start; onWindowFocusChanged applies the same
        // flags again later.
        hideSystemUi()


        // Player options from the view model are used only in HTML mode; otherwise the player view
        // is initialized with null.
        // The iframe page starts here (the layout turns automatic initialization off); the screen's
        // listener is added by removePlayerListener once ADB is known to be off.
        if (isHtml)
            binding.youTubePlayerView.initialize(object : AbstractYouTubePlayerListener() {}, false, viewModel.getPlayerOptions())
        else
            binding.youTubePlayerView.initialize(object : AbstractYouTubePlayerListener() {}, false, IFramePlayerOptions.default)

        // The player view observes the activity lifecycle, so it is paused and released along with
        // the activity.
        binding.youTubePlayerView.also { lifecycle.addObserver(it) }

        // Inflate the custom player controls layout
        customView = binding.youTubePlayerView.inflateCustomPlayerUi(R.layout.layout_custom_ytplayer)

        // onBackPressed does not end onCreate, so the rest of the setup below still runs after
        // this branch.
        if (customView == null) {
            showMessageRes(R.string.something_went_wrong)
            onBackPressed()
        }

        // One object serves as both the player listener and the controls' PlaybackListener; it
        // reaches the player only through removePlayerListener.
        playerListener = object : AbstractYouTubePlayerListener(), CustomPlayerControls.PlaybackListener {

            override fun onReady(youTubePlayer: YouTubePlayer) {
                this@YTPlayerActivity.youTubePlayer = youTubePlayer

                // Controls are created only when the custom layout inflated, and they take the
                // ready player, the view, this listener and the speed option.
                playerHelper = customView?.let { cv ->
                    CustomPlayerControls(
                        this@YTPlayerActivity,
                        cv,
                        youTubePlayer,
                        binding.youTubePlayerView,
                        this,
                        isSpeedEnabled
                    )
                }

                // The controls receive both player events and full-screen changes from the view.
                playerHelper?.let {
                    youTubePlayer.addListener(it)
                    binding.youTubePlayerView.addFullScreenListener(it)
                }

                // readIntentExtras turns a missing ID into an empty string, so the video loads
                // only when isValidString accepts the ID.
                if (videoId.isValidString()) {
                    // The library helper starts playback if the lifecycle is resumed and otherwise
                    // only cues the video at 0 seconds.
                    youTubePlayer.loadOrCueVideo(
                            this@YTPlayerActivity.lifecycle,
                            videoId!!,
                            0f
                    )
                }
            }

            // Keeps the playing state used by the watch timer up to date
            override fun onPlayingChanged(playing: Boolean) {
                isPlaying = playing
            }
        }

        // With ADB on, the listener, timer and share bar are all skipped here; onResume then sets
        // pausedByDisplay so that a later resume with ADB off attaches the listener.
        if (isAdbEnabled())
            showContentDialog()
        else {
            removePlayerListener()
            startWatchTimer()
            // The share bar is prepared only when sharing data came with the intent; the timer
            // alone makes it visible.
            if (shareData != null) {
                setupShareBar()
                applyPlayerWidth(resources.configuration.orientation)
            }
        }

    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private fun setImmersiveFlags() {
        // Sticky immersive mode hides the status and navigation bars and lets a swipe reveal them
        // only briefly, while the stable layout flags keep content from resizing.
        window.decorView.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or View.SYSTEM_UI_FLAG_LOW_PROFILE)
    }

    private fun applyPlayerWidth(orientation: Int) {
        // In landscape the share bar gets a fixed width of 1000 pixels; in portrait it spans its
        // parent.
        val params = binding.whatsAppShareBar.root.layoutParams
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.width = 1000
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
        }
        binding.whatsAppShareBar.root.layoutParams = params
    }

    private fun applyShareTemplate() {
        // Runs only when both shareData and its templateType are present; each template field is
        // applied only when non-null, so the layout's defaults stay for the others.
        shareData?.templateType?.let { template ->
            shareData?.footerTextColor?.let {
                // Color.parseColor throws on a string it cannot parse, so the color values must be
                // valid color strings.
                binding.whatsAppShareBar.tvAppName.setTextColor(Color.parseColor(it))
                binding.whatsAppShareBar.tvFooterSubtitle.setTextColor(Color.parseColor(it))
            }
            if (template.bgImage != null) {
                Glide.with(this)
                    .load(template.bgImage).into(binding.whatsAppShareBar.ivBackground)
            }
            if (template.frontImage != null) {
                Glide.with(this)
                    .load(template.frontImage).into(binding.whatsAppShareBar.ivFrontImage)
            }
            if (template.appIcon != null) {
                Glide.with(this)
                    .load(template.appIcon).into(binding.whatsAppShareBar.ivAppIcon)
            }
            if (template.titleColor != null) {
                binding.whatsAppShareBar.tvTitle1.setTextColor(Color.parseColor(template.titleColor))
                binding.whatsAppShareBar.tvTitle2.setTextColor(Color.parseColor(template.titleColor))
            }
            if (template.title1 != null) {
                binding.whatsAppShareBar.tvTitle1.text = template.title1
            }
            if (template.title2 != null) {
                binding.whatsAppShareBar.tvTitle2.text = template.title2
            }
            if (template.appName != null) {
                binding.whatsAppShareBar.tvAppName.text = template.appName
            }
            if (template.footerSubtitle != null) {
                binding.whatsAppShareBar.tvFooterSubtitle.text = template.footerSubtitle
            }
        }
    }

    /**
     * Renders a view into a new ARGB bitmap; with both sizes above zero it first measures the view
     * at exactly those dp sizes, and otherwise it keeps the view's current measurement.
     */
    private fun captureViewBitmap(
        view: View,
        widthDp: Int = 0,
        heightDp: Int = 0,
    ): Bitmap {
        // Force a specific size if provided
        if (widthDp > 0 && heightDp > 0) {
            view.measure(
                View.MeasureSpec.makeMeasureSpec(ImageLoader.dpToPx(widthDp.toFloat()), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(ImageLoader.dpToPx(heightDp.toFloat()), View.MeasureSpec.EXACTLY)
            )
        }
        // Lays the view out at its measured size so that draw paints it from the origin.
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)

        // A zero dimension falls back to 420 pixels. Example: measured 0 by 300 gives a 420 by 300
        // bitmap.
        val bitmap = Bitmap.createBitmap(
            if (view.measuredWidth > 0)
                view.measuredWidth else 420,
            if (view.measuredHeight > 0)
                view.measuredHeight else 420,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        view.background?.draw(canvas)
        view.draw(canvas)
        return bitmap
    }

    private fun hideSystemUi() {
        setImmersiveFlags()
    }

    private fun startWatchTimer() {
        // Emits about once per second forever, observed on the main thread, so isPlaying and
        // watchedSeconds are read and written on one thread; onDestroy disposes it.
        timerSubscription = io.reactivex.Observable.timer(1, TimeUnit.SECONDS)
            .repeat()
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe {
                if (isPlaying) {
                    watchedSeconds += 1
                    Log.i("Duration Watched", "$watchedSeconds")
                    // Counts past 180 seconds of actual play. Example: the 181st playing tick
                    // shows the bar once, and later ticks skip this because isTimeLimitReached is
                    // set.
                    if (watchedSeconds > 180 && !isTimeLimitReached && shareData != null) {
                        isTimeLimitReached = true
                        binding.whatsAppShareBar.root.visibility = View.VISIBLE
                    }
                }
            }
    }

    /**
     * The dialog is built once and reused, and it is shown only when it is not already showing, so
     * calls from onCreate and each onResume do not stack copies.
     */
    override fun showContentDialog() {
        if (contentDialog == null) {
            contentDialog = androidx.appcompat.app.AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.alert)
                .setMessage(R.string.label_content_dialog)
                .setPositiveButton(getString(R.string.go_to_setting)) { dialogInterface: DialogInterface?, i: Int ->
                    onSettingsDialogClick(
                        dialogInterface,
                        i
                    )
                }
                .create()
        }

        if (contentDialog?.isShowing == false)
            contentDialog?.show()
    }

    /**
     * Attaches the screen's listener, which is the path by which onReady builds the controls and
     * loads the video.
     */
    private fun removePlayerListener() {
        playerListener
            ?.let { youTubePlayerListener ->
                // The player's events reach the screen from here on (the library's add; a second
                // add of the same listener is ignored).
                binding.youTubePlayerView.addYouTubePlayerListener(youTubePlayerListener)
            }
    }

    private fun readIntentExtras() {
        // Missing strings become empty strings, so videoId, source and sourceId are non-null after
        // this; a missing resource ID becomes 0.
        videoId = intent?.getStringExtra(PARAM_VIDEO_ID) ?: ""
        videoResourceId = intent?.getIntExtra(PARAM_VIDEO_RESOURCE_ID, 0) ?: 0
        source = intent?.getStringExtra(PARAM_SOURCE) ?: ""
        sourceId = intent?.getStringExtra(PARAM_SOURCE_ID) ?: ""
        isHtml = intent?.getBooleanExtra(PARAM_HTML, false) ?: false
        isSpeedEnabled = intent?.getBooleanExtra(PARAM_SPEED, false) ?: false
        shareData = intent.getParcelableExtra<AppSharingData>(PARAM_SHAREABILITY_DATA)
    }

    /**
     * Logs an analytics event tagged with this screen and the resource ID; any exception is logged
     * and swallowed, so tracking never interrupts sharing.
     */
    private fun trackEvent(eventName: String) {
        try {
            val map = hashMapOf<String, Any>()
            map["screen_name"] = "video_player_screen"
            map["video_id"] = videoResourceId
            AnalyticsTracker.logEvent(eventName, map, this)
        } catch (exception: Exception) {
            exception.logError()
        }
    }

    /**
     * Styles and wires the share bar; the same organization flag chooses a generic share here and
     * in shareScreenshot, and otherwise WhatsApp.
     */
    private fun setupShareBar() {
        applyShareTemplate()
        binding.whatsAppShareBar.ivClose.setOnClickListener {
            onPlayerOverlayClick(it)
        }

        val orgDetails = viewModel.getOrganizationDetails()
        if (isEnabledFlag(orgDetails?.isGenericShare)) {
            binding.whatsAppShareBar.llShare.background =
                androidx.core.content.ContextCompat.getDrawable(this, R.drawable.bg_btn_primary)
            binding.whatsAppShareBar.ivShareIcon.setImageResource(R.drawable.ic_share_white)
        } else {
            binding.whatsAppShareBar.llShare.background =
                androidx.core.content.ContextCompat.getDrawable(this, R.drawable.bg_btn_share_whatsapp)
            binding.whatsAppShareBar.ivShareIcon.setImageResource(R.drawable.ic_whatsapp_bold)
        }
        binding.whatsAppShareBar.llShare.setOnClickListener {
            onShareButtonClick(it)
        }
    }

    /**
     * Closing the bar hides it and resumes playback only if the video was not playing.
     */
    fun onPlayerOverlayClick(view: View) {
        binding.whatsAppShareBar.root.visibility = View.GONE
        if (!isPlaying) {
            youTubePlayer?.play()
        }
    }

    /**
     * Called once from onDestroy; zeroing afterwards keeps a second call from sending the same
     * seconds again.
     */
    private fun saveWatchedDuration() {
        viewModel.updateWatchedDuration(watchedSeconds, videoId, source, sourceId)
        watchedSeconds = 0L
    }

    override fun onDestroy() {
        super.onDestroy()
        saveWatchedDuration()
        // The total is saved first, then the timer is stopped so that it no longer updates
        // watchedSeconds, and cancelling the scope makes any pending harmful-package callback skip
        // its dialog.
        timerSubscription?.dispose()
        coroutineScope.cancel()
    }

    override fun onResume() {
        super.onResume()

        val displayManager = getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        val displays = displayManager.displays.size
        // When more than one display is present but the view model reports no second screen, none
        // of the actions below run on this resume.
        if (displays > 1) {
            // Multiple displays found is an indicator that there is an external display such as cast
            if (viewModel.isSecondScreenConnected()) {
                youTubePlayer?.pause()
                // Releasing the view tears down the player, not just pausing it.
                binding.youTubePlayerView.release()
                showCastDialog()
            }
        } else if (isAdbEnabled()) {
            // If we detect ADB is Enabled, we stop the playback
            pausedByDisplay = true
            youTubePlayer?.pause()
            binding.youTubePlayerView.release()
            showContentDialog()
        } else {
            // If everything is fine, we dismiss the dialogs
            dismissCastDialog()
            dismissContentDialog()
            if (pausedByDisplay) {
                pausedByDisplay = false
                removePlayerListener()
            }
            // Resumes playback on every clean return; the call is skipped while youTubePlayer is
            // still null before onReady.
            youTubePlayer?.play()
        }
        viewModel.refreshState()
        loadBlockedPackages()
    }

    private fun loadBlockedPackages() {
        // Expects a JSON array of package names stored under packages; a missing value skips the
        // check, and unparseable JSON is only logged to Crashlytics.
        val data = getSharedPreferences("blocked_packages", Context.MODE_PRIVATE)
        val json = data.getString("packages", null)
        if (json.isValidString()) {
            try {
                val type = object : TypeToken<ArrayList<String>>() {}.type
                onBlockedPackagesFetched(Gson().fromJson(json, type))
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance()
                    .log(e.message ?: "Exception while parsing blocked packages in ExoPlayerActivity:184")
            }
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        // Reapplies the immersive flags whenever the window regains focus, for example after a
        // dialog closes.
        if (hasFocus) {
            // When focus is regained, ensure immersive flags are applied again
            hideSystemUi()
        }
    }

    fun onShareButtonClick(view: View) {
        // Storage permission is requested only below Android Q. Example: on API 28 without the
        // permission a request with code 1025 is made, while on API 29 or later the screenshot is
        // shared at once.
        if (!isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE) && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            requestPermissionAction(
                PermissionUseCase.PermissionRequest(
                    1025,
                    getPermissionEnums(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                )
            )
        } else {
            shareScreenshot()
        }
    }

    /**
     * Captures the share card at its current layout size, shares it with the template's text, then
     * hides the bar and resumes playback if it was paused.
     */
    private fun shareScreenshot() {
        trackEvent("shareability_share_on_video_click")
        val viewToCapture: CardView = binding.whatsAppShareBar.cvContent

        val bitmap = captureViewBitmap(viewToCapture)
        val orgDetails = viewModel.getOrganizationDetails()
        if (isEnabledFlag(orgDetails?.isGenericShare)) {
            ShareHelper.shareGeneric(
                bitmap, this, shareData?.sharingText
            )
        } else {
            ShareHelper.shareOnWhatsapp(this, WhatsAppSharingContent(bitmap, shareData?.sharingText))
        }
        binding.whatsAppShareBar.root.visibility = View.GONE
        if (!isPlaying) {
            youTubePlayer?.play()
        }
    }

    private fun initViewModel() {
        getAppComponent().inject(this)
        viewModel =
            ViewModelProvider(this, vmFactory)[PlayerViewModel::class.java]
    }

    override fun openSettingsIfDenied(permissionUseCase: PermissionUseCase) {
        // Handles only the result of the 1025 storage request from onShareButtonClick: when
        // granted it shares, and otherwise it shows a message; the base class still runs for every
        // result.
        if (permissionUseCase is PermissionUseCase.PermissionRequest && permissionUseCase.requestCode == 1025) {
            if (permissionUseCase.isGranted()) shareScreenshot()
            else showMessage(getString(R.string.storage_permission_required))
        }
        super.openSettingsIfDenied(permissionUseCase)
    }

    /**
     * Opens the system developer settings and finishes this screen, so the player is built again
     * when it is next launched.
     */
    fun onSettingsDialogClick(dialog: DialogInterface?, view: Int) {
        startActivity(Intent(android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS))
        finish()
    }
}
