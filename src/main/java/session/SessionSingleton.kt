package session

import co.valmera.app.ValmeraApplication
import data.DataManager

/** The live class in progress, app-wide: its id, kept in the preferences where the rest of the app reads it (getSessionId). */
class SessionSingleton(private val dataManager: DataManager) {

    var currentSessionId: Int
        get() = dataManager.getSessionId()
        set(value) = dataManager.setCurrentSessionId(value.toString())

    companion object {
        fun getInstance() = SessionSingleton(ValmeraApplication.getInstance().appComponent.dataManager())
    }
}
