/*
 * Immutable data class with nine non-null fields covering a participant's identity, connection,
 * mute and hand-raise state.
 */
package co.valmera.app.data.model.antmedia

data class ParticipantJoined (
    val participantName: String,
    val userType: Int,
    val uniqueID: String,
    val connectionID: String,
    val isMuted: Boolean,
    val isHandRaiseRequested: Boolean,
    val requestType: Int,
    val isStudentCalling: Boolean,
    val streamKey:String,
        )
