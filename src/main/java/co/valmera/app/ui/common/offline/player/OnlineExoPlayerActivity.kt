/*
 * Streams a content item's url through ExoPlayer over an HTTP data source, in a secure window,
 * starting at the saved position. Two loops on the activity's main scope run alongside playback:
 * one repositions the watermark every ten seconds, and for previews one checks the position each
 * second and stops at the sampling limit. Both loops and the harmful-package check end when
 * onDestroy cancels the scope. With USB debugging on, onCreate shows the content dialog and
 * returns before any of this starts, leaving player null.
 */
package co.valmera.app.ui.common.offline.player

import androidx.media3.common.Player
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.util.Log
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import co.valmera.app.R
import com.google.firebase.analytics.FirebaseAnalytics
import dialoglisteners.ConfirmDialogListener
import dialogs.ConfirmDialog
import dialogs.ConfirmDialogFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlin.math.max
import utils.HarmfulAppChecker
import utils.UiHandler
import utils.ViewUtils
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.WindowManager
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.videostore.content.ContentBaseModel
import co.valmera.app.ui.base.BaseActivity
import com.bumptech.glide.Glide
import com.google.gson.Gson
import databinding.ActivityOnlineExoPlayerBinding
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The player of a course's online (streamed) video: HLS from the content's url, a watermark that
 * moves about the video, a preview that stops after the sampling time, and the checks of the
 * other players (secure window, USB debugging, the server's harmful apps).
 */
class OnlineExoPlayerActivity : BaseActivity() {
    /**
     * Public so WatermarkPositionCoroutine can reach the watermark view.
     */
    lateinit var binding: ActivityOnlineExoPlayerBinding
    /**
     * Public for WatermarkPositionCoroutine's surface-size reads; it is null after exitActivity or
     * onDestroy.
     */
    var player: ExoPlayer? = null
    private var content: ContentBaseModel? = null
    private var isSampling = false
    /**
     * In seconds; the default of -1 turns the limit off even when sampling is on.
     */
    private var samplingDuration = -1L
    private var watermark: String? = null
    private val coroutineScope = MainScope()
    private var samplingJob: Job? = null
    private var watermarkJob: Job? = null

    companion object {
        const val WATERMARK_MOVE_INTERVAL_MS = 10_000L

        /** [samplingDuration] is in seconds; a preview stops there when [isSamplingEnabled]. */
        fun createIntent(
            context: Context, content: ContentBaseModel, type: Int, isSamplingEnabled: Boolean,
            samplingDuration: Long, watermark: String?
        ): Intent = Intent(context, OnlineExoPlayerActivity::class.java)
            .putExtra("PARAM_CONTENT", content)
            .putExtra("PARAM_TYPE", type)
            .putExtra("PARAM_IS_SAMPLING", isSamplingEnabled)
            .putExtra("PARAM_SAMPLING_DURATION", samplingDuration)
            .putExtra("PARAM_WATERMARK", watermark)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // no screenshots or recordings of the video
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        binding = ActivityOnlineExoPlayerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        content = intent.getSerializableExtra("PARAM_CONTENT") as? ContentBaseModel
        isSampling = intent.getBooleanExtra("PARAM_IS_SAMPLING", false)
        samplingDuration = intent.getLongExtra("PARAM_SAMPLING_DURATION", -1L)
        watermark = intent.getStringExtra("PARAM_WATERMARK")
        // Returns before the player, watermark, preview limit and package check are set up, so
        // player stays null.
        if (isAdbEnabled()) {
            showContentDialog()
            return
        }
        initPlayer()
        if (!watermark.isNullOrEmpty()) Glide.with(this).load(watermark).into(binding.ivExoWatermark)
        startWatermarkMoves()
        if (isSampling && samplingDuration >= 0) startSamplingLimit()
        loadBlockedPackages()
    }

    private fun initPlayer() {
        val app = application as ValmeraApplication
        // Media items go through DefaultMediaSourceFactory over the app's HTTP factory, with
        // 10-second seek steps.
        player = ExoPlayer.Builder(this, app.createRenderersFactory(false))
            .setMediaSourceFactory(DefaultMediaSourceFactory(app.createHttpFactory()))
            .setSeekForwardIncrementMs(10000L)
            .setSeekBackIncrementMs(10000L)
            .build()
        binding.playerView.player = player
        player?.addListener(OnlineNoOpPlayerListener())
        // A null url becomes an empty URI.
        player?.setMediaItem(MediaItem.fromUri(Uri.parse(content?.url ?: "")))
        player?.prepare()
        player?.seekTo(content?.lastSeek ?: 0L)
        player?.playWhenReady = true
    }

    /** The watermark jumps to a new place inside the video every few seconds. */
    private fun startWatermarkMoves() {
        // Each round takes about 11 seconds, because call() waits 1 second before the 10-second
        // delay.
        watermarkJob = coroutineScope.launch {
            while (isActive) {
                WatermarkPositionCoroutine(!watermark.isNullOrEmpty(), this@OnlineExoPlayerActivity, resources,
                    binding.playerView.width, binding.playerView.height).call()
                delay(WATERMARK_MOVE_INTERVAL_MS)
            }
        }
    }

    /** A preview plays up to the sampling time, then pauses and offers only to leave. */
    private fun startSamplingLimit() {
        samplingJob = coroutineScope.launch {
            while (isActive) {
                // The limit is in milliseconds, converted from seconds: 30 gives 30000. It is
                // checked once a second, so playback can run up to a second past it, and a limit
                // of 0 stops at the first check.
                if ((player?.currentPosition ?: 0L) >= samplingDuration * 1000) {
                    pauseForLimit()
                    showSamplingEndDialog()
                    break
                }
                delay(1000)
            }
        }
    }

    private fun showSamplingEndDialog() {
        val dialog = ConfirmDialogFragment.newInstance(
            "", getString(R.string.ok), getString(R.string.preview_ended_title), getString(R.string.preview_ended_message)
        )
        dialog.setListener(OnlineDismissAndExitCallback(dialog, this))
        // Not cancelable and with an empty negative label, which leaves only OK, and OK exits.
        dialog.isCancelable = false
        dialog.show(supportFragmentManager, ConfirmDialogFragment.TAG)
    }

    private fun loadBlockedPackages() {
        val json = getSharedPreferences("blocked_packages", Context.MODE_PRIVATE).getString("packages", null)
        // Reads the same blocked-package preference as the offline player; parse failures are only
        // printed.
        if (TextUtils.isEmpty(json)) return
        try {
            val blockedPackages: ArrayList<String> = Gson().fromJson(json, StringListTypeToken().type)
            onBlockedPackagesFetched(blockedPackages)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onBlockedPackagesFetched(blockedPackages: ArrayList<String>) {
        coroutineScope.launch {
            HarmfulAppChecker(this@OnlineExoPlayerActivity).check(blockedPackages, OnlineHarmfulPackagesCallback(this, this@OnlineExoPlayerActivity))
        }
    }

    /**
     * Only clears playWhenReady and keeps the position; nothing in this activity resumes it.
     */
    fun pauseForLimit() {
        player?.playWhenReady = false
    }

    fun exitActivity() {
        // Releases the player and clears it before finishing, so later calls see null.
        player?.release()
        player = null
        setResult(RESULT_OK, Intent())
        finish()
    }

    override fun onBackPressed() {
        exitActivity()
    }

    override fun onPause() {
        super.onPause()
        // Pauses whenever the activity leaves the foreground.
        pauseForLimit()
    }

    override fun onDestroy() {
        // The scope is cancelled first, so the loops stop before the player they read is released.
        coroutineScope.cancel()
        player?.release()
        player = null
        super.onDestroy()
    }
}

/**
 * Places the watermark using margins taken from the player view's size, the player's surface size
 * and half of UiHandler's margin.
 */
class WatermarkPositionCoroutine(
    private val showWatermark: Boolean,
    private val activity: OnlineExoPlayerActivity,
    private val resources: Resources,
    private val viewWidth: Int,
    private val viewHeight: Int
) {
    suspend fun call() {
        // The image is hidden only when a watermark is set, but it is shown again at the end in
        // every case.
        if (showWatermark){
            ViewUtils.hide(activity.binding.ivExoWatermark)
        }
        // give the player time to report its surface size
        delay(1000)
        var horizontalMargin: Int
        var verticalMargin: Int
        // Surface size is 0 when there is no player, which gives the largest offset.
        val videoWidth = activity.player?.surfaceSize?.width?: 0
        val videoHeight = activity.player?.surfaceSize?.height?: 0
        // Here this is half the UI margin in px. Example: a 1080x800 view with a 1080x600 surface
        // gives horizontal max(16+0, 16) = 16 and vertical 16+100 = 116. In portrait, half the
        // margin is then added to the vertical margin, and in landscape to the horizontal one.
        UiHandler.getMarginPx(resources).div(2).apply {
            // 16 is margin in view
            horizontalMargin = max(16.plus(((viewWidth - videoWidth) / 2)), 16)
            verticalMargin = max(16.plus(((viewHeight - videoHeight) / 2)), 16)
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                horizontalMargin += this
            } else {
                verticalMargin += this
            }
        }
        // Clones the parent's constraints, pins the view's start and top to the parent with these
        // margins, and applies them back.
        ConstraintSet().apply constraintSet@{
            activity.binding.ivExoWatermark?.apply {
                ViewUtils.show(this)
                this@constraintSet.clone(parent as? ConstraintLayout)
                connect(id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, horizontalMargin)
                connect(id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, verticalMargin)
                this@constraintSet.applyTo(parent as? ConstraintLayout)
            }
        }
    }
}

/**
 * Same as HarmfulPackagesCallback but pauses through pauseForLimit, and logs verbosely when
 * nothing is found or the scope is inactive.
 */
class OnlineHarmfulPackagesCallback(private val scope: CoroutineScope, private val activity: OnlineExoPlayerActivity) : HarmfulAppChecker.HarmfulPackagesListener {
    override fun onHarmfulPackagesFound(harmfulPackageNames: List<String>) {
        if (scope.isActive && harmfulPackageNames.isNotEmpty()) {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(activity)
            val bundle = Bundle()
            bundle.putString("app_name", harmfulPackageNames.joinToString())
            firebaseAnalytics.logEvent("recording", bundle)
            activity.pauseForLimit()
            val builder = AlertDialog.Builder(activity)
            builder.setTitle(R.string.warning)
                .setMessage(activity.getString(R.string.please_uninstall_following_apps) + harmfulPackageNames.joinToString("\n"))
                .setCancelable(false)
                .setPositiveButton(R.string.okay) { di, i -> finishAfterDismiss(activity, di, i) }
                .show()
        } else {
            Log.v(OnlineExoPlayerActivity::class.java.simpleName, "No harmful Package Found!")
        }
    }
    companion object {
        /**
         * Finishes without releasing here; onDestroy releases the player.
         */
        fun finishAfterDismiss(activity: OnlineExoPlayerActivity, di: DialogInterface?, i: Int) {
            di?.dismiss()
            activity.finish()
        }
    }
}
/**
 * Ignores both callbacks; initPlayer attaches it.
 */
class OnlineNoOpPlayerListener(): Player.Listener{
    override fun onRepeatModeChanged(repeatMode: Int) {
    }
    override fun onPlaybackStateChanged(state: Int) {
    }
}

/**
 * Confirm releases the player and exits; cancel does nothing.
 */
class OnlineDismissAndExitCallback(private val dialog: ConfirmDialogFragment, private val activity: OnlineExoPlayerActivity) : ConfirmDialogListener {
    override fun onPositiveClick() {
        dialog.dismiss()
        activity.exitActivity()
    }

    override fun onNegativeClick() {
    }

}
