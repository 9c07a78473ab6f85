/*
 * Pairs a poll id with its per-option result data; @Parcelize generates the Parcelable code.
 */
package co.valmera.app.data.model.hms

import android.os.Parcelable

import co.valmera.app.data.model.antmedia.PollResultData

import kotlinx.parcelize.Parcelize

@Parcelize
data class PollResult(
    var options: ArrayList<PollResultData>? = arrayListOf(),
    val pollId: Long? = null
) : Parcelable
