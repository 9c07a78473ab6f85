/*
 * Bundles chat, hand-raise, mic, video and poll state with platform details into one immutable
 * value.
 */
package co.valmera.app.data.model.hms

import handraise.HandRaiseRequestType
import co.valmera.app.data.model.antmedia.CreatedPollData
import co.valmera.app.data.model.antmedia.PollResultDataHMS

data class HMSMetaData(
    val chatStatus: String? = null,
    val handraiseStatus: String? = null,
    val micStatus: String? = null,
    val poll: CreatedPollData? = null,
    val pollResults: PollResultDataHMS? = null,
    val pollSubmitted: List<Any>? = null,
    val videoStatus: String? = null,
    val isHandraiseEnable: String? = null,
    val imageUrl: String? = null,
    val platform: String = "android",
    val pcSession: Boolean = false,
    val handleHandRaiseStatus: HandRaiseRequestType? = null
)
