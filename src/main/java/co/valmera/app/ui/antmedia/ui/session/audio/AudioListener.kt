package co.valmera.app.ui.antmedia.ui.session.audio

/** Receives the microphone's raw 16-bit PCM chunks (on the capture thread). */
interface AudioListener {
    fun onAudioData(bytes: ByteArray)
}
