package co.valmera.app.ui.antmedia.ui.session.audio

import kotlin.math.sqrt

/** The loudness of the last 16-bit little-endian PCM chunk fed to it: the RMS of its samples (0..32767). */
class AudioAnalyzer {
    @Volatile
    private var lastLevel = 0

    fun feed(bytes: ByteArray) {
        val samples = bytes.size / 2
        if (samples == 0) return
        var sum = 0.0
        for (i in 0 until samples) {
            val sample = ((bytes[2 * i + 1].toInt() shl 8) or (bytes[2 * i].toInt() and 0xFF)).toShort().toDouble()
            sum += sample * sample
        }
        lastLevel = sqrt(sum / samples).toInt()
    }

    fun level(): Int = lastLevel
}
