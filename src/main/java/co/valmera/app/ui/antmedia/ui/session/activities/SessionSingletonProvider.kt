/*
 * Acts as a no-argument function that calls SessionSingleton.getInstance() on every invoke.
 */
package co.valmera.app.ui.antmedia.ui.session.activities

import session.SessionSingleton

// Supplies the shared SessionSingleton instance
object SessionSingletonProvider : () -> SessionSingleton {
    override fun invoke(): SessionSingleton = SessionSingleton.getInstance()
}
