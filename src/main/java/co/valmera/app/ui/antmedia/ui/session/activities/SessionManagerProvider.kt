/*
 * Lets SessionManager be supplied as a plain () -> SessionManager; each call returns whatever
 * SessionManager.getInstance gives back.
 */
package co.valmera.app.ui.antmedia.ui.session.activities

import co.valmera.app.ui.antmedia.ui.session.audio.SessionManager

/**
 * SessionManagerProvider - Provides the shared SessionManager instance
 */
object SessionManagerProvider : () -> SessionManager {
    override fun invoke(): SessionManager {
        return SessionManager.getInstance()
    }
}
