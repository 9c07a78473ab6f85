package co.valmera.app.data.model.antmedia

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * One row of a poll's leaderboard in a live session: who, and their score, as the room publishes it.
 */
@Parcelize
class LeaderboardData(
    @SerializedName("name") val name: String? = null,
    @SerializedName("score") val score: Int? = null
) : Parcelable
