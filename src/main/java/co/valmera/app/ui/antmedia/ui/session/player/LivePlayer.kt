package co.valmera.app.ui.antmedia.ui.session.player

import android.content.Context
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer

/** The live class's HLS playback for viewers (media3 ExoPlayer), with the position and duration the controls read. */
class LivePlayer(context: Context) {
    val player: ExoPlayer = ExoPlayer.Builder(context).build()

    fun play(url: String) {
        player.setMediaItem(MediaItem.fromUri(url))
        player.prepare()
        player.playWhenReady = true
    }

    fun currentPosition(): Long = player.currentPosition

    /** 0 while the stream's length is not known. */
    fun duration(): Long = player.duration.takeIf { it > 0 } ?: 0L

    fun stop() = player.stop()

    fun release() = player.release()
}
