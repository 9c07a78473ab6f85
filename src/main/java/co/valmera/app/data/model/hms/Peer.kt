/*
 * Holds mutable per-participant state: a session flag, chat, mic and video status strings, a
 * notification sound, and optional poll data.
 */
package co.valmera.app.data.model.hms

import co.valmera.app.data.model.antmedia.CreatedPollData

data class Peer(
    var pcSession: Boolean = false,
    var chatStatus: String = "",
    var micStatus: String = "",
    var videoStatus: String = "",
    var notificationSound: String = "",
    var poll: CreatedPollData? = null,
    var pollResults: PollResult? = null
)
