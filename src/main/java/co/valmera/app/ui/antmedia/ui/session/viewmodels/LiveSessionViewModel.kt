package co.valmera.app.ui.antmedia.ui.session.viewmodels

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.data.model.hms.responseModel.JoinHMSSessionResponseModel
import co.valmera.app.data.model.antmedia.CreatedPollData
import co.valmera.app.data.model.hms.HMSMetaDataValues
import co.valmera.app.data.model.hms.PinnedChatData
import co.valmera.app.data.model.hms.responseModel.HybridSessionStudentCount
import handraise.HandRaiseRequestType
import rtc.RtcErrorModel
import live.LiveAnalyticsTracker
import models.SessionTimerState
import utils.AppLogger
import co.valmera.app.data.network.retrofit.RetrofitException
import e8.LiveSessionRepository
import co.valmera.app.data.model.antmedia.LeaderboardData
import co.valmera.app.data.model.antmedia.RoomParticipants
import io.reactivex.disposables.CompositeDisposable
import org.webrtc.VideoTrack
import scheduler.SchedulerProvider
import java.util.Locale
import javax.inject.Inject

/**
 * View model of the live session (LiveSessionActivity): joins the session's room through
 * its LiveSessionRepository, holds the session's state (participants, renderers of the WebRTC fallback) and
 * formats what the controls show.
 */
class LiveSessionViewModel @Inject constructor(
    private val repository: LiveSessionRepository,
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
        disposables.add(repository.join(sessionId)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                sessionLive = true
                joinResponse.value = it
                startSessionResponse.value = "success"
            }, {
                startSessionResponse.value = "failure"
                val code = (it as? RetrofitException)?.errorCode ?: 0
                if (code > 0) rtcError.value = RtcErrorModel(code, (it as RetrofitException).errorMessage, true)
                else joinError.value = (it as? RetrofitException)?.errorMessage?.takeIf { m -> m.isNotEmpty() } ?: ""
            }))
    }

    // The room's state: start, media switches, polls, pinned chat, hand raise, errors.
    val startSessionResponse = MutableLiveData<String>()
    val rtcError = MutableLiveData<RtcErrorModel>()
    val errorText = MutableLiveData<String>()
    val sessionError = MutableLiveData<Boolean>()
    val noAttendeesVisible = MutableLiveData<Boolean>()
    val rejoinVisible = MutableLiveData<Boolean>()
    val endedMessage = MutableLiveData<String>()
    val pinnedChat = MutableLiveData<PinnedChatData>()
    val pollData = MutableLiveData<CreatedPollData?>()
    val studentCount = MutableLiveData<HybridSessionStudentCount?>()
    var mediaState = HMSMetaDataValues()
    var sessionLabel: String? = null
    var isTutor = false
    private var sessionStarted = false
    private var sessionActive = false
    private var publishStarted = false
    private var defaultParticipantCount = true
    private var recordingStatus = "stopped"
    private var sessionEnded = false
    private var endingSession = false
    private var noAttendeesWarning = false
    private var handRaised = false
    private var handRaiseRequestType = HandRaiseRequestType.HR_NONE
    private var handRaiseAllowed = false
    private var userName: String? = null
    private var endButtonLive = false

    /** What the join gave: who this user is, the room's label, its switches and the recording. */
    fun initSession(response: JoinHMSSessionResponseModel, tutor: Boolean, name: String?) {
        isTutor = tutor
        userName = name
        handRaiseAllowed = response.data.allowHandraise
        recordingStatus = if (response.data.hasRecording?.let { it.video || it.hls } == true) "recording" else "stopped"
        sessionLabel = if (response.data.hybridSession) "Hybrid" else response.data.entityType
    }

    fun isSessionStarted() = sessionStarted

    fun isSessionActive() = sessionActive

    fun setSessionActive(active: Boolean) {
        sessionActive = active
    }

    fun setDefaultParticipantCount(useDefault: Boolean) {
        defaultParticipantCount = useDefault
    }

    /** The room is started for its host; the stream is published once [isPublishStarted]. */
    fun startSession(isPublishStarted: Boolean) {
        sessionStarted = true
        publishStarted = isPublishStarted
    }

    fun getRecordingStatus(): String = recordingStatus

    fun handleRecordingStopped() {
        recordingStatus = "stopped"
    }

    fun updateEndButtonText(live: Boolean) {
        endButtonLive = live
    }

    fun isEndButtonLive() = endButtonLive

    fun setSessionEnded(ended: Boolean) {
        sessionEnded = ended
    }

    fun isSessionEnded() = sessionEnded

    fun showEndedMessage(message: String) {
        endedMessage.value = message
    }

    fun setEndingSession(ending: Boolean) {
        endingSession = ending
    }

    fun setNoAttendeesWarning(show: Boolean) {
        noAttendeesWarning = show
    }

    fun setNoAttendeesVisible(visible: Boolean) {
        noAttendeesVisible.value = visible
    }

    fun setRejoinVisible(visible: Boolean) {
        rejoinVisible.value = visible
    }

    fun setErrorText(text: String) {
        errorText.value = text
    }

    fun onSessionError() {
        sessionError.value = true
    }

    fun setPinnedChat(data: PinnedChatData) {
        pinnedChat.value = data
    }

    fun updatePollData(poll: CreatedPollData?, active: Boolean) {
        pollData.value = if (active) poll else null
    }

    fun setHandRaiseRequestType(type: HandRaiseRequestType) {
        handRaiseRequestType = type
    }

    fun setHandRaised(raised: Boolean) {
        handRaised = raised
    }

    fun isHandRaised() = handRaised

    fun isHandRaiseAllowed() = handRaiseAllowed

    fun isUserNameMissing() = userName.isNullOrEmpty()

    /** Auto mute follows the room's switches: the mic must be on for the room. */
    fun isLiveAutoMuteEnabled() = mediaState.mic

    fun canToggleAudioVideo() = mediaState.mic && mediaState.cam

    /** The tutor's camera switch. */
    fun updateCameraOption() {
        cameraOn = !cameraOn
    }

    // The class's countdown (its expected length), the host's camera view.
    val timeLimit = MutableLiveData<Long>()
    val timerState = MutableLiveData<SessionTimerState>()
    private var analyticsTracker: LiveAnalyticsTracker? = null
    private var sessionStartedAt = 0L
    private var sessionTimeLeft = -1
    private var timerEnded = false
    private var cameraVisible = false
    var cameraFacing = 0

    /** The class's expected length (minutes) from its details: the countdown's time. */
    fun fetchSessionLimit(sessionId: Int) {
        sessionStartedAt = System.currentTimeMillis()
        disposables.add(repository.details(sessionId)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                val minutes = it.data?.expectedDuration ?: -1L
                if (minutes > 0) timeLimit.value = minutes * 60_000L
            }, { AppLogger.d("LiveSessionViewModel", "no session limit: $it") }))
    }

    fun postTimerState(state: SessionTimerState) {
        timerState.value = state
    }

    fun updateSessionTime(secondsLeft: Int, sessionId: Int) {
        sessionTimeLeft = secondsLeft
        AppLogger.d("LiveSessionViewModel", "session $sessionId: ${secondsLeft}s left")
    }

    /** The viewer count is shown again from the last count the room gave. */
    fun observeParticipantCount() {
        participantCount.value = participantCount.value ?: 0
    }

    fun setAnalyticsTracker(tracker: LiveAnalyticsTracker) {
        analyticsTracker = tracker
    }

    fun getAnalyticsTracker(): LiveAnalyticsTracker? = analyticsTracker

    fun getSessionTimestamp(): Long = System.currentTimeMillis() - sessionStartedAt

    fun setTimerEnded(ended: Boolean) {
        timerEnded = ended
    }

    fun isTimerEnded() = timerEnded

    /** The host's camera draws once its track is there. */
    fun isCameraReady() = localRenderer != null

    fun setCameraVisible(visible: Boolean) {
        cameraVisible = visible
    }

    fun getSessionStatus(): Int = if (sessionStarted) 1 else 0

    fun isCameraFront() = cameraFacing == androidx.camera.core.CameraSelector.LENS_FACING_FRONT

    fun getOrganizationDetails() = repository.organization()

    /** A viewer's own name floats over the class's video. */
    fun initiateSession(): Boolean = sessionLive && !isTutor

    /** A hybrid class's students in the room, for its host. */
    fun fetchStudentCount(sessionId: Int) {
        disposables.add(repository.studentCount(sessionId)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ studentCount.value = it }, { studentCount.value = null }))
    }

    val endResponse = MutableLiveData<co.valmera.app.data.model.liveClasses.EndLiveClassResponseModel>()

    /** The host ends the class for everyone. */
    fun endSession(sessionId: Int) {
        disposables.add(repository.end(sessionId)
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

    /** The last poll's leaderboard the room published, best first. */
    val leaderboard = MutableLiveData<ArrayList<LeaderboardData>>()

    fun setLeaderboard(list: ArrayList<LeaderboardData>) {
        leaderboard.value = list
    }

    private val participants = ArrayList<RoomParticipants>()

    /** A participant of the room arrived or changed (matched by its room id): the count follows. */
    fun setParticipants(participant: RoomParticipants) {
        participants.removeAll { it.hmsUniqueID == participant.hmsUniqueID }
        participants.add(participant)
        participantCount.value = participants.size
    }

    override fun onCleared() {
        disposables.clear()
    }
}
