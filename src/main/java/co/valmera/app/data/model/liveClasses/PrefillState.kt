/*
 * Parcelable key and display name pair, passable between Android components.
 */
package co.valmera.app.data.model.liveClasses

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class PrefillState(
        val key: String,
        val name: String
) : Parcelable
