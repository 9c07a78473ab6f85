package co.valmera.app.ui.antmedia.ui.session.audio

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder

/**
 * Captures the microphone (16 kHz mono PCM) while resumed and hands each chunk to the listener,
 * on a capture thread of its own. Used by the pre-join screen for its level meter; the caller
 * holds the RECORD_AUDIO permission before creating it. The live session uses the shared one
 * ([getInstance]) with a listener of its own.
 */
class SessionManager(@Volatile var listener: AudioListener?) {
    private var record: AudioRecord? = null
    private var thread: Thread? = null
    @Volatile
    private var running = false

    @SuppressLint("MissingPermission")
    fun resume() {
        if (running) return
        val size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
            .coerceAtLeast(2048)
        val audioRecord = try {
            AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size)
        } catch (e: Exception) {
            return
        }
        if (audioRecord.state != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release()
            return
        }
        record = audioRecord
        running = true
        audioRecord.startRecording()
        thread = Thread({
            val buffer = ByteArray(size)
            while (running) {
                val read = audioRecord.read(buffer, 0, buffer.size)
                if (read > 0) listener?.onAudioData(buffer.copyOf(read))
                else Thread.sleep(20)
            }
        }, "mic-level").apply { isDaemon = true; start() }
    }

    fun pause() {
        running = false
        thread?.join(500)
        thread = null
        record?.let {
            try {
                it.stop()
            } catch (e: IllegalStateException) {
            }
            it.release()
        }
        record = null
    }

    companion object {
        private const val SAMPLE_RATE = 16000
        private val shared by lazy { SessionManager(null) }

        /** The app's one shared meter; its listener is set by whoever resumes it. */
        fun getInstance(): SessionManager = shared
    }
}
