package co.valmera.app.ui.antmedia.ui.session.activities

import android.content.Context
import android.content.Intent

/**
 * The 100ms (HMS) form of the live class, which the pre-join screen opens when the user holds no
 * valid access token: the same live session screen, reached under its own name.
 */
class HMSLiveClassActivity : LiveSessionActivity() {
    companion object {
        fun createIntent(
            context: Context, isTutor: Boolean, sessionID: String, isDeeplink: Boolean, existingSession: String?,
            whoCalledMe: String, isTrialClass: Boolean?, title: String?, paramList: String?, source: String,
            trialClass: Boolean, newServicesEnabled: Boolean, cameraFacing: Int, hybridSession: Boolean,
            batchName: String?, batchCode: String?
        ): Intent = intentFor(HMSLiveClassActivity::class.java, context, isTutor, sessionID, isDeeplink, existingSession, whoCalledMe,
            isTrialClass, title, paramList, source, trialClass, newServicesEnabled, cameraFacing, hybridSession, batchName, batchCode)
    }
}
