/*
 * Supplies a new LiveSessionRepository from create() each time it is invoked.
 */
package co.valmera.app.ui.antmedia.ui.session.activities

import e8.LiveSessionRepository

internal object LiveSessionRepositoryProvider : Function0<LiveSessionRepository> {

    override fun invoke() = LiveSessionRepository.create()

}
