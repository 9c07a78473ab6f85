/*
 * Zero-argument function object that hands its stored participants to the view model when invoked.
 */
package co.valmera.app.ui.antmedia.ui.session.activities

import co.valmera.app.data.model.antmedia.RoomParticipants

class ParticipantsSubmitter(
    private val participants: RoomParticipants?,
    private val activity: LiveSessionActivity
) : () -> Unit {

    override fun invoke() {
        // A null participants value makes the call a no-op.
        participants?.let {
            activity.liveSessionViewModel.setParticipants(it)
        }
    }
}
