/*
 * Holds the pre-join screen's session state and runs the HMS join for it. Callers set
 * newServicesEnabled and liveSessionId before setParamList, because it reads both. setParamList
 * merges the deeplink parameters and starts at most one join call: the v3 join when new services
 * are on and parameters exist, otherwise the older join if a session id is known. A successful
 * join updates hybridSession before the response reaches its LiveData. A failed join is only
 * logged, so nothing is emitted.
 */
package co.valmera.app.ui.antmedia.ui.session.viewmodels

import android.content.Context
import android.content.pm.PackageManager
import androidx.camera.core.CameraSelector
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.data.model.common.deeplink.ParamList
import co.valmera.app.data.model.hms.responseModel.JoinHMSSessionResponseModel
import co.valmera.app.data.model.hms.v3.JoinHmsSessionResponseV3
import co.valmera.app.ui.antmedia.ui.session.audio.AudioAnalyzer
import co.valmera.app.ui.antmedia.ui.session.audio.SessionManager
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import permissions.AppPermission
import scheduler.SchedulerProvider
import utils.ErrorLogger
import javax.inject.Inject

/**
 * View model of the pre-join screen (SessionPreviewActivity): the session it was opened for, the
 * camera and microphone choices made there, and the HMS join that tells whether the session is
 * hybrid (then the private-chat customisation is hidden).
 */
class SessionViewModel @Inject constructor(
    private val context: Context,
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : ViewModel() {

    /**
     * Holds the join subscriptions; clearing them in onCleared stops a late response from writing
     * to this view model.
     */
    private val disposables = CompositeDisposable()

    var existingSession: String? = null
    var sessionTitle = ""
    var whoCalledMe = ""
    var trialClass = false
    var agora = -1
    /**
     * -1 means no id yet: setParamList then takes the deeplink's id, and the older join runs only
     * for ids above 0.
     */
    var liveSessionId = -1
    var type = -1
    var newServicesEnabled = false
    var cameraFacing = CameraSelector.LENS_FACING_FRONT
    var cameraEnabled = true
    var micEnabled = true
    var cameraPublishing = true
    var micPublishing = true
    var privateChatEnabled = false
    var hybridSession = false
    var batchName: String? = null
    var batchCode: String? = null
    var sessionManager: SessionManager? = null
    var audioAnalyzer: AudioAnalyzer? = null
    private var paramList: ParamList? = null

    val joinHmsSession = MutableLiveData<JoinHMSSessionResponseModel>()
    val joinHmsV3Session = MutableLiveData<JoinHmsSessionResponseV3>()

    /** The permissions of [names] this app does not hold yet. */
    fun missingPermissions(vararg names: String): Array<AppPermission> =
        ErrorLogger.getPermissions(*names.filter {
            // Only the names not yet granted reach ErrorLogger.getPermissions; with camera granted
            // and microphone refused, only the microphone name is passed.
            ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
        }.toTypedArray())

    /**
     * Keeps the session's deeplink parameters (their session id when the intent gave none) and joins
     * the session's HMS room (v3 with new services).
     */
    fun setParamList(paramList: ParamList?) {
        this.paramList = paramList
        // An id the intent already gave wins: with liveSessionId 12 and a deeplink id of 57, it
        // stays 12; with 0 or -1, it becomes 57.
        paramList?.sessionId?.let { if (liveSessionId <= 0) liveSessionId = it }
        paramList?.batchCode?.let { batchCode = it }
        paramList?.entityName?.let { batchName = it }
        if (newServicesEnabled && paramList != null) {
            val body = JsonObject().apply {
                addProperty("entityType", paramList.entityType)
                // A null entityIds list is sent as an empty array.
                add("entityIds", JsonArray().apply { paramList.entityIds?.forEach { add(it) } })
            }
            disposables.add(dataManager.joinHmsSessionV3(liveSessionId, body)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    // These fields change before joinHmsV3Session emits, so its observers already
                    // read the new values.
                    hybridSession = it.data.hms.hybridSession
                    batchCode = it.data.batchCode
                    joinHmsV3Session.value = it
                }, { ErrorLogger.logException(it) }))
        } else if (liveSessionId > 0) {
            disposables.add(dataManager.joinHmsSession(liveSessionId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    hybridSession = it.data.hybridSession
                    joinHmsSession.value = it
                }, { ErrorLogger.logException(it) }))
        }
    }

    /**
     * Pauses the shared session manager when the screen's view model is discarded.
     */
    override fun onCleared() {
        disposables.clear()
        sessionManager?.pause()
    }
}
