/*
 * Function object that returns SessionManager.getInstance() each time it is invoked.
 */
package co.valmera.app.ui.antmedia.ui.session.activities

import co.valmera.app.ui.antmedia.ui.session.audio.SessionManager

object DefaultSessionManagerProvider : () -> SessionManager {

    override fun invoke(): SessionManager {
        return SessionManager.getInstance()
    }
}
