/*
 * Parcelable counts of files, tests and videos, carried as one value.
 */
package co.valmera.app.data.model.liveClasses

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class Resources(
    val files: Int,
    val tests: Int,
    val videos: Int
) : Parcelable
