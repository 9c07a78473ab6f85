package co.valmera.app.ui.antmedia.ui.session.activities

import e8.SessionManager

object DefaultSessionManagerProvider : () -> SessionManager {

    /**
     * Supplies the shared SessionManager instance.
     */
    override fun invoke(): SessionManager {
        return SessionManager.getInstance()
    }
}
