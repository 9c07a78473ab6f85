package co.valmera.app.ui.antmedia.ui.session.viewmodels

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.data.model.hms.responseModel.JoinHMSSessionResponseModel
import co.valmera.app.data.network.retrofit.RetrofitException
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import org.webrtc.VideoTrack
import scheduler.SchedulerProvider
import java.util.Locale
import javax.inject.Inject

/**
 * View model of the live session (LiveSessionActivity): joins the session's room through
 * DataManager, holds the session's state (participants, renderers of the WebRTC fallback) and
 * formats what the controls show.
 */
class LiveSessionViewModel @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : ViewModel() {

    /** The Ant Media fallback offered when the room can't be reached: the dialog that offers it. */
    class AmsFallbackState(val dialog: DialogFragment?)

    private val disposables = CompositeDisposable()
    private var amsFallbackState: AmsFallbackState? = null
    private var localRenderer: VideoTrack? = null
    private var remoteRenderer: VideoTrack? = null
    private var surfaceViewRendererActive = false

    val joinResponse = MutableLiveData<JoinHMSSessionResponseModel>()
    val joinError = MutableLiveData<String>()
    val participantCount = MutableLiveData<Int>()

    private var sessionLive = false
    private var connected = true
    var micMuted = false
        private set
    var cameraOn = true
        private set

    /** The room was joined: the class is on air for this user. */
    fun isSessionLive() = sessionLive

    fun isConnected() = connected

    fun setConnected(connected: Boolean) {
        this.connected = connected
    }

    fun setMicMuted(muted: Boolean) {
        micMuted = muted
    }

    fun setCameraOn(on: Boolean) {
        cameraOn = on
    }

    fun joinSession(sessionId: Int) {
        disposables.add(dataManager.joinHmsSession(sessionId)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                sessionLive = true
                joinResponse.value = it
            }, {
                joinError.value = (it as? RetrofitException)?.errorMessage?.takeIf { m -> m.isNotEmpty() } ?: ""
            }))
    }

    val endResponse = MutableLiveData<co.valmera.app.data.model.liveClasses.EndLiveClassResponseModel>()

    /** The host ends the class for everyone. */
    fun endSession(sessionId: Int) {
        disposables.add(dataManager.endLiveSession(sessionId)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ endResponse.value = it }, {
                joinError.value = (it as? RetrofitException)?.errorMessage?.takeIf { m -> m.isNotEmpty() } ?: ""
            }))
    }

    fun setAmsFallbackState(state: AmsFallbackState?) {
        amsFallbackState = state
    }

    fun getAmsFallbackState(): AmsFallbackState? = amsFallbackState

    fun getWebRTCLocalRenderer(): VideoTrack? = localRenderer

    fun getWebRTCRemoteRenderer(): VideoTrack? = remoteRenderer

    fun setWebRTCLocalRenderer(track: VideoTrack?) {
        localRenderer = track
    }

    fun setWebRTCRemoteRenderer(track: VideoTrack?) {
        remoteRenderer = track
    }

    fun setWebRTCSurfaceViewRenderer(active: Boolean) {
        surfaceViewRendererActive = active
    }

    fun isWebRTCSurfaceViewRendererActive() = surfaceViewRendererActive

    /** The viewer count is shortened (1.2K) once the room holds a thousand or more. */
    fun isCountFormattingEnabled(): Boolean = (participantCount.value ?: 0) >= 1000

    fun formatCount(count: Int, decimals: Int): String = when {
        count >= 1_000_000 -> String.format(Locale.US, "%.${decimals}fM", count / 1_000_000.0)
        count >= 1_000 -> String.format(Locale.US, "%.${decimals}fK", count / 1_000.0)
        else -> count.toString()
    }

    override fun onCleared() {
        disposables.clear()
    }
}
