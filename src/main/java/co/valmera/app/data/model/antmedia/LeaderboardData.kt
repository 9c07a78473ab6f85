package co.valmera.app.data.model.antmedia

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * One row of a poll's leaderboard in a live session.
 */
@Parcelize
class LeaderboardData : Parcelable
