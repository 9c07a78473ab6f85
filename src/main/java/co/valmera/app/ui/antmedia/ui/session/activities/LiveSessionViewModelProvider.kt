/*
 * Supplies a new LiveSessionUseCase from create() each time it is invoked.
 */
package co.valmera.app.ui.antmedia.ui.session.activities

import e8.LiveSessionUseCase

internal object LiveSessionViewModelProvider : Function0<LiveSessionUseCase> {

    override fun invoke() = LiveSessionUseCase.create()

}
