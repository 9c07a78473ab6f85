/*
 * Holds room metadata in one parcelable object: a pinned chat, blocked ids, on/off switches for
 * features such as mic, camera, chat and screenshare, and poll state with its results and
 * leaderboard. Every constructor property has a default.
 */
package co.valmera.app.data.model.hms

import android.os.Parcelable
import co.valmera.app.data.model.antmedia.CreatedPollData
import co.valmera.app.data.model.antmedia.LeaderboardData
import kotlinx.parcelize.Parcelize
import com.google.gson.annotations.SerializedName

/**
 * Parcelize builds the parcel code from constructor properties only, so every nested type here
 * must itself be parcelable.
 */
@Parcelize
data class HMSMetaDataValues(
    val pin : PinnedChatData? = PinnedChatData(),
    var pc : Boolean = false,
    val blocked : ArrayList<String>? = ArrayList(),
    var hr : Boolean = true,
    var mic : Boolean = true,
    var cam : Boolean = true,
    var chat : Boolean = true,
    var screenshare : Boolean = false,
    var newPoll: CreatedPollData? = null,
    var lastPoll: CreatedPollData? = null,
    var pollResults: PollResult? = null,
    var pollLeaderBoardResults: List<LeaderboardData>? = null
) : Parcelable {

    // Not part of the constructor, so it is left out of the parcel, equals, hashCode and toString
    @SerializedName("noChats")
    var noChats: Boolean = false
}
