/*
 * Builds a custom control bar over a YouTube player view and keeps it in step with playback by
 * listening to the player itself. The constructor registers a tracker for state, time and
 * duration, then binds the views, fills the speed list, wires the click handlers and builds the
 * speed popup, in that order. Player callbacks then drive the play/pause icon, the buffering
 * spinner, the seek buttons and the fullscreen layout and orientation. The host activity is told
 * of play/pause changes through PlaybackListener, and its back action runs when playback is within
 * a second of the end.
 */
package co.valmera.app.ui.tutor.batchdetails.resources.ytcustom

import menu.SpeedItem
import menu.SpeedMenuAdapter
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import co.valmera.app.R
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import com.pierfrancescosoffritti.androidyoutubeplayer.core.ui.views.YouTubePlayerSeekBar
import com.pierfrancescosoffritti.androidyoutubeplayer.core.ui.utils.FadeViewHelper
import databinding.PopupMenuBinding
import utils.ViewUtils
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlaybackRate
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.toFloat
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.YouTubePlayerTracker
import com.pierfrancescosoffritti.androidyoutubeplayer.core.ui.views.YouTubePlayerSeekBarListener

/**
 * The context must be a YTPlayerActivity, because the back button and the fullscreen callbacks
 * cast it to one. showSpeedControl decides whether the speed control is shown.
 */
class CustomPlayerControls(
    private val context: Context,
    private val playerUi: View,
    private val youTubePlayer: YouTubePlayer,
    private val youTubePlayerView: YouTubePlayerView,
    private val listner: PlaybackListener,
    private val showSpeedControl: Boolean
) : AbstractYouTubePlayerListener(), YouTubePlayerFullScreenListener {

    private var panel: View? = null
    private var fullscreenButton: ImageView? = null
    private var fullscreenStateText: TextView? = null
    private var seekBar: YouTubePlayerSeekBar? = null
    private var forwardButton: ImageView? = null
    private var rewindButton: ImageView? = null
    private var playPauseButton: ImageView? = null
    private var fullscreenToggle: ImageView? = null
    private var fullscreenContainer: LinearLayout? = null
    private var speedText: TextView? = null
    private var speedContainer: LinearLayout? = null
    private var autoHideController: FadeViewHelper? = null
    private var speedPopup: PopupWindow? = null
    private var selectedSpeed: SpeedItem? = null
    private var speedOptions: ArrayList<SpeedItem> = arrayListOf()
    private var playbackRate = 1f
    /**
     * Supplies the current state, second and duration read by the button handlers and
     * onCurrentSecond, so it must be registered with the player before any of them run.
     */
    private val playerTracker = YouTubePlayerTracker()
    /**
     * Local mirror of the fullscreen state, flipped by the toggle handlers after they call the
     * view. setFullscreen lets the host correct it when fullscreen changes elsewhere.
     */
    private var isFullscreen: Boolean = false
    /**
     * Set once a close has been triggered near the end of the video, so later ticks in the last
     * second do not call back again.
     */
    private var closeRequested: Boolean = false

    init {
        // Registered before bindViews so the tracker sees every event the control handlers rely
        // on.
        youTubePlayer.addListener(playerTracker)
        bindViews(playerUi)
    }

    private fun randomIdBase(): Int = (7 + (Math.random() * 100)).toInt() // returns a value in [7, 106]
    private fun initSpeedOptions() {
        speedOptions = arrayListOf()
        speedOptions.add(SpeedItem(0.5f, "0.5X"))
        speedOptions.add(SpeedItem(1f, "1X NORMAL"))
        speedOptions.add(SpeedItem(1.25f, "1.25X"))
        speedOptions.add(SpeedItem(1.5f, "1.5X"))
        speedOptions.add(SpeedItem(2f, "2X"))
        // Index 1 is the 1X entry, so buildSpeedMenu preselects normal speed.
        selectedSpeed = speedOptions.getOrNull(1)
    }

    private fun setupListeners() {
        autoHideController?.apply {
            animationDuration = 50L
            fadeOutDelay = 3000L
        }

        // Only PLAYING and PAUSED are handled, so taps during buffering or before the video starts
        // do nothing. The pause icon after a play comes from onStateChange, not from this handler.
        playPauseButton?.setOnClickListener {
            if (playerTracker.state == PlayerState.PLAYING){
                playPauseButton?.background = ContextCompat.getDrawable(context, R.drawable.ic_exo_play_48)
                youTubePlayer.pause()
            }else if (playerTracker.state == PlayerState.PAUSED){
                youTubePlayer.play()
            }
        }

        // fullscreenToggle and fullscreenButton are bound to the same iv_fullscreen view. The text
        // and its container carry the same toggle so the whole area responds to taps.
        fullscreenToggle?.setOnClickListener {
            if (isFullscreen)
                youTubePlayerView.exitFullScreen()
            else
                youTubePlayerView.enterFullScreen()
            isFullscreen = !isFullscreen
        }
        fullscreenStateText?.setOnClickListener {
            if (isFullscreen)
                youTubePlayerView.exitFullScreen()
            else
                youTubePlayerView.enterFullScreen()
            isFullscreen = !isFullscreen
        }
        fullscreenContainer?.setOnClickListener {
            if (isFullscreen)
                youTubePlayerView.exitFullScreen()
            else
                youTubePlayerView.enterFullScreen()
            isFullscreen = !isFullscreen
        }


        // Seeks only while playing and never past one second before the end. For example, at 95 s
        // in a 100 s video, 95 + 10 = 105 is capped to 99.
        forwardButton?.setOnClickListener {
            if (playerTracker.state == PlayerState.PLAYING){
                youTubePlayer.seekTo(
                    (playerTracker.currentSecond + 10).coerceAtMost(playerTracker.videoDuration - 1)
                )
            }
        }
        rewindButton?.setOnClickListener {
            if (playerTracker.state == PlayerState.PLAYING){
                // Clamped at zero, so at 4 s a rewind lands on 0 rather than -6.
                youTubePlayer.seekTo((playerTracker.currentSecond - 10).coerceAtLeast(0f))
            }
        }
        panel?.setOnClickListener {
            autoHideController?.toggleVisibility()
        }
        playerUi.findViewById<ImageView>(R.id.iv_back)!!.setOnClickListener {
            // In fullscreen the back arrow only leaves fullscreen. Otherwise it hands back
            // handling to the activity.
            if (youTubePlayerView.isFullScreen())
                youTubePlayerView.exitFullScreen()
            else
                (context as YTPlayerActivity).onBackPressed()
        }

        seekBar?.let {
            // The seek bar is added as a player listener so it receives time and duration updates.
            // Drags made by the user are sent back to the player through the listener below.
            youTubePlayer.addListener(it)
        }
        seekBar?.youtubePlayerSeekBarListener = object : YouTubePlayerSeekBarListener {
            override fun seekTo(position: Float) {
                youTubePlayer.seekTo(position)
            }
        }
        speedContainer?.setOnClickListener {
            speedPopup?.run {
                // speedPopup is null when there is no speed container, because buildSpeedMenu
                // returns early, so the run block is skipped.
                showAtLocation(seekBar, Gravity.BOTTOM, 0, 0)
            }
        }

        buildSpeedMenu()
    }


    /**
     * initSpeedOptions must run before setupListeners, since setupListeners ends in
     * buildSpeedMenu, which reads speedOptions and selectedSpeed.
     */
    private fun bindViews(view: View) {
        panel = view.findViewById(R.id.panel)
        fullscreenButton = view.findViewById(R.id.iv_fullscreen)
        fullscreenStateText = view.findViewById(R.id.tv_fullscreen_state)

        autoHideController =
            FadeViewHelper(view.findViewById<View>(R.id.controls_container)!!)
        // The fade helper listens to the player so it can react to playback events. Its timing is
        // set later in setupListeners.
        autoHideController?.let { youTubePlayer.addListener(it) }

        seekBar = view.findViewById(R.id.youtube_player_seekbar)
        forwardButton = view.findViewById(R.id.exo_ffwd)
        rewindButton = view.findViewById(R.id.exo_rew)
        speedText = view.findViewById(R.id.tv_speed)
        speedContainer = view.findViewById(R.id.ll_speed)

        playPauseButton = view.findViewById(R.id.play_pause_button)
        fullscreenToggle = view.findViewById(R.id.iv_fullscreen)
        fullscreenContainer = view.findViewById(R.id.ll_fullscreen)

        // Hides or shows the speed control as the constructor flag asks.
        speedContainer?.setVisibility(ViewUtils.toVisibility(showSpeedControl))

        initSpeedOptions()
        setupListeners()
    }
    fun isFullscreen(): Boolean = isFullscreen

    fun setFullscreen(isFull : Boolean){
        this.isFullscreen = isFull
    }

    private fun applySpeed(speedOption: SpeedItem?) {
        speedOption?.let {
            // A missing speed falls back to 1.0. A null option leaves the player, label and
            // selection unchanged.
            val rate = it.speed ?: 1.0f
            // The library names 0.25X to 2X but not 1.25X; the iframe page's own setPlaybackRate takes any rate.
            val libraryRate = PlaybackRate.values().firstOrNull { r -> r.toFloat() == rate }
            if (libraryRate != null) youTubePlayer.setPlaybackRate(libraryRate)
            else (youTubePlayer as? android.webkit.WebView)?.loadUrl("javascript:setPlaybackRate($rate)")
            // playbackRate keeps the chosen rate but never goes below 1, so 0.5 is stored as 1.0.
            playbackRate = if (rate <= 1.0f) 1.0f else rate
            speedText?.text = context.getString(
                R.string.speed,
                it.label?.split(" ")?.getOrNull(0)
            )
            selectedSpeed = speedOption
        }
    }

    private fun buildSpeedMenu() {
        if (speedContainer == null) return

        val inflater = LayoutInflater.from(context)
        val menuBinding = PopupMenuBinding.inflate(inflater)
        // The popup is focusable, and a background drawable is set on it.
        speedPopup = PopupWindow(menuBinding.root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true).apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        // Random base for the menu item view ids
        val base = randomIdBase()

        // Each menu item gets the id base + index, matching the index lookup handed to the
        // adapter. With base 7, the five options get ids 7 to 11.
        val speedAdapter = SpeedMenuAdapter(
            { idx -> speedOptions.getOrNull(idx) },
            { option -> applySpeed(option) },
            base,
            speedPopup
        )

        // Clears the container so only the items added below are in the popup.
        menuBinding.container.removeAllViews()

        var selectedView: View? = null
        speedOptions.forEachIndexed { index, option ->
            val item = inflater.inflate(R.layout.menu_item_simple_tv, menuBinding.container, false)
            item.id = base + index
            (item as? TextView)?.text = option.label
            item.setOnClickListener(speedAdapter)
            menuBinding.container.addView(item)

            // Compares against the option chosen in initSpeedOptions, the same object from
            // speedOptions, to find the view to preselect.
            if (option == selectedSpeed) {
                selectedView = item
            }
        }
        // Clicks the preselected item in code so the starting speed and its label are applied
        // through the same path as a user tap.
        selectedView?.performClick()
    }


    private fun setBufferingState(isBuffering: Boolean) {
        // The spinner is shown while buffering, and the seek and play/pause buttons are made
        // invisible instead. showBufferingProgress is set on entry and never cleared here.
        playerUi.findViewById<ProgressBar>(R.id.pb_buffer)!!.visibility = ViewUtils.toVisibility(isBuffering)
        if (isBuffering) {
            forwardButton?.visibility = View.INVISIBLE
            rewindButton?.visibility = View.INVISIBLE
            playPauseButton?.visibility = View.INVISIBLE
            seekBar?.showBufferingProgress = true
        } else {
            forwardButton?.visibility = View.VISIBLE
            rewindButton?.visibility = View.VISIBLE
            playPauseButton?.visibility = View.VISIBLE
        }
    }

    /**
     * Restores both the control overlay and the player view to fill their parents. It then drops
     * the fullscreen window flag in favour of forcing non-fullscreen and locks the screen to
     * portrait.
     */
    override fun onYouTubePlayerExitFullScreen() {
        fullscreenButton?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ayp_ic_fullscreen_24dp))
        playerUi.findViewById<TextView>(R.id.tv_fullscreen_state)!!.text = context.getString(R.string.fullscreen)
        var params =  playerUi.layoutParams
        params.height = LinearLayout.LayoutParams.MATCH_PARENT
        params.width = LinearLayout.LayoutParams.MATCH_PARENT
        playerUi.layoutParams = params

        params =  youTubePlayerView.layoutParams
        params.height = LinearLayout.LayoutParams.MATCH_PARENT
        params.width = LinearLayout.LayoutParams.MATCH_PARENT
        youTubePlayerView.layoutParams = params

        (context as YTPlayerActivity).window.setFlags(WindowManager.LayoutParams
            .FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams
            .FLAG_FORCE_NOT_FULLSCREEN)
        (context as YTPlayerActivity).requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT


    }

    /**
     * Only the overlay is resized here. The window goes fullscreen and the screen is locked to
     * landscape.
     */
    override fun onYouTubePlayerEnterFullScreen() {
        fullscreenButton?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ayp_ic_fullscreen_exit_24dp))
        playerUi.findViewById<TextView>(R.id.tv_fullscreen_state)!!.text = context.getString(R.string.exit_fullscreen)
        val params =  playerUi.layoutParams
        params.height = LinearLayout.LayoutParams.MATCH_PARENT
        params.width = LinearLayout.LayoutParams.MATCH_PARENT
        playerUi.layoutParams = params
        (context as YTPlayerActivity).window.setFlags(WindowManager.LayoutParams
            .FLAG_FULLSCREEN, WindowManager.LayoutParams
            .FLAG_FULLSCREEN)
        (context as YTPlayerActivity).requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }

    @SuppressLint("SetTextI18n")
    override fun onCurrentSecond(youTubePlayer: YouTubePlayer, second: Float) {
        // The duration check skips ticks before the duration is known. With a duration of 0, every
        // second would pass the one-second test. For a 120 s video, a tick at 119.2 leaves 0.8 s
        // and triggers the close.
        if (!closeRequested && playerTracker.videoDuration > 0 && playerTracker.videoDuration - second <= 1) {
            // In fullscreen back only leaves fullscreen, so the next tick must still close.
            closeRequested = !youTubePlayerView.isFullScreen()
            (context as Activity).onBackPressed()
        }
    }

    override fun onReady(youTubePlayer: YouTubePlayer) {
        // If the player is paused when ready, playback starts at once and the host is told it is
        // playing.
        if (playerTracker.state == PlayerState.PAUSED){
            listner.onPlayingChanged(true)
            youTubePlayer.play()
        }
    }

    override fun onStateChange(youTubePlayer: YouTubePlayer, state: PlayerState) {
        // Any state other than BUFFERING first restores the buttons. The next two lines then set
        // rewind and forward again from whether the state is PLAYING, so only PLAYING keeps them
        // visible.
        if (state != PlayerState.BUFFERING) setBufferingState(false)
        rewindButton?.setVisibility( ViewUtils.toVisibility(state == PlayerState.PLAYING))
        forwardButton?.setVisibility( ViewUtils.toVisibility(state == PlayerState.PLAYING))
        when (state) {
            PlayerState.PLAYING -> {
                listner.onPlayingChanged(true)
                playPauseButton?.background = ContextCompat.getDrawable(context, R.drawable.ic_exo_pause_48)
                // While playing, the panel background is made transparent. On pause, the panel
                // takes focus.
                panel?.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
            }
            PlayerState.PAUSED -> {
                listner.onPlayingChanged(false)
                playPauseButton?.background = ContextCompat.getDrawable(context, R.drawable.ic_exo_play_48)
                panel?.requestFocus()
            }
            PlayerState.BUFFERING -> {
                listner.onPlayingChanged(false)
                setBufferingState(true)
            }
            // UNSTARTED is treated like buffering, so the spinner shows until the video actually
            // starts.
            PlayerState.UNSTARTED -> {
                listner.onPlayingChanged(false)
                setBufferingState(true)
            }
            else -> {}
        }
    }
    /**
     * Implemented by the host to hear play/pause changes. It gets true for PLAYING, and also from
     * onReady when it starts a paused video. It gets false for PAUSED, BUFFERING and UNSTARTED.
     */
    interface PlaybackListener {
        fun onPlayingChanged(playing: Boolean)
    }
}
