package e8

import co.valmera.app.ValmeraApplication
import data.DataManager
import javax.inject.Inject

/** The live session's server calls, in one place: joining its room, its details, a hybrid class's students, its end. */
class LiveSessionRepository @Inject constructor(private val dataManager: DataManager) {

    fun join(sessionId: Int) = dataManager.joinHmsSession(sessionId)

    fun details(sessionId: Int) = dataManager.getLiveSession(sessionId)

    fun studentCount(sessionId: Int) = dataManager.getHybridStudentCount(sessionId)

    fun end(sessionId: Int) = dataManager.endLiveSession(sessionId)

    fun organization() = dataManager.getOrganization()

    companion object {
        fun create() = LiveSessionRepository(ValmeraApplication.getInstance().appComponent.dataManager())
    }
}
